/*
 * Serves a diagnostic page and a stub XML endpoint. doGet asks for HTTP Basic credentials and
 * sends a 401 challenge when they are missing. Otherwise it splits the decoded pair into user and
 * password and verifies them, or skips the check when the debug no-registry flag is set. On
 * success it prints implementation versions taken from getProductDetails. doPost reads the whole
 * request body and picks a canned XML reply from the root tag the body starts with; for a
 * provisioned-data-sources request it places the authenticated user name between two fixed
 * fragments held in the static fields.
 */
package com.ralnetia.smartview.xml;

import com.ralnetia.server.plugins.http.RalnetiaEnterprise;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.SvUtil;
import com.hyperion.dsf.server.framework.HyperionCss;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("serial")
public class TestServlet extends HttpServlet
{
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        PrintWriter out = response.getWriter();

        String username = null;
        String password = null;
        
        String authBasicHeader = request.getHeader("Authorization");
        
        // With no Authorization header the reply is a 401 with a Basic challenge and an empty
        // body, which prompts a browser to ask for credentials.
        if (authBasicHeader == null)  {
            
            response.setHeader("WWW-Authenticate", "Basic realm=\"Require Test Servlet Login credentials\"");
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            
            return;
        }
        
        // The comparison ignores case, so a header starting "basic " is accepted too; a header
        // shorter than six characters fails the match and gets the same challenge.
        if (!authBasicHeader.regionMatches(true, 0, "Basic ", 0, 6))  {
            
            response.setHeader("WWW-Authenticate", "Basic realm=\"Require Test Servlet Login credentials\"");
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            
            return;
        }
        
        // Everything after the six-character scheme prefix is decoded untrimmed; text that is not
        // valid Base64 makes decode throw IllegalArgumentException, which is not caught in doGet.
        String encodedUserPass = authBasicHeader.substring(6);
        Base64.Decoder decoder = Base64.getDecoder();
        
        // The decoded bytes are turned into text with the platform default charset.
        String userPassColon = new String(decoder.decode(encodedUserPass.getBytes()));
        
        // Only the first colon splits, so "bob:a:b" gives user "bob" and password "a:b"; with no
        // colon both stay null.
        int colonOffset = userPassColon.indexOf(":");
        if (colonOffset != -1)  {
            username = userPassColon.substring(0,colonOffset);
            password = userPassColon.substring(colonOffset+1);
        }
        
        // The heading is written before the credential check, so a pair without a colon still
        // receives a page holding only the heading.
        response.setContentType("text/html");
        out.println("<h2>Hyperion Provider Services </h2>");

        if (username == null || password == null)  {
            return;
        }

        boolean authenticated = false;

