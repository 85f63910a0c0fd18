/*
 * Checks the provider's server-side jobs (calc scripts and business rules, substitution variables,
 * linked objects, drill-across, drill-through, audit and solve order) by posting XML requests
 * through the WebAppServer helpers and testing the reply text. Each test first calls open to get a
 * session on Sample.Basic, then puts that session id into every request. refresh and writeBack
 * read or change one Budget cell through the one-cell grid built by cellGrid, and error asserts an
 * exception reply and returns its desc text. The test that writes data keeps the earlier values
 * and writes them back in finally, so later reads of those cells see the values from before it
 * ran.
 */
package com.ralnetia.smartview.provider;

import static com.ralnetia.smartview.WebAppServer.connect;
import static com.ralnetia.smartview.WebAppServer.post;
import static com.ralnetia.smartview.WebAppServer.tag;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Calc scripts, business rules, substitution variables, linked objects, drill-through, audit and solve order. */
class ServerObjectJobsTest {
    /** A Budget cell of Cream Soda (Texas, Jan, Sales) with the other members as POV; the data cell is at 2,1. */
    private static final String GRID = "<grid><cube>Basic</cube><slices><slice rows=\"3\" cols=\"4\"><data>"
            + "<range start=\"0\" end=\"11\"><vals>|Cream Soda|Texas|Budget||Jan|||Sales|410||</vals>"
            + "<types>7|0|0|0|7|0|7|7|0|2|7|7</types></range></data></slice></slices></grid>";

    /**
     * All row and column suppression flags are off, so cells that are zero, missing or invalid are
     * still sent back in the answer grid.
     */
    private static final String PREFS = "<preferences><row_suppression zero=\"0\" invalid=\"0\" missing=\"0\" underscore=\"0\""
            + " noaccess=\"0\"/><col_suppression zero=\"0\" invalid=\"0\" missing=\"0\" underscore=\"0\" noaccess=\"0\"/>"
            + "<zoomin ancestor=\"top\" mode=\"children\"/></preferences>";

    /** A one-cell ad hoc grid of Cream Soda, Texas, Budget: measure over month; dirty marks the value as changed. */
    private static String cellGrid(String measure, String month, String value, boolean dirty) {
        // The 2x2 slice is laid out row by row as range cells 0 to 3: an empty corner, the measure
        // header, the month header, then the value. dirtyCells names index 3, the value cell, so
        // only that cell is sent as changed.
        return "<grid><cube>Basic</cube><dims><dim id=\"0\" name=\"Year\" row=\"0\"/><dim id=\"1\" name=\"Measures\" col=\"0\"/>"
                + "<dim id=\"2\" name=\"Product\" pov=\"Cream Soda\"/><dim id=\"3\" name=\"Market\" pov=\"Texas\"/>"
                + "<dim id=\"4\" name=\"Scenario\" pov=\"Budget\"/></dims>" + PREFS + "<slices><slice rows=\"2\" cols=\"2\"><data>"
                + (dirty ? "<dirtyCells>3</dirtyCells>" : "") + "<range start=\"0\" end=\"3\"><vals>|" + measure + "|" + month + "|"
                + value + "</vals><types>7|0|0|2</types><status>0|0|0|0</status></range></data></slice></slices></grid>";
    }

    /**
     * Posts a refresh with a not-dirty value of 0 and returns the text after the last '|' in the
     * answer's vals, which is the data cell because it comes last in the range. For example
     * "|Marketing|Mar|90.0" gives "90.0".
     */
    private static String refresh(String sid, String measure, String month) throws Exception {
        String answer = post("<req_Refresh><sID>" + sid + "</sID>" + PREFS + cellGrid(measure, month, "0", false) + "</req_Refresh>");
        String vals = tag(answer, "vals");
        // A reply without vals fails here, with the whole reply as the message, before substring
        // can throw.
        assertTrue(vals != null, answer);
        return vals.substring(vals.lastIndexOf('|') + 1);
    }

    /**
     * Sends the value as a dirty cell so the server stores it, and fails the test if the reply
     * holds an exception.
     */
    private static void writeBack(String sid, String measure, String month, String value) throws Exception {
        String answer = post("<req_WriteBack><sID>" + sid + "</sID>" + PREFS + cellGrid(measure, month, value, true) + "</req_WriteBack>");
        assertFalse(answer.contains("<exception"), answer);
    }

