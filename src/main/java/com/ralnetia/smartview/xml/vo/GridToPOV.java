/*
 * Extends the refresh request with an ordinal string, empty by default, and a private helper that
 * forwards to SvUtil.getList.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.util.SvUtil;

import java.util.Vector;

public class GridToPOV extends RefreshGrid {
  private String ordinal = "";
  public GridToPOV() {
  }

  public void setOrdinal(String ordinal) {
    this.ordinal = ordinal;
  }

  public String getOrdinal() {
    return ordinal;
  }

  private Vector getList(String s)
  {
    return SvUtil.getList(s);
  }
}
