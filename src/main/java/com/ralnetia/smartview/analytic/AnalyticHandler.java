/*
 * Serves the client's analytic requests: each public operation unpacks its request, borrows the
 * SVSession for the session ID where it needs one, and delegates to the IApsDataSource loaded in
 * initialize or to AnalyticLogic, AnalyticFreeForm, AnalyticRefresh and CubeViewProcessor. The
 * result then goes to the IResponse writer. The constructors fix the data source and writer for
 * each handler, and an optional outer TimeMe collects each operation's start time under
 * HANDLE_REQUEST. Failures are mostly written to the response through writeException, with
 * EssExceptions logged again by throwSmartViewException, rather than rethrown. When a request
 * carries a cube view, member lists from the data source are narrowed to that cube view's
 * selections, and administrative operations first check privileges with the session's credentials.
 */
package com.ralnetia.smartview.analytic;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.datasource.EssCalcStatus;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.admin.DataSourceServices;
import com.ralnetia.smartview.admin.IApsDataSource;
import com.ralnetia.smartview.admin.ISmartView;
import com.ralnetia.smartview.ext.ralnetia.RalnetiaDataSource;
import com.ralnetia.smartview.ext.obiee.OBIDatasource;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridLogic;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.grid.UsageType;
import com.ralnetia.smartview.jconnector.IResponse;
import com.ralnetia.smartview.mdx.MemberInfos;
import com.ralnetia.smartview.provider.EdsProviderImpl;
import com.ralnetia.smartview.provider.IProviderAdmin;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.query.CubeViewProcessor;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.CalculateGrid;
import com.ralnetia.smartview.xml.vo.DTExecuteReportIn;
import com.ralnetia.smartview.xml.vo.DTExecuteReportOut;
import com.ralnetia.smartview.xml.vo.DTIn;
import com.ralnetia.smartview.xml.vo.DTOut;
import com.ralnetia.smartview.xml.vo.DataSource;
import com.ralnetia.smartview.xml.vo.DefaultGrid;
import com.ralnetia.smartview.xml.vo.DefaultPOV;
import com.ralnetia.smartview.xml.vo.DescriptionsIn;
import com.ralnetia.smartview.xml.vo.DimensionDescriptor;
import com.ralnetia.smartview.xml.vo.EnumMembersIn;
import com.ralnetia.smartview.xml.vo.ExecuteGrid;
import com.ralnetia.smartview.xml.vo.Filter;
import com.ralnetia.smartview.xml.vo.FindMemberIn;
import com.ralnetia.smartview.xml.vo.FormulaIn;
import com.ralnetia.smartview.xml.vo.FormulaOut;
import com.ralnetia.smartview.xml.vo.FormulaSetIn;
import com.ralnetia.smartview.xml.vo.FreeFormGrid;
import com.ralnetia.smartview.xml.vo.FreeFormGridOut;
import com.ralnetia.smartview.xml.vo.GridToPOV;
import com.ralnetia.smartview.xml.vo.GridToPOVOut;
import com.ralnetia.smartview.xml.vo.LRORequest;
import com.ralnetia.smartview.xml.vo.MemberQuery;
import com.ralnetia.smartview.xml.vo.POVToGrid;
import com.ralnetia.smartview.xml.vo.PivotGrid;
import com.ralnetia.smartview.xml.vo.Query;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;
import com.ralnetia.smartview.xml.vo.RefreshGrid;
import com.ralnetia.smartview.xml.vo.SVProperties;
import com.ralnetia.smartview.xml.vo.ValidateMembersIn;
import com.ralnetia.smartview.xml.vo.ZoomGrid;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 *
 * AnalyticHandler handles the incoming calls and delegates the extraction to the appropriate datasource.
 * Then delegates the response to the IResponse implementation.
 *
 */

public class AnalyticHandler implements ISmartView
{
    /**
     * Base name of the message bundle used to localise the two cube-view refusal messages below.
     * The same name is passed to EssLogger.logError, so the log entry and the client message come
     * from one resource key.
     */
    private static final String RESOURCE_BASE = "com.ralnetia.smartview.resources.svMessages";

    /**
     * Label under which each timed operation records its own start time on the outer request timer
     * through addTimeStamp. It is the only label this class passes to addTimeStamp.
     */
    public static final String HANDLE_REQUEST = "HANDLE_REQUEST";

    /**
     * Message keys for refusing a cube view. The first is used when the data source advertises a
     * non-unique outline service, the second when member labels would include descriptions. Each
     * key serves both to look up the client message and as the system log message key.
     */
    public static final String CUBEVIEW_NONUNIQUE_NOT_SUPPORTED_KEY = "CUBEVIEW_NONUNIQUE_NOT_SUPPORTED";
    public static final String CUBEVIEW_MEMBERANDALIAS_NOT_SUPPORTED_KEY = "CUBEVIEW_MEMBERANDALIAS_NOT_SUPPORTED";

    /**
     * Exception code treated as a request to authenticate again. writeException and
     * throwSmartViewException both skip logging for it, so re-login prompts do not fill the log,
     * but the exception is still written to the response.
     */
    public static final int USER_AUTHENTICATION_NEEDED_CODE = 20002;

    /**
     * Response writer set by initialize. Every operation reports success and failure through it,
     * so it must be set before any request method runs; the no-argument constructor leaves it
     * null.
     */
    protected IResponse m_xmlResponse;
    /**
     * Outer timer for the whole request, set only by the constructor that takes a TimeMe. When it
     * is null, addTimeStamp ignores it and the operations skip storing it on the session.
     */
    private TimeMe	requestTime = null;
    /**
     * Data source that all operations delegate to. initialize fills it by reflection; if loading
     * fails it stays null and the failure is written to the response instead.
     */
    protected IApsDataSource datasource = null;

    /**
     * Type passed to initialize: 3 selects the class loaded by name for that type, and any other
     * value selects the default data source class. The timed constructor fixes it at 1.
     */
    private int	datasourceType = 0;

    public int getDataSourceType() { return this.datasourceType; }

    public AnalyticHandler()
    {
    }


    /**
     * Builds a handler for the given data source type. Loading errors are caught inside initialize
     * and written to the response, so a caller learns of them from the response rather than from
     * this constructor.
     */
    public AnalyticHandler(int datasourceType, IResponse response) throws Exception
    {
        initialize(datasourceType, response);
    }

    /**
     * Used when the caller times the whole request. The timer is stored before initialize so that
     * later operations can add their start times to it, and type 1 selects the default data
     * source.
     */
    public AnalyticHandler(IResponse response, TimeMe requestTime) throws Exception
    {
        this.requestTime = requestTime;
        initialize(1, response);
    }

    /**
     * Stores the response first so that a loading failure can be written to it. The class is
     * loaded by its fully qualified name with Class.forName and created with its no-argument
     * constructor. It is assigned only if it implements IApsDataSource; otherwise datasource keeps
     * its previous value.
     */
    private void initialize(int datasourceType, IResponse response) throws Exception
    {
        m_xmlResponse = response;
        this.datasourceType = datasourceType;

        try
        {
            // Type 3 loads the OBIEE data source. Every other type, including the 1 used by the
            // timed constructor, loads the Ralnetia data source.
            if(datasourceType == 3)	// obiee
            {
                // For type 3 a new instance is created only when the handler does not already hold
                // one of that class, so an existing instance is reused.
                if(this.datasource == null || !(this.datasource instanceof OBIDatasource ))
                {
                    Object datasource = Class.forName("com.ralnetia.smartview.ext.obiee.OBIDatasource").newInstance();

                    if(datasource instanceof IApsDataSource)
                        this.datasource = (IApsDataSource) datasource;
                }
            }
            else
            {
                Object datasource = Class.forName("com.ralnetia.smartview.ext.ralnetia.RalnetiaDataSource").newInstance();

                if(datasource instanceof IApsDataSource)
                    this.datasource = (IApsDataSource) datasource;
            }
        }
        catch (Throwable t)
        {
            // Any Throwable lands here, including ClassNotFoundException and failures in the
            // constructor of the loaded class. It goes straight to the response, without the
            // monitoring object and logging that writeException adds.
            m_xmlResponse.writeException(t);
        }
    }

    /**
     * Borrows the session for the ID, asks the data source which services it offers for that
     * session and writes them unchanged. There is no try block, so any failure propagates to the
     * caller.
     */
    public void getSupportedOperations(String sid) throws Exception
    {
        EssLogger.logDebug("Reached getSupportedOperations on AnalyticHandler");
        SVSession session = SVSession.borrowSession(sid);
        DataSourceServices services = this.datasource.getAvailableServices(sid);
        m_xmlResponse.writeSupportedOperations(services);
    }

    /**
     * Resolves the default POV for the cubeview/freeform grid.
     * Iterates through all the provided members in the cubeview/freeform grid to find a match.
     */
    private void resolveDefaultPOV(String[] members, EssMemberProperties defaultPOV, Vector POVs, Vector nonResolvedDims)
    {
        // A dimension is resolved when any of its listed members equals the default's unique name,
        // member name or current member. The default entry is then added once and the method
        // returns. Example: members {"Jan","Feb"} with a default whose szMember is "Feb" adds that
        // default to POVs.
        if(defaultPOV != null)
        {
            String[] defaultPOVmembers = SvUtil.getArray(defaultPOV.szMember);

            for(int i=0; i < members.length; i++)
            {
                if(members[i].equals(defaultPOV.szUniqueName) || members[i].equals(defaultPOV.szMember) || members[i].equals(defaultPOV.szCurMember))
                {
                    POVs.add(defaultPOV);
                    return;
                }
            }
        }

        // Reached when nothing matched or when there is no default for the dimension. Only the
        // first listed member is queued for the later batch query, so a dimension with several
        // unmatched members resolves to its first one.
        nonResolvedDims.add(members[0]);
    }

