// Stand-in for the BI server's JDBC driver: a connection to the stand-in BI server. It wraps a connection to its H2
// database: statements are turned from logical SQL into H2's SQL (AnaSql), and the database metadata lists the subject
// areas as catalogs, with their presentation tables and columns.
package oracle.bi.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Statement;
import java.sql.Types;
import org.h2.tools.SimpleResultSet;

final class AnaConnection implements InvocationHandler {
    private final Connection raw;
    private final String url;
    private final String user;
    private Connection proxy;

    private AnaConnection(Connection raw, String url, String user) {
        this.raw = raw;
        this.url = url;
        this.user = user;
    }

    static Connection wrap(Connection raw, String url, String user) {
        AnaConnection h = new AnaConnection(raw, url, user);
        h.proxy = (Connection) Proxy.newProxyInstance(AnaConnection.class.getClassLoader(), new Class<?>[] {Connection.class}, h);
        return h.proxy;
    }

    @Override
    public Object invoke(Object p, Method m, Object[] args) throws Throwable {
        switch (m.getName()) {
            case "prepareStatement", "prepareCall", "nativeSQL" -> {
                args = args.clone();
                args[0] = AnaSql.translate(raw, (String) args[0]);
            }
            case "createStatement" -> {
                Statement st = (Statement) call(raw, m, args);
                return Proxy.newProxyInstance(AnaConnection.class.getClassLoader(), new Class<?>[] {Statement.class}, (sp, sm, sargs) -> {
                    if (sargs != null && sargs.length > 0 && sargs[0] instanceof String sql && !sm.getName().equals("setCursorName")) {
                        sargs = sargs.clone();
                        sargs[0] = AnaSql.translate(raw, sql);
                    }
                    return sm.getName().equals("getConnection") ? proxy : call(st, sm, sargs);
                });
            }
            case "getMetaData" -> {
                DatabaseMetaData md = raw.getMetaData();
                return Proxy.newProxyInstance(AnaConnection.class.getClassLoader(), new Class<?>[] {DatabaseMetaData.class},
                    (mp, mm, margs) -> metaData(md, mm, margs));
            }
            case "unwrap" -> {
                if (((Class<?>) args[0]).isInstance(p)) return p;
            }
            case "isWrapperFor" -> {
                if (((Class<?>) args[0]).isInstance(p)) return true;
            }
            default -> { }
        }
        return call(raw, m, args);
    }

    private Object metaData(DatabaseMetaData md, Method m, Object[] a) throws Throwable {
        switch (m.getName()) {
            case "getCatalogs": {
                SimpleResultSet rs = new SimpleResultSet();
                rs.addColumn("TABLE_CAT", Types.VARCHAR, 128, 0);
                for (AnaCatalog cat : AnaCatalog.all(raw).values()) rs.addRow(cat.name);
                return rs;
            }
            case "getTables": {
                SimpleResultSet rs = new SimpleResultSet();
                for (String col : new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS"}) {
                    rs.addColumn(col, Types.VARCHAR, 128, 0);
                }
                // The schema pattern a[1] and the table type filter a[3] are ignored, and every
                // table is reported as TABLE. Only five result columns are built, whereas JDBC
                // getTables narrows by both arguments and returns ten columns.
                for (AnaCatalog cat : AnaCatalog.all(raw).values()) {
                    if (a[0] != null && !cat.name.equalsIgnoreCase((String) a[0])) continue;
                    for (AnaCatalog.Table t : cat.tables) {
                        if (AnaProcedures.like(t.name, (String) a[2])) rs.addRow(cat.name, null, t.name, "TABLE", null);
                    }
                }
                return rs;
            }
            case "getColumns": {
                SimpleResultSet rs = new SimpleResultSet();
                for (String col : new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME"}) {
                    rs.addColumn(col, Types.VARCHAR, 128, 0);
                }
                rs.addColumn("DATA_TYPE", Types.INTEGER, 10, 0);
                rs.addColumn("TYPE_NAME", Types.VARCHAR, 128, 0);
                rs.addColumn("ORDINAL_POSITION", Types.INTEGER, 10, 0);
                // The schema pattern a[1] is ignored, and only seven of the result columns that
                // JDBC getColumns defines are built, so columns such as COLUMN_SIZE or NULLABLE
                // are absent here.
                for (AnaCatalog cat : AnaCatalog.all(raw).values()) {
                    if (a[0] != null && !cat.name.equalsIgnoreCase((String) a[0])) continue;
                    for (AnaCatalog.Table t : cat.tables) {
                        if (!AnaProcedures.like(t.name, (String) a[2])) continue;
                        int pos = 1;
                        for (AnaCatalog.Column col : t.columns) {
                            if (AnaProcedures.like(col.name, (String) a[3])) rs.addRow(cat.name, null, t.name, col.name, col.dataType, col.typeName, pos);
                            pos++;
                        }
                    }
                }
                return rs;
            }
            case "getConnection":
                return proxy;
            case "getURL":
                return url;
            case "getUserName":
                return user;
            case "getDatabaseProductName":
                return "Stand-in BI Server";
            case "getDriverName":
                return AnaJdbcDriver.class.getName();
            case "getDriverVersion":
                return AnaJdbcDriver.MAJOR + "." + AnaJdbcDriver.MINOR;
            case "getDriverMajorVersion":
                return AnaJdbcDriver.MAJOR;
            case "getDriverMinorVersion":
                return AnaJdbcDriver.MINOR;
            default:
                return call(md, m, a);
        }
    }

    private static Object call(Object target, Method m, Object[] args) throws Throwable {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
