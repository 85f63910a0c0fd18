// Stand-in for the outside OLAP server API: the in-process ("direct") plug-in that talks to the stand-in OLAP server.
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.dataquery.EssLinkedObject;
import com.ralnetia.api.datasource.EssCubeInformation;
import com.ralnetia.api.datasource.EssCubeState;
import com.ralnetia.api.datasource.EssOlapLicenseInfoProperties;
import com.ralnetia.api.domain.EssClusterProperties;
import com.ralnetia.api.metadata.EssDimensionProperties;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.services.olap.grid.EssGCellLinkResults;
import com.ralnetia.services.olap.grid.EssGFormulaInfo;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;
import com.ralnetia.services.olap.main.EssLRODESC;
import com.ralnetia.services.olap.main.EssMAPIException;

import java.io.File;
import java.io.Serializable;
import java.util.Locale;

public class EssOrbPluginDirect extends EssOrbPlugin {
    /** Engine settings: system properties, with a data folder under java.io.tmpdir by default. */
    public static final class Config {
        public String getStringValue(String key) {
            String v = System.getProperty(key);
            if (v == null && "system.dataDir".equals(key)) {
                File dir = new File(System.getProperty("java.io.tmpdir"), "standin-olap-data");
                dir.mkdirs();   // the server's data folder (linked object files pass through it)
                v = dir.getPath();
            }
            return v;
        }
    }

    public static final class EngineContext {
        public final Config config = new Config();
    }

    /** What the server knows about a user. */
    public static final class OlapUserInfo {
        public String name;
        public long maxAccess;    // 65535 for administrators
    }

    public static final EngineContext s_engCxt = new EngineContext();
    /** Set by the system property ralnetia.debugWithoutRegistry: no registry, no CSS, no cluster lookup. */
    public static boolean s_debugWithoutRegistry = Boolean.getBoolean("ralnetia.debugWithoutRegistry");

    private static volatile int gridMaxRows = Integer.MAX_VALUE, gridMaxCols = Integer.MAX_VALUE;

    private final boolean embedded;

    public EssOrbPluginDirect(boolean embedded) {
        this.embedded = embedded;
    }

    static void useLocale(Locale l) { setThreadUserLocale(l); }

    public static boolean isNoRegistryDebugPropertySet() { return s_debugWithoutRegistry; }

    /** Errors after which a cluster request is tried on the next component: lost or refused connections. */
    public static boolean isRetryOnNextSvcCompError(int nativeCode) {
        return nativeCode == 1290001 || nativeCode == EssMainConnectionContext.ERR_NO_SERVER
                || nativeCode == EssMainConnectionContext.ERR_BAD_HANDLE;
    }

    /** The error of a failed server operation; an EssException is passed on as it is. */
    public static EssException ex_olap(String method, Throwable t) {
        if (t instanceof EssException) return (EssException) t;
        String msg = method + ": " + (t.getMessage() != null ? t.getMessage() : t.toString());
        return new EssException(4, msg, 0, msg);
    }

    public static void setGridMaxRowsAndCols(int rows, int cols) {
        gridMaxRows = rows;
        gridMaxCols = cols;
    }

    // ---- sessions, applications and cubes ----

    public String[] essMainListApplications(long h) throws EssException {
        EssMainConnectionContext.lookup(h);
        return OlapServer.get().listApplications();
    }

    public String[] essMainListDatabases(long h, String app) throws EssException {
        EssMainConnectionContext.lookup(h);
        return EssMainConnectionContext.cubes(app);
    }

    public void essMainSetActive(long h, String app, String cube) throws EssException {
        EssMainConnectionContext.lookup(h).setActive(app, cube);
    }

    public void essMainClearActive(long h) throws EssException {
        EssMainConnectionContext.lookup(h).clearActive();
    }

    public void essMainSetConnectionParameter(long h, String app, String cube, String name, String value)
            throws EssException {
        EssMainConnectionContext.lookup(h).getConnectionParameters().put(name, value);
    }

    /** The stand-in has no relational partitions; spanning is accepted and has no effect. */
    public void essMainSpanRelationalSource(long h, boolean span) throws EssException, EssMAPIException {
        EssMainConnectionContext.lookup(h);
    }

