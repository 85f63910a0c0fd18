// Stand-in for the outside OLAP server API: the grid engine behind EssOlapDataQueryService (retrieve, zoom,
// keep/remove only, pivot, pivot to POV, update, data point) computed from the sent grid and the in-memory cube.
package com.ralnetia.server.framework;

import com.ralnetia.api.dataquery.EssGridMetaData;
import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGDataPointResults;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGFormulaInfo;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.RequestOptions.DrillLevel;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;
import com.ralnetia.services.olap.main.EssMAPIException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs grid operations for a cube-view connection (an `EssGConnection`), which holds both the
 * option map and the current `Op`, so calls must go begin (or `beginDataPoint`), then `sendData`,
 * then `perform`, then `results`/`rows`/`dataPointResults`, then `end`. `perform` looks up the
 * cube through `OlapServer` and parses the sent grid into a `Layout`: POV rows, one column-header
 * row per column dimension, one row-header column per row dimension, and data cells keyed by row
 * and column tuples. Zoom, keep/remove only and pivot rewrite those tuple lists, and `render` then
 * rebuilds the grid with cube values, suppression, indentation and metadata. Update writes the
 * sent values of level-0 cells back into the cube, and a data-point request resolves one cell to
 * its base-dimension members. A retrieve with no grid sent gives a default two-row grid, and
 * unknown members throw unless the operation is a retrieve with the show-unknown option set, which
 * echoes the input back.
 */
public final class GridEngine {
    // grid option ids (as set by the callers through setGridOption)
    static final short O_DRILL = 1, O_INCLUDE_SEL = 2, O_INDENT = 5, O_SUPP_MISSING = 6, O_SUPP_ZEROS = 7,
            O_ALIAS_NAMES = 10, O_ALIAS_TABLE = 11, O_REPEAT = 15, O_DATALESS = 23, O_FORMAT = 24, O_FORMULAS = 25,
            O_SINGLE_POV = 44, O_SHOW_UNKNOWN = 51;
    private static final short O_CSS_TOKEN = -1;

    // operation kinds
    static final int RETRIEVE = 1, ZOOM_IN = 2, ZOOM_OUT = 3, KEEP_ONLY = 4, REMOVE_ONLY = 5, PIVOT = 6,
            PIVOT_TO_POV = 7, UPDATE = 8, LOCK = 9, DATA_POINT = 10;

    // server error numbers
    static final int ERR_NO_OPERATION = 1020001, ERR_BAD_GRID = 1020010, ERR_UNKNOWN_MEMBER = 1020011,
            ERR_NOT_A_MEMBER = 1020014, ERR_PIVOT = 1020016, ERR_NO_CUBE = 1051033, ERR_BAD_CONNECTION = 1051032;

    // server cell types (EssDatatype codes)
    private static final short T_BLANK = 4, T_MISSING = 7, T_DELETE = 9, T_MEMBER = 10, T_MEMBER_KEY = 23;

    private GridEngine() { }

    /** The operation begun on a connection and what it produced. */
    private static final class Op {
        final int kind;
        EssGDataRange[] ranges;
        String[] names;
        int row, col;
        EssGValue[][] input;
        EssGValue[][] result;
        EssGDataPointResults point;

        Op(int kind) { this.kind = kind; }
    }

    // ---- options ----

    public static void setOption(Object conn, short id, Object value) throws EssMAPIException {
        conn(conn).options.put(id, value);
    }

    public static Object getOption(Object conn, short id) throws EssMAPIException {
        Object v = conn(conn).options.get(id);
        return v == null && id == O_FORMAT ? Boolean.FALSE : v;
    }

    public static String getCssToken(Object conn) throws EssMAPIException {
        EssGConnection c = conn(conn);
        Object t = c.options.get(O_CSS_TOKEN);
        return t != null ? (String) t : c.getCSSToken();
    }

    public static void setCssToken(Object conn, String token) throws EssMAPIException {
        conn(conn).options.put(O_CSS_TOKEN, token);
    }

    // ---- operation protocol: begin, sendData, perform, results, rows, end ----

    public static void begin(Object conn, int kind, EssGDataRange[] ranges, String[] names) throws EssMAPIException {
        EssGConnection c = conn(conn);
        CellLinks.endOperation(conn);   // a new grid operation ends a linked-object operation left open
        Op op = new Op(kind);
        op.ranges = ranges;
        op.names = names;
        c.operation = op;
        c.result = null;
    }

    /** Ends the lock a Retrieve & Lock took; locks are not kept here, so there is nothing to release. */
    public static void unlock(Object conn) throws EssMAPIException {
        conn(conn);
    }

    /** A second cube-view connection on the same user, cube and main connection. */
    public static Object newGrid(Object conn) throws EssMAPIException {
        EssGConnection c = conn(conn);
        EssGConnection n = new EssGConnection(c.getUserName(), c.getPassword(), c.getCSSToken(), c.getApplication(),
                c.getCube());
        n.options.putAll(c.options);
        EssMainConnectionContext.bindCubeView(n, EssMainConnectionContext.forCubeView(c));
        return n;
    }

    public static void beginDataPoint(Object conn, int row, int col) throws EssMAPIException {
        begin(conn, DATA_POINT, null, null);
        Op op = op(conn(conn));
        op.row = row;
        op.col = col;
    }

    public static void sendData(Object conn, EssGValue[][] grid) throws EssMAPIException {
        op(conn(conn)).input = grid;
    }

