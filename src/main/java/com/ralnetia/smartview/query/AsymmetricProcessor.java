package com.ralnetia.smartview.query;

import com.ralnetia.smartview.analytic.AnalyticDataPoint;
import com.ralnetia.smartview.analytic.Tuple;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridIndex;
import com.ralnetia.smartview.grid.GridLogic;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.Slice;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.xml.vo.RefreshGrid;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Fills an output grid from a source grid: data cells are matched by their set of members, header
 * cells by member name, and data rows that matched nothing are dropped.
 */
public class AsymmetricProcessor {

  /**
   * Get all data cell values from the source grid in a hash table
   * 
   * @param sourceGrid source grid
   * 
   * @return a hash table with key as data cell member tuple and value data point values in a DataCell object
   */
  protected static Hashtable getPointValues(Grid sourceGrid) {
    
    // Only the first slice is read; the grid must have at least one slice.
    Slice srcSlice = (Slice) sourceGrid.getSlices().get(0);
    Hashtable srcPointValues = new Hashtable();

    String[][] srcVals = srcSlice.getVals();
    boolean hasSrcVals = srcVals != null;

    short[][] srcTypes = srcSlice.getTypes();
    boolean hasSrcTypes = srcTypes != null;

    String[][] srcStatusGrid = srcSlice.getStatusGrid();
    boolean hasSrcStatusGrid = srcStatusGrid != null;

    String[][] srcTextGrid = srcSlice.getTextGrid();
    boolean hasSrcTextGrid = srcTextGrid != null;

    String[][] srcEnumGrid = srcSlice.getEnumGrid();
    boolean hasSrcEnumGrid = srcEnumGrid != null;

    String[][] srcFilterGrid = srcSlice.getFilterGrid();
    boolean hasSrcFilterGrid = srcFilterGrid != null;

    String[][] srcDataFormatGrid = srcSlice.getDataFormatGrid();
    boolean hasSrcDataFormatGrid = srcDataFormatGrid != null;

    String[] sourcePOVs = AnalyticDataPoint.getPOVs(sourceGrid);

    // numSrcVals is the first data column, equal to the number of row-header columns; numSrcTypes
    // is the first data row, equal to the number of column-header rows.
    int numSrcVals = GridPrimitives.getStartColFromGrid(sourceGrid);
    int numSrcTypes = GridPrimitives.getStartRowFromGrid(sourceGrid);
    int numCols = srcSlice.getCols();
    int numRows = srcSlice.getRows();

    // Build dataSourceTuple 
    String[] dataSourcePointMembers = new String[sourcePOVs.length + numSrcVals + numSrcTypes];
    // The member array has one slot per POV, row-header column and column-header row; for example
    // 2 POVs, 1 header column and 3 header rows give a 6-member tuple.
    for (int i = numSrcTypes; i < numRows; i++) {
      for (int j = numSrcVals; j < numCols; j++) {
         AnalyticDataPoint.populateCellTuple(srcVals,
             numSrcTypes,
             numSrcVals,
             i, 
             j,
             sourcePOVs,
             dataSourcePointMembers);

         // The key is a TreeSet of the cell's members, so a target cell matches whenever it names
         // the same members, wherever they sit; if two source cells give the same set, the later
         // one in row order wins.
         TreeSet dpTuple = Tuple.getTuple(dataSourcePointMembers);
         DataCell pointValue = new DataCell();
         // Each attribute grid is optional; a missing one leaves that DataCell field unset.
         if(hasSrcVals)
           pointValue.setVal(srcVals[i][j]);
         if(hasSrcTypes)
           pointValue.setType(srcTypes[i][j]);
         if(hasSrcStatusGrid)
           pointValue.setStat(srcStatusGrid[i][j]);
         if(hasSrcTextGrid)
           pointValue.setText(srcTextGrid[i][j]);
         if(hasSrcEnumGrid)
           pointValue.setEnumeration(srcEnumGrid[i][j]);
         if(hasSrcFilterGrid)
           pointValue.setFilter(srcFilterGrid[i][j]);
         if(hasSrcDataFormatGrid)
           pointValue.setFormat(srcDataFormatGrid[i][j]);
           
         srcPointValues.put(dpTuple, pointValue);
      } 
    }

    return srcPointValues;
  }

