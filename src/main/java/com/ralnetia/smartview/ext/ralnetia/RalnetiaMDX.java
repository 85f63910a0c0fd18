/*
 * Runs MDX queries and turns the returned multidimensional data set into a Grid of headers, cells,
 * dimensions and slice metadata. executeQueryInternal picks or builds the query text, executes it
 * through the provider, builds row and column filter grids and hands everything to populateGrid.
 * populateGrid calls getEssGrid to lay the axes and cell values into a two-dimensional EssGValue
 * array, converts that into the Grid, then fills the first slice with a filter grid, generation
 * entries and per-dimension maximum generations. The fields gens and maxGens are written by
 * getEssGrid and read by populateGrid within the same call, and executeQuery resets them when it
 * finishes. getMDXQueryInternal assembles query text from calculated members, perspectives, axes,
 * member properties and the POV.
 */
package com.ralnetia.smartview.ext.ralnetia;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.IEssValueAny;
import com.ralnetia.api.dataquery.IEssMdAxis;
import com.ralnetia.api.dataquery.IEssMdDataSet;
import com.ralnetia.api.dataquery.IEssMdMember;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.metadata.EssOutlineProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.grid.Column;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridLogic;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.POV;
import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.grid.Row;
import com.ralnetia.smartview.grid.RowSuppression;
import com.ralnetia.smartview.grid.Slice;
import com.ralnetia.smartview.grid.VAPerspective;
import com.ralnetia.smartview.mdx.EdsMDXImpl;
import com.ralnetia.smartview.mdx.FilterGrid;
import com.ralnetia.smartview.mdx.FilterMember;
import com.ralnetia.smartview.mdx.MDXProvider;
import com.ralnetia.smartview.provider.EdsProviderImpl;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

public class RalnetiaMDX extends EdsMDXImpl implements MDXProvider {

	/**
	 * Generation number per cell, with the same shape as the array getEssGrid returns; -1 marks a
	 * cell without a generation, and only row header cells ever get one.
	 */
	private long[][] gens = new long[0][0];

	/**
	 * Dimension name (String) to the highest generation (Long) seen among row header members in
	 * the last getEssGrid call; it is cleared at the start of that call and by executeQuery.
	 */
	private Hashtable maxGens = new Hashtable();

	private static final String RESOURCE_BASE = "com.ralnetia.smartview.resources.svMessages";
	private static final String MDX_QUERY_KEY = "MDX_QUERY";

	/**
	 * Each call builds a new RalnetiaMDX and stores it in _instance before returning it.
	 */
	public static MDXProvider getInstance() throws SmartViewException {
		RalnetiaMDX inst = new RalnetiaMDX(); //call constructor
		_instance = inst;
		return inst;
	}

	/**
	 * Used by the static query methods, which have no instance to hold a provider.
	 */
	protected static IProvider getProvider() throws EssException {
		return EdsProviderImpl.getInstance();
	}

	public java.lang.String getMDXQuery(QueryDescriptor qd, String sessionID) throws SmartViewException {
		// The tags ask the server for GEN_NUMBER and LEVEL_NUMBER on both axes, which getEssGrid
		// and getGenerationRangeForRows read back; without them every generation would read as 0.
		// Rows end up as " PROPERTIES [MEMBER_ALIAS],[MEMBER_UNIQUE_NAME]
		// ,[GEN_NUMBER],[LEVEL_NUMBER]  ON ROWS".
		return getMDXQueryInternal(qd, sessionID, " ,[GEN_NUMBER],[LEVEL_NUMBER] ", ",[GEN_NUMBER],[LEVEL_NUMBER] ");
	}

	/**
	 * Computes the lowest and highest generation per dimension over the row tuples.
	 * A member whose generation cannot be read counts as generation 0.
	 */
	private long[][] getGenerationRangeForRows(IEssMdAxis rowAxis, int rowTupleCount) throws EssException {
		int dimCount = rowAxis.getDimensionCount();
		long[][] ranges = new long[dimCount][2];

		/* first go through and set ranges properly */
		for(int i=0; i<dimCount; i++) {
			// Low starts at Long.MAX_VALUE and high at 0 so the first real value replaces both;
			// with no row tuples a dimension keeps [Long.MAX_VALUE, 0]. Example: generations 2, 3,
			// 2 in one dimension leave [2, 3].
			ranges[i][0] = Long.MAX_VALUE;    // low
			ranges[i][1] = 0L;				  // high
		}

		/* go through and do actual comparisons to continue to narrow in */
		for ( int i=0; i<rowTupleCount; i++) {
			IEssValueAny vgen = null;
			IEssMdMember[] dimensions = rowAxis.getAllTupleMembers(i);
			for (int j=0; j<dimCount; j++) {
				long genVal = 0L;
				try {
					vgen = dimensions[j].getPropertyValueAny("GEN_NUMBER");
					genVal = vgen.getLong();
				} catch (Exception e) {
				}
				if (genVal < ranges[j][0]) {
					ranges[j][0] = genVal;
				}
				if (genVal > ranges[j][1]) {
					ranges[j][1] = genVal;
				}
			}
			vgen = null;
		}
		return ranges;
	}

