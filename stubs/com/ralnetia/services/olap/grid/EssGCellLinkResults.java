// Stand-in for the outside OLAP server API: result of a cell link query: the linked objects found on the cells.
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class EssGCellLinkResults implements Serializable {
    private EssGDrillData[] drillData;

    public EssGCellLinkResults(EssGDrillData[] drillData) {
        this.drillData = drillData;
    }

    public EssGDrillData[] getDrillData() { return drillData; }
}
