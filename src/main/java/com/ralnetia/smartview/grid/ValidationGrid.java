package com.ralnetia.smartview.grid;

import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.analytic.Field;
import com.ralnetia.smartview.grid.layout.FreeFormGrid;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;

import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Class represents dimensions placements information on grid
 */
public class ValidationGrid {

    protected static final String RESOURCE_BASE = "com.ralnetia.smartview.grid.resources.grid";

    private ResourceBundle bundle;

    /*
     * Exception messages keys
     */
    private static final String INVALID_DIM_KEY = "ValidationGrid_INVALID_DIM";
    private static final String BAD_REPEAT_MULTIPLE_KEY = "ValidationGrid_BAD_REPEAT_MULTIPLE";

    private static final String MARK_COL_DIM_KEY = "ValidationGrid_MARK_COL_DIM";
    private static final String MARK_ROW_DIM_KEY = "ValidationGrid_MARK_ROW_DIM";
    private static final String MARK_POV_DIM_KEY = "ValidationGrid_MARK_POV_DIM";

    private static final String BAD_DIM_TYPE_KEY = "ValidationGrid_BAD_DIM_TYPE";

    private static final String BAD_MULTIPLE_DIM_TYPE_KEY = "ValidationGrid_BAD_MULTIPLE_DIM_TYPE";
    private static final String ONE_ROW_AND_COL_DIM_KEY = "ValidationGrid_ONE_ROW_AND_COL_DIM";
    private static final String NO_ROW_DIM_KEY = "ValidationGrid_NO_ROW_DIM";
    private static final String NO_COL_DIM_KEY = "ValidationGrid_NO_COL_DIM";

    private static final String ROW_DIM_UNIDENTIFIABLE_KEY = "ValidationGrid_ROW_DIM_UNIDENTIFIABLE";
    private static final String BAD_REPEAT_IN_ROW_DIM_KEY = "ValidationGrid_BAD_REPEAT_IN_ROW_DIM";

    private static final String BAD_ROW_DIM_LEFT_KEY = "ValidationGrid_BAD_ROW_DIM_LEFT";

    private static final String BAD_COL_REPEAT_MULTIPLE_KEY = "ValidationGrid_BAD_COL_REPEAT_MULTIPLE";
    private static final String BAD_ROW_MULTIPLE_KEY = "ValidationGrid_BAD_ROW_MULTIPLE";

    private static final String DATA_REGION_MEMBER_KEY = "ValidationGrid_DATA_REGION_MEMBER";

    private static final String DATA_REGION_MEMBER_XSECTION_COMMENT_KEY = "ValidationGrid_DATA_REGION_MEMBER_XSECTION_COMMENT";

    private static final String TURN_DATA_COMMENT_KEY = "ValidationGrid_TURN_DATA_COMMENT";

    private static final String BAD_BLANK_REGION_KEY = "ValidationGrid_BAD_BLANK_REGION";

    private static final String BAD_FIRSTROW_ROWDIM_KEY = "ValidationGrid_BAD_FIRSTROW_ROWDIM";
    private static final String BAD_FIRSTCOL_COLDIM_KEY = "ValidationGrid_BAD_FIRSTCOL_COLDIM";
    private static final String BAD_FIRSTCOL_KEY = "ValidationGrid_BAD_FIRSTCOL";
    private static final String BAD_FIRSTROW_KEY = "ValidationGrid_BAD_FIRSTROW";

    /*
     * ValidationGrid instance data
     */

    // ffcells[r][c]
    protected FreeFormCell[][] ffcells = new FreeFormCell[0][0];

    protected int numRows; // numRows in ffcells

    protected int numColumns; // numColumns in ffcells

    private Vector dimVector; // input list of dims

    private String aliasTable; // aliasTable string entered by user

    private String sessionId; // sessionId to get aliasTable to get number of

    // dims

    private String missingLabelText;

    private String noAccessText;

    // internal data
    private static final String SPACE = " ";

    private static final String START_ROW = "[";

    private static final String START_PREFIX = "[\n";

    private static final String END_SUFFIX = "]\n";

    private static final String END_ROW = " ]\n";

    /**
     * Counts member cells per dim for each row. It is only ever incremented during the scans,
     * never cleared.
     */
    private int[][] rowMeter; // rowMeter[row][dimIndex]

    /**
     * Filled over whole columns by scan #2, and zeroed column by column by scanRowDimRegion before
     * it recounts.
     */
    private int[][] colMeter; // colMeter[col][dimIndex]

    private int numDims;

    private static final int INVALID = -1;

    // UsageType marks used by ValidationGrid to assign location of dimensions
    // for data grid - dimArray[dimIdx] = marks, so this specifies location of
    // dim and the Usage destination, ie name value or row number of col
    // number.

    private UsageType[] dimArray;

    // starting and ending locations of drawing regions
    protected int ColDimStartCol = -1;

    protected int ColDimStartRow = -1;

    protected int ColDimEndRow = -1;

    protected int RowDimStartCol = -1;

    protected int RowDimEndCol = -1;

    private int dataStartRow = -1;

    private int dataStartCol = -1;

    private int dataEndRow = -1;

    private int dataEndCol = -1;
    
    protected int firstColForColDims = -1;
    
    protected int firstRowForRowDims = -1;

    // used during scan to see if any row dims or col dims found
    // this is not a verification scan.
    private boolean foundRowDim = false;

    private boolean foundColDim = false;

    private Dimension[] nonAttribDims;

    private ValidationGrid() {
    }

    /**
     * ValidationGrid ctor
     * 
     * @param ffcells
     * @param dimVector
     * @param sessionId
     * @param aliasTable
     */
    public ValidationGrid(FreeFormCell[][] ffcells, Vector dimVector, String sessionId, String aliasTable,
            Dimension[] nonAttribDims, String missingLabelText, String noAccessText) {

        bundle = MessageBundle.getBundle(RESOURCE_BASE, sessionId);

        this.ffcells = ffcells;
        this.numRows = getRows();
        this.numColumns = getCols();
        this.dimVector = dimVector;

        EssMemberProperties[] propArray = null;
        try {

            SVSession session = SVSession.borrowSession(sessionId);
            try {
                propArray = session.getDimensionList(aliasTable);
            } finally {
                SVSession.returnSession(session);
            }
        } catch (Exception e) {
            // fall back to the size of the dimension list below
        }
        if (propArray != null) {
            this.numDims = propArray.length;
        } else {
            this.numDims = this.dimVector.size();
        }

        // Both meters are indexed by getPovIndex, so every member cell's index must be below
        // numDims. The constructor needs at least one row, or getCols fails.
        this.rowMeter = new int[this.numRows][this.numDims];
        this.colMeter = new int[this.numColumns][this.numDims];

        this.dimArray = new UsageType[this.numDims];

        this.sessionId = sessionId;
        this.aliasTable = aliasTable;
        this.nonAttribDims = nonAttribDims;
        this.missingLabelText = missingLabelText;
        this.noAccessText = noAccessText;
    }

    /**
     * Begins the scan
     * 
     * @throws SmartViewException
     */
    protected void startScan() throws SmartViewException {

        // Scan #1: for each row, scan along the row, looking for values that are
        // greater
        // than 1 in the row, which indicates that there is a column dimension
        // that includes
        // all rows so far

        scanForRepeatMemberOnRow();

        // Scan #2: if the grid does not include row dimension, then scan
        // along the columns, looking for repeat members, which indicates a row
        // dimension that needs to be identified

        if (!foundColDim) {
            foundRowDim=false;
            scanForRepeatMemberOnColumn();
        }
        // Scan #3: if the grid does not have both a column and a row dimension
        // mark 1 solitary row and 1 solitary column as row and column dims

        if (!foundColDim || !foundRowDim) {
            // Only the two flags are cleared here. Usages already in dimArray from scans #1 and #2
            // stay, so markOneRowColDim throws BAD_MULTIPLE_DIM_TYPE if it marks one of those dims
            // again.
            foundRowDim=false;
            foundColDim=false;
            markOneRowColDim();
        }

        // one final check, to ensure that a row and column dim are found

        if (!foundColDim || !foundRowDim) {

            String msg = MessageBundle.getMessage(bundle, ONE_ROW_AND_COL_DIM_KEY);

            EssLogger.logError(RESOURCE_BASE, ONE_ROW_AND_COL_DIM_KEY, null, "");
            SmartViewException svException = new SmartViewException(0, msg, "");

            svException.setLogMessage(EssGeneralMessage.getSystemMessageString(ONE_ROW_AND_COL_DIM_KEY,
                    EssGlobalStrings.NOARGS, 4));
            throw svException;

        } else {

            // The start and end points must be set before the checks below. setFirstColForColDims,
            // setFirstRowForRowDims and every check read the ranges computed here, and
            // checkDimRegion ends with checkFirstRowColDims, which needs the first col/row values.
            setDimStartEndPoints();
            setDataStartEndPoints();
            
            setFirstColForColDims();
            setFirstRowForRowDims();
            
            checkDimRegion();
            checkDataRegion();
            // This runs last, so it sees the response types after data cells were turned into
            // comments or response 5.
            checkBlankRowCol();
        }
        return;
    }

