/*
 * Checks MDX queries, member queries and the cube-view data source by posting request XML and
 * comparing tag contents of the answers. open connects, lists the applications and opens Sample
 * and its Basic cube, adding a type element when cubeView is true so that later requests run
 * through the cube-view source. Grid jobs on that source are chained: gridRequest cuts the grid
 * out of one answer and sends it back with PREF, extra elements and a CubeView element, so each
 * step works on the grid the step before returned.
 */
package com.ralnetia.smartview.mdx;

import static com.ralnetia.smartview.WebAppServer.connect;
import static com.ralnetia.smartview.WebAppServer.post;
import static com.ralnetia.smartview.WebAppServer.tag;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** MDX queries, member queries and the cube-view data source, through the web app (values of Actual only). */
class MdxJobsTest {

    /**
     * Preferences with every row suppression off, children as the zoom mode and no alias table.
     * gridRequest strips any preferences inside a sent grid, so this block is the only one that
     * applies.
     */
    private static final String PREF = "<preferences><row_suppression zero=\"0\" invalid=\"0\" missing=\"0\" underscore=\"0\""
            + " noaccess=\"0\"/><zoomin ancestor=\"top\" mode=\"children\"/><navigate val=\"0\"/><essIndent val=\"2\"/>"
            + "<aliasTableName val=\"none\"/></preferences>";

    /** A session on Sample/Basic; cubeView: opened as the cube-view data source (type "ralnetia"). */
    private static String open(boolean cubeView) throws Exception {
        String sid = connect("admin", "password");
        // Only with cubeView set do both ListApplications and OpenApplication carry the type
        // element.
        String type = cubeView ? "<type>ralnetia</type>" : "";
        post("<req_ListApplications><sID>" + sid + "</sID><srv>localhost</srv><usr>admin</usr><pwd>password</pwd>" + type
                + "</req_ListApplications>");
        String app = post("<req_OpenApplication><sID>" + sid + "</sID><srv>localhost</srv><usr>admin</usr><pwd>password</pwd>"
                + "<app>Sample</app>" + type + "</req_OpenApplication>");
        assertTrue(app.contains("<res_OpenApplication>"), app);
        post("<req_OpenCube><sID>" + sid + "</sID><srv>localhost</srv><app>Sample</app><cube>Basic</cube></req_OpenCube>");
        return sid;
    }

    private static String mdx(String sid, String query, String idType, String alsTbl) throws Exception {
        // & is escaped before <, so the &lt; just produced is not escaped a second time. The query
        // then sits as element content.
        return post("<request_MDXQueryExecute><sID>" + sid + "</sID><query hideData=\"0\" dataLess=\"0\" mbrIdType=\"" + idType
                + "\" needStatus=\"1\" alsTbl=\"" + alsTbl + "\">" + query.replace("&", "&amp;").replace("<", "&lt;")
                + "</query></request_MDXQueryExecute>");
    }

    /** The member lists of an MDX answer, axis by axis, e.g. "Qtr1|Qtr2;East|West". */
    private static String members(String xml) {
        StringBuilder b = new StringBuilder();
        // Each member element's text is kept and joined by ; in answer order, so the axes appear
        // in the order the answer lists them.
        Matcher m = Pattern.compile("<member enc=\"1\" mbrCount=\"\\d+\">([^<]*)</member>").matcher(xml);
        while (m.find()) b.append(b.length() > 0 ? ";" : "").append(m.group(1));
        return b.toString();
    }

    private static String cubeView(String sid, String cols, String rows, String povs) {
        // Wraps an ExecuteQuery request in a CubeView element, the form the other cube-view
        // requests carry along.
        return "<CubeView><req_ExecuteQuery><sID>" + sid + "</sID>" + PREF + "<cols>" + cols + "</cols><rows>" + rows
                + "</rows><povs>" + povs + "</povs></req_ExecuteQuery></CubeView>";
    }

    /**
     * Every POV dimension offers all its descendants: Product and Market sit at their top member,
     * and Scenario at Actual.
     */
    private static final String DEFAULT_POVS = "<pov dim=\"Product\" selectedMember=\"Product\"><members>DESCENDANTS([Product])"
            + "</members></pov><pov dim=\"Market\" selectedMember=\"Market\"><members>DESCENDANTS([Market])</members></pov>"
            + "<pov dim=\"Scenario\" selectedMember=\"Actual\"><members>DESCENDANTS([Scenario])</members></pov>";

    /** The cube view of the default layout: Measures on columns, Year on rows, the rest in the POV. */
    private static String defaultCubeView(String sid) {
        return cubeView(sid, "<col dim=\"Measures\"><members>DESCENDANTS([Measures])</members></col>",
                "<row dim=\"Year\"><members>DESCENDANTS([Year])</members></row>", DEFAULT_POVS);
    }

