/*
 * Implements IGridProvider as a lazily created singleton. Thirteen operations each build a fresh
 * GridLogic per call and delegate to it; every exception caught is logged through EssLogger. A
 * SmartViewException is rethrown, while methods that also catch Exception turn any other failure
 * into a null result. doValidateGrid, doCalculate, doSetTxts and doGetTxts never touch GridLogic
 * and return fixed content built here.
 */
package com.ralnetia.smartview.grid;

import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.util.EssLogger;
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

import java.util.Vector;

/**
 * This class contains implementations to provide grid related functions and
 * services for EDS.
 */
public class EdsGridImpl implements IGridProvider {
	/**
	 * Set on the first getInstance call and returned unchanged by every later call.
	 */
	private static EdsGridImpl _instance;

	/**
	 * Get an instance of the implementation of the Grid Provider Interface.
	 * 
	 * @return The instance.
	 */
	public static IGridProvider getInstance()
			throws SmartViewException {
		// Creation is deferred until first use; the constructor is private, so this is the only
		// way to obtain an instance.
		if (_instance == null) {
			createInstance();
		}
		return _instance;
	}

	private static void createInstance() throws SmartViewException {
		_instance = new EdsGridImpl();
	}

	private EdsGridImpl() {
	}

	/**
	 * Only SmartViewException is caught here; any other exception from GridLogic reaches the
	 * caller without being logged.
	 */
	public Grid doGridDefaultRetrieve(DefaultGrid defaultGrid)
			throws SmartViewException {
		GridLogic grid = new GridLogic();
		try {
			return grid.getDefaultGrid(defaultGrid);
		} catch (SmartViewException smExc) {
			EssLogger.writeException(smExc);
			throw smExc;
		}
	}

	/**
	 * Non-SmartView exceptions are logged and swallowed, so a null return means the refresh failed
	 * and callers must handle it.
	 */
	public Grid doGridRefresh(RefreshGrid refreshGrid) throws SmartViewException {
		GridLogic grid = new GridLogic();
		try {
			return grid.refreshGrid(refreshGrid);
		} catch (SmartViewException smExc) {
			EssLogger.writeException(smExc);
			throw smExc;
		} catch (Exception exe) {
			EssLogger.writeException(exe);
			return null;
		}
	}

	/**
	 * Same handling as doGridRefresh: SmartViewException is logged and rethrown, anything else is
	 * logged and null is returned.
	 */
	public Grid doGridZoomin(ZoomGrid zoomGrid) throws SmartViewException {
		GridLogic grid = new GridLogic();
		try {
			return grid.zoomInGrid(zoomGrid);
		} catch (SmartViewException smExe) {
			EssLogger.writeException(smExe);
			throw smExe;
		} catch (Exception exe) {
			EssLogger.writeException(exe);
			return null;
		}
	}

	/**
	 * Follows the same pattern as doGridZoomin, delegating to zoomOutGrid.
	 */
	public Grid doGridZoomout(ZoomGrid grid) throws SmartViewException {
		GridLogic gridLogic = new GridLogic();
		try {
			return gridLogic.zoomOutGrid(grid);
		} catch (SmartViewException smExc) {
			EssLogger.writeException(smExc);
			throw smExc;
		} catch (Exception exc) {
			EssLogger.writeException(exc);
			return null;
		}
	}

	/**
	 * The response text is written to the debug log before it is returned; only SmartViewException
	 * is caught and logged.
	 */
	public Grid doPivot(PivotGrid grid) throws SmartViewException {
		GridLogic gridLogic = new GridLogic();

		try {
			Grid response = gridLogic.pivodGrid(grid);

			EssLogger.logDebug(response.toString());

			return response;
		} catch (SmartViewException smEx) {
			EssLogger.writeException(smEx);
			throw smEx;
		}
	}

	/**
	 * Same handling as doPivot, delegating to POVToGrid.
	 */
	public Grid doPOVToGrid(POVToGrid pov) throws SmartViewException {
		GridLogic gridLogic = new GridLogic();

		try {
			Grid response = gridLogic.POVToGrid(pov);

			EssLogger.logDebug(response.toString());

			return response;
		} catch (SmartViewException smEx) {
			EssLogger.writeException(smEx);
			throw smEx;
		}
	}

	/**
	 * Same handling as doPivot, returning the GridToPOVOut from GridLogic.
	 */
	public GridToPOVOut doGridToPOV(GridToPOV pov) throws SmartViewException {
		GridLogic gridLogic = new GridLogic();

		try {
			GridToPOVOut response = gridLogic.GridToPOV(pov);
			EssLogger.logDebug(response.toString());
			return response;
		} catch (SmartViewException smEx) {
			EssLogger.writeException(smEx);
			throw smEx;
		}
	}

	/**
	 * Ignores the grid and returns a ValidateOut whose message and info are both "|", without any
	 * GridLogic call.
	 */
	public ValidateOut doValidateGrid(RefreshGrid grid)
			throws SmartViewException {
		ValidateOut ret = new ValidateOut();
		// return fixed response

		String out = "|";

		ret.setMessage(out);
		ret.setInfo(out);

		return ret;

	}

	/**
	 * Follows the refresh pattern: other exceptions are logged and give a null result.
	 */
	public Grid doWriteBack(RefreshGrid grid) throws SmartViewException {
		GridLogic gridLogic = new GridLogic();
		try {
			return gridLogic.writeBackGrid(grid);
		} catch (SmartViewException smExc) {
			EssLogger.writeException(smExc);
			throw smExc;
		} catch (Exception exc) {
			EssLogger.writeException(exc);
			return null;
		}
	}

