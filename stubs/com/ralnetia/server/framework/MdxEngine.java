// Stand-in for the outside OLAP server API: the MDX evaluator of the in-memory server (parses a query of the subset
// the callers write and evaluates it against an OlapCube into an EssMdDataSet).
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.dataquery.EssMdDataSet;
import com.ralnetia.api.dataquery.IEssMdDataSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MdxEngine {
    /** Native codes of the stand-in's MDX errors. */
    public static final int ERR_SYNTAX = 1260046, ERR_UNKNOWN_MEMBER = 1260047, ERR_QUERY = 1260048;

    private static final Object MISSING = new Object();
    private static final Set<String> DOT_WORDS = Set.of("CHILDREN", "PARENT", "DIMENSION", "MEMBERS", "LEVELS",
            "GENERATIONS", "CURRENTMEMBER", "MEMBER_NAME", "NAME", "MEMBER_ALIAS", "MEMBER_UNIQUE_NAME",
            "LEVEL_NUMBER", "GEN_NUMBER", "FIRSTCHILD", "LASTCHILD");
    private static final Set<String> RESERVED = Set.of("ON", "FROM", "WHERE", "SELECT", "PROPERTIES", "AS", "WITH");

    private final OlapCube cube;
    private final String aliasTable;
    private final boolean aliasIds;                  // member identifier type "alias": names come out as aliases
    private final Map<String, Calc> calcs = new LinkedHashMap<>();   // lower-case name -> WITH MEMBER
    private final Map<String, Node> sets = new HashMap<>();          // lower-case name -> WITH SET
    private final Map<OlapMember, Integer> pre = new HashMap<>(), post = new HashMap<>();
    private List<Tok> toks;
    private int p, depth;

    private MdxEngine(OlapCube cube, String aliasTable, boolean aliasIds) {
        this.cube = cube;
        this.aliasTable = aliasTable == null ? "Default" : aliasTable;
        this.aliasIds = aliasIds;
        int[] n = {0, 0};
        for (OlapMember d : cube.getDimensions()) {
            order(d, n);
        }
    }

    private void order(OlapMember m, int[] n) {
        pre.put(m, n[0]++);
        for (OlapMember c : m.getChildren()) {
            order(c, n);
        }
        post.put(m, n[1]++);
    }

    /** Runs opts[0] (the query text); opts[3] is the member identifier type (1 = aliases). */
    public static EssMdDataSet execute(OlapCube cube, String aliasTable, Serializable[] opts) throws EssException {
        String text = opts != null && opts.length > 0 && opts[0] != null ? opts[0].toString() : "";
        int idType = opts != null && opts.length > 3 && opts[3] instanceof Integer ? (Integer) opts[3] : 0;
        if (text.isBlank()) {
            throw err(ERR_SYNTAX, "Syntax error in input MDX query: the query is empty");
        }
        return new MdxEngine(cube, aliasTable, idType == 1).run(text);
    }

    private static EssException err(int code, String msg) {
        return EssMainConnectionContext.error(code, msg);
    }

    // ---- tokens ----

    private static final class Tok {
        final char kind;      // i identifier, b [bracketed], s string, n number, p punctuation, e end
        final String text;
        final int pos;

        Tok(char kind, String text, int pos) {
            this.kind = kind;
            this.text = text;
            this.pos = pos;
        }
    }

    private static List<Tok> lex(String s) throws EssException {
        List<Tok> r = new ArrayList<>();
        int i = 0, n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '/' && i + 1 < n && s.charAt(i + 1) == '*') {
                int e = s.indexOf("*/", i + 2);
                i = e < 0 ? n : e + 2;
            } else if (c == '/' && i + 1 < n && s.charAt(i + 1) == '/') {
                while (i < n && s.charAt(i) != '\n') i++;
            } else if (c == '[') {
                StringBuilder b = new StringBuilder();
                for (i++; ; ) {
                    if (i >= n) throw lexError("a name in brackets is not closed", start);
                    char d = s.charAt(i++);
                    if (d != ']') b.append(d);
                    else if (i < n && s.charAt(i) == ']') { b.append(']'); i++; }
                    else break;
                }
                r.add(new Tok('b', b.toString(), start));
            } else if (c == '"' || c == '\'') {
                int e = s.indexOf(c, i + 1);
                if (e < 0) throw lexError("a string is not closed", start);
                r.add(new Tok('s', s.substring(i + 1, e), start));
                i = e + 1;
            } else if (Character.isDigit(c)) {
                while (i < n && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) i++;
                r.add(new Tok('n', s.substring(start, i), start));
            } else if (Character.isLetter(c) || c == '_' || c == '&' || c == '$') {
                while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || "_&$#@".indexOf(s.charAt(i)) >= 0)) i++;
                r.add(new Tok('i', s.substring(start, i), start));
            } else if ((c == '<' || c == '>') && i + 1 < n && (s.charAt(i + 1) == '=' || c == '<' && s.charAt(i + 1) == '>')) {
                r.add(new Tok('p', s.substring(i, i + 2), start));
                i += 2;
            } else if ("{}(),.:;=<>+-*/".indexOf(c) >= 0) {
                r.add(new Tok('p', String.valueOf(c), start));
                i++;
            } else {
                throw lexError("unexpected character '" + c + "'", start);
            }
        }
        r.add(new Tok('e', "", n));
        return r;
    }

    private static EssException lexError(String what, int pos) {
        return err(ERR_SYNTAX, "Syntax error in input MDX query at position " + (pos + 1) + ": " + what);
    }

    // ---- parser ----

    private static final class Node {
        final String op;      // num str id set tuple range neg not bin dot call
        final String text;
        final List<Node> kids = new ArrayList<>();
        List<String> names;   // id: the segments of [A].[B]

        Node(String op, String text) {
            this.op = op;
            this.text = text;
        }

        Node add(Node k) {
            kids.add(k);
            return this;
        }
    }

    private static final class AxisSpec {
        Node set;
        boolean nonEmpty;
        List<String> props;
        int number;
    }

    private Tok peek() { return toks.get(p); }
    private Tok peek(int ahead) { return toks.get(Math.min(p + ahead, toks.size() - 1)); }
    private boolean isP(String s) { return peek().kind == 'p' && peek().text.equals(s); }
    private boolean isW(String w) { return isW(0, w); }
    private boolean isW(int ahead, String w) { return peek(ahead).kind == 'i' && peek(ahead).text.equalsIgnoreCase(w); }

    private boolean acceptP(String s) {
        if (!isP(s)) return false;
        p++;
        return true;
    }

    private boolean acceptW(String w) {
        if (!isW(w)) return false;
        p++;
        return true;
    }

    private void expectP(String s) throws EssException {
        if (!acceptP(s)) throw syntax("'" + s + "' expected");
    }

    private void expectW(String w) throws EssException {
        if (!acceptW(w)) throw syntax(w + " expected");
    }

    private EssException syntax(String what) {
        Tok t = peek();
        return err(ERR_SYNTAX, "Syntax error in input MDX query "
                + (t.kind == 'e' ? "at its end" : "at token '" + t.text + "' (position " + (t.pos + 1) + ")") + ": " + what);
    }

    private EssMdDataSet run(String text) throws EssException {
        toks = lex(text);
        p = 0;
        if (acceptW("WITH")) {
            while (!isW("SELECT")) {
                withItem();
            }
        }
        expectW("SELECT");
        List<AxisSpec> specs = new ArrayList<>();
        if (!isW("FROM") && !isW("WHERE") && peek().kind != 'e') {
            do {
                specs.add(axisSpec());
            } while (acceptP(","));
        }
        if (acceptW("FROM")) {
            postfix();
        }
        Node where = null;
        List<String> slicerProps = new ArrayList<>();
        if (acceptW("WHERE")) {
            where = expr();
            slicerProps = props();
        }
        acceptP(";");
        if (peek().kind != 'e') throw syntax("end of query expected");
        return evaluate(specs, where, slicerProps);
    }

    private void withItem() throws EssException {
        if (acceptW("MEMBER")) {
            Node name = postfix();
            if (!"id".equals(name.op)) throw syntax("member name expected");
            expectW("AS");
            Calc c = new Calc();
            c.expr = formula();
            while (acceptP(",")) {
                if (!acceptW("SOLVE_ORDER")) throw syntax("SOLVE_ORDER expected");
                expectP("=");
                if (peek().kind != 'n') throw syntax("number expected");
                c.solve = (int) Double.parseDouble(toks.get(p++).text);
            }
            List<String> s = name.names;
            c.name = s.get(s.size() - 1);
            if (s.size() < 2) throw err(ERR_QUERY, "Calculated member " + c.name + " must be qualified by a dimension");
            Node prefix = new Node("id", null);
            prefix.names = s.subList(0, s.size() - 1);
            Object m = resolve(prefix);
            if (!(m instanceof OlapMember)) throw err(ERR_QUERY, "Calculated member " + c.name + " needs a member as parent");
            c.dim = ((OlapMember) m).getDimension();
            c.parent = (OlapMember) m;
            calcs.put(c.name.toLowerCase(), c);
        } else if (acceptW("SET")) {
            Node name = postfix();
            if (!"id".equals(name.op)) throw syntax("set name expected");
            expectW("AS");
            sets.put(name.names.get(name.names.size() - 1).toLowerCase(), formula());
        } else if (acceptW("PERSPECTIVE")) {
            // Varying-attribute perspectives: the stand-in's outline has no varying attributes, so it has no effect.
            expectP("(");
            for (int open = 1; open > 0; p++) {
                if (peek().kind == 'e') throw syntax("')' expected");
                if (isP("(")) open++;
                if (isP(")")) open--;
            }
            expectW("FOR");
            postfix();
        } else {
            throw syntax("MEMBER, SET or SELECT expected");
        }
    }

    /** A WITH formula: a quoted string holding an expression, or the expression itself. */
    private Node formula() throws EssException {
        if (peek().kind != 's') return expr();
        String text = toks.get(p++).text;
        List<Tok> saved = toks;
        int savedP = p;
        toks = lex(text);
        p = 0;
        try {
            Node n = expr();
            if (peek().kind != 'e') throw syntax("end of formula expected");
            return n;
        } finally {
            toks = saved;
            p = savedP;
        }
    }

    private AxisSpec axisSpec() throws EssException {
        AxisSpec a = new AxisSpec();
        if (isW("NON") && isW(1, "EMPTY")) {
            p += 2;
            a.nonEmpty = true;
        }
        a.set = expr();
        a.props = props();
        expectW("ON");
        Tok t = toks.get(p++);
        if (t.kind == 'n') {
            a.number = (int) Double.parseDouble(t.text);
        } else if (t.kind == 'i') {
            int k = List.of("COLUMNS", "ROWS", "PAGES", "CHAPTERS", "SECTIONS").indexOf(t.text.toUpperCase());
            if (k >= 0) {
                a.number = k;
            } else if (t.text.equalsIgnoreCase("AXIS")) {
                expectP("(");
                if (peek().kind != 'n') throw syntax("axis number expected");
                a.number = (int) Double.parseDouble(toks.get(p++).text);
                expectP(")");
            } else {
                p--;
                throw syntax("axis name expected");
            }
        } else {
            p--;
            throw syntax("axis name expected");
        }
        return a;
    }

    /** [DIMENSION] PROPERTIES name, ... (a qualified name counts by its last part). */
    private List<String> props() throws EssException {
        List<String> r = new ArrayList<>();
        if (isW("DIMENSION") && isW(1, "PROPERTIES")) p++;
        if (!acceptW("PROPERTIES")) return r;
        do {
            String last = null;
            do {
                Tok t = toks.get(p++);
                if (t.kind != 'i' && t.kind != 'b') {
                    p--;
                    throw syntax("property name expected");
                }
                last = t.text;
            } while (acceptP("."));
            r.add(last.trim().toUpperCase());
        } while (acceptP(","));
        return r;
    }

    private Node expr() throws EssException {
        Node l = andExpr();
        while (isW("OR") || isW("XOR")) {
            String op = toks.get(p++).text.toUpperCase();
            l = new Node("bin", op).add(l).add(andExpr());
        }
        return l;
    }

    private Node andExpr() throws EssException {
        Node l = notExpr();
        while (acceptW("AND")) {
            l = new Node("bin", "AND").add(l).add(notExpr());
        }
        return l;
    }

    private Node notExpr() throws EssException {
        if (acceptW("NOT")) return new Node("not", null).add(notExpr());
        Node l = addExpr();
        for (String op : new String[] {"=", "<>", "<=", ">=", "<", ">"}) {
            if (acceptP(op)) return new Node("bin", op).add(l).add(addExpr());
        }
        return l;
    }

    private Node addExpr() throws EssException {
        Node l = mulExpr();
        while (isP("+") || isP("-")) {
            String op = toks.get(p++).text;
            l = new Node("bin", op).add(l).add(mulExpr());
        }
        return l;
    }

    private Node mulExpr() throws EssException {
        Node l = unary();
        while (isP("*") || isP("/")) {
            String op = toks.get(p++).text;
            l = new Node("bin", op).add(l).add(unary());
        }
        return l;
    }

    private Node unary() throws EssException {
        if (acceptP("-")) return new Node("neg", null).add(unary());
        if (acceptP("+")) return unary();
        return postfix();
    }

    private Node postfix() throws EssException {
        Node n = primary();
        while (true) {
            if (acceptP(".")) {
                Tok t = toks.get(p++);
                if (t.kind == 'i' && DOT_WORDS.contains(t.text.toUpperCase())) {
                    Node d = new Node("dot", t.text.toUpperCase()).add(n);
                    if (acceptP("(")) args(d, null);
                    n = d;
                } else if ((t.kind == 'i' || t.kind == 'b') && "id".equals(n.op)) {
                    n.names.add(t.text);
                } else {
                    p--;
                    throw syntax("member name or function expected after '.'");
                }
            } else if (acceptP(":")) {
                n = new Node("range", null).add(n).add(primary());
            } else {
                return n;
            }
        }
    }

    private Node primary() throws EssException {
        Tok t = toks.get(p++);
        switch (t.kind) {
            case 'n':
                try {
                    return new Node("num", String.valueOf(Double.parseDouble(t.text)));
                } catch (NumberFormatException e) {
                    p--;
                    throw syntax("bad number");
                }
            case 's':
                return new Node("str", t.text);
            case 'b':
                return id(t.text);
            case 'i':
                if (isP("(")) {
                    p++;
                    Node c = new Node("call", t.text.toUpperCase());
                    args(c, c.text);
                    return c;
                }
                if (RESERVED.contains(t.text.toUpperCase())) {
                    p--;
                    throw syntax("expression expected");
                }
                return id(t.text);
            case 'p':
                if (t.text.equals("{")) {
                    Node s = new Node("set", null);
                    if (!acceptP("}")) {
                        do {
                            s.add(expr());
                        } while (acceptP(","));
                        expectP("}");
                    }
                    return s;
                }
                if (t.text.equals("(")) {
                    Node tu = new Node("tuple", null);
                    do {
                        tu.add(expr());
                    } while (acceptP(","));
                    expectP(")");
                    return tu.kids.size() == 1 ? tu.kids.get(0) : tu;
                }
                break;
            default:
                break;
        }
        p--;
        throw syntax("expression expected");
    }

    private static Node id(String name) {
        Node n = new Node("id", null);
        n.names = new ArrayList<>(List.of(name));
        return n;
    }

    /** Arguments after '(' up to ')'; the second argument of UDA and IsUDA may be an unquoted name. */
    private void args(Node call, String fn) throws EssException {
        if (acceptP(")")) return;
        do {
            if (call.kids.size() == 1 && ("UDA".equals(fn) || "ISUDA".equals(fn)) && peek().kind != 's') {
                StringBuilder b = new StringBuilder();
                for (int open = 0; !(open == 0 && (isP(")") || isP(","))); p++) {
                    if (peek().kind == 'e') throw syntax("')' expected");
                    if (isP("(")) open++;
                    if (isP(")")) open--;
                    b.append(b.length() > 0 ? " " : "").append(peek().text);
                }
                call.add(new Node("str", b.toString()));
            } else {
                call.add(expr());
            }
        } while (acceptP(","));
        expectP(")");
    }

    // ---- values ----

    /** A calculated member of WITH MEMBER. */
    private static final class Calc {
        String name;
        OlapMember dim, parent;
        Node expr;
        int solve;
    }

    /** A layer: a generation or level of a dimension. */
    private static final class Layer {
        final OlapMember dim;
        final boolean gen;
        final int n;

        Layer(OlapMember dim, boolean gen, int n) {
            this.dim = dim;
            this.gen = gen;
            this.n = n;
        }

        /** <0 above the layer, 0 on it, >0 below it. */
        int where(OlapMember m) {
            return gen ? Integer.compare(m.getGeneration(), n) : Integer.compare(n, m.getLevel());
        }
    }

    /** A set of tuples with the dimensions of its tuples (null while unknown). */
    private static final class MSet {
        OlapMember[] dims;
        final List<Object[]> tuples = new ArrayList<>();

        MSet(OlapMember... dims) {
            this.dims = dims.length == 0 ? null : dims;
        }
    }

    private static OlapMember dimOf(Object m) {
        return m instanceof Calc ? ((Calc) m).dim : ((OlapMember) m).getDimension();
    }

    private static OlapMember[] dimsOf(Object[] tuple) {
        OlapMember[] d = new OlapMember[tuple.length];
        for (int i = 0; i < d.length; i++) d[i] = dimOf(tuple[i]);
        return d;
    }

    private static String name(Object m) {
        return m instanceof Calc ? ((Calc) m).name : ((OlapMember) m).getName();
    }

    private String alias(Object m) {
        String a = m instanceof OlapMember ? ((OlapMember) m).getAlias(aliasTable) : null;
        return a == null ? "" : a;
    }

    /** The name a result member carries: its alias when the query identifies members by alias. */
    private String outName(Object m) {
        String a = aliasIds ? alias(m) : "";
        return a.isEmpty() ? name(m) : a;
    }

    private static MSet single(Object m) {
        MSet s = new MSet(dimOf(m));
        s.tuples.add(new Object[] {m});
        return s;
    }

    private static MSet of(OlapMember dim, List<?> members) {
        MSet s = new MSet(dim);
        for (Object m : members) s.tuples.add(new Object[] {m});
        return s;
    }

    private static void addTo(MSet s, MSet o) throws EssException {
        if (s.dims == null) {
            s.dims = o.dims;
        } else if (o.dims != null && !Arrays.equals(s.dims, o.dims)) {
            throw err(ERR_QUERY, "The tuples of a set must have the same dimensions: " + dimNames(s.dims)
                    + " and " + dimNames(o.dims));
        }
        s.tuples.addAll(o.tuples);
    }

    private static String dimNames(OlapMember[] dims) {
        StringBuilder b = new StringBuilder("(");
        for (OlapMember d : dims) b.append(b.length() > 1 ? ", " : "").append(d.getName());
        return b.append(')').toString();
    }

    private MSet toSet(Object v) throws EssException {
        if (v instanceof MSet) return (MSet) v;
        if (v == null) return new MSet();
        if (v instanceof OlapMember || v instanceof Calc) return single(v);
        if (v instanceof Object[]) {
            MSet s = new MSet(dimsOf((Object[]) v));
            s.tuples.add((Object[]) v);
            return s;
        }
        throw err(ERR_QUERY, "A set is expected where the query has " + describe(v));
    }

    private Object member(Object v) throws EssException {
        if (v instanceof OlapMember || v instanceof Calc) return v;
        if (v instanceof Object[] && ((Object[]) v).length == 1) return ((Object[]) v)[0];
        if (v instanceof MSet && ((MSet) v).tuples.size() == 1 && ((MSet) v).tuples.get(0).length == 1) {
            return ((MSet) v).tuples.get(0)[0];
        }
        throw err(ERR_QUERY, "A member is expected where the query has " + describe(v));
    }

    private OlapMember olap(Object v) throws EssException {
        Object m = member(v);
        if (m instanceof Calc) throw err(ERR_QUERY, "Calculated member " + ((Calc) m).name + " cannot be used here");
        return (OlapMember) m;
    }

    private static String describe(Object v) {
        if (v == null) return "no member";
        if (v instanceof MSet) return "a set";
        if (v instanceof Object[]) return "a tuple";
        if (v instanceof Layer) return "a level or generation";
        if (v instanceof OlapMember || v instanceof Calc) return "the member " + name(v);
        return "the value " + (v == MISSING ? "#Missing" : v);
    }

    // ---- names ----

    private Object resolve(Node n) throws EssException {
        List<String> s = n.names;
        String last = s.get(s.size() - 1).trim();
        Calc c = calcs.get(last.toLowerCase());
        if (c != null && (s.size() == 1 || lookup(s.get(0)) != null && lookup(s.get(0)).getDimension() == c.dim)) {
            return c;
        }
        if (s.size() == 1 && sets.containsKey(last.toLowerCase())) {
            Node set = sets.remove(last.toLowerCase());      // removed while evaluated: a set naming itself fails
            try {
                return toSet(eval(set, new HashMap<>()));
            } finally {
                sets.put(last.toLowerCase(), set);
            }
        }
        OlapMember m = lookup(s.get(0));
        if (m == null && s.size() == 1 && last.startsWith("[") && last.endsWith("]")) {
            // a name that was itself an MDX member expression, e.g. [[Market].[East]]]
            List<Tok> saved = toks;
            int savedP = p;
            toks = lex(last);
            p = 0;
            try {
                Node inner = expr();
                if (peek().kind == 'e') return member(eval(inner, new HashMap<>()));
            } catch (EssException e) {
                // falls through to the unknown member error
            } finally {
                toks = saved;
                p = savedP;
            }
        }
        for (int i = 1; m != null && i < s.size(); i++) {
            OlapMember x = lookup(s.get(i));
            m = x != null && x.isSameOrDescendantOf(m) ? x : null;
        }
        if (m == null) {
            StringBuilder b = new StringBuilder();
            for (String x : s) b.append(b.length() > 0 ? "." : "").append('[').append(x).append(']');
            throw err(ERR_UNKNOWN_MEMBER, "Unknown member " + b + " used in query");
        }
        return m;
    }

    /** A member by name or alias; "&name" is a substitution variable. null if none. */
    private OlapMember lookup(String text) throws EssException {
        String t = text.trim();
        if (t.length() > 1 && t.startsWith("\"") && t.endsWith("\"")) t = t.substring(1, t.length() - 1).trim();
        if (t.startsWith("&")) {
            String v = OlapObjects.resolveVariable(cube.getApp(), cube.getName(), t.substring(1));
            if (v == null) throw err(ERR_UNKNOWN_MEMBER, "Unknown substitution variable " + t + " used in query");
            t = v.trim();
        }
        OlapMember byAlias = aliasIds ? cube.findByAlias(t, aliasTable) : null;
        if (byAlias != null) return byAlias;
        return cube.findMember(t);
    }

    // ---- evaluation ----

    private Object eval(Node n, Map<OlapMember, Object> ctx) throws EssException {
        switch (n.op) {
            case "num":
                return Double.valueOf(n.text);
            case "str":
                return n.text;
            case "id":
                return resolve(n);
            case "set": {
                MSet s = new MSet();
                for (Node k : n.kids) addTo(s, toSet(eval(k, ctx)));
                return s;
            }
            case "tuple": {
                List<Object> t = new ArrayList<>();
                for (Node k : n.kids) {
                    Object v = eval(k, ctx);
                    if (v instanceof Object[]) t.addAll(Arrays.asList((Object[]) v));
                    else t.add(member(v));
                }
                Object[] tuple = t.toArray();
                if (new LinkedHashSet<>(Arrays.asList(dimsOf(tuple))).size() < tuple.length) {
                    throw err(ERR_QUERY, "A tuple names two members of one dimension");
                }
                return tuple;
            }
            case "range":
                return range(olap(eval(n.kids.get(0), ctx)), olap(eval(n.kids.get(1), ctx)));
            case "neg": {
                Object v = num(eval(n.kids.get(0), ctx), ctx);
                return v == MISSING ? MISSING : (Object) (-(Double) v);
            }
            case "not":
                return !bool(eval(n.kids.get(0), ctx), ctx);
            case "bin":
                return binary(n, ctx);
            case "dot":
                return dot(n, ctx);
            default:
                return call(n, ctx);
        }
    }

    private Object dot(Node n, Map<OlapMember, Object> ctx) throws EssException {
        Object base = eval(n.kids.get(0), ctx);
        switch (n.text) {
            case "CHILDREN":
                return children(member(base));
            case "PARENT":
                return parent(member(base));
            case "DIMENSION":
                return dimOf(member(base));
            case "MEMBERS":
                if (base instanceof Layer) return layerMembers((Layer) base);
                return of(dimOf(member(base)), dimOf(member(base)).getSelfAndDescendants());
            case "LEVELS":
            case "GENERATIONS":
                if (n.kids.size() != 2) throw err(ERR_QUERY, n.text + " needs one number");
                return new Layer(dimOf(member(base)), n.text.equals("GENERATIONS"), intArg(n.kids.get(1), ctx));
            case "CURRENTMEMBER": {
                OlapMember d = dimOf(member(base));
                return ctx.getOrDefault(d, d);
            }
            case "FIRSTCHILD":
            case "LASTCHILD": {
                List<OlapMember> c = olap(base).getChildren();
                return c.isEmpty() ? null : c.get(n.text.equals("FIRSTCHILD") ? 0 : c.size() - 1);
            }
            default:
                return property(member(base), n.text);
        }
    }

    private Object call(Node n, Map<OlapMember, Object> ctx) throws EssException {
        String f = n.text;
        switch (f) {
            case "CHILDREN":
                return children(member(arg(n, 0, 1, ctx)));
            case "PARENT":
                return parent(member(arg(n, 0, 1, ctx)));
            case "DESCENDANTS":
                return descendants(n, ctx);
            case "LEAVES": {
                List<OlapMember> r = new ArrayList<>();
                OlapMember m = olap(arg(n, 0, 1, ctx));
                for (OlapMember x : m.getSelfAndDescendants()) if (x.isLeaf()) r.add(x);
                return of(m.getDimension(), r);
            }
            case "ANCESTOR":
                return ancestor(olap(arg(n, 0, 2, ctx)), arg(n, 1, 2, ctx));
            case "CROSSJOIN":
                return crossJoin(toSet(arg(n, 0, 2, ctx)), toSet(arg(n, 1, 2, ctx)));
            case "UNION":
            case "INTERSECT":
            case "EXCEPT":
                return combine(f, toSet(arg(n, 0, 3, ctx)), toSet(arg(n, 1, 3, ctx)), n.kids.size() > 2 && flag(n.kids.get(2)).equals("ALL"));
            case "HEAD":
            case "TAIL": {
                MSet s = toSet(arg(n, 0, 2, ctx));
                int k = n.kids.size() > 1 ? intArg(n.kids.get(1), ctx) : 1;
                k = Math.max(0, Math.min(k, s.tuples.size()));
                MSet r = new MSet();
                r.dims = s.dims;
                r.tuples.addAll(f.equals("HEAD") ? s.tuples.subList(0, k) : s.tuples.subList(s.tuples.size() - k, s.tuples.size()));
                return r;
            }
            case "HIERARCHIZE":
                return hierarchize(toSet(arg(n, 0, 2, ctx)), n.kids.size() > 1 && flag(n.kids.get(1)).equals("POST"));
            case "FILTER": {
                MSet s = toSet(arg(n, 0, 2, ctx));
                if (n.kids.size() != 2) throw err(ERR_QUERY, "FILTER needs a set and a condition");
                MSet r = new MSet();
                r.dims = s.dims;
                for (Object[] t : s.tuples) {
                    if (bool(eval(n.kids.get(1), with(ctx, t)), with(ctx, t))) r.tuples.add(t);
                }
                return r;
            }
            case "UDA": {
                OlapMember m = olap(arg(n, 0, 2, ctx));
                String uda = str(arg(n, 1, 2, ctx));
                List<OlapMember> r = new ArrayList<>();
                for (OlapMember x : m.getSelfAndDescendants()) if (hasUda(x, uda)) r.add(x);
                return of(m.getDimension(), r);
            }
            case "ISUDA":
                return hasUda(olap(arg(n, 0, 2, ctx)), str(arg(n, 1, 2, ctx)));
            case "ATTRIBUTE":
                return attribute(olap(arg(n, 0, 1, ctx)));
            case "MEMBERRANGE":
                return range(olap(arg(n, 0, 3, ctx)), olap(arg(n, 1, 3, ctx)));
            case "SUM":
            case "AVG":
            case "MIN":
            case "MAX":
            case "COUNT":
                return aggregate(n, ctx);
            case "IIF":
                if (n.kids.size() != 3) throw err(ERR_QUERY, "IIF needs three arguments");
                return bool(eval(n.kids.get(0), ctx), ctx) ? eval(n.kids.get(1), ctx) : eval(n.kids.get(2), ctx);
            case "ISEMPTY":
                return num(arg(n, 0, 1, ctx), ctx) == MISSING;
            case "HTD": case "YTD": case "STD": case "PTD": case "QTD": case "MTD": case "WTD": case "DTD":
                return toDate(olap(arg(n, 0, 1, ctx)), "HYSPQMWD".indexOf(f.charAt(0)));
            default:
                throw err(ERR_QUERY, "Unknown or unsupported MDX function " + f);
        }
    }

    private Object arg(Node n, int i, int max, Map<OlapMember, Object> ctx) throws EssException {
        if (i >= n.kids.size() || n.kids.size() > max) {
            throw err(ERR_QUERY, "Wrong number of arguments to " + n.text);
        }
        return eval(n.kids.get(i), ctx);
    }

    private int intArg(Node n, Map<OlapMember, Object> ctx) throws EssException {
        Object v = num(eval(n, ctx), ctx);
        if (v == MISSING) throw err(ERR_QUERY, "A number is expected");
        return (int) Math.round((Double) v);
    }

    private static String flag(Node n) throws EssException {
        if (!"id".equals(n.op) || n.names.size() != 1) throw err(ERR_QUERY, "A flag name is expected");
        return n.names.get(0).toUpperCase();
    }

    private String str(Object v) throws EssException {
        if (v instanceof String) return (String) v;
        if (v instanceof OlapMember || v instanceof Calc) return name(v);
        if (v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        throw err(ERR_QUERY, "A string is expected where the query has " + describe(v));
    }

    private static boolean hasUda(OlapMember m, String uda) {
        for (String u : m.getUdas()) if (u.equalsIgnoreCase(uda.trim())) return true;
        return false;
    }

    private MSet children(Object m) {
        return m instanceof Calc ? new MSet(((Calc) m).dim) : of(dimOf(m), ((OlapMember) m).getChildren());
    }

    private static Object parent(Object m) {
        return m instanceof Calc ? ((Calc) m).parent : ((OlapMember) m).getParent();
    }

    private MSet descendants(Node n, Map<OlapMember, Object> ctx) throws EssException {
        OlapMember m = olap(arg(n, 0, 3, ctx));
        List<OlapMember> all = m.getSelfAndDescendants();
        if (n.kids.size() == 1) return of(m.getDimension(), all);
        Object a = eval(n.kids.get(1), ctx);
        Layer l;
        if (a instanceof Layer) {
            l = (Layer) a;
            if (l.dim != m.getDimension()) throw err(ERR_QUERY, "DESCENDANTS of " + m.getName() + " names a layer of dimension " + l.dim.getName());
        } else {
            Object d = num(a, ctx);
            if (d == MISSING) throw err(ERR_QUERY, "DESCENDANTS needs a level, generation or distance");
            l = new Layer(m.getDimension(), true, m.getGeneration() + (int) Math.round((Double) d));
        }
        String fl = n.kids.size() > 2 ? flag(n.kids.get(2)) : "SELF";
        List<OlapMember> r = new ArrayList<>();
        for (OlapMember x : all) {
            int w = l.where(x);
            boolean in;
            switch (fl) {
                case "SELF": in = w == 0; break;
                case "AFTER": in = w > 0; break;
                case "BEFORE": in = w < 0; break;
                case "SELF_AND_AFTER": in = w >= 0; break;
                case "SELF_AND_BEFORE": in = w <= 0; break;
                case "BEFORE_AND_AFTER": in = w != 0; break;
                case "SELF_BEFORE_AFTER": in = true; break;
                case "LEAVES": in = x.isLeaf() && (w <= 0 || !l.gen); break;
                default: throw err(ERR_QUERY, "Unknown DESCENDANTS flag " + fl);
            }
            if (in) r.add(x);
        }
        return of(m.getDimension(), r);
    }

    private Object ancestor(OlapMember m, Object layer) throws EssException {
        if (layer instanceof Layer) {
            Layer l = (Layer) layer;
            if (l.dim != m.getDimension()) throw err(ERR_QUERY, "ANCESTOR of " + m.getName() + " names a layer of dimension " + l.dim.getName());
            for (OlapMember x = m; x != null; x = x.getParent()) {
                if (l.gen ? x.getGeneration() == l.n : x.getLevel() >= l.n) return x;
            }
            return null;
        }
        Object d = num(layer, null);
        OlapMember x = m;
        for (int i = d == MISSING ? 0 : (int) Math.round((Double) d); x != null && i > 0; i--) x = x.getParent();
        return x;
    }

    private MSet layerMembers(Layer l) {
        List<OlapMember> r = new ArrayList<>();
        for (OlapMember x : l.dim.getSelfAndDescendants()) if (l.where(x) == 0) r.add(x);
        return of(l.dim, r);
    }

    private MSet range(OlapMember a, OlapMember b) throws EssException {
        if (a.getDimension() != b.getDimension() || a.getGeneration() != b.getGeneration()) {
            throw err(ERR_QUERY, "A member range needs two members of one generation: " + a.getName() + ", " + b.getName());
        }
        List<OlapMember> gen = layerMembers(new Layer(a.getDimension(), true, a.getGeneration())).tuples.stream()
                .map(t -> (OlapMember) t[0]).collect(java.util.stream.Collectors.toList());
        int i = gen.indexOf(a), j = gen.indexOf(b);
        return of(a.getDimension(), gen.subList(Math.min(i, j), Math.max(i, j) + 1));
    }

    /** Members of m's generation from the first one below its period ancestor up to m (HTD ... DTD). */
    private MSet toDate(OlapMember m, int kind) {
        int gen = new int[] {1, 1, 2, 2, 2, 3, 3, 4}[kind];
        OlapMember top = m;
        while (top.getParent() != null && top.getGeneration() > gen) top = top.getParent();
        List<OlapMember> r = new ArrayList<>();
        for (OlapMember x : top.getSelfAndDescendants()) {
            if (x.getGeneration() == m.getGeneration()) {
                r.add(x);
                if (x == m) break;
            }
        }
        return of(m.getDimension(), r);
    }

    private MSet attribute(OlapMember a) throws EssException {
        if (!a.getDimension().isAttributeDimension()) {
            throw err(ERR_QUERY, a.getName() + " is not a member of an attribute dimension");
        }
        MSet r = new MSet();
        for (OlapMember x : cube.getAssociatedMembers(a)) addTo(r, single(x));
        return r;
    }

    private static MSet crossJoin(MSet a, MSet b) throws EssException {
        MSet r = new MSet();
        if (a.dims != null && b.dims != null) {
            for (OlapMember d : a.dims) {
                if (Arrays.asList(b.dims).contains(d)) throw err(ERR_QUERY, "CROSSJOIN of two sets of dimension " + d.getName());
            }
            r.dims = concat(a.dims, b.dims);
        }
        for (Object[] x : a.tuples) {
            for (Object[] y : b.tuples) r.tuples.add(concat(x, y));
        }
        return r;
    }

    private static <T> T[] concat(T[] a, T[] b) {
        T[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static MSet combine(String f, MSet a, MSet b, boolean all) throws EssException {
        if (a.dims != null && b.dims != null && !Arrays.equals(a.dims, b.dims)) {
            throw err(ERR_QUERY, f + " of sets of other dimensions: " + dimNames(a.dims) + " and " + dimNames(b.dims));
        }
        MSet r = new MSet();
        r.dims = a.dims != null ? a.dims : b.dims;
        if (f.equals("UNION")) {
            for (Object[] t : a.tuples) add(r, t, all);
            for (Object[] t : b.tuples) add(r, t, all);
        } else {
            for (Object[] t : a.tuples) {
                if (contains(b.tuples, t) == f.equals("INTERSECT")) add(r, t, all);
            }
        }
        return r;
    }

    private static void add(MSet s, Object[] t, boolean dup) {
        if (dup || !contains(s.tuples, t)) s.tuples.add(t);
    }

    private static boolean contains(List<Object[]> l, Object[] t) {
        for (Object[] x : l) if (Arrays.equals(x, t)) return true;
        return false;
    }

    private MSet hierarchize(MSet s, boolean postOrder) {
        Map<OlapMember, Integer> idx = postOrder ? post : pre;
        MSet r = new MSet();
        r.dims = s.dims;
        r.tuples.addAll(s.tuples);
        r.tuples.sort((x, y) -> {
            for (int i = 0; i < Math.min(x.length, y.length); i++) {
                int c = Integer.compare(x[i] instanceof Calc ? Integer.MAX_VALUE : idx.get(x[i]),
                        y[i] instanceof Calc ? Integer.MAX_VALUE : idx.get(y[i]));
                if (c != 0) return c;
            }
            return 0;
        });
        return r;
    }

    private Object aggregate(Node n, Map<OlapMember, Object> ctx) throws EssException {
        MSet s = toSet(arg(n, 0, 2, ctx));
        if (n.text.equals("COUNT")) return (double) s.tuples.size();
        double acc = 0;
        int count = 0;
        for (Object[] t : s.tuples) {
            Map<OlapMember, Object> c = with(ctx, t);
            Object v = n.kids.size() > 1 ? num(eval(n.kids.get(1), c), c) : num(t, ctx);
            if (v == MISSING) continue;
            double d = (Double) v;
            acc = count == 0 ? d : n.text.equals("MIN") ? Math.min(acc, d) : n.text.equals("MAX") ? Math.max(acc, d) : acc + d;
            count++;
        }
        if (count == 0) return MISSING;
        return n.text.equals("AVG") ? acc / count : acc;
    }

    private Object binary(Node n, Map<OlapMember, Object> ctx) throws EssException {
        String op = n.text;
        if (op.equals("AND") || op.equals("OR") || op.equals("XOR")) {
            boolean a = bool(eval(n.kids.get(0), ctx), ctx);
            if (op.equals("AND") && !a) return false;
            if (op.equals("OR") && a) return true;
            boolean b = bool(eval(n.kids.get(1), ctx), ctx);
            return op.equals("XOR") ? a != b : b;
        }
        Object l = eval(n.kids.get(0), ctx), r = eval(n.kids.get(1), ctx);
        if ("+-*/".contains(op)) {
            Object x = num(l, ctx), y = num(r, ctx);
            if (x == MISSING && y == MISSING) return MISSING;
            if (op.equals("+") || op.equals("-")) {
                double a = x == MISSING ? 0 : (Double) x, b = y == MISSING ? 0 : (Double) y;
                return op.equals("+") ? a + b : a - b;
            }
            if (x == MISSING || y == MISSING) return MISSING;
            if (op.equals("*")) return (Double) x * (Double) y;
            return (Double) y == 0 ? MISSING : (Object) ((Double) x / (Double) y);
        }
        int c;
        if (l instanceof String || r instanceof String) {
            String a = l instanceof String ? (String) l : str(l), b = r instanceof String ? (String) r : str(r);
            c = a.compareToIgnoreCase(b);
        } else {
            Object x = num(l, ctx), y = num(r, ctx);
            c = Double.compare(x == MISSING ? 0 : (Double) x, y == MISSING ? 0 : (Double) y);
        }
        switch (op) {
            case "=": return c == 0;
            case "<>": return c != 0;
            case "<": return c < 0;
            case ">": return c > 0;
            case "<=": return c <= 0;
            default: return c >= 0;
        }
    }

    private boolean bool(Object v, Map<OlapMember, Object> ctx) throws EssException {
        if (v instanceof Boolean) return (Boolean) v;
        Object d = num(v, ctx);
        return d != MISSING && (Double) d != 0;
    }

    /** A number (Double) or MISSING; members and tuples give the value of their cell in ctx. */
    private Object num(Object v, Map<OlapMember, Object> ctx) throws EssException {
        if (v instanceof Double || v == MISSING) return v;
        if (v instanceof Number) return ((Number) v).doubleValue();
        if (v instanceof Boolean) return (Boolean) v ? 1.0 : 0.0;
        if (v instanceof OlapMember || v instanceof Calc || v instanceof Object[]) {
            Double d = cellValue(with(ctx == null ? new HashMap<>() : ctx, v instanceof Object[] ? (Object[]) v : new Object[] {v}));
            return d == null ? MISSING : d;
        }
        if (v instanceof String) {
            try {
                return Double.valueOf(((String) v).trim());
            } catch (NumberFormatException e) {
                throw err(ERR_QUERY, "A number is expected where the query has \"" + v + "\"");
            }
        }
        throw err(ERR_QUERY, "A number is expected where the query has " + describe(v));
    }

    private static Map<OlapMember, Object> with(Map<OlapMember, Object> ctx, Object[] tuple) {
        Map<OlapMember, Object> c = new HashMap<>(ctx);
        for (Object m : tuple) c.put(dimOf(m), m);
        return c;
    }

    private Object property(Object m, String prop) throws EssException {
        switch (prop) {
            case "MEMBER_NAME":
            case "NAME":
                return outName(m);
            case "MEMBER_ALIAS":
                return alias(m);
            case "MEMBER_UNIQUE_NAME":
                return name(m);
            case "LEVEL_NUMBER":
                return m instanceof Calc ? 0L : (long) ((OlapMember) m).getLevel();
            case "GEN_NUMBER":
                return m instanceof Calc ? ((Calc) m).parent.getGeneration() + 1L : (long) ((OlapMember) m).getGeneration();
            case "SHARED_FLAG":
                return Boolean.FALSE;
            case "PARENT_UNIQUE_NAME": {
                Object par = parent(m);
                return par == null ? "" : name(par);
            }
            case "CHILDREN_CARDINALITY":
                return m instanceof Calc ? 0L : (long) ((OlapMember) m).getChildren().size();
            case "ANCESTOR_NAMES": {
                StringBuilder b = new StringBuilder();
                for (Object a = parent(m); a != null; a = ((OlapMember) a).getParent()) {
                    b.append(b.length() > 0 ? " " : "").append('"').append(name(a)).append('"');
                }
                return b.toString();
            }
            case "EMC":
                return null;          // no BPM drill-through links in the stand-in
            default:
                for (OlapMember d : cube.getDimensions()) {
                    if (d.isAttributeDimension() && d.getName().equalsIgnoreCase(prop)) {
                        String v = m instanceof OlapMember ? ((OlapMember) m).getAttributes().get(d.getName()) : null;
                        return v == null ? "" : v;
                    }
                }
                throw err(ERR_QUERY, "Unknown member property " + prop + " used in query");
        }
    }

    // ---- cells ----

    /** The value of the cell a context names (one member per dimension; missing dimensions at their root). */
    private Double cellValue(Map<OlapMember, Object> ctx) throws EssException {
        Calc best = null;
        for (Object m : ctx.values()) {
            if (m instanceof Calc && (best == null || ((Calc) m).solve > best.solve)) best = (Calc) m;
        }
        if (best != null) {
            if (++depth > 64) {
                depth = 0;
                throw err(ERR_QUERY, "Calculated member " + best.name + " refers to itself");
            }
            try {
                Object v = num(eval(best.expr, ctx), ctx);
                return v == MISSING ? null : (Double) v;
            } finally {
                depth = Math.max(0, depth - 1);
            }
        }
        int n = cube.getBaseDimensionCount();
        OlapMember[] combo = new OlapMember[n];
        List<OlapMember> attrs = new ArrayList<>();
        for (Object o : ctx.values()) {
            OlapMember m = (OlapMember) o;
            if (m.getDimension().isAttributeDimension()) {
                if (m.getParent() != null) attrs.add(m);
            } else {
                combo[m.getDimensionIndex()] = m;
            }
        }
        return attrs.isEmpty() ? cube.getValue(combo) : attributeValue(combo, attrs);
    }

    /** Sum over the level-0 members that carry the attribute members of the context. */
    private Double attributeValue(OlapMember[] combo, List<OlapMember> attrs) throws EssException {
        List<List<OlapMember>> choices = new ArrayList<>();
        for (int i = 0; i < combo.length; i++) choices.add(null);
        for (OlapMember a : attrs) {
            String dim = a.getDimension().getName();
            for (int i = 0; i < combo.length; i++) {
                OlapMember top = combo[i] != null ? combo[i] : cube.getDimensions().get(i);
                List<OlapMember> l = new ArrayList<>();
                boolean associated = false;
                for (OlapMember x : top.getDimension().getSelfAndDescendants()) {
                    String v = x.getAttributes().get(dim);
                    associated |= v != null;
                    if (cube.isAssociated(x, a) && x.isSameOrDescendantOf(top)
                            && (choices.get(i) == null || choices.get(i).contains(x))) l.add(x);
                }
                if (associated) choices.set(i, l);
            }
        }
        double sum = 0;
        boolean any = false;
        int[] idx = new int[combo.length];
        for (int i = 0; i < combo.length; i++) if (choices.get(i) != null && choices.get(i).isEmpty()) return null;
        while (true) {
            OlapMember[] c = combo.clone();
            for (int i = 0; i < c.length; i++) if (choices.get(i) != null) c[i] = choices.get(i).get(idx[i]);
            Double v = cube.getValue(c);
            if (v != null) {
                sum += v;
                any = true;
            }
            int i = 0;
            while (i < c.length && (choices.get(i) == null || ++idx[i] == choices.get(i).size())) {
                if (choices.get(i) != null) idx[i] = 0;
                i++;
            }
            if (i == c.length) break;
        }
        return any ? sum : null;
    }

    private EssMdDataSet evaluate(List<AxisSpec> specs, Node where, List<String> slicerProps) throws EssException {
        specs.sort(Comparator.comparingInt(a -> a.number));
        for (int i = 0; i < specs.size(); i++) {
            if (specs.get(i).number != i) {
                throw err(ERR_QUERY, "Axis " + i + " is missing or an axis is named twice in the query");
            }
        }
        // the slicer: the WHERE tuple
        Map<OlapMember, Object> ctx = new LinkedHashMap<>();
        Object[] slicer = new Object[0];
        if (where != null) {
            MSet w = toSet(eval(where, new HashMap<>()));
            if (w.tuples.size() != 1) throw err(ERR_QUERY, "The WHERE clause must name one tuple");
            slicer = w.tuples.get(0);
        }
        for (Object m : slicer) ctx.put(dimOf(m), m);
        List<MSet> axes = new ArrayList<>();
        Set<OlapMember> used = new LinkedHashSet<>();
        for (AxisSpec a : specs) {
            MSet s = toSet(eval(a.set, ctx));
            if (s.dims == null) s.dims = new OlapMember[0];
            for (OlapMember d : s.dims) {
                if (!used.add(d) || ctx.containsKey(d)) {
                    throw err(ERR_QUERY, "Dimension " + d.getName() + " is used on more than one axis or in the slicer");
                }
            }
            axes.add(s);
        }
        // dimensions on no axis are in the slicer at their root
        List<Object> slicerMembers = new ArrayList<>();
        for (OlapMember d : cube.getDimensions()) {
            if (ctx.containsKey(d)) slicerMembers.add(ctx.get(d));
            else if (!used.contains(d) && !d.isAttributeDimension()) slicerMembers.add(d);
        }
        for (Object m : slicerMembers) ctx.put(dimOf(m), m);
        // all cells, then NON EMPTY drops the tuples whose cells are all missing
        int[] counts = new int[axes.size()];
        long total = 1;
        for (int i = 0; i < counts.length; i++) {
            counts[i] = axes.get(i).tuples.size();
            total *= counts[i];
        }
        if (total > 1_000_000) throw err(ERR_QUERY, "The query asks for too many cells (" + total + ")");
        Double[] values = new Double[(int) total];
        int[] infos = new int[values.length];
        boolean[][] keep = new boolean[axes.size()][];
        for (int i = 0; i < counts.length; i++) {
            keep[i] = new boolean[counts[i]];
            if (!specs.get(i).nonEmpty) Arrays.fill(keep[i], true);
        }
        for (int cell = 0; cell < values.length; cell++) {
            Map<OlapMember, Object> c = new HashMap<>(ctx);
            int[] pos = position(cell, counts);
            for (int a = 0; a < pos.length; a++) c = with(c, axes.get(a).tuples.get(pos[a]));
            values[cell] = cellValue(c);
            infos[cell] = cellInfo(c.values());
            if (values[cell] != null) {
                for (int a = 0; a < pos.length; a++) keep[a][pos[a]] = true;
            }
        }
        // the result: slicer axis first, then the axes in their order
        EssMdDataSet.Axis[] out = new EssMdDataSet.Axis[axes.size() + 1];
        out[0] = axis(slicerMembers.stream().map(MdxEngine::dimOf).toArray(OlapMember[]::new), slicerProps, true);
        out[0].addTuple(members(slicerMembers.toArray(), slicerProps));
        int[] kept = new int[axes.size()];
        for (int a = 0; a < axes.size(); a++) {
            out[a + 1] = axis(axes.get(a).dims, specs.get(a).props, false);
            for (int t = 0; t < counts[a]; t++) {
                if (keep[a][t]) {
                    out[a + 1].addTuple(members(axes.get(a).tuples.get(t), specs.get(a).props));
                    kept[a]++;
                }
            }
        }
        long n = 1;
        for (int k : kept) n *= k;
        EssMdDataSet ds = new EssMdDataSet(out, (int) n);
        int o = 0;
        for (int cell = 0; cell < values.length; cell++) {
            int[] pos = position(cell, counts);
            boolean in = true;
            for (int a = 0; a < pos.length; a++) in &= keep[a][pos[a]];
            if (in) {
                String v = values[cell] == null ? null : format(values[cell]);
                ds.setCell(o++, v, v, IEssMdDataSet.TYPE_DOUBLE, infos[cell], null);
            }
        }
        return ds;
    }

    private static int[] position(int cell, int[] counts) {
        int[] pos = new int[counts.length];
        for (int a = 0; a < counts.length; a++) {
            pos[a] = cell % counts[a];
            cell /= counts[a];
        }
        return pos;
    }

    private static int cellInfo(Iterable<Object> members) {
        int info = 0;
        for (Object m : members) {
            if (m instanceof Calc) {
                info |= IEssMdDataSet.CELL_CALCED_MEMBER | IEssMdDataSet.CELL_READONLY;
            } else {
                OlapMember x = (OlapMember) m;
                if (x.isDynamicCalc() || x.getFormula() != null) info |= IEssMdDataSet.CELL_DYNAMIC_CALC;
            }
        }
        return info;
    }

    private EssMdDataSet.Axis axis(OlapMember[] dims, List<String> props, boolean slicer) throws EssException {
        EssMdDataSet.Member[] head = new EssMdDataSet.Member[dims.length];
        for (int i = 0; i < dims.length; i++) {
            head[i] = new EssMdDataSet.Member(dims[i].getName(), dims[i].getName(), false);
            for (String pr : props) head[i].setProperty(pr, property(dims[i], pr));
        }
        return new EssMdDataSet.Axis(head, slicer);
    }

    private EssMdDataSet.Member[] members(Object[] tuple, List<String> props) throws EssException {
        EssMdDataSet.Member[] r = new EssMdDataSet.Member[tuple.length];
        for (int i = 0; i < tuple.length; i++) {
            r[i] = new EssMdDataSet.Member(outName(tuple[i]), dimOf(tuple[i]).getName(), false);
            for (String pr : props) r[i].setProperty(pr, property(tuple[i], pr));
        }
        return r;
    }

    /** A cell value as text, written as the grid operations write their cells' numbers. */
    static String format(double v) {
        return Double.toString(v);
    }
}
