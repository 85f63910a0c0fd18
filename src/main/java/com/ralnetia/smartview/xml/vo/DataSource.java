/*
 * Describes a data source by type, URL, server, application and cube, all kept as strings with
 * plain getters and setters.
 */
package com.ralnetia.smartview.xml.vo;

public class DataSource {

    /**
     * A default-constructed source has type "none" and empty strings in the other fields, never
     * null, until a setter passes null.
     */
    String type = "none";
    String url = "";
    String srv = "";
    String app = "";
    String cube = "";

    public DataSource() {
    }

    public DataSource(String type, String url, String srv, String app, String cube, String status) {
        this.type = type;
        this.url = url;
        this.srv = srv;
        this.app = app;
        this.cube = cube;
    }

    public String getType() {
        return type;
    }

    public void setType(String s) {
        this.type = s;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String s) {
        url = s;
    }

    public String getSrv() {
        return srv;
    }

    public void setSrv(String s) {
        srv = s;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String s) {
        app = s;
    }

    public String getCube() {
        return cube;
    }

    public void setCube(String s) {
        cube = s;
    }
}
