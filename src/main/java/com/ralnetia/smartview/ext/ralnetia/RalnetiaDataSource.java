package com.ralnetia.smartview.ext.ralnetia;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.dataquery.IEssMdAxis;
import com.ralnetia.api.dataquery.IEssMdDataSet;
import com.ralnetia.api.dataquery.IEssMdMember;
import com.ralnetia.api.datasource.EssCalcStatus;
import com.ralnetia.api.datasource.EssOlapLicenseInfoProperties;
import com.ralnetia.api.datasource.IEssCube;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.metadata.EssOutlineProperties;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.admin.CSSProvider;
import com.ralnetia.smartview.admin.DataSourceServices;
import com.ralnetia.smartview.admin.RalnetiaProvider;
import com.ralnetia.smartview.admin.IApsDataSource;
import com.ralnetia.smartview.admin.IDTSDataSource;
import com.ralnetia.smartview.analytic.AnalyticUtil;
import com.ralnetia.smartview.grid.FreeFormCell;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.mdx.EdsMDXImpl;
import com.ralnetia.smartview.mdx.MDXPrimitives;
import com.ralnetia.smartview.mdx.MDXProvider;
import com.ralnetia.smartview.provider.EdsProviderImpl;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.SvUtil;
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
import com.hyperion.dsf.server.framework.HyperionCss;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class implements the data source interfaces to perform required
 * operations on an Ralnetia server.
 *
 */

public class RalnetiaDataSource implements IApsDataSource, IDTSDataSource {
    /**
     * Both providers are shared instances taken from getInstance() in the constructor. Every data
     * source object therefore talks to the same provider state.
     */
    private IProvider m_provider = null;
    private MDXProvider m_mdxProvider = null;
    private static final String RESOURCE_BASE = "com.ralnetia.smartview.resources.svMessages";
    private static final String MDX_QUERY_KEY = "MDX_QUERY";
    private static final String GETSSOTOKEN_ERROR_KEY = "GETSSOTOKEN_ERROR";
    /**
     * Pipe-separated list of service names that is always offered. Every optional constant below
     * starts with "|", so plain concatenation keeps the separator. For example, adding STORAGE_ASO
     * gives "...|CubeView|ASO".
     */
    public static final String ADHOC_FUNCTIONS = "DefaultGrid|Refresh|ZoomIn|ZoomOut|Pivot|POVToGrid|GridToPOV|AttributeDims|UseAliasTables|ChangePassword|AuditTrail|DrillThroughReports|ViewQualifiedMemberName|CopyPasteDataPoints|KeepOnly|RemoveOnly|MemberSelection|CaptureFormatting|QueryDesigner|ExecuteMDX|DataFilter|GetDimensionsInfo|VisualizeinExcel|CubeView";
    /**
     * Added only when the session is not in cluster mode.
     */
    public static final String NON_CLUSTER_FUNCTIONS = "|WriteBack|calculate|mdxcalc";
    public static final String VISUALIZE_IN_HVE = "|VisualizeinHVE|DatabaseNote";
    public static final String MEMBER_AND_DESCRIPTION = "|MbrDescOnly";
    public static final String NON_UNIQUE_OUTLINE = "|NonUniqueOutline";
    public static final String BPMDT_FUNCTION = "|BPMDT";
    public static final String DATA_PERSPECTIVE = "|DataPerspective";
    public static final String STORAGE_BSO = "|BSO";
    public static final String STORAGE_ASO = "|ASO";
    public static final String CASE_SENSITIVE = "|OutlineCaseSensitive";
    public static final String NOT_CASE_SENSITIVE = "|OutlineNonCaseSensitive";
    public static final String GET_DESCRIPTIONS = "|GetDescriptions";
    public static final String IS_PARITY = "|Parity";
    public static final String IS_LRO = "|LRO";
    public static final String NO_SMARTSLICE_MODELLING = "|NoModifySmartSlice";
    public static final String MEMBER_INFORMATION = "|MemberInformation";
    public static final String MULTI_MEMBER_POV = "|MultiMemberPOV";
    public static final String RANGES_INFORMATION = "|RangeZoom";
    public static final String POV_SOLVE_ORDER = "|POVSolveOrder";

    /**
     * Creates an instance.
     */
    public RalnetiaDataSource() throws EssException, SmartViewException {
        // Failures to obtain either provider propagate as EssException or SmartViewException, and
        // no instance is created.
        m_provider = EdsProviderImpl.getInstance();
        m_mdxProvider = EdsMDXImpl.getInstance();
    }

    public void auditTrail(String sid) throws Exception {
        SVSession session = SVSession.borrowSession(sid);
        try {
            m_provider.auditTrail(sid);
        } finally {
            SVSession.returnSession(session);
        }
    }

