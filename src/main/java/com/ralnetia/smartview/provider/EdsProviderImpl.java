/*
 * Serves grid client requests against an OLAP server through one shared provider object that
 * implements both the request interface and the admin interface. Nearly every request borrows an
 * SVSession by its id and works through that session's plugin, cube view connection or main
 * context, then returns the session in a finally block. Failures go to handleExceptionForFailOver.
 * It either prepares a retry (reopening the cube, resetting the main context, or finding another
 * good cluster component) and returns true, or it rethrows, so each request loop runs a bounded
 * number of attempts. Grid operations go through performCubeViewOperation, which passes an integer
 * operation code to performCubeViewOperation_internal for dispatch. Business-rule launches also
 * record job status through classes loaded by reflection, and the admin methods manage servers and
 * clusters as domain store objects.
 */
package com.ralnetia.smartview.provider;

import com.hyperion.dsf.server.framework.DsfLoggingService;
import com.hyperion.dsf.server.framework.DsfResourceBundle;
import com.hyperion.dsf.server.framework.HyperionCss;
import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.base.EssObject;
import com.ralnetia.api.dataquery.EssGridMetaData;
import com.ralnetia.api.dataquery.EssGridView;
import com.ralnetia.api.dataquery.EssLinkedObject;
import com.ralnetia.api.dataquery.EssMdDataSet;
import com.ralnetia.api.dataquery.IEssMdDataSet;
import com.ralnetia.api.datasource.EssAuditData;
import com.ralnetia.api.datasource.EssAuditQuery;
import com.ralnetia.api.datasource.EssCalcRunTimeSubVarDesc;
import com.ralnetia.api.datasource.EssCalcStatus;
import com.ralnetia.api.datasource.EssCubeInformation;
import com.ralnetia.api.datasource.EssCubeState;
import com.ralnetia.api.datasource.EssOlapFileObjectProperties;
import com.ralnetia.api.datasource.EssOlapLicenseInfoProperties;
import com.ralnetia.api.datasource.IEssCube;
import com.ralnetia.api.domain.EssClusterProperties;
import com.ralnetia.api.metadata.EssDimensionProperties;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.metadata.EssOutlineProperties;
import com.ralnetia.api.metadata.EssVAValiditySet;
import com.ralnetia.api.metadata.IEssDimension;
import com.ralnetia.api.metadata.IEssMember;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.api.session.EssSession;
import com.ralnetia.api.session.IEssCustomMessageHandler;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.server.framework.EssMainConnectionContext;
import com.ralnetia.server.framework.EssOlapDataQueryService;
import com.ralnetia.server.framework.EssOlapMainService;
import com.ralnetia.server.framework.EssOlapMetaDataService;
import com.ralnetia.server.framework.EssOrbPluginDirect;
import com.ralnetia.server.framework.HASSessionManager;
import com.ralnetia.server.framework.ManageableSession;
import com.ralnetia.server.framework.SVCluster;
import com.ralnetia.server.framework.SVClusterComp;
import com.ralnetia.server.framework.SVClusterManager;
import com.ralnetia.server.framework.SVClusterMonitor;
import com.ralnetia.services.olap.grid.EssDTReportProperty;
import com.ralnetia.services.olap.grid.EssGCascadeInfo;
import com.ralnetia.services.olap.grid.EssGCellLinkResults;
import com.ralnetia.services.olap.grid.EssGConnectInfo;
import com.ralnetia.services.olap.grid.EssGDTData;
import com.ralnetia.services.olap.grid.EssGDTHeader;
import com.ralnetia.services.olap.grid.EssGDTInfo;
import com.ralnetia.services.olap.grid.EssGDTReport;
import com.ralnetia.services.olap.grid.EssGDataPointResults;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGDrillData;
import com.ralnetia.services.olap.grid.EssGFormulaInfo;
import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.grid.EssGLROBPMDT;
import com.ralnetia.services.olap.grid.EssGLRODesc;
import com.ralnetia.services.olap.grid.EssGLROInfo;
import com.ralnetia.services.olap.grid.EssGLinkedObject;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.RequestOptions;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;
import com.ralnetia.services.olap.main.EssLRODESC;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMemberInfo;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.services.olap.main.main_direct.EssUtilsDir;
import com.ralnetia.services.olap.outline.EssOtlSmartListInfo;
import com.ralnetia.smartview.admin.RalnetiaProvider;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.provider.attr.AttributeQueryResult;
import com.ralnetia.smartview.provider.attr.AttributeQuerySpec;
import com.ralnetia.smartview.provider.attr.IndepMemberNamesSet;
import com.ralnetia.smartview.provider.attr.IndepMembersSet;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.ISvDataSources;
import com.ralnetia.smartview.util.SvDataSources;
import com.ralnetia.smartview.util.SvRuntimeProperties;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.DataCellInfo;
import com.ralnetia.smartview.xml.vo.DataSourceCV;
import com.ralnetia.smartview.xml.vo.SvHttpSession;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;

/**
 * The default implementation of the IProvider interface.
 *
 */
