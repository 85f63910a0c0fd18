// Stand-in for the outside OLAP server API: one linked object attached to a cell (its link type).
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class EssGDrillData implements Serializable {
    private int usLinkObjType;
    private Object info;

    public EssGDrillData() {
    }

    public EssGDrillData(int usLinkObjType, Object info) {
        this.usLinkObjType = usLinkObjType;
        this.info = info;
    }

    public int getUsLinkObjType() { return usLinkObjType; }
    public void setUsLinkObjType(int t) { usLinkObjType = t; }
    public Object getInfo() { return info; }
    public void setInfo(Object info) { this.info = info; }
}
