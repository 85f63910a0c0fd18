// Stand-in for the outside OLAP server API: the provider's logger (console and/or file, level, trace flag).
package com.hyperion.dsf.server.framework;

import com.ralnetia.api.base.EssGeneralMessage;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BaseLogger {
    public static final int NONE = 0, ERROR = 1, WARN = 2, INFO = 3, DEBUG = 4, TRACE = 5;
    private static final String[] NAMES = {"NONE", "ERROR", "WARN", "INFO", "DEBUG", "TRACE"};

    private static volatile int level = WARN;
    private static volatile boolean trace;
    private static volatile boolean consoleEnabled = true;
    private static volatile boolean fileEnabled;
    private static volatile String logFileName;

    public BaseLogger() {
    }

    /** Accepts NONE/OFF, ERROR/SEVERE, WARN/WARNING, INFO, DEBUG/FINE, TRACE/FINEST/ALL (any case); others are ignored. */
    public static void setLogLevel(String name) {
        int l = parseLevel(name);
        if (l >= 0)
            level = l;
    }

    public static int parseLevel(String name) {
        if (name == null)
            return -1;
        switch (name.trim().toUpperCase(Locale.ROOT)) {
            case "NONE": case "OFF": return NONE;
            case "ERROR": case "SEVERE": case "FATAL": return ERROR;
            case "WARN": case "WARNING": return WARN;
            case "INFO": return INFO;
            case "DEBUG": case "FINE": case "FINER": return DEBUG;
            case "TRACE": case "FINEST": case "ALL": return TRACE;
            default: return -1;
        }
    }

    public static String getLogLevel() { return NAMES[level]; }
    public static boolean isDebug() { return level >= DEBUG; }
    public static boolean isTrace() { return trace || level >= TRACE; }
    public static void setTrace(boolean on) { trace = on; }
    public static boolean getTrace() { return trace; }
    public static void setConsoleLogEnable(boolean on) { consoleEnabled = on; }
    public static boolean isConsoleLogEnable() { return consoleEnabled; }
    public static void setFileLogEnable(boolean on) { fileEnabled = on; }
    public static boolean isFileLogEnable() { return fileEnabled; }
    public static void setLogFileName(String name) { logFileName = name; }
    public static String getLogFileName() { return logFileName; }

    public static void logDebug(String msg) { if (level >= DEBUG) write(DEBUG, msg); }
    public static void logInfo(String msg) { if (level >= INFO) write(INFO, msg); }
    public static void logWarning(String msg) { if (level >= WARN) write(WARN, msg); }
    public static void logError(String msg) { if (level >= ERROR) write(ERROR, msg); }
    public static void logTrace(String msg) { if (isTrace()) write(TRACE, msg); }

    public static void logError(String bundle, String key, Object[] args, String dflt) {
        if (level >= ERROR) write(ERROR, format(bundle, key, args, dflt));
    }
    public static void logWarning(String bundle, String key, Object[] args, String dflt) {
        if (level >= WARN) write(WARN, format(bundle, key, args, dflt));
    }
    public static void logInfo(String bundle, String key, Object[] args, String dflt) {
        if (level >= INFO) write(INFO, format(bundle, key, args, dflt));
    }
    public static void logTrace(String bundle, String key, Object[] args, String dflt) {
        if (isTrace()) write(TRACE, format(bundle, key, args, dflt));
    }

    /** Text of key in the bundle formatted with args; else the default text (formatted); else key and args. */
    public static String format(String bundle, String key, Object[] args, String dflt) {
        String text = EssGeneralMessage.bundleString(bundle, key, Locale.getDefault());
        if (text == null && dflt != null && !dflt.isEmpty())
            text = dflt;
        return EssGeneralMessage.format(text, key, args);
    }

    public static void writeException(Throwable t) {
        if (t == null || level < ERROR)
            return;
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        write(ERROR, level >= DEBUG ? sw.toString().trim() : String.valueOf(t));
    }

    private static synchronized void write(int lvl, String msg) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + NAMES[lvl] + " ["
                + Thread.currentThread().getName() + "] " + msg;
        if (consoleEnabled)
            (lvl <= WARN ? System.err : System.out).println(line);
        String f = logFileName;
        if (fileEnabled && f != null && !f.isEmpty()) {
            try (FileWriter w = new FileWriter(f, true)) {
                w.write(line + System.lineSeparator());
            } catch (IOException e) {
                if (!consoleEnabled)
                    System.err.println(line);
            }
        }
    }
}
