/*
 * Extends RefreshGrid with an ords array, set either directly or from one string split by
 * SvUtil.getList.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.util.SvUtil;

import java.util.Vector;

public class ZoomGrid extends RefreshGrid {

	private String[] ords = null;
	public void setOrds(String val) {
		// A null string is ignored, which keeps the previous array.
		if( val != null ) {
			ords = (String[]) getList( val ).toArray(new String[0]);
		}
	}
	
	public String[] getOrds() {
		return ords;
	}
	
	public void setOrds(String[] val) {
		this.ords = val;
	}
	
	private Vector getList( String inList )
	{
		return SvUtil.getList(inList);

	}

}