    public static String[] perform(Object conn) throws EssMAPIException {
        EssGConnection c = conn(conn);
        Op op = op(c);
        c.clearUnknownMbrMessages();
        c.setaddnlpovmbrsforpivot(null);
        OlapCube cube = OlapServer.get().getCube(c.getApplication(), c.getCube());
        if (cube == null) {
            throw new EssMAPIException(ERR_NO_CUBE, "Cube " + c.getApplication() + "." + c.getCube() + " does not exist");
        }
        Opts o = new Opts(c.options, cube);
        boolean retrieve = op.kind == RETRIEVE;
        if (op.kind == LOCK) {
            return new String[0];
        }
        if (op.input == null) {
            if (!retrieve) {
                throw new EssMAPIException(ERR_BAD_GRID, "No grid was sent for the operation");
            }
            op.result = defaultGrid(cube, o, c);
            return new String[0];
        }
        Layout l = new Layout(cube, o);
        l.parse(op.input);
        if (!l.unknown.isEmpty()) {
            if (retrieve && o.showUnknown) {
                for (String u : l.unknown) {
                    c.addUnknownMbrMessage(u);
                }
                op.result = op.input;
                return new String[0];
            }
            throw new EssMAPIException(ERR_UNKNOWN_MEMBER, "Unknown Member " + l.unknown.get(0) + " in the grid");
        }
        String[] info = new String[0];
        switch (op.kind) {
            case ZOOM_IN:
                l.zoom(op.ranges, true);
                break;
            case ZOOM_OUT:
                l.zoom(op.ranges, false);
                break;
            case KEEP_ONLY:
                l.keepOrRemove(op.ranges, true);
                break;
            case REMOVE_ONLY:
                l.keepOrRemove(op.ranges, false);
                break;
            case PIVOT:
                l.pivot(op.ranges, op.names);
                break;
            case PIVOT_TO_POV:
                c.setaddnlpovmbrsforpivot(l.pivotToPov(op.ranges));
                break;
            case UPDATE:
                info = l.update(c.getUserName());
                op.result = op.input;
                return info;
            case DATA_POINT:
                op.point = new EssGDataPointResults(l.dataPoint(op.row, op.col));
                op.result = op.input;
                return info;
            default:
                break;
        }
        op.result = l.render();
        c.setGridMetaData(l.metaData);
        return info;
    }

    public static EssGDataRange results(Object conn) throws EssMAPIException {
        EssGValue[][] r = result(conn);
        return new EssGDataRange(0, 0, r.length, r.length == 0 ? 0 : r[0].length);
    }

    public static Object[] resultsEx(Object conn) throws EssMAPIException {
        return new Object[] { results(conn), new EssGFormulaInfo[0] };
    }

    public static EssGValue[][] rows(Object conn, EssGDataRange range) throws EssMAPIException {
        EssGValue[][] r = result(conn);
        if (range == null) {
            return r;
        }
        int r0 = (int) range.rowStart, c0 = (int) range.columnStart;
        int nr = Math.max(0, Math.min((int) range.rows, r.length - r0));
        EssGValue[][] out = new EssGValue[nr][];
        for (int i = 0; i < nr; i++) {
            EssGValue[] row = r[r0 + i];
            int nc = Math.max(0, Math.min((int) range.cols, row.length - c0));
            out[i] = Arrays.copyOfRange(row, c0, c0 + nc);
        }
        return out;
    }

    public static EssGDataPointResults dataPointResults(Object conn) throws EssMAPIException {
        Op op = op(conn(conn));
        if (op.point == null) {
            throw new EssMAPIException(ERR_NO_OPERATION, "No data point operation was performed");
        }
        return op.point;
    }

    public static void end(Object conn) throws EssMAPIException {
        EssGConnection c = conn(conn);
        c.operation = null;
    }

    private static EssGValue[][] result(Object conn) throws EssMAPIException {
        Op op = op(conn(conn));
        if (op.result == null) {
            throw new EssMAPIException(ERR_NO_OPERATION, "The grid operation has not been performed");
        }
        return op.result;
    }

    private static EssGConnection conn(Object conn) throws EssMAPIException {
        if (!(conn instanceof EssGConnection)) {
            throw new EssMAPIException(ERR_BAD_CONNECTION, "Not a cube view connection");
        }
        return (EssGConnection) conn;
    }

    private static Op op(EssGConnection c) throws EssMAPIException {
        if (!(c.operation instanceof Op)) {
            throw new EssMAPIException(ERR_NO_OPERATION, "No grid operation has been begun");
        }
        return (Op) c.operation;
    }

    // ---- the grid of an empty sheet: first dimension down the rows, the others across the top ----

    private static EssGValue[][] defaultGrid(OlapCube cube, Opts o, EssGConnection c) {
        int n = cube.getBaseDimensionCount();
        List<OlapMember> dims = cube.getDimensions();
        EssGValue[][] g = new EssGValue[2][Math.max(2, n)];
        for (EssGValue[] row : g) {
            Arrays.fill(row, blank());
        }
        List<EssGridMetaData.EssGridDimInfo> meta = new ArrayList<>();
        g[1][0] = member(o.label(dims.get(0)));
        meta.add(new EssGridMetaData.EssGridDimInfo(o.label(dims.get(0)), EssGridMetaData.LOC_COLUMN, 1, 0));
        for (int i = 1; i < n; i++) {
            g[0][i] = member(o.label(dims.get(i)));
            meta.add(new EssGridMetaData.EssGridDimInfo(o.label(dims.get(i)),
                    i == 1 ? EssGridMetaData.LOC_ROW : EssGridMetaData.LOC_POV, 0, i));
        }
        g[1][1] = o.dataless ? missing() : data(cube.getValue(new OlapMember[n]));
        c.setGridMetaData(new EssGridMetaData(meta.toArray(new EssGridMetaData.EssGridDimInfo[0])));
        return g;
    }

    // ---- cells ----

    static EssGValue blank() { return new EssGValue(0L, "", T_BLANK); }
    static EssGValue missing() { return new EssGValue(0L, "", T_MISSING); }
    static EssGValue member(String name) { return new EssGValue(0L, name, T_MEMBER); }

    static EssGValue data(Double v) {
        return v == null ? missing() : new EssGValue(0L, v, (short) EssDatatype.DOUBLE.getValue());
    }

    static boolean isMemberCell(EssGValue v) {
        return v != null && (v.getCellTypebyValue() == T_MEMBER || v.getCellTypebyValue() == T_MEMBER_KEY
                || v.getCellTypebyValue() == 19 || v.getCellTypebyValue() == 22);
    }

