/*
 * Integration tests that drive the administration requests of the web app over HTTP through
 * WebAppServer and check the raw XML answers by substring or by tag. Most tests connect their own
 * session. Tests that change shared server state, such as log level, log files, provider
 * properties and profiling, restore the earlier value in a finally block. Servers, clusters and
 * cube views are created under names starting with "admin" and removed again at the end of their
 * test.
 */
package com.ralnetia.smartview.admin;

import static com.ralnetia.smartview.WebAppServer.connect;
import static com.ralnetia.smartview.WebAppServer.post;
import static com.ralnetia.smartview.WebAppServer.tag;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnetia.smartview.util.TimeMe;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** Administration jobs (servers, clusters, sessions, logging, properties, data sources, cube views) through the web app. */
class AdminJobsTest {

    /**
     * Wraps the body in <req_name> with the session id as first child; e.g. req("Logout", "s1",
     * "") posts <req_Logout><sID>s1</sID></req_Logout>.
     */
    private static String req(String name, String sid, String body) throws Exception {
        return post("<req_" + name + "><sID>" + sid + "</sID>" + body + "</req_" + name + ">");
    }

    private static void assertHas(String answer, String... parts) {
        // The message supplier builds its text only on failure, quoting the missing part and the
        // whole answer.
        for (String p : parts) assertTrue(answer.contains(p), () -> "no " + p + " in " + answer);
    }

    private static String admin() throws Exception {
        return connect("admin", "password");
    }

    /** Connects the user and opens Sample/Basic. */
    private static String open(String user, String pwd) throws Exception {
        String sid = connect(user, pwd);
        String cred = "<srv>localhost</srv><usr>" + user + "</usr><pwd>" + pwd + "</pwd>";
        // OpenApplication has to come before OpenCube; only the cube answer is asserted.
        req("OpenApplication", sid, cred + "<app>Sample</app>");
        assertHas(req("OpenCube", sid, "<srv>localhost</srv><app>Sample</app><cube>Basic</cube>"), "<res_OpenCube");
        return sid;
    }

    /**
     * Components are a ';'-separated list of server/application/cube paths, as the UpdateCluster
     * error in setComponentStatusAndUpdateCluster shows.
     */
    private static String cluster(String name, String desc, String comps) {
        return "<cluster name=\"" + name + "\" description=\"" + desc + "\"><components>" + comps + "</components></cluster>";
    }

    // ---- servers and clusters ----

    @Test
    void addListRemoveServer() throws Exception {
        String sid = admin();
        // A successful AddServer answers with an empty body.
        assertEquals("", req("AddServer", sid, "<server name=\"adminSrv1\"/>"));
        assertHas(tag(req("ListStandaloneServers", sid, ""), "srvs"), "adminSrv1");
        // Names compare without regard to case, so ADMINSRV1 clashes with adminSrv1.
        assertHas(req("AddServer", sid, "<server name=\"ADMINSRV1\"/>"), "<exception", "already exists");
        assertEquals("", req("RemoveServer", sid, "<server name=\"adminSrv1\"/>"));
        assertFalse(req("ListStandaloneServers", sid, "").contains("adminSrv1"));
        // Removing again must fail, which shows that the first remove took effect.
        assertHas(req("RemoveServer", sid, "<server name=\"adminSrv1\"/>"), "<exception", "does not exist");
    }

    @Test
    void addGetListRemoveCluster() throws Exception {
        String sid = admin();
        req("AddCluster", sid, cluster("adminC1", "first", "localhost/Sample/Basic;host2/Sample/Basic"));
        // The new cluster shows up in three lists: clusters, all servers and data sources.
        assertHas(tag(req("ListClusters", sid, ""), "clusters"), "adminC1");
        assertHas(req("ListServers", sid, ""), "adminC1");
        assertHas(req("ListDataSources", sid, ""), "<dataSource srv=\"adminC1\"");
        // Lookup by "adminc1" finds "adminC1", and the answer keeps the stored case of the name
        // and of its components.
        assertHas(req("GetCluster", sid, "<cluster name=\"adminc1\"/>"), "<cluster description=\"first\" enc=\"1\">adminC1</cluster>",
                "<component status=\"Enabled\" enc=\"1\">localhost/Sample/Basic</component>",
                "<component status=\"Enabled\" enc=\"1\">host2/Sample/Basic</component>");
        // A second cluster with the same name is refused, even with a different description and
        // components.
        assertHas(req("AddCluster", sid, cluster("adminC1", "again", "")), "already exists");
        req("RemoveCluster", sid, "<cluster name=\"adminC1\"/>");
        assertFalse(req("ListClusters", sid, "").contains("adminC1"));
        assertHas(req("GetCluster", sid, "<cluster name=\"adminC1\"/>"), "<exception", "Cluster adminC1 does not exist");
    }

