/*
 * Holds query options: a session id, a dimension list, an alias setting, a set of option strings,
 * a cube view and grid preferences. setDims and setOptions parse their string input through
 * SvUtil.getArray. Each setDims call replaces dims, while options only grows.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.util.SvUtil;

import java.util.HashSet;

public class Query
{

    public Query()
    {
        dims = new String[0];
        alias = "none";
        options = new HashSet();
        cubeView = null;
    }

    public String getSessionID()
    {
        return sessionID;
    }

    public void setSessionID(String sessionID)
    {
        this.sessionID = sessionID;
    }

    public String[] getDims()
    {
        return dims;
    }

    /**
     * A null or empty string sets dims to null rather than to an empty array, so getDims returns
     * the empty array only before the first call.
     */
    public void setDims(String s)
    {
        if(s == null || s.length() == 0)
            dims = null;
        else
            dims = SvUtil.getArray(s);
    }

    public String getAlias()
    {
        return alias;
    }

    public void setAlias(String alias)
    {
        this.alias = alias;
    }

    public HashSet getOptions()
    {
        return options;
    }

    /**
     * Copies the set into a new array of the same size; the element order follows the HashSet's
     * iteration order, which is undefined.
     */
    public String[] getOptionsArray()
    {
        String result[] = new String[options.size()];
        options.toArray(result);
        return result;
    }

    /**
     * Adds to the existing set without clearing it, and the HashSet drops repeats: if one call
     * yields x and the next yields x and y, the set holds x and y.
     */
    public void setOptions(String options)
    {
        String array[] = SvUtil.getArray(options);
        // When SvUtil.getArray returns null, nothing is added.
        if(array != null)
        {
            for(int i = 0; i < array.length; i++)
            {
                String option = array[i];
                this.options.add(option);
            }
        }
    }

    public QueryDescriptor getCubeView()
    {
        return cubeView;
    }

    public void setCubeView(QueryDescriptor queryDescriptor)
    {
        cubeView = queryDescriptor;
    }

    public Preference getGridPreferences()
    {
        return gridPreferences;
    }

    public void setGridPreferences(Preference gridPreferences)
    {
        this.gridPreferences = gridPreferences;
    }

    private String sessionID;
    private String dims[];
    private String alias;
    private HashSet options;
    private QueryDescriptor cubeView;
    private Preference gridPreferences;
}
