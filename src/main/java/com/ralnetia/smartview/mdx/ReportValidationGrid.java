/*
 * Checks a free-form spreadsheet grid for layout mistakes before turning it into a FreeFormGrid
 * layout. getGridLayOut starts a scan of the cells and then runs the member checks. These checks
 * run only when on-demand processing is requested and both a data source and a session ID are set;
 * they make sure header members are not repeated and that each header row or column holds members
 * of a single dimension. Filter cells are expanded into their members through CubeViewProcessor,
 * using the stored data source and session. Separately, markPOVCommentRow marks the member cells
 * and type-3 cells of one row for the response. Each failed check logs an error and throws a
 * SmartViewException that carries a localized message.
 */
package com.ralnetia.smartview.mdx;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.admin.IApsDataSource;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.FreeFormCell;
import com.ralnetia.smartview.grid.Row;
import com.ralnetia.smartview.grid.ValidationGrid;
import com.ralnetia.smartview.grid.layout.FreeFormGrid;
import com.ralnetia.smartview.query.CubeViewProcessor;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;

import java.util.HashSet;
import java.util.Vector;

public class ReportValidationGrid extends ValidationGrid {

  /**
   * Each resource key is used for both the localized user message and the logged system message,
   * and any row or column number passed with it is 1-based.
   */
  private static final String BAD_MULTIPLE_DIM_TYPE_KEY = "ReportValidationGrid_BAD_MULTIPLE_DIM_TYPE_KEY";
  private static final String BAD_MULTIPLE_DIM_COL_KEY  = "ReportValidationGrid_BAD_MULTIPLE_DIM_COL_KEY";
  private static final String NO_FILTER_ON_COLUMNS_KEY  = "ReportValidationGrid_NO_FILTER_ON_COLUMNS_KEY";
  private static final String FITLERS_ON_MULTIPLE_ROW_KEY  = "ReportValidationGrid_FITLERS_ON_MULTIPLE_ROW_KEY";
  private static final String OVERLAP_MEMBER_KEY        = "ReportValidationGrid_OVERLAP_MEMBER_KEY";
  
  /**
   * The data source and session ID are used only to expand filter cells, and getGridLayOut skips
   * the member checks when either one is null.
   */
  private IApsDataSource dataSource = null;
  private String sessionID = null;
  
  public ReportValidationGrid(IApsDataSource dataSource, String sessionID, FreeFormCell ffcells[][], Vector lockedDims, String owner,
      String generationName, Dimension dimensions[], String tag, String provenance) {
    super(ffcells, lockedDims, owner, generationName, dimensions, tag, provenance);
     
    this.dataSource = dataSource;
    this.sessionID = sessionID;
  }
  
  public IApsDataSource getDataSource() {
    return dataSource;
  }

  public void setDataSource(IApsDataSource dataSource) {
    this.dataSource = dataSource;
  }

  public String getSessionID() {
    return sessionID;
  }

  public void setSessionID(String sessionID) {
    this.sessionID = sessionID;
  }

