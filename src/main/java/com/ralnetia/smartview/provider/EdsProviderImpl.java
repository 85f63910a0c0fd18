package com.ralnetia.smartview.provider;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssDimensionProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.api.session.EssSession;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.server.framework.EssOlapDataQueryService;
import com.ralnetia.server.framework.EssOrbPluginDirect;
import com.ralnetia.server.framework.HASSessionManager;
import com.ralnetia.server.framework.ManageableSession;
import com.ralnetia.server.framework.SVCluster;
import com.ralnetia.smartview.admin.RalnetiaProvider;
import com.ralnetia.smartview.util.SvDataSources;
import com.ralnetia.smartview.util.SvRuntimeProperties;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.DataSourceCV;
import com.ralnetia.smartview.xml.vo.SvHttpSession;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * The default implementation of the IProvider interface.
 *
 */
@SuppressWarnings("unchecked")
public class EdsProviderImpl
         implements IProvider, IProviderAdmin {

    private static final String CALC_TYPE = "type";
    private static final String MDX_TYPE = "mdxcalc";
    private static final String JOB_CALC_SCRIPT_NAME = "CALC_SCRIPT_NAME";
    private static final String JOB_TYPE_MDX_SCRIPT = "MDX_SCRIPT";
    public static final String JOB_MDX_SCRIPT = "SCRIPT";
    private static final String JOB_FAILED = "FAILED";
    private static final String JOB_TYPE_CALC_EXECUTION = "CALC_EXECUTION";
    private static final String JOB_GET_MSG_KEY = "getMsgKey";
    private static final String JOB_GET_CODE = "getCode";
    private static final String JOB_COMPLETED = "COMPLETED";
    private static final String JOB_IN_PROGRESS = "IN_PROGRESS";
    private static final String JSON_FIELD_DEF = "oracle.ralnetia.admin.jobs.framework.constants.JsonFieldDef";
    private static final String JOB_MESSAGE_HANDLER = "oracle.ralnetia.mda.japi.message.JobMessageHandler";
    private static final String RALNETIA_JOB_STATUS = "oracle.ralnetia.admin.jobs.framework.util.RalnetiaJobStatus";
    private static final String RALNETIA_JOBS_HELPER = "oracle.ralnetia.admin.jobs.framework.util.RalnetiaJobsHelper";
    private static final String JOB_TYPE_ENUM = "oracle.ralnetia.admin.jobs.framework.constants.JobTypeEnum";
    private static final String JOB_STATUS_ENUM = "oracle.ralnetia.admin.jobs.framework.constants.JobStatusEnum";
    private static final String RESOURCE_BASE = "com.ralnetia.smartview.resources.svMessages";
    private static final String RETRIEVE_SSOTOKEN_ERROR_KEY = "RETRIEVE_SSOTOKEN_ERROR";
    private static final String FAILED_SERVER_CONNECTION_KEY = "FAILED_SERVER_CONNECTION";
    private static final String CANNOT_RETRIEVE_ROLES_KEY = "CANNOT_RETRIEVE_ROLES";
    private static final String NO_AUDIT_RECORDS_KEY = "NO_AUDIT_RECORDS";
    private static final String NO_VIEW_AUDIT_RIGHTS_KEY = "NO_VIEW_AUDIT_RIGHTS";
    private static final String ENABLE_AUDIT_SETTING_KEY = "ENABLE_AUDIT_SETTING";
    private static final int MAX_RETRIES_ON_NEXT_COMPONENT = 5;
    private static final int OPTION_LIST_REPORTS_ONLY = -1;
    private static final String DEF_CALC_SCRIPT_NAME = "Default";
    private static final int MAX_MEMBERS = 10000000;
    public static final int NO_TIME_DIMENSION_ERROR_CODE = 1007116;
    private static String allfields = "<OutputType Binary  <SelectMbrInfo(MemberName, MemberLevel,MemberGeneration,Consolidation,TwoPass,Expense, CurrencyConvType, CurrencyMember,TimeBalance, SkipOption, ShareOption, StorageType, DimensionCategory, DimensionStorageCategory,Comment,ChildrenCount,MemberNumber,DimensionName,DimensionNumber,MemberAliasName,ParentMemberName,ChildMemberName,PreviousMemberName,NextMemberName,CurrencyConversionDatabase,MemberStatus,IsAttributed,MemberValidity,ExtendedComment,AliasCombination,Attributes,UDAList)";
    public static boolean embedded = false;
   
    public static IProvider getInstance()
            throws EssException {
        if (_instance == null) {
            createInstance();
        }
        return _instance;
    }
    public static IProviderAdmin getIProviderAdminInstance()
            throws EssException {
        if (_instance == null) {
            createInstance();
        }
        return _instance;
    }
    private static void createInstance() throws EssException {

        // Load settings from the Ralnetia properties file
        RalnetiaProperties.initPropertiesFileName(
                System.getProperty("ESS_ES_HOME") + "/bin/ralnetia.properties",
                false);
        
        _instance = new EdsProviderImpl();
        SvRuntimeProperties.setPropertiesToModules();
    }


    @Override
    public String connectToProvider(String username, String password, String cssToken, String[] userGroups, SvHttpSession httpSession) throws EssException {
        
        EssOrbPluginDirect orbPlugin;
        
        orbPlugin = new EssOrbPluginDirect(embedded);

        String extUser = httpSession != null ?  httpSession.getExtUser() : null;
        HttpServletRequest request = httpSession != null ? httpSession.getHttpServletRequest() : null;
        String clientIP=httpSession != null ? httpSession.getClientIP() : "";
        SVSession svSession = new SVSession(username, password, cssToken, orbPlugin, extUser, request, clientIP);
        String sessionId    = SVSession.registerSession(svSession);
        return sessionId;
    }
    

    @Override
    public void logout(String sessionId) throws EssException {
        try {
            SVSession session = SVSession.borrowSession(sessionId, false, false);
            session.logout(!session.isClusterMode());
        } catch (EssException e) {
            // ignored: the session is unregistered below in any case
        }
        SVSession.unregisterSession(sessionId, true);
    }


    @Override
    public String setLanguage(String sessionId, String[] names) {
        return null;
    }

    @Override
    public String[] listAvailableServices(String sessionId) {
        String[] services = new String[0];
        
        return services;
    }


    @Override
    public String[] listServers(String sessionId) throws EssException {
        SVSession session = null;
        try {
            session = SVSession.borrowSession(sessionId);
            SvDataSources dataSources = SvDataSources.getInstance();
            return dataSources.listDataSources();
        }
        finally {
            SVSession.returnSession(session);
        }
    }

    
    @Override
    public String[] listDataSources(String sessionId)
            throws EssException {
        
        SvDataSources dataSources = SvDataSources.getInstance();
        return dataSources.listDataSources();
        
    }


    @Override
    public void updateDataSources(String sessionId, String dataSourcesXml)
            throws EssException {
        
        SvDataSources dataSources = SvDataSources.getInstance();
        dataSources.updateDataSources(sessionId, dataSourcesXml);
        
    }

    @Override
    public String[] listCubeViews(DataSourceCV dsInfo) throws EssException {
        try {
            SvDataSources dataSources = SvDataSources.getInstance();
            return dataSources.listCubeViews(dsInfo);
        }
        catch (Exception e) {
            throw new EssException(e);
        }
    }

    @Override
    public String getCubeView(DataSourceCV dsInfo) throws EssException {
        try {
            SvDataSources dataSources = SvDataSources.getInstance();
            return dataSources.getCubeView(dsInfo);
        }
        catch (EssException e) {throw e;}
        catch (Exception e) {
            throw new EssException(e);
        }

    }
    

    @Override
    public void updateCubeView(DataSourceCV dsInfo, String cubeViewXml) throws EssException {
        try {
            SvDataSources dataSources = SvDataSources.getInstance();
            dataSources.updateCubeView(dsInfo, cubeViewXml);
        }
        catch (Exception e) {
            throw new EssException(e);
        }

    }
    
    @Override
    public void deleteCubeView(DataSourceCV dsInfo) throws EssException {
        try {
            SvDataSources dataSources = SvDataSources.getInstance();
            dataSources.deleteCubeView(dsInfo);
        }
        catch (Exception e) {
            throw new EssException(e);
        }

    }
    
    @Override
    public void checkUserPrivileges(DataSourceCV targetDatasource) throws EssException {
    }

    
    /**
     * Checks whether either user or cssToken is non-null and non-empty.
     */
    private void validateUserToken(String user, String cssToken) throws EssException {
        if ((user != null) && (user.length() != 0)) {
            return;
        }
        if ((cssToken != null) && (cssToken.length() != 0)) {
            return;
        }
        throw new EssException("USER_AUTHENTICATION_NEEDED", new Object[0], 5, 20002);
    }

   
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
       
        if (cssToken == null) {
            if (session.getCSSToken() != null && session.getCSSToken().length() > 0) {
                cssToken = session.getCSSToken();
            }
        }

        
        EssOrbPluginDirect orbPlugin = session.getOrbPlugin();
	    
        validateUserToken(user, cssToken);
		if (user == null)
			user = "";
            
		session.setUserName(user);
		session.setPassword(password);
            session.setCSSToken(cssToken);
            session.setOlapServerName(dataSource);
            
            if (session.isClusterMode()){
                SVCluster svCluster = session.getCluster();
                activeApp = new String[1][2];
                activeApp[0][0] = svCluster.getNextGoodComponent().getApp();
                activeApp[0][1] = "";
            }
            else {
		while (retryCount < MAX_RETRIES_ON_NEXT_COMPONENT) {
                try {
                    appNames = orbPlugin.essMainListApplications(mainLogin(session));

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
                    int code = e.getNativeCode();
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
                    mainLogout(session);
                }
            }
            }
                SvUtil.sortArray(activeApp);
            return activeApp;
        }
        finally {
            SVSession.returnSession(session);
        }
        }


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

            return oName;
            
    }
    finally {
        SVSession.returnSession(session);
    }
    }


    @Override
    public void killRequest(String requestId) throws EssException  {
    }

    @Override
    public String openApplication(String sessionId, String cssToken, String userName, String password, String serverName, String appName) throws EssException {

        // Login if needed
        String returnSessionId;
        if (sessionId == null) {
            returnSessionId = connectToProvider(userName, password, cssToken, null, null);
        }
        else {
            returnSessionId = sessionId;
        }
        
        SVSession session = null;
        try {
            session = SVSession.borrowSession(returnSessionId);
           
        validateUserToken(userName, cssToken);

        if ((userName != null) && (userName.length() > 0)){
            session.setUserName(userName);
        }
        if ((password != null) && (password.length() > 0)){
            session.setPassword(password);
            }
        if((cssToken != null) && (cssToken.length() > 0)) {
                session.setCSSToken(cssToken);
        }
        
        session.setOlapServerName(serverName);
        session.setAppName(appName);
        
        int loginUnloginRetryCount = 0;
        while (loginUnloginRetryCount < MAX_RETRIES_ON_NEXT_COMPONENT) {
            try {

                mainLogin(session);
                mainLogout(session);
                return returnSessionId;
            } catch (EssException e) {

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

                handleExceptionForFailOver(session, e, false, loginUnloginRetryCount++);
            }
        }
        } finally {
            SVSession.returnSession(session);
        }
        
        return returnSessionId;
        
    }



    @Override
    public void openCube(String sessionId, 
                         String dataSource,
                         String appName, 
                         String cubeName) throws EssException  {
        
        int      retryCount  = 0;
        
        SVSession session = null;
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
                
             return EssOrbPluginDirect.essMainListAliasesSV(EssOlapDataQueryService.getMainContextHandle(session.getCubeViewConnection()));}
             
            
             catch (EssException e) {
                handleExceptionForFailOver(session, e, true, retryCount++);
            }  finally {
                timer.print();
                SVSession.returnSession(session);
       }
    }
    return new String[]{};

    }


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
        return null;
    }

     private static EdsProviderImpl _instance;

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
    
}
