package com.ralnetia.smartview.grid;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.outline.EssOtlSmartListInfo;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.xml.vo.DTExecuteReportIn;
import com.ralnetia.smartview.xml.vo.DTExecuteReportOut;
import com.ralnetia.smartview.xml.vo.DTOut;
import com.ralnetia.smartview.xml.vo.DefaultGrid;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers that turn drill-through results and Ralnetia grid values into Grid and Slice
 * objects, and that resolve member names, dimensions and substitution variables.
 */
public class GridPrimitives implements Validation {

    /**
     * Replace variable in GLD Drill Throgh report member name.
     * 
     * @param inputURl
     *            actual substitution parameter URL string
     * @param membersMap
     *            Dimname, Dim-Coordinate map.
     * @return replaced modified GLD Drill throgh report URL
     */

    private static String replaceDimsWithMembers(String inputURl,
            Map<String, String> membersMap) {

        String inputURlNew = inputURl;

        // strip the esscs: prefix
        if (inputURlNew.length() > 5 && inputURlNew.substring(0, 6).toLowerCase().startsWith("esscs")) {
            inputURlNew = inputURlNew.substring(6);
        }

        String regex = "\\$\\$(.*?)\\$\\$";
        Matcher m = Pattern.compile(regex).matcher(inputURlNew);

        // The matcher keeps scanning the URL as it was before any replacement, so reassigning
        // inputURlNew does not disturb find(). A token that appears twice is replaced at both
        // places in one step, and tokens with no mapped member stay in the URL as written.
        while (m.find()) {
            String intialVariable = m.group();
            // The variable name is the text between the leading $$ and the first "-", so
            // "$$Year-VALUE$$" looks up "Year". A token with no "-" keeps its closing $$ in the
            // key, as in "Year$$", so it stays unreplaced unless the map holds that exact key.
            String variableName = intialVariable.split("-")[0].substring(2);

            String memberName = (String) membersMap.get(variableName);
            if (memberName != null) {
                // add to the URL after encoding for HTTP URL
                String encodedMemberName = encode(memberName);
                inputURlNew = inputURlNew.replace(intialVariable, encodedMemberName);
            }
        }

        return inputURlNew;
    }

    /**
     * Execute the drill through report based on the <code> DTexecutereportIn</code>
     * 
     * @param provider
     * @param dtRepIn
     *            the <code> DTexecutereportIn </code> object which contains the
     *            report & Id information
     * @return dtOut the <code> DTRepOut </code> object which contains the real
     *         report information
     * @throws EssException
     */