    @Test
    void setComponentStatusAndUpdateCluster() throws Exception {
        String sid = admin();
        req("AddCluster", sid, cluster("adminC2", "d", "host3/Sample/Basic;host4/Sample/Basic"));
        // The component is named in lower case yet matches host3/Sample/Basic, and GetCluster
        // shows it in its stored case.
        req("SetComponentStatus", sid, "<cluster name=\"adminC2\"/><component status=\"Disabled\">host3/sample/basic</component>");
        assertHas(req("GetCluster", sid, "<cluster name=\"adminC2\"/>"), "<component status=\"Disabled\" enc=\"1\">host3/Sample/Basic",
                "<component status=\"Enabled\" enc=\"1\">host4/Sample/Basic");
        // the kept component keeps its state, the dropped one goes, the new one starts enabled
        req("UpdateCluster", sid, cluster("adminC2", "d2", "host3/Sample/Basic;host5/Sample/Basic"));
        String a = req("GetCluster", sid, "<cluster name=\"adminC2\"/>");
        assertHas(a, "description=\"d2\"", "<component status=\"Disabled\" enc=\"1\">host3/Sample/Basic",
                "<component status=\"Enabled\" enc=\"1\">host5/Sample/Basic");
        assertFalse(a.contains("host4"));
        // A component with only two path parts is rejected, and the next check shows that the
        // failed update left the description at d2.
        assertHas(req("UpdateCluster", sid, cluster("adminC2", "d3", "host3/Sample")), "is not server/application/cube");
        assertHas(req("GetCluster", sid, "<cluster name=\"adminC2\"/>"), "description=\"d2\"");
        // Updating a cluster that was never added fails instead of creating it.
        assertHas(req("UpdateCluster", sid, cluster("adminNone", "d", "")), "Cluster adminNone does not exist");
        req("RemoveCluster", sid, "<cluster name=\"adminC2\"/>");
    }

    @Test
    void listSessionsShowsClusterSessions() throws Exception {
        String sid = admin();
        req("AddCluster", sid, cluster("adminC3", "", "localhost/Sample/Basic"));
        // The second user opens the cube with the cluster name as server, so its session is listed
        // in cluster mode.
        String cred = "<srv>adminC3</srv><usr>user1</usr><pwd>password1</pwd>";
        String s2 = connect("user1", "password1");
        req("OpenApplication", s2, cred + "<app>Sample</app>");
        req("OpenCube", s2, "<srv>adminC3</srv><app>Sample</app><cube>Basic</cube>");
        String all = req("ListSessions", sid, "");
        assertHas(all, "<session id=\"" + s2 + "\" type=\"SmartView\" mode=\"cluster\" server=\"adminC3\" app=\"Sample\" cube=\"Basic\"",
                "<session id=\"" + sid + "\"");
        // A user filter keeps only user1's sessions, so the admin session drops out.
        assertFalse(req("ListSessions", sid, "<user>user1</user>").contains("id=\"" + sid + "\""));
        // Logs out the user1 session and removes the cluster, so neither is left for other tests.
        req("Logout", s2, "");
        req("RemoveCluster", sid, "<cluster name=\"adminC3\"/>");
    }

    // ---- logging, properties and settings ----

    @Test
    void setAndGetLogLevel() throws Exception {
        String sid = admin();
        // The current level is read first so the finally block can put it back even when the
        // assertion fails.
        String before = tag(req("GetLogLevel", sid, ""), "level");
        req("SetLogLevel", sid, "<level>DEBUG</level>");
        try {
            assertEquals("DEBUG", tag(req("GetLogLevel", sid, ""), "level"));
        } finally {
            req("SetLogLevel", sid, "<level>" + before + "</level>");
        }
        // Reached only when the check above passed; confirms that the old level came back.
        assertEquals(before, tag(req("GetLogLevel", sid, ""), "level"));
    }

