/*
 * Describes a query on top of DefaultGrid: row, column and POV dimension vectors, attribute
 * dimensions, fields, an optional MDX string, an id and a perspective list.
 * getDimensionDescriptorFor merges the descriptors from rows, columns, POVs and attributes into
 * one table keyed by dimension name and returns the entry for the requested name. Before merging,
 * that lookup rewrites the members and member of each attribute descriptor, so it changes state as
 * well as reading it.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.analytic.AnalyticRefresh;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class QueryDescriptor extends DefaultGrid
{

    /**
     * Every vector starts empty and id starts as "", so a new descriptor can be searched without
     * null checks; only mdx starts null.
     */
    public QueryDescriptor()
    {
        rows = new Vector();
        cols = new Vector();
        povs = new Vector();
        attributes = new Vector();
        fields = new Vector();
        mdx = null;
        id = "";
        vaPerspectiveList = new Vector();
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public Vector getRows()
    {
        return rows;
    }

    public void setRows(Vector rows)
    {
        this.rows = rows;
    }

    public Vector getCols()
    {
        return cols;
    }

    public void setCols(Vector cols)
    {
        this.cols = cols;
    }

    public Vector getPovs()
    {
        return povs;
    }

    public void setPovs(Vector povs)
    {
        this.povs = povs;
    }

    public Vector getAttributes()
    {
        return attributes;
    }

    public void setAttributes(Vector attributes)
    {
        this.attributes = attributes;
    }

    public Vector getFields()
    {
        return fields;
    }

    public void setFields(Vector fields)
    {
        this.fields = fields;
    }

    public String getMdx()
    {
        return mdx;
    }

    public void setMdx(String mdx)
    {
        this.mdx = mdx;
    }

    public final Vector getPerspectives()
    {
        return vaPerspectiveList;
    }

    public final void setPerspectives(Vector vaPerspectiveList)
    {
        this.vaPerspectiveList = vaPerspectiveList;
    }

    /**
     * Puts each DimensionDescriptor in info into dimTable under its getDim() name and skips other
     * elements. A later entry with the same name replaces an earlier one, and a null name makes
     * Hashtable.put throw.
     */
    private static void addDimensions(Vector info, Hashtable dimTable)
    {
        Iterator iter = info.iterator();
        do
        {
            if(!iter.hasNext())
                break;
            Object item = iter.next();
            if(item instanceof DimensionDescriptor)
            {
                DimensionDescriptor dimension = (DimensionDescriptor)item;
                dimTable.put(dimension.getDim(), dimension);
            }
        } while(true);
    }

    /**
     * Builds a fresh table on each call. Because rows, cols, povs and then attributes are added in
     * that order, a name found in several of them resolves to the last: with Year in both rows and
     * povs, the povs descriptor is returned. rows, cols and povs must be non-null, and a null dim
     * throws from Hashtable.get.
     */
    public DimensionDescriptor getDimensionDescriptorFor(String dim)
    {
        Hashtable dimTable = new Hashtable();
        addDimensions(rows, dimTable);
        addDimensions(cols, dimTable);
        addDimensions(povs, dimTable);
        // Each attribute element is cast to DimensionDescriptor, so the list must hold only those.
        // Each one gets the descendants filter of its own dimension name as members and that name
        // as member, which changes the stored descriptors.
        if(attributes != null && !attributes.isEmpty())
        {
            for(Iterator it = attributes.iterator(); it.hasNext();)
            {
                DimensionDescriptor dimensionDescriptor = (DimensionDescriptor)it.next();
                String member = dimensionDescriptor.getDim();
                dimensionDescriptor.setMembers(AnalyticRefresh.getDescendantsFilter(member));
                dimensionDescriptor.setMember(member);
            }

            addDimensions(attributes, dimTable);
        }
        // Null when no descriptor has that name.
        Object result = dimTable.get(dim);
        dimTable.clear();
        return result instanceof DimensionDescriptor ? (DimensionDescriptor)result : null;
    }

    private Vector rows;
    private Vector cols;
    private Vector povs;
    private Vector attributes;
    private Vector fields;
    private String mdx;
    private String id;
    private Vector vaPerspectiveList;
}
