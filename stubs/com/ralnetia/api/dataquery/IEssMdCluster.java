// Stand-in for the outside OLAP server API: a group of tuples of an MDX axis, by dimension.
package com.ralnetia.api.dataquery;

import com.ralnetia.api.base.EssException;

public interface IEssMdCluster {
    int getDimensionCount() throws EssException;
    IEssMdMember[] getAllDimensionMembers(int dim) throws EssException;
}
