/*
 * Builds and runs a zoom-in query from a grid's selected header cell: the cell's member is
 * expanded to its children, and those children are placed on the same axis as the selected header.
 * processZoomIn turns the grid's cell values into row, column and POV dimension descriptors
 * through buildQueryForZoomin, then executes the result against the data source. Children are kept
 * only if they belong to the session's cube view. A dimension whose descriptor already allows all
 * members is sent as the dimension name rather than as a member list. The only state is the pooled
 * session, borrowed briefly to read the cube view.
 */
package com.ralnetia.smartview.ext.obiee;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.admin.IApsDataSource;
import com.ralnetia.smartview.analytic.AnalyticColRowInfo;
import com.ralnetia.smartview.analytic.AnalyticUtil;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.query.CubeViewProcessor;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.xml.vo.DimensionDescriptor;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;
import com.ralnetia.smartview.xml.vo.ZoomGrid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Vector;

/**
 * Holds no fields; every method is static, so calls share nothing but the data source and the
 * pooled session.
 */
public class OBIZoomin {
    public OBIZoomin() {
    }

    /**
     * Derives the header layout from the cell values, builds the zoomed query, lets the cube view
     * processor rewrite it and executes it, returning the resulting grid.
     */
    public static Grid processZoomIn(IApsDataSource apsDataSource, String sessionID, ZoomGrid grid, EssGValue[][] values, Preference preference, EssGDataRange[] ranges) throws Exception {
        QueryDescriptor queryDescriptor = grid.getCubeView();
        AnalyticColRowInfo colRowInfoOfdata = AnalyticUtil.calculateRowColValues(values);
        CubeViewProcessor cubeViewProcessor = new CubeViewProcessor(apsDataSource, sessionID, queryDescriptor);
        // Only the first selection range is zoomed, and the query is built with the grid's own
        // preferences.
        QueryDescriptor zoomProcessedQD = cubeViewProcessor.getCubeViewQuery(buildQueryForZoomin(apsDataSource, sessionID, values, ranges[0], colRowInfoOfdata, grid.getPreferences(), cubeViewProcessor));
        Grid zoomResultGrid = null;

        try {
            zoomResultGrid = apsDataSource.executeQuery(sessionID, zoomProcessedQD);
        } catch (Exception e) {
            // Execution failures are logged and rethrown unchanged, so the caller still sees the
            // original exception.
            EssLogger.writeException(e);
            throw e;
        }

        queryDescriptor = null;
        colRowInfoOfdata = null;
        cubeViewProcessor = null;
        zoomProcessedQD = null;
        return zoomResultGrid;
    }

