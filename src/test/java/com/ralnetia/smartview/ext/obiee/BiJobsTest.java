/*
 * Runs the BI data source through the same posted XML protocol, with subject area Sales opened by
 * sending server, JDBC URL and type obiee in the listing and open requests. Members are named as
 * bracketed column paths such as [Products].[Brand].[Apple], and a column's distinct values form
 * its members. The grid tests build a query from fixed preferences, the measures on the columns,
 * the product lines on the rows and per-test POVs. Each answer's grid is then fed back into the
 * next grid job through gridRequest, so a test's steps depend on the answers before them.
 */
package com.ralnetia.smartview.ext.obiee;

import static com.ralnetia.smartview.WebAppServer.connect;
import static com.ralnetia.smartview.WebAppServer.post;
import static com.ralnetia.smartview.WebAppServer.tag;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The BI data source (ListApplications type "obiee", AnalyticHandler + ext/obiee) on the stand-in BI server, subject
 * area Sales of stubs/standin-bi.sql: Units = 10 * product + 3 * market + period, Revenue = Units * Price, Cost =
 * Units * UnitCost, no Orange sold in Albany.
 */
class BiJobsTest {

    /**
     * Appended to both the listing and the open request; without the url element the listing
     * answers an exception, as aWrongUserOrPasswordAnswersAnError checks.
     */
    private static final String BI = "<srv>localhost</srv><url>jdbc:oraclebi://localhost:9703/</url><type>obiee</type>";
    /**
     * All row suppression is off and the alias table is none, so every row comes back, members by
     * their bracketed names. This block goes into every query and grid request.
     */
    private static final String PREF = "<preferences><row_suppression zero=\"0\" invalid=\"0\" missing=\"0\" underscore=\"0\""
            + " noaccess=\"0\"/><zoomin ancestor=\"top\" mode=\"children\"/><navigate val=\"0\"/><essIndent val=\"2\"/>"
            + "<aliasTableName val=\"none\"/></preferences>";
    /**
     * Puts every measure on the columns; answers list them as Revenue, Units, Cost in that order.
     */
    private static final String MEASURES = "<cols><col dim=\"[MEASURES].[ALL]\"><members>DESCENDANTS([MEASURES].[ALL])</members></col></cols>";
    private static final String LINES = "<rows><row dim=\"[Products].[Product Line]\"><members>DESCENDANTS([Products].[Product Line])"
            + "</members></row></rows>";
    /**
     * Selects the Brand column itself rather than one brand, so the cells sum over all brands.
     */
    private static final String BRAND_POV = "<pov dim=\"[Products].[Brand]\" selectedMember=\"[Products].[Brand]\"><members>"
            + "DESCENDANTS([Products].[Brand])</members></pov>";

    private static String listApps(String sid, String user, String pwd) throws Exception {
        return post("<req_ListApplications><sID>" + sid + "</sID><usr>" + user + "</usr><pwd>" + pwd + "</pwd>" + BI
                + "</req_ListApplications>");
    }

    private static String openApp(String sid, String user, String pwd) throws Exception {
        return post("<req_OpenApplication><sID>" + sid + "</sID><usr>" + user + "</usr><pwd>" + pwd + "</pwd><app>Sales</app>" + BI
                + "</req_OpenApplication>");
    }

    /** A session of user1 with the subject area Sales opened. */
    private static String open() throws Exception {
        String sid = connect("user1", "password1");
        // Lists before opening, in the same order as the admin test; only the open answer is
        // asserted.
        listApps(sid, "user1", "password1");
        String a = openApp(sid, "user1", "password1");
        assertTrue(a.contains("<res_OpenApplication>"), a);
        return sid;
    }

    /** The query of a cube view: measures on the columns, product lines on the rows. */
    private static String query(String sid, String povs) {
        // The same string serves as a standalone query and as the <CubeView> content of a grid
        // request.
        return "<req_ExecuteQuery><sID>" + sid + "</sID>" + PREF + MEASURES + LINES + "<povs>" + povs + "</povs></req_ExecuteQuery>";
    }

    private static String yearPov(String member) {
        // The member is both the selected member and the only member listed, fixing the POV to a
        // single year.
        return "<pov dim=\"[Periods].[Year]\" selectedMember=\"" + member + "\"><members>" + member + "</members></pov>";
    }

