/*
 * Groups the FormulaDimension entries of a set of cells with their values and texts strings. add
 * appends to the dims vector, and getDims returns that same vector, so changes made through it
 * show up here.
 */
package com.ralnetia.smartview.xml.vo;

import java.util.Vector;

public class FormulaSetCells
{

    /**
     * Starts with an empty vector and empty strings, so a new instance never returns null.
     */
    public FormulaSetCells()
    {
        dims = new Vector();
        values = "";
        texts = "";
    }

    public void add(FormulaDimension dim)
    {
        dims.add(dim);
    }

    public Vector getDims()
    {
        return dims;
    }

    public void setValues(String s)
    {
        values = s;
    }

    public String getValues()
    {
        return values;
    }

    public void setTexts(String s)
    {
        texts = s;
    }

    public String getTexts()
    {
        return texts;
    }

    private Vector dims;
    private String values;
    private String texts;
}
