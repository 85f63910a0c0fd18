// Stand-in for the outside OLAP server API: a user's server session (credentials, app/cube, locale, connections).
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.session.EssSession;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;

import java.util.Locale;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

public abstract class HASSession implements ManageableSession {
    protected String m_userName;
    protected String m_password;
    protected String m_ssToken;
    protected boolean m_bPasswordIsToken;

    private final EssOrbPluginDirect plugin;
    private String serverName, appName, cubeName, clientIP, smExternalUser;
    private HttpServletRequest request;
    private Locale locale;
    private volatile String sessionID;
    private volatile int sessionNumber;
    private volatile int requestID;
    volatile long lastUsedAt = System.currentTimeMillis();
    // concurrency bookkeeping of HASSessionManager
    Thread owner;
    volatile boolean receivedConcurrentRequests;

    private EssMainConnectionContext mainContext;
    private CubeViewContext cubeViewContext;
    private MemSelContext memSelContext;
    private SVClusterComp currentComponent;

    /** Signs the user in: a given password is checked against the server at once. */
    public HASSession(String user, String server, String password, EssOrbPluginDirect plugin) throws EssException {
        if (password != null) EssMainConnectionContext.login(user, password, null, false);
        m_userName = user;
        serverName = server;
        m_password = password;
        this.plugin = plugin;
    }

    // ---- credentials and names ----
    public String getUserName() { return m_userName; }
    public void setUserName(String u) { m_userName = u; updateTokenFlag(); }
    public String getPassword() { return m_password; }
    public void setPassword(String p) { m_password = p; updateTokenFlag(); }
    public String getCSSToken() { return m_ssToken; }
    public void setCSSToken(String t) { m_ssToken = t; updateTokenFlag(); }
    public boolean isPasswordToken() { return m_bPasswordIsToken; }

    // the token stands for the password when there is a token and no user name/password pair
    private void updateTokenFlag() {
        boolean hasUserPwd = m_userName != null && !m_userName.isEmpty() && m_password != null && !m_password.isEmpty();
        m_bPasswordIsToken = m_ssToken != null && !m_ssToken.isEmpty() && !hasUserPwd;
    }

    public String getOlapServerName() { return serverName; }
    public void setOlapServerName(String name) throws EssException { serverName = name; }
    public String getAppName() { return appName; }
    public void setAppName(String a) { appName = a; }
    public String getCubeName() { return cubeName; }
    public void setCubeName(String c) { cubeName = c; }
    public String getClientIP() { return clientIP; }
    public void setClientIP(String ip) { clientIP = ip; }
    public String getSmExternalUser() { return smExternalUser; }
    public void setSmExternalUser(String u) { smExternalUser = u; }
    public HttpServletRequest getHttpServletRequest() { return request; }
    public void setHttpServletRequest(HttpServletRequest r) { request = r; }
    public EssOrbPluginDirect getOrbPlugin() { return plugin; }
    public void setRequestID(int id) { requestID = id; }

    public Locale getLocale() { return locale; }

    /** Stores the session locale; with useNow, the current thread works in it as well. */
    public void setLocale(Locale l, boolean useNow) {
        locale = l;
        if (useNow) EssOrbPluginDirect.useLocale(l);
    }

    /** Puts the current thread back to the server's default language. */
    public static void setDefaultLanguage() { EssOrbPluginDirect.useLocale(null); }

    public String getSessionID() { return sessionID; }
    public String getStringSessionID() { return sessionID; }

    void setSessionID(String id, int number) { sessionID = id; sessionNumber = number; }

    public boolean isReceivedConcurrentRequests() { return receivedConcurrentRequests; }

    // ---- cluster mode: the server name names a cluster ----
    public boolean isClusterMode() { return getCluster() != null; }
    public SVCluster getCluster() { return serverName == null ? null : SVClusterManager.getCluster(serverName); }

    public SVClusterComp getCurrentClusterComponent() {
        SVCluster c = getCluster();
        if (c == null) return null;
        if (currentComponent == null || !currentComponent.isGood() || !c.contains(currentComponent)) {
            currentComponent = c.getNextGoodComponent();
        }
        return currentComponent;
    }

    public String getActualOlapServerName() {
        SVClusterComp c = isClusterMode() ? getCurrentClusterComponent() : null;
        if (c != null) return c.getServer();
        return serverName != null && !serverName.isEmpty() ? serverName : OlapServer.get().getName();
    }

    public String getActualAppName() {
        SVClusterComp c = isClusterMode() ? getCurrentClusterComponent() : null;
        return c != null ? c.getApp() : appName;
    }

    public String getActualCubeName() {
        SVClusterComp c = isClusterMode() ? getCurrentClusterComponent() : null;
        return c != null ? c.getCube() : cubeName;
    }

    /** The stand-in server has no planning (BPMA) cubes. */
    public boolean isBPMACube() { return false; }

