// Stand-in for the outside OLAP server API: server objects (calc, report and MDX scripts), calc runs, substitution
// variables, linked reporting objects, audit records and outline edits (solve order) of the in-memory server.
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.datasource.EssAuditData;
import com.ralnetia.api.datasource.EssAuditQuery;
import com.ralnetia.api.datasource.EssCalcRunTimeSubVarDesc;
import com.ralnetia.api.datasource.EssCalcStatus;
import com.ralnetia.api.datasource.EssOlapFileObjectProperties;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.services.olap.main.EssLRODESC;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

public final class OlapObjects {
    public static final int TYPE_CALC = 2, TYPE_MDX = 8388608;
    public static final int ERR_NO_OBJECT = 1053020, ERR_OBJECT_EXISTS = 1053021, ERR_NO_VARIABLE = 1051442,
            ERR_BAD_VARIABLE = 1051443, ERR_NO_MEMBER = 1060021, ERR_NO_LRO = 1060214, ERR_NO_OUTLINE = 1053100,
            ERR_NO_ACCESS = 1051046;
    private static final int CHUNK = 8192;

    private static final Map<String, Map<String, String>> OBJECTS = new HashMap<>();   // "app/cube/type" -> name -> text
    private static final Map<Long, byte[]> PENDING_READS = new HashMap<>();            // handle -> rest of an object
    private static final List<Lro> LROS = new ArrayList<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final List<Audit> AUDITS = new ArrayList<>();
    private static final Map<Integer, Outline> OUTLINES = new HashMap<>();

    private OlapObjects() { }

    // ---- server objects ----

    /** Live name -> text map of the objects of a type in a cube (calc scripts are the engine's). */
    static Map<String, String> objects(OlapCube c, int type) {
        if (type == TYPE_CALC) {
            return c.getCalcScripts();
        }
        synchronized (OBJECTS) {
            return OBJECTS.computeIfAbsent((c.getApp() + "/" + c.getName() + "/" + type).toLowerCase(),
                    k -> Collections.synchronizedMap(new LinkedHashMap<>()));
        }
    }

    /** The active cube of a login; one without an active cube works on its session's application/cube. */
    static OlapCube activeCube(long h) throws EssException {
        EssMainConnectionContext ctx = EssMainConnectionContext.lookup(h);
        if (ctx.getActiveApp() == null && ctx.getSession() != null && ctx.getSession().getActualAppName() != null) {
            return EssMainConnectionContext.cube(ctx.getSession().getActualAppName(),
                    ctx.getSession().getActualCubeName());
        }
        return ctx.getActiveOlapCube();
    }

    private static String nameIn(Map<String, String> m, String name) {
        synchronized (m) {
            return m.keySet().stream().filter(k -> k.equalsIgnoreCase(name)).findFirst().orElse(null);
        }
    }

    private static String text(OlapCube c, int type, String name) throws EssException {
        Map<String, String> m = objects(c, type);
        String key = name == null ? null : nameIn(m, name);
        if (key == null) {
            throw EssMainConnectionContext.error(ERR_NO_OBJECT, "Object " + name + " does not exist in "
                    + c.getApp() + "." + c.getName());
        }
        return m.get(key);
    }

    public static EssOlapFileObjectProperties[] listObjects(long h, int type, String app, String cube) throws EssException {
        EssMainConnectionContext.lookup(h);
        Map<String, String> m = objects(EssMainConnectionContext.cube(app, cube), type);
        synchronized (m) {
            return m.keySet().stream().map(EssOlapFileObjectProperties::new).toArray(EssOlapFileObjectProperties[]::new);
        }
    }

    /** {total size (Long), first chunk (byte[])}; getObjectInternal returns the next chunks. */
    public static Serializable[] getObject(long h, int type, String app, String cube, String name) throws EssException {
        EssMainConnectionContext.lookup(h);
        byte[] all = text(EssMainConnectionContext.cube(app, cube), type, name).getBytes(Charset.defaultCharset());
        synchronized (PENDING_READS) {
            PENDING_READS.put(h, Arrays.copyOfRange(all, Math.min(CHUNK, all.length), all.length));
        }
        return new Serializable[] {(long) all.length, Arrays.copyOf(all, Math.min(CHUNK, all.length))};
    }

