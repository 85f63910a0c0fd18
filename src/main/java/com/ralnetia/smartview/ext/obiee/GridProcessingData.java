/*
 * Carries the state shared while a query result set is turned into a grid: the query, the result
 * set, size limits, column names, per-column value and type arrays, and key and header lists.
 * setQuery must run before setRs, because setRs reads the query's row or column count and the
 * measures-on-rows flag that setQuery sets. setRs then sizes the per-column arrays, so those array
 * getters return null until it has run.
 */
package com.ralnetia.smartview.ext.obiee;

import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.xml.vo.DimensionDescriptor;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 
 *         Data container holding the state used while processing a query
 *         result set into a grid.
 * 
 */
class GridProcessingData {
	/**
	 * Starts empty rather than null, as do the three lists below, so callers can add entries
	 * through the getters without a null check.
	 */
	private Hashtable rowColValuesTable = new Hashtable();
	private ArrayList rowKeyList = new ArrayList();
	private ArrayList colKeyList = new ArrayList();
	private ArrayList colHeadersList = new ArrayList();
	private StringBuffer warningMessage = null;
	private QueryDescriptor query = null;
	private ResultSet rs = null;
	/**
	 * Both limits come from OBIQueryImpl at construction and can be changed through the setters
	 * before setRs, which clamps to maxCols.
	 */
	private int maxRows = -1;
	private int maxCols = -1;
	/**
	 * Stays -1, and queryRows and queryCols stay 0, until setRs runs.
	 */
	private int totalColumns = -1;
	private int queryRows = 0;
	private int queryCols = 0;

	private Hashtable dimTable = new Hashtable();
	private String[] columnNames = null;
	// true means that given column ( ie is measures column otherwise dimension
	// column )
	private boolean[] colType = null;
	private EssGValue rowEssGValues[] = null;
	private int startMeasures = -1; // marks the first index where measures
									// occurs

	private boolean rowType[] = null;

	private boolean measuresOnRows = false;

	public GridProcessingData() {
		maxRows = OBIQueryImpl.getMaxRows();
		maxCols = OBIQueryImpl.getMaxCols();
	}

	public Hashtable getRowColValuesTable() {
		return rowColValuesTable;
	}

	public void setRowColValuesTable(Hashtable rowColValuesTable) {
		this.rowColValuesTable = rowColValuesTable;
	}

	public ArrayList getRowKeyList() {
		return rowKeyList;
	}

	public void setRowKeyList(ArrayList rowKeyList) {
		this.rowKeyList = rowKeyList;
	}

	public ArrayList getColKeyList() {
		return colKeyList;
	}

	public void setColKeyList(ArrayList colKeyList) {
		this.colKeyList = colKeyList;
	}

	public ArrayList getColHeadersList() {
		return colHeadersList;
	}

	public void setColHeadersList(ArrayList colHeadersList) {
		this.colHeadersList = colHeadersList;
	}

	public StringBuffer getWarningMessage() {
		return warningMessage;
	}

	public void setWarningMessage(StringBuffer warningMessage) {
		this.warningMessage = warningMessage;
	}

	public QueryDescriptor getQuery() {
		return query;
	}

	/**
	 * Matches the measures dimension name case-insensitively and stops at the first match. The
	 * flag is only ever set to true here, so a value already true stays true.
	 */
	public void setQuery(QueryDescriptor query) {
		this.query = query;
		Vector rowDimensions = query.getRows();
		if (rowDimensions != null) {
			for (int i = 0; i < rowDimensions.size(); i++) {
				DimensionDescriptor dim = (DimensionDescriptor) rowDimensions
						.get(i);
				String dimensionName = dim.getDim();
				if (dimensionName
						.equalsIgnoreCase("[MEASURES].[ALL]")) {
					measuresOnRows = true;
					break;
				}
			}
		}
	}

	public ResultSet getRs() {
		return rs;
	}

	/**
	 * The side without a fixed query count takes the remaining columns. Example: 12 result
	 * columns, maxCols 10, measures not on rows and 3 row dimensions give totalColumns 10,
	 * queryRows 3, queryCols 7; with measures on rows and 2 column dimensions, queryCols is 2 and
	 * queryRows 8.
	 */
	public void setRs(ResultSet rs) throws Exception {
		this.rs = rs;
		totalColumns = rs.getMetaData().getColumnCount();
		if (totalColumns > maxCols) {
			totalColumns = maxCols;
		}
		if (measuresOnRows == true) {
			queryCols = query.getCols().size();
			queryRows = totalColumns - queryCols;
		} else {
			queryRows = query.getRows().size();
			queryCols = totalColumns - queryRows;
		}

		// Replaces any arrays from an earlier call. If the query's dimension count exceeds
		// totalColumns, the remaining count is negative and creating the array throws
		// NegativeArraySizeException.
		columnNames = new String[totalColumns];
		rowEssGValues = new EssGValue[totalColumns];
		colType = new boolean[queryCols];

		rowType = new boolean[queryRows];
	}

	public Hashtable getDimTable() {
		return dimTable;
	}

	public void setDimTable(Hashtable dimTable) {
		this.dimTable = dimTable;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public boolean[] getColType() {
		return colType;
	}

	public void setColType(boolean[] colType) {
		this.colType = colType;
	}

	public EssGValue[] getRowEssGValues() {
		return rowEssGValues;
	}

	public void setRowEssGValues(EssGValue[] rowEssGValues) {
		this.rowEssGValues = rowEssGValues;
	}

	public int getStartMeasures() {
		return startMeasures;
	}

	public void setStartMeasures(int startMeasures) {
		this.startMeasures = startMeasures;
	}

	public int getMaxRows() {
		return maxRows;
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	public int getMaxCols() {
		return maxCols;
	}

	public void setMaxCols(int maxCols) {
		this.maxCols = maxCols;
	}

	public int getTotalColumns() throws Exception {
		return totalColumns;
	}

	public boolean[] getRowType() {
		return rowType;
	}

	public void setRowType(boolean[] rowType) {
		this.rowType = rowType;
	}

	public boolean isMeasuresOnRows() {
		return measuresOnRows;
	}

	public void setMeasuresOnRows(boolean measuresOnRows) {
		this.measuresOnRows = measuresOnRows;
	}

	public int getQueryRows() {
		return queryRows;
	}

	public int getQueryCols() {
		return queryCols;
	}

}
