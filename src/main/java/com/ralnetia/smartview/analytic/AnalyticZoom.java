/*
 * Zooms in or out on the selected cells of a grid. For each Slice it converts the slice to an
 * EssGValue array and the selection to data ranges, runs a zoom query, and copies the resulting
 * dims, slices, grid type and warning onto the caller's target grid. Zoom-in first asks the data
 * source's own processZoomIn and uses the local query build when that returns null; zoom-out
 * always uses the local path. The local helpers build a query from the first range only, pass it
 * through a CubeViewProcessor for the request's cube view, and execute it.
 */
package com.ralnetia.smartview.analytic;

import com.ralnetia.api.base.EssException;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.admin.IApsDataSource;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.grid.Slice;
import com.ralnetia.smartview.query.CubeViewProcessor;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;
import com.ralnetia.smartview.xml.vo.ZoomGrid;

import java.util.Vector;

public class AnalyticZoom {
  private static final String RESOURCE_BASE = "com.ralnetia.smartview.resources.svMessages";
  
  public static final String ZOOMIN_ERROR_KEY = "ZOOMIN_ERROR";
  
  public static final String ZOOMOUT_ERROR_KEY = "ZOOMOUT_ERROR";
  
  /**
   * Each slice's result overwrites the target, so with several slices the last non-null result
   * wins, and a null result leaves the target as it was. SmartViewException passes through,
   * EssException is wrapped, and other failures are logged under ZOOMIN_ERROR with the plain
   * message.
   */
  public static void zoomIn(IApsDataSource apsDataSourceProvider, String sessionID, ZoomGrid gridZoomin, String[] selected, Grid zoomGridGrid) throws SmartViewException {
    try {
      Grid retrievedZoomGridGrid = gridZoomin.getGrid();
      Dimension dimsGrid[] = retrievedZoomGridGrid.getDimensionsOfUsageType((short)0);
      for (Object obj : retrievedZoomGridGrid.getSlices()) {
        if (obj instanceof Slice) {
          Slice slice = (Slice)obj;
          EssGValue gvals[][] = GridPrimitives.getEssGrid(retrievedZoomGridGrid, slice, dimsGrid);
          EssGDataRange ranges[] = GridPrimitives.getEssRanges(slice, selected, true);
          Grid processZoomInGrid = null;
          try {
            processZoomInGrid = apsDataSourceProvider.processZoomIn(sessionID, gridZoomin, gvals, retrievedZoomGridGrid.getPreferences(), ranges);
            if (processZoomInGrid == null)
              processZoomInGrid = processZoomIn(apsDataSourceProvider, sessionID, gridZoomin.getCubeView(), gvals, retrievedZoomGridGrid.getPreferences(), ranges, retrievedZoomGridGrid.getVaPerspectiveList()); 
          } catch (EssException e) {
            // Applies only to native code 1020014 and only when a first range exists. The start
            // column of that range moves right by one (for example 3 becomes 4) and the local
            // zoom-in is retried once, even if the data-source path was the one that threw. A
            // failure in the retry reaches the outer handlers; any other EssException is rethrown.
            if (e.getNativeCode() == 1020014 && ranges != null && ranges[0] != null) {
              ranges[0].setStartColumn(ranges[0].getStartColumn() + 1L);
              processZoomInGrid = processZoomIn(apsDataSourceProvider, sessionID, gridZoomin.getCubeView(), gvals, retrievedZoomGridGrid.getPreferences(), ranges, retrievedZoomGridGrid.getVaPerspectiveList());
            } else {
              throw e;
            } 
          } 
          if (processZoomInGrid != null) {
            zoomGridGrid.setGridType(processZoomInGrid.getGridType());
            zoomGridGrid.setSlices(processZoomInGrid.getSlices());
            zoomGridGrid.setDims(processZoomInGrid.getDims());
            zoomGridGrid.setWarningMessage(processZoomInGrid.getWarningMessage());
          } 
        } 
      } 
    } catch (SmartViewException ex) {
        throw ex;
    } catch (EssException essException) {
      throw new SmartViewException(essException);
    } catch (Throwable throwable) {
      EssLogger.logError("com.ralnetia.smartview.resources.svMessages", "ZOOMIN_ERROR", new Object[] { throwable.getMessage() }, "");
      EssLogger.writeException(throwable);
      throw new SmartViewException(0, throwable.getMessage(), throwable.getLocalizedMessage());
    } 
  }
  
