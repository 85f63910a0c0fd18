/*
 * An LRO that names a linked partition by the OLAP host, application and cube to reach, with a
 * user name and password for that connection. All five fields are plain strings that stay null
 * until set, and the getters return them as stored.
 */
package com.ralnetia.smartview.xml.vo;

public class LinkedPartition extends LRO
{

    public LinkedPartition()
    {
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getCubeName()
    {
        return cubeName;
    }

    public void setCubeName(String cubeName)
    {
        this.cubeName = cubeName;
    }

    public String getOlapHostName()
    {
        return olapHostName;
    }

    public void setOlapHostName(String olapHostName)
    {
        this.olapHostName = olapHostName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    private String userName;
    private String password;
    private String olapHostName;
    private String appName;
    private String cubeName;
}