    static boolean isBlankCell(EssGValue v) {
        return v == null || v.getCellTypebyValue() == T_BLANK
                || (v.getValue() == null || v.getValue().toString().trim().isEmpty()) && !isNumber(v);
    }

    private static boolean isNumber(EssGValue v) {
        return v.getValue() instanceof Number;
    }

    /** The member name of a member cell: "key"MBR-KEY-SEP"name" cells give the name. */
    static String memberText(EssGValue v) {
        String s = v.getValue() == null ? "" : v.getValue().toString();
        int i = s.indexOf("\"MBR-KEY-SEP\"");
        if (i >= 0) {
            s = s.substring(i + "\"MBR-KEY-SEP\"".length());
        }
        return s.trim();
    }

    // ---- options in effect ----

    static final class Opts {
        final boolean alias, repeat, suppMissing, suppZeros, dataless, includeSel, formulas, showUnknown, singlePov;
        final String table;
        final int indent;
        final DrillLevel drill;
        final OlapCube cube;

        Opts(Map<Short, Object> m, OlapCube cube) {
            this.cube = cube;
            alias = flag(m, O_ALIAS_NAMES, false);
            String t = m.get(O_ALIAS_TABLE) instanceof String ? (String) m.get(O_ALIAS_TABLE) : null;
            String table = "Default";
            for (String a : cube.getAliasTables()) {
                if (a.equalsIgnoreCase(t)) {
                    table = a;
                }
            }
            this.table = table;
            repeat = flag(m, O_REPEAT, true);
            suppMissing = flag(m, O_SUPP_MISSING, false);
            suppZeros = flag(m, O_SUPP_ZEROS, false);
            dataless = flag(m, O_DATALESS, false);
            includeSel = flag(m, O_INCLUDE_SEL, true);
            formulas = flag(m, O_FORMULAS, false);
            showUnknown = flag(m, O_SHOW_UNKNOWN, false);
            singlePov = flag(m, O_SINGLE_POV, false);
            Object in = m.get(O_INDENT);
            indent = in instanceof Number ? ((Number) in).intValue() : 1;
            Object d = m.get(O_DRILL);
            drill = d instanceof Number ? DrillLevel.createFromValue(((Number) d).shortValue()) : DrillLevel.DEFAULT;
        }

        private static boolean flag(Map<Short, Object> m, short id, boolean def) {
            Object v = m.get(id);
            return v instanceof Boolean ? (Boolean) v : def;
        }

        String label(OlapMember m) {
            if (m == null) {
                return "";
            }
            if (alias) {
                String a = m.getAlias(table);
                if (a != null && !a.isEmpty()) {
                    return a;
                }
            }
            return m.getName();
        }

        /** A member by name, by alias of the table in use, or by any alias; "[Dim].[Mbr]" gives Mbr. */
        OlapMember resolve(String text) {
            String s = text.trim();
            if (s.isEmpty()) {
                return null;
            }
            if (s.startsWith("[") && s.endsWith("]")) {
                s = s.substring(s.lastIndexOf('[') + 1, s.length() - 1);
            }
            OlapMember m = cube.getMember(s);
            if (m == null && alias) {
                m = cube.findByAlias(s, table);
            }
            return m != null ? m : cube.findMember(s);
        }
    }

    /** The members a zoom in on m brings in, by drill level; m itself is in the list only where the level implies it. */
    static List<OlapMember> drill(OlapMember m, DrillLevel level) {
        List<OlapMember> out = new ArrayList<>();
        OlapMember root = m.getDimension();
        if (level == DrillLevel.ALLLEVELS) {
            postOrder(m, out);
            out.remove(m);
        } else if (level == DrillLevel.BOTTOMLEVEL) {
            for (OlapMember x : m.getDescendants()) {
                if (x.isLeaf()) {
                    out.add(x);
                }
            }
        } else if (level == DrillLevel.SIBLINGLEVEL) {
            out.addAll(m.getParent() == null ? List.of(m) : m.getParent().getChildren());
        } else if (level == DrillLevel.SAMELEVEL || level == DrillLevel.SAMEGENERATION) {
            for (OlapMember x : root.getSelfAndDescendants()) {
                if (level == DrillLevel.SAMELEVEL ? x.getLevel() == m.getLevel() : x.getGeneration() == m.getGeneration()) {
                    out.add(x);
                }
            }
        } else if (level == DrillLevel.PARENTLEVEL) {
            if (m.getParent() != null) {
                out.add(m.getParent());
            }
        } else if (level == DrillLevel.TOPLEVEL) {
            if (root != m) {
                out.add(root);
            }
        } else {
            out.addAll(m.getChildren());
        }
        return out;
    }

    private static void postOrder(OlapMember m, List<OlapMember> out) {
        for (OlapMember c : m.getChildren()) {
            postOrder(c, out);
        }
        out.add(m);
    }

    // ---- the parsed grid ----

    /**
     * A grid as POV rows (kept as sent), column header rows (one per column dimension), row header columns
     * (one per row dimension) and data cells. Tuples hold one member per axis dimension (null = the root).
     */
    static final class Layout {
        final OlapCube cube;
        final Opts o;
        final int nDims, nBase;
        final List<EssGValue[]> top = new ArrayList<>(), mid = new ArrayList<>();
        final List<OlapMember> rowDims = new ArrayList<>(), colDims = new ArrayList<>();
        List<OlapMember[]> rows = new ArrayList<>(), cols = new ArrayList<>();
        final OlapMember[] pov;
        final List<String> unknown = new ArrayList<>();
        // input grid coordinates
        int firstData, rowHdr, dataEnd;
        int[] rowOfGridRow, colHdrOfGridRow;
        EssGValue[][] input;
        final Map<OlapMember[], Map<OlapMember[], EssGValue>> cells = new IdentityHashMap<>();
        EssGridMetaData metaData;

        Layout(OlapCube cube, Opts o) {
            this.cube = cube;
            this.o = o;
            nDims = cube.getDimensions().size();
            nBase = cube.getBaseDimensionCount();
            pov = new OlapMember[nDims];
        }