    /**
     * Ret idx of repeat dim if only 1 dim repeats
     * 
     * @param row
     * @return int - idx of repeat col dim else -1
     */
    private int getSingleDimOnRow(int row) {
        // Returns INVALID for a row index outside rowMeter, as well as for rows with no dim or
        // several dims.
        int[] rowArray = null;
        try {
            rowArray = this.rowMeter[row];
            if (rowArray == null)
                return INVALID;
        } catch (Exception ex) {
            return INVALID;
        }

        int repeatDim = INVALID;

        for (int i = 0; i < rowArray.length; i++) {
            if (rowArray[i] > 0) {

                if (repeatDim != INVALID) {
                    return INVALID;
                } else {
                    repeatDim = i;
                }
            }
        }
        // the dim only counts if the first member cell of the row sits at
        // the start column of the col dims
        FreeFormCell[] cellArray = this.ffcells[row];

        // The first cell with response type 1 decides the result: the row counts only if that cell
        // is exactly at ColDimStartCol.
        for (int i = 0; i < cellArray.length; i++) {
            if (cellArray[i].getResponseType() == 1) {
                // we have encounter a member on the row. Since
                // it is the first one of the row, it must be
                // a col dim if it starts at ColDimStartCol, otherwise
                // we are not on a col dim
                if (i == this.ColDimStartCol) {
                    return repeatDim;
                } else {
                    return INVALID;
                }

            }
        }

        return INVALID;
    }

    /**
     * Find for each row dimension all row dimensions up vertically, and each
     * column dimension for all column members above Also scans for repeat dim if
     * more than 1 dim found, to see which dim is column dim.
     */
    private void scanForRepeatMemberOnRow() throws SmartViewException {

        // Scan rows looking for rows that have 2 or more hits on any dim which
        // may be a row or col dim, POV gets filtered out later.
        for (int r = 0; r < this.numRows; r++) {
            // calculate how many dims there are at this row
            for (int c = 0; c < this.numColumns; c++) {
                if (this.ffcells[r][c].getCellType() != 1) {
                    continue;
                }
                int dimIdx = this.ffcells[r][c].getPovIndex();

                // update the starting point of the col dims
                if (this.ColDimStartCol == -1)
                    this.ColDimStartCol = c;

                this.rowMeter[r][dimIdx]++;

            }

            // getRepeatDimOnRow throws if the row mixes a repeated dim with any other dim, so such
            // a row aborts the whole scan instead of being skipped.
            int iRepeat = getRepeatDimOnRow(r);

            if (iRepeat != INVALID) {

                // We found a possible col dim

                // mark the current row as the col dim row, and mark this dim as
                // the col dim
                markDim(new Row(r), iRepeat);

                if (EssLogger.isDebug()) {
                    EssLogger.logDebug("Marking row " + r + " as COL dim");
                }

                // set the rows that were marked as data to comments
                markDataComment(r);

                // In the rows above, single members aligned at ColDimStartCol become further col
                // dims. The first row that breaks that pattern turns itself and every row above it
                // into POV.
                scanPageOrColDim(this.ColDimStartCol, r);

                // Once a repeat row is found, this loop decides the whole layout. It returns as
                // soon as a row-dim row has been scanned, and otherwise the check after it throws,
                // so the outer loop never moves past r.
                for (int i = r + 1; i < this.numRows; i++) {

                    // For each additional row after the repeat member, look for
                    // repeat members. For each member found, mark as col dim

                    // setup the rowmeter for this row
                    setRowMeter(i);
                    // A repeated dim is tried first. getSingleDimOnRow also accepts a row with
                    // only one dim, but only when its first member sits at ColDimStartCol, for
                    // example a single member at column 3 with ColDimStartCol 3. rowMeter[i] was
                    // filled by setRowMeter just above, because the outer loop has not reached row
                    // i.
                    int dimCheck = getRepeatDimOnRow(i);
                    if (dimCheck == INVALID)
                        dimCheck = getSingleDimOnRow(i);

                    if (dimCheck != INVALID) {
                        // We have found a dim that is probably a col and the
                        // row that marks this dim

                        // mark the current row as the col dim row
                        markDim(new Row(i), dimCheck);

                        if (EssLogger.isDebug()) {
                            EssLogger.logDebug("Marking row " + i + " as COL dim");
                        }

                        // set the rows that were marked as data to comments
                        markDataComment(i);

                        // update the starting point of the column
                        boolean found = false;

                        // ColDimStartCol only moves left. The first member left of the current
                        // start becomes the new start, so a start of 3 with members at 1 and 4
                        // gives 1. Members only at 3 or to the right of it leave it unchanged.
                        for (int q = 0; !found && q < this.numColumns; q++) {
                            if (this.ffcells[i][q].getCellType() == 1) {
                                if (q < this.ColDimStartCol) {
                                    this.ColDimStartCol = q;
                                    found = true;
                                }
                            }
                        }

                    } else {
                        // scan all remaining row memebers to complete row dim
                        // region,
                        // cells until hit data, fail if row has more 2 hits
                        if (scanAllRowDim(i)) {
                            return;
                        }
                    }

                }

                // if no row dimensions are found, we can't continue as we have
                // no
                // way of setting anything else up, so throw exception
                if (!this.foundRowDim) {
                    String msg = MessageBundle.getFormattedMessage(bundle, ROW_DIM_UNIDENTIFIABLE_KEY,
                            new Object[] { new Integer(r + 1) });

                    Object[] params = new Object[] { new Integer(r + 1) };

                    EssLogger.logError(RESOURCE_BASE, ROW_DIM_UNIDENTIFIABLE_KEY, params, "");
                    SmartViewException svException = new SmartViewException(0,
                            msg, "");

                    svException.setLogMessage(EssGeneralMessage.getSystemMessageString(ROW_DIM_UNIDENTIFIABLE_KEY,
                            params, 4));
                    throw svException;
                }

            } else {

                // This row does not seem to have a repeat dim, so reset to check
                // next row
                this.ColDimStartCol = INVALID;

            }

        }
    }

    /**
     * sets up rowmeter for use by scanAllRowDim() this is needed to sync up
     * rowdim scan for longer rows with multiple column dims
     * 
     * @param row
     */
    private void setRowMeter(int row) {
        for (int c = 0; c < this.numColumns; c++) {
            if (this.ffcells[row][c].getCellType() == 1) {
                int dimIdx = this.ffcells[row][c].getPovIndex();
                this.rowMeter[row][dimIdx]++;
            }
        }

    }

