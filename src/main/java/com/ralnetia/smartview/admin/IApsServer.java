package com.ralnetia.smartview.admin;

import com.ralnetia.smartview.xml.vo.SVProperties;
import com.ralnetia.smartview.xml.vo.SvHttpSession;

/**
 * Administrative operations. Almost all of them return void, so any output is a side effect, not a
 * return value.
 */
public interface IApsServer {

	// connect to the server
	public void connect(String serverName, String portNum, String userName,	String password, String provider, String sessionId, SvHttpSession sessionInfo) throws Exception;	

	/**
	 * Logout from the current server.
	 * 
	 * @param id
	 */
	public void disconnect(String id) throws Exception ;

	/**
	 * Adds the default server (i.e. the same server used to login to Jconnector)
	 * to the server list. This command allows the Excel client to request
	 * addition of the default server without having to know what that server
	 * is (i.e. Jconnector does not return this information in the interface).
	 */
	public void addDefaultServer() throws Exception;

	/**
	 * Lists information for a particular server. Outputs a CCS record, followed
	 * by server record information. Returns an error if the specified server
	 * is not found
	 */
	public void listServers(String id, String serverName) throws Exception;

	/**
	 *
	 * Adds the specified server to the server list. Verifies that the server
	 * is valid prior to adding. 
	 */
	public void addServer(String id, String serverName) throws Exception;
	
	/**
	 * Removes the specified serverName from the server list.
	 */
	public void removeServer(String id, String serverName) throws Exception;

	/**
	 * Lists standalone server information for the current user. This includes
	 * server name, pallet name and default selection information. 
	 */
	public void listStandaloneServers(String id) throws Exception;

	/**
	 * Adds specified cluster information.
	 * 
	 * The socket and Complex lists are comma delimited. For example:
	 *    "002,003"
	 *     
	 * The Complex list should contain non-existent server names separated by
	 * pipe symbols. For example: 
	 *    "X1|X2|Y1|Y2"
	 *         
	 * X1 and X2 will form one group while Y1 and Y2 will form another group. 
	 */
	public void addCluster(String id, String nodeList, String connectStr, String props) throws Exception;
	
	/**
	 * Removes a cluster with the specified name
	 */
	public void removeCluster(String id, String clusterName) throws Exception;

	/**
	 * Lists cluster information for all clusters. Outputs a CCS record, 
     * followed by cluster record information.
	 */
	public void listClusters(String id) throws Exception;

	/**
	 * Unlike addCluster, this takes no props argument.
	 */
	public void updateCluster(String id, String clusterName, String nodeList, String connectStr) throws Exception;

	/**
	 * Looks up one cluster by name; listClusters covers all of them.
	 */
	public void getCluster(String id, String clusterName) throws Exception;

	/**
	 * Setting the status of an individual component
	 */
	public void setComponentStatus(String id, String name, String componentType, String enableFlag) throws Exception;

	/**
	 * doListSessions method.
	 * @param clusterName
	 */
	public void doListSessions(String id, String clusterName) throws Exception; 
	
	/**
	 * doSetLogLevel method.
	 * @param sLogLevel
	 */
	public void doSetLogLevel(String id, String sLogLevel) throws Exception;
	
	/**
	 * Getter counterpart of doSetLogLevel; it also returns void.
	 */
	public void doGetLogLevel(String id) throws Exception;

	/**
	 * Takes a session id, while setProviderProperties takes none and gets everything from
	 * SVProperties.
	 */
	public void getProviderProperties(String id) throws Exception;	
	
	public void setProviderProperties(SVProperties svprop) throws Exception;
	
	/**
	 * Enable flags are passed as strings, so parsing them is up to each implementation.
	 */
	public void doSetLogFileEnable(String id, String value) throws Exception;
	public void doGetLogFileEnable(String id) throws Exception;
	public void doSetLogFileName(String id, String filename) throws Exception;
	public void doGetLogFileName(String id) throws Exception;
	public void doSetLogConsoleEnable(String id, String value) throws Exception;
	public void doGetLogConsoleEnable(String id) throws Exception;
	public void doSetTraceEnable(String id, String value) throws Exception;
	public void doGetTraceEnable(String id) throws Exception;
	/**
	 * One of the few operations here with no session id.
	 */
	public void doSetClientInstallLocation(String value) throws Exception;
	
}
