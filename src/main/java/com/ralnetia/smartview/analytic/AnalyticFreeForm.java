/*
 * Validates a free-form spreadsheet grid against a multidimensional data source and turns the
 * result into a laid-out grid. validateQuery and the two-argument processFreeFormGrid both lead
 * into the four-argument processFreeFormGrid. That method builds the dimension list, gets a
 * ReportValidationGrid from getReportValidationGrid, and writes the layout back into the slices
 * with applyToGrid. When the alias table has changed, it also renames POV selections and
 * dimensions. Cell validation runs from addSliceToValidationGrid through checkMembers, which share
 * a hashtable mapping each distinct cell text to the vector of FreeFormCells holding it and mark
 * the cells in place, removing each key they resolve.
 */
package com.ralnetia.smartview.analytic;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.admin.IApsDataSource;
import com.ralnetia.smartview.admin.IDTSDataSource;
import com.ralnetia.smartview.ext.ralnetia.RalnetiaDataSource;
import com.ralnetia.smartview.grid.Column;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.FreeFormCell;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridLogic;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.POV;
import com.ralnetia.smartview.grid.POVSelection;
import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.grid.Row;
import com.ralnetia.smartview.grid.Slice;
import com.ralnetia.smartview.grid.UsageType;
import com.ralnetia.smartview.grid.ValidationGrid;
import com.ralnetia.smartview.mdx.MDXPrimitives;
import com.ralnetia.smartview.mdx.ReportValidationGrid;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.query.CubeViewProcessor;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.xml.vo.DimensionDescriptor;
import com.ralnetia.smartview.xml.vo.FreeFormGrid;
import com.ralnetia.smartview.xml.vo.FreeFormGridOut;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;
import com.ralnetia.smartview.xml.vo.RefreshGrid;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Only static members; callers pass every piece of state (data source, session id, grids, cell
 * matrix, cell table) as arguments, and the methods mutate those arguments in place.
 */
public class AnalyticFreeForm {

  /**
   * Base name of the message bundle; MessageBundle.getBundle pairs it with the session id to pick
   * the localized messages for the keys below.
   */
  private static final String RESOURCE_BASE = "com.ralnetia.smartview.grid.resources.grid";
  /**
   * Message key for a cell that still has cell type -1 after every batch was checked; the message
   * is formatted with its row and column.
   */
  private static final String FREE_FORM_CELL_BAD_KEY = "GridPrimitives_FREE_FORM_CELL_BAD";
  /**
   * Message key raised by checkMembers when the cell table holds a key that is not a String.
   */
  protected static final String FREE_FORM_CELL_TABLE_BAD_KEY = "GridPrimitives_FREE_FORM_CELL_TABLE_BAD";
  /**
   * Logged, not thrown, when the data source reports native code 1200618 but there is no old slice
   * to swap non-unique names from.
   */
  private static final String NULL_OLD_SLICE = "GridPrimitives_NULL_OLD_SLICE";
  /**
   * Message key thrown by processFreeFormGrid when the validation grid yields no layout.
   */
  public static final String INVALID_GRID_KEY = "GridPrimitives_INVALID_GRID";
  /**
   * Message key thrown, with error code 10000, when filterComputer is set and a leftover cell text
   * is neither a DTS member nor a recognized filter.
   */
  public static final String INVALID_FILTER_KEY = "GridPrimitives_INVALID_FILTER_KEY";

  // Cell values are checked against the data source in batches of at most this size
  private static final int MAX_CELL_ARRAY_SIZE = 200;
  /**
   * Value given to empty or null cell text, to cleared cell values in applyToGrid, and to reset
   * POV descriptions.
   */
  public static final String BLANK = "";
  /**
   * Compared with usCategory from listDimensions; a dimension in this category or the next is
   * treated as an attribute dimension.
   */
  public static final short ATTRIBUTE = 6;
  /**
   * Second attribute category; getNonAttributePOVs drops such dimensions and
   * addAttributeAndAttributeCalcDimensions appends them.
   */
  public static final short ATTRIBUTE_CALCULATION = 7;

  /**
   * Keys each property set by szUniqueName, so a duplicate unique name keeps the last entry; a
   * null array gives an empty table, and a null unique name makes Hashtable.put throw
   * NullPointerException.
   */
  public static Hashtable getMemberPropertiesTable(EssMemberProperties[] props) {
    Hashtable table = new Hashtable();
    if (props != null) {
      for (int i = 0; i < props.length; i++) {
        table.put(props[i].szUniqueName, props[i]);
      }
    }

    return table;
  }

  /**
   * Copies the grid's dimensions into an array and empties the grid's dimension vector, then
   * renames the Dimension objects in place: the name goes through the new alias table when the
   * data source returns properties for it, and the member list goes through
   * CubeViewProcessor.getMemberAlias.
   */
  private static void changeAliasTable(IApsDataSource apsds, String ssid, FreeFormGridOut result,
      String asOldAliasTableName, String asNewAliasTableName) {
    Vector out = result.getGrid().getDims();
    Dimension[] adim = new Dimension[out.size()];
    out.toArray(adim);
    out.clear();
    String asDimNames[] = new String[adim.length];
    for (int i = 0; i < adim.length; i++) {
      asDimNames[i] = adim[i].getName();
    }

    EssMemberProperties[] aemp;
    try {
      // Any query failure is swallowed and replaced by an empty array, so no dimension is renamed,
      // but the member aliasing below still runs.
      aemp = apsds.queryMembers(ssid, asDimNames, asNewAliasTableName);
    } catch (Exception exception) {
      aemp = new EssMemberProperties[0];
    }

    Hashtable htAlias = getMemberPropertiesTable(aemp);

    for (int j = 0; j < adim.length; j++) {
      // Lookup is by the current dimension name against szUniqueName; a name not returned by the
      // query keeps its value.
      Object hit = htAlias.get(adim[j].getName());
      if (hit != null) {
        EssMemberProperties emp = (EssMemberProperties) hit;

        adim[j].setName(GridPrimitives.getMemberName(emp, asNewAliasTableName));
      }
    }

    for (int k = 0; k < adim.length; k++) {
      String[] asMembers = CubeViewProcessor.getMemberAlias(apsds, ssid, asNewAliasTableName, adim[k].getMembers());
      adim[k].setMembers(asMembers);
    }
  }

  /**
   * Copies session, cube view, grid and preferences from the refresh request into a new
   * FreeFormGrid and processes it with getMembersOnly forced to true, passing this method's
   * getMembersOnly flag as isRefreshMembers. A SmartViewException is logged and rethrown; any
   * other exception is logged and the method returns null.
   */
  public static FreeFormGridOut validateQuery(IApsDataSource apsds, RefreshGrid rg, boolean getMembersOnly)
      throws SmartViewException {
    try {
      FreeFormGrid dg = new FreeFormGrid();
      dg.setSessionID(rg.getSessionID());
      dg.setCubeView(rg.getCubeView());

      Vector dims = null;
      // With previous dimensions present, the POV value of each current dimension is saved by
      // name, the current vector is emptied, and the previous dimensions become the base of the
      // new request.
      if (rg.getPrevDims() != null) {
        Hashtable povDims = new Hashtable();
        Vector oldDims = rg.getDims();
        Enumeration en = oldDims.elements();
        while (en.hasMoreElements()) {
          Dimension dim = (Dimension) en.nextElement();
          povDims.put(dim.getName(), dim.getPov());
        }

        oldDims.clear();

        dims = rg.getPrevDims();

        if (getMembersOnly) {
          // drop row and column dimensions unless they have both a source and a target
          Vector dimsFiltered = new Vector();
          Enumeration dimsEn = dims.elements();
          while (dimsEn.hasMoreElements()) {
            Dimension dim = (Dimension) dimsEn.nextElement();
            UsageType ut = dim.getUsage();
            // Usage types 1 and 2 are the ones dropped when source or target is null; every other
            // usage type is kept whatever its source and target.
            if ((ut.getType() == 1 || ut.getType() == 2)
                && (dim.getSource() == null || dim.getTarget() == null)) {
            } else {
              dimsFiltered.add(dim);
            }
          }

          // The filtered list is written back into the same vector, so the request's
          // previous-dimensions vector is changed too.
          dims.clear();
          dims.addAll(dimsFiltered);
          dimsFiltered.clear();
        }

        Enumeration en2 = dims.elements();
        while (en2.hasMoreElements()) {
          Dimension dim = (Dimension) en2.nextElement();
          UsageType usage = dim.getUsage();
          String dimName = dim.getName();

          // Only a usage of type 0 with neither source nor target takes back its saved POV value;
          // other dimensions keep the value they had in the previous list.
          if (usage.getType() == 0) {
            if (dim.getSource() == null && dim.getTarget() == null) {
              Object value = povDims.get(dimName);
              if (value != null) {
                usage.setValue(value.toString());
              }
            }
          }
          // Every name seen in the previous list is removed, restored or not, so the table is left
          // holding only dimensions present in the current request but missing from the previous
          // one.
          povDims.remove(dimName);
        }

        // Each such leftover dimension is appended with a descendants filter as both POV and
        // members; for example, if the current dims are A, B, C and the previous ones A, B, then C
        // is added using AnalyticRefresh.getDescendantsFilter("C").
        if (!povDims.isEmpty()) {
          Enumeration en3 = povDims.keys();
          while (en3.hasMoreElements()) {
            String dimPov = en3.nextElement().toString();
            Dimension d = new Dimension();
            d.setName(dimPov);
            d.setPov(AnalyticRefresh.getDescendantsFilter(dimPov));
            d.setMembers(AnalyticRefresh.getDescendantsFilter(dimPov));
            dims.add(d);
          }
        }
      } else {
        dims = rg.getDims();
      }

      dg.setDims(dims);
      dg.setGrid(rg.getGrid());
      dg.setPreferences(rg.getPreferences());
      // An empty POV means processFreeFormGrid never takes its resolveBackgroundPOV branch for
      // requests built here.
      dg.setPov(new Vector(0));

      // The previous grid is carried over only when the request is itself a FreeFormGrid;
      // getReportValidationGrid uses its first slice as the old slice for non-unique member
      // swapping.
      if (rg instanceof FreeFormGrid) {
        dg.setPreGrid(((FreeFormGrid) rg).getPreGrid());
      }
      return processFreeFormGrid(apsds, dg, true, getMembersOnly);
    } catch (SmartViewException essEx) {
      EssLogger.writeException(essEx);
      throw essEx;
    } catch (Exception ex) {
      EssLogger.writeException(ex);
      return null;
    }

  }