    // scan for repeated member on Col
    private void scanForRepeatMemberOnColumn() throws SmartViewException {
        // Only the first column, left to right, with a dim counted twice is used. The topmost
        // member of that dim is taken, and the rows above it are searched for the col-dim header.
        // The method then returns or throws NO_COL_DIM, so later columns are never examined.
        String msg;
        Object[] params = null;

        // calc how many dims per column

        for (int c = 0; c < this.numColumns; c++) {
            for (int r = 0; r < this.numRows; r++) {
                if (this.ffcells[r][c].getCellType() == 1) {
                    int dimIdx = this.ffcells[r][c].getPovIndex();

                    this.colMeter[c][dimIdx]++;
                }
            }
            for (int di = 0; di < this.numDims; di++) {
                // any hit that is 2 or more given we just hit column teriminats current col search as col dim
                if (this.colMeter[c][di] >= 2) {
                    for (int r = 0; r < this.numRows; r++) {
                        if (this.ffcells[r][c].getCellType() == 1) {
                            if (this.ffcells[r][c].getPovIndex() == di) {

                                // scan upwards to find the page and or column
                                // dim
                                // but do not advance the colstart, search left
                                // from the current dim column
                                for (int cr = r - 1; cr >= 0; cr--) {

                                    // rowMeter still holds scan #1's one count per cell for every
                                    // row, since no repeat row was found. getOneOrMoreDimOnRow
                                    // returns INVALID only for rows without members, so the
                                    // nearest member row above becomes the header, or throws if it
                                    // mixes dims.
                                    int dimHdr = getOneOrMoreDimOnRow(cr);

                                    if (dimHdr != INVALID) {

                                        // we found the page dim, so make sure we
                                        // scan the relevant row area after
                                        // this column, and we can stop, or the column dim row 
                                        // if just the one member is found
                                        markDim(new Row(cr), dimHdr);
                                        markDataComment(cr);
                                        // ColDimStartCol restarts at the header row's first member
                                        // column. The row-dim region is then the columns left of
                                        // it, from row r down.
                                        for (int i=0; i< this.numColumns; i++) { 
                                            if (this.ffcells[cr][i].getCellType()==1) { 
                                                this.ColDimStartCol=i;
                                                break;
                                            }
                                        }
                                        scanPageOrColDim(this.ColDimStartCol, cr);
                                        scanRowDimRegion(r, this.ColDimStartCol - 1, 0);
                                        return;
                                    }
                                }

                                if ( !this.foundColDim) {
                                    // no column dim was found above the repeated member
                                    msg = MessageBundle.getFormattedMessage(bundle, NO_COL_DIM_KEY,
                                            new Object[] { new Integer(r) });

                                    params = new Object[] { new Integer(r) };

                                    EssLogger.logError(RESOURCE_BASE, NO_COL_DIM_KEY, params, "");

                                    SmartViewException svException = new SmartViewException(
                                            0, msg, "");

                                    svException.setLogMessage(EssGeneralMessage.getSystemMessageString(NO_COL_DIM_KEY,
                                            params, 4));
                                    throw svException;
                                }

                            }
                        }
                    }
                }
            }
        }
        return;
    }

    // scan for rows containing only 1 member, ie mark these as row and col dims
    private void markOneRowColDim() throws SmartViewException {

        // assume that user is entering last member furthest from data region,
        // so scanning from bottom of grid

        for (int r = this.numRows - 1; r >= 0; r--) {

            for (int c = 0; c < this.numColumns; c++) {
                // first test is only if there is a member at this cell
                if (this.ffcells[r][c].getCellType() == 1) {
                    // The bottom-most, leftmost member, and every member to its right on the same
                    // row, get a Column usage, the same usage scanRowDimRegion gives to row dims.
                    int dimIdx = this.ffcells[r][c].getPovIndex();
                    // found 1 member column dim, look for row dims in this row
                    markDim(new Column(c), dimIdx);
                    int lastColDimColumn = c;

                    for (int ci = c + 1; ci < this.numColumns; ci++) {
                        if (this.ffcells[r][ci].getCellType() == 1) {
                            int rowDimIdx = this.ffcells[r][ci].getPovIndex();

                            markDim(new Column(ci), rowDimIdx);
                            lastColDimColumn = ci;
                        }
                    }

                    // so now assume we have only 1 row dim found, so scan for
                    // the row dim up and to right of the column dim

                    for (int ri = r - 1; ri >= 0; ri--) {
                        // The other dim is searched only above row r and right of the last member
                        // marked there. The first member found, scanning rows upward and columns
                        // left to right, takes a Row usage. If nothing is found, the outer loop
                        // goes on along row r, and a member there already has a usage, so markDim
                        // throws.
                        for (int ci = lastColDimColumn + 1; ci < this.numColumns; ci++) {

                            if (this.ffcells[ri][ci].getCellType() == 1) {

                                int rowDimIdx = this.ffcells[ri][ci].getPovIndex();

                                markDim(new Row(ri), rowDimIdx);

                                // if another member exists on the row to the
                                // right,
                                // then mark all as POV, else scan for page that
                                // must start at ci

                                boolean foundPov = false;
                                // Members right of that one on the same row go to POV and become
                                // comments. If there are any, every row above is POV too;
                                // otherwise single members aligned at ci stack as further col
                                // dims.
                                for (int povCol = ci + 1; povCol < this.numColumns; povCol++) {
                                    if (this.ffcells[ri][povCol].getCellType() == 1) {
                                        int povIndex = this.ffcells[ri][povCol].getPovIndex();
                                        markDim(new POV(this.ffcells[ri][povCol].getCellVal()), povIndex);
                                        this.ffcells[ri][povCol].setResponseType((short) 2);
                                        foundPov = true;
                                    }
                                }

                                if (foundPov) {
                                    // there is a POV row, so mark all POV
                                    // comments
                                    for (int row = ri - 1; row >= 0; row--) {
                                        // set the members in this row to POV
                                        markPOVCommentRow(row);
                                    }
                                    return;
                                } else {
                                    scanPageOrColDim(ci, ri);
                                    return;
                                }
                            }

                        }
                    }
                }
            }
        }
        return;
    }

    // Starting with a column dimension, look up the column for more column
    // dims, and mark the rows above as POV once a non-column row is found

    private void scanPageOrColDim(int ColDimStartCol, int row) throws SmartViewException {

        // active column
        int curColIndex = ColDimStartCol;

        // curCell at this col and row,
        int curCellCount = 0;

        // curDim at this column, index of dim
        int curDim = -1;

        // column at which the last member cell is found
        int curCellColumn = -1;

        // Walks upward from row - 1 and skips rows without members. A row with exactly one member
        // at ColDimStartCol becomes another col dim. A row with one member elsewhere, or several
        // members, turns itself and every row above into POV rows and ends the walk. The
        // ColDimStartCol parameter shadows the field.
        for (int curRow = row - 1; curRow >= 0; curRow--) {

            curCellCount = 0;
            curDim = -1;
            curCellColumn = -1;
            // search the row for member cells

            for (int curCol = 0; curCol < this.numColumns; curCol++) {

                if (this.ffcells[curRow][curCol].getCellType() == 1) {
                    curCellCount++;
                    curCellColumn = curCol;
                    curDim = this.ffcells[curRow][curCol].getPovIndex();
                }
            }

            if (curCellCount == 1) {
                // we have a one cell, check if it should be a col dim, if so
                // mark
                // it and continue
                if (curCellColumn == curColIndex) {
                    // if on row, if one cell found, it is a page, so continue
                    // processing

                    // mark the dim
                    markDim(new Row(curRow), curDim);

                } else {
                    // it is a row and pov, since we are not on the column that
                    // matters, stop scanning and re-mark rows and cells u to
                    // this
                    // as
                    // pov
                    for (int povRow = curRow; povRow >= 0; povRow--) {
                        markPOVCommentRow(povRow);
                    }
                    return;
                }
            } else if (curCellCount > 1) {
                // row from point found to cur row are pov, so re-mark, from
                // row, back to highRow as pov rows
                for (int povRow = curRow; povRow >= 0; povRow--) {
                    markPOVCommentRow(povRow);
                }
                return;
            }

        }
    }

