/*
 * Serves a Smart View grid client from a data source whose members are named by table and column,
 * and whose table names MemberInfo extracts. Listing, querying, filtering, zoom and
 * asymmetric-grid work go to OBIMainImpl, OBIQueryImpl, OBIFilters, OBIZoomin and
 * OBIAsymmetricProcessor. Per-user state lives in an SVSession, which each method borrows by
 * session id and returns once it has read or written it. Grid layout is built here:
 * retrieveDefaultDimensions places dimensions on the first grid. postProcessDims then checks each
 * pivot move, rewrites whole-dimension members as DESCENDANTS(...), and uses cleanupGrid to drop
 * the header lines of dimensions turned into hidden fields. Several methods are fixed answers
 * returning null, empty arrays, false or zero.
 */
package com.ralnetia.smartview.ext.obiee;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.datasource.EssCalcStatus;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.admin.DataSourceServices;
import com.ralnetia.smartview.admin.IApsDataSource;
import com.ralnetia.smartview.analytic.AnalyticUtil;
import com.ralnetia.smartview.analytic.Field;
import com.ralnetia.smartview.grid.Column;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.POV;
import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.grid.Row;
import com.ralnetia.smartview.grid.Slice;
import com.ralnetia.smartview.grid.UsageType;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.DTExecuteReportIn;
import com.ralnetia.smartview.xml.vo.DTExecuteReportOut;
import com.ralnetia.smartview.xml.vo.DTIn;
import com.ralnetia.smartview.xml.vo.DTOut;
import com.ralnetia.smartview.xml.vo.DataSource;
import com.ralnetia.smartview.xml.vo.DefaultGrid;
import com.ralnetia.smartview.xml.vo.DimensionDescriptor;
import com.ralnetia.smartview.xml.vo.EnumMembersIn;
import com.ralnetia.smartview.xml.vo.Filter;
import com.ralnetia.smartview.xml.vo.FindMemberIn;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;
import com.ralnetia.smartview.xml.vo.RefreshGrid;
import com.ralnetia.smartview.xml.vo.ZoomGrid;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class OBIDatasource implements IApsDataSource {
	/**
	 * Counter names for TimeMe timestamps; of these, only HANDLE_REQUEST is passed to addTimeStamp
	 * in this class.
	 */
	public static final String RECEIVE_REQUEST = "RECEIVE_REQUEST";
	public static final String HANDLE_REQUEST = "HANDLE_REQUEST";
	public static final String SERVER_REQUEST = "ANALYTIC_SERVER_REQUEST";
	public static final String SERVER_REQUEST_COMPLETE = "ANALYTIC_SERVER_REQUEST_COMPLETE";
	public static final String REQUEST_COMPLETE = "REQUEST_COMPLETE";
	
	
	/**
	 * Message keys for the EssException wrapped in a SmartViewException when a pivot move is
	 * refused; each is raised with category 5 and code 10013 or 10000.
	 */
	public static final String INVALID_MOVE_TO_COLUMN_KEY =  "OBIEE_INVALID_MOVE_TO_COLUMN";
	public static final String INVALID_MOVE_TO_FIELD_KEY  = "OBIEE_INVALID_MOVE_TO_FIELD";
	public static final String INVALID_MEASURES_MOVE_TO_POV_KEY  = "OBIEE_INVALID_MEASURES_MOVE_TO_POV";
	public static final String INVALID_MEASURES_MOVE_TO_FIELD_KEY  = "OBIEE_INVALID_MEASURES_MOVE_TO_FIELD";
    public static final String INVALID_GRID_TO_POV_MOVE_KEY = "OBIEE_INVALID_GRID_TO_POV_MOVE";
    /**
     * Bundle base and key used by checkForDescendantsDesignMode to format and log the
     * overlapping-member error.
     */
    private static final String RESOURCE_BASE = "com.ralnetia.smartview.grid.resources.grid";
    private static final String OVERLAP_MEMBER_KEY = "ReportValidationGrid_OVERLAP_MEMBER_KEY";
	
	/**
	 * Passed to addTimeStamp, which skips recording while this is null.
	 */
	private TimeMe requestTime = null;
	/**
	 * Static, so one table is shared by every instance and request through
	 * getSessionQueryMembersTable; Hashtable methods are synchronized.
	 */
	private static Hashtable sessionQueryMembersTable = new Hashtable();

	/**
	 * Compared with a dimension's source in checkMoveValidity using case-sensitive equals, so
	 * "ROW" would not match.
	 */
	private static String SVC_ROW_TAG = "row";
	private static String SVC_POV_TAG = "pov";
	private static String SVC_COL_TAG = "col";
	
	public OBIDatasource() {
	}

	/**
	 * Delegates to OBIMainImpl and times the call; EssException and other Exceptions propagate
	 * unchanged, while a Throwable that is not an Exception is caught and the method then returns
	 * null.
	 */
	public String[][] listApplications(String sid, String token, String userName,
	String password, String iss) throws Exception {
		EssLogger.logDebug("Reached listApplications in OBIDatasource");
		
		TimeMe tt = new TimeMe("OBIDatasource.listApplications");
		addTimeStamp(requestTime, HANDLE_REQUEST, tt.getTime());

		String[][] apps = null;
		try {
			apps = OBIMainImpl.listApplications(sid, token, userName, password, iss);
		} catch (EssException e3) {
			throw e3;
		} catch (Exception e2) {
			throw e2;
		} catch (Throwable t2) {
			
		}
		// Reached only when the call did not throw, so failed calls print no timing.
		tt.print();
		return apps;
	}

	/**
	 * Merges the given credentials into the borrowed session, checks them against the session's
	 * data source URL, then records the application and probes it by listing its dimensions. A
	 * failed probe resets the session fields it set. The session is returned in the finally block
	 * on every path, and the same sid is returned.
	 */
	public String openApplication(String sid, String token, String userName,
			String password, String url, String appName) throws Exception {
		EssLogger.logDebug("Reached openApplication in OBIDatasource");
		// Rejected up front only when there is no session id and both user name and password are
		// null or empty.
		if (sid == null
				&& (userName == null || (userName != null && userName.length() == 0))
				&& (password == null || (password != null && password.length() == 0))) {
			EssException e1 = new EssException("USER_AUTHENTICATION_NEEDED",
					EssGlobalStrings.NOARGS, 5, 20002);
			throw e1;
		}

		SVSession sv1 = null;
		try {
			sv1 = SVSession.borrowSession(sid);
			String sv1un = sv1.getUserName();
			if ((sv1un == null || (sv1un != null && sv1un.length() == 0))
					&& sv1.isPasswordToken()) {
			}
			// Only non-empty values overwrite the session, so an empty password here keeps any
			// password already stored.
			if (userName != null && userName.length() > 0) {
				sv1.setUserName(userName);
			}
			if (password != null && password.length() > 0) {
				sv1.setPassword(password);
			}
			if (token != null && token.length() > 0) {
				sv1.setCSSToken(token);
			}
			// Tested after the merge, so stored credentials from an earlier call satisfy it even
			// when this call passes none.
			if (sv1.getUserName() == null && sv1.getPassword() == null) {
				EssException e1 = new EssException(
						"USER_AUTHENTICATION_NEEDED",
						EssGlobalStrings.NOARGS, 5, 20002);
				throw e1;
			}
			
			String theUrl = OBIMainImpl.getURL(sv1.getDataSourceUrl());
			// Checks the user name and password passed to this call, not the values merged into
			// the session.
			OBIMainImpl.checkUserCredentials(theUrl, userName, password);

			// These three fields are set before the dimension probe, and restored to null, null
			// and 0 if it fails, so a failed open leaves no application selected.
			sv1.setOlapServerName(url);
			sv1.setAppName(appName);
			sv1.setDataSource(3);
			try {
				// The returned list is discarded; the call serves only to confirm the application
				// answers. On failure the cached "none" dimension list is also cleared.
				OBIMainImpl.listDimensions(sid, "none");
			} catch (EssException ex) {
				// Reverting from openApplication
				sv1.setOlapServerName(null);
				sv1.setAppName(null);
				sv1.setDataSource(0);
				sv1.setDimensionList(null, "none");
				throw ex;
			}
		} finally {
			SVSession.returnSession(sv1);
		}
		return sid;
	}

	/**
	 * Same delegate-and-time pattern as listApplications, including the null result when a
	 * non-Exception Throwable is caught.
	 */
	public String[] listCubes(String sid, String token, String iss)
	throws Exception {
		EssLogger.logDebug("Reached listCubes in OBIDatasource ");
		TimeMe tt = new TimeMe("OBIDatasource.listCubes");
		addTimeStamp(requestTime, HANDLE_REQUEST, tt.getTime());
		
		String[] cubes = null;
		try {
			cubes = OBIMainImpl.listCubes(sid, token, iss);
		} catch (Exception e2) {
			throw e2;
		} catch (Throwable t2) {
			
		}
		tt.print();
		return cubes;
	}

	/**
	 * Modelling and admin privileges are decided by the same getGroupName test on the data source
	 * URL; sid and token are not used.
	 */
	public boolean checkPrivilegesForModelling(DataSource dataSource,
			String sid, String userName, String password, String token)
	throws Exception {
		return OBIMainImpl.getGroupName(OBIMainImpl.getURL(dataSource.getUrl()), userName, password);

	}

	public boolean hasAdminPrivileges(DataSource dataSource, String sid,
			String userName, String password, String token) throws Exception {
		return OBIMainImpl.getGroupName(OBIMainImpl.getURL(dataSource.getUrl()), userName, password);

	}

	/**
	 * Does nothing; the cube arguments are ignored.
	 */
	public void openCube(String sid, String appName, String cubeName, String hostName)
	throws Exception {

	}

	/**
	 * Delegates with the given context id; the "none" context is the one other methods use for the
	 * full list.
	 */
	public EssMemberProperties[] listDimensions(String sid, String contextId)
	throws Exception {
		EssLogger.logDebug("Reached listDimensions in OBIDatasource");
		TimeMe tt = new TimeMe("RalnetiaProvider.listDimensions");
		addTimeStamp(requestTime, HANDLE_REQUEST, tt.getTime());
		
		EssMemberProperties[] dimList = null;
		try {
			dimList = OBIMainImpl.listDimensions(sid, contextId);
		} catch (Exception e) {
			throw e;
		} catch (Throwable e2) {
			
		}
		tt.print();
		return dimList;
	}

	public Grid executeQuery(String sessionId, QueryDescriptor queryDescriptor)
	throws Exception {
		EssLogger.logDebug("Reached executeQuery in OBIDatasource ");
		return OBIQueryImpl.executeQuery(sessionId, queryDescriptor);
	}

	/**
	 * Null-safe wrapper so callers can pass requestTime whether or not it has been set.
	 */
	static public void addTimeStamp(TimeMe self, String counterName, long time) {
		if (self != null)
			self.addTimeStamp(counterName, time);
	}

	/**
	 * Looks up one member through the batch query; a null batch result yields an empty
	 * EssMemberProperties rather than null.
	 */
	public EssMemberProperties queryMember(String sessionId, String member,
			String dimensionName) throws Exception {
		EssLogger.logDebug("Reached queryMember in OBIDatasource ");
		EssMemberProperties[] ret = OBIQueryImpl.queryMembers(
				sessionId, new String[] { member }, dimensionName);
		if (ret != null) {
			return ret[0];
		} else {
			return new EssMemberProperties();
		}
	}

	/**
	 * Tries the cube-view cache first and falls back to the server when the cache returns null or
	 * a different count. If a cached entry is null, the member name at that index decides. A
	 * non-empty name without "[" makes the method drop all null entries and return the shorter
	 * array, so positions no longer match the input. Any other name re-queries the whole list.
	 * Only the first null entry is examined because of the break. Example: members {"A","B"} with
	 * cache {null, propsB} returns {propsB}; members {"A","[T].[C]"} with cache {propsA, null}
	 * goes to the server.
	 */
	public EssMemberProperties[] queryMembers(String sessionId, String[] members, String dimensionName) throws Exception{
		EssLogger.logDebug("Reached queryMembers in OBIDatasource ");
		
		EssLogger.logDebug("Reached queryMembers in OBIDatasource ");
		
		EssMemberProperties ret[] = null;
		ret = AnalyticUtil
		.getPropsFromCubeviewCache(this, sessionId,
				members, dimensionName);

		if (ret == null
				|| (ret != null && ret.length != members.length)) {
			ret = OBIQueryImpl.queryMembers(
					sessionId, members, dimensionName);
		} else {
			for (int i = 0, il = ret.length; i < il; i++) {
				if (ret[i] == null) {
					String option = members[i];
					if (option != null && option.length() != 0
							&& option.indexOf("[") == -1) {
						ArrayList list = new ArrayList();
						for (int i2 = 0, i3 = ret.length; i2 < i3; i2++) {
							if (ret[i2] != null) {
								list.add(ret[i2]);
							}
						}
						ret = new EssMemberProperties[list.size()];
						for (int i2 = 0, il2 = list.size(); i2 < il2; i2++) {
							ret[i2] = (EssMemberProperties) list.get(i2);
						}
						break;
					} else {
						ret = OBIQueryImpl
						.queryMembers(
								sessionId, members, dimensionName);
						break;
					}
				}
			}
		}
		return ret;	
	}

	/**
	 * Answers with the dimension name itself as the single top member; appName and depth are
	 * ignored.
	 */
	public String[] topMembers(String sessionId, String appName,
			String dimensionName, String depth) throws Exception {
		String[] s = new String[] { dimensionName };
		return s;
	}


	/**
	 * Only session, application and cube are passed on; the member and dimension arguments do not
	 * reach OBIFilters.
	 */
	public EssMemberProperties[] enumChildren(String sessionId, String appName,
			String cubeName, String member, String dimension) throws Exception {
		EssLogger.logDebug("Reached enumChildren in OBIDatasource ");

		EssMemberProperties[] ret = OBIFilters.enumChildren(sessionId,
				appName, cubeName);
		return ret;
	}

	public EssMemberProperties getParent(String sessionId, String appName, String cubeName, String member) throws Exception {
		EssLogger.logDebug("Reached getParent in OBIDatasource ");
		return null;
	}
	
	/**
	 * Returns the static OBIFilters.filters array itself, so every caller shares the same
	 * instance.
	 */
	public Filter[] enumFilters(String sessionId, String appName) {
		EssLogger.logDebug("Reached enumFilters in OBIDatasource ");
		return OBIFilters.filters;
	}


	public EssMemberProperties[] enumMembers(EnumMembersIn aIn)
			throws Exception {
		EssLogger.logDebug("Reached enumMembers in OBIDatasource ");
		return OBIFilters.enumMembers(aIn);
	}

	/**
	 * Builds a query of the form SELECT <dimension column> FROM <application> WHERE <filter
	 * column> LIKE '<pattern>' and runs it through OBIFilters. The session is borrowed only to
	 * read the application name and is returned at once.
	 */
	public EssMemberProperties[] findMember(FindMemberIn in) throws Exception {
		SVSession session = SVSession.borrowSession(in.getsID());
		String appName = session.getAppName();
		SVSession.returnSession(session);
		
		EssMemberProperties[] result = new EssMemberProperties[0];
		// Requires a filter whose first argument row has at least two entries.
		String[][] args = in.getFilter().getArgs();
		//the member name is available in args[0][1];
		MemberInfo mi = new MemberInfo();
		mi.generateMemberInfo(args[0][1]);
		
		MemberInfo mi2 = new MemberInfo();
		mi2.generateMemberInfo(in.getDim());
		
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT " + mi2.getColumnNameForSQL() + " ");
		sb.append(" FROM ");
		// An application name containing a space is wrapped in double quotes: "Sales" is written
		// as FROM Sales, and "Sales Data" as FROM "Sales Data".
		if (appName.indexOf(" ")==-1)
		{
			sb.append(appName);
		}
		else
		{
			sb.append("\"" + appName + "\"");
		}
		// single quotes in the member pattern are doubled so it stays one SQL literal
		sb.append(" WHERE " + mi.getColumnNameForSQL() + " LIKE '" + String.valueOf(in.getMbr()).replace("'", "''") + "'");
		
		EssMemberProperties[] values = OBIFilters.executeSQLQuery(in.getsID(), sb.toString(), false);
		
		sb = null;
		mi = null;
		return values;
	}

	/**
	 * Returns the shared static table itself, not a copy.
	 */
	public static Hashtable getSessionQueryMembersTable() {
		return sessionQueryMembersTable;
	}

	/**
	 * Same list as listDimensions with the "none" context; application and cube are ignored.
	 */
	public EssMemberProperties[] getDefaultPOV(String sessionId, String appName,
			String cubeName) throws Exception{
		return listDimensions(sessionId, "none");		
	}

	/**
	 * Builds a fresh grid from the server's dimension list. The first dimension that is neither
	 * category 1 nor independent gets a Column usage at position 0, and every other dimension from
	 * its table becomes a POV. The first category-1 dimension gets a Row usage at position 0. All
	 * dimensions left over become Fields. When the default grid holds an equal Dimension, its name
	 * and usage value replace the server values.
	 */
	public Grid retrieveDefaultDimensions(DefaultGrid defaultGrid)
			throws EssException {
		Grid newGrid = new Grid();
		

		try{
		String sessionId = defaultGrid.getSessionID();
		SVSession session = SVSession.borrowSession(sessionId);
		EssMemberProperties[] restrictedDimList = session.getMeasuresDimList();
		SVSession.returnSession(session);
		EssMemberProperties[] mprops = listDimensions(sessionId, "none");
		// A null dimension list gives a null grid, not an empty one.
		if (mprops == null) {return null;}
		
		int mprops_len=-1;
        mprops_len = mprops.length;
        // Working copy from which placed dimensions are removed, so the final loop sees only
        // dimensions not yet placed.
        ArrayList dimensions = new ArrayList(mprops_len);
		for(int i = 0; i < mprops_len; i++){
			dimensions.add(mprops[i]);
		}
	
		boolean isDimensionsPresentInDefaultGrid = false;
		Vector dimensionsInDefaultGrid = defaultGrid.getDims();
		
		
		//set the row dimension.
		if (mprops.length > 0){
			Dimension row = new Dimension();
			for(int i = 0; i < mprops_len; i++){
				if (mprops[i].usCategory != 1 && mprops[i].fIndependentDim != true){
					row.setDisplay(mprops[i].szMember);
					row.setExpandedEx(false);
					row.setHiddenEx(false);
					row.setIdEx(mprops[i].dimNumber);
					row.setMaxGenEx(mprops[i].usGen);
					row.setName(mprops[i].szUniqueName);
					row.setUsage(new Column(String.valueOf(0)));
					newGrid.getDims().add(row);
					
					// If this row dimension is present in the default grid then the display string and label 
					// and the unique name should be displayed from default grid rather than from olap server result		
					int pos = dimensionsInDefaultGrid.indexOf(row);
					
					if (pos != -1 ){
						isDimensionsPresentInDefaultGrid = true;
						Dimension presentInDefaultGrid = (Dimension)dimensionsInDefaultGrid
						.get(pos);
						
						String dimPOV = presentInDefaultGrid.getUsage().getValue();
						row.setName(presentInDefaultGrid.getName());
						row.setDisplay(dimPOV);
					}
					// Removed before moveColumnsToPOV runs, so this dimension is not also added as
					// a POV; the break keeps it to the first qualifying dimension.
					dimensions.remove(mprops[i]);
					moveColumnsToPOV(mprops[i].szUniqueName, dimensions, newGrid, dimensionsInDefaultGrid);
					break;
				}
			}
		}
		
		//set the column dimension.
		if (mprops.length > 1){
			Dimension col = new Dimension();
			for(int i = 0; i < mprops_len; i++){
				if (mprops[i].usCategory == 1){
					// Id and maximum generation come from the session's first measures entry, not
					// from this dimension, so the session must already hold a measures list.
					if (restrictedDimList == null)
						throw new EssException("BIG ERRROOOOOOOOOOOOOOR");
					col.setExpandedEx(false);
					col.setHiddenEx(false);
					col.setIdEx(restrictedDimList[0].dimNumber);
					col.setMaxGenEx(restrictedDimList[0].usGen);
					col.setName(mprops[i].szUniqueName);
					col.setUsage(new Row(String.valueOf(0)));
					newGrid.getDims().add(col);
					// If this column dimension is present in the default grid then the display string and label 
					// and the unique name should be displayed from default grid rather than from olap server result		
					int pos = dimensionsInDefaultGrid.indexOf(col);
					if ( pos != -1 ){
						isDimensionsPresentInDefaultGrid = true;
						Dimension presentInDefaultGrid = (Dimension)dimensionsInDefaultGrid
						.get(pos);
						
						String dimPOV = presentInDefaultGrid.getUsage().getValue();
						col.setName(presentInDefaultGrid.getName());
						col.setDisplay(dimPOV);
					}
					dimensions.remove(mprops[i]);
					// Overwrites any display taken from the default grid, using the possibly
					// replaced name: a name [T].[M] shows as DESCENDANTS([T].[M]).
					col.setDisplay("DESCENDANTS(" + col.getName() + ")");
					break;
				}
			}
		}
		
		
		// The flag is recomputed here from the cube view alone; it is true when the default grid
		// carries no cube view.
		if (defaultGrid.getCubeView() == null){
			isDimensionsPresentInDefaultGrid = true;
		}else{
			isDimensionsPresentInDefaultGrid = false;
		}
		int length = dimensions.size();
		// Each leftover dimension starts as a POV built from its member name and is then switched
		// to a Field carrying the same value. With a default-grid match, the Field value is kept
		// when there is no cube view and taken from the default grid otherwise. The display always
		// comes from the default grid's usage value.
		for(int i = 0; i < length; i++){
			EssMemberProperties member = (EssMemberProperties)dimensions.get(i);
			Dimension dimPOV = OBIDatasource.getPOVDimensionFor(member, null);
			UsageType utype = dimPOV.getUsage();
			Field field = new Field(utype.getValue());
			dimPOV.setUsage(field);
			newGrid.getDims().add(dimPOV);
			
			int pos = dimensionsInDefaultGrid.indexOf(dimPOV);
			if ( pos != -1 ){
				Dimension presentInDefaultGrid = (Dimension)dimensionsInDefaultGrid
				.get(pos);
				
				UsageType usage = presentInDefaultGrid.getUsage();
				if (isDimensionsPresentInDefaultGrid){
					dimPOV.setUsage(new Field(field.getValue()));
				}else{
					field.setValue(usage.getValue());
				}
				
				dimPOV.setDisplay(presentInDefaultGrid.getUsage().getValue());			
			}
		}
		
		
		}catch (EssException te){
			throw te;
		}catch (Exception te){
			// Any other exception is wrapped, so callers only ever see EssException.
			throw new EssException(te);
		}
		return newGrid;
	}

	/**
	 * Applies one pivot step to the grid. It first checks each requested move and counts row,
	 * column and POV dimensions. The moved dimension is the last one in udims with both source and
	 * target set. Its table then decides which other dimensions are reset to DESCENDANTS members
	 * or turned into hidden fields. Without a moved dimension, only the design-mode descendants
	 * check runs.
	 */
	public void postProcessDims(String sessionId, Vector udims, Grid newGrid, boolean isDesignMode) throws Exception {
		int len = udims.size();
		ArrayList povs = new ArrayList();
		ArrayList nonPovs = new ArrayList();
		Dimension daDim = null;

		int rowDims = 0;
		int colDims = 0;
		boolean isNotFieldUsage = true;
		
		For:for(int i = 0; i < len; i++){
			Dimension dim = (Dimension)udims.get(i);
			String target = dim.getTarget();
			String src = dim.getSource();
		

			// A move to a field must pass checkMoveValidity, with the dimension's source as the
			// operation.
			if (target != null && target.equalsIgnoreCase("field")){
				isNotFieldUsage = false;
				boolean isSuitableLocation = checkMoveValidity(dim, udims, src);
				
				if (isSuitableLocation == false){
					throw new SmartViewException(new EssException(INVALID_MOVE_TO_FIELD_KEY,
							EssGlobalStrings.NOARGS, 5, 10013));
				}
				
			}

				// Reassigned on each match, so the last qualifying dimension in udims wins.
				if ((src != null && target != null) &&
		                (src.length() != 0) && (target.length() != 0)){
		            		daDim = dim;
		        
				}
		        // The measures dimension, named [MEASURES].[ALL] and compared case-insensitively,
		        // may be moved neither to the POV nor to a field.
		        if ((daDim != null) && ((daDim.getName()).equalsIgnoreCase("[MEASURES].[ALL]")) && ((target != null) && target.equalsIgnoreCase("pov"))) {
		                    throw new SmartViewException(
		                        new EssException(
		                        	INVALID_MEASURES_MOVE_TO_POV_KEY,
		                            EssGlobalStrings.NOARGS, 5, 10013));
		        }
		
		        
		        if ((daDim != null) && ((daDim.getName()).equalsIgnoreCase("[MEASURES].[ALL]")) && ((target != null) && target.equalsIgnoreCase("field"))) {
		            throw new SmartViewException(
		                new EssException(
		                	INVALID_MEASURES_MOVE_TO_FIELD_KEY,
		                    EssGlobalStrings.NOARGS, 5, 10013));
		            }
		        
			UsageType utype = dim.getUsage();

			

			// The row and column counts are used below as offsets into the slice: column
			// dimensions fill the top rows and row dimensions the left columns.
			if (utype.getType() ==  2/*OlapACols.ROW*/){
				rowDims += 1;
			}
			if (utype.getType() == 1/*OlapACols.COL*/){
				colDims += 1;
			}

			if (utype.getType() ==  3/*OlapACols.POV*/){
				povs.add(dim);
			}else{
				nonPovs.add(dim);
			}			
			
		}
		
		// Nothing was moved, so only the design-mode overlap check runs.
		if (daDim == null){
			checkForDescendantsDesignMode(sessionId,  newGrid,  isDesignMode);
			return;
		}
			
		
		
		// Field indexes handed out below continue after the existing POV count: with 2 POVs, the
		// first dimension turned into a field gets "3".
		int movedPOVs = povs.size();
		

	
		MemberInfo dimMi = new MemberInfo();
		String tableName = null;
		
			if (daDim != null){
			dimMi.generateMemberInfo(daDim.getName());
			tableName = dimMi.getTableName();
			
			MemberInfo usageMi = new MemberInfo();
			// A Field whose usage value names a whole dimension becomes a POV showing DESCENDANTS
			// of the moved dimension.
			if (daDim.getUsage().getType() == 0/*OlapACols.FIELD*/){
				
				usageMi.generateMemberInfo(daDim.getUsage().getValue());
				if (usageMi.isDimension()){
					daDim.setUsage(new POV("DESCENDANTS(" + daDim.getName() + ")"));
				}
			}
			// A row usage value is the dimension's column in the slice, and the cell checked sits
			// just below the column-header rows. With 1 column dimension and value "0", that is
			// vals[1][0]. A non-numeric value makes Integer.parseInt throw.
			if (daDim.getUsage().getType() == 2/*OlapACols.ROW*/){
				
				Iterator it = newGrid.getSlices().iterator();
				String[][] vals = null;
				
				while (it.hasNext()) {
					
					Object next = it.next();
					if (next instanceof Slice){
						vals = ((Slice)next).getVals();
					
						String value = daDim.getUsage().getValue();
						if (vals != null  && value != null && value.length() != 0){
							int val = Integer.parseInt(value);
							// Replaced only when the cell names a whole dimension that is not a
							// measure.
							usageMi.generateMemberInfo(vals[colDims][val]);
							boolean isMeasures = isMeasures(sessionId, usageMi.getQualifiedColumnName());
							
							if (usageMi.isDimension() && !isMeasures){
								vals[colDims][val] = "DESCENDANTS(" + daDim.getName() + ")";
							}
						}
						
					}
				}			
			}
			// Mirror of the row case: a column usage value is the header row, read at the first
			// column past the row-header columns, vals[val][rowDims].
			if (daDim.getUsage().getType() == 1/*OlapACols.COL*/){
				
				Iterator it = newGrid.getSlices().iterator();
				String[][] vals = null;
				
				while (it.hasNext()) {
					
					Object next = it.next();
					if (next instanceof Slice){
						vals = ((Slice)next).getVals();
					
						String value = daDim.getUsage().getValue();
						if (vals != null  && value != null && value.length() != 0){
							int val = Integer.parseInt(value);
							usageMi.generateMemberInfo(vals[val][rowDims]);
							boolean isMeasures = isMeasures(sessionId, usageMi.getQualifiedColumnName());
							if (usageMi.isDimension() && !isMeasures){
							vals[val][rowDims] = "DESCENDANTS(" + daDim.getName() + ")";
							}
						}
						
					}
				}
				
			}
		
		Dimension currentUdim = null;
		MemberInfo currentMi = new MemberInfo();
		// True when no dimension targeted a field. Then every POV from the moved dimension's
		// table, compared case-insensitively, is made visible with a single DESCENDANTS member.
		if (isNotFieldUsage){
			ArrayList povsListForThisTable = new ArrayList();
			for(int i = 0; i < movedPOVs; i++){
				Dimension currentPovDim = (Dimension)povs.get(i);
				currentMi.generateMemberInfo(currentPovDim.getName());
				
				if (currentMi.getTableName().equalsIgnoreCase(tableName)){
					povsListForThisTable.add(currentPovDim);
				}
			}
			int lenPovsForThisTable = povsListForThisTable.size();
			
			for(int i = 0; i < lenPovsForThisTable; i++){
				Dimension currentPovDim = (Dimension) povsListForThisTable.get(i);
				currentPovDim.setUsage(new POV("DESCENDANTS(" + currentPovDim.getName() + ")"));
				currentPovDim.setHiddenEx(false);
				currentPovDim.setMembers(new String[]{"DESCENDANTS(" + currentPovDim.getName() + ")"});

			}
		}else
		{
		
		
		// Some dimension was moved to a field. Every dimension from the moved dimension's table is
		// sorted by usage into row, column and field buckets, and these become hidden fields.
		ArrayList rowsAL = new ArrayList();
		ArrayList colsAL = new ArrayList();
		ArrayList povsAL = new ArrayList();
		
		len = udims.size();
		for(int i = 0; i < len; i++){
			Dimension dim = (Dimension)udims.get(i);
			
			MemberInfo dimMi2 = new MemberInfo();
			dimMi2.generateMemberInfo(dim.getName());
			currentMi.generateMemberInfo(dim.getName());
			
			if (currentMi.getTableName().equalsIgnoreCase(tableName)){
				if (dim.getUsage().getType() == 2/*OlapACols.ROW*/){
					rowsAL.add(dim);
				}
				if (dim.getUsage().getType() == 1/*OlapACols.COL*/){
					colsAL.add(dim);
				}
				if (dim.getUsage().getType() == 0/*OlapACols.FIELD*/){
					povsAL.add(dim);
				}
			}
		}
		
		String[] svcs = null;
		
		// Ordered before cleanupGrid runs, because cleanupGrid reads each dimension's old usage
		// value as its slice position.
		Dimension[] orderedRows = getOrderedList(newGrid, newGrid
				.getDimensionsOfUsageType((short) 2));
		Dimension[] orderedCols = getOrderedList(newGrid, newGrid
				.getDimensionsOfUsageType((short) 1));
		
		int szOrderedRows = orderedRows.length;
		int szOrderedCols = orderedCols.length;
		
		cleanupGrid(newGrid, udims,  colsAL,
				rowsAL, orderedRows, orderedCols, movedPOVs);
		
		int szRows = rowsAL.size();
		int szCols = colsAL.size();
		int szPovs = povsAL.size();
		
		// Each same-table column dimension, then each row dimension, then each field becomes a
		// hidden Field with the next index, and its members are set to null via svcs. Example: 2
		// POVs, one column and one row from the table give the column "3" and the row "4".
		for(int i = 0; i < szCols; i++){
			Dimension col = (Dimension)colsAL.get(i);
			
			for(int j = 0 ; j < szOrderedCols; j++){
				Dimension dimToCheck = orderedCols[j];
				if (dimToCheck.getName().equalsIgnoreCase(col.getName())){
					movedPOVs += 1;
					dimToCheck.setUsage(new Field(movedPOVs + ""));
					
					dimToCheck.setHiddenEx(true);
					dimToCheck.setMembers(svcs);
				}
			}
		}
		
		for(int i = 0; i < szRows; i++){
			Dimension row = (Dimension)rowsAL.get(i);
			
			for(int j = 0 ; j < szOrderedRows; j++){
				Dimension dimToCheck = orderedRows[j];
				if (dimToCheck.getName().equalsIgnoreCase(row.getName())){
					movedPOVs += 1;
					dimToCheck.setUsage(new Field(movedPOVs + ""));
					dimToCheck.setHiddenEx(true);
					dimToCheck.setMembers(svcs);
				}
			}
		}
		
		for(int i = 0; i < szPovs ; i++){
			Dimension daPov = (Dimension)povsAL.get(i);

			movedPOVs += 1;
			daPov.setUsage(new Field(movedPOVs + ""));
			daPov.setHiddenEx(true);
			daPov.setMembers(svcs);
		}

		

		// Every ordered row dimension, then every ordered column dimension, whose usage is not POV
		// is renumbered 0, 1, 2… in order; this includes those just changed to Field.
		int rowDimsLen = orderedRows.length;
		int colDimsLen = orderedCols.length;
		
		int counter = 0;
		for(int i = 0; i < rowDimsLen; i++){
			Dimension row = orderedRows[i];
			if (row.getUsage().getType() != 3/*OlapACols.POV*/){
				row.getUsage().setValue(counter++);
			}
		}
		
		counter = 0;
		for(int i = 0; i < colDimsLen; i++){
			Dimension col = orderedCols[i];
			if (col.getUsage().getType() != 3/*OlapACols.POV*/){
				col.getUsage().setValue(counter++);
			}
			
		}

		}
		
		}
		Object[] obj = null;
		
		}
	/**
	 * Places each dimension at the index given by its usage value. The values must be distinct and
	 * within 0 to len-1: a larger value throws and a duplicate leaves a null gap. Example: A with
	 * usage 1 and B with usage 0 give {B, A}.
	 */
	private Dimension[] getOrderedList(Grid newGrid, Dimension[] dims) {
		int len = dims.length;
		
		ArrayList order = new ArrayList(len);
		for(int i = 0; i < len; i++){
			order.add(null);
		}
		for(int i = 0; i < len; i++){
			order.set(dims[i].getUsage().getIntValue(), dims[i]);
		}		
		
		
		Dimension[] retVals = new Dimension[len];
		for(int i = 0; i < len; i++){
			retVals[i] = (Dimension)order.get(i);
		}
		
		return retVals;
	}

	/**
	 * Returns early when there is nothing to delete. For each Slice, builds arrays smaller by one
	 * row per deleted column dimension and one column per deleted row dimension, filled with "0"
	 * status, empty strings and type 7. Only header cells of kept dimensions are copied into them;
	 * body cells keep the defaults. Example: a 4x5 slice losing one column dimension and no row
	 * dimension becomes 3x5.
	 */
	private void cleanupGrid(Grid grid, Vector dims, ArrayList masterColsToDelete, ArrayList masterRowsToDelete, Dimension[] rowDims, Dimension[] colDims, int startIndexForPOVs) throws SmartViewException {
		if (!((masterColsToDelete != null && masterColsToDelete.size() != 0) || 
			(masterRowsToDelete != null && masterRowsToDelete.size() != 0))){
			return;
		}
		
		int colCounter = 0;
		int rowCounter = 0;
		
		Iterator it = grid.getSlices().iterator();
		
		while (it.hasNext()) {
			
			Object next = it.next();
			if (next instanceof Slice){
				Slice sl = (Slice)next;
				
				int szColsToDelete = masterColsToDelete.size();
				int szRowsToDelete = masterRowsToDelete.size();

				
				String[][] oldStatusGrid = sl.getStatusGrid();
				 String[][] oldTextGrid = sl.getTextGrid();
				 String[][] oldVals = sl.getVals();
				 
				 String[][] oldEnumGrid = sl.getEnumGrid();
				 String[][] oldFilterGrid = sl.getFilterGrid();
				 short[][] oldTypeGrid = sl.getTypes();
				 
				int szOfOrderedRows = rowDims.length;
				int szOfOrderedCols = colDims.length;
				
				int remainingCols = szOfOrderedCols - (szColsToDelete);
				int remainingRows = szOfOrderedRows - (szRowsToDelete);
				
				// column dimensions occupy the top rows of the slice, row dimensions its left columns
				int newRowsLen = sl.getRows() - szColsToDelete;
				int newColsLen = sl.getCols() - szRowsToDelete;
				
				 String[][] newStatusGrid = new String[newRowsLen][newColsLen];
				 String[][] newTextGrid = new String[newRowsLen][newColsLen];
				 String[][] newVals = new String[newRowsLen][newColsLen];
				 
				 String[][] newEnumGrid = new String[newRowsLen][newColsLen];
				 String[][] newFilterGrid = new String[newRowsLen][newColsLen];
				 short[][] newTypeGrid = new short[newRowsLen][newColsLen];
						
				
				for(int i = 0 ; i < newRowsLen ; i++){
					for(int j = 0 ; j < newColsLen; j++){
						newStatusGrid[i][j] = 0 + "";
						newTextGrid[i][j] = "";
						newVals[i][j] = "";
						
						newEnumGrid[i][j] = "";
						newFilterGrid[i][j] = "";
						newTypeGrid[i][j] = 7;
					}
				}
				
				
				
				
				// filter rows
				for(int i = 0 ; i < szOfOrderedCols; i++){
					// Each column dimension owns one header row, located by its usage value; a
					// deleted one is skipped and its row is dropped.
					Dimension rowToMove = colDims[i];
					int indexOfRow = rowToMove.getUsage().getIntValue();
					
					Dimension removedDim = null;
					boolean shouldNotCopy = false;
					for(int j = 0 ; j < szColsToDelete; j++){
						removedDim = (Dimension)masterColsToDelete.get(j);
						if ((removedDim.getName()).equalsIgnoreCase(rowToMove.getName())){
							shouldNotCopy = true;
							break;
						}
					}
					
					if (shouldNotCopy){
						continue;
					}
					
					
					// Reads from the first column past the old row-header columns and writes after
					// the kept row-header columns; copying stops at the first null or blank cell.
					for(int j = 0 ; rowDims.length + j < sl.getCols(); j++){
						String valueForRow = oldVals[indexOfRow][rowDims.length + j];
						if (valueForRow == null || (valueForRow != null && valueForRow.trim().length()==0)){
							break;
						}
						
						newStatusGrid[rowCounter][remainingRows + j] = oldStatusGrid[indexOfRow][rowDims.length + j];
						newTextGrid[rowCounter][remainingRows + j] = oldTextGrid[indexOfRow][rowDims.length + j];
						newVals[rowCounter][remainingRows + j] = oldVals[indexOfRow][rowDims.length + j];
						
						newEnumGrid[rowCounter][remainingRows + j] = oldEnumGrid[indexOfRow][rowDims.length + j];
						newFilterGrid[rowCounter][remainingRows + j] = oldFilterGrid[indexOfRow][rowDims.length + j];
						newTypeGrid[rowCounter][remainingRows + j] = oldTypeGrid[indexOfRow][rowDims.length + j];
					}


					
						// Counts kept header rows, so the row-dimension headers below are written
						// starting under them.
						rowCounter = rowCounter + 1;
					
				}

				 for(int i = 0 ; i < szOfOrderedRows; i++){
					 Dimension colToMove = rowDims[i];
					 int indexOfCol = colToMove.getUsage().getIntValue();
					 
					 Dimension removedDim = null;
					 boolean shouldNotCopy = false;
					 for(int j = 0 ; j < szRowsToDelete; j++){
						 	removedDim = (Dimension)masterRowsToDelete.get(j);
							if ((removedDim.getName()).equalsIgnoreCase(colToMove.getName())){
								shouldNotCopy = true;
								break;
							}
						}
					 if (shouldNotCopy == false){
						 // Copies a kept row dimension's header column from below the old
						 // column-header rows into column colCounter, again stopping at the first
						 // blank cell.
						 for(int j = 0 ; colDims.length + j < sl.getRows(); j++){
							 String valueForCol = oldVals[colDims.length + j][indexOfCol];
								if (valueForCol == null || (valueForCol != null && valueForCol.trim().length()==0)){
									break;
								}
							newStatusGrid[rowCounter + j][colCounter] = oldStatusGrid[colDims.length + j][indexOfCol];
							newTextGrid[rowCounter + j][colCounter] = oldTextGrid[colDims.length + j][indexOfCol];
							newVals[rowCounter + j][colCounter] = oldVals[colDims.length + j][indexOfCol];
							
							newEnumGrid[rowCounter + j][colCounter] = oldEnumGrid[colDims.length + j][indexOfCol];
							newFilterGrid[rowCounter + j][colCounter] = oldFilterGrid[colDims.length + j][indexOfCol];
							newTypeGrid[rowCounter + j][colCounter] = oldTypeGrid[colDims.length + j][indexOfCol];
						
						}
					
							colCounter = colCounter + 1;
					 }
				}
				
				sl.setStatusGrid(newStatusGrid);
				sl.setTextGrid(newTextGrid);
				sl.setVals(newVals);
				
				sl.setEnumGrid(newEnumGrid);
				sl.setFilterGrid(newFilterGrid);
				sl.setTypes(newTypeGrid);
				
				
				// Sizes are set last so they match the arrays just stored.
				sl.setCols(newColsLen);
				sl.setRows(newRowsLen);
			}	
		}		
	}

	
	/**
	 * In design mode, looks in every slice for a cell naming a whole dimension that is neither a
	 * measure nor already a DESCENDANTS expression, the text checked case-insensitively. Such a
	 * header line must hold nothing else. In a column-header row, the cell at column szRows
	 * becomes DESCENDANTS of the qualified column, and any other non-empty cell in the row throws
	 * the overlap error. In body rows the target is row szCols of that column and the cells
	 * checked lie below it. The error carries the cell text with 1-based row and column numbers.
	 */
	public void checkForDescendantsDesignMode(String sessionId, Grid newGrid,  boolean isDesignMode) throws Exception {
		if (isDesignMode){
			Iterator it = newGrid.getSlices().iterator();
			String[][] vals = null;
			
			while (it.hasNext()) {
				
				Object next = it.next();
				if (next instanceof Slice){
					vals = ((Slice)next).getVals();
					
					int szRows = newGrid.getDimensionsOfUsageType((short)2).length;
					int szCols = newGrid.getDimensionsOfUsageType((short)1).length;
					
					// if the descendant has any issues, then throw an error
					if (vals != null){
						int rowLen = vals.length;
						
							MemberInfo currentMi = new MemberInfo();
							String cur = null; 
							for (int i = 0; i < szCols; i++) {
								int colLen = 0;
								if (vals[i] != null){
									colLen = vals[i].length;
								}
								
								for (int j = 0; j < colLen; j++) {
									cur = vals[i][j];
									if (cur == null || (cur != null && cur.length() == 0)) {
										continue;
									}
									currentMi.generateMemberInfo(cur);
									boolean isMeasures = isMeasures(sessionId, currentMi.getQualifiedColumnName());
									// Because every position except the target is checked, a
									// whole-dimension member sitting anywhere else triggers the
									// error on its own cell.
									if (currentMi.isDimension() && !(cur.toLowerCase().indexOf("descendants") != -1) && !isMeasures){
										String tmp;
										for(int k = 0 ; k < colLen; k++){
											if (k == szRows){
												vals[i][szRows] = "DESCENDANTS(" + currentMi.getQualifiedColumnName() + ")";
											}else{
												tmp = vals[i][k];
												if (tmp != null && tmp.length() != 0){
													String strError = MessageBundle.getFormattedMessage(
															MessageBundle.getBundle(RESOURCE_BASE, sessionId), 
															OVERLAP_MEMBER_KEY, 
															new Object[]{tmp, String.valueOf(i + 1), String.valueOf(k+1)});
													EssLogger.logError(RESOURCE_BASE, OVERLAP_MEMBER_KEY, new Object[]{tmp, String.valueOf(i + 1), String.valueOf(k+1)}, "");
													// Built once for the user, with the message from the
													// session's bundle, and once for the log, so the two
													// texts can differ in language.
													SmartViewException svex = new SmartViewException(0, strError, "");
													
													String strLog = EssGeneralMessage.getSystemMessageString(OVERLAP_MEMBER_KEY, new Object[]{tmp, String.valueOf(i + 1), String.valueOf(k+1)}, 4);
													svex.setLogMessage(strLog);
													throw svex;
												}
											}
										}
									}
								}
							}
							
							for (int i = szCols; i < rowLen; i++) {
								int colLen = 0;
								if (vals[i] != null){
									colLen = vals[i].length;
								}
								
								for (int j = 0; j < colLen; j++) {
									cur = vals[i][j];
									if (cur == null || (cur != null && cur.length() == 0)) {
										continue;
									}
									currentMi.generateMemberInfo(cur);
									boolean isMeasures = isMeasures(sessionId, currentMi.getQualifiedColumnName());
									if (currentMi.isDimension() && !(cur.toLowerCase().indexOf("descendants") != -1) && !isMeasures){
										String tmp;
										for(int k = szCols ; k < rowLen; k++){
											if (k == szCols){
												vals[szCols][j] = "DESCENDANTS(" + currentMi.getQualifiedColumnName() + ")";
											}else{
												tmp = vals[k][j];
												if (tmp != null && tmp.length() != 0){
													String strError = MessageBundle.getFormattedMessage(
															MessageBundle.getBundle(RESOURCE_BASE, sessionId),  
															OVERLAP_MEMBER_KEY, 
															new Object[]{tmp, String.valueOf(k + 1), String.valueOf(j+1)});
													EssLogger.logError(RESOURCE_BASE, OVERLAP_MEMBER_KEY, new Object[]{tmp, String.valueOf(k + 1), String.valueOf(j+1)}, "");
													SmartViewException svex = new SmartViewException(0, strError, "");												
													String strLog = EssGeneralMessage.getSystemMessageString(OVERLAP_MEMBER_KEY, new Object[]{tmp, String.valueOf(k + 1), String.valueOf(j+1)}, 4);
													svex.setLogMessage(strLog);	
													throw svex;
												}
											}
										}
									}
								}
							}
					
							

						
					}
				}
			}
		}
	}
	
	/**
	 * Applies only when the source is row, pov or col; any other source, or a grid with no row
	 * dimensions, counts as valid. The move is refused when every row dimension, or every column
	 * dimension, shares the moved dimension's table, compared case-insensitively. With no column
	 * dimensions the second test stays true, so a grid with rows but no columns is also refused.
	 */
	private boolean checkMoveValidity(Dimension daDim, Vector udims,
			String operation) throws EssException {
		if (operation != null && (operation.equals(SVC_ROW_TAG) || operation.equals(SVC_POV_TAG) || operation.equals(SVC_COL_TAG))){

			
			
		
			int length = udims.size();
			int szRows = 0;
			ArrayList rows = new ArrayList();
			
			int szCols = 0;
			ArrayList cols = new ArrayList();
			for (int i = 0; i < length; i++) {
				Dimension d = (Dimension) udims.get(i);
				short type = d.getUsage().getType();
				if (type == 2/* ROW */) {
					rows.add(d);
					szRows += 1;
				}
				if (type == 1/* COL */) {
					cols.add(d);
					szCols += 1;
				}
			}
			
				
			
			

			if (szRows == 0) {
				return true;
			}

			MemberInfo currentDimMi = new MemberInfo();
			currentDimMi.generateMemberInfo(daDim.getName());
			String tableName = currentDimMi.getTableName();

			
			// First get the rows -- and see if it is moved to the ROWS field
			boolean shouldNotAssign = false;
			For1: for (int i = 0; i < szRows; i++) {

				Dimension currRow = (Dimension) rows.get(i);

				MemberInfo currentMi2 = new MemberInfo();
				currentMi2.generateMemberInfo(currRow.getName());

				String currentTableName = currentMi2.getTableName();

				if (!currentTableName.equalsIgnoreCase(tableName)) {
					// One row from another table is enough to pass the row test.
					shouldNotAssign = false;
					break For1;
				}
			
				shouldNotAssign = true;
			}
			
			if (shouldNotAssign) {
				return false;
			}

			
			// Then the columns
			shouldNotAssign = true;
			for (int i = 0; i < szCols; i++) {
				Dimension currRow = (Dimension) cols.get(i);

				MemberInfo currentMi2 = new MemberInfo();
				currentMi2.generateMemberInfo(currRow.getName());
				
				String currentTableName = currentMi2.getTableName();

				if (!currentTableName.equalsIgnoreCase(tableName)) {
					shouldNotAssign = false;
					break;
				}
			
				shouldNotAssign = true;
			}
			if (shouldNotAssign) {
				return false;
			}


		}
		return true;
	}

	
	
	
	/**
	 * Adds every dimension in mprops from srcDim's table as a visible POV whose usage value is its
	 * unique name. Values from a matching default-grid entry override name and display. The added
	 * entries are removed from the caller's list afterwards, so retrieveDefaultDimensions does not
	 * place them again. Removal waits until after the loop so indexes do not shift during
	 * iteration.
	 */
	public void moveColumnsToPOV(String srcDim, ArrayList mprops, Grid newGrid,
			Vector dimensionsInDefaultGrid) throws EssException {
		MemberInfo mi = new MemberInfo();
		mi.generateMemberInfo(srcDim);
		
		String tableName = mi.getTableName();
		
		int mpropsSize = mprops.size();
		
		ArrayList tmpAl = new ArrayList();
		
		MemberInfo mi2 = new MemberInfo();
		For: for(int i = 0; i < mpropsSize; i++){
		
			EssMemberProperties prop = (EssMemberProperties)mprops.get(i);
			String dimToCheck = prop.szUniqueName;
			
			mi2.generateMemberInfo(dimToCheck);
			String tableToCheck = mi2.getTableName();
		
		
			if (tableToCheck.equalsIgnoreCase(tableName)){
			
		Dimension newDim = new Dimension();
		newDim.setDisplay(prop.szMember);
		newDim.setExpandedEx(false);
		newDim.setHiddenEx(false);
		newDim.setIdEx(prop.dimNumber);
		newDim.setMaxGenEx(prop.usGen);
		newDim.setName(dimToCheck);
	
		newDim.setUsage(new POV(dimToCheck + ""));
		
		newGrid.getDims().add(newDim);

		// If this dimension is present in the default grid then the display string and label 
		// and the unique name should be displayed from default grid rather than from olap server result		
		int pos = dimensionsInDefaultGrid.indexOf(newDim);
		if (pos != -1 ){
			Dimension dbDim = (Dimension)dimensionsInDefaultGrid
			.get(pos);
			
			String dimPOV = dbDim.getUsage().getValue();
			newDim.setName(dbDim.getName());
			newDim.setDisplay(dimPOV);
		}
		tmpAl.add(prop);

			}
		}
		
		
		int tmpLen = tmpAl.size();
		for(int i = 0; i < tmpLen; i++){
			mprops.remove(tmpAl.get(i));
		}
		Object[] obj = null;
		
		
	}

	/**
	 * The POV usage holds the member display name while the dimension name is the unique name;
	 * defaultCube is not used.
	 */
	public static Dimension getPOVDimensionFor(EssMemberProperties mprop, String defaultCube){
		Dimension newDim = new Dimension();
		newDim.setDisplay(mprop.szMember);
		newDim.setExpandedEx(false);
		newDim.setHiddenEx(false);
		newDim.setIdEx(mprop.dimNumber);
		newDim.setMaxGenEx(mprop.usGen);
		newDim.setName(mprop.szUniqueName);
		newDim.setUsage(new POV(mprop.szMember));
		return newDim;
	}

	public String[][] getAssociatedAttributesInfo(String sid, String attrDim,
			String baseDim) {
		return null;
	}


	/**
	 * A new AvailableServices object is created on each call.
	 */
	public DataSourceServices getAvailableServices(String sessionId)
		throws Exception {
		return new AvailableServices();
	}

	public Grid getDefaultCubeView(DefaultGrid dgrid, String sessionId) throws Exception {
		return null;
	}

	/**
	 * Does nothing; no session state is cleared here.
	 */
	public void logout(String arg0) throws Exception {
		
	}

	public Grid writeBack(String arg0, Grid arg1) throws Exception {
		return null;
	}

	/**
	 * Passes this data source along so OBIZoomin can call back into it.
	 */
	public Grid processZoomIn(String sessionId, ZoomGrid zoomGrid, EssGValue[][] template, Preference pref, EssGDataRange[] headeranges) throws Exception {
		return OBIZoomin.processZoomIn(this, sessionId, zoomGrid, template, pref, headeranges);
	}

	public String getSSOToken(String sessionid, String appName, String userName, String password) throws Exception {
		return "";
	}
	/**
	 * True when the name matches, case-insensitively, a category-1 entry in the session's "none"
	 * dimension list or any entry of its measures list. The session is returned before scanning,
	 * and a missing dimension list answers false.
	 */
	private static boolean isMeasures(String sid, String nodeName) throws Exception {
		SVSession session = SVSession.borrowSession(sid);
		EssMemberProperties[] mmdimlist = session.getDimensionList("none");
		EssMemberProperties[] meprop = session.getMeasuresDimList();
		SVSession.returnSession(session);
		if (mmdimlist == null){
			return false;
		}
		
		int len = mmdimlist.length;
		for(int i = 0 ; i < len; i++){
			if (mmdimlist[i].szUniqueName.equalsIgnoreCase(nodeName) && mmdimlist[i].usCategory == 1){
				return true;
			}	
		}
	
		len = meprop.length;
		for(int i = 0 ; i < len; i++){
			String currName = meprop[i].szUniqueName;
			
			if (currName.equalsIgnoreCase(nodeName)){
				return true;
			}
		}
		return false;
	}


	/**
	 * The fixed answers from here on give callers no alias tables, drill-through reports, business
	 * rules, substitution variables or page dimensions.
	 */
	public String[] listAliasTables(String sessionID) throws Exception {
		return new String[0];
	}
	
	public DTExecuteReportOut executeDTReport(DTExecuteReportIn dtExecuteReportIn) throws Exception {
		return null;
	}
	public DTOut getDrillThroughReports(DTIn dtIn) throws Exception {
		return null;
	}
	public IProvider.RuleAndParam[] enumBusinessRules(String sessionID, String OLAPModelName) throws Exception{
		return new IProvider.RuleAndParam[0];
	}
	public EssCalcStatus launchBusinessRule(String sessionID, String fileName, String appName, String cubeName, Vector parameterVector) throws Exception {
        return null;
	}
	public void changePassword(String arg0, String arg1, String arg2, String arg3,  String arg4) throws Exception {
		return;
	}
	public boolean hasPageDimensions() {
		return false;
	}
	/**
	 * Always reports a count of zero; the arguments are ignored.
	 */
	public int queryMembersForCountOnly(String arg1, String arg2, int arg3, String arg4, String arg5, String arg6) throws Exception {
		return 0;
	}
	public Grid getAsymmetricGrid(RefreshGrid requestedGrid, Grid existingGrid) {
		return OBIAsymmetricProcessor.getAsymmetricGrid(requestedGrid, existingGrid);
	}
	public String getSubstitutionVariable(String sessionId,  String appName, String cubeName, String subVarName) throws EssException {
		return null;
	}

    /**
     * Blocks moving the measures dimension out of the grid into the POV, with code 10000.
     */
    public void validateGridToPOV(DimensionDescriptor pov) throws Exception {
        if (pov.getDim().equalsIgnoreCase("[MEASURES].[ALL]")) {
            throw new SmartViewException(new EssException (
            		INVALID_GRID_TO_POV_MOVE_KEY, 
                    EssGlobalStrings.NOARGS, 5, 10000));
            }
    }
    
    /**
     * Looks through the rows, columns and POVs of the session's cube view for the named dimension.
     * It refuses the move when that dimension is restricted to one whole-dimension member. An
     * EssException from the try block is written to the log and not rethrown.
     */
    public void validatePOVToGrid(String sessionId, String pov) throws SmartViewException {
        
        try {
            SVSession session=SVSession.borrowSession(sessionId);
            QueryDescriptor qd = session.getCubeView();
            SVSession.returnSession(session);
    
            Vector dims = qd.getRows();
            
            int size = dims.size();
            for (int i=0; i<size; i++) {
                DimensionDescriptor dim = (DimensionDescriptor) dims.get(i);
                if (dim.getDim().equalsIgnoreCase(pov)) {
                    if (checkIfARestrictedDim(dim)) {
                        throw new SmartViewException(new EssException (
                                INVALID_GRID_TO_POV_MOVE_KEY, 
                                EssGlobalStrings.NOARGS, 5, 10000));

                    }
                }
            }
            
            dims = qd.getCols();
            for (int i=0, il = dims.size(); i<il; i++) {
                DimensionDescriptor dim = (DimensionDescriptor) dims.get(i);
                if (dim.getDim().equalsIgnoreCase(pov)) {
                    if (checkIfARestrictedDim(dim)) {
                        throw new SmartViewException(new EssException (
                                INVALID_GRID_TO_POV_MOVE_KEY, 
                                EssGlobalStrings.NOARGS, 5, 10000));
                    }
                }
            }
            
            dims = qd.getPovs();
            for (int i=0, il = dims.size(); i<il; i++) {
                DimensionDescriptor dim = (DimensionDescriptor) dims.get(i);
                if (dim.getDim().equalsIgnoreCase(pov)) {
                    if (checkIfARestrictedDim(dim)) {
                        throw new SmartViewException(new EssException (
                                INVALID_GRID_TO_POV_MOVE_KEY, 
                                EssGlobalStrings.NOARGS, 5, 10000));
                    }
                }
            }
            
        } catch (EssException e) {
            EssLogger.writeException(e);
        }
    }

	public String getActiveAliasTable(String sessionID) throws EssException {
		return null;
	}

	/**
	 * Restricted means all members are not allowed and exactly one member is given, that member
	 * naming the whole dimension; any other case answers false.
	 */
	private boolean checkIfARestrictedDim(DimensionDescriptor dimDesc) throws EssException {
	
	    	boolean result = false;
	    	
	        if (!(new Boolean(dimDesc.isAllMembersAllowed()).booleanValue())) {
	            String[] members = dimDesc.getMembers();
	            if (members.length == 1) {
	            	MemberInfo mi = new MemberInfo();
	            	mi.generateMemberInfo(members[0]);
	            	if (mi.isDimension()){
	            		return true;
	            	}
	            }
	        }
	        return result;

	}
    
}