    /** Connects and opens Sample.Basic; returns the session id. */
    static String open(String user, String password) throws Exception {
        // The id from connect is only good for opening the application; the reply to that request
        // carries the sID used from then on.
        String sid = connect(user, password);
        String app = post("<req_OpenApplication><sID>" + sid + "</sID><usr>" + user + "</usr><pwd>" + password
                + "</pwd><srv>localhost</srv><app>Sample</app></req_OpenApplication>");
        sid = tag(app, "sID");
        // The cube must be opened with the new sID before grid requests run against Basic; the
        // reply is not checked.
        post("<req_OpenCube><sID>" + sid + "</sID><srv>localhost</srv><app>Sample</app><cube>Basic</cube></req_OpenCube>");
        return sid;
    }

    /**
     * Fails unless the reply is an exception, then returns its description so callers can match
     * the message.
     */
    private static String error(String answer) {
        assertTrue(answer.contains("<exception"), answer);
        return tag(answer, "desc");
    }

    @Test
    void calcScriptsAreListedReadAndRunWithRuntimePrompts() throws Exception {
        String sid = open("admin", "password");
        String rules = post("<req_EnumBusinessRules><sID>" + sid + "</sID><cube>Basic</cube></req_EnumBusinessRules>");
        // All three saved scripts must be listed; BudMisc is read and run below.
        assertTrue(rules.contains(">Default</rule>") && rules.contains(">CalcAll</rule>") && rules.contains(">BudMisc</rule>"), rules);

        String text = post("<req_GetCalcScriptAsString><sID>" + sid + "</sID><calcScriptName>BudMisc</calcScriptName>"
                + "<type>calc</type></req_GetCalcScriptAsString>");
        assertTrue(text.contains("<res_GetCalcScriptAsString>") && tag(text, "calcScriptContent").contains("\"Misc\" = \"Marketing\" * 0.5;"), text);
        // A script name that does not exist gives an exception that names it.
        assertTrue(error(post("<req_GetCalcScriptAsString><sID>" + sid + "</sID><calcScriptName>NoSuchCalc</calcScriptName>"
                + "<type>calc</type></req_GetCalcScriptAsString>")).contains("NoSuchCalc does not exist"));

        // BudMisc declares prompts Mkt, a single Market choice that defaults to Texas, and Mon;
        // only Mon is given when the script runs below.
        String prompts = post("<req_EnumRunTimePrompts><sID>" + sid + "</sID><cube>Basic</cube>"
                + "<rule type=\"type\">BudMisc</rule><alsTbl>Default</alsTbl></req_EnumRunTimePrompts>");
        assertTrue(prompts.contains("<name>Mkt</name><description>Market</description>")
                && prompts.contains("<member dim=\"Market\" choice=\"single\"><default>Texas</default>")
                && prompts.contains("<name>Mon</name>"), prompts);

        // the saved script runs with the prompt value given: one cell (Cream Soda, Budget, Texas, Feb, Misc)
        String run = post("<req_LaunchBusinessRule><sID>" + sid + "</sID><cube>Basic</cube><rule type=\"type\">BudMisc</rule>"
                + "<prompts><rtp><name>Mon</name><val>Feb</val></rtp></prompts></req_LaunchBusinessRule>");
        assertTrue(run.contains("completed: 1 cells updated"), run);
        // Default runs with no prompts and answers with an information calcInfo.
        String dflt = post("<req_LaunchBusinessRule><sID>" + sid + "</sID><cube>Basic</cube><rule type=\"type\">Default</rule>"
                + "</req_LaunchBusinessRule>");
        assertTrue(dflt.contains("<res_LaunchBusinessRule><calcInfos><calcInfo type=\"I\">"), dflt);
        String status = post("<req_GetBusinessRuleStatus><sID>" + sid + "</sID><bid>1</bid></req_GetBusinessRuleStatus>");
        assertTrue(status.contains("<status>status</status>"), status);   // the own code answers with fixed text
    }

    @Test
    void savedCalcRunAfterAWriteBackChangesTheRefreshAndTheWriteBackIsAudited() throws Exception {
        String sid = open("admin", "password");
        // The values from before the test are kept so the finally block can write them back.
        String marketing = refresh(sid, "Marketing", "Mar"), misc = refresh(sid, "Misc", "Mar");
        try {
            writeBack(sid, "Marketing", "Mar", "90");
            // The value written as "90" is read back in the server's number format, "90.0".
            assertEquals("90.0", refresh(sid, "Marketing", "Mar"));
            String run = post("<req_LaunchBusinessRule><sID>" + sid + "</sID><cube>Basic</cube><rule type=\"type\">BudMisc</rule>"
                    + "<prompts><rtp><name>Mon</name><val>Mar</val></rtp></prompts></req_LaunchBusinessRule>");
            assertTrue(run.contains("1 cells updated"), run);
            assertEquals("45.0", refresh(sid, "Misc", "Mar"));   // "Misc" = "Marketing" * 0.5 on the written value

            String audit = post("<req_AuditTrail><sID>" + sid + "</sID></req_AuditTrail>");
            // The audit entry must carry user admin and newValue exactly as sent, with any
            // oldValue. The display text lists the row member, the column member, then the POV
            // members in dims order. (?s) lets the outer .* span line breaks.
            assertTrue(audit.matches("(?s).*<audit [^>]*user=\"admin\"[^>]*newValue=\"90\" oldValue=\"[^\"]*\">"
                    + "<displayText>\\(Mar,Marketing,Cream Soda,Texas,Budget\\)</displayText>.*"), audit);
        } finally {
            // Misc is restored as well, because running BudMisc changed it.
            writeBack(sid, "Marketing", "Mar", marketing);
            writeBack(sid, "Misc", "Mar", misc);
        }
    }

