// Stand-in for the outside OLAP server API: cascade (report per member) request: flags, hierarchy levels and naming/output settings.
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class EssGCascadeInfo implements Serializable {
    // Field names follow the order EdsProviderImpl passes its cascading info array.
    public final Boolean flag1;
    public final Boolean flag2;
    public final long[] hierLevels;
    public final String info3;
    public final String info4;
    public final String info5;
    public final String info6;
    public final String info7;

    public EssGCascadeInfo(Boolean flag1, Boolean flag2, long[] hierLevels, String info3, String info4,
            String info5, String info6, String info7) {
        this.flag1 = flag1;
        this.flag2 = flag2;
        this.hierLevels = hierLevels;
        this.info3 = info3;
        this.info4 = info4;
        this.info5 = info5;
        this.info6 = info6;
        this.info7 = info7;
    }
}