  /**
   * Populate data cell values for the first slice of data source grid
   * 
   * @param dataValues the data values for the first slice of data source grid
   * @param hasDataValues if the first slice of the grid has data values
   * @param types the types for the first slice of data source grid
   * @param hasTypes if the first slice of the grid has type info
   * @param statusGrid the status grid for the first slice of data source grid
   * @param hasStatusGrid if the first slice of the grid has status grid info
   * @param textGrid the text grid for the first slice of data source grid
   * @param hasTextGrid if the first slice of the grid has text grid info
   * @param enumGrid the enum grid for the first slice of data source grid
   * @param hasEnumGrid if the first slice of the grid has enum grid info
   * @param filterGrid the filter grid for the first slice of data source grid
   * @param hasFilterGrid if the first slice of the grid has filter grid info
   * @param formatGrid the format grid for the first slice of data source grid
   * @param hasFormatGrid if the first slice of the grid has format grid info
   * @param startRow the starting row from data source grid
   * @param maxRows the maximum rows in the first slice of data source grid
   * @param startCol the starting column from data source grid
   * @param maxCols the number of columns in the first slice of data source grid
   * @param dataPointValues hash table to keep the data values with MS PN tuple and data point value as key
   */
  private static void populateDataSourceMembers(
      String[][] dataValues, 
      boolean hasDataValues,
      short[][] types, 
      boolean hasTypes,
      String[][] statusGrid, 
      boolean hasStatusGird,
      String[][] textGrid, 
      boolean hasTextGrid,
      String[][] enumGrid, 
      boolean hasEnumGrid,
      String[][] filterGrid, 
      boolean hasFilterGrid,
      String[][] formatGrid, 
      boolean hasFormatGrid,
      int startRow, 
      int maxRows, 
      int startCol, 
      int maxCols,
      Hashtable dataPointValues) {

    // Keys are the header cell values, so a repeated member name keeps only the last cell read,
    // and a null cell value makes Hashtable.put throw NullPointerException.
    for (int i = startRow; i < maxRows; i++) {

      String[] dataRow = dataValues[i];
      // dataValues is indexed whatever its flag says, so it must be non-null here; the other
      // grids may be absent.
      short[] typeRow = hasTypes ? types[i] : null;
      String[] statusRow = hasStatusGird ? statusGrid[i] : null;
      String[] textRow = hasTextGrid ? textGrid[i] : null;
      String[] enumRow = hasEnumGrid ? enumGrid[i] : null;
      String[] formatRow = null;
      if (hasFormatGrid)
        formatRow = formatGrid[i];
      String[] filterRow = null;
      if (filterGrid != null)
        filterRow = filterGrid[i];
      
      for (int j = startCol; j < maxCols; j++) {
         String memberTuple = dataRow[j];
         DataCell dataCell = new DataCell();
         if(hasDataValues)
           dataCell.setVal(memberTuple);
         if(hasTypes)
           dataCell.setType(typeRow[j]);
         if(hasStatusGird)
           dataCell.setStat(statusRow[j]);
         if(hasTextGrid)
           dataCell.setText(textRow[j]);
         if(hasEnumGrid)
           dataCell.setEnumeration(enumRow[j]);
         if(hasFilterGrid && filterGrid != null)
           dataCell.setFilter(filterRow[j]);
         if(hasFormatGrid && formatGrid != null)
           dataCell.setFormat(formatRow[j]);
         dataPointValues.put(memberTuple, dataCell);
      }
    }
  }
  
  
  /**
   * Populate data cell values for the first slice of target grid
   * 
   * @param dataPointValues hash table to keep the data values with MS PN tuple and data point value as key
   * @param hasDataValues
   * @param hasTypes
   * @param hasStatusGrid
   * @param hasTextGrid
   * @param hasEnumGrid
   * @param hasFilterGrid
   * @param hasFormatGrid
   * @param startRow the starting row from target grid
   * @param maxRows the maximum rows from the first slice of target grid
   * @param startCol the starting column from target grid
   * @param maxCols the number of columns from the first slice of target grid
   * @param targetGrid the output grid retreived from the first query
   */
  private static void populateReturnMembers(
      Hashtable dataPointValues,
      boolean hasDataValues,
      boolean hasTypes,
      boolean hasStatusGrid,
      boolean hasTextGrid,
      boolean hasEnumGrid,
      boolean hasFilterGrid,
      boolean hasFormatGrid,
      int startRow, 
      int maxRows, 
      int startCol, 
      int maxCols,
      RefreshGrid targetGrid) {
    
    Grid grid = targetGrid.getGrid();
    Slice slice = (Slice) grid.getSlices().get(0);
    String[][] dataValues = slice.getVals();
    short[][] types = slice.getTypes();
    String[][] statusGrid = slice.getStatusGrid();
    String[][] textGrid = slice.getTextGrid();
    String[][] enumGrid = slice.getEnumGrid();
    String[][] formatGrid = slice.getDataFormatGrid();
    
    // Only header cells whose text is found in dataPointValues are changed; all other cells keep
    // their output values. The output's type, status, text, enum and format grids must be
    // non-null.
    for (int i = startRow; i < maxRows; i++) {

      String[] dataRow = dataValues[i];
      short[] typeRow = types[i];
      String[] statusRow = statusGrid[i];
      String[] textRow = textGrid[i];
      String[] enumRow = enumGrid[i];
      String[] formatRow = formatGrid[i];
      
      for (int j = startCol; j < maxCols; j++) {
         String memberTuple = dataRow[j];
         Object o = dataPointValues.get(memberTuple);
         if (o != null) {
           DataCell dataCell = (DataCell)o;
           // The flags describe the source grid, so an attribute the source lacked is left as it
           // is in the output.
           if(hasDataValues)
             dataRow[j] = dataCell.getVal();
           if(hasTypes)
             typeRow[j] = dataCell.getType();
           if(hasStatusGrid)
             statusRow[j] = dataCell.getStat();
           if(hasTextGrid)
             textRow[j] = dataCell.getText();
           if(hasEnumGrid)
             enumRow[j] = dataCell.getEnumeration();
           if(hasFormatGrid)
             formatRow[j] = dataCell.getFormat();
         }
      }
    }  
  }

