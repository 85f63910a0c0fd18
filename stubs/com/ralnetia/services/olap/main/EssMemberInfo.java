// Stand-in for the outside OLAP server API: short information about a member (its dimension number).
package com.ralnetia.services.olap.main;

import java.io.Serializable;

public class EssMemberInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final int dimNumber;

    public EssMemberInfo(String name, int dimNumber) {
        this.name = name;
        this.dimNumber = dimNumber;
    }

    public String getName() { return name; }
    public int getDimNumber() { return dimNumber; }
}
