// Stand-in for the outside OLAP server API: description of a linked reporting object to create or update (type, user, note, object info, time).
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class EssGLRODesc implements Serializable {
    private short usLinkObjType;
    private String username;
    private String note;
    private long lastUpdate;
    // Never null at first: callers read getLroInfo() of a fresh description and fill it.
    private EssGLROInfo lroInfo = new EssGLROInfo();

    public EssGLRODesc() {
    }

    public short getUsLinkObjType() { return usLinkObjType; }
    public void setUsLinkObjType(short t) { usLinkObjType = t; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
    /** Seconds since the epoch. */
    public long getLastUpdate() { return lastUpdate; }
    public void setLastUpdate(long lastUpdate) { this.lastUpdate = lastUpdate; }
    public EssGLROInfo getLroInfo() { return lroInfo; }
    public void setLroInfo(EssGLROInfo lroInfo) { this.lroInfo = lroInfo; }
}
