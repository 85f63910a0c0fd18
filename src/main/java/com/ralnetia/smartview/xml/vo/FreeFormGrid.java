/*
 * Adds a POV vector and a previous Grid to the refresh request that RefreshGrid defines.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.grid.Grid;

import java.util.Vector;

public class FreeFormGrid extends RefreshGrid {

  /**
   * Starts as an empty vector rather than null; setPov replaces it with the caller's own vector.
   */
  private Vector pov = new Vector();
  private Grid preGrid;

  public FreeFormGrid() {
  }

  public Vector getPov() {
    return pov;
  }

  public void setPov(Vector pov) {
    this.pov = pov;
  }

  public void setPreGrid(Grid grid) {
    preGrid = grid;
  }

  public Grid getPreGrid() {
    return preGrid;
  }
}
