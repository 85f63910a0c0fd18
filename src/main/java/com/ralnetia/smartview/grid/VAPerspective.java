package com.ralnetia.smartview.grid;

import com.ralnetia.smartview.util.SvUtil;

/**
 * Associates variance reporting attribute/perspective to an association 
 * attribute member and chosen independent members or all independent members
 */
public class VAPerspective {
    private String vaName;
    private String[] assocIndepMbrList;
    
    public String getVaName() {
        return vaName;
    }
    
    public void setVaName(String vaName) {
        this.vaName = vaName;
    }
    
    public String[] getAssocIndepMbrList() {
        return assocIndepMbrList;
    }
    
    /**
     * Set the associated independent member values as a string array 
     * @param vaIndepMbrs String[]
     */
    public void setAssocIndepMbrList(String[] vaIndepMbrs) {
        // The array is stored as given, not copied.
        this.assocIndepMbrList = vaIndepMbrs;
    }
    
    /**
     * Set the associated independent member values as a comma separated string
     * @param vaIndepMbrsStr String
     */
    public void setIndepMbrs(String vaIndepMbrsStr) {
        // A null or empty string keeps the earlier list. Anything else is split by SvUtil.getList
        // and replaces it.
        if (vaIndepMbrsStr != null && vaIndepMbrsStr.length() > 0) {
            setAssocIndepMbrList((String[])SvUtil.getList(vaIndepMbrsStr).toArray(new String[0]));
        }
    }
}
