package com.ralnetia.smartview.ext.obiee;

import com.ralnetia.smartview.analytic.AnalyticDataPoint;
import com.ralnetia.smartview.analytic.Tuple;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.Slice;
import com.ralnetia.smartview.query.DataCell;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.xml.vo.RefreshGrid;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeSet;
import java.util.Vector;

/** 
 * Utility class that provides support for Asymmetric Grids.
 * It maps the data cells and member metadata of a data source grid onto
 * the grid of the original request and drops the rows and columns that
 * received no data.
 */
public class OBIAsymmetricProcessor {
    /**
     * Returns a hashtable of data cells with tuples as the keys.  The linked list is used to handle
     * duplicate tuples.
     * 
     * @param grid The grid to process.
     * @return A hashtable of data cells with tuples as the keys.
     */
    protected static Hashtable getPointValues( Grid grid ) {
         // Only the first slice is read. Each data cell is filed under the tuple built from its
         // header members plus the POV members.
         Slice slice = (Slice) grid.getSlices().get( 0 );
         Hashtable pointValues = new Hashtable();
         
         String[][] vals = slice.getVals();
         boolean hasVals = vals != null;
         
         short[][] types = slice.getTypes();
         boolean hasTypes = types != null;
         
         String[][] statusGrid = slice.getStatusGrid();
         boolean hasStatus = statusGrid != null;
         
         String[][] textGrid = slice.getTextGrid();
         boolean hasText = textGrid != null;
         
         String[][] enumGrid = slice.getEnumGrid();
         boolean hasEnum = enumGrid != null;
         
         String[][] filterGrid = slice.getFilterGrid( );
         boolean hasFilter = filterGrid != null;
         
         String[] poVs = AnalyticDataPoint.getPOVs( grid );
         
         int startColFromGrid = GridPrimitives.getStartColFromGrid( grid );
         int startRowFromGrid = GridPrimitives.getStartRowFromGrid( grid );
         
         int cols = slice.getCols();
         int rows = slice.getRows();
         
         // One slot per POV member, per row-header column and per column-header row, reused for
         // every cell. For example, 2 POVs, 1 row-header column and 2 column-header rows give 5
         // slots.
         String[] tupleBuffer = new String[poVs.length + startColFromGrid + startRowFromGrid];
         
         for (int r = startRowFromGrid; r < rows; r++) {
             for (int c = startColFromGrid; c < cols; c++) {
                 AnalyticDataPoint.populateCellTuple( vals, startRowFromGrid, startColFromGrid, r, c, poVs, tupleBuffer );
                 // The key is a TreeSet, so the same members in another order give the same key,
                 // and a member named twice counts once.
                 TreeSet tuple = Tuple.getTuple(tupleBuffer);
                 
                 DataCell dc = new DataCell();
                 // Only the grids the slice carries are copied; absent ones leave the DataCell at
                 // its defaults.
                 if (hasVals) dc.setVal( vals[r][c] );
                 if (hasTypes) dc.setType( types[r][c] );
                 if (hasStatus) dc.setStat( statusGrid[r][c] );
                 if (hasText) dc.setText( textGrid[r][c] );
                 if (hasEnum) dc.setEnumeration( enumGrid[r][c] );
                 if (hasFilter) dc.setFilter( filterGrid[r][c] );
                 OBIDataCellNode bsn = new OBIDataCellNode( dc );
                 
                 // Cells with equal tuples are appended in row-major order, and getAsymmetricGrid
                 // hands them out in that same order.
                 Object obj = pointValues.get(tuple);
                 if (obj == null) {
                     OBIDataCellList ll = new OBIDataCellList();
                     ll.addNode( bsn );
                     pointValues.put(tuple, ll);
                 } else {
                     OBIDataCellList ll = (OBIDataCellList)obj;
                     ll.addNode( bsn );
                 }
             }     
         }
         
         return pointValues;
     }
     
