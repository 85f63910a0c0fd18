/*
 * Receives IResponse callbacks in-process and keeps only some results: a few write methods copy
 * their argument into a private field, and a matching getter returns it. Most callbacks have empty
 * bodies, so what they report is dropped. m_grid is one slot shared by several grid callbacks, so
 * it holds whichever of them ran last. Reported exceptions are rethrown rather than written out,
 * so they surface from the call that reported them.
 */
package com.ralnetia.smartview.jconnector;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.dataquery.IEssMdDataSet;
import com.ralnetia.api.datasource.EssCalcStatus;
import com.ralnetia.api.datasource.EssOlapLicenseInfoProperties;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssSession;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.admin.DataSourceServices;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.mdx.LayerInfo;
import com.ralnetia.smartview.mdx.MemberInfos;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.provider.IProviderAdmin;
import com.ralnetia.smartview.provider.MemberInfo;
import com.ralnetia.smartview.provider.SVClusterDefinition;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.XMLResponse;
import com.ralnetia.smartview.xml.vo.DTExecuteReportOut;
import com.ralnetia.smartview.xml.vo.DTOut;
import com.ralnetia.smartview.xml.vo.DataCellInfo;
import com.ralnetia.smartview.xml.vo.DefaultGrid;
import com.ralnetia.smartview.xml.vo.DescriptionOut;
import com.ralnetia.smartview.xml.vo.EnumMembersIn;
import com.ralnetia.smartview.xml.vo.Filter;
import com.ralnetia.smartview.xml.vo.FindMemberIn;
import com.ralnetia.smartview.xml.vo.FormulaOut;
import com.ralnetia.smartview.xml.vo.FreeFormGridOut;
import com.ralnetia.smartview.xml.vo.GridToPOVOut;
import com.ralnetia.smartview.xml.vo.LRO;
import com.ralnetia.smartview.xml.vo.MDXQuery;
import com.ralnetia.smartview.xml.vo.PivotGridOut;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;
import com.ralnetia.smartview.xml.vo.SAPVariable;
import com.ralnetia.smartview.xml.vo.ValidateOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

public class JResponse implements IResponse   {

	/**
	 * Set by setSessionID or by writeConnectResponse; null until one of them runs.
	 */
	public String getSessionID() {
		return m_sid;
	}
	
	public void setSessionID(String sid)
	{
		this.m_sid = sid;
	}
	
	/**
	 * Filled by writeGetDefaultPOVResponse. The stored array itself is returned, so edits through
	 * it change this object's state. It is the input JConnector.getDefaultPovDimensions takes.
	 */
	public EssMemberProperties[] getPOVMembers() {
		return m_povMbrs;
	}

	public void setPOVMembers(EssMemberProperties[] povMembers) {
		this.m_povMbrs = povMembers;
	}

	/**
	 * Filled only by the three-argument writeEnumAliasTablesResponse, along with the default alias
	 * table; the other two overloads leave both unset.
	 */
	public String[] getAliastables() {
		return m_aliastables;
	}

	public void setAliastables(String[] aliastables) {
		this.m_aliastables = aliastables;
	}

	/**
	 * Holds the defaultAlias argument of the three-argument writeEnumAliasTablesResponse; null
	 * until that runs.
	 */
	public String getDefaultAliastable() {
		return m_defAliastable;
	}

	public void setDefaultAliastable(String aliastable) {
		this.m_defAliastable = aliastable;
	}
	/**
	 * One shared slot: default retrieve, zoom in, zoom out, execute query, execute grid and
	 * grid-to-POV pivot callbacks all overwrite it. Read it right after the call whose grid is
	 * wanted.
	 */
	public Grid getGrid() {
		return m_grid;
	}

	/**
	 * Overwrites the slot directly, so a grid set here is lost when the next grid callback stores.
	 */
	public void setGrid(Grid grid) {
		this.m_grid = grid;
	}
	
	/**
	 * Set by writeListLROsResponse together with the member combination, so both come from the
	 * same listing.
	 */
	public Vector getLROs() {
		return m_lroVectorList;
	}

