// Stand-in for the outside OLAP server API: a smart list (ids and texts, missing and out-of-range labels).
package com.ralnetia.services.olap.outline;

import java.io.Serializable;

public class EssOtlSmartListInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final long[] ids;
    private final String[] texts;
    private final String missingName;
    private final String outOfRangeName;

    public EssOtlSmartListInfo(String name, long[] ids, String[] texts, String missingName, String outOfRangeName) {
        this.name = name;
        this.ids = ids;
        this.texts = texts;
        this.missingName = missingName;
        this.outOfRangeName = outOfRangeName;
    }

    public String getName() { return name; }
    public long[] getIDs() { return ids; }
    public String[] getTexts() { return texts; }
    public String getMissingName() { return missingName; }
    public String getOutOfRangeName() { return outOfRangeName; }
}