  /**
   * Walks the given row from left to right. Each type-1 cell is marked with its dimension through
   * markDim and given response type 1, and each type-3 cell (the debug message calls these data
   * cells) is also given response type 1. The first type-1 cell fixes the dimension for the row,
   * and a later one from another dimension throws after the earlier cells have already been
   * changed. Example: dimensions 2, 2, 5 mark two cells and then throw, reporting row+1.
   */
  protected void markPOVCommentRow(int row) throws SmartViewException { 
    
    // dimension number of the last member cell seen in this row
    int lastColDimNum = -1; 
    int curColDimNum = -1;  
    
    for (int j=0;  j < numColumns; j++) {
      if (ffcells[row][j].getCellType() == 1) {
        // all member cells in the row must belong to the same dimension
        curColDimNum = ffcells[row][j].getDimNumber();
        // -1 means no member cell has been seen yet, so the first member always passes.
        if (lastColDimNum == -1 || curColDimNum == lastColDimNum) {
          lastColDimNum = curColDimNum; 
          // markDim runs once for every matching cell, so a row with three members of one
          // dimension marks that dimension three times.
          markDim(new Row(row), curColDimNum);
          
          if (EssLogger.isDebug())
            EssLogger.logDebug("Response XML, Changing member " + ffcells[row][j].getCellVal() + " in report to column dimension row " + row);
          
          ffcells[row][j].setResponseType((short) 1);
          
        } else {
          
          String sLocMsg = MessageBundle.getFormattedMessage(getBundle(),
                                                             BAD_MULTIPLE_DIM_TYPE_KEY, new Object[] {String.valueOf(row+1) });
          
          EssLogger.logError("com.ralnetia.smartview.grid.resources.grid", BAD_MULTIPLE_DIM_TYPE_KEY, new Object [] {String.valueOf(row+1) }, "");
          
          SmartViewException itsSve = new SmartViewException(0, sLocMsg, "");
          itsSve.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_MULTIPLE_DIM_TYPE_KEY,
                                                                        new Object[] {String.valueOf(row+1) }, 4));
          throw itsSve;
        }
      }
      if (ffcells[row][j].getCellType() == 3) {
        if (EssLogger.isDebug())
          EssLogger.logDebug("Response XML, Changing data " + ffcells[row][j].getCellVal() + " in report to comment in POV row " + row);
        
        ffcells[row][j].setResponseType((short) 1);
        
      }
    }
  }

  private void checkFilterPlacement() throws SmartViewException {
  }

  /**
   * Adds the members of one cell to itsChecked and throws if any of them is already there. Null
   * cells and non-member cells add nothing. A filter cell is expanded into its member list; if the
   * expansion throws, the cell's own value is used instead, so a failed lookup still takes part in
   * the check. x and y appear 1-based in the message, in the order the caller passes them.
   */
  private void checkFreeFormCell(HashSet itsChecked, FreeFormCell cell, int x, int y) throws Exception {
    if(cell == null || !cell.isMember()){
      return;
    }
    String members[] = new String[1];
    
    if(cell.isFilter()){
      try{
        // we need to bring out some filter members.  get the dim from the cell
        // and expand it
        Dimension dim = getDimensionsOfDimNum(cell.getDimNumber());
        
        members = CubeViewProcessor.getExpandedMembersFor(dataSource, sessionID, dim.getName(), cell.getCellVal(), getAliasTable());
      } catch(Exception e){
        // just use the name of the cell if the expansion fails
        members[0] = cell.getCellVal();
      }
    } else {
      members[0] = cell.getCellVal();
    }

    for(int i = 0; i < members.length; ++i){
      String m = members[i];
      // HashSet comparison is exact, so names that differ only in case do not count as overlaps.
      if(itsChecked.contains(m)){
        String sLocMsg = MessageBundle.getFormattedMessage(getBundle(), OVERLAP_MEMBER_KEY,
          new Object[] {m, String.valueOf(x+1), String.valueOf(y+1)});
        EssLogger.logError("com.ralnetia.smartview.grid.resources.grid", OVERLAP_MEMBER_KEY,
          new Object[] {m, String.valueOf(x+1), String.valueOf(y+1)}, "");
        SmartViewException sve = new SmartViewException(0, sLocMsg, "");
        sve.setLogMessage(EssGeneralMessage.getSystemMessageString(OVERLAP_MEMBER_KEY,
          new Object[] {m, String.valueOf(x+1), String.valueOf(y+1)},
          4));
        throw sve;
      }
      itsChecked.add(m);
    }
  }
  
  /**
   * This method checks for columns and rows overlaping members
   */
  private void checkOverlappedMembers() throws SmartViewException {
    // Column-dimension rows are checked one at a time: the set is cleared after each row, so a
    // member may repeat across different rows but not within one row. All row-dimension columns
    // share a single set, so a member repeated anywhere in the row headers fails.
    HashSet itsChecked = new HashSet();
    // check columns overlaped members
    for (int i = ColDimStartRow; i <= ColDimEndRow; i++) {
      for (int j = firstColForColDims; j < numColumns; j++) {
        FreeFormCell cell = ffcells[i][j];
        try{
          checkFreeFormCell(itsChecked, cell, i, j);
        } catch(Exception e){
          // Every exception is wrapped in an EssException here, including the overlap
          // SmartViewException thrown by checkFreeFormCell.
          throw new SmartViewException(new EssException(e));
        }
      }
      itsChecked.clear();
    }
    
    // check row overlaped members
    for (int i = RowDimStartCol; i <= RowDimEndCol; i++) {
      for (int j = firstRowForRowDims; j < numRows; j++) {
        FreeFormCell cell = ffcells[j][i];
        try{
          // In this loop the column index comes first and the row index second, so the message
          // shows the column number before the row number.
          checkFreeFormCell(itsChecked, cell, i, j);
        } catch(Exception e){
          throw new SmartViewException(new EssException(e));
        }
      }
    }    
  }

  /**
   * Requires each header line to hold members of only one dimension. The first pass covers every
   * column left of firstColForColDims, below the column header rows; the second covers every row
   * above firstRowForRowDims, right of the row header columns. Null and non-member cells are
   * skipped, and the first member in a line sets the dimension the rest must match. Example:
   * dimensions 3, 3, 4 down one column fail at the third cell and report that column as i+1.
   */
  private void checkAllMembersFromSameDimension() throws SmartViewException {
    for (int i = 0; i < firstColForColDims; i++) {
      int lastDim = -1;
      for (int j = ColDimEndRow + 1; j < numRows; j++) {
        FreeFormCell cell = ffcells[j][i];
        if (cell == null)
          continue;
        if (cell.isMember()) {
          if (lastDim == -1) {
            lastDim = cell.getDimNumber();
          } else {
            if (lastDim != cell.getDimNumber()) {
              String sLocMsg = MessageBundle.getFormattedMessage(getBundle(), 
                                                                 BAD_MULTIPLE_DIM_TYPE_KEY, new Object [] {String.valueOf(i+1) });
              EssLogger.logError("com.ralnetia.smartview.grid.resources.grid", BAD_MULTIPLE_DIM_TYPE_KEY, new Object [] {String.valueOf(i+1) }, "");
              SmartViewException itsSve = new SmartViewException(0, sLocMsg, "");
              itsSve.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_MULTIPLE_DIM_TYPE_KEY,
                                                                            new Object[] {String.valueOf(i+1) }, 4));
              throw itsSve;
            }
          }
        }
      }
    }

    for (int i = 0; i < firstRowForRowDims; i++) {
      int lastDim = -1;
      for (int j = RowDimEndCol + 1; j < numColumns; j++) {
        FreeFormCell cell = ffcells[i][j];
        if (cell == null)
          continue;
        if (cell.isMember()) {
          if (lastDim == -1) {
            lastDim = cell.getDimNumber();
          } else {
            if (lastDim != cell.getDimNumber()) {
              // Column-header rows use the _COL_ key and report the row number as i+1.
              String sLocMsg = MessageBundle.getFormattedMessage(getBundle(),
                                                                 BAD_MULTIPLE_DIM_COL_KEY, new Object [] {String.valueOf(i+1) });
              EssLogger.logError("com.ralnetia.smartview.grid.resources.grid", BAD_MULTIPLE_DIM_COL_KEY, new Object [] {String.valueOf(i+1) }, "");
              SmartViewException itsSve = new SmartViewException(0, sLocMsg, "");
              itsSve.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_MULTIPLE_DIM_COL_KEY,
                                                                            new Object [] {String.valueOf(i+1) }, 4));
              throw itsSve;
            }
          }
        }
      }
    }

  }

  /**
   * Runs the checks in a fixed order before building the layout, and any failing check throws, so
   * no layout is returned. pushFfc enables only the overlap check. The same-dimension check runs
   * whenever performOnDemand is true and both dataSource and sessionID are set.
   */
  public FreeFormGrid getGridLayOut(boolean performOnDemand, boolean pushFfc) throws SmartViewException {
    startScan();
    checkFilterPlacement();
    if(performOnDemand) {
      if(dataSource != null && sessionID != null) {
        if(pushFfc) {
        checkOverlappedMembers();
        }
        checkAllMembersFromSameDimension();
      }
    }
    
    return FreeFormGrid.getGridLayoutFor(this);
  }
}
