package com.ralnetia.smartview.grid;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.SvUtil;
import java.util.ResourceBundle;
import java.util.Vector;

public class GridPrimitives implements Validation {

	/**
	 * Examines the EssGValue 2D-array for the end column, one past the
	 * rightmost column containing non-missing data
	 * 
	 * @param essGrid
	 *            EssGValue 2D-array to examine
	 * @param startRow
	 *            where to start search for column
	 * @return int the end column, 0 if none found
	 */
	public static int getEndColFromEssGrid(EssGValue[][] essGrid, int startRow) {
		boolean columnExists = false;
		int endColumn = 0;
		for (int row = startRow; row < essGrid.length; row++) {
			// Start from the end of the row
			int column = (!columnExists) ? 0 : endColumn - 1;
			int columnEndRow = essGrid[row].length - 1;
			for (int col = columnEndRow; col >= column; col--) {
				short cellTypeByValue;
				try {
					cellTypeByValue = essGrid[row][col].getCellTypebyValue();
				} catch (Exception e) {
					// A cell whose type cannot be read counts as type 4, the same as missing, so
					// it never sets the end column.
					cellTypeByValue = 4;
				}

				// If missing data on this row then keep going back, otherwise
				// stop.
				if (cellTypeByValue != 4) {
					if (col + 1 > endColumn) {
						endColumn = col + 1;
						if (!columnExists) {
							columnExists = true;
						}
					}
					break;
				}
			}
			// When a row's last cell holds data, no later row of equal length can give a larger
			// end, so the search stops.
			if (endColumn == essGrid[row].length) {
				break;
			}
		}
		return endColumn;
	}

	/**
	 * Returns pivot Dimension
	 * 
	 * @param grid
	 *            Grid
	 * @param pivotType
	 *            String
	 * @param layer
	 *            String
	 * @param locale
	 *            String
	 * @return Dimension
	 * @throws EssException
	 */
	public static Dimension getPivotDimension(Grid grid, String pivotType, String layer, String locale)
			throws EssException {
		// Throws NumberFormatException for a non-numeric layer. An unrecognized pivot type returns
		// null.
		int layerNum = Integer.parseInt(layer);
		Dimension dim = null;
		MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", locale);
		// find pivot dimension
		if (pivotType.equals("col2row") || pivotType.equals("col2col")) {
			Dimension[] pageDims = grid.getDimensionsOfUsageType((short) 1);
			// determine if we have enough dimensions to change anything
			if (pageDims.length < 2) {
				throw new EssException("GridPrimitives_NEED_TWO_DIMENSIONS", EssGlobalStrings.NOARGS, 4, 5);
			}
			for (int i = 0; i < pageDims.length; i++) {
				UsageType usage = pageDims[i].getUsage();
				if (usage instanceof Row) {
					int _intVal = ((Row) usage).getIntValue();
					if (_intVal == layerNum) {
						dim = pageDims[i];
						break;
					}
				}
			}
			if (dim == null) { // couldn't find layer
				throw new EssException("LAYER_NOT_EXISTS", EssGlobalStrings.NOARGS, 4, 5);
			}
		} else if (pivotType.equals("row2col") || pivotType.equals("row2row")) {
			Dimension[] colDims = grid.getDimensionsOfUsageType((short) 2);
			// determine if we have enough dimensions to change anything
			if (colDims.length < 2) {
				throw new EssException("GridPrimitives_NEED_TWO_DIMENSIONS", EssGlobalStrings.NOARGS, 4, 5);
			}
			for (int i = 0; i < colDims.length; i++) {
				UsageType usage = colDims[i].getUsage();
				if (usage instanceof Column) {
					int _intVal = ((Column) usage).getIntValue();
					if (_intVal == layerNum) {
						dim = colDims[i];
						break;
					}
				}
			}
			if (dim == null) { // couldn't find layer
				throw new EssException("LAYER_NOT_EXISTS", EssGlobalStrings.NOARGS, 4, 5);
			}
		}
		return dim;
	}

