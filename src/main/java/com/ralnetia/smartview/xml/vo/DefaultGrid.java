/*
 * Holds a grid request: a session id, preferences, a Vector of dimensions and an optional
 * QueryDescriptor. getDimensionsOfUsageType filters the dimension list by usage type into a typed
 * array.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.Preference;

import java.util.Iterator;
import java.util.Vector;

public class DefaultGrid {

    private String sessionID;
    private Preference gridPreferences;
    /**
     * Starts as an empty Vector; setDims replaces it with the caller's Vector instead of copying
     * it.
     */
    private Vector dims = new Vector();
    private QueryDescriptor cubeView = null;

    public DefaultGrid()
    {
    }

    public void setSessionID(String sessionID)
    {
        this.sessionID = sessionID;
    }

    public String getSessionID()
    {
        return sessionID;
    }

    public void setPreferences(Preference preferences)
    {
        gridPreferences = preferences;
    }

    public Preference getPreferences()
    {
        return gridPreferences;
    }

    public void setDims(Vector dims)
    {
        this.dims = dims;
    }

    public Vector getDims()
    {
        return dims;
    }

    public QueryDescriptor getCubeView() {
        return cubeView;
    }

    public void setCubeView(QueryDescriptor cubeView) {
        this.cubeView = cubeView;
    }

    /**
     * Walks dims in order, skips elements that are not Dimension, and keeps those whose
     * dim.getUsage().getType() equals usageType. The result keeps list order and is a zero-length
     * array when nothing matches.
     */
    public Dimension[] getDimensionsOfUsageType(short usageType){
        Vector vec = new Vector();
        for(Iterator i = dims.iterator(); i.hasNext();)
        {
            Object o = i.next();
            if(o instanceof Dimension){
                Dimension dim = (Dimension) o;
                short type = dim.getUsage().getType();
                if(type == usageType){
                    vec.add(dim);                    
                }
            }
        }
        // Because the array is sized to the match count, toArray fills it in place instead of
        // allocating another one.
        Dimension [] dimArr = new Dimension[vec.size()];
        vec.toArray(dimArr);
        return dimArr;
    }
}
