// Stand-in for the outside OLAP server API: one axis of an MDX result (tuples x dimensions).
package com.ralnetia.api.dataquery;

import com.ralnetia.api.base.EssException;

public interface IEssMdAxis {
    IEssMdCluster[] getAllClusters() throws EssException;
    /** One header member per dimension of the axis (its name is the dimension name). */
    IEssMdMember[] getAllDimensions() throws EssException;
    int getDimensionCount() throws EssException;
    boolean isSlicerAxis() throws EssException;
    int getTupleCount() throws EssException;
    IEssMdMember[] getAllTupleMembers(int tuple) throws EssException;
}
