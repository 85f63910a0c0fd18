// Stand-in for the outside OLAP server API: result of a data point query: the member names that define the cell.
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class EssGDataPointResults implements Serializable {
    private String[] members = new String[0];

    public EssGDataPointResults() {
    }

    public EssGDataPointResults(String[] members) {
        setMembers(members);
    }

    public String[] getMembers() { return members; }
    public void setMembers(String[] members) { this.members = members != null ? members : new String[0]; }
}
