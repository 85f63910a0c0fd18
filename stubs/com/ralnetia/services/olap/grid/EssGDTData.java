// Stand-in for the outside OLAP server API: one data item (cell text) of a drill-through report result.
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class EssGDTData implements Serializable {
    private String data;

    public EssGDTData(String data) {
        this.data = data;
    }

    public String getData() { return data; }
}
