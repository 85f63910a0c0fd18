package com.ralnetia.smartview.grid;

import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.SvUtil;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Provides both a "sparse grid" implementation for storing information
 * from the server about a region and how that region can be incorporated
 * into a spreadsheet.  This data is later used to put grid into the spreadsheet.
 * 
 */
public class Slice {

    /**
     * rows and cols size every grid that setRange, getRanges and initialize create, so set them
     * first. A grid allocated earlier keeps its old size if they change later.
     */
    private int      rows      = 0;
    private int      cols      = 0;

    private String[][] valGrid        = null;
    private short[][] typeGrid       = null;
    private String[][] statusGrid     = null;
    private String[][] textGrid       = null;
    private String[][] enumGrid       = null;
    private String[][] filterGrid     = null;
    private String[][] dataFormatGrid = null;
 
    private String[] dirtyCells = null;
    private String[] dirtyTexts = null;
    private String[] generations = null;

    private Vector slEnumerations = null;
    private LinkedHashMap maxGens = new LinkedHashMap();
    
    /**
     * Once true, initialize() never reallocates the grids, even after rows or cols change.
     */
    private boolean initialized = false;

    private Vector supDetails = null;
    
    private int[][] dipsInfo = null;

    /**
     * Sets the text grid.
     * 
     * @param textGrid A grid of text.
     */
    public void setTextGrid(String[][] textGrid) {
        this.textGrid = textGrid;
    }

    /**
     * Returns the number of rows in the slice.
     * 
     * @return the number of rows.
     */
    public int getRows() {
        return rows; 
    }

    /**
     * Sets the number of rows in the slice.
     * 
     * @param rows the number of rows.
     */
    public void setRows(int rows) {
        this.rows = rows;
    }

    /**
     * Returns the number of columns in the slice.
     * 
     * @return the number of columns.
     */
    public int getCols() {
        return cols;
    }

    /**
     * Sets the number of columns in the slice.
     * 
     * @param cols the number of columns
     */
    public void setCols(int cols) {
        this.cols = cols;
    }

    /**
     * Returns the values grid.
     * 
     * @return An array of [rows][cols] values.
     */
    public String[][] getVals() {
        return valGrid;
    }
    
    /**
     * Sets the values grid.
     * 
     * @param valGrid
     */
    public void setVals(String[][] valGrid) {
        this.valGrid = valGrid;
    }

    /**
     * Gets the types grid.
     * 
     * @return An array of [rows][cols] types.
     */
    public short[][] getTypes() {
        return typeGrid;
    }
    
    /**
     * Sets the types grid.
     * 
     * @param typeGrid An array of [rows][cols] types.
     */
    public void setTypes(short[][] typeGrid) {
        this.typeGrid = typeGrid;
    }

    /**
     * Gets the status grid.
     * 
     * @return An array of [rows][cols] statuses.
     */
    public String[][] getStatusGrid() {
        return statusGrid;
    }
    
    /**
     * Sets the status grid.
     * 
     * @param statusGrid An array of [rows][cols] statuses.
     */
    public void setStatusGrid(String[][] statusGrid) {
        this.statusGrid = statusGrid;
    }

    /**
     * Gets the text grid.
     * 
     * @return An array of [rows][cols] text values.
     */
    public String[][] getTextGrid() {
        return textGrid;
    }

    /**
     * Gets the enumeration grid.
     * 
     * @return An array of [rows][cols] enumeration values.
     */
    public String[][] getEnumGrid() {
        return enumGrid;
    }
    
    /**
     * Sets the enumeration grid.
     * 
     * @param enumGrid An array of [rows][cols] enumeration values.
     */
    public void setEnumGrid(String[][] enumGrid) {
        this.enumGrid = enumGrid;
    }
    
    /**
     * Gets the filter grid.
     * 
     * @return the filter grid
     */
    public String[][] getFilterGrid() {
    	return filterGrid;
    }
    
    /**
     * Sets the filter grid.
     * 
     * @param filterGrid the filter grid.
     */
    public void setFilterGrid(String[][] filterGrid) {
    	this.filterGrid = filterGrid;
    }
    
    public String[][] getDataFormatGrid() {
    	return dataFormatGrid;
    }
    
