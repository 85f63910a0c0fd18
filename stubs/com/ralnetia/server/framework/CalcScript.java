// Stand-in for the outside OLAP server API: runs calc scripts of a small calc language on a cube of the in-memory server.
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.datasource.EssCalcInfo;
import com.ralnetia.api.datasource.EssCalcStatus;

import static com.ralnetia.server.framework.EssMainConnectionContext.error;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Statements: CALC ALL; CALC DIM (..); AGG (..); (consolidations are computed on read, so these drop cached values)
 * SET ...; (settings, ignored) FIX (members) ... ENDFIX and "Member" = expression; on the level-0 cells of the
 * current FIX. Expressions: + - * / ( ), numbers, member names (quoted or plain), a->b cross references.
 * &Name is a runtime substitution variable (SET RUNTIMESUBVARS { Name = default; }; or a value given to the run),
 * else a substitution variable of the cube, application or server. Comments: slash-star ... star-slash and //.
 */
final class CalcScript {
    static final int ERR_SYNTAX = 1200315;
    static final int ERR_MEMBER = 1200316;

    private static final Pattern RTSV_BLOCK = Pattern.compile("(?is)SET\\s+RUNTIMESUBVARS\\s*\\{(.*?)\\}\\s*;");
    private static final Pattern RTSV_ENTRY = Pattern.compile(
            "(?is)\\s*([A-Za-z_][\\w]*)\\s*(?:=\\s*(\"[^\"]*\"|[^;<]*?))?\\s*(?:<RTSV_HINT>(.*?)</RTSV_HINT>)?\\s*");

    private final OlapCube cube;
    private final Map<String, String> vars = new LinkedHashMap<>();   // lower-case runtime name -> value
    private final boolean execute;
    private List<String> toks;
    private int pos;
    private int updated;
    private final EssCalcStatus status = new EssCalcStatus();

    private CalcScript(OlapCube cube, boolean execute) {
        this.cube = cube;
        this.execute = execute;
    }

    /** Runtime substitution variables the script declares: {name, default value or null, hint or null}. */
    static List<String[]> runtimeVariables(String text) {
        List<String[]> out = new ArrayList<>();
        Matcher m = RTSV_BLOCK.matcher(stripComments(text == null ? "" : text));
        while (m.find()) {
            for (String entry : m.group(1).split(";")) {
                Matcher e = RTSV_ENTRY.matcher(entry);
                if (!entry.isBlank() && e.matches()) {
                    String v = e.group(2) == null || e.group(2).isBlank() ? null : e.group(2).trim().replaceAll("^\"(.*)\"$", "$1");
                    out.add(new String[] {e.group(1), v, e.group(3)});
                }
            }
        }
        return out;
    }

