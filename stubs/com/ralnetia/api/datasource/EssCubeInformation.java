// Stand-in for the outside OLAP server API: general information about a cube (only the type is referenced).
package com.ralnetia.api.datasource;

import java.io.Serializable;

public class EssCubeInformation implements Serializable {
    private static final long serialVersionUID = 1L;
}
