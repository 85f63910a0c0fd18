// Stand-in for the outside OLAP server API: outline and member queries of the in-memory server (member records,
// member selections, generations/levels, aliases, UDAs, attributes, dimension and cube information).
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.metadata.EssOutlineProperties;
import com.ralnetia.api.metadata.IEssMember;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

public final class OlapMetaData {
    public static final int ERR_NO_MEMBER = 1060045;      // member (or dimension) does not exist
    public static final int ERR_AMBIGUOUS = 1200618;      // an alias names several members
    public static final int ERR_BAD_QUERY = 1060046;      // unknown query type or malformed selection
    public static final int ERR_NO_TABLE = 1060104;       // alias table does not exist

    // member query types (essOtlQueryMembersByName)
    static final int CHILDREN = 1, DESCENDANTS = 2, BOTTOMLEVEL = 3, SIBLINGS = 4, SAMELEVEL = 5,
            SAMEGENERATION = 6, PARENT = 7, DIMENSION = 8, NAMEDGENERATION = 9, NAMEDLEVEL = 10, SEARCH = 11,
            WILDSEARCH = 12, USERATTRIBUTE = 13, ANCESTORS = 14, DTSMEMBERS = 15, DIMUSERATTRIBUTES = 16,
            INDEPDIMS = 17, CONTINUOUSINDEP = 19, DISCRETEINDEP = 20, COMMENT = 1520, UDA = 16777216, FORMULA = 33554432;
    // query options (bit mask)
    static final int MEMBERSONLY = 1, ALIASESONLY = 2, COUNTONLY = 8;

    private OlapMetaData() { }

    // ---- connections ----

    /** The connection of a member-selection (or main) handle; else the main connection behind ctx. */
    static EssMainConnectionContext connection(Object ctx, long h) throws EssException {
        if (h != 0L) return EssMainConnectionContext.lookup(h);
        if (ctx instanceof EssMainConnectionContext) return (EssMainConnectionContext) ctx;
        EssMainConnectionContext c = EssMainConnectionContext.forCubeView(ctx);
        if (c == null) throw EssMainConnectionContext.error(EssMainConnectionContext.ERR_BAD_HANDLE, "Not connected");
        return c;
    }

    static OlapCube cube(Object ctx, long h) throws EssException {
        return connection(ctx, h).getActiveOlapCube();
    }

    // ---- member records ----

    /** The member named by name or alias (case-insensitive); an error if there is none. */
    public static OlapMember member(OlapCube c, String name) throws EssException {
        OlapMember m = find(c, name);
        if (m == null) throw EssMainConnectionContext.error(ERR_NO_MEMBER, "Member " + name + " does not exist");
        return m;
    }

    /** Name first, then alias in any table; an alias naming two members is an error. null if none. */
    public static OlapMember find(OlapCube c, String name) throws EssException {
        if (name == null) return null;
        String s = name.trim();
        if (s.length() > 1 && s.startsWith("[") && s.endsWith("]")) s = s.substring(1, s.length() - 1);
        OlapMember m = c.getMember(s);
        if (m != null) return m;
        for (OlapMember x : c.getAllMembers()) {
            if (x.getAliases().values().stream().anyMatch(s::equalsIgnoreCase)) {
                if (m != null && m != x) {
                    throw EssMainConnectionContext.error(ERR_AMBIGUOUS, "Alias " + name + " names more than one member");
                }
                m = x;
            }
        }
        return m;
    }

    /** Dimension category: 0 none, 1 accounts, 2 time, 6 attribute. */
    static short category(OlapMember m) {
        switch (m.getDimensionType()) {
            case "accounts": return 1;
            case "time": return 2;
            case "attribute": return 6;
            default: return 0;
        }
    }

    /** Type code of an attribute dimension's members: 9 boolean, 8 numeric, 10 string; "0" for other members. */
    static String attributeType(OlapMember m) {
        if (!m.getDimension().isAttributeDimension()) return "0";
        boolean bool = true, num = true;
        for (OlapMember x : m.getDimension().getDescendants()) {
            if (!x.isLeaf()) continue;
            bool &= x.getName().equalsIgnoreCase("True") || x.getName().equalsIgnoreCase("False");
            num &= x.getName().matches("-?[0-9]+(\\.[0-9]+)?");
        }
        return bool ? "9" : num ? "8" : "10";
    }

