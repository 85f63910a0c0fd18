// Stand-in for the outside OLAP server API: properties of an outline dimension (only the type is referenced).
package com.ralnetia.api.metadata;

import java.io.Serializable;

public class EssDimensionProperties implements Serializable {
    private static final long serialVersionUID = 1L;
}
