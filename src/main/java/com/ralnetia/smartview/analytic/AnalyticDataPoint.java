/*
 * Answers a formula request for single data cell values: GetValue picks or builds one query, runs
 * it through the data source and reads the first result slice. buildResultTable keys every data
 * cell of that slice by the set of its row-header, column-header and POV member names, using
 * populateCellTuple and getPOVs to put the names together. populateCellValues then builds the same
 * kind of key for each requested cell and writes the found fields, or an invalid-intersection
 * error, into the output as separated strings. When no query can be built or running it throws,
 * populateCellErrors marks every requested cell with the error instead.
 */
package com.ralnetia.smartview.analytic;

import com.ralnetia.api.base.EssException;
import com.ralnetia.smartview.admin.IApsDataSource;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.Slice;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.query.CubeViewProcessor;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.xml.vo.FormulaDimension;
import com.ralnetia.smartview.xml.vo.FormulaIn;
import com.ralnetia.smartview.xml.vo.FormulaOut;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;

import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.Vector;

public class AnalyticDataPoint 
{
    /**
     * Bundle base name used for both logged and user-facing messages; populateCellValues spells
     * the same name out as a literal.
     */
    private static final String RESOURCE_BASE   = "com.ralnetia.smartview.resources.svMessages";

    /**
     * Message key of the invalid intersection error reported by {@link AnalyticDataPoint#GetValue}.
     */
    public  static final String INVALID_INTERSECTION_KEY     = "INVALID_INTERSECTION";

    /**
     * Used both as the log message key and, formatted, as the per-cell error when no query can be
     * built.
     */
    private static final String GETVALUE_FAILED_ERROR_KEY    = "GETVALUE_FAILED_ERROR";
    /**
     * Status written for every requested cell that gets no value, whether its key is missing or
     * the whole request failed.
     */
    private static final int    INVALID_DATA_POINT_STATUS    = 65536;
    
    /**
     * Builds the query from the request's cube view with indent "1". Any failure is logged and
     * yields an empty array, so GetValue runs no query and reports per-cell errors.
     */
    protected static QueryDescriptor[] getFunctionQuery(IApsDataSource aps, FormulaIn input) 
    {
        // Starts empty so that any failure below returns a zero-length array, which GetValue takes
        // to mean that no query exists.
        QueryDescriptor[] qds = new QueryDescriptor[0];
        QueryDescriptor   qd  = input.getCubeView();
        
        String sessionID = input.getSessionID();
        qd.getPreferences().setIndent("1");
        try
        {
            // The processor instance is not kept; an exception from constructing it or from
            // flattening the POVs lands in the catch and leaves qds empty.
            new CubeViewProcessor(aps, sessionID, qd);
            CubeViewProcessor.flattenPOVDimensions(qd.getPovs());
            // Reached only when both steps succeed, so the result holds either exactly one query
            // or none.
            qds = new QueryDescriptor[] {qd};
        }
        catch (Exception ex)
        {
            // the cube view can't be constructed; no queries are returned
            EssLogger.logError(RESOURCE_BASE, GETVALUE_FAILED_ERROR_KEY,
            		new Object[] {ex.toString()}, "");
            EssLogger.writeException(ex);
        }
        
        return qds;
    }

    /**
     * Passes null tracking arrays, so each header cell is used as written and blank repeated
     * labels are not filled; tuple must hold at least startCol + startRow + povs.length entries.
     */
    public static void populateCellTuple(String [][] cellVals, int startRow, int startCol, int row, int col, String [] povs, String [] tuple)
    {
        populateCellTuple(cellVals, startRow, startCol, row, col, povs, (int [])null, (int [])null, (short [][])null, 
                          (String [][])null, (String [][])null, (String [][])null, (String [][])null, tuple);
    }
    
