/*
 * Builds and runs grid queries against an IApsDataSource. retrieve and refresh turn a
 * two-dimensional EssGValue array into a QueryDescriptor through AnalyticUtil.buildQuery, pass it
 * through a CubeViewProcessor seeded with the request's cube view, and execute it. refresh also
 * reshapes the result into an asymmetric grid. refreshGrid drives refresh once per Slice and
 * copies each result into a grid the caller supplies. getDefaultGrid and getDefaultCubeView build
 * a starter grid with one 2x2 slice, and use retrieveDefaultDimensions whenever the data source
 * returns no default dimensions.
 */
package com.ralnetia.smartview.analytic;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.admin.IApsDataSource;
import com.ralnetia.smartview.grid.Column;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.POV;
import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.grid.Row;
import com.ralnetia.smartview.grid.RowSuppression;
import com.ralnetia.smartview.grid.Slice;
import com.ralnetia.smartview.grid.UsageType;
import com.ralnetia.smartview.grid.ZoomIn;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.query.AsymmetricProcessor;
import com.ralnetia.smartview.query.CubeViewProcessor;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.xml.vo.DefaultGrid;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;
import com.ralnetia.smartview.xml.vo.RefreshGrid;

import java.util.LinkedHashSet;
import java.util.Vector;

public class AnalyticRefresh {
  private static final String RESOURCE_BASE = "com.ralnetia.smartview.resources.svMessages";
  private static final String REFRESH_ERROR_KEY = "REFRESH_ERROR";
  private static final String RETRIEVE_ERROR_KEY = "RETRIEVE_ERROR";
  private static final String DEFAULTGRID_ERROR_KEY = "DEFAULTGRID_ERROR";

  /**
   * Takes preferences from the RefreshGrid itself and passes the RefreshGrid on to buildQuery;
   * refresh instead reads the cube view's preferences and passes null. The row and column info is
   * computed before the try, so a failure there is not wrapped. Inside the try, a
   * SmartViewException is rethrown as is, and anything else is logged under RETRIEVE_ERROR and
   * rethrown as a SmartViewException with code 0.
   */
  public static Grid retrieve(IApsDataSource apsDataSourceProvider, String sessionID, RefreshGrid refreshGrid, EssGValue[][] gvals) throws SmartViewException {
    Grid retrieveGrid = null;
    QueryDescriptor retrieveGridQueryDescriptor = refreshGrid.getCubeView();
    Preference preference = refreshGrid.getPreferences();
    AnalyticColRowInfo colRowInfo = AnalyticUtil.calculateRowColValues(gvals);
    try {
      QueryDescriptor queryDesc = AnalyticUtil.buildQuery(apsDataSourceProvider, sessionID, gvals, colRowInfo, preference, refreshGrid.getGrid().getVaPerspectiveList(), refreshGrid);
      // The built query goes to a CubeViewProcessor bound to the request's original cube view,
      // which produces the descriptor that is actually executed.
      QueryDescriptor refreshGridQueryDescriptor = new CubeViewProcessor(apsDataSourceProvider, sessionID, retrieveGridQueryDescriptor).getCubeViewQuery(queryDesc);
      retrieveGrid = apsDataSourceProvider.executeQuery(sessionID, refreshGridQueryDescriptor);
    } catch (SmartViewException ex) {
        throw ex;
    } catch (Throwable throwable) {
      EssLogger.logError("com.ralnetia.smartview.resources.svMessages", "RETRIEVE_ERROR", new Object[] { throwable.getLocalizedMessage() }, "");
      EssLogger.writeException(throwable);
      throw new SmartViewException(0, throwable.getMessage(), throwable.getLocalizedMessage());
    } 
    return retrieveGrid;
  }
  
