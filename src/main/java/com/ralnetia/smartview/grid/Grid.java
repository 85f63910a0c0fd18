/*
 * Holds the state of one grid: its cube, grid type, dimensions, preferences, slices, perspective
 * data, a warning message and a map from string keys to POV indexes. Apart from
 * getDimensionsOfUsageType, which filters the dimension list by usage code, each member only
 * stores or returns a field. The getters return the stored vectors and map themselves, so a caller
 * that changes them changes the grid.
 */
package com.ralnetia.smartview.grid;

import java.util.HashMap;
import java.util.Vector;

public class Grid {
    /**
     * Null until setCube is called, while gridType starts as "0".
     */
    private String cube = null;
    private String gridType = "0";

    private Vector<Dimension> dims = new Vector<Dimension>();
    private Preference preferences;
    private Vector<Slice> slices = new Vector<Slice>();
    private String perspectiveType;
    private Vector<VAPerspective> vaPerspectiveList;
	private String warningMessage = null;
    /**
     * Null until setPovIndexMap supplies a map, since nothing in this class builds one.
     */
    private HashMap< String, Integer> povIndexMap;
    
    public String getCube() {
        return cube;
    }

    public void setCube(String cube) {
        this.cube = cube;
    }

    public String getGridType() {
        return gridType;
    }

    public void setGridType(String gridType) {
        this.gridType = gridType;
    }

    public Vector<Dimension> getDims() {
        return dims;
    }    
    
    public HashMap< String, Integer> getPovIndexMap() {
		return povIndexMap;
	}

	public void setPovIndexMap(HashMap< String, Integer> povIndexMap) {
		this.povIndexMap = povIndexMap;
	}

    
    public void setDims(Vector<Dimension> dims) {
        this.dims = dims;
    }

    public Preference getPreferences() {
        return preferences;
    }

    public void setPreferences(Preference preferences) {
        this.preferences = preferences;
    }

    public Vector<Slice> getSlices() {
        return slices;
    }

    public void setSlices(Vector<Slice> slices) {
        this.slices = slices;
    }

    /**
     * Walks dims in order and keeps each Dimension whose usage getType equals the given code,
     * skipping entries that are not Dimension instances. With the codes shown, 1 selects row
     * dimensions and 4 selects page dimensions. An empty dimension list or no match yields a
     * zero-length array, never null.
     */
    public Dimension[] getDimensionsOfUsageType(short type) {
        Vector list = new Vector();
        for (Object d : dims) {
            if (d instanceof Dimension) {
                Dimension m = (Dimension)d;
                if (m.getUsage().getType() == type) {
                    list.add(m);
                }
            }
        }
        Dimension[] dimensions = new Dimension[list.size()];
        list.toArray(dimensions);
        return dimensions;
    }

    public String getPerspectiveType() {
        return perspectiveType;
    }

    public void setPerspectiveType(String perspectiveType) {
        this.perspectiveType = perspectiveType;
    }

    public Vector<VAPerspective> getVaPerspectiveList() {
        return vaPerspectiveList;
    }

    public void setVaPerspectiveList(Vector<VAPerspective> vaPerspectiveList) {
        this.vaPerspectiveList = vaPerspectiveList;
    }

	public String getWarningMessage() {
		return warningMessage;
	}

	public void setWarningMessage(String warningMessage) {
		this.warningMessage = warningMessage;
	}
}
