/*
 * Runs the web app from src/main/webapp, with its web.xml, in an embedded Jetty server under /aps,
 * with the SignIn filter mapped before the web.xml filters and a probe servlet added. The probe
 * copies two HTTP session attributes into seen, so tests can check what the platform filter
 * stored. call sends each request and keeps the session cookie in a one-element array, so later
 * calls with the same array join the same HTTP session.
 */
package com.ralnetia.smartview.servletfilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hyperion.dsf.server.framework.HyperionCss;
import com.ralnetia.smartview.WebAppServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.security.auth.Subject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.FilterMapping;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The filters of web.xml behind a stand-in for the platform's sign-in: a filter that runs the rest of the request
 * inside Subject.doAs for the user named by the X-Signed-In header (no header: no Subject).
 */
class FiltersTest {
    private static Server server;
    private static String base;
    /**
     * Written by the probe servlet on server threads and read by the test thread, hence a
     * concurrent map.
     */
    private static final Map<String, Object> seen = new ConcurrentHashMap<>();

    @BeforeAll
    static void start() throws Exception {
        WebAppServer.url(); // sets ESS_ES_HOME for the servlet
        server = new Server();
        // No port is set, so the connector takes a free one, read after start to build base.
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        server.addConnector(connector);
        // The web app of src/main/webapp (its web.xml), with the sign-in filter put before the filters of web.xml.
        WebAppContext app = new WebAppContext(new File("src/main/webapp").getAbsolutePath(), "/aps");
        // The web app's class loader asks the test class path first, so the app and the test share
        // the same classes.
        app.setParentLoaderPriority(true);
        FilterHolder signIn = new FilterHolder(new SignIn());
        signIn.setName("SignIn");
        FilterMapping all = new FilterMapping();
        all.setFilterName("SignIn");
        all.setPathSpec("/*");
        app.getServletHandler().addFilter(signIn);
        // Prepending puts the SignIn mapping first, so the Subject already exists when the web.xml
        // filters run.
        app.getServletHandler().prependFilterMapping(all);
        app.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doGet(HttpServletRequest r, HttpServletResponse w) {
                // String.valueOf turns an attribute that was never set into "null" instead of
                // failing.
                seen.put("JAGENT_TOKEN", String.valueOf(r.getSession().getAttribute("JAGENT_TOKEN")));
                seen.put("sessionID", String.valueOf(r.getSession().getAttribute("sessionID")));
            }
        }), "/platform/probe");
        server.setHandler(app);
        server.start();
        base = "http://localhost:" + connector.getLocalPort() + "/aps";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    @Test
    void signedInSubjectGetsAPlatformSessionAndAnAgentTokenThatSignsOn() throws Exception {
        String[] cookie = {null};
        // The first request has no HTTP session yet: the platform filter makes one and signs in the Subject.
        String first = call("POST", "/platform/SmartView", "user1", cookie,
                "<req_ConnectToProvider><usr>user1</usr><pwd>password1</pwd></req_ConnectToProvider>");
        assertNotNull(WebAppServer.tag(first, "sID"), first);
        // The probe call sends the same cookie, so it reads the session the SmartView request
        // used.
        call("GET", "/platform/probe", "user1", cookie, null);
        Object platformSession = seen.get("sessionID");
        // The platform session id must be all digits.
        assertTrue(String.valueOf(platformSession).matches("\\d+"), "" + platformSession);
        // The agent token stored in the session must name the signed-in user.
        assertEquals("user1", HyperionCss.getUserFromToken((String) seen.get("JAGENT_TOKEN")));

        // RalnetiaSmartView hands the token on as the sign-on token: a connect without a password signs on.
        String sid = WebAppServer.tag(call("POST", "/platform/SmartView", "user1", cookie,
                "<req_ConnectToProvider><usr>user1</usr></req_ConnectToProvider>"), "sID");
        assertNotNull(sid);
        String apps = call("POST", "/platform/SmartView", "user1", cookie,
                "<req_ListApplications><sID>" + sid + "</sID><srv>localhost</srv></req_ListApplications>");
        assertTrue(apps.contains("Sample"), apps);
        call("GET", "/platform/probe", "user1", cookie, null);
        // The second connect keeps the platform session made by the first.
        assertEquals(platformSession, seen.get("sessionID"));
    }

    @Test
    void requestWithoutSubjectIsRefused() throws Exception {
        // The platform filter throws "Session not found"; SvFilter logs it and passes it on to the container.
        assertTrue(call("POST", "/platform/SmartView", null, new String[1],
                "<req_ConnectToProvider><usr>user1</usr><pwd>password1</pwd></req_ConnectToProvider>").startsWith("500 "));
    }

    /**
     * Returns the status code, a space and the body, for example "500 ..." for an error. A
     * Set-Cookie reply replaces cookie[0], so the next call sends it.
     */
    static String call(String method, String path, String user, String[] cookie, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        // Without this header the SignIn filter runs the request with no Subject.
        if (user != null) c.setRequestProperty("X-Signed-In", user);
        if (cookie[0] != null) c.setRequestProperty("Cookie", cookie[0]);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = c.getResponseCode();
        String set = c.getHeaderField("Set-Cookie");
        // Only the name=value part is kept; attributes such as Path are dropped.
        if (set != null) cookie[0] = set.split(";")[0];
        // For error statuses HttpURLConnection's getInputStream throws, so the body is read from
        // the error stream, which may be null.
        var in = status < 400 ? c.getInputStream() : c.getErrorStream();
        return status + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Stand-in for the platform server's sign-in: the rest of the request runs as the signed-in user's Subject. */
    static final class SignIn implements Filter {
        @Override
        public void init(FilterConfig config) {
        }

        @Override
        public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException {
            String user = ((HttpServletRequest) request).getHeader("X-Signed-In");
            try {
                if (user == null) {
                    chain.doFilter(request, response);
                    return;
                }
                // Principal has one abstract method, getName, so this lambda's name is the header
                // value.
                Principal p = () -> user;
                // A read-only Subject holding only that principal, with no credentials.
                Subject s = new Subject(true, Set.of(p), Set.of(), Set.of());
                // The rest of the filter chain and the servlet run inside doAs, under this
                // Subject.
                Subject.doAs(s, (PrivilegedExceptionAction<Void>) () -> {
                    chain.doFilter(request, response);
                    return null;
                });
            } catch (Exception e) {
                // doFilter here declares only IOException, so any failure, checked ones included,
                // is passed on wrapped in one.
                throw new IOException(e);
            }
        }

        @Override
        public void destroy() {
        }
    }
}
