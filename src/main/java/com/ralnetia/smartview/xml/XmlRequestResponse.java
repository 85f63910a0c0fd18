/*
 * Turns Smart View protocol messages into XML through one wrapped XMLResponse. Most public write
 * methods open a named response or request with startResponse or startRequest, add data elements,
 * lists and attribute-only elements, and then call submit to finish the message. Every
 * grid-bearing message takes one path: writeGridResponse or writeGridRequest calls writeGrid,
 * which calls writeDimension, writePreference, writePerspective and writeSlice, and writeSlice
 * calls writeRange, so the element order of a grid is fixed in one place. The only instance state
 * is the XMLResponse target and an optional TimeMe request timer; most public writers emit nothing
 * when the target is null, and the timed ones stamp the timer and add a profile element through
 * writeProfile just before submit. Failures reach the client through the writeException overloads,
 * which sort a throwable by type, write an error code and message, and submit.
 */
package com.ralnetia.smartview.xml;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.IEssValueAny;
import com.ralnetia.api.dataquery.EssMdDataSet;
import com.ralnetia.api.dataquery.IEssMdAxis;
import com.ralnetia.api.dataquery.IEssMdCluster;
import com.ralnetia.api.dataquery.IEssMdDataSet;
import com.ralnetia.api.dataquery.IEssMdMember;
import com.ralnetia.api.datasource.EssAuditData;
import com.ralnetia.api.datasource.EssCalcInfo;
import com.ralnetia.api.datasource.EssCalcStatus;
import com.ralnetia.api.datasource.EssOlapLicenseInfoProperties;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.api.session.EssSession;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.services.olap.grid.EssDTReportProperty;
import com.ralnetia.smartview.SmartSliceError;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.admin.DataSourceServices;
import com.ralnetia.smartview.admin.RalnetiaProvider;
import com.ralnetia.smartview.grid.APIDimension;
import com.ralnetia.smartview.grid.ColSuppression;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.POVSelection;
import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.grid.Range;
import com.ralnetia.smartview.grid.RowSuppression;
import com.ralnetia.smartview.grid.Slice;
import com.ralnetia.smartview.grid.SmartListEnumeration;
import com.ralnetia.smartview.grid.Suppression;
import com.ralnetia.smartview.grid.UsageType;
import com.ralnetia.smartview.grid.VADimsWithType;
import com.ralnetia.smartview.grid.VAPerspective;
import com.ralnetia.smartview.grid.ZoomIn;
import com.ralnetia.smartview.jconnector.IResponse;
import com.ralnetia.smartview.mdx.Attribute;
import com.ralnetia.smartview.mdx.LayerInfo;
import com.ralnetia.smartview.mdx.MemberInfos;
import com.ralnetia.smartview.mdx.Property;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.provider.IProviderAdmin;
import com.ralnetia.smartview.provider.MemberInfo;
import com.ralnetia.smartview.provider.SVClusterDefinition;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.SvDataSources;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.DTExecuteReportOut;
import com.ralnetia.smartview.xml.vo.DTOut;
import com.ralnetia.smartview.xml.vo.DataCellInfo;
import com.ralnetia.smartview.xml.vo.DefaultGrid;
import com.ralnetia.smartview.xml.vo.DescriptionOut;
import com.ralnetia.smartview.xml.vo.DimensionDescriptor;
import com.ralnetia.smartview.xml.vo.EnumMembersIn;
import com.ralnetia.smartview.xml.vo.Filter;
import com.ralnetia.smartview.xml.vo.FindMemberIn;
import com.ralnetia.smartview.xml.vo.FormulaOut;
import com.ralnetia.smartview.xml.vo.FreeFormGridOut;
import com.ralnetia.smartview.xml.vo.GridToPOVOut;
import com.ralnetia.smartview.xml.vo.LRO;
import com.ralnetia.smartview.xml.vo.LinkedPartition;
import com.ralnetia.smartview.xml.vo.MDXQuery;
import com.ralnetia.smartview.xml.vo.PivotGridOut;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;
import com.ralnetia.smartview.xml.vo.SAPVariable;
import com.ralnetia.smartview.xml.vo.ValidateOut;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Holds the XML response, the request timer and the shared string constants
 * used to build and read XML request and response messages.
 */
public class XmlRequestResponse implements IResponse
{
    /**
     * Target of every write. Most public writers check it for null and then write nothing. The
     * private helpers such as writeGrid, writeSlice and writeMemberInfos use it directly, so they
     * must only be reached from a writer that has already opened a response on it.
     */
    private XMLResponse m_xmlResponse;
    /**
     * Optional per-request timer. When it is set, the timed writers add GENERATE_RESPONSE or
     * GENERATE_REQUEST stamps and print its logs, and writeProfile puts its text into the message.
     * It stays null with the no-argument constructor.
     */
    private TimeMe requestTime = null;
    // Tags
    public static final String  TAG_START        = "<";
    public static final String  TAG_END          = ">";
    public static final String  TAG_CLOSE        = "</";
    public static final String  BLANK            = " ";
    public static final String  ATTR_QUOTE_BEGIN = "=\"";
    public static final String  ATTR_QUOTE       = "\"";
    // Boolean Possible values
    public static final String  YES              = "1";
    public static final String  NO               = "0";
    
    // Elements for Exception Data
    public static final String  SEP              = "sep";
    public static final String  ENC              = "enc";
    
    // Elements for SubYoke Request
    public static final String  USER               = "usr";
    public static final String  PASSWORD           = "pwd";
    public static final String  LANGUAGES          = "lngs";
    public static final String  SSOTOKEN           = "sso";
    
    // Elements for Logging
    public static final String  EXCEPTION_DESC	   = "desc";
    public static final String  EXCEPTION_DETAILS  = "details";
    public static final String  EXCEPTION = "exception";
    public static final String  LANG               = "lng";
    
    // Elements for ListServers
    public static final String  SERVERS            = "srvs";
    public static final String  SERVER             = "srv" ;
    
    // Elements for ListApps, ListCubes Responses
    public static final String  APPS               = "apps";
    public static final String  CUBES              = "cubes";
    public static final String  CUBE               = "cube";
    
    // Elements for EnumDims Request
    public static final String  PARAM_DIM          = "dim";
    public static final String  DIM_LIST          = "dimList";
    public static final String  NAME               = "name";
    public static final String  ALIAS              = "alias";
    public static final String  TYPE               = "type";
    public static final String  ID                = "id";
    
    // Elements for members
    public static final String COMPOSE = "compose";
    public static final String DECOMPOSE = "decompose";
    
    // Elemets for filters
    public static final String FILTER_LIST = "filterList";
    public static final String FILTER = "filter";
    public static final String ARG = "arg";
    
    // Attributes
    public static final String  PARAM_GET_ATTS     = "getAtts";
    
    // Elements for EnumChildren Request
    public static final String  MEMBER_FILTER      = "memberFilter";
    public static final String  PARENT             = "parent";
    
    //Shared Services
    public static final String ALIAS_TABLES = "alss"; 
    public static final String MEMBERS = "mbrs" ;
    public static final String PROPERTY = "property";
    public static final String PROPERTIES = "properties" ;
    
    //prompt service
    public static final String PROMPT = "prompt" ;
    public static final String MIN = "min" ;
    public static final String MAX = "max" ;
    public static final String OVERFLOW = "overflow" ;
    public static final String GRIDTYPE = "gridType";
 
    public static final String COMBO_VALUES = "values" ;
    public static final String COMBO_ACTUAL_VALUES = "actualValues";
    
    // Elements for Connect Response
    public static final String  CONNECT          = "connect";
    public static final String  RES_CONNECT_TO_PROVIDER = "ConnectToProvider";
    public static final String  PROVIDER           = "provider";
    public static final String  DISPLAY_NAME       = "display";
    public static final String  VERSION            = "ver";
    public static final String  PROVIDER_XML_VERSION   = "providerXMLVersion";
    public static final String  INSTALL_LOCATION   = "inst";
    public static final String  INTERNAL_VERSION   = "intver";
    public static final String  CLIENT_EXTERNAL_VERSION   = "clientExtVersion";
    public static final String  EXTERNAL_UPGRADE_TAG = "extensionupdatelist";
    //Relative Path
    public static final String  EXTERNAL_UPGRADE_LOC = "/ralnetia/rest/v1/files/system/Extension/UpdateList.xml";
    public static final String  FORCE_INSTALL      = "force";
    public static final String  WARN_INSTALL       = "warn";
    
    // SessionId
    public static final String SESSION_ID = "sID";
    
    //Array Response
    private static final String ATTRIBLIST = "attribList";
    private static final String ATTRIBTYPELIST = "attribTypeList";
    private static final String ATTRIBVALLIST = "attribValueList";
    private static final String METADATA = "metadata";
    private static final String AXES = "axes";
    private static final String AXIS = "axis";
    private static final String MEMBER = "member";
    private static final String MEMBER_COUNT = "mbrCount";
    private static final String SLICER = "slicer";
    private static final String VALUES = "values";
    public static final String EMPTY = "";
    //Available Properties
    public static final String AVAILPROPERTIES = "availProperties";
    public static final String PROP = "prop";
    public static final String PROPVAL = "propVal";
    public static final String QUERYMEMBERSEX= "QueryMembersEx";
    
    
    // Params for Version string
    public static final String  SERVER_RELEASE     = "release";
    public static final String  SERVER_VERSION     = "version";
    public static final String SERVER_REVISION     = "revision";
    public static final String NON_UNIQUE     = "nonUnique";
    
    //Ext
    public static final String VARLIST = "VarList";
    public static final String VARNAMES = "VarNames";
    public static final String VARVALS = "VarVals";
    
    //Constants
    public static final String    CTG_MINITOR_HEADER_FUNCTION   = "X-EPM_FUNCTION";
    public static final String    CTG_MINITOR_HEADER_ACTION     = "X-EPM_ACTION";
    public static final String    CTG_MINITOR_HEADER_OBJECT     = "X-EPM_OBJECT";
    public static final String    RALNETIA_ROUND_TRIP_TIME     = "ralnetiaRoundTripSeconds";
    
    //QueryDesigner,ExecuteMDX
    public final static String STATEMENT = "statement" ;
    public final static String ACTION = "action" ;
    public final static String RULE_CUBE = "ruleCube";
    public final static String PROFILE = "profile";
    public final static String MEMBER_LIST = "members" ;
    public final static String MESSAGE_KEY="message";
    
    // Request/Parameters for disconnect, listServers, getOlapServerVersion requests
    public static final String  DISCONNECT         = "disconnect";
    public static final String  LISTSERVERS        = "ListServers";
    
    //Request/Parameters for Enumalias table
    public static final String  ENUMALIASTABLES    = "EnumAliasTables";
    public static final String  ALIASTABLES        = "alsTbls";
    public static final String  SELECTED           = "selected";
    
    // Request/Parameters for ListApplications, ListCubes requests
    public static final String  LISTAPPS           = "ListApplications";
    public static final String  DESCRIPTIONS       = "descriptions";
    public static final String  LISTCUBES          = "ListCubes";
    
    //Requests for OpenApplication, OpenCube & other requests
    public static final String OPEN_APPLICATION = "OpenApplication";
    public static final String OPEN_CUBE ="OpenCube";
    public static final String  GET_SSO_TOKEN      = "GetSSOToken";
    
    /**
     * Element and attribute names of the grid layout written by writeGrid and writeDimension.
     */
    public static final String  GRID               = "grid";
    public static final String  DIMS               = "dims";
    public static final String  SLICES             = "slices";
    public static final String  POV                = "pov";
    public static final String  TITLEROW            = "titlerow";
    public static final String  TITLECOL            = "titlecol";
    public static final String  ROW                = "col";
    public static final String  COL                = "row";
    public static final String  FIELD              = "field";
    public static final String  HIDDEN             = "hidden";
    public static final String  DISPLAY            = "display";
    public static final String  EXPAND             = "expand";
    public static final String  PREFERENCES        = "preferences";
    public static final String  DEFAULT_GRID_RETRIEVE        = "GetDefaultGrid";
    public static final String DEFAULT_CUBEVIEW  = "GetDefaultCubeView";
    public static final String DEFAULT_POV = "GetDefaultPOV";
    
    //ChangePassword
     public static final String  CHANGE_PASSWORD = "ChangePassword";
    
    
    public static final String CUBEVIEW = "CubeView";
    public static final String REFRESH = "Refresh";
    public static final String ZOOMINRES = "ZoomIn";
    public static final String ZOOMOUTRES ="ZoomOut";
    public static final String PIVOTRES = "Pivot";
    public static final String POVTOGRIDRES = "POVToGrid";
    public static final String GRIDTOPOVRES = "GridToPOV";
    public static final String DIM = "dim";
    public static final String S_MBR = "sMbr";
    public static final String SELECTEDMBR = "selectedMbr";
    
    //ValidateGrid 
    public static final String VALIDATEGRID = "ValidateGridHeaders";
    public static final String INVALID_ORDS = "invalidOrds";
    public static final String INVALID_TXTS = "invalidTxts" ;
    public static final String MESSAGE = "message" ;
    public static final String INFO = "info" ;
    
   // WriteBack
    public static final String  WRITEBACK =          "Writeback";
    public static final String CALCULATE = "calculate";
    
    //Freeform 
    public static final String PROCESS_FREEFORMGRID = "ProcessFreeFormGrid";
    public static final String GRID_TYPE = "gridLayoutType";
    public static final String DTURL = "dtURL";
    
    
    // Params for Views
    public static final String  SLICE              = "slice";
    /**
     * Element and attribute names inside a slice: the rows and cols counts, the data block,
     * maxGens entries and the parallel vals, types, status and txts lists of each range.
     */
    public static final String  DATA               = "data"; 
    public static final String  ROWS               = "rows";
    public static final String  COLS               = "cols";
    public static final String  GENERATIONS        = "generations";
    public static final String  MAXGENS            = "maxGens";
    public static final String  MAXGEN             = "maxGen";
    public static final String  DIMID              = "dimId";
    public static final String  DIRTY_CELLS        = "dirtyCells";
    public static final String  DIRTY_TEXTS        = "dirtyTexts";
    public static final String  RANGE              = "range";
    public static final String  START              = "start";
    public static final String  END                = "end";
    public static final String  VALS               = "vals";
    public static final String  TYPES              = "types";
    public static final String  STATUS             = "status";
    public static final String  TXTS               = "txts";
    public static final String  ENUM_ID            = "enumId";
    public static final String  FILTERS            = "filters";
    
     // Param for Dataformat
     public static final String  DATA_FORMAT           = "dataFormat";
	 
	 // Params for CellNotes
    public static final String  CELLTEXT           = "celltext";
    public static final String	VAL				   = "val";
    // Param for Access Token
    public static final String  ITEMDETAILS       = "itemdetails";
    public static final String  OFFLINE            ="offline";
    public static final String  NAVIGATE          ="navigate";
    // Param for selection
    public static final String  WITHDATA          ="withData";
    public static final String  INCLUDESEL        ="includeSelection";
    // Param for repeatMemberLabels
    public static final String  REPEATMBRLABELS = "repeatMemberLabels";
    public static final String  WITHINSELGROUP = "withinSelectedGroup";
    public static final String  REMOVEUNSELGROUP = "removeUnSelectedGroup";
    public static final String  INCLUDEDESCRIPTIONINLABEL = "includeDescriptionInLabel";
    public static final String  MISSINGLABELTEXT = "missingLabelText";
    public static final String  NOACCESSTEXT = "noAccessText ";
    public static final String  ALIASTABLENAME = "aliasTableName ";
    public static final String  ESSINDENT = "essIndent";
    public static final String  NUMFORMAT = "numFormat";
    public static final String  POVTOOLBAR = "povToolbar";
    public static final String  CHILDMEMBER = "childMember";
    //Partial Retrieve
    public static final String  MAXROWS   = "maxRows";
    public static final String  MAXCOLS = "maxCols";
    //HVE
    public static final String ROW_SUPPRESSION = "row_suppression";
    public static final String COL_SUPPRESSION = "col_suppression";
    public static final String ZERO = "zero";
    public static final String INVALID = "invalid";
    public static final String MISSING = "missing";
    public static final String UNDERSCORE = "underscore";
    public static final String ERROR = "error";
    public static final String DERIVED = "derived";
    public static final String NOACCESS = "noaccess";
    public final static String EMPTY_BLOCKS = "emptyBlocks";
    
    // GridToPOV
    public static final String  DETAILS      = "details";
    public static final String  DETAIL       = "detail";
    public static final String  ORD          = "ord";
    public static final String  ITEM         = "item";
    public static final String  OP           = "op";
    
    //Zoominable
    public static final String  ZOOMIN           = "zoomin";
    
    // Params for Substitution Variables
    public static final String  ANCESTOR         = "ancestor";
    
     // Param for zoomin mode
    public static final String  MODE         = "mode";
    
    public static final String DEFAULTPOV = "GetDefaultPOV";
  
    public static final String GEN = "gen";
    
    // Params for EnumFilters, hierarchy query requests
    public static final String  ENUM_FILTERS          = "EnumFilters";
    public static final String  PARAM_FILTER          = "filter";
    public static final String  ENUM_DIMS             = "EnumDims";
    public static final String  ENUM_CHILDREN         = "EnumChildren";
    public static final String  MBRS                  = "mbrs";
    public static final String  ATTS                  = "atts";
    public static final String  MBRDESC               ="mbrDesc";
    public static final String  FIND_MEMBER           ="FindMember" ;
    public static final String  PATH_LIST             = "pathList";
    public static final String  PATH                  = "path";
    public static final String  VALIDATE_MEMBERS      = "validateMembers";
    public static final String  VALID                 = "valid";
    public static final String  ENUM_MEMBERS          = "EnumMembers";
    
    // Hierarchy fetch attributes attributes...
    public static final int ATTRIB_DIMTOP      = 1;
    public static final int ATTRIB_ZOOMINABLE  = 2;
    
    // New request for Getting memberInformation..
    public static final String QUERY_MEMBERS = "QueryMembers";
    public static final String ALS_TABLE = "alsTbl";
    public static final String ALL_GENERATIONS = "allGenerations";
    public static final String MBR_FORMULA = "mbrFormula";
    public static final String MBR_EXPENSE = "mbrExpense";
    public static final String MBR_ALIAS = "mbrAlias";
    public static final String MBR_GEN = "mbrGen";
    public static final String MBR_GEN_NAME = "mbrGenName";
    public static final String MBR_LEVEL = "mbrLevel";
    public static final String MBR_LEVEL_NAME = "mbrLevelName";
    public static final String UDA = "UDA";
    public static final String ATTRIBUTE = "attribute";
    public static final String ATTR_TYPE = "attrType";
    public static final String ATTR = "attr";
    public static final String MBR_ATTR = "mbrAttrs";
	public static final String GET_AVAILABLE_SERVICES = "GetAvailableServices";
	
     // Adhoc Services - CustomData
     public static final String  FORMULAS             = "formulas";
     
     // BPM Custom Functions
     // Adhoc functions 
     public static final String ADHOC = "adhoc";
     /**
      * Pipe-separated capability tokens. writeSupportedOperations and writeSupportedOperations2
      * build the same text inline and then append optional tokens, each of which starts with a
      * pipe so it can be joined directly.
      */
     public static final String ADHOC_FUNCTIONS ="DefaultGrid|Refresh|ZoomIn|ZoomOut|Pivot|POVToGrid|GridToPOV|AttributeDims|UseAliasTables|ChangePassword"
                  						+ "|AuditTrail|DrillThroughReports|ViewQualifiedMemberName|CopyPasteDataPoints|KeepOnly|RemoveOnly|MemberSelection"
                  						+ "|CaptureFormatting|QueryDesigner|ExecuteMDX|DataFilter|GetDimensionsInfo|VisualizeinExcel|CubeView";
     /**
      * Write-capable tokens; writeSupportedOperations2 appends the same three tokens unless the
      * session is read-only.
      */
     public static final String NON_CLUSTER_FUNCTIONS ="|WriteBack|calculate|mdxcalc";
     
     /**
      * The base list without AttributeDims, AuditTrail, GetDimensionsInfo and CubeView;
      * writeSupportedOperations sends this set in read-only mode.
      */
     public static final String ADHOC_CLUSTER_FUNCTIONS ="DefaultGrid|Refresh|ZoomIn|ZoomOut|Pivot|POVToGrid|GridToPOV|UseAliasTables|ChangePassword"
                         						+ "|DrillThroughReports|ViewQualifiedMemberName|CopyPasteDataPoints|KeepOnly|RemoveOnly|MemberSelection"
                         						+ "|CaptureFormatting|QueryDesigner|ExecuteMDX|DataFilter|VisualizeinExcel";
     /**
      * Optional tokens keep their leading pipe so they can be appended to a capability list as
      * they are.
      */
     public static final String BPMDT_FUNCTION = "|BPMDT";
	 public static final String VISUALIZE_IN_HVE = "|VisualizeinHVE|DatabaseNote";
	 public static final String MEMBER_AND_DESCRIPTION = "|MbrDescOnly";
	 public static final String NON_UNIQUE_OUTLINE = "|NonUniqueOutline";
	 public static final String DATA_PERSPECTIVE = "|DataPerspective" ;
     // Adhoc storage types functions 
     public static final String STORAGE_BSO = "|BSO";
     public static final String STORAGE_ASO = "|ASO";            
     //Services
     public static final String FUNCTIONS = "SetValues|GetValues";
    
     // Adhoc Services - Forms
     public static final String FORMS = "forms";
     
     // old Request/Response/Parameters for data retrieval/ set cell values etc
     public static final String SET_VALS = "SetVals";
     public static final String GET_VALS = "GetVals" ;
     public static final String ERRORS = "metadataErrors";
     public static final String SET_TXTS = "SetTxts" ;
     public static final String GET_TXTS = "GetTxts" ;
     
     //Cluster Functionality
     public static final String LISTSTANDALONESERVERS = "ListStandaloneServers";
     public static final String LISTCLUSTERS = "ListClusters";
     public static final String CLUSTERS = "clusters" ;
     public static final String GETCLUSTER = "GetCluster";
     public static final String COMPONENT = "component";
     public static final String DESCRIPTION = "description";
     public static final String CLUSTER = "cluster";
     public static final String ENABLED = "Enabled";
     public static final String DISABLED = "Disabled";
     public static final String UNAVAILABLE = "Unavailable";
     
    //sessions 
     public static final String LIST_SESSIONS = "ListSessions";
     public static final String SESSION = "session";
     public static final String APP = "app";
     public static final String LAST_REQUEST = "lastRequest";
     public static final String REQUEST = "request";
     public static final String USERNAME = "user";
     public static final String SERVERNAME = "server";
      
    // Audit Trail
     public static final String AUDITTRAIL = "AuditTrail";
     public static final String AUDIT = "audit";
     public static final String AUDITS = "audits";
     public static final String CELLNOTE = "cellNote";
     public static final String TXNID = "txnId";
     public static final String OPERATIONTYPE = "operationType";
     public static final String AUDITUSER = "user";
     public static final String TIME = "time";
     public static final String DISPLAYTEXT = "displayText";
     public static final String AUDITMEMBERS = "members";
     public static final String NEWVALUE = "newValue";
     public static final String OLDVALUE = "oldValue";
     public static final String SCENARIO_TEXT = "in Scenario";
     public static final String ONE_SPACE = " ";
     public static final String SCENARIONAME = "scname";
     
     // Drill Through
     public static final String GET_DRILLTHROUGH_REPORTS = "GetDrillThroughReports";
     public static final String AUTH_REQUIRED = "authRequired";
     public static final String REPORTS = "reports";
     public static final String DTURLS = "template";
     public static final String IDS = "ids";
     public static final String EXECUTE_DT_REPORT = "ExecuteDrillThroughReport";
     
     // Business Rules and Prompts
     public static final String ENUM_BUSINESS_RULES       = "EnumBusinessRules";
     public static final String RULES                     = "rules";
     public static final String RULE                      = "rule";
     