  /**
   * Plain processing, with getMembersOnly and isRefreshMembers both false.
   */
  public static FreeFormGridOut processFreeFormGrid(IApsDataSource apsds, FreeFormGrid dg) throws SmartViewException {
    return processFreeFormGrid(apsds, dg, false, false);
  }

  /**
   * Resolves each POV selection's member through the cube view, then builds a fresh copy of every
   * grid dimension with a POV usage. The copy carries the old usage value unless a resolved member
   * exists for that dimension name. Only the first resolved member is used, and a null, empty or
   * null-first result leaves the old value.
   */
  private static Vector resolveBackgroundPOV(IApsDataSource apsds, FreeFormGrid dg) throws Exception {
    Vector povDims = new Vector();
    CubeViewProcessor cvp = new CubeViewProcessor(apsds, dg.getSessionID(), dg.getCubeView());
    Vector pov = dg.getPov();
    Hashtable povTable = new Hashtable();
    // One single-element array is reused for every selection, since getCubeViewMembers is asked
    // about one member at a time.
    String[] selectedMember = new String[1];
    for (Iterator it = pov.iterator(); it.hasNext();) {
      POVSelection povSelection = (POVSelection) it.next();
      selectedMember[0] = povSelection.getMember();
      String resolvedMember[] = cvp.getCubeViewMembers(povSelection.getDim(), selectedMember);
      if (resolvedMember != null && resolvedMember.length > 0 && resolvedMember[0] != null) {
        povTable.put(povSelection.getDim(), resolvedMember[0]);
      }
    }

    Dimension d = null;
    Vector dims = dg.getDims();
    for (Iterator it = dims.iterator(); it.hasNext();) {
      Dimension oldD = (Dimension) it.next();
      d = new Dimension();
      d.setId(oldD.getId());
      d.setName(oldD.getName());
      d.setHidden(oldD.getHidden());
      d.setDisplay(oldD.getDisplay());
      d.setExpand(oldD.getExpanded());
      d.setUsage(new POV(oldD.getUsage().getValue()));
      d.setMaxGen(oldD.getMaxGen());
      d.setMembers(oldD.getMembers());
      d.setSource(oldD.getSource());

      // A null or empty page is not copied, so the new dimension keeps whatever page Dimension
      // starts with.
      String page = oldD.getPage();
      if (page != null && page.length() > 0) {
        d.setPage(page);
      }
      String povVal = (String) povTable.get(oldD.getName());
      if (povVal != null) {
        d.getUsage().setValue(povVal);
      }
      povDims.add(d);
    }

    povTable.clear();

    return povDims;
  }

  /**
   * Builds the grid's dimensions, validates every slice into a ReportValidationGrid, turns its
   * layout into slice types and filters, merges and post-processes the dimensions, and wraps the
   * result. An EssException is logged and wrapped, a SmartViewException passes through unchanged,
   * and any other exception is logged and wrapped in an EssException inside a SmartViewException.
   */
  public static FreeFormGridOut processFreeFormGrid(IApsDataSource apsds, FreeFormGrid dg, boolean getMembersOnly,
      boolean isRefreshMembers) throws SmartViewException {
    FreeFormGridOut dgo = new FreeFormGridOut();
    final Grid finalgrid = new Grid();
    // Set only when the dimensions come straight from the request or are built from the cube
    // view's axes; it stays null in the two background-POV branches and is passed as is to
    // mergeDimensions.
    Dimension[] nonAttributePOVs = null;

    try {
      Grid g = dg.getGrid();
      QueryDescriptor cvd = dg.getCubeView();
      if (cvd == null) {
        Vector dims = dg.getDims();
        nonAttributePOVs = new Dimension[dims.size()];
        dims.toArray(nonAttributePOVs);
        g.setDims(dims);
      } else {
        Vector pov = dg.getPov();
        // Branch order: a non-empty POV wins, then a cube view with fields, then dimensions built
        // from the cube view's columns, rows and POVs.
        if (pov != null && !pov.isEmpty()) {
          g.setDims(resolveBackgroundPOV(apsds, dg));
        } else if ((cvd.getFields() != null) && !cvd.getFields().isEmpty()) {
          g.setDims(resolveBackgroundPOVForFields(dg));
        } else {
          // Column and row indexes are the positions in their descriptor lists, and a POV
          // dimension shows and holds its descriptor's member; for example cols [Year] and rows
          // [Region, Channel] give Year as Column(0), Region as Row(0) and Channel as Row(1).
          Vector dims = new Vector();
          Vector cols = cvd.getCols();
          if (cols != null) {
            for (int i = 0; i < cols.size(); i++) {
              Dimension d = new Dimension();
              DimensionDescriptor dd = (DimensionDescriptor) cols.get(i);
              d.setDisplay(dd.getDim());
              d.setName(dd.getDim());
              Column col = new Column(i);
              d.setUsage(col);
              dims.add(d);
            }
          }

          Vector rows = cvd.getRows();
          if (rows != null) {
            for (int i = 0; i < rows.size(); i++) {
              Dimension d = new Dimension();
              DimensionDescriptor dd = (DimensionDescriptor) rows.get(i);
              d.setDisplay(dd.getDim());
              d.setName(dd.getDim());
              Row row = new Row(i);
              d.setUsage(row);
              dims.add(d);
            }
          }

          Vector povs = cvd.getPovs();
          if (povs != null) {
            for (int i = 0; i < povs.size(); i++) {
              Dimension d = new Dimension();
              DimensionDescriptor dd = (DimensionDescriptor) povs.get(i);
              d.setDisplay(dd.getMember());
              d.setName(dd.getDim());
              POV pv = new POV(dd.getMember());
              d.setUsage(pv);
              dims.add(d);
            }
          }

          nonAttributePOVs = new Dimension[dims.size()];
          dims.toArray(nonAttributePOVs);
          g.setDims(dims);
        }
      }
      g.setPreferences(dg.getPreferences());
      // finalgrid starts with the request's own dimension vector, not the resolved one set on g;
      // the merged list replaces it further down.
      finalgrid.setCube(g.getCube());
      finalgrid.setDims(dg.getDims());
      finalgrid.setPreferences(g.getPreferences());
      finalgrid.setSlices(g.getSlices());
      finalgrid.setPerspectiveType(g.getPerspectiveType());
      finalgrid.setVaPerspectiveList(g.getVaPerspectiveList());
      ResourceBundle bundle = null;

      ReportValidationGrid validGrid = null;
      Preference p = null;
      // getMembersOnly becomes filterComputer in validation, so with it set an unresolvable cell
      // text raises INVALID_FILTER_KEY instead of becoming a text cell.
      validGrid = getReportValidationGrid(apsds, dg.getSessionID(), g, dg.getPreGrid(), getMembersOnly, isRefreshMembers,
          dg.getCubeView());
      if (EssLogger.isDebug()) {
        EssLogger.logDebug("Validating grid : \n" + validGrid.toString());
      }
      bundle = MessageBundle.getBundle(RESOURCE_BASE, dg.getSessionID());

      com.ralnetia.smartview.grid.layout.FreeFormGrid layoutgrid = null;
      layoutgrid = validGrid.getGridLayOut(getMembersOnly, isRefreshMembers);
      // A null layout ends processing with INVALID_GRID_KEY, carrying the validation grid's text
      // as detail.
      if (layoutgrid == null) {
        String baseString = MessageBundle.getMessage(bundle, INVALID_GRID_KEY);
        EssLogger.logError(RESOURCE_BASE, INVALID_GRID_KEY, null, "");
        SmartViewException ssEx = new SmartViewException(0, baseString, validGrid.toString());
        ssEx.setLogMessage(EssGeneralMessage.getSystemMessageString(INVALID_GRID_KEY, EssGlobalStrings.NOARGS, 4));
        throw ssEx;
      } else {
        // Collects every dimension the cube view places on rows, columns or POV; applyToGrid keeps
        // an attribute dimension without a layout usage only if its name is in this set, so
        // without a cube view such dimensions are dropped.
        HashSet hs = new HashSet();
        if (cvd != null) {
          Vector rows = cvd.getRows();
          Enumeration rowsEn = (rows != null) ? rows.elements() : new Vector().elements();
          while (rowsEn.hasMoreElements()) {
            DimensionDescriptor dd = (DimensionDescriptor) rowsEn.nextElement();
            String dim = dd.getDim();
            hs.add(dim);
          }

          Vector cols = cvd.getCols();
          Enumeration colsEn = (cols != null) ? cols.elements() : new Vector().elements();
          while (colsEn.hasMoreElements()) {
            DimensionDescriptor dd = (DimensionDescriptor) colsEn.nextElement();
            String dim = dd.getDim();
            hs.add(dim);
          }

          Vector povs = cvd.getPovs();
          Enumeration povsEn = (povs != null) ? povs.elements() : new Vector().elements();
          while (povsEn.hasMoreElements()) {
            DimensionDescriptor dd = (DimensionDescriptor) povsEn.nextElement();
            String dim = dd.getDim();
            hs.add(dim);
          }
        }

        // applyToGrid rewrites the slices of g in place and returns the dimensions with their new
        // usages; the data source may adjust them before they are merged with the non-attribute
        // POVs.
        Vector dims = applyToGrid(apsds, g, hs, layoutgrid, finalgrid);
        apsds.postProcessDims(dg.getSessionID(), dims, finalgrid, isRefreshMembers);
        GridLogic gl = new GridLogic();
        gl.mergeDimensions(dims, nonAttributePOVs);
        finalgrid.setDims(dims);

        dgo.setGrid(((new CubeViewProcessor(apsds, dg.getSessionID(), dg.getCubeView()).getCubeViewGrid(finalgrid))));

        dgo.setType(layoutgrid.getType());
        p = g.getPreferences();
        // refreshPOV receives the current alias table first and the previous one second, and does
        // nothing unless both names are non-empty.
        String oldAliasTableName = p.getPrevAliasTableName();
        refreshPOV(apsds, dg.getSessionID(), dg.getPov(), p.getAliasTableName(), oldAliasTableName);
        // The POV and the renamed dimensions are returned only when a previous alias table name
        // was set.
        if (oldAliasTableName != null && oldAliasTableName.length() > 0) {
          dgo.setPOV(dg.getPov());
          resetPOVSelection(apsds, dg.getSessionID(), oldAliasTableName, p.getAliasTableName(), dgo.getGrid().getDims());
        }
      }
    } catch (EssException ej) {
      EssLogger.writeException(ej);
      throw new SmartViewException(ej);
    } catch (SmartViewException ssEx) {
      throw ssEx;
    } catch (Exception ex) {
      EssLogger.writeException(ex);
      throw new SmartViewException(new EssException(ex));
    }
    return dgo;
  }

