// Stand-in for the BI server's JDBC driver: the logical SQL of the stand-in BI server. It turns a logical query
// (SELECT Table.Column, ... FROM SubjectArea [WHERE ...] [ORDER BY ...]: measures are summed over the dimension
// columns, the tables are joined through the fact table) and the server's procedure calls ({? = CALL p(a,,b)},
// ?={CALL p(...)}, CALL p(...)) into SQL that its H2 database runs.
package oracle.bi.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class AnaSql {
    static final int WORD = 0, QUOTED = 1, STRING = 2, SYMBOL = 3;

    record Tok(int kind, String text, int start, int end) {
        boolean is(String word) { return kind == WORD && text.equalsIgnoreCase(word); }
        boolean sym(char c) { return kind == SYMBOL && text.charAt(0) == c; }
        boolean ident() { return kind == WORD || kind == QUOTED; }
    }

    /** A parsed logical query. */
    static final class Query {
        AnaCatalog catalog;
        final List<AnaCatalog.Column> select = new ArrayList<>();
        String where;
        final Set<AnaCatalog.Table> whereTables = new LinkedHashSet<>();
        final List<String> orderBy = new ArrayList<>();   // label, then " DESC" when descending
    }

    private AnaSql() {
    }

    /** The SQL for the H2 database of a statement written to the BI server. */
    static String translate(Connection c, String sql) throws SQLException {
        if (sql == null) throw error(27002, "Empty statement");
        String s = sql.trim();
        while (s.endsWith(";")) s = s.substring(0, s.length() - 1).trim();
        List<Tok> t = lex(s);
        if (t.isEmpty()) throw error(27002, "Empty statement");
        if (t.get(0).is("SELECT")) return physical(parse(c, s, t));
        if (t.get(0).is("CALL") || t.get(0).sym('{') || t.get(0).sym('?')) return call(s, t);
        throw error(27002, "Near <" + t.get(0).text() + ">: Syntax error");
    }

    // {? = CALL name(a,,b)} and ?={CALL name(...)} become CALL name(a,NULL,b)
    private static String call(String s, List<Tok> t) throws SQLException {
        int i = 0;
        while (i < t.size() && (t.get(i).sym('{') || t.get(i).sym('?') || t.get(i).sym('='))) i++;
        if (i + 1 >= t.size() || !t.get(i).is("CALL") || !t.get(i + 1).ident()) throw error(27002, "Syntax error in procedure call: " + s);
        String name = t.get(i + 1).text();
        List<String> args = new ArrayList<>();
        i += 2;
        if (i < t.size() && t.get(i).sym('(')) {
            int depth = 0, start = i + 1, j = i + 1;
            for (; j < t.size(); j++) {
                Tok k = t.get(j);
                if (depth == 0 && (k.sym(',') || k.sym(')'))) {
                    args.add(j > start ? s.substring(t.get(start).start(), t.get(j - 1).end()) : "NULL");
                    start = j + 1;
                    if (k.sym(')')) break;
                } else if (k.sym('(')) depth++;
                else if (k.sym(')')) depth--;
            }
            if (j == t.size()) throw error(27002, "Syntax error in procedure call: " + s);
            if (j == i + 1) args.clear();   // name()
        }
        StringBuilder out = new StringBuilder("CALL ").append(quote(name)).append('(').append(String.join(", ", args));
        return out.append(')').toString();
    }

    /** Parses a logical query against the subject area its FROM names. */
    static Query parse(Connection c, String s, List<Tok> t) throws SQLException {
        Query q = new Query();
        int i = 1;
        if (i < t.size() && t.get(i).is("DISTINCT")) i++;
        int from = find(t, i, "FROM");
        if (from < 0 || from + 1 >= t.size() || !t.get(from + 1).ident()) throw error(27002, "Syntax error: FROM <subject area> expected in: " + s);
        q.catalog = AnaCatalog.get(c, t.get(from + 1).text());
        if (q.catalog == null) throw error(27009, "Unresolved subject area: " + t.get(from + 1).text());
        for (List<Tok> item : split(t, i, from)) {
            q.select.add(column(q.catalog, item, s));
        }
        if (q.select.isEmpty()) throw error(27002, "Syntax error: no column selected in: " + s);
        int k = from + 2;
        int order = find(t, k, "ORDER");
        int end = order < 0 ? t.size() : order;
        if (k < end) {
            // Only WHERE may follow the subject area here. A clause in its place that the BI
            // server's logical SQL accepts, such as FETCH FIRST n ROWS ONLY, gives a syntax error
            // instead.
            if (!t.get(k).is("WHERE") || k + 1 >= end) throw error(27002, "Near <" + t.get(k).text() + ">: Syntax error");
            q.where = s.substring(t.get(k + 1).start(), t.get(end - 1).end());
            for (int j = k + 1; j + 2 < end; j++) {
                if (t.get(j).ident() && t.get(j + 1).sym('.') && t.get(j + 2).ident() && (j == k + 1 || !t.get(j - 1).sym('.'))) {
                    q.whereTables.add(column(q.catalog, t.subList(j, j + 3), s).table);
                }
            }
        }
        if (order >= 0) {
            if (order + 1 >= t.size() || !t.get(order + 1).is("BY")) throw error(27002, "Near <ORDER>: Syntax error");
            for (List<Tok> item : split(t, order + 2, t.size())) {
                boolean desc = item.size() > 1 && item.get(item.size() - 1).is("DESC");
                if (item.size() > 1 && (desc || item.get(item.size() - 1).is("ASC"))) item = item.subList(0, item.size() - 1);
                AnaCatalog.Column col = column(q.catalog, item, s);
                if (!q.select.contains(col)) throw error(27005, "Ordering column not selected: " + col.label());
                q.orderBy.add(quote(col.label()) + (desc ? " DESC" : ""));
            }
        }
        return q;
    }

    /**
     * The physical query: the selected columns of the dimension tables, and the measures summed over them, from the
     * fact table joined to the dimension tables (or from the one dimension table alone when no measure is selected).
     */
    static String physical(Query q) throws SQLException {
        Map<String, AnaCatalog.Column> distinct = new LinkedHashMap<>();
        Set<AnaCatalog.Table> dims = new LinkedHashSet<>();
        boolean measures = false;
        for (AnaCatalog.Column col : q.select) {
            distinct.putIfAbsent(col.label().toLowerCase(Locale.ROOT), col);
            if (col.table.isFact()) measures = true;
            else dims.add(col.table);
        }
        for (AnaCatalog.Table t : q.whereTables) {
            if (t.isFact()) measures = true;
            else dims.add(t);
        }
        AnaCatalog.Table fact = q.catalog.fact();
        String schema = quote(q.catalog.name) + ".";
        StringBuilder from = new StringBuilder(" FROM ");
        if (!measures && dims.size() == 1) {
            AnaCatalog.Table t = dims.iterator().next();
            from.append(schema).append(quote(t.name)).append(" AS ").append(quote(t.name));
        } else {
            if (fact == null) throw error(14025, "No fact table in subject area " + q.catalog.name);
            from.append(schema).append(quote(fact.name)).append(" AS ").append(quote(fact.name));
            for (AnaCatalog.Table t : dims) {
                from.append(" JOIN ").append(schema).append(quote(t.name)).append(" AS ").append(quote(t.name))
                    .append(" ON ").append(quote(t.name)).append('.').append(quote(t.key))
                    .append(" = ").append(quote(fact.name)).append('.').append(quote(t.key));
            }
        }
        StringBuilder inner = new StringBuilder("SELECT ");
        StringBuilder group = new StringBuilder();
        int n = 0;
        for (AnaCatalog.Column col : distinct.values()) {
            String expr = quote(col.table.name) + "." + quote(col.name);
            // Every measure is summed here, whereas the BI server aggregates each measure by the
            // aggregation rule its repository defines for it.
            inner.append(n++ == 0 ? "" : ", ").append(col.table.isFact() ? "SUM(" + expr + ")" : expr).append(" AS ").append(quote(col.label()));
            if (!col.table.isFact()) group.append(group.length() == 0 ? " GROUP BY " : ", ").append(expr);
        }
        inner.append(from);
        if (q.where != null) inner.append(" WHERE ").append(q.where);
        inner.append(group);
        StringBuilder out = new StringBuilder("SELECT ");
        for (int i = 0; i < q.select.size(); i++) {
            out.append(i == 0 ? "" : ", ").append("Q.").append(quote(q.select.get(i).label()));
        }
        out.append(" FROM (").append(inner).append(") AS Q");
        for (int i = 0; i < q.orderBy.size(); i++) {
            out.append(i == 0 ? " ORDER BY Q." : ", Q.").append(q.orderBy.get(i));
        }
        return out.toString();
    }

    /** Table.Column as the logical SQL writes it: a name is double-quoted unless it is a plain word. */
    static String logical(String name) {
        return name.matches("[A-Za-z_][A-Za-z0-9_]*") ? name : quote(name);
    }

    static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static AnaCatalog.Column column(AnaCatalog cat, List<Tok> item, String s) throws SQLException {
        // Only a bare Table.Column reference resolves here. So a select or ORDER BY item that is
        // an expression, a function call or a column number such as ORDER BY 1 is refused as an
        // unresolved column, where the BI server's logical SQL accepts these.
        if (item.size() != 3 || !item.get(0).ident() || !item.get(1).sym('.') || !item.get(2).ident()) {
            String text = item.isEmpty() ? "" : s.substring(item.get(0).start(), item.get(item.size() - 1).end());
            throw error(27005, "Unresolved column: " + text);
        }
        AnaCatalog.Table t = cat.table(item.get(0).text());
        AnaCatalog.Column col = t == null ? null : t.column(item.get(2).text());
        if (col == null) throw error(27005, "Unresolved column: \"" + item.get(0).text() + "\".\"" + item.get(2).text() + "\"");
        return col;
    }

    // index of the keyword at parenthesis depth 0 from index i, or -1
    private static int find(List<Tok> t, int i, String word) {
        int depth = 0;
        for (int j = i; j < t.size(); j++) {
            if (t.get(j).sym('(')) depth++;
            else if (t.get(j).sym(')')) depth--;
            else if (depth == 0 && t.get(j).is(word)) return j;
        }
        return -1;
    }

    // the tokens of [from, to) split at the commas of depth 0
    private static List<List<Tok>> split(List<Tok> t, int from, int to) {
        List<List<Tok>> items = new ArrayList<>();
        int depth = 0, start = from;
        for (int j = from; j <= to; j++) {
            if (j == to || (depth == 0 && t.get(j).sym(','))) {
                if (j > start) items.add(t.subList(start, j));
                start = j + 1;
            } else if (t.get(j).sym('(')) depth++;
            else if (t.get(j).sym(')')) depth--;
        }
        return items;
    }

    static List<Tok> lex(String s) throws SQLException {
        List<Tok> out = new ArrayList<>();
        int i = 0, n = s.length();
        while (i < n) {
            char ch = s.charAt(i);
            if (Character.isWhitespace(ch)) {
                i++;
            } else if (ch == '\'' || ch == '"') {
                StringBuilder text = new StringBuilder();
                int j = i + 1;
                while (true) {
                    if (j >= n) throw error(27002, "Unterminated " + (ch == '"' ? "identifier" : "string") + " in: " + s);
                    if (s.charAt(j) == ch) {
                        if (j + 1 < n && s.charAt(j + 1) == ch) {
                            text.append(ch);
                            j += 2;
                            continue;
                        }
                        break;
                    }
                    text.append(s.charAt(j++));
                }
                out.add(new Tok(ch == '"' ? QUOTED : STRING, text.toString(), i, j + 1));
                i = j + 1;
            } else if (Character.isLetterOrDigit(ch) || ch == '_' || ch == '$') {
                int j = i;
                while (j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '_' || s.charAt(j) == '$')) j++;
                out.add(new Tok(WORD, s.substring(i, j), i, j));
                i = j;
            } else {
                out.add(new Tok(SYMBOL, String.valueOf(ch), i, i + 1));
                i++;
            }
        }
        return out;
    }

    /** An error of the BI server: its message carries the server's error code as [nQSError: CODE]. */
    static SQLException error(int code, String message) {
        return new SQLException("[nQSError: " + code + "] " + message, "HY000", code);
    }
}
