/*
 * Declares what an object that answers a request must offer. Each write method takes an
 * operation's results, such as a status string, a Grid, member properties or a value object, and
 * returns nothing. getXMLResponse and getRequestTime are the only members that hand a value back
 * to the caller. The String constants hold fixed names, such as "Refresh" or "gridLayoutType", so
 * callers and implementations use one spelling. Nearly every write method declares a checked
 * Exception, so callers must catch or propagate it; the two monitoring writers at the end are the
 * only write methods that declare none.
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

/**
 * Because this is an interface, every field is implicitly public static final and every method
 * implicitly public abstract, so the explicit modifiers below add nothing. None of the methods has
 * a default body, so an implementing class must define every one of them.
 */
public interface IResponse
{

    /**
     * The values are plain strings, and their case varies: "disconnect", "selected",
     * "descriptions", "calculate" and "gen" are lowercase, while most others start with a capital.
     * A comparison with equals against "Disconnect" would therefore not match this constant.
     */
    public static final String DISCONNECT = "disconnect";

    public static final String LISTSERVERS = "ListServers";

    public static final String ENUMALIASTABLES = "EnumAliasTables";

    /**
     * The value differs from the constant's name, so a search for the literal in data must look
     * for "alsTbls" rather than the name.
     */
    public static final String ALIASTABLES = "alsTbls";

    public static final String SELECTED = "selected";

    public static final String LISTAPPS = "ListApplications";

    public static final String DESCRIPTIONS = "descriptions";

    public static final String LISTCUBES = "ListCubes";

    public static final String OPEN_APPLICATION = "OpenApplication";

    public static final String OPEN_CUBE = "OpenCube";

    public static final String GET_SSO_TOKEN = "GetSSOToken";

    public static final String REFRESH = "Refresh";

    /**
     * ZOOMINRES, ZOOMOUTRES and PIVOTRES end in RES in their names, but their values are the bare
     * names "ZoomIn", "ZoomOut" and "Pivot".
     */
    public static final String ZOOMINRES = "ZoomIn";

    public static final String ZOOMOUTRES = "ZoomOut";

    public static final String PIVOTRES = "Pivot";

    public static final String POVTOGRIDRES = "POVToGrid";

    public static final String WRITEBACK = "Writeback";

    public static final String CALCULATE = "calculate";

    public static final String PROCESS_FREEFORMGRID = "ProcessFreeFormGrid";

    public static final String GRID_TYPE = "gridLayoutType";

    public static final String DEFAULTPOV = "GetDefaultPOV";

    public static final String GEN = "gen";

    public static final String GET_BUSINESS_RULE_STATUS = "GetBusinessRuleStatus";

    /**
     * No setter exists here, so the TimeMe returned must come from the implementing class itself.
     */
    public TimeMe getRequestTime();
    
    /**
     * All other members return void, so this getter and getRequestTime are the only ways to read
     * anything back from an implementation through this interface.
     */
    public XMLResponse getXMLResponse();

    /**
     * Takes eleven positional values: version, default server, app, cube and user, about text,
     * context string and session id, then two booleans, then the user locale. Nine of the
     * parameters are Strings, so two swapped arguments still compile and the mistake shows only at
     * run time.
     */
    public void writeConnectResponse(String providerVersion, String
            defaultServer, String defaultApp, String defaultCube, String
            defaultUser, String aboutInfo, String ctxString, String sid, boolean
            sslConfigured, boolean maxLimitsVal, String userLocale) throws
            Exception;

    public void writeDisconnectResponse() throws Exception;

    public void writeListServers(String[] servers) throws Exception;

    public void writeEnumAliasTablesResponse(String[] aliasTables) throws Exception;

    /**
     * A call with three arguments selects this overload. The one-argument form carries no session
     * id or Locale.
     */
    public void writeEnumAliasTablesResponse(String[] aliasTables, String sid,
            Locale locale) throws Exception;

    /**
     * The two writeListApps overloads differ only in array rank: a String[][] argument selects
     * this one and a String[] selects the next. A bare null argument fits both and does not
     * compile without a cast.
     */
    public void writeListApps(String[][] apps) throws Exception;

    public void writeListApps(String[] apps) throws Exception;

    public void writeListCubes(String[] cubes) throws Exception;

    public void writeOpenAppResponse(String app) throws Exception;

    public void writeOpenCubeResponse() throws Exception;

    public void writeGetSSOTokenResponse(String tokenString) throws Exception;

