/*
 * Holds an MDX request: a session id, the statement text, an alias table and four options that the
 * setters parse from strings. hideData, dataLess and needStatus become true only for the exact
 * string "1". memberType becomes 1 for "alias" and 0 for anything else.
 */
package com.ralnetia.smartview.xml.vo;

public class MDXQuery
{

    public MDXQuery()
    {
    }

    public String getSessionID()
    {
        return sessionID;
    }

    public void setSessionID(String sessionID)
    {
        this.sessionID = sessionID;
    }

    public String getStatement()
    {
        return statement;
    }

    public void setStatement(String statement)
    {
        this.statement = statement;
    }

    public boolean isHideData()
    {
        return hideData;
    }

    /**
     * Any value other than "1", such as "true" or "0", gives false; the argument must not be null,
     * since equals is called on it.
     */
    public void setHideData(String hideData)
    {
        this.hideData = hideData.equals("1");
    }

    public boolean isDataLess()
    {
        return dataLess;
    }

    public void setDataLess(String dataLess)
    {
        this.dataLess = dataLess.equals("1");
    }

    public int getMemberType()
    {
        return memberType;
    }

    /**
     * The test is case-sensitive: "alias" gives 1, while "Alias" gives 0; a null argument throws
     * NullPointerException.
     */
    public void setMemberType(String memberType)
    {
        if(memberType.equals("alias"))
            this.memberType = 1;
        else
            this.memberType = 0;
    }

    public boolean isNeedStatus()
    {
        return needStatus;
    }

    public void setNeedStatus(String needStatus)
    {
        this.needStatus = needStatus.equals("1");
    }

    public String getAliasTable()
    {
        return aliasTable;
    }

    public void setAliasTable(String aliasTable)
    {
        this.aliasTable = aliasTable;
    }

    private String sessionID;
    private String statement;
    private boolean hideData;
    private boolean dataLess;
    /**
     * Zero until setMemberType runs, the same value that a non-alias string yields.
     */
    private int memberType;
    private boolean needStatus;
    private String aliasTable;
}
