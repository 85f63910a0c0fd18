/*
 * Drives the grid jobs end to end: it builds request XML strings, posts them with the imported
 * post helper and checks the vals and other tags of each answer. Each test first calls session,
 * which connects as admin and opens the Sample application and its Basic cube, and the returned
 * sID must go with every later request. A grid is either built by grid, whose %s slot is then
 * filled by String.format with extra data such as dirty cells, or cut out of an earlier answer
 * with gridOf and sent back, so later steps depend on the exact layout that earlier answers
 * produced. Tests that write values read them first and put them back in a finally block.
 */
package com.ralnetia.smartview.grid;

import static com.ralnetia.smartview.WebAppServer.connect;
import static com.ralnetia.smartview.WebAppServer.post;
import static com.ralnetia.smartview.WebAppServer.tag;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The ad hoc grid, free-form, write-back and cell-function jobs through the web app on Sample.Basic. */
class GridJobsTest {
    /**
     * Preferences sent with most requests: no alias table, and the selection kept on zoom. The %s
     * slot takes extra preference elements, such as a zoomin mode or row_suppression, and
     * prefs("") leaves it empty.
     */
    private static final String PREFS = "<preferences><aliasTableName val=\"none\"/><navigate withData=\"1\"/>"
            + "<includeSelection val=\"1\"/><essIndent val=\"1\"/>%s</preferences>";
    /** Year down the rows, Measures across, the other dimensions in the POV. */
    private static final String DIMS = "<dims><dim id=\"0\" name=\"Year\" row=\"0\"/><dim id=\"1\" name=\"Measures\" col=\"0\"/>"
            + "<dim id=\"2\" name=\"Product\" pov=\"%s\"/><dim id=\"3\" name=\"Market\" pov=\"%s\"/>"
            + "<dim id=\"4\" name=\"Scenario\" pov=\"%s\"/></dims>";

    /**
     * Opens a session ready for grid jobs. The answers of OpenApplication and OpenCube are not
     * checked, so a failure there only shows in later assertions.
     */
    private static String session() throws Exception {
        String sid = connect("admin", "password");
        post("<req_OpenApplication><sID>" + sid + "</sID><usr>admin</usr><pwd>password</pwd><srv>localhost</srv>"
                + "<app>Sample</app><type></type></req_OpenApplication>");
        post("<req_OpenCube><sID>" + sid + "</sID><srv>localhost</srv><app>Sample</app><cube>Basic</cube></req_OpenCube>");
        return sid;
    }

    private static String prefs(String extra) {
        return String.format(PREFS, extra);
    }