    @Test
    void drillAcrossOpensTheCellInTheLinkedPartitionsCube() throws Exception {
        String sid = open("admin", "password");
        // The range starts at the data cell 2,1 of GRID, and the LRO with id 1 is the linked
        // partition to drill into.
        String across = post("<req_DrillAcross><sID>" + sid + "</sID><LRORange>2,1,1,1</LRORange>" + GRID
                + "<LROs><LRO id=\"1\" type=\"0\"/></LROs></req_DrillAcross>");
        // A second session reads the same Jan Sales Budget cell, whose value the drill-across
        // answer must show.
        String budget = refresh(open("admin", "password"), "Sales", "Jan");
        assertTrue(across.contains("<res_DrillAcross>") && tag(across, "vals").contains("|Jan|") && tag(across, "vals").contains("|Sales|")
                && tag(across, "vals").contains("|" + budget + "|"), across + " " + budget);
        // With Actual in place of Budget the cell lies outside the linked partition, so the server
        // answers with an exception.
        String outside = post("<req_DrillAcross><sID>" + sid + "</sID><LRORange>2,1,1,1</LRORange>" + GRID.replace("Budget", "Actual")
                + "<LROs><LRO id=\"1\" type=\"0\"/></LROs></req_DrillAcross>");
        assertTrue(error(outside).contains("not in linked partition"));
    }

    @Test
    void calcStringsRunOrFailOnUnknownMembers() throws Exception {
        String sid = open("admin", "password");
        // &amp; is the XML escape for &, so the server sees &CurMonth. That substitution variable
        // is Jan, as the next test shows, so the FIX covers Jan and Feb, and Boston gives two Misc
        // cells.
        String ok = post("<req_ExecuteCalcScriptAsString><sID>" + sid + "</sID><calcScript>/* two months */ "
                + "FIX (\"Cream Soda\", Budget, Boston, &amp;CurMonth, Feb) Misc = Marketing - 40; ENDFIX</calcScript>"
                + "</req_ExecuteCalcScriptAsString>");
        assertTrue(ok.contains("completed: 2 cells updated"), ok);
        // A member not in the outline makes the whole script fail with an exception that names it.
        assertTrue(error(post("<req_ExecuteCalcScriptAsString><sID>" + sid + "</sID><calcScript>FIX (Nowhere) Misc = 1; ENDFIX"
                + "</calcScript></req_ExecuteCalcScriptAsString>")).contains("Unknown member Nowhere"));
    }

    @Test
    void deleteCalcRemovesTheScript() throws Exception {
        String sid = open("admin", "password");
        // The reply must have no exception, so the Scratch script has to exist when the test
        // starts.
        String del = post("<req_DeleteCalc><sID>" + sid + "</sID><app>Sample</app><cube>Basic</cube>"
                + "<calcScript>Scratch</calcScript></req_DeleteCalc>");
        assertFalse(del.contains("<exception"), del);
        // Once deleted, reading the script fails, and deleting it a second time fails too.
        assertTrue(error(post("<req_GetCalcScriptAsString><sID>" + sid + "</sID><calcScriptName>Scratch</calcScriptName>"
                + "<type>calc</type></req_GetCalcScriptAsString>")).contains("does not exist"));
        assertTrue(error(post("<req_DeleteCalc><sID>" + sid + "</sID><app>Sample</app><cube>Basic</cube>"
                + "<calcScript>Scratch</calcScript></req_DeleteCalc>")).contains("Scratch does not exist"));
    }

