/*
 * Extends ZoomGrid with a force string and a list of ranges, which can be set either from a
 * delimited string or from an array.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.util.SvUtil;

public class CalculateGrid extends ZoomGrid {
		
    private String force = "";
    private String [] ranges = null;
    
    public void setForce(String force) {
        this.force = force;
    }

    public String getForce() {
        return force;
    }
    
    public void setRanges (String s) {
        // A null string leaves the previous ranges in place instead of clearing them; any other
        // string is split by SvUtil.getList.
        if (s != null) {
            ranges = (String[]) SvUtil.getList(s).toArray(new String[0]);
        }
    }
    public String [] getRanges () {
        return ranges;
    }
    
    /**
     * @param ranges The ranges to set.
     */
    public void setRanges(String[] ranges) {
        this.ranges = ranges;
    }
	
}
