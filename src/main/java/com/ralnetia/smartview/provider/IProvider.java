package com.ralnetia.smartview.provider;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.dataquery.IEssMdDataSet;
import com.ralnetia.api.datasource.EssCalcStatus;
import com.ralnetia.api.datasource.EssCubeInformation;
import com.ralnetia.api.datasource.EssOlapFileObjectProperties;
import com.ralnetia.api.datasource.EssOlapLicenseInfoProperties;
import com.ralnetia.api.datasource.IEssCube;
import com.ralnetia.api.metadata.EssDimensionProperties;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.metadata.EssOutlineProperties;
import com.ralnetia.services.olap.grid.EssDTReportProperty;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.outline.EssOtlSmartListInfo;
import com.ralnetia.smartview.provider.attr.AttributeQueryResult;
import com.ralnetia.smartview.provider.attr.AttributeQuerySpec;
import com.ralnetia.smartview.xml.vo.DataCellInfo;

import java.util.ArrayList;
import java.util.Vector;

/**
 * This interface defines the contract that each Provider must fulfill
 */
public interface IProvider {

	/**
	 * Sets the language for next session
	 * @param locale
	 * @param params
	 */
	public String setLanguage(String locale, String[] params);
	
	/**
	 * Gets all the Available Services
	 * 
	 * @return String [] - the list of available Services
	 */
	public String[] listAvailableServices(String providerSessionID);

	/**
	 	Lists all the applications to which the current user has access, on a given server.
	 	
	 	@param  providerSessionID - sessionID
	 	
		@return String[][] 

	  @exception EssException - thrown if exception occurs during retrieval of 
	       information
	*/
	public String[][] listApplications(String providerSessionID, String serverName, String applicationName,
									   String databaseName, String altAliasTable) throws EssException;
	
	/**
		This method obtains the list of the Ralnetia cubes
		
		@param  providerSessionID - sessionID
	 
		@return String[] - the list of the Ralnetia cubes
	
		@exception EssException - thrown if exception occurs during retrieval of 
	       information
	*/
	public String[] listCubes(String providerSessionID, String serverName,
							  String applicationName) throws EssException;
	
	
	/**
		This method opens an application
		
		@param  providerSessionID - sessionID
		@param  cubeName - cube name
    		
		@exception  EssException - thrown if exception occurs during open
	 */
	public String openApplication( String providerSessionID,  String partitionName,
									String cubeName,  String password, String ticket, String key ) throws EssException;


	/**
	 * This method opens a cube
	 * 
	 * @param  providerSessionID - sessionID
	 *
	 * @exception EssException - thrown if exception occurs during retrieval of 
	 *       information
	 */
	public void openCube( String providerSessionID, String svServerName, String svAppName, String svDBName ) throws EssException;


	/**
		This method enumerates all the alternate alias tables
		
		@param  providerSessionID - sessionID
	 
		@return String[] - the list of the alternate alias tables
	
		@exception EssException - thrown if exception occurs during retrieval of 
	       information
	*/
	public String[] listAliasTables(String providerSessionID) throws EssException;

    /**
     * This method returns a list of members given a pattern
     *
     * @param  providerSessionID - sessionID
     * @param  dimName   - dimension name
     * @param  param   - search pattern
     * @param  matchOption - match option
     * @param  outlineOptions - outline metadata to be retrieved
     * @param  aliasTable - alias table
     * @param  startAt - start offset
     * @param  maxHits - max hits
     *
     * @exception EssException - thrown if exception occurs during retrieval of
     *       information
     */
    EssMemberProperties[] queryMembersByName(String providerSessionID, String dimName, int startAt, int maxHits,
											 String cubeName, String param, String aliasTable,
                                                     int matchOption, int outlineOptions, String svCubeID,
												 long searchId) throws EssException;

    /**
     * Query the total number of members matching a specific pattern
     *
     * @param  providerSessionID - sessionID
     * @param  cubeName     - cube name
     * @param  dimNumber     - dimension number
     * @param  searchPattern   - search pattern
     *
     * @exception  EssException - thrown if exception occurs during
     */
	int queryMembersForCountOnly(String providerSessionID, String cubeName, int dimNumber, String searchPattern, String aliasTable,
        String svCubeID) throws EssException;