    @Test
    void substitutionVariablesAreSetReadAndResolvedByScope() throws Exception {
        String sid = open("admin", "password");
        // TestPlanMonth is set at the Sample.Basic cube scope.
        String set = post("<req_SetSubVar><sID>" + sid + "</sID><app>Sample</app><cube>Basic</cube><VarName>TestPlanMonth</VarName>"
                + "<VarVal>Mar</VarVal></req_SetSubVar>");
        assertTrue(set.contains("<res_SetSubVar>"), set);
        String get = post("<req_GetSubVar><sID>" + sid + "</sID><app>Sample</app><cube>Basic</cube>"
                + "<VarName>TestPlanMonth</VarName></req_GetSubVar>");
        assertEquals("Mar", tag(get, "VarVals"), get);
        // a server-wide variable is seen from the cube; the list without a name holds every variable
        assertEquals("Jan", tag(post("<req_GetSubVar><sID>" + sid + "</sID><app>Sample</app><cube>Basic</cube>"
                + "<VarName>CurMonth</VarName></req_GetSubVar>"), "VarVals"));
        // A request with no application, cube or variable name answers with the names of all
        // variables.
        String all = post("<req_GetSubVar><sID>" + sid + "</sID></req_GetSubVar>");
        assertTrue(tag(all, "VarNames").contains("CurMonth") && tag(all, "VarNames").contains("TestPlanMonth"), all);
        assertTrue(error(post("<req_GetSubVar><sID>" + sid + "</sID><app>Sample</app><cube>Basic</cube>"
                + "<VarName>NoSuchVar</VarName></req_GetSubVar>")).contains("NoSuchVar does not exist"));
        // A name with a space in it is refused.
        assertTrue(error(post("<req_SetSubVar><sID>" + sid + "</sID><app>Sample</app><cube>Basic</cube><VarName>bad name</VarName>"
                + "<VarVal>x</VarVal></req_SetSubVar>")).contains("Invalid substitution variable"));
    }

    @Test
    void linkedObjectsAreAddedListedReadUpdatedAndDeleted() throws Exception {
        String sid = open("admin", "password");
        // The same cell as the GRID data cell (Jan, Sales, Cream Soda, Texas, Budget), given as a
        // member list instead of a grid position.
        String cell = "<MemberCombination><vals>Jan|Sales|Cream Soda|Texas|Budget</vals></MemberCombination>";
        // Adds three objects to the cell in one request: a cell note (type 1), a link (type 3) and
        // a file (type 2) whose content is sent as base64.
        String add = post("<req_AddLRO><sID>" + sid + "</sID>" + cell + "<LROs><LRO type=\"1\"><description>check Jan</description></LRO>"
                + "<LRO type=\"3\"><name>http://example.com/plan</name><description>plan</description></LRO>"
                + "<LRO type=\"2\"><name>lro-test.txt</name><description>a file</description><file>aGVsbG8gZmlsZQ==</file></LRO>"
                + "</LROs></req_AddLRO>");
        assertFalse(add.contains("<exception"), add);
        // Listing by the grid range 2,1 of GRID must find the same cell as the member list used
        // when adding.
        String list = post("<req_ListLROs><sID>" + sid + "</sID><LRORange>2,1,1,1</LRORange>" + GRID + "</req_ListLROs>");
        assertTrue(list.contains("<vals enc=\"1\">Jan|Sales|Cream Soda|Texas|Budget</vals>"), list);
        assertTrue(list.contains("type=\"1\" usr=\"admin\"") && list.contains("<description>check Jan</description>")
                && list.contains("<name>http://example.com/plan</name>") && list.contains("<name>lro-test.txt</name>")
                && list.contains("<name>Budget Plan</name>"), list);   // the cell is also in a linked partition
        // The greedy leading .* makes the pattern take the id of the last type 2 LRO in the reply.
        // If nothing matches, replaceAll returns the whole reply unchanged.
        String fileId = list.replaceAll("(?s).*<LRO id=\"(\\d+)\" type=\"2\".*", "$1");
        String noteId = list.replaceAll("(?s).*<LRO id=\"(\\d+)\" type=\"1\".*", "$1");

        String file = post("<req_GetLRO><sID>" + sid + "</sID><LROs><LRO id=\"" + fileId + "\" type=\"2\"/></LROs></req_GetLRO>");
        // The file content comes back exactly as it was sent.
        assertEquals("aGVsbG8gZmlsZQ==", tag(file, "file"), file);
        post("<req_UpdateLRO><sID>" + sid + "</sID><LROs><LRO id=\"" + noteId + "\" type=\"1\"><description>checked</description>"
                + "</LRO></LROs></req_UpdateLRO>");
        post("<req_DeleteLRO><sID>" + sid + "</sID><LROs><LRO id=\"" + fileId + "\" type=\"2\"/></LROs></req_DeleteLRO>");
        // Listing again shows the note's new description and no file.
        list = post("<req_ListLROs><sID>" + sid + "</sID><LRORange>2,1,1,1</LRORange>" + GRID + "</req_ListLROs>");
        assertTrue(list.contains("<description>checked</description>") && !list.contains("lro-test.txt"), list);
        // Deleting an id that was already deleted gives an exception.
        assertTrue(error(post("<req_DeleteLRO><sID>" + sid + "</sID><LROs><LRO id=\"" + fileId + "\" type=\"2\"/></LROs>"
                + "</req_DeleteLRO>")).contains("does not exist"));

        // Removes every object added to this cell. The Budget Plan entry stays, since it comes
        // from the linked partition and was not added here.
        post("<req_DeleteAllLROs><sID>" + sid + "</sID>" + cell + "</req_DeleteAllLROs>");
        list = post("<req_ListLROs><sID>" + sid + "</sID><LRORange>2,1,1,1</LRORange>" + GRID + "</req_ListLROs>");
        assertTrue(list.contains("<name>Budget Plan</name>") && !list.contains("checked") && !list.contains("example.com"), list);
        // An unknown member in the member list gives an exception that names it.
        assertTrue(error(post("<req_AddLRO><sID>" + sid + "</sID><MemberCombination><vals>Jan|Nowhere</vals></MemberCombination>"
                + "<LROs><LRO type=\"1\"><description>x</description></LRO></LROs></req_AddLRO>")).contains("Nowhere does not exist"));
    }