    /** A grid request that carries the grid of an earlier answer. */
    private static String gridRequest(String name, String sid, String answer, String extra, String cubeView) {
        // The pattern is greedy with DOTALL, so the match runs from the first <grid> to the last
        // </grid> across lines.
        Matcher m = Pattern.compile("<grid>.*</grid>", Pattern.DOTALL).matcher(answer);
        assertTrue(m.find(), answer);
        // Nested preferences blocks are removed one at a time by the reluctant match, so PREF is
        // the only one in the new request.
        String grid = m.group().replaceAll("(?s)<preferences>.*?</preferences>", "");
        return "<req_" + name + "><sID>" + sid + "</sID>" + PREF + extra + grid + cubeView + "</req_" + name + ">";
    }

    private static String vals(String xml) {
        return tag(xml, "vals");
    }

    // ---- request_MDXQueryExecute ----

    @Test
    void mdxQueryReturnsMembersAndValues() throws Exception {
        String sid = open(false);
        String a = mdx(sid, "SELECT {[Qtr1],[Qtr2]} PROPERTIES [MEMBER_ALIAS] ON COLUMNS, {[East],[West]} ON ROWS"
                + " WHERE ([Sales],[Actual])", "name", "none");
        // Qtr1 and Qtr2 are the column members, and East and West the row members.
        assertEquals("Qtr1|Qtr2;East|West", members(a), a);
        assertTrue(a.contains("<axis id=\"1\" tupleCount=\"2\"><dim id=\"0\" name=\"Year\">"), a);
        // The slicer lists the dimensions on neither axis: Measures, Product and Scenario.
        assertTrue(a.contains("<slicer><dim id=\"0\" name=\"Measures\"></dim><dim id=\"1\" name=\"Product\"></dim>"
                + "<dim id=\"2\" name=\"Scenario\"></dim></slicer>"), a);
        // The four values run row by row: East's Qtr1 and Qtr2, then West's.
        assertEquals("15188.0|17871.0|14197.0|16644.0", tag(a, "values"), a);
    }

    @Test
    void mdxQueryWithABadMemberOrSyntaxAnswersAnError() throws Exception {
        String sid = open(false);
        String unknown = mdx(sid, "SELECT {[Qtr1],[Qtr9]} ON COLUMNS", "name", "none");
        // Qtr9 is not a member, so the answer is an exception that names it.
        assertTrue(unknown.contains("<exception") && unknown.contains("Unknown member [Qtr9]"), unknown);
        String syntax = mdx(sid, "SELECT {[Qtr1] ON COLUMNS", "name", "none");
        // The unclosed brace gives a syntax error.
        assertTrue(syntax.contains("<exception") && syntax.contains("Syntax error"), syntax);
    }

    // ---- QueryMembersEx ----

    @Test
    void queryMembersExListsTheChildren() throws Exception {
        String sid = open(false);
        String a = post("<req_QueryMembersEx><sID>" + sid + "</sID><member>East</member><queryType>CHILDREN</queryType>"
                + "<options>MEMBERSONLY</options><startPos>0</startPos><maxReturned>100</maxReturned><alsTbl>none</alsTbl>"
                + "</req_QueryMembersEx>");
        // Only the two children of East, joined by |.
        assertEquals("New York|Boston", tag(a, "members"), a);
    }

    // ---- the cube-view data source ----

    @Test
    void cubeViewOpensTheCubeAndListsDimensionsAndMembers() throws Exception {
        String sid = open(true);
        String dims = post("<req_EnumDims><sID>" + sid + "</sID><alsTbl>none</alsTbl></req_EnumDims>");
        assertTrue(dims.contains("<dim id=\"0\" name=\"Year\"") && dims.contains("name=\"Scenario\""), dims);
        String cv = defaultCubeView(sid);
        // Each EnumMembers request carries the cube view, and the Children filter on Qtr2 gives
        // its three months.
        String children = post("<req_EnumMembers><sID>" + sid + "</sID><dim>Year</dim><getAtts>0</getAtts><allGenerations>0"
                + "</allGenerations><alsTbl>none</alsTbl><memberFilter><filter name=\"Children\"><arg>Qtr2</arg></filter>"
                + "</memberFilter>" + cv + "</req_EnumMembers>");
        assertEquals("Apr|May|Jun", tag(children, "mbrs"), children);
        // The Level filter with the arguments Market and 0 gives all five level-0 markets.
        String level0 = post("<req_EnumMembers><sID>" + sid + "</sID><dim>Market</dim><getAtts>0</getAtts><allGenerations>0"
                + "</allGenerations><alsTbl>none</alsTbl><memberFilter><filter name=\"Level\"><arg>Market</arg><arg>0</arg>"
                + "</filter></memberFilter>" + cv + "</req_EnumMembers>");
        assertEquals("New York|Boston|California|Oregon|Texas", tag(level0, "mbrs"), level0);
        String sub = post("<req_EnumChildren><sID>" + sid + "</sID><dim>Market</dim><parent>East</parent><getAtts>0</getAtts>"
                + "<alsTbl>none</alsTbl>" + cv + "</req_EnumChildren>");
        assertEquals("New York|Boston", tag(sub, "mbrs"), sub);
    }