  /**
   * A null or empty table name is sent as "none". Dimensions whose name matches an
   * attribute-category dimension are removed and the rest keep their order; for example A, Color,
   * B with Color an attribute dimension gives A, B.
   */
  public static Dimension[] getNonAttributePOVs(IApsDataSource apsds, String ssid, String tableName,
      Dimension[] allDims) throws Exception {
    String asTableName = tableName;
    if (asTableName == null || asTableName.length() == 0) {
      asTableName = "none";
    }
    EssMemberProperties[] dims = apsds.listDimensions(ssid, asTableName);
    HashSet gDims = new HashSet();

    for (int i = 0; i < dims.length; i++) {
      if (dims[i].usCategory == ATTRIBUTE || dims[i].usCategory == ATTRIBUTE_CALCULATION) {
        gDims.add(dims[i].szDimName);
      }
    }

    Vector out = new Vector();
    for (int j = 0; j < allDims.length; j++) {
      if (!gDims.contains(allDims[j].getName())) {
        out.add(allDims[j]);
      }
    }

    Dimension[] pd = new Dimension[out.size()];
    out.toArray(pd);
    gDims.clear();
    out.clear();
    return pd;
  }

  /**
   * Uses the grid's alias table and wraps any failure as a SmartViewException around an
   * EssException.
   */
  public static Dimension[] getNonAttribDimsFFgrid(IApsDataSource apsds, String ssid, Grid g) throws SmartViewException {
    Vector dims = g.getDims();
    Dimension[] dimsA = new Dimension[dims.size()];
    dims.toArray(dimsA);
    String aliasTableName = g.getPreferences().getAliasTableName();
    try {
      return getNonAttributePOVs(apsds, ssid, aliasTableName, dimsA);
    } catch (Exception ex) {
      SmartViewException essEx = new SmartViewException(new EssException(ex));
      throw essEx;
    }
  }

  /**
   * Handles every Slice in the grid but returns the validation grid of the last one, or null if
   * the grid holds no Slice. The cell matrix is sized from the slice's rows and columns and filled
   * by addSliceToValidationGrid before the validation grid is built from it.
   */
  public static ReportValidationGrid getReportValidationGrid(IApsDataSource apsds, String ssid, Grid g, Grid oldSlice,
      boolean filterComputer, boolean isRefresMembers, QueryDescriptor cvd) throws SmartViewException {
    FreeFormCell[][] ffCells = (FreeFormCell[][]) null;
    ReportValidationGrid vl = null;
    Enumeration slices = g.getSlices().elements();
    while (slices.hasMoreElements()) {
      Object o = slices.nextElement();
      if (o instanceof Slice) {
        Slice s = (Slice) o;
        Slice oldS = null;

        String asTableName = g.getPreferences().getAliasTableName();

        Vector dims = g.getDims();
        // A failed dimension-number lookup is skipped silently, leaving that dimension without an
        // id.
        Enumeration dimsV = dims.elements();
        while (dimsV.hasMoreElements()) {
          Dimension dim = (Dimension) dimsV.nextElement();
          try {
            int dimId = AnalyticUtil.getDimNumber(apsds, ssid, dim.getName(), asTableName);
            dim.setIdEx(dimId);
          } catch (Exception ex) {
          }
        }

        // Only the first slice of the previous grid is used as the old slice.
        if (oldSlice != null) {
          oldS = (Slice) oldSlice.getSlices().elementAt(0);
        }

        ffCells = new FreeFormCell[s.getRows()][s.getCols()];

        addSliceToValidationGrid(apsds, ssid, s, oldS, g.getPreferences().getMissingLabelText(), g.getPreferences()
            .getNoAccessText(), g.getPreferences().getPrevAliasTableName(), asTableName, ffCells, filterComputer,
            isRefresMembers, cvd);
        // Attribute dimensions are appended to the grid's own dimension vector before the
        // validation grid reads it, so they are part of the dimensions it is built with.
        addAttributeAndAttributeCalcDimensions(apsds, ssid, asTableName, g.getDims());
        vl = new ReportValidationGrid(apsds, ssid, ffCells, g.getDims(), ssid, asTableName, getNonAttribDimsFFgrid(
            apsds, ssid, g), g.getPreferences().getMissingLabelText(), g.getPreferences().getNoAccessText());

      }
    }
    return vl;
  }

  /**
   * Copies the grid's dimension vector into a new array in the same order.
   */
  private static Dimension[] getDimsAsArray(Grid g) throws SmartViewException {
    Vector dims = g.getDims();
    Dimension[] dimsA = new Dimension[dims.size()];
    dims.toArray(dimsA);
    return dimsA;
  }

