package com.ralnetia.smartview.grid;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.mdx.MDXPrimitives;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.SvUtil;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GridPrimitives implements Validation {

  static class GridUtil {
    static final String SMART_VIEW_CLIENT_DATE_FORMAT = "yyyyMMdd";

    static String convertUTCtoStr(long v) {
      String dt = null;
      // v is in seconds. The GMT zone keeps the date independent of the server's zone, so 0
      // formats as "19700101".
      Date vDate = new Date(v * 1000);

      SimpleDateFormat formatter = new SimpleDateFormat(SMART_VIEW_CLIENT_DATE_FORMAT);
      formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
      StringBuffer sb = formatter.format(vDate, new StringBuffer(), new FieldPosition(0));
      dt = new String(sb);
      return dt;
    }

    static long convertStrToUTC(final String vStr) {
      long lDate = 0;
      try {
        SimpleDateFormat formatter = new SimpleDateFormat(SMART_VIEW_CLIENT_DATE_FORMAT);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date v = formatter.parse(vStr);
        lDate = v.getTime() / 1000;
      } catch (ParseException exp) {
      }
      // An unparseable string yields 0, the same value that "19700101" gives.
      return lDate;
    }
  }

  /**
   * populate the slice data (r/c) into the given Ralnetia Grid
   * 
   * @param ralnetiaGrid
   * @param slice
   */
  public static void addSliceToEssGrid(EssGValue[][] ralnetiaGrid, Slice slice, int row, int col) {
    String[][] val = slice.getVals();
    short[][] type = slice.getTypes();
    String[][] status = slice.getStatusGrid();
    // ralnetiaGrid needs at least row + slice rows rows and col + slice cols columns. The slice is
    // copied with its origin at (row, col).
    for (int i = row; i < row + slice.getRows(); i++) {
      for (int j = col; j < col + slice.getCols(); j++) {
        // r/c is the index for the sliceGrid
        // i/j is the index for the ralnetiaGrid
        int r = i - row;
        int c = j - col;

        long essCellStatus = 0;
        try {
          // A blank or non-numeric status becomes 0.
          essCellStatus = Long.parseLong(status[r][c]);
        } catch (NumberFormatException nfe) {
        }

        EssGValue essGValue = GridPrimitives.getEssGValue(essCellStatus, val[r][c], type[r][c]);

        ralnetiaGrid[i][j] = essGValue;
      }
    }
  }

  /**
   * Fills the blank cells of the column header rows, from startCol on, with the member to their
   * left.
   * 
   * @param values
   * @param startCol
   */
  private static void fillRepeatedColMembers(EssGValue[][] values, int startCol) {
    int startRow = getStartRowFromEssGrid(values);

    EssGValue repeatedEssGValue;
    EssGValue[] e;
    // Row 0 holds the POVs and is skipped. The last row filled is two above startRow, the first
    // row whose column 0 holds a member.
    for (int row = 1, endRow = startRow - 1, endCol = getEndColFromEssGrid(values, 1); row < endRow; row++) {
      e = values[row];
      repeatedEssGValue = e[startCol];
      for (int col = startCol; col < endCol; col++) {
        // A blank cell receives the same EssGValue object as the last non-blank cell to its left,
        // not a copy. If e[startCol] is blank, the blanks before the first member stay blank.
        if (e[col].getValue().toString().length() == 0) {
          e[col] = repeatedEssGValue;
        } else {
          repeatedEssGValue = e[col];
        }
      }
    }
  }

  /**
   * builds the Ralnetia grid for a slice, adds the POV members to it and fills the repeated
   * column members.
   * 
   * @param grid
   * @param slice
   * @param povs
   */
  public static EssGValue[][] getEssGrid(Grid grid, Slice slice, Dimension[] povs) {
    int startCol = getStartColFromGrid(grid);
    // Row 0 is reserved for the POV members, so the slice goes in at row 1.
    int row = slice.getRows() + 1;
    // wide enough for the slice and for the POV members
    int sCol = startCol + povs.length;

    // A 3 x 4 slice with startCol 2 and 3 POVs gives sCol 5 and a 4 x 5 grid.
    int col = slice.getCols() > sCol ? slice.getCols() : sCol;

    EssGValue[][] ralnetiaGrid = new EssGValue[row][col];
    // Blank-filling first leaves no null cells for getStartRowFromEssGrid and
    // fillRepeatedColMembers to dereference.
    fillBlank(ralnetiaGrid);

    int r = 1, c = 0;
    addSliceToEssGrid(ralnetiaGrid, slice, r, c);

    addPOVsToEssGrid(ralnetiaGrid, povs, startCol);

    // This must run after the slice and POVs are in place, because it locates the header rows from
    // the filled grid.
    fillRepeatedColMembers(ralnetiaGrid, startCol);
    return ralnetiaGrid;
  }

  private static void fillPOVToGridRowCol(EssGValue[][] ralnetiaGrid, Slice slice, int row,
      int col, String[] ordinals, boolean appendRowCol, int lastRowColIndex) {
    if (appendRowCol) {
      if (ordinals != null && ordinals.length == 1) {
        // This happens only with a single ordinal. The cell is copied as the same object up to the
        // slice's column count, not the grid's width.
        EssGValue e = ralnetiaGrid[lastRowColIndex + 1][col];
        for (int i = col; i < slice.getCols(); i++) {
          ralnetiaGrid[lastRowColIndex + 1][i] = e;
        }
      }
    }
  }

  /**
   * provide the RalnetiaGrid to render a grid given the incoming grid with added members.
   * 
   * @param grid
   * @param slice
   * @param povs
   * @param colName
   * @param ordinals
   * @param appendRowCol
   * @param lastRowColIndex
   * @return
   */
  public static EssGValue[][] getEssGridPlusMbr(Grid grid, Slice slice, Dimension[] povs,
      String colName, String[] ordinals, boolean appendRowCol, int lastRowColIndex) {
    int startCol = getStartColFromGrid(grid);
    int row, col;
    int startRow = getStartRowFromGrid(grid);

    if (appendRowCol) {
      startRow++;
      row = slice.getRows() + 1;
      // Each data column is repeated once per ordinal. With 5 columns, startCol 2 and 3 ordinals,
      // the grid is (5-2)*3+2 = 11 wide. ordinals must not be null on either branch.
      col = (slice.getCols() - startCol) * ordinals.length + startCol;
    } else {
      startCol++;
      row = (slice.getRows() - startRow) * ordinals.length + startRow;
      col = slice.getCols() + 1;
    }
    int sCol = startCol + povs.length - 1;
    col = col > sCol ? col : sCol;

    EssGValue[][] ralnetiaGrid = new EssGValue[row + 1][col];
    fillBlank(ralnetiaGrid);

    addMembersToEssGrid(ralnetiaGrid, grid, slice, colName, ordinals, startCol, startRow,
        appendRowCol, lastRowColIndex);

    // shift the rows/cols of the grid to match the added members
    shiftRowColToAddMember(grid, appendRowCol, lastRowColIndex);

    addPOVsToEssGrid(ralnetiaGrid, povs, startCol, colName, appendRowCol, lastRowColIndex);

    fillPOVToGridRowCol(ralnetiaGrid, slice, startRow, startCol, ordinals, appendRowCol,
        lastRowColIndex);
    return ralnetiaGrid;
  }

  public static void populateSlice(final EssGValue[][] ralnetiaGrid, String[][] val,
      short[][] type, String[][] status, String[][] instance, String flags[]) {
    // No smart-list array is passed, so no smart-list names are written.
    populateSlice(ralnetiaGrid, val, type, status, instance, flags, (String[][]) null);
  }

  private static boolean matchesNonUnique(final String value) {
    return value.indexOf("\"MBR-KEY-SEP\"") > -1;
  }

  public static String[] splitNonUnique(final String memberVal) {
    String[] s = new String[2];
    int i = memberVal.indexOf("\"MBR-KEY-SEP\"");
    // Without the marker, the whole value is the key part and the name is empty.
    if (i < 0) {
      s[0] = memberVal;
      s[1] = "";
    } else {
      s[0] = memberVal.substring(0, i);
      s[1] = memberVal.substring(i + "\"MBR-KEY-SEP\"".length());

      // Carry the leading spaces of the key over to the member name
      StringBuffer sb = new StringBuffer();
      String temp = s[0];
      int j = 0;
      // The key's leading spaces carry the member's indentation over, so "  K" + marker + "Name"
      // splits to {"  K", "  Name"}.
      while (temp.charAt(j) == ' ') {
        sb.append(' ');
        j++;
      }
      sb.append(s[1]);
      s[1] = sb.toString();
    }
    return s;
  }

  public static void populateSlice(final EssGValue[][] ralnetiaGrid, String[][] val,
      short[][] type, String[][] status, String[][] instance, String flags[],
      String[][] smartListNames) {
    final int row = ralnetiaGrid.length;
    // The width comes from the last row. Every row of ralnetiaGrid and of the caller-allocated
    // output arrays must be at least this wide.
    final int col = ralnetiaGrid[row - 1].length;
    boolean isNonUnique = false;
    for (int i = 0; i < row; i++) {
      EssGValue[] ralnetiaRows = ralnetiaGrid[i];
      String[] values = val[i];
      short[] types = type[i];
      String[] stats = status[i];
      String[] insts = instance[i];
      String[] sLists = smartListNames != null ? smartListNames[i] : null;
      for (int j = 0; j < col; j++) {
        EssGValue ralnetiaCell = ralnetiaRows[j];

        if (ralnetiaCell == null) {
          // A null cell is reported as missing, with type 4 and an empty status, instance and
          // smart-list name.
          values[j] = "#MISSING";
          types[j] = 4;
          stats[j] = "";
          insts[j] = "";
          if (smartListNames != null) {
            sLists[j] = "";
          }
          continue;
        }
        int celltype = ralnetiaCell.getCellTypebyValue();
        String value = ralnetiaCell.getValue() != null ? ralnetiaCell.getValue().toString() : "";
        switch (celltype) {
          case 23: {
            // non-unique member: key and member name
            String[] parts = splitNonUnique(value);
            values[j] = parts[1];
            insts[j] = parts[0];
            isNonUnique = true;
            if (values[j].indexOf('[') < 0 && parts[0].length() != 0) {
              values[j] = parts[1];
              insts[j] = parts[0];
              ralnetiaCell.setAttributesValue(10);
              // celltype is replaced by the re-read attributes value, and that value, not 23,
              // drives the type and status computed below.
              celltype = ralnetiaCell.getAttributesValue();
            }
            break;
          }
          case 24:
            values[j] = value;
            insts[j] = ralnetiaCell.getFormattedData();
            if (smartListNames != null) {
              sLists[j] = ralnetiaCell.getSmartListObjName();
            }
            break;
          case 25:
            String dt = "";
            if (!ralnetiaCell.isMissing()) {
              try {
                // The value holds seconds since the epoch as a number, so 86400.0 gives
                // "19700102". Missing or non-numeric values give an empty string.
                dt = GridUtil.convertUTCtoStr((long) Double.parseDouble(value));
              } catch (NumberFormatException e) {
                dt = "";
              }
            }
            values[j] = dt;
            break;
          default:
            values[j] = value;
            insts[j] = ralnetiaCell.getFormattedData();
        }
        // smartlist case: the name may be null
        if (smartListNames != null) {
          if (sLists[j] == null) {
            sLists[j] = "";
          }
        }
        // Shared members get type 2 and a fixed status, whatever the cell's attributes.
        if (celltype == 26) {
          // shared member
          types[j] = 2;
          stats[j] = String.valueOf(0x10000001);
        } else {
          int cellstatus = ralnetiaCell.getAttributesValue();
          types[j] = CellType.getCellTypeOf((short) celltype);
          // The XOR clears 0x400 only because this branch has just found that bit set. A
          // non-missing cell with status 0x401 becomes 0x200001.
          if (celltype != 23 && (cellstatus & 0x400) > 0) {
            stats[j] = //
                // attribute status ^ (ATTR_LINK| ATTR_AS_MBR_NAME| MISSING)
                String.valueOf((cellstatus ^ 0x400)
                    | 0x200000
                    | (ralnetiaCell.isMissing() ? 0x2000 : 0x0));
          } else if (ralnetiaCell.isMissing()) {
            stats[j] = String.valueOf(cellstatus | 0x2000);
          } else {
            stats[j] = String.valueOf(cellstatus);
          }
        }
      }
    }

    // flags[0] is only ever set, never cleared, so the caller must preset it for grids without
    // non-unique members.
    if (isNonUnique) {
      flags[0] = "1";
    }
  }

  /**
   * takes an ralnetiaGrid to refresh the data and position provided in the input grid using the
   * cube specified in the arguments.
   * 
   * @throws EssException
   */
  public static void refreshGrid(IProvider datasource, String cube, Grid grid, Grid newGrid)
      throws EssException {
    EssGGridOption option = getEssGOptionFromPreference(grid.getPreferences(),
        grid.getPerspectiveType(), grid.getVaPerspectiveList());

    Dimension[] povs = grid.getDimensionsOfUsageType((short) 0);

    Vector slices = grid.getSlices();
    Iterator iter = slices.iterator();
    Object slice;
    EssGValue[][] outGrids;
    EssGValue[][] newGrids;
    while (iter.hasNext()) {
      slice = iter.next();
      // Only Slice elements are retrieved. Each is sent separately, and only the first returned
      // grid is used.
      if (slice instanceof Slice) {

        EssGValue[][] ralnetiaGrid = getEssGrid(grid, (Slice) slice, povs);
        long cellLimit = 0;
        ArrayList queryRet = datasource.retrieve(cube, ralnetiaGrid, cellLimit, option);
        if (queryRet.size() > 0) {
          outGrids = (EssGValue[][]) queryRet.get(0);
          newGrids = getEssGridWithoutPOVs(datasource, cube, option.getOptionAliasTable(),
              outGrids, grid);
          getGridFromEssGValue(datasource, cube, newGrids, newGrid);
        }

      }
    }
  }

  /**
   * shifts the start row of an EssGDataRange down by one.
   * 
   * @param drange
   * @return
   */
  public static EssGDataRange adjustEssGDataRange(EssGDataRange drange) {
    // drange is changed in place and the same object is returned. The one-row shift matches the
    // POV row that getEssGrid puts above the slice.
    drange.setStartRow(drange.getStartRow() + 1);
    return drange;
  }

  /**
   * takes a grid cell location from the user and produces an EssGDataRange list.
   * 
   * @param slice
   * @param indx
   * @param adjust
   * @return
   */
  public static EssGDataRange[] getEssRanges(final Slice slice, final String[] indx, boolean adjust) {
    Vector ret = new Vector();
    EssGDataRange essRange = null;
    int c;
    for (int i = 0; i < indx.length; i++) {
      try {
        // "row,col,rows,cols" is taken as given, e.g. "2,0,1,3". A plain number is an ordinal,
        // mapped through the slice's size to a single cell.
        if (indx[i].contains(",")) {
          // no conversion of column required.
          String[] coords = indx[i].split(",");
          c = 0;
          int row = Integer.parseInt(coords[c++]);
          int col = Integer.parseInt(coords[c++]);
          int rows = Integer.parseInt(coords[c++]);
          int cols = Integer.parseInt(coords[c++]);
          essRange = new EssGDataRange(row, col, rows, cols);
        } else {
          int index = Integer.parseInt(indx[i]);
          GridIndex gridIndex = GridLogic.getGridIndexForOrdinal(slice.getRows(), slice.getCols(),
              index);
          essRange = new EssGDataRange(gridIndex.row, gridIndex.column, 1, 1);
        }
        if (adjust) {
          essRange = GridPrimitives.adjustEssGDataRange(essRange);
        }
        // A malformed entry throws before this add and is dropped silently, so the result can be
        // shorter than indx and positions need not line up.
        ret.add(essRange);
      } catch (Exception e) {
      }
    }
    int n = ret.size();
    EssGDataRange[] ritr = new EssGDataRange[n];
    System.arraycopy(ret.toArray(), 0, ritr, 0, n);
    ret.removeAllElements();
    ret = null;
    return ritr;
  }

  /**
   * takes a grid cell location from the user and produces an EssGDataRange.
   * 
   * @param slice
   * @param indx
   * @return
   */
  private static EssGDataRange getEssRange(Slice slice, String indx) {
    EssGDataRange range = null;
    try {
      int index = Integer.parseInt(indx);
      GridIndex grid = GridLogic.getGridIndexForOrdinal(slice.getRows(), slice.getCols(), index);
      range = new EssGDataRange(grid.row, grid.column, 1, 1);
    } catch (Exception e) {
    }
    // This is null when indx is not a number or cannot be mapped.
    return range;
  }

  /** -----------------------------------Attribute Support------------------------------ */

  /**
   * get the list of non-attribute dimensions among the given POVs.
   * 
   * @param datasource
   * @param cube
   * @param sAliasTableName
   * @param povs
   * @throws EssException
   */

  public static Dimension[] getNonAttributePOVs(IProvider datasource, String cube,
      String sAliasTableName, Dimension[] povs) throws EssException {
    String aliasTableName = "";
    String[] aliasTableNames = datasource.listAliasTables(cube);
    aliasTableName = "none";
    try {
      // aliasTableName stays "none" when this lookup throws.
      aliasTableName = getAliasTableName(aliasTableNames, sAliasTableName);
    } catch (Exception e) {
    }

    EssMemberProperties[] dimItr = datasource.listDimensions(cube, aliasTableName);
    HashSet attributes = new HashSet();
    int i;
    for (i = 0; i < dimItr.length; i++) {
      // Dimensions with category 6 or 7 are collected by name in the chosen alias table. The
      // remaining POVs keep their order.
      if (dimItr[i].usCategory == 6 || dimItr[i].usCategory == 7) {
        attributes.add(GridPrimitives.getMemberName(dimItr[i], aliasTableName));
      }
    }
    Vector nonAttrPovs = new Vector();
    for (i = 0; i < povs.length; i++) {
      if (!attributes.contains(povs[i].getName())) {
        nonAttrPovs.add(povs[i]);
      }
    }
    // reset POVS
    Dimension[] newPovs = new Dimension[nonAttrPovs.size()];
    nonAttrPovs.toArray(newPovs);
    attributes.clear();
    nonAttrPovs.clear();
    nonAttrPovs = null;
    attributes = null;
    return newPovs;
  }

  private static int getStartRowFromEssGrid(EssGValue[][] ralnetiaGrid) {
    for (int i = 0; i < ralnetiaGrid.length; i++) {
      if (GridPrimitives.isMember(ralnetiaGrid[i][0].getCellTypebyValue())) {
        return i;
      }
    }
    // This returns the grid length when no row starts with a member. Column 0 of every scanned row
    // must be non-null.
    return ralnetiaGrid.length;
  }

  private static EssMemberProperties[] queryMembers(IProvider datasource, String cube,
      String[] memberNames, String aliasTableName) throws EssException {
    Hashtable attrHT = new Hashtable();
    EssMemberProperties[] propItr = datasource.queryMembers(cube, memberNames, aliasTableName);
    if (propItr != null) {
      boolean found = false;
      for (int i = 0; i < propItr.length; i++) {
        for (int j = 0; j < memberNames.length; j++) {
          // check unique name and alias names
          found = false;
          // Names match case-insensitively on the unique name or any alias. The first matching
          // requested name takes the property.
          if (!memberNames[j].equalsIgnoreCase(propItr[i].szUniqueName)) {
            for (int k = 0; k < propItr[i].aliases.length; k++) {
              if (memberNames[j].equalsIgnoreCase(propItr[i].aliases[k])) {
                found = true;
                break;
              }
            }
          } else {
            found = true;
          }
          if (found) {
            attrHT.put(memberNames[j], propItr[i]);
            break;
          }
        }
      }
    }
    // makes sure always matches members with names row size.
    EssMemberProperties[] mprops = new EssMemberProperties[memberNames.length];
    for (int i = 0; i < mprops.length; i++) {
      Object o = attrHT.get(memberNames[i]);
      mprops[i] = (o == null ? null : (EssMemberProperties) o);
    }
    propItr = null;
    attrHT.clear();
    attrHT = null;
    return mprops;
  }

  public static String getMemberFromDTS(String colName) {
    String s = colName;
    Matcher matcher;
    MDXPrimitives.XTDInfo.XTDIterator dtsIterator = new MDXPrimitives.XTDInfo().getXTDIterator();
    while (dtsIterator.hasNext()) {
      String[] info = dtsIterator.nextXTD();
      StringBuffer sb = new StringBuffer("^");
      sb.append(info[0]);
      sb.append("\\( *(.+) *\\)$");
      // The prefix is followed by a parenthesised member. Leading spaces inside are dropped, but
      // trailing ones stay because .+ is greedy. A name matching no prefix is returned unchanged.
      Pattern pat = Pattern.compile(sb.toString());
      matcher = pat.matcher(colName);
      if (matcher.find()) {
        s = SvUtil.removeSqareBraces(matcher.group(1));
        break;
      }
    }
    return s;
  }

  public static void pivotAttributeBaseDimensionToRow(IProvider datasource, String cube,
      String sAliasTableName, EssGValue[][] ralnetiaGrid, Grid grid) throws EssException,
      SmartViewException {

    int col;
    int startRow;
    // The last row is read, and an empty grid gives row 0.
    int row = ralnetiaGrid.length < 1 ? 0 : ralnetiaGrid.length - 1;
    col = getStartColFromEssGrid(ralnetiaGrid);
    startRow = getStartRowFromEssGrid(ralnetiaGrid);

    Vector dimensions = grid.getDims();
    Dimension[] dims = new Dimension[dimensions.size()];
    dimensions.toArray(dims);
    Hashtable dims2 = getDimensionsTable(datasource, cube, sAliasTableName);
    Hashtable attrBaseDimsHT = new Hashtable();
    int i;
    for (i = 0; i < dims.length; i++) {
      // Every grid dimension name must be in the cube's dimension table, otherwise the lookup
      // yields null and this line throws.
      attrBaseDimsHT.put(((EssMemberProperties) dims2.get(dims[i].getName())).szDimName, dims[i]);
    }
    dims2.clear();
    String[] colNames = new String[col];
    EssGValue cell;
    int cType;
    String colName;
    for (i = 0; i < col; i++) {
      colNames[i] = getMemberFromDTS(ralnetiaGrid[row][i].getValue().toString().trim());
    }
    EssMemberProperties[] mprops = queryMembers(datasource, cube, colNames, sAliasTableName);
    EssMemberProperties prop;
    Dimension dim;
    Object o;
    for (i = 0; i < col; i++) {
      cell = ralnetiaGrid[row][i];
      if (cell == null || cell.getValue() == null) {
        continue;
      }
      prop = mprops[i];
      if (prop != null) {
        o = attrBaseDimsHT.get(prop.szDimName);
        if (o != null) {
          dim = (Dimension) o;
          // Members in the leading cells of the last row put their base dimensions on Column(i).
          dim.setUsage(new Column(i));
        }
      }
    }
    HashSet uniqueRows = new HashSet();
    for (i = 0; i < startRow; i++) {
      // j > 0 skips column 0. Header members above startRow put their base dimensions on Row(i),
      // and a later row overrides an earlier one.
      for (int j = ralnetiaGrid[i].length - 1; j > 0; j--) {
        cell = ralnetiaGrid[i][j];
        if (isMember(cell.getCellTypebyValue())) {
          String cName = cell.getValue().toString();
          uniqueRows.add(cName);
        }
      }
    }
    String[] names = new String[uniqueRows.size()];
    uniqueRows.toArray(names);
    uniqueRows.clear();
    uniqueRows = null;
    mprops = queryMembers(datasource, cube, names, sAliasTableName);
    Hashtable nameHT = new Hashtable();
    if (mprops != null) {
      for (i = 0; i < mprops.length; i++) {
        prop = mprops[i];
        if (prop != null) {
          nameHT.put(prop.szUniqueName, prop);
          if (prop.defaultAlias != null && prop.defaultAlias.length() != 0) {
            nameHT.put(prop.defaultAlias, prop);
          }
        }
      }
    }
    for (i = 0; i < startRow; i++) {
      for (int j = ralnetiaGrid[i].length - 1; j > 0; j--) {
        cell = ralnetiaGrid[i][j];
        cType = cell.getCellTypebyValue();
        if (isMember(cType)) {
          colName = cell.getValue().toString();
          // This lookup is exact and case-sensitive on the unique name or default alias, unlike
          // the match in queryMembers.
          o = nameHT.get(colName);
          prop = (o == null ? null : (EssMemberProperties) o);
          if (prop != null) {
            o = attrBaseDimsHT.get(prop.szDimName);
            if (o != null) {
              dim = (Dimension) o;
              dim.setUsage(new Row(i));
            }
          }
        }
      }
    }
    // This throws when the new usages leave no row or no column dimension.
    verifyIfRowsNColsExist(grid.getDims(), cube);
    attrBaseDimsHT.clear();
    attrBaseDimsHT = null;
  }

  /**
   * this function checks the grid to determine if rows and columns exist when retrieving a grid.
   * Some ranges will yield a grid that has no columns or rows. The error needs to be reported and
   * will be determined using this function.
   * 
   * @param dimensions
   * @param locale
   */
  private static void verifyIfRowsNColsExist(Vector dimensions, String locale)
      throws SmartViewException {

    // nothing to check without dimensions
    if (dimensions == null) {
      return;
    }

    int size = dimensions.size();
    boolean colDim = false;
    boolean rowDim = false;

    // The loop returns as soon as both a row and a column dimension are seen. An empty vector
    // throws the no-rows-no-columns error.
    for (int i = 0; i < size; i++) {
      UsageType ut = ((Dimension) dimensions.get(i)).getUsage();
      if (ut instanceof Column) {
        colDim = true;
      }
      if (ut instanceof Row) {
        rowDim = true;
      }
      if (rowDim && colDim) {
        return;
      }
    }
    ResourceBundle bundle = MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", locale);
    if (!rowDim && !colDim) {
      String msg = MessageBundle.getMessage(bundle, "GridPrimitives_NO_ROWS_NO_COLS_EXIST");

      EssLogger.logError("com.ralnetia.smartview.grid.resources.grid",
          "GridPrimitives_NO_ROWS_NO_COLS_EXIST", null, "");
      SmartViewException exception = new SmartViewException(0, msg,
          "");
      exception.setLogMessage(EssGeneralMessage.getSystemMessageString(
          "GridPrimitives_NO_ROWS_NO_COLS_EXIST", EssGlobalStrings.NOARGS, 4));
      throw exception;
    } else if (!rowDim) {
      String msg = MessageBundle.getMessage(bundle, "GridPrimitives_NO_ROWS_EXIST");
      EssLogger.logError("com.ralnetia.smartview.grid.resources.grid",
          "GridPrimitives_NO_ROWS_EXIST", null, "");
      SmartViewException exception = new SmartViewException(0, msg,
          "");
      exception.setLogMessage(EssGeneralMessage.getSystemMessageString(
          "GridPrimitives_NO_ROWS_EXIST", EssGlobalStrings.NOARGS, 4));
      throw exception;
    } else if (!colDim) {
      String msg = MessageBundle.getMessage(bundle, "GridPrimitives_NO_COLS_EXIST");
      EssLogger.logError("com.ralnetia.smartview.grid.resources.grid",
          "GridPrimitives_NO_COLS_EXIST", null, "");
      SmartViewException exception = new SmartViewException(0, msg,
          "");
      exception.setLogMessage(EssGeneralMessage.getSystemMessageString(
          "GridPrimitives_NO_COLS_EXIST", EssGlobalStrings.NOARGS, 4));
      throw exception;
    }
  }

}
