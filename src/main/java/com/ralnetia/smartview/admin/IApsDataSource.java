/*
 * Declares what a data source back end must supply: applications and cubes, dimension and member
 * browsing, grid retrieval, zoom and write-back, drill-through reports, business rules,
 * substitution variables and POV validation. The interface holds no state, so server, cube or
 * outline names and session ids are passed on each call. Most methods declare throws Exception, so
 * callers handle failures generically. enumFilters, getAsymmetricGrid and hasPageDimensions
 * declare none. getSubstitutionVariable and getActiveAliasTable narrow this to EssException, and
 * validatePOVToGrid to SmartViewException.
 */
package com.ralnetia.smartview.admin;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.datasource.EssCalcStatus;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.xml.vo.DTExecuteReportIn;
import com.ralnetia.smartview.xml.vo.DTExecuteReportOut;
import com.ralnetia.smartview.xml.vo.DTIn;
import com.ralnetia.smartview.xml.vo.DTOut;
import com.ralnetia.smartview.xml.vo.DataSource;
import com.ralnetia.smartview.xml.vo.DefaultGrid;
import com.ralnetia.smartview.xml.vo.DimensionDescriptor;
import com.ralnetia.smartview.xml.vo.EnumMembersIn;
import com.ralnetia.smartview.xml.vo.Filter;
import com.ralnetia.smartview.xml.vo.FindMemberIn;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;
import com.ralnetia.smartview.xml.vo.RefreshGrid;
import com.ralnetia.smartview.xml.vo.ZoomGrid;

import java.util.Vector;

/**
 * Contains the methods that data sources must implement.
 */
public interface IApsDataSource {
	// application level
	public String[][] listApplications(String serverName, String userName, String password, String trustedUser, String ssoToken) throws Exception;
	/**
	 * Takes the same credentials as listApplications plus an application name, and returns a
	 * single String instead of a table.
	 */
	public String openApplication(String serverName, String userName, String password, String trustedUser, String applicationName, String ssoToken) throws Exception;
	
	// cube related
	public String[] listCubes(String aSessionID, String aServerName,
			String aApplicationName) throws Exception;
	
	public void openCube(String aServerName, String aApplicationName,
			String aCubeName, String aQuery) throws Exception;
	
	public EssMemberProperties[] listDimensions(String aServerName,
			String aCubeName) throws Exception;
	
	/**
	 * Returns a Grid, the same type that writeBack and getAsymmetricGrid accept, so a query result
	 * can be passed straight to them.
	 */
	public Grid executeQuery(String aServerName, QueryDescriptor queryDescriptor) throws Exception;
	
	// cell level operation listing members
	public EssMemberProperties[] queryMembers(String aServerName,
			String[] aMembers, String aDimensionName) throws Exception;
	
	/**
	 * Returns only a count for the member found by dimension, member name and depth, instead of
	 * the properties array that queryMembers returns.
	 */
	public int queryMembersForCountOnly(String aOlapServerName,String aCubeName,int DEPTH,String aDimensionName,String aMemberName,String aAliasTableName) throws Exception;
	
	/**
	 * Depth is passed as a String here, while queryMembersForCountOnly takes it as an int.
	 */
	public String[] topMembers(String aServerName,String aCubeName,String aDimensionName,String aDepth) throws Exception;
	
	public EssMemberProperties[] enumChildren(String aServerName,
			String aCubeName, String aDimensionName, String aMemberName,
			String aAliasTblName) throws Exception;
	
	public EssMemberProperties getParent(String aServerName, String aCubeName,
			String aDimensionName, String aMemberName) throws Exception;
	
	/**
	 * Declares no checked exception, so an implementation cannot throw one from this call.
	 */
	public Filter[] enumFilters(String aServerName, String aCubeName);
	
	public EssMemberProperties[] enumMembers(EnumMembersIn enumMembersIn)
	throws Exception;
	
	public EssMemberProperties[] findMember(FindMemberIn findMemberIn)
	throws Exception;
	
	/**
	 * Takes an alias table name alongside the server and cube names.
	 */
	public EssMemberProperties[] getDefaultPOV(String serverName, String cubeName, String aliasTableName)	throws Exception;
	
	public Grid retrieveDefaultDimensions(DefaultGrid grid) throws Exception;
	
