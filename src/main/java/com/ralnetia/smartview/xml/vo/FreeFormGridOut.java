/*
 * Holds the reply of a free-form grid request on top of DefaultGrid: a session id, a grid type
 * string, the Grid and its POV vector.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.smartview.grid.Grid;

import java.util.Vector;

public class FreeFormGridOut extends DefaultGrid {

  private String sessionID;
  private String gridType;
  private Grid grid;
  /**
   * Null until setPOV runs.
   */
  private Vector POV;


  public void setSessionID(String sessionID) {
    this.sessionID = sessionID;
  }

  public String getSessionID() {
    return sessionID;
  }

  /**
   * Writes gridType; the property itself is exposed as type through setType and getType.
   */
  public void setType(String type) {
    gridType = type;
  }

  public String getType() {
    return gridType;
  }

  public void setGrid(Grid grid) {
    this.grid = grid;
  }

  public Grid getGrid() {
    return grid;
  }

  public Vector getPOV() {
    return POV;
  }

  public void setPOV(Vector POV) {
    this.POV = POV;
  }
}
