// Stand-in for the outside OLAP server API: the state of a cube.
package com.ralnetia.api.datasource;

import java.io.Serializable;

public class EssCubeState implements Serializable {
    private static final long serialVersionUID = 1L;
    public String Description;

    public EssCubeState() {
    }

    public EssCubeState(String description) {
        Description = description;
    }
}
