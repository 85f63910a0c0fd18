/*
 * Turns a grid of cell values into a QueryDescriptor: row 0 holds point-of-view members, rows 1 up
 * to the row-axis start hold column members, and the columns left of the column-axis start hold
 * row members. calculateRowColValues finds those two boundaries. buildQuery, buildQueryForZoomin
 * and buildQueryForZoomout then walk each axis, hand each line to a per-axis descriptor builder
 * and attach the POV vector from buildPOVDimensionDescriptor. Every builder resolves member text
 * to a dimension through getDimensionName, which asks the data source and, for DTS sources, tries
 * DTS member patterns. Session objects are borrowed from SVSession and handed back, in finally
 * blocks where the method wraps its work in try. Smaller helpers renumber descriptor ids inside
 * vectors, swap axes, read alias tables and look members up in the session's cube view cache.
 */
package com.ralnetia.smartview.analytic;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.admin.IApsDataSource;
import com.ralnetia.smartview.admin.IDTSDataSource;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridLogic;
import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.grid.Slice;
import com.ralnetia.smartview.grid.ZoomIn;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.query.CubeViewProcessor;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.xml.vo.DefaultGrid;
import com.ralnetia.smartview.xml.vo.DimensionDescriptor;
import com.ralnetia.smartview.xml.vo.EnumMembersIn;
import com.ralnetia.smartview.xml.vo.Filter;
import com.ralnetia.smartview.xml.vo.POVToGrid;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;
import com.ralnetia.smartview.xml.vo.RefreshGrid;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Stateless holder: every method is static and every field is a static final constant, so callers
 * pass all grid, session and preference state in as arguments.
 */
public class AnalyticUtil
{
    /**
     * Base name of the localized message bundle that getDimNumber and validateGrid load with the
     * caller's session id.
     */
    private static final String RESOURCE_BASE = "com.ralnetia.smartview.grid.resources.grid";

    /**
     * Message key for the error getDimNumber raises when neither the dimension list nor a member
     * query yields an ordinal for the text.
     */
    private static final String NO_DIM_FOR_MEMBER_KEY = "GridPrimitives_NO_DIM_FOR_MEMBER";

    /**
     * Used by isUniqueMember with String.matches, so the whole text must fit: a bracketed part,
     * optionally followed by more ".[...]" parts. For example "[Market].[East]" matches and "East"
     * does not.
     */
    public static final String UNIQUE_MEMBER_PATTERN = "^\\[.*\\](\\.\\[.*\\])*";
    
    /**
     * Matches a key of three bracketed parts laid out as [a]@[b]|[c], capturing each bracketed
     * part as its own group.
     */
    public static final String SMART_KEY_PATTERN = "(\\[.*\\])\\@(\\[.*\\])\\|(\\[.*\\])";

    /**
     * Alias table name that getAliasTable(DefaultGrid) returns when the grid carries no
     * preferences.
     */
    public static final String ALIAS_NONE = "none";

    /**
     * Flag text compared with the remove-unselected-group preference in
     * buildZoominRowDimensionDescriptor.
     */
    public static final String BOOLEAN_TRUE = "1";

    /**
     * Flag text sent as the get-attributes and all-generations options when the zoom-out
     * enumerates a parent's descendants.
     */
    public static final String BOOLEAN_FALSE = "0";

    public static final String CUBEVIEW_BOUNDARY = "smsboundary";

    /*
     * build the query from user selection row and col axis are the chosen axis
     */
    public static QueryDescriptor buildQuery(IApsDataSource apsDataSource, String sessionId, EssGValue[][] values,
            AnalyticColRowInfo colRowInfo, Preference preference, Vector perspectives, RefreshGrid refreshedGrid)
    {

        QueryDescriptor query = new QueryDescriptor();
        Vector rows = new Vector();

        // Stays null when no preference is given; that null alias table then reaches every member
        // query made for this grid.
        String aliasTable = null;
        if (preference != null)
        {
            aliasTable = preference.getAliasTableName();
        }

        // Row axis: each column left of the column-axis start yields one row descriptor, read
        // downward from the first data row.
        for (int i = 0; i < colRowInfo.getStartColForCols(); i++)
        {
            DimensionDescriptor rowDimDescr = buildRowDimensionDescriptor(apsDataSource, sessionId, aliasTable, values,
                    colRowInfo.getStartRowForRows(), i, refreshedGrid);

            // A column whose cell at the first data row is null yields null and is left out, so
            // the row vector can be shorter than the axis width.
            if (rowDimDescr != null)
            {
                rows.add(rowDimDescr);
            }
        }
        Vector cols = new Vector();
        // Column axis: the loop starts at 1 because row 0 is the point of view. With a row-axis
        // start of 3, header rows 1 and 2 each yield one column descriptor.
        for (int i = 1; i < colRowInfo.getStartRowForRows(); i++)
        {
            DimensionDescriptor colDimDescr = buildColDimensionDescriptor(apsDataSource, sessionId, aliasTable, values,
                    i, colRowInfo.getStartColForCols(), refreshedGrid);
            if (colDimDescr != null)
            {
                cols.add(colDimDescr);
            }
        }
        // The POV comes only from row 0 and is built after both axes; preference and perspectives
        // are copied in as given, even when null.
        Vector pov = buildPOVDimensionDescriptor(apsDataSource, sessionId, preference, values);
        query.setCols(cols);
        query.setRows(rows);
        query.setPovs(pov);
        query.setPreferences(preference);
        query.setPerspectives(perspectives);
        query.setSessionID(sessionId);
        return query;
    }

