/*
 * Runs each metadata job of the web app's XML request protocol against application Sample and cube
 * Basic, then checks the rules and error answers. Most tests get a session from open, which
 * connects, lists the applications with credentials, opens the application and then the cube, so
 * every later job runs on a session that has gone through that sequence. req wraps a job name, the
 * session id and a body into a request envelope and posts it. Answers are checked as raw strings,
 * either by substring with assertHas or by the text of one element read with tag.
 */
package com.ralnetia.smartview.admin;

import static com.ralnetia.smartview.WebAppServer.connect;
import static com.ralnetia.smartview.WebAppServer.post;
import static com.ralnetia.smartview.WebAppServer.tag;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hyperion.dsf.server.framework.HyperionCss;
import org.junit.jupiter.api.Test;

/** Applications, cubes, members and metadata jobs through the web app, on the stand-in's Sample/Basic. */
class MetadataJobsTest {

    /**
     * Builds the envelope by plain concatenation, e.g. req("EnumDims", "s1",
     * "<alsTbl>none</alsTbl>") posts
     * "<req_EnumDims><sID>s1</sID><alsTbl>none</alsTbl></req_EnumDims>". Nothing is escaped, so
     * the body must already be a well-formed XML fragment.
     */
    private static String req(String name, String sid, String body) throws Exception {
        return post("<req_" + name + "><sID>" + sid + "</sID>" + body + "</req_" + name + ">");
    }

    /** Connects, lists the applications with the user's credentials and opens Sample/Basic. */
    private static String open(String user, String pwd) throws Exception {
        // A null session id is not caught here; it simply goes into the requests below.
        String sid = connect(user, pwd);
        String cred = "<srv>localhost</srv><usr>" + user + "</usr><pwd>" + pwd + "</pwd>";
        assertTrue(req("ListApplications", sid, cred).contains("Sample"));
        // The OpenApplication answer is not checked; only the listing and the cube open are
        // asserted.
        req("OpenApplication", sid, cred + "<app>Sample</app>");
        // The prefix has no closing bracket, so it also matches an answer element that carries
        // attributes.
        assertTrue(req("OpenCube", sid, "<srv>localhost</srv><app>Sample</app><cube>Basic</cube>").contains("<res_OpenCube"));
        return sid;
    }

    private static String open() throws Exception {
        return open("admin", "password");
    }

    /**
     * Checks the parts in the order given and fails on the first one missing; the message is built
     * by a supplier, so the answer is only concatenated into it on failure. With no parts it
     * always passes.
     */
    private static void assertHas(String answer, String... parts) {
        for (String p : parts) assertTrue(answer.contains(p), () -> "no " + p + " in " + answer);
    }

    // ---- one test a job ----

    @Test
    void listApplicationsOpenApplicationListCubesOpenCube() throws Exception {
        // Uses user1 rather than open(), so that each step of the open sequence gets its own
        // assertion.
        String sid = connect("user1", "password1");
        String cred = "<srv>localhost</srv><usr>user1</usr><pwd>password1</pwd>";
        // The exact match shows Sample is the only application this user's listing names.
        assertEquals("Sample", tag(req("ListApplications", sid, cred), "apps"));
        assertHas(req("OpenApplication", sid, cred + "<app>Sample</app>"), "<res_OpenApplication>");
        assertHas(req("ListCubes", sid, "<srv>localhost</srv><app>Sample</app>"), ">Basic<");
        assertHas(req("OpenCube", sid, "<srv>localhost</srv><app>Sample</app><cube>Basic</cube>"), "<res_OpenCube");
    }

    @Test
    void enumDims() throws Exception {
        // With alsTbl none the answer still carries an alias attribute, left empty.
        assertHas(req("EnumDims", open(), "<alsTbl>none</alsTbl>"), "name=\"Year\"", "type=\"Time\"",
                "name=\"Measures\" alias=\"\" type=\"Accounts\"", "name=\"Caffeinated\" alias=\"\" type=\"Attribute\"");
    }

    @Test
    void enumChildren() throws Exception {
        String a = req("EnumChildren", open(), "<dim>Market</dim><parent>East</parent><getAtts>0</getAtts><alsTbl>none</alsTbl>");
        // tag returns the pipe-separated member list, here the children of East in outline order.
        assertEquals("New York|Boston", tag(a, "mbrs"));
    }

