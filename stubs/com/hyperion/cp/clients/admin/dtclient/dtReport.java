// Stand-in for the outside OLAP server API: a drill-through report descriptor (only the type is referenced).
package com.hyperion.cp.clients.admin.dtclient;

public class dtReport implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
}
