// Stand-in for the outside OLAP server API: a read-only cluster (components serving the same cube).
package com.ralnetia.server.framework;

import java.util.ArrayList;
import java.util.List;

public class SVCluster {
    private final String name;
    private final List<SVClusterComp> comps = new ArrayList<>();
    private int next;

    public SVCluster(String name) { this.name = name; }

    public String getName() { return name; }

    public synchronized int getCountComponents() { return comps.size(); }

    public synchronized SVClusterComp getComponent(int i) { return comps.get(i); }

    synchronized boolean contains(SVClusterComp c) { return comps.contains(c); }

    /** Adds a "server/app/cube" component (split into parts); an existing one is kept. */
    public synchronized void addComponent(String[] parts) {
        if (parts == null || parts.length < 3) {
            throw new IllegalArgumentException("A cluster component is server/application/cube");
        }
        if (find(parts) == null) comps.add(new SVClusterComp(parts[0], parts[1], parts[2]));
    }

    public synchronized void removeComponent(String[] parts) {
        SVClusterComp c = find(parts);
        if (c != null) comps.remove(c);
    }

    synchronized SVClusterComp find(String[] parts) {
        for (SVClusterComp c : comps) {
            if (c.isSameAs(parts)) return c;
        }
        return null;
    }

    /** The good components in turn (round robin); null if none is good. */
    public synchronized SVClusterComp getNextGoodComponent() {
        for (int i = 0; i < comps.size(); i++) {
            SVClusterComp c = comps.get((next + i) % comps.size());
            if (c.isGood()) {
                next = (next + i + 1) % comps.size();
                return c;
            }
        }
        return null;
    }
}
