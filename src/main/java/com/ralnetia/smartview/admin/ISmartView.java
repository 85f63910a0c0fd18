package com.ralnetia.smartview.admin;

import com.ralnetia.smartview.jconnector.IResponse;
import com.ralnetia.smartview.xml.vo.CalculateGrid;
import com.ralnetia.smartview.xml.vo.DTExecuteReportIn;
import com.ralnetia.smartview.xml.vo.DTIn;
import com.ralnetia.smartview.xml.vo.DataSource;
import com.ralnetia.smartview.xml.vo.DefaultGrid;
import com.ralnetia.smartview.xml.vo.DefaultPOV;
import com.ralnetia.smartview.xml.vo.DescriptionsIn;
import com.ralnetia.smartview.xml.vo.EnumMembersIn;
import com.ralnetia.smartview.xml.vo.ExecuteGrid;
import com.ralnetia.smartview.xml.vo.FindMemberIn;
import com.ralnetia.smartview.xml.vo.FormulaIn;
import com.ralnetia.smartview.xml.vo.FormulaSetIn;
import com.ralnetia.smartview.xml.vo.FreeFormGrid;
import com.ralnetia.smartview.xml.vo.GridToPOV;
import com.ralnetia.smartview.xml.vo.LRORequest;
import com.ralnetia.smartview.xml.vo.MemberQuery;
import com.ralnetia.smartview.xml.vo.POVToGrid;
import com.ralnetia.smartview.xml.vo.PivotGrid;
import com.ralnetia.smartview.xml.vo.Query;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;
import com.ralnetia.smartview.xml.vo.RefreshGrid;
import com.ralnetia.smartview.xml.vo.SVProperties;
import com.ralnetia.smartview.xml.vo.ValidateMembersIn;
import com.ralnetia.smartview.xml.vo.ZoomGrid;

/**
 * Every operation returns void. setFrameworkObjects is the only way this interface accepts a
 * response object and a data source.
 */
public interface ISmartView
{
	/**
	 * The type is a bare int; this interface defines no constants for it.
	 */
	public int getDataSourceType();

	public void setFrameworkObjects(IResponse oResponse, IApsDataSource oDataSource);


	/**
	 * The port is a string. Most operations here take several plain string parameters, so swapping
	 * two of them still compiles; keep the order.
	 */
	public void listApplications(String hostName, String port, String userName, String password, String sessionId, 
			String loginMode, String applicationName)	throws Exception;

	public void openApplication(String hostName, String port, String userName, String password, String sessionId, 
			String applicationName, String cubeName, String aProvider, String aComputerName) throws Exception;

	public void listCubes(String sessionId, String serverName,
			String applicationName) throws Exception;

	public void getSupportedOperations(String serverName) throws Exception;

	public void openCube(String serverName, String applicationName,
			String cubeName, String query, String strUserInfo) throws Exception;

	public void enumDims(EnumMembersIn object) throws Exception;

	public void enumFilters(String serverName, String cubeName, String strUserInfo) throws Exception;

	public void enumMembers(EnumMembersIn object) throws Exception;

	/**
	 * Seven string parameters, including className, in a fixed order.
	 */
	public void queryMembers(String serverName, String cubeName,
			String dimensionName, String query, String memberInfo, String strUserInfo, String className) throws Exception;

	public void enumChildren(EnumMembersIn p1Vo) throws Exception;

	public void enumAliasTables(String outlineName) throws Exception;

	public void doAuditTrail(String outlineName) throws Exception;

	public void enumAliases(String outlineName, String cubeName,
			String dimName, String aliasValue) throws Exception;

	public void findMember(FindMemberIn memberInfo) throws Exception;

	public void validateMembers(ValidateMembersIn vMembers) throws Exception;

	public void getDefaultPOV(DefaultPOV svop) throws Exception;

	public void doProcessFreeFormGrid(FreeFormGrid svop) throws Exception;

	public void doDefaultRetrieve(DefaultGrid svop) throws Exception;