  // Builds the free-form cells of a slice and checks the cell values against the data source in batches
  public static void addSliceToValidationGrid(IApsDataSource apsds, String ssid, Slice s, Slice oldS,
      String MISSING_LABEL, String NO_ACCESS_LABEL, String oldAliasTableName, String aliasTableName,
      FreeFormCell[][] ffCells, boolean filterComputer, boolean isRefreshMembers, QueryDescriptor cvd)
      throws SmartViewException {
    // Cells with slice type 1 or 2 become type 3 without any lookup. Every other cell is trimmed,
    // has a leading '&' resolved as a substitution variable, and is translated through the alias
    // tables when they changed. It is then grouped by text so that each distinct text is queried
    // once; for example "Sales" in three cells gives one table key, one three-cell vector and one
    // query entry.
    short[][] types = s.getTypes();
    String[][] vals = s.getVals();

    // The table outlives each batch; checkMembers removes every key it resolves, so a text seen
    // again after a batch starts a new group and is queried again in the next batch.
    Hashtable hcells = new Hashtable();
    String[] layoutCellArray = new String[MAX_CELL_ARRAY_SIZE];
    int arrayIndex = 0;

    // Never changed here, so the lower-case branches below never run and table keys match
    // case-sensitively.
    boolean checkNonUniqueNames = true;

    boolean fGetAlias = false;

    // Translation runs only when a previous alias table is set and differs from the current one.
    if ((oldAliasTableName != null) && (oldAliasTableName.length() != 0)
        && !oldAliasTableName.equals(aliasTableName)) {
      fGetAlias = true;
    }

    for (int i = 0; i < s.getRows(); i++) {
      for (int j = 0; j < s.getCols(); j++) {
        ffCells[i][j] = new FreeFormCell();
        ffCells[i][j].setRow(i);
        ffCells[i][j].setCol(j);
        // -1 marks a cell as not yet handled; the final loop rejects any cell still marked this
        // way.
        ffCells[i][j].setCellType((short) -1);
        ffCells[i][j].setResponseType((short) -1);

        if (types[i][j] == 1 || types[i][j] == 2) {
          ffCells[i][j].setCellType((short) 3);
          ffCells[i][j].setResponseType((short) 3);
        } else {
          String cellVal = vals[i][j];
          if (cellVal == null) {
            cellVal = BLANK;
          } else {
            cellVal = cellVal.trim();
          }
          // When the substitution lookup returns null, the cell keeps its original text, including
          // the '&'.
          if ((cellVal != null) && (cellVal.length() != 0) && (cellVal.charAt(0) == '&')) {
            String res = resolveSubstitutionVariable(apsds, ssid, cellVal);
            if (res != null) {
              cellVal = res;
            }
          }
          String mucellVal = cellVal;
          // The text is looked up in the old alias table to get its unique name, then the same
          // text is looked up in the new table, whose default alias is used only for a unique name
          // with a non-empty alias. Empty text and the missing and no-access labels are not looked
          // up, and any lookup error leaves the text unchanged.
          if (fGetAlias) {
            try {
              EssMemberProperties emp = null;
              if ((cellVal.length() != 0) && (!cellVal.equals(MISSING_LABEL))
                  && (!cellVal.equals(NO_ACCESS_LABEL))) {
                emp = AnalyticUtil.queryMember(apsds, ssid, cellVal, oldAliasTableName);
              }

              if (emp != null) {
                mucellVal = emp.szUniqueName;

                if ((aliasTableName != null) && (!aliasTableName.equals("none"))) {
                  emp = null;
                  emp = AnalyticUtil.queryMember(apsds, ssid, cellVal, aliasTableName);
                  if ((emp != null) && (!emp.fNonUniqueName) && (emp.defaultAlias != null)
                      && (emp.defaultAlias.length() != 0)) {
                    mucellVal = emp.defaultAlias;
                  }
                }
              }
            } catch (EssException e) {
            } catch (Exception e) {
            }
          }

          // The cell keeps its original text here; only a translated text that differs from it
          // overwrites it below.
          ffCells[i][j].setCellVal(cellVal);

          String aliasKey = mucellVal;
          if (!checkNonUniqueNames) {
            cellVal = cellVal.toLowerCase();
            aliasKey = aliasKey.toLowerCase();
          }
          // Empty text becomes cell and response type 0 and is never queried.
          if ((cellVal == null) || (cellVal.equals(BLANK))) {
            ffCells[i][j].setCellType((short) 0);
            ffCells[i][j].setResponseType((short) 0);
          } else {

            if (hcells.containsKey(cellVal)) {
              Vector space = (Vector) hcells.get(cellVal);
              space.add(ffCells[i][j]);

              hcells.put(cellVal, space);

            } else if ((fGetAlias) && (!cellVal.equals(aliasKey))) {
              ffCells[i][j].setCellVal(mucellVal);
              if (!hcells.containsKey(aliasKey)) {
                Vector space = new Vector();
                space.add(ffCells[i][j]);
                hcells.put(aliasKey, space);
                layoutCellArray[arrayIndex] = mucellVal;
                arrayIndex++;
              } else {
                Vector space = (Vector) hcells.get(aliasKey);
                space.add(ffCells[i][j]);
                hcells.put(mucellVal, space);
              }
            } else {

              Vector firstSpace = new Vector();
              firstSpace.add(ffCells[i][j]);
              hcells.put(cellVal, firstSpace);
              layoutCellArray[arrayIndex] = cellVal;
              arrayIndex++;
            }

            // A full batch is checked at once and the index reset, so later entries overwrite the
            // same array.
            if (arrayIndex == MAX_CELL_ARRAY_SIZE) {
              checkMembers(apsds, ssid, layoutCellArray, aliasTableName, hcells, ffCells, checkNonUniqueNames, s,
                  oldS, true, filterComputer, isRefreshMembers, cvd);
              arrayIndex = 0;
            }
          }
        }
      }
    }

    // The last partial batch is copied into an exact-length array, so no unused trailing slots
    // reach the query.
    if (arrayIndex != 0) {
      String[] tmp = new String[arrayIndex];
      System.arraycopy(layoutCellArray, 0, tmp, 0, arrayIndex);
      checkMembers(apsds, ssid, tmp, aliasTableName, hcells, ffCells, checkNonUniqueNames, s, oldS, true,
          filterComputer, isRefreshMembers, cvd);
    }

    // After all batches, any cell still of type -1 raises FREE_FORM_CELL_BAD_KEY with its row and
    // column.
    ResourceBundle bundle = MessageBundle.getBundle(RESOURCE_BASE, ssid);
    for (int i = 0; i < s.getRows(); i++)
      for (int j = 0; j < s.getCols(); j++) {
        if (ffCells[i][j].getCellType() == -1) {
          String baseString = MessageBundle.getFormattedMessage(bundle, FREE_FORM_CELL_BAD_KEY, new Object[] {
              new Integer(i), new Integer(j) });
          EssLogger.logError(RESOURCE_BASE, FREE_FORM_CELL_BAD_KEY, new Object[] { new Integer(i), new Integer(j) },
              "");
          SmartViewException ssEx = new SmartViewException(0, baseString, "");
          ssEx.setLogMessage(EssGeneralMessage.getSystemMessageString(FREE_FORM_CELL_BAD_KEY, new Object[] {
              new Integer(i), new Integer(j) }, 4));
          throw ssEx;
        }
      }
  }