	public void setLROs(Vector lroList) {
		this.m_lroVectorList = lroList;
	}
	/**
	 * Returns the array passed with the LRO list; it is not checked against the list's size.
	 */
	public String[] getLROMemberCombination() {
		return m_lroMbrComb;
	}

	public void setLROMemberCombination(String[] lroMbrComb) {
		this.m_lroMbrComb = lroMbrComb;
	}
	/**
	 * Holds one LRO from writeGetLROResponse; the list from writeListLROsResponse is kept
	 * separately in m_lroVectorList.
	 */
	public LRO getLRO() {
		return m_lro;
	}

	public void setLRO(LRO lro) {
		this.m_lro = lro;
	}
	
	/**
	 * Set by writeDoGetDrillThroughReportsResponse; null before that callback runs.
	 */
	public DTOut getDrillThroughReports() {
		return m_dtout;
	}
	
	public void setDrillThroughReports(DTOut dtout) {
		this.m_dtout = dtout;
	}
	
	/**
	 * Set by writeDoExecuteDTReportResponse; each run replaces the previous report output.
	 */
	public DTExecuteReportOut getDrillthroughReportData() {
		return m_dtexecutereportout ;
	}

	public void setDrillthroughReportData(
			DTExecuteReportOut executereportOutput) {
		this.m_dtexecutereportout = executereportOutput;
		
	}
	
	/**
	 * No field starts with any value but null; the setters and a few write callbacks are their
	 * only writers.
	 */
	private String m_sid = null;
	private EssMemberProperties[] m_povMbrs = null;
	private String[] m_aliastables;
	private String m_defAliastable;
	private Grid m_grid = null;
	private Vector m_lroVectorList;
	private String[] m_lroMbrComb;
	private LRO m_lro;
	private DTOut m_dtout;
	private DTExecuteReportOut m_dtexecutereportout;

	@Override
	public void writeCheckUserPrivilegesResponse() throws Exception {
	}

	@Override
	public void writeCheckUserPrivilegesResponse(String protocolVersion)
			throws Exception {
	}

	@Override
	public void writeConnectRequest(String sid, String provider, String user,
			String password) throws Exception {
	}

	/**
	 * Of all connection details, only the session ID is kept. The provider, version and server
	 * flag arguments are discarded.
	 */
	@Override
	public void writeConnectResponse(String sid, String provider,
			String apsVersion, String apsURL, String spec, String apsString,
			String statefulOrStateless, String version,
			boolean serverSupportsClientLogging,
			boolean embedded, String serverDBtype) throws Exception {
		// getSessionID returns this value from now on, until setSessionID or another connect
		// response changes it.
		this.m_sid = sid;	
	}

	@Override
	public void writeCreateCubeViewResponse() throws Exception {
	}

	@Override
	public void writeDeafaultPOV(String sid, String application, String database)
			throws Exception {
	}

	@Override
	public void writeDefaultCubeView(String sessionID) throws Exception {
	}

	@Override
	public void writeDeleteCalc(String sessionID) throws Exception {
	}

	@Override
	public void writeDeleteCubeViewResponse() throws Exception {
	}

	@Override
	public void writeDisconnectResponse() throws Exception {
	}

	@Override
	public void writeDoCalculateResponse(String sid, Grid aGrid)
			throws Exception {
	}

	@Override
	public void writeDoChangePasswordResponse(String raw) throws Exception {
	}

	@Override
	public void writeDoDefaultCubeViewResponse(String sid, Grid g)
			throws Exception {
	}

	/**
	 * Stores the retrieved grid in the shared slot; sid is not compared with m_sid.
	 */
	@Override
	public void writeDoDefaultRetrieveResponse(String sid, Grid theGrid)
			throws Exception {
		this.m_grid = theGrid;
	}

