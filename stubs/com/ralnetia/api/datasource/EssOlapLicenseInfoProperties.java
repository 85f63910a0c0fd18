// Stand-in for the outside OLAP server API: license options of the server.
package com.ralnetia.api.datasource;

import java.io.Serializable;

public class EssOlapLicenseInfoProperties implements Serializable {
    private static final long serialVersionUID = 1L;
    public boolean visualExplorer;

    public EssOlapLicenseInfoProperties() {
    }

    public EssOlapLicenseInfoProperties(boolean visualExplorer) {
        this.visualExplorer = visualExplorer;
    }
}
