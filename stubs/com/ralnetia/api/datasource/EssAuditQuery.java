// Stand-in for the outside OLAP server API: criteria of an audit-trail query (all records when nothing is set).
package com.ralnetia.api.datasource;

import java.io.Serializable;

public class EssAuditQuery implements Serializable {
    private static final long serialVersionUID = 1L;
    private String user;
    private String[] members;

    public EssAuditQuery() {
    }

    public String getUser() { return user; }
    public void setUser(String user) { this.user = user; }
    public String[] getMembers() { return members; }
    public void setMembers(String[] members) { this.members = members; }
}