    /**
     * The retrieve, cube view, refresh, zoom, pivot, POV-to-grid, writeback and calculate writers
     * all share the signature (String resultsStr, Grid grid). The compiler therefore cannot catch
     * a call to the wrong one; only the method name chooses the operation.
     */
    public void writeDoDefaultRetrieveResponse(String resultsStr, Grid grid)
            throws Exception;

    public void writeDoDefaultCubeViewResponse(String resultsStr, Grid grid)
            throws Exception;

    public void writeDoRefreshResponse(String resultsStr, Grid grid)
            throws Exception;

    public void writeDoZoominResponse(String resultsStr, Grid grid)
            throws Exception;

    public void writeDoZoomOutResponse(String resultsStr, Grid grid)
            throws Exception;

    public void writeDoPivotResponse(String resultsStr, Grid grid)
            throws Exception;

    public void writeDoPOVToGridResponse(String resultsStr, Grid grid)
            throws Exception;

    /**
     * Unlike its neighbours, this takes a GridToPOVOut value object instead of a Grid, and the
     * validate writer that follows takes a ValidateOut.
     */
    public void writeDoGridToPOVResponse(String resultsStr, GridToPOVOut gridToPOVOut)
            throws Exception;

    public void writeDoValidateGridResponse(String resultsStr, ValidateOut validateOut)
            throws Exception;

    public void writeDoWritebackResponse(String resultsStr, Grid grid)
            throws Exception;

    public void writeDoCalculateResponse(String resultsStr, Grid grid)
            throws Exception;

    /**
     * FreeFormGridOut also feeds writeValidateCubeViewResponse and writeValidateQueryResponse,
     * where the leading String is named id rather than resultsStr.
     */
    public void writeDoProcessFreeFormGridResponse(String resultsStr,
            FreeFormGridOut ffo) throws Exception;

    /**
     * The Vector is raw, so its element type is not checked at compile time. A wrong element fails
     * only when an implementation casts it.
     */
    public void writeFreeformGrid(String tag, String aliasTable, String cubeName, Grid grid,
            Vector perpsective) throws Exception;

    public void writeEnumDimsResponse(EssMemberProperties[] dims,
            String aliasTable) throws Exception;

    /**
     * This form takes an alias table along with the cube name, while writeGetDefaultPOVResponse_or
     * takes only the cube name. Both take the POV as an EssMemberProperties array.
     */
    public void writeGetDefaultPOVResponse(EssMemberProperties[] povInfo,
            String aliasTable, String cubeName) throws Exception;

    public void writeGetDefaultPOVResponse_or(EssMemberProperties[] povInfo, String cubeName) throws Exception;

    public void writeEnumFiltersResponse(Filter[] filters)
            throws Exception;

    public void writeEnumChildren(EssMemberProperties[] members, String aliasTable,
            boolean batchProcess) throws Exception;

    public void writeFindMemberResponse(String[] validMembers,
            String[] validAliases) throws Exception;

    public void writeValidateMembersResponse(String[] strInfos)
            throws Exception;

    public void writeEnumMembers(EssMemberProperties[] members,
            String aliasTable, boolean sendMemberBlob) throws Exception;

    /**
     * The two writeSupportedOperations overloads are chosen by argument type: license properties,
     * a date-info flag and an SVSession select this one, and a DataSourceServices object selects
     * the next. writeSupportedOperations2 near the end is a separate, wider form.
     */
    public void writeSupportedOperations(
            EssOlapLicenseInfoProperties licenseInfo, boolean
            includeDateInfo, SVSession svSession) throws Exception;

    public void writeSupportedOperations(DataSourceServices dataSrcService)
            throws Exception;

    public void writeDoSetValueResponse(String formula, FormulaOut formulaOuts)
            throws Exception;

    public void writeDoGetValueResponse(String formula, FormulaOut formulaOuts)
            throws Exception;

    public void writeDoSetTxtsResponse(String formula, FormulaOut formulaOuts)
            throws Exception;

    public void writeDoGetTxtsResponse(String formula, FormulaOut formulaOuts)
            throws Exception;

    public void writeListStandaloneServers(String[] strServers)
            throws Exception;

    public void writeListClusters(SVClusterDefinition[] clusters)
            throws Exception;

    public void writeGetCluster(SVClusterDefinition svClusterDef)
            throws Exception;

    public void writeListSessionsResponse(EssSession[] sessions,
            String defaultSessionName) throws Exception;

