/*
 * Lists the members of a data source's columns by building SQL SELECT statements against the
 * session's application name and running them over JDBC. enumMembers(EnumMembersIn) picks a path
 * by filter name: getChildren, the Descendants path (buildSQLQueryForDescendents then
 * executeSQLQuery), or a single-member lookup. The methods borrow an SVSession to read
 * credentials, the application name and the dimension lists, and return it once they have read
 * them. Each query opens its own connection through DriverManager and closes it in a finally
 * block. executeSQLQuery turns each result column into a level-2 entry and each of its values into
 * a level-3 entry.
 */
package com.ralnetia.smartview.ext.obiee;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.DimensionDescriptor;
import com.ralnetia.smartview.xml.vo.EnumMembersIn;
import com.ralnetia.smartview.xml.vo.Filter;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Vector;

public class OBIFilters
{
	/**
	 * Keys used as the third element of a filter argument descriptor; only MEMBER_KEY is used in
	 * this file's filter table.
	 */
	public static final String MEMBER_KEY = "MEMBER";
	public static final String LEVEL_KEY = "LEVEL";
	public static final String GENERATION_KEY = "GENERATION";
	public static final String TOP_MEMBER_KEY = "TOP_DIMENSION_OR_MEMBER";
	public static final String UDA_KEY = "UDA";
	public static final String ATTRIBUTE_MEMBER_KEY = "ATTRIBUTE_MEMBER";
	
