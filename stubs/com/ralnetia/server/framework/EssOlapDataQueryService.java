// Stand-in for the outside OLAP server API: the grid (cube view) operations on an EssGConnection.
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.services.olap.grid.EssGCascadeInfo;
import com.ralnetia.services.olap.grid.EssGCellLinkResults;
import com.ralnetia.services.olap.grid.EssGConnectInfo;
import com.ralnetia.services.olap.grid.EssGDTData;
import com.ralnetia.services.olap.grid.EssGDTHeader;
import com.ralnetia.services.olap.grid.EssGDTInfo;
import com.ralnetia.services.olap.grid.EssGDTReport;
import com.ralnetia.services.olap.grid.EssGDataPointResults;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.grid.EssGLRODesc;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;
import com.ralnetia.services.olap.main.EssMAPIException;

import java.io.Serializable;
import java.util.Vector;

public final class EssOlapDataQueryService {
    private EssOlapDataQueryService() { }

    // ---- the main connection behind a cube view connection (real) ----

    /** The EssMainConnectionContext the cube view connection was opened with. */
    public static Object getMainContext(Object conn) throws EssException {
        return mainOf(conn);
    }

    public static long getMainContextHandle(Object conn) throws EssException {
        return mainOf(conn).getConnection();
    }

    private static EssMainConnectionContext mainOf(Object conn) throws EssException {
        EssMainConnectionContext m = EssMainConnectionContext.forCubeView(conn);
        if (m == null || !m.isOpen()) {
            throw EssMainConnectionContext.error(EssMainConnectionContext.ERR_BAD_HANDLE,
                    "The cube view connection is not open");
        }
        return m;
    }

    // ---- grid operations: computed by GridEngine ----