	/**
	 * Keeps the report output and prints a trace line to standard output on every call.
	 */
	@Override
	public void writeDoExecuteDTReportResponse(String sid, DTExecuteReportOut executereportOutput) throws Exception {
		this.m_dtexecutereportout = executereportOutput;
		System.out.println("Reached writeDoExecuteDTReportResponse");
	}
	
	@Override
	public void writeAuditTrailResponse(ArrayList a, String data)
			throws Exception {
	}

	/**
	 * Keeps the report list for getDrillThroughReports and prints a trace line to standard output
	 * on every call.
	 */
	@Override
	public void writeDoGetDrillThroughReportsResponse(String sid, DTOut out) throws Exception {
		this.m_dtout = out;
		System.out.println("Reached writeDoGetDrillThroughReportsResponse");
	}
	
	
	@Override
	public void writeDoGetTxtsResponse(String sid, FormulaOut out)
			throws Exception {
	}

	@Override
	public void writeDoGetValueResponse(String sid, FormulaOut out)
			throws Exception {
	}

	@Override
	public void writeDoGridDefaultRetrieveRequest(DefaultGrid aGrid)
			throws Exception {
	}

	@Override
	public void writeDoGridToPOVResponse(String sessionID, GridToPOVOut output)
			throws Exception {
	}

	@Override
	public void writeDoPOVToGridResponse(String sid, Grid theGrid)
			throws Exception {
	}

	@Override
	public void writeDoPivotResponse(String sid, Grid out) throws Exception {
	}

	@Override
	public void writeDoProcessFreeFormGridResponse(String sid,
			FreeFormGridOut output) throws Exception {
	}

	/**
	 * Leaves m_grid unchanged, so getGrid after a refresh returns the grid from the last callback
	 * that stored one.
	 */
	@Override
	public void writeDoRefreshResponse(String sid, Grid g) throws Exception {
	}

	@Override
	public void writeDoSetTxtsResponse(String sid, FormulaOut out)
			throws Exception {
	}

	@Override
	public void writeDoSetValueResponse(String sid, FormulaOut out)
			throws Exception {
	}

	@Override
	public void writeDoValidateGridResponse(String sessionID, ValidateOut output)
			throws Exception {
	}

	@Override
	public void writeDoWritebackResponse(String sid, Grid unused)
			throws Exception {
	}

	/**
	 * Overwrites the shared grid slot; getGrid then returns the zoomed-out grid.
	 */
	@Override
	public void writeDoZoomOutResponse(String sid, Grid theGrid)
			throws Exception {
		this.m_grid = theGrid;
	}

	/**
	 * Overwrites the shared grid slot with the zoomed-in grid.
	 */
	@Override
	public void writeDoZoominResponse(String sid, Grid g) throws Exception {
		this.m_grid = g;
	}

	@Override
	public void writeEnumAliasTablesRequest(String sessionID) throws Exception {
	}

	public void writeEnumAliasTablesResponse(String[] alists, Locale locale)
			throws Exception {
	}

	public void writeEnumBusinessRulesResponse(String sid, String[] rules)
			throws Exception {
	}

	@Override
	public void writeEnumChildren(EssMemberProperties[] members,
			String userName, boolean defaultAlias) throws Exception {
	}

	@Override
	public void writeEnumChildrenRequest(EnumMembersIn inp) throws Exception {
	}

	@Override
	public void writeEnumChildrenRequest(String url, String jcapiVersion,
			String provider, String dimension, String alias)
			throws Exception {
	}

	@Override
	public void writeEnumDimensionsRequest(String url, String jcapiVersion)
			throws Exception {
	}

	@Override
	public void writeEnumDimsResponse(EssMemberProperties[] dimensions,
			String userName) throws Exception {
	}

	@Override
	public void writeEnumFiltersResponse(Filter[] filters) throws Exception {
	}

	@Override
	public void writeEnumMemberRequest(EnumMembersIn input) throws Exception {
	}

	@Override
	public void writeEnumMembers(EssMemberProperties[] members,
			String userName, boolean fourColumns) throws Exception {
	}