    /** Parses "name=value;name=value;" (runtime values given to a run); blank names are skipped. */
    static Map<String, String> parseValues(String rtsv) {
        Map<String, String> out = new LinkedHashMap<>();
        if (rtsv != null) {
            for (String part : rtsv.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && !part.substring(0, eq).isBlank()) {
                    out.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return out;
    }

    /** Runs (or with execute false only checks) the script; runtime values override the script's defaults. */
    static EssCalcStatus run(OlapCube cube, String text, Map<String, String> runtimeValues, boolean execute)
            throws EssException {
        CalcScript c = new CalcScript(cube, execute);
        String src = stripComments(text == null ? "" : text);
        for (String[] v : runtimeVariables(src)) {
            c.vars.put(v[0].toLowerCase(), v[1]);
        }
        if (runtimeValues != null) {
            runtimeValues.forEach((k, v) -> c.vars.put(k.toLowerCase(), v));
        }
        c.toks = tokenize(RTSV_BLOCK.matcher(src).replaceAll(" "));
        c.pos = 0;
        List<Set<OlapMember>> region = new ArrayList<>();
        for (int i = 0; i < cube.getBaseDimensionCount(); i++) {
            region.add(null);   // null = every level-0 member of the dimension
        }
        synchronized (cube) {
            c.block(region, false);
        }
        c.info((execute ? "Calculation of " : "Syntax check of ") + cube.getApp() + "." + cube.getName()
                + " completed" + (execute ? ": " + c.updated + " cells updated" : ""));
        return c.status;
    }

    private void info(String msg) {
        status.addCalcInfo(new EssCalcInfo("I", msg));
    }

    private void block(List<Set<OlapMember>> region, boolean inFix) throws EssException {
        while (pos < toks.size()) {
            String t = toks.get(pos);
            if (t.equalsIgnoreCase("ENDFIX")) {
                if (!inFix) {
                    throw syntax("ENDFIX without FIX");
                }
                pos++;
                return;
            }
            if (t.equalsIgnoreCase("FIX")) {
                pos++;
                block(fixRegion(region), true);
            } else if (t.equalsIgnoreCase("CALC") || t.equalsIgnoreCase("AGG")) {
                skipStatement();
                if (execute) {
                    cube.recalc();
                }
            } else if (t.equalsIgnoreCase("SET")) {
                skipStatement();
            } else {
                assign(region);
            }
        }
        if (inFix) {
            throw syntax("FIX without ENDFIX");
        }
    }

    private void skipStatement() throws EssException {
        while (pos < toks.size() && !toks.get(pos).equals(";")) {
            pos++;
        }
        if (pos >= toks.size()) {
            throw syntax("Missing ';'");
        }
        pos++;
    }

    private List<Set<OlapMember>> fixRegion(List<Set<OlapMember>> outer) throws EssException {
        expect("(");
        List<Set<OlapMember>> r = new ArrayList<>();
        for (int i = 0; i < outer.size(); i++) {
            r.add(null);
        }
        do {
            String t = next();
            // a variable may hold a member list: "a","b"
            for (String one : t.startsWith("&") ? value(t).split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)") : new String[] {t}) {
                OlapMember m = member(one.trim());
                Set<OlapMember> s = r.get(m.getDimensionIndex());
                if (s == null) {
                    r.set(m.getDimensionIndex(), s = new LinkedHashSet<>());
                }
                s.addAll(level0(m));
            }
        } while (accept(","));
        expect(")");
        for (int i = 0; i < r.size(); i++) {
            if (r.get(i) == null) {
                r.set(i, outer.get(i));
            } else if (outer.get(i) != null) {
                r.get(i).retainAll(outer.get(i));
            }
        }
        return r;
    }

    private void assign(List<Set<OlapMember>> region) throws EssException {
        OlapMember target = member(next());
        if (!target.isLeaf() || target.getFormula() != null || target.isLabelOnly()) {
            throw error(ERR_SYNTAX, "Cannot assign to " + target.getName() + ": not a stored level-0 member");
        }
        expect("=");
        int exprStart = pos;
        List<OlapMember[]> combos = new ArrayList<>();
        combos.add(new OlapMember[region.size()]);
        for (int d = 0; d < region.size(); d++) {
            List<OlapMember[]> next = new ArrayList<>();
            Set<OlapMember> mbrs = d == target.getDimensionIndex() ? Set.of(target)
                    : region.get(d) != null ? region.get(d) : new LinkedHashSet<>(level0(cube.getDimensions().get(d)));
            for (OlapMember[] c : combos) {
                for (OlapMember m : mbrs) {
                    OlapMember[] n = c.clone();
                    n[d] = m;
                    next.add(n);
                }
            }
            combos = next;
        }
        List<Double> values = new ArrayList<>();
        for (OlapMember[] c : combos) {
            pos = exprStart;
            values.add(expr(c));
        }
        if (combos.isEmpty()) {
            pos = exprStart;
            expr(new OlapMember[region.size()]);   // still check the expression
        }
        expect(";");
        if (execute) {
            for (int i = 0; i < combos.size(); i++) {
                cube.setValue(combos.get(i), values.get(i));
            }
            updated += combos.size();
        }
    }

    private Double expr(OlapMember[] c) throws EssException {
        Double v = term(c);
        while (peekIs("+") || peekIs("-")) {
            boolean plus = next().equals("+");
            Double w = term(c);
            v = v == null && w == null ? null : plus ? nz(v) + nz(w) : nz(v) - nz(w);
        }
        return v;
    }

    private Double term(OlapMember[] c) throws EssException {
        Double v = factor(c);
        while (peekIs("*") || peekIs("/")) {
            boolean times = next().equals("*");
            Double w = factor(c);
            v = v == null || w == null || (!times && w == 0) ? null : times ? v * w : v / w;
        }
        return v;
    }

    private Double factor(OlapMember[] c) throws EssException {
        String t = next();
        if (t.equals("-")) {
            Double v = factor(c);
            return v == null ? null : -v;
        }
        if (t.equals("(")) {
            Double v = expr(c);
            expect(")");
            return v;
        }
        if (!t.startsWith("\"") && (Character.isDigit(t.charAt(0)) || t.charAt(0) == '.')) {
            try {
                return Double.valueOf(t);
            } catch (NumberFormatException e) {
                throw syntax("Bad number " + t);
            }
        }
        if (t.equalsIgnoreCase("#Missing")) {
            return null;
        }
        OlapMember[] d = c.clone();
        OlapMember m = member(t);
        d[m.getDimensionIndex()] = m;
        while (accept("->")) {
            m = member(next());
            d[m.getDimensionIndex()] = m;
        }
        for (OlapMember x : d) {
            if (x == null) {
                return null;   // only while checking an expression over an empty region
            }
        }
        return cube.getValue(d);
    }

    private static double nz(Double v) { return v == null ? 0 : v; }

    /** A member token (quoted, plain or &variable) of a base dimension. */
    private OlapMember member(String t) throws EssException {
        String name = t.startsWith("&") ? value(t) : t;
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        OlapMember m = cube.findMember(name);
        if (m == null || m.getDimensionIndex() >= cube.getBaseDimensionCount()) {
            throw error(ERR_MEMBER, "Unknown member " + name + " in calc script");
        }
        return m;
    }

    /** The value of &Name: a runtime value, else a substitution variable of the cube, application or server. */
    private String value(String t) throws EssException {
        String var = t.substring(1);
        String v = vars.containsKey(var.toLowerCase()) ? vars.get(var.toLowerCase())
                : OlapObjects.resolveVariable(cube.getApp(), cube.getName(), var);
        if (v == null) {
            throw error(OlapObjects.ERR_NO_VARIABLE, "Substitution variable " + var + " has no value");
        }
        return v.trim();
    }

    /** The stored level-0 members at or under m. */
    private static List<OlapMember> level0(OlapMember m) {
        List<OlapMember> all = m.getSelfAndDescendants();
        all.removeIf(x -> !x.isLeaf() || x.getFormula() != null || x.isLabelOnly());
        return all;
    }

    private String next() throws EssException {
        if (pos >= toks.size()) {
            throw syntax("Unexpected end of script");
        }
        return toks.get(pos++);
    }

    private boolean peekIs(String s) { return pos < toks.size() && toks.get(pos).equals(s); }

    private boolean accept(String s) {
        if (peekIs(s)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String s) throws EssException {
        if (!accept(s)) {
            throw syntax("Expected '" + s + "'" + (pos < toks.size() ? " at '" + toks.get(pos) + "'" : ""));
        }
    }

    private static EssException syntax(String msg) {
        return error(ERR_SYNTAX, "Calc script syntax error: " + msg);
    }

    private static String stripComments(String s) {
        return s.replaceAll("(?s)/\\*.*?\\*/", " ").replaceAll("//[^\\n]*", " ");
    }

    /** Tokens: "quoted", ->, single symbols, and words (names, numbers, &vars, #Missing, @functions). */
    private static List<String> tokenize(String s) throws EssException {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            char ch = s.charAt(i);
            if (Character.isWhitespace(ch)) {
                i++;
            } else if (ch == '"') {
                int end = s.indexOf('"', i + 1);
                if (end < 0) {
                    throw syntax("Unclosed quote");
                }
                out.add(s.substring(i, end + 1));
                i = end + 1;
            } else if (s.startsWith("->", i)) {
                out.add("->");
                i += 2;
            } else if ("();,=+-*/{}".indexOf(ch) >= 0) {
                out.add(String.valueOf(ch));
                i++;
            } else {
                int start = i;
                while (i < s.length() && !Character.isWhitespace(s.charAt(i)) && "\"();,=+-*/{}".indexOf(s.charAt(i)) < 0) {
                    i++;
                }
                out.add(s.substring(start, i));
            }
        }
        return out;
    }
}