  /**
   * Follows the same query path as retrieve, with three differences: preferences come from the
   * cube view descriptor, buildQuery receives null instead of the RefreshGrid, and the executed
   * grid is converted to its asymmetric form before it is returned. Errors are logged under
   * REFRESH_ERROR.
   */
  public static Grid refresh(IApsDataSource apsDataSourceProvider, String sessionID, RefreshGrid refreshGrid, EssGValue[][] gvals) throws SmartViewException {
    Grid retrieveGrid = null;
    QueryDescriptor retrieveGridQueryDescriptor = refreshGrid.getCubeView();
    Preference preference = retrieveGridQueryDescriptor.getPreferences();
    AnalyticColRowInfo colRowInfo = AnalyticUtil.calculateRowColValues(gvals);
    try {
      QueryDescriptor queryDesc = AnalyticUtil.buildQuery(apsDataSourceProvider, sessionID, gvals, colRowInfo, preference, refreshGrid.getGrid().getVaPerspectiveList(), null);
      QueryDescriptor refreshGridQueryDescriptor = new CubeViewProcessor(apsDataSourceProvider, sessionID, retrieveGridQueryDescriptor).getCubeViewQuery(queryDesc);
      retrieveGrid = apsDataSourceProvider.executeQuery(sessionID, refreshGridQueryDescriptor);
      // The data source gets the first chance to build the asymmetric grid. A null return selects
      // the generic AsymmetricProcessor, so in both cases the asymmetric grid replaces the
      // executed one.
      Grid asymmetricGrid = apsDataSourceProvider.getAsymmetricGrid(refreshGrid, retrieveGrid);
      if (asymmetricGrid == null)
        asymmetricGrid = AsymmetricProcessor.getAsymmetricGrid(refreshGrid, retrieveGrid); 
      retrieveGrid = asymmetricGrid;
    } catch (SmartViewException ex) {
        throw ex;
    } catch (Throwable throwable) {
      EssLogger.logError("com.ralnetia.smartview.resources.svMessages", "REFRESH_ERROR", new Object[] { throwable.getLocalizedMessage() }, "");
      EssLogger.writeException(throwable);
      throw new SmartViewException(0, throwable.getMessage(), throwable.getLocalizedMessage());
    } 
    return retrieveGrid;
  }
  
  /**
   * Wraps a member in DESCENDANTS( ), adding square brackets only when AnalyticUtil does not see
   * it as a unique member name. For example, a plain name Year becomes DESCENDANTS([Year]), while
   * a unique name is inserted unchanged.
   */
  public static String getDescendantsFilter(String member) {
    boolean bUniqueMember = AnalyticUtil.isUniqueMember(member);
    StringBuffer sb = new StringBuffer("DESCENDANTS(");
    if (!bUniqueMember) {
      sb.append('[');
      sb.append(member);
      sb.append(']');
    } else {
      sb.append(member);
    } 
    sb.append(')');
    return sb.toString();
  }
  
  /**
   * Returns a new Preference on every call. getDefaultCubeView then changes its alias table and
   * alias table list, so a shared instance would carry those changes from one grid to the next.
   * The row-suppression check only fills the field when the new object has none.
   */
  public static Preference getDefaultPreference() {
    Preference defaultPreference = new Preference();
    defaultPreference.setIndent("2");
    defaultPreference.setNumFormat("");
    defaultPreference.setPovToolbar("floating");
    defaultPreference.setChildMember("1");
    defaultPreference.setAliasTableName("none");
    defaultPreference.setIncludeSelect("1");
    defaultPreference.setColSuppress(null);
    if (defaultPreference.getRowSuppress() == null)
      defaultPreference.setRowSuppress(new RowSuppression()); 
    ZoomIn zoomIn = new ZoomIn();
    zoomIn.setAncestor("bottom");
    zoomIn.setMode("children");
    defaultPreference.setZoomIn(zoomIn);
    return defaultPreference;
  }
  