	/**
	 * Does nothing, so an error reported through this method raises nothing, unlike the
	 * writeException overloads.
	 */
	@Override
	public void writeError(int i, String string) throws Exception {
	}

	/**
	 * Rethrows the same object, so its type and stack trace reach the reporting call unchanged.
	 */
	@Override
	public void writeException(EssException essException) throws Exception {
		throw essException;
	}

	@Override
	public void writeException(SmartViewException svException)
			throws Exception {
		// Same as the EssException overload: the SmartViewException is thrown as is.
		throw svException;
	}

	/**
	 * Any other Throwable is wrapped in a plain Exception with the original as cause; callers use
	 * getCause to reach it.
	 */
	@Override
	public void writeException(Throwable exception) throws Exception {
		throw new Exception(exception);
	}

	@Override
	public void writeExecuteQueryRequest(String sessionID, QueryDescriptor qd)
			throws Exception {
	}

	@Override
	public void writeExecuteQueryRequest(String sessionID, String users,
			QueryDescriptor qd) throws Exception {
	}

	@Override
	public void writeExecuteQueryRequest(String sessionID, String user,
			String id, QueryDescriptor qd) throws Exception {
	}

	/**
	 * Overwrites the shared grid slot with the query result; none of the three
	 * writeExecuteQueryRequest overloads stores anything.
	 */
	@Override
	public void writeExecuteQueryResponse(String sid, Grid thisGrid)
			throws Exception {
		this.m_grid = thisGrid;
		
	}

	@Override
	public void writeFindMemberResponse(String[] matches, String[] requestClients)
			throws Exception {
	}

	@Override
	public void writeFormulaResponse(String sid, String mbrName, FormulaOut out,
			boolean a3) throws Exception {
	}

	@Override
	public void writeFreeformGrid(String sessionID, String instance,
			String metaPCL, Grid g, Vector oBULCs) throws Exception {
	}

	@Override
	public void writeGetAncestor(String sessionID, String mbr) throws Exception {
	}

	@Override
	public void writeGetAvailableServices(String client) throws Exception {
	}

	@Override
	public void writeGetBusinessRuleStatusResponse(String[] status)
			throws Exception {
	}

	@Override
	public void writeGetCluster(SVClusterDefinition cluster) throws Exception {
	}

	@Override
	public void writeGetCubeViewResponse(String buf) throws Exception {
	}

	@Override
	public void writeGetDefaultPOVRequest(String url, String jcapiVersion,
			String provider) throws Exception {
	}

	/**
	 * Stores the member array that getPOVMembers returns; url and jcapiVersion are ignored.
	 */
	@Override
	public void writeGetDefaultPOVResponse(EssMemberProperties[] mbrs,
			String url, String jcapiVersion) throws Exception {
		this.m_povMbrs = mbrs;
	}

	/**
	 * Stores nothing, so POV members reported through this variant are not visible through
	 * getPOVMembers.
	 */
	@Override
	public void writeGetDefaultPOVResponse_or(EssMemberProperties[] mbrs,
			String userName) throws Exception {
		
	}

	@Override
	public void writeGetDimensionsInfo(String application,
			MemberInfos memberInfos, HashSet results) throws Exception {
	}

	public void writeGetFormMembersRequest(String sessionID, String formName, String provider)
			throws Exception {
	}

	@Override
	public void writeGetFormPropertiesRequest(String sessionID, String formName)
			throws Exception {
	}

	@Override
	public void writeGetFormSliceResponse(String sessionID, String buf)
			throws Exception {
	}

	@Override
	public void writeGetLayerNames(String client, LayerInfo[] layerInfos)
			throws Exception {
	}

	@Override
	public void writeGetLogConsoleEnableResponse(String client, String logLevel)
			throws Exception {
	}

	@Override
	public void writeGetLogFileEnableResponse(String client, String logLevel)
			throws Exception {
	}

	@Override
	public void writeGetLogFileNameResponse(String client, String fname)
			throws Exception {
	}

	@Override
	public void writeGetLogLevelResponse(String client, String logLevel)
			throws Exception {
	}

