// Stand-in for the outside OLAP server API: a linked object found on a cell; getLro() is the type-specific part (e.g. EssGLROBPMDT).
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class EssGLinkedObject implements Serializable {
    private int linkType;
    private Object lro;

    public EssGLinkedObject() {
    }

    public EssGLinkedObject(int linkType, Object lro) {
        this.linkType = linkType;
        this.lro = lro;
    }

    public int getLinkType() { return linkType; }
    public void setLinkType(int linkType) { this.linkType = linkType; }
    public Object getLro() { return lro; }
    public void setLro(Object lro) { this.lro = lro; }
}