	/**
	 * @param dim
	 * @param slice
	 * @param pivotType
	 * @param locale
	 * @return
	 * @throws EssException
	 */
	public static EssGDataRange getPivotStartRange(Dimension dim, Slice slice, String pivotType, String locale)
			throws EssException {
		EssGDataRange newStart = null;
		MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", locale);
		if (pivotType.equals("col2row") || pivotType.equals("col2col")) {
			int endRow = 0;
			int endCol = 0;
			UsageType usage = dim.getUsage();
			if (usage instanceof Row) {
				int _intVal = ((Row) usage).getIntValue();
				short[][] types = slice.getTypes();
				for (int i = 0; i < types[_intVal].length; i++) {
					if (types[_intVal][i] == 0) {
						endCol = i;
						break;
					}
				}
				// A match at index 0 with layer 0 cannot be told from "no type-0 cell found", so
				// position (0,0) always throws LAYER_NOT_EXISTS. A usage of the wrong axis type or
				// an unknown pivot type returns null.
				if (_intVal != 0 || endCol != 0) {
					newStart = new EssGDataRange(_intVal, endCol, 1, 1);
				} else {
					throw new EssException("LAYER_NOT_EXISTS", EssGlobalStrings.NOARGS, 4, 5);
				}
			}
		} else if (pivotType.equals("row2col") || pivotType.equals("row2row")) {
			int endRow = 0;
			int endCol = 0;
			UsageType usage = dim.getUsage();
			if (usage instanceof Column) {
				int _intVal = ((Column) usage).getIntValue();
				short[][] types = slice.getTypes();
				for (int i = 0; i < types.length; i++) {
					if (types[i][_intVal] == 0) {
						endRow = i;
						break;
					}
				}
				if (endRow != 0 || _intVal != 0) {
					newStart = new EssGDataRange(endRow, _intVal, 1, 1);
				} else {
					throw new EssException("LAYER_NOT_EXISTS", EssGlobalStrings.NOARGS, 4, 5);
				}
			}
		}
		return newStart;
	}

	/**
	 * @param slice
	 * @param pivotType
	 * @param layer
	 * @param locale
	 * @return
	 * @throws EssException
	 */
	public static EssGDataRange getPivotEndRange(Slice slice, String pivotType, String layer, String locale)
			throws EssException {
		EssGDataRange newRange = null;
		MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", locale);
		if (pivotType.equals("col2col") || pivotType.equals("row2col")) {
			// layer is the row index
			int _intVal = 0;
			int endCol = 0;
			try {
				_intVal = Integer.parseInt(layer);
				// A non-numeric layer falls back to 0 and a negative one is clamped to 0. An index
				// past the slice still throws ArrayIndexOutOfBoundsException.
				_intVal = (_intVal < 0) ? 0 : _intVal;
			} catch (Exception e) {
			}
			short[][] types = slice.getTypes();
			for (int i = 0; i < types[_intVal].length; i++) {
				if (types[_intVal][i] == 0) {
					endCol = i;
					break;
				}
			}
			if (_intVal != 0 || endCol != 0) {
				newRange = new EssGDataRange(_intVal, endCol, 1, 1);
			} else {
				throw new EssException("LAYER_NOT_EXISTS", EssGlobalStrings.NOARGS, 4, 5);
			}
		} else if (pivotType.equals("row2row") || pivotType.equals("col2row")) {
			int endRow = 0;
			int endCol = 0;
			// layer is the column index
			try {
				endCol = Integer.parseInt(layer);
				endCol = (endCol < 0) ? 0 : endCol;
			} catch (Exception e) {
			}
			short[][] types = slice.getTypes();
			for (int i = 0; i < types.length; i++) {
				if (types[i][endCol] == 0) {
					endRow = i;
					break;
				}
			}
			if (endRow != 0 || endCol != 0) {
				newRange = new EssGDataRange(endRow, endCol, 1, 1);
			} else {
				throw new EssException("LAYER_NOT_EXISTS", EssGlobalStrings.NOARGS, 4, 5);
			}
		} else {
			// Unknown pivot types get the single cell at (0,0) instead of throwing.
			newRange = new EssGDataRange(0, 0, 1, 1);
		}
		return newRange;
	}

