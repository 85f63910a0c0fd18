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

    // ---- grid operations: filled in by the grid steps ----

    public static void setGridOption(Object conn, short option, Object value) throws EssException, EssMAPIException { }
    public static Object getGridOption(Object conn, short option) throws EssException, EssMAPIException { return null; }
    public static void setGridPerspective(Object conn, EssGGridOption.Perspective[] perspectives) { }
    public static Object newGrid(Object conn) throws EssException, EssMAPIException { return null; }
    public static void beginRetrieve(Object conn, long opts) throws EssException, EssMAPIException { }
    public static void beginZoomIn(Object conn, EssGDataRange[] ranges, long opts) throws EssException, EssMAPIException { }
    public static void beginZoomOut(Object conn, EssGDataRange[] ranges, long opts) throws EssException, EssMAPIException { }
    public static void beginKeepOnly(Object conn, EssGDataRange[] ranges, long opts) throws EssException, EssMAPIException { }
    public static void beginRemoveOnly(Object conn, EssGDataRange[] ranges, long opts) throws EssException, EssMAPIException { }
    public static void beginPivot(Object conn, EssGDataRange from, EssGDataRange to, long opts, String[] names)
            throws EssException, EssMAPIException { }
    public static void beginPivotToPov(Object conn, EssGDataRange from, EssGDataRange to, long opts)
            throws EssException, EssMAPIException { }
    public static void beginUpdate(Object conn, long opts) throws EssException, EssMAPIException { }
    public static void beginLock(Object conn) throws EssException, EssMAPIException { }
    public static void unlock(Object conn) throws EssException, EssMAPIException { }
    public static void beginConditionalRetrieve(Object conn, String condition, long opts)
            throws EssException, EssMAPIException { }
    public static void beginConditionalZoomIn(Object conn, EssGDataRange range, String condition, long opts)
            throws EssException, EssMAPIException { }
    public static void beginDataPoint(Object conn, int row, int col) throws EssException, EssMAPIException { }
    public static void beginCascade(Object conn, EssGDataRange[] ranges, EssGCascadeInfo info, long opts)
            throws EssException, EssMAPIException { }
    public static void beginReport(Object conn, String spec, long opts) throws EssException, EssMAPIException { }
    public static void beginReportFile(Object conn, String file, long opts) throws EssException, EssMAPIException { }
    public static void sendData(Object conn, EssGValue[][] grid) throws EssException, EssMAPIException { }
    public static String[] performOperation(Object conn) throws EssException, EssMAPIException { return new String[0]; }
    public static EssGDataRange getResults(Object conn) throws EssException, EssMAPIException { return null; }
    public static Object[] getResultsEx(Object conn) throws EssException, EssMAPIException { return new Object[2]; }
    public static EssGValue[][] getRows(Object conn, EssGDataRange range) throws EssException, EssMAPIException {
        return new EssGValue[0][];
    }
    public static void endOperation(Object conn) throws EssException, EssMAPIException { }
    public static EssGDataPointResults getDataPointResults(Object conn) throws EssException, EssMAPIException {
        return null;
    }
    public static int getNumberOfCascadeReports(Object conn) throws EssException, EssMAPIException { return 0; }
    public static EssGValue[][] getCascadeReport(Object conn, int i) throws EssException, EssMAPIException {
        return new EssGValue[0][];
    }
    public static String getCssToken(Object conn) throws EssException, EssMAPIException { return null; }
    public static void setCssToken(Object conn, String token) throws EssException, EssMAPIException { }

    // ---- calc, report, MDX through the grid connection ----
    public static Serializable calcUsingMainApi(Object conn, String app, String cube, String script, int type,
            Object o) throws EssException, EssMAPIException { return null; }
    public static String execReportUsingMainApi(Object conn, String spec, boolean b, String app, String cube)
            throws EssException, EssMAPIException { return null; }
    public static String getCalcRangeAsRtsv(EssGConnection conn, EssGValue[][] grid)
            throws EssException, EssMAPIException { return null; }
    public static String replaceGridRtsv(String script, String rtsv) throws EssException, EssMAPIException {
        return script;
    }
    public static Serializable performRawMdxQuery(Object conn, String query, String s, Serializable o)
            throws EssException, EssMAPIException { return null; }

    // ---- linked objects ----
    public static void beginDrillOrLink(Object conn, EssGDataRange[] ranges, long opts)
            throws EssException, EssMAPIException { }
    public static EssGCellLinkResults getCellLinkResults(Object conn) throws EssException, EssMAPIException {
        return null;
    }
    public static void beginCreateLRO(Object conn, EssGDataRange[] ranges, EssGLRODesc desc, long opts)
            throws EssException, EssMAPIException { }
    public static void beginDeleteLROs(Object conn, EssGDataRange[] ranges) throws EssException, EssMAPIException { }
    public static void deleteLRO(Object conn, long id) throws EssException, EssMAPIException { }
    public static void getLRO(Object conn, long id, String file, long opts) throws EssException, EssMAPIException { }
    public static void updateLRO(Object conn, long id, EssGLRODesc desc, long opts) throws EssException, EssMAPIException { }
    public static EssGConnectInfo getLinkedPartitionDesc(Object conn, int i) throws EssException, EssMAPIException {
        return null;
    }

    // ---- drill-through ----
    public static long dtRequestDrillThrough(Object conn, EssGDataRange[] ranges) throws EssException, EssMAPIException {
        return 0L;
    }
    public static void dtConnect(long dt) throws EssException, EssMAPIException { }
    public static EssGDTInfo dtGetInfo(long dt) throws EssException, EssMAPIException { return null; }
    public static void dtSetInfo(long dt, EssGDTInfo info) throws EssException, EssMAPIException { }
    public static EssGDTReport[] dtListReports(Object conn, long dt) throws EssException, EssMAPIException {
        return new EssGDTReport[0];
    }
    public static void dtExecuteReport(long dt, long report) throws EssException, EssMAPIException { }
    public static EssGDTHeader[] dtGetHeader(Object conn, long dt) throws EssException, EssMAPIException {
        return new EssGDTHeader[0];
    }
    public static EssGDTData[] dtGetData(Object conn, long dt) throws EssException, EssMAPIException {
        return new EssGDTData[0];
    }
    public static void dtEndDrillThrough(long dt) throws EssException, EssMAPIException { }
    public static Object dtExecuteBPMReport(Object conn, String report, Vector args) throws EssException, EssMAPIException {
        return null;
    }
    public static Object listBPMDrillThroughReports(Object conn, EssGValue[][] grid) throws EssException, EssMAPIException {
        return null;
    }
    public static Serializable setBPMDTColorCoding(Object conn, String[][] colors) throws EssException, EssMAPIException {
        return null;
    }
    public static void beginDrillAcross(Object conn, Object target, long opts, EssGDataRange[] ranges, int i)
            throws EssException, EssMAPIException { }
}
