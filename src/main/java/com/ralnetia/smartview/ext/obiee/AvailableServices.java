/*
 * Holds the service lists this data source offers the client: ad hoc, formula, forms and cube
 * view, each a string array. The no-argument constructor fills the ad hoc and formula lists from
 * the pipe-delimited defaults via SvUtil.getArray, and leaves forms empty and cube view null. The
 * three-argument constructor stores its arrays as given. The getters and setters hand out and
 * store the array references themselves.
 */
package com.ralnetia.smartview.ext.obiee;

import com.ralnetia.smartview.admin.DataSourceServices;
import com.ralnetia.smartview.util.SvUtil;

/**
 * DataSourceServices object for OBIEE
 */

public class AvailableServices extends DataSourceServices {

	private String adhoc[] = new String[0];
	private String[] formula = new String[0];
	private String forms[] = new String[0];
	/**
	 * Unlike the other lists, this starts as null and no constructor sets it, so getCubeView
	 * returns null until setCubeView runs.
	 */
	private String cubeView[] = null;

	public final static String DEFAULT_CUBEVIEW = "DefaultCubeView";
	public final static String CUBEVIEW = "CubeView";

	public final static String DEFAULT_ADHOC_FUNCTIONS = "DefaultGrid|Refresh|QueryDesigner|CubeView|ZoomIn|Pivot|POVToGrid|GridToPOV|CopyPasteDataPoints|VisualizeinExcel|MbrDescOnly|FieldDims|CubeViewOnly";
	public final static String DEFAULT_FORMULA_FUNCTIONS = "SetValues|GetValues";

	public AvailableServices() {
		adhoc = SvUtil.getArray(DEFAULT_ADHOC_FUNCTIONS);
		formula = SvUtil.getArray(DEFAULT_FORMULA_FUNCTIONS);
	}

	public AvailableServices(String[] adhoc, String[] formula, String[] forms) {
		this.adhoc = adhoc;
		this.formula = formula;
		this.forms = forms;
	}

	@Override
	public String[] getAdhoc() {
		return adhoc;
	}

	@Override
	public void setAdhoc(String[] adhoc) {
		this.adhoc = adhoc;
	}

	@Override
	public String[] getFormula() {
		return formula;
	}

	@Override
	public void setFormula(String[] formula) {
		this.formula = formula;
	}

	@Override
	public String[] getForms() {
		return forms;
	}

	@Override
	public void setForms(String[] forms) {
		this.forms = forms;
	}

	@Override
	public String[] getCubeView() {
		return cubeView;
	}

	@Override
	public void setCubeView(String[] cubeView) {
		this.cubeView = cubeView;
	}

}
