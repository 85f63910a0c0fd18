/*
 * Test helper that lazily starts one embedded Jetty server for the web app and sends HTTP requests
 * to it. url() copies home/ to a temp directory, points two system properties at the copy and
 * starts Jetty; the base URL is cached so every later call reuses the same server. send, post and
 * connect all go through url(), and tag pulls element text out of answers.
 */
package com.ralnetia.smartview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the web app of src/main/webapp once per test run in an embedded Jetty on a free localhost port, with
 * ESS_ES_HOME and HYPERION_HOME on a copy of home/, and posts request XML to it.
 */
public final class WebAppServer {
    /**
     * Null until the first url() call finishes; after that it holds the base URL and shows that
     * the server has started.
     */
    private static String base;

    private WebAppServer() {
    }

    /**
     * synchronized so two callers cannot both see base as null and start two servers.
     */
    public static synchronized String url() throws Exception {
        if (base == null) {
            Path home = Files.createTempDirectory("svhome");
            try (Stream<Path> files = Files.walk(Path.of("home"))) {
                // Files.walk yields a directory before its contents, so each directory exists
                // before files are copied into it.
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path target = home.resolve(Path.of("home").relativize(p).toString());
                    if (Files.isDirectory(p)) Files.createDirectories(target);
                    else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // Set before server.start so the web app already sees them while it initializes.
            System.setProperty("ESS_ES_HOME", home.toString());
            System.setProperty("HYPERION_HOME", home.toString());
            Server server = new Server();
            ServerConnector connector = new ServerConnector(server);
            connector.setHost("localhost");
            // Port 0 lets the OS pick a free port; getLocalPort reads the bound port once start
            // has run.
            connector.setPort(0);
            server.addConnector(connector);
            WebAppContext app = new WebAppContext(new File("src/main/webapp").getAbsolutePath(), "/aps");
            // The web app loads classes through the test class path first, so tests share static
            // state such as TimeMe with the running server.
            app.setParentLoaderPriority(true);
            // A failing web app makes start() throw instead of leaving the context unavailable.
            app.setThrowUnavailableOnStartupException(true);
            server.setHandler(app);
            server.start();
            base = "http://localhost:" + connector.getLocalPort() + "/aps";
        }
        return base;
    }

    /** POSTs the XML to /aps/SmartView and returns the answer's body. */
    public static String post(String xml) throws Exception {
        return send("POST", "/SmartView", xml);
    }

    public static String send(String method, String path, String body) throws Exception {
        // Each call opens a new connection, and url() starts the server first if needed.
        HttpURLConnection c = (HttpURLConnection) new URL(url() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Codes of 400 and above are read from the error stream so an error body is still
        // returned; a missing stream gives "".
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return in == null ? "" : read(in);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        in.close();
        return buf.toString(StandardCharsets.UTF_8);
    }

    /** Connects a user and returns the session id of the answer. */
    public static String connect(String user, String password) throws Exception {
        String answer = post("<req_ConnectToProvider><ClientXMLVersion>4.2.5.7.3</ClientXMLVersion><lngs enc=\"0\">en_US</lngs>"
                + "<usr>" + user + "</usr><pwd>" + password + "</pwd></req_ConnectToProvider>");
        return tag(answer, "sID");
    }

    /** The text of the first element with this name, or null. */
    public static String tag(String xml, String name) {
        // The group takes text up to the next '<', so only elements without children match; e.g.
        // tag("<a x=\"1\">v</a>", "a") gives "v".
        Matcher m = Pattern.compile("<" + name + "(?:\\s[^>]*)?>([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }
}
