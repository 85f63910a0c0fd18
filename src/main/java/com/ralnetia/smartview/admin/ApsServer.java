/*
 * Handles administration requests for a Smart View provider. Each public method takes a request's
 * parameters, calls the provider admin obtained at construction or a properties singleton, and
 * writes the result or the failure into the IResponse writer passed in. connect authenticates and
 * sets the pooled session's locale from the request or the SSO token. For CAS it can also check
 * admin privileges. It then reports version and client-deploy settings. The other handlers manage
 * servers, clusters, cluster components, sessions, log and trace settings, provider properties,
 * data sources and cube views. Version and autodeploy values sit in static fields that every
 * instance shares and connect rewrites, and an optional TimeMe collects per-phase timestamps.
 */
package com.ralnetia.smartview.admin;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.session.EssSession;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.jconnector.IResponse;
import com.ralnetia.smartview.provider.EdsProviderImpl;
import com.ralnetia.smartview.provider.IProviderAdmin;
import com.ralnetia.smartview.provider.SVClusterDefinition;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.ISvDataSources;
import com.ralnetia.smartview.util.SvDataSources;
import com.ralnetia.smartview.util.SvRuntimeProperties;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.DataSource;
import com.ralnetia.smartview.xml.vo.DataSourceCV;
import com.ralnetia.smartview.xml.vo.SVProperties;
import com.ralnetia.smartview.xml.vo.SvHttpSession;
import com.hyperion.dsf.server.framework.HyperionCss;

import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

public class ApsServer implements IApsServer	{

    private boolean s_resultOnly;

    private String sep;
    private int enc;
    /**
     * Filled by connect from SvRuntimeProperties when not embedded. Entries 0 and 1 form
     * s_internalVersion and entry 2 is the client-requested version, so at least three entries are
     * expected.
     */
    private String[] m_clientVersion = null;
    private IApsServer m_apsServer;
    /**
     * Set once in initialize. If obtaining it fails, the field stays null, and the constructor
     * still returns after writing the exception into the response.
     */
    private IProviderAdmin m_providerAdmin;
    /**
     * The sink for every handler. Results and exceptions alike go here, and several handlers write
     * to it in a finally block, so it receives output even after a failure.
     */
    private IResponse m_xmlResponse;

    /**
     * Null when the one-argument constructor is used. addTimeStamp skips null timers, so handlers
     * need no null check of their own.
     */
    private TimeMe requestTime = null;

    /**
     * When true, connect skips the SSO token locale exchange and the client version reload.
     */
    private boolean m_isEmbedded = false;

    private static final String RESOURCE_BASE = "com.ralnetia.smartview.resources.svMessages";
    private static String s_display = "Analytic Provider Services";
    private static String s_provider = "Analytic Services Smart View Provider";
    /**
     * Static, so every successful initialize on any instance rewrites it for all instances.
     * getReleaseString also falls back to this value.
     */
    public static String s_version = "11.1.2.0.00"; // value is overridden by the package implementation version
    public static final String s_providerXmlVersion="4.2.1.0.0";
    /**
     * Replaced in connect by "major.minor" from the client version entries, or by an empty string
     * if reading them fails. In embedded mode it keeps whatever an earlier connect stored.
     */
    private static String s_internalVersion = "1.0";
    private static String s_lang = "EN";
    /**
     * Both autodeploy flags are static and overwritten from RalnetiaProperties on each connect
     * before being sent in the connect response.
     */
    private static boolean bForceInstall = true;
    private static boolean bWarnInstall = true;
    private static String s_clientInstallLocation = "";

    /**
     * connect builds its insufficient-privileges error from a string literal with this same text
     * rather than from this constant.
     */
    public static final String INSUFFICIENT_PRIVILEGES_KEY = "INSUFFICIENT_PRIVILEGES";
    public static final String INSUFFICIENT_PRIVILEGES_CV_KEY ="INSUFFICIENT_PRIVILEGES_CV";
    // Used for time profiling
    public static final String RECEIVE_REQUEST = "RECEIVE_REQUEST";
    /**
     * connect stamps HANDLE_REQUEST at entry, SERVER_REQUEST before the provider login and
     * SERVER_REQUEST_COMPLETE after session handling. Most other timed handlers stamp only
     * HANDLE_REQUEST.
     */
    public static final String HANDLE_REQUEST = "HANDLE_REQUEST";
    public static final String SERVER_REQUEST = "ANALYTIC_SERVER_REQUEST";
    public static final String SERVER_REQUEST_COMPLETE = "ANALYTIC_SERVER_REQUEST_COMPLETE";
    public static final String REQUEST_COMPLETE = "REQUEST_COMPLETE";

    private String getReleaseString() {
    	// Reads the Implementation-Version attribute of this class's package. It is null when the
    	// jar manifest does not declare one.
    	String ret = this.getClass().getPackage().getImplementationVersion();

    	// a six-part version loses its last part
    	if (ret != null) {
        StringTokenizer s = new StringTokenizer(ret, ".");
        // Counts dot-separated parts. For example "11.1.2.0.00.42" has six tokens and becomes
        // "11.1.2.0.00", while a five-part string is returned unchanged.
        if (s.countTokens() == 6)
        	ret = ret.substring(0,ret.lastIndexOf("."));
    	}
    	else {
    		// With no manifest version, the current static s_version is returned. That is the
    		// literal default or whatever an earlier instance stored.
    		ret = s_version;
    	}
    	return ret;
    }
    