    /**
     * Lists all the available applications.
     *
     * @param sid
     *            SVSession identifier.
     * @param server
     *            Server name.
     * @param userName
     *            User name.
     * @param pwd
     *            Password.
     * @param token
     *            SSO token.
     * @return An array of application names.
     * @exception Exception
     *                If an error occurs.
     */
    @Override
    public String[][] listApplications(String sid, String server,
            String userName, String pwd, String token) throws Exception {

        // A token is fetched only when the caller supplies none. It is stored on the session so
        // later calls on the same sid can reuse it. A null token leaves the session's stored token
        // unchanged.
        if (token == null || token.length() == 0)
        {
            token = getSSOToken(sid, userName, pwd, server);
            SVSession session = SVSession.borrowSession(sid);
            if (token != null) {
                session.setCSSToken(token);
            }

            SVSession.returnSession(session);
        }

        return m_provider.listApplications(sid, server, userName, pwd, token);
    }

    /**
     * Opens an application.
     *
     * @param sid
     *            SVSession identifier.
     * @param token
     *            SSO token.
     * @param userName
     *            User name.
     * @param pwd
     *            Password.
     * @param server
     *            Server name.
     * @param app
     *            Application name.
     * @exception Exception
     *                If an error occurs.
     */
    @Override
    public String openApplication(String sid, String token, String userName,
            String pwd, String server, String app) throws Exception {

        // Same token handling as listApplications: a missing token is resolved from the given or
        // session credentials and cached on the session.
        if (token == null || token.length() == 0)
        {
            token = getSSOToken(sid, userName, pwd, server);
            SVSession session = SVSession.borrowSession(sid);
            if (token != null) {
                session.setCSSToken(token);
            }

            SVSession.returnSession(session);
        }

        String mode = m_provider.openApplication(sid, token, userName, pwd,
                server, app);
        return mode;
    }

    /**
     * Lists all the available cubes.
     *
     * @param sid
     *            SVSession identifier.
     * @param server
     *            Server name.
     * @param app
     *            Application name.
     * @return An array of cube names.
     * @exception Exception
     *                If an error occurs.
     */
    @Override
    public String[] listCubes(String sid, String server, String app)
            throws Exception {
        return m_provider.listCubes(sid, server, app);
    }

    /**
     * Opens a cube.
     *
     * @param sid
     *            SVSession identifier.
     * @param server
     *            Server name.
     * @param app
     *            Application name.
     * @param cubeName
     *            Cube name.
     * @exception Exception
     *                If an error occurs.
     */
    @Override
    public void openCube(String sid, String server, String app, String cubeName)
            throws Exception {
        m_provider.openCube(sid, server, app, cubeName);
    }

    /**
     * Lists all the first level dimensions.
     *
     * @param sid
     *            SVSession identifier.
     * @param aliasTblName
     *            Alias table name.
     * @return The list of dimensions.
     * @exception Exception
     *                If an error occurs.
     */
    @Override
    public EssMemberProperties[] listDimensions(String sid, String aliasTblName)
            throws Exception {
        // A null result from the provider is returned as null, and an empty array yields an empty
        // array.
        EssMemberProperties[] dims = m_provider.listDimensions(sid, 
        		aliasTblName);

        EssMemberProperties[] dims1 = null;
        if (dims == null) {
            return dims;
        }

        // work on copies so the provider's objects stay untouched
        dims1 = new EssMemberProperties[dims.length];

        for (int i = 0; i < dims.length; i++) {
            EssMemberProperties EEM = dims[i];
            // The copy constructor arguments must follow the provider's EssMemberProperties field
            // order. A missing or shifted argument silently puts values in the wrong fields.
            dims1[i] = new EssMemberProperties(EEM.hMbr, EEM.szMember,
                    EEM.usLevel, EEM.usGen, EEM.usConsolidation, EEM.fTwoPass,
                    EEM.fExpense, EEM.usConversion, EEM.szCurMember,
                    EEM.usTimeBalance, EEM.usSkip, EEM.usShare, EEM.usStorage,
                    EEM.usCategory, EEM.usStorageCategory, EEM.szComment,
                    EEM.ulChildCount,
                    EEM.szDimName, EEM.fAttributed, EEM.Attribute,
                    EEM.isRelDesc, EEM.isRelPartEnabled, EEM.mbrNumber,
                    EEM.dimNumber, EEM.fIndependentDim, EEM.ucHierarchyType,
                    EEM.ucDimSolveOrder, EEM.ucSolveOrder, EEM.fNonUniqueName,
                    EEM.szUniqueName, EEM.szMemberId, EEM.szOrigMember,
                    EEM.fFlow);
            EEM = dims1[i];
            // defaultAlias and aliases are not constructor arguments, so they are assigned
            // afterwards. The copies refer to the same alias objects as the originals.
            EEM.defaultAlias = dims[i].defaultAlias;
            EEM.aliases = dims[i].aliases;
        }

        for (int i = 0; i < dims1.length; i++) {
          EssMemberProperties EEM = dims1[i];
        	
          // szUniqueName is replaced by the name to display for the requested alias table.
          EEM.szUniqueName = GridPrimitives.getMemberName(EEM, aliasTblName);            

            // The plain member name becomes the dimension name only when names are unique and
            // there is no alias table or it is "none". The "none" check is case-sensitive.
            // Otherwise the display name from above is used.
            if (!EEM.fNonUniqueName && (aliasTblName == null ||
                    (aliasTblName != null && aliasTblName.equals("none")))) {
                EEM.szDimName = EEM.szMember;
            } else {
                EEM.szDimName = EEM.szUniqueName;
            }
        }

        return dims1;
    }

