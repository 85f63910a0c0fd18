/*
 * Plain holder for two grid offsets: a start column that defaults to 0 and a start row that
 * defaults to 1, each read and written through its getter and setter.
 */
package com.ralnetia.smartview.analytic;

public class AnalyticColRowInfo
{
    private int startColForCols = 0;
    
    private int startRowForRows = 1;

    public int getStartColForCols()
    {
        return startColForCols;
    }
    
    public void setStartColForCols(int startColForCols)
    {
        this.startColForCols = startColForCols;
    }
    
    public int getStartRowForRows()
    {
        return startRowForRows;
    }
    
    public void setStartRowForRows(int startRowForRows)
    {
        this.startRowForRows = startRowForRows;
    }
}