     public static final String RTP                       = "rtp";
     public static final String ENUM_RUNTIME_PROMPTS      = "EnumRunTimePrompts";
     public static final String PROMPTS                   = "prompts";
     public static final String LAUNCH_BUSINESS_RULE      = "LaunchBusinessRule";
     public static final String REQ_SOLVE_ORDER      = "updateSolveOrder";
     // CalcScriptString, BusinessRuleStatus
     public static final String EXECUTE_CALC_SCRIPT_STRING ="ExecuteCalcScriptAsString";
     /**
      * Container and entry names of calculation messages written by writeCalcInfos and
      * createCalcResponse.
      */
     private static final String CALC_INFOS = "calcInfos";
     private static final String CALC_INFO = "calcInfo";
     public static final String GET_CALC_SCRIPT_STRING = "GetCalcScriptAsString";
     public static final String CALC_SCRIPT_DATA = "calcScriptContent";
     public static final String GET_BUSINESS_RULE_STATUS = "GetBusinessRuleStatus";
     public static final String KILL = "kill";
    // Provider Admin Services
     public static final String LOGOUT = "Logout";
     public static final String GET_LOG_LEVEL = "GetLogLevel";
     public static final String LEVEL = "level";
     
     /**
      * Element names of the GetProviderProperties response, each filled from one system property
      * by writeGetProviderPropertiesResponse.
      */
     public static final String GET_PROVIDER_PROPERTIES = "GetProviderProperties";
     public static final String SESSION_TIMEOUT_KEY = "sessionTimeOut";
     public static final String NUMBER_ROWS_KEY = "numberOfRows";
     public static final String NUMBER_COLUMNS_KEY = "numberOfColumns";
     public static final String FORCE_CLIENT_UPGRADE_KEY = "forceClientUpgrade";
     public static final String WARN_CLIENT_UPGRADE_KEY = "warnClientUpgrade";
     public static final String ENABLE_PROVIDER_LOGGING_KEY = "enableProviderLogging";
     public static final String LOG_FILE_KEY = "logFile";
     public static final String LOG_LEVEL_KEY = "logLevel";
     public static final String ENABLE_PROVIDER_TRACING_KEY = "enableProviderTracing";
     public static final String ENABLE_PROVIDER_CONSOLE_KEY = "enableProviderConsole";
     
     /**
     * "SetProviderProperties"
     */
    public static final String SET_PROVIDER_PROPERTIES = "SetProviderProperties";

    /**
     * "SetClientInstallLocation"
     */
    public static final String SET_CLIENT_INSTALL_LOCATION = "SetClientInstallLocation";

    /**
     * "SetLogFileEnable"
     */
    public static final String SET_LOGFILE_ENABLE = "SetLogFileEnable";
    /**
     * "GetLogFileEnable"
     */
    public static final String GET_LOGFILE_ENABLE = "GetLogFileEnable";

    /**
     * "SetLogFileName"
     */
    public static final String SET_LOGFILE_NAME = "SetLogFileName";

    /**
     * "GetLogFileName"
     */
    public static final String GET_LOGFILE_NAME = "GetLogFileName";

    /**
     * "SetLogConsoleEnable"
     */
    public static final String SET_LOGCONSOLE_ENABLE = "SetLogConsoleEnable";

    /**
     * "GetLogConsoleEnable"
     */
    public static final String GET_LOGCONSOLE_ENABLE = "GetLogConsoleEnable";

    /**
     * "SetTraceEnable"
     */
    public static final String SET_TRACE_ENABLE = "SetTraceEnable";

    /**
     * "GetTraceEnable"
     */
    public static final String GET_TRACE_ENABLE = "GetTraceEnable";
     
    /**
     * List of varying-attribute flags, written by writeMemberInfos only when varyingAttribs is
     * true.
     */
    public static final String  ATTRIBVARYINGLIST        = "attribVaryingList";
    
    // executeQuery
    public static final String EXECUTE_QUERY = "ExecuteQuery";
	public static final String PREVIEW_REPORT = "PreviewReport";
	
	// Validate CubeView and Query
	public static final String  VALIDATE_CUBEVIEW        = "ValidateCubeView";
	public static final String VALIDATE_QUERY = "ValidateQuery";
	
	/**
	 * Names of the ListDataSources response, where every server becomes a dataSource element with
	 * srv set and url, app, cube and form empty.
	 */
	public static final String LIST_DATASOURCES = "ListDataSources";
	public static final String DATASOURCES = "dataSources";
	public static final String DATASOURCE = "dataSource";
	public static final String URL = "url";
	public static final String FORM = "form";
	
	// Set Range
	public static final String UPDATE_DATASOURCES= "UpdateDataSources";
	
	// Views
	public static final String UPDATE_CUBEVIEW= "UpdateCubeView";
	public static final String CREATE_CUBEVIEW= "CreateCubeView";
	public static final String GET_CUBEVIEW= "GetCubeView";
	public static final String  DELETE_CUBEVIEW= "DeleteCubeView";
	public static final String  LIST_CUBEVIEWS= "ListCubeViews";
	public static final String CUBEVIEWS = "CubeViews";
	
	// UserPriviliges
	public static final String CHECK_USER_PRIVILEGES = "CheckUserPrivileges";
    public static final String PRIVILEGES = "privileges";
    /**
     * Pipe-separated privilege names that the no-argument CheckUserPrivileges writer returns as
     * they stand.
     */
    public static final String  ADMIN_PRIVILEGES =
					    "AddDataSources|DeleteDataSources|AddServers|DeleteServers|AddCubeViews|EditCubeViews|DeleteCubeViews ";
	
	// GetFormSlice
    public static final String GET_FORM_SLICE = "GetFormSlice"     ;
	public static final String GETDATABASENOTE = "GetDatabaseNote" ; 
	public static final String NOTE = "note" ;
	
	/**
	 * Element names of request bodies: the background POV of a default grid request and the povs
	 * and pages blocks of ExecuteQuery.
	 */
	public static final String GET_ATTRS = "getAtts" ;
	public static final String BACKGROUND_POV = "backgroundpov" ;
	 public static final String POVS                    = "povs";
	 public static final String SELECTEDMEMBER = "selectedMember" ;
	 public static final String PAGES = "pages";
	 public static final String PAGE = "page" ;    
	 
	 //Document Request/Response/Parameter
	 public static final String LIST_DOCUMENTS = "ListDocuments";
	 public static final String FOLDER = "folder";
	 public static final String WRITEBACK_GRID="WriteBack";
	 public static final String SAVE_GRID = "SaveGrid";
	 public static final String GET_ROLES = "GetRoles";
	 public static final String GET_FORM_PROPERTIES = "GetFormProperties";
	 private static final String MBR = "mbr";
	 public static final String GET_GLOBAL_ROLES = "GetGlobalRoles";


    /**
     * Returns the timer given to the two-argument constructor, or null after the no-argument one;
     * every method here checks for null before stamping or printing it.
     */
    @Override
    public TimeMe getRequestTime()
    {
        return requestTime;
    }

	/**
	 * Builds an instance with no target. Writers that check m_xmlResponse then emit nothing, and
	 * with no timer the timestamps and the profile element are skipped.
	 */
	public XmlRequestResponse() {
        m_xmlResponse = null;
	}

	/**
	 * Binds the response to write into and the request timer; a null timer only turns off
	 * timestamps and the profile element.
	 */
	public XmlRequestResponse(final XMLResponse xmlResponse, final TimeMe requestTimer) {
		m_xmlResponse = xmlResponse;
		requestTime = requestTimer;
	}

    @Override
	public XMLResponse getXMLResponse() {
		return m_xmlResponse;
	}

	/**
	 * Answers ConnectToProvider with the provider, display name, versions, language and session
	 * id. adminOps becomes force and stopAuth becomes warn, each as 1 or 0; inst is written empty,
	 * and a null client extension version is sent as an empty string. writeProfile runs before
	 * submit, so the profile element lands inside this response.
	 */
	@Override
	public void writeConnectResponse(String sessionId, String provider, String display, String svrVersion, String provXmlVer, String intVersion, String clientExtVersion, String language, boolean adminOps, boolean stopAuth, String instanceType) throws Exception {
		// The local timer is used only to read the current time for the GENERATE_RESPONSE stamp.
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeConnectResponse");
        if(requestTime != null) {
			requestTime.addTimeStamp("GENERATE_RESPONSE", tTimer.getTime());
        }

		if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("ConnectToProvider");
			m_xmlResponse.data("provider", provider);
			m_xmlResponse.data("display", display);
			m_xmlResponse.data("ver", svrVersion);
			m_xmlResponse.data("providerXMLVersion", provXmlVer);
			m_xmlResponse.data("intver", intVersion);
			m_xmlResponse.data("clientExtVersion", clientExtVersion==null?"":clientExtVersion);
			m_xmlResponse.data("force", adminOps?"1":"0");
			m_xmlResponse.data("warn", stopAuth?"1":"0");
			m_xmlResponse.data("inst", "");
			m_xmlResponse.data("extensionupdatelist", "/ralnetia/rest/v1/files/system/Extension/UpdateList.xml");
			m_xmlResponse.data("lng", language);
			m_xmlResponse.data("sID", sessionId);

			writeProfile();
            m_xmlResponse.submit();
        }

