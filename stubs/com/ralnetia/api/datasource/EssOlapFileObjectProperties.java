// Stand-in for the outside OLAP server API: a server file object (calc script, report, ...).
package com.ralnetia.api.datasource;

import java.io.Serializable;

public class EssOlapFileObjectProperties implements Serializable {
    private static final long serialVersionUID = 1L;
    public String Name;

    public EssOlapFileObjectProperties() {
    }

    public EssOlapFileObjectProperties(String name) {
        Name = name;
    }
}