	private static void shiftRowColToAddMember(Grid grid, boolean row, int rowColNum) {
		int originalNum;
		if (row) {
			Dimension[] rowDims = grid.getDimensionsOfUsageType((short) 1);
			for (int i = 0; i < rowDims.length; i++) {
				UsageType usage = rowDims[i].getUsage();
				if (usage instanceof Row) {
					Row _row = (Row) usage;
					originalNum = _row.getIntValue();
					// Makes room at rowColNum: every position at or after it moves up one. For
					// example, 0, 1, 2 with rowColNum 1 becomes 0, 2, 3.
					if (originalNum >= rowColNum) {
						_row.setValue(originalNum + 1);
					}
				}
			}
		} else {
			Dimension[] colDims = grid.getDimensionsOfUsageType((short) 2);
			for (int i = 0; i < colDims.length; i++) {
				UsageType usage = colDims[i].getUsage();
				if (usage instanceof Column) {
					Column _column = (Column) usage;
					originalNum = _column.getIntValue();
					if (originalNum >= rowColNum) {
						_column.setValue(originalNum + 1);
					}
				}
			}
		}
	}

	private static void incrementToPivotMember(UsageType usage, Dimension[] rowColDims, int pivotMemberNum) {
		int pivotDimPos = usage.getIntValue();
		int currentPos;
		for (int i = 0; i < rowColDims.length; i++) {
			UsageType current = rowColDims[i].getUsage();
			currentPos = current.getIntValue();
			// Moving the dim earlier, from p to m < p: dims at m..p-1 each move up one, then the
			// dim takes m. For example, dim at 3 moved to 1 turns positions 1, 2 into 2, 3. The
			// dim itself is skipped because its position is not below p.
			if (currentPos < pivotDimPos && currentPos >= pivotMemberNum) {
				current.setValue(currentPos + 1);
			}
		}
		usage.setValue(pivotMemberNum);
	}

	private static void decrementToPivotMember(UsageType usage, Dimension[] rowColDims, int pivotMemberNum) {
		int pivotDimPos = usage.getIntValue();
		int currentPos;
		for (int i = 0; i < rowColDims.length; i++) {
			UsageType current = rowColDims[i].getUsage();
			currentPos = current.getIntValue();
			// Moving the dim later, from p to m > p: dims at p+1..m each move down one, then the
			// dim takes m. For example, dim at 1 moved to 3 turns 2, 3 into 1, 2.
			if (currentPos <= pivotMemberNum && currentPos > pivotDimPos) {
				current.setValue(currentPos - 1);
			}
		}
		usage.setValue(pivotMemberNum);
	}

	private static void shiftRowColToPivotMember(Grid grid, Dimension pivotDim, boolean row, int pivotMemberNum) {
		UsageType usage = pivotDim.getUsage();
		if (row) {
			if (usage instanceof Row) {
				Dimension[] rowDims = grid.getDimensionsOfUsageType((short) 1);
				// Equal positions leave every dim unchanged. A usage of the other axis type also
				// changes nothing.
				if (pivotMemberNum > usage.getIntValue()) {
					decrementToPivotMember(usage, rowDims, pivotMemberNum);
				} else if (pivotMemberNum < usage.getIntValue()) {
					incrementToPivotMember(usage, rowDims, pivotMemberNum);
				}
			}
		} else {
			if (usage instanceof Column) {
				Dimension[] colDims = grid.getDimensionsOfUsageType((short) 2);
				if (pivotMemberNum > usage.getIntValue()) {
					decrementToPivotMember(usage, colDims, pivotMemberNum);
				} else if (pivotMemberNum < usage.getIntValue()) {
					incrementToPivotMember(usage, colDims, pivotMemberNum);
				}
			}
		}
	}

