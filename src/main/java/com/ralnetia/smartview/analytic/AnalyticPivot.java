package com.ralnetia.smartview.analytic;

import com.ralnetia.api.base.EssException;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.admin.IApsDataSource;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.POV;
import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.grid.Slice;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.xml.vo.DimensionDescriptor;
import com.ralnetia.smartview.xml.vo.GridToPOV;
import com.ralnetia.smartview.xml.vo.GridToPOVOut;
import com.ralnetia.smartview.xml.vo.POVToGrid;
import com.ralnetia.smartview.xml.vo.PivotGrid;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;

import java.util.Iterator;
import java.util.Vector;

/**
 * AnalyticPivot: Call this class to handle the method(s) to execute
 *                the pivot request
 */
public class AnalyticPivot {	
  private static final String RESOURCE_BASE = "com.ralnetia.smartview.resources.svMessages";
  private static final String PIVOTGRID_ERROR_KEY = "PIVOTGIRD_ERROR";
  private static final String PROCESSPIVOT_ERROR_KEY = "PROCESSPIVOT_ERROR";
  private static final String GRIDTOPOV_ERROR_KEY = "GRIDTOPOV_ERROR";
  private static final String PROCESS_GRIDTOPOV_ERROR_KEY = "PROCESS_GRIDTOPOV_ERROR";
  
	protected static final String BLANK = "";
	
  /**
   * ****************************************************************************
   * Pivot Grid
   * ****************************************************************************
   * <p/>
   * Pivots a columns with a row 
   * 
   * @param dataSource			the data source object
   * @param connId				the connection id
   * @param pivotDimName    	dimension name to be pivoted
   * @param mbrs				selected members
   * @param axis				row or col
   * @param pivotGrid			the pivot grid request
   * @param output				output grid
   */
  public static void pivotGrid(
	  IApsDataSource dataSource,
	  String connId,
      String pivotDimName,
	  String[] mbrs,
	  String axis,	  	
	  PivotGrid pivotGrid,  	
	  Grid output)
	throws SmartViewException {  
    try {
	  EssGValue[][] essGValues = null;
      Grid outGrid = pivotGrid.getGrid();
      Dimension[] cDims = outGrid.getDimensionsOfUsageType((short) 0);
  	  Vector slices = outGrid.getSlices();
  	  Object slice = null;
  	  for (final Iterator it = slices.iterator(); it.hasNext();) {
  		  slice = it.next();
  		  if (slice instanceof Slice) {
  			  Slice aSlice = (Slice)slice;
  			  essGValues = GridPrimitives.getEssGrid(outGrid, aSlice, cDims);

  			  EssGDataRange startRange = null;
  			  EssGDataRange endRange = null;
  			  Dimension xDim = null;

  			  // mbrs must hold at least one member. An empty array fails here and is rethrown as a
  			  // SmartViewException with code 0.
  			  xDim = GridPrimitives.getPivotDimension(outGrid, pivotDimName, mbrs[0], connId);	
  			  startRange = GridPrimitives.getPivotStartRange(xDim, aSlice, pivotDimName, connId);

  			  endRange = GridPrimitives.getPivotEndRange(aSlice, pivotDimName, axis, connId);

  			  EssGDataRange startRangeAdjusted = GridPrimitives.adjustEssGDataRange(startRange);
  			  EssGDataRange endRangeAdusted = GridPrimitives.adjustEssGDataRange(endRange);

  			  // Both ranges were adjusted above. processPivot compares them against header
  			  // positions computed from these same essGValues, so both must describe the same
  			  // grid.
  			  Grid result = processPivot(dataSource, connId, pivotGrid.getCubeView(), essGValues, outGrid.getDims(), outGrid.getPreferences(), startRangeAdjusted, endRangeAdusted, outGrid.getVaPerspectiveList());
  			  
  			  // Each Slice overwrites output, so when several slices are present the last non-null
  			  // result is what the caller sees.
  			  if (result != null) {
  			    output.setDims(result.getDims());
  			    output.setGridType(result.getGridType());
  			    output.setSlices(result.getSlices());
                          output.setWarningMessage(result.getWarningMessage());
  			  }
  		  }
  	  }
    } catch (EssException ee) {
      throw new SmartViewException(ee);
    } catch (SmartViewException se) {
      throw se;
    } catch (Throwable t) {
	  EssLogger.logError(RESOURCE_BASE, PIVOTGRID_ERROR_KEY, new Object[]{
	    t.getMessage()},BLANK);
      EssLogger.writeException(t);
      throw new SmartViewException(0, t.getMessage(),
                                   t.getLocalizedMessage());
    }
  }