        private static EssGValue cell(EssGValue[][] g, int r, int c) {
            return r < g.length && g[r] != null && c < g[r].length ? g[r][c] : null;
        }

        /** The member of a member cell; unknown names are collected, non-member cells give null. */
        private OlapMember memberAt(EssGValue[][] g, int r, int c) {
            EssGValue v = cell(g, r, c);
            if (!isMemberCell(v)) {
                return null;
            }
            String text = memberText(v);
            if (text.isEmpty()) {
                return null;
            }
            OlapMember m = o.resolve(text);
            if (m == null && !unknown.contains(text)) {
                unknown.add(text);
            }
            return m;
        }

        void parse(EssGValue[][] g) throws EssMAPIException {
            input = g;
            int h = g.length, width = 0;
            for (EssGValue[] row : g) {
                width = Math.max(width, row == null ? 0 : row.length);
            }
            firstData = -1;
            for (int r = 0; r < h && firstData < 0; r++) {
                if (isMemberCell(cell(g, r, 0))) {
                    firstData = r;
                }
            }
            if (firstData < 0) {
                throw new EssMAPIException(ERR_BAD_GRID, "The grid has no row members");
            }
            rowHdr = 0;
            while (rowHdr < width && isMemberCell(cell(g, firstData, rowHdr))) {
                rowHdr++;
            }
            for (int k = 0; k < rowHdr; k++) {
                OlapMember m = memberAt(g, firstData, k);
                rowDims.add(m == null ? null : m.getDimension());
            }
            // header rows: column headers (members of one dimension over the data columns) or POV rows
            colHdrOfGridRow = new int[h];
            Arrays.fill(colHdrOfGridRow, -1);
            List<Integer> hdrRows = new ArrayList<>();
            for (int r = 0; r < firstData; r++) {
                List<OlapMember> ms = new ArrayList<>();
                List<OlapMember> rowDimsHere = new ArrayList<>();
                boolean inCorner = false;
                for (int c = 0; c < width; c++) {
                    OlapMember m = memberAt(g, r, c);
                    if (m != null) {
                        ms.add(m);
                        if (!rowDimsHere.contains(m.getDimension())) {
                            rowDimsHere.add(m.getDimension());
                        }
                        inCorner |= c < rowHdr;
                    }
                }
                EssGValue[] copy = g[r] == null ? new EssGValue[0] : g[r].clone();
                // with the single-member POV option, a first header row of one repeated member is the POV
                boolean singlePov = o.singlePov && hdrRows.isEmpty() && top.isEmpty() && !ms.isEmpty()
                        && ms.stream().allMatch(x -> x == ms.get(0));
                if (!singlePov && rowDimsHere.size() == 1 && !inCorner && !colDims.contains(rowDimsHere.get(0))
                        && !rowDims.contains(rowDimsHere.get(0))) {
                    colHdrOfGridRow[r] = colDims.size();
                    colDims.add(rowDimsHere.get(0));
                    hdrRows.add(r);
                    continue;
                }
                for (OlapMember m : ms) {
                    if (pov[m.getDimensionIndex()] == null) {
                        pov[m.getDimensionIndex()] = m;
                    }
                }
                (colDims.isEmpty() ? top : mid).add(copy);
            }
            // data columns: up to the last column header member, else up to the last non-blank data cell
            dataEnd = rowHdr + 1;
            for (int r : hdrRows) {
                for (int c = width - 1; c >= rowHdr; c--) {
                    if (isMemberCell(cell(g, r, c)) && !memberText(g[r][c]).isEmpty()) {
                        dataEnd = Math.max(dataEnd, c + 1);
                        break;
                    }
                }
            }
            if (hdrRows.isEmpty()) {
                for (int r = firstData; r < h; r++) {
                    for (int c = width - 1; c >= rowHdr; c--) {
                        if (!isBlankCell(cell(g, r, c))) {
                            dataEnd = Math.max(dataEnd, c + 1);
                            break;
                        }
                    }
                }
            }
            for (int c = rowHdr; c < dataEnd; c++) {
                OlapMember[] t = new OlapMember[colDims.size()];
                for (int j = 0; j < t.length; j++) {
                    OlapMember m = memberAt(g, hdrRows.get(j), c);
                    t[j] = m != null ? m : c > rowHdr ? cols.get(c - rowHdr - 1)[j] : null;
                }
                cols.add(t);
            }
            // data rows: blank row header cells repeat the member above
            rowOfGridRow = new int[h];
            Arrays.fill(rowOfGridRow, -1);
            OlapMember[] prev = null;
            for (int r = firstData; r < h; r++) {
                OlapMember[] t = new OlapMember[rowHdr];
                boolean any = false;
                for (int k = 0; k < rowHdr; k++) {
                    OlapMember m = memberAt(g, r, k);
                    any |= m != null || isMemberCell(cell(g, r, k)) && !memberText(g[r][k]).isEmpty();
                    t[k] = m != null ? m : prev != null ? prev[k] : null;
                }
                if (!any) {
                    continue;
                }
                rowOfGridRow[r] = rows.size();
                rows.add(t);
                prev = t;
                Map<OlapMember[], EssGValue> rc = new IdentityHashMap<>();
                for (int c = rowHdr; c < dataEnd; c++) {
                    EssGValue v = cell(g, r, c);
                    if (v != null) {
                        rc.put(cols.get(c - rowHdr), v);
                    }
                }
                cells.put(t, rc);
            }
        }

        // ---- values ----

        OlapMember[] combo(OlapMember[] row, OlapMember[] col) {
            OlapMember[] full = pov.clone();
            if (col != null) {
                for (OlapMember m : col) {
                    if (m != null) {
                        full[m.getDimensionIndex()] = m;
                    }
                }
            }
            if (row != null) {
                for (OlapMember m : row) {
                    if (m != null) {
                        full[m.getDimensionIndex()] = m;
                    }
                }
            }
            return full;
        }

