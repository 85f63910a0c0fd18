/*
 * Implements the MDX provider on top of the IProvider returned by EdsProviderImpl. It runs member,
 * dimension, level, generation and MDX queries and wraps each EssException in a
 * SmartViewException. Member results become parallel arrays in MemberInfos, and level and
 * generation names become LayerInfo entries. Query execution and MDX text generation are handed to
 * RalnetiaMDX. populateGrid drives getEssGrid, which lays column headers, indented row headers and
 * data cells into an EssGValue matrix, then turns that matrix into the grid's first slice plus a
 * matching filter grid. A lazily created singleton is shared through getInstance, and each
 * borrowed SVSession is returned in a finally block.
 */
package com.ralnetia.smartview.mdx;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.IEssValueAny;
import com.ralnetia.api.dataquery.IEssMdAxis;
import com.ralnetia.api.dataquery.IEssMdDataSet;
import com.ralnetia.api.dataquery.IEssMdMember;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.metadata.EssOutlineProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.services.olap.grid.CellAttributeType;
import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.ext.ralnetia.RalnetiaMDX;
import com.ralnetia.smartview.grid.Column;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridLogic;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.POV;
import com.ralnetia.smartview.grid.Row;
import com.ralnetia.smartview.grid.RowSuppression;
import com.ralnetia.smartview.grid.Slice;
import com.ralnetia.smartview.provider.EdsProviderImpl;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.DimensionDescriptor;
import com.ralnetia.smartview.xml.vo.FreeFormGrid;
import com.ralnetia.smartview.xml.vo.FreeFormGridOut;
import com.ralnetia.smartview.xml.vo.MDXQuery;
import com.ralnetia.smartview.xml.vo.MemberQuery;
import com.ralnetia.smartview.xml.vo.Query;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;
import com.ralnetia.smartview.xml.vo.RefreshGrid;

import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MDX provider implementation for Ralnetia
 */
public class EdsMDXImpl implements MDXProvider {

    /**
     * Base name of the resource bundle that holds the message keys below; also used when logging a
     * failed MDX statement.
     */
    private static final String RESOURCE_BASE = "com.ralnetia.smartview.grid.resources.grid";

    /**
     * Message key for the error log entry written when doExecuteMDXQuery fails; the failing
     * statement is passed as its only argument.
     */
    private static final String MDX_QUERY_KEY = "MDX_QUERY";

    protected static final String MAXROWS_EXCEEDED_KEY = "EdsMDXImpl_MAXROWS_EXCEEDED";

    protected static final String MAXCOLS_EXCEEDED_KEY = "EdsMDXImpl_MAXCOLS_EXCEEDED";

    /**
     * Message key of the EssException that populateGrid raises when building the value matrix runs
     * out of memory.
     */
    protected static final String OUT_OF_MEMORY_KEY = "EdsMDXImpl_OUT_OF_MEMORY";

    /**
     * Message key thrown by getEssGrid when the dataset has no row or column axis, or when the
     * resulting grid would be smaller than two by two.
     */
    protected static final String INVALID_GRID_KEY = "GridPrimitives_INVALID_GRID";

    protected static final String EMC_PROP = ",[EMC]" ;
    
    /**
     * PROPERTIES clause fragment that asks for the alias and unique-name member properties, the
     * two properties that getMemberName and isNonUniqueAlias read back from result members.
     */
    public static final String DEFAULT_PROPERTY_LIST = " PROPERTIES [MEMBER_ALIAS],[MEMBER_UNIQUE_NAME]" ;

    /**
     * Debug message key logged by isLeaves when all its conditions hold. The member and the five
     * decision flags fill the message.
     */
    private static final String REPLACE_LEAVES_KEY = "EdsMDXImpl_REPLACE_LEAVES";

    /**
     * Debug message key logged by isLeaves when at least one condition fails, with the same six
     * arguments as the positive case.
     */
    private static final String NO_REPLACE_LEAVES_KEY = "EdsMDXImpl_NO_REPLACE_LEAVES";

    private static final String SUP_MISS_OFF_KEY = "EdsMDXImpl_SUP_MISS_OFF";

    public static final String BLANK = "";

    /**
     * Singleton created on the first getInstance call and reused by later calls.
     */
    protected static MDXProvider _instance;

    /*
     * Used to replace the sharedlevel function by descendants, e.g.
     * SHAREDLEVEL(1,[400-Product].DIMENSION].LEVELS(4))
     * DESCENDANTS(1,[400].DIMENSION].LEVELS(4))
     */
    private static final String DESCSHR_PATTERN_TO_MATCH = "(.*)" + // 1 = front
                    "sharedlevel" + "\\(" + "(.*)" + // 2 = currentMember
                    "," + "(.*)" + "\\.dimension" + ".levels" + "\\(.*\\)" + "\\)" + "(.*)"; // 4 = end

    /**
     * Literal word that is replaced everywhere in the member text once the full lower-case pattern
     * has matched.
     */
    private static final String DESCSHR2_PATTERN_TO_MATCH = "sharedlevel";

    /**
     * Lower-case replacement for every sharedlevel occurrence.
     */
    private static final String DESCSHR2_REPLACE = "descendants";

    /**
     * Upper-case twin of the pattern above. Java regex matching is case-sensitive here, so
     * replaceDesc picks one pattern set through its caps flag.
     */
    private static final String DESCSHRCAP_PATTERN_TO_MATCH = "(.*)" + // 1 = front
                    "SHAREDLEVEL" + "\\(" + "(.*)" + // 2 = currentMember
                    "," + "(.*)" + "\\.DIMENSION" + ".LEVELS" + "\\(.*\\)" + "\\)" + "(.*)"; // 4 = end

    /**
     * Upper-case literal replaced in the whole string after DESCSHRCAP_PATTERN_TO_MATCH matches.
     */
    private static final String DESCSHR2CAP_PATTERN_TO_MATCH = "SHAREDLEVEL";

    /**
     * Upper-case replacement text. replaceMdxByLeaves always passes caps=true, so this is the pair
     * it uses.
     */
    private static final String DESCSHR2CAP_REPLACE = "DESCENDANTS";

    /*
     * Used to replace descendants(xxx, level 0) by leaves(xxx).
     */
    private static final String LEAVES_PATTERN_TO_MATCH = "(.*)" + "DESCENDANTS" + "\\(" + "(.*)" + "," + "(.*)"
                    + "\\.DIMENSION" + ".LEVELS" + "\\(0\\)" + "\\)" + "(.*)";

    /**
     * Marker stored per attribute when the server reports a positive member count for that
     * attribute name.
     */
    private static final String VARYING = "1";

    /**
     * Marker stored when the count is zero or when varying attributes are not enabled for the
     * session.
     */
    private static final String NONVARYING = "0";

    /**
     * Single-bit masks meant to be OR'd into an EssGValue attribute word. Each one uses a distinct
     * bit, so they can be combined without clashing.
     */
    public static final int DIMENSION_TOP_ATTRIBUTE = 0x0001;

    public static final int ZOOMINABLE_ATTRIBUTE = 0x0002;

    public static final int SHARE_MEMBER_ATTRIBUTE = 0x0020;
    
    /**
     * Data-cell drill-through bit, set by getEssGrid on data cells but never on the shared
     * MEANINGLESS or BLANK instances.
     */
    public static final int DATA_CELL_ATTRIB_DRILL_THROUGH = 0x0080;
    
    /**
     * Member-cell drill-through bit that getEssGrid sets on row and column header cells.
     */
    public static final int MEMBER_CELL_ATTRIB_DRILL_THROUGH = 0x8000;
    
    public static final int DATA_CELL_ATTRIB_EPMI_DT = 0x200000;


    /**
     * Lazy accessor: the first call creates the instance through createInstance and later calls
     * return the same object. Nothing guards against two threads creating it at once.
     */
    public static MDXProvider getInstance() throws SmartViewException {
        if (_instance == null) {
            createInstance();
        }
        return _instance;
    }

    /**
     * Instantiate the provider instance
     * 
     * @throws SmartViewException
     *             the exception
     */
    private static void createInstance() throws SmartViewException {
        // Only place the singleton is assigned.
        _instance = new EdsMDXImpl();
    }

    /**
     * Gets the underlying provider instance
     * 
     * @return the provider
     * 
     * @throws EssException
     *             the exception
     */
    protected static IProvider getProvider() throws EssException {
        // Every operation in this class fetches the provider through this method, so
        // EdsProviderImpl.getInstance decides which backend is used.
        return EdsProviderImpl.getInstance();
    }