  /**
   * ****************************************************************************
   * Process Pivot
   * ****************************************************************************
   * <p/>
   * Process the pivot call.
   *
   * @param dataSource           the data source the query is executed on.
   * @param connId               APS connection Id.
   * @param cubeView             is the QueryDescriptor with no POV.
   * @param aEssGValues          the grid values
   * @param dims                 the grid dimensions
   * @param preference           the grid preferences
   * @param startRange           range of the dimension being pivoted
   * @param endRange             range the dimension is pivoted to
   * @param vaPerspectiveList    the varying attribute perspectives
   * @return the resulting grid
   * @throws SmartViewException
   */
  protected static Grid processPivot(IApsDataSource dataSource,
                                 String connId,
                                 QueryDescriptor cubeView,
                                 EssGValue[][] aEssGValues,
                                 Vector dims,
								 Preference preference,
								 EssGDataRange startRange,
								 EssGDataRange endRange,
								 Vector vaPerspectiveList)
    throws SmartViewException {
  try
  {
	  // Header positions come from the grid values themselves, and both range checks below are
	  // measured against them.
	  AnalyticColRowInfo colRowInfo =
		  AnalyticUtil.calculateRowColValues(aEssGValues);

	  boolean bCompareColumn;
	  // A start column left of the first column-header column means the pivoted dimension sits in
	  // the row-header area, so it is handled as a row dimension. Otherwise it is handled as a
	  // column dimension.
	  if (startRange.columnStart < colRowInfo.getStartColForCols())
        bCompareColumn = true;
	  else
		bCompareColumn = false;

	  QueryDescriptor queryDescriptor =
		  AnalyticUtil.buildQuery(dataSource, connId, aEssGValues, colRowInfo, preference, vaPerspectiveList, null);

	  Vector pvitRows = queryDescriptor.getRows();
	  Vector pvCols = queryDescriptor.getCols();
	  DimensionDescriptor pivotobj = null;
	  // The else further down pairs with this outer if, not the inner one, because the inner if
	  // already has its own else. Keep the nesting as it is when editing.
	  if (bCompareColumn)
	    if (endRange.columnStart >= colRowInfo.getStartColForCols())
	    {
	      // Row descriptors are indexed by grid column, and column descriptors by grid row minus
	      // one. For example, a column dimension on grid row 1 is index 0 in pvCols.
	      pivotobj = AnalyticUtil.deleteDimensionDescriptor(pvitRows, (int)startRange.columnStart);
	      AnalyticUtil.insertDimensionDescriptor(pvCols, (int)endRange.rowStart - 1, pivotobj);
	    }
	    else
	    {
	      pivotobj = AnalyticUtil.deleteDimensionDescriptor(pvitRows, (int)startRange.columnStart);
	      // The insert index applies to pvitRows after the removal above, so indexes past the
	      // removed entry have already shifted down by one.
	      AnalyticUtil.insertDimensionDescriptor(pvitRows, (int)endRange.columnStart, pivotobj);
	    }
	  else
		if (endRange.rowStart >= colRowInfo.getStartRowForRows())
	    {
		  pivotobj = AnalyticUtil.deleteDimensionDescriptor(pvCols, (int)startRange.rowStart - 1);
	      AnalyticUtil.insertDimensionDescriptor(pvitRows, (int)endRange.columnStart, pivotobj);
	    }
	    else
	    {
	      pivotobj = AnalyticUtil.deleteDimensionDescriptor(pvCols, (int)startRange.rowStart - 1);
	      AnalyticUtil.insertDimensionDescriptor(pvCols, (int)endRange.rowStart - 1, pivotobj);
	    }

        return dataSource.executeQuery(connId, queryDescriptor);
  }
  catch (SmartViewException se) {
    throw se;
  }
  catch (Throwable t) {
	EssLogger.logError(RESOURCE_BASE, PROCESSPIVOT_ERROR_KEY, new Object[]{
	    t.getMessage()},BLANK);
    EssLogger.writeException(t);
    throw new SmartViewException(0, t.getMessage(),
                                 t.getLocalizedMessage());
  }
  }