        Double value(OlapMember[] full) {
            OlapMember[] base = Arrays.copyOf(full, nBase);
            Map<Integer, List<OlapMember>> filters = new LinkedHashMap<>();
            for (int i = nBase; i < nDims; i++) {
                OlapMember a = full[i];
                if (a == null || a.getParent() == null) {
                    continue;
                }
                int d = attributeBase(a.getDimension());
                if (d >= 0) {
                    filters.computeIfAbsent(d, x -> new ArrayList<>()).add(a);
                }
            }
            if (filters.isEmpty()) {
                return cube.getValue(base);
            }
            // attribute members: sum over the level-0 members of the associated dimension that carry them
            int d = filters.keySet().iterator().next();
            OlapMember top = base[d] != null ? base[d] : cube.getDimensions().get(d);
            Double sum = null;
            for (OlapMember l : top.getSelfAndDescendants()) {
                if (!l.isLeaf() || !matches(l, filters.get(d))) {
                    continue;
                }
                OlapMember[] c = base.clone();
                c[d] = l;
                Double v = cube.getValue(c);
                if (v != null) {
                    sum = sum == null ? v : sum + v;
                }
            }
            return sum;
        }

        private boolean matches(OlapMember leaf, List<OlapMember> attrs) {
            for (OlapMember a : attrs) {
                if (!cube.isAssociated(leaf, a)) {
                    return false;
                }
            }
            return true;
        }

        private int attributeBase(OlapMember attrDim) {
            for (int i = 0; i < nBase; i++) {
                for (OlapMember m : cube.getDimensions().get(i).getSelfAndDescendants()) {
                    if (m.getAttributes().containsKey(attrDim.getName())) {
                        return i;
                    }
                }
            }
            return -1;
        }

        // ---- selections ----

        /** A member cell of the input grid: axis 'r' (row header column k), 'c' (column header row k) or 'p' (POV). */
        private static final class Sel {
            final char axis;
            final int index, k;
            final OlapMember member;

            Sel(char axis, int index, int k, OlapMember member) {
                this.axis = axis;
                this.index = index;
                this.k = k;
                this.member = member;
            }
        }

        private Sel select(int r, int c) {
            if (r >= firstData && r < rowOfGridRow.length && rowOfGridRow[r] >= 0 && c < rowHdr) {
                OlapMember[] t = rows.get(rowOfGridRow[r]);
                return new Sel('r', rowOfGridRow[r], c, t[c] != null ? t[c] : rowDims.get(c));
            }
            if (r < firstData && r >= 0 && colHdrOfGridRow[r] >= 0 && c >= rowHdr && c < dataEnd) {
                int j = colHdrOfGridRow[r];
                OlapMember m = cols.get(c - rowHdr)[j];
                return new Sel('c', c - rowHdr, j, m != null ? m : colDims.get(j));
            }
            if (r >= 0 && r < firstData && isMemberCell(cell(input, r, c))) {
                OlapMember m = o.resolve(memberText(input[r][c]));
                if (m != null) {
                    return new Sel('p', r, c, m);
                }
            }
            return null;
        }

        private List<Sel> selections(EssGDataRange[] ranges, boolean strict) throws EssMAPIException {
            List<Sel> out = new ArrayList<>();
            if (ranges == null) {
                return out;
            }
            for (EssGDataRange rg : ranges) {
                if (rg == null) {
                    continue;
                }
                for (int r = (int) rg.rowStart; r < rg.rowStart + Math.max(1, rg.rows); r++) {
                    for (int c = (int) rg.columnStart; c < rg.columnStart + Math.max(1, rg.cols); c++) {
                        Sel s = select(r, c);
                        if (s != null && s.axis != 'p') {
                            out.add(s);
                        } else if (strict) {
                            throw new EssMAPIException(ERR_NOT_A_MEMBER,
                                    "The cell at row " + r + ", column " + c + " is not a row or column member");
                        }
                    }
                }
            }
            out.sort((a, b) -> Integer.compare(b.index, a.index));
            return out;
        }

        private List<OlapMember[]> axis(char a) { return a == 'r' ? rows : cols; }

        private static boolean samePrefix(OlapMember[] a, OlapMember[] b, int n) {
            for (int i = 0; i < n; i++) {
                if (a[i] != b[i]) {
                    return false;
                }
            }
            return true;
        }

        private static OlapMember[] with(OlapMember[] t, int k, OlapMember m) {
            OlapMember[] c = t.clone();
            c[k] = m;
            return c;
        }

        // ---- zoom in / zoom out ----

        void zoom(EssGDataRange[] ranges, boolean in) throws EssMAPIException {
            for (Sel s : selections(ranges, true)) {
                List<OlapMember[]> list = axis(s.axis);
                OlapMember[] t = list.get(s.index);
                int k = s.k;
                if (in) {
                    // the block of tuples sharing this member and everything outside it
                    int a = s.index, b = s.index;
                    while (a > 0 && samePrefix(list.get(a - 1), t, k + 1)) {
                        a--;
                    }
                    while (b + 1 < list.size() && samePrefix(list.get(b + 1), t, k + 1)) {
                        b++;
                    }
                    List<OlapMember> add = drill(s.member, o.drill);
                    if (add.isEmpty()) {
                        continue;
                    }
                    boolean keepSel = o.includeSel && !add.contains(s.member);
                    List<OlapMember[]> group = new ArrayList<>(list.subList(a, b + 1));
                    List<OlapMember[]> block = new ArrayList<>();
                    for (OlapMember m : add) {
                        for (OlapMember[] x : group) {
                            block.add(with(x, k, m));
                        }
                    }
                    if (keepSel) {
                        block.addAll(group);
                    }
                    replace(list, a, b, block);
                } else {
                    OlapMember p = s.member.getParent();
                    if (p == null) {
                        continue;
                    }
                    // the run of tuples (within the same outer members) under the parent
                    int a = s.index, b = s.index;
                    while (a > 0 && samePrefix(list.get(a - 1), t, k) && under(list.get(a - 1)[k], p)) {
                        a--;
                    }
                    while (b + 1 < list.size() && samePrefix(list.get(b + 1), t, k) && under(list.get(b + 1)[k], p)) {
                        b++;
                    }
                    List<OlapMember[]> block = new ArrayList<>();
                    OlapMember first = list.get(a)[k];
                    for (int i = a; i <= b && list.get(i)[k] == first; i++) {
                        block.add(with(list.get(i), k, p));
                    }
                    replace(list, a, b, block);
                }
            }
        }

