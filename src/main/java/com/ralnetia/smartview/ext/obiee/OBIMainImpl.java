/*
 * Maps an analytics server reached over JDBC onto the provider's member-property model: catalogs
 * become applications, each application is offered as its own single cube, and table columns
 * become either measures or dimensions. The connecting methods read the data source URL from an
 * SVSession borrowed by cookie or connection id, open a connection of their own and close it in a
 * finally block through closeConnection; listDimensions and isDrillable also take the user name
 * and password from that session. listDimensions caches its result on the session per database,
 * and getDimensionOrdinal reads only that cache, so it finds entries only after listDimensions has
 * filled it. Driver registration happens at most once per process behind a synchronized flag, and
 * server messages containing 53012 or 43001 become an authentication-needed EssException.
 */
package com.ralnetia.smartview.ext.obiee;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class OBIMainImpl {
    /**
     * listDimensions and checkForDimensionsAsConstants write this value out as literals, so
     * changing it here alone changes neither of them.
     */
    public static final String virtualDimName = "[MEASURES].[ALL]";
    public static final String virtualDimAlias = "All Measures";

    public OBIMainImpl() {
    }

    /**
     * Returns one row per catalog, with the catalog name in column 0 and an empty string in column
     * 1. If username and password are both null, it throws an authentication-needed EssException
     * with code 20002 before connecting. If only one of them is null, the connection is still
     * attempted.
     */
    public static String[][] listApplications(String connId, String server, String username, String password, String loginInfo) throws EssException {
        String[][] s = null;
        Connection conn = null;

        try
        {
            // The session is borrowed only to read the URL and is handed back before any
            // connection is opened.
            SVSession sess = SVSession.borrowSession(connId);
            String serverURL = getURL(sess.getDataSourceUrl());
            SVSession.returnSession(sess);
            if (username != null || password != null){

                // The driver is registered with DriverManager only once per process.
                registerDriverOnce();

                try
                {
                    conn = DriverManager.getConnection(serverURL,
                            username,
                            password);

                } catch (Throwable t)
                {
                    // A failed connect is logged and becomes an authentication error only for the
                    // two known codes. Any other failure falls through with conn still null, so
                    // the method returns null. A failure whose message is null makes indexOf throw
                    // a NullPointerException, which the generic catch below logs and wraps.
                    EssLogger.writeException(t);

                    java.lang.String errMsg = t.getMessage();
                    if(errMsg.indexOf("53012") != -1){
                        throw new EssException("USER_AUTHENTICATION_NEEDED", EssGlobalStrings.NOARGS, 5, 20001);
                    }
                    else if(errMsg.indexOf("43001") != -1){
                        throw new EssException("USER_AUTHENTICATION_NEEDED", EssGlobalStrings.NOARGS, 5, 20001);
                    }
                }

                if (conn!= null){
                    DatabaseMetaData dbmd = conn.getMetaData();
                    ResultSet catalogs = dbmd.getCatalogs();
                    ArrayList <String> cats = new ArrayList<String>();

                    while (catalogs.next()) {
                        // TABLE_CAT is the standard catalog-name column of
                        // DatabaseMetaData.getCatalogs.
                        cats.add(catalogs.getString("TABLE_CAT"));
                    }

                    catalogs.close();
                    catalogs = null;
                    int num = cats.size();

                    // For example, catalogs Sales and HR give {{"Sales",""},{"HR",""}}. A server
                    // with no catalogs gives a zero-length array, not null.
                    s = new String[num][2];
                    for(int i = 0; i < num; i++)
                    {
                        s[i][0] = (String) cats.get(i);
                        s[i][1] = "";
                    }
                }
            }
            else{
                throw new EssException("USER_AUTHENTICATION_NEEDED", EssGlobalStrings.NOARGS, 5, 20002);
            }


        } catch (EssException e)
        {
            // Rethrown as is so that the generic Exception handler below does not wrap it a second
            // time.
            throw e;
        }
        catch (SQLException e)
        {
            // Every SQLException here comes from code that runs before s is assigned, so a message
            // without a known code returns null without logging anything.
            java.lang.String errMsg = e.getMessage();
            if(errMsg.indexOf("53012") != -1){
                throw new EssException("USER_AUTHENTICATION_NEEDED", EssGlobalStrings.NOARGS, 5, 20001);
            }
            else if(errMsg.indexOf("43001") != -1){
                throw new EssException("USER_AUTHENTICATION_NEEDED", EssGlobalStrings.NOARGS, 5, 20001);
            }
            return s;

        }
        catch (Exception e)
        {
            EssLogger.writeException(e);
            throw new EssException(e);
        }
        finally{
            // Runs on every path, including the return inside the SQLException handler.
            closeConnection(conn);
            conn = null;
        }

        return s;
    }

    /**
     * Read and written only inside the synchronized registerDriverOnce, so the class lock guards
     * it.
     */
    private static boolean driverRegistered = false;

    /**
     * The flag is set only after registerDriver succeeds, so a failed registration is tried again
     * on the next call, and concurrent first callers register one driver instance.
     */
    private static synchronized void registerDriverOnce() throws SQLException {
        if (!driverRegistered) {
            DriverManager.registerDriver ( new oracle.bi.jdbc.AnaJdbcDriver () );
            driverRegistered = true;
        }
    }

    /**
     * Swallows any error from close, so callers can use it in finally blocks without replacing the
     * exception in flight. Assigning null to the parameter does not clear the caller's variable,
     * which is why callers null it themselves.
     */
    public static void closeConnection(Connection conn){
        try{
            if (conn != null) {
                conn.close();
                conn = null;
            }
        }catch(Exception e) {
            conn = null;
       }
    }

    /**
     * Each application is its own single cube with the same name.
     */
    public static String[] listCubes(String cookie, String server, String app) throws Exception
    {
        return new String[] { app };
    }

    /**
     * Returns an empty string without contacting the server.
     */
    public static String openApplication(String cookie, String server, String app, String username, String password, String loginInfo) throws Exception
    {
        return "";
    }

    public static void openCube(String cookie, String app, String db, String loginInfo) throws Exception
    {
    }

    /**
     * No alias tables are offered, so this gives a zero-length array.
     */
    public static String[] listAliasTables(String cookie) throws EssException
    {
        return new String[0];
    }

    /**
     * Returns the cached list for db when the session has one. Otherwise it walks every column of
     * every table in the session's application catalog. Columns of tables that getTableType puts
     * in category 1 go into the measures list, stored with setMeasuresDimList. All other columns
     * become separate dimensions numbered from 2 upward, after the synthetic measures dimension 1.
     * It throws if no measure column is found.
     */
    public static EssMemberProperties[] listDimensions(String cookie, String db) throws Exception
    {
        int dimNumber = 1;
        EssLogger.logDebug("Reached listDimensions in OBIMainImpl");
        EssMemberProperties[] essMbrPropsArr = null;

        // On a cache hit the session is returned right here. On a miss it is returned in the
        // finally block, after the build has used it.
        SVSession sess = SVSession.borrowSession(cookie);
        if (sess.getDimensionList(db) != null)
        {
            EssMemberProperties[] props1 = sess.getDimensionList(db);
            SVSession.returnSession(sess);
            return props1;
        }
        Connection conn = null;
        try
        {
            registerDriverOnce();
            // Connects with the session's stored credentials rather than any passed in by the
            // caller.
            conn = DriverManager.getConnection(getURL(sess.getDataSourceUrl()),
                    sess.getUserName(),
                    sess.getPassword());

            if (conn != null)
            {
                DatabaseMetaData dbmd = conn.getMetaData();
                // The catalog is the application name, and the null patterns match every table in
                // it.
                ResultSet catalogs = dbmd.getTables(sess.getAppName(),null,null,null);
                ArrayList<EssMemberProperties> dimsVec = new ArrayList<EssMemberProperties>();

                //Set up measures dimension first as dimension 1
                EssMemberProperties propsV = new EssMemberProperties();
                propsV.szUniqueName="[MEASURES].[ALL]";
                propsV.szMember="All Measures";
                propsV.szDimName="[MEASURES].[ALL]";
                propsV.szMemberId="All Measures";
                propsV.fNonUniqueName=true;
                propsV.ulChildCount = 0;
                propsV.ParentMbrName="[MEASURES].[ALL]";
                // The post-increment gives the measures dimension number 1 and leaves the counter
                // at 2 for the first ordinary dimension.
                propsV.dimNumber=dimNumber++;
                propsV.usLevel=2;
                // Category 1 is the same value that getTableType returns for the tables whose
                // columns become measures below.
                propsV.usCategory = 1;
                dimsVec.add(propsV);
                ArrayList<EssMemberProperties> measVec = new ArrayList<EssMemberProperties>();
                while (catalogs.next())
                {
                    String tab_name = catalogs.getString("TABLE_NAME");
                    // Looked up once per table, and it applies to every column of that table.
                    short category = getTableType(conn,cookie,sess.getAppName(), tab_name);
                    ResultSet cols = dbmd.getColumns(sess.getAppName(), null, tab_name, null);
                    int colCount=1;
                    while (cols.next())
                    {
                        String colname = cols.getString("COLUMN_NAME");
                        EssMemberProperties props = new EssMemberProperties();
                        // The table and column names joined with a period are converted by
                        // MemberInfo.getRalnetiaFormatFor, and the result serves as unique name,
                        // dimension name and parent name.
                        String memName = tab_name + "." + colname;
                        String memNameAfterConv= MemberInfo.getRalnetiaFormatFor(memName);
                        props.szUniqueName=memNameAfterConv;
                        props.szMember=colname;
                        props.szDimName=memNameAfterConv;
                        props.szMemberId=colname;
                        props.fNonUniqueName=true;
                        props.ParentMbrName=memNameAfterConv;
                        props.usLevel=2;
                        props.usCategory=category;
                        int dataType = cols.getShort("DATA_TYPE");
                        props.ucHierarchyType = cols.getShort("DATA_TYPE");
                        //this is a measure
                        if(category == 1){
                            props.dimNumber = 1;
                            props.szDimName = "[MEASURES].[ALL]";
                            props.ulChildCount = 0;
                            measVec.add(props);
                        }
                        else{
                            props.dimNumber=dimNumber++;
                            props.ulChildCount = 0;
                            dimsVec.add(props);
                        }
                        colCount++;
                    }
                }
                catalogs.close();

                // Works on the same EssMemberProperties objects held in both lists, so it must run
                // before they are copied into arrays.
                checkForDimensionsAsConstants(cookie,conn,sess.getAppName(),dimsVec, measVec);
                catalogs = null;
                int size = measVec.size();
                if (size != 0)
                {
                    EssMemberProperties[] measProps = new EssMemberProperties[size];
                    for (int i = 0; i < size; i++)
                    {
                        measProps[i] = measVec.get(i);
                    }
                    sess.setMeasuresDimList(measProps);
                    measVec = null;
                }
                else
                {
                    // No dimension list is cached on this path, so the next call scans the catalog
                    // again.
                    throw new EssException("This Catalog has no measures dimension. Please select a catalog with measures dimension");
                }


                size = dimsVec.size();
                EssMemberProperties[] dimProps = new EssMemberProperties[size];
                for (int i = 0; i < size; i++)
                {
                    dimProps[i] = dimsVec.get(i);
                }
                // Cached under db. Later calls for the same db, and getDimensionOrdinal, read this
                // array.
                sess.setDimensionList(dimProps, db);
                dimsVec = null;
                essMbrPropsArr = dimProps;

            }

        }
        catch (Exception localException)
        {
            // Logged and rethrown unchanged. The finally block still returns the session and
            // closes the connection.
            EssLogger.writeException(localException);
            throw localException;
        }
        finally{
            SVSession.returnSession(sess);
            closeConnection(conn);
            conn = null;
        }

        return essMbrPropsArr;
    }


    /**
     * Runs NQSGetSQLCustomColumns for the catalog with '%' for the remaining arguments and reads
     * the table and column names of each row. It then sets ulChildCount to 1 or 0, according to
     * isDrillable, on each dimension in dimsVec that is not flagged fIndependentDim and is not the
     * measures dimension.
     */
    private static void checkForDimensionsAsConstants(String cookie, Connection connection,String database, ArrayList dimsVec, ArrayList measVec)
    throws SQLException
    {
        // escapeLiteral doubles single quotes before the name is placed in the literal, so O'Brien
        // is sent as 'O''Brien'.
        ResultSet constantColumns = connection.prepareCall("{? = CALL NQSGetSQLCustomColumns(" + "'" + escapeLiteral(database) + "'" + ",'%','%','%'" + ")}").executeQuery();
        try
        {
            while (constantColumns.next())
            {
                String tableName = constantColumns.getString("TABLE_NAME");
                String colName = constantColumns.getString("COLUMN_NAME");
                int sqlType = 0;
                String dimName = MemberInfo.getRalnetiaFormatFor(tableName + "." + colName);
                if (sqlType != 0)
                {
                    boolean matchFound = false;
                    int size = dimsVec.size();
                    for (int ii = 0; ii < size; ii++)
                    {
                        EssMemberProperties memberProps = (EssMemberProperties)dimsVec.get(ii);
                        if (memberProps.szUniqueName.indexOf(dimName) != -1)
                        {
                            memberProps.fIndependentDim = true;
                            matchFound = true;
                            break;
                        }
                    }
                    if (!matchFound)
                    {
                        size = measVec.size();
                        for (int ii = 0; ii < size; ii++)
                        {
                            EssMemberProperties memberProps = (EssMemberProperties)measVec.get(ii);
                            if (memberProps.szUniqueName.indexOf(dimName) != -1)
                            {
                                memberProps.fIndependentDim = true;
                                matchFound = true;
                                break;
                            }
                        }
                    }
                }
            }
            // isDrillable opens a new connection for each dimension, so this loop costs one
            // connection and one server call per ordinary dimension.
            int size = dimsVec.size();
            for (int ii = 0; ii < size; ii++)
            {
                EssMemberProperties memberProps = (EssMemberProperties)dimsVec.get(ii);
                if ((!memberProps.fIndependentDim) && (!memberProps.szUniqueName.equals("[MEASURES].[ALL]")))
                {

                    boolean isDrillable = isDrillable(cookie, memberProps.szUniqueName);
                    memberProps.ulChildCount = (isDrillable ? 1 : 0);
                    isDrillable = false;
                }
            }
        }
        catch (EssException localSQLException) {}
    }

    /**
     * Returns the table's category: the usCategory of a matching entry in the session's list
     * cached under the key "none", compared case-insensitively with szUniqueName, when there is
     * one. Otherwise it asks the server through NQSGetTableType and returns 1 for TABLE_TYPE 2 and
     * 0 for anything else.
     */
    public static short getTableType(Connection connection, String cookie, String database, String table)
    throws Exception
    {
        SVSession sess = SVSession.borrowSession(cookie);
        EssMemberProperties[] essDimProps = sess.getDimensionList("none");
        SVSession.returnSession(sess);
        if (essDimProps != null)
        {
            int size = essDimProps.length;
            for (int i = 0; i < size; i++)
            {
                EssMemberProperties props = essDimProps[i];
                if (props.szUniqueName.equalsIgnoreCase(table)) {
                    return props.usCategory;
                }
            }
            essDimProps = (EssMemberProperties[])null;
        }
        int tableCategory = 0;
        int category = 0;
        String sSql = "{? = CALL NQSGetTableType(";
        sSql = sSql + "'" + escapeLiteral(database) + "'";
        // The second argument is left empty. For database Sales and table Orders the statement is
        // {? = CALL NQSGetTableType('Sales',,'Orders')}.
        sSql = sSql + "," + "," + "'" + escapeLiteral(table) + "'" + ")}";
        CallableStatement cs = connection.prepareCall(sSql);
        ResultSet rs = cs.executeQuery();
        // No result row also gives category 0.
        if ((rs.next()) && ((short)rs.getInt("TABLE_TYPE") == 2)) {
            category = 1;
        }
        rs.close();
        rs = null;
        cs.close();
        cs = null;
        sSql = null;
        return (short)category;
    }

    /**
     * Returns no children, whatever arguments are passed.
     */
    public static EssMemberProperties[] listDimensionChildren(String cookie, String db, String dim, String parentMbrName, int generation, Object sv, boolean skipShared, String loginInfo) throws Exception
    {
        return new EssMemberProperties[0];
    }

    public static EssMemberProperties[] listDTSMembers(String cookie, String db) throws EssException
    {
        return new EssMemberProperties[0];
    }



    /**
     * Returns the dimNumber of the first cached entry whose unique name matches dim, ignoring
     * case. The result is -1 when nothing is cached for db or nothing matches, and 1 for the
     * measures dimension name.
     */
    public static int getDimensionOrdinal(String cookie, String db, String dim) throws EssException
    {
        int dimOrdinal = -1;
        SVSession sess = SVSession.borrowSession(cookie);
        EssMemberProperties[] essDimProps = sess.getDimensionList(db);
        SVSession.returnSession(sess);
        if (essDimProps != null)
        {
            for (int i = 0; i < essDimProps.length; i++)
            {
                EssMemberProperties props = essDimProps[i];
                if (props.szUniqueName.equalsIgnoreCase(dim))
                {
                    dimOrdinal = props.dimNumber;
                    break;
                }
            }
            essDimProps = null;
        }
        return dimOrdinal;
    }

    /**
     * Always returns a zero-length array, because hierarchyVec is never filled.
     */
    public static EssMemberProperties[] listHierarchies(String cookie, String db) throws Exception
    {

        ArrayList hierarchyVec = new ArrayList();

        SVSession sess = SVSession.borrowSession(cookie);
        SVSession.returnSession(sess);
        int size = hierarchyVec.size();
        EssMemberProperties[] hierarProps = new EssMemberProperties[size];
        for(int i = 0; i < size; i++)
        {
            hierarProps[i] = (EssMemberProperties)hierarchyVec.get(i);
        }
        hierarchyVec = null;

        return hierarProps;
    }

    /**
     * Always returns a zero-length array, because propsVec is never filled.
     */
    public static EssMemberProperties[] listDimensionProperties(String cookie, String database) throws Exception
    {
        ArrayList propsVec = new ArrayList();

        int size = propsVec.size();
        EssMemberProperties[] memberProps = new EssMemberProperties[size];
        for(int i=0; i<size; i++)
        {
            memberProps[i] = (EssMemberProperties)propsVec.get(i);
        }
        propsVec = null;

        return memberProps;
    }

    // A member is drillable when the server's drill-down query projects more than one column
    public static boolean isDrillable(String cookie, String member)
    {
        // Any failure is caught and logged, whether in connecting, building the query, the call
        // itself or a null projection list. It leaves tableNameNew null, so the method then
        // answers false rather than throwing.
        boolean ret = true;
        java.lang.String tableNameNew = null;
        Connection conn = null;

        try{

            // The session is returned right after its values are read, before the query runs,
            // also when getConnection throws.
            SVSession sess = SVSession.borrowSession(cookie);
            // Read while the session is borrowed, because the session goes back to the pool just
            // below.
            java.lang.String appName = sess.getAppName();
            try{
                conn = DriverManager.getConnection(getURL(sess.getDataSourceUrl()),
                        sess.getUserName(),
                        sess.getPassword());
            }finally{
                SVSession.returnSession(sess);
            }

            java.lang.String query="SELECT ";
            MemberInfo mInfo = new MemberInfo();
            mInfo.generateMemberInfo(member);
            // The query selects only the column that MemberInfo derives from the member name.
            query += mInfo.getColumnNameForSQL();

            // An application name containing a space is double-quoted with inner quotes doubled,
            // so Sales Data becomes "Sales Data". A name without a space is used bare.
            if (appName.indexOf(" ") != -1){
                query += " FROM \"" + appName.replace("\"", "\"\"") + "\"";
            }
            else{
                query += " FROM " + appName;
            }
            java.lang.StringBuffer sb = new StringBuffer();
            // The whole SELECT is sent as one single-quoted literal with its quotes doubled,
            // followed by four fixed literal arguments.
            sb.append("?={CALL NQSGenerateDrillDownQuery(");
            sb.append("'").append(escapeLiteral(query)).append("'").append(",");
            sb.append("'").append("0").append("'").append(",");
            sb.append("'").append("").append("'").append(",");
            sb.append("'").append("-1").append("'").append(",");
            sb.append("'").append("").append("'").append(")}");

            CallableStatement cs = conn.prepareCall(sb.toString());
            ResultSet rs = cs.executeQuery();
            while(rs.next()){
                String projectionList = rs.getString("DRILL_QUERY_PROJECTION_LIST");
                EssLogger.logDebug("projection list = " + projectionList);
                // Only a projection list that contains a comma sets tableNameNew, to the text
                // after its last period; for example, a.b, c.d gives d. Later rows overwrite
                // earlier ones, and only whether it is null is used.
                if(projectionList.indexOf(",") != -1){
                    tableNameNew = projectionList.substring(projectionList.lastIndexOf(".") + 1, projectionList.length());
                }
            }
            rs.close();
            rs = null;
            cs.close();
            cs = null;
            sb = null;

        }catch(Exception e){
            EssLogger.writeException(e);
        }finally{
            closeConnection(conn);
            conn = null;
        }

        if (tableNameNew == null){
            ret = false;
        }

        return ret;
    }

    /**
     * Doubles single quotes so that a value can sit inside a SQL string literal; for example, It's
     * becomes It''s. A null value is passed through, and concatenation then writes it as the text
     * null.
     */
    private static String escapeLiteral(String value){
        if (value == null){
            return null;
        }
        return value.replace("'", "''");
    }

    /**
     * Ensures the URL ends with a slash, so abc becomes abc/ and abc/ stays unchanged. A null
     * argument throws a NullPointerException.
     */
    public static String getURL(String str){
        String servURL;
        if(str.endsWith("/")){
            servURL = str;
        }else{
            servURL = str + "/";
        }
        return servURL;
    }

   /**
    * Returns whether the user counts as an administrator. It checks the NQ_SESSION.PERMISSIONS
    * session value for the repository-management permission, and if that is absent it checks
    * whether NQ_SESSION.GROUP contains Administrators.
    */
   public static boolean getGroupName(String serverURL, java.lang.String userName, java.lang.String passwd) throws Exception {

        String groupName = "";
        Connection conn = null;
        boolean isAdministrator = false;
       try{
           try{
                registerDriverOnce();
                // DriverManager's login timeout is global to the JVM, so this 30-second limit also
                // applies to the getConnection calls made afterwards by the other methods.
                DriverManager.setLoginTimeout(30);

                conn = DriverManager.getConnection(serverURL,userName,passwd);
               if(conn != null){
                    java.lang.String majorVersion = null;
                    // The driver version is logged at info level on each call.
                    int major = conn.getMetaData().getDriverMajorVersion();
                    int minor = conn.getMetaData().getDriverMinorVersion();
                    java.lang.String logString = conn.getMetaData().getDriverVersion();
                    EssLogger.logInfo("major version = " + major);
                    EssLogger.logInfo("minor version = " + minor);
                    EssLogger.logInfo(" version = " + logString);
                    PreparedStatement ps = conn.prepareStatement("call NQSGetSessionValues('NQ_SESSION.PERMISSIONS')");

                    ResultSet rs = ps.executeQuery();
                    rs = ps.getResultSet();
                    if(rs.next()){
                        groupName = rs.getString("VAR_VALUE");
                    }
                    rs.close();
                    rs = null;
                    ps.close();
                    ps = null;

                   // Both checks are substring matches on the whole session value, which may list
                   // several entries.
                   if(groupName.indexOf("oracle.bi.server.manageRepositories") != -1){
                        isAdministrator = true;
                    }else{
                        ps = conn.prepareStatement("call NQSGetSessionValues('NQ_SESSION.GROUP')");
                        rs = ps.executeQuery();
                        rs = ps.getResultSet();
                        if(rs.next()){
                            groupName = rs.getString("VAR_VALUE");
                        }
                        rs.close();
                        rs = null;
                        ps.close();
                        ps = null;
                        if(groupName.indexOf("Administrators") != -1){
                            isAdministrator = true;
                        }
                   }

                }

            }catch(SQLException se){
               // Missing connection details and the codes 53012 and 43001 map to authentication
               // needed. A message naming UnknownHostException gets a localized message with code
               // 10101. Any other SQL error answers false.
               EssLogger.logDebug("getGroupName exception message = " + se.getMessage());
               if (se.getMessage().indexOf("Either USER or PASSWORD or HOST or PORT is not specified") != -1)
                   throw new EssException("USER_AUTHENTICATION_NEEDED", EssGlobalStrings.NOARGS, 5, 20001);
               else if (se.getMessage().indexOf("53012") != -1){
                        throw new EssException("USER_AUTHENTICATION_NEEDED", EssGlobalStrings.NOARGS, 5, 20001);
                    }
                    else
                    {
                        java.lang.String errMsg = se.getMessage();
                        if(errMsg.indexOf("43001") != -1){
                            throw new EssException("USER_AUTHENTICATION_NEEDED", EssGlobalStrings.NOARGS, 5, 20001);
                        }
                        else if (errMsg.indexOf("UnknownHostException") != -1){
                                java.lang.String str = MessageBundle.getMessage("COMMON_PROVIDER_UNKNOWN_HOST_EXCEPTION");
                                throw new EssException(str + " :" + se.getMessage(), 10101);
                            }else
                            {
                                return false;
                            }
                    }

            }catch(Exception e){
                // Exceptions other than SQLException, including those thrown by
                // registerDriverOnce's callers, are logged and rethrown unchanged.
                EssLogger.writeException(e);
                throw e;
            }

        }finally{
            closeConnection(conn);
            conn = null;
        }

        return isAdministrator;
    }

    /**
     * Opens a connection and closes it right away just to test the credentials. It never returns
     * false, because any failure, including a failed driver registration, is logged and reported
     * as authentication needed.
     */
    public static boolean checkUserCredentials(String serverURL,java.lang.String userName,java.lang.String passwd)throws Exception
    {
        boolean result = false;
        Connection conn = null;

        try{

            registerDriverOnce();


            conn = DriverManager.getConnection(serverURL,
                    userName,
                    passwd);
            result = true;
        } catch (Exception e) {
            EssLogger.writeException(e);
            throw new EssException("USER_AUTHENTICATION_NEEDED", EssGlobalStrings.NOARGS, 5, 20001);
        }finally{
            closeConnection(conn);
            conn = null;
        }
        return result;
    }
}
