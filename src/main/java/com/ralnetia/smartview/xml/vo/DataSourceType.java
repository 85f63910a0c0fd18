package com.ralnetia.smartview.xml.vo;

import java.util.Vector;

/**
 * One type entry of datasources.xml with the data sources listed under it.
 */
public class DataSourceType
{

    public DataSourceType()
    {
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void add(DataSource source)
    {
        sources.add(source);
    }

    public Vector getSources()
    {
        return sources;
    }

    private String type;
    private Vector sources = new Vector();
}