    public static QueryDescriptor buildQueryForZoomin(IApsDataSource apsDataSource, String sessionId,
            CubeViewProcessor processor, EssGValue[][] values, EssGDataRange zoomedCell, AnalyticColRowInfo colRowInfo,
            Preference preference, Vector perspectives) throws Exception
    {
        // The session is borrowed for the whole zoom and handed back in the finally block, so a
        // failing data source call still returns it.
        SVSession svSession = SVSession.borrowSession(sessionId);
        try
        {
        boolean zoomInAverAxisRow = false;
        // A zoomed cell left of the column-axis start is a row-axis member, so the row axis is
        // expanded; any other cell expands the column axis. Only the column is tested here.
        if (zoomedCell.columnStart < colRowInfo.getStartColForCols())
        {
            zoomInAverAxisRow = true;
        }

        int startRow = (int) zoomedCell.rowStart;
        int startCol = (int) zoomedCell.columnStart;

        // The zoomed cell must hold a value, since its text is read without a null check.
        String zoomedMemberText = values[startRow][startCol].getValue().toString().trim();


        String zoomedMember = zoomedMemberText;

        // Text after the first "." is dropped only for the dimension lookup; the enumerations
        // below still use the full text. For example "East.Sales" is looked up as "East".
        if (zoomedMemberText.indexOf(".") != -1)
        {
            zoomedMember = zoomedMemberText.substring(0, zoomedMemberText.indexOf("."));
        }
        String zoomedDimName = getDimensionName(apsDataSource, sessionId, preference.getAliasTableName(), zoomedMember);
        EssMemberProperties[] allZoomInMembers = null;
        // The zoom mode, compared without regard to case, picks one of three enumerations; any
        // other mode leaves the member list null, and the builders then keep the selected member
        // and add nothing.
        ZoomIn zoomInOption = preference.getZoomIn();
        String zoomMode = zoomInOption.getMode();

        // zoomed Member members list
        if (zoomMode.equalsIgnoreCase("children"))
        {

            // "children" asks only for the direct children of the zoomed text, in the preference's
            // alias table.
            allZoomInMembers = apsDataSource.enumChildren(sessionId, zoomedDimName, zoomedMemberText.trim(), "0",
                    preference.getAliasTableName());
        }

        else if (zoomMode.equalsIgnoreCase("descendents"))
        {
            EnumMembersIn enumMembersIn = new EnumMembersIn();
            enumMembersIn.setsID(sessionId);
            enumMembersIn.setDim(zoomedDimName);
            enumMembersIn.setGetAtts("0");
            enumMembersIn.setAllGenerations("0");
            enumMembersIn.setAlsTbl(preference.getAliasTableName());

            // The filter arguments are one pair: "0" followed by the zoomed member text, the same
            // shape the "base" branch uses.
            String[][] filterArgs =
            { new String[]
            { "0", zoomedMemberText } };
            Filter filter = new Filter();

            filter.setName("Descendants");
            filter.setArgs(filterArgs);
            enumMembersIn.setFilter(filter);
            // Only in descendants mode does an ancestor setting of "bottom", in any case, set the
            // bottom-ancestor flag on the request.
            if (zoomInOption.getAncestor().equalsIgnoreCase("bottom"))
            {
                enumMembersIn.setIsAncestorBottom(true);
            }

            allZoomInMembers = apsDataSource.enumMembers(enumMembersIn);
        }

        else if (zoomMode.equalsIgnoreCase("base"))
        {
            /*
             * add bottom level members
             */
            EnumMembersIn enumMembersIn = new EnumMembersIn();
            enumMembersIn.setsID(sessionId);
            enumMembersIn.setDim(zoomedDimName);
            enumMembersIn.setGetAtts("0");
            enumMembersIn.setAllGenerations("0");
            enumMembersIn.setAlsTbl(preference.getAliasTableName());
            String[][] filterArgs =
            { new String[]
            { "0", zoomedMemberText } };
            Filter filter = new Filter();
            // "base" uses the BOTTOM filter on the zoomed member, giving its bottom-level members
            // rather than every level below it.
            filter.setName("BOTTOM");
            filter.setArgs(filterArgs);
            enumMembersIn.setFilter(filter);
            allZoomInMembers = apsDataSource.enumMembers(enumMembersIn);

        }
        QueryDescriptor query = new QueryDescriptor();
        query.setSessionID(sessionId);
        Vector rows = new Vector();

        // rows
        for (int i = 0; i < colRowInfo.getStartColForCols(); i++)
        {
            DimensionDescriptor rowDimDescr = null;
            if (zoomInAverAxisRow && (i == zoomedCell.columnStart))
            {
                // The zoomed row is passed as the reference position around which the new members
                // are spliced.
                rowDimDescr = buildZoominRowDimensionDescriptor(apsDataSource, sessionId, processor, values, colRowInfo
                        .getStartRowForRows(), i, startRow, allZoomInMembers, preference);
            }
            else
            {
                rowDimDescr = buildRowDimensionDescriptor(apsDataSource, sessionId, preference.getAliasTableName(),
                        values, colRowInfo.getStartRowForRows(), i, null);
            }
            // Unlike buildQuery, a null descriptor is added to the vector as is, so each column
            // keeps its slot.
            rows.add(rowDimDescr);
        }
        Vector cols = new Vector();
        // cols
        for (int i = 1; i < colRowInfo.getStartRowForRows(); i++)
        {
            DimensionDescriptor colDimDescr = null;
            if ((!zoomInAverAxisRow) && (i == zoomedCell.rowStart))
            {
                colDimDescr = buildZoominColDimensionDescriptor(apsDataSource, sessionId, processor, values, i,
                        colRowInfo.getStartColForCols(), startCol, allZoomInMembers, preference);
            }
            else
            {
                colDimDescr = buildColDimensionDescriptor(apsDataSource, sessionId, preference.getAliasTableName(),
                        values, i, colRowInfo.getStartColForCols(), null);
            }

            cols.add(colDimDescr);
        }

        Vector pov = buildPOVDimensionDescriptor(apsDataSource, sessionId, preference, values);
        query.setCols(cols);
        query.setRows(rows);
        query.setPovs(pov);
        query.setPreferences(preference);
        query.setPerspectives(perspectives);
        return query;
        }
        finally
        {
            SVSession.returnSession(svSession);
        }

    }