    @Test
    void defaultCubeViewAndPreviewLayOutTheQueryWithoutData() throws Exception {
        String sid = open(true);
        String cv = post("<req_GetDefaultCubeView><sID>" + sid + "</sID>" + PREF + "</req_GetDefaultCubeView>");
        // The default cube view comes back as a 2x2 grid: its headers are the member sets and its
        // data cell is empty.
        assertEquals("|DESCENDANTS([Measures])|DESCENDANTS([Year])|", vals(cv), cv);
        // The grid of that answer is sent back with the same layout to be validated, and the
        // answer spells the set as DESCENDANTS,[Year].
        String validated = post(gridRequest("ValidateCubeView", sid, cv, "", defaultCubeView(sid)));
        assertTrue(validated.contains("<res_ValidateCubeView>") && validated.contains("DESCENDANTS,[Year]"), validated);
        String preview = post("<req_PreviewReport><sID>" + sid + "</sID>" + PREF + "<cols><col dim=\"Year\"><members>Qtr1|Qtr2"
                + "</members></col></cols><rows><row dim=\"Market\"><members>East|West</members></row></rows><povs><pov"
                + " dim=\"Measures\"><members>Sales</members></pov></povs></req_PreviewReport>");
        // PreviewReport lays out Qtr1 and Qtr2 across and East and West down, and leaves all four
        // data cells empty.
        assertEquals("|Qtr1|Qtr2|East|||West||", vals(preview), preview);
    }

    @Test
    void executeQueryRetrievesTheCubeView() throws Exception {
        String sid = open(true);
        String a = post("<req_ExecuteQuery><sID>" + sid + "</sID>" + PREF + "<cols><col dim=\"Year\"><members>Qtr1|Qtr2</members>"
                + "</col></cols><rows><row dim=\"Market\"><members>East|West</members></row></rows><povs><pov dim=\"Measures\">"
                + "<members>Sales</members></pov><pov dim=\"Scenario\"><members>Actual</members></pov></povs></req_ExecuteQuery>");
        // The same layout as the preview, now with the Sales values of Actual.
        assertEquals("|Qtr1|Qtr2|East|15188.0|17871.0|West|14197.0|16644.0", vals(a), a);
    }

    @Test
    void executeQueryWithAnAliasTableKeepsAliasedDimensionsInThePov() throws Exception {
        String sid = open(true);
        // The same kind of query with the Default alias table, where Colas shows as Cola Drinks.
        String a = post("<req_ExecuteQuery><sID>" + sid + "</sID>" + PREF.replace("val=\"none\"", "val=\"Default\"")
                + "<cols><col dim=\"Market\"><members>East</members></col></cols><rows><row dim=\"Product\"><members>Colas"
                + "</members></row></rows><povs><pov dim=\"Measures\"><members>Sales</members></pov><pov dim=\"Year\">"
                + "<members>Qtr1</members></pov><pov dim=\"Scenario\"><members>Actual</members></pov></povs></req_ExecuteQuery>");
        assertEquals("|East|Cola Drinks|8441.0", vals(a), a);
        // the slicer's Year, named by its alias, stays in the POV
        assertTrue(a.contains("name=\"Fiscal Year\" pov=\"Qtr1\""), a);
    }