    public static byte[] getObjectInternal(long h) throws EssException {
        EssMainConnectionContext.lookup(h);
        synchronized (PENDING_READS) {
            byte[] rest = PENDING_READS.getOrDefault(h, new byte[0]);
            PENDING_READS.put(h, Arrays.copyOfRange(rest, Math.min(CHUNK, rest.length), rest.length));
            return Arrays.copyOf(rest, Math.min(CHUNK, rest.length));
        }
    }

    /** Creates an empty object; an error if one of that name exists. */
    public static void createObject(long h, int type, String app, String cube, String name) throws EssException {
        EssMainConnectionContext.lookup(h);
        Map<String, String> m = objects(EssMainConnectionContext.cube(app, cube), type);
        synchronized (m) {
            if (name == null || name.isBlank() || nameIn(m, name) != null) {
                throw EssMainConnectionContext.error(ERR_OBJECT_EXISTS, "Object " + name + " already exists or is not valid");
            }
            m.put(name.trim(), "");
        }
    }

    public static void deleteObject(long h, int type, String app, String cube, String name) throws EssException {
        EssMainConnectionContext.lookup(h);
        OlapCube c = EssMainConnectionContext.cube(app, cube);
        text(c, type, name);
        Map<String, String> m = objects(c, type);
        m.remove(nameIn(m, name));
    }

    // ---- calc ----

    /** Runs calc script text on the active cube of the connection. */
    public static EssCalcStatus calc(long h, boolean calculate, String script, String runtimeValues) throws EssException {
        OlapCube c = activeCube(h);
        return CalcScript.run(c, script, CalcScript.parseValues(runtimeValues), calculate);
    }

    /** Runs a calc script object of app/cube with runtime values "name=value;...". */
    public static EssCalcStatus calcFile(long h, String app, String cube, String name, boolean calculate,
            String runtimeValues) throws EssException {
        EssMainConnectionContext.lookup(h);
        OlapCube c = EssMainConnectionContext.cube(app, cube);
        return CalcScript.run(c, text(c, TYPE_CALC, name), CalcScript.parseValues(runtimeValues), calculate);
    }

    /** MDX script objects of the stand-in are written in the same small calc language. */
    public static EssCalcStatus mdxFile(long h, String app, String cube, String name, String runtimeValues)
            throws EssException {
        EssMainConnectionContext.lookup(h);
        OlapCube c = EssMainConnectionContext.cube(app, cube);
        return CalcScript.run(c, text(c, TYPE_MDX, name), CalcScript.parseValues(runtimeValues), true);
    }

    /** Calc through the cube view: no script = the default calc (CALC ALL); a script object name or script text. */
    public static EssCalcStatus calcCube(String app, String cube, String script) throws EssException {
        OlapCube c = EssMainConnectionContext.cube(app, cube);
        if (script == null || script.isBlank()) {
            return CalcScript.run(c, "CALC ALL;", null, true);
        }
        String name = nameIn(objects(c, TYPE_CALC), script.trim());
        return CalcScript.run(c, name != null ? objects(c, TYPE_CALC).get(name) : script, null, true);
    }

    /** The runtime substitution variables of a script object (isFile) or script text. */
    public static ArrayList runtimeVariables(long h, String app, String cube, String script, boolean isFile,
            String option) throws EssException {
        EssMainConnectionContext.lookup(h);
        OlapCube c = EssMainConnectionContext.cube(app, cube);
        String text = isFile ? text(c, "mdxcalc".equals(option) ? TYPE_MDX : TYPE_CALC, script) : script;
        if (!isFile && "mdxcalc".equals(option) && nameIn(objects(c, TYPE_MDX), script) != null) {
            text = text(c, TYPE_MDX, script);
        }
        ArrayList out = new ArrayList();
        for (String[] v : CalcScript.runtimeVariables(text)) {
            out.add(new EssCalcRunTimeSubVarDesc(v[0], v[1], v[2]));
        }
        return out;
    }

