/*
 * Routes Smart View requests either to an administrative server object or to a data handler chosen
 * from the session. Administrative calls (servers, clusters, logging, data sources, cube-view
 * storage) go to an ApsServer built around the same response writer. Data calls read the session's
 * data-source code through SVSession.borrowSession and build a new RalnetiaProvider,
 * AnalyticHandler or reflectively loaded plugin, each writing to that shared response. Several
 * routes rewrite the session first, switching its code between 1 and 6 or tagging its session
 * type, so the entry point used changes how later calls on the same session are routed. Values
 * from an attached SvHttpSession (external user, servlet request, client IP, agent token) are
 * copied into sessions by connect, listApplications, openApplication and getSSOToken, so
 * setSvHttpSession has to come before those calls for the values to take effect.
 */
package com.ralnetia.smartview.admin;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.analytic.AnalyticHandler;
import com.ralnetia.smartview.jconnector.IResponse;
import com.ralnetia.smartview.provider.EdsProviderImpl;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.XMLResponse;
import com.ralnetia.smartview.xml.XmlRequestResponse;
import com.ralnetia.smartview.xml.vo.CalculateGrid;
import com.ralnetia.smartview.xml.vo.DTExecuteReportIn;
import com.ralnetia.smartview.xml.vo.DTIn;
import com.ralnetia.smartview.xml.vo.DataSource;
import com.ralnetia.smartview.xml.vo.DataSourceCV;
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
import com.ralnetia.smartview.xml.vo.SvHttpSession;
import com.ralnetia.smartview.xml.vo.ValidateMembersIn;
import com.ralnetia.smartview.xml.vo.ZoomGrid;

import javax.servlet.http.HttpServletRequest;

/**
 * Serves both as the admin entry point and as an ISmartView, but its own provider-level members
 * mostly dispatch: getDataSourceType returns 0, and logout, setFrameworkObjects and the
 * DataSource-taking property overloads have empty bodies.
 */