    /** The record of a member; defaultAlias is its alias in the given table. */
    public static EssMemberProperties props(OlapCube c, OlapMember m, String aliasTable) {
        OlapMember d = m.getDimension();
        boolean dense = "time".equals(d.getDimensionType()) || "accounts".equals(d.getDimensionType());
        short share = (short) (m.isLabelOnly() ? 2 : m.isDynamicCalc() ? 4 : 0);   // 0 stored, 2 label only, 4 dynamic
        EssMemberProperties p = new EssMemberProperties(m.getNumber(), m.getName(), (short) m.getLevel(),
                (short) m.getGeneration(),
                (short) IEssMember.EEssConsolidationType.sm_fromChar(m.getConsolidation()).intValue(), m.isTwoPass(),
                m.isExpense(), (short) 0, null, (short) 0, (short) 0, share, (short) (dense ? 0 : 1), category(m),
                category(m), null, m.getChildren().size(), d.getName(), !m.getAttributes().isEmpty(),
                new String[] { attributeType(m), d.isAttributeDimension() ? m.getName() : "" }, false, false,
                m.getNumber(), m.getDimensionIndex() + 1, false, (short) 0, (short) 0, (short) 0, false, m.getName(),
                String.valueOf(m.getNumber()), null, false);
        p.defaultAlias = m.getAlias(aliasTable == null ? "Default" : aliasTable);
        String[] tables = c.getAliasTables();
        p.aliases = new String[tables.length];
        for (int i = 0; i < tables.length; i++) p.aliases[i] = m.getAlias(tables[i]);
        p.udas = m.getUdas().toArray(new String[0]);
        p.formula = m.getFormula();
        p.lastFormula = m.getFormula();
        p.ParentMbrName = m.getParent() == null ? null : m.getParent().getName();
        p.ChildMbrName = m.isLeaf() ? null : m.getChildren().get(0).getName();
        p.PrevMbrName = m.getPreviousSibling() == null ? null : m.getPreviousSibling().getName();
        p.NextMbrName = m.getNextSibling() == null ? null : m.getNextSibling().getName();
        p.attrAssocnLevel = 0;          // attributes are associated with level-0 members
        p.ucSolveOrder = (short) m.getSolveOrder();
        return p;
    }

    static Object[] result(OlapCube c, List<OlapMember> found, String aliasTable, boolean countOnly, int start,
            int max) {
        int from = Math.max(0, Math.min(start, found.size()));
        int to = max <= 0 ? found.size() : (int) Math.min(found.size(), (long) from + max);
        List<OlapMember> page = countOnly ? List.of() : found.subList(from, to);
        long[] handles = new long[page.size()];
        EssMemberProperties[] props = new EssMemberProperties[page.size()];
        for (int i = 0; i < page.size(); i++) {
            handles[i] = page.get(i).getNumber();
            props[i] = props(c, page.get(i), aliasTable);
        }
        return new Object[] { handles, props.length == 0 ? null : props, found.size() };
    }

    // ---- essOtlQueryMembersByName ----

