// Stand-in for the outside OLAP server API: string helpers (split and trim).
package com.ralnetia.api.base;

import java.util.ArrayList;
import java.util.List;

public class EssObject {
    /** Splits str at each occurrence of sep (plain text, not a regex); pieces are trimmed, empty pieces dropped. */
    public static String[] convStrToStrArr(String str, String sep) {
        if (str == null)
            return new String[0];
        if (sep == null || sep.isEmpty())
            return new String[] {str.trim()};
        List<String> out = new ArrayList<>();
        int from = 0;
        while (true) {
            int i = str.indexOf(sep, from);
            String piece = (i < 0 ? str.substring(from) : str.substring(from, i)).trim();
            if (!piece.isEmpty())
                out.add(piece);
            if (i < 0)
                break;
            from = i + sep.length();
        }
        return out.toArray(new String[0]);
    }

    public static String trimBothSides(String s) {
        return s == null ? null : s.trim();
    }
}