    /**
     * With the tracking arrays, a blank header cell takes the member from the last row (or column)
     * where that header position was non-blank, and that member plus its text, status, enum and
     * format entries are copied into the blank cell with type 0. This needs cells visited in
     * increasing row and column order, and types, txtCells, statusCells and enumCells to be
     * non-null; dfCells may be null.
     */
    public static void populateCellTuple(String [][] cellVals, int startRow, int startCol, int row, int col, String [] povs,
                                         int [] lastRowForCol, int [] lastColForRow, short [][] types, String [][] txtCells, String [][] statusCells,
                                         String [][] enumCells, String [][] dfCells, String[] tuple)
    {

        // The tuple is laid out as row headers, then column headers, then POVs; for example
        // startCol 2, startRow 1 and one POV give [cellVals[row][0], cellVals[row][1],
        // cellVals[0][col], povs[0]].
        int tupleRepeatIndx = 0;
        if (lastRowForCol == null) 
        {
            for (tupleRepeatIndx = 0; tupleRepeatIndx < startCol; tupleRepeatIndx++)
            {
                tuple[tupleRepeatIndx] = cellVals[row][tupleRepeatIndx].trim();
            }
        }
        else // Account for row vs column dims
        {   
            for (; tupleRepeatIndx < startCol; tupleRepeatIndx++)
            {
                String cellVal = cellVals[row][tupleRepeatIndx].trim();
                if (cellVal != null && cellVal.length() != 0 )
                {
                    // Records this row as the source for blank cells further down in this header
                    // column.
                    lastRowForCol[tupleRepeatIndx] = row; 
                }
                else
                {
                    // Until a non-blank cell has been seen in this column, the entry holds
                    // whatever value the caller set it to.
                    int lastRow = lastRowForCol[tupleRepeatIndx];
                    cellVal = cellVals[lastRow][tupleRepeatIndx];
                    // Writing the member back into the grid means later rows, and anything else
                    // that reads these arrays, see the filled label.
                    cellVals[row][tupleRepeatIndx] = cellVal;
                    types[row][tupleRepeatIndx] = 0;
                    txtCells[row][tupleRepeatIndx] = txtCells[lastRow][tupleRepeatIndx]; 
                    statusCells[row][tupleRepeatIndx] = statusCells[lastRow][tupleRepeatIndx]; 
                    enumCells[row][tupleRepeatIndx] = enumCells[lastRow][tupleRepeatIndx]; 
                    if (dfCells != null)
                    {
                        dfCells[row][tupleRepeatIndx] = dfCells[lastRow][tupleRepeatIndx]; 
                    }
                }
                
                tuple[tupleRepeatIndx] = cellVal;
            }
        }
        
        // The index carries on from startCol, so the column-header members follow the row-header
        // members.
        if (lastColForRow == null) 
        {
            for (int rowRepeatIndx = 0; rowRepeatIndx < startRow; rowRepeatIndx++, tupleRepeatIndx++)
            {
                tuple[tupleRepeatIndx] = cellVals[rowRepeatIndx][col].trim();
            }
        }
        else // Account for row vs column dims
        {
            for (int rowRepeatIndx = 0; rowRepeatIndx < startRow; rowRepeatIndx++, tupleRepeatIndx++)
            {
                String cellVal = cellVals[rowRepeatIndx][col].trim();
                if (cellVal != null && cellVal.length() != 0 )
                {
                    // Records this column as the source for blank cells further right in this
                    // header row.
                    lastColForRow[rowRepeatIndx] = col;
                }
                else
                {
                    int lastCol = lastColForRow[rowRepeatIndx];
                    cellVal = cellVals[rowRepeatIndx][lastCol];
                    cellVals[rowRepeatIndx][col] = cellVal;
                    types[rowRepeatIndx][col] = 0;
                    txtCells[rowRepeatIndx][col] = txtCells[rowRepeatIndx][lastCol]; 
                    statusCells[rowRepeatIndx][col] = statusCells[rowRepeatIndx][lastCol]; 
                    enumCells[rowRepeatIndx][col] = enumCells[rowRepeatIndx][lastCol];
                    if (dfCells != null)
                    {
                        dfCells[rowRepeatIndx][col] = dfCells[rowRepeatIndx][lastCol]; 
                    }
                }
                
                tuple[tupleRepeatIndx] = cellVal;
            }
        }
        
        // POV names always form the tail of the tuple, in the order getPOVs returned them.
        for (int povIndx = 0; povIndx < povs.length; povIndx++)
        {
            tuple[tupleRepeatIndx] = povs[povIndx].trim();
            tupleRepeatIndx++;
        }
    }