  /**
   * Builds a starter grid from dimensions, default preferences, the alias table list, one 2x2
   * slice, and DESCENDANTS filters on usage-type 0 and 3 dimensions. Any Exception is only logged,
   * so the caller receives whatever dimGrid holds at that point, which may be partly built.
   */
  public static Grid getDefaultCubeView(IApsDataSource apsDataSourceProvider, DefaultGrid defaultGrid) {
    Grid grid = new Grid();
    Grid dimGrid = grid;
    try {
      dimGrid = apsDataSourceProvider.retrieveDefaultDimensions(defaultGrid);
      if (dimGrid == null) {
        dimGrid = new Grid();
        retrieveDefaultDimensions(apsDataSourceProvider, defaultGrid, dimGrid);
      } 
      Preference defaultPreference = getDefaultPreference();
      defaultPreference.setAliasTableName(AnalyticUtil.getAliasTable(defaultGrid));
      dimGrid.setPreferences(defaultPreference);
      // Writes the resolved dimensions back onto the request object, so defaultGrid is changed as
      // a side effect.
      defaultGrid.setDims(dimGrid.getDims());
      SVSession session = SVSession.borrowSession(defaultGrid.getSessionID());
      // A LinkedHashSet keeps none first and the listed tables in the order they were returned,
      // dropping duplicates. If listing fails, the list holds only none.
      LinkedHashSet<String> aliasSet = new LinkedHashSet<String>();
      aliasSet.add("none");
      String[] aliasTables = null;
      try {
        aliasTables = apsDataSourceProvider.listAliasTables(session.getStringSessionID());
        if (aliasTables != null && aliasTables.length > 0)
          for (int i = 0; i < aliasTables.length; i++)
            aliasSet.add(aliasTables[i]);  
      } catch (Exception e) {}
      aliasTables = new String[aliasSet.size()];
      aliasSet.toArray(aliasTables);
      defaultPreference.setAliasTables(aliasTables);
      Slice slice = new Slice();
      slice.setRows(2);
      slice.setCols(2);
      String vals[][] = new String[2][2];
      // Both arrays are indexed at 0 below, so the grid needs at least one dimension of usage type
      // 1 and one of usage type 2. If either is missing, the exception is caught by the outer
      // handler and no slice is set.
      Dimension measureDims[] = dimGrid.getDimensionsOfUsageType((short)2);
      Dimension colDims[] = dimGrid.getDimensionsOfUsageType((short)1);
      // Cell [0][1] holds the filter of the first usage-type 1 dimension and cell [1][0] that of
      // the first usage-type 2 dimension; [0][0] and [1][1] stay empty.
      vals[0][0] = "";
      vals[0][1] = getDescendantsFilter(colDims[0].getName().trim());
      vals[1][0] = getDescendantsFilter(measureDims[0].getName().trim());
      vals[1][1] = "";
      slice.setVals(vals);
      short types[][] = new short[2][2];
      types[0][0] = 7;
      types[0][1] = 0;
      types[1][0] = 0;
      types[1][1] = 2;
      slice.setTypes(types);
      String status[][] = new String[2][2];
      // The status and text grids must match the 2x2 shape of vals and types, so every cell is
      // filled explicitly.
      status[0][0] = status[0][1] = status[1][1] = status[1][0] = "0";
      slice.setStatusGrid(status);
      String text[][] = new String[2][2];
      text[0][0] = text[0][1] = text[1][1] = text[1][0] = "";
      slice.setTextGrid(text);
      Dimension povDims[] = dimGrid.getDimensionsOfUsageType((short)0);
      int j;
      // Each usage-type 0 dimension has its current POV value wrapped, and that filter also
      // becomes its single member. Usage-type 3 dimensions below get the same treatment on their
      // field, members and display.
      for (j = 0; j < povDims.length; j++) {
        String tempPOV = povDims[j].getPov();
        povDims[j].setPov(getDescendantsFilter(tempPOV));
        povDims[j].setMembers(new String[] { getDescendantsFilter(tempPOV) });
      } 
      Dimension pageDims[] = dimGrid.getDimensionsOfUsageType((short)3);
      for (j = 0; j < pageDims.length; j++) {
        String pageDim = getDescendantsFilter(pageDims[j].getField());
        pageDims[j].setField(pageDim);
        pageDims[j].setMembers(new String[] { pageDim });
        pageDims[j].setDisplay(pageDim);
      } 
      Vector<Slice> slices = new Vector<Slice>();
      slices.add(slice);
      dimGrid.setSlices(slices);
    } catch (Exception e) {
      EssLogger.writeException(e);
    } 
    grid = dimGrid;
    return grid;
  }
  