	/**
	 * Filter table with one entry: a Descendants filter with one string argument named top, the
	 * template DESCENDANTS(%0), and a pattern whose group captures the text inside DESCENDANTS(
	 * ... ).
	 */
	public static Filter[] filters =
		{
			 new Filter("Descendants", new String[][]{{"top", "str", MEMBER_KEY}}, "DESCENDANTS(%0)", "^DESCENDANTS\\( *(.+) *\\)$")
		};	

public OBIFilters()
{
}

/**
 * Returns null when the session's dimension list flags this dimension as independent. Otherwise it
 * asks NQSGenerateDrillDownQuery for drill-down projections of the parent's column. For each
 * returned row it runs a follow-up SELECT on the projected member's column through executeSQLQuery
 * and concatenates the results. It returns null when nothing is collected.
 */
public static EssMemberProperties[] enumChildren( String sID, String sDimName, String sParentMember ) throws Exception
{
	EssLogger.logDebug( "Reached enumChildren in OBIFilters" );
	EssMemberProperties dimemberprops = checkIfDimALabel(sID,sDimName);
	// checkIfDimALabel only returns entries whose fIndependentDim is already true, so this second
	// test repeats its rule.
	if ((dimemberprops != null)&& (dimemberprops.fIndependentDim == true)) {
		// the dim entered is a label, so it has no members
		return null;
	}
	Connection obiConn = null;
	
	MemberInfo minfo = null;
	String sqlStr = null;
	String cube = null;
	EssMemberProperties[] memberarr = null;
	// The borrowed session is returned in finally, together with closing the connection, even when
	// connecting or querying fails.
	SVSession session = SVSession.borrowSession(sID);
	
	try
	{
		// connect using the session's user credentials
		obiConn = DriverManager.getConnection(OBIMainImpl.getURL(session.getDataSourceUrl()), session.getUserName(), session.getPassword());

		sqlStr = "SELECT ";
		minfo = new MemberInfo();
		minfo.generateMemberInfo(sParentMember);
		sqlStr = sqlStr+minfo.getColumnNameForSQL();
		sqlStr = sqlStr+" FROM  ";
		cube = session.getAppName();
		// An application name containing a space is double-quoted so the FROM clause reads it as
		// one identifier, e.g. Sales Cube becomes "Sales Cube".
		if(cube.indexOf(" ")!=-1){
			cube = "\""+cube+"\"";
		}
		sqlStr=sqlStr+cube;
		StringBuffer batchSQL = new StringBuffer();

		// now get the members from the cube 
		batchSQL.append("?={CALL NQSGenerateDrillDownQuery(");
		// The SELECT is passed as a SQL string literal, so each single quote inside it is doubled,
		// e.g. O'Neil becomes O''Neil.
		batchSQL.append("'" + sqlStr.replace("'", "''") + "',");
		// The remaining procedure arguments are fixed literals: '0', an empty string, '-1' and
		// another empty string.
		batchSQL.append("'" + "0" + "',");
		batchSQL.append("'" + "" + "',");
		batchSQL.append("'-1'" + ",");
		batchSQL.append("''" + ")}");
		CallableStatement nqsgetgroups = obiConn.prepareCall(batchSQL.toString());
		ResultSet rs1 = nqsgetgroups.executeQuery();
		String projectionList = null;

		while (rs1.next())
		{
			// here we get all the members in this level 
			projectionList = rs1.getString("DRILL_QUERY_PROJECTION_LIST");
			EssLogger.logDebug("projection list = "+projectionList);
			
			// Keeps the text after the last dot of the projection, e.g. A.B.C gives C; when there
			// is no dot, lastIndexOf gives -1 and the whole string is kept.
			String member = projectionList.substring(projectionList.lastIndexOf(".")+1, projectionList.length());

			// generate the MemberProperties structure for each of these.
			if (member!=null )
			{
				EssMemberProperties memberprops = new EssMemberProperties();
				// The unique name joins the parent's table name and the member with its
				// surrounding quotes removed, while szMember keeps the text exactly as returned.
				StringBuffer szUniqueName = new StringBuffer(minfo.getTableName());
				szUniqueName.append(".");
				szUniqueName.append(MemberInfo.removeSurroundingQuotes(member));
				memberprops.szUniqueName = szUniqueName.toString();				
				memberprops.szMember = member; // this is the member name
				String dimName = minfo.getQualifiedColumnName();
				
				memberprops.szDimName = dimName ;
				memberprops.usLevel = 2;
				memberprops.fNonUniqueName = true;
				memberprops.usCategory = OBIMainImpl.getTableType(obiConn, sID, cube, minfo.getQualifiedColumnName());
				String sqlTemp;
				sqlTemp = "SELECT ";
				MemberInfo tminfo = new MemberInfo();
				tminfo.generateMemberInfo(memberprops.szUniqueName);
				// The parent column's data type is used to format the parent's value in the WHERE
				// clause of the follow-up query.
				short memType = OBIQueryImpl.getDataTypeFor(sID,minfo.getQualifiedColumnName());
				sqlTemp = sqlTemp+tminfo.getColumnNameForSQL();
				sqlTemp = sqlTemp+" FROM  ";

				sqlTemp=sqlTemp+cube;
				if(minfo.getColumnValue()!=null) {
					sqlTemp = sqlTemp + minfo.getColumnValueForSQLAsWhere(true,memType);
				}
				// Each projection row's results are appended after the earlier ones, so the output
				// keeps the order of the rows.
				memberarr = appendMembers(memberarr, executeSQLQuery(sID,sqlTemp,false));
			}
		}
		
	}
	catch (Exception ex)
	{
		// The exception is logged and rethrown; the finally block still returns the session and
		// closes the connection.
		EssLogger.writeException( ex );		
		throw ex;
	}
	finally
	{
		SVSession.returnSession(session);
		OBIMainImpl.closeConnection(obiConn);
	}
    
	return memberarr;
}

/**
 * If either array is null, the other is returned as is, so two nulls give null. Otherwise a new
 * array holds the first array's entries followed by the second's, e.g. lengths 2 and 3 give 5.
 */
private static EssMemberProperties[] appendMembers( EssMemberProperties[] first, EssMemberProperties[] second )
{
	if (first == null)
	{
		return second;
	}
	if (second == null)
	{
		return first;
	}
	EssMemberProperties[] all = new EssMemberProperties[first.length + second.length];
	System.arraycopy(first, 0, all, 0, first.length);
	System.arraycopy(second, 0, all, first.length, second.length);
	return all;
}

/**
 * take up the members filter Descendants first
 */
public static EssMemberProperties[] enumMembers( EnumMembersIn pEnumMembersIn ) throws Exception
{
	EssMemberProperties ret[] = new EssMemberProperties[0];
	// The member is the value at [0][1] of the filter's arguments, or the dimension name when
	// there is no filter.
	String member = pEnumMembersIn.getFilter() == null ? pEnumMembersIn.getDim() : pEnumMembersIn.getFilter().getArgs()[0][1];
	
	MemberInfo minfo = new MemberInfo();
	minfo.generateMemberInfo(member);
	
	// A qualified name containing [MEASURES].[ALL] goes straight to the session's measures list,
	// with no query.
	if (minfo.getQualifiedColumnName().indexOf("[MEASURES].[ALL]") != -1)
	{
		SVSession session = SVSession.borrowSession(pEnumMembersIn.getsID());
		ret = session.getMeasuresDimList();		
		SVSession.returnSession(session);
		return ret;
	}
	
	// A filter named Hierarchy, in any letter case, is handled like no filter at all and goes to
	// getChildren.
	if ((pEnumMembersIn.getFilter() != null) && (pEnumMembersIn.getFilter().getName().equalsIgnoreCase("Hierarchy") == false))
	{
		String names = pEnumMembersIn.getFilter().getName();
		try
		{
			ret = enumMembers(names, member, pEnumMembersIn.getsID(), pEnumMembersIn.getCubeView());
		}
		catch (EssException e)
		{
			throw e;
		}
		
	}
	else
	{
		ret = getChildren(pEnumMembersIn.getsID(), member);
	}
	return ret;
}

/**
 * Compares filter names ignoring case. Children goes to getChildren and Descendants to the SQL
 * path. Any other name gets a single-member lookup, wrapped in a one-element array, or null when
 * nothing is found.
 */
public static EssMemberProperties[] enumMembers( String names, String member, String sID, QueryDescriptor qd ) throws Exception
{
	/*	this is can handle 
	Descendants(MEMBER)
	Children (MEMBER)
	Member (MEMBER)
	*/
	EssMemberProperties tmpemob[] = null;
	SVSession session = SVSession.borrowSession(sID);

	EssLogger.logDebug("enumMembers filter = " + names + " input member name =" + member);

	if (names.equalsIgnoreCase("Children"))
	{
		tmpemob = getChildren(sID, member);
	}
    else if (names.equalsIgnoreCase("Descendants"))
    {
    	// The query is built before the label and measures checks, so it is built even when one of
    	// those checks returns without running it.
    	String sqlStr = buildSQLQueryForDescendents(sID, member, qd);
    	EssMemberProperties dimemb = checkIfDimALabel(sID, member);
    	
		// A dimension flagged independent is returned as its own only member, and no query is run.
		if (dimemb != null)
		{
			tmpemob = new EssMemberProperties[1];
			tmpemob[0] = dimemb;
		}
		else if (member.indexOf("[MEASURES].[ALL]") != -1)
        {
			tmpemob = session.getMeasuresDimList();
        }
        else
        {
        	try
        	{
        		tmpemob = executeSQLQuery(sID, sqlStr, true);
        	}
        	catch(Exception eex)
        	{
        		// When the error text contains nQSError: 14027, the dimension list is searched
        		// ignoring case for the member's qualified column name. The first match is flagged
        		// independent and returned alone; without a match, the error is rethrown.
        		if(eex.getMessage().indexOf("nQSError: 14027") != -1 )
        		{
        			EssMemberProperties dimlist[] = session.getDimensionList("none");
        			MemberInfo minfo = new MemberInfo();
        			minfo.generateMemberInfo(member);
        			if(dimlist != null)
        			{
        				int size = dimlist.length;
        				int count = 0;
        				for(count=0; count < size; count++)
        				{
        					if(dimlist[count].szDimName.equalsIgnoreCase(minfo.getQualifiedColumnName()))
        					{
        						dimlist[count].fIndependentDim = true;
								tmpemob = new EssMemberProperties[1];
								tmpemob[0] = dimlist[count];
								dimlist = null;
								// The session is returned here and before the rethrow, because
								// these exits skip the return at the end of the method.
								SVSession.returnSession(session);
        						return tmpemob;
        					}
        				}
        			}
        			dimlist = null;
        		}
        		SVSession.returnSession(session);
        		throw eex;
        	}
        }
	}
	else
	{
		EssMemberProperties mem = OBIQueryImpl.executeSQLMemberQuery(sID, member);
		if(mem != null)
		{	
			tmpemob = new EssMemberProperties[1];
			tmpemob[0] = mem;
		}	
	}
	SVSession.returnSession(session);
	return tmpemob;
}
/**
 * Returns the first dimension-list entry whose name equals the column, ignoring case, and which is
 * flagged independent. It returns null when none matches or the list is null. The session is
 * returned before the scan.
 */
public static EssMemberProperties checkIfDimALabel(String sessionID,String column)throws Exception
{
	SVSession session = SVSession.borrowSession(sessionID);
	EssMemberProperties emp[] = session.getDimensionList("none");
	SVSession.returnSession(session);
	session = null;
	EssMemberProperties empTemp  = null;
	if(emp!=null)
	{
		int size = emp.length;
		
		for(int count=0; count < size; count++)
		{
			String dimem = emp[count].szDimName;
			if((dimem.equalsIgnoreCase(column))&&(emp[count].fIndependentDim))
			{
				empTemp = emp[count];
				break;
			}
		}
	}
	return empTemp;
}
/*
* buildSQLQueryForDescendents()
*	@param OBI's sessionID, Name of the member and querydescriptor
*	@retValue String
*	
*		 Builds the SQL query for the descendants of a member
*/
public static String buildSQLQueryForDescendents(String sessionID, String member, QueryDescriptor qd)throws Exception
{
	StringBuffer sqlStr = new StringBuffer();
	SVSession session = SVSession.borrowSession(sessionID);
	String cube = session.getAppName();
	SVSession.returnSession(session);
	
	sqlStr.append("SELECT ");
	
	// "DESCENDENTS" and "DESCENDANTS" are both 11 characters long, so the substring starts at
	// index 12, just past the opening parenthesis, and drops the last character. For example,
	// DESCENDANTS([T].[C]) gives [T].[C].
	if (member.indexOf("DESCENDANTS") != -1)
	{
		member = member.substring("DESCENDENTS".length()+1, member.length()-1);
	}
	MemberInfo minfo = new MemberInfo();
	minfo.generateMemberInfo(member);

	// Both branches append the same column text.
	if(!minfo.isDimension())
	{
		sqlStr.append(minfo.getColumnNameForSQL());
	}
	else
	{
		sqlStr.append(minfo.getColumnNameForSQL());
	}

	sqlStr.append(" FROM ");
	if(cube.indexOf(" ")==-1){
		sqlStr.append(cube);
	}else{
		sqlStr.append("\""+cube+"\"");
	}	
	StringBuffer gfbuff = new StringBuffer();
	
	// Only row and POV members are read; those in the same table as the target member add
	// conditions to gfbuff.
	if (qd != null)
	{
		Vector vTmp = qd.getRows();
		if (vTmp != null)
		{
			int size = vTmp.size();
			for (int i = 0; i < size; i++)
			{
				DimensionDescriptor dd = (DimensionDescriptor) vTmp.get(i);
				addGlobalFilters(sessionID,dd.getMembers(), sqlStr, minfo, gfbuff);
			}
		}
		
		vTmp = qd.getPovs();
		if (vTmp != null)
		{
			int size = vTmp.size();
			for (int i = 0; i < size; i++)
			{
				DimensionDescriptor dd = (DimensionDescriptor) vTmp.get(i);
				addGlobalFilters(sessionID,dd.getMembers(), sqlStr, minfo, gfbuff);
			}
		}
	}
	// The conditions follow two spaces, so with no conditions the query just ends in spaces.
	sqlStr.append("  "+gfbuff);
	return sqlStr.toString();
}

/**
 * Adds nothing when members is null or any member contains descendants in any letter case.
 * Otherwise it keeps members in the target's table, ignoring case, that carry a column value.
 * generateWhereClause then writes their conditions into gfbuff, and sqlStr is made to end with a
 * space.
 */
private static void addGlobalFilters(String sessionID,String[] members, StringBuffer sqlStr, MemberInfo minfo, StringBuffer gfbuff) throws EssException
{
	if (members == null)
	{
		return;
	}
	
	int m_size = members.length;
	for (int i=0 ; i<m_size ; i++)
	{
		String m_tmp = members[i];
		if(m_tmp.toLowerCase().indexOf("descendants")!=-1)
		{
			return;
		}
	}
	short memType = -1;
	ArrayList memList = new ArrayList();
	for (int i = 0; i < m_size; i++)
	{
		String m = members[i];
				
		MemberInfo tminfo = new MemberInfo();
		tminfo.generateMemberInfo(m);

		if (tminfo.getTableName().equalsIgnoreCase(minfo.getTableName()))
		{
		
			// The data type is looked up once, for the first member whose table matches, and is
			// reused for the later matches.
			if(memType==-1){
		memType = OBIQueryImpl.getDataTypeFor(sessionID,tminfo.getQualifiedColumnName());
			}

			if(tminfo.getColumnValue()!=null)
			{						
				memList.add(tminfo);
			}
		}
	}
	
	OBIQueryImpl.generateWhereClause(memList, memType, gfbuff);
	
	if (sqlStr.charAt(sqlStr.length()-1) != ' ')
	{								
		sqlStr.append(" ");		
	}
}


/**
 * Reads the measures list and the application name first. A measures member returns that list
 * directly. Any other member gets an unfiltered SELECT of its column, returning only value entries
 * because appendDimToList is false.
 */
public static EssMemberProperties[] getChildren( String sID, String member ) throws Exception
{
	EssMemberProperties tmpemob[] = null;
    
    SVSession session = SVSession.borrowSession(sID);    
    tmpemob = session.getMeasuresDimList();
	String cube = session.getAppName();
	SVSession.returnSession(session);
    
    if (member.indexOf("[MEASURES].[ALL]") != -1)
	{
		return tmpemob;
	}
	
	MemberInfo minfo = new MemberInfo();
	minfo.generateMemberInfo(member);
	
	StringBuffer sqlStr = new StringBuffer();
	sqlStr.append("SELECT ");
	sqlStr.append(minfo.getColumnNameForSQL());
	sqlStr.append(" FROM ");
	if(cube.indexOf(" ")==-1){
		sqlStr.append(cube);
	}else{
		sqlStr.append("\""+cube+"\"");
	}
	tmpemob = executeSQLQuery(sID, sqlStr.toString(), false);
    
	return tmpemob;
}

/**
 * executeSQLQuery( String sessionID , String sqlStr, boolean appendDimToList )
 *    this function is used to execute the SQL query passed to it
 * @param sessionID of user
 * @param sqlStr SQL string 
 * @param appendDimToList whether the column members themselves are added to the result
 * @retval member properties built from the result set of the SQL query
 */
public static EssMemberProperties[] executeSQLQuery( String sessionID, String sqlStr, boolean appendDimToList ) throws Exception
{
	EssLogger.logDebug(sqlStr);
	TimeMe timeMe = new TimeMe( "OBIFilters.executeSQLQuery" );
	ResultSet rs = null;
	Connection obiConn = null;
	EssMemberProperties[] memberArray = null;
    	EssMemberProperties tmpembprops = null;

	// The credentials, URL and application name are copied out and the session is returned before
	// connecting, so the session is not held during the query.
	SVSession session = SVSession.borrowSession(sessionID);
	String userId = session.getUserName();
	String pwd = session.getPassword();
	String obi_url = OBIMainImpl.getURL(session.getDataSourceUrl());
	String cube = session.getAppName();
	SVSession.returnSession(session);
	
	// The row cap limits how many result rows are read, not how many entries are returned.
	int maxMembers = OBIQueryImpl.getMaxRows();
	
	// The connection is opened before the try block; if obiConn is null, memberArray stays null.
	obiConn = DriverManager.getConnection( obi_url, userId, pwd);
	try
	{
	
	if (obiConn != null)
	{

		CallableStatement tmpstmt = null;
		tmpstmt = obiConn.prepareCall(sqlStr);

		rs = null;
		try
		{
			rs = tmpstmt.executeQuery();
		}
		catch (Exception eex)
		{
			throw eex;
		}

		ResultSetMetaData rstmdata = rs.getMetaData();
		int cols = rstmdata.getColumnCount();
		int rows = 0;

		ColumnMembers cm[] = new ColumnMembers[cols];

		while (rs.next())
		{
			for (int i= 0 ; i< cols; i++)
			{
				// Column descriptors are created on the first row only; with zero rows the rows >
				// 0 test skips the still-empty cm array.
				if (rows==0)
				{
					String colName = rstmdata.getColumnName(i+1);
					cm[i] = new ColumnMembers();
					cm[i].setMemberName(colName);
				}

				// Values are read by column name, and nulls are skipped, so a column can have
				// fewer values than there are rows; duplicate values are kept.
				Object obj = rs.getObject(cm[i].getMemberName());
				if(obj!=null)
				{
					String row = obj.toString();
					cm[i].addChild(row);
				}
			}
			rows++;
			// Reading stops once the cap is reached, e.g. with a cap of 1000 the loop breaks right
			// after row 1000.
			if (rows >= maxMembers)
			{
				break;
			}
		}
		EssMemberProperties mpTmp = null;
		@SuppressWarnings("unchecked")
		ArrayList memberArr = new ArrayList();
		if(rows > 0)
		{
			for(int i = 0; i<cols; i++)
			{
				String tmpColName = cm[i].getMemberName();
				String qualCol = tmpColName;
				MemberInfo minfo = new MemberInfo(qualCol,true);
				mpTmp = new EssMemberProperties();
				mpTmp.szMember = minfo.getColumnName();
				mpTmp.szUniqueName = minfo.getQualifiedColumnName();
				mpTmp.szDimName = minfo.getQualifiedColumnName();
				mpTmp.usLevel = 2;
				mpTmp.fNonUniqueName = true;
				mpTmp.usCategory = OBIMainImpl.getTableType(obiConn, sessionID, cube, mpTmp.szDimName);
				
				// The level-2 column entry is added only when appendDimToList is set. Its level-3
				// values follow, each with the unique name qualified column plus .[value], e.g. Q
				// and East give Q.[East].
				if (appendDimToList) {
					memberArr.add(mpTmp);
				}

				ArrayList chds = cm[i].getChildren();
				if(chds!=null)
				{
					int chdSize = chds.size();
					for(int chdCnt = 0; chdCnt < chdSize; chdCnt++)
					{
						String chd = (String)chds.get(chdCnt);
						String colName = minfo.getQualifiedColumnName();
						tmpembprops = new EssMemberProperties();
						tmpembprops.szUniqueName = colName+".[" +chd+"]";
						tmpembprops.szMember = chd;
						tmpembprops.szDimName = mpTmp.szDimName;
						tmpembprops.usLevel = 3;
						tmpembprops.fNonUniqueName = true;
						tmpembprops.usCategory = mpTmp.usCategory;
						memberArr.add(tmpembprops);
					}
				}
			}
		}
		// The list is copied into a typed array; the array is empty, not null, when the query
		// returned no rows.
		int metSize = memberArr.size();
		memberArray = new EssMemberProperties[metSize];
		for(int memCnt = 0; memCnt < metSize; memCnt++)
		{
			memberArray[memCnt] = (EssMemberProperties)memberArr.get(memCnt);
		}
		
	}
	}
	finally
	{
		// The connection is closed even when the query fails, but the timing is printed only on
		// success.
		OBIMainImpl.closeConnection(obiConn);
	}
	obiConn = null;
	timeMe.print();

	return memberArray;

}

}