    /** Changes a user's password after checking the old one (server is the first argument). */
    public void essMainSetOlapPassword(String server, String user, String oldPwd, String newPwd)
            throws EssException {
        EssMainConnectionContext.checkServer(server);
        OlapServer s = OlapServer.get();
        if (user == null || oldPwd == null || !s.checkPassword(user, oldPwd)) {
            throw EssMainConnectionContext.error(EssMainConnectionContext.ERR_LOGIN,
                    "User " + user + " does not exist or password is incorrect");
        }
        if (newPwd == null || newPwd.isEmpty()) {
            throw EssMainConnectionContext.error(1051105, "The new password must not be empty");
        }
        s.setPassword(user, newPwd);
    }

    /** Server version from the system property olap.server.version (default 11.1.2.4). */
    public short[] essMainGetVersion(long h) throws EssException {
        EssMainConnectionContext.lookup(h);
        String[] parts = System.getProperty("olap.server.version", "11.1.2.4").split("\\.");
        short[] v = new short[Math.max(parts.length, 3)];
        for (int i = 0; i < parts.length; i++) v[i] = Short.parseShort(parts[i].trim());
        return v;
    }

    public OlapUserInfo essMainGetOlapUser(long h, String user) throws EssException {
        EssMainConnectionContext.lookup(h);
        OlapUserInfo i = new OlapUserInfo();
        i.name = EssMainConnectionContext.knownUser(user);
        i.maxAccess = OlapServer.get().isAdmin(i.name) ? 65535L : 1L;
        return i;
    }

    public OlapUserInfo essMainGetOlapUserInfoEx(long h, String user, boolean b) throws EssException {
        return essMainGetOlapUser(h, user);
    }

    /** 0: the server's own (native) security. */
    public short essMainGetRalnetiaSecurityMode(long h) throws EssException {
        EssMainConnectionContext.lookup(h);
        return 0;
    }

    // ---- alias tables of the active cube ----

    public static String[] essMainListAliasesSV(long h) throws EssException {
        return EssMainConnectionContext.lookup(h).getActiveOlapCube().getAliasTables();
    }

    public void essMainSetAlias(long h, String table) throws EssException {
        EssMainConnectionContext c = EssMainConnectionContext.lookup(h);
        for (String t : c.getActiveOlapCube().getAliasTables()) {
            if (t.equalsIgnoreCase(table)) {
                c.setAliasTable(t);
                return;
            }
        }
        throw EssMainConnectionContext.error(1060104, "Alias table " + table + " does not exist");
    }

    public String essMainGetAlias(long h) throws EssException {
        EssMainConnectionContext c = EssMainConnectionContext.lookup(h);
        c.getActiveOlapCube();
        return c.getAliasTable();
    }

    // ---- cube view connections for cluster probes ----

    public Object openCubeViewSV(String server, String user, String credentials, boolean isToken, String app,
            String cube, int maxRows, int maxCols) throws EssException, EssMAPIException {
        EssMainConnectionContext.checkServer(server);
        String u = EssMainConnectionContext.login(user, isToken ? null : credentials, isToken ? credentials : null,
                isToken);
        OlapCube c = OlapServer.get().getCube(app, cube);
        if (c == null) {
            throw EssMainConnectionContext.error(EssMainConnectionContext.ERR_NO_CUBE,
                    "Cube " + app + "." + cube + " does not exist");
        }
        return new EssGConnection(u, isToken ? null : credentials, isToken ? credentials : null, c.getApp(), c.getName());
    }

    public void closeCubeViewSV(Object conn) throws EssException, EssMAPIException { }

    // ---- metadata, variables, objects, LRO, drill-through, domain store ----