    public static void setGridOption(Object conn, short option, Object value) throws EssException, EssMAPIException {
        GridEngine.setOption(conn, option, value);
    }
    public static Object getGridOption(Object conn, short option) throws EssException, EssMAPIException {
        return GridEngine.getOption(conn, option);
    }
    public static void setGridPerspective(Object conn, EssGGridOption.Perspective[] perspectives) { }
    public static Object newGrid(Object conn) throws EssException, EssMAPIException { return GridEngine.newGrid(conn); }
    public static void beginRetrieve(Object conn, long opts) throws EssException, EssMAPIException {
        GridEngine.begin(conn, GridEngine.RETRIEVE, null, null);
    }
    public static void beginZoomIn(Object conn, EssGDataRange[] ranges, long opts) throws EssException, EssMAPIException {
        GridEngine.begin(conn, GridEngine.ZOOM_IN, ranges, null);
    }
    public static void beginZoomOut(Object conn, EssGDataRange[] ranges, long opts) throws EssException, EssMAPIException {
        GridEngine.begin(conn, GridEngine.ZOOM_OUT, ranges, null);
    }
    public static void beginKeepOnly(Object conn, EssGDataRange[] ranges, long opts) throws EssException, EssMAPIException {
        GridEngine.begin(conn, GridEngine.KEEP_ONLY, ranges, null);
    }
    public static void beginRemoveOnly(Object conn, EssGDataRange[] ranges, long opts) throws EssException, EssMAPIException {
        GridEngine.begin(conn, GridEngine.REMOVE_ONLY, ranges, null);
    }
    public static void beginPivot(Object conn, EssGDataRange from, EssGDataRange to, long opts, String[] names)
            throws EssException, EssMAPIException {
        GridEngine.begin(conn, GridEngine.PIVOT, new EssGDataRange[] { from, to }, names);
    }
    public static void beginPivotToPov(Object conn, EssGDataRange from, EssGDataRange to, long opts)
            throws EssException, EssMAPIException {
        GridEngine.begin(conn, GridEngine.PIVOT_TO_POV, new EssGDataRange[] { from, to }, null);
    }
    public static void beginUpdate(Object conn, long opts) throws EssException, EssMAPIException {
        GridEngine.begin(conn, GridEngine.UPDATE, null, null);
    }
    public static void beginLock(Object conn) throws EssException, EssMAPIException {
        GridEngine.begin(conn, GridEngine.LOCK, null, null);
    }
    public static void unlock(Object conn) throws EssException, EssMAPIException { GridEngine.unlock(conn); }
    public static void beginConditionalRetrieve(Object conn, String condition, long opts)
            throws EssException, EssMAPIException { }
    public static void beginConditionalZoomIn(Object conn, EssGDataRange range, String condition, long opts)
            throws EssException, EssMAPIException { }
    public static void beginDataPoint(Object conn, int row, int col) throws EssException, EssMAPIException {
        GridEngine.beginDataPoint(conn, row, col);
    }
    public static void beginCascade(Object conn, EssGDataRange[] ranges, EssGCascadeInfo info, long opts)
            throws EssException, EssMAPIException { }
    public static void beginReport(Object conn, String spec, long opts) throws EssException, EssMAPIException { }
    public static void beginReportFile(Object conn, String file, long opts) throws EssException, EssMAPIException { }
    public static void sendData(Object conn, EssGValue[][] grid) throws EssException, EssMAPIException {
        if (CellLinks.sendData(conn, grid)) return;   // a begun linked-object / drill operation takes the grid
        GridEngine.sendData(conn, grid);
    }
    public static String[] performOperation(Object conn) throws EssException, EssMAPIException {
        String[] linkOp = CellLinks.performOperation(conn);
        if (linkOp != null) return linkOp;
        return GridEngine.perform(conn);
    }
    public static EssGDataRange getResults(Object conn) throws EssException, EssMAPIException {
        if (CellLinks.results(conn) != null) return CellLinks.results(conn);
        return GridEngine.results(conn);
    }
    public static Object[] getResultsEx(Object conn) throws EssException, EssMAPIException {
        return GridEngine.resultsEx(conn);
    }
    public static EssGValue[][] getRows(Object conn, EssGDataRange range) throws EssException, EssMAPIException {
        if (CellLinks.rows(conn) != null) return CellLinks.rows(conn);
        return GridEngine.rows(conn, range);
    }
    public static void endOperation(Object conn) throws EssException, EssMAPIException {
        if (CellLinks.endOperation(conn)) return;
        GridEngine.end(conn);
    }
    public static EssGDataPointResults getDataPointResults(Object conn) throws EssException, EssMAPIException {
        return GridEngine.dataPointResults(conn);
    }
    public static int getNumberOfCascadeReports(Object conn) throws EssException, EssMAPIException { return 0; }
    public static EssGValue[][] getCascadeReport(Object conn, int i) throws EssException, EssMAPIException {
        return new EssGValue[0][];
    }
    public static String getCssToken(Object conn) throws EssException, EssMAPIException {
        return GridEngine.getCssToken(conn);
    }
    public static void setCssToken(Object conn, String token) throws EssException, EssMAPIException {
        GridEngine.setCssToken(conn, token);
    }

    // ---- calc, report, MDX through the grid connection ----
    /** Calc on the cube: no script = the default calc; else a calc script object name or script text. */
    public static Serializable calcUsingMainApi(Object conn, String app, String cube, String script, int type,
            Object o) throws EssException, EssMAPIException {
        mainOf(conn);
        return OlapObjects.calcCube(app, cube, script);
    }
    public static String execReportUsingMainApi(Object conn, String spec, boolean b, String app, String cube)
            throws EssException, EssMAPIException { return null; }
    public static String getCalcRangeAsRtsv(EssGConnection conn, EssGValue[][] grid)
            throws EssException, EssMAPIException { return OlapObjects.gridRtsv(conn, grid); }
    public static String replaceGridRtsv(String script, String rtsv) throws EssException, EssMAPIException {
        return OlapObjects.replaceGridRtsv(script, rtsv);
    }
    /** Runs an MDX query (opts: see MdxEngine.execute) on the cube app/cube, with the connection's alias table. */
    public static Serializable performRawMdxQuery(Object conn, String app, String cube, Serializable opts)
            throws EssException, EssMAPIException {
        EssMainConnectionContext m = mainOf(conn);
        OlapCube c = app == null || cube == null ? null : OlapServer.get().getCube(app, cube);
        return MdxEngine.execute(c != null ? c : m.getActiveOlapCube(), m.getAliasTable(),
                opts instanceof Serializable[] ? (Serializable[]) opts : new Serializable[] {opts});
    }

