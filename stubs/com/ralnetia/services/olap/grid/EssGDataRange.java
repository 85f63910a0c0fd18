// Stand-in for the outside OLAP server API: a rectangular cell range of a grid (start row/column, size).
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class EssGDataRange implements Serializable {
    public long rowStart;
    public long columnStart;
    public long rows;
    public long cols;

    public EssGDataRange(long rowStart, long columnStart, long rows, long cols) {
        this.rowStart = rowStart;
        this.columnStart = columnStart;
        this.rows = rows;
        this.cols = cols;
    }

    public int getStartRow() {
        return (int) rowStart;
    }

    public void setStartRow(long rowStart) {
        this.rowStart = rowStart;
    }

    public int getStartColumn() {
        return (int) columnStart;
    }

    public void setStartColumn(long columnStart) {
        this.columnStart = columnStart;
    }

    @Override
    public String toString() {
        return "[" + rowStart + "," + columnStart + " " + rows + "x" + cols + "]";
    }
}