    /** A grid request that carries the grid of an earlier answer (or the given grid) and a cube view. */
    private static String gridRequest(String name, String sid, String answer, String extra, String cubeViewQuery) {
        // Greedy and DOTALL, so the match runs from the first <grid> to the last </grid> and keeps
        // all nested content. An answer without a grid, such as an exception, fails the test here.
        Matcher m = Pattern.compile("<grid>.*</grid>", Pattern.DOTALL).matcher(answer);
        assertTrue(m.find(), answer);
        // Removes every preferences block inside the grid, so the request carries only the PREF
        // placed ahead of it.
        String grid = m.group().replaceAll("(?s)<preferences>.*?</preferences>", "");
        return "<req_" + name + "><sID>" + sid + "</sID>" + PREF + extra + grid + "<CubeView>" + cubeViewQuery + "</CubeView></req_"
                + name + ">";
    }

    /**
     * The pipe-separated cell values of a grid, row by row, with the header cells first.
     */
    private static String vals(String xml) {
        return tag(xml, "vals");
    }

    @Test
    void listAndOpenTheSubjectAreaAndListItsColumns() throws Exception {
        String sid = connect("admin", "password");
        String apps = listApps(sid, "admin", "password");
        assertEquals("Sales", tag(apps, "apps"), apps);
        assertTrue(openApp(sid, "admin", "password").contains("<res_OpenApplication>"));
        // Read on the admin session before any other listing of that session.
        String dims = post("<req_EnumDims><sID>" + sid + "</sID><alsTbl>none</alsTbl></req_EnumDims>");
        // the first listing of a session answers the dimensions it reads from the server
        String first = post("<req_EnumDims><sID>" + open() + "</sID><alsTbl>Default</alsTbl></req_EnumDims>");
        assertTrue(first.contains("name=\"[Periods].[Month]\""), first);
        // the measures (the fact table's columns) first, then every dimension column in table and column order
        assertTrue(dims.contains("<dim id=\"0\" name=\"[MEASURES].[ALL]\" alias=\"All Measures\" type=\"Accounts\"/>"
                + "<dim id=\"1\" name=\"[Products].[Product Line]\" alias=\"Product Line\" type=\"None\"/>"
                + "<dim id=\"2\" name=\"[Products].[Brand]\""), dims);
        // Month has id 8 and closes the list, so the listing holds nine dimensions, ids 0 to 8.
        assertTrue(dims.contains("<dim id=\"8\" name=\"[Periods].[Month]\" alias=\"Month\" type=\"None\"/></dimList>"), dims);
        // without <dataSource> the privileges are checked on the session's BI server
        String privileges = post("<req_CheckUserPrivileges><sID>" + sid + "</sID><usr>admin</usr><pwd>password</pwd></req_CheckUserPrivileges>");
        // These privileges are granted to admin.
        assertEquals("ModifyProviderProperties|AddCubeViews|EditCubeViews|DeleteCubeViews", tag(privileges, "privileges"), privileges);
    }

    @Test
    void aWrongUserOrPasswordAnswersAnError() throws Exception {
        String sid = connect("admin", "password");
        String wrong = listApps(sid, "admin", "wrong");
        // A wrong password, an unknown user and an open with a wrong password all answer error
        // code 20001.
        assertTrue(wrong.contains("<exception errcode=\"20001\""), wrong);
        String unknown = listApps(sid, "nobody", "password");
        assertTrue(unknown.contains("<exception errcode=\"20001\""), unknown);
        String open = openApp(sid, "user1", "password");
        assertTrue(open.contains("<exception errcode=\"20001\""), open);
        // a listing that fails on its way to the server answers an error, not an empty answer
        String noUrl = post("<req_ListApplications><sID>" + sid + "</sID><usr>admin</usr><pwd>password</pwd><srv>localhost</srv>"
                + "<type>obiee</type></req_ListApplications>");
        assertTrue(noUrl.contains("<exception"), noUrl);
    }