	/**
	 * ***************************************************************************
	 * POV To Grid
	 * ***************************************************************************
	 * <p>
	 * Call the adapter
	 * 
	 * @param dataSource		the data source object 
	 * @param connId			the connection id
	 * @param newMbr        	new selected member from POV
	 * @param dim             	dimension name in POV
	 * @param axis            	row or col
	 * @param memberSelection	list of selected members
	 * @param povToGrid			the pov to grid request
	 * @param output			output grid
	 */
	public static void POVToGrid(IApsDataSource dataSource,
              String connId,
              String newMbr,
              String dim,
              String axis,
              String[] memberSelection, 
              POVToGrid povToGrid, 
              Grid output)
	throws SmartViewException {
		// This method has no catch block, so runtime exceptions from the calls below reach the
		// caller unwrapped.
		Object slice = null;		
		Grid povResponseGrid = povToGrid.getGrid();
		Dimension[] dims = povResponseGrid.getDimensionsOfUsageType((short) 0);
		
		Vector slices = povResponseGrid.getSlices();
		for (final Iterator it = slices.iterator(); it.hasNext();) {
			slice = it.next();

			if (slice instanceof Slice) {
		  	    Slice aSlice = (Slice)slice;
				int func = 0;
				EssGValue[][] aEssGValues = null;
        try {
          // A non-numeric newMbr is not an error; func simply stays 0.
          func = Integer.parseInt(newMbr);
        }
        catch (NumberFormatException ne) { } //ignore the error here.

		      // Validation runs before any grid is built, so a rejected dimension stops the
		      // request before the retrieve.
		      dataSource.validatePOVToGrid(connId, dim);
                    
		      // The comparison ignores case. Any axis other than "col" is treated as a row.
		      if ( axis.equalsIgnoreCase("col"))
		        aEssGValues =
		          GridPrimitives.getEssGridPlusMbr(povResponseGrid, aSlice,dims,
		                                           dim, memberSelection, true, func);
		      else
		        aEssGValues =
		          GridPrimitives.getEssGridPlusMbr(povResponseGrid, aSlice,dims,
		                                           dim, memberSelection, false, func);

		      Grid result = AnalyticRefresh.retrieve(dataSource, connId, povToGrid, aEssGValues);

		      // As in pivotGrid, each Slice overwrites output and the last non-null result wins.
		      if (result != null) {
		        output.setDims(result.getDims());
		        output.setGridType(result.getGridType());
		        output.setSlices(result.getSlices());
			  output.setWarningMessage(result.getWarningMessage());
		      }

			}
		}
	}

  /**
   * ****************************************************************************
   * Grid To POV
   * ****************************************************************************
   * <p/>
   * Call the adapter
   * 
   * @param dataSource		the data source object 
   * @param connId			the connection id
   * @param dim             dimension name
   * @param gridToPov		the grid to pov request
   * @param output			grid to pov output object
   */
  public static void GridToPOV(IApsDataSource dataSource,
                               String connId,
                               String dim,
                               GridToPOV gridToPov,
                               GridToPOVOut output)
    throws SmartViewException {
  try {
    EssGValue[][] essGValues;
    Object slice;
    Object context[];
    Grid result = null;
    Grid povResponseGrid = gridToPov.getGrid();
    Dimension[] dims = povResponseGrid.getDimensionsOfUsageType((short) 0);

    Vector slices = povResponseGrid.getSlices();
    for (final Iterator it = slices.iterator(); it.hasNext();) {
      slice = it.next();

      if (slice instanceof Slice) {
  	    Slice aSlice = (Slice)slice;
        essGValues = GridPrimitives.getEssGrid(povResponseGrid, aSlice, dims);
        context =
          GridPrimitives.getFirstMemberEssRange(povResponseGrid, aSlice, dim, connId);

        // Slots 0 to 3 are used below as Dimension, EssGDataRange[], member name and member
        // selection. A slice whose context is not exactly five non-null entries is skipped without
        // error.
        if ((context.length != 5) ||
            context[0] == null ||
            context[1] == null ||
            context[2] == null ||
            context[3] == null ||
            context[4] == null)
          continue;

        EssGDataRange[] range = (EssGDataRange[])context[1];
        int rangeLen = range.length;

        // The ranges are adjusted in place inside the array held by context[1].
        for (int i = 0; i < rangeLen; i ++)
          range[i] = GridPrimitives.adjustEssGDataRange(range[i]);

        result =
          processGridToPOV(dataSource , connId, gridToPov.getCubeView(), essGValues, 
                           povResponseGrid.getPreferences(), range, povResponseGrid.getVaPerspectiveList(), (String)context[2]);
        if (result != null) {
          result.setCube(povResponseGrid.getCube());
          result.setDims(result.getDims());
          result.setPreferences(povResponseGrid.getPreferences());

          Dimension povDim = (Dimension)context[0];
          String newMbr = (String)context[2];
          String[] memberSelection = (String[])context[3];

          // This changes the usage of the Dimension object held in context[0] to POV.
          povDim.setUsage(new POV(povDim.getName()));

          output.setDim(povDim.getName());
          output.setMbrs(SvUtil.getSeperatedString(memberSelection));
          output.setSelectedMbr(newMbr);
        }
      }
    }

    // This is set once after the loop. It holds the result of the last slice that reached
    // processGridToPOV, or null if no slice did.
    output.setGrid(result);
  } catch (EssException ee) {
    throw new SmartViewException(ee);
  } catch (SmartViewException se) {
    throw se;
  } catch (Throwable t) {
	EssLogger.logError(RESOURCE_BASE, GRIDTOPOV_ERROR_KEY, new Object[]{
	    t.getMessage()},BLANK);
    EssLogger.writeException(t);
    throw new SmartViewException(0, t.getMessage(),
                                 t.getLocalizedMessage());
  }
  }