  /**
   * Queries one batch of texts and marks the cells of every returned member with its dimension
   * number and response type 1, removing its key. Each key still left is then tried as a DTS
   * member, then as a DESCENDANTS or CHILDREN filter, and finally classed as a number (response 3)
   * or text (response 2). When filterComputer is set, a key that fails these tests raises
   * INVALID_FILTER_KEY instead.
   */
  public static void checkMembers(IApsDataSource apsds, String ssid, String[] layoutCellArray, String aliasTableName,
      Hashtable hcells, FreeFormCell[][] ffCells, boolean checkNonUniqueNames, Slice s, Slice oldS, boolean reorderAPS,
      boolean filterComputer, boolean isRefreshMembers, QueryDescriptor cvd) throws SmartViewException {
    EssMemberProperties[] emps = null;
    try {
      emps = apsds.queryMembers(ssid, layoutCellArray, aliasTableName);

      // With a cube view, the returned properties are passed through the cube view processor
      // before matching.
      if (cvd != null) {
        CubeViewProcessor cvp = new CubeViewProcessor(apsds, ssid, cvd);
        emps = cvp.getMemberPropertiesFor(emps);
      }
    } catch (EssException essEx) {
      // Native code 1200618 with an old slice and reorderAPS set hands the batch to
      // swapNonUniqueMembers and returns; every other EssException is logged and rethrown wrapped.
      // Any other exception is ignored, leaving emps null so all keys go to the fallback loop.
      if (essEx.getNativeCode() == 1200618) {
        if (oldS == null) {
          EssLogger.logError(RESOURCE_BASE, NULL_OLD_SLICE, null, "");
        }
        if ((oldS != null) && (reorderAPS)) {
          swapNonUniqueMembers(apsds, ssid, layoutCellArray, aliasTableName, hcells, ffCells, checkNonUniqueNames, s,
              oldS);
          return;
        }
      }

      EssLogger.writeException(essEx);
      throw new SmartViewException(essEx);
    } catch (SmartViewException ssEx) {
      throw ssEx;
    } catch (Exception igex) {
    }

    if (emps != null) {
      for (int i = 0; i < emps.length; i++) {
        Vector ss = null;
        String memberName = null;

        // The matching name is the unique name for a non-unique member, the alias-table name when
        // members are refreshed, and the plain member name otherwise.
        if (emps[i].fNonUniqueName) {
          memberName = emps[i].szUniqueName;
        } else {
          if (isRefreshMembers) {
            memberName = GridPrimitives.getMemberName(emps[i], aliasTableName);
          } else {
            memberName = emps[i].szMember;
          }
        }

        if (memberName != null) {
          if (!checkNonUniqueNames) {
            memberName = memberName.toLowerCase();
          }
          ss = (Vector) hcells.get(memberName);
        }

        // Without member refresh, a member not found by name is tried once more under its default
        // alias.
        if ((ss == null) && (!isRefreshMembers)) {
          memberName = emps[i].defaultAlias;
          if (memberName != null) {
            if (!checkNonUniqueNames) {
              memberName = memberName.toLowerCase();
            }
            ss = (Vector) hcells.get(memberName);
          }
        }

        if (ss != null) {
          try {
            SVSession session = SVSession.borrowSession(ssid);
            int dataSource = session.getDataSource();
            SVSession.returnSession(session);
            // Data sources 1, 6 and 3 get the member's dimension number minus one, and all others
            // get it unchanged.
            if ((dataSource == 1)
                || (dataSource == 6)
                || (dataSource == 3)) {
              MDXPrimitives.setFreeFormCells(ss, ffCells, emps[i].dimNumber - 1, emps[i].dimNumber - 1, (short) 1);
            } else {
              MDXPrimitives.setFreeFormCells(ss, ffCells, emps[i].dimNumber, emps[i].dimNumber, (short) 1);
            }
          } catch (EssException ex2) {
            SmartViewException ssEx = new SmartViewException(ex2);
            throw ssEx;
          }
          // Removing the key keeps the fallback loop below from handling a cell already resolved.
          hcells.remove(memberName);
        }

      }
    }

    ResourceBundle bundle = null;
    IDTSDataSource idtsds = null;
    /*
     * Cells not resolved above are tried against the DTS members, which also handles a cell that starts with the
     * name (or alias) of a DTS member, and then as member filters.
     */
    EssMemberProperties[] dtsEmps = (EssMemberProperties[]) null;
    // DTS members are listed only for data sources implementing IDTSDataSource; native code
    // 1007116 is logged and tolerated, leaving the list null, while any other code is rethrown
    // wrapped.
    if (!hcells.isEmpty()) {
      try {
        if (apsds instanceof IDTSDataSource) {
          idtsds = (IDTSDataSource) apsds;
          dtsEmps = idtsds.listDTSMembers(ssid, aliasTableName);

        }
      } catch (EssException ex) {
        EssLogger.writeException(ex);
        if (ex.getNativeCode() != 1007116) {
          throw new SmartViewException(ex);
        }
      }
      // Keys are removed while this loop runs, which Hashtable's key enumeration allows because it
      // is not fail-fast.
      for (Enumeration cells = hcells.keys(); cells.hasMoreElements();) {
        Object cellObj = cells.nextElement();
        if (cellObj instanceof String) {
          String cellVal = (String) cellObj;
          boolean found = false;
          try {

            bundle = MessageBundle.getBundle(RESOURCE_BASE, ssid);
            // The DTS path runs only without member refresh and with a non-empty DTS list; it
            // always ends in continue or a thrown exception, so the plain filter attempt below is
            // skipped.
            if (!isRefreshMembers && (dtsEmps != null) && (dtsEmps.length != 0)) {
              if (idtsds != null) {
                for (int j = 0; j < dtsEmps.length; j++) {
                  boolean matches;
                  if (checkNonUniqueNames) {
                    // A text matches when it starts with a DTS member's name in the current alias
                    // table, and queryDTSMember on the full text must confirm it; the first
                    // confirmed match marks the cells and stops the search.
                    matches = cellVal.startsWith(GridPrimitives.getMemberName(dtsEmps[j], aliasTableName));
                  } else {
                    matches = cellVal.toLowerCase().startsWith(
                        GridPrimitives.getMemberName(dtsEmps[j], aliasTableName).toLowerCase());
                  }
                  if (!matches)
                    continue;
                  final EssMemberProperties dtsProps = idtsds.queryDTSMember(ssid, cellVal, aliasTableName);
                  if (dtsProps == null)
                    continue;
                  if (!checkNonUniqueNames) {
                    cellVal = cellVal.toLowerCase();
                  }
                  Vector dtsCellVector = (Vector) hcells.get(cellVal);
                  if (dtsCellVector == null)
                    continue;
                  MDXPrimitives.setFreeFormCells(dtsCellVector, ffCells, dtsProps.dimNumber - 1,
                      dtsProps.dimNumber - 1, (short) 1);
                  found = true;
                  hcells.remove(cellVal);
                  break;
                }
                // With no DTS match the text is tried as a filter, first by the local parser and
                // then, for an RalnetiaDataSource with filterComputer set and no member refresh, by
                // the data source itself.
                if (!found) {
                  // Filter errors from the local parser are ignored, and the data source's own
                  // filter check is tried only with filterComputer set, no member refresh, and a
                  // RalnetiaDataSource.
                  try {
                    boolean isValidFilter = false;
                    try {
                      isValidFilter = isValidFilter(apsds, ssid, aliasTableName, hcells, ffCells, cellVal);
                    } catch (Exception exx) {
                    }
                    if (!isValidFilter && !isRefreshMembers && filterComputer
                        && (apsds instanceof RalnetiaDataSource)) {
                      isValidFilter = ((RalnetiaDataSource) apsds).isValidFilter(ssid, aliasTableName, hcells, ffCells,
                          cellVal);
                    }
                    // For a recognized filter, the member named inside it is queried and its
                    // dimension number set on the cells; a failed query is ignored, and the loop
                    // moves on either way.
                    if (isValidFilter) {
                      String memberArray[] = new String[1];
                      memberArray[0] = CubeViewProcessor.getMemberFromFilter(cellVal);

                      try {
                        final EssMemberProperties[] dtsAEmps = apsds.queryMembers(ssid, memberArray, aliasTableName);
                        if (dtsAEmps != null) {
                          Vector dtsCellVector = (Vector) hcells.get(cellVal);
                          if (dtsCellVector != null) {
                            try {
                              SVSession.returnSession(SVSession.borrowSession(ssid));
                              MDXPrimitives.setFreeFormCells(dtsCellVector, ffCells, dtsAEmps[0].dimNumber - 1,
                                  dtsAEmps[0].dimNumber - 1, (short) 1);
                            } catch (EssException e) {
                              throw new SmartViewException(e);
                            }
                            hcells.remove(cellVal);
                          }
                        }
                      } catch (Exception ints) {
                      }
                      continue;
                    }
                  } catch (Exception e) {
                  }
                  // An unresolved text raises INVALID_FILTER_KEY with code 10000 when
                  // filterComputer is set. Otherwise an EssException is thrown on purpose so the
                  // catch below classifies the text.
                  if (filterComputer) {
                    String basestring = MessageBundle.getFormattedMessage(bundle, INVALID_FILTER_KEY,
                        new Object[] { cellVal });
                    SmartViewException ssEx = new SmartViewException(10000, 0, basestring, "");
                    ssEx.setLogMessage(EssGeneralMessage.getSystemMessageString(INVALID_FILTER_KEY,
                        new Object[] { cellVal }, 4));
                    throw ssEx;
                  }
                  throw new EssException();
                }
              }
              continue;
            }

            // Reached with member refresh or without DTS members: the same local filter test,
            // without the data source fallback.
            try {
              if (isValidFilter(apsds, ssid, aliasTableName, hcells, ffCells, cellVal)) {
                String memberArray[] = new String[1];
                memberArray[0] = CubeViewProcessor.getMemberFromFilter(cellVal);

                try {
                  final EssMemberProperties[] dtsAEmps = apsds.queryMembers(ssid, memberArray, aliasTableName);
                  if (dtsAEmps != null) {
                    Vector dtsCellVector = (Vector) hcells.get(cellVal);
                    if (dtsCellVector != null) {
                      try {
                        SVSession.returnSession(SVSession.borrowSession(ssid));
                        MDXPrimitives.setFreeFormCells(dtsCellVector, ffCells, dtsAEmps[0].dimNumber - 1,
                            dtsAEmps[0].dimNumber - 1, (short) 1);
                      } catch (EssException e) {
                        throw new SmartViewException(e);
                      }
                      hcells.remove(cellVal);
                    }
                  }
                } catch (Exception ints) {
                }
                continue;
              }
            } catch (Exception exx) {
            }
            if (filterComputer) {
              String basestring = MessageBundle.getFormattedMessage(bundle, INVALID_FILTER_KEY,
                  new Object[] { cellVal });
              SmartViewException ssEx = new SmartViewException(10000, 0, basestring, "");
              ssEx.setLogMessage(EssGeneralMessage.getSystemMessageString(INVALID_FILTER_KEY,
                  new Object[] { cellVal }, 4));
              throw ssEx;
            }
            throw new EssException();
          } catch (EssException essEx) {
            if (!checkNonUniqueNames) {
              cellVal = cellVal.toLowerCase();
            }
            Vector v = (Vector) hcells.get(cellVal);
            if (v != null) {
              try {
                Double.parseDouble(cellVal);
                MDXPrimitives.setFreeFormCells(v, ffCells, 0, 0, (short) 3);
                hcells.remove(cellVal);
              } catch (NumberFormatException nfEx) {
                MDXPrimitives.setFreeFormCells(v, ffCells, 0, 0, (short) 2);
                hcells.remove(cellVal);
              }
            }
          }
          catch (SmartViewException ssEx) {
            throw ssEx;
          }
        } else {
          String baseString = MessageBundle.getMessage(MessageBundle.getBundle(RESOURCE_BASE, ssid),
              FREE_FORM_CELL_TABLE_BAD_KEY);
          EssLogger.logError(RESOURCE_BASE, FREE_FORM_CELL_TABLE_BAD_KEY, null, "");
          SmartViewException ssEx = new SmartViewException(0, baseString, "");
          ssEx.setLogMessage(EssGeneralMessage.getSystemMessageString(FREE_FORM_CELL_TABLE_BAD_KEY,
              EssGlobalStrings.NOARGS, 4));
          throw ssEx;
        }
      }
    }
  }

