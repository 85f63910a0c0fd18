/*
 * Runs an embedding example in-process and checks what it prints. Example.main connects, opens the
 * Sample application and Basic cube, fetches the default grid into its JResponse, refreshes that
 * grid and prints each row of the first slice tab-separated. The test captures System.out around
 * that call and checks the printed rows.
 */
package com.ralnetia.smartview.jconnector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ralnetia.smartview.WebAppServer;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.xml.vo.DefaultGrid;
import com.ralnetia.smartview.xml.vo.RefreshGrid;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/** The README's example of an embedding program: connect, open a cube, refresh a grid. */
class JConnectorTest {

    /** The example as the README gives it. */
    static class Example {
        public static void main(String[] args) throws Exception {
            JResponse answers = new JResponse() {   // JResponse drops refreshed grids: keep it
                @Override public void writeDoRefreshResponse(String sid, Grid g) { setGrid(g); }
            };
            JConnector jc = new JConnector();
            // init must come before the other calls, since the session id and the grids are read
            // back from this JResponse.
            jc.init(answers);
            jc.connectToProvider(null, null, "admin", "password", "en_US", null, null);
            String sid = answers.getSessionID();
            jc.openApplication(sid, "localhost", "Sample", "admin", "password", "en_US", null, null);
            jc.openCube(sid, "localhost", "Sample", "Basic", null);
            DefaultGrid start = new DefaultGrid();
            start.setSessionID(sid);
            start.setPreferences(new Preference());
            // The default grid ends up in answers, and the refresh request takes it from there.
            jc.getDefaultGrid(start);
            RefreshGrid refresh = new RefreshGrid();
            refresh.setSessionID(sid);
            refresh.setPreferences(new Preference());
            refresh.setGrid(answers.getGrid());
            // With the grid cleared, whatever is printed must be the grid set by the overridden
            // writeDoRefreshResponse.
            answers.setGrid(null);
            jc.getRefreshGrid(refresh);
            for (String[] row : answers.getGrid().getSlices().get(0).getVals())
                System.out.println(String.join("\t", row));
            jc.disconnect(sid);
        }
    }

    @Test
    void exampleConnectsOpensTheCubeAndPrintsTheRefreshedGrid() throws Exception {
        WebAppServer.url(); // ESS_ES_HOME for the provider
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Output goes to a UTF-8 buffer, and the original stream is put back in finally even if
        // the example throws.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try {
            Example.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // Keeps only the lines that contain a tab, as every printed row of more than one cell
        // does.
        String[] lines = buf.toString(StandardCharsets.UTF_8).lines().filter(l -> l.contains("\t")).toArray(String[]::new);
        // The default grid: one row and one column member, their cell the cube's top total.
        assertEquals(2, lines.length, String.join("\n", lines));
        // The last cell of the second row is the value under the two top members.
        assertEquals("51586.0", lines[1].substring(lines[1].lastIndexOf('\t') + 1), lines[1]);
    }
}
