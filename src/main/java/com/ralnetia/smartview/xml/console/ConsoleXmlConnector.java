/*
 * Sends each console command to a provider as a short XML session over HTTP: a connect request
 * carrying the stored credentials, then the command request with the returned session ID written
 * into it, then a logout. doSignOn stores the URL, user and password, and runs a session with an
 * empty command, so only the connect and logout requests are sent. The other public methods build
 * their request with a makeReq method, run it through doProcess and processRequest, and cut one
 * element's text out of the combined responses with parserResponse. Every post goes to m_url, so
 * doSignOn has to run before any other call can reach the provider.
 */
package com.ralnetia.smartview.xml.console;

import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.SvUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

class ConsoleXmlConnector
{
    /**
     * Set by doSignOn and read by doUrlConnection for every post.
     */
    String m_url = "";
    String m_userName = "";
    String m_password = "";
	/**
	 * The session ID is read from between these markers in the connect response, and the same
	 * markers mark where it is written into each later request.
	 */
	String sidStart =  "<sID>";
    String sidEnd = "</sID>";
    
	static String COONECTTOPROVIDER = "<req_ConnectToProvider>" +
            				"<usr>system</usr>" +
		            		"<pwd>password</pwd> " +
		            		"<lngs enc=\"1\">EN</lngs> " +
		            		"</req_ConnectToProvider>";    


	/**
	 * Sent as the last request of every session; processRequest overwrites the text between its
	 * sID tags.
	 */
	static String LOGOUT = "<req_Logout><sID>session ID</sID></req_Logout>";
	

	/**
	 * Throws when the connect response holds no session ID, with that response's desc text as the
	 * message; otherwise returns the desc text found in the combined responses.
	 */
	public String doSignOn(String userName, String password, String url)throws Exception
	{
	    setUrl(url);
	    setUserName(userName);
	    setPassword(password);
	    
        // The empty request stays empty after stickSessionIDToString, and doUrlConnection skips
        // empty input, so nothing is posted for it.
        String result = doProcess(url, "");
        
        String parsedResult = parserResponse(result, "<desc>", "</desc>");
	    
	    return parsedResult;
	}
	
	
	public String doAddServer(String url, String serverName)throws Exception
	{
        String result = doProcess(url, makeReqAddServer(serverName));
        
        String parsedResult = parserResponse(result, "<desc>", "</desc>");
	    
	    return parsedResult;
	}
	
	public String doRemoveServer(String url, String serverName)throws Exception
	{
        String result = doProcess(url, makeReqRemoveServer(serverName));
        
        String parsedResult = parserResponse(result, "<desc>", "</desc>");
	    
	    return parsedResult;
	}

	
	public String doRemoveCluster(String url, String clusterName)throws Exception
	{
        String result = doProcess(url, makeReqRemoveCluster(clusterName));
        
        String parsedResult = parserResponse(result, "<desc>", "</desc>");
	    
	    return parsedResult;
	}
	
	public String doListServers(String url)throws Exception
	{
        String result = doProcess(url, makeReqListServers());
        
        // The start marker includes the enc attribute, so it must match the provider's text
        // exactly or the result is empty.
        String parsedResult = parserResponse(result, "<srvs enc=\"1\">", "</srvs>");
	    
	    return parsedResult;		
	}
	
	public String doListClusters(String url)throws Exception
	{
        String result = doProcess(url, makeReqListClusters());
        
        String parsedResult = parserResponse(result, "<clusters enc=\"1\">", "</clusters>");
	    
	    return parsedResult;		
	}
	
	/**
	 * Returns the error description if there is one, otherwise the cluster details.
	 */
	public String doGetCluster(String url, String clusterName)throws Exception
	{
		String result = "";
		try
		{
			result = doProcess(url, makeReqGetCluster(clusterName));
			
            String parsedResult = parserResponse(result, "<desc>", "</desc>");
            if (null != parsedResult && parsedResult.length() > 0)
            {
            	return parsedResult;
            }
            else
            {
            	// With no desc text, the whole body of res_GetCluster is returned.
            	parsedResult = parserResponse(result, "<res_GetCluster>", "</res_GetCluster>");        		
            }
            return parsedResult;
		}    
		catch(Exception ex)
		{
			// Errors come back as text rather than being thrown, so the console prints them as an
			// ordinary result.
			return ex.getMessage();
		}
	}
	
	public String doSetComponentStatus(String url, String clusterName, String status, String componentName)throws Exception
	{
        String result = doProcess(url, makeReqSetComponentStatus(clusterName, status, componentName));
        
        String parsedResult = parserResponse(result, "<desc>", "</desc>");
	    
	    return parsedResult;		
	}																

	
	