    /**
     * Chooses the axis to zoom from where the selected cell lies, fetches the allowed children of
     * its member, and rebuilds every row and column header descriptor. The children's descriptor
     * goes right after the selected header's descriptor, and a POV entry for that dimension is
     * removed.
     */
    public static QueryDescriptor buildQueryForZoomin(IApsDataSource apsDataSource, String sessionID, EssGValue[][] values, EssGDataRange range, AnalyticColRowInfo colRowInfoOfdata, Preference preference, CubeViewProcessor cubeViewProcessor) throws Exception {
        boolean zoomOnCols = false;
        EssMemberProperties[] propArray = null;
        int col;
        // A selected column index left of the first data column means the cell is a row header, so
        // the children are added to the rows.
        if (range.columnStart < (long)colRowInfoOfdata.getStartColForCols()) {
            zoomOnCols = true;
        }

        // col takes the range's row index and row its column index, so values[col][row] is the
        // selected cell.
        col = (int)range.rowStart;
        int row = (int)range.columnStart;
        String name = values[col][row].getValue().toString().trim();
        // The dimension is resolved from the full cell text, before any trimming of the name
        // below.
        String dimName = AnalyticUtil.getDimensionName(apsDataSource, sessionID, preference.getAliasTableName(), name);
        String removeGrp = preference.getRemoveUnSelectedGroup();
        boolean removeUnSelectedGroup = true;
        // Unless the preference is "1", the name becomes the text before its last dot, for example
        // "A.B.C" becomes "A.B"; the text must contain a dot, since substring(0, -1) throws.
        if (!removeGrp.equalsIgnoreCase("1")) {
            name = name.substring(0, name.lastIndexOf("."));
            removeUnSelectedGroup = false;
        }

        String originalName;
        if (!removeUnSelectedGroup) {
            EssMemberProperties[] temp = apsDataSource.queryMembers(sessionID, new String[]{name}, "none");
            propArray = null;

            try {
                // If the shortened name yields no member properties, the full cell text is
                // restored and the unselected group is removed after all.
                propArray = cubeViewProcessor.getMemberPropertiesFor(temp);
            } catch (SmartViewException e) {
                name = values[col][row].getValue().toString().trim();
                removeUnSelectedGroup = true;
            }
        }

        // originalName later pins the selected header to one member; it falls back to the full
        // cell text when the cache has no entry for name.
        originalName = name;
        EssMemberProperties[] propsForName = AnalyticUtil.getPropsFromCubeviewCache(apsDataSource, sessionID, new String[]{name}, null);
        // Fall back to the full cell text when the name is not known to the cube view cache.
        if (propsForName == null || propsForName != null && propsForName.length == 0 || propsForName != null && propsForName[0] == null) {
            originalName = values[col][row].getValue().toString().trim();
        }

        // Children come from the possibly shortened name and are then reduced to cube view
        // members; null here means no child is allowed and no zoom descriptor is added.
        EssMemberProperties[] members = apsDataSource.enumChildren(sessionID, dimName, name.trim(), null, null);
        members = getAllowedMembers(members, cubeViewProcessor);
        QueryDescriptor zoomedQD = new QueryDescriptor();
        Vector<DimensionDescriptor> rows = new Vector();
        boolean correctDims = false;
        int size;
        int i;
        String dimension;
        // correctDims becomes true when the children's dimension already appears among the grid
        // headers, in which case no zoom descriptor is added and the POV is left alone.
        if (members != null) {
            dimension = members[0].szDimName;

            // Checks each row header cell on the first data row, one per header column.
            for(size = 0; size < colRowInfoOfdata.getStartColForCols(); ++size) {
                name = values[colRowInfoOfdata.getStartRowForRows()][size].getValue().toString().trim();
                MemberInfo mi = new MemberInfo();
                mi.generateMemberInfo(name);
                if (dimension.indexOf(mi.getQualifiedColumnName()) != -1) {
                    correctDims = true;
                    break;
                }
            }

            // Checks each column header cell in the first data column, from row 1 up to the data
            // rows.
            for(size = 1; size < colRowInfoOfdata.getStartRowForRows(); ++size) {
                name = values[size][colRowInfoOfdata.getStartColForCols()].getValue().toString().trim();
                MemberInfo mi = new MemberInfo();
                mi.generateMemberInfo(name);
                if (dimension.indexOf(mi.getQualifiedColumnName()) != -1) {
                    correctDims = true;
                    break;
                }
            }
        }

        zoomedQD.setSessionID(sessionID);
        DimensionDescriptor descriptor = null;
        DimensionDescriptor additionalDesc = null;
        ArrayList<DimensionDescriptor> additionalRows = new ArrayList();

        // One row descriptor is built per header column, read from the first data row.
        for(i = 0; i < colRowInfoOfdata.getStartColForCols(); ++i) {
            descriptor = buildRowDimensionDescriptor(apsDataSource, sessionID, preference.getAliasTableName(), values, colRowInfoOfdata.getStartRowForRows(), i);
            // Only the header column that was selected gets the children's descriptor, placed
            // directly after its own.
            if (zoomOnCols && !correctDims && i == range.columnStart && members != null) {
                additionalDesc = buildZoominRowDimensionDescriptor(apsDataSource, sessionID, values, colRowInfoOfdata.getStartRowForRows(), i, col, members, preference);
                rows.add(descriptor);
                rows.add(additionalDesc);
                // When the unselected group is removed, the selected header is restricted to
                // originalName with the filter enforced, so only the zoomed member remains beside
                // its children.
                if (removeUnSelectedGroup) {
                    String[] tempName = new String[]{originalName};
                    descriptor.setMembers(tempName);
                    descriptor.setEnforceFilter(true);
                }
            } else {
                rows.add(descriptor);
            }
        }

        Vector<DimensionDescriptor> cols = new Vector();

        // Column descriptors are read from rows 1 up to the first data row, each taken at the
        // first data column.
        for(size = 1; size < colRowInfoOfdata.getStartRowForRows(); ++size) {
            descriptor = buildColDimensionDescriptor(apsDataSource, sessionID, preference.getAliasTableName(), values, size, colRowInfoOfdata.getStartColForCols());
            // Mirrors the row case: the selected header row gets the children's descriptor
            // directly after its own.
            if (!zoomOnCols && !correctDims && size == range.rowStart && members != null) {
                additionalDesc = buildZoominColDimensionDescriptor(apsDataSource, sessionID, values, size, colRowInfoOfdata.getStartColForCols(), row, members, preference);
                cols.add(descriptor);
                cols.add(additionalDesc);
                if (removeUnSelectedGroup) {
                    String[] tempName = new String[]{originalName};
                    descriptor.setMembers(tempName);
                    descriptor.setEnforceFilter(true);
                }
            } else {
                cols.add(descriptor);
            }
        }

        // The POV is rebuilt from the cell values and then adjusted for the dimension that now
        // sits on an axis.
        Vector<DimensionDescriptor> pov = AnalyticUtil.buildPOVDimensionDescriptor(apsDataSource, sessionID, preference, values);
        if (pov != null && !correctDims && members != null) {
            for(i = 0; i < pov.size(); ++i) {
                DimensionDescriptor dd = (DimensionDescriptor)pov.get(i);
                String tempDimName = new String(additionalDesc.getDim());
                // Matching is by substring of the dimension name, so the first POV entry whose
                // dimension contains the zoom descriptor's dimension is taken.
                if (dd.getDim().indexOf(tempDimName) != -1) {
                    String[] mbrs = dd.getMembers();
                    // A single POV member with a qualified column value is carried onto the zoom
                    // descriptor as an enforced filter.
                    if (mbrs != null && mbrs.length == 1) {
                        MemberInfo tempMI = new MemberInfo();
                        tempMI.generateMemberInfo(mbrs[0]);
                        if (tempMI.getQualifiedColumnValue() != null) {
                            additionalDesc.setMembers(mbrs);
                            additionalDesc.setEnforceFilter(true);
                        }
                    }

                    // The matched entry is dropped so the dimension is not also sent as a POV, and
                    // only the first match is handled.
                    pov.remove(dd);
                    break;
                }
            }

            int addSize = additionalRows.size();

            for(i = 0; i < addSize; ++i) {
                pov.add(additionalRows.get(i));
            }
        }

        zoomedQD.setCols(cols);
        zoomedQD.setRows(rows);
        zoomedQD.setPovs(pov);
        zoomedQD.setPreferences(preference);
        descriptor = null;
        additionalDesc = null;
        additionalRows = null;
        return zoomedQD;
    }