	/**
	 * Keeps the largest generation per dimension name; a first sighting is stored as is and equal
	 * or lower values leave the entry alone. Example: (Year,2), (Year,4), (Year,3) leaves Year
	 * mapped to 4.
	 */
	private void updateMaxGens(String dimName, long gen) {
		Object obj = maxGens.get(dimName);
		if (obj != null) {
			Long maxGen = (Long) obj;
			if (maxGen.longValue() < gen) {
				maxGens.put(dimName, new Long(gen));
			}
		} else {
			maxGens.put(dimName, new Long(gen));
		}
	}

  /**
   * Lays out the result with column headers across the top, row headers down the left, data cells
   * in the rest and a blank top-left corner. It also appends Dimension entries to grid.getDims()
   * and refills gens and maxGens as side effects, and it holds a borrowed session until it
   * returns.
   */
  public EssGValue[][] getEssGrid(IProvider provider, String sessionID, IEssMdDataSet dataSet, Grid grid)
	throws EssException {
		IEssMdAxis[] axes = dataSet.getAllAxes();
		IEssMdAxis rowAxis = null, colAxis = null;
		Vector slicerAxis = new Vector();
		long[][] genArray;
		SVSession session = null;

		// clear out the maxGen values
		maxGens.clear();

		try {
			// first will get the standard columns and rows, everything will
			// be consider slicer axis
			session = SVSession.borrowSession(sessionID);
			// The first non-slicer axis becomes the columns and the second the rows; any further
			// non-slicer axis is treated like a slicer, so the order of axes in the data set
			// decides the layout.
			for(int i=0; i < axes.length; i++) {
				if (axes[i].isSlicerAxis()) {
					slicerAxis.add(axes[i]);
				} else if (colAxis == null) {
					colAxis = axes[i];
				} else if (rowAxis == null) {
					rowAxis = axes[i];
				} else {
					slicerAxis.add(axes[i]);
				}
			}

			/* first block will determine if the entire grid is invalid */
			if (rowAxis == null || colAxis == null) {
				// Reached when the data set has fewer than two non-slicer axes.
				throw new EssException("GridPrimitives_INVALID_GRID", EssGlobalStrings.NOARGS, 4, 5);
			}

			int startX = 0; int startY = 0;
			int endX = 0; int endY = 0;
			int rowDims = 0;
			int colDims = 0;

			// number of grid rows: column header rows plus one per row tuple
			rowDims = colAxis.getDimensionCount();
			// rowDims is the column axis dimension count, which is the number of header rows at
			// the top; colDims is the row axis dimension count, the number of header columns at
			// the left.
			endY = rowDims + startY;
			endY += (rowAxis.getTupleCount());
			// number of grid columns: row header columns plus one per column tuple
			colDims = rowAxis.getDimensionCount();
			endX = colDims + startX;
			// Example: a column axis with 2 dimensions and 3 tuples and a row axis with 1
			// dimension and 4 tuples give endY = 2 + 4 = 6 rows and endX = 1 + 3 = 4 columns.
			endX += (colAxis.getTupleCount());

			/* ok check to see that we have columns */
			if ((rowDims < 1) || (colDims < 1)) {
				// An axis with no dimensions would leave no header band, so the grid is rejected.
				throw new EssException("GridPrimitives_INVALID_GRID", EssGlobalStrings.NOARGS, 4, 5);
			}

			/* ok initialize grid table and if we have slices do it for those too */
			EssGValue[][] grids = new EssGValue[endY][endX];
			// Pre-filling with blanks keeps the top-left corner, which no loop below writes,
			// blank.
			GridPrimitives.fillBlank(grids);

			// gens is reallocated to match this grid's shape on every call.
			gens = new long[endY][endX];
			/* first set all the gens to -1 since we aren't that far down yet */
			emptyGenerations(gens);

			String aliasPref = grid.getPreferences().getAliasTableName();
			// Returns true when a POV member carries an EMC value; header members below can still
			// switch it on.
			boolean createEMCLink = buildDimensionsForEssGrid(provider, sessionID, aliasPref, grid
				.getDims(), rowAxis, colAxis, slicerAxis);
			EssOutlineProperties essOutline = getOutlineInfo(provider, sessionID);

			// tmpY stays 0, so member j of column tuple i lands at row j, column i + colDims.
			int tmpY = 0;

			/* set column headers */
			for(int i=0; i < colAxis.getTupleCount(); i++) {
				IEssMdMember[] dimensions = colAxis.getAllTupleMembers(i);
				for (int j=0; j<dimensions.length; j++) {
					IEssMdMember cMbr = dimensions[j];
					long genNumber = getGeneration(cMbr);
					long levelNumber = getLevel(cMbr);
					String memName = getMemberName(provider, sessionID, cMbr, aliasPref, essOutline);
					EssGValue gValue = new EssGValue(null, memName,
						EssDatatype.MEMBER);

					// set the attribute value to member, gen == 1
					grids[j + tmpY][i + colDims] = gValue;
					// Example: a generation 1 member with level 2 ends up with attrVal | 3.
					int attrVal = gValue.getAttributesValue();
					if (genNumber == 1) {
						attrVal |= 1; // top of the dimension
					}
					if (levelNumber > 0) {
						attrVal |= 2; // not a leaf
					}
					gValue.setAttributesValue(attrVal);

					// The 0x8000 drill-through flag and the EMC check apply only while the session
					// has BPM drill through on.
					if (session.isBPMDrillThrough()) {
						if (dimensions[j].isDrillThrough()) {
							gValue.setAttributesValue(gValue.getAttributesValue()
								| 0x8000);
						}
						// a member with an EMC property enables EMC links for the data cells
						if (hasEMCProperty(dimensions[j])) {
							createEMCLink = true;
						}
					}
				}
			}

			/* set row headers */
			int rowTupleCount = rowAxis.getTupleCount();
			genArray = getGenerationRangeForRows(rowAxis, rowTupleCount);
			for(int i=0; i < rowTupleCount; i++) {
				IEssValueAny vgen = null;
				IEssMdMember[] dimensions = rowAxis.getAllTupleMembers(i);
				for (int j=0; j<dimensions.length; j++) {
					IEssMdMember cMbr = dimensions[j];
					long genNumber = getGeneration(cMbr);
					long levelNumber = getLevel(cMbr);
					String memName = getMemberName(provider, sessionID, cMbr, aliasPref, essOutline);
					EssGValue gValue = new EssGValue(null, memName,
						EssDatatype.MEMBER);

					// set the attribute value to member, gen == 1
					grids[i + rowDims][j] = gValue;
					int attrVal = gValue.getAttributesValue();
					if (genNumber == 1) {
						attrVal |= 1; // top of the dimension
					}
					if (levelNumber > 0) {
						attrVal |= 2; // not a leaf
					}
					gValue.setAttributesValue(attrVal);

					if (session.isBPMDrillThrough()) {
						if (dimensions[j].isDrillThrough()) {
							gValue.setAttributesValue(gValue.getAttributesValue()
								| 0x8000);
						}
						// a member with an EMC property enables EMC links for the data cells
						if (hasEMCProperty(dimensions[j])) {
							createEMCLink = true;
						}
					}

					// set the generation so that we can set it on the slice
					gens[i + rowDims][j] = genNumber;
					// Column header cells get no generation and keep -1, so the slice generations
					// and maxGens describe row members only; keys are dimension names, which
					// setMaxGens later matches against the grid's Dimension names.
					updateMaxGens(dimensions[j].getDimension().getName(), genNumber);
				}
				vgen = null;
			}

      // Get all the data from the IEssMdDataSet
      boolean drillThroughEnabled = session.isBPMDrillThrough();

			// Data cells are read from the data set in row-major order: index = (i - rowDims) *
			// column tuple count + (j - colDims). Example: rowDims 2, colDims 1, 3 column tuples
			// and cell [3][2] give (1 * 3) + 1 = 4.
			for(int i=rowDims; i < grids.length; i++) {
				for(int j=colDims; j < grids[0].length; j++) {
					EssGValue gValue;
					long tdb = 0;
					try {
						// gets the intersections of cells and their associated drill through information
						gValue = getEssGValue(dataSet, (((i - rowDims) * colAxis.getTupleCount()) + (j - colDims)), createEMCLink);
					} catch (EssException e) {
						// A failed cell becomes MISSING when EMC links are wanted, otherwise the
						// shared BLANK value.
						if (createEMCLink) {
							gValue = new EssGValue(null, EssDatatype.MISSING);
						} else {
							gValue = EssGValue.BLANK;
						}
					}
          			// The 0x80 flag marks drill-through data cells; MEANINGLESS and BLANK are
          			// static shared values, so they are excluded from the flag here.
          			if (drillThroughEnabled && dataSet.isDrillThrough(
						      ((i - rowDims) * colAxis.getTupleCount()) + (j - colDims))
						      && gValue != EssGValue.MEANINGLESS && gValue != EssGValue.BLANK) {
						gValue.setAttributesValue(gValue.getAttributesValue()
							| 0x80);
          			}
					grids[i][j] = gValue;
				}
			}

			genArray = null;
			return grids;
		} finally {
			// The session is returned even when layout fails.
			SVSession.returnSession(session);
		}
	}