		// The request logs are printed after the response is submitted; the profile element
		// already sent reflects the stamps present when writeProfile ran.
		if(requestTime != null) {
			requestTime.printLogs();
        }
	}

	@Override
	public void writeDisconnectResponse() throws Exception {
		if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("disconnect");
            m_xmlResponse.submit();
        }
	}

	/**
	 * Writes the server names as one srvs list; how a null array is rendered is left to
	 * XMLResponse.list.
	 */
	@Override
	public void writeListServers(final String[] servers) throws Exception {
		if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("ListServers");
			writeList("srvs", servers);
            m_xmlResponse.submit();
        }
	}

	/**
	 * Plain alias table list without a selection marker; the overload with a current table adds
	 * one.
	 */
	@Override
	public void writeEnumAliasTablesResponse(final String[] aliastables) throws Exception {
        if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("EnumAliasTables");
			writeList("alsTbls", aliastables);
            m_xmlResponse.submit();
        }
	}

	/**
	 * When a current alias table is known, the five-name writeList puts the pairs enc 1 and
	 * selected with the table name ahead of the alsTbls list, and the user's locale follows as
	 * lngs, for example en_US from Locale.toString. With a null or empty current table a plain
	 * alsTbls list is written and the locale is not sent.
	 */
	@Override
	public void writeEnumAliasTablesResponse(final String[] aliastables, final String curAliasTable, final Locale userLocale) throws Exception {
        if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("EnumAliasTables");
			if( curAliasTable!=null && curAliasTable.length()!=0 ) {
				writeList("enc", "1", "selected", curAliasTable, "alsTbls", aliastables);
				if( userLocale!=null ) {
					String localeStr = userLocale.toString();
					m_xmlResponse.data("lngs", localeStr);
				}
			} else {
				writeList("alsTbls", aliastables);
			}
            m_xmlResponse.submit();
        }
	}

	/**
	 * Splits each pair into parallel apps and descriptions lists, index 0 as the name and index 1
	 * as the description, so both lists share length and order. Every inner array needs at least
	 * two entries, and a null outer array throws NullPointerException before anything is written.
	 */
	@Override
	public void writeListApps(final String[][] appsAndDesc) throws Exception {
        final String[] apps = new String[appsAndDesc.length];
        final String[] desc = new String[appsAndDesc.length];
        for(int x = 0; x < appsAndDesc.length; x++) {
            final String[] appAndDesc = appsAndDesc[x];
            apps[x] = appAndDesc[0];
            desc[x] = appAndDesc[1];
        }

        // The arrays are built before the null check, so a malformed input throws even when there
        // is no response target.
        if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("ListApplications");
			writeList("apps", apps);
			writeList("descriptions", desc);
            m_xmlResponse.submit();
        }
    }

	@Override
	public void writeListApps(final String[] apps) throws Exception {
        if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("ListApplications");
			writeList("apps", apps);
			// the application names double as their descriptions
			writeList("descriptions", apps);
            m_xmlResponse.submit();
        }
	}

	/**
	 * Writes the cube names as one cubes list.
	 */
	@Override
	public void writeListCubes(final String[] cubes) throws Exception {
        if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("ListCubes");
			writeList("cubes", cubes);
            m_xmlResponse.submit();
        }
	}

	/**
	 * Answers OpenApplication with the session id as sID.
	 */
	@Override
	public void writeOpenAppResponse(String sid) throws Exception {
        if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("OpenApplication");
			m_xmlResponse.data("sID", sid);
            m_xmlResponse.submit();
        }
	}

	/**
	 * Same timing steps as the connect answer: stamp GENERATE_RESPONSE, write OpenCube with only
	 * the optional profile element, submit, then print the request logs.
	 */
	@Override
	public void writeOpenCubeResponse() throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeConnectResponse");
        if(requestTime != null) {
			requestTime.addTimeStamp("GENERATE_RESPONSE", tTimer.getTime());
		}

		if(m_xmlResponse != null) {
            m_xmlResponse.startResponse("OpenCube");
            writeProfile();
            m_xmlResponse.submit();
        }

		if(requestTime != null) {
			requestTime.printLogs();
		}
	}

	/**
	 * Returns the SSO token as the sso element of a GetSSOToken response.
	 */
	@Override
	public void writeGetSSOTokenResponse(String ssoToken) throws Exception {
		if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetSSOToken");
			m_xmlResponse.data("sso", ssoToken);
			m_xmlResponse.submit();
		}
	}

	/**
	 * Grid answer for GetDefaultGrid; the body comes from writeGridResponse, and this method's own
	 * timer is printed with printLogs rather than print.
	 */
	@Override
	public void writeDoDefaultRetrieveResponse(String sid, final Grid grid) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoDefaultRetrieveResponse");
    	if(requestTime != null) {
    		requestTime.addTimeStamp("GENERATE_RESPONSE", tTimer.getTime());
		}

		writeGridResponse("GetDefaultGrid", sid, grid);
		tTimer.printLogs();
	}

	/**
	 * Grid answer for GetDefaultCubeView; it takes no stamp of its own, and writeGridResponse adds
	 * the GENERATE_RESPONSE stamp and the profile.
	 */
	@Override
	public void writeDoDefaultCubeViewResponse(String sid, final Grid grid) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoDefaultCubeViewResponse");
		writeGridResponse("GetDefaultCubeView", sid, grid);
		tTimer.print();
	}

	/**
	 * Grid answer to a Refresh; apart from its own timer, all output comes from writeGridResponse.
	 */
	@Override
	public void writeDoRefreshResponse(String sid, final Grid grid) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoRefreshResponse");
        if(requestTime != null) {
			requestTime.addTimeStamp("GENERATE_RESPONSE", tTimer.getTime());
        }

		writeGridResponse("Refresh", sid, grid);
		tTimer.print();
	}

	/**
	 * Grid answer to a ZoomIn, written through writeGridResponse under the ZoomIn name.
	 */
	@Override
	public void writeDoZoominResponse(String sid, final Grid grid) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoZoominResponse");
        if(requestTime != null) {
			requestTime.addTimeStamp("GENERATE_RESPONSE", tTimer.getTime());
        }

		writeGridResponse("ZoomIn", sid, grid);
		tTimer.print();
	}

	/**
	 * Grid answer to a ZoomOut, written through writeGridResponse under the ZoomOut name.
	 */
	@Override
	public void writeDoZoomOutResponse(String sid, final Grid grid) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoZoomOutResponse");
        if(requestTime != null) {
			requestTime.addTimeStamp("GENERATE_RESPONSE", tTimer.getTime());
        }

		writeGridResponse("ZoomOut", sid, grid);
		tTimer.print();
	}

	/**
	 * Grid answer to a Pivot, written through writeGridResponse under the Pivot name.
	 */
	@Override
	public void writeDoPivotResponse(String sid, final Grid grid) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoPivotResponse");
        if(requestTime != null) {
			requestTime.addTimeStamp("GENERATE_RESPONSE", tTimer.getTime());
        }

		writeGridResponse("Pivot", sid, grid);
		tTimer.print();
	}

	/**
	 * Grid answer to POVToGrid; like the cube view answer it leaves the request stamp to
	 * writeGridResponse.
	 */
	@Override
	public void writeDoPOVToGridResponse(String sid, final Grid grid) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoPOVToGridResponse");
		writeGridResponse("POVToGrid", sid, grid);
		tTimer.print();
	}

	/**
	 * Answers GridToPOV with the dimension moved to the POV, its members as an mbrs list, the
	 * descriptions and the selected member, followed by the remaining grid. A null dimension or
	 * selected member is sent as an empty string.
	 */
	@Override
	public void writeDoGridToPOVResponse(String sid, final GridToPOVOut out) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoGridToPOVResponse");
		if(out == null) {
			writeException(new EssException("NULL_GRID", EssGlobalStrings.NOARGS, 5, 5));
		}

		if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("GridToPOV");
			m_xmlResponse.data("sID", sid);
			if(out != null) {
				m_xmlResponse.data("dim", out.getDim()==null?"":out.getDim());
				writeList("mbrs", SvUtil.getArray(out.getMbrs()));
				// Unlike writeExecuteGridGridToPOVResponse, the descriptions go out as one data
				// element holding what getDescs returns, not as a list.
				m_xmlResponse.data("mbrDesc", out.getDescs());
				m_xmlResponse.data("selectedMbr", out.getSelectedMbr()==null?"":out.getSelectedMbr());
				writeGrid(sid, out.getGrid());
			}
			m_xmlResponse.submit();
		}
		tTimer.print();
	}

	/**
	 * Same layout as the GridToPOV answer but under ExecuteGrid. The dimension block is written
	 * only when the member array is non-null, and the PivotGridOut itself is passed to writeGrid,
	 * so PivotGridOut must be a Grid.
	 */
	@Override
	public void writeExecuteGridGridToPOVResponse(String sid, final PivotGridOut out) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeExecuteGridGridToPOVResponse");
		if(out == null) {
			writeException(new EssException("NULL_GRID", EssGlobalStrings.NOARGS, 5, 5));
		}

		if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("ExecuteGrid");
			m_xmlResponse.data("sID", sid);
			if(out != null) {
				String[] mbrs = out.getMbrs();
				if(mbrs != null) {
					m_xmlResponse.data("dim", out.getDim()==null?"":out.getDim());
					writeList("mbrs", mbrs);
					writeList("mbrDesc", out.getDescs());
					m_xmlResponse.data("selectedMbr", out.getSelectedMbr()==null?"":out.getSelectedMbr());
				}
				writeGrid(sid, out);
			}
			m_xmlResponse.submit();
		}
		tTimer.print();
	}

	/**
	 * Echoes invalidOrds, invalidTxts, message and info as plain data elements under
	 * ValidateGridHeaders; no grid is written.
	 */
	@Override
	public void writeDoValidateGridResponse(String sid, final ValidateOut out) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoValidateGridResponse");
		if(out == null) {
			writeException(new EssException("NULL_GRID", EssGlobalStrings.NOARGS, 5, 5));
		}

		if(m_xmlResponse != null) {
			m_xmlResponse.startResponse("ValidateGridHeaders");
			m_xmlResponse.data("sID", sid);
			if(out != null) {
				m_xmlResponse.data("invalidOrds", out.getInvalidOrds());
				m_xmlResponse.data("invalidTxts", out.getInvalidTxts());
				m_xmlResponse.data("message", out.getMessage());
				m_xmlResponse.data("info", out.getInfo());
			}
			m_xmlResponse.submit();
		}
		tTimer.print();
	}

	/**
	 * Grid answer to a write-back under the Writeback response name, which differs in case from
	 * the WriteBack request name.
	 */
	@Override
	public void writeDoWritebackResponse(String sid, final Grid grid) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoWritebackResponse");
		writeGridResponse("Writeback", sid, grid);
		tTimer.print();
	}

	/**
	 * No local timer here; the GENERATE_RESPONSE stamp and the profile still come from
	 * writeGridResponse.
	 */
	@Override
	public void writeDoCalculateResponse(String sid, final Grid grid) throws Exception {
		writeGridResponse("calculate", sid, grid);
	}

	/**
	 * A missing layout type is thrown as GRID_TYPE_NULL before anything is written. Otherwise the
	 * type, grid and POV selections go to writeFreeformGrid. out itself must be non-null, because
	 * getType is called on it first.
	 */
	@Override
	public void writeDoProcessFreeFormGridResponse(String sid, final FreeFormGridOut out) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeDoProcessFreeFormGridResponse");

		if (out.getType() == null) {
			throw new EssException("GRID_TYPE_NULL", EssGlobalStrings.NOARGS, 5, 10000);
		}

		writeFreeformGrid("ProcessFreeFormGrid", out.getType(), sid, out.getGrid(), out.getPOV());

		tTimer.print();
	}

	/**
	 * Writes gridLayoutType, sID and the grid when present, then a POV block with one DIM element
	 * per POVSelection holding its name, description, chosen member, cell selection, and its
	 * member names and descriptions joined by SvUtil.getSeperatedString. The POV block uses
	 * upper-case element names written as literals.
	 */
	@Override
	public void writeFreeformGrid(String respName, String type, String sid, final Grid grid, Vector povSel) throws Exception {
		TimeMe tTimer = new TimeMe("XmlRequestResponse.writeFreeformGrid");

		if(grid == null) {
			writeException(new EssException("NULL_GRID", EssGlobalStrings.NOARGS, 5, 5));
		}

		if(m_xmlResponse != null) {
			m_xmlResponse.startResponse(respName);
			m_xmlResponse.data("gridLayoutType", type);
			m_xmlResponse.data("sID", sid);
			if( grid!=null )
				writeGrid(sid, grid);
			// Write selected POV member.
			if( povSel!=null && !povSel.isEmpty() ) {
				// Copying into a sized array keeps the selections in vector order.
				POVSelection[] dims = new POVSelection[povSel.size()];
				povSel.toArray(dims);
				// The caller's vector is emptied after the copy, so a second call with the same
				// vector writes no POV block.
				povSel.clear();
				m_xmlResponse.startElement("POV");
				for( int i = 0; i < dims.length; i++ ) {
					m_xmlResponse.startElement("DIM");
					POVSelection dimPov = dims[i];
					m_xmlResponse.data("DIMNAME", dimPov.getDim());
					m_xmlResponse.data("DIMDESC", dimPov.getDimDesc());
					m_xmlResponse.data("MBR", dimPov.getMember());
					m_xmlResponse.data("CSEL", dimPov.getCellSelection());
					m_xmlResponse.data("MBRSNAME", SvUtil.getSeperatedString(dimPov.getMembers()));
					m_xmlResponse.data("MBRSDESC", SvUtil.getSeperatedString(dimPov.getMembersDesc()));
					m_xmlResponse.endElement("DIM");
				}
				m_xmlResponse.endElement("POV");
			}
			m_xmlResponse.submit();
		}
		tTimer.print();
	}
	/**
	 * Request name used by writeListAppsForUserRequest.
	 */
	public static final String LIST_APPS_FOR_USER = "ListAppsForUser";

	public static final String GET_SAP_VARIABLES = "GetSAPVariables";

	/**
	 * Element names for SAP variables and for the smart-list enumerations that
	 * writeSmartListEnumsResponse writes inside every slice.
	 */
	public static final String VARIABLES = "variables";
	public static final String VARIABLE = "variable";
	public static final String NAMES = "names";
	public static final String LABELS = "labels";
	public static final String MISSINGLABEL = "missingLabel";
        public static final String GRIDMISSINGLABELTYPE = "gridMissingLabelType";
	public static final String ENUMS = "enumerations";
	public static final String ENUM = "enumeration";

	/**
	 * Names of the varying-attribute response, where each VADim carries its associated names and
	 * types, and each dimension carries a list of independent members.
	 */
	public static final String GETVADIMSWITHASSOCINDEPMBRS = "getVADimsWithAssocIndepMbrs";
	public static final String VADIMLIST = "VADimList";
	public static final String VADIM = "VADim";
	public static final String ASSOCIDNAME = "assocIDName";
	public static final String ASSOCIDTYPE = "assocIDType";
	public static final String INDEPMBRSLIST = "IndepMbrsList";
	public static final String INDEPMBRS = "IndepMbrs";

	/**
	 * Reality is the perspective type that writePerspective uses when none is given, and it is
	 * written as an empty element.
	 */
	public static final String PERSPECTIVE = "perspective";
	public static final String REALITY = "Reality";
	public static final String EXECUTEGRID = "ExecuteGrid";
	public static final String DIPSINFO = "dipsInfo";
	public static final String DIPS = "dips";
	public static final String COUNT = "";

	public static final String GETDESCRIPTION = "GetDescriptions";

	public static final String GETMEMBER_COMBINATION = "GetMemberCombination";
	public static final String MEMBER_COMBINATION = "MemberCombination";

	/**
	 * Request and element names for LRO handling; writeLRO uses the id, type, usr and modified
	 * attributes and a file element.
	 */
	public static final String LIST_LROS = "ListLROs";
	public static final String LROs = "LROs";
	public static final String LRO = "LRO";
	public static final String MODIFIED = "modified";
	public static final String ADD_LRO = "AddLRO";
	public static final String UPDATE_LRO = "UpdateLRO";
	public static final String DELETE_LRO = "DeleteLRO";
	public static final String DELETE_ALL_LROS = "DeleteAllLROs";
	public static final String GET_LRO = "GetLRO";
	public static final String FILE = "file";

	public static final String DRILL_ACROSS = "DrillAcross";

	/**
	 * Display names for writeGetMemberInfo; each becomes the name attribute of a property list
	 * with one value.
	 */
	public static final String GETMEMBER_INFORMATION = "GetMemberInformation";
	public static final String MBRPROP_NAME = "Name";
	public static final String MBRPROP_DIM = "Dim";
	public static final String MBRPROP_LEVEL = "Level";
	public static final String MBRPROP_GENERATION = "Generation";
	public static final String MBRPROP_FORMULA = "Formula";
	public static final String MBRPROP_COMMENT = "Comment";
	public static final String MBRPROP_UDAS = "Udas";
	public static final String MBRPROP_ATTRIBUTES = "Attributes";
	public static final String MBRPROP_ATTRIBUTE_MEMBERS = "AttributeMbrs";
	public static final String MBRPROP_ATTRIBUTE_DIMENSIONS = "AttributeDims";
	public static final String MBRPROP_ATTRIBUTE_TYPES = "AttributeTypes";
	public static final String MBRPROP_ATTRIBUTE_TYPE = "AttributeType";
	public static final String MBRPROP_PARENT_MBR_NAME = "ParentMbrName";
	public static final String MBRPROP_CHILD_MBR_NAME = "ChildMbrName";
	public static final String MBRPROP_PREV_MBR_NAME = "PrevMbrName";
	public static final String MBRPROP_NEXT_MBR_NAME = "NextMbrName";
	public static final String MBRPROP_MEMBER = "Member";
	public static final String MBRPROP_CONSOLIDATION = "Consolidation";
	public static final String MBRPROP_TWO_PASS = "IsTwoPassCalcMbr";
	public static final String MBRPROP_EXPENSE = "IsExpenseMbr";
	public static final String MBRPROP_CONVERSION = "CurrencyConversionType";
	public static final String MBRPROP_CUR_MEMBER= "CurrencyCategory";
	public static final String MBRPROP_TIME_BALANCE = "TimeBalanceOption";
	public static final String MBRPROP_SKIP = "TimeBalanceSkipOption";
	public static final String MBRPROP_SHARE = "ShareOption";
	public static final String MBRPROP_STORAGE = "StorageType";
	public static final String MBRPROP_CATEGORY = "Category";
	public static final String MBRPROP_STORAGE_CATEGORY = "StorageCategory";
	public static final String MBRPROP_CHILD_COUNT = "ChildCount";
	public static final String MBRPROP_ATTRIBUTED = "Attributed";
	public static final String MBRPROP_REL_DESC = "RelDescendantPresent";
        public static final String MBRPROP_REL_PARTITION_ENABLED = "RelPartitionEnabled";
	public static final String MBRPROP_MBR_NUMBER = "MbrNumber";
	public static final String MBRPROP_DIM_NUMBER = "DimNumber";
	public static final String MBRPROP_DEFAULT_ALIAS = "DefaultAlias";
	public static final String MBRPROP_INDEPENDENT_DIM = "IndependentDim";
	public static final String MBRPROP_HIERARCHY_TYPE = "HierarchyType";
	public static final String MBRPROP_DIM_SOLVE_ORDER = "DimSolveOrder";
	public static final String MBRPROP_SOLVE_ORDER = "SolveOrder";
	public static final String MBRPROP_ALIASES = "Aliases";
	public static final String MBRPROP_ALIAS_NAMES = "AliasNames";
	public static final String MBRPROP_ALIAS_TABLES = "AliasTables";
	public static final String MBRPROP_LAST_FORMULA = "LastFormula";
	public static final String MBRPROP_FROM_CUBE_VIEW = "FromCubeView";
	public static final String MBRPROP_UNIQUE_NAME = "UniqueName";
	public static final String MBRPROP_NON_UNIQUE_NAME = "IsDuplicateName";
	public static final String MBRPROP_MEMBER_ID = "MemberId";
	public static final String MBRPROP_ORIG_MEMBER = "OrigMember";
	public static final String MBRPROP_FLOW = "IsFlowType";

	public static final String MBRPROP_AGG_LEVEL = "AggLevel";
	public static final String MBRPROP_FORMAT_STRING = "FormatString";
	public static final String MBRPROP_LINKED_ATTR_ATTACH_LEVEL = "LinkedAttrAttachLevel";
	public static final String MBRPROP_ATTR_ASSOCN_LEVEL = "AttrAssocnLevel";
	public static final String MBRPROP_TYPE = "MbrType";
	/**
	 * Names for the GetDataCellInformation response; the headings hold literal double quotes that
	 * end up inside the written values.
	 */
	public static final String GETDATACELL_INFORMATION = "GetDataCellInformation";
	public static final String SOLVEORDERINFO = "SolveOrderInfo";
	public static final String DYNAMICMBRPOV = "dynamicMbrPOV";
	public static final String DYNAMICMBRPOV_HEADING = "\"Member in POV\"";
	public static final String SOLVEORDER = "solveOrder";
	public static final String SOLVEORDER_HEADING = "\"Solve Order\"";
	public static final String OPERATION = "operation";
	public static final String OPERATION_HEADING = "\"Operation\"";
	public static final String RESULT = "result";



    /**
     * Common writer for grid answers: stamp GENERATE_RESPONSE, start responseName, add sID, the
     * grid through writeGrid and an optional warning message, then the profile, submit, and print
     * the request logs. DefaultGrid, Refresh, zoom, pivot, write-back, calculate, ExecuteQuery,
     * PreviewReport and ExecuteGrid all pass through here, so a change to the grid layout affects
     * every one of them.
     */
    private void writeGridResponse(String responseName, String sessionId, Grid grid) throws Exception {
        TimeMe generateResponse = new TimeMe("XmlRequestResponse.writeGridResponse");
        if (requestTime != null) {
            requestTime.addTimeStamp("GENERATE_RESPONSE", generateResponse.getTime());
        }

        if (grid == null) {
            writeException(new EssException("NULL_GRID", EssGlobalStrings.NOARGS, 5, 5));
        }
        if (m_xmlResponse != null) {
            m_xmlResponse.startResponse(responseName);
            m_xmlResponse.data("sID", sessionId);
            if (grid != null) {
                writeGrid(sessionId, grid);

                // The warning is added only when the grid carries one, as a message element after
                // the grid element.
                if (grid.getWarningMessage() != null) {
                    m_xmlResponse.data("message", grid.getWarningMessage());
                }
            }
            writeProfile();
            m_xmlResponse.submit();
        }
        if (requestTime != null) {
            requestTime.printLogs();
        }
    }

    /**
     * Drill-through answer. The output may hold a report URL, a grid, or both; the URL is written
     * as dtURL and the grid through writeGrid with excelAdPrintRequested true, which is passed on
     * to Slice.getRanges. When both are null, NULL_EXECUTE_DTREPORT goes through writeException.
     * output must be non-null.
     */
    private void writeExecuteDTReportResponse(String responseName, String sessionId, DTExecuteReportOut output) throws Exception {
        TimeMe generateResponse = new TimeMe("XmlRequestResponse.writeGridResponse");
        if (requestTime != null) {
            requestTime.addTimeStamp("GENERATE_RESPONSE", generateResponse.getTime());
        }
        if (m_xmlResponse != null) {
            m_xmlResponse.startResponse(responseName);
            m_xmlResponse.data("sID", sessionId);
            String dtReportLocation = output.getURL();
            Grid grid = output.getGrid();
            if (dtReportLocation == null && grid == null) {
                writeException(new EssException("NULL_EXECUTE_DTREPORT", EssGlobalStrings.NOARGS, 5, 5));
            }
            if (dtReportLocation != null) {
                m_xmlResponse.data("dtURL", dtReportLocation);
            }
            if (grid != null) {
                writeGrid(sessionId, grid, true);
            }
            writeProfile();
            m_xmlResponse.submit();
        }
        // Prints only this method's timer, not the request logs that writeGridResponse prints.
        generateResponse.print();
    }

    /**
     * Grid write used by every caller except the drill-through path, which asks for the print form
     * of the ranges.
     */
    private void writeGrid(String sessionId, Grid grid) throws Exception {
        writeGrid(sessionId, grid, false);
    }

    /**
     * Emits the grid element with its children in a fixed order: cube and gridType data, dims,
     * preferences, perspective, then slices. A null cube is written as empty and a null grid type
     * as 0. Empty dims, preferences and slices elements are still written when the grid has none.
     */
    private void writeGrid(String sessionId, Grid grid, boolean excelAdPrintRequested) throws Exception {
        m_xmlResponse.startElement("grid");
        m_xmlResponse.data("cube", grid.getCube() == null ? "" : grid.getCube());
        m_xmlResponse.data("gridType", grid.getGridType() == null ? "0" : grid.getGridType());

        m_xmlResponse.startElement("dims");
        Vector dims = grid.getDims();
        if (dims != null) {
            // Each dimension's id attribute is its index in this vector, not any id held by the
            // Dimension object.
            for (int i = 0; i < dims.size(); i++)
                writeDimension(i, (Dimension) dims.elementAt(i));
        }
        m_xmlResponse.endElement("dims");

        m_xmlResponse.startElement("preferences");
        Preference pref = grid.getPreferences();
        if (pref != null) {
            // The session id is needed because writePreference borrows the session to read its
            // data source key.
            writePreference(pref, sessionId);
        }
        m_xmlResponse.endElement("preferences");

        // Called even when the perspective type is null; writePerspective then writes an empty
        // Reality element.
        writePerspective(grid.getPerspectiveType(), grid.getVaPerspectiveList());

        m_xmlResponse.startElement("slices");
        Vector slices = grid.getSlices();
        if (slices != null) {
            for (int i = 0; i < slices.size(); i++)
                writeSlice((Slice) slices.elementAt(i), excelAdPrintRequested);
        }
        m_xmlResponse.endElement("slices");

        m_xmlResponse.endElement("grid");
    }

    /**
     * Writes one slice: rows and cols attributes, an optional maxGens block, a data element with
     * dirty cells, dirty texts, ranges and generations, then the smart-list enumerations and
     * optional DIPS info. A null slice is skipped silently, and empty dirty-cell, dirty-text and
     * generation arrays are left out rather than written as empty lists.
     */
    private void writeSlice(Slice slice, boolean excelAdPrintRequested) throws Exception {
        if (slice == null)
            return;
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "rows", "", "", new Integer(slice.getRows()).toString());
        attrs.addAttribute("", "cols", "", "", new Integer(slice.getCols()).toString());

        m_xmlResponse.startElement("slice", attrs);

        // Each map entry becomes an empty maxGen element with the key dimension's own id and the
        // value's toString; the LinkedHashMap keeps the map's insertion order in the output.
        LinkedHashMap maxGens = slice.getMaxGens();
        if (maxGens != null && !maxGens.isEmpty() ) {
            m_xmlResponse.startElement("maxGens");

            Dimension key;
            Set keys = maxGens.keySet();
            Object val;
            Iterator iter = keys.iterator();

            while (iter.hasNext()) {
                key = (Dimension) iter.next();
                val = maxGens.get(key);
                AttributesImpl maxGen_attrs = new AttributesImpl();
                maxGen_attrs.addAttribute("", "dimId", "", "", key.getId());
                // A null value would throw NullPointerException here, so every key needs a value.
                maxGen_attrs.addAttribute("", "val", "", "", val.toString());
                m_xmlResponse.emptyElement("maxGen", maxGen_attrs);

            }
            m_xmlResponse.endElement("maxGens");
        }

        m_xmlResponse.startElement("data");

        String[] dirtyCells = slice.getDirtyCells();
        if (dirtyCells != null && dirtyCells.length > 0)
            writeList("dirtyCells", dirtyCells);
        String[] dirtyTexts = slice.getDirtyTexts();
        if (dirtyTexts != null && dirtyTexts.length > 0)
            writeList("dirtyTexts", dirtyTexts);

        // The flag is passed on unchanged; which ranges come back for true is decided in Slice.
        Vector ranges = slice.getRanges(excelAdPrintRequested);
        if (ranges != null) {
            for (int i = 0; i < ranges.size(); i++)
                writeRange((Range) ranges.elementAt(i));
        }
        String[] generations = slice.getGenerations();
        if (generations != null && generations.length > 0)
            writeList("generations", generations);
        m_xmlResponse.endElement("data");
        // Written for every slice; a slice without smart lists still gets an empty enumerations
        // element, because a null vector counts as zero entries.
        writeSmartListEnumsResponse(slice.getSmartListEnumerations());
        if (slice.getDIPSInfo() != null) {
            writeDIPSInfoResponce(slice.getDIPSInfo());
        }

        m_xmlResponse.endElement("slice");
    }

    /**
     * Writes one range: start and end as attributes, then the parallel vals, types, status and
     * txts lists, then enumId and, when non-empty, filters and dataFormat. The four main vectors
     * are read without null checks and must be non-null; only enumId tolerates null and is then
     * passed to writeList as a null array.
     */
    private void writeRange(Range range) throws Exception {
        if (range == null)
            return;
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "start", "", "", range.getStart());
        attrs.addAttribute("", "end", "", "", range.getEnd());

        m_xmlResponse.startElement("range", attrs);
        writeList("vals", (String[]) range.getValues().toArray(new String[0]));

        writeList("types", (String[]) range.getTypes().toArray(new String[0]));

        writeList("status", (String[]) range.getStatuses().toArray(new String[0]));

        writeList("txts", (String[]) range.getTexts().toArray(new String[0]));

        Vector enumIds = range.getEnumIds();
        String[] enumIdsList = (enumIds != null) ? (String[]) enumIds.toArray(new String[0]) : null;
        writeList("enumId", enumIdsList);

        Vector filters = range.getFilters();
        // getFilters and getDataFormat must also return non-null vectors, since isEmpty is called
        // on them directly.
        if (!filters.isEmpty()) {
            writeList("filters", (String[]) filters.toArray(new String[0]));
        }

        Vector dataFormat = range.getDataFormat();
        if (!dataFormat.isEmpty()) {
            writeList("dataFormat", (String[]) dataFormat.toArray(new String[0]));
        }

        m_xmlResponse.endElement("range");
    }

    /**
     * Builds a dim element with the index passed in as id. The placement attribute depends on
     * UsageType.getType: 0 writes pov and, for an APIDimension, titlerow and titlecol; 1 writes
     * the col attribute; 2 the row attribute; 3 field; 4 writes pov with the display text in place
     * of a value of 0. A null usage is written as pov 0, and any other type adds no placement
     * attribute.
     */
    private void writeDimension(int index, Dimension dim) throws Exception {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "id", "", "", new Integer(index).toString());
        attrs.addAttribute("", "name", "", "", dim.getName());

        UsageType type = dim.getUsage();
        if (type == null) {
            attrs.addAttribute("", "pov", "", "", "0");
        }
        else if (type.getType() == 0) {
            attrs.addAttribute("", "pov", "", "", type.getValue());
            if (dim instanceof APIDimension) {
                APIDimension apiDim = (APIDimension) dim;
                attrs.addAttribute("", "titlerow", "", "", String.valueOf(apiDim.getTitleRow()));
                attrs.addAttribute("", "titlecol", "", "", String.valueOf(apiDim.getTitleCol()));
            }
        }
        else if (type.getType() == 1) {
            attrs.addAttribute("", "col", "", "", type.getValue());
        }
        else if (type.getType() == 2) {
            attrs.addAttribute("", "row", "", "", type.getValue());
        }
        else if (type.getType() == 3) {
            attrs.addAttribute("", "field", "", "", type.getValue());
        }
        else if (type.getType() == 4) {
            // For example a type 4 usage with value 0 and display Jan writes pov Jan, while a
            // value of Feb writes pov Feb whatever the display is.
            String value = type.getValue().equals("0") ? dim.getDisplay() : type.getValue();
            attrs.addAttribute("", "pov", "", "", value);
        }

        // display is written only when non-empty. expand appears only when getExpanded is exactly
        // 0 and hidden only when getHidden is exactly 1; any other value, including null, leaves
        // the attribute out.
        if (dim.getDisplay() != null && dim.getDisplay().length() > 0) {
            attrs.addAttribute("", "display", "", "", dim.getDisplay());
        }
        if ("0".equals(dim.getExpanded()))
            attrs.addAttribute("", "expand", "", "", "0");
        if ("1".equals(dim.getHidden()))
            attrs.addAttribute("", "hidden", "", "", "1");

        // Page uses a capitalized attribute name and is written only when getPageEx is true.
        if (dim.getPageEx()) {
            attrs.addAttribute("", "Page", "", "", "1");
        }

        // Dimensions with members get a nested members element holding the names joined by
        // SvUtil.getSeperatedString; others become an empty dim element.
        String[] members = dim.getMembers();
        if (members != null && members.length > 0) {
            m_xmlResponse.startElement("dim", attrs);
            m_xmlResponse.data("members", (SvUtil.getSeperatedString(members)));
            m_xmlResponse.endElement("dim");
        }
        else {
            m_xmlResponse.emptyElement("dim", attrs);
        }
    }

    /**
     * Compact dim form used in request bodies, with only name and pov. getUsage must be non-null
     * here, while writeDimension treats a null usage as pov 0.
     */
    private void writePovDimension(Dimension dim) throws Exception {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "name", "", "", dim.getName());
        attrs.addAttribute("", "pov", "", "", dim.getUsage().getValue());
        m_xmlResponse.emptyElement("dim", attrs);
    }

    /**
     * Looks up the session's data source key and hands off to the three-argument form. The session
     * is borrowed only for that lookup and is returned at once. pref must be non-null, because
     * getNumFormat is read before the overload's own null check.
     */
    private void writePreference(Preference pref, String sessionId) throws Exception {

        boolean isNumFmtSelected = (pref.getNumFormat() != null);
        SVSession svs = SVSession.borrowSession(sessionId);
        int providerKey = svs.getDataSource();
        SVSession.returnSession(svs);
        writePreference(pref, isNumFmtSelected, providerKey);

    }

    /**
     * Writes preferences as attribute-only elements through writeAttribute, which skips null
     * values. Data source key 3 drops row suppression, zoom-in, includeSelection, noAccessText,
     * alias tables and indent, while column suppression, repeated labels and missing-label text
     * are written for every key. With no number format, the cell-text, item-details, offline,
     * navigate and group flags go out; with one, indent, numFormat, maxRows and maxCols go out
     * instead.
     */
    private void writePreference(Preference pref, boolean isNumFmtSelected, int providerKey) throws Exception {
        if (pref == null)
            return;
        RowSuppression rowsup = pref.getRowSuppress();
        if (rowsup != null && providerKey != 3) {
            writeRowSuppression(rowsup);
        }
        ColSuppression colsup = pref.getColSuppress();
        if (colsup != null) {
            // The column settings share the suppression writer, which picks the element name from
            // the object's runtime class.
            writeRowSuppression(colsup);
        }

        // isNumFmtSelected was derived from a non-null number format, so the two flag groups below
        // never both appear for one preference.
        if (!isNumFmtSelected) {
            writeAttribute("celltext", "val", pref.getCellText());
            writeAttribute("itemdetails", "val", pref.getItemDetails());
            writeAttribute("offline", "val", pref.getOffline());
            writeAttribute("navigate", "withData", pref.getNavigate());
            writeAttribute("withinSelectedGroup", "val", pref.getWithinSelectedGroup());

            writeAttribute("removeUnSelectedGroup", "val", pref.getRemoveUnSelectedGroup());
            writeAttribute("includeDescriptionInLabel", "val", pref.getIncludeDescriptionInLabel());
        }
        if (pref.getZoomIn() != null && providerKey != 3) {
            writeZoomIn(pref.getZoomIn());
        }

        if (providerKey != 3)
            writeAttribute("includeSelection", "val", pref.getIncludeSelect());
        writeAttribute("repeatMemberLabels", "val", pref.getRepeatMemberLabels());

        writeAttribute("missingLabelText", "val", pref.getMissingLabelText());

        if (providerKey != 3) {
            writeAttribute("noAccessText ", "val", pref.getNoAccessText());
            writeAliasTables(pref);
        }
        if (isNumFmtSelected) {
            if (providerKey != 3)
                writeAttribute("essIndent", "val", pref.getIndent());
            writeAttribute("numFormat", "val", pref.getNumFormat());
            writeAttribute("maxRows", "val", pref.getMaxRows());
            writeAttribute("maxCols", "val", pref.getMaxCols());

        }
    }

    /**
     * Writes the selected alias table as val and every table joined by SvUtil.getSeperatedString
     * as alsTbls on one empty element; a null table name or a null joined string becomes an empty
     * string.
     */
    private void writeAliasTables(Preference pref) throws Exception {

            AttributesImpl attrs = new AttributesImpl();

            attrs.addAttribute("", "val", "", "", pref.getAliasTableName() != null ? pref.getAliasTableName() : "");
            attrs.addAttribute("", "alsTbls", "", "", SvUtil.getSeperatedString(pref.getAliasTables()) != null ?
                SvUtil.getSeperatedString(pref.getAliasTables()) : "");
            m_xmlResponse.emptyElement("aliasTableName ", attrs);

    }

    /**
     * Handles both row and column suppression. The test asks whether a new RowSuppression is an
     * instance of the argument's runtime class, so it is true for a RowSuppression and also for a
     * plain Suppression or any other supertype, but false for a subclass of RowSuppression. Each
     * flag is added only when non-null, so an object with every flag null produces an element
     * without attributes.
     */
    private void writeRowSuppression(Suppression rowsup) throws Exception {
        String elementName = "";
        if (rowsup.getClass().isInstance(new RowSuppression())) {
            elementName = "row_suppression";
        }
        else {
            elementName = "col_suppression";
        }
        String val = "";
        AttributesImpl attrs = new AttributesImpl();
        if ((val = rowsup.getZero()) != null)
            attrs.addAttribute("", "zero", "", "", val);
        if ((val = rowsup.getInvalid()) != null)
            attrs.addAttribute("", "invalid", "", "", val);
        if ((val = rowsup.getMissing()) != null)
            attrs.addAttribute("", "missing", "", "", val);
        if ((val = rowsup.getUnderscore()) != null)
            attrs.addAttribute("", "underscore", "", "", val);
        if ((val = rowsup.getError()) != null)
            attrs.addAttribute("", "error", "", "", val);
        if ((val = rowsup.getDerived()) != null)
            attrs.addAttribute("", "derived", "", "", val);
        if ((val = rowsup.getNoaccess()) != null)
            attrs.addAttribute("", "noaccess", "", "", val);
        if ((val = rowsup.getEmptyBlocks()) != null)
            attrs.addAttribute("", "emptyBlocks", "", "", val);
        m_xmlResponse.emptyElement(elementName, attrs);
    }

    /**
     * Empty zoomin element with ancestor and mode, each sent as an empty string when null.
     */
    private void writeZoomIn(ZoomIn zi) throws Exception {
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "ancestor", "", "", (zi.getAncestor() != null ? zi.getAncestor() : ""));
        attrs.addAttribute("", "mode", "", "", (zi.getMode() != null ? zi.getMode() : ""));
        m_xmlResponse.emptyElement("zoomin", attrs);
    }

    /**
     * Writes one empty element with a single attribute; a null value writes nothing, which lets
     * writePreference pass optional settings without checking them first.
     */
    private void writeAttribute(String elementName, String attName, String attValue) throws Exception {
        if (attValue == null) {
            return;
        }
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", attName, "", "", attValue);
        m_xmlResponse.emptyElement(elementName, attrs);
    }

    /**
     * Lists dimensions as empty dim elements with id, name, alias and type. Categories 7 and 9,
     * which getDimensionType names Attribute_Calc and CellProperties, are left out, but the id
     * stays the original array index, so with categories 1, 7 and 2 the ids written are 0 and 2. A
     * null array gives an empty dimList.
     */
    @Override
    public void writeEnumDimsResponse(EssMemberProperties[] emp, String locale) throws Exception {

        if (m_xmlResponse != null) {
            m_xmlResponse.startResponse("EnumDims");
            m_xmlResponse.startElement("dimList");
            for (int i = 0; emp != null && i < emp.length; i++) {

                if (emp[i].usCategory == 7 || emp[i].usCategory == 9) {
                    continue;
                }

                AttributesImpl attrs = new AttributesImpl();
                attrs.addAttribute("", "id", "", "", Integer.toString(i));
                attrs.addAttribute("", "name", "", "", GridPrimitives.getMemberName(emp[i], locale));
                attrs.addAttribute("", "alias", "", "", GridPrimitives.getDescription(emp[i], locale));
                attrs.addAttribute("", "type", "", "", getDimensionType(emp[i].usCategory));
                m_xmlResponse.emptyElement("dim", attrs);

            }
            m_xmlResponse.endElement("dimList");
            m_xmlResponse.submit();

            // Clearing the parameter drops only this method's reference; the caller's array is not
            // affected.
            emp = null;
        }
    }

    /**
     * Builds four parallel lists from the member properties: dimension names, member names for the
     * locale, a flags value and a generation fixed at 1. Categories 6 and 7, which
     * getDimensionType names Attribute and Attribute_Calc, are skipped, so the lists can be
     * shorter than the input array. A null array gives four empty lists.
     */
    @Override
    public void writeGetDefaultPOVResponse(EssMemberProperties[] emp, String sessionId, String locale) throws Exception {
        TimeMe getDefaultPOVRespose = new TimeMe("XmlRequestResponse.writeGetDefaultPOVResponse");
        Vector<String> dims = new Vector<>();
        Vector<String> mbrs = new Vector<>();
        Vector<String> attr = new Vector<>();
        Vector<String> gen = new Vector<>();
        SVSession svs = SVSession.borrowSession(sessionId);
        int providerKey = svs.getDataSource();
        SVSession.returnSession(svs);
        for (int i = 0; emp != null && i < emp.length; i++) {

            if (emp[i].usCategory == 6 || emp[i].usCategory == 7) {
                continue;
            }
            // bit 1: member is the dimension itself, bit 2: member has children
            int attVal = 0;
            // For example a member named like its dimension with three children gets 1 OR 2, which
            // is 3, while a leaf that is not the dimension member gets 0. szMember must be
            // non-null, or equalsIgnoreCase throws.
            if (emp[i].szMember.equalsIgnoreCase(emp[i].szDimName)) {
                attVal = 1;
            }
            if (emp[i].ulChildCount > 0) {
                attVal = attVal | 2;
            }
            String dimName = (emp[i].szDimName == null) ? "" : emp[i].szDimName;
            dims.add(dimName);
            // A null dimension name also blanks the member name, so the dims and mbrs entries stay
            // aligned.
            String memberName = (emp[i].szDimName == null) ? "" : GridPrimitives.getMemberName(emp[i], locale);
            mbrs.add(memberName);
            attr.add(new Integer(attVal).toString());
            gen.add(new Integer(1).toString());
        }
        if (m_xmlResponse != null) {
            m_xmlResponse.startResponse("GetDefaultPOV");
            m_xmlResponse.data("sID", sessionId);
            writeList("dims", (String[]) dims.toArray(new String[0]));
            writeList("mbrs", (String[]) mbrs.toArray(new String[0]));
            writeList("atts", (String[]) attr.toArray(new String[0]));
            writeList("gen", (String[]) gen.toArray(new String[0]));
            m_xmlResponse.submit();
        }
        emp = null;
        dims = null;
        mbrs = null;
        attr = null;
        gen = null;
        getDefaultPOVRespose.print();
    }

    /**
     * Variant with fixed-size arrays: every entry is written, no category is skipped, and the mbrs
     * list repeats the dimension names rather than member names. emp must be non-null, because its
     * length is read before the loop's null test.
     */
    @Override
    public void writeGetDefaultPOVResponse_or(EssMemberProperties[] emp, String sessionId) throws Exception {
        String[] dims = new String[emp.length];
        String[] mbrs = new String[emp.length];
        String[] attr = new String[emp.length];
        String[] gen = new String[emp.length];

        for (int i = 0; emp != null && i < emp.length; i++) {
            int attVal = 0;
            if (emp[i].szMember.equalsIgnoreCase(emp[i].szDimName)) {
                attVal = 1;
            }
            if (emp[i].ulChildCount > 0) {
                attVal = attVal | 2;
            }
            dims[i] = (emp[i].szDimName == null) ? "" : emp[i].szDimName;
            mbrs[i] = (emp[i].szDimName == null) ? "" : emp[i].szDimName;
            attr[i] = new Integer(attVal).toString();
            gen[i] = new Integer(1).toString();
        }

        if (m_xmlResponse != null) {
            m_xmlResponse.startResponse("GetDefaultPOV");
            m_xmlResponse.data("sID", sessionId);
            writeList("dims", dims);
            writeList("mbrs", mbrs);
            writeList("atts", attr);
            writeList("gen", gen);

            m_xmlResponse.submit();
        }

        dims = null;
        mbrs = null;
        attr = null;
        gen = null;
    }

    /**
     * Each filter becomes a filter element with its name, its index as id, and its compose and
     * decompose strings, and holds one arg element per argument row. Each row is read as name,
     * type and prompt at indexes 0 to 2, with index 3 and 4 used for min and max of int rows or
     * for values and actualValues of combo rows. filters must be non-null.
     */
    @Override
    public void writeEnumFiltersResponse(Filter[] filters) throws Exception {
        if (m_xmlResponse != null) {
            m_xmlResponse.startResponse("EnumFilters");
            m_xmlResponse.startElement("filterList");
            for (int i = 0; i < filters.length; i++) {
                AttributesImpl attrs = new AttributesImpl();
                attrs.addAttribute("", "name", "", "", filters[i].getName());
                attrs.addAttribute("", "id", "", "", Integer.toString(i));
                attrs.addAttribute("", "compose", "", "", filters[i].getCompose());
                attrs.addAttribute("", "decompose", "", "", filters[i].getDecompose());
                m_xmlResponse.startElement("filter", attrs);

                String[][] args = filters[i].getArgs();
                if (args != null) {
                    for (int j = 0; j < args.length; j++) {
                        String[] arg = args[j];
                        AttributesImpl argAttrs = new AttributesImpl();
                        argAttrs.addAttribute("", "id", "", "", String.valueOf(j));
                        argAttrs.addAttribute("", "name", "", "", arg[0]);
                        argAttrs.addAttribute("", "type", "", "", arg[1]);
                        argAttrs.addAttribute("", "prompt", "", "", arg[2]);

                        // For int type.
                        if ("int".equalsIgnoreCase(arg[1]) && arg.length > 3) {
                            argAttrs.addAttribute("", "min", "", "", arg[3]);
                            argAttrs.addAttribute("", "max", "", "", arg[4]);
                        }
                        // For combo type.
                        if ("combo".equalsIgnoreCase(arg[1])) {
                            argAttrs.addAttribute("", "values", "", "", arg[3]);
                            argAttrs.addAttribute("", "actualValues", "", "", arg[4]);
                        }
                        m_xmlResponse.emptyElement("arg", argAttrs);
                    }
                }
                m_xmlResponse.endElement("filter");
            }

            m_xmlResponse.endElement("filterList");
            m_xmlResponse.submit();
        }
    }



	/**
	 * Converts member properties into three parallel arrays: names and descriptions resolved by
	 * GridPrimitives with alternateName, and flag strings with bit 1 for a member named like its
	 * dimension, ignoring case, and bit 2 for a member with children. mbrs and mbrDesc are always
	 * written, atts only when enumSiblings is true. A null input passes null arrays to writeList.
	 */
	public void writeEnumChildren(EssMemberProperties[] mbrs,
			String alternateName, boolean enumSiblings) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeEnumChildren");

		String members[] = null;
		String callBacks[] = null;
		String aliasNames[] = null;

		if (mbrs != null) {
			members = new String[mbrs.length];
			callBacks = new String[mbrs.length];
			aliasNames = new String[mbrs.length];
		}

		for (int j = 0; mbrs != null && j < mbrs.length; j++) {
			int flags = 0;
			if (mbrs[j].szMember.equalsIgnoreCase(mbrs[j].szDimName))
				flags = flags | 1;
			if (mbrs[j].ulChildCount > 0)
				flags = flags | 2;

			members[j] = GridPrimitives.getMemberName(mbrs[j], alternateName);
			callBacks[j] = new Integer(flags).toString();
			aliasNames[j] = GridPrimitives.getDescription(mbrs[j],
					alternateName);
		}

		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("EnumChildren");
			writeList("mbrs", members);
			if (enumSiblings)
				writeList("atts", callBacks);
			writeList("mbrDesc", aliasNames);
			m_xmlResponse.submit();
		}

		members = null;
		callBacks = null;
		aliasNames = null;

		tm.print();
	}

	/**
	 * Writes one path element per found path, with its index as id, the path as mbrs and the
	 * generation as gen. generation must be at least as long as path; a null path gives an empty
	 * pathList.
	 */
	public void writeFindMemberResponse(String[] path, String[] generation)
			throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeFindMemberResponse");
		String tmp1[] = path;
		String tmp2[] = generation;
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("FindMember");
			m_xmlResponse.startElement("pathList");
			if (path != null) {
				for (int j = 0; j < path.length; j++) {
					AttributesImpl attrs = new AttributesImpl();
					attrs.addAttribute("", "id", "", "", new Integer(j)
							.toString());
					m_xmlResponse.startElement("path", attrs);
					m_xmlResponse.data("mbrs", path[j]);
					m_xmlResponse.data("gen", generation[j]);
					m_xmlResponse.endElement("path");
				}
			}
			m_xmlResponse.endElement("pathList");
			m_xmlResponse.submit();
		}

		tmp1 = null;
		tmp2 = null;
		tm.print();
	}

	/**
	 * A null array leaves out the valid list, giving an empty validateMembers response.
	 */
	public void writeValidateMembersResponse(String[] valid) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeValidateMembersResponse");
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("validateMembers");
			if(valid != null)
				writeList("valid",valid);
			m_xmlResponse.submit();
		}
		tm.print();
	}

	/**
	 * Same per-member conversion as writeEnumChildren, written under EnumMembers with an overflow
	 * element ahead of the lists; atts is again sent only when enumSiblings is true.
	 */
	public void writeEnumMembers(EssMemberProperties[] mbrs,
			String alternateName, boolean enumSiblings) throws Exception {

		TimeMe tm = new TimeMe("XmlRequestResponse.writeEnumMembers");

		/* check whether to send overflow message or not */
		int size = 0;
		boolean m_overflow = false;

		size = (mbrs != null) ? mbrs.length : 0;

		String membersTemp[] = null;
		String callBacks[] = null;
		String aliasNames[] = null;

		if (mbrs != null) {
			membersTemp = new String[size];
			callBacks = new String[size];
			aliasNames = new String[size];
		}

		for (int j = 0; mbrs != null && j < size; j++) {
			int flags = 0;
			if (mbrs[j].szMember.equalsIgnoreCase(mbrs[j].szDimName))
				flags = flags | 1;
			if (mbrs[j].ulChildCount > 0)
				flags = flags | 2;

			membersTemp[j] = GridPrimitives.getMemberName(mbrs[j],
					alternateName);
			callBacks[j] = new Integer(flags).toString();
			aliasNames[j] = GridPrimitives.getDescription(mbrs[j],
					alternateName);
		}

		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("EnumMembers");
			m_xmlResponse.data("overflow", m_overflow ? String
					.valueOf(size) : "0");
			writeList("mbrs", membersTemp);
			if (enumSiblings)
				writeList("atts", callBacks);
			writeList("mbrDesc", aliasNames);
			m_xmlResponse.submit();
		}
		membersTemp = null;
		callBacks = null;
		aliasNames = null;

		tm.print();
	}

	/**
	 * Builds ten parallel arrays with one entry per member: unique name, flags, comment, formula,
	 * expense flag as 1 or 0, default alias or else the member name, generation and level numbers,
	 * and generation and level names looked up in the two maps. A null mbrs gives zero-length
	 * lists. With filterAttribDims set, a mbrAttrs element per member adds its UDAs, attribute
	 * value and attribute type.
	 */
	public void writeQueryMembersResponse(String sessionID,
			EssMemberProperties[] mbrs, String memberName, String dimName,
			String alternateName, String showAllGenerations,
			boolean filterAttribDims, Hashtable<String, String> genIdMap,
			Hashtable<String, String> lvlIdMap) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeQueryMembers");

		Object tmp1 = null, tmp2 = null, tmp3 = null, tmp4 = null, tmp5 = null, tmp6 = null, tmp7 = null, tmp8 = null, tmp9 = null, tmp10 = null;

		int size = 0;

		size = (mbrs != null) ? mbrs.length : 0;

		String membersTemp[] = new String[size];
		String callBacks[] = new String[size];
		String aliasNames[] = new String[size];
		String descriptions[] = new String[size];
		String expense[] = new String[size];
		String alias[] = new String[size];
		String genAtr[] = new String[size];
		String levAtr[] = new String[size];
		String genNameAtr[] = new String[size];
		String levelNameAtr[] = new String[size];

		for (int j = 0; j < size; j++) {
			int flags = 0;
			if (mbrs[j].szMember.equalsIgnoreCase(mbrs[j].szDimName))
				flags = flags | 1;
			if (mbrs[j].ulChildCount > 0)
				flags = flags | 2;

			membersTemp[j] = mbrs[j].szUniqueName;
			callBacks[j] = new Integer(flags).toString();
			aliasNames[j] = (mbrs[j].szComment == null) ? ""
					: mbrs[j].szComment;
			alias[j] = (mbrs[j].defaultAlias == null) ? mbrs[j].szMember
					: mbrs[j].defaultAlias;
			genAtr[j] = String.valueOf(mbrs[j].usGen);
			levAtr[j] = String.valueOf(mbrs[j].usLevel);
			if (genIdMap == null || genIdMap.isEmpty()) {
				genNameAtr[j] = "";
			} else {
				// Keys are the generation number as decimal text; for example usGen 3 looks up the
				// key 3, and a missing key or an empty map gives an empty name. Level names are
				// found the same way.
				String genName = (String) genIdMap.get(genAtr[j]);
				genNameAtr[j] = (genName != null) ? genName : "";
			}
			if (lvlIdMap == null || lvlIdMap.isEmpty()) {
				levelNameAtr[j] = "";
			} else {
				String levelName = (String) lvlIdMap.get(levAtr[j]);
				levelNameAtr[j] = (levelName != null) ? levelName : "";
			}

			descriptions[j] = (mbrs[j].formula == null) ? "" : mbrs[j].formula;
			expense[j] = mbrs[j].fExpense ? "1" : "0";
		}

		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("QueryMembers");

			m_xmlResponse.data("sID", sessionID);

			AttributesImpl member_attrs = new AttributesImpl();
			member_attrs.addAttribute("", "sMbr", "", "", memberName);
			// The dimension is written as a dim element whose text is the dimension name and whose
			// sMbr attribute is the queried member.
			m_xmlResponse.dataElement("dim", member_attrs, dimName);

			m_xmlResponse.data("alsTbl", alternateName);
			m_xmlResponse.data("allGenerations", showAllGenerations);

			writeList("mbrs", membersTemp);
			writeList("atts", callBacks);
			writeList("mbrDesc", aliasNames);
			writeList("mbrFormula", descriptions);
			writeList("mbrExpense", expense);
			writeList("mbrAlias", alias);
			writeList("mbrGen", genAtr);
			writeList("mbrLevel", levAtr);
			writeList("mbrGenName", genNameAtr);
			writeList("mbrLevelName", levelNameAtr);

			if (filterAttribDims) {

				for (int k = 0; k < size; k++) {
					String uda = (mbrs[k].udas == null) ? ""
							: SvUtil.getSeperatedString(mbrs[k].udas);
					// Attribute is read as type at index 0 and value at index 1, so it must hold
					// at least two entries for every member.
					String mbrAttributes[] = mbrs[k].Attribute;
					String attributeStr = (mbrAttributes[1] == null) ? ""
							: mbrAttributes[1];
					String attributeType = (mbrAttributes[0] == null) ? ""
							: mbrAttributes[0];

					// attr is 1 when the type entry is non-empty and not the text 0, otherwise 0;
					// for example a type of 0 or an empty type gives attr 0.
					int tmpVal = 0;
					if (mbrAttributes != null && mbrAttributes[0] != null
							&& mbrAttributes[0].length() > 0
							&& !mbrAttributes[0].equals("0"))
						tmpVal = 1;

					AttributesImpl attrs = new AttributesImpl();
					attrs.addAttribute("", "name", "", "", membersTemp[k]);
					attrs.addAttribute("", "attr", "", "",
							(tmpVal != 0) ? "1" : "0");

					m_xmlResponse.startElement("mbrAttrs", attrs);
					m_xmlResponse.data("UDA", uda);
					m_xmlResponse.data("attribute", attributeStr);
					m_xmlResponse.data("attrType", attributeType);
					m_xmlResponse.endElement("mbrAttrs");
				}
			}

			m_xmlResponse.submit();

			tmp1 = null;
			tmp2 = null;
			tmp3 = null;
			tmp4 = null;
			tmp5 = null;
			tmp6 = null;
			tmp7 = null;
			tmp8 = null;
			tmp9 = null;
			tmp10 = null;
		}

		membersTemp = null;
		callBacks = null;
		aliasNames = null;
		descriptions = null;
		expense = null;
		alias = null;
		genAtr = null;
		levAtr = null;
		genNameAtr = null;
		levelNameAtr = null;

		tm.print();
	}
	
	/**
	 * Builds the pipe-separated adhoc capability string: the base function list, then
	 * visual-explorer tokens from the license, write tokens unless read-only, ASO or BSO by cube
	 * type, and tokens for non-unique outlines, data perspective, case sensitivity, parity, LRO,
	 * smart-slice limits and multi-member POV, ending with MemberInformation, RangeZoom and
	 * POVSolveOrder. For example a writable BSO cube with every flag false ends in WriteBack,
	 * calculate, mdxcalc, BSO, OutlineNonCaseSensitive, NoModifySmartSlice and the three closing
	 * tokens.
	 */
	public void writeSupportedOperations2(
			EssOlapLicenseInfoProperties essOlapLicProps, boolean readOnlyMode,
			short cubeType, boolean MbrOutlineCaseSensitive,
			boolean hasNonUniqueOutlineMembers, boolean dataAccessEntitled,
			boolean parityDisplay, boolean readOnlyOlapModel,
			boolean allowModifySmartslice, boolean multiMemberPOV)
			throws Exception {

		if (m_xmlResponse != null) {

			m_xmlResponse.startResponse("GetAvailableServices");

			// Same text as ADHOC_FUNCTIONS, written out inline.
			String adhoc = "DefaultGrid|Refresh|ZoomIn|ZoomOut|Pivot|POVToGrid|GridToPOV|AttributeDims|UseAliasTables|ChangePassword|AuditTrail|DrillThroughReports|ViewQualifiedMemberName|CopyPasteDataPoints|KeepOnly|RemoveOnly|MemberSelection|CaptureFormatting|QueryDesigner|ExecuteMDX|DataFilter|GetDimensionsInfo|VisualizeinExcel|CubeView";

			if (essOlapLicProps != null && essOlapLicProps.visualExplorer)
				adhoc += "|VisualizeinHVE" + "|DatabaseNote";

			if (!readOnlyMode) {
				adhoc += "|WriteBack" + "|calculate" + "|mdxcalc";
			}

			/* cube type 3 is reported as aggregate storage */
			if (cubeType == 3)
				adhoc += "|ASO";
			else
				adhoc += "|BSO";

			/*
			 * "MbrDescOnly" and "NonUniqueOutline" are listed when the outline
			 * has non-unique members; "OutlineCaseSensitive" or
			 * "OutlineNonCaseSensitive" follows MbrOutlineCaseSensitive.
			 */
			if (hasNonUniqueOutlineMembers)
				adhoc += "|MbrDescOnly" + "|NonUniqueOutline";

			if (dataAccessEntitled)
				adhoc += "|DataPerspective";

			// Exactly one of the two case-sensitivity tokens is always appended.
			if (MbrOutlineCaseSensitive)
				adhoc += "|OutlineCaseSensitive";
			else
				adhoc += "|OutlineNonCaseSensitive";

			if (parityDisplay)
				adhoc += "|Parity";

			if (readOnlyOlapModel)
				adhoc += "|LRO";

			// The token is added when modification is not allowed, so a false flag adds
			// NoModifySmartSlice.
			if (!allowModifySmartslice)
				adhoc += "|NoModifySmartSlice";

			if (multiMemberPOV)
				adhoc += "|MultiMemberPOV";

			String rangeZoom = "|RangeZoom";
			String metaDataService = "|MemberInformation";
			String povSolveOrder = "|POVSolveOrder";

			adhoc = adhoc + metaDataService + rangeZoom + povSolveOrder;

			m_xmlResponse.data("adhoc", adhoc);
			// Unlike the other capability writers, the formulas list here includes
			// GetDescriptions.
			m_xmlResponse.data("formulas", "SetValues|GetValues|GetDescriptions");
			m_xmlResponse.submit();
		}

	}

	
	/**
	 * Chooses the full function list or, in read-only mode, the shorter list that equals
	 * ADHOC_CLUSTER_FUNCTIONS, without AttributeDims, AuditTrail, GetDimensionsInfo and CubeView.
	 * Both branches then add the visual-explorer tokens when licensed and BPMDT when the session
	 * has BPM drill-through. m_session must be non-null whenever a response target exists.
	 */
	public void writeSupportedOperations(
			EssOlapLicenseInfoProperties essOlapLicProps, boolean readOnlyMode,
			SVSession m_session) throws Exception {

		if (m_xmlResponse != null) {

			m_xmlResponse.startResponse("GetAvailableServices");

			boolean isDTSEnabled = m_session.isBPMDrillThrough();
			if (!readOnlyMode) {
				String adhoc = "DefaultGrid|Refresh|ZoomIn|ZoomOut|Pivot|POVToGrid|GridToPOV|AttributeDims|UseAliasTables|ChangePassword|AuditTrail|DrillThroughReports|ViewQualifiedMemberName|CopyPasteDataPoints|KeepOnly|RemoveOnly|MemberSelection|CaptureFormatting|QueryDesigner|ExecuteMDX|DataFilter|GetDimensionsInfo|VisualizeinExcel|CubeView";

				if (essOlapLicProps != null && essOlapLicProps.visualExplorer)
					adhoc += "|VisualizeinHVE" + "|DatabaseNote";

				if (isDTSEnabled) {
					adhoc += "|BPMDT";
				}
				m_xmlResponse.data("adhoc", adhoc);
			}
			else {
				
				String adhoc = "DefaultGrid|Refresh|ZoomIn|ZoomOut|Pivot|POVToGrid|GridToPOV|UseAliasTables|ChangePassword|DrillThroughReports|ViewQualifiedMemberName|CopyPasteDataPoints|KeepOnly|RemoveOnly|MemberSelection|CaptureFormatting|QueryDesigner|ExecuteMDX|DataFilter|VisualizeinExcel";
				
				if (essOlapLicProps != null && essOlapLicProps.visualExplorer)
					adhoc += "|VisualizeinHVE|DatabaseNote";
				
				if (isDTSEnabled)
					adhoc += "|BPMDT";
				
				m_xmlResponse.data("adhoc", adhoc);
			}

			// Both branches send the same formulas list, SetValues and GetValues.
			m_xmlResponse.data("formulas", "SetValues|GetValues");
			m_xmlResponse.submit();
		}

	}

	/**
	 * Uses the service lists configured for the data source instead of fixed strings. Each of
	 * adhoc, forms and formulas is written only when its array is non-empty, and an empty CubeView
	 * element is added when the source has a cube view.
	 */
	public void writeSupportedOperations(DataSourceServices m_provider)
			throws Exception {

		if (m_xmlResponse != null) {

			m_xmlResponse.startResponse("GetAvailableServices");

			String[] services = m_provider.getAdhoc();
			if (services != null && services.length != 0)
				m_xmlResponse.data("adhoc", SvUtil
						.getSeperatedString(services));

			services = m_provider.getForms();
			if (services != null && services.length != 0)
				m_xmlResponse.data("forms", SvUtil
						.getSeperatedString(services));

			services = m_provider.getFormula();
			if (services != null && services.length != 0)
				m_xmlResponse.data("formulas", SvUtil
						.getSeperatedString(services));

			if (m_provider.getCubeView() != null)
				m_xmlResponse.emptyElement("CubeView");

			m_xmlResponse.submit();
		}

	}

	public void writeDoSetValueResponse(String sessionID, FormulaOut out)
			throws Exception {
		// Value lists are on, so the response carries vals and status as well as types, txts,
		// enumId and metadataErrors.
		writeFormulaResponse("SetVals", sessionID, out, true);
	}

	public void writeDoGetValueResponse(String sessionID, FormulaOut out)
			throws Exception {
		writeFormulaResponse("GetVals", sessionID, out, true);
	}

	public void writeDoSetTxtsResponse(String sessionID, FormulaOut out)
			throws Exception {
		// Value lists are off, so vals and status are left out for text requests.
		writeFormulaResponse("SetTxts", sessionID, out, false);
	}

	public void writeDoGetTxtsResponse(String sessionID, FormulaOut out)
			throws Exception {
		writeFormulaResponse("GetTxts", sessionID, out, false);
	}

	/**
	 * Same shape as the ListServers answer under its own response name.
	 */
	public void writeListStandaloneServers(String[] servers) throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("ListStandaloneServers");
			writeList("srvs", servers);
			m_xmlResponse.submit();
		}
	}

	/**
	 * A null array still produces an empty ListClusters response; otherwise each cluster
	 * contributes only its name to the clusters list.
	 */
	public void writeListClusters(SVClusterDefinition[] clusters)
			throws Exception {
		if (clusters == null) {
			if (m_xmlResponse != null) {
				m_xmlResponse.startResponse("ListClusters");
				m_xmlResponse.submit();
			}
			return;
		}

		String[] clusterNames = new String[clusters.length];
		for (int i = 0; i < clusters.length; i++) {
			clusterNames[i] = clusters[i].getName();
		}

		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("ListClusters");
			writeList("clusters", clusterNames);
			m_xmlResponse.submit();
		}
	}

	/**
	 * A null definition writes nothing at all, not even an empty response.
	 */
	public void writeGetCluster(SVClusterDefinition clusterDef) throws Exception {

		if (clusterDef == null)
			return;

		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetCluster");
			writeClusterDef(clusterDef);
			m_xmlResponse.submit();
		}
	}

	/**
	 * The cluster name, wrapped into an array by SvUtil.getStringArray, goes in a cluster list
	 * tagged with the description, or an empty one when null. Each component then gets its own
	 * component list tagged with the status word that getClusterStatus returns for its state.
	 */
	private void writeClusterDef(SVClusterDefinition clusterDef)
			throws Exception {

		if (clusterDef == null)
			return;

		writeList("description",
				(clusterDef.getDescription() == null) ? "" : clusterDef
						.getDescription(), "cluster", SvUtil
						.getStringArray(clusterDef.getName()));

		for (int i = 0; i < clusterDef.getComponentCount(); i++) {

			writeList("status", getClusterStatus(clusterDef.getState(i)), "component", SvUtil
					.getStringArray(clusterDef.getComponent(i)));

		}

	}

	/**
	 * Maps component state 0 to Unavailable, 1 to Enabled and 2 to Disabled; any other value keeps
	 * the Unavailable default.
	 */
	private String getClusterStatus(int state) {

		String tmp = "Unavailable";

		switch (state) {
		case 0:
			tmp = "Unavailable";
			break;
		case 1:
			tmp = "Enabled";
			break;
		case 2:
			tmp = "Disabled";
			break;
		default:
			break;
		}
		return tmp;
	}

	/**
	 * A null array writes nothing, not even an empty ListSessions response.
	 */
	public void writeListSessionsResponse(EssSession[] sessions, String userName)
			throws Exception {
		if (sessions == null)
			return;

		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("ListSessions");
			writeSessions(sessions, userName);
			m_xmlResponse.submit();
		}

	}

	/**
	 * A non-empty userName keeps only the sessions whose user name matches it, ignoring case, and
	 * a null session user compares as empty. A null or empty userName writes every session.
	 */
	private void writeSessions(EssSession[] sessions, String userName)
			throws Exception {

		boolean filter = false;
		if (sessions == null)
			return;
		else {
			if (userName != null && userName.length() > 0)
				filter = true;

			for (int i = 0; i < sessions.length; i++) {
				if (filter) {
					if (userName.equalsIgnoreCase((sessions[i].getUserName() == null) ? ""
							: sessions[i].getUserName()))
						writeSession(sessions[i]);
					else
						continue;
				} else {
					writeSession(sessions[i]);
				}
			}

		}
	}

	/**
	 * Each session becomes one empty element. mode is cluster or server, and the server attribute
	 * holds the cluster name in cluster mode or the server name otherwise. lastRequest is
	 * getLastUsedAt as decimal text, and a current request that is null or equal to 0 is written
	 * as empty.
	 */
	private void writeSession(EssSession session) throws Exception {

		AttributesImpl attrs = new AttributesImpl();

		attrs.addAttribute("", "id", "", "", session.getSessionID());
		attrs.addAttribute("", "type", "", "", session.getSessionType());
		attrs.addAttribute("", "mode", "", "", (session.isClusterMode()) ? "cluster"
				: "server");
		attrs
				.addAttribute("", "server", "", "",
						(session.isClusterMode()) ? ((session.getClusterName() == null) ? ""
								: session.getClusterName())
								: ((session.getServerName() == null) ? ""
										: session.getServerName()));
		attrs.addAttribute("", "app", "", "", (session.getAppName() == null) ? ""
				: session.getAppName());
		attrs.addAttribute("", "cube", "", "",
				(session.getCubeName() == null) ? "" : session.getCubeName());
		attrs.addAttribute("", "lastRequest", "", "", new Long(session.getLastUsedAt()).toString());
		attrs.addAttribute("", "request", "", "",
				(session.getCurrentRequest() != null && !session
						.getCurrentRequest().equals("0")) ? session
						.getCurrentRequest()
						: "");

		attrs.addAttribute("", "user", "", "",
				(session.getUserName() == null) ? "" : session.getUserName());

		m_xmlResponse.emptyElement("session", attrs);

	}

	/**
	 * Shared writer for the four formula responses. A null out writes NULL_GRID and returns.
	 * Otherwise, after sID, it writes in order vals when gridValueList is set, types, txts, status
	 * when gridValueList is set, enumId and metadataErrors, each converted by SvUtil.getArray, and
	 * then the message.
	 */
	public void writeFormulaResponse(String title, String sessionID,
			FormulaOut out, boolean gridValueList) throws Exception {
		if (out == null) {
			EssException is = new EssException("NULL_GRID",
					EssGlobalStrings.NOARGS, 5, 5);
			writeException(is);
			return;
		}

		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse(title);
			m_xmlResponse.data("sID", sessionID);

			if (out != null) {

				if (gridValueList) {
					writeList("vals", SvUtil.getArray(out.getVals()));
				}
				writeList("types", SvUtil.getArray(out.getTypes()));
				writeList("txts", SvUtil.getArray(out.getTxts()));

				if (gridValueList) {
					writeList("status", SvUtil.getArray(out.getStatus()));
				}

				writeList("enumId", SvUtil.getArray(out.getEnumIds()));
				writeList("metadataErrors", SvUtil.getArray(out.getErrors()));

				m_xmlResponse.data("message", out.getMessage());

			}
			m_xmlResponse.submit();
		}
	}



    /**
     * Writes one audit element per EssAuditData, with cell note, transaction id, operation type,
     * user, time and the new and old values as attributes, and the display text and members as
     * children. When the session has a hidden dimension, entries from other scenarios are skipped,
     * the hidden dimension is removed from the display text and members, and the scenario name is
     * added as scname. A null list gives an empty audits element.
     */
    @Override
    public void writeAuditTrailResponse(ArrayList auditsList, String sID)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("AuditTrail");

            m_xmlResponse.startElement("audits");

            int auditsListSize = auditsList != null ? auditsList.size() : 0;

            for (int i = 0; i < auditsListSize; i++)
            {
                EssAuditData audit = (EssAuditData) auditsList.get(i);
                // The session is borrowed once per entry and returned in the finally block, which
                // also runs on the continue that skips an entry.
                SVSession svSession = SVSession.borrowSession(sID);
                try {
                String scName = "";
                String members = "";
                String displayText = "";

                if (svSession.getHide() != null
                    && svSession.getHide().length() > 0)
                {
                    // An entry is kept only when its scenario name equals the session's, ignoring
                    // case; a null session scenario skips every entry.
                    if (svSession.getScenarioName() == null
                        || !svSession.getScenarioName().equalsIgnoreCase(
                            audit.getScenarioName()))
                    {
                        //if the hidden filter dimension is equal with the scenario dimension, but the hidden member is not in the CurrentScenario member,
                        //just leave it
						continue;
                    }
                    scName = svSession.getScenarioName();
                    
                    // remove the current scenario member in display text and members
                    String hidedimName = svSession.getHide();
                    String dispText = audit.getDisplayText();

                    // 1. check display text

                    if (dispText != null && dispText.length() > 0)
                    {
                        displayText = dispText;
                        // The first name is taken from index 1 up to the first comma. For example,
                        // the text (Scenario,Jan,Sales) with hidden dimension Scenario and
                        // scenario Actual becomes (Jan,Sales) in Scenario Actual. Text without a
                        // comma after index 0 keeps its original form.
                        int beforeIndex = dispText.indexOf(",");
                        String s = "";
                        if (beforeIndex > 0)
                            s = dispText.substring(1,beforeIndex);
                        
                        if (hidedimName.equalsIgnoreCase(s))
                        {                   
                            displayText = "("
                                + dispText.substring((beforeIndex+1), dispText.length())+ " "                                
                                + "in Scenario" + " " + scName;
                        }
                    }

                    // 2. check members
                    String memString = SvUtil.getSeperatedString(audit.getMembers());
                    if (memString != null && memString.length() > 0)
                    {
                        members = memString;
                        // The first pipe-delimited entry is compared with the hidden dimension
                        // name; for Scenario|Jan|Sales with hidden dimension Scenario the members
                        // become Jan|Sales, and a first entry that does not match leaves the
                        // string whole.
                        int beforeIndex = memString.indexOf("|");
                        String s = "";
                        if (beforeIndex > 0)
                            s = memString.substring(0,beforeIndex);
                        
                        if (hidedimName.equalsIgnoreCase(s))
                        {
                            members = memString.substring((beforeIndex+1), memString.length());
                        }
                    }

                }
                else
                {
                    // Without a hidden dimension every entry is written unchanged, and scname is
                    // not written even when a scenario is set.
                    if (svSession.getScenarioName() != null
                        && svSession.getScenarioName().length() > 0)
                    {
                        scName = svSession.getScenarioName();                                          
                        
                    }
                    displayText = audit.getDisplayText();
                    members = SvUtil.getSeperatedString(audit.getMembers());
                }

                AttributesImpl attrs = new AttributesImpl();
                attrs.addAttribute("", "cellNote", "", "", audit
                    .getCellNote());
                attrs.addAttribute("", "txnId", "", "", String.valueOf(audit
                    .getTxnID()));
                attrs.addAttribute("", "operationType", "", "", audit
                    .getOperationType());
                attrs.addAttribute("", "user", "", "", audit.getUser());
                attrs.addAttribute("", "time", "", "", String.valueOf(audit
                    .getTime()));
                attrs.addAttribute("", "newValue", "", "", audit.getNewVal());
                attrs.addAttribute("", "oldValue", "", "", audit.getOldVal());

                //add current scenario Member to detail node
                if (svSession.getHide() != null
                    && svSession.getHide().length() > 0)
                {
                    attrs.addAttribute("", "scname", "", "", scName);
                }
               
                m_xmlResponse.startElement("audit", attrs);

                m_xmlResponse.data("displayText", displayText);
                m_xmlResponse.data("members", members);

                m_xmlResponse.endElement("audit");
                } finally {
                    SVSession.returnSession(svSession);
                }
            }
            m_xmlResponse.endElement("audits");
            m_xmlResponse.submit();
        }
    }

    /**
     * A null report writes NO_DT_REPORT_FOUND and returns. Otherwise the auth flag, report names,
     * template URLs with their types, ids, one properties element per report and an optional
     * message follow sID.
     */
    @Override
	public void writeDoGetDrillThroughReportsResponse(String sID,
        DTOut dtReport) throws Exception
    {

        if (dtReport == null)
        {
            writeException(new EssException("NO_DT_REPORT_FOUND",
                EssGlobalStrings.NOARGS,
                5,
                5));

            return;
        }

        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetDrillThroughReports");
            m_xmlResponse.data("sID", sID);
            if (dtReport != null)
            {
                m_xmlResponse.data("authRequired", dtReport.getAuthRequired());
                m_xmlResponse.data("reports", dtReport.getReports());

                // types is written only together with a non-empty template.
                String dtURLs = dtReport.getDtURLs();
                if (dtURLs != null && dtURLs.length() > 0)
                {
                    m_xmlResponse.data("template", dtURLs);
                    String types = dtReport.getTypes();
                    if (types != null && types.length() > 0)
                    {
                        m_xmlResponse.data("types", types);
                    }
                }
                m_xmlResponse.data("ids", dtReport.getId());

                Vector<Vector<EssDTReportProperty>> props = dtReport
                    .getProperties();
                writeProperties(props);

                String dtmsg = dtReport.getMessage();
                if (dtmsg != null)
                {
                    m_xmlResponse.data("message", dtmsg);
                }

            }
            m_xmlResponse.submit();
        }
    }

    /**
     * Each inner vector becomes a properties element whose id is its position, counting from 0; a
     * null inner vector still gives an empty properties element, so the ids keep counting by
     * position. A null outer vector writes nothing.
     */
    private void writeProperties(
        Vector<Vector<EssDTReportProperty>> dtReportPropertyVector)
        throws Exception
    {
        if (dtReportPropertyVector == null)
        {
            return;
        }

        AttributesImpl attrs = null;
        for (int i = 0; i < dtReportPropertyVector.size(); i++)
        {
            attrs = new AttributesImpl();
            attrs.addAttribute("", "id", "", "", (new Integer(i)).toString());
            m_xmlResponse.startElement("properties", attrs);

            Vector<EssDTReportProperty> tmp = dtReportPropertyVector
                .elementAt(i);
            if (tmp != null)
            {
                for (int j = 0; j < tmp.size(); j++)
                {
                    EssDTReportProperty elem = tmp
                        .elementAt(j);
                    // write out property nodes
                    writeDTProperty(elem);
                }
            }
            m_xmlResponse.endElement("properties");
        }
    }

    /**
     * Writes one property with its name and description as given; a null entry in the inner vector
     * throws NullPointerException here.
     */
    private void writeDTProperty(EssDTReportProperty prop)
        throws Exception
    {
        String name = prop.getName();
        String description = prop.getDescription();

        m_xmlResponse.startElement("property");
        m_xmlResponse.data("name", name);
        m_xmlResponse.data("description", description);
        // the type is always reported as string
        m_xmlResponse.data("type", "string");

        m_xmlResponse.endElement("property");
    }

    /**
     * A null report writes NULL_EXECUTE_DTREPORT and returns; all other output comes from
     * writeExecuteDTReportResponse.
     */
    @Override
    public void writeDoExecuteDTReportResponse(String sID,
        DTExecuteReportOut dtReport)
        throws Exception
    {
        if (dtReport == null)
        {

            writeException(new EssException("NULL_EXECUTE_DTREPORT",
                EssGlobalStrings.NOARGS,
                5,
                5));

            return;
        }

        if (m_xmlResponse != null)
        {
            writeExecuteDTReportResponse("ExecuteDrillThroughReport",
                sID,
                dtReport);
        }
    }

    /**
     * Nothing is written when the rules or the response target are null. Each rule becomes a rule
     * list tagged with its type and an rtp flag of 1 when it takes runtime parameters or 0
     * otherwise. The final false is passed to XMLResponse.list as createEmptyIfArrayIsNull.
     */
    @Override
    public void writeEnumBusinessRulesResponse(String sID,
        IProvider.RuleAndParam[] rulesAndParams)
        throws Exception
    {
        if (rulesAndParams == null || m_xmlResponse == null)
        {
            return;
        }

        m_xmlResponse.startResponse("EnumBusinessRules");

        m_xmlResponse.data("sID", sID);
        m_xmlResponse.startElement("rules");
        if (rulesAndParams != null)
        {
            for (int j = 0; j < rulesAndParams.length; j++)
            {
                writeList("type",
                    rulesAndParams[j].type,
                    "rtp",
                    rulesAndParams[j].params ? "1" : "0",
                    "rule",
                    SvUtil.getStringArray(rulesAndParams[j].name),
                    false);
            }
        }
        m_xmlResponse.endElement("rules");
        m_xmlResponse.submit();
    }

    /**
     * Each prompt gets name, description, allowMissing and hidePrompt, then a default inside an
     * element chosen by type, matched ignoring case. A member prompt without a dimension, or a
     * string prompt, uses string; a member prompt with a dimension uses a member list under dim
     * and choice; number uses real; date uses date; any other type uses an element named after the
     * type. A null type writes no default.
     */
    @Override
    public void writeEnumRunTimePromptsResponse(String sID,
        IProvider.RunTimePrompt[] rtps)
        throws Exception
    {
        if (rtps == null || m_xmlResponse == null)
        {
            return;
        }

        m_xmlResponse.startResponse("EnumRunTimePrompts");
        m_xmlResponse.data("sID", sID);
        m_xmlResponse.startElement("prompts");
        for (IProvider.RunTimePrompt current : rtps)
        {
            m_xmlResponse.startElement("rtp");
            m_xmlResponse.data("name", current.name);
            m_xmlResponse.data("description", current.description);
            m_xmlResponse.data("allowMissing", String
                .valueOf(current.allowMissing));
            m_xmlResponse.data("hidePrompt", String
                .valueOf(current.hidePrompt));
            if (current.type != null)
            {
                if (current.type.equalsIgnoreCase("member"))
                { // plain prompt or dimension member list
                    if (current.dimension == null)
                    { // no dimension: written as a string
                        m_xmlResponse.startElement("string");
                        m_xmlResponse.data("default", current.defVal);
                        m_xmlResponse.endElement("string");
                    }
                    else
                    { // dim
                        // The dimension and choice go to startList as name and value pairs ahead
                        // of the member list name, and the default is written inside that list
                        // before it is closed.
                        m_xmlResponse.startList("dim",
                            current.dimension,
                            "choice",
                            current.choice,
                            "member");
                        m_xmlResponse.data("default", current.defVal);
                        m_xmlResponse.endList("member");
                    }
                }
                else if (current.type.equalsIgnoreCase("string"))
                {
                    m_xmlResponse.startElement("string");
                    m_xmlResponse.data("default", current.defVal);
                    m_xmlResponse.endElement("string");
                }
                else if (current.type.equalsIgnoreCase("number"))
                {
                    m_xmlResponse.startElement("real");
                    m_xmlResponse.data("default", current.defVal);
                    m_xmlResponse.endElement("real");
                }
                else if (current.type.equalsIgnoreCase("date"))
                {
                    m_xmlResponse.startElement("date");
                    m_xmlResponse.data("default", current.defVal);
                    m_xmlResponse.endElement("date");
                }
                else
                {
                    // The element name comes from the prompt's own type text, so it must be a
                    // valid XML name.
                    m_xmlResponse.startElement(current.type);
                    m_xmlResponse.data("default", current.defVal);
                    m_xmlResponse.endElement(current.type);
                }
            }
            m_xmlResponse.endElement("rtp");
        }
        m_xmlResponse.endElement("prompts");
        m_xmlResponse.submit();
    }

    /**
     * calcStatus must be non-null and getCalcInfos must return a list, because writeCalcInfos
     * streams it directly.
     */
    @Override
    public void writeLaunchBusinessRulesResponse(
        EssCalcStatus calcStatus)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("LaunchBusinessRule");
            List<EssCalcInfo> messages = calcStatus.getCalcInfos();
            writeCalcInfos(messages);

            m_xmlResponse.submit();
        }
    }

    /**
     * Confirms an updateSolveOrder request with only the session id.
     */
    @Override
    public void writeUpdateSolveOrderResponse(String sID)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("updateSolveOrder");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeExecuteCalcScriptAsStringResponse(
        EssCalcStatus calcStatus)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("ExecuteCalcScriptAsString");
            List<EssCalcInfo> messages = calcStatus.getCalcInfos();
            writeCalcInfos(messages);
            m_xmlResponse.submit();
        }
    }

    /**
     * Null entries are dropped, and an exception while writing one entry is logged and dropped, so
     * the other entries and the closing calcInfos element are still written. The catch sits inside
     * the lambda because forEach cannot pass on checked exceptions.
     */
    private void writeCalcInfos(List<EssCalcInfo> essCalcInfos)
        throws Exception
    {
        m_xmlResponse.startElement("calcInfos");
        essCalcInfos.stream().filter(Objects::nonNull).forEach(calcInfo -> {
            try
            {
                createCalcResponse(calcInfo);
            }
            catch (Exception e)
            {
                EssLogger.writeException(e);
            }
        });
        m_xmlResponse.endElement("calcInfos");

    }

    /**
     * type is the info type as decimal text, with the message in an info child.
     */
    private void createCalcResponse(EssCalcInfo calcInfo)
        throws Exception
    {
        AttributesImpl attr = new AttributesImpl();
        attr.addAttribute("", "type", "", "", String.valueOf(calcInfo
            .getInfoType()));
        m_xmlResponse.startElement("calcInfo", attr);
        m_xmlResponse.data("info", calcInfo.getInfo());
        m_xmlResponse.endElement("calcInfo");
    }

    /**
     * Returns the calc script text as calcScriptContent next to the session id.
     */
    @Override
    public void writeGetCalcScriptAsStringResponse(String sID,
        String calcResponse)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetCalcScriptAsString");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.data("calcScriptContent", calcResponse);
            m_xmlResponse.submit();
        }
    }

    /**
     * status must hold at least three entries, read as status, message and info; a null entry is
     * sent as an empty string.
     */
    @Override
    public void writeGetBusinessRuleStatusResponse(String[] status)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetBusinessRuleStatus");
            m_xmlResponse.data("status", status[0] == null ? "" : status[0]);
            m_xmlResponse.data("message", status[1] == null ? "" : status[1]);
            m_xmlResponse.data("info", status[2] == null ? "" : status[2]);
            m_xmlResponse.submit();
        }

    }

    @Override
    public void writeKillResponse()
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("kill");
            m_xmlResponse.submit();
        }
    }

    /**
     * Echoes the language under the lng element of a SetLang response.
     */
    @Override
    public void writeSetLangResponse(String language) throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("SetLang");
            m_xmlResponse.data(LANG, language);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeLogoutResponse()
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("Logout");
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeGetLogLevelResponse(String sID, String name)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetLogLevel");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.data("level", name);
            m_xmlResponse.submit();
        }
    }

    /**
     * Reads the system properties for the given keys and maps each configuration key to the
     * element the client reads, for example system.session.timeout to sessionTimeOut and
     * service.olap.dataQuery.grid.maxRows to numberOfRows. A property not found comes back null
     * from getProperty and is passed to data as null.
     */
    @Override
    public void writeGetProviderPropertiesResponse(String sID, String[] keys) throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetProviderProperties");
            m_xmlResponse.data("sID", sID);

            Properties systemProperties = RalnetiaProperties.getInstance().getSystemProperties(keys);

	     String sessionTimeout = systemProperties.getProperty("system.session.timeout");
            m_xmlResponse.data("sessionTimeOut", sessionTimeout);

	     String numOfRows = systemProperties.getProperty("service.olap.dataQuery.grid.maxRows");
            m_xmlResponse.data("numberOfRows", numOfRows);

            String numOfCols = systemProperties.getProperty("service.olap.dataQuery.grid.maxColumns");
            m_xmlResponse.data("numberOfColumns", numOfCols);

	     String forceClientUpgrade = systemProperties.getProperty("smartview.webservice.autodeploy.force");
            m_xmlResponse.data("forceClientUpgrade", forceClientUpgrade);

            String warnClientUpgrade = systemProperties.getProperty("smartview.webservice.autodeploy.warn");
            m_xmlResponse.data("warnClientUpgrade", warnClientUpgrade);

            String smartServiceLogFile = systemProperties.getProperty("system.log.file.enable");
            m_xmlResponse.data("enableProviderLogging", smartServiceLogFile);

	     String smartServiceLogFileName = systemProperties.getProperty("system.log.file.name");
            m_xmlResponse.data("logFile", smartServiceLogFileName);

	     String smartServiceLogLevel = systemProperties.getProperty("system.log.level");
            m_xmlResponse.data("logLevel", smartServiceLogLevel);

	     String smartServiceTrace = systemProperties.getProperty("system.log.trace.enable");
            m_xmlResponse.data("enableProviderTracing", smartServiceTrace);

            String smartServiceConsole = systemProperties.getProperty("system.log.console.enable");
            m_xmlResponse.data("enableProviderConsole", smartServiceConsole);

            m_xmlResponse.submit();
        }
    }

    /**
     * Failures from setSystemProperties are caught and reported through writeException instead of
     * reaching the caller.
     */
    @Override
    public void writeSetProviderPropertiesResponse(IProviderAdmin admin, String sID, Properties props)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("SetProviderProperties");
            m_xmlResponse.data("sID", sID);
            try
            {
                admin.setSystemProperties(props);
            }
            catch (Exception ex)
            {
                writeException(ex);
            }
            m_xmlResponse.submit();
        }
    }

    /**
     * The Set and Get logging writers below confirm their request with the session id, and the Get
     * forms add the value as a name element.
     */
    @Override
    public void writeSetClientInstallLocationResponse(String sID)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("SetClientInstallLocation");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeSetLogFileEnableResponse(String sID)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("SetLogFileEnable");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeGetLogFileEnableResponse(String sID, String name)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetLogFileEnable");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.data("name", name);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeSetLogFileNameResponse(String sID)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("SetLogFileName");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeGetLogFileNameResponse(String sID, String name)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetLogFileName");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.data("name", name);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeSetLogConsoleEnableResponse(String sID)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("SetLogConsoleEnable");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeGetLogConsoleEnableResponse(String sID, String name)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetLogConsoleEnable");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.data("name", name);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeSetTraceEnableResponse(String sID)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("SetTraceEnable");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeGetTraceEnableResponse(String sID, String name)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetTraceEnable");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.data("name", name);
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeDoChangePasswordResponse(String sID)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("ChangePassword");
            m_xmlResponse.data("sID", sID);
            m_xmlResponse.submit();
        }
    }

    /**
     * Writes one properties block with each per-member array joined by SvUtil.getSeperatedString.
     * An empty clientMemberAttrs means every base property; otherwise categories and hierarchy are
     * written only when CATEGORY or HIERARCHY is named, while child count, levels, unique, share,
     * consolidation and storage fields are always written. clientMemberAttrs must be non-null.
     */
    private void writeMemberInfos(MemberInfos memberInfos, HashSet<String> clientMemberAttrs, boolean varyingAttribs)
        throws SAXException
    {
        if (memberInfos != null)
        {
            XMLResponse xml = m_xmlResponse;
            AttributesImpl enc = new AttributesImpl();
            // One attribute set with enc 1 is shared by every attribute entry below.
            enc.addAttribute("", "enc", "", "", "1");

            xml.startElement("properties");

            if (clientMemberAttrs.isEmpty() || clientMemberAttrs.contains("CATEGORY"))
            {
                xml.data("categories", SvUtil.getSeperatedString(memberInfos.getCategory()));
            }

            xml.data("childCount", SvUtil.getSeperatedString(memberInfos.getChildCount()));

            if (clientMemberAttrs.isEmpty() || clientMemberAttrs.contains("HIERARCHY"))
            {
                xml.data("hierarchy", SvUtil.getSeperatedString(memberInfos.getHierarchyType()));
            }

            xml.data("levels", SvUtil.getSeperatedString(memberInfos.getLevel()));
            xml.data("unique", SvUtil.getSeperatedString(memberInfos.getUnique()));
            xml.data("share", SvUtil.getSeperatedString(memberInfos.getShare()));
            xml.data("consolid", SvUtil.getSeperatedString(memberInfos.getConsolidation()));
            xml.data("storageCategory", SvUtil.getSeperatedString(memberInfos.getStorageCategory()));
            xml.data("linkedAttrAttachLevel", SvUtil.getSeperatedString(memberInfos.getLinkedAttrAttachLevel()));
            xml.data("attrAssocLevel", SvUtil.getSeperatedString(memberInfos.getAttrAssocLevel()));

            xml.endElement("properties");

            // Unlike categories and hierarchy, attributes are not covered by an empty set;
            // ATTRIBUTES must be named, and an empty attribute list writes nothing.
            if (clientMemberAttrs.contains("ATTRIBUTES"))
            {
                Attribute[] list = memberInfos.getAttribList();
                if (list.length > 0)
                {
                    xml.startElement("attribList");

                    for (int i = 0; i < list.length; i++)
                    {
                        // The names, types and values of each attribute go into three parallel
                        // lists, one entry per attribute in the same order.
                        xml.dataElement("attribs", enc, SvUtil.getSeperatedString(list[i].getName()));
                    }

                    xml.endElement("attribList");

                    xml.startElement("attribTypeList");

                    for (int i = 0; i < list.length; i++)
                    {
                        xml.dataElement("attribTypes", enc, SvUtil.getSeperatedString(list[i].getType()));
                    }

                    xml.endElement("attribTypeList");

                    xml.startElement("attribValueList");

                    for (int i = 0; i < list.length; i++)
                    {
                        xml.dataElement("attribValues", enc, SvUtil.getSeperatedString(list[i].getVal()));
                    }

                    xml.endElement("attribValueList");

                    if (varyingAttribs)
                    {
                        xml.startElement("attribVaryingList");

                        for (int i = 0; i < list.length; i++)
                        {
                            xml.dataElement("isAttribVarying", enc, SvUtil.getSeperatedString(list[i].getVaryingAttr()));
                        }

                        xml.endElement("attribVaryingList");
                    }
                }
            }
        }
    }


	/**
	 * Null member infos write NULL_MEMINFO and return. The options set decides which optional
	 * properties writeMemberInfos adds, and the varying-attribute list is requested in every case.
	 */
	@Override
	public void writeGetDimensionsInfo(String sessionID, MemberInfos memInfos,
			HashSet options) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeGetDimensionsInfo");
		if (memInfos == null) {
			writeException(new EssException("NULL_MEMINFO", EssGlobalStrings.NOARGS, 
			                  5, 5));
			tm.print();
			return;
		}
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetDimensionsInfo");
			m_xmlResponse.data("sID", sessionID);
			if (memInfos != null) {
				m_xmlResponse.data("dims", SvUtil
						.getSeperatedString(memInfos.getName()));
			}
			writeMemberInfos(memInfos, options, true);
			m_xmlResponse.submit();
		}
		tm.print();
	}

	/**
	 * With COUNTONLY the response holds only the number of member names; otherwise the properties
	 * are written with an empty option set, which gives every base property but no attribute
	 * lists. The members element is written only when the first name is non-null.
	 */
	@Override
	public void writeQueryMembersEx(String sessionID, MemberInfos memInfos,
			HashSet options) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeQueryMembersEx");
		
		if (memInfos == null) {
			writeException(new EssException("NULL_MEMINFO", EssGlobalStrings.NOARGS, 
					                        5, 5));
			tm.print();
			return;
		}
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("QueryMembersEx");
			m_xmlResponse.data("sID", sessionID);
			String[] memberNames = memInfos.getName();
			if (memInfos != null && memberNames != null && memberNames[0] != null) {
				m_xmlResponse.data("members", SvUtil.getSeperatedString(memberNames));
			}
			if (options.contains("COUNTONLY")) {
				m_xmlResponse.data("count",String.valueOf(memberNames.length));
			} else {
				writeMemberInfos(memInfos, new HashSet(), false);
			}
			m_xmlResponse.submit();
		}
		tm.print();
	}

	/**
	 * Writes one dim element per layer, named after its dimension, with its level names and
	 * generation names each joined into one element carrying enc 1 when present. A null array
	 * writes NULL_LAYERINFO and returns.
	 */
	@Override
	public void writeGetLayerNames(String sessionID, LayerInfo[] layers)
			throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeGetLayerNames");
		if (layers == null) {
			
			writeException(new EssException("NULL_LAYERINFO", EssGlobalStrings.NOARGS, 
			                  5, 5));
			tm.print();
			return;
		}
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetLayerNames");
			m_xmlResponse.data("sID", sessionID);
			// =====dims
			AttributesImpl dimAttrs = null;
			// =====levels & gens
			AttributesImpl subAttrs = new AttributesImpl();
			subAttrs.addAttribute("", "enc", "", "", "1");
			for (int i = 0; i < layers.length; i++) {
				dimAttrs = new AttributesImpl();
				dimAttrs.addAttribute("", "name", "", "", layers[i].getDim());
				m_xmlResponse.startElement("dim", dimAttrs);
				String[] levels = layers[i].getLevels();
				if (levels != null) {
					m_xmlResponse.dataElement("levels", subAttrs, SvUtil
							.getSeperatedString(levels));
				}
				String[] gens = layers[i].getGens();
				if (gens != null) {
					m_xmlResponse.dataElement("gens", subAttrs, 
							SvUtil.getSeperatedString(gens));
				}
				m_xmlResponse.endElement("dim");
				dimAttrs = null;
			}
			m_xmlResponse.submit();
		}
		tm.print();
	}

	/**
	 * A null result writes a generations list with one empty entry instead of an empty list.
	 */
	@Override
	public void writeQueryGenerationInfo(int[] result) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeQueryGenerationInfo");
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("QueryGenerationInfo");
			String[] temp = new String[] { "" };
			if (result != null) {
				temp = new String[result.length];
				for (int i = 0; i < result.length; i++) {
					temp[i] = String.valueOf(result[i]);
				}
			}
			writeList("generations", temp);
			m_xmlResponse.submit();
		}
		tm.print();
	}

	/**
	 * Sends the release, version and revision numbers as decimal text.
	 */
	@Override
	public void writeGetServerVersion(String sessionID, int release,
			int version, int rev) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeGetServerVersion");
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetServerVersion");
			m_xmlResponse.data("sID", sessionID);
			m_xmlResponse.data("release", String.valueOf(release));
			m_xmlResponse.data("version", String.valueOf(version));
			m_xmlResponse.data("revision", String.valueOf(rev));
			m_xmlResponse.submit();
		}
		tm.print();
	}

	/**
	 * nonUnique is 1 when the outline check is true and 0 otherwise.
	 */
	@Override
	public void writeGetOutlineInfo(String sessionID, boolean outlineCheck)
			throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeGetOutlineInfo");
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetOutlineInfo");
			m_xmlResponse.data("sID", sessionID);
			m_xmlResponse.data("nonUnique", outlineCheck ? "1" : "0");
			m_xmlResponse.submit();
		}
		tm.print();
	}

	@Override
	public void writeGetAncestor(String sessionID, String ancestor)
			throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeGetAncestor");
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetAncestor");
			m_xmlResponse.data("sID", sessionID);
			m_xmlResponse.data("ancestor", ancestor);
			m_xmlResponse.submit();
		}
		tm.print();
	}

	/**
	 * Each row is read as variable name, value, application and cube; a null application or cube
	 * is sent as empty, and each column is joined into one string inside VarList. result must be
	 * non-null and every row needs four entries.
	 */
	@Override
	public void writeGetSubVar(String sessionID, String[][] result)
			throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeGetSubVar");
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetSubVar");
			m_xmlResponse.data("sID", sessionID);
			m_xmlResponse.startElement("VarList");
			String[] var = new String[result.length];
			String[] val = new String[result.length];
			String[] app = new String[result.length];
			String[] cube = new String[result.length];
			for (int i = 0; i < result.length; i++) {
				var[i] = result[i][0];
				val[i] = result[i][1];
				app[i] = result[i][2] == null ? "" : result[i][2];
				cube[i] = result[i][3] == null ? "" : result[i][3];
			}
			m_xmlResponse.data("VarNames", SvUtil.getSeperatedString(var));
			m_xmlResponse.data("VarVals", SvUtil.getSeperatedString(val));
			m_xmlResponse.data("apps", SvUtil.getSeperatedString(app));
			m_xmlResponse.data("cubes", SvUtil.getSeperatedString(cube));
			m_xmlResponse.endElement("VarList");
			m_xmlResponse.submit();
		}
		tm.print();
	}

	@Override
	public void writeSetSubVar(String sessionID) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeSetSubVar");
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("SetSubVar");
			m_xmlResponse.data("sID", sessionID);
			m_xmlResponse.submit();
		}
		tm.print();
	}

	@Override
	public void writeDeleteCalc(String sessionID) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeDeleteCalc");
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("DeleteCalc");
			m_xmlResponse.data("sID", sessionID);
			m_xmlResponse.submit();
		}
		tm.print();
	}

	/**
	 * Writes one prop element per Property with its id, name and type, using one attribute set for
	 * every element.
	 */
	private void writeDimensionProperties(Vector vProps) throws Exception {
		XMLResponse x = m_xmlResponse;
		AttributesImpl propAttrs = new AttributesImpl();

		x.startElement("availProperties");
		Property prop;
		for (Iterator itr = vProps.iterator(); itr.hasNext();) {
			prop = (Property) itr.next();
			propAttrs.addAttribute("", "id", "", "", String.valueOf(prop.getId()));
			propAttrs.addAttribute("", "name", "", "", prop.getName());
			propAttrs.addAttribute("", "type", "", "", prop.getType());
			x.emptyElement("prop", propAttrs);
			// Clearing is required because addAttribute appends; without it each later prop would
			// repeat the earlier attributes.
			propAttrs.clear();
		}
		x.endElement("availProperties");
	}

	/**
	 * Writes one dim per axis dimension with its index and name. When vAllProps is given, slot i
	 * is filled with that dimension's property descriptors, which are also written as
	 * availProperties; writeClusters later reads the slots by dimension index. The slicer passes
	 * null and gets names only.
	 */
	private void writeDimensions(IEssMdMember[] mbrs, Vector[] vAllProps)
			throws Exception {
		XMLResponse x = m_xmlResponse;
		if (mbrs == null) {
			return;
		}
		AttributesImpl dimAttrs = null;
		IEssMdMember mbr;

		for (int i = 0; i < mbrs.length; i++) {
			mbr = mbrs[i];
			dimAttrs = new AttributesImpl();
			dimAttrs.addAttribute("", "id", "", "", String.valueOf(i));
			dimAttrs.addAttribute("", "name", "", "", mbr.getName());
			x.startElement("dim", dimAttrs);
			if (vAllProps != null) {
				Vector v = new Vector();
				// Filled as a side effect here; writeAxis relies on it before calling
				// writeClusters.
				vAllProps[i] = v;
				int nNumProps = mbr.getCountProperties();
				String[] arrPropNames = mbr.getPropertyNames();
				IEssValueAny.EEssDataType[] arrDataTypes = mbr.getPropertyDataTypes();
				for (short t = 0; t < nNumProps; ++t) {
					v.add(new Property(t, arrPropNames[t], arrDataTypes[t]
							.stringValue()));
				}
				writeDimensionProperties(v);
			}
			x.endElement("dim");
			dimAttrs.clear();
			dimAttrs = null;
		}
	}

	/**
	 * Turns the per-member values into one propVal list per property: list i holds property i of
	 * every member, tagged with the id that the first member has at position i. For example two
	 * members with values a, b and c, d give the lists a, c and b, d. ids needs at least one row
	 * and every member the same property count.
	 */
	private void writeProps(short[][] ids, String[][] props) throws Exception {
		int colLen = ids[0].length;
		String[] temp = new String[props.length];
		for (int i = 0; i < colLen; i++) {
			for (int k = 0; k < props.length; k++) {
				temp[k] = props[k][i];
			}
			writeList("id", String.valueOf(ids[0][i]), "propVal", temp);
		}
		temp = null;
	}

	/**
	 * For each cluster and each of its dimensions, writes the member names with their count, then
	 * the property values read by index. Property ids come from the descriptors writeDimensions
	 * stored in vAllProps for the same dimension index, so vAllProps must be filled first and hold
	 * at least as many slots as the cluster has dimensions.
	 */
	private void writeClusters(IEssMdCluster[] gotClusters, Vector[] vAllProps)
			throws Exception {
		XMLResponse x = m_xmlResponse;
		if (gotClusters == null) {
			return;
		}
		AttributesImpl clusAttrs = null;
		AttributesImpl dimAttrs = null;
		IEssMdCluster cluster;

		for (int i = 0; i < gotClusters.length; i++) {
			cluster = gotClusters[i];
			clusAttrs = new AttributesImpl();
			clusAttrs.addAttribute("", "id", "", "", String.valueOf(i));
			x.startElement("cluster", clusAttrs);
			int countDims = cluster.getDimensionCount();
			for (int k = 0; k < countDims; k++) {
				Vector vAvailProps = vAllProps[k];
				dimAttrs = new AttributesImpl();
				dimAttrs.addAttribute("", "id", "", "", String.valueOf(k));
				x.startElement("dim", dimAttrs);
				IEssMdMember[] slicmbrs = cluster.getAllDimensionMembers(k);
				String[] names = new String[slicmbrs.length];
				short[][] ids = new short[slicmbrs.length][];
				String[][] propVals = new String[slicmbrs.length][];
				for (int instance = 0; instance < slicmbrs.length; instance++) {
					IEssMdMember mbr = slicmbrs[instance];
					names[instance] = mbr.getName();
					int countProps = mbr.getCountProperties();
					ids[instance] = new short[countProps];
					propVals[instance] = new String[countProps]; 
					for (int propIndex = 0; propIndex < countProps; propIndex++) {
						ids[instance][propIndex] = ((Property)vAvailProps.get(propIndex)).getId();
						propVals[instance][propIndex] = mbr.getPropertyValueAny(propIndex).toString(); 
					}
				}
				writeList("enc", "1", "mbrCount", String
						.valueOf(names.length), "member", names);
				writeProps(ids, propVals);
				x.endElement("dim");
				dimAttrs.clear();
				dimAttrs = null;
			}
			x.endElement("cluster");
			clusAttrs.clear();
			clusAttrs = null;
		}
	}

	/**
	 * The order matters: writeDimensions fills vAllProps, and writeClusters then reads it.
	 */
	private void writeAxis(IEssMdAxis axis) throws Exception {
		IEssMdMember[] mbrs = axis.getAllDimensions();
		Vector[] vAllProps = new Vector[mbrs.length];
		writeDimensions(mbrs, vAllProps);
		writeClusters(axis.getAllClusters(), vAllProps);
	}

	/**
	 * Writes metadata, with one axis element per non-slicer axis and a slicer element for the
	 * slicer axis, then a data block with parallel values and status lists of one entry per cell,
	 * then the profile. A null dataset writes NULL_DataSet and returns.
	 */
	@Override
	public void writeMDXDataSet(MDXQuery mdxObj, IEssMdDataSet dataset)
			throws Exception {

		TimeMe tm = new TimeMe("XmlRequestResponse.writeMDXDataSet");

		if (dataset == null) {
			writeException(new EssException("NULL_DataSet", EssGlobalStrings.NOARGS, 
			                  5, 5));
			tm.print();
			return;
		}
		IEssMdAxis slcAx	 = null;
		if (m_xmlResponse != null) {
			
			m_xmlResponse.startResponse("MDXQueryExecute");
			m_xmlResponse.data("sID", mdxObj.getSessionID());
			AttributesImpl layAttrs = null;
			AttributesImpl subAttrs = new AttributesImpl();
			subAttrs.addAttribute("", "enc", "", "", "1");
			m_xmlResponse.startElement("metadata");
			m_xmlResponse.startElement("axes");
			IEssMdAxis[] allAxes = dataset.getAllAxes();
			for (int i = 0; i < allAxes.length; i++) {

				if (allAxes[i].isSlicerAxis()) {
					slcAx = allAxes[i];
				} else {
					layAttrs = new AttributesImpl();
					// The axis id is its index in getAllAxes, slicer included, so the ids of the
					// written axes can skip a number.
					layAttrs.addAttribute("", "id", "", "", String.valueOf(i));
					layAttrs.addAttribute("", "tupleCount", "", "", String
							.valueOf(allAxes[i].getTupleCount()));
					m_xmlResponse.startElement("axis", layAttrs);
					writeAxis(allAxes[i]);
					m_xmlResponse.endElement("axis");
				}
			}
			m_xmlResponse.endElement("axes");
			// When more than one axis reports being the slicer, only the last one seen is written
			// here.
			if (slcAx != null) {
				m_xmlResponse.startElement("slicer");
				writeDimensions(slcAx.getAllDimensions(), null);
				m_xmlResponse.endElement("slicer");
			}
			m_xmlResponse.endElement("metadata");

			m_xmlResponse.startElement("data");
			int len = dataset.getCellCount();
			// An empty dataset gets an empty data element with no lists.
			if (len > 0) {
				String[] tempValues = new String[len];
				String[] tempStatus = new String[len];
				// here check for need status value 
				// if status is needed the get status values for this data set
				// if NeedStatus is not sent then the status returned in the response is empty
				int[] statusValues = null;
				// Cell attributes are read only when the query asks for status. The dataset must
				// be an EssMdDataSet or the cast throws, and a failed read is logged and leaves
				// the status of value cells empty.
				if (mdxObj.isNeedStatus()){
					 try {
						statusValues = ((EssMdDataSet)dataset).getAllCellAttributes();
					} catch (EssException e) {
						EssLogger.writeException(e);
					}
				}
				// The checks run missing, then no access, then meaningless, so a cell that matches
				// more than one gets the status of the first match.
				for (int i = 0; i < len; i++) {
					
					// there are 3 kinds of missing cell
					// 1. normal missing cell
					// 2. no access cell
					// 3. meaningless cell
					// you have to check each 1 by 1
					
					//if missing; NO DATA CELL STATUS (8192)
					if (dataset.isMissingCell(i)){
						tempValues[i] = "";
						tempStatus[i] = "8192";
					} else if (dataset.isNoAccessCell(i)){
						//if no access; NO ACCESS CELL STATUS (9)
						tempValues[i] = "";
						tempStatus[i] = "9";
					} else if (dataset.isMeaninglessCell(i)){
						//if meaningless
						tempValues[i] = "";
						tempStatus[i] = "268435457";
					} 
					else {
						// if a value is there
						tempValues[i] = String.valueOf(dataset.getCellValue(i));
						// set the status
						if (statusValues != null){
							// status values exist for this return
							tempStatus[i] = String.valueOf(statusValues[i]);
						} else {
							// no status values exist for this return
							tempStatus[i] = "";
						}
					}
				}
				// Both lists have one entry per cell in dataset order, so entry i of status
				// belongs to entry i of values.
				writeList("values", tempValues);
				writeList("status", tempStatus);
			}
			m_xmlResponse.endElement("data");
			writeProfile();
			m_xmlResponse.submit();
		}

		tm.print();
	}

	/**
	 * Grid answer to ExecuteQuery through the shared grid writer.
	 */
	@Override
	public void writeExecuteQueryResponse(String sessionId, Grid grid)
			throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeExecuteQueryResponse");
		writeGridResponse("ExecuteQuery", sessionId, grid);
		tm.print();
	}

	/**
	 * Grid answer to PreviewReport through the shared grid writer.
	 */
	@Override
	public void writePreviewReportResponse(String sessionId, Grid grid)
			throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writePreviewReportResponse");
		writeGridResponse("PreviewReport", sessionId, grid);
		tm.print();
	}

	/**
	 * A null layout type throws GRID_TYPE_NULL; otherwise the grid is written with no POV
	 * selections.
	 */
	@Override
	public void writeValidateCubeViewResponse(String sessionId,
			FreeFormGridOut freeFormGridOut) throws Exception {
		TimeMe tm = new TimeMe(
				"XmlRequestResponse.writeValidateCubeViewResponse");

		if (freeFormGridOut.getType() == null) {
			throw new EssException("GRID_TYPE_NULL", EssGlobalStrings.NOARGS,
					5, 10000);
		}
		writeFreeformGrid("ValidateCubeView", freeFormGridOut.getType(),
				sessionId, freeFormGridOut.getGrid(), null);
		tm.print();
	}

	/**
	 * Same as the cube view check, but under the ValidateQuery response name.
	 */
	@Override
	public void writeValidateQueryResponse(String sessionId,
			FreeFormGridOut freeFormGridOut) throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeValidateQueryResponse");

		if (freeFormGridOut.getType() == null) {
			throw new EssException("GRID_TYPE_NULL", EssGlobalStrings.NOARGS,
					5, 10000);
		}
		writeFreeformGrid("ValidateQuery", freeFormGridOut.getType(),
				sessionId, freeFormGridOut.getGrid(), null);
		tm.print();
	}

	@Override
	public void writeListDataSourcesResponse(String[] serverList)
			throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("ListDataSources");
			writeListDataSource(serverList);
			m_xmlResponse.submit();
		}
	}

	/**
	 * Every server is listed under a single type element named ralnetia, each as a dataSource with
	 * srv set and url, app, cube and form empty.
	 */
	private void writeListDataSource(String[] serverList) throws Exception {
		m_xmlResponse.startElement("dataSources");

		AttributesImpl svAttrs = new AttributesImpl();
		svAttrs.addAttribute("", "name", "", "", "ralnetia");
		m_xmlResponse.startElement("type", svAttrs);
		// ==========type name="ralnetia"
		if (serverList != null) {
			for (int i = 0; i < serverList.length; i++) {
				writeServer(serverList[i]);
			}
		}
		m_xmlResponse.endElement("type");
		m_xmlResponse.endElement("dataSources");
	}

	private void writeServer(String serverName) throws Exception {
		AttributesImpl serverAttrs = new AttributesImpl();
		serverAttrs.addAttribute("", "srv", "", "", serverName);
		serverAttrs.addAttribute("", "url", "", "", "");
		serverAttrs.addAttribute("", "app", "", "", "");
		serverAttrs.addAttribute("", "cube", "", "", "");
		serverAttrs.addAttribute("", "form", "", "", "");
		m_xmlResponse.emptyElement("dataSource", serverAttrs);
	}

	@Override
	public void writeUpdateDataSourcesResponse() throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("UpdateDataSources");
			m_xmlResponse.submit();
		}
	}

	@Override
	public void writeUpdateCubeViewResponse() throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("UpdateCubeView");
			m_xmlResponse.submit();
		}
	}

	@Override
	public void writeCreateCubeViewResponse() throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("CreateCubeView");
			m_xmlResponse.submit();
		}
	}

	/**
	 * The stored view text is written straight to the underlying writer after the response start,
	 * so it must already be well-formed markup for the client.
	 */
	@Override
	public void writeGetCubeViewResponse(String xml) throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetCubeView");
			m_xmlResponse.getWriter().write(xml);
			m_xmlResponse.submit();
		}
	}

	@Override
	public void writeDeleteCubeViewResponse() throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("DeleteCubeView");
			m_xmlResponse.submit();
		}
	}

	@Override
	public void writeListCubeViewResponse(String[] cubeViewList)
			throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("ListCubeViews");
			writeList("CubeViews", cubeViewList);
			m_xmlResponse.submit();
		}
	}

	/**
	 * With no argument the full ADMIN_PRIVILEGES list is returned; the overload below returns only
	 * the given privilege text.
	 */
	@Override
	public void writeCheckUserPrivilegesResponse() throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("CheckUserPrivileges");
			m_xmlResponse
					.data("privileges",
							"AddDataSources|DeleteDataSources|AddServers|DeleteServers|AddCubeViews|EditCubeViews|DeleteCubeViews ");
			m_xmlResponse.submit();
		}
	}

	@Override
	public void writeCheckUserPrivilegesResponse(String aPrivilege)
			throws Exception {
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("CheckUserPrivileges");
			m_xmlResponse.data("privileges", aPrivilege);
			m_xmlResponse.submit();
		}
	}

	/**
	 * The form is read through SvDataSources as a txt file stream before the target is checked,
	 * and its text is written straight into the response, as in the cube view answer.
	 */
	@Override
	public void writeGetFormSliceResponse(String sessionId, String formXml)
			throws Exception {
		TimeMe tm = new TimeMe("XmlRequestResponse.writeGetFormSliceResponse");
		String grid = SvDataSources.getInstance().getFileStream(formXml, "txt");
		if (m_xmlResponse != null) {
			m_xmlResponse.startResponse("GetFormSlice");
			m_xmlResponse.getWriter().write(grid);
			m_xmlResponse.submit();
		}

		tm.print();
	}



  /**
   * Basic list: startList, the entries, then endList with the same name; how null data appears is
   * decided by XMLResponse.list.
   */
  @Override
  public void writeList(String name, String[] data) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startList(name);
      m_xmlResponse.list(data);
      m_xmlResponse.endList(name);
    }
  }
  
  /**
   * name1 and name2 go to startList ahead of the list name name3, and only name3 closes the list;
   * callers pass an attribute name and its value there, such as id and a number.
   */
  @Override
  public void writeList(String name1, String name2, String name3, String[] data) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startList(name1, name2, name3);
      m_xmlResponse.list(data);
      m_xmlResponse.endList(name3);
    }
  }
  
  /**
   * Two name and value pairs ahead of the list name name5, which alone closes the list.
   */
  @Override
  public void writeList(String name1, String name2, String name3,String name4,String name5, String[] data) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startList(name1, name2, name3, name4, name5);
      m_xmlResponse.list(data);
      m_xmlResponse.endList(name5);
    }
  }
  
  /**
   * Also forwards createEmptyIfArrayIsNull to XMLResponse.list to choose how a null array appears.
   */
  public void writeList(String name1, String name2, String name3,String name4,String name5, String[] data, boolean createEmptyIfArrayIsNull) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startList(name1, name2, name3, name4, name5);
      m_xmlResponse.list(data, createEmptyIfArrayIsNull);
      m_xmlResponse.endList(name5);
    }
  }

  /**
   * Writes the exception's code and message as an error and submits, which finishes the response.
   */
  @Override
  public void writeException(EssException eex) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.error(eex.getCode(), eex.getMessage());
      m_xmlResponse.submit();
    }
  }
  
  /**
   * Same as the EssException form but with the code from getErrcode.
   */
  @Override
  public void writeException(SmartViewException ex) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.error(ex.getErrcode(), ex.getMessage());
      m_xmlResponse.submit();
    }
  }
  
  @Override
  public void writeError(int errNum, String msg) throws Exception {
    if(m_xmlResponse != null) {
      m_xmlResponse.error(errNum, msg);
      m_xmlResponse.submit();
    }
  }
  
  /**
   * Logs every throwable first, then sorts it: a SmartSliceError is unwrapped to its actual
   * exception and written again, EssException and SmartViewException go to their own overloads,
   * OutOfMemoryError becomes code 10000 with the localized insufficient-memory message, and
   * anything else becomes code 10000 with its message.
   */
  @Override
  public void writeException(Throwable t) throws Exception
  {
    String message;
    
    EssLogger.writeException(t);
    
    if (t instanceof SmartSliceError) {
      writeException(((SmartSliceError)t).getActualException()); 
      return;
    } else if (t instanceof EssException) {
      writeException((EssException)t);
      return;
    } else if(t instanceof SmartViewException) {
      writeException((SmartViewException)t);
      return;
    }
    
    if (m_xmlResponse != null) {
      if (t instanceof java.lang.OutOfMemoryError) {
        m_xmlResponse.error(10000, MessageBundle.getMessage("INSUFFICIENT_MEMMORY_ERROR"));
        m_xmlResponse.submit();
        return; 
      } else {
        message = t.getMessage();

        if (message == null) {
          // For example a NullPointerException without a message is sent as Requested operation
          // failed. Error: java.lang.NullPointerException.
          message = "Requested operation failed. Error: "  + t.toString();
        }
      }
         
      m_xmlResponse.error(10000, message);
      m_xmlResponse.submit();
    }
  }
  
  /**
   * Maps dimension category codes 0 to 10 to the type names sent in EnumDims; an unknown code
   * reports INVALID_DIM_TYPE through writeException and returns the empty string.
   */
  private String getDimensionType(int type) throws Exception
  {
    String str = "";

    switch (type)
    {
    case 0:
      str = "None";
      break;

    case 1:
      str = "Accounts";
      break;

    case 2:
      str = "Time";
      break;

    case 3:
      str = "Country";
      break;

    case 4:
      str = "Type";
      break;

    case 5:
      str = "Currency_partition";
      break;

    case 6:
      str = "Attribute";
      break;

    case 7:
      str = "Attribute_Calc";
      break;

    case 8:
      str = "View";
      break;

    case 9:
      str = "CellProperties";
      break;
      
    case 10:
      str = "Sandbox";
      break;
      
    default:
      writeException(new EssException("INVALID_DIM_TYPE", 
          EssGlobalStrings.NOARGS, 5, 5));
      break;
    }
    
    return str;
  }  
  
  /**
   * Builds a one-line summary "{ k1=v1, k2=v2 }" with keys in sorted order, except that
   * ralnetiaRoundTripSeconds is moved to the end. For example, {b=2, ralnetiaRoundTripSeconds=0.5,
   * a=1} gives "{ a=1, b=2, ralnetiaRoundTripSeconds=0.5 }". Empty properties give "{  }". Every
   * key must be a String, or the cast below throws ClassCastException.
   */
  public static String getObjectString(Properties obj)
  {
    // The TreeMap sorts the keys, so the keys must be comparable with each other.
    TreeMap map = new TreeMap(obj);
    
    StringBuffer buf = new StringBuffer("{ ");
    
    boolean isResponseTimeSet = false;
    
    boolean isFirst = false;
    // isFirst becomes true once any pair has been written, and from then on a separator goes
    // before each further pair.
    for(Object key: map.keySet())
    {
      String s = (String)key;
      if(s.equals("ralnetiaRoundTripSeconds"))
      {
        isResponseTimeSet = true;
        continue;
      }
      else if(isFirst)
        buf.append(", ");
      else
        isFirst = true;
      buf.append(s + "=" + map.get(s));
    }
    // the round trip time always goes last
    if(isResponseTimeSet)
    {
      if(isFirst)
        buf.append(", ");
      buf.append("ralnetiaRoundTripSeconds=" + map.get("ralnetiaRoundTripSeconds"));
    }
    buf.append(" }");
    
    return buf.toString();
  }
  
  @Override
  public void writeMonitoringObject(Throwable t)
  {
  }
  
  @Override
  public void writeMonitoringObject(Properties obj)
  {
  }
  
  /**
   * Runs only when a timer exists and profiling is enabled: adds a REQUEST_COMPLETE stamp through
   * RalnetiaProvider and writes the timer's text as the profile element of the message that is
   * open. Callers place it just before submit.
   */
  private void writeProfile() throws SAXException
  {
    if(requestTime != null && TimeMe.isProfileEnabled())
    {
      TimeMe time = new TimeMe("REQUEST_COMPLETE");
      RalnetiaProvider.addTimeStamp(requestTime, "REQUEST_COMPLETE", time.getTime());
      m_xmlResponse.data("profile", requestTime.toString());
    }
  }
  
  /**
   * Returns the database note as a note element.
   */
  @Override
  public void writeDatabaseNote(String note) throws Exception 
  {  
    if (m_xmlResponse != null) {
      m_xmlResponse.startResponse("GetDatabaseNote");
      m_xmlResponse.data("note",note);
      m_xmlResponse.submit();
    }
  }
  
  /**
   * Builds a ConnectToProvider request rather than a response: user, password, languages, an
   * optional SSO token and the profile. Without a language the list holds the single entry EN;
   * otherwise SvUtil.getStringArray makes the list from the given text. A blank or whitespace-only
   * token is left out.
   */
  @Override
  public void writeConnectRequest(String user, String pwd, String lang, String sso) throws Exception
  {    
    TimeMe connectPerfTime = new TimeMe("XmlRequestResponse.writeConnectRequest");
    if(requestTime != null)
      requestTime.addTimeStamp("GENERATE_REQUEST", connectPerfTime.getTime());
    
    if (m_xmlResponse != null) {      
      m_xmlResponse.startRequest("ConnectToProvider");      
      m_xmlResponse.data("usr", user);
      
      m_xmlResponse.data("pwd", pwd);
      String[] langArray = {"EN"};
      if(lang != null)
      	langArray = SvUtil.getStringArray(lang);
      writeList("lngs", langArray); 
      
      if (sso != null && sso.trim().length() > 0) {
        m_xmlResponse.data("sso", sso);
      }
      writeProfile();
      m_xmlResponse.submit();
    }
    
    connectPerfTime.print();
    
  }

  /**
   * Logout request with only the session id.
   */
  @Override
  public void writeLogoutRequest(String sessId) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("Logout");      
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.submit();
    }
  }

  /**
   * Request with the session id, the server as srv, and the user and password as data elements.
   */
  @Override
  public void writeListAppsRequest(String sessId, String provider, String user, String password) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("ListApplications");     
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("srv", provider);      
      m_xmlResponse.data("usr", user);
      m_xmlResponse.data("pwd", password);
      m_xmlResponse.submit();
    }
  }

  /**
   * Request with the session id, server and application.
   */
  @Override
  public void writeListCubesRequest(String sessId, String provider, String application) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("ListCubes");      
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("srv", provider);      
      m_xmlResponse.data("app", application);
      m_xmlResponse.submit();
    }
  }

  /**
   * The SSO token is added only when it is non-blank, as in the connect request.
   */
  @Override
  public void writeOpenApplicationRequest(String sessId, String user, String password, String sso, String provider, String application) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("OpenApplication");     
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("usr", user);
      m_xmlResponse.data("pwd", password);
      if (sso != null && sso.trim().length() > 0) {
        m_xmlResponse.data("sso", sso);
      }
      m_xmlResponse.data("srv", provider);
      m_xmlResponse.data("app", application);
      m_xmlResponse.submit();
    }
  }

  /**
   * Request naming the server, application and cube to open.
   */
  @Override
  public void writeOpenCubeRequest(String sessId, String provider, String application, String cube) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("OpenCube");      
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("srv", provider);
      m_xmlResponse.data("app", application);
      m_xmlResponse.data("cube", cube);
      m_xmlResponse.submit();
    }
  }

  /**
   * The getAtts and alsTbl values are passed through as given.
   */
  @Override
  public void writeGetDefaultPOVRequest(String sessId, String getAtts, String alsTbl) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("GetDefaultPOV");     
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("getAtts", getAtts);
      m_xmlResponse.data("alsTbl", alsTbl);
      m_xmlResponse.submit();
    }
  }

  /**
   * A dimension listing is sent as a GetDefaultPOV request with getAtts 0 and alias table none.
   */
  @Override
  public void writelistDimensionsRequest(String sessId) throws Exception
  {
    writeGetDefaultPOVRequest(sessId,"0","none");
  }

  /**
   * EnumDims request with the session id and alias table.
   */
  @Override
  public void writeEnumDimensionsRequest(String sessId, String alsTbl) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("EnumDims");      
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("alsTbl", alsTbl);
      m_xmlResponse.submit();
    }
  }
  
  /**
   * Sends the preferences directly under the request, without a preferences element around them,
   * then the background POV dimensions in compact form. The preferences must be non-null, every
   * POV dimension needs a usage, and the session id must name a session that can be borrowed,
   * because writePreference reads its data source.
   */
  @Override
  public void writeDoGridDefaultRetrieveRequest(DefaultGrid dgrid) throws Exception {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("GetDefaultGrid");
      m_xmlResponse.data("sID", dgrid.getSessionID());

      writePreference(dgrid.getPreferences(), dgrid.getSessionID());
      m_xmlResponse.startElement("backgroundpov");
      Vector povDims = dgrid.getDims();
      if(povDims != null) {
        for(int i=0; i < povDims.size(); i++) {
          Dimension pov = (Dimension)povDims.elementAt(i);
          writePovDimension(pov);
        }
      }
      m_xmlResponse.endElement("backgroundpov");
      m_xmlResponse.submit();
    }
  }

  /**
   * Without a cube, the member element is named members and the cube is written as empty.
   */
  @Override
  public void writeExecuteQueryRequest(String sessId, QueryDescriptor qdesc) throws Exception
  {
    writeExecuteQueryRequest(sessId, "members", "", qdesc);
  }

  /**
   * With a cube, the member element is named mbrs.
   */
  @Override
  public void writeExecuteQueryRequest(String sessId, String cube, QueryDescriptor qdesc) throws Exception
  {
    writeExecuteQueryRequest(sessId, "mbrs", cube, qdesc);
  }

  /**
   * Writes the query: cube, preferences, then one row and one col element per descriptor with id,
   * dim and members, then povs with the first member as selectedMember and a hidden flag. The
   * preferences, rows, cols and povs must all be non-null.
   */
  @Override
  public void writeExecuteQueryRequest(String sessId, String elem, String cube, QueryDescriptor qdesc) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("ExecuteQuery");     
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("cube", cube);
      
      m_xmlResponse.startElement("preferences");
      writePreference(qdesc.getPreferences(), qdesc.getSessionID());
      m_xmlResponse.endElement("preferences");
            
      m_xmlResponse.startElement("rows");
      DimensionDescriptor d;
      Vector<DimensionDescriptor> rows = (Vector<DimensionDescriptor>)qdesc.getRows();
      for (final Iterator<DimensionDescriptor> it = rows.iterator(); it.hasNext(); ) {
        d = (DimensionDescriptor)it.next();
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "id", "", "", String.valueOf(d.getId()));
        attrs.addAttribute("", "dim", "", "", d.getDim());
        
        m_xmlResponse.startElement("row", attrs);

        // prefer the extended member list when it is set
        String memberStrArr[] = d.getMembersEx();
        if(memberStrArr == null)
          memberStrArr = d.getMembers();
        
        m_xmlResponse.data(elem, SvUtil.getSeperatedString(memberStrArr));
        
        m_xmlResponse.endElement("row");
      }
      m_xmlResponse.endElement("rows");
      
      m_xmlResponse.startElement("cols");
      DimensionDescriptor d1;
      Vector<DimensionDescriptor> cols = (Vector<DimensionDescriptor>)qdesc.getCols();
      for (final Iterator<DimensionDescriptor> it = cols.iterator(); it.hasNext(); ) {
        d1 = (DimensionDescriptor)it.next();
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "id", "", "", String.valueOf(d1.getId()));
        attrs.addAttribute("", "dim", "", "", d1.getDim());
        
        m_xmlResponse.startElement("col", attrs);

        // prefer the extended member list when it is set
        String memberStrArr[] = d1.getMembersEx();
        if(memberStrArr == null)
          memberStrArr = d1.getMembers();
        
        m_xmlResponse.data(elem, SvUtil.getSeperatedString(memberStrArr));
        
        m_xmlResponse.endElement("col");
      }
      m_xmlResponse.endElement("cols");

      DimensionDescriptor d2;

      // write all POVs
      Vector<DimensionDescriptor> povs = (Vector<DimensionDescriptor>)qdesc.getPovs();
      m_xmlResponse.startElement("povs");

      for (Iterator<DimensionDescriptor> it = povs.iterator(); it.hasNext(); ) {
        d2 = (DimensionDescriptor)it.next();
        AttributesImpl attrs = new AttributesImpl();
        attrs.addAttribute("", "dim", "", "", d2.getDim());
        // getMembers()[0] throws for an empty member array, so each POV descriptor needs at least
        // one member.
        attrs.addAttribute("", "selectedMember", "", "", d2.getMembers()[0]);
        attrs.addAttribute("", "hidden", "", "", d2.isHidden() ? "1" : "0");
        
        m_xmlResponse.startElement("pov", attrs);

        String memberStr = SvUtil.getSeperatedString(d2.getMembers());
         
        m_xmlResponse.data(elem, memberStr);
        m_xmlResponse.endElement("pov");
      }
      m_xmlResponse.endElement("povs");

      Vector pageDims = new Vector();
      
      if(pageDims.size() > 0)
      {
        m_xmlResponse.startElement("pages");

        for (int i=0; i<pageDims.size(); i++)
        {
          d2 = (DimensionDescriptor)pageDims.elementAt(i);
          AttributesImpl attrs = new AttributesImpl();
          attrs.addAttribute("", "dim", "", "", d2.getDim());
          attrs.addAttribute("", "selectedMember", "", "", d2.getMembers()[0]);
          m_xmlResponse.startElement("page", attrs);
          m_xmlResponse.data(elem, SvUtil.getSeperatedString(d2.getMembers()));
          m_xmlResponse.endElement("page");   
        }

        m_xmlResponse.endElement("pages");      
      }
      
      m_xmlResponse.submit();
    }
  }

  /**
   * Copies the fields of the EnumMembersIn into an EnumChildren request; the five-string overload
   * below writes the same elements.
   */
  @Override
  public void writeEnumChildrenRequest(EnumMembersIn re) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("EnumChildren");      
      m_xmlResponse.data("sID", re.getsID());
      m_xmlResponse.data("dim", re.getDim());
      m_xmlResponse.data("parent", re.getParent());
      m_xmlResponse.data("getAtts", re.getGetAtts());
      m_xmlResponse.data("alsTbl", re.getAlsTbl());
      m_xmlResponse.submit();
    }
  }

  /**
   * Encodes the filter as a memberFilter element holding the filter name and one arg element per
   * argument row, with index 0 of the row as the id attribute and index 1 as the text. The filter
   * must be non-null.
   */
  @Override
  public void writeEnumMemberRequest(EnumMembersIn re) throws Exception {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("EnumMembers");      
      m_xmlResponse.data("sID", re.getsID());
      m_xmlResponse.data("dim", re.getDim());

      m_xmlResponse.startElement("memberFilter");
      Filter f = re.getFilter();
      AttributesImpl attrs = new AttributesImpl();
      attrs.addAttribute("", "name", "", "", f.getName());
      m_xmlResponse.startElement("filter", attrs);
      String[][] args = f.getArgs();
      if(args != null) {
        for(int i=0; i < args.length; i++) {
          AttributesImpl attr = new AttributesImpl();
          attr.addAttribute("", "id", "", "", args[i][0]);
          m_xmlResponse.dataElement("arg", attr, args[i][1]);
        }
      }
      m_xmlResponse.endElement("filter");
      m_xmlResponse.endElement("memberFilter");

      m_xmlResponse.data("getAtts", re.getGetAtts());
      m_xmlResponse.data("alsTbl", re.getAlsTbl());
      m_xmlResponse.data("allGenerations", re.getAllGenerations()); 
      m_xmlResponse.submit();
    }

  }

  /**
   * Same request as the EnumMembersIn form, built from separate values.
   */
  @Override
  public void writeEnumChildrenRequest(String sessId, String dim, String parent, String getAtts, String alsTbl) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("EnumChildren");      
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("dim", dim);
      m_xmlResponse.data("parent", parent);
      m_xmlResponse.data("getAtts", getAtts);
      m_xmlResponse.data("alsTbl", alsTbl);
      m_xmlResponse.submit();
    }
  }

  /**
   * Asks for the capability lists that the supported-operations writers answer.
   */
  @Override
  public void writeGetAvailableServices(String sessId) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("GetAvailableServices");      
      m_xmlResponse.data("sID", sessId);      
      m_xmlResponse.submit();
    }
  }

  @Override
  public void writeDefaultCubeView(String sessId) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("GetDefaultCubeView");      
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.submit();
    }
  }

  /**
   * Writes the same GetDefaultPOV request as writeGetDefaultPOVRequest.
   */
  @Override
  public void writeDeafaultPOV(String sessId, String getAtts, String alsTbl) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("GetDefaultPOV");     
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("getAtts", getAtts);
      m_xmlResponse.data("alsTbl", alsTbl);
      m_xmlResponse.submit();
    }
  }

  /**
   * The member names go as an mbrs list, followed by the alias table.
   */
  @Override
  public void writeQueryMembers(String sessId, String[] names, String alsTbl) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("QueryMembers");    
      m_xmlResponse.data("sID", sessId);
      writeList("mbrs", names);
      m_xmlResponse.data("alsTbl", alsTbl);
      m_xmlResponse.submit();
    }
  }

  /**
   * Lists documents of the given type in the given folder.
   */
  @Override
  public void writeListDocumentsRequest(String sessId, String type, String folder) throws Exception
  {
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("ListDocuments");      
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("type", type);
      m_xmlResponse.data("folder", folder);
      m_xmlResponse.submit();
    }
  }
  /**
   * The cube is set on the grid object itself before writing; the request goes out as WriteBack,
   * which differs in case from the Writeback response name.
   */
  @Override
  public void writeWriteBackRequest(String sessId, String requestName, String cube, Grid grid) throws Exception {
    grid.setCube(cube);
    writeGridRequest("WriteBack", sessId, requestName, grid);
  }
  
  /**
   * Same as the write-back request but named SaveGrid.
   */
  @Override
  public void writeSaveGridRequest(String sessId, String requestName, String cube, Grid grid) throws Exception {
    grid.setCube(cube);
    writeGridRequest("SaveGrid", sessId, requestName, grid);
  }

  /**
   * Requests an SSO token for the session.
   */
  @Override
  public void writeGetSSOTokenRequest(String sessId) throws Exception{
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("GetSSOToken");
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.submit();
    }
    
  }

  /**
   * Requests the roles of the session's user.
   */
  @Override
  public void writeGetRolesRequest(String sessId) throws Exception{
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest("GetRoles");
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.submit();
    }
    
  }
  
  /**
   * Requests the alias tables of the session.
   */
  @Override
  public void writeEnumAliasTablesRequest(String sessId) throws Exception
  {
    if(m_xmlResponse != null) {
      m_xmlResponse.startRequest("EnumAliasTables");
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.submit();
    }
  }

  /**
   * Request form of the grid writer: stamp, session id, a preferences element, the grid, then the
   * profile. The preferences element sits directly under the request, and writeGrid adds another
   * one inside the grid element. A null grid goes through writeException.
   */
  private void writeGridRequest(String requestName, String sessionId, String requestTag, Grid grid) throws Exception {
    
    TimeMe grdTime = new TimeMe("XmlRequestResponse.writeGridResponse");
    if(requestTime != null)
      requestTime.addTimeStamp("GENERATE_RESPONSE", grdTime.getTime());
    
    if(grid == null) {
      writeException(new EssException("NULL_GRID", EssGlobalStrings.NOARGS, 5, 5));
    }
    
    if (m_xmlResponse != null) {
      m_xmlResponse.startRequest(requestName);     
      m_xmlResponse.data("sID", sessionId);

      if(grid != null)
      {
        m_xmlResponse.startElement("preferences");
        Preference p = grid.getPreferences();
        if(p != null) {
          writePreference(p, sessionId);
        }
        m_xmlResponse.endElement("preferences");
        writeGrid(sessionId, grid);
      }
      writeProfile();
      m_xmlResponse.submit();
    }
    grdTime.print();
  }
  
  /**
   * Names the form whose properties are requested.
   */
  @Override
  public void writeGetFormPropertiesRequest(String sessId, String formName) throws Exception {
    if(m_xmlResponse != null) {
      m_xmlResponse.startRequest("GetFormProperties");
      m_xmlResponse.data("sID", sessId);
      m_xmlResponse.data("name", formName);
      m_xmlResponse.submit();
    }
  }



    /**
     * Sends the cube, a name, and the dimension, member and alias table taken from memberIn.
     */
    @Override
    public void writeFindMemberRequest(String sessionId, FindMemberIn memberIn, String cube, String name)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startRequest("FindMember");
            m_xmlResponse.data("sID", sessionId);
            m_xmlResponse.data("cube", cube);
            m_xmlResponse.data("name", name);
            m_xmlResponse.data("dim", memberIn.getDim());
            m_xmlResponse.data("mbr", memberIn.getMbr());
            m_xmlResponse.data("alsTbl", memberIn.getAlsTbl());
            m_xmlResponse.submit();
        }
    }

    /**
     * Same shape as the ListAppsForUser request under GetGlobalRoles, with the SSO token only when
     * non-blank.
     */
    @Override
    public void writeGetGlobalRolesRequest(String sessionId, String user, String passwd, String sso)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startRequest("GetGlobalRoles");
            m_xmlResponse.data("sID", sessionId);
            m_xmlResponse.data("usr", user);
            m_xmlResponse.data("pwd", passwd);
            if (sso != null && sso.trim().length() > 0)
                m_xmlResponse.data("sso", sso);
            m_xmlResponse.submit();
        }
    }

    /**
     * User and password are sent as data elements, and the SSO token only when non-blank.
     */
    @Override
    public void writeListAppsForUserRequest(String sessionId, String user, String passwd, String sso)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startRequest("ListAppsForUser");
            m_xmlResponse.data("sID", sessionId);
            m_xmlResponse.data("usr", user);
            m_xmlResponse.data("pwd", passwd);
            if (sso != null && sso.trim().length() > 0)
                m_xmlResponse.data("sso", sso);
            m_xmlResponse.submit();
        }
    }

    /**
     * Each variable becomes a variable element with upper-case fields; a null array gives an empty
     * variables element.
     */
    @Override
    public void writeSAPVariabels(SAPVariable vars[])
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetSAPVariables");
            m_xmlResponse.startElement("variables");
            if (vars != null)
            {
                int size = vars.length;
                for (int i = 0; i < size; i++)
                    writeVariable(i, vars[i]);

            }
            m_xmlResponse.endElement("variables");
            m_xmlResponse.submit();
        }
    }

    private void writeVariables(SAPVariable vars[])
        throws Exception
    {
        m_xmlResponse.startElement("variables");
        if (vars != null)
        {
            int size = vars.length;
            for (int i = 0; i < size; i++)
                writeVariable(i, vars[i]);

        }
        m_xmlResponse.endElement("variables");
    }

    /**
     * Numeric getters are turned into text by joining them to an empty string; var must be
     * non-null.
     */
    private void writeVariable(int i, SAPVariable var)
        throws Exception
    {
        m_xmlResponse.startElement("variable");
        m_xmlResponse.data("APP_NAME", var.getAppName());
        m_xmlResponse.data("CUBE_NAME", var.getDbName());
        m_xmlResponse.data("VAR_NAME", var.getName());
        m_xmlResponse.data("VAR_CAPTION", var.getCaption());
        m_xmlResponse.data("VAR_UID", var.getUID());
        m_xmlResponse.data("VAR_ORDINAL", "" + var.getOrdinal());
        m_xmlResponse.data("VAR_TYPE", "" + var.getType());
        m_xmlResponse.data("VAR_DATA_TYPE", "" + var.getDataType());
        m_xmlResponse.data("CHR_MAX_LEN", "" + var.getCharMaxLength());
        m_xmlResponse.data("VAR_PROC_TYPE", "" + var.getProcessingType());
        m_xmlResponse.data("VAR_SELEC_TYPE", "" + var.getSelectionType());
        m_xmlResponse.data("VAR_ENTRY_TYPE", "" + var.getEntryType());
        m_xmlResponse.data("REF_DIM", var.getReferenceDim());
        m_xmlResponse.data("REF_HRY", var.getReferenceHierarchy());
        m_xmlResponse.data("DFLT_LOW_CAP", var.getDefaultLowCaption());
        m_xmlResponse.data("DFLT_HIGH_CAP", var.getDefaultHighCaption());
        m_xmlResponse.endElement("variable");
    }

    /**
     * Writes every smart list as an enumeration with its name as both id and name; the same texts
     * serve as names and labels, the ids as vals, followed by the missing and out-of-range labels.
     * A null vector gives an empty enumerations element. It must be called inside an open
     * response, as writeSlice does.
     */
    @Override
    public void writeSmartListEnumsResponse(Vector smartListEnums)
        throws Exception
    {
        m_xmlResponse.startElement("enumerations");
        String smartListTxts[] = null;
        int listLen = smartListEnums != null ? smartListEnums.size() : 0;
        for (int i = 0; i < listLen; i++)
        {
            SmartListEnumeration list = (SmartListEnumeration)smartListEnums.get(i);
            AttributesImpl attributes = new AttributesImpl();
            attributes.addAttribute("", "id", "", "", list.getSmartListName());
            attributes.addAttribute("", "name", "", "", list.getSmartListName());
            m_xmlResponse.startElement("enumeration", attributes);
            smartListTxts = list.getEnumTxts();
            writeList("names", smartListTxts);
            writeList("labels", smartListTxts);
            writeList("vals", list.getEnumIds());
            m_xmlResponse.data("missingLabel", list.getMissingText());
            m_xmlResponse.data("gridMissingLabelType", list.getOutOfRangeText());
            m_xmlResponse.endElement("enumeration");
        }

        m_xmlResponse.endElement("enumerations");
    }

    /**
     * The member array of the first key in the map's iteration order sets the cap, and every key's
     * member list is cut to that length. For example with two members under the first key and
     * three under another, the second list is written with its first two. hmIndepMbrs must be
     * non-empty, with String keys and String array values.
     */
    @Override
    public void writeGetVADimsWithAssocIndepMbrs(String sessionId, ArrayList dimsWithType, HashMap hmIndepMbrs)
        throws Exception
    {
        int maxIndepMbrs = 0;
        String astTmp[] = (String[])((String[])(String[])hmIndepMbrs.get(((String[])(String[])hmIndepMbrs.keySet().toArray(new String[0]))[0]));
        boolean overflow = false;
        if (astTmp != null)
            maxIndepMbrs = astTmp.length;
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("getVADimsWithAssocIndepMbrs");
            m_xmlResponse.data("sID", sessionId);
            m_xmlResponse.data("overflow", overflow ? String.valueOf(maxIndepMbrs) : "0");
            m_xmlResponse.startElement("VADimList");
            for (int i = 0; i < dimsWithType.size(); i++)
            {
                VADimsWithType vaDimsTyp = (VADimsWithType)dimsWithType.get(i);
                AttributesImpl attributes = new AttributesImpl();
                attributes.addAttribute("", "name", "", "", vaDimsTyp.getVarAttrNAme());
                m_xmlResponse.startElement("VADim", attributes);
                writeList("assocIDName", vaDimsTyp.getVADims());
                writeList("assocIDType", vaDimsTyp.getType());
                m_xmlResponse.endElement("VADim");
            }

            m_xmlResponse.endElement("VADimList");
            m_xmlResponse.startElement("IndepMbrsList");
            String dimTmp[] = (String[])((String[])(String[])hmIndepMbrs.keySet().toArray(new String[0]));
            String indpMbrs[] = null;
            String finalIndepMbrs[] = null;
            for (int i = 0; i < dimTmp.length; i++)
            {
                indpMbrs = (String[])(String[])hmIndepMbrs.get(dimTmp[i]);
                finalIndepMbrs = indpMbrs;
                if (indpMbrs != null && indpMbrs.length > maxIndepMbrs)
                    finalIndepMbrs = Arrays.copyOfRange(indpMbrs, 0, maxIndepMbrs);
                writeList("dim", dimTmp[i], "IndepMbrs", finalIndepMbrs);
            }

            m_xmlResponse.endElement("IndepMbrsList");
            m_xmlResponse.submit();
        }
    }

    /**
     * A null type means Reality, matched ignoring case, which gives an empty perspective element.
     * Any other type opens a perspective element with one VADim list per VAPerspective, tagged
     * with its name.
     */
    @Override
    public void writePerspective(String perspectiveType, Vector vaPerspectiveInfo)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            String perspectiveType_local = "Reality";
            if (perspectiveType != null)
                perspectiveType_local = perspectiveType;
            AttributesImpl attributes = new AttributesImpl();
            attributes.addAttribute("", "type", "", "", perspectiveType_local);
            if (perspectiveType_local.equalsIgnoreCase("Reality"))
                m_xmlResponse.emptyElement("perspective", attributes);
            else
            {
                m_xmlResponse.startElement("perspective", attributes);
                if (vaPerspectiveInfo != null)
                {
                    for (int i = 0; i < vaPerspectiveInfo.size(); i++)
                    {
                        VAPerspective vaPerspect = (VAPerspective)vaPerspectiveInfo.get(i);
                        writeList("name", vaPerspect.getVaName(), "VADim", vaPerspect.getAssocIndepMbrList());
                    }

                }
                m_xmlResponse.endElement("perspective");
            }
        }
    }

    /**
     * Grid answer to ExecuteGrid through the shared grid writer.
     */
    @Override
    public void writeExecuteGridResponse(String sessionId, Grid grid)
        throws Exception
    {
        TimeMe tm = new TimeMe("XmlRequestResponse.writeExecuteGridResponse");
        writeGridResponse("ExecuteGrid", sessionId, grid);
        tm.print();
    }

    /**
     * Reorders the first seven values of each row to positions 6, 4, 0, 1, 2, 3, 5 before writing
     * the row as a dips list. For example 10, 11, 12, 13, 14, 15, 16 becomes 16, 14, 10, 11, 12,
     * 13, 15. Each row needs at least seven entries, and positions past the seventh stay null in
     * the written array.
     */
    public void writeDIPSInfoResponce(int dipsInfo[][])
        throws Exception
    {
        if (dipsInfo != null)
        {
            m_xmlResponse.startElement("dipsInfo");
            if (dipsInfo.length > 0)
            {
                for (int i = 0; i < dipsInfo.length; i++)
                {
                    String dipsInfo_b[] = new String[dipsInfo[i].length];
                    dipsInfo_b[0] = "" + dipsInfo[i][6];
                    dipsInfo_b[1] = "" + dipsInfo[i][4];
                    dipsInfo_b[2] = "" + dipsInfo[i][0];
                    dipsInfo_b[3] = "" + dipsInfo[i][1];
                    dipsInfo_b[4] = "" + dipsInfo[i][2];
                    dipsInfo_b[5] = "" + dipsInfo[i][3];
                    dipsInfo_b[6] = "" + dipsInfo[i][5];
                    writeList("dips", dipsInfo_b);
                }

            }
            m_xmlResponse.endElement("dipsInfo");
        }
    }

    /**
     * Writes errors, descriptions and member names as three lists; out must be non-null.
     */
    @Override
    public void writeGetDescriptionsResponse(DescriptionOut out)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetDescriptions");
            writeList("metadataErrors", out.getMetadataErrors());
            writeList("descriptions", out.getDescriptions());
            writeList("mbrs", out.getMembers());
            m_xmlResponse.submit();
        }
    }

    /**
     * The member combinations go as a vals list inside a MemberCombination element.
     */
    @Override
    public void writeMemberCombinationResponse(String memberCombinations[])
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetMemberCombination");
            m_xmlResponse.startElement("MemberCombination");
            writeList("vals", memberCombinations);
            m_xmlResponse.endElement("MemberCombination");
            m_xmlResponse.submit();
        }
    }

    /**
     * The member combination is written first, then every LRO; vctVals must be non-null.
     */
    @Override
    public void writeListLROsResponse(Vector vctVals, String memberCombination[])
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("ListLROs");
            m_xmlResponse.startElement("MemberCombination");
            writeList("vals", memberCombination);
            m_xmlResponse.endElement("MemberCombination");
            writeLRO(vctVals);
            m_xmlResponse.submit();
        }
    }

    /**
     * Vector form: wraps each LRO in a shared LROs element.
     */
    private void writeLRO(Vector vLros)
        throws Exception
    {
        m_xmlResponse.startElement("LROs");
        for (int i = 0; i < vLros.size(); i++)
        {
            writeLRO((LRO)vLros.elementAt(i));
        }

        m_xmlResponse.endElement("LROs");
    }

    /**
     * The LRO add, update and delete answers carry only their response name.
     */
    @Override
    public void writeAddLROResponse()
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("AddLRO");
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeUpdateLROResponse()
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("UpdateLRO");
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeDeleteLROResponse()
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("DeleteLRO");
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeDeleteAllLROsResponse()
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("DeleteAllLROs");
            m_xmlResponse.submit();
        }
    }

    @Override
    public void writeGetLROResponse(LRO lro)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("GetLRO");
            writeLRO(lro);
            m_xmlResponse.submit();
        }
    }

    /**
     * Writes only the grid, with no sID, profile or warning message; grid must be non-null.
     */
    @Override
    public void writeDrillAcrossResponse(String sessionId, Grid grid)
        throws Exception
    {
        if (m_xmlResponse != null)
        {
            m_xmlResponse.startResponse("DrillAcross");
            writeGrid(sessionId, grid);
            m_xmlResponse.submit();
        }
    }

    /**
     * Null attributes are sent as empty strings. The file is written in its Base64 form only when
     * one is attached, and a LinkedPartition adds its user, password, host, application and cube.
     */
    private void writeLRO(LRO lro)
        throws Exception
    {
        if (lro != null)
        {
            AttributesImpl attributes = new AttributesImpl();
            attributes.addAttribute("", "id", "", "", lro.getId() != null ? lro.getId() : "");
            attributes.addAttribute("", "type", "", "", lro.getType() != null ? lro.getType() : "");
            attributes.addAttribute("", "usr", "", "", lro.getUser() != null ? lro.getUser() : "");
            attributes.addAttribute("", "modified", "", "", lro.getModified() != null ? lro.getModified() : "");
            m_xmlResponse.startElement("LRO", attributes);
            m_xmlResponse.data("name", lro.getName());
            m_xmlResponse.data("description", lro.getDescription());
            if (lro.getFile() != null)
                m_xmlResponse.data("file", lro.getFileBase64());
            if (lro instanceof LinkedPartition)
            {
                LinkedPartition lp = (LinkedPartition)lro;
                m_xmlResponse.data("user", lp.getUserName());
                m_xmlResponse.data("pwd", lp.getPassword());
                m_xmlResponse.data("server", lp.getOlapHostName());
                m_xmlResponse.data("app", lp.getAppName());
                m_xmlResponse.data("cube", lp.getCubeName());
            }
            m_xmlResponse.endElement("LRO");
        }
    }

    /**
     * Writes one property list with a single value per member property, keyed by its display name,
     * in a fixed order. Currency fields appear only for a non-zero conversion type, time-balance
     * fields only for a non-zero time-balance option, and attribute fields only for category 6,
     * which getDimensionType names Attribute. Aliases and attribute links are grouped in their own
     * property element. A null mbrProp writes nothing.
     */
    @Override
    public void writeGetMemberInfo(String sessionId, MemberInfo memberInfo)
        throws Exception
    {
        EssMemberProperties mbrProp = memberInfo.mbrProp;
        if (mbrProp != null)
        {
            m_xmlResponse.startResponse("GetMemberInformation");
            writeList("name", "Name", "property", new String[] {
                mbrProp.szMember
            });
            writeList("name", "Dim", "property", new String[] {
                mbrProp.szDimName
            });
            writeList("name", "Level", "property", new String[] {
                "" + mbrProp.usLevel
            });
            writeList("name", "Generation", "property", new String[] {
                "" + mbrProp.usGen
            });
            writeList("name", "Formula", "property", new String[] {
                mbrProp.formula
            });
            writeList("name", "Comment", "property", new String[] {
                mbrProp.szComment
            });
            writeList("name", "Udas", "property", mbrProp.udas);
            writeList("name", "ParentMbrName", "property", new String[] {
                mbrProp.ParentMbrName
            });
            writeList("name", "ChildMbrName", "property", new String[] {
                mbrProp.ChildMbrName
            });
            writeList("name", "PrevMbrName", "property", new String[] {
                mbrProp.PrevMbrName
            });
            writeList("name", "NextMbrName", "property", new String[] {
                mbrProp.NextMbrName
            });
            writeList("name", "Member", "property", new String[] {
                "" + mbrProp.hMbr
            });
            writeList("name", "Consolidation", "property", new String[] {
                "" + mbrProp.usConsolidation
            });
            writeList("name", "IsTwoPassCalcMbr", "property", new String[] {
                "" + mbrProp.fTwoPass
            });
            writeList("name", "IsExpenseMbr", "property", new String[] {
                "" + mbrProp.fExpense
            });
            if (mbrProp.usConversion != 0)
            {
                writeList("name", "CurrencyConversionType", "property", new String[] {
                    "" + mbrProp.usConversion
                });
                writeList("name", "CurrencyCategory", "property", new String[] {
                    mbrProp.szCurMember
                });
            }
            if (mbrProp.usTimeBalance != 0)
            {
                writeList("name", "TimeBalanceOption", "property", new String[] {
                    "" + mbrProp.usTimeBalance
                });
                writeList("name", "TimeBalanceSkipOption", "property", new String[] {
                    "" + mbrProp.usSkip
                });
            }
            writeList("name", "ShareOption", "property", new String[] {
                "" + mbrProp.usShare
            });
            writeList("name", "StorageType", "property", new String[] {
                "" + mbrProp.usStorage
            });
            writeList("name", "Category", "property", new String[] {
                "" + mbrProp.usCategory
            });
            writeList("name", "StorageCategory", "property", new String[] {
                "" + mbrProp.usStorageCategory
            });
            writeList("name", "ChildCount", "property", new String[] {
                "" + mbrProp.ulChildCount
            });
            writeList("name", "Attributed", "property", new String[] {
                "" + mbrProp.fAttributed
            });
            writeList("name", "RelDescendantPresent", "property", new String[] {
                "" + mbrProp.isRelDesc
            });
            writeList("name", "RelPartitionEnabled", "property", new String[] {
                "" + mbrProp.isRelPartEnabled
            });
            writeList("name", "MbrNumber", "property", new String[] {
                "" + mbrProp.mbrNumber
            });
            writeList("name", "DimNumber", "property", new String[] {
                "" + mbrProp.dimNumber
            });
            writeList("name", "DefaultAlias", "property", new String[] {
                mbrProp.defaultAlias
            });
            writeList("name", "IndependentDim", "property", new String[] {
                "" + mbrProp.fIndependentDim
            });
            writeList("name", "HierarchyType", "property", new String[] {
                "" + mbrProp.ucHierarchyType
            });
            writeList("name", "DimSolveOrder", "property", new String[] {
                "" + mbrProp.ucDimSolveOrder
            });
            writeList("name", "SolveOrder", "property", new String[] {
                "" + mbrProp.ucSolveOrder
            });
            writeList("name", "LastFormula", "property", new String[] {
                mbrProp.lastFormula
            });
            writeList("name", "UniqueName", "property", new String[] {
                mbrProp.szUniqueName
            });
            writeList("name", "IsDuplicateName", "property", new String[] {
                "" + mbrProp.fNonUniqueName
            });
            writeList("name", "MemberId", "property", new String[] {
                mbrProp.szMemberId
            });
            writeList("name", "OrigMember", "property", new String[] {
                mbrProp.szOrigMember
            });
            writeList("name", "IsFlowType", "property", new String[] {
                "" + mbrProp.fFlow
            });
            writeList("name", "AggLevel", "property", new String[] {
                "" + mbrProp.aggLevel
            });
            writeList("name", "FormatString", "property", new String[] {
                mbrProp.szFormatString
            });
            if (mbrProp.usCategory == 6)
            {
                writeList("name", "AttributeType", "property", new String[] {
                    "" + mbrProp.Attribute[0]
                });
                writeList("name", "AttrAssocnLevel", "property", new String[] {
                    "" + mbrProp.attrAssocnLevel
                });
                // Written only for storage category 15.
                if (mbrProp.usStorageCategory == 15)
                    writeList("name", "LinkedAttrAttachLevel", "property", new String[] {
                        "" + mbrProp.linkedAttrAttachLevel
                    });
            }
            if (mbrProp.aliases != null && mbrProp.aliases.length > 0)
            {
                AttributesImpl attributes = new AttributesImpl();
                attributes.addAttribute("", "name", "", "", "Aliases");
                m_xmlResponse.startElement("property", attributes);
                writeList("name", "AliasNames", "property", mbrProp.aliases);
                writeList("name", "AliasTables", "property", memberInfo.correspAliasTables);
                m_xmlResponse.endElement("property");
            }
            if (mbrProp.fAttributed)
            {
                AttributesImpl attributes = new AttributesImpl();
                attributes.addAttribute("", "name", "", "", "Attributes");
                m_xmlResponse.startElement("property", attributes);
                // attributesInfo rows are read as member, dimension and type, so each row needs
                // three entries, and the array must be set whenever fAttributed is true.
                String attrMbr[] = new String[memberInfo.attributesInfo.length];
                String attrDim[] = new String[memberInfo.attributesInfo.length];
                String attrType[] = new String[memberInfo.attributesInfo.length];
                for (int i = 0; i < memberInfo.attributesInfo.length; i++)
                {
                    attrMbr[i] = memberInfo.attributesInfo[i][0];
                    attrDim[i] = memberInfo.attributesInfo[i][1];
                    attrType[i] = memberInfo.attributesInfo[i][2];
                }

                writeList("name", "AttributeMbrs", "property", attrMbr);
                writeList("name", "AttributeDims", "property", attrDim);
                writeList("name", "AttributeTypes", "property", attrType);
                m_xmlResponse.endElement("property");
            }
            m_xmlResponse.submit();
        }
    }

    /**
     * Writes three parallel lists, the members in the POV, their solve orders and their
     * operations, each tagged with a heading that includes literal quotes, followed by the result.
     * A null dataCellInfo writes nothing.
     */
    @Override
    public void writeGetDataCellInfo(String sessionId, DataCellInfo dataCellInfo)
        throws Exception
    {
        if (dataCellInfo != null)
        {
            m_xmlResponse.startResponse("GetDataCellInformation");
            m_xmlResponse.startElement("SolveOrderInfo");
            writeList("display", "\"Member in POV\"", "dynamicMbrPOV", dataCellInfo.members);
            writeList("display", "\"Solve Order\"", "solveOrder", dataCellInfo.solveOrders);
            writeList("display", "\"Operation\"", "operation", dataCellInfo.aggregations);
            m_xmlResponse.endElement("SolveOrderInfo");
            m_xmlResponse.data("result", dataCellInfo.result);
            m_xmlResponse.submit();
        }
    }
}