    /**
     * Builds the descriptor for the children added to the rows, keyed by the first child's
     * dimension; a null or empty array gives an empty descriptor.
     */
    public static DimensionDescriptor buildZoominRowDimensionDescriptor(IApsDataSource apsDataSource, String sessionID, EssGValue[][] values, int startRowForRow, int startColForRow, int startColForCols, EssMemberProperties[] propArray, Preference preference) {
        DimensionDescriptor descriptor = new DimensionDescriptor();
        if (propArray != null && propArray.length != 0) {
            LinkedHashSet<String> membersUniqueNames = new LinkedHashSet();

            // A LinkedHashSet keeps children in their order while dropping duplicates and blank
            // unique names.
            for(int i = 0; i < propArray.length; ++i) {
                String memName = propArray[i].szUniqueName;
                if (memName != null && memName.length() != 0) {
                    membersUniqueNames.add(memName.trim());
                }
            }

            String[] mbrsNamesArray = new String[membersUniqueNames.size()];
            membersUniqueNames.toArray(mbrsNamesArray);
            descriptor.setDim(propArray[0].szDimName);
            descriptor.setId((short)0);
            // Only the measures dimension lists the children; for others the members are just the
            // dimension name, for example "[Region]" rather than its children.
            if (propArray[0].szDimName.equalsIgnoreCase("[MEASURES].[ALL]")) {
                descriptor.setMembers(mbrsNamesArray);
            } else {
                descriptor.setMembers(new String[]{propArray[0].szDimName});
            }
        }

        return descriptor;
    }