  /**
   * Recognizes only text containing DESCENDANTS or CHILDREN. For such text it marks the text's
   * cells with the dimension of the named member and response type 4, then returns true. Any other
   * text returns false with no change.
   */
  private static boolean isValidFilter(IApsDataSource apsds, String ssid, String aliasTableName, Hashtable hcells,
      FreeFormCell[][] ffCells, String cellVal) throws Exception {

    boolean isValidFilter = false;
    Vector dtsCellVector;
    int idx = cellVal.indexOf("DESCENDANTS");
    // The session is borrowed only to read the data source number and is returned at once.
    SVSession session = SVSession.borrowSession(ssid);
    int dataSourceMinVer = session.getDataSource();
    SVSession.returnSession(session);

    if (idx != -1) {
      isValidFilter = true;
      dtsCellVector = (Vector) hcells.get(cellVal);
      // The member lies between the character after the opening parenthesis and the last
      // character; for "DESCENDANTS([Market])", substring(12, 20) gives "[Market]", which becomes
      // "Market" unless the data source is 3.
      String asMember = cellVal.substring(idx + ("DESCENDANTS".length() + 1), cellVal.length() - 1);

      // data source 3 keeps the brackets around the member name
      if ((dataSourceMinVer != 3) && (asMember.startsWith("[")) && (asMember.endsWith("]"))) {
        asMember = asMember.substring(1, asMember.length() - 1);
      }

      int dimNum = AnalyticUtil.getDimNumber(apsds, ssid, asMember, aliasTableName);
      MDXPrimitives.setFreeFormCells(dtsCellVector, ffCells, dimNum, dimNum, (short) 4);

    } else {
      if (cellVal.indexOf("CHILDREN") != -1) {
        isValidFilter = true;
        dtsCellVector = (Vector) hcells.get(cellVal);
        // The member runs from the second character up to the first '.'; "{[Year].CHILDREN}" gives
        // "[Year]" and then "Year". Text with CHILDREN but no '.' makes substring throw, and the
        // callers catch and ignore that exception.
        String asMember = cellVal.substring(1, cellVal.indexOf('.'));

        if ((asMember.startsWith("[")) && (asMember.endsWith("]"))) {
          asMember = asMember.substring(1, asMember.length() - 1);
        }
        int dimNum = AnalyticUtil.getDimNumber(apsds, ssid, asMember, aliasTableName);
        MDXPrimitives.setFreeFormCells(dtsCellVector, ffCells, dimNum, dimNum, (short) 4);
      }
    }
    return isValidFilter;
  }

  /**
   * Compares the old slice's displayed text with the new slice's values position by position.
   * Where the new value equals what the old slice showed, it swaps in the old slice's underlying
   * value, both in the query list and in the cell table. It then re-runs checkMembers with
   * reorderAPS false, so a repeat of native code 1200618 is rethrown rather than swapped again.
   */
  private static void swapNonUniqueMembers(IApsDataSource apsds, String ssid, String[] layoutCellArray,
      String aliasTableName, Hashtable hcells, FreeFormCell[][] ffCells, boolean checkNonUniqueNames, Slice s, Slice oldS)
      throws SmartViewException {
    String[][] orig = oldS.getTextGrid();
    String[][] oval = oldS.getVals();
    String[][] nval = s.getVals();

    Vector valsToLayout = null;
    if ((layoutCellArray != null) && (layoutCellArray.length > 0)) {
      valsToLayout = new Vector(Arrays.asList(layoutCellArray));
    }

    int origRows = oldS.getRows();
    int newRows = s.getRows();
    // Taking the minimum of both sizes keeps the comparison inside positions present in both
    // slices.
    int rows = Math.min(origRows, newRows);

    int origCols = oldS.getCols();
    int newCols = s.getCols();
    int cols = Math.min(origCols, newCols);

    for (int i = 0; i < rows; i++) {
      for (int j = 0; j < cols; j++) {
        String origString = orig[i][j].trim();
        if ((origString != null) && (origString.length() > 0)) {
          String origVal = oval[i][j].trim();
          String newVal = nval[i][j].trim();
          if (origString.equals(newVal)) {

            // The displayed text is dropped from the query list and the stored value added once,
            // so a cell showing T whose old slice held V is queried as V.
            if (valsToLayout.contains(newVal)) {
              valsToLayout.remove(newVal);
            }
            if (!valsToLayout.contains(origVal.trim())) {
              valsToLayout.add(origVal.trim());
            }

            // The cell at this position takes the stored value. Its group is moved from the
            // displayed text and appended to the stored value's group when that key exists;
            // otherwise the group is put back under the displayed text.
            Vector lnv = (Vector) hcells.get(newVal);
            FreeFormCell ffCellVal = null;
            if (lnv != null) {
              for (int k = 0; k < lnv.size(); k++) {
                ffCellVal = ((FreeFormCell) lnv.elementAt(k));
                if ((ffCellVal.getRow() == i) && (ffCellVal.getCol() == j)) {
                  ffCellVal.setCellVal(origVal);
                }
              }
              hcells.remove(newVal);
              if (hcells.containsKey(origVal)) {
                Vector nlv = (Vector) hcells.get(origVal);
                if (ffCellVal != null) {
                  nlv.addAll(lnv);
                }
                hcells.put(origVal, nlv);
              } else {
                hcells.put(newVal, lnv);
              }
            }
            ffCells[i][j].setCellVal(origVal.trim());
          }
        }
      }
    }
    // The follow-up check uses the table returned by GridPrimitives.doCellTableSwap, with
    // filterComputer and isRefreshMembers false and no cube view.
    checkMembers(apsds, ssid, (String[]) valsToLayout.toArray(new String[0]), aliasTableName, GridPrimitives
        .doCellTableSwap(hcells, checkNonUniqueNames), ffCells, checkNonUniqueNames, s, oldS, false, false, false, null);
  }

