/*
 * Declares one drill-through call that returns a two-dimensional string array and may throw
 * EssException.
 */
package com.ralnetia.smartview.grid;

import com.ralnetia.api.base.EssException;
import com.ralnetia.smartview.xml.vo.DTExecuteReportIn;

public abstract interface IPlatformDT
{
  public abstract String[][] executeDTReport( DTExecuteReportIn executeReportIn, String delimiter1, String delimiter2 )
		      throws EssException;
}