    public void setDataFormatGrid(String[][] dataFormatGrid) {
    	this.dataFormatGrid = dataFormatGrid;
    }
    
    
    /**
     * Hydrates the Slice with ranges.
     *  
     * @param grid Source.
     * @throws SmartViewException 
     */
    public void setRanges(DataGrid grid) throws SmartViewException {
        // Items that are not a Range are skipped. Ranges are written before the dirty cells,
        // texts, generations and error details are copied from the same grid.
        for(Iterator itRanges = grid.iterator() ; itRanges.hasNext() ; ) {
            Object rangeObj = itRanges.next();
            if (rangeObj instanceof Range) {
                setRange((Range)rangeObj);
            }
        }
        setDirtyCells(grid.getDirtyCells());
        setDirtyTexts(grid.getDirtyTexts());
        setGenerationsString(grid.getGenerations());
        setSupDetails(grid.getSupDetails());
    }

    private static final String INVALID_RANGE_KEY = "Slice_INVALID_RANGE";
    
    /**
     * Sets a range within the Slice.
     * 
     * @param range The range of cells to set.
     * @throws SmartViewException
     */
    public void setRange(Range range) throws SmartViewException { 
        // Validation runs before any grid is touched, so a range that fails it changes nothing.
        range.validate();
        Iterator itVals     = range.getValues().iterator();
        Iterator itTypes    = range.getTypes().iterator();
        Iterator itStatus   = range.getStatuses().iterator();
        Iterator itText     = range.getTexts().iterator();
        Iterator itEnum     = range.getEnumIds().iterator();
        Iterator itDataFmt  = range.getDataFormat().iterator();

        // Grids are created only when still null, so a grid given through a setter is kept as it
        // is. Cells no range covers stay null, or 0 in typeGrid.
        if (valGrid == null) valGrid = new String[rows][cols];
        if (typeGrid == null) typeGrid = new short[rows][cols];
        if (statusGrid == null) statusGrid = new String[rows][cols];
        if (textGrid == null) textGrid = new String[rows][cols];
        if (enumGrid == null) enumGrid = new String[rows][cols];
        if (dataFormatGrid == null) dataFormatGrid = new String[rows][cols];
    	ResourceBundle resbdlMsg = MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid",
    														Locale.getDefault());

        // start and end are inclusive ordinals over rows*cols cells. For example, rows=3 and
        // cols=4 allow ordinals 0 to 11, so an end of 12 is rejected.
        final int start = range.getStartEx();
        final int end   = range.getEndEx();

        // The grids are already allocated by the time this check throws.
        if ((start < 0) || (end >= (rows*cols))) {
    		SmartViewException e = new SmartViewException(10005, 0, 
    				MessageBundle.getFormattedMessage(resbdlMsg, INVALID_RANGE_KEY, 
    						new Object[] { new Integer( start ), new Integer( end ), "["+rows+","+cols+"]" } ), "["+rows+","+cols+"]");
    		e.setLogMessage( EssGeneralMessage.getSystemMessageString( INVALID_RANGE_KEY, 
    				new Object[] { new Integer( start ), new Integer( end ), "["+rows+","+cols+"]" }, 4 )  );
    		throw e;
    	}
        
