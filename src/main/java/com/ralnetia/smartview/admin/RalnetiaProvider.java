/*
 * Adapts one OLAP data source to client requests. Most public operations log entry, start a TimeMe
 * timer and add a HANDLE_REQUEST stamp to the shared request timer. They then delegate to a back
 * end bound at construction and write the result or the error through the IResponse writer:
 * IProvider for sessions and metadata, IGridProvider or APIGrid for grid actions, MDXProvider for
 * MDX, LROImpl for linked objects. Member enumeration and find requests turn Filter arguments into
 * MDX set expressions, run them with executeMdxQuery and rebuild EssMemberProperties from the
 * column axis. A constructor must run first, because it fills the static filters array and binds
 * the writer and back ends. Session values are read by borrowing an SVSession and returning it.
 */
package com.ralnetia.smartview.admin;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.dataquery.EssLinkedObject;
import com.ralnetia.api.dataquery.EssLinkedPartition;
import com.ralnetia.api.dataquery.IEssMdAxis;
import com.ralnetia.api.dataquery.IEssMdDataSet;
import com.ralnetia.api.dataquery.IEssMdMember;
import com.ralnetia.api.datasource.EssCalcStatus;
import com.ralnetia.api.datasource.EssOlapLicenseInfoProperties;
import com.ralnetia.api.datasource.IEssCube;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.metadata.EssOutlineProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;
import com.ralnetia.smartview.SmartSliceError;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.ext.ralnetia.RalnetiaMDX;
import com.ralnetia.smartview.grid.APIGrid;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.EdsGridImpl;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridLogic;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.IGridProvider;
import com.ralnetia.smartview.grid.Slice;
import com.ralnetia.smartview.grid.VADimsWithType;
import com.ralnetia.smartview.jconnector.IResponse;
import com.ralnetia.smartview.mdx.EdsMDXImpl;
import com.ralnetia.smartview.mdx.LayerInfo;
import com.ralnetia.smartview.mdx.MDXProvider;
import com.ralnetia.smartview.mdx.MemberInfos;
import com.ralnetia.smartview.provider.EdsProviderImpl;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.provider.LROImpl;
import com.ralnetia.smartview.provider.MemberInfo;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.query.CubeViewProcessor;
import com.ralnetia.smartview.util.CaseInsensitiveMap;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.CalculateGrid;
import com.ralnetia.smartview.xml.vo.DTExecuteReportIn;
import com.ralnetia.smartview.xml.vo.DTExecuteReportOut;
import com.ralnetia.smartview.xml.vo.DTIn;
import com.ralnetia.smartview.xml.vo.DTOut;
import com.ralnetia.smartview.xml.vo.DataCellInfo;
import com.ralnetia.smartview.xml.vo.DataSource;
import com.ralnetia.smartview.xml.vo.DefaultGrid;
import com.ralnetia.smartview.xml.vo.DefaultPOV;
import com.ralnetia.smartview.xml.vo.DescriptionOut;
import com.ralnetia.smartview.xml.vo.DescriptionsIn;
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
import com.ralnetia.smartview.xml.vo.LRO;
import com.ralnetia.smartview.xml.vo.LRORequest;
import com.ralnetia.smartview.xml.vo.LinkedPartition;
import com.ralnetia.smartview.xml.vo.MDXQuery;
import com.ralnetia.smartview.xml.vo.MemberQuery;
import com.ralnetia.smartview.xml.vo.POVToGrid;
import com.ralnetia.smartview.xml.vo.PivotGrid;
import com.ralnetia.smartview.xml.vo.PivotGridOut;
import com.ralnetia.smartview.xml.vo.Query;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;
import com.ralnetia.smartview.xml.vo.RefreshGrid;
import com.ralnetia.smartview.xml.vo.SVProperties;
import com.ralnetia.smartview.xml.vo.ValidateMembersIn;
import com.ralnetia.smartview.xml.vo.ValidateOut;
import com.ralnetia.smartview.xml.vo.ZoomGrid;
import com.hyperion.dsf.server.framework.HyperionCss;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Stack;
import java.util.Vector;

public class RalnetiaProvider implements ISmartView{
/**
 * Base name of the message bundle. It is used for the log message keys below and for the localized
 * argument labels that _enumFilters puts into the filter list.
 */
private static final String RESOURCE_BASE = "com.ralnetia.smartview.resources.svMessages";

	/**
	 * Message keys for the log lines. Both the query text and any failing query are logged under
	 * MDX_QUERY_KEY; the retried unique-name query is logged under UNIQUENAME_QUERY_KEY.
	 */
	private static final String MDX_QUERY_KEY = "MDX_QUERY";
	private static final String UNIQUENAME_QUERY_KEY = "UNIQUENAME_QUERY";
    private static final String SUPPORTED_OPERATIONS_ERROR_KEY = "SUPPORTED_OPERATIONS_ERROR";

	/**
	 * Metadata and session back end. It holds the EdsProviderImpl singleton, or the provider
	 * passed to the injecting constructor.
	 */
	protected IProvider m_provider;
	/**
	 * Grid back end that handles the doXxx grid requests. It is injected by the four-argument
	 * constructor and otherwise taken from EdsGridImpl.
	 */
	private IGridProvider m_gridProvider;
	/**
	 * Grid API used only by executeGrid. It is assigned only by initialize(IResponse), so an
	 * instance built with injected providers leaves it unset.
	 */
	private APIGrid apiGrid;
	private MDXProvider m_mdxProvider;
	/**
	 * Linked-object back end. The LRO methods and drillAcross delegate to it.
	 */
	private LROImpl lroProvider;
	/**
	 * Writer that receives every response and exception of this instance. initialize stores it,
	 * and it may be null when the no-argument constructor is used.
	 */
	private IResponse m_xmlResponse;
	/**
	 * Request-wide timer shared with the writer. It may stay null; addTimeStamp and the grid
	 * methods check for null before using it.
	 */
	private TimeMe requestTime = null;
	/**
	 * Static client install location, shared by all instances. It can be replaced at run time
	 * through setClientInstallLocation.
	 */
	private static String s_clientInstallLocation = "http://smartview-install.example:8080/HyperionSmartView.exe";

    public static final String INITIALIZE_RETRIEVE_CSSTOKEN_KEY = "INITIALIZE_RETRIEVE_CSSTOKEN";

    /**
     * Label keys stored in slot 2 of each filter argument row. _enumFilters swaps them for
     * localized text from the RESOURCE_BASE bundle before the filters are sent.
     */
    public static final String MEMBER_KEY = "MEMBER";
    public static final String LEVEL_KEY = "LEVEL";
    public static final String GENERATION_KEY = "GENERATION";
    public static final String TOP_MEMBER_KEY = "TOP_DIMENSION_OR_MEMBER";
    public static final String UDA_KEY = "UDA";
    public static final String ATTRIBUTE_MEMBER_KEY = "ATTRIBUTE_MEMBER";
    public static final String VARYING_ATTRIBUTE_MEMBER_KEY = "VARYING_ATTRIBUTE_MEMBER";
    public static final String START_DATE_KEY = "START_DATE";
    public static final String END_DATE_KEY = "END_DATE";
    public static final String TIME_PERIOD_KEY = "TIME_PERIOD";

    /**
     * Seven shared filter slots, rewritten by every constructor. _enumFilters treats index 5 as
     * the UDA filter, so the order set in the constructors must be kept.
     */
    public static Filter[] filters = new Filter[7];

    /**
     * Event names for the stamps added to the request timer. Only HANDLE_REQUEST is used here; the
     * others are public for callers.
     */
    public static final String RECEIVE_REQUEST = "RECEIVE_REQUEST";
    public static final String HANDLE_REQUEST = "HANDLE_REQUEST";
    public static final String SERVER_REQUEST = "ANALYTIC_SERVER_REQUEST";
    public static final String SERVER_REQUEST_COMPLETE = "ANALYTIC_SERVER_REQUEST_COMPLETE";
    public static final String REQUEST_COMPLETE = "REQUEST_COMPLETE";
    public static final String NONE = "None";
    /**
     * Joins combo choices in filter arguments, for example the UDA names and the period generation
     * values.
     */
    public static final char PIPE_SEPARATOR = '|';
    /**
     * Lower bound for the Range filter's generation argument, kept at index 3 of that row.
     * _enumFilters writes the upper bound into index 4.
     */
    private static final String GENERATION_MIN = "1";

    /**
     * Range filter. Each argument row holds a name, a type, a label key and, for the generation
     * row, a minimum and maximum. In the MDX template %0 to %3 stand for the arguments in row
     * order, so with top=Time and n=2 the generation part becomes Time.GENERATIONS(2). The parse
     * pattern is empty, unlike the other filters.
     */
    public static final Filter RANGE_FILTER = new Filter("Range",
            new String[][]{ { "top", "str", MEMBER_KEY },
                            { "sdate", "date", START_DATE_KEY },
                            { "edate", "date", END_DATE_KEY },
                            { "n", "int", GENERATION_KEY, GENERATION_MIN, "" } },
            "MemberRange(DateToMember(Todate(\"mm-dd-yyyy\",\"%1\"), %0.Dimension, %0.GENERATIONS(%3)), DateToMember(Todate(\"mm-dd-yyyy\",\"%2\"), %0.Dimension,%0.GENERATIONS(%3)))",
            "");
    /**
     * Period filter. Its combo row gets values in slot 3 and descriptions in slot 4 from
     * _enumFilters. The pattern reads an expression back: "(Year.GENERATIONS(2).MEMBERS)" captures
     * Year and 2.
     */
    public static final Filter PERIOD_FILTER = new Filter("Period",
            new String[][]{ { "top", "str", MEMBER_KEY },
                            { "timePeriods", "combo", TIME_PERIOD_KEY, "", "" } },
            "(%0.GENERATIONS(%1).MEMBERS)",
            "^\\((.+)\\.GENERATIONS\\((.+)\\)\\.MEMBERS\\)$");
    /**
     * Shared-level filter. _enumFilters adds it only for outlines whose outlineType is 3. The
     * pattern captures the member and the level number from a SHAREDLEVEL expression.
     */
    public static final Filter SHARED_LEVEL_FILTER = new Filter("SharedLevel",
            new String[][]{ { "top", "str", MEMBER_KEY },
                            { "n", "int", LEVEL_KEY } },
            "SHAREDLEVEL(%0,%0.DIMENSION.LEVELS(%1))",
            "^SHAREDLEVEL\\((.+),.*\\.LEVELS\\((.+)\\)\\)$");
    /**
     * Varying-attribute filter. It is added only when the outline has varying attributes enabled,
     * and the pattern allows spaces after the opening parenthesis.
     */
    public static final Filter VARYING_ATTRIBUTE_FILTER = new Filter("Varying Attribute",
            new String[][]{ { "name", "varyingattribute", VARYING_ATTRIBUTE_MEMBER_KEY } },
            "ATTRIBUTEEX(%0)",
            "^ATTRIBUTEEX\\( *(.+)\\)$");

    /**
     * Per-member flags written by validateMembers: VALID when the name search returns members,
     * INVALID when it returns null.
     */
    public static final String VALID = "1";
    public static final String INVALID = "0";
    private static final String DISCRETE = "0";
    private static final String CONTINUOUS = "1";

	@Override
	public int getDataSourceType(){
        return 1;
    }

	public static String getClientInstallLocation() {
		return s_clientInstallLocation;
	}

	public static void setClientInstallLocation(String clientInstallLocation){
		s_clientInstallLocation = clientInstallLocation;
	}

    /**
     * The four constructors all refill the shared filters array with the same seven entries before
     * binding back ends, so the array reflects the most recently built instance. Slots 0 and 1
     * reuse the hierarchy and children filters from CubeViewProcessor.
     */
    public RalnetiaProvider() throws Exception {
		filters[0] = CubeViewProcessor.HIERARCHY_FILTER;
        filters[1] = CubeViewProcessor.CHILDREN_FILTER;
		// The negative lookahead keeps a Level expression such as
		// DESCENDANTS(Market,Market.DIMENSION.LEVELS(0)) from being read back as plain
		// Descendants. Only expressions without DIMENSION.LEVELS match this one.
		filters[2] = new Filter("Descendants",
								 new String[][]{ { "top", "str", RalnetiaProvider.MEMBER_KEY} },
								 "DESCENDANTS(%0)",
								 "^(?!.*DIMENSION\\.LEVELS.*)DESCENDANTS\\( *(.+) *\\)$");
		// Level filter. With top=Market and n=0 the template gives
		// DESCENDANTS(Market,Market.DIMENSION.LEVELS(0)), and the pattern captures Market and 0
		// again.
		filters[3] = new Filter("Level",
								 new String[][]{ { "top", "str", RalnetiaProvider.MEMBER_KEY},
												 { "n", "int", RalnetiaProvider.LEVEL_KEY} },
								 "DESCENDANTS(%0,%0.DIMENSION.LEVELS(%1))",
								 "^DESCENDANTS\\((.+),.*\\.LEVELS\\((.+)\\)\\)$");
		// Generation filter. It uses the same template and pattern as PERIOD_FILTER, so an
		// expression of this shape matches both.
		filters[4] = new Filter("Generation",
								 new String[][]{ { "top", "str", RalnetiaProvider.MEMBER_KEY},
												 { "n", "int", RalnetiaProvider.GENERATION_KEY} },
								 "(%0.GENERATIONS(%1).MEMBERS)",
								 "^\\((.+)\\.GENERATIONS\\((.+)\\)\\.MEMBERS\\)$");
		// UDA filter. Its combo value and description slots (3 and 4) are left empty here;
		// getUDAFilter fills them per request with the UDA names of the dimension.
		filters[5] = new Filter("UDA",
							  	 new String[][]{ { "top", "str", RalnetiaProvider.TOP_MEMBER_KEY},
							 					 { "uda", "combo", RalnetiaProvider.UDA_KEY, "", "" } },
								 "UDA(%0, %1)",
							  	 "^UDA\\((.+), *(.+)\\)$");
		// Attribute filter with a single argument that takes the attribute member name.
		filters[6] = new Filter("Attribute",
								 new String[][]{ { "name", "attribute", RalnetiaProvider.ATTRIBUTE_MEMBER_KEY} },
								 "ATTRIBUTE(%0)",
								 "^ATTRIBUTE\\( *(.+) *\\)$");
		// With no writer, m_xmlResponse and requestTime stay null until something sets them.
		initialize(null);
	}

	/**
	 * Binds the given writer. initialize also copies the writer's request timer.
	 */
	public RalnetiaProvider(IResponse writer) throws Exception {
		filters[0] = CubeViewProcessor.HIERARCHY_FILTER;
        filters[1] = CubeViewProcessor.CHILDREN_FILTER;
		filters[2] = new Filter("Descendants",
								 new String[][]{ { "top", "str", RalnetiaProvider.MEMBER_KEY} },
								 "DESCENDANTS(%0)",
								 "^(?!.*DIMENSION\\.LEVELS.*)DESCENDANTS\\( *(.+) *\\)$");
		filters[3] = new Filter("Level",
								 new String[][]{ { "top", "str", RalnetiaProvider.MEMBER_KEY},
												 { "n", "int", RalnetiaProvider.LEVEL_KEY} },
								 "DESCENDANTS(%0,%0.DIMENSION.LEVELS(%1))",
								 "^DESCENDANTS\\((.+),.*\\.LEVELS\\((.+)\\)\\)$");
		filters[4] = new Filter("Generation",
								 new String[][]{ { "top", "str", RalnetiaProvider.MEMBER_KEY},
												 { "n", "int", RalnetiaProvider.GENERATION_KEY} },
								 "(%0.GENERATIONS(%1).MEMBERS)",
								 "^\\((.+)\\.GENERATIONS\\((.+)\\)\\.MEMBERS\\)$");
		filters[5] = new Filter("UDA",
							  	 new String[][]{ { "top", "str", RalnetiaProvider.TOP_MEMBER_KEY},
							 					 { "uda", "combo", RalnetiaProvider.UDA_KEY, "", "" } },
								 "UDA(%0, %1)",
							  	 "^UDA\\((.+), *(.+)\\)$");
		filters[6] = new Filter("Attribute",
								 new String[][]{ { "name", "attribute", RalnetiaProvider.ATTRIBUTE_MEMBER_KEY} },
								 "ATTRIBUTE(%0)",
								 "^ATTRIBUTE\\( *(.+) *\\)$");
		initialize(writer);
	}

	/**
	 * Stores the given timer first. initialize then replaces it with writer.getRequestTime()
	 * whenever the writer is not null.
	 */
	public RalnetiaProvider(IResponse writer, TimeMe requestTimer) throws Exception {
		filters[0] = CubeViewProcessor.HIERARCHY_FILTER;
        filters[1] = CubeViewProcessor.CHILDREN_FILTER;
		filters[2] = new Filter("Descendants",
								 new String[][]{ { "top", "str", RalnetiaProvider.MEMBER_KEY} },
								 "DESCENDANTS(%0)",
								 "^(?!.*DIMENSION\\.LEVELS.*)DESCENDANTS\\( *(.+) *\\)$");
		filters[3] = new Filter("Level",
								 new String[][]{ { "top", "str", RalnetiaProvider.MEMBER_KEY},
												 { "n", "int", RalnetiaProvider.LEVEL_KEY} },
								 "DESCENDANTS(%0,%0.DIMENSION.LEVELS(%1))",
								 "^DESCENDANTS\\((.+),.*\\.LEVELS\\((.+)\\)\\)$");
		filters[4] = new Filter("Generation",
								 new String[][]{ { "top", "str", RalnetiaProvider.MEMBER_KEY},
												 { "n", "int", RalnetiaProvider.GENERATION_KEY} },
								 "(%0.GENERATIONS(%1).MEMBERS)",
								 "^\\((.+)\\.GENERATIONS\\((.+)\\)\\.MEMBERS\\)$");
		filters[5] = new Filter("UDA",
							  	 new String[][]{ { "top", "str", RalnetiaProvider.TOP_MEMBER_KEY},
							 					 { "uda", "combo", RalnetiaProvider.UDA_KEY, "", "" } },
								 "UDA(%0, %1)",
							  	 "^UDA\\((.+), *(.+)\\)$");
		filters[6] = new Filter("Attribute",
								 new String[][]{ { "name", "attribute", RalnetiaProvider.ATTRIBUTE_MEMBER_KEY} },
								 "ATTRIBUTE(%0)",
								 "^ATTRIBUTE\\( *(.+) *\\)$");

        requestTime = requestTimer;
		initialize(writer);
	}


	/**
	 * Injects the metadata and grid back ends instead of using the singletons. The MDX and LRO
	 * back ends still come from their singletons, and apiGrid is not set.
	 */
	public RalnetiaProvider(IResponse writer, IProvider provider, IGridProvider gridProvider) throws Exception {
		filters[0] = CubeViewProcessor.HIERARCHY_FILTER;
        filters[1] = CubeViewProcessor.CHILDREN_FILTER;
		filters[2] = new Filter("Descendants",
								 new String[][]{ { "top", "str", RalnetiaProvider.MEMBER_KEY} },
								 "DESCENDANTS(%0)",
								 "^(?!.*DIMENSION\\.LEVELS.*)DESCENDANTS\\( *(.+) *\\)$");
		filters[3] = new Filter("Level",
								 new String[][]{ { "top", "str", RalnetiaProvider.MEMBER_KEY},
												 { "n", "int", RalnetiaProvider.LEVEL_KEY} },
								 "DESCENDANTS(%0,%0.DIMENSION.LEVELS(%1))",
								 "^DESCENDANTS\\((.+),.*\\.LEVELS\\((.+)\\)\\)$");
		filters[4] = new Filter("Generation",
								 new String[][]{ { "top", "str", RalnetiaProvider.MEMBER_KEY},
												 { "n", "int", RalnetiaProvider.GENERATION_KEY} },
								 "(%0.GENERATIONS(%1).MEMBERS)",
								 "^\\((.+)\\.GENERATIONS\\((.+)\\)\\.MEMBERS\\)$");
		filters[5] = new Filter("UDA",
							  	 new String[][]{ { "top", "str", RalnetiaProvider.TOP_MEMBER_KEY},
							 					 { "uda", "combo", RalnetiaProvider.UDA_KEY, "", "" } },
								 "UDA(%0, %1)",
							  	 "^UDA\\((.+), *(.+)\\)$");
		filters[6] = new Filter("Attribute",
								 new String[][]{ { "name", "attribute", RalnetiaProvider.ATTRIBUTE_MEMBER_KEY} },
								 "ATTRIBUTE(%0)",
								 "^ATTRIBUTE\\( *(.+) *\\)$");
		initialize(writer, provider, gridProvider);
	}

	public IResponse getXmlRequestResponse(){
		return m_xmlResponse;
	}

	/**
	 * Binds the writer and its request timer, then looks up the five singleton back ends. A lookup
	 * failure is written to the response instead of thrown, so the fields bound after the failing
	 * call stay null.
	 */
	private void initialize(IResponse writer) throws Exception {
		m_xmlResponse = writer;
        if (writer != null) {
            requestTime = writer.getRequestTime();
        }
		try {
			m_provider = EdsProviderImpl.getInstance();
			m_gridProvider = EdsGridImpl.getInstance();
			apiGrid = APIGrid.getInstance();
			m_mdxProvider = RalnetiaMDX.getInstance();
			lroProvider = LROImpl.getInstance();
		} catch(EssException e) {
			m_xmlResponse.writeException(e);
		} catch(Throwable t){
			m_xmlResponse.writeException(t);
		}
	}

	/**
	 * Variant for injected back ends. Unlike the one-argument version, it does not copy the
	 * writer's request timer and does not bind apiGrid.
	 */
	private void initialize(IResponse writer, IProvider provider, IGridProvider gridProvider) throws Exception {
		m_xmlResponse = writer;
		try {
			m_provider = provider;
			m_gridProvider = gridProvider;
			m_mdxProvider = RalnetiaMDX.getInstance();
			lroProvider = LROImpl.getInstance();
		} catch(Exception e) {
			m_xmlResponse.writeException(e);
		} catch(Throwable t){
			m_xmlResponse.writeException(t);
		}
	}