    @Test
    void drillThroughReportsListTheRowsUnderTheCell() throws Exception {
        String sid = open("admin", "password");
        // The POV fixes Scenario to Actual, and the cell is Cola, East, Jan, Sales.
        String cells = "<pov><dim name=\"Scenario\">Actual</dim></pov><cells><dim name=\"Product\">Cola</dim>"
                + "<dim name=\"Market\">East</dim><dim name=\"Year\">Jan</dim><dim name=\"Measures\">Sales</dim></cells>";
        String list = post("<req_GetDrillThroughReports><sID>" + sid + "</sID>" + cells + "</req_GetDrillThroughReports>");
        // Exactly one report, Sales Detail, is offered, and its ids are passed on to run it.
        assertEquals("Sales Detail", tag(list, "reports"), list);
        assertEquals("false", tag(list, "authRequired"), list);
        String rows = post("<req_ExecuteDrillThroughReport><sID>" + sid + "</sID><report>Sales Detail</report><id>"
                + tag(list, "ids") + "</id></req_ExecuteDrillThroughReport>");
        // header row then the Cola rows of New York and Boston (East), not the other markets' rows
        assertTrue(rows.contains("<slice rows=\"3\" cols=\"6\">") && rows.contains("SO-1001") && rows.contains("SO-1002")
                && !rows.contains("SO-1003"), rows);

        // A wrong password sent with the request makes the reply ask for authentication.
        String denied = post("<req_GetDrillThroughReports><sID>" + sid + "</sID><usr>admin</usr><pwd>wrong</pwd>" + cells
                + "</req_GetDrillThroughReports>");
        assertEquals("true", tag(denied, "authRequired"), denied);
        // No report is offered for Cream Soda in Boston, so the request fails.
        String none = post("<req_GetDrillThroughReports><sID>" + sid + "</sID><pov><dim name=\"Scenario\">Actual</dim></pov>"
                + "<cells><dim name=\"Product\">Cream Soda</dim><dim name=\"Market\">Boston</dim></cells></req_GetDrillThroughReports>");
        assertTrue(none.contains("<exception"), none);
    }

    @Test
    void solveOrderNeedsAnAdministratorAndKnownMembers() throws Exception {
        String sid = open("admin", "password");
        // An administrator may set the solve order of Variance.
        String ok = post("<req_updateSolveOrder><sID>" + sid + "</sID><mbrs>Variance</mbrs><solveOrder>10</solveOrder>"
                + "</req_updateSolveOrder>");
        assertTrue(ok.contains("<res_updateSolveOrder>"), ok);
        assertTrue(error(post("<req_updateSolveOrder><sID>" + sid + "</sID><mbrs>Nowhere</mbrs><solveOrder>5</solveOrder>"
                + "</req_updateSolveOrder>")).contains("Member Nowhere does not exist"));
        // user1 gets its own session, and the refusal below comes from that user's rights.
        String user = open("user1", "password1");
        assertTrue(error(post("<req_updateSolveOrder><sID>" + user + "</sID><mbrs>Variance</mbrs><solveOrder>3</solveOrder>"
                + "</req_updateSolveOrder>")).contains("may not edit the outline"));
    }
}
