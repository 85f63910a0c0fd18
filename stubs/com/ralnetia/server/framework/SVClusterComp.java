// Stand-in for the outside OLAP server API: one component (server/app/cube) of a read-only cluster.
package com.ralnetia.server.framework;

public class SVClusterComp {
    public static final int UNAVAILABLE = 0, ENABLED = 1, DISABLED = 2;

    private final String server, app, cube;
    private volatile int state = ENABLED;

    public SVClusterComp(String server, String app, String cube) {
        this.server = server;
        this.app = app;
        this.cube = cube;
    }

    public String getServer() { return server; }
    public String getApp() { return app; }
    public String getCube() { return cube; }
    public int getState() { return state; }
    public boolean isGood() { return state == ENABLED; }
    public void makeBad() { if (state == ENABLED) state = UNAVAILABLE; }
    void setState(int s) { state = s; }

    /** {server, app, cube}. */
    public String[] getComponent() { return new String[] { server, app, cube }; }

    /** Same server/app/cube as a "server/app/cube" path split into parts (case-insensitive). */
    public boolean isSameAs(String[] parts) {
        return parts != null && parts.length >= 3 && server.equalsIgnoreCase(parts[0])
                && app.equalsIgnoreCase(parts[1]) && cube.equalsIgnoreCase(parts[2]);
    }

    @Override
    public String toString() { return server + "/" + app + "/" + cube; }
}