    @Test
    void membersAreTheDistinctValuesOfAColumnAndChildrenFollowTheDrillPath() throws Exception {
        String sid = open();
        // With the Descendants filter the column itself comes first, then its values in
        // alphabetical order.
        String brands = post("<req_EnumMembers><sID>" + sid + "</sID><dim>[Products].[Brand]</dim><getAtts>0</getAtts><alsTbl>none"
                + "</alsTbl><memberFilter><filter name=\"Descendants\"><arg>[Products].[Brand]</arg></filter></memberFilter></req_EnumMembers>");
        assertEquals("[Products].[Brand]|[Products].[Brand].[Apple]|[Products].[Brand].[Cola]|[Products].[Brand].[Lemonade]"
                + "|[Products].[Brand].[Orange]", tag(brands, "mbrs"), brands);
        // without a filter: the column's values
        String all = post("<req_EnumMembers><sID>" + sid + "</sID><dim>[Products].[Brand]</dim><getAtts>0</getAtts><alsTbl>none"
                + "</alsTbl></req_EnumMembers>");
        // Without the filter the column itself is left out and only its values remain.
        assertEquals("[Products].[Brand].[Apple]|[Products].[Brand].[Cola]|[Products].[Brand].[Lemonade]|[Products].[Brand].[Orange]",
                tag(all, "mbrs"), all);
        String measures = post("<req_EnumMembers><sID>" + sid + "</sID><dim>[MEASURES].[ALL]</dim><getAtts>0</getAtts><alsTbl>none"
                + "</alsTbl><memberFilter><filter name=\"Descendants\"><arg>[MEASURES].[ALL]</arg></filter></memberFilter></req_EnumMembers>");
        // The measures keep the order Revenue, Units, Cost, which is not alphabetical.
        assertEquals("[Facts].[Revenue]|[Facts].[Units]|[Facts].[Cost]", tag(measures, "mbrs"), measures);
        // Product Line drills to Brand: the children of Juices are the brands of that line
        String children = post("<req_EnumChildren><sID>" + sid + "</sID><dim>[Products].[Product Line]</dim><parent>"
                + "[Products].[Product Line].[Juices]</parent><getAtts>0</getAtts><alsTbl>none</alsTbl></req_EnumChildren>");
        assertEquals("[Products].[Brand].[Apple]|[Products].[Brand].[Orange]", tag(children, "mbrs"), children);
        // Month is the last level of its drill path: no children
        String months = post("<req_EnumChildren><sID>" + sid + "</sID><dim>[Periods].[Month]</dim><parent>[Periods].[Month].[Jan]"
                + "</parent><getAtts>0</getAtts><alsTbl>none</alsTbl></req_EnumChildren>");
        // The job succeeds but lists no member, since no name under [Periods] appears.
        assertTrue(months.contains("<res_EnumChildren>") && !months.contains("[Periods]"), months);
        // The pattern O% finds Orange only among the four brands; the answer gives the path from
        // the column to the value.
        String found = post("<req_FindMember><sID>" + sid + "</sID><dim>[Products].[Brand]</dim><mbr>O%</mbr><alsTbl>none</alsTbl>"
                + "<filter name=\"Member\"><arg>[Products].[Brand]</arg></filter></req_FindMember>");
        assertTrue(found.contains("<mbrs>[Products].[Brand]|[Products].[Brand].[Orange]</mbrs>"), found);
        String filters = post("<req_EnumFilters><sID>" + sid + "</sID><dim>[Products].[Brand]</dim></req_EnumFilters>");
        // The filter's compose template wraps its argument in DESCENDANTS.
        assertTrue(filters.contains("<filter name=\"Descendants\" id=\"0\" compose=\"DESCENDANTS(%0)\""), filters);
    }

