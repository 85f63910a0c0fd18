/*
 * Extends the formula request with one FormulaSetCells, which stays null until setFormulaSetCells
 * stores it; every other part of the request comes from FormulaIn.
 */
package com.ralnetia.smartview.xml.vo;

public class FormulaSetIn extends FormulaIn
{
    public FormulaSetIn()
    {
        formulaSetCells = null;
    }

    public void setFormulaSetCells(FormulaSetCells formulaSetcells)
    {
        formulaSetCells = formulaSetcells;
    }

    public FormulaSetCells getFormulaSetCells()
    {
        return formulaSetCells;
    }

    private FormulaSetCells formulaSetCells;
}