    /** Runtime value "_ess_auto_smartview_grid=<the grid's members>;" for a calc launched on a grid selection. */
    public static String gridRtsv(Object conn, com.ralnetia.services.olap.grid.EssGValue[][] grid) throws EssException {
        OlapCube c = CellLinks.cube(conn);
        Set<String> names = new LinkedHashSet<>();
        for (int i = 0; grid != null && i < grid.length; i++) {
            for (int j = 0; grid[i] != null && j < grid[i].length; j++) {
                OlapMember m = grid[i][j] == null || grid[i][j].getValue() == null ? null
                        : c.findMember(grid[i][j].getValue().toString().trim());
                if (m != null && m.getDimensionIndex() < c.getBaseDimensionCount()) {
                    names.add("\"" + m.getName() + "\"");
                }
            }
        }
        return GRID_RTSV + "=" + String.join(",", names) + ";";
    }

    /** Puts the grid value in place of the "_ess_auto_smartview_grid=...;" entry of a runtime value string. */
    public static String replaceGridRtsv(String values, String gridRtsv) {
        return values == null ? gridRtsv : values.replaceAll("(?i)" + GRID_RTSV + "\\s*=[^;]*;?",
                Matcher.quoteReplacement(gridRtsv == null ? "" : gridRtsv));
    }

    private static final String GRID_RTSV = "_ess_auto_smartview_grid";

    /** URL drill-through definitions of a cell: the stand-in's data defines none, so none for a valid cell. */
    public static String[] urlDrillReports(long h, String[] members) throws EssException {
        OlapCube c = activeCube(h);
        combo(c, members);
        return new String[0];
    }

    // ---- substitution variables: keys "app/cube/name", "app//name", "//name" ----

    private static String scope(String app, String cube) {
        boolean a = app != null && !app.isBlank(), c = a && cube != null && !cube.isBlank();
        return (a ? app.trim() : "") + "/" + (c ? cube.trim() : "") + "/";
    }

    private static String varKey(Map<String, String> vars, String scope, String name) {
        synchronized (vars) {
            return vars.keySet().stream().filter(k -> k.equalsIgnoreCase(scope + name)).findFirst().orElse(null);
        }
    }

    /** Value of a variable seen from app/cube: the cube's, else the application's, else the server's; null if none. */
    static String resolveVariable(String app, String cube, String name) {
        Map<String, String> vars = OlapServer.get().getVariables();
        for (String s : new String[] {scope(app, cube), scope(app, null), "//"}) {
            String k = varKey(vars, s, name);
            if (k != null) {
                return vars.get(k);
            }
        }
        return null;
    }

    private static void checkScope(String app, String cube) throws EssException {
        if (app != null && !app.isBlank()) {
            if (cube != null && !cube.isBlank()) {
                EssMainConnectionContext.cube(app, cube);
            } else {
                EssMainConnectionContext.cubes(app);
            }
        }
    }

    public static String getVariable(long h, String server, String app, String cube, String name) throws EssException {
        EssMainConnectionContext.lookup(h);
        EssMainConnectionContext.checkServer(server);
        checkScope(app, cube);
        String v = name == null ? null : resolveVariable(app, cube, name.trim());
        if (v == null) {
            throw EssMainConnectionContext.error(ERR_NO_VARIABLE, "Substitution variable " + name + " does not exist");
        }
        return v;
    }

    /** Rows {name, value, app, cube, server}: the variables seen from app/cube (all of them when no app is given). */
    public static String[][] listVariables(long h, String server, String app, String cube) throws EssException {
        EssMainConnectionContext.lookup(h);
        EssMainConnectionContext.checkServer(server);
        checkScope(app, cube);
        boolean all = app == null || app.isBlank();
        List<String> scopes = List.of(scope(app, cube).toLowerCase(), scope(app, null).toLowerCase(), "//");
        Map<String, String> vars = OlapServer.get().getVariables();
        List<String[]> out = new ArrayList<>();
        synchronized (vars) {
            for (Map.Entry<String, String> e : vars.entrySet()) {
                int cut = e.getKey().lastIndexOf('/');
                String sc = e.getKey().substring(0, cut + 1);
                if (all || scopes.contains(sc.toLowerCase())) {
                    String[] p = sc.split("/", -1);
                    out.add(new String[] {e.getKey().substring(cut + 1), e.getValue(), p[0], p[1], OlapServer.get().getName()});
                }
            }
        }
        return out.toArray(new String[0][]);
    }

