/*
 * Converts between the zoom-in mode strings declared here and RequestOptions.DrillLevel values.
 * Both directions do a linear search over one shared two-column table. Three drill levels share
 * "none", so the two lookups are not exact inverses.
 */
package com.ralnetia.smartview.grid;

import com.ralnetia.services.olap.grid.RequestOptions;

public class DrillType {
	
	
	
	public static final String DESCENDENTS = "descendents";
	
	public static final String BASE = "base";
	
	public static final String CHILDREN = "children";
	
	public static final String FORMULAS = "formulas";
	
	public static final String SAMELEVEL = "sameLevel";
	
	public static final String SAMEGENERATION = "sameGeneration";
	
	public static final String SIBLINGLEVEL = "siblingLevel";
	
	public static final String NONE = "none";
	
	/**
	 * Each row is {DrillLevel, mode string}; DEFAULT, PARENTLEVEL and TOPLEVEL all map to NONE.
	 */
	private static Object[][] mapping = {
		{RequestOptions.DrillLevel.ALLLEVELS, 
			DrillType.DESCENDENTS},
		{RequestOptions.DrillLevel.BOTTOMLEVEL, 
			DrillType.BASE},
		{RequestOptions.DrillLevel.CALCLEVEL,
			DrillType.FORMULAS},
		{RequestOptions.DrillLevel.DEFAULT, DrillType.NONE},
		{RequestOptions.DrillLevel.NEXTLEVEL, DrillType.CHILDREN},
		{RequestOptions.DrillLevel.PARENTLEVEL, DrillType.NONE},
		{RequestOptions.DrillLevel.SAMEGENERATION, 
			DrillType.SAMEGENERATION},
		{RequestOptions.DrillLevel.SAMELEVEL,
			DrillType.SAMELEVEL},
		{RequestOptions.DrillLevel.SIBLINGLEVEL,
			DrillType.SIBLINGLEVEL},
		{RequestOptions.DrillLevel.TOPLEVEL, DrillType.NONE}
	};
	
	/**
	 * When no row's level equals the key, including a null key, the initial "none" is returned.
	 */
	public static final String getZoomInModeOf(RequestOptions.DrillLevel key) {
		String out = DrillType.NONE;
		for (int i = 0; i < mapping.length; i++) {
			if (mapping[i][0].equals(key)) {
				out = mapping[i][1].toString();
				break;
			}
		}
		return out;
	}
	
	
	/**
	 * Returns the level of the first row whose string matches exactly, case included, so "none"
	 * gives DEFAULT, the first of its three rows; an unmatched or null string also yields DEFAULT.
	 */
	public static final RequestOptions.DrillLevel getDrillLevelOf(
			String zoomInIndicator) {
		RequestOptions.DrillLevel out = RequestOptions.DrillLevel.DEFAULT;
		for (int i = 0; i < mapping.length; i++) {
			if (mapping[i][1].equals(zoomInIndicator)) {
				return (RequestOptions.DrillLevel)mapping[i][0];
			}
		}
		return out;
	}
}
