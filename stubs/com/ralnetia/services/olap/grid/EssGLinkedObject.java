// Stand-in for the outside OLAP server API: a linked object found on a cell; getLro() is the type-specific part (e.g. EssGLROBPMDT).
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class EssGLinkedObject implements Serializable {
    private Object lro;

    public Object getLro() { return lro; }
}
