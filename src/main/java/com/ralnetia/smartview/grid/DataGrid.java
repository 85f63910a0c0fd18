/*
 * A raw Vector that also carries three string fields for dirty cells, dirty texts and generations,
 * each starting as an empty string, plus a suppression-details Vector.
 */
package com.ralnetia.smartview.grid;

import java.util.Vector;

public class DataGrid extends Vector {

	// dirty cells
	String dirtyCells = "";

	//dirty texts cells
	String dirtyTexts = "";
	
	//generations
	String generations = "";
	
	//suppression details
	Vector supDetails = null;

    public DataGrid() {
		super();
	}

	public void setDirtyCells(String cells) {
    	dirtyCells = cells;	
    }
    
    public String getDirtyCells() {
    	return dirtyCells;
    }

    public void setDirtyTexts(String texts) {
    	dirtyTexts = texts;
    }
    
    public String getDirtyTexts() {
    	return dirtyTexts;
    }

    public void setGenerations(String cells) {
    	generations = cells;
    }
    
    public String getGenerations() {
    	return generations;
    }

    public void setSupDetails(Vector supDetails) {
    	this.supDetails = supDetails;
    }
    
    /**
     * Returns null until setSupDetails is called, so callers must check before using it.
     */
    public Vector getSupDetails() {
    	return supDetails;
    }

}