    public static QueryDescriptor buildQueryForZoomout(IApsDataSource apsDataSource, String sessionId,
            CubeViewProcessor processor, EssGValue[][] values, EssGDataRange zoomedCell, AnalyticColRowInfo colRowInfo,
            Preference preference, Vector perspectives) throws Exception
    {

        // The session is borrowed for the whole zoom-out and handed back in the finally block on
        // every exit path.
        SVSession svSession = SVSession.borrowSession(sessionId);
        try
        {
        boolean zoomInAverAxisRow = false;
        // Unlike zoom-in, the row axis is chosen only when the cell lies both in the data rows and
        // left of the column-axis start; a cell in a header row expands the column axis.
        if (zoomedCell.rowStart >= colRowInfo.getStartRowForRows()
                && zoomedCell.columnStart < colRowInfo.getStartColForCols())
        {
            zoomInAverAxisRow = true;
        }

        int startRow = (int) zoomedCell.rowStart;
        int startCol = (int) zoomedCell.columnStart;
        String zoomedMemberText = values[startRow][startCol].getValue().toString().trim();
        String zoomedMember = zoomedMemberText;
        if (zoomedMemberText != null)
        {
            // As with zoom-in, text after the first "." is dropped only for the dimension lookup;
            // the parent query uses the full text.
            if (zoomedMemberText.indexOf(".") != -1)
            {
                zoomedMember = zoomedMemberText.substring(0, zoomedMemberText.indexOf("."));
            }
            
        }
        String zoomedDimName = getDimensionName(apsDataSource, sessionId, preference.getAliasTableName(), zoomedMember);

        EssMemberProperties parentMember = null;
        EssMemberProperties[] descedantsForParentMember = null;

        try
        {
            // A null parent is turned into an exception so that both outcomes take the same
            // fallback path below.
            parentMember =  apsDataSource.getParent(sessionId, zoomedDimName, preference.getAliasTableName(),
                    zoomedMemberText.trim()) ;
            if(parentMember == null){
                throw new Exception();
            }

        }
        catch(Exception ex)
        {
            // Fallback when there is no parent: a properties object built around the zoomed text,
            // which appears in several string positions, with the other numeric and flag fields
            // zero, false or null.
            parentMember = new EssMemberProperties(0L,zoomedMemberText,(short)0,(short)0,(short)0,false,false,(short)0,null,(short)0,(short)0,(short)0,
                    (short)0,(short)0,(short)0,null,0,zoomedMemberText,false,null,false,false,0,0,false,(short)0,(short)0,
                    (short)0,false,zoomedMemberText,null,null,false);
        }
        
        // The descendants are enumerated only when the processor returns a non-empty array for the
        // parent's unique name in the zoomed dimension.
        String[] parentMemberArr = processor.getCubeViewMembers(zoomedDimName,new String[]
                { parentMember.szUniqueName });

        if (parentMemberArr != null && parentMemberArr.length != 0)
        {
            EnumMembersIn enumMembersIn = new EnumMembersIn();
            enumMembersIn.setsID(sessionId);
            // The enumeration uses the parent's own dimension name rather than the one resolved
            // from the zoomed text.
            enumMembersIn.setDim(parentMember.szDimName);
            enumMembersIn.setGetAtts(BOOLEAN_FALSE);
            enumMembersIn.setAllGenerations(BOOLEAN_FALSE);
            enumMembersIn.setAlsTbl(preference.getAliasTableName());
            String[][] filterArgs =
            { new String[]
            { "0", parentMember.szUniqueName } };
            Filter filter1 = new Filter();
            filter1.setName("Descendants");
            filter1.setArgs(filterArgs);
            enumMembersIn.setFilter(filter1);
            descedantsForParentMember = apsDataSource.enumMembers(enumMembersIn);
        }
        else
        {

            // With the parent cleared and no descendants, the zoom-out builders neither insert a
            // parent nor remove anything.
            parentMember = null;
        }

        QueryDescriptor query = new QueryDescriptor();
        query.setSessionID(sessionId);
        
        Vector rows = new Vector();

        // rows
        for (int i = 0; i <= colRowInfo.getStartColForCols() - 1; i++)
        {
            DimensionDescriptor rowDimDescr = null;          
            if (zoomInAverAxisRow && (i == zoomedCell.columnStart ))
            {
                // The zoom-out row builder can return null, depending on the header cell's type;
                // that null is still added so positions line up.
                rowDimDescr = buildZoomoutRowDimensionDescriptor(apsDataSource, sessionId, values, colRowInfo
                        .getStartRowForRows(), i, (int) zoomedCell.rowStart, parentMember,
                        descedantsForParentMember, preference);
            }
            else
            {
                rowDimDescr = buildRowDimensionDescriptor(apsDataSource, sessionId, preference.getAliasTableName(), values,
                        colRowInfo.getStartRowForRows(), i, null);
            }
            rows.add(rowDimDescr);
        }
        Vector cols = new Vector();
        // cols
        for (int i = 1; i < colRowInfo.getStartRowForRows(); i++)
        {
            DimensionDescriptor colDimDescr = null;
            if ((!zoomInAverAxisRow) && (i == zoomedCell.rowStart ))
            {
                colDimDescr = buildZoomoutColDimensionDescriptor(apsDataSource, sessionId, values, i, colRowInfo
                        .getStartColForCols(), (int) zoomedCell.columnStart, parentMember,
                        descedantsForParentMember, preference);
            }
            else
            {
                colDimDescr = buildColDimensionDescriptor(apsDataSource, sessionId, preference.getAliasTableName(), values,
                        i, colRowInfo.getStartColForCols(), null);
            }

            cols.add(colDimDescr);
        }

        Vector pov = buildPOVDimensionDescriptor(apsDataSource, sessionId, preference, values);
        query.setCols(cols);
        query.setRows(rows);
        query.setPovs(pov);
        query.setPreferences(preference);
        query.setPerspectives(perspectives);
        return query;
        }
        finally
        {
            SVSession.returnSession(svSession);
        }

    }

    /*
     * build the POV dimension Descriptor
     */
    public static Vector buildPOVDimensionDescriptor(IApsDataSource apsDataSource, String sessionId,
            Preference preference, EssGValue[][] values)
    {
        // Tracks POV texts already taken, so each distinct text in row 0 becomes one descriptor,
        // in left-to-right order of first appearance.
        HashSet hashColDim = new HashSet();
        Vector pov = new Vector();
        int totalCols = values[0].length;

        String aliasTable = null;
        if (preference != null)
        {
            aliasTable = preference.getAliasTableName();
        }
        // Stays -1 when the session cannot be borrowed; the exception is dropped, so the POV is
        // still built and the dotted-name trimming below then applies.
        int dsType = -1;
        try
        {
            SVSession svSession = SVSession.borrowSession(sessionId);
            dsType = svSession.getDataSource();
            SVSession.returnSession(svSession);
        }
        catch (Exception ex)
        {

        }

        // Every cell of row 0 is read, so row 0 must be as wide as the widest header the caller
        // expects to cover.
        for (int i = 0; i < totalCols; i++)
        {
            String currentDim = values[0][i].getValue().toString().trim();
            // Blank or whitespace-only cells give no POV entry.
            if ((currentDim != null) && (currentDim.trim().length() != 0))
            {
                if (!hashColDim.contains(currentDim))
                {
                    hashColDim.add(currentDim);
                    DimensionDescriptor dim = new DimensionDescriptor();

                    String currDim = currentDim;
                    // Unless the session reports data source type 3, text after the first "." is
                    // dropped for the dimension lookup only. For example "East.Sales" is looked up
                    // as "East" while the member stays "East.Sales".
                    if (dsType != 3 && currentDim.indexOf(".") != -1)
                    {
                        currDim = currentDim.substring(0, currentDim.indexOf("."));
                    }                  
          
                    dim.setDim(getDimensionName(apsDataSource, sessionId, aliasTable, currDim));
  
                    // Every POV descriptor gets id 0 and a single member, the trimmed cell text.
                    dim.setId((short) 0);
                    String member = values[0][i].getValue().toString().trim();
                    dim.setMembers(member);
                    pov.add(dim);
                }
            }
        }
        hashColDim.clear();
        return pov;
    }

