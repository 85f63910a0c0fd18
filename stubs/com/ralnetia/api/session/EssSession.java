// Stand-in for the outside OLAP server API: the listed description of a provider session.
package com.ralnetia.api.session;

import java.io.Serializable;

public class EssSession implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String sessionID;
    private final String userName;
    private final String password;
    private final String serverName;
    private final String appName;
    private final String cubeName;
    private String clusterName;
    private String sessionType = "SmartView";
    private String currentRequest;
    private long lastUsedAt = System.currentTimeMillis();

    public EssSession(String id, String userName, String password, String serverName, String appName,
            String cubeName, long licenseType, int sessId, String clientIpAddress, String olapDomain) {
        this.sessionID = id;
        this.userName = userName;
        this.password = password;
        this.serverName = serverName;
        this.appName = appName;
        this.cubeName = cubeName;
    }

    public String getSessionID() { return sessionID; }
    public String getUserName() { return userName; }
    public String getPassword() { return password; }
    public String getServerName() { return serverName; }
    public String getAppName() { return appName; }
    public String getCubeName() { return cubeName; }

    /** Cluster mode: the session's server is a cluster of this name (null = plain server). */
    public boolean isClusterMode() { return clusterName != null; }
    public String getClusterName() { return clusterName; }
    public void setClusterName(String clusterName) { this.clusterName = clusterName; }
    public String getSessionType() { return sessionType; }
    public void setSessionType(String sessionType) { this.sessionType = sessionType; }
    public String getCurrentRequest() { return currentRequest; }
    public void setCurrentRequest(String currentRequest) { this.currentRequest = currentRequest; }
    /** Time of last use in milliseconds, as text. */
    public String getLastUsedAt() { return String.valueOf(lastUsedAt); }
    public void setLastUsedAt(long millis) { this.lastUsedAt = millis; }
}