	public String doProcess(String url, String request)throws Exception
	{
		// The connect request is built at call time, so it always uses the credentials stored by
		// the latest doSignOn.
		String requests[] = {makeReqConnectToProvider(), request, LOGOUT};
		return processRequest(requests);
	}
	
	
	/**
	 * Takes the text between the first start and end markers, or "" when SvUtil finds none, then
	 * rejoins the parts from SvUtil.getArray with commas; for example, parts "a" and "b" give
	 * "a,b".
	 */
	private String parserResponse(String xml, String start, String end)
	{
        String response = SvUtil.parseXmlString(xml, 
                start, 
                end);	    
	    if (response == null)
	        return "";
	    
	    String strs[] = SvUtil.getArray(response);
	    String result = "";
	    if (strs != null)
	    {
	        for (int i = 0; i < strs.length; i++)
	        {
	            result +=strs[i];
	            if (i < strs.length -1)
	                result+=",";
	        }
	       
	    }
	    
	    return result;
	}

	

	private String makeReqConnectToProvider()
	{
		// User name and password are escaped so that characters such as < in a password cannot
		// break the element structure.
		String ret =  "<req_ConnectToProvider>  " +
                "<usr>" + escapeXml(m_userName) + "</usr>" +
                "<pwd>" + escapeXml(m_password) + "</pwd>" +
        		"<lngs enc=\"1\">EN</lngs> " +
        		"</req_ConnectToProvider>";
		return ret;
	}
	
