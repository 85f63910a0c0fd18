// Stand-in for the outside OLAP server API: the registry's named text files (data sources, cube views).
package com.ralnetia.server.framework;

import java.util.Map;
import java.util.TreeMap;

public final class RegistryInterfacer {
    private static final Map<String, String> FILES = new TreeMap<>();

    private RegistryInterfacer() { }

    public static synchronized String[] getFileNames() { return FILES.keySet().toArray(new String[0]); }

    /** The text stored under the name; null if there is none. */
    public static synchronized String getTextualFileContent(String name) { return FILES.get(name); }

    public static synchronized void setTextualFileContent(String name, String text) { FILES.put(name, text); }

    public static synchronized void removeFile(String name) { FILES.remove(name); }
}