  /**
   * Rewrites POV selections in place from names of the old alias table (tableName) to names of the
   * new one (adTableName). Every dimension, member and member-list entry is queried once in each
   * table, and the two results are paired by position. Nothing happens for an empty POV or when
   * either table name is empty.
   */
  private static void refreshPOV(IApsDataSource apsds, String ssid, Vector pov, String adTableName, String tableName)
      throws Exception {
    if ((!pov.isEmpty()) && (adTableName != null) && (adTableName.length() > 0) && (tableName != null)
        && (tableName.length() > 0)) {
      HashSet dimsSet = new HashSet();
      Iterator it = pov.iterator();
      while (it.hasNext()) {
        POVSelection pvs = (POVSelection) it.next();
        dimsSet.add(pvs.getDim());
        dimsSet.add(pvs.getMember());
        String[] povMembers = pvs.getMembers();
        for (int j = 0; j < povMembers.length; j++) {
          dimsSet.add(povMembers[j]);
        }
      }

      String[] dims = new String[dimsSet.size()];
      dimsSet.toArray(dims);
      dimsSet.clear();

      EssMemberProperties[] emps = apsds.queryMembers(ssid, dims, tableName);
      EssMemberProperties[] adEmps = apsds.queryMembers(ssid, dims, adTableName);
      Hashtable ht = new Hashtable();
      // Maps the old-table name to the new-table properties: the default alias for a unique member
      // with an alias (plus its unique name if different), otherwise the unique name.
      for (int i = 0; i < adEmps.length; i++) {
        String key = null;
        if (!adEmps[i].fNonUniqueName) {
          if ((emps[i].defaultAlias != null) && (emps[i].defaultAlias.length() > 0)) {
            key = emps[i].defaultAlias;
            if (!key.equals(emps[i].szUniqueName)) {
              ht.put(emps[i].szUniqueName, adEmps[i]);
            }
          } else {
            key = emps[i].szUniqueName;
          }
        } else {
          key = emps[i].szUniqueName;
        }
        ht.put(key, adEmps[i]);
      }

      it = pov.iterator();
      while (it.hasNext()) {
        POVSelection pvs = (POVSelection) it.next();
        // A unique name takes the new default alias when the table is not "none" and the alias is
        // non-empty, else its unique name, with a blank description; a non-unique name takes its
        // unique name with the alias as description.
        EssMemberProperties emp = (EssMemberProperties) ht.get(pvs.getDim());

        if (emp != null) {
          if (!emp.fNonUniqueName) {
            if (!adTableName.equals("none") && (emp.defaultAlias != null)
                && (emp.defaultAlias.length() > 0)) {
              pvs.setDim(emp.defaultAlias);
              pvs.setDimDesc(BLANK);
            } else {
              pvs.setDim(emp.szUniqueName);
              pvs.setDimDesc(BLANK);
            }
          } else {
            pvs.setDim(emp.szUniqueName);
            if ((emp.defaultAlias != null) && (emp.defaultAlias.length() > 0)) {
              pvs.setDimDesc(emp.defaultAlias);
            } else
              pvs.setDimDesc(BLANK);
          }
        }

        emp = (EssMemberProperties) ht.get(pvs.getMember());
        if (emp != null) {
          if (!emp.fNonUniqueName) {
            if (!adTableName.equals("none") && (emp.defaultAlias != null)
                && (emp.defaultAlias.length() > 0)) {
              pvs.setMember(emp.defaultAlias);
            } else {
              pvs.setMember(emp.szUniqueName);
            }
          } else {
            pvs.setMember(emp.szUniqueName);
          }
        }

        // The member and description arrays returned by the selection are written element by
        // element; a non-unique member's description falls back to its member name when it has no
        // alias.
        String[] povMembers = pvs.getMembers();
        String[] povMembersDesc = pvs.getMembersDesc();
        for (int j = 0; j < povMembers.length; j++) {
          emp = (EssMemberProperties) ht.get(povMembers[j]);
          if (emp != null) {
            if (!emp.fNonUniqueName) {
              if (!adTableName.equals("none") && (emp.defaultAlias != null)
                  && (emp.defaultAlias.length() > 0)) {
                povMembers[j] = emp.defaultAlias;
                povMembersDesc[j] = BLANK;
              } else {
                povMembers[j] = emp.szUniqueName;
                povMembersDesc[j] = BLANK;
              }
            } else {
              povMembers[j] = emp.szUniqueName;
              if (!adTableName.equals("none") && (emp.defaultAlias != null)
                  && (emp.defaultAlias.length() > 0)) {
                povMembersDesc[j] = emp.defaultAlias;
              } else {
                povMembersDesc[j] = emp.szMember;
              }
            }
          }
        }
      }
      ht.clear();
    }
  }

  /**
   * Returns the request's own Dimension objects minus those named by a cube view field. The result
   * order follows the Hashtable, not the request, and when two dimensions share a name the later
   * one wins.
   */
  public static Vector<Dimension> resolveBackgroundPOVForFields(FreeFormGrid dg) {
    Hashtable resolvedPov = new Hashtable();
    Vector dims = dg.getDims();
    for (Iterator it = dims.iterator(); it.hasNext();) {
      Dimension next = (Dimension) it.next();
      resolvedPov.put(next.getName(), next);
    }
    Vector fields = dg.getCubeView().getFields();
    for (Iterator iterator = fields.iterator(); iterator.hasNext();) {
      DimensionDescriptor field = (DimensionDescriptor) iterator.next();
      resolvedPov.remove(field.getDim());
    }
    return new Vector(resolvedPov.values());
  }

  /**
   * For each returned dimension, looks up its name and, for a POV usage, its value in the old
   * alias table and replaces it with the unique name. When the new table is not "none", the new
   * table's default alias is used instead if it is non-empty. A name the old table does not
   * resolve is left unchanged.
   */
  private static void resetPOVSelection(IApsDataSource apsds, String ssid, String oldAliasTableName,
      String newAliasTableName, Vector dims) {
    for (Iterator it = dims.iterator(); it.hasNext();) {
      Dimension dim = (Dimension) it.next();
      EssMemberProperties emp = null;
      try {
        emp = AnalyticUtil.queryMember(apsds, ssid, dim.getName(), oldAliasTableName);
      } catch (EssException igex) {

      } catch (Exception igex) {

      }
      if (emp != null && !emp.fNonUniqueName) {
        if (!newAliasTableName.equals("none")) {
          EssMemberProperties tmpEmp = null;
          try {
            tmpEmp = AnalyticUtil.queryMember(apsds, ssid, emp.szUniqueName, newAliasTableName);
          } catch (EssException igex) {
            // An EssException in the new-table lookup reuses the old properties with their default
            // alias cleared, so the unique name is applied.
            tmpEmp = emp;
            tmpEmp.defaultAlias = null;
          } catch (Exception igex) {
          }
          if ((tmpEmp.defaultAlias != null) && (tmpEmp.defaultAlias.length() > 0)) {
            dim.setName(tmpEmp.defaultAlias);
          } else {
            dim.setName(tmpEmp.szUniqueName);
          }
        } else {
          dim.setName(emp.szUniqueName);
        }
      } else if (emp != null) {
        dim.setName(emp.szUniqueName);
      }

      UsageType ut = dim.getUsage();
      if (ut instanceof POV) {
        emp = null;
        try {
          emp = AnalyticUtil.queryMember(apsds, ssid, ut.getValue(), oldAliasTableName);
        } catch (EssException igex) {

        } catch (Exception igex) {

        }
        if (emp != null && !emp.fNonUniqueName) {
          if (!newAliasTableName.equals("none")) {
            EssMemberProperties tmpEmp = null;
            try {
              tmpEmp = AnalyticUtil.queryMember(apsds, ssid, emp.szUniqueName, newAliasTableName);
            } catch (EssException igex) {
              tmpEmp = emp;
              tmpEmp.defaultAlias = null;
            } catch (Exception igex) {
            }
            if ((tmpEmp.defaultAlias != null) && (tmpEmp.defaultAlias.length() > 0)) {
              ut.setValue(tmpEmp.defaultAlias);
            } else {
              ut.setValue(tmpEmp.szUniqueName);
            }
          } else {
            ut.setValue(emp.szUniqueName);
          }
        } else if (emp != null)
          ut.setValue(emp.szUniqueName);
      }
    }
  }