  /**
   * Populate missing values to avoid nulls
   * 
   * @param outputGrid the output grid from the first query
   * @param sourceGrid the input grid from data source
   */
  private static void populateMemberAttributes(RefreshGrid outputGrid, Grid sourceGrid) {
    
    // Copies header attributes from source to output by member name in two passes: the
    // column-header band (rows above the data, data columns) and the row-header band (data rows,
    // columns left of the data). The corner above the row headers and left of the column headers
    // is covered by neither pass.
    Slice slice = (Slice) sourceGrid.getSlices().get(0);

    int numSrcVals = GridPrimitives.getStartColFromGrid(sourceGrid);
    int numSrcTypes = GridPrimitives.getStartRowFromGrid(sourceGrid);
    int numCols = slice.getCols();
    int numRows = slice.getRows();

    String[][] dataValues = slice.getVals();
    boolean hasDataValues = dataValues != null;
    
    short[][] types = slice.getTypes();
    boolean hasTypes = types != null;

    String[][] statusGrid = slice.getStatusGrid();
    boolean hasStatusGrid = statusGrid != null;

    String[][] textGrid = slice.getTextGrid();
    boolean hasTextGrid = textGrid != null;

    String[][] enumGrid = slice.getEnumGrid();
    boolean hasEnumGrid = enumGrid != null;

    String[][] filterGrid = slice.getFilterGrid();
    boolean hasFilterGrid = filterGrid != null;

    String[][] formatGrid = slice.getDataFormatGrid();
    boolean hasFormatGrid = formatGrid != null;
    
    //Populate the entire top part where we may have dim members from page dims 
    Hashtable srcPointValues = new Hashtable();
    populateDataSourceMembers(
        dataValues,
        hasDataValues,
        types,
        hasTypes,
        statusGrid,
        hasStatusGrid,
        textGrid,
        hasTextGrid,
        enumGrid,
        hasEnumGrid,
        filterGrid,
        hasFilterGrid,
        formatGrid,
        hasFormatGrid,
        0, //copy from the beginning of source grid
        numSrcTypes, //copy till the start point for data values from source grid
        numSrcVals, 
        numCols, 
        srcPointValues);
    
    //populate the left side where we may have row dim members
    populateDataSourceMembers(
        dataValues,
        hasDataValues,
        types,
        hasTypes,
        statusGrid,
        hasStatusGrid,
        textGrid,
        hasTextGrid,
        enumGrid,
        hasEnumGrid,
        filterGrid,
        hasFilterGrid,
        formatGrid,
        hasFormatGrid,
        numSrcTypes, //copy after the start point for data values from source grid
        numRows, //till the end of the source row set  
        0, 
        numSrcVals, 
        srcPointValues);
    //apply the collected member attributes to the top part of the output grid
    Grid outputPlanexGrid = outputGrid.getGrid();
    Slice outputSlice = (Slice) outputPlanexGrid.getSlices().get(0);
    // The header bands are located in the output grid by its own start row, start column and size,
    // not the source's.
    numSrcVals = GridPrimitives.getStartColFromGrid(outputPlanexGrid);
    numSrcTypes = GridPrimitives.getStartRowFromGrid(outputPlanexGrid);
    numCols = outputSlice.getCols();
    numRows = outputSlice.getRows();
    populateReturnMembers(
        srcPointValues,
        hasDataValues,
        hasTypes,
        hasStatusGrid,
        hasTextGrid,
        hasEnumGrid,
        hasFilterGrid,
        hasFormatGrid,
        0,
        numSrcTypes,
        numSrcVals,
        numCols,
        outputGrid);
    
    // apply them to the left side of the output grid
     populateReturnMembers(
        srcPointValues,
        hasDataValues,
        hasTypes,
        hasStatusGrid,
        hasTextGrid,
        hasEnumGrid,
        hasFilterGrid,
        hasFormatGrid,
        numSrcTypes,
        numRows,
        0,
        numSrcVals,
        outputGrid);
  }
  
