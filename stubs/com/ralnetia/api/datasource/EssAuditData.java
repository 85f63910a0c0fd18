// Stand-in for the outside OLAP server API: one audit-trail record of a data change.
package com.ralnetia.api.datasource;

import java.io.Serializable;

public class EssAuditData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String user;
    private char[] time;
    private char[] txnID;
    private String operationType;
    private String scenarioName;
    private long[] members;
    private String oldVal;
    private String newVal;
    private String cellNote;
    private String displayText;

    public EssAuditData() {
    }

    public EssAuditData(String user, String time, String txnID, String operationType, String scenarioName,
            long[] members, String oldVal, String newVal, String cellNote, String displayText) {
        this.user = user;
        this.time = time == null ? null : time.toCharArray();
        this.txnID = txnID == null ? null : txnID.toCharArray();
        this.operationType = operationType;
        this.scenarioName = scenarioName;
        this.members = members;
        this.oldVal = oldVal;
        this.newVal = newVal;
        this.cellNote = cellNote;
        this.displayText = displayText;
    }

    public String getUser() { return user; }
    public char[] getTime() { return time; }
    public char[] getTxnID() { return txnID; }
    public String getOperationType() { return operationType; }
    public String getScenarioName() { return scenarioName; }
    public long[] getMembers() { return members; }
    public String getOldVal() { return oldVal; }
    public String getNewVal() { return newVal; }
    public String getCellNote() { return cellNote; }
    public String getDisplayText() { return displayText; }
}
