// Stand-in for the outside OLAP server API: a runtime substitution variable of a calc script.
package com.ralnetia.api.datasource;

import java.io.Serializable;

public class EssCalcRunTimeSubVarDesc implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String value;
    private final String limit;

    public EssCalcRunTimeSubVarDesc(String name, String value, String limit) {
        this.name = name;
        this.value = value;
        this.limit = limit;
    }

    public String getRTSVName() { return name; }
    public String getRTSVValue() { return value; }
    public String getRTSVLimit() { return limit; }
}
