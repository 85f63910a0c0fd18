// Stand-in for the outside OLAP server API: grid text helpers.
package com.ralnetia.api.dataquery;

public class EssGridView {
    public static final String MBR_KEY_SEP = "\"MBR-KEY-SEP\"";

    /** Splits "name"MBR-KEY-SEP"key" into {name, key}; without the separator {s, null}. */
    public static String[] parseMemberAndKey(String s) {
        if (s == null)
            return new String[] {null, null};
        int i = s.indexOf(MBR_KEY_SEP);
        if (i < 0)
            return new String[] {s, null};
        return new String[] {s.substring(0, i), s.substring(i + MBR_KEY_SEP.length())};
    }
}