    /**
     * Executes MDX query.
     *
     * @param sid
     *            SVSession identifier.
     * @param aQueryDescriptor
     *            Query descriptor.
     * @return Grid object representing the MDX results.
     */
    @Override
    public Grid executeQuery(String sid, QueryDescriptor aQueryDescriptor)
            throws Exception {
        // Only the descriptor reaches the MDX provider; sid is not passed on.
        return m_mdxProvider.executeQuery(aQueryDescriptor);
    }

    /**
     * Queries for a member and gets the member information.
     *
     * @param sid
     *            SVSession identifier.
     * @param server
     *            Server name.
     * @param member
     *            Member info.
     * @return Dimension info.
     * @exception Exception
     *                If an error occurs.
     */
    public EssMemberProperties queryMember(String sid, String server,
            String member) throws Exception {
        return m_provider.queryMember(sid, server, member);
    }

    /**
     * Queries for multiple members and gets the member information for each
     * member.
     *
     * @param sid
     *            SVSession identifier.
     * @param members
     *            Array of members.
     * @return Array of dimension info objects.
     */
    @Override
    public EssMemberProperties[] queryMembers(String sid, String[] members, String aliasTalbeName)
            throws Exception {
        EssLogger.logDebug("Reached queryMembers in RalnetiaDatasource ");
        EssMemberProperties[] dims = null;

        // get data from cubeview
        dims = AnalyticUtil.getPropsFromCubeviewCache(this, sid, members, aliasTalbeName);
        int length;
        boolean skip = false;
        if (dims != null
                && (dims == null || dims.length == members.length)) {
            length = dims.length;

            for (int i = 0; i < length; i++) {
                if (dims[i] == null) {
                    skip = true;
                    break;
                }
            }
            if (!skip) {
                return dims;
            }
        }

        dims = m_provider.queryMembers(sid, members, aliasTalbeName);
        return dims;
    }

    /**
     * Queries for the children of a member and retrieves the count of the child
     * members.
     *
     * @param sid
     *            SVSession identifier.
     * @param server
     *            Server name.
     * @param dimType
     *            Generation or level value.
     * @param dimName
     *            Dimension name.
     * @param unMemberName
     *            Unique name of the member.
     * @param queryType
     *            Query type.
     * @return Number of child members.
     * @exception Exception
     *                If an error occurs.
     */
    @Override
    public int queryMembersForCountOnly(String sid, String server, int dimType,
            String dimName, String unMemberName, String queryType)
            throws Exception {
        return m_provider.queryMembersForCountOnly(sid, server, dimType,
                dimName, unMemberName, queryType);
    }

    /**
     * Retrieves the top level members of a dimension.
     *
     * @param sid
     *            SVSession identifier.
     * @param server
     *            Server name.
     * @param app
     *            Application name.
     * @param dimName
     *            Dimension name.
     * @return Names of the top members.
     */
    @Override
    public String[] topMembers(String sid, String server, String app,
            String dimName) throws Exception {
    	

        String[] tmp = new String[1];
        tmp[0] = app;

        return tmp;
    }

    @Override
    public EssMemberProperties[] enumChildren(String sid, String dimName,
            String parent, String getAttribute, String aliasTblName)
            throws Exception {
        EnumMembersIn emi = new EnumMembersIn();
        emi.setsID(sid);
        emi.setAlsTbl(aliasTblName);
        emi.setDim(dimName);
        emi.setGetAtts(getAttribute);
        // The parent goes into the second slot of the single argument pair, with an empty first
        // slot, as a CHILDREN filter expects.
        String[][] args = { { "", parent } };
        Filter f = new Filter("CHILDREN", args, null, null);
        emi.setFilter(f);
        RalnetiaProvider p = null;
        p = new RalnetiaProvider();
        // A new RalnetiaProvider is created per call. The session is identified only through the
        // sid set on the request.
        EssMemberProperties[] properties = p.enumMembers("CHILDREN", emi);
        return properties;
    }

