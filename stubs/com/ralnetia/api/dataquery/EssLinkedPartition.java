// Stand-in for the outside OLAP server API: a linked partition (a link to a cube on another server).
package com.ralnetia.api.dataquery;

public class EssLinkedPartition extends EssLinkedObject {
    private static final long serialVersionUID = 1L;
    private String olapServerName;
    private String olapApplicationName;
    private String cubeName;
    private String userName;

    public EssLinkedPartition() {
    }

    public EssLinkedPartition(String olapServerName, String olapApplicationName, String cubeName, String userName) {
        this.olapServerName = olapServerName;
        this.olapApplicationName = olapApplicationName;
        this.cubeName = cubeName;
        this.userName = userName;
    }

    public String getOlapServerName() { return olapServerName; }
    public void setOlapServerName(String s) { olapServerName = s; }
    public String getOlapApplicationName() { return olapApplicationName; }
    public String getCubeName() { return cubeName; }
    public void setCubeName(String s) { cubeName = s; }
    public String getUserName() { return userName; }
    public void setUserName(String s) { userName = s; }
}
