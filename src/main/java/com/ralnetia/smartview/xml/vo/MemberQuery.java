package com.ralnetia.smartview.xml.vo;

/**
 * QueryMembersEx request: a Query with the query type, scope, two inputs and the page window.
 * Start index and max count are sent as text; text that is not a number leaves them unchanged.
 */
public class MemberQuery extends Query
{

    public MemberQuery()
    {
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getScope()
    {
        return scope;
    }

    public void setScope(String scope)
    {
        this.scope = scope;
    }

    public String getInput1()
    {
        return input1;
    }

    public void setInput1(String input1)
    {
        this.input1 = input1;
    }

    public String getInput2()
    {
        return input2;
    }

    public void setInput2(String input2)
    {
        this.input2 = input2;
    }

    public int getStartIndex()
    {
        return startIndex;
    }

    public void setStartIndex(String s)
    {
        startIndex = parse(s, startIndex);
    }

    public int getMaxCount()
    {
        return maxCount;
    }

    public void setMaxCount(String s)
    {
        maxCount = parse(s, maxCount);
    }

    public long getFieldsOption()
    {
        return fieldsOption;
    }

    private static int parse(String s, int old)
    {
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch(RuntimeException e)
        {
            return old;
        }
    }

    private String type;
    private String scope;
    private String input1;
    private String input2;
    private int startIndex = 0;
    private int maxCount = 0;
    private long fieldsOption = 0L;
}