    /**
     * Constructor.
     */
    public ApsServer( IResponse xmlResponse )
        throws Exception
    {
        // Leaves requestTime null and embedded mode off, so this instance records no timestamps
        // and performs the SSO locale and client-version steps in connect.
        initialize(xmlResponse);
    }
    
    public ApsServer( IResponse xmlResponse, TimeMe requestTime, boolean isEmbedded )
    	throws Exception
    {
    	// The timer and mode are stored before initialize runs. initialize itself reads neither.
    	this.requestTime = requestTime;
    	setEmbedded(isEmbedded);
    	initialize(xmlResponse);
    }

    /**
     * Initializes attributes, called internally by constructor
     */
    private void initialize(IResponse xmlResponse) throws Exception 
    {
        // Resets the per-instance settings, binds the response writer, then fetches the provider
        // admin and refreshes the shared s_version. A failure in either call is written into the
        // response instead of escaping the constructor.
        s_resultOnly = false;
        sep = "|";
        enc = 0;
        m_xmlResponse = xmlResponse;
        try
        {
            m_providerAdmin = EdsProviderImpl.getIProviderAdminInstance();
            s_version = getReleaseString();
        }
        catch (EssException e)
        {
        	// Both handlers only write the failure into the response. Nothing is logged and
        	// nothing is rethrown, so construction completes.
        	m_xmlResponse.writeException(e);
        }
        catch (Throwable t)
        {
        	m_xmlResponse.writeException(t);
        }
    }
    