	/**
	 * Sets every cell to -1, the marker populateGrid uses to skip cells without a generation.
	 */
	private void emptyGenerations(long[][] genArray) {
		for (int i=0; i<genArray.length; i++) {
			long tmpGen[] = genArray[i];
			for (int j=0; j<tmpGen.length; j++) {
				tmpGen[j] = -1;
			}
		}
	}

	/**
	 * Takes the maxGens table and sort out the storage with the proper dims
	 */
	private void setMaxGens(Vector dims, Slice slice) {
		// Indexes the grid's Dimension objects by name so the name keys of maxGens can be swapped
		// for Dimension keys.
		Hashtable tmpDims = new Hashtable();
		for (Iterator itr = dims.iterator(); itr.hasNext();) {
			Dimension d = (Dimension) itr.next();
			tmpDims.put(d.getName(), d);
		}

		LinkedHashMap sliceMaxGen = slice.getMaxGens();
		// Only names that match a Dimension are copied into the slice map; others are dropped, and
		// insertion order follows the Hashtable's iteration order.
		for (Iterator itr = maxGens.keySet().iterator(); itr.hasNext();){
			Object obj = itr.next();
			Object tmpObj = tmpDims.get(obj);
			if (tmpObj != null) {
				sliceMaxGen.put(tmpObj, maxGens.get(obj));
            }
		}
		tmpDims.clear();
	}