    /**
     * Maps every data cell (rows from startRow, columns from startCol) to a six-element array:
     * value, type as a decimal string, text, status, enum id and data format. Keys are TreeSets,
     * so equality ignores member order, and when two cells share a member set the later put
     * replaces the earlier one.
     */
    protected static void buildResultTable(Hashtable cellValues, Grid grid, Slice slice)
    {
        int startCol = GridPrimitives.getStartColFromGrid(grid);
        int startRow = GridPrimitives.getStartRowFromGrid(grid);
        int col = slice.getCols();
        int row = slice.getRows();
        
        String[] povs = getPOVs(grid);
        int tupleSize = startCol + startRow + povs.length;
        String[] tuple = new String[tupleSize];
        
        String[][] cellVals   = slice.getVals();
        short[][]  types      = slice.getTypes();
        String[][] txtCells   = slice.getTextGrid();
        String[][] statusCells = slice.getStatusGrid();
        String[][] enumCells  = slice.getEnumGrid();
        String[][] dfCells      = slice.getDataFormatGrid();
        
        for (int indx1 = startRow; indx1 < row; indx1++)
        {
            for (int indx2 = startCol; indx2 < col; indx2++)
            {
                // The single tuple array is refilled for each cell before Tuple.getTuple turns it
                // into the key. The short overload is used, so blank header cells in the slice are
                // not filled here.
                populateCellTuple(cellVals, startRow, startCol, indx1, indx2, povs, tuple);
                TreeSet tupleT = Tuple.getTuple(tuple);
                String strFormat = "";
                // Without a data-format grid the format slot is the empty string.
                if (dfCells != null )
                {
                    strFormat = dfCells[indx1][indx2];
                }
                cellValues.put(tupleT, new String[] {cellVals[indx1][indx2], "" + types[indx1][indx2],txtCells[indx1][indx2],
                                statusCells[indx1][indx2],enumCells[indx1][indx2],strFormat});
            }
        }
    }
    
    /**
     * Returns one name per dimension of usage type 0, taken from its usage value and kept in the
     * order the grid returns the dimensions.
     */
    public static String[] getPOVs(Grid grid) 
    {
        Dimension[] povDims = grid.getDimensionsOfUsageType((short) 0);
        String[] povNames = new String[povDims.length];
        
        for (int indx1 = 0; indx1 < povDims.length; indx1++)
        {
            povNames[indx1] = povDims[indx1].getUsage().getValue();
        }
        
        return povNames;
    }
    