    public static EssLinkedObject[] performDrillOrLink(Object grid, EssGCellLinkResults links)
            throws EssException, EssMAPIException { return CellLinks.linkedObjects(grid, links); }
    public int[][] convFormulaInfoToIntArrArr(EssGFormulaInfo[] info) { return new int[0][]; }
    // Domain store (type 2: standalone servers, 8: read-only clusters); see DomainStore.
    public void createDomainStoreObject(String name, int type, Object o1, Object o2)
            throws EssException { DomainStore.get().create(name, type); }
    public void deleteDomainStoreObject(String name, int type, Object o) throws EssException {
        DomainStore.get().delete(name, type);
    }
    public String[] getDomainStoreObjectNames(Object o, int type) throws EssException {
        return DomainStore.get().names(type);
    }
    public EssClusterProperties getDomainStoreObjectProperties(String name, int type, Object o)
            throws EssException { return DomainStore.get().properties(name, type); }
    public Serializable[] getDomainStoreObjects(Object o, int type) throws EssException {
        return DomainStore.get().all(type);
    }
    public void setDomainStoreObjectProperties(String name, int type, EssClusterProperties props, Object o,
            boolean b) throws EssException { DomainStore.get().setProperties(name, type, props); }
    public void essMainCreateObject(long h, int type, String app, String cube, String name)
            throws EssException { OlapObjects.createObject(h, type, app, cube, name); }
    public void essMainDeleteObject(long h, int type, String app, String cube, String name)
            throws EssException { OlapObjects.deleteObject(h, type, app, cube, name); }
    public void essMainCreateVariable(long h, String server, String app, String cube, String name, String value)
            throws EssException { OlapObjects.createVariable(h, server, app, cube, name, value); }
    public void essMainDeleteVariable(long h, String server, String app, String cube, String name)
            throws EssException { OlapObjects.deleteVariable(h, server, app, cube, name); }
    public String essMainGetVariable(long h, String server, String app, String cube, String name)
            throws EssException { return OlapObjects.getVariable(h, server, app, cube, name); }
    /** {attribute member, attribute dimension, type, value} a attribute associated with the member. */
    public String[][] essMainGetAssociatedAttributesInfo(long h, String member, String locale)
            throws EssException { return OlapMetaData.associatedAttributes(h, member); }
    public int[] essMainGetDatabaseAccess(long h, String user, String app, String cube)
            throws EssException { return OlapMetaData.databaseAccess(h, user, app, cube); }
    public int[] essMainGetDatabaseAccessEx(long h, String user, boolean b, String app, String cube, short s)
            throws EssException { return OlapMetaData.databaseAccess(h, user, app, cube); }
    public EssCubeInformation essMainGetDatabaseInfo(long h, String app, String cube)
            throws EssException {
        OlapMetaData.cubeOf(h, app, cube);
        return new EssCubeInformation();
    }
    /** The cube's note of the data file ("" if none). */
    public String essMainGetDatabaseNote(long h, String app, String cube) throws EssException {
        String note = OlapMetaData.cubeOf(h, app, cube).getSetting("note");
        return note == null ? "" : note;
    }
    public EssCubeState essMainGetDatabaseState(long h, String app, String cube) throws EssException {
        return new EssCubeState(OlapMetaData.cubeOf(h, app, cube).getSetting("description"));
    }
    /** One record a dimension of the active cube (the one named, or all when dim is null). */
    public EssDimensionProperties[] essMainGetDimensionInfo(long h, String dim) throws EssException {
        OlapCube c = EssMainConnectionContext.lookup(h).getActiveOlapCube();
        if (dim != null && OlapMetaData.member(c, dim).getParent() != null) {
            throw EssMainConnectionContext.error(OlapMetaData.ERR_NO_MEMBER, dim + " is not a dimension");
        }
        int n = dim == null ? c.getDimensions().size() : 1;
        EssDimensionProperties[] out = new EssDimensionProperties[n];
        for (int i = 0; i < n; i++) out[i] = new EssDimensionProperties();
        return out;
    }
    /** The stand-in's cubes define no named sets. */
    public String[][] essMainGetNamedSets(long h, String app, String cube) throws EssException {
        OlapMetaData.cubeOf(h, app, cube);
        return new String[0][];
    }
    public EssOlapLicenseInfoProperties essMainGetOlapLicenseInfo(long h, String server)
            throws EssException {
        EssMainConnectionContext.lookup(h);
        EssMainConnectionContext.checkServer(server);
        return new EssOlapLicenseInfoProperties(false);   // the stand-in grants no licensed option
    }
    public void essMainLROAddObject(long h, String[] members, short type, EssLRODESC desc)
            throws EssException, EssMAPIException { OlapObjects.lroAddObject(h, members, type, desc); }
    public void essMainLRODeleteCellObjects(long h, String[] members) throws EssException {
        OlapObjects.lroDeleteCellObjects(h, members);
    }
    public String getSrvUMCData(long h) throws EssException { return null; }
}