	/**
	 * Fills grid with blanks
	 * 
	 * @param grid
	 *            EssGValue[][]
	 */
	public static void fillBlank(EssGValue[][] grid) {
		try {
			for (int row = 0; row < grid.length; row++) {
				for (int col = 0; col < grid[row].length; col++) {
					grid[row][col] = EssGValue.BLANK;
				}
			}
		} catch (Exception e) {
			// A failure, such as a null row, is logged and leaves the remaining cells as they
			// were.
			EssLogger.writeException(e);
		}
	}

	public static Object[] getFirstMemberEssRange(Grid grid, Slice slice, String range, String locale) throws EssException {
		// Slots: [0] matching dim, [1] one-element range of the first type-0 cell, [2] first
		// member, [3] distinct members in scan order, [4] TRUE when grouped by rows. Every slot
		// stays null when the range does not resolve or no dim matches. [1] and [2] stay null when
		// no type-0 cell exists.
		Object[] retVal = new Object[5];
		boolean found = false;
		boolean rowGrouped = false;
		EssGDataRange originalRange = getEssRange(slice, range);
		if (originalRange != null) {
			// search through row dims for match
			Dimension[] dims = grid.getDimensionsOfUsageType((short) 1);
			for (int i = 0; i < dims.length; i++) {
				UsageType usage = dims[i].getUsage();
				if (usage instanceof Row) {
					if (((Row) usage).getIntValue() == originalRange.getStartRow()) {
						retVal[0] = dims[i];
						found = true;
						rowGrouped = true;
						break;
					}
				}
			}
			// if not found in rows, search through columns
			if (!found) {
				dims = grid.getDimensionsOfUsageType((short) 2);
				for (int i = 0; i < dims.length; i++) {
					UsageType usage = dims[i].getUsage();
					if (usage instanceof Column) {
						if (((Column) usage).getIntValue() == originalRange.getStartColumn()) {
							retVal[0] = dims[i];
							found = true;
							rowGrouped = false;
							break;
						}
					}
				}
			}
			// if found, get ranges for the given row or column
			if (found) {
				if (rowGrouped) {
					// search the row with the matching rows for the grouped
					// members
					dims = grid.getDimensionsOfUsageType((short) 1);
				} else {
					// search the column with the matching column for the
					// grouped
					// members
					dims = grid.getDimensionsOfUsageType((short) 2);
				}
				// The axis needs at least two dims, otherwise GridPrimitives_NEED_TWO_DIMENSIONS
				// is thrown.
				if (dims.length <= 1) {
					throw new EssException("GridPrimitives_NEED_TWO_DIMENSIONS", EssGlobalStrings.NOARGS, 4, 5);
				}
				Vector tempMembers = new Vector();
				boolean firstAdded = false;
				if (rowGrouped) {
					for (int i = 0; i < slice.getCols(); i++) {
						int cell = slice.getTypes()[(int) originalRange.getStartRow()][i];
						if (cell == 0) {
							// add the range and the first member
							EssGDataRange temp = new EssGDataRange(originalRange.getStartRow(), i, 1, 1);
							String _member = slice.getVals()[(int) originalRange.getStartRow()][i].trim();
							if (!firstAdded) {
								EssGDataRange[] tempRange = { temp };
								retVal[1] = tempRange;
								String firstMember = _member;

								try {
									// A numeric range is an ordinal, and the member at that cell
									// replaces the first match. A non-numeric range keeps the
									// first match.
									int ordinal = Integer.parseInt(range);
									GridIndex index = GridLogic.getGridIndexForOrdinal(slice.getRows(), slice.getCols(), ordinal);
									firstMember = slice.getVals()[index.row][index.column].trim();
								} catch (NumberFormatException nfe) {
								}
								retVal[2] = firstMember;
								firstAdded = true;
							}
							// Duplicates are dropped with a linear contains, so [3] keeps the
							// first occurrence of each name.
							if (!tempMembers.contains(_member)) {
								tempMembers.add(_member);
							}
						}
					}
					String[] members = new String[tempMembers.size()];
					tempMembers.toArray(members);
					retVal[3] = members;
					retVal[4] = Boolean.TRUE; // true = grouped by rows
				} else {
					for (int i = 0; i < slice.getRows(); i++) {
						int cell = slice.getTypes()[i][(int) originalRange.getStartColumn()];
						if (cell == 0) {
							// add the range and the first member
							EssGDataRange temp = new EssGDataRange(i, originalRange.getStartColumn(), 1, 1);
							String _member = slice.getVals()[i][(int) originalRange.getStartColumn()].trim();
							if (!firstAdded) {
								EssGDataRange[] tempRange = { temp };
								retVal[1] = tempRange;
								String firstMember = _member;

								try {
									int ordinal = Integer.parseInt(range);
									GridIndex index = GridLogic.getGridIndexForOrdinal(slice.getRows(), slice.getCols(), ordinal);
									firstMember = slice.getVals()[index.row][index.column].trim();
								} catch (NumberFormatException nfe) {
								}
								retVal[2] = firstMember;
								firstAdded = true;
							}
							if (!tempMembers.contains(_member)) {
								tempMembers.add(_member);
							}
						}
					}
					String[] members = new String[tempMembers.size()];
					tempMembers.toArray(members);
					retVal[3] = members;
					retVal[4] = Boolean.FALSE; // false = grouped by columns
				}
			}
		}
		return retVal;
	}

