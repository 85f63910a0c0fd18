/*
 * Builds a formula request from an existing FormulaIn by passing each of its values through the
 * inherited setters, then attaches an int array of input positions. toString renders the
 * positions, then each cell's name and value in brackets.
 */
package com.ralnetia.smartview.grid;

import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.xml.vo.FormulaDimension;
import com.ralnetia.smartview.xml.vo.FormulaIn;

import java.util.Iterator;

/**
 * Extends FormulaIn with an int array of input row positions for the group.
 *
 */
public class FormulaGroup extends FormulaIn {
	
	/**
	 * Null until setInputPositions is called; the setter stores the caller's array itself.
	 */
	int[] inputPositions;
	
	/**
	 * Private, so every instance must start from a FormulaIn.
	 */
	private FormulaGroup() { }
	
	/**
	 * Copies the fields of the given FormulaIn object.
	 * @param in
	 */
	public FormulaGroup(FormulaIn in) {
		setType(in.getType());
		setSessionID(in.getSessionID());
		setAlsTbl(in.getAlsTbl());
		setGetTxt(in.getGetTxt());
		setDims(in.getDims());
		setCells(in.getCells());
		setCubeView(in.getCubeView());
		setFunctionQuery(in.getFunctionQuery());
	}
	
	public int[] getInputPositions() {
		return inputPositions;
	}

	public void setInputPositions(int[] inputPositions) {
		this.inputPositions= inputPositions;
	}
	
	/**
	 * For cells a=1 and b=2, the text after the positions is " [a: 1, b: 2]". isFirst keeps the
	 * comma off the first entry. getCells() must return a collection of FormulaDimension, or the
	 * cast fails.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(SvUtil.getSeperatedString(inputPositions));
		buffer.append(" [");
		boolean isFirst = true;
		for (Iterator iter = getCells().iterator(); iter.hasNext();) {
			FormulaDimension dim = (FormulaDimension)iter.next();
			if (!isFirst)
				buffer.append(", ");
			buffer.append(dim.getName());
			buffer.append(": ");
			buffer.append(dim.getValue());
			isFirst = false;
		}
		buffer.append(']');
		return buffer.toString();
	}

}
