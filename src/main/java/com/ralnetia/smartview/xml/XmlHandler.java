/*
 * Parses each XML request from a client with Apache Commons Digester and turns it into calls on an
 * ApsHandler. The stream overload of invoke reads the whole request into a string and hands a
 * reader over it to invoke(Reader, Writer, ...). That method builds a fresh Digester and rule
 * table, pushes one ApsHandler and parses, so the root element's name picks the handler method.
 * The add* helpers register shared sub-grammars (preferences, grids, dimensions, cube views,
 * formulas, LROs) under a path prefix, and SetNextRule hands each built value object to its
 * parent. Parse failures become error elements on the handler's IResponse, and two static settings
 * drive a slow-request warning.
 */
package com.ralnetia.smartview.xml;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.admin.ApsHandler;
import com.ralnetia.smartview.jconnector.IResponse;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.SvHttpSession;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.CallMethodRule;
import org.apache.commons.digester.CallParamRule;
import org.apache.commons.digester.Digester;
import org.apache.commons.digester.ObjectCreateRule;
import org.apache.commons.digester.Rules;
import org.apache.commons.digester.RulesBase;
import org.apache.commons.digester.SetNextRule;
import org.apache.commons.digester.SetPropertiesRule;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The XmlHandler class marshalls xml requests from a client and passes them on
 * to the provider interface (by calling methods on an instance of ApsHandler).
 * ApsHandler does the actual work. Each request is processed on an xml
 * digester rule. Valid request elements, with the exception of the CubeView
 * element, are bound to an element in the {@link XmlHandler#createDigesterRules} 
 * method. If the request element is part of a CubeView, it is bound to an 
 * element in the {@link XmlHandler#addCubeView} method.
 */
public class XmlHandler implements IHypWebService 
{
    /**
     * MessageBundle keys used as error text. The two provider keys are used only when a caught
     * exception has a null or empty message, while the unsupported-operation key is used for every
     * UnsupportedOperationException, whatever its message.
     */
    private static final String UNKNOWN_RALNETIA_PROVIDER_ERROR_KEY = "XmlHandler_UNKNOWN_RALNETIA_PROVIDER_ERROR" ;
    private static final String UNKNOWN_ANALYTIC_PROVIDER_ERROR_KEY = "XmlHandler_UNKNOWN_ANALYTIC_PROVIDER_ERROR" ;
    private static final String OPERATION_NOT_SUPPORTED_KEY = "XmlHandler_OPERATION_NOT_SUPPORTED";
	/**
	 * Turns on the slow-request warning at the end of the stream invoke. Being public and static,
	 * a change here affects every later request handled by this class.
	 */
	public static boolean jobTimeTakenFlag = true;
	/**
	 * Threshold compared with timeMe.elapsedSince(). A request warns only when its elapsed time is
	 * strictly greater, so with 180000 a request that takes exactly 180000 is not reported.
	 */
	public static long jobTimeTaken = 180000;
	
	/**
	 * Settings are read once per class load. If RalnetiaProperties raises EssException, fields not
	 * yet assigned keep their defaults: logging enabled and a 180000 ms limit. If only the second
	 * read fails, the flag comes from the properties and the limit stays at 180000.
	 */
	static
	{
		try
        {
			RalnetiaProperties props = RalnetiaProperties.getInstance();
          	jobTimeTakenFlag = props.getBooleanValue("system.log.job.timeTaken");    
          	// The property must parse as a decimal long such as 180000. It is compared with
          	// elapsedSince() as it stands, with no unit conversion.
          	jobTimeTaken = Long.parseLong(props.getStringValue("system.log.job.defaultTime"));
        }
        catch(EssException e) 
		{
        }
	}

    /**
     * Does nothing. Required by the IHypWebService Interface.
     */
    public Object initialize(Object config) {
        return null;
    }

    /**
     * Does nothing. Required by the IHypWebService interface.
     */
    public Object execute(Object request) {
        return "";
    }

    /**
     * Does nothing. Required by the IHypWebService interface.
     */
    public  void terminate() {}

    /**
     * Parses and dispatches a single request. The method does the following:
     * 
     * <br>
     * - Creates a new Digester instance. 
     * <br>
     * - Calls the createDigesterRules convenience method to create a new 
     *   instance of Digester Rules
     * <br>
     * - Creates a new ApsHandler instance and pushes it onto the digester stack
     * <br>
     * - Parses the request; errors are written to the response.
     *
     * @param reader The incoming request Reader.
     * @param writer The outgoing response Writer.
     * @param session The HTTP session, may be null.
     * @param requestString The raw request text.
     * @param timeMe The request timer, may be null.
     */

    public void invoke(Reader reader, Writer writer, SvHttpSession session, String requestString, TimeMe timeMe) {
     
        // ApsHandler requests are digested into Request objects
        Digester aHandler = new Digester() ;

        // Setup the Digester settings
        aHandler.setValidating(false);
        // Digester loads the classes named in the ObjectCreateRules below through the thread
        // context class loader. Those names are plain strings, so a name that cannot be loaded
        // fails only when a request containing its element is parsed.
        aHandler.setUseContextClassLoader(true);
        try {
        	// These factory features have to be set before parse, because Digester creates its
        	// parser from the factory only when parsing starts. Together they turn off validation
        	// and the loading of external DTDs and of external general and parameter entities.
        	aHandler.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
			aHandler.setFeature("http://xml.org/sax/features/validation", false);
			aHandler.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			aHandler.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
			aHandler.setFeature("http://xml.org/sax/features/external-general-entities", false);
			aHandler.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
		} catch (SAXNotRecognizedException e1) {
			EssLogger.writeException(e1);
		} catch (SAXNotSupportedException e2) {
			EssLogger.writeException(e2);
		} catch (ParserConfigurationException e3) {
			EssLogger.writeException(e3);
		}

        // Create the digester rules for the xml grammar
        aHandler.setRules(createDigesterRules());

        // A Throwable that escapes from here, for example while building the response objects or
        // while writing an error element, is only logged, and nothing further is written for this
        // request.
        try {

            /*
             * Insert the instances of XMLResponse and IResponse
             * XMLResponse: used to write the Xml formated reply to the originating calling client.
             * IResponse: used as the reply object for this particular request. This is not sent back to the originating.
             * calling client, but is used as the output stream in the interface between ApsHandler and the Ralnetia provider adpater.
             */

            XMLWriter xmlwtr = new XMLWriter(writer);
            XMLResponse resp = new XMLResponse(xmlwtr, writer);
            // The constructor without a timer is chosen when timeMe is null, which is how the
            // three-argument stream overload arrives here.
            ApsHandler aHandlerAps = (null == timeMe) ? 
            	new ApsHandler(resp, requestString) : new ApsHandler(resp,requestString, timeMe);
                // The response object is fetched before parsing, so every error branch below can
                // write to the same object the handler exposes for this request.
                IResponse iResponse = aHandlerAps.getXmlRequestResponse();
                // With a null session the setter is never called, so the handler keeps whatever
                // session state its constructor gave it.
                if(session != null)
                {
                	aHandlerAps.setSvHttpSession(session);
                }

            // Pushing the handler first puts it at the bottom of the stack. Every CallMethodRule
            // on a root element therefore targets it, and every top-level SetNextRule hands its
            // value object to it. Handler methods run inside parse as end tags are reached, so
            // their exceptions come out of this call. A root element with no pattern in the rule
            // set matches no rule, and no handler method runs.
            try {
                // Push the aHandler object onto the parser's stack, for the digester to call.
                aHandler.push(aHandlerAps);
                aHandler.parse(reader);
            } catch (SAXException e) {

                // A non-null nested exception means the failure came from a rule or from a handler
                // method that a rule invoked. Digester unwraps the reflection wrapper, so the
                // handler's own exception is the one seen here. A null nested exception means the
                // parser itself failed.
                Exception pe = e.getException();
                if (pe != null) {

                    EssLogger.writeException(pe);

					// The instanceof tests run in order and the first match wins, so each failure
					// produces exactly one error element. The codes are 1004 with fixed text for
					// unsupported operations, the exception's own code for EssException and
					// SmartViewException, and 1000 for anything else.
					if (pe instanceof java.lang.UnsupportedOperationException) {
						iResponse.writeError(1004, MessageBundle.getMessage(OPERATION_NOT_SUPPORTED_KEY));
					} else if (pe instanceof EssException) {
						EssException essEx = (EssException) pe;
						String essMsg = essEx.getMessage();
						// Only the message text falls back to bundle text. The code from getCode()
						// is sent unchanged, so the client never receives a blank message.
						if (essMsg == null || essMsg.length() == 0)
						{
							essMsg = MessageBundle.getMessage(UNKNOWN_RALNETIA_PROVIDER_ERROR_KEY);
						} 						
						iResponse.writeError(essEx.getCode(), essMsg);
					} else if (pe instanceof SmartViewException) {
						SmartViewException spe = (SmartViewException)pe;
						String speMessage = spe.getMessage();
						if (speMessage == null || speMessage.length() == 0)
						{ 
							speMessage = MessageBundle.getMessage(UNKNOWN_ANALYTIC_PROVIDER_ERROR_KEY); 			
						} 												
						iResponse.writeError(spe.getErrcode(), speMessage);
					} else {
						// Otherwise generic error code
						String peMsg = pe.getMessage();
						if (peMsg == null || peMsg.length() == 0) 
						{
							// The generic branch reuses the unknown Ralnetia provider text when the
							// exception carries no message.
							peMsg = MessageBundle.getMessage(UNKNOWN_RALNETIA_PROVIDER_ERROR_KEY);
						} 
						// Exception types not matched above all share the fixed code 1000,
						// together with their own message or the fallback text.
						iResponse.writeError(1000, peMsg);
					}
				}

				// Exception was thrown by the XmlDigester
				else {
					EssLogger.writeException(e);

					// Parser-level failures, such as a request that is not well-formed XML, are
					// reported under code 10005. The SAX message is used, or a fixed text when
					// that message is null. Unlike the branches above, an empty message is passed
					// through as it is.
					String eMsg = e.getMessage();
					if (eMsg == null) { eMsg = "Exception thrown"; }

					iResponse.writeError(10005, eMsg);
				} // end else for SAXException
			    }
            // Capture all other exceptions
        } catch (Throwable e) {
            EssLogger.writeException(e);
        } // main try parse and invoke

        aHandler = null;
    } // Invoke main

    /**
     * Reads the request from the stream and processes it, writing the reply
     * to the response stream.
     *
     * @param reqStrm The incoming request stream.
     * @param rspStrm The outgoing response stream.
     * @throws java.lang.Exception Thrown by the invoke method.
     */
    public void invoke(InputStream reqStrm, OutputStream rspStrm, SvHttpSession session, TimeMe timeMe) throws Exception {
		// Holds a copy of the reply for logging. It only receives text in trace mode, where
		// outEcho is the writer's target.
		ByteArrayOutputStream byteReplyBuffer = new ByteArrayOutputStream();
		EchoOutputStream outEcho = new EchoOutputStream(rspStrm, byteReplyBuffer);
		// The request is read in full before parsing, so its text can be passed to the handler and
		// scanned afterwards for the request element's name.
		String reqString = getStringFromStream(reqStrm);
		// The captured text is encoded to UTF-8 and decoded again with the same charset, so the
		// parser reads exactly that string, including the '\n' that getStringFromStream adds after
		// each line.
		byte[] reqBytes = reqString.getBytes("UTF-8");
		InputStream inStream = new ByteArrayInputStream(reqBytes);
		try {
			// In trace mode the reply goes through outEcho, which is built over both rspStrm and
			// byteReplyBuffer, so the reply text can be read back and logged after invoke returns.
			if (EssLogger.isTrace())
			{
				OutputStreamWriter oWriter = new OutputStreamWriter(outEcho, "UTF-8");
				invoke(
					new InputStreamReader(inStream, "UTF-8"),
					oWriter,
					session,
					reqString,
					timeMe
				);
				String sMessage = byteReplyBuffer.toString();
				int idx1 = sMessage.indexOf("<res");
				// Redaction applies only when the first "<res" in the reply begins exactly
				// "<res_GetSSOToken>". The DOTALL pattern is greedy and spans line breaks, so
				// everything from the first <sso> to the last </sso> is replaced:
				// "<sso>abc</sso><x/><sso>d</sso>" becomes "<sso></sso>". Only the logged copy
				// changes.
				if (idx1 > 0 && sMessage.startsWith("<res_GetSSOToken>",idx1))
				{
					  Pattern pattern = Pattern.compile("<sso>.*</sso>", Pattern.DOTALL);
					 Matcher matcher = pattern.matcher(sMessage);
					 sMessage = matcher.replaceAll("<sso></sso>");	
				}
			   	EssLogger.logTrace(sMessage);
			}
			else
			{
				// Outside trace mode the reply goes through a BufferedWriter straight onto
				// rspStrm, and byteReplyBuffer is left untouched.
				BufferedWriter bwriter = 
					new BufferedWriter(new OutputStreamWriter(rspStrm, "UTF-8"));
				invoke(
					new InputStreamReader(inStream, "UTF-8"),
					bwriter,
					session,
					reqString,
					timeMe
				);
			}
		}
		catch (Throwable e)
		{
			// Any failure, checked or not, reaches the caller as a plain Exception that carries
			// only the message text. The original exception's type and stack trace are not
			// attached.
			throw new Exception(e.getMessage());
		}
        
		// The slow-request check needs both the flag and a timer. Calls through the three-argument
		// overload pass a null timer and therefore never warn.
		if(jobTimeTakenFlag && timeMe != null){
			if(timeMe.elapsedSince() > jobTimeTaken)
			{
				String reqElement = "";
				
				
				if(reqString != null)
				{
					// This takes the text between the first "<re" and the first '>' after it.
					// For "<req_OpenCube><sID>…" it yields "req_OpenCube". Attributes are
					// kept, so "<req_X a=\"1\">" yields "req_X a=\"1\"". If an XML declaration
					// comes first, its '>' lies before "<re" and is not used.
					int pos = reqString.indexOf("<re");
					if (pos >= 0) {
						int pos2 = reqString.indexOf('>', pos);
						if (pos2 > pos) {
							reqElement = reqString.substring(pos + 1, pos2); 
						}
					}
				}
				
				
				// byteReplyBuffer holds reply text only if the trace branch ran. The same greedy
				// <sso> redaction is applied before the text is placed in the warning.
				String sMessage = byteReplyBuffer.toString();
				int idx1 = sMessage.indexOf("<res");
				if (idx1 > 0 && sMessage.startsWith("<res_GetSSOToken>",idx1))
				{
					  Pattern pattern = Pattern.compile("<sso>.*</sso>", Pattern.DOTALL);
					Matcher matcher = pattern.matcher(sMessage);   
					sMessage = matcher.replaceAll("<sso></sso>");	 			         
				} 
				// With the default threshold and an elapsed reading of 245000, the warning names
				// the request element and reports 245 seconds. elapsedSince() is read again here,
				// so the reported time can be slightly later than the one that was checked.
				EssLogger.logWarning("SV Long Running operation : " + reqElement + " Time Taken : " + (timeMe.elapsedSince() / 1000)  + " Seconds, Response Parameter : " + sMessage);	
			}
		}		
    }

    /**
     * Delegates with a null timer. That selects the ApsHandler constructor without a TimeMe and
     * leaves the slow-request warning off.
     */
    public void invoke(InputStream reqStrm, OutputStream rspStrm, SvHttpSession session) throws Exception {
    	invoke(reqStrm, rspStrm, session, null);
	}

    /**
     * Reads the stream as UTF-8, line by line, and rejoins the lines with '\n', adding one after
     * the last line as well: "a\r\nb" becomes "a\nb\n", and an empty stream gives "". On a read
     * error the error is logged and "" is returned instead of partial text, because reqString is
     * assigned only after the loop completes.
     */
    private String getStringFromStream(InputStream is) {
        BufferedReader rdr = null;
        String reqString = "";
        try {
            // If the reader cannot be built, rdr stays null and the loop below fails at once. That
            // failure lands in the second catch, and the method returns the empty string.
            rdr = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        } catch (Exception e) {
            EssLogger.writeException(e);
        }
        try {
            StringBuffer sb = new StringBuffer();
            String s = null;
            while ((s = rdr.readLine()) != null) sb.append(s).append('\n');
            // Closing the reader also closes the caller's request stream. After a read error this
            // close is skipped.
            rdr.close();
            reqString = sb.toString();
        } catch (Exception e) {
            EssLogger.writeException(e);
        }
        return reqString;
    }

    /**
     * Builds the digester rules for Xml bindings.
     *
     * @return The prepared Digester rules
     */
    private Rules createDigesterRules() {

        // Every pattern is an exact element path from the document root, since none uses a
        // wildcard. CallMethodRule calls the named method on the top stack object when the element
        // ends, using arguments that CallParamRule collects from child element bodies, or from an
        // attribute when one is named. With a count of 0, the element's own body text is the
        // single argument. ObjectCreateRule pushes a new instance at the start tag and pops it at
        // the end tag, and SetNextRule passes the top object to the one beneath it.
        Rules dr ;

            // Create the digester rules for the xml grammar
            dr = new RulesBase( );

            // Binding the connect element
            dr.add (	"req_ConnectToProvider",
                        new CallMethodRule("connect", 7));
            // Each CallParamRule fills the argument slot given by its index. connect therefore
            // receives usr, pwd, sso, the enc attribute and body of lngs, admin and
            // ClientXMLVersion as arguments 0 to 6, whatever order the children appear in, and an
            // absent child leaves its slot null.
            dr.add (	"req_ConnectToProvider/usr",
                        new CallParamRule(0));
            dr.add (	"req_ConnectToProvider/pwd",
                        new CallParamRule(1));
            dr.add (	"req_ConnectToProvider/sso",
                        new CallParamRule(2));
            // Two rules on the same element split it into two arguments: <lngs enc="x">en</lngs>
            // gives "x" as argument 3 and "en" as argument 4. req_SetLang and req_EnumAliases use
            // the same split.
            dr.add (	"req_ConnectToProvider/lngs",
                        new CallParamRule(3, "enc"));
            dr.add (	"req_ConnectToProvider/lngs",
                        new CallParamRule(4));
            dr.add (	"req_ConnectToProvider/admin",
                        new CallParamRule(5));
            dr.add (	"req_ConnectToProvider/ClientXMLVersion",
                        new CallParamRule(6));
                        
            // Binding the disconnect element
            dr.add (	"req_Logout",         new CallMethodRule("disconnect", 1));
            // For a single-argument call, Digester skips the call when that argument is null. A
            // req_Logout without <sID> therefore calls nothing, rather than calling
            // disconnect(null).
            dr.add (	"req_Logout/sID",     		new CallParamRule(0));            

            // Binding the GetSSOToken element
            dr.add (	"req_GetSSOToken",     new CallMethodRule("getSSOToken", 4));
            dr.add (	"req_GetSSOToken/sID",     		new CallParamRule(0));                      
            dr.add (	"req_GetSSOToken/usr",     		new CallParamRule(1));                        
            dr.add (	"req_GetSSOToken/pwd",     		new CallParamRule(2));                        
            dr.add (	"req_GetSSOToken/srv",     			new CallParamRule(3));                        

            // Binding the setlanguage element
            dr.add (	"req_SetLang", new CallMethodRule("setLang", 3));
            dr.add (	"req_SetLang/sID",   						new CallParamRule(0));
            dr.add (	"req_SetLang/lngs",   						new CallParamRule(1, "enc"));
            dr.add (	"req_SetLang/lngs",   						new CallParamRule(2));


            // Binding the discover properties element (discover of provider)
            dr.add (	"req_GetAvailableServices",      new CallMethodRule("getSupportedOperations", 3));
            dr.add (	"req_GetAvailableServices/sID",    			new CallParamRule(0));
            // The CubeView child is captured here only as its own body text for argument 1. The
            // requests further down instead build a QueryDescriptor from it through addCubeView.
            dr.add (	"req_GetAvailableServices/CubeView",			new CallParamRule(1));
            dr.add (	"req_GetAvailableServices/dataSource",		new CallParamRule(2));          

            // Binding for cluster invocation
            dr.add (	"req_AddServer",         								new CallMethodRule("addServer", 2));
            dr.add (	"req_AddServer/sID",     					new CallParamRule(0));                        
            // Argument 1 is the name attribute of <server>, not its body, so <server name="s1"/>
            // passes "s1".
            dr.add (	"req_AddServer/server",     						new CallParamRule(1, "name"));                        

            dr.add (	"req_RemoveServer",         							new CallMethodRule("removeServer", 2));
            dr.add (	"req_RemoveServer/sID",     				new CallParamRule(0));                        
            dr.add (	"req_RemoveServer/server",     					new CallParamRule(1, "name"));

            dr.add (	"req_ListStandaloneServers",         							new CallMethodRule("listStandaloneServers", 1));
            dr.add (	"req_ListStandaloneServers/sID",     				new CallParamRule(0));                        
            
            dr.add (	"req_AddCluster",         new CallMethodRule("addCluster", 4));
            dr.add (	"req_AddCluster/sID",     					new CallParamRule(0));                        
            // One <cluster> element supplies arguments 1 and 2 from its name and description
            // attributes, and argument 3 is the body text of its nested <components>.
            // req_UpdateCluster repeats this layout.
            dr.add (	"req_AddCluster/cluster",     					new CallParamRule(1, "name"));                        
            dr.add (	"req_AddCluster/cluster",     					new CallParamRule(2, "description"));                        
            dr.add (	"req_AddCluster/cluster/components",     	new CallParamRule(3));
            
            dr.add (	"req_RemoveCluster",         new CallMethodRule("removeCluster", 2));
            dr.add (	"req_RemoveCluster/sID",     				new CallParamRule(0));                        
            dr.add (	"req_RemoveCluster/cluster",     					new CallParamRule(1, "name"));



            dr.add (	"req_ListClusters",         new CallMethodRule("listClusters", 1));
            dr.add (	"req_ListClusters/sID",     				new CallParamRule(0));                                    
            
            dr.add (	"req_UpdateCluster",         new CallMethodRule("updateCluster", 4));
            dr.add (	"req_UpdateCluster/sID",     					new CallParamRule(0));                        
            dr.add (	"req_UpdateCluster/cluster",     					new CallParamRule(1, "name"));                        
            dr.add (	"req_UpdateCluster/cluster",     					new CallParamRule(2, "description"));                        
            dr.add (	"req_UpdateCluster/cluster/components",     	new CallParamRule(3));
            
            dr.add (	"req_GetCluster",         new CallMethodRule("getCluster", 2));
            dr.add (	"req_GetCluster/sID",     					new CallParamRule(0));                        
            dr.add (	"req_GetCluster/cluster",     					new CallParamRule(1, "name")); 
            
            dr.add (	"req_SetComponentStatus",         						new CallMethodRule("setComponentStatus", 4));
            dr.add (	"req_SetComponentStatus/sID",     				new CallParamRule(0));                        
            dr.add (	"req_SetComponentStatus/cluster",     				new CallParamRule(1, "name"));                        
            // The <component> element supplies its status attribute as argument 2 and its body as
            // argument 3, so <component status="on">c1</component> passes "on" and "c1".
            dr.add (	"req_SetComponentStatus/component",     			new CallParamRule(2, "status"));                        
            dr.add (	"req_SetComponentStatus/component",     			new CallParamRule(3));
            

            dr.add (	"req_ListSessions",         							new CallMethodRule("doListSessions", 2));
            dr.add (	"req_ListSessions/sID",     				new CallParamRule(0));                        
            dr.add (	"req_ListSessions/user",     			new CallParamRule(1));                        

            dr.add (	"req_ListServers",         									new CallMethodRule("listServers", 2));
            dr.add (	"req_ListServers/sID",     				new CallParamRule(0));                        
            dr.add (	"req_ListServers/type",     						new CallParamRule(1));                        
            
            dr.add (	"req_SetProfileEnabled",         							new CallMethodRule("setProfileEnabled", 2));
            dr.add (	"req_SetProfileEnabled/sID",     				new CallParamRule(0));                        
            dr.add (	"req_SetProfileEnabled/flag",     				new CallParamRule(1)); 
            
            /*
             * Data Source tags
             */
            
            dr.add (	"req_ListDataSources",         new CallMethodRule("listDataSources", 1));
            dr.add (	"req_ListDataSources/sID",     				                    new CallParamRule(0));   
            
            dr.add (	"req_UpdateDataSources",         new CallMethodRule("updateDataSources", 1));
            dr.add (	"req_UpdateDataSources/sID",     				                    new CallParamRule(0));                        
           
            // Each data-source request builds a DataSourceCV and hands it to the handler method
            // named by the third argument.
            addCubeViewRules ("req_DeleteCubeView", dr, "deleteCubeView");
            addCubeViewRules ("req_UpdateCubeView", dr, "updateCubeView");
            addCubeViewRules ("req_GetCubeView", dr, "getCubeView");
            addCubeViewRules ("req_ListCubeViews", dr, "listCubeViews");
            addCubeViewRules ("req_CheckUserPrivileges", dr, "checkUserPrivileges");
            
            /*
			 *End Data Source tags
			 */

          // Binding for Spreadsheet specific events
            dr.add (	"req_ListApplications",         							new CallMethodRule("listApplications", 7));
            dr.add (	"req_ListApplications/sID",     			new CallParamRule(0));                        
            dr.add (	"req_ListApplications/srv",     				new CallParamRule(1));                        
            dr.add (	"req_ListApplications/usr",    				new CallParamRule(2));                        
            dr.add (	"req_ListApplications/pwd",    				new CallParamRule(3));                        
            dr.add (	"req_ListApplications/sso",    					new CallParamRule(4));                        
            dr.add (	"req_ListApplications/url",    					new CallParamRule(5));                        
            dr.add (	"req_ListApplications/type",    			new CallParamRule(6));                        


            dr.add (	"req_OpenApplication",         							new CallMethodRule("openApplication", 9));
            dr.add (	"req_OpenApplication/sID",     			new CallParamRule(0));                        
            dr.add (	"req_OpenApplication/usr",    				new CallParamRule(1));                        
            dr.add (	"req_OpenApplication/pwd",    				new CallParamRule(2));                        
            dr.add (	"req_OpenApplication/sso",    					new CallParamRule(3));                        
            dr.add (	"req_OpenApplication/srv",    				new CallParamRule(4));                        
            dr.add (	"req_OpenApplication/app",    			new CallParamRule(5));   
            dr.add (	"req_OpenApplication/url",    					new CallParamRule(6));                        
            dr.add (	"req_OpenApplication/type",    			new CallParamRule(7));
            dr.add (	"req_OpenApplication/providerParam",    		new CallParamRule(8));                                    

            dr.add (	"req_ListCubes",         								new CallMethodRule("listCubes", 3));
            dr.add (	"req_ListCubes/sID",     				new CallParamRule(0));                        
            dr.add (	"req_ListCubes/srv",     					new CallParamRule(1));                        
            dr.add (	"req_ListCubes/app",    				new CallParamRule(2));                        


            dr.add (	"req_OpenCube",         new CallMethodRule("openCube", 5));
            dr.add (	"req_OpenCube/sID",     					new CallParamRule(0));                        
            dr.add (	"req_OpenCube/srv",     						new CallParamRule(1));                        
            dr.add (	"req_OpenCube/app",    					new CallParamRule(2));                        
            dr.add (	"req_OpenCube/cube",    							new CallParamRule(3));                        
            dr.add (	"req_OpenCube/form",    							new CallParamRule(4));  


            // Requests in this style build a value object instead of collecting arguments. The
            // ObjectCreateRule pushes an EnumMembersIn at <req_EnumDims>, and each child rule with
            // a count of 0 calls a setter on it with that child's body text, so <sID>42</sID>
            // calls setsID("42").
            dr.add (	"req_EnumDims",         new ObjectCreateRule(
	                                                    "com.ralnetia.smartview.xml.vo.EnumMembersIn"));
            dr.add (	"req_EnumDims/sID",     				new CallMethodRule("setsID", 0));
            dr.add (	"req_EnumDims/alsTbl",     				new CallMethodRule("setAlsTbl", 0));

            // Adds the nested CubeView/req_ExecuteQuery grammar. Its QueryDescriptor reaches this
            // EnumMembersIn through setCubeView.
            addCubeView("req_EnumDims", dr);

            // This SetNextRule must be added after the ObjectCreateRule for the same pattern. End
            // rules fire in reverse order of addition, so at </req_EnumDims> enumDims runs on the
            // ApsHandler while the EnumMembersIn is still on top, and only then is the object
            // popped.
            dr.add (	"req_EnumDims",    new SetNextRule("enumDims",
                                    "com.ralnetia.smartview.xml.vo.EnumMembersIn")); 

            dr.add (	"req_EnumChildren",
                            new ObjectCreateRule("com.ralnetia.smartview.xml.vo.EnumMembersIn"));
            dr.add (	"req_EnumChildren/sID",     		new CallMethodRule("setsID", 0));
            dr.add (	"req_EnumChildren/dim",    			new CallMethodRule("setDim", 0));
            dr.add (	"req_EnumChildren/parent",        		new CallMethodRule("setParent", 0));
            dr.add (	"req_EnumChildren/getAtts",    		new CallMethodRule("setGetAtts", 0));
            dr.add (	"req_EnumChildren/alsTbl",    		new CallMethodRule("setAlsTbl", 0));            
            addCubeView("req_EnumChildren", dr);
            dr.add (	"req_EnumChildren",    new SetNextRule("enumChildren",
                                    "com.ralnetia.smartview.xml.vo.EnumMembersIn")); 

            dr.add (	"req_EnumMembers",         new ObjectCreateRule(
	                                                    "com.ralnetia.smartview.xml.vo.EnumMembersIn"));
            dr.add (	"req_EnumMembers/sID",     		new CallMethodRule("setsID", 0));
            dr.add (	"req_EnumMembers/dim",    			new CallMethodRule("setDim", 0));
            dr.add (	"req_EnumMembers/getAtts",    		new CallMethodRule("setGetAtts", 0));
            dr.add (	"req_EnumMembers/allGenerations",    		new CallMethodRule("setAllGenerations", 0));
            dr.add (	"req_EnumMembers/alsTbl",    		new CallMethodRule("setAlsTbl", 0));  
                                                                                  
            // Each <filter> under <memberFilter> becomes a Filter object. Its name attribute sets
            // the name property, every <arg> body goes to addArg in document order, and setFilter
            // hands the Filter to the EnumMembersIn. Several filter elements would each call
            // setFilter in turn.
            dr.add (	"req_EnumMembers/memberFilter/filter", 
                            new ObjectCreateRule("com.ralnetia.smartview.xml.vo.Filter"));
            dr.add (	"req_EnumMembers/memberFilter/filter", 
                            new SetPropertiesRule("name", "name"));
            dr.add (	"req_EnumMembers/memberFilter/filter/arg", 
            		new CallMethodRule("addArg", 0));              


            dr.add (	"req_EnumMembers/memberFilter/filter", 
                            new SetNextRule("setFilter", "com.ralnetia.smartview.xml.vo.Filter"));        

            addCubeView("req_EnumMembers", dr);
            dr.add (	"req_EnumMembers",    new SetNextRule("enumMembers",
                                    "com.ralnetia.smartview.xml.vo.EnumMembersIn")); 


// Rules for QueryMembers
dr.add ("req_QueryMembers", new CallMethodRule("queryMembers", 7) );
dr.add (	"req_QueryMembers/sID",     		    new CallParamRule(0));
dr.add (	"req_QueryMembers/dim",    			new CallParamRule(1));
dr.add (	"req_QueryMembers/getAtts",    		    new CallParamRule(2));
dr.add (	"req_QueryMembers/allGenerations",    		new CallParamRule(3));
dr.add (	"req_QueryMembers/alsTbl",             new CallParamRule(4));
// QueryMembers takes the filter as flat arguments: argument 5 is the filter's name attribute and
// argument 6 is the body text of its <args> child. These are different elements from the <arg>
// children that req_EnumMembers reads.
dr.add (	"req_QueryMembers/memberFilter/filter",           new CallParamRule(5, "name"));
dr.add (	"req_QueryMembers/memberFilter/filter/args",               new CallParamRule(6));
// End of Rules for QueryMembers


dr.add (    "req_GetMemberInformation",       new CallMethodRule("doGetMemberInfo", 2));
dr.add (    "req_GetMemberInformation/sID", new CallParamRule(0));
dr.add (    "req_GetMemberInformation/member",    new CallParamRule(1));

dr.add (    "req_GetDataCellInformation",       new CallMethodRule("doGetDataCellInfo", 3));
dr.add (    "req_GetDataCellInformation/sID", new CallParamRule(0));
dr.add (    "req_GetDataCellInformation/MemberCombination",    new CallParamRule(1));
dr.add (    "req_GetDataCellInformation/alsTbl", new CallParamRule(2));
            
dr.add (    "req_updateSolveOrder",       new CallMethodRule("doUpdateSolveOrder", 3));
dr.add (    "req_updateSolveOrder/sID",       new CallParamRule(0));
dr.add (    "req_updateSolveOrder/mbrs",       new CallParamRule(1));
dr.add (    "req_updateSolveOrder/solveOrder",           new CallParamRule(2));

dr.add (    "req_EnumFilters", new CallMethodRule("enumFilters", 3));
dr.add (    "req_EnumFilters/sID", new CallParamRule(0));
dr.add (    "req_EnumFilters/dim", new CallParamRule(1));
dr.add (    "req_EnumFilters/type", new CallParamRule(2));
            
dr.add (    "req_EnumAliasTables", new CallMethodRule("enumAliasTables", 1));
dr.add (    "req_EnumAliasTables/sID", new CallParamRule(0));
            
            dr.add (    "req_AuditTrail", new CallMethodRule("doAuditTrail", 1));
            dr.add (    "req_AuditTrail/sID", new CallParamRule(0));
            
dr.add (    "req_EnumAliases",       new CallMethodRule("enumAliases", 4));
dr.add (    "req_EnumAliases/sID", new CallParamRule(0));
dr.add (    "req_EnumAliases/alsTbl", new CallParamRule(1));
dr.add (    "req_EnumAliases/mbrs", new CallParamRule(2, "enc"));
dr.add (    "req_EnumAliases/mbrs", new CallParamRule(3));

dr.add (    "req_FindMember", new ObjectCreateRule(
                    "com.ralnetia.smartview.xml.vo.FindMemberIn"));
dr.add (    "req_FindMember/sID", new CallMethodRule("setsID", 0));
dr.add (    "req_FindMember/dim", new CallMethodRule("setDim", 0));
dr.add (    "req_FindMember/mbr", new CallMethodRule("setMbr", 0));
dr.add (    "req_FindMember/alsTbl", new CallMethodRule("setAlsTbl", 0));
// FindMember uses the same Filter grammar, but its <filter> sits directly under the request
// element rather than under <memberFilter>.
dr.add (    "req_FindMember/filter", 
                            new ObjectCreateRule("com.ralnetia.smartview.xml.vo.Filter"));

dr.add (    "req_FindMember/filter", 
                            new SetPropertiesRule("name", "name"));

dr.add (    "req_FindMember/filter/arg", 
            		new CallMethodRule("addArg", 0));

dr.add (    "req_FindMember/filter", 
                    new SetNextRule("setFilter", "com.ralnetia.smartview.xml.vo.Filter"));
            
addCubeView("req_FindMember", dr);

dr.add (    "req_FindMember",    new SetNextRule("findMember",
                                    "com.ralnetia.smartview.xml.vo.FindMemberIn")); 
            
dr.add (    "req_ValidateMembers", new ObjectCreateRule(
                    "com.ralnetia.smartview.xml.vo.ValidateMembersIn"));
dr.add (    "req_ValidateMembers/sID", new CallMethodRule("setSID", 0));
dr.add (    "req_ValidateMembers/dim", new CallMethodRule("setDim", 0));
dr.add (    "req_ValidateMembers/mbrs", new CallMethodRule("setMbrs", 0));
dr.add (    "req_ValidateMembers/alsTbl", new CallMethodRule("setAlsTbl", 0));

addCubeView("req_ValidateMembers", dr);

dr.add (    "req_ValidateMembers",    new SetNextRule("validateMembers",
                                        "com.ralnetia.smartview.xml.vo.ValidateMembersIn")); 

dr.add (	"req_GetDefaultPOV",
         new ObjectCreateRule(
            "com.ralnetia.smartview.xml.vo.DefaultPOV"));
dr.add (	"req_GetDefaultPOV/sID",
         new CallMethodRule("setsID", 0));
dr.add (	"req_GetDefaultPOV/getAtts",
         new CallMethodRule("setGetAtts", 0));
dr.add (	"req_GetDefaultPOV/alsTbl",
         new CallMethodRule("setAlsTbl", 0));
                  
addCubeView("req_GetDefaultPOV", dr);

dr.add (	"req_GetDefaultPOV",
		 new SetNextRule("getDefaultPOV",
			              "com.ralnetia.smartview.xml.vo.DefaultPOV")); 
                
dr.add (	"req_GetDefaultGrid",		new ObjectCreateRule("com.ralnetia.smartview.xml.vo.DefaultGrid"));
dr.add (	"req_GetDefaultGrid/sID", new CallMethodRule("setSessionID", 0));

// None of these helpers adds a rule on the bare request element. Their order among themselves
// therefore does not change what is built, and the final SetNextRule still fires before the
// DefaultGrid is popped.
addPreferenceRules ("req_GetDefaultGrid", dr);
addBackgroundPovDims("req_GetDefaultGrid", dr);

addCubeView("req_GetDefaultGrid", dr);
dr.add (	"req_GetDefaultGrid",		new SetNextRule("doDefaultRetrieve", "com.ralnetia.smartview.xml.vo.DefaultGrid"));  



// Refresh, both zoom requests, pivot and the two POV moves share one layout. Each builds a grid
// value object with sID and a few request-specific setters, plus a cube view, preferences and the
// full grid grammar from addGridRules, which passes the parsed Grid to setGrid.
dr.add (	"req_Refresh",		new ObjectCreateRule("com.ralnetia.smartview.xml.vo.RefreshGrid"));
dr.add (	"req_Refresh/sID", new CallMethodRule("setSessionID", 0));

addCubeView("req_Refresh", dr);
addPreferenceRules ("req_Refresh", dr);
addGridRules("req_Refresh", dr); 
dr.add (	"req_Refresh",		new SetNextRule("doRefresh", "com.ralnetia.smartview.xml.vo.RefreshGrid"));


dr.add (	"req_ZoomIn",		new ObjectCreateRule("com.ralnetia.smartview.xml.vo.ZoomGrid"));
dr.add (	"req_ZoomIn/sID", new CallMethodRule("setSessionID", 0));
dr.add (	"req_ZoomIn/ords", new CallMethodRule("setOrds", 0));

addCubeView("req_ZoomIn", dr);
addPreferenceRules ("req_ZoomIn", dr);
addGridRules("req_ZoomIn", dr); 
dr.add (	"req_ZoomIn",		new SetNextRule("doZoomin", "com.ralnetia.smartview.xml.vo.ZoomGrid"));


dr.add (	"req_ZoomOut",		new ObjectCreateRule("com.ralnetia.smartview.xml.vo.ZoomGrid"));
dr.add (	"req_ZoomOut/sID", new CallMethodRule("setSessionID", 0));
dr.add (	"req_ZoomOut/ords", new CallMethodRule("setOrds", 0));

addCubeView("req_ZoomOut", dr);
addPreferenceRules ("req_ZoomOut", dr);
addGridRules("req_ZoomOut", dr); 
dr.add (	"req_ZoomOut",		new SetNextRule("doZoomout", "com.ralnetia.smartview.xml.vo.ZoomGrid"));

dr.add ("req_Pivot", new ObjectCreateRule("com.ralnetia.smartview.xml.vo.PivotGrid"));
dr.add ("req_Pivot/sID", new CallMethodRule("setSessionID", 0));
dr.add (    "req_Pivot/startLayers"    , new CallMethodRule("setStartLayers", 0));
dr.add (    "req_Pivot/endLayer"    , new CallMethodRule("setEndLayer", 0));
dr.add (    "req_Pivot/orientation"    , new CallMethodRule("setOrientation", 0));

addCubeView("req_Pivot", dr);
addPreferenceRules ("req_Pivot", dr);
addGridRules("req_Pivot", dr);
dr.add ("req_Pivot", new SetNextRule("doPivot", "com.ralnetia.smartview.xml.vo.PivotGrid"));

dr.add (    "req_POVToGrid"        , new ObjectCreateRule("com.ralnetia.smartview.xml.vo.POVToGrid"));
dr.add (    "req_POVToGrid/sID", new CallMethodRule("setSessionID", 0));
dr.add (    "req_POVToGrid/mbrs", new CallMethodRule("setMbrs", 0));
dr.add (    "req_POVToGrid/layer", new CallMethodRule("setLayer", 0));
dr.add (    "req_POVToGrid/dim", new CallMethodRule("setDim", 0));
dr.add (    "req_POVToGrid/orientation", new CallMethodRule("setOrientation", 0));

addCubeView("req_POVToGrid", dr);
addPreferenceRules ("req_POVToGrid", dr);
addGridRules("req_POVToGrid", dr);
dr.add (    "req_POVToGrid"    , new SetNextRule("doPOVToGrid", "com.ralnetia.smartview.xml.vo.POVToGrid")); 
 
 
dr.add (    "req_GridToPOV"        , new ObjectCreateRule("com.ralnetia.smartview.xml.vo.GridToPOV"));
dr.add (    "req_GridToPOV/sID", new CallMethodRule("setSessionID", 0));
dr.add (    "req_GridToPOV/ord", new CallMethodRule("setOrdinal", 0));
addCubeView("req_GridToPOV", dr);
addPreferenceRules ("req_GridToPOV", dr);
addGridRules("req_GridToPOV", dr);
dr.add (    "req_GridToPOV"    , new SetNextRule("doGridToPOV", "com.ralnetia.smartview.xml.vo.GridToPOV"));

// Unlike req_Refresh, header validation registers no cube view. A CubeView child of this element
// matches no rule and is ignored.
dr.add (	"req_ValidateGridHeaders",		new ObjectCreateRule("com.ralnetia.smartview.xml.vo.RefreshGrid"));
dr.add (	"req_ValidateGridHeaders/sID", new CallMethodRule("setSessionID", 0));

addPreferenceRules ("req_ValidateGridHeaders", dr);
addGridRules("req_ValidateGridHeaders", dr); 
dr.add (	"req_ValidateGridHeaders",		new SetNextRule("doValidateGrid", "com.ralnetia.smartview.xml.vo.RefreshGrid"));


dr.add (	"req_WriteBack",		new ObjectCreateRule("com.ralnetia.smartview.xml.vo.RefreshGrid"));
dr.add (	"req_WriteBack/sID", new CallMethodRule("setSessionID", 0));

addCubeView("req_WriteBack", dr);
addPreferenceRules ("req_WriteBack", dr);
addGridRules("req_WriteBack", dr); 
dr.add (	"req_WriteBack",		new SetNextRule("doWriteBack", "com.ralnetia.smartview.xml.vo.RefreshGrid"));

dr.add (	"req_calculate",		new ObjectCreateRule("com.ralnetia.smartview.xml.vo.CalculateGrid"));
dr.add (	"req_calculate/sID", new CallMethodRule("setSessionID", 0));
dr.add (	"req_calculate/ords", new CallMethodRule("setOrds", 0));
dr.add (    "req_calculate/force", new CallMethodRule("setForce", 0));

addPreferenceRules ("req_calculate", dr);
addGridRules("req_calculate", dr); 
dr.add (	"req_calculate",		new SetNextRule("doCalculate", "com.ralnetia.smartview.xml.vo.CalculateGrid"));

// Value and text retrieval use the same FormulaIn grammar and differ only in the handler method
// called at the end.
addGetFormulaRules("req_GetVals", dr, "doGetValue");
addGetFormulaRules("req_GetTxts", dr, "doGetTxts");

// The set variants build a FormulaSetIn whose cells carry values or texts as well as dimensions.
addSetFormulaRules("req_SetVals", dr, "doSetValue");
addSetFormulaRules("req_SetTxts", dr, "doSetTxts");

dr.add (	"req_ProcessFreeFormGrid",		new ObjectCreateRule("com.ralnetia.smartview.xml.vo.FreeFormGrid"));
dr.add (	"req_ProcessFreeFormGrid/sID", new CallMethodRule("setSessionID", 0));

addCubeView("req_ProcessFreeFormGrid", dr);
addPreferenceRules ("req_ProcessFreeFormGrid", dr);
addBackgroundPovDims("req_ProcessFreeFormGrid", dr);
addGridRules("req_ProcessFreeFormGrid", dr); 
// The free-form grid can carry a second grid under <preGrid>. With the custom setter name, its
// pattern is req_ProcessFreeFormGrid/preGrid/grid and the result goes to setPreGrid. The plain
// call above fills setGrid from req_ProcessFreeFormGrid/grid.
addGridRules("setPreGrid", "req_ProcessFreeFormGrid/preGrid", dr);
addPOVRules ("req_ProcessFreeFormGrid", dr);
dr.add (	"req_ProcessFreeFormGrid",		new SetNextRule("doProcessFreeFormGrid", "com.ralnetia.smartview.xml.vo.FreeFormGrid"));

addGetDrillThroughReportsRules("req_GetDrillThroughReports", dr, "doGetDrillThroughReports");

        String[] idOnly = {"id"};

// A drill-through run builds a DTExecuteReportIn. Its properties, cell dimensions, template and
// alias table are set on it before doExecuteDTReport receives it.
dr.add (	"req_ExecuteDrillThroughReport",		new ObjectCreateRule("com.ralnetia.smartview.xml.vo.DTExecuteReportIn"));
dr.add (	"req_ExecuteDrillThroughReport/sID", new CallMethodRule("setSessionID", 0));
dr.add (	"req_ExecuteDrillThroughReport/report", new CallMethodRule("setReport", 0));
dr.add (	"req_ExecuteDrillThroughReport/id", new CallMethodRule("setId", 0));
       // <properties>
       dr.add (	"req_ExecuteDrillThroughReport/properties",
               new ObjectCreateRule("java.util.Vector"));
       // <property>
       dr.add (	"req_ExecuteDrillThroughReport/properties/property",
               new ObjectCreateRule("com.ralnetia.services.olap.grid.EssDTReportProperty"));
	   // <name>
	   dr.add (	"req_ExecuteDrillThroughReport/properties/property/name",
               new CallMethodRule("setName", 0));
	   // <value>
       dr.add (	"req_ExecuteDrillThroughReport/properties/property/value",
               new CallMethodRule("setValue", 0));
       // At </property> the EssDTReportProperty is added to the Vector beneath it, and at
       // </properties> that Vector goes to setDtprops.
       // <properties><property><name>a</name><value>b</value></property></properties> therefore
       // yields a one-element Vector.
       dr.add (	"req_ExecuteDrillThroughReport/properties/property",
               new SetNextRule("add", "com.ralnetia.services.olap.grid.EssDTReportProperty"));
       dr.add (	"req_ExecuteDrillThroughReport/properties",
       			new SetNextRule("setDtprops", "java.util.Vector"));
dr.add (	"req_ExecuteDrillThroughReport/template", new CallMethodRule("setDtUrl", 0));
       
// The <cells> list reuses the formula grammar: one FormulaDimension per <dim>, collected in a
// Vector and passed to setCells.
addFormulaRules ("req_ExecuteDrillThroughReport/cells", dr, "setCells");       
dr.add (	"req_ExecuteDrillThroughReport/alsTbl", new CallMethodRule("setAlsTbl", 0));
dr.add (	"req_ExecuteDrillThroughReport",		new SetNextRule("doExecuteDTReport", "com.ralnetia.smartview.xml.vo.DTExecuteReportIn"));

//Business Rules

dr.add (    "req_EnumBusinessRules", new CallMethodRule("doEnumBusinessRules", 2));
dr.add (    "req_EnumBusinessRules/sID", new CallParamRule(0));   
dr.add (    "req_EnumBusinessRules/cube", new CallParamRule(1));

dr.add (    "req_ExecuteCalcScriptAsString", new CallMethodRule("doExecuteCalcScriptAsString", 3));
dr.add (    "req_ExecuteCalcScriptAsString/sID", new CallParamRule(0));   
dr.add (    "req_ExecuteCalcScriptAsString/calcScript", new CallParamRule(1));
dr.add (    "req_ExecuteCalcScriptAsString/dynamicSubVars", new CallParamRule(2));

dr.add (    "req_GetCalcScriptAsString", new CallMethodRule("doGetCalcScriptAsString", 3));
dr.add (    "req_GetCalcScriptAsString/sID", new CallParamRule(0));   
dr.add (    "req_GetCalcScriptAsString/calcScriptName", new CallParamRule(1));
dr.add (    "req_GetCalcScriptAsString/type", new CallParamRule(2));

dr.add (    "req_EnumRunTimePrompts", new CallMethodRule("doEnumRunTimePrompts", 5));
dr.add (    "req_EnumRunTimePrompts/sID", new CallParamRule(0));   
dr.add (    "req_EnumRunTimePrompts/cube", new CallParamRule(1));
dr.add (    "req_EnumRunTimePrompts/rule", new CallParamRule(2, "type"));
dr.add (    "req_EnumRunTimePrompts/rule", new CallParamRule(3));
dr.add (    "req_EnumRunTimePrompts/alsTbl", new CallParamRule(4));    

dr.add (    "req_LaunchBusinessRule", new CallMethodRule("doLaunchBusinessRule", 6));
dr.add (    "req_LaunchBusinessRule/sID", new CallParamRule(0));   
dr.add (    "req_LaunchBusinessRule/cube", new CallParamRule(1));
dr.add (    "req_LaunchBusinessRule/rule", new CallParamRule(2, "type"));
dr.add (    "req_LaunchBusinessRule/rule", new CallParamRule(3));

// Run-time prompts are built as a Vector holding one RTPrompt per <rtp>, with the name and val
// bodies set on each prompt.
dr.add (	"req_LaunchBusinessRule/prompts",
               new ObjectCreateRule("java.util.Vector"));
       // <rtp>
        dr.add (	"req_LaunchBusinessRule/prompts/rtp",
               new ObjectCreateRule("com.ralnetia.smartview.provider.RTPrompt"));
	   // <name>
	   dr.add (	"req_LaunchBusinessRule/prompts/rtp/name",
               new CallMethodRule("setName", 0));
	   // <val>
       dr.add (	"req_LaunchBusinessRule/prompts/rtp/val",
               new CallMethodRule("setVal", 0));
       
    dr.add (	"req_LaunchBusinessRule/prompts/rtp",
               new SetNextRule("add", "com.ralnetia.smartview.provider.RTPrompt"));
       // Taking argument 4 from the stack passes the Vector object itself rather than text. This
       // rule is added after the Vector's ObjectCreateRule, so its start step runs once the Vector
       // has been pushed and captures it while it is still empty. The RTPrompt objects added later
       // land in that same Vector before doLaunchBusinessRule runs.
       dr.add (	"req_LaunchBusinessRule/prompts",
               new CallParamRule(4, true));


// <grid> first pushes a CalculateGrid, and then addGridRules pushes a Grid on the same element.
// The grid's closing SetNextRule then calls setGrid on the CalculateGrid.
dr.add (    "req_LaunchBusinessRule/grid", new ObjectCreateRule("com.ralnetia.smartview.xml.vo.CalculateGrid"));
addPreferenceRules("req_LaunchBusinessRule", dr);
addGridRules("req_LaunchBusinessRule",dr);
// Stack index 1 picks the object one below the top when <grid> starts. Start rules for this
// pattern run in the order they were added, so by then both the CalculateGrid and the Grid have
// been pushed. Argument 5 is therefore the CalculateGrid that the parsed Grid is later attached
// to.
dr.add (    "req_LaunchBusinessRule/grid", new CallParamRule(5, 1));

dr.add (    "req_GetBusinessRuleStatus", new CallMethodRule("doGetBusinessRuleStatus", 2));
dr.add (    "req_GetBusinessRuleStatus/sID", new CallParamRule(0));   
dr.add (    "req_GetBusinessRuleStatus/bid", new CallParamRule(1));

dr.add (    "req_kill", new CallMethodRule("doKill", 1));
dr.add (    "req_kill/sID", new CallParamRule(0));

dr.add (    "req_GetProviderProperties", new CallMethodRule("getProviderProperties", 1));
dr.add (    "req_GetProviderProperties/sID", new CallParamRule(0));  

// Provider properties are gathered into one SVProperties object, one setter per child element
// body, and the whole object is passed to setProviderProperties.
dr.add (    "req_SetProviderProperties", new ObjectCreateRule("com.ralnetia.smartview.xml.vo.SVProperties"));
dr.add (    "req_SetProviderProperties/sID", new CallMethodRule("setSID", 0));
dr.add (    "req_SetProviderProperties/sessionTimeOut", new CallMethodRule("setSessionTimeOut", 0));
dr.add (    "req_SetProviderProperties/numberOfRows", new CallMethodRule("setNumberOfRows", 0));
dr.add (    "req_SetProviderProperties/numberOfColumns", new CallMethodRule("setNumberOfColumns", 0));
dr.add (    "req_SetProviderProperties/forceClientUpgrade", new CallMethodRule("setForceClientUpgrade", 0));
dr.add (    "req_SetProviderProperties/warnClientUpgrade", new CallMethodRule("setWarnClientUpgrade", 0));
dr.add (    "req_SetProviderProperties/enableProviderLogging", new CallMethodRule("setEnableProviderLogging", 0));
dr.add (    "req_SetProviderProperties/logFileName", new CallMethodRule("setLogFileName", 0));
dr.add (    "req_SetProviderProperties/logLevel", new CallMethodRule("setLogLevel", 0));
dr.add (    "req_SetProviderProperties/enableProviderTracing", new CallMethodRule("setEnableProviderTracing", 0));
dr.add (    "req_SetProviderProperties/enableProviderConsole", new CallMethodRule("setEnableProviderConsole", 0));
dr.add (    "req_SetProviderProperties"    , new SetNextRule("setProviderProperties", "com.ralnetia.smartview.xml.vo.SVProperties")); 


dr.add (    "req_SetLogLevel", new CallMethodRule("doSetLogLevel", 2));
dr.add (    "req_SetLogLevel/sID", new CallParamRule(0));   
dr.add (    "req_SetLogLevel/level", new CallParamRule(1));

dr.add (    "req_GetLogLevel", new CallMethodRule("doGetLogLevel", 1));
dr.add (    "req_GetLogLevel/sID", new CallParamRule(0));  

dr.add (    "req_SetLogFileEnable", new CallMethodRule("doSetLogFileEnable", 2));
dr.add (    "req_SetLogFileEnable/sID", new CallParamRule(0));   
dr.add (    "req_SetLogFileEnable/flag", new CallParamRule(1));

dr.add (    "req_GetLogFileEnable", new CallMethodRule("doGetLogFileEnable", 1));
dr.add (    "req_GetLogFileEnable/sID", new CallParamRule(0));  

dr.add (    "req_SetLogFileName", new CallMethodRule("doSetLogFileName", 2));
dr.add (    "req_SetLogFileName/sID", new CallParamRule(0));   
dr.add (    "req_SetLogFileName/name", new CallParamRule(1));

dr.add (    "req_GetLogFileName", new CallMethodRule("doGetLogFileName", 1));
dr.add (    "req_GetLogFileName/sID", new CallParamRule(0));



dr.add (    "req_SetLogConsoleEnable", new CallMethodRule("doSetLogConsoleEnable", 2));
dr.add (    "req_SetLogConsoleEnable/sID", new CallParamRule(0));   
dr.add (    "req_SetLogConsoleEnable/flag", new CallParamRule(1));

dr.add (    "req_GetLogConsoleEnable", new CallMethodRule("doGetLogConsoleEnable", 1));
dr.add (    "req_GetLogConsoleEnable/sID", new CallParamRule(0));  


dr.add (    "req_SetTraceEnable", new CallMethodRule("doSetTraceEnable", 2));
dr.add (    "req_SetTraceEnable/sID", new CallParamRule(0));   
dr.add (    "req_SetTraceEnable/flag", new CallParamRule(1));

dr.add (    "req_GetTraceEnable", new CallMethodRule("doGetTraceEnable", 1));
dr.add (    "req_GetTraceEnable/sID", new CallParamRule(0));

dr.add (    "req_SetClientInstallLocation", new CallMethodRule("doSetClientInstallLocation", 1));
dr.add (    "req_SetClientInstallLocation/sID", new CallParamRule(0));

dr.add (    "req_ChangePassword", new CallMethodRule("doChangePassword", 5));
dr.add (    "req_ChangePassword/sID", new CallParamRule(0));  
dr.add (    "req_ChangePassword/usr", new CallParamRule(1)); 
dr.add (    "req_ChangePassword/pwd", new CallParamRule(2));  
dr.add (    "req_ChangePassword/oldPwd", new CallParamRule(3));   
dr.add (    "req_ChangePassword/srv", new CallParamRule(4));


dr.add (    "req_GetDimensionsInfo",		   new ObjectCreateRule("com.ralnetia.smartview.xml.vo.Query"));
dr.add (    "req_GetDimensionsInfo/sID", new CallMethodRule("setSessionID", 0));				
dr.add (    "req_GetDimensionsInfo/dims", new CallMethodRule("setDims", 0));
dr.add (    "req_GetDimensionsInfo/alsTbl", new CallMethodRule("setAlias", 0));
dr.add (   "req_GetDimensionsInfo/options", new CallMethodRule("setOptions", 0));
		
addCubeView("req_GetDimensionsInfo", dr);

dr.add (    "req_GetDimensionsInfo"    , new SetNextRule("getDimensionsInfo", "com.ralnetia.smartview.xml.vo.Query"));

dr.add (    "req_QueryMembersEx",		   new ObjectCreateRule("com.ralnetia.smartview.xml.vo.MemberQuery"));
dr.add (    "req_QueryMembersEx/sID", new CallMethodRule("setSessionID", 0));				
// In the member query, the <member> body goes to setDims. <startPos> and <maxReturned> reach
// setStartIndex and setMaxCount as text, because a count of 0 passes the body as a String.
dr.add (    "req_QueryMembersEx/member", new CallMethodRule("setDims", 0));
dr.add (    "req_QueryMembersEx/queryType", new CallMethodRule("setType", 0));
dr.add (    "req_QueryMembersEx/options", new CallMethodRule("setOptions", 0));
dr.add (    "req_QueryMembersEx/dimScope", new CallMethodRule("setScope", 0));
dr.add (    "req_QueryMembersEx/input1", new CallMethodRule("setInput1", 0));
dr.add (    "req_QueryMembersEx/input2", new CallMethodRule("setInput2", 0));
dr.add (    "req_QueryMembersEx/startPos", new CallMethodRule("setStartIndex", 0));
dr.add (    "req_QueryMembersEx/maxReturned", new CallMethodRule("setMaxCount", 0));
dr.add (   "req_QueryMembersEx/alsTbl", new CallMethodRule("setAlias", 0));

dr.add (    "req_QueryMembersEx"    , new SetNextRule("queryMembersInfo", "com.ralnetia.smartview.xml.vo.MemberQuery"));

            
dr.add (    "req_GetLayerNames", new CallMethodRule("doGetLayerNames", 4));
dr.add (    "req_GetLayerNames/sID", new CallParamRule(0));   
dr.add (    "req_GetLayerNames/dim", new CallParamRule(1));
dr.add (    "req_GetLayerNames/layerType", new CallParamRule(2));   
dr.add (    "req_GetLayerNames/alsTbl", new CallParamRule(3));


// This root is named request_MDXQueryExecute, not req_. A single <query> element supplies its body
// as argument 1 and five attributes as arguments 2 to 6, so any attribute left out passes null.
dr.add ("request_MDXQueryExecute",        new CallMethodRule("executeMDXQuery", 7));
dr.add ("request_MDXQueryExecute/sID",      new CallParamRule(0));
dr.add ("request_MDXQueryExecute/query",        new CallParamRule(1));
dr.add ("request_MDXQueryExecute/query",        new CallParamRule(2, "hideData"));
dr.add ("request_MDXQueryExecute/query",        new CallParamRule(3, "dataLess"));
dr.add ("request_MDXQueryExecute/query",        new CallParamRule(4, "mbrIdType"));
dr.add ("request_MDXQueryExecute/query",        new CallParamRule(5, "needStatus"));
dr.add ("request_MDXQueryExecute/query",     new CallParamRule(6, "alsTbl"));



dr.add (	"req_QueryGenerationInfo", new CallMethodRule(	"doQueryGenerationInfo",3));
dr.add (	"req_QueryGenerationInfo/sID", new CallParamRule( 0));
dr.add (	"req_QueryGenerationInfo/dim",        new CallParamRule(1));
dr.add (	"req_QueryGenerationInfo/queryID",        new CallParamRule(2));

dr.add (	"req_GetServerVersion", new CallMethodRule(	"doGetServerVersion",1));
dr.add (	"req_GetServerVersion/sID", new CallParamRule( 0));

dr.add (	"req_GetOutlineInfo", new CallMethodRule(	"doGetOutlineInfo",1));
dr.add (	"req_GetOutlineInfo/sID", new CallParamRule( 0));

dr.add (	"req_GetAncestor", new CallMethodRule(	"doGetAncestsor",4));
dr.add (	"req_GetAncestor/sID", new CallParamRule( 0));
dr.add (	"req_GetAncestor/mbr", new CallParamRule(  1));
dr.add ( "req_GetAncestor/layerType",       new CallParamRule(2));
dr.add (	"req_GetAncestor/layerNum",    new CallParamRule( 3));

dr.add ("req_GetSubVar",  new CallMethodRule(	"doGetSubVar",4));
dr.add ("req_GetSubVar/sID",  new CallParamRule( 0));
dr.add ("req_GetSubVar/app",        new CallParamRule(  1));
dr.add ("req_GetSubVar/cube",       new CallParamRule(2));
dr.add ("req_GetSubVar/VarName",        new CallParamRule(  3));

dr.add (    "req_SetSubVar",  new CallMethodRule( "doSetSubVar",5));
dr.add (    "req_SetSubVar/sID",  new CallParamRule( 0));
dr.add (    "req_SetSubVar/app",        new CallParamRule(  1));
dr.add (    "req_SetSubVar/cube",       new CallParamRule(2));
dr.add (    "req_SetSubVar/VarName",        new CallParamRule(  3));
dr.add (    "req_SetSubVar/VarVal",        new CallParamRule(  4));

dr.add (    "req_DeleteCalc",  new CallMethodRule( "doDeleteCalc",4));
dr.add (    "req_DeleteCalc/sID",  new CallParamRule( 0));
dr.add (    "req_DeleteCalc/app",        new CallParamRule(  1));
dr.add (    "req_DeleteCalc/cube",       new CallParamRule(2));
dr.add (    "req_DeleteCalc/calcScript",        new CallParamRule(  3));

//QueryHandlers
dr.add (		 "req_ExecuteQuery",
		            new ObjectCreateRule(
			           "com.ralnetia.smartview.xml.vo.QueryDescriptor"));
dr.add (		 "req_ExecuteQuery/sID",
    new CallMethodRule("setSessionID", 0));


// Both query requests build a QueryDescriptor with preferences and the column, row, POV, attribute
// and field lists from addDimensionRules, then pass it to executeQuery or previewReport.
addPreferenceRules("req_ExecuteQuery", dr);
addDimensionRules("req_ExecuteQuery",dr);
dr.add (	 "req_ExecuteQuery",
new SetNextRule("executeQuery",
			 "com.ralnetia.smartview.xml.vo.QueryDescriptor"));

dr.add (	 "req_PreviewReport",
      new ObjectCreateRule(
	  	 "com.ralnetia.smartview.xml.vo.QueryDescriptor"));
dr.add (	 "req_PreviewReport/sID",
 new CallMethodRule("setSessionID", 0));

    addPreferenceRules("req_PreviewReport", dr);
    addDimensionRules("req_PreviewReport",dr);
dr.add (	 "req_PreviewReport",
 new SetNextRule("previewReport",
			  "com.ralnetia.smartview.xml.vo.QueryDescriptor"));  

dr.add (	 "req_ValidateQuery",		new ObjectCreateRule("com.ralnetia.smartview.xml.vo.RefreshGrid"));
dr.add (	 "req_ValidateQuery/sID", new CallMethodRule("setSessionID", 0));
addPreferenceRules ("req_ValidateQuery", dr);
addBackgroundPovDims("req_ValidateQuery", dr);
addGridRules("req_ValidateQuery", dr);
        // "row" and "col" attributes are swapped onto the opposite properties
        String[] idName = {"id","name","pov", "row","col","field","hidden","display","expand","source","target"};
        // With these arrays, <dim id="Year" row="1" col="0"/> sets the Dimension's col property to
        // "1" and its row property to "0". The other listed names map to themselves.
        String[] idTarget = {"id","name","pov", "col","row","field","hidden","display","expand","source","target"};
        dr.add (	 "req_ValidateQuery/dims", 
         new ObjectCreateRule(
	           "java.util.Vector"));
       dr.add (	 "req_ValidateQuery/dims/dim",
               new ObjectCreateRule("com.ralnetia.smartview.grid.Dimension"));
       dr.add (	 "req_ValidateQuery/dims/dim",
               new SetPropertiesRule(idName, idTarget));
       
 // setMembers receives the body text of <members>, applied to the Dimension currently on top of
 // the stack.
 dr.add (	 "req_ValidateQuery/dims/dim/members",
         new CallMethodRule("setMembers", 1));
 dr.add (	 "req_ValidateQuery/dims/dim/members",
         new CallParamRule(0));
         
       dr.add (	 "req_ValidateQuery/dims/dim",
               new SetNextRule("add", "com.ralnetia.smartview.grid.Dimension"));
       // At </dims> the filled Vector goes to setPrevDims on the RefreshGrid. The Dimension
       // SetNextRule before it has already appended each <dim> in document order.
       dr.add (	 "req_ValidateQuery/dims",
        new SetNextRule("setPrevDims", "java.util.Vector"));


addCubeView("req_ValidateQuery", dr);
dr.add (	 "req_ValidateQuery",		new SetNextRule("validateQuery", "com.ralnetia.smartview.xml.vo.RefreshGrid"));


// Cube view validation repeats the ValidateQuery grammar and differs only in the handler method,
// validateCubeView.
dr.add (	 "req_ValidateCubeView",		new ObjectCreateRule("com.ralnetia.smartview.xml.vo.RefreshGrid"));
dr.add (	 "req_ValidateCubeView/sID", new CallMethodRule("setSessionID", 0));
addPreferenceRules ("req_ValidateCubeView", dr);
addBackgroundPovDims("req_ValidateCubeView", dr);
addGridRules("req_ValidateCubeView", dr);

dr.add (	 "req_ValidateCubeView/dims",
         new ObjectCreateRule(
	           "java.util.Vector"));
       dr.add (	 "req_ValidateCubeView/dims/dim",
               new ObjectCreateRule("com.ralnetia.smartview.grid.Dimension"));
       dr.add (	 "req_ValidateCubeView/dims/dim",
               new SetPropertiesRule(idName, idTarget));
       
 dr.add (	 "req_ValidateCubeView/dims/dim/members",
         new CallMethodRule("setMembers", 1));
 dr.add (	 "req_ValidateCubeView/dims/dim/members",
         new CallParamRule(0));
         
       dr.add (	 "req_ValidateCubeView/dims/dim",
               new SetNextRule("add", "com.ralnetia.smartview.grid.Dimension"));
       dr.add (	 "req_ValidateCubeView/dims",
        new SetNextRule("setPrevDims", "java.util.Vector"));



		
		addCubeView("req_ValidateCubeView", dr);

dr.add (	 "req_ValidateCubeView",		new SetNextRule("validateCubeView", "com.ralnetia.smartview.xml.vo.RefreshGrid"));                  


dr.add (	 "req_GetDefaultCubeView",		new ObjectCreateRule("com.ralnetia.smartview.xml.vo.DefaultGrid"));
dr.add (	 "req_GetDefaultCubeView/sID", new CallMethodRule("setSessionID", 0));
addPreferenceRules ("req_GetDefaultCubeView", dr);
addBackgroundPovDims("req_GetDefaultCubeView", dr);

addCubeView("req_GetDefaultCubeView", dr);
dr.add (	 "req_GetDefaultCubeView",		new SetNextRule("doDefaultCubeView", "com.ralnetia.smartview.xml.vo.DefaultGrid"));  



dr.add (    "req_getVADimsWithAssocIndepMbrs", new CallMethodRule("doGetVADimsWithAssocIndepMbrs", 3));
dr.add (    "req_getVADimsWithAssocIndepMbrs/sID", new CallParamRule(0));   
dr.add (    "req_getVADimsWithAssocIndepMbrs/VA", new CallParamRule(1));
dr.add (    "req_getVADimsWithAssocIndepMbrs/alsTbl", new CallParamRule(2));    

dr.add (    "req_GetDatabaseNote", new CallMethodRule("getDatabaseNote", 3));
dr.add (    "req_GetDatabaseNote/sID", new CallParamRule(0));  
dr.add (    "req_GetDatabaseNote/app", new CallParamRule(1));
dr.add (    "req_GetDatabaseNote/cube", new CallParamRule(2));


// ExecuteGrid takes action, ranges, ords and mbrs as plain body strings and carries a full grid,
// but registers no cube view.
dr.add (	"req_ExecuteGrid",		new ObjectCreateRule("com.ralnetia.smartview.xml.vo.ExecuteGrid"));
dr.add (	"req_ExecuteGrid/sID", new CallMethodRule("setSessionID", 0));
dr.add (	"req_ExecuteGrid/action", new CallMethodRule("setAction", 0));
dr.add (	"req_ExecuteGrid/ranges", new CallMethodRule("setRanges", 0));
dr.add (	"req_ExecuteGrid/ords", new CallMethodRule("setOrds", 0));
dr.add (	"req_ExecuteGrid/mbrs", new CallMethodRule("setMbrs", 0));
addPreferenceRules ("req_ExecuteGrid", dr);
addGridRules("req_ExecuteGrid", dr); 
dr.add (	"req_ExecuteGrid",		new SetNextRule("executeGrid", "com.ralnetia.smartview.xml.vo.ExecuteGrid"));
           
dr.add ( "req_GetDescriptions", new ObjectCreateRule("com.ralnetia.smartview.xml.vo.DescriptionsIn"));
dr.add ( "req_GetDescriptions/sID", new CallMethodRule("setSessionID", 0));
dr.add ( "req_GetDescriptions/dims", new CallMethodRule("setDims", 0));
dr.add ( "req_GetDescriptions/mbrs",          new CallMethodRule("setMembers", 0));
dr.add ( "req_GetDescriptions/alsTbl",     new CallMethodRule("setAliasTable", 0));
dr.add ( "req_GetDescriptions/sourceAlias",    new CallMethodRule("setSourceAlias", 0));
dr.add ( "req_GetDescriptions", new SetNextRule( "getDescriptions", "com.ralnetia.smartview.xml.vo.DescriptionsIn"));

dr.add ( "req_GetMemberCombination", new ObjectCreateRule("com.ralnetia.smartview.xml.vo.LRORequest"));
dr.add ( "req_GetMemberCombination/sID", new CallMethodRule("setSessionID", 0));
dr.add ( "req_GetMemberCombination/alsTbl", new CallMethodRule("setAliasTable", 0));
// The <LRORange> body goes to setOrds, the same setter that the zoom requests fill from <ords>.
dr.add ( "req_GetMemberCombination/LRORange", new CallMethodRule("setOrds", 0));
addPreferenceRules("req_GetMemberCombination", dr);
addGridRules("req_GetMemberCombination", dr);
dr.add ( "req_GetMemberCombination", new SetNextRule("getMemberCombination", "com.ralnetia.smartview.xml.vo.LRORequest"));

// All LRO requests build an LRORequest through one of four rule sets, chosen by how much context
// the request carries. The list and drill-across forms add a grid and a range, the add form adds a
// member combination, and the plain form carries only the LRO list.
addListLRORequestRules("req_ListLROs", dr, "listLROs");
addAddLRORequestRules("req_AddLRO", dr, "addLRO");
addLRORequestRules("req_UpdateLRO", dr, "updateLRO");
addLRORequestRules("req_DeleteLRO", dr, "deleteLRO");
addLRORequestRules("req_GetLRO", dr, "getLRO");
addAddLRORequestRules("req_DeleteAllLROs", dr, "deleteAllLROs");
addDrillAcrossRequestRules("req_DrillAcross", dr, "drillAcross");

        return dr;
    }

    /**
     * Prepare the digester rules for the DrillAcross
     *
     * @param prefix The request element prefix used by the digester.
     * @param dr The digester object being updated.
     * @param digesterMethod The ApsHandler method to be invoked for this rule.
     */
    private void addDrillAcrossRequestRules(String prefix, Rules dr, String digesterMethod) {
        dr.add(prefix,
                new ObjectCreateRule(
                        "com.ralnetia.smartview.xml.vo.LRORequest"));
        dr.add(prefix + "/sID",
                new CallMethodRule("setSessionID", 0));
        dr.add(prefix + "/alsTbl",
                new CallMethodRule("setAliasTable", 0));
        dr.add(prefix + "/LRORange",
                new CallMethodRule("setOrds", 0));
        addPreferenceRules(prefix, dr);		
        addGridRules(prefix, dr);
        addLRORules(prefix, dr); 
        dr.add(prefix, new SetNextRule(digesterMethod,
                        "com.ralnetia.smartview.xml.vo.LRORequest"));
    }

    /**
     * Used for req_ListLROs. This is the fullest LRO form: range, preferences, grid, cube view and
     * LROs on one LRORequest. Drill-across is the same form without the cube view.
     */
    private void addListLRORequestRules(String prefix, Rules dr, String digesterMethod) {
        dr.add(prefix,
                new ObjectCreateRule(
                        "com.ralnetia.smartview.xml.vo.LRORequest"));
        dr.add(prefix + "/sID",
                new CallMethodRule("setSessionID", 0));
        dr.add(prefix + "/alsTbl",
                new CallMethodRule("setAliasTable", 0));
        dr.add(prefix + "/LRORange",
                new CallMethodRule("setOrds", 0));
        addPreferenceRules(prefix, dr);		
        addGridRules(prefix, dr);
        addCubeView(prefix, dr);
        addLRORules(prefix, dr); 
        dr.add(prefix, new SetNextRule(digesterMethod,
                        "com.ralnetia.smartview.xml.vo.LRORequest"));
    }
    
    /**
     * Used for req_AddLRO and req_DeleteAllLROs. The target cell comes from MemberCombination/vals
     * rather than from a grid.
     */
    private void addAddLRORequestRules(String prefix, Rules dr, String digesterMethod) {
        dr.add(prefix,
                new ObjectCreateRule(
                        "com.ralnetia.smartview.xml.vo.LRORequest"));
        dr.add(prefix + "/sID",
                new CallMethodRule("setSessionID", 0));
        dr.add(prefix + "/alsTbl",
                new CallMethodRule("setAliasTable", 0));

        // The <vals> element inside <MemberCombination> gives the combination to setMbrCombination
        // as one body string.
        dr.add(prefix + "/MemberCombination/vals", 
                new CallMethodRule("setMbrCombination", 0)); 

        addLRORules(prefix, dr); 
        dr.add(prefix, new SetNextRule(digesterMethod,
                        "com.ralnetia.smartview.xml.vo.LRORequest"));
    }
    
    /**
     * Used for req_UpdateLRO, req_DeleteLRO and req_GetLRO. The LRORequest holds only sID, the
     * alias table and the LRO list.
     */
    private void addLRORequestRules(String prefix, Rules dr, String digesterMethod) {
        dr.add(prefix,
                new ObjectCreateRule(
                        "com.ralnetia.smartview.xml.vo.LRORequest"));
        dr.add(prefix + "/sID",
                new CallMethodRule("setSessionID", 0));
        dr.add(prefix + "/alsTbl",
                new CallMethodRule("setAliasTable", 0));
        addLRORules(prefix, dr); 
        dr.add(prefix, new SetNextRule(digesterMethod,
                        "com.ralnetia.smartview.xml.vo.LRORequest"));
    }

    /**
     * Builds a Vector of LRO objects from <LROs>/<LRO> under the prefix and passes it to setLROs
     * on the request object. Each LRO takes its id and type attributes as properties, and its
     * description, name and file bodies through one-argument setters.
     */
    private void addLRORules(String prefix, Rules dr) {
        String[] idOnly = {"id", "type"};
        
        dr.add(prefix + "/LROs",
                new ObjectCreateRule(
                        "java.util.Vector"));
        dr.add(prefix + "/LROs/LRO",
                new ObjectCreateRule("com.ralnetia.smartview.xml.vo.LRO"));
        dr.add(prefix + "/LROs/LRO",
                new SetPropertiesRule(idOnly, idOnly));
        dr.add(prefix + "/LROs/LRO/description",
                new CallMethodRule("setDescription", 1));
        dr.add(prefix + "/LROs/LRO/description",
                new CallParamRule(0));
        dr.add(prefix + "/LROs/LRO/name",
                new CallMethodRule("setName", 1));
        dr.add(prefix + "/LROs/LRO/name",
                new CallParamRule(0));
        dr.add(prefix + "/LROs/LRO/file",
                new CallMethodRule("setFileBase64", 1));
        dr.add(prefix + "/LROs/LRO/file",
                new CallParamRule(0));
        dr.add(prefix + "/LROs/LRO",
                new SetNextRule("add", "com.ralnetia.smartview.xml.vo.LRO"));
           dr.add(prefix + "/LROs",
                   new SetNextRule("setLROs", "java.util.Vector"));
   }

    /**
     * Registers the query layout used by QueryDescriptor: the <mdx> text, and <cols>, <rows>,
     * <povs>, <attributes> and <fields> lists of DimensionDescriptor objects. Each list is built
     * as a Vector and passed to setCols, setRows, setPovs, setAttributes or setFields on the
     * object beneath it.
     */
    private void addDimensionRules(String prefix, Rules dr) {
        String[] idOnly = {"id","dim","members"}; // only using id, dim and members attributes
        // "selectedMember" attribute is mapped onto the "member" property
        String[] idName = {"dim","selectedMember","hidden"};
        String[] idTarget = {"dim", "member","hidden"};
        // <mdx>
        dr.add (	prefix + "/mdx",
                new CallMethodRule("setMdx", 0));
        // <cols>
        dr.add (	prefix + "/cols",
                new ObjectCreateRule("java.util.Vector"));
        // <col>
        dr.add (	prefix + "/cols/col",
                new ObjectCreateRule("com.ralnetia.smartview.xml.vo.DimensionDescriptor"));
        // Listing id, dim and members maps each to a property of the same name. SetPropertiesRule
        // also sets attributes that are not in the list under their own names, so these arrays
        // only rename and do not filter.
        dr.add (	prefix + "/cols/col",
                new SetPropertiesRule(idOnly, idOnly));
        // A <members> child is passed as body text to setMembers, so <col
        // dim="Year"><members>Qtr1</members></col> gives a descriptor with dim Year and members
        // text Qtr1.
        dr.add (	prefix + "/cols/col/members",
                new CallMethodRule("setMembers", 1));
        dr.add (	prefix + "/cols/col/members",
                new CallParamRule(0));
        // <col>
        dr.add (	prefix + "/cols/col",
                new SetNextRule("add", "com.ralnetia.smartview.xml.vo.DimensionDescriptor"));
        dr.add (	prefix + "/cols",
                new SetNextRule("setCols", "java.util.Vector"));
        // <rows>
        dr.add (	prefix + "/rows",
                new ObjectCreateRule("java.util.Vector"));
        // <row>
        dr.add (	prefix + "/rows/row",
                new ObjectCreateRule("com.ralnetia.smartview.xml.vo.DimensionDescriptor"));
        dr.add (	prefix + "/rows/row",
                new SetPropertiesRule(idOnly, idOnly));
        dr.add (	prefix + "/rows/row/members",
                new CallMethodRule("setMembers", 1));
        dr.add (	prefix + "/rows/row/members",
				new CallParamRule(0));
        // <row>
        dr.add (	prefix + "/rows/row",
			new SetNextRule("add", "com.ralnetia.smartview.xml.vo.DimensionDescriptor"));
		dr.add (	prefix + "/rows",
			new SetNextRule("setRows", "java.util.Vector"));
        // <povs>
        dr.add (	prefix + "/povs",
                new ObjectCreateRule("java.util.Vector"));
        // <pov>
        dr.add (	prefix + "/povs/pov",
                new ObjectCreateRule("com.ralnetia.smartview.xml.vo.DimensionDescriptor"));
        // POV entries rename selectedMember to member, so <pov dim="Market"
        // selectedMember="East"/> sets dim to Market and member to East.
        dr.add (	prefix + "/povs/pov",
                new SetPropertiesRule(idName, idTarget));
        dr.add (	prefix + "/povs/pov/members",
                new CallMethodRule("setMembers", 1));
        dr.add (	prefix + "/povs/pov/members",
                new CallParamRule(0));
        // <pov>
        dr.add (	prefix + "/povs/pov",
                new SetNextRule("add", "com.ralnetia.smartview.xml.vo.DimensionDescriptor"));
        dr.add (	prefix + "/povs",
                new SetNextRule("setPovs", "java.util.Vector"));
       
        // <attributes>
        dr.add (	prefix + "/attributes",
                new ObjectCreateRule("java.util.Vector"));
        // <attribute>
        dr.add (	prefix + "/attributes/attribute",
                new ObjectCreateRule("com.ralnetia.smartview.xml.vo.DimensionDescriptor"));
        // Attribute and field entries take their data from attributes only; no rule reads a
        // members child for them.
        dr.add (	prefix + "/attributes/attribute",
                new SetPropertiesRule(idName, idTarget));
        // <attribute>
        dr.add (	prefix + "/attributes/attribute",
                new SetNextRule("add", "com.ralnetia.smartview.xml.vo.DimensionDescriptor"));
        dr.add (	prefix + "/attributes",
                new SetNextRule("setAttributes", "java.util.Vector"));
        
        
        // <fields>
        dr.add (	prefix + "/fields",
                new ObjectCreateRule("java.util.Vector"));
        // <field>
        dr.add (	prefix + "/fields/field",
                new ObjectCreateRule("com.ralnetia.smartview.xml.vo.DimensionDescriptor"));
        dr.add (	prefix + "/fields/field",
                new SetPropertiesRule(idName, idTarget));
        // <field>
        dr.add (	prefix + "/fields/field",
                new SetNextRule("add", "com.ralnetia.smartview.xml.vo.DimensionDescriptor"));
        dr.add (	prefix + "/fields",
                new SetNextRule("setFields", "java.util.Vector"));            
    }


    /**
     * Convenience method for setting up Digester Rules for the background pov
     * dimensions of a request.
     *
     * @param prefix The XML prefix for the request (e.g. "req_GetDefaultGrid").
     * @param dr The digester object being updated.
     */
    private void addBackgroundPovDims(String prefix, Rules dr) {

        // Background POV dimensions keep every attribute under its own name, with no row and col
        // swap, unlike the grid dims. The finished Vector goes to setDims on the request's value
        // object.
        String[] idName = {"id","name","pov", "row","col","hidden","display","expand"};

	    // <backgroundpov>
        dr.add (	prefix + "/backgroundpov",
                new ObjectCreateRule("java.util.Vector"));
        // <dim>
        dr.add (	prefix + "/backgroundpov/dim",
                new ObjectCreateRule("com.ralnetia.smartview.grid.Dimension"));
        dr.add (	prefix + "/backgroundpov/dim",
                new SetPropertiesRule(idName, idName));
        // <dim>
        dr.add (	prefix + "/backgroundpov/dim",
                new SetNextRule("add", "com.ralnetia.smartview.grid.Dimension"));
        dr.add (	prefix + "/backgroundpov",
                new SetNextRule("setDims", "java.util.Vector"));

    }

    /**
     * Registers the nested cube view grammar under a request prefix. For
     * addCubeView("req_EnumDims", dr) the pattern is req_EnumDims/CubeView/req_ExecuteQuery, which
     * builds a QueryDescriptor with an id attribute, sID, preferences and dimension lists. That
     * descriptor is passed to setCubeView on whatever object the request element pushed.
     */
    private void addCubeView (String prefix, Rules dr)
    {
       String idOnly[] = {"id"};
        String parentPrefix = prefix + "/CubeView/";
         dr.add (	 parentPrefix + "req_ExecuteQuery",
         new ObjectCreateRule(
	           "com.ralnetia.smartview.xml.vo.QueryDescriptor"));
       dr.add (	 parentPrefix + "req_ExecuteQuery",
               new SetPropertiesRule(idOnly, idOnly));
         dr.add (	 parentPrefix + "req_ExecuteQuery/sID",
    					new CallMethodRule("setSessionID", 0));
         addPreferenceRules(parentPrefix + "req_ExecuteQuery",dr);
         addDimensionRules(parentPrefix + "req_ExecuteQuery",dr);
         dr.add (	 parentPrefix + "req_ExecuteQuery",
                 new SetNextRule("setCubeView", 
                 	     "com.ralnetia.smartview.xml.vo.QueryDescriptor"));
    }


	/**
	 * Registers the same grammar one level deeper. For req_GetVals the pattern is
	 * req_GetVals/CubeView/Query/req_ExecuteQuery, and the QueryDescriptor goes to
	 * setFunctionQuery instead. One request can carry both, because the two paths are distinct
	 * patterns.
	 */
	private void addFunctionQuery (String prefix, Rules dr)
	{
		   String idOnly[] = {"id"};
			String parentPrefix = prefix + "/CubeView/Query/";
			 dr.add (	 parentPrefix + "req_ExecuteQuery",
			 new ObjectCreateRule(
				   "com.ralnetia.smartview.xml.vo.QueryDescriptor"));
		   dr.add (	 parentPrefix + "req_ExecuteQuery",
				   new SetPropertiesRule(idOnly, idOnly));
			 dr.add (	 parentPrefix + "req_ExecuteQuery/sID",
						new CallMethodRule("setSessionID", 0));
			 addPreferenceRules(parentPrefix + "req_ExecuteQuery",dr);
			 addDimensionRules(parentPrefix + "req_ExecuteQuery",dr);
			 dr.add (	 parentPrefix + "req_ExecuteQuery",
					 new SetNextRule("setFunctionQuery", 
						 "com.ralnetia.smartview.xml.vo.QueryDescriptor"));
	}

    /**
     * Prepare the digester rules for the Formula.
     *
     * @param prefix The request element prefix used by the digester.
     * @param dr The digester object being updated.
     * @param digesterMethod The ApsHandler method to be invoked for this rule.
     */

    private void addFormulaRules(String prefix,	Rules dr, String digesterMethod) {
        // Builds a Vector of FormulaDimension objects from the <dim> children of prefix and passes
        // it to the parent through the method named by digesterMethod. For prefix req_GetVals/pov,
        // <pov><dim name="Year">Qtr1</dim></pov> adds one FormulaDimension with name Year and
        // value Qtr1, and at </pov> the FormulaIn receives the Vector through setDims.
        String[] attrs = {"name", "enc", "pov", "row", "col"};

	    dr.add (	prefix,      
                         new ObjectCreateRule(
                                 "java.util.Vector"));
	    dr.add (	prefix + "/dim",
                         new ObjectCreateRule("com.ralnetia.smartview.xml.vo.FormulaDimension"));
	    dr.add (	prefix + "/dim",
                         new SetPropertiesRule(attrs, attrs));
		// End rules run in reverse order of addition, so at </dim> the add below fires before
		// setValue. The Vector holds the same object, so the value still appears in the list.
		dr.add (	prefix + "/dim",
                         new CallMethodRule("setValue", 0));

	    dr.add(prefix + "/dim",
                         new SetNextRule("add", "com.ralnetia.smartview.xml.vo.FormulaDimension"));
        dr.add( prefix,
                new SetNextRule(digesterMethod, "java.util.Vector"));

    }

    /**
     * Prepare the digester rules for the Preferences.
     *
     * @param prefix The request element prefix used by the digester.
     * @param dr The digester object being updated.
     */
    public static void addPreferenceRules(String prefix, Rules dr)
	{
		// Registers the <preferences> grammar under a prefix. It builds a Preference with
		// suppression, zoom-in and formula-retention sub-objects set from attributes, plus single
		// options that each read one attribute, then passes the Preference to setPreferences on
		// the object beneath. The method uses no instance state; addGridRules also applies it
		// under prefix/grid.
		String[] rbo_suppresion_names = {"zero","invalid","missing","underscore","error","derived","noaccess", "emptyBlocks"};
		String[] rbo_zoomin_names = {"ancestor","mode"};
		String[] rbo_formula_rev = {"retrieve", "zoomin_out", "keep_removeonly", "fill", "comments"};

		dr.add (	 prefix + "/preferences",
			new ObjectCreateRule("com.ralnetia.smartview.grid.Preference"));

		dr.add (     prefix + "/preferences/row_suppression",
			new ObjectCreateRule("com.ralnetia.smartview.grid.RowSuppression"));
		// Row and column suppression share one attribute list, so <row_suppression zero="true"
		// missing="false"/> sets those two properties on the RowSuppression.
		dr.add (	 prefix + "/preferences/row_suppression",
			new SetPropertiesRule(rbo_suppresion_names, rbo_suppresion_names));
		dr.add(prefix + "/preferences/row_suppression",
			new SetNextRule("setRowSuppress", "com.ralnetia.smartview.grid.RowSuppression"));

		dr.add (     prefix + "/preferences/col_suppression",
			new ObjectCreateRule("com.ralnetia.smartview.grid.ColSuppression"));
		dr.add (	 prefix + "/preferences/col_suppression",
			new SetPropertiesRule(rbo_suppresion_names, rbo_suppresion_names));
		dr.add(prefix + "/preferences/col_suppression",
			new SetNextRule("setColSuppress", "com.ralnetia.smartview.grid.ColSuppression"));

		dr.add (     prefix + "/preferences/zoomin",
			new ObjectCreateRule("com.ralnetia.smartview.grid.ZoomIn"));
		dr.add (	 prefix + "/preferences/zoomin",
			new SetPropertiesRule(rbo_zoomin_names, rbo_zoomin_names));
		dr.add(prefix + "/preferences/zoomin",
			new SetNextRule("setZoomIn", "com.ralnetia.smartview.grid.ZoomIn"));

		dr.add(    prefix + "/preferences/formulaRetention",
				new ObjectCreateRule("com.ralnetia.smartview.grid.FormulaRetention"));
		dr.add(    prefix + "/preferences/formulaRetention",
				new SetPropertiesRule(rbo_formula_rev, rbo_formula_rev));
		dr.add(prefix + "/preferences/formulaRetention",
				new SetNextRule("setFormulas", "com.ralnetia.smartview.grid.FormulaRetention"));

		// Most options are one-argument calls fed from the val attribute, so <celltext val="1"/>
		// calls setCellText("1") on the Preference. An option element without val gives a null
		// argument, and Digester then skips the call.
		dr.add (    prefix + "/preferences/celltext",
				new CallMethodRule("setCellText", 1));
		dr.add (    prefix + "/preferences/celltext",
				new CallParamRule(0, "val"));

		dr.add (    prefix + "/preferences/itemdetails",
				new CallMethodRule("setItemDetails", 1));
		dr.add (    prefix + "/preferences/itemdetails",
				new CallParamRule(0, "val"));

		dr.add (    prefix + "/preferences/offline",
				new CallMethodRule("setOffline", 1));
		dr.add (    prefix + "/preferences/offline",
				new CallParamRule(0, "val"));

		// navigate reads its argument from the withData attribute rather than val.
		dr.add (    prefix + "/preferences/navigate",
				new CallMethodRule("setNavigate", 1));
		dr.add (    prefix + "/preferences/navigate",
				new CallParamRule(0, "withData"));

		dr.add (    prefix + "/preferences/essIndent",
				new CallMethodRule("setIndent", 1));
			dr.add (    prefix + "/preferences/essIndent",
					new CallParamRule(0, "val"));

		dr.add (    prefix + "/preferences/includeSelection",
				new CallMethodRule("setIncludeSelect", 1));
		dr.add (    prefix + "/preferences/includeSelection",
				new CallParamRule(0, "val"));
		
		dr.add (    prefix + "/preferences/repeatMemberLabels",
				new CallMethodRule("setRepeatMemberLabels", 1));
		dr.add (    prefix + "/preferences/repeatMemberLabels",
				new CallParamRule(0, "val"));			
		
		dr.add (    prefix + "/preferences/withinSelectedGroup",
				new CallMethodRule("setWithinSelectedGroup", 1));
		dr.add (    prefix + "/preferences/withinSelectedGroup",
				new CallParamRule(0, "val"));		
		
		dr.add (    prefix + "/preferences/removeUnSelectedGroup",
				new CallMethodRule("setRemoveUnSelectedGroup", 1));
		dr.add (    prefix + "/preferences/removeUnSelectedGroup",
				new CallParamRule(0, "val"));

		dr.add (    prefix + "/preferences/includeDescriptionInLabel",
				new CallMethodRule("setIncludeDescriptionInLabel", 1));
		dr.add (    prefix + "/preferences/includeDescriptionInLabel",
				new CallParamRule(0, "val"));
		
		dr.add (    prefix + "/preferences/missingLabelText",
				new CallMethodRule("setMissingLabelText", 1));
		dr.add (    prefix + "/preferences/missingLabelText",
				new CallParamRule(0, "val"));
		
		dr.add (    prefix + "/preferences/noAccessText",
				new CallMethodRule("setNoAccessText", 1));
		dr.add (    prefix + "/preferences/noAccessText",
				new CallParamRule(0, "val"));
				
		dr.add (    prefix + "/preferences/aliasTableName",
		new CallMethodRule("setAliasTableName", 1));
		dr.add (    prefix + "/preferences/aliasTableName",
		new CallParamRule(0, "val"));

		dr.add (    prefix + "/preferences/prevAliasTableName",
		new CallMethodRule("setPrevAliasTableName", 1));
		dr.add (    prefix + "/preferences/prevAliasTableName",
		new CallParamRule(0, "val"));

		dr.add (    prefix + "/preferences/numFormat",
		new CallMethodRule("setNumFormat", 1));
		dr.add (    prefix + "/preferences/numFormat",
		new CallParamRule(0, "val"));
		
		dr.add (    prefix + "/preferences/povToolbar",
		new CallMethodRule("setPovToolbar", 1));
		dr.add (    prefix + "/preferences/povToolbar",
		new CallParamRule(0, "val"));
		
		dr.add (    prefix + "/preferences/childMember",
		new CallMethodRule("setChildMember", 1));
		dr.add (    prefix + "/preferences/childMember",
		new CallParamRule(0, "val"));
		
		dr.add (    prefix + "/preferences/enableMeaningless",
		new CallMethodRule("setEnableMeaningless", 1));
		dr.add (    prefix + "/preferences/enableMeaningless",
		new CallParamRule(0, "val"));
		
		dr.add (    prefix + "/preferences/useExpenseType",
		new CallMethodRule("setUseExpenseType", 1));
		dr.add (    prefix + "/preferences/useExpenseType",
		new CallParamRule(0, "val"));
		
		// At </preferences> the Preference goes to setPreferences on the object beneath it: the
		// request's value object, or the Grid when the prefix ends in /grid.
		dr.add (prefix + "/preferences",
		new SetNextRule("setPreferences", "com.ralnetia.smartview.grid.Preference"));
	}

    /**
     * Uses setGrid as the parent's setter. Only the preGrid of req_ProcessFreeFormGrid passes a
     * different name.
     */
    public static void addGridRules(String prefix, Rules dr) {
        addGridRules("setGrid", prefix, dr);
    }

    /**
     * Registers the grid grammar under prefix/grid. The Grid holds its cube, a Vector of Dimension
     * objects, its own preferences, a VA perspective list, and slices made of data ranges,
     * smart-list enumerations and row and column member regions. The finished Grid goes to the
     * parent through setMethodName.
     */
    public static void addGridRules (String setMethodName, String prefix, Rules dr)
	{
		// "row" and "col" attributes are swapped onto the opposite properties
		String[] idName = {"id","name","pov", "row","col","field","hidden","display","expand"};
		String[] idTarget = {"id","name","pov", "col","row","field","hidden","display","expand"};

        // start="@" end="@"
        String[] rangeRev = {"start","end"};

        // rows="@" cols="@"
        String[] sliceRev = {"rows","cols"};

		// rowStart="@" colStart="@" ..
		String[] regionRev = {"rowStart","colStart","width","height"};
		// Region attributes are renamed, so <rows rowStart="3" colStart="0" width="2" height="5">
		// sets startRow 3 and startCol 0 on the MemberRegion and keeps width and height.
		String[] regionTarget = {"startRow","startCol","width","height"};

		// id="@"
		String[] idRev = { "id"};
		String[] smartListDef = {"smartListName"};

		String[] ordRev = { "ord"};

		String[] memberRev = {"id", "name", "op", "lvl" };


		// The Grid is pushed at <grid> and stays on top for that whole element, so <cube>, the
		// nested <preferences> and the perspective type attribute all apply to it.
		dr.add (	 prefix + "/grid",
			  new ObjectCreateRule(
					   "com.ralnetia.smartview.grid.Grid"));

		dr.add (    prefix + "/grid/cube",
                new CallMethodRule("setCube", 0));

		// <dims>
		dr.add (	prefix + "/grid/dims",
				new ObjectCreateRule("java.util.Vector"));
		// <dim>
		dr.add (	prefix + "/grid/dims/dim",
                new ObjectCreateRule("com.ralnetia.smartview.grid.Dimension"));
		dr.add (	prefix + "/grid/dims/dim",
                new SetPropertiesRule(idName, idTarget));
		// <dim>
		dr.add (	prefix + "/grid/dims/dim",
                new SetNextRule("add", "com.ralnetia.smartview.grid.Dimension"));
		// At </dims> the Vector of Dimension objects goes to the Grid's setDims.
		dr.add(prefix + "/grid/dims", new SetNextRule("setDims", "java.util.Vector"));



		addPreferenceRules(prefix + "/grid", dr);

		String idType = "type";
		String typeTarget = "perspectiveType";
		String idName1 = "name";
		String nameTarget = "vaName";

        // This SetPropertiesRule is added before the Vector's ObjectCreateRule on the same
        // pattern, and start rules run in order of addition. The type attribute of <perspective>
        // is therefore set as perspectiveType on the Grid before the Vector is pushed.
        dr.add (	prefix + "/grid/perspective",
                new SetPropertiesRule(idType, typeTarget));

        dr.add (	prefix + "/grid/perspective",
                new ObjectCreateRule("java.util.Vector"));

        // <VADim>
        dr.add (	prefix + "/grid/perspective/VADim",
                new ObjectCreateRule("com.ralnetia.smartview.grid.VAPerspective"));
        // Each <VADim> name attribute becomes the VAPerspective's vaName, and its body text goes
        // to setIndepMbrs.
        dr.add (	prefix + "/grid/perspective/VADim",
                new SetPropertiesRule(idName1, nameTarget));

        dr.add (prefix + "/grid/perspective/VADim",
         		new CallMethodRule("setIndepMbrs", 0));

		dr.add (	prefix + "/grid/perspective/VADim",
                new SetNextRule("add", "com.ralnetia.smartview.grid.VAPerspective"));
		dr.add(prefix + "/grid/perspective",
				new SetNextRule("setVaPerspectiveList", "java.util.Vector"));

       // <slices>
		dr.add (	prefix + "/grid/slices",
				 new ObjectCreateRule("java.util.Vector"));
		 // <slice>
		dr.add (	prefix + "/grid/slices/slice",
                 new ObjectCreateRule("com.ralnetia.smartview.grid.Slice"));
		dr.add (	prefix + "/grid/slices/slice",
                		 new SetPropertiesRule(sliceRev, sliceRev));
		   // <data>
		dr.add (	prefix + "/grid/slices/slice/data",
                new ObjectCreateRule("com.ralnetia.smartview.grid.DataGrid"));
		dr.add (prefix + "/grid/slices/slice/data/dirtyCells",
                        			 new CallMethodRule("setDirtyCells", 0));
		dr.add (prefix + "/grid/slices/slice/data/dirtyTexts",
                                        			 new CallMethodRule("setDirtyTexts", 0));
												
		dr.add (prefix + "/grid/slices/slice/data/generations",
														 new CallMethodRule("setGenerations", 0));

		 // <range>
		dr.add (	prefix + "/grid/slices/slice/data/range",
                 new ObjectCreateRule("com.ralnetia.smartview.grid.Range"));
		// <range start="0" end="9"> sets start and end on the Range. vals, types, status, txts,
		// dataFormat and enumId are taken as body strings.
		dr.add (	prefix + "/grid/slices/slice/data/range",
                		 new SetPropertiesRule(rangeRev, rangeRev));
		dr.add (prefix + "/grid/slices/slice/data/range/vals",
							 new CallMethodRule("setVals", 0));
		dr.add (prefix + "/grid/slices/slice/data/range/types",
							 new CallMethodRule("setTypes", 0));
		dr.add (prefix + "/grid/slices/slice/data/range/status",
						 		new CallMethodRule("setStatus", 0));
		dr.add(prefix + "/grid/slices/slice/data/range/txts",
							 		new CallMethodRule("setTxts", 0));
		dr.add (prefix + "/grid/slices/slice/data/range/dataFormat",
							 		new CallMethodRule("setDataFormat", 0));
		dr.add(prefix + "/grid/slices/slice/data/range/enumId",
										 	new CallMethodRule("setEnumId", 0));

		 // <range>
		dr.add(prefix + "/grid/slices/slice/data/range",
		new SetNextRule("add", "com.ralnetia.smartview.grid.Range"));
		 // </data>
		dr.add(prefix + "/grid/slices/slice/data",
		 new SetNextRule("setRanges", "com.ralnetia.smartview.grid.DataGrid"));

		dr.add (	prefix + "/grid/slices/slice/enumerations",
         		new ObjectCreateRule(
            			"java.util.Vector"));
		// <enumeration>
		dr.add (	prefix + "/grid/slices/slice/enumerations/enumeration",
			new ObjectCreateRule(
			   "com.ralnetia.smartview.grid.SmartListEnumeration"));
		// The enumeration's id attribute is stored as the smartListName property.
		dr.add (	prefix + "/grid/slices/slice/enumerations/enumeration",
         			new SetPropertiesRule(idRev, smartListDef));
		// <names>
		dr.add (	prefix + "/grid/slices/slice/enumerations/enumeration/names",
         		 		new CallMethodRule("setEnumTxts", 0));
		// <vals>
		dr.add (	prefix + "/grid/slices/slice/enumerations/enumeration/vals",
      			 new CallMethodRule("setEnumIds", 0));
		// <missingLabel>
		dr.add (	prefix + "/grid/slices/slice/enumerations/enumeration/missingLabel",
        				 new CallMethodRule("setMissingText", 0));
		// <gridMissingLabelType>
		dr.add (	prefix + "/grid/slices/slice/enumerations/enumeration/gridMissingLabelType",
        				 new CallMethodRule("setOutOfRangeText", 0));
		// <enumeration>
		dr.add (prefix + "/grid/slices/slice/enumerations/enumeration",
            				new SetNextRule("add", "com.ralnetia.smartview.grid.SmartListEnumeration"));
		dr.add (prefix + "/grid/slices/slice/enumerations",
        			new SetNextRule("setSmartListEnumerations", "java.util.Vector"));

		dr.add (	prefix + "/grid/slices/slice/rows",
         		 new ObjectCreateRule(
            			 "com.ralnetia.smartview.grid.MemberRegion"));
		dr.add (	prefix + "/grid/slices/slice/rows",
             		 new SetPropertiesRule(regionRev, regionTarget));
		dr.add(prefix + "/grid/slices/slice/rows",
		 new SetNextRule("addRows", "com.ralnetia.smartview.grid.MemberRegion"));

		// This setter is added after the SetNextRule for the same element, so at </rows>
		// setMembers runs first with the body text, and the MemberRegion is then passed to
		// addRows. The cols rules below follow the same order.
		dr.add (prefix + "/grid/slices/slice/rows",
                        			 new CallMethodRule("setMembers", 0));

		dr.add (	prefix + "/grid/slices/slice/cols",
         		 new ObjectCreateRule(
            			 "com.ralnetia.smartview.grid.MemberRegion"));
		dr.add (	prefix + "/grid/slices/slice/cols",
             		 new SetPropertiesRule(regionRev, regionTarget));
		dr.add(prefix + "/grid/slices/slice/cols",
		 new SetNextRule("addCols", "com.ralnetia.smartview.grid.MemberRegion"));
		dr.add (prefix + "/grid/slices/slice/cols",
                        			 new CallMethodRule("setMembers", 0));
		// </slice>
		dr.add(prefix + "/grid/slices/slice",
                    	 new SetNextRule("add", "com.ralnetia.smartview.grid.Slice")); 
		// </slices>
		dr.add(prefix + "/grid/slices",
                	 new SetNextRule("setSlices", "java.util.Vector"));
		// </grid>
		dr.add(prefix + "/grid",
						 new SetNextRule(setMethodName, "com.ralnetia.smartview.grid.Grid"));

	}

    /**
     * Builds the free-form POV as a Vector of POVSelection objects from upper-case <POV>/<DIM>
     * elements, with each child body set through its setter. The Vector is passed to setPov on the
     * request object.
     */
    private void addPOVRules(String prefix, Rules dr) {
	    dr.add (	 prefix + "/POV",
	              new ObjectCreateRule(
		                "java.util.Vector"));
	
		dr.add (	 prefix + "/POV/DIM",
	              new ObjectCreateRule(
		                "com.ralnetia.smartview.grid.POVSelection"));
		dr.add (	 prefix + "/POV/DIM/DIMNAME",
				new CallMethodRule("setDim", 0));
		dr.add (	 prefix + "/POV/DIM/MBR",
				new CallMethodRule("setMember", 0));
		dr.add (	 prefix + "/POV/DIM/CSEL",
				new CallMethodRule("setCellSelection", 0));
	  	  	    
	    dr.add (    prefix + "/POV/DIM/MBRSNAME",
	    new CallMethodRule("setMembers", 0));
	    dr.add (    prefix + "/POV/DIM/MBRSDESC",
	    new CallMethodRule("setMembersDesc", 0));
	    dr.add (prefix + "/POV/DIM/DIMDESC",
	    new CallMethodRule("setDimDesc", 0));
	    
	    dr.add (	 prefix + "/POV/DIM",
	              new SetNextRule("add",
		                "java.util.Vector"));
	    dr.add (	 prefix + "/POV",
              new SetNextRule("setPov",
	                "java.util.Vector"));
	}

    /**
     * Prepare the digester rules for the DrillThrough.
     *
     * @param prefix The request element prefix used by the digester.
     * @param dr The digester object being updated.
     * @param digesterMethod The ApsHandler method to be invoked for this rule.
     */
    private void addGetDrillThroughReportsRules(String prefix, Rules dr, String digesterMethod) {

        // <req_GetDrillThroughReports>
        dr.add (	prefix,
                new ObjectCreateRule(
                        "com.ralnetia.smartview.xml.vo.DTIn"));
        // <sID>@</sID>
        dr.add (	prefix + "/sID",
                new CallMethodRule("setSessionID", 0));
        // The drill-through report lookup stores the user name, password and row and time governor
        // values as body strings on the DTIn.
        dr.add (	prefix + "/usr",
                new CallMethodRule("setUserName", 0));
        dr.add (	prefix + "/pwd",
                new CallMethodRule("setPassword", 0));
        dr.add (	prefix + "/rowGov",
		        new CallMethodRule("setRowGov", 0));
        dr.add (	prefix + "/timeGov",
		        new CallMethodRule("setTimeGov", 0));
        // Three formula lists fill setDtMember, setDims and setCells on the DTIn, each built from
        // the <dim> children of its own element.
        addFormulaRules(prefix + "/dtMember", dr, "setDtMember");
        addFormulaRules(prefix + "/pov", dr, "setDims");
        addFormulaRules(prefix + "/cells", dr, "setCells");
        dr.add (	prefix, new SetNextRule(digesterMethod, "com.ralnetia.smartview.xml.vo.DTIn"));
    }


    /**
     * Builds a FormulaIn for value or text retrieval. sID, the alias table and the getTxt flag are
     * body strings, the POV and cell lists are FormulaDimension Vectors, and an optional cube view
     * and function query may be attached. The FormulaIn is passed to the handler method named by
     * digesterMethod.
     */
    private void addGetFormulaRules (String prefix, Rules dr, String digesterMethod)
    {    	
        // <req_GetVals> / <req_GetTxts>
        dr.add (	prefix,
                new ObjectCreateRule(
                        "com.ralnetia.smartview.xml.vo.FormulaIn"));
        // <sID>@</sID>
        dr.add (	prefix + "/sID",
                new CallMethodRule("setSessionID", 0));
        // <alsTbl>@</alsTbl>
        dr.add (	prefix + "/alsTbl",
                new CallMethodRule("setAlsTbl", 0));
        // <getTxt>@</getTxt>
        dr.add (	prefix + "/getTxt",
                new CallMethodRule("setGetTxt", 0));
        //<pov>
        addFormulaRules(prefix + "/pov", dr, "setDims");
        //<cells>
        addFormulaRules(prefix + "/cells", dr, "setCells");
        //<CubeView>
        addCubeView(prefix, dr);
        //<Query>
        addFunctionQuery(prefix, dr);
        
        dr.add (	prefix,  new SetNextRule(digesterMethod, "com.ralnetia.smartview.xml.vo.FormulaIn"));  
    }
    
    /**
     * Works like the get variant, except that the cells are a FormulaSetCells object rather than a
     * Vector. Its <dim> children take only the name and enc attributes, and the <vals> and <txts>
     * bodies go to setValues and setTexts. The <setTxt> body reaches setGetTxt, the same setter
     * the get variant fills from <getTxt>.
     */
    private void addSetFormulaRules (String prefix, Rules dr, String digesterMethod)
    {   
    	
        String[] vRev = {"name", "enc"};
        // <req_SetVals> / <req_SetTxts>
        dr.add (	prefix,
                new ObjectCreateRule(
                        "com.ralnetia.smartview.xml.vo.FormulaSetIn"));
        // <sID>@</sID>
        dr.add (	prefix + "/sID",
                new CallMethodRule("setSessionID", 0));
        // <setTxt>@</setTxt>
        dr.add (	prefix + "/setTxt",
                new CallMethodRule("setGetTxt", 0));
        // <alsTbl>@</alsTbl>
        dr.add (	prefix + "/alsTbl",
                new CallMethodRule("setAlsTbl", 0));
        //<pov>
        addFormulaRules(prefix + "/pov", dr, "setDims");
        //<cells>
        String cells = prefix + "/cells" ;
		dr.add (	cells,
                new ObjectCreateRule(
                        "com.ralnetia.smartview.xml.vo.FormulaSetCells"));
		dr.add (	cells + "/dim",
                new ObjectCreateRule("com.ralnetia.smartview.xml.vo.FormulaDimension"));
		dr.add (	cells + "/dim",
                new SetPropertiesRule(vRev, vRev));
		dr.add (	cells + "/dim",
                new CallMethodRule("setValue", 0));
		dr.add(	cells + "/dim",
                new SetNextRule("add", "com.ralnetia.smartview.xml.vo.FormulaDimension"));
		dr.add(cells + "/vals",
                new CallMethodRule("setValues", 0));
		dr.add(cells + "/txts",
                new CallMethodRule("setTexts", 0));            
		dr.add (	cells,  new SetNextRule("setFormulaSetCells","com.ralnetia.smartview.xml.vo.FormulaSetCells"));
		//</cells>
		dr.add (	prefix,  new SetNextRule(digesterMethod, "com.ralnetia.smartview.xml.vo.FormulaSetIn"));  
    }

    /*
     * Cube view rules
     */
    private void addCubeViewRules (String prefix, Rules dr, String digesterMethod)
    {    	 
        // Builds a DataSourceCV from a data-source request, passing each child element's body
        // through a one-argument setter. The type, url, srv, app, cube and form attributes of
        // <dataSource> become properties of a DataSource handed over through setDataSource.
        String[] cvRev = {  "type",
                            "url",
                            "srv", 
                            "app",
                            "cube",
                            "form", };

        dr.add (prefix,
                new ObjectCreateRule("com.ralnetia.smartview.xml.vo.DataSourceCV"));

        // The one-argument call paired with CallParamRule(0) passes the element's body text, so
        // <sID>42</sID> calls setSessionId("42").
        dr.add (    prefix + "/sID",
                 	new CallMethodRule("setSessionId", 1));

        dr.add (    prefix + "/sID",
                 	new CallParamRule(0));

        dr.add (    prefix + "/name",
                	new CallMethodRule("setName", 1));

        dr.add (    prefix + "/name",
                	new CallParamRule(0));
        
        //NEWNAME
        dr.add (    prefix + "/newName",
            	new CallMethodRule("setNewName", 1));

        dr.add (    prefix + "/newName",
            	new CallParamRule(0));

        dr.add (    prefix + "/usr",
                	new CallMethodRule("setUser", 1));

        dr.add (    prefix + "/usr",
                	new CallParamRule(0));

        dr.add (    prefix + "/pwd",
                	new CallMethodRule("setPassword", 1));

        dr.add (    prefix + "/pwd",
                	new CallParamRule(0));

        dr.add (    prefix + "/sso",
                	new CallMethodRule("setSsoToken", 1));
        dr.add (    prefix + "/sso",
                	new CallParamRule(0));

        dr.add (    prefix + "/createCV",
                	new CallMethodRule("setCreateCV", 1));
        dr.add (    prefix + "/createCV",
                	new CallParamRule(0));

        dr.add (prefix + "/dataSource", new ObjectCreateRule("com.ralnetia.smartview.xml.vo.DataSource"));
        dr.add (    prefix + "/dataSource", new SetPropertiesRule(cvRev, cvRev));
        dr.add (prefix + "/dataSource", new SetNextRule("setDataSource","com.ralnetia.smartview.xml.vo.DataSource"));

        // At the request's end tag the DataSourceCV goes to the ApsHandler method named by
        // digesterMethod, for example deleteCubeView for req_DeleteCubeView.
        dr.add (prefix, new SetNextRule(digesterMethod,"com.ralnetia.smartview.xml.vo.DataSourceCV"));
    }
}
