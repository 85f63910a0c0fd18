/*
 * Carries the reply when a grid dimension moves to the POV: the dimension, its members and
 * descriptions as single strings, an enc flag, the selected member and the resulting Grid. mbrs
 * and descs start empty and enc starts as "1"; dim, selectedMbr and grid stay null until set.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.grid.Grid;

public class GridToPOVOut {


  private String dim;
  private String mbrs = "";
  private String enc="1";
  private String selectedMbr;
  private String descs = "";
  private Grid grid;
  public GridToPOVOut() {
  }

  public void setSelectedMbr(String selectedMbr) {
    this.selectedMbr = selectedMbr;
  }

  public String getSelectedMbr() {
    return selectedMbr;
  }

  public void setDim(String dim) {
    this.dim = dim;
  }

  public String getDim() {
    return dim;
  }

  public void setMbrs(String mbrs) {
    this.mbrs = mbrs;
  }

  public String getMbrs() {
    return mbrs;
  }

  public String getDescs() {
    return descs;
  }

  public void setDescs(String descs) {
    this.descs = descs;
  }

  public void setEnc(String enc) {
    this.enc = enc;
  }
  public String getEnc() {
    return enc;
    }
  public void setGrid(Grid grid) {
    this.grid = grid;
  }
  public Grid getGrid() {
    return grid;
  }
}