  /**
   * ****************************************************************************
   * Process Grid To Pov
   * ****************************************************************************
   * <p/>
   * Process the gridtopov call.
   *
   * @param dataSource           the data source the query is executed on.
   * @param connId               APS connection Id.
   * @param cubeView             is the QueryDescriptor with no POV.
   * @param aEssGValues          the grid values
   * @param preference           the grid preferences
   * @param range                ranges of the dimension moved to the POV
   * @param vaPerspectiveList    the varying attribute perspectives
   * @param newMbr               member selected for the dimension in the POV
   * @return the resulting grid
   * @throws SmartViewException
   */
  protected static Grid processGridToPOV(IApsDataSource dataSource,
                                 String connId,
                                 QueryDescriptor cubeView,
                                 EssGValue[][] aEssGValues,
								 Preference preference,
                                 EssGDataRange[] range,
                                 Vector vaPerspectiveList,
                                 String newMbr)
    throws SmartViewException {
  try
  {
	  AnalyticColRowInfo colRowInfo =
		  AnalyticUtil.calculateRowColValues(aEssGValues);

      boolean bCompareColumn;
      // Only the first range decides row or column handling, so range must not be empty.
      if (range[0].columnStart < colRowInfo.getStartColForCols())
        bCompareColumn = true;
      else
		bCompareColumn = false;

	  QueryDescriptor queryDescriptor =
                    AnalyticUtil.buildQuery(dataSource, connId, aEssGValues, colRowInfo,
							preference, vaPerspectiveList, null);

	  Vector povs = null;
	  Vector pvitRows = queryDescriptor.getRows();
	  Vector pvCols = queryDescriptor.getCols();
	  DimensionDescriptor pivotobj = null;
	  povs = queryDescriptor.getPovs();
      if (bCompareColumn)
      {
        // Validation runs on the descriptor before it is removed, so a rejected dimension leaves
        // the rows and columns untouched.
        dataSource.validateGridToPOV((DimensionDescriptor)pvitRows.get((int)range[0].columnStart));
	    pivotobj = AnalyticUtil.deleteDimensionDescriptor(pvitRows, (int)range[0].columnStart);
	    // The removed descriptor is appended to the POV list. Without a newMbr it keeps the
	    // members it had on the grid.
	    povs.add(pivotobj);
        if (newMbr != null) {
          String[] newMembers = { newMbr };
          pivotobj.setMembers(newMembers);
        }
      }
      else
      {
        // Column descriptors are indexed by grid row minus one, matching processPivot.
        dataSource.validateGridToPOV((DimensionDescriptor)pvCols.get((int)range[0].rowStart - 1));
		pivotobj = AnalyticUtil.deleteDimensionDescriptor(pvCols, (int)range[0].rowStart - 1);
	    povs.add(pivotobj);
        if (newMbr != null) {
          String[] newMembers = { newMbr };
          pivotobj.setMembers(newMembers);
        }
      }

        // The query runs with the modified row, column and POV lists of queryDescriptor.
        return dataSource.executeQuery(connId, queryDescriptor);
  }
  catch (SmartViewException se) {
    throw se;
  }
  catch (Throwable t) {
	EssLogger.logError(RESOURCE_BASE, PROCESS_GRIDTOPOV_ERROR_KEY, new Object[]{
	    t.getMessage()},BLANK);
    EssLogger.writeException(t);
    throw new SmartViewException(0, t.getMessage(),
                                 t.getLocalizedMessage());
  }
  }
  
}
