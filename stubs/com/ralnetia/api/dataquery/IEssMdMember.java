// Stand-in for the outside OLAP server API: a member of an MDX result with its properties.
package com.ralnetia.api.dataquery;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.IEssValueAny;

public interface IEssMdMember {
    int getCountProperties() throws EssException;
    IEssMdDimension getDimension() throws EssException;
    boolean isDrillThrough() throws EssException;
    String getName() throws EssException;
    IEssValueAny.EEssDataType[] getPropertyDataTypes() throws EssException;
    String[] getPropertyNames() throws EssException;
    IEssValueAny getPropertyValueAny(int index) throws EssException;
    /** null if the member has no such property. */
    IEssValueAny getPropertyValueAny(String name) throws EssException;

    /** The dimension of a result member. */
    interface IEssMdDimension {
        String getName();
    }
}
