package com.ralnetia.smartview.xml;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.IEssValueAny;
import com.ralnetia.api.dataquery.EssMdDataSet;
import com.ralnetia.api.dataquery.IEssMdAxis;
import com.ralnetia.api.dataquery.IEssMdCluster;
import com.ralnetia.api.dataquery.IEssMdDataSet;
import com.ralnetia.api.dataquery.IEssMdMember;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.jconnector.IResponse;
import com.ralnetia.smartview.mdx.LayerInfo;
import com.ralnetia.smartview.mdx.MemberInfos;
import com.ralnetia.smartview.mdx.Property;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.SvDataSources;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.FreeFormGridOut;
import com.ralnetia.smartview.xml.vo.MDXQuery;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes each IResponse result as XML through m_xmlResponse. Each public writer starts a named
 * response, adds data or elements, and ends with submit(). If m_xmlResponse is null, nothing is
 * written, but the timer is still printed.
 */
public class XmlRequestResponse implements IResponse {
	 private XMLResponse m_xmlResponse;

	@Override
	public void writeGetDimensionsInfo(String sessionID, MemberInfos memInfos,
			HashSet options) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeGetDimensionsInfo");
		// A null memInfos is reported through writeException, and no GetDimensionsInfo response is
		// started.
		if (memInfos == null) {
			writeException(new EssException("NULL_MEMINFO", EssGlobalStrings.NOARGS, 
			                  5, 5));
			tm.print();
			return;
		}
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetDimensionsInfo");
			m_xmlResponse.data("sID", sessionID);
			if (memInfos != null) {
				m_xmlResponse.data("dims", SvUtil
						.getSeperatedString(memInfos.getName()));
			}
			writeMemberInfos(memInfos, options, true);
			m_xmlResponse.submit();
		}
		tm.print();
	}

	@Override
	public void writeQueryMembersEx(String sessionID, MemberInfos memInfos,
			HashSet options) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeQueryMembersEx");
		
		if (memInfos == null) {
			writeException(new EssException("NULL_MEMINFO", EssGlobalStrings.NOARGS, 
					                        5, 5));
			tm.print();
			return;
		}
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("QueryMembersEx");
			m_xmlResponse.data("sID", sessionID);
			String[] memberNames = memInfos.getName();
			if (memInfos != null && memberNames != null && memberNames[0] != null) {
				m_xmlResponse.data("members", SvUtil.getSeperatedString(memberNames));
			}
			// COUNTONLY writes only the number of names and skips the member details.
			if (options.contains("COUNTONLY")) {
				m_xmlResponse.data("count",String.valueOf(memberNames.length));
			} else {
				// An empty option set is passed, so the request's options do not shape the member
				// details here.
				writeMemberInfos(memInfos, new HashSet(), false);
			}
			m_xmlResponse.submit();
		}
		tm.print();
	}

	@Override
	public void writeGetLayerNames(String sessionID, LayerInfo[] layers)
			throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeGetLayerNames");
		if (layers == null) {
			
			writeException(new EssException("NULL_LAYERINFO", EssGlobalStrings.NOARGS, 
			                  5, 5));
			tm.print();
			return;
		}
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetLayerNames");
			m_xmlResponse.data("sID", sessionID);
			// =====dims
			AttributesImpl dimAttrs = null;
			// =====levels & gens
			AttributesImpl subAttrs = new AttributesImpl();
			// One shared attribute set carries enc="1" for every levels and gens element.
			subAttrs.addAttribute("", "enc", "", "", "1");
			for (int i = 0; i < layers.length; i++) {
				dimAttrs = new AttributesImpl();
				dimAttrs.addAttribute("", "name", "", "", layers[i].getDim());
				m_xmlResponse.startElement("dim", dimAttrs);
				String[] levels = layers[i].getLevels();
				if (levels != null) {
					m_xmlResponse.dataElement("levels", subAttrs, SvUtil
							.getSeperatedString(levels));
				}
				String[] gens = layers[i].getGens();
				if (gens != null) {
					m_xmlResponse.dataElement("gens", subAttrs, 
							SvUtil.getSeperatedString(gens));
				}
				m_xmlResponse.endElement("dim");
				dimAttrs = null;
			}
			m_xmlResponse.submit();
		}
		tm.print();
	}

	@Override
	public void writeQueryGenerationInfo(int[] result) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeQueryGenerationInfo");
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("QueryGenerationInfo");
			// A null result still writes a generations list, holding a single empty entry.
			String[] temp = new String[] { "" };
			if (result != null) {
				temp = new String[result.length];
				for (int i = 0; i < result.length; i++) {
					temp[i] = String.valueOf(result[i]);
				}
			}
			writeList("generations", temp);
			m_xmlResponse.submit();
		}
		tm.print();
	}

	@Override
	public void writeGetServerVersion(String sessionID, int release,
			int version, int rev) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeGetServerVersion");
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetServerVersion");
			m_xmlResponse.data("sID", sessionID);
			m_xmlResponse.data("release", String.valueOf(release));
			m_xmlResponse.data("version", String.valueOf(version));
			m_xmlResponse.data("revision", String.valueOf(rev));
			m_xmlResponse.submit();
		}
		tm.print();
	}

	@Override
	public void writeGetOutlineInfo(String sessionID, boolean outlineCheck)
			throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeGetOutlineInfo");
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetOutlineInfo");
			m_xmlResponse.data("sID", sessionID);
			m_xmlResponse.data("nonUnique", outlineCheck ? "1" : "0");
			m_xmlResponse.submit();
		}
		tm.print();
	}

	@Override
	public void writeGetAncestor(String sessionID, String ancestor)
			throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeGetAncestor");
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetAncestor");
			m_xmlResponse.data("sID", sessionID);
			m_xmlResponse.data("ancestor", ancestor);
			m_xmlResponse.submit();
		}
		tm.print();
	}

	@Override
	public void writeGetSubVar(String sessionID, String[][] result)
			throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeGetSubVar");
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetSubVar");
			m_xmlResponse.data("sID", sessionID);
			m_xmlResponse.startElement("VarList");
			// These are four parallel arrays. Row i of result becomes entry i of each joined
			// string, so every row needs at least four columns. Only app and cube have null
			// replaced by an empty string.
			String[] var = new String[result.length];
			String[] val = new String[result.length];
			String[] app = new String[result.length];
			String[] cube = new String[result.length];
			for (int i = 0; i < result.length; i++) {
				var[i] = result[i][0];
				val[i] = result[i][1];
				app[i] = result[i][2] == null ? "" : result[i][2];
				cube[i] = result[i][3] == null ? "" : result[i][3];
			}
			m_xmlResponse.data("VarNames", SvUtil.getSeperatedString(var));
			m_xmlResponse.data("VarVals", SvUtil.getSeperatedString(val));
			m_xmlResponse.data("apps", SvUtil.getSeperatedString(app));
			m_xmlResponse.data("cubes", SvUtil.getSeperatedString(cube));
			m_xmlResponse.endElement("VarList");
			m_xmlResponse.submit();
		}
		tm.print();
	}

	@Override
	public void writeSetSubVar(String sessionID) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeSetSubVar");
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("SetSubVar");
			m_xmlResponse.data("sID", sessionID);
			m_xmlResponse.submit();
		}
		tm.print();
	}

	@Override
	public void writeDeleteCalc(String sessionID) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeDeleteCalc");
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("DeleteCalc");
			m_xmlResponse.data("sID", sessionID);
			m_xmlResponse.submit();
		}
		tm.print();
	}

	private void writeDimensionProperties(Vector vProps) throws Exception {
		XMLResponse x = m_xmlResponse;
		AttributesImpl propAttrs = new AttributesImpl();

		x.startElement("availProperties");
		Property prop;
		for (Iterator itr = vProps.iterator(); itr.hasNext();) {
			prop = (Property) itr.next();
			propAttrs.addAttribute("", "id", "", "", String.valueOf(prop.getId()));
			propAttrs.addAttribute("", "name", "", "", prop.getName());
			propAttrs.addAttribute("", "type", "", "", prop.getType());
			x.emptyElement("prop", propAttrs);
			// The same attribute set is reused for every prop, so it is cleared to stop attributes
			// from piling up.
			propAttrs.clear();
		}
		x.endElement("availProperties");
	}

	private void writeDimensions(IEssMdMember[] mbrs, Vector[] vAllProps)
			throws Exception {
		XMLResponse x = m_xmlResponse;
		if (mbrs == null) {
			return;
		}
		AttributesImpl dimAttrs = null;
		IEssMdMember mbr;

		for (int i = 0; i < mbrs.length; i++) {
			mbr = mbrs[i];
			dimAttrs = new AttributesImpl();
			// The dimension id is its position in mbrs, which writeClusters relies on as k.
			dimAttrs.addAttribute("", "id", "", "", String.valueOf(i));
			dimAttrs.addAttribute("", "name", "", "", mbr.getName());
			x.startElement("dim", dimAttrs);
			if (vAllProps != null) {
				Vector v = new Vector();
				vAllProps[i] = v;
				int nNumProps = mbr.getCountProperties();
				String[] arrPropNames = mbr.getPropertyNames();
				IEssValueAny.EEssDataType[] arrDataTypes = mbr.getPropertyDataTypes();
				for (short t = 0; t < nNumProps; ++t) {
					v.add(new Property(t, arrPropNames[t], arrDataTypes[t]
							.stringValue()));
				}
				writeDimensionProperties(v);
			}
			x.endElement("dim");
			dimAttrs.clear();
			dimAttrs = null;
		}
	}

	/**
	 * Turns per-member property rows into one list per property. With 3 members and 2 properties,
	 * this writes 2 lists of 3 values each. Column count and ids come from the first member, so
	 * there must be at least one member, and each member needs at least that many values.
	 */
	private void writeProps(short[][] ids, String[][] props) throws Exception {
		int colLen = ids[0].length;
		String[] temp = new String[props.length];
		for (int i = 0; i < colLen; i++) {
			for (int k = 0; k < props.length; k++) {
				temp[k] = props[k][i];
			}
			writeList("id", String.valueOf(ids[0][i]), "propVal", temp);
		}
		temp = null;
	}

	private void writeClusters(IEssMdCluster[] gotClusters, Vector[] vAllProps)
			throws Exception {
		XMLResponse x = m_xmlResponse;
		if (gotClusters == null) {
			return;
		}
		AttributesImpl clusAttrs = null;
		AttributesImpl dimAttrs = null;
		IEssMdCluster cluster;

		for (int i = 0; i < gotClusters.length; i++) {
			cluster = gotClusters[i];
			clusAttrs = new AttributesImpl();
			clusAttrs.addAttribute("", "id", "", "", String.valueOf(i));
			x.startElement("cluster", clusAttrs);
			int countDims = cluster.getDimensionCount();
			for (int k = 0; k < countDims; k++) {
				// Dimension index k in a cluster is taken to match the id i written by
				// writeDimensions for the same axis, so vAllProps[k] must already be filled.
				Vector vAvailProps = vAllProps[k];
				dimAttrs = new AttributesImpl();
				dimAttrs.addAttribute("", "id", "", "", String.valueOf(k));
				x.startElement("dim", dimAttrs);
				IEssMdMember[] slicmbrs = cluster.getAllDimensionMembers(k);
				String[] names = new String[slicmbrs.length];
				short[][] ids = new short[slicmbrs.length][];
				String[][] propVals = new String[slicmbrs.length][];
				for (int instance = 0; instance < slicmbrs.length; instance++) {
					IEssMdMember mbr = slicmbrs[instance];
					names[instance] = mbr.getName();
					int countProps = mbr.getCountProperties();
					ids[instance] = new short[countProps];
					propVals[instance] = new String[countProps]; 
					for (int propIndex = 0; propIndex < countProps; propIndex++) {
						// A property id is looked up by position in the dimension's property list,
						// so a member must not report more properties than its dimension declared.
						ids[instance][propIndex] = ((Property)vAvailProps.get(propIndex)).getId();
						propVals[instance][propIndex] = mbr.getPropertyValueAny(propIndex).toString(); 
					}
				}
				// mbrCount always equals the number of member names listed.
				writeList("enc", "1", "mbrCount", String
						.valueOf(names.length), "member", names);
				writeProps(ids, propVals);
				x.endElement("dim");
				dimAttrs.clear();
				dimAttrs = null;
			}
			x.endElement("cluster");
			clusAttrs.clear();
			clusAttrs = null;
		}
	}

	private void writeAxis(IEssMdAxis axis) throws Exception {
		IEssMdMember[] mbrs = axis.getAllDimensions();
		Vector[] vAllProps = new Vector[mbrs.length];
		// Order matters here. writeDimensions fills vAllProps with one property list per dimension
		// index, and writeClusters reads those lists by the same index to find property ids.
		writeDimensions(mbrs, vAllProps);
		writeClusters(axis.getAllClusters(), vAllProps);
	}

	@Override
	public void writeMDXDataSet(MDXQuery mdxObj, IEssMdDataSet dataset)
			throws Exception {

		TimeMe tm = new TimeMe("XmlRequestResponse.writeMDXDataSet");

		if (dataset == null) {
			writeException(new EssException("NULL_DataSet", EssGlobalStrings.NOARGS, 
			                  5, 5));
			tm.print();
			return;
		}
		IEssMdAxis slcAx	 = null;
		if (m_xmlResponse != null) {
			
			m_xmlResponse.startResponse("MDXQueryExecute");
			m_xmlResponse.data("sID", mdxObj.getSessionID());
			AttributesImpl layAttrs = null;
			AttributesImpl subAttrs = new AttributesImpl();
			subAttrs.addAttribute("", "enc", "", "", "1");
			m_xmlResponse.startElement("metadata");
			m_xmlResponse.startElement("axes");
			IEssMdAxis[] allAxes = dataset.getAllAxes();
			for (int i = 0; i < allAxes.length; i++) {

				// The slicer axis is held back and written after all other axes. If several axes
				// report being a slicer, only the last one is kept.
				if (allAxes[i].isSlicerAxis()) {
					slcAx = allAxes[i];
				} else {
					layAttrs = new AttributesImpl();
					// The axis id is the index in allAxes, counting the slicer. With the slicer at
					// index 0, the other axes get ids 1 and 2.
					layAttrs.addAttribute("", "id", "", "", String.valueOf(i));
					layAttrs.addAttribute("", "tupleCount", "", "", String
							.valueOf(allAxes[i].getTupleCount()));
					m_xmlResponse.startElement("axis", layAttrs);
					writeAxis(allAxes[i]);
					m_xmlResponse.endElement("axis");
				}
			}
			m_xmlResponse.endElement("axes");
			if (slcAx != null) {
				m_xmlResponse.startElement("slicer");
				// Passing null writes slicer dimensions without their availProperties lists.
				writeDimensions(slcAx.getAllDimensions(), null);
				m_xmlResponse.endElement("slicer");
			}
			m_xmlResponse.endElement("metadata");

			m_xmlResponse.startElement("data");
			int len = dataset.getCellCount();
			// With zero cells, no values or status lists are written, and the data element stays
			// empty.
			if (len > 0) {
				String[] tempValues = new String[len];
				String[] tempStatus = new String[len];
				// here check for need status value 
				// if status is needed the get status values for this data set
				// if NeedStatus is not sent then the status returned in the response is empty
				int[] statusValues = null;
				// Cell attributes are fetched only when the request asks for status. The dataset
				// must then be an EssMdDataSet. If the fetch fails, the error is logged and every
				// value cell gets an empty status.
				if (mdxObj.isNeedStatus()){
					 try {
						statusValues = ((EssMdDataSet)dataset).getAllCellAttributes();
					} catch (EssException e) {
						EssLogger.writeException(e);
					}
				}
				// The checks run in this order, so a cell that reports more than one missing kind
				// gets the status of the first match. Only cells with a value use statusValues,
				// which must hold one entry per cell index.
				for (int i = 0; i < len; i++) {
					
					// there are 3 kinds of missing cell
					// 1. normal missing cell
					// 2. no access cell
					// 3. meaningless cell
					// you have to check each 1 by 1
					
					//if missing; NO DATA CELL STATUS (8192)
					if (dataset.isMissingCell(i)){
						tempValues[i] = "";
						tempStatus[i] = "8192";
					} else if (dataset.isNoAccessCell(i)){
						//if no access; NO ACCESS CELL STATUS (9)
						tempValues[i] = "";
						tempStatus[i] = "9";
					} else if (dataset.isMeaninglessCell(i)){
						//if meaningless
						tempValues[i] = "";
						tempStatus[i] = "268435457";
					} 
					else {
						// if a value is there
						tempValues[i] = String.valueOf(dataset.getCellValue(i));
						// set the status
						if (statusValues != null){
							// status values exist for this return
							tempStatus[i] = String.valueOf(statusValues[i]);
						} else {
							// no status values exist for this return
							tempStatus[i] = "";
						}
					}
				}
				writeList("values", tempValues);
				writeList("status", tempStatus);
			}
			m_xmlResponse.endElement("data");
			writeProfile();
			m_xmlResponse.submit();
		}

		tm.print();
	}

	@Override
	public void writeExecuteQueryResponse(String sessionId, Grid grid)
			throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeExecuteQueryResponse");
		writeGridResponse("ExecuteQuery", sessionId, grid);
		tm.print();
	}

	@Override
	public void writePreviewReportResponse(String sessionId, Grid grid)
			throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writePreviewReportResponse");
		writeGridResponse("PreviewReport", sessionId, grid);
		tm.print();
	}

	@Override
	public void writeValidateCubeViewResponse(String sessionId,
			FreeFormGridOut freeFormGridOut) throws Exception {
		TimeMe tm = new TimeMe(
				"XmlRequestResponse.writeValidateCubeViewResponse");

		// A null type throws instead of going through writeException, and the timer is not printed
		// in that case.
		if (freeFormGridOut.getType() == null) {
			throw new EssException("GRID_TYPE_NULL", EssGlobalStrings.NOARGS,
					5, 10000);
		}
		writeFreeformGrid("ValidateCubeView", freeFormGridOut.getType(),
				sessionId, freeFormGridOut.getGrid(), null);
		tm.print();
	}

	@Override
	public void writeValidateQueryResponse(String sessionId,
			FreeFormGridOut freeFormGridOut) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeValidateQueryResponse");

		if (freeFormGridOut.getType() == null) {
			throw new EssException("GRID_TYPE_NULL", EssGlobalStrings.NOARGS,
					5, 10000);
		}
		writeFreeformGrid("ValidateQuery", freeFormGridOut.getType(),
				sessionId, freeFormGridOut.getGrid(), null);
		tm.print();
	}

	@Override
	public void writeListDataSourcesResponse(String[] serverList)
			throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("ListDataSources");
			writeListDataSource(serverList);
			m_xmlResponse.submit();
		}
	}

	private void writeListDataSource(String[] serverList) throws Exception {
		m_xmlResponse.startElement("dataSources");

		AttributesImpl svAttrs = new AttributesImpl();
		svAttrs.addAttribute("", "name", "", "", "ralnetia");
		m_xmlResponse.startElement("type", svAttrs);
		// ==========type name="ralnetia"
		if (serverList != null) {
			for (int i = 0; i < serverList.length; i++) {
				writeServer(serverList[i]);
			}
		}
		m_xmlResponse.endElement("type");
		m_xmlResponse.endElement("dataSources");
	}

	private void writeServer(String serverName) throws Exception {
		AttributesImpl serverAttrs = new AttributesImpl();
		serverAttrs.addAttribute("", "srv", "", "", serverName);
		// The unused attributes are still written as empty strings, so every dataSource element
		// has the same attribute set.
		serverAttrs.addAttribute("", "url", "", "", "");
		serverAttrs.addAttribute("", "app", "", "", "");
		serverAttrs.addAttribute("", "cube", "", "", "");
		serverAttrs.addAttribute("", "form", "", "", "");
		m_xmlResponse.emptyElement("dataSource", serverAttrs);
	}

	@Override
	public void writeUpdateDataSourcesResponse() throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("UpdateDataSources");
			m_xmlResponse.submit();
		}
	}

	@Override
	public void writeUpdateCubeViewResponse() throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("UpdateCubeView");
			m_xmlResponse.submit();
		}
	}

	@Override
	public void writeCreateCubeViewResponse() throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("CreateCubeView");
			m_xmlResponse.submit();
		}
	}

	@Override
	public void writeGetCubeViewResponse(String xml) throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetCubeView");
			// The given XML goes straight to the writer, between startResponse and submit.
			m_xmlResponse.getWriter().write(xml);
			m_xmlResponse.submit();
		}
	}

	@Override
	public void writeDeleteCubeViewResponse() throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("DeleteCubeView");
			m_xmlResponse.submit();
		}
	}

	@Override
	public void writeListCubeViewResponse(String[] cubeViewList)
			throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("ListCubeViews");
			writeList("CubeViews", cubeViewList);
			m_xmlResponse.submit();
		}
	}

	@Override
	public void writeCheckUserPrivilegesResponse() throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("CheckUserPrivileges");
			m_xmlResponse
					.data("privileges",
							"AddDataSources|DeleteDataSources|AddServers|DeleteServers|AddCubeViews|EditCubeViews|DeleteCubeViews ");
			m_xmlResponse.submit();
		}
	}

	@Override
	public void writeCheckUserPrivilegesResponse(String aPrivilege)
			throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("CheckUserPrivileges");
			m_xmlResponse.data("privileges", aPrivilege);
			m_xmlResponse.submit();
		}
	}

	@Override
	public void writeGetFormSliceResponse(String sessionId, String formXml)
			throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeGetFormSliceResponse");
		// The form file is read before the m_xmlResponse check, so it is read even when nothing
		// gets written.
		String grid = SvDataSources.getInstance().getFileStream(formXml, "txt");
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetFormSlice");
			m_xmlResponse.getWriter().write(grid);
			m_xmlResponse.submit();
		}

		tm.print();
	}

}