    /**
     * This method returns a list of members
     *
     * @param  providerSessionID - sessionID
     * @param  dbName   - db name
     * @param typeMask - match type
     * @param cubeName - cube name
     * @param  aliasTable - alias table
     *
     * @exception  EssException - thrown if exception occurs during
     */
    EssMemberProperties[] queryMembersEx(String providerSessionID, String dbName, String cubeName, int typeMask, String aliasTable,
            ArrayList qMbrInfoPut) throws EssException;

    /**
	 * This method returns a member information
	 * 
	 * @param  providerSessionID - sessionID
	 * @param  svCubeID   - partition id
	 * @param  queryValue - member name
	 * 
	 * @exception  EssException - thrown if exception occurs during
	 */
	public EssMemberProperties queryMember(String providerSessionID,  String queryValue, String svCubeID) throws EssException;
	
	/**
	 * This methods returns BPM metadata info
	 * 
     * @param  providerSessionID - sessionID
	 * @param  queryValue - BPM member name
     *
	 * @return EssMemberProperties object for EPM member
	 * 
	 * @exception  EssException - thrown if exception occurs during
	 */
	public EssMemberProperties queryDTSMember(String providerSessionID,  String queryValue, String svCubeID) throws EssException;
	
	/**
	 * This method returns the properties of a list of members
	 * 
     * @param providerSessionID - sessionID
	 * @param typedMbrs   - member names
	 * @param cubeID     - partition id
	 * 
	 * @exception EssException - thrown if exception occurs during retrieval of 
     *       information
	 */
	public EssMemberProperties[] queryMembers(String providerSessionID, String[] typedMbrs, String cubeID) throws EssException;
	
    /**
	 * This method returns the dimensions to build an outline tree
	 * 
	 * @param providerSessionID - sessionID
	 * @param aliasName - alias table
	 * 
	 * @exception EssException - thrown if exception occurs during retrieval of 
     *       information
	 */
	public EssMemberProperties[] listDimensions(String providerSessionID, String aliasName) throws EssException;

     /**
	 * This method returns members to build an outline tree
	 * 
	 * @param providerSessionID - sessionID
	 * @param parentIndex - parent index
	 * @param guiOption - option
	 * @param svCubeID    - partition id
	 * 
	 * @exception EssException - thrown if exception occurs during retrieval of 
     *       information
	 */
	public EssMemberProperties[] listDimensionMembers(String providerSessionID, String parentIndex, String svCubeID, int guiOption,
													  Object levelNum, boolean hasGenNum, String genNum, boolean topLevelMembersOnly) throws EssException;
	
    /**
	 * This method returns a list of members given a member index
     *
     * @param providerSessionID - sessionID
     * @param dimIndex - dimension index
     * @param mbrName - member name
     * @param indexType - index type
     *
     * @exception EssException - thrown if exception occurs during retrieval of
     *       information
	 */
	public EssMemberProperties[] listDimensionChildren(String providerSessionID, String dimIndex, String mbrName, String svCubeID,
													   int indexType, Object levelNum, boolean gid, String genNum) throws EssException;
	
    /**
	 * This method returns a list of members for EPM member
	 * 
	 * @param  providerSessionID - sessionID
	 * 
	 * @return EssMemberProperties[] - an array of EssMemberProperties objects for EPM member
	 * 
	 * @exception EssException - thrown if exception occurs during retrieval of
     *       information
	 */
	public EssMemberProperties[] listDTSMembers(String providerSessionID,  String levelNum) throws EssException;

	/**
	 * This method validates the dimension for a given list of members
	 * 
	 * @param  providerSessionID - sessionID
	 * @param  cubeName     - cube name
	 * @param  cellMbrNames   - cell member names
	 * @param  dimName - dimension name
	 * 
	 * @exception EssException	- thrown if exception occurs during retrieval of 
	 *       information 
	 */
    String[] validateDimMembers(String providerSessionID, String cubeName, String[] cellMbrNames, String dimName) throws EssException;

    /**
     * Returns the time periods of the given cube
     *
     * @param  providerSessionID - sessionID
     */
    int[] queryTimePeriods(String providerSessionID, String cubeName, int periodType) throws EssException;
    
