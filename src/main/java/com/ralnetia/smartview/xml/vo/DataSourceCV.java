package com.ralnetia.smartview.xml.vo;

/**
 * Cube view request: the view name, the login and the data source it belongs to. createCV is
 * "1" to create without overwriting, "2" to rename to newName, anything else to overwrite; it
 * reads as "" when not sent.
 */
public class DataSourceCV
{

    public DataSourceCV()
    {
    }

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId(String sessionId)
    {
        this.sessionId = sessionId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getNewName()
    {
        return newName;
    }

    public void setNewName(String newName)
    {
        this.newName = newName;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getSsoToken()
    {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken)
    {
        this.ssoToken = ssoToken;
    }

    public String getCreateCV()
    {
        return createCV;
    }

    public void setCreateCV(String createCV)
    {
        this.createCV = createCV == null ? "" : createCV.trim();
    }

    public DataSource getDataSource()
    {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    private String sessionId;
    private String name;
    private String newName;
    private String user;
    private String password;
    private String ssoToken;
    private String createCV = "";
    private DataSource dataSource;
}