	/**
	 * Removes specified dimension from specified grid
	 * @param grid
	 *            EssGValue[][]
	 * @param excluded
	 *            Grid
	 * @param dim
	 *            Dimension
	 * @param locale
	 *            String
	 * @return EssGValue[][]
	 */
	public static EssGValue[][] removeDimension(EssGValue[][] grid, Grid excluded, Dimension dim, String locale) {
		// remove dim from grid
		if (!(grid.length < 2 || grid[0].length < 2)) {
			EssGValue[][] tempArray = grid;
			UsageType usage = dim.getUsage();
			if (usage.getType() == 1) {
				Row row = (Row) usage;
				int numRows = grid.length - 1;
				int numCols = grid[0].length;
				tempArray = new EssGValue[numRows][numCols];
				int newRow = 0;
				for (int i = 0; i < grid.length; i++) {
					if (i != row.getIntValue()) {
						// Each row is copied into a new array, so the result shares cells but no
						// rows with the input. Every row must be at least as long as row 0, or
						// arraycopy throws.
						System.arraycopy(grid[i], 0, tempArray[newRow], 0, numCols);
						newRow++;
					}
				}
				// since we removed a row, all other dimensions on ROW axis
				// (excluding rows) must be adjusted
				Dimension[] rows = excluded.getDimensionsOfUsageType((short) 1);
				for (int i = 0; i < rows.length; i++) {
					if (rows[i] != dim && rows[i].getUsage() instanceof Row) {
						Row _row = (Row) rows[i].getUsage();
						// Dims after the removed row move up one to close the gap. For example,
						// rows 0, 2, 3 with row 1 removed become 0, 1, 2.
						if (_row.getIntValue() > row.getIntValue()) {
							int temp = _row.getIntValue() - 1;
							_row.setValue(temp);
						}
					}
				}
				// finally, add dim to POV section
				dim.setUsage(new POV(locale));
			} else if (usage.getType() == 2) {
				Column col = (Column) usage;
				int numRows = grid.length;
				int numCols = grid[0].length - 1;
				tempArray = new EssGValue[numRows][numCols];
				for (int row = 0; row < grid.length; row++) {
					int newCol = 0;
					for (int col2 = 0; col2 < grid[row].length; col2++) {
						if (col2 != col.getIntValue()) {
							tempArray[row][newCol++] = grid[row][col2];
						}
					}
				}
				// since we removed a column, all other dimensions on COLUMN
				// axis (excluding
				// columns) must be adjusted
				Dimension[] cols = excluded.getDimensionsOfUsageType((short) 2);
				for (int i = 0; i < cols.length; i++) {
					if (cols[i] != dim && cols[i].getUsage() instanceof Column) {
						Column _col = (Column) cols[i].getUsage();
						// Same gap closing for columns after the removed one.
						if (_col.getIntValue() > col.getIntValue()) {
							int temp = _col.getIntValue() - 1;
							_col.setValue(temp);
						}
					}
				}
				// finally, add dim to POV section
				dim.setUsage(new POV(locale));
			}
			return tempArray;
		}
		return grid;
	}