        // When the debug no-registry flag is set, any syntactically valid pair counts as
        // authenticated.
        if (SvUtil.getDebugNoRegistryFlag()) {
            authenticated = true;
        }
        else {
            try {
                String authenticatedUser = HyperionCss.authenticateUserPassword(username, password);
                // Success needs a returned name of at least two characters; any exception is
                // logged and leaves the request unauthenticated.
                if (authenticatedUser != null && authenticatedUser.length() > 1)
                    authenticated = true;
            }
            catch (Throwable t) {
                EssLogger.writeException(t);
            }
        }
        if (authenticated) {
            try {
                // Version details are shown only after authentication; a failure in
                // getProductDetails is logged and the page keeps just the heading.
                out.println("<h4>" + getProductDetails() + "</h4>");
            }
            catch (Throwable t) {
                EssLogger.writeException(t);
            }
        }
    }

    @SuppressWarnings("resource")
	public void doPost(HttpServletRequest request, HttpServletResponse response)
    {
        try {
            // The buffer is sized from Content-Length; when the length is unknown (-1) the array
            // allocation throws, and the outer catch turns that into a 500.
            byte[] body = new byte[request.getContentLength()];
            ServletInputStream sis = request.getInputStream();
            int numBytes = 0;
            int totalBytes = 0;

            int remainingBufferSize = body.length;
            // A read can return fewer bytes than asked, so the loop keeps filling from the current
            // offset until the buffer is full or the stream ends.
            while (remainingBufferSize > 0 && (numBytes = sis.read(body, totalBytes, remainingBufferSize)) != -1) {
                totalBytes += numBytes;
                remainingBufferSize = body.length - totalBytes;
            }
            sis.close();

            boolean isAuthenticated = false;
            boolean error = false;

            // isAuthenticated is true exactly when the debug no-registry flag is off, and it
            // selects which branch builds the data-sources reply below.
            if (!SvUtil.getDebugNoRegistryFlag())
                isAuthenticated = true;
            String inXml = new String(body, "UTF-8");
            String retXml = "";
            // Only a body whose first characters are the exact request tag matches; anything else,
            // including a leading XML declaration or whitespace, leaves retXml empty and yields a
            // 200 with an empty body.
            if (inXml.startsWith("<req_ConnectToProvider>"))
                retXml = connToProviderRes;
            else if (inXml.startsWith("<req_GetProvisionedDataSources>")) {
                // In this branch the two fragments are joined with nothing between them, so the
                // sso element is empty.
                if (isAuthenticated == false)
                    retXml = getProvisionedDataSourcesRes1 + getProvisionedDataSourcesRes2;
                else {
                    String username = SvUtil.parseXmlString(inXml, "<usr>", "</usr>");
                    String password = SvUtil.parseXmlString(inXml, "<pwd>", "</pwd>");
                    // If either usr or pwd cannot be parsed, retXml stays empty.
                    if (username != null && password != null) {
                        // A password of a single character is rejected as well as an empty user;
                        // both cases return the fixed exception XML.
                        if (username.length() > 0 && password.length() > 1) {
                            try{
                                String clientIpAddress = request
                                        .getHeader("ORA_EPM_SVCLIENT_CLIENTIP");
                                String acceptedLanguage = request.getHeader("Accept-Language");
                                // Without an Accept-Language header the locale is built from
                                // "en-US".
                                if (acceptedLanguage == null)
                                    acceptedLanguage = "en-US";

                                String authenticatedUser = HyperionCss.authenticateUser(new Locale(acceptedLanguage), request, clientIpAddress, username, password);				
                                // A null user becomes an empty string so the concatenated reply
                                // still has a closed sso element.
                                if (authenticatedUser == null)
                                    authenticatedUser = "";

                                retXml = getProvisionedDataSourcesRes1 + authenticatedUser + getProvisionedDataSourcesRes2;}

                            catch(Throwable t){
                                // The failure message goes out as plain text through the writer,
                                // and error stops the normal output below, because the servlet API
                                // does not allow getOutputStream after getWriter on the same
                                // response.
                                response.getWriter().print(t.getMessage());
                                response.getWriter().close();
                                error = true;
                            }
                        }
                        else
                            retXml = exception;
                    }

                }
            }

            if (error) {
                return;
            }
            response.setStatus(HttpServletResponse.SC_OK);
            // The reply is encoded with the platform default charset.
            OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream());
            writer.write(retXml);
            writer.flush();
            writer.close();
        }
        catch (Throwable t) {
            // Any failure, including a bad body length or a failed read, is logged and answered
            // with a 500 and a short text; an IOException while writing that text is ignored.
            EssLogger.writeException(t);
            try {
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                response.getWriter().print("Internal Server Error.");
                response.getWriter().close();
            }
            catch (IOException e) {
            }
        }
    }

    /**
     * Builds a two-part version string from the Implementation-Version manifest entries of this
     * class's package and of the JAPI class's package, e.g. "Analytic Provider Services - Release
     * 1.0\n, JAPI  2.0\n"; a missing entry shows as "null".
     */
    private String getProductDetails()
    {
        String strProduct = null;
        Package hpsPkg = this.getClass().getPackage();
        String apsVer = null;
        String japiVer = null;

        apsVer = hpsPkg.getImplementationVersion();
        strProduct = "Analytic Provider Services - Release " + apsVer;
        strProduct += '\n';

        Package japiPkg = RalnetiaEnterprise.class.getPackage();
        japiVer = japiPkg.getImplementationVersion();

        strProduct += ", JAPI  " + japiVer;
        strProduct += '\n';

        return strProduct;
    }

    /**
     * Returns the current time, the exception's toString and its stack trace, which is printed
     * into an in-memory stream after a leading blank line.
     */
    private static String printExceptionDetails(Throwable exception)
    {
        ByteArrayOutputStream cos = new ByteArrayOutputStream();
        PrintStream newStream = new PrintStream(cos);
        newStream.println();
        exception.printStackTrace(newStream);
        try {
            cos.flush();
        }
        catch (IOException e) {
        }
        return "Time: " + getCurrentTime() + ", Exception: " + exception.toString()
                + cos.toString();
    }

    /**
     * Date.toString renders the time in the default time zone, in the form "EEE MMM dd HH:mm:ss
     * zzz yyyy".
     */
    private static String getCurrentTime()
    {
        return new Date(System.currentTimeMillis()).toString();
    }

    static String connToProviderRes = "<res_ConnectToProvider> <provider>wksp</provider> <display>APS Server redirection</display> <lng>en</lng> </res_ConnectToProvider>";
    /**
     * This fragment ends with an open sso tag and getProvisionedDataSourcesRes2 closes it, so the
     * user name placed between them forms one complete reply.
     */
    static String getProvisionedDataSourcesRes1 = "<res_GetProvisionedDataSources> <Product id=\"APS\" name=\"APS-11.1.2\"><Server name=\"APS\" context=\"/aps/SmartView\"/></Product><sso>";
    static String getProvisionedDataSourcesRes2 = "</sso></res_GetProvisionedDataSources>";

    /**
     * Sent when usr or pwd is present but too short to be checked.
     */
    static String exception = "<exception errcode=\"20002\" type=\"error\"> <desc>User authentication needed. Please sign on</desc> </exception>";
}