    @Test
    void gridJobsSumTheFactTableOverTheGridsMembers() throws Exception {
        String sid = open();
        String design = post("<req_GetDefaultGrid><sID>" + sid + "</sID></req_GetDefaultGrid>");
        // Without a cube view the default grid holds the member expressions themselves, not yet
        // expanded, after an empty corner cell.
        assertEquals("|DESCENDANTS([MEASURES].[ALL])|DESCENDANTS([Products].[Product Line])|", vals(design), design);
        // Brand is not on the grid but kept as a POV with its expression.
        assertTrue(design.contains("name=\"[Products].[Brand]\" pov=\"DESCENDANTS([Products].[Brand])\""), design);

        String cv2024 = query(sid, BRAND_POV + yearPov("[Periods].[Year].[2024]"));
        // Lays out the grid: product lines on row layer 0, measures on column layer 0, Brand and
        // Year as POVs, Year fixed to 2024.
        String bg = "<backgroundpov><dim id=\"0\" name=\"[Products].[Product Line]\" row=\"0\"/><dim id=\"1\" name=\"[MEASURES].[ALL]\""
                + " col=\"0\"/><dim id=\"2\" name=\"[Products].[Brand]\" pov=\"DESCENDANTS([Products].[Brand])\"/><dim id=\"3\""
                + " name=\"[Periods].[Year]\" pov=\"[Periods].[Year].[2024]\"/></backgroundpov>";
        String grid = post("<req_GetDefaultGrid><sID>" + sid + "</sID>" + PREF + bg + "<CubeView>" + cv2024 + "</CubeView></req_GetDefaultGrid>");
        // Each line is the sum of its brands in the zoomed grid below: Juices Revenue 3384.0 +
        // 3622.5 = 7006.5, Units 1128 + 1035 = 2163, Cost 1692 + 1656 = 3348.
        assertEquals("|[Facts].[Revenue]|[Facts].[Units]|[Facts].[Cost]|[Products].[Product Line].[Juices]|7006.5|2163.0|3348.0"
                + "|[Products].[Product Line].[Soft Drinks]|3396.0|1536.0|1358.4", vals(grid), grid);

        // a POV change: 2023 instead of 2024
        String cvYears = query(sid, BRAND_POV + "<pov dim=\"[Periods].[Year]\" selectedMember=\"[Periods].[Year]\"><members>"
                + "DESCENDANTS([Periods].[Year])</members></pov>");
        // The year is changed by editing the POV text of the earlier answer, while the cube view
        // offers every year as a POV member.
        String y2023 = post(gridRequest("Refresh", sid, grid.replace("[Periods].[Year].[2024]", "[Periods].[Year].[2023]"), "", cvYears));
        assertEquals("|[Facts].[Revenue]|[Facts].[Units]|[Facts].[Cost]|[Products].[Product Line].[Juices]|6196.5|1911.0|2959.2"
                + "|[Products].[Product Line].[Soft Drinks]|2748.0|1248.0|1099.2", vals(y2023), y2023);

        // Ordinal 4 is the Juices header in row-major order (0 corner, 1 to 3 measures, 4 Juices).
        // The answer adds a Brand layer under each product line, so every data row now has two
        // header cells.
        String zoomed = post(gridRequest("ZoomIn", sid, grid, "<ords>4</ords>", cv2024));
        assertEquals("||[Facts].[Revenue]|[Facts].[Units]|[Facts].[Cost]"
                + "|[Products].[Product Line].[Juices]|[Products].[Brand].[Apple]|3384.0|1128.0|1692.0"
                + "|[Products].[Product Line].[Juices]|[Products].[Brand].[Orange]|3622.5|1035.0|1656.0"
                + "|[Products].[Product Line].[Soft Drinks]|[Products].[Brand].[Cola]|1620.0|648.0|648.0"
                + "|[Products].[Product Line].[Soft Drinks]|[Products].[Brand].[Lemonade]|1776.0|888.0|710.4", vals(zoomed), zoomed);
        // the data source knows no parent of a column value: zoom out keeps the member's column
        String out = post(gridRequest("ZoomOut", sid, zoomed, "<ords>6</ords>", cv2024));
        assertEquals(vals(zoomed), vals(out), out);

        // Moves row layer 1, Brand, to column layer 0: brand names then head the columns, each
        // repeated over the three measures, and the Juices row holds Apple's values followed by
        // Orange's.
        String pivoted = post(gridRequest("Pivot", sid, zoomed, "<startLayers>1</startLayers><endLayer>0</endLayer>"
                + "<orientation>row2col</orientation>", cv2024));
        assertTrue(pivoted.contains("name=\"[Products].[Brand]\" col=\"0\""), pivoted);
        assertTrue(vals(pivoted).startsWith("|[Products].[Brand].[Apple]|[Products].[Brand].[Apple]|[Products].[Brand].[Apple]|"), pivoted);
        assertTrue(vals(pivoted).contains("|[Products].[Product Line].[Juices]|3384.0|1128.0|1692.0|3622.5|1035.0|1656.0|"), pivoted);

        // Adds both years as row layer 1 under each product line; the 2023 and 2024 cells match
        // the y2023 and 2024 grids.
        String years = post(gridRequest("POVToGrid", sid, grid, "<mbrs>[Periods].[Year].[2023]|[Periods].[Year].[2024]</mbrs>"
                + "<layer>1</layer><dim>[Periods].[Year]</dim><orientation>row</orientation>", cvYears));
        assertTrue(vals(years).contains("|[Products].[Product Line].[Juices]|[Periods].[Year].[2023]|6196.5|1911.0|2959.2"
                + "|[Products].[Product Line].[Juices]|[Periods].[Year].[2024]|7006.5|2163.0|3348.0|"), years);
        // Ordinal 6 is the 2023 header of the first data row (0 and 1 corners, 2 to 4 measures, 5
        // Juices); moving it to the POV fixes the year to 2023, so the values equal y2023.
        String toPov = post(gridRequest("GridToPOV", sid, years, "<ord>6</ord>", cvYears));
        assertTrue(toPov.contains("name=\"[Periods].[Year]\" pov=\"[Periods].[Year].[2023]\""), toPov);
        assertEquals(vals(y2023), vals(toPov), toPov);
    }

