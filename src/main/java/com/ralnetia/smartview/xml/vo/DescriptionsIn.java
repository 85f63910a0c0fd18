/*
 * Request input for member descriptions. The setters for dims and members take one delimited
 * string and store it split into an array by SvUtil.getArray, while the getters return those
 * arrays. The session id, alias table and source alias are stored as given.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.util.SvUtil;

public class DescriptionsIn {
    String sessionID;
    String[] dims;
    String[] members;
    String aliasTable;
    String sourceAlias;

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String[] getDims() {
        return dims;
    }

    /**
     * The setter takes a String but the getter returns String[], so the two do not form a bean
     * property of a single type.
     */
    public void setDims(String s) {
        dims = SvUtil.getArray(s);
    }

    public String[] getMembers() {
        return members;
    }

    public void setMembers(String s) {
        members = SvUtil.getArray(s);
    }

    public String getAliasTable() {
        return aliasTable;
    }

    public void setAliasTable(String s) {
        aliasTable = s;
    }

    public String getSourceAlias() {
        return sourceAlias;
    }

    public void setSourceAlias(String s) {
        sourceAlias = s;
    }
}