     /**
      * Populates the cells with data source information.
      * 
      * @param vals The data source data cell vals.
      * @param hasVals True if there are vals.
      * @param types The data source data cell types.
      * @param hasTypes True if there are types.
      * @param statusGrid The data source data cell status values.
      * @param hasStatus True if there are status values.
      * @param textGrid The data source data cell text values.
      * @param hasText True if there are text values.
      * @param enumGrid The data source data cell enumeration values.
      * @param hasEnum True if there are enumeration values.
      * @param filterGrid The data source data cell filter values.
      * @param hasFilter True if there are filter values.
      * @param sRowIndex Starting row to query.
      * @param eRowIndex Ending row to query.
      * @param sColIndex Starting column to query.
      * @param eColIndex Ending column to query.
      * @param pointValues The list of data cells.
      */
     private static void populateDataSourceMembers( String[][] vals, boolean hasVals, short[][] types, boolean hasTypes,
                                                    String[][] statusGrid, boolean hasStatus, String[][] textGrid,
                                                    boolean hasText, String[][] enumGrid, boolean hasEnum,
                                                    String[][] filterGrid , boolean hasFilter , int sRowIndex, 
                                                    int eRowIndex, int sColIndex, int eColIndex, 
                                                    Hashtable pointValues ) {
         // Keyed by the cell's member name, so a later cell with the same name replaces an earlier
         // one. Hashtable.put throws NullPointerException on a null name. The vals, types, status,
         // text and enum grids must be present; only the filter grid is checked.
         for (int r = sRowIndex; r < eRowIndex; r++) {
             String[] vr = vals[r];
             short[] tr = hasTypes ? types[r] : null;
             String[] sr = hasStatus ? statusGrid[r] : null;
             String[] tx = hasText ? textGrid[r] : null;
             String[] er = hasEnum ? enumGrid[r] : null;
             String[] filr = null;
             if (filterGrid != null) {
            	 filr = filterGrid[r];
             }
             
             for (int c = sColIndex; c < eColIndex; c++) {
                 String val = vr[c];
                 
                 DataCell dc = new DataCell();
                 if (hasVals) dc.setVal( val );
                 if (hasTypes) dc.setType( tr[c] );
                 if (hasStatus) dc.setStat( sr[c] );
                 if (hasText) dc.setText( tx[c] );
                 if (hasEnum) dc.setEnumeration( er[c] );
                 if (hasFilter && filterGrid !=null) dc.setFilter( filr[c] );
                 
                 // Filters are stored here but populateReturnMembers never copies them back.
                 pointValues.put(val, dc);
             }
         }
    }
     
     /**
      * Populates return members with complete metadata.
      * 
      * @param pointValues  The return members with complete metadata.
      * @param hasVals True if there are vals.
      * @param hasTypes True if there are data cell types.
      * @param hasStatus True if there are data cell status values.
      * @param hasText True if there are data cell text values.
      * @param hasEnum True if there are data cell enumeration values.
      * @param hasFilter True if there are data cell filter values.
      * @param sRowIndex Starting row index.
      * @param eRowIndex Ending row index.
      * @param sColIndex Starting column index.
      * @param eColIndex Ending column index.
      * @param context The original request.
      */
    private static void populateReturnMembers( Hashtable pointValues, boolean hasVals, boolean hasTypes, 
                                               boolean hasStatus, boolean hasText, boolean hasEnum,
                                               boolean hasFilter, int sRowIndex, int eRowIndex, 
                                               int sColIndex, int eColIndex,   
                                               RefreshGrid context ) {
         // Writes into the arrays of the request's first slice in place. The has flags describe
         // the data source grid, but these arrays are indexed without a null check.
         Slice returnSlice = (Slice) context.getGrid().getSlices().get(0);
         String[][] vals = returnSlice.getVals();
         short[][] types = returnSlice.getTypes();
         String[][] statusGrid = returnSlice.getStatusGrid();
         String[][] textGrid = returnSlice.getTextGrid();
         String[][] enumGrid = returnSlice.getEnumGrid();
         
         for (int r = sRowIndex; r < eRowIndex; r++) {
             String[] vr = vals[r];
             short[] tr = types[r];
             String[] sr = statusGrid[r];
             String[] tx = textGrid[r];
             String[] er = enumGrid[r];
             
             for (int c = sColIndex; c < eColIndex; c++) {
                 String val = vr[c];
                 
                 // Matching is by member name only; names with no entry keep the request's values.
                 Object obj = pointValues.get(val);
                 if (obj != null) {
                     DataCell dc = (DataCell)obj;
                     
                     if (hasVals) vr[c] = dc.getVal();
                     if (hasTypes) tr[c] = dc.getType();
                     if (hasStatus) sr[c] = dc.getStat();
                     if (hasText) tx[c] = dc.getText();
                     if (hasEnum) er[c] = dc.getEnumeration();
                     //filter values are not copied to the return grid.
                 }
             }
         }
     }
        