    public void writeFormulaResponse(String type, String formula,
            FormulaOut formulaOuts, boolean exactMatch) throws Exception;

    public void writeAuditTrailResponse(ArrayList zippedFiles,
            String auditTrailPath) throws Exception;

    public void writeDoGetDrillThroughReportsResponse(String responseStr,
            DTOut dtOutput) throws Exception;

    public void writeDoExecuteDTReportResponse(String responseStr,
            DTExecuteReportOut reportOutput) throws Exception;

    /**
     * Both this writer and writeExecuteCalcScriptAsStringResponse take only an EssCalcStatus, so
     * the calc status object alone carries the result.
     */
    public void writeLaunchBusinessRulesResponse(EssCalcStatus calcStatusInfo)
            throws Exception;

    public void writeUpdateSolveOrderResponse(String params) throws Exception;

    public void writeExecuteCalcScriptAsStringResponse(EssCalcStatus calcStatusInfo)
            throws Exception;

    public void writeGetCalcScriptAsStringResponse(String responseStr,
            String calcScriptContents) throws Exception;

    public void writeGetBusinessRuleStatusResponse(String[] strInfos)
            throws Exception;

    /**
     * RunTimePrompt is a member type of IProvider, so any implementation also depends on
     * IProvider.
     */
    public void writeEnumRunTimePromptsResponse(String ruleAndSolveOrder, IProvider.RunTimePrompt[] rtps)
            throws Exception;

    public void writeKillResponse() throws Exception;

    public void writeSetLangResponse(String language) throws Exception;

    public void writeLogoutResponse() throws Exception;

    /**
     * The logging and trace methods follow one pattern: the Set forms take a single String, and
     * the Get forms take (responseStr, value) in that order. Because both are Strings, reversing
     * them compiles.
     */
    public void writeGetLogLevelResponse(String responseStr, String
            szInfo) throws Exception;

    public void writeGetProviderPropertiesResponse(String responseStr,
            String[] providerProps) throws Exception;

    public void writeSetProviderPropertiesResponse(IProviderAdmin
            iProviderAdmin, String responseStr, Properties providerProps)
            throws Exception;

    public void writeSetClientInstallLocationResponse(String response) throws Exception;

    public void writeSetLogFileEnableResponse(String response) throws Exception;

    public void writeGetLogFileEnableResponse(String responseStr,
            String response) throws Exception;

    public void writeSetLogFileNameResponse(String
            response) throws Exception;

    public void writeGetLogFileNameResponse(String responseStr, String
            response) throws Exception;

    public void writeSetLogConsoleEnableResponse(String
            response) throws Exception;

    public void writeGetLogConsoleEnableResponse(String responseStr,
            String response) throws Exception;

    public void writeSetTraceEnableResponse(String response)
            throws Exception;

    public void writeGetTraceEnableResponse(String responseStr,
            String response) throws Exception;

    public void writeDoChangePasswordResponse(String responseStr) throws Exception;

    /**
     * The HashSet is raw, so the compiler does not check what the shared set contains.
     * writeQueryMembersEx takes the same pair.
     */
    public void writeGetDimensionsInfo(String responseStr, MemberInfos info,
            HashSet shared) throws Exception;

    public void writeQueryMembersEx(String resultsStr, MemberInfos
            memberInfos, HashSet shared) throws Exception;

    public void writeGetLayerNames(String dimName, LayerInfo[] layers)
            throws Exception;

    public void writeQueryGenerationInfo(int[] custStatusList)
            throws Exception;

    /**
     * Release, version and build arrive as three separate ints. For example, release 11, version
     * 1, build 2 is passed as (resultsStr, 11, 1, 2); swapping any two still compiles.
     */
    public void writeGetServerVersion(String resultsStr, int releaseNum, int
            versionNum, int buildNum) throws Exception;

    public void writeGetOutlineInfo(String type, boolean outlineInfo)
            throws Exception;

    public void writeGetAncestor(String type, String member)
            throws Exception;

    public void writeGetSubVar(String responseStr, String[][] strResult)
            throws Exception;

    public void writeSetSubVar(String responseStr) throws Exception;

    public void writeDeleteCalc(String success) throws Exception;

    public void writeMDXDataSet(MDXQuery paRequestQuery,
            IEssMdDataSet cellSets) throws Exception;

    public void writeExecuteQueryResponse(String cSets, Grid grid)
            throws Exception;

    public void writePreviewReportResponse(String cSets, Grid grid) throws Exception;

