/*
 * Extends the refresh request with the inputs for moving a POV dimension onto the grid: the
 * dimension, its members, a layer and an orientation.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.util.SvUtil;

import java.util.Vector;

public class POVToGrid extends RefreshGrid
{

    public POVToGrid()
    {
        // mbrs stays null until setMbrs receives a non-null string; the other three fields start
        // as empty strings.
        mbrs = null;
        dim = "";
        layer = "";
        orientation = "";
    }

    /**
     * Passes the string through SvUtil.getList and copies the resulting vector into a String
     * array. A null argument is ignored, so the previous array stays in place, and that array is
     * null before any non-null call.
     */
    public void setMbrs(String mbrs)
    {
        if(mbrs != null)
        {
            Vector temp = getList(mbrs);
            this.mbrs = (String[])temp.toArray(new String[0]);
        }
    }

    public String[] getMbrs()
    {
        return mbrs;
    }

    public void setDim(String dim)
    {
        this.dim = dim;
    }

    public String getDim()
    {
        return dim;
    }

    public void setLayer(String layer)
    {
        this.layer = layer;
    }

    public String getLayer()
    {
        return layer;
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

    private String mbrs[];
    private String dim;
    private String layer;
    private String orientation;
}