    /**
     * Fills attrs with one entry per member in mbrs. Each MemberInfos setter receives a parallel
     * array whose index i describes mbrs[i]. Associated attributes are fetched only when the query
     * options contain ATTRIBUTES. The varying state is computed only when determineVarying is
     * true, which is the case for doGetDimensionsInfo and not for doQueryMembers.
     */
    private void populateMemberInfos(Query header, IProvider prov, EssMemberProperties[] mbrs, MemberInfos attrs,
                    boolean nickName, String alias, boolean determineVarying) throws EssException {

        // Every array is sized to mbrs.length before the loop, so all setters at the end get
        // arrays of equal length, including for an empty input.
        short[] categories = new short[mbrs.length];
        long[] childCount = new long[mbrs.length];
        String[] dimension = new String[mbrs.length];
        short[] hierarchyType = new short[mbrs.length];
        short[] level = new short[mbrs.length];
        String[] names = new String[mbrs.length];
        UDA[] uda = new UDA[mbrs.length];
        boolean[] unique = new boolean[mbrs.length];
        short[] share = new short[mbrs.length];
        short[] consol = new short[mbrs.length];
        short[] storageCategory = new short[mbrs.length];
        short[] linkedAttrAttachLevel = new short[mbrs.length];
        short[] attrAssocLevel = new short[mbrs.length];
        Attribute[] attrList = new Attribute[mbrs.length];
        // Options are tested by substring, so an option string that contains ATTRIBUTES anywhere
        // turns attribute lookup on.
        boolean withAttr = header.getOptions().contains("ATTRIBUTES");

        for (int i = 0; i < mbrs.length; i++) {

            EssMemberProperties mbr = mbrs[i];

            // An Attribute is created for every member even when attributes are off or none are
            // found, so attrList never holds a null entry.
            attrList[i] = new Attribute();

            if (withAttr) {

                // Each returned row carries four columns: attribute name, attribute dimension,
                // type and value, in that order.
                String[][] attrs_array = prov.getAssociatedAttributesInfo(header.getSessionID(), mbr.szUniqueName,
                                alias);
                // A null result leaves the member's Attribute empty instead of failing the whole
                // call.
                if (attrs_array != null) {
                    String[] attrNames_array = new String[attrs_array.length];
                    String[] attrDims_array = new String[attrs_array.length];
                    String[] attrTypes_array = new String[attrs_array.length];
                    String[] attrVal_array = new String[attrs_array.length];
                    // Stays null unless varying state is requested, so setVaryingAttr is called
                    // only in that case.
                    String[] attrVaryingState_array = null;

                    if (determineVarying) {
                        attrVaryingState_array = new String[attrs_array.length];
                    }

                        for (int a = 0; a < attrs_array.length; a++) {
                            attrNames_array[a] = attrs_array[a][0];
                            attrDims_array[a] = attrs_array[a][1];
                            attrTypes_array[a] = attrs_array[a][2];
                            attrVal_array[a] = attrs_array[a][3];

                          if (determineVarying) {
                            int count = 0;
                            // The version and outline check runs once per attribute. When it is
                            // false, count stays 0 and the attribute is marked non-varying without
                            // a server query.
                            if (isVarAttrEnabled(header.getSessionID())) {
                                // The count is taken for the attribute name in column 0 with the
                                // fixed query type code 17 and empty scope and inputs. Only
                                // whether it is positive matters.
                                count = prov.queryMembersForCountOnly(header.getSessionID(), attrs_array[a][0],
                                                17, "", "", "");
                            }

                            // Example: a count of 3 stores "1"; a count of 0 stores "0".
                            attrVaryingState_array[a] = count > 0 ? EdsMDXImpl.VARYING : EdsMDXImpl.NONVARYING;
                          }
                        }

                    // 0 = name, 1 = attr dim name, 2 = type, 3=attr value

                    attrList[i].setName(attrNames_array);
                    attrList[i].setAttribDim(attrDims_array);
                    attrList[i].setType(attrTypes_array);
                    attrList[i].setVal(attrVal_array);
                    if (determineVarying) {
                        attrList[i].setVaryingAttr(attrVaryingState_array);
                    }
                }
            }

            // Scalar member properties are copied into the parallel arrays at index i.
            categories[i] = mbr.usCategory;
            childCount[i] = mbr.ulChildCount;
            dimension[i] = mbr.szDimName;
            hierarchyType[i] = mbr.ucHierarchyType;
            level[i] = mbr.usLevel;
            // The display name comes from GridPrimitives.getMemberName with the requested alias
            // table, not directly from the unique name.
            names[i] = GridPrimitives.getMemberName(mbr, alias);
            UDA udaTmp = new UDA();
            // Each member gets its own UDA holder, even when mbr.udas carries nothing.
            udaTmp.setUdas(mbr.udas);
            uda[i] = udaTmp;
            // Stored inverted: unique[i] is true when the member's name is not flagged as
            // non-unique.
            unique[i] = !mbr.fNonUniqueName;
            share[i] = mbr.usShare;
            consol[i] = mbr.usConsolidation;
            storageCategory[i] = mbr.usStorageCategory;
            linkedAttrAttachLevel[i] = mbr.linkedAttrAttachLevel;
            attrAssocLevel[i] = mbr.attrAssocnLevel;
        }

        // All arrays are assigned to attrs only after the loop finishes, so an exception part way
        // through leaves attrs without member data.
        attrs.setAttribList(attrList);
        attrs.setCategory(categories);
        attrs.setChildCount(childCount);
        attrs.setDimension(dimension);
        attrs.setHierarchyType(hierarchyType);
        attrs.setLevel(level);
        attrs.setName(names);
        attrs.setUdaList(uda);
        attrs.setUnique(unique);
        attrs.setShare(share);
        attrs.setConsolidation(consol);
        attrs.setStorageCategory(storageCategory);
        attrs.setLinkedAttrAttachLevel(linkedAttrAttachLevel);
        attrs.setAttrAssocLevel(attrAssocLevel);
    }

    /**
     * @see com.ralnetia.smartview.mdx.MDXProvider#doGetDimensionsInfo(com.ralnetia.smartview.xml.vo.Query)
     */
    @Override
    public MemberInfos doGetDimensionsInfo(Query header) throws SmartViewException {

        // Lists every dimension when no dimension names are given; otherwise queries the named
        // members. Either way the members go through populateMemberInfos with varying-attribute
        // detection enabled.
        EssMemberProperties[] mbrs;

        MemberInfos attrs = new MemberInfos();
        IProvider prov = null;
        try {
            prov = getProvider();

            if (header.getDims() == null) {
                mbrs = prov.listDimensions(header.getSessionID(), header.getAlias());
            } else {
                mbrs = prov.queryMembers(header.getSessionID(), header.getDims(), header.getAlias());
            }

            // A null member array returns the empty MemberInfos created above instead of failing.
            if (mbrs != null) {
                populateMemberInfos(header, prov, mbrs, attrs, false, header.getAlias(), true);
            }

            return attrs;
        } catch (EssException e) {
            throw new SmartViewException(e);
        }
    }

    /**
     * @see com.ralnetia.smartview.mdx.MDXProvider#doQueryMembers(com.ralnetia.smartview.xml.vo.MemberQuery)
     */
    @Override
    public MemberInfos doQueryMembers(MemberQuery header) throws SmartViewException {

        // Runs a member query on the first requested dimension. When the option code marks a
        // count-only query, it returns just a count; otherwise it returns full member details.
        EssMemberProperties[] mbrs;

        MemberInfos attrs = new MemberInfos();
        IProvider prov = null;
        try {
            prov = getProvider();
            String dim = null;

            // Only the first entry of getDims is used. Null or empty dims leave dim as null for
            // the provider.
            if (header.getDims() != null && header.getDims().length != 0) {
                dim = header.getDims()[0];
            }

            String alias = header.getAlias();

            String sessID = header.getSessionID();

            // The options array is reduced to one provider option code, which also selects the
            // count-only branch below.
            int options = QueryType.getEssQueryOptionOf(header.getOptionsArray());

            // count only: return an array of the member count
            if (options == 8) {

                // In count-only mode the answer is carried solely by the length of the name array,
                // and every element is null.
                int count = prov.queryMembersForCountOnly(sessID, dim, QueryType.getEssQueryTypeOf(header.getType()),
                                header.getScope(), header.getInput1(), header.getInput2());

                String[] name = new String[count];

                // New String arrays already hold nulls, so this loop changes nothing. Callers read
                // only the array length.
                for (int i = 0; i < count; i++) {
                    name[i] = null;
                }

                attrs.setName(name);

            } else {

                // Paging and field selection come straight from the query: startIndex and maxCount
                // bound the slice of members returned.
                mbrs = prov.queryMembersByName(sessID, dim, QueryType.getEssQueryTypeOf(header.getType()), options,
                                header.getScope(), header.getInput1(), header.getInput2(), header.getStartIndex(),
                                header.getMaxCount(), alias, header.getFieldsOption());

                if (mbrs != null) {
                    // The nickName flag is true only when an alias table other than "none" is
                    // named. Varying-attribute detection is off for member queries.
                    populateMemberInfos(header, prov, mbrs, attrs, alias != null && !alias.equals("none"),
                                    header.getAlias(), false);
                }
            }

            return attrs;
        } catch (EssException e) {
            throw new SmartViewException(e);
        }
    }

    /**
     * @see com.ralnetia.smartview.mdx.MDXProvider#doGetLayerNames(String,
     *      String[], String[], String)
     */
    @Override
    public LayerInfo[] doGetLayerNames(String sessionID, String[] dims, String[] mbrNames, String alias) throws SmartViewException {

        // Builds one LayerInfo per dimension holding that dimension's level names and generation
        // names. A null dims argument means every dimension in the outline, taken by unique name.
        IProvider prov = null;
        
        try {
            prov = getProvider();
            if (dims == null) {
                EssMemberProperties[] mbrs = prov.listDimensions(sessionID, alias);
                // The dims parameter is replaced locally by the outline's dimension list; the
                // caller's reference is not touched.
                dims = new String[mbrs.length];
                for (int i = 0; i < dims.length; i++) {
                    dims[i] = mbrs[i].szUniqueName;
                }
            }
            LayerInfo[] levelNames = new LayerInfo[dims.length];

            for (int i = 0; i < dims.length; i++) {
                levelNames[i] = new LayerInfo();

                // Each row from getLevelNames keeps its display name in column 2; only that column
                // is copied.
                String[][] levelNamesAndNumber = prov.getLevelNames(sessionID, dims[i]);
                // A null result leaves that LayerInfo's levels unset rather than empty.
                if (levelNamesAndNumber != null) {
                    String[] tempArray = new String[levelNamesAndNumber.length];
                    for (int j = 0; j < levelNamesAndNumber.length; j++) {
                        tempArray[j] = levelNamesAndNumber[j][2];
                    }
                    levelNames[i].setLevels(tempArray);
                }
                // Generation names follow the same row layout, with the name in column 2.
                String[][] genNamesAndNumber = prov.getGenNames(sessionID, dims[i]);
                if (genNamesAndNumber != null) {
                    String[] tempArray = new String[genNamesAndNumber.length];
                    levelNames[i].setGens(tempArray);
                    for (int j = 0; j < genNamesAndNumber.length; j++) {
                        tempArray[j] = genNamesAndNumber[j][2];
                    }
                    levelNames[i].setGens(tempArray);
                }
                // Each LayerInfo is tagged with the dimension name as supplied or as read from the
                // outline.
                levelNames[i].setDim(dims[i]);
            }
            return levelNames;
        } catch (EssException e) {
            throw new SmartViewException(e);
        }
    }

