/*
 * Sends GET requests to /TestServlet with or without a Basic Authorization header; get() returns
 * the status code, a space and, for statuses below 400, the body, so one string carries both for
 * the assertions.
 */
package com.ralnetia.smartview.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnetia.smartview.WebAppServer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import org.junit.jupiter.api.Test;

/** TestServlet's GET: Basic authentication checked against the server's users. */
class TestServletTest {

    @Test
    void basicAuthenticationIsCheckedAgainstTheServersUsers() throws Exception {
        // Without any header the servlet answers 401; the first three characters of the result are
        // the status code.
        assertEquals("401", get(null).substring(0, 3));
        String good = get("user1:password1");
        assertTrue(good.startsWith("200") && good.contains("<h4>Analytic Provider Services - Release"), good);
        // A wrong password is not answered with 401: the page still comes back, with only the
        // heading (note the space before </h2>) and no release line in <h4>.
        String bad = get("user1:password2");
        assertTrue(bad.contains("<h2>Hyperion Provider Services </h2>"), bad);
        assertFalse(bad.contains("<h4>"), bad);
    }

    private static String get(String userPassword) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(WebAppServer.url() + "/TestServlet").openConnection();
        if (userPassword != null)
            c.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString(userPassword.getBytes(StandardCharsets.UTF_8)));
        int status = c.getResponseCode();
        // The body is read only below 400, because getInputStream throws for error statuses; a 401
        // yields "401 ".
        return status + " " + (status < 400 ? new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : "");
    }
}