    public void writeValidateCubeViewResponse(String id,
            FreeFormGridOut freeFormGridOut) throws Exception;

    public void writeValidateQueryResponse(String id,
            FreeFormGridOut freeFormGridOut) throws Exception;

    public void writeListDataSourcesResponse(String[] dataSources)
            throws Exception;

    public void writeUpdateDataSourcesResponse() throws Exception;

    public void writeUpdateCubeViewResponse() throws Exception;

    public void writeCreateCubeViewResponse() throws Exception;

    public void writeGetCubeViewResponse(String gridStr) throws Exception;

    public void writeDeleteCubeViewResponse() throws Exception;

    public void writeListCubeViewResponse(String[] cubeViews) throws Exception;

    public void writeCheckUserPrivilegesResponse() throws Exception;

    public void writeCheckUserPrivilegesResponse(String response) throws Exception;

    public void writeGetFormSliceResponse(String type, String gridStr)
            throws Exception;

    /**
     * The writeList overloads are told apart by argument count: two, four or six. For example,
     * writeList("x", items) resolves to this form, while passing a key and encoding without a
     * sub-encoding and delimiter selects the four-argument form.
     */
    public void writeList(String type, String[] items) throws Exception;

    public void writeList(String type, String key, String encoding,
            String[] items) throws Exception;

    public void writeList(String type, String key, String encoding,
            String subEncoding, String delimiter, String[] items)
            throws Exception;

    /**
     * Overloads are resolved at compile time from the static type. Inside catch (Throwable t),
     * writeException(t) calls the Throwable form even when t is a SmartViewException at run time.
     * An EssException or SmartViewException reaches its own form only through a variable of that
     * declared type.
     */
    public void writeException(EssException e) throws Exception;

    public void writeException(SmartViewException e) throws Exception;

    /**
     * This writer takes a numeric code and a message directly, without any exception object.
     */
    public void writeError(int errorCode, String errorMessage) throws Exception;

    public void writeException(Throwable e) throws Exception;

    public void writeDatabaseNote(String success) throws Exception;

    /**
     * From here to writeListAppsForUserRequest the methods write requests rather than responses;
     * the parameters carry names such as server, application, cube and session id.
     */
    public void writeConnectRequest(String provider, String server, String
            app, String user) throws Exception;

    public void writeLogoutRequest(String sessionId) throws Exception;

    public void writeListAppsRequest(String hostName, String sessionId,
            String mode, String userLocale) throws Exception;

    public void writeListCubesRequest(String hostName, String applicationName, String sessionId) throws Exception;

    public void writeOpenApplicationRequest(String applicationName,
            String portalIdentity, String portalPassword,
            String ssoToken, String sessionId, String appLocale)
            throws Exception;

    public void writeOpenCubeRequest(String applicationName, String cubeName, String hostName, String sessionId) throws Exception;

    public void writeGetDefaultPOVRequest(String cubeName,
                                          String sessionId, String hostName) throws Exception;

    public void writelistDimensionsRequest(String cubeName) throws Exception;

    public void writeEnumDimensionsRequest(String sessionId, String cubeName) throws Exception;

    /**
     * The abstract modifier is implicit in an interface, so these methods behave exactly like the
     * unmarked ones around them.
     */
    public abstract void writeDoGridDefaultRetrieveRequest(
            DefaultGrid defaultGrid) throws Exception;

    /**
     * The writeExecuteQueryRequest overloads are told apart by count: two, three or four
     * arguments. The first String means queryType in the two-argument form but sid in the other
     * two.
     */
    public abstract void writeExecuteQueryRequest(String queryType,
            QueryDescriptor queryDescriptor) throws Exception;

    public abstract void writeExecuteQueryRequest(String sid, String dataSrcName,
            QueryDescriptor queryDescriptor) throws Exception;

    public abstract void writeExecuteQueryRequest(String sid, String appName,
            String cubeName, QueryDescriptor queryDescriptor) throws Exception;

    public abstract void writeEnumChildrenRequest(EnumMembersIn
            enumMembersParamIn) throws Exception;

    public abstract void writeEnumMemberRequest(EnumMembersIn enumMemberParamIn)
            throws Exception;

    /**
     * All five parameters are Strings in the order sid, data source, dimension, parent, alias, so
     * a transposed pair compiles unnoticed.
     */
    public abstract void writeEnumChildrenRequest(String sid,
            String dataSrcName, String dimName, String parentName, String
            aliasName) throws Exception;

