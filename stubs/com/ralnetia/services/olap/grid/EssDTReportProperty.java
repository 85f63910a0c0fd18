// Stand-in for the outside OLAP server API: a drill-through report property (name, value, description); built by commons-digester or the server.
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class EssDTReportProperty implements Serializable {
    private String name;
    private String value;
    private String description;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public void setDescription(String description) { this.description = description; }

    /** The prompt text shown for the property; falls back to the name when no description was set. */
    public String getDescription() {
        return description != null ? description : name;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