  /**
   * Appends a POV dimension, named after itself, for each attribute or attribute-calculation
   * dimension the vector does not already contain, and returns the same vector. Listing errors are
   * only logged at debug level, leaving the vector unchanged.
   */
  protected static Vector addAttributeAndAttributeCalcDimensions(IApsDataSource apsds, String ssid,
      String aliasTableName, Vector oldCubeDims) {
    try {
      EssMemberProperties[] dimMemProps = apsds.listDimensions(ssid, aliasTableName);
      for (int i = 0; i < dimMemProps.length; i++) {
        EssMemberProperties dimMemProp = dimMemProps[i];
        if (dimMemProp.usCategory == AnalyticFreeForm.ATTRIBUTE
            || dimMemProp.usCategory == AnalyticFreeForm.ATTRIBUTE_CALCULATION) {
          Dimension dimension = new Dimension();
          dimension.setName(dimMemProp.szDimName);
          dimension.setIdEx(dimMemProp.dimNumber);
          dimension.setUsage(new POV(dimMemProp.szDimName));
          if (!oldCubeDims.contains(dimension)) {
            oldCubeDims.add(dimension);
          }
        }
      }
    } catch (EssException e) {
      EssLogger.logDebug(e.getMessage());
    } catch (Exception e) {
      EssLogger.logDebug(e.getMessage());
    }

    return oldCubeDims;
  }

  /**
   * For each slice, rewrites the values and status grid in place and sets new types and filter
   * texts from the validated cells. It then gives each grid dimension its usage from the
   * validation grid, returning the dimensions kept; attribute dimensions without a layout usage
   * and outside the given set are left out.
   */
  private static Vector applyToGrid(IApsDataSource apsds, Grid g, HashSet hs,
      com.ralnetia.smartview.grid.layout.FreeFormGrid newLayout, Grid finalgrid) throws SmartViewException {

    Enumeration slices = g.getSlices().elements();

    while (slices.hasMoreElements()) {
      Object o = slices.nextElement();
      if (o instanceof Slice) {
        Slice s = (Slice) o;

        String[][] val = s.getVals();
        String[][] colVal = s.getStatusGrid();
        short[][] types = new short[s.getRows()][s.getCols()];
        String[][] filters = new String[s.getRows()][s.getCols()];

        // The validated cells are indexed with each slice's own row and column counts.
        FreeFormCell[][] tmpCells = newLayout.getValidationGrid().getFFCells();

        for (int i = 0; i < types.length; i++) {
          for (int j = 0; j < types[i].length; j++) {

            // Attribute 8192 or 268435457 blanks the value, sets type 2 and writes that number
            // into the status grid; a non-empty cell with attribute 0 gets the same with status
            // "0".
            if (tmpCells[i][j].getAttribute() == 8192) {
              val[i][j] = AnalyticFreeForm.BLANK;
              types[i][j] = 2;
              colVal[i][j] = String.valueOf(8192);
            } else if (tmpCells[i][j].getAttribute() == 268435457) {
              val[i][j] = AnalyticFreeForm.BLANK;
              types[i][j] = 2;
              colVal[i][j] = String.valueOf(268435457);
            } else {
              if ((tmpCells[i][j].getCellType() != 0)
                  && (tmpCells[i][j].getAttribute() == 0)) {
                val[i][j] = AnalyticFreeForm.BLANK;
                types[i][j] = 2;
                colVal[i][j] = String.valueOf(0);
              } else {
                // Response type maps to slice type: 0 to 7, 1 to 0, 2 to 3, 3 to 2, and anything
                // else to -1. For 1 and 2 the validated text replaces the value only when they
                // differ ignoring case.
                switch (tmpCells[i][j].getResponseType()) {
                  case 0:
                    types[i][j] = 7;
                    break;
                  case 1:
                    String finalVal = tmpCells[i][j].getCellVal();
                    if (!val[i][j].equalsIgnoreCase(finalVal)) {
                      val[i][j] = finalVal;
                    }
                    types[i][j] = 0;
                    break;
                  case 2:
                    finalVal = tmpCells[i][j].getCellVal();
                    if ((finalVal != null) && (!val[i][j].equalsIgnoreCase(finalVal))) {
                      val[i][j] = finalVal;
                    }
                    types[i][j] = 3;
                    break;
                  case 3:
                    types[i][j] = 2;
                    break;
                  default:
                    types[i][j] = -1;
                }
              }
            }
            // A filter cell's text has '(' replaced by ',' and its last character dropped, so
            // "DESCENDANTS([Market])" becomes "DESCENDANTS,[Market]".
            if (tmpCells[i][j].isFilter()) {
              String origFilter = val[i][j].replace('(', ',');
              String finalFilter = origFilter.substring(0, origFilter.length() - 1);
              filters[i][j] = finalFilter;
            } else {
              filters[i][j] = BLANK;
            }

          }
        }
        s.setTypes(types);
        s.setFilterGrid(filters);
      }
    }
    finalgrid.setSlices(g.getSlices());
    // Names of usage type 3 dimensions; a dimension among them that gets no layout usage is set as
    // a hidden field dimension.
    Dimension[] pvs = g.getDimensionsOfUsageType((short) 3);

    HashSet pvForFieldsHS = new HashSet();
    for (int i = 0; i < pvs.length; i++) {
      pvForFieldsHS.add(pvs[i].getName());
    }

    Vector dims = new Vector();

    Enumeration dims_en = g.getDims().elements();
    while (dims_en.hasMoreElements()) {
      Dimension dim = (Dimension) dims_en.nextElement();
      String dname = dim.getName();
      ValidationGrid vg = newLayout.getValidationGrid();
      // A failed lookup leaves -1 as the id passed to the validation grid.
      int dimId = -1;
      try {
        dimId = AnalyticUtil.getDimNumber(apsds, vg.getSessionId(), dname, vg.getAliasTable());

      } catch (Exception ex) {
      }

      UsageType ut = vg.getDimUsageType(dimId);
      // With no layout usage, a kept attribute dimension gets its usage value as POV, or its own
      // name when it is a row or column. A non-field dimension gets its value, or
      // "DESCENDANTS([name])" when it is a row or column; for example a row dimension Market
      // becomes "DESCENDANTS([Market])".
      if (ut == null) {

        if (vg.isAttribDim(dimId)) {
          if (hs.contains(dname)) {

            String usage = dim.getUsage().getValue();
            if ((dim.getUsage() instanceof Row) || (dim.getUsage() instanceof Column)) {
              usage = dim.getName();
            }
            vg.setPOVDim(dimId, usage);
            UsageType newUT = vg.getDimUsageType(dimId);

            dim.setHiddenEx(dim.getHiddenEx());
            dim.setUsage(newUT);
            dims.add(dim);
          }
        }

        else {
          // check dimension is not pv for field
          if (!pvForFieldsHS.contains(dname)) {
            String usage = dim.getUsage().getValue();
            if ((dim.getUsage() instanceof Row) || (dim.getUsage() instanceof Column)) {
              usage = "DESCENDANTS([" + dim.getName() + "])";
            }

            vg.setPOVDim(dimId, usage);
            UsageType newUT = vg.getDimUsageType(dimId);

            dim.setHiddenEx(dim.getHiddenEx());
            dim.setUsage(newUT);
            dims.add(dim);
          } else {

            vg.setFieldDim(dimId, dim.getUsage().getValue());
            UsageType newUT = vg.getDimUsageType(dimId);
            dim.setHiddenEx(true);
            dim.setUsage(newUT);
            dims.add(dim);
          }
        }
      } else {

        // A layout usage of type 0 hides the dimension.
        if (ut.getType() == 0) {
          dim.setHiddenEx(true);
        }

        UsageType prevUT = dim.getUsage();
        dim.setUsage(ut);

        // dimension moved from the field axis to the rows or columns
        if ((prevUT != null) && (prevUT.getType() == 3)
            && (ut.getType() == 2)) {
          dim.setTarget("row");
          dim.setSource("field");
        }

        if ((prevUT != null) && (prevUT.getType() == 3)
            && (ut.getType() == 1)) {
          dim.setTarget("col");
          dim.setSource("field");
        }

        dims.add(dim);
      }

    }

    return dims;
  }

  /**
   * Drops the first character and looks the rest up for the session's application and cube, then
   * on an EssException for the application alone, then globally. For example "&CurMonth" is looked
   * up as "CurMonth". A final failure is logged and null returned, so the caller keeps the
   * original text.
   */
  public static String resolveSubstitutionVariable(IApsDataSource apsds, String ssid, String cellVal) {
    String res = null;
    String subVar = cellVal.substring(1, cellVal.length());
    String appName = null;
    SVSession session = null;

    try {
      session = SVSession.borrowSession(ssid);
      appName = session.getAppName();
      String db = session.getCubeName();
      SVSession.returnSession(session);
      res = apsds.getSubstitutionVariable(ssid, appName, db, subVar);
    } catch (EssException e1) {
      try {
        res = apsds.getSubstitutionVariable(ssid, appName, null, subVar);
      } catch (EssException e2) {
        try {
          res = apsds.getSubstitutionVariable(ssid, null, null, subVar);
        } catch (EssException e) {
          EssLogger.writeException(e);
        }
      }
    }
    return res;
  }
}