	/**
	 * This method performs a retrieve
	 * 
	 * @param  providerSessionID - sessionID
	 * @param  grid     			- Grid data
    * 
    * @exception EssException	- thrown if exception occurs during retrieval of 
	*       information 
	*/
  ArrayList retrieve(String providerSessionID,  EssGValue[ ][ ] grid, long gridHnd, EssGGridOption gridOptions)
   throws EssException;
     
  
 /**
	 * This method performs a conditional retrieve
	 * 
	 * @param  providerSessionID - sessionID
	 * @param  grid     			- Grid data
    * 
    * @exception EssException	- thrown if exception occurs during retrieval of 
	*       information 
	*/
   ArrayList conditionalRetrieve(String providerSessionID,  EssGValue[ ][ ] grid, long gridHnd, EssGGridOption gridOptions,
		   String cubewebString)
   throws EssException;

   /**
	 * This method performs a KeepOnly
	 * 
	 * @param  providerSessionID - sessionID
	 * @param  grid     			- Grid data
	 * @param  ranges      			- ranges to be kept
    * 
    * @exception EssException	- thrown if exception occurs during retrieval of 
	*       information 
	*/
	ArrayList keepOnly(String providerSessionID,  EssGValue[ ][ ] grid, long gridHnd, EssGGridOption gridOptions,
									   EssGDataRange[ ] ranges) throws EssException;

	/**
	 * This method performs a RemoveOnly
	 * 
	 * @param  providerSessionID - sessionID
	 * @param  grid     			- Grid data
	 * @param  ranges      			- ranges to be removed
    * 
    * @exception EssException	- thrown if exception occurs during retrieval of 
	*       information 
	*/
	ArrayList removeOnly(String providerSessionID,  EssGValue[ ][ ] grid, long gridHnd, EssGGridOption gridOptions,
									     EssGDataRange[]ranges) throws EssException;

	/**
	 * This method performs a ZOOM IN function
	 * 
	 * @param  providerSessionID - sessionID
	 * @param  grid     			- Grid data
	 * @param  ranges      			-  ranges
    * 
    * @exception EssException	- thrown if exception occurs during retrieval of 
	*       information 
	*/
	
	ArrayList zoomIn(String providerSessionID,  EssGValue[ ][ ] grid, long gridHnd, EssGGridOption gridOptions,
									     EssGDataRange[]ranges) throws EssException;

	
	/**
	 * This method performs a conditional ZOOM IN function
	 * 
	 * @param  providerSessionID - sessionID
	 * @param  grid     			- Grid data
	 * @param  ranges      			-  ranges
    * 
    * @exception EssException	- thrown if exception occurs during retrieval of 
	*       information 
	*/
	
	ArrayList conditionalZoomIn(String providerSessionID,  EssGValue[ ][ ] grid, long gridHnd, EssGGridOption gridOptions,
									     EssGDataRange[]ranges, String targetString) throws EssException;

	/**
	 * This method performs a ZOOM OUT function
	 * 
	 * @param  providerSessionID - sessionID
	 * @param  grid     			- Grid data
	 * @param  ranges      			- ranges
    * 
    * @exception EssException	- thrown if exception occurs during retrieval of 
	*       information 
	*/
	
	ArrayList zoomOut(String providerSessionID,  EssGValue[ ][ ] grid, long gridHnd, EssGGridOption gridOptions,
									     EssGDataRange[]ranges) throws EssException;

	
	/**
	 * This method performs a PIVOT function
	 * 
	 * @param  providerSessionID - sessionID
	 * @param  grid     			- Grid data
	 * @param  fromRange      			- fromRange
    * @param  toRange      			- toRange
    * 
    * @exception EssException	- thrown if exception occurs during retrieval of 
	*       information 
	*/
	
	ArrayList pivot(String providerSessionID,  EssGValue[ ][ ] grid, long gridHnd, EssGGridOption gridOptions, 
	                                    EssGDataRange fromRange,  EssGDataRange toRange) throws EssException;

	/**
	 * This method performs a PIVOT POV function
	 * 
	 * @param  providerSessionID - sessionID
	 * @param  grid     			- Grid data 
	 * @param  fromRange      			- fromRange
    * @param  toRange      			- toRange
    * @param  povMembers      - dimension members
    * 
    * @exception EssException	- thrown if exception occurs during retrieval of 
	*       information
	*/
	
	ArrayList pivotPOV(String providerSessionID,  EssGValue[ ][ ] grid, long gridHnd, EssGGridOption gridOptions,
							EssGDataRange fromRange, EssGDataRange toRange, String[] povMembers) throws EssException;

