package com.ralnetia.smartview.grid;

/**
 * Row and column position of a cell in a grid.
 */
public class GridIndex {
    public int row;
    public int column;

    public GridIndex() {
    }

    public String toString() {
        return "(" + row + "," + column + ")";
    }
}