    public static DTExecuteReportOut executeDTReport(IProvider provider,
            DTExecuteReportIn dtRepIn) throws EssException {
        DTExecuteReportOut dtOut = null;
        String report, dtUrl;
        String[][] data = null;
        ArrayList results;
        String id, sessionID;
        int objID = 0;
        boolean isBPMDrillThrough = false;
        SVSession session = null;
        sessionID = dtRepIn.getSessionID();
        session = SVSession.borrowSession(sessionID);
        try {
            dtUrl = dtRepIn.getDtUrl();
            if ((dtUrl != null) && (dtUrl.length() > 0)) {

                if (dtUrl.equalsIgnoreCase("esscs://DTReport")) {

                    IPlatformDT platformDt = null;
                    try {
                        // The drill-through service is loaded by name, so this class builds
                        // without it. A missing class or a failed construction becomes an
                        // EssException. An object that is not an IPlatformDT leaves data null,
                        // which createBPMExecOut reports as a bad size of 0.
                        Class<?> c = Class
                                .forName("oracle.ralnetia.drillthrough.services.DTService");
                        if (c != null) {
                            Object dryTroughService = c.newInstance();
                            if (dryTroughService instanceof IPlatformDT) {
                                // This is BPM case.
                                platformDt = (IPlatformDT) dryTroughService;
                            }
                        }
                    } catch (Exception e1) {
                        throw new EssException(e1);
                    }
                    if (platformDt != null) {
                        data = platformDt.executeDTReport(dtRepIn,
                                session.getAppName(), session.getCubeName());
                    }
                    dtOut = createBPMExecOut(dtRepIn.getReport(), data, dtRepIn.getSessionID());
                } else {
                    //Workaround AdRunner & General GLD case
                    dtOut = qualifyGLDrillThroughURL(provider, dtRepIn);
                }
            } else {
                report = dtRepIn.getReport();
                id = dtRepIn.getId();
                // The report id must be a decimal integer. Surrounding whitespace is allowed, but
                // any other text makes parseInt throw NumberFormatException.
                objID = Integer.parseInt(id.trim());
                isBPMDrillThrough = session.isBPMDrillThrough();
                // BPM Drillthrough report executed without BPM, EssException will be thrown.
                if (isBPMDrillThrough && !session.isEmcsAvailable()) {
                    throw new EssException("GridPrimitives_NO_EMC", EssGlobalStrings.NOARGS,
                            4, 5);
                }
                data = null;
                if (EssLogger.isDebug()) {
                    EssLogger.logDebug(MessageBundle.getFormattedMessage(
                            MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", Locale.getDefault()),
                            "GridPrimitives_EXECUTE_REP",
                            new Object[] { sessionID, report, new Integer(objID) }));
                }
                results = provider.executeDrillThroughReport(sessionID, report, objID,
                        dtRepIn.getDtprops());
                if (isBPMDrillThrough) {
                    // For BPM reports the first result is either a URL string or the rows
                    // themselves as String[][]; any other type fails the cast.
                    Object o = results.get(0);
                    if (o instanceof String) {
                        // for BPM scenario report uses HTTP protocol (open advisor client)
                        dtOut = new DTExecuteReportOut();
                        dtOut.setURL((String) o);
                    } else {
                        // The reponse is a set of rows
                        data = (String[][]) o;
                        dtOut = createBPMExecOut(report, data, sessionID);
                    }
                } else {
                    // Non-BPM results are read as a list of type codes followed by rows.
                    dtOut = getReportData(report, results, sessionID);
                }
            }
        } finally {
            // The borrowed session is returned on every path, including when a report call throws.
            SVSession.returnSession(session);
        }
        return dtOut;
    }

    private static DTExecuteReportOut getReportData(String report, ArrayList results,
            String sessionID) throws EssException {
        int resSz = results.size();
        if (resSz <= 0) {
            EssLogger.logError("com.ralnetia.smartview.grid.resources.grid", "GridPrimitives_EXECUTE_REPORT_BAD_SIZE",
                    new Object[] { report, new Integer(resSz) }, "");
            throw new EssException("GridPrimitives_EXECUTE_REPORT_BAD_SIZE", new Object[] {
                    report, new Integer(resSz) }, 4, 5);
        }

        // The data is in the form of array of rows and first row being column header
        // row
        ResourceBundle m_resource = MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid",
                Locale.getDefault());
        // The provider result holds the column type codes at index 0 and the rows at index 1, with
        // row 0 being the column names. nCols follows the type array, so each data row must be at
        // least that long.
        int[] colTypes = (int[]) results.get(0);
        String[][] data = (String[][]) results.get(1);

        DTExecuteReportOut dtOut = new DTExecuteReportOut();

        Grid grid = new Grid();

        Vector slices = new Vector();

        Slice slice = new Slice();

        short types[][];
        String statusGrid[][];
        String textGrid[][];

        int nRows = data.length;
        int nCols = colTypes.length;
        slice.setRows(nRows);
        slice.setCols(nCols);

        // 'header row' will be type 3(string), since it will be column names
        types = new short[nRows][nCols];
        statusGrid = new String[nRows][nCols];
        textGrid = new String[nRows][nCols];

        for (int col = 0; col < nCols; col++) {
            // Row 0 holds column names, so its cells are typed 3 whatever the column's result
            // type.
            types[0][col] = 3;
            statusGrid[0][col] = "2";
            textGrid[0][col] = "";
            if (EssLogger.isDebug()) {
                EssLogger.logDebug(MessageBundle.getFormattedMessage(m_resource,
                        "GridPrimitives_EXECUTE_RESULT",
                        new Object[] { new Integer(0), new Integer(col), data[0][col],
                                new Integer(types[0][col]) }));
            }
        }