	/**
	 * This method performs a Pivot TO POV function
	 * 
	 * @param  providerSessionID - sessionID
	 * @param  grid     			- Grid data
	 * @param  pivotFromRange      			- fromRange
    * @param  pivotToRange      	- toRange
    * 
    * @exception EssException	- thrown if exception occurs during retrieval of 
	*       information 
	*/
	
	ArrayList pivotToPOV(String providerSessionID,  EssGValue[ ][ ] grid, long gridHnd, EssGGridOption gridOptions,
									   EssGDataRange pivotFromRange, EssGDataRange pivotToRange) 
	 throws EssException;
	
	/**
	 * This method updates the database
	 * 
	 * @param  providerSessionID - sessionID
        @param  grid
        
        @exception	EssException	- thrown if exception occurs during retrieval of 
	*       information 
	*/
    String[] update(String providerSessionID, EssGValue[][] grid) throws EssException;
	
	/**
	 * This method kills any pending request
	 * 
	 * @param  providerSessionID - sessionID
	 
	 @exception	EssException	- thrown if exception occurs during retrieval of 
	*       information 
	*/
	
	void killRequest(String providerSessionID) throws EssException;
	
	/**
	 * Api call to list objects in a Database -  Reports, Rules, Libs, Calc Scripts
	 * 
	 * @param  providerSessionID - sessionID
	 * 
	 * @exception EssException	- thrown if exception occurs during retrieval of 
	 *       information 
	 */
	
	EssOlapFileObjectProperties[] listObjects(String providerSessionID, String cubeName, int objectType) 
	throws EssException;


	/**
	 * Api call to launch a calc script
     * 
     * @param  providerSessionID - sessionID
     * @param  grid
     * 
     * @return EssCalcStatus object
	 * 
	 * @exception EssException	- thrown if exception occurs during retrieval of 
	 *       information 
	 */
		

EssCalcStatus executeCalc(
								 String providerSessionID, 
								 String cubeName,
								 String cubewebParms, 
								 Vector calcScriptName,
								 boolean highPriority,
								 boolean showSimulatedCals,
								 EssGValue[][] grid
								) throws EssException;

	
	/**
	 *
	 * @param providerSessionID - sessionID
	 * @throws EssException
	 */
	int getProcessState(String providerSessionID) throws EssException;
	
	/**
	 * Api call to get the audit trail info
     * 
     * @param  providerSessionID - sessionID
     * 
     * @exception EssException	- thrown if exception occurs during retrieval of 
     *       information 
	 */
	ArrayList auditTrail(String providerSessionID) throws EssException;
	
	/**
	 * Api call to get the drill through info
     * 
     * @param  providerSessionID - sessionID
     * @param  grid
	 * 
	 * @exception EssException	- thrown if exception occurs during retrieval of 
	 *       information 
	 */
	ArrayList listDrillThroughReports(String providerSessionID, String cubewebParms, String regionString, EssGValue[ ][ ] grid,
									  EssGDataRange dtRange) throws EssException;
	
	/**
	 * Api call to get the drill through reports object
     * 
     * @param  providerSessionID - sessionID
     * 
	 * @exception EssException	- thrown if exception occurs during retrieval of 
	*/
	ArrayList executeDrillThroughReport(String providerSessionID, String cubewebParms, int reportID,
										Vector<EssDTReportProperty> vecdTRepProp) throws EssException;
    
    /**
	 * Api call to execute the MDX query
     * 
     * @param  providerSessionID - sessionID
     * 
	 * @exception EssException	- thrown if exception occurs during retrieval of 
	*/
	IEssMdDataSet executeMdxQuery(
								String providerSessionID,
								String query,
								boolean bHitLRO, 
								boolean bSuppMisCells,
								boolean bSuppZeroMissCells,
								int totalRows, 
								String extract,
								boolean bLineNUmbers
								) 
		throws EssException;
	
	
	
	/**
	 * Sets the Active alias table for the cube
	 * @param  providerSessionID - sessionID
       */
	void setActiveAliasTable(String providerSessionID,
								String cubewebParms) 
	throws EssException;
	
	
	/**
	 * Gets the Active alias table for the cube
	 * @param  providerSessionID - sessionID
       */
	String getActiveAliasTable(String  providerSessionID) throws EssException;
	