    @Test
    void enumMembers() throws Exception {
        String sid = open();
        assertEquals("Qtr1|Qtr2|Qtr3|Qtr4", tag(req("EnumMembers", sid, "<dim>Year</dim><getAtts>0</getAtts><alsTbl>none</alsTbl>"), "mbrs"));
        // The Attribute filter with argument False narrows the Product members to exactly these
        // three.
        String attr = req("EnumMembers", sid, "<dim>Product</dim><getAtts>0</getAtts><alsTbl>none</alsTbl>"
                + "<memberFilter><filter name=\"Attribute\"><arg>False</arg></filter></memberFilter>");
        assertEquals("Old Fashioned|Sarsaparilla|Cream Soda", tag(attr, "mbrs"));
    }

    @Test
    void queryMembers() throws Exception {
        // The search pattern "*cola*" matches the capitalised names, so matching ignores case. The
        // three lists in the answer run in parallel: index 2 says Diet Cola has the alias Light
        // Cola and sits at Gen3 of Product.
        String a = req("QueryMembers", open(), "<dim>Product</dim><getAtts>1</getAtts><allGenerations>1</allGenerations>"
                + "<alsTbl>Default</alsTbl><memberFilter><filter name=\"search\"><args>*cola*||</args></filter></memberFilter>");
        assertEquals("Colas|Cola|Diet Cola", tag(a, "mbrs"));
        assertEquals("Cola Drinks|Classic Cola|Light Cola", tag(a, "mbrAlias"));
        assertEquals("Gen2,Product|Gen3,Product|Gen3,Product", tag(a, "mbrGenName"));
        assertHas(a, "<mbrAttrs name=\"Cola\" attr=\"1\"><UDA></UDA><attribute>True</attribute><attrType>Boolean</attrType>");
    }

    @Test
    void findMemberByAlias() throws Exception {
        // The member is given by its alias in the Default table. The answer is the path from the
        // dimension root down to that member, shown by alias.
        String a = req("FindMember", open(), "<dim>Product</dim><mbr>Light Cola</mbr><alsTbl>Default</alsTbl>"
                + "<filter name=\"Hierarchy\"><arg>Product</arg></filter>");
        assertEquals("Product|Colas|Light Cola", tag(a, "mbrs"));
    }

    @Test
    void validateMembers() throws Exception {
        // One flag per member in input order, 1 when found and 0 otherwise, so the unknown Nowhere
        // gives 0 without failing the whole request.
        String a = req("ValidateMembers", open(), "<dim>Market</dim><mbrs>Texas|Nowhere|NY</mbrs><alsTbl>Default</alsTbl>");
        assertEquals("1|0|1", tag(a, "valid"));
    }

    @Test
    void enumFilters() throws Exception {
        String a = req("EnumFilters", open(), "<dim>Market</dim>");
        assertHas(a, "name=\"UDA\"", "values=\"Major Market\"", "name=\"Varying Attribute\"");
    }

    @Test
    void enumAliasTablesAndEnumAliases() throws Exception {
        String sid = open();
        assertEquals("Default|Long Names", tag(req("EnumAliasTables", sid, ""), "alsTbls"));
        // EnumAliases answers the same table list as EnumAliasTables; only that list is checked,
        // not the alias of Cola.
        assertEquals("Default|Long Names", tag(req("EnumAliases", sid, "<alsTbl>Long Names</alsTbl><mbrs>Cola</mbrs>"), "alsTbls"));
    }

    @Test
    void getDefaultPOV() throws Exception {
        String a = req("GetDefaultPOV", open(), "<getAtts>0</getAtts><alsTbl>none</alsTbl>");
        assertEquals("Year|Measures|Product|Market|Scenario", tag(a, "dims"));
    }

    @Test
    void getDimensionsInfo() throws Exception {
        String a = req("GetDimensionsInfo", open(), "<dims>Year|Product</dims><alsTbl>none</alsTbl>");
        // Both lists follow the order of <dims>; Year's child count of 4 matches the four quarters
        // that enumMembers returns.
        assertEquals("2|0", tag(a, "categories"));
        assertEquals("4|3", tag(a, "childCount"));
    }

