/*
 * Extends the refresh request with a pivot's start layers, end layer and orientation.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.util.SvUtil;

import java.util.Vector;

public class PivotGrid extends RefreshGrid
{

    public PivotGrid()
    {
        startLayers = null;
        // endLayer and orientation start empty rather than null.
        endLayer = "";
        orientation = "";
    }

    /**
     * Follows the same pattern as setMbrs in POVToGrid: the string goes through SvUtil.getList
     * into an array, and a null argument leaves startLayers unchanged, so getStartLayers can still
     * return null.
     */
    public void setStartLayers(String layers)
    {
        if(layers != null)
        {
            Vector temp = getList(layers);
            this.startLayers = (String[])temp.toArray(new String[0]);
        }
    }

    public String[] getStartLayers()
    {
        return startLayers;
    }

    public void setEndLayer(String endLayer)
    {
        this.endLayer = endLayer;
    }

    public String getEndLayer()
    {
        return endLayer;
    }

    public void setOrientation(String orientation)
    {
        this.orientation = orientation;
    }

    public String getOrientation()
    {
        return orientation;
    }

    private Vector getList(String s)
    {
        return SvUtil.getList(s);
    }

    private String startLayers[];
    private String endLayer;
    private String orientation;
}