	public void doRefresh(RefreshGrid svop) throws Exception;

	public void doZoomin(ZoomGrid zoomgrid) throws Exception;

	public void doZoomout(ZoomGrid svop) throws Exception;

	public void doPivot(PivotGrid svop) throws Exception;

	public void doPOVToGrid(POVToGrid svop) throws Exception;

	public void doGridToPOV(GridToPOV svop) throws Exception;

	public void doValidateGrid(RefreshGrid svop) throws Exception;

	public void doWriteBack(RefreshGrid svop) throws Exception;

	public void doCalculate(CalculateGrid svop) throws Exception;

	public void doGetValue(FormulaIn svop) throws Exception;

	public void doGetTxts(FormulaIn svop) throws Exception;

	/**
	 * The parameter is a FormulaSetIn despite its name.
	 */
	public void doSetValue(FormulaSetIn outlineName) throws Exception;

	public void doSetTxts(FormulaSetIn svop) throws Exception;

	public void doGetDrillThroughReports(DTIn dtobject) throws Exception;

	public void doExecuteDTReport(DTExecuteReportIn tObject) throws Exception;

	/**
	 * Business-rule calls start with a client id, while other calls start with a session id.
	 */
	public void doEnumBusinessRules(String clientId, String cubeName)
			throws Exception;

	public void doEnumRunTimePrompts(String serverName, String cubeName,
			String cubeType, String ruleName, String ignore) throws Exception;

	/**
	 * rtObj and otObj are typed as Object, so the compiler does not check what is passed.
	 */
	public void doLaunchBusinessRule(String clientId, String ruleName, String cubeName,
			String cubeType,  Object rtObj, Object otObj) throws Exception;

	/**
	 * The calc script is passed as text, unlike doGetCalcScriptAsString, which names a stored
	 * script.
	 */
	public void doExecuteCalcScriptAsString(String sessionId, String outlineName, String calcScript) throws Exception;

	public void doGetCalcScriptAsString(String outlineName, String cubeName, String calcScriptName) throws Exception;

	public void doGetBusinessRuleStatus(String clientId, String ruleName) throws Exception;	
	
	public void doKill(String sessionId) throws Exception;

	/**
	 * The session, the user, the new and the old password, and the server, in the order of the request.
	 */
	public void doChangePassword( String sessionId, String userName, String newPassword,String oldPassword, String serverName) throws Exception;

	public void getDimensionsInfo(Query query) throws Exception;

	public void queryMembersInfo(MemberQuery memberQuery) throws Exception;

	public void doGetLayerNames(String clientId, String outlineName, String cubeName, String param1) throws Exception;

	public void doQueryGenerationInfo(String sessionId, String queryString, String strVal) throws Exception;	
	
	public void doGetServerVersion(String sessionId) throws Exception;	
	
	public void doGetOutlineInfo(String sessionId) throws Exception;

	public void doGetAncestsor(String clientId, String database, String cube, String costMbrDim) throws Exception;

	public void doGetSubVar(String clientId, String dbname, String appName, String varName) throws Exception;

	public void doSetSubVar(String clientId, String dbname, String appName, String varName, String val) throws Exception;

	public void doDeleteCalc(String clientId, String calcName, String dbname, String appName) throws Exception;
		
	/**
	 * Seven strings in a row; a swapped argument is not caught at compile time.
	 */
	public void executeMDXQuery(String aClientId, String aQuery, String aApplication, String aCube, String 
			aExtension, String aMode, String aExtraInfo) throws Exception;
	
	/**
	 * previewReport and executeQuery take a QueryDescriptor, while validateQuery and
	 * validateCubeView take a RefreshGrid.
	 */
	public void previewReport(QueryDescriptor queryDescriptor) throws Exception;
	public void validateQuery(RefreshGrid objVO) throws Exception;
	public void validateCubeView(RefreshGrid objVO) throws Exception;
	public void executeQuery(QueryDescriptor queryDescriptor) throws Exception;
	