    /**
     * Same result as the row variant, used when the children are added to the columns.
     */
    public static DimensionDescriptor buildZoominColDimensionDescriptor(IApsDataSource apsDataSource, String sessionID, EssGValue[][] values, int startRowForCol, int startColForCol, int startRowForCols, EssMemberProperties[] propArray, Preference preference) {
        DimensionDescriptor descriptor = new DimensionDescriptor();
        if (propArray != null && propArray.length != 0) {
            LinkedHashSet<String> membersUniqueNames = new LinkedHashSet();

            for(int i = 0; i < propArray.length; ++i) {
                String memName = propArray[i].szUniqueName;
                if (memName != null && memName.length() != 0) {
                    membersUniqueNames.add(memName.trim());
                }
            }

            String[] mbrsNamesArray = new String[membersUniqueNames.size()];
            membersUniqueNames.toArray(mbrsNamesArray);
            descriptor.setDim(propArray[0].szDimName);
            descriptor.setId((short)0);
            if (propArray[0].szDimName.equalsIgnoreCase("[MEASURES].[ALL]")) {
                descriptor.setMembers(mbrsNamesArray);
            } else {
                descriptor.setMembers(new String[]{propArray[0].szDimName});
            }
        }

        return descriptor;
    }

    /**
     * Builds a row descriptor for the header column at startColForDesc, collecting every distinct
     * member text from startRowForDesc down to the last row.
     */
    public static DimensionDescriptor buildRowDimensionDescriptor(IApsDataSource apsDataSource, String sessionID, String aliasTable, EssGValue[][] values, int startRowForDesc, int startColForDesc) {
        DimensionDescriptor descriptor = new DimensionDescriptor();
        String mbrName = null;
        // A non-string header cell yields null.
        if (values[startRowForDesc][startColForDesc].getValue() instanceof String) {
            mbrName = (String)values[startRowForDesc][startColForDesc].getValue();
        }

        if (mbrName == null) {
            return null;
        } else {
            mbrName = mbrName.trim();
            // If the header text is a filter, the helper fills the descriptor and it is returned
            // as is, with no member list added here.
            boolean isFilter = AnalyticUtil.checkIfFilterExists(mbrName, descriptor);
            if (isFilter) {
                return descriptor;
            } else {
                String dim = AnalyticUtil.getDimensionName(apsDataSource, sessionID, aliasTable, mbrName.trim());
                descriptor.setDim(dim);
                descriptor.setId((short)0);
                HashSet mbrsSet = null;
                LinkedHashSet<String> membersUniqueNames = new LinkedHashSet();

                for(int i = startRowForDesc; i < values.length; ++i) {
                    Serializable temp = values[i][startColForDesc].getValue();
                    String value = "";
                    // Non-string cells, such as numbers, are treated as empty and skipped.
                    if (temp instanceof String) {
                        value = (String)temp;
                    }

                    if (value != null && value.length() != 0) {
                        membersUniqueNames.add(value.trim());
                    }
                }

                String[] mbrsNamesArray = new String[membersUniqueNames.size()];
                membersUniqueNames.toArray(mbrsNamesArray);
                boolean isAllMembersAllowed = checkIfAllMembersAllowed(sessionID, dim);
                // Listed members are kept for the measures dimension or when the cube view does
                // not allow all members; otherwise the dimension name alone stands for all of
                // them.
                if (dim.equalsIgnoreCase("[MEASURES].[ALL]") || !isAllMembersAllowed) {
                    descriptor.setMembers(mbrsNamesArray);
                } else {
                    descriptor.setMembers(dim);
                }

                return descriptor;
            }
        }
    }

