/*
 * Holds one cell's value, grid position, classification codes and processing flags during
 * free-form grid processing. It only stores and returns these values; the CELL_ and ATTRIBUTE_
 * constants are there for callers to assign and compare.
 */
package com.ralnetia.smartview.grid;

/**
 * Free Form Cell object used to process free form grid
 *
 */
public class FreeFormCell {

	private String cellVal;
	
	/**
	 * Defaults to 0, which equals CELL_BLANK, until a setter stores another code.
	 */
	private short cellType; // cell type 
	
	/**
	 * Kept separate from cellType and also 0 until set.
	 */
	private short responseType; // data type
	
	private int dimNumber;
	
	private int row;
	
	private int col;
	
	private boolean scanned;
	
	/**
	 * Starts at -1, equal to ATTRIBUTE_NONE, until setAttribute stores a code.
	 */
	private int attribute = -1;
		
	private boolean filter = false;

	private int povIndex;
	
	// cell types
	
	public static final short CELL_UNKNOWN = -1;
	
	public static final short CELL_BLANK = 0;
	
	public static final short CELL_MEMBER = 1;
	
	public static final short CELL_COMMENT = 2;
	
	public static final short CELL_DATA = 3;	
	
	public static final short CELL_FILTER = 4;

	public static final short CELL_NUMERIC_COMMENT = 5;
	
	// attribute
	public static final short ATTRIBUTE_NONE = -1;
	
	public static final short ATTRIBUTE_NOACESS = 0;
	
	public static final short ATTRIBUTE_MISSING = 8192;
	
	/**
	 * Declared int rather than short because 268435457 is far beyond the short maximum of 32767,
	 * whereas 8192 fits.
	 */
	public static final int ATTRIBUTE_MEANINGLESS = 268435457;
	
	public static final String MEANINGLESS_KEYWORD = "#Meaningless";
	
	public int getPovIndex() {
		return povIndex;
	}
	
	public void setPovIndex(int index) {
		povIndex = index;
	}
	
	public void setCellVal(String cellVal) {
		this.cellVal = cellVal;
	}

	public String getCellVal() {
		return cellVal;
	}

	public void setCellType(short cellType) {
		this.cellType = cellType;
	}

	public short getCellType() {
		return cellType;
	}

	public void setDimNumber(int dimNumber) {
		this.dimNumber = dimNumber;
	}

	public int getDimNumber() {
		return dimNumber;
	}

	/**
	 * True only when cellType equals CELL_MEMBER (1); the filter flag and the attribute code play
	 * no part.
	 */
	public boolean isMember() {
		boolean out = false;
		if (cellType == CELL_MEMBER)
			out = true;
		return out;
	}

	public void setResponseType(short responseType) {
		this.responseType = responseType;
	}

	public short getResponseType() {
		return responseType;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getRow() {
		return row;
	}

	public void setCol(int col) {
		this.col = col;
	}

	public int getCol() {
		return col;
	}

	/**
	 * Returns the scanned flag, which stays false until setScanned(true) is called.
	 */
	public boolean ifScanned() {
		return scanned;
	}

	public void setScanned(boolean scanned) {
		this.scanned = scanned;
	}

	public int getAttribute() {
		return attribute;
	}

	public void setAttribute(int attribute) {
		this.attribute = attribute;
	}

	public boolean isFilter() {
		return filter;
	}

	public void setFilter(boolean filter) {
		this.filter = filter;
	}
}
