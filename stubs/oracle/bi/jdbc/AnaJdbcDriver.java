// Stand-in for the outside OLAP server API: JDBC driver of the BI server (for now it accepts no URL).
package oracle.bi.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class AnaJdbcDriver implements Driver {
    public AnaJdbcDriver() {
    }

    public boolean acceptsURL(String url) { return false; }
    public Connection connect(String url, Properties info) throws SQLException { return null; }
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
    public int getMajorVersion() { return 1; }
    public int getMinorVersion() { return 0; }
    public boolean jdbcCompliant() { return false; }
    public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}