    /**
     * Resolves member text to a dimension name, returning the text itself when nothing resolves
     * and logging rather than throwing on any failure.
     */
    public static String getDimensionName(IApsDataSource apsDataSource, String sessionId, String aliasTable,
            String member)
    {
        String[] members = new String[1];
        // Strips a filter wrapper by dropping "DESCENDANTS" plus one more character and the last
        // character, so "DESCENDANTS(Market)" becomes "Market". It assumes the word starts the
        // text.
        if (member.indexOf("DESCENDANTS") != -1)
        {
            member = member.substring("DESCENDANTS".length() + 1, member.length() - 1);
        }
        members[0] = member;
        String dimName =member;
        
        try
        {
            // The first returned member decides the dimension; an empty or null result falls
            // through to the DTS check.
            EssMemberProperties[] resultMemProps = apsDataSource.queryMembers(sessionId, members, aliasTable);
            if (resultMemProps != null && resultMemProps.length != 0)
            {
                dimName = resultMemProps[0].szDimName;
            }
            else if (apsDataSource instanceof IDTSDataSource)
            {
                IDTSDataSource dtsSource = (IDTSDataSource) apsDataSource;
                EssMemberProperties[] dtsProps = null;
                try
                {
                    dtsProps = dtsSource.listDTSMembers(sessionId, aliasTable);
                }
                catch (EssException esse)
                {
                    // The wrapped exception is caught by the outer handler, logged, and the member
                    // text is returned as the dimension name.
                    throw new SmartViewException(esse);
                }
                if (dtsProps != null)
                {
                    for (EssMemberProperties dtsMember : dtsProps)
                    {
                        // The pattern is rebuilt per DTS member by putting that member's alias, or
                        // its unique name when the alias is empty, in place of "DTS". For an alias
                        // "X", "X(Jan)" matches "^X.*\(.+\)".
                        String patternStr = "^DTS.*\\(.+\\)";
                        if (dtsMember.defaultAlias != null && dtsMember.defaultAlias.length() != 0)
                        {
                            if (member.trim().matches(patternStr.replaceFirst("DTS", dtsMember.defaultAlias)))
                            {
                                // The first DTS member whose pattern matches wins; its dimension
                                // comes from a DTS query on the full member text.
                                return dtsSource.queryDTSMember(sessionId, member, aliasTable).szDimName;
                            }
                        }
                        else if (member.trim().matches(patternStr.replaceFirst("DTS", dtsMember.szUniqueName)))
                        {
                            return dtsSource.queryDTSMember(sessionId, member, aliasTable).szDimName;
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure leaves the dimension name equal to the input text, so callers never see
            // an exception from this lookup.
            EssLogger.writeException(ex);
        }

        return dimName;
    }

    /**
     * startRow is the first data row and i the axis column; the descriptor lists that column's
     * distinct members from startRow down.
     */
    public static DimensionDescriptor buildRowDimensionDescriptor(IApsDataSource apsDataSource, String sessionId,
            String aliasTable, EssGValue[][] values, int startRow, int i, RefreshGrid refreshedGrid)
    {
        DimensionDescriptor row = new DimensionDescriptor();
        // The cell value is cast to String, so the cell at the first data row must hold text or
        // null.
        String rowHeader = (String) values[startRow][i].getValue();
        if (rowHeader == null)
        {
            return null;
        }
        String rowDim = rowHeader.trim();

        // A DESCENDANTS header short-circuits: the descriptor then carries only the filter string,
        // the filter flag and the wrapped name, with no members and no id.
        boolean flag = checkIfFilterExists(rowDim, row);
        if (flag)
        {
            return row;
        }

        String rowDimDec = getDimensionName(apsDataSource, sessionId, aliasTable, rowDim.trim());
        row.setDim(rowDimDec);
        row.setId((short) 0);
        LinkedHashSet uniqueRows = null;
        uniqueRows = new LinkedHashSet();
        // Non-blank cells are trimmed and kept in first-seen order with repeats dropped. For
        // example the column "Qtr1", "Qtr1", "Qtr2", " " yields Qtr1, Qtr2.
        for (int j = startRow; j < values.length; j++)
        {

            String member = (String) values[j][i].getValue();
            if ((member != null) && (member.trim().length() != 0))
            {
                uniqueRows.add(member.trim());

            }

        }

        String[] rowMembers = new String[uniqueRows.size()];
        uniqueRows.toArray(rowMembers);

        row.setMembers(rowMembers);
        // On a POV-to-grid refresh that targets this dimension, compared without regard to case,
        // and carries exactly one member, that member replaces the list and the filter is
        // enforced.
        if (refreshedGrid != null && (refreshedGrid instanceof POVToGrid))
        {
            POVToGrid povToGrid = (POVToGrid) refreshedGrid;
            if (povToGrid.getDim().equalsIgnoreCase(rowDimDec)
                    && (povToGrid.getMbrs() != null && povToGrid.getMbrs().length == 1))
            {
                row.setMembers(povToGrid.getMbrs());
                row.setEnforceFilter(true);
            }
        }
        return row;
    }

    /**
     * Returns true and fills the descriptor as a filter descriptor when the text contains
     * "DESCENDANTS"; otherwise it leaves the descriptor untouched.
     */
    public static boolean checkIfFilterExists(String rowDim, DimensionDescriptor row)
    {
        String filterIdentifier = "DESCENDANTS";
        
        int indexOfOne=rowDim.indexOf(filterIdentifier);

        if(indexOfOne!=-1)
        {
            row.setFilterString(filterIdentifier);
            row.setFilterBasedDescriptor(true);
            // Takes the text between the character after the keyword and the last character. For
            // example "DESCENDANTS(Market)" gives "Market"; the keyword may sit anywhere in the
            // text.
            row.setDim(rowDim.substring(indexOfOne + filterIdentifier.length()+1,rowDim.length()-1));
            return true;
        }                                    
        return false;
       
    }

    /**
     * Here startRow is the header row being read and i the first column of the column axis;
     * members run from column i to the row's end.
     */
    public static DimensionDescriptor buildColDimensionDescriptor(IApsDataSource apsDataSource, String sessionId,
            String aliasTable, EssGValue[][] values, int startRow, int i, RefreshGrid refreshedGrid)
    {
        DimensionDescriptor col = new DimensionDescriptor();
        String colHeader = (String) values[startRow][i].getValue();
        if (colHeader == null)
        {
            return null;
        }
        String colDim = colHeader.trim();

        boolean flag = checkIfFilterExists(colDim, col);
        if (flag)
        {
            return col;
        }

        String colDimDec = getDimensionName(apsDataSource, sessionId, aliasTable, colDim.trim());
        col.setDim(colDimDec);
        col.setId((short) 0);

        LinkedHashSet uniqueCols = null;
        uniqueCols = new LinkedHashSet();

        // The scan starts at column i itself, so the header cell is also the first member.
        for (int k = i; k < values[startRow].length; k++)
        {
            Serializable member = values[startRow][k].getValue();

            String memStr = "";

            // Values that are not strings, such as numbers, stay as an empty string and are
            // skipped.
            if (member instanceof String)
            {
                memStr = (String) member;

            }

            if ((memStr != null) && (memStr.length() != 0))
            {

                uniqueCols.add(memStr.trim());
            }
        }

        String[] colMembers = new String[uniqueCols.size()];
        uniqueCols.toArray(colMembers);
        col.setMembers(colMembers);
        // Same single-member POV-to-grid override as for the row descriptors.
        if (refreshedGrid != null && (refreshedGrid instanceof POVToGrid))
        {
            POVToGrid povToGrid = (POVToGrid) refreshedGrid;
            if (povToGrid.getDim().equalsIgnoreCase(colDimDec)
                    && (povToGrid.getMbrs() != null && povToGrid.getMbrs().length == 1))
            {
                col.setMembers(povToGrid.getMbrs());
                col.setEnforceFilter(true);
            }
        }
        return col;

    }

    /**
     * startRow is the first data row, i the axis column and reference the zoomed row; the zoom
     * members are spliced into the column's members at that row.
     */
    public static DimensionDescriptor buildZoominRowDimensionDescriptor(IApsDataSource apsDataSource, String sessionId,
            CubeViewProcessor processor, EssGValue[][] values, int startRow, int i, int reference,
            EssMemberProperties[] allZoomInMembers, Preference preference)
    {
        DimensionDescriptor row = new DimensionDescriptor();
        String rowHeader = values[startRow][i].getValue().toString().trim();
        // With remove-unselected-group set to "1", the descriptor holds only the zoom members, and
        // every member already in the column is dropped.
        if (preference.getRemoveUnSelectedGroup().equalsIgnoreCase(BOOLEAN_TRUE))
        {
            // With no zoom members the descriptor comes back with no dimension, id or members set.
            if (allZoomInMembers != null && allZoomInMembers.length != 0)
            {
                LinkedHashSet uniqueGroup = new LinkedHashSet();
                for (int k = 0; k < allZoomInMembers.length; k++)
                {
                    String member = allZoomInMembers[k].szUniqueName;
                    if ((member != null) && (member.length() != 0))
                    {
                        uniqueGroup.add(member.trim());
                    }

                }

                String[] colMembers = new String[uniqueGroup.size()];
                uniqueGroup.toArray(colMembers);
                // In this branch the dimension field takes the first zoom member's dimension name,
                // not a value from getDimensionName.
                row.setDim(allZoomInMembers[0].szDimName);
                row.setId((short) 0);
                row.setMembers(colMembers);
            }
            return row;
        }
        String rowDim = getDimensionName(apsDataSource, sessionId, preference.getAliasTableName(), rowHeader);
        row.setDim(rowDim);
        row.setId((short) 0);
        LinkedHashSet rows = null;

        ZoomIn zoomInOption = preference.getZoomIn();

        // This preference decides whether the zoomed member itself stays in the list; the checks
        // below can force it on.
        boolean includeSelect = GridLogic.getBooleanValueOf(preference.getIncludeSelect());

        Vector cubeViewMembers = new Vector();
        String[] zoomMembersInCube = new String[0];
        // Collects the trimmed unique names of all zoom members before asking the processor which
        // of them belong to the cube view.
        if (allZoomInMembers != null)
        {
            for (int k = 0; k < allZoomInMembers.length; k++)
            {
                String member = allZoomInMembers[k].szUniqueName;
                if ((member != null) && (member.length() != 0))
                {
                    cubeViewMembers.add(member.trim());
                }

            }

        }

        if (!cubeViewMembers.isEmpty())
        {
            String[] membersArr = new String[cubeViewMembers.size()];
            cubeViewMembers.toArray(membersArr);
            // Only members the processor returns for the dimension are added. If none come back,
            // or only the zoomed member itself (compared untrimmed), the selected member is kept
            // so the row does not vanish.
            zoomMembersInCube = processor.getCubeViewMembers(rowDim, membersArr);
            if (zoomMembersInCube.length == 0
                    || (zoomMembersInCube.length == 1 && zoomMembersInCube[0].equals(values[reference][i].getValue())))
            {
                includeSelect = true;
            }
        }
        else if (cubeViewMembers.isEmpty())
        {
            // No zoom members at all also forces the selected member to stay.
            includeSelect = true;
        }
        cubeViewMembers.clear();

        // Order of assembly: rows above the zoomed row, zoom members when the ancestor setting is
        // "bottom", the selected member, zoom members when it is "top", then rows below. The set
        // keeps the earlier position for any repeat.
        rows = new LinkedHashSet();

        for (int j = startRow; j < reference; j++)
        {
            String member = (String) values[j][i].getValue();
            if ((member != null) && (member.trim().length() != 0))
            {
                rows.add(member.trim());
            }

        }

        // The ancestor setting is compared with exact case here; any other value means no zoom
        // members are added at all.
        if (zoomInOption.getAncestor().equals("bottom"))
        {

            rows.addAll(Arrays.asList(zoomMembersInCube));
        }

        // For rows A, B, C zoomed on B with children B1 and B2: "top" gives A, B, B1, B2, C, and
        // "bottom" gives A, B1, B2, B, C.
        if (includeSelect)
        {
            rows.add(((String) values[reference][i].getValue()).trim());
        }

        if (zoomInOption.getAncestor().equals("top"))
        {

            rows.addAll(Arrays.asList(zoomMembersInCube));
        }
        for (int j = reference + 1; j < values.length; j++)
        {
            String member = (String) values[j][i].getValue();
            if ((member != null) && (member.trim().length() != 0))
            {
                rows.add(member.trim());
            }

        }
        // Removing by value also drops the member if it appeared elsewhere on the axis, since the
        // set holds each text once.
        if (!includeSelect)
        {
            rows.remove(((String) values[reference][i].getValue()).trim());
        }
        String[] rowMembers = new String[rows.size()];
        rows.toArray(rowMembers);

        row.setMembers(rowMembers);
        return row;

    }

    /**
     * Column form of the zoom-in builder: startRow is the header row, i the first axis column and
     * reference the zoomed column. It has no remove-unselected-group branch.
     */
    public static DimensionDescriptor buildZoominColDimensionDescriptor(IApsDataSource apsDataSource, String sessionId,
            CubeViewProcessor processor, EssGValue[][] values, int startRow, int i, int reference,
            EssMemberProperties[] allZoomInMembers, Preference preference)
    {
        DimensionDescriptor col = new DimensionDescriptor();
        String colHeader = values[startRow][i].getValue().toString().trim();
        String colDim = getDimensionName(apsDataSource, sessionId, preference.getAliasTableName(), colHeader);

        col.setDim(colDim);
        col.setId((short) 0);

        LinkedHashSet cols = null;

        ZoomIn zoomInOption = preference.getZoomIn();

        boolean includeSelect = GridLogic.getBooleanValueOf(preference.getIncludeSelect());

        Vector cubeViewMembers = new Vector();
        String[] zoomMembersInCube = new String[0];
        if (allZoomInMembers != null)
        {
            for (int k = 0; k < allZoomInMembers.length; k++)
            {
                String member = allZoomInMembers[k].szUniqueName;
                if ((member != null) && (member.length() != 0))
                {
                    cubeViewMembers.add(member.trim());
                }

            }
        }

        if (!cubeViewMembers.isEmpty())
        {
            String[] membersArr = new String[cubeViewMembers.size()];
            cubeViewMembers.toArray(membersArr);
            // As for rows, only cube view members are added, and the selected member is forced to
            // stay when nothing new, or only itself, comes back.
            zoomMembersInCube = processor.getCubeViewMembers(colDim, membersArr);
            if (zoomMembersInCube.length == 0
                    || (zoomMembersInCube.length == 1 && zoomMembersInCube[0].equals(values[startRow][reference]
                            .getValue())))
            {
                includeSelect = true;
            }
        }
        else if (cubeViewMembers.isEmpty())
        {
            includeSelect = true;
        }
        cubeViewMembers.clear();

        cols = new LinkedHashSet();

        // Members from the axis start up to the zoomed column come first, in order, before the
        // zoom members and the selected member are placed.
        for (int k = i; k < reference; k++)
        {
            String member = (String) values[startRow][k].getValue();
            if ((member != null) && (member.trim().length() != 0))
            {
                cols.add(member.trim());
            }

        }

        if (zoomInOption.getAncestor().equals("bottom"))
        {

            cols.addAll(Arrays.asList(zoomMembersInCube));
        }

        if (includeSelect)
        {
            cols.add(((String) values[startRow][reference].getValue()).trim());
        }

        if (zoomInOption.getAncestor().equals("top"))
        {
            cols.addAll(Arrays.asList(zoomMembersInCube));
        }
        // Members right of the zoomed column come last; a text already placed earlier keeps its
        // earlier position.
        for (int k = reference + 1; k < values[startRow].length; k++)
        {
            String member = (String) values[startRow][k].getValue();
            if ((member != null) && ((member.length() != 0)))
            {
                cols.add(member.trim());
            }

        }

        if (!includeSelect)
        {
            cols.remove(((String) values[startRow][reference].getValue()).trim());
        }

        String[] colMembers = new String[cols.size()];
        cols.toArray(colMembers);
        col.setMembers(colMembers);

        return col;

    }

    /**
     * startRow is the first data row, i the axis column and reference the zoomed row; the zoomed
     * member and its siblings collapse into their parent.
     */
    public static DimensionDescriptor buildZoomoutRowDimensionDescriptor(IApsDataSource apsDataSource, String sessionId,
            EssGValue[][] values, int startRow, int i, int reference, EssMemberProperties parentMember,
            EssMemberProperties[] descendants, Preference preference)
    {
        DimensionDescriptor row = new DimensionDescriptor();
        String rowHeader = values[startRow][i].getValue().toString().trim();
        // Returns null unless the header cell's type code is 10, before any member is read.
        if (values[startRow][i].getCellTypebyValue() != 10)
        {
            return null;
        }

        String rowDim = getDimensionName(apsDataSource, sessionId, preference.getAliasTableName(), rowHeader);

        row.setDim(rowDim);
        row.setId((short) 0);
        LinkedHashSet rows = null;

        rows = new LinkedHashSet();

        for (int j = startRow; j < values.length; j++)
        {
            String member = (String) values[j][i].getValue();
            if ((member != null) && (member.trim().length() != 0))
            {

                rows.add(member.trim());
            }

        }

        // The members are copied into a Vector so the parent can be inserted at a position.
        Vector rowMembers = new Vector();

        rowMembers.addAll(rows);

        rows.clear();

        // parent Member

        if (parentMember != null)
        {
            // Inserts the parent just before the zoomed member. The zoomed text must be among the
            // collected rows; if it is not, indexOf gives -1 and Vector.add throws.
            rowMembers.add(rowMembers.indexOf(values[reference][i].getValue().toString().trim()),
                    parentMember.szUniqueName);
        }

        // Back in a set: if the parent name already appeared above, its earlier position is kept
        // and the new copy is dropped.
        rows.addAll(rowMembers);
        rowMembers.clear();

        // Descendents of Parent Member

        if (descendants != null)
        {

            // Removes every descendant except the parent. For rows Jan, Feb, Mar, Apr zoomed out
            // on Feb with parent Qtr1: the insert gives Jan, Qtr1, Feb, Mar, Apr, and the removal
            // leaves Qtr1, Apr.
            for (int k = 0; k < descendants.length; k++)
            {
                String member = descendants[k].szUniqueName;
                if ((member != null) && (member.length() != 0) && (!member.equals(parentMember.szUniqueName)))
                {
                    rows.remove(member);
                }
            }
        }

        String[] rowsArr = new String[rows.size()];
        rows.toArray(rowsArr);
        row.setMembers(rowsArr);

        return row;

    }

    /**
     * Column form of the zoom-out builder: startRow is the header row, i the first axis column and
     * reference the zoomed column, with the same insert-then-remove steps.
     */
    public static DimensionDescriptor buildZoomoutColDimensionDescriptor(IApsDataSource apsDataSource, String sessionId,
            EssGValue[][] values, int startRow, int i, int reference, EssMemberProperties parentMember,
            EssMemberProperties[] descendants, Preference preference)
    {
        DimensionDescriptor col = new DimensionDescriptor();
        String colHeader = values[startRow][i].getValue().toString().trim();
        String colDim = getDimensionName(apsDataSource, sessionId, preference.getAliasTableName(), colHeader);

        col.setDim(colDim);
        col.setId((short) 0);

        LinkedHashSet cols = null;

        cols = new LinkedHashSet();

        for (int k = i; k < values[startRow].length; k++)
        {
            String member = (String) values[startRow][k].getValue();
            if ((member != null) && (member.length() != 0))
            {
                cols.add(member.trim());
            }

        }

        Vector colMembers = new Vector();
        colMembers.addAll(cols);
        cols.clear();

        // parent Member

        if (parentMember != null)
        {
            // As with rows, the zoomed text must be present in the header row or the positional
            // insert throws.
            colMembers.add(colMembers.indexOf(values[startRow][reference].getValue().toString().trim()),
                    parentMember.szUniqueName);
        }
        cols.addAll(colMembers);
        colMembers.clear();

        // Descendents of Parent Member

        if (descendants != null)
        {

            for (int k = 0; k < descendants.length; k++)
            {
                String member = descendants[k].szUniqueName;
                if ((member != null) && (member.length() != 0) && (!member.equals(parentMember.szUniqueName)))
                {
                    cols.remove(member);
                }
            }
        }

        String[] colMembersArr = new String[cols.size()];
        cols.toArray(colMembersArr);
        col.setMembers(colMembersArr);

        return col;

    }

    /**
     * Finds the axis boundaries from row 1 and column 0; the grid needs at least two rows.
     */
    public static AnalyticColRowInfo calculateRowColValues(EssGValue[][] values)
    {
        AnalyticColRowInfo info = new AnalyticColRowInfo();

        int col = 0;
        int row = 1;
        // The column-axis start is the first non-blank cell in row 1, and it stays 0 when the
        // whole row is blank.
        for (int i = 0; i < values[1].length; i++)
        {
            int celltype = values[1][i].getCellTypebyValue();

            if (celltype != EssDatatype.BLANK.getValue())
            {
                col = i;
                break;
            }
        }
        // The row-axis start is the first row, from 1 down, whose column 0 is non-blank, and it
        // stays 1 when none is. For row 1 = blank, blank, Jan, Feb and column 0 blank until row 3,
        // the result is column 2, row 3.
        for (int j = row; j < values.length; j++)
        {
            int celltype = values[j][0].getCellTypebyValue();
            if (celltype != EssDatatype.BLANK.getValue())
            {
                row = j;
                break;
            }

        }
        info.setStartRowForRows(row);

        info.setStartColForCols(col);
        return info;
    }

    /**
     * Returns the member's dimension ordinal minus one, so ordinal 1 becomes 0, and raises a
     * localized SmartViewException when no ordinal is found.
     */
    public static int getDimNumber(IApsDataSource apsDataSource, String sessionId, String memberText, String aliasTable)
            throws Exception
    {
        int val;
        try
        {
            String trimmedMember = memberText.trim();
            val = getDimensionOrdinal(apsDataSource, sessionId, trimmedMember, aliasTable);
            SVSession svSession = SVSession.borrowSession(sessionId);
            svSession.getDataSource();
            SVSession.returnSession(svSession);
            if (val == -1)
            {
                // The user message comes from the bundle for the session's locale, while the log
                // text is built separately from the same key.
                ResourceBundle rb = MessageBundle.getBundle(RESOURCE_BASE, sessionId);
                String message = MessageBundle.getFormattedMessage(rb, NO_DIM_FOR_MEMBER_KEY, new Object[]
                { trimmedMember });
                SmartViewException sve = new SmartViewException(0, message, trimmedMember);
                sve.setLogMessage(EssGeneralMessage.getSystemMessageString(NO_DIM_FOR_MEMBER_KEY, new Object[]
                { trimmedMember }, 4));
                throw sve;
            }
        }
        catch (EssException essEx)
        {
            // Data source exceptions are logged and then rethrown wrapped as SmartViewException.
            EssLogger.writeException(essEx);
            throw new SmartViewException(essEx);
        }

        return (val - 1);

    }

    /**
     * Matches the text first against dimension names and then as a member, returning -1 when both
     * fail; the session is held throughout and returned in the finally block.
     */
    public static int getDimensionOrdinal(IApsDataSource apsDataSource, String sessionId, String member,
            String aliasTable) throws Exception
    {
        SVSession svSession = SVSession.borrowSession(sessionId);
        try
        {
        // The dimension list is cached on the session per alias table; the first call for a table
        // fetches it and stores it.
        EssMemberProperties[] dimensions = svSession.getDimensionList(aliasTable);
        if (dimensions == null)
        {
            dimensions = apsDataSource.listDimensions(svSession.getStringSessionID(), aliasTable);
            svSession.setDimensionList(dimensions, aliasTable);
        }

        for (int i = 0; i < dimensions.length; i++)
        {
            // A text equal to a dimension's unique name, ignoring case, returns that dimension's
            // number without a member query.
            if (dimensions[i].szUniqueName.equalsIgnoreCase(member))
            {
                return dimensions[i].dimNumber;
            }

        }
        String[] memQuery = new String[1];
        if(member.indexOf("DESCENDANTS([")!=-1)
        {
            // Strips the filter wrapper by dropping "DESCENDANTS([" and the last two characters,
            // so "DESCENDANTS([Market])" becomes "Market".
            member = member.substring("DESCENDANTS([".length(), member.length() - 2);
        }
        memQuery[0] = member;

        EssMemberProperties[] memProps = new EssMemberProperties[0];

        try
        {
            // A failing query is ignored; the array stays empty and the method returns -1.
            memProps = apsDataSource.queryMembers(sessionId, memQuery, aliasTable);

        }
        catch (Exception ex)
        {

        }

        if (memProps.length != 0)
        {
            return memProps[0].dimNumber;
        }

        return -1;
        }
        finally
        {
            SVSession.returnSession(svSession);
        }

    }

    /**
     * Removes the descriptor at pos and shifts the ids after it down by one, so they keep matching
     * positions. For ids 0, 1, 2, 3, deleting pos 1 leaves 0, 1, 2.
     */
    public static DimensionDescriptor deleteDimensionDescriptor(Vector v, int pos)
    {
        DimensionDescriptor dims[] = new DimensionDescriptor[v.size()];
        v.toArray(dims);

        for (int i = pos + 1; i < dims.length; i++)
        {
            DimensionDescriptor dim = dims[i];
            dim.setId((short) (dim.getId() - 1));
        }

        // The removed descriptor's id is reset to 0 before it is returned, so it can be inserted
        // elsewhere.
        dims[pos].setId((short) 0);

        return (DimensionDescriptor) v.remove(pos);
    }

    /**
     * Inserts at pos and shifts the ids at and after pos up by one. For ids 0, 1, 2, inserting at
     * 1 gives 0, new 1, 2, 3.
     */
    public static void insertDimensionDescriptor(Vector v, int pos, DimensionDescriptor dimDescriptor)
    {
        DimensionDescriptor dims[] = new DimensionDescriptor[v.size()];
        v.toArray(dims);

        for (int i = pos; i < dims.length; i++)
        {
            DimensionDescriptor dim = dims[i];
            dim.setId((short) (dim.getId() + 1));
        }

        dimDescriptor.setId((short) pos);
        v.add(pos, dimDescriptor);

    }

    public static QueryDescriptor getColumnBasedQuery(QueryDescriptor query)
    {
        // Builds a new descriptor with rows and columns swapped; session, POVs, cube view, dims,
        // MDX and preferences are carried over, and perspectives are not set.
        QueryDescriptor columnBasedQd = new QueryDescriptor();

        // session id
        columnBasedQd.setSessionID(query.getSessionID());

        // switch rows to columns
        columnBasedQd.setCols(query.getRows());

        // switch columns to rows
        columnBasedQd.setRows(query.getCols());

        columnBasedQd.setPovs(query.getPovs());
        columnBasedQd.setCubeView(query.getCubeView());
        columnBasedQd.setDims(query.getDims());
        columnBasedQd.setMdx(query.getMdx());
        columnBasedQd.setPreferences(query.getPreferences());

        return columnBasedQd;
    }

    /**
     * Queries one member by name and returns its first result, or null when nothing matches; data
     * source exceptions propagate.
     */
    public static EssMemberProperties queryMember(IApsDataSource isb, String sessionId, String memberUN, String alsTbl)
            throws Exception
    {
        String[] members = new String[1];
        members[0] = memberUN;

        EssMemberProperties[] resultMemberProps = isb.queryMembers(sessionId, members, alsTbl);

        if ((resultMemberProps != null) && (resultMemberProps.length != 0))
        {
            return resultMemberProps[0];
        }

        return null;
    }

    /**
     * Whole-text match against UNIQUE_MEMBER_PATTERN; the text must not be null.
     */
    public static boolean isUniqueMember(String mbr)
    {
        return mbr.matches(UNIQUE_MEMBER_PATTERN);

    }

    /**
     * Returns the preference alias table when the grid has preferences, even if that name is null,
     * and "none" otherwise.
     */
    public static String getAliasTable(DefaultGrid grid)
    {
        Preference prefs = null;
        String aliasTable = ALIAS_NONE;
        if ((prefs = grid.getPreferences()) != null)
        {
            aliasTable = prefs.getAliasTableName();
        }

        return aliasTable;
    }

    /**
     * Same rule as the grid form, but a null query also falls back to the caller's default.
     */
    public static String getAliasTable(QueryDescriptor qDescr, String defaultAlias)
    {
        Preference prefs = null;
        String aliasTable = defaultAlias;
        if ((qDescr != null) && ((prefs = qDescr.getPreferences()) != null))
        {
            aliasTable = prefs.getAliasTableName();
        }

        return aliasTable;
    }

    /**
     * Accepts a grid only when its first slice has at least two rows and two columns, the minimum
     * for a POV row plus one axis line.
     */
    public static void validateGrid(Grid grid, String sessionId) throws SmartViewException
    {
        Slice gridGSlice = null;
        int rows = 0;
        int cols = 0;
        try
        {
            gridGSlice = (Slice) grid.getSlices().get(0);
            rows = gridGSlice.getRows();
            cols = gridGSlice.getCols();
            if (rows < 2 || cols < 2)
            {
                throw new Exception(); // reported as an invalid grid by the handler below
            }
        }
        catch (Throwable iobex)
        {
            MessageBundle.getBundle(RESOURCE_BASE, sessionId);
            EssException ex = new EssException("GridPrimitives_INVALID_GRID", EssGlobalStrings.NOARGS, 4, 5);
            throw new SmartViewException(ex);
        }
    }

    /**
     * Resolves member names from the session's cube view cache without querying the data source;
     * the result has one slot per input name.
     */
    public static EssMemberProperties[] getPropsFromCubeviewCache(IApsDataSource isb, String sID, String[] members,
            String alsTbl) throws Exception
    {

        if (members == null)
        {
            return null;
        }

        EssMemberProperties[] props = null;

        // Cube view, member map and dimension list are read while the session is held, and the
        // session is returned before they are used.
        SVSession session = SVSession.borrowSession(sID);
        QueryDescriptor cubeView = session.getCubeView();
        
        Hashtable dimensionToCubeViewMember = session.getCubeViewMembers();
        
        EssMemberProperties[] dimensionList = session.getDimensionList(alsTbl);
        SVSession.returnSession(session);
        
        
        if(cubeView == null)
        {
         
            return null;
        }
        

        // Returns null when there is no member map or it is empty, so callers can tell "no cache"
        // apart from "no match".
        if ((dimensionToCubeViewMember == null) || (dimensionToCubeViewMember != null) && (dimensionToCubeViewMember.size() == 0))
        {
            
            return null;
        }

        int resultLength = members.length;
        props = new EssMemberProperties[resultLength];

        // Each name is checked against every dimension's member set; a name found nowhere leaves
        // null in its slot, and a name found in several sets keeps the last one the enumeration
        // visits.
        for (int idx = 0; idx < resultLength; idx++)
        {
            String currMbr = members[idx];
            Enumeration<String> keys = dimensionToCubeViewMember.keys();
            while (keys.hasMoreElements())
            {
                String dimName = keys.nextElement();
                HashSet uniqueMembers = (HashSet) dimensionToCubeViewMember.get(dimName);
                if (uniqueMembers.contains(currMbr))
                {
                    props[idx] = new EssMemberProperties();
                    fillPropertiesFor(props[idx], dimName, currMbr);
                    // Resolves to the private overload by its argument types; an unknown dimension
                    // or a missing list gives -1.
                    props[idx].dimNumber = getDimNumber(dimensionList, dimName);
                }
            }
        }
        
        return props;
    }

    /**
     * Fills only the name fields and sets the non-unique flag; it always returns true.
     */
    private static boolean fillPropertiesFor(EssMemberProperties props, String dimName, String currMbr)
    {
        props.szUniqueName = currMbr;
        props.szMember = currMbr;
        props.szDimName = dimName;
        props.fNonUniqueName = true;
        return true;
    }

    /**
     * Case-insensitive search of the cached dimension list by dimension name, returning the first
     * match's number or -1.
     */
    private static int getDimNumber(EssMemberProperties[] dimensionList, String dimName) throws EssException
    {
        int retVal = -1;
        if (dimensionList != null)
        {
            int length = dimensionList.length;

            for (int idx = 0; idx < length; idx++)
            {

                if (dimName.equalsIgnoreCase(dimensionList[idx].szDimName))
                {
                    return dimensionList[idx].dimNumber;

                }
            }
        }
        return retVal;
    }
}