    /** Creates the variable at exactly that scope, or changes its value. */
    public static void createVariable(long h, String server, String app, String cube, String name, String value)
            throws EssException {
        EssMainConnectionContext.lookup(h);
        EssMainConnectionContext.checkServer(server);
        checkScope(app, cube);
        if (name == null || !name.trim().matches("[A-Za-z_][\\w]*") || value == null) {
            throw EssMainConnectionContext.error(ERR_BAD_VARIABLE, "Invalid substitution variable " + name + "=" + value);
        }
        Map<String, String> vars = OlapServer.get().getVariables();
        synchronized (vars) {
            String k = varKey(vars, scope(app, cube), name.trim());
            vars.put(k != null ? k : scope(app, cube) + name.trim(), value);
        }
    }

    public static void deleteVariable(long h, String server, String app, String cube, String name) throws EssException {
        EssMainConnectionContext.lookup(h);
        EssMainConnectionContext.checkServer(server);
        Map<String, String> vars = OlapServer.get().getVariables();
        String k = name == null ? null : varKey(vars, scope(app, cube), name.trim());
        if (k == null) {
            throw EssMainConnectionContext.error(ERR_NO_VARIABLE, "Substitution variable " + name + " does not exist");
        }
        vars.remove(k);
    }

    // ---- linked reporting objects: kept per cell (member combination) ----

    /** A linked reporting object; objType 0 cell note, 1 file, 2 URL. */
    static final class Lro {
        final int id = NEXT_ID.incrementAndGet();
        final OlapCube cube;
        final OlapMember[] combo;
        int objType;
        String note, objName, desc, user;
        long updated;       // seconds since the epoch
        byte[] content;

        Lro(OlapCube cube, OlapMember[] combo) {
            this.cube = cube;
            this.combo = combo;
        }

        String[] memberNames() {
            return Arrays.stream(combo).map(OlapMember::getName).toArray(String[]::new);
        }

        /** What getLRO hands out: the file's content, else the note or URL text. */
        byte[] bytes() {
            return content != null ? content : String.valueOf(objType == 0 ? note : objName).getBytes(Charset.defaultCharset());
        }
    }

    /** One member per base dimension (the dimension root where none is named); names or aliases. */
    static OlapMember[] combo(OlapCube c, String[] members) throws EssException {
        OlapMember[] combo = new OlapMember[c.getBaseDimensionCount()];
        for (String name : members == null ? new String[0] : members) {
            if (name == null || name.isBlank()) {
                continue;
            }
            OlapMember m = c.findMember(name.trim());
            if (m == null || m.getDimensionIndex() >= combo.length) {
                throw EssMainConnectionContext.error(ERR_NO_MEMBER, "Member " + name + " does not exist");
            }
            combo[m.getDimensionIndex()] = m;
        }
        return c.withRoots(combo);
    }

    static List<Lro> lros(OlapCube c, OlapMember[] combo) {
        synchronized (LROS) {
            List<Lro> out = new ArrayList<>();
            for (Lro l : LROS) {
                if (l.cube == c && Arrays.equals(l.combo, combo)) {
                    out.add(l);
                }
            }
            return out;
        }
    }

    static Lro lro(OlapCube c, long id) throws EssException {
        synchronized (LROS) {
            for (Lro l : LROS) {
                if (l.id == id && l.cube == c) {
                    return l;
                }
            }
        }
        throw EssMainConnectionContext.error(ERR_NO_LRO, "Linked object " + id + " does not exist");
    }

    /** Adds a linked object; file content is read from the named file while it exists. */
    static Lro addLro(OlapCube c, OlapMember[] combo, int objType, String note, String objName, String desc,
            String user, long updated) throws EssException {
        Lro l = new Lro(c, combo);
        update(l, objType, note, objName, desc, user, updated);
        synchronized (LROS) {
            LROS.add(l);
        }
        return l;
    }

