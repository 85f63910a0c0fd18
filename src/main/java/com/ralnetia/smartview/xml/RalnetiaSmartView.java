/*
 * Servlet that accepts XML requests by POST, which may be gzip-compressed, and hands them to the
 * web service created once in init; GET either streams the client installer file or prints an HTML
 * status page whose detail grows with the log level. init must run before doPost, because it sets
 * the shared static service, the scaling flag and the compression and header settings. For each
 * POST the body is read into a string, and a session ID found between sID tags is used to borrow a
 * session for the whole call; that session is returned in the finally block. Failures are logged
 * and turned into either an XML error response or an HTTP 500.
 */
package com.ralnetia.smartview.xml;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.server.framework.HASSession;
import com.ralnetia.smartview.provider.EdsProviderImpl;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.SvHttpSession;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RalnetiaSmartView extends HttpServlet {
    
    private static final String RESOURCE_BASE = "com.ralnetia.smartview.resources.svMessages";
    
    private static final String SUCCESSFUL_SERVERSTART_KEY = "SUCCESSFUL_SERVERSTART";

    private static final String READY_CLIENT_REQUESTS_KEY = "READY_CLIENT_REQUESTS";

    private static final String ALLOW_APPSERVER_SCALING_KEY = "ALLOW_APPSERVER_SCALING";
    
    private static final String SMARTVIEW_DOWNLOAD_FAILED_KEY = "SMARTVIEW_DOWNLOAD_FAILED";
    
    private static final String JAPI_APS_VERSION_MISMATCH_KEY = "JAPI_APS_VERSION_MISMATCH";
    
    private static final String JSESSIONID = "JSESSIONID";
    
    /**
     * Set by initAppServerScaling from the system.allowAppserverScaling property. It is static, so
     * every instance shares it. When true, doPost gives each HTTP session its own session id
     * attribute.
     */
    private static boolean s_allowAppServerScaling;

	private final static String CONTENT_TYPE = "text/xml; charset=UTF-8";
    /**
     * Created in init and shared by all instances and requests; doPost calls invoke on it for
     * every non-empty body.
     */
    private static IHypWebService webservice;
	/**
	 * Final and null, so doGet never prints a doctype line.
	 */
	private final static String DOC_TYPE = null;

	private final String SCALING_KEY = "system.allowAppserverScaling";
    /**
     * Name of the HTTP session attribute whose non-blank value doPost copies onto the
     * SvHttpSession as the agent token.
     */
    private final String platfromTokenID = "JAGENT_TOKEN";
    /**
     * doPost finds the request element name from the first occurrence of this prefix in the body.
     */
    private static final String REQUEST_PREFIX = "req_";
    /**
     * These are copied from RalnetiaProperties in init. The two header fields appear only in debug
     * log lines, while doPost reads the compression flag straight from RalnetiaProperties.
     */
    private String m_httpHeaderLoginNameProperty = null;
    private String m_httpHeaderClientIPProperty = null;
    private boolean m_compressionDisabled = false;
    
    /**
     * getSessionID takes the text between the first start tag and the first end tag as the session
     * id.
     */
    private static String SESSIONID_TOKEN = "<sID>";
    private static String SESSIONID_END_TOKEN = "</sID>";


	public void init() throws ServletException {
		try {
			// Home.create ignores its argument and returns a new XmlHandler.
			webservice = IHypWebService.Home.create("Ralnetia Smart View Provider");

			new MessageBundle();
			
			// Profiling is switched on only when the property equals true, ignoring case; any
			// other value, or none, leaves the setting unchanged.
			String profile = RalnetiaProperties.getInstance().getStringValue("system.enable.profile");
			if (profile != null && profile.equalsIgnoreCase(Boolean.TRUE.toString())) {
			    TimeMe.setProfileEnabled(true);
			}
			
			EssLogger.logWarning(getProductDetails());
			
			initAppServerScaling();
			EdsProviderImpl.getInstance();
			
			m_compressionDisabled = RalnetiaProperties.COMPRESSION_DISABLED;
			m_httpHeaderLoginNameProperty = RalnetiaProperties.HTTP_HEADER_LOGIN_NAME;
			m_httpHeaderClientIPProperty = RalnetiaProperties.HTTP_HEADER_CLIENT_IP;

			try {
                // Compares the manifest implementation version of the API package with this
                // servlet's package and only warns when they differ; a null version for this
                // package throws, and that is swallowed below.
                String japiImplementationVersion = EssException.class.getPackage().getImplementationVersion();
                String apsImplementationVersion = RalnetiaSmartView.class.getPackage().getImplementationVersion();
                if (!apsImplementationVersion.equals(japiImplementationVersion)) {
                    EssLogger.logWarning(RESOURCE_BASE, JAPI_APS_VERSION_MISMATCH_KEY, new String[]{japiImplementationVersion, apsImplementationVersion}, "");
                }
            } catch (Throwable th) {
                // Supressing.  Failure to obtain package or implementation version should not be cause for
                // failing to initialize
            }

			EssLogger.logWarning(RESOURCE_BASE, SUCCESSFUL_SERVERSTART_KEY, null, "");
			EssLogger.logWarning(RESOURCE_BASE, READY_CLIENT_REQUESTS_KEY, null, "");

		} catch (Throwable e) {
			// Any startup failure is logged and rethrown as a ServletException carrying only the
			// message, so the container does not put the servlet into service.
			EssLogger.writeException(e);
			throw new ServletException(e.getMessage());
		}
	}

	public void destroy() {
	}

	/**
	 * Overridden with an empty body, so a PUT gets an empty response instead of the HttpServlet
	 * default error.
	 */
	public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	}


	/**
	 * doGet gets called when the user wants to view the current configuration values
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) {
		try {
		    // Any downloadClient parameter, even an empty one, selects the installer download
		    // instead of the status page.
		    boolean downloadClient = request.getParameter("downloadClient") != null;
		    if (downloadClient) {
		        downloadClientInstaller(request, response);
		    } else {
    			response.setContentType("text/html");
    			PrintWriter out = response.getWriter();
    			RalnetiaProperties ep = RalnetiaProperties.getInstance();
    			String domain_filename = ep.getDomainStoreFileName();
    			String ess_properties_filename = ep.getPropertiesFileName();
    			String ess_es_home = System.getProperty("ESS_ES_HOME");
    			String enable_console = ep.getLogConsoleEnable();
    			String enable_file = ep.getLogFileEnable();
    			String loglevel = ep.getLoglevel();
    			String logfile_name = ep.getLogFileName();
    			String enable_trace = ep.getTraceEnable();


    			out.println("<h2>Hyperion Provider Services</h2>");
    			// At INFO or DEBUG log level the page also shows the version, paths and logging
    			// settings, and DEBUG adds every JVM system property; other levels show only the
    			// heading.
    			if ((EssLogger.getLogLevel().equalsIgnoreCase("INFO")) ||
    					(EssLogger.getLogLevel().equalsIgnoreCase("DEBUG"))) {
    				out.println("<h4>" + getProductDetails() + "</h4>");
    				out.println("<h4> ESS_ES_HOME: " + ess_es_home + "</h4>");
    				out.println("<h4> domain file: " + domain_filename + "</h4>");
    				out.println("<h4> ralnetia.properties: " + ess_properties_filename + "</h4>");
    				out.println("<h4> log console enabled: " + enable_console + "</h4>");
    				out.println("<h4> log file enabled: " + enable_file + "</h4>");
    				out.println("<h4> log level: " + loglevel + "</h4>");
    				out.println("<h4> log file name: " + logfile_name + "</h4>");
    				out.println("<h4> is trace enabled: " + enable_trace + "</h4>");

    			}

    			if (EssLogger.getLogLevel().equalsIgnoreCase("DEBUG")) {
        			out.println("<pre>");
    				Properties p = System.getProperties();
    				Enumeration en = p.propertyNames();

    				while (en.hasMoreElements()) {
    					Object o = en.nextElement();
    					out.println(o.toString() + "=" + p.getProperty(o.toString()));
    				}
        			out.println("</pre>");
    			}

    			if (DOC_TYPE != null) {
    				out.println(DOC_TYPE);
    			}
		    }
		} catch (Throwable e) {
			// Any failure sends a 500 with a localized message; if sendError throws, for example
			// because the response is already committed, the status is still set to 500 below.
			try {
				EssLogger.writeException(e);

				String szErrorString = EssGeneralMessage.getSystemMessageString(
						"Provider_Server_Error_Contact_Admin",
						new Object[] { "Internal Server Error." },
						3);

				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
						szErrorString);
			} catch (Throwable ex) {
			}

			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

    /**
     * If the property lookup throws, the flag keeps its previous value, which is false on first
     * load; the resulting value is logged either way.
     */
    private void initAppServerScaling() {
        try {
            s_allowAppServerScaling = RalnetiaProperties.getInstance().getBooleanValue(SCALING_KEY);
        } catch (Exception e) {
            EssLogger.writeException(e);
        }
        EssLogger.logWarning(RESOURCE_BASE, ALLOW_APPSERVER_SCALING_KEY, new Object[]{ s_allowAppServerScaling }, "");
    }


	/**
	 * Handles an XML request posted by the client
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) {
		// Declared outside the try so that catch and finally can use whatever was set before a
		// failure.
		TimeMe t = null;
		SVSession dummySVSession = null;
		OutputStream os = null;
        try {
			boolean bGzip = false;
			t = new TimeMe("RalnetiaSmartView.doPost");
			String clientIP = request.getHeader(RalnetiaProperties.HTTP_HEADER_CLIENT_IP);

			if (clientIP != null) {
			    EssLogger.logDebug("Client IP header property : " + m_httpHeaderClientIPProperty);
                EssLogger.logDebug("clientIP : " + clientIP);
			}

			// Unless compression is disabled, the response advertises gzip, and a request whose
			// Content-Encoding contains gzip in any case is both read as gzip and answered
			// gzip-compressed.
			if (!RalnetiaProperties.COMPRESSION_DISABLED) {
				response.setHeader("Accept-Encoding", "gzip");
				String contentEncoding = request.getHeader("Content-Encoding");
				if (contentEncoding != null && contentEncoding.toLowerCase().indexOf("gzip") > -1) {
					bGzip = true;
					response.setHeader("Content-Encoding", "gzip");
					EssLogger.logDebug(">>Gzip content>>");
				}
			}

			request.setCharacterEncoding("UTF-8");
			response.setContentType(CONTENT_TYPE);

			os = response.getOutputStream();
			// Wrapping the servlet stream means everything the service writes through os is
			// compressed.
			if (bGzip) {
				os = new GZIPOutputStream(os);
			}

			// With scaling allowed, the HTTP session is created if absent and is given a fresh id
			// under JSESSIONID only once; later requests in the same HTTP session keep that id.
			if (s_allowAppServerScaling) {
				HttpSession httpSession = request.getSession(true);
				if (httpSession != null) {
					String sessionSVPSessionId = (String)httpSession.getAttribute(JSESSIONID);
					EssLogger.logDebug("*****Incoming sessionid = " + ((sessionSVPSessionId == null) ? "null" : sessionSVPSessionId));
					if (sessionSVPSessionId == null ) {
						String mySessionId = SVSession.getNewSessionId();
						httpSession.setAttribute(JSESSIONID, mySessionId);
						EssLogger.logDebug("**** Since sessionid was null. Set new SVP Sessionid = " + mySessionId);
					}
				}
			}

            // The login name may be passed as an HTTP header.
            String loginName = request.getHeader(RalnetiaProperties.HTTP_HEADER_LOGIN_NAME);
            if (loginName != null) {
                EssLogger.logDebug("http header property : " + m_httpHeaderLoginNameProperty);
                EssLogger.logDebug("smUser : " + loginName);
            }
			
			final SvHttpSession ess = new SvHttpSession(request, loginName);
			if (clientIP != null) {
                ess.setClientIP(clientIP);
            }
			// getSession() with no argument creates a session if none exists, so the token lookup
			// runs on every request; a blank or missing token only produces a debug line.
			HttpSession hs = request.getSession();
			if (hs != null) {
				String jagentToken = (String) hs.getAttribute(platfromTokenID);
				if (jagentToken == null || jagentToken.trim().equals("")) {
					EssLogger.logDebug("FormAuth: JAgent token MISSING in session");
				} else {
					EssLogger.logDebug("FormAuth : Token is present");
					ess.setAgentToken(jagentToken);
				}
			}

			// The whole body is read into memory first; an empty body returns with nothing written
			// to the response body.
			String request_xml_string = getString(request, bGzip);
			if(request_xml_string.length() == 0)
			{
				EssLogger.logDebug("Received empty doPost Request");
				return;
			}
			// The traced copy goes through filterString, so login and password-change requests are
			// logged with credential elements emptied.
			if (EssLogger.isTrace()) {				
				EssLogger.logTrace(filterString(request_xml_string));
			}

			t.setServletResponse(response);
			String currentString = request_xml_string;
			// The action name used for timing and the X-EPM_ACTION header runs from the first req_
			// up to the next '>', falling back to request_MDXQueryExecute. For example,
			// '<req_OpenApplication><sID>' gives 'req_OpenApplication'. If neither text is found,
			// index is -1, substring throws, and the generic 500 branch handles it.
			int index = currentString.indexOf(REQUEST_PREFIX);	// request tags start with this prefix
			
			if (index == -1) {
				index = currentString.indexOf("request_MDXQueryExecute"); // MDX query request has no req_ prefix
			}
			
			String tmpString = currentString.substring(index);			
			t.setRequest(tmpString.substring(0, tmpString.indexOf('>')));
			t.setMessage("RECEIVE_REQUEST");
			t.addTimeStamp();
			
			// The decoded string is encoded again as UTF-8, so the service always receives
			// uncompressed bytes.
			byte[] bytes = request_xml_string.getBytes("UTF-8");
			String svpSessionId = getSessionID(request_xml_string);
			EssLogger.logDebug("session ID = " +  svpSessionId);
			// When the body names a session, that session is borrowed for the whole call and
			// returned in finally; a request without an sID tag runs with no borrowed session.
			if(svpSessionId !=null)
				dummySVSession = SVSession.borrowSession(svpSessionId, true, true, true) ; 			
			ByteArrayInputStream bArray = new ByteArrayInputStream(bytes);
        	response.addHeader("X-EPM_FUNCTION", "SV Provider");
        	response.addHeader("X-EPM_ACTION", t.getRequest());
			// invoke writes the response XML to os, and flushBuffer then commits it.
			webservice.invoke(bArray, os, ess, t);
			response.flushBuffer();
	
		} catch (Throwable e) {
			try {
				EssLogger.writeException(e);
				if (os == null) {
					os = response.getOutputStream();
				}
				// An EssException with code 6 is sent as an XML error with code 10001 and returns
				// at once. Code 10 is sent with the localized session-in-use message, and code
				// 10001 keeps its own message. Anything else becomes an HTTP 500 through
				// sendError. Every path except code 6 then sets status 500, which has no effect
				// once the response is committed.
				if (e instanceof EssException  && (((EssException)e).getCode() == 6)){
					writeResponseException(os, 10001, e.getMessage());
					return;
				} else if ((e instanceof EssException) && (((EssException)e).getCode() == 10 || ((EssException)e).getCode() == 10001)) {
					if (((EssException)e).getCode() == 10) {
						String szMsg = EssGeneralMessage.getLocalizedMessageString("Session_already_in_use_sv_xmla", null, 
								3);
						writeResponseException(os, ((EssException)e).getCode(), szMsg); 			
					} else {
						writeResponseException(os, ((EssException)e).getCode(), ((EssException)e).getMessage());
					}
				} else {

					String szErrorString = EssGeneralMessage
							.getSystemMessageString(
									"Provider_Server_Error_Contact_Admin",
									new Object[] { "Internal Server Error." },
									3);

					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
							szErrorString);
				}
			} catch (Throwable ex) {
			}

			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			// The borrowed session is returned even when processing failed, and if it received
			// concurrent requests the elapsed time is logged first. Errors here are swallowed, so
			// the language reset and the timing print still run.
			try {
				if(dummySVSession != null) {			
					if(dummySVSession.isReceivedConcurrentRequests()) {
						String msg = EssGeneralMessage.getLocalizedMessageString("Time_elapsed_processing_request", 
								null, 3);
						t.printTimeElapsed(msg);					
					}
					SVSession.returnSession(dummySVSession, true);					
				}
			} catch(Throwable ex) {
				
			}
			// Runs after every POST whatever the outcome, as does the timing print whenever t was
			// created.
			HASSession.setDefaultLanguage();
			if (t != null) {
			    t.print();
			}
		}
	}

	/**
	 * Get a string from the input stream of the incoming post
	 *
	 * @param req the incoming request
	 * @param bGzip whether the request body is gzip compressed
	 * @return String The string
	 */
	private String getString(ServletRequest req, boolean bGzip) {
		// Reads the whole body in 32 KB chunks and decodes it as UTF-8. An IOException on the
		// plain path is logged and yields an empty string, which doPost treats as an empty
		// request. A gzip read failure is rethrown as IllegalStateException, which leads to a 500.
		int nRead;
		int size = 32 * 1024;
		String str = "";
		byte[] buf = new byte[size];
		InputStream in = null;
		boolean debugging = false;

		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream(size);
			in = req.getInputStream();

			if (bGzip) {
		        try {
					if (debugging) {
					    int count = 0;
						ByteArrayOutputStream ao = new ByteArrayOutputStream(size);
						while ((nRead = in.read(buf)) !=-1) {
						    ao.write(buf, 0, nRead);
						    count += nRead;
						}
						ao.close();

						echoBytes(buf, count);
				        ByteArrayInputStream bai=new ByteArrayInputStream(buf);
				        GZIPInputStream gzi = new GZIPInputStream(bai);
				        byte[] buf1 = new byte[size];

						while ((nRead = gzi.read(buf1)) !=-1) {
							bao.write(buf1, 0, nRead);
						}
					}
					else {
						GZIPInputStream gzi = new GZIPInputStream(in);
				        byte[] buf1 = new byte[size];
				        
						// GZIPInputStream.available() returns 1 until the end of the compressed
						// data is reached, so this loop reads the entire decompressed body.
						while (gzi.available() > 0 && ((nRead = gzi.read(buf1)) !=-1)) {
						    bao.write(buf1, 0, nRead);
						}
					}
				} catch (IOException e) {
					EssLogger.writeException(e);
					throw new IllegalStateException(e);
				}
			}
			else {
				while ( (nRead = in.read(buf)) != -1) {
					bao.write(buf, 0, nRead);
				}
			}

			str = str + bao.toString("UTF-8");
		}
		catch (IOException e) {
			EssLogger.writeException(e);
		}

		return str;
	}
	
	/**
	 * Uses startsWith, so the tag must be the first characters of the body. req_ChangePassword has
	 * no closing bracket, so it also matches when that tag carries attributes.
	 */
	private boolean needFiltering(String request_xml_string)
	{
		String [] tags_to_filter = {"<req_ConnectToProvider>", "<req_OpenApplication>","<req_ListApplications>", "<req_CheckUserPrivileges>", "<req_ChangePassword"};
		
		for (int i =0; i < tags_to_filter.length; i++ )
		{
			if(request_xml_string.startsWith(tags_to_filter[i]))
				return true;
		}
		
		return false;
	}
	
	private String filterString(String str)
	{
		if (str == null) {
			return "";
		}
		
		if(!needFiltering(str))
			return str;
		
		// Each pattern is greedy with DOTALL, so everything from the first opening tag to the last
		// closing tag of that name, across lines, becomes one empty element; for example
		// '<pwd>a</pwd>x<pwd>b</pwd>' becomes '<pwd></pwd>'.
		Pattern p = Pattern.compile("<pwd>.*</pwd>", Pattern.DOTALL);
		Matcher m = p.matcher(str);
		String str1 = m.replaceAll("<pwd></pwd>");
		
		p = Pattern.compile("<sso>.*</sso>", Pattern.DOTALL);
		m = p.matcher(str1);
		str1 = m.replaceAll("<sso></sso>");
		
		p = Pattern.compile("<oldPwd>.*</oldPwd>", Pattern.DOTALL);
		m = p.matcher(str1);
		str1 = m.replaceAll("<oldPwd></oldPwd>");
		
		return str1;
	}



	/**
	 * Overridden with an empty body, so a DELETE gets an empty response instead of the HttpServlet
	 * default error.
	 */
	public void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	}


	/**
	 * The version comes from this class's package manifest; when none is set, the text ends in
	 * null.
	 */
	private String getProductDetails() {
		Package p = this.getClass().getPackage();
		return "Hyperion Provider Services - Release " +
				p.getImplementationVersion();
	}
	
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");
    private static final String SV_HOME = "SV_HOME";
    private static final String CLIENT_EXEC_FILE_NAME = "SmartView.exe";

   /**
    * 
    * This method is used to download the Smart View client installer.
    * 
    * @param request
    * @param response
    * @throws ServletException
    * @throws IOException
    */
    private void downloadClientInstaller(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The install root is the first system property, or SV_HOME when that is blank. If both
        // are blank, a ServletException with a localized message is thrown, which doGet turns into
        // a 500.
        FileInputStream fis = null;
        BufferedInputStream buf = null;
        BufferedOutputStream outStream = null;

        try {
            String clientExecFileName = CLIENT_EXEC_FILE_NAME;
            String hyperionHome = System.getProperty("HYPERION_HOME");
            String sv_home = System.getProperty(SV_HOME);
            if (hyperionHome == null || hyperionHome.trim().length() < 1) {
                if (sv_home==null || sv_home.trim().length() < 1) {
                    String szErrorString = EssGeneralMessage.getLocalizedMessageString(SMARTVIEW_DOWNLOAD_FAILED_KEY, null, 5);
                    throw new ServletException(szErrorString);
                } else {
                    hyperionHome = sv_home;
                }
            }
            String clientFilePath = hyperionHome + FILE_SEPARATOR + "common/epmstatic/wspace/SmartView";
            ServletOutputStream stream = response.getOutputStream();
            // Headers are set before any byte is written, so the response is offered as an
            // attachment named after the executable.
            response.setHeader("Content-disposition","attachment;filename=" + clientExecFileName);
            response.setContentType("application/download");
            fis = new FileInputStream(clientFilePath + FILE_SEPARATOR + clientExecFileName);
            buf = new BufferedInputStream(fis);
            outStream = new BufferedOutputStream(stream);
            byte[] b = new byte[10000];
            int readBytes = 0;
            while(-1 != (readBytes = buf.read(b, 0, b.length))) {
                outStream.write(b,0,readBytes);
            }
        } finally {
            // Streams are closed even on failure; closing the buffered output stream flushes the
            // last partial chunk to the servlet stream.
            if (fis != null) {
                fis.close();
            }
            if (buf != null) {
                buf.close();
            }
            if (outStream != null) {
                outStream.close();
            }
        }
    }
    

    /**
     * Prints the count, then the bytes as signed decimals, starting a new line every 8 values.
     */
    private static void echoBytes(byte[] b, int n) {
        System.out.println(n);
        for (int i=0; i < n; i++) {
            if (i%8 == 0) {
                System.out.println();
            }
            System.out.print(b[i] + ", ");
        }
        System.out.println();
    }
    
    /**
     * Returns the text between the first <sID> and the first </sID>, or null when there is no
     * start tag; for example 'a<sID>42</sID>' gives '42'.
     */
    private String getSessionID( String currentString )
    {
    	String projectedString = null;
    
    	int index  = currentString.indexOf(SESSIONID_TOKEN);
    	
    	if( index != -1)
    	{
    		projectedString = currentString.substring(index + SESSIONID_TOKEN.length(), currentString.indexOf(SESSIONID_END_TOKEN));    		    			
    	}
    	
    	return projectedString;
    }
    
    /**
     * Builds an XML error through XMLWriter and XmlRequestResponse.writeError on a UTF-8 writer
     * over os. Under tracing, os is wrapped in an EchoOutputStream together with an in-memory
     * buffer. An IOException is logged and not rethrown.
     */
    public void writeResponseException(OutputStream os, int exception_type, String message) throws Exception {
		try {
			XMLWriter writer = null;
			Writer bufWriter = null;
			ByteArrayOutputStream byte_out = null;

			if (EssLogger.isTrace()) {
				byte_out = new ByteArrayOutputStream();
				EchoOutputStream eaos = new EchoOutputStream(os, byte_out);
				bufWriter = new OutputStreamWriter(eaos, "UTF-8");
				writer = new XMLWriter(bufWriter);
			}
			else {
	        	bufWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));      
				writer = new XMLWriter(bufWriter);
			}
		
			XMLResponse response = new XMLResponse(writer, bufWriter);
			XmlRequestResponse request = new XmlRequestResponse(response,  null);
			request.writeError(exception_type, message);
			bufWriter = null;
			byte_out = null;
		} catch (IOException e) {
            EssLogger.writeException(e);
		}
	}
}
