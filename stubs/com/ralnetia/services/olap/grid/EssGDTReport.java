// Stand-in for the outside OLAP server API: a drill-through report listed for a cell (name, row/time governors, customize flag).
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class EssGDTReport implements Serializable {
    private String name;
    private Object rowGoverner;
    private Object timeGoverner;
    private Object customize;

    public EssGDTReport(String name, Object rowGoverner, Object timeGoverner, Object customize) {
        this.name = name;
        this.rowGoverner = rowGoverner;
        this.timeGoverner = timeGoverner;
        this.customize = customize;
    }

    public String getName() { return name; }
    public Object getRowGoverner() { return rowGoverner; }
    public Object getTimeGoverner() { return timeGoverner; }
    public Object getCustomize() { return customize; }
}