	/**
	 * Lists applications on a host. The session is borrowed only to read its external user and is
	 * returned at once.
	 */
	@Override
	public void listApplications(String sID,
								  String hostName,
	              				   String userName,
								  String password,
								  String serverToken,
								  String getAlias,
								  String options) throws Exception {
        EssLogger.logDebug("Reached listApplications");
        TimeMe listAppsTime = new TimeMe("RalnetiaProvider.listApplications");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, listAppsTime.getTime());
     	String[][] apps = null;
        SVSession svSession = SVSession.borrowSession(sID);
        String longSMUserName = svSession.getSmExternalUser();
        SVSession.returnSession(svSession);
        try {

        	// Only when no server token was supplied and the session has an external user, that
        	// user replaces userName and a CSS token is fetched for them; explicit tokens are used
        	// as given.
        	if((serverToken == null || serverToken.length() == 0) && longSMUserName != null) {
        		userName = longSMUserName;
        		serverToken = CSSProvider.initializeAndRetrieveCssToken(m_provider, sID,
							  hostName, longSMUserName, null, true);
            }

            apps = m_provider.listApplications(sID, hostName, userName, password, serverToken);
        } catch (EssException e){
            // EssExceptions are logged, then written to the response. Other throwables are only
            // written. Neither propagates to the caller.
            throwSmartViewException(e, "LISTAPPS_EXCEPTION");
            writeException(e);
        } catch (Throwable t){
            writeException(t);
        } finally {
            // The list is written from finally and only when it was fetched, so a failure produces
            // just the exception response.
            if(apps != null) {
                m_xmlResponse.writeListApps(apps);
            }
        }

