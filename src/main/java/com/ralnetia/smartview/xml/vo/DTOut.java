/*
 * Holds a drill-through response as strings (auth required, reports, URLs, an id, types and a
 * message) plus a nested Vector of EssDTReportProperty values. Every member is a plain getter or
 * setter with no conversion or validation, and the message starts as null.
 */
package com.ralnetia.smartview.xml.vo;

import com.ralnetia.services.olap.grid.EssDTReportProperty;

import java.util.Vector;

public class DTOut {
  /**
   * String constants for the GET and POST request methods, held in the same String form as the
   * fields below.
   */
  public static final String HTTP_GET = "0";

  public static final String HTTP_POST = "1";

  private String authRequired;

  private String reports;

  private String dtURLs;

  private String id;

  private String types;

  private String message = null;

  /**
   * The setter stores the given Vector and the getter returns that same object, so both the outer
   * and the inner Vectors are shared with the caller.
   */
  private Vector<Vector<EssDTReportProperty>> properties;

  public void setAuthRequired(String authRequired)
  {
    this.authRequired = authRequired;
  }

  public String getAuthRequired()
  {
    return authRequired;
  }

  public void setReports(String reports)
  {
    this.reports = reports;
  }

  public String getReports()
  {
    return reports;
  }

  public String getDtURLs()
  {
    return dtURLs;
  }

  public void setDtURLs(String dtURLs)
  {
    this.dtURLs = dtURLs;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getId()
  {
    return id;
  }

  public String getTypes()
  {
    return types;
  }

  public void setTypes(String types)
  {
    this.types = types;
  }

  /**
   * @return Returns the message.
   */
  public String getMessage()
  {
    return message;
  }

  /**
   * @param message The message to set.
   */
  public void setMessage(String message)
  {
    this.message = message;
  }

  public Vector<Vector<EssDTReportProperty>> getProperties()
  {
    return properties;
  }

  public void setProperties(Vector<Vector<EssDTReportProperty>> properties)
  {
    this.properties = properties;
  }

}
