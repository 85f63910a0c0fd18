/*
 * Carries the input for a member check: a session string, a dimension, a members string, a table
 * string and an optional QueryDescriptor. All of them start null.
 */
package com.ralnetia.smartview.xml.vo;

public class ValidateMembersIn
{
    /**
     * These four fields have package access, so other classes in this package can read or set them
     * directly without going through the accessors.
     */
    String sID;
    String dim;
    String mbrs;
    String alsTbl;
    /**
     * Stored by reference, so later changes to the descriptor show through getCubeView.
     */
    private QueryDescriptor cubeView = null;

    public ValidateMembersIn()
    {
        super();
    }

    public String getSID()
    {
        return this.sID;
    }

    public void setSID(String sID)
    {
        this.sID = sID;
    }

    public String getDim()
    {
        return this.dim;
    }

    public void setDim(String dim)
    {
        this.dim = dim;
    }

    public String getMbrs()
    {
        return this.mbrs;
    }

    public void setMbrs(String mbrs)
    {
        this.mbrs = mbrs;
    }

    public String getAlsTbl()
    {
        return this.alsTbl;
    }

    public void setAlsTbl(String alsTbl)
    {
        this.alsTbl = alsTbl;
    }

    public QueryDescriptor getCubeView()
    {
        return cubeView;
    }

    public void setCubeView(QueryDescriptor inCubeView)
    {
        cubeView = inCubeView;
    }
}