    /**
     * Members related to a member by the query type. member: the member (or, when it is empty, the dimension
     * named by dim); input1/input2: the search pattern, generation/level name, UDA or formula pattern.
     * Returns {long[] handles, EssMemberProperties[] (null when none), Integer total count}.
     */
    static Object[] queryMembersByName(Object ctx, long h, String member, int type, int options, String dim,
            String input1, String input2, int start, int max) throws EssException {
        EssMainConnectionContext conn = connection(ctx, h);
        OlapCube c = conn.getActiveOlapCube();
        boolean search = type == SEARCH || type == WILDSEARCH;     // there member is the pattern
        OlapMember m = empty(member) || search ? null : member(c, member);
        OlapMember scope = !empty(dim) ? member(c, dim).getDimension() : null;
        OlapMember base = m != null ? m : scope;
        String pattern = !empty(input1) ? input1 : member;
        List<OlapMember> out = new ArrayList<>();
        switch (type) {
            case CHILDREN:
                out.addAll(base == null ? c.getDimensions() : base.getChildren());
                break;
            case DESCENDANTS:
                out.addAll(need(base, member).getDescendants());
                break;
            case BOTTOMLEVEL:
                for (OlapMember x : need(base, member).getDescendants()) if (x.isLeaf()) out.add(x);
                break;
            case SIBLINGS:
                if (need(base, member).getParent() != null) {
                    for (OlapMember x : base.getParent().getChildren()) if (x != base) out.add(x);
                }
                break;
            case SAMELEVEL:
            case SAMEGENERATION:
                need(base, member);
                for (OlapMember x : base.getDimension().getSelfAndDescendants()) {
                    if (type == SAMELEVEL ? x.getLevel() == base.getLevel() : x.getGeneration() == base.getGeneration()) {
                        out.add(x);
                    }
                }
                break;
            case PARENT:
                if (need(base, member).getParent() != null) out.add(base.getParent());
                break;
            case DIMENSION:
                out.add(need(base, member).getDimension());
                break;
            case ANCESTORS:
                out.addAll(need(base, member).getAncestors());
                break;
            case NAMEDGENERATION:
            case NAMEDLEVEL: {
                OlapMember d = need(base, member).getDimension();
                int n = layerNumber(d, type == NAMEDLEVEL, input1);
                for (OlapMember x : d.getSelfAndDescendants()) {
                    if ((type == NAMEDLEVEL ? x.getLevel() : x.getGeneration()) == n) out.add(x);
                }
                break;
            }
            case SEARCH:
            case WILDSEARCH:
                if (empty(pattern)) throw EssMainConnectionContext.error(ERR_BAD_QUERY, "No search string");
                Pattern p = wildcard(pattern);
                for (OlapMember x : scope(c, scope)) {
                    boolean byName = (options & ALIASESONLY) == 0 || (options & MEMBERSONLY) != 0;
                    boolean byAlias = (options & MEMBERSONLY) == 0 || (options & ALIASESONLY) != 0;
                    if (byName && p.matcher(x.getName()).matches()
                            || byAlias && x.getAliases().values().stream().anyMatch(a -> p.matcher(a).matches())) {
                        out.add(x);
                    }
                }
                break;
            case USERATTRIBUTE:
            case UDA:
            case DIMUSERATTRIBUTES:
                for (OlapMember x : m != null ? m.getDescendants() : scope(c, scope)) {
                    if (empty(input1) ? !x.getUdas().isEmpty()
                            : x.getUdas().stream().anyMatch(input1.trim()::equalsIgnoreCase)) out.add(x);
                }
                break;
            case FORMULA:
                Pattern f = empty(input1) ? null : wildcard(input1);
                for (OlapMember x : scope(c, base == null ? null : base.getDimension())) {
                    if (x.getFormula() != null && (f == null || f.matcher(x.getFormula()).matches())) out.add(x);
                }
                break;
            case INDEPDIMS:         // independent dimensions of a varying attribute dimension
            case CONTINUOUSINDEP:
                for (String n : need(base, member).getDimension().getIndependentDimensions()) out.add(member(c, n));
                break;
            case COMMENT:           // the stand-in's members carry no comments
            case DTSMEMBERS:        // nor dynamic time series
            case DISCRETEINDEP:     // and its independent dimensions are all continuous
                break;
            default:
                throw EssMainConnectionContext.error(ERR_BAD_QUERY, "Unknown member query type " + type);
        }
        return result(c, out, conn.getAliasTable(), (options & COUNTONLY) != 0, start, max);
    }