	  /**
	   * Builds the EssGValue array, converts it into grid through GridPrimitives, then fills the
	   * first slice with its filter grid, generations and max generations. It relies on the gens
	   * and maxGens fields that getEssGrid fills during this same call.
	   */
	  public void populateGrid(IProvider provider, String sessionID, IEssMdDataSet dataSet, FilterMember[] rowFilter, FilterMember[] colFilter, Grid grid)
	  	throws SmartViewException {
		SVSession session = null;

		try {
			session = SVSession.borrowSession(sessionID);
			EssGValue[][] grids = new EssGValue[0][0];
			try {
				grids = getEssGrid(provider, sessionID, dataSet, grid);
			} catch (OutOfMemoryError e) {
				throw new EssException("EdsMDXImpl_OUT_OF_MEMORY", EssGlobalStrings.NOARGS, 4, 5);
			}

			// populate grid with FG values
			GridPrimitives.getGridFromEssGValue(provider, sessionID, grids, grid);

			// get the slice and the field grid populated
			Vector slices = grid.getSlices();
			Slice s = (slices.get(0) != null ? (Slice) slices.get(0) : null);
			int fRow = grids.length;
			// getEssGrid always yields at least one row because rowDims is at least 1, so
			// grids[fRow - 1] exists; the filter grid gets the same shape as the cell array.
			int fCol = grids[fRow - 1].length;

			String[][] sVals = s.getVals();
			String[][] fg = new String[fRow][fCol];

			// Only when both filters have members does populateFilters fill the filter grid from
			// the slice values; every other case leaves it blank.
			if ((rowFilter.length > 0) && (colFilter.length > 0)) {
				populateFilters(sVals, rowFilter, colFilter, fg);
			} else if ((rowFilter.length > 0) && (colFilter.length == 0)) {
				// fill it blank
				fillBlank(fg);
			} else if ((rowFilter.length == 0) && (colFilter.length > 0)) {
				// fill it blank
				fillBlank(fg);
			} else {
				// fill it blank
				fillBlank(fg);
			}
			s.setFilterGrid(fg);

			Vector genCache = new Vector();
			for(int i=0; i<gens.length; i++) {
				long[] gensTemp = gens[i];
				for(int j=0; j<gensTemp.length; j++) {
					// Each entry is "flatIndex=generation" with flatIndex = i * row width + j.
					// Example: in a 4-wide grid, gens[2][0] = 3 gives "8=3".
					if (gensTemp[j] > -1) {
						StringBuffer sb = new StringBuffer();
						sb.append((i * gensTemp.length) + j).append('=').append(gens[i][j]);
						genCache.add(sb.toString());
					}
				}
			}

			String[] gensArray = new String[genCache.size()];
			genCache.toArray(gensArray);
			genCache.clear();
			s.setGenerations(gensArray);

			// sets proper dimension objects
			setMaxGens(grid.getDims(), s);

			// The modified slice is written back and the slice list set on the grid again.
			slices.set(0, s);
			grid.setSlices(slices);
		} catch (EssException e) {
			EssLogger.writeException(e);
			throw new SmartViewException(e);
		} finally {
			// An exception while returning the session is thrown from finally and so replaces any
			// exception already leaving the try block.
			try {
				SVSession.returnSession(session);
			} catch (EssException e) {
				throw new SmartViewException(e);
			}
		}
	}