  /**
   * Chooses between two paths. With no dimensions or no cube view on the request, it builds a
   * starter grid through getDefaultCubeView. Otherwise it flattens the cube view's filters, runs
   * the query, and lets a CubeViewProcessor map the result back onto the cube view. EssException
   * is wrapped directly, SmartViewException passes through, and anything else is logged under
   * DEFAULTGRID_ERROR.
   */
  public static Grid getDefaultGrid(IApsDataSource apsDataSourceProvider, DefaultGrid defaultGrid) throws SmartViewException {
    Grid grid = new Grid();
    try {
      Vector dims = defaultGrid.getDims();
      if (dims == null || dims.size() == 0 || defaultGrid.getCubeView() == null) {
        // getDefaultCubeView below repeats the dimension lookup on its own, and only its grid is
        // returned from this branch.
        Grid cube = apsDataSourceProvider.retrieveDefaultDimensions(defaultGrid);
        if (cube == null) {
          cube = new Grid();
          retrieveDefaultDimensions(apsDataSourceProvider, defaultGrid, cube); 
        }
        if (cube != null)
          cube.setPreferences(defaultGrid.getPreferences()); 
        grid = getDefaultCubeView(apsDataSourceProvider, defaultGrid);
      } else {
        String sessionID = defaultGrid.getSessionID();
        QueryDescriptor refreshGridQueryDescriptor = defaultGrid.getCubeView();
        refreshGridQueryDescriptor.setSessionID(sessionID);
        refreshGridQueryDescriptor.setPreferences(refreshGridQueryDescriptor.getPreferences());
        CubeViewProcessor cubeViewProcessor = new CubeViewProcessor(apsDataSourceProvider, defaultGrid.getSessionID(), defaultGrid.getCubeView());
        // Filters are flattened in place on the descriptor before it is executed.
        CubeViewProcessor.flattenFilters(apsDataSourceProvider, refreshGridQueryDescriptor);
        Grid retrieveGrid = apsDataSourceProvider.executeQuery(sessionID, refreshGridQueryDescriptor);
        // Preferences are copied from the descriptor onto the result before getCubeViewGrid
        // reshapes it.
        retrieveGrid.setPreferences(refreshGridQueryDescriptor.getPreferences());
        grid = cubeViewProcessor.getCubeViewGrid(retrieveGrid);
      } 
    } catch (EssException e) {
      throw new SmartViewException(e);
    } catch (SmartViewException ex) {
        throw ex;
    } catch (Throwable throwable) {
      EssLogger.logError("com.ralnetia.smartview.resources.svMessages", "DEFAULTGRID_ERROR", new Object[] { throwable.getLocalizedMessage() }, "");
      EssLogger.writeException(throwable);
      throw new SmartViewException(0, throwable.getMessage(), throwable.getLocalizedMessage());
    } 
    return grid;
  }
  
  /**
   * Runs refresh once for each Slice in the request grid, building gvals from that slice and the
   * usage-type 0 dimensions; entries that are not a Slice are skipped. Each pass overwrites dims,
   * slices, grid type and warning on standardRepresentation, so with several slices only the last
   * refresh survives. With no slices the target is left untouched.
   */
  public static void refreshGrid(IApsDataSource apsDataSourceProvider, String sessionID, RefreshGrid refreshGrid, Grid standardRepresentation) throws SmartViewException {
    Grid refreshGrid_grid = refreshGrid.getGrid();
    Dimension dimsGrid[] = refreshGrid_grid.getDimensionsOfUsageType((short)0);
    for (Object obj : refreshGrid_grid.getSlices()) {
      if (obj instanceof Slice) {
        Slice slice = (Slice)obj;
        EssGValue gvals[][] = GridPrimitives.getEssGrid(refreshGrid_grid, slice, dimsGrid);
        Grid grid_refreshRetrievedGrid = refresh(apsDataSourceProvider, sessionID, refreshGrid, gvals);
        standardRepresentation.setDims(grid_refreshRetrievedGrid.getDims());
        standardRepresentation.setSlices(grid_refreshRetrievedGrid.getSlices());
        standardRepresentation.setGridType(grid_refreshRetrievedGrid.getGridType());
        standardRepresentation.setWarningMessage(grid_refreshRetrievedGrid.getWarningMessage());
      } 
    } 
  }
  
