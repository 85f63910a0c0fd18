package com.ralnetia.smartview.xml;

import com.ralnetia.smartview.jconnector.IResponse;
import com.ralnetia.smartview.util.TimeMe;

/**
 * Holds the XML response, the request timer and the shared string constants
 * used to build and read XML request and response messages.
 */
public class XmlRequestResponse implements IResponse
{
    /**
     * Starts as null, since no constructor is declared, so any reader of this field must handle a
     * response that has not been set yet.
     */
    private XMLResponse m_xmlResponse;
    /**
     * Starts as null, so code reading the request timer must handle the case where timing was
     * never started for this request.
     */
    private TimeMe requestTime = null;
    // Tags
    public static final String  TAG_START        = "<";
    /**
     * TAG_START, TAG_END and TAG_CLOSE are joined by plain string concatenation, so element names
     * passed between them must already be valid XML names. For example, TAG_START + SERVER +
     * TAG_END gives "<srv>" and TAG_CLOSE + SERVER + TAG_END gives "</srv>".
     */
    public static final String  TAG_END          = ">";
    public static final String  TAG_CLOSE        = "</";
    public static final String  BLANK            = " ";
    /**
     * An attribute is built as BLANK + name + ATTR_QUOTE_BEGIN + value + ATTR_QUOTE. For example,
     * " " + NAME + "=\"" + "x" + "\"" gives ` name="x"`, which sits between the tag name and
     * TAG_END.
     */
    public static final String  ATTR_QUOTE_BEGIN = "=\"";
    public static final String  ATTR_QUOTE       = "\"";
    // Boolean Possible values
    public static final String  YES              = "1";
    /**
     * Booleans travel as the digits "1" (YES) and "0" (NO), not as "true" and "false". Code
     * parsing them must compare against these strings.
     */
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
    /**
     * Holds the same string, "details", as DETAILS. A reader looking up "details" cannot tell from
     * the name alone which of the two constants produced it.
     */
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
 
    /**
     * Holds the same string, "values", as the private VALUES constant. Both constants map to one
     * element name on the wire.
     */
    public static final String COMBO_VALUES = "values" ;
    public static final String COMBO_ACTUAL_VALUES = "actualValues";
    
    // Elements for Connect Response
    public static final String  CONNECT          = "connect";
    public static final String  RES_CONNECT_TO_PROVIDER = "ConnectToProvider";
    public static final String  PROVIDER           = "provider";
    /**
     * Holds the same string, "display", as DISPLAY. Changing one of them does not change the
     * other, so the two can drift apart.
     */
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
    /**
     * Holds the same string, "message", as MESSAGE.
     */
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
    /**
     * Holds the same string, "GetDefaultPOV", as DEFAULTPOV. Both constants name one request.
     */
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
    /**
     * Holds the same string, "dim", as PARAM_DIM.
     */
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
    /**
     * This exact spelling also appears inside NON_CLUSTER_FUNCTIONS. If this value changes, that
     * list must change with it.
     */
    public static final String CALCULATE = "calculate";
    
    //Freeform 
    public static final String PROCESS_FREEFORMGRID = "ProcessFreeFormGrid";
    public static final String GRID_TYPE = "gridLayoutType";
    public static final String DTURL = "dtURL";
    
    
    // Params for Views
    public static final String  SLICE              = "slice";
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
    /**
     * Holds the same string, "filter", as FILTER.
     */
    public static final String  PARAM_FILTER          = "filter";
    public static final String  ENUM_DIMS             = "EnumDims";
    public static final String  ENUM_CHILDREN         = "EnumChildren";
    /**
     * Holds the same string, "mbrs", as MEMBERS. Case matters here too: "mbrs" and "Mbrs" would be
     * different element names.
     */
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
    /**
     * The two hierarchy attribute values are distinct bits, so both fit in one int: ATTRIB_DIMTOP
     * | ATTRIB_ZOOMINABLE = 1 | 2 = 3. Any new value must take the next unused bit, which is 4, so
     * it does not overlap these two.
     */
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
      * This is a '|'-separated list with no leading or trailing separator. The suffix constants
      * below each start with '|', so they can be appended directly. For example, ADHOC_FUNCTIONS +
      * STORAGE_BSO ends in "...|CubeView|BSO".
      */
     public static final String ADHOC_FUNCTIONS ="DefaultGrid|Refresh|ZoomIn|ZoomOut|Pivot|POVToGrid|GridToPOV|AttributeDims|UseAliasTables|ChangePassword"
                  						+ "|AuditTrail|DrillThroughReports|ViewQualifiedMemberName|CopyPasteDataPoints|KeepOnly|RemoveOnly|MemberSelection"
                  						+ "|CaptureFormatting|QueryDesigner|ExecuteMDX|DataFilter|GetDimensionsInfo|VisualizeinExcel|CubeView";
     /**
      * Starts with '|' so it can be concatenated onto a list such as ADHOC_FUNCTIONS without
      * adding a separator. The result ends "...|CubeView|WriteBack|calculate|mdxcalc".
      */
     public static final String NON_CLUSTER_FUNCTIONS ="|WriteBack|calculate|mdxcalc";
     