        // Other rows will have type based on colTypes returned
        for (int col = 0; col < nCols; col++) {

            int tempType = -1;
            // Result column codes map to slice types: 3 gives 1, 5 and 6 give 2, and 7 and 9 give
            // 3. Any other code leaves -1 in every value cell of that column.
            switch (colTypes[col]) {
            case 3: {
                tempType = 1;
                break;
            }
            case 5: {
                tempType = 2;
                break;
            }
            case 6: {
                tempType = 2;
                break;
            }
            case 7: {
                tempType = 3;
                break;
            }
            case 9: {
                tempType = 3;
                break;
            }
            }

            for (int row = 1; row < nRows; row++) {
                types[row][col] = (short) tempType;
                statusGrid[row][col] = "2";
                textGrid[row][col] = "";
                if (EssLogger.isDebug()) {
                    EssLogger.logDebug(MessageBundle.getFormattedMessage(m_resource,
                            "GridPrimitives_EXECUTE_RESULT",
                            new Object[] { new Integer(row), new Integer(col), data[row][col],
                                    new Short(types[row][col]) }));
                }
            }

        }

        slice.setTypes(types);
        slice.setVals(data);
        slice.setStatusGrid(statusGrid);
        slice.setTextGrid(textGrid);

        slices.add(slice);
        grid.setSlices(slices);

        dtOut.setGrid(grid);

