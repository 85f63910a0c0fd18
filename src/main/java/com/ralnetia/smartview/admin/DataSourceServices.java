package com.ralnetia.smartview.admin;

import com.ralnetia.smartview.util.SvUtil;

/**
 * This class contains arrays containing available function names for 
 * Adhoc, Formula & Forms implemntation in a particular data source.  
 */
public class DataSourceServices {
	/**
	 * Defaults: adhoc, formula and forms start empty, and cubeView starts null with no default.
	 */
	private String[] adhoc = new String[0];  
	private String[] formula = new String[0];
	private String[] forms = new String[0];
	private String[] cubeView = null;
	
	public final static String DEFAULT_CUBEVIEW = "DefaultCubeView";
	public final static String CUBEVIEW = "CubeView";
	/**
	 * Pipe-separated lists that are turned into arrays by SvUtil.getArray in the default
	 * constructor.
	 */
	public final static String DEFAULT_ADHOC_FUNCTIONS = "DefaultGrid|Refresh|QueryDesigner|CubeView|ZoomIn|ZoomOut|Pivot|POVToGrid|GridToPOV|CopyPasteDataPoints|VisualizeinExcel";
	public final static String DEFAULT_FORMULA_FUNCTIONS = "SetValues|GetValues";  
	
	/**
	 * Fills only adhoc and formula; forms stays empty and cubeView stays null.
	 */
	public DataSourceServices() {
		adhoc = SvUtil.getArray(DEFAULT_ADHOC_FUNCTIONS);
		formula = SvUtil.getArray(DEFAULT_FORMULA_FUNCTIONS);		
	}

	/**
	 * The arrays are kept as given, not copied, so later changes by the caller show through the
	 * getters. Null arguments are stored as null.
	 */
	public DataSourceServices(String[] adhoc, String[] formula, String[] forms) {
		super();
		this.adhoc = adhoc;
		this.formula = formula;
		this.forms = forms;
	}

	/**
	 * @return Returns the adhoc.
	 */
	public String[] getAdhoc() {
		return adhoc;
	}

	/**
	 * @param adhoc The adhoc to set.
	 */
	public void setAdhoc(String[] adhoc) {
		this.adhoc = adhoc;
	}
	/**
	 * Takes a list in the same form as the default constants above.
	 */
	public void setAdhoc(String adhoc) {
		this.adhoc = SvUtil.getArray(adhoc);
	}

	/**
	 * @return Returns the formula.
	 */
	public String[] getFormula() {
		return formula;
	}

	/**
	 * @param formula The formula to set.
	 */
	public void setFormula(String[] formula) {
		this.formula = formula;
	}
	public void setFormula(String formula) {
		this.formula = SvUtil.getArray(formula);
	}

	/**
	 * @return Returns the forms.
	 */
	public String[] getForms() {
		return forms;
	}

	/**
	 * @param forms The forms to set.
	 */
	public void setForms(String[] forms) {
		this.forms = forms;
	}
	public void setForms(String forms) {
		this.forms = SvUtil.getArray(forms);
	}

	/**
	 * @return the cubeView
	 */
	public String[] getCubeView() {
		return this.cubeView;
	}

	/**
	 * @param cubeView the cubeView to set
	 */
	public void setCubeView(String[] cubeView) {
		this.cubeView = cubeView;
	}	
}
