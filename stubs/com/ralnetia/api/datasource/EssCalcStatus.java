// Stand-in for the outside OLAP server API: the outcome of a calc or MDX script run (its messages).
package com.ralnetia.api.datasource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EssCalcStatus implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<EssCalcInfo> calcInfos = new ArrayList<>();

    public EssCalcStatus() {
    }

    public void addCalcInfo(EssCalcInfo info) { calcInfos.add(info); }
    public List getCalcInfos() { return calcInfos; }
}