    /**
     * inCells holds one FormulaDimension per dimension, and SvUtil.getArray splits its value into
     * one member per requested cell, so inCellVals is indexed [dimension][cell]. The cell count
     * comes from the first dimension, so at least one dimension must be present and each needs
     * that many members. A null inCells leaves output untouched.
     */
    protected static void populateCellValues(String sessionID, Hashtable cellValues, Vector  inCells, FormulaOut output)
    {
        if (inCells != null)
        {   
            FormulaDimension[] inCellsT = new FormulaDimension[inCells.size()];
            inCells.toArray(inCellsT);
            
            String[][] inCellVals = new String[inCellsT.length][];
            for (int indx1 = 0; indx1 < inCellsT.length; indx1++)
            {
                inCellVals[indx1] = SvUtil.getArray(inCellsT[indx1].getValue());
            }
            
            String[] vals     = new String[inCellVals[0].length];
            String[] types    = new String[inCellVals[0].length];
            String[] txtCells = new String[inCellVals[0].length];
            String[] statusCells = new String[inCellVals[0].length];
            String[] enumCells  = new String[inCellVals[0].length];
            String[] dfCells    = new String[inCellVals[0].length]; 
            String[] errors   = new String[inCellVals[0].length];
            
            ResourceBundle bundle = MessageBundle.getBundle("com.ralnetia.smartview.resources.svMessages", sessionID);
            String invalidIntersectionMsg = MessageBundle.getMessage(bundle, "INVALID_INTERSECTION");
            
            // For example, dimension values listing Sales, Cost and Jan, Feb give two cells keyed
            // {Sales, Jan} and {Cost, Feb}; because the key is a set, request order need not match
            // the grid's header-then-POV order.
            for (int indx1 = 0; indx1 < inCellVals[0].length; indx1++)
            {
                String[] tuple = new String[inCellsT.length];
                for (int indx2 = 0; indx2 < inCellsT.length; indx2++)
                {
                    tuple[indx2] = inCellVals[indx2][indx1];
                }
                
                TreeSet tupleT = Tuple.getTuple(tuple);
                
                String[] cellInfo = (String[])cellValues.get(tupleT);
                if (cellInfo != null) 
                {
                    vals[indx1]     = cellInfo[0];
                    types[indx1]    = cellInfo[1];
                    // Only the text field turns null into the empty string; the other stored
                    // fields pass through as they are.
                    txtCells[indx1] = cellInfo[2] == null ? "" : cellInfo[2];
                    statusCells[indx1] = cellInfo[3];
                    enumCells[indx1]  = cellInfo[4];
                    dfCells[indx1]    = cellInfo[5];
                    errors[indx1]   = "";  
                }
                else
                {
                    // A key missing from the result table gives empty fields, the invalid status
                    // and the localized invalid-intersection message.
                    vals[indx1]     = "";
                    types[indx1]    = "";
                    txtCells[indx1] = "";
                    statusCells[indx1] = String.valueOf(INVALID_DATA_POINT_STATUS);
                    enumCells[indx1]  = "";
                    dfCells[indx1]   = "";
                    errors[indx1]   = invalidIntersectionMsg;
                }
            }
            
            // All the arrays share one length and one cell order, so position i in each output
            // field refers to the same requested cell.
            output.setVals(SvUtil.getSeperatedString(vals));
            output.setTypes(SvUtil.getSeperatedString(types));
            output.setTxts(SvUtil.getSeperatedString(txtCells));
            output.setStatus(SvUtil.getSeperatedString(statusCells));
            output.setEnumIds(SvUtil.getSeperatedString(enumCells));
            output.setFormats(SvUtil.getSeperatedString(dfCells));
            output.setErrors(SvUtil.getSeperatedString(errors));
        }   
    }
    
    /**
     * Marks every requested cell as failed. Only the first dimension is split, just to count the
     * cells. Each cell gets empty fields, the invalid status, and the error text prefixed with the
     * invalid-intersection message and ": ". message is copied to the output unchanged and may be
     * null, and a null inCells does nothing.
     */
    protected static void populateCellErrors(String sessionID, String error, String message, Vector inCells, FormulaOut output)
    {
        if (inCells != null)
        { 
            FormulaDimension[] inCellsT = new FormulaDimension[inCells.size()];
            inCells.toArray(inCellsT);
            
            String[][] inCellVals = new String[inCellsT.length][];
            inCellVals[0] = SvUtil.getArray(inCellsT[0].getValue());
            
            String[] vals     = new String[inCellVals[0].length];
            String[] types    = new String[inCellVals[0].length];
            String[] txtCells = new String[inCellVals[0].length];
            String[] statusCells = new String[inCellVals[0].length];
            String[] enumCells  = new String[inCellVals[0].length];
            String[] dfCells = new String[inCellVals[0].length];
            String[] errors   = new String[inCellVals[0].length];
            
            ResourceBundle bundle = MessageBundle.getBundle(RESOURCE_BASE, sessionID);
            String errorHeader = MessageBundle.getMessage(bundle, INVALID_INTERSECTION_KEY) + ": ";
            
            for (int indx1 = 0; indx1 < inCellVals[0].length; indx1++)
            {
                vals[indx1]     = "";
                types[indx1]    = "";
                txtCells[indx1] = "";
                statusCells[indx1] = String.valueOf(INVALID_DATA_POINT_STATUS);
                enumCells[indx1]  = "";
                dfCells[indx1]  = "";
                errors[indx1]   = errorHeader + error;
            }
            
            output.setVals(SvUtil.getSeperatedString(vals));
            output.setTypes(SvUtil.getSeperatedString(types));
            output.setTxts(SvUtil.getSeperatedString(txtCells));
            output.setStatus(SvUtil.getSeperatedString(statusCells));
            output.setEnumIds(SvUtil.getSeperatedString(enumCells));
            output.setFormats(SvUtil.getSeperatedString(dfCells));
            output.setErrors(SvUtil.getSeperatedString(errors));
            output.setMessage(message);
        }
    }
    
