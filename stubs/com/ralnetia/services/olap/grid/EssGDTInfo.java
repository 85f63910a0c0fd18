// Stand-in for the outside OLAP server API: drill-through connection info (user name and password used to run reports).
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class EssGDTInfo implements Serializable {
    private String username;
    private String password;

    public EssGDTInfo() {
    }

    public EssGDTInfo(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
}