    // checks for repeat members on a single row, throws exception if multiple
    // repeat dims found, or a repeat dim together with a single member
    private int getRepeatDimOnRow(int row) throws SmartViewException {

        // this is used to throw exception if more than one dim is not a repeat
        boolean foundSingle = false;

        String msg;
        Object[] params = null;

        // number of dims assoicate with this row
        int repeatCount = 0;

        // repeat dim index
        int repeatDimIndex = INVALID;

        // Returns the one dim counted two or more times on the row, or INVALID when no dim
        // repeats; any number of single dims is fine then. Two repeated dims, or a repeated dim
        // next to a single one in either order, throw BAD_REPEAT_MULTIPLE with a 1-based row. For
        // example, counts {0,3,1} throw, {0,3,0} return 1, and {1,1,0} return INVALID.
        for (int i = 0; i < this.numDims; i++) {

            if (this.rowMeter[row][i] >= 2) {
                // determine if multiple hits on the same row, if so log
                repeatDimIndex = i;

                if (foundSingle) {

                    msg = MessageBundle.getFormattedMessage(bundle, BAD_REPEAT_MULTIPLE_KEY,
                            new Object[] { new Integer(row + 1) });

                    params = new Object[] { new Integer(row + 1) };

                    EssLogger.logError(RESOURCE_BASE, BAD_REPEAT_MULTIPLE_KEY, params, "");

                    SmartViewException svException = new SmartViewException(0, msg, "");

                    svException.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_REPEAT_MULTIPLE_KEY,
                            params, 4));
                    throw svException;

                } else {
                    repeatCount++;

                    if (repeatCount > 1) {
                        msg = MessageBundle.getFormattedMessage(bundle, BAD_REPEAT_MULTIPLE_KEY,
                                new Object[] { new Integer(row + 1) });

                        params = new Object[] { new Integer(row + 1) };
                        EssLogger.logError(RESOURCE_BASE, BAD_REPEAT_MULTIPLE_KEY, params, "");
                        SmartViewException svException = new SmartViewException(0,
                                msg, "");

                        svException.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_REPEAT_MULTIPLE_KEY,
                                params, 4));
                        throw svException;
                    }

                }

            } else if (this.rowMeter[row][i] == 1) {
                if (repeatCount > 0) {
                    msg = MessageBundle.getFormattedMessage(bundle, BAD_REPEAT_MULTIPLE_KEY,
                            new Object[] { new Integer(row + 1) });
                    params = new Object[] { new Integer(row + 1) };

                    EssLogger.logError(RESOURCE_BASE, BAD_REPEAT_MULTIPLE_KEY, params, "");
                    SmartViewException svException = new SmartViewException(0, msg,
                            "");
                    svException.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_REPEAT_MULTIPLE_KEY, params,
                            4));

                    throw svException;
                }

                foundSingle = true;
            }

        }

        if (EssLogger.isDebug()) {
            EssLogger.logDebug("Repeat dim " + repeatDimIndex + " for row " + row);
        }
        return repeatDimIndex;
    }

    // checks for exactly 1 repeat member or exactly 1 single member on a row, a row dim or a single page dim
    // it is up to the caller to determine if the pov is required or the page
    private int getOneOrMoreDimOnRow(int row) throws SmartViewException {

        // this is used to throw exception if more than one dim is not a repeat
        boolean foundSingle = false;

        // repeat dim index
        int onlyDimIndex = INVALID;
        int repeatCount = 0;

        // Like getRepeatDimOnRow, but a row holding exactly one single dim is accepted too. It
        // returns the dim of the one repeated dim or the one single member, and INVALID for a row
        // without members. Two single dims throw BAD_ROW_MULTIPLE. For example, {1,0,1} throws,
        // while {0,1,0} and {0,2,0} both return 1.
        for (int di = 0; di < this.numDims; di++) {

            if (this.rowMeter[row][di] >= 2) {
                // determine if multiple hits on the same row, if so log
                onlyDimIndex = di;

                if (foundSingle) {

                    String msg = MessageBundle.getFormattedMessage(bundle, BAD_REPEAT_MULTIPLE_KEY,
                            new Object[] { new Integer(row + 1) });

                    Object[] params = new Object[] { new Integer(row + 1) };

                    EssLogger.logError(RESOURCE_BASE, BAD_REPEAT_MULTIPLE_KEY, params, "");

                    SmartViewException svException = new SmartViewException(0, msg, "");

                    svException.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_REPEAT_MULTIPLE_KEY,
                            params, 4));
                    throw svException;

                } else {
                    repeatCount++;

                    if (repeatCount > 1) {
                        String msg = MessageBundle.getFormattedMessage(bundle, BAD_REPEAT_MULTIPLE_KEY,
                                new Object[] { new Integer(row + 1) });

                        Object[] params = new Object[] { new Integer(row + 1) };
                        EssLogger.logError(RESOURCE_BASE, BAD_REPEAT_MULTIPLE_KEY, params, "");
                        SmartViewException svException = new SmartViewException(0,
                                msg, "");

                        svException.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_REPEAT_MULTIPLE_KEY,
                                params, 4));
                        throw svException;
                    }

                }

            } else if (this.rowMeter[row][di] == 1) {
                if (repeatCount > 0) {
                    String msg = MessageBundle.getFormattedMessage(bundle, BAD_REPEAT_MULTIPLE_KEY,
                            new Object[] { new Integer(row + 1) });
                    Object[] params = new Object[] { new Integer(row + 1) };

                    EssLogger.logError(RESOURCE_BASE, BAD_REPEAT_MULTIPLE_KEY, params, "");
                    SmartViewException svException = new SmartViewException(0, msg,
                            "");
                    svException.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_REPEAT_MULTIPLE_KEY, params,
                            4));

                    throw svException;
                }

                if (foundSingle) {
                    String msg = MessageBundle.getFormattedMessage(bundle, BAD_ROW_MULTIPLE_KEY,
                            new Object[] { new Integer(row + 1) });

                    Object[] params = new Object[] { new Integer(row + 1) };

                    EssLogger.logError(RESOURCE_BASE, BAD_ROW_MULTIPLE_KEY, params, "");
                    SmartViewException svException = new SmartViewException(0, msg,
                            "");
                    svException.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_ROW_MULTIPLE_KEY, params,
                            4));

                    throw svException;
                }

                foundSingle = true;
                onlyDimIndex = di;
            }

        }

        if (EssLogger.isDebug()) {
            EssLogger.logDebug("Repeat dim " + onlyDimIndex + " for row " + row);
        }
        return onlyDimIndex;
    }

    /**
     * Adds a dim to the validation grid
     * 
     * @param ut
     * @param dimIdx
     * @throws SmartViewException
     */
    protected void markDim(UsageType ut, int dimIdx) throws SmartViewException {
        String msg;
        Object[] params = null;

        // A dim takes exactly one usage, and any second marking throws BAD_MULTIPLE_DIM_TYPE, even
        // with the same type. Type 1 sets foundColDim, type 2 sets foundRowDim, and type 0 (POV)
        // sets neither. Other types throw BAD_DIM_TYPE. dimIdx must be below numDims.
        UsageType oldUt = this.dimArray[dimIdx];

        if (oldUt == null) {
            switch (ut.getType()) {
            case 1: {

                msg = MessageBundle.getFormattedMessage(bundle, MARK_COL_DIM_KEY, new Object[] {
                        ut.getValue(), new Integer(dimIdx) });

                this.dimArray[dimIdx] = ut;

                this.foundColDim = true;

                break;
            }
            case 2: {

                msg = MessageBundle.getFormattedMessage(bundle, MARK_ROW_DIM_KEY, new Object[] {
                        ut.getValue(), new Integer(dimIdx) });

                this.dimArray[dimIdx] = ut;
                this.foundRowDim = true;
                break;
            }
            case 0: {
                msg = MessageBundle.getFormattedMessage(bundle, MARK_POV_DIM_KEY, new Object[] {
                        ut.getValue(), new Integer(dimIdx) });

                this.dimArray[dimIdx] = ut;
                break;
            }
            default:
                msg = MessageBundle.getFormattedMessage(bundle, BAD_DIM_TYPE_KEY, new Object[] {
                        new Short(ut.getType()), new Integer(dimIdx) });

                params = new Object[] { new Short(ut.getType()), new Integer(dimIdx) };
                EssLogger.logError(RESOURCE_BASE, BAD_DIM_TYPE_KEY, params, "");

                SmartViewException svException = new SmartViewException(0, msg,
                        "");

                svException.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_DIM_TYPE_KEY, params,
                        4));

                throw svException;
            }
        } else {

            msg = MessageBundle.getFormattedMessage(bundle, BAD_MULTIPLE_DIM_TYPE_KEY, new Object[] {
                    ut.getTypeString(), oldUt.getTypeString(), getDimensionName(dimIdx) });

            params = new Object[] { ut.getTypeString(), oldUt.getTypeString(), getDimensionName(dimIdx) };

            EssLogger.logError(RESOURCE_BASE, BAD_MULTIPLE_DIM_TYPE_KEY, params, "");

            SmartViewException svException = new SmartViewException(0, msg, "");

            svException.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_MULTIPLE_DIM_TYPE_KEY, params,
                    4));
            throw svException;
        }

    }

    private void markDataComment(int row) {
        // set the rows that were marked as data to comments
        for (int i = 0; i < this.numColumns; i++) {
            if (this.ffcells[row][i].getCellType() == 3) {
                if (EssLogger.isDebug()) {
                    EssLogger.logDebug("Response XML, Changing data " + this.ffcells[row][i].getCellVal()
                            + " to comment");
                }
                this.ffcells[row][i].setResponseType((short) 2);
            }
        }
    }

    /**
     * set the row to pov when found and to comment
     * 
     * @param row
     */
    protected void markPOVCommentRow(int row) throws SmartViewException {

        // Every member on the row is marked POV with its own cell value, so this throws if that
        // dim already has a usage. Members and data both become response 2.
        for (int povCol = 0; povCol < this.numColumns; povCol++) {

            if (this.ffcells[row][povCol].getCellType() == 1) {

                int povIndex = this.ffcells[row][povCol].getPovIndex();

                markDim(new POV(this.ffcells[row][povCol].getCellVal()), povIndex);

                if (EssLogger.isDebug()) {

                    EssLogger.logDebug("Response XML, Changing member " + this.ffcells[row][povCol].getCellVal()
                            + " to comment in POV row " + row);
                }
                this.ffcells[row][povCol].setResponseType((short) 2);
            }

            if (this.ffcells[row][povCol].getCellType() == 3) {

                if (EssLogger.isDebug()) {

                    EssLogger.logDebug("Response XML, Changing data " + this.ffcells[row][povCol].getCellVal()
                            + " to comment in POV row " + row);
                }

                this.ffcells[row][povCol].setResponseType((short) 2);
            }
        }
    }

    /**
     * Ret dimension instance for int num
     * 
     * @param dimNum
     * @return com.ralnetia.smartview.grid.Dimension
     */
    public Dimension getDimensionsOfDimNum(int dimNum) throws SmartViewException {

        String msg;
        Object[] params = null;

        // Matches on getIdEx, not on the position in dimVector, and skips entries that are not
        // Dimension. A missing id is logged as an error before the exception, even when
        // getDimensionName only wants a label.
        for (Object obj : this.dimVector) {
            if (obj instanceof Dimension) {
                Dimension dim = (Dimension) obj;
                if (dim.getIdEx() == dimNum) {
                    return dim;
                }
            }
        }

        msg = MessageBundle.getFormattedMessage(bundle, INVALID_DIM_KEY, new Object[] { new Integer(dimNum) });
        params = new Object[] { new Integer(dimNum) };
        EssLogger.logError(RESOURCE_BASE, INVALID_DIM_KEY, params, "");

        SmartViewException svException = new SmartViewException(0, msg, "");

        svException.setLogMessage(EssGeneralMessage.getSystemMessageString(INVALID_DIM_KEY, params, 4));

        throw svException;

    }

    // ret dim name for debug purposes
    private String getDimensionName(int dimNo) {
        // Falls back to the bare number, for example "7", when the id is unknown; a found name is
        // wrapped in double quotes.
        String dimName = String.valueOf(dimNo);
        try {
            Dimension dim = getDimensionsOfDimNum(dimNo);
            if (dim != null) {
                dimName = "\"" + dim.getName() + "\"";
            }
        } catch (Exception e) {
            // ignor as just for debugging
        }
        return dimName;
    }

    /**
     * Checks one candidate row-dim row and, when it holds members, scans the row-dim region from
     * it. It returns false only for a row with no member cell, so the caller moves to the next
     * row; otherwise it returns true or throws.
     */
    private boolean scanAllRowDim(int row) throws SmartViewException {
        String msg;
        int dim;
        Object[] params = null;
        boolean startCheckRowDims = false;
        for (int col = 0; col < this.numColumns; col++) {

            if (this.ffcells[row][col].getCellType() == 1) {
                startCheckRowDims = true;
                dim = this.ffcells[row][col].getPovIndex();
       
                // rowMeter[row] was filled once by setRowMeter, so a count of 2 means the dim
                // appears twice on this row.
                if (this.rowMeter[row][dim] >=2 ) {
                    msg = MessageBundle.getFormattedMessage(bundle, BAD_REPEAT_IN_ROW_DIM_KEY, new Object[] {
                            new Integer(dim), new Integer(row + 1) });

                    params = new Object[] { new Integer(dim), new Integer(row + 1) };

                    EssLogger.logError(RESOURCE_BASE, BAD_REPEAT_IN_ROW_DIM_KEY, params, "");

                    SmartViewException svException = new SmartViewException(0, msg,
                            "");

                    svException.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_REPEAT_IN_ROW_DIM_KEY,
                            params, 4));
                    throw svException;
                }

                // Members may sit at ColDimStartCol or left of it. The region scan after this
                // covers columns 0 to ColDimStartCol - 1, so a member exactly at ColDimStartCol
                // passes here but is not counted as a row dim.
                if (col > this.ColDimStartCol) {
                    // a row dim member lies right of the start column of the col dims

                    msg = MessageBundle.getFormattedMessage(bundle, BAD_ROW_DIM_LEFT_KEY, new Object[] {
                            getDimensionName(dim), new Integer(row + 1), new Integer(col + 1),
                            new Integer(this.ColDimStartCol + 1) });

                    params = new Object[] { getDimensionName(dim), new Integer(row + 1), new Integer(col + 1),
                            new Integer(this.ColDimStartCol + 1) };
                    EssLogger.logError(RESOURCE_BASE, BAD_ROW_DIM_LEFT_KEY, params, "");

                    SmartViewException svException = new SmartViewException(0,
                            msg, "");

                    svException.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_ROW_DIM_LEFT_KEY, params,
                            4));
                    throw svException;

                }

            }
        }

        if (!startCheckRowDims) {
            return false;
        }

        return scanRowDimRegion(row, this.ColDimStartCol - 1, 0);
    }

    /**
     * Walks columns StartCol..rowEndCol from rowStart to the bottom of the grid. Each column
     * holding a member marks its dim with a Column usage, and data cells in these columns become
     * comments. It throws NO_ROW_DIM if no row dim is found, including when rowEndCol < StartCol.
     * For example, ColDimStartCol 0 gives rowEndCol -1, so no column is scanned. Otherwise it
     * always returns true.
     */
    private boolean scanRowDimRegion(int rowStart, int rowEndCol, int StartCol) throws SmartViewException {

        // any row hit on 2 or more, means repeateddim and error
        // no row hit on page or column based on meters.

        int singleDim; // amount of singles found
        int dim; // current dim on column

        String msg;
        Object[] params = null;

        // this is the area to the left of the column dim found

        // look for real or member cells
        int repeatCount = 0; // count the number of times repeat found
        int repeatDim = INVALID; // dim idx of the repeat dim

        for (int col = StartCol; col <= rowEndCol; col++) {

            // zero the counts
            for (int a = 0; a < this.numDims; a++) {
                // colMeter may still hold whole-column counts from scan #2, so it is zeroed before
                // recounting from rowStart.
                this.colMeter[col][a] = 0;
            }

            for (int row = rowStart; row < this.numRows; row++) {

                if (this.ffcells[row][col].getCellType() == 1) {
                    dim = this.ffcells[row][col].getPovIndex();
                    this.colMeter[col][dim]++;
                }
                if (this.ffcells[row][col].getCellType() == 3) {
                    if (EssLogger.isDebug()) {
                        EssLogger.logDebug("Response XML, setting data " + this.ffcells[row][col].getCellVal()
                                + " as comment row " + row + "column " + col);
                    }
                    this.ffcells[row][col].setResponseType((short) 2);
                }
            }

            // test the counts to see 0,1 2,dim found per column

            singleDim = 0;
            repeatDim = INVALID;
            repeatCount = 0;
            for (int a = 0; a < this.numDims; a++) {
                // A repeated dim may not share a column with any other dim, in either order.
                // Columns where several dims appear once each pass, and repeatDim ends at the
                // highest such index.
                if (this.colMeter[col][a] >= 2) {
                    repeatDim = a;
                    if (singleDim != 0) {
                        msg = MessageBundle.getFormattedMessage(bundle, BAD_COL_REPEAT_MULTIPLE_KEY,
                                new Object[] { new Integer(col + 1) });

                        params = new Object[] { new Integer(col + 1) };
                        EssLogger.logError(RESOURCE_BASE, BAD_COL_REPEAT_MULTIPLE_KEY, params, "");
                        SmartViewException svException = new SmartViewException(
                                0, msg, "");
                        svException.setLogMessage(EssGeneralMessage.getSystemMessageString(
                                BAD_COL_REPEAT_MULTIPLE_KEY, params, 4));
                        throw svException;
                    }
                    repeatCount++;
                    if (repeatCount > 1) {
                        msg = MessageBundle.getFormattedMessage(bundle, BAD_COL_REPEAT_MULTIPLE_KEY,
                                new Object[] { new Integer(col + 1) });

                        params = new Object[] { new Integer(col + 1) };
                        EssLogger.logError(RESOURCE_BASE, BAD_COL_REPEAT_MULTIPLE_KEY, params, "");
                        SmartViewException svException = new SmartViewException(
                                0, msg, "");
                        svException.setLogMessage(EssGeneralMessage.getSystemMessageString(
                                BAD_COL_REPEAT_MULTIPLE_KEY, params, 4));

                        throw svException;
                    }

                } else if (this.colMeter[col][a] == 1) {
                    repeatDim = a;

                    if (repeatCount > 0) {
                        msg = MessageBundle.getFormattedMessage(bundle, BAD_COL_REPEAT_MULTIPLE_KEY,
                                new Object[] { new Integer(col + 1) });

                        params = new Object[] { new Integer(col + 1) };

                        EssLogger.logError(RESOURCE_BASE, BAD_COL_REPEAT_MULTIPLE_KEY, params, "");
                        SmartViewException svException = new SmartViewException(
                                0, msg, "");
                        svException.setLogMessage(EssGeneralMessage.getSystemMessageString(
                                BAD_COL_REPEAT_MULTIPLE_KEY, params, 4));
                        throw svException;
                    }

                    singleDim = 1;
                }

            }

            if (repeatDim != INVALID) {
                markDim(new Column(col), repeatDim);
            }

        }

        if (!this.foundRowDim) {
            msg = MessageBundle.getMessage(bundle, NO_ROW_DIM_KEY);
            EssLogger.logError(RESOURCE_BASE, NO_ROW_DIM_KEY, null, "");

            SmartViewException svException = new SmartViewException(0, msg,
                    "");
            svException.setLogMessage(EssGeneralMessage.getSystemMessageString(NO_ROW_DIM_KEY, EssGlobalStrings.NOARGS,
                    4));
            throw svException;

        }

        return true;

    }

    /**
     * overrides default pov with specified name
     * 
     * @param dimIdx
     * @param dimName
     * @throws SmartViewException
     */
    public void setPOVDim(int dimIdx, String dimName) throws SmartViewException {
        // Only fills a dim the scan left unplaced; an existing usage is kept.
        if (this.dimArray[dimIdx] == null) {
            if (EssLogger.isDebug()) {
                EssLogger.logDebug("Putting missing dimension " + dimName + " on POV");
            }
            this.dimArray[dimIdx] = new POV(dimName);
        }
    }

    public void setFieldDim(int dimIdx, String dimName) throws SmartViewException {

        if (this.dimArray[dimIdx] == null) {
            if (EssLogger.isDebug()) {
                EssLogger.logDebug("Putting missing dimension " + dimName + " on POV");
            }
            this.dimArray[dimIdx] = new Field(dimName);
        }

    }

    /**
     * Ret FFCells, to be used to create access grid
     * 
     * @return com.ralnetia.smartview.grid.FreeFormCell[][]
     */
    public FreeFormCell[][] getFFCells() {
        return this.ffcells;
    }

    /**
     * Ret number of rows from ffcells
     * 
     * @return int
     */
    public int getRows() {
        return this.ffcells.length;
    }

    /**
     * Ret number of cols from ffcells
     * 
     * @return int
     */
    public int getCols() {

        // Needs at least one row. Every row is taken to have this many columns, since the scans
        // index all rows up to numColumns.
        return this.ffcells[0].length;
    }

    /**
     * Ret idx location of dim
     * 
     * @param dimIdx
     * @return com.ralnetia.smartview.grid.UsageType
     */
    public UsageType getDimUsageType(int dimIdx) {
        // Returns null for a dim the scan did not place, unless setPOVDim or setFieldDim filled
        // it.
        return this.dimArray[dimIdx];
    }

    /**
     * sets the start/end rows/cols of the row and col dims
     * 
     */
    private void setDimStartEndPoints() {

        // The sentinels start past the grid (start = size, end = -1), so the min/max can only
        // narrow them. For example, col dims on rows 1 and 2 with row dims in columns 0 and 1 give
        // ColDimStartRow 1, ColDimEndRow 2, RowDimStartCol 0 and RowDimEndCol 1. A kind with no
        // usage leaves start > end, so loops over that range run zero times.
        this.ColDimStartRow = this.numRows;
        this.ColDimEndRow = -1;
        this.RowDimStartCol = this.numColumns;
        this.RowDimEndCol = -1;

        for (int i = 0; i < this.dimArray.length; i++) {
            UsageType t = this.dimArray[i];
            if (t != null) {
                if (t.getType() == 1) {
                    int intVal = t.getIntValue();
                    if (intVal < this.ColDimStartRow) {
                        this.ColDimStartRow = intVal;
                    }
                    if (intVal > this.ColDimEndRow) {
                        this.ColDimEndRow = intVal;
                    }
                } else if (t.getType() == 2) {
                    int intVal = t.getIntValue();
                    if (intVal < this.RowDimStartCol) {
                        this.RowDimStartCol = intVal;
                    }
                    if (intVal > this.RowDimEndCol) {
                        this.RowDimEndCol = intVal;
                    }
                }
            }
        }
    }

    /**
     * @return int
     */
    public int getColDimStartRow() {
        return this.ColDimStartRow;
    }

    /**
     * @return int
     */
    public int getColDimEndRow() {
        return this.ColDimEndRow;
    }

    /**
     * @return int
     */
    public int getRowDimStartCol() {
        return this.RowDimStartCol;
    }

    /**
     * @return int
     */
    public int getRowDimEndCol() {
        return this.RowDimEndCol;
    }

    /**
     * Ret alias table name
     * 
     * @return String
     */
    public String getAliasTable() {
        return this.aliasTable;
    }

    /**
     * Ret session id for logged on session
     * 
     * @return String
     */
    public String getSessionId() {
        return this.sessionId;
    }

    private void setFirstColForColDims() {
        
        // Finds the first column right of the row dims that holds a member on any col-dim row. It
        // stays -1 if there is none, which checkFirstRowColDims rejects.
        for (int c=getRowDimEndCol()+1; c<numColumns; c++) {
            for (int r=getColDimStartRow(); r<=getColDimEndRow(); r++) { 
                if (this.ffcells[r][c].getResponseType()==1) {
                    this.firstColForColDims = c; 
                    return;
                }
            }
        }
    }

    private void setFirstRowForRowDims() { 
        // Starts at ColDimEndRow itself rather than the row after it, so a member in a row-dim
        // column on the last col-dim row counts. Stays -1 when nothing is found.
        for (int r=getColDimEndRow(); r<numRows; r++) {
            for (int c=getRowDimStartCol(); c<=getRowDimEndCol(); c++) { 
                if (this.ffcells[r][c].getResponseType()==1) {
                    this.firstRowForRowDims = r; 
                    return;
                }
            }
        }
    }

    private int getFirstColForColDims() { 
        return firstColForColDims;
    }
    
    private int getFirstRowForRowDims() { 
        return firstRowForRowDims;
    }

    private void checkFirstRowColDims() throws SmartViewException { 
        
        String msg;
        Object [] params;
        
        // Both values must already have been set during startScan. An INVALID value is reported
        // with a message argument of 0.
        int firstCol = getFirstColForColDims();
        int firstRow = getFirstRowForRowDims();
        
        if (firstCol == INVALID) { 
            msg = MessageBundle.getFormattedMessage(bundle, BAD_FIRSTCOL_KEY,
                    new Object[] { new Integer(firstCol + 1) });
    
            params = new Object[] { new Integer(firstCol + 1) };
    
            EssLogger.logError(RESOURCE_BASE, BAD_FIRSTCOL_KEY, params, "");
    
            SmartViewException svException = new SmartViewException(0, msg, "");
    
            svException.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_FIRSTCOL_KEY, params,
                    4));
            throw svException;
        }
        
        if (firstRow == INVALID ) { 
            msg = MessageBundle.getFormattedMessage(bundle, BAD_FIRSTROW_KEY,
                    new Object[] { new Integer(firstRow + 1) });
    
            params = new Object[] { new Integer(firstRow + 1) };
    
            EssLogger.logError(RESOURCE_BASE, BAD_FIRSTROW_KEY, params, "");
    
            SmartViewException svException = new SmartViewException(0, msg, "");
    
            svException.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_FIRSTROW_KEY, params,
                    4));
            throw svException;
        }

        // every col dim row must have a member in the first column of col dims,
        // and every row dim column a member in the first row of row dims
        for (int i=0; i<dimArray.length; i++) { 
            UsageType t = this.dimArray[i];
            if (t != null) {
                if (t.getType() == 1) {
                    int intVal = t.getIntValue();
                    if ( this.ffcells[intVal][firstCol].getResponseType() != 1) {
                        msg = MessageBundle.getFormattedMessage(bundle, BAD_FIRSTCOL_COLDIM_KEY,
                                new Object[] { new Integer(intVal + 1), new Integer(firstCol + 1) });
                
                        params = new Object[] { new Integer(intVal + 1), new Integer(firstCol + 1) };
                
                        EssLogger.logError(RESOURCE_BASE, BAD_FIRSTCOL_COLDIM_KEY, params, "");
                
                        SmartViewException svException = new SmartViewException(0, msg, "");
                
                        svException.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_FIRSTCOL_COLDIM_KEY, params,
                                4));
                        throw svException;
                    } 
                }
                else if (t.getType() == 2) {
                
                    int intVal = t.getIntValue();
                    if ( this.ffcells[firstRow][intVal].getResponseType() != 1) {
                        msg = MessageBundle.getFormattedMessage(bundle, BAD_FIRSTROW_ROWDIM_KEY,
                                new Object[] { new Integer(intVal + 1), new Integer(firstRow + 1) });
                
                        params = new Object[] { new Integer(intVal + 1), new Integer(firstRow + 1) };
                
                        EssLogger.logError(RESOURCE_BASE, BAD_FIRSTROW_ROWDIM_KEY, params, "");
                
                        SmartViewException svException = new SmartViewException(0, msg, "");
                
                        svException.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_FIRSTROW_ROWDIM_KEY, params,
                                4));
                        throw svException;
                    }     
                }
            }
        }        
    }
    
    private void checkDimRegion() throws SmartViewException {

        String msg;
        Object[] params = null;

        // top left area is done first
        // iterate vertically along the colDim, for ea col member, check horiz
        // along the rowdim and make sure that the cell where a row and a
        // column with members meet is blank
        for (int row = getColDimStartRow(); row <= getColDimEndRow(); row++) {

            // A cell where a col-dim row meets a row-dim column must be blank (response 0)
            // whenever that row and that column each hold a member anywhere in the grid, not just
            // inside the dim region.
            for (int col = getRowDimStartCol(); col <= getRowDimEndCol(); col++) {

                if (this.ffcells[row][col].getResponseType() != 0) {
                    if ((rowHasMember(row) && colHasMember(col))) {
                        // we have a non-blank cell with a row and column member, so
                        // throw exception
                        msg = MessageBundle.getFormattedMessage(bundle, BAD_BLANK_REGION_KEY, new Object[] {
                                new Integer(row + 1), new Integer(col + 1) });

                        params = new Object[] { new Integer(row + 1), new Integer(col + 1) };

                        EssLogger.logError(RESOURCE_BASE, BAD_BLANK_REGION_KEY, params, "");

                        SmartViewException svException = new SmartViewException(
                                0, msg, "");
                        svException.setLogMessage(EssGeneralMessage.getSystemMessageString(BAD_BLANK_REGION_KEY,
                                params, 4));

                        throw svException;
                    }

                }

            }

        }

        // data above the data region is turned into comments
        for (int i = 0; i < getDataStartRow(); i++) {

            // Data above dataStartRow and left of dataStartCol is changed to response 5 in place
            // before checkFirstRowColDims runs, so these changes stay even if that check throws.
            // When dataStartRow or dataStartCol is still -1, the loop does nothing.
            for (int c = 0; c < this.numColumns; c++) {

                if (this.ffcells[i][c].getResponseType() == 3) {
                    msg = MessageBundle.getFormattedMessage(bundle, TURN_DATA_COMMENT_KEY, new Object[] {
                            new Integer(i + 1), new Integer(c + 1) });

                    if (EssLogger.isDebug()) {
                        EssLogger.logDebug(msg);
                    }
                    this.ffcells[i][c].setResponseType((short) 5);
                }
            }

        }

        // and to the left of the data region
        for (int j = 0; j < getDataStartCol(); j++) {

            for (int r = 0; r < this.numRows; r++) {

                if (this.ffcells[r][j].getResponseType() == 3) {
                    msg = MessageBundle.getFormattedMessage(bundle, TURN_DATA_COMMENT_KEY, new Object[] {
                            new Integer(r + 1), new Integer(j + 1) });

                    if (EssLogger.isDebug()) {
                        EssLogger.logDebug(msg);
                    }
                    this.ffcells[r][j].setResponseType((short) 5);
                }

            }

        }
        
        // check that at least the first row and col of dims are valid by looking to see if all dimarray elements have members in first col or row of dims
        checkFirstRowColDims();
    

        return;
    }

    private boolean rowHasMember(int row) {

        for (int col = 0; col < this.numColumns; col++) {
            if (this.ffcells[row][col].getResponseType() == 1) {
                return true;
            }
        }
        return false;

    }

    private boolean colHasMember(int col) {

        for (int row = 0; row < this.numRows; row++) {
            if (this.ffcells[row][col].getResponseType() == 1) {
                return true;
            }
        }
        return false;
    }

    private boolean ifCommentCell(int rCell, int cCell) {
        // A comment cell (response 2) counts as a comment unless its text is the missing label,
        // the no-access label or "#Meaningless". Those three are left for checkDataRegion to map
        // to attributes. A null value counts as a comment.
        String cellVal = this.ffcells[rCell][cCell].getCellVal();
        if (this.ffcells[rCell][cCell].getResponseType() == 2) {
            if (cellVal != null
                    && (cellVal.equals(this.missingLabelText) || cellVal.equals(this.noAccessText) || cellVal
                            .equals("#Meaningless"))) {
                return false;
            } else {
                return true;
            }

        }

        return false;
    }

    private void setDataStartEndPoints() {
        // Order matters here: setDataEndCol starts from dataStartCol and setDataEndRow from
        // dataStartRow, so both starts are set first.
        setDataStartCol();
        setDataStartRow();
        setDataEndCol();
        setDataEndRow();

    }

    // iterate along the col dim and find the first column right of the row
    // dims that holds a member
    private void setDataStartCol() {

        for (int col = getRowDimEndCol() + 1; col < this.numColumns; col++) {

            for (int row = getColDimStartRow(); row <= getColDimEndRow(); row++) {

                if (this.ffcells[row][col].getResponseType() == 1) {
                    this.dataStartCol = col;
                    return;
                }

            }

        }

    }

    private void setDataStartRow() {

        for (int row = getColDimEndRow() + 1; row < this.numRows; row++) {

            for (int col = getRowDimStartCol(); col <= getRowDimEndCol(); col++) {

                if (this.ffcells[row][col].getResponseType() == 1) {
                    this.dataStartRow = row;
                    return;
                }

            }

        }

    }

    // iterate along the col dims and check for members to right most for last data
    // col
    private void setDataEndCol() {

        int col;

        for (int row = getColDimStartRow(); row <= getColDimEndRow(); row++) {

            // The col > -1 test skips the scan when dataStartCol was never set, leaving dataEndCol
            // at -1.
            for (col = getDataStartCol(); col > -1 && col < this.numColumns; col++) {

                if (this.ffcells[row][col].getResponseType() == 1) {
                    if (col > this.dataEndCol) {
                        // see if it is the
                        // furthest col yet
                        this.dataEndCol = col;
                    }
                }

            }

        }

    }

    // iterate along row dims and look for last data
    private void setDataEndRow() {
        int row;

        for (int col = getRowDimStartCol(); col <= getRowDimEndCol(); col++) {

            for (row = getDataStartRow(); row < this.numRows; row++) {

                if (this.ffcells[row][col].getResponseType() == 1) {
                    if (row > this.dataEndRow) {
                        // see if it is the
                        // furthest row yet
                        this.dataEndRow = row;
                    }
                }

            }

        }

    }

    private int getDataStartRow() {
        return this.dataStartRow;
    }

    private int getDataStartCol() {
        return this.dataStartCol;
    }

    private int getDataEndCol() {
        return this.dataEndCol;
    }

    private int getDataEndRow() {
        return this.dataEndRow;
    }

    private void checkDataRegion() throws SmartViewException {

        String msg;
        Object[] params = null;

        // iterate down the data region, check along the row for members and fail if
        // found
        for (int row = getDataStartRow(); row < this.numRows; row++) {

            // The region checked runs from the data start to the grid's last row and column, not
            // to the data end. Any member there throws with a 1-based row and column.
            for (int col = getDataStartCol(); col < this.numColumns; col++) {

                if (this.ffcells[row][col].getResponseType() == 1) {

                    msg = MessageBundle.getFormattedMessage(bundle, DATA_REGION_MEMBER_KEY, new Object[] {
                            new Integer(row + 1), new Integer(col + 1) });

                    params = new Object[] { new Integer(row + 1), new Integer(col + 1) };

                    EssLogger.logError(RESOURCE_BASE, DATA_REGION_MEMBER_KEY, params, "");
                    SmartViewException svException = new SmartViewException(0,
                            msg, "");

                    svException.setLogMessage(EssGeneralMessage.getSystemMessageString(DATA_REGION_MEMBER_KEY, params,
                            4));

                    throw svException;

                }
                if (ifCommentCell(row, col)) {
                    // a comment at the cross section of a row and a column
                    // with members becomes an empty data cell
                    if (rowHasMember(row) && colHasMember(col)) {
                        FreeFormCell cellVal = this.ffcells[row][col];
                        cellVal.setCellType((short) 3);
                        cellVal.setResponseType((short) 3);
                        cellVal.setCellVal(null);
                    }
                } else {
                    FreeFormCell cellVal = this.ffcells[row][col];
                    // Each of the three label texts sets its own fixed attribute value on the
                    // cell; other values are left alone.
                    if (cellVal.getCellVal() != null) {
                        if (cellVal.getCellVal().equals(this.missingLabelText)) {
                            cellVal.setAttribute(8192);
                        } else if (cellVal.getCellVal().equals(this.noAccessText)) {
                            cellVal.setAttribute(0);
                        } else if (cellVal.getCellVal().equals("#Meaningless")) {
                            cellVal.setAttribute(268435457);
                        }
                    }
                }
            }
        }

        // turn any stray data values into comments if outside of what we
        // declared as data region
        for (int i = getDataEndRow() + 1; i < this.numRows; i++) {

            // Below dataEndRow every column is swept, while right of dataEndCol only rows from
            // dataStartRow down are. Both turn data into response 5.
            for (int c = 0; c < this.numColumns; c++) {

                if (this.ffcells[i][c].getResponseType() == 3) {
                    msg = MessageBundle.getFormattedMessage(bundle, TURN_DATA_COMMENT_KEY, new Object[] {
                            new Integer(i + 1), new Integer(c + 1) });

                    if (EssLogger.isDebug()) {
                        EssLogger.logDebug(msg);
                    }
                    this.ffcells[i][c].setResponseType((short) 5);

                }

            }

        }

        // and to the right of the data region
        for (int j = getDataEndCol() + 1; j < this.numColumns; j++) {

            for (int r = getDataStartRow(); r < this.numRows; r++) {

                if (this.ffcells[r][j].getResponseType() == 3) {

                    msg = MessageBundle.getFormattedMessage(bundle, TURN_DATA_COMMENT_KEY, new Object[] {
                            new Integer(r + 1), new Integer(j + 1) });

                    if (EssLogger.isDebug()) {
                        EssLogger.logDebug(msg);
                    }
                    this.ffcells[r][j].setResponseType((short) 5);

                }

            }

        }

        return;
    }

    /*
     * turn all blank rows and cols into comments.
     * 
     */
    private void checkBlankRowCol() {

        // do rows
        for (int r = 0; r < this.numRows; r++) {
            // Rows are handled first, and each all-blank row becomes response 2. After that a
            // column can only be all blank if no row was converted. For example, in a grid with
            // one empty row and one empty column, only the row is converted, because the column
            // now holds a 2 where it crosses that row.
            boolean allBlank = true;

            for (int c = 0; c < this.numColumns; c++) {
                allBlank = allBlank
                        & (this.ffcells[r][c].getResponseType() == 0 ? true : false);
            }

            if (allBlank) {
                for (int c2 = 0; c2 < this.numColumns; c2++) {
                    this.ffcells[r][c2].setResponseType((short) 2);
                }
            }
        }

        // do column
        for (int c = 0; c < this.numColumns; c++) {
            boolean allBlank = true;

            for (int r = 0; r < this.numRows; r++) {
                allBlank = allBlank
                        & (this.ffcells[r][c].getResponseType() == 0 ? true : false);
            }

            if (allBlank) {
                for (int r2 = 0; r2 < this.numRows; r2++) {
                    this.ffcells[r2][c].setResponseType((short) 2);
                }
            }
        }
    }

    /**
     * Method isAttribDim.
     * 
     * @param dimNum
     * @return boolean
     */
    public boolean isAttribDim(int dimNum) {

        // Any id not listed in nonAttribDims counts as an attribute dim, including ids that match
        // no dimension. nonAttribDims must not be null.
        for (int i = 0; i < nonAttribDims.length; i++) {

            if (nonAttribDims[i].getIdEx() == dimNum) {
                return false;
            }
        }

        return true;
    }

    /**
     * Method isAttribDim.
     * 
     * @param dimName
     * @return boolean
     */
    public boolean isAttribDim(String dimName) {

        // The name match ignores case.
        for (int i = 0; i < nonAttribDims.length; i++) {
            if (nonAttribDims[i].getName().equalsIgnoreCase(dimName)) {
                return false;
            }
        }

        return true;

    }

    @Override
    public String toString() {

        // Prints cell types only. For example, a 2x2 grid with types 1,0 / 0,3 gives "[\n[ 1 0
        // ]\n[ 0 3 ]\n]\n".
        StringBuffer sout = new StringBuffer(START_PREFIX);
        for (int r = 0; r < this.numRows; r++) {
            sout.append(START_ROW);
            for (int c = 0; c < this.numColumns; c++) {
                sout.append(SPACE);
                sout.append(this.ffcells[r][c].getCellType());
            }
            sout.append(END_ROW);
        }
        sout.append(END_SUFFIX);
        String v = sout.toString();
        sout = null;

        return v;

    }
    
    public FreeFormGrid getGridLayOut() throws SmartViewException {
        // startScan changes dimArray, the meters and the cell response types, and markDim rejects
        // any dim that already has a usage. A second call on the same instance therefore fails, so
        // build a new ValidationGrid for each layout.
        startScan();
        FreeFormGrid ffGrid = FreeFormGrid.getGridLayoutFor(this);
        return ffGrid;
    }
    
    protected ResourceBundle getBundle() {
    	return this.bundle;
    }

}
