// Stand-in for the outside OLAP server API: linked object of a process-management drill-through ("desc" is ';'-separated info, plus report properties).
package com.ralnetia.services.olap.grid;

import java.io.Serializable;
import java.util.Vector;

public class EssGLROBPMDT implements Serializable {
    private String desc;
    private Vector dtProperties = new Vector();

    public EssGLROBPMDT() {
    }

    public EssGLROBPMDT(String desc, Vector dtProperties) {
        this.desc = desc;
        setDTProperties(dtProperties);
    }

    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    /** Vector of EssDTReportProperty. */
    public Vector getDTProperties() { return dtProperties; }
    public void setDTProperties(Vector v) { dtProperties = v != null ? v : new Vector(); }
}