	@Override
	public void writeGetOutlineInfo(String client, boolean enabled) throws Exception {
	}

	@Override
	public void writeGetProviderPropertiesResponse(String provider,
			String[] props) throws Exception {
	}

	@Override
	public void writeGetRolesRequest(String handleValue) throws Exception {
	}

	@Override
	public void writeGetSSOTokenRequest(String handleValue) throws Exception {
	}

	@Override
	public void writeGetSSOTokenResponse(String ssoToken) throws Exception {
	}

	@Override
	public void writeGetServerVersion(String client, int serverVersion, int urs,
			int clientVersion) throws Exception {
	}

	@Override
	public void writeGetSubVar(String sid, String[][] subVar) throws Exception {
	}

	@Override
	public void writeGetTraceEnableResponse(String client, String traceLevel)
			throws Exception {
	}

	@Override
	public void writeGetVADimsWithAssocIndepMbrs(String sessionId,
			ArrayList rptDims, HashMap mbrCombos) throws Exception {
	}

	/**
	 * Callers get null rather than an XMLResponse.
	 */
	@Override
	public XMLResponse getXMLResponse() {
		return null;
	}

	@Override
	public void writeKillResponse() throws Exception {
	}

	@Override
	public void writeSetLangResponse(String language) throws Exception {
	}

	@Override
	public void writeLaunchBusinessRulesResponse(EssCalcStatus calcStatus)
			throws Exception {
	}

	@Override
	public void writeUpdateSolveOrderResponse(String sid) throws Exception {
	}		
	
	@Override
	public void writeExecuteCalcScriptAsStringResponse(EssCalcStatus calcStatus) throws Exception {
	}		
	
	@Override
	public void writeGetCalcScriptAsStringResponse(String sid, String buf) throws Exception {
	}

	@Override
	public void writeList(String apsUrl, String[] items) throws Exception {
	}

	@Override
	public void writeList(String apsUrl, String user, String pwd,
			String[] items) throws Exception {
	}

	@Override
	public void writeList(String apsUrl, String user, String pwd, String dbName,
			String db, String[] items) throws Exception {
	}

	@Override
	public void writeListApps(String[][] apps) throws Exception {
	}

	@Override
	public void writeListApps(String[] apps) throws Exception {
	}

	@Override
	public void writeListAppsRequest(String handleValue, String client,
			String tabsDelimitedUserName, String tabsDelimitedProvidersString)
			throws Exception {
	}

	@Override
	public void writeListClusters(SVClusterDefinition[] clusters)
			throws Exception {
	}

	@Override
	public void writeListCubeViewResponse(String[] cubeViewList)
			throws Exception {
	}

	@Override
	public void writeListCubes(String[] cubeList) throws Exception {
	}

	@Override
	public void writeListCubesRequest(String handleValue, String client,
			String applicationNameProvidersString) throws Exception {
	}

	@Override
	public void writeListDataSourcesResponse(String[] dataSources)
			throws Exception {
	}

	@Override
	public void writeListDocumentsRequest(String handleValue, String client,
			String appNameProviders) throws Exception {
	}

	@Override
	public void writeListServers(String[] servers) throws Exception {
	}

	@Override
	public void writeListSessionsResponse(EssSession[] sessions, String user)
			throws Exception {
	}

	@Override
	public void writeListStandaloneServers(String[] servers) throws Exception {
	}

	@Override
	public void writeLogoutRequest(String handleValue)
			throws Exception {
	}

	@Override
	public void writeLogoutResponse() throws Exception {
	}

	@Override
	public void writeMDXDataSet(MDXQuery mdx, IEssMdDataSet dataSet)
			throws Exception {
	}

	@Override
	public void writeOpenAppResponse(String appProvider) throws Exception {
	}

	@Override
	public void writeOpenApplicationRequest(String sessionID, String user,
			String pwd, String provider, String application, String locale) throws Exception {
	}