    @Override
    public EssMemberProperties getParent(String sid, String server,
            String app, String memberName) throws Exception {
        EssMemberProperties parentMember = null;
        StringBuffer mdxBuffer = new StringBuffer();
        // Builds "SELECT { PARENT (<member>) } PROPERTIES [MEMBER_ALIAS],[MEMBER_UNIQUE_NAME] ON
        // COLUMNS".
        mdxBuffer.append("SELECT { PARENT (");
        mdxBuffer.append(EdsMDXImpl.member(memberName));
        mdxBuffer.append(") }");
        mdxBuffer.append(" PROPERTIES [MEMBER_ALIAS]," +
                "[MEMBER_UNIQUE_NAME]");
        mdxBuffer.append(" ON COLUMNS");

        String mdxQuery = mdxBuffer.toString();

        IEssMdDataSet mdxDataSet = null;
        // This call sits outside the try block, so its failures reach the caller unwrapped and
        // without the MDX_QUERY log entry.
        EssOutlineProperties outlineProps = EdsMDXImpl.getOutlineInfo(m_provider,
                    sid);
        try {
            
            String key = "IProvider.executeMdxQuery";
            TimeMe tm = new TimeMe( key );
            mdxDataSet = m_provider.executeMdxQuery(sid, mdxQuery, true, true, false, 0, app, false);
            tm.print();
            
            IEssMdAxis firstAxis = mdxDataSet.getAllAxes()[1];
            // Null means the query produced no parent tuple.
            if (firstAxis.getTupleCount() == 0) {
                return null;
            }

            // Only the first member of the first tuple is used.
            IEssMdMember[] parentMembers = firstAxis.getAllTupleMembers(0);
            IEssMdMember parent = parentMembers[0];
            String parentDispName = EdsMDXImpl.getMemberName(m_provider, sid,
                    parent, app, outlineProps);            
            
            // Only the member name, dimension name and display name (stored in szUniqueName) are
            // real values. Every other field is zero, false or null, so callers must not rely on
            // level, generation, child count or similar fields from this result.
            parentMember = new EssMemberProperties(
            		0L//hMbr
            		, parent.getName()//szMember
            		, (short)0//usLevel
            		, (short)0//usGen
            		, (short)0//usConsolidation
            		, false//fTwoPass
            		, false//fExpense
            		, (short)0//usConversion
            		, null//szCurMember
            		, (short)0//usTimeBalance
            		, (short)0//usSkip
            		, (short)0//usShare
            		, (short)0//usStorage
            		, (short)0//usCategory
            		, (short)0//usStorageCategory
            		, null//szComment
            		, 0//ulChildCount
            		, parent.getDimension().getName()//szDimName
            		, false//fAttributed
            		, null//Attribute
            		, false//isRelDesc
            		, false//isRelPartEnabled
            		, 0//mbrNumber
            		, 0//dimNumber
            		, false//fIndependentDim
            		, (short)0//ucHierarchyType
            		, (short)0//ucDimSolveOrder
            		, (short)0//ucSolveOrder
            		, false//fNonUniqueName
            		, parentDispName//szUniqueName
            		, null//szMemberId
            		, null//szOrigMember
            		, false);//fFlow
        } catch (EssException e) {
            // The failing MDX text is logged before the exception is wrapped, so the query can be
            // traced.
            EssLogger.logError(RESOURCE_BASE, MDX_QUERY_KEY,
                    new Object[] { mdxQuery }, "");
            EssLogger.writeException(e);
            throw new SmartViewException(e);
        } catch (Throwable throwable) {
            EssLogger.logError(RESOURCE_BASE, MDX_QUERY_KEY,
                    new Object[] { mdxQuery }, "");
            EssLogger.writeException(throwable);
            throw new SmartViewException(0,
                    throwable.getMessage(), String.valueOf(throwable.getCause()));
        }

        return parentMember;
    }

    /**
     * Enumerates the filters.
     *
     * @param sid
     *            SVSession identifier.
     * @param dim
     *            Dimension in a cube.
     * @return Array of filters.
     */
    @Override
    public Filter[] enumFilters(String sid, String dim) {
        // This method never throws. Any failure yields an empty array, never null.
        Filter[] f;
        try {
            RalnetiaProvider p = null;
            p = new RalnetiaProvider();
            f = p._enumFilters(sid, dim);
        } catch (Exception e) {
            f = new Filter[] {};
        }
        return f;
    }

