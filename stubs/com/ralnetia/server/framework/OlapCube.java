// Stand-in for the outside OLAP server API: one cube of the in-memory server (outline, level-0 cells, computed values).
package com.ralnetia.server.framework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OlapCube {
    private final String app;
    private final String name;
    private final List<OlapMember> dimensions = new ArrayList<>();
    private final Map<String, OlapMember> byName = new HashMap<>();   // lower-case name -> member
    private final List<String> aliasTables = new ArrayList<>(List.of("Default"));
    private final Map<String, Double> cells = new HashMap<>();        // stored level-0 values by member-number key
    private final Map<String, Double> cache = new HashMap<>();        // computed values
    private final Map<String, String> calcScripts = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<DrillReport> drillReports = new ArrayList<>();
    private final List<String[]> partitions = new ArrayList<>();      // linked partitions: NAME, APP/CUBE, area members...
    private final List<String[]> pendingData = new ArrayList<>();
    private final Map<String, String> settings = new HashMap<>();      // cube settings: note, description
    private final List<OlapMember> path = new ArrayList<>();           // parse state: current root..deepest member
    private int baseDims;

    OlapCube(String app, String name) {
        this.app = app;
        this.name = name;
    }

    public String getApp() { return app; }
    public String getName() { return name; }
    public List<OlapMember> getDimensions() { return Collections.unmodifiableList(dimensions); }
    /** Number of non-attribute dimensions (they come first in getDimensions()); the length of a value combo. */
    public int getBaseDimensionCount() { return baseDims; }
    public String[] getAliasTables() { return aliasTables.toArray(new String[0]); }
    /** Calc script objects of the cube: name -> script text (live map). */
    public Map<String, String> getCalcScripts() { return calcScripts; }
    public List<DrillReport> getDrillThroughReports() { return Collections.unmodifiableList(drillReports); }
    /** A cube setting of the data file ("note", "description"); null if not set. */
    public String getSetting(String key) { return settings.get(key); }
    /** Linked partitions: {name, "app/cube" of the target, area member, ...}. */
    public List<String[]> getLinkedPartitions() { return Collections.unmodifiableList(partitions); }

    /** Every member: each dimension followed by its descendants, in outline order. */
    public List<OlapMember> getAllMembers() {
        List<OlapMember> out = new ArrayList<>();
        for (OlapMember d : dimensions) {
            out.addAll(d.getSelfAndDescendants());
        }
        return out;
    }

    public OlapMember getMember(String memberName) {
        return memberName == null ? null : byName.get(memberName.trim().toLowerCase());
    }

    public OlapMember findMember(String nameOrAlias) {
        OlapMember m = getMember(nameOrAlias);
        if (m != null || nameOrAlias == null) {
            return m;
        }
        String s = nameOrAlias.trim();
        for (String table : aliasTables) {
            for (OlapMember x : byName.values()) {
                if (s.equalsIgnoreCase(x.aliases.get(table))) {
                    return x;
                }
            }
        }
        return null;
    }

    /** The first member (in outline order) whose alias in the table is the text, ignoring case; null if none. */
    public OlapMember findByAlias(String alias, String table) {
        for (OlapMember m : getAllMembers()) {
            if (alias.equalsIgnoreCase(m.getAlias(table))) {
                return m;
            }
        }
        return null;
    }

    /** True if member m is associated with the attribute member attr or one of its descendants. */
    public boolean isAssociated(OlapMember m, OlapMember attr) {
        String v = m.attributes.get(attr.getDimension().name);
        OlapMember a = v == null ? null : getMember(v);
        return a != null && a.isSameOrDescendantOf(attr);
    }

    /** The members associated with an attribute member (or a descendant of it); none for other members. */
    public List<OlapMember> getAssociatedMembers(OlapMember attr) {
        List<OlapMember> out = new ArrayList<>();
        if (attr.getDimension().isAttributeDimension()) {
            for (OlapMember x : getAllMembers()) {
                if (isAssociated(x, attr)) {
                    out.add(x);
                }
            }
        }
        return out;
    }

    /** Value of a cell; combo has one member per non-attribute dimension (null = the dimension root). */
    public synchronized Double getValue(OlapMember[] combo) {
        return value(normalize(combo));
    }

    public synchronized void setValue(OlapMember[] combo, Double value) {
        OlapMember[] c = normalize(combo);
        for (OlapMember m : c) {
            if (!m.isLeaf() || m.formula != null || m.labelOnly) {
                throw new IllegalArgumentException("Not a level-0 stored member: " + m.name);
            }
        }
        if (value == null) {
            cells.remove(key(c));
        } else {
            cells.put(key(c), value);
        }
        cache.clear();
    }

    public synchronized void recalc() {
        cache.clear();
    }

    /** A copy of a value combo with the dimension root where it names no member. */
    public OlapMember[] withRoots(OlapMember[] combo) {
        OlapMember[] c = combo.clone();
        for (int i = 0; i < c.length; i++) {
            c[i] = c[i] != null ? c[i] : dimensions.get(i);
        }
        return c;
    }

    private OlapMember[] normalize(OlapMember[] combo) {
        if (combo == null || combo.length != baseDims) {
            throw new IllegalArgumentException("Expected " + baseDims + " members, got "
                    + (combo == null ? "null" : String.valueOf(combo.length)));
        }
        OlapMember[] c = withRoots(combo);
        for (int i = 0; i < c.length; i++) {
            if (c[i].getDimension() != dimensions.get(i)) {
                throw new IllegalArgumentException("Member " + c[i].name + " is not in dimension " + dimensions.get(i).name);
            }
        }
        return c;
    }

    private static String key(OlapMember[] c) {
        StringBuilder sb = new StringBuilder();
        for (OlapMember m : c) {
            sb.append(m.number).append(',');
        }
        return sb.toString();
    }

    private Double value(OlapMember[] c) {
        String k = key(c);
        if (cache.containsKey(k)) {
            return cache.get(k);
        }
        Double v = compute(c);
        cache.put(k, v);
        return v;
    }

    private Double compute(OlapMember[] c) {
        // Outermost step first: accounts formulas (applied last, like two-pass), then other formulas,
        // then label-only parents (first child), then one upper-level dimension at a time, else the stored cell.
        int f = -1;
        for (int i = 0; i < c.length; i++) {
            if (c[i].formula != null && (f < 0 || "accounts".equals(c[i].getDimensionType()))) {
                f = i;
            }
        }
        if (f >= 0) {
            return new Formula(c[f].formula, c).eval();
        }
        for (int i = 0; i < c.length; i++) {
            if (c[i].labelOnly && !c[i].isLeaf()) {
                return value(with(c, c[i].children.get(0)));
            }
        }
        for (int i = 0; i < c.length; i++) {
            if (!c[i].isLeaf()) {
                Double acc = null;
                for (OlapMember child : c[i].children) {
                    Double v = child.consolidation == '~' ? null : value(with(c, child));
                    if (v != null) {
                        acc = apply(child.consolidation, acc == null ? 0.0 : acc, v, acc == null);
                    }
                }
                return acc;
            }
        }
        return cells.get(key(c));
    }

    private static Double apply(char op, double acc, double v, boolean first) {
        switch (op) {
            case '-': return acc - v;
            case '*': return first ? v : acc * v;
            case '/': return first ? v : (v == 0 ? acc : acc / v);
            default: return acc + v;
        }
    }

    private static OlapMember[] with(OlapMember[] c, OlapMember m) {
        OlapMember[] d = c.clone();
        d[m.dimensionIndex] = m;
        return d;
    }

    /** Formula evaluator: + - * / ( ), numbers, member names (plain or in double quotes). #Missing: +/- as 0. */
    private final class Formula {
        private final String s;
        private final OlapMember[] c;
        private int pos;

        Formula(String s, OlapMember[] c) {
            this.s = s;
            this.c = c;
        }

        Double eval() {
            Double v = expr();
            skip();
            if (pos < s.length()) {
                throw new IllegalArgumentException("Bad formula '" + s + "' at " + pos);
            }
            return v;
        }

        private Double expr() {
            Double v = term();
            for (char op = peek(); op == '+' || op == '-'; op = peek()) {
                pos++;
                Double w = term();
                if (v == null && w == null) {
                    v = null;
                } else {
                    double a = v == null ? 0 : v, b = w == null ? 0 : w;
                    v = op == '+' ? a + b : a - b;
                }
            }
            return v;
        }

        private Double term() {
            Double v = factor();
            for (char op = peek(); op == '*' || op == '/'; op = peek()) {
                pos++;
                Double w = factor();
                v = v == null || w == null || (op == '/' && w == 0) ? null : op == '*' ? v * w : v / w;
            }
            return v;
        }

        private Double factor() {
            char ch = peek();
            if (ch == '-') {
                pos++;
                Double v = factor();
                return v == null ? null : -v;
            }
            if (ch == '(') {
                pos++;
                Double v = expr();
                if (peek() != ')') {
                    throw new IllegalArgumentException("Missing ')' in formula '" + s + "'");
                }
                pos++;
                return v;
            }
            String tok;
            if (ch == '"') {
                int end = s.indexOf('"', pos + 1);
                if (end < 0) {
                    throw new IllegalArgumentException("Unclosed quote in formula '" + s + "'");
                }
                tok = s.substring(pos + 1, end);
                pos = end + 1;
            } else {
                int start = pos;
                while (pos < s.length() && "+-*/()\"".indexOf(s.charAt(pos)) < 0) {
                    pos++;
                }
                tok = s.substring(start, pos).trim();
                if (tok.isEmpty()) {
                    throw new IllegalArgumentException("Bad formula '" + s + "' at " + start);
                }
                if (Character.isDigit(tok.charAt(0)) || tok.charAt(0) == '.') {
                    return Double.valueOf(tok);
                }
            }
            OlapMember m = getMember(tok);
            if (m == null || m.dimensionIndex >= baseDims) {
                throw new IllegalArgumentException("Unknown member '" + tok + "' in formula '" + s + "'");
            }
            return value(with(c, m));
        }

        private char peek() {
            skip();
            return pos < s.length() ? s.charAt(pos) : 0;
        }

        private void skip() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }
    }

    // ---- loading (called by OlapServer for the lines of this cube) ----

    void parseLine(String line, String[] f) {
        String kw = f[0].contains(" ") ? f[0].substring(0, f[0].indexOf(' ')) : f[0];
        String first = f[0].substring(kw.length()).trim();
        if (Character.isWhitespace(line.charAt(0))) {
            int depth = (line.length() - line.stripLeading().length()) / 2;
            if (path.isEmpty() || depth < 1 || depth > path.size()) {
                throw new IllegalStateException("Bad indentation: " + line);
            }
            path.subList(depth, path.size()).clear();
            OlapMember m = new OlapMember(f[0], path.get(depth - 1));
            m.consolidation = f.length > 1 && f[1].length() == 1 ? f[1].charAt(0) : '+';
            props(m, f, 2);
            path.add(m);
            return;
        }
        switch (kw) {
            case "aliastables":
                aliasTables.clear();
                aliasTables.add(first);
                aliasTables.addAll(Arrays.asList(f).subList(1, f.length));
                break;
            case "dim":
                OlapMember d = new OlapMember(first, null);
                d.dimensionType = f.length > 1 ? f[1] : "none";
                props(d, f, 2);
                dimensions.add(d);
                path.clear();
                path.add(d);
                break;
            case "data":
                String[] g = f.clone();
                g[0] = first;
                pendingData.add(g);
                break;
            case "note":
            case "description":
                settings.put(kw, line.trim().substring(kw.length()).trim());
                break;
            case "calc":
                calcScripts.put(first, String.join("|", Arrays.copyOfRange(f, 1, f.length)).replace("\\n", "\n"));
                break;
            case "drill":
                drillReports.add(new DrillReport(this, first, Arrays.copyOfRange(f, 1, f.length)));
                break;
            case "partition":
                String[] pt = f.clone();
                pt[0] = first;
                partitions.add(pt);
                break;
            case "drillrow":
                drillReports.stream().filter(r -> r.name.equals(first)).findFirst()
                        .orElseThrow(() -> new IllegalStateException("Unknown drill report: " + line))
                        .rows.add(Arrays.copyOfRange(f, 1, f.length));
                break;
            default:
                throw new IllegalStateException("Unknown line: " + line);
        }
    }

    private static void props(OlapMember m, String[] f, int from) {
        for (int i = from; i < f.length; i++) {
            String p = f[i];
            int eq = p.indexOf('=');
            String k = eq < 0 ? p : p.substring(0, eq), v = eq < 0 ? null : p.substring(eq + 1).trim();
            if (k.startsWith("alias.")) {
                m.aliases.put(k.substring(6), v);
            } else if (k.startsWith("attr.")) {
                m.attributes.put(k.substring(5), v);
            } else if (k.equals("independent")) {
                m.independents.add(v);
            } else if (k.equals("uda")) {
                m.udas.add(v);
            } else if (k.equals("formula")) {
                m.formula = v;
            } else if (k.equals("twopass")) {
                m.twoPass = true;
            } else if (k.equals("dynamic")) {
                m.dynamicCalc = true;
            } else if (k.equals("labelonly")) {
                m.labelOnly = true;
            } else if (k.equals("expense")) {
                m.expense = true;
            } else {
                throw new IllegalStateException("Unknown member property '" + p + "' of " + m.name);
            }
        }
    }

    /** After all lines: attribute dimensions last, number members, name index, then the data lines. */
    void finish() {
        List<OlapMember> ordered = new ArrayList<>();
        dimensions.stream().filter(d -> !d.isAttributeDimension()).forEach(ordered::add);
        baseDims = ordered.size();
        dimensions.stream().filter(OlapMember::isAttributeDimension).forEach(ordered::add);
        dimensions.clear();
        dimensions.addAll(ordered);
        int n = 0;
        for (int i = 0; i < dimensions.size(); i++) {
            for (OlapMember m : dimensions.get(i).getSelfAndDescendants()) {
                m.dimensionIndex = i;
                m.number = ++n;
                if (byName.put(m.name.toLowerCase(), m) != null) {
                    throw new IllegalStateException("Duplicate member name: " + m.name);
                }
            }
        }
        int time = -1;
        for (int i = 0; i < baseDims; i++) {
            time = "time".equals(dimensions.get(i).dimensionType) ? i : time;
        }
        List<OlapMember> periods = new ArrayList<>();
        for (OlapMember m : dimensions.get(time).getDescendants()) {
            if (m.isLeaf()) {
                periods.add(m);
            }
        }
        for (String[] g : pendingData) {
            OlapMember[] c = new OlapMember[baseDims];
            for (int i = 0; i < g.length - 1; i++) {
                OlapMember m = getMember(g[i]);
                if (m == null) {
                    throw new IllegalStateException("Unknown member in data line: " + g[i]);
                }
                c[m.dimensionIndex] = m;
            }
            String[] vals = g[g.length - 1].trim().split("\\s+");
            if (vals.length != periods.size()) {
                throw new IllegalStateException("Expected " + periods.size() + " values: " + String.join(" | ", g));
            }
            for (int t = 0; t < vals.length; t++) {
                c[time] = periods.get(t);
                setValue(c, vals[t].startsWith("#") ? null : Double.valueOf(vals[t]));
            }
        }
        pendingData.clear();
        path.clear();
    }

    /** A drill-through report over a small table; columns named like a dimension are keys into the cube. */
    public static final class DrillReport {
        private final OlapCube cube;
        private final String name;
        private final List<String> columns = new ArrayList<>();
        private final List<String> types = new ArrayList<>();
        private final List<String[]> rows = new ArrayList<>();

        DrillReport(OlapCube cube, String name, String[] cols) {
            this.cube = cube;
            this.name = name;
            for (String col : cols) {
                int i = col.lastIndexOf(':');
                columns.add(i < 0 ? col : col.substring(0, i).trim());
                types.add(i < 0 ? "string" : col.substring(i + 1).trim());
            }
        }

        public String getName() { return name; }
        public List<String> getColumns() { return Collections.unmodifiableList(columns); }
        /** "string" or "number" per column. */
        public List<String> getColumnTypes() { return Collections.unmodifiableList(types); }

        /** Rows whose key columns name the combo's member of that dimension or one of its descendants. */
        public List<String[]> getRows(OlapMember[] combo) {
            List<String[]> out = new ArrayList<>();
            for (String[] row : rows) {
                boolean ok = true;
                for (int i = 0; i < columns.size() && ok; i++) {
                    OlapMember dim = cube.getMember(columns.get(i));
                    if (dim != null && dim.parent == null && dim.dimensionIndex < combo.length
                            && combo[dim.dimensionIndex] != null) {
                        OlapMember m = cube.getMember(row[i]);
                        ok = m != null && m.isSameOrDescendantOf(combo[dim.dimensionIndex]);
                    }
                }
                if (ok) {
                    out.add(row);
                }
            }
            return out;
        }
    }
}
