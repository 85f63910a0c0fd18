// Stand-in for the outside OLAP server API: the registry of read-only clusters by name (filled from the DomainStore).
package com.ralnetia.server.framework;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SVClusterManager {
    private static final Map<String, SVCluster> CLUSTERS = new LinkedHashMap<>();

    private SVClusterManager() { }

    /** The cluster of that name (case-insensitive); null if there is none. */
    public static SVCluster getCluster(String name) {
        if (name == null) return null;
        DomainStore.get();
        synchronized (CLUSTERS) {
            return CLUSTERS.get(name.toLowerCase());
        }
    }

    public static String[] getAllClusterNames() {
        DomainStore.get();
        synchronized (CLUSTERS) {
            return CLUSTERS.values().stream().map(SVCluster::getName).toArray(String[]::new);
        }
    }

    /** Adds (or replaces) a cluster; used by the domain store. */
    public static void putCluster(SVCluster c) {
        synchronized (CLUSTERS) {
            CLUSTERS.put(c.getName().toLowerCase(), c);
        }
    }

    public static void removeCluster(String name) {
        synchronized (CLUSTERS) {
            CLUSTERS.remove(name.toLowerCase());
        }
    }

    public static void enableThisComponent(String[] parts) { setState(parts, SVClusterComp.ENABLED); }

    public static void disableThisComponent(String[] parts) { setState(parts, SVClusterComp.DISABLED); }

    private static void setState(String[] parts, int state) {
        DomainStore.get();
        synchronized (CLUSTERS) {
            for (SVCluster c : CLUSTERS.values()) {
                SVClusterComp comp = c.find(parts);
                if (comp != null) comp.setState(state);
            }
        }
    }
}
