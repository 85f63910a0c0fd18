// Stand-in for the outside OLAP server API: connection description of a linked partition (server, application, cube, user).
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class EssGConnectInfo implements Serializable {
    public String server;
    public String application;
    public String cube;
    public String user;

    public EssGConnectInfo() {
    }

    public EssGConnectInfo(String server, String application, String cube, String user) {
        this.server = server;
        this.application = application;
        this.cube = cube;
        this.user = user;
    }

    @Override
    public String toString() {
        return server + "/" + application + "/" + cube + " (" + user + ")";
    }
}