    // ---- linked objects ----
    public static void beginDrillOrLink(Object conn, EssGDataRange[] ranges, long opts)
            throws EssException, EssMAPIException { CellLinks.begin(conn, "link", ranges, null, opts); }
    public static EssGCellLinkResults getCellLinkResults(Object conn) throws EssException, EssMAPIException {
        return CellLinks.cellLinkResults(conn);
    }
    public static void beginCreateLRO(Object conn, EssGDataRange[] ranges, EssGLRODesc desc, long opts)
            throws EssException, EssMAPIException { CellLinks.begin(conn, "create", ranges, desc, opts); }
    public static void beginDeleteLROs(Object conn, EssGDataRange[] ranges) throws EssException, EssMAPIException {
        CellLinks.begin(conn, "delete", ranges, null, 0L);
    }
    public static void deleteLRO(Object conn, long id) throws EssException, EssMAPIException { CellLinks.deleteLro(conn, id); }
    public static void getLRO(Object conn, long id, String file, long opts) throws EssException, EssMAPIException {
        CellLinks.getLro(conn, id, file);
    }
    public static void updateLRO(Object conn, long id, EssGLRODesc desc, long opts) throws EssException, EssMAPIException {
        CellLinks.updateLro(conn, id, desc);
    }
    public static EssGConnectInfo getLinkedPartitionDesc(Object conn, int i) throws EssException, EssMAPIException {
        return CellLinks.linkedPartitionDesc(conn, i);
    }

    // ---- drill-through ----
    public static long dtRequestDrillThrough(Object conn, EssGDataRange[] ranges) throws EssException, EssMAPIException {
        return CellLinks.dtRequest(conn, ranges);
    }
    public static void dtConnect(long dt) throws EssException, EssMAPIException { CellLinks.dtConnect(dt); }
    public static EssGDTInfo dtGetInfo(long dt) throws EssException, EssMAPIException { return CellLinks.dtGetInfo(dt); }
    public static void dtSetInfo(long dt, EssGDTInfo info) throws EssException, EssMAPIException { CellLinks.dtSetInfo(dt, info); }
    public static EssGDTReport[] dtListReports(Object conn, long dt) throws EssException, EssMAPIException {
        return CellLinks.dtListReports(dt);
    }
    public static void dtExecuteReport(long dt, long report) throws EssException, EssMAPIException {
        CellLinks.dtExecute(dt, report);
    }
    public static EssGDTHeader[] dtGetHeader(Object conn, long dt) throws EssException, EssMAPIException {
        return CellLinks.dtHeader(dt);
    }
    public static EssGDTData[] dtGetData(Object conn, long dt) throws EssException, EssMAPIException {
        return CellLinks.dtData(dt);
    }
    public static void dtEndDrillThrough(long dt) throws EssException, EssMAPIException { CellLinks.dtEnd(dt); }
    public static Object dtExecuteBPMReport(Object conn, String report, Vector args) throws EssException, EssMAPIException {
        return null;
    }
    public static Object listBPMDrillThroughReports(Object conn, EssGValue[][] grid) throws EssException, EssMAPIException {
        return null;
    }
    public static Serializable setBPMDTColorCoding(Object conn, String[][] colors) throws EssException, EssMAPIException {
        return null;
    }
    /** Drill across to linked partition opts from the cell of the ranges in the grid sent next. */
    public static void beginDrillAcross(Object conn, Object target, long opts, EssGDataRange[] ranges, int i)
            throws EssException, EssMAPIException { CellLinks.begin(conn, "across", ranges, target, opts); }
}
