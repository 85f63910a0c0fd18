/*
 * Carries the result of running a drill-through report: the Grid it produced and a URL, both null
 * until set.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.grid.Grid;

public class DTExecuteReportOut {
    private Grid grid = null;
    private String URLRes = null;
    public DTExecuteReportOut () {
        
    }
    public void setGrid (Grid g) {
        grid = g;
    }
    public Grid getGrid () {
        return grid;
    }
    public void setURL (String s) {
        URLRes = s;
    }
    public String getURL () {
        return URLRes;
    }
}
