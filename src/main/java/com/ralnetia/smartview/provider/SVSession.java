/*
 * Smart View session built on HASSession that holds per-user request state. This includes a
 * connection-parameter string, the last drill-through report, an outline cache, a dimension list
 * tied to an alias table, BPM drill-through member caches and data-source URL/server values with
 * change flags. openCube opens the cube-view context, then the member-selection context, which
 * resets the outline cache, and finally applies the connection parameters. If any step fails,
 * everything is closed. The static methods hand registration, borrowing and returning of sessions
 * to HASSessionManager. setOlapServerName resolves an active/passive cluster name to its active
 * node.
 */
package com.ralnetia.smartview.provider;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.server.framework.EssClusterHandler;
import com.ralnetia.server.framework.EssOlapDataQueryService;
import com.ralnetia.server.framework.EssOrbPluginDirect;
import com.ralnetia.server.framework.HASSession;
import com.ralnetia.server.framework.HASSessionManager;
import com.ralnetia.server.framework.ManageableSession;
import com.ralnetia.server.framework.SVCluster;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;
import com.ralnetia.services.olap.main.main_direct.EssUtilsDir;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;
import com.hyperion.dsf.server.framework.DsfLoggingService;
import com.hyperion.dsf.server.framework.HyperionCss;

import java.util.HashSet;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class SVSession extends HASSession
{

	/**
	 * Set in openCubeView: true only if enabling span-relational on the main context returned
	 * without throwing.
	 */
	private boolean		m_bSpanRelationalOk;
	/**
	 * The grid and its ranges are always replaced together by setLastListDTReportGridnRanges.
	 */
	private EssGValue	m_lastListDTReportGrid[][];
	private EssGDataRange	m_lastListDTReportRanges[];
	private SVOutlineInfoCache m_otlCache;

	/**
	 * Colon-separated name=value pairs read by setConnectionParams; null means no parameters are
	 * sent.
	 */
	private String conStr = null;
	private TimeMe requestTime;
	private BPMDrillThroughInfo bpmDtObj ;
	private QueryDescriptor cubeView = null;
	private String m_httpHeaderProperty = null;
	/**
	 * Starts at 0, the value of NONE_DATASOURCE.
	 */
	private int m_dataSourceType = 0;
	/**
	 * Starts empty, so the first setDataSourceServer call leaves the change flag untouched. Later
	 * calls call length() on the stored value.
	 */
	private String m_dataSourceServer = "";
	private String m_dataSourceUrl = "";
	private String m_oldDataSourceUrl = "";
	private boolean m_isDataSourceUrlChanged = false;
	private boolean m_isDataSourceChanged = false;
	private String m_wsSessionId = null;
	private String m_aliasTableName = null;
	/**
	 * Holds the cluster name given to setOlapServerName when it resolved to an active node. Any
	 * other outcome clears it, and so does closeAll.
	 */
	protected String m_activePassiveClusterName = null;
	private int m_ralnetiaMode = -1;
	/**
	 * 0 equals NONE_SESSION_TYPE.
	 */
	private int m_sessionType = 0;     // None
	/**
	 * hide and scenarioName are filled by setConnectionParams from the HIDE and SCENARIONAME
	 * pairs, with the value's outer two characters on each side removed.
	 */
	private String hide ;
	private String scenarioName ;

	// /////////////////////////////////////////////////////////////
	// Datasource type
	// /////////////////////////////////////////////////////////////
	static public final int NONE_DATASOURCE         = 0;
	static public final int RALNETIA_DATASOURCE      = 1;
	static public final int OBIEE_DATASOURCE        = 3;
	static public final int ESSBASECV_DATASOURCE    = 6;

	// /////////////////////////////////////////////////////////////
	// Session type
	// /////////////////////////////////////////////////////////////
	static public final int NONE_SESSION_TYPE        = 0;
	static public final int PRE_PARITY_SESSION_TYPE  = 1;
	static public final int POST_PARITY_SESSION_TYPE = 2;

	static public final String NONE         = "none";
	static public final String RALNETIA      = "ralnetia";
	static public final String OBIEE        = "obiee";
	static public final String ESSBASECV      = "essbasecv";

	// connection string parameters
	static public final String HIDE = "HIDE";
	static public final String SCENARIONAME = "SCENARIONAME";




	public String getHide() {
		return hide;
	}
	public void setHide(String hide) {
		this.hide = hide;
	}
	public String getScenarioName() {
		return scenarioName;
	}
	public void setScenarioName(String scenarioName) {
		this.scenarioName = scenarioName;
	}
	private String aliasTable = NONE; // none means no alias table selected always lowercase
	private EssMemberProperties[] dimensionList = null;
	private EssMemberProperties[] m_measuresDimList = null; // this list contain only measures dimension
	/**
	 * Emptied and set to null by closeAll, so the getter returns null after a close until a setter
	 * runs again.
	 */
	private Hashtable cubeViewMembers = new Hashtable();
	private HashSet cubeViewAllMembers = new HashSet(); // caching of child members of dimension for bpm DT
	private Hashtable dimMembers = null ; // dimName, EssMemberProperties array
	private String httpCookie = null;

	private boolean ralnetiaMeaninglessOption = true;
	public SVSession(String user, String server, String password,
			            EssOrbPluginDirect plugin, String userId,
			            HttpServletRequest sessReq, String ip) throws EssException
	{

		super(user, server, password, plugin);
		setSmExternalUser(userId);
		setHttpServletRequest(sessReq);
		setClientIP(ip);
		// The request and client IP must be stored before this point because generateCSSToken
		// reads them through the getters.
		if (password == null
		       && !EssOrbPluginDirect.isNoRegistryDebugPropertySet())
			   generateCSSToken();
		// Both helpers take this session, so they are built after super() has set the user and
		// server.
		m_otlCache = new SVOutlineInfoCache(this);
		bpmDtObj = new BPMDrillThroughInfo(this);
	}
	public void setConStr(String conStr){
		this.conStr=conStr;
	}
	public String getConStr(){
		return  this.conStr;
	}

	public SVOutlineInfoCache getOutlineInfoCache()
	{
		return m_otlCache;
	}

	public boolean isSpanRelationalOk()
	{
		return m_bSpanRelationalOk;
	}

	public EssGValue[][] getLastListDTReportGrid()
	{
		return m_lastListDTReportGrid;
	}

	public EssGDataRange[] getLastListDTReportRanges()
	{
		return m_lastListDTReportRanges;
	}

	public void setLastListDTReportGridnRanges(EssGValue lastReportGrid[][], EssGDataRange lastDTReportRanges[])
	{
		m_lastListDTReportGrid = lastReportGrid;
		m_lastListDTReportRanges = lastDTReportRanges;
	}


	/**
	 * Uses true for the flag passed to getMemSelContext.
	 */
	public long getMemberSelectionHandle() throws EssException
	{
		return getMemberSelectionHandle(true);
	}

	public long getMemberSelectionHandle(boolean qctx_not_read)	throws EssException
	{
		return getMemSelContext(qctx_not_read).getHandle();
	}

	public Object getCubeViewConnection() throws EssException
	{
		return getCubeViewContext(true).getConnection();
	}

	@Override
	public ManageableSession.ESessionType getType() throws EssException
	{
		return ManageableSession.ESessionType.SMARTVIEW;
	}

	/**
	 * dimensionList is also cleared inside closeAll.
	 */
	public void logout(boolean keepLogicalConn) throws EssException
	{
		dimensionList = null;
		closeAll(keepLogicalConn);
	}

	public void openCube() throws EssException
	{
		// The order matters: setConnectionParams uses the cube-view connection's main context, and
		// openMemberSelection resets the outline cache.
		try
		{
			openCubeView();
			openMemberSelection();
			setConnectionParams();	//has to be done as the last set
		}
		catch (EssException ee)
		{
			// Passing false drops the logical connection as well. The original EssException is
			// then rethrown unchanged.
			closeAll(false);
			throw ee;
		}
	}

	public void reopenCube(boolean bReopenMS, boolean bReopenCV) throws EssException
	{
		reopenAll(bReopenMS);
	}
	
	public BPMDrillThroughInfo getBPMDrillThroughInfo(){
			
		return bpmDtObj;
	}

	public void setConnectionParams() throws EssException
	{
		// With no parameter string, the main context's active application is left as it is.
		if (this.conStr==null){
			return;
		}
		long handle = EssOlapDataQueryService.getMainContextHandle(getCubeViewConnection());
		// The active app/cube is cleared before the parameters are set and restored at the end. A
		// malformed pair throws in between, leaving it cleared; openCube then closes everything.
		getOrbPlugin().essMainClearActive(handle);
		String[] paraPairs=this.conStr.split(":");
		for (String entry : paraPairs){
			String[] paraPair =entry.split("=");
			// Each entry must split into exactly two parts. For example "a=b=c" gives 3 parts and
			// "a=" gives 1, because split drops the trailing empty string. Either case throws with
			// the whole string in the message, so values cannot contain ':' or '='.
			if ( paraPair == null || paraPair.length != 2 ) {
				throw new EssException("Wrong connection parameters: " + this.conStr);
			}

			if ( ( paraPair != null)
					&& ( paraPair[0] != null)
					&& ( paraPair[0].length() > 0 )  ) {

				// An empty name, as in "=x", skips both checks but is still forwarded below.
				if ( paraPair[0].equalsIgnoreCase( SVSession.HIDE ) ) {

					// Only values longer than 4 characters are stored, with two characters cut
					// from each end. For example "xxabcyy" becomes "abc", while "xxyy" leaves hide
					// unchanged.
					if ( ( paraPair[1] != null ) && ( paraPair[1].length() > 4 ) ) {
						setHide( paraPair[1].substring( 2, paraPair[1].length() - 2 ) );
					}
				} else if ( paraPair[0].equalsIgnoreCase( SVSession.SCENARIONAME ) ) {

					if ( ( paraPair[1] != null ) && ( paraPair[1].length() > 4 ) ) {
						setScenarioName( paraPair[1].substring( 2, paraPair[1].length() - 2 ) );
					}
				}

			}

			// Every pair, including HIDE and SCENARIONAME, is sent to the server with its raw,
			// unstripped value.
			getOrbPlugin().essMainSetConnectionParameter(
			        handle, getAppName(), getCubeName(),
			        paraPair[0], paraPair[1]);
		}

		getOrbPlugin().essMainSetActive(handle, getAppName(), getCubeName());

	}

	private void openCubeView() throws EssException
	{
		String olapServerName = getActualOlapServerName();
		String cssToken = isPasswordToken() ? getCSSToken() : getPassword();
		String appName = getActualAppName();
		String cubeName = getActualCubeName();
		EssLogger.logDebug("SVSession.openCubeView: server=" + olapServerName + ", app=" + appName + ", cube=" + cubeName);

		getCubeViewContext(true).open();

		try
		{
			// "span relational" applies to the Main API context, so it can only be
			// set after the cubeview context is opened.
			long handle = EssOlapDataQueryService.getMainContextHandle(getCubeViewConnection());
            getOrbPlugin().essMainSpanRelationalSource(handle, true);
             // Any Throwable from the call above, errors included, lands in the catch. The cube
             // view then stays open with the flag false.
             m_bSpanRelationalOk = true;
		}
		catch(Throwable t)
		{
		   m_bSpanRelationalOk = false;        // not a big deal if it doesn't work...
		}
	}

	private void openMemberSelection() throws EssException
	{
		getMemSelContext(true).open();
		// The outline cache may hold data from a previously opened cube, so it is cleared and
		// refilled on next use.
		m_otlCache.reset();
	}

	/**
	 * The static methods below delegate to HASSessionManager. The borrow methods cast the result,
	 * so a borrowed session that is not an SVSession throws ClassCastException.
	 */
	public static String registerSession(SVSession svSess)
	{
		return HASSessionManager.registerSession(svSess);
	}

	public static void unregisterSession(String sessId, boolean close)
	{
		try
		{
			HASSessionManager.unregisterSession(sessId, close);
		}
		catch (EssException ee)
		{
			// IGNORE
		}
	}

	/**
	 * Borrows without blocking.
	 */
	public static SVSession borrowSession(String sessId)
	                                             throws EssException
	{
		return (SVSession)HASSessionManager.borrowSession(sessId, false);
	}
	
	/**
	 * Passes false for isConcurrencyCandidate.
	 */
	public static SVSession borrowSession(String sessId,
         boolean block, boolean forInitialize)	throws EssException
	{
	return (SVSession)HASSessionManager.borrowSession(sessId, block,
	                               forInitialize, false);
	}

	public static SVSession borrowSession(String sessId, boolean block,
	                boolean forInitialize, boolean isConcurrencyCandidate)
							 		throws EssException
	{
		return (SVSession)HASSessionManager.borrowSession(sessId, block,
                          forInitialize, isConcurrencyCandidate);
	}
	
	public static void returnSession(SVSession sess) throws EssException
	{
	 HASSessionManager.returnSession(sess);
	}
	
	public static void returnSession(SVSession sess, boolean considerLastAccess) 
                                          throws EssException
	{
		HASSessionManager.returnSession(sess, considerLastAccess);
	}
	
	public static void isReceivedConcurrentRequests(String sessId)		
	{
	 HASSessionManager.isReceivedConcurrentReqests(sessId);
	}

	public static void setReceivedConcurrentRequests(String sessId, 
	                                       boolean receivedConcurrentRequests)
	{
	 HASSessionManager.
	      setReceivedConcurrentReqests(sessId, receivedConcurrentRequests);
	}

	public static String getNewSessionId()
	{
		return HASSessionManager.getNewSessionId();
	}

	public TimeMe getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(TimeMe requestTime) {
		this.requestTime = requestTime;
	}

	public String getHttpHeaderProperty()
	{
		return m_httpHeaderProperty;
	}

	public void setHttpHeaderProperty(String m_httpHeaderProperty)
	{
		this.m_httpHeaderProperty = m_httpHeaderProperty;
	}

	public String getHttpCookie()
	{
		return httpCookie;
	}

	public void setHttpCookie(String reqCookie)
	{
		// A null cookie keeps the previous one, so this setter cannot clear the cookie.
		if (reqCookie != null)
		{
			httpCookie = reqCookie;
		}
	}

	public String getWsSessionId()
	{
		return m_wsSessionId;
	}

	public void setWsSessionId(String wsSessionIdIn)
	{
		m_wsSessionId = wsSessionIdIn;
	}

	public String getCurrentAliasTableName()
	{
		return m_aliasTableName;
	}

	public void setCurrentAliasTableName(String aliasTableName)
	{
		m_aliasTableName = aliasTableName;
	}

	public int getDataSource()
	{
		return m_dataSourceType;
	}

	public void setDataSource(int datasource)
	{
		m_dataSourceType = datasource;
	}

	public String getDataSourceUrl()
	{
		return m_dataSourceUrl;
	}

	public int getRalnetiaMode() {
    		return m_ralnetiaMode;
    	}
    	
    	public void setRalnetiaMode(int ralnetiaMode) {
    		m_ralnetiaMode = ralnetiaMode;
    	}

	public void setDataSourceUrl(String datasourceUrl)
	{
		String previousDatasourceUrl = getDataSourceUrl();
		// The flag and old URL change only once a non-empty URL was stored. For example, "" to
		// "u1" changes nothing; "u1" to "u2" sets the flag and stores old "u1"; "u2" to "u2"
		// clears the flag and old stays "u1". Storing null counts as a change, and the next call
		// then skips the check.
		if((null != previousDatasourceUrl) && (previousDatasourceUrl.length() > 0))
		{
			if(!previousDatasourceUrl.equals(datasourceUrl))
			{
				setIsDataSourceUrlChanged(true);
				setOldDataSourceUrl(previousDatasourceUrl);
			}
			else
			{
				setIsDataSourceUrlChanged(false);
			}
		}

		m_dataSourceUrl = datasourceUrl;
	}

	public String getOldDataSourceUrl()
	{
		return m_oldDataSourceUrl;
	}

	private void setOldDataSourceUrl(String oldDsUrl)
	{
		m_oldDataSourceUrl = oldDsUrl;
	}

	public String getDataSourceServer()
	{
		return m_dataSourceServer;
	}

	public void setDataSourceServer(String datasourceServer)
	{
		String previousDataSourceServer = getDataSourceServer();
		// Unlike the URL, no previous server is recorded; only the flag is updated, and only after
		// a non-empty server was stored.
		if(previousDataSourceServer.length() > 0)
		{
			if(!previousDataSourceServer.equals(datasourceServer))
			{
				setIsDataSourceChanged(true);
			}
			else
			{
				setIsDataSourceChanged(false);
			}
		}
		m_dataSourceServer = datasourceServer;
	}

	public boolean isDataSourceUrlChanged()
	{
		return m_isDataSourceUrlChanged;
	}

	private void setIsDataSourceUrlChanged(boolean isDSUrlChanged)
	{
		m_isDataSourceUrlChanged = isDSUrlChanged;
	}

	public boolean isDataSourceChanged()
	{
		return m_isDataSourceChanged;
	}

	public void setIsDataSourceChanged(boolean isDSChanged)
	{
		m_isDataSourceChanged = isDSChanged;
	}

	public int getSessionType()
	{
		return m_sessionType;
	}

	public void setSessionType(int ssType)
	{
		m_sessionType = ssType;
	}

	public EssMemberProperties[] getDimensionList(String newAliasTable) {
		if(newAliasTable == null || newAliasTable.length() == 0) {
		    newAliasTable = NONE; // NONE means lowercase
		}
		// The comparison is case-sensitive. A list stored with "" matches a request with null or
		// "none", but a request for "None" gets null.
		if(newAliasTable.equals(aliasTable)) {
			return dimensionList;
		}
		else {
			return null; // cache is not valid any more
		}
	}

	public void setDimensionList(EssMemberProperties[] dimensionList, String newAliasTable) {
		if(newAliasTable == null || newAliasTable.length() == 0) {
		    aliasTable = NONE; // none means no alias so lowercase
		}else {
		   aliasTable = newAliasTable;
		}
		this.dimensionList = dimensionList;
	}

	/** @return the cubeView */
	public QueryDescriptor getCubeView() {
		return cubeView;
	}

	/** @param cubeView the cubeView to set QueryDescriptor */
	public void setCubeView(QueryDescriptor cubeView) {
		this.cubeView = cubeView;
	}

	public boolean isBPMDrillThrough()   throws EssException {
		// The cast throws ClassCastException if the cube-view connection is not an EssGConnection.
		// The same holds in the two BPM methods below.
		EssGConnection c = (EssGConnection)getCubeViewConnection();
		return c.isBPMUMC() ;
	}
	
	public boolean isBPMRunning()
        throws EssException
        {
	    EssGConnection c = (EssGConnection)getCubeViewConnection();
	    return c.isBPMRunning() ;
        }

	public EssMemberProperties[] getMeasuresDimList() {
		return m_measuresDimList;
	}

	public void setMeasuresDimList(EssMemberProperties[] measuresDimList) {
		m_measuresDimList = measuresDimList;
	}

	public boolean isEmcsAvailable() throws EssException {
		EssGConnection connection = (EssGConnection)getCubeViewConnection();
		return connection.getBPMInfo().isEMCsAvailable();
	}

	public Hashtable getCubeViewMembers() {
		return cubeViewMembers;
	}
	// caching of child members of dimension for bpm DT
	public void setCubeViewMembers(Hashtable cubeViewMembers) {
		this.cubeViewMembers = cubeViewMembers;
	}
	public HashSet getCubeViewAllMembers() {
		return cubeViewAllMembers;
	}
	public void setCubeViewAllMembers(HashSet cubeViewAllMembers) {
		this.cubeViewAllMembers = cubeViewAllMembers;
	}
	public Hashtable getDimMembers() {
		return dimMembers;
	}

	public void setDimMembers(Hashtable dimMembers) {
		this.dimMembers = dimMembers;
	}


	@Override
	public void closeAll(boolean keepLogicalConn) throws EssException
	{
		// The base close runs first, then the session caches are cleared.
		super.closeAll(keepLogicalConn);
		dimensionList = null;
		m_measuresDimList = null; // this list contain only measures dimension
		// The getters hand out these live collections, so they are emptied before being dropped.
		// Anyone still holding them then sees them empty.
		if(cubeViewMembers!=null)cubeViewMembers.clear();// bpm dt
		if(cubeViewAllMembers!=null)cubeViewAllMembers.clear();// bpm dt
		cubeView = null;
		cubeViewMembers = null;
		cubeViewAllMembers = null;
		if(dimMembers!=null)dimMembers.clear();
		dimMembers = null;		
		// Clearing this makes the next setOlapServerName re-check the cluster instead of returning
		// early under case "w".
		m_activePassiveClusterName = null;
		EssLogger.logDebug(">>> SVSession.closeAll(): CLEARED m_activePassiveClusterName.");
	}


	/* Maps the given server name to the Ralnetia server to connect to.

	Checks
	- Case "w": already in this A/P cluster mode.
	- Case "v": already in this R/O cluster mode.
	- Case "x": name equals the current server name.
	- Case "u": a HOST:PORT name is used as given.
	- Otherwise the name is looked up as an A/P cluster; if it is one, the active node
	  is used and the cluster name is kept in m_activePassiveClusterName. */
	@Override
    public void setOlapServerName(String passiveServerName)
            throws EssException
	{
		// Case "w" - already in this mode.
		if ( (m_activePassiveClusterName != null) &&
						(m_activePassiveClusterName.equals(passiveServerName)) )
		{
// Case "w" compares case-sensitively, while case "x" below ignores case.
EssLogger.logDebug("SVSession.setOlapServerName:: In **A/P Cluster** mode already and active Ralnetia=" + getOlapServerName());
			return; // already in right mode.
		}

		// Case "v".
		if (super.isClusterMode())
		{
			SVCluster ss = this.getCluster();
			if ( (ss!=null) && (ss.getName().equals(passiveServerName)) ) {
EssLogger.logDebug("SVSession.setOlapServerName:: In **Ralnetia R/O Cluster** mode already.");
				return; // already in right mode.
			}
		}

		// Case "x".
		if ( (passiveServerName != null) &&
						(passiveServerName.equalsIgnoreCase(getOlapServerName())) )
		{
			return; // right conn. Active==Passive server.
		}

        // With no registry, port checks and cluster lookup are skipped and the name is used as
        // given.
        if (EssOrbPluginDirect.s_debugWithoutRegistry)
        {
            super.setOlapServerName(passiveServerName);
            m_activePassiveClusterName = null;
            return;
        }

        boolean bRightFormat = false;
		String hostPort[] = EssUtilsDir.extractHostAndPort(passiveServerName);
		// Only a numeric second element counts as a port. A non-numeric port falls through to the
		// cluster lookup.
		if ( (hostPort != null) && (hostPort[1] != null) )
		{
			try
			{
				int portInt = Integer.parseInt(hostPort[1]);
				bRightFormat = true;  // CASE "u": "SERVERNAME:PORTNUMBER"
			}
			catch (NumberFormatException e)
			{
EssLogger.logDebug("SVSession.setOlapServerName:: Given '" + hostPort + "' name doesn't have valid port.");
			}
		}

		if (!bRightFormat) {
			String activeRalnetiaNode[] = null;
			// A lookup failure is logged and treated as "not a cluster", so the name is used as
			// given at the end.
			try {
				activeRalnetiaNode = EssClusterHandler.getInstance()
			                                  .getActiveEsbaseNodeDirect(passiveServerName);
			}
			catch (EssException e)
			{
EssLogger.logDebug("SVSession.setOlapServerName:: Error while trying to lookup if a server is A/P Cluster. ERR StackTrace below:");
EssLogger.writeException(e);
			}
			if ( (activeRalnetiaNode != null) && (activeRalnetiaNode.length > 0) &&
			                                                        (activeRalnetiaNode[0] != null) ) {

				String activeServerName = activeRalnetiaNode[1];
EssLogger.logDebug("SVSession.setOlapServerName:: Server \"" + passiveServerName + "\" is a A/P Ralnetia Cluster. Active Ralnetia = " + activeServerName);

				// The name is a cluster with no active node; EssException "1040043" is thrown with
				// the cluster name.
				if (activeServerName == null) {
					EssException e = new EssException("1040043",
				                    new Object[] { passiveServerName },
				                    7, 5);
EssLogger.writeException(e);
					throw e;
				}

				super.setOlapServerName(activeServerName);
				// Keeping the cluster name lets a repeated call with the same name return early
				// under case "w".
				m_activePassiveClusterName = passiveServerName;

				return; // set active Server. Passive Server name recorded.
			}
		}

		// A plain server name leaves no cluster name recorded.
		super.setOlapServerName(passiveServerName);
		m_activePassiveClusterName = null;
	}

	public void generateCSSToken() {
	    // In no-registry debug mode, the token and the password-is-token flag keep their earlier
	    // values.
	    if (EssOrbPluginDirect.s_debugWithoutRegistry)
			return;

		String token = null;
		try
		{
			token = HyperionCss.authenticateUser(getLocale(),
					getHttpServletRequest(),getClientIP(),getUserName(),getPassword());
			if(token!=null)DsfLoggingService.sm_logDebug("Retrieved CSS token.");
		} catch (Exception e) {
			// A failed authentication is only logged, so the token stays null.
			DsfLoggingService.sm_logError(e);
		}
		m_ssToken = token;
		boolean hasUserNamePwd = false;
		if(m_userName!=null && m_password!=null && m_userName.length()>0 && m_password.length()>0){
			hasUserNamePwd = true;
		}
		// The password counts as a token only when a non-empty token exists and the user name or
		// password is missing or empty. For example, token "t" with an empty password gives true,
		// and token "t" with both user and password set gives false. openCubeView reads this to
		// pick the token or the password.
		m_bPasswordIsToken = (m_ssToken!=null && m_ssToken.length() >0 && !hasUserNamePwd);
	}
	public boolean getRalnetiaMeaninglessOption(){
		return ralnetiaMeaninglessOption;
	}
	public void setRalnetiaMeaninglessOption(boolean on){
		ralnetiaMeaninglessOption = on;
	}
}
