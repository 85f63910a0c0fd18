// Stand-in for the outside OLAP server API: one message of a calculation run.
package com.ralnetia.api.datasource;

import java.io.Serializable;

public class EssCalcInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String infoType;
    private final String info;

    public EssCalcInfo(String infoType, String info) {
        this.infoType = infoType;
        this.info = info;
    }

    public char[] getInfoType() { return infoType == null ? null : infoType.toCharArray(); }
    public String getInfo() { return info; }
}