@SuppressWarnings("unchecked")
public class EdsProviderImpl
         implements IProvider, IProviderAdmin {

    /**
     * Values that enumBusinessRules writes into RuleAndParam.type: the Default entry and plain
     * calc scripts get "type", and MDX scripts get "mdxcalc". enumRunTimePrompts and
     * launchBusinessRule test the calc name against the same "mdxcalc" text, but they write it
     * there as a literal, so changing this constant alone does not change their behaviour.
     */
    private static final String CALC_TYPE = "type";
    private static final String MDX_TYPE = "mdxcalc";
    /**
     * Job framework keys, type names and status names. addJobStatus and updateJobStatus use the
     * same texts as inline literals rather than these constants, so a rename must be made in both
     * places.
     */
    private static final String JOB_CALC_SCRIPT_NAME = "CALC_SCRIPT_NAME";
    private static final String JOB_TYPE_MDX_SCRIPT = "MDX_SCRIPT";
    public static final String JOB_MDX_SCRIPT = "SCRIPT";
    private static final String JOB_FAILED = "FAILED";
    private static final String JOB_TYPE_CALC_EXECUTION = "CALC_EXECUTION";
    private static final String JOB_GET_MSG_KEY = "getMsgKey";
    private static final String JOB_GET_CODE = "getCode";
    private static final String JOB_COMPLETED = "COMPLETED";
    private static final String JOB_IN_PROGRESS = "IN_PROGRESS";
    /**
     * Fully qualified names of job framework classes that the job helpers only reach through
     * Class.forName. When these classes are not on the class path, the lookup throws inside
     * addJobStatus or updateJobStatus, which only log the error. The calc or MDX run itself still
     * proceeds, just without a job record.
     */
    private static final String JSON_FIELD_DEF = "oracle.ralnetia.admin.jobs.framework.constants.JsonFieldDef";
    private static final String JOB_MESSAGE_HANDLER = "oracle.ralnetia.mda.japi.message.JobMessageHandler";
    private static final String RALNETIA_JOB_STATUS = "oracle.ralnetia.admin.jobs.framework.util.RalnetiaJobStatus";
    private static final String RALNETIA_JOBS_HELPER = "oracle.ralnetia.admin.jobs.framework.util.RalnetiaJobsHelper";
    private static final String JOB_TYPE_ENUM = "oracle.ralnetia.admin.jobs.framework.constants.JobTypeEnum";
    private static final String JOB_STATUS_ENUM = "oracle.ralnetia.admin.jobs.framework.constants.JobStatusEnum";
    /**
     * Resource bundle name and message keys for logging. The logging calls further down pass the
     * same strings as literals.
     */
    private static final String RESOURCE_BASE = "com.ralnetia.smartview.resources.svMessages";
    private static final String RETRIEVE_SSOTOKEN_ERROR_KEY = "RETRIEVE_SSOTOKEN_ERROR";
    private static final String FAILED_SERVER_CONNECTION_KEY = "FAILED_SERVER_CONNECTION";
    private static final String CANNOT_RETRIEVE_ROLES_KEY = "CANNOT_RETRIEVE_ROLES";
    private static final String NO_AUDIT_RECORDS_KEY = "NO_AUDIT_RECORDS";
    private static final String NO_VIEW_AUDIT_RIGHTS_KEY = "NO_VIEW_AUDIT_RIGHTS";
    private static final String ENABLE_AUDIT_SETTING_KEY = "ENABLE_AUDIT_SETTING";
    /**
     * Upper bound on attempts in the retry loops, most of which write it as the literal 5. Outside
     * cluster mode, handleExceptionForFailOver rethrows on any attempt after the first, so only
     * cluster mode can use the whole budget.
     */
    private static final int MAX_RETRIES_ON_NEXT_COMPONENT = 5;
    /**
     * Same value as the reportOptions that makes operation 31 list drill-through reports instead
     * of executing one. hisDrillThrough treats reportID -1 as list mode.
     */
    private static final int OPTION_LIST_REPORTS_ONLY = -1;
    /**
     * executeCalc compares the script name to this text, ignoring case, to choose the default calc
     * path. enumBusinessRules always puts an entry with this name at index 0 of its result.
     */
    private static final String DEF_CALC_SCRIPT_NAME = "Default";
    /**
     * Same value as the literal row bound 10000000 that the member listing calls pass as their end
     * index, so those listings are limited only by this large number.
     */
    private static final int MAX_MEMBERS = 10000000;
    /**
     * listDTSMembers compares a failing query's native code with this value (written there as a
     * literal). Only this code is downgraded to a logged warning with a null result; every other
     * code is rethrown.
     */
    public static final int NO_TIME_DIMENSION_ERROR_CODE = 1007116;
    /**
     * Field selection that queryMembers sends through queryMembersEx. It asks for binary output
     * and the full set of member properties, including names, generation and level, storage
     * settings, aliases, attributes and the UDA list.
     */
    private static String allfields = "<OutputType Binary  <SelectMbrInfo(MemberName, MemberLevel,MemberGeneration,Consolidation,TwoPass,Expense, CurrencyConvType, CurrencyMember,TimeBalance, SkipOption, ShareOption, StorageType, DimensionCategory, DimensionStorageCategory,Comment,ChildrenCount,MemberNumber,DimensionName,DimensionNumber,MemberAliasName,ParentMemberName,ChildMemberName,PreviousMemberName,NextMemberName,CurrencyConversionDatabase,MemberStatus,IsAttributed,MemberValidity,ExtendedComment,AliasCombination,Attributes,UDAList)";
    /**
     * Passed to the EssOrbPluginDirect constructor for every session that connectToProvider
     * creates. The admin and token helpers build their own plugins with true instead of this flag.
     */
    public static boolean embedded = false;
   
    /**
     * Creates the shared instance on the first call. Later calls return the same object, and it is
     * also the object that getIProviderAdminInstance returns.
     */
    public static IProvider getInstance()
            throws EssException {
        if (_instance == null) {
            createInstance();
        }
        return _instance;
    }
    /**
     * Returns the same single object as getInstance, typed as the admin interface, and creates it
     * first if no instance exists yet.
     */
    public static IProviderAdmin getIProviderAdminInstance()
            throws EssException {
        if (_instance == null) {
            createInstance();
        }
        return _instance;
    }
    /**
     * Points the properties reader at ralnetia.properties under the bin directory of the
     * ESS_ES_HOME system property. It then builds the provider and finally pushes runtime
     * properties to the modules, in that order.
     */
    private static void createInstance() throws EssException {

        // Load settings from the Ralnetia properties file
        RalnetiaProperties.initPropertiesFileName(
                System.getProperty("ESS_ES_HOME") + "/bin/ralnetia.properties",
                false);
        
        // _instance is assigned before setPropertiesToModules runs. If that call throws, the
        // instance is already stored and a later getInstance returns it without running this setup
        // again.
        _instance = new EdsProviderImpl();
        SvRuntimeProperties.setPropertiesToModules();
    }


    /**
     * Creates a server session object with its own direct plugin and registers it. The registry id
     * it returns is the sessionId or context id that every other request method takes. The
     * userGroups argument is not read.
     */
    @Override
    public String connectToProvider(String username, String password, String cssToken, String[] userGroups, SvHttpSession httpSession) throws EssException {
        
        EssOrbPluginDirect orbPlugin;
        
        orbPlugin = new EssOrbPluginDirect(embedded);

        // A null httpSession is allowed, and openApplication passes one when it connects on the
        // caller's behalf. In that case the external user and the servlet request stay null and
        // the client IP becomes the empty string.
        String extUser = httpSession != null ?  httpSession.getExtUser() : null;
        HttpServletRequest request = httpSession != null ? httpSession.getHttpServletRequest() : null;
        String clientIP=httpSession != null ? httpSession.getClientIP() : "";
        SVSession svSession = new SVSession(username, null, password, orbPlugin, extUser, request, clientIP);
        // A token is stored only when one is given. Otherwise the session starts without one, and
        // mainLogin may fetch one later when the security mode asks for it.
        if (cssToken != null) svSession.setCSSToken(cssToken);
        String sessionId    = SVSession.registerSession(svSession);
        return sessionId;
    }
    

    /**
     * Logs the session out and then unregisters it unconditionally. A failed borrow or a failed
     * logout only skips the logout step; the id is still removed from the registry below.
     */
    @Override
    public void logout(String sessionId) throws EssException {
        try {
            SVSession session = SVSession.borrowSession(sessionId, false, false);
            // The flag passed to logout is true outside cluster mode and false inside it.
            session.logout(!session.isClusterMode());
        } catch (EssException e) {
            // ignored: the session is unregistered below in any case
        }
        SVSession.unregisterSession(sessionId, true);
    }


    /**
     * Language selection is not handled by this provider; the result is null for every input.
     */
    @Override
    public String setLanguage(String sessionId, String[] names) {
        return null;
    }

    /**
     * Returns an empty array for every session; no services are reported.
     */
    @Override
    public String[] listAvailableServices(String sessionId) {
        String[] services = new String[0];
        
        return services;
    }


    /**
     * Borrows the session around the call, but the list comes from the shared data source
     * registry, the same source that listDataSources reads without touching a session.
     */
    @Override
    public String[] listServers(String sessionId) throws EssException {
        SVSession session = null;
        try {
            session = SVSession.borrowSession(sessionId);
            ISvDataSources dataSources = SvDataSources.getInstance();
            return dataSources.listDataSources();
        }
        finally {
            SVSession.returnSession(session);
        }
    }

    
    /**
     * Reads only from the data source registry; sessionId is not used.
     */
    @Override
    public String[] listDataSources(String sessionId)
            throws EssException {
        
        ISvDataSources dataSources = SvDataSources.getInstance();
        return dataSources.listDataSources();
        
    }


    /**
     * Passes the session id through to the registry together with the new data sources XML.
     */
    @Override
    public void updateDataSources(String sessionId, String dataSourcesXml)
            throws EssException {
        
        ISvDataSources dataSources = SvDataSources.getInstance();
        dataSources.updateDataSources(sessionId, dataSourcesXml);
        
    }

    /**
     * Any failure, including an EssException raised by the registry, comes back wrapped inside a
     * new EssException.
     */
    @Override
    public String[] listCubeViews(DataSourceCV dsInfo) throws EssException {
        try {
            ISvDataSources dataSources = SvDataSources.getInstance();
            return dataSources.listCubeViews(dsInfo);
        }
        catch (Exception e) {
            throw new EssException(e);
        }
    }

    /**
     * An EssException from the registry is rethrown unchanged. Any other exception is wrapped,
     * unlike in listCubeViews, which wraps everything.
     */
    @Override
    public String getCubeView(DataSourceCV dsInfo) throws EssException {
        try {
            ISvDataSources dataSources = SvDataSources.getInstance();
            return dataSources.getCubeView(dsInfo);
        }
        catch (EssException e) {throw e;}
        catch (Exception e) {
            throw new EssException(e);
        }

    }
    

    /**
     * Like listCubeViews, this wraps every failure in a new EssException, including one that is
     * already an EssException.
     */
    @Override
    public void updateCubeView(DataSourceCV dsInfo, String cubeViewXml) throws EssException {
        try {
            ISvDataSources dataSources = SvDataSources.getInstance();
            dataSources.updateCubeView(dsInfo, cubeViewXml);
        }
        catch (Exception e) {
            throw new EssException(e);
        }

    }
    
    /**
     * Same wrapping rule as updateCubeView: every failure becomes a new EssException.
     */
    @Override
    public void deleteCubeView(DataSourceCV dsInfo) throws EssException {
        try {
            ISvDataSources dataSources = SvDataSources.getInstance();
            dataSources.deleteCubeView(dsInfo);
        }
        catch (Exception e) {
            throw new EssException(e);
        }

    }
    
    /**
     * The body is empty, so no privilege check happens for any target data source.
     */
    @Override
    public void checkUserPrivileges(DataSourceCV targetDatasource) throws EssException {
    }

    
    /**
     * Checks whether either user or cssToken is non-null and non-empty.
     */
    private void validateUserToken(String user, String cssToken) throws EssException {
        // Either a user name or a token is enough to pass. The password is not examined at all.
        if ((user != null) && (user.length() != 0)) {
            return;
        }
        if ((cssToken != null) && (cssToken.length() != 0)) {
            return;
        }
        // Reached only when both values are missing, for example user "" and cssToken null. A
        // password passed by itself does not help.
        throw new EssException("USER_AUTHENTICATION_NEEDED", new Object[0], 5, 20002);
    }

   
    /**
     * Lists the applications on a data source. It first stores the supplied credentials and server
     * name on the session so that mainLogin connects with them. In cluster mode the result is the
     * single application of the next good component; otherwise it is the server's list, sorted, as
     * rows of [name, ""].
     */
    @Override
    public String[][] listApplications(String sessionId, String dataSource,
            String user, String password, String cssToken)
            throws EssException {
        
        String  activeApp[][]        = (String[][]) null;
        String  appNames[]           = null;

        int retryCount = 0;
        SVSession session = null;
        try {
        session = SVSession.borrowSession(sessionId);
       
        // When the call passes no token, the token already held by the session is reused, so a
        // session that logged in with a token still works for a call that omits it.
        if (cssToken == null) {
            if (session.getCSSToken() != null && session.getCSSToken().length() > 0) {
                cssToken = session.getCSSToken();
            }
        }

        
        EssOrbPluginDirect orbPlugin = session.getOrbPlugin();
	    
        // Validation sees the possibly reused token, so a call with a null user and a null token
        // still passes when the session already holds a token.
        validateUserToken(user, cssToken);
		if (user == null)
			user = "";
            
		// These setters overwrite the session's user, password, token and server, even with a null
		// password or token, before any login is tried.
		session.setUserName(user);
		session.setPassword(password);
            session.setCSSToken(cssToken);
            session.setOlapServerName(dataSource);
            
            // In cluster mode nothing is asked of the server. Only the application of the
            // component returned by getNextGoodComponent is reported, with an empty second column.
            if (session.isClusterMode()){
                SVCluster svCluster = session.getCluster();
                activeApp = new String[1][2];
                activeApp[0][0] = svCluster.getNextGoodComponent().getApp();
                activeApp[0][1] = "";
            }
            else {
		// On each pass, mainLogin opens the main context if needed and returns its handle, and the
		// applications are listed over that connection.
		while (retryCount < MAX_RETRIES_ON_NEXT_COMPONENT) {
                try {
                    appNames = orbPlugin.essMainListApplications(mainLogin(session));

			// Builds one row per name, with the name in column 0 and an empty string in column 1.
			// A null list from the server produces a zero-row array rather than null.
			if (appNames != null) {
                        activeApp = new String[appNames.length][2];
				for (int j = 0; j < activeApp.length; j++) {
					activeApp[j][0] = appNames[j];
				    activeApp[j][1] = "";
				}
			} else {
                        activeApp = new String[0][2];
			}

			SvUtil.sortArray(activeApp);
                    return activeApp;
                }
                catch (EssException e) {
                    // Authentication and connection codes end the loop at once with a mapped
                    // exception. Only other codes reach the failover handler.
                    int code = e.getNativeCode();
                    // Codes 1051293 and 1051440 become USER_ACCESS_ERROR (20010) in security-agent
                    // mode and USER_AUTHENTICATION_NEEDED (20001) otherwise.
                    if ((code == 1051293) || (code == 1051440)) {
                        if (isSecurityAgentMode(sessionId)) {
                            throw new EssException("USER_ACCESS_ERROR", EssGlobalStrings.NOARGS, 5, 20010);
                        }
                        throw new EssException("USER_AUTHENTICATION_NEEDED", EssGlobalStrings.NOARGS, 5, 20001);
                    } else if ((code == 1051090) || (code == 1051093)) {
                        throw new EssException(e.getMessage(), 20006);
                    } else if (code == 1051203) {
                        throw new EssException(e.getNativeMessage(), e.getCode());
                    } else {
                        // the retry budget is only consumed when fail-over allows another attempt
                        if (handleExceptionForFailOver(session, e, false, retryCount)) {
                            retryCount++;
                        }
                    }
                } finally {
                    // mainLogout runs after every attempt, whether the attempt succeeded or
                    // failed.
                    mainLogout(session);
                }
            }
            }
                // Only the cluster branch reaches this line. In non-cluster mode the loop either
                // returns the list or, on a second failure, the handler throws.
                SvUtil.sortArray(activeApp);
            return activeApp;
        }
        finally {
            SVSession.returnSession(session);
        }
        }


    /**
     * Lists the databases of an application. In cluster mode it returns only the cube of the next
     * good component and ignores appName.
     */
    @Override
    public String[] listCubes(String sessionId, String dataSource, String appName)
            throws EssException {
        
        String[] oName       = null;
        int     retryCount   = 0;
        SVSession session = null;

        try {
        session = SVSession.borrowSession(sessionId);
            
            EssOrbPluginDirect orbPlugin = session.getOrbPlugin();

            if (session.isClusterMode()){
                SVCluster svCluster = session.getCluster();
                oName = new String[1];
                oName[0] = svCluster.getNextGoodComponent().getCube();
            }
            else{
                while (retryCount < MAX_RETRIES_ON_NEXT_COMPONENT) {
                    try {
                        // Lists over the main connection that mainLogin opens or reuses; a
                        // successful listing ends the loop through break.
                        oName = orbPlugin.essMainListDatabases(mainLogin(session), appName);
    
                        break;
                    }
                    catch (EssException e) {
                        // the retry budget is only consumed when fail-over allows another attempt
                        if (handleExceptionForFailOver(session, e, false, retryCount)) {
                            retryCount++;
                        }
                    } finally {
                        mainLogout(session);
                    }
                }
            }

            // oName is null only when the loop ends without a successful listing, which needs
            // cluster mode and five handled failures.
            return oName;
            
    }
    finally {
        SVSession.returnSession(session);
    }
    }


    /**
     * Empty body: kill requests are accepted and ignored, whatever the request id.
     */
    @Override
    public void killRequest(String requestId) throws EssException  {
    }

    /**
     * Connects first when no session id is given. It then stores the non-empty credentials, the
     * server and the application on the session, and proves them with one mainLogin. The result is
     * the given id or the newly registered one.
     */
    @Override
    public String openApplication(String sessionId, String cssToken, String userName, String password, String serverName, String appName) throws EssException {

        // Login if needed
        String returnSessionId;
        // With a null sessionId, a session is registered without an HTTP session and without
        // groups, so its client IP is "".
        if (sessionId == null) {
            returnSessionId = connectToProvider(userName, password, cssToken, null, null);
        }
        else {
            returnSessionId = sessionId;
        }
        
        SVSession session = null;
        try {
            session = SVSession.borrowSession(returnSessionId);
           
        // The check looks at the arguments, not at what the session already holds, so a caller
        // relying on a stored token must still pass either a token or a user name.
        validateUserToken(userName, cssToken);

        // Only non-empty values replace the stored ones, unlike listApplications, which overwrites
        // the credentials unconditionally.
        if ((userName != null) && (userName.length() > 0)){
            session.setUserName(userName);
        }
        if ((password != null) && (password.length() > 0)){
            session.setPassword(password);
            }
        if((cssToken != null) && (cssToken.length() > 0)) {
                session.setCSSToken(cssToken);
        }
        
        // Server and application are always replaced, even when the new value is null.
        session.setOlapServerName(serverName);
        session.setAppName(appName);
        
        // The login only proves the credentials. The mainLogout after it does nothing by itself,
        // so the main context stays open for later calls on this session.
        int loginUnloginRetryCount = 0;
        while (loginUnloginRetryCount < MAX_RETRIES_ON_NEXT_COMPONENT) {
            try {

                mainLogin(session);
                mainLogout(session);
                return returnSessionId;
            } catch (EssException e) {

                // Uses the same code mapping as listApplications. Authentication and connection
                // codes are thrown at once without a retry.
                int code = e.getNativeCode();
                
                // Remap authentication failures depending on Security Agent mode
                if ((code == 1051293) || (code == 1051440)) {
                    if (isSecurityAgentMode(returnSessionId)) {
                        throw new EssException("USER_ACCESS_ERROR",
                                               EssGlobalStrings.NOARGS,
                                               5,
                                               20010);
                    }
                    throw new EssException("USER_AUTHENTICATION_NEEDED",
                                           EssGlobalStrings.NOARGS,
                                           5,
                                           20001);
                } else if ((code == 1051090) || (code == 1051093)) {
                    throw new EssException(e.getMessage(), 20006);
                } else if (code == 1051203) {
                    throw new EssException(e.getNativeMessage(), e.getCode());
                }

                // The post-increment passes 0 on the first failure, so outside cluster mode only
                // one failure can be retried; the next one rethrows from the handler.
                handleExceptionForFailOver(session, e, false, loginUnloginRetryCount++);
            }
        }
        } finally {
            SVSession.returnSession(session);
        }
        
        // Reached only when the loop uses up its attempts, which needs cluster mode.
        return returnSessionId;
        
    }



    /**
     * Opens the cube named cubeName on the session, retrying through the failover handler. When
     * profiling is on, it also records request start and completion stamps.
     */
    @Override
    public void openCube(String sessionId, 
                         String dataSource,
                         String appName, 
                         String cubeName) throws EssException  {
        
        int      retryCount  = 0;
        
        SVSession session = null;
        // When profiling is on, a session is borrowed early only to read its request timer and
        // stamp the start of the server request.
        TimeMe timer = new TimeMe("IProvider.performCubeViewOperation");
        TimeMe requestTime = null;
        if (TimeMe.isProfileEnabled()) {
            session = SVSession.borrowSession(sessionId);
            requestTime = session.getRequestTime();
            RalnetiaProvider.addTimeStamp(requestTime, "ANALYTIC_SERVER_REQUEST", timer.getTime());
        }

        // Try so many times to perform operation after failing over to the next good component
        while (retryCount < MAX_RETRIES_ON_NEXT_COMPONENT) {
            try {

                // The result of getOrbPlugin is discarded. The cube name is stored on the session
                // before openCube runs, so a reopen after failover targets the same cube.
                session = SVSession.borrowSession(sessionId);
                session.getOrbPlugin();
                session.setCubeName(cubeName);
                session.openCube();
            } catch (EssException e) {
                // the retry budget is only consumed when fail-over allows another attempt
                if (handleExceptionForFailOver(session, e, false, retryCount)) {
                    retryCount++;
                }
                continue;
            } finally {
                // On every attempt, including failed ones, this stamps completion, clears the
                // session's request timer and then returns the session.
                if (requestTime != null) {
                    timer.reset();
                    RalnetiaProvider.addTimeStamp(requestTime, "ANALYTIC_SERVER_REQUEST_COMPLETE", timer.getTime());
                    if (session != null) { 
                        session.setRequestTime(null);
                    }
                }
                SVSession.returnSession(session);
            }
            break;
        }

    }


    /**
     * Uses the same two-flag borrow overload as logout and the retry wrapper, then returns the
     * session's info object.
     */
    @Override
    public EssSession getSessionInfo(String sessionId) throws EssException {
        SVSession session = null;
        try {
            session = SVSession.borrowSession(sessionId, false, false);
            return session.getSessionInfo();
        }
        finally {
            SVSession.returnSession(session);
        }
    }


    /**
     * Reads all sessions known to HASSessionManager, not only those this provider created. A null
     * type returns every session; otherwise only sessions of that type are returned, in manager
     * order.
     */
    @Override
    public EssSession[] listAllSessions(ManageableSession.ESessionType type) throws EssException {
        EssSession[] sessions = null;
        ManageableSession[] allSessions = HASSessionManager.getAllSessions();
        
        if (type==null) {
            sessions = new EssSession[allSessions.length];
            for (int i=0; i<allSessions.length; i++) {
                ManageableSession session = allSessions[i];
                sessions[i] = session.getSessionInfo();
            }
        }
        else {
            ArrayList<EssSession> sessionsList = new ArrayList<EssSession>();
            for (int i=0; i<allSessions.length; i++) {
                ManageableSession session = allSessions[i];
                if (session.getType()==type) {
                    sessionsList.add(session.getSessionInfo());
                }
            }
            sessions = new EssSession[sessionsList.size()];
            sessionsList.toArray(sessions);
        }
        
        return sessions;  
        
    }


    @Override
    public String[] listAliasTables(String sessionId)  throws EssException {
        SVSession session = null;
        int              retryCount  = 0;
        TimeMe timer = new TimeMe("IProvider.listAliasTables");
        

        // Try so many times to perform operation after failing over to the next good component
        while (retryCount < MAX_RETRIES_ON_NEXT_COMPONENT) {
            try {
                session = SVSession.borrowSession(sessionId);
                
             // The static plugin call works on the main context handle of the session's cube view
             // connection.
             return EssOrbPluginDirect.essMainListAliasesSV(EssOlapDataQueryService.getMainContextHandle(session.getCubeViewConnection()));}
             
            
             catch (EssException e) {
                // Passes the count before the increment, so the first failure is 0. Outside
                // cluster mode a second failure rethrows.
                handleExceptionForFailOver(session, e, true, retryCount++);
            }  finally {
                timer.print();
                SVSession.returnSession(session);
       }
    }
    // Reached only when the attempts run out, which needs cluster mode. Callers then get an empty
    // array rather than null.
    return new String[]{};

    }


    /**
     * Sets the active alias table on the main context of the cube view connection. Later member,
     * MDX and calc calls on the same session run against that table.
     */
    @Override
    public void setActiveAliasTable(String sessionId, String aliasTableName)
            throws EssException  {
        SVSession session = null;
        int              retryCount  = 0;
        // Try so many times to perform operation after failing over to the next good component
        while (retryCount < MAX_RETRIES_ON_NEXT_COMPONENT) {
            try {
                session = SVSession.borrowSession(sessionId);
                EssOrbPluginDirect orbPlugin = session.getOrbPlugin();
                orbPlugin.essMainSetAlias(EssOlapDataQueryService.getMainContextHandle(session.getCubeViewConnection()), aliasTableName);
                return;

            } catch (EssException e) {
                handleExceptionForFailOver(session, e, true, retryCount++);
            } finally {
                SVSession.returnSession(session);
            }
        }
    }


     @Override
    public String getActiveAliasTable(String sessionId) throws EssException {
        SVSession session = null;
        int              retryCount  = 0;
        // Try so many times to perform operation after failing over to the next good component
        while (retryCount < MAX_RETRIES_ON_NEXT_COMPONENT) {
            try {
                session = SVSession.borrowSession(sessionId);
                EssOrbPluginDirect orbPlugin = session.getOrbPlugin();
        
                // Reads the active alias table name from the same main context that
                // setActiveAliasTable writes.
                String activeAlias = orbPlugin.essMainGetAlias(EssOlapDataQueryService.getMainContextHandle(session.getCubeViewConnection()));
            return activeAlias;
                            
            } catch (EssException e) {
                handleExceptionForFailOver(session, e, true, retryCount++);
            } finally {
                SVSession.returnSession(session);
            }
        }
        return null;
    }


    /**
     * Only the first element of the returned array is used; a null or empty array leaves nothing
     * to return from this attempt.
     */
    @Override
    public EssDimensionProperties getDimensionInfo(String sessionId, String dimensionName) throws EssException {
        SVSession session = null;
        int              retryCount  = 0;
        // Try so many times to perform operation after failing over to the next good component
        while (retryCount < MAX_RETRIES_ON_NEXT_COMPONENT) {
            try {
                session = SVSession.borrowSession(sessionId);
                EssOrbPluginDirect orbPlugin = session.getOrbPlugin();
                EssDimensionProperties[] dimensionInfoArray = orbPlugin.essMainGetDimensionInfo(
                        EssOlapDataQueryService.getMainContextHandle(session.getCubeViewConnection()), dimensionName);

                if (dimensionInfoArray != null && dimensionInfoArray.length > 0) {
                    return dimensionInfoArray[0];
                }
            } catch (EssException e) {
                handleExceptionForFailOver(session, e, true, retryCount++);
                
            } finally {
                SVSession.returnSession(session);
            }
        }
        // Null is returned only when the loop ends without a result.
        return null;
    }

     /**
      * Single shared instance, created lazily by createInstance and returned by both getInstance
      * methods.
      */
     private static EdsProviderImpl _instance;

    /**
     * Request ids and display names. performCubeViewOperation_internal passes ids from this table
     * to session.setRequestID, and getRequestFromID maps ids back to the same names.
     */
    public static final int    REQUEST_ID_connectToProvider       = 1;
    public static final String REQUEST_NAME_connectToProvider     = "connect to provider";
    public static final int    REQUEST_ID_logout                  = 2;
    public static final String REQUEST_NAME_logout                = "logout";
    public static final int    REQUEST_ID_listAvailableServices   = 3;
    public static final String REQUEST_NAME_listAvailableServices = "list available services";
    public static final int    REQUEST_ID_listServers             = 4;
    public static final String REQUEST_NAME_listServers           = "list servers";
    public static final int    REQUEST_ID_listApplications        = 5;
    public static final String REQUEST_NAME_listApplications      = "list applications";
    public static final int    REQUEST_ID_listCubes               = 6;
    public static final String REQUEST_NAME_listCubes             = "list cubes";
    public static final int    REQUEST_ID_openApplication         = 7;
    public static final String REQUEST_NAME_openApplication       = "open application";
    public static final int    REQUEST_ID_openCube                = 8;
    /**
     * Display name paired with request id 8, which openCube uses.
     */
    public static final String REQUEST_NAME_rexec                 = "open cube";
    public static final int    REQUEST_ID_listAliasTables        = 9;
    public static final String REQUEST_NAME_listAliasTables      = "list alias tables";
    public static final int    REQUEST_ID_queryMembersByName      = 10;
    public static final String REQUEST_NAME_queryMembersByName    = "query members";
    public static final int    REQUEST_ID_queryMembersEx          = 11;
    public static final String REQUEST_NAME_queryMembersEx        = "query members";
    public static final int    REQUEST_ID_validateDimMembers      = 12;
    public static final String REQUEST_NAME_validateDimMembers    = "validate dim members";
    public static final int    REQUEST_ID_getGridCellTexts        = 13;
    public static final String REQUEST_NAME_getGridCellTexts      = "getGridCellTexts";
    public static final int    REQUEST_ID_retrieve                = 14;
    public static final String REQUEST_NAME_retrieve              = "retrieve";
    public static final int    REQUEST_ID_conditionalRetrieve     = 15;
    public static final String REQUEST_NAME_conditionalRetrieve   = "conditional retrieve";
    public static final int    REQUEST_ID_keepOnly                = 16;
    public static final String REQUEST_NAME_keepOnly              = "keep only";
    public static final int    REQUEST_ID_removeOnly              = 17;
    public static final String REQUEST_NAME_removeOnly            = "remove only";
    public static final int    REQUEST_ID_zoomIn                  = 18;
    public static final String REQUEST_NAME_zoomIn                = "zoom-in";
    public static final int    REQUEST_ID_conditionalZoomIn       = 19;
    public static final String REQUEST_NAME_conditionalZoomIn     = "conditional zoom-in";
    public static final int    REQUEST_ID_zoomOut                 = 20;
    public static final String REQUEST_NAME_zoomOut               = "zoom-out";
    public static final int    REQUEST_ID_pivot                   = 21;
    public static final String REQUEST_NAME_pivot                 = "pivot";
    public static final int    REQUEST_ID_killRequest             = 22;
    public static final String REQUEST_NAME_killRequest           = "kill request";
    public static final int    REQUEST_ID_listCalcs               = 23;
    public static final String REQUEST_NAME_listCalcs             = "list calcs";
    public static final int    REQUEST_ID_calc                    = 24;
    public static final String REQUEST_NAME_calc                  = "calc";
    public static final int    REQUEST_ID_calcFile                = 25;
    public static final String REQUEST_NAME_calcFile              = "calc file";
    public static final int    REQUEST_ID_mainReport              = 26;
    public static final String REQUEST_NAME_mainReport            = "main report";
    public static final int    REQUEST_ID_mainReportFile          = 27;
    public static final String REQUEST_NAME_mainReportFile        = "main report file";
    public static final int    REQUEST_ID_drillThrough_listReports    = 28;
    public static final String REQUEST_NAME_drillThrough_listReports  = "list drill-through reports";
    public static final int    REQUEST_ID_drillThrough_executeReport  = 29;
    public static final String REQUEST_NAME_drillThrough_executeReport = "execute drill-through report";
    public static final int    REQUEST_ID_gridReport              = 30;
    public static final String REQUEST_NAME_gridReport            = "grid report";
    public static final int    REQUEST_ID_gridReportFile          = 31;
    public static final String REQUEST_NAME_gridReportFile        = "grid report file";
    public static final int    REQUEST_ID_mdxReport               = 32;
    public static final String REQUEST_NAME_mdxReport             = "mdx report";
    public static final int    REQUEST_ID_update                  = 33;
    public static final String REQUEST_NAME_update                = "update";

	
	// Lists the server file objects of the given type, e.g. calc scripts
	@Override
	public EssOlapFileObjectProperties[] listObjects(String dbID,
			String appName, int fileType) throws EssException {
		// Starts as an empty array so the failure paths that end the loop do not return null.
		EssOlapFileObjectProperties[] result = new EssOlapFileObjectProperties[0];

		EssOlapFileObjectProperties[] props = null;

		SVSession currSession = null;

		boolean success = false;
		int failCount = 0;
		// Retries while handleExceptionForFailOver allows. Because it rethrows failures it cannot
		// handle, the loop ends by success, by an exception, or after five handled failures in
		// cluster mode.
		while (!success && failCount < 5) {
			try {
				EssOrbPlugin orbPlugin;
				currSession = SVSession.borrowSession(dbID);
				orbPlugin = currSession.getOrbPlugin();
				long ctx = EssOlapDataQueryService.getMainContextHandle(currSession.getCubeViewConnection());
				// The session's application name goes in the argument before appName.
				// enumBusinessRules passes its database name as appName here.
				props = orbPlugin.essMainListObjects(ctx, fileType, currSession.getAppName(), appName);
				success = true;
				// result takes the server's value, which may itself be null. The empty-array
				// default survives only if the loop runs out.
				result = props;
			} catch (EssException ex) {
				// retried on the next pass until the tries are used up
				handleExceptionForFailOver(currSession, ex, true, failCount++);
			} finally {
				SVSession.returnSession(currSession);
			}
		}

		return result;
	}
	
	/**
	 * Runs a named calc script file on database db with a prompt string. When a selection range is
	 * given, its runtime substitution text is merged into the prompt before the call.
	 */
	public EssCalcStatus executeCalcAlt(String dbID, String calcScript, String db, String promptStr, EssGValue[][] selRange) throws EssException {
		EssCalcStatus status = null;

		SVSession currSession = null;

		boolean success = false;
		int failCount = 0;
		while (!success && failCount < 5) {
			try {
				currSession = SVSession.borrowSession(dbID);
				EssOrbPlugin orbPlugin = (EssOrbPlugin) currSession.getOrbPlugin();
				EssGConnection gconn = (EssGConnection) currSession.getCubeViewConnection();
				long ctx = EssOlapDataQueryService.getMainContextHandle(gconn);
				String rtsv = null;
				// The range text replaces the "_ess_auto_smartview_grid" marker when the prompt
				// contains it, and is appended otherwise. With no prompt, the range text alone is
				// sent. For example, "A=1;" without the marker becomes "A=1;" followed by the
				// range text.
				if (selRange != null) {
					rtsv = EssOlapDataQueryService.getCalcRangeAsRtsv(gconn, selRange);
					String script = promptStr;
					if (script != null) {
						if (script.contains("_ess_auto_smartview_grid")) {
							script = EssOlapDataQueryService.replaceGridRtsv(script, rtsv);
						} else {
							script = script + rtsv;
						}					
					} else {
						script = rtsv;
					}
					promptStr = script;
				}
				// The same main context handle is passed twice, along with the session's
				// application, the database, the script name and the merged prompt.
				status = orbPlugin.essMainCalcFile(ctx, ctx, currSession.getAppName(), db, calcScript, true, promptStr, false);
				success = true;
			} catch (EssException ex) {
                            // retried on the next pass until the tries are used up
                            handleExceptionForFailOver(currSession, ex, true, failCount++);
			} catch (EssMAPIException e) {
				// A lower-level error is reported by its message alone and is not retried.
				throw new EssException(e.getErrorMessage());
			} finally {
				SVSession.returnSession(currSession);
			}
		}
		return status;
	}
	
	/**
	 * Runs a named MDX script with runtime prompts joined as name=value; pairs. A flag word built
	 * from the session's alias table and outline settings is sent with it.
	 */
	public EssCalcStatus executeMdxScript(String dbID, String scriptName, String db, Vector rtpVal) throws EssException {

		// Borrowed before the loop to read the alias and outline settings. The first loop pass
		// reuses it; finally returns it and sets it to null, so later passes borrow again.
		SVSession currSession = SVSession.borrowSession(dbID);

		String aliasStr = currSession.getCurrentAliasTableName();

		EssCalcStatus status = null;

		String promptStr = null;
		// Each RTPrompt adds name=value; so prompts A=1 and B=x give "A=1;B=x;". A null or empty
		// vector leaves promptStr null.
		if (rtpVal != null && !rtpVal.isEmpty()) {
			StringBuffer modifiedScript = new StringBuffer();
			Iterator it = rtpVal.iterator();
			RTPrompt rtPrompt = null;
			while (it.hasNext()) {
				rtPrompt = (RTPrompt) it.next();
				modifiedScript.append(rtPrompt.getName());
				modifiedScript.append('=');
				modifiedScript.append(rtPrompt.getVal());
				modifiedScript.append(';');
			}
			promptStr = modifiedScript.toString();
		}

		// These four flags are fixed to false, so bits 32, 64, 512 and 128 are never added to the
		// flag word.
		boolean isCascacdingCalc = false;

		boolean isRecalc = false;

		boolean isDynamicCalc = false;

		boolean isDynamicCalc2 = false;

		// MDX execution flag bits
		long flags = 4;
		// The flag word starts at 4. Bit 1 is added only when an alias table other than "none" is
		// active.
		flags |= ((aliasStr != null && !aliasStr.equals("none")) ? 1 : 0);
		flags |= isCascacdingCalc ? 32 : 0;
		flags |= isRecalc ? 64 : 0;
		flags |= isDynamicCalc ? 512 : 0;
		flags |= isDynamicCalc2 ? 128 : 0;

		// With member types enabled, 5 is ORed in, and 8 and 3 are always ORed in after that.
		// Example with alias Default and member types off: 4|1|8|3 = 15.
		if (currSession.getOutlineInfoCache().getOutlineProps().enableMemberType) {
			flags |= 5L;
		}

		flags |= 8L;

		int scriptTO = 3;

		flags |= (new Integer(scriptTO)).intValue();

		// The alias table is made active on the main context before the script runs. A null, empty
		// or "none" alias leaves the current table unchanged.
		if (aliasStr != null && aliasStr.length() != 0 && !aliasStr.equals("none")) {
			setActiveAliasTable(dbID, aliasStr);
		}

		boolean success = false;
		int failCount = 0;
		while (!success && failCount < 5) {
			try {
				// Non-null on the first pass, since the session borrowed above is reused. Later
				// passes borrow again after finally has cleared it.
				if (currSession == null)
					currSession = SVSession.borrowSession(dbID);
				long ctx;
            	EssOrbPlugin orbPlugin = currSession.getOrbPlugin();
            	ctx = EssOlapDataQueryService.getMainContextHandle(currSession.getCubeViewConnection());
            	// Passes the main context handle twice, then the application, the database, the
            	// script name, the prompt string and the flag word.
            	status = orbPlugin.essMainMdxFile(ctx, ctx, currSession.getAppName(), db, scriptName, promptStr, flags);
            	success = true;
			} catch (EssException ex) {
                // retried on the next pass until the tries are used up
                handleExceptionForFailOver(currSession, ex, true, failCount++);
			} finally {
				SVSession.returnSession(currSession);
				currSession = null;
			}
		}
		// status is null only if the attempts run out.
		return status;
	}

	/* Runs the default calc or the named calc script with its runtime prompts */
	@Override
	public EssCalcStatus executeCalc(String dbID, String calcScript, String db, Vector rtpVal, boolean usingXlat, boolean maxl, EssGValue[][] selRange) throws EssException {

		// The session is borrowed here only to read the cube name. The methods called below borrow
		// again on their own.
		SVSession currSession = SVSession.borrowSession(dbID);

		EssCalcStatus status = null;
		
		try {
		// See if we need to call default calc or custom calc
		if (calcScript != null && calcScript.equalsIgnoreCase("Default") && currSession.getCubeName().equals(db)) {
			// The Default calc on the session's own cube goes through grid operation 14 with the
			// database name in slot 1 of the description. The internal method falls back to the
			// session cube when that slot is empty.
			status = (EssCalcStatus)performCubeViewOperation(dbID, (EssGValue[][]) null, 14, null,
					new String[] {null, db}, 0, null);
		} else {
		
			// Uses the same name=value; encoding as executeMdxScript, so a single prompt
			// Region=East gives "Region=East;".
			String promptStr = null;
			if (rtpVal != null && !rtpVal.isEmpty()) {
				StringBuffer modifiedScript = new StringBuffer();
				Iterator it = rtpVal.iterator();
	
				RTPrompt rtPrompt = null;
	
				while (it.hasNext()) {
					rtPrompt = (RTPrompt) it.next();
					modifiedScript.append(rtPrompt.getName());
					modifiedScript.append('=');
					modifiedScript.append(rtPrompt.getVal());
					modifiedScript.append(';');
				}
				promptStr = modifiedScript.toString();
			}
				
			// Any other script, or Default on another database, runs as a calc file through
			// executeCalcAlt, together with the selection range.
			status = executeCalcAlt(dbID, calcScript, db, promptStr, selRange);
		}
		} finally {
		SVSession.returnSession(currSession);
		}

		return status;
	}
	
	/**
	 * Creates a job record in the external job framework through reflection and registers it as in
	 * progress. inputList supplies the script name as its first element. output receives an empty
	 * error message under the framework's error key and is stored on the record, so
	 * updateJobStatus can fill it later. On any failure the error is logged and the method returns
	 * whatever status object it has built so far, possibly null.
	 */
	private Object addJobStatus(List<Object> inputList, SVSession session, String jobType, Map<String, Object> output){
		
		// Input map for the record; it ends up holding one entry that maps the job's input field
		// name to the script name.
		Map<String, Object> input = new LinkedHashMap<String, Object>();
		
		Object jobStatus = null; 
		long jobId = -1;
		
		try{
			
			// Reads the error message key from the field-definition class and finds the job type
			// enum constant named by jobType. That constant's getMsgKey value is the type text
			// stored on the record.
			Class jfd_class	= Class.forName("oracle.ralnetia.admin.jobs.framework.constants.JsonFieldDef");
			String errorMessage = (String)jfd_class.getDeclaredField("ERROR_MESSAGE").get(null);
			Class jobtypeEnum	= Class.forName("oracle.ralnetia.admin.jobs.framework.constants.JobTypeEnum");
			Object obj	= Enum.valueOf(jobtypeEnum, jobType);
			Method dstMethod = obj.getClass().getMethod("getMsgKey");
			String type	= (String)dstMethod.invoke(obj);
			
			String jobInputInfo = ""; // stays empty for job types without a named input field
			
			// For calc jobs, the input key is the calc script name field. A message handler from
			// the job framework is set on the session's plugin so that the messages of the coming
			// run can be read back in updateJobStatus.
			if(jobType.equals("CALC_EXECUTION")) {

				Field ess_input = jfd_class.getDeclaredField("CALC_SCRIPT_NAME");
				jobInputInfo = (String)ess_input.get(null);
				
				// Setting custom message handler to get the calc warnings
				Class calcMessageHandlerClass	= Class.forName("oracle.ralnetia.mda.japi.message.JobMessageHandler");		
				Object messageHandler = calcMessageHandlerClass.newInstance();
				EssOrbPlugin orbPlugin = (EssOrbPlugin)session.getOrbPlugin();
				orbPlugin.setMessageHandler((IEssCustomMessageHandler) messageHandler);
				
			} else if(jobType.equals("MDX_SCRIPT")) {
				
				// For MDX jobs, the input key comes from the SCRIPT field of the MDX job class.
				Class jobClass = Class.forName("oracle.ralnetia.admin.jobs.types.MDXScriptJob");
				Field ess_input = jobClass.getDeclaredField("SCRIPT");
				jobInputInfo = (String)ess_input.get(null);
				
			}
			
			// For a job type other than these two, the key stays "", so the input map holds the
			// script name under the empty key.
			input.put(jobInputInfo, inputList.get(0));
			output.put(errorMessage, ""); // Empty error message in the beginning
			
			Class jh_class	= Class.forName("oracle.ralnetia.admin.jobs.framework.util.RalnetiaJobsHelper");

			Class ejs_class	= Class.forName("oracle.ralnetia.admin.jobs.framework.util.RalnetiaJobStatus");
			Class statusEnum	= Class.forName("oracle.ralnetia.admin.jobs.framework.constants.JobStatusEnum");
			// The record starts as IN_PROGRESS; its numeric code and message key are read from the
			// status enum constant.
			Object obj_status	= Enum.valueOf(statusEnum, "IN_PROGRESS");
			Method dtMethod = obj_status.getClass().getMethod("getCode");
			int code	= (Integer)dtMethod.invoke(obj_status);

			Method dgmMethod = obj_status.getClass().getMethod("getMsgKey");
			String description	= (String)dgmMethod.invoke(obj_status);							

			jobStatus = ejs_class.newInstance();
			// createJobID supplies the id. It is stored on the record through setJOB_ID and not
			// returned, so updateJobStatus reads it back from the record.
			jobId = (Long)jh_class.getMethod("createJobID").invoke(null);
			String jobfileName = "";
			
			// Each setter is looked up by exact name and parameter type. A setter missing from the
			// framework class makes getMethod throw, and the record is then never registered.
			Method job_id_setter = jobStatus.getClass().getMethod("setJOB_ID", long.class);
			job_id_setter.invoke(jobStatus, jobId);

			Method appNameSetter = jobStatus.getClass().getMethod("setAppName", String.class);
			appNameSetter.invoke(jobStatus, session.getAppName());

			Method dbNameSetter = jobStatus.getClass().getMethod("setDbName", String.class);
			dbNameSetter.invoke(jobStatus, session.getCubeName());

			Method userNameSetter = jobStatus.getClass().getMethod("setUserName", String.class);
			userNameSetter.invoke(jobStatus, session.getUserName());

			Method jobTypeSetter = jobStatus.getClass().getMethod("setJobtype", String.class);
			jobTypeSetter.invoke(jobStatus, type);

			Method jobfileNameSetter = jobStatus.getClass().getMethod("setJobfileName", String.class);
			jobfileNameSetter.invoke(jobStatus, inputList.get(0));

			Method jobInputInfoSetter = jobStatus.getClass().getMethod("setJobInputInfo", Object.class);
			jobInputInfoSetter.invoke(jobStatus, input);			
			
			Method jobOutputInfoSetter = jobStatus.getClass().getMethod("setJobOutputInfo", Object.class);
			jobOutputInfoSetter.invoke(jobStatus, output);								

			// Start and end time are both set to the current time here. updateJobStatus overwrites
			// the end time when the run finishes.
			Method inProgressSetter = jobStatus.getClass().getMethod("setStartTime", Date.class);
			inProgressSetter.invoke(jobStatus, new Date(System.currentTimeMillis()));								

			Method endTimeSetter = jobStatus.getClass().getMethod("setEndTime", Date.class);
			endTimeSetter.invoke(jobStatus, new Date(System.currentTimeMillis()));												

			Method statusCodeSetter = jobStatus.getClass().getMethod("setStatusCode", int.class);
			statusCodeSetter.invoke(jobStatus, code);

			Method statusMsgSetter = jobStatus.getClass().getMethod("setStatusMessgae", String.class);
			statusMsgSetter.invoke(jobStatus, description);											

			// Registers the filled record through the helper's static addJobStatus method.
			Method jhUpdater = jh_class.getMethod("addJobStatus", ejs_class);
			jhUpdater.invoke(null, jobStatus);
			
		}catch(Exception e){
			// jobId is a local variable, so setting it to -1 here reports nothing to the caller;
			// only the log shows the failure.
			DsfLoggingService.sm_logError(e);
			jobId = -1;
		}
		
		return jobStatus;

	}
	
	/**
	 * Moves a job record to its final status and stores the output map on it. Calc jobs read the
	 * messages collected by the handler installed in addJobStatus. MDX jobs store scriptName,
	 * which launchBusinessRule fills with the error text, as the error message.
	 */
	private void updateJobStatus(String jobType, String status, Map<String, Object> output, Object jobStatus, SVSession session, String scriptName) {
		
		long jobId = -1;
		String errorInfo="";
		
		try{

			// A record whose id reads -1 is left untouched. A null jobStatus, left behind when
			// addJobStatus failed early, throws here and is only logged by the catch.
			Method getJobID = jobStatus.getClass().getMethod("getJOB_ID");
			jobId = (Long)getJobID.invoke(jobStatus);			
			
			if(jobId == -1)
				return;
			
			String errorMessage;
			Class jfd_class	= Class.forName("oracle.ralnetia.admin.jobs.framework.constants.JsonFieldDef");
			Field ess_input = jfd_class.getDeclaredField("ERROR_MESSAGE");
			errorMessage = (String)ess_input.get(null);
			
			if(jobType.equals("CALC_EXECUTION")) {
				
				IEssCustomMessageHandler messageHandler = ((EssOrbPlugin) session.getOrbPlugin()).getMessageHandler();

				// getMessages returns the text collected during the calc run; a null result is
				// treated as "".
				Method msgGetter = messageHandler.getClass().getMethod("getMessages");
				String errorMsg = (String)msgGetter.invoke(messageHandler);

				// errorMsg will contain all the messages that were returned by the previous calc execution
				errorInfo = (errorMsg==null?"":errorMsg); 
				
				// A run that did not fail but produced messages becomes COMPLETED_WITH_WARNINGS,
				// so COMPLETED with message text "W1" turns into COMPLETED_WITH_WARNINGS. FAILED
				// stays FAILED.
				if(!status.equals("FAILED") && !errorInfo.isEmpty()) {
					status = "COMPLETED_WITH_WARNINGS";
				}
				
				output.put(errorMessage, errorInfo);

			} else if(jobType.equals("MDX_SCRIPT")) {
				
				// For MDX jobs the text passed in as scriptName becomes the error message, which
				// is "" on success.
				errorInfo=scriptName;
				output.put(errorMessage, errorInfo);					
					
			}
			
			// The final status name must match a constant of the status enum. Enum.valueOf throws
			// otherwise, and the catch only logs the error.
			Class statusEnum	= Class.forName("oracle.ralnetia.admin.jobs.framework.constants.JobStatusEnum");
			Object obj_status	= Enum.valueOf(statusEnum, status);
			Method dtMethod = obj_status.getClass().getMethod("getCode");
			int code	= (Integer)dtMethod.invoke(obj_status);

			Method dgmMethod = obj_status.getClass().getMethod("getMsgKey");
			String description	= (String)dgmMethod.invoke(obj_status);							
			
			// Setting EndTime as job status is either success or fail, both of which are the final states of the job
			Method endTimeSetter = jobStatus.getClass().getMethod("setEndTime", Date.class);
			endTimeSetter.invoke(jobStatus, new Date(System.currentTimeMillis()));																					

			Method statusCodeSetter = jobStatus.getClass().getMethod("setStatusCode", int.class);
			statusCodeSetter.invoke(jobStatus, code);

			Method statusMsgSetter = jobStatus.getClass().getMethod("setStatusMessgae", String.class);
			statusMsgSetter.invoke(jobStatus, description);																
			
			Method jobOutputInfoSetter = jobStatus.getClass().getMethod("setJobOutputInfo", Object.class);
			jobOutputInfoSetter.invoke(jobStatus, output);																

			// The helper's updateJobStatus is found by its (long, job status class) signature and
			// called statically with the record's id and the record.
			Class[] param = new Class[]{long.class, Class.forName("oracle.ralnetia.admin.jobs.framework.util.RalnetiaJobStatus")};
			Object[] args = new Object[]{jobId, jobStatus};
			Class apiClass = Class.forName("oracle.ralnetia.admin.jobs.framework.util.RalnetiaJobsHelper");

			Method update_status = apiClass.getMethod("updateJobStatus", param);				
			update_status.invoke(null, args);

		}catch(Exception e){
			DsfLoggingService.sm_logError(e);
		}		
		
		
	}
	
	/**
	 * Runs calc script text, not a stored file, on database db over the main context handle of the
	 * cube view connection.
	 */
	public EssCalcStatus executeCalcScript(String dbID, String calcScript, String db)
			throws EssException {
		EssCalcStatus status = null; 
		TimeMe timer = new TimeMe("IProvider.executeCalcScript");
		SVSession currSession = null;

		boolean success = false;
		int failCount = 0;
		while (!success && failCount < 5) {
			try {
				currSession = SVSession.borrowSession(dbID);				
				EssOrbPlugin orbPlugin = (EssOrbPlugin) currSession.getOrbPlugin();
				long ctx = EssOlapDataQueryService.getMainContextHandle(currSession.getCubeViewConnection());
				// The boolean true and the null last argument are passed unchanged on every
				// attempt.
				status = orbPlugin.essMainCalc(ctx, true, calcScript, db, null);
				success = true;
			} catch (EssException ex) {
                // retried on the next pass until the tries are used up
                handleExceptionForFailOver(currSession, ex, true, failCount++);
			} finally {
				// This log line carries no result value; like the timer print, it runs in the
				// finally block of every attempt.
				EssLogger.logDebug("executeCalcScript returned : ");
				timer.print();
				SVSession.returnSession(currSession);
			}
		}
		return status;
	}
	
	/**
	 * Fetches a stored object's content as a string. db is passed as the object name, and
	 * scriptName "rep" (ignoring case) selects object type 4 instead of 2.
	 */
	public String getCalcScript(String dbID, String db, String scriptName)
			throws EssException {
		TimeMe timer = new TimeMe("IProvider.getCalcScript");
		String script = null;
		SVSession currSession = null;
		int failCount = 0;
		while (failCount < 5) {			
			try {		
				currSession = SVSession.borrowSession(dbID);
				EssOrbPlugin orbPlugin = (EssOrbPlugin) currSession.getOrbPlugin();
				long ctx = EssOlapDataQueryService.getMainContextHandle(currSession.getCubeViewConnection());
				if (scriptName.equalsIgnoreCase("rep")) {
	            	// The first reply holds the total size as a Long in slot 0 and the first chunk
	            	// of bytes in slot 1.
	            	Serializable[] answer = orbPlugin.essMainGetObject(ctx, 4, currSession.getAppName(), currSession.getCubeName(), db, null, false);
	               	//Put the file in a string buffer
	               	int totalBufSize = ((Long)answer[0]).intValue();
	               	// Buffer for the whole object, sized from the total that the server reported.
	               	byte[] buf = new byte[totalBufSize];
	               	byte[] tmpBuf = (byte[])answer[1];
	               	// When the first chunk is the whole object, it is decoded directly with the
	               	// platform default charset.
	               	if (tmpBuf.length == totalBufSize) {
	               		return new String(tmpBuf);
	               	}
	               	int index = 0;
	               	// Otherwise chunks are copied in order and further chunks fetched until the
	               	// copied count reaches the total. For example, a total of 10 with chunks of 4,
	               	// 4 and 2 ends after the third copy at index 10.
	               	for (;;) {
	                   	System.arraycopy(tmpBuf, 0, buf, index, tmpBuf.length);
	                   	index += tmpBuf.length;
	                   	if (index >= totalBufSize) {
	                   		return new String(buf);
	                   	}
	                   	tmpBuf = orbPlugin.essMainGetObjectInternal(ctx);
	               	}			
	            } else {	            	
	            	Serializable[] answer = orbPlugin.essMainGetObject(ctx, 2, currSession.getAppName(), currSession.getCubeName(), db, null, false);
	           		//Put the file in a string buffer
	               	int totalBufSize = ((Long)answer[0]).intValue();
	               	byte[] buf = new byte[totalBufSize];
	               	byte[] tmpBuf = (byte[])answer[1];
	               	if (tmpBuf.length == totalBufSize) {
	               		return new String(tmpBuf);
	               	}
	               	int index = 0;
	               	for (;;) {
	                   	System.arraycopy(tmpBuf, 0, buf, index, tmpBuf.length);
	                   	index += tmpBuf.length;
	                   	if (index >= totalBufSize) {
	                   		return new String(buf);
	                   	}
	                   	tmpBuf = orbPlugin.essMainGetObjectInternal(ctx);
	               	}			
	            }
			} catch (EssException ex) {
                // retried on the next pass until the tries are used up
                handleExceptionForFailOver(currSession, ex, true, failCount++);
			} finally {
				if (script != null) {
					EssLogger.logDebug("getCalcScript returned : " + script);
				}
				timer.print();
				SVSession.returnSession(currSession);
			}
		}
		// Every success path returns inside the loop, so script is still null when this line runs.
		return script;		
	}
    
    /**
     * Returns 0 for every host address, without checking it.
     */
    @Override
    public int getProcessState(String elsHostIPAddress) throws EssException {
        // For now we always succeed
        return 0;
    }
    
    /**
     * Lists the runnable rules for a database: a Default entry first, then calc scripts (object
     * type 2), then MDX scripts (object type 8388608).
     */
    @Override
    public RuleAndParam[] enumBusinessRules(String dbID, String dbName)
			throws EssException {

		EssOutlineProperties info = getOutlineInfo(dbID);

		EssOlapFileObjectProperties[] props = null;
		EssOlapFileObjectProperties[] mdxprops = null;
		int len = 1;
		// Outline type 3 gets no rules at all, not even the Default entry.
		if (info.outlineType == 3) {
			return new IProvider.RuleAndParam[0];
		}

		props = listObjects(dbID, dbName, 2);
		mdxprops = listObjects(dbID, dbName, 8388608);

		// The size is 1 plus both list lengths. For example, 2 calc scripts and 1 MDX script give
		// 4 entries: Default at 0, calc scripts at 1 and 2, and the MDX script at 3.
		if (props != null) len += props.length;
		if (mdxprops != null) len += mdxprops.length;
			
		IProvider.RuleAndParam[] result = new IProvider.RuleAndParam[len];
		result[0] = new IProvider.RuleAndParam();
		result[0].name = "Default";
		result[0].type = "type";

		if (props != null) {
			for (int i = 0; i < props.length; i++) {
				result[i + 1] = new IProvider.RuleAndParam();
				result[i + 1].name = props[i].Name;
				result[i + 1].params = true;
				result[i + 1].type = "type";
			}
		}
		if (mdxprops != null) {
			// MDX entries fill the tail: counter starts at the array length minus the MDX count,
			// which is the slot right after the last calc entry.
			int counter = result.length - mdxprops.length;
			for (int i = 0; i < mdxprops.length; i++) {
				result[counter] = new IProvider.RuleAndParam();
				result[counter].name = mdxprops[i].Name;
				result[counter].params = true;
				result[counter].type = "mdxcalc";
				counter++;
			}
		}
		return result;
	}
 
	/**
	 * Describes the runtime prompts of a calc or MDX script so a client can ask for their values.
	 * The script named parmsCalcScript is read from database dbName, and parmsCalcScriptDb doubles
	 * as the alias table for dimension names.
	 */
	@Override
	public RunTimePrompt[] enumRunTimePrompts(String dbID, String dbName, String calcName, String parmsCalcScript, String parmsCalcScriptDb) throws EssException {
		SVSession currSession = null;
		boolean success = false;
		int failCount = 0;
		while (!success && failCount < 5) {			
			try {
				ArrayList rtParams = null;
				currSession = SVSession.borrowSession(dbID);
				EssOrbPlugin orbPlugin = (EssOrbPlugin) currSession.getOrbPlugin();
				long ctx = EssOlapDataQueryService.getMainContextHandle(currSession.getCubeViewConnection());
				// The boolean passed is false for the calc name "mdxcalc" and true for every other
				// calc name.
				if (calcName.equals("mdxcalc")) {
					rtParams = orbPlugin.getCalcRunTimeSubVarsEx(ctx, currSession.getAppName(), dbName, parmsCalcScript, false, calcName);
				} else {
					rtParams = orbPlugin.getCalcRunTimeSubVarsEx(ctx, currSession.getAppName(), dbName, parmsCalcScript, true, calcName);
				}
				RunTimePrompt[] result = null;				
				
				// Maps each dimension's unique name to its name under the alias table
				// parmsCalcScriptDb, so prompt dimensions are shown the same way as the dimension
				// list.
				Hashtable allDims = new Hashtable();

				EssMemberProperties[] dims = listDimensions(dbID, parmsCalcScriptDb);

				for (int i = 0; i < dims.length; i++) {
					EssMemberProperties dimension = dims[i];
					allDims.put(dimension.szUniqueName, GridPrimitives.getMemberName(dimension, parmsCalcScriptDb));
				}
				
				// One prompt per runtime variable, in the order the server returns them.
				result = new RunTimePrompt[rtParams.size()];
				Iterator it = rtParams.iterator();

				for (int i = 0; it.hasNext(); i++) {
					EssCalcRunTimeSubVarDesc rtDesc = (EssCalcRunTimeSubVarDesc) it.next();
					result[i] = new RunTimePrompt();
					result[i].name = rtDesc.getRTSVName();
					result[i].defVal = rtDesc.getRTSVValue();

					// Without a limit string, the prompt is described by its own name. With one,
					// the string is parsed through SvLaunch.valueOf; any parse failure sets the
					// description to name + " (Bad Format)", for example "X (Bad Format)", and
					// leaves the other fields unset.
					String calclimit = rtDesc.getRTSVLimit();
					if (calclimit == null){
						result[i].description = result[i].name;
					} else {
						try {
							SvLaunch svp = SvLaunch.valueOf(calclimit);
							result[i].description = svp.getDescription();
							result[i].allowMissing = svp.getAllowMissing();
							result[i].choice = svp.getChoice();
							String currCDim = svp.getDimension();
							// A dimension known to the outline is replaced by its display name; an
							// unknown one is kept as given.
							if (currCDim !=null && allDims.containsKey(currCDim) )
								currCDim = (String)allDims.get(svp.getDimension());
							result[i].dimension = currCDim;
							result[i].type = svp.getType();
							result[i].hidePrompt = svp.getHidePrompt();
						} catch (Exception e) {
							result[i].description = result[i].name + " (Bad Format)";
						}
					}
				}
				return result;
				
			} catch (EssException ex) {
                // retried on the next pass until the tries are used up
                handleExceptionForFailOver(currSession, ex, true, failCount++);
			} finally {
				SVSession.returnSession(currSession);
			}
		}
		// Reached only after the attempts run out, giving an empty array rather than null.
		return new RunTimePrompt[0];
	}
	
	/**
	 * Runs a calc or MDX rule and tracks it as a job: the record is created before the run and
	 * finished after it, on success and on failure.
	 */
	@Override
	public EssCalcStatus launchBusinessRule(String dbID, String dbName, String calcName, String fileName, Vector rtPromptString, EssGValue[][] selRange) throws EssException {
		Object jobStatus = null;
		String status = "COMPLETED";
		String errorMsg="";
		Map<String, Object> jobOutput = new LinkedHashMap<String, Object>();

		SVSession currSession = SVSession.borrowSession(dbID);

		EssCalcStatus summary = null;

		String jobType="";
		
		try{
			
			if (calcName.equals("mdxcalc")) {
				jobType = "MDX_SCRIPT"; 
				// MDX jobs record the file name with ".mdx" appended, so "Rule1" becomes
				// "Rule1.mdx". The MDX script itself runs by its bare name.
				jobStatus = addJobStatus(Arrays.asList(new Object[]{fileName+".mdx"}), currSession, jobType, jobOutput);
				summary =  executeMdxScript(dbID, fileName, dbName, rtPromptString);
			} else {
				jobType = "CALC_EXECUTION"; 
				jobStatus = addJobStatus(Arrays.asList(new Object[]{fileName}), currSession, jobType, jobOutput);
				summary =  executeCalc(dbID, fileName, dbName, rtPromptString, false, true, selRange);
			}
			
		} catch(EssException jase){
			// On failure the record becomes FAILED, with the exception text as its error for MDX
			// jobs, and the exception is then rethrown to the caller.
			status = "FAILED"; // If the driver returns with an exception, the status of the job should be FAILED
			
			if(jobType.equals("MDX_SCRIPT")) {
				errorMsg = jase.toString();
			}
			
			updateJobStatus(jobType, status, jobOutput, jobStatus, currSession, errorMsg);
			
			throw jase;
		}
		
		finally{
			SVSession.returnSession(currSession);
		}
		
		// The success update runs after the session has been returned. For calc jobs it can still
		// turn COMPLETED into COMPLETED_WITH_WARNINGS.
		updateJobStatus(jobType, status, jobOutput, jobStatus, currSession, errorMsg);
		
		return summary;
	}
	
	/**
	 * Same as executeCalcScript.
	 */
	@Override
	public EssCalcStatus executeCalcScriptAsString(String dbID, String calcScript, String db) throws EssException {
		return executeCalcScript(dbID, calcScript, db);
	}
	
	/**
	 * Same as getCalcScript.
	 */
	@Override
	public String getCalcScriptAsString(String dbID, String db, String script) throws EssException {
		return getCalcScript(dbID, db, script);
	}
	
	/**
	 * Returns the fixed strings "status", "message" and "info" whatever the arguments.
	 */
	@Override
	public String[] getBusinessRuleStatus(String dbID, String statid) throws EssException {
		String[] statArr = new String[3];
		statArr[0] = "status"; statArr[1] = "message"; statArr[2] = "info";
		return statArr;
	}


    /**
     * Calls new query services for a given member name.
     *
     * @param sContextId
     *            The session id for which the cube view connection has already
     *            been made
     * @param sMemName
     *            The member name that is being searched for
     * @param nMemType
     *            The member type number
     * @param nCols
     *            The number of columns that is being selected for this member.
     * @param sFilter
     *            The filter name that will be applied
     * @param sSortType
     *            The sort type that will be applied
     * @param sLevelSpecifier
     *            The level that is being searching for this member
     * @param nStart
     *            Start row
     * @param nEnd
     *            End row
     * @param sAltTbl
     *            Alias table
     * @param hMemSel
     *            The member selection handle (not used)
     *
     * @return Array of member properties.
     * @throws EssException
     */
    @Override
    public EssMemberProperties[] queryMembersByName(String sContextId, String sMemName, int nMemType, int nCols, String sFilter, String sSortType, String sLevelSpecifier, int nStart, int nEnd, String sAltTbl, long hMemSel) throws EssException {
        // The timer covers the whole call, including every retry.
        TimeMe tRootMain = new TimeMe("IProvider.queryMembersByName");

        EssMemberProperties[] pProps = null;
        SVSession session = null;

        int nRetries = 0;

        while (nRetries < 5) {
            try {
                session = SVSession.borrowSession(sContextId);

                // The context and handles come from the session's cube view connection. The member
                // selection handle is requested with false.
                Object cxOrb = session.getCubeViewConnection();
                long mgrCxtHnd = EssOlapDataQueryService.getMainContextHandle(cxOrb);
                Object context = EssOlapDataQueryService.getMainContext(cxOrb);
                long hndMemberSelection = session.getMemberSelectionHandle(false);
                // Slot 0 of the reply holds member handles, which must be freed below; slot 1
                // holds the member properties.
                Object obRet[] = EssOlapMetaDataService.essOtlQueryMembersByName(context, hndMemberSelection, sMemName, nMemType, nCols, sFilter, sSortType, sLevelSpecifier, nStart, nEnd);
                pProps = (EssMemberProperties[]) obRet[1];

                // Aliases are filled in only for a named table other than Default or None
                // (ignoring case).
                if (sAltTbl != null && sAltTbl.length() > 0 && !sAltTbl.equalsIgnoreCase("Default") && !sAltTbl.equalsIgnoreCase("None")) {
                    fillActiveAlias(context, hndMemberSelection, null, pProps, sAltTbl);
                }
                // Defaults to true, so a failure while reading outline properties still runs the
                // uniqueness check below.
                boolean fNoneAlias = true;
                try {
                    fNoneAlias = session.getOutlineInfoCache().getOutlineProps().nonUniqueName;
                } catch (Throwable t) {
                    // If there is issue obtaining OutlineProp, just processing
                    // the outline further.
                }
                // When the outline allows non-unique names, each member not yet flagged and having
                // a default alias is looked up again by that alias. A lookup that fails with
                // native code 1200618 flags the member as non-unique; other failures are ignored.
                // This costs one queryMember call per such member.
                if (pProps != null && fNoneAlias && sAltTbl != null && sAltTbl.length() > 0 && !sAltTbl.equalsIgnoreCase("None")) {

                    for (int i = 0; i < pProps.length; i++) {
                        EssMemberProperties mp = pProps[i];

                        if (!mp.fNonUniqueName) {
                            if (mp.defaultAlias != null && !mp.defaultAlias.equals("")) {
                                try {
                                    queryMember(sContextId, mp.defaultAlias, sAltTbl);
                                } catch (EssException e) {
                                    // An ambiguous alias marks the member name as non-unique
                                    if (e.getNativeCode() == 1200618) {
                                        mp.fNonUniqueName = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // The handles from slot 0 are freed before dimension numbers are filled from the
                // outline cache.
                EssOlapMetaDataService.essOtlFreeMembers(context, hndMemberSelection, (long[]) obRet[0]);
                fillDimNumber(session, mgrCxtHnd, pProps, true);
                return pProps;

            } catch (EssException e) {
                // Let the failover handler deal with the exception, then retry
                handleExceptionForFailOver(session, e, true, nRetries++);
            } finally {
                // Logs the member count once a result exists. It runs on every attempt, together
                // with the timer print and the session return.
                if (pProps != null) {
                    EssLogger.logDebug("queryMembersByName returned : " + pProps.length + " members");
                }

                tRootMain.print();
                SVSession.returnSession(session);
            }
        }

        return pProps;

    }

    /**
     * This is an interface which allows clients to obtain a member count only.
     *
     * @param sContextId
     *            The session id for which the cube view connection has already
     *            been made
     * @param sMemName
     *            The member name that is being searched for
     * @param nMemType
     *            The member type number
     * @param sFilter
     *            The filter name that will be applied
     * @param sSortType
     *            The sort type that will be applied
     * @param sLevelSpecifier
     *            The level that is being searching for this member
     *
     * @return The count of members matching the query
     * @throws EssException
     */
    @Override
    public int queryMembersForCountOnly(String sContextId, String sMemName, int nMemType, String sFilter, String sSortType, String sLevelSpecifier) throws EssException {
        // Runs the name query only for its count: 8 columns, rows 0 to 10. It then frees the
        // handles and returns the count held in reply slot 2, or 0 when that slot is null.
        TimeMe tRootMain = new TimeMe("IProvider.queryMembersForCountOnly");

        SVSession session = null;
        int nRetries = 0;
        int ret = 0;

        while (nRetries < 5) {
            try {
                session = SVSession.borrowSession(sContextId);
                Object connection = session.getCubeViewConnection();
                EssOlapDataQueryService.getMainContextHandle(connection);
                Object context = EssOlapDataQueryService.getMainContext(connection);
                long hndMemberSelection = session.getMemberSelectionHandle(false);
                Object obRet[] = EssOlapMetaDataService.essOtlQueryMembersByName(context, hndMemberSelection, sMemName, nMemType, 8, sFilter, sSortType, sLevelSpecifier, 0, 10);

                EssOlapMetaDataService.essOtlFreeMembers(context, hndMemberSelection, (long[]) obRet[0]);
                if (obRet[2] != null) {
                    ret = ((Integer) obRet[2]).intValue();
                }
                return ret;

            } catch (EssException e) {
                // Let the failover handler deal with the exception, then retry
                handleExceptionForFailOver(session, e, true, nRetries++);
            } finally {
                EssLogger.logDebug("queryMembersForCountOnly returned : " + ret);

                tRootMain.print();
                SVSession.returnSession(session);
            }
        }

        return ret;
    }

    /**
     * Calls new query service for a query string,returns one member properties
     *
     * @param sContextId
     *            The session id for which the cube view connection has already
     *            been made
     * @param sFldSpec
     *            The fields to query
     * @param sMbrSelection
     *            The member selection
     * @param nMemType
     *            The member type number
     * @param sAltTbl
     *            Alias table
     * @param listBuilders
     *            Not used
     *
     * @return An member properties.
     * @throws EssException
     */
    @Override
    public EssMemberProperties[] queryMembersEx(String sContextId, String sFldSpec, String sMbrSelection, int nMemType, String sAltTbl, ArrayList listBuilders) throws EssException {
        // Wraps the array form with one selection and one type, and returns the first result or
        // null.
        EssMemberProperties[][] ppMultiProps = (EssMemberProperties[][]) null;
        EssMemberProperties[] ret = null;
        ppMultiProps = queryMembersEx(sContextId, sFldSpec, new String[] { sMbrSelection }, new int[] { nMemType }, sAltTbl, listBuilders);
        if (ppMultiProps != null && ppMultiProps.length > 0) {
            ret = ppMultiProps[0];
        }
        return ret;
    }

    /**
     * Runs several member selections in one server call. ret holds one property array per
     * selection, in input order. With a null selection array or a null type array, the method
     * returns null without borrowing a session.
     */
    public EssMemberProperties[][] queryMembersEx(String sContextId, String sFldSpec, String sMbrSelection[], int nMemType[], String sAltTbl, ArrayList listBuilders) throws EssException {
        EssMemberProperties[][] ppMultiProps = (EssMemberProperties[][]) null;
        EssMemberProperties[][] ret = null;
        SVSession session = null;
        if (sMbrSelection != null && nMemType != null) {
            int entityCount = sMbrSelection.length;
            ret = new EssMemberProperties[entityCount][];
            for (int i = 0; i < entityCount; ++i) {
                EssLogger.logDebug("IProvider.queryMembersEx.mbrSelection at index " + i + " = " + sMbrSelection[i]);
            }
            int nRetries = 0;
            while (nRetries < 5) {
                try {
                    session = SVSession.borrowSession(sContextId);

                    Object connection = session.getCubeViewConnection();
                    long hndMbrSelection = session.getMemberSelectionHandle();
                    Object context = EssOlapDataQueryService.getMainContext(connection);
                    // Reply row i holds the member handles in slot 0 and the properties in slot 1
                    // for selection i.
                    Object[][] obRet = EssOlapMetaDataService.essOtlQueryMembersEx(context, hndMbrSelection, sFldSpec, sMbrSelection, nMemType);
                    for (int i = 0; i < entityCount; ++i) {
                        ret[i] = (EssMemberProperties[]) obRet[i][1];

                        // Same alias rule as queryMembersByName: aliases are filled only for a
                        // named table other than Default or None.
                        if (sAltTbl != null && sAltTbl.length() > 0 && !sAltTbl.equalsIgnoreCase("Default") && !sAltTbl.equalsIgnoreCase("None")) {
                            fillActiveAlias(context, hndMbrSelection, null, ret[i], sAltTbl);
                        }
                        // Free the member handles when the query returned any
                        if (obRet[i][0] != null)
                            EssOlapMetaDataService.essOtlFreeMembers(context, hndMbrSelection, (long[]) obRet[i][0]);
                    }
                    return ret;

                } catch (EssException e) {
                    // Let the failover handler deal with the exception, then retry
                    handleExceptionForFailOver(session, e, true, nRetries++);
                } finally {
                    SVSession.returnSession(session);
                }
            }

            // Reached only after the attempts run out; the log then reports the number of
            // selections.
            if (ret != null) {
                EssLogger.logDebug("queryMembersExArr returned : " + ret.length + " members");
            }

        }

        return ret;
    }

    /**
     * Given a dimension member name and an optional alias, returns an
     * EssMemberProperties for that member.
     *
     * @param sMemberName
     *            Full member name
     * @param sAltTbl
     *            Alias table
     *
     * @return An member properties.
     * @throws EssException
     */
    @Override
    public EssMemberProperties queryMember(String sContextId, String sMemberName, String sAltTbl) throws EssException {
        // Null when the member is not found or the name was dropped by queryMembers.
        EssMemberProperties[] props = queryMembers(sContextId, new String[] { sMemberName }, sAltTbl);
        return (props == null || props.length == 0) ? null : props[0];
    }

    /**
     * Given an array of dimension member names and an optional alias, returns
     * an EssMemberProperties[] for the members.
     *
     * @param sContextId
     *            The context id for the connection
     * @param sMemberName
     *            []
     * @param sAltTbl
     *            Alias table
     *
     * @return An member properties.
     * @throws EssException
     */
    @Override
    public EssMemberProperties[] queryMembers(String sContextId, String sMemberName[], String sAltTbl) throws EssException {
        TimeMe tRootMain = new TimeMe("IProvider.queryMembers");
        // A null array gives null, and an empty array gives an empty result without a server call.
        if (sMemberName == null)
            return null;
        if (sMemberName.length == 0)
            return new EssMemberProperties[0];
        StringBuffer sb = new StringBuffer();
        // Builds one selection string: ["Jan", "'Feb"] becomes @MEMBER("Jan") @MEMBER("Feb") . A
        // leading apostrophe is dropped, and a name containing a double quote is left out, so the
        // result can be shorter than the input.
        for (int i = 0; i < sMemberName.length; i++) {
            String mbrName = (String) sMemberName[i];
            if (mbrName.startsWith("'"))
                mbrName = mbrName.substring(1);
            if (mbrName.indexOf("\"") == -1)
                sb.append("@MEMBER(\"").append(mbrName).append("\") ");
        }
        // Queried with the full field list and member type 10000000.
        EssMemberProperties[] props = queryMembersEx(sContextId, allfields, sb.toString(), 10000000, sAltTbl, null);
        tRootMain.print();
        return props;
    }

    /**
     * Lists the dimensions of the outline.
     *
     * @param sContextId
     *            The context id for the connection
     * @param sAltTbl
     *            Alias table
     * @return An array of dimension member properties
     * @throws EssException
     */
    @Override
    public EssMemberProperties[] listDimensions(String sContextId, String sAltTbl) throws EssException {
        // Without a named alias table, the dimensions come from the session's outline cache. With
        // one, they are queried by name (member type 1, 4 columns) so their aliases can be filled
        // in.
        if (sAltTbl == null || sAltTbl.equalsIgnoreCase("None") || sAltTbl.equalsIgnoreCase("Default")) {
            SVSession session = null;
            int nRetries = 0;
            while (nRetries < 5) {
                try {
                    session = SVSession.borrowSession(sContextId);
                    return session.getOutlineInfoCache().getDims();
                } catch (EssException e) {
                    handleExceptionForFailOver(session, e, true, nRetries++);
                } finally {
                    SVSession.returnSession(session);
                }
            }
        } else {
            return queryMembersByName(sContextId, null, 1, 4, null, null, null, 0, 10000000, sAltTbl, 0l);
        }

        // Reached only when the cache loop runs out of attempts.
        return null;
    }

    /**
     * List the members of a dimension.
     * <p>
     *
     * @param sContextId
     *            The context id for the connection
     * @param sDimension
     *            Dimension whose members are listed
     * @param sAltTbl
     *            Alias table
     * @return An array of members of sDimension
     * @throws EssException
     */
    @Override
    public EssMemberProperties[] listDimensionMembers(String sContextId, String sDimension, String sMember, int nPetSelection, Object stConnection, boolean fGeneral, String sAltTbl, boolean fShowSuppressed) throws EssException {
        // sMember, nPetSelection, stConnection, fGeneral and fShowSuppressed are not used. The
        // query is by dimension name with member type 2.
        return queryMembersByName(sContextId, sDimension, 2, 4, null, null, null, 0, 10000000, sAltTbl, 0l);
    }

    /**
     * List all dts members.
     *
     * @param sContextId
     *            The context id for the connection
     * @param sAltTbl
     *            Alias table
     * @return An array of dts members
     * @throws EssException
     */
    @Override
    public EssMemberProperties[] listDTSMembers(String sContextId, String sAltTbl) throws EssException {
        // Queries member type 15 with an empty name across all rows.
        EssMemberProperties[] members = null;
        try {
            members = queryMembersByName(sContextId, "", 15, 4, null, null, null, 0, 10000000, sAltTbl, 0l);
        } catch (EssException e) {
            // Native code 1007116 is only logged as a warning and the method returns null; other
            // codes are rethrown.
            if (e.getNativeCode() == 1007116) {
                EssLogger.logWarning(e.getMessage());
            } else {
                throw e;
            }
        }
        return members;
    }

    /**
     * Given a dts member name return EssMemberProperties.
     *
     * @param sMemberName
     *            Full dts member name
     * @param sAltTbl
     *            Alias table
     *
     * @return An member properties.
     * @throws EssException
     */
    @Override
    public EssMemberProperties queryDTSMember(String sContextId, String sMemberName, String sAltTbl) throws EssException {
        // Accepts either a plain member or a period-with-year form such as "P1(Y1)". For the
        // latter, both parts are queried, and the one whose name or alias matches the period is
        // returned with szMember set to the full input.
        if (sMemberName == null) {
            return null;
        }
        sMemberName = sMemberName.trim();
        if (sMemberName.length() == 0) {
            return null;
        }
        String[] mbrNames = null;
        int leftParPos = sMemberName.indexOf('(');
        int rightParPos = sMemberName.indexOf(')');
        String period = null;
        String year = null;
        if (leftParPos != -1 && rightParPos != -1) {
            period = sMemberName.substring(0, leftParPos).trim();
            // The year runs from after "(" to one character before the end of the trimmed string,
            // so "P1(Y1)" gives period "P1" and year "Y1". Any text after ")" would end up in the
            // year.
            year = sMemberName.substring(leftParPos + 1, sMemberName.length() - 1).trim();
            if (period == null || period.length() == 0 || year == null || year.length() == 0) {
                return null;
            }
            // A year starting with & is resolved as a substitution variable. If resolution yields
            // null or "", the original text is kept.
            if (year.startsWith("&")) {
                String rYear = GridPrimitives.resolveSubstitutionVariable(this, sContextId, year);
                if (rYear != null && rYear.length() != 0) {
                    year = rYear;
                }
            }
            mbrNames = new String[]{ period, year };
        } else {
            mbrNames = new String[]{ sMemberName };
        }

        EssMemberProperties[] props = queryMembers(sContextId, mbrNames, sAltTbl);
        // Names dropped by queryMembers, or members not found, make the counts differ, and the
        // result is then null.
        if (props == null || props.length != mbrNames.length) {
            return null;
        }
        if (props.length == 1) {
            return props[0];
        }
        // Both parts must lie in the same dimension; otherwise the result is null.
        if (props[0].dimNumber != props[1].dimNumber) {
            return null;
        }
        for (int i = 0; i < props.length; i++) {
            // The match ignores case and checks either the member name or the default alias.
            if (period.equalsIgnoreCase(props[i].szMember) || period.equalsIgnoreCase(props[i].defaultAlias)) {
                props[i].szMember = sMemberName;
                return props[i];
            }
        }
        return null;

    }

    /**
     * A null or "root" member means the dimension itself. sExpLevel picks the member type: "DTS"
     * gives 15, "BOTTOM" gives 3, anything else or null gives 1. Every listing uses 4 columns and
     * rows 0 to 10000000.
     */
    @Override
    public EssMemberProperties[] listDimensionChildren(String sContextId, String sDimension, String sMember, String sExpLevel, int nChildCount, Object pConnection, boolean fGeneral, String sAltTbl) throws EssException {
        String member = (sMember != null && !sMember.equalsIgnoreCase("root")) ? sMember : sDimension;

        if (sExpLevel != null) {
            if (sExpLevel.compareToIgnoreCase("DTS") == 0) {
                return queryMembersByName(sContextId, member, 15, 4, null, null, null, 0, 10000000, sAltTbl, 0l);
            } else if (sExpLevel.compareToIgnoreCase("BOTTOM") == 0) {
                return queryMembersByName(sContextId, member, 3, 4, null, null, null, 0, 10000000, sAltTbl, 0l);
            }
        }
        return queryMembersByName(sContextId, member, 1, 4, null, null, null, 0, 10000000, sAltTbl, 0l);
    }

    /**
     * Dimension member validation is not done by this provider; always
     * returns null.
     */
    @Override
    public String[] validateDimMembers(String sContextId, String something, String[] fake, String whatever) throws EssException {
        return null;
    }

    /**
     * List the time periods before/after a specified dynamic time period.
     *
     * @param sContextId
     *            The cube view connectio
     * @param sMember
     *            The dynamic time period
     * @param nGeneration
     *            (+/-)intTimePeriods before or after sMember
     * @return Values indicating the generation number of specific time periods.
     * @throws EssException
     */
    @Override
    public int[] queryTimePeriods(String sContextId, String sMember, int nGeneration) throws EssException {
        // Asks the outline for generation numbers of the time periods nGeneration steps away from
        // sMember, through the member selection handle of the cube view connection.
        TimeMe tRootMain = new TimeMe("IProvider.queryTimePeriods");
        SVSession session = null;
        int nGenRetVal[] = null;
        int nRetries = 0;
        while (nRetries < 5) {
            try {
                session = SVSession.borrowSession(sContextId);
                Object cxOrb = session.getCubeViewConnection();
                Object context = EssOlapDataQueryService.getMainContext(cxOrb);
                long hndMemberSelection = session.getMemberSelectionHandle(false);
                nGenRetVal = EssOlapMetaDataService.essOtlQueryGenerationInfo(context, hndMemberSelection, sMember, nGeneration);
                return nGenRetVal;
            } catch (EssException e) {
                handleExceptionForFailOver(session, e, true, nRetries++);
            } finally {
                if (nGenRetVal != null) {
                    EssLogger.logDebug("queryTimePeriods returned : " + nGenRetVal.length + " generations for corresponding time periods");
                }
                tRootMain.print();
                SVSession.returnSession(session);
            }
        }

        return nGenRetVal;
    }

    /**
     * Retrieve the values of the spec data range
     *
     * @param grid
     *            Grid object represents grid sent to server
     * @param viewHandle
     *            View handle that represents grid at server side
     * @param option
     *            Grid options
     * @return Array represents server Ralnetia error codes and messages for
     *         invalid dimensions in the grid
     * @throws EssException
     */
    @Override
    public ArrayList retrieve(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option) throws EssException {
        // Runs operation 1, then checks the connection for unknown-member messages collected by
        // that retrieve. The messages are joined with ", " (["A", "B"] gives "A, B") and thrown as
        // INPUT_GRID_CONTAINS_UNKNOWN_MEMBERS, in which case the retrieve result is not returned.
        ArrayList errors = (ArrayList) performCubeViewOperation(sContextId, grid, 1, null, null, viewHandle, option);

        // Check for unknown members; if any are found, throw an exception
        String[] unknownMbrMessages = null;
        SVSession session = SVSession.borrowSession(sContextId);
        try {
        EssGConnection connection = (EssGConnection) session.getCubeViewConnection();
        unknownMbrMessages = connection.getAllUnknownMbrMessages();
        if (unknownMbrMessages != null && unknownMbrMessages.length > 0) {
            String unknownMbrs = unknownMbrMessages[0];
            for (int i = 1; i < unknownMbrMessages.length; i++) {
                unknownMbrs += ", " + unknownMbrMessages[i];
            }
            throw new EssException("INPUT_GRID_CONTAINS_UNKNOWN_MEMBERS", new Object[]{ unknownMbrs }, 5, 5);
        }
        } finally {
            SVSession.returnSession(session);
        }

        return errors;
    }

    /**
     * Conditionally Retrieve the values of the spec data range
     *
     * @param grid
     *            EssGValue[][]
     * @param viewHandle
     *            long
     * @param option
     *            EssGGridOption
     * @param sGridName
     *            String
     * @return Array represents server Ralnetia error codes and messages for
     *         invalid dimensions in the grid
     * @throws EssException
     */
    @Override
    public ArrayList conditionalRetrieve(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option, String sGridName) throws EssException {
        // Operation 12; the grid name travels as the report description.
        return (ArrayList) performCubeViewOperation(sContextId, grid, 12, null, sGridName, viewHandle, option);
    }

    /**
     * Keep only the given ranges
     *
     * @param grid
     *            Grid object represents grid sent to server
     * @param viewHandle
     *            View handle that represents grid at server side
     * @param option
     *            Grid options
     * @return Array represents server Ralnetia error codes and messages for
     *         invalid dimensions in the report request
     * @throws EssException
     */
    @Override
    public ArrayList keepOnly(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option, EssGDataRange[] fBottom) throws EssException {
        // Operation 2, with the given ranges as the ranges to keep.
        return (ArrayList) performCubeViewOperation(sContextId, grid, 2, fBottom, null, viewHandle, option);
    }

    /**
     * Remove only the given ranges
     *
     * @param grid
     *            Grid object represents grid sent to server
     * @param viewHandle
     *            View handle that represents grid at server side
     * @param option
     *            Grid options
     * @return Array represents server Ralnetia error codes and messages for
     *         invalid dimensions in the report request
     * @throws EssException
     */
    @Override
    public ArrayList removeOnly(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option, EssGDataRange[] fBottom) throws EssException {
        // Operation 3, with the given ranges.
        return (ArrayList) performCubeViewOperation(sContextId, grid, 3, fBottom, null, viewHandle, option);
    }

    /**
     * Zoom in on the given ranges.
     *
     * @return Array represents server Ralnetia error codes and messages for
     *         invalid dimensions in the report request
     * @throws EssException
     */
    @Override
    public ArrayList zoomIn(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option, EssGDataRange[] expRange) throws EssException {
        // Operation 4, with the expansion ranges.
        return (ArrayList) performCubeViewOperation(sContextId, grid, 4, expRange, null, viewHandle, option);
    }

    /**
     * Conditional zoom in; not supported by this provider, always returns
     * null.
     */
    @Override
    public ArrayList conditionalZoomIn(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option, EssGDataRange[] expRange, String sGridName) throws EssException {
        return null;
    }

    /**
     * Zoom out on the given ranges.
     *
     * @return Array represents server Ralnetia error codes and messages for
     *         invalid dimensions in the report request
     * @throws EssException
     */
    @Override
    public ArrayList zoomOut(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option, EssGDataRange[] expRange) throws EssException {
        // Operation 5, with the given ranges.
        return (ArrayList) performCubeViewOperation(sContextId, grid, 5, expRange, null, viewHandle, option);
    }

    /**
     * Pivot dimension1 and dimension2
     *
     * @return Array represents server Ralnetia error codes and messages for
     *         invalid dimensions in the report request
     * @throws EssException
     */
    @Override
    public ArrayList pivot(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option, EssGDataRange axis1, EssGDataRange axis2) throws EssException {
        // Operation 8 with the two axes and no member list.
        return (ArrayList) performCubeViewOperation(sContextId, grid, 8, new EssGDataRange[] { axis1, axis2 }, null, viewHandle, option);
    }

    /**
     * Pivot dimension1 to row dimension
     *
     * @return Array represents server Ralnetia error codes and messages for
     *         invalid dimensions in the report request
     * @throws EssException
     */
    @Override
    public ArrayList pivotPOV(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option, EssGDataRange bAxis, EssGDataRange dAxis, String pov[]) throws EssException {
        // Also operation 8, but here the pov member list goes as the report description and is
        // passed on to beginPivot.
        return (ArrayList) performCubeViewOperation(sContextId, grid, 8, new EssGDataRange[] { bAxis, dAxis }, pov, viewHandle, option);
    }

    /**
     * Pivot dimension1 to page dimension
     *
     * @return Array represents server Ralnetia error codes and messages for
     *         invalid dimensions in the report request
     * @throws EssException
     */
    @Override
    public ArrayList pivotToPOV(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option, EssGDataRange bAxis, EssGDataRange dAxis) throws EssException {
        // Operation 18, which calls beginPivotToPov with the two axes.
        return (ArrayList) performCubeViewOperation(sContextId, grid, 18, new EssGDataRange[] { bAxis, dAxis }, null, viewHandle, option);
    }

    /**
     * Sends grid values to the server and returns an array of Ralnetia errors
     * associated with the update.
     *
     * @param data
     *            Modified grid object
     * @return Array represents server Ralnetia error codes and messages for
     *         failed updates
     * @throws EssException
     */
    @Override
    public String[] update(String sContextId, EssGValue[][] data) throws EssException {
        // Picks the request view, 0 for outline type 3 and 1 otherwise, and passes it as the
        // options of operation 9. The result is the column info array, not a grid.
        SVSession session = SVSession.borrowSession(sContextId);
        int nReqView = (session.getOutlineInfoCache().getOutlineProps().outlineType == 3) ? 0 : 1;
        // The session is returned before the update runs; performCubeViewOperation borrows its
        // own.
        SVSession.returnSession(session);
        return (String[]) performCubeViewOperation(sContextId, data, 9, null, null, nReqView, null);
    }

    /**
     * Returns the audit trail data in an ArrayList list of EssAuditData
     * objects
     *
     * @param sContextId
     * @return ArrayList list of EssAuditData
     * @throws EssException
     */
    @Override
    public ArrayList<EssAuditData> auditTrail(String sContextId) throws EssException {
        // Asks the plugin for audit data with a default EssAuditQuery on the main context handle
        // of the cube view connection.
        SVSession session = null;
        ArrayList audits = null;

        int nRetries = 0;
        while (nRetries < 5) {
            try {
                session = SVSession.borrowSession(sContextId);

                EssOrbPlugin cxOrb = (EssOrbPlugin) session.getOrbPlugin();
                long mgrCxtHnd = EssOlapDataQueryService.getMainContextHandle(session.getCubeViewConnection());
                return cxOrb.essMainGetAuditData(mgrCxtHnd, new EssAuditQuery());
            } catch (EssException e) {
                handleExceptionForFailOver(session, e, true, nRetries++);
            } finally {
                SVSession.returnSession(session);
            }
        }
        // Null only after the attempts run out.
        return audits;
    }

    /**
     * Retrieves the top level drill through report objects based on Ralnetia
     * cell and this implementation supports traditional and BPM drill through.
     *
     * @param sContextId
     * @param sId
     * @param sRepName
     * @param setOfValues
     *            The grid values
     * @param range
     *            The cell range
     * @return ArrayList with the report descriptions and the report
     *         properties in the BPM case
     * @throws EssException
     */
    @Override
    public ArrayList listDrillThroughReports(String sContextId, String sId, String sRepName, EssGValue[][] setOfValues, EssGDataRange range) throws EssException {
        SVSession session = null;
        ArrayList ret;
        try {
            session = SVSession.borrowSession(sContextId);
            Object connection = session.getCubeViewConnection();
            // Without BPM drill-through, operation 31 with options -1 lists the reports. sId and
            // sRepName go as the two description strings that hisDrillThrough receives as its two
            // string parameters.
            if (!session.isBPMDrillThrough()) {
                ret = (ArrayList) performCubeViewOperation(sContextId, setOfValues, 31, new EssGDataRange[] { range }, new String[] { sId, sRepName }, -1, null);
            } else {

                try {
                    // For a grid of more than one row, operation 35 runs first on range (1,1,1,1)
                    // with the linked-object cache turned off. The cache is switched back on even
                    // if that operation fails.
                    if (setOfValues.length > 1) {
                        ((EssGConnection) connection).setDisableLROCache(true);
                        try {
                            performCubeViewOperation(sContextId, setOfValues, 35, new EssGDataRange[] { new EssGDataRange(1L, 1L, 1L, 1L) }, null, 0, null);
                        } finally {
                            ((EssGConnection) connection).setDisableLROCache(false);
                        }
                    }
                    // A null reply means no report was found, and NO_DT_REPORT_FOUND is thrown.
                    Object linkedObject = EssOlapDataQueryService.listBPMDrillThroughReports(connection, setOfValues);
                    if (linkedObject == null) {
                        throw new EssException("NO_DT_REPORT_FOUND", EssGlobalStrings.NOARGS, 5, 5);
                    }
                    Object ob = ((EssGLinkedObject) linkedObject).getLro();
                    EssGLROBPMDT lro = (EssGLROBPMDT) ob;
                    // The description is split on ";" and returned in slot 0, with the report
                    // properties vector in slot 1.
                    String[] drillThroughInfo = lro.getDesc().split(";");
                    Vector verPropsVector = lro.getDTProperties();
                    ret = new ArrayList();
                    ret.add(drillThroughInfo);
                    ret.add(verPropsVector);
                } catch (EssMAPIException exc) {
                    throw new EssException(exc.getErrorMessage());
                }
            }
        } finally {
            SVSession.returnSession(session);
        }

        return ret;
    }

    /**
     * Executes a drill through report.
     *
     * @param sContextId
     * @param sId
     * @param nChoice
     *            Requested view
     * @param verProps
     *            List of EssDTReportProperty objects to be used in executing
     *            the BPM report
     * @return ArrayList with the report result
     * @throws EssException
     */
    @Override
    public ArrayList executeDrillThroughReport(String sContextId, String sId, int nChoice, Vector<EssDTReportProperty> verProps) throws EssException {
        // Executes a report by index. Without BPM mode it runs operation 31 with nChoice as the
        // report id and a null grid, so hisDrillThrough falls back to the grid and ranges saved by
        // the last listing. With BPM mode the properties vector is executed directly and its
        // result is wrapped in a one-element list.
        SVSession session = null;
        ArrayList ret;
        try {
            session = SVSession.borrowSession(sContextId);
            Object connection = session.getCubeViewConnection();
            if (!session.isBPMDrillThrough()) {
                ret = (ArrayList) performCubeViewOperation(sContextId, (EssGValue[][]) null, 31, null, new String[] { sId }, nChoice, null);
            } else {
                try {
                    Object ts = EssOlapDataQueryService.dtExecuteBPMReport(connection, sId, verProps);
                    ret = new ArrayList();
                    ret.add(ts);
                } catch (EssMAPIException exc) {
                    throw new EssException(exc.getErrorMessage());
                }
            }
        } finally {
            SVSession.returnSession(session);
        }
        return ret;
    }

	@Override
	public IEssMdDataSet executeMdxQuery(String sessionId,  String mdxQuery, boolean dispFormattedMbrName, boolean keepAllRequestedCells, boolean noAccessAsMissing, int rowCount, String aliasTable, boolean returnUnaliasedMbr) throws EssException
	{
		// Request layout for operation 17: 0 query text, 1 keep all cells, 2 no-access as missing,
		// 3 row count, 4 formatted names, 5 unaliased names, 6 cell property bits, and 7 and 8 the
		// fixed values 3 and 65.
		Serializable [] data = new Serializable[9];
	
		data[0] = mdxQuery;	
		data[1] = ((boolean)keepAllRequestedCells) ? Boolean.TRUE : Boolean.FALSE;
		
		data[2] = ((boolean)noAccessAsMissing) ? Boolean.TRUE : Boolean.FALSE;
		data[3] = new Integer(rowCount);
		
		data[4] = ((boolean)dispFormattedMbrName) ? Boolean.TRUE : Boolean.FALSE;
		
		data[5] = returnUnaliasedMbr;
		
		// Cell properties are 8 plus 5 when the outline enables member types, giving 13 or 8. The
		// same value is set on the dataset so it reads the reply with the properties that were
		// requested.
		int cellProps = 0;
		SVSession cfxSession = SVSession.borrowSession(sessionId);
		
		if (cfxSession.getOutlineInfoCache().getOutlineProps().enableMemberType)
			cellProps |= 5;
		cellProps |= 8;
		
		data[6] = new Integer(cellProps);
		data[7] = new Integer(3);
		data[8] = new Integer(65);
		
		// An alias table is made active when it is non-empty and either unaliased names are
		// requested or the table is not "none".
		if (aliasTable != null && aliasTable.length() != 0
						&& (returnUnaliasedMbr || !(aliasTable.equals("none")))) 
			setActiveAliasTable(sessionId, aliasTable);
		
		// Operation 17 sets request id 32 and runs the raw MDX query with the session's
		// application and cube.
		Serializable res  =  performCubeViewOperation(sessionId, null, 17, null, 
										   data, 0, null);
						
		EssMdDataSet dataset = new EssMdDataSet();			

		dataset.setCellProperties(cellProps);
		
		// init parses the server reply into the dataset.
		dataset.init(res);
			
		try
		{
			// Color coding is applied only when the session's BPM drill-through, BPM running and
			// availability checks all pass. The dataset's member tuples are sent to the server,
			// and any codes returned are merged back into the dataset.
			if(cfxSession.isBPMDrillThrough() && cfxSession.isBPMRunning() && cfxSession.isEmcsAvailable())
			{
				// Apply Color Coding
				Object cvHandle = cfxSession.getCubeViewConnection();
				
				String[][] tuples = dataset.getMemberCombination();
				Serializable colorCodes = EssOlapDataQueryService.setBPMDTColorCoding(cvHandle, tuples);
				
				if(colorCodes != null)
					dataset.updateColorCodeInfo(colorCodes);
			}
			
		} catch (EssMAPIException e)
		{
			throw new EssException(e);
		}
		
		SVSession.returnSession(cfxSession);
		
		return dataset;
		
	}
	
	/**
	 * Retrying front end for every grid operation. It calls the internal method, and on an
	 * EssException borrows the session again so handleExceptionForFailOver can reopen the cube or
	 * switch cluster component before the next pass.
	 */
	private Serializable  performCubeViewOperation(String springAppSessionId, EssGValue [][] values, 
			int operationType,
			EssGDataRange [] rangesWithLocks,
			Serializable data, long options, EssGGridOption gridOptions) throws EssException
	{
		Serializable ret = null;

		TimeMe t = new TimeMe("IProvider.performCubeViewOperation");
		TimeMe trequest = null;
		SVSession sessionObj = null;
		// With profiling on, a session is held for the whole call to stamp request start and
		// completion; it is returned after the loop.
		if (TimeMe.isProfileEnabled()) {
			sessionObj = SVSession.borrowSession(springAppSessionId);
			trequest = sessionObj.getRequestTime();
			RalnetiaProvider.addTimeStamp(trequest, "ANALYTIC_SERVER_REQUEST", t.getTime());
		}
	
		// Retry after a failover; the attempt count only advances when the failover was handled
		for (int i=0; i< 5; )
		{

			try 
			{
				// Each pass calls the internal method with the same arguments. The internal method
				// borrows and returns its own session.
				ret =  performCubeViewOperation_internal(springAppSessionId, values, operationType,
						rangesWithLocks,
						data, options, gridOptions);
				
				// Leaves the loop on success. ret keeps the internal result, which is null for
				// operations that return nothing.
				break;
				
			} 
			catch (EssException essE)
			{
	            // A separate borrow with the two-flag overload gives the handler a session, since
	            // the internal method has already returned its own.
	            SVSession session = SVSession.borrowSession(springAppSessionId, false, false);
	
				boolean handleException;
				try {
					handleException = handleExceptionForFailOver(session, essE, true, i);
				} finally {
					SVSession.returnSession(session);
				}
	
				// The handler returns true or throws, so each handled failure advances i. Outside
				// cluster mode the second failure throws.
				if (handleException) ++i;
	
			}
			finally {
				// Runs on every pass: prints the timer and, when profiling is on, stamps
				// completion and clears the request time.
				t.print();
				if (trequest != null) {
					t.reset();
					RalnetiaProvider.addTimeStamp(trequest, "ANALYTIC_SERVER_REQUEST_COMPLETE", t.getTime());
					if (sessionObj != null)			
						sessionObj.setRequestTime(null);
				}
			}
			
		}
		
		
		if (sessionObj != null)
			SVSession.returnSession(sessionObj);
		return ret;
	}


    /*
     * Returns the file for a linked object path, which must lie inside the
     * data directory.
     */
    private static File lroFileInDataDir(String dataDir, String fileLroPath) throws IOException
    {
        // Both paths are made canonical, which resolves .. segments and links, before they are
        // compared. With data dir /d and name ../x the target resolves to /x and is rejected.
        // Path.startsWith compares whole path elements, so /dx/f is not taken as inside /d, and
        // the data directory itself is rejected too.
        File base = new File(String.valueOf(dataDir)).getCanonicalFile();
        File target = new File(fileLroPath).getCanonicalFile();
        if (target.equals(base) || !target.toPath().startsWith(base.toPath()))
        {
            throw new IOException("Invalid linked object file name");
        }
        // Returns a File built from the given, non-canonical path; the check above applied to
        // where that path resolves.
        return new File(fileLroPath);
    }

    /*
     * Performs a cube view operation on the cube view connection of the
     * borrowed session.
     * 
     * sessionID
     *            session ID for borrow session
     * dataArr
     *            grid data passed from client
     * operation
     *            operation number
     * queriedDataRange
     *            DataRanges passed from client
     * reportDesc
     *            operation specific arguments passed from client
     * reportOptions
     *            operation specific options
     * Return:
     *            Corresponding data
     */
    @SuppressWarnings(
    {
            "deprecation", 
            "unchecked"
    })
    private Serializable performCubeViewOperation_internal(String sessionID, EssGValue[][] dataArr, int operation,
            EssGDataRange[] queriedDataRange, Serializable reportDesc, long reportOptions, EssGGridOption gridOption)
            throws EssException
    {
        // finalExp records the exception thrown from the Throwable handler so finally can throw it
        // again after cleanup.
        SVSession session = null;
        EssException finalExp = null;
        Object cvConnection = null;

        try
        {

            session = SVSession.borrowSession(sessionID);
            // The plugin result is discarded; the connection read next is the one every operation
            // below works on.
            session.getOrbPlugin();
            cvConnection = session.getCubeViewConnection();

            // Write operations are refused in cluster mode.
            if (session.isClusterMode() && (operation == 9
                    || operation == 6
                    || operation == 7
                    || operation == 33
                    || operation == 34
                    || operation == 38
                    || operation == 40))
                throw new EssException("Write_operations_are_currently_not_allowed_in_cluster_mode",
                        EssGlobalStrings.NOARGS, 3, 5);

            // For updates on outlines of other types than 3, turn off grid options 6 and 7.
            if ((session.getOutlineInfoCache().getOutlineProps().outlineType != 3)
                    && ((operation == 9)))
            {
                // Options 6 and 7 are the ones setCubePreferences fills from the suppress-missing
                // and suppress-zeros preferences. setCubePreferences runs next and sets them again
                // only when grid options are given; update passes none.
                EssOlapDataQueryService.setGridOption((EssGConnection) cvConnection,
                        (short) 6, false);
                EssOlapDataQueryService.setGridOption((EssGConnection) cvConnection,
                        (short) 7, false);
            }

            // Applies the preferences first. A null connection is rejected there, and null options
            // leave the connection as it is. Perspectives are set only when options exist.
            setCubePreferences(session, cvConnection, gridOption);

            if (gridOption != null)  {
                setGridPerspective(session, cvConnection, gridOption.getPerspectives());
            }

            switch (operation)
            {
            // Operation 17, raw MDX: sets request id 32, then runs the query with the session's
            // application and cube and the request array built by executeMdxQuery.
            case 17:

                session.setRequestID(32);

                DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_MDX_REPORT", null, "");
                
                return (Serializable) EssOlapDataQueryService.performRawMdxQuery(cvConnection, session.getAppName(), session.getCubeName(), reportDesc);
                
            // Operation 31, drill-through: request id 28 when listing (options -1) and 29 when
            // executing. A two-string description supplies the two strings for hisDrillThrough;
            // any other shape gives nulls.
            case 31:

                session.setRequestID(reportOptions == -1L ? 28 : 29);
                String appName = null;
                String cubeName = null;
                String[] apAndCb = (String[]) reportDesc;
                if( apAndCb != null && apAndCb.length == 2 ) {
                    appName = apAndCb[0];
                    cubeName = apAndCb[1];
                }
                return hisDrillThrough(session, appName, cubeName, cvConnection, dataArr, queriedDataRange, reportOptions);

            default:
                // Operation 33 creates a linked object. A note type (options 2) carries only the
                // note text. Other types carry a description, a file name and optional content,
                // which is written under the data directory before the server call.
                if (operation == 33)
                {
                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_CREATE_LRO", null, "");
                    
                    File aFile = null;
                    try{

                        EssGLRODesc lroDescObj = new EssGLRODesc();
                        lroDescObj.setUsername(session.getUserName());

                        Serializable[] lroInfo = (Serializable[])reportDesc;
                        lroDescObj.setUsLinkObjType((short)reportOptions);
                        
                        EssGLROInfo lroInfoObj = null;
                        
                        // Description slots: 0 is the note or description, 1 the file name
                        // relative to the data directory, 2 the content bytes or null.
                        if((short)reportOptions == 2) {
                            lroDescObj.setNote((String)lroInfo[0]);
                        }
                        else {
                            lroInfoObj = new EssGLROInfo();
                            byte[] lroContent = (byte[])lroInfo[2];
                            
                            if(lroContent != null) {
            
                                // Save the object content to the data directory
                                String dataDir = EssOrbPluginDirect.s_engCxt.config.getStringValue("system.dataDir");
                                // The name is joined to the data directory and checked to stay
                                // inside it before the bytes are written. The stored object name
                                // then becomes the full path.
                                String fileLroPath = dataDir + "/" +  lroInfo[1];
                                File lroFile = lroFileInDataDir(dataDir, fileLroPath);
                                aFile = lroFile;
                                RandomAccessFile raf = new RandomAccessFile(aFile, "rw");
                                raf.write( (byte[]) lroInfo[2] );
                                lroInfo[1] = fileLroPath;
                                raf.close();
                            }
                            
                            lroInfoObj.setDesc((String)lroInfo[0]);
                            lroInfoObj.setObjName((String)lroInfo[1]);
                            lroDescObj.setLroInfo(lroInfoObj);
                        }
                        
                        lroDescObj.setLastUpdate(System.currentTimeMillis() / 1000);

                        // Begin, send, perform, end: the order each grid request follows on the
                        // connection.
                        EssOlapDataQueryService.beginCreateLRO(cvConnection, queriedDataRange, lroDescObj, 16L);
                        EssOlapDataQueryService.sendData(cvConnection, dataArr);
                        EssOlapDataQueryService.performOperation(cvConnection);
                        EssOlapDataQueryService.endOperation(cvConnection);
                    }
                    finally
                    {
                        // The written file is deleted after the request, even when the request
                        // fails; a delete error is only printed.
                        if(aFile != null)
                        {
                            try
                            {
                                aFile.delete();
                            } catch (Throwable t)
                            {
                                System.out.println("Cannot delete temporary file: " + t.getMessage());
                            }
                        }
                    }
                    return null;
                }
                else if(operation == 34)
                {
                    // Operation 34 deletes the linked objects of the sent ranges, following the
                    // begin, send, perform, end order.
                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_DELETE_LROS", null, "");

                    EssOlapDataQueryService.beginDeleteLROs(cvConnection, queriedDataRange);
                    EssOlapDataQueryService.sendData(cvConnection, dataArr);
                    EssOlapDataQueryService.performOperation(cvConnection);
                    EssOlapDataQueryService.endOperation(cvConnection);
                    return null;
                }
                else if( operation == 38)
                {
                    // Operation 38 deletes one linked object, whose index arrives in the options.
                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_DELETE_LRO", null, "");

                    EssOlapDataQueryService.deleteLRO(cvConnection, reportOptions); 
                    return null;
                }
                else if( operation == 41) {
                    // Operation 41 drills across with a new grid and the drill type from the
                    // options. The results are read before endOperation and packed without cell
                    // status, metadata or pov members.
                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_DRILL_ACROSS", null, "");
                    
                    EssOlapDataQueryService.beginDrillAcross(cvConnection, EssOlapDataQueryService.newGrid(cvConnection),
                            reportOptions, queriedDataRange, 0);
                    
                    EssOlapDataQueryService.sendData(cvConnection, dataArr);
                    String[] colInfo = EssOlapDataQueryService.performOperation(cvConnection);
                    int[][] cellStatus = null;
                    
                    EssGDataRange drillResultSet = EssOlapDataQueryService.getResults(cvConnection);
                    EssGValue[][] oneCubeDataResult = EssOlapDataQueryService.getRows(cvConnection, drillResultSet);
                    
                    EssOlapDataQueryService.endOperation(cvConnection);
                    Boolean format = (Boolean) EssOlapDataQueryService.getGridOption(cvConnection, (short) 24);
                    
                    ArrayList ver = convEssGValueArrArr_to_Vector(oneCubeDataResult, 
                                                            colInfo, 
                                                            cellStatus, 
                                                            format, 
                                                            null, 
                                                            null);
                    return ver;
                }
                else if (operation == 40)
                {
                    // Operation 40 updates one linked object. The options hold its index, and the
                    // description holds description, name, content and type, with a type of 2
                    // meaning a note. lroOptFields 0x03 is sent for every update.
                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_UPDATE_LRO", null, "");

                    File aFile = null;
                    try{
                        Serializable[] lroInfo = (Serializable[])reportDesc;
                        String linkDesc = (String)lroInfo[0];
                        String linkName = (String)lroInfo[1];
                        byte[] fileContent =  (byte[])lroInfo[2];
                        short linkType = ((Short)lroInfo[3]).shortValue();
                        long indicator = reportOptions;
                        EssGLRODesc lroDescObj = new EssGLRODesc();
                        lroDescObj.setUsLinkObjType(linkType);
                        lroDescObj.setUsername( session.getUserName() );
                        lroDescObj.setLastUpdate(System.currentTimeMillis() / 1000);
                        long lroOptFields = 0x03;
                        // Type 2 sets only the note. Other types update the description and name
                        // of the object's existing info, writing new content first when given,
                        // with the same data directory check as creation.
                        if( linkType == 2 )
                        {
                            lroDescObj.setNote(linkDesc);
                        }
                        else
                        {
                            if( fileContent != null )
                            {
                                // Save the object content to the data directory
                                String dataDir = EssOrbPluginDirect.s_engCxt.config.getStringValue("system.dataDir");
                                String fileLroPath = dataDir + "/" +  linkName;
                                File lroFile = lroFileInDataDir(dataDir, fileLroPath);
                                aFile = lroFile;
                                RandomAccessFile raf = new RandomAccessFile(aFile, "rw");
                                raf.write(fileContent);
                                linkName = fileLroPath;
                                raf.close();
                            }
                            
                            EssGLROInfo lroInfoObj = lroDescObj.getLroInfo();
                            lroInfoObj.setDesc(linkDesc);
                            lroInfoObj.setObjName(linkName);
                        }
                        
                        EssOlapDataQueryService.updateLRO(cvConnection, indicator, lroDescObj, lroOptFields );
                        return null;
                    }
                    finally
                    {
                        if(aFile != null)
                        {
                            try
                            {
                                aFile.delete();
                            } catch (Throwable t)
                            {
                                System.out.println("Cannot delete temporary file: " + t.getMessage());
                            }
                        }
                    }              
                }
                else if(operation == 39)
                {
                    // Operation 39 fetches a linked object's file into a data-directory file named
                    // after the current time in milliseconds, reads it into memory, and deletes
                    // it. The bytes are returned in a one-element Vector.
                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_GET_LRO", null, "");
                    Vector lroInfoVect = new Vector(1);
                    File aFile = null;
                    try{
                        String fileLroPath = EssOrbPluginDirect.s_engCxt.config.getStringValue("system.dataDir") + "/" +  System.currentTimeMillis();

                        EssOlapDataQueryService.getLRO(cvConnection, reportOptions, fileLroPath, 1L);
                        aFile = new File(fileLroPath);
                        // The whole file is read into a single array, so its length must fit in an
                        // int.
                        RandomAccessFile raf = new RandomAccessFile( aFile, "r");
                        // Read the file
                        byte b[] = new byte[(int)raf.length()];
                        raf.readFully(b);
                        raf.close();
                        // Return the byte[] back to the client
                        lroInfoVect.addElement(b);
                        return lroInfoVect;
                    }
                    finally
                    {
                        if (aFile != null)
                        {
                            try
                            {
                                aFile.delete();
                            } catch (Throwable t)
                            {
                                System.out.println("Cannot delete file. Error: " + t.getMessage());
                            }
                        }
                    }
                }
                else if(operation == 35)
                {
                    // Operation 35 lists the linked objects of the ranges and returns them
                    // together with the first non-empty member combination found among them, or
                    // null.
                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_DRILL_LINK", null, "");

                    EssLinkedObject[] loArr = performDrillOrLink(cvConnection, dataArr, queriedDataRange);

                    Vector ver = new Vector(2);
                    String[] stringArr = null;

                    if (loArr != null)
                    {
                        for (EssLinkedObject elo : loArr)
                        {
                            stringArr = elo.getMemberCombination();
                            if (stringArr != null && stringArr.length > 0)
                                break;
                        }
                    }

                    ver.addElement(loArr);
                    ver.addElement(stringArr);

                    return ver;

                }
                else if( operation == 36 )
                {
                    // Operation 36 reads the member combination of the cell at the first range's
                    // start row and column, and returns it in a one-element Vector.
                    DsfLoggingService.logInfo( "com.ralnetia.smartview.resources.svMessages", "PCVO_DATA_POINT", null, "" );
                      
                    EssOlapDataQueryService.beginDataPoint(cvConnection, queriedDataRange[0].getStartRow(), queriedDataRange[0].getStartColumn());
                
                    EssOlapDataQueryService.sendData(cvConnection, dataArr);

                    EssOlapDataQueryService.performOperation(cvConnection);
                        
                    EssGDataPointResults datPointResObj = EssOlapDataQueryService.getDataPointResults(cvConnection);
                    
                    String[] mbrsArr = new String[ datPointResObj.getMembers().length];
                    
                    if (datPointResObj != null) 
                    {
                        for(int j=0; j< datPointResObj.getMembers().length; j++)
                        {
                            mbrsArr[j] = datPointResObj.getMembers()[j];
                        }
                    }
                        
                    EssOlapDataQueryService.endOperation(cvConnection);
                    
                    Vector ver = new Vector(1);
                    ver.addElement(mbrsArr);
                
                    return ver;
                }
                else if (operation == 12)
                {
                    // Operation 12, conditional retrieve named by the description string, with
                    // request id 15. A null grid is sent as null.
                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_COND_RETRIEVE", null, "");

                    session.setRequestID(15);
                    EssOlapDataQueryService.beginConditionalRetrieve(cvConnection, (String) reportDesc, reportOptions);

                    if (dataArr != null)
                        EssOlapDataQueryService.sendData(cvConnection, dataArr);
                    else
                        EssOlapDataQueryService.sendData(cvConnection, (EssGValue[][]) null);

                    String[] colInfo = EssOlapDataQueryService.performOperation(cvConnection);
                    EssGDataRange resultSet = EssOlapDataQueryService.getResults(cvConnection);

                    EssGValue[][] resArr = EssOlapDataQueryService.getRows(cvConnection, resultSet);
                    EssOlapDataQueryService.endOperation(cvConnection);
                    Boolean format = (Boolean) EssOlapDataQueryService.getGridOption(cvConnection, (short) 24);
                    int[][] cellStatus = null;
                    EssGridMetaData gmd = ((EssGConnection)cvConnection).getGridMetaData();
                    String[] pov = null;

                    ArrayList ver = convEssGValueArrArr_to_Vector(resArr, colInfo, cellStatus, format, gmd, pov);
                    return ver;
                }
                else if (operation == 13)
                {
                    // Operation 13, conditional zoom-in on the first range, using the description
                    // as the condition name and request id 19.
                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_COND_ZOOMIN", null, "");

                    session.setRequestID(19);
                    EssOlapDataQueryService.beginConditionalZoomIn(cvConnection, queriedDataRange[0],
                            (String) reportDesc, reportOptions);
                    
                    if (dataArr != null)
                        EssOlapDataQueryService.sendData(cvConnection, dataArr);
                    else
                        EssOlapDataQueryService.sendData(cvConnection, (EssGValue[][]) null);
                    
                    String[] colInfo = EssOlapDataQueryService.performOperation(cvConnection);
                    EssGDataRange resultSet = EssOlapDataQueryService.getResults(cvConnection);
                    
                    EssGValue[][] resArr = EssOlapDataQueryService.getRows(cvConnection, resultSet);
                    EssOlapDataQueryService.endOperation(cvConnection);
                    Boolean format = (Boolean) EssOlapDataQueryService.getGridOption(cvConnection, (short) 24);
                    int[][] cellStatus = null;
                    EssGridMetaData gmd = ((EssGConnection)cvConnection).getGridMetaData();
                    String[] pov = null;

                    ArrayList ver = convEssGValueArrArr_to_Vector(resArr, colInfo, cellStatus, format, gmd, pov);
                    return ver;
                }
                else if (operation == 16)
                {
                    // Operation 16, cascade report. Description slots 0 and 1 are booleans, 3 to 7
                    // strings, and 8 a comma list of levels with one entry per range; slot 2 is
                    // not read. Two ranges with "1,2" give levels [1, 2]. Fewer entries than
                    // ranges ends in an index error, reported as a failed operation.
                    int iNoOfCascReports = 0;

                    DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_CASCADING_REPORT", null, "");

                    String cascadingInfoArr[] = (String[])reportDesc;
                    
                    String[] strArr = EssObject.convStrToStrArr(cascadingInfoArr[8],",");

                    long[] hierLevelsArr = new long[queriedDataRange.length];

                    for (int i = 0; i < hierLevelsArr.length; i++)
                    {
                        hierLevelsArr[i] = Long.parseLong(strArr[i]);
                    }
                    
                    EssOlapDataQueryService.beginCascade(cvConnection, queriedDataRange, new EssGCascadeInfo(Boolean
                            .valueOf(cascadingInfoArr[0]), Boolean.valueOf(cascadingInfoArr[1]), hierLevelsArr,
                            cascadingInfoArr[3], cascadingInfoArr[4], cascadingInfoArr[5], cascadingInfoArr[6],
                            cascadingInfoArr[7]), reportOptions);

                    if (dataArr != null)
                        EssOlapDataQueryService.sendData(cvConnection, dataArr);
                    else
                        EssOlapDataQueryService.sendData(cvConnection, (EssGValue[][]) null);

                    String[] colInfo = EssOlapDataQueryService.performOperation(cvConnection);

                    // Each cascade report is converted separately, all sharing the column info
                    // from the single perform call, and the reports are returned as an array.
                    iNoOfCascReports = EssOlapDataQueryService.getNumberOfCascadeReports(cvConnection);

                    Serializable[] oArr = new Serializable[iNoOfCascReports];

                    for (int i = 0; i < iNoOfCascReports; i++)
                    {
                        oArr[i] = (Serializable) convEssGValueArrArr_to_Vector(EssOlapDataQueryService.getCascadeReport(
                                cvConnection, i), colInfo, null, (Boolean) EssOlapDataQueryService.getGridOption(
                                cvConnection, (short) 24), null, null);
                    }

                    EssOlapDataQueryService.endOperation(cvConnection);
                    return oArr;
                }
                else
                {

                    // The remaining operations only start their request here. The shared code
                    // after this chain sends the data, performs the request and reads the result.
                    if (operation == 1)
                    {
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_RETRIEVE", null, "");

                        session.setRequestID(14);
                        EssOlapDataQueryService.beginRetrieve(cvConnection, reportOptions);
                    }
                    else if (operation == 0)
                    {
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_REPORT", null, "");

                        session.setRequestID(30);
                        
                        String[] queryInfo = (String[]) reportDesc;
                        
                        // When slot 1 is "true", the report runs through the main API and only the
                        // output file name is returned. Otherwise it starts as a grid report with
                        // slot 0 as the report text.
                        if( queryInfo[1].equalsIgnoreCase("true") )
                        {
                            String fileName = EssOlapDataQueryService.execReportUsingMainApi(cvConnection, queryInfo[0], true, null, null);
                            Vector reportFileName = new Vector(1);
                            reportFileName.addElement( fileName );
                            return reportFileName;
                        }
                        
                        EssOlapDataQueryService.beginReport(cvConnection, queryInfo[0], reportOptions);
                    }
                    else if (operation == 14
                            || operation == 15)
                    {
                        // Operations 14 and 15 run a calc through the main API. Slot 0 is the
                        // script and slot 1 the database, which falls back to the session cube
                        // when empty.
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_CACLULATE", null, "");

                        session.setRequestID(24);
                        String[] calcScriptInfoArr = (String[]) reportDesc;
                        
                        String calcDBName = calcScriptInfoArr[1];
                        if( calcDBName == null || calcDBName.length() == 0 )
                        {
                            calcDBName = session.getCubeName();
                        }

                        return (Serializable) (EssOlapDataQueryService.calcUsingMainApi(cvConnection, session.getAppName(), calcDBName,
                                calcScriptInfoArr[0], operation, null));

                    }
                    else if (operation == 11)
                    {
                        // Operation 11 mirrors operation 0 for a report file, and passes the
                        // session's application and cube on the main-API path.
                        DsfLoggingService
                                .logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_REPORT_FILE", null, "");

                        session.setRequestID(31);

                        String[] queryInfo = (String[]) reportDesc;
                        
                        if( queryInfo[1].equalsIgnoreCase("true") )
                        {
                            String fileName = EssOlapDataQueryService.execReportUsingMainApi( cvConnection, queryInfo[0],
                                false, session.getAppName(), session.getCubeName() );
                            Vector reportFileName = new Vector(1);
                            reportFileName.addElement( fileName );
                            return reportFileName;
                        }

                        EssOlapDataQueryService.beginReportFile(cvConnection, queryInfo[0], reportOptions);

                    }
                    else if (operation == 4)
                    {
                        // Zoom in with request id 18 on the given ranges and options.
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_ZOOM_IN", null, "");

                        session.setRequestID(18);
                        EssOlapDataQueryService.beginZoomIn(cvConnection, queriedDataRange, reportOptions);
                    }
                    else if (operation == 5)
                    {
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_ZOOM_OUT", null, "");

                        session.setRequestID(20);
                        EssOlapDataQueryService.beginZoomOut(cvConnection, queriedDataRange, reportOptions);
                    }
                    else if (operation == 8)
                    {
                        // Pivot on two ranges. The description, when given, is the member list
                        // that pivotPOV sends.
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_PIVOT", null, "");

                        session.setRequestID(21);
                        
                        String[] mbrsInfo = null;
                        mbrsInfo = (String[]) reportDesc;
                        
                        EssOlapDataQueryService.beginPivot(cvConnection, queriedDataRange[0], queriedDataRange[1],
                                reportOptions, mbrsInfo);
                        
                    }
                    else if (operation == 18)
                    {
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_PIVOT", null, "");

                        session.setRequestID(21);
                        EssOlapDataQueryService.beginPivotToPov(cvConnection, queriedDataRange[0], queriedDataRange[1],
                                reportOptions);
                    }
                    else if (operation == 2)
                    {
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_KEEP_ONLY", null, "");

                        session.setRequestID(16);
                        EssOlapDataQueryService.beginKeepOnly(cvConnection, queriedDataRange, reportOptions);
                    }
                    else if (operation == 3)
                    {
                        // Remove only starts its request without setting a request id, unlike keep
                        // only.
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_REMOVE_ONLY", null,
                                "");
                        EssOlapDataQueryService.beginRemoveOnly(cvConnection, queriedDataRange, reportOptions);
                    }
                    else if (operation == 9)
                    {
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_UPDATE", null, "");

                        session.setRequestID(33);
                        EssOlapDataQueryService.beginUpdate(cvConnection, reportOptions);
                    }
                    else if (operation == 6)
                    {
                        // Lock starts a request without a request id; like update, it returns only
                        // the column info.
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_LOCK", null, "");

                        EssOlapDataQueryService.beginLock(cvConnection);
                    }
                    else if (operation == 7)
                    {
                        // Unlock completes in one call and returns null, skipping the shared send
                        // and perform.
                        DsfLoggingService.logInfo("com.ralnetia.smartview.resources.svMessages", "PCVO_UNLOCK", null, "");

                        EssOlapDataQueryService.unlock(cvConnection);

                        return null;
                    }
                    else if (operation == 10)
                    {
                        // Operation 10 is rejected, as is any code not handled above.
                        throw new EssException("OPERATION_NOT_SUPPORTED", EssGlobalStrings.NOARGS,
                                5, 5);
                    }
                    else
                    {
                        throw new EssException("INVALID_OPERATION", EssGlobalStrings.NOARGS,
                                5, 5);
                    }

                    // Report operations 0 and 11 send no grid. All other operations send dataArr,
                    // which may be null.
                    if (operation != 0
                            && operation != 11)
                    {
                        EssOlapDataQueryService.sendData(cvConnection, dataArr);
                    }

                    // performOperation returns the column info, which becomes the second list
                    // element or, for update and lock, the whole result.
                    String[] queryInfo = EssOlapDataQueryService.performOperation(cvConnection);

                    // Update and lock return the column info only; other operations return the result grid.
                    if( operation != 9 &&
                            operation != 6 )
                    {
                        EssGDataRange drillResultSet = null;
                        int[][] cellStatus = null;
                        // Both flags are fixed to true, so results always come with formula info
                        // converted into cell status, and rows are always read.
                        boolean isFormulaData = true; 
                        boolean returnRows = true;

                        if( isFormulaData )
                        {
                            Object[] objArr = EssOlapDataQueryService.getResultsEx(cvConnection);
                            drillResultSet = (EssGDataRange) objArr[0];
                            cellStatus = session.getOrbPlugin().convFormulaInfoToIntArrArr(
                                (EssGFormulaInfo[]) objArr[1]);
                        }
                        else
                        {
                            drillResultSet = EssOlapDataQueryService.getResults(cvConnection);
                        }

                        if( returnRows )
                        {
                            EssGValue[][] oneCubeDataResult = EssOlapDataQueryService.getRows(cvConnection, drillResultSet);
                            EssOlapDataQueryService.endOperation(cvConnection);
                            Boolean format = (Boolean) EssOlapDataQueryService.getGridOption(cvConnection, (short) 24);

                            // Grid metadata and the extra pivot pov members are read after
                            // endOperation and become list slots 3 and 4.
                            EssGridMetaData gmd = ((EssGConnection)cvConnection).getGridMetaData();
                            String[] aggrExpMembers = ((EssGConnection)cvConnection).getaddnlpovmbrsforpivot();

                            ArrayList ver = convEssGValueArrArr_to_Vector(oneCubeDataResult, queryInfo, cellStatus, format, gmd, aggrExpMembers);
                            return ver;
                        }
                        else {
                            return null;
                        }
                    }
                    else
                    {
                        // Update and lock end the request and return only the column info array.
                        EssOlapDataQueryService.endOperation(cvConnection);
                        return queryInfo;
                    }
                }

            }
        } catch (EssMAPIException emex)
        {
            String ExceptionMsg = "";
            int oracleE = emex.getErrorNo();

            EssException essE;
            // A MAPI error number of 0 or less gives a plain exception with the server message, or
            // the internal services error text when that message is null. A positive number gives
            // an exception carrying the number and message, prefixed with the OLAP error text as
            // in "(number): text".
            if (oracleE <= 0)
            {
                if (emex.getErrorMessage() == null)
                {
                    ExceptionMsg += DsfResourceBundle.sm_getString("Internal_Provider_Services_Error");
                } else
                {
                    ExceptionMsg += emex.getErrorMessage();
                }

                essE = new EssException(ExceptionMsg);
                throw essE;
            } else
            {
                ExceptionMsg += DsfResourceBundle.sm_getString("OLAP_Error") + " (" + oracleE + "): "
                        + emex.getErrorMessage();

                essE = new EssException(4, ExceptionMsg, emex.getErrorNo(), emex.getErrorMessage());
                essE.setLogMessage(EssGeneralMessage.getSystemMessageString("OLAP_Error", EssGlobalStrings.NOARGS,
                        3)
                        + " ("
                        + emex.getErrorNo()
                        + "): "
                        + emex.getErrorMessage());
                throw essE;
            }
        } catch (Throwable t)
        {
            EssLogger.writeException(t);

            EssException ex = null;

            // Out of memory gets a fixed message, an EssException passes through unchanged, and
            // anything else is wrapped with CANNOT_PERFORM_CUBE_VIEW_OPERATION plus its message.
            if (t instanceof OutOfMemoryError){
                ex = new EssException("Cannot_perform_cube_view_operation._Out_of_memory_error.",
                        EssGlobalStrings.NOARGS, 3, 5);
            } else if (t instanceof EssException)
            {
                ex = (EssException) t;
            } else
            {
                ex = new EssException(MessageBundle.getMessage("CANNOT_PERFORM_CUBE_VIEW_OPERATION") + t.getMessage());

                ex.setLogMessage(EssGeneralMessage.getSystemMessageString("CANNOT_PERFORM_CUBE_VIEW_OPERATION",
                        EssGlobalStrings.NOARGS, 5)
                        + t.getMessage());
            }

            finalExp = ex;

            throw ex;

        } finally
        {
            try
            {
                // Clears the request id and returns the session. An EssException from this cleanup
                // replaces the pending one. Any other cleanup exception, such as the null session
                // left by a failed borrow, is swallowed so finalExp can still be thrown.
                session.setRequestID(0);

                SVSession.returnSession(session);

            } catch (EssException e) {
                throw e;
            } catch (Exception e)
            {
            }

            if (finalExp != null)
                throw finalExp;
        }
    }


	/**
	 * Starts a drill-or-link request on the grid connection for the ranges, sends the grid and
	 * performs it. The cell link results are then turned into linked objects by the plugin.
	 */
	private EssLinkedObject[] performDrillOrLink(
			Object inCurrentSheetGridHandle, EssGValue[][] msgData,
			EssGDataRange[] dataRangeArray) throws Exception {
		EssLinkedObject[] AyLinkObjects = null;
		EssOlapDataQueryService.beginDrillOrLink(inCurrentSheetGridHandle,
				dataRangeArray, 0L);
		EssOlapDataQueryService.sendData(inCurrentSheetGridHandle, msgData);
		EssOlapDataQueryService.performOperation(inCurrentSheetGridHandle);
		EssGCellLinkResults clr = EssOlapDataQueryService
				.getCellLinkResults(inCurrentSheetGridHandle);

		AyLinkObjects = EssOrbPluginDirect.performDrillOrLink(inCurrentSheetGridHandle, clr);
		return AyLinkObjects;
	}

	/**
	 * Lists or executes drill-through reports for the cells of dataRangeArray. reportID -1 lists
	 * the reports and saves the grid and ranges on the session; any other value executes that
	 * report, reusing the saved grid when none is passed. Result shapes: empty when no cell has a
	 * link of type 5, [TRUE] when connecting fails, [FALSE, report rows] when listing, [data
	 * types, header and data rows] when executing.
	 */
	private Serializable hisDrillThrough(SVSession session_p,
			String strRequestUserName, String strRequestPassword,
			Object inCurrentSheetGridHandle, EssGValue[][] msgData,
			EssGDataRange[] dataRangeArray, long reportID) throws Exception {

		EssLogger.logDebug("Reached EdsProviderImpl.hisDrillThrough");

		ArrayList result = new ArrayList();

		int iDataTypes[] = null;
		String strResultArray[][] = null;
		int iDataType = 7;

		boolean bAddForDrillThrough = false;

		long oDTConnection = 0;
		EssGDTReport[] AyReports = null;
		EssGDTData[] AyData = null;

		if (reportID != -1) {
			EssLogger.logDebug("hisDrillThrough: Performing Execute Drill Through Report. Report ID is : "
							+ reportID);
			// fall back to the grid and ranges saved by the last report listing
			if (msgData == null && dataRangeArray == null) {
				msgData = session_p.getLastListDTReportGrid();
				dataRangeArray = session_p.getLastListDTReportRanges();
			}
		} else {
			EssLogger.logDebug("hisDrillThrough: Performing List Drill Through reports.");
			// Listing clears the saved grid first, so a failed listing leaves nothing for a later
			// execute to reuse.
			session_p
					.setLastListDTReportGridnRanges((EssGValue[][]) null, null);

		}

		try {

			EssOlapDataQueryService.beginDrillOrLink(inCurrentSheetGridHandle,
					dataRangeArray, 0L);
			EssOlapDataQueryService.sendData(inCurrentSheetGridHandle, msgData);
			EssOlapDataQueryService.performOperation(inCurrentSheetGridHandle);
			EssGCellLinkResults results = EssOlapDataQueryService
					.getCellLinkResults(inCurrentSheetGridHandle);
			// Only drill data with link type 5 goes further; without it the still empty list is
			// returned.
			if (results != null) {
				EssGDrillData[] dd = results.getDrillData();
				if (dd != null) {
					for (int i = 0; i < dd.length; i++) {
						if (dd[i].getUsLinkObjType() == 5) {
							bAddForDrillThrough = true;
							break;
						}
					}
				}
			}

			if (!bAddForDrillThrough) {
				return result;
			}

			// With token login, the connection is given the session's token when it does not hold
			// one yet.
			if (session_p.isPasswordToken()) {
				String CSSToken = EssOlapDataQueryService.getCssToken(inCurrentSheetGridHandle);
				if (CSSToken == null){
					CSSToken = session_p.getCSSToken();
					EssOlapDataQueryService.setCssToken(inCurrentSheetGridHandle, CSSToken);
				}
			}

			EssLogger.logDebug("hisDrillThrough: Getting EssDTConnection handle");
			// The drill-through connection handle is released in finally only when it is positive.
			oDTConnection = EssOlapDataQueryService.dtRequestDrillThrough(inCurrentSheetGridHandle, dataRangeArray);

			EssGDTInfo dtInfo = EssOlapDataQueryService.dtGetInfo(oDTConnection);
			// Only when both strings are non-empty are they written into the drill-through info as
			// user name and password.
			if (strRequestUserName != null && strRequestUserName.length() > 0
					&& strRequestPassword != null
					&& strRequestPassword.length() > 0) {
				dtInfo.setUsername(strRequestUserName);
				dtInfo.setPassword(strRequestPassword);
				EssLogger.logDebug("hisDrillThrough: Setting DTInfo in DT Connection");
				EssOlapDataQueryService.dtSetInfo(
						oDTConnection, dtInfo);
			}

			try {
				EssLogger.logDebug("hisDrillThrough: Connecting to EIS and fetching dt report lists");
				EssOlapDataQueryService.dtConnect(oDTConnection);
			} catch (EssMAPIException es) {
				result.add(0, Boolean.TRUE);
				return result;
			}

			if (reportID == -1) {
				result.add(0, Boolean.FALSE);
			}

			EssLogger.logDebug("hisDrillThrough: Getting  pre-fetched dt reports");
			AyReports = EssOlapDataQueryService.dtListReports(inCurrentSheetGridHandle, oDTConnection);

			if (reportID == -1) {
				// Each listed report becomes a row of five strings: name, row governor, time
				// governor, customize flag and its position as text, for example "2" for the third
				// report.
				String d[][] = new String[(AyReports != null) ? AyReports.length : 0][5];
				result.add(1, d);
				if (AyReports != null) {
					for (int i = 0; i < AyReports.length; i++) {
						d[i][0] = AyReports[i].getName();
						d[i][1] = "" + AyReports[i].getRowGoverner();
						d[i][2] = "" + AyReports[i].getTimeGoverner();
						d[i][3] = "" + AyReports[i].getCustomize();
						d[i][4] = "" + i;
					}
				}

				// Saving the grid and ranges here is what lets an execute call with a null grid
				// reuse them.
				session_p.setLastListDTReportGridnRanges(msgData, dataRangeArray);
				return result;
			}

			if (reportID == -1) {
				return result;
			}

			EssLogger.logDebug("hisDrillThrough: Executing report report ID :"
					+ reportID);

			// Executes the report, then reads the column headers and data over the same
			// drill-through connection.
			EssOlapDataQueryService.dtExecuteReport(oDTConnection, reportID);
			EssGDTHeader AyHeaders[] = EssOlapDataQueryService.dtGetHeader(inCurrentSheetGridHandle, oDTConnection);

		       String[] strHeaders = null;
             iDataTypes = null;
			String[] strAliases = null;

			if (AyHeaders != null) {
				strHeaders = new String[AyHeaders.length];
				iDataTypes = new int[AyHeaders.length];
				strAliases = new String[AyHeaders.length];

				for (int i = 0; i < AyHeaders.length; i++) {
					strHeaders[i] = AyHeaders[i].getData();
					// Server header types map to result codes: 0 to 3, 1 to 5, 2 to 7, 8 to 6, 11
					// to 9, and any other to 7.
					switch (AyHeaders[i].getDataType()) {
					case 0:
						iDataType = 3;
						break;
					case 1:
						iDataType = 5;
						break;
					case 2:
						iDataType = 7;
						break;
					case 8:
						iDataType = 6;
						break;
					case 11:
						iDataType = 9;
						break;
					default:
						iDataType = 7;
						break;
					}

					iDataTypes[i] = iDataType;
					strAliases[i] = AyHeaders[i].getViewName();
				}
			}

			AyData = EssOlapDataQueryService.dtGetData(inCurrentSheetGridHandle,oDTConnection);

			String[][] strData = (String[][]) null;
			if (AyData != null) {
				// Cells arrive flat and rows are cells divided by headers, so 7 cells with 3
				// headers give 2 rows and the last cell is dropped.
				int num = AyData.length / AyHeaders.length;
				int numColumns = AyHeaders.length;
				int len = AyData.length;

				strData = new String[num][numColumns];
				int count = 0;

				for (int i = 0; i < num; i++) {
					for (int m = 0; m < numColumns; m++) {

						if (count < len) {
							strData[i][m] = AyData[count].getData();
							count++;
						}
					}

				}
			}

		    // Row 0 holds the headers and the data rows follow from row 1.
		    strResultArray = new String[((strData != null) ? strData.length : 0) + 1][AyHeaders.length];
			strResultArray[0] = strHeaders;

			if (strData != null) {
				System.arraycopy(strData, 0, strResultArray, 1, strData.length);
			}

			result.add(0, iDataTypes);
			result.add(1, strResultArray);
		} finally {
			// The drill-through connection is ended and the grid operation closed on every path.
			// Failures there are logged, not thrown.
			if (oDTConnection > 0) {
				try {
					EssOlapDataQueryService.dtEndDrillThrough(oDTConnection);
				} catch (EssMAPIException e) {
					DsfLoggingService.logWarning(
									"com.ralnetia.smartview.resources.svMessages",
									"DT_RESOURCE_RELEASE_FAILURE",
									new Object[] { e.getMessage() }, "");
					if (DsfLoggingService.sm_isLogDebug())
						DsfLoggingService.sm_logError(e);
				}
			}

			try {
				EssOlapDataQueryService
						.endOperation(inCurrentSheetGridHandle);
			} catch (EssMAPIException ignore) {
				if (DsfLoggingService.sm_isLogDebug()) {
					DsfLoggingService.sm_logDebug("Something wrong while release terminating the DT endOperation. Stacktrace:");
					DsfLoggingService.sm_logError(ignore);
				}
			}
			EssLogger.logDebug("Returning from EdsProviderImpl.hisDrillThrough");
		}

		return result;
	}

	/**
	 * Packs the results into a five-element list in fixed order: grid, column info, cell status,
	 * grid metadata, extra member names. The boolean parameter is not stored. Callers read slot 0
	 * for the grid, as drillAcross does.
	 */
	private ArrayList convEssGValueArrArr_to_Vector(EssGValue[][] EssGValue_Arr_Arr, String[] strRow_Supp_Rows, int[][] iDim_GetFormatting_Arr,
			boolean operationSuccessful, EssGridMetaData cubeInfo,
			String[] AttributeValues) {
		ArrayList v = new ArrayList(4);
		v.add(EssGValue_Arr_Arr);
		v.add(strRow_Supp_Rows);
		v.add(iDim_GetFormatting_Arr);
		v.add(cubeInfo);
		v.add(AttributeValues);
		return v;
	}

	/**
	 * Obtain the appropriate connection and perform an automatic logon if
	 * necessary to the RalnetiaMain context for a typed method.
	 *
	 * @return the main connection
	 */

	private long mainLogin(SVSession session_p) throws EssException {
		// Returns the main connection handle. It opens the main context when there is no
		// connection yet or the data source has changed, and fetches a token when the session has
		// none.
		EssMainConnectionContext ctx = session_p.getMainContext(true);

		long lMC = ctx.getConnection();

		// A changed data source closes the old context and forces the reopen below. The flag is
		// cleared so the next call reuses the new connection.
		if (session_p.isDataSourceChanged()) {
			EssMainConnectionContext ctx2 = session_p.getMainContext(false);

			ctx2.close(false);

			lMC = 0L;
			session_p.setIsDataSourceChanged(false);
		}

		// Opens the context when there is no handle or no main connection object, then reads the
		// handle again.
		if ((lMC == 0L) || (ctx.getMainConnection() == null)) {
			ctx.open();

			lMC = ctx.getConnection();
		}

		// A token is fetched only in Ralnetia mode 2. In other modes null is stored again, so this
		// check repeats on the next call.
		if ((session_p.getCSSToken() == null)
				|| (session_p.getCSSToken().length() < 1)) {
			// bIsForTrust is true when the session has an external user, and it is passed as
			// getCssToken's last argument.
			boolean bIsForTrust = false;
			session_p.getActualOlapServerName();
			String sRequestUserName = session_p.getUserName();
			String sExternalUser = session_p.getSmExternalUser();
			String sCSSToken = null;

			if (sExternalUser != null)
				bIsForTrust = true;
			try {
				// Only mode 2 requests a token; in every other mode sCSSToken stays null.
				if (session_p.getRalnetiaMode() == 2) {
					sCSSToken = getCssToken(session_p.getSessionID(),
							sRequestUserName, session_p.getPassword(), bIsForTrust);
				}
			} catch (Exception e) {
			if (e instanceof EssException) {
				EssException ex = (EssException) e;
				int i = ex.getNativeCode();
				// Native code 1030730 is logged as a warning and the session keeps a null token.
				// Other failures are logged and rethrown.
				if (i == 1030730) {
					EssLogger.logWarning(
							"com.ralnetia.smartview.resources.svMessages",
							"RETRIEVE_SSOTOKEN_ERROR",
							new Object[] { e.getMessage() }, "");
				}
				else {
					EssLogger.writeException(e);
					throw (EssException) e; }
				}
				else {
					EssLogger.writeException(e);
					throw (EssException) e; }

			}

			session_p.setCSSToken(sCSSToken);
		}

		return lMC;
	}

	/**
	 * The body is empty, so the finally-block calls that pair this with mainLogin have no effect.
	 */
	private void mainLogout(SVSession session_p) throws EssException {
	}

	/**
	 * Passes the option perspectives to the grid connection; the session argument is not used.
	 */
	private void setGridPerspective(SVSession session_p,
			Object inGridHandle, EssGGridOption.Perspective[] inPerspectives) {
		EssOlapDataQueryService.setGridPerspective(inGridHandle,
				inPerspectives);
	}

	/**
	 * Copies the client's grid preferences onto the connection as numbered grid options, plus
	 * several options set to true on every call. A null connection is always an error, and null
	 * preferences change nothing. Any failure is wrapped through ex_olap.
	 */
	private void setCubePreferences(SVSession session_p,
			Object inSheetGridHandle, EssGGridOption inOptionPrefsP)
			throws EssException {
		if (inSheetGridHandle == null) {
			EssException essEx = new EssException(
					DsfResourceBundle
							.sm_getString("No_active_connection_to_Ralnetia"));

			throw EssOrbPluginDirect.ex_olap(
					EssOrbPlugin.getMethodName(131076), essEx);
		}

		try {
			if (inOptionPrefsP != null) {
				// Options 1 to 8 take the drill level value, include selection, selection only,
				// selection group, indent, suppress missing, suppress zeros and suppress
				// underscore.
				EssOlapDataQueryService
						.setGridOption(
								inSheetGridHandle,
								(short) 1, inOptionPrefsP.getOptionDrillLevel()
										.getValue());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 2,
						inOptionPrefsP.getOptionIncludeSelection());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 3,
						inOptionPrefsP.getOptionSelOnly());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 4,
						inOptionPrefsP.getOptionSelGroup());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 5,
						inOptionPrefsP.getOptionIndent());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 6,
						inOptionPrefsP.getOptionSupressMissing());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 7,
						inOptionPrefsP.getOptionSupressZeros());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 8,
						inOptionPrefsP.getOptionSupressUnderscore());

				// Option 10 is the alias-names flag, 11 the alias table, 14 both names for row
				// dimensions, 15 repeat member names, 21 the empty-grid error and 23 data-less.
				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 10,
						inOptionPrefsP.getOptionAliasNames());

				// The alias table option is set only for a non-empty name; otherwise the
				// connection keeps its earlier value.
				String temp = inOptionPrefsP.getOptionAliasTable();
				if ((temp != null) && (temp.length() > 0)) {
					EssOlapDataQueryService.setGridOption(
							inSheetGridHandle, (short) 11, temp);
				}
				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 14,
						inOptionPrefsP.getOptionUseBothForRowDims());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 15,
						inOptionPrefsP.getOptionRepeatMemberNames());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 21,
						inOptionPrefsP.getOptionEmptyGridError());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 23,
						inOptionPrefsP.getOptionDataLess());

				// Options 24 to 28 are set in their own try blocks, so a connection that rejects
				// one still gets the rest.
				try {
					// Option 24 comes from the session, not from the preferences.
					// performCubeViewOperation_internal reads it back as the format flag.
					EssOlapDataQueryService.setGridOption(
							inSheetGridHandle, (short) 24,
							session_p.isSpanRelationalOk());
				} catch (Throwable ignore) {
				}
				try {
					EssOlapDataQueryService.setGridOption(
							inSheetGridHandle, (short) 25,
							inOptionPrefsP.getOptionFormulas());
				} catch (Throwable ignore) {
				}
				try {
					EssOlapDataQueryService.setGridOption(
							inSheetGridHandle, (short) 26,
							inOptionPrefsP.getOptionFormulaZoom());
				} catch (Throwable ignore) {
				}
				try {
					EssOlapDataQueryService.setGridOption(
							inSheetGridHandle, (short) 27,
							inOptionPrefsP.getOptionFormulaKAROnly());
				} catch (Throwable ignore) {
				}
				try {
					EssOlapDataQueryService.setGridOption(
							inSheetGridHandle, (short) 28,
							inOptionPrefsP.getOptionFormulaFill());
				} catch (Throwable ignore) {
				}

				// Options 33, 41, 39 and 38 are set to true on every call, whatever the
				// preferences say.
				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 33,
						true);
				// Options 34 and 200 are set only for BPM drill-through sessions.
				if (session_p.isBPMDrillThrough()) {
					EssOlapDataQueryService.setGridOption(
							inSheetGridHandle, (short) 34,
							true);
					EssOlapDataQueryService.setGridOption(
							inSheetGridHandle, (short) 200,
							inOptionPrefsP.isOptionColorCode());
				}

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 41,
						true);

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 53,
						inOptionPrefsP.getOptionUseExpenseType());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 40,
						inOptionPrefsP.isOptionProcessMissing());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 39,
						true);
				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 38,
						true);
				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 40,true);

				// The preference value is used unless the system-default flag is set, in which
				// case the session's Ralnetia option is used.
				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 36,
						!inOptionPrefsP.isSystemDefaultForEnableMngless() ? inOptionPrefsP.isOptionMeaningless() : session_p.getRalnetiaMeaninglessOption());


				// Option 51 controls the display of unknown members, and 41 is set to true once
				// more.
				EssOlapDataQueryService.setGridOption(inSheetGridHandle,
						(short) 51, inOptionPrefsP.getOptionDisplayUnknownMbrs());

				 EssOlapDataQueryService.setGridOption(inSheetGridHandle, (short)41, true);

				 // Options 42 and 43 need parity support on the main connection, and option 44
				 // also needs multi-member POV support. Both checks borrow the session again by
				 // its id.
				 if ( isParityEnabled( session_p.getSessionID() ) ) {
				     EssOlapDataQueryService.setGridOption( inSheetGridHandle, (short)42, inOptionPrefsP.getOptionGridMetaData() );
				     EssOlapDataQueryService.setGridOption(inSheetGridHandle, (short)43, true ) ;
				     if ( isMultiMemberPOVSupported( session_p.getSessionID() ) ) {
				         EssOlapDataQueryService.setGridOption( inSheetGridHandle, (short)44, inOptionPrefsP.getOptionSingleMbrPov());
				     }
				 }


			}
		} catch (Throwable ex) {
			throw EssOrbPluginDirect.ex_olap(EssOrbPlugin.getMethodName(131076),
					ex);
		}
	}

	/**
	 * Reads the connection's grid options back into a new EssGGridOption. An empty alias table
	 * reads as "Default" and a null latest member as "".
	 */
	private EssGGridOption getCubePreferences(Object inSheetGridHandle)
			throws EssException {
		EssGGridOption egogoRetVal = new EssGGridOption();
		try {

			egogoRetVal.setOptionEmptyGridError((Boolean) EssOlapDataQueryService
					.getGridOption(inSheetGridHandle, (short) 21));

			// Option 1 is read as a Short and turned into a DrillLevel.
			egogoRetVal.setOptionDrillLevel(RequestOptions.DrillLevel
					.createFromValue(((Short) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 1))
							.shortValue()));
			egogoRetVal
					.setOptionIndent((Short) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 5));

			String temp3 = (String) EssOlapDataQueryService.getGridOption(
					inSheetGridHandle, (short) 11);
			if ((temp3 == null) || (temp3.length() == 0))
				egogoRetVal.setOptionAliasTable("Default");
			else
				egogoRetVal.setOptionAliasTable(temp3);

			temp3 = (String) EssOlapDataQueryService.getGridOption(
					inSheetGridHandle, (short) 19);
			if (temp3 == null)
				temp3 = "";
			egogoRetVal.setOptionLatestMember(temp3);

			egogoRetVal
					.setOptionAliasNames((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 10));
			egogoRetVal
					.setOptionDataLess((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 23));
			egogoRetVal
					.setOptionIncludeSelection((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 2));
			egogoRetVal
					.setOptionLatest((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 18));
			egogoRetVal
					.setOptionRepeatMemberNames((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 15));
			egogoRetVal
					.setOptionSelGroup((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 4));
			egogoRetVal
					.setOptionSelOnly((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 3));
			egogoRetVal
					.setOptionSupressMissing((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 6));
			egogoRetVal
					.setOptionSupressUnderscore((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 8));
			egogoRetVal
					.setOptionSupressZeros((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 7));
			egogoRetVal
					.setOptionUseBothForRowDims((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 14));
			// Options 24 to 28 are read in their own try blocks, so one that fails leaves that
			// setting at its EssGGridOption default.
			try {
				egogoRetVal
						.setOptionSpanHybridAnalysis((Boolean) EssOlapDataQueryService
								.getGridOption(inSheetGridHandle, (short) 24));
			} catch (Throwable ignore) {
			}

			egogoRetVal
					.setOptionDisplayUnknownMbrs((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 51));

			try {
				egogoRetVal
						.setOptionFormulas((Boolean) EssOlapDataQueryService
								.getGridOption(inSheetGridHandle, (short) 25));
			} catch (Throwable ignore) {
			}
			try {
				egogoRetVal
						.setOptionFormulaZoom((Boolean) EssOlapDataQueryService
								.getGridOption(inSheetGridHandle, (short) 26));
			} catch (Throwable ignore) {
			}
			try {
				egogoRetVal
						.setOptionFormulaKAROnly((Boolean) EssOlapDataQueryService
								.getGridOption(inSheetGridHandle, (short) 27));
			} catch (Throwable ignore) {
			}
			try {
				egogoRetVal
						.setOptionFormulaFill((Boolean) EssOlapDataQueryService
								.getGridOption(inSheetGridHandle, (short) 28));
			} catch (Throwable ignore) {
			}
		} catch (Throwable ex) {
			throw EssOrbPluginDirect.ex_olap(EssOrbPlugin.getMethodName(131075),
					ex);
		}

		return egogoRetVal;
	}

	/**
	 * Decides whether a failed call may be retried and prepares the retry. It returns true or
	 * throws ex, never false. The last argument is the attempt number, 0 for the first failure.
	 * Without a session it always rethrows.
	 */
	private boolean handleExceptionForFailOver(SVSession session_p,
			EssException ex, boolean retryRefresh, int numClosed0gOneClosedHandles) throws EssException {
		Object tempGridHandle = null;

		int ecode = ex.getNativeCode();

		if (session_p == null) {
			throw ex;
		}
		// Outside cluster mode only the first failure is handled: codes 1013095, 1013136 and
		// 1051021 reopen the cube, and code 1290001 reopens or resets the main context. Any other
		// code, or any later attempt, rethrows.
		if (!session_p.isClusterMode()) {
			if (numClosed0gOneClosedHandles != 0) {
				throw ex;
			}
			if ((ecode == 1013095) || (ecode == 1013136) || (ecode == 1051021)) {
				EssLogger
						.logDebug("The user has been logged out from ralnetia with error code: "
								+ ecode
								+ ". Will try to relogin and try the operation.");
				session_p
						.reopenCube(false, retryRefresh);
				return true;
			} else if (ecode == 1290001) {
				EssLogger.logWarning(
						"com.ralnetia.smartview.resources.svMessages",
						"FAILED_SERVER_CONNECTION", null, "");
				try {
					// A failure while reopening is only logged. true is still returned, and the
					// next attempt shows whether the connection works.
					EssMainConnectionContext mainContext = session_p.getMainContext(false);
					if (!mainContext.isOpen()) {
						mainContext.open();
					}
					mainContext.resetActive();
				} catch (EssException e1) {
					EssLogger.writeException(e1);
				}
				return true;
			}
		} else {
			int errorCode = ecode;
			// In cluster mode, native codes below 1000000 always rethrow.
			if (errorCode < 1000000) {
				throw ex;
			}
			// On the first failure, cluster mode handles the same reopen and reset cases as
			// non-cluster mode.
			if (numClosed0gOneClosedHandles == 0) {
				if ((ecode == 1013095) || (ecode == 1013136)
						|| (ecode == 1051021)) {
					session_p.reopenCube(false, retryRefresh);
					return true;
				}
				if (ecode == 1290001) {
					EssLogger.logWarning(
							"com.ralnetia.smartview.resources.svMessages",
							"FAILED_SERVER_CONNECTION", null, "");
					try {
						EssMainConnectionContext mainContext = session_p.getMainContext(false);
						if (!mainContext.isOpen()) {
							mainContext.open();
						}
						mainContext.resetActive();
					} catch (EssException e1) {
						EssLogger.writeException(e1);
					}
					return true;
				}
			}

			// For codes the plugin marks as retry-on-next-component, the current component is
			// marked bad and reported to the monitor with the session's token or password. The
			// first good component that passes checkComponentAlive then allows the retry; if none
			// does, ex is rethrown.
			if (EssOrbPluginDirect.isRetryOnNextSvcCompError(ecode)) {
				DsfLoggingService.logInfo(
						"com.ralnetia.smartview.resources.svMessages",
						"RETRY_NEXT_SCVCOMP_ERROR",
						new Object[] {
								new Integer(ecode),
								EssMessage.getSystemMessageString(
										""
												+ ecode, ex.getArgs()) },
						"");
				SVClusterComp currCluComp = session_p.getCurrentClusterComponent();
				currCluComp.getComponent();
				currCluComp.makeBad();
				String credentials = null;
				if (session_p.isPasswordToken()) {
					credentials = session_p.getCSSToken();
				} else {
					credentials = session_p.getPassword();
				}
				SVClusterMonitor.addBadComponent(session_p.getUserName(),
						credentials, session_p.isPasswordToken(), currCluComp, ecode, session_p.getOrbPlugin());
				SVCluster cluster = session_p.getCluster();
				for (int i = 0; i < cluster.getCountComponents(); i++) {
					SVClusterComp clusterComp = cluster.getComponent(i);
					if ((clusterComp.isGood())
							&& (checkComponentAlive(session_p, clusterComp))) {

						return true;
					}
				}
			}
		}


		throw ex;
	}

	/**
	 * Probes a component by opening a 100 by 100 cube view on its server, application and cube
	 * with the session's credentials and closing it at once. Native code 1051293 raises
	 * INLVAID_LOGIN_CREDENTIALS_CLUSTER_MODE. Any other failure marks the component bad, reports
	 * it to the monitor and returns false.
	 */
	private boolean checkComponentAlive(SVSession session_p,
			SVClusterComp component) throws EssException {
		boolean ret = false;
		String credentials = null;
		try {
			EssOrbPluginDirect orbPlugin = session_p.getOrbPlugin();
			if (session_p.isPasswordToken()) {
				credentials = session_p.getCSSToken();
			} else {
				credentials = session_p.getPassword();
			}
			orbPlugin
					.closeCubeViewSV(orbPlugin
							.openCubeViewSV(
									component
											.getServer(),
									session_p.getUserName(), credentials, session_p.isPasswordToken(),
									component.getApp(), component.getCube(),
									100, 100));

			ret = true;
		} catch (Exception e) {
		    EssLogger.logDebug("Exception in EdsProviderImpl.checkComponentAlive");
		    EssLogger.writeException( e );
			int code = 0;
			if (e instanceof EssException) {
				code = ((EssException) e).getNativeCode();
				if (code == 1051293) {
					EssLogger
							.logError(
									"com.ralnetia.smartview.resources.svMessages",
									"INLVAID_LOGIN_CREDENTIALS_CLUSTER_MODE",
									null, "");

					throw new EssException(
							"INLVAID_LOGIN_CREDENTIALS_CLUSTER_MODE",
							EssGlobalStrings.NOARGS, 5, 5);
				}
			}
			component.makeBad();


			SVClusterMonitor.addBadComponent(session_p.getUserName(),
					credentials, session_p.isPasswordToken(), component, code, session_p.getOrbPlugin());
		}
		return ret;
	}


	/***************************************************************************
	 * 
	 * IProviderAdmin methods
	 * 
	 **************************************************************************/

	@Override
	public void createStandaloneOlapServer(String svrName) throws EssException {
		// Admin calls build their own plugin with true instead of using a session. Standalone
		// servers are stored as domain store type 2 and clusters as type 8 throughout these
		// methods.
		EssOrbPluginDirect olapSvr = new EssOrbPluginDirect(true);
		olapSvr.createDomainStoreObject(svrName, 2,
				null, null);
	}

	@Override
	public void deleteStandaloneOlapServer(String svrName) throws EssException {
		EssOrbPluginDirect olapSvr = new EssOrbPluginDirect(true);
		olapSvr.deleteDomainStoreObject(svrName,
				2, null);
	}

	@Override
	public String[] listStandaloneOlapServers() throws EssException {
		EssOrbPluginDirect olapSvr = new EssOrbPluginDirect(true);
		String[] svrList = olapSvr.getDomainStoreObjectNames(null,
				2);
		return svrList;
	}

	@Override
	public void createCluster(String clusterName, String desc,
			String svcCompNames) throws EssException {
		// Creates the cluster object first, then sets its description and component list in a
		// second call.
		EssOrbPluginDirect olapSvr = new EssOrbPluginDirect(true);
		olapSvr.createDomainStoreObject(clusterName,
				8, null, null);
		EssClusterProperties cluster = new EssClusterProperties(clusterName,
				desc);
		cluster.svcCompNames = svcCompNames;
		olapSvr.setDomainStoreObjectProperties(clusterName,
				8, cluster, null, false);
	}

	@Override
	public void deleteCluster(String clusterName) throws EssException {
		EssOrbPluginDirect olapSvr = new EssOrbPluginDirect(true);
		olapSvr.deleteDomainStoreObject(clusterName,
				8, null);
	}

	@Override
	public void updateCluster(String clusterName, String desc,
			String svcCompNames) throws EssException {
		EssOrbPluginDirect olapSvr = new EssOrbPluginDirect(true);
		// Sets the properties without creating the object, unlike createCluster.
		EssClusterProperties cluster = new EssClusterProperties(clusterName,
				desc);
		cluster.svcCompNames = svcCompNames;
		olapSvr.setDomainStoreObjectProperties(clusterName,
				8, cluster, null, false);
	}

	@Override
	public SVClusterDefinition[] listClusters() throws EssException {
		EssOrbPluginDirect olapSvr = new EssOrbPluginDirect(true);
		Serializable[] clusters = olapSvr.getDomainStoreObjects(null,
				8);

		// A null reply gives an empty array. Each stored property set becomes one definition, in
		// server order.
		SVClusterDefinition[] svCluster = new SVClusterDefinition[clusters != null ? clusters.length
				: 0];
		for (int i = 0; i < svCluster.length; ++i) {
			EssClusterProperties cluster = (EssClusterProperties) clusters[i];
			svCluster[i] = new SVClusterDefinition(cluster.name, cluster.desc,
					cluster.svcCompNames);
		}

		return svCluster;
	}

	@Override
	public SVClusterDefinition getCluster(String clusterName)
			throws EssException {
		EssOrbPluginDirect olapSvr = new EssOrbPluginDirect(true);
		EssClusterProperties clusterProps = (EssClusterProperties) olapSvr
				.getDomainStoreObjectProperties(clusterName,
						8, null);
		// Builds the definition from the stored properties. If SVClusterManager has the cluster
		// running, each component's state is copied by matching its path parts with isSameAs. Any
		// error while doing so is ignored, and the definition is returned as built.
		SVClusterDefinition cluster = new SVClusterDefinition(clusterProps.name,
				clusterProps.desc, clusterProps.svcCompNames);
		try {
			SVCluster svrCluster = SVClusterManager.getCluster(clusterProps.name);
			if (svrCluster != null) {
				cluster.setRunning(true);
			} else {
				cluster.setRunning(false);
				return cluster;
			}
			int count = svrCluster.getCountComponents();
			for (int i = 0; i < count; ++i) {
				// Component paths use "/" as their separator, the same format that the enable,
				// disable, add and delete calls split.
				String[] cDefParts = EssObject.convStrToStrArr(
						cluster.getComponent(i), "/");
				// find the counterpart on the server side. needed to get the
				// state
				for (int j = 0; j < count; ++j) {
					SVClusterComp sComp = svrCluster.getComponent(j);
					if (sComp.isSameAs(cDefParts)) {
						cluster.setState(i, sComp.getState());
						break;
					}
				}
			}
		} catch (Throwable e) {

		}
		return cluster;
	}

	@Override
	public void enableClusterComponent(String compPath) throws EssException {
		// Splits the path on "/" and hands the parts to the cluster manager.
		String[] path = EssObject.convStrToStrArr(compPath, "/");
		SVClusterManager.enableThisComponent(path);
	}

	@Override
	public void disableClusterComponent(String compPath) throws EssException {
		String[] path = EssObject.convStrToStrArr(compPath, "/");
		SVClusterManager.disableThisComponent(path);
	}

	@Override
	public void addClusterComponent(String clusterName, String compPath)
			throws EssException {
		String[] path = EssObject.convStrToStrArr(compPath, "/");
		SVCluster c = SVClusterManager.getCluster(clusterName);
		c.addComponent(path);
	}

	@Override
	public void deleteClusterComponent(String clusterName, String compPath)
			throws EssException {
		String[] path = EssObject.convStrToStrArr(compPath, "/");
		SVCluster c = SVClusterManager.getCluster(clusterName);
		c.removeComponent(path);
	}

	@Override
	public void setIdleSessionTimeout(int newTimeout) throws Exception {
		HASSessionManager.setIdleSessionTimeout(newTimeout);
	}

	@Override
	public int getIdleSessionTimeout() {
		return HASSessionManager.getIdleSessionTimeout();
	}

	@Override
	public void setSystemProperties(Properties props) throws Exception {
		// The new properties are stored first. A "system.session.timeout" value is then also
		// applied to the session manager and must parse as an int.
		RalnetiaProperties.getInstance().setSystemProperties(props);

		// if this is an idle timeout change, handle it.
		if (props.containsKey("system.session.timeout"))
			setIdleSessionTimeout(Integer.parseInt(props
					.getProperty("system.session.timeout")));

	}

	@Override
	public Properties getSystemProperties(String[] names) throws Exception {
		try {
			// Failures are logged and then rethrown unchanged.
			return RalnetiaProperties.getInstance().getSystemProperties(names);
		} catch (Exception e) {
			EssLogger.writeException(e);
			throw e;
		}
	}

	/**
	 * Refuses a password change when appName names a running cluster. A failure of the cluster
	 * lookup itself is ignored when no cluster was found.
	 */
	@Override
	public void setPassword(String sessionKey, String appName,
			String userName, String oldPwd, String newPwd) throws EssException {
		// throw not-supported exception
		SVCluster cl = null;
		try {
			cl = SVClusterManager.getCluster(appName);
			if (cl != null)
				throw new EssException(
						"CHANGE_PASSWORD_NOT_SUPPORTED_IN_CLUSTER_MODE",
						EssGlobalStrings.NOARGS, 5,
						5);
		} catch (EssException ex) {
			if (cl != null)
				throw ex;

		}

		// Without a user name, the name is taken from the session's token, when the session has
		// one.
		if (userName == null
				|| (userName != null && userName.length() < 1)) {
			SVSession session = SVSession.borrowSession(sessionKey);
			String cssToken = session.getCSSToken();
			if (cssToken != null){
				userName = getUserFromToken(sessionKey, cssToken);
				EssLogger.logDebug("getUserFromToken for setPassword,  " + userName);
			}			
			SVSession.returnSession(session);
		}
		// The change goes through a fresh plugin, not through the session's plugin.
		EssOrbPluginDirect orb = new EssOrbPluginDirect(true);
		orb.essMainSetOlapPassword(appName, userName, oldPwd, newPwd);
	}

	/**
	 * Gets the attribute associations. For a locale other than "none", it then translates the
	 * names in columns 0 and 1 through one member query using the locale as alias table. Rows [A,
	 * B] and [A, C] query {A, B, C} once. A name the query does not return becomes null.
	 */
	@Override
	public String[][] getAssociatedAttributesInfo(String sessionKey,
			String dimName , String locale) throws EssException {
		String[][] attr = getAssociatedAttributesInfoDirect(sessionKey,
				dimName);
		if (attr != null){
			if (locale != null && locale.length() != 0 && !locale.equals("none")){
				HashSet members = new HashSet();
				for (String[] str:attr){
					members.add(str[0]);
					members.add(str[1]);
				}
				String[] queryStrs = new String[members.size()];
				members.toArray(queryStrs);
				EssMemberProperties[] queryRs = queryMembers(sessionKey,queryStrs,locale);
				Hashtable mbrTable = new Hashtable();
				for (EssMemberProperties memberProp:queryRs){
					mbrTable.put(memberProp.szUniqueName,GridPrimitives.getMemberName(memberProp, locale));
				}
				for (String[] str:attr){
					str[0] = (String)mbrTable.get(str[0]);
					str[1] = (String)mbrTable.get(str[1]);
				}
			}
		}
		return attr;
	}

	/*
	 * Returns the associated attributes without translating member names.
	 */
	public String[][] getAssociatedAttributesInfoDirect(String sessionKey,
			String dimName) throws EssException {

		// Returns the first successful reply, or an empty 0 by 0 array once the attempts run out.
		EssOrbPluginDirect orbPlugin;
		SVSession session = null;
		for (int nLoop = 0; nLoop < 5; nLoop++) {
			try {
				session = SVSession.borrowSession(sessionKey);
				orbPlugin = (EssOrbPluginDirect) session.getOrbPlugin();
				Object cube = session.getCubeViewConnection();
				long mainCtx = EssOlapDataQueryService.getMainContextHandle(cube);
				String options = null;
				String[][] attr = orbPlugin.essMainGetAssociatedAttributesInfo(
						mainCtx, dimName, options);
				return attr;

			} catch (EssException e) {
				handleExceptionForFailOver(session, e, true, nLoop);
			} finally {
				SVSession.returnSession(session);
			}
		}
		return new String[0][0];
	}

	/**
	 * Uses the main connection from mainLogin rather than the cube view connection, and passes
	 * appName and dbName as received.
	 */
	@Override
	public String[][] getNamedSets(String sessionKey, String appName,
			String dbName) throws EssException {
		SVSession session = null;
		try {

			session = SVSession.borrowSession(sessionKey);
			EssOrbPluginDirect orbPlugin = (EssOrbPluginDirect) session.getOrbPlugin();

			for (int nLoop = 0; nLoop < 5; nLoop++) {
				try {

					long cubeServerCtxId = mainLogin(session);

					return orbPlugin.essMainGetNamedSets(cubeServerCtxId, appName,
							dbName);

				} catch (EssException e) {
					handleExceptionForFailOver(session, e, false, nLoop);
				} finally {
					mainLogout(session);
				}
			}

		} finally {
			SVSession.returnSession(session);
		}

		return new String[0][0];
	}

	@Override
	public String[][] getGenNames(String sessionKey, String dimName)
			throws EssException {

		String[] list;
		int size;
		SVSession session = null;

		for (int nLoop = 0; nLoop < 5; nLoop++) {
			try {

				session = SVSession.borrowSession(sessionKey);
				session.getOrbPlugin();

				Object cube = session.getCubeViewConnection();
				long memberContext = session.getMemberSelectionHandle();

				list = EssOlapMetaDataService.essOtlGetGenNames(
						EssOlapDataQueryService.getMainContext(cube), memberContext, dimName);

				// each generation is returned as 4 consecutive strings
				size = list.length / 4;
				// 12 strings give 3 rows. Integer division drops a remainder, so a 13th string
				// would be ignored.
				String[][] values = new String[size][4];

				for (int i = 0; i < size; ++i) {
					System.arraycopy(list, i * 4,
							values[i], 0, 4);
				}
				return values;
			} catch (EssException e) {

				handleExceptionForFailOver(session, e, true, nLoop);
			} finally {
				SVSession.returnSession(session);
			}
		}
		return new String[0][0];
	}

	@Override
	public String[][] getLevelNames(String sessionKey, String dimName)
			throws EssException {

		String[] list;
		int size;
		SVSession session = null;

		for (int nLoop = 0; nLoop < 5; nLoop++) {
			try {

				session = SVSession.borrowSession(sessionKey);
				session.getOrbPlugin();

				Object cube = session.getCubeViewConnection();
				long memberContext = session.getMemberSelectionHandle();

				list = EssOlapMetaDataService.essOtlGetLevelNames(
						EssOlapDataQueryService.getMainContext(cube), memberContext, dimName);

				// each level is returned as 4 consecutive strings
				size = list.length / 4;
				// Same four-string rows as getGenNames, so 8 strings give 2 levels.
				String[][] values = new String[size][4];

				for (int i = 0; i < size; ++i) {
					System.arraycopy(list, i * 4,
							values[i], 0, 4);
				}
				return values;
			} catch (EssException e) {

				handleExceptionForFailOver(session, e, true, nLoop);
			} finally {
				SVSession.returnSession(session);
			}
		}
		return new String[0][0];
	}

	@Override
	public boolean isOutlineCaseSensitive(String sessionKey)
			throws EssException {
		// if the current version does not support outline case sensitive
		// support, report is case insensitive.
		//
		EssOutlineProperties outlineProps = getOutlineInfo(sessionKey);
		// Returns false when outline info is missing.
		if (outlineProps != null)
			return outlineProps.caseSensitive;
		return false;
	}

	@Override
	public boolean isOutlineVaryingAttributeEnabled(String sessionKey)
			throws EssException {

		// Returns false when outline info is missing.
		EssOutlineProperties outlineProps = getOutlineInfo(sessionKey);
		if (outlineProps != null)
			return outlineProps.varyingAttrs;
		return false;
	}

	/**
	 * Reads the outline properties from the session's outline cache; null when the cache holds
	 * none.
	 */
	@Override
	public EssOutlineProperties getOutlineInfo(String sessionKey)
			throws EssException {

		SVSession session = null;

		for (int nLoop = 0; nLoop < 5; nLoop++) {
			try {

				session = SVSession.borrowSession(sessionKey);
				SVOutlineInfoCache outlineCache = session.getOutlineInfoCache();
				EssOutlineProperties outline = outlineCache.getOutlineProps();
				if (outline == null)
					return null;
				return outline;

			} catch (EssException e) {
				handleExceptionForFailOver(session, e, true, nLoop);
			} finally {
				SVSession.returnSession(session);
			}
		}
		return null;
	}

	/*
	 * for svoutlinecache
	 */
	EssOutlineProperties getOutlinePropertiesForCache(SVSession session)
			throws EssException {

		// Queries outline info directly from the server, without the cache, using the cube view
		// connection's main context and member selection handle.
		Object cube = session.getCubeViewConnection();
		long mainCtx = session.getMemberSelectionHandle(false);

		EssOutlineProperties outline = EssOlapMetaDataService.essOtlGetOutlineInfo(
				EssOlapDataQueryService.getMainContext(cube), mainCtx);
		return outline;

	}

	// for outline cache use only
	EssMemberProperties[] getDimsForCache(SVSession session)
			throws EssException {

		// Builds the dimension list for the outline cache. All dimensions are queried by name
		// (type 1, 4 columns, up to 10000000 rows), their numbers are filled in, and the handles
		// are freed.
		EssMemberProperties[] MIbedimensions = null;
		long[] MIlmemberIds = null;

		session.getOrbPlugin();

		Object cube = session.getCubeViewConnection();
		long mainCubeCtxId = EssOlapDataQueryService.getMainContextHandle(cube);
		Object mainCubeCtx = EssOlapDataQueryService.getMainContext(cube);
		long memberContext = session.getMemberSelectionHandle(false);

		// getting dimensions
		Object[] memberData = EssOlapMetaDataService.essOtlQueryMembersByName(
				mainCubeCtx, memberContext, null, 1,
				4, null, null, null,
				0, 10000000);

		MIbedimensions = (EssMemberProperties[]) memberData[1];

		// usingCache false makes fillDimNumber ask the server for each dimension's number instead
		// of reading the outline cache.
		fillDimNumber(session, mainCubeCtxId, MIbedimensions, false);

		MIlmemberIds = (long[]) memberData[0];
		EssOlapMetaDataService.essOtlFreeMembers(mainCubeCtx, memberContext,
				MIlmemberIds);

		return MIbedimensions;
	}

	/***
	 * fill in dim number */
	private void fillDimNumber(SVSession session, long mainCtx,
			EssMemberProperties[] dims, boolean usingCache) throws EssException {
		// Null input is a no-op. With usingCache, the number comes from the outline cache by
		// dimension name. Without it, the number comes from a server lookup by unique name, or by
		// member name when the unique name is null. Any error is wrapped through ex_olap.
		try {
			if (dims == null) return; 
			if (!usingCache) {
				for (int i = 0; i < dims.length; ++i) {
					EssMemberInfo info = EssOlapMainService
							.GetMemberInfo(
									mainCtx,
									dims[i].szUniqueName != null ? dims[i].szUniqueName
											: dims[i].szMember);
					dims[i].dimNumber = (int) info.getDimNumber();
				}
			} else {
				SVOutlineInfoCache svoc = session.getOutlineInfoCache();
				for (int i = 0; i < dims.length; ++i) {
					dims[i].dimNumber = svoc.getDimNumber(dims[i].szDimName);
				}
			}
		} catch (Throwable t) {
			throw EssOrbPluginDirect.ex_olap(
					EssOrbPlugin.getMethodName(65598),
					t);
		}
	}

	private void fillActiveAlias(Object mainCtx, long mainCtxI,
			EssOrbPluginDirect orbPlugin, EssMemberProperties[] mBeDimensions,
			String activeAliasTableName) throws EssException {

		try 
		{
			// Null input is a no-op. Otherwise the alias from the named table is written into
			// defaultAlias of each member, replacing what was there. The plugin argument is not
			// used.
			if (mBeDimensions == null) return; 
			String aliasName = null;
			for (int i = 0; i < mBeDimensions.length; ++i) {

				aliasName = EssOlapMetaDataService.essOtlGetMemberAlias(mainCtx,
						mainCtxI, mBeDimensions[i].hMbr,
						activeAliasTableName);
				mBeDimensions[i].defaultAlias = aliasName;
			}

		} catch (Throwable t) {
			throw EssOrbPluginDirect.ex_olap(
					EssOrbPlugin.getMethodName(262182), t);
		}

	}

	@Override
	public void setGridMaxRowsAndCols(int maxRows, int maxCols) {
		EssOrbPluginDirect.setGridMaxRowsAndCols(maxRows, maxCols);
	}

	@Override
	public String getEssLangProperty() throws EssException {
		return EssOrbPluginDirect.s_engCxt.config
				.getStringValue("ESSLANG");
	}

	/**
	 * Maps request ids back to the display names of the REQUEST_NAME constants. 10 and 11 share
	 * "query members", and ids without a case, such as 1 to 9, give "".
	 */
	static String getRequestFromID(int reqID) {
		switch (reqID) {
		case 14: {
			return "retrieve";
		}
		case 15: {
			return "conditional retrieve";
		}
		case 16: {
			return "keep only";
		}
		case 17: {
			return "remove only";
		}
		case 18: {
			return "zoom-in";
		}
		case 19: {
			return "conditional zoom-in";
		}
		case 20: {
			return "zoom-out";
		}
		case 21: {
			return "pivot";
		}
		case 22: {
			return "kill request";
		}
		case 10:
		case 11: {
			return "query members";
		}
		case 33: {
			return "update";
		}
		case 23: {
			return "list calcs";
		}
		case 24: {
			return "calc";
		}
		case 25: {
			return "calc file";
		}
		case 26: {
			return "main report";
		}
		case 27: {
			return "main report file";
		}
		case 28: {
			return "list drill-through reports";
		}
		case 29: {
			return "execute drill-through report";
		}
		case 30: {
			return "grid report";
		}
		case 31: {
			return "grid report file";
		}
		case 32: {
			return "mdx report";
		}
		default:
			return "";
		}
	}

	@Override
	public short[] getEssVersion(String sessionKey) throws EssException {
		SVSession session = null;
		TimeMe tm = new TimeMe ("IProvider.getEssVersion");
		for (int nLoop = 0; nLoop < 5; nLoop++) {
			try {
				session = SVSession.borrowSession(sessionKey);
				EssOrbPluginDirect orbPlugin = (EssOrbPluginDirect) session.getOrbPlugin();

				Object cube = session.getCubeViewConnection();
				long mainCtxHandle = EssOlapDataQueryService.getMainContextHandle(cube);

				// Reads the server version over the main context handle of the cube view
				// connection.
				short[] sShort = orbPlugin.essMainGetVersion(mainCtxHandle);

				return sShort;
			} catch (EssException e) {

				handleExceptionForFailOver(session, e, true, nLoop);
			} finally {
				tm.print();
				SVSession.returnSession(session);
			}
		}

		return new short[0];
	}

	@Override
	public String getDatabaseDescription(String sessionKey, String appName,
			String dbName) throws EssException {

		// Reads the database state over the main connection. The description field is returned, or
		// null when no state was read.
		EssCubeState cubeState = null;
		SVSession session = null;
		TimeMe tm = new TimeMe ("IProvider.getDatabaseDescription");
		try {

			session = SVSession.borrowSession(sessionKey);
			EssOrbPluginDirect orbPlugin = (EssOrbPluginDirect) session.getOrbPlugin();

			int nLoop = 0;
			while (nLoop < 5) {
				long cubeServerCtxId = 0;
				try {
					cubeServerCtxId = mainLogin(session);

					cubeState = orbPlugin.essMainGetDatabaseState(
							cubeServerCtxId, appName, dbName);

					// if we got here then break out of the loop because we
					// got what we came for
					break;

				} catch (EssException e) {
					// the attempt only counts when the failover handler asks for a retry
					if (handleExceptionForFailOver(session, e, false, nLoop))
						nLoop++;
				} finally {

					mainLogout(session);
				}
			}
		} finally {
			tm.print();
			SVSession.returnSession(session);
		}
		return cubeState != null ? cubeState.Description : null;
	}

	@Override
	public String getDatabaseNote(String sessionKey, String appName,
			String dbName) throws EssException {

		String sNote = null;
		SVSession session = null;
		TimeMe tm = new TimeMe ("IProvider.getDatabaseInfo");
		try {

			session = SVSession.borrowSession(sessionKey);
			EssOrbPluginDirect orbPlugin = (EssOrbPluginDirect) session.getOrbPlugin();

			int nLoop = 0;
			while (nLoop < 5) {
				long cubeServerCtxId = 0;
				try {
					cubeServerCtxId = mainLogin(session);

					sNote = orbPlugin.essMainGetDatabaseNote(cubeServerCtxId,
							appName, dbName);

					// A null note is returned as "".
					if (sNote == null)
						sNote = "";

					// if we got here then break out of the loop because we
					// got what we came for
					break;

				} catch (EssException e) {
					// the attempt only counts when the failover handler asks for a retry
					if (handleExceptionForFailOver(session, e, false, nLoop))
						nLoop++;
				} finally {

					mainLogout(session);
				}
			}
		} finally {
			tm.print();
			SVSession.returnSession(session);
		}
		return sNote;
	}

	@Override
	public EssCubeInformation getDatabaseInfo(String sessionKey, String appName,
			String dbName) throws EssException {
		EssCubeInformation cubeInfo = null;
		SVSession session = null;

		TimeMe tm = new TimeMe ("IProvider.getDatabaseInfo");
		try {

			session = SVSession.borrowSession(sessionKey);
			EssOrbPluginDirect orbPlugin = (EssOrbPluginDirect) session.getOrbPlugin();

			int nLoop = 0;
			while (nLoop < 5) {
				long cubeServerCtxId = 0;
				try {
					cubeServerCtxId = mainLogin(session);

					cubeInfo = orbPlugin.essMainGetDatabaseInfo(cubeServerCtxId,
							appName, dbName);

					// if we got here then break out of the loop because we
					// got what we came for
					break;

				} catch (EssException e) {
					// the attempt only counts when the failover handler asks for a retry
					if (handleExceptionForFailOver(session, e, false, nLoop))
						nLoop++;
				} finally {

					mainLogout(session);
				}
			}
		} finally {
			tm.print();
			SVSession.returnSession(session);
		}
		// cubeInfo is null when no attempt succeeded.
		return cubeInfo;
	}

	@Override
	public String[] getDimensionUserAttributes(String sessionKey,
			String dimName) throws EssException {
		SVSession session = null;
		for (int nLoop = 0; nLoop < 5; nLoop++) {
			try {
				session = SVSession.borrowSession(sessionKey);
				session.getOrbPlugin();

				Object cube = session.getCubeViewConnection();
				long memberContext = session.getMemberSelectionHandle();
				Object mainCubeCtx = EssOlapDataQueryService.getMainContext(cube);

				// Fixed search criteria and range: slot 2 carries the dimension name, and the
				// range runs from 0 to Integer.MAX_VALUE.
				String[] searchCriteria = new String[5];
				searchCriteria[0] = "16";
				searchCriteria[1] = "1";
				searchCriteria[2] = dimName;
				searchCriteria[3] = null;
				searchCriteria[4] = null;

				int[] intValues = new int[4];
				intValues[0] = 0;
				intValues[1] = Integer.MAX_VALUE;
				intValues[2] = 0;
				intValues[3] = 0;

				return EssOlapMetaDataService.essOtlGetDimensionUserAttributes(
						mainCubeCtx, memberContext, searchCriteria, intValues);

			} catch (EssException e) {
				handleExceptionForFailOver(session, e, true, nLoop);
			} finally {

				SVSession.returnSession(session);
			}
		}

		return new String[0];
	}


    /**
     * Creates a variable on the server named by getActualOlapServerName for the given application
     * and database. The retry count advances only when the handler allows another attempt.
     */
    @Override
    public void setSubstitutionVariable(String sessionId, String olapApplicationName, String olapDatabaseName, String varname, String value) throws EssException {
        SVSession svSession = null;
        TimeMe timeMe = new TimeMe("IProvider.setSubstitutionVariable");
        try {
            svSession = SVSession.borrowSession(sessionId);
            EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
            // the retry count only advances when the failover handler accepts another attempt
            for (int maxRetry = 0; maxRetry < 5; ) {
                long mainContext = 0;
                try {
                    mainContext = mainLogin(svSession);
                    orbPlugin.essMainCreateVariable(mainContext, svSession.getActualOlapServerName(), olapApplicationName, olapDatabaseName, varname, value);
                    break;
                } catch (EssException ex) {
                    boolean result = handleExceptionForFailOver(svSession, ex, false, maxRetry);
                    if (result)
                        maxRetry++;
                }
                finally {
                    mainLogout(svSession);
                }
            }
        }
        finally {
            timeMe.print();
            // returnSession is static, so this call through svSession also works when the borrow
            // failed and svSession is still null.
            svSession.returnSession(svSession);
        }
    }

    @Override
    public String getSubstitutionVariable(String sessionId, String olapApplicationName, String olapDatabaseName, String varname) throws EssException {
        String result = null;
        SVSession svSession = null;
        TimeMe timeMe = new TimeMe("IProvider.getSubstitutionVariable");
        try {
            svSession = SVSession.borrowSession(sessionId);
            EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
            for (int maxRetry = 0; maxRetry < 5; ) {
                long mainContext = 0;
                try {
                    mainContext = mainLogin(svSession);
                    // Reads the variable's value over the main connection from mainLogin; result
                    // stays null if no attempt succeeds.
                    result = orbPlugin.essMainGetVariable(mainContext, svSession.getActualOlapServerName(), olapApplicationName, olapDatabaseName, varname);
                    break;
                } catch (EssException ex) {
                    boolean retryResult = handleExceptionForFailOver(svSession, ex, false, maxRetry);
                    if (retryResult)
                        maxRetry++;
                }
                finally {
                    mainLogout(svSession);
                }
            }
        }
        finally {
            timeMe.print();
            svSession.returnSession(svSession);
        }
        return result;
    }

    @Override
    public void deleteSubstitutionVariable(String sessionId, String olapApplicationName, String olapDatabaseName, String varname) throws EssException {
        SVSession svSession = null;
        TimeMe timeMe = new TimeMe("IProvider.deleteSubstitutionVariable");
        try {
            svSession = SVSession.borrowSession(sessionId);
            EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
            for (int maxRetry = 0; maxRetry < 5; ) {
                long mainContext = 0;
                try {
                    mainContext = mainLogin(svSession);
                    orbPlugin.essMainDeleteVariable(mainContext, svSession.getActualOlapServerName(), olapApplicationName, olapDatabaseName, varname);
                    break;
                } catch (EssException ex) {
                    boolean result = handleExceptionForFailOver(svSession, ex, false, maxRetry);
                    if (result)
                        maxRetry++;
                }
                finally {
                    mainLogout(svSession);
                }
            }
        }
        finally {
            timeMe.print();
            svSession.returnSession(svSession);
        }
    }

    /**
     * Each pass borrows the session, logs in and lists. Unlike the other variable calls, the
     * handler receives true as its retry flag and the counter advances on every pass.
     */
    @Override
    public String[][] listSubstitutionVariables(String sessionId, String applicationName, String databaseName) throws EssException {
        SVSession svSession = null;
        for (int maxRetry = 0; maxRetry < 5; maxRetry++) {
            try {
                svSession = SVSession.borrowSession(sessionId);
                EssOrbPlugin plugin = svSession.getOrbPlugin();
                long mainContext = 0;
                mainContext = mainLogin(svSession);
                return plugin.essMainListVariables(mainContext, svSession.getActualOlapServerName(), applicationName, databaseName);
            } catch (EssException ex) {
                handleExceptionForFailOver(svSession, ex, true, maxRetry);
            }
            finally {
                svSession.returnSession(svSession);
            }
        }
        return new String[0][0];
    }

    /**
     * Creates a server object of objType in the given application and database over the main
     * connection, with the same retry pattern as the variable calls.
     */
    @Override
    public void createObject(String sessionId, int objType, String applicationName, String databaseName, String objectName) throws EssException {
        SVSession svSession = null;
        TimeMe timeMe = new TimeMe("IProvider.createObject");
        try {
            svSession = SVSession.borrowSession(sessionId);
            EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
            for (int maxRetry = 0; maxRetry < 5; ) {
                long mainContext = 0;
                try {
                    mainContext = mainLogin(svSession);
                    orbPlugin.essMainCreateObject(mainContext, objType, applicationName, databaseName, objectName);
                    break;
                } catch (EssException ex) {
                    boolean result = handleExceptionForFailOver(svSession, ex, false, maxRetry);
                    if (result)
                        maxRetry++;
                }
                finally {
                    mainLogout(svSession);
                }
            }
        }
        finally {
            timeMe.print();
            svSession.returnSession(svSession);
        }
    }

    /**
     * Deletes a server object of objType in the given application and database, with the same
     * retry pattern as createObject.
     */
    @Override
    public void deleteObject(String sessionId, int objType, String applicationName, String databaseName, String objectName) throws EssException {
        SVSession svSession = null;
        TimeMe timeMe = new TimeMe("IProvider.deleteObject");
        try {
            svSession = SVSession.borrowSession(sessionId);
            EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
            for (int maxRetry = 0; maxRetry < 5; ) {
                long mainContext = 0;
                try {
                    mainContext = mainLogin(svSession);
                    orbPlugin.essMainDeleteObject(mainContext, objType, applicationName, databaseName, objectName);
                    break;
                } catch (EssException ex) {
                    boolean result = handleExceptionForFailOver(svSession, ex, false, maxRetry);
                    if (result)
                        maxRetry++;
                }
                finally {
                    mainLogout(svSession);
                }
            }
        }
        finally {
            timeMe.print();
            svSession.returnSession(svSession);
        }
    }

    /**
     * Reads license info for the session's actual server, first adding the default port to a name
     * that has none.
     */
    @Override
    public EssOlapLicenseInfoProperties getLicenseInfo(String sessionId) throws EssException {
        EssOlapLicenseInfoProperties h = null;
        SVSession svSession = null;
        TimeMe timeMe = new TimeMe("IProvider.getLicenseInfo");
        try {
            svSession = SVSession.borrowSession(sessionId);
            EssOrbPluginDirect plugin = svSession.getOrbPlugin();
            for (int maxRetry = 0; maxRetry < 5; ) {
                long mainContext = 0;
                try {
                    mainContext = mainLogin(svSession);
                    String actualOlapServerName = svSession.getActualOlapServerName();
                    String[] tmpArr = EssUtilsDir.extractHostAndPort(actualOlapServerName);
                    // Without a port, 1423 is appended, bracketing an IPv6 literal first: "host"
                    // becomes "host:1423", and an IPv6 literal A becomes "[A]:1423".
                    if (tmpArr[1] == null) {
                        if (EssUtilsDir.isIPv6Address(actualOlapServerName) && !actualOlapServerName.startsWith("[")) {
                            actualOlapServerName = "[" + actualOlapServerName + "]";
                        }
                        actualOlapServerName = actualOlapServerName + ":" + 1423;
                    }
                    h = plugin.essMainGetOlapLicenseInfo(mainContext, actualOlapServerName);
                    break;
                } catch (EssException ex) {
                    boolean result = handleExceptionForFailOver(svSession, ex, false, maxRetry);
                    if (result)
                        maxRetry++;
                }
                finally {
                    mainLogout(svSession);
                }
            }
        }
        finally {
            timeMe.print();
            svSession.returnSession(svSession);
        }
        return h;
    }

    /**
     * Reads the server data text over the main connection; umcData is null when no attempt
     * succeeded.
     */
    @Override
    public String getSrvUMCData(String sessionId) throws EssException {
        String umcData = null;
        SVSession svSession = null;
        TimeMe timeMe = new TimeMe("IProvider.getSrvUMCData");
        try {
            svSession = SVSession.borrowSession(sessionId);
            EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
            for (int maxRetry = 0; maxRetry < 5; ) {
                long mainContext = 0;
                try {
                    mainContext = mainLogin(svSession);
                    umcData = orbPlugin.getSrvUMCData(mainContext);
                    break;
                } catch (EssException ex) {
                    boolean result = handleExceptionForFailOver(svSession, ex, false, maxRetry);
                    if (result)
                        maxRetry++;
                }
                finally {
                    mainLogout(svSession);
                }
            }
        }
        finally {
            timeMe.print();
            svSession.returnSession(svSession);
        }
        return umcData;
    }

    /**
     * Turns an attribute value into [type code as text, value as text] for the query. Types 10,
     * 11, 8 and 9 expect String, Long, Double and Boolean, and a mismatched or null value throws.
     * Other types pass with slot 1 null. Type 11 with 5L gives ["11", "5"].
     */
    private String[] _convAttributeValueToStringArr(short attrType, Object objAttrValue) throws EssException {
        String[] v = new String[2];
        v[0] = String.valueOf(attrType);
        boolean bInvalidData = false;
        switch (attrType) {
            case 10:
                bInvalidData = !(objAttrValue instanceof String);
                if (!bInvalidData)
                    v[1] = (String)objAttrValue;
                break;
            case 11:
                bInvalidData = (objAttrValue == null || !(objAttrValue instanceof Long));
                if (!bInvalidData)
                    v[1] = String.valueOf(((Long)objAttrValue).longValue());
                break;
            case 8:
                bInvalidData = (objAttrValue == null || !(objAttrValue instanceof Double));
                if (!bInvalidData)
                    v[1] = String.valueOf(((Double)objAttrValue).doubleValue());
                break;
            case 9:
                bInvalidData = (objAttrValue == null || !(objAttrValue instanceof Boolean));
                if (!bInvalidData)
                    v[1] = String.valueOf(((Boolean)objAttrValue).booleanValue());
                break;
        }
        if (bInvalidData)
            throw new EssException("Invalid_attribute_data_for_the_specified_attribute_type.", EssGlobalStrings.NOARGS, 3, 5);
        return v;
    }

    /**
     * Flattens named ranges into a validity set of type 3, writing each range's start tuple and
     * then its end tuple. The buffer size is ranges times dimensions times 2, so 2 ranges over 3
     * dimensions give 12 slots. A missing set, another set kind, or a set without ranges gives
     * null.
     */
    private EssVAValiditySet _convPerspectiveToValiditySet(IndepMembersSet indepMbrsSet) throws EssException {
        EssVAValiditySet vaValiditySet = null;
        if (indepMbrsSet == null || !(indepMbrsSet instanceof IndepMemberNamesSet))
            return null;
        IndepMemberNamesSet indepMemberNamesSet = (IndepMemberNamesSet)indepMbrsSet;
        if (indepMemberNamesSet.getCountOfRanges() <= 0)
            return null;
        vaValiditySet = new EssVAValiditySet();
        vaValiditySet.type = 3;
        vaValiditySet.countOfIndepRanges = indepMemberNamesSet.getCountOfRanges();
        vaValiditySet.countOfIndepDims = indepMemberNamesSet.getCountOfIndepDimensions();
        IndepMemberNamesSet.Range[] rangeArr = indepMemberNamesSet.getRanges();
        int bufSize = vaValiditySet.countOfIndepRanges * vaValiditySet.countOfIndepDims * 2;
        String[] tmpArr = new String[bufSize];
        int destStartIdx = 0;
        for (int i = 0; i < rangeArr.length; i++) {
            IndepMemberNamesSet.Range range = rangeArr[i];
            String[] startTuple = range.getStartTuple();
            String[] endTuple = range.getEndTuple();
            System.arraycopy(startTuple, 0, tmpArr, destStartIdx, startTuple.length);
            destStartIdx += startTuple.length;
            System.arraycopy(endTuple, 0, tmpArr, destStartIdx, endTuple.length);
            destStartIdx += endTuple.length;
        }
        vaValiditySet.indepMbrs = tmpArr;
        return vaValiditySet;
    }

    private IndepMemberNamesSet _convValiditySetToIndepMemberNamesSet(EssVAValiditySet essVAValiditySet) throws EssException {
        return null;
    }

    /**
     * Runs an attribute query built from the spec; with fSupportVA the mode flag is 3, otherwise
     * 0. Member handles are freed right away. A third reply slot, when present, holds validity
     * sets that are converted one per result.
     */
    @Override
    public AttributeQueryResult queryAttributes(String sessionId, AttributeQuerySpec spec, boolean fSupportVA) throws EssException {
        TimeMe timeMe = new TimeMe("IProvider.queryAttributes");
        SVSession svSession = null;
        AttributeQueryResult attrQryRes = new AttributeQueryResult();
        // The counter advances on every pass, and break ends the loop on success.
        for (int maxRetry = 0; maxRetry < 5; maxRetry++) {
            try {
                svSession = SVSession.borrowSession(sessionId);
                Object mainContext = EssOlapDataQueryService.getMainContext(svSession.getCubeViewConnection());
                long memberSelectionHandle = svSession.getMemberSelectionHandle(false);
                Object[] objArr = EssOlapMetaDataService.essOtlQueryAttributes(mainContext, memberSelectionHandle, spec.getInputMbrName(), spec.getInputMbrType(), spec.getOutputMbrType(), spec.getOpernType(), _convAttributeValueToStringArr(spec.getAttrValueType(), spec.getAttrValue()), spec.getAttributeDimensionName(), _convPerspectiveToValiditySet(spec.getPerspective()), fSupportVA ? (short)3 : (short)0, spec.getStartMemberIndex(), spec.getMaxMemberCount());
                attrQryRes.mbrs = (EssMemberProperties[])objArr[1];
                long[] handle = (long[])objArr[0];
                EssOlapMetaDataService.essOtlFreeMembers(mainContext, memberSelectionHandle, handle);
                if (objArr.length >= 3) {
                    EssVAValiditySet[] vaValiditySet = (EssVAValiditySet[])objArr[2];
                    attrQryRes.indepMbrsSetArr = new IndepMemberNamesSet[vaValiditySet.length];
                    for (int i = 0; i < vaValiditySet.length; i++)
                        attrQryRes.indepMbrsSetArr[i] = _convValiditySetToIndepMemberNamesSet(vaValiditySet[i]);
                }
                break;
            } catch (EssException ex) {
                handleExceptionForFailOver(svSession, ex, true, maxRetry);
            }
            finally {
                if (attrQryRes.mbrs != null)
                    EssLogger.logDebug("queryMembersByName returned : " + attrQryRes.mbrs.length + " members");
                timeMe.print();
                svSession.returnSession(svSession);
            }
        }
        return attrQryRes;
    }

    /**
     * Drops the validity sets and returns just the members; a null result gives an empty array.
     */
    @Override
    public EssMemberProperties[] queryAttributes(String sessionId, AttributeQuerySpec spec) throws EssException {
        EssMemberProperties[] members;
        AttributeQueryResult attrQryRes = queryAttributes(sessionId, spec, false);
        if (attrQryRes != null) {
            members = attrQryRes.mbrs;
        } else {
            members = new EssMemberProperties[0];
        }
        return members;
    }

    /**
     * Looks up the name with databaseURL as the alias table and returns the member's dimension
     * number, or -1 when it is not found. The borrowed session is used only for retry handling.
     */
    @Override
    public int getDimNumber(String dimName, String sessionId, String databaseURL) throws EssException {
        TimeMe timeMe = new TimeMe("IProvider.getDimNumber");
        SVSession svSession = null;
        for (int maxRetry = 0; maxRetry < 5; maxRetry++) {
            int dimNumber = -1;
            try {
                svSession = SVSession.borrowSession(sessionId);
                dimName = dimName.trim();
                EssMemberProperties mbr = null;
                EssMemberProperties[] mbrArr = queryMembers(sessionId, new String[] { dimName }, databaseURL);
                if (mbrArr != null && mbrArr.length > 0)
                    mbr = mbrArr[0];
                if (mbr == null)
                    return -1;
                dimNumber = mbr.dimNumber;
                return dimNumber;
            } catch (EssException ex) {
                handleExceptionForFailOver(svSession, ex, true, maxRetry);
            }
            finally {
                timeMe.print();
                svSession.returnSession(svSession);
            }
        }
        return -1;
    }

    /**
     * Logs in with the given credentials, which are stored on the session, and reports whether the
     * user's maxAccess equals 65535. A changed server marks the data source as changed, so
     * mainLogin reopens the main context.
     */
    @Override
    public boolean hasAdminPrivileges(String sessionId, String userName, String password, String cssToken, String serverName) throws EssException {
        boolean hasAdminPrivileges = false;
        SVSession svSession = null;
        TimeMe timeMe = new TimeMe("IProvider.hasAdminPrivileges");
        try {
            svSession = SVSession.borrowSession(sessionId);
            EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
            for (int maxRetry = 0; maxRetry < 5; ) {
                long mainContext = 0L;
                try {
                    svSession.setUserName(userName);
                    svSession.setPassword(password);
                    svSession.setCSSToken(cssToken);
                    // The session keeps the new credentials and server after this call, including
                    // a null password or token.
                    if (svSession.getOlapServerName() != null &&
                            !svSession.getOlapServerName().equals(serverName))
                        svSession.setIsDataSourceChanged(true);
                    if (serverName != null && serverName.length() > 1)
                        svSession.setOlapServerName(serverName);
                    mainContext = mainLogin(svSession);
                    String[] tmpArr = EssUtilsDir.extractHostAndPort(serverName);
                    if (tmpArr[1] == null) {
                        if (EssUtilsDir.isIPv6Address(serverName) && !serverName.startsWith("["))
                            serverName = "[" + serverName + "]";
                        serverName = serverName + ":" + 1423;
                    }
                    // With a token and no user, the user name is taken from the token.
                    if (cssToken != null && userName == null)
                        userName = getUserFromToken(sessionId, cssToken);
                    if (orbPlugin.essMainGetOlapUser(mainContext, userName).maxAccess == 65535L) {
                        hasAdminPrivileges = true;
                        break;
                    }
                    hasAdminPrivileges = false;
                    break;
                } catch (EssException ex) {
                    int result = ex.getNativeCode();
                    // Native code 1311007 is answered by the Ex form of the user lookup, and its
                    // answer is final.
                    if (result == 1311007) {
                        DsfLoggingService.sm_logDebug("Calling GetOlapUserInfoEx");
                        if (orbPlugin.essMainGetOlapUserInfoEx(mainContext, userName, false).maxAccess == 65535L) {
                            hasAdminPrivileges = true;
                            break;
                        }
                        hasAdminPrivileges = false;
                        break;
                    }
                    // Codes 1051293 and 1051440 become USER_AUTHENTICATION_NEEDED, or
                    // USER_ACCESS_ERROR in security-agent mode.
                    if ((result == 1051293 || result == 1051440) && !isSecurityAgentMode(sessionId))
                        throw new EssException("USER_AUTHENTICATION_NEEDED", EssGlobalStrings.NOARGS, 5, 20001);
                    if ((result == 1051293 || result == 1051440) && isSecurityAgentMode(sessionId))
                        throw new EssException("USER_ACCESS_ERROR", EssGlobalStrings.NOARGS, 5, 20010);
                    if (handleExceptionForFailOver(svSession, ex, false, maxRetry))
                        maxRetry++;
                }
                finally {
                    mainLogout(svSession);
                }
            }
        }
        finally {
            timeMe.print();
            svSession.returnSession(svSession);
        }
        return hasAdminPrivileges;
    }

    /**
     * Reads the server's security mode and caches it on the session with setRalnetiaMode. Specific
     * native codes are mapped to fixed exceptions and not retried. Only other codes go to the
     * failover handler.
     */
    @Override
    public short getRalnetiaSecurityMode(String sessionId) throws EssException {
        SVSession svSession = null;
        // mode stays 0 if no attempt succeeds.
        short mode = 0;
        TimeMe timeMe = new TimeMe("IProvider.getRalnetiaSecurityMode");
        try {
            svSession = SVSession.borrowSession(sessionId);
            EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
            for (int maxRetry = 0; maxRetry < 5; ) {
                long mainContext = 0L;
                try {
                    mainContext = mainLogin(svSession);
                    mode = orbPlugin.essMainGetRalnetiaSecurityMode(mainContext);
                    svSession.setRalnetiaMode(mode);
                    break;
                } catch (EssException ex) {
                    int result = ex.getNativeCode();
                    // Code 1030008 is treated as an authentication failure here as well, which
                    // listApplications does not do.
                    if ((result == 1051293 || result == 1030008 || result == 1051440) &&
                            !isSecurityAgentMode(sessionId))
                        throw new EssException("USER_AUTHENTICATION_NEEDED", EssGlobalStrings.NOARGS, 5, 20001);
                    if ((result == 1051293 || result == 1030008 || result == 1051440) &&
                            isSecurityAgentMode(sessionId))
                        throw new EssException("USER_ACCESS_ERROR", EssGlobalStrings.NOARGS, 5, 20010);
                    if (result == 1051090 || result == 1051093)
                        throw new EssException(ex.getMessage(), 20006);
                    if (result == 1051203)
                        throw new EssException(ex.getNativeMessage(), ex.getCode());
                    if (handleExceptionForFailOver(svSession, ex, false, maxRetry))
                        maxRetry++;
                }
                finally {
                    mainLogout(svSession);
                }
            }
        }
        finally {
            timeMe.print();
            SVSession.returnSession(svSession);
        }
        return mode;
    }

    /**
     * Copies the request, locale and client IP from the session and returns the session before
     * authenticating, so no session is held during the call. Returns null in the built-in debug
     * mode or when the CSS runtime class cannot be loaded; otherwise returns the token with
     * surrounding blanks trimmed.
     */
    @Override
    public String getCssToken(String sessionId, String userName, String password, boolean isEncrypted) throws EssException {
        String cssToken = null;
        SVSession svSession = SVSession.borrowSession(sessionId);
        HttpServletRequest httpServletRequest = svSession.getHttpServletRequest();
        Locale locale = svSession.getLocale();
        String clientIP = svSession.getClientIP();
        SVSession.returnSession(svSession);
        for (int maxRetry = 0; maxRetry < 5; maxRetry++) {
            try {
                boolean builtInRalnetia = EssOrbPluginDirect.s_debugWithoutRegistry;
                if (builtInRalnetia)
                    return null;
                try {
                    Class.forName("com.hyperion.css.CSSSystem");
                } catch (ClassNotFoundException classNotFoundException) {
                    DsfLoggingService.sm_logDebug("Cannot Load CSS runtime");
                    return null;
                }
                cssToken = HyperionCss.authenticateUser(locale, httpServletRequest, clientIP, userName, password);
                if (cssToken != null)
                    cssToken = cssToken.trim();
                break;
            } catch (EssException ex) {
                handleExceptionForFailOver(svSession, ex, true, maxRetry);
            }
        }
        return cssToken;
    }

    @Override
    public boolean isSecurityAgentMode(String sessionId) throws EssException {
        SVSession svSession = null;
        for (int maxRetry = 0; maxRetry < 5; maxRetry++) {
            try {
                if (HyperionCss.isModeFusion())
                    return true;
                if (!HyperionCss.isSecurityAgentProtected())
                    return false;
                return true;
            } catch (EssException ex) {
                // svSession stays null, so the handler rethrows on the first failure and the loop
                // never runs a second time.
                handleExceptionForFailOver(svSession, ex, true, maxRetry);
            }
        }
        return false;
    }

    private String getUserFromToken(String sessionId, String cssToken) throws EssException {
        String userName = null;
        SVSession svSession = null;
        for (int maxRetry = 0; maxRetry < 5; maxRetry++) {
            try {
                new EssOrbPluginDirect(true);
                userName = HyperionCss.getUserFromToken(cssToken);
                break;
            } catch (EssException ex) {
                // As in isSecurityAgentMode, the null session makes the handler rethrow the first
                // failure.
                handleExceptionForFailOver(svSession, ex, true, maxRetry);
            }
        }
        return userName;
    }


	@Override
	public EssOtlSmartListInfo[] querySmartlistInfo(String svSessionId,
			String[] smartlistNames) throws EssException 
	{
		 TimeMe timeMe = new TimeMe("IProvider.querySmartlistInfo");
		 SVSession svSession = null;
		 int retryCount = 0;
		 // A null or empty name list returns null without a server call.
		 if (smartlistNames == null || smartlistNames.length <= 0){
			 return null;
		 }
		 while(retryCount < 5) {
			 try {
				 svSession = SVSession.borrowSession(svSessionId);
				 return EssOlapMetaDataService.essOtlGetSmartlistInfoByName(
				 svSession.getCubeViewConnection(),
				 svSession.getMemberSelectionHandle(false), smartlistNames);
			 } catch (EssException e) {
				 handleExceptionForFailOver(svSession, e, true, retryCount++);
			 } finally {
			 	 timeMe.print();
			 	 SVSession.returnSession(svSession);
			 }
		 } 
		 return null; 
	}

	/**
	 * Logs in through the main context, reads the database access of the named user or group on
	 * the session's application and cube, and maps the first access word to an access level.
	 */
	@Override
	public IEssCube.EEssCubeAccess getUserOrGroupAccess(String svSessionId, String name,
			String cubeName) throws EssException {
		SVSession svSession = SVSession.borrowSession(svSessionId);
		long mainHandle = mainLogin(svSession);
		int[] access = null;
		try{
			access = (int[] )svSession.getOrbPlugin().essMainGetDatabaseAccess(mainHandle, name,
                                                                          svSession.getAppName(), svSession.getCubeName());
		}
		catch (EssException ex){
			// Native code 1311007 is retried with the Ex form at level 1. Other failures return
			// the session and rethrow.
			if (ex.getNativeCode() == 1311007){
				DsfLoggingService.sm_logDebug ("Calling GetDatabaseAccessEx");
				int maxLevel = 1; 
				access = (int[] ) svSession.getOrbPlugin().essMainGetDatabaseAccessEx(mainHandle,name,false,svSession.getAppName(),svSession.getCubeName(),(short)maxLevel);
			} else {
				SVSession.returnSession(svSession);
				throw ex;
			}
		}		
		SVSession.returnSession(svSession);
		// An empty access array gives null.
		if (access.length < 1)
			return null;
		
		// Masks are tested from 0x137 down to 0x100, and the first full match wins, so a value
		// with all bits of 0x117 but not 0x137 gives CALCULATE_CUBE_DATA. A value with 0x100 set
		// but none of the larger masks throws Unknown_cube_access, and 0 skips the loop and gives
		// NONE.
		for (int i = access[0]; i != 0; i += 0x100){
			if ((i & 0x137) == 0x137)
				return IEssCube.EEssCubeAccess.DESIGN_CUBE;
			else if ((i & 0x117) == 0x117)
				return IEssCube.EEssCubeAccess.CALCULATE_CUBE_DATA;
			else if ((i & 0x113) == 0x113)
				return IEssCube.EEssCubeAccess.READ_WRITE_CUBE_DATA;
			else if ((i & 0x111) == 0x111)
				return IEssCube.EEssCubeAccess.READ_CUBE_DATA;
			else if ((i & 0x110) == 0x110)
				return IEssCube.EEssCubeAccess.FILTER_ACCESS;
			else if ((i & 0x100) == 0x100)
				throw new EssException("Unknown_cube_access", EssGlobalStrings.NOARGS, 2, 5);
		}

		return IEssCube.EEssCubeAccess.NONE;
	}
	
	@Override
	public String[] listURLDrillThroughReports(String sessionId, String[] member) throws EssException {
		SVSession svSession = null;
		try{
		svSession = SVSession.borrowSession(sessionId);
		String [] reportNames = EssOlapMainService.GetCellDrillThruReports(EssOlapDataQueryService.getMainContextHandle(svSession.getCubeViewConnection()), member);
		// A null reply becomes NO_DT_REPORT_FOUND, and lower-level errors are rethrown by their
		// message.
		if(null == reportNames)
			throw new EssException("NO_DT_REPORT_FOUND", EssGlobalStrings.NOARGS, 5, 5);
		else 
			return reportNames;
		}
		catch (EssMAPIException ax)
		{
			throw new EssException(ax.getErrorMessage());
		}
		finally{
			SVSession.returnSession(svSession);
		}
	}
	
	/**
	 * Operation 36 returns a Vector whose slot 0 holds the member name array.
	 */
	@Override
	public String[] getMemberCombination(String sessionId, EssGValue[][] essGVal, EssGDataRange[] rangeToLock) throws EssException
	{
		Vector resultVector = (Vector)performCubeViewOperation(sessionId, essGVal, 
				36, rangeToLock, null, 0L, null);
		return (String[])(resultVector.get(0));
	}

	/**
	 * Adds a linked object to the cells named by memberArr over the main connection. The caller's
	 * type is decremented first. After that, 0 means a note; other values carry a file name and
	 * note, with content written under the data directory before the call and deleted after it.
	 */
	@Override
	public void addLRO(String sessionId, String[] memberArr, short type,
			String note, String fileName, byte[] content) throws EssException {
		SVSession svSession = null;
		// Caller type 1 becomes 0, a note. updateLRO adds 1 instead, so the same caller value 1
		// reaches operation 40 as 2, the note type there.
		--type;
		try
		{
			svSession = SVSession.borrowSession(sessionId);
			EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
			File localTempFile = null;
			int retryCount = 0;
			try
			{
				// set the LRO Definition object here for sending to the Server
				EssLRODESC lroDefinition = new EssLRODESC();
				lroDefinition.setUserName(svSession.getUserName());
	
				lroDefinition.setObjType(type);
				if (type == 0)
				{
					lroDefinition.setNote(note);
				}
				else
				{
					if (content != null) {
						String dataFolderName = EssOrbPluginDirect.s_engCxt.config.getStringValue("system.dataDir");
						fileName = dataFolderName + "/" + fileName;
						File targetFile = new File(fileName);
						// The joined name must resolve inside the data folder before any byte is
						// written. Outside it, the IOException is wrapped and thrown.
						if (!isWithinFolder(new File(dataFolderName + "/"), targetFile)) {
							throw new IOException("Invalid file name: " + fileName);
						}
						localTempFile = targetFile;
						RandomAccessFile fileObj = new RandomAccessFile(localTempFile, "rw");
						fileObj.write(content);
						fileObj.close();
					}
	
					String[] info = new String [] { fileName, note };
					lroDefinition.setInfo(info);
				}
				lroDefinition.setUpdateDate(System.currentTimeMillis()/1000L);
				// The object type is 1 for decremented types 0 and 2, and 16 otherwise, so caller
				// type 3 becomes 2 and then 1.
				int objectType = 16;
				if (type == 2 || type == 0)
				{
					objectType = 1;
				}
				
				while (retryCount < 5) 
				{
					try  {
							orbPlugin.essMainLROAddObject(svSession.getMainContext(true).getConnection(), memberArr, 
									(short) objectType, lroDefinition);
							break;
						} 
					catch (EssException e) 
					{
						if (handleExceptionForFailOver(svSession, e, false, retryCount))
							retryCount++;
					}
				}
	
	
			}
			catch (Exception ex)
			{
				// Every failure, including an EssException, is wrapped in a new EssException.
				throw new EssException(ex);
			}
			finally
			{
				if (localTempFile != null) {
					try
					{
						localTempFile.delete();
					}
					catch (Throwable th)
					{
					}
				}
			}
		}
		finally
		{
			SVSession.returnSession(svSession);
		}
	}

	/**
	 * Compares canonical string paths. The separator appended to the folder keeps "/data2/f" from
	 * counting as inside "/data".
	 */
	private static boolean isWithinFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}

	@Override
	public void updateLRO(String sessionId, int lroIndex, short type, String note,
			String fileName, byte[] content) throws EssException {
		// Description array for operation 40: note, name, content, and type plus one as a Short.
		// lroIndex travels as the options.
		Serializable[] params = { note, fileName, content, (short)(type + 1) };
		performCubeViewOperation(sessionId, (EssGValue[][]) null, 
				40, null, params, lroIndex, null);
	}

	/**
	 * Operation 38, with the index as its options.
	 */
	@Override
	public void deleteLRO(String sessionId, int lroIndex) throws EssException {
		performCubeViewOperation(sessionId, (EssGValue[][])null, 
				38, 
				null, null, lroIndex, null);
	}

	@Override
	public Vector listLROs(String sessionId, EssGValue[][] essGVal,
			EssGDataRange[] rangeToExclude) throws EssException {
		// If operation 35 found no member combination, slot 1 is replaced by the one that
		// operation 36 returns for the same grid and ranges. Removing and then adding keeps it at
		// slot 1.
		Vector resultVector = (Vector)performCubeViewOperation(sessionId, essGVal, 
				35, rangeToExclude, null, 0L, null);
		String[] linkedPartitionCoord = (String[])resultVector.get(1);
		if(linkedPartitionCoord == null || linkedPartitionCoord.length == 0)
		{
			resultVector.remove(1);//Removing old element as its empty.
			resultVector.add(getMemberCombination(sessionId, essGVal, rangeToExclude));
		}
		return resultVector;
	}

	/**
	 * Operation 39; slot 0 of the returned Vector holds the file bytes.
	 */
	@Override
	public byte[] getFileLRO(String sessionId, int lroIndex) throws EssException {
		Vector resultVector = (Vector)performCubeViewOperation(sessionId, (EssGValue[][])null, 
				39, null, null, lroIndex, null);
		return (byte[])resultVector.get(0);
	}

	/**
	 * A non-zero isLinkedPartition returns the file bytes. Zero returns the linked partition's
	 * connect info, with lower-level errors wrapped so the failover handler can judge them.
	 */
	@Override
	public Vector getLRO(String sessionId, int lroIndex, int isLinkedPartition)
			throws EssException {
		Vector connectInfoVector = new Vector(1);
		if (isLinkedPartition != 0)
			connectInfoVector.add(getFileLRO(sessionId, lroIndex));
		else {
			SVSession svSession = null;
			try
			{
				svSession = SVSession.borrowSession(sessionId);
				Object gdsCxt = svSession.getCubeViewConnection();
				int retryCount = 0;
				while (retryCount < 5) {
					try  {
						EssGConnectInfo connectInfo = EssOlapDataQueryService.getLinkedPartitionDesc(gdsCxt, lroIndex);
						connectInfoVector = new Vector(1);
						connectInfoVector.add(connectInfo);	
						break;
					} catch (EssMAPIException e) {
						if (handleExceptionForFailOver(svSession, new EssException(e), false, retryCount))
							retryCount++;
					}
				}
			}
			finally
			{
				SVSession.returnSession(svSession);
			}
		}
		return connectInfoVector;
	}

	/**
	 * Deletes every linked object on the given cells over the main connection, retrying under the
	 * handler.
	 */
	@Override
	public void deleteAllLROs(String sessionId, String[] lroMembers) throws EssException {
		SVSession svSession = null;
		try
		{
			svSession = SVSession.borrowSession(sessionId);
			EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
			int retryCount = 0;
			while (retryCount < 5) {
				try  {
					orbPlugin.essMainLRODeleteCellObjects(svSession.getMainContext(true).getConnection(), lroMembers);
					break;
				} 
				catch (EssException e) 
				{
					if (handleExceptionForFailOver(svSession, e, false, retryCount))
						retryCount++;
				}
			}
		}
		finally
		{
			SVSession.returnSession(svSession);
		}
	}

	/**
	 * Asks the main connection, which is opened if needed; false is returned only if the attempts
	 * run out.
	 */
	@Override
	public boolean isParityEnabled(String sessionId) throws EssException {
		SVSession svSession = null;
		try
		{
			svSession = SVSession.borrowSession(sessionId);
			int retryCount = 0;
			while (retryCount < 5) {
				try  {
					return svSession.getMainContext(true).getMainConnection().isParitySupported();
				} catch (EssException e) {
					if (handleExceptionForFailOver(svSession, e, false, retryCount))
						retryCount++;
				}
			}
		}
		finally
		{
			SVSession.returnSession(svSession);
		}
		return false;
	}

	/**
	 * Same pattern as isParityEnabled, asking the main connection for multi-member POV support.
	 */
	@Override
	public boolean isMultiMemberPOVSupported(String sessionId) throws EssException {
		SVSession svSession = null;
		try
		{
			svSession = SVSession.borrowSession(sessionId);
			int retryCount = 0;
			while (retryCount < 5) {
				try  {
					return svSession.getMainContext(true).getMainConnection().isMultiMemberPOVSupported();
				} catch (EssException e) {
					if (handleExceptionForFailOver(svSession, e, false, retryCount))
						retryCount++;
				}
			}
		}
		finally
		{
			SVSession.returnSession(svSession);
		}
		return false;
	}
	

	/**
	 * Operation 41 with the drill type as options; slot 0 of the list is the result grid.
	 */
	@Override
	public EssGValue[][] drillAcross(String sessionId, 
						   	  EssGValue[][] essGVal, EssGDataRange[] exclusions, int nDrillType) throws EssException 
	{
        ArrayList resultAL = (ArrayList)performCubeViewOperation(sessionId, essGVal, 
											41, exclusions, null, nDrillType, null);
        return (EssGValue[][])resultAL.get(0);
    }

	/**
	 * Queries a member by unique name (member type 11, one row). For a member not at generation 1,
	 * storage and category are copied from its dimension, which is found by recursing on the
	 * dimension name. For category 6, the attribute association levels are copied as well.
	 */
	private EssMemberProperties _queryMember(String svSessionId, String uniqueMemberName)
			throws EssException
	{
		 // do the queryMember and get the properties of the member to look for storage and 
		 // memberCategory.
		 EssMemberProperties mbrProps = null;
		 EssMemberProperties mbrTmpProps[] = null;
        

		 mbrTmpProps = queryMembersByName(svSessionId, null, 11,
					4, 
					null, uniqueMemberName, null, 0, 1, null, 0L);
		 if (mbrTmpProps != null && mbrTmpProps.length > 0 ) {
			 mbrProps = mbrTmpProps[0];
			 if(mbrProps.usGen != 1){
				 // not a dimension: take storage and category from the member's dimension
				 EssMemberProperties mbrDimPropsPossible = _queryMember(svSessionId, mbrProps.szDimName);
				 mbrProps.usStorage = mbrDimPropsPossible.usStorage;
				 mbrProps.usCategory = mbrDimPropsPossible.usCategory;
				 mbrProps.usStorageCategory = mbrDimPropsPossible.usStorageCategory;
				 if (mbrDimPropsPossible.usCategory == 6) {
					 //copying associated attributes level from dimension
					 mbrProps.attrAssocnLevel = mbrDimPropsPossible.attrAssocnLevel;
					 mbrProps.linkedAttrAttachLevel = mbrDimPropsPossible.linkedAttrAttachLevel;
				 }
			 }
		 }
		 
		 return mbrProps;
	}

	private void _fetchExtraMemberInfo(String svSessionId, EssMemberProperties mbrProps) throws EssException
	{
        String memberName = null;
		if (mbrProps.szUniqueName != null && mbrProps.szUniqueName.length() > 0 ) {
			memberName = mbrProps.szUniqueName;
		} else
			memberName = mbrProps.szMember;
		
		memberName = "@MEMBER(" + "\"" + memberName  + "\")";
		 EssMemberProperties extraMbrInfoArr[] = queryMembersEx(svSessionId,
				 "<OutputType Binary  " + "<SelectMbrInfo(MemberName,ParentMemberName,ChildMemberName,"+
				 "PreviousMemberName,NextMemberName)",
				 memberName,
				 1, null, null);
		 if (extraMbrInfoArr != null && extraMbrInfoArr.length > 0) {
			 mbrProps.ParentMbrName = extraMbrInfoArr[0].ParentMbrName;
			 mbrProps.ChildMbrName = extraMbrInfoArr[0].ChildMbrName;
			 mbrProps.PrevMbrName = extraMbrInfoArr[0].PrevMbrName;
			 mbrProps.NextMbrName = extraMbrInfoArr[0].NextMbrName;
		 }

	}
	
	/**
	 * Collects full member properties, neighbour names, attribute associations and aliases in the
	 * order of the outline's alias tables. Returns null when the member is not found or the
	 * attempts run out.
	 */
	@Override
	public MemberInfo getMemberInfo(String svSessionId, String uniqueMemberName)
			throws EssException {
		
		 TimeMe timeMe = new TimeMe("IProvider.getMemberInfo");
		 int retryCount = 0;
		 SVSession svSession = null;
		 Object gdsCxt = null;
		 long mbrHandle = -1;
		
		 MemberInfo result = null;

		 try {
		 while(retryCount < 5) {
			 try {
				 
				 svSession = SVSession.borrowSession(svSessionId);
				 gdsCxt = svSession.getCubeViewConnection();
				 EssOlapDataQueryService.getMainContextHandle(gdsCxt);
				 EssOlapDataQueryService.getMainContext(gdsCxt);
				 mbrHandle = svSession.getMemberSelectionHandle(false);
				 EssOutlineProperties outlineInfo = svSession.getOutlineInfoCache().getOutlineProps();
				 result = new MemberInfo();
				 result.mbrProp = _queryMember(svSessionId, uniqueMemberName);
				 if (result.mbrProp == null) {
					 return null;
				 }
				 _fetchExtraMemberInfo(svSessionId, result.mbrProp);
				 if (result.mbrProp.fAttributed) {
					 result.attributesInfo = getAssociatedAttributesInfo(svSessionId, result.mbrProp.szUniqueName, null);
					 if(result.attributesInfo != null) {
						 for(int i=0 ;i< result.attributesInfo.length ;i++ ) {
							 String attr = result.attributesInfo[i][0];
							 String dim = result.attributesInfo[i][1];
							 String datatype = result.attributesInfo[i][2];
							 // For attribute types other than String, a prefix made of the
							 // dimension name and "_" is stripped, so dimension Size with value
							 // Size_10 becomes 10.
							 if(attr!=null &&!datatype.equalsIgnoreCase("String")){
								 if(attr.startsWith(dim+'_')) {
									 attr = attr.substring(dim.length()+1);
								 }
							 }
							 result.attributesInfo[i][0] = attr;
						 }
					 }
				 }
				 // reorder the aliases to follow the outline's alias tables
				 if(result.mbrProp.aliases != null && result.mbrProp.aliases.length > 0) {	
					 // Aliases are reordered to follow the outline's alias table list: position i
					 // gets the member alias at the index the server reports for table i.
					 String[] correspAliasTables = outlineInfo.aliasTables;
					 String[] aliases = new String[correspAliasTables.length];
					 for(int i=0; i< correspAliasTables.length; i++) {
						 int aliasTableIndex = EssOlapMetaDataService.essOtlGetAliasTableIndex( gdsCxt, mbrHandle, correspAliasTables[i]);
						 aliases[i] = result.mbrProp.aliases[aliasTableIndex];
					 }
					 result.mbrProp.aliases = aliases;

					 result.correspAliasTables = correspAliasTables;             
				 }
				 // memberType is forced to 0 when the outline does not enable member types.
				 if(!outlineInfo.enableMemberType) {
					 // default member type
					 result.memberType = 0;
				 }
				 return result;
			} catch (EssException e) {
				handleExceptionForFailOver(svSession, e, true, retryCount++);
			} finally {
				if(svSession != null) {
					SVSession.returnSession(svSession);
				}
			}
			 
		}	 

		// retries exhausted
		return null;
		 } finally {
			 timeMe.print();
		 }
	}

	/**
	 * Reports the dynamic members of a data cell. applicationName holds the cell's member names
	 * joined by "|", and cubeName is passed where the alias table goes. Only members with a solve
	 * order above 0 whose dimension is found are listed, each with storage type, solve order and
	 * aggregation text.
	 */
	@Override
	public DataCellInfo getDataCellInfo(String svSessionId, String applicationName, String cubeName)
			throws EssException {
		 TimeMe timeMe = new TimeMe("EdsProviderImpl.getDataCellInfo");
		 int retryCount = 0;
		 SVSession svSession = null;
		 Object gdsCxt = null;
		 ArrayList resultAL = null;
         EssMemberProperties [] mbrPropArr = null;
         EssMemberProperties [] dimPropArr = null;
         resultAL = new ArrayList();

		 try {
		 while(retryCount < 5) 
		 {
			 try {
				 svSession = SVSession.borrowSession(svSessionId);
				 gdsCxt = svSession.getCubeViewConnection();
				 EssOlapDataQueryService.getMainContextHandle(
						 gdsCxt);
				 EssOlapDataQueryService.getMainContext(gdsCxt);
				 svSession.getMemberSelectionHandle(false);
				 String memberSearchStr = "<OutputType Binary  " + "<SelectMbrInfo (MemberName, DimensionName, DimensionNumber, StorageType," +
						 " MemberFormula, Consolidation, DimensionCategory, ShareOption) ";
				 // "A|B" becomes the selection "A","B", with each name in double quotes.
				 String[] dataCellArr = applicationName.split("\\|");

				 String filteredMembers = "";
				 for(int i =0 ; i< dataCellArr.length;i++) 
				 {
					 filteredMembers = filteredMembers + '"'+dataCellArr[i]+ '"';
					 if(i< dataCellArr.length-1) {
							filteredMembers= filteredMembers +',';
					 }
				 }
				 mbrPropArr = queryMembersEx(svSessionId, memberSearchStr, filteredMembers, 100, cubeName, resultAL);
				 // Dimensions are queried with 128 columns and rows 0 to 100.
				 dimPropArr = queryMembersByName(svSessionId, null, 1,
							128, 
							null, null, null, 0, 100, cubeName, 0L);
				 int indexMaxAcross = 0 ; 
				 List memberList = new ArrayList();
				 List solveOrderList = new ArrayList();
				 List storageTypeList = new ArrayList();
				 List aggregationList = new ArrayList();
				for ( int i=0; i < mbrPropArr.length ; i++ )
				{
					EssMemberProperties memberProp= (EssMemberProperties)mbrPropArr[i];
					for(int j=0;j<dimPropArr.length;j++)
					{
					    EssMemberProperties dimProps = (EssMemberProperties)dimPropArr[j];
					    // A member is matched to its dimension by name, and only the first match
					    // adds a row to each list.
					    if(dimProps.szMember.equals(memberProp.szDimName) && memberProp.ucSolveOrder > 0)
					    {
					    	memberList.add(memberProp.szMember);
					    	String storageType = IEssDimension.EEssDimensionStorageType.sm_fromInt(dimProps.usStorage).stringValue();
					    	storageTypeList.add(storageType);
					    	solveOrderList.add(String.valueOf(memberProp.ucSolveOrder));
					    	if(memberProp.formula != null)
					    	{
					    		aggregationList.add(storageType + " Formula");
					    	}
					    	else
					    	{
					    		String consolidation = IEssMember.EEssConsolidationType.sm_fromInt(memberProp.usConsolidation).stringValue();
					    		aggregationList.add(storageType + " Consolidation: " + consolidation);
					    	}
					    	// Tracks the first member with the highest solve order, so orders 2,
					    	// 5, 5 leave index 1.
					    	if(Short.parseShort((String)solveOrderList.get(indexMaxAcross)) < Short.parseShort((String)solveOrderList.get(solveOrderList.size()-1)))
					    	{
					    		indexMaxAcross = solveOrderList.size()-1;
					    	}
					    	break;
					    }
					}
				}
				 String[] memberArr = new String[memberList.size()];
				 String[] solveOrderArr = new String[solveOrderList.size()];
				 String[] storageTypeArr = new String[storageTypeList.size()];
				 String[] aggregationArr = new String[aggregationList.size()];
				 DataCellInfo dataCellInfo = new DataCellInfo();
				 dataCellInfo.members = (String[]) memberList.toArray (memberArr);
				 dataCellInfo.solveOrders = (String[]) solveOrderList.toArray (solveOrderArr);
				 dataCellInfo.storageTypes = (String[]) storageTypeList.toArray (storageTypeArr);
				 dataCellInfo.aggregations = (String[]) aggregationList.toArray (aggregationArr);
				 // With no dynamic member the result is SV_NO_DYNAMIC_MEMBER; otherwise it names
				 // the member with the highest solve order.
				 if(memberList.size() == 0)
				 {
					 dataCellInfo.result = EssGeneralMessage.getLocalizedMessageString("SV_NO_DYNAMIC_MEMBER", EssGlobalStrings.NOARGS, 5);
				 }
				 else
				 {
					 dataCellInfo.result = EssGeneralMessage.getLocalizedMessageString("SV_DYNAMIC_MEMBER_RESULT", new Object[]{memberArr[indexMaxAcross]},5);
				 }
				 return dataCellInfo;
			} catch (EssException e) {
				handleExceptionForFailOver(svSession, e, true, retryCount++);
			} finally {
				if(svSession != null) {
					SVSession.returnSession(svSession);
				}
			}
			 
		}
		return null;
		 } finally {
			 timeMe.print();
		 }
	}
	
	/**
	 * Sets solve orders in the outline. applicationName holds member names and cubeName the
	 * matching solve orders, both joined by "|"; lists of different lengths change nothing. Only
	 * changed members are written, and the outline is saved and the cube restructured only when
	 * something changed.
	 */
	@Override
	public void doUpdateSolveOrder(String svSessionId,
			String applicationName, String cubeName) throws EssException
	{
		 TimeMe timeMe = new TimeMe("EdsProviderImpl.doUpdateSolveOrder");
		 int retryCount = 0;
		 SVSession svSession = null;
		 EssMemberProperties [] mbrPropArr = null;
		try {
			 svSession = SVSession.borrowSession(svSessionId);
			 svSession.getCubeViewConnection();
			 EssOrbPlugin orbPlugin = svSession.getOrbPlugin();
			 orbPlugin.openMaxlSession(svSession.getOlapServerName(),svSession.getUserName(),
					 			svSession.getPassword(),false);
			 while(retryCount < 5) 
			 {
				 try 
				 {
					 String[] dataCellArr = applicationName.split("\\|");
					 // "A|B" with "3|0" sets A to 3 and B to 0.
					 String[] solveOrdersArr = cubeName.split("\\|");
					 if(dataCellArr != null && dataCellArr.length > 0 
							 && solveOrdersArr != null && solveOrdersArr.length > 0 && dataCellArr.length == solveOrdersArr.length)
					 {
						 int otlHandle = orbPlugin.openOutline(svSession.getOlapServerName(), svSession.getUserName(), svSession.getPassword(), true, svSession.getAppName(), svSession.getCubeName(), svSession.getCubeName(), false, true, true, false, null, false, false);
						 mbrPropArr = orbPlugin.essOtlGetMembers(otlHandle, dataCellArr);
						 boolean modified = false;
						 if(mbrPropArr != null && mbrPropArr.length > 0)
						 {
							 for(int i=0; i<mbrPropArr.length; i++)
							 {
								 String mbr = mbrPropArr[i].szMember;
								 for(int j=0; j<dataCellArr.length; j++)
								 {
									 // A member is updated from the first entry that has its name,
									 // ignoring case, and an order different from its current one.
									 if(mbr.equalsIgnoreCase(dataCellArr[j])
											 && Short.valueOf(solveOrdersArr[j]) != mbrPropArr[i].ucSolveOrder)
									 {
										 mbrPropArr[i].ucSolveOrder = Short.valueOf(solveOrdersArr[j]);
										 orbPlugin.essOtlSetMemberInfo(otlHandle, mbrPropArr[i].hMbr, mbrPropArr[i]);
										 modified = true;
										 break;
									 }
								 }
							 }
						 }
						 if(modified)
						 {
							 orbPlugin.writeOutline(otlHandle);
							 orbPlugin.restructureCube(otlHandle, svSession.getAppName(), svSession.getCubeName(), (short)0);
						 }
						 orbPlugin.closeOutline(otlHandle, false);
					 }
					return;
				} catch (EssException e) {
					handleExceptionForFailOver(svSession, e, true, retryCount++);
				} finally {
					if(svSession != null) {
						SVSession.returnSession(svSession);
					}
				}
			 }
		} catch (EssException e) {
			// Any EssException ends as SV_SOLVE_ORDER_FAILURE, carrying the native message and the
			// native code.
			throw new EssException("SV_SOLVE_ORDER_FAILURE", new Object[]{e.getNativeMessage()},5, e.getNativeCode());
		} finally {
			timeMe.print();
		}
	}
	
	/**
	 * Delegates to EssGridView.parseMemberAndKey.
	 */
	@Override
	public String[] parseMemberAndKey(String s) {
		return EssGridView.parseMemberAndKey(s);
		
	}
}
