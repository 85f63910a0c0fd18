// Stand-in for the outside OLAP server API: static logging service; writes through BaseLogger.
package com.hyperion.dsf.server.framework;

public class DsfLoggingService {
    public static void logInfo(String bundle, String key, Object[] args, String dflt) {
        BaseLogger.logInfo(bundle, key, args, dflt);
    }

    public static void logWarning(String bundle, String key, Object[] args, String dflt) {
        BaseLogger.logWarning(bundle, key, args, dflt);
    }

    public static void logError(String bundle, String key, Object[] args, String dflt) {
        BaseLogger.logError(bundle, key, args, dflt);
    }

    public static boolean sm_isLogDebug() { return BaseLogger.isDebug(); }
    public static void sm_logDebug(String msg) { BaseLogger.logDebug(msg); }
    public static void sm_logError(Exception e) { BaseLogger.writeException(e); }
}
