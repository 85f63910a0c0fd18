// Stand-in for the outside OLAP server API: definition of a cluster (name, description, component names).
package com.ralnetia.api.domain;

import java.io.Serializable;

public class EssClusterProperties implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    public String desc;
    /** The component list as one text, as given by the caller. */
    public String svcCompNames;

    public EssClusterProperties(String name, String desc) {
        this.name = name;
        this.desc = desc;
        this.svcCompNames = "";
    }
}