	/**
	 * Moves the pivot dimension to its new row or column position and shifts
	 * the other row and column dimensions accordingly.
	 */
	public static void reformatPivotDim(Grid grid, Dimension dimension, String action, String member) {
		int rowColNum = 0;

		try {
			rowColNum = Integer.parseInt(member);
		} catch (Exception e) {
		}

		if (action.equals("col2row")) {
			// decrement all Row dims after DIM
			Dimension[] excluded = grid.getDimensionsOfUsageType((short) 1);
			// Throws ClassCastException unless the dim currently has a Row usage. Row2col below
			// likewise needs a Column usage.
			Row usage = (Row) dimension.getUsage();
			for (int i = 0; i < excluded.length; i++) {
				if (excluded[i] != dimension) {
					UsageType exclusiveUsage = excluded[i].getUsage();
					if (exclusiveUsage instanceof Row) {
						Row _usage = (Row) exclusiveUsage;
						if (_usage.getIntValue() > usage.getIntValue()) {
							_usage.setValue(_usage.getIntValue() - 1);
						}
					}
				}
			}
			// increment all Column dims
			Dimension[] col = grid.getDimensionsOfUsageType((short) 2);
			// The pivot dim still holds its Row usage here, so it is not among the columns
			// shifted. This frees column 0 for it.
			for (int i = 0; i < col.length; i++) {
				UsageType exclusiveUsage2 = col[i].getUsage();
				if (exclusiveUsage2 instanceof Column) {
					Column __usage = (Column) exclusiveUsage2;
					__usage.setValue(__usage.getIntValue() + 1);
				}
			}
			// set pivot dim to now be a column
			dimension.setUsage(new Column(0));
			// A non-numeric or zero member leaves the pivot dim at position 0.
			if (rowColNum != 0) {
				shiftRowColToPivotMember(grid, dimension, false, rowColNum);
			}
		} else if (action.equals("row2col")) {
			// decrement all Column dims after DIM
			Dimension[] excluded = grid.getDimensionsOfUsageType((short) 2);
			Column usage = (Column) dimension.getUsage();
			for (int i = 0; i < excluded.length; i++) {
				if (excluded[i] != dimension) {
					UsageType exclusiveUsage = excluded[i].getUsage();
					if (exclusiveUsage instanceof Column) {
						Column _usage = (Column) exclusiveUsage;
						if (_usage.getIntValue() > usage.getIntValue()) {
							_usage.setValue(_usage.getIntValue() - 1);
						}
					}
				}
			}
			// increment all Row dims
			Dimension[] row = grid.getDimensionsOfUsageType((short) 1);
			for (int i = 0; i < row.length; i++) {
				UsageType exclusiveUsage2 = row[i].getUsage();
				if (exclusiveUsage2 instanceof Row) {
					Row __usage = (Row) exclusiveUsage2;
					__usage.setValue(__usage.getIntValue() + 1);
				}
			}
			// set pivot dim to now be a row
			dimension.setUsage(new Row(0));
			if (rowColNum != 0) {
				shiftRowColToPivotMember(grid, dimension, true, rowColNum);
			}
		} else if (action.equals("row2row")) {
			// As in getPivotDimension, row2row works on the column axis and col2col on the row
			// axis.
			shiftRowColToPivotMember(grid, dimension, false, rowColNum);
		} else if (action.equals("col2col")) {
			shiftRowColToPivotMember(grid, dimension, true, rowColNum);
		}
	}
	
