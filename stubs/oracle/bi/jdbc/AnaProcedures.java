// Stand-in for the BI server's JDBC driver: the server procedures of the stand-in BI server (NQSGetTableType,
// NQSGetSQLCustomColumns, NQSGenerateDrillDownQuery, NQSGetSessionValues), Java procedures of its H2 database
// (CREATE ALIAS in stubs/standin-bi.sql). H2 hands each the connection of the calling session.
package oracle.bi.jdbc;

import com.ralnetia.server.framework.OlapServer;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.regex.Pattern;
import org.h2.tools.SimpleResultSet;

public final class AnaProcedures {
    private AnaProcedures() {
    }

    /** TABLE_NAME, TABLE_TYPE (2 fact table, 1 dimension table) of a table, or of the table of [Table].[Column]. */
    public static ResultSet getTableType(Connection c, String catalog, String schema, String table) throws SQLException {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn("TABLE_NAME", Types.VARCHAR, 128, 0);
        rs.addColumn("TABLE_TYPE", Types.INTEGER, 10, 0);
        if (columnList(c) || table == null) return rs;
        AnaCatalog cat = AnaCatalog.get(c, unquote(catalog));
        String name = table.trim();
        if (name.startsWith("[")) {
            int end = name.indexOf(']');
            name = end < 0 ? name.substring(1) : name.substring(1, end);
        }
        AnaCatalog.Table t = cat == null ? null : cat.table(unquote(name));
        if (t != null) rs.addRow(t.name, t.type);
        return rs;
    }

    /** TABLE_NAME, COLUMN_NAME, DATA_TYPE of the custom (computed) columns that match the JDBC name patterns. */
    public static ResultSet getSQLCustomColumns(Connection c, String catalog, String schemaPattern, String tablePattern,
            String columnPattern) throws SQLException {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn("TABLE_NAME", Types.VARCHAR, 128, 0);
        rs.addColumn("COLUMN_NAME", Types.VARCHAR, 128, 0);
        rs.addColumn("DATA_TYPE", Types.INTEGER, 10, 0);
        if (columnList(c)) return rs;
        AnaCatalog cat = AnaCatalog.get(c, unquote(catalog));
        if (cat == null) throw AnaSql.error(27009, "Unresolved subject area: " + catalog);
        for (AnaCatalog.Table t : cat.tables) {
            if (!like(t.name, tablePattern)) continue;
            for (AnaCatalog.Column col : t.columns) {
                if (col.computed && like(col.name, columnPattern)) rs.addRow(t.name, col.name, col.dataType);
            }
        }
        return rs;
    }

    /**
     * The drill-down of a logical query on its column number columnIndex (0-based) to the next level of that
     * column's drill path, filtered on value unless it is empty: DRILL_QUERY (the logical query) and
     * DRILL_QUERY_PROJECTION_LIST ("Table.Column, Table.NextColumn"). No row when the column has no lower level.
     */
    public static ResultSet generateDrillDownQuery(Connection c, String query, String columnIndex, String value,
            String arg3, String arg4) throws SQLException {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn("DRILL_QUERY", Types.VARCHAR, 4000, 0);
        rs.addColumn("DRILL_QUERY_PROJECTION_LIST", Types.VARCHAR, 4000, 0);
        if (columnList(c) || query == null) return rs;
        String s = query.trim();
        while (s.endsWith(";")) s = s.substring(0, s.length() - 1).trim();
        List<AnaSql.Tok> tokens = AnaSql.lex(s);
        if (tokens.isEmpty() || !tokens.get(0).is("SELECT")) throw AnaSql.error(27002, "Not a query: " + query);
        AnaSql.Query q = AnaSql.parse(c, s, tokens);
        int index = columnIndex == null || columnIndex.isBlank() ? 0 : Integer.parseInt(columnIndex.trim());
        if (index < 0 || index >= q.select.size()) throw AnaSql.error(27005, "No column " + index + " in: " + query);
        AnaCatalog.Column col = q.select.get(index);
        AnaCatalog.Column next = col.drillColumn();
        if (next == null) return rs;
        String projection = name(col) + ", " + name(next);
        StringBuilder drill = new StringBuilder("SELECT ").append(projection).append(" FROM ").append(AnaSql.logical(q.catalog.name));
        if (value != null && !value.isEmpty()) drill.append(" WHERE ").append(name(col)).append(" = '").append(value.replace("'", "''")).append('\'');
        rs.addRow(drill.toString(), projection);
        return rs;
    }

    /** VAR_NAME, VAR_VALUE of a session variable of the connected user (USER, GROUP, PERMISSIONS). */
    public static ResultSet getSessionValues(Connection c, String name) throws SQLException {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn("VAR_NAME", Types.VARCHAR, 128, 0);
        rs.addColumn("VAR_VALUE", Types.VARCHAR, 1000, 0);
        if (columnList(c) || name == null) return rs;
        String user;
        try (Statement st = c.createStatement(); ResultSet u = st.executeQuery("SELECT @BI_USER")) {
            user = u.next() ? u.getString(1) : null;
        }
        if (user == null) return rs;
        boolean admin = OlapServer.get().isAdmin(user);
        String var = name.trim().toUpperCase();
        if (var.startsWith("NQ_SESSION.")) var = var.substring("NQ_SESSION.".length());
        switch (var) {
            case "USER" -> rs.addRow(name, user);
            case "GROUP" -> rs.addRow(name, admin ? "Administrators" : "Consumers");
            case "PERMISSIONS" -> rs.addRow(name, admin ? "oracle.bi.server.manageRepositories" : "");
            default -> { }
        }
        return rs;
    }

    // H2 first calls a procedure that returns a result set with this URL, only to learn its columns
    private static boolean columnList(Connection c) throws SQLException {
        return "jdbc:columnlist:connection".equals(c.getMetaData().getURL());
    }

    private static String name(AnaCatalog.Column col) {
        return AnaSql.logical(col.table.name) + "." + AnaSql.logical(col.name);
    }

    private static String unquote(String name) {
        if (name == null) return null;
        String s = name.trim();
        if (s.length() > 1 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1).replace("\"\"", "\"");
        return s;
    }

    // JDBC name pattern: % any text, _ one character; null matches everything
    static boolean like(String name, String pattern) {
        if (pattern == null) return true;
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(name).matches();
    }
}