	/**
	 * Runs the shared static path with this instance as the MDXProvider, so its getMDXQuery and
	 * populateGrid are the ones used; gens and maxGens are reset even when the query fails.
	 */
	public Grid executeQuery(QueryDescriptor qd) throws SmartViewException {
		try {
			return executeQueryInternal(qd, this);
		} finally {
			gens = null;
			maxGens.clear();
		}
	}

	/**
	 * Returns the unique name when it is wrapped in brackets; otherwise the unique name, or the
	 * plain member name when the unique name cannot be read, is replaced by a non-empty alias when
	 * an alias table other than "none" is set. Example: unique name "Sales", alias "Revenue",
	 * alias table "Aliases" gives "Revenue"; "[Market].[East]" comes back unchanged.
	 */
	public static String getMemberName(boolean fakeBoolean, IEssMdMember member, String dtsName ) {
		String szAlias = null;
		IEssValueAny va = null;
		boolean rightBut = false;
		String mName = null;
		try {
			va = member.getPropertyValueAny("MEMBER_UNIQUE_NAME");
			mName = va.getString();
			// The pattern needs a leading "[" and a trailing "]" only, so "[A].[B]" counts as
			// bracketed.
			rightBut = (va != null && mName != null && mName.matches("^\\[.*\\]$")) ? true : false;
		} catch (EssException e) {
			rightBut = false;
		}
		// A failed unique-name read leaves mName null and falls back to the member's name, or ""
		// if that fails too.
		if (mName == null) {
			mName = "";
			try {
				mName = member.getName();
			} catch (EssException e) {
				mName = "";
			}
		}
		String displayName = mName;
		// if no bracketed unique name, try alias if set
		if (!rightBut) {
			if (dtsName != null && !dtsName.equals("none")) {
				va = null;
				try {
					va = member.getPropertyValueAny("MEMBER_ALIAS");
					if (va != null) {
						szAlias = va.getString();
					}
				} catch (EssException e1) {
					szAlias = null;
				}
				if (szAlias != null && szAlias.length() != 0) {
					 displayName = szAlias;
				}
			}
		}
		va = null;

		return displayName;
	}