    // ---- ManageableSession (getType comes from the subclass) ----
    @Override
    public EssSession getSessionInfo() {
        EssSession s = new EssSession(sessionID, m_userName, null, getActualOlapServerName(), getActualAppName(),
                getActualCubeName(), 0L, sessionNumber, clientIP, null);
        s.setLastUsedAt(lastUsedAt);
        s.setCurrentRequest(String.valueOf(requestID));
        if (isClusterMode()) s.setClusterName(getCluster().getName());
        return s;
    }

    // key of the credentials/server/app/cube a connection is opened with
    String loginKey() {
        return String.join("\u0001", String.valueOf(getActualOlapServerName()), String.valueOf(m_userName),
                String.valueOf(m_password), String.valueOf(m_ssToken), String.valueOf(m_bPasswordIsToken));
    }

    // ---- connections ----

    /** The main-API connection; with autoOpen it is (re)opened when closed or the credentials changed. */
    public synchronized EssMainConnectionContext getMainContext(boolean autoOpen) throws EssException {
        if (mainContext == null) mainContext = new EssMainConnectionContext(this);
        if (autoOpen && !mainContext.isCurrent()) mainContext.open();
        return mainContext;
    }

    public synchronized CubeViewContext getCubeViewContext(boolean autoOpen) throws EssException {
        if (cubeViewContext == null) cubeViewContext = new CubeViewContext();
        if (autoOpen && !cubeViewContext.isCurrent()) cubeViewContext.open();
        return cubeViewContext;
    }

    public synchronized MemSelContext getMemSelContext(boolean autoOpen) throws EssException {
        if (memSelContext == null) memSelContext = new MemSelContext();
        if (autoOpen && !memSelContext.isCurrent()) memSelContext.open();
        return memSelContext;
    }

    /** Closes the cube view and member selection; the main connection too unless keepLogicalConn. */
    public synchronized void closeAll(boolean keepLogicalConn) throws EssException {
        if (cubeViewContext != null) cubeViewContext.close();
        if (memSelContext != null) memSelContext.close();
        if (!keepLogicalConn && mainContext != null) mainContext.close(false);
        currentComponent = null;
    }

    /** Opens the cube view again (after a lost connection), and the member selection if asked or open. */
    public synchronized void reopenAll(boolean reopenMemSel) throws EssException {
        boolean msWasOpen = memSelContext != null && memSelContext.isOpen();
        if (mainContext != null && mainContext.isOpen()) mainContext.open();
        getCubeViewContext(false).close();
        getCubeViewContext(false).open();
        if (reopenMemSel || msWasOpen) {
            getMemSelContext(false).close();
            getMemSelContext(false).open();
        }
    }

    private String cubeKey() {
        return loginKey() + "\u0001" + getActualAppName() + "\u0001" + getActualCubeName();
    }

    /** A main connection with the session's application/cube active. */
    private EssMainConnectionContext openCubeMain() throws EssException {
        EssMainConnectionContext m = new EssMainConnectionContext(this);
        m.open();
        try {
            m.setActive(getActualAppName(), getActualCubeName());
        } catch (EssException e) {
            m.close(false);
            throw e;
        }
        return m;
    }

    /** The cube view (grid) connection to the session's application/cube. */
    public final class CubeViewContext {
        private EssMainConnectionContext main;
        private EssGConnection connection;
        private String key;

        public void open() throws EssException {
            synchronized (HASSession.this) {
                close();
                EssMainConnectionContext m = openCubeMain();
                connection = new EssGConnection(m.getUser(), m_password, m_ssToken, m.getActiveApp(), m.getActiveCube());
                EssMainConnectionContext.bindCubeView(connection, m);
                main = m;
                key = cubeKey();
            }
        }

        public void close() {
            synchronized (HASSession.this) {
                if (connection != null) EssMainConnectionContext.bindCubeView(connection, null);
                if (main != null) main.close(false);
                connection = null;
                main = null;
                key = null;
            }
        }

        public boolean isOpen() { return connection != null && main != null && main.isOpen(); }
        boolean isCurrent() { return isOpen() && Objects.equals(key, cubeKey()); }

        /** The EssGConnection (null while closed). */
        public Object getConnection() { return connection; }
    }

    /** The member-selection (outline query) connection to the session's application/cube. */
    public final class MemSelContext {
        private EssMainConnectionContext main;
        private String key;

        public void open() throws EssException {
            synchronized (HASSession.this) {
                close();
                main = openCubeMain();
                key = cubeKey();
            }
        }

        public void close() {
            synchronized (HASSession.this) {
                if (main != null) main.close(false);
                main = null;
                key = null;
            }
        }

        public boolean isOpen() { return main != null && main.isOpen(); }
        boolean isCurrent() { return isOpen() && Objects.equals(key, cubeKey()); }

        /** Handle of the member-selection connection (0 while closed). */
        public long getHandle() { return main == null ? 0L : main.getConnection(); }
    }
}