        private static boolean under(OlapMember m, OlapMember p) {
            return m != null && m.isSameOrDescendantOf(p);
        }

        private static void replace(List<OlapMember[]> list, int a, int b, List<OlapMember[]> block) {
            list.subList(a, b + 1).clear();
            list.addAll(a, block);
        }

        // ---- keep only / remove only ----

        void keepOrRemove(EssGDataRange[] ranges, boolean keep) throws EssMAPIException {
            List<Sel> sels = selections(ranges, false);
            for (char a : new char[] { 'r', 'c' }) {
                Map<Integer, List<OlapMember>> picked = new LinkedHashMap<>();
                for (Sel s : sels) {
                    if (s.axis == a) {
                        picked.computeIfAbsent(s.k, x -> new ArrayList<>()).add(s.member);
                    }
                }
                if (picked.isEmpty()) {
                    continue;
                }
                List<OlapMember[]> kept = new ArrayList<>();
                for (OlapMember[] t : axis(a)) {
                    boolean hit = keep;
                    for (Map.Entry<Integer, List<OlapMember>> e : picked.entrySet()) {
                        OlapMember m = t[e.getKey()] != null ? t[e.getKey()] : dimOf(a, e.getKey());
                        boolean in = e.getValue().contains(m);
                        hit = keep ? hit && in : hit || in;
                    }
                    if (hit == keep) {
                        kept.add(t);
                    }
                }
                if (kept.isEmpty()) {
                    throw new EssMAPIException(ERR_BAD_GRID, "The operation would remove every " + (a == 'r' ? "row" : "column"));
                }
                if (a == 'r') {
                    rows = kept;
                } else {
                    cols = kept;
                }
            }
        }

        private OlapMember dimOf(char a, int k) { return (a == 'r' ? rowDims : colDims).get(k); }

        // ---- pivot ----

        /** Moves the dimension of the first range to the axis and position of the second (none: the other axis). */
        void pivot(EssGDataRange[] ranges, String[] names) throws EssMAPIException {
            EssGDataRange from = ranges != null && ranges.length > 0 ? ranges[0] : null;
            EssGDataRange to = ranges != null && ranges.length > 1 ? ranges[1] : null;
            Sel s = from == null ? null : select((int) from.rowStart, (int) from.columnStart);
            if (s == null) {
                throw new EssMAPIException(ERR_NOT_A_MEMBER, "The pivot source is not a member cell");
            }
            Sel d = to == null ? null : select((int) to.rowStart, (int) to.columnStart);
            OlapMember dim = s.member.getDimension();
            List<OlapMember> members = new ArrayList<>();
            if (s.axis == 'p') {
                if (names != null) {
                    for (String n : names) {
                        OlapMember m = n == null ? null : o.resolve(n);
                        if (m != null && m.getDimension() == dim && !members.contains(m)) {
                            members.add(m);
                        }
                    }
                }
                if (members.isEmpty()) {
                    members.add(s.member);
                }
                removeFromPov(dim);
            } else {
                members = removeFromAxis(s.axis, s.k);
            }
            char axis = d == null || d.axis == 'p' ? (s.axis == 'c' ? 'r' : 'c') : d.axis;
            int pos = d == null || d.axis == 'p' ? 0 : d.k;
            insertIntoAxis(axis, pos, dim, members);
        }

        /** Moves the dimension of the selected axis member to the POV; returns the POV member labels. */
        String[] pivotToPov(EssGDataRange[] ranges) throws EssMAPIException {
            EssGDataRange from = ranges != null && ranges.length > 0 ? ranges[0] : null;
            Sel s = from == null ? null : select((int) from.rowStart, (int) from.columnStart);
            if (s == null || s.axis == 'p') {
                throw new EssMAPIException(ERR_NOT_A_MEMBER, "The pivot source is not a row or column member");
            }
            OlapMember m = s.member;
            removeFromAxis(s.axis, s.k);
            pov[m.getDimensionIndex()] = m;
            // into the first POV row (a top row holding members), else a new top row
            EssGValue[] target = null;
            for (EssGValue[] row : top) {
                for (EssGValue v : row) {
                    if (isMemberCell(v)) {
                        target = row;
                        break;
                    }
                }
                if (target != null) {
                    break;
                }
            }
            if (target == null && !top.isEmpty() && isBlankRow(top.get(0))) {
                target = top.get(0);
            }
            int at = rowHdr;
            if (target != null) {
                for (int c = 0; c < target.length; c++) {
                    if (isMemberCell(target[c])) {
                        at = Math.max(at, c + 1);
                    }
                }
            }
            EssGValue[] row = new EssGValue[Math.max(at + 1, target == null ? 0 : target.length)];
            for (int c = 0; c < row.length; c++) {
                row[c] = target != null && c < target.length ? target[c] : blank();
            }
            row[at] = member(o.label(m));
            if (target == null) {
                top.add(0, row);
            } else {
                top.set(top.indexOf(target), row);
            }
            return new String[] { o.label(m) };
        }

        private static boolean isBlankRow(EssGValue[] row) {
            for (EssGValue v : row) {
                if (!isBlankCell(v)) {
                    return false;
                }
            }
            return true;
        }

        private void removeFromPov(OlapMember dim) {
            pov[dim.getDimensionIndex()] = null;
            for (List<EssGValue[]> l : List.of(top, mid)) {
                for (EssGValue[] row : l) {
                    for (int c = 0; c < row.length; c++) {
                        if (isMemberCell(row[c])) {
                            OlapMember m = o.resolve(memberText(row[c]));
                            if (m != null && m.getDimension() == dim) {
                                row[c] = blank();
                            }
                        }
                    }
                }
            }
        }