	/**
	 * Ignores calculateGrid and returns the fixed grid built by makeTestGrid.
	 */
	public Grid doCalculate(CalculateGrid calculateGrid)
			throws SmartViewException {
		return makeTestGrid();
	}

	/**
	 * SmartViewException is logged and rethrown; any other exception is logged and null is
	 * returned.
	 */
	public FreeFormGridOut doProcessFreeFormGrid(FreeFormGrid freeFormGrid)
			throws SmartViewException {
		GridLogic logic = new GridLogic();
		try {
			return logic.processFreeFormGrid(freeFormGrid);
		} catch (SmartViewException ex) {
			EssLogger.writeException(ex);
			throw ex;
		} catch (Exception ex) {
			EssLogger.writeException(ex);
			return null;
		}
	}

	/**
	 * Logs the response at debug level; exceptions other than SmartViewException pass through
	 * unlogged.
	 */
	public FormulaOut doGetValue(FormulaIn grid) 
			throws SmartViewException {
		GridLogic logic = new GridLogic();
		try {
			FormulaOut response = logic.GetValue(grid);
			EssLogger.logDebug(response.toString());
			return response;
		} catch (SmartViewException ex) {
			EssLogger.writeException(ex);
			throw ex;
		}
	}

	/**
	 * Same handling as doGetValue, delegating to SetValue with the FormulaSetIn.
	 */
	public FormulaOut doSetValue(FormulaSetIn grid) 
			throws SmartViewException {
		GridLogic logic = new GridLogic();
		try {
			FormulaOut response = logic.SetValue(grid);
			EssLogger.logDebug(response.toString());
			return response;
		} catch (SmartViewException ex) {
			EssLogger.writeException(ex);
			throw ex;
		}
	}

	/**
	 * Ignores the input and returns the fixed FormulaOut from makeTestFormulaOut.
	 */
	public FormulaOut doSetTxts(FormulaIn grid) 
		throws SmartViewException
	{
		return makeTestFormulaOut();
	}

	/**
	 * Ignores the input and returns the same fixed FormulaOut as doSetTxts.
	 */
	public FormulaOut doGetTxts(FormulaIn grid)
		throws SmartViewException
	{
		return makeTestFormulaOut();
	}

	/**
	 * Each field is a pipe-separated string with three entries; splitting the error string on "|"
	 * gives an empty first entry, then two more.
	 */
	private FormulaOut makeTestFormulaOut()
	{
		FormulaOut out = new FormulaOut();

		out.setVals("111|222|333");   		// cell values
		out.setTxts("details 1| my cell text|hello world");   // txt values
		out.setStatus("4343|44444|334556");   // status cell result string
		out.setErrors("|Accounts#sles;Scenario#ctual;|Entity#Conecticut;");  // error result string
    
		return out;
	}

	/**
	 * Builds a grid for cube "TestCube" with four dimensions and a single slice.
	 */
	private Grid makeTestGrid()
	{
		Grid grid = new Grid();

	    grid.setCube("TestCube");

	    Vector dims = new Vector();

	    for (int i = 0; i < 4; i++) {
			// Loop values 0 to 3 become ids "0" to "3"; for example, i = 2 yields a dimension
			// named "Dim Name2" with display "Display2".
			dims.add(makeTestDimension(new Integer(i).toString()));
	    }

	    grid.setDims(dims);

	    Vector slices = new Vector();

	    slices.add(makeTestSlice());

	    grid.setSlices(slices);

	    return grid;
	}


	/**
	 * The slice reports 2 columns and 1 row while its types and values arrays are left null.
	 */
	private Slice makeTestSlice()
	{
		// ---- Slice parameters
		short[][] types = null;     // cell types
		String[][] vals = null;     // cell values
		
		Slice slice = new Slice();
	    
	    slice.setCols(2);
	    slice.setRows(1);
	    slice.setTypes(types);
	    slice.setVals(vals);
	    
	    return slice;
	}

	/**
	 * setId parses i with Integer.parseInt, so i must be numeric text; each dimension comes out
	 * hidden ("1") and not expanded ("0").
	 */
	private Dimension makeTestDimension(String i)
	{
		Dimension dim = new Dimension();

		dim.setId(i);
		dim.setDisplay("Display" + i);
		dim.setExpandedEx("0");
		dim.setHidden("1");
		dim.setName("Dim Name" + i);
		
		return dim;
	}

	/**
	 * SmartViewException is logged and rethrown; any other exception is logged and null is
	 * returned.
	 */
	public DTOut doGetDrillThroughReports(DTIn in)
			throws SmartViewException {
		GridLogic logic = new GridLogic();
		try {
			return logic.processGetDrillThroughReports(in);
		} catch (SmartViewException ex) {
			EssLogger.writeException(ex);
			throw ex;
		} catch (Exception ex) {
			EssLogger.writeException(ex);
			return null;
		}
	}

	/**
	 * Same handling as doGetDrillThroughReports, delegating to processExecuteDTReport.
	 */
	public DTExecuteReportOut doExecuteDTReport(DTExecuteReportIn in)
		throws SmartViewException 
	{
		GridLogic logic = new GridLogic();
		try {
			return logic.processExecuteDTReport(in);
		} catch (SmartViewException ex) {
			EssLogger.writeException(ex);
			throw ex;
		} catch (Exception ex) {
			EssLogger.writeException(ex);
			return null;
		}
	}

}