	/**
	 * One entry of the array returned by enumBusinessRules. The fields are public and mutable, and
	 * they default to null and false until the implementation fills them.
	 */
	public static class RuleAndParam {
        public String name = null;
        public boolean params = false;
        public String type = null;
    }

    /**
     * One entry of the array returned by enumRunTimePrompts. If the implementation never sets
     * them, choice stays "single" and allowMissing and hidePrompt stay false.
     */
    public static class RunTimePrompt {
        public String name = null;
        public String description = null;
        public String type = null;
        public String defVal = null;
        public String dimension = null;
        public String choice = "single";
        public boolean allowMissing = false;
        public boolean hidePrompt = false;
    }

	/**
	 * Fetches the Business rules
	 * @param  providerCBSessionID - sessionID
	 */	
	RuleAndParam[] enumBusinessRules(String providerCBSessionID,
										 String svSolvID) throws EssException;
	
	
	
	/**
	 * Fetches the Run time prompts for a business rule
	 * @param  providerSessionID - sessionID
	 */	
	RunTimePrompt[] enumRunTimePrompts(String providerSessionID,
									   String svBLOId,
									   String svSolvID,
									   String svObjectName,
									   String svObjectType) throws EssException;
					

	/**
	 * Launches a business rule
	 * @param  providerSessionID - sessionID
	 */	
	EssCalcStatus launchBusinessRule(String providerSessionID,
									 String svCubeID,
									 String svSolvID,
									 String svBLOName,
									 Vector sb,
									 EssGValue[][] grid)
	 throws EssException;

	/**
	 * Executes the calculation script given as string
	 * @param  providerSessionID - sessionID
	 * @return returns the calcStatus for the calculation script
	 */
	EssCalcStatus executeCalcScriptAsString(String providerSessionID,
											String svCubeID,
											String cubewebParms)
	 throws EssException;
	
	/**
	 * Gets the calculation script for the given name
	 * @param  providerSessionID - sessionID
	 */
	String getCalcScriptAsString(String providerSessionID,
									 String cubewebParams,
									 String svObjectName) throws EssException;	
	
		
	/**
	 * Gets the business rule launch status
	 * @param  providerCBSessionID - sessionID
	 
	 * @return returns the business rule launch status
	 * @exception EssException	- thrown if exception occurs during function call
	 */
	String[] getBusinessRuleStatus(String providerCBSessionID,
									String svCubeID
									) throws EssException;
	

	/**
	 *
	 * @param providerSessionID - sessionID
	 * @param svCubeID
	 * @throws EssException
	 */
	public void setPassword(String providerSessionID,
				String svCubeID, String svPwd, String svUri, String svMode) throws EssException;

	/**
	 * Gets the Info of the associated Attribute Dimensions
	 * @param  providerSessionID - sessionID
	 * @return returns the Attributes info
	 */
	String[][] getAssociatedAttributesInfo(String providerSessionID,
											String svCubeID,
	                                        String svSolvID) throws EssException;
	
	
	/**
	 * Fetches the Sets names of a cube
	 * @param  providerSessionID - sessionID
	 */
	String[][] getNamedSets(String providerSessionID,
							String svCubeID,
							String svObjectName)
	                       throws EssException;
	
	/**
	 * Gets the outline case sensitive flag for current selected database
	 * @param  providerSessionID - sessionID
	 * @return flag
	 */	
	boolean isOutlineCaseSensitive(String providerSessionID)
							throws EssException;

	/**
	 * Gets the info corresponding the cube's outline properties.
	 * @param  providerSessionID - sessionID
	 */
	EssOutlineProperties getOutlineInfo(String providerSessionID)
	throws EssException;
	
	/**
	 * 
	 * @param  providerSessionID - sessionID
	 * @exception  EssException - thrown if exception occurs during
   */	
	String[][] getLevelNames(String providerSessionID,
							String rangeSpec)
	                       throws EssException;

	/**
	 *
	 * @param providerSessionID - sessionID
	 * @return true if varying attributes are turned on
	 * @exception  EssException - thrown if exception occurs during
   */
	public boolean isOutlineVaryingAttributeEnabled(String providerSessionID)
	throws  EssException ;
	
	/**
	 *
	 * @param  providerSessionID - sessionID
	 * @exception  EssException - thrown if exception occurs during
      */
	String[][] getGenNames(String providerSessionID,
							String rangeSpec)
	                       throws EssException;	

