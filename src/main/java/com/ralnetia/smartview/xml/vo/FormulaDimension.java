/*
 * Describes one dimension of a formula cell: its name, an enc flag, a value and where the
 * dimension sits, all placed in a single UsageType. setPov, setRow and setCol each replace usage
 * with a new POV, Row or Column, so only the last call counts. The matching getter reads that
 * value back, while the other two return an empty string.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.grid.Column;
import com.ralnetia.smartview.grid.POV;
import com.ralnetia.smartview.grid.Row;
import com.ralnetia.smartview.grid.UsageType;

public class FormulaDimension {
    private String name = "";
    /**
     * Defaults to "1" until setEnc replaces it.
     */
    private String enc = "1";
    private String value = "";
    /**
     * Null until a setter runs; while it is null, getPov, getRow and getCol all return "".
     */
    private UsageType usage;

    public FormulaDimension()
    {
    }

    public void setName(String s)
    {
        name = s;
    }

    public String getName()
    {
        return name;
    }

    public void setEnc(String s)
    {
        enc = s;
    }

    public String getEnc()
    {
        return enc;
    }

    public void setValue(String s)
    {
        value = s;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Example: after setRow(r) and then setPov(p), getRow returns "" and this returns the POV's
     * getValue(), because the second call replaced the Row.
     */
    public String getPov()
    {
        if(usage instanceof POV)
            return usage.getValue();
        else
            return "";
    }

    public void setPov(String pov)
    {
        usage = new POV(pov);
    }

    public String getRow()
    {
        if(usage instanceof Row)
            return usage.getValue();
        else
            return "";
    }

    public void setRow(String row)
    {
        usage = new Row(row);
    }

    public String getCol()
    {
        if(usage instanceof Column)
            return usage.getValue();
        else
            return "";
    }

    public void setCol(String col)
    {
        usage = new Column(col);
    }

    public UsageType getUsage()
    {
        return usage;
    }

    public void setUsage(UsageType usage)
    {
        this.usage = usage;
    }
}
