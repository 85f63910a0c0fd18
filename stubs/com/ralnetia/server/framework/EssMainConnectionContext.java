// Stand-in for the outside OLAP server API: a logged-in main-API connection of a session (long handle, active app/cube).
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.hyperion.dsf.server.framework.HyperionCss;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EssMainConnectionContext {
    // server error codes (native codes) raised by the stand-in
    public static final int ERR_LOGIN = 1051293;          // bad user/password/token (own code maps it to a login prompt)
    public static final int ERR_NO_SERVER = 1042017;      // unknown server name
    public static final int ERR_BAD_HANDLE = 1051032;     // handle not logged in / closed
    public static final int ERR_NO_APP = 1053003;         // application does not exist
    public static final int ERR_NO_CUBE = 1053004;        // cube does not exist
    public static final int ERR_NO_ACTIVE = 1051033;      // no active application/cube

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x100000L);
    private static final Map<Long, EssMainConnectionContext> OPEN = Collections.synchronizedMap(new HashMap<>());
    private static final Map<Object, EssMainConnectionContext> BY_CONN =
            Collections.synchronizedMap(new IdentityHashMap<>());

    private final HASSession session;
    private long handle;
    private String loginKey;          // credentials/server the connection was opened with
    private String user;              // the OLAP user logged in (resolved from the token for token logins)
    private String activeApp, activeCube;
    private String aliasTable = "Default";
    private final Map<String, String> connParams = new LinkedHashMap<>();
    private MainConnection mainConnection;

    /** Server capabilities of this connection. */
    public final class MainConnection {
        public boolean isParitySupported() { return true; }
        public boolean isMultiMemberPOVSupported() { return true; }
    }

    EssMainConnectionContext(HASSession session) {
        this.session = session;
    }

    /** Logs in with the session's credentials (again, if already open). */
    public synchronized void open() throws EssException {
        close(false);
        String server = session.getActualOlapServerName();
        checkServer(server);
        String key = session.loginKey();
        user = login(session.getUserName(), session.getPassword(), session.getCSSToken(), session.isPasswordToken());
        handle = NEXT_HANDLE.incrementAndGet();
        loginKey = key;
        mainConnection = new MainConnection();
        OPEN.put(handle, this);
    }

    public synchronized void close(boolean keepLogical) {
        if (handle != 0L) {
            OPEN.remove(handle);
        }
        handle = 0L;
        mainConnection = null;
        activeApp = activeCube = null;
        connParams.clear();
    }

    public synchronized boolean isOpen() { return handle != 0L; }

    public synchronized long getConnection() { return handle; }

    /** null while not logged in. */
    public synchronized MainConnection getMainConnection() { return mainConnection; }

    /** Makes the session's application/cube the active one again (none if the session has none). */
    public synchronized void resetActive() throws EssException {
        String app = session.getActualAppName(), cube = session.getActualCubeName();
        if (app != null && cube != null && !app.isEmpty() && !cube.isEmpty()) {
            setActive(app, cube);
        } else {
            activeApp = activeCube = null;
        }
    }

    // ---- used by the other stand-in classes ----

    /** The open connection for a handle; EssException if it is not logged in. */
    public static EssMainConnectionContext lookup(long handle) throws EssException {
        EssMainConnectionContext c = OPEN.get(handle);
        if (c == null) {
            throw error(ERR_BAD_HANDLE, "Not logged in to the OLAP server (invalid or closed handle " + handle + ")");
        }
        return c;
    }

    /** The main connection behind a cube-view connection (EssGConnection); null if unknown. */
    public static EssMainConnectionContext forCubeView(Object cubeViewConnection) {
        return cubeViewConnection == null ? null : BY_CONN.get(cubeViewConnection);
    }

    static void bindCubeView(Object conn, EssMainConnectionContext ctx) {
        if (ctx == null) BY_CONN.remove(conn); else BY_CONN.put(conn, ctx);
    }

    public HASSession getSession() { return session; }
    public synchronized String getUser() { return user; }
    boolean isCurrent() { return isOpen() && session.loginKey().equals(loginKey); }

    /** The cube names of an application; EssException if it does not exist. */
    static String[] cubes(String app) throws EssException {
        String[] cubes = app == null ? null : OlapServer.get().listCubes(app);
        if (cubes == null) {
            throw error(ERR_NO_APP, "Application " + app + " does not exist");
        }
        return cubes;
    }

    /** The cube app/cube; EssException if the application or the cube does not exist. */
    static OlapCube cube(String app, String cube) throws EssException {
        cubes(app);
        OlapCube c = OlapServer.get().getCube(app, cube);
        if (c == null) {
            throw error(ERR_NO_CUBE, "Cube " + app + "." + cube + " does not exist");
        }
        return c;
    }

    public synchronized void setActive(String app, String cube) throws EssException {
        OlapCube c = cube(app, cube);
        activeApp = c.getApp();
        activeCube = c.getName();
    }

    public synchronized void clearActive() { activeApp = activeCube = null; }
    public synchronized String getActiveApp() { return activeApp; }
    public synchronized String getActiveCube() { return activeCube; }

    /** The active cube; EssException if none is active. */
    public synchronized OlapCube getActiveOlapCube() throws EssException {
        OlapCube c = activeApp == null ? null : OlapServer.get().getCube(activeApp, activeCube);
        if (c == null) {
            throw error(ERR_NO_ACTIVE, "No active application and cube on this connection");
        }
        return c;
    }

    public synchronized String getAliasTable() { return aliasTable; }
    public synchronized void setAliasTable(String t) { aliasTable = t; }
    public synchronized Map<String, String> getConnectionParameters() { return connParams; }

    // ---- login ----

    /** Checks the credentials against the server; returns the OLAP user name. */
    static String login(String userName, String password, String token, boolean passwordIsToken) throws EssException {
        OlapServer s = OlapServer.get();
        boolean hasPwd = userName != null && !userName.isEmpty() && password != null && !password.isEmpty();
        if (hasPwd && !passwordIsToken) {
            if (!s.checkPassword(userName, password)) {
                throw error(ERR_LOGIN, "User " + userName + " does not exist or password is incorrect");
            }
            return canonicalUser(userName);
        }
        String t = token != null && !token.isEmpty() ? token : (passwordIsToken ? password : null);
        if (t == null) {
            throw error(ERR_LOGIN, "User " + (userName == null ? "" : userName)
                    + " does not exist or password is incorrect");
        }
        String tokenUser = null;
        try {
            tokenUser = HyperionCss.getUserFromToken(t);
        } catch (Exception e) {
            // an unreadable token is a failed login
        }
        if (tokenUser == null || canonicalUser(tokenUser) == null) {
            throw error(ERR_LOGIN, "Invalid or expired login token");
        }
        return canonicalUser(tokenUser);
    }

    private static String canonicalUser(String name) {
        for (String u : OlapServer.get().getUsers()) {
            if (u.equalsIgnoreCase(name)) return u;
        }
        return null;
    }

    /** The user as the server spells the name; EssException if there is no such user. */
    static String knownUser(String name) throws EssException {
        String u = canonicalUser(name);
        if (u == null) {
            throw error(1051012, "User " + name + " does not exist");
        }
        return u;
    }

    /** Accepts the stand-in server's name, local host names and addresses, with an optional :port. */
    static void checkServer(String server) throws EssException {
        if (server == null || server.isEmpty()) return;
        String host = server.trim();
        if (host.startsWith("[")) {
            int e = host.indexOf(']');
            host = e > 0 ? host.substring(1, e) : host;
        } else if (host.indexOf(':') == host.lastIndexOf(':') && host.indexOf(':') >= 0) {
            host = host.substring(0, host.indexOf(':'));
        }
        if (host.equalsIgnoreCase(OlapServer.get().getName()) || host.equalsIgnoreCase("localhost")) return;
        try {
            InetAddress a = InetAddress.getByName(host);
            if (a.isLoopbackAddress() || a.equals(InetAddress.getLocalHost())) return;
        } catch (Exception e) {
            // unknown host
        }
        throw error(ERR_NO_SERVER, "Cannot connect to OLAP server " + server);
    }

    /** A server error: code 4 (OLAP error) with the native code and message. */
    public static EssException error(int nativeCode, String message) {
        return new EssException(4, message, nativeCode, message);
    }
}