        /** Takes dimension k off an axis; returns its members in order of first appearance. */
        private List<OlapMember> removeFromAxis(char a, int k) throws EssMAPIException {
            List<OlapMember> dims = a == 'r' ? rowDims : colDims;
            if (dims.size() < 2) {
                throw new EssMAPIException(ERR_PIVOT, "Cannot pivot the only " + (a == 'r' ? "row" : "column") + " dimension");
            }
            OlapMember dim = dims.remove(k);
            List<OlapMember> members = new ArrayList<>();
            List<OlapMember[]> rest = new ArrayList<>();
            for (OlapMember[] t : axis(a)) {
                OlapMember m = t[k] != null ? t[k] : dim;
                if (!members.contains(m)) {
                    members.add(m);
                }
                OlapMember[] r = new OlapMember[t.length - 1];
                for (int i = 0, j = 0; i < t.length; i++) {
                    if (i != k) {
                        r[j++] = t[i];
                    }
                }
                boolean dup = false;
                for (OlapMember[] x : rest) {
                    dup |= Arrays.equals(x, r);
                }
                if (!dup) {
                    rest.add(r);
                }
            }
            if (a == 'r') {
                rows = rest;
                rowHdr--;
            } else {
                cols = rest;
            }
            return members;
        }

        /** Nests a dimension into an axis at position pos: each tuple is repeated for each of its members. */
        private void insertIntoAxis(char a, int pos, OlapMember dim, List<OlapMember> members) {
            List<OlapMember> dims = a == 'r' ? rowDims : colDims;
            pos = Math.max(0, Math.min(pos, dims.size()));
            dims.add(pos, dim);
            List<OlapMember[]> old = axis(a);
            if (old.isEmpty()) {
                old = new ArrayList<>();
                old.add(new OlapMember[0]);
            }
            // group the tuples by their members outside the new position, keeping the order
            Map<List<OlapMember>, List<OlapMember[]>> groups = new LinkedHashMap<>();
            for (OlapMember[] t : old) {
                groups.computeIfAbsent(Arrays.asList(Arrays.copyOf(t, pos)), x -> new ArrayList<>()).add(t);
            }
            List<OlapMember[]> out = new ArrayList<>();
            for (List<OlapMember[]> g : groups.values()) {
                for (OlapMember m : members) {
                    for (OlapMember[] t : g) {
                        OlapMember[] n = new OlapMember[t.length + 1];
                        System.arraycopy(t, 0, n, 0, pos);
                        n[pos] = m;
                        System.arraycopy(t, pos, n, pos + 1, t.length - pos);
                        out.add(n);
                    }
                }
            }
            if (a == 'r') {
                rows = out;
                rowHdr++;
            } else {
                cols = out;
            }
        }

        // ---- update and data point ----

        /** Writes the numeric, missing and delete cells of level-0 combinations; returns nothing on success. */
        String[] update(String user) {
            for (OlapMember[] r : rows) {
                Map<OlapMember[], EssGValue> rc = cells.get(r);
                for (OlapMember[] c : cols) {
                    EssGValue v = rc == null ? null : rc.get(c);
                    if (v == null || v.getCellTypebyValue() == T_BLANK) {
                        continue;
                    }
                    Double value;
                    boolean write = true;
                    short t = v.getCellTypebyValue();
                    Object x = v.getValue();
                    if (t == T_MISSING || t == T_DELETE || v.isMissing()) {
                        value = null;
                    } else if (x instanceof Number) {
                        double d = ((Number) x).doubleValue();
                        value = d == 0 && (v.getAttributesValue() & 0x2000) != 0 ? null : d;
                    } else {
                        String s = x == null ? "" : x.toString().trim();
                        value = null;
                        if (!s.equalsIgnoreCase("#Missing") && !s.equalsIgnoreCase("#Delete")) {
                            try {
                                value = Double.valueOf(s);
                            } catch (NumberFormatException e) {
                                write = false;
                            }
                        }
                    }
                    OlapMember[] full = combo(r, c);
                    OlapMember[] base = Arrays.copyOf(full, nBase);
                    boolean stored = write;
                    for (int i = 0; i < nDims; i++) {
                        OlapMember m = full[i];
                        if (i < nBase) {
                            stored &= m != null && m.isLeaf() && m.getFormula() == null && !m.isLabelOnly();
                        } else {
                            stored &= m == null || m.getParent() == null;
                        }
                    }
                    if (stored) {
                        Double old = cube.getValue(base);
                        cube.setValue(base, value);
                        if (!java.util.Objects.equals(old, value)) {
                            OlapObjects.audit(user, cube, base, old, value);   // the audit trail of changed cells
                        }
                    }
                }
            }
            return new String[0];
        }

        /** The members (one per base dimension, in outline order) that define the data cell at row/col. */
        String[] dataPoint(int r, int c) throws EssMAPIException {
            if (r < firstData || r >= rowOfGridRow.length || rowOfGridRow[r] < 0 || c < rowHdr || c >= dataEnd) {
                throw new EssMAPIException(ERR_NOT_A_MEMBER, "The cell at row " + r + ", column " + c + " is not a data cell");
            }
            OlapMember[] full = combo(rows.get(rowOfGridRow[r]), cols.get(c - rowHdr));
            OlapMember[] base = cube.withRoots(Arrays.copyOf(full, nBase));
            String[] out = new String[nBase];
            for (int i = 0; i < nBase; i++) {
                out[i] = base[i].getName();
            }
            return out;
        }

        // ---- the result grid ----