	@Override
	public void writeOpenCubeRequest(String sessionID, String provider, String cube, String alias) throws Exception {}

	@Override
	public void writeOpenCubeResponse() throws Exception {
	}

	@Override
	public void writePerspective(String sessionID, Vector povVector)
			throws Exception {
	}

	public void writePlanningEmulatorRequest(String url, String apsVersion)
			throws Exception {
	}

	@Override
	public void writePreviewReportResponse(String sessionID, Grid g)
			throws Exception {
	}

	@Override
	public void writeQueryMembers(String id, String[] names, String application)
			throws Exception {
	}

	@Override
	public void writeQueryMembersEx(String client, MemberInfos memberInfos,
			HashSet addResultSet) throws Exception {
	}

	public void writeQueryMembersResponse(String sessionID,
			EssMemberProperties[] mbrs, String app, String db, String dim,
			boolean throwedException) throws Exception {
	}

	@Override
	public void writeSAPVariabels(SAPVariable[] variables) throws Exception {
	}

	@Override
	public void writeSaveGridRequest(String sessionID, String user, String document,
			Grid grid) throws Exception {
	}

	@Override
	public void writeSetClientInstallLocationResponse(String handleValue)
			throws Exception {
	}

	@Override
	public void writeSetLogConsoleEnableResponse(String handleValue)
			throws Exception {
	}

	@Override
	public void writeSetLogFileEnableResponse(String client) throws Exception {
	}

	@Override
	public void writeSetLogFileNameResponse(String client) throws Exception {
	}

	@Override
	public void writeSetProviderPropertiesResponse(IProviderAdmin admin,
			String handleValue, Properties newProps) throws Exception {
	}

	@Override
	public void writeSetSubVar(String sid) throws Exception {
	}

	@Override
	public void writeSetTraceEnableResponse(String client) throws Exception {
	}

	@Override
	public void writeSmartListEnumsResponse(Vector requestIDs)
			throws Exception {
	}

	@Override
	public void writeSupportedOperations(EssOlapLicenseInfoProperties licInfo,
			boolean isAdminUser, SVSession session) throws Exception {
	}

	@Override
	public void writeSupportedOperations(DataSourceServices dws)
			throws Exception {
	}

	@Override
	public void writeUpdateCubeViewResponse() throws Exception {
	}

	@Override
	public void writeUpdateDataSourcesResponse() throws Exception {
	}

	@Override
	public void writeValidateMembersResponse(String[] badMbrs)
			throws Exception {
	}

	@Override
	public void writeValidateQueryResponse(String id, FreeFormGridOut output)
			throws Exception {
	}

	@Override
	public void writelistDimensionsRequest(String url) throws Exception {
	}

	/**
	 * Returns true on every call.
	 */
	public boolean isApsEmbedded() throws Exception {
		return true;
	}

	/**
	 * Returns null rather than a TimeMe.
	 */
	@Override
	public TimeMe getRequestTime() {
		return null;
	}

	/**
	 * Stores the names and the default name together, so getAliastables and getDefaultAliastable
	 * describe the same response. The array is kept as passed, not copied.
	 */
	@Override
	public void writeEnumAliasTablesResponse(String[] aliasNames,
			String defaultAlias, Locale locale) throws Exception {
		m_aliastables = aliasNames;
		m_defAliastable = defaultAlias;
	}

	@Override
	public void writeSupportedOperations2(EssOlapLicenseInfoProperties licInfo,
			boolean isAdminUser, short version, boolean flag1, boolean flag2,
			boolean flag3, boolean flag4, boolean flag5, boolean flag6,
			boolean flag7) throws Exception {
	}

	/**
	 * Stores nothing, so after this overload both alias getters keep their earlier values.
	 */
	@Override
	public void writeEnumAliasTablesResponse(String[] aliasNames)
			throws Exception {
	}

	/**
	 * Stores nothing; the two hashtables and the member array are dropped.
	 */
	@Override
	public void writeQueryMembersResponse(String sessionID,
			EssMemberProperties[] mbrs, String app, String db, String dim,
			String alias, boolean throwedException, Hashtable<String, String> firstTable,
			Hashtable<String, String> secondTable) throws Exception {
	}

