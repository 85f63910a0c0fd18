/*
 * Drives the /SmartView XML endpoint through the static helpers of WebAppServer: send for a raw
 * request, post for an XML request, connect to sign on and get a session id, and tag to pull one
 * element out of an answer.
 */
package com.ralnetia.smartview.xml;

import static com.ralnetia.smartview.WebAppServer.connect;
import static com.ralnetia.smartview.WebAppServer.post;
import static com.ralnetia.smartview.WebAppServer.send;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Start, connect and log out through the web app. */
class RalnetiaSmartViewTest {

    @Test
    void getShowsTheStatusPage() throws Exception {
        // A GET with no body is answered with the HTML status page, not with XML.
        assertTrue(send("GET", "/SmartView", null).contains("<h2>Hyperion Provider Services</h2>"));
    }

    @Test
    void connectGivesASessionThatLogoutEnds() throws Exception {
        String sid = connect("admin", "password");
        assertNotNull(sid);
        assertTrue(post("<req_Logout><sID>" + sid + "</sID></req_Logout>").contains("<res_Logout"));
        // The same sid is reused after logout to show the session is gone; the answer must be an
        // exception with errcode 10001.
        String after = post("<req_ListApplications><sID>" + sid + "</sID><srv>localhost</srv></req_ListApplications>");
        assertTrue(after.contains("<exception errcode=\"10001\""), after);
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        String answer = post("<req_ConnectToProvider><usr>admin</usr><pwd>wrong</pwd></req_ConnectToProvider>");
        assertTrue(answer.contains("<exception") && answer.contains("password is incorrect"), answer);
        // A refused sign-on carries no sID element, so tag finds nothing and gives null.
        assertNull(com.ralnetia.smartview.WebAppServer.tag(answer, "sID"));
    }
}