  /**
   * Get generations for the source grid
   * 
   * @param sourceGrid source grid
   * 
   * @return a hash table holding cell position in slice by ordinal and its generation as a value
   */
  private static Hashtable getGenerationsTable(Grid sourceGrid){
    Hashtable genTable = new Hashtable();
    Slice srcSlice = (Slice) sourceGrid.getSlices().get(0);
    // Each entry has the form "ordinal=generation"; the ordinal is turned into a cell position and
    // the generation is keyed by that cell's value, so "7=2" maps the value of cell 7 to "2". A
    // repeated value keeps the last entry.
    String[] genArray = srcSlice.getGenerations();
    if(genArray != null){
      String[][] targetVals = srcSlice.getVals();
      for(int i=0; i< genArray.length; i++)
      {
       String gen = genArray[i];
       // A malformed entry (no '=', non-numeric ordinal, position outside the grid, null cell
       // value) throws and is skipped, so the remaining entries are still read.
       try{
         String[] tokens = gen.split("=");
         GridIndex index = GridLogic.getGridIndexForOrdinal(srcSlice.getRows(), srcSlice.getCols(), Integer.parseInt(tokens[0]));
         genTable.put(targetVals[index.row][index.column], tokens[1]);
       }catch(Exception e){
         //Ignore. Just skip
       }
      }
    }
    return genTable;
  }
  
