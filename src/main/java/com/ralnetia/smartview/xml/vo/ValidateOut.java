/*
 * Holds the result strings of a check: invalid ords, invalid texts, a message and info. Each field
 * starts as an empty string, so a getter returns "" when nothing was set. Setters accept null,
 * after which the getter returns null.
 */
package com.ralnetia.smartview.xml.vo;

public class ValidateOut
{
    private String invalidOrds = "";
    private String invalidTxts = "";
    private String message = "";
    private String info = "";

    public ValidateOut()
    {
        super();
    }

    public void setInvalidOrds(String invalidOrds)
    {
        this.invalidOrds = invalidOrds;
    }

    public String getInvalidOrds()
    {
        return this.invalidOrds;
    }

    public void setInvalidTxts(String invalidTxts)
    {
        this.invalidTxts = invalidTxts;
    }

    public String getInvalidTxts()
    {
        return this.invalidTxts;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return this.message;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    public String getInfo()
    {
        return this.info;
    }
}