	@Override
	public void writeQueryGenerationInfo(int[] generations) throws Exception {
	}

	@Override
	public void writeValidateCubeViewResponse(String taskPaneID,
			FreeFormGridOut output) throws Exception {
	}

	@Override
	public void writeDatabaseNote(String note) throws Exception {
	}

	@Override
	public void writeWriteBackRequest(String taskPaneID, String expected,
			String docToProcess, Grid gridToSubmit) throws Exception {
	}

	@Override
	public void writeFindMemberRequest(String url, FindMemberIn inp,
			String jcapiVersion, String provider) throws Exception {
	}

	@Override
	public void writeGetGlobalRolesRequest(String handleValue, String client,
			String user, String provider) throws Exception {
	}

	@Override
	public void writeListAppsForUserRequest(String handleValue, String client,
			String user, String provider) throws Exception {
	}

	/**
	 * Overwrites the shared grid slot with the executed grid, as writeExecuteQueryResponse does.
	 */
	@Override
	public void writeExecuteGridResponse(String sid, Grid theGrid)
			throws Exception {
		this.m_grid = theGrid;	
		
	}

	@Override
	public void writeGetMemberInfo(String sid, MemberInfo info)
			throws Exception {
	}

	@Override
	public void writeGetDataCellInfo(String sid, DataCellInfo info)
			throws Exception {
	}

	/**
	 * Stores nothing, so a drill-across result does not reach getGrid.
	 */
	@Override
	public void writeDrillAcrossResponse(String sid, Grid theOut)
			throws Exception {
	}
	
	@Override
	public void writeDeleteAllLROsResponse() throws Exception {
	}	
	
	/**
	 * Replaces any LRO stored before; the LRO list is not touched.
	 */
	@Override
	public void writeGetLROResponse(LRO lro) throws Exception {
		this.m_lro = lro;			
	}
	
	@Override
	public void writeDeleteLROResponse() throws Exception {
	}	
	
	@Override
	public void writeUpdateLROResponse() throws Exception {
	}	
	
	@Override
	public void writeAddLROResponse() throws Exception {
	}	
	
	
	/**
	 * Keeps the list and its member combination together. Neither is copied, so later changes to
	 * the passed objects show through the getters.
	 */
	@Override
	public void writeListLROsResponse(Vector lroList, String[] lroMbrComb) throws Exception {
		this.m_lroVectorList = lroList;
		this.m_lroMbrComb = lroMbrComb;		
	}	
	
	
	/**
	 * Stores nothing; a member combination reported here does not reach getLROMemberCombination.
	 */
	@Override
	public void writeMemberCombinationResponse(String[] mbrComb) throws Exception {
	}	
	
	
	@Override
	public void writeGetDescriptionsResponse(DescriptionOut out)
			throws Exception {
	}

	/**
	 * Stores a PivotGridOut in the Grid slot, which compiles because PivotGridOut is a Grid.
	 * getGrid returns it typed as Grid, so a cast is needed for pivot-specific data.
	 */
	@Override
	public void writeExecuteGridGridToPOVResponse(String sid, PivotGridOut theGrid)
			throws Exception {
		m_grid = theGrid;
	}

	@Override
	public void writeEnumRunTimePromptsResponse(String userName,
			IProvider.RunTimePrompt[] rtPrompts) throws Exception {
	}

	/**
	 * Stores nothing, like the two-argument String[] overload above.
	 */
	@Override
	public void writeEnumBusinessRulesResponse(String userName,
			IProvider.RuleAndParam[] ruleNamesAndParams) throws Exception {
	}

	/**
	 * Both overloads discard what they get; the Throwable version does not rethrow, unlike
	 * writeException.
	 */
	@Override
	public void writeMonitoringObject(Properties props) {
	}

	@Override
	public void writeMonitoringObject(Throwable e) {
	}

	
}