    /**
     * @see IApsServer#connect(String, String, String, String, String, String, SvHttpSession)
     */
    @Override
    public void connect( String userName, String password, String ssoToken, String URL, String locale, String casSessionID, SvHttpSession httpSessionInfo)
        throws Exception
    {
        // Logs in through the provider and adjusts the pooled session's locale. It then runs the
        // optional CAS admin check, gathers version and autodeploy settings, and writes one
        // connect response carrying the new session id. Any failure replaces that response with a
        // written exception.
        EssLogger.logDebug("Reached connect");
        TimeMe session = new TimeMe("RalnetiaProvider.connect");
        // Timestamps use the local TimeMe's elapsed time. The shared requestTime timer only
        // records them when it is non-null.
        addTimeStamp(requestTime, HANDLE_REQUEST, session.getTime());
        
        try
        {
        	SVSession svSession = null;

        	addTimeStamp(requestTime, SERVER_REQUEST, session.getTime());
            // The returned id keys the pooled SVSession, the CAS privilege check, a possible
            // logout and the connect response.
            String sessionId = m_providerAdmin.connectToProvider(userName, password, ssoToken, null, httpSessionInfo);
            
            // The borrowed session is handed back in the finally below, so the pool gets it back
            // even if locale handling throws.
            svSession = SVSession.borrowSession(sessionId);
            try {

        	// Default the session locale to the server's language.
        
            Locale sessionLocale = new Locale(System.getProperty("user.language"));
            if (svSession!=null){
            svSession.setLocale(sessionLocale, false);
            }
            
        	if(svSession != null && locale != null)
	        {
	        	// Only two shapes are parsed. "fr" becomes Locale("fr"), and "fr_FR" has an
	        	// underscore at index 2 and becomes Locale("fr","FR"). Anything else, such as
	        	// "fr-FR" or "f", keeps the server default.
	        	int l = locale.length();
	        	if ( l == 2 ) {
	        		sessionLocale = new Locale(locale);
	        	}
	        		
	        	if ( l == 5 && locale.charAt(2) == '_') {
	        		sessionLocale = new Locale(locale.substring(0,2), locale.substring(3, 5));
	        	} 	
	        
            svSession.setLocale(sessionLocale, false);
            
            // get language from the sso token
            if (ssoToken != null) {
					// Debug-only diagnostics. It logs the locale the token carried on arrival,
					// before the token is rewritten below, and skips the lookup when embedded.
					if ( EssLogger.isDebug()) {
						EssLogger
								.logDebug("START checking for language in the incomming token");
						Locale tokenLocale = null;
						if (!isEmbedded())
							tokenLocale = HyperionCss.getLocale(ssoToken);
						EssLogger
								.logDebug("END checking for language in the incomming token "
										+ (tokenLocale == null ? null
												: tokenLocale.toString()));
					}
					Locale tokenLocale = null;;
					if (!isEmbedded()) {
						// Writes the chosen session locale into the token, then reads it back. If
						// the token yields a locale, that locale becomes the session locale. In
						// embedded mode tokenLocale stays null and the parsed request locale
						// stands.
						HyperionCss.setLocale(ssoToken, sessionLocale);
						tokenLocale = HyperionCss.getLocale(ssoToken);
					}
					
					if (tokenLocale != null) {
						svSession.setLocale(tokenLocale, false);
						EssLogger.logDebug("Setting session locale to sso token locale: " + tokenLocale.getLanguage());
					}	

				}
        	EssLogger.logDebug("Displaying session locale: " + svSession.getLocale().getLanguage());		
        }
        	
        	} finally {
        	// Runs whether or not locale handling failed. The local reference is cleared
        	// afterwards so the returned session is not used again.
        	SVSession.returnSession(svSession);
        	}
        	svSession = null;
        	// The timer is reset before the completion stamp, so SERVER_REQUEST_COMPLETE records
        	// time from this point, not from method entry.
        	session.reset();
        	addTimeStamp(requestTime, SERVER_REQUEST_COMPLETE, session.getTime());

            // The CAS value is "flag;id". For "1;abc" the split gives ["1","abc"] and the check
            // runs with "abc". The limit of -1 keeps an empty trailing part, so "1;" still yields
            // index 1 as "". Any flag other than "1" skips the check.
            if( casSessionID != null && (casSessionID.indexOf(";") > -1) )
            {
                String [] cas_flag_sessionID = casSessionID.split(";", -1);
                if( cas_flag_sessionID[0] != null && cas_flag_sessionID[0].equals("1") )
                {
                    //CAS flag is on
                    EssLogger.logDebug( "Start CAS Authentication" );
                    boolean hasAdminPrivleges = m_providerAdmin.hasAdminPrivileges( sessionId, userName, password, ssoToken, cas_flag_sessionID[1] );
                    EssLogger.logDebug( "End CAS Authentication" );
                    if( !hasAdminPrivleges )
                    {
                        // User does not have admin privileges; logoff and throw exception
                    	m_providerAdmin.logout( sessionId );
                        EssLogger.logError(RESOURCE_BASE, "INSUFFICIENT_PRIVILEGES", new Object[] {userName}, "" );
                        
                        EssException ex;
                        MessageBundle.getBundle(RESOURCE_BASE, sessionId);
                        ex = new EssException( "INSUFFICIENT_PRIVILEGES", new Object[] {userName}, 5, 5);
                        
                        // Caught by the handlers at the end of this method and written into the
                        // response in place of the connect response.
                        throw new SmartViewException(ex);
                    }
                }
            }

            RalnetiaProperties props = RalnetiaProperties.getInstance();
            
	        // Read on every connect, so a changed property takes effect at the next login for all
	        // instances.
	        bForceInstall = props.getAutodeployForce();
	        bWarnInstall = props.getAutodeployWarn();

	        
	        String clientRequestedVersion =  "";

	        try
	        {	            
	            // When embedded, the client version is not reloaded. clientRequestedVersion stays
	            // "", and the static internal version and install location keep earlier values.
	            if( !isEmbedded() )
	            {
		            SvRuntimeProperties.reloadClientVersion();
		            m_clientVersion = SvRuntimeProperties.getClientVersion();
		            // Joins the first two entries with a dot. For example entries "3" and "2" give
		            // "3.2".
		            s_internalVersion = m_clientVersion[0]+"."+m_clientVersion[1];
		            clientRequestedVersion = m_clientVersion[2];
		            s_clientInstallLocation = SvRuntimeProperties.getClientInstallLocation(); 
	            }
	            
	        }
	        catch (Exception e)
	        {
	            // If reading client version data fails, the internal version is blanked and the
	            // install location falls back to the webservice installer property.
	            s_internalVersion = "";
	            s_clientInstallLocation = props.getStringValue("smartview.webservice.client.installer.location");
	        }
	        
            m_xmlResponse.writeConnectResponse( sessionId, s_provider, s_display, s_version, s_providerXmlVersion, s_internalVersion, clientRequestedVersion, s_lang, bForceInstall, bWarnInstall, s_clientInstallLocation );
            
        }
        catch (Exception e)
        {
            // Exceptions are written straight to the response without logging. Other throwables go
            // through writeException, which also logs them.
            m_xmlResponse.writeException(e);
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
        // Placed after the handlers, so timing is printed on failure as well as on success.
        session.print();
    }
    
    /**
     * @see IApsServer#disconnect(String)
     */
    @Override
    public void disconnect(String sessionId) throws Exception
    {
        // Logs the session out and writes a logout response. On failure the response receives the
        // exception instead.
        EssLogger.logDebug("Reached disconnect");
        TimeMe session = new TimeMe("RalnetiaProvider.disconnect");
        addTimeStamp(requestTime, HANDLE_REQUEST, session.getTime());
        try
        {
            m_providerAdmin.logout(sessionId);
            m_xmlResponse.writeLogoutResponse();
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "DISCONNECT_EXCEPTION");
        }
        catch (SmartViewException e)
        {
        	writeException(e);
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
        session.print();
    }
    
    /**
     * Adds localhost if it's not already defined
     */
    @Override
    public void addDefaultServer() throws Exception
    {
    	// Ensures the local machine is registered as a standalone OLAP server, under either
    	// "localhost" or its resolved host name.
    	boolean bExists = false;
        try
        {
            // Opens a provider session with empty credentials only to read the server list. The
            // finally below logs it out even if listing fails.
            String sessionId = m_providerAdmin.connectToProvider("", "", null, null, null);
            String [] servers;
            try {
                servers = m_providerAdmin.listServers(sessionId);
            } finally {
                m_providerAdmin.logout(sessionId);
            }
            String machineName = null;
            machineName = SvUtil.getFinalHostName("localhost");
            for (int i=0; i<servers.length; i++)
            {
            	// Matching is case-insensitive against both "localhost" and the resolved name. For
            	// example, "LOCALHOST" or "MyHost" when the machine resolves to "myhost" counts as
            	// present.
            	if ( ( servers[i].equalsIgnoreCase("localhost") ) ||
            		 ( servers[i].equalsIgnoreCase(machineName) ) )
            	{
            		bExists = true;
            		break;
            	}
            }
            if ( bExists == false )
            {
                // The host name is resolved again here rather than reusing machineName.
                m_providerAdmin.createStandaloneOlapServer(SvUtil.getFinalHostName("localhost"));
            }
        }
        catch (EssException e)
        {
            // Both handlers write the failure into the response without logging it.
            m_xmlResponse.writeException(e);
        }
        catch (Exception we)
        {
            m_xmlResponse.writeException(we);
        }
    }
    
    /**
     * @see IApsServer#listServers(String, String)
     */
    @Override
    public void listServers( String sessionId,
                             String serverFilter )
        throws Exception
    {
        // The list comes from the SvDataSources singleton. Neither sessionId nor serverFilter is
        // passed to it.
        EssLogger.logDebug("Reached listServers");
        TimeMe session = new TimeMe("RalnetiaProvider.listServers");
        addTimeStamp(requestTime, HANDLE_REQUEST, session.getTime());
        String [] servers = null;
        try
        {
            ISvDataSources smartviewDataSources = SvDataSources.getInstance();
            servers = smartviewDataSources.listDataSources();
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "LISTSERVERS_EXCEPTION");
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
        finally
        {
        	// Written in finally, so after a failure the response gets the exception followed by a
        	// list call with servers still null.
        	m_xmlResponse.writeListServers( servers );
        }
        session.print();
    }
    
    /**
     * @see IApsServer#addServer(String, String)
     */
    @Override
    public void addServer(String sessionId, String hostname)
        throws Exception
    {
        // Registers a standalone OLAP server by host name. On success nothing is written to the
        // response.
        EssLogger.logDebug("Reached addServer");
        try
        {
            m_providerAdmin.createStandaloneOlapServer(hostname);
        }
        catch (EssException e)
        {
        	writeException(e);
        	throwSmartViewException(e, "ADDSERVER_EXCEPTION");
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
    }
    
    /**
     * @see IApsServer#removeServer(String, String)
     */
    @Override
    public void removeServer(String sessionId, String serverName)
        throws Exception
    {
        EssLogger.logDebug("Reached removeServer");

        try
        {
        	// Deletion runs first, so if it throws, the local-server property below is left
        	// unchanged.
        	m_providerAdmin.deleteStandaloneOlapServer(serverName);
        	String machineName = SvUtil.getFinalHostName("localhost");
        	// Removing the local machine, by either name, also sets the addRalnetiaServer property
        	// to "false".
        	if ( ( serverName.equalsIgnoreCase("localhost") ) ||
        		 ( serverName.equalsIgnoreCase(machineName) ) )
        	{
        		RalnetiaProperties prop = RalnetiaProperties.getInstance();
        		prop.setAddRalnetiaServer("false");
        	}
        }
        catch (EssException e)
        {
        	writeException(e);
        	throwSmartViewException(e, "REMOVESERVER_EXCEPTION");
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
    }

    /**
     * @param sessionId String
     */
    @Override
    public void listStandaloneServers(String sessionId)
        throws Exception
    {
        // Unlike listServers, this reads standalone OLAP servers directly from the provider admin.
        EssLogger.logDebug("Reached listStandaloneServers");
        TimeMe session = new TimeMe("RalnetiaProvider.listStandaloneServers");
        addTimeStamp(requestTime, HANDLE_REQUEST, session.getTime());
        String [] servers = null;
        try
        {
            servers = m_providerAdmin.listStandaloneOlapServers();
        }
        catch (EssException e)
        {
        	writeException(e);
        	throwSmartViewException(e, "LISTSTANDALONESERVERS_EXCEPTION");
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
        finally
        {
            // In finally, so a failed lookup still passes servers, which is then null, to the
            // response writer.
            m_xmlResponse.writeListStandaloneServers(servers);
        }
        session.print();
    }
    
    /**
     * @see IApsServer#addCluster(String, String, String, String)
     */
    @Override
    public void addCluster(String sessionId, String clusterName, String servers, String hidden)
        throws Exception
    {
        // clusterName, servers and hidden are passed to createCluster as received. Any parsing of
        // the server list happens there.
        EssLogger.logDebug("Reached addCluster");
        try
        {
            m_providerAdmin.createCluster(clusterName, servers, hidden);
        }
        catch(EssException e)
        {
        	writeException(e);
        	throwSmartViewException(e, "ADDCLUSTER_EXCEPTION");
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
    }
    
    /**
     * @see IApsServer#removeCluster(String, String)
     */
    @Override
    public void removeCluster(String sessionId, String clusterName)
        throws Exception
    {
        EssLogger.logDebug("Reached removeCluster");
        try
        {
            // Deletes by name only. On success nothing is written to the response.
            m_providerAdmin.deleteCluster(clusterName);
        }
        catch (EssException e)
        {
        	writeException(e);
        	throwSmartViewException(e, "REMOVECLUSTER_EXCEPTION");
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
    }
    
    /**
     * @see IApsServer#listClusters(String)
     */
    @Override
    public void listClusters(String sessionId)
        throws Exception
    {
        EssLogger.logDebug("Reached listClusters");
        SVClusterDefinition [] def = null;
        try
        {
            def = m_providerAdmin.listClusters();
        }
        catch (EssException e)
        {
        	writeException(e);
        	throwSmartViewException(e, "LISTCLUSTERS_EXCEPTION");
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
        finally
        {
            // As with the other list handlers, this runs even after a failure, with def still
            // null.
            m_xmlResponse.writeListClusters(def);
        }
    }
    
    /**
     * @see IApsServer#updateCluster(String, String, String, String)
     */
    @Override
    public void updateCluster(String sessionId, String clusterName, String servers, String hidden)
        throws Exception
    {
        EssLogger.logDebug("Reached updateCluster");
        try
        {
            // Same argument shape as addCluster, replacing the named cluster's definition. On
            // success nothing is written to the response.
            m_providerAdmin.updateCluster(clusterName, servers, hidden);
        }
        catch(EssException e)
        {
        	writeException(e);
        	throwSmartViewException(e, "UPDATECLUSTER_EXCEPTION");
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
    }
    
    /**
     * @see IApsServer#getCluster(String, String)
     */
    @Override
    public void getCluster(String sessionId, String clusterName)
        throws Exception
    {
        EssLogger.logDebug("Reached getCluster");
        try
        {
            // Unlike listClusters, the response is only written when the lookup succeeds.
            SVClusterDefinition def = m_providerAdmin.getCluster(clusterName);
            m_xmlResponse.writeGetCluster(def);
        }
        catch (EssException e)
        {
        	writeException(e);
        	throwSmartViewException(e, "GETCLUSTER_EXCEPTION");
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
    }
    
    /**
     * @see IApsServer#setComponentStatus(String, String, String, String)
     */
    @Override
    public void setComponentStatus(String sessionId, String clusterName, String status, String addr)
        throws Exception
    {
        EssLogger.logDebug("Reached setComponentStatus");
        // A null status means enable. Otherwise only a case-insensitive "Enabled" enables, and any
        // other text, such as "Disabled" or "", disables the component at addr.
        String enable = "Enabled";      
        if ( status != null )
        {
            enable = status;
        }
        try
        {
            if ( enable.equalsIgnoreCase("Enabled") )
            {
                m_providerAdmin.enableClusterComponent(addr);
            }
            else
            {
                m_providerAdmin.disableClusterComponent(addr);
            }
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "SETCOMPONENTSTATUS_EXCEPTION");
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
    }

    /**
     * @param sessionId String
     * @throws Exception
     */
    @Override
    public void doListSessions(String sessionId, String administrationUserId)
        throws Exception
    {
        EssLogger.logDebug("Reached doListSessions");
        EssSession[] sessions = null;
        try
        {
            // Passing null lists every session, whatever sessionId is. administrationUserId goes
            // only to the response writer.
            sessions = m_providerAdmin.listAllSessions(null);
            m_xmlResponse.writeListSessionsResponse(sessions, administrationUserId);
        }
        catch (EssException e)
        {
        	// EssException here is written and logged by writeException, but without the extra
        	// throwSmartViewException logging step other handlers use.
        	writeException(e);
        }
        catch (SmartViewException e)
        {
        	writeException(e);
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
    }

    /**
     * @param sessionId String
     * @throws Exception
     */
    @Override
    public void doSetLogLevel(String sessionId, String level)
        throws Exception
    {
        EssLogger.logDebug("Reached doSetLogLevel");
        try
        {
            // The level is applied to the running logger before it is persisted, so if setLogLevel
            // throws, the stored level is not changed. Only a failure writes to the response.
            EssLogger.setLogLevel(level);
            RalnetiaProperties prop = RalnetiaProperties.getInstance();
            prop.setLoglevel(level);
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
    }

    /**
     * @param sessionId String
     * @throws Exception
     */
    @Override
    public void doGetLogLevel( String sessionId )
        throws Exception
    {
        EssLogger.logDebug("Reached doGetLogLevel");
        try
        {
            // Reports the logger's current level, which may differ from the persisted one if
            // setting it failed part way.
            String logLevel = EssLogger.getLogLevel();
            m_xmlResponse.writeGetLogLevelResponse(sessionId, logLevel);
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
    }

    /**
     * @param sessionId String
     * @throws Exception
     */
    @Override
    public void getProviderProperties(String sessionId)
        throws Exception
    {
        EssLogger.logDebug("Reached getProviderProperties");
        try
        {
            RalnetiaProperties prop = RalnetiaProperties.getInstance();
            // Only the five property names are passed. The response writer is handed sessionId and
            // these keys, not values read here.
            String [] propStrs = new String [5];
            propStrs[0] = "system.session.timeout";
            propStrs[1] = "service.olap.dataQuery.grid.maxRows";
            propStrs[2] = "service.olap.dataQuery.grid.maxColumns";
            propStrs[3] = "smartview.webservice.autodeploy.force";
            propStrs[4] = "smartview.webservice.autodeploy.warn";
            m_xmlResponse.writeGetProviderPropertiesResponse(sessionId, propStrs);
        }
        catch (EssException e)
        {
        	writeException(e);
        	throwSmartViewException(e, "GETPROVIDER_PROPERTIES_EXCEPTION");
        }
        catch (SmartViewException e)
        {
        	writeException(e);
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
    }

    /**
     * @param svProperties SVProperties
     * @throws Exception
     */
    @Override
    public void setProviderProperties(SVProperties svProperties)
        throws Exception
    {
        EssLogger.logDebug("Reached setProviderProperties");
        try
        {
        	String sSessionId = svProperties.getSID(); 
            Properties prop = new Properties();
            // Properties.setProperty rejects null values with a NullPointerException, which the
            // Throwable handler writes into the response, so every getter here must return a
            // string.
            prop.setProperty("system.session.timeout", svProperties.getSessionTimeOut() );
            String maxRows = svProperties.getNumberOfRows();
            String maxCols = svProperties.getNumberOfColumns();
            prop.setProperty("service.olap.dataQuery.grid.maxRows", maxRows);
            prop.setProperty("service.olap.dataQuery.grid.maxColumns", maxCols);
            prop.setProperty("smartview.webservice.autodeploy.force", svProperties.getForceClientUpgrade());
            prop.setProperty("smartview.webservice.autodeploy.warn", svProperties.getWarnClientUpgrade());
         
            // The properties response is written before the grid limits are applied. A failure in
            // the limits step therefore reaches the response after this output.
            m_xmlResponse.writeSetProviderPropertiesResponse(m_providerAdmin, sSessionId, prop);
            // Grid limits are applied only when both are present. A non-numeric value such as
            // "abc" makes Integer.parseInt throw a NumberFormatException, which goes through the
            // Throwable handler.
            if ( (maxRows != null) && (maxCols != null) )
            {
                m_providerAdmin.setGridMaxRowsAndCols(Integer.parseInt(maxRows), Integer.parseInt(maxCols));
            }
        }
        catch (EssException e)
        {
        	writeException(e);
        	throwSmartViewException(e, "SETPROVIDER_PROPERTIES_EXCEPTION");
        }
        catch (SmartViewException e)
        {
        	writeException(e);
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
    }

    /**
     * @param sessionId String
     * @throws Exception
     */
    @Override
    public void doSetLogFileEnable(String sessionId, String enable)
        throws Exception
    {
        EssLogger.logDebug("Reached doSetLogFileEnable");
        try
        {
            // The log and trace setters and getters below share one shape. Each reads or writes a
            // single RalnetiaProperties value and writes a matching response. On EssException each
            // writes and then logs it, while other failures are only written through
            // writeException.
            RalnetiaProperties props = RalnetiaProperties.getInstance();
            props.setLogFileEnable(enable);
            m_xmlResponse.writeSetLogFileEnableResponse(sessionId);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "SET_LOGFILE_ENABLE_EXCEPTION");
        }
        catch (SmartViewException e)
        {
            writeException(e);
        }
        catch (Throwable t)
        {
            writeException(t);
        }
    }

    /**
     * @param sessionId String
     * @throws Exception
     */
    @Override
    public void doGetLogFileEnable(String sessionId)
        throws Exception
    {
        EssLogger.logDebug("Reached doGetLogFileEnable");
        try
        {
            RalnetiaProperties props = RalnetiaProperties.getInstance();
            String logFileEnable = props.getLogFileEnable();
            m_xmlResponse.writeGetLogFileEnableResponse(sessionId, logFileEnable);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "GET_LOGFILE_ENABLE_EXCEPTION");
        }
        catch (SmartViewException e)
        {
            writeException(e);
        }
        catch (Throwable t)
        {
            writeException(t);
        }
    }

    /**
     * @param sessionId String
     * @throws Exception
     */
    @Override
    public void doSetLogFileName(String sessionId, String logFileName)
        throws Exception
    {
        EssLogger.logDebug("Reached doSetLogFileName");
        try
        {
            RalnetiaProperties props = RalnetiaProperties.getInstance();
            // Stores the log file name as received, without checks here.
            props.setLogFileName(logFileName);
            m_xmlResponse.writeSetLogFileNameResponse(sessionId);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "SET_LOGFILE_NAME_EXCEPTION");
        }
        catch (SmartViewException e)
        {
            writeException(e);
        }
        catch (Throwable t)
        {
            writeException(t);
        }
    }

    /**
     * @param sessionId String
     * @throws Exception
     */
    @Override
    public void doGetLogFileName(String sessionId)
        throws Exception
    {
        EssLogger.logDebug("Reached doGetLogFileName");
        try
        {
            RalnetiaProperties props = RalnetiaProperties.getInstance();
            String logFileName = props.getLogFileName();
            m_xmlResponse.writeGetLogFileNameResponse(sessionId, logFileName);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "GET_LOGFILE_NAME_EXCEPTION");
        }
        catch (SmartViewException e)
        {
            writeException(e);
        }
        catch (Throwable t)
        {
            writeException(t);
        }
    }

    /**
     * @param sessionId String
     * @throws Exception
     */
    @Override
    public void doSetLogConsoleEnable(String sessionId, String enable)
        throws Exception
    {
        EssLogger.logDebug("Reached doSetLogConsoleEnable");
        try
        {
            RalnetiaProperties props = RalnetiaProperties.getInstance();
            // Stores the console flag as received. The string is passed as is, not converted to a
            // boolean.
            props.setLogConsoleEnable(enable);
            m_xmlResponse.writeSetLogConsoleEnableResponse(sessionId);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "SET_LOG_CONSOLE_EXCEPTION");
        }
        catch (SmartViewException e)
        {
            writeException(e);
        }
        catch (Throwable t)
        {
            writeException(t);
        }
    }

    /**
     * @param sessionId String
     * @throws Exception
     */
    @Override
    public void doGetLogConsoleEnable(String sessionId)
        throws Exception
    {
        EssLogger.logDebug("Reached doGetLogConsoleEnable");
        try
        {
            RalnetiaProperties props = RalnetiaProperties.getInstance();
            String logConsoleEnable = props.getLogConsoleEnable();
            m_xmlResponse.writeGetLogConsoleEnableResponse(sessionId, logConsoleEnable);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "GET_LOG_CONSOLE_EXCEPTION");
        }
        catch (SmartViewException e)
        {
            writeException(e);
        }
        catch (Throwable t)
        {
            writeException(t);
        }
    }

    /**
     * @param sessionId String
     * @throws Exception
     */
    @Override
    public void doSetTraceEnable(String sessionId, String enable)
        throws Exception
    {
        EssLogger.logDebug("Reached doSetTraceEnable");
        try
        {
            RalnetiaProperties props = RalnetiaProperties.getInstance();
            // As with the other setters, the response is written only after the property is
            // stored.
            props.setTraceEnable(enable);
            m_xmlResponse.writeSetTraceEnableResponse(sessionId);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "SET_TRACE_ENABLE_EXCEPTION");
        }
        catch (SmartViewException e)
        {
            writeException(e);
        }
        catch (Throwable t)
        {
            writeException(t);
        }
    }

    /**
     * @param sessionId String
     * @throws Exception
     */
    @Override
    public void doGetTraceEnable(String sessionId)
        throws Exception
    {
        EssLogger.logDebug("Reached doGetTraceEnable");
        try
        {
            RalnetiaProperties props = RalnetiaProperties.getInstance();
            String traceEnable = props.getTraceEnable();
            m_xmlResponse.writeGetTraceEnableResponse(sessionId, traceEnable);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "GET_TRACE_ENABLE_EXCEPTION");
        }
        catch (SmartViewException e)
        {
            writeException(e);
        }
        catch (Throwable t)
        {
            writeException(t);
        }
    }

	public void updateDataSources(String sessionId, String dataSourcesXML)
		throws Exception
	{
		EssLogger.logDebug("Reached updateDataSources");
		TimeMe session = new TimeMe("ApsServer.updateDataSources");
		addTimeStamp(requestTime, HANDLE_REQUEST, session.getTime());
		try
        {
            // Applies the data sources XML for the session through the provider admin. The
            // acknowledgement is written in finally, after any exception output.
            m_providerAdmin.updateDataSources(sessionId, dataSourcesXML);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "UPDATE_DATASOURCES_EXCEPTION");
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
		finally
		{
			m_xmlResponse.writeUpdateDataSourcesResponse();
		}
		session.print();
	}

	public void listDataSources (String sessionId)
		throws Exception
	{
		EssLogger.logDebug("Reached listDataSources");
		TimeMe session = new TimeMe("ApsServer.listDataSources");
		addTimeStamp(requestTime, HANDLE_REQUEST, session.getTime());
	    // Starts as an empty array, so a failed lookup still hands the writer an empty list rather
	    // than null.
	    String [] dataSources = new String[0];
		try
        {
            dataSources = m_providerAdmin.listDataSources(sessionId);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "LIST_DATASOURCES_EXCEPTION");
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
		finally
		{
        	m_xmlResponse.writeListDataSourcesResponse( dataSources );
		}
		session.print();
	}

	public void updateCubeView (DataSourceCV ds, String cubeViewExtension)
		throws Exception
	{
		EssLogger.logDebug("Reached updateCubeView");
		TimeMe session = new TimeMe("ApsServer.updateCubeView");
		addTimeStamp(requestTime, HANDLE_REQUEST, session.getTime());
		try
        {
			// When the request carries no DataSource, one is built from the pooled session's type,
			// app, cube, server and URL before the update. The four cube view handlers below do
			// the same.
			if (ds.getDataSource() == null)
				populateDataSourceFromSession(ds);

			m_providerAdmin.updateCubeView(ds, cubeViewExtension);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "UPDATE_CUBEVIEW_EXCEPTION");
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
		finally
		{
        	m_xmlResponse.writeUpdateCubeViewResponse();
		}
		session.print();
	}

	public void getCubeView (DataSourceCV ds)
		throws Exception
	{
		EssLogger.logDebug("Reached getCubeView");
		TimeMe session = new TimeMe("ApsServer.getCubeView");
		addTimeStamp(requestTime, HANDLE_REQUEST, session.getTime());
	    // Defaults to "", so a failure still sends empty content after the exception.
	    String cvContentXML = "";
		try
        {
			if (ds.getDataSource() == null)
				populateDataSourceFromSession(ds);

			cvContentXML = m_providerAdmin.getCubeView(ds);
        }
        catch (EssException e)
        {
            writeException(e);
		    throwSmartViewException(e, "GET_CUBEVIEW_EXCEPTION");
		}
        catch (Throwable t)
        {
        	writeException(t);
        }
		finally
		{
        	m_xmlResponse.writeGetCubeViewResponse(cvContentXML);
		}
		session.print();
	}

	public void deleteCubeView (DataSourceCV  ds)
		throws Exception
	{
		EssLogger.logDebug("Reached deleteCubeView");
		TimeMe session = new TimeMe("ApsServer.deleteCubeView");
		addTimeStamp(requestTime, HANDLE_REQUEST, session.getTime());
		try
        {
    		if (ds.getDataSource() == null)
				populateDataSourceFromSession(ds);

			// Deletes the cube view identified by ds. The acknowledgement below is written in
			// finally, after any exception output.
			m_providerAdmin.deleteCubeView(ds);
        }
        catch (EssException e)
        {
            writeException(e);
        	throwSmartViewException(e, "DELETE_CUBEVIEW_EXCEPTION");
		}
        catch (Throwable t)
        {
        	writeException(t);
        }
		finally
		{
        	m_xmlResponse.writeDeleteCubeViewResponse();
		}
		session.print();
	}

	public void listCubeViews(DataSourceCV ds)
		throws Exception
	{
		EssLogger.logDebug("Reached listCubeViews");
		TimeMe session = new TimeMe("ApsServer.listCubeViews");
		addTimeStamp(requestTime, HANDLE_REQUEST, session.getTime());
		// Left null on failure, so the writer in finally then receives null.
		String[] cubeViews = null;
		try
        {
    		if (ds.getDataSource() == null)
    			populateDataSourceFromSession(ds);

    		cubeViews = m_providerAdmin.listCubeViews(ds);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "LIST_CUBEVIEWS_EXCEPTION");
		}
        catch (Throwable t)
        {
        	writeException(t);
        }
		finally
		{
        	m_xmlResponse.writeListCubeViewResponse(cubeViews);
		}
		session.print();
	}

	public void checkUserPrivileges(DataSourceCV ds)
		throws Exception
	{
		EssLogger.logDebug("Reached checkUserPrivileges");
		TimeMe session = new TimeMe("ApsServer.checkUserPrivileges");
		addTimeStamp(requestTime, HANDLE_REQUEST, session.getTime());
		try
        {
    		if (ds.getDataSource() == null)
				populateDataSourceFromSession(ds);

			// A privilege failure surfaces as an exception. The acknowledgement in finally is
			// written either way.
			m_providerAdmin.checkUserPrivileges(ds);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "CHECK_PRIVILEGES_EXCEPTION");
		}
        catch (Throwable t)
        {
        	writeException(t);
        }
		finally
		{
        	m_xmlResponse.writeCheckUserPrivilegesResponse();
		}
		session.print();
	}

	private void populateDataSourceFromSession(DataSourceCV ds) throws Exception
	{
		// Rechecked so the method leaves an existing DataSource untouched even if a caller omits
		// the test.
		if (ds.getDataSource() == null)
		{
			DataSource dataSource=new DataSource();

			SVSession session = SVSession.borrowSession(ds.getSessionId());
			try {

			// Any type other than 1, 3 or 6 leaves the DataSource type unset, while app, cube,
			// server and URL are still copied.
			int dsType = session.getDataSource();
			// types 1 and 6 are Ralnetia sources, type 3 is OBIEE
			if ( (dsType == 1) ||
			     (dsType == 6) )
			{
				dataSource.setType("ralnetia");
			} else if (dsType == 3) {
				dataSource.setType("obiee");
			}

			dataSource.setApp(session.getAppName());
			dataSource.setCube(session.getCubeName());
			dataSource.setSrv(session.getDataSourceServer());
			dataSource.setUrl(session.getDataSourceUrl());
			} finally {
			SVSession.returnSession(session);
			}

			// Attached only after the session is returned, so later handlers read ds without
			// holding the pooled session.
			ds.setDataSource(dataSource);
		}
	}
	
	/**
	 * Only logs e, and skips it when its code is 20002. Nothing is thrown, so the calling handler
	 * carries on to its finally block and returns normally.
	 */
	private void throwSmartViewException(EssException e, String resourceKey)
		throws Exception
	{
		// error code 20002 is not logged
		if ( e.getCode() != 20002 )
		{
			EssLogger.writeException( e );
		}
	}

	private void writeException(Throwable t) throws Exception {

    		// The response is written first, so a logging failure cannot keep the client from
    		// receiving the error.
    		m_xmlResponse.writeException(t);
    		// In debug mode every throwable is logged here, including those with code 20002.
    		if(EssLogger.isDebug()) {
    			EssLogger.writeException(t);
    		}
	
    		// write exception to log unless it's ok.
    		boolean ok = false;
    		// error code 20002 is ok
    		if ( t instanceof EssException ) {
    			EssException e = (EssException) t;
    			ok = ( e.getCode() == 20002 );
    		}
	
    		// Outside debug mode, only an EssException with code 20002 stays out of the log, and
    		// every other throwable is logged.
    		if ( ok == false )
    			EssLogger.writeException( t );
	
	}
	
    /**
     * Public and static so other request code can stamp the same timer. A null timer makes the
     * call a no-op.
     */
    public static void addTimeStamp(TimeMe timer, String timerId,
            long timeStamp) {
        if (timer != null)
            timer.addTimeStamp(timerId, timeStamp);
    }
    /**
     * @param svClientInstallLoc String
     * @throws Exception
     */
    @Override
    public void doSetClientInstallLocation(String svClientInstallLoc)
        throws Exception
    {
        EssLogger.logDebug("Reached doSetClientInstallLocation");
        try
        {
            // Only writes the response with the given location. No property is changed here.
            m_xmlResponse.writeSetClientInstallLocationResponse(svClientInstallLoc);
        }
        catch (EssException e)
        {
        	writeException(e);
        	throwSmartViewException(e, "SETCLIENT_INSTALL_LOCATION_EXCEPTION");
        }
        catch (SmartViewException e)
        {
        	writeException(e);
        }
        catch (Throwable t)
        {
        	writeException(t);
        }
    }
	/**
	 * Read by connect to decide whether to exchange locales with the SSO token and reload client
	 * version data.
	 */
	public boolean isEmbedded() {
		return m_isEmbedded;
	}
	public void setEmbedded(boolean isEmbedded) {
		m_isEmbedded = isEmbedded;
	}
	
}
