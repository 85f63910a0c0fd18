/*
 * Extends ZoomGrid with an action, a member list and a ranges list; the string setters split their
 * input with SvUtil.getList.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.util.SvUtil;

public class ExecuteGrid extends ZoomGrid {

    private String action;

    private String[] mbrs;

    private String[] ranges = null;

    public String getAction()
    {
        return action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    public void setMbrs(String s)
    {
        // Reset first, so a null or empty string clears mbrs to null instead of keeping the
        // previous list.
        mbrs = null;
        if ((s != null) && (!s.isEmpty()))
        {
            mbrs = (String[]) SvUtil.getList(s).toArray(new String[0]);
        }
    }

    public String[] getMbrs()
    {
        return mbrs;
    }

    public void setRanges(String s)
    {
        // Unlike setMbrs, a null string here leaves the previous ranges unchanged, and an empty
        // string is still passed to SvUtil.getList.
        if (s != null)
        {
            ranges = ((String[]) SvUtil.getList(s).toArray(new String[0]));
        }
    }

    public String[] getRanges()
    {
        return ranges;
    }

    /**
     * @param ranges The ranges to set.
     */
    public void setRanges(String[] ranges)
    {
        this.ranges = ranges;
    }
}
