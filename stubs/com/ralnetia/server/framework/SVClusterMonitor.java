// Stand-in for the outside OLAP server API: remembers cluster components that failed.
package com.ralnetia.server.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each failed component once, replacing any earlier entry for the same object; the plugin
 * argument is never used.
 */
public final class SVClusterMonitor {
    /** A failed component with what is needed to probe it again. */
    public static final class BadComponent {
        public final String user, credentials;
        public final boolean isToken;
        public final SVClusterComp component;
        public final int errorCode;

        BadComponent(String user, String credentials, boolean isToken, SVClusterComp component, int errorCode) {
            this.user = user;
            this.credentials = credentials;
            this.isToken = isToken;
            this.component = component;
            this.errorCode = errorCode;
        }
    }

    private static final List<BadComponent> BAD = new ArrayList<>();

    private SVClusterMonitor() { }

    public static void addBadComponent(String user, String credentials, boolean isToken, SVClusterComp comp,
            int errorCode, EssOrbPluginDirect plugin) {
        if (comp == null) return;
        synchronized (BAD) {
            BAD.removeIf(b -> b.component == comp);
            BAD.add(new BadComponent(user, credentials, isToken, comp, errorCode));
        }
    }
}