     /**
      * Compared with ADHOC_FUNCTIONS, this list leaves out AttributeDims, AuditTrail,
      * GetDimensionsInfo and CubeView. The remaining entries keep the same order and spelling, so
      * an item added to one list has to be checked against the other.
      */
     public static final String ADHOC_CLUSTER_FUNCTIONS ="DefaultGrid|Refresh|ZoomIn|ZoomOut|Pivot|POVToGrid|GridToPOV|UseAliasTables|ChangePassword"
                         						+ "|DrillThroughReports|ViewQualifiedMemberName|CopyPasteDataPoints|KeepOnly|RemoveOnly|MemberSelection"
                         						+ "|CaptureFormatting|QueryDesigner|ExecuteMDX|DataFilter|VisualizeinExcel";
     /**
      * Starts with '|' like the other suffixes, so appending it after a list adds exactly one
      * entry.
      */
     public static final String BPMDT_FUNCTION = "|BPMDT";
	 /**
	  * Appending this adds two entries at once, VisualizeinHVE and DatabaseNote, because the value
	  * contains two separators.
	  */
	 public static final String VISUALIZE_IN_HVE = "|VisualizeinHVE|DatabaseNote";
	 public static final String MEMBER_AND_DESCRIPTION = "|MbrDescOnly";
	 public static final String NON_UNIQUE_OUTLINE = "|NonUniqueOutline";
	 public static final String DATA_PERSPECTIVE = "|DataPerspective" ;
     // Adhoc storage types functions 
     public static final String STORAGE_BSO = "|BSO";
     /**
      * STORAGE_BSO and STORAGE_ASO each start with '|' and add one entry when appended to a
      * function list.
      */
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
     /**
      * Holds the same string, "user", as AUDITUSER.
      */
     public static final String USERNAME = "user";
     public static final String SERVERNAME = "server";
      
    // Audit Trail
     public static final String AUDITTRAIL = "AuditTrail";
     public static final String AUDIT = "audit";
     public static final String AUDITS = "audits";
     public static final String CELLNOTE = "cellNote";
     public static final String TXNID = "txnId";
     public static final String OPERATIONTYPE = "operationType";
     /**
      * Holds the same string, "user", as USERNAME. The audit element and the session element
      * therefore share one name.
      */
     public static final String AUDITUSER = "user";
     public static final String TIME = "time";
     public static final String DISPLAYTEXT = "displayText";
     /**
      * Holds the same string, "members", as MEMBER_LIST.
      */
     public static final String AUDITMEMBERS = "members";
     public static final String NEWVALUE = "newValue";
     public static final String OLDVALUE = "oldValue";
     /**
      * This text has no leading or trailing space. When joined into display text it needs a space
      * on each side. For example, ONE_SPACE + SCENARIO_TEXT + ONE_SPACE gives " in Scenario ".
      */
     public static final String SCENARIO_TEXT = "in Scenario";
     /**
      * Holds the same single space as BLANK.
      */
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
     
    public static final String  ATTRIBVARYINGLIST        = "attribVaryingList";
    
    // executeQuery
    public static final String EXECUTE_QUERY = "ExecuteQuery";
	public static final String PREVIEW_REPORT = "PreviewReport";
	
	// Validate CubeView and Query
	public static final String  VALIDATE_CUBEVIEW        = "ValidateCubeView";
	public static final String VALIDATE_QUERY = "ValidateQuery";
	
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
    public static final String  ADMIN_PRIVILEGES =
					    "AddDataSources|DeleteDataSources|AddServers|DeleteServers|AddCubeViews|EditCubeViews|DeleteCubeViews ";
	
	// GetFormSlice
    public static final String GET_FORM_SLICE = "GetFormSlice"     ;
	public static final String GETDATABASENOTE = "GetDatabaseNote" ; 
	public static final String NOTE = "note" ;
	
	/**
	 * Holds the same string, "getAtts", as PARAM_GET_ATTS.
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
	 /**
	  * Differs from WRITEBACK only in letter case: "WriteBack" here, "Writeback" there. XML names
	  * are case-sensitive, so these are two distinct names. This spelling is the one listed in
	  * NON_CLUSTER_FUNCTIONS.
	  */
	 public static final String WRITEBACK_GRID="WriteBack";
	 public static final String SAVE_GRID = "SaveGrid";
	 public static final String GET_ROLES = "GetRoles";
	 public static final String GET_FORM_PROPERTIES = "GetFormProperties";
	 private static final String MBR = "mbr";
	 public static final String GET_GLOBAL_ROLES = "GetGlobalRoles";
}