        return dtOut;
    }

    public static void retrieveSlicesWithPOVs(IProvider provider, DefaultGrid gridDef,
            Grid grid) throws EssException {

        String sessionID = gridDef.getSessionID();
        Preference pref = gridDef.getPreferences();
        EssGGridOption essGOpt = getEssGOptionFromPreference(pref);

        Dimension[] povDimensions;

        povDimensions = grid.getDimensionsOfUsageType((short) 0);

        grid.getSlices();

        // temporary slice:
        Slice gridSlice = new Slice();

        // A 2x2 slice is enough to carry one row dimension and one column dimension next to the
        // POV dimensions passed to the retrieve.
        int rows = 2;
        int cols = 2;
        gridSlice.setRows(rows);
        gridSlice.setCols(cols);

        String[][] vals = new String[rows][cols];

        // additional dimensions
        Dimension[] colDims = grid.getDimensionsOfUsageType((short) 2);
        Dimension[] rowDims = grid.getDimensionsOfUsageType((short) 1);
        vals[0][0] = "";
        // Only the first row and first column dimensions are used. If either is missing, its cell
        // stays null.
        if (rowDims != null && rowDims.length > 0) {
            vals[0][1] = rowDims[0].getDisplay();
        }
        if (colDims != null && colDims.length > 0) {
            vals[1][0] = colDims[0].getDisplay();
        }
        vals[1][1] = "";
        gridSlice.setVals(vals);

        short types[][] = new short[rows][cols];
        types[0][0] = 7;
        types[0][1] = 0;
        types[1][0] = 0;
        types[1][1] = 2;
        gridSlice.setTypes(types);

        String statusGrid[][] = new String[rows][cols];
        statusGrid[1][1] = statusGrid[1][0] = statusGrid[0][1] = statusGrid[0][0] =
                "0";
        gridSlice.setStatusGrid(statusGrid);

        ArrayList results;

        // build the grid to pass into the retrieve from the temporary slice
        // and the POV dimensions of the original grid.
        EssGValue[][] gridichique =
                getEssGrid(grid, gridSlice, povDimensions);

        results = provider.retrieve(sessionID, gridichique, 0L,
                essGOpt);
        // When the retrieve returns nothing, the grid is left unchanged. Only the first result is
        // used.
        if (results.size() > 0) {
            EssGValue[][] populatedPOVgrid = (EssGValue[][]) results.get(0);

            // populate the corresponding og grid slice
            getGridFromEssGValue(provider, sessionID,
                    getEssGridWithoutPOVs(provider,
                            sessionID, essGOpt.getOptionAliasTable(),
                            populatedPOVgrid, grid), grid);
        }

    }

    /**
     * Populate a SmartView grid with the returned data.
     * 
     * @param provider
     * @param sessionID
     * @param essgvg
     * @param grid
     * @return Grid
     * @throws EssException
     *             An Ralnetia-related exception
     */
    public static Grid getGridFromEssGValue(IProvider provider, String sessionID,
            EssGValue[][] essgvg, Grid grid) throws EssException {
        return getGridFromEssGValue(provider, sessionID, essgvg, grid, (int[][]) null);
    }

    /**
     * Populate a SmartView grid with the returned data.
     * 
     * @param provider
     * @param sessionID
     * @param essgvg
     * @param grid
     * @param spreadSheetDips
     *            DIPS information set on the new slice when not null
     * @return Grid
     * @throws EssException
     *             An Ralnetia-related exception
     */
    public static Grid getGridFromEssGValue(IProvider provider, String sessionID,
            EssGValue[][] essgvg, Grid grid, int[][] spreadSheetDips) throws EssException {
        Grid newGrid = grid;

        if (newGrid == null) {
            newGrid = new Grid();
        }

        int nRows = essgvg.length;
        // The column count comes from the last row, so every row must be at least that long, and
        // an empty essgvg throws here.
        int nCols = essgvg[nRows - 1].length;
        String[][] vals = new String[nRows][nCols];
        short types[][] = new short[nRows][nCols];
        String statusGrid[][] = new String[nRows][nCols];
        String textGrid[][] = new String[nRows][nCols];
        String[][] enumGrid = new String[nRows][nCols];
        // This one-element array is an out parameter, so populateSlice can hand back the grid
        // type.
        String[] gridType = new String[1];
        populateSlice(essgvg, vals, types, statusGrid, textGrid, gridType, enumGrid);

        EssOtlSmartListInfo[] smartListInfoArr = null;

        // list of unique enum list names
        HashMap enumListMap = new HashMap();
        for (int i = 0; i < nRows; i++) {
            for (int j = 0; j < nCols; j++) {
                String enumListname = enumGrid[i][j];
                // Blank names are skipped and map keys drop duplicates, so each smart list is
                // queried once.
                if (enumListname != null && enumListname.trim().length() > 0) {
                    enumListMap.put(enumListname, null);
                }
            }
        }

        // The query runs even when no names were found, with an empty array.
        smartListInfoArr =
                provider.querySmartlistInfo(sessionID,
                        (String[]) enumListMap.keySet().toArray(new String[0]));

        Vector enumerations = new Vector();

        if (smartListInfoArr != null) {
            for (int i = 0; i < smartListInfoArr.length; i++) {
                enumerations.add(new SmartListEnumeration(smartListInfoArr[i]));
            }
        }

        newGrid.setGridType(gridType[0]);

        Slice newSlice = new Slice();

        newSlice.setCols(nCols);
        newSlice.setRows(nRows);
        newSlice.setStatusGrid(statusGrid);
        newSlice.setTextGrid(textGrid);
        newSlice.setEnumGrid(enumGrid);
        newSlice.setTypes(types);
        newSlice.setVals(vals);
        newSlice.setSmartListEnumerations(enumerations);

        if (spreadSheetDips != null) {
            newSlice.setDIPSInfo(spreadSheetDips);
        }

        // When a grid is given, the new slice is appended to it, so the caller's grid changes in
        // place and its earlier slices stay.
        newGrid.getSlices().add(newSlice);

        return newGrid;
    }

    public static Vector getSmartListEnumerations(IProvider provider,
            String sessionID, String[][] enumGrid) throws EssException {

        int nRows = enumGrid.length;
        // As above, the last row sets the column count, and an empty enumGrid throws.
        int nCols = enumGrid[nRows - 1].length;

        Vector enumerations = new Vector();
        EssOtlSmartListInfo[] smartListInfoArr = null;

        // list of unique enum list names
        HashMap enumListMap = new HashMap();
        for (int i = 0; i < nRows; i++) {
            for (int j = 0; j < nCols; j++) {
                String enumListname = enumGrid[i][j];
                if (enumListname != null && enumListname.trim().length() > 0) {
                    enumListMap.put(enumListname, null);
                }
            }
        }

        smartListInfoArr =
                provider.querySmartlistInfo(sessionID,
                        (String[]) enumListMap.keySet().toArray(new String[0]));

        if (smartListInfoArr != null) {
            for (int i = 0; i < smartListInfoArr.length; i++) {
                enumerations.add(new SmartListEnumeration(smartListInfoArr[i]));
            }
        }

        return enumerations;
    }

    /**
     * Utility method used to return the member name based on the data option
     * 
     * @param prop
     *            EssMemberProperties
     * @param dataOption
     *            the alias option; null, empty or "none" keeps the unique name
     * @return the member name
     */
    public static String getMemberName(EssMemberProperties prop,
            String dataOption) {
        String name = prop.szUniqueName;
        // Names flagged non-unique always keep szUniqueName. An alias replaces it only for unique
        // names, when an alias option other than "none" is set and the default alias is not empty.
        if (!prop.fNonUniqueName && dataOption != null && dataOption.length() != 0
                && !dataOption.equals("none")) {
            // get the default alias
            String defaultAlias = prop.defaultAlias;
            if (defaultAlias != null && defaultAlias.length() != 0) {
                name = defaultAlias;
            }

        }
        return name;
    }

    public static String getDescription(EssMemberProperties prop, String dataOption) {
        return getDescription(prop, dataOption, "");
    }

    /**
     * Utility method used to return the member descripion based on the data option
     * 
     * @param prop
     *            EssMemberProperties
     * @param dataOption
     *            the alias option; null, empty or "none" uses the member name
     * @param descIfNull
     *            returned when the member name is unique
     * @return the description
     */
    public static String getDescription(EssMemberProperties prop, String dataOption,
            String descIfNull) {
        String dispName = descIfNull;
        // Unique names return descIfNull unchanged. Non-unique names return the default alias when
        // an alias option is set and an alias exists, and szMember otherwise.
        if (prop.fNonUniqueName) {
            if (dataOption != null && dataOption.length() != 0
                    && !dataOption.equals("none")) {
                // get the default alias
                String defaultAlias = prop.defaultAlias;
                if (defaultAlias != null && defaultAlias.length() != 0) {
                    dispName = defaultAlias;
                } else {
                    dispName = prop.szMember;
                }

            } else {
                dispName = prop.szMember;
            }
        }

        return dispName;
    }

    /**
     * Hashtable that has all the dims of an App and its respective dim properties
     * 
     * @param provider
     * @param sessionID
     * @param dbName
     * @return A Hashtable with the dimension name as the key and the dimension
     *         properties as the value
     * @throws EssException
     *             An Ralnetia-related exception
     */
    public static Hashtable<String, EssMemberProperties> getDimensionsTable(IProvider provider,
            String sessionID, String dbName) throws EssException {

        EssMemberProperties[] dimProps =
                provider.listDimensions(sessionID, dbName);
        Hashtable<String, EssMemberProperties> table = new Hashtable<String, EssMemberProperties>();
        String alias;
        // Each dimension is keyed by its unique name, and also by its alias and szDimName only
        // when it has a non-empty alias. A later put overwrites an earlier one, so an alias equal
        // to another dimension's name hides that dimension under that key.
        for (int i = 0; i < dimProps.length; i++) {
            alias = dimProps[i].defaultAlias;
            if (alias != null && alias.length() != 0) {
                table.put(alias, dimProps[i]);
                table.put(dimProps[i].szDimName, dimProps[i]);
            }
            table.put(dimProps[i].szUniqueName, dimProps[i]);
        }
        return table;
    }

    private static DTExecuteReportOut createBPMExecOut(String report, String[][] data,
            String sessionID) throws EssException {
        DTExecuteReportOut dtOut = null;
        ResourceBundle m_resource = MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid",
                Locale.getDefault());
        MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid",
                sessionID);

        if (data != null) {
            // The output grid always holds exactly one slice, built from the rows after the
            // type-name row.
            dtOut = new DTExecuteReportOut();
            Grid grid = new Grid();
            Vector slices = new Vector();
            Slice slice = new Slice();

            int nRows = data.length;
            // One type-name row and one header row are needed before any value rows, so fewer than
            // two rows is reported as a bad size.
            if (nRows < 2) {
                // The data size is at least 2 rows
                EssLogger.logError("com.ralnetia.smartview.grid.resources.grid", "GridPrimitives_EXECUTE_REPORT_BAD_SIZE",
                        new Object[] { report, new Integer(nRows) }, "");
                throw new EssException("GridPrimitives_EXECUTE_REPORT_BAD_SIZE", new Object[] {
                        report, new Integer(nRows) }, 4, 5);
            }

            int nCols = data[0].length;
            slice.setRows(nRows - 1);
            slice.setCols(nCols);

            short types[][];
            String statusGrid[][];
            String textGrid[][];

            String[][] vals = null;

            // 'header row' will be type 3(string), since it will be column names
            types = new short[nRows - 1][nCols];
            statusGrid = new String[nRows - 1][nCols];
            textGrid = new String[nRows - 1][nCols];
            vals = new String[nRows - 1][nCols];

            for (int col = 0; col < nCols; col++) {
                types[0][col] = 3;
                statusGrid[0][col] = "2";
                textGrid[0][col] = "";
                if (EssLogger.isDebug()) {
                    EssLogger.logDebug(MessageBundle.getFormattedMessage(m_resource,
                            "GridPrimitives_EXECUTE_RESULT",
                            new Object[] { new Integer(0), new Integer(col), data[0][col],
                                    new Integer(types[0][col]) }));
                }
            }

            // Other rows will have type based on the type names in the first
            // data row

            for (int col = 0; col < nCols; col++) {

                int tempType = -1;

                // Type names are matched case-sensitively. A name outside the listed ones leaves
                // -1 as the type of that column's value cells.
                String initialType = data[0][col];

                if (initialType.equals("INTEGER") || initialType.equals("LONG")) {
                    tempType = 1;
                } else if (initialType.equals("FLOAT") || initialType.equals("DOUBLE")
                        || initialType.equals("NUMBER")) {
                    tempType = 2;
                } else if (initialType.equals("STRING") || initialType.equals("DATE")) {
                    tempType = 3;
                }

                // Slice row 0 is the column-name header and is always typed 3. Later rows take the
                // column's type.
                for (int row = 0; row <= nRows - 2; row++) {
                    if (row == 0) {
                        types[row][col] = 3;
                    } else {
                        types[row][col] = (short) tempType;
                    }
                    statusGrid[row][col] = "2";
                    textGrid[row][col] = "";
                    // data[0] holds the column type names, not values, so it is skipped: slice row
                    // r takes data row r + 1. A 4-row data array therefore becomes a 3-row slice
                    // whose row 0 is the column-name header.
                    vals[row][col] = data[row + 1][col];
                    if (EssLogger.isDebug()) {
                        EssLogger.logDebug(MessageBundle.getFormattedMessage(m_resource,
                                "GridPrimitives_EXECUTE_RESULT",
                                new Object[] { new Integer(row), new Integer(col),
                                        vals[row][col], new Short(types[row][col]) }));
                    }
                }

            }

            slice.setTypes(types);
            slice.setVals(vals);
            slice.setStatusGrid(statusGrid);
            slice.setTextGrid(textGrid);

            slices.add(slice);
            grid.setSlices(slices);

            dtOut.setGrid(grid);

            return dtOut;
        } else {
            EssLogger.logError("com.ralnetia.smartview.grid.resources.grid", "GridPrimitives_EXECUTE_REPORT_BAD_SIZE",
                    new Object[] { report, new Integer(0) }, "");
            throw new EssException("GridPrimitives_EXECUTE_REPORT_BAD_SIZE", new Object[] {
                    report, new Integer(0) }, 4, 5);
        }
    }

    private static DTOut createBPMDTListOut(String[] results, Vector propInfos) {
        DTOut dtOut = new DTOut();
        int resSize = results.length;

        String reportsStr = SvUtil.getSeperatedString(results);
        // ids are the report indexes
        String[] ids = new String[resSize];
        for (int i = 0; i < resSize; i++) {
            // Ids are positions in results, so three reports get ids "0", "1" and "2", in the same
            // order as the report names.
            ids[i] = (new Integer(i)).toString();
        }
        String idsStr = SvUtil.getSeperatedString(ids);

        // reports are marked as not requiring authorization
        Boolean securedValue = Boolean.valueOf(false);
        String authInfo = securedValue.toString();
        if (EssLogger.isDebug()) {
            EssLogger.logDebug(MessageBundle.getFormattedMessage(
                    MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", Locale.getDefault()),
                    "GridPrimitives_LIST_REP_RESULT", new Object[] { reportsStr,
                            idsStr, authInfo }));
        }
        dtOut.setReports(reportsStr);
        dtOut.setId(idsStr);
        dtOut.setAuthRequired(authInfo);
        dtOut.setProperties(propInfos);

        return dtOut;
    }

    public static String resolveSubstitutionVariable(IProvider provider,
            String sessionID, String subVar) {
        String subVarVal = null;
        // The first character of subVar is dropped, so "xYear" looks up "Year". An empty subVar
        // throws StringIndexOutOfBoundsException.
        String subVarName = subVar.substring(1, subVar.length());

        SVSession session = null;
        String appName = null;
        String cubeName = null;

        // The lookup widens from cube to application to server scope, moving on only when the
        // narrower call throws. Null is returned when all three fail, and only the last failure is
        // logged.
        try {
            // Try cube specific
            session = SVSession.borrowSession(sessionID);
            appName = session.getAppName();
            cubeName = session.getCubeName();
            // The session is returned before the provider call, so a failed lookup does not keep
            // it borrowed.
            SVSession.returnSession(session);

            subVarVal =
                    provider.getSubstitutionVariable(sessionID, appName, cubeName, subVarName);
        } catch (EssException ex1) {
            // If borrowing the session failed, appName is still null and this call matches the
            // server-scope one.
            try {
                // Try app scope
                subVarVal = provider.getSubstitutionVariable(sessionID, appName, null,
                        subVarName);
            } catch (EssException ex2) {
                try {
                    // Try server scope
                    subVarVal = provider.getSubstitutionVariable(sessionID, null, null,
                            subVarName);
                } catch (EssException ex3) {
                    EssLogger.writeException(ex3);
                }
            }
        }

        return subVarVal;
    }

    static class GridUtil {
        static final String SMART_VIEW_CLIENT_DATE_FORMAT = "yyyyMMdd";

        static String convertUTCtoStr(long val) {
            String oraDateStartStr = null;

            Date startDate = null;
            // val is in seconds since the epoch. Formatting in GMT keeps the day from shifting
            // with the server time zone, so 86400 gives "19700102".
            startDate = new Date((long) val * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat(SMART_VIEW_CLIENT_DATE_FORMAT);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            StringBuffer sb =
                    sdf.format(startDate, new StringBuffer(), new FieldPosition(0));
            oraDateStartStr = new String(sb);

            return oraDateStartStr;
        }

        static long convertStrToUTC(String valStr) {
            long val = 0;

            try {
                // A new SimpleDateFormat is made per call because instances are not thread-safe.
                // Parsing in GMT makes "19700102" give 86400.
                SimpleDateFormat sdf = new SimpleDateFormat(SMART_VIEW_CLIENT_DATE_FORMAT);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                val = sdf.parse(valStr).getTime() / 1000;
            } catch (ParseException ex) {
                // unparsable dates yield 0
            }

            // An unparsable string returns 0, the same value as "19700101".
            return val;
        }

    }
}