	public void doDefaultCubeView(DefaultGrid objVO)throws Exception;
	/**
	 * Gets all dimensions of VA application with associated indepdendent member specified.
	 */
	public void doGetVADimsWithAssocIndepMbrs(String queryString, String cubeName, String extra) throws Exception;
	public void getDatabaseNote(String sessionId, String cubeName, String param1) throws Exception;	
	
	/**
	 * Executes the given grid request.
	 * @param objVO
	 * @throws Exception
	 */
	public void executeGrid(ExecuteGrid objVO) throws Exception;	
	/**
	 * gets descriptions for given member names at each dimension level. 
	 * @param reqVO
	 * @throws Exception
	 */
	public void getDescriptions(DescriptionsIn reqVO) throws Exception;
	
	/**
	 * Gets all data associated with a drillthrough cells to allow datatarget interface extension
	 * to perform its own rendering.
	 * @param reqVo
	 * @throws Exception
	 */
	public void getMemberCombination(LRORequest reqVo) throws Exception;	
	
	/**
	 * Lists all Linked Reporting Objects (LROs) for a given object store.
	 * @param reqVo
	 * @throws Exception
	 */
	public void listLROs(LRORequest reqVo) throws Exception;

	/**
	 * Attaches the specified LRO (Linked Reporting Object) to the specified cell.
	 * If the LRO specified contains multiple LROs, then all contained LROs will be
	 * attached to the specified cell.
	 * @param reqVo
	 * @throws Exception
	 */	
	public void addLRO(LRORequest reqVo) throws Exception;
	/**
	 * Modifies information associated with an LRO (Linked Reporting Object) on the specified cell.
	 * @param reqVo
	 * @throws Exception
	 */
	public void updateLRO(LRORequest reqVo) throws Exception;	

	/**
	 * Deletes the specified LRO (Linked Reporting Object) from the given cell.
	 * @param reqVo
	 * @throws Exception
	 */
	public void deleteLRO(LRORequest reqVo) throws Exception;
	
	/**
	 * Retrieves the specified Linked Reporting Object from the object store.
	 * @param reqVo
	 * @throws Exception
	 */
	public void getLRO(LRORequest reqVo) throws Exception;	

	/**
	 * Deletes all Linked Reporting Objects (LRO) for a given object store.
	 * @param reqVo
	 * @throws Exception
	 */
	public void deleteAllLROs(LRORequest reqVo) throws Exception;

	/**
	 * Drills across to another object (Linked Reporting Object)
	 * @param reqVo
	 * @throws Exception
	 */
	public void drillAcross(LRORequest reqVo) throws Exception;
	
	/**
	 * Same signature as IApsDataSource.logout.
	 */
	public void logout(String sessionId) throws Exception;
	
	/**
	 * Unlike IApsDataSource.getSSOToken, this returns void and takes the provider, port and an
	 * options string.
	 */
	public void getSSOToken(String provider, String hostName, String port, String options) throws Exception;

	/**
	 * Same parameters as the IApsDataSource method of this name, but this one returns void instead
	 * of boolean.
	 */
	public void checkPrivilegesForModelling(DataSource ds, String ripcentry, String userName, String password, String outLineName) throws Exception;
	
	public void doGetMemberInfo(String aDatabaseName, String aMemberName) throws Exception;
	/**
	 * aMembers and the format string are both plain strings; keep their order.
	 */
	public void doGetDataCellInfo(String aClientId, String aMembers, String aQuantityFormatString) throws Exception;
	public void doUpdateSolveOrder(String aClientId, String aCubeName, String aMembers) throws Exception;
	

	/**
	 * The provider property calls here also take the DataSource, unlike the IApsServer versions.
	 */
	public void getProviderProperties(String sessionId, DataSource aDatSource) throws Exception;
	
	public void setProviderProperties(SVProperties svprop,DataSource aDatSource) throws Exception;	
	
	/**
	 * The provider is a string, and the data source is passed separately.
	 */
	public void checkUserPrivilegesForSmartSliceMngt(String provider,DataSource aDatSource) throws Exception;	
	
}
