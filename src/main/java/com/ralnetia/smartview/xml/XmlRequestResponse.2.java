package com.ralnetia.smartview.xml;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.POVSelection;
import com.ralnetia.smartview.jconnector.IResponse;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.FreeFormGridOut;
import com.ralnetia.smartview.xml.vo.GridToPOVOut;
import com.ralnetia.smartview.xml.vo.LRO;
import com.ralnetia.smartview.xml.vo.PivotGridOut;
import com.ralnetia.smartview.xml.vo.ValidateOut;
import java.util.Locale;
import java.util.Vector;

/**
 * Writes each reply of the IResponse contract into an XMLResponse. Every writer opens a response
 * with startResponse, adds its data and closes it with submit. When no XMLResponse is held, the
 * writers produce no output.
 */
public class XmlRequestResponse implements IResponse {

	private XMLResponse m_xmlResponse;
	private TimeMe requestTime = null;
    @Override
    public TimeMe getRequestTime()
    {
        return requestTime;
    }

	/**
	 * With no response and no request timer, every write method emits nothing and all timing hooks
	 * are skipped.
	 */
	public XmlRequestResponse() {
        m_xmlResponse = null;
	}

	public XmlRequestResponse(final XMLResponse xmlResponse, final TimeMe requestTimer) {
		m_xmlResponse = xmlResponse;
		requestTime = requestTimer;
	}

    @Override
	public XMLResponse getXMLResponse() {
		return m_xmlResponse;
	}

	@Override
	public void writeConnectResponse(String sessionId, String provider, String display, String svrVersion, String provXmlVer, String intVersion, String clientExtVersion, String language, boolean adminOps, boolean stopAuth, String instanceType) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeConnectResponse");
        // A timestamp is added only when a request timer was supplied with the response.
        if(requestTime != null) {
			requestTime.addTimeStamp("GENERATE_RESPONSE", tTimer.getTime());
        }

		if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("ConnectToProvider");
			m_xmlResponse.data("provider", provider);
			m_xmlResponse.data("display", display);
			m_xmlResponse.data("ver", svrVersion);
			m_xmlResponse.data("providerXMLVersion", provXmlVer);
			m_xmlResponse.data("intver", intVersion);
			// A null extension version is replaced by an empty string, so the element is always
			// present.
			m_xmlResponse.data("clientExtVersion", clientExtVersion==null?"":clientExtVersion);
			// Both flags are encoded as "1" for true and "0" for false.
			m_xmlResponse.data("force", adminOps?"1":"0");
			m_xmlResponse.data("warn", stopAuth?"1":"0");
			m_xmlResponse.data("inst", "");
			m_xmlResponse.data("extensionupdatelist", "/ralnetia/rest/v1/files/system/Extension/UpdateList.xml");
			m_xmlResponse.data("lng", language);
			m_xmlResponse.data("sID", sessionId);

