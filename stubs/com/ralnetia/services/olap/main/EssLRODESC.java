// Stand-in for the outside OLAP server API: description of a linked reporting object to add to cells.
package com.ralnetia.services.olap.main;

import java.io.Serializable;

public class EssLRODESC implements Serializable {
    private static final long serialVersionUID = 1L;
    private String[] info;
    private String note;
    private short objType;
    private long updateDate;
    private String userName;

    public EssLRODESC() {
    }

    public String[] getInfo() { return info; }
    public void setInfo(String[] info) { this.info = info; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    public short getObjType() { return objType; }
    public void setObjType(short objType) { this.objType = objType; }
    public long getUpdateDate() { return updateDate; }
    public void setUpdateDate(long updateDate) { this.updateDate = updateDate; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
}