    /*
     * Populate the row / col members of the asymmetric report with member metadata.
     * 
     * The grid that was returned is the real grid.
     */
    private static void populateMemberAttributes(RefreshGrid context, Grid grid) { 
        
        // Both grids are split into the same header blocks: column headers are the rows above
        // startRow right of startCol, and row headers are the columns left of startCol below
        // startRow. The top-left corner is never read or written.
        Slice slice = (Slice) grid.getSlices().get(0);
        int startCol = GridPrimitives.getStartColFromGrid( grid );
        int startRow = GridPrimitives.getStartRowFromGrid( grid );         
        
        int cols = slice.getCols();
        int rows = slice.getRows();
        
        String[][] vals = slice.getVals();
        boolean hasVals = vals != null;
        
        short[][] types = slice.getTypes();
        boolean hasTypes = types != null;
        
        String[][] statusGrid = slice.getStatusGrid();
        boolean hasStatus = statusGrid != null;
        
        String[][] textGrid = slice.getTextGrid();
        boolean hasText = textGrid != null;
        
        String[][] enumGrid = slice.getEnumGrid();
        boolean hasEnum = enumGrid != null;
        
        String[][] filterGrid = slice.getFilterGrid(  );
        boolean hasFilter = filterGrid != null;
        
        
        // Column headers go in first, so a row-header member with the same name overwrites the
        // column-header entry.
        Hashtable pointValues = new Hashtable();
        
        //pass in column header members
        populateDataSourceMembers( vals, hasVals, types, hasTypes, statusGrid, hasStatus, textGrid, hasText,
                            enumGrid, hasEnum, filterGrid, hasFilter, 
                            0, startRow, startCol, cols, pointValues );
        
        //pass in row header members
        populateDataSourceMembers( vals, hasVals, types, hasTypes, statusGrid, hasStatus, textGrid, hasText,
                enumGrid, hasEnum, filterGrid, hasFilter,  
                startRow, rows, 0, startCol, pointValues ); 

        //Process return grid values of member names and populate metadata only
         Grid returnGrid = context.getGrid();
         Slice returnSlice = (Slice) returnGrid.getSlices().get(0);
         
         int returnStartCol = GridPrimitives.getStartColFromGrid( returnGrid );
         int returnStartRow = GridPrimitives.getStartRowFromGrid( returnGrid );    
         
         int returnCols = returnSlice.getCols();
         int returnRows = returnSlice.getRows();
         
         // The request's own start row and column are used, as its header layout may differ from
         // the data source's.
         populateReturnMembers( pointValues, hasVals, hasTypes, hasStatus, hasText,
                 hasEnum, hasFilter, 0, returnStartRow, returnStartCol, returnCols, context );
         
         
         populateReturnMembers( pointValues, hasVals, hasTypes, hasStatus, hasText,
                 hasEnum, hasFilter, returnStartRow, returnRows, 0, returnStartCol, context );
    }
    
