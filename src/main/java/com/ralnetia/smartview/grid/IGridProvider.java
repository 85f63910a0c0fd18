/*
 * Declares the grid operations a provider implements. Each method takes one request object and
 * returns either a Grid or a specific output object, and each declares SmartViewException.
 * Retrieval, refresh, zoom, pivot, POV-to-grid, write-back and calculation return a Grid.
 * Grid-to-POV, validation, formula value and text calls, free-form processing and drill-through
 * return their own output types.
 */
package com.ralnetia.smartview.grid;

import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.xml.vo.CalculateGrid;
import com.ralnetia.smartview.xml.vo.DTExecuteReportIn;
import com.ralnetia.smartview.xml.vo.DTExecuteReportOut;
import com.ralnetia.smartview.xml.vo.DTIn;
import com.ralnetia.smartview.xml.vo.DTOut;
import com.ralnetia.smartview.xml.vo.DefaultGrid;
import com.ralnetia.smartview.xml.vo.FormulaIn;
import com.ralnetia.smartview.xml.vo.FormulaOut;
import com.ralnetia.smartview.xml.vo.FormulaSetIn;
import com.ralnetia.smartview.xml.vo.FreeFormGrid;
import com.ralnetia.smartview.xml.vo.FreeFormGridOut;
import com.ralnetia.smartview.xml.vo.GridToPOV;
import com.ralnetia.smartview.xml.vo.GridToPOVOut;
import com.ralnetia.smartview.xml.vo.POVToGrid;
import com.ralnetia.smartview.xml.vo.PivotGrid;
import com.ralnetia.smartview.xml.vo.RefreshGrid;
import com.ralnetia.smartview.xml.vo.ValidateOut;
import com.ralnetia.smartview.xml.vo.ZoomGrid;

public abstract interface IGridProvider
{
  public abstract Grid doGridDefaultRetrieve( DefaultGrid paramDefaultGrid )
    throws SmartViewException;

  public abstract Grid doGridRefresh( RefreshGrid paramRefreshGrid )
    throws SmartViewException;

  public abstract Grid doGridZoomin( ZoomGrid paramZoomGrid )
    throws SmartViewException;

  public abstract Grid doGridZoomout( ZoomGrid paramZoomGrid )
    throws SmartViewException;

  public abstract Grid doPivot( PivotGrid paramPivotGrid )
    throws SmartViewException;

  public abstract Grid doPOVToGrid( POVToGrid paramPOVToGrid )
    throws SmartViewException;

  public abstract GridToPOVOut doGridToPOV( GridToPOV paramGridToPOV )
    throws SmartViewException;

  /**
   * Takes the same RefreshGrid request type as doGridRefresh and doWriteBack, but returns a
   * ValidateOut instead of a Grid.
   */
  public abstract ValidateOut doValidateGrid( RefreshGrid paramRefreshGrid )
    throws SmartViewException;

  public abstract Grid doWriteBack( RefreshGrid paramRefreshGrid )
    throws SmartViewException;

  public abstract Grid doCalculate( CalculateGrid paramCalculateGrid )
    throws SmartViewException;

  /**
   * This is the only formula call taking a FormulaSetIn; the get and text calls take a FormulaIn.
   */
  public abstract FormulaOut doSetValue( FormulaSetIn paramFormulaSetIn )
    throws SmartViewException;

  public abstract FormulaOut doGetValue( FormulaIn paramFormulaIn )
    throws SmartViewException;

  public abstract FormulaOut doSetTxts( FormulaIn paramFormulaIn )
    throws SmartViewException;

  public abstract FormulaOut doGetTxts( FormulaIn paramFormulaIn )
    throws SmartViewException;

  public abstract FreeFormGridOut doProcessFreeFormGrid( FreeFormGrid paramFreeFormGrid )
    throws SmartViewException;

  /**
   * The two drill-through calls each use their own request and output types, DTIn with DTOut and
   * DTExecuteReportIn with DTExecuteReportOut.
   */
  public abstract DTOut doGetDrillThroughReports( DTIn paramDTIn )
    throws SmartViewException;

  public abstract DTExecuteReportOut doExecuteDTReport( DTExecuteReportIn paramDTExecuteReportIn )
    throws SmartViewException;
}