        EssGValue[][] render() {
            int nr = rows.size(), nc = cols.size();
            Double[][] v = new Double[nr][nc];
            EssGValue[][] keepCells = new EssGValue[nr][nc];
            for (int i = 0; i < nr; i++) {
                Map<OlapMember[], EssGValue> rc = cells.get(rows.get(i));
                for (int j = 0; j < nc; j++) {
                    EssGValue in = rc == null ? null : rc.get(cols.get(j));
                    if (o.formulas && in != null && isFormula(in.getCellTypebyValue())) {
                        keepCells[i][j] = in;
                    } else if (!o.dataless) {
                        v[i][j] = value(combo(rows.get(i), cols.get(j)));
                    }
                }
            }
            // row suppression
            List<Integer> shown = new ArrayList<>();
            for (int i = 0; i < nr; i++) {
                boolean drop = (o.suppMissing || o.suppZeros) && !o.dataless;
                for (int j = 0; j < nc && drop; j++) {
                    Double x = v[i][j];
                    drop = keepCells[i][j] == null && (x == null ? o.suppMissing : x == 0 && o.suppZeros);
                }
                if (!drop) {
                    shown.add(i);
                }
            }
            if (shown.isEmpty() && nr > 0) {
                shown.add(0);
            }
            int width = rowHdr + nc;
            for (List<EssGValue[]> l : List.of(top, mid)) {
                for (EssGValue[] row : l) {
                    width = Math.max(width, row.length);
                }
            }
            List<EssGValue[]> out = new ArrayList<>();
            List<EssGridMetaData.EssGridDimInfo> meta = new ArrayList<>();
            boolean[] placed = new boolean[nDims];
            for (EssGValue[] row : top) {
                povMeta(row, out.size(), meta, placed);
                out.add(pad(relabel(row), width));
            }
            for (int j = 0; j < colDims.size(); j++) {
                EssGValue[] row = pad(new EssGValue[0], width);
                for (int c = 0; c < nc; c++) {
                    OlapMember[] t = cols.get(c);
                    boolean repeatOf = c > 0 && samePrefix(cols.get(c - 1), t, j + 1);
                    OlapMember m = t[j] != null ? t[j] : colDims.get(j);
                    row[rowHdr + c] = repeatOf && !o.repeat ? blank() : member(o.label(m));
                }
                metaDim(meta, placed, colDims.get(j), EssGridMetaData.LOC_ROW, out.size(), rowHdr);
                out.add(row);
            }
            for (EssGValue[] row : mid) {
                povMeta(row, out.size(), meta, placed);
                out.add(pad(relabel(row), width));
            }
            int firstOut = out.size();
            for (int k = 0; k < rowHdr; k++) {
                metaDim(meta, placed, rowDims.get(k), EssGridMetaData.LOC_COLUMN, firstOut, k);
            }
            int[] minGen = new int[rowHdr], minLevel = new int[rowHdr];
            Arrays.fill(minGen, Integer.MAX_VALUE);
            Arrays.fill(minLevel, Integer.MAX_VALUE);
            for (OlapMember[] t : rows) {
                for (int k = 0; k < rowHdr; k++) {
                    OlapMember m = t[k] != null ? t[k] : rowDims.get(k);
                    minGen[k] = Math.min(minGen[k], m.getGeneration());
                    minLevel[k] = Math.min(minLevel[k], m.getLevel());
                }
            }
            OlapMember[] prevRow = null;
            for (int i : shown) {
                EssGValue[] row = pad(new EssGValue[0], width);
                OlapMember[] t = rows.get(i);
                for (int k = 0; k < rowHdr; k++) {
                    OlapMember m = t[k] != null ? t[k] : rowDims.get(k);
                    if (!o.repeat && prevRow != null && samePrefix(prevRow, t, k + 1)) {
                        continue;
                    }
                    int steps = o.indent == 2 ? m.getGeneration() - minGen[k] : o.indent == 3 ? m.getLevel() - minLevel[k] : 0;
                    row[k] = member(" ".repeat(2 * steps) + o.label(m));
                }
                for (int j = 0; j < nc; j++) {
                    row[rowHdr + j] = keepCells[i][j] != null ? keepCells[i][j] : o.dataless ? missing() : data(v[i][j]);
                }
                out.add(row);
                prevRow = t;
            }
            for (int d = 0; d < nBase; d++) {
                if (!placed[d]) {
                    meta.add(new EssGridMetaData.EssGridDimInfo(o.label(cube.getDimensions().get(d)),
                            EssGridMetaData.LOC_POV, Integer.MAX_VALUE, Integer.MAX_VALUE));
                }
            }
            metaData = new EssGridMetaData(meta.toArray(new EssGridMetaData.EssGridDimInfo[0]));
            return out.toArray(new EssGValue[0][]);
        }

        private void metaDim(List<EssGridMetaData.EssGridDimInfo> meta, boolean[] placed, OlapMember dim, int loc,
                int row, int col) {
            if (dim != null && !placed[dim.getDimensionIndex()]) {
                placed[dim.getDimensionIndex()] = true;
                meta.add(new EssGridMetaData.EssGridDimInfo(o.label(dim), loc, row, col));
            }
        }

        private void povMeta(EssGValue[] row, int r, List<EssGridMetaData.EssGridDimInfo> meta, boolean[] placed) {
            for (int c = 0; c < row.length; c++) {
                if (isMemberCell(row[c])) {
                    OlapMember m = o.resolve(memberText(row[c]));
                    if (m != null && !rowDims.contains(m.getDimension()) && !colDims.contains(m.getDimension())) {
                        metaDim(meta, placed, m.getDimension(), EssGridMetaData.LOC_POV, r, c);
                    }
                }
            }
        }

        /** A POV row as sent, with its members shown by name or alias as the options ask. */
        private EssGValue[] relabel(EssGValue[] row) {
            EssGValue[] out = row.clone();
            for (int c = 0; c < out.length; c++) {
                if (out[c] != null && out[c].getCellTypebyValue() == T_MEMBER) {
                    OlapMember m = o.resolve(memberText(out[c]));
                    if (m != null) {
                        out[c] = member(o.label(m));
                    }
                }
            }
            return out;
        }

        private static EssGValue[] pad(EssGValue[] row, int width) {
            EssGValue[] out = new EssGValue[Math.max(width, row.length)];
            for (int c = 0; c < out.length; c++) {
                out[c] = c < row.length && row[c] != null ? row[c] : blank();
            }
            return out;
        }

        private static boolean isFormula(short t) {
            return (t >= 11 && t <= 17) || t == 20 || t == 21;
        }
    }
}
