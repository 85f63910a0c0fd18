// Stand-in for the outside OLAP server API: one column header of a drill-through report result (name, data type code, view name).
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class EssGDTHeader implements Serializable {
    private String data;
    private int dataType;
    private String viewName;

    public EssGDTHeader(String data, int dataType, String viewName) {
        this.data = data;
        this.dataType = dataType;
        this.viewName = viewName;
    }

    public String getData() { return data; }
    /** Column type code: 0, 1, 2, 8, 11 ... as mapped by the caller. */
    public int getDataType() { return dataType; }
    public String getViewName() { return viewName; }
}
