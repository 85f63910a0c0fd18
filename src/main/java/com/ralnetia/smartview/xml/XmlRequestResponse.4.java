package com.ralnetia.smartview.xml;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.datasource.EssOlapLicenseInfoProperties;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.api.session.EssSession;
import com.ralnetia.smartview.admin.DataSourceServices;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.jconnector.IResponse;
import com.ralnetia.smartview.provider.SVClusterDefinition;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.FormulaOut;
import java.util.Hashtable;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Each public writer builds one response per call, from startResponse to submit, and most write
 * nothing when m_xmlResponse is null.
 */
public class XmlRequestResponse implements IResponse {

	private XMLResponse m_xmlResponse;

	/**
	 * Writes an EnumChildren response of lists indexed like mbrs. With a null mbrs the lists are
	 * passed on as null.
	 */
	public void writeEnumChildren(EssMemberProperties[] mbrs,
			String alternateName, boolean enumSiblings) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeEnumChildren");

		String members[] = null;
		String callBacks[] = null;
		String aliasNames[] = null;

		if (mbrs != null) {
			members = new String[mbrs.length];
			callBacks = new String[mbrs.length];
			aliasNames = new String[mbrs.length];
		}

		for (int j = 0; mbrs != null && j < mbrs.length; j++) {
			// Bit 1 marks a member whose name equals its dimension name, ignoring case, and bit 2
			// marks a member with children. A dimension root with children is sent as "3".
			// szMember must be non-null.
			int flags = 0;
			if (mbrs[j].szMember.equalsIgnoreCase(mbrs[j].szDimName))
				flags = flags | 1;
			if (mbrs[j].ulChildCount > 0)
				flags = flags | 2;

			members[j] = GridPrimitives.getMemberName(mbrs[j], alternateName);
			callBacks[j] = new Integer(flags).toString();
			aliasNames[j] = GridPrimitives.getDescription(mbrs[j],
					alternateName);
		}

		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("EnumChildren");
			writeList("mbrs", members);
			// The flags list is sent only when enumSiblings is set. Members and descriptions are
			// always sent.
			if (enumSiblings)
				writeList("atts", callBacks);
			writeList("mbrDesc", aliasNames);
			m_xmlResponse.submit();
		}

		members = null;
		callBacks = null;
		aliasNames = null;

		tm.print();
	}

	/**
	 * path and generation are parallel arrays. When path is non-null, generation must have at
	 * least as many entries, and each path element's id is its zero-based index.
	 */
	public void writeFindMemberResponse(String[] path, String[] generation)
			throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeFindMemberResponse");
		String tmp1[] = path;
		String tmp2[] = generation;
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("FindMember");
			m_xmlResponse.startElement("pathList");
			if (path != null) {
				for (int j = 0; j < path.length; j++) {
					AttributesImpl attrs = new AttributesImpl();
					attrs.addAttribute("", "id", "", "", new Integer(j)
							.toString());
					m_xmlResponse.startElement("path", attrs);
					m_xmlResponse.data("mbrs", path[j]);
					m_xmlResponse.data("gen", generation[j]);
					m_xmlResponse.endElement("path");
				}
			}
			m_xmlResponse.endElement("pathList");
			m_xmlResponse.submit();
		}

		tmp1 = null;
		tmp2 = null;
		tm.print();
	}

	public void writeValidateMembersResponse(String[] valid) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeValidateMembersResponse");
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("validateMembers");
			// A null array omits the valid list, but an empty validateMembers response is still
			// submitted.
			if(valid != null)
				writeList("valid",valid);
			m_xmlResponse.submit();
		}
		tm.print();
	}

	public void writeEnumMembers(EssMemberProperties[] mbrs,
			String alternateName, boolean enumSiblings) throws Exception {

		TimeMe tm = new TimeMe("XmlRequestResponse.writeEnumMembers");

		/* check whether to send overflow message or not */
		int size = 0;
		// Local and never set to true, so the overflow element always carries "0" and the member
		// count is never sent.
		boolean m_overflow = false;

		size = (mbrs != null) ? mbrs.length : 0;

		String membersTemp[] = null;
		String callBacks[] = null;
		String aliasNames[] = null;

		if (mbrs != null) {
			membersTemp = new String[size];
			callBacks = new String[size];
			aliasNames = new String[size];
		}

		for (int j = 0; mbrs != null && j < size; j++) {
			int flags = 0;
			if (mbrs[j].szMember.equalsIgnoreCase(mbrs[j].szDimName))
				flags = flags | 1;
			if (mbrs[j].ulChildCount > 0)
				flags = flags | 2;

			membersTemp[j] = GridPrimitives.getMemberName(mbrs[j],
					alternateName);
			callBacks[j] = new Integer(flags).toString();
			aliasNames[j] = GridPrimitives.getDescription(mbrs[j],
					alternateName);
		}

		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("EnumMembers");
			m_xmlResponse.data("overflow", m_overflow ? String
					.valueOf(size) : "0");
			writeList("mbrs", membersTemp);
			if (enumSiblings)
				writeList("atts", callBacks);
			writeList("mbrDesc", aliasNames);
			m_xmlResponse.submit();
		}
		membersTemp = null;
		callBacks = null;
		aliasNames = null;

		tm.print();
	}

	public void writeQueryMembersResponse(String sessionID,
			EssMemberProperties[] mbrs, String memberName, String dimName,
			String alternateName, String showAllGenerations,
			boolean filterAttribDims, Hashtable<String, String> genIdMap,
			Hashtable<String, String> lvlIdMap) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeQueryMembers");

		Object tmp1 = null, tmp2 = null, tmp3 = null, tmp4 = null, tmp5 = null, tmp6 = null, tmp7 = null, tmp8 = null, tmp9 = null, tmp10 = null;

		int size = 0;

		size = (mbrs != null) ? mbrs.length : 0;

		// Unlike the enum writers, these arrays are always allocated, so a null mbrs yields empty
		// lists rather than null ones.
		String membersTemp[] = new String[size];
		String callBacks[] = new String[size];
		String aliasNames[] = new String[size];
		String descriptions[] = new String[size];
		String expense[] = new String[size];
		String alias[] = new String[size];
		String genAtr[] = new String[size];
		String levAtr[] = new String[size];
		String genNameAtr[] = new String[size];
		String levelNameAtr[] = new String[size];

		for (int j = 0; j < size; j++) {
			int flags = 0;
			if (mbrs[j].szMember.equalsIgnoreCase(mbrs[j].szDimName))
				flags = flags | 1;
			if (mbrs[j].ulChildCount > 0)
				flags = flags | 2;

			// Members are listed by unique name here, not by the alternate-table name the enum
			// writers use.
			membersTemp[j] = mbrs[j].szUniqueName;
			callBacks[j] = new Integer(flags).toString();
			aliasNames[j] = (mbrs[j].szComment == null) ? ""
					: mbrs[j].szComment;
			alias[j] = (mbrs[j].defaultAlias == null) ? mbrs[j].szMember
					: mbrs[j].defaultAlias;
			genAtr[j] = String.valueOf(mbrs[j].usGen);
			levAtr[j] = String.valueOf(mbrs[j].usLevel);
			// Names are looked up by the generation number as decimal text, so usGen 2 looks up
			// key "2". A null or empty map, or a missing key, gives "".
			if (genIdMap == null || genIdMap.isEmpty()) {
				genNameAtr[j] = "";
			} else {
				String genName = (String) genIdMap.get(genAtr[j]);
				genNameAtr[j] = (genName != null) ? genName : "";
			}
			if (lvlIdMap == null || lvlIdMap.isEmpty()) {
				levelNameAtr[j] = "";
			} else {
				String levelName = (String) lvlIdMap.get(levAtr[j]);
				levelNameAtr[j] = (levelName != null) ? levelName : "";
			}

			// The descriptions array holds formula text and is written as mbrFormula. mbrDesc
			// carries the member comment instead.
			descriptions[j] = (mbrs[j].formula == null) ? "" : mbrs[j].formula;
			expense[j] = mbrs[j].fExpense ? "1" : "0";
		}

		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("QueryMembers");

			m_xmlResponse.data("sID", sessionID);

			AttributesImpl member_attrs = new AttributesImpl();
			member_attrs.addAttribute("", "sMbr", "", "", memberName);
			m_xmlResponse.dataElement("dim", member_attrs, dimName);

			m_xmlResponse.data("alsTbl", alternateName);
			m_xmlResponse.data("allGenerations", showAllGenerations);

			writeList("mbrs", membersTemp);
			writeList("atts", callBacks);
			writeList("mbrDesc", aliasNames);
			writeList("mbrFormula", descriptions);
			writeList("mbrExpense", expense);
			writeList("mbrAlias", alias);
			writeList("mbrGen", genAtr);
			writeList("mbrLevel", levAtr);
			writeList("mbrGenName", genNameAtr);
			writeList("mbrLevelName", levelNameAtr);

			if (filterAttribDims) {

				for (int k = 0; k < size; k++) {
					String uda = (mbrs[k].udas == null) ? ""
							: SvUtil.getSeperatedString(mbrs[k].udas);
					// Attribute must be non-null with at least two entries. Index 0 is sent as
					// attrType and index 1 as attribute, each as "" when null.
					String mbrAttributes[] = mbrs[k].Attribute;
					String attributeStr = (mbrAttributes[1] == null) ? ""
							: mbrAttributes[1];
					String attributeType = (mbrAttributes[0] == null) ? ""
							: mbrAttributes[0];

					// The attr flag is 1 only when the attribute type is non-empty and not "0".
					// For example, a type of "0" gives attr="0".
					int tmpVal = 0;
					if (mbrAttributes != null && mbrAttributes[0] != null
							&& mbrAttributes[0].length() > 0
							&& !mbrAttributes[0].equals("0"))
						tmpVal = 1;

					AttributesImpl attrs = new AttributesImpl();
					attrs.addAttribute("", "name", "", "", membersTemp[k]);
					attrs.addAttribute("", "attr", "", "",
							(tmpVal != 0) ? "1" : "0");

					m_xmlResponse.startElement("mbrAttrs", attrs);
					m_xmlResponse.data("UDA", uda);
					m_xmlResponse.data("attribute", attributeStr);
					m_xmlResponse.data("attrType", attributeType);
					m_xmlResponse.endElement("mbrAttrs");
				}
			}

			m_xmlResponse.submit();

			tmp1 = null;
			tmp2 = null;
			tmp3 = null;
			tmp4 = null;
			tmp5 = null;
			tmp6 = null;
			tmp7 = null;
			tmp8 = null;
			tmp9 = null;
			tmp10 = null;
		}

		membersTemp = null;
		callBacks = null;
		aliasNames = null;
		descriptions = null;
		expense = null;
		alias = null;
		genAtr = null;
		levAtr = null;
		genNameAtr = null;
		levelNameAtr = null;

		tm.print();
	}
	
	/**
	 * Builds the capability list as one pipe-separated string in which each flag appends its
	 * token. Unlike the other overloads, formulas also lists GetDescriptions.
	 */
	public void writeSupportedOperations2(
			EssOlapLicenseInfoProperties essOlapLicProps, boolean readOnlyMode,
			short cubeType, boolean MbrOutlineCaseSensitive,
			boolean hasNonUniqueOutlineMembers, boolean dataAccessEntitled,
			boolean parityDisplay, boolean readOnlyOlapModel,
			boolean allowModifySmartslice, boolean multiMemberPOV)
			throws Exception {

		if (m_xmlResponse != null) {

			m_xmlResponse.startResponse("GetAvailableServices");

			String adhoc = "DefaultGrid|Refresh|ZoomIn|ZoomOut|Pivot|POVToGrid|GridToPOV|AttributeDims|UseAliasTables|ChangePassword|AuditTrail|DrillThroughReports|ViewQualifiedMemberName|CopyPasteDataPoints|KeepOnly|RemoveOnly|MemberSelection|CaptureFormatting|QueryDesigner|ExecuteMDX|DataFilter|GetDimensionsInfo|VisualizeinExcel|CubeView";

			if (essOlapLicProps != null && essOlapLicProps.visualExplorer)
				adhoc += "|VisualizeinHVE" + "|DatabaseNote";

			if (!readOnlyMode) {
				adhoc += "|WriteBack" + "|calculate" + "|mdxcalc";
			}

			/* cube type 3 is reported as aggregate storage */
			if (cubeType == 3)
				adhoc += "|ASO";
			else
				adhoc += "|BSO";

			/*
			 * "MbrDescOnly" and "NonUniqueOutline" are listed when the outline
			 * has non-unique members; "OutlineCaseSensitive" or
			 * "OutlineNonCaseSensitive" follows MbrOutlineCaseSensitive.
			 */
			if (hasNonUniqueOutlineMembers)
				adhoc += "|MbrDescOnly" + "|NonUniqueOutline";

			if (dataAccessEntitled)
				adhoc += "|DataPerspective";

			if (MbrOutlineCaseSensitive)
				adhoc += "|OutlineCaseSensitive";
			else
				adhoc += "|OutlineNonCaseSensitive";

			if (parityDisplay)
				adhoc += "|Parity";

			if (readOnlyOlapModel)
				adhoc += "|LRO";

			if (!allowModifySmartslice)
				adhoc += "|NoModifySmartSlice";

			if (multiMemberPOV)
				adhoc += "|MultiMemberPOV";

			// Appended after all conditional tokens, so MemberInformation, RangeZoom and
			// POVSolveOrder always end the list in that order.
			String rangeZoom = "|RangeZoom";
			String metaDataService = "|MemberInformation";
			String povSolveOrder = "|POVSolveOrder";

			adhoc = adhoc + metaDataService + rangeZoom + povSolveOrder;

			m_xmlResponse.data("adhoc", adhoc);
			m_xmlResponse.data("formulas", "SetValues|GetValues|GetDescriptions");
			m_xmlResponse.submit();
		}

	}

	
	public void writeSupportedOperations(
			EssOlapLicenseInfoProperties essOlapLicProps, boolean readOnlyMode,
			SVSession m_session) throws Exception {

		if (m_xmlResponse != null) {

			m_xmlResponse.startResponse("GetAvailableServices");

			// m_session is read only once a response is open, so it must be non-null whenever
			// m_xmlResponse is set.
			boolean isDTSEnabled = m_session.isBPMDrillThrough();
			if (!readOnlyMode) {
				String adhoc = "DefaultGrid|Refresh|ZoomIn|ZoomOut|Pivot|POVToGrid|GridToPOV|AttributeDims|UseAliasTables|ChangePassword|AuditTrail|DrillThroughReports|ViewQualifiedMemberName|CopyPasteDataPoints|KeepOnly|RemoveOnly|MemberSelection|CaptureFormatting|QueryDesigner|ExecuteMDX|DataFilter|GetDimensionsInfo|VisualizeinExcel|CubeView";

				if (essOlapLicProps != null && essOlapLicProps.visualExplorer)
					adhoc += "|VisualizeinHVE" + "|DatabaseNote";

				if (isDTSEnabled) {
					adhoc += "|BPMDT";
				}
				m_xmlResponse.data("adhoc", adhoc);
			}
			else {
				
				// The read-only list omits AttributeDims, AuditTrail, GetDimensionsInfo and
				// CubeView. Both branches then add the same optional tokens.
				String adhoc = "DefaultGrid|Refresh|ZoomIn|ZoomOut|Pivot|POVToGrid|GridToPOV|UseAliasTables|ChangePassword|DrillThroughReports|ViewQualifiedMemberName|CopyPasteDataPoints|KeepOnly|RemoveOnly|MemberSelection|CaptureFormatting|QueryDesigner|ExecuteMDX|DataFilter|VisualizeinExcel";
				
				if (essOlapLicProps != null && essOlapLicProps.visualExplorer)
					adhoc += "|VisualizeinHVE|DatabaseNote";
				
				if (isDTSEnabled)
					adhoc += "|BPMDT";
				
				m_xmlResponse.data("adhoc", adhoc);
			}

			m_xmlResponse.data("formulas", "SetValues|GetValues");
			m_xmlResponse.submit();
		}

	}

	/**
	 * Each element is written only when the provider returns a non-empty array, so an absent
	 * element means no services of that kind.
	 */
	public void writeSupportedOperations(DataSourceServices m_provider)
			throws Exception {

		if (m_xmlResponse != null) {

			m_xmlResponse.startResponse("GetAvailableServices");

			String[] services = m_provider.getAdhoc();
			if (services != null && services.length != 0)
				m_xmlResponse.data("adhoc", SvUtil
						.getSeperatedString(services));

			services = m_provider.getForms();
			if (services != null && services.length != 0)
				m_xmlResponse.data("forms", SvUtil
						.getSeperatedString(services));

			services = m_provider.getFormula();
			if (services != null && services.length != 0)
				m_xmlResponse.data("formulas", SvUtil
						.getSeperatedString(services));

			// CubeView is an empty marker element, present only when the provider has a cube view.
			if (m_provider.getCubeView() != null)
				m_xmlResponse.emptyElement("CubeView");

			m_xmlResponse.submit();
		}

	}

	/**
	 * Value requests carry vals and status lists, and the text variants below omit them.
	 */
	public void writeDoSetValueResponse(String sessionID, FormulaOut out)
			throws Exception {
		writeFormulaResponse("SetVals", sessionID, out, true);
	}

	public void writeDoGetValueResponse(String sessionID, FormulaOut out)
			throws Exception {
		writeFormulaResponse("GetVals", sessionID, out, true);
	}

	public void writeDoSetTxtsResponse(String sessionID, FormulaOut out)
			throws Exception {
		writeFormulaResponse("SetTxts", sessionID, out, false);
	}

	public void writeDoGetTxtsResponse(String sessionID, FormulaOut out)
			throws Exception {
		writeFormulaResponse("GetTxts", sessionID, out, false);
	}

	public void writeListStandaloneServers(String[] servers) throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("ListStandaloneServers");
			writeList("srvs", servers);
			m_xmlResponse.submit();
		}
	}

	public void writeListClusters(SVClusterDefinition[] clusters)
			throws Exception {
		// A null array still produces an empty ListClusters response, whereas writeGetCluster and
		// writeListSessionsResponse send nothing for null input.
		if (clusters == null) {
			m_xmlResponse.startResponse("ListClusters");
			m_xmlResponse.submit();
			return;
		}

		String[] clusterNames = new String[clusters.length];
		// Every element must be non-null, since getName is called on each.
		for (int i = 0; i < clusters.length; i++) {
			clusterNames[i] = clusters[i].getName();
		}

		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("ListClusters");
			writeList("clusters", clusterNames);
			m_xmlResponse.submit();
		}
	}

	public void writeGetCluster(SVClusterDefinition clusterDef) throws Exception {

		if (clusterDef == null)
			return;

		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetCluster");
			writeClusterDef(clusterDef);
			m_xmlResponse.submit();
		}
	}

	private void writeClusterDef(SVClusterDefinition clusterDef)
			throws Exception {

		if (clusterDef == null)
			return;

		// The description, or "" when null, is written first, then one status entry per component
		// index from 0 to getComponentCount() - 1.
		writeList("description",
				(clusterDef.getDescription() == null) ? "" : clusterDef
						.getDescription(), "cluster", SvUtil
						.getStringArray(clusterDef.getName()));

		for (int i = 0; i < clusterDef.getComponentCount(); i++) {

			writeList("status", getClusterStatus(clusterDef.getState(i)), "component", SvUtil
					.getStringArray(clusterDef.getComponent(i)));

		}

	}

	/**
	 * Maps 0 to Unavailable, 1 to Enabled and 2 to Disabled. Any other state also reads as
	 * Unavailable.
	 */
	private String getClusterStatus(int state) {

		String tmp = "Unavailable";

		switch (state) {
		case 0:
			tmp = "Unavailable";
			break;
		case 1:
			tmp = "Enabled";
			break;
		case 2:
			tmp = "Disabled";
			break;
		default:
			break;
		}
		return tmp;
	}

	public void writeListSessionsResponse(EssSession[] sessions, String userName)
			throws Exception {
		if (sessions == null)
			return;

		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("ListSessions");
			writeSessions(sessions, userName);
			m_xmlResponse.submit();
		}

	}

	private void writeSessions(EssSession[] sessions, String userName)
			throws Exception {

		boolean filter = false;
		if (sessions == null)
			return;
		else {
			// A null or empty userName lists every session. Otherwise only sessions whose user
			// name matches, ignoring case, are written, and a null session user never matches.
			if (userName != null && userName.length() > 0)
				filter = true;

			for (int i = 0; i < sessions.length; i++) {
				if (filter) {
					if (userName.equalsIgnoreCase((sessions[i].getUserName() == null) ? ""
							: sessions[i].getUserName()))
						writeSession(sessions[i]);
					else
						continue;
				} else {
					writeSession(sessions[i]);
				}
			}

		}
	}

	/**
	 * Writes one empty session element whose attributes hold "" in place of null values.
	 */
	private void writeSession(EssSession session) throws Exception {

		AttributesImpl attrs = new AttributesImpl();

		attrs.addAttribute("", "id", "", "", session.getSessionID());
		attrs.addAttribute("", "type", "", "", session.getSessionType());
		attrs.addAttribute("", "mode", "", "", (session.isClusterMode()) ? "cluster"
				: "server");
		// In cluster mode the server attribute carries the cluster name, otherwise the server
		// name.
		attrs
				.addAttribute("", "server", "", "",
						(session.isClusterMode()) ? ((session.getClusterName() == null) ? ""
								: session.getClusterName())
								: ((session.getServerName() == null) ? ""
										: session.getServerName()));
		attrs.addAttribute("", "app", "", "", (session.getAppName() == null) ? ""
				: session.getAppName());
		attrs.addAttribute("", "cube", "", "",
				(session.getCubeName() == null) ? "" : session.getCubeName());
		attrs.addAttribute("", "lastRequest", "", "", new Long(session.getLastUsedAt()).toString());
		// A current request of "0" is sent as "", the same as no request.
		attrs.addAttribute("", "request", "", "",
				(session.getCurrentRequest() != null && !session
						.getCurrentRequest().equals("0")) ? session
						.getCurrentRequest()
						: "");

		attrs.addAttribute("", "user", "", "",
				(session.getUserName() == null) ? "" : session.getUserName());

		m_xmlResponse.emptyElement("session", attrs);

	}

	/**
	 * Writes one formula response. vals and status are sent only when gridValueList is true, which
	 * the SetVals and GetVals writers pass and the text writers do not.
	 */
	public void writeFormulaResponse(String title, String sessionID,
			FormulaOut out, boolean gridValueList) throws Exception {
		// A null result is reported through writeException with code NULL_GRID instead of as an
		// empty response.
		if (out == null) {
			EssException is = new EssException("NULL_GRID",
					EssGlobalStrings.NOARGS, 5, 5);
			writeException(is);
			return;
		}

		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse(title);
			m_xmlResponse.data("sID", sessionID);

			if (out != null) {

				// List order is vals, types, txts, status, enumId, metadataErrors, then message.
				if (gridValueList) {
					writeList("vals", SvUtil.getArray(out.getVals()));
				}
				writeList("types", SvUtil.getArray(out.getTypes()));
				writeList("txts", SvUtil.getArray(out.getTxts()));

				if (gridValueList) {
					writeList("status", SvUtil.getArray(out.getStatus()));
				}

				writeList("enumId", SvUtil.getArray(out.getEnumIds()));
				writeList("metadataErrors", SvUtil.getArray(out.getErrors()));

				m_xmlResponse.data("message", out.getMessage());

			}
			m_xmlResponse.submit();
		}
	}

}
