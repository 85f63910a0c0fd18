/*
 * Request bean for running one drill-through report: getters and setters over five strings and two
 * raw Vectors, with the fields declared after the methods. Setters store references as given, so a
 * Vector passed to setDtprops or setCells stays shared with the caller and later changes to it
 * show through here.
 */
package com.ralnetia.smartview.xml.vo;

import java.util.Vector;

/**
 * Request holder for ExecuteDrillThroughReport. dtprops holds EssDTReportProperty objects, cells
 * holds FormulaDimension objects. Every field is null until set.
 */
public class DTExecuteReportIn
{

    public DTExecuteReportIn()
    {
    }

    public String getSessionID()
    {
        return sessionID;
    }

    public void setSessionID(String sessionID)
    {
        this.sessionID = sessionID;
    }

    public String getReport()
    {
        return report;
    }

    public void setReport(String report)
    {
        this.report = report;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getDtUrl()
    {
        return dtUrl;
    }

    public void setDtUrl(String dtUrl)
    {
        this.dtUrl = dtUrl;
    }

    public String getAlsTbl()
    {
        return alsTbl;
    }

    public void setAlsTbl(String alsTbl)
    {
        this.alsTbl = alsTbl;
    }

    public Vector getDtprops()
    {
        return dtprops;
    }

    public void setDtprops(Vector dtprops)
    {
        this.dtprops = dtprops;
    }

    public Vector getCells()
    {
        return cells;
    }

    public void setCells(Vector cells)
    {
        this.cells = cells;
    }

    private String sessionID;
    private String report;
    private String id;
    private String dtUrl;
    private String alsTbl;
    /**
     * Raw Vector, so the element type is not enforced and reading an element needs a cast to the
     * class named in the class comment.
     */
    private Vector dtprops;
    private Vector cells;
}