    private static OlapMember need(OlapMember base, String member) throws EssException {
        if (base == null) throw EssMainConnectionContext.error(ERR_BAD_QUERY, "No member given for the query");
        return base;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static List<OlapMember> scope(OlapCube c, OlapMember dim) {
        return dim == null ? c.getAllMembers() : dim.getSelfAndDescendants();
    }

    /** Case-insensitive whole-string pattern with * (any text) and ? (one character). */
    static Pattern wildcard(String s) {
        StringBuilder sb = new StringBuilder();
        for (char ch : s.trim().toCharArray()) {
            sb.append(ch == '*' ? ".*" : ch == '?' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    // ---- generations and levels ----

    static int depth(OlapMember dim, boolean levels) {
        int n = 0;
        for (OlapMember x : dim.getSelfAndDescendants()) n = Math.max(n, levels ? x.getLevel() : x.getGeneration());
        return levels ? n + 1 : n;
    }

    /** Name of generation/level n: "Gen<n>,<dim>" / "Lev<n>,<dim>" (the stand-in's outlines name none). */
    static String layerName(OlapMember dim, boolean level, int n) {
        return (level ? "Lev" : "Gen") + n + "," + dim.getName();
    }

    /** Generation/level number of a layer given by its name or number. */
    static int layerNumber(OlapMember dim, boolean level, String name) throws EssException {
        int count = depth(dim, level);
        for (int n = level ? 0 : 1; n <= (level ? count - 1 : count); n++) {
            if (name != null && (name.trim().equalsIgnoreCase(layerName(dim, level, n)) || name.trim().equals("" + n))) {
                return n;
            }
        }
        throw EssMainConnectionContext.error(ERR_NO_MEMBER, (level ? "Level " : "Generation ") + name
                + " does not exist in dimension " + dim.getName());
    }

    /** Four strings a layer: number, dimension, name, number of members of the layer. */
    static String[] layerNames(Object ctx, long h, String dim, boolean level) throws EssException {
        OlapMember d = member(cube(ctx, h), dim).getDimension();
        List<String> out = new ArrayList<>();
        int count = depth(d, level);
        for (int i = 0; i < count; i++) {
            int n = level ? i : i + 1;
            long k = d.getSelfAndDescendants().stream()
                    .filter(x -> (level ? x.getLevel() : x.getGeneration()) == n).count();
            out.addAll(List.of(String.valueOf(n), d.getName(), layerName(d, level, n), String.valueOf(k)));
        }
        return out.toArray(new String[0]);
    }

    // ---- essOtlQueryMembersEx ----

    /**
     * One row {long[] handles, EssMemberProperties[]} a selection. A selection is a list (blank or comma
     * separated) of member names (plain or in double quotes) and functions @MEMBER, @CHILDREN, @ICHILDREN,
     * @DESCENDANTS, @IDESCENDANTS, @PARENT, @ANCESTORS, @SIBLINGS, @LEVMBRS(m,n), @GENMBRS(m,n), @UDA(dim,uda),
     * @ATTRIBUTE(attribute member); AND/OR/NOT and parentheses combine them. Names that match no member are
     * left out. limits[i] caps the number of members of row i.
     */
    static Object[][] queryMembersEx(Object ctx, long h, String fields, String[] selections, int[] limits)
            throws EssException {
        EssMainConnectionContext conn = connection(ctx, h);
        OlapCube c = conn.getActiveOlapCube();
        Object[][] rows = new Object[selections.length][];
        for (int i = 0; i < selections.length; i++) {
            List<OlapMember> found = new ArrayList<>(new Selection(c, selections[i]).parse());
            Object[] r = result(c, found, conn.getAliasTable(), false, 0, limits != null && i < limits.length ? limits[i] : 0);
            rows[i] = new Object[] { r[0], r[1] };
        }
        return rows;
    }

    /** Parser of member selection strings. */
    private static final class Selection {
        private final OlapCube c;
        private final String s;
        private int pos;

        Selection(OlapCube c, String s) {
            this.c = c;
            this.s = s == null ? "" : s;
        }

        Set<OlapMember> parse() throws EssException {
            Set<OlapMember> r = or();
            skip();
            if (pos < s.length()) throw bad();
            return r;
        }

        private Set<OlapMember> or() throws EssException {
            Set<OlapMember> r = and();
            while (true) {
                skip();
                if (pos < s.length() && s.charAt(pos) == ',') {
                    pos++;
                } else if (!word("OR") && (pos >= s.length() || s.charAt(pos) == ')' || peekWord("AND"))) {
                    return r;
                }
                r.addAll(and());
            }
        }

        private Set<OlapMember> and() throws EssException {
            Set<OlapMember> r = term();
            while (word("AND")) r.retainAll(term());
            return r;
        }

        private Set<OlapMember> term() throws EssException {
            skip();
            if (word("NOT")) {
                Set<OlapMember> r = new LinkedHashSet<>(c.getAllMembers());
                r.removeAll(term());
                return r;
            }
            if (pos < s.length() && s.charAt(pos) == '(') {
                pos++;
                Set<OlapMember> r = or();
                expect(')');
                return r;
            }
            if (pos < s.length() && s.charAt(pos) == '@') {
                int st = ++pos;
                while (pos < s.length() && Character.isLetterOrDigit(s.charAt(pos))) pos++;
                String fn = s.substring(st, pos).toUpperCase(Locale.ROOT);
                expect('(');
                List<String> args = new ArrayList<>();
                do {
                    args.add(name());
                    skip();
                } while (pos < s.length() && s.charAt(pos) == ',' && pos++ >= 0);
                expect(')');
                return function(fn, args);
            }
            String n = name();
            Set<OlapMember> r = new LinkedHashSet<>();
            OlapMember m = find(c, n);
            if (m != null) r.add(m);
            return r;
        }

        private Set<OlapMember> function(String fn, List<String> args) throws EssException {
            Set<OlapMember> r = new LinkedHashSet<>();
            OlapMember m = find(c, args.get(0));
            if (m == null && !fn.equals("MEMBER") && !fn.equals("ATTRIBUTE")) {
                throw EssMainConnectionContext.error(ERR_NO_MEMBER, "Member " + args.get(0) + " does not exist");
            }
            if (m == null) return r;
            switch (fn) {
                case "MEMBER": r.add(m); break;
                case "ICHILDREN": r.add(m); r.addAll(m.getChildren()); break;
                case "CHILDREN": r.addAll(m.getChildren()); break;
                case "IDESCENDANTS": r.add(m); r.addAll(m.getDescendants()); break;
                case "DESCENDANTS": r.addAll(m.getDescendants()); break;
                case "PARENT": if (m.getParent() != null) r.add(m.getParent()); break;
                case "ANCESTORS": r.addAll(m.getAncestors()); break;
                case "SIBLINGS":
                    if (m.getParent() != null) m.getParent().getChildren().stream().filter(x -> x != m).forEach(r::add);
                    break;
                case "LEVMBRS":
                case "GENMBRS": {
                    boolean lev = fn.equals("LEVMBRS");
                    int n = layerNumber(m.getDimension(), lev, args.size() > 1 ? args.get(1) : null);
                    m.getDimension().getSelfAndDescendants().stream()
                            .filter(x -> (lev ? x.getLevel() : x.getGeneration()) == n).forEach(r::add);
                    break;
                }
                case "UDA": {
                    String uda = args.size() > 1 ? args.get(1) : "";
                    m.getDimension().getSelfAndDescendants().stream()
                            .filter(x -> x.getUdas().stream().anyMatch(uda::equalsIgnoreCase)).forEach(r::add);
                    break;
                }
                case "ATTRIBUTE":
                    r.addAll(c.getAssociatedMembers(m));
                    break;
                default:
                    throw EssMainConnectionContext.error(ERR_BAD_QUERY, "Unknown member selection function @" + fn);
            }
            return r;
        }

        /** A member name: in double quotes, or plain up to a delimiter. */
        private String name() throws EssException {
            skip();
            if (pos < s.length() && s.charAt(pos) == '"') {
                int e = s.indexOf('"', pos + 1);
                if (e < 0) throw bad();
                String n = s.substring(pos + 1, e);
                pos = e + 1;
                return n;
            }
            int st = pos;
            while (pos < s.length() && ",()\"".indexOf(s.charAt(pos)) < 0 && !Character.isWhitespace(s.charAt(pos))) pos++;
            if (st == pos) throw bad();
            return s.substring(st, pos);
        }

        private boolean peekWord(String w) {
            skip();
            int e = pos + w.length();
            return s.regionMatches(true, pos, w, 0, w.length())
                    && (e >= s.length() || Character.isWhitespace(s.charAt(e)) || s.charAt(e) == '(' || s.charAt(e) == '@');
        }

        private boolean word(String w) {
            if (!peekWord(w)) return false;
            pos += w.length();
            return true;
        }

        private void expect(char ch) throws EssException {
            skip();
            if (pos >= s.length() || s.charAt(pos) != ch) throw bad();
            pos++;
        }

        private void skip() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) pos++;
        }

        private EssException bad() {
            return EssMainConnectionContext.error(ERR_BAD_QUERY, "Malformed member selection at " + pos + ": " + s);
        }
    }

    // ---- outline ----

    static EssOutlineProperties outlineInfo(Object ctx, long h) throws EssException {
        OlapCube c = cube(ctx, h);
        EssOutlineProperties p = new EssOutlineProperties();
        p.outlineType = 0;                  // one plain (not shared-level, not unique-name-free) outline
        p.outlineNameType = 0;
        p.caseSensitive = false;            // names are matched ignoring case
        Set<String> seen = new java.util.HashSet<>();
        for (OlapMember m : c.getAllMembers()) p.nonUniqueName |= !seen.add(m.getName().toLowerCase(Locale.ROOT));
        p.enableMemberType = false;
        p.varyingAttrs = c.getDimensions().stream().anyMatch(d -> !d.getIndependentDimensions().isEmpty());
        p.aliasTables = c.getAliasTables();
        return p;
    }

    static String alias(Object ctx, long h, long hMbr, String table) throws EssException {
        OlapCube c = cube(ctx, h);
        OlapMember m = byHandle(c, hMbr);
        return m.getAlias(table(c, table));
    }

    static OlapMember byHandle(OlapCube c, long hMbr) throws EssException {
        for (OlapMember m : c.getAllMembers()) if (m.getNumber() == hMbr) return m;
        throw EssMainConnectionContext.error(ERR_NO_MEMBER, "Invalid member handle " + hMbr);
    }

    /** The alias table's name as the cube spells it; error if unknown. */
    static String table(OlapCube c, String table) throws EssException {
        if (table == null) return "Default";
        for (String t : c.getAliasTables()) if (t.equalsIgnoreCase(table.trim())) return t;
        throw EssMainConnectionContext.error(ERR_NO_TABLE, "Alias table " + table + " does not exist");
    }

    // ---- main-API information calls (EssOrbPluginDirect) ----

    /** The cube app/cube, checked on a logged-in handle. */
    static OlapCube cubeOf(long h, String app, String cube) throws EssException {
        EssMainConnectionContext.lookup(h);
        return EssMainConnectionContext.cube(app, cube);
    }

    /** Access mask of a user to a cube: administrators design (0x137), other users read and write (0x113). */
    static int[] databaseAccess(long h, String user, String app, String cube) throws EssException {
        cubeOf(h, app, cube);
        EssMainConnectionContext.knownUser(user);
        return new int[] { OlapServer.get().isAdmin(user) ? 0x137 : 0x113 };
    }

    /** {attribute member, attribute dimension, type, value} for each attribute associated with the member. */
    static String[][] associatedAttributes(long h, String member) throws EssException {
        OlapCube c = EssMainConnectionContext.lookup(h).getActiveOlapCube();
        OlapMember m = member(c, member);
        List<String[]> out = new ArrayList<>();
        for (java.util.Map.Entry<String, String> e : m.getAttributes().entrySet()) {
            OlapMember a = c.getMember(e.getValue());
            String type = a == null ? "String" : switch (attributeType(a)) {
                case "9" -> "Boolean";
                case "8" -> "Numeric";
                default -> "String";
            };
            out.add(new String[] { e.getValue(), e.getKey(), type, e.getValue() });
        }
        return out.toArray(new String[0][]);
    }

    /** Distinct UDAs of a dimension's members (criteria[2]: the dimension; every dimension when null). */
    static String[] dimensionUdas(Object ctx, long h, String[] criteria) throws EssException {
        OlapCube c = cube(ctx, h);
        String dim = criteria != null && criteria.length > 2 ? criteria[2] : null;
        Set<String> out = new LinkedHashSet<>();
        for (OlapMember x : scope(c, empty(dim) ? null : member(c, dim).getDimension())) out.addAll(x.getUdas());
        return out.toArray(new String[0]);
    }

    /** For each generation of the dimension, the time-period type of that generation (0: none defined). */
    static int[] generationInfo(Object ctx, long h, String dim, int gen) throws EssException {
        OlapMember d = member(cube(ctx, h), dim).getDimension();
        int n = depth(d, false);
        if (gen < 0 || gen > n) {
            throw EssMainConnectionContext.error(ERR_NO_MEMBER, "Generation " + gen + " does not exist in " + d.getName());
        }
        return new int[gen == 0 ? n : 1];   // the stand-in's outlines define no time-period types
    }

    /**
     * Attribute query: for an attribute member (or attribute dimension), the base members associated with it;
     * for a base member, its attribute members (of attrDim only, when given). Comparison operators are not
     * supported by the stand-in: the values, if any, must name the attribute members to keep.
     * Returns {long[] handles, EssMemberProperties[], EssVAValiditySet[] (none: no perspectives), Integer count}.
     */
    static Object[] queryAttributes(Object ctx, long h, String member, String[] values, String attrDim, int start,
            int max) throws EssException {
        EssMainConnectionContext conn = connection(ctx, h);
        OlapCube c = conn.getActiveOlapCube();
        OlapMember m = member(c, member);
        List<OlapMember> out = new ArrayList<>();
        if (m.getDimension().isAttributeDimension()) {
            out.addAll(c.getAssociatedMembers(m));
        } else {
            for (java.util.Map.Entry<String, String> e : m.getAttributes().entrySet()) {
                boolean keep = (empty(attrDim) || e.getKey().equalsIgnoreCase(attrDim.trim()))
                        && (values == null || values.length == 0
                            || java.util.Arrays.stream(values).anyMatch(e.getValue()::equalsIgnoreCase));
                if (keep && c.getMember(e.getValue()) != null) out.add(c.getMember(e.getValue()));
            }
        }
        Object[] r = result(c, out, conn.getAliasTable(), false, start, max);
        return new Object[] { r[0], r[1], new com.ralnetia.api.metadata.EssVAValiditySet[0], r[2] };
    }
}