    @Test
    void cubeViewGridRetrievesZoomsPivotsAndMovesPov() throws Exception {
        String sid = open(true);
        String cv = defaultCubeView(sid);
        // A background POV matching the default layout: Year on rows, Measures on columns, and the
        // rest at their descendant sets.
        String bg = "<backgroundpov><dim id=\"0\" name=\"Year\" row=\"0\"/><dim id=\"1\" name=\"Measures\" col=\"0\"/>"
                + "<dim id=\"2\" name=\"Product\" pov=\"DESCENDANTS([Product])\"/><dim id=\"3\" name=\"Market\""
                + " pov=\"DESCENDANTS([Market])\"/><dim id=\"4\" name=\"Scenario\" pov=\"DESCENDANTS([Scenario])\"/></backgroundpov>";
        String grid = post("<req_GetDefaultGrid><sID>" + sid + "</sID>" + PREF + bg + cv + "</req_GetDefaultGrid>");
        assertEquals("|Measures|Year|51586.0", vals(grid), grid);
        String refreshed = post(gridRequest("Refresh", sid, grid, "", cv));
        assertEquals("|Measures|Year|51586.0", vals(refreshed), refreshed);
        // Ordinal 2 is Year, which zooms to its four quarters. Under PREF the zoomed grid has no
        // Year row.
        String zoomed = post(gridRequest("ZoomIn", sid, refreshed, "<ords>2</ords>", cv));
        assertEquals("|Measures|Qtr1|11002.0|Qtr2|13678.0|Qtr3|15210.0|Qtr4|11696.0", vals(zoomed), zoomed);
        // Ordinal 2 of the zoomed grid is Qtr1, and zooming out of it returns to Year.
        String out = post(gridRequest("ZoomOut", sid, zoomed, "<ords>2</ords>", cv));
        assertEquals("|Measures|Year|51586.0", vals(out), out);
        // East and West go into row layer 1, nested inside each quarter, so every row pairs a
        // quarter with a market.
        String market = post(gridRequest("POVToGrid", sid, zoomed, "<mbrs>East|West</mbrs><layer>1</layer><dim>Market</dim>"
                + "<orientation>row</orientation>", cv));
        assertTrue(vals(market).startsWith("||Measures|Qtr1|East|4563.0|Qtr1|West|4357.0|Qtr2|East|"), market);
        // row2col moves row layer 1, which is Market, to column layer 0, so East and West head the
        // columns above Measures.
        String pivoted = post(gridRequest("Pivot", sid, market, "<startLayers>1</startLayers><endLayer>0</endLayer>"
                + "<orientation>row2col</orientation>", cv));
        assertTrue(vals(pivoted).startsWith("|East|West||Measures|Measures|Qtr1|4563.0|4357.0|"), pivoted);
        // Ordinal 1 is East. Moving it to the POV sets Market to East and leaves only the quarters
        // on the rows.
        String toPov = post(gridRequest("GridToPOV", sid, pivoted, "<ord>1</ord>", cv));
        assertTrue(toPov.contains("name=\"Market\" pov=\"East\""), toPov);
        assertTrue(vals(toPov).startsWith("|Measures|Qtr1|4563.0|Qtr2|"), toPov);
    }

    @Test
    void refreshOfAReducedGridWithAnotherPovRetrievesTheKeptRows() throws Exception {
        String sid = open(true);
        // Sales alone on the columns and all of Year on the rows.
        String cv = cubeView(sid, "<col dim=\"Measures\"><members>Sales</members></col>",
                "<row dim=\"Year\"><members>DESCENDANTS([Year])</members></row>", DEFAULT_POVS);
        // what remove only of Qtr2..Qtr4 leaves on the sheet, with Cola chosen in the POV
        String sheet = "<grid><cube></cube><dims><dim id=\"0\" name=\"Measures\" col=\"0\"/><dim id=\"1\" name=\"Year\" row=\"0\"/>"
                + "<dim id=\"2\" name=\"Product\" pov=\"Cola\"/><dim id=\"3\" name=\"Market\" pov=\"Market\"/><dim id=\"4\""
                + " name=\"Scenario\" pov=\"Actual\"/></dims><perspective type=\"Reality\"/><slices><slice rows=\"2\" cols=\"2\"><data><range start=\"0\" end=\"3\">"
                + "<vals enc=\"1\">|Sales|Qtr1|</vals><types enc=\"1\">7|0|0|2</types></range></data></slice></slices></grid>";
        // The kept Qtr1 row is retrieved for the sheet's Cola POV.
        String a = post(gridRequest("Refresh", sid, sheet, "", cv));
        assertEquals("|Sales|Qtr1|12909.0", vals(a), a);
    }

    @Test
    void validateQueryChecksAFreeFormGridAgainstTheCubeView() throws Exception {
        String sid = open(true);
        String sheet = "<grid><cube></cube><dims/><slices><slice rows=\"3\" cols=\"3\"><data><range start=\"0\" end=\"8\"><vals"
                + " enc=\"1\">|Qtr1|Qtr2|East|||West||</vals><types enc=\"1\">7|0|0|0|2|2|0|2|2</types></range></data></slice>"
                + "</slices></grid>";
        // The sheet has no dims, so the answer lays it out from its members: Market on rows for
        // East and West, and Year on columns for Qtr1 and Qtr2.
        String a = post(gridRequest("ValidateQuery", sid, sheet, "", defaultCubeView(sid)));
        assertTrue(a.contains("<res_ValidateQuery>") && a.contains("name=\"Market\" row=\"0\"")
                && a.contains("name=\"Year\" col=\"0\""), a);
    }
}