    /**
     * Returns the Asymmetric Grid.
     * 
     * @param context The original request whose grid receives the data.
     * @param grid The data source grid.
     * @return The populated grid of the request, or the data source grid if no data point was located.
     */
    public static Grid getAsymmetricGrid(RefreshGrid context, Grid grid) {
        
        //Get the points from the send to retrieve in a linked list.
        Hashtable pointValues = getPointValues(grid); 
        
        //Populate return member metadata.
        populateMemberAttributes(context, grid);
        
        //Asymmetric report for real grid vals -- this is the grid to be returned.
         Grid returnGrid = context.getGrid();
         // populateMemberAttributes has already written source metadata into this grid's headers,
         // before the loop below builds tuples from them.
         Slice returnSlice = (Slice) returnGrid.getSlices().get(0);
         
         Slice gridSlice = (Slice) grid.getSlices().get(0);
         // Smart list enumerations replace the request's; max generations are merged, with source
         // entries replacing any under the same key.
         returnSlice.setSmartListEnumerations(gridSlice.getSmartListEnumerations());
         LinkedHashMap maxGens1 = gridSlice.getMaxGens();
         LinkedHashMap maxGens2 = returnSlice.getMaxGens();
         if (maxGens1 != null) {
             maxGens2.putAll(maxGens1);
         }
         
         //Slices of the data source grid, cleared below.
         Vector genericSlices = grid.getSlices();
         
         
         // Tuples are built from the request's headers, so a cell matches only when its member
         // names equal those of a source cell.
         String[] poVs = AnalyticDataPoint.getPOVs( returnGrid );
         
         String[][] vals = returnSlice.getVals();
         short[][] types = returnSlice.getTypes();
         String[][] statusGrid = returnSlice.getStatusGrid();
         String[][] textGrid = returnSlice.getTextGrid();
         String[][] enumGrid = returnSlice.getEnumGrid();
         String[][] dataFormatGrid = returnSlice.getDataFormatGrid();
         
         int startColFromGrid = GridPrimitives.getStartColFromGrid( returnGrid );
         int startRowFromGrid = GridPrimitives.getStartRowFromGrid( returnGrid );
         
         int cols = returnSlice.getCols();
         int rows = returnSlice.getRows();
         
         String[] tupleBuffer = new String[poVs.length + startColFromGrid + startRowFromGrid];
         
         // Indices of rows and columns with at least one matched cell; only membership is tested
         // later.
         LinkedHashSet includedRows = new LinkedHashSet();
         LinkedHashSet includedCols = new LinkedHashSet();
         
         // Stays true until the first match, and decides which grid is returned.
         boolean shouldContinue = true;
         
         int[] colmap = new int[startColFromGrid]; // passed to populateCellTuple, not read here.
         int[] rowmap = new int[startRowFromGrid]; // passed to populateCellTuple, not read here.
         
         for (int r = startRowFromGrid; r < rows; r++) {
             for (int c = startColFromGrid; c < cols; c++) {
                 AnalyticDataPoint.populateCellTuple( vals, startRowFromGrid, startColFromGrid, r, c, poVs, 
                                                      colmap, rowmap,
                                                      types, statusGrid, textGrid, enumGrid, dataFormatGrid, tupleBuffer );
                 TreeSet tuple = Tuple.getTuple(tupleBuffer);
                 
                 Object obj = pointValues.get(tuple);
                 DataCell dc = null;
                 if (obj != null) {
                     OBIDataCellList ll = (OBIDataCellList)obj;
                     // getNext cycles through the ring. If the source has two cells for a tuple,
                     // valued 1 and 2, three request cells with that tuple receive 1, 2 and 1.
                     OBIDataCellNode bsn = ll.getNext();
                     dc = bsn.getValue();
                 }
                 
                 // Unmatched cells keep whatever the request held; the data format grid is never
                 // written here.
                 if (dc != null) {
                     includedRows.add(new Integer(r));
                     includedCols.add(new Integer(c));
                     
                     vals[r][c] = dc.getVal();
                     types[r][c] = dc.getType();
                     statusGrid[r][c] = dc.getStat();
                     textGrid[r][c] = dc.getText();
                     enumGrid[r][c] = dc.getEnumeration();
                     
                     shouldContinue = false;
                 } else {
                     EssLogger.logDebug("Cannot locate data point " + tuple.toString());
                 }
             }     
         }
         
         //clear the point value hashtable.
         pointValues.clear();
         
         //kill the "invalid" grid.
         if (!shouldContinue) genericSlices.clear();
         
         // Counts cover data rows and columns only, not headers.
         int numRows = includedRows.size();
         int numCols = includedCols.size();
         
         //compute the row starting point.
         int oldRowDatasStartingPoint = startRowFromGrid;
         int newRowDatasStartingPoint = startRowFromGrid;    
         // For example, with 3 header rows and data rows 3 and 5 included, newRowsDim is 5; old
         // row 3 becomes row 3 and old row 5 becomes row 4.
         int newRowsDim = numRows + newRowDatasStartingPoint;
         int oldRowsDim = rows;
         int newColsDim, oldColsDim;
         
         // rows and cols include the headers, so with any header rows or columns that side's test
         // always holds. Example: rows 7, startRow 3, numRows at most 4. Compaction is skipped
         // only when a side has no headers and every data row (or column) matched. It still runs
         // when nothing is dropped, giving the same size.
         if (numRows < returnSlice.getRows() && numCols < returnSlice.getCols()) {
             
             String[][] newVals = new String[newRowsDim][];
             short[][] newTypes = new short[newRowsDim][];
             String[][] newStatusGrid = new String[newRowsDim][];
             String[][] newTextGrid = new String[newRowsDim][];
             String[][] newEnumGrid = new String[newRowsDim][];
             String[][] newDataFormatGrid = new String[newRowsDim][];
             String[][] filterGrid = returnSlice.getFilterGrid();
             String[][] newFilterGrid = filterGrid == null ? null : new String[newRowsDim][];
             
             
             // copy the row pov members 
             
             int newRowCounter = newRowDatasStartingPoint;
             // New row slots share the old row arrays until the column pass below replaces every
             // row with a fresh array.
             for (int r = oldRowDatasStartingPoint; r < oldRowsDim; r++) {
                 
                 Integer i = new Integer(r);
                 if (includedRows.contains(i)) {
                     // The header rows are recopied for each included row with the same result.
                     // They are copied only if at least one row is included.
                     System.arraycopy(vals, 0, newVals, 0, oldRowDatasStartingPoint);
                     System.arraycopy(types, 0, newTypes, 0, oldRowDatasStartingPoint);
                     System.arraycopy(statusGrid, 0, newStatusGrid, 0, oldRowDatasStartingPoint);
                     System.arraycopy(textGrid, 0, newTextGrid, 0, oldRowDatasStartingPoint);
                     System.arraycopy(enumGrid, 0, newEnumGrid, 0, oldRowDatasStartingPoint);
                     System.arraycopy(dataFormatGrid, 0, newDataFormatGrid, 0, oldRowDatasStartingPoint);
                     if (filterGrid != null) System.arraycopy(filterGrid, 0, newFilterGrid, 0, oldRowDatasStartingPoint);
                     
                     newVals[newRowCounter] = vals[r];
                     newTypes[newRowCounter] = types[r];
                     newStatusGrid[newRowCounter] = statusGrid[r];
                     newTextGrid[newRowCounter] = textGrid[r];
                     newEnumGrid[newRowCounter] = enumGrid[r];
                     newDataFormatGrid[newRowCounter] = dataFormatGrid[r];
                     if (filterGrid != null) newFilterGrid[newRowCounter] = filterGrid[r];
                     
                     newRowCounter++;
                 }
             }
             // now copy the col pov members            
             
             newColsDim = numCols + startColFromGrid;
             // For example, with cols 6, startCol 2 and columns 2 and 4 included, newColsDim is 4;
             // old column 4 lands at new index 3.
             oldColsDim = cols;
             
             String[] colLine;
             short[] typeColLine;
             String[] statusColLine;
             String[] textColLine;
             String[] enumColLine;      
             String[] dataFormatColLine;
             String[] filterColLine;
             
             String[] currentColLine;
             short[] typeCurrentColLine;
             String[] statusCurrentColLine;
             String[] textCurrentColLine;
             String[] enumCurrentColLine;      
             String[] dataFormatCurrentColLine;
             String[] filterCurrentColLine;
             
             // Header rows are rebuilt too, so column headers above dropped columns are removed
             // along with their data.
             for (int nr = 0; nr < newRowsDim; nr++) {
                 colLine = new String[newColsDim];
                 typeColLine = new short[newColsDim];
                 statusColLine = new String[newColsDim];
                 textColLine = new String[newColsDim];
                 enumColLine = new String[newColsDim];
                 dataFormatColLine = new String[newColsDim];
                 filterColLine = new String[newColsDim];
                 
                 currentColLine = newVals[nr];
                 typeCurrentColLine = newTypes[nr];
                 statusCurrentColLine = newStatusGrid[nr];
                 textCurrentColLine = newTextGrid[nr];
                 enumCurrentColLine = newEnumGrid[nr];
                 dataFormatCurrentColLine = newDataFormatGrid[nr];
                 filterCurrentColLine = filterGrid == null ? null : newFilterGrid[nr];
                 
                 // A row left null here stays null in the new grid.
                 if (currentColLine == null) {
                     continue;
                 }
                 
                 // Row-header columns are always kept at their original indices.
                 for (int col = 0; col < startColFromGrid; col++) {
                     System.arraycopy( currentColLine, col, colLine, col, 1);
                     System.arraycopy( typeCurrentColLine, col, typeColLine, col, 1);
                     System.arraycopy( statusCurrentColLine, col, statusColLine, col, 1);
                     System.arraycopy( textCurrentColLine, col, textColLine, col, 1);
                     System.arraycopy( enumCurrentColLine, col, enumColLine, col, 1);
                     System.arraycopy( dataFormatCurrentColLine, col, dataFormatColLine, col, 1);
                     if (filterCurrentColLine != null) System.arraycopy( filterCurrentColLine, col, filterColLine, col, 1);
                 }
                 
                 int newColCounter = startColFromGrid;
                 // Included columns are packed in ascending old-index order, whatever order they
                 // were first matched in.
                 for (int oc = startColFromGrid; oc < oldColsDim; oc++) {
                     if (includedCols.contains(new Integer(oc))) {
                         System.arraycopy( currentColLine, oc, colLine, newColCounter, 1);
                         System.arraycopy( typeCurrentColLine, oc, typeColLine, newColCounter, 1);
                         System.arraycopy( statusCurrentColLine, oc, statusColLine, newColCounter, 1);
                         System.arraycopy( textCurrentColLine, oc, textColLine, newColCounter, 1);
                         System.arraycopy( enumCurrentColLine, oc, enumColLine, newColCounter, 1);
                         System.arraycopy( dataFormatCurrentColLine, oc, dataFormatColLine, newColCounter, 1);
                         if (filterCurrentColLine != null) System.arraycopy( filterCurrentColLine, oc, filterColLine, newColCounter, 1);
                         
                         newColCounter++;
                     }
                 }        
                 newVals[nr] = colLine;
                 newTypes[nr] = typeColLine;
                 newStatusGrid[nr] = statusColLine;
                 newTextGrid[nr] = textColLine;
                 newEnumGrid[nr] = enumColLine;
                 newDataFormatGrid[nr] = dataFormatColLine;
                 if (filterGrid != null) newFilterGrid[nr] = filterColLine;
             }
             
             // Dimensions and arrays are set together so the slice stays consistent with its new
             // size.
             returnSlice.setRows(newRowsDim);
             returnSlice.setCols(newColsDim);
             
             returnSlice.setVals(newVals);
             returnSlice.setTypes(newTypes);
             returnSlice.setStatusGrid(newStatusGrid);
             returnSlice.setTextGrid(newTextGrid);
             returnSlice.setEnumGrid(newEnumGrid);
             returnSlice.setDataFormatGrid(newDataFormatGrid);
             returnSlice.setFilterGrid(newFilterGrid);
         }
         
         //getOriginal
         if (shouldContinue) {
             // Returned only when no cell matched. The request's slice may still have been resized
             // above.
             return grid;
         } 
         
         genericSlices.clear();
         return returnGrid;
    }
}
