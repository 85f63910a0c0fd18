// Stand-in for the outside OLAP server API: active/passive server clusters (cluster name -> active node).
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;

import java.util.LinkedHashMap;
import java.util.Map;

public final class EssClusterHandler {
    private static final EssClusterHandler INSTANCE = new EssClusterHandler();
    private final Map<String, String[]> clusters = new LinkedHashMap<>();   // lower-case name -> {name, active node}

    private EssClusterHandler() { }

    public static EssClusterHandler getInstance() { return INSTANCE; }

    public synchronized String[] getClusters() {
        return clusters.values().stream().map(c -> c[0]).toArray(String[]::new);
    }

    /** {cluster name, active server}, or null if the name is not an active/passive cluster. */
    public synchronized String[] getActiveEsbaseNodeDirect(String name) throws EssException {
        String[] c = name == null ? null : clusters.get(name.toLowerCase());
        return c == null ? null : c.clone();
    }
}
