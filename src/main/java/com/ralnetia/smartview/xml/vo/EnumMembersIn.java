/*
 * Request input for enumerating the members of a dimension. It adds a dimension, a parent member,
 * an allGenerations string, a Filter and an isAncestorBottom flag to the inherited point-of-view
 * fields. The accessors store and return values unchanged, and the Filter is held by reference.
 */
package com.ralnetia.smartview.xml.vo;

public class EnumMembersIn extends DefaultPOV {
    String dim;
    String parent;
    String allGenerations;
    Filter filter;
    /**
     * Defaults to false until setIsAncestorBottom is called.
     */
    boolean isAncestorBottom;

    public String getDim() {
        return dim;
    }


    public void setDim(String dim) {
        this.dim = dim;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getAllGenerations() {
        return allGenerations;
    }

    public void setAllGenerations(String allGenerations) {
        this.allGenerations = allGenerations;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }
    
    public void setIsAncestorBottom (boolean b) {
        this.isAncestorBottom = b;
    }
    
    public boolean getIsAncestorBottom () {
        return isAncestorBottom;
    }
    
}