    /**
     * Enumerates members according to the filter of the request.
     *
     * @param emi
     *            EnumMembersIn object holding the request.
     * @return Dimension info array.
     */
    @Override
    public EssMemberProperties[] enumMembers(EnumMembersIn emi) throws Exception {
        RalnetiaProvider p = new RalnetiaProvider();
        EssMemberProperties[] props = new EssMemberProperties[0];
        boolean getAttributes = RalnetiaProvider.getBooleanValue(emi.getGetAtts());
        Filter filter = emi.getFilter();

        // Hierarchy, DTS and BOTTOM filter names are matched case-insensitively. They are answered
        // by listing dimension children; all other filters go to the code below.
        if (filter == null || filter.getName().equalsIgnoreCase("Hierarchy")
                || filter.getName().equalsIgnoreCase("DTS")
                || filter.getName().equalsIgnoreCase("BOTTOM")) {
            String filterName = filter == null ? "Hierarchy" : filter.getName();
            try {
                String[][] args = filter == null ? null : filter.getArgs();
                // This check is case-sensitive, unlike the one above. Only a filter named exactly
                // "Hierarchy" must name the requested dimension, in args[0][1], to be listed here.
                // A "Hierarchy" filter naming another member falls through to the CHILDREN
                // enumeration.
                if (filter == null || !filter.getName().equals("Hierarchy")
                        || emi.getDim().equalsIgnoreCase(args[0][1])) {
                    String parent = null;
                    // For BOTTOM, the second value of the first argument pair is the member under
                    // which the bottom-level members are listed.
                    if (filterName.equalsIgnoreCase("BOTTOM") && args != null) {
                        parent = args[0][1];
                    }
                    props = m_provider.listDimensionChildren(emi.getsID(),
                            emi.getDim(), parent, filterName, 0, null,
                            getAttributes, emi.getAlsTbl());
                    // BOTTOM results get their display names recomputed for the request's alias
                    // table. Hierarchy and DTS results are returned as the provider gives them.
                    if (filterName.equalsIgnoreCase("BOTTOM") && props != null) {
                        String aliasTblName = emi.getAlsTbl();
                        for (int i = 0; i < props.length; i++) {
                            EssMemberProperties EEM = props[i];
                            EEM.szUniqueName = GridPrimitives.getMemberName(EEM, aliasTblName);
                        }
                    }
                    return props;
                }

                // hierarchy below the dimension itself: enumerate children
                try {
                    return p.enumMembers("CHILDREN", emi);
                } catch (EssException e) {
                    p.writeException(e);
                    p.throwSmartViewException(e, "ENUMMEMBERS_EXCEPTION");
                }
                return props;
            } catch (EssException e) {
                p.writeException(e);
                p.throwSmartViewException(e, "ENUMMEMBERS_EXCEPTION");
                return props;
            }
        }

        String filterName = filter.getName();
        if (filterName.equalsIgnoreCase("Subset")) {
            // Subset queries ask for member name and alias only.
            String selectInfo = "<SelectMbrInfo ( MemberName, MemberAlias ) ";
            ArrayList list = new ArrayList<>();
            // turn [attribute] references into @ATTRIBUTE("attribute")
            String query = filter.getArgs()[0][1]
                    .replaceAll("\\[", "@ATTRIBUTE(\"")
                    .replaceAll("\\]", "\")");
            // Integer.MAX_VALUE places no limit on the number of members returned.
            props = m_provider.queryMembersEx(emi.getsID(), selectInfo, query,
                    Integer.MAX_VALUE, emi.getAlsTbl(), list);
        } else {
            try {
                // This turns attributes off on the caller's own request object, so the change
                // stays if emi is reused.
                emi.setGetAtts("0");
                props = p.enumMembers(filterName, emi);
            } catch (EssException e) {
                p.writeException(e);
                p.throwSmartViewException(e, "ENUMMEMBERS_EXCEPTION");
                return props;
            }
        }
        return props;
    }

    /**
     * Queries for member and returns the member information.
     *
     * @param fmi
     *            FindMemberIn object holding the member information.
     * @return Dimension info array.
     */
    @Override
    public EssMemberProperties[] findMember(FindMemberIn fmi) throws Exception {
        RalnetiaProvider p = null;
        p = new RalnetiaProvider();
        return p.findMembers(fmi);
    }

    /**
     * Retrieves the members defined by default POV for the connection.
     *
     * @param sid
     *            SVSession identifier.
     * @param server
     *            Server name.
     * @param app
     *            Application name.
     * @return Array of dimension info objects.
     * @exception Exception
     *                If an error occurs.
     */
    @Override
    public EssMemberProperties[] getDefaultPOV(String sid, String server,
            String app) throws Exception {
        return null;
    }

    /**
     * Retrieves the grid object that represents the default POV and
     * dimensionality.
     *
     * @param rdg
     *            The RetrieveDefaultDimensions object.
     * @return Grid representing the dimensionality.
     * @exception EssException
     *                If an error occurs.
     */
    @Override
    public Grid retrieveDefaultDimensions(DefaultGrid rdg) throws EssException {
        return null;
    }

