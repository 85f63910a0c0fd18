// Stand-in for the outside OLAP server API: server address helpers (host, port, IPv6).
package com.ralnetia.services.olap.main.main_direct;

public class EssUtilsDir {
    /** "host:port" -> {host, port}; "[v6]:port" -> {v6, port}; a name without port (or a bare IPv6 address) -> {name, null}. */
    public static String[] extractHostAndPort(String s) {
        if (s == null)
            return new String[] {null, null};
        s = s.trim();
        if (s.startsWith("[")) {
            int e = s.indexOf(']');
            if (e < 0)
                return new String[] {s, null};
            String host = s.substring(1, e);
            String rest = s.substring(e + 1);
            return new String[] {host, rest.startsWith(":") && rest.length() > 1 ? rest.substring(1) : null};
        }
        int first = s.indexOf(':');
        if (first < 0 || first != s.lastIndexOf(':'))   // no colon, or an unbracketed IPv6 address
            return new String[] {s, null};
        String port = s.substring(first + 1);
        return new String[] {s.substring(0, first), port.isEmpty() ? null : port};
    }

    /** True for an IPv6 literal (optionally in brackets): hex groups with at least two colons. */
    public static boolean isIPv6Address(String s) {
        if (s == null)
            return false;
        s = s.trim();
        if (s.startsWith("[") && s.endsWith("]"))
            s = s.substring(1, s.length() - 1);
        int pct = s.indexOf('%');
        if (pct >= 0)
            s = s.substring(0, pct);
        if (s.indexOf(':') == s.lastIndexOf(':'))
            return false;
        return s.matches("[0-9A-Fa-f:.]+") && s.split("::", -1).length <= 2;
    }
}