    /**
     * Column counterpart of buildRowDimensionDescriptor, collecting member texts along row
     * startRowForDesc from startColForDesc to the row's end.
     */
    public static DimensionDescriptor buildColDimensionDescriptor(IApsDataSource apsDataSource, String sessionID, String aliasTable, EssGValue[][] values, int startRowForDesc, int startColForDesc) {
        DimensionDescriptor descriptor = new DimensionDescriptor();
        // The header cell must hold a String or null; any other value makes the cast throw
        // ClassCastException.
        String mbrName = (String)values[startRowForDesc][startColForDesc].getValue();
        if (mbrName == null) {
            return null;
        } else {
            mbrName = mbrName.trim();
            boolean isFilter = AnalyticUtil.checkIfFilterExists(mbrName, descriptor);
            if (isFilter) {
                return descriptor;
            } else {
                String dim = AnalyticUtil.getDimensionName(apsDataSource, sessionID, aliasTable, mbrName.trim());
                descriptor.setDim(dim);
                descriptor.setId((short)0);
                HashSet mbrsSet = null;
                LinkedHashSet<String> membersUniqueNames = new LinkedHashSet();

                for(int i = startColForDesc; i < values[startRowForDesc].length; ++i) {
                    Serializable temp = values[startRowForDesc][i].getValue();
                    String value = "";
                    if (temp instanceof String) {
                        value = (String)temp;
                    }

                    if (value != null && value.length() != 0) {
                        value = value.trim();
                        membersUniqueNames.add(value);
                    }
                }

                String[] mbrsNamesArray = new String[membersUniqueNames.size()];
                membersUniqueNames.toArray(mbrsNamesArray);
                boolean isAllMembersAllowed = checkIfAllMembersAllowed(sessionID, dim);
                if (dim.equalsIgnoreCase("[MEASURES].[ALL]") || !isAllMembersAllowed) {
                    descriptor.setMembers(mbrsNamesArray);
                } else {
                    descriptor.setMembers(dim);
                }

                return descriptor;
            }
        }
    }

    /**
     * Reports whether the session's cube view has a row, column or POV descriptor for dim, matched
     * ignoring case, that allows all members.
     */
    private static boolean checkIfAllMembersAllowed(String sessionID, String dim) {
        SVSession session = null;

        boolean allowed;
        try {
            session = SVSession.borrowSession(sessionID);
            QueryDescriptor query = session.getCubeView();
            // The session goes back to the pool right after the cube view is read; only the
            // returned query is used afterwards.
            SVSession.returnSession(session);
            session = null;
            Vector rows = query.getRows();
            int size = rows.size();

            int i;
            for(i = 0; i < size; ++i) {
                DimensionDescriptor dd = (DimensionDescriptor)rows.get(i);
                // The first descriptor that matches both the dimension and the all-members flag
                // ends the search with true.
                if (dd.getDim().equalsIgnoreCase(dim) && dd.isAllMembersAllowed()) {
                    return true;
                }
            }

            Vector cols = query.getCols();
            size = cols.size();

            for(i = 0; i < size; ++i) {
                DimensionDescriptor dd = (DimensionDescriptor)cols.get(i);
                if (dd.getDim().equalsIgnoreCase(dim) && dd.isAllMembersAllowed()) {
                    return true;
                }
            }

            Vector povs = query.getPovs();
            size = povs.size();

            for(i = 0; i < size; ++i) {
                DimensionDescriptor dd = (DimensionDescriptor)povs.get(i);
                if (dd.getDim().equalsIgnoreCase(dim) && dd.isAllMembersAllowed()) {
                    return true;
                }
            }

            allowed = false;
        } catch (EssException e) {
            EssLogger.writeException(e);
            return false;
        } finally {
            session = null;
        }

        return allowed;
    }

    /**
     * Keeps only members whose name, taken with no alias table, is in the cube view's member set;
     * null input is returned as is, and an empty result becomes null.
     */
    private static EssMemberProperties[] getAllowedMembers(EssMemberProperties[] rmps, CubeViewProcessor cubeViewProcessor) {
        if (rmps == null) {
            return rmps;
        } else {
            HashSet mbrsSet = cubeViewProcessor.getCubeViewAllMembers();
            Vector allowedMbrs = new Vector();

            for(int i = 0; i < rmps.length; ++i) {
                String mbrName = GridPrimitives.getMemberName(rmps[i], "none");
                if (mbrsSet.contains(mbrName)) {
                    allowedMbrs.add(rmps[i]);
                }
            }

            // Null rather than an empty array tells buildQueryForZoomin to add no zoom descriptor.
            if (allowedMbrs.size() == 0) {
                return null;
            } else {
                rmps = new EssMemberProperties[allowedMbrs.size()];
                allowedMbrs.toArray(rmps);
                return rmps;
            }
        }
    }
}