  /**
   * Populates the AsymmetricGrid 
   * 
   * @param outputGrid the output grid from the first query
   * 
   * @param sourceGrid the input grid from data source
   * 
   * @return Returns the updated grid to be sent to the client
   */
  public static Grid getAsymmetricGrid(RefreshGrid outputGrid, Grid sourceGrid) {

    // Get the data point values
    Hashtable dataPointValues = getPointValues(sourceGrid);
    
    // Get the generations for source grid
    Hashtable genTable = getGenerationsTable(sourceGrid);

    // Populate the member attribute values to avoid nulls
    populateMemberAttributes(outputGrid, sourceGrid);

    // Everything needed from the source grid is read before its slice vector is cleared further
    // down; the caller's sourceGrid ends up with no slices.
    Grid targetGrid = outputGrid.getGrid();
    
    // keep the data dims
    targetGrid.setDims(sourceGrid.getDims());
    
    Slice targetSlice = (Slice) targetGrid.getSlices().get(0);
    Slice srcSlice = (Slice) sourceGrid.getSlices().get(0);
    
    //populate enumerations in 'targetSlice' from source grid
    targetSlice.setSmartListEnumerations(srcSlice.getSmartListEnumerations());
    
    //populate gens for all columns
    LinkedHashMap srcMaxGens = srcSlice.getMaxGens();
    // targetMaxGens must be non-null; source entries replace target entries that have the same
    // key.
    LinkedHashMap targetMaxGens = targetSlice.getMaxGens();
    if(srcMaxGens != null)
      targetMaxGens.putAll(srcMaxGens);
    
    // Source slices, cleared once the data points are copied
    Vector slices = sourceGrid.getSlices();
    
    String[] targetPOVs = AnalyticDataPoint.getPOVs(targetGrid);

    String[][] targetVals = targetSlice.getVals();
    short[][] targetTypes = targetSlice.getTypes();
    String[][] targetStatusGrids = targetSlice.getStatusGrid();
    String[][] targetTextGrids = targetSlice.getTextGrid();
    String[][] targetEnumGrids = targetSlice.getEnumGrid();
    String[][] targetFilterGrids = targetSlice.getFilterGrid();
    String[][] targetDataFormatGrids = targetSlice.getDataFormatGrid();
    
    int numTargetVals = GridPrimitives.getStartColFromGrid(targetGrid);
    int numTargetTypes = GridPrimitives.getStartRowFromGrid(targetGrid);
    int numCols = targetSlice.getCols();
    int numRows = targetSlice.getRows();

    // Same layout as the source tuple: POV members plus one slot per header column and header row.
    String[] targetDataPointTuple = new String[targetPOVs.length + numTargetVals + numTargetTypes];

    //Track the visited rows and columns
    LinkedHashSet visitedRowIndexes = new LinkedHashSet();
    LinkedHashSet visitedColIndexes = new LinkedHashSet();
    
    int[] filledDataPtColIndexes = new int[numTargetVals];
    int[] filledDataPtRowIndexes = new int[numTargetTypes];
    // Only the data area is walked; a row or column is marked visited once any of its cells finds
    // a source value.
    for (int i = numTargetTypes; i < numRows; i++) {
      for (int j = numTargetVals; j < numCols; j++) {

         // Populate target data point member tuple from data point
         AnalyticDataPoint.populateCellTuple(targetVals,
             numTargetTypes,
             numTargetVals,
             i, 
             j,
             targetPOVs,
             filledDataPtColIndexes, 
             filledDataPtRowIndexes,
             targetTypes,
             targetStatusGrids,
             targetTextGrids,
             targetEnumGrids,
             targetDataFormatGrids,
             targetDataPointTuple);

         TreeSet dpTuple = Tuple.getTuple(targetDataPointTuple);

         // The lookup works because TreeSet equality compares contents, so a newly built set finds
         // the stored key.
         DataCell dataCell = (DataCell) dataPointValues.get(dpTuple);
         if(dataCell != null){
         
           //Add the row and column to the visited indexes
           visitedRowIndexes.add(new Integer(i));
           visitedColIndexes.add(new Integer(j));
            
           //populate data values in target grid
           targetVals[i][j] = dataCell.getVal();
           targetTypes[i][j] = dataCell.getType();
           targetStatusGrids[i][j] = dataCell.getStat();
           targetTextGrids[i][j] = dataCell.getText();
           targetEnumGrids[i][j] = dataCell.getEnumeration();
           targetDataFormatGrids[i][j] = dataCell.getFormat();
         }else{
          // An unmatched cell keeps its existing values and does not mark its row or column
          // visited.
          EssLogger.logDebug( "Cannot locate data point " +dpTuple.toString());
         }

      }
    }
    
    //Clear data points from source grid
    dataPointValues.clear();
    // This empties the source grid's own slice vector, so nothing can be read from sourceGrid's
    // slices after this point.
    slices.clear();
    
    //Check if we can to shift things around and discard the unvisted part aka. holes
    int numVisitedRows = visitedRowIndexes.size();
    int numVisitedCols = visitedColIndexes.size();

    // Header rows are kept, so for example 2 header rows and 4 visited data rows give 6 rows.
    int numRowsUpdated = numVisitedRows + numTargetTypes;
    // Compaction runs only when both visited counts are below the slice's total row and column
    // counts, which include the header rows and columns; otherwise the grid and its generations
    // are left as they are.
    if(numVisitedRows < targetSlice.getRows() && numVisitedCols < targetSlice.getCols()){

      String[][] updatedVals = new String[numRowsUpdated][];
      short[][] updatedTypes = new short[numRowsUpdated][];
      String[][] updatedStatusGrids = new String[numRowsUpdated][];
      String[][] updatedTextGrids = new String[numRowsUpdated][];
      String[][] updatedEnumGrids = new String[numRowsUpdated][];
      String[][] updatedDataFormatGrids = new String[numRowsUpdated][];
      
      //Copy the row tuples first plus the 'numTargetTypes' header rows
      System.arraycopy(targetVals, 0, updatedVals, 0, numTargetTypes);
      System.arraycopy(targetTypes, 0, updatedTypes, 0, numTargetTypes);
      System.arraycopy(targetStatusGrids, 0, updatedStatusGrids, 0, numTargetTypes);
      System.arraycopy(targetTextGrids, 0, updatedTextGrids, 0, numTargetTypes);
      System.arraycopy(targetEnumGrids, 0, updatedEnumGrids, 0, numTargetTypes);
      System.arraycopy(targetDataFormatGrids, 0, updatedDataFormatGrids, 0, numTargetTypes);
      
      int index = numTargetTypes;
      // Visited data rows are kept in their original order; unvisited rows are dropped.
      for(int i = numTargetTypes; i<numRows; i++)
      {
        Integer rowIdx = new Integer(i);
        if(visitedRowIndexes.contains(rowIdx)){
          
          updatedVals[index] = targetVals[i];
          updatedTypes[index] = targetTypes[i];
          updatedStatusGrids[index] = targetStatusGrids[i];
          updatedTextGrids[index] = targetTextGrids[i];
          updatedEnumGrids[index] = targetEnumGrids[i];
          updatedDataFormatGrids[index] = targetDataFormatGrids[i];
          if (targetFilterGrids != null)
            targetFilterGrids[index] = targetFilterGrids[i];
          index++;
          
        }
      }
      
      int numUpdatedColumns =  numTargetVals + numVisitedCols;
      for(int i = 0; i < numRowsUpdated; i++){
        
        //create each row of 'numUpdatedColumns'
        String[] head = new String[numUpdatedColumns];
        short[] dataTypes = new short[numUpdatedColumns];
        String[] status = new String[numUpdatedColumns];
        String[] text = new String[numUpdatedColumns];
        String[] enumerations = new String[numUpdatedColumns];
        String[] dataFormats = new String[numUpdatedColumns];
        
        String[] row = updatedVals[i];
        short[] rowDataTypes = updatedTypes[i];
        String[] rowStatus = updatedStatusGrids[i];
        String[] rowText = updatedTextGrids[i];
        String[] rowEnum = updatedEnumGrids[i];
        String[] rowDataFormats = updatedDataFormatGrids[i];
       
        //Copy the column tuples first
        System.arraycopy(row, 0, head, 0, numTargetVals);
        System.arraycopy(rowDataTypes, 0, dataTypes, 0, numTargetVals);
        System.arraycopy(rowStatus, 0, status, 0, numTargetVals);
        System.arraycopy(rowText, 0, text, 0, numTargetVals);
        System.arraycopy(rowEnum, 0, enumerations, 0, numTargetVals);
        System.arraycopy(rowDataFormats, 0, dataFormats, 0, numTargetVals);
        
        index = numTargetVals;
        
        for(int j = numTargetVals; j< numCols; j++)
        {
          Integer colIdx = new Integer(j);
          if(visitedColIndexes.contains(colIdx)){

            head[index] = row[j];
            dataTypes[index] = rowDataTypes[j];
            status[index] = rowStatus[j];
            text[index] = rowText[j];
            enumerations[index] = rowEnum[j];
            dataFormats[index] = rowDataFormats[j];
            index++;
            
          }
        }
      }
      
      //reset the grid 
      targetSlice.setRows(numVisitedRows + numTargetTypes);
      targetSlice.setVals(updatedVals);
      targetSlice.setTypes(updatedTypes);
      targetSlice.setStatusGrid(updatedStatusGrids);
      targetSlice.setTextGrid(updatedTextGrids);
      targetSlice.setEnumGrid(updatedEnumGrids);
      targetSlice.setDataFormatGrid(updatedDataFormatGrids);
      
      // populate generations
      int re_rows = targetSlice.getRows();
      int re_cols = targetSlice.getCols();

      GridIndex indexHolder = new GridIndex();
      Vector outputGens = new Vector();

      for (int j = 0; j < re_rows; j++) {
        for (int k = 0; k < re_cols; k++) {
          // find data cells
          if (updatedTypes[j][k] == 0) {
            Object gen = genTable.get(updatedVals[j][k]);
            if (gen != null) {
              indexHolder.row = j;
              indexHolder.column = k;
              StringBuffer b = new StringBuffer();
              // Ordinals are computed from the compacted row count, so they match the reset grid.
              b.append(GridLogic.getOrdinalForGridIndex(re_rows, re_cols, indexHolder));
              b.append('=');
              b.append(gen.toString());
              outputGens.add(b.toString());
              gen = null;
            }
          }

        }
      }
      String[] generations = new String[outputGens.size()];
      outputGens.toArray(generations);
      targetSlice.setGenerations(generations);
      
      // free resources
      outputGens.clear();
    }
    
    return targetGrid;
  }
}
