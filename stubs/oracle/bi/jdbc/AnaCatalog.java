// Stand-in for the BI server's JDBC driver: the presentation layer of one subject area of the stand-in BI server,
// read once from the tables BI_TABLES and BI_COLUMNS of its H2 database (see stubs/standin-bi.sql).
package oracle.bi.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AnaCatalog {
    static final int FACT = 2;

    static final class Table {
        final AnaCatalog catalog;
        final String name;
        final int type;
        final String key;
        final List<Column> columns = new ArrayList<>();

        Table(AnaCatalog catalog, String name, int type, String key) {
            this.catalog = catalog;
            this.name = name;
            this.type = type;
            this.key = key;
        }

        Column column(String name) {
            for (Column c : columns) {
                if (c.name.equalsIgnoreCase(name)) return c;
            }
            return null;
        }

        boolean isFact() { return type == FACT; }
    }

    static final class Column {
        final Table table;
        final String name;
        final String drillTo;
        int dataType;
        String typeName;
        boolean computed;

        Column(Table table, String name, String drillTo) {
            this.table = table;
            this.name = name;
            this.drillTo = drillTo;
        }

        /** The column one level down its table's drill path, or null. */
        Column drillColumn() { return drillTo == null ? null : table.column(drillTo); }

        /** "Table.Column", the name a query's result column carries. */
        String label() { return table.name + "." + name; }
    }

    private static Map<String, AnaCatalog> catalogs;

    final String name;
    final List<Table> tables = new ArrayList<>();

    private AnaCatalog(String name) {
        this.name = name;
    }

    Table table(String name) {
        for (Table t : tables) {
            if (t.name.equalsIgnoreCase(name)) return t;
        }
        return null;
    }

    Table fact() {
        for (Table t : tables) {
            if (t.isFact()) return t;
        }
        return null;
    }

    /** The subject area of that name (any case), or null. */
    static AnaCatalog get(Connection c, String name) throws SQLException {
        return name == null ? null : all(c).get(name.toLowerCase(Locale.ROOT));
    }

    static synchronized Map<String, AnaCatalog> all(Connection c) throws SQLException {
        if (catalogs != null) return catalogs;
        Map<String, AnaCatalog> map = new LinkedHashMap<>();
        try (Statement st = c.createStatement()) {
            try (ResultSet rs = st.executeQuery("SELECT CATALOG, TABLE_NAME, TABLE_TYPE, KEY_COLUMN FROM BI_TABLES ORDER BY CATALOG, ORDINAL")) {
                while (rs.next()) {
                    String name = rs.getString(1);
                    AnaCatalog cat = map.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new AnaCatalog(name));
                    cat.tables.add(new Table(cat, rs.getString(2), rs.getInt(3), rs.getString(4)));
                }
            }
            try (ResultSet rs = st.executeQuery("SELECT CATALOG, TABLE_NAME, COLUMN_NAME, DRILL_TO FROM BI_COLUMNS ORDER BY CATALOG, TABLE_NAME, ORDINAL")) {
                while (rs.next()) {
                    AnaCatalog cat = map.get(rs.getString(1).toLowerCase(Locale.ROOT));
                    Table t = cat == null ? null : cat.table(rs.getString(2));
                    if (t != null) t.columns.add(new Column(t, rs.getString(3), rs.getString(4)));
                }
            }
            for (AnaCatalog cat : map.values()) {
                for (Table t : cat.tables) {
                    readTypes(c, st, cat, t);
                }
            }
        }
        catalogs = map;
        return map;
    }

    // the JDBC type of each column, from the metadata of an empty query; computed columns from H2's catalog
    private static void readTypes(Connection c, Statement st, AnaCatalog cat, Table t) throws SQLException {
        if (t.columns.isEmpty()) return;
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < t.columns.size(); i++) {
            sql.append(i == 0 ? "" : ", ").append(AnaSql.quote(t.columns.get(i).name));
        }
        sql.append(" FROM ").append(AnaSql.quote(cat.name)).append('.').append(AnaSql.quote(t.name)).append(" WHERE 1 = 0");
        try (ResultSet rs = st.executeQuery(sql.toString())) {
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 0; i < t.columns.size(); i++) {
                t.columns.get(i).dataType = md.getColumnType(i + 1);
                t.columns.get(i).typeName = md.getColumnTypeName(i + 1);
            }
        }
        try (var ps = c.prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ? AND IS_GENERATED = 'ALWAYS'")) {
            ps.setString(1, cat.name);
            ps.setString(2, t.name);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Column col = t.column(rs.getString(1));
                    if (col != null) col.computed = true;
                }
            }
        }
    }
}