    /**
     * @see com.ralnetia.smartview.mdx.MDXProvider#doExecuteMDXQuery(com.ralnetia.smartview.xml.vo.MDXQuery)
     */
    @Override
    public IEssMdDataSet doExecuteMDXQuery(MDXQuery query) throws SmartViewException {
        // Runs the statement through the provider and returns the raw multidimensional dataset,
        // timing the provider call.
        try {
            IProvider prov = getProvider();
            TimeMe tm = new TimeMe("IProvider.executeMdxQuery");

            // The alias name "none" is cleared to null before the call so the provider does not
            // look for an alias table by that name.
            if (query.getAliasTable() != null && query.getAliasTable().equals("none")) {
                query.setAliasTable(null); // prevent prov from using none
            }

            // The last argument is always false here; every other option comes from the MDXQuery
            // object.
            IEssMdDataSet dataset = prov.executeMdxQuery(query.getSessionID(), query.getStatement(),
                            query.isHideData(), query.isDataLess(), query.isNeedStatus(), query.getMemberType(),
                            query.getAliasTable(), false);
            tm.print();
            return dataset;
        } catch (EssException e) {
            // The failing statement is logged before wrapping, so the statement text reaches the
            // log even when the caller discards the exception.
            EssLogger.logError(EdsMDXImpl.RESOURCE_BASE, MDX_QUERY_KEY, new Object[] { query.getStatement() }, "");
            throw new SmartViewException(e);
        } catch (Throwable t) {
            // Any other Throwable, including runtime errors, is logged the same way and rethrown
            // as a SmartViewException with code 0 and the original message.
            EssLogger.logError(EdsMDXImpl.RESOURCE_BASE, MDX_QUERY_KEY, new Object[] { query.getStatement() }, "");
            throw new SmartViewException(0, t.getMessage(), t.getLocalizedMessage());
        }
    }

    /**
     * @see com.ralnetia.smartview.mdx.MDXProvider#doQueryGenerationInfo(java.lang.String,
     *      java.lang.String, int)
     */
    @Override
    public int[] doQueryGenerationInfo(String sessionID, String dim, int gen) throws SmartViewException {
        // Returns the provider's time-period values for generation gen of dimension dim. The empty
        // initial array is replaced on success, and failures are rethrown rather than returned.
        int[] result = new int[0];
        try {
            result = getProvider().queryTimePeriods(sessionID, dim, gen);
            return result;
        } catch (EssException e) {
            throw new SmartViewException(e);
        }
    }

    /**
     * Create syntactically valid MDX member expression given the <code>String</code> representation of 
     * member. 
     */
    public static String member(String name) {
        // Wraps a member name in MDX brackets, padded with a space on each side. Strings that
        // already look like expressions are returned unchanged. Examples: "Sales" gives " [Sales]
        // ", "&CurMonth" gives " [\"&CurMonth\"] ", and "[A]" gives " [[A]]] ", because each ']'
        // inside is doubled before wrapping.
        String ret;

        // Skip the extra work for a member that's already an expression

        int firstParenIndex = name.indexOf('(');
        int lastParenIndex = name.indexOf(')');
        // A '(' that appears before the first ')' marks a function expression such as
        // "Children(x)", which must not be bracketed.
        if (firstParenIndex >= 0 && lastParenIndex > 0 && lastParenIndex > firstParenIndex) {
            return name;
        }

        // The .CHILDREN check is case-insensitive because the name is upper-cased first.
        if (name.toUpperCase().indexOf(".CHILDREN") != -1) { // no enclosure for .children expressions
            return name;
        }

        // Quote names that begin with ampersand

        StringBuffer strBuff = new StringBuffer(" ");

        // An already-bracketed name is bracketed again with its inner ']' doubled. The
        // qualified-name test and the plain case build the same text.
        if (name.startsWith("[") && name.endsWith("]")) {
            if (name.matches("(\\[.*\\])\\@(\\[.*\\])\\|(\\[.*\\])")) {
                // name is a qualified name, add brackets
                strBuff.append("[");
                strBuff.append(name.replaceAll("\\]", "\\]\\]"));
                strBuff.append("]");
            } else {
                strBuff.append("[");
                strBuff.append(name.replaceAll("\\]", "\\]\\]"));
                strBuff.append("]");
            }
        } else if (name.startsWith("&")) {
            strBuff.append("[\"");
            strBuff.append(name);
            strBuff.append("\"]");
        } else {
            strBuff.append("[");
            strBuff.append(name);
            strBuff.append("]");
        }

        strBuff.append(' ');

        ret = strBuff.toString();

        return ret;
    }

    /**
     * Creates String for MDX layer
     * 
     * @param members
     *            the members
     * 
     * @return the string
     */
    public static String layer(String[] members) {
        // Builds an MDX set from the members, each passed through member. Example: {"East","West"}
        // gives " { [East] , [West] } ". An empty array gives " {} ".
        String ret;

        StringBuffer strBuff = new StringBuffer(" {");

        if (members.length > 0) {
            strBuff.append(member(members[0]));

            for (int i = 1; i < members.length; i++) {
                strBuff.append(',');
                strBuff.append(member(members[i]));
            }
        }

        strBuff.append("} ");

        ret = strBuff.toString();

        return ret;
    }

    /**
     * Creates an axis
     * 
     * @param dims
     *            - list of dimensions
     * 
     * @return the string
     */
    public static String axis(Vector dims) {
        // Builds a nested CROSSJOIN of each dimension's layer, working from the last dimension
        // back to the first, so the first dimension ends up outermost. Example with dims A={a1,a2}
        // and B={b1}: " { CROSSJOIN( { [a1] , [a2] } , { [b1] } ) } ". A single dimension gives
        // its layer inside braces with no CROSSJOIN.
        StringBuffer buff = new StringBuffer(" {");
        DimensionDescriptor[] axisDims = new DimensionDescriptor[dims.size()];
        dims.toArray(axisDims);
        if (axisDims.length > 0) {
            StringBuffer dimBuff = new StringBuffer(layer(axisDims[axisDims.length - 1].getMembers()));
            for (int i = axisDims.length - 2; i >= 0; i--) {
                StringBuffer mbrBuff = new StringBuffer(" CROSSJOIN(");
                String[] mbrs = axisDims[i].getMembers();
                mbrBuff.append(layer(mbrs));
                mbrBuff.append(",");
                // Inserting each new CROSSJOIN prefix at position 0 and appending its closing ") "
                // keeps the parentheses balanced for any number of dimensions.
                dimBuff.insert(0, mbrBuff);
                dimBuff.append(") ");
            }
            buff.append(dimBuff);
        }
        buff.append("} ");
        return buff.toString();
    }

    /**
     * Creates a Default member expression for a Point of View.
     * 
     * @param povs
     *            the <code>Vector</code> containing POV descriptors.
     * @return String the POV.
     */
    public static String pov(Vector povs) {
        // Builds a single-tuple slicer set from the first member of each POV dimension, in vector
        // order. Example: POVs Year={2000} and Scenario={Actual} give " {( [2000] , [Actual] )} ".
        // Every descriptor needs at least one member.
        String ret;
        String[] members = new String[povs.size()];
        DimensionDescriptor dd;

        // Load member names

        Iterator itr = povs.iterator();
        int idx = 0;

        while (itr.hasNext()) {
            dd = (DimensionDescriptor) itr.next();
            members[idx] = dd.getMembers()[0];
            idx++;
        }

        StringBuffer strBuff = new StringBuffer(" {(");

        if (members.length > 0) {
            strBuff.append(member(members[0]));
            for (int i = 1; i < members.length; i++) {
                strBuff.append(',');
                strBuff.append(member(members[i]));
            }
        }

        strBuff.append(")} ");

        ret = strBuff.toString();

        return ret;
    }