    /**
     * Fills output with one entry per requested cell. fqs holds at most one query: the request's
     * function query when it carries a session id, otherwise the one built from the cube view.
     * Exceptions before the loop leave the method, while anything thrown inside the loop,
     * including Errors, is logged and turned into per-cell errors.
     */
    public static void GetValue(IApsDataSource aps, FormulaIn input, FormulaOut output) throws EssException
    {
        String sessionID = input.getSessionID();
        // The session is borrowed and returned straight away, and the data source it yields is not
        // used here; a failure in this step propagates because it sits outside the try.
        SVSession svSession = SVSession.borrowSession(sessionID);
        svSession.getDataSource();
        SVSession.returnSession(svSession);
        
        QueryDescriptor[] fqs = null;
        QueryDescriptor qd = input.getFunctionQuery();
        if (qd != null && qd.getSessionID() != null)
        {
            fqs = new QueryDescriptor[] {qd};
            // A supplied query is flattened here, and a built one was flattened in
            // getFunctionQuery, so both reach the loop with flattened POVs.
            CubeViewProcessor.flattenPOVDimensions(qd.getPovs());
        }
        else
        {
            fqs = getFunctionQuery(aps, input);
            // A zero-length array skips the loop below, so these errors are the whole output; the
            // formatted message gets an empty argument.
            if (fqs.length == 0)
            {
                ResourceBundle bundle = MessageBundle.getBundle(RESOURCE_BASE, sessionID);
                populateCellErrors(sessionID, MessageBundle.getFormattedMessage(bundle, GETVALUE_FAILED_ERROR_KEY,
                                   new Object[] {""}), null, input.getCells(), output);
            }
        }
        
        for (int indx1 = 0; indx1 < fqs.length; indx1++)
        {
            Grid grid = null;
            
            QueryDescriptor qd1 = fqs[indx1];
            // The input's session id replaces any id the descriptor already carried.
            qd1.setSessionID(sessionID);
            
            try
            {
                grid = aps.executeQuery(sessionID, qd1);
                
                Vector slices = grid.getSlices();
                // Only the first slice is read; an empty slice list or a first element that is not
                // a Slice leaves output unset.
                if (!slices.isEmpty())
                {
                    Object o = slices.get(0);
                    if (o instanceof Slice)
                    {
                        Slice slice = (Slice)o;
                        Hashtable cellValues = new Hashtable();
                        buildResultTable(cellValues, grid, slice);
                        populateCellValues(sessionID, cellValues, input.getCells(), output);
                    }
                }
            }
            catch (Throwable throwable)
            {
                EssLogger.logError(RESOURCE_BASE, GETVALUE_FAILED_ERROR_KEY,
                		new Object[] {throwable.toString()}, "");
                EssLogger.writeException(throwable);
                
                String error = null;
                boolean isMemException = false;
                
                // For OutOfMemoryError a fixed message replaces the throwable text and is also
                // passed as the output message; other throwables pass a null message, so only the
                // per-cell errors carry their text.
                if (throwable instanceof java.lang.OutOfMemoryError)
                {
                    error = MessageBundle.getMessage("INSUFFICIENT_MEMMORY_ERROR");
                    isMemException = true;
                }
                else
                {
                    error = throwable.getMessage();
                }
                
                populateCellErrors(sessionID, error, isMemException ? error : null, input.getCells(), output);
            }
        }       
    }

}
