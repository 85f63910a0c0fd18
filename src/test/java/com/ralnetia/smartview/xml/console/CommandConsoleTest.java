/*
 * Runs CommandConsole on scripted keyboard input against the test web app and checks what it
 * prints. run() swaps System.in and System.out for in-memory streams, appends "quit" and a "y"
 * answer to the typed lines, and restores both streams in finally because they are process-wide.
 * The printed text is split at "Command: " so each piece can be checked on its own. The first test
 * prepares a cluster through the XML endpoint before the console runs; the second feeds input with
 * no quit and expects the console to stop on end of input.
 */
package com.ralnetia.smartview.xml.console;

import static com.ralnetia.smartview.WebAppServer.connect;
import static com.ralnetia.smartview.WebAppServer.post;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnetia.smartview.WebAppServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.jupiter.api.Test;

/** The command console's typed commands against the test web app, through CommandConsole and ConsoleXmlConnector. */
class CommandConsoleTest {

    /** Runs the console on the typed lines (ending with quit) and returns what it printed. */
    private static String run(String... lines) throws Exception {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try {
            // "quit" is followed by "y" to answer the exit question; without it the console would
            // hit end of input instead, which the second test shows makes runInterpreter give
            // false.
            System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\nquit\ny\n").getBytes(StandardCharsets.UTF_8)));
            // Autoflush is on, so everything printed reaches buf before it is read.
            System.setOut(new PrintStream(buf, true, "UTF-8"));
            assertTrue(new CommandConsole("SVP>", false, false, false).runInterpreter());
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static void assertHas(String text, String... parts) {
        // The message is built in a supplier, so the output is only concatenated when an assertion
        // fails.
        for (String p : parts) assertTrue(text.contains(p), () -> "no " + p + " in " + text);
    }

    @Test
    void signonListAndManageClustersAndServers() throws Exception {
        String url = WebAppServer.url() + "/SmartView";
        // The cluster consoleC with two components is created over XML with an admin session, so
        // getCluster and disableCluster have something to work on.
        post("<req_AddCluster><sID>" + connect("admin", "password") + "</sID><cluster name=\"consoleC\" description=\"c\">"
                + "<components>localhost/Sample/Basic;host9/Sample/Basic</components></cluster></req_AddCluster>");
        // signon takes user, password and URL on one line, split at commas; the second signon puts
        // spaces after the commas. "3" and "consoleC" follow disableCluster as further answers the
        // console asks for.
        String out = run("listClusters", "signon", "admin,wrong," + url, "listServers",
                "signon", "admin, password, " + url, "listClusters", "getCluster", "consoleC",
                "disableCluster", "consoleC, host9/Sample/Basic", "3", "consoleC",
                "enableCluster", "consoleC, host9/Sample/Basic", "getCluster", "consoleC",
                "addServer", "consoleSrv", "listServers", "removeServer", "consoleSrv", "removeServer", "consoleSrv",
                "removeCluster", "consoleC", "getCluster", "consoleC", "getBuildDetails", "setprompt", "ADM>", "help");
        // Each steps[] index depends on how many "Command: " prompts come before it, so adding,
        // removing or reordering typed lines shifts every index below.
        String[] steps = out.split("Command: ");
        // a wrong password is reported and leaves the console signed off
        assertHas(out, "Error: User admin does not exist or password is incorrect\n\nSVP>Please sign on");
        // After the sign-on request nothing must print the text "null".
        assertFalse(out.contains("Please sign on\nnull"), out);
        assertHas(steps[2], "The provider url is registered.");
        assertHas(steps[3], "listClusters\n", "consoleC");
        assertHas(steps[4], "<component status=\"Enabled\" enc=\"1\">host9/Sample/Basic</component>");
        // The same component reads Enabled before disableCluster, Disabled after it and Enabled
        // again after enableCluster.
        assertHas(steps[6], "<component status=\"Disabled\" enc=\"1\">host9/Sample/Basic</component>");
        assertHas(steps[8], "<component status=\"Enabled\" enc=\"1\">host9/Sample/Basic</component>");
        assertHas(steps[9], "The ralnetia olap server is added.");
        assertHas(steps[10], "listServers\nconsoleSrv");
        assertHas(steps[11], "The ralnetia olap server is removed.");
        // Removing consoleSrv a second time must report that it no longer exists rather than
        // succeed.
        assertHas(steps[12], "Server consoleSrv does not exist");
        assertHas(steps[13], "The cluster is removed.");
        // The last piece holds the output of every remaining command; after setprompt the new
        // prompt ADM> appears before the help list and the exit question.
        assertHas(steps[14], "Cluster consoleC does not exist", "Version: 7.1.4", "Enter prompt symbol:",
                "ADM>\n0. quit/exit", "ADM>Exit the command console [y/n] ?");
    }

    @Test
    void endOfInputLeavesTheConsole() {
        InputStream in = System.in;
        try {
            System.setIn(new ByteArrayInputStream("help\n".getBytes(StandardCharsets.UTF_8)));
            // Input ends after "help" with no quit; runInterpreter must give false, and
            // assertTimeoutPreemptively aborts it if it has not returned within 20 seconds.
            assertFalse(assertTimeoutPreemptively(Duration.ofSeconds(20),
                    () -> new CommandConsole("SVP>", false, false, false).runInterpreter()));
        } finally {
            System.setIn(in);
        }
    }
}