    @Test
    void refreshOfAReducedGridRetrievesOnlyTheKeptMembers() throws Exception {
        String sid = open();
        String cv = query(sid, BRAND_POV + yearPov("[Periods].[Year].[2024]"));
        // what keep only of Apple and Cola (remove only of Orange and Lemonade) leaves of the zoomed grid
        String sheet = "<grid><cube></cube><dims><dim id=\"0\" name=\"[MEASURES].[ALL]\" col=\"0\"/><dim id=\"1\""
                + " name=\"[Products].[Product Line]\" row=\"0\"/><dim id=\"2\" name=\"[Products].[Brand]\" row=\"1\"/><dim id=\"3\""
                + " name=\"[Periods].[Year]\" pov=\"[Periods].[Year].[2024]\"/></dims><perspective type=\"Reality\"/><slices>"
                + "<slice rows=\"3\" cols=\"3\"><data><range start=\"0\" end=\"8\"><vals enc=\"1\">||[Facts].[Units]"
                + "|[Products].[Product Line].[Juices]|[Products].[Brand].[Apple]|1128.0"
                + "|[Products].[Product Line].[Soft Drinks]|[Products].[Brand].[Cola]|9</vals><types enc=\"1\">7|7|0|0|0|2|0|0|2</types>"
                + "</range></data></slice></slices></grid>";
        // Only the kept members are retrieved: the 9 comes back as 648.0, Cola's 2024 Units in the
        // zoomed grid.
        String a = post(gridRequest("Refresh", sid, sheet, "", cv));
        assertEquals("||[Facts].[Units]|[Products].[Product Line].[Juices]|[Products].[Brand].[Apple]|1128.0"
                + "|[Products].[Product Line].[Soft Drinks]|[Products].[Brand].[Cola]|648.0", vals(a), a);
        // a row without data (no Cola among the juices) drops out; the data formats stay with their cells
        String dropped = sheet.replace("rows=\"3\"", "rows=\"4\"").replace("end=\"8\"", "end=\"11\"")
                .replace("[Facts].[Units]|", "[Facts].[Units]|[Products].[Product Line].[Juices]|[Products].[Brand].[Cola]|1|")
                .replace("7|7|0|", "7|7|0|0|0|2|").replace("</types>", "</types><dataFormat enc=\"1\">|||||cola|||apple|||soft</dataFormat>");
        String b = post(gridRequest("Refresh", sid, dropped, "", cv));
        assertEquals(vals(a), vals(b), b);
        // Once the empty row is gone the formats move with their cells: apple goes from 8 to 5 and
        // soft from 11 to 8.
        assertEquals("|||||apple|||soft", tag(b, "dataFormat"), b);
    }

    @Test
    void aMemberWithoutFactsUnderThePovDropsOutOfTheGrid() throws Exception {
        String sid = open();
        // BRAND is a placeholder in both the selected member and the member list; each call
        // replaces the two together.
        String cities = "<req_ExecuteQuery><sID>" + sid + "</sID>" + PREF + "<cols><col dim=\"[MEASURES].[ALL]\"><members>[Facts].[Units]"
                + "</members></col></cols><rows><row dim=\"[Markets].[City]\"><members>DESCENDANTS([Markets].[City])</members></row>"
                + "</rows><povs><pov dim=\"[Products].[Brand]\" selectedMember=\"[Products].[Brand].[BRAND]\"><members>"
                + "[Products].[Brand].[BRAND]</members></pov></povs></req_ExecuteQuery>";
        // no Orange in Albany; Boston: sum over 12 periods of 40 + 3 + t
        String orange = post(cities.replace("BRAND", "Orange"));
        // Boston is 12 × (40 + 3) + (1 + 2 + … + 12) = 516 + 78 = 594. Denver and Seattle add 6
        // and 9 units a period, giving 666 and 702, and Albany, having no Orange facts, drops out.
        assertEquals("|[Facts].[Units]|[Markets].[City].[Boston]|594.0|[Markets].[City].[Denver]|666.0"
                + "|[Markets].[City].[Seattle]|702.0", vals(orange), orange);
        String none = post(cities.replace("BRAND", "Pear"));
        // A brand with no facts at all answers an exception with this message, not an empty grid.
        assertTrue(none.contains("<exception") && none.contains("The query returned no data."), none);
    }
}