    /**
     * Retrieves the associated attributes information.
     *
     * @param sid
     *            SVSession identifier.
     * @param server
     *            Server name.
     * @param app
     *            Application name.
     * @return Array of attribute dimension info objects.
     * @exception Exception
     *                If an error occurs.
     */
    @Override
    public String[][] getAssociatedAttributesInfo(String sid, String server,
            String app) throws Exception {
        return m_provider.getAssociatedAttributesInfo(sid, server, app);
    }

    /**
     * Retrieves all the supported functions such as zoom, drill down, ad hoc,
     * formula.
     *
     * @param sid
     *            SVSession identifier.
     * @exception Exception
     *                If an error occurs.
     */
    @Override
    public DataSourceServices getAvailableServices(String sid) throws Exception {
    	
        boolean fNonUniqueName = false;
        boolean varyingAttrs = false;
        boolean caseSensitive = false;
        short outlineType = 0; // 3: ASO, otherwise BSO
        boolean anConsolidation = false;
        boolean multiMember = false;
        EssOlapLicenseInfoProperties eoli = null;
        // Any failure while reading license or outline information is only logged. The flags then
        // keep their defaults, and the list reports BSO, not case-sensitive, unique names and no
        // parity or multi-member POV.
        try {
        	
            eoli = m_provider.getLicenseInfo(sid);

            EssOutlineProperties outlineProps = m_provider.getOutlineInfo(sid);
            fNonUniqueName = outlineProps != null ? outlineProps.nonUniqueName:false;
            varyingAttrs = outlineProps != null ? outlineProps.varyingAttrs:false;
            outlineType = outlineProps != null ? outlineProps.outlineType : 0;
            caseSensitive = outlineProps != null ? outlineProps.caseSensitive : false;
            anConsolidation = m_provider.isParityEnabled(sid);
            //Enable multi-member selection for MDX POV
            multiMember = m_provider.isMultiMemberPOVSupported(sid);
        } catch (Throwable t) {
            EssLogger.writeException(t);
        }

        DataSourceServices dsServices = new DataSourceServices();
        
        SVSession session = SVSession.borrowSession(sid);     
        boolean isBPMOuline = session.isBPMDrillThrough();
        String s = ADHOC_FUNCTIONS;
        
        // The visual explorer entries depend on the license. Without license information they are
        // left out.
        if ((eoli != null) && (eoli.visualExplorer)) {
        	s += VISUALIZE_IN_HVE;
        }

        boolean isCluster = session.isClusterMode();
        SVSession.returnSession(session);

        if (!isCluster) {
            s += NON_CLUSTER_FUNCTIONS;
        }
        
        // Exactly one of ASO or BSO is always added.
        if (outlineType == 3) {
			s += STORAGE_ASO;
		} else {
			s += STORAGE_BSO;
		}
        
        // Non-unique outlines get both the member-and-description and the non-unique-outline
        // entries.
        if (fNonUniqueName) {
            s += MEMBER_AND_DESCRIPTION;
            s += NON_UNIQUE_OUTLINE;
        }

        if (varyingAttrs) {
        	s += DATA_PERSPECTIVE;
        }
        
        if(isBPMOuline) {
        	s += BPMDT_FUNCTION;
        }
        
        if (caseSensitive) {
        	s += CASE_SENSITIVE;
        } else {
        	s += NOT_CASE_SENSITIVE;
        }
        
        if (anConsolidation) {
        	s += IS_PARITY;
        }

        // LRO is always offered.
        s += IS_LRO;
        
        // This flag is never changed, so MemberInformation is always added.
        boolean hasAttributeDimensions = true; // default to true
        
        if(multiMember) {
        	s += MULTI_MEMBER_POV;
        }
        
        if (hasAttributeDimensions) {
        	s += MEMBER_INFORMATION;
        }
        
        // The order of entries follows the order of the checks above: base list, optional entries,
        // then LRO, multi-member POV and member information.
        String []services = SvUtil.getArray(s);
        dsServices.setAdhoc(services);
        
        // GET_DESCRIPTIONS starts with "|", so it is appended to the formula string as one more
        // entry.
        String formula = SvUtil.getSeperatedString(dsServices.getFormula());
        StringBuffer formulaBuffer = new StringBuffer(formula);
        formulaBuffer.append(GET_DESCRIPTIONS);
        
        formula = formulaBuffer.toString();
        dsServices.setFormula(formula);
        
        return dsServices;
    }

    /**
     * Retrieves Grid object that represents the default cube view defined for
     * the connection.
     *
     * @param dcv
     *            Cube object with the cube information.
     * @param app
     *            Application name.
     * @return Grid object that represents the default cube view.
     * @exception Exception
     *                If an error occurs.
     */
    @Override
    public Grid getDefaultCubeView(DefaultGrid dcv, String app)
            throws Exception {
        return null;
    }

