// Stand-in for the outside OLAP server API: linked object of a process-management drill-through ("desc" is ';'-separated info, plus report properties).
package com.ralnetia.services.olap.grid;

import java.io.Serializable;
import java.util.Vector;

public class EssGLROBPMDT implements Serializable {
    private String desc;
    private Vector dtProperties = new Vector();

    public String getDesc() { return desc; }
    /** Vector of EssDTReportProperty. */
    public Vector getDTProperties() { return dtProperties; }
}
