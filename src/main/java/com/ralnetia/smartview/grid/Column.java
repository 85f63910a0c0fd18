/*
 * Holds one integer usage value, given as a number or a decimal string, and reports usage type 2
 * named "column".
 */
package com.ralnetia.smartview.grid;

public class Column implements UsageType {

	private int value = 0;
	
	public Column(String usage) {
		super();
		setValue(usage);
	}

	public Column(int usage) {
		super();
		setValue(usage);
	}

	public void setValue(String value) {
		// Integer.parseInt throws NumberFormatException on null, empty or non-numeric text, so the
		// String constructor fails that way too.
		this.value = Integer.parseInt(value);
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getValue() {
		return String.valueOf(value);
	}

	public int getIntValue() {
		return value;
	}

	public short getType() {
		return 2;
	}

	public String getTypeString() {
		return "column";
	}

}