    @Test
    void logFileTraceAndConsoleSettingsTakeEffect() throws Exception {
        String sid = admin();
        // A fresh temp file; it is deleted only at the end, after the settings are switched back.
        Path log = Files.createTempFile("svlog", ".log");
        try {
            req("SetLogFileName", sid, "<name>" + log + "</name>");
            req("SetLogFileEnable", sid, "<flag>true</flag>");
            req("SetTraceEnable", sid, "<flag>true</flag>");
            req("SetLogConsoleEnable", sid, "<flag>false</flag>");
            assertEquals(log.toString(), tag(req("GetLogFileName", sid, ""), "name"));
            // The Get*Enable answers carry their flag in a <name> element, the same tag that
            // GetLogFileName uses.
            assertEquals("true", tag(req("GetLogFileEnable", sid, ""), "name"));
            assertEquals("true", tag(req("GetTraceEnable", sid, ""), "name"));
            assertEquals("false", tag(req("GetLogConsoleEnable", sid, ""), "name"));
            // with tracing on, the answers are traced to the log file
            assertHas(Files.readString(log), "TRACE", "<res_GetTraceEnable>");
        } finally {
            req("SetTraceEnable", sid, "<flag>false</flag>");
            req("SetLogFileEnable", sid, "<flag>false</flag>");
            req("SetLogConsoleEnable", sid, "<flag>true</flag>");
        }
        // With file logging and tracing off, another request must leave the file size unchanged.
        long size = Files.size(log);
        req("GetTraceEnable", sid, "");
        assertEquals(size, Files.size(log));
        Files.delete(log);
    }

    @Test
    void getAndSetProviderProperties() throws Exception {
        String sid = open("admin", "password");
        // The old properties are saved so the finally block can restore the four changed values.
        String before = req("GetProviderProperties", sid, "");
        // The placeholders are, in order, session timeout, rows, columns and warnClientUpgrade;
        // forceClientUpgrade is always sent as false.
        String set = "<sessionTimeOut>%s</sessionTimeOut><numberOfRows>%s</numberOfRows><numberOfColumns>%s</numberOfColumns>"
                + "<forceClientUpgrade>false</forceClientUpgrade><warnClientUpgrade>%s</warnClientUpgrade>";
        assertHas(req("SetProviderProperties", sid, String.format(set, "1800", "4000", "200", "true")), "<res_SetProviderProperties>");
        try {
            String after = req("GetProviderProperties", sid, "");
            assertEquals("1800", tag(after, "sessionTimeOut"));
            assertEquals("4000", tag(after, "numberOfRows"));
            assertEquals("200", tag(after, "numberOfColumns"));
            assertEquals("true", tag(after, "warnClientUpgrade"));
        } finally {
            req("SetProviderProperties", sid, String.format(set, tag(before, "sessionTimeOut"), tag(before, "numberOfRows"),
                    tag(before, "numberOfColumns"), tag(before, "warnClientUpgrade")));
        }
        // A non-admin session that has opened the cube is refused reading provider properties.
        assertHas(req("GetProviderProperties", open("user1", "password1"), ""), "<exception", "sufficient privileges");
    }

    @Test
    void setProfileEnabled() throws Exception {
        String sid = admin();
        try {
            // SetProfileEnabled answers with an empty body; flag 1 turns profiling on and 0 turns
            // it off.
            assertEquals("", req("SetProfileEnabled", sid, "<flag>1</flag>"));
            // The server runs in the test JVM, so its TimeMe state can be read directly here.
            assertTrue(TimeMe.isProfileEnabled());
        } finally {
            req("SetProfileEnabled", sid, "<flag>0</flag>");
        }
        assertFalse(TimeMe.isProfileEnabled());
    }

    @Test
    void setClientInstallLocationEchoesTheSession() throws Exception {
        String sid = admin();
        assertEquals(sid, tag(req("SetClientInstallLocation", sid, ""), "sID"));
    }

    @Test
    void connectWithAdminCheck() throws Exception {
        // These requests use post directly because there is no session yet; the admin element asks
        // for an admin check on connect.
        String ok = post("<req_ConnectToProvider><usr>admin</usr><pwd>password</pwd><admin>1;localhost</admin></req_ConnectToProvider>");
        // The answer is passed as the message so that a failure shows the whole XML.
        assertTrue(tag(ok, "sID") != null, ok);
        String refused = post("<req_ConnectToProvider><usr>user1</usr><pwd>password1</pwd><admin>1;localhost</admin></req_ConnectToProvider>");
        assertHas(refused, "<exception", "user1 does not have sufficient privileges");
    }

