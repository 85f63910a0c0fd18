// Stand-in for the outside OLAP server API: the cube-view operations on linked objects of grid cells (list, create,
// delete, update, read), drill-through reports over the cube's small tables, linked partitions and drill across.
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.dataquery.EssGridView;
import com.ralnetia.api.dataquery.EssLinkedObject;
import com.ralnetia.api.dataquery.EssLinkedPartition;
import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGCellLinkResults;
import com.ralnetia.services.olap.grid.EssGConnectInfo;
import com.ralnetia.services.olap.grid.EssGDTData;
import com.ralnetia.services.olap.grid.EssGDTHeader;
import com.ralnetia.services.olap.grid.EssGDTInfo;
import com.ralnetia.services.olap.grid.EssGDTReport;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGDrillData;
import com.ralnetia.services.olap.grid.EssGLRODesc;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;
import com.ralnetia.services.olap.main.EssMAPIException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public final class CellLinks {
    /** Grid link types: linked partition, cell note, file, URL, drill-through report. */
    public static final int LINK_PARTITION = 1, LINK_NOTE = 2, LINK_DRILL = 5;

    /** A begun link operation on a cube-view connection: kind, ranges, argument; then the grid sent and results. */
    private static final class Op {
        final String kind;
        final EssGDataRange[] ranges;
        final Object arg;
        final long opts;
        EssGValue[][] grid;
        EssGCellLinkResults links;
        EssGValue[][] result;
        boolean performed;

        Op(String kind, EssGDataRange[] ranges, Object arg, long opts) {
            this.kind = kind;
            this.ranges = ranges;
            this.arg = arg;
            this.opts = opts;
        }
    }

    /** A drill-through connection opened on a cell. */
    private static final class Dt {
        final OlapCube cube;
        final OlapMember[] combo;
        String user, password;
        boolean connected;
        List<OlapCube.DrillReport> reports;
        OlapCube.DrillReport report;

        Dt(OlapCube cube, OlapMember[] combo, String user) {
            this.cube = cube;
            this.combo = combo;
            this.user = user;
        }
    }

    private static final Map<Object, Op> OPS = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final Map<Long, Dt> DTS = Collections.synchronizedMap(new HashMap<>());
    private static final AtomicLong NEXT_DT = new AtomicLong();

    private CellLinks() { }

    static OlapCube cube(Object conn) throws EssException {
        if (!(conn instanceof EssGConnection)) {
            throw EssMainConnectionContext.error(EssMainConnectionContext.ERR_BAD_HANDLE, "Not a cube view connection");
        }
        EssGConnection c = (EssGConnection) conn;
        return EssMainConnectionContext.cube(c.getApplication(), c.getCube());
    }

    private static String user(Object conn) {
        EssMainConnectionContext m = EssMainConnectionContext.forCubeView(conn);
        return m != null && m.getUser() != null ? m.getUser() : ((EssGConnection) conn).getUserName();
    }

    public static void begin(Object conn, String kind, EssGDataRange[] ranges, Object arg, long opts) throws EssException {
        cube(conn);
        OPS.put(conn, new Op(kind, ranges, arg, opts));
    }

    // ---- hooks for the generic grid protocol (sendData, performOperation, getResults, getRows, endOperation) ----

    /** Takes the grid sent for a begun link operation; false if none is waiting for it on the connection. */
    public static boolean sendData(Object conn, EssGValue[][] grid) {
        Op op = OPS.get(conn);
        if (op == null || op.performed) {
            return false;
        }
        op.grid = grid;
        return true;
    }

    /** Performs a begun link operation; null if none is waiting on the connection. */
    public static String[] performOperation(Object conn) throws EssException {
        Op op = OPS.get(conn);
        if (op == null || op.performed) {
            return null;
        }
        op.performed = true;
        try {
            return perform(conn, op);
        } catch (EssException | RuntimeException e) {
            OPS.remove(conn);   // a failed operation is over: later grid operations get their data
            throw e;
        }
    }

    private static String[] perform(Object conn, Op op) throws EssException {
        OlapCube c = cube(conn);
        List<OlapMember[]> cells = cells(c, op);
        switch (op.kind) {
            case "link":
                List<EssGDrillData> found = new ArrayList<>();
                for (OlapMember[] combo : cells) {
                    for (OlapObjects.Lro l : OlapObjects.lros(c, combo)) {
                        found.add(new EssGDrillData(l.objType + LINK_NOTE, l));
                    }
                    for (int i = 0; i < c.getLinkedPartitions().size(); i++) {
                        if (inArea(c, c.getLinkedPartitions().get(i), combo)) {
                            found.add(new EssGDrillData(LINK_PARTITION, new Object[] {i + 1, combo}));
                        }
                    }
                    for (OlapCube.DrillReport r : c.getDrillThroughReports()) {
                        if (!r.getRows(combo).isEmpty()) {
                            found.add(new EssGDrillData(LINK_DRILL, r.getName()));
                        }
                    }
                }
                op.links = new EssGCellLinkResults(found.toArray(new EssGDrillData[0]));
                break;
            case "create":
                EssGLRODesc d = (EssGLRODesc) op.arg;
                for (OlapMember[] combo : cells) {
                    OlapObjects.addLro(c, combo, d.getUsLinkObjType() - LINK_NOTE, d.getNote(),
                            d.getLroInfo() == null ? null : d.getLroInfo().getObjName(),
                            d.getLroInfo() == null ? null : d.getLroInfo().getDesc(),
                            d.getUsername() != null ? d.getUsername() : user(conn), d.getLastUpdate());
                }
                break;
            case "delete":
                for (OlapMember[] combo : cells) {
                    OlapObjects.deleteLros(OlapObjects.lros(c, combo));
                }
                break;
            case "across":
                op.result = drillAcross(c, (int) op.opts, cells);
                break;
            default:
                throw EssMainConnectionContext.error(CalcScript.ERR_SYNTAX, "Unknown operation " + op.kind);
        }
        return new String[0];
    }

    public static EssGCellLinkResults cellLinkResults(Object conn) throws EssException {
        Op op = OPS.get(conn);
        if (op == null || op.links == null) {
            throw EssMainConnectionContext.error(CalcScript.ERR_SYNTAX, "No cell link query was performed");
        }
        return op.links;
    }

    /** The range of a drill-across result; null if the connection has none. */
    public static EssGDataRange results(Object conn) {
        Op op = OPS.get(conn);
        return op == null || op.result == null ? null
                : new EssGDataRange(0, 0, op.result.length, op.result.length == 0 ? 0 : op.result[0].length);
    }

    public static EssGValue[][] rows(Object conn) {
        Op op = OPS.get(conn);
        return op == null ? null : op.result;
    }

    /** Ends a link operation; false if none is begun on the connection. */
    public static boolean endOperation(Object conn) {
        return OPS.remove(conn) != null;
    }

    // ---- cells of the grid sent ----

    /** The member combinations of the data cells in the operation's ranges (0-based rows and columns). */
    private static List<OlapMember[]> cells(OlapCube c, Op op) {
        return cells(c, op.grid, op.ranges);
    }

    private static List<OlapMember[]> cells(OlapCube c, EssGValue[][] g, EssGDataRange[] ranges) {
        List<OlapMember[]> out = new ArrayList<>();
        if (g == null || ranges == null) {
            return out;
        }
        for (EssGDataRange r : ranges) {
            if (r == null) {
                continue;
            }
            for (long i = r.rowStart; i < r.rowStart + Math.max(1, r.rows) && i < g.length; i++) {
                for (long j = r.columnStart; j < r.columnStart + Math.max(1, r.cols) && g[(int) i] != null
                        && j < g[(int) i].length; j++) {
                    if (i >= 0 && j >= 0 && member(c, g, (int) i, (int) j) == null) {
                        OlapMember[] combo = combo(c, g, (int) i, (int) j);
                        if (out.stream().noneMatch(x -> Arrays.equals(x, combo))) {
                            out.add(combo);
                        }
                    }
                }
            }
        }
        return out;
    }

    private static OlapMember member(OlapCube c, EssGValue[][] g, int i, int j) {
        if (i < 0 || i >= g.length || g[i] == null || j < 0 || j >= g[i].length || g[i][j] == null) {
            return null;
        }
        short t = g[i][j].getCellTypebyValue();
        if (t != EssDatatype.MEMBER.getValue() && t != EssDatatype.MEMBERwKEY.getValue()
                && t != EssDatatype.STRING.getValue()) {
            return null;
        }
        Object v = g[i][j].getValue();
        return v == null ? null : c.findMember(EssGridView.parseMemberAndKey(v.toString().trim())[0]);
    }

    /** Row members left of the cell, column members above it, then any other member of the grid (the POV). */
    static OlapMember[] combo(OlapCube c, EssGValue[][] g, int row, int col) {
        OlapMember[] combo = new OlapMember[c.getBaseDimensionCount()];
        for (int j = col - 1; j >= 0; j--) {
            put(combo, member(c, g, row, j));
        }
        for (int i = row - 1; i >= 0; i--) {
            put(combo, member(c, g, i, col));
        }
        for (int i = 0; i < g.length; i++) {
            for (int j = 0; g[i] != null && j < g[i].length; j++) {
                put(combo, member(c, g, i, j));
            }
        }
        return c.withRoots(combo);
    }

    private static void put(OlapMember[] combo, OlapMember m) {
        if (m != null && m.getDimensionIndex() < combo.length && combo[m.getDimensionIndex()] == null) {
            combo[m.getDimensionIndex()] = m;
        }
    }

    // ---- linked objects by id ----

    public static void deleteLro(Object conn, long id) throws EssException {
        OlapObjects.deleteLros(List.of(OlapObjects.lro(cube(conn), id)));
    }

    /** Writes the object's content (file content, or the note or URL text) to the file. */
    public static void getLro(Object conn, long id, String file) throws EssException {
        OlapObjects.Lro l = OlapObjects.lro(cube(conn), id);
        try {
            Files.write(new File(file).toPath(), l.bytes());
        } catch (IOException e) {
            throw EssMainConnectionContext.error(OlapObjects.ERR_NO_LRO, "Cannot write " + file + ": " + e.getMessage());
        }
    }

    public static void updateLro(Object conn, long id, EssGLRODesc d) throws EssException {
        OlapObjects.Lro l = OlapObjects.lro(cube(conn), id);
        OlapObjects.update(l, d.getUsLinkObjType() - LINK_NOTE, d.getNote(),
                d.getLroInfo() == null ? null : d.getLroInfo().getObjName(),
                d.getLroInfo() == null ? null : d.getLroInfo().getDesc(),
                d.getUsername() != null ? d.getUsername() : user(conn), d.getLastUpdate());
    }

    /** The linked objects and partitions found by a cell link query (drill-through reports are not objects). */
    public static EssLinkedObject[] linkedObjects(Object grid, EssGCellLinkResults links) throws EssException {
        List<EssLinkedObject> out = new ArrayList<>();
        OlapCube c = cube(grid);
        for (EssGDrillData d : links == null || links.getDrillData() == null ? new EssGDrillData[0] : links.getDrillData()) {
            if (d.getInfo() instanceof OlapObjects.Lro) {
                OlapObjects.Lro l = (OlapObjects.Lro) d.getInfo();
                out.add(new EssLinkedObject(String.valueOf(l.id), l.objType + 1, l.objType == 0 ? null : l.objName,
                        l.objType == 0 ? l.note : l.desc, l.user, new Date(l.updated * 1000), l.memberNames()));
            } else if (d.getUsLinkObjType() == LINK_PARTITION) {
                Object[] info = (Object[]) d.getInfo();
                String[] p = c.getLinkedPartitions().get((Integer) info[0] - 1);
                EssLinkedPartition lp = new EssLinkedPartition(OlapServer.get().getName(), p[1].split("/")[0],
                        p[1].split("/")[1], user(grid));
                lp.setId(String.valueOf(info[0]));
                lp.setType(0);
                lp.setObjectName(p[0]);
                lp.setDescription("Linked partition " + p[0] + " to " + p[1]);
                lp.setMemberCombination(Arrays.stream((OlapMember[]) info[1]).map(OlapMember::getName)
                        .toArray(String[]::new));
                out.add(lp);
            }
        }
        return out.toArray(new EssLinkedObject[0]);
    }

    // ---- linked partitions, drill across ----

    private static boolean inArea(OlapCube c, String[] partition, OlapMember[] combo) {
        for (int i = 2; i < partition.length; i++) {
            OlapMember m = c.findMember(partition[i]);
            if (m == null || m.getDimensionIndex() >= combo.length || !combo[m.getDimensionIndex()].isSameOrDescendantOf(m)) {
                return false;
            }
        }
        return true;
    }

    private static String[] partition(OlapCube c, long id) throws EssMAPIException {
        if (id < 1 || id > c.getLinkedPartitions().size()) {
            throw new EssMAPIException(OlapObjects.ERR_NO_LRO, "Linked partition " + id + " does not exist");
        }
        return c.getLinkedPartitions().get((int) id - 1);
    }

    public static EssGConnectInfo linkedPartitionDesc(Object conn, int id) throws EssException, EssMAPIException {
        String[] p = partition(cube(conn), id);
        return new EssGConnectInfo(OlapServer.get().getName(), p[1].split("/")[0], p[1].split("/")[1], user(conn));
    }

    /** The cell in the partition's target cube: POV row, column header, row header and value. */
    private static EssGValue[][] drillAcross(OlapCube c, int id, List<OlapMember[]> cells) throws EssException {
        String[] p;
        try {
            p = partition(c, id);
        } catch (EssMAPIException e) {
            throw EssMainConnectionContext.error(e.getErrorNo(), e.getErrorMessage());
        }
        if (cells.isEmpty() || !inArea(c, p, cells.get(0))) {
            throw EssMainConnectionContext.error(OlapObjects.ERR_NO_LRO, "The cell is not in linked partition " + p[0]);
        }
        OlapCube t = EssMainConnectionContext.cube(p[1].split("/")[0], p[1].split("/")[1]);
        String[] names = Arrays.stream(cells.get(0)).map(OlapMember::getName).toArray(String[]::new);
        OlapMember[] combo = OlapObjects.combo(t, names);
        int n = combo.length, width = Math.max(2, n - 1);
        EssGValue[][] g = new EssGValue[3][width];
        for (EssGValue[] row : g) {
            Arrays.fill(row, EssGValue.BLANK);
        }
        for (int i = 2; i < n; i++) {
            g[0][i - 1] = new EssGValue(combo[i].getName(), EssDatatype.MEMBER);
        }
        g[1][1] = new EssGValue(combo[0].getName(), EssDatatype.MEMBER);
        g[2][0] = new EssGValue(combo[1].getName(), EssDatatype.MEMBER);
        Double v = t.getValue(combo);
        g[2][1] = v == null ? new EssGValue(0L, null, (short) EssDatatype.MISSING.getValue())
                : new EssGValue(0L, v, (short) EssDatatype.DOUBLE.getValue());
        return g;
    }

    // ---- drill-through ----

    /** Opens a drill-through connection on the first cell of the ranges in the grid sent. */
    public static long dtRequest(Object conn, EssGDataRange[] ranges) throws EssException {
        Op op = OPS.get(conn);
        OlapCube c = cube(conn);
        List<OlapMember[]> cells = op == null ? List.of() : cells(c, op.grid, ranges);
        if (cells.isEmpty()) {
            throw EssMainConnectionContext.error(OlapObjects.ERR_NO_LRO, "No data cell for drill-through");
        }
        long id = NEXT_DT.incrementAndGet();
        DTS.put(id, new Dt(c, cells.get(0), user(conn)));
        return id;
    }

    private static Dt dt(long id) throws EssMAPIException {
        Dt d = DTS.get(id);
        if (d == null) {
            throw new EssMAPIException(OlapObjects.ERR_NO_LRO, "Drill-through connection " + id + " is not open");
        }
        return d;
    }

    public static EssGDTInfo dtGetInfo(long id) throws EssMAPIException {
        return new EssGDTInfo(dt(id).user, null);
    }

    public static void dtSetInfo(long id, EssGDTInfo info) throws EssMAPIException {
        Dt d = dt(id);
        d.user = info.getUsername();
        d.password = info.getPassword();
    }

    /** Connects with the connection's login, or with the user and password set. */
    public static void dtConnect(long id) throws EssMAPIException {
        Dt d = dt(id);
        if (d.password != null && !OlapServer.get().checkPassword(d.user, d.password)) {
            throw new EssMAPIException(EssMainConnectionContext.ERR_LOGIN, "Drill-through login failed for " + d.user);
        }
        d.connected = true;
    }

    private static Dt connected(long id) throws EssMAPIException {
        Dt d = dt(id);
        if (!d.connected) {
            throw new EssMAPIException(EssMainConnectionContext.ERR_LOGIN, "Drill-through connection is not connected");
        }
        return d;
    }

    /** The reports with rows for the cell: name, row count as the row governor, no time governor. */
    public static EssGDTReport[] dtListReports(long id) throws EssMAPIException {
        Dt d = connected(id);
        d.reports = new ArrayList<>();
        List<EssGDTReport> out = new ArrayList<>();
        for (OlapCube.DrillReport r : d.cube.getDrillThroughReports()) {
            int rows = r.getRows(d.combo).size();
            if (rows > 0) {
                d.reports.add(r);
                out.add(new EssGDTReport(r.getName(), rows, 0, Boolean.FALSE));
            }
        }
        return out.toArray(new EssGDTReport[0]);
    }

    public static void dtExecute(long id, long report) throws EssMAPIException {
        Dt d = connected(id);
        if (d.reports == null) {
            dtListReports(id);
        }
        if (report < 0 || report >= d.reports.size()) {
            throw new EssMAPIException(OlapObjects.ERR_NO_LRO, "Drill-through report " + report + " does not exist");
        }
        d.report = d.reports.get((int) report);
    }

    private static OlapCube.DrillReport executed(long id) throws EssMAPIException {
        Dt d = connected(id);
        if (d.report == null) {
            throw new EssMAPIException(OlapObjects.ERR_NO_LRO, "No drill-through report was executed");
        }
        return d.report;
    }

    /** Columns: type 1 for numbers, 2 for text. */
    public static EssGDTHeader[] dtHeader(long id) throws EssMAPIException {
        OlapCube.DrillReport r = executed(id);
        EssGDTHeader[] h = new EssGDTHeader[r.getColumns().size()];
        for (int i = 0; i < h.length; i++) {
            h[i] = new EssGDTHeader(r.getColumns().get(i), "number".equals(r.getColumnTypes().get(i)) ? 1 : 2,
                    r.getColumns().get(i));
        }
        return h;
    }

    /** The rows for the cell, one item per value, row after row. */
    public static EssGDTData[] dtData(long id) throws EssMAPIException {
        OlapCube.DrillReport r = executed(id);
        List<EssGDTData> out = new ArrayList<>();
        for (String[] row : r.getRows(dt(id).combo)) {
            for (int i = 0; i < r.getColumns().size(); i++) {
                out.add(new EssGDTData(i < row.length ? row[i] : ""));
            }
        }
        return out.toArray(new EssGDTData[0]);
    }

    public static void dtEnd(long id) throws EssMAPIException {
        if (DTS.remove(id) == null) {
            throw new EssMAPIException(OlapObjects.ERR_NO_LRO, "Drill-through connection " + id + " is not open");
        }
    }
}