    @Test
    void getLayerNames() throws Exception {
        // An empty <dim> together with layerType Year selects the Year dimension.
        String a = req("GetLayerNames", open(), "<dim></dim><layerType>Year</layerType><alsTbl>none</alsTbl>");
        assertHas(a, "<dim name=\"Year\"><levels enc=\"1\">Lev0,Year|Lev1,Year|Lev2,Year</levels><gens enc=\"1\">Gen1,Year|Gen2,Year|Gen3,Year</gens>");
    }

    @Test
    void queryGenerationInfo() throws Exception {
        assertEquals("0|0|0", tag(req("QueryGenerationInfo", open(), "<dim>Year</dim><queryID>0</queryID>"), "generations"));
    }

    @Test
    void getAncestor() throws Exception {
        // Generation 2 of Year is the quarter level (Gen1 Year, Gen2 quarters, Gen3 months), so
        // the ancestor of Aug is Qtr3.
        assertEquals("Qtr3", tag(req("GetAncestor", open(), "<mbr>Aug</mbr><layerType>Gen</layerType><layerNum>2</layerNum>"), "ancestor"));
    }

    @Test
    void getDescriptions() throws Exception {
        // Dimensions and members are paired by position, NY with Market and Cola with Product, and
        // the descriptions come back in that same order.
        String a = req("GetDescriptions", open(), "<dims>Market|Product</dims><mbrs>NY|Cola</mbrs><alsTbl>Long Names</alsTbl><sourceAlias>Default</sourceAlias>");
        assertEquals("New York|Classic Cola, original recipe", tag(a, "descriptions"));
    }

    @Test
    void getVADimsWithAssocIndepMbrs() throws Exception {
        String a = req("getVADimsWithAssocIndepMbrs", open(), "<VA>Caffeinated</VA><alsTbl>none</alsTbl>");
        assertHas(a, "<VADim name=\"Caffeinated\"><assocIDName enc=\"1\">Year</assocIDName>",
                "<IndepMbrs dim=\"Year\" enc=\"1\">Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Oct|Nov|Dec</IndepMbrs>");
    }

    @Test
    void getMemberInformation() throws Exception {
        String a = req("GetMemberInformation", open(), "<member>Diet Cola</member>");
        // Diet Cola sits at generation 3 under Colas, right after its sibling Cola; its alias
        // Light Cola also appears in the answer.
        assertHas(a, "name=\"Dim\" enc=\"1\">Product<", "name=\"Generation\" enc=\"1\">3<", "name=\"ParentMbrName\" enc=\"1\">Colas<",
                "name=\"PrevMbrName\" enc=\"1\">Cola<", "name=\"DimNumber\" enc=\"1\">3<", "Light Cola");
    }

    @Test
    void getOutlineInfoServerVersionDatabaseNote() throws Exception {
        // One session serves the three jobs below, none of which needs a request body except the
        // note.
        String sid = open();
        assertEquals("0", tag(req("GetOutlineInfo", sid, ""), "nonUnique"));
        assertEquals("11", tag(req("GetServerVersion", sid, ""), "release"));
        assertEquals("Figures in US dollars; Budget is the approved plan",
                tag(req("GetDatabaseNote", sid, "<app>Sample</app><cube>Basic</cube>"), "note"));
    }

    @Test
    void getAvailableServicesLeavesOutWhatTheLicenceDoesNotGrant() throws Exception {
        String a = req("GetAvailableServices", open(), "");
        assertHas(a, "MemberInformation");
        // The answer is passed as the failure message, so a failing run shows which service was
        // listed.
        assertFalse(a.contains("VisualizeinHVE") || a.contains("DatabaseNote"), a);
    }