	/**
	 *
	 * @param providerSessionID - sessionID
	 * @param dimension
	 * @exception  EssException - thrown if exception occurs during
	 */
	public EssDimensionProperties getDimensionInfo(String providerSessionID,String dimension)
		throws EssException ;
	
	/**
	 *
	 * @param  providerSessionID - sessionID
	 * @exception  EssException - thrown if exception occurs during
	 */
	short[] getEssVersion(String providerSessionID)
	   throws EssException;

	
	/**
	 *
	 * @param  providerSessionID - sessionID
	 * @return  Database Description.
	 * @exception  EssException - thrown if exception occurs during
	 */
	String getDatabaseDescription(String providerSessionID,String cubewebParms,String cubeName)
		throws EssException;
		
		
	/**
	 *
	 * @param  providerSessionID - sessionID
	 * @return  Database Notes.
	 * @exception  EssException - thrown if exception occurs during
	 */
	String getDatabaseNote(String providerSessionID,String cubewebParms,String cubeName)
		throws EssException;
	
	
	
	/**
	 *
	 * @param  providerSessionID - sessionID
	 * @return  Database Info.
	 * @exception  EssException - thrown if exception occurs during
	 */
	EssCubeInformation getDatabaseInfo(String providerSessionID,String cubewebParms,String cubeName)
		throws EssException;
	
	
	
	/**
	 * 
	 * @param  providerSessionID - sessionID
	 * @exception  EssException - thrown if exception occurs during
    */
	String[] getDimensionUserAttributes(String providerSessionID,String cubewebParms)
		throws EssException;
	
	
	/**
	 * 
	 * @param providerSessionID - sessionID
	 * @param varName 
	 * @param varValue
	 * 
	*/
	void setSubstitutionVariable(String providerSessionID,
									String cubewebParms,
									String cubeName,
	                                String varName,
								    String varValue)
	throws EssException;
	
	
	/**
	 * 
	 * @param providerSessionID
	 * @param varName
	 * @return  value
	 * @exception  EssException - thrown if exception occurs during
	 */
	String getSubstitutionVariable(String providerSessionID,
									String cubewebParms,
									String cubeName,
								   String varName)
	throws EssException;

	/**
	 * 
	 * @param providerSessionID
	 * @param varName
	 * @exception  EssException - thrown if exception occurs during
	 */
	void deleteSubstitutionVariable(String providerSessionID,
									String cubewebParms,
									String cubeName,
	                                String varName)
	throws EssException;
	
	
	
	/**
	 * 
	 * @param providerSessionID
	 * @exception  EssException - thrown if exception occurs during
	 */
	String[][] listSubstitutionVariables(String providerSessionID,
										 String svCubeID,
										 String cubeName)
	throws EssException;
	

	
	/**
	 * 
	 * @param providerSessionID
	 * @param objName
	 * @param objDescription
	 * @exception  EssException - thrown if exception occurs during createObject
	 */
	void createObject(String providerSessionID,
						int objType,
	                    String cubewebParms,
						String objName,
					   	String objDescription)
	throws EssException;
	
	
	/**
	 * deleteObject
	 * 
	 * @param providerSessionID
	 * @exception  EssException - thrown if exception occurs during deleteObject
	 */
	void deleteObject(String providerSessionID,
					  int cubewebParms,
					  String cubewebCall,
					  String cube,
					  String objectName)
	throws EssException;
	
	
	/**
	 * This method retrieves the Ralnetia License information
	 * 
	 * @exception EssException	- thrown if exception occurs during retrieval of 
	 *       information 
	 */
  public EssOlapLicenseInfoProperties getLicenseInfo(String providerSessionID)
  throws EssException;
	
  
  /**
	 * This method checks whether the user has admin privileges
	 * 
	 * @param  providerSessionID - sessionID
	 * 
	 * @exception EssException	- thrown if exception occurs during retrieval of 
	 *       information 
	 */
	boolean hasAdminPrivileges(String providerSessionID,
								   String cubewebParms,
								   String sv9Call,
								   String svCall,
								   String cubeName)
	throws EssException;
	
	/**
	 Gets the xml data for services
	*/
	String getSrvUMCData(String providerSessionID) throws EssException;

	/**
	 * @param providerSessionID
	 * @throws EssException
	 */
	public AttributeQueryResult queryAttributes(String providerSessionID,
								   		 AttributeQuerySpec aspec,
								   		 boolean isCachable) throws EssException;