	/**
	 * Extracts data from the grid and calls refresh
	 * 
	 * @param provider
	 *            IProvider
	 * @param origin
	 *            String origin of grid
	 * @param grid
	 *            Grid Grid to extract data from
	 * @param newGrid
	 *            Grid Grid to replace original grid
	 * @throws EssException
	 */
	public static void writeBack(IProvider provider, String origin, Grid grid, Grid newGrid) throws EssException {
		Dimension[] povDims = grid.getDimensionsOfUsageType((short) 0);
		for (Object slice2 : grid.getSlices()) {
			if (slice2 instanceof Slice) {
				Slice slice = (Slice) slice2;
				EssGValue[][] essISGrid = getEssGrid(grid, slice, povDims);
				// Sized from row 0, so essISGrid must have at least one row and rows as long as
				// row 0.
				EssGValue[][] values = new EssGValue[essISGrid.length][essISGrid[0].length];
				int x_r = 0;
				for (EssGValue[] essISGrid_r : essISGrid) {
					int x_c = 0;
					for (EssGValue value : essISGrid_r) {
						// change Nulls to Blanks
						if (value.getCellTypebyValue() == 3) {
							values[x_r][x_c] = EssGValue.BLANK;
						} else {
							values[x_r][x_c] = value;
						}
						x_c++;
					}
					x_r++;
				}
				String[] changedCells = slice.getDirtyCells();
				String[][] original = slice.getVals();
				if (changedCells != null) {
					for (int j = 0; j < changedCells.length; j++) {
						int ordinal = Integer.parseInt(changedCells[j]);
						GridIndex index = GridLogic.getGridIndexForOrdinal(slice.getRows(), slice.getCols(), ordinal);
						String origVal = null;
						try {
							origVal = original[index.row][index.column];
						} catch (IndexOutOfBoundsException ioobe) {
							origVal = null;
						}
						// The rows of essISGrid and values sit one below the matching slice row.
						// The original value was already read with the unshifted index, so the
						// shift has to come after that read and before values is written. For
						// example, ordinal cell at slice row 2 is written at row 3.
						index.row++;
						// An edited cell whose original text was empty or outside the slice is
						// sent as MISSING instead of its edited value. Only cells with a non-empty
						// original take the value from essISGrid.
						if (!(origVal == null || origVal.length() == 0)) {
							values[index.row][index.column] = essISGrid[index.row][index.column];
						} else {
							try {
								EssGValue temp = new EssGValue(EssDatatype.MISSING);
								values[index.row][index.column] = temp;
							} catch (InstantiationException ie) {
								// this shouldn't occur...values contains no
								// data,
								// so
								// we can't give it the wrong datatype

							}
						}
					}
					try {
						provider.update(origin, values);
					} catch (EssException e) {
						String message = e.getMessage();
						// Only the first "Retrieve & Lock" in the server message is reworded
						// before the same exception is rethrown.
						message = SvUtil.replaceFirst(message, "Retrieve & Lock", "Submit"); // replace
						// with
						// "Submit"
						e.setMessage(message);
						throw e;
					}
				}
				values = null;
				povDims = null;
				essISGrid = null;
				// Refresh runs for every slice, including one with no dirty cells, where no update
				// is sent.
				refreshGrid(provider, origin, grid, newGrid);
			}
		}
	}
	
	public static int getDimNumber(String memberName, String setURL, String locale) throws SmartViewException {
		int dimNumber = 0;

		try {
			String memberNameTrimmed = memberName.trim();

			String serverName = null;

			IProvider provider = GridLogic.getProvider(setURL);

			dimNumber = provider.getDimNumber(memberName, setURL, locale);
			if (dimNumber == -1) {
				ResourceBundle bundle = MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", setURL);

				SmartViewException sve = new SmartViewException(0, MessageBundle.getFormattedMessage(bundle,
						"GridPrimitives_NO_DIM_FOR_MEMBER", new Object[] { memberNameTrimmed }), memberNameTrimmed);

				sve.setLogMessage(EssGeneralMessage.getSystemMessageString("GridPrimitives_NO_DIM_FOR_MEMBER", new Object[] { memberNameTrimmed },
						4));
				throw sve;
			}
		} catch (EssException e) {
			// Provider errors are logged, then rethrown wrapped in SmartViewException.
			EssLogger.writeException(e);
			throw new SmartViewException(e);
		}

		// The provider value is returned minus one, so 3 becomes 2. A provider result of -1 is
		// reported as an error instead.
		return dimNumber - 1;
	}


}
