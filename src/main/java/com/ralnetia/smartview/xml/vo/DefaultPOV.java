/*
 * Holds point-of-view request input: a session id, the getAtts and alsTbl strings, and an optional
 * QueryDescriptor. The fields other than cubeView are package-private, so subclasses in this
 * package such as EnumMembersIn can read them directly.
 */
package com.ralnetia.smartview.xml.vo;

public class DefaultPOV {
    String sID;
    String getAtts;
    String alsTbl;
    private QueryDescriptor cubeView = null;

    public String getsID() {
        return sID;
    }

    public void setsID(String sID) {
        this.sID = sID;
    }

    public String getGetAtts() {
        return getAtts;
    }

    public void setGetAtts(String getAtts) {
        this.getAtts = getAtts;
    }

    public String getAlsTbl() {
        return alsTbl;
    }

    public void setAlsTbl(String alsTbl) {
        this.alsTbl = alsTbl;
    }

    public QueryDescriptor getCubeView() {
        return cubeView;
    }

    public void setCubeView(QueryDescriptor cubeView) {
        this.cubeView = cubeView;
    }    
}
