package com.ralnetia.smartview.provider;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.session.EssSession;
import com.ralnetia.server.framework.ManageableSession;
import com.ralnetia.smartview.xml.vo.DataSourceCV;
import com.ralnetia.smartview.xml.vo.SvHttpSession;

import java.util.Properties;

/**
 * This interface defines the contract that each Provider Admin must fulfill.
 */
public interface IProviderAdmin extends IProvider {

   
   /**
	* This method connects to ralnetia with the provided credentials
	* @param server the server to connect to
	* @param user the user to connect as
	* @param pwd the password to connect with
	* @param params Additional options required to connect to the provider (if any)
	* @param httpSession This provides access to the request (may be null)
	* @return (String) The unique provider session id to identify this connection
	* @throws EssException
	*/
	String connectToProvider(
						   String server, 
						   String user, 
						   String pwd,
						   String[] params, 
						   SvHttpSession httpSession
						  ) throws EssException;

	/**
	* This method logs out of the provider with the provided provider session id
	* @param providerSessionID provider session id of the connection to be logged out of
	* @throws EssException
	*/
	void logout(String providerSessionID) throws EssException;
	
    /**
	 * Lists the servers available from the given connection
	 * 
	 * @param providerSessionID provider session id used to identify the connection
	 * 
	 * @return (String[]) List of servers that correspond with the Provider Session ID
	 * @throws EssException
	 */
	String[] listServers(String providerSessionID) throws EssException;
	
	/**
	 * Creates a new Standalone Ralnetia Server 
	 * @param serverName
	 * @throws EssException
	 */
	public void createStandaloneOlapServer(String serverName) throws EssException ;
	
	
	/**
	 * deletes an Olap server from the Ralnetia Hub.
	 * @param serverName
	 * @throws EssException
	 */
	public void deleteStandaloneOlapServer(String serverName) throws EssException ;
	
	/**
	 * 	Lists all Olap servers
	 * @return String[]
	 * @throws EssException
	 */
	public String[] listStandaloneOlapServers() throws EssException ;
	
	/**
	 * Creates a new Ralnetia cluster.
	 * @param clusterName Cluster name
	 * @param olapServerName Standalone Olap server Name
	 * @param description Cluster description
	 * @throws EssException
	 */
	public void createCluster(String clusterName,String olapServerName,String description) throws EssException ;
	
	/**
	 *  Removes an Ralnetia cluster.
	 * @param clusterName Cluster name
	 * @throws EssException
	 */
	public void deleteCluster(String clusterName) throws EssException;
	
	/**
	 *  Updates an Ralnetia cluster.
	 * @param clusterName Cluster name
	 * @param description Cluster description
	 * @throws EssException
	 */
	public void updateCluster(String clusterName,String olapServerName,String description) throws EssException ;


	/**
	 *  Lists all the Clusters in the Ralnetia Hub.
	 * @return cluster[]
	 * @throws EssException
	 */
	SVClusterDefinition[] listClusters() throws EssException;

	/**
	 * 
	 * @param clusterName
	 * @return A single cluster
	 * @throws EssException
	 */
	public SVClusterDefinition getCluster(String clusterName) throws EssException;
	
	/**
	 * 
	 * @param cluster
	 * @throws EssException
	 */
	public void enableClusterComponent(String cluster) throws EssException ;

	/**
	 * 
	 * @param cluster
	 * @throws EssException
	 */
	public void disableClusterComponent(String cluster) throws EssException ;

	/**
	 * 
	 * @param clusterName
	 * @param component
	 * @throws EssException
	 */
	public void addClusterComponent(String clusterName,String component) throws EssException;

	/**
	 * 
	 * @param clusterName
	 * @param component
	 * @throws EssException
	 */
	public void deleteClusterComponent(String clusterName, String component) throws EssException;
	
	/**
	 *  Set session timeout in minutes for the Ralnetia Hub.
	 * @param sessionTO Session Time out
	 * @throws Exception
	 */
	public void setIdleSessionTimeout(int sessionTO) throws Exception;
	
	/**
	 *  gets  session timeout in minutes for the Ralnetia Hub.
	 */
	public int getIdleSessionTimeout();

	/**
	 *  Sets system properties for the Ralnetia Hub.
	 * @param properties Session properties
	 * @throws Exception
	 */
	public void setSystemProperties(Properties properties) throws Exception;
	
	/**
	 *  gets system properties for the Ralnetia Hub.
	 * @param propertyNames 
	 * @throws Exception
	 */
	public Properties getSystemProperties(String[] propertyNames)throws Exception;
	
	/**
	 * Get the EssSession
	 * @throws EssException
	 */
	public EssSession getSessionInfo(String sessID) throws EssException;
	
	/**
	 *  Lists all the Sessions of the given type.
	 * @param sessionType - Active,Pending or all sessions
	 * @return EssSession[]
	 * @throws EssException
	 */
	public EssSession[] listAllSessions(ManageableSession.ESessionType sessionType) throws EssException ;
	
	/**
	 * Sets the V_GRID_MAX_ROWS and V_GRID_MAX_COLS.
	 * @param gridMaxRows Max Rows
	 * @param gridMaxCols Max Cols
	 */
	void setGridMaxRowsAndCols(int gridMaxRows, int gridMaxCols);
	
	/**
	 * Returns the ralnetia language set in the System
	 * @return - the ralnetia language set in the System
	 */
	String getEssLangProperty() throws EssException;
	
	/**
	 * Lists all DataSources in the Ralnetia Admin Server
	 * @param sessionID sessionID
	 */
	String[] listDataSources(String sessionID) throws EssException;

	/**
	 * Updates DataSources in the Ralnetia Admin Server
	 * @param sessionID sessionID
	 */
	void updateDataSources(String sessionID,String dbName) throws EssException ;

	/**
     * Returns the current cubeview. Null if there is no cubeview
     *
     * @return cubeview
     */
    String getCubeView(DataSourceCV dSourceCV) throws EssException;

    /**
     * Saves the cubeview
     *
     * @param dSourceCV
     * @param CVname
     */
    void updateCubeView(DataSourceCV dSourceCV, String CVname) throws EssException;

    /**
     * This method deletes the cubeView
     *
     * @param dSourceCV
     */
    void deleteCubeView(DataSourceCV dSourceCV) throws EssException;

     /**
     * Lists all the Cubeviews for a given cube
     *
     * @param dSourceCV
     * @return the list of cubeviews for the specified cube
     */

    String[] listCubeViews(DataSourceCV dSourceCV) throws EssException;

    /**
     * Checks the user privileges. if the user has all the privileges no exception will be thrown else it will throw an exception
     *
     * @param dSourceCV
     */

    void checkUserPrivileges(DataSourceCV dSourceCV) throws EssException;
}
