/*
 * Runs an interactive console that reads commands from standard input, each given by name or by
 * number, and carries them out against a provider through ConsoleXmlConnector. runInterpreter owns
 * the read loop and the exit confirmation, and it creates m_reader, which executeCmd also reads
 * from for follow-up input, so executeCmd only works once the loop has started. Sign-on stores the
 * provider URL and sets signedOn, and the server and cluster commands check that flag before
 * calling the connector. main turns the interpreter's boolean result into exit status 0 or 1.
 */
package com.ralnetia.smartview.xml.console;

import com.ralnetia.api.base.EssObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class CommandConsole
{

    /**
     * Main - runs the interpreter and exits with its result
     * 
     * @param args
     */
    public static void main(String[] args)
    {
        // The constructor prints the first prompt here, because runInterpreter prints the prompt
        // only after it has handled each line.
        CommandConsole cc = new CommandConsole("SVP>", false, false, false);

        // The result is true only when the user answers y to the exit question, which gives exit
        // status 0; end of input or a failure outside the loop gives 1.
        boolean b = cc.runInterpreter();
        if (b)
            System.exit(0);
        else
            System.exit(1);
    }

    /**
     * Created by runInterpreter and shared with executeCmd, so the follow-up prompts read the same
     * buffered lines as the main loop instead of competing for standard input.
     */
    private BufferedReader m_reader;

    /**
     * Printed after every line the loop handles, blank or failed lines included; setprompt
     * replaces it.
     */
    private String         m_prompt;

    private boolean        m_confirmExit;

    /**
     * Only chooses the wording of the exit question in runInterpreter.
     */
    private boolean        m_calledFromServer = false;
    /**
     * Overwritten with the third value entered at sign-on; the server and cluster commands pass it
     * to the connector.
     */
    private String         m_url              = "http://localhost11080:smartview/SmartView";
    
    /**
     * One connector lives as long as the console, so the credentials stored by sign-on carry over
     * to later commands.
     */
    private ConsoleXmlConnector m_connector = new ConsoleXmlConnector();
    /**
     * Set only after doSignOn returns without throwing and never cleared; every server and cluster
     * command checks it first.
     */
    private boolean signedOn = false;
    
    
    /**
     * Each command has a name and a numeric alias, both compared case-insensitively, so "SIGNON"
     * and "1" reach the same branch; exit, quit and 0 are caught in runInterpreter before
     * executeCmd is called.
     */
    private static String EXIT = "exit";
    private static String EXIT_NUM = "0";

    private static String SIGN_ON = "signon";
    private static String SIGN_ON_NUM = "1";
    
    private static String LIST_CLUSTERS = "listClusters";
    private static String LIST_CLUSTERS_NUM = "2";
    
    private static String GET_CLUSTER = "getCluster";
    private static String GET_CLUSTER_NUM = "3";
    
    private static String ENABLE_CLUSTER = "enableCluster";
    private static String ENABLE_CLUSTER_NUM = "4";
    
    private static String DISABLE_CLUSTER = "disableCluster";
    private static String DISABLE_CLUSTER_NUM = "5";
    
    private static String REMOVE_CLUSTER = "removeCluster";
    private static String REMOVE_CLUSTER_NUM = "6";
    
    
    /**
     * The help branch also accepts "?" and "ls".
     */
    private static String HELP = "help";
    private static String HELP_NUM = "9";
    
    private static String LIST_SERVERS = "listServers";
    private static String LIST_SERVERS_NUM = "11";
    
    private static String ADD_SERVER = "addServer";
    private static String ADD_SERVER_NUM = "12";
    
    private static String REMOVE_SERVER = "removeServer";
    private static String REMOVE_SERVER_NUM = "13";
    
    private static String GET_BUILD_DETAIL = "getBuildDetails";
    private static String GET_BUILD_DETAIL_NUM = "14";
    
    
    /**
     * Uses the default prompt, prints it at once and words the exit question for the console
     * rather than the server.
     */
    public CommandConsole()
    {
        this("SVP>", false, true, false);
    }

    /**
     * The prompt is printed at construction unless calledFromBSConsole is true.
     */
    public CommandConsole(String prompt, boolean calledFromBSConsole, boolean confirmExit,
            boolean calledFromServer)
    {
        m_calledFromServer = calledFromServer;
        m_prompt = prompt;
        if (!calledFromBSConsole)
            System.out.print(m_prompt);
        m_confirmExit = confirmExit;
    }

    /**
     * Splits the line on spaces; the first token selects the command and the second is an optional
     * value that only setprompt reads. Most branches catch their own exceptions and print them,
     * but a failing readLine in setprompt propagates to runInterpreter. A branch that returns
     * early on a wrong parameter count skips the blank line printed at the end.
     */
    private void executeCmd(String cmd) throws Exception
    {

        String[] args = EssObject.convStrToStrArr(cmd, " ");

        // For "setprompt >>" the name is "setprompt" and the value ">>"; any tokens after the
        // second are ignored.
        String cmdName = args.length > 0 ? args[0] : "";
        String cmdValue = args.length > 1 ? args[1] : null;

        if (cmdName.equalsIgnoreCase(HELP) || cmdName.equalsIgnoreCase(HELP_NUM) || 
        		cmdName.equalsIgnoreCase("?") || cmdName.equalsIgnoreCase("ls"))
        {
            System.out.println("\n" +
            		"0. quit/exit          - shutdown the server and exit the command console\n" +
					"1. signon             - enter the username, password and url to signon\n" +
					"2. listClusters       - lists all clusters\n" +
					"3. getCluster         - get the details of a cluster\n" +
					"4. enableCluster      - enables the component in the specified cluster\n" +
					"5. disableCluster     - disables the component in the specified cluster\n" +
					" \n" +
					"9. help/?             - help for commands\n" +
					"" +
					"\nEnter the number (eg: 1) or the string (eg: signon) to invoke a command.");
        }        
        else if (cmdName.equalsIgnoreCase(GET_BUILD_DETAIL) || cmdName.equalsIgnoreCase(GET_BUILD_DETAIL_NUM))
        {
            System.out.println(getBuildDetail());
        }
        else if (cmdName.equalsIgnoreCase("helpadmin"))
        {
        	System.out.println("sysmemory   - get system memory information");
            System.out.println("rungc       - run garbage collector");
        }
        else if (cmdName.equalsIgnoreCase("sysmemory"))
        {
            // totalMemory is the heap the JVM currently holds and freeMemory the unused part of
            // it; dividing by 1024*1024 truncates, so 268435456 bytes prints as 256M and 1048575
            // bytes as 0M.
            Runtime rt = Runtime.getRuntime();
            long total = rt.totalMemory();
            long free = rt.freeMemory();
            
            System.out.println("Total memory: " + total + " (" + total/(1024*1024) + "M)"
                            + "\tFree memory: "  + free + " (" + free/(1024*1024) + "M)");
        }

        else if (cmdName.equalsIgnoreCase("setprompt") || cmdName.equalsIgnoreCase("99"))
        {
            // With no value on the command line the prompt comes from the next input line; end of
            // input gives null, which leaves the old prompt in place.
            String prompt = null;
            if (cmdValue == null)
            {
                System.out.println("Enter prompt symbol:");
                prompt = m_reader.readLine();
            }
            else
            {
                prompt = cmdValue;
            }
            if (prompt != null)
                m_prompt = prompt;
        }
        else if (cmdName.equalsIgnoreCase(SIGN_ON) || cmdName.equalsIgnoreCase(SIGN_ON_NUM))
        {
            try
            {
                // Sign-on reads one line holding three comma-separated values: user name, password
                // and provider URL.
                System.out.println("Enter username, password and url to the provider: (eg- system, password, http://localhost:13080/smartview/SmartView)");
                String input = m_reader.readLine(); 
                
                String[] inputs = EssObject.convStrToStrArr(input, ",");
                // Any count other than three prints the message and returns with the URL and flag
                // unchanged; for example, "system, password" yields only two values.
                if (null != inputs && inputs.length != 3)
                {
                	System.out.println("Invalid number of parameters entered");
                	return;
                }                
                System.out.println("Command: " + SIGN_ON + ", Input parameters: " + inputs[0] + ", " + inputs[1] + ", " + inputs[2]);
                
                
                // The description doSignOn returns is not used; only an exception, such as the
                // provider returning no session ID, stops the URL and flag from being updated, and
                // catching Throwable keeps even an Error from ending the loop.
                m_connector.doSignOn(inputs[0], inputs[1], inputs[2]);

                // Stored only after a successful sign-on, so a failed attempt keeps the previous
                // URL and signed-on state.
                m_url = inputs[2];
                signedOn = true;
                
                
                System.out.println("The provider url is registered.");
            }
            catch(Throwable t)
            {
            	System.out.println("Error: " + t.getMessage());
            }
        }         
        else if (cmdName.equalsIgnoreCase(ADD_SERVER) || cmdName.equalsIgnoreCase(ADD_SERVER_NUM))
        {
            try
            {
                // result stays null when not signed on, so nothing after the sign-on message is
                // printed. The connector returns the text of the response's desc element: a
                // non-empty text is printed as is, and an empty one is taken as success.
                String result = null;
                if (signedOn)
                {
	                System.out.println("Enter input as ralnetia serverName:");
	                String input = m_reader.readLine(); 
	                
	                String[] inputs = EssObject.convStrToStrArr(input, ",");
	                if (null != inputs && inputs.length != 1)
	                {
	                	System.out.println("Invalid number of parameters entered");
	                	return;
	                }                
	                System.out.println("Command: " + ADD_SERVER + ", Input parameters: " + inputs[0]);
	                
	                // The single comma-free value is the server name.
	                result = m_connector.doAddServer(m_url, inputs[0]);
                }
                else
                {
                	System.out.println("Please sign on");
                }
                if (null != result)
                {
	                if (result.length() > 0)
	                {
	                	System.out.println(result);
	                }
	                else
	                {
                		System.out.println("The ralnetia olap server is added.");
	                }
                }
            }
            catch(Exception t)
            {
        		System.out.println("Error: " + t.getMessage());
            }
        }        
        else if (cmdName.equalsIgnoreCase(REMOVE_SERVER) || cmdName.equalsIgnoreCase(REMOVE_SERVER_NUM))
        {
            try
            {
                // Same flow as addServer: one value, the desc text printed if present, otherwise a
                // success message.
                String result = null;
                if (signedOn)
                {
	                System.out.println("Enter input as ralnetia serverName, to be removed:");
	                String input = m_reader.readLine(); 
	                
	                String[] inputs = EssObject.convStrToStrArr(input, ",");
	                if (null != inputs && inputs.length != 1)
	                {
	                	System.out.println("Invalid number of parameters entered");
	                	return;
	                }                
	                System.out.println("Command: " + REMOVE_SERVER + ", Input parameters: " + inputs[0]);
	                
	                result = m_connector.doRemoveServer(m_url, inputs[0]);
                }
                else
                {
                	System.out.println("Please sign on");
                }
                if (null != result)
                {
	                if (result.length() > 0)
	                {
	                	System.out.println(result);
	                }
	                else
	                {
                		System.out.println("The ralnetia olap server is removed.");
	                }
                }
            }
            catch(Exception t)
            {
        		System.out.println("Error: " + t.getMessage());
            }
        }        
        
        else if (cmdName.equalsIgnoreCase(LIST_SERVERS) || cmdName.equalsIgnoreCase(LIST_SERVERS_NUM))
        {
            try
            {
            	// Needs no input; the connector returns the contents of the srvs element joined
            	// with commas, and that text is printed even when it is empty.
            	String result = null;
            	
            	if (signedOn)
            	{
		            System.out.println("Command: " + LIST_SERVERS);
		            result = m_connector.doListServers(m_url);
            	}
            	else
            	{
            		System.out.println("Please sign on");
            	}
	            if (null != result)
	                System.out.println(result);
            }
            catch(Exception t)
            {
        		System.out.println("Error: " + t.getMessage());
            }
        }        
        else if (cmdName.equalsIgnoreCase(REMOVE_CLUSTER) || cmdName.equalsIgnoreCase(REMOVE_CLUSTER_NUM))
        {
            try
            {
            	// Same flow as removeServer, but the single value names a cluster.
            	String result = null;
            	
            	if (signedOn)
            	{
	                System.out.println("Enter input as cluster name, to be removed:");
	                String input = m_reader.readLine(); 
	                
	                String[] inputs = EssObject.convStrToStrArr(input, ",");
	                if (null != inputs && inputs.length != 1)
	                {
	                	System.out.println("Invalid number of parameters entered");
	                	return;
	                }                
	                System.out.println("Command: " + REMOVE_CLUSTER + ", Input parameters: " + inputs[0]);
	                
		            result = m_connector.doRemoveCluster(m_url, inputs[0]);
            	}
            	else
            	{
            		System.out.println("Please sign on");
            	}
            	if (null != result)
            	{
		        	if (result.length() > 0)
		        	{
		        		System.out.println(result);
		        	}
		        	else
		        	{
		        		System.out.println("The cluster is removed.");
		        	}
            	}
            }
            catch(Exception t)
            {
        		System.out.println("Error: " + t.getMessage());
            }
        }        
        else if (cmdName.equalsIgnoreCase(LIST_CLUSTERS) || cmdName.equalsIgnoreCase(LIST_CLUSTERS_NUM))
        {
            try
            {
            	// Prints the contents of the clusters element joined with commas, as the connector
            	// returns them.
            	String result = null;
            	if (signedOn)
            	{
		            System.out.println("Command: " + LIST_CLUSTERS);
		            
		            result = m_connector.doListClusters(m_url);
            	}
            	else
            	{
            		System.out.println("Please sign on");
            	}
	            if (null != result)
	                System.out.println(result);
            }
            catch(Exception t)
            {
        		System.out.println("Error: " + t.getMessage());
            }
        }        

        else if (cmdName.equalsIgnoreCase(GET_CLUSTER) || cmdName.equalsIgnoreCase(GET_CLUSTER_NUM))
        {
            try
            {
                // doGetCluster returns an error's message as text instead of throwing, so failures
                // reach the output here; an empty result prints nothing.
                String result = null;
                
                if (signedOn)
                {
	                System.out.println("Enter input as cluster name");
	                String input = m_reader.readLine(); 
	                
	                String[] inputs = EssObject.convStrToStrArr(input, ",");
	                
	                if (null != inputs && inputs.length != 1)
	                {
	                	System.out.println("Invalid number of parameters entered");
	                	return;
	                }                
	                System.out.println("Command: " + GET_CLUSTER + ", Input parameters: " + inputs[0]);
	                
        			result = m_connector.doGetCluster(m_url, inputs[0]);
                }
                else
                {
                	System.out.println("Please sign on");
                }
                if (null != result && result.length() > 0)
                {
                	System.out.println(result);
                }                
            }
            catch(Exception t)
            {
        		System.out.println("Error: " + t.getMessage());
            }
        }
        else if (cmdName.equalsIgnoreCase(ENABLE_CLUSTER) || cmdName.equalsIgnoreCase(ENABLE_CLUSTER_NUM))
        {
            try
            {
                // Expects exactly two values, the cluster and the component, for example
                // "cluster1, localhost/sample/basic".
                String result = null;
                
                if (signedOn)
                {
	                System.out.println("Enter input as cluster name, component name to be enabled ");
	                System.out.println("(eg- cluster1, localhost/sample/basic)");
	                String input = m_reader.readLine(); 
	                
	                String[] inputs = EssObject.convStrToStrArr(input, ",");
	                
	                if (null != inputs && inputs.length != 2)
	                {
	                	System.out.println("Invalid number of parameters entered");
	                	return;
	                }                
	                System.out.println("Command: " + ENABLE_CLUSTER + ", Input parameters: " + inputs[0] + ", " + inputs[1]);
	                
        			// Status "1" becomes the attribute value Enabled in the request the connector
        			// builds.
        			result = m_connector.doSetComponentStatus(m_url, inputs[0], "1", inputs[1]);
                }
                else
                {
                	System.out.println("Please sign on");
                }
                if (null != result && result.length() > 0)
                {
                	System.out.println(result);
                }
                
            }
            catch(Exception t)
            {
        		System.out.println("Error: " + t.getMessage());
            }
        }
        else if (cmdName.equalsIgnoreCase(DISABLE_CLUSTER) || cmdName.equalsIgnoreCase(DISABLE_CLUSTER_NUM))
        {
            try
            {
                String result = null;
                
                if (signedOn)
                {
                	System.out.println("Enter input as cluster name, component name to be disabled ");
	                System.out.println("(eg- cluster1, localhost/sample/basic)");
	                String input = m_reader.readLine(); 
	                
	                String[] inputs = EssObject.convStrToStrArr(input, ",");
	                
	                if (null != inputs && inputs.length != 2)
	                {
	                	System.out.println("Invalid number of parameters entered");
	                	return;
	                }                
	                System.out.println("Command: " + DISABLE_CLUSTER + ", Input parameters: " + inputs[0] + ", " + inputs[1]);
	                
        			// Status "0" becomes the attribute value Disabled in the request the connector
        			// builds.
        			result = m_connector.doSetComponentStatus(m_url, inputs[0], "0", inputs[1]);
                }
                else
                {
                	System.out.println("Please sign on");
                }
                
                if (null != result && result.length() > 0)
                {
                	System.out.println(result);
                }                
            }
            catch(Exception t)
            {
        		System.out.println("Error: " + t.getMessage());
            }
        }

        else
        {
            // Reached for any first token that matches none of the names or numbers above.
            System.out.println("Unknown command. Type help for available commands");
        }
        // Separates each command's output from the next prompt.
        System.out.println();
    }
    
    
    /**
     * Returns a fixed text without contacting the provider.
     */
    private String getBuildDetail()
    {
    	return "Version: 7.1.4";
    }

    /**
     * Returns true only when the user confirms exit. An exception thrown inside the loop is
     * printed and the loop goes on, so false comes back only from end of input or a failure
     * outside the inner try.
     */
    public boolean runInterpreter()
    {

        try
        {
            // Wrapping System.in here, rather than in the constructor, means the console reads
            // input only once the loop runs.
            m_reader = new BufferedReader(new InputStreamReader(System.in));
            String cmd;
            String prev = "";
            while (true)
            {
                try
                {
                    cmd = m_reader.readLine();
                    // End of input gives null, which leaves the interpreter.
                    if (cmd == null)
                        return false;

                    // Trimming lets "  exit  " count as exit; a blank line runs nothing but still
                    // reprints the prompt.
                    cmd = EssObject.trimBothSides(cmd);                    

                    if (!cmd.equalsIgnoreCase(""))
                    {
                        if (cmd.equalsIgnoreCase("quit") || 
                        		cmd.equalsIgnoreCase(EXIT) ||
                        		cmd.equalsIgnoreCase(EXIT_NUM))
                        {
                            // Only y in either case confirms; any other answer, "yes" included,
                            // returns to the loop, and end of input at this question makes the
                            // next read return false.
                            String yesno = null;
                            if (m_calledFromServer)
                            {
                                System.out.print("Shutdown the server and exit [y/n] ?");
                            }
                            else
                            {
                                System.out.print("Exit the command console [y/n] ?");
                            }

                            yesno = m_reader.readLine();
                            if (yesno != null && yesno.equalsIgnoreCase("y"))
                            {
                                return true;
                            }
                            System.out.println();
                        }
                        else
                        {
                            executeCmd(cmd);
                        }
                    }

                }
                catch (Exception e)
                {
                    // Printing the error and continuing keeps one failing command from ending the
                    // session.
                    System.out.println("Error: " + e.getMessage() + "\n");
                }
                // Printed after every line, including blank lines, declined exits and errors.
                System.out.print(m_prompt);
            }

        }
        catch (Exception e)
        {
            // Reached only for failures outside the inner try, such as creating the reader.
            System.out.println("Error: " + e.getMessage());
            return false;
        }
    }
}
