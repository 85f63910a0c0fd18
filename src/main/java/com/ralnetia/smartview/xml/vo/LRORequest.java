/*
 * Extends ZoomGrid with what an LRO request needs: an alias table name, a member combination
 * string and a vector of LRO entries. Each added field is null until its setter runs, and setLROs
 * keeps the caller's vector rather than a copy.
 */
package com.ralnetia.smartview.xml.vo;

import java.util.Vector;

public class LRORequest extends ZoomGrid
{

    public LRORequest()
    {
    }

    public String getAliasTable()
    {
        return aliasTable;
    }

    public void setAliasTable(String aliasTable)
    {
        this.aliasTable = aliasTable;
    }

    public String getMbrCombination()
    {
        return mbrCombination;
    }

    public void setMbrCombination(String mbrCombination)
    {
        this.mbrCombination = mbrCombination;
    }

    public Vector getLROs()
    {
        return LROs;
    }

    public void setLROs(Vector LROs)
    {
        this.LROs = LROs;
    }

    private String aliasTable;
    private String mbrCombination;
    private Vector LROs;
}
