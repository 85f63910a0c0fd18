package com.ralnetia.smartview.xml.vo;

import java.util.Vector;

/**
 * Request holder for GetDrillThroughReports. Session, pov dims, cells and cube view come from
 * FormulaIn; dtMember is a Vector of FormulaDimension like dims and cells.
 */
public class DTIn extends FormulaIn
{

    public DTIn()
    {
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setRowGov(String rowGov)
    {
        this.rowGov = rowGov;
    }

    public void setTimeGov(String timeGov)
    {
        this.timeGov = timeGov;
    }

    public Vector getDtMember()
    {
        return dtMember;
    }

    public void setDtMember(Vector v)
    {
        dtMember = v;
    }

    private String userName;
    private String password;
    private String rowGov;
    private String timeGov;
    private Vector dtMember = null;
}