    @Test
    void getSSOTokenAndListApplicationsOnIt() throws Exception {
        // Connecting with an SSO token instead of a password; the session id is read from the
        // answer's sID element.
        String token = HyperionCss.issueToken("user1");
        String sid = tag(post("<req_ConnectToProvider><sso>" + token + "</sso></req_ConnectToProvider>"), "sID");
        assertEquals(token, tag(req("GetSSOToken", sid, ""), "sso"));
        // With a token session the listing needs only the server, whereas an admin session without
        // credentials gets error 20002 in listApplicationsNeedsCredentialsOrToken.
        assertEquals("Sample", tag(req("ListApplications", sid, "<srv>localhost</srv>"), "apps"));
    }

    @Test
    void setLang() throws Exception {
        String sid = open();
        // The language set here sticks to the session: a later, unrelated job reports it in its
        // lngs element.
        assertEquals("fr_FR", tag(req("SetLang", sid, "<lngs enc=\"0\">fr_FR</lngs>"), "lng"));
        assertEquals("fr_FR", tag(req("EnumAliasTables", sid, ""), "lngs"));
    }

    @Test
    void changePasswordThenConnectWithIt() throws Exception {
        // Uses user2, so changing its password leaves the admin and user1 logins used by the other
        // tests untouched.
        String sid = open("user2", "password2");
        String change = "<srv>localhost</srv><usr>user2</usr><pwd>other2</pwd><oldPwd>password2</oldPwd>";
        try {
            assertHas(req("ChangePassword", sid, change), "<res_ChangePassword>");
            assertNotNull(connect("user2", "other2"));
            // connect answers null when the login is refused, so the old password no longer works.
            assertNull(connect("user2", "password2"));
            // a wrong old password is refused
            assertHas(req("ChangePassword", sid, change), "<exception");
        } finally {
            // Runs even when an assertion above fails, restoring password2 so that later
            // connections as user2 still succeed.
            req("ChangePassword", sid, "<srv>localhost</srv><usr>user2</usr><pwd>password2</pwd><oldPwd>other2</oldPwd>");
        }
        assertNotNull(connect("user2", "password2"));
    }

    @Test
    void kill() throws Exception {
        assertHas(req("kill", open(), ""), "<res_kill>");
    }

    // ---- rules and error paths ----

    @Test
    void listApplicationsNeedsCredentialsOrToken() throws Exception {
        String sid = connect("admin", "password");
        // Without credentials or a token the listing answers error code 20002, while wrong
        // credentials give an exception.
        assertHas(req("ListApplications", sid, "<srv>localhost</srv>"), "errcode=\"20002\"");
        assertHas(req("ListApplications", sid, "<srv>localhost</srv><usr>admin</usr><pwd>bad</pwd>"), "<exception");
        // The exception text names the unknown application.
        assertHas(req("ListCubes", open(), "<srv>localhost</srv><app>NoSuchApp</app>"), "<exception", "NoSuchApp");
    }

    @Test
    void unknownMembersAreErrors() throws Exception {
        String sid = open();
        // An unknown parent fails the job with a message naming the member instead of answering an
        // empty list.
        assertHas(req("EnumChildren", sid, "<dim>Product</dim><parent>Nope</parent><getAtts>0</getAtts><alsTbl>none</alsTbl>"),
                "<exception", "Member Nope does not exist");
        assertHas(req("GetMemberInformation", sid, "<member>Nope</member>"), "<exception");
    }

    @Test
    void aliasTablesChooseTheNamesShown() throws Exception {
        String sid = open();
        // The prefix leaves alsTbl open; each call appends a table name and the closing tag.
        String p = "<dim>Product</dim><parent>Root Beer</parent><getAtts>0</getAtts><alsTbl>";
        assertEquals("Old Fashioned|Sarsaparilla", tag(req("EnumChildren", sid, p + "none</alsTbl>"), "mbrs"));
        assertEquals("Old Fashioned Root Beer|Sasparilla Root Beer", tag(req("EnumChildren", sid, p + "Default</alsTbl>"), "mbrs"));
        assertEquals("Old Fashioned Root Beer, brewed|Sarsaparilla Root Beer, herbal",
                tag(req("EnumChildren", sid, p + "Long Names</alsTbl>"), "mbrs"));
        // a member without an alias in the table keeps its name
        assertEquals("East|West|South", tag(req("EnumChildren", sid, "<dim>Market</dim><getAtts>0</getAtts><alsTbl>Default</alsTbl>"), "mbrs"));
    }

}
