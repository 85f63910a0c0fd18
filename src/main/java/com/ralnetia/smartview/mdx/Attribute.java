/*
 * Bean of five String arrays that describe one member's attributes; each setter stores the array
 * it is given, without copying, and each field is null until set.
 */
package com.ralnetia.smartview.mdx;

/**
 * Attributes associated with one member: parallel arrays of name, attribute dimension, type, value
 * and varying state.
 */
public class Attribute {
	/**
	 * Entry i of each array describes the same attribute, so callers have to fill the arrays in
	 * step and keep their lengths equal.
	 */
	private String name[];
	private String attribDim[];
	private String type[];
	private String val[];
	private String varyingAttr[];

	public Attribute() {
	}

	public String[] getName() {
		return name;
	}

	public void setName(String[] name) {
		this.name = name;
	}

	public void setAttribDim(String[] attribDim) {
		this.attribDim = attribDim;
	}

	public String[] getType() {
		return type;
	}

	public void setType(String[] type) {
		this.type = type;
	}

	public String[] getVal() {
		return val;
	}

	public void setVal(String[] val) {
		this.val = val;
	}

	public String[] getVaryingAttr() {
		return varyingAttr;
	}

	public void setVaryingAttr(String[] varyingAttr) {
		this.varyingAttr = varyingAttr;
	}
}
