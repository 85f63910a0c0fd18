/*
 * A Grid subclass that also carries pivot results for one dimension: member names and descriptions
 * as arrays, the selected member and an enc flag. The array setters keep the caller's arrays, so
 * later changes to those arrays show through the getters.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.grid.Grid;

public class PivotGridOut extends Grid
{

    public PivotGridOut()
    {
        dim = null;
        mbrs = null;
        // enc defaults to "1"; every other field starts null, so getMbrs and getDescs return null
        // until set.
        enc = "1";
        selectedMbr = null;
        descs = null;
    }

    public void setSelectedMbr(String selectedMbr)
    {
        this.selectedMbr = selectedMbr;
    }

    public String getSelectedMbr()
    {
        return selectedMbr;
    }

    public void setDim(String dim)
    {
        this.dim = dim;
    }

    public String getDim()
    {
        return dim;
    }

    public void setMbrs(String mbrs[])
    {
        this.mbrs = mbrs;
    }

    public String[] getMbrs()
    {
        return mbrs;
    }

    public String[] getDescs()
    {
        return descs;
    }

    public void setDescs(String descs[])
    {
        this.descs = descs;
    }

    public void setEnc(String enc)
    {
        this.enc = enc;
    }

    public String getEnc()
    {
        return enc;
    }

    private String dim;
    private String mbrs[];
    private String enc;
    private String selectedMbr;
    private String descs[];
}