        // Each parallel list is read on its own. When one runs out, its grid keeps its old values
        // for the remaining ordinals. A type that does not parse as a short throws with earlier
        // cells already written.
        for (int i = start ; i <= end ; i++) {
            GridIndex gIdx = GridLogic.getGridIndexForOrdinal(rows, cols, i);
            if (itVals.hasNext()) valGrid[gIdx.row][gIdx.column] = (String)itVals.next();
            if (itTypes.hasNext()) typeGrid[gIdx.row][gIdx.column] = Short.parseShort((String)itTypes.next());
            if (itStatus.hasNext()) statusGrid[gIdx.row][gIdx.column] = (String)itStatus.next();
            if (itText.hasNext()) textGrid[gIdx.row][gIdx.column] = (String)itText.next();
            if (itEnum.hasNext()) enumGrid[gIdx.row][gIdx.column] = (String)itEnum.next();
            if (itDataFmt.hasNext()) dataFormatGrid[gIdx.row][gIdx.column] = (String) itDataFmt.next();
        }
    }

    /**
     * Returns the list of ranges within the slice. Unless all cells are wanted,
     * cells without a value end the current range.
     * 
     * @param bWantNames Flag indicating whether cells without a value are included.
     * @return The list of ranges.
     */
    public Vector<Range> getRanges(boolean bWantNames) {
        // Each range is a contiguous run of ordinals. With bWantNames false, rows=1, cols=5 and
        // values [a, null, b, c, null] give ranges 0-0 and 2-3. With bWantNames true, one range
        // covers every cell. When rows*cols is 0 the list is empty.
        Vector<Range> rangeList = new Vector<Range>();
        Range curRange = null;
        int i;

        for (i=0 ; i < rows*cols ; i++) {
            GridIndex gIdx = GridLogic.getGridIndexForOrdinal(rows, cols, i);

            // enumGrid is created on demand. valGrid, typeGrid, statusGrid and textGrid must
            // already be set, or the reads below throw NullPointerException.
            if (enumGrid == null) enumGrid = new String[rows][cols];
            
            if (!bWantNames &&
                valGrid[gIdx.row][gIdx.column] == null) {           // Don't want names... no value
                // If we need to close a range, do it here
                if (curRange != null) {
                    curRange.setEndEx(i-1);
                    rangeList.add(curRange);
                    curRange = null;
                }
            } else {
                // If it's a new range, then set its beginning
                if (curRange == null) {
                    curRange = new Range();
                    curRange.setStartEx(i);
                }

                // A missing data format grid is created here, so its cells are passed on as null.
                if(dataFormatGrid == null)
                	dataFormatGrid = new String[rows][cols];

                // Check for a null filter grid
                if (filterGrid == null) {
                	curRange.add(valGrid   [gIdx.row][gIdx.column],
                			typeGrid  [gIdx.row][gIdx.column],
                			statusGrid[gIdx.row][gIdx.column],
                			textGrid  [gIdx.row][gIdx.column],
                			enumGrid  [gIdx.row][gIdx.column],
                			dataFormatGrid  [gIdx.row][gIdx.column] );
                } else {
                	curRange.add(valGrid   [gIdx.row][gIdx.column],
                			typeGrid  [gIdx.row][gIdx.column],
                			statusGrid[gIdx.row][gIdx.column],
                			textGrid  [gIdx.row][gIdx.column],
                			enumGrid  [gIdx.row][gIdx.column],
                			filterGrid  [gIdx.row][gIdx.column],
                			dataFormatGrid  [gIdx.row][gIdx.column]
                			);
                }
            }
        }

        // All items have been scanned, so close out the range if one is still open
        if (curRange != null) {
            // Here i equals rows*cols, so the open range ends at the last ordinal.
            curRange.setEndEx(i-1);
            rangeList.add(curRange);
            curRange = null;
        }

        return rangeList;
    }
    
    /**
     * Returns the dirty cells array.
     * 
     * @return Dirty cells array.
     */
    public String[] getDirtyCells() {
        return dirtyCells;
    }

    /**
     * Returns the generation of the field being navigated to.
     * 
     * @return Generation(s) array.
     */
    public String[] getGenerations() {
        return generations;
    }
    
    
    /**
     * Sets the dirty cells array as per the Dirty Cells argument returned from Navigate Response.
     *
     * @param str 
     */
    public void setDirtyCells(String str) {
        // A null or empty string leaves the earlier dirty cells in place. The array setter below
        // replaces them, even with null.
        if (str != null && str.length() > 0) {
            dirtyCells = SvUtil.getArray(str);
        }
    }
    
    /**
     * Sets the dirty cells array as per the Dirty Cells argument returned from Navigate Response.
     *
     * @param dirtyCells The array of dirty cells.
     */
    public void setDirtyCells(String[] dirtyCells) {
        this.dirtyCells = dirtyCells;
    }
    
    /**
     * Sets the generations array from a string.
     * 
     * @param str The list of generations as a comma-separated list.
     */
    public void setGenerationsString(String str) {
        // Unlike the dirty cell setters, this always replaces the generations array.
        generations = SvUtil.getArray(str);
    }

    /**
     * Sets the generations array.
     * 
     * @param generations Generation(s) array.
     */
    public void setGenerations(String[] generations) {
        this.generations = generations;
    }

    /**
     * Returns the mapping of a dimension/generation to the number of maxiumum
     * generations encountered at that spot.
     * 
     * @return Mapping of dimension/gen to max gen.
     */
    public LinkedHashMap getMaxGens() {
        // The map itself is returned, so changes made by callers show up in this slice.
        return maxGens;
    }

    /**
     * Returns the list of SmartList enumerations.
     * 
     * @return List of enumerations.
     */
    public Vector getSmartListEnumerations() {
        return slEnumerations;
    }

    /**
     * Sets the list of SmartList enumeratoins to be added to the output grid.
     * 
     * @param slEnumerations The list of enumerations
     */
    public void setSmartListEnumerations(Vector slEnumerations) {
        this.slEnumerations = slEnumerations;
    }
    
    /**
     * Initializes the grid.
     */
    private void initialize() {
        // Every cell starts as "" with type 2, so unlike in setRange no cell is null. The grids
        // are replaced only on the first call, which discards any set through setters or setRange.
        if (!initialized) { 
            valGrid     = new String[rows][cols];
            typeGrid    = new short[rows][cols];
            statusGrid  = new String[rows][cols];
            textGrid    = new String[rows][cols];
            enumGrid    = new String[rows][cols];
            dataFormatGrid = new String[rows][cols];
            
            for (int i=0 ; i<rows ; i++) {
                for (int j=0 ; j<cols ; j++) {
                    valGrid[i][j] = "";
                    typeGrid[i][j] = 2;
                    statusGrid[i][j] = "";
                    textGrid[i][j] =  ""; 
                    enumGrid[i][j] = "";
                    dataFormatGrid[i][j] = "";
                }
            }
            initialized = true;
        }
    }

    /**
     * Adds row members and names to the grid.
     * 
     * @param region
     */
    public void addRows(MemberRegion region) {
        initialize();
        int sy = region.getStartRow();
        int nx = region.getWidth();

        // Clear the cells above the row members
        for (int i = 0; i < sy; i++) {
            for (int j = 0; j < nx; j++) {
                valGrid[i][j] = "";  
                typeGrid[i][j] = 7;
                statusGrid[i][j] = "";
                textGrid[i][j] = "";
                enumGrid[i][j] = "";
                dataFormatGrid[i][j] = "";
            }
        }

        // Adds the members of each dimension
        int start_sy = region.getStartRow();
        int end_sy   = region.getStartRow() + region.getHeight();
        int endX     = region.getStartCol() + region.getWidth();

        String[][] members = region.getMembers();

        for (int i = start_sy; i < end_sy; i++) {
            // Grid row i takes member row i-startRow. For example, startRow=2 fills grid row 2
            // from members[0]. Each copy reads width entries from member column 0 and writes them
            // from grid column startCol on.
            System.arraycopy(members[i-start_sy], 0, valGrid[i], region.getStartCol(), nx);
            // Fill the type
            for (int j = region.getStartCol(); j < endX; j++) typeGrid[i][j] = 0;
        }
    }


    /**
     * Adds column members and names to the grid.
     * 
     * @param region Source region.
     */
    public void addCols(MemberRegion region) {
        initialize();
        
        // Adds the members of each dimension
        int start_sy = region.getStartRow();
        int nx       = region.getWidth();
        int end_sy   = region.getStartRow() + region.getHeight();
        int endX     = region.getStartCol() + region.getWidth();

        String[][] members = region.getMembers();

        for (int i = start_sy; i < end_sy; i++) {
            // Member rows are read from column 0 and written from grid column startCol on. For
            // example, startCol=3 and width 4 fill columns 3 to 6.
            System.arraycopy(members[i-start_sy], 0, valGrid[i], region.getStartCol(), nx);
            //fill the type
            for (int j = region.getStartCol(); j < endX; j++) typeGrid[i][j] = 0;
        }
    }

    /**
     * Returns the dirtyTest info.
     *  
     * @return Dirty text array.
     */
    public String[] getDirtyTexts() {
        return dirtyTexts;
    }

    /**
     * Sets the dirty cell text.
     * 
     * @param str The dirty text array as a comma-delimited list.
     */
    public void setDirtyTexts(String str) {
        if (str != null && str.length() > 0) {
            dirtyTexts = SvUtil.getArray(str);
        }
    }

    /**
     * Sets the dirty cell text.
     * 
     * @param dirtyTexts Dirty text array.
     */
    public void setDirtyTexts(String[] dirtyTexts) {
        this.dirtyTexts = dirtyTexts;
    }

    /**
     * Sets a list of error details if any exist.
     * 
     * @param supDetails List of errors.
     */
    public void setSupDetails(Vector supDetails) {
        this.supDetails = supDetails;
    }
    

    /**
     * Returns the list of error details if any error exist.
     * @return supDetails List of errors. 
     */
    public Vector getSupDetails() {
        return this.supDetails;
    }
    
    /**
     * Returns the DIPS info.
     * 
     * @return Int array.
     */
    public int[][] getDIPSInfo() {
    	return dipsInfo;
    }

    /**
     * Sets an array of DIPS info.
     * 
     * @param info The array of DIPS info.
     */
    public void setDIPSInfo(int[][] info) {
    	this.dipsInfo = info;
    }
}