    /**
     * Unlike getMemberName, never returns the unique name: it gives "" when the unique name cannot
     * be read or is null, otherwise a non-empty alias when an alias table other than "none" is
     * set, else the member name. Example: alias table "none" gives the member name even when an
     * alias exists.
     */
    public static String getDescription(boolean fakeBoolean, IEssMdMember member, String dtsName ) {
	    String szAlias = null;
	    IEssValueAny va = null;
		String description = "";
		va = null;
		boolean rightBut = false;
		String mName = null;
		try {
			va = member.getPropertyValueAny("MEMBER_UNIQUE_NAME");
			mName = va.getString();
			rightBut = (va != null && mName != null) ? true : false;
		} catch (EssException e) {
			rightBut = false;
		}
			// with a unique name, use the alias if set, otherwise the member name
			if (rightBut) {
				if (dtsName != null && !dtsName.equals("none")) {
					va = null;
					try {
						va = member.getPropertyValueAny("MEMBER_ALIAS");
						if (va != null) {
							szAlias = va.getString();
						}
					} catch (EssException e1) {
						szAlias = null;
					}
					if (szAlias != null && szAlias.length() != 0) {
						description = szAlias;
					} else {
						description = "";
						try {
							description = member.getName();
						} catch (EssException e) {
							description = "";
						}
					}
				} else {
					description = "";
					try {
						description = member.getName();
					} catch (EssException e) {
						description = "";
					}
				}
			}
		return description;
	}

	
	/**
	 * Shared query path: rewrites the descriptor's members, picks the query text, executes it,
	 * builds row and column filter grids and lets m populate a new Grid carrying the descriptor's
	 * preferences.
	 */
	public static Grid executeQueryInternal(QueryDescriptor qd, MDXProvider m) throws SmartViewException {
		String query = qd.getMdx();
		IProvider provider = null;
		try {
			provider = getProvider();
		} catch (EssException e) {
			throw new SmartViewException(e);
		}
		Preference prefs = qd.getPreferences();
		String dtsName = prefs.getAliasTableName();
		String sessionID = qd.getSessionID();
		// Rows, columns and POV pass through escapeMembersWithParenthesis and then
		// replaceMdxByLeaves runs, all before either query path reads the descriptor.
		escapeMembersWithParenthesis(provider, sessionID, dtsName, qd.getRows());
		escapeMembersWithParenthesis(provider, sessionID,  dtsName,qd.getCols());
		escapeMembersWithParenthesis(provider, sessionID,  dtsName, qd.getPovs());
		replaceMdxByLeaves(qd);
		// Free-form MDX takes precedence over generating a query; clearing rows and columns means
		// no filter dimensions are added below.
		if (query != null && query.length() > 0){
			query = getFreeFormMdx(qd);
			// free form query, so clear out the rows, cols and povs
			qd.getRows().clear();
			qd.getCols().clear();
			qd.getPovs().clear();
		} else {
			query = m.getMDXQuery(qd, qd.getSessionID());
		}

		try {
			EssLogger.logInfo(RESOURCE_BASE, MDX_QUERY_KEY, new Object[] { query }, "");

			TimeMe timer = new TimeMe("IProvider.executeMdxQuery");
			// An alias flag of 1 and the alias table name are passed only when a table other than
			// "none" is set; otherwise 0 and null.
			IEssMdDataSet dataSet = provider.executeMdxQuery(qd.getSessionID(),
				query,
				GridLogic.getBooleanValueOf(prefs.getNoAccessText()),
				!GridLogic.getBooleanValueOf(prefs.getNavigate()),
				GridLogic.getBooleanValueOf(prefs.getCellText()),
				(dtsName != null && !dtsName.equals("none")) ? 1 : 0,
				(dtsName != null && !dtsName.equals("none")) ? dtsName : null,  false);
			timer.print();

			/* now add filters for row and cols */
			Vector rows = qd.getRows();
			FilterGrid fgRow = new FilterGrid(provider, qd.getSessionID(), prefs);
			if (!rows.isEmpty()) fgRow.addLastDimension(rows);

			Vector cols = qd.getCols();
			FilterGrid fgCol = new FilterGrid(provider, qd.getSessionID(), prefs);
			if (!cols.isEmpty()) fgCol.addLastDimension(cols);

			// get the grid
			Grid grid = new Grid();
			grid.setPreferences(prefs);
			m.populateGrid(provider, qd.getSessionID(), dataSet, fgRow.getMembers(), fgCol.getMembers(), grid);
			
			return grid;
		} catch (EssException e) {
			EssLogger.logError(RESOURCE_BASE, MDX_QUERY_KEY, new Object[] { query }, "");
			throw new SmartViewException (e);
		} catch (Throwable t) {
			EssLogger.logError(RESOURCE_BASE, MDX_QUERY_KEY, new Object[] { query }, "");
			throw new SmartViewException (0, t.getMessage(), t.getLocalizedMessage());
		}
	}
	