  /**
   * Unlike zoomIn, this tries no data-source override and makes no retry. Preferences are read
   * through gridZoomin.getGrid(), the same grid the slices come from.
   */
  public static void zoomOut(IApsDataSource apsDataSourceProvider, String sessionID, ZoomGrid gridZoomin, String[] selected, Grid zoomGridGrid) throws SmartViewException {
    try {
      Grid retrievedZoomGridGrid = gridZoomin.getGrid();
      Dimension dimsGrid[] = retrievedZoomGridGrid.getDimensionsOfUsageType((short)0);
      for (Object obj : retrievedZoomGridGrid.getSlices()) {
        if (obj instanceof Slice) {
          Slice slice = (Slice)obj;
          EssGValue gvals[][] = GridPrimitives.getEssGrid(retrievedZoomGridGrid, slice, dimsGrid);
          EssGDataRange ranges[] = GridPrimitives.getEssRanges(slice, selected, true);
          Grid processZoomOutGrid = processZoomOut(apsDataSourceProvider, sessionID, gridZoomin.getCubeView(), gvals, gridZoomin.getGrid().getPreferences(), ranges, retrievedZoomGridGrid.getVaPerspectiveList());
          if (processZoomOutGrid != null) {
            zoomGridGrid.setDims(processZoomOutGrid.getDims());
            zoomGridGrid.setGridType(processZoomOutGrid.getGridType());
            zoomGridGrid.setSlices(processZoomOutGrid.getSlices());
            zoomGridGrid.setWarningMessage(processZoomOutGrid.getWarningMessage());
          } 
        } 
      } 
    } catch (SmartViewException ex) {
        throw ex;
    } catch (EssException essException) {
      throw new SmartViewException(essException);
    } catch (Throwable throwable) {
      EssLogger.logError("com.ralnetia.smartview.resources.svMessages", "ZOOMOUT_ERROR", new Object[] { throwable.getMessage() }, "");
      EssLogger.writeException(throwable);
      throw new SmartViewException(0, throwable.getMessage(), throwable.getLocalizedMessage());
    } 
  }
  
  /**
   * Only ranges[0] is used, so the array must be non-null and non-empty; otherwise the access
   * throws and the caller wraps the error. The same CubeViewProcessor serves both
   * buildQueryForZoomin and the conversion of the built query into the executed descriptor.
   */
  protected static Grid processZoomIn(IApsDataSource apsDataSourceProvider, String sessionID, QueryDescriptor retrieveGridQueryDescriptor, EssGValue[][] gvals, Preference preference, EssGDataRange[] ranges, Vector vaPerspectiveList) throws Exception {
    Grid grid = null;
    AnalyticColRowInfo colRowInfo = AnalyticUtil.calculateRowColValues(gvals);
    CubeViewProcessor cubeViewProcess = new CubeViewProcessor(apsDataSourceProvider, sessionID, retrieveGridQueryDescriptor);
    QueryDescriptor queryDesc = AnalyticUtil.buildQueryForZoomin(apsDataSourceProvider, sessionID, cubeViewProcess, gvals, ranges[0], colRowInfo, preference, vaPerspectiveList);
    QueryDescriptor refreshGridQueryDescriptor = cubeViewProcess.getCubeViewQuery(queryDesc);
    grid = null;
    grid = apsDataSourceProvider.executeQuery(sessionID, refreshGridQueryDescriptor);
    return grid;
  }
  
  /**
   * Mirrors processZoomIn but uses buildQueryForZoomout, with the same single-range requirement on
   * ranges.
   */
  protected static Grid processZoomOut(IApsDataSource apsDataSourceProvider, String sessionID, QueryDescriptor retrieveGridQueryDescriptor, EssGValue[][] gvals, Preference preference, EssGDataRange[] ranges, Vector vaPerspectiveList) throws Exception {
    Grid grid = null;
    AnalyticColRowInfo colRowInfo = AnalyticUtil.calculateRowColValues(gvals);
    CubeViewProcessor cubeViewProcess = new CubeViewProcessor(apsDataSourceProvider, sessionID, retrieveGridQueryDescriptor);
    QueryDescriptor queryDesc = AnalyticUtil.buildQueryForZoomout(apsDataSourceProvider, sessionID, cubeViewProcess, gvals, ranges[0], colRowInfo, preference, vaPerspectiveList);
    QueryDescriptor refreshGridQueryDescriptor = cubeViewProcess.getCubeViewQuery(queryDesc);
    grid = null;
    grid = apsDataSourceProvider.executeQuery(sessionID, refreshGridQueryDescriptor);
    return grid;
  }
}
