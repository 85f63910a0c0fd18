/*
 * Holds a formula request: a type string, a session id, an alias table, a text field, vectors of
 * dimensions and cells, and two QueryDescriptor references, one for the cube view and one for a
 * function query. The setters keep the references they are given, so the vectors stay shared with
 * the caller. FormulaSetIn extends this class with a cell set.
 */
package com.ralnetia.smartview.xml.vo;

import java.util.Vector;

public class FormulaIn
{

    public FormulaIn()
    {
        dims = null;
        cells = null;
        cubeView = null;
        functionQuery = null;
    }

    public void setType(String s)
    {
        type = s;
    }

    public String getType()
    {
        return type;
    }

    public void setSessionID(String s)
    {
        sessionID = s;
    }

    public String getSessionID()
    {
        return sessionID;
    }

    /**
     * Stores into the txt field; the Get in the name is part of the property name and fetches
     * nothing.
     */
    public void setGetTxt(String s)
    {
        txt = s;
    }

    public String getGetTxt()
    {
        return txt;
    }

    public void setDims(Vector v)
    {
        dims = v;
    }

    public Vector getDims()
    {
        return dims;
    }

    public void setCells(Vector v)
    {
        cells = v;
    }

    public Vector getCells()
    {
        return cells;
    }

    public String getAlsTbl()
    {
        return alsTbl;
    }

    public void setAlsTbl(String alsTbl)
    {
        this.alsTbl = alsTbl;
    }

    public QueryDescriptor getCubeView()
    {
        return cubeView;
    }

    public void setCubeView(QueryDescriptor aValue)
    {
        cubeView = aValue;
    }

    public QueryDescriptor getFunctionQuery()
    {
        return functionQuery;
    }

    public void setFunctionQuery(QueryDescriptor queryDescriptor)
    {
        functionQuery = queryDescriptor;
    }

    private String type;
    private String sessionID;
    private String alsTbl;
    private String txt;
    /**
     * This class does not fix the element types; dims and cells stay null until set.
     */
    private Vector dims = null;
    private Vector cells = null;
    private QueryDescriptor cubeView = null;
    private QueryDescriptor functionQuery = null;
}