	/**
	 * Output shape: an optional WITH block of calculated members and perspectives, SELECT with
	 * optional NON EMPTY, the rows axis with its properties ON ROWS, the columns axis ON COLUMNS,
	 * and a WHERE clause only when a POV exists.
	 */
	public static String getMDXQueryInternal(QueryDescriptor qd, String sessionID, String rowTag, String columnTag) throws SmartViewException {
		int nUseDataSetProperties = 0;

		Vector cols = qd.getCols();
		Vector rows = qd.getRows();
		Vector povg = qd.getPovs();
		SVSession session = null;

		StringBuffer query = new StringBuffer();

		// Get all the calculated members on the provider
		EssMemberProperties [] list;
		try {
			list = getProvider().listDTSMembers(sessionID, qd.getPreferences().getAliasTableName());
		} catch (EssException e) {
			throw new SmartViewException(e);
		}

		StringBuffer qc = new StringBuffer("");
		Vector vc = new Vector();
		// Calculated members referenced by columns, rows and POV are collected into one list,
		// written one per line.
		addCalculatedMembers(cols, vc, list);
		addCalculatedMembers(rows, vc, list);
		addCalculatedMembers(povg, vc, list);
		if (!vc.isEmpty()) {
			for (Iterator itr = vc.iterator(); itr.hasNext();) {
				qc.append(itr.next().toString()).append('\n');
			}
		}

		StringBuffer perstives = new StringBuffer("");
		 Vector persps = qd.getPerspectives(); // VAPerspective object
	    int npersps = persps.size();
	    for (int i=0; i<npersps; i++)
	    {
	        VAPerspective prsp = (VAPerspective) persps.get(i);
	        String[] assocIndepMbrList = prsp.getAssocIndepMbrList();

	        String am = "";
	        // Null and empty entries are skipped. Example: members {"Q1", "", "Q2"} for VA name
	        // "Size" give " PERSPECTIVE ([Q1],[Q2]) FOR [Size]"; a perspective with no usable
	        // members adds nothing.
	        for (int j=0; assocIndepMbrList != null && j<assocIndepMbrList.length; j++)
	        {
	            if (assocIndepMbrList[j]!=null && assocIndepMbrList[j].length()>0)
	            {
	                if (am.length()>0) am += ',';
	                am += '[' + assocIndepMbrList[j] + ']';
	            }
	        }

	        if (am.length()>0)
	        {
	            perstives.append(" PERSPECTIVE (").append(am).append(") FOR ")
	                     .append('[' + prsp.getVaName() + ']').append('\n');
	        }
	    }

		// WITH is written only when there is something to define, since an empty WITH block would
		// not parse.
		if (qc.length() > 0 || perstives.length() > 0) {
			query.append("WITH\n");
		}
		query.append(qc);
		query.append(perstives);

		StringBuffer sc = null;
		sc = null;
		// build the SELECT command
		query.append("SELECT");
		// NON EMPTY comes right before the rows axis, so in MDX it applies to rows only, and only
		// when the row suppression preference asks to suppress missing values.
		RowSuppression rs = qd.getPreferences().getRowSuppress();
		// SELECT [NON EMPTY]
		if (rs != null &&
			GridLogic.getBooleanValueOf(rs.getMissing())) {
			query.append(" NON EMPTY");
		}

		query.append('\n');
		query.append(axis(rows));

		// add properties
		query.append(" PROPERTIES [MEMBER_ALIAS],[MEMBER_UNIQUE_NAME]");
		boolean drillThroughEnabled;
		try {
			// The session is borrowed only to read the drill-through flag and is returned at once.
			session = SVSession.borrowSession(sessionID);
			drillThroughEnabled = session.isBPMDrillThrough();
		} catch (EssException e) {
			throw new SmartViewException(e);
		} finally {
			try {
				SVSession.returnSession(session);
			} catch (EssException e) {
				throw new SmartViewException(e);
			}
		}
		// On rows [EMC] comes before rowTag; on columns it comes after columnTag; both keep a
		// valid comma-separated property list.
		if (drillThroughEnabled) {
			query.append(",[EMC]");
		}

		// here is where properties are added
		if (rowTag != null && rowTag.length() != 0) {
			query.append(rowTag);
		}
		query.append("  ON ROWS, \n");

		// now for the cols
		query.append(axis(cols));

		query.append(" PROPERTIES [MEMBER_ALIAS],[MEMBER_UNIQUE_NAME]");

		if (columnTag != null && columnTag.length() != 0) {
			query.append(columnTag);
		}
		if (drillThroughEnabled) {
			query.append(",[EMC]");
		}
		query.append(" ON COLUMNS");

		// POV
		if (povg.isEmpty()) {
			query.append(" \n");
		} else {
			query.append(" WHERE ");
			query.append(pov(povg));
			query.append(" PROPERTIES [MEMBER_ALIAS],[MEMBER_UNIQUE_NAME]");
			if (drillThroughEnabled) {
				query.append(",[EMC]");
			}
		}

		return query.toString();
	}

