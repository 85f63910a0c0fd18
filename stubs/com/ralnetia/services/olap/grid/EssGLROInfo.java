// Stand-in for the outside OLAP server API: object part of a linked reporting object (description and object/file name).
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class EssGLROInfo implements Serializable {
    private String desc;
    private String objName;

    public EssGLROInfo() {
    }

    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getObjName() { return objName; }
    public void setObjName(String objName) { this.objName = objName; }
}