public class ApsHandler
	implements IApsServer, ISmartView
{

	/**
	 * Package prefix for plugin classes; createPlugin appends the type, a dot, SvUtil.toUpperFirst
	 * of the type and then "Handler" or "DataSource" to form the two class names it loads.
	 */
	private static String PLUGINS_PATH = "com.ralnetia.smartview.ext.plugins.";
	/**
	 * Receives every administrative call; each constructor builds it around the same response
	 * object held in m_xmlResponse.
	 */
	private ApsServer m_apsServer;
	/**
	 * Response writer shared with m_apsServer and with every handler this class creates, so all
	 * results of one request land in one response.
	 */
	private IResponse m_xmlResponse;
	/**
	 * Raw request text, passed on only by updateCubeView; it stays null when the instance is built
	 * by a constructor without a request argument.
	 */
	private String m_request;
	/**
	 * Null until setSvHttpSession is called; while null, getSmExternalUser and
	 * getHttpServletRequest return null and setHttpSessionParams copies no client IP or token.
	 */
	private SvHttpSession m_svHttpSession = null;
	/**
	 * When true, validateSVSession returns at once, so session-type mismatches are neither tagged
	 * nor rejected.
	 */
	private boolean m_isEmbedded = false;

	/**
	 * Wraps the response with no timer and uses ApsServer's two-argument constructor, unlike the
	 * other constructors which pass the embedded flag as false.
	 */
	public ApsHandler(XMLResponse response, String request) throws Exception
	{
		m_xmlResponse = new XmlRequestResponse(response, null);
		m_apsServer = new ApsServer(m_xmlResponse);
		m_request = request;
	}

	/**
	 * Leaves m_request null, so updateCubeView forwards a null request through an instance built
	 * this way.
	 */
	public ApsHandler(XMLResponse xr, TimeMe timeMe) throws Exception
	{
		m_xmlResponse = new XmlRequestResponse(xr, timeMe);
		m_apsServer = new ApsServer(m_xmlResponse, timeMe,false);
	}

	public ApsHandler(XMLResponse xr, String request, TimeMe timeMe) throws Exception
	{
		m_xmlResponse = new XmlRequestResponse(xr, timeMe);
		m_apsServer = new ApsServer(m_xmlResponse, timeMe,false);
		m_request = request;
	}

	/**
	 * Uses the given response as is rather than wrapping it; createPlugin casts m_xmlResponse to
	 * XmlRequestResponse, so plugin routing through this instance needs a response of that type.
	 */
	public ApsHandler(IResponse xr, TimeMe timeMe, boolean isEmbedded) throws Exception
	{
		m_xmlResponse = xr;
		m_isEmbedded = isEmbedded;
		m_apsServer = new ApsServer(m_xmlResponse, timeMe,isEmbedded);
	}

	/*
	 * @see com.ralnetia.smartview.admin.ISmartView#getDataSourceType()
	 */
	public int getDataSourceType()
	{
		// Code 0 is one of the two codes getApsHandler maps to RalnetiaProvider.
		return 0;
	}

	public IResponse getXmlRequestResponse()
	{
		return m_xmlResponse;
	}


	public String getSmExternalUser()
	{
		// Supplies the login name connect falls back to when no user is given, and the value
		// setHttpSessionParams stores on the session.
		return(m_svHttpSession==null?null:m_svHttpSession.getExtUser());
	}

	public HttpServletRequest getHttpServletRequest()
	{
        return(m_svHttpSession==null?null:m_svHttpSession.getHttpServletRequest());
	}

	public void setSvHttpSession(SvHttpSession svHttpSession)
	{
        m_svHttpSession = svHttpSession;
	}


	/**
	 * Resolves the identity before connecting: an empty or null user is replaced by the external
	 * user from the HTTP session, and a non-blank agent token replaces the supplied password; with
	 * user "" and a token present, the connection uses the external user and the token.
	 */
	public void connect(String user, String srv, String paswd, String isCached,
			String cachedPaswd, String dsnOnly, String requestTime)
					throws Exception
	{
		String extUser;
		String passwd;

		extUser = (user == null || user.equals("")) ? getSmExternalUser() : user;
		//set the agent token

		passwd = paswd;
		if(m_svHttpSession != null)
		{
			// A token made only of whitespace is ignored, so the caller's password is kept.
			if(m_svHttpSession.getAgentToken() != null &&
					m_svHttpSession.getAgentToken().trim().length() > 0)
			{
				passwd = m_svHttpSession.getAgentToken();
			}
		}

		// Always forwards the current HTTP session, which is null when setSvHttpSession was never
		// called.
		connect(extUser, srv, passwd, isCached, cachedPaswd, dsnOnly,m_svHttpSession);
	}


	public void connect(String user, String srv, String paswd, String isCached,
			String cachedPaswd, String dsnOnly, SvHttpSession svHttpSession)
					throws Exception
	{
		m_apsServer.connect(user, srv, paswd, isCached, cachedPaswd, dsnOnly, svHttpSession);
	}


	/**
	 * The provider-side logout runs first, while the session still carries the data-source code
	 * that getApsHandler reads to pick the handler; logout on ApsHandler itself is empty, but the
	 * handler resolved here is a separately built object.
	 */
	public void disconnect(String sid) throws Exception
	{
		getApsHandler(sid).logout(sid);
		m_apsServer.disconnect(sid);
	}


	/**
	 * Server, cluster, session-listing and logging calls below forward unchanged to m_apsServer,
	 * except the provider-property methods, which route by the session's data-source code.
	 */
	public void addDefaultServer() throws Exception
	{
		m_apsServer.addDefaultServer();
	}

	public void listServers(String sid, String type) throws Exception
	{
		m_apsServer.listServers(sid, type);
	}

	public void addServer(String sid, String serverName) throws Exception
	{
		m_apsServer.addServer(sid, serverName);
	}

	public void removeServer(String sid, String serverName) throws Exception
	{
		m_apsServer.removeServer(sid, serverName);
	}

	public void listStandaloneServers(String sid) throws Exception
	{
		m_apsServer.listStandaloneServers(sid);
	}

	public void addCluster(String clusterName, String masterServer,
			String failOverServer, String sid) throws Exception
	{
		m_apsServer.addCluster(clusterName, masterServer, failOverServer, sid);
	}

	public void removeCluster(String sid, String clusterName) throws Exception
	{
		m_apsServer.removeCluster(sid, clusterName);
	}

	public void listClusters(String sid) throws Exception
	{
		m_apsServer.listClusters(sid);
	}

	public void updateCluster(String clusterName, String masterServer,
			String failOverServer, String sid) throws Exception
	{
		m_apsServer.updateCluster(clusterName, masterServer, failOverServer, sid);
	}

	public void getCluster(String sid, String clusterName) throws Exception
	{
		m_apsServer.getCluster(sid, clusterName);
	}

	public void setComponentStatus(String status, String host, String port,
			String sid) throws Exception
	{
		m_apsServer.setComponentStatus(status, host, port, sid);
	}

	public void doListSessions(String sid, String scope) throws Exception
	{
		m_apsServer.doListSessions(sid, scope);
	}

	public void doSetLogLevel(String level, String sid) throws Exception
	{
		m_apsServer.doSetLogLevel(level, sid);
	}

	public void doGetLogLevel(String sid) throws Exception
	{
		m_apsServer.doGetLogLevel(sid);
	}

	/**
	 * Codes 0, 1 and 6 build a DataSource typed "ralnetia" from the session's server, application
	 * and cube and hand it to the handler createApsHandler returns for that type, an
	 * AnalyticHandler with code 6; code 3 goes to m_apsServer.
	 */
	public void getProviderProperties(String sid) throws Exception
	{
		SVSession session = SVSession.borrowSession(sid);
		int dataSource = session.getDataSource();
		DataSource ds = new DataSource();

		if(dataSource == 1 ||
				dataSource == 6 ||
				dataSource == 0)
		{
			ds.setType("ralnetia");
			ISmartView apsHandler = createApsHandler(ds.getType());
			ds.setSrv(session.getOlapServerName());
			ds.setApp(session.getAppName());
			ds.setCube(session.getCubeName());
			apsHandler.getProviderProperties(sid, ds);
		}
		else if(dataSource == 3)
		{
			m_apsServer.getProviderProperties(sid);
		}
		else
		{
			// Any other code, including plugin data sources, is rejected with
			// INSUFFICIENT_PRIVILEGES wrapped in a SmartViewException.
			EssException ess = new EssException(
					"INSUFFICIENT_PRIVILEGES",new Object[0],5,
					5);
			throw new SmartViewException(ess);
		}
	}

	public void getProviderProperties(String sid, DataSource ds) throws Exception
	{
		// To be overridden by the plugins. default implementation do nothing.
	}

	/**
	 * Same routing as getProviderProperties, keyed by the session ID carried inside the properties
	 * object.
	 */
	public void setProviderProperties(SVProperties svProperties) throws Exception
	{
		SVSession session = SVSession.borrowSession(svProperties.getSID());
		int dataSource = session.getDataSource();
		DataSource ds = new DataSource();

		if(dataSource == 1 ||
				dataSource == 6 ||
				dataSource == 0)
		{
			ds.setType("ralnetia");
			ISmartView apsHandler = createApsHandler(ds.getType());
			ds.setSrv(session.getOlapServerName());
			ds.setApp(session.getAppName());
			ds.setCube(session.getCubeName());
			apsHandler.setProviderProperties(svProperties, ds);
		}
		else if(dataSource == 3)
		{
			m_apsServer.setProviderProperties(svProperties);
		}
		else
		{
			// Codes other than 0, 1, 3 and 6 are rejected here as well.
			EssException ess = new EssException(
					"INSUFFICIENT_PRIVILEGES",new Object[0],5,
					5);
			throw new SmartViewException(ess);
		}
	}

	public void setProviderProperties(SVProperties sv, DataSource svProperties) throws Exception
	{
		// To be overridden by the plugins. default implementation do nothing.
	}

	public void doSetLogFileEnable(String logFileName, String sid)
			throws Exception {
		m_apsServer.doSetLogFileEnable(logFileName,sid);
	}

	public void doGetLogFileEnable(String sid) throws Exception
	{
		m_apsServer.doGetLogFileEnable(sid);
	}

	public void doSetLogFileName(String sid, String enable)
	throws Exception {
		m_apsServer.doSetLogFileName(sid, enable);
	}

	public void doGetLogFileName(String sid) throws Exception
	{
		m_apsServer.doGetLogFileName(sid);
	}

	public void doSetLogConsoleEnable(String sid, String enable)
	throws Exception {
		m_apsServer.doSetLogConsoleEnable(sid, enable);
	}

	public void doGetLogConsoleEnable(String sid) throws Exception
	{
		m_apsServer.doGetLogConsoleEnable(sid);
	}

	public void doSetTraceEnable(String sid, String enable) throws Exception {
		m_apsServer.doSetTraceEnable(sid, enable);
	}

	public void doGetTraceEnable(String sid) throws Exception {
		m_apsServer.doGetTraceEnable(sid);
	}


	/**
	 * Always uses a RalnetiaProvider, whatever data source the session is on.
	 */
	public void setProfileEnabled(String sid, String flag) throws Exception
	{
		new RalnetiaProvider(m_xmlResponse).setProfileEnabled(sid, flag);
	}

	public void listDataSources(String sid) throws Exception
	{
		m_apsServer.listDataSources(sid);
	}

	/**
	 * Unconditionally refused with OPERATION_NOT_SUPPORTED.
	 */
	public void updateDataSources(String sid) throws Exception
	{
		throw new EssException("OPERATION_NOT_SUPPORTED",
				EssGlobalStrings.NOARGS, 5, 5);
	}

	public void listCubeViews(DataSourceCV cv) throws Exception
	{
		m_apsServer.listCubeViews(cv);
	}

	public void getCubeView(DataSourceCV cv) throws Exception
	{
		m_apsServer.getCubeView(cv);
	}

	/**
	 * The smart-slice privilege check runs first and throws before anything is stored when the
	 * user lacks rights.
	 */
	public void updateCubeView(DataSourceCV cv) throws Exception
	{
		checkUserPrivilegesForSmartSliceMngt(cv.getSessionId(), null);
		m_apsServer.updateCubeView(cv, m_request);
	}

	/**
	 * Deletion is guarded by the same smart-slice privilege check as updates.
	 */
	public void deleteCubeView(DataSourceCV cv) throws Exception
	{
		checkUserPrivilegesForSmartSliceMngt(cv.getSessionId(), null);
		m_apsServer.deleteCubeView(cv);
	}

	public void doSetClientInstallLocation(String installLoc) throws Exception
	{
		m_apsServer.doSetClientInstallLocation(installLoc);
	}

	/**
	 * The handler is chosen from the session's current code before the session is touched; with a
	 * non-null ID the HTTP-session values, including the agent token as CSS token, are written to
	 * the session and returned before delegating.
	 */
	public void getSSOToken(String sid, String domain, String hyperionUrl,
			String ssoProviderName) throws Exception
	{
		ISmartView apsHandler = getApsHandler(sid);
		SVSession session = null;

		if(sid != null)
		{
			session = SVSession.borrowSession(sid);
			setHttpSessionParams(session);
			SVSession.returnSession(session);
		}

		apsHandler.getSSOToken(sid, domain, hyperionUrl, ssoProviderName);

	}

	/**
	 * Picks the handler from the type string, records its data-source code, server, proxy URL and
	 * credentials on the session, then delegates; a CSS token already on the session overrides the
	 * argument.
	 */
	public void listApplications(String sessionID, String dataSource, String user,
			String password, String cssToken, String proxyUrl, String dataSourceType) throws Exception
	{

		ISmartView apsHandler = createApsHandler(dataSourceType);

		SVSession session = SVSession.borrowSession(sessionID);
		session.setDataSource(apsHandler.getDataSourceType());
		session.setDataSourceServer(dataSource);
		session.setDataSourceUrl(proxyUrl);
		session.setUserName(user);
		session.setPassword(password);

		// The token is read before setHttpSessionParams runs, so a token that call copies from the
		// agent is stored on the session but is not the cssToken passed on in this call.
		if(session.getCSSToken() != null)
		{
			cssToken = session.getCSSToken();
		}

		EssLogger.logDebug("Reached listApplications");

		setHttpSessionParams(session);
		SVSession.returnSession(session);
		// allocate the real handler and delegate
		apsHandler.listApplications(sessionID, dataSource, user, password, cssToken, proxyUrl, dataSourceType);

		apsHandler = null;
	}

	public void openApplication(String sessionID, String user,
			String password, String cssToken, String dataSourceServer,  String appId, String proxyUrl, String dataSourceType)
					throws Exception
	{
		openApplication( sessionID,  user,
				 password,  cssToken,  dataSourceServer,  appId,  proxyUrl,  dataSourceType, null);
	}

	/**
	 * With a null session ID no session state is recorded and the handler is called with the
	 * arguments as given; otherwise the session is updated as in listApplications and bipUAL is
	 * also stored via setConStr.
	 */
	public void openApplication(String sessionID, String user,
			String password, String cssToken, String dataSourceServer,  String appId, String proxyUrl, String dataSourceType, String bipUAL)
					throws Exception
	{
		ISmartView apsHandler = null;

		apsHandler = createApsHandler(dataSourceType);

		if(sessionID != null)
		{
			SVSession session = SVSession.borrowSession(sessionID);
			session.setDataSource(apsHandler.getDataSourceType());
			session.setDataSourceServer(dataSourceServer);
			session.setDataSourceUrl(proxyUrl);
			session.setUserName(user);
			session.setPassword(password);

			if(session.getCSSToken() != null)
			{
				cssToken = session.getCSSToken();
			}
			session.setConStr(bipUAL);
			setHttpSessionParams(session);
			SVSession.returnSession(session);
		}

		// allocate the real handler and delegate
		apsHandler.openApplication(sessionID, user, password, cssToken, dataSourceServer, appId, proxyUrl, dataSourceType, bipUAL);

		apsHandler = null;
	}

	public void listCubes(String sid, String sApp, String sCube)
			throws Exception
	{
		ISmartView apsHandler = getApsHandler(sid);
		apsHandler.listCubes(sid, sApp, sCube);
	}

	public void getSupportedOperations(String sid) throws Exception
	{
		ISmartView apsHandler = getApsHandler(sid);
		apsHandler.getSupportedOperations(sid);
	}

	/**
	 * Blank connConfig or any non-null provider takes the normal route; only a session on code 0
	 * with a non-blank connConfig and no provider gets a fixed answer written directly, with ad
	 * hoc and formula set to null and an empty cube-view list.
	 */
	public void getSupportedOperations(String sid, String connConfig, String provider)
			throws Exception
	{
		if (connConfig == null || connConfig.trim().length() == 0 || provider != null) {
			getSupportedOperations(sid);
		}
		else
		{
			SVSession session = SVSession.borrowSession(sid);
			int sessionType = session.getDataSource();
			if(sessionType == 0)
			{
		  		DataSourceServices dataSourceServices = new DataSourceServices();
		  		dataSourceServices.setAdhoc((String[])null);
		  		dataSourceServices.setFormula((String[])null);
		  		dataSourceServices.setCubeView(new String[0]);
		  		m_xmlResponse.writeSupportedOperations(dataSourceServices);
			}
			else{
				getSupportedOperations(sid);
			}
		}
	}


	/**
	 * The request timer, when present, is stored on the session before the handler runs; with no
	 * timer the session's value is left unchanged.
	 */
	public void openCube(String sid, String sApp, String sCube, String lang,
			String alias) throws Exception
	{
		ISmartView apsHandler = getApsHandler(sid);
		TimeMe timeMe = m_xmlResponse.getRequestTime();
		if(timeMe != null)
		{
			SVSession session = SVSession.borrowSession(sid);
			session.setRequestTime(timeMe);
			SVSession.returnSession(session);
		}
		apsHandler.openCube(sid, sApp, sCube, lang, alias);
	}

	public void enumDims(EnumMembersIn enumMembers) throws Exception
	{
		ISmartView apsHandler = getApsHandler(enumMembers.getsID());
		apsHandler.enumDims(enumMembers);
	}

	/**
	 * The "smsboundary" selection goes through getCubeViewHandler, which moves a code-1 session to
	 * code 6; every other selection, null included, uses the session's code as stored.
	 */
	public void enumFilters(String sessionID, String accessToken, String querySelection)
			throws Exception
	{
		ISmartView apsHandler = null;

		if (querySelection!=null && querySelection.equals("smsboundary")) {
			apsHandler = getCubeViewHandler(sessionID);
		}
		else {
			apsHandler = getApsHandler(sessionID);
		}

		apsHandler.enumFilters(sessionID, accessToken, querySelection);
	}

	/**
	 * Passing the cube-view descriptor lets the three-argument lookup switch the session between
	 * codes 1 and 6, with no session-type check.
	 */
	public void enumMembers(EnumMembersIn enumMembersIn) throws Exception
	{
		QueryDescriptor qd = enumMembersIn.getCubeView();
		// allocate the real handler and delegate
		ISmartView apsHandler = getApsHandler(enumMembersIn.getsID(), qd);
		apsHandler.enumMembers(enumMembersIn);
	}

	/**
	 * getRalnetiaHandler rewrites the session's code to 1 and always returns a RalnetiaProvider.
	 */
	public void queryMembers(String sessionID, String accessToken,
			String arg1, String arg2, String arg3, String arg4, String arg5)
					throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(sessionID);
		apsHandler.queryMembers(sessionID, accessToken, arg1, arg2, arg3, arg4,
				arg5);
	}

	public void enumChildren(EnumMembersIn enumMembersIn) throws Exception
	{
		ISmartView apsHandler = getApsHandler(enumMembersIn.getsID(),enumMembersIn.getCubeView());
		apsHandler.enumChildren(enumMembersIn);
	}

	public void enumAliasTables(String sessionID) throws Exception
	{
		// allocate the real handler and delegate
		ISmartView apsHandler = getApsHandler(sessionID);
		apsHandler.enumAliasTables(sessionID);
	}

	public void doAuditTrail(String sid) throws Exception
	{
		ISmartView apsHandler = getApsHandler(sid);
		apsHandler.doAuditTrail(sid);
	}

	public void enumAliases(String sessionID, String accesToken, String dimension,
			String member) throws Exception
	{
		// allocate the real handler and delegate
		ISmartView apsHandler = getApsHandler(sessionID);
		apsHandler.enumAliases(sessionID,accesToken,dimension,member);
	}

	public void findMember(FindMemberIn findMemberIn) throws Exception
	{
		ISmartView apsHandler = getApsHandler(findMemberIn.getsID(), findMemberIn.getCubeView());
		apsHandler.findMember(findMemberIn);
	}

	public void validateMembers(ValidateMembersIn validateMembersIn)
			throws Exception
	{
		ISmartView apsHandler = getApsHandler(validateMembersIn.getSID(), validateMembersIn.getCubeView());
		apsHandler.validateMembers(validateMembersIn);
	}

	public void getDefaultPOV(DefaultPOV defaultPOV) throws Exception
	{
		ISmartView apsHandler = getApsHandler(defaultPOV.getsID(),defaultPOV.getCubeView());
		apsHandler.getDefaultPOV(defaultPOV);
	}

	public void doProcessFreeFormGrid(FreeFormGrid freeFormGrid)
			throws Exception
	{
		ISmartView apsHandler = getApsHandler(freeFormGrid.getSessionID(),freeFormGrid.getCubeView());
		apsHandler.doProcessFreeFormGrid(freeFormGrid);
	}

	/**
	 * Expected session type 1 means that, when the resolved code is 0 or 1, an untyped session is
	 * tagged as type 1 and a type-2 session is rejected.
	 */
	public void doDefaultRetrieve(DefaultGrid defaultGrid) throws Exception
	{
		ISmartView apsHandler = getApsHandler(defaultGrid.getSessionID(),defaultGrid.getCubeView(),1);
		apsHandler.doDefaultRetrieve(defaultGrid);
	}

	/**
	 * Requires smart-slice privileges, then moves a code-1 session to the cube-view code 6.
	 */
	public void doDefaultCubeView(DefaultGrid defaultGrid) throws Exception
	{
		String sid = defaultGrid.getSessionID();
		checkUserPrivilegesForSmartSliceMngt(sid,null);
		ISmartView apsHandler = getCubeViewHandler(sid);
		apsHandler.doDefaultCubeView(defaultGrid);
	}

	public void doRefresh(RefreshGrid refreshGrid) throws Exception
	{
		ISmartView apsHandler = getApsHandler(refreshGrid.getSessionID(),refreshGrid.getCubeView(),1);
		apsHandler.doRefresh(refreshGrid);
	}

	public void doZoomin(ZoomGrid zoomGrid) throws Exception
	{
		ISmartView apsHandler = getApsHandler(zoomGrid.getSessionID(),zoomGrid.getCubeView(), 1);
		apsHandler.doZoomin(zoomGrid);
	}

	public void doZoomout(ZoomGrid zoomGrid) throws Exception
	{
		ISmartView apsHandler = getApsHandler(zoomGrid.getSessionID(),zoomGrid.getCubeView(), 1);
		apsHandler.doZoomout(zoomGrid);
	}

	public void doPivot(PivotGrid pivotGrid) throws Exception
	{
		ISmartView apsHandler = getApsHandler(pivotGrid.getSessionID(),pivotGrid.getCubeView(), 1);
		apsHandler.doPivot(pivotGrid);
	}

	public void doPOVToGrid(POVToGrid povtoGridIn) throws Exception
	{
		ISmartView apsHandler = getApsHandler(povtoGridIn.getSessionID(),povtoGridIn.getCubeView(), 1);
		apsHandler.doPOVToGrid(povtoGridIn);
	}

	public void doGridToPOV(GridToPOV gridToPOVIn) throws Exception
	{
		ISmartView apsHandler = getApsHandler(gridToPOVIn.getSessionID(),gridToPOVIn.getCubeView(), 1);
		apsHandler.doGridToPOV(gridToPOVIn);
	}

	public void doValidateGrid(RefreshGrid refreshGrid) throws Exception
	{
		ISmartView apsHandler = getApsHandler(refreshGrid.getSessionID(),refreshGrid.getCubeView());
		apsHandler.doValidateGrid(refreshGrid);
	}

	/**
	 * Write-back expects session type 1, checked only when the lookup ends on code 0 or 1.
	 */
	public void doWriteBack(RefreshGrid refreshGrid) throws Exception
	{
		QueryDescriptor qd = refreshGrid.getCubeView();
		ISmartView apsHandler = getApsHandler(refreshGrid.getSessionID(), qd, 1);
		apsHandler.doWriteBack(refreshGrid);
	}

	public void doCalculate(CalculateGrid calculateGrid) throws Exception
	{
		ISmartView apsHandler = getApsHandler(calculateGrid.getSessionID(),calculateGrid.getCubeView());
		apsHandler.doCalculate(calculateGrid);
	}

	/**
	 * The function query, not the cube view, is the descriptor that decides the 1 or 6 switch
	 * here.
	 */
	public void doGetValue(FormulaIn formulaIn) throws Exception {

		ISmartView apsHandler = getApsHandler(formulaIn.getSessionID(), formulaIn.getFunctionQuery());
		apsHandler.doGetValue(formulaIn);
	}

	public void doGetTxts(FormulaIn formulaIn) throws Exception
	{
		ISmartView apsHandler = getApsHandler(formulaIn.getSessionID(), formulaIn.getCubeView());
		apsHandler.doGetTxts(formulaIn);
	}

	public void doSetValue(FormulaSetIn eventCtx) throws Exception
	{
		ISmartView apsHandler = getApsHandler(eventCtx.getSessionID(), eventCtx.getCubeView());
		apsHandler.doSetValue(eventCtx);
	}


	public void doSetTxts(FormulaSetIn eventCtx) throws Exception
	{
		ISmartView apsHandler = getApsHandler(eventCtx.getSessionID(), eventCtx.getCubeView());
		apsHandler.doSetTxts(eventCtx);

	}


	public void doGetDrillThroughReports(DTIn dtIn)	throws Exception
	{
		ISmartView apsHandler = getApsHandler(dtIn.getSessionID(), dtIn.getCubeView());
		apsHandler.doGetDrillThroughReports(dtIn);

	}


	/**
	 * No descriptor is passed, so the session's stored code is used with no switching between 1
	 * and 6.
	 */
	public void doExecuteDTReport(DTExecuteReportIn executeDTReport)
			throws Exception
	{
		ISmartView apsHandler = getApsHandler(executeDTReport.getSessionID());
		apsHandler.doExecuteDTReport(executeDTReport);
	}

	/**
	 * Expects session type 2; the check runs before the session is forced onto code 1, so a
	 * mismatch throws without changing the data source.
	 */
	public void doEnumBusinessRules(String sessionID, String includeVariables)
			throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(sessionID, 2);
		apsHandler.doEnumBusinessRules(sessionID,includeVariables);
	}

	public void doEnumRunTimePrompts(String sessionID, String appName, String dbName,
			String ruleName, String includeAllConstraints) throws Exception

	{
		ISmartView apsHandler = getApsHandler(sessionID);
		apsHandler.doEnumRunTimePrompts(sessionID, appName, dbName, ruleName, includeAllConstraints);
	}



	public void doLaunchBusinessRule(String sessionID, String appName, String dbName,
			String ruleName, Object vars, Object protocOpts) throws Exception
	{
		ISmartView apsHandler = getApsHandler(sessionID);
		apsHandler.doLaunchBusinessRule(sessionID,appName,dbName,ruleName,vars,protocOpts);
	}


	public void doExecuteCalcScriptAsString(String sessionID,String query,String template)
		throws Exception {

		ISmartView apsHandler = getApsHandler(sessionID);
		apsHandler.doExecuteCalcScriptAsString(sessionID,query,template);
	}

	public void doGetCalcScriptAsString(String sessionID,String query,String template)
			throws Exception
	{
		ISmartView apsHandler = getApsHandler(sessionID);
		apsHandler.doGetCalcScriptAsString(sessionID,query,template);

	}

	public void doGetBusinessRuleStatus(String sessionID, String objectTag)
			throws Exception
	{
		ISmartView apsHandler = getApsHandler(sessionID);
		apsHandler.doGetBusinessRuleStatus(sessionID,objectTag);
	}

	/** Sets the session's language, given as connect's lngs is ("fr" or "fr_FR"). */
	public void setLang(String sessionID, String enc, String lngs) throws Exception
	{
		SVSession session = SVSession.borrowSession(sessionID);
		String[] l = lngs.trim().split("_");
		session.setLocale(l.length > 1 ? new java.util.Locale(l[0], l[1]) : new java.util.Locale(l[0]), false);
		SVSession.returnSession(session);
		// Reports the locale as the session now holds it rather than echoing the input string.
		m_xmlResponse.writeSetLangResponse(session.getLocale().toString());
	}

	public void doKill(String sessionID) throws Exception
	{
		ISmartView apsHandler = getApsHandler(sessionID);
		apsHandler.doKill(sessionID);
	}

	public void doChangePassword(String sessionID, String userName,
			String passwordNew, String passwordOld, String serverName)
					throws Exception
	{
		ISmartView apsHandler = getApsHandler(sessionID);
		apsHandler.doChangePassword(sessionID, userName, passwordNew,passwordOld,serverName);

	}

	public void getDimensionsInfo(Query query) throws Exception
	{
		ISmartView apsHandler = getApsHandler(query.getSessionID());
		apsHandler.getDimensionsInfo(query);

	}

	/**
	 * Routed through getRalnetiaHandler, which rewrites the session's code to 1 before the query
	 * runs.
	 */
	public void queryMembersInfo(MemberQuery query) throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(query.getSessionID());
		apsHandler.queryMembersInfo(query);

	}

	public void doGetLayerNames(String sid, String dimName, String memName, String options)
			throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(sid);
		apsHandler.doGetLayerNames(sid, dimName, memName, options);

	}

	public void doQueryGenerationInfo(String sid, String dimName, String mem)
			throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(sid);
		apsHandler.doQueryGenerationInfo(sid, dimName, mem);

	}

	public void doGetServerVersion(String sessionID) throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(sessionID);
		apsHandler.doGetServerVersion(sessionID);
	}

	public void doGetOutlineInfo(String sessionID)
	throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(sessionID);
		apsHandler.doGetOutlineInfo(sessionID);
	}

	public void doGetAncestsor(String sessionID, String dimName, String memName,
			String options) throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(sessionID);
		apsHandler.doGetAncestsor(sessionID,dimName,memName,options);
	}

	/* (non-Javadoc)
	 * @see com.ralnetia.smartview.admin.ISmartView#doGetSubVar(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public void doGetSubVar(String sessionID, String name, String lrdName,
			String fileName) throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(sessionID);
		apsHandler.doGetSubVar(sessionID, name, lrdName, fileName);
	}

	/* (non-Javadoc)
	 * @see com.ralnetia.smartview.admin.ISmartView#doSetSubVar(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public void doSetSubVar(String sessionID, String name, String value,
			String lrdName, String fileName) throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(sessionID);
		apsHandler.doSetSubVar(sessionID, name, value, lrdName, fileName);
	}


	/* (non-Javadoc)
	 * @see com.ralnetia.smartview.admin.ISmartView#doDeleteCalc(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public void doDeleteCalc(String sessionID, String calcName, String lrdName,
			String fileName) throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(sessionID);
		apsHandler.doDeleteCalc(sessionID, calcName, lrdName, fileName);
	}


	public void executeMDXQuery(String sid, String dbname, String appname,
			String mdx, String sqg, String rowcount, String onPageError)
					throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(sid);
		apsHandler.executeMDXQuery(sid, dbname, appname, mdx, sqg, rowcount, onPageError);
	}

	/**
	 * Moves a code-1 session to code 6 before running the query; other codes are left as they are.
	 */
	public void executeQuery(QueryDescriptor queryDescriptor) throws Exception
	{
		ISmartView apsHandler = getCubeViewHandler(queryDescriptor.getSessionID());
		apsHandler.executeQuery(queryDescriptor);
	}

	/**
	 * Unlike executeQuery, the preview forces the session onto code 1.
	 */
	public void previewReport(QueryDescriptor queryDescriptor) throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(queryDescriptor.getSessionID());
		apsHandler.previewReport(queryDescriptor);
	}

	public void validateQuery(RefreshGrid refreshGrid) throws Exception
	{
		ISmartView apsHandler = getApsHandler(refreshGrid.getSessionID(),refreshGrid.getCubeView());
		apsHandler.validateQuery(refreshGrid);
	}

	public void validateCubeView(RefreshGrid refreshGrid) throws Exception
	{
		ISmartView apsHandler = getCubeViewHandler(refreshGrid.getSessionID());
		apsHandler.validateCubeView(refreshGrid);
	}

	public void doGetVADimsWithAssocIndepMbrs(String sessionID, String sDbName,
			String sMbr) throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(sessionID);
		apsHandler.doGetVADimsWithAssocIndepMbrs(sessionID, sDbName, sMbr);
	}

	public void getDatabaseNote(String sessionID, String dbName, String options)
			throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(sessionID);
		apsHandler.getDatabaseNote(sessionID, dbName, options);
	}

	/**
	 * Expects session type 2, so a session already tagged as type 1 is rejected here.
	 */
	public void executeGrid(ExecuteGrid executeGrid) throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(executeGrid.getSessionID(), 2);
		apsHandler.executeGrid(executeGrid);
	}

	public void getDescriptions(DescriptionsIn descriptionsIn) throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(descriptionsIn.getSessionID());
		apsHandler.getDescriptions(descriptionsIn);
	}

	/**
	 * Every LRO operation below expects session type 2 and forces the session onto code 1.
	 */
	public void getMemberCombination(LRORequest lro) throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(lro.getSessionID(), 2);
		apsHandler.getMemberCombination(lro);
	}

	public void listLROs(LRORequest lro) throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(lro.getSessionID(), 2);
		apsHandler.listLROs(lro);
	}

	public void addLRO(LRORequest lro) throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(lro.getSessionID(), 2);
		apsHandler.addLRO(lro);
	}


	public void updateLRO(LRORequest lro) throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(lro.getSessionID(), 2);
		apsHandler.updateLRO(lro);
	}

	public void deleteLRO(LRORequest lro) throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(lro.getSessionID(), 2);
		apsHandler.deleteLRO(lro);
	}

	public void getLRO(LRORequest lro) throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(lro.getSessionID(), 2);
		apsHandler.getLRO(lro);
	}


	public void deleteAllLROs(LRORequest lro) throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(lro.getSessionID(), 2);
		apsHandler.deleteAllLROs(lro);
	}

	public void drillAcross(LRORequest lro) throws Exception
	{
		ISmartView apsHandler = getRalnetiaHandler(lro.getSessionID(), 2);
		apsHandler.drillAcross(lro);
	}

	/*
	 * @see com.ralnetia.smartview.admin.ISmartView#logout(java.lang.String)
	 */
	public void logout(String sessionID) throws Exception
	{

	}

	/**
	 * Unpacks the cube-view request and applies the modelling privilege check to its data source
	 * and credentials.
	 */
	public void checkUserPrivileges(DataSourceCV cv) throws Exception
	{
		DataSource ds = cv.getDataSource();
		String sessionID = cv.getSessionId();
		String user = cv.getUser();
		String passwd = cv.getPassword();
		String SSOToken = cv.getSsoToken();
		checkPrivilegesForModelling(ds, sessionID, user, passwd, SSOToken);
	}

	/**
	 * With no DataSource given, one is built from the session: code 3 gives "obiee", codes 1 and 6
	 * give "ralnetia", and any other code leaves the type as a new DataSource holds it, so
	 * createApsHandler picks the handler from that value.
	 */
	public void checkPrivilegesForModelling(DataSource ds, String sessionID, String user,
			String passwd, String SSOToken) throws Exception
	{
		if (ds == null)
		{
			SVSession session = SVSession.borrowSession(sessionID);
			int dataSource = session.getDataSource();
			DataSource dataSource1 = new DataSource();

			if (dataSource == 3)
			dataSource1.setType("obiee");
			else if (dataSource == 1 || dataSource == 6)
			dataSource1.setType("ralnetia");
			dataSource1.setSrv(session.getOlapServerName());
			dataSource1.setUrl(session.getDataSourceUrl());
			ds = dataSource1;
		}
		// createApsHandler maps "obiee" to an AnalyticHandler with code 3 and "ralnetia" to one
		// with code 6, and throws for an unknown type.
		createApsHandler(ds.getType()).checkPrivilegesForModelling(ds, sessionID, user, passwd, SSOToken);
	}

	/**
	 * Copies HTTP-session values onto an SVSession: the external user only when present, the login
	 * header and client IP only when not already set, and the agent token as CSS token only when
	 * non-blank.
	 */
	private void setHttpSessionParams(SVSession session) throws Exception
	{
		if(getSmExternalUser() != null)
		{
			session.setSmExternalUser(getSmExternalUser());
		}
		// Always overwritten, with null when no HTTP session is attached.
		session.setHttpServletRequest(getHttpServletRequest());

		if(session.getHttpHeaderProperty() == null)
		{
			// default the login header property
			session.setHttpHeaderProperty(RalnetiaProperties.HTTP_HEADER_LOGIN_NAME);
		}

		if(session.getClientIP() == null && m_svHttpSession != null)
		{
			session.setClientIP(m_svHttpSession.getClientIP());
		}

		if(m_svHttpSession != null)
		{
			//Set the agent token
			if(m_svHttpSession.getAgentToken() != null &&
					!m_svHttpSession.getAgentToken().trim().equals(""))
			{
				EssLogger.logDebug("FormAuth : Setting token in SVSession ");
				// A missing or blank agent token leaves any CSS token already on the session in
				// place.
				session.setCSSToken(m_svHttpSession.getAgentToken());
			}
			else
			{
				EssLogger.logDebug("FormAuth : JAgent token missing in setHttpSessionParams ");
			}
		}
	}

	/**
	 * Reads the code and returns the session before building the handler; each call creates a new
	 * handler writing to the shared response, and every unrecognised code gets the same "iop"
	 * plugin.
	 */
	private ISmartView getApsHandler(String sessionID) throws Exception
	{
		ISmartView apsHandler = null;

		SVSession session = SVSession.borrowSession(sessionID);

		int dataSource = session.getDataSource();
		SVSession.returnSession(session);

		// 1 and 0: ralnetia provider, 6 and 3: analytic handler, anything else: plugin
		if(dataSource == 1
				|| dataSource == 0)
		{

			apsHandler = new RalnetiaProvider(m_xmlResponse);
		}
		else if(dataSource == 6
				|| dataSource == 3)
		{
			apsHandler = new AnalyticHandler(dataSource, m_xmlResponse);
		}
		else
		{
			// plugin
			apsHandler = createPlugin("iop");
		}

		return apsHandler;
	}

	private ISmartView getApsHandler(String sessionID, QueryDescriptor qd) throws Exception
		{
			return getApsHandler(sessionID, qd, -1);
		}

	/**
	 * An expectedSessionType of -1 skips the session-type check; any other value is checked only
	 * when the final code is 0 or 1.
	 */
	private ISmartView getApsHandler(String sessionID, QueryDescriptor qd, int expectedSessionType) throws Exception
	{
		ISmartView apsHandler = null;

		SVSession session = SVSession.borrowSession(sessionID);
		// switch between cube (1) and cube-view (6) data source depending on the query descriptor
		if(session.getDataSource() == 1)
		{
			if(qd != null)
			{
				session.setDataSource(6);
				getApsHandler(sessionID);
			}
		}
		else if(session.getDataSource() == 6)
		{
			if(qd == null)
			{
				session.setDataSource(1);
				getApsHandler(sessionID);
			}
		}


		// The code is re-read after the 1/6 switch, so a code-1 session with a descriptor ends on
		// AnalyticHandler with code 6, and a code-6 session without one ends on RalnetiaProvider.
		int dataSource = session.getDataSource();
		SVSession.returnSession(session);

		if(dataSource == 1
				|| dataSource == 0)
		{
			apsHandler = new RalnetiaProvider(m_xmlResponse);
			if(expectedSessionType != -1)
			{
				// Only RalnetiaProvider routes validate, and they use the session object borrowed
				// above.
				validateSVSession(session, expectedSessionType);
			}
		}
		else if(dataSource == 6
				|| dataSource == 3)
		{
			apsHandler = new AnalyticHandler(dataSource, m_xmlResponse);
		}
		else
		{
			// plugin
			apsHandler = createPlugin("iop");
		}

		return apsHandler;
	}

	private ISmartView getRalnetiaHandler(String sessionID) throws Exception
	{
		return getRalnetiaHandler(sessionID, -1);
	}

	/**
	 * Validates the session type first, then writes code 1 to the session, so later
	 * descriptor-free lookups on that session route to RalnetiaProvider until a cube-view route
	 * switches it back.
	 */
	private ISmartView getRalnetiaHandler(String sessionID, int expectedSessionType) throws Exception
	{
		ISmartView apsHandler = null;

		SVSession session = SVSession.borrowSession(sessionID);
		if(expectedSessionType != -1)
		{
			validateSVSession(session, expectedSessionType);
		}
		session.setDataSource(1);
		apsHandler = getApsHandler(sessionID);
		apsHandler = new RalnetiaProvider(m_xmlResponse);
		SVSession.returnSession(session);
		return apsHandler;
	}

	// session types: 0 undefined, 1 ralnetia, 2 AAS
	private void validateSVSession(SVSession sVSession, int expectedSessionType) throws Exception
	{
		if (isEmbedded())
			return;
		int type = sVSession.getSessionType();
		if(expectedSessionType == 1)
		{
			//Ensure that session is not aaSessionType - initialize to ralnetia session type
			if(type == 0)
			{
				sVSession.setSessionType(1);
			}
			else if(type == 1)
			{
				//do nothing - already an ralnetia session
			}
			else if(type == 2)
			{
				SmartViewException e = new SmartViewException(
						10103,
						10103,
						MessageBundle.getMessage("COMMON_PROVIDER_SESSION_TYPE_MISMATCH"),
						MessageBundle.getMessage("COMMON_PROVIDER_SESSION_TYPE_MISMATCH"));
					e.setLogMessage(EssGeneralMessage.getSystemMessageString("COMMON_PROVIDER_SESSION_TYPE_MISMATCH", EssGlobalStrings.NOARGS,5));
					throw e;

			}
		}
		else if(expectedSessionType == 2)
		{
			//Ensure that session is not Ralnetia sessionType - initialize to AAS session type
			if(type == 0)
			{
				sVSession.setSessionType(2);
			}
			else if(type == 2)
			{
				//do nothing - initialized to aasSession type
			}
			else if(type == 1)
			{
				SmartViewException e = new SmartViewException(
						10103,
						10103,
						MessageBundle.getMessage("COMMON_PROVIDER_SESSION_TYPE_MISMATCH"),
						MessageBundle.getMessage("COMMON_PROVIDER_SESSION_TYPE_MISMATCH"));
					e.setLogMessage(EssGeneralMessage.getSystemMessageString("COMMON_PROVIDER_SESSION_TYPE_MISMATCH", EssGlobalStrings.NOARGS,5));
					throw e;
			}
		}
	}


	/**
	 * Only code 1 is switched to 6; sessions on 0, 3 or a plugin code are resolved as they are.
	 */
	private ISmartView getCubeViewHandler(String sessionID) throws Exception
	{
		// switch a cube session to the cube-view data source
		ISmartView apsHandler = null;
		SVSession session = SVSession.borrowSession(sessionID);
		if(session.getDataSource() == 1)
		{
			session.setDataSource(6);
		}
		apsHandler = getApsHandler(sessionID);
		return apsHandler;
	}

	/**
	 * This is for the moment a straight lookup method to get the
	 * correct implementation of ISmartView interface.
	 *
	 * @param dataSourceType
	 * @return ISmartView
	 * @throws Exception
	 */
	private ISmartView createApsHandler(String dataSourceType) throws Exception
	{
		ISmartView handler = null;

		if(dataSourceType == null || dataSourceType.length()<1)
		{
			handler = new RalnetiaProvider(m_xmlResponse);
		}
		else if(dataSourceType.equalsIgnoreCase("ralnetia"))
		{
			handler = new AnalyticHandler(6,m_xmlResponse);
		}
		else if(dataSourceType.equalsIgnoreCase("obiee"))
		{
			handler = new AnalyticHandler(3,m_xmlResponse);
		}
		else
		{
			SmartViewException e = new SmartViewException(
					10006,
					10006,
					MessageBundle.getMessage("COMMON_INVALID_DATASOURCE"),
					MessageBundle.getMessage("COMMON_INVALID_DATASOURCE"));
				e.setLogMessage(EssGeneralMessage.getSystemMessageString("COMMON_INVALID_DATASOURCE", EssGlobalStrings.NOARGS,5));
				throw e;
		}

		return handler;

	}

	/**
	 * This is for the moment a straight lookup method to get the
	 * correct implementation of IPlugin interface.
	 *
	 * @param dataSourceType
	 * @return ISmartView
	 * @throws Exception
	 */
	public ISmartView createPlugin(String dataSourceType) throws Exception
	{
		ISmartView smartViewHandler = null;
		IApsDataSource apsDataSource = null;

		String smartViewClassName = null;
		String apsDataSourceClassName = null;

		Class smartViewClass = null;
		Class apsDataSourceClass = null;

		smartViewClassName = PLUGINS_PATH + dataSourceType + "." +
		SvUtil.toUpperFirst(dataSourceType) + "Handler";

		apsDataSourceClassName = PLUGINS_PATH + dataSourceType + "." +
		SvUtil.toUpperFirst(dataSourceType) + "DataSource";

		// load the handler and data source classes of the plugin

		try {
			smartViewClass = Class.forName(smartViewClassName);
			// Both classes are looked up before either instance is made, so a missing data-source
			// class also leaves the handler uncreated.
			apsDataSourceClass = Class.forName(apsDataSourceClassName);

			if (smartViewClass != null)
			{
				// get the Instance
				Object instance = smartViewClass.newInstance();
				if (instance instanceof ISmartView)
					smartViewHandler = (ISmartView) instance;
			}

			if (apsDataSourceClass != null)
			{
				Object instance = apsDataSourceClass.newInstance();
				// An instance that is not an IApsDataSource leaves the data source null, and the
				// handler still receives the framework objects.
				if (instance instanceof IApsDataSource)
					apsDataSource = (IApsDataSource) instance;
			}
		} catch (Exception e) {
			EssLogger.writeException(e);
		}

		if (smartViewHandler != null)
		{
			smartViewHandler.setFrameworkObjects((XmlRequestResponse) m_xmlResponse, apsDataSource);
		}
		else
		{
			SmartViewException e = new SmartViewException(
					10006,
					10006,
					MessageBundle.getMessage("DEFINE_EXCEPTION_HERE"),
					MessageBundle.getMessage("DEFINE_EXCEPTION_HERE"));
				e.setLogMessage(EssGeneralMessage.getSystemMessageString("DEFINE_EXCEPTION_HERE", EssGlobalStrings.NOARGS,5));
				throw e;
		}

		return smartViewHandler;

	}

	/**
	 * This is for the moment a straight lookup method to get the
	 * correct implementation of IProvider interface.
	 *
	 * @return IProvider
	 * @throws Exception
	 */
	public static IProvider getProvider(String sid) throws Exception
	{
		IProvider provider = null;

		SVSession session = SVSession.borrowSession(sid);

		int dataSourceType = session.getDataSource();

		if(dataSourceType == 1)
		{
			provider = EdsProviderImpl.getInstance();
		}
		else if(dataSourceType == 6)
		{
			provider = EdsProviderImpl.getInstance();
		}
		else
		{
			SmartViewException e = new SmartViewException(
					10006,
					10006,
					MessageBundle.getMessage("COMMON_INVALID_DATASOURCE"),
					MessageBundle.getMessage("COMMON_INVALID_DATASOURCE"));
				e.setLogMessage(EssGeneralMessage.getSystemMessageString("COMMON_INVALID_DATASOURCE", EssGlobalStrings.NOARGS,5));
				throw e;
		}

		return provider;
	}

	/**
	 * No-op; plugins loaded by createPlugin receive their response and data source through their
	 * own implementation.
	 */
	public void setFrameworkObjects(IResponse aResponse, IApsDataSource apsDataSource)
	{
	}

	/**
	 * This and the next two calls go through getRalnetiaHandler and so leave the session on code
	 * 1.
	 */
	public void doGetMemberInfo(String sid, String sMemberRequest) throws Exception {
		ISmartView apsHandler = getRalnetiaHandler(sid);
		apsHandler.doGetMemberInfo(sid, sMemberRequest);

	}
	public void doGetDataCellInfo(String sid, String sDatbase, String sDataCellRequest) throws Exception {
		ISmartView apsHandler = getRalnetiaHandler(sid);
		apsHandler.doGetDataCellInfo(sid, sDatbase, sDataCellRequest);

	}
	public void doUpdateSolveOrder(String sid, String sAppName, String sDatbase) throws Exception {
		ISmartView apsHandler = getRalnetiaHandler(sid);
		apsHandler.doUpdateSolveOrder(sid, sAppName, sDatbase);

	}

	/**
	 * The grantAnyUser property bypasses the check entirely; otherwise only sessions on code 1 or
	 * 6 are checked, by an AnalyticHandler with code 6 given the session's server, application and
	 * cube.
	 */
	public void checkUserPrivilegesForSmartSliceMngt(String sessionID,
			DataSource ds) throws Exception
	{
		if (RalnetiaProperties.getInstance().getBooleanValue("smartview.smartslice.management.grantAnyUser"))
			return;

		SVSession session = SVSession.borrowSession(sessionID);
		int dataSource = session.getDataSource();
		DataSource dataSource1 = new DataSource();

		// Sessions on codes 0, 3 or a plugin code return without any check and without an error.
		if (dataSource == 1 || dataSource == 6)
		{
			dataSource1.setType("ralnetia");
			ISmartView apsHandler = createApsHandler(dataSource1.getType());
			dataSource1.setSrv(session.getOlapServerName());
			dataSource1.setApp(session.getAppName());
			dataSource1.setCube(session.getCubeName());
			apsHandler.checkUserPrivilegesForSmartSliceMngt(sessionID, dataSource1);
		}
	}

	/**
	 * Read by validateSVSession to skip session-type enforcement.
	 */
	public boolean isEmbedded() {
		return m_isEmbedded;
	}

	public void setEmbedded(boolean isEmbedded) {
		m_isEmbedded = isEmbedded;
	}


}