    /**
     * Logs out from Ralnetia server.
     *
     * @param sid
     *            SVSession identifier.
     * @exception Exception
     *                If an error occurs.
     */
    @Override
    public void logout(String sid) throws Exception {
    }

    @Override
    public Grid writeBack(String sid, Grid grid) throws Exception {
        // The result grid carries over cube, dimensions, preferences and perspective settings from
        // the input. GridPrimitives.writeBack then fills it from the input grid.
        Grid wGrid = new Grid();
        wGrid.setCube(grid.getCube());
        wGrid.setDims(grid.getDims());
        wGrid.setPreferences(grid.getPreferences());
        wGrid.setPerspectiveType(grid.getPerspectiveType());
        wGrid.setVaPerspectiveList(grid.getVaPerspectiveList());
        
        GridPrimitives.writeBack(m_provider, sid, grid, wGrid);
        return wGrid;
    }

    @Override
    public Grid processZoomIn(String sid, ZoomGrid zoomGrid,
            EssGValue[][] dataValues, Preference preferences,
            EssGDataRange[] ranges) throws Exception {
        return null;
    }

    @Override
    public String getSSOToken(String sid, String user, String pwd,
            String olapServer) throws Exception {
        String token = null;
        SVSession session = SVSession.borrowSession(sid);
        try {
        // A null or empty server, user or password falls back to the session's value. For example,
        // user "" becomes the session user name.
        olapServer = olapServer == null ? session.getOlapServerName()
                : null != olapServer && olapServer.length() == 0 ? session
                        .getOlapServerName() : olapServer;
        user = user == null ? session.getUserName()
                : null != user && user.length() == 0 ? session.getUserName()
                        : user;
        pwd = pwd == null ? session.getPassword()
                : null != pwd && pwd.length() == 0 ? session.getPassword()
                        : pwd;
        // The resolved server name is written back to the session, even when no token is obtained.
        session.setOlapServerName(olapServer);
        String externalUser = session.getSmExternalUser();
        // Without a server name no token is requested and null is returned.
        if (olapServer != null) {
            // An external user takes precedence and is authenticated without a password. Only when
            // there is none are native credentials tried.
            if (externalUser != null) {
                token = CSSProvider.initializeAndRetrieveCssToken(m_provider,
                        sid, olapServer, externalUser, null, true);
                if (token != null) {
                    session.setCSSToken(token);
                }
            } else if (user != null) {
                String nativeUser = user;
                int auMode = -1;
                // A session mode of -1 means the security mode is not known to the session, so the
                // provider is asked. The provider's answer is not stored on the session. A token
                // is requested only when the mode is 2.
                if (((session.getRalnetiaMode()
                        == -1 ) ? 
                        (int)m_provider.getRalnetiaSecurityMode(sid) : session.getRalnetiaMode()) == 2) {
                    if (nativeUser != null && nativeUser.length() > 0) {
                        try {
                            token = CSSProvider.initializeAndRetrieveCssToken(
                                    m_provider, sid, olapServer, nativeUser,
                                    pwd, false);                 
                            EssLogger.logDebug("Sso Token retrieved in RalnetiaDataSource for Session ID : " + sid 
                            		+ " Token present : " 
                            		+ (token != null));
                        } catch (Exception e) {
                            // A failure to get the token is only logged as a warning. The method
                            // then returns null instead of throwing.
                            EssLogger.logWarning(RESOURCE_BASE,
                                    GETSSOTOKEN_ERROR_KEY,
                                    new Object[] { e.getMessage() },
                                    "");
                        }
                        // The session token is replaced only when a new one was obtained.
                        if (token != null) {
                            session.setCSSToken(token);
                        }
                    }
                }
            }
        }
        } finally {
            // The borrowed session is returned on every path, also when an exception escapes
            // from the calls before it.
            SVSession.returnSession(session);
        }
        return token;
    }

    @Override
    public DTOut getDrillThroughReports(DTIn dtIn) throws Exception {
        return GridPrimitives.getDrillThroughReports(m_provider, dtIn);
    }

    @Override
    public DTExecuteReportOut executeDTReport(DTExecuteReportIn dtIn)
            throws Exception {
        return GridPrimitives.executeDTReport(m_provider, dtIn);
    }

    @Override
    public String[] listAliasTables(String sid) throws Exception {
        return m_provider.listAliasTables(sid);
    }

    @Override
    public void postProcessDims(String sid, Vector vtDims, Grid grid,
            boolean isPov) throws Exception {
    }