	private static String escapeXml(String s)
	{
		if (s == null)
			return null;
		// The ampersand is replaced first so that the entities made for < and > are not escaped
		// again; "a<b&c" becomes "a&lt;b&amp;c".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	
	private String makeReqAddServer(String serverName)
	{
		// processRequest overwrites the text between the sID tags with the live session ID before
		// the request is posted.
		String ret =  "<req_AddServer>  " +
                "<sID>" + "SessionID" + "</sID>" +
                "<server name =\"" + serverName + "\"/>" +
        		"</req_AddServer>";
		return ret;
	}	

	
	private String makeReqRemoveServer(String serverName)
	{
		String ret =  "<req_RemoveServer>  " +
                "<sID>" + "SessionID" + "</sID>" +
                "<server name =\"" + serverName + "\"/>" +
        		"</req_RemoveServer>";
		return ret;
	}	
	
	private String makeReqListServers()
	{
		String ret =  "<req_ListStandaloneServers>  " +
                "<sID>" + "SessionID" + "</sID>" +
        		"</req_ListStandaloneServers>";
		return ret;
	}	

	
	private String makeReqRemoveCluster(String clusterName)
	{
		String ret =  "<req_RemoveCluster>  " +
                "<sID>" + "SessionID" + "</sID>" +
                "<cluster name =\"" + clusterName + "\"/>" +
        		"</req_RemoveCluster>";
		return ret;
	}	
	

	private String makeReqListClusters()
	{
		String ret =  "<req_ListClusters>  " +
                "<sID>" + "SessionID" + "</sID>" +
        		"</req_ListClusters>";
		return ret;
	}	

	
	
	private String makeReqGetCluster(String clusterName)
	{
		String ret =  "<req_GetCluster>  " +
                "<sID>" + "SessionID" + "</sID>" +
                "<cluster name =\"" + clusterName + "\"/>" +
        		"</req_GetCluster>";
		return ret;
	}


	private String makeReqSetComponentStatus(String clusterName, String status, String componentName)
	{
	    // "0" maps to Disabled and "1" to Enabled; any other status is sent as Unavailable.
	    String statusText = "Unavailable";
		if("0".equals(status))
		{
		    statusText = "Disabled";
		}
		else if("1".equals(status))
		{
		    statusText = "Enabled";
		}
		String ret =  "<req_SetComponentStatus>  " +
                "<sID>" + "SessionID" + "</sID>" +
                "<cluster name =\"" + clusterName + "\"/>" +
                "<component status =\"" + statusText + "\">" +
                 componentName +
                "</component>" +
                "</req_SetComponentStatus>";
		return ret;
	}	

	
	/**
	 * set URL
	 * @param url
	 */
	private void setUrl(String url)
	{
		m_url = url;
	}
	
	/**
	 * set user name
	 * @param n
	 */
	private void setUserName(String n)
	{
		m_userName = n;
	}
	
	/**
	 * set password
	 * @param n
	 */
	private void setPassword(String n)
	{
		m_password = n;
	}
	

	
	/*
	 * process the array of requests with the session ID sticked to the requests
	 */
	private String  processRequest(Object[] requests)throws Exception
	{
	    String ret = null;
        
	    
	    if (requests == null)
	        return null;

	    // The first request is the connect request, whose response supplies the session ID.
	    String result = doUrlConnection((String)requests[0]);
	    String sessionID = getSessionID(result);

	    // Without a session ID nothing else is sent, the logout included, and the exception
	    // message is the response's desc text.
	    if (sessionID == null)
	        throw new Exception(parserResponse(result, "<desc>", "</desc>"));
	    
	    
	    // The connect request is dropped here, so for a doProcess call the array now holds the
	    // command request and then the logout.
	    requests = stickSessionID(requests, sessionID);
	    
	    String response = null;
	    ret = "";
	    int i = 0;
	    try
	    {
	        // i is declared outside the loop so the finally block can tell how far the loop got.
	        for (; i < requests.length; i++)
	        {
	            response = doUrlConnection((String)requests[i]);
	            // Each response already ends with a newline from doUrlConnection, so adding two
	            // more separates the responses with a blank line.
	            ret+= response+'\n';
	            ret+='\n';
	        }
	    }
	    finally
	    {
	        // The last request is the logout; send it even when an earlier request failed.
	        if (i < requests.length - 1)
	        {
	            try
	            {
	                doUrlConnection((String)requests[requests.length - 1]);
	            }
	            catch(Exception e)
	            {
	                // already logged by doUrlConnection
	            }
	        }
	    }

	    return ret;
	}
	

	
	/*
	 * Get sessionID from string
	 */
	private String getSessionID(String str)
	{
		return SvUtil.parseXmlString(str, sidStart, sidEnd);
	}

	/*
	 * Stick the sessionID to the array of objects except the first, return the object array 
	 */
	private Object[] stickSessionID(Object[] sourceObjs, String sessionID)
	{
	    // The result is one element shorter because the first request, the connect request, is
	    // left out.
	    String[] answer = new String[sourceObjs.length - 1];
	    
	    String str;
	    for (int i = 1; i < sourceObjs.length; i++)
	    {
	        str = stickSessionIDToString((String) sourceObjs[i], sessionID);
	        answer[i-1] = str;
	    }
	    
	    return answer;
	}

	/*
	 * stick the sessionID to the string and return the new string back
	 */
	private String stickSessionIDToString(String source, String sessionID)
	{
	    String ret;
	    
	    if (source == null)
	        return "";
        if (source.length() == 0)
            return "";
	    
	    ret = "";
	    
	    // Needs the source to contain <sID> before </sID>: "<req_Logout><sID>session
	    // ID</sID></req_Logout>" with ID abc becomes "<req_Logout><sID>abc</sID></req_Logout>".
	    // Only the first pair of markers is replaced.
	    String firstPart = source.substring(0, source.indexOf(sidStart));
        String secondPart = source.substring(source.indexOf(sidEnd)+sidEnd.length(), source.length());
	    
	    
	    ret = firstPart + sidStart + sessionID + sidEnd + secondPart;
	    
	    return ret;
	}	
	
	
	
	
	/*
	 * post the xml input to the provider url and return the response
	 */
	private String doUrlConnection(String xmlInput)throws Exception
	{
	    // The target is always the stored provider URL; null or empty input returns "" without
	    // opening a connection.
	    String url = m_url;
	    
	    if (xmlInput == null)
	        return "";
        if (xmlInput.length() == 0)
            return "";

        String ret = "";
	    
		try
	    {
	        URL providerURL = new URL(url);
	        URLConnection conn = providerURL.openConnection();
	        // Enabling output means the request body is written to the connection, which for an
	        // HTTP URL sends a POST.
	        conn.setDoOutput(true);
	        PrintWriter out = new PrintWriter(conn.getOutputStream());
	        out.println(xmlInput);
	        out.close();
	
		    // Read the response from the provider/server
		    BufferedReader in = new BufferedReader(
			new InputStreamReader(conn.getInputStream()));
		    String line = null;
	        
		    while ((line = in.readLine()) != null){
		        // Lines are rejoined with newline, so the returned text ends with a newline
		        // whenever the response has any line.
		        ret+=line+'\n';
		    }
		    in.close();
		    return ret;
	    }
	    catch(Throwable e)
	    {
	    	// The failure is logged, then rethrown as a plain Exception whose message is the
	    	// original's toString, so callers see the exception type as well as its message.
	    	EssLogger.writeException(e);
	        throw new Exception(e.toString());
	    }
	}

	private String makeElement(String value, boolean start)
	{
	    if (start)
	    {
	        return "<" + value + ">";
	    }
	    else
	    {
	        return "</" + value + ">";	        
	    }
	}
	
	
	public static void main(String[] args)
	{
	}
	
}