	public String[][] getAssociatedAttributesInfo(String serverName, String cubeName, String aliasTable) throws Exception;
	
	/**
	 * Returns a DataSourceServices, whose no-argument constructor fills only the adhoc and formula
	 * lists and leaves cube view null.
	 */
	public DataSourceServices getAvailableServices(String outlineName) throws Exception;
	
	/**
	 * getDefaultCubeView method
	 * This method will return newly created cube view
	 * @param grid
	 * @param cubeViewObjName
	 * @return
	 * @throws Exception
	 */
	public Grid getDefaultCubeView(DefaultGrid grid, String cubeViewObjName) throws Exception;
	
	/**
	 * Logouts from Interface layer
	 * @param sessionId
	 * @throws Exception
	 */
	public void logout(String sessionId) throws Exception;	
	
	/**
	 * Takes and returns a Grid, so the caller gets a grid back after writing instead of a status.
	 */
	public Grid writeBack(String outlineName, Grid grid) throws Exception;
	
	/**
	 * Needs the row header values, preferences and data ranges already taken from the grid, in
	 * addition to the ZoomGrid request.
	 */
	public Grid processZoomIn(String userinfo, ZoomGrid zoomGrid, EssGValue[][] rowHdrValues, Preference preferences, EssGDataRange[] spuRanges) throws Exception;

	/**
	 * trustedUser is a String here, as in listApplications, whereas CSSProvider passes a boolean
	 * to IProvider.getCssToken.
	 */
	public String getSSOToken(String serverName, String userName, String password, String trustedUser) throws Exception;
	
	public DTOut getDrillThroughReports(DTIn in) throws Exception;
	
	public DTExecuteReportOut executeDTReport(DTExecuteReportIn in) throws Exception;
	
	public String[] listAliasTables(String aServerName) throws Exception;	
	
	/**
	 * Ensures retrieved cubeView does not exceed maxcells limit for initial retrieval.
	 * Only a certain number of members are retrieved for detail and non-detail dimensions
	 * until cells are less than maxcells limit. This will be handled in this method.	 
	 * @param outlineName
	 * @param cvDims
	 * @param ranges
	 * @param bExpandVoid
	 * @throws Exception
	 */
	public void postProcessDims(String outlineName, Vector cvDims, Grid ranges, boolean bExpandVoid) throws Exception;
	
	public boolean checkPrivilegesForModelling(DataSource ds, String ripcentry, String userName, String password, String outLineName) throws Exception;
	
	/**
	 * Takes both outLineName and outlineName, which differ only in case, so argument order matters
	 * at call sites.
	 */
	public boolean hasAdminPrivileges(DataSource ds, String sessionId, String ripcentry, String outLineName, String outlineName) throws Exception;
	
	//Business Rules Interface	
	
	public IProvider.RuleAndParam[] enumBusinessRules(String cubeName, String outlinename) throws Exception;
		
	/**
	 * rulePrompts is a raw Vector whose element type this signature does not fix, so
	 * implementations and callers must agree on it.
	 */
	public EssCalcStatus launchBusinessRule(String outlineName,String ruleName,String cubeName,String appName,Vector rulePrompts) throws Exception;

	//CHANGE PASSWORD INTERFACE FOR EXTERNAL CONNECTION
	public void changePassword(String provider, String hostNport, String userName,String oldPassword,String newPassword) throws Exception;

	/**
	 * Interface methods are abstract anyway, so this modifier changes nothing.
	 */
	public abstract Grid getAsymmetricGrid(RefreshGrid refreshGrid, Grid grid);
	
	public abstract boolean hasPageDimensions();
	
	/**
	 * Narrows the failure type to EssException, so callers can catch it without a generic
	 * Exception handler.
	 */
	public abstract String getSubstitutionVariable(String sessionId, String aDatabaseName, String aCubeName,
			String aVarName) throws EssException;
	
	public void validateGridToPOV(DimensionDescriptor dim) throws Exception;

	/**
	 * Reports failures through SmartViewException, unlike validateGridToPOV, which declares the
	 * broader Exception.
	 */
	public void validatePOVToGrid(String members, String povLevel) throws SmartViewException;

	public abstract String getActiveAliasTable(String outlineName) throws EssException;
}