    static void update(Lro l, int objType, String note, String objName, String desc, String user, long updated)
            throws EssException {
        if (objType < 0 || objType > 2) {
            throw EssMainConnectionContext.error(ERR_NO_LRO, "Unknown linked object type " + objType);
        }
        byte[] content = null;
        if (objType == 1 && objName != null && new File(objName).isFile()) {
            try {
                content = Files.readAllBytes(new File(objName).toPath());
            } catch (IOException e) {
                throw EssMainConnectionContext.error(ERR_NO_LRO, "Cannot read " + objName + ": " + e.getMessage());
            }
            objName = new File(objName).getName();
        }
        synchronized (LROS) {
            boolean sameFile = objType == 1 && l.objType == 1 && objName != null && objName.equals(l.objName);
            l.objType = objType;
            l.note = objType == 0 ? note : null;
            l.objName = objType == 0 ? null : objName;
            l.desc = objType == 0 ? null : desc;
            l.content = content != null ? content : sameFile ? l.content : null;
            l.user = user;
            l.updated = updated > 0 ? updated : System.currentTimeMillis() / 1000;
        }
    }

    static void deleteLros(List<Lro> which) {
        synchronized (LROS) {
            LROS.removeAll(which);
        }
    }

    public static void lroAddObject(long h, String[] members, short objectType, EssLRODESC d) throws EssException {
        EssMainConnectionContext ctx = EssMainConnectionContext.lookup(h);
        OlapCube c = activeCube(h);
        String[] info = d.getInfo() == null ? new String[2] : d.getInfo();
        addLro(c, combo(c, members), d.getObjType(), d.getNote(), info.length > 0 ? info[0] : null,
                info.length > 1 ? info[1] : null, d.getUserName() != null ? d.getUserName() : ctx.getUser(),
                d.getUpdateDate());
    }

    public static void lroDeleteCellObjects(long h, String[] members) throws EssException {
        OlapCube c = activeCube(h);
        deleteLros(lros(c, combo(c, members)));
    }

    // ---- audit trail ----

    private static final class Audit {
        final OlapCube cube;
        final EssAuditData data;

        Audit(OlapCube cube, EssAuditData data) {
            this.cube = cube;
            this.data = data;
        }
    }