    public abstract void writeGetAvailableServices(String sid) throws Exception;

    public abstract void writeDefaultCubeView(String cubeviewName) throws Exception;

    public abstract void writeDeafaultPOV(String sid, String appName,
            String cubeviewName) throws Exception;

    public abstract void writeQueryMembers(String sid, String[]
            aliasTable, String responseStr) throws Exception;

    public abstract void writeListDocumentsRequest(String sid, String app,
            String cube) throws Exception;

    public abstract void writeWriteBackRequest(String sid, String app, String cube,
            Grid grid) throws Exception;

    public abstract void writeSaveGridRequest(String app, String cube,
            String cubeviewName, Grid grid) throws Exception;

    public abstract void writeGetSSOTokenRequest(String param) throws Exception;

    public abstract void writeGetRolesRequest(String tag) throws Exception;

    public abstract void writeEnumAliasTablesRequest(String aliasTables) throws Exception;

    public abstract void writeGetFormPropertiesRequest(String sid, String formInfo) throws Exception;

    public abstract void writeFindMemberRequest(String sid, FindMemberIn findMemberParamIn,
            String app, String cube) throws Exception;

    public abstract void writeGetGlobalRolesRequest(String serverData,
            String modes, String protocols, String tag) throws Exception;

    public abstract void writeListAppsForUserRequest(String server,
            String mode, String protocol, String tag) throws Exception;

    public void writeSAPVariabels(SAPVariable[] saps) throws Exception;

    public void writeSmartListEnumsResponse(Vector data)throws Exception;

    public void writeGetVADimsWithAssocIndepMbrs(String rootName, ArrayList sharedDims, HashMap assocDims)throws Exception;

    public void writePerspective(String result, Vector responseData) throws Exception;

    public void writeExecuteGridResponse(String tag, Grid grid) throws Exception;

    public void writeGetMemberInfo(String prevTaskID, MemberInfo info) throws Exception;
    
    public void writeGetDataCellInfo(String tag, DataCellInfo info) throws Exception;
    
	public void writeDrillAcrossResponse(String type, Grid grid) throws Exception;

	public void writeDeleteAllLROsResponse() throws Exception;

	public void writeGetLROResponse(LRO lro) throws Exception;

	public void writeDeleteLROResponse() throws Exception;

	public void writeUpdateLROResponse() throws Exception;

	public void writeAddLROResponse() throws Exception;

	public void writeListLROsResponse(Vector lroNames, String[] fileNames) throws Exception;

	public void writeMemberCombinationResponse(String[] validCombos) throws Exception;

	public void writeGetDescriptionsResponse(DescriptionOut descriptionOut) throws Exception;

        public void writeExecuteGridGridToPOVResponse(String prevTaskId, PivotGridOut grid) throws Exception;
		
	/**
	 * Both maps are typed Hashtable<String, String>, so unlike the raw Vector and HashSet
	 * parameters elsewhere, their contents are checked at compile time. A Hashtable cannot hold
	 * null keys or values; putting either throws NullPointerException.
	 */
	public void writeQueryMembersResponse(String sid, EssMemberProperties[]  members, String aliasTable,
				String whereClause2, String appName, String cubeName, boolean doSuppressOnXML,
				Hashtable<String, String> dTypes, Hashtable<String, String> znames)
				throws Exception;	
       
       /**
        * There are eight boolean parameters, seven of them back to back after the short levelNum.
        * Transposing any two compiles, so callers must keep to the declared order.
        */
       public void writeSupportedOperations2( EssOlapLicenseInfoProperties licenseInfo,
            boolean includeDateInfo, short levelNum, boolean includeAttInfo, boolean isSlowRecursive, 
            					boolean isPlanningEnabled, boolean isFR2Enabled, boolean includeDataTypes,
            					boolean isMaxL, boolean isDiffBWGens) throws Exception;
    /**
     * RuleAndParam, like RunTimePrompt, is a member type of IProvider.
     */
    public void writeEnumBusinessRulesResponse( String tag, IProvider.RuleAndParam[] solveOrders ) throws Exception;

    /**
     * Neither writeMonitoringObject overload declares a checked exception, so an implementation
     * cannot throw one from them and must deal with failures inside. The argument type, Properties
     * or Throwable, selects the overload.
     */
    public void writeMonitoringObject( Properties ret );
    
    public void writeMonitoringObject( Throwable fault ); 
}
