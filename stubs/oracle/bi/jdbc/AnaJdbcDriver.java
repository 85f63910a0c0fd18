// Stand-in for the BI server's JDBC driver: the driver. It accepts jdbc:oraclebi://HOST[:PORT]/
// [USER=..;PASSWORD=..;], checks the user against the users of the stand-in OLAP server and hands on to an in-memory
// H2 database that it loads once with the subject areas and server procedures of stubs/standin-bi.sql.
package oracle.bi.jdbc;

import com.ralnetia.server.framework.OlapServer;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import org.h2.tools.RunScript;

public class AnaJdbcDriver implements Driver {
    static final String PREFIX = "jdbc:oraclebi://";
    static final int MAJOR = 1, MINOR = 0;
    private static final String H2_URL = "jdbc:h2:mem:standin-bi;DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;"
            + "CASE_INSENSITIVE_IDENTIFIERS=TRUE;NON_KEYWORDS=YEAR,MONTH";
    private static final String SCRIPT = "standin-bi.sql";
    private static boolean loaded;

    static {
        try {
            DriverManager.registerDriver(new AnaJdbcDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public AnaJdbcDriver() {
    }

    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) return null;
        String rest = url.substring(PREFIX.length());
        int slash = rest.indexOf('/');
        String hostPort = slash < 0 ? rest : rest.substring(0, slash);
        Properties props = new Properties();
        for (String pair : (slash < 0 ? "" : rest.substring(slash + 1)).split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) props.setProperty(pair.substring(0, eq).trim().toUpperCase(), pair.substring(eq + 1).trim());
        }
        String user = info == null ? null : info.getProperty("user");
        String password = info == null ? null : info.getProperty("password");
        if (user == null) user = props.getProperty("USER");
        if (password == null) password = props.getProperty("PASSWORD");
        // The port after the colon is cut off here and never used, and the host is only compared
        // by name in the check below, so this stub accepts any port and opens no network
        // connection, where the real driver connects to the server at that host and port.
        String host = hostPort.contains(":") ? hostPort.substring(0, hostPort.indexOf(':')) : hostPort;
        if (user == null || password == null || host.isEmpty()) {
            throw new SQLException("Either USER or PASSWORD or HOST or PORT is not specified", "08001");
        }
        OlapServer server = OlapServer.get();
        if (!host.equalsIgnoreCase(server.getName()) && !host.equalsIgnoreCase("localhost") && !host.equals("127.0.0.1")) {
            throw new SQLException("[nQSError: 12008] Unable to connect to " + hostPort + ": java.net.UnknownHostException: " + host, "08001", 12008);
        }
        if (!server.checkPassword(user, password)) {
            throw new SQLException("[nQSError: 43001] Authentication failed for " + user + ": invalid user/password.", "28000", 43001);
        }
        Connection raw = org.h2.Driver.load().connect(H2_URL, new Properties());
        try {
            load(raw);
            try (PreparedStatement ps = raw.prepareStatement("SET @BI_USER = ?")) {
                ps.setString(1, user);
                ps.execute();
            }
        } catch (SQLException | RuntimeException e) {
            raw.close();
            throw e;
        }
        return AnaConnection.wrap(raw, url, user);
    }

    // runs the data script once into the in-memory database (from the classpath root, else from stubs/)
    private static synchronized void load(Connection raw) throws SQLException {
        if (loaded) return;
        try (var st = raw.createStatement();
             var rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'BI_TABLES'")) {
            loaded = rs.next() && rs.getInt(1) > 0;   // already there when the database outlived this class
        }
        if (loaded) return;
        try (InputStream in = AnaJdbcDriver.class.getResourceAsStream("/" + SCRIPT);
             Reader reader = in != null ? new InputStreamReader(in, StandardCharsets.UTF_8)
                     : Files.newBufferedReader(Path.of("stubs", SCRIPT), StandardCharsets.UTF_8)) {
            RunScript.execute(raw, reader);
        } catch (java.io.IOException | SQLException e) {
            try (var st = raw.createStatement()) {
                st.execute("DROP ALL OBJECTS");   // so that the next connection loads it afresh
            }
            throw e instanceof SQLException se ? se : new SQLException("Stand-in BI server: cannot read " + SCRIPT, e);
        }
        loaded = true;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        DriverPropertyInfo user = new DriverPropertyInfo("user", info == null ? null : info.getProperty("user"));
        DriverPropertyInfo password = new DriverPropertyInfo("password", null);
        user.required = true;
        password.required = true;
        return new DriverPropertyInfo[] {user, password};
    }

    public int getMajorVersion() { return MAJOR; }
    public int getMinorVersion() { return MINOR; }
    public boolean jdbcCompliant() { return false; }
    public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}