    /**
     * Adds any calculated members along with their aliases to calculatedMembers
     * and replaces the calcmemname into the member list of passed dimensions
     * 
     * @param dimDescVector
     *            a vector containing DimensionDescriptor objects
     * @param calculatedMembers
     *            CalculatedMembers
     * @param calcMembersWithAliases
     *            array of calcMembersWithAliases
     */
    protected static void addCalculatedMembers(Vector dimDescVector, Vector calculatedMembers,
                    EssMemberProperties[] calcMembersWithAliases) {

        // Rewrites members that call to-date or alias-named functions so that they refer to
        // calculated members. A CalcMember is recorded for each rewrite, and the member is
        // replaced in place by the generated calculated-member name. Entries of the vector that
        // are not DimensionDescriptor objects are skipped.
        DimensionDescriptor dimDesc;
        String[] members;
        for (Iterator it = dimDescVector.iterator(); it.hasNext();) {
            Object dimObj = it.next();

            if (dimObj instanceof DimensionDescriptor) {
                dimDesc = (DimensionDescriptor) dimObj;
                members = dimDesc.getMembers();

                for (int i = 0; i < members.length; i++) {

                    // First check for to-date member functions
                    if (members[i].matches("^[HhYySsPpQqMmWwDd]-[Tt]-[Dd].*\\(.+\\)")) {
                        CalcMember cm = new CalcMember(dimDesc.getDim(), members[i], members[i]);
                        calculatedMembers.add(cm);
                        members[i] = cm.getCalcMemberName();
                    }

                    // Next check for member functions on aliases
                    if (calcMembersWithAliases != null) {

                        for (EssMemberProperties mbr : calcMembersWithAliases) {

                            String alias = mbr.defaultAlias;
                            // A member without a default alias is matched by its unique name
                            // instead.
                            if (alias == null || alias.length() == 0) {
                                alias = mbr.szUniqueName;
                            }

                            // Matches only when the member starts with the alias immediately
                            // followed by '(', so "Sales(x)" matches alias "Sales" while "Sales
                            // Total" does not.
                            if (alias == null || !members[i].startsWith(alias + "(")) {
                                continue;
                            }

                            // Found a member that needs fixing
                            String fullMemName = members[i];

                            // Swaps the alias prefix for the unique name and keeps the argument
                            // text. Example: alias "Revenue", unique name "R100", member
                            // "Revenue(2)" becomes "R100(2)", while the original text is kept as
                            // the CalcMember's full name.
                            members[i] = mbr.szUniqueName + members[i].substring(alias.length());

                            CalcMember cm = new CalcMember(dimDesc.getDim(), members[i], fullMemName);

                            calculatedMembers.add(cm);
                            // Because members[i] is replaced, later alias candidates in this loop
                            // are compared against the calculated-member name, not the original
                            // text.
                            members[i] = cm.getCalcMemberName();
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates the MDX query
     * 
     * @param qdesc
     *            the query description
     * @param apiSessionID
     *            the session id
     * 
     * @return String containing the MDX
     * 
     * @throws SmartViewException
     *             if the MDX query cannot be created
     */
    @Override
    public String getMDXQuery(QueryDescriptor qdesc, String apiSessionID) throws SmartViewException {
        // Delegates MDX generation to RalnetiaMDX and asks for the LEVEL_NUMBER property as well,
        // which getEssGrid later reads to indent row headers.
        return RalnetiaMDX.getMDXQueryInternal(qdesc, apiSessionID, " ,[LEVEL_NUMBER] ", BLANK);
    }

    /**
     * Converts the cell at offset into an EssGValue. Flag bits from getCellInfo are checked in a
     * fixed order: bit 2 short-circuits to a zero DOUBLE, bit 4 short-circuits to the shared
     * MEANINGLESS value, and bit 1 marks the value missing. The cell type code then picks DOUBLE,
     * SMARTLIST or DATE. The replaceMissingValue argument is not read here.
     */
    protected EssGValue getEssGValue(IEssMdDataSet dataset, int offset, boolean replaceMissingValue)
                    throws EssException {

        EssGValue value = null;
        int celltype;
        CellAttributeType.DataCellAttribute cellAttr;
        String val = null;
        String formattedData = null;

        celltype = dataset.getCellInfo(offset);

        if ((celltype & 2) > 0) {
            // Returned before any read-only or drill-through handling, so this zero value carries
            // no cell attribute.
            return new EssGValue(null, String.valueOf(0), EssDatatype.DOUBLE);
        }

        if ((celltype & 4) > 0) {
            return EssGValue.MEANINGLESS;
        }

        // A dynamically calculated cell, a read-only cell or a calculated-member cell is marked
        // read-only. Any other cell is read-write.
        if (dataset.isDynamicCalcCell(offset) || dataset.isReadOnlyCell(offset) || dataset.isCalcedMemberCell(offset)) {
            cellAttr = CellAttributeType.DataCellAttribute.CA_READONLY;
        } else {
            cellAttr = CellAttributeType.DataCellAttribute.CA_READWRITE;
        }

        boolean isMissing = (celltype & 1) > 0;

        // A missing cell keeps val null and relies on the isMissing flag instead of a numeric
        // string.
        if (!isMissing) {
            val = String.valueOf(dataset.getCellValue(offset));
        }

        // The formatted text is fetched for every returned cell, missing ones included, and
        // attached after the datatype is chosen.
        formattedData = dataset.getFormattedValue(offset);

        switch (dataset.getCellType(offset)) {
        case 0:
            value = new EssGValue(cellAttr, val, EssDatatype.DOUBLE, isMissing);
            break;

        case 1:
            value = new EssGValue(cellAttr, val, EssDatatype.SMARTLIST, isMissing);
            // Smart-list cells also carry the smart-list object name so the client can map the
            // stored value to a list entry.
            value.setSmartListObjName(dataset.getSmartListName(offset));
            break;

        case 2:
            value = new EssGValue(cellAttr, val, EssDatatype.DATE, isMissing);
            break;
        }

        // URL drill-through is flagged with bit 0x400, OR'd in so any attribute bits already set
        // stay in place.
        if (dataset.isURLDrillThrough(offset)) {
            int a = value.getAttributesValue();
            a = a | 0x400;
            value.setAttributesValue(a);
        }

        value.setFormattedData(formattedData);

        return value;
    }

    /**
     * Returns, for each row-axis dimension, the lowest and highest LEVEL_NUMBER among all row
     * tuples: range[d][0] is the minimum and range[d][1] the maximum. Example: levels 0, 2 and 1
     * in dimension 0 give {0, 2}. A member without the property counts as level 0.
     */
    private long[][] getLevelRangeForRows(IEssMdAxis rowsAxis, int tupleCount) throws EssException {
        IEssMdMember mbrs[];
        int dimCount = rowsAxis.getDimensionCount();
        long range[][] = new long[dimCount][2]; // dim index, min, max

        for (int m = 0; m < dimCount; m++) {
            // Seeding the minimum with Long.MAX_VALUE and the maximum with 0 lets the first real
            // value replace the minimum. With no tuples the minimum stays at Long.MAX_VALUE.
            range[m][0] = Long.MAX_VALUE; // min
            range[m][1] = 0; // max
        }

        for (int t = 0; t < tupleCount; t++) {
            mbrs = rowsAxis.getAllTupleMembers(t);
            for (int m = 0; m < dimCount; m++) {
                long pval = 0;
                try {
                    pval = mbrs[m].getPropertyValueAny("LEVEL_NUMBER").getLong();
                } catch (Exception except) {
                }
                if (pval < range[m][0]) {
                    range[m][0] = pval;
                }
                if (pval > range[m][1]) {
                    range[m][1] = pval;
                }
            }
        }
        return range;
    }

    /**
     * Converts server-provided MdDataSet into EssGValue[][]
     * 
     * @param provider
     *            the provider
     * @param sessionID
     *            the session id
     * @param dataset
     *            the dataset (from server)
     * @param grid
     *            the grid holding the query preferences and dimensions
     * @return the grid values
     * @throws EssException
     *             if things go wrong
     */
    public EssGValue[][] getEssGrid(IProvider provider, String sessionID, IEssMdDataSet dataset, Grid grid)
                    throws EssException {

        // the first two non-slicer axes are columns and rows, the rest go to the POV
        IEssMdAxis[] alldims = dataset.getAllAxes();
        IEssMdAxis colsAxis = null, rowsAxis = null;
        Vector povAxis = new Vector();
        SVSession session = null;

        try{
            // The session is borrowed for the whole method and returned in the finally block, even
            // when the grid is rejected as invalid.
            session = SVSession.borrowSession(sessionID);

            // The first non-slicer axis becomes the columns and the second becomes the rows.
            // Slicer axes and any further non-slicer axes are collected as POV axes.
            for (int i = 0; i < alldims.length; i++) {
                if (alldims[i].isSlicerAxis()) {
                    povAxis.add(alldims[i]);
                } else {
                    if (colsAxis == null) {
                        colsAxis = alldims[i];
                    } else if (rowsAxis == null) {
                        rowsAxis = alldims[i];
                    } else {
                        povAxis.add(alldims[i]);
                    }
                }
            }

            // The bundle lookup's result is not kept. The call only loads the bundle for this
            // session before any message key is thrown.
            MessageBundle.getBundle(RESOURCE_BASE, sessionID);

            // Check for a valid query / outline
            if ((rowsAxis == null) || (colsAxis == null)) {
                throw new EssException(INVALID_GRID_KEY, EssGlobalStrings.NOARGS, 4, 5);
            }

            // calculate dimensions of the resulting grid, with some sanity
            // checks
            int gridStartRow = 0;
            int gridStartColumn = 0;

            // gridStartRow and gridStartColumn are both 0. The data-cell offset formula below
            // assumes this.
            int gridNumRows = gridStartRow + colsAxis.getDimensionCount() + rowsAxis.getTupleCount();
            int gridNumColumns = gridStartColumn + rowsAxis.getDimensionCount() + colsAxis.getTupleCount();

            // Rejects datasets that would not yield at least one header row, one header column and
            // a two by two grid.
            if ((colsAxis.getDimensionCount() < 1) || (rowsAxis.getDimensionCount() < 1) || (gridNumRows < 2)
                            || (gridNumColumns < 2)) {
                throw new EssException(INVALID_GRID_KEY, EssGlobalStrings.NOARGS, 4, 5);
            }

            EssGValue[][] values = new EssGValue[gridNumRows][gridNumColumns];

            // fill with blanks to start
            GridPrimitives.fillBlank(values);

            // these variables will be used to populate 'values'
            IEssMdMember[] cmembers, rmembers;
            EssGValue value;

            // get the column headers
            String mbrname;
            String aliasTable;

            aliasTable = grid.getPreferences().getAliasTableName();

            // The returned flag becomes the starting replaceMissingValue. Header members with the
            // EMC property below can only switch it on, never off.
            boolean replaceMissingValue = RalnetiaMDX.buildDimensionsForEssGrid(provider, sessionID, aliasTable,
                            grid.getDims(), rowsAxis, colsAxis, povAxis);

            // Fetched once and reused for every header name. A null result makes isNonUniqueAlias
            // query the alias for each member.
            EssOutlineProperties oprop = getOutlineInfo(provider, sessionID);
            for (int col = 0, cdims; col < colsAxis.getTupleCount(); col++) {
                cmembers = colsAxis.getAllTupleMembers(col);
                for (cdims = 0; cdims < cmembers.length; cdims++) {

                    // Column-tuple member cdims goes to header row cdims, shifted right past the
                    // row-header columns.
                    mbrname = getMemberName(provider, sessionID, cmembers[cdims], aliasTable, oprop);

                    value = new EssGValue(null, mbrname, EssDatatype.MEMBER);
                    values[gridStartRow + cdims][gridStartColumn + rowsAxis.getDimensionCount() + col] = value;

                    // Drill-through flags and the EMC check apply only when the session reports
                    // isBPMDrillThrough.
                    if (session.isBPMDrillThrough()) {
                        // Set Drill through if needed
                        if (cmembers[cdims].isDrillThrough()) {
                            int a = value.getAttributesValue();
                            a = a | MEMBER_CELL_ATTRIB_DRILL_THROUGH;
                            value.setAttributesValue(a);
                        }
                        // Check for EMC
                        if ( RalnetiaMDX.hasEMCProperty(cmembers[cdims]) && cmembers[cdims].getPropertyValueAny("EMC").getString() != null )
                        {
                            replaceMissingValue = true;
                        }
                    }
    
                }
            }

            // get the row headers
            int tuples = rowsAxis.getTupleCount();
            // Computed once before the loop so that every row's indent is measured against the
            // same per-dimension range.
            long range[][] = getLevelRangeForRows(rowsAxis, tuples);
            for (int row = 0, rdims; row < tuples; row++) {

                rmembers = rowsAxis.getAllTupleMembers(row);
                for (rdims = 0; rdims < rmembers.length; rdims++) {
                    // indent
                    long pval = 0;
                    try {
                        // A member without LEVEL_NUMBER is treated as level 0 for indenting.
                        pval = rmembers[rdims].getPropertyValueAny("LEVEL_NUMBER").getLong();
                    } catch (Exception except) {
                    }
                    Short nd = new Short(grid.getPreferences().getIndent());
                    long level;
                    // An indent preference of 3 indents by distance from the lowest level seen,
                    // and 2 by distance from the highest; any other value gives no indent. Example
                    // with levels 0 to 2: a level-2 member gets 2 steps (four spaces) under 3 and
                    // none under 2.
                    if (nd == 3) {
                        level = pval - range[rdims][0];
                    } else if (nd == 2) {
                        level = range[rdims][1] - pval;
                    } else {
                        level = 0;
                    }
                    StringBuffer sb = new StringBuffer();
                    // Each indent step adds two spaces in front of the member name.
                    for (long j = 0; j < level; j++) {
                        sb.append("  ");
                    }
                    sb.append(getMemberName(provider, sessionID, rmembers[rdims], aliasTable, oprop));

                    value = new EssGValue(null, sb.toString(), EssDatatype.MEMBER);

                    if (session.isBPMDrillThrough()) {
                        // Set Drill through if needed
                        if (rmembers[rdims].isDrillThrough()) {
                            int a = value.getAttributesValue();
                            a = a | MEMBER_CELL_ATTRIB_DRILL_THROUGH;
                            value.setAttributesValue(a);
                        }
                        // Check for EMC
                        if ( RalnetiaMDX.hasEMCProperty(rmembers[rdims]) && rmembers[rdims].getPropertyValueAny("EMC").getString() != null )
                        {
                            replaceMissingValue = true;
                        }
                    }

                    // Row tuple member rdims goes to column rdims, shifted down past the
                    // column-header rows.
                    values[gridStartRow + colsAxis.getDimensionCount() + row][gridStartColumn + rdims] = value;
                }
            }

            // get the data cells
            EssGValue defaultValue = null;
            int i;

            for (int row = gridStartRow + colsAxis.getDimensionCount(); row < values.length; row++) {

                for (int col = gridStartColumn + rowsAxis.getDimensionCount(); col < values[0].length; col++) {

                    // Row-major offset into the dataset. Example: with 2 column dimensions, 3
                    // column tuples and 1 row dimension, the cell at row 3, column 2 reads offset
                    // (3-2)*3 + (2-1) = 4.
                    i = (row - colsAxis.getDimensionCount()) * colsAxis.getTupleCount()
                                    + (col - rowsAxis.getDimensionCount());

                    try {
                        // When a cell cannot be read, it falls back to a missing value if
                        // replaceMissingValue is set and to the shared BLANK otherwise, so one bad
                        // cell does not fail the grid.
                        defaultValue = getEssGValue(dataset, i, replaceMissingValue);
                    } catch (EssException ex) {
                        // fall back on a missing or blank cell
                        if (replaceMissingValue) {
                            defaultValue = new EssGValue(null, EssDatatype.MISSING);
                        } else {
                            defaultValue = EssGValue.BLANK;
                        }
                    }

                    if (session.isBPMDrillThrough()) {
                        // Set Drill through if needed
                        if (dataset.isDrillThrough(i) && defaultValue != EssGValue.MEANINGLESS
                                        && defaultValue != EssGValue.BLANK) {
                            int a = defaultValue.getAttributesValue();
                            a = a | DATA_CELL_ATTRIB_DRILL_THROUGH;
                            defaultValue.setAttributesValue(a);
                        }
                    }

                    values[row][col] = defaultValue;
                }
            }

            return values;

        } finally {SVSession.returnSession(session);}        
    }

    /**
     * fill the 'values' with blank strings
     * 
     * @param values
     */
    protected void fillBlank(String[][] values) {
        // Width is taken from row 0, so every row is assumed to be at least as wide as the first.
        // An empty outer array does nothing.
        for (int r = 0; r < values.length; r++) {
            for (int c = 0; c < values[0].length; c++) {
                values[r][c] = "";
            }
        }
    }

    /**
     * Given the query response, fill a 2D grid with filter specifications.
     */
    protected void populateFilters(String[][] vals, FilterMember[] mRow, FilterMember[] mCol, String[][] filterGrid) {
        // Finds the header layout from the slice text. c is the first column whose row-0 cell is
        // non-empty, and r is the first row whose column-0 cell is non-empty. After r-- and c--, r
        // is the last column-header row and c is the last row-header column. Example: two header
        // rows and one header column give c=1 and r=2, then r=1 and c=0.
        int c = 0;
        int r = 0;
        for (c = 0; c < vals[0].length; c++) {
            if (vals[0][c] != null && vals[0][c].length() > 0) {
                break;
            }
        }
        for (r = 0; r < vals.length; r++) {
            if (vals[r][0] != null && vals[r][0].length() > 0) {
                break;
            }
        }
        // start populating the filters grid
        fillBlank(filterGrid);
        // Stepping back one row puts r on the innermost column-header row, the one whose labels
        // are compared with mCol.
        r--;
        // column axis
        for (int col = c; col < vals[r].length; col++) {
            // Filters cycle through mCol with the modulo, so a short filter array repeats across
            // the column tuples. A filter is copied only when the trimmed header text equals the
            // filter member's name.
            FilterMember fm = mCol[(col - c) % mCol.length];
            String filter = fm.getFilter();
            if (vals[r][col].trim().equals(fm.getName())) {
                if (filter != null && filter.length() > 0) {
                    filterGrid[r][col] = filter;
                }
            }
        }
        // row axis
        c--;
        for (int row = r + 1; row < vals.length; row++) {
            // The same cycling applies to row headers, counted from the first data row r+1.
            FilterMember fm = mRow[(row - (r + 1)) % mRow.length];
            String filter = fm.getFilter();
            if (vals[row][c].trim().equals(fm.getName())) {
                if (filter != null && filter.length() > 0) {
                    filterGrid[row][c] = filter;
                }
            }
        }
    }

    /**
     * Populate an MD grid's structure and "filterGrid"
     * 
     * @param provider
     * @param sessionID
     * @param dataset
     * @param mRow
     * @param mCol
     * @param grid
     * @throws SmartViewException
     */
    @Override
    public void populateGrid(IProvider provider, String sessionID, IEssMdDataSet dataset, FilterMember[] mRow,
                    FilterMember[] mCol, Grid grid) throws SmartViewException {

        // Builds the value matrix with getEssGrid, converts it into the grid through
        // GridPrimitives, then attaches a filter grid to slice 0. EssExceptions are logged and
        // wrapped, and the borrowed session is returned even when the call fails.
        EssGValue[][] values;
        SVSession session = null;
        try{
            try {
                // Borrowed here while getEssGrid borrows its own session for the same ID, so two
                // borrows are outstanding at once during the call.
                session = SVSession.borrowSession(sessionID);

                values = new EssGValue[0][0];

                try {
                    values = getEssGrid(provider, sessionID, dataset, grid);
                } catch (OutOfMemoryError om) {
                    EssException exc = new EssException(OUT_OF_MEMORY_KEY, EssGlobalStrings.NOARGS, 4, 5);
                    throw exc;
                }

                // Must run before slice 0 is read, because it fills the slice values that
                // populateFilters inspects.
                GridPrimitives.getGridFromEssGValue(provider, sessionID, values, grid);

                int rows = values.length;
                // The filter grid has the same row count as the value matrix and the width of its
                // last row.
                String[][] filterGrid = new String[rows][values[rows - 1].length];

                Slice slice = (Slice) grid.getSlices().get(0);
                String[][] vals = slice.getVals();

                // With no row or no column filter members the grid stays all blank, which also
                // keeps populateFilters from taking a modulo by zero.
                if (mRow.length > 0 && mCol.length > 0) {
                    populateFilters(vals, mRow, mCol, filterGrid);
                } else {
                    fillBlank(filterGrid);
                }
                slice.setFilterGrid(filterGrid);
                // The slice is written back at index 0 after its filter grid is set.
                grid.getSlices().set(0, slice);
            } catch (EssException e) {
                EssLogger.writeException(e);
                throw new SmartViewException(e);
            }
        } finally {
            try {
                SVSession.returnSession(session);
            } catch (EssException e) {
                throw new SmartViewException(e);
            }
        }
        
    }

    /**
     * Returns any FreeFormMdx query specified in the QueryDescription
     * 
     * @param qdesc
     *            the <code>QueryDescription</code> object
     * @return String the MDX query.
     */
    protected static String getFreeFormMdx(QueryDescriptor qdesc) {
        // Returns the free-form MDX with surrounding whitespace removed. A null MDX string raises
        // a NullPointerException.
        return qdesc.getMdx().trim();
    }

    /**
     * Escapes all members passed in QueryDescription whose members have
     * parenthesis
     * 
     * 
     * @param prov
     *            provider
     * @param sessID
     * @param alias
     *            the alias table name
     * @param vec
     *            vector containing dimensiondescriptor objects with members
     */
    public static void escapeMembersWithParenthesis(IProvider prov, String sessID, String alias, Vector vec) {
        // Brackets any member containing '(' that the provider resolves as an actual member name,
        // so that member is not later read as a function call. Example: an outline member named
        // "Cost (Net)" becomes "[Cost (Net)]". A member that fails to resolve or throws is left
        // unchanged.
        for (Iterator it = vec.iterator(); it.hasNext();) {
            DimensionDescriptor dimDesc = (DimensionDescriptor) it.next();
            String[] mbrs = dimDesc.getMembers();
            for (int i = 0; i < mbrs.length; i++) {
                // Only do this if a paren exists in the member
                String mbr = mbrs[i];
                if (mbr.indexOf('(') != -1) {
                    // query member
                    try {
                        if (prov.queryMember(sessID, mbr, alias) != null) {
                            mbrs[i] = '[' + mbr + ']';
                        }
                    } catch (EssException e) {
                    }
                }
            }
        }
    }

    /**
     * Decides whether descendants at level 0 may be replaced by LEAVES for this member. It returns
     * true only when the outline type code is 3, the server version is at least 9.3, missing-row
     * suppression is on, the category is not 6 or 7, and the resolved hierarchy type is 6. Every
     * other case, including a member the provider cannot find, returns false.
     */
    private static boolean isLeaves(String member, String sessionName, String aliasTable, boolean missing)
                    throws SmartViewException {
        EssMemberProperties prop;
        String memberOnly;
        // Outer brackets are stripped so the provider looks up the bare member name.
        if (member.startsWith("[") && member.endsWith("]")) {
            memberOnly = member.substring(1, member.length() - 1);
        } else {
            memberOnly = member;
        }

        try {
            IProvider prov = getProvider();
            boolean sharedMember = prov.getOutlineInfo(sessionName).outlineType == 3;
            prop = prov.queryMember(sessionName, memberOnly, aliasTable);
            if (prop == null) {
                return false;
            }
            short hierType = prop.ucHierarchyType;
            // Members with hierarchy type 5 or 3 are replaced by their parent, repeatedly, until
            // another type is reached. A null parent name stops the climb, and the current
            // member's type is used.
            while ((hierType == 5) || (hierType == 3)) {
                memberOnly = prop.ParentMbrName;
                /* We may be in flat outline */
                if (memberOnly == null) {
                    break;
                }
                prop = prov.queryMember(sessionName, memberOnly, aliasTable);
                if (prop == null) {
                    return false;
                }
                hierType = prop.ucHierarchyType;
            }
            boolean dynamic = hierType == 6;
            short[] versions = prov.getEssVersion(sessionName);
            short major = versions[0];
            short minor = versions[1];
            short maintenance = versions[2];
            // Example: version 9.3.0 gives true through the second clause, and 9.2.5 gives false.
            boolean requiredVersion = (major > 9) || ((major == 9) && (minor >= 3))
                            || ((major == 9) && (minor == 3) && (maintenance >= 1));
            boolean unallocatedModal = (prop.usCategory == 6)
                            || (prop.usCategory == 7);
            // Messages use the JVM default locale, not the session's.
            ResourceBundle msgs = MessageBundle.getBundle(RESOURCE_BASE, Locale.getDefault());
            // The debug line records all five flags in both branches, so the log shows which
            // condition decided the outcome.
            if (sharedMember && requiredVersion && missing && !unallocatedModal && dynamic) {
                if (EssLogger.isDebug()) {
                    EssLogger.logDebug(MessageBundle.getFormattedMessage(msgs, REPLACE_LEAVES_KEY, new Object[] {
                                    member, sharedMember, requiredVersion, missing, unallocatedModal, dynamic }));
                }
                return true;
            } else {
                if (EssLogger.isDebug()) {
                    EssLogger.logDebug(MessageBundle.getFormattedMessage(msgs, NO_REPLACE_LEAVES_KEY, new Object[] {
                                    member, sharedMember, requiredVersion, missing, unallocatedModal, dynamic }));
                }
                return false;
            }

        } catch (EssException e) {
            throw new SmartViewException(e);
        }
    }

    /*
     * If the member is descendants(xxx, level 0) and isLeaves allows it, getLeaves
     * returns it with leaves(xxx) plugged in; otherwise null.
     */
    public static String getLeaves(String m, String sessionName, String aliasTable, boolean missing)
                    throws SmartViewException {
        // Matches the upper-case pattern DESCENDANTS(member, dim.DIMENSION.LEVELS(0)), keeping the
        // text before and after it. Example: "DESCENDANTS([Market],[Market].DIMENSION.LEVELS(0))"
        // becomes "(LEAVES([Market]))" when isLeaves agrees. It returns null both when the pattern
        // does not match and when isLeaves refuses.
        String replString = null;
        Pattern aSharedPattern = Pattern.compile(LEAVES_PATTERN_TO_MATCH);
        Matcher aSharedPatternMatcher = aSharedPattern.matcher(m);
        if (aSharedPatternMatcher.find()) {
            String frontPiece = aSharedPatternMatcher.group(1);
            // The greedy groups split at the last comma before ".DIMENSION", so a member
            // expression that contains commas stays whole in group 2.
            String currMem = aSharedPatternMatcher.group(2).trim();
            String currDim = aSharedPatternMatcher.group(3).trim();
            String endPiece = aSharedPatternMatcher.group(4);
            if (isLeaves(currMem, sessionName, aliasTable, missing)) {
                replString = frontPiece + "(LEAVES(" + currMem + "))" + endPiece;
            } else {
                return null;
            }
        }
        return replString;
    }

    /*
     * This function will replace the sharedlevel function with descendants.
     * Returns null if the member has no sharedlevel function.
     */

    public static String replaceDesc(String m, boolean caps) throws SmartViewException {

        // Uses the full pattern only to decide whether to rewrite. The rewrite itself replaces
        // every occurrence of the literal word in the whole string, in the case chosen by caps.
        // Example with caps true: "SHAREDLEVEL([P],[P].DIMENSION.LEVELS(4))" becomes
        // "DESCENDANTS([P],[P].DIMENSION.LEVELS(4))". Text in the other case is not matched.
        String replString = null;

        Pattern aSharedPattern;

        if (caps) {
            aSharedPattern = Pattern.compile(DESCSHRCAP_PATTERN_TO_MATCH);
        } else {
            aSharedPattern = Pattern.compile(DESCSHR_PATTERN_TO_MATCH);
        }

        Matcher aSharedPatternMatcher = aSharedPattern.matcher(m);
        if (aSharedPatternMatcher.find()) {
            Pattern redundantPattern;
            Matcher redundantMatcher;
            if (caps) {
                redundantPattern = Pattern.compile(DESCSHR2CAP_PATTERN_TO_MATCH);
            } else {
                redundantPattern = Pattern.compile(DESCSHR2_PATTERN_TO_MATCH);
            }
            redundantMatcher = redundantPattern.matcher(m);
            if (caps) {
                replString = redundantMatcher.replaceAll(DESCSHR2CAP_REPLACE);
            } else {
                replString = redundantMatcher.replaceAll(DESCSHR2_REPLACE);
            }
        }
        return replString;
    }

    /**
     * Rewrites the row members: descendants(xxx, level 0) is replaced by
     * leaves(xxx) where possible, otherwise sharedlevel is replaced by
     * descendants.
     * 
     * @param qdesc
     *            qdesc
     * @throws SmartViewException
     *             e
     */
    protected static void replaceMdxByLeaves(QueryDescriptor qdesc) throws SmartViewException {
        // Rewrites every row member in place. The LEAVES form is tried first, and the
        // sharedlevel-to-descendants rewrite is used only when getLeaves returns null. Column and
        // POV members are not touched.
        String apiSessionName = qdesc.getSessionID();
        String aliasTable = qdesc.getPreferences().getAliasTableName();
        String member;
        String replString = null;
        boolean missing = false;
        Iterator iterate = qdesc.getRows().iterator();
        while (iterate.hasNext()) {
            Object aDimDescriptor = iterate.next();
            String members[] = ((DimensionDescriptor) aDimDescriptor).getMembers();
            for (int i = 0; i < members.length; i++) {
                member = members[i];
                // Read once per member. When no row-suppression settings exist, missing keeps its
                // previous value, which starts as false.
                RowSuppression ret = qdesc.getPreferences().getRowSuppress();
                if (ret != null) {
                    missing = GridLogic.getBooleanValueOf(ret.getMissing());
                }
                // Any SmartViewException from the provider lookups inside getLeaves propagates and
                // stops the rewrite part way through the rows.
                replString = getLeaves(member, apiSessionName, aliasTable, missing);
                if (replString != null) {
                    ((DimensionDescriptor) aDimDescriptor).setMember(replString, i);
                } else {
                    // Only the upper-case sharedlevel pattern is tried.
                    replString = replaceDesc(member, true);
                    if (replString != null) {
                        ((DimensionDescriptor) aDimDescriptor).setMember(replString, i);
                    }
                }
            }
        }
    }

    /**
     * Executes report Query
     * 
     * @param qdesc
     *            the QueryDescription
     * 
     * 
     * @return Grid object
     * 
     * @throws SmartViewException
     *             if there are any problems executing the query.
     */
    @Override
    public Grid executeQuery(QueryDescriptor qdesc) throws SmartViewException {
        // Delegates the whole query to RalnetiaMDX and passes this instance so it can call back
        // into populateGrid and the other provider methods.
        return RalnetiaMDX.executeQueryInternal(qdesc, this);
    }
        
    /**
     * Get the number of tuples along the dimensions from the given position on, e.g. A
     * query that specifies South and California on the row axis will return 2
     * tuples.
     * 
     * @param desc
     * @param startPos
     * @return the product of the member counts
     */
    private int getTupleCount(DimensionDescriptor[] desc, int startPos) {
        // Multiplies the member counts of dimensions startPos onward. Example: {South, California}
        // on one dimension gives 2, and four quarters times two years gives 8. A startPos equal to
        // desc.length gives 1, which the header builders rely on for the innermost dimension.
        int k = 1;
        for (int i = startPos; i < desc.length; i++) {
            k *= desc[i].getMembers().length;
        }
        return k;
    }

    /**
     * Return the total number of tuples of the specified
     * dimensions, e.g. A query that specifies all quarters of 1999 and 2000
     * will return 8 tuples.
     * 
     * @param desc
     * @return the number of tuples
     */
    private int getTupleCount(DimensionDescriptor[] desc) {
        return this.getTupleCount(desc, 0);
    }

    /**
     * Generate the column headers.
     * 
     * @param desc
     * @param rowOffset
     * @param values
     */
    private void populateCols(DimensionDescriptor[] desc, int rowOffset, EssGValue[][] values) {

        // Lays out column headers without a server. Example with Year {1999, 2000} and Quarter
        // {Q1..Q4}: Year repeats once, and each year spans 4 columns. Quarter repeats twice, with
        // each quarter in one column. Rows index the dimension and columns start at rowOffset.
        int tupleCount = getTupleCount(desc);

        for (int dimIndex = 0; dimIndex < desc.length; dimIndex++) {
            // Tuples spanned by one full pass over this dimension and the ones nested inside it.
            // Dividing the total by it gives how many times that pass repeats.
            int nameCountPerRow = getTupleCount(desc, dimIndex);
            int nameRepeatCount = tupleCount / nameCountPerRow;

            for (int k = 0; k < nameRepeatCount; k++) {
                // Number of adjacent columns each member of this dimension occupies, which equals
                // the tuple count of the dimensions nested inside it.
                int memberCountPerRow = getTupleCount(desc, dimIndex + 1);
                String[] members = desc[dimIndex].getMembers();

                for (int memberIndex = 0; memberIndex < members.length; memberIndex++) {

                    for (int l = 0; l < memberCountPerRow; l++) {

                        EssGValue essGValue = new EssGValue(null, members[memberIndex], EssDatatype.MEMBER);
                        // Column index = offset + repeat block + member block + position in the
                        // block. Example: the second year's Q1 cell is at rowOffset + 0 + 1*4 + 0.
                        values[dimIndex][rowOffset + (k * nameCountPerRow) + (memberIndex * memberCountPerRow) + l] = essGValue;
                    }
                }
            }
        }

    }

    /**
     * Generate the row headers
     * 
     * @param desc
     * @param colOffset
     * @param values
     */
    private void populateRows(DimensionDescriptor[] desc, int colOffset, EssGValue[][] values) {
        // Mirror of populateCols for row headers: the same repeat and span arithmetic, with tuples
        // running down rows from colOffset and the dimension index selecting the column.
        int tupleCount = getTupleCount(desc);

        for (int dimIndex = 0; dimIndex < desc.length; dimIndex++) {
            int nameCountPerCol = getTupleCount(desc, dimIndex);

            int nameRepeatCount = tupleCount / nameCountPerCol;

            for (int k = 0; k < nameRepeatCount; k++) {

                int memberCountPerCol = getTupleCount(desc, dimIndex + 1);
                String[] members = desc[dimIndex].getMembers();

                for (int memberIndex = 0; memberIndex < members.length; memberIndex++) {

                    for (int l = 0; l < memberCountPerCol; l++) {

                        EssGValue essGValue = new EssGValue(null, members[memberIndex], EssDatatype.MEMBER);

                        // Row index = offset + repeat block + member block + position in the
                        // block, matching the column formula in populateCols.
                        values[colOffset + (k * nameCountPerCol) + (memberIndex * memberCountPerCol) + l][dimIndex] = essGValue;
                    }
                }
            }
        }

    }

    /**
     * Appends one Dimension per descriptor to the grid, numbering ids in sequence: column
     * dimensions first, then row dimensions, then POV dimensions. Column descriptors get a Row
     * usage and row descriptors a Column usage, each indexed by its position. POV dimensions use
     * their first member.
     */
    private void populateDimensions(DimensionDescriptor[] rowDims, DimensionDescriptor[] colDims,
                    DimensionDescriptor[] povDims, Grid grid) {

        Vector dimensions = grid.getDims();
        int k = 0;
        for (int i = 0; i < colDims.length; i++) {
            Dimension dimension = new Dimension();
            dimension.setDisplay(colDims[i].getDim());
            dimension.setExpandedEx(false);
            dimension.setHiddenEx(false);
            dimension.setIdEx(k + i);
            dimension.setMaxGenEx(0);
            dimension.setName(colDims[i].getDim());
            dimension.setUsage(new Row(i));
            dimensions.add(dimension);
        }

        k += colDims.length;

        for (int i = 0; i < rowDims.length; i++) {
            Dimension dimension = new Dimension();
            dimension.setDisplay(rowDims[i].getDim());
            dimension.setExpandedEx(false);
            dimension.setHiddenEx(false);
            dimension.setIdEx(k + i);
            dimension.setMaxGenEx(0);
            dimension.setName(rowDims[i].getDim());
            dimension.setUsage(new Column(i));
            dimensions.add(dimension);
        }

        k += rowDims.length;

        for (int i = 0; i < povDims.length; i++) {
            Dimension dimension = new Dimension();
            dimension.setDisplay(povDims[i].getDim());
            dimension.setExpandedEx(false);
            dimension.setHiddenEx(false);
            dimension.setIdEx(k + i);
            dimension.setMaxGenEx(0);
            dimension.setName(povDims[i].getDim());
            dimension.setUsage(new POV(povDims[i].getMembers()[0]));
            dimensions.add(dimension);
        }

    }

    /**
     * @see com.ralnetia.smartview.mdx.MDXProvider#previewReport(com.ralnetia.smartview.xml.vo.QueryDescriptor)
     */
    @Override
    public Grid previewReport(QueryDescriptor qDescriptor) throws SmartViewException {

        // Builds a data-less preview grid from the query descriptors alone: headers come from the
        // requested member lists and no server call is made. Example: 1 row dimension with 3
        // members and 2 column dimensions with 2 and 4 members give a grid of 2+3 = 5 rows and 1+8
        // = 9 columns.
        Vector v = qDescriptor.getRows();
        DimensionDescriptor[] rowDims = new DimensionDescriptor[v.size()];
        v.toArray(rowDims);
        int rowTupleCount = getTupleCount(rowDims);

        v = qDescriptor.getCols();
        DimensionDescriptor[] colDims = new DimensionDescriptor[v.size()];
        v.toArray(colDims);
        int colTupleCount = getTupleCount(colDims);

        v = qDescriptor.getPovs();
        DimensionDescriptor[] povDims = new DimensionDescriptor[v.size()];
        v.toArray(povDims);

        // Column dimensions add header rows and row dimensions add header columns, matching the
        // layout getEssGrid uses.
        int gridRows = colDims.length + rowTupleCount;
        int gridCols = rowDims.length + colTupleCount;

        EssGValue[][] values = new EssGValue[gridRows][gridCols];

        // Blank filling leaves the corner and the data area empty; only the headers are written
        // below.
        GridPrimitives.fillBlank(values);

        // X-Spread
        populateCols(colDims, rowDims.length, values);

        // Y-Spread
        populateRows(rowDims, colDims.length, values);

        short[][] types = new short[gridRows][gridCols];
        String[][] vals = new String[gridRows][gridCols];
        String[][] statusGrid = new String[gridRows][gridCols];
        String[][] textGrid = new String[gridRows][gridCols];
        String[] presentation = new String[1];

        Grid grid = new Grid();

        populateDimensions(rowDims, colDims, povDims, grid);

        grid.setPreferences(qDescriptor.getPreferences());

        // Fills vals, types and the status and text grids from the value matrix. The data-area
        // types are overwritten afterwards.
        GridPrimitives.populateSlice(values, vals, types, statusGrid, textGrid, presentation);

        int stype;
        // Every data-area cell, from the first row after the column headers and the first column
        // after the row headers, gets type 2.
        for (int i = colDims.length; i < types.length; i++) {
            for (int j = rowDims.length; j < types[i].length; j++) {
                stype = 2;
                types[i][j] = (short) stype;
            }
        }

        Vector slices = grid.getSlices();

        // A new Grid starts with no slices, so this slice is the one populateGrid and other
        // slice-0 readers would see.
        Slice slice = new Slice();

        slice.setCols(gridCols);
        slice.setRows(gridRows);
        slice.setStatusGrid(statusGrid);
        slice.setCols(gridCols);
        slice.setStatusGrid(statusGrid);
        slice.setTextGrid(textGrid);
        slice.setTypes(types);
        slice.setVals(vals);

        slices.add(slice);

        return grid;

    }

    /* (non-Javadoc)
     * @see com.ralnetia.smartview.mdx.MDXProvider#validateQuery(com.ralnetia.smartview.xml.vo.RefreshGrid)
     */
    @Override
    public FreeFormGridOut validateQuery(RefreshGrid refreshGrid) throws SmartViewException {

        // Wraps the refresh request into a FreeFormGrid with the same session, dimensions, grid
        // and preferences and an empty POV, then lets MDXLogic process it. SmartViewExceptions are
        // logged and rethrown, while any other exception is logged and yields null.
        MDXLogic mdxLogic = new MDXLogic();

        FreeFormGridOut freeFormGridOut;
        try {

            FreeFormGrid freeFormGrid = new FreeFormGrid();
            freeFormGrid.setSessionID(refreshGrid.getSessionID());
            freeFormGrid.setDims(refreshGrid.getDims());
            freeFormGrid.setGrid(refreshGrid.getGrid());
            freeFormGrid.setPreferences(refreshGrid.getPreferences());
            freeFormGrid.setPov(new Vector(0));

            freeFormGridOut = mdxLogic.processFreeFormGrid(freeFormGrid);

        } catch (SmartViewException smartViewException) {
            EssLogger.writeException(smartViewException);
            throw smartViewException;
        } catch (Exception ex) {
            EssLogger.writeException(ex);
            freeFormGridOut = null;
        }

        return freeFormGridOut;

    }

    /**
     * Get outline information.
     * 
     * @param p
     *            the provider
     * @param sess
     *            the grid session
     * @return returns an EssOutlineProperties pointer, or null on failure.
     */
    public static EssOutlineProperties getOutlineInfo(IProvider p, String sess) {
        // Returns the outline properties, or null when the provider throws, so callers must accept
        // a null result.
        EssOutlineProperties oprop = null;
        try {
            oprop = p.getOutlineInfo(sess);
        } catch (EssException e) {
        }
        return oprop;
    }

    /**
     * For a given member (using a non-unique alias name), tell whether the
     * alias fails to resolve to a member in the given alias table.
     * 
     * @param p
     *            the provider
     * @param session
     *            the grid session
     * @param mbr
     *            the member
     * @param aliasTable
     *            the alias table name
     * @param oprop
     *            the outline's properties
     * @return true if the alias cannot be resolved by the provider, false
     *         otherwise.
     */
    public static boolean isNonUniqueAlias(IProvider p, String session, IEssMdMember mbr, String aliasTable,
                    EssOutlineProperties oprop) {

        // return immediately if necessary
        if (oprop != null && !oprop.nonUniqueName) {
            return false;
        }

        String alias = null;

        try {
            IEssValueAny val = mbr.getPropertyValueAny("MEMBER_ALIAS");
            if (val != null) {
                alias = val.getString();
            }
        } catch (EssException e) {
            alias = null;
        }

        // A member without an alias cannot fail alias resolution, so it counts as not needing its
        // unique name.
        if (alias == null) {
            return false;
        }

        try {
            // An alias that resolves to no member, or whose lookup throws, returns true and makes
            // getMemberName keep the unique name.
            return p.queryMember(session, alias, aliasTable) == null;
        } catch (EssException e) {
            return true;
        }
    }

    /**
     * Get the member name from a member (fully qualified unique name). Try the
     * alias if it looks unique.
     * <p>
     * Use the following algorithm:
     * 
     * <pre>
     * 1) if property unique == [xxxx], assume unique
     * 2) if option isNonUniqueAlias(), assume unique
     * </pre>
     * 
     * Get the name, given the above.
     * 
     * @param provider
     *            the provider
     * @param sess
     *            the grid session
     * @param m
     *            the member
     * @param alias
     *            the name of the alias table
     * @param oprop
     *            the outline's properties
     * @return returns a String with the member's (optionally aliased) name.
     */
    public static String getMemberName(IProvider provider, String sess, IEssMdMember m, String alias,
                    EssOutlineProperties oprop) {
        // Picks the display text for a result member. It returns the unique name when that name is
        // fully bracketed or when the alias does not resolve on its own. Otherwise it returns the
        // alias from a real alias table when non-empty, falling back to the unique name or the
        // member name. Example: "[Market].[East]" is returned as is, while unique name "East" with
        // alias "Eastern Region" gives the alias.
        IEssValueAny val = null;
        boolean unique = false;
        String str = null;
        try {
            val = m.getPropertyValueAny("MEMBER_UNIQUE_NAME");
            str = val != null ? val.getString() : null;
            // the order is important here
            unique = val != null && str != null && str.matches("^\\[.*\\]$");
            unique = unique || isNonUniqueAlias(provider, sess, m, alias, oprop);
        } catch (EssException e) {
        }

        // revert to mbr name if we have any problems
        if (str == null) {
            str = "";
            try {
                str = m.getName();
            } catch (EssException e) {
            }
        }
        String ret = str;

        // return the member name if marked as unique
        if (!unique) {

            // we have an alias table; return the alias, if possible
            if (alias != null && !alias.equals("none")) {
                try {
                    val = m.getPropertyValueAny("MEMBER_ALIAS");
                    if (val != null) {
                        str = val.getString();
                    } else {
                        str = null;
                    }
                } catch (EssException e) {
                    str = null;
                }

                // An empty alias is ignored, so the member never displays as blank when a name is
                // available.
                if (str != null && str.length() != 0) {
                    ret = str;
                }
            }
        }
        return ret;
    }

    public static String getDescription(IEssMdMember m, String alias) {
        // Returns "" when MEMBER_UNIQUE_NAME cannot be read. Otherwise it returns the alias from a
        // real alias table when non-empty, else the member name, else "".
        String ret = "";
        IEssValueAny val = null;
        String str = null;
        boolean unique = false;

        try {
            val = m.getPropertyValueAny("MEMBER_UNIQUE_NAME");
            str = val != null ? val.getString() : null;

            // unique regardless of alias, since its been shortened
            unique = val != null && str != null;
        } catch (EssException e) {
            // empty
        }

        // return the member name if marked as unique
        if (unique) {

            // we have an alias table; return the alias, if possible
            if (alias != null && !alias.equals("none")) {
                str = null;

                try {
                    val = m.getPropertyValueAny("MEMBER_ALIAS");
                    if (val != null) {
                        str = val.getString();
                    } else {
                        str = null;
                    }
                } catch (EssException e) {
                    str = null;
                }

                if (str != null && str.length() != 0) {
                    ret = str;
                } else {
                    ret = "";
                    try {
                        ret = m.getName();
                    } catch (EssException e) {
                        ret = "";
                    }
                }
            } else {

                ret = "";
                try {
                    ret = m.getName();
                } catch (EssException e) {
                    ret = "";
                }
            }
        }
        return ret;

    }

    public static boolean isNonUnique(IEssMdMember m, String alias) {
        // Returns true exactly when the member has a non-null MEMBER_UNIQUE_NAME value. The alias
        // argument is not read.
        String str = null;
        boolean unique = false;

        try {
            IEssValueAny val = m.getPropertyValueAny("MEMBER_UNIQUE_NAME");
            str = val != null ? val.getString() : null;
            unique = val != null && str != null;
        } catch (EssException e) {
            // empty
        }

        return unique;
    }

    public static long getLevel(IEssMdMember m) {
        // Reads LEVEL_NUMBER and returns 0 when the property read throws an EssException.
        long ret = 0;
        try {
            IEssValueAny val = m.getPropertyValueAny("LEVEL_NUMBER");
            ret = val.getLong();
        } catch (EssException e) {
            // empty
        }

        return ret;
    }

    public static long getGeneration(IEssMdMember m) {
        // Reads GEN_NUMBER and returns 0 when the property read throws an EssException.
        long ret = 0;
        try {
            IEssValueAny val = m.getPropertyValueAny("GEN_NUMBER");
            ret = val.getLong();
        } catch (EssException e) {
            // empty
        }

        return ret;
    }

    public static short getShared(IEssMdMember m) {
        // Maps SHARED_FLAG to 1 when true and 0 when false or unreadable.
        short ret = 0;
        try {
            IEssValueAny val = m.getPropertyValueAny("SHARED_FLAG");
            if (val.getBoolean()) {
                ret = 1;
            }
        } catch (EssException e) {
            // empty
        }

        return ret;
    }

    /**
     * Parses the ANCESTOR_NAMES property, a list of quoted names. The first and last characters
     * are dropped and the rest is split on quote, optional whitespace, quote. Example: "\"A\"
     * \"B\"" becomes {"A", "B"}. It returns null when the property is absent or reading it fails.
     */
    public static String[] getAncestors(IEssMdMember m) {
        String ret[] = null;
        String str = null;
        // The possessive \s*+ matches any run of whitespace between two quotes, including none.
        String cntrl = "\"[\\s]*+\"";

        try {
            IEssValueAny val = m.getPropertyValueAny("ANCESTOR_NAMES");
            if (val == null || val.getObject() == null) {
                return null;
            }
            str = val.getString().trim();
            str = str.substring(1, str.length() - 1);
            ret = str.split(cntrl);
        } catch (EssException e) {
        }

        return ret;
    }

    private boolean isVarAttrEnabled(String sessionID) throws EssException {
        // Varying attributes are only considered on server version 11.1 or later. At that version
        // the answer is the varyingAttrs flag from the session's cached outline properties, read
        // while the session is borrowed.
        IProvider prov = getProvider();
        boolean varyAttrEnabled = false;
        
        short[] versions = prov.getEssVersion(sessionID);
        short major = versions[0];
        short minor = versions[1];
        short maintenance = versions[2];
        // Example: 11.1.0 passes through the second clause, while 11.0.9 and 10.x fall through and
        // return false.
        if (major > 11 || ((((major == 11) && (minor >= 1)) || 
                ((major == 11) && (minor == 1) && (maintenance >= 1))))) {
            SVSession s = null;
            try {
               s = SVSession.borrowSession(sessionID);
               return s.getOutlineInfoCache().getOutlineProps().varyingAttrs;
            } finally {
               // The session is returned even when the outline cache lookup throws.
               SVSession.returnSession(s);
            }
        }
        return varyAttrEnabled;
    }
    
}