    /**
     * Method to retrieve the cube's default dimensionality using the supplied data source
     * and write it back as a single array that contains top level members and default povs.
     *
     * @param pov
     *            DefaultPOV object retrieve's default top level members and
     *            CubeView's default povs
     */
    public void getDefaultPOV(DefaultPOV pov) throws Exception
    {
        String sid = pov.getsID();
        String getAtts = pov.getGetAtts();
        String alsTbl = pov.getAlsTbl();
        // The resolved alias table is used for every data source call below and is also sent back
        // with the response.
        String aliasTable = AnalyticUtil.getAliasTable(pov.getCubeView(), alsTbl);

        EssLogger.logDebug("Reached getDefaultPOV");
        // Per-operation timer. Its start time is added to the outer request timer, if there is
        // one, and it is printed at the end of each branch.
        TimeMe requestTime = new TimeMe("AnalyticHandler.getDefaultPOV");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        SVSession session = SVSession.borrowSession(sid);
        EssMemberProperties[] defaultPOVs = null;
        // A failure to fetch the defaults is swallowed. defaultPOVs stays null, so the cube-view
        // branch gets an empty lookup table and sends every dimension to queryMembers, while the
        // other branch lists the dimensions instead.
        try
        {
            defaultPOVs = this.datasource.getDefaultPOV(sid, getAtts, aliasTable);
        }
        catch (Exception ex)
        {
        }


        // Get the cube view descriptor out of the default pov request.
        QueryDescriptor cubeView = pov.getCubeView();
        Vector resolvedDefaultPOVs = new Vector();	// Contains selected default members for the cube view request.

        // With a cube view, the defaults are taken from the cube view's own selections. Rows, then
        // columns, then POV dimensions are each flattened and checked against the data source
        // default for the same dimension name.
        if(cubeView != null)
        {
            // Build a lookup table for the default POV members, by dimension.
            Hashtable povLookupTable = new Hashtable();
            if(defaultPOVs != null)
            {
                for (int i = 0; i < defaultPOVs.length; i++)
                {
                    povLookupTable.put(defaultPOVs[i].szDimName, defaultPOVs[i]);
                }
            }

            // Resolve the non-resolved members.
            Vector nonResolvedMembers = new Vector();
            // Iterate through the rows and search the default POVs.
            Vector dimensionArray = cubeView.getRows();
            // Flattening happens before the lookup, so resolveDefaultPOV compares the flattened
            // member lists against the default member names.
            CubeViewProcessor.flattenDimensions(this.datasource, sid, aliasTable, dimensionArray);
            for (Iterator rowIterator = dimensionArray.iterator(); rowIterator.hasNext();)
            {
                DimensionDescriptor dimensionDescriptor = (DimensionDescriptor) rowIterator.next();
                resolveDefaultPOV(dimensionDescriptor.getMembers(), (EssMemberProperties) povLookupTable.get(dimensionDescriptor.getDim()), resolvedDefaultPOVs, nonResolvedMembers);
            }
            dimensionArray.clear();

            dimensionArray = cubeView.getCols();
            CubeViewProcessor.flattenDimensions(this.datasource, sid, aliasTable, dimensionArray);
            for (Iterator rowIterator = dimensionArray.iterator(); rowIterator.hasNext();)
            {
                DimensionDescriptor dimensionDescriptor = (DimensionDescriptor) rowIterator.next();
                resolveDefaultPOV(dimensionDescriptor.getMembers(), (EssMemberProperties) povLookupTable.get(dimensionDescriptor.getDim()), resolvedDefaultPOVs, nonResolvedMembers);
            }
            dimensionArray.clear();

            dimensionArray = cubeView.getPovs();
            // POV descriptors get an extra flattenPOVDimensions step before the flattening that
            // rows and columns also receive.
            CubeViewProcessor.flattenPOVDimensions(dimensionArray);
            CubeViewProcessor.flattenDimensions(this.datasource, sid, aliasTable, dimensionArray);
            for (Iterator rowIterator = dimensionArray.iterator(); rowIterator.hasNext();)
            {
                DimensionDescriptor dimensionDescriptor = (DimensionDescriptor) rowIterator.next();
                resolveDefaultPOV(dimensionDescriptor.getMembers(), (EssMemberProperties) povLookupTable.get(dimensionDescriptor.getDim()), resolvedDefaultPOVs, nonResolvedMembers);
            }
            dimensionArray.clear();

            // Every member that no default matched is looked up in one queryMembers call. Its
            // results are appended after the matched defaults, so the response lists the matched
            // defaults first, in row, column and POV order, and then the queried members.
            String[] nonResolvedMembersArray = new String[nonResolvedMembers.size()];
            nonResolvedMembers.toArray(nonResolvedMembersArray);
            nonResolvedMembers.clear();

            try
            {
                EssMemberProperties[] defaultMembers = this.datasource.queryMembers(sid, nonResolvedMembersArray, aliasTable);

                if (defaultMembers != null )
                {
                    for (int i=0; i < defaultMembers.length; i++ )
                    {
                        resolvedDefaultPOVs.add(defaultMembers[i]);
                    }
                }

                EssMemberProperties[] resolvedDefaultMembers = new EssMemberProperties[resolvedDefaultPOVs.size()];
                resolvedDefaultPOVs.toArray(resolvedDefaultMembers);

                // Dimensions are listed twice, once under the chosen alias table and once under
                // "none". The two lists are paired by index: the unaliased name at position i
                // becomes the key and the display name under the alias table the value. This
                // relies on both calls returning dimensions in the same order.
                EssMemberProperties[] defaultDimensions = this.datasource.listDimensions(sid, aliasTable);
                EssMemberProperties[] dimensions = this.datasource.listDimensions(sid, "none");

                Hashtable dims = new Hashtable();

                for (int i=0; i < defaultDimensions.length; i++ )
                {
                    dims.put(dimensions[i].szDimName, GridPrimitives.getMemberName(defaultDimensions[i], aliasTable));
                }

                // A resolved member whose szDimName matches a key gets the display name in its
                // place. Only those renamed members have category 6 changed to category 0; others
                // keep their category.
                for(int i=0; i < resolvedDefaultMembers.length; i++)
                {
                    Object dimName = null;
                    if( (dimName = dims.get(resolvedDefaultMembers[i].szDimName)) != null)
                    {
                        resolvedDefaultMembers[i].szDimName = dimName.toString();
                        if(resolvedDefaultMembers[i].usCategory == 6)
                            resolvedDefaultMembers[i].usCategory = 0;
                    }
                }
                dims.clear();

                m_xmlResponse.writeGetDefaultPOVResponse(resolvedDefaultMembers, sid, aliasTable);

            }
            catch (Exception e)
            {
                // The finally block returns the session and empties the lookup table whether or
                // not the query and the write succeed.
                writeException(e);
            }
            finally
            {
                SVSession.returnSession(session);
                povLookupTable.clear();
            }

            requestTime.print();
        }
        else
        {
            // Without a cube view, the data source defaults are written as they are. If none were
            // obtained, the dimension list is used instead and cached on the session under this
            // alias table, the same cache enumDims reads.
            try
            {
                if (defaultPOVs == null)
                {
                    defaultPOVs = this.datasource.listDimensions(sid, aliasTable);
                    session.setDimensionList(defaultPOVs, aliasTable);
                }

                m_xmlResponse.writeGetDefaultPOVResponse(defaultPOVs, sid, aliasTable);
            }
            catch (EssException ex)
            {
                // For an EssException the exception is written and then logged once more through
                // throwSmartViewException, unless it carries the re-authentication code.
                writeException(ex);
                throwSmartViewException(ex, "GETDEFAULTPOV_EXCEPTION");
            }
            catch (Throwable t)
            {
                writeException(t);
            }
            finally
            {
                SVSession.returnSession(session);
            }

            requestTime.print();
        }
    }

    /**
     * Method to retrieve the cube's default dimensionality using the supplied
     * data source for SAPBW
     *
     * @return EssMemberProperties[] - single array that contains top level
     *  members and default povs
     */
    private EssMemberProperties[] getDefaultPOVForSAP(String sid, SVSession session)
            throws Exception
    {
        // Lists dimensions with no alias table and caches them on the session under "none". Each
        // dimension's szMember is then replaced by the unique name of the first child that
        // enumChildren returns, with the dimension's unique name passed as both dimension and
        // parent. A null child list leaves szMember as it was.
        EssMemberProperties[] defaultPOVs = null;
        defaultPOVs = datasource.listDimensions(sid, null);

        if (defaultPOVs != null)
        {
            session.setDimensionList(defaultPOVs, "none");
            int len = defaultPOVs.length;
            for (int i = 0; i < len; i++)
            {
                EssMemberProperties mprop[] = datasource.enumChildren(sid, defaultPOVs[i].szUniqueName, defaultPOVs[i].szUniqueName, null, null);
                if (mprop != null)
                {
                    defaultPOVs[i].szMember = mprop[0].szUniqueName;
                }
            }
        }

        return defaultPOVs;
    }

    /**
     *
     * This accepts all the information that is needed regarding the application to which the
     * server connects to.
     *
     */
    public void openApplication(String sid, String a, String b, String appName, String dataSource, String cube, String reserved1, String reserved2, String reserved3) throws Exception
    {
        EssLogger.logDebug("Reached openApplication");

        TimeMe requestTime = new TimeMe("AnalyticHandler.openApplication");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        SVSession session = null;
        try
        {
            // The data source may hand back a different session ID. The returned ID is the one
            // borrowed and written to the client, so later requests must use it.
            sid = datasource.openApplication(sid, appName, a, b, dataSource, cube);

            session = SVSession.borrowSession(sid);
            m_xmlResponse.writeOpenAppResponse(sid);
        }
        catch (EssException ex)
        {
            // For an EssException the log call comes before the exception is written to the
            // response.
            throwSmartViewException(ex, "OPENAPP_EXCEPTION");
            writeException(ex);
        }
        finally
        {
            SVSession.returnSession(session);
        }

        requestTime.print();
    }

    /**
     * This method opens the cube given the requirements. The name of the cube is
     * stored in the session before the cube is opened.
     */
    public void openCube(String sid, String a, String b, String cube, String c) throws Exception
    {
        EssLogger.logDebug("Reached openCube");

        TimeMe requestTime = new TimeMe("AnalyticHandler.openCube");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        SVSession session = null;
        try
        {
            // The cube name is recorded on the session before the data source opens the cube, so
            // it is set even when opening fails.
            session = SVSession.borrowSession(sid);
            session.setCubeName(cube);

            datasource.openCube(sid, a, b, cube);
            m_xmlResponse.writeOpenCubeResponse();
        }
        catch (EssException ex)
        {
            writeException(ex);
            throwSmartViewException(ex, "OPENCUBE_EXCEPTION");
        }
        catch (Throwable t)
        {
            writeException(t);
        }
        finally
        {
            SVSession.returnSession(session);
        }

        requestTime.print();
    }


    /**
     * List all the applications for this user.
     */
    public void listApplications(String sid, String a, String b, String dataSource, String c, String reserved1, String reserved2) throws Exception
    {
        EssLogger.logDebug("Reached listApplications");

        TimeMe requestTime = new TimeMe("AnalyticHandler.listApplications");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        String[][] sArray = null;
        try
        {
            // The application list is written only when the data source returned one. After a
            // failure the client receives only the exception.
            sArray = datasource.listApplications(sid, a, b, dataSource, c);
        }
        catch (Throwable t)
        {
            writeException(t);
        }
        finally
        {
            if (sArray != null)
            {
                m_xmlResponse.writeListApps(sArray);
            }
        }

        requestTime.print();
    }