  /**
   * Appends dimensions from listDimensions to grid: the first gets a Column usage, the second a
   * Row usage, and later ones become POV dimensions unless their usCategory is 6 or 7. A null list
   * from the data source leaves grid unchanged.
   */
  protected static void retrieveDefaultDimensions(IApsDataSource apsDataSourceProvider, DefaultGrid defaultGrid, Grid grid) throws Exception {
    String sessionID = defaultGrid.getSessionID();
    String aliasTable = AnalyticUtil.getAliasTable(defaultGrid);
    EssMemberProperties dimsProps[] = apsDataSourceProvider.listDimensions(sessionID, aliasTable);
    if (dimsProps == null)
      return; 
    // A null list is treated as empty, because indexOf is called on it.
    Vector dims = defaultGrid.getDims();
    if (dims == null)
      dims = new Vector();
    if (dimsProps.length > 0) {
      Dimension dim = new Dimension();
      dim.setDisplay(GridPrimitives.getDescription(dimsProps[0], aliasTable));
      dim.setExpandedEx(false);
      dim.setHiddenEx(false);
      dim.setIdEx(dimsProps[0].dimNumber);
      dim.setMaxGenEx(dimsProps[0].usGen);
      dim.setName(GridPrimitives.getMemberName(dimsProps[0], aliasTable));
      dim.setUsage(new Column(String.valueOf(0)));
      grid.getDims().add(dim);
      // When the request already holds an equal dimension, its name is kept and the display is set
      // to that dimension's usage value instead of the description.
      int index = dims.indexOf(dim);
      if (index != -1) {
        Dimension d = (Dimension) dims.get(index);
        UsageType ut = d.getUsage();
        String usage = ut.getValue();
        dim.setName(d.getName());
        dim.setDisplay(usage);
      } 
    } 
    if (dimsProps.length > 1) {
      Dimension dim = new Dimension();
      dim.setDisplay(GridPrimitives.getDescription(dimsProps[1], aliasTable));
      dim.setExpandedEx(false);
      dim.setHiddenEx(false);
      dim.setIdEx(dimsProps[1].dimNumber);
      dim.setMaxGenEx(dimsProps[1].usGen);
      dim.setName(GridPrimitives.getMemberName(dimsProps[1], aliasTable));
      dim.setUsage(new Row(String.valueOf(0)));
      grid.getDims().add(dim);
      int index = dims.indexOf(dim);
      if (index != -1) {
        Dimension d = (Dimension) dims.get(index);
        UsageType ut = d.getUsage();
        String usage = ut.getValue();
        dim.setName(d.getName());
        dim.setDisplay(usage);
      } 
    } 
    // povs is true when the request has no cube view. In that case matched dimensions are forced
    // to a POV usage; otherwise they take the usage value of the matching request dimension.
    boolean povs = (defaultGrid.getCubeView() == null);
    for (int i = 2; i < dimsProps.length; i++) {
      if (dimsProps[i].usCategory != 6 && dimsProps[i].usCategory != 7) {
        Dimension dim = GridPrimitives.getPOVDimensionFor(dimsProps[i], aliasTable);
        int index = dims.indexOf(dim);
        if (index != -1) {
          Dimension d = (Dimension) dims.get(index);
          UsageType ut = d.getUsage();
          UsageType newUT = dim.getUsage();
          if (povs) {
            dim.setUsage(new POV(newUT.getValue()));
          } else {
            // The usage object held by dim is changed in place here rather than replaced.
            newUT.setValue(ut.getValue());
          } 
          String usage = d.getUsage().getValue();
          dim.setDisplay(usage);
        } 
        grid.getDims().add(dim);
      } 
    } 
  }
}