    /** Records a data change of a cell (null = #Missing); called by write-backs. */
    public static void audit(String user, OlapCube cube, OlapMember[] combo, Double oldVal, Double newVal) {
        StringBuilder text = new StringBuilder("(");
        long[] numbers = new long[combo.length];
        String scenario = null;
        OlapMember[] full = cube.withRoots(combo);
        for (int i = 0; i < combo.length; i++) {
            OlapMember m = full[i];
            numbers[i] = m.getNumber();
            text.append(i > 0 ? "," : "").append(m.getName());
            scenario = m.getDimension().getName().equalsIgnoreCase("Scenario") ? m.getName() : scenario;
        }
        List<Lro> notes = lros(cube, full);
        String note = notes.stream().filter(l -> l.objType == 0).map(l -> l.note).findFirst().orElse("");
        synchronized (AUDITS) {
            AUDITS.add(new Audit(cube, new EssAuditData(user,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), String.valueOf(AUDITS.size() + 1),
                    "Update", scenario, numbers, fmt(oldVal), fmt(newVal), note, text.append(")").toString())));
        }
    }

    private static String fmt(Double v) {
        return v == null ? "#Missing" : v == Math.rint(v) && Math.abs(v) < 1e15 ? String.valueOf(v.longValue()) : v.toString();
    }

    /** The audit records of the connection's active cube, oldest first, filtered by the query's user and members. */
    public static ArrayList getAuditData(long h, EssAuditQuery q) throws EssException {
        OlapCube c = activeCube(h);
        List<Long> mbrs = new ArrayList<>();
        if (q != null && q.getMembers() != null) {
            for (OlapMember m : combo(c, q.getMembers())) {
                if (m.getParent() != null) {
                    mbrs.add((long) m.getNumber());
                }
            }
        }
        ArrayList out = new ArrayList();
        synchronized (AUDITS) {
            for (Audit a : AUDITS) {
                boolean userOk = q == null || q.getUser() == null || q.getUser().equalsIgnoreCase(a.data.getUser());
                boolean mbrOk = Arrays.stream(a.data.getMembers()).boxed().toList().containsAll(mbrs);
                if (a.cube == c && userOk && mbrOk) {
                    out.add(a.data);
                }
            }
        }
        return out;
    }

    // ---- outline edits (solve order) ----

    private static final class Outline {
        final OlapCube cube;
        final boolean locked;
        final Map<OlapMember, Integer> edits = new LinkedHashMap<>();
        final Map<OlapMember, Integer> written = new LinkedHashMap<>();

        Outline(OlapCube cube, boolean locked) {
            this.cube = cube;
            this.locked = locked;
        }
    }

    /** Checks the credentials of a MaxL session. */
    public static void openMaxlSession(String server, String user, String password, boolean isToken) throws EssException {
        EssMainConnectionContext.checkServer(server);
        EssMainConnectionContext.login(user, isToken ? null : password, isToken ? password : null, isToken);
    }

    /** Opens the outline of app/cube; locking it for edits needs an administrator. */
    public static int openOutline(String server, String user, String password, boolean lock, String app, String cube)
            throws EssException {
        EssMainConnectionContext.checkServer(server);
        String u = EssMainConnectionContext.login(user, password, null, false);
        if (lock && !OlapServer.get().isAdmin(u)) {
            throw EssMainConnectionContext.error(ERR_NO_ACCESS, "User " + u + " may not edit the outline of " + app + "." + cube);
        }
        OlapCube c = EssMainConnectionContext.cube(app, cube);
        synchronized (OUTLINES) {
            int handle = OUTLINES.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
            OUTLINES.put(handle, new Outline(c, lock));
            return handle;
        }
    }

    private static Outline outline(int handle) throws EssException {
        synchronized (OUTLINES) {
            Outline o = OUTLINES.get(handle);
            if (o == null) {
                throw EssMainConnectionContext.error(ERR_NO_OUTLINE, "Outline handle " + handle + " is not open");
            }
            return o;
        }
    }

    public static EssMemberProperties[] getMembers(int handle, String[] names) throws EssException {
        Outline o = outline(handle);
        List<EssMemberProperties> out = new ArrayList<>();
        for (String n : names == null ? new String[0] : names) {
            OlapMember m = o.cube.findMember(n == null ? null : n.trim());
            if (m == null) {
                throw EssMainConnectionContext.error(ERR_NO_MEMBER, "Member " + n + " does not exist");
            }
            EssMemberProperties p = OlapMetaData.props(o.cube, m, null);
            p.ucSolveOrder = (short) o.edits.getOrDefault(m, m.getSolveOrder()).intValue();
            out.add(p);
        }
        return out.toArray(new EssMemberProperties[0]);
    }

    public static void setMemberInfo(int handle, long hMbr, EssMemberProperties p) throws EssException {
        Outline o = outline(handle);
        if (!o.locked) {
            throw EssMainConnectionContext.error(ERR_NO_OUTLINE, "The outline is open read-only");
        }
        OlapMember m = o.cube.getAllMembers().stream().filter(x -> x.getNumber() == hMbr)
                .findFirst().orElseThrow(() -> EssMainConnectionContext.error(ERR_NO_MEMBER, "No member " + hMbr));
        if (p.ucSolveOrder < 0 || p.ucSolveOrder > 127) {
            throw EssMainConnectionContext.error(ERR_NO_OUTLINE, "Solve order " + p.ucSolveOrder + " is out of range 0-127");
        }
        o.edits.put(m, (int) p.ucSolveOrder);
    }

    public static void writeOutline(int handle) throws EssException {
        Outline o = outline(handle);
        o.written.putAll(o.edits);
    }

    /** Applies the written edits to the cube's outline. */
    public static void restructure(int handle, String app, String cube) throws EssException {
        Outline o = outline(handle);
        if (o.cube != EssMainConnectionContext.cube(app, cube)) {
            throw EssMainConnectionContext.error(ERR_NO_OUTLINE, "The outline open is not the one of " + app + "." + cube);
        }
        o.written.forEach(OlapMember::setSolveOrder);
        o.written.clear();
        o.cube.recalc();
    }

    public static void closeOutline(int handle) throws EssException {
        outline(handle);
        synchronized (OUTLINES) {
            OUTLINES.remove(handle);
        }
    }
}