    @Override
    public boolean hasAdminPrivileges(DataSource ds, String sid,
            String userName, String password, String strCSSToken)
                    throws Exception {
        boolean hasAdminPrivileges;

        // A blank user name is resolved first from the session's external user and then, if still
        // blank, from the SSO token.
        if (null == userName || userName.trim().length() == 0) {
            SVSession session = SVSession.borrowSession(sid);
            userName = session.getSmExternalUser();
            EssLogger.logDebug("Setting user from External user to, "
                    + userName);
            SVSession.returnSession(session);
        }

        if (null != strCSSToken
                && (null == userName || userName.trim().length() == 0)) {
        	userName = HyperionCss.getUserFromToken(strCSSToken);         
        	EssLogger.logDebug("Setting user from SSO as,  "
                    + userName);
        }

        try {
        	hasAdminPrivileges = m_provider.hasAdminPrivileges(sid,
                    userName, password, strCSSToken, ds.getSrv());
        } catch (EssException e) {
            // Only this one native error code is read as "no admin privileges". Every other
            // Ralnetia error is rethrown.
            if (e.getNativeCode() == 1051041) {
            	hasAdminPrivileges = false;
            } else {
                throw e;
            }
        }
        if (hasAdminPrivileges) {
        	return true;
        }

        return false;
    }

    @Override
    public boolean checkPrivilegesForModelling(DataSource ds, String sid,
            String userName, String app, String strCSSToken) throws Exception {
        // User resolution matches hasAdminPrivileges: external user first, then the user named in
        // the SSO token.
        if (null == userName || userName.trim().length() == 0) {
            SVSession session = SVSession.borrowSession(sid);
            userName = session.getSmExternalUser();
            EssLogger.logDebug("Setting user from External user to, "
                    + userName);
            SVSession.returnSession(session);
        }

        if (null != strCSSToken
                && (null == userName || userName.trim().length() == 0)) {
        	userName = HyperionCss.getUserFromToken(strCSSToken);         
        	EssLogger.logDebug("Setting user from SSO as,  "
                    + userName);
        }

        IEssCube.EEssCubeAccess cubeAccess = null;
        cubeAccess = m_provider.getUserOrGroupAccess(sid,
        		userName, app);

        // Modelling is allowed only with DESIGN_CUBE access. Null or any other access level gives
        // false.
        if(cubeAccess == null) {
        	return false;
        }
        
        if (cubeAccess == IEssCube.EEssCubeAccess.DESIGN_CUBE) {
            return true;
        }

        return false;
    }

    @Override
    public IProvider.RuleAndParam[] enumBusinessRules(String sid,
            String appName) throws Exception {
        return m_provider.enumBusinessRules(sid, appName);
    }

    @Override
    public EssCalcStatus launchBusinessRule(String sid, String appName, String cubeName, String ruleCalcName,
            Vector namePairValueList) throws Exception {
        // The business rule is launched without grid values.
        return m_provider.launchBusinessRule(sid, appName, cubeName, ruleCalcName, namePairValueList, (EssGValue[][]) null);
    }

    @Override
    public void changePassword(String sid, String server, String username,
            String oldPassword, String newPassword) throws Exception {
        m_provider.setPassword(sid, server, username, oldPassword, newPassword);
    }

    @Override
    public boolean hasPageDimensions() {
        // This method always reports that page dimensions are supported.
        return true;
    }

    @Override
    public EssMemberProperties[] listDTSMembers(String sessionID, String aliasTableName) throws EssException {
        return m_provider.listDTSMembers(sessionID, aliasTableName);
    }

    @Override
    public EssMemberProperties queryDTSMember(String sessionID, String aliasTableName,
            String inputMemberToBeQueried) throws EssException {
        return m_provider.queryDTSMember(sessionID, aliasTableName, inputMemberToBeQueried);
    }

    @Override
    public Grid getAsymmetricGrid(RefreshGrid reqGrid, Grid outGrid) {
        return null;
    }

    @Override
    public String getSubstitutionVariable(String sid, String server,
            String app, String cube) throws EssException {
        return m_provider.getSubstitutionVariable(sid, server, app, cube);
    }

    public boolean isValidFilter(String sid, String subsetName,
            Hashtable dimsHashTable, FreeFormCell[][] ffCells, String gridCellsMemberObjectKey) {
        boolean bValidFilter = false;

        try {
            bValidFilter = MDXPrimitives.isValidFilter(m_provider, sid,
                    subsetName, dimsHashTable, ffCells,
                    gridCellsMemberObjectKey, null);
        } catch (Exception e) {
            // treat a failed check as an invalid filter
            bValidFilter = false;
        }
        return bValidFilter;
    }

    @Override
    public void validateGridToPOV(DimensionDescriptor dd) throws Exception {
       // no pre-processing
    }

    @Override
    public void validatePOVToGrid(String sessionid, String unUniqueMemberNameForValidation)
            throws SmartViewException {
      // no validation
    }

    @Override
    public String getActiveAliasTable(String sessionID) throws EssException {
        return m_provider.getActiveAliasTable(sessionID);
    }

}