    // ---- data sources and cube views ----

    @Test
    void updateDataSourcesIsNotSupported() throws Exception {
        assertHas(req("UpdateDataSources", admin(), ""), "<exception errcode=\"5\"", "not supported");
    }

    @Test
    void cubeViews() throws Exception {
        String sid = admin();
        // ds goes with every cube view request to name the data source that owns the view.
        String ds = "<dataSource type=\"ralnetia\" srv=\"localhost:1423\" app=\"Sample\" cube=\"Basic\"/>";
        String view = "<CubeView><query>SELECT {[Year].Children} ON COLUMNS FROM Sample.Basic</query></CubeView>";
        // createCV 1 creates the view, and GetCubeView later returns the stored view unchanged.
        assertHas(req("UpdateCubeView", sid, "<name>adminView</name><createCV>1</createCV>" + ds + view), "<res_UpdateCubeView>");
        assertEquals("adminView", tag(req("ListCubeViews", sid, ds), "CubeViews"));
        assertHas(req("GetCubeView", sid, "<name>adminView</name>" + ds), "<res_GetCubeView>" + view + "</res_GetCubeView>");
        // createCV 1 on an existing name fails instead of overwriting the view.
        assertHas(req("UpdateCubeView", sid, "<name>adminView</name><createCV>1</createCV>" + ds + "<CubeView/>"), "<exception");
        String view2 = "<CubeView><query>SELECT {[Market].Children} ON COLUMNS FROM Sample.Basic</query></CubeView>";
        // createCV 0 is neither 1 nor 2, so the view is overwritten with view2.
        assertHas(req("UpdateCubeView", sid, "<name>adminView</name><createCV>0</createCV>" + ds + view2), "<res_UpdateCubeView>");
        assertHas(req("GetCubeView", sid, "<name>adminView</name>" + ds), "<res_GetCubeView>" + view2 + "</res_GetCubeView>");
        // createCV 2 renames the view to newName; no CubeView body is sent.
        req("UpdateCubeView", sid, "<name>adminView</name><newName>adminView2</newName><createCV>2</createCV>" + ds);
        assertEquals("adminView2", tag(req("ListCubeViews", sid, ds), "CubeViews"));
        assertHas(req("DeleteCubeView", sid, "<name>adminView2</name>" + ds), "<res_DeleteCubeView>");
        // Once the view is deleted the list element is empty, so tag returns "" rather than null.
        assertEquals("", tag(req("ListCubeViews", sid, ds), "CubeViews"));
        assertHas(req("GetCubeView", sid, "<name>adminView2</name>" + ds), "<exception");
    }

    @Test
    void checkUserPrivileges() throws Exception {
        String ds = "<dataSource type=\"ralnetia\" srv=\"localhost\" app=\"Sample\" cube=\"Basic\"/>";
        // The admin's privileges come back as one '|'-separated list.
        assertEquals("ModifyProviderProperties|AddCubeViews|EditCubeViews|DeleteCubeViews",
                tag(req("CheckUserPrivileges", admin(), "<usr>admin</usr><pwd>password</pwd>" + ds), "privileges"));
        // without a data source the session's opened cube is checked; user1 may write but not design it
        String a = req("CheckUserPrivileges", open("user1", "password1"), "<usr>user1</usr><pwd>password1</pwd>");
        // user1 gets an empty privileges element rather than an exception.
        assertHas(a, "<res_CheckUserPrivileges><privileges></privileges>");
        // a data source without type is checked by the provider itself: only design access passes
        String noType = "<dataSource type=\"\" srv=\"localhost\" app=\"Sample\" cube=\"Basic\"/>";
        // For admin the whole answer body is empty.
        assertEquals("", req("CheckUserPrivileges", open("admin", "password"), "<usr>admin</usr><pwd>password</pwd>" + noType));
        assertHas(req("CheckUserPrivileges", open("user1", "password1"), "<usr>user1</usr><pwd>password1</pwd>" + noType),
                "<exception", "User user1 does not have sufficient privileges to modify the cube view.");
    }
}