    /** A grid of one slice: cells row by row ("" = blank corner, names = members, numbers or "" under headers = data). */
    private static String grid(String dims, int cols, String... cells) {
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < cells.length; i++) {
            // A blank cell counts as data only outside the first row and the first column, and a
            // non-blank cell counts as data only if it looks like a number. For example, with cols
            // 2 the cells "", "Sales", "Jan", "" give the types 7|0|0|2, because index 3 lies past
            // the first row and 3 % 2 = 1.
            boolean data = cells[i].isEmpty() ? i >= cols && i % cols != 0 : cells[i].matches("-?[0-9.]+");
            types.append(i == 0 ? "" : "|").append(data ? "2" : cells[i].isEmpty() ? "7" : "0");
        }
        // rows is cells.length / cols, so the cell count must be a multiple of cols. The %s inside
        // <data> is left for the caller's String.format, which is why every grid call is wrapped
        // in one, and no cell may contain a % sign.
        return "<grid><cube>Basic</cube>" + dims + "<slices><slice rows=\"" + cells.length / cols + "\" cols=\"" + cols
                + "\"><data>%s<range start=\"0\" end=\"" + (cells.length - 1) + "\"><vals>" + String.join("|", cells)
                + "</vals><types>" + types + "</types></range></data></slice></slices></grid>";
    }

    /**
     * Builds the same grid from a list of cells.
     */
    private static String grid(String dims, int cols, List<String> cells) {
        return grid(dims, cols, cells.toArray(new String[0]));
    }

    private static String send(String request, String sid, String body) throws Exception {
        // Wraps body in req_<request> with the session id first, and returns whatever post
        // answers.
        return post("<req_" + request + "><sID>" + sid + "</sID>" + body + "</req_" + request + ">");
    }

    private static List<String> vals(String answer) {
        String v = tag(answer, "vals");
        // An answer without vals fails here with the whole answer as the message, so error answers
        // are shown.
        assertTrue(v != null, answer);
        // The -1 limit keeps trailing empty strings, so a blank last cell still counts, as in the
        // Oregon row that ends ...|Oregon|.
        return Arrays.asList(v.split("\\|", -1));
    }

    private static String gridOf(String answer) {
        // Cuts the first grid element out of an answer so it can be sent back, where + 7 is the
        // length of </grid>. An answer without a grid makes substring throw.
        return answer.substring(answer.indexOf("<grid>"), answer.indexOf("</grid>") + 7);
    }

    private static double num(List<String> vals, String rowMember) {
        // Reads the value just after the first cell equal to rowMember, which on a two-column grid
        // is that row's data cell. For example, in |Measures|Year|51586.0 the member Year sits at
        // index 2 and gives 51586.0.
        return Double.parseDouble(vals.get(vals.indexOf(rowMember) + 1));
    }

    // ---- ad hoc jobs ----

    @Test
    void defaultGridHoldsTheTopMembersWithTheConsolidatedValue() throws Exception {
        String sid = session();
        String answer = send("GetDefaultGrid", sid, prefs(""));
        // This is a 2x2 grid: a blank corner, Measures over the single column, Year on the row,
        // and their value.
        assertEquals(List.of("", "Measures", "Year", "51586.0"), vals(answer), answer);
        // Product is not on the grid, so the answer keeps it in the POV at its top member.
        assertTrue(answer.contains("<dim id=\"2\" name=\"Product\" pov=\"Product\""), answer);
    }

    @Test
    void refreshZoomInAndZoomOutWorkOnTheGridTheClientSendsBack() throws Exception {
        String sid = session();
        String g = gridOf(send("GetDefaultGrid", sid, prefs("")));
        // Refreshing the unchanged default grid must give the same vals as asking for the default
        // grid again.
        assertEquals(vals(send("GetDefaultGrid", sid, prefs(""))), vals(send("Refresh", sid, prefs("") + g)));
        // Ordinals count cells row by row from 0, so ordinal 2 is Year. Zooming in puts its
        // children above it, and Year stays because includeSelection is on.
        String zoomed = send("ZoomIn", sid, "<ords>2</ords>" + prefs("") + g);
        List<String> v = vals(zoomed);
        assertEquals(List.of("", "Measures", "Qtr1", "11002.0", "Qtr2", "13678.0", "Qtr3", "15210.0", "Qtr4", "11696.0",
                "Year", "51586.0"), v, zoomed);
        // Ordinal 4 in the zoomed grid is Qtr2, and zooming out of it collapses the quarters back
        // to Year.
        String out = send("ZoomOut", sid, "<ords>4</ords>" + prefs("") + gridOf(zoomed));
        assertEquals(List.of("", "Measures", "Year", "51586.0"), vals(out), out);
    }

    @Test
    void pivotAndPovToGridAndGridToPovMoveDimensions() throws Exception {
        String sid = session();
        String g = gridOf(send("GetDefaultGrid", sid, prefs("")));
        // Puts Colas and Root Beer across the columns in layer 0, above Measures, which gives a
        // 3x3 grid whose data cells hold the two products' values.
        String onGrid = send("POVToGrid", sid, "<mbrs>Colas|Root Beer</mbrs><layer>0</layer><dim>Product</dim>"
                + "<orientation>col</orientation>" + prefs("") + g);
        assertEquals(List.of("", "Colas", "Root Beer", "", "Measures", "Measures", "Year", "29454.0", "13915.0"),
                vals(onGrid), onGrid);
        // col2row moves column layer 0, which is Product, to the rows, so each product row now
        // carries Year and its value.
        String pivoted = send("Pivot", sid, "<startLayers>0</startLayers><endLayer>0</endLayer><orientation>col2row"
                + "</orientation>" + prefs("") + gridOf(onGrid));
        assertEquals(List.of("", "", "Measures", "Colas", "Year", "29454.0", "Root Beer", "Year", "13915.0"),
                vals(pivoted), pivoted);
        // Ordinal 1 of the POVToGrid grid is Colas. Sending it to the POV takes Product off the
        // grid and leaves the Colas value under Measures and Year.
        String toPov = send("GridToPOV", sid, "<ord>1</ord>" + prefs("") + gridOf(onGrid));
        assertTrue(toPov.contains("<dim>Product</dim>") && toPov.contains("pov=\"Colas\""), toPov);
        assertEquals(List.of("", "Measures", "Year", "29454.0"), vals(toPov), toPov);
    }

    @Test
    void executeGridKeepsOrRemovesTheSelectedRowsAndPivotsToThePov() throws Exception {
        String sid = session();
        // Four columns: a header row with Qtr1 and Qtr2, then Market and Measures pairs in the two
        // row-header columns, with blank data cells.
        String g = String.format(grid("", 4, "", "", "Qtr1", "Qtr2", "East", "Sales", "", "", "East", "COGS", "", "",
                "West", "Sales", "", "", "West", "COGS", "", ""), "");
        // Ordinal 5 is the Sales header of the East/Sales row. keeponly keeps every row with
        // Sales, and removeonly drops those rows.
        String keep = send("ExecuteGrid", sid, "<action>keeponly</action><ords>5</ords>" + prefs("") + g);
        assertEquals(List.of("", "", "Qtr1", "Qtr2", "East", "Sales", "15188.0", "17871.0", "West", "Sales",
                "14197.0", "16644.0"), vals(keep), keep);
        String remove = send("ExecuteGrid", sid, "<action>removeonly</action><ords>5</ords>" + prefs("") + g);
        assertEquals(List.of("", "", "Qtr1", "Qtr2", "East", "COGS", "6738.0", "7908.0", "West", "COGS",
                "6247.0", "7274.0"), vals(remove), remove);
        // Ordinal 4 is East. The answer names East as the Market POV, and only the East rows keep
        // data.
        String toPov = send("ExecuteGrid", sid, "<action>pivotToPOV</action><ords>4</ords>" + prefs("") + g);
        assertTrue(toPov.contains("<mbrs enc=\"1\">East</mbrs>") && toPov.contains("name=\"Market\" pov=\"East\""), toPov);
        assertEquals(List.of("", "East", "", "", "Qtr1", "Qtr2", "Sales", "15188.0", "17871.0", "COGS", "6738.0",
                "7908.0"), vals(toPov), toPov);
    }

    @Test
    void executeGridPivotNestsTheDimensionOnTheOtherAxis() throws Exception {
        String sid = session();
        String g = String.format(grid("", 4, "", "", "Qtr1", "Qtr2", "East", "Sales", "", "", "West", "Sales", "", ""), "");
        // Ordinals 4|2 are East and then Qtr1, which puts Market outside Year across the columns.
        String answer = send("ExecuteGrid", sid, "<action>pivot</action><ords>4|2</ords>" + prefs("") + g);
        // repeated member labels are off by default for ExecuteGrid: an outer member shows once per group
        assertEquals(List.of("", "East", "", "West", "", "", "Qtr1", "Qtr2", "Qtr1", "Qtr2",
                "Sales", "15188.0", "17871.0", "14197.0", "16644.0"), vals(answer), answer);
        String only = send("ExecuteGrid", sid, "<action>pivot</action><ords>2|4</ords>" + prefs("") + g);
        // The reversed ordinals 2|4 answer with the error number 1020016 instead of a grid.
        assertTrue(only.contains("(1020016)"), only);
    }

    @Test
    void freeFormGridIsLaidOutFromItsMembers() throws Exception {
        String sid = session();
        // Every dimension sits in the background POV at its top member, so the layout can come
        // only from the member cells of the sheet.
        String bg = "<backgroundpov><dim id=\"0\" name=\"Year\" pov=\"Year\"/><dim id=\"1\" name=\"Measures\" pov=\"Measures\"/>"
                + "<dim id=\"2\" name=\"Product\" pov=\"Product\"/><dim id=\"3\" name=\"Market\" pov=\"Market\"/>"
                + "<dim id=\"4\" name=\"Scenario\" pov=\"Scenario\"/></backgroundpov>";
        // A 3x3 sheet with Jan and Feb across the top and Sales and COGS down the side, its member
        // cells typed 3.
        String g = "<grid><cube>Basic</cube><slices><slice rows=\"3\" cols=\"3\"><data><range start=\"0\" end=\"8\">"
                + "<vals>|Jan|Feb|Sales|||COGS||</vals><types>7|3|3|3|7|7|3|7|7</types></range></data></slice></slices></grid>";
        String answer = send("ProcessFreeFormGrid", sid, prefs("") + bg + g);
        // Months across make Year the column dimension, and Sales and COGS make Measures the row
        // dimension. The member cells come back typed 0.
        assertTrue(answer.contains("name=\"Year\" col=\"0\"") && answer.contains("name=\"Measures\" row=\"0\""), answer);
        assertEquals("7|0|0|0|7|7|0|7|7", tag(answer, "types"), answer);
    }

    // ---- write back and cell functions (only Budget cells of Cream Soda are written, and restored) ----

    @Test
    void writeBackOfALevel0CellChangesItAndItsParents() throws Exception {
        String sid = session();
        // Every written cell is a Budget cell of Cream Soda in New York, so no other scenario's
        // values are touched.
        String dims = String.format(DIMS, "Cream Soda", "New York", "Budget");
        String before = send("Refresh", sid, prefs("") + String.format(grid(dims, 2, "", "Sales", "Jan", "", "Qtr1", ""), ""));
        // The current Jan and Qtr1 values are read first, so the checks are relative and the
        // finally block can restore Jan.
        double jan = num(vals(before), "Jan"), qtr1 = num(vals(before), "Qtr1");
        try {
            // dirtyCells 3 marks the Jan data cell, which is ordinal 3 of the 2x2 grid. Writing
            // Jan+7 must also raise the Qtr1 total by 7 in the same answer.
            String after = send("WriteBack", sid, prefs("") + String.format(
                    grid(dims, 2, "", "Sales", "Jan", String.valueOf(jan + 7), "Qtr1", String.valueOf(qtr1)), "<dirtyCells>3</dirtyCells>"));
            assertEquals(jan + 7, num(vals(after), "Jan"), after);
            assertEquals(qtr1 + 7, num(vals(after), "Qtr1"), after);
            // A fresh refresh confirms that the new Qtr1 total was stored and not just echoed.
            String refreshed = send("Refresh", sid, prefs("") + String.format(grid(dims, 2, "", "Sales", "Qtr1", ""), ""));
            assertEquals(qtr1 + 7, num(vals(refreshed), "Qtr1"), refreshed);
            // an upper-level cell is not stored: its value stays the consolidation
            String upper = send("WriteBack", sid, prefs("") + String.format(
                    grid(dims, 2, "", "Sales", "Qtr1", "1"), "<dirtyCells>3</dirtyCells>"));
            assertEquals(qtr1 + 7, num(vals(upper), "Qtr1"), upper);
        } finally {
            // Writes the original Jan back, which by the checks above also returns Qtr1 to its
            // starting value.
            send("WriteBack", sid, prefs("") + String.format(grid(dims, 2, "", "Sales", "Jan", String.valueOf(jan)),
                    "<dirtyCells>3</dirtyCells>"));
        }
    }

    @Test
    void writeBackOfAGridWithTwoSlicesAnswersBoth() throws Exception {
        // Builds a grid with one slice, then copies that slice element so the grid that is sent
        // holds it twice.
        String one = String.format(grid(String.format(DIMS, "Cream Soda", "New York", "Budget"), 2, "", "Sales", "Jan", ""), "");
        String slice = one.substring(one.indexOf("<slice "), one.indexOf("</slices>"));
        String answer = send("WriteBack", session(), prefs("") + one.replace("</slices>", slice + "</slices>"));
        // Splitting on "<slice " gives one more part than there are slices, so 3 parts means the
        // answer holds two slices.
        assertEquals(3, answer.split("<slice ").length, answer);
    }

    @Test
    void getValsTakesTheDimensionForABlankEntryWithoutPov() throws Exception {
        // Two cells that differ only in Scenario: the first has a blank entry with an empty POV,
        // and the second names the top member Scenario. Both must get the same non-empty value.
        String cells = "<dim name=\"Year\">Mar|Mar</dim><dim name=\"Measures\">Sales|Sales</dim>"
                + "<dim name=\"Product\">Cream Soda|Cream Soda</dim><dim name=\"Market\">New York|New York</dim>"
                + "<dim name=\"Scenario\">|Scenario</dim>";
        String answer = send("GetVals", session(), "<alsTbl>none</alsTbl><getTxt>0</getTxt><pov></pov><cells>" + cells + "</cells>");
        List<String> v = vals(answer);
        assertTrue(!v.get(0).isEmpty() && v.get(0).equals(v.get(1)), answer);
    }

    @Test
    void getValsAndSetValsReadAndWriteCells() throws Exception {
        String sid = session();
        // Three cells: Mar, the Qtr1 that contains it, and a Mar cell with the unknown product
        // Bogus. Their blank Scenario entries are filled from the Budget POV.
        String cells = "<dim name=\"Year\">Mar|Qtr1|Mar</dim><dim name=\"Measures\">Sales|Sales|Sales</dim>"
                + "<dim name=\"Product\">Cream Soda|Cream Soda|Bogus</dim><dim name=\"Market\">New York|New York|New York</dim>"
                + "<dim name=\"Scenario\">||</dim>";
        String get = "<alsTbl>none</alsTbl><getTxt>0</getTxt><pov><dim name=\"Scenario\">Budget</dim></pov><cells>" + cells + "</cells>";
        String before = send("GetVals", sid, get);
        List<String> v = vals(before);
        // The Bogus cell gets no value, and the answer names it as Product#Bogus;.
        assertEquals("", v.get(2), before);
        assertTrue(before.contains("Product#Bogus;"), before);
        double mar = Double.parseDouble(v.get(0)), qtr1 = Double.parseDouble(v.get(1));
        String set = "<setTxt>0</setTxt><alsTbl>none</alsTbl><pov><dim name=\"Scenario\">Budget</dim></pov><cells>"
                + "<dim name=\"Year\">Mar</dim><dim name=\"Measures\">Sales</dim><dim name=\"Product\">Cream Soda</dim>"
                + "<dim name=\"Market\">New York</dim><dim name=\"Scenario\">Budget</dim><vals>%s</vals></cells>";
        try {
            // SetVals answers with the values it wrote. Adding 3 to Mar must show in Mar and,
            // through consolidation, in Qtr1.
            assertEquals(List.of(String.valueOf(mar + 3)), vals(send("SetVals", sid, String.format(set, mar + 3))));
            List<String> after = vals(send("GetVals", sid, get));
            assertEquals(mar + 3, Double.parseDouble(after.get(0)));
            assertEquals(qtr1 + 3, Double.parseDouble(after.get(1)));
        } finally {
            // Writes the original Mar back, whatever the assertions did.
            send("SetVals", sid, String.format(set, mar));
        }
    }

    @Test
    void memberCombinationNamesEveryDimensionOfTheCell() throws Exception {
        String sid = session();
        // Three columns: a first row with Cream Soda and Texas over the two data columns, then
        // Qtr1 and Qtr2, then Sales and COGS down the first column.
        String g = String.format(grid("", 3, "", "Cream Soda", "Texas", "", "Qtr1", "Qtr2", "Sales", "", "", "COGS", "", ""), "");
        // The asserted answer fits row 3, column 2 of this grid, the COGS/Qtr2 cell, and adds
        // Scenario at its top member because Scenario is not on the grid.
        String answer = send("GetMemberCombination", sid, "<alsTbl>none</alsTbl><LRORange>3,2,1,1</LRORange>" + g);
        assertEquals(List.of("Qtr2", "COGS", "Cream Soda", "Texas", "Scenario"), vals(answer), answer);
        // The five names, in the order GetMemberCombination gave them, are passed back to fetch
        // that cell's information.
        String info = send("GetDataCellInformation", sid,
                "<MemberCombination>Qtr2|COGS|Cream Soda|Texas|Scenario</MemberCombination><alsTbl>none</alsTbl>");
        assertTrue(info.contains("<res_GetDataCellInformation>"), info);
    }

    @Test
    void fixedAnswerJobsAnswer() throws Exception {
        // ValidateGridHeaders, GetTxts, SetTxts and calculate answer with the own code's fixed values
        String sid = session();
        String g = String.format(grid("", 2, "", "Sales", "Jan", ""), "");
        // For this grid, ValidateGridHeaders answers with the message |.
        assertTrue(send("ValidateGridHeaders", sid, g).contains("<message>|</message>"));
        String cell = "<alsTbl>none</alsTbl><pov></pov><cells><dim name=\"Year\">Jan</dim></cells>";
        assertTrue(send("GetTxts", sid, "<getTxt>1</getTxt>" + cell).contains("<res_GetTxts>"));
        assertTrue(send("SetTxts", sid, "<setTxt>1</setTxt>" + cell).contains("<res_SetTxts>"));
        assertTrue(send("calculate", sid, "<ords>1</ords>" + g).contains("<res_calculate>"));
    }

    // ---- rules and error paths ----

    @Test
    void drillLevelAndIncludeSelectionShapeTheZoom() throws Exception {
        String sid = session();
        String dims = String.format(DIMS, "Product", "Market", "Actual");
        String g = String.format(grid(dims, 2, "", "Sales", "Qtr1", ""), "");
        // Base mode zooms Qtr1 to Jan, Feb and Mar. The filter drops the numbers so only the
        // labels are compared, and the quarter must equal the sum of its months.
        List<String> bottom = vals(send("ZoomIn", sid, "<ords>2</ords>" + prefs("<zoomin mode=\"base\"/>") + g));
        assertEquals(List.of("", "Sales", "Jan", "Feb", "Mar", "Qtr1"), bottom.stream().filter(s -> !s.matches("[0-9.]+")).toList());
        assertEquals(num(bottom, "Qtr1"), num(bottom, "Jan") + num(bottom, "Feb") + num(bottom, "Mar"), 0.001);
        // The same preferences with includeSelection turned off, to which a siblingLevel zoom is
        // then added before the closing tag.
        String noSel = String.format(PREFS, "").replace("<includeSelection val=\"1\"/>", "<includeSelection val=\"0\"/>");
        List<String> siblings = vals(send("ZoomIn", sid, "<ords>2</ords>"
                + noSel.replace("</preferences>", "<zoomin mode=\"siblingLevel\"/></preferences>") + g));
        // The siblings of Qtr1 come back as all four quarters, Qtr1 among them.
        assertEquals(List.of("", "Sales", "Qtr1", "Qtr2", "Qtr3", "Qtr4"), siblings.stream().filter(s -> !s.matches("[0-9.]+")).toList());
        String all = send("ZoomIn", sid, "<ords>2</ords>" + prefs("<zoomin mode=\"descendents\"/>")
                + String.format(grid(dims, 2, "", "Sales", "Year", ""), ""));
        // With two columns, size / 2 counts the rows: the header row, Year, its 4 quarters and its
        // 12 months make 18.
        assertEquals(18, vals(all).size() / 2, all);
    }

    @Test
    void optionsSuppressMissingRowsAndShowAliases() throws Exception {
        String sid = session();
        // Market runs down the rows and Year across, with Cream Soda, Sales and Actual in the POV.
        String dims = "<dims><dim id=\"0\" name=\"Market\" row=\"0\"/><dim id=\"1\" name=\"Year\" col=\"0\"/>"
                + "<dim id=\"2\" name=\"Product\" pov=\"Cream Soda\"/><dim id=\"3\" name=\"Measures\" pov=\"Sales\"/>"
                + "<dim id=\"4\" name=\"Scenario\" pov=\"Actual\"/></dims>";
        String g = String.format(grid(dims, 2, "", "Jan", "California", "", "Oregon", ""), "");
        List<String> shown = vals(send("Refresh", sid, prefs("") + g));
        // Oregon has no Jan value, so its data cell comes back blank.
        assertEquals(List.of("", "Jan", "California", "572.0", "Oregon", ""), shown);
        // Turning row_suppression missing on drops the Oregon row.
        List<String> suppressed = vals(send("Refresh", sid, prefs("<row_suppression missing=\"1\"/>") + g));
        assertEquals(List.of("", "Jan", "California", "572.0"), suppressed);
        // With the Default alias table, members show by alias.
        String aliased = send("Refresh", sid, prefs("").replace("val=\"none\"", "val=\"Default\"") + g);
        assertEquals(List.of("", "Jan", "CA", "572.0", "OR", ""), vals(aliased), aliased);
        // A grid that names the alias CA is resolved back to California under alias table none.
        String byAlias = String.format(grid(dims, 2, "", "Jan", "CA", ""), "");
        assertEquals(List.of("", "Jan", "California", "572.0"), vals(send("Refresh", sid, prefs("") + byAlias)));
    }

    @Test
    void unknownMembersAndZoomOnDataCellsAnswerWithErrors() throws Exception {
        String sid = session();
        String dims = String.format(DIMS, "Product", "Market", "Actual");
        String g = String.format(grid(dims, 2, "", "Sales", "Bogus", ""), "");
        String refresh = send("Refresh", sid, prefs("") + g);
        // Bogus is not a member, so refresh answers with an exception that lists it.
        assertTrue(refresh.contains("<exception") && refresh.contains("unknown members: Bogus"), refresh);
        String zoom = send("ZoomIn", sid, "<ords>2</ords>" + prefs("") + g);
        // ZoomIn on the unknown member answers with error 1020011 and names it.
        assertTrue(zoom.contains("(1020011)") && zoom.contains("Bogus"), zoom);
        // Ordinal 3 is the blank data cell, and zooming on it answers with error 1020014.
        String onData = send("ZoomIn", sid, "<ords>3</ords>" + prefs("")
                + String.format(grid(dims, 2, "", "Sales", "Qtr1", ""), ""));
        assertTrue(onData.contains("(1020014)"), onData);
    }
}