        listAppsTime.print();
    }

	/**
	 * Opens an application and returns the new session id. Any external user on the calling
	 * session always replaces the supplied credentials, whether or not a token was passed.
	 */
	@Override
	public void openApplication(String sID, String userName, String password, String serverToken, String hostName, String appName, String olapSessId, String olapServerName, String inSso) throws Exception {

        EssLogger.logDebug("Reached openApplication");
        TimeMe openAppTime = new TimeMe("RalnetiaProvider.openApplication");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, openAppTime.getTime());

        SVSession svSession = SVSession.borrowSession(sID);
        String longSMUserName = svSession.getSmExternalUser();
        SVSession.returnSession(svSession);

        try{

        	if(longSMUserName != null) {
        		userName = longSMUserName;
        		serverToken = CSSProvider.initializeAndRetrieveCssToken(m_provider, sID, hostName,
							  longSMUserName, null, true);
            }
			String newSessId = m_provider.openApplication(sID, serverToken, userName, password, hostName, appName);

        	// get SSO Token if User/Password are specified and no server token was given
        	if(((m_provider.getRalnetiaSecurityMode(newSessId) == 2) || (m_provider.getRalnetiaSecurityMode(newSessId) == 2)) && (serverToken == null || serverToken.length() == 0) && (userName != null && userName.length() > 0)) {
        		String inSsoToken = null;
        		try {
					inSsoToken = CSSProvider.initializeAndRetrieveCssToken(m_provider, newSessId, hostName, userName, password, false);
					EssLogger.logDebug( "inSso: " + (inSsoToken != null));
				} catch (Exception e) {
					EssLogger.logWarning(RESOURCE_BASE, INITIALIZE_RETRIEVE_CSSTOKEN_KEY, null, "");
					EssLogger.writeException(e);
				}

				// The token is stored on the new session, not on the calling one, so later
				// requests under newSessId can use it.
				if (inSsoToken != null){
					svSession = SVSession.borrowSession(newSessId);
					svSession.setCSSToken(inSsoToken);
					SVSession.returnSession(svSession);
				}
        	}

	        m_xmlResponse.writeOpenAppResponse(newSessId);
		}
		catch (EssException e) {
            throwSmartViewException(e, "OPENAPP_EXCEPTION");
            writeException(e);
        }

        openAppTime.print();

    }

	/**
	 * Writes the cube names of an application. Failures are written to the response and do not
	 * propagate.
	 */
	@Override
	public void listCubes(String sID, String appName, String getAlias) throws Exception {

        EssLogger.logDebug("Reached listCubes");
        TimeMe listCubesTime = new TimeMe("RalnetiaProvider.listCubes");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, listCubesTime.getTime());

		try{
		    String[] cubeNames = m_provider.listCubes(sID, appName, getAlias);
		    m_xmlResponse.writeListCubes(cubeNames);
		}
		catch (EssException e) {
		    writeException(e);
            throwSmartViewException(e, "LISTCUBES_EXCEPTION");
        }
		catch (Throwable t){
		    writeException(t);
		}

        listCubesTime.print();

    }

    /**
     * Decides whether the session's user may do SmartSlice modelling. It returns true at once when
     * the grantAnyUser property is set. Otherwise only DESIGN_CUBE access to the cube counts as a
     * grant. A missing session, a null access value or any EssException gives false.
     */
    private boolean allowSmartSliceModelling(String sessionId) {
        SVSession svSession = null;
        String userName = null, password = null, serverToken = null;
        boolean allow = false;

        try {
            if(RalnetiaProperties.getInstance().getBooleanValue("smartview.smartslice.management.grantAnyUser"))
                return true;

            svSession = SVSession.borrowSession(sessionId);
            if(svSession == null)
                return false;

            userName = svSession.getUserName();
            password = svSession.getPassword();
            serverToken = svSession.getCSSToken();

            EssLogger.logDebug("allowSmartSliceModelling:: User=" + userName + ", hasPswd=" + (password != null) + ", hasToken=" + (serverToken != null));

            // With neither a password nor a token on the session, the cube view connection is
            // tried as a second source. If it is unavailable, the credentials stay empty.
            if((password == null || password.length() == 0) && (serverToken == null || serverToken.length() == 0)) {
                EssGConnection essCubeViewConnection = null;
                try {
                    essCubeViewConnection = (EssGConnection)svSession.getCubeViewConnection();
                } catch(EssException ej) {
                    // no cube view connection available
                }

                if(essCubeViewConnection != null){
                     password = essCubeViewConnection.getPassword();
                     serverToken = essCubeViewConnection.getCSSToken();
                     EssLogger.logDebug("allowSmartSliceModelling:: Fetched the Pswd or Token from CubeView connection in the session.");
                 }
             }

            // A blank user name falls back first to the session's external user and then, if a
            // token exists, to the user named in that token.
            if(userName == null || userName.trim().length() == 0) {
                userName = svSession.getSmExternalUser();
                EssLogger.logDebug("allowSmartSliceModelling:: Setting user from External user to, " + userName);
            }

            if(serverToken != null && (userName == null || userName.trim().length() == 0)) {
                userName = HyperionCss.getUserFromToken(serverToken);
                EssLogger.logDebug("allowSmartSliceModelling:: Setting user from SSO as,  " + userName);
            }

            IEssCube.EEssCubeAccess access = m_provider.getUserOrGroupAccess(sessionId, userName, password);

            if(access == null)
                return false;

            // Every other access level leaves allow false.
            if(access == IEssCube.EEssCubeAccess.DESIGN_CUBE)
                allow = true;

        } catch(EssException ex) {
            EssLogger.logDebug("allowSmartSliceModelling: " + ex.getMessage());
        } finally {
            // The session is returned in finally so every exit, including the early returns, gives
            // it back. Return failures are ignored.
            try {
                if(svSession != null)
                    SVSession.returnSession(svSession);
            } catch (EssException ex) {
                // ignore exception
            }
        }

        return allow;

    }

	/**
	 * Writes the capability flags for a session. Any failure while reading license or outline data
	 * is logged, and the defaults (false flags, outline type 0, null license) are written instead.
	 */
	@Override
	public void getSupportedOperations(String sessionId) throws Exception {
        EssLogger.logDebug("Reached getSupportedOperations");

        boolean nonUniqueName = false, varyingAttrs = false, caseSensitive = false, parityEnabled = false, multiMemberPOVSupported = false;
        short outlineType = 0;

        EssOlapLicenseInfoProperties licenseInfo = null;
        try{
            licenseInfo = m_provider.getLicenseInfo(sessionId);
            EssOutlineProperties outlineProperties = m_provider.getOutlineInfo(sessionId);
            if(outlineProperties != null) {
                // Non-unique names count as enabled either from the outline flag or when
                // outlineNameType is 2.
                nonUniqueName = outlineProperties.nonUniqueName || (outlineProperties.outlineNameType == 2);
                varyingAttrs = outlineProperties.varyingAttrs;
                outlineType = outlineProperties.outlineType;
                caseSensitive = outlineProperties.caseSensitive;
                parityEnabled = m_provider.isParityEnabled(sessionId);
                multiMemberPOVSupported = m_provider.isMultiMemberPOVSupported(sessionId);
            }
        } catch (Throwable t) {
            EssLogger.logError(RESOURCE_BASE, SUPPORTED_OPERATIONS_ERROR_KEY, new Object[] {t.getMessage()}, "");
            EssLogger.writeException(t);
        }

        // This borrow is outside any try, so a session failure here propagates to the caller.
        SVSession svSession = SVSession.borrowSession(sessionId);
        boolean clusterModeOn = false;
        if (svSession.isClusterMode()) {
            clusterModeOn = true;
        }
        SVSession.returnSession(svSession);
        // The modelling flag is sent as the isMneSupported argument. The literal true before it is
        // written unconditionally.
        boolean isMneSupported = allowSmartSliceModelling(sessionId);
		m_xmlResponse.writeSupportedOperations2(licenseInfo, clusterModeOn, outlineType, caseSensitive, nonUniqueName,
		                                       varyingAttrs, parityEnabled, true, isMneSupported, multiMemberPOVSupported);

	}

	/**
	 * Opens a cube. On success it sends a monitoring object with server, application, cube and
	 * round-trip time before the open response.
	 */
	@Override
	public void openCube(String sID, String hostName, String appName, String cubeName, String getAlias) throws Exception {
		EssLogger.logDebug("Reached openCube");
        TimeMe openCubeTime = new TimeMe("RalnetiaProvider.openCube");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, openCubeTime.getTime());

		try{
			m_provider.openCube(sID, hostName, appName, cubeName);

			Properties props = new Properties();
        	props.put("srv", hostName);
        	props.put("app", appName);
        	props.put("cube", cubeName);

        	// elapsedSince is in milliseconds, so dividing by 1000f gives seconds: 1500 ms becomes
        	// 1.5.
        	props.put("ralnetiaRoundTripSeconds", new Float((float)openCubeTime.elapsedSince()/1000f));

        	m_xmlResponse.writeMonitoringObject(props);
        	m_xmlResponse.writeOpenCubeResponse();
        }
		catch (EssException e) {
            writeException(e);
            throwSmartViewException(e, "OPENCUBE_EXCEPTION");
        }
		catch (Throwable t){
            writeException(t);
        }

        openCubeTime.print();

    }

	/**
	 * Returns the CSS token stored on the session, which may be null when none was set.
	 */
	@Override
	public void getSSOToken(String sID, String hostName, String appName, String cubeName) throws Exception {

        EssLogger.logDebug("Reached getSSOToken");
        TimeMe getSSOTokenTime = new TimeMe("RalnetiaProvider.getSSOToken");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, getSSOTokenTime.getTime());
    	String cssToken = null;

		try{
			SVSession svSession = SVSession.borrowSession(sID);
			cssToken = svSession.getCSSToken();
			SVSession.returnSession(svSession);
			m_xmlResponse.writeGetSSOTokenResponse(cssToken);

        }
		catch (EssException e) {
		    writeException(e);
            throwSmartViewException(e, "GETSSOTOKEN_EXCEPTION");
        }
		catch (Throwable t){
            writeException(t);
        }

        getSSOTokenTime.print();

    }

	/**
	 * Lists dimensions using the request's alias table argument and writes them with that same
	 * argument.
	 */
	@Override
	public void enumDims(EnumMembersIn enumMbrsIn) throws Exception {

		String sID = enumMbrsIn.getsID();
		String getAlias = enumMbrsIn.getAlsTbl();

        EssLogger.logDebug("Reached enumDims");
        TimeMe enumDimsTime = new TimeMe("RalnetiaProvider.enumDims");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, enumDimsTime.getTime());

        try{
            EssMemberProperties[] dimensions = m_provider.listDimensions(sID, getAlias);
            m_xmlResponse.writeEnumDimsResponse(dimensions, getAlias);
        }
        catch (EssException e){
        	writeException(e);
            throwSmartViewException(e, "ENUMDIMS_EXCEPTION");
        }
        catch (Throwable t){
            writeException(t);
		}

        enumDimsTime.print();

    }



	/**
	 * Copies the UDA filter with clone1 and fills its combo row with the dimension's UDA names,
	 * joined by pipes. Both the values slot and the descriptions slot get the same text: UDAs
	 * {High, Low} give "High|Low". An empty UDA array gives an empty string.
	 */
	private Filter getUDAFilter(String sessionId, String appName, Filter filter) throws Exception {
        Filter newFilter = (Filter)filter.clone1();
		String[] uda = m_provider.getDimensionUserAttributes(sessionId, appName);

		StringBuffer sb = new StringBuffer();

		for (int j = 0; j < uda.length; j++) {

			sb.append(uda[j]);

			if (j != uda.length - 1)
				sb.append(PIPE_SEPARATOR);
		}

		String[][] args = newFilter.getArgs();
		args[1][3] = args[1][4] = sb.toString();
		newFilter.setArgs(args);
        return newFilter;
    }

    /**
     * Builds the filter list for a session. It has the seven base filters (with UDA choices filled
     * in), then the optional varying-attribute, shared-level, range and period filters. Every
     * argument label is localized at the end. Range and Period are added only when the member
     * returned by queryMember has storage category 14.
     */
    public Filter[] _enumFilters(String sessionId, String appName) throws Exception {
        ArrayList filterList = new ArrayList(RalnetiaProvider.filters.length + 4);
		// Index 5 holds the UDA filter, so only that slot gets a per-dimension copy. The others
		// are added as the shared instances.
		for(int i=0; i < RalnetiaProvider.filters.length; i++) {
            // index 5 is the UDA filter, whose choices depend on the dimension
            if(i == 5) {
                filterList.add(getUDAFilter(sessionId, appName, RalnetiaProvider.filters[i]));
            }
            else {
		        filterList.add(RalnetiaProvider.filters[i]);
            }
        }

        if (m_provider.isOutlineVaryingAttributeEnabled(sessionId)) {
            filterList.add(VARYING_ATTRIBUTE_FILTER);
        }

        // getOutlineInfo is called without a null check, so an outline lookup failure propagates
        // to the caller.
        short outlineType = m_provider.getOutlineInfo(sessionId).outlineType;
        if(outlineType == 3) {
            filterList.add(SHARED_LEVEL_FILTER);
        }

        EssMemberProperties timeDimension = m_provider.queryMember(sessionId, appName, "default");
        if(timeDimension.usStorageCategory == 14){
            // queryTimePeriods returns one code per generation of this dimension. RANGE_FILTER's
            // maximum generation (row 3, slot 4) becomes that count; 5 codes give "5". The shared
            // static filter is changed in place, so the value carries over to later requests.
            String timeDimName = timeDimension.szDimName;

            //Add Range filter and update the filter info
            int[] timePeriods = m_provider.queryTimePeriods(sessionId, timeDimName, 0);

            //Set the max value of the range filter
            RANGE_FILTER.getArgs()[3][4] = "" + timePeriods.length;
			filterList.add(RANGE_FILTER);

            // Each row of genNames holds the generation name in column 0 and the value sent back
            // in column 2. The loop indexes timePeriods by the same i, so both arrays must be at
            // least as long as genNames.
            String[][] genNames = m_provider.getGenNames(sessionId, timeDimName);

            StringBuffer valSb = new StringBuffer();
            StringBuffer descSb = new StringBuffer();
            for(int i=0; i < genNames.length; i++){
                // Only generations whose period code is between 1 and 8 are offered. A pipe is
                // added after every kept entry except at the last index of genNames.
                if((timePeriods[i] >= 1) && (timePeriods[i] <= 8) ){
                    String genValue = genNames[i][0];
                    valSb.append(genNames[i][2]);
                    descSb.append(genValue);
                    if(i < (genNames.length - 1)){
                        valSb.append(PIPE_SEPARATOR);
                        descSb.append(PIPE_SEPARATOR);
                    }
                }

            }

            // The period choices are written into the shared PERIOD_FILTER row, so they change the
            // static instance itself.
            String[] timePeriodArgs = (String[])PERIOD_FILTER.getArgs()[1];
            timePeriodArgs[3] = valSb.toString();
            timePeriodArgs[4] = descSb.toString();
			filterList.add(PERIOD_FILTER);

        }

        // Each filter is cloned and each argument row copied with an array clone, so replacing
        // slot 2 with localized text leaves the label keys in the shared filters unchanged.
        ResourceBundle rb = MessageBundle.getBundle(RESOURCE_BASE, sessionId);
        Filter[] filters = (Filter[]) filterList.toArray(new Filter[filterList.size()]);
        for (int f = 0; f < filters.length; f++) {
            Filter filter = (Filter) filters[f].clone1();
            String[][] args = filters[f].getArgs();
            String[][] localArgs = new String[args.length][];
            for(int a = 0; a < args.length; a++) {
                // Rows with more than two entries carry a label key in slot 2; shorter rows are
                // copied without localization.
                localArgs[a] = args[a].clone();
                if(localArgs[a].length > 2) {
                    localArgs[a][2] = MessageBundle.getMessage(rb, localArgs[a][2]);
                }
            }
            filter.setArgs(localArgs);
            filters[f] = filter;
        }

        return filters;
    }

    /**
     * Unlike most handlers, failures here go straight to the writer, so no monitoring object is
     * written and nothing extra is logged.
     */
    @Override
    public void enumFilters(String sID, String appName, String cubeName) throws Exception {

        EssLogger.logDebug("Reached enumFilters");
        TimeMe enumFiltersTime = new TimeMe("RalnetiaProvider.enumFilters");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, enumFiltersTime.getTime());

		try{
			m_xmlResponse.writeEnumFiltersResponse(_enumFilters(sID, appName));
        }
        catch (EssException e){
            m_xmlResponse.writeException(e);
        }
        catch (Throwable t){
            m_xmlResponse.writeException(t);
        }

        enumFiltersTime.print();

    }



	/**
	 * Quotes a member name for MDX. Every "]" is doubled when the name is already bracketed or
	 * contains "]": "[Q1]" becomes "[[Q1]]]" and "A]B" becomes "[A]]B]". A name starting with "&"
	 * is wrapped as ["&Name"]; anything else becomes [Name].
	 */
	private String getMDXMemberName(String mbrName) {
        if (mbrName.startsWith("[") && mbrName.endsWith("]")) {

           //Add extra "]" where required.
            StringBuffer  sb = new StringBuffer();
            sb.append("[");
            sb.append(mbrName.replaceAll("\\]","\\]\\]"));
            sb.append("]");
            return sb.toString();
        }

        if (mbrName.contains("]")){
            StringBuffer  sb = new StringBuffer();
            sb.append("[");
            sb.append(mbrName.replaceAll("\\]","\\]\\]"));
            sb.append("]");
            return sb.toString();
        }

		if(mbrName.startsWith("&")) {
			return "[\"" + mbrName + "\"]";
		}

        return "[" + mbrName + "]";

    }

	/**
	 * An argument counts as filled only when its value in slot 1 is non-null and non-empty. An
	 * empty argument array passes.
	 */
	private boolean validArgs(String[][] args) {
		for(int i = 0; i < args.length; i++) {
			String arg = args[i][1];
			if(arg == null || arg.length() == 0)
				return false;
		}
		return true;
	}

	/**
	 * Wraps a set expression as HEAD( expr,n ): head("{A}", 5) gives "HEAD( {A},5 )".
	 */
	private String head(String mdxQuery, int numElems) throws EssException {
		StringBuffer sb = new StringBuffer();
		sb.append("HEAD( ");
		sb.append(mdxQuery);
		sb.append(",");
		sb.append(numElems);
		sb.append(" )");
		return sb.toString();
	}

	/**
	 * Wraps a set in Hierarchize with the given order. enumMembers passes POST, which lists
	 * children before their parent.
	 */
	private String hierarchize(String setExpr, String order) {
        	StringBuffer sb = new StringBuffer();
		sb.append("Hierarchize( ");
		sb.append(setExpr);
		sb.append(",");
		sb.append(order);
		sb.append(" )");
		return sb.toString();
	}

	/**
	 * Turns a filter into an MDX set, queries it with alias, unique-name and shared-flag
	 * properties, and rebuilds one EssMemberProperties per column tuple. When a filter's arguments
	 * are not all filled, the empty array is returned and no query runs.
	 */
	public EssMemberProperties[] enumMembers(String filterName, EnumMembersIn enumMbrsIn) throws EssException {

		String mdxQuery = null;
		EssMemberProperties[] mbrProps = new EssMemberProperties[0];
		String[][] args = enumMbrsIn.getFilter().getArgs();

		// Filter names are compared without case. The member in args[0][1] is quoted with
		// getMDXMemberName, and the dimension comes from the request, not from the filter.
		if(filterName.equalsIgnoreCase("Children")) {
			if(!validArgs(args))
				return mbrProps;
			mdxQuery = "CHILDREN( " + getMDXMemberName(args[0][1]) + " )";
		}
		else if(filterName.equalsIgnoreCase("Descendants")) {
			if(!validArgs(args))
				return mbrProps;
			mdxQuery = "DESCENDANTS( " + getMDXMemberName(args[0][1]) + " )";
		}
		else if(filterName.equalsIgnoreCase("Level")) {
			if(!validArgs(args))
				return mbrProps;
			// With top=East, dimension Market and n=0 this gives
			// DESCENDANTS([East],[Market].LEVELS(0)). The SharedLevel branch below builds the same
			// text.
			String member = getMDXMemberName(args[0][1]);
			mdxQuery = "DESCENDANTS(" + member + "," + getMDXMemberName(enumMbrsIn.getDim()) + ".LEVELS(" + args[1][1] + "))";
		}
		else if (filterName.equalsIgnoreCase("SharedLevel")) {
		    if(!validArgs(args))
		        return  mbrProps;
			String	member = getMDXMemberName(args[0][1]);
			mdxQuery = "DESCENDANTS(" + member + "," + getMDXMemberName(enumMbrsIn.getDim()) + ".LEVELS(" + args[1][1] + "))";
		}
		else if(filterName.equalsIgnoreCase("Generation")) {
			if(!validArgs(args))
				return mbrProps;

			String member = getMDXMemberName(args[0][1]);
			// Generation uses DESCENDANTS with GENERATIONS, not the GENERATIONS(n).MEMBERS form of
			// the filter template.
			mdxQuery = "DESCENDANTS(" + member + "," + getMDXMemberName(enumMbrsIn.getDim()) + ".GENERATIONS(" + args[1][1] + "))";
		}
		else if (filterName.equalsIgnoreCase("UDA")) {
			if(!validArgs(args))
				return mbrProps;
			// The UDA name in args[1][1] is inserted without quoting; only the member is
			// bracketed.
			mdxQuery = "UDA(" + getMDXMemberName(args[0][1]) + "," + args[1][1] + ")";
		}
		else if (filterName.equalsIgnoreCase("Attribute")) {
			if(!validArgs(args))
				return mbrProps;
			// Only a single-argument Attribute filter sets a query; with more arguments mdxQuery
			// stays null.
			if(args.length == 1)
				mdxQuery = "ATTRIBUTE(" + getMDXMemberName(args[0][1]) + ")";
		}
		else if(filterName.equalsIgnoreCase("Varying Attribute")){
			if(!validArgs(args))
				return mbrProps;
			// The varying attribute argument is inserted as given, with no bracket quoting.
			mdxQuery = "ATTRIBUTEEX(" + args[0][1] + ")";
		}
		else if(filterName.equalsIgnoreCase("Range")){
			if(!validArgs(args))
				return mbrProps;
			String mbr = getMDXMemberName(args[0][1]);
			String sDate = args[1][1];
			String eDate = args[2][1];
			String genNo = args[3][1];
			// The dates are parsed with the MM-DD-YYYY mask. Both ends of the range are resolved
			// to members at generation genNo of the top member's dimension.
			mdxQuery = "MEMBERRANGE(DATETOMEMBER(TODATE(\"MM-DD-YYYY\",\"" + sDate + "\"), " + mbr + ".DIMENSION, " + mbr + ".GENERATIONS(" + genNo + ")), " +
				"DATETOMEMBER(TODATE(\"MM-DD-YYYY\",\"" + eDate + "\"), " + mbr + ".DIMENSION, " + mbr + ".GENERATIONS(" + genNo + ")))";
		}
		else if(filterName.equalsIgnoreCase("Period")){
			if(!validArgs(args))
				return mbrProps;
			String mbr = getMDXMemberName(args[0][1]);
			String genNo = args[1][1];
			// Selects every member of generation genNo, using the top member's GENERATIONS.
			mdxQuery = mbr + ".GENERATIONS(" + genNo + ").members";
		}

		// When ancestor-bottom ordering is set, the set is hierarchized in POST order, so children
		// come before their parents.
		if(enumMbrsIn.getIsAncestorBottom())
			mdxQuery = "SELECT {" + hierarchize(mdxQuery, "POST") + "} PROPERTIES [MEMBER_ALIAS],[MEMBER_UNIQUE_NAME],[SHARED_FLAG]";
		else
			mdxQuery = "SELECT {" + mdxQuery + "} PROPERTIES [MEMBER_ALIAS],[MEMBER_UNIQUE_NAME],[SHARED_FLAG]";

		String getAttrib = enumMbrsIn.getGetAtts();

		// Only the exact value "1" adds the LEVEL_NUMBER property.
		boolean getLevel = getAttrib != null && getAttrib.equals("1") ? true : false;
		if(getLevel)
			mdxQuery = mdxQuery + ",[LEVEL_NUMBER]";

		mdxQuery = mdxQuery + " ON COLUMNS";

		try{
			EssLogger.logInfo(RESOURCE_BASE, MDX_QUERY_KEY, new Object[]{mdxQuery}, "");

			String alsTbl = enumMbrsIn.getAlsTbl();

			TimeMe queryTimer = new TimeMe("IProvider.executeMdxQuery");
			// A null alias table or "none" sends alias flag 0 and no table. Any other name sends
			// flag 1 and the table name.
			IEssMdDataSet mdDataSet = m_provider.executeMdxQuery(enumMbrsIn.getsID(), mdxQuery, true, true, false, alsTbl != null && !alsTbl.equals("none") ? 1 : 0, alsTbl != null && !alsTbl.equals("none") ? alsTbl : null, false);
            queryTimer.print();

			// Members are read from the axis at index 1, taking the first member of each tuple.
			// The tuple count sizes the result array.
			IEssMdAxis axis1 = mdDataSet.getAllAxes()[1];
			int numUniqueMbrs = axis1.getTupleCount();

			mbrProps = new EssMemberProperties[numUniqueMbrs];

			EssOutlineProperties outlineProps = m_provider.getOutlineInfo(enumMbrsIn.getsID());
			for(int i=0; i<numUniqueMbrs; i++) {
				IEssMdMember member = axis1.getAllTupleMembers(i)[0];
				// A member is reported as non-unique only when the outline allows non-unique names
				// and EdsMDXImpl finds it non-unique for this alias table.
				boolean nonUniqueName = outlineProps.nonUniqueName && EdsMDXImpl.isNonUnique(member, alsTbl);
				String memberName = EdsMDXImpl.getMemberName(m_provider, enumMbrsIn.getsID(), member, alsTbl, outlineProps);
				String alias = RalnetiaMDX.getDescription(nonUniqueName, member, alsTbl);

				int level = 0;
				if (getLevel){
					// Level is reduced to a flag: level 0 stays 0, and any other level, such as 3,
					// becomes 1.
					long temp = EdsMDXImpl.getLevel(member);
					level = temp == 0 ? 0 : 1;
				}
				short shared = EdsMDXImpl.getShared(member);

				// Most fields are zero or null. The alias goes in the second slot, the shared
				// flag, level and dimension name in their slots, and the resolved member name in
				// the unique-name slot near the end.
				mbrProps[i] = new EssMemberProperties(0L,
								 alias,
								 (short)0,
								 (short)0,
								 (short)0,
								 false,
								 false,
								 (short)0,
  			 				     null,
							  	 (short)0,
							  	 (short)0,
							  	 shared,
							  	 (short)0,
							  	 (short)0,
							  	 (short)0,
							  	 null,
							  	 level,
							  	 member.getDimension().getName(),
							  	 false,
							  	 null,
							  	 false,
							  	 false,
							  	 0,
							  	 0,
							  	 false,
							  	 (short)0,
							  	 (short)0,
							  	 (short)0,
							  	 nonUniqueName,
							  	 memberName,
							  	 null,
							  	 null,
							  	 false
							 	 );

				if (!nonUniqueName){ //check alstbl used in the expression
					String altTbl = enumMbrsIn.getAlsTbl();
					// With an alias table in use, a unique member's default alias and unique name
					// are both overwritten with the alias, so later lookups send the alias instead
					// of the outline name.
					if (altTbl != null && altTbl.length() > 0 && !altTbl.equalsIgnoreCase("none")){
						mbrProps[i].defaultAlias = alias;
						mbrProps[i].szUniqueName = alias;
					}
				}
			}
		}
		catch(EssException e){
			EssLogger.logError(RESOURCE_BASE, MDX_QUERY_KEY, new Object[]{mdxQuery}, "");
			EssLogger.writeException(e);
			throw e;
		}
		catch(Throwable t){
			EssLogger.logError(RESOURCE_BASE, MDX_QUERY_KEY, new Object[]{mdxQuery}, "");
			EssLogger.writeException(t);
			// EssExceptions are rethrown as they are. Anything else is logged and wrapped in
			// SmartSliceError.
			throw new SmartSliceError(t);
		}

		return mbrProps;
	}

	/**
	 * Handler for member enumeration. Hierarchy, DTS, BOTTOM or a missing filter go through
	 * listDimensionChildren or, for a Hierarchy rooted below the dimension, CHILDREN. Subset goes
	 * through queryMembersEx, and every other filter through the MDX enumMembers. An empty result
	 * is reported as an error, except for DTS.
	 */
	@Override
	public void enumMembers(EnumMembersIn enumMbrsIn) throws Exception {

        EssLogger.logDebug("Reached enumMembers");
        TimeMe enumMembersTime = new TimeMe("RalnetiaProvider.enumMembers");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, enumMembersTime.getTime());
    	EssMemberProperties[] members=null;

		// getBooleanValue parses the text as an Integer, so a non-numeric value throws before any
		// query runs.
		boolean showAtts = getBooleanValue(enumMbrsIn.getGetAtts());
		getBooleanValue(enumMbrsIn.getAllGenerations());
		// Forces POST hierarchize order for every MDX enumeration from this handler.
		enumMbrsIn.setIsAncestorBottom(true);

        members = new EssMemberProperties[0];
		if(enumMbrsIn.getFilter() == null ||
		   enumMbrsIn.getFilter().getName().equalsIgnoreCase("Hierarchy") ||
		   enumMbrsIn.getFilter().getName().equalsIgnoreCase("DTS") ||
		   enumMbrsIn.getFilter().getName().equalsIgnoreCase("BOTTOM")){
			String filterName = enumMbrsIn.getFilter() == null ? "Hierarchy" : enumMbrsIn.getFilter().getName();
			try{
                String[][] args = enumMbrsIn.getFilter() == null ? null : enumMbrsIn.getFilter().getArgs();
                // The filter is checked for null before args is read. A Hierarchy filter whose top
                // member is not the dimension itself enumerates that member's children with
                // CHILDREN.
                if(enumMbrsIn.getFilter() != null && enumMbrsIn.getFilter().getName().equals("Hierarchy") &&
                        !enumMbrsIn.getDim().equalsIgnoreCase(args[0][1])){
                    String filter = "CHILDREN";
			        try{
				        members = enumMembers(filter, enumMbrsIn);
			        }
			        catch(EssException e){
				        writeException(e);
				        throwSmartViewException(e, "ENUMMEMBERS_EXCEPTION");
				        return;
			        }
                }
                else{
                    // The dimension root, DTS and BOTTOM cases pass the filter name (Hierarchy
                    // when there is no filter) to listDimensionChildren and let it pick the
                    // members.
                    members = m_provider.listDimensionChildren(enumMbrsIn.getsID(), enumMbrsIn.getDim(), null, filterName, 0, null, showAtts, enumMbrsIn.getAlsTbl());
                }
			}
			catch(EssException e){
		    	writeException(e);
		    	throwSmartViewException(e, "ENUMMEMBERS_EXCEPTION");
			}
		}
        else {
            String filterName = enumMbrsIn.getFilter().getName();
            // Subset turns bracketed attribute names into @ATTRIBUTE calls, so "[Red]" becomes
            // @ATTRIBUTE("Red"), and queries with no row limit. This branch has no try, so its
            // EssExceptions propagate to the caller.
            if(filterName.equalsIgnoreCase("Subset")){
                String drillQuery=null;
                ArrayList bottomMemberslist=new ArrayList();
                int limit = Integer.MAX_VALUE;
                drillQuery = "<SelectMbrInfo ( MemberName, MemberAlias ) ";
                String attName = enumMbrsIn.getFilter().getArgs()[0][1];
                attName = attName.replaceAll("\\[", "@ATTRIBUTE(\"");
                attName = attName.replaceAll("\\]", "\")");
                members = m_provider.queryMembersEx(enumMbrsIn.getsID(), drillQuery, attName, limit, enumMbrsIn.getAlsTbl(), bottomMemberslist);
            }
            else {
			    try{
                    // Resets getAtts so the MDX query leaves out LEVEL_NUMBER for these filters.
                    enumMbrsIn.setGetAtts("0"); //no show attributes for enum children
				    members = enumMembers(filterName, enumMbrsIn);
			    }
			    catch(EssException e){
				    writeException(e);
				    throwSmartViewException(e, "ENUMMEMBERS_EXCEPTION");
				    return;
			    }
            }
		}

		try{
			Filter filter = enumMbrsIn.getFilter();
			boolean dtsEnum = filter !=null && filter.getName().equalsIgnoreCase("DTS");
			// A null or empty result for any filter except DTS becomes a SmartViewException. It is
			// caught below and written like any other failure.
			if (!dtsEnum && (members == null || members.length == 0)){
				SmartViewException e = new SmartViewException(0, MessageBundle.getMessage("ENUMMEMBERS_EMPTYSET_EXCEPTION"), "");
				e.setLogMessage(EssGeneralMessage.getSystemMessageString("ENUMMEMBERS_EMPTYSET_EXCEPTION", EssGlobalStrings.NOARGS, 5));
				throw e;
			}
			m_xmlResponse.writeEnumMembers(members, enumMbrsIn.getAlsTbl(), showAtts);
		}
		catch (Throwable t) {
            writeException(t);
        }

        enumMembersTime.print();

    }

	/**
	 * Maps column 0 to column 2 of each row. Rows with two or fewer entries are skipped, and a
	 * later duplicate name replaces an earlier one.
	 */
	private static Hashtable<String, String> buildHashtable(String[][] array) {
		Hashtable<String, String> nameToValue = new Hashtable<String, String>();

        for(String[] fields : array) {
			if(fields.length > 2) {
            	String name = fields[0];
            	String value = fields[2];
            	nameToValue.put(name, value);
        	}
        }

		return nameToValue;
	}

	/**
	 * Searches members and writes them with attribute, generation and level data. Nothing is
	 * queried or written unless attrStr is non-null. Its first three parts are the member text and
	 * the two query options, so it needs at least three entries.
	 */
	@Override
	public void queryMembers(String sID, String dimName, String showAtts, String maxRowsStr, String getAlias, String filterStr, String attrStr) throws Exception {
        EssLogger.logDebug("Reached queryMembers");
        TimeMe queryMembersTime = new TimeMe("RalnetiaProvider.queryMembers");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, queryMembersTime.getTime());
        String orgName = dimName;

        // "1" in showAtts asks for associated attributes to be looked up.
        boolean findAttr = getBooleanValue(showAtts);
        // maxRowsStr is parsed as a flag: "1" asks for the dimension's generation and level names.
        // It is also passed unchanged to the writer.
        boolean addGenAndLevel = getBooleanValue(maxRowsStr);
        EssMemberProperties[] members = null;
        EssMemberProperties[] dimenionMembers = null;
        // Fixed row cap of 10000000 passed to queryMembersByName.
        int maxRows = 10000000 ;

        String mbrQueryForQueryAlias = "";
        String queryFilter = "";
    	String attrFilter = "";
    	int queryType = 11;
    	// Without a filter name the query type stays 11, the same code getQueryTypeFromFilter
    	// gives to "search".
    	if (filterStr != null){
    		queryType = getQueryTypeFromFilter(filterStr);
    	}

    	if (attrStr != null){
    		String[] atts = SvUtil.getArray(attrStr);

    		if (atts != null){
    			int index = 0;
    			mbrQueryForQueryAlias = atts[index] != null ? atts[index] : "";
    			queryFilter = atts[++index] != null ? atts[index] : "";
    			attrFilter = atts[++index] != null ? atts[index] : "";
    		}

    		try{

    		    EssLogger.logDebug("RalnetiaProvider.queryMembers : mbrName = " + mbrQueryForQueryAlias + ", dim = " + dimName + ", option1 = " + queryFilter + ", option2 = " + attrFilter + ", queryType = " + queryType);

    		    // dimName is used as the query's dimension argument here, before any per-member
    		    // rewrite below.
    		    members = m_provider.queryMembersByName(sID, mbrQueryForQueryAlias, queryType, 4, dimName, queryFilter,  attrFilter, 0, maxRows , getAlias, 0L);
    		    if (members!= null){
    		    	dimenionMembers = m_provider.listDimensions(sID, getAlias);
    		    	// Maps each dimension's unique name to its default alias, or to the unique
    		    	// name when there is no alias.
    		    	Hashtable<String, String> dots = new Hashtable<String, String>();

    		    	if (dimenionMembers != null){
    		    		for (EssMemberProperties dim : dimenionMembers){
		    				String dimAlias = dim.szUniqueName;
		    				if (dim.defaultAlias != null && !dim.defaultAlias.isEmpty()){
		    					dimAlias = dim.defaultAlias;
		    				}
		    				dots.put(dim.szUniqueName, dimAlias);
    		    		}
    		    	}
    		    	for (int i =0; i < members.length; i++){
    		    		 String dimAlias = null;
    		    		// For type 11 the display and unique dimension names are reset per member,
    		    		// so after the loop orgName and dimName hold the last member's dimension.
    		    		// For example, a last member in Product with alias "Goods" gives orgName
    		    		// "Product" and dimName "Goods".
    		    		if (queryType == 11){
    		    			orgName = members[i].szDimName;
    		    			dimAlias = dots.get(orgName);
    		    			dimName = dimAlias != null ? dimAlias : orgName;
    		    		}

    		    		String[] strArray = members[i].Attribute;

    		    		// A missing Attribute pair becomes two empty strings, so the checks below
    		    		// can index it safely.
    		    		if (strArray == null){
    		    			strArray = new String[] {"", ""};
    		    			members[i].Attribute = strArray;
    		    		}
    		    		boolean mbrAttributed = false;

    		    		// Slot 0 holds the attribute type code. A non-empty value other than "0"
    		    		// marks the member as attributed.
    		    		if (strArray[0].length() > 0 && !strArray[0].equals("0")){
    		    			mbrAttributed = true;
    		    		}

    		    		// For members without type data, when attributes were requested, slot 0
    		    		// becomes the joined types (column 2) and slot 1 the joined names (column
    		    		// 0) of the associated attributes. No associations give empty strings.
    		    		if (!mbrAttributed && findAttr){
    		    			String[][] associatedAttributes = m_provider.getAssociatedAttributesInfo(sID, members[i].szUniqueName, getAlias);
    		    			 if(associatedAttributes != null) {
    		    				 int length = associatedAttributes.length;
    		    				 String[] names = new String[length];
    		    				 String[] types = new String[length];
    		    				 for(int j=0; j<length; j++) {
    		    					 names[j] = associatedAttributes[j][0];
    		    					 types[j] =  associatedAttributes[j][2];
    		    				 }
    		    				 strArray[0] = SvUtil.getSeperatedString(types);
    		    				 strArray[1] = SvUtil.getSeperatedString(names);
    		    			} else {
    		    				strArray[0] = strArray[1] = "";
    		    			}
        		    	}
        		    	else {
	    		    		// Otherwise the numeric type code is turned into a name: "10" becomes
	    		    		// "string". Unparsable or unknown codes become an empty string.
	    		    		// doGetMemberInfo maps these names back to the same numbers.
	    		    		String type = strArray[0];
	    		    		int int_type = 0;

	    		    		try{
	    		    			int_type = Integer.parseInt(type);
	    		    		} catch (NumberFormatException e){
	    		    			; // do nothing
	    		    		}
	    					switch (int_type){
								case 8:
									strArray[0] =  "double";
									break;
								case 9:
									strArray[0] =  "boolean";
									break;
								case 10:
									strArray[0] =  "string";
									break;
								case 11:
									strArray[0] =  "datetime";
									break;
								default:
									strArray[0] =  "";
									break;
	    					}

    		    		}

		    			EssLogger.logDebug("RalnetiaProvider.queryMembers: mbr = " + members[i].szMember + ", isAttr = " + mbrAttributed
		    					+ ", attr = " + (strArray != null ? strArray[0] + ", " + strArray[1] : ""));
    		    	}

    		    	dots.clear();
    		    }

				Hashtable<String,String> genNameToValue = new Hashtable<String, String>();
        		Hashtable<String,String> levelNameToValue = new Hashtable<String, String>();
    		    // Generation and level names are taken only from the first member's dimension,
    		    // even if other members belong to different dimensions.
    		    if(addGenAndLevel && members != null && members.length > 0) {
    		        String dimName1 = members[0].szDimName;
    		        String[][] genArray = m_provider.getGenNames(sID, dimName1);
    		        genNameToValue = buildHashtable(genArray);

    		        String[][] levelArray = m_provider.getLevelNames(sID, dimName1);
    		        levelNameToValue = buildHashtable(levelArray);
    		    }

		    	// The maps are cleared only after the writer has used them.
		    	m_xmlResponse.writeQueryMembersResponse(sID, members, orgName, dimName, getAlias, maxRowsStr, findAttr , genNameToValue, levelNameToValue);
		    	genNameToValue.clear();
		    	levelNameToValue.clear();

    		}
    		catch (EssException e) {
    		    writeException(e);
    		    throwSmartViewException(e, "QUERYMEMBERS_EXCEPTION");
    		}
    		catch (Throwable t){
    		    writeException(t);
    		}

    		queryMembersTime.print();

    	}
    }

	/**
	 * Maps a filter keyword to the numeric query type used by queryMembersByName. The match is
	 * case-insensitive after trimming, and any unknown keyword gives 11, the same as "search".
	 */
	private int getQueryTypeFromFilter(String filterName){
		int queryType = 11;
		String trimmedFilterName = filterName.trim();
		final String hierarchy = "hierarchy";
		final String children= "children";
		final String descendants = "descendants";
		final String bottomlevel = "bottomlevel";
		final String siblings = "siblings";
		final String samelevel = "samelevel";
		final String samegeneration = "samegeneration";
		final String parent = "parent";
		final String dimension = "dimension";
		final String namedGeneration  = "namedGeneration";
		final String namedLavel = "namedLavel";
		final String search = "search";
		final String wildSearch = "wildSearch";
		final String userAttribute = "userAttribute";
		final String ancestors = "ancestors";
		final String dtsmember ="dtsmember";
		final String dimuserattributes = "dimuserattributes";
		final String comment = "comment";
		final String formula = "formula";
		final String uda = "uda";
		final String attribute = "attribute";

		if (trimmedFilterName.equalsIgnoreCase(children)){
					queryType = 1;
		}
		else if (trimmedFilterName.equalsIgnoreCase(hierarchy)){
			queryType = 1;
		}
		else if (trimmedFilterName.equalsIgnoreCase(descendants)){
			queryType = 2;
		}
		else if (trimmedFilterName.equalsIgnoreCase(bottomlevel)){
			queryType = 3;
		}
		else if (trimmedFilterName.equalsIgnoreCase(siblings)){
			queryType = 4;
		}
		else if (trimmedFilterName.equalsIgnoreCase(samelevel)){
			queryType = 5;
		}
		else if (trimmedFilterName.equalsIgnoreCase(samegeneration)){
			queryType = 6;
		}
		else if (trimmedFilterName.equalsIgnoreCase(parent)){
			queryType = 7;
		}
		else if (trimmedFilterName.equalsIgnoreCase(dimension)){
			queryType = 8;
		}
		else if (trimmedFilterName.equalsIgnoreCase(namedGeneration)){
			queryType = 9;
		}
		else if (trimmedFilterName.equalsIgnoreCase(namedLavel)){
			queryType = 10;
		}
		else if (trimmedFilterName.equalsIgnoreCase(search)){
			queryType = 11;
		}
		else if (trimmedFilterName.equalsIgnoreCase(wildSearch)){
			queryType = 12;
		}
	    else if (trimmedFilterName.equalsIgnoreCase(userAttribute)){
	    	queryType = 13;
	    }
		else if (trimmedFilterName.equalsIgnoreCase(ancestors)){
			queryType = 14;
		}
		else if (trimmedFilterName.equalsIgnoreCase(dtsmember)){
			queryType = 15;
		}
		else if (trimmedFilterName.equalsIgnoreCase(dimuserattributes)){
			queryType = 16;
		}
		else if (trimmedFilterName.equalsIgnoreCase(comment)){
			queryType = 1520;
		}
		else if (trimmedFilterName.equalsIgnoreCase(formula)){
			queryType = 33554432;
		}
		else if (trimmedFilterName.equalsIgnoreCase(uda)){
			queryType = 16777216;
		}
		else if (trimmedFilterName.equalsIgnoreCase(attribute)){
			queryType = 6; // attributes are searched as same generation
		}

		// The keywords "children" and "hierarchy" both map to 1.
		return queryType;
	}

	/**
	 * Lists the children of a parent member in a dimension and writes them with or without
	 * attribute data.
	 */
	@Override
	public void enumChildren(EnumMembersIn enumMbrsIn) throws Exception {

        EssLogger.logDebug("Reached enumChildren");
        TimeMe enumChildrenTime = new TimeMe("RalnetiaProvider.enumChildren");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, enumChildrenTime.getTime());

    	String sessionId = enumMbrsIn.getsID();
	String dimName = enumMbrsIn.getDim();
	String parent = enumMbrsIn.getParent();
	String showAtts = enumMbrsIn.getGetAtts();
	String getAlias = enumMbrsIn.getAlsTbl();

    	EssMemberProperties[] props = null;
    	boolean shaAtts = false;
  	// The flag is the parsed integer compared with "0": "0" or "00" turn it off, any other integer
  	// such as "2" turns it on, and null leaves it off. A non-numeric value throws outside the try.
  	if (showAtts != null)
		if((new Integer(showAtts)).toString().equalsIgnoreCase("0"))
    		    shaAtts = false;
		else{
    		    shaAtts = true;
		    }

        try {
	    // Both the filter name and the attribute filter are null here, so only the parent's
	    // children are returned.
	    props = m_provider.listDimensionChildren(sessionId, dimName,parent, null, 0, null, shaAtts, getAlias);
	    m_xmlResponse.writeEnumChildren(props, getAlias, shaAtts);
    	}
    	catch (EssException e){
    	    writeException(e);
    	    throwSmartViewException(e, "ENUMCHILDREN_EXCEPTION");
        }
    	catch (Throwable t){
		    writeException(t);
    	}

        enumChildrenTime.print();

    }

	@Override
	public void enumAliasTables(String sID) throws Exception {
        EssLogger.logDebug("Reached enumAliasTables");
        TimeMe enumAliasTablesTime = new TimeMe("RalnetiaProvider.enumAliasTables");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, enumAliasTablesTime.getTime());
        String[] aliasTables = null;
		String activeAliasTable = null;
        Locale locale = null;
		try{
			aliasTables = m_provider.listAliasTables(sID);
			// A failure to read the session locale is ignored; the locale stays null and the
			// response is still written.
			try {
				SVSession session = SVSession.borrowSession(sID);
				locale = session.getLocale();
				SVSession.returnSession(session);
			} catch (EssException e) {
				// locale stays unset
			}
			activeAliasTable = m_provider.getActiveAliasTable(sID);
		}
		catch (EssException e){
            writeException(e);
            throwSmartViewException(e, "ENUMALIASTABLE_EXCEPTION");
        }
	    catch (Throwable t){
		    writeException(t);
        }
	    finally {
        	// Written from finally, so the writer always gets a response, holding whatever was
        	// fetched before any failure.
        	m_xmlResponse.writeEnumAliasTablesResponse(aliasTables, activeAliasTable, locale);
        }

        enumAliasTablesTime.print();

	}

	/**
	 * Writes the audit trail lines for a session.
	 */
	@Override
	public void doAuditTrail(String sID) throws Exception {

        EssLogger.logDebug("Reached doAuditTrail");

        ArrayList<String> strArray = null;

	    try {
		    strArray = m_provider.auditTrail(sID);
	    }
	    catch (EssException e){
            writeException(e);
            throwSmartViewException(e, "DISCONNECT_EXCEPTION");
            return;
        }
	    catch (Throwable t){
            writeException(t);
            return;
        }
	    finally{
		    // The finally block runs even after the early returns, so an audit response with a
		    // null list follows any written exception.
		    m_xmlResponse.writeAuditTrailResponse(strArray, sID);
        }
    }

	/**
	 * Only the session id is used: the alias tables of the session's cube are listed whatever
	 * application or database is named.
	 */
	@Override
	public void enumAliases(String sID, String appName, String dbName, String getAlias) throws Exception {
        EssLogger.logDebug("Reached enumAliases");
        TimeMe enumAliasesTime = new TimeMe("RalnetiaProvider.enumAliases");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, enumAliasesTime.getTime());
        String[] aliasTables = null;

		try{
			aliasTables = m_provider.listAliasTables(sID);
        }
	    catch(EssException e) {
	        m_xmlResponse.writeException(e);
        }
		catch(Throwable t) {
            m_xmlResponse.writeException(t);
		}
	    finally {
        	// This is the one-argument writer overload, so no active table or locale is sent,
        	// unlike enumAliasTables.
        	m_xmlResponse.writeEnumAliasTablesResponse(aliasTables);
        }

        enumAliasesTime.print();
	}

    /**
     * Restricts a set to members whose name equals mbr1. filter("CHILDREN( [Market] )", "Market",
     * "East") gives FILTER (CHILDREN( [Market] ) , [Market].CURRENTMEMBER.MEMBER_NAME="East").
     */
    public static String filter(String mdx1, String dim, String mbr1) {

		StringBuffer sb = new StringBuffer("FILTER (");
        sb.append(mdx1);
        sb.append(" , [");
		sb.append(dim);
        sb.append("].CURRENTMEMBER.MEMBER_NAME=\"");
		sb.append(mbr1);
        sb.append("\")");

        return sb.toString();
    }

	/**
	 * Runs the find expression with alias, unique-name and generation properties and rebuilds
	 * minimal member properties. An empty result is retried by unique name. EssExceptions
	 * propagate; other throwables are logged and whatever array was built is returned.
	 */
	public EssMemberProperties[] findMembers(FindMemberIn enumMbrsIn) throws EssException {

		String mdxQuery = null;
		EssMemberProperties[] mbrProps = new EssMemberProperties[0];

		mdxQuery = createMDXExpressionForFindMembers(enumMbrsIn);
		// When createMDXExpressionForFindMembers returns null, for an unknown filter or unfilled
		// arguments, the text "null" is placed inside the braces.
		mdxQuery = "SELECT {" + mdxQuery + "} PROPERTIES [MEMBER_ALIAS],[MEMBER_UNIQUE_NAME],[GEN_NUMBER] ON COLUMNS";
		try{
			EssLogger.logInfo(RESOURCE_BASE, MDX_QUERY_KEY, new Object[]{mdxQuery}, "");

			String alsTbl = enumMbrsIn.getAlsTbl();

			TimeMe queryTimer = new TimeMe("IProvider.executeMdxQuery");
			IEssMdDataSet mdDataSet = m_provider.executeMdxQuery(enumMbrsIn.getsID(), mdxQuery, true, true, false, alsTbl != null && !alsTbl.equals("none") ? 1 : 0, alsTbl != null && !alsTbl.equals("none") ? alsTbl : null, false);
            queryTimer.print();

			IEssMdAxis axis1 = mdDataSet.getAllAxes()[1];
			int numUniqueMbrs = axis1.getTupleCount();

			//Empty data set: get the member using the uniqueness type.
			if (numUniqueMbrs == 0){
				// Only the first MEMBER_NAME= is switched to MEMBER_UNIQUE_NAME=, so names stored
				// as unique names are still found. Expressions built by filter() contain exactly
				// one such test.
				String uniqueNameQuery = mdxQuery.replaceFirst("MEMBER_NAME=", "MEMBER_UNIQUE_NAME=");
				EssLogger.logInfo(RESOURCE_BASE, UNIQUENAME_QUERY_KEY, new Object[]{uniqueNameQuery}, "");
				queryTimer = new TimeMe("IProvider.executeMdxQuery");
				mdDataSet = m_provider.executeMdxQuery(enumMbrsIn.getsID(), uniqueNameQuery, true, true, false, alsTbl != null && !alsTbl.equals("none") ? 1 : 0, alsTbl != null && !alsTbl.equals("none") ? alsTbl : null, false);
				queryTimer.print();
				axis1 = mdDataSet.getAllAxes()[1];
				numUniqueMbrs = axis1.getTupleCount();
			}

			// The member name (member.getName()) goes in the alias slot, the generation is cast to
			// short, and the resolved name goes in the unique-name slot.
			mbrProps = new EssMemberProperties[numUniqueMbrs];

			EssOutlineProperties outlineProps = EdsMDXImpl.getOutlineInfo(m_provider, enumMbrsIn.getsID());
			for(int i=0; i<numUniqueMbrs; i++) {
				IEssMdMember member = axis1.getAllTupleMembers(i)[0];

				String memberName = EdsMDXImpl.getMemberName(m_provider, enumMbrsIn.getsID(), member, alsTbl, outlineProps);
				long generation = EdsMDXImpl.getGeneration(member);

				mbrProps[i] = new EssMemberProperties(0L,
								 member.getName(),
								 (short)0,
								 (short)generation,
								 (short)0,
								 false,
								 false,
								 (short)0,
  			 				     null,
							  	 (short)0,
							  	 (short)0,
							  	 (short)0,
							  	 (short)0,
							  	 (short)0,
							  	 (short)0,
							  	 null,
							  	 0,
							  	 member.getDimension().getName(),
							  	 false,
							  	 null,
							  	 false,
							  	 false,
							  	 0,
							  	 0,
							  	 false,
							  	 (short)0,
							  	 (short)0,
							  	 (short)0,
							  	 false,
							  	 memberName,
							  	 null,
							  	 null,
							  	 false
							 	 );
			}
		} catch(EssException e) {
			EssLogger.logError(RESOURCE_BASE, MDX_QUERY_KEY, new Object[]{mdxQuery}, "");
			EssLogger.writeException(e);
			throw e;
		} catch(Throwable t) {
			EssLogger.logError(RESOURCE_BASE, MDX_QUERY_KEY, new Object[]{mdxQuery}, "");
			EssLogger.writeException(t);
		}

		return mbrProps;
	}

	/**
	 * Same query as findMembers with ANCESTOR_NAMES added, returning the raw data set for
	 * findMember.
	 */
	public IEssMdDataSet findMembersWithAncestors(FindMemberIn enumMbrsIn, boolean isNonUnique) throws EssException {
		String mdxQuery = null;
		IEssMdDataSet mdDataSet = null;
		mdxQuery = createMDXExpressionForFindMembers(enumMbrsIn);
		mdxQuery = "SELECT {" + mdxQuery + "} PROPERTIES [MEMBER_ALIAS],[MEMBER_UNIQUE_NAME],[GEN_NUMBER], [ANCESTOR_NAMES] ON COLUMNS";
		try{

			EssLogger.logInfo(RESOURCE_BASE, MDX_QUERY_KEY, new Object[]{mdxQuery}, "");
			String alsTbl = enumMbrsIn.getAlsTbl();
			// Alias mode 1 is used only for unique outlines with an alias table; non-unique
			// outlines and no table use 2. The retry below uses the 1 or 0 rule of findMembers.
			int aliasQual = 2;
			if (!isNonUnique && alsTbl != null && !alsTbl.equals("none")) {
				aliasQual = 1;
			}
			TimeMe queryTimer = new TimeMe("IProvider.executeMdxQuery");
			mdDataSet = m_provider.executeMdxQuery(enumMbrsIn.getsID(), mdxQuery, true, true, false, aliasQual, alsTbl != null && !alsTbl.equals("none") ? alsTbl : null, false);
            queryTimer.print();

			//Empty data set: get the member using the uniqueness type.
			if (mdDataSet.getAllAxes()[1].getTupleCount() == 0){
				// The retry compares MEMBER_UNIQUE_NAME instead of MEMBER_NAME when the name query
				// returned no tuples.
				String uniqueNameQuery = mdxQuery.replaceFirst("MEMBER_NAME=", "MEMBER_UNIQUE_NAME=");
				EssLogger.logInfo(RESOURCE_BASE, UNIQUENAME_QUERY_KEY, new Object[]{uniqueNameQuery}, "");
				queryTimer = new TimeMe("IProvider.executeMdxQuery");
				mdDataSet = m_provider.executeMdxQuery(enumMbrsIn.getsID(), uniqueNameQuery, true, true, false, alsTbl != null && !alsTbl.equals("none") ? 1 : 0, alsTbl != null && !alsTbl.equals("none") ? alsTbl : null, false);
				queryTimer.print();
			}


		} catch(EssException e) {
			EssLogger.logError(RESOURCE_BASE, MDX_QUERY_KEY, new Object[]{mdxQuery}, "");
			EssLogger.writeException(e);
			throw e;
		} catch(Throwable t) {
			EssLogger.logError(RESOURCE_BASE, MDX_QUERY_KEY, new Object[]{mdxQuery}, "");
			EssLogger.writeException(t);
		}


		// If a non-EssException throwable interrupts the first query, the method returns null and
		// findMember writes a response with null arrays.
		return mdDataSet;
	}

    /**
     * Turns an attribute expression with OR/AND into UNION/INTERSECT MDX. A parenthesized input
     * loses two characters at each end, which matches the "( " and " )" produced by space
     * tokenizing: "( [Red] OR [Blue] )" becomes "[Red] OR [Blue]".
     */
    private String buildExpression ( String exp ) throws Exception {
        String newExp = null;
        if ( exp.startsWith("(") && exp.endsWith(")") ){
            newExp = exp.substring( 2,exp.length()- 2 );
        } else {
            newExp = exp;
        }
        return buildExprnInternal( genrateSets(newExp), 0, "" );
    }

    /**
     * Folds the operand list from left to right with no precedence. Each row holds an operand and
     * the operator that follows it, and the fold stops at the row marked END. "[Red] OR [Blue] AND
     * [Big]" gives INTERSECT(UNION(ATTRIBUTE([Red]),ATTRIBUTE([Blue])),ATTRIBUTE([Big])). A
     * single-operand list returns the empty starting text.
     */
    private String buildExprnInternal( String[][] sets, int ct, String mdxLite ) throws Exception{

        String or = " OR ";
        String and = " AND ";

        if( !sets[ct][1].equalsIgnoreCase("END") ){
            // The first step combines operands 0 and 1 with operator 0. Any operand that itself
            // contains OR or AND is built recursively through buildExpression.
            if( ct == 0 ){
                /* Retrieve the first two sets, building nested expressions where needed */
                String firstExp = (sets[0][0].indexOf(or) == -1) && (sets[0][0].indexOf(and) == -1) ? sets[0][0] : buildExpression( sets[0][0] );
                String secondExp = (sets[1][0].indexOf(or) == -1) && (sets[1][0].indexOf(and) == -1) ? sets[1][0] : buildExpression( sets[1][0] );
                String newExpression = makeUnionOrIntersect( firstExp , secondExp, sets[0][1] );
                return buildExprnInternal( sets, ct+1, newExpression );
            }
            else{
                // Later steps combine the running expression with operand ct+1 using the operator
                // stored after operand ct.
                String tempNextExp = (sets[ct+1][0].indexOf(or) == -1) && (sets[ct+1][0].indexOf(and) == -1) ? sets[ct+1][0] : buildExpression( sets[ct+1][0] );
                String newExpression = makeUnionOrIntersect( mdxLite, tempNextExp, sets[ct][1]);
                return buildExprnInternal( sets, ct+1, newExpression );
            }
        }
        return mdxLite;
    }

    /**
     * Wraps a bracketed operand in ATTRIBUTE by replacing its first "[" and first "]": "[Red]"
     * becomes "ATTRIBUTE([Red])". Operands that are already built, such as UNION(...), are left as
     * they are. An operator other than OR or AND returns null.
     */
    private String makeUnionOrIntersect( String exp1, String exp2, String condition ){
        String newExpression = null;

        if(exp1.startsWith("[")){
            StringBuffer buff = new StringBuffer(exp1);
            int idx1 = buff.indexOf("[");
            buff.replace(idx1, idx1+1, "ATTRIBUTE([");
            idx1 = buff.indexOf("]");
            buff.replace(idx1, idx1+1, "])");
            exp1 = buff.toString();
        }
        if(exp2.startsWith("[")){
            StringBuffer buff = new StringBuffer(exp2);
            int idx2 = buff.indexOf("[");
            buff.replace(idx2, idx2+1, "ATTRIBUTE([");
            idx2 = buff.indexOf("]");
            buff.replace(idx2, idx2+1, "])");
            exp2 = buff.toString();
        }

        if(condition.equalsIgnoreCase("OR")){
            newExpression = "UNION("+exp1+","+exp2+")";
        }
        else{
            if(condition.equalsIgnoreCase("AND")){
                newExpression = "INTERSECT("+exp1+","+exp2+")";
            }
        }
        return newExpression;
    }

    /**
     * Splits an expression into operand/operator rows on single spaces. "( [Red] OR [Blue] ) AND
     * [Big]" gives {"( [Red] OR [Blue] )", "AND"} and {"[Big]", "END"}. A parenthesized group
     * stays whole so buildExprnInternal can expand it later.
     */
    private String[][] genrateSets( String exp ){
        ArrayList SETS = new ArrayList();

        String[] toks = exp.split(" ");
        int ctr = 0;
        // The stack holds the token index of each open "(". Popping the outermost one sets start,
        // and the next pass emits the group from there.
        Stack stack = new Stack();
        int start = -1;
        while(ctr < toks.length){
            // Once the outermost group is closed, tokens start..ctr-1 become one operand, and the
            // token at ctr is taken as its operator.
            if(stack.isEmpty() && start != -1){
                StringBuffer subExpr = new StringBuffer();

                for(int i=start; i<ctr; i++ ){
                    if(i == ctr-1)
                        subExpr.append(toks[i]);
                    else
                        subExpr.append(toks[i]+" ");
                }

                String tempExp = ctr == toks.length-1? "END" : toks[ctr];
                // Now the sub expression is retrieved. Add it to an array
                SETS.add( new String[]{subExpr.toString(), tempExp} );
                start = -1;
                ctr++;
                continue;
            }
            if(toks[ctr].equals("(")){
                stack.push(new Integer(ctr));
            }
            if(toks[ctr].equals(")")){
                start = ((Integer)stack.pop()).intValue();
            }
            // A one-token bracketed name outside any group becomes an operand with the next token
            // as its operator, and both are consumed.
            if(toks[ctr].startsWith("[") && toks[ctr].endsWith("]") && ctr != toks.length-1 && stack.isEmpty() ){
                SETS.add(new String[]{toks[ctr], toks[ctr+1]});
                ctr += 2;
                continue;
            }
            if(toks[ctr].startsWith("[") && toks[ctr].endsWith("]") && ctr == toks.length-1 && stack.isEmpty()){
                SETS.add(new String[]{toks[ctr], "END"});
                ctr++;
                continue;
            }
            // A name with spaces, such as "[Big Red]", arrives as "[Big" and "Red]". Tokens are
            // joined until one ends with "]" and does not start with "[".
            if(toks[ctr].startsWith("[") && !toks[ctr].endsWith("]") && ctr != toks.length-1 && stack.isEmpty()){
                String SETNAME = "";
                while(toks[ctr].startsWith("[") || !toks[ctr].endsWith("]")){
                    if(SETNAME.equals(""))
                        SETNAME += toks[ctr];
                    else
                        SETNAME += " " + toks[ctr];
                    ctr++;
                }
                SETNAME +=  " " + toks[ctr];
                if(ctr != toks.length-1){
                    SETS.add(new String[]{SETNAME, toks[ctr+1]});
                    ctr += 2;
                    continue;
                }
                SETS.add(new String[]{SETNAME, "END"});
                ctr++;
                continue;
            }
            ctr++;
        }

        // A group that closes at the very end of the input is emitted here with END as its
        // operator.
        if(stack.isEmpty() && start != -1){
            StringBuffer subExpr = new StringBuffer();
            for( int i=start; i<ctr; i++ ){
                if(i == ctr-1)
                    subExpr.append(toks[i]);
                else
                    subExpr.append(toks[i]+" ");
            }
            SETS.add(new String[]{subExpr.toString(), "END"});
            start = -1;
        }

        String[][] subSets = new String[SETS.size()][];
            for( int i=0; i<SETS.size(); i++ ){
                subSets[i] = (String[]) SETS.get(i);
            }


        return subSets;
    }

	/**
	 * Finds members and writes each one's path from the dimension down, with matching generation
	 * numbers. For non-unique outlines with an alias table, the ancestors' unique names are
	 * replaced by display names before the paths are built.
	 */
	@Override
	public void findMember(FindMemberIn enumMbrsIn) throws Exception {
        EssLogger.logDebug("Reached findMember");
        TimeMe findMembersTime = new TimeMe("RalnetiaProvider.findMember");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, findMembersTime.getTime());

        // The outline is read before the try, so a failure here propagates to the caller.
        EssOutlineProperties outlineProps = EdsMDXImpl.getOutlineInfo(m_provider, enumMbrsIn.getsID());
        IEssMdDataSet mdDataSet = null;
		try {
			mdDataSet = findMembersWithAncestors(enumMbrsIn, outlineProps.nonUniqueName);
		} catch(EssException e) {
			writeException(e);
			throwSmartViewException(e, "ENUMMEMBERS_EXCEPTION");
			return;
		}


    	String[] mbrNamesWithAncestors = null;
    	String[] generations = null;

	   	try {
			if(mdDataSet != null) {
				IEssMdAxis axis1 = mdDataSet.getAllAxes()[1];
				int numUniqueMbrs = axis1.getTupleCount();
				mbrNamesWithAncestors = new String[numUniqueMbrs];
				generations = new String[numUniqueMbrs];
				Hashtable<String, String> nonUniqueAncestorsMap = new Hashtable<String, String>();
				// Gathers the distinct ancestor unique names of all found members, so their
				// display names can be fetched in one queryMembers call.
				if (outlineProps.nonUniqueName && enumMbrsIn.getAlsTbl()!= null && !enumMbrsIn.getAlsTbl().equals("none")){
					HashSet<String> ancestorsSet = new HashSet<String>();
					for (int i=0; i<numUniqueMbrs; i++) {
						IEssMdMember member = axis1.getAllTupleMembers(i)[0];
						String[] ancestors = EdsMDXImpl.getAncestors(member);
						if (ancestors != null){
							for (String ancName : ancestors){
								ancestorsSet.add(ancName);
							}
						}
					}
					String[] ancestors = new String[ancestorsSet.size()];
					ancestorsSet.toArray(ancestors);
					EssMemberProperties[] essProps = m_provider.queryMembers(enumMbrsIn.getsID(), ancestors, enumMbrsIn.getAlsTbl());
					for (EssMemberProperties memProps : essProps) {
						if(memProps.defaultAlias != null) {
							try {
								// An alias that does not resolve as a member name is treated as
								// non-unique, so GridPrimitives picks the qualified name instead
								// of the alias.
								m_provider.queryMember(enumMbrsIn.getsID(), memProps.defaultAlias,enumMbrsIn.getAlsTbl());
							}	catch (EssException ej){
										memProps.fNonUniqueName =  true;
							}
						}

						nonUniqueAncestorsMap.put(memProps.szUniqueName, GridPrimitives.getMemberName( memProps, enumMbrsIn.getAlsTbl()));
					}
				}
				for (int i=0; i<numUniqueMbrs; i++) {
					IEssMdMember member = axis1.getAllTupleMembers(i)[0];
					String[] ancestors = EdsMDXImpl.getAncestors(member);
					// Ancestor names are replaced in place by their display names wherever a
					// mapping exists.
					if (ancestors != null && !nonUniqueAncestorsMap.isEmpty()){
						for (int j=0; j<ancestors.length; j++){
							String mName = ancestors[j];
							if (nonUniqueAncestorsMap.containsKey(mName)){
								mName = nonUniqueAncestorsMap.get(mName);
								ancestors[j] = mName;
							}
						}
					}
					//with an alias table the last ancestor may not match the dimension,
					//so set it to the root dimension.
					if (enumMbrsIn.getAlsTbl()!= null && !enumMbrsIn.getAlsTbl().equals("none")){
						// The last ancestor is the root. Under an alias table its name is forced
						// to the requested dimension name so the path starts with that dimension.
						if (ancestors !=null && ancestors.length > 0){
							if (!enumMbrsIn.getDim().equals(ancestors[ancestors.length-1]))
								ancestors[ancestors.length-1] = enumMbrsIn.getDim();
						}
					}

					String ancestorString = "";
					String ancestorGen = "";
					if (ancestors != null){
						long genSeq = 1;
						// For Hierarchy the ancestors are walked from the root down, numbering
						// generations from 0. Ancestors ["East","Market"] give "Market|East|" and
						// "0|1|". A member East/NewYork at generation 3 then adds "NewYork" and
						// "2".
						if( enumMbrsIn.getFilter().getName().equalsIgnoreCase("Hierarchy") ){
							for (int j=ancestors.length-1; j>-1 ; j--){
								ancestorString+=ancestors[j] + "|";
								ancestorGen+= ((genSeq-1) + "|");
								genSeq++;
							}
						}else{
							// Other filters give a two-level path: the dimension at generation 0,
							// then the member.
							ancestorString+=enumMbrsIn.getDim() + "|";
							ancestorGen += "0" + "|";
						}

						ancestorString += EdsMDXImpl.getMemberName(m_provider, enumMbrsIn.getsID(), member,enumMbrsIn.getAlsTbl(), outlineProps );
						ancestorGen +=  (EdsMDXImpl.getGeneration(member)-1);
					}

					// When the member has no ancestor data, both strings are still the initial
					// literals, so just the member name and its generation minus one are written.
					mbrNamesWithAncestors[i] = ancestorString == "" ? EdsMDXImpl.getMemberName(m_provider, enumMbrsIn.getsID(), member,enumMbrsIn.getAlsTbl(), outlineProps ) : ancestorString;
					generations[i] = ancestorGen == "" ? String.valueOf(EdsMDXImpl.getGeneration(member) - 1) : ancestorGen;
				}
			}

			m_xmlResponse.writeFindMemberResponse( mbrNamesWithAncestors, generations );
    	}
    	catch (EssException e) {
    	    writeException(e);
    	    throwSmartViewException(e, "FINDMEMBER_EXCEPTION");
        }
        catch (Throwable t){
                writeException(t);
        }
        findMembersTime.print();
    }

	/**
	 * Marks each member in the list VALID or INVALID by searching its dimension with query type
	 * 12, the code getQueryTypeFromFilter gives to "wildSearch", capped at 100 rows.
	 */
	@Override
	public void validateMembers(ValidateMembersIn valMbrsIn) throws Exception {

        EssLogger.logDebug("Reached validateMembers");
        TimeMe validateMembersTime = new TimeMe("RalnetiaProvider.validateMembers");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, validateMembersTime.getTime());
		String sessionId = valMbrsIn.getSID();
		String dimName = valMbrsIn.getDim();
		String members = valMbrsIn.getMbrs();
		String getAlias = valMbrsIn.getAlsTbl();
		// When the list gives no array, isAMemberArray stays null and that null is written.
		String[] splitMembers = SvUtil.getArray(members);
		String[] isAMemberArray = null;
		try {
			if (splitMembers != null) {
				isAMemberArray = new String[splitMembers.length];
				for (int i = 0; i < splitMembers.length; i++) {
					EssMemberProperties[] props = m_provider.queryMembersByName(sessionId, null,
							   12,
							   4, dimName, splitMembers[i], null, 0,
							   100, getAlias, 0L);
					isAMemberArray[i] = props != null ? VALID : INVALID;
				}
			}

			m_xmlResponse.writeValidateMembersResponse(isAMemberArray);
		} catch (EssException e) {
			writeException(e);
			throwSmartViewException(e, "VALIDATEMEMBERS_EXCEPTION");
		} catch (Throwable t) {
			writeException(t);
		}
		validateMembersTime.print();
    }

	/**
	 * Sends every dimension as the default point of view.
	 */
	@Override
	public void getDefaultPOV(DefaultPOV pov) throws Exception {

       	String sid=pov.getsID();
       	pov.getGetAtts();
       	String getAlias=pov.getAlsTbl();
        EssLogger.logDebug("Reached getDefaultPOV");
        TimeMe getDefaultPOVTime = new TimeMe("RalnetiaProvider.getDefaultPOV");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, getDefaultPOVTime.getTime());

	   	try{
			EssMemberProperties[] outMemberProps = m_provider.listDimensions(sid,getAlias);
			for(int i=0; i<outMemberProps.length; i++) {
				EssMemberProperties mbrProps = outMemberProps[i];
				// Each dimension's szDimName is overwritten with its display name for the current
				// alias table before writing.
				mbrProps.szDimName = GridPrimitives.getMemberName(mbrProps, getAlias);
			}
			m_xmlResponse.writeGetDefaultPOVResponse(outMemberProps, sid, getAlias);
	    }
	    catch (EssException e) {
		    writeException(e);
     	    throwSmartViewException(e, "GETDEFAULTPOV_EXCEPTION");
		}
        catch (Throwable t){
    		writeException(t);
        }

        getDefaultPOVTime.print();
	}

	/**
	 * Passes a free-form grid to the grid back end and writes the processed grid.
	 */
	@Override
	public void doProcessFreeFormGrid(FreeFormGrid q) throws Exception {

        EssLogger.logDebug("Reached doProcessFreeFormGrid");
        TimeMe doProcessFreeFormGridTime = new TimeMe("RalnetiaProvider.doProcessFreeFormGrid");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, doProcessFreeFormGridTime.getTime());
        FreeFormGridOut essGrid = null;

        try{
            // The request timer is copied into the session so the grid back end can add its own
            // stamps to the same request timeline.
            if (requestTime != null) {
                SVSession svSession = SVSession.borrowSession(q.getSessionID());
                svSession.setRequestTime(requestTime);
                SVSession.returnSession(svSession);
            }
            essGrid = m_gridProvider.doProcessFreeFormGrid(q);
            m_xmlResponse.writeDoProcessFreeFormGridResponse(q.getSessionID(), essGrid);

        }
	    catch (EssException e) {
	    writeException(e);
		   	throwSmartViewException(e, "DOPROCESSFREEFORMGRID_EXCEPTION");
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
		    writeException(t);
        }

        doProcessFreeFormGridTime.print();
	}

	/**
	 * Default retrieve. It follows the same pattern as doProcessFreeFormGrid: copy the timer into
	 * the session, delegate to the grid back end, write the grid.
	 */
	@Override
	public void doDefaultRetrieve(DefaultGrid q) throws Exception {

        EssLogger.logDebug("Reached doDefaultRetrieve");
        TimeMe doDefaultRetrieveTime = new TimeMe("RalnetiaProvider.doDefaultRetrieve");
		addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, doDefaultRetrieveTime.getTime());
		Grid grid = null;

		try{
			if (requestTime != null) {
				SVSession svSession = SVSession.borrowSession(q.getSessionID());
				svSession.setRequestTime(requestTime);
				SVSession.returnSession(svSession);
			}
			grid = m_gridProvider.doGridDefaultRetrieve(q);
			m_xmlResponse.writeDoDefaultRetrieveResponse(q.getSessionID(), grid);
		}
	    catch (EssException e) {
		    writeException(e);
    		throwSmartViewException(e, "DEFAULTRETRIEVE_EXCEPTION");
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
		    writeException(t);
        }

        doDefaultRetrieveTime.print();
    }

	/**
	 * Refreshes a grid through the grid back end. Back-end failures are caught and written, as in
	 * doDefaultRetrieve.
	 */
	@Override
	public void doRefresh(RefreshGrid q) throws Exception {

	    EssLogger.logDebug("Reached doRefresh");
	    TimeMe doRefreshTime = new TimeMe("RalnetiaProvider.doRefresh");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, doRefreshTime.getTime());
		Grid grid = null;

        try{
            if (requestTime != null) {
            	SVSession svSession = SVSession.borrowSession(q.getSessionID());
				svSession.setRequestTime(requestTime);
				SVSession.returnSession(svSession);
			}
			grid = m_gridProvider.doGridRefresh(q);
			m_xmlResponse.writeDoRefreshResponse(q.getSessionID(), grid);
        }
	    catch (EssException e) {
		    writeException(e);
    		throwSmartViewException(e, "DOREFRESH_EXCEPTION");
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
		    writeException(t);
        }

        doRefreshTime.print();
    }

	/**
	 * Zoom in. Unlike refresh, the session timer copy and the grid call sit outside the try, so
	 * their exceptions propagate to the caller; only writer failures are handled here.
	 */
	@Override
	public void doZoomin(ZoomGrid q) throws Exception {

        EssLogger.logDebug("Reached doZoomin");
        TimeMe doZoominTime = new TimeMe("RalnetiaProvider.doZoomin");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, doZoominTime.getTime());
		if (requestTime != null) {
			SVSession svSession = SVSession.borrowSession(q.getSessionID());
			svSession.setRequestTime(requestTime);
			SVSession.returnSession(svSession);
        }
        Grid grid = m_gridProvider.doGridZoomin(q);

        try{
			m_xmlResponse.writeDoZoominResponse(q.getSessionID(), grid);
        }
	    catch (EssException e) {
		    writeException(e);
    		throwSmartViewException(e, "DOZOOMIN_EXCEPTION");
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
		    writeException(t);
        }

        doZoominTime.print();
    }

	/**
	 * Zoom out, with the same structure as doZoomin: grid back-end failures propagate.
	 */
	@Override
	public void doZoomout(ZoomGrid q) throws Exception {

        EssLogger.logDebug("Reached doZoomout");
        TimeMe doZoomoutTime = new TimeMe("RalnetiaProvider.doZoomout");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, doZoomoutTime.getTime());
		if (requestTime != null) {
			SVSession svSession = SVSession.borrowSession(q.getSessionID());
			svSession.setRequestTime(requestTime);
			SVSession.returnSession(svSession);
        }
        Grid grid = m_gridProvider.doGridZoomout(q);

        try{
			m_xmlResponse.writeDoZoomOutResponse(q.getSessionID(), grid);
        }
	    catch (EssException e) {
			writeException(e);
    		throwSmartViewException(e, "DOZOOMOUT_EXCEPTION");
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
		    writeException(t);
        }

        doZoomoutTime.print();
    }

	/**
	 * Pivot. The grid call is outside the try, so its failures reach the caller.
	 */
	@Override
	public void doPivot(PivotGrid q) throws Exception {

        EssLogger.logDebug("Reached doPivot");
        TimeMe doPivotTime = new TimeMe("RalnetiaProvider.doPivot");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, doPivotTime.getTime());
		if (requestTime != null) {
				SVSession svSession = SVSession.borrowSession(q.getSessionID());
				svSession.setRequestTime(requestTime);
				SVSession.returnSession(svSession);
		}
		Grid grid = m_gridProvider.doPivot(q);

		try{
			m_xmlResponse.writeDoPivotResponse(q.getSessionID(), grid);
		}
	    catch (EssException e) {
			writeException(e);
    		throwSmartViewException(e, "DOPIVOT_EXCEPTION");
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
		    writeException(t);
        }

		doPivotTime.print();
	}

	/**
	 * Moves point-of-view members onto the grid. Failures of the grid call propagate.
	 */
	@Override
	public void doPOVToGrid(POVToGrid q) throws Exception {

	    EssLogger.logDebug("Reached doPOVToGrid");
	    TimeMe doPOVToGridTime = new TimeMe("RalnetiaProvider.doPOVToGrid");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, doPOVToGridTime.getTime());
		if (requestTime != null) {
				SVSession svSession = SVSession.borrowSession(q.getSessionID());
				svSession.setRequestTime(requestTime);
				SVSession.returnSession(svSession);
        }
        Grid grid = m_gridProvider.doPOVToGrid(q);

        try{
			m_xmlResponse.writeDoPOVToGridResponse(q.getSessionID(), grid);
        }
	    catch (EssException e) {
		    writeException(e);
    		throwSmartViewException(e, "DOPOVTOGRID_EXCEPTION");
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
		    writeException(t);
        }

        doPOVToGridTime.print();
    }

	/**
	 * Moves grid members to the point of view and writes the resulting POV. Failures of the grid
	 * call propagate.
	 */
	@Override
	public void doGridToPOV(GridToPOV q) throws Exception {

	    EssLogger.logDebug("Reached doGridToPOV");
        TimeMe doGridToPOVTime = new TimeMe("RalnetiaProvider.doGridToPOV");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, doGridToPOVTime.getTime());
		if (requestTime != null) {
				SVSession svSession = SVSession.borrowSession(q.getSessionID());
				svSession.setRequestTime(requestTime);
				SVSession.returnSession(svSession);
        }
        GridToPOVOut povOut = m_gridProvider.doGridToPOV(q);

        try{
			m_xmlResponse.writeDoGridToPOVResponse(q.getSessionID(), povOut);
        }
	    catch (EssException e) {
	    	writeException(e);
    		throwSmartViewException(e, "DOGRIDTOPOV_EXCEPTION");
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
		    writeException(t);
        }

        doGridToPOVTime.print();
    }

	/**
	 * Validates a grid. This handler does not copy the request timer into the session, and
	 * validation failures propagate.
	 */
	@Override
	public void doValidateGrid(RefreshGrid q) throws Exception {

        EssLogger.logDebug("Reached doValidateGrid");
        TimeMe doValidateGridTime = new TimeMe("RalnetiaProvider.doValidateGrid");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, doValidateGridTime.getTime());
		ValidateOut result = m_gridProvider.doValidateGrid(q);

        try{
			m_xmlResponse.writeDoValidateGridResponse(q.getSessionID(), result);
        }
	    catch (EssException e) {
	    	m_xmlResponse.writeException(e);
    		throwSmartViewException(e, "DOVALIDATEGRID_EXCEPTION");
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
		    m_xmlResponse.writeException(t);
        }

        doValidateGridTime.print() ;

    }

	/**
	 * Writes grid data back to the cube, then sends a monitoring object with the round-trip
	 * seconds before the updated grid.
	 */
	@Override
	public void doWriteBack(RefreshGrid q) throws Exception {

        EssLogger.logDebug("Reached doWriteback");
        TimeMe doWriteBackTime = new TimeMe("RalnetiaProvider.doWriteBack");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, doWriteBackTime.getTime());
		if (requestTime != null) {
				SVSession svSession = SVSession.borrowSession(q.getSessionID());
				svSession.setRequestTime(requestTime);
				SVSession.returnSession(svSession);
        }
        Grid updatedGrid = m_gridProvider.doWriteBack(q);

        try{
			Properties props = new Properties();

        	props.put("ralnetiaRoundTripSeconds", new Float((float)doWriteBackTime.elapsedSince()/1000f));

        	m_xmlResponse.writeMonitoringObject(props);
			m_xmlResponse.writeDoWritebackResponse(q.getSessionID(), updatedGrid);
        }
	    catch (EssException e) {
			m_xmlResponse.writeException(e);
			throwSmartViewException(e, "DOWRITEBACKGRID_EXCEPTION");
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
		    m_xmlResponse.writeException(t);
        }

        doWriteBackTime.print();
    }

	/**
	 * Calculates a grid. Like doValidateGrid, it does not pass the request timer, and calculation
	 * failures propagate.
	 */
	@Override
	public void doCalculate(CalculateGrid q) throws Exception {

        EssLogger.logDebug("Reached doCalculate");
        TimeMe doCalculateTime = new TimeMe("RalnetiaProvider.doCalculate");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, doCalculateTime.getTime());
		Grid grid = m_gridProvider.doCalculate(q);

        try{
			m_xmlResponse.writeDoCalculateResponse(q.getSessionID(), grid);
        }
	    catch (EssException e) {
			m_xmlResponse.writeException(e);
			throwSmartViewException(e, "DOCALCULATE_EXCEPTION");
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
		    m_xmlResponse.writeException(t);
        }

        doCalculateTime.print();
    }

	/**
	 * Evaluates a cell formula through the grid back end and writes the FormulaOut. Back-end
	 * failures propagate.
	 */
	@Override
	public void doGetValue(FormulaIn formulaIn) throws Exception {
        EssLogger.logDebug("Reached doGetValue");
        TimeMe doGetValueTime = new TimeMe("RalnetiaProvider.doGetValue");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, doGetValueTime.getTime());
		FormulaOut result = m_gridProvider.doGetValue(formulaIn);

        try{
			m_xmlResponse.writeDoGetValueResponse(formulaIn.getSessionID(), result);
        }
	    catch (EssException e) {
			m_xmlResponse.writeException(e);
			throwSmartViewException(e, "GETVALUE_EXCEPTION");
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
		    m_xmlResponse.writeException(t);
        }

        doGetValueTime.print();
    }

	/**
	 * Reads cell texts through the grid back end. This handler has no timer, and back-end failures
	 * propagate.
	 */
	@Override
	public void doGetTxts(FormulaIn formulaIn) throws Exception {

	    EssLogger.logDebug("Reached doGetTxts");
		FormulaOut result = m_gridProvider.doGetTxts(formulaIn);

        try{
			m_xmlResponse.writeDoGetTxtsResponse(formulaIn.getSessionID(), result);
        }
	    catch (EssException e) {
			m_xmlResponse.writeException(e);
			throwSmartViewException(e, "GETTXTS_EXCEPTION");
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
		    m_xmlResponse.writeException(t);
        }

    }

	/**
	 * Writes a formula value and returns the updated result. Back-end failures propagate.
	 */
	@Override
	public void doSetValue(FormulaSetIn formulaSetIn) throws Exception {
        EssLogger.logDebug("Reached doSetValue");
        TimeMe doSetValueTime = new TimeMe("RalnetiaProvider.doSetValue");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, doSetValueTime.getTime());
		FormulaOut updatedGrid = m_gridProvider.doSetValue(formulaSetIn);

        try{
			m_xmlResponse.writeDoSetValueResponse(formulaSetIn.getSessionID(), updatedGrid);
        }
	    catch (EssException e) {
	    	m_xmlResponse.writeException(e);
			throwSmartViewException(e, "SETVALUE_EXCEPTION");
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
		    m_xmlResponse.writeException(t);
        }

        doSetValueTime.print();
    }

	/**
	 * Writes cell texts. This handler has no timer, and back-end failures propagate.
	 */
	@Override
	public void doSetTxts(FormulaSetIn formulaSetIn) throws Exception {

        EssLogger.logDebug("Reached doSetTxts");
		FormulaOut updatedGrid = m_gridProvider.doSetTxts(formulaSetIn);

        try{
			m_xmlResponse.writeDoSetTxtsResponse(formulaSetIn.getSessionID(), updatedGrid);
        }
	    catch (EssException e) {
		    m_xmlResponse.writeException(e);
			throwSmartViewException(e, "SETTXTS_EXCEPTION");
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
		    m_xmlResponse.writeException(t);
        }

    }

	/**
	 * Lists the drill-through reports for a request. Failures are written to the response.
	 */
	@Override
	public void doGetDrillThroughReports(DTIn dtin) throws Exception {

	    EssLogger.logDebug("Reached doGetDrillThroughReports");

        try{
			DTOut dtOut = m_gridProvider.doGetDrillThroughReports(dtin);
			m_xmlResponse.writeDoGetDrillThroughReportsResponse(dtin.getSessionID(), dtOut);
        }
	    catch (EssException e) {
	    	m_xmlResponse.writeException(e);
			throwSmartViewException(e, "SETVALUE_EXCEPTION");
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
		    m_xmlResponse.writeException(t);
        }

    }

	/**
	 * Runs a drill-through report and writes its output.
	 */
	@Override
	public void doExecuteDTReport(DTExecuteReportIn dterin) throws Exception {

	    EssLogger.logDebug("Reached doExecuteDTReport");

        try{
		    DTExecuteReportOut dteOut = m_gridProvider.doExecuteDTReport(dterin);
		    m_xmlResponse.writeDoExecuteDTReportResponse(dterin.getSessionID(), dteOut);
        }
	    catch (EssException e) {
	    	m_xmlResponse.writeException(e);
			throwSmartViewException(e, "SETVALUE_EXCEPTION");
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
		    m_xmlResponse.writeException(t);
        }

    }

	/**
	 * Lists business rules and their parameters for an application. Every failure is written and
	 * none propagates.
	 */
	@Override
	public void doEnumBusinessRules(String sID, String appName) throws Exception {

        EssLogger.logDebug("Reached doEnumBusinessRules");

        try{
		    IProvider.RuleAndParam[] rules = m_provider.enumBusinessRules(sID,appName);
			m_xmlResponse.writeEnumBusinessRulesResponse(sID, rules);
        }
	    catch (EssException e) {
            writeException(e);
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
            writeException(t);
        }

    }

	/**
	 * Lists the run-time prompts of a rule, using the given form and prompt file paths.
	 */
	@Override
	public void doEnumRunTimePrompts(String sID,
								   String appName,
								   String ruleName,
								   String formFilePath,
								   String promptFilePath) throws Exception {

        EssLogger.logDebug("Reached doEnumRunTimePrompts");

        try{
		    IProvider.RunTimePrompt[] prompts = m_provider.enumRunTimePrompts(sID, appName, ruleName, formFilePath, promptFilePath);
			m_xmlResponse.writeEnumRunTimePromptsResponse(sID, prompts);
        }
	    catch (EssException e) {
            writeException(e);
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
            writeException(t);
        }

    }

	/**
	 * Launches a business rule. rtpObject must be a Vector, because it is cast without a check.
	 */
	@Override
	public void doLaunchBusinessRule(String sID, String ucfFilePath, String patternDelim,
                        			String ruleName, Object rtpObject, Object o) throws Exception {

        EssLogger.logDebug("Reached doLaunchBusinessRules");
        TimeMe launchRuleTime = new TimeMe("RalnetiaProvider.doLaunchBusinessRule");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, launchRuleTime.getTime());

        try{
            EssGValue[][] grid = null;
        	// Grid values are sent only when the extra argument is a CalculateGrid; otherwise the
        	// rule runs with a null grid.
        	if(o !=null && o instanceof CalculateGrid){
        		grid = getGridValues((CalculateGrid) o);
	    	}


	    	EssCalcStatus status = m_provider.launchBusinessRule(sID, ucfFilePath, patternDelim, ruleName, (Vector)rtpObject, grid);


    		// After the rule finishes, a monitoring object records the session's application and
    		// cube, the rule cube path, the rule name and the round-trip seconds.
    		Properties props = new Properties();
        	SVSession svSession = SVSession.borrowSession(sID);
         	props.put("app", svSession.getAppName());
        	props.put("cube", svSession.getCubeName());
        	SVSession.returnSession(svSession);
        	props.put("ruleCube", ucfFilePath);
        	props.put("rule", ruleName);
        	props.put("ralnetiaRoundTripSeconds", new Float((float)launchRuleTime.elapsedSince()/1000f));

        	m_xmlResponse.writeMonitoringObject(props);

    		m_xmlResponse.writeLaunchBusinessRulesResponse(status);
        }
	    catch (EssException e) {
            writeException(e);
        }
        catch (Throwable t){
            writeException(t);
        }

        launchRuleTime.print();

	}

	/**
	 * Runs a calc script passed as text and writes the resulting status.
	 */
	@Override
	public void doExecuteCalcScriptAsString(String sID, String appName, String calcScriptStr) throws Exception {

        EssLogger.logDebug("Reached doExecuteCalcScriptAsString");
        TimeMe calcScriptTime = new TimeMe("RalnetiaProvider.doExecuteCalcScriptAsString");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, calcScriptTime.getTime());

	    EssCalcStatus calcStatus = null;

        try{
			calcStatus = m_provider.executeCalcScriptAsString(sID,appName,calcScriptStr);
			m_xmlResponse.writeExecuteCalcScriptAsStringResponse(calcStatus);
        }
	    catch (EssException e) {
            writeException(e);
		}
		catch (SmartViewException e) {
			writeException(e);
		}
		catch (Throwable t){
            writeException(t);
		}

        calcScriptTime.print();

	}

	/**
	 * Returns a calc script's text for the named database.
	 */
	@Override
	public void doGetCalcScriptAsString(String sID, String appName, String dbName) throws Exception {

        EssLogger.logDebug("Reached doGetCalcScriptAsString");

        TimeMe calcScriptTime = new TimeMe("RalnetiaProvider.doGetCalcScriptAsString");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, calcScriptTime.getTime());

        try{
			String script = m_provider.getCalcScriptAsString(sID,appName,dbName);
			m_xmlResponse.writeGetCalcScriptAsStringResponse(sID, script);
        }
	    catch (EssException e) {
            writeException(e);
        }
        catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t){
            writeException(t);
        }

        calcScriptTime.print();

	}

	/**
	 * Writes the business rule status strings for an application.
	 */
	@Override
	public void doGetBusinessRuleStatus(String sID, String applicationName) throws Exception {

        EssLogger.logDebug("Reached doGetBusinessRuleStatus");

        try{
			String[] businessRuleStatus = m_provider.getBusinessRuleStatus(sID, applicationName);
			m_xmlResponse.writeGetBusinessRuleStatusResponse(businessRuleStatus);
        }
	    catch (EssException e) {
            writeException(e);
		}
		catch (SmartViewException e) {
            writeException(e);
        }
		catch (Throwable t){
            writeException(t);
         }

	}

	/**
	 * Asks the back end to kill the session's running request.
	 */
	@Override
	public void doKill(String sID) throws Exception {

        EssLogger.logDebug("Reached doKill");

		try{
			m_provider.killRequest(sID);

			m_xmlResponse.writeKillResponse();
        }
	    catch (EssException e) {
			writeException(e);
			throwSmartViewException(e, "DISCONNECT_EXCEPTION");
		}
		catch (SmartViewException e) {
            writeException(e);
        }
		catch (Throwable t){
            writeException(t);
        }
	}

	/**
	 * Changes the user's password on the named server. Note the argument order: old password
	 * before new in setPassword.
	 */
	@Override
	public void doChangePassword(String sID, String userName, String newPassword, String oldPassword, String serverName) throws Exception {

        EssLogger.logDebug("Reached doChangePassword");

       	try{

			m_provider.setPassword(sID,serverName,userName,oldPassword,newPassword);
			m_xmlResponse.writeDoChangePasswordResponse(sID);

        }
        catch (EssException e) {
            writeException(e);
            throwSmartViewException(e, "CHANGE_PASSWORD_EXCEPTION");
       	}
       	catch (SmartViewException e) {
            writeException(e);
        }
        catch (Throwable t) {
            writeException(t);
        }
	}

	/**
	 * Writes dimension information from the MDX back end, together with the query's options.
	 */
	@Override
	public void getDimensionsInfo(Query query) throws Exception {

        EssLogger.logDebug("Reached getDimensionsInfo");
        TimeMe getDimensionsTime = new TimeMe("RalnetiaProvider.getDimensionsInfo");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, getDimensionsTime.getTime());

        try{
    		MemberInfos memberInfos = m_mdxProvider.doGetDimensionsInfo(query);
    		m_xmlResponse.writeGetDimensionsInfo(query.getSessionID(), memberInfos, query.getOptions());
    	}
    	catch (EssException e) {
            writeException(e);
       		throwSmartViewException(e, "getDimensionsInfo_EXCEPTION");
       	}
   		catch (SmartViewException e) {
            writeException(e);
        }
   		catch (Throwable t){
            writeException(t);
   		}


		getDimensionsTime.print();

	}

	/**
	 * Runs a member query through the MDX back end and writes the results with the query's
	 * options.
	 */
	@Override
	public void queryMembersInfo(MemberQuery query) throws Exception {

        EssLogger.logDebug("Reached queryMembersInfo");
        TimeMe queryMembersTime = new TimeMe("RalnetiaProvider.queryMembersInfo");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, queryMembersTime.getTime());

        try{
    		MemberInfos memberInfos = m_mdxProvider.doQueryMembers(query);
    		m_xmlResponse.writeQueryMembersEx(query.getSessionID(), memberInfos, query.getOptions());
    	}
    	catch (EssException e) {
	   		writeException(e);
       		throwSmartViewException(e, "queryMembersInfo_EXCEPTION");
       	}
   		catch (SmartViewException e) {
            writeException(e);
        }
	    catch (Throwable t){
            writeException(t);
   		}


		queryMembersTime.print();

	}

	/**
	 * Writes layer names for the given dimensions. An empty names string means no dimensions are
	 * removed. EssExceptions are not caught here, so they propagate.
	 */
	@Override
	public void doGetLayerNames(String sID, String namesStr, String dimNamesStr, String byLevel)  throws Exception {

        EssLogger.logDebug("Reached getLayerNames");
        TimeMe getLayerNamesTime = new TimeMe("RalnetiaProvider.getLayerNames");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, getLayerNamesTime.getTime());

		String[] removeDims = namesStr.length() == 0 ? null: SvUtil.getArray(namesStr);
		String[] dimensions = SvUtil.getArray(dimNamesStr);

		try {
			LayerInfo[] layerInfos = m_mdxProvider.doGetLayerNames(sID, removeDims, dimensions, byLevel);
  			m_xmlResponse.writeGetLayerNames(sID, layerInfos);
		} catch(SmartViewException e) {
            writeException(e);
		} catch(Throwable t){
            writeException(t);
		}

        getLayerNamesTime.print();

	}

	/**
	 * Writes generation information for a dimension. A non-numeric alias flag falls back to 0.
	 */
	@Override
	public void doQueryGenerationInfo(String sID, String dimName, String showAliases) throws Exception {

        EssLogger.logDebug("Reached queryGenerationInfo");
        TimeMe queryGenTime = new TimeMe("RalnetiaProvider.queryGenerationInfo");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, queryGenTime.getTime());

		int alias = 0;
		try{
			alias = Integer.parseInt(showAliases);
		} catch(NumberFormatException ne){}

		try{
			int[] generationArray = m_mdxProvider.doQueryGenerationInfo(sID,dimName,alias);
			m_xmlResponse.writeQueryGenerationInfo(generationArray);
		}catch(SmartViewException e) {
            writeException(e);
		}catch(Throwable t){
            writeException(t);
		}

        queryGenTime.print();

	}


	/**
	 * Writes the first three version numbers, so the array must have at least three entries.
	 * Nothing here is caught.
	 */
	@Override
	public void doGetServerVersion(String sID)  throws Exception {

        EssLogger.logDebug("Reached getServerVersion");
        TimeMe getServerVersionTime = new TimeMe("RalnetiaProvider.getServerVersion");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, getServerVersionTime.getTime());

        short[] versions =  m_provider.getEssVersion(sID);
		m_xmlResponse.writeGetServerVersion(sID,versions[0],versions[1],versions[2]);

        getServerVersionTime.print();
    }

	/**
	 * Writes only the outline's non-unique-name flag. Failures propagate.
	 */
	@Override
	public void doGetOutlineInfo(String sID)  throws Exception {

        EssLogger.logDebug("Reached getOutlineInfo");
        TimeMe getOutlineInfoTime = new TimeMe("RalnetiaProvider.getOutlineInfo");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, getOutlineInfoTime.getTime());

		EssOutlineProperties essOutline = m_provider.getOutlineInfo(sID);
		m_xmlResponse.writeGetOutlineInfo(sID,essOutline.nonUniqueName);

        getOutlineInfoTime.print();
    }

	/**
	 * Finds the ancestor of a member at a given generation or level and writes its name. The flag
	 * is null, empty or "Gen" (any case) for generation and exactly "Level" for level. Other flags
	 * leave ANCESTOR with empty arguments.
	 */
	@Override
	public void doGetAncestsor(String sID, String member, String flag, String value)  throws Exception {

        EssLogger.logDebug("Reached getAncestor");
        TimeMe getAncestorTime = new TimeMe("RalnetiaProvider.getAncestor");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, getAncestorTime.getTime());

		StringBuffer mdxQueryBuff = new StringBuffer("SELECT { ANCESTOR (");
		String mem = EdsMDXImpl.member(member);
	    // With M the text returned by EdsMDXImpl.member and value 1, this gives SELECT { ANCESTOR
	    // (M , M.DIMENSION.GENERATIONS( 1 )) } ON COLUMNS.
	    if(flag == null || flag.length() == 0 || flag.equalsIgnoreCase("Gen")){
	    	mdxQueryBuff.append( mem );
			mdxQueryBuff.append(" , ");
			mdxQueryBuff.append( mem );
			mdxQueryBuff.append( ".DIMENSION.GENERATIONS( " );
			mdxQueryBuff.append( value );
			mdxQueryBuff.append( " )" );
	    } else if(flag.equals("Level")){
	    	mdxQueryBuff.append( mem );
			mdxQueryBuff.append(" , ");
			mdxQueryBuff.append( mem );
			mdxQueryBuff.append( ".DIMENSION.LEVELS( " );
			mdxQueryBuff.append( value );
			mdxQueryBuff.append( " )" );
		}
	    mdxQueryBuff.append( ") } ON COLUMNS" );

		String mdxQuery = mdxQueryBuff.toString();

		IEssMdDataSet mdDataSet = null;

		String name = "";

		try{
			TimeMe queryTimer = new TimeMe("IProvider.executeMdxQuery");
			mdDataSet = m_provider.executeMdxQuery(sID, mdxQuery, true, true, false, 0, null, false);
			queryTimer.print();
			IEssMdAxis axis1 = mdDataSet.getAllAxes()[1];
			// Only the first member of the first tuple is used. An empty result throws and is
			// rethrown as a SmartViewException.
			IEssMdMember member1 = axis1.getAllTupleMembers(0)[0];
			name = member1.getName();
			m_xmlResponse.writeGetAncestor(sID, name);
		} catch(EssException e) {
			EssLogger.logError(RESOURCE_BASE, MDX_QUERY_KEY, new Object[]{mdxQuery}, "");
			EssLogger.writeException(e);
			// Unlike most handlers, failures here are rethrown to the caller rather than written,
			// and the timer is not printed.
			throw new SmartViewException(e);
		} catch(Throwable t) {
			EssLogger.logError(RESOURCE_BASE, MDX_QUERY_KEY, new Object[]{mdxQuery}, "");
			EssLogger.writeException(t);
			throw new SmartViewException(0,t.getMessage(),t.getCause() != null ? t.getCause().toString() : "");
		}

       	getAncestorTime.print();
	}

	/**
	 * Writes substitution variables. A named variable gives one row of five values: name, value,
	 * server, application and the session's OLAP server name. Without a name, all variables
	 * visible for the server and application are listed.
	 */
	@Override
	public void doGetSubVar(String sID, String serverName, String appName,String varName)  throws Exception {
        EssLogger.logDebug("Reached getSubVar");
        TimeMe getSubVarTime = new TimeMe("RalnetiaProvider.getSubVar");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, getSubVarTime.getTime());

        try{
            String[][] subVars = null;
            if(varName != null && varName.length() != 0){
                String value = m_provider.getSubstitutionVariable(sID, serverName, appName, varName);
                subVars = new String[1][5];
                subVars[0][0] = varName;
                subVars[0][1] = value;
                subVars[0][2] = serverName;
                subVars[0][3] = appName;

                SVSession svSession = SVSession.borrowSession(sID);
                subVars[0][4] = svSession.getOlapServerName();
                SVSession.returnSession(svSession);
            }
            else{
                subVars = m_provider.listSubstitutionVariables(sID, serverName, appName);
            }
            m_xmlResponse.writeGetSubVar(sID, subVars);
        }catch(EssException e){
            EssLogger.writeException(e);
            throw new SmartViewException(e);
        }


        getSubVarTime.print();
    }

	/**
	 * Sets a substitution variable. Failures are rethrown as SmartViewException.
	 */
	@Override
	public void doSetSubVar(String sID, String serverName, String appName, String varname, String varvalue)  throws Exception {
        EssLogger.logDebug("Reached setSubVar");
        TimeMe setSubVarTime = new TimeMe("RalnetiaProvider.setSubVar");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, setSubVarTime.getTime());

        try{
            m_provider.setSubstitutionVariable(sID,serverName,appName,varname,varvalue);
            m_xmlResponse.writeSetSubVar(sID);
        }catch(EssException e){
            EssLogger.writeException(e);
            throw new SmartViewException(e);
        }

        setSubVarTime.print();
    }

	/**
	 * Deletes a calc object (object type 2) from an application's cube. Failures are rethrown as
	 * SmartViewException.
	 */
	@Override
	public void doDeleteCalc(String sID, String calcName, String applicationName, String cubeName)  throws Exception {
        EssLogger.logDebug("Reached deleteCalc");
        TimeMe delteCalcTime = new TimeMe("RalnetiaProvider.deleteCalc");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, delteCalcTime.getTime());

        try{
            m_provider.deleteObject(sID,2, calcName,applicationName,cubeName);
            m_xmlResponse.writeDeleteCalc(sID);
        }catch(EssException e){
            EssLogger.writeException(e);
            throw new SmartViewException(e);
        }

        delteCalcTime.print();
    }

	/**
	 * Runs a client MDX statement and writes the data set with a monitoring object. The session is
	 * held until finally, so it can carry the request timer while profiling.
	 */
	@Override
	public void executeMDXQuery(String sessionId, String statement, String dontRetrieve, String dataLess, String returnType, String trackInfo, String aliasTableName) throws Exception {
        EssLogger.logDebug("Reached executeMDXQuery");
        TimeMe executeMDXQueryTime = new TimeMe("RalnetiaProvider.executeMDXQuery");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, executeMDXQueryTime.getTime());

        SVSession svSession = null;

        try{
            MDXQuery query = new MDXQuery();
            query.setSessionID(sessionId);
            query.setStatement(statement);
            query.setHideData(dontRetrieve);
            query.setDataLess(dataLess);
            query.setMemberType(returnType);
            query.setNeedStatus(trackInfo);
            query.setAliasTable(aliasTableName);

            // When profiling is on, the session is borrowed before the query so the MDX back end
            // sees the request timer.
            if (TimeMe.isProfileEnabled()) {
                svSession = SVSession.borrowSession(sessionId);
                svSession.setRequestTime(requestTime);
            }

            IEssMdDataSet rsltDS = m_mdxProvider.doExecuteMDXQuery(query);
            // Round-trip seconds are measured right after the query, before the timer variable is
            // replaced for the response phase, so the final print reports only the writing time.
            float roundTripSeconds = (float)executeMDXQueryTime.elapsedSince()/1000f;

            executeMDXQueryTime = new TimeMe("XmlRequestResponse.writeConnectResponse");
            if(requestTime != null) {
                requestTime.addTimeStamp("GENERATE_RESPONSE", executeMDXQueryTime.getTime());
            }

            // Without profiling, the session is borrowed only here. It is not otherwise used in
            // this block, but finally returns it.
            if (svSession == null) {
                svSession = SVSession.borrowSession(sessionId);
            }

            Properties props = new Properties();
            props.put("statement", statement);
            props.put("ralnetiaRoundTripSeconds", new Float(roundTripSeconds));
            m_xmlResponse.writeMonitoringObject(props);

            m_xmlResponse.writeMDXDataSet(query, rsltDS);

        } catch (EssException e) {
            writeException(e);
            throwSmartViewException(e, "executeMDXQuery_EXCEPTION");
        } catch (SmartViewException e) {
            writeException(e);
        } catch (Throwable t) {
            writeException(t);
        } finally {
            SVSession.returnSession(svSession);
        }


        executeMDXQueryTime.print();
    }

    /**
     * Runs a query descriptor and writes the grid it produces.
     */
    @Override
    public void executeQuery(QueryDescriptor query) throws Exception {
        EssLogger.logDebug("Reached executeQuery");
        TimeMe executeQueryTime = new TimeMe("RalnetiaProvider.executeQuery");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, executeQueryTime.getTime());

           try {
        	   Grid qryResult = m_mdxProvider.executeQuery(query);
               m_xmlResponse.writeExecuteQueryResponse(query.getSessionID(), qryResult);
           } catch (EssException e) {
               writeException(e);
               throwSmartViewException(e, "executeQuery_EXCEPTION");
           } catch (SmartViewException e) {
               writeException(e);
           } catch (Throwable t) {
               writeException(t);
           }

           executeQueryTime.print();
    }

    @Override
    public void doDefaultCubeView(DefaultGrid query) throws Exception {
    }

    /**
     * Builds a report preview grid through the MDX back end and writes it.
     */
    @Override
    public void previewReport(QueryDescriptor query) throws Exception {
        EssLogger.logDebug("Reached previewReport");
        TimeMe previewReportTime = new TimeMe("RalnetiaProvider.previewReport");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, previewReportTime.getTime());


        	try {
            	Grid qryResult = m_mdxProvider.previewReport(query);
                m_xmlResponse.writePreviewReportResponse(query.getSessionID(), qryResult);
            } catch (EssException e) {
                writeException(e);
                throwSmartViewException(e, "previewReport_EXCEPTION");
            } catch (SmartViewException e) {
                writeException(e);
            } catch (Throwable t) {
                writeException(t);
            }

        previewReportTime.print();

    }

    /**
     * Validates a query. Back-end EssExceptions are logged under the free-form grid key.
     */
    @Override
    public void validateQuery(RefreshGrid q)
            throws Exception {
        EssLogger.logDebug("Reached validateQuery");
        TimeMe validateQueryTime = new TimeMe("RalnetiaProvider.validateQuery");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, validateQueryTime.getTime());
        try {
            FreeFormGridOut essGrid = m_mdxProvider.validateQuery(q);
            m_xmlResponse.writeValidateQueryResponse(q.getSessionID(), essGrid);
        } catch (EssException e) {
            writeException(e);
            throwSmartViewException(e, "DOPROCESSFREEFORMGRID_EXCEPTION");
        } catch (SmartViewException e) {
            writeException(e);
        } catch (Throwable t) {
            writeException(t);
        }

        validateQueryTime.print();
    }

    @Override
    public void validateCubeView(RefreshGrid q) throws Exception {
    }



    /**
     * Writes, for each varying attribute, the dimensions it varies by with a "0" or "1" tag from
     * query types 19 and 20, plus the level-0 members of each such dimension. p_dim is passed
     * where the back end expects an alias table.
     */
    @Override
    public void doGetVADimsWithAssocIndepMbrs(String sessionId, String mbrNames, String p_dim) throws Exception{
       EssLogger.logDebug("Reached doGetVADimsWithAssocIndepMbrs");
       TimeMe doGetVADimsWithAssocIndepTime = new TimeMe("RalnetiaProvider.doGetVADimsWithAssocIndepMbrs");
       addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, doGetVADimsWithAssocIndepTime.getTime());

       try {

           String[] vaDims = null;
           // Names given in mbrNames skip the dimension scan; each name is queried directly.
           if(mbrNames!=null&&mbrNames.length()>0)
           {
             vaDims = (String[])SvUtil.getList(mbrNames).toArray(new String[0]);
           }
           // Row cap for the queries below, plus one.
           int queryMdxMaxTime = 10000000;
           ArrayList vaDimWithTypeList;
           HashMap indepDimWithLev0Mbrs;
           /**
            * Get the indep dimensions if vaDims not specified
            */
           if (vaDims == null) {
               /**
                * Attribute dimensions that have dimension user attributes
                * are the ones with varying attribute values.
                */
               EssMemberProperties[] dimMbrProps = m_provider.listDimensions(sessionId, p_dim);
               // Sized for every dimension, but filled only for those that qualify.
               String[] indepDims = new String[dimMbrProps.length];

               vaDimWithTypeList = new ArrayList();
               int indepDimCount = 0;
               for (int i = 0; i < dimMbrProps.length; i++) {
                 // A dimension qualifies when its category is 6 and a count-only query of type 17
                 // returns at least one member.
                 if (dimMbrProps[i].usCategory == 6 &&
                     m_provider.queryMembersForCountOnly(sessionId, dimMbrProps[i].szUniqueName,
                     17, "", "", "") > 0) {
                   String dimUniqueName = dimMbrProps[i].szUniqueName;
                   Vector vaDimsVec = new Vector();
                   Vector vaTypeVec = new Vector();

                   // Type 19 results are tagged "0" and type 20 results "1". Names follow
                   // getMemberName: aliases are used when p_dim names a table.
                   EssMemberProperties[] vaMbrProps =
                       m_provider.queryMembersByName(sessionId, dimUniqueName,
                                                     19,
                                                     1, "", "", null, 0,
                                                     queryMdxMaxTime + 1,
                                                     p_dim, 0L);
                   if (vaMbrProps != null) {

                     for (int j = 0; j < vaMbrProps.length; j++) {
                       vaDimsVec.add(getMemberName(vaMbrProps[j], p_dim));
                       vaTypeVec.add("0");
                     }
                   }

                   vaMbrProps =
                       m_provider.queryMembersByName(sessionId, dimUniqueName,
                                                     20,
                                                     1, "", "", null, 0,
                                                     queryMdxMaxTime + 1,
                                                     p_dim, 0L);
                   if (vaMbrProps != null) {

                     for (int j = 0; j < vaMbrProps.length; j++) {
                       vaDimsVec.add(getMemberName(vaMbrProps[j], p_dim));
                       vaTypeVec.add("1");
                     }
                   }

                   indepDims[indepDimCount] = getMemberName(dimMbrProps[i], p_dim);

                   VADimsWithType vaDimWithType = new VADimsWithType();
                   vaDimWithType.setVarAttrNAme(indepDims[indepDimCount]);
                   vaDimWithType.setVADims((String[]) vaDimsVec.toArray(
                       new String[0]));
                   vaDimWithType.setType((String[]) vaTypeVec.toArray(new String[0]));
                   vaDimWithTypeList.add(vaDimWithType);

                   indepDimCount++;
                 }
               }
               // Level-0 members are gathered once per distinct dimension across all the lists.
               indepDimWithLev0Mbrs = getIndepDimWithLev0Mbrs(sessionId,
                   vaDimWithTypeList, p_dim);
           }
           else {
               vaDimWithTypeList = new ArrayList();
               for(int i = 0;i<vaDims.length;i++){
                   
                   Vector vaDimsVec = new Vector();
                   Vector vaTypeVec = new Vector();
                   
                   EssMemberProperties[] vaMbrProps =
                       m_provider.queryMembersByName(sessionId, vaDims[i],
                                                     19,
                                                     1, "", "", null, 0,
                                                     queryMdxMaxTime + 1,
                                                     p_dim, 0L);
                   if (vaMbrProps != null) {

                     for (int j = 0; j < vaMbrProps.length; j++) {
                       vaDimsVec.add(getMemberName(vaMbrProps[j], p_dim));
                       vaTypeVec.add("0");
                     }
                   }

                   vaMbrProps =
                       m_provider.queryMembersByName(sessionId, vaDims[i],
                                                     20,
                                                     1, "", "", null, 0,
                                                     queryMdxMaxTime + 1,
                                                     p_dim, 0L);
                   if (vaMbrProps != null) {

                     for (int j = 0; j < vaMbrProps.length; j++) {
                       vaDimsVec.add(getMemberName(vaMbrProps[j], p_dim));
                       vaTypeVec.add("1");
                     }
                   }



                   VADimsWithType vaDimWithType = new VADimsWithType();
                   vaDimWithType.setVarAttrNAme(vaDims[i]);
                   vaDimWithType.setVADims((String[]) vaDimsVec.toArray(
                       new String[0]));
                   vaDimWithType.setType((String[]) vaTypeVec.toArray(new String[0]));
                   vaDimWithTypeList.add(vaDimWithType);

               }
               indepDimWithLev0Mbrs = getIndepDimWithLev0Mbrs(sessionId,
                   vaDimWithTypeList, p_dim);
           }
           // The lists and the map are written together; the map is keyed by the dimension names
           // stored in the lists.
           m_xmlResponse.writeGetVADimsWithAssocIndepMbrs(sessionId,
               vaDimWithTypeList, indepDimWithLev0Mbrs);
       } catch (EssException ex) {
           writeException(ex);
           throwSmartViewException(ex, "doGetVADimsWithAssocIndepMbrs_EXCEPTION");
       }
       catch (Throwable t) {
           writeException(t);
       }
       doGetVADimsWithAssocIndepTime.print();
   }

   /**
    * Maps each distinct dimension name from the lists to its level-0 member names, using query
    * type 10 with "Lev0,"+dim. A null query result stores null for that dimension.
    */
   private HashMap getIndepDimWithLev0Mbrs(String sessionId,ArrayList vaDimWithTypeList,
                                          String p_dim ) throws
          Exception {
 
      HashMap indepDimWithLev0Mbrs = new HashMap();
      int queryMdxMaxTime = 10000000;
      for (int p_i = 0; p_i < vaDimWithTypeList.size(); p_i++) {
         VADimsWithType vaDimWithType = (VADimsWithType) vaDimWithTypeList.get(p_i);
         String[] vadims = vaDimWithType.getVADims();
         for (int q_i = 0; q_i < vadims.length; q_i++) {
            // A dimension already in the map is skipped, so each is queried only once even when it
            // appears in several lists.
            if (!indepDimWithLev0Mbrs.containsKey(vadims[q_i])) {
               String dim = vadims[q_i];
               EssMemberProperties[] lev0Mbrs =
                  m_provider.queryMembersByName(sessionId, dim,
                                                10,
                                                0, dim,
                                                "Lev0," + dim, null, 0,
                                                queryMdxMaxTime + 1,
                                                p_dim, 0L);
               String[] lev0MbrsStr = null;
               if (lev0Mbrs != null) {
                  lev0MbrsStr = new String[lev0Mbrs.length];

                  for (int r_i = 0; r_i < lev0Mbrs.length; r_i++) {
                     lev0MbrsStr[r_i] = getMemberName(lev0Mbrs[r_i], p_dim);
                  }
               }

               indepDimWithLev0Mbrs.put(vadims[q_i], lev0MbrsStr);
            }
         }
      }
      return indepDimWithLev0Mbrs;
   }


   /**
    * Picks the name to send for a member. It uses the unique name when the member is non-unique,
    * when there is no alias table ("none" or null), or when the alias is empty, and the alias
    * otherwise.
    */
   private static String getMemberName(EssMemberProperties mbrProps,String altTbl)
   {
       String memName = mbrProps.szUniqueName;

       if(mbrProps.fNonUniqueName ||
          (altTbl == null || altTbl.equals("none") )){
           return memName;
       }

       String alias = mbrProps.defaultAlias;
       if(alias == null || alias.length()==0){
           return memName;
       }

       return alias;
   }

	/**
	 * Switches profiling on or off for the whole process, since TimeMe holds it statically. Only
	 * "1" turns it on.
	 */
	public void setProfileEnabled(String sessionId, String isProfileEnabled) {
		TimeMe.setProfileEnabled(getBooleanValue(isProfileEnabled));
	}

	/**
	 * Writes the database note for an application and database.
	 */
	@Override
	public void getDatabaseNote(String sessionId, String appName, String dbName) throws Exception {
        EssLogger.logDebug("Reached getDatabaseNote");
        TimeMe getDatabaseNoteTime = new TimeMe("RalnetiaProvider.getDatabaseNote");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, getDatabaseNoteTime.getTime());

        try{
        	String note = m_provider.getDatabaseNote(sessionId, appName, dbName);
        	m_xmlResponse.writeDatabaseNote(note);
        }
        catch (EssException e){
	       	writeException(e);
    	    throwSmartViewException(e, "GETDATBASENOTE_EXCEPTION");
		}
		catch (Throwable t){
		    writeException(t);
		}

        getDatabaseNoteTime.print();
	}

	/**
	 * Runs an APIGrid action chosen by the action string and writes the grid with a monitoring
	 * object. An unknown action writes a null grid.
	 */
	@Override
	public void executeGrid(ExecuteGrid q) throws Exception {
        EssLogger.logDebug("Reached executeGrid");
        TimeMe executeGridTime = new TimeMe("RalnetiaProvider.executeGrid");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, executeGridTime.getTime());

        SVSession svSession = null;
        try{
        	// The session stays borrowed for the whole request because the monitoring object reads
        	// its application and cube. finally returns it, also after the early return below.
        	svSession = SVSession.borrowSession(q.getSessionID());
            if (requestTime != null) {
				svSession.setRequestTime(requestTime);
			}

        	Grid grid = null;
            String action = q.getAction();
			if(action.equals("refresh")){
				grid = apiGrid.refresh(q);
			} else if(action.equals("zoomin")){
				grid = apiGrid.zoomIn(q);
			} else if(action.equals("zoomout")){
				grid = apiGrid.zoomOut(q);
			} else if(action.equals("keeponly")){
				grid = apiGrid.keepOnly(q);
			} else if(action.equals("removeonly")){
				grid = apiGrid.removeOnly(q);
			} else if(action.equals("pivotToPOV")){
				// pivotToPOV returns a PivotGridOut. When it carries members, a POV-style response
				// is written and the method returns early; otherwise it falls through and the grid
				// is written normally.
				grid = apiGrid.pivotToPOV(q);

    	        PivotGridOut povOut = (PivotGridOut)grid;
				if(povOut != null && povOut.getMbrs() != null && povOut.getMbrs().length > 0) {
					Properties props = new Properties();
					props.put("app", svSession.getAppName());
					props.put("cube", svSession.getCubeName());
			    	props.put("action", action);
			    	props.put("ralnetiaRoundTripSeconds", new Float((float)executeGridTime.elapsedSince()/1000f));

					m_xmlResponse.writeMonitoringObject(props);
		    		m_xmlResponse.writeExecuteGridGridToPOVResponse(q.getSessionID(), povOut);

		    		executeGridTime.print();
					return;
				}

			} else if(action.equals("pivot")){
				grid = apiGrid.pivot(q);
			} else if(action.equals("submit")){
				grid = apiGrid.submit(q);
			}

			// The monitoring object is written before the grid response.
			Properties props = new Properties();
        	props.put("app", svSession.getAppName());
        	props.put("cube", svSession.getCubeName());
        	props.put("action", action);
        	props.put("ralnetiaRoundTripSeconds", new Float((float)executeGridTime.elapsedSince()/1000f));

        	m_xmlResponse.writeMonitoringObject(props);

			m_xmlResponse.writeExecuteGridResponse(q.getSessionID(), grid);
        }
	    catch (EssException e) {
	    	writeException(e);
			throwSmartViewException(e, "DOREFRESH_EXCEPTION");
		}
		catch (SmartViewException e) {
            writeException(e);
        }
		catch (Throwable t){
            writeException(t);
         }
		finally {
			if (svSession != null)
				SVSession.returnSession(svSession);
		}

        executeGridTime.print();
    }

    /**
     * Resolves each (dimension, member) pair to a member name and description for the alias table.
     * Lookups accept aliases that occur only once, default names from the main and source tables,
     * and unique names, with later sources winning. Unresolved pairs get "dim#member" in dimOut
     * and an empty description.
     */
    @Override
    public void getDescriptions(DescriptionsIn q) throws Exception {
        EssLogger.logDebug("Reached RalnetiaProvider.getDescriptions");
        String alias = q.getAliasTable();
        String sessionId = q.getSessionID();

        String[] dims = q.getDims();
        String[] members = q.getMembers();

        HashSet<String> bottomDimsSet = new HashSet<String>();

        // Duplicate member names are queried only once.
        for(String s : members){
            bottomDimsSet.add(s);
        }
        EssMemberProperties[] dimensions = m_provider.listDimensions(sessionId, alias);
        SVSession svSession = SVSession.borrowSession(sessionId);
        // The maps are case-insensitive unless the outline is case-sensitive.
        boolean isOutlineCaseSensitive = svSession.getOutlineInfoCache().getOutlineProps().caseSensitive;
        SVSession.returnSession(svSession);
        // Store the member name and its dimension names in a Hashtable
        Hashtable<String, String> memberName2DimName = isOutlineCaseSensitive ? new Hashtable<String, String>()
        : new CaseInsensitiveMap<String, String>();
        // Every alias and the unique name of each dimension point to that dimension's unique name,
        // so the request's dims can be given in any of these forms.
        if (dimensions != null) {
            for (EssMemberProperties dimProp : dimensions) {

                if (dimProp.aliases != null && dimProp.aliases.length != 0) {
                    for (String alternateName : dimProp.aliases) {
                        if (alternateName != null && alternateName.length() != 0) {
                            memberName2DimName.put(alternateName, dimProp.szUniqueName);
                        }
                    }
                }

                if (dimProp.szUniqueName != null && dimProp.szUniqueName.length() != 0) {
                    memberName2DimName.put(dimProp.szUniqueName, dimProp.szUniqueName);
                }
            }
        }

        String[] bottomDims = new String[bottomDimsSet.size()];
        bottomDimsSet.toArray(bottomDims);
        EssMemberProperties[] bottomDimsProps = m_provider.queryMembers(sessionId, bottomDims, alias);

        EssMemberProperties[] destAliasProps = null;
        String secondAlias = q.getSourceAlias();
        // A second alias table that is set and not "none" adds its default names as further lookup
        // keys.
        if (secondAlias != null && secondAlias.length() != 0 && !secondAlias.equals("none")) {
            destAliasProps = m_provider.queryMembers(sessionId, bottomDims, secondAlias);
        }

        /**
         *
         * List of dims and their bottom level members are retrieved from Membars Array
         * When a member has an unique name, Do not use the alias name.
         *
         */
        // A Hashtable to have all bottom dims mapped by its unique name
        Hashtable<String, EssMemberProperties> bottomDimsMap = new Hashtable<String, EssMemberProperties>();
        // Members without a unique name are skipped.
        if (bottomDimsProps != null) {
            for (EssMemberProperties bottomDim : bottomDimsProps) {
                if (bottomDim != null && bottomDim.szUniqueName != null && bottomDim.szUniqueName.length() != 0) {
                    bottomDimsMap.put(bottomDim.szUniqueName, bottomDim);
                }
            }
        }

        // A Hashtable to have dim bottom unique name mapped by its default name
        Hashtable<String, String> bottomDimDefaultNameMap = new Hashtable<String,String>();
        // Default-name keys from the main table. Source-table entries below replace any matching
        // key.
        if(bottomDimsProps != null) {
            for(EssMemberProperties bottomDim : bottomDimsProps) {
                if(bottomDim != null && bottomDim.defaultAlias != null && bottomDim.defaultAlias.length() != 0) {
                    bottomDimDefaultNameMap.put(bottomDim.defaultAlias, bottomDim.szUniqueName);
                }
            }
        }

        if(destAliasProps != null) {
            for(EssMemberProperties bottomDim : destAliasProps) {
                if(bottomDim != null && bottomDim.defaultAlias != null && bottomDim.defaultAlias.length() != 0) {
                    bottomDimDefaultNameMap.put(bottomDim.defaultAlias, bottomDim.szUniqueName);
                }
            }
        }

        HashSet<String> dupDimSet = new HashSet<String>();

        // hashTable for maintaining the dim bottom names of current alias table which have duplicate alias
        Hashtable<String, EssMemberProperties> membersWithDuplicateAliasMap = isOutlineCaseSensitive ? new Hashtable<String, EssMemberProperties>()
        : new CaseInsensitiveMap<String, EssMemberProperties>();

        // An alias seen a second time is recorded in dupDimSet, and all such aliases are removed,
        // so an ambiguous alias never resolves.
        if (bottomDimsProps != null) {
            // Determine the dimensions which have duplicate alias and move them to dupDimSet
            for (EssMemberProperties bottomDimProp : bottomDimsProps) {

                if (bottomDimProp != null && bottomDimProp.aliases != null && bottomDimProp.aliases.length!=0) {
                    for (String curAlias : bottomDimProp.aliases) {

                        if(curAlias != null && curAlias.length() != 0) {
                            if(membersWithDuplicateAliasMap.containsKey(curAlias)) {
                                dupDimSet.add(curAlias);
                            } else {
                                membersWithDuplicateAliasMap.put(curAlias, bottomDimProp);
                            }
                        }
                    }
                }
            }
        }

        // Remove any dim bottom from membersWithDuplicateAliasMap if its alias is in dupDimSet
        for(String dupAlias : dupDimSet) {
            membersWithDuplicateAliasMap.remove(dupAlias);
        }

        // put default names and their corresponding props to membersWithDuplicateAliasMap
        for(String defaultName : bottomDimDefaultNameMap.keySet()) {
            // Default names are added next and then all unique names (the putAll below), so unique
            // names override both defaults and aliases for equal keys.
            membersWithDuplicateAliasMap.put(defaultName, bottomDimsMap.get(bottomDimDefaultNameMap.get(defaultName)));
        }

        // put  dim bottoms with alias names to membersWithDuplicateAliasMap
        membersWithDuplicateAliasMap.putAll(bottomDimsMap);

        String[] dimOut = new String[members.length];
        String[] descOut = new String[members.length];
        String[] memOut = new String[members.length];

        /** Get the dimension name and the respective mapping */
        for(int i=0;i<members.length;i++){
            String destMholdName = members[i];
            String dimName= dims[i];
            // Members are resolved by name and dimensions by the dims entry at the same index, so
            // the two arrays must line up.
            EssMemberProperties props = membersWithDuplicateAliasMap.get(destMholdName);
            String uniqueDim = memberName2DimName.get(dimName);

            // A match counts only when the member's dimension equals the resolved dimension. A
            // member of another dimension that has the same name is treated as unresolved.
            if(uniqueDim != null && props != null && props.szDimName.equals(uniqueDim)){
                String member = GridPrimitives.getMemberName(props, q.getAliasTable());
                memOut[i] = member;
                descOut[i] = GridPrimitives.getDescription(props, q.getAliasTable(), member);
                dimOut[i] = "";
            } else {
                // Example: dim "Product" with unresolved member "Cola" gives "Product#Cola";
                // memOut stays null for that index.
                descOut[i] = "";
                dimOut[i] =  q.getDims()[i] + "#" + destMholdName;
            }
        }

        DescriptionOut out = new DescriptionOut(memOut,descOut,dimOut);

        // Every local map is cleared after the response is written.
        m_xmlResponse.writeGetDescriptionsResponse(out);

        // Clear all HashTables and Sets which are declared in the method
        bottomDimsSet.clear();
        memberName2DimName.clear();
        bottomDimsMap.clear();
        bottomDimDefaultNameMap.clear();
        dupDimSet.clear();
        membersWithDuplicateAliasMap.clear();

    }


	@Override
	public void logout(String sessionID) throws Exception {
	}
    
    /**
     * Parses the text as an Integer and compares it with 1: "1" and "01" give true, "0" and "2"
     * give false, null gives false. A non-numeric value throws NumberFormatException.
     */
    public static boolean getBooleanValue(String str){
        boolean getBool=false;

        if (str != null)
            if((new Integer(str)).toString().equalsIgnoreCase("1"))
                getBool=true;
            else
                getBool=false;

        return getBool;
    }

	/**
	 * Only logs the exception, and only when its code is not 20002. It never throws, so callers
	 * continue after it.
	 */
	public void throwSmartViewException(EssException e, String key) throws Exception {
        if(e.getCode() != 20002)
	    	EssLogger.writeException(e);
		return;
	}

    /**
     * Writes a monitoring object and the exception to the response. It then logs the exception,
     * unless it is an EssException with code 20002. In debug mode it also logs once
     * unconditionally, so those errors appear twice.
     */
    public void writeException(Throwable t) throws Exception {
		m_xmlResponse.writeMonitoringObject(t);
		m_xmlResponse.writeException(t);
        if(EssLogger.isDebug()) {
			EssLogger.writeException(t);
		}

		boolean isWrtErr =false;
		if (t instanceof EssException) {
			isWrtErr = ((EssException)t).getCode() == 20002;
		}
		if(!isWrtErr)
			EssLogger.writeException(t);
    }

	/**
	 * Null-safe stamp helper, so handlers can call it when no request timer was set.
	 */
	public static void addTimeStamp(TimeMe timer, String event, long elapsedTime) {
		if (timer != null)
			timer.addTimeStamp(event, elapsedTime);
	}

    /**
     * Checks the user's access to the cube before SmartSlice modelling.
     */
 	@Override
 	public void checkPrivilegesForModelling(DataSource dataSource,
                                            String sessionId,
                                            String usrName,
                                            String password,
                                            String cssToken) throws Exception{
        // Any access other than DESIGN_CUBE, including null, raises INSUFFICIENT_PRIVILEGES_CV
        // with the user name.
        if (m_provider.getUserOrGroupAccess(sessionId, usrName, password) != IEssCube.EEssCubeAccess.DESIGN_CUBE)
            throw new SmartViewException(new EssException("INSUFFICIENT_PRIVILEGES_CV", new Object[] {usrName}, 5, 5));

    }


	/**
	 * Builds the set for findMembers. Each filter's set is narrowed with filter() to members whose
	 * name equals the requested member. Attribute, varying attribute, range and period are
	 * intersected with the dimension's filtered descendants. An unknown filter or unfilled
	 * arguments return null.
	 */
	private String createMDXExpressionForFindMembers(FindMemberIn enumMbrsIn) {
        String mdxQuery = null;
        String[][] args = enumMbrsIn.getFilter().getArgs();
        // A quoted top member such as "\"East\"" is written back unquoted into the filter's own
        // argument array.
        if(args[0][1].startsWith("\"") && args[0][1].endsWith("\""))
        	args[0][1] = args[0][1].substring(1, args[0][1].length()-1);

		String filterName = enumMbrsIn.getFilter().getName();
		if(filterName.equalsIgnoreCase("Children")) {
			if(!validArgs(args))
				return mdxQuery;
			// Example: top East, dimension Market, member Boston gives FILTER (CHILDREN( [East] )
			// , [Market].CURRENTMEMBER.MEMBER_NAME="Boston").
			mdxQuery = "CHILDREN( " + getMDXMemberName(args[0][1]) + " )";
			mdxQuery = filter(mdxQuery, enumMbrsIn.getDim(), enumMbrsIn.getMbr());
		}
		else if(filterName.equalsIgnoreCase("Descendants") ||
				filterName.equalsIgnoreCase("Hierarchy")) {
			if(!validArgs(args))
				return mdxQuery;
			// Hierarchy is searched like Descendants, across the whole subtree of the top member.
			mdxQuery = "DESCENDANTS( " + getMDXMemberName(args[0][1]) + " )";
			mdxQuery = filter(mdxQuery, enumMbrsIn.getDim(), enumMbrsIn.getMbr());
		}
		else if(filterName.equalsIgnoreCase("Level") ||
				filterName.equalsIgnoreCase("SharedLevel")) {
		    if(!validArgs(args))
		        return mdxQuery;
			String mbr = getMDXMemberName(args[0][1]);
			// Unlike enumMembers, levels and generations here are counted on the top member
			// itself, and SELF keeps only members at that depth.
			mdxQuery = "DESCENDANTS(" + mbr + "," + mbr + ".LEVELS(" + args[1][1] + "),SELF)";
			mdxQuery = filter(mdxQuery, enumMbrsIn.getDim(), enumMbrsIn.getMbr());
		}
		else if(filterName.equalsIgnoreCase("Generation")) {
			if(!validArgs(args))
				return mdxQuery;
			String mbr = getMDXMemberName(args[0][1]);
			mdxQuery = "DESCENDANTS(" + mbr + "," + mbr + ".GENERATIONS(" + args[1][1] + "),SELF)";
			mdxQuery = filter(mdxQuery, enumMbrsIn.getDim(), enumMbrsIn.getMbr());
		}
		else if (filterName.equalsIgnoreCase("UDA")) {
			if(!validArgs(args))
				return mdxQuery;
			String mbr = getMDXMemberName(args[0][1]);
			// The filtered descendants are then filtered again with IsUDA on the UDA in
			// args[1][1].
			mdxQuery = "IsUDA(" + getMDXMemberName(args[0][1]) + ".CURRENTMEMBER," + args[1][1] + ")";
			mdxQuery = "FILTER(" + filter("DESCENDANTS( " + mbr + " )", enumMbrsIn.getDim(), enumMbrsIn.getMbr()) + ", " + mdxQuery + ")";
		}
		else if (filterName.equalsIgnoreCase("Attribute") ||
				filterName.equalsIgnoreCase("Subset")) {

			if(!validArgs(args))
				return mdxQuery;

			// The requested dimension is not bracket-quoted, so it must already be valid MDX.
			String dimName = enumMbrsIn.getDim();
			dimName = filter("DESCENDANTS( " + dimName + " )", enumMbrsIn.getDim(), enumMbrsIn.getMbr());
			String attrFilter = null;

			String expressionArg1 = getMDXMemberName(args[0][1]);
			// A single attribute has any outer brackets removed and is re-quoted: "[Red]" becomes
			// ATTRIBUTE([Red]).
			if ((expressionArg1.indexOf(" OR ") == -1) &&
				(expressionArg1.indexOf(" AND ") == -1)) {
				String attribMbr = args[0][1];
				if(attribMbr != null && attribMbr.startsWith("[") && attribMbr.endsWith("]"))
					attribMbr = attribMbr.substring(1, attribMbr.length()-1);
				attrFilter = "ATTRIBUTE(" + getMDXMemberName(attribMbr) + ")";
			}
			else {
				try {
					   // Compound OR/AND attributes go through buildExpression. If it fails, the
					   // error is logged and attrFilter stays null.
					   attrFilter = enumMbrsIn.getFilter().getArgs()[0][1];
					   attrFilter = buildExpression(attrFilter);
				} catch(Exception e) {
					EssLogger.writeException(e);
				}
			}

			mdxQuery = "INTERSECT( {" + dimName + "}, {" + attrFilter + "} )";
		}
		else if(filterName.equalsIgnoreCase("Varying Attribute")){
			if(!validArgs(args))
				return mdxQuery;
			String dimName = enumMbrsIn.getDim();
			dimName = filter("DESCENDANTS( " + dimName + " )", enumMbrsIn.getDim(), enumMbrsIn.getMbr());
			// The varying attribute argument is inserted unquoted, as in enumMembers.
			String attName = "ATTRIBUTEEX(" + args[0][1] + ")";
			mdxQuery = "INTERSECT( {" + dimName + "}, {" + attName + "} )";
		}
		else if(filterName.equalsIgnoreCase("Range")){
			if(!validArgs(args))
				return mdxQuery;
			String mbr = getMDXMemberName(args[0][1]);
			String sDate = args[1][1];
			String eDate = args[2][1];
			String genNo = args[3][1];

			//query on dimension children
			String dimName = enumMbrsIn.getDim();
			// The range is built as in enumMembers and then intersected with the dimension's
			// filtered descendants.
			dimName = filter("DESCENDANTS( " + dimName + " )", enumMbrsIn.getDim(), enumMbrsIn.getMbr());
			//query on range filter
			String mdxRange = "MEMBERRANGE(DATETOMEMBER(TODATE(\"MM-DD-YYYY\",\"" + sDate + "\"), " + mbr + ".DIMENSION, " + mbr + ".GENERATIONS(" + genNo + ")), " +
			"DATETOMEMBER(TODATE(\"MM-DD-YYYY\",\"" + eDate + "\"), " + mbr + ".DIMENSION, " + mbr + ".GENERATIONS(" + genNo + ")))";

			//intersect
			mdxQuery = "INTERSECT( {" + dimName + "}, {" + mdxRange + "} )";
		}
		else if(filterName.equalsIgnoreCase("Period")){
			if(!validArgs(args))
				return mdxQuery;
			String dimName = enumMbrsIn.getDim();
			dimName = filter("DESCENDANTS( " + dimName + " )", enumMbrsIn.getDim(), enumMbrsIn.getMbr());
			String mbr = getMDXMemberName(args[0][1]);
			String genNo = args[1][1];
			//query on period filter
			String mdxPeriod = mbr + ".GENERATIONS(" + genNo + ").members";
			//intersect
			mdxQuery = "INTERSECT( {" + dimName + "}, {" + mdxPeriod + "} )";
		}
		// Branches whose arguments pass leave the built expression; others leave it null.
		return mdxQuery;
    }

    /**
     * Writes the member combination for a linked-object request.
     */
    @Override
    public void getMemberCombination(LRORequest request) throws Exception {
        EssLogger.logDebug("Reached RalnetiaProvider.getMemberCombination");
        TimeMe getMemberCombinationTime = new TimeMe("RalnetiaProvider.getMemberCombination");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, getMemberCombinationTime.getTime());

        try{
	    String[] memberComb = lroProvider.getMemberCombination(request);
	    m_xmlResponse.writeMemberCombinationResponse(memberComb);
        }
	    catch (EssException e) {
    		writeException(e);
	    	throwSmartViewException(e, "GET_MEMBERCOMBINATION_EXCEPTION");
        }
	    catch (Throwable t){
    		writeException(t);
        }

        getMemberCombinationTime.print();
    }

    /**
     * Lists linked objects. Element 0 of the back-end vector holds the objects and element 1 the
     * user attributes; nothing is written when the vector is null.
     */
    @Override
    public void listLROs(LRORequest request) throws Exception {
        EssLogger.logDebug("Reached RalnetiaProvider.listLROs");
        TimeMe listLROsTime = new TimeMe("RalnetiaProvider.listLROs");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, listLROsTime.getTime());

        try{
            Vector essVec = lroProvider.listLROs(request);
	    if(essVec != null){
		Vector vec = convertEssLinkedObjectToVector((EssLinkedObject[])essVec.elementAt(0));
		String[] userAttrbs = (String[]) essVec.elementAt(1);
		m_xmlResponse.writeListLROsResponse(vec,userAttrbs);
	    }
        }
	    catch (EssException e) {
	    	writeException(e);
    		throwSmartViewException(e, "GET_LIST_LROS_EXCEPTION");
        }
	    catch (Throwable t){
    		writeException(t);
        }

        listLROsTime.print();
    }

    /**
     * Adds a linked object and writes an empty acknowledgement.
     */
    @Override
    public void addLRO(LRORequest request) throws Exception {
        EssLogger.logDebug("Reached RalnetiaProvider.addLRO");
        TimeMe addLROTime = new TimeMe("RalnetiaProvider.addLRO");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, addLROTime.getTime());

        try{
	    lroProvider.addLRO(request);
	    m_xmlResponse.writeAddLROResponse();
        }
	    catch (EssException e) {
	    	writeException(e);
	    	throwSmartViewException(e, "GET_ADD_LRO_EXCEPTION");
        }
	    catch (Throwable t){
	    	writeException(t);
        }

        addLROTime.print();
    }

    @Override
    public void updateLRO(LRORequest request) throws Exception {
        EssLogger.logDebug("Reached RalnetiaProvider.updateLRO");
        TimeMe updateLROTime = new TimeMe("RalnetiaProvider.updateLRO");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, updateLROTime.getTime());

        try{
	    lroProvider.updateLRO(request);
	    m_xmlResponse.writeUpdateLROResponse();
        }
	    catch (EssException e) {
    		writeException(e);
	    	throwSmartViewException(e, "GET_UPDATE_LRO_EXCEPTION");
        }
	    catch (Throwable t){
    		writeException(t);
        }

        updateLROTime.print();
    }

    @Override
    public void deleteLRO(LRORequest request) throws Exception {
        EssLogger.logDebug("Reached RalnetiaProvider.deleteLRO");
        TimeMe deleteLROTime = new TimeMe("RalnetiaProvider.deleteLRO");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, deleteLROTime.getTime());

        try{
	    lroProvider.deleteLRO(request);
	    m_xmlResponse.writeDeleteLROResponse();
        }
	    catch (EssException e) {
    		writeException(e);
	    	throwSmartViewException(e, "GET_DELETE_LRO_EXCEPTION");
        }
	    catch (Throwable t){
    		writeException(t);
        }

        deleteLROTime.print();
    }

    @Override
    public void getLRO(LRORequest request) throws Exception {
        EssLogger.logDebug("Reached RalnetiaProvider.getLRO");
        TimeMe getLROTime = new TimeMe("RalnetiaProvider.getLRO");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, getLROTime.getTime());

        try{
	    LRO lro = lroProvider.getLRO(request);
	    m_xmlResponse.writeGetLROResponse(lro);
        }
	    catch (EssException e) {
	    	writeException(e);
    		throwSmartViewException(e, "GET_DELETE_LRO_EXCEPTION");
        }
	    catch (Throwable t){
    		writeException(t);
        }

        getLROTime.print();
    }

    /**
     * Deletes every linked object matching the request.
     */
    @Override
    public void deleteAllLROs(LRORequest request) throws Exception {
        EssLogger.logDebug("Reached RalnetiaProvider.getLRO");
        TimeMe deleteAllLROsTime = new TimeMe("RalnetiaProvider.getLRO");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, deleteAllLROsTime.getTime());

        try{
	     lroProvider.deleteAllLROs(request);
	     m_xmlResponse.writeDeleteAllLROsResponse();
       }
            catch (EssException e) {
    			writeException(e);
			    	throwSmartViewException(e, "GET_DELETE_LROS_EXCEPTION");
        }
            catch (Throwable t){
    			writeException(t);
        }

        deleteAllLROsTime.print();
    }

    @Override
    public void setFrameworkObjects(IResponse writer, IApsDataSource dataSource) {
    }

    /**
     * Drills across a linked partition. The returned values are converted into a new Grid with the
     * session's grid provider, and no column mapping is passed.
     */
    @Override
    public void drillAcross(LRORequest request) throws Exception {
        EssLogger.logDebug("Reached RalnetiaProvider.drillAcross");
        TimeMe drillAcrossTime = new TimeMe("RalnetiaProvider.drillAcross");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, drillAcrossTime.getTime());

        try{

	    Grid grid = new Grid();
	    String sessionId = request.getSessionID();
	    IProvider ggrid = GridLogic.getProvider(sessionId);
	    GridPrimitives.getGridFromEssGValue(ggrid, sessionId, lroProvider.drillAcross(request), grid, (int[][])null);

	    m_xmlResponse.writeDrillAcrossResponse(sessionId, grid);
        }
	    catch (EssException e) {
    		writeException(e);
	    	throwSmartViewException(e, "DRILL_ACROSS_EXCEPTION");
        }
	    catch (Throwable t){
    		writeException(t);
        }

        drillAcrossTime.print();
    }

	/**
	 * Looks up a member by name (type 11, one row). A member that is not a dimension (usGen not 1)
	 * inherits storage and category from its dimension through a recursive lookup. Category 6 also
	 * copies the attribute association levels. The recursion stops once the looked-up member is
	 * itself a dimension.
	 */
	private EssMemberProperties _queryMember(String sessionId, String mbrName) throws EssException{

		EssMemberProperties memberDetails = null;
		EssMemberProperties[] memberDetailsArray = m_provider.queryMembersByName(sessionId, null,
										      11,
										      4, null, mbrName, null, 0, 1, null, 0L);

		if(memberDetailsArray != null && memberDetailsArray.length > 0) {
			memberDetails =  memberDetailsArray[0];
			if(memberDetails.usGen != 1) { // member is not a dimension
				EssMemberProperties dimProps = _queryMember(sessionId, memberDetails.szDimName);
				memberDetails.usStorage = dimProps.usStorage;
				memberDetails.usCategory = dimProps.usCategory;
				memberDetails.usStorageCategory = dimProps.usStorageCategory;
				if(dimProps.usCategory == 6) {
					memberDetails.attrAssocnLevel = dimProps.attrAssocnLevel;
					memberDetails.linkedAttrAttachLevel = dimProps.linkedAttrAttachLevel;
				}
			}
		}
		return memberDetails;
	}

	/**
	 * Writes a member's information with attribute type names turned into numeric codes. A missing
	 * member throws NOT_A_MEMBER_EXCEPTION (code 10051) to the caller. Failures propagate; the
	 * timer prints in finally.
	 */
	@Override
	public void doGetMemberInfo(String sessionId, String mbrName) throws Exception {
        EssLogger.logDebug("Reached doGetMemberInfo");
        TimeMe getMemberInfoTime = new TimeMe("RalnetiaProvider.doGetMemberInfo");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, getMemberInfoTime.getTime());

        try {
            MemberInfo memberInfo = m_provider.getMemberInfo(sessionId, mbrName);
            if(memberInfo == null) {
                ResourceBundle rb = MessageBundle.getBundle(RESOURCE_BASE, sessionId);
                SmartViewException smartViewException = new SmartViewException(10051, 0,
                                                                               MessageBundle.getFormattedMessage(rb, "NOT_A_MEMBER_EXCEPTION", new Object[]{mbrName}), "");
                smartViewException.setLogMessage(EssGeneralMessage.getSystemMessageString("NOT_A_MEMBER_EXCEPTION", new Object[]{mbrName},
                                                                                          5));
                throw smartViewException;
            }

            // Types are converted only for attributed members: "string" becomes "10" and "auto"
            // becomes "255", while an unknown name becomes "0". These are the codes queryMembers
            // turns back into names.
            if(memberInfo.mbrProp.fAttributed && memberInfo.attributesInfo != null) {
                for(int i=0; i<memberInfo.attributesInfo.length; i++) {
                    String typeStr = memberInfo.attributesInfo[i][2];
                    int type = 0;
                    if(typeStr.equals("auto")) {
                        type = 255;
                    } else if(typeStr.equals("boolean")) {
                        type = 9;
                    } else if(typeStr.equals("datetime")) {
                        type = 11;
                    } else if(typeStr.equals("double")) {
                        type = 8;
                    } else if(typeStr.equals("none")) {
                        type = 0;
                    } else if(typeStr.equals("string")) {
                        type = 10;
                    }

                    memberInfo.attributesInfo[i][2] = type+"";
                }
            }

            m_xmlResponse.writeGetMemberInfo(sessionId, memberInfo);
        } finally {
            getMemberInfoTime.print();
        }

    }

	/**
	 * Writes data cell information for a member combination. Failures propagate, and the timer
	 * still prints.
	 */
	@Override
	public void doGetDataCellInfo(String sessionId, String memberNames, String includeCCF) throws Exception {

        EssLogger.logDebug("Reached doGetDataCellInfo");
        TimeMe getDataCellInfoTime = new TimeMe("RalnetiaProvider.doGetDataCellInfo");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, getDataCellInfoTime.getTime());
        try {
            DataCellInfo dataCellInfo = m_provider.getDataCellInfo(sessionId, memberNames, includeCCF);
            m_xmlResponse.writeGetDataCellInfo(sessionId, dataCellInfo);
        } finally {
            getDataCellInfoTime.print();
        }

    }

	/**
	 * Updates a member's solve order and acknowledges it. Failures propagate.
	 */
	@Override
	public void doUpdateSolveOrder(String sessionId, String memberName, String solveOrder) throws Exception {
        EssLogger.logDebug("Reached doUpdateSolveOrder");
        TimeMe updateSolveOrderTime = new TimeMe("RalnetiaProvider.doUpdateSolveOrder");
        addTimeStamp(requestTime, RalnetiaProvider.HANDLE_REQUEST, updateSolveOrderTime.getTime());

        try {
            m_provider.doUpdateSolveOrder(sessionId, memberName, solveOrder);
            m_xmlResponse.writeUpdateSolveOrderResponse(sessionId);
        } finally {
            updateSolveOrderTime.print();
        }

    }



    /**
     * Converts linked objects into response objects. Partitions become LinkedPartition with
     * connection details, and every other non-null entry becomes LRO. Null entries are skipped
     * because instanceof is false for them.
     */
    private Vector convertEssLinkedObjectToVector(EssLinkedObject[] linkObject) throws EssException{
	Vector returnVec = new Vector();
	if(linkObject != null){
	    for(int i=0;i< linkObject.length;i++){
		// Partitions are tested first, since every entry would pass the general EssLinkedObject
		// test in the else branch.
		if((Object)linkObject[i] instanceof EssLinkedPartition){
		    LinkedPartition partition = new LinkedPartition();
		    EssLinkedPartition essPartition = (EssLinkedPartition)(Object)linkObject[i];
		    partition.setAppName(essPartition.getOlapApplicationName());
		    partition.setCubeName(essPartition.getCubeName());
		    partition.setOlapHostName(essPartition.getOlapServerName());
		    partition.setUserName(essPartition.getUserName());
		    partition.setDescription(linkObject[i].getDescription());
		    partition.setId((new  Integer(linkObject[i].getId())).toString());
		    // The last update time is formatted as a FULL date and time in the user's locale.
		    // Without one, the modified field is left unset.
		    if(linkObject[i].getLastUpdateTime() != null){
			DateFormat format = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, EssOrbPlugin.getUserLocale());
			partition.setModified(format.format(linkObject[i].getLastUpdateTime()));
		    }
		    partition.setName(linkObject[i].getObjectName());
		    partition.setType((new Integer(linkObject[i].getType().intValue())).toString());
		    partition.setUser(linkObject[i].getCreatedBy());
		    returnVec.add(partition);
		}else if(linkObject[i] instanceof EssLinkedObject){
		    LRO linkLRO = new LRO();
		    linkLRO.setDescription(linkObject[i].getDescription());
		    linkLRO.setId((new Integer(linkObject[i].getId())).toString());
		    if(linkObject[i].getLastUpdateTime() != null){
			DateFormat format = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, EssOrbPlugin.getUserLocale());
			linkLRO.setModified(format.format(linkObject[i].getLastUpdateTime()));
		    }
		    linkLRO.setName(linkObject[i].getObjectName());
		    linkLRO.setType((new Integer(linkObject[i].getType().intValue())).toString());
		    linkLRO.setUser(linkObject[i].getCreatedBy());
		    returnVec.add(linkLRO);
		}
	    }
	}
	return returnVec;
    }

	@Override
	public void getProviderProperties(String sessionId, DataSource datasource) throws Exception{}

	@Override
	public void setProviderProperties(SVProperties svproperties, DataSource datasource) throws Exception{}

	@Override
	public void checkUserPrivilegesForSmartSliceMngt(String sessionId, DataSource datasource) throws Exception{}

	/**
	 * Converts a CalculateGrid into the value grid sent with a business rule, using the dimensions
	 * of usage type 0. When the grid holds several slices, the last one wins; with none, it
	 * returns null.
	 */
	private EssGValue[][] getGridValues(CalculateGrid calculateGrid){
    	EssGValue[][] essPov = null;
    	Dimension[] dimArray = calculateGrid.getDimensionsOfUsageType((short) 0);
    	for (Object hetrogenousObj : calculateGrid.getGrid().getSlices()) {
			if(hetrogenousObj instanceof Slice){
				Slice sl = (Slice) hetrogenousObj;
				essPov = GridPrimitives.getEssGrid(calculateGrid.getGrid(), sl, dimArray);
    		}
		}
    	return essPov;

    }
}

//EOF