	  /**
	   * Appends Dimension entries to dimArray: column-axis dimensions get a Row usage and row-axis
	   * dimensions a Column usage, each carrying the position within its axis, with consecutive
	   * IDs; matching slicer members get a POV usage. Returns true when drill through is on and a
	   * matching slicer member has a non-null EMC value.
	   */
	  public static boolean buildDimensionsForEssGrid(IProvider provider, String sessionId,
		String alias_table, Vector dimArray, IEssMdAxis rows, IEssMdAxis cols, Vector slicerAxis) throws
		EssException {
		// get the list of dimensions
		IEssMdAxis axis = null;
		IEssMdMember[] children = null;
		SVSession session = SVSession.borrowSession(sessionId);
		try {

		//get outline info
		EssOutlineProperties essOutline = getOutlineInfo(provider, sessionId);

			// first create node list of dimensions
		EssMemberProperties[] dts = provider.listDimensions(sessionId, alias_table);

		// now create the mapping table of dimension name vs display name
		Hashtable ht = new Hashtable();
		// Maps each outline dimension name to its display name for the alias table; every axis
		// dimension name must be a key here, since ht.get(...).toString() would throw on a missing
		// one.
		for (int idx = 0; idx < dts.length; idx++) {
			String dv = GridPrimitives.getMemberName(dts[idx], alias_table);
			ht.put(dts[idx].szMember, dv);
		}


		boolean createEMCLink = false;
		// dimension IDs start at 0 and are incremented
		int dimID = 0;
		children = cols.getAllDimensions();
		for (int i = 0; i < children.length; i++, dimID++) {
			Dimension dNode = new Dimension();
			dNode.setDisplay(getDescription(children[i], alias_table));
			dNode.setExpandedEx(false);
			dNode.setHiddenEx(false);
			dNode.setIdEx(dimID);
			dNode.setMaxGenEx(0);
			dNode.setName(ht.get(children[i].getName()).toString());
			dNode.setUsage(new Row(i));
			dimArray.add(dNode);
			dNode = null;
		}

		children = rows.getAllDimensions();
		for (int i = 0; i < children.length; i++, dimID++) {
			Dimension dNode = new Dimension();
			dNode.setDisplay(getDescription(children[i], alias_table));
			dNode.setExpandedEx(false);
			dNode.setHiddenEx(false);
			dNode.setIdEx(dimID);
			dNode.setMaxGenEx(0);
			dNode.setName(ht.get(children[i].getName()).toString());
			dNode.setUsage(new Column(i));
			dimArray.add(dNode);
			dNode = null;
		}

		children = null;

		// now go through slicer, we just want the ones which match the list of
		// dimensions
		for (Iterator iter = slicerAxis.iterator(); iter.hasNext();) {
			Object next = iter.next();
			// Entries that are not axes are skipped, and only tuple 0 of each slicer axis is read.
			if (!(next instanceof IEssMdAxis)) {
				continue;
			}
			axis = (IEssMdAxis) next;
			children = axis.getAllTupleMembers(0);
			for (int i = 0; i < children.length; i++) {
				// check the name to ht
				String dName = children[i].getDimension().getName();
				boolean dimMatch = false;
				for (int idx = 0; idx < dts.length; idx++) {
					String dv = (String) ht.get(dts[idx].szMember);
					// Matching is case-insensitive against the outline names that key ht. Entries
					// with usCategory 9 never match.
					if (dv != null && dv.length() > 0 && dName.equalsIgnoreCase(dts[idx].szMember)
							&& dts[idx].usCategory != 9) {
						dimMatch = true;
						break;
					}
				}
				if (dimMatch) {
					Dimension dNode = new Dimension();
					dNode.setDisplay(getDescription(children[i], alias_table));
					dNode.setExpandedEx(false);
					dNode.setHiddenEx(false);
					// Slicer IDs are dimID + i, where dimID stays at the total count of column and
					// row dimensions and i is the member's position within its own slicer tuple.
					dNode.setIdEx(dimID + i);
					dNode.setMaxGenEx(0);
					dNode.setName(ht.get(children[i].getDimension().getName()).toString());
					dNode.setUsage(new POV(getMemberName(provider, sessionId, children[i], alias_table, essOutline)));
					dimArray.add(dNode);
					dNode = null;
					if (session.isBPMDrillThrough()  && hasEMCProperty(children[i])) {
						if (children[i].getPropertyValueAny("EMC").getString() != null) {
							createEMCLink = true;
						}
					}
				}
			}
		}

		return createEMCLink;
		} finally {
			SVSession.returnSession(session);
		}
	}
	
	/**
	 * Case-insensitive scan of the member's property names for "EMC"; a null or empty name list
	 * gives false. The property's value is not checked here.
	 */
	public static boolean hasEMCProperty(IEssMdMember mdMbr) throws EssException {
		boolean isEMCProperty = false;
		String[] propertyNames = mdMbr.getPropertyNames();
		if (propertyNames != null && propertyNames.length > 0) {
			for (int nIndex = 0; nIndex < propertyNames.length; nIndex++) {
				if (propertyNames[nIndex].equalsIgnoreCase("EMC")) {
					isEMCProperty = true;
					break;
				}
			}
		}

		return isEMCProperty;
	}
}
