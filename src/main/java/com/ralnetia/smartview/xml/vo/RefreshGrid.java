/*
 * Extends DefaultGrid with the Grid to refresh and a vector holding the dimensions that the grid
 * had before. setPrevDims stores that vector and then reconciles it with the current dimensions
 * from getDims. Entries whose names no longer appear are removed, and a matching current dimension
 * takes the previous usage when that usage's type is 3.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.Grid;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class RefreshGrid extends DefaultGrid
{

    public RefreshGrid()
    {
    }

    public void setGrid(Grid grid)
    {
        this.grid = grid;
    }

    public Grid getGrid()
    {
        return grid;
    }

    /**
     * Keeps the given vector and changes it in place: with current dims A and B and previous dims
     * A and C, prevDims ends holding only A. Non-Dimension elements in either vector are ignored
     * and stay in place, and super.getDims() must not be null.
     */
    public void setPrevDims(Vector prevDims)
    {
        this.prevDims = prevDims;
        Vector dims = super.getDims();
        // Maps each name to its current Dimension; if two share a name, the later one wins.
        Hashtable dimHash = new Hashtable();
        for(Iterator it = dims.iterator(); it.hasNext();)
        {
            Object obj = it.next();
            if(!(obj instanceof Dimension))
                continue;
            Dimension dim = (Dimension)obj;
            dimHash.put(dim.getName(), dim);
        }

        // previous dimensions missing from the current grid are dropped
        Vector badDims = new Vector();
        Object obj;
        for(Iterator prevIt = prevDims.iterator(); prevIt.hasNext();)
            if((obj = prevIt.next()) instanceof Dimension)
            {
                Dimension dim = (Dimension)obj;
                Object result = dimHash.get(dim.getName());
                if(result == null)
                    badDims.add(dim);
                else
                if(dim.getUsage().getType() == 3)
                    ((Dimension)result).setUsage(dim.getUsage());
            }

        prevDims.removeAll(badDims);
        dimHash.clear();
    }

    public Vector getPrevDims()
    {
        return prevDims;
    }

    private Grid grid;
    private Vector prevDims;
}