    /**
     * List all the cubes from a given application ID.
     */
    public void listCubes(String sid, String appName, String c) throws Exception
    {
        EssLogger.logDebug("Reached listCubes");

        TimeMe requestTime = new TimeMe("AnalyticHandler.listCubes");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        String []resp = null;
        try
        {
            // The cube list is passed to the writer exactly as the data source returned it.
            resp = datasource.listCubes(sid, appName, c);
            m_xmlResponse.writeListCubes(resp);

        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "LISTCUBES_EXCEPTION");
        }
        catch (Throwable t)
        {
            writeException(t);
        }

        requestTime.print();
    }

    /**
     * This returns all the dimensions along with their properties. It, by default, retrieves
     * all the members in the cube, expanded.
     */
    public void enumDims(EnumMembersIn enumMembers) throws Exception
    {
        String sid = enumMembers.getsID();
        String alsTbl = enumMembers.getAlsTbl();
        String aliasTable = AnalyticUtil.getAliasTable(enumMembers.getCubeView(), alsTbl);

        EssLogger.logDebug("Reached enumDims");

        TimeMe requestTime = new TimeMe("AnalyticHandler.enumDims");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        SVSession session = SVSession.borrowSession(sid);

        try
        {
            // The session caches the dimension list per alias table. The data source is asked only
            // when no list is cached for this alias table, and its answer is cached for the next
            // call.
            EssMemberProperties[] mProp = session.getDimensionList(aliasTable);
            if(mProp == null)
            {
                mProp = this.datasource.listDimensions(sid, aliasTable);
                session.setDimensionList(mProp, aliasTable);

            }

            // If the cube view is not null, then we resolve the members of all the
            // dimensions that may contain positioned members from the cube view.
            if (enumMembers.getCubeView() != null)
            {
                // With a cube view, the listed dimension properties are replaced by the ones
                // CubeViewProcessor derives from the cube view's selections before they are
                // written.
                CubeViewProcessor	cubeViewProcessor = new CubeViewProcessor(this.datasource, enumMembers.getsID(), enumMembers.getCubeView());
                mProp = cubeViewProcessor.getDimPropertiesFor(mProp);
            }

            m_xmlResponse.writeEnumDimsResponse(mProp, aliasTable);
        }
        catch (EssException ex)
        {
            writeException(ex);
            throwSmartViewException(ex, "ENUMDIMS_EXCEPTION");
        }
        catch (Throwable ex)
        {
            writeException(ex);
        }
        finally
        {
            SVSession.returnSession(session);
        }

        requestTime.print();
    }


    /**
     * Enumerates the positioned members of the given dimension in the cube view. Each positioned member
     * is expanded; the members that could not be expanded are queried together afterwards.
     */
    private EssMemberProperties[] enumMemberHierachy(IApsDataSource datasource, String sid, QueryDescriptor cubeViewDescriptor, String dim, String alsTbl) throws Exception
    {
        // A dimension that the cube view does not mention yields an empty array, so the client
        // sees no members for it rather than the whole hierarchy.
        DimensionDescriptor dimDescriptor = cubeViewDescriptor.getDimensionDescriptorFor(dim);
        if (dimDescriptor == null)
        {
            return new EssMemberProperties[0];
        }

        Vector members = new Vector();
        Vector names = new Vector();

        // Each positioned member is first expanded through CubeViewProcessor. Members it cannot
        // expand (a null result) are collected and resolved together in one queryMembers call
        // after the loop, so the output holds the expanded members first and then the queried
        // ones.
        String[] positionedMembers = dimDescriptor.getMembers();

        for (int i=0; i < positionedMembers.length; i++)
        {
            // Expand the positioned member.
            EssMemberProperties[] mprop = CubeViewProcessor.getExpandedMemberPropertiesFor(datasource, sid, dim, positionedMembers[i], alsTbl, cubeViewDescriptor);

            if (mprop == null)
            {
                // Queue the members for querying them later.
                names.add(positionedMembers[i]);
            } else
            {
                for (int j = 0; j < mprop.length; j++)
                {
                    // Child counts are set to zero on every member returned here, so the response
                    // reports each of them with no children.
                    if (cubeViewDescriptor != null)
                        mprop[j].ulChildCount = 0;

                    members.add(mprop[j]);
                }
            }
        }

        String[] memberNames = new String[names.size()];
        names.toArray(memberNames);
        names.clear();

        // queryMembers is called even when no names were queued, in which case it receives an
        // empty array.
        EssMemberProperties[] mprop = datasource.queryMembers(sid, memberNames, alsTbl);

        if (mprop != null)
        {
            for(int i = 0; i < mprop.length; i++)
            {
                if (cubeViewDescriptor != null)
                    mprop[i].ulChildCount = 0;

                members.add(mprop[i]);
            }
        }

        EssMemberProperties[] allPositionedMembers = new EssMemberProperties[members.size()];
        members.toArray(allPositionedMembers);

        return allPositionedMembers;
    }

    /**
     * This enumerates all the members if no filter is given.
     * If the filter is given, then only those members fulfilling the
     * filter application are returned to Excel.
     */
    public void enumMembers(EnumMembersIn enumMembers) throws Exception
    {
        EssLogger.logDebug("Reached enumMembers");

        TimeMe requestTime = new TimeMe("AnalyticHandler.enumMembers");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        // Both flags go through getBooleanValue, so they must be numeric strings or null.
        boolean getMemberAttributes = getBooleanValue(enumMembers.getGetAtts());
        boolean allGenerations = getBooleanValue(enumMembers.getAllGenerations());
        // A request without a filter lists the dimension's hierarchy.
        String filter = enumMembers.getFilter() == null ? "Hierarchy" : enumMembers.getFilter().getName();

        //Resolve the alias value
        QueryDescriptor cubeView = enumMembers.getCubeView();
        String aliasTable = AnalyticUtil.getAliasTable(cubeView, enumMembers.getAlsTbl());
        // The resolved alias table is written back onto the request, because the hierarchy path
        // and the response writer both read it from there.
        enumMembers.setAlsTbl(aliasTable);

        if(cubeView != null && cubeView.getPreferences() != null)
        {
            try
            {
                // Sets whether zoom-in ancestors sit at the bottom. Any failure, such as
                // preferences without zoom-in or ancestor settings, is ignored and leaves the
                // request's setting unchanged.
                enumMembers.setIsAncestorBottom(cubeView.getPreferences().getZoomIn().getAncestor().equals("bottom"));
            }
            catch (Throwable t)
            {
            }
        }

        EssMemberProperties[] mProp = new EssMemberProperties[]{};

        // Hierarchy requests on a cube view are answered from the cube view's positioned members;
        // all other requests go to the data source.
        if(cubeView != null && filter.equals("Hierarchy"))
            mProp = enumMemberHierachy(this.datasource, enumMembers.getsID(), cubeView, enumMembers.getDim(), enumMembers.getAlsTbl());
        else
        {
            // Failures from the data source in this method are not caught and propagate to the
            // caller; only the final write is guarded.
            mProp = this.datasource.enumMembers(enumMembers);
            // Results of any filter other than DTS are cut down to what the cube view allows. The
            // unique names go into a descriptor for this dimension, validateDimension rewrites its
            // member list, and the kept names are mapped back to their properties.
            if(cubeView != null && !filter.equals("DTS"))
            {
                // The LinkedHashMap keeps the data source order and is keyed by unique name. A
                // repeated unique name keeps its first position but holds the properties put last.
                LinkedHashMap unresolvedMembers = new LinkedHashMap();

                int length = mProp.length;

                for(int i = 0; i < length; i++)
                    unresolvedMembers.put(mProp[i].szUniqueName, mProp[i]);

                CubeViewProcessor cubeViewProcessor = new CubeViewProcessor(this.datasource, enumMembers.getsID(), cubeView);
                DimensionDescriptor dimDescriptor = new DimensionDescriptor();
                dimDescriptor.setDim(enumMembers.getDim());

                Set keys = unresolvedMembers.keySet();
                String[] dimMembers = new String[keys.size()];
                keys.toArray(dimMembers);

                dimDescriptor.setMembers(dimMembers);
                cubeViewProcessor.validateDimension(dimDescriptor);
                dimMembers = dimDescriptor.getMembers();

                // A null member list after validation means nothing survived and gives an empty
                // result. Names the map does not hold are dropped, and output order follows the
                // validated list: returned A, B, C and validated C, A give C, A.
                if(dimMembers == null)
                    mProp = new EssMemberProperties[]{};
                else
                {
                    // Query Members and look up the members in the local cache of members.
                    Vector memberValues = new Vector();
                    for (int i=0; i < dimMembers.length; i++ )
                    {
                        Object memberInfo = unresolvedMembers.get(dimMembers[i]);
                        if (memberInfo != null) memberValues.add(memberInfo);
                    }

                    mProp = new EssMemberProperties[memberValues.size()];
                    memberValues.toArray(mProp);
                }
            }
        }

        try
        {
            m_xmlResponse.writeEnumMembers(mProp, enumMembers.getAlsTbl(), getMemberAttributes);
        }
        catch (Throwable t)
        {
            writeException(t);
        }

        requestTime.print();
    }

    public void validateQuery(RefreshGrid refreshGrid) throws Exception
    {
        EssLogger.logDebug("Reached validateQuery");

        TimeMe requestTime = new TimeMe("AnalyticHandler.validateQuery");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        try
        {
            QueryDescriptor queryDescriptor = refreshGrid.getCubeView();

            Preference preference = refreshGrid.getPreferences();

            // The preference's alias table is resolved against the cube view before validation.
            // validateQuery is called with false here and with true from validateCubeView.
            if(preference != null)
                preference.setAliasTableName(AnalyticUtil.getAliasTable(queryDescriptor, preference.getAliasTableName()));

            FreeFormGridOut freeFormGridOut = AnalyticFreeForm.validateQuery(datasource, refreshGrid, false);

            m_xmlResponse.writeValidateQueryResponse(refreshGrid.getSessionID(), freeFormGridOut);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "DOPROCESSFREEFORMGRID_EXCEPTION");
        }
        catch (SmartViewException e)
        {
            writeException(e);
        }
        catch (Throwable e)
        {
            writeException(e);
        }

        requestTime.print();
    }

    public void validateCubeView(RefreshGrid refreshGrid) throws Exception
    {
        EssLogger.logDebug("Reached validateQuery");

        TimeMe requestTime = new TimeMe("AnalyticHandler.validateQuery");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        try
        {

            QueryDescriptor queryDescriptor = refreshGrid.getCubeView();
            Preference preference = refreshGrid.getPreferences();

            if(preference != null)
            {
                // Cube views cannot show member names together with descriptions. Such a request
                // is refused with the localised message, while the log gets the system message for
                // the same key. The exception is caught below and written like any other
                // SmartViewException.
                if(GridLogic.getBooleanValueOf(preference.getIncludeDescriptionInLabel()))
                {
                    String message = MessageBundle.getMessage(MessageBundle.getBundle(RESOURCE_BASE, refreshGrid.getSessionID()), CUBEVIEW_MEMBERANDALIAS_NOT_SUPPORTED_KEY);
                    EssLogger.logError(RESOURCE_BASE, CUBEVIEW_MEMBERANDALIAS_NOT_SUPPORTED_KEY, null, "");
                    SmartViewException exception = new SmartViewException(0, message, "");
                    exception.setLogMessage(EssGeneralMessage.getSystemMessageString(CUBEVIEW_MEMBERANDALIAS_NOT_SUPPORTED_KEY,
                            EssGlobalStrings.NOARGS, 5));
                    throw exception;
                }
                else
                    preference.setAliasTableName(AnalyticUtil.getAliasTable(queryDescriptor, preference.getAliasTableName()));
            }

            FreeFormGridOut freeFormGridOut = AnalyticFreeForm.validateQuery(datasource, refreshGrid, true);

            m_xmlResponse.writeValidateCubeViewResponse(refreshGrid.getSessionID(), freeFormGridOut);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "DOPROCESSFREEFORMGRID_EXCEPTION");
        }
        catch (SmartViewException e)
        {
            writeException(e);
        }
        catch (Throwable e)
        {
            writeException(e);
        }

        requestTime.print();
    }

    public void executeQuery(QueryDescriptor queryDescriptor) throws Exception
    {
        EssLogger.logDebug("Reached executeQuery");

        // Unlike most operations here, executeQuery adds no start time to the outer request timer.
        TimeMe requestTime = new TimeMe("AnalyticHandler.executeQuery");

        try
        {
            // POV descriptors are flattened in place before the query runs. The returned grid is
            // checked by AnalyticUtil.validateGrid before it is written.
            CubeViewProcessor.flattenPOVDimensions(queryDescriptor.getPovs());
            Grid grid = datasource.executeQuery(queryDescriptor.getSessionID(), queryDescriptor);
            AnalyticUtil.validateGrid(grid, queryDescriptor.getSessionID());
            m_xmlResponse.writeExecuteQueryResponse(queryDescriptor.getSessionID(), grid);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "executeQuery_EXCEPTION");
        }
        catch (SmartViewException e)
        {
            writeException(e);
        }
        catch (Throwable e)
        {
            writeException(e);
        }

        requestTime.print();
    }


    /**
     * This method implements the logic behind retrieve Cube View.
     * If the data source advertises a default cube view, it is used; otherwise one is built
     * from the default grid. Expanded dimensions of usage type 0 get their usage value cleared.
     */
    public void doDefaultCubeView(DefaultGrid defaultGrid) throws Exception
    {
        EssLogger.logDebug("Reached doDefaultRetrieve");

        TimeMe requestTime = new TimeMe("AnalyticHandler.doDefaultRetrieve");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        try
        {
            SVSession session = SVSession.borrowSession(defaultGrid.getSessionID());

            // The outer timer is stored on the session only when this handler was built with one.
            if(this.requestTime != null)
                session.setRequestTime(this.requestTime);

            // Check whether the DefaultCubeview is supported or not.
            boolean	hasDefaultCubeviewGrid = false;
            // Scans the adhoc service names advertised for this session. Finding DefaultCubeView
            // selects the data source's own default cube view; otherwise AnalyticRefresh builds
            // one from the default grid.
            String[] adHopArray = datasource.getAvailableServices(defaultGrid.getSessionID()).getAdhoc();

            if(adHopArray != null)
            {
                for(int len = 0; len < adHopArray.length; len++)
                {
                    // This matches when the service name occurs in the literal after its leading
                    // bar, so "NonUniqueOutline" is found at index 1. The check only refuses a
                    // cube view for an Ralnetia data source. Because of the break below, only
                    // entries ahead of "DefaultCubeView" in the advertised list are tested.
                    if(datasource instanceof RalnetiaDataSource && "|NonUniqueOutline".indexOf(adHopArray[len], 1) > 0)
                    {
                        String message = MessageBundle.getMessage(MessageBundle.getBundle(RESOURCE_BASE, defaultGrid.getSessionID()), CUBEVIEW_NONUNIQUE_NOT_SUPPORTED_KEY);
                        EssLogger.logError(RESOURCE_BASE, CUBEVIEW_NONUNIQUE_NOT_SUPPORTED_KEY, null, "");
                        SmartViewException exception = new SmartViewException(0, message, "");
                        exception.setLogMessage(EssGeneralMessage.getSystemMessageString(CUBEVIEW_NONUNIQUE_NOT_SUPPORTED_KEY,
                            EssGlobalStrings.NOARGS, 5));
                        throw exception;
                    }

                    if(adHopArray[len].equals("DefaultCubeView"))
                    {
                        hasDefaultCubeviewGrid = true;
                        break;
                    }
                }
            }

            Grid grid = null;

            if(hasDefaultCubeviewGrid)
            {
                String aliasTable = AnalyticUtil.getAliasTable(defaultGrid);
                grid = (Grid)datasource.getDefaultCubeView(defaultGrid, aliasTable);
            }
            else
                grid = AnalyticRefresh.getDefaultCubeView(this.datasource, defaultGrid);

            // For dimensions of usage type 0 that are marked expanded ("1"), the usage value is
            // cleared before the grid is written. Other dimensions are left as returned.
            Dimension[] record = grid.getDimensionsOfUsageType((short) 0);

            if(record != null)
            {
                for(int len = 0; len < record.length; len++)
                {
                    Dimension r = record[len];
                    UsageType u = r.getUsage();

                    if(r.getExpanded().equals("1"))
                        u.setValue("");
                }
            }

            m_xmlResponse.writeDoDefaultCubeViewResponse(defaultGrid.getSessionID(), grid);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "DEFAULTRETRIEVE_EXCEPTION");
        }
        catch (SmartViewException e)
        {
            writeException(e);
        }
        catch (Throwable e)
        {
            writeException(e);
        }

        requestTime.print();
    }

    public void enumAliasTables(String sid) throws Exception
    {
        EssLogger.logDebug("Reached enumAliasTables");

        TimeMe requestTime = new TimeMe("AnalyticHandler.enumAliasTables");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        String[]	aliasTables = null;
        String activeAliasTable = null;
        Locale locale = null;

        try
        {
            SVSession session = SVSession.borrowSession(sid);
            // The locale is only used for the response. If the session lookup fails with an
            // EssException, the locale stays null and the tables are still listed.
            locale = session.getLocale();
        }
        catch (EssException e)
        {
        }

        try
        {
            aliasTables = datasource.listAliasTables(sid);
            activeAliasTable = datasource.getActiveAliasTable(sid);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "ENUMALIASTABLE_EXCEPTION");
        }
        catch (Throwable e)
        {
            writeException(e);
        }
        finally
        {
            // The finally block writes the alias-table response even after a failure, with null
            // tables and a null active table, so the client can receive both the exception and
            // this response.
            m_xmlResponse.writeEnumAliasTablesResponse(aliasTables, activeAliasTable, locale);
        }
        requestTime.print();
    }


    public void doAuditTrail(String sid) throws Exception
    {
        EssLogger.logDebug("Reached doAuditTrail");
        return;
    }


    /**
     * This method implements the logic behind retrieve data.
     */
    public void doDefaultRetrieve(DefaultGrid defaultGrid) throws Exception
    {
        EssLogger.logDebug("Reached doDefaultRetrieve");

        TimeMe requestTime = new TimeMe("AnalyticHandler.doDefaultRetrieve");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        try
        {
            // The session is borrowed only to attach the outer timer, so untimed requests skip it.
            if (this.requestTime != null)
            {
                SVSession session = SVSession.borrowSession(defaultGrid.getSessionID());
                session.setRequestTime(this.requestTime);
            }

            // Grid construction is delegated to AnalyticLogic.getDefaultGrid. This method only
            // attaches the timer and writes the grid.
            Grid grid = AnalyticLogic.getDefaultGrid(this.datasource, defaultGrid);
            m_xmlResponse.writeDoDefaultRetrieveResponse(defaultGrid.getSessionID(), grid);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "DEFAULTRETRIEVE_EXCEPTION");
        }
        catch (SmartViewException ex)
        {
            writeException(ex);
        }
        catch (Throwable e)
        {
            writeException(e);
        }

        requestTime.print();
    }


    /**
     * This method handles the logic for Refresh.
     */
    public void doRefresh(RefreshGrid refreshGrid) throws Exception
    {
        EssLogger.logDebug("Reached doRefresh");

        TimeMe requestTime = new TimeMe("AnalyticHandler.doRefresh");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        try
        {
            if (this.requestTime != null)
            {
                SVSession session = SVSession.borrowSession(refreshGrid.getSessionID());
                session.setRequestTime(this.requestTime);
            }

            // A new AnalyticLogic is created for every refresh request, and the refreshed grid is
            // written under the request's session ID.
            AnalyticLogic logic = new AnalyticLogic();
            Grid grid = logic.refreshGrid(datasource, refreshGrid);
            m_xmlResponse.writeDoRefreshResponse(refreshGrid.getSessionID(), grid);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "DOREFRESH_EXCEPTION");
        }
        catch (SmartViewException ex)
        {
            writeException(ex);
        }
        catch (Throwable e)
        {
            writeException(e);
        }

        requestTime.print();
    }

    /**
     * This handles the logic and user selections for zoom in.
     */
    public void doZoomin(ZoomGrid zoomGrid) throws Exception
    {
        EssLogger.logDebug("Reached doZoomin");

        TimeMe requestTime = new TimeMe("AnalyticHandler.doZoomin");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        if (this.requestTime != null)
        {
            SVSession session = SVSession.borrowSession(zoomGrid.getSessionID());
            session.setRequestTime(this.requestTime);
        }

        // The zoom itself runs outside the try block, so its failures propagate to the caller
        // instead of being written to the response; only writing the result is guarded.
        AnalyticLogic logic = new AnalyticLogic();
        Grid grid = logic.zoomInGrid(datasource, zoomGrid);

        try
        {
            m_xmlResponse.writeDoZoominResponse(zoomGrid.getSessionID(), grid);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "DOZOOMIN_EXCEPTION");
        }
        catch (SmartViewException ex)
        {
            writeException(ex);
        }
        catch (Throwable e)
        {
            writeException(e);
        }

        requestTime.print();
    }

    /**
     * This is the zoom out function.
     */
    public void doZoomout(ZoomGrid zoomGrid) throws Exception
    {
        EssLogger.logDebug("Reached doZoomout");

        TimeMe requestTime = new TimeMe("AnalyticHandler.doZoomout");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        if (this.requestTime != null)
        {
            SVSession session = SVSession.borrowSession(zoomGrid.getSessionID());
            session.setRequestTime(this.requestTime);
        }

        AnalyticLogic logic = new AnalyticLogic();
        // As in doZoomin, the zoom runs before the try block, so only failures while writing the
        // grid reach the handlers below.
        Grid grid = logic.zoomOutGrid(datasource, zoomGrid);
        try
        {
            m_xmlResponse.writeDoZoomOutResponse(zoomGrid.getSessionID(), grid);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "DOZOOMOUT_EXCEPTION");
        }
        catch (SmartViewException ex)
        {
            writeException(ex);
        }
        catch (Throwable e)
        {
            writeException(e);
        }

        requestTime.print();
    }

    /**
     * This method will pivot the grid.
     */
    public void doPivot(PivotGrid pivotGrid) throws Exception
    {
        EssLogger.logDebug("Reached doPivot");

        TimeMe requestTime = new TimeMe("AnalyticHandler.doPivot");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        if (this.requestTime != null)
        {
            SVSession session = SVSession.borrowSession(pivotGrid.getSessionID());
            session.setRequestTime(this.requestTime);
        }

        AnalyticLogic logic = new AnalyticLogic();
        // The pivot is computed outside the try block; an exception from AnalyticLogic.pivotGrid
        // reaches the caller directly.
        Grid grid = logic.pivotGrid(datasource, pivotGrid);
        try
        {
            m_xmlResponse.writeDoPivotResponse(pivotGrid.getSessionID(), grid);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "DOPIVOT_EXCEPTION");
        }
        catch (SmartViewException ex)
        {
            writeException(ex);
        }
        catch (Throwable e)
        {
            writeException(e);
        }

        requestTime.print();
    }

    /**
     * This method handles the POV selection from the user.
     * If a user makes a POV selection on the grid and wants to pull back some data,
     * then this is the method used to add the new POV to the grid and pull back data
     * for only that member.
     */
    public void doPOVToGrid(POVToGrid povToGrid) throws Exception
    {
        EssLogger.logDebug("Reached doPOVToGrid");

        TimeMe requestTime = new TimeMe("AnalyticHandler.doPOVToGrid");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        if (this.requestTime != null)
        {
            SVSession session = SVSession.borrowSession(povToGrid.getSessionID());
            session.setRequestTime(this.requestTime);
        }

        Grid grid = null;
        AnalyticLogic logic = new AnalyticLogic();
        // The POV change is applied outside the try block, so only errors from writing the
        // resulting grid are written to the response.
        grid = logic.POVToGrid(datasource, povToGrid);

        try
        {
            m_xmlResponse.writeDoPOVToGridResponse(povToGrid.getSessionID(), grid);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "DOPOVTOGRID_EXCEPTION");
        }
        catch (SmartViewException ex)
        {
            writeException(ex);
        }
        catch (Throwable e)
        {
            writeException(e);
        }

        requestTime.print();
    }

    /**
     * This method moves the dimensions between the grid and the POV.
     */
    public void doGridToPOV(GridToPOV gridToPOV) throws Exception
    {
        EssLogger.logDebug("Reached doGridToPOV");

        TimeMe requestTime = new TimeMe("AnalyticHandler.doGridToPOV");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        if (this.requestTime != null)
        {
            SVSession session = SVSession.borrowSession(gridToPOV.getSessionID());
            session.setRequestTime(this.requestTime);
        }

        GridToPOVOut	gridToPOVOut = null;
        AnalyticLogic logic = new AnalyticLogic();
        // AnalyticLogic.GridToPOV returns a general object that is cast to GridToPOVOut. The call
        // sits outside the try block, so its failures, including a failed cast, propagate to the
        // caller.
        gridToPOVOut = (GridToPOVOut) logic.GridToPOV(datasource, gridToPOV);

        try
        {
            m_xmlResponse.writeDoGridToPOVResponse(gridToPOV.getSessionID(), gridToPOVOut);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "DOGRIDTOPOV_EXCEPTION");
        }
        catch (SmartViewException ex)
        {
            writeException(ex);
        }
        catch (Throwable e)
        {
            writeException(e);
        }

        requestTime.print();
    }

    /**
     * This method handles the logic for Freeform grid. Given an expression, Ralnetia
     * requires that its parsed and then the members' information returned to Smart View
     * so that it can color the members and send to Ralnetia for processing the actual grid.
     */
    public void doProcessFreeFormGrid(FreeFormGrid freeFormGrid) throws Exception
    {
        EssLogger.logDebug("Reached doProcessFreeFormGrid");

        TimeMe requestTime = new TimeMe("AnalyticHandler.doProcessFreeFormGrid");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        try
        {
            String sessionID = freeFormGrid.getSessionID();
            if (this.requestTime != null)
            {
                SVSession session = SVSession.borrowSession(sessionID);
                session.setRequestTime(this.requestTime);
            }

            // With a cube view, a dimension list is built with one entry per row, column and POV
            // dimension, each naming the first member of its descriptor as its POV. It replaces
            // the grid's dims only when the cube view has no fields.
            QueryDescriptor queryDescriptor = freeFormGrid.getCubeView();

            if (queryDescriptor != null)
            {
                // Without preferences the alias table stays "none" and no preference is updated.
                String aliasTable = "none";

                Preference preference = freeFormGrid.getPreferences();

                if(preference != null)
                {
                    String userSpecifiedAliasTable = preference.getAliasTableName();
                    aliasTable = AnalyticUtil.getAliasTable(queryDescriptor, userSpecifiedAliasTable);
                    preference.setAliasTableName(aliasTable);
                }

                Vector dims = new Vector();
                Vector dimensionArray = queryDescriptor.getRows();

                // Expand the dimensions.
                CubeViewProcessor.expandDimensions(this.datasource, sessionID, aliasTable, dimensionArray);

                for (Iterator rowIterator = dimensionArray.iterator(); rowIterator.hasNext();)
                {
                    DimensionDescriptor dimensionDescriptor = (DimensionDescriptor) rowIterator.next();

                    Dimension dimension = new Dimension();
                    dimension.setName(dimensionDescriptor.getDim());
                    // expandDimensions runs before this loop, so the first member is taken from
                    // the expanded list.
                    dimension.setPov(dimensionDescriptor.getMembers()[0]);
                    dims.add(dimension);
                }

                dimensionArray = queryDescriptor.getCols();
                // Expand the dimensions.
                CubeViewProcessor.expandDimensions(this.datasource, sessionID, aliasTable, dimensionArray);

                for (Iterator colIterator = dimensionArray.iterator(); colIterator.hasNext();)
                {
                    DimensionDescriptor dimensionDescriptor = (DimensionDescriptor) colIterator.next();

                    Dimension dimension = new Dimension();
                    dimension.setName(dimensionDescriptor.getDim());
                    dimension.setPov(dimensionDescriptor.getMembers()[0]);
                    dims.add(dimension);
                }

                // Duplicate the member selection information into a POV dimensions vector.
                // Expand the POV that contains attributes and attribute dimensions to their
                // correct hierarchical positions in the outline. For instance, a dimension Product
                // that contains a POV member Caffeinated "Yes" should be
                // flattened to Product.Food.200 Series.Espresso.Caffeinated "Yes"
                //
                // Copy the POV dimension selections.
                Vector povDimensionArray = queryDescriptor.getPovs();
                // POV descriptors are copied with clone1, and the flattening below is applied to
                // the copies held in copyPOV.
                Vector copyPOV = new Vector(povDimensionArray.size());

                for (Iterator povIterator = povDimensionArray.iterator(); povIterator.hasNext();)
                {
                    DimensionDescriptor posDescriptor = (DimensionDescriptor) povIterator.next();
                    copyPOV.add(posDescriptor.clone1());
                }

                // The attributes in the POV need to be expanded.
                CubeViewProcessor.flattenPOVDimensions(copyPOV);
                CubeViewProcessor.flattenDimensions(this.datasource, sessionID, aliasTable, copyPOV);

                for (Iterator povIterator = copyPOV.iterator(); povIterator.hasNext();)
                {
                    DimensionDescriptor dimDescr = (DimensionDescriptor) povIterator.next();

                    Dimension dimension = new Dimension();
                    dimension.setName(dimDescr.getDim());
                    dimension.setPov(dimDescr.getMembers()[0]);
                    dims.add(dimension);
                }
                copyPOV.clear();

                Vector fields = queryDescriptor.getFields();
                // Dims are applied only for a cube view with null or empty fields. With fields,
                // the request's own dims reach processFreeFormGrid unchanged.
                boolean	applyPOV = fields == null || fields.isEmpty();
                if(applyPOV)
                    freeFormGrid.setDims(dims);
            }

            // Runs for every request, with or without a cube view.
            FreeFormGridOut freeFormGridOut = AnalyticFreeForm.processFreeFormGrid(datasource, freeFormGrid);
            m_xmlResponse.writeDoProcessFreeFormGridResponse(sessionID, freeFormGridOut);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "DOPROCESSFREEFORMGRID_EXCEPTION");
        }
        catch (SmartViewException e)
        {
            writeException(e);
        }
        catch (Throwable e)
        {
            writeException(e);
        }

        requestTime.print();
    }


    /**
     * This method performs the logic behind getting the value for the formula, whether typed in or copied
     * from Excel directly.
     */
    public void doGetValue(FormulaIn formulaIn) throws Exception
    {
        EssLogger.logDebug("Reached doGetValue");

        TimeMe requestTime = new TimeMe("AnalyticHandler.doGetValue");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        FormulaOut formulaOut = null;
        AnalyticLogic logic = new AnalyticLogic();
        // The value lookup runs outside the try block, and its result is cast to FormulaOut;
        // failures in either step propagate to the caller.
        formulaOut = (FormulaOut) logic.getValue(datasource, formulaIn);

        try
        {
            m_xmlResponse.writeDoGetValueResponse(formulaIn.getSessionID(), formulaOut);
        }
        catch (EssException eme)
        {
            // EssException and other Throwables go straight to the response writer, without the
            // monitoring object that writeException adds; only SmartViewException uses
            // writeException.
            m_xmlResponse.writeException(eme);
            throwSmartViewException(eme, "GETVALUE_EXCEPTION");
        }
        catch (SmartViewException smve)
        {
            writeException(smve);
        }
        catch (Throwable e)
        {
            m_xmlResponse.writeException(e);
        }

        requestTime.print();
    }

    /**
     * Parses the value as an integer and returns true only for 1. Examples: "1" and "01" give
     * true, "0" and "2" give false, null gives false. A non-numeric string such as "true" throws
     * NumberFormatException to the caller.
     */
    public static boolean getBooleanValue(String value)
    {
        boolean b = false;

        if (value != null)
        {
            Integer i = new Integer(value);

            if (i.toString().equalsIgnoreCase("1"))
                b = true;
            else
                b = false;
        }

        return b;
    }

    /**
     * Logs the exception unless its code is USER_AUTHENTICATION_NEEDED_CODE. It throws nothing, so
     * the caller carries on to print its timer.
     */
    public void throwSmartViewException(EssException e, String e1) throws Exception
    {
        if(e.getCode() != USER_AUTHENTICATION_NEEDED_CODE)
        {
            EssLogger.writeException(e);
        }
    }

    /**
     * The monitoring object is written first, then the exception itself. Logging follows for
     * everything except an EssException with USER_AUTHENTICATION_NEEDED_CODE, so a Throwable of
     * any other type is logged every time.
     */
    public void writeException(Throwable t) throws Exception
    {
        m_xmlResponse.writeMonitoringObject(t);
        boolean	insufficientCredentials = false;
        m_xmlResponse.writeException(t);

        if (t instanceof EssException)
        {
            insufficientCredentials = ((EssException)t).getCode() == USER_AUTHENTICATION_NEEDED_CODE;
        }

        if (!insufficientCredentials)
            EssLogger.writeException(t);
    }

    /**
     * Records startOfProcessingTime under the label on the outer timer. A null timer, as on
     * handlers built without one, makes this a no-op, which lets every operation call it
     * unconditionally.
     */
    public static void addTimeStamp(TimeMe request, String requestName, long startOfProcessingTime)
    {
        if (request != null)
            request.addTimeStamp(requestName, startOfProcessingTime);
    }

    /**
     * Enumerates focus filters for the current cube.
     */
    public void enumFilters(String sid, String a, String dataSourceName) throws Exception
    {
        EssLogger.logDebug("Reached enumFilters");

        TimeMe requestTime = new TimeMe("AnalyticHandler.enumFilters");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        try
        {
            // With a null data source name or any name other than "smsboundary", the data source's
            // filters are written unchanged.
            Filter filters[] = this.datasource.enumFilters(sid, a);
            Filter[] sharedFilters = CubeViewProcessor.CUBEVIEW_FILTERS;

            // If the Data Source name is smsboundary, then return a matching set of CubeView supported set of filters.
            if(dataSourceName != null && dataSourceName.equals("smsboundary"))
            {
                // Enumerate the common set of filters between the sets of filters advertised by the datasource and SmartView.
                Hashtable dataSourceFilters = new Hashtable();
                // For "smsboundary" the result is the intersection of the data source's filters
                // and CUBEVIEW_FILTERS, by name, in CUBEVIEW_FILTERS order and using its Filter
                // objects. Example: data source A, B, C and shared list B, D, A give B, A.
                for(int i = 0; i < filters.length; i++)
                    dataSourceFilters.put(filters[i].getName(), filters[i]);

                Vector matchingSharedFilters = new Vector();
                for(int i = 0; i < sharedFilters.length; i++)
                    if(dataSourceFilters.containsKey(sharedFilters[i].getName()))
                        matchingSharedFilters.add(sharedFilters[i]);

                filters = new Filter[matchingSharedFilters.size()];
                matchingSharedFilters.toArray(filters);
            }

            m_xmlResponse.writeEnumFiltersResponse(filters);
        }
        catch (EssException eme)
        {
            m_xmlResponse.writeException(eme);
        }
        catch (Throwable e)
        {
            m_xmlResponse.writeException(e);
        }

        requestTime.print();
    }
    public void queryMembers(String sid, String a, String b, String c, String d, String e, String f) throws Exception {
    }
    public void enumChildren(EnumMembersIn enumChildren) throws Exception
    {
        EssLogger.logDebug("Reached enumChildren");

        // Unlike most operations here, this one adds no start time to the outer request timer.
        TimeMe requestTime = new TimeMe("AnalyticHandler.enumChildren");

        String sid = enumChildren.getsID();
        String dim = enumChildren.getDim();
        String pars = enumChildren.getParent();
        String getAtt = enumChildren.getGetAtts();
        QueryDescriptor cubeViewDescriptor = enumChildren.getCubeView();
        String aliasTable = AnalyticUtil.getAliasTable(cubeViewDescriptor, enumChildren.getAlsTbl());

        // Attributes are requested for any numeric value other than zero: "0" and "00" give false,
        // "1" or "5" give true, and null gives false. Non-numeric text throws
        // NumberFormatException before the try block.
        boolean getAttributes = false;
        if (getAtt != null)
        {
            Integer i = new Integer(getAtt);

            if (i.toString().equalsIgnoreCase("0"))
                getAttributes = false;
            else
                getAttributes = true;
        }

        try
        {
            // The raw getAtt string goes to the data source, while the parsed flag is what the
            // writer receives.
            EssMemberProperties[] propertyArray = datasource.enumChildren(sid, dim, pars, getAtt, aliasTable);

            // If the cube view descriptor is not null, then we want to make sure that the children returned by the data source
            // are within the cube view's selections by including the common member.
            if(cubeViewDescriptor != null)
            {
                // Children are filtered against the cube view as in enumMembers: keyed by unique
                // name, validated as one dimension descriptor, then mapped back in validated
                // order, with an empty result when validation leaves no members.
                LinkedHashMap unresolvedMembers = new LinkedHashMap();

                int length = propertyArray.length;

                for(int i = 0; i < length; i++)
                    unresolvedMembers.put(propertyArray[i].szUniqueName, propertyArray[i]);

                // Resolve the local cube view selections with the potential intersections from the datasource.
                // Then return the matching local members collection.
                CubeViewProcessor cubeViewProcessor = new CubeViewProcessor(this.datasource, enumChildren.getsID(), cubeViewDescriptor);
                DimensionDescriptor dimDescriptor = new DimensionDescriptor();
                dimDescriptor.setDim(enumChildren.getDim());

                Set keys = unresolvedMembers.keySet();
                String[] dimMembers = new String[keys.size()];
                keys.toArray(dimMembers);

                dimDescriptor.setMembers(dimMembers);
                cubeViewProcessor.validateDimension(dimDescriptor);
                dimMembers = dimDescriptor.getMembers();

                if(dimMembers == null)
                    propertyArray = new EssMemberProperties[]{};
                else
                {
                    // Query Members and look up the members in the local cache of members.
                    Vector memberValues = new Vector();
                    for (int i=0; i < dimMembers.length; i++ )
                    {
                        Object memberInfo = unresolvedMembers.get(dimMembers[i]);
                        if (memberInfo != null) memberValues.add(memberInfo);
                    }

                    propertyArray = new EssMemberProperties[memberValues.size()];
                    memberValues.toArray(propertyArray);
                }
            }

            m_xmlResponse.writeEnumChildren(propertyArray, aliasTable, getAttributes);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "ENUMCHILDREN_EXCEPTION");
        }
        catch (Throwable e)
        {
            writeException(e);
        }

        requestTime.print();
    }
    public void enumAliases(String sid, String a, String b, String c) throws Exception {
    }
    public void findMember(FindMemberIn findMember) throws Exception
    {
        EssLogger.logDebug("Reached findMember");
        TimeMe requestTime = new TimeMe("AnalyticHandler.findMember");

        QueryDescriptor cubeView = findMember.getCubeView();
        findMember.setAlsTbl(AnalyticUtil.getAliasTable(cubeView, findMember.getAlsTbl()));

        // The session is borrowed and handed back at once, before the search runs.
        SVSession session = SVSession.borrowSession(findMember.getsID());
        SVSession.returnSession(session);
        EssMemberProperties[] reqMbr = new EssMemberProperties[]{};
        // A failed search is written as an exception and no member response is produced.
        try
        {
            reqMbr = this.datasource.findMember(findMember);
        }
        catch (Exception e)
        {
            writeException(e);
            requestTime.print();
            return;
        }

        String[] ancestors = null;
        String[] level = null;
        if(reqMbr != null)
        {
            ancestors = new String[reqMbr.length];
            level = new String[reqMbr.length];
        }

        try
        {
            // Each found member yields an ancestor string made of the dimension, a bar and the
            // member name under the alias table, and a level string made of "0", a bar and the
            // generation minus one. Example: dimension Product and member Cola in generation 3
            // give "Product|Cola" and "0|2".
            for (int i = 0; i < reqMbr.length; i++)
            {
                String ancestorInfo = "";
                String toStore = "";
                ancestorInfo = ancestorInfo + findMember.getDim() + "|";
                toStore = toStore + "0" + "|";
                ancestorInfo = ancestorInfo + GridPrimitives.getMemberName(reqMbr[i], findMember.getAlsTbl());
                toStore = toStore + (reqMbr[i].usGen - 1);
                ancestors[i] = ancestorInfo.equals("") ? GridPrimitives.getMemberName(reqMbr[i], findMember.getAlsTbl()) : ancestorInfo;
                level[i] = toStore.equals("") ? (new Integer(reqMbr[i].usGen - 1)).toString() : toStore;
            }
            m_xmlResponse.writeFindMemberResponse(ancestors, level);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "FINDMEMBER_EXCEPTION");
        }
        catch (Throwable e)
        {
            writeException(e);
        }
        requestTime.print();
    }

    public void validateMembers(ValidateMembersIn validateMembers) throws Exception
    {
        EssLogger.logDebug("Reached validateMembers");
        TimeMe requestTime = new TimeMe("RalnetiaProvider.validateMembers");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        String sid = validateMembers.getSID();
        String dim = validateMembers.getDim();
        String mbrs = validateMembers.getMbrs();
        String alsTbl = validateMembers.getAlsTbl();

        QueryDescriptor cubeViewDescriptor = validateMembers.getCubeView();
        CubeViewProcessor cubeViewProcessor = new CubeViewProcessor(this.datasource, sid, cubeViewDescriptor);


        // The dimension name itself is queried to learn its szDimName, which each validated member
        // must share. This call is outside the try block, so its failure propagates.
        EssMemberProperties[] memberProperties = datasource.queryMembers(sid, new String[]{dim}, alsTbl);
        String[] members = SvUtil.getArray(mbrs);
        String[] memberLabels = null;

        try
        {
            if (members != null)
            {
                memberLabels = new String[members.length];

                // Members are queried one at a time. The label is "1" when a member is found,
                // passes getMemberPropertiesFor for the cube view and belongs to the requested
                // dimension, and "0" otherwise; the dimension check is skipped when either side is
                // empty. If mbrs yields no array, a null label array is written.
                for (int i = 0; i < members.length; i++)
                {
                    EssMemberProperties[] mp = datasource.queryMembers(sid, new String[]{members[i]}, alsTbl);

                    if(mp != null)
                    {
                        mp = cubeViewProcessor.getMemberPropertiesFor(mp);

                        if(mp != null && mp.length > 0 && mp[0] != null && memberProperties != null && memberProperties.length > 0 && memberProperties[0] != null)
                        {
                            if (mp[0].szDimName.equals(memberProperties[0].szDimName) == false)
                            {
                                mp = null;
                            }
                        }
                    }

                    if(mp != null)
                    {
                        memberLabels[i] = "1";
                    }
                    else
                        memberLabels[i] = "0";
                }
            }

            m_xmlResponse.writeValidateMembersResponse(memberLabels);
        }
        catch (EssException e)
        {
            writeException(e);
            throwSmartViewException(e, "VALIDATEMEMBERS_EXCEPTION");
        }
        catch (Throwable e)
        {
            writeException(e);
        }

        requestTime.print();
    }

    public void doValidateGrid(RefreshGrid grid) throws Exception {
    }

    public void doWriteBack(RefreshGrid grid) throws Exception
    {
        EssLogger.logDebug("Reached doWriteBack");

        TimeMe requestTime = new TimeMe("AnalyticHandler.doWriteBack");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        try
        {
            if (this.requestTime != null)
            {
                SVSession session = SVSession.borrowSession(grid.getSessionID());
                session.setRequestTime(this.requestTime);
            }

            Grid datagrid = grid.getGrid();
            QueryDescriptor	cubeView = grid.getCubeView();
            // Preferences from the cube view replace the request's preferences before they are
            // copied onto the data grid, so the grid passed to writeBack carries the cube view's
            // preferences when one is present.
            if(cubeView != null)
                grid.setPreferences(cubeView.getPreferences());

            datagrid.setPreferences(grid.getPreferences());

            Grid writeBackGrid = (Grid)datasource.writeBack(grid.getSessionID(), datagrid);
            m_xmlResponse.writeDoWritebackResponse(grid.getSessionID(), writeBackGrid);
        }
        catch (Throwable t)
        {
            // Every failure, EssException included, takes this one path; throwSmartViewException
            // is not called here.
            writeException(t);
        }

        requestTime.print();
    }

    public void doCalculate(CalculateGrid grid) throws Exception {
    }

    public void doGetTxts(FormulaIn formulaIn) throws Exception {
    }
    public void doSetValue(FormulaSetIn formulaSetIn) throws Exception {
    }
    public void doSetTxts(FormulaSetIn formulaSetIn) throws Exception {
    }

    public void doGetDrillThroughReports(DTIn dtInfo) throws Exception
    {
        EssLogger.logDebug("Reached doGetDrillThroughReports");
        TimeMe requestTime = new TimeMe("AnalyticHandler.doGetDrillThroughReports");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        try
        {
            // EssException and other failures are written directly to the response, without
            // writeException's monitoring object; a SmartViewException goes through
            // writeException.
            DTOut dtOut = datasource.getDrillThroughReports(dtInfo);
            m_xmlResponse.writeDoGetDrillThroughReportsResponse(dtInfo.getSessionID(), dtOut);
        }
        catch (EssException e)
        {
            m_xmlResponse.writeException(e);
            throwSmartViewException(e, "doGetDrillThroughReports_EXCEPTION");
        }
        catch (SmartViewException se)
        {
            writeException(se);
        }
        catch (Throwable e)
        {
            m_xmlResponse.writeException(e);
        }

        requestTime.print();
    }

    public void doExecuteDTReport(DTExecuteReportIn dtInfo) throws Exception
    {
        // The log text and timer name match doGetDrillThroughReports, so timings for both
        // operations appear under one name.
        EssLogger.logDebug("Reached doGetDrillThroughReports");
        TimeMe requestTime = new TimeMe("AnalyticHandler.doGetDrillThroughReports");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        try
        {
            DTExecuteReportOut dtOut = datasource.executeDTReport(dtInfo);
            m_xmlResponse.writeDoExecuteDTReportResponse(dtInfo.getSessionID(), dtOut);
        }
        catch (EssException e)
        {
            m_xmlResponse.writeException(e);
            throwSmartViewException(e, "doExecuteDTReports_EXCEPTION");
        }
        catch (SmartViewException se)
        {
            writeException(se);
        }
        catch (Throwable e)
        {
            m_xmlResponse.writeException(e);
        }

        requestTime.print();
    }

    public void doEnumBusinessRules(String sid, String b) throws Exception
    {
        EssLogger.logDebug("Reached doEnumBusinessRules");
        TimeMe requestTime = new TimeMe("AnalyticHandler.doEnumBusinessRules");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        requestTime.print();
    }
    public void doEnumRunTimePrompts(String a, String b, String c, String d, String e) throws Exception {
    }

    public void doLaunchBusinessRule(String sid, String appName, String c, String ruleName, Object parameters, Object e) throws Exception
    {
        EssLogger.logDebug("Reached doLaunchBusinessRule");
        TimeMe requestTime = new TimeMe("AnalyticHandler.doLaunchBusinessRule");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        try
        {
            // parameters must be a Vector. Any other type makes the cast fail, and the
            // ClassCastException is written to the response as a general Throwable.
            EssCalcStatus calcStatus = datasource.launchBusinessRule(sid, appName, c, ruleName, (Vector)parameters);
            m_xmlResponse.writeLaunchBusinessRulesResponse(calcStatus);
        }
        catch (EssException ee)
        {
            m_xmlResponse.writeException(ee);
            throwSmartViewException(ee, "doLaunchBusinessRule_EXCEPTION");
        }
        catch (SmartViewException se)
        {
            writeException(se);
        }
        catch (Throwable t)
        {
            m_xmlResponse.writeException(t);
        }

        requestTime.print();
    }

    public void doExecuteCalcScriptAsString(String a, String b, String c) throws Exception {
    }
    public void doGetCalcScriptAsString(String a, String b, String c) throws Exception {
    }
    public void doGetBusinessRuleStatus(String a, String b) throws Exception {
    }
    public void doKill(String a) throws Exception {
    }

    public void doChangePassword(String sid, String user, String newPswd, String oldPswd, String server) throws Exception
    {
        // The data source takes the server first and the old password before the new one.
        // Exceptions here are not caught and go straight to the caller.
        datasource.changePassword(sid, server, user, oldPswd, newPswd);
        m_xmlResponse.writeDoChangePasswordResponse(sid);
    }
    public void getDimensionsInfo(Query query) throws Exception {
        EssLogger.logDebug("Reached getDimensionsInfo");
        TimeMe requestTime = new TimeMe("AnalyticHandler.getDimensionsInfo");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        try
        {
            // Delegates to AnalyticLogic, and the query options are passed to the writer along
            // with the returned member information. EssException has no separate handler here and
            // takes the Throwable path, so it is not logged a second time.
            MemberInfos membersInfo = new AnalyticLogic().getDimensionsInfo(datasource, query);
            m_xmlResponse.writeGetDimensionsInfo(query.getSessionID(), membersInfo, query.getOptions());
        }
        catch (SmartViewException e)
        {
            writeException(e);
        }
        catch (Throwable t)
        {
            writeException(t);
        }

        requestTime.print();
    }

    public void logout(String sid) throws Exception
    {
        // No timing, response or exception handling: the data source call is made directly and any
        // failure propagates.
        datasource.logout(sid);
    }

    public void getSSOToken(String sid, String userName, String password, String cubeType)  throws Exception
    {
        EssLogger.logDebug("Reached getSSOToken");
        TimeMe requestTime = new TimeMe("RalnetiaProvider.getSSOToken");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        try
        {
            // The session is returned only after the token has been obtained, and the token is
            // written as returned.
            SVSession session = SVSession.borrowSession(sid);
            String ssoToken = datasource.getSSOToken(sid, userName, password, cubeType);
            SVSession.returnSession(session);

            m_xmlResponse.writeGetSSOTokenResponse(ssoToken);
        }
        catch (EssException ee)
        {
            writeException(ee);
            throwSmartViewException(ee, "GETSSOTOKEN_EXCEPTION");
        }
        catch (Throwable t)
        {
            writeException(t);
        }

        requestTime.print();
    }
    public void queryMembersInfo(MemberQuery mq) throws Exception {
    }
    public void doGetLayerNames(String a, String b, String c, String d) throws Exception {
    }
    public void doQueryGenerationInfo(String a, String b, String c) throws Exception {
    }
    public void doGetServerVersion(String a) throws Exception {
    }
    public void doGetOutlineInfo(String a) throws Exception {
    }
    public void doGetAncestsor(String a, String b, String c, String d) throws Exception {
    }
    public void doGetSubVar(String a, String b, String c, String d) throws Exception {
    }
    public void doSetSubVar(String a, String b, String c, String d, String e) throws Exception {
    }
    public void doDeleteCalc(String a, String b, String c, String d) throws Exception {
    }
    public void executeMDXQuery(String a, String b, String c, String d, String e, String f, String g) throws Exception {
    }
    public void previewReport(QueryDescriptor cubeViewDescriptor) throws Exception {
    }
    public void doGetVADimsWithAssocIndepMbrs(String a, String b, String c) throws Exception {
    }
    public void getDatabaseNote(String a, String b, String c) throws Exception {
    }
    public void executeGrid(ExecuteGrid fetchGrid) throws Exception {
        EssLogger.logDebug("Reached AnalyticHandler.executeGrid");
    }
    public void getDescriptions(DescriptionsIn anb) throws Exception
    {
        EssLogger.logDebug("Reached AnalyticHandler.getDescriptions");
    }

    public void checkPrivilegesForModelling(DataSource ds, String sid, String userName, String password, String cssToken) throws Exception
    {
        EssLogger.logDebug("Reached checkPrivilegesForModelling");
        TimeMe requestTime = new TimeMe("AnalyticHandler.checkPrivilegesForModelling");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        // Administrators get "ModifyProviderProperties|AddCubeViews|EditCubeViews|DeleteCubeViews"
        // without the modelling check being made. Other users get the three cube-view privileges
        // if the modelling check passes, else an empty string.
        String	adminPrivileges = "ModifyProviderProperties";
        String	modellingPrivileges = "AddCubeViews|EditCubeViews|DeleteCubeViews";

        String	userPrivileges = "";

        boolean	hasModellingPrivileges = false,
                    hasAdminPrivileges = false;

        try
        {
            hasAdminPrivileges = datasource.hasAdminPrivileges(ds, sid, userName, password, cssToken);

            if(!hasAdminPrivileges)
            {
                hasModellingPrivileges = datasource.checkPrivilegesForModelling(ds, sid, userName, password, cssToken);
                userPrivileges = hasModellingPrivileges ? modellingPrivileges : "";
            }
            else
                userPrivileges = adminPrivileges + "|" + modellingPrivileges;
        }
        catch (EssException ee)
        {
            writeException(ee);
            throwSmartViewException(ee, "LIST_DATASOURCES_EXCEPTION");
        }
        catch (Throwable t)
        {
            writeException(t);
        }
        finally
        {
            // Written in finally, so the client receives a privilege string, empty after a
            // failure, in addition to any exception written above.
            m_xmlResponse.writeCheckUserPrivilegesResponse(userPrivileges);
        }

        requestTime.print();
    }

    public void getMemberCombination(LRORequest lroRequest) throws Exception
    {
        EssLogger.logDebug("Reached AnalyticHandler.getMemberCombination");
    }

    public void listLROs(LRORequest lroRequest) throws Exception
    {
        EssLogger.logDebug("Reached AnalyticHandler.listLROs");
    }

    public void addLRO(LRORequest lroRequest) throws Exception
    {
        EssLogger.logDebug("Reached AnalyticHandler.addLRO");
    }

    public void updateLRO(LRORequest lroRequest) throws Exception
    {
        EssLogger.logDebug("Reached AnalyticHandler.updateLRO");
    }

    public void deleteLRO(LRORequest lroRequest) throws Exception
    {
        EssLogger.logDebug("Reached AnalyticHandler.deleteLRO");
    }

    public void getLRO(LRORequest lroRequest) throws Exception
    {
        EssLogger.logDebug("Reached AnalyticHandler.getLRO");
    }

    public void deleteAllLROs(LRORequest lroRequest) throws Exception
    {
        EssLogger.logDebug("Reached AnalyticHandler.deleteAllLROs");
    }

    public void drillAcross(LRORequest lroRequest) throws Exception
    {
        EssLogger.logDebug("Reached AnalyticHandler.drillAcross");
    }

    public void setFrameworkObjects(IResponse response, IApsDataSource datasource) {
    }

    public void doGetMemberInfo(String a, String b) {
        EssLogger.logDebug("Reached AnalyticHandler.doGetMemberInfo");
    }

    public void doGetDataCellInfo(String a, String b, String c) {
        EssLogger.logDebug("Reached AnalyticHandler.doGetDataCellInfo");
    }

    public void doUpdateSolveOrder(String a, String b, String c) {
        EssLogger.logDebug("Reached AnalyticHandler.doUpdateSolveOrder");
    }

    /**
     * Reads the user, password and token from the session. When both the password and the token
     * are null or empty, the cube view connection stored on the session supplies them, if there is
     * one. The data source then decides on admin rights, and a refusal is thrown as a
     * SmartViewException wrapping an EssException keyed INSUFFICIENT_PRIVILEGES with the user name
     * as its argument.
     */
    private void checkUserForRalnetiaAdminPrivilege(String sid, DataSource dataSourceInfo) throws Exception
    {
        String userName = null;
        String pswd = null;
        String cssToken = null;
        boolean hasAdminPrivilege = false;

        SVSession session = SVSession.borrowSession(sid);
        userName = session.getUserName();
        pswd = session.getPassword();
        cssToken = session.getCSSToken();

        // Only whether a password or token is present is logged, never their values.
        EssLogger.logDebug("checkUserForRalnetiaAdminPrivilege:: User="+userName+", hasPswd="+(pswd!=null)+", hasToken="+(cssToken!=null));

        if (((pswd == null) || (pswd.length() == 0)) && ((cssToken == null) || (cssToken.length() == 0)))
        {
            // Fetch the pswd and token from the CubeView provider connection.
            EssGConnection cubeViewConnection = (EssGConnection) session.getCubeViewConnection();

            if(cubeViewConnection != null) {
                pswd = cubeViewConnection.getPassword();
                cssToken = cubeViewConnection.getCSSToken();
                EssLogger.logDebug("checkUserForRalnetiaAdminPrivilege:: Fetched the Pswd or Token from CubeView connection in the session.");
            }
        }

        hasAdminPrivilege = this.datasource.hasAdminPrivileges(dataSourceInfo, sid, userName, pswd, cssToken);

        if(!hasAdminPrivilege)
        {
            // Throw an EssException to communicate the right error message to the client.
            Object[] args = new Object[1];
            args[0] = userName;

            EssException e = new EssException("INSUFFICIENT_PRIVILEGES", args, 5, 5);
            throw new SmartViewException(e);
        }
    }

    /**
     * Uses the same credential fallback as the admin privilege check above, but asks for modelling
     * rights and refuses with INSUFFICIENT_PRIVILEGES_CV. The SmartViewException it throws is left
     * for the caller to handle.
     */
    public void checkUserPrivilegesForSmartSliceMngt(String sid, DataSource dataSourceInfo) throws Exception
    {
        String userName = null;
        String pswd = null;
        String cssToken = null;

        boolean hasModellingPrivilege = false;

        SVSession session = SVSession.borrowSession(sid);
        userName = session.getUserName();
        pswd = session.getPassword();
        cssToken = session.getCSSToken();

        EssLogger.logDebug("checkUserForSmartSliceMngt:: User="+userName+", hasPswd="+(pswd!=null)+", hasToken="+(cssToken!=null));

        if (((pswd == null) || (pswd.length() == 0)) && ((cssToken == null) || (cssToken.length() == 0)))
        {
            // Fetch the pswd and token from the CubeView provider connection.
            EssGConnection cubeViewConnection = (EssGConnection) session.getCubeViewConnection();

            if(cubeViewConnection != null) {
                pswd = cubeViewConnection.getPassword();
                cssToken = cubeViewConnection.getCSSToken();
                EssLogger.logDebug("checkUserForSmartSliceMngt:: Fetched the Pswd or Token from CubeView connection in the session.");
            }
        }

        hasModellingPrivilege = this.datasource.checkPrivilegesForModelling(dataSourceInfo, sid, userName, pswd, cssToken);

        if(!hasModellingPrivilege)
        {
            // Throw an EssException to communicate the right error message to the client.
            Object[] args = new Object[1];
            args[0] = userName;

            EssException e = new EssException("INSUFFICIENT_PRIVILEGES_CV", args, 5, 5);
            throw new SmartViewException(e);
        }
    }


    /**
     *
     * getProviderProperties returns the requested provider property keys:
     * session timeout, grid max rows and max cols, and the client autodeploy settings.
     *
     * @param sid - sid 
     * @param dataSourceInfo  datasourceinfo
     * 
     *
     */
    public void getProviderProperties(String sid, DataSource dataSourceInfo) throws Exception
    {
        EssLogger.logDebug("Reached getProviderProperties");
        TimeMe requestTime = new TimeMe("AnalyticHandler.getProviderProperties");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        try
        {

            // The admin check runs first. A refusal throws SmartViewException, which falls to the
            // Throwable handler, so no properties are written.
            checkUserForRalnetiaAdminPrivilege(sid, dataSourceInfo);
            // Only these property names are handed to the writer, which looks up the values;
            // setProviderProperties writes the same five keys.
            String[] keys = new String [] {
                "system.session.timeout",
                "service.olap.dataQuery.grid.maxRows",
                "service.olap.dataQuery.grid.maxColumns",
                "smartview.webservice.autodeploy.force",
                "smartview.webservice.autodeploy.warn"
                                           };

            m_xmlResponse.writeGetProviderPropertiesResponse(sid, keys);
        }
        catch (EssException ee)
        {
            writeException(ee);
            throwSmartViewException(ee, "GETPROVIDER_PROPERTIES_EXCEPTION");
        }
        catch (Throwable t)
        {
            writeException(t);
        }

        requestTime.print();
    }

    /**
     *
     * setProviderProperties sets provider properties:
     * session timeout, grid max rows and max cols, and the client autodeploy settings.
     *
     * @param props - properties to set
     * @param dataSourceInfo  datasourceinfo
     *
     *
     */
    public void setProviderProperties(SVProperties props, DataSource dataSourceInfo)  throws Exception {
        // Logs and times under the getProviderProperties names.
        EssLogger.logDebug("Reached getProviderProperties");
        TimeMe requestTime = new TimeMe("AnalyticHandler.getProviderProperties");
        addTimeStamp(this.requestTime, HANDLE_REQUEST, requestTime.getTime());

        try
        {

            String sid = props.getSID();

            // Admin rights are checked before any property is built.
            checkUserForRalnetiaAdminPrivilege(sid, dataSourceInfo);

            Properties properties = new Properties();
            // Properties.setProperty rejects null values with a NullPointerException, so each of
            // the five SVProperties values must be present; such a failure is handled as a
            // Throwable.
            properties.setProperty("system.session.timeout", props.getSessionTimeOut());

            String maxNumberOfRows = props.getNumberOfRows();
            String maxNumberOfColumns = props.getNumberOfColumns();

            properties.setProperty("service.olap.dataQuery.grid.maxRows", maxNumberOfRows);
            properties.setProperty("service.olap.dataQuery.grid.maxColumns", maxNumberOfColumns);
            
            properties.setProperty("smartview.webservice.autodeploy.force", props.getForceClientUpgrade());
            properties.setProperty("smartview.webservice.autodeploy.warn", props.getWarnClientUpgrade());

            IProviderAdmin providerAdmin = EdsProviderImpl.getIProviderAdminInstance();
            // The properties are passed to the writer together with the provider admin instance
            // before the grid limits are applied.
            m_xmlResponse.writeSetProviderPropertiesResponse(providerAdmin, props.getSID(), properties);


            // Grid limits are applied only when both counts are present, and they must parse as
            // integers, e.g. "5000" and "256". Text such as "5k" throws NumberFormatException,
            // which is handled as a Throwable after the response has already been written.
            if ( (maxNumberOfRows != null) && ( maxNumberOfColumns!= null)) {
                int iRows = Integer.parseInt(maxNumberOfRows);
                int iCols = Integer.parseInt(maxNumberOfColumns);
                providerAdmin.setGridMaxRowsAndCols(iRows,iCols);
            }
        }
        catch (EssException ee)
        {
            writeException(ee);
            throwSmartViewException(ee, "SETPROVIDER_PROPERTIES_EXCEPTION");
        }
        catch (Throwable t)
        {
            writeException(t);
        }

        requestTime.print();
    }
}
