/*
 * Carries the inputs of a member lookup: a session id, a dimension, a member, a Filter, an alias
 * table name and a QueryDescriptor. The setters store each value as given with no checks, and
 * every field but cubeView has package access, so classes in this package can read or write them
 * directly.
 */
package com.ralnetia.smartview.xml.vo;

public class FindMemberIn{
  String sID;
  String dim;
  String mbr;
  Filter filter;
  String alsTbl;
  /**
   * Null until setCubeView runs, so readers must allow for a lookup that has no query descriptor.
   */
  private QueryDescriptor cubeView = null;

  public String getsID() {
    return sID;
  }

  public void setsID(String sID) {
    this.sID = sID;
  }

  public String getDim() {
    return dim;
  }

  public void setDim(String dim) {
    this.dim = dim;
  }

  public String getMbr() {
    return mbr;
  }

  public void setMbr(String mbr) {
    this.mbr = mbr;
  }

  public Filter getFilter() {
    return filter;
  }

  public void setFilter(Filter filter) {
    this.filter = filter;
  }

  public String getAlsTbl() {
    return alsTbl;
  }

  public void setAlsTbl(String alsTbl) {
    this.alsTbl = alsTbl;
  }

  public QueryDescriptor getCubeView()
  {
    return cubeView;
  }

  public void setCubeView(QueryDescriptor aValue)
  {
    cubeView = aValue;
  }
}