	/**
	 * Overload without the caching flag. It returns member properties directly, not an
	 * AttributeQueryResult.
	 */
	EssMemberProperties[] queryAttributes(String providerSessionID,AttributeQuerySpec svAttSpec) throws EssException;

	int getDimNumber(String providerSessionID, String dbName, String dimName) throws EssException;

	/**
	 * @param providerSessionID
	 * @throws EssException
	 */
	short getRalnetiaSecurityMode(String providerSessionID) throws EssException;


	/**
	 * Gets the information related to the smartlist called
	 * @param providerSessionID- Sess Id
	 * @return smartlist Info- Smartlist Information
	 * @throws EssException
	 */
	public EssOtlSmartListInfo[] querySmartlistInfo(String providerSessionID,  String[] uris)	throws EssException;

	/**
	 * @param providerSessionID
	 * @return the css token generated
	 * @throws EssException
	 */
	String getCssToken(String providerSessionID,
					   	String user,
                        String pwd, 
                        boolean boolPswdExpired) throws EssException;


	/**
	Returns true if the implementation is SecurityAgent based.

	 * @throws EssException
	 */
	public boolean isSecurityAgentMode(String providerSessionID) throws EssException;

	/**
	 	This method obtains the access given to the user/group authenticated currently
 	*/
	public IEssCube.EEssCubeAccess getUserOrGroupAccess(String providerSessionID,
												String svJavaRef,
												String svDriverString)
	throws EssException;

	/**
	 * This method obtains the list of available URL drillthrough reports
	 * @param providerSessionID
	 * @throws EssException
	 */
	public String[] listURLDrillThroughReports(String providerSessionID, String[] uris)
	throws EssException;

	
	
	/**
	 * LROImpl calls this once per grid slice with ranges built from the request ordinals. Only the
	 * result for the last slice is kept.
	 */
	public String[] getMemberCombination(String providerSessionID, EssGValue[][] grid, EssGDataRange[] ranges)	throws EssException;

	/**
	 * comb is the member combination every LRO in one request is attached to. LROImpl passes file
	 * bytes only when the type is LRO_FILE and null for every other type.
	 */
	public void addLRO(String providerSessionID, String[] comb, short type, String description, String name, byte[] file) throws EssException;

	/**
	 * The LRO is located by id. As with addLRO, file is null unless the type is LRO_FILE.
	 */
	public void updateLRO(String providerSessionID, int id, short type, String description, String name, byte[] file) throws EssException;   

	/**
	 * Removes a single LRO by id. LROImpl calls this once per LRO in the request, in order.
	 */
	public void deleteLRO(String providerSessionID, int id) throws EssException;

	/**
	 * LROImpl returns the Vector from the last slice unchanged, or null when the grid has no
	 * slices.
	 */
	public Vector listLROs(String providerSessionID, EssGValue[][] grid, EssGDataRange[] ranges) throws EssException;

	/**
	 * LROImpl.getLRO reads the length of the returned array, so it needs an array and not null. A
	 * length of 0 or 1 is treated as "no file", and no LRO is returned.
	 */
	public byte[] getFileLRO(String providerSessionID, int id) throws EssException;

	public Vector getLRO(String providerSessionID, int id, int type) throws EssException;

	/**
	 * Takes a member combination, not an id. Every LRO attached to that combination is targeted in
	 * one call.
	 */
	public void deleteAllLROs(String providerSessionID, String[] comb) throws EssException;

	public boolean isParityEnabled(String providerSessionID) throws EssException;
	/**
	 * LROImpl passes the LRO id as toList. It makes this call only for LROs whose type is
	 * LRO_LINKED_PARTITION (0).
	 */
	public EssGValue[][] drillAcross(String providerSessionID, EssGValue[][] grid, EssGDataRange[] ranges, int toList) throws EssException;
	
	public boolean isMultiMemberPOVSupported(String providerSessionID) throws EssException;
	
	public MemberInfo getMemberInfo(String providerSessionID, String propId) throws EssException;

	public DataCellInfo getDataCellInfo(String providerSessionID, String propId, String cubeName) throws EssException;
	
	public void doUpdateSolveOrder(String providerSessionID, String svCubeName, String svDimName) throws EssException;
	
	/**
	 * Takes no session id, so the result depends only on the string passed in.
	 */
	public String[] parseMemberAndKey(String mem);
}