			// The profile is written inside the open ConnectToProvider response, so it must come
			// before submit.
			writeProfile();
            m_xmlResponse.submit();
        }

		// The request logs are printed after submit, once the whole reply has been written.
		if(requestTime != null) {
			requestTime.printLogs();
        }
	}

	@Override
	public void writeDisconnectResponse() throws Exception {
		if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("disconnect");
            m_xmlResponse.submit();
        }
	}

	@Override
	public void writeListServers(final String[] servers) throws Exception {
		if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("ListServers");
			writeList("srvs", servers);
            m_xmlResponse.submit();
        }
	}

	@Override
	public void writeEnumAliasTablesResponse(final String[] aliastables) throws Exception {
        if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("EnumAliasTables");
			writeList("alsTbls", aliastables);
            m_xmlResponse.submit();
        }
	}

	@Override
	public void writeEnumAliasTablesResponse(final String[] aliastables, final String curAliasTable, final Locale userLocale) throws Exception {
        if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("EnumAliasTables");
			// The selected alias table, and the locale with it, are sent only when a non-empty
			// current table is given. Otherwise the plain list form is used.
			if( curAliasTable!=null && curAliasTable.length()!=0 ) {
				writeList("enc", "1", "selected", curAliasTable, "alsTbls", aliastables);
				// A null locale omits the lngs element but keeps the selected table.
				if( userLocale!=null ) {
					String localeStr = userLocale.toString();
					m_xmlResponse.data("lngs", localeStr);
				}
			} else {
				writeList("alsTbls", aliastables);
			}
            m_xmlResponse.submit();
        }
	}

	@Override
	public void writeListApps(final String[][] appsAndDesc) throws Exception {
        // The applications are split into names and descriptions before the null check on the
        // response, so appsAndDesc must not be null even when nothing is written. Each row needs
        // at least two entries: index 0 is the name and index 1 the description. For example
        // {{"Sample","Demo"}} gives apps {"Sample"} and desc {"Demo"}.
        final String[] apps = new String[appsAndDesc.length];
        final String[] desc = new String[appsAndDesc.length];
        for(int x = 0; x < appsAndDesc.length; x++) {
            final String[] appAndDesc = appsAndDesc[x];
            apps[x] = appAndDesc[0];
            desc[x] = appAndDesc[1];
        }

        if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("ListApplications");
			writeList("apps", apps);
			writeList("descriptions", desc);
            m_xmlResponse.submit();
        }
    }

	@Override
	public void writeListApps(final String[] apps) throws Exception {
        if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("ListApplications");
			writeList("apps", apps);
			// the application names double as their descriptions
			writeList("descriptions", apps);
            m_xmlResponse.submit();
        }
	}

	@Override
	public void writeListCubes(final String[] cubes) throws Exception {
        if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("ListCubes");
			writeList("cubes", cubes);
            m_xmlResponse.submit();
        }
	}

	@Override
	public void writeOpenAppResponse(String sid) throws Exception {
        if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("OpenApplication");
			m_xmlResponse.data("sID", sid);
            m_xmlResponse.submit();
        }
	}

	@Override
	public void writeOpenCubeResponse() throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeConnectResponse");
        if(requestTime != null) {
			requestTime.addTimeStamp("GENERATE_RESPONSE", tTimer.getTime());
		}

		if(m_xmlResponse != null) {
            m_xmlResponse.startResponse("OpenCube");
            // As in the connect reply, the profile goes into the OpenCube response before it is
            // submitted.
            writeProfile();
            m_xmlResponse.submit();
        }

		if(requestTime != null) {
			requestTime.printLogs();
		}
	}

	@Override
	public void writeGetSSOTokenResponse(String ssoToken) throws Exception {
		if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetSSOToken");
			m_xmlResponse.data("sso", ssoToken);
			m_xmlResponse.submit();
		}
	}

	@Override
	public void writeDoDefaultRetrieveResponse(String sid, final Grid grid) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoDefaultRetrieveResponse");
    	if(requestTime != null) {
    		requestTime.addTimeStamp("GENERATE_RESPONSE", tTimer.getTime());
		}

		writeGridResponse("GetDefaultGrid", sid, grid);
		tTimer.printLogs();
	}

	@Override
	public void writeDoDefaultCubeViewResponse(String sid, final Grid grid) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoDefaultCubeViewResponse");
		writeGridResponse("GetDefaultCubeView", sid, grid);
		tTimer.print();
	}

	@Override
	public void writeDoRefreshResponse(String sid, final Grid grid) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoRefreshResponse");
        if(requestTime != null) {
			requestTime.addTimeStamp("GENERATE_RESPONSE", tTimer.getTime());
        }

		writeGridResponse("Refresh", sid, grid);
		tTimer.print();
	}

	@Override
	public void writeDoZoominResponse(String sid, final Grid grid) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoZoominResponse");
        if(requestTime != null) {
			requestTime.addTimeStamp("GENERATE_RESPONSE", tTimer.getTime());
        }

		writeGridResponse("ZoomIn", sid, grid);
		tTimer.print();
	}

	@Override
	public void writeDoZoomOutResponse(String sid, final Grid grid) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoZoomOutResponse");
        if(requestTime != null) {
			requestTime.addTimeStamp("GENERATE_RESPONSE", tTimer.getTime());
        }

		writeGridResponse("ZoomOut", sid, grid);
		tTimer.print();
	}

	@Override
	public void writeDoPivotResponse(String sid, final Grid grid) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoPivotResponse");
        if(requestTime != null) {
			requestTime.addTimeStamp("GENERATE_RESPONSE", tTimer.getTime());
        }

		writeGridResponse("Pivot", sid, grid);
		tTimer.print();
	}

	@Override
	public void writeDoPOVToGridResponse(String sid, final Grid grid) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoPOVToGridResponse");
		writeGridResponse("POVToGrid", sid, grid);
		tTimer.print();
	}

	@Override
	public void writeDoGridToPOVResponse(String sid, final GridToPOVOut out) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoGridToPOVResponse");
		// A null result is reported through writeException, but execution continues. The GridToPOV
		// response is still started and submitted, carrying only the session id.
		if(out == null) {
			writeException(new EssException("NULL_GRID", EssGlobalStrings.NOARGS, 5, 5));
		}

		if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("GridToPOV");
			m_xmlResponse.data("sID", sid);
			if(out != null) {
				m_xmlResponse.data("dim", out.getDim()==null?"":out.getDim());
				writeList("mbrs", SvUtil.getArray(out.getMbrs()));
				m_xmlResponse.data("mbrDesc", out.getDescs());
				m_xmlResponse.data("selectedMbr", out.getSelectedMbr()==null?"":out.getSelectedMbr());
				writeGrid(sid, out.getGrid());
			}
			m_xmlResponse.submit();
		}
		tTimer.print();
	}

	@Override
	public void writeExecuteGridGridToPOVResponse(String sid, final PivotGridOut out) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeExecuteGridGridToPOVResponse");
		// As in writeDoGridToPOVResponse, a null result is reported and an ExecuteGrid response
		// holding only sID still follows.
		if(out == null) {
			writeException(new EssException("NULL_GRID", EssGlobalStrings.NOARGS, 5, 5));
		}

		if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("ExecuteGrid");
			m_xmlResponse.data("sID", sid);
			if(out != null) {
				String[] mbrs = out.getMbrs();
				// The dimension, member list, descriptions and selected member are written only
				// when a member array exists. The grid itself is written whenever out is non-null.
				if(mbrs != null) {
					m_xmlResponse.data("dim", out.getDim()==null?"":out.getDim());
					writeList("mbrs", mbrs);
					writeList("mbrDesc", out.getDescs());
					m_xmlResponse.data("selectedMbr", out.getSelectedMbr()==null?"":out.getSelectedMbr());
				}
				writeGrid(sid, out);
			}
			m_xmlResponse.submit();
		}
		tTimer.print();
	}

	@Override
	public void writeDoValidateGridResponse(String sid, final ValidateOut out) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoValidateGridResponse");
		// A null result is reported and a ValidateGridHeaders response with only the session id is
		// still submitted.
		if(out == null) {
			writeException(new EssException("NULL_GRID", EssGlobalStrings.NOARGS, 5, 5));
		}

		if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("ValidateGridHeaders");
			m_xmlResponse.data("sID", sid);
			if(out != null) {
				m_xmlResponse.data("invalidOrds", out.getInvalidOrds());
				m_xmlResponse.data("invalidTxts", out.getInvalidTxts());
				m_xmlResponse.data("message", out.getMessage());
				m_xmlResponse.data("info", out.getInfo());
			}
			m_xmlResponse.submit();
		}
		tTimer.print();
	}

	@Override
	public void writeDoWritebackResponse(String sid, final Grid grid) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoWritebackResponse");
		writeGridResponse("Writeback", sid, grid);
		tTimer.print();
	}

	@Override
	public void writeDoCalculateResponse(String sid, final Grid grid) throws Exception {
		writeGridResponse("calculate", sid, grid);
	}

	@Override
	public void writeDoProcessFreeFormGridResponse(String sid, final FreeFormGridOut out) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoProcessFreeFormGridResponse");

		// out must not be null. A null type is thrown as an exception before any response is
		// started, unlike the null cases elsewhere, which go through writeException and still
		// submit a response.
		if (out.getType() == null) {
			throw new EssException("GRID_TYPE_NULL", EssGlobalStrings.NOARGS, 5, 10000);
		}

		writeFreeformGrid("ProcessFreeFormGrid", out.getType(), sid, out.getGrid(), out.getPOV());

		tTimer.print();
	}

	@Override
	public void writeFreeformGrid(String respName, String type, String sid, final Grid grid, Vector povSel) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeFreeformGrid");

		// A null grid is reported, yet the response is still opened with the layout type, the
		// session id and any POV selections. Only the grid section is left out.
		if(grid == null) {
			writeException(new EssException("NULL_GRID", EssGlobalStrings.NOARGS, 5, 5));
		}

		if(m_xmlResponse != null) {
			m_xmlResponse.startResponse(respName);
			m_xmlResponse.data("gridLayoutType", type);
			m_xmlResponse.data("sID", sid);
			if( grid!=null )
				writeGrid(sid, grid);
			// Write selected POV member.
			if( povSel!=null && !povSel.isEmpty() ) {
				POVSelection[] dims = new POVSelection[povSel.size()];
				povSel.toArray(dims);
				povSel.clear();
				// One POV element wraps one DIM element per selection, in Vector order. Each
				// endElement must close the element most recently started.
				m_xmlResponse.startElement("POV");
				for( int i = 0; i < dims.length; i++ ) {
					m_xmlResponse.startElement("DIM");
					POVSelection dimPov = dims[i];
					m_xmlResponse.data("DIMNAME", dimPov.getDim());
					m_xmlResponse.data("DIMDESC", dimPov.getDimDesc());
					m_xmlResponse.data("MBR", dimPov.getMember());
					m_xmlResponse.data("CSEL", dimPov.getCellSelection());
					// The member names and their descriptions are each flattened into a single
					// string by SvUtil.getSeperatedString.
					m_xmlResponse.data("MBRSNAME", SvUtil.getSeperatedString(dimPov.getMembers()));
					m_xmlResponse.data("MBRSDESC", SvUtil.getSeperatedString(dimPov.getMembersDesc()));
					m_xmlResponse.endElement("DIM");
				}
				m_xmlResponse.endElement("POV");
			}
			m_xmlResponse.submit();
		}
		tTimer.print();
	}
	/**
	 * Names of requests and XML elements used in this protocol, shared by code that builds or
	 * reads these responses.
	 */
	public static final String LIST_APPS_FOR_USER = "ListAppsForUser";

	public static final String GET_SAP_VARIABLES = "GetSAPVariables";

	public static final String VARIABLES = "variables";
	public static final String VARIABLE = "variable";
	public static final String NAMES = "names";
	public static final String LABELS = "labels";
	public static final String MISSINGLABEL = "missingLabel";
        public static final String GRIDMISSINGLABELTYPE = "gridMissingLabelType";
	public static final String ENUMS = "enumerations";
	public static final String ENUM = "enumeration";

	public static final String GETVADIMSWITHASSOCINDEPMBRS = "getVADimsWithAssocIndepMbrs";
	public static final String VADIMLIST = "VADimList";
	public static final String VADIM = "VADim";
	public static final String ASSOCIDNAME = "assocIDName";
	public static final String ASSOCIDTYPE = "assocIDType";
	public static final String INDEPMBRSLIST = "IndepMbrsList";
	public static final String INDEPMBRS = "IndepMbrs";

	public static final String PERSPECTIVE = "perspective";
	public static final String REALITY = "Reality";
	public static final String EXECUTEGRID = "ExecuteGrid";
	public static final String DIPSINFO = "dipsInfo";
	public static final String DIPS = "dips";
	public static final String COUNT = "";

	public static final String GETDESCRIPTION = "GetDescriptions";

	public static final String GETMEMBER_COMBINATION = "GetMemberCombination";
	public static final String MEMBER_COMBINATION = "MemberCombination";

	public static final String LIST_LROS = "ListLROs";
	public static final String LROs = "LROs";
	public static final String LRO = "LRO";
	public static final String MODIFIED = "modified";
	public static final String ADD_LRO = "AddLRO";
	public static final String UPDATE_LRO = "UpdateLRO";
	public static final String DELETE_LRO = "DeleteLRO";
	public static final String DELETE_ALL_LROS = "DeleteAllLROs";
	public static final String GET_LRO = "GetLRO";
	public static final String FILE = "file";

	public static final String DRILL_ACROSS = "DrillAcross";

	public static final String GETMEMBER_INFORMATION = "GetMemberInformation";
	public static final String MBRPROP_NAME = "Name";
	public static final String MBRPROP_DIM = "Dim";
	public static final String MBRPROP_LEVEL = "Level";
	public static final String MBRPROP_GENERATION = "Generation";
	public static final String MBRPROP_FORMULA = "Formula";
	public static final String MBRPROP_COMMENT = "Comment";
	public static final String MBRPROP_UDAS = "Udas";
	public static final String MBRPROP_ATTRIBUTES = "Attributes";
	public static final String MBRPROP_ATTRIBUTE_MEMBERS = "AttributeMbrs";
	public static final String MBRPROP_ATTRIBUTE_DIMENSIONS = "AttributeDims";
	public static final String MBRPROP_ATTRIBUTE_TYPES = "AttributeTypes";
	public static final String MBRPROP_ATTRIBUTE_TYPE = "AttributeType";
	public static final String MBRPROP_PARENT_MBR_NAME = "ParentMbrName";
	public static final String MBRPROP_CHILD_MBR_NAME = "ChildMbrName";
	public static final String MBRPROP_PREV_MBR_NAME = "PrevMbrName";
	public static final String MBRPROP_NEXT_MBR_NAME = "NextMbrName";
	public static final String MBRPROP_MEMBER = "Member";
	public static final String MBRPROP_CONSOLIDATION = "Consolidation";
	public static final String MBRPROP_TWO_PASS = "IsTwoPassCalcMbr";
	public static final String MBRPROP_EXPENSE = "IsExpenseMbr";
	public static final String MBRPROP_CONVERSION = "CurrencyConversionType";
	public static final String MBRPROP_CUR_MEMBER= "CurrencyCategory";
	public static final String MBRPROP_TIME_BALANCE = "TimeBalanceOption";
	public static final String MBRPROP_SKIP = "TimeBalanceSkipOption";
	public static final String MBRPROP_SHARE = "ShareOption";
	public static final String MBRPROP_STORAGE = "StorageType";
	public static final String MBRPROP_CATEGORY = "Category";
	public static final String MBRPROP_STORAGE_CATEGORY = "StorageCategory";
	public static final String MBRPROP_CHILD_COUNT = "ChildCount";
	public static final String MBRPROP_ATTRIBUTED = "Attributed";
	public static final String MBRPROP_REL_DESC = "RelDescendantPresent";
        public static final String MBRPROP_REL_PARTITION_ENABLED = "RelPartitionEnabled";
	public static final String MBRPROP_MBR_NUMBER = "MbrNumber";
	public static final String MBRPROP_DIM_NUMBER = "DimNumber";
	public static final String MBRPROP_DEFAULT_ALIAS = "DefaultAlias";
	public static final String MBRPROP_INDEPENDENT_DIM = "IndependentDim";
	public static final String MBRPROP_HIERARCHY_TYPE = "HierarchyType";
	public static final String MBRPROP_DIM_SOLVE_ORDER = "DimSolveOrder";
	public static final String MBRPROP_SOLVE_ORDER = "SolveOrder";
	public static final String MBRPROP_ALIASES = "Aliases";
	public static final String MBRPROP_ALIAS_NAMES = "AliasNames";
	public static final String MBRPROP_ALIAS_TABLES = "AliasTables";
	public static final String MBRPROP_LAST_FORMULA = "LastFormula";
	public static final String MBRPROP_FROM_CUBE_VIEW = "FromCubeView";
	public static final String MBRPROP_UNIQUE_NAME = "UniqueName";
	public static final String MBRPROP_NON_UNIQUE_NAME = "IsDuplicateName";
	public static final String MBRPROP_MEMBER_ID = "MemberId";
	public static final String MBRPROP_ORIG_MEMBER = "OrigMember";
	public static final String MBRPROP_FLOW = "IsFlowType";

	public static final String MBRPROP_AGG_LEVEL = "AggLevel";
	public static final String MBRPROP_FORMAT_STRING = "FormatString";
	public static final String MBRPROP_LINKED_ATTR_ATTACH_LEVEL = "LinkedAttrAttachLevel";
	public static final String MBRPROP_ATTR_ASSOCN_LEVEL = "AttrAssocnLevel";
	public static final String MBRPROP_TYPE = "MbrType";
	public static final String GETDATACELL_INFORMATION = "GetDataCellInformation";
	public static final String SOLVEORDERINFO = "SolveOrderInfo";
	public static final String DYNAMICMBRPOV = "dynamicMbrPOV";
	/**
	 * Each heading value carries its own enclosing double quotes as part of the string.
	 */
	public static final String DYNAMICMBRPOV_HEADING = "\"Member in POV\"";
	public static final String SOLVEORDER = "solveOrder";
	public static final String SOLVEORDER_HEADING = "\"Solve Order\"";
	public static final String OPERATION = "operation";
	public static final String OPERATION_HEADING = "\"Operation\"";
	public static final String RESULT = "result";
}
