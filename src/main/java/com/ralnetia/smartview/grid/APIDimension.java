/*
 * Adds title row and title column values, stored as long and both starting at 0, to the base
 * Dimension through plain accessors.
 */
package com.ralnetia.smartview.grid;

public class APIDimension extends Dimension {

	private long titleRow;
	private long titleCol;

	public APIDimension() {
		super();
	}

	public long getTitleRow() {
		return titleRow;
	}

	public void setTitleRow(long titleRow) {
		this.titleRow = titleRow;
	}

	public long getTitleCol() {
		return titleCol;
	}

	public void setTitleCol(long titleCol) {
		this.titleCol = titleCol;
	}

}
