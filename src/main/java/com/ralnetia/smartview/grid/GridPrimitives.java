/*
 * Converts between the client grid model (Grid, Slice and Dimension usages) and the server's
 * two-dimensional EssGValue arrays, and runs the grid operations built on that conversion: default
 * retrieval, refresh, zoom, pivot, moving dimensions to and from the POV, write-back, free-form
 * member validation, and drill-through report listing and execution. Most operations take one
 * path: getEssGrid builds an EssGValue array from a Slice with the POV members in row 0, the
 * IProvider runs the operation, getEssGridWithoutPOVs writes the POV members back into the grid's
 * POV dimensions and trims the result, and getGridFromEssGValue turns that result into a new Slice
 * appended to the target grid. Dimension usages are mutable objects held by the grids, so the
 * pivot and POV helpers renumber Row and Column positions in place. Validation keeps per-instance
 * state in povIndexMap, which generatePovIndex fills before checkMembers reads it.
 */
package com.ralnetia.smartview.grid;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.outline.EssOtlSmartListInfo;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.mdx.MDXPrimitives;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.xml.gl.DrillThroughList;
import com.ralnetia.smartview.xml.gl.Resource;
import com.ralnetia.smartview.xml.vo.DTExecuteReportIn;
import com.ralnetia.smartview.xml.vo.DTExecuteReportOut;
import com.ralnetia.smartview.xml.vo.DTIn;
import com.ralnetia.smartview.xml.vo.DTOut;
import com.ralnetia.smartview.xml.vo.DefaultGrid;
import com.ralnetia.smartview.xml.vo.FormulaDimension;
import com.ralnetia.smartview.xml.vo.GridToPOVOut;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GridPrimitives implements Validation {

	/**
	 * Base name of the message bundle; the methods below pass the same text as a literal when they
	 * look up or log messages.
	 */
	protected static final String RESOURCE_BASE = "com.ralnetia.smartview.grid.resources.grid";

	/**
	 * Matches each $$...$$ variable non-greedily; replaceDimsWithMembers compiles the same pattern
	 * from its own literal and also uses its own literals for the hyphen split and the esscs
	 * prefix.
	 */
	private static final String REGEX = "\\$\\$(.*?)\\$\\$";
	private static final String REGEX_HYPHEN = "-";
	private static final String URL_DT_IDENTIFIER = "esscs";
	
	// exception keys

	public static final String INVALID_GRID_KEY = "GridPrimitives_INVALID_GRID";
	/**
	 * Message keys for the resource bundle; several methods below repeat the key text as literals
	 * instead of using these constants, so a renamed key has to be changed in both places.
	 */
	private static final String INVALID_POV_KEY = "GridPrimitives_INVALID_POV";
	private static final String NEED_TO_DIMENSIONS_KEY = "GridPrimitives_NEED_TWO_DIMENSIONS";
	private static final String EXECUTE_REP_KEY = "GridPrimitives_EXECUTE_REP";
	protected static final String EXECUTE_REPORT_BAD_SIZE_KEY = "GridPrimitives_EXECUTE_REPORT_BAD_SIZE";
	protected static final String EXECUTE_RESULT_KEY = "GridPrimitives_EXECUTE_RESULT";
	private static final String FREE_FORM_CELL_BAD_KEY = "GridPrimitives_FREE_FORM_CELL_BAD";
	private static final String NO_DIM_FOR_MEMBER_KEY = "GridPrimitives_NO_DIM_FOR_MEMBER";
	private static final String DT_LIST_ESSGV_KEY = "GridPrimitives_DT_LIST_ESSGV";
	private static final String DT_LIST_BAD_ESSGV_KEY = "GridPrimitives_DT_LIST_BAD_ESSGV";
	private static final String DT_LIST_CELLCOMB_KEY = "GridPrimitives_DT_LIST_CELLCOMB";
	private static final String DT_LIST_CELLDIM_KEY = "GridPrimitives_DT_LIST_CELLDIM";
	private static final String ONE_CELL_REPORT_LIST_KEY = "GridPrimitives_ONE_CELL_REPORT_LIST";
	private static final String DT_LIST_POV_KEY = "GridPrimitives_DT_LIST_POV";
	private static final String LIST_REP_RESULT_KEY = "GridPrimitives_LIST_REP_RESULT";
	private static final String NO_DT_LIST_LOG_KEY = "GridPrimitives_NO_DT_LIST_LOG";
	private static final String NO_DT_LIST_KEY = "GridPrimitives_NO_DT_LIST";
	private static final String INVALID_DT_KEY = "GridPrimitives_INVALID_DT";
	protected static final String FREE_FORM_CELL_TABLE_BAD_KEY = "GridPrimitives_FREE_FORM_CELL_TABLE_BAD";
	private static final String NULL_OLD_SLICE = "GridPrimitives_NULL_OLD_SLICE";
	private static final String NO_ROWS_NO_COLS_EXIST_KEY = "GridPrimitives_NO_ROWS_NO_COLS_EXIST";
	private static final String NO_ROWS_EXIST_KEY = "GridPrimitives_NO_ROWS_EXIST";
	private static final String NO_COLS_EXIST_KEY = "GridPrimitives_NO_COLS_EXIST";
	private static final String NO_EMC_KEY = "GridPrimitives_NO_EMC";

	/**
	 * ALIAS_NONE is the value used throughout for "no alias table", and several checks compare
	 * against the literal "none" as well.
	 */
	public static final String DEFAULT_ALIASTABLE = "Default";
	public static final String BLANK = "";
	public static final String MISSING = "#MISSING";
	private static final String MEANINGLESS = "#MEANINGLESS";
	public static final String ALIAS_NONE = "none";
	
	// status values
	protected static final String RW_STATUS = "2";

	private static final Double ZERO = new Double(0);

	/**
	 * Batch size for free-form element queries; addSliceToValidationGrid and GridToPOV use the
	 * literal 200 for the same limit.
	 */
	private static final int MAX_CELL_ARRAY_SIZE = 200;
	
    public static final long OPTIONS = 0;
    /**
     * Member categories that mark attribute dimensions; isAttributeDimension, getNonAttributePOVs
     * and addAttributeAndAttributeCalcDimensions test for the same two values, the last two as
     * literals.
     */
    public static final short ATTRIBUTE = 6;
    public static final short ATTRIBUTE_CALCULATION = 7;

	/**
	 * Category value that generatePovIndex tests as the literal 9 when it decides whether a
	 * dimension keeps a POV index slot.
	 */
	public static final short CELL_PROPERTIES_CATEGORY = 9;

	/**
	 * populateSlice ORs in 0x2000, which equals CELL_ATTRIB_MISSING, for missing cells, writes
	 * 0x10000001, which equals CELL_ATTRIB_MEANINGLESS, for cell type 26, and tests 0x400, which
	 * equals CELL_ATTRIB_GLDRILLTHRU.
	 */
	public static final int CELL_ATTRIB_MISSING = 8192;
	public static final int CELL_ATTRIB_MEANINGLESS = 268435457;

	public static final int CELL_ATTRIB_GLDRILLTHRU = 1024;

	/**
	 * getGridFromEssGValue sets the grid type from populateSlice's flag, which is set to "1" only
	 * when a cell of type 23 is seen.
	 */
	public static final String GRID_TYPE_NORMAL = "0";
	public static final String GRID_TYPE_NON_UNIQUE = "1";

	/**
	 * Maps a dimension name to a POV index. generatePovIndex builds it and checkMembers reads it
	 * when it assigns POV indexes to free-form cells; while it is null or empty, checkMembers uses
	 * the dimension number minus one.
	 */
	private HashMap<String, Integer> povIndexMap;

	
	public HashMap<String, Integer> getPovIndexMap() {
		return povIndexMap;
	}

	public void setPovIndexMap(HashMap<String, Integer> povIndexMap) {
		this.povIndexMap = povIndexMap;
	}
    /**
     * Date helpers for the yyyyMMdd text the client exchanges; both directions use GMT and whole
     * seconds since the epoch, so a value survives a round trip only when it falls on a GMT
     * midnight.
     */
    static class GridUtil {
        static final String SMART_VIEW_CLIENT_DATE_FORMAT = "yyyyMMdd";

        /**
         * Multiplies the seconds by 1000 to get Date's milliseconds and formats in GMT, so the
         * server's local time zone never shifts the day.
         */
        static String convertUTCtoStr(long UTCDate)
        {
            TimeZone tz = null;
            Date day = new Date(UTCDate * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat(SMART_VIEW_CLIENT_DATE_FORMAT);
            tz = TimeZone.getTimeZone("GMT");
            sdf.setTimeZone(tz);
            StringBuffer text = sdf.format(day, new StringBuffer(), new FieldPosition(0));
            String retVal = new String(text);
            return retVal;
        }

        /**
         * Parses yyyyMMdd in GMT and divides the milliseconds by 1000; text that does not parse
         * also returns 0, so a caller cannot tell it from a genuine zero timestamp.
         */
        static long convertStrToUTC(String day)
        {
            TimeZone tz = null;
            long UTCDate = 0;

            try
            {
                SimpleDateFormat sdf = new SimpleDateFormat(SMART_VIEW_CLIENT_DATE_FORMAT);
                tz = TimeZone.getTimeZone("GMT");
                sdf.setTimeZone(tz);

                UTCDate = sdf.parse(day).getTime()/1000;

            }
            catch (ParseException e)
            {
                UTCDate = 0;
            }
            return UTCDate;
        }

    }
    /**
     * Perspective type that getEssGOptionFromPreference compares against as a literal.
     */
    private static final String REALITY = "Reality";

	/**
	 * Builds a POV-usage dimension for a member. The name and the POV value both come from
	 * getMemberName, so with an alias table they are the default alias unless the member is
	 * non-unique; the display comes from getDescription, which is empty for unique members.
	 */
	public static Dimension getPOVDimensionFor(EssMemberProperties member,
			String aliasTableName) {
		Dimension dimension = new Dimension();
		dimension.setDisplay(getDescription(member, aliasTableName));
		dimension.setExpandedEx(false);
		dimension.setHiddenEx(false);
		dimension.setIdEx(member.dimNumber);
		dimension.setMaxGenEx(member.usGen);
		dimension.setName(getMemberName(member, aliasTableName));
		dimension.setUsage(new POV(getMemberName(member, aliasTableName)));
		return dimension;
	}
	
	
	/**
	 * Returns the searched name only when an exact, case-sensitive match exists, otherwise
	 * ALIAS_NONE. For tables {"Default", "Long"}, a search for "Long" returns "Long" and a search
	 * for "long" returns "none"; a null search name matches nothing and also gives "none".
	 */
	public static String getAliasTableName(String[] aliastables, String searchTableName) {

		int i = 0;

		// The loop stops at the first match, so i equals the array length exactly when nothing
		// matched.
		for (; i < aliastables.length; i++) {
			if (aliastables[i].equals(searchTableName)) {
				break;
			}
		}

		if (aliastables.length == 0) {
			return GridPrimitives.ALIAS_NONE;
		}

		else if (i == aliastables.length) {
			return GridPrimitives.ALIAS_NONE;
		}

		else {
			return aliastables[i];
		}

	}

	/**
	 * The same test that retrieveDefaultDimensions writes out inline for the POV candidates.
	 */
	private static boolean isAttributeDimension(
			EssMemberProperties essMemberProperites) {
		return essMemberProperites.usCategory == ATTRIBUTE
				|| essMemberProperites.usCategory == ATTRIBUTE_CALCULATION;
	}

	/**
	 * Lays out a default grid: the first dimension listed becomes Column 0, the second Row 0, and
	 * each later non-attribute dimension a POV, all appended to grid's dimension vector in that
	 * order. When the default grid already holds a dimension that indexOf finds equal, its name
	 * and current usage value are carried over as the name and the display.
	 */
	public static void retrieveDefaultDimensions(IProvider provider,
			DefaultGrid defaultGrid, Grid grid) throws EssException {
		String sessionId = defaultGrid.getSessionID();

		String[] listAliasTables = provider.listAliasTables(sessionId);

		// Falls back to "none" when the preferences or their alias table name are missing, because
		// any exception from the lookup is ignored.
		String aliasTableName = "none";

		try {
			aliasTableName = getAliasTableName(listAliasTables, defaultGrid
					.getPreferences().getAliasTableName());
		} catch (Exception ignore) {
		}

		EssMemberProperties[] dims = provider.listDimensions(sessionId,
				aliasTableName);

		Vector existingDimensions = defaultGrid.getDims();

		Dimension tempDim = null;

		// With no dimensions grid is left untouched; with one, only the column dimension is added.
		if (dims.length > 0) {

			tempDim = new Dimension();
			tempDim.setDisplay(getDescription(dims[0], aliasTableName));
			tempDim.setExpandedEx(false);
			tempDim.setHiddenEx(false);
			tempDim.setIdEx(dims[0].dimNumber);
			tempDim.setMaxGenEx(dims[0].usGen);
			tempDim.setName(getMemberName(dims[0], aliasTableName));
			tempDim.setUsage(new Column(String.valueOf(0)));

			grid.getDims().add(tempDim);

			// A match found through Dimension.equals means the client already had this dimension,
			// so its name and its selected usage value replace the fresh name and display.
			int index = existingDimensions.indexOf(tempDim);
			if (index != -1) {
				Dimension dimension = (Dimension) existingDimensions.get(index);
				String value = dimension.getUsage().getValue();
				tempDim.setName(dimension.getName());
				tempDim.setDisplay(value);
			}
		}

		if (dims.length > 1) {

			tempDim = new Dimension();
			tempDim.setDisplay(getDescription(dims[1], aliasTableName));
			tempDim.setExpandedEx(false);
			tempDim.setHiddenEx(false);
			tempDim.setIdEx(dims[1].dimNumber);
			tempDim.setMaxGenEx(dims[1].usGen);
			tempDim.setName(getMemberName(dims[1], aliasTableName));
			tempDim.setUsage(new Row(String.valueOf(0)));
			grid.getDims().add(tempDim);

			int index = existingDimensions.indexOf(tempDim);
			if (index != -1) {
				Dimension dimension = (Dimension) existingDimensions.get(index);
				String value = dimension.getUsage().getValue();
				tempDim.setName(dimension.getName());
				tempDim.setDisplay(value);
			}
		}

		// Attribute dimensions are left out entirely, so they get no POV entry in the default
		// grid.
		for (int i = 2; i < dims.length; i++) {
			EssMemberProperties dim = dims[i];

			if (dim.usCategory != ATTRIBUTE
					&& dim.usCategory != ATTRIBUTE_CALCULATION) {
				Dimension dimension = getPOVDimensionFor(dim, aliasTableName);

				int index = existingDimensions.indexOf(dimension);
				if (index != -1) {
					Dimension origDim = (Dimension) existingDimensions
							.get(index);

					UsageType usageType = origDim.getUsage();
					UsageType pov = dimension.getUsage();
					// The POV value and the display take the member the client had selected, so a
					// default grid keeps the user's earlier POV choices.
					pov.setValue(usageType.getValue());

					dimension.setDisplay(origDim.getUsage().getValue());
				}

				grid.getDims().add(dimension);
			}
		}

	}

	/**
	 * Keeps the label column and the columns whose row-0 text names a non-POV dimension of dims,
	 * packed to the left from column 1; POV columns are dropped. The result always has two
	 * columns, and it stays a 2 x 2 array of nulls when the input is empty or narrow.
	 */
	private static EssGValue[][] getDefaultEssGridWithoutPOVs(Vector dims,
			EssGValue[][] values) {

		// Names of the dimensions on rows or columns; row-0 cell text is matched against them
		// exactly, case included.
		HashSet dimSet = new HashSet();
		for (Iterator dimIterator = dims.iterator(); dimIterator.hasNext();) {

			Dimension dimension = (Dimension) dimIterator.next();
			UsageType usageType = dimension.getUsage();
			if (!(usageType instanceof POV)) {
				dimSet.add(dimension.getName());
			}
		}

		// When the grid is empty, or the first row has two cells or fewer, the result is a 2x2
		// array whose entries all stay null. Otherwise it has two columns and the input's rows.
		EssGValue[][] newValues = new EssGValue[][] { { null, null },
				{ null, null } };

		if (values.length > 0 && values[0].length > 2) {
			newValues = new EssGValue[values.length][2];
			newValues[0][0] = values[0][0];
			newValues[1][0] = values[1][0];

			// k is the next output column; each column whose header names a grid dimension is
			// copied into it for every row.
			int k = 1;
			for (int i = 1; i < values[0].length; i++) {
				String value = values[0][i].getValue().toString();
				if (dimSet.contains(value)) {
					for (int j = 0; j < values.length; j++) {
						newValues[j][k] = values[j][i];
					}

					k++;
				}
			}
		}

		return newValues;
	}

	// member cell types
	protected static boolean isMember(int cellType)
	{
		// getStartRowFromEssGrid, getStartColFromEssGrid and getEssGridWithoutPOVs use this test
		// to find where the labels start.
		return (((cellType == 10) ||
				(cellType == 19) ||
				(cellType == 22) ||
				(cellType == 23)));
	}

	/**
	 * Compares two names under the outline's case rule; str1 must not be null.
	 */
	public static boolean equals(boolean outlineCaseSensitive, String str1, String str2) {
		return outlineCaseSensitive ? str1.equals(str2) : str1.equalsIgnoreCase(str2);
	}
	
	/**
	 * Takes a server result whose row 0 carries POV members and writes those members back into the
	 * POV dimensions of other, so that grid's POV values follow what the server returned. Row 0 is
	 * rebuilt from its non-POV members only, it is dropped when none remain, and the width is cut
	 * to the last column that holds data. A result with fewer than three rows, or with a first
	 * column of only missing cells, throws INVALID_GRID.
	 */
	private static EssGValue[][] getEssGridWithoutPOVs(IProvider provider,
			String applicationName, String aliasTableName, EssGValue[][] values, Grid other)
			throws EssException {

		if (values.length < 3) {
			throw new EssException(INVALID_GRID_KEY, EssGlobalStrings.NOARGS, 4, 5);
		}
		
		// The POV dimensions of the client grid; matching entries are updated in place, so other
		// is changed as a side effect.
		Dimension[] povDimensions = other.getDimensionsOfUsageType((short) 0);

		EssGValue[] row0 = new EssGValue[values[0].length];

		// i is the next free column of the new first row, colFlag marks non-POV members found
		int i = 0;
		int colFlag = 0;

		// Cells before the first member stay blank in the rebuilt row, so members keep their
		// offset from column 0; later non-POV members are packed leftward from that offset.
		for (int j = 0; j < values[0].length; j++) {
			if (!isMember(values[0][j].getCellTypebyValue())) {
				continue;
			} else {
				if (i == 0) {
					i = j;
					for(int p =0; p<i; p++) {
						try {
							row0[p] = new EssGValue(EssDatatype.BLANK);
						} catch (Exception ex) {
							EssLogger.writeException(ex);
						}
					}
				}
			}

			String memberName = (String) values[0][j].getValue();
			
			boolean nonUniqueName = false;
			String nonUniqueParent = null;
			// Type 23 cells hold a key and a name joined by the separator. Only the name part is
			// queried, and when it has no '[' the key becomes the member's szMember so that
			// getDescription can show it.
			if (values[0][j].getCellTypebyValue() == 23) {
				String[] nonUniqueNameArr = splitNonUnique(memberName);
				memberName = nonUniqueNameArr[1];
				
				if ((nonUniqueNameArr[1] != null) && (nonUniqueNameArr[1].indexOf('[') < 0)) {
					nonUniqueName = true;
					nonUniqueParent = nonUniqueNameArr[0];
				}
				nonUniqueNameArr = null;
			}

			// A member not found in the outline is tried as a DTS member and renamed to its alias
			// through GridLogic.getDTSAlias. A member found by neither lookup throws INVALID_POV,
			// naming the alias table or "none".
			EssMemberProperties member = provider.queryMember(applicationName, memberName, aliasTableName);
			if (member == null) {
				member = provider.queryDTSMember(applicationName, memberName, aliasTableName);
				if (member == null) {
					throw new EssException(INVALID_POV_KEY,
						new Object[] { memberName,
								aliasTableName == null ? ALIAS_NONE : aliasTableName}, 4, 5);
				}
				memberName = GridLogic.getDTSAlias(provider, applicationName, member, aliasTableName, aliasTableName);
			} else if (nonUniqueName) {
				member.fNonUniqueName = true;
				if (nonUniqueParent != null) member.szMember = nonUniqueParent;
			}
			
			String dim = member.szDimName;
			
			// With an alias table in use, the dimension name is replaced by its default alias, or
			// by its unique name when it has no alias, so that it compares with the POV names the
			// client shows. A lookup error keeps the plain name.
			if ((aliasTableName != null) && !aliasTableName.equals(ALIAS_NONE)) {
				String alias = null;
				try {
					EssMemberProperties aliasMember = provider.queryMember(applicationName, dim, aliasTableName);
					if (aliasMember != null) {
						if ((aliasMember.defaultAlias != null) && (aliasMember.defaultAlias.length() > 0)) {
							alias = aliasMember.defaultAlias;
						} else {
							alias = aliasMember.szUniqueName;
						}
						dim = alias;
					}
				} catch (EssException ex) {
				}
			}

			boolean isPOV = false;

			// A member counts as POV when its dimension equals a POV dimension's current POV value
			// or its name, under the outline's case rule; the first match wins.
			if (memberName != null) {
				boolean outlineCaseSensitive = provider.isOutlineCaseSensitive(applicationName);
				for (int k = 0; k < povDimensions.length; k++) {
					Dimension dimension = povDimensions[k];
					if ((dimension == null) || !(equals(outlineCaseSensitive, dim, dimension.getPov()) || equals(outlineCaseSensitive, dim, dimension.getName()))) {
						continue;
					}
					isPOV = true;

					UsageType usageType = dimension.getUsage();
					if (usageType instanceof POV) {
						POV pov = (POV) usageType;
						// Writes the server's member back as the POV value; for non-unique members
						// the display is refreshed as well.
						pov.setValue(memberName);
						if ((member != null) && member.fNonUniqueName) {
							dimension.setDisplay(getDescription(member, aliasTableName));
						}
					}

					break;
				}
			}
			
			// Non-POV members keep their cell and are placed in the next free slot.
			if(!isPOV) {
				row0[i++] = values[0][j];
				// Remember that some columns are found!
				if (colFlag == 0)
					colFlag = 1;
			}
		}

		// If any columns found then replace the old row0.
		if (colFlag != 0) {
			// The slots after the last kept member are padded with blanks so the row keeps its
			// original width.
			for(int p = i; p<row0.length; p++) {
				try { 
					row0[p] = new EssGValue(EssDatatype.BLANK);
				} catch (Exception ex) {
					EssLogger.writeException(ex);
				}
			}
			values[0] = row0;
		}
		
		EssGValue[][] newValues = null;
		
		// the first row is dropped when it holds no non-POV members
		int start = 0;

		// With no non-POV member in row 0, the copy starts at row 1, and the end column is
		// measured from row 1 on.
		if (colFlag == 0) {
			newValues = new EssGValue[values.length - 1][getEndColFromEssGrid(values, 1)];
			start = 1;
		} else {
			newValues = new EssGValue[values.length][getEndColFromEssGrid(
					values, 0)];
		}

		// Copies row by row up to the measured end column; the columns past it hold only missing
		// cells and are cut.
		for (int j = start; j < values.length; j++) {
			for (int k = 0; k < newValues[0].length; k++) {
				newValues[j - start][k] = values[j][k];
			}
		}
		values = null;

		// reject a grid whose first column holds only missing cells
		boolean isThisSomejunkData = true;
		for (int j = 0; j < newValues.length; j++) {
			EssGValue checkRow = newValues[j][0];
			// Null cells are skipped, so a first column made entirely of nulls also counts as junk
			// and throws.
			if ((checkRow != null))
				isThisSomejunkData &= (newValues[j][0].getCellTypebyValue() == 4);
		}

		if (isThisSomejunkData) {
			throw new EssException(INVALID_GRID_KEY, EssGlobalStrings.NOARGS, 4, 5);

		}

		return newValues;
	}

	/**
	 * Retrieves the server's default grid by passing a null grid, strips the POV columns using the
	 * dimension names already placed by retrieveDefaultDimensions, and appends the result as a new
	 * slice of grid. retrieveDefaultDimensions must run first so that grid.getDims() holds the row
	 * and column dimensions.
	 */
	public static void retrieveDefaultSlices(IProvider provider,
			DefaultGrid defaultGrid, Grid grid) throws EssException {

		String sessionId = defaultGrid.getSessionID();

		EssGGridOption option = getEssGOptionFromPreference(defaultGrid
				.getPreferences());
		grid.getSlices();
		// Only the first array of the result is used; an empty result leaves grid without a new
		// slice.
		ArrayList list = provider.retrieve(sessionId, (EssGValue[][]) null, 0L, option);
		if (list.size() > 0) {

			EssGValue[][] values = (EssGValue[][]) list.get(0);
			getGridFromEssGValue(provider, sessionId,
					getDefaultEssGridWithoutPOVs(grid.getDims(), values), grid);
		}
	}

	/**
	 * Writes one member cell per POV dimension into row 0 from columnIndex rightwards, tagged with
	 * the dimension's name and id. The dimension named commonDimName is not written: it is moved
	 * to Row or Column usage at rowIndex and its display cleared, which is how POVToGrid turns a
	 * POV into a grid dimension.
	 */
	private static void addPOVsToEssGrid(EssGValue[][] newValues,
			Dimension[] povDims, int columnIndex, String commonDimName,
			boolean column, int rowIndex) {
		int dimIndex = columnIndex;
		int removed = 0;
		EssGValue firstPOV = null;
		for (int i = 0; i < povDims.length; i++) {
			if (!povDims[i].getName().equals(commonDimName)) {
				EssGValue member = new EssGValue(null, povDims[i].getPov(),
						EssDatatype.MEMBER);
				member.setDimName(povDims[i].getName());
				member.setDimId(povDims[i].getIdEx());
				newValues[0][dimIndex] = member;
				dimIndex++;
				if (removed == 0) {
					firstPOV = member;
				}
				removed++;
			} else {
				// The usage matches the line addMembersToEssGrid filled for the moved dimension:
				// Row usage when members were appended as a header row, Column usage when they
				// were appended as a label column.
				if (column) {
					povDims[i].setUsage(new Row(rowIndex));
				} else {
					povDims[i].setUsage(new Column(rowIndex));
				}
				povDims[i].setDisplay(null);
			}
		}
		
		// With exactly one POV member written and no moved dimension, that member is copied into
		// every cell of row 0 from columnIndex to the end, not only into its own slot.
		if((commonDimName == null) && removed == 1) {
			getStartRowFromEssGrid(newValues);
			for (int j = columnIndex; j < newValues[0].length; j++) { 
				newValues[0][j] = firstPOV;
			}
		}
	}

	/**
	 * Used by getEssGrid: every POV is written to row 0 and none is moved.
	 */
	private static void addPOVsToEssGrid(EssGValue[][] newValues,
			Dimension[] povDims, int columnIndex) {
		addPOVsToEssGrid(newValues, povDims, columnIndex, null, true, 0);
	}

	/**
	 * Lays the slice out again with a new dimension's members inserted. When positive is true, the
	 * data columns are repeated once per selected member and a new header row at rowOffset + 1
	 * names the member over each copy; otherwise the data rows are repeated and a new label column
	 * at rowOffset names the member beside each copy. Existing header rows or label columns are
	 * copied into each block, shifted past the inserted line.
	 */
	private static void addMembersToEssGrid(EssGValue[][] newValues,
			Grid oldSlice, Slice slice, String commonDimName,
			String[] selectedMembers, int columnIndex, int rowIndex,
			boolean positive, int rowOffset) {
		if (positive) {
			// size is the number of data columns per block; member i covers columns i*size +
			// columnIndex up to, but not including, (i+1)*size + columnIndex. Example: 4 columns,
			// columnIndex 1 and two members give size 3, with member 0 over columns 1 to 3 and
			// member 1 over columns 4 to 6.
			int size = slice.getCols() - columnIndex;
			Dimension[] srcDims = oldSlice
					.getDimensionsOfUsageType((short) 1);
			
			for (int i = 0; i < selectedMembers.length; i++) {
				EssGValue rowMember = new EssGValue(null, selectedMembers[i],
						EssDatatype.MEMBER);
				int first = i * size + columnIndex;
				int last = i * size + size + columnIndex;
				for (int j = first; j < last; j++) {
					newValues[rowOffset + 1][j] = rowMember;
				}
				for (int j = 0; j < srcDims.length; j++) {
					if ((srcDims[j].getUsage() instanceof Row)) {
						Row rowDim = (Row) srcDims[j].getUsage();
						for (int k = 0; k < size; k++) {
							EssGValue value = getEssGValue(0,
									slice.getVals()[rowDim.getIntValue()][k
											+ columnIndex],
									slice.getTypes()[rowDim.getIntValue()][k
											+ columnIndex]);
							int rowDimIndex = rowDim.getIntValue();
							// Header rows above the insertion point move down one for the POV row
							// at index 0; those at or below it move down two, which leaves the new
							// row free.
							if (rowDimIndex < rowOffset) {
								newValues[1 + rowDimIndex][i * size
										+ columnIndex + k] = value;
							} else {
								newValues[2 + rowDimIndex][i * size
										+ columnIndex + k] = value;
							}
						}
					}
				}
			}

			// Copies the label columns for every data row. The caller already advanced rowIndex,
			// so slice row k + rowIndex - 1 lands on grid row k + rowIndex + 1: one row down for
			// the POV row and one more for the new header row.
			size = slice.getRows() - rowIndex + 1;
			srcDims = oldSlice.getDimensionsOfUsageType((short) 2);
			for (int j = 0; j < srcDims.length; j++) {
				if ((srcDims[j].getUsage() instanceof Column)) {
					Column colDim = (Column) srcDims[j].getUsage();
					for (int k = 0; k < size; k++) {
						EssGValue value = getEssGValue(
								0,
								slice.getVals()[k + rowIndex - 1][colDim
										.getIntValue()],
								slice.getTypes()[k + rowIndex - 1][colDim
										.getIntValue()]);
						newValues[k + rowIndex + 1][colDim.getIntValue()] = value;
					}
				}
			}
		} else {
			// Mirror case: size is the number of data rows per block, and member i labels grid
			// rows from i*size + rowIndex + 1 onwards, where the +1 accounts for the POV row.
			int size = slice.getRows() - rowIndex;
			Dimension[] srcDims = oldSlice
					.getDimensionsOfUsageType((short) 2);
			for (int i = 0; i < selectedMembers.length; i++) {
				EssGValue colMember = new EssGValue(null, selectedMembers[i],
						EssDatatype.MEMBER);
				colMember.setDimName(commonDimName);

				int first = i * size + rowIndex + 1;
				int last = i * size + size + rowIndex + 1;
				for (int j = first; j < last; j++) {
					newValues[j][rowOffset] = colMember;
				}
				for (int j = 0; j < srcDims.length; j++) {
					if ((srcDims[j].getUsage() instanceof Column)) {
						Column colDim = (Column) srcDims[j].getUsage();
						for (int k = 0; k < size; k++) {
							EssGValue value = getEssGValue(
									0,
									slice.getVals()[k + rowIndex][colDim
											.getIntValue()],
									slice.getTypes()[k + rowIndex][colDim
											.getIntValue()]);
							int colDimIndex = colDim.getIntValue();
							// Label columns left of the insertion column keep their index; those
							// at or right of it shift one to make room for the member column.
							if (colDimIndex < rowOffset) {
								newValues[i * size + rowIndex + 1 + k][colDimIndex] = value;
							} else {
								newValues[i * size + rowIndex + 1 + k][colDimIndex + 1] = value;
							}
						}
					}
				}
			}

			// Header rows are copied across every column. The caller already advanced columnIndex,
			// so slice column k + columnIndex - 1 moves one to the right, past the inserted
			// column, and each header row moves one down for the POV row.
			size = slice.getCols() - columnIndex + 1;
			srcDims = oldSlice.getDimensionsOfUsageType((short) 1);
			for (int j = 0; j < srcDims.length; j++) {
				if ((srcDims[j].getUsage() instanceof Row)) {
					Row rowDim = (Row) srcDims[j].getUsage();
					for (int k = 0; k < size; k++) {
						EssGValue value = getEssGValue(
								0,
								slice.getVals()[rowDim.getIntValue()][k
										+ columnIndex - 1],
								slice.getTypes()[rowDim.getIntValue()][k
										+ columnIndex - 1]);
						newValues[rowDim.getIntValue() + 1][k + columnIndex] = value;
					}
				}
			}
		}
	}

	/**
	 * Maps a client cell type through CellType.getEssTypeOf and builds a server cell from its
	 * text. Numeric types parse the text and fall back to 0 when it does not parse; type 25
	 * becomes a type 3 cell holding GMT seconds from GridUtil; every other type keeps the value as
	 * given.
	 */
	private static EssGValue getEssGValue(long attribute, Serializable value,
			short cellType) {
		EssGValue essGValue = null;
		
		short essCellType = CellType.getEssTypeOf(cellType);

		switch (essCellType) {
		case 24:
			String string = value.toString();
			essGValue = new EssGValue(attribute, string, essCellType);
			break;
		// member cell types
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 20:
		case 21:
			String memberName = value.toString();
			essGValue = new EssGValue(attribute, memberName, essCellType);
			break;
		case 3:
        {
            String data = value.toString();
            double doubleVal = 0 ;
            try
            {
                if(data.length()>0)
                {
                    doubleVal=Double.valueOf(data).doubleValue();
                }
            }
	        catch(Exception ne)
	            {
	                // non-numeric values stay zero
	            }
            essGValue = new EssGValue(attribute, Double.valueOf(doubleVal), essCellType);
            break;
        }
		case 2:
        {
            // parsed from the string form since the value may not be a Long
            String data = value.toString();
            long longVal = 0 ;
            try
            {
                longVal=Long.valueOf(data).longValue();
            }
	        catch(Exception ne)
	            {
	                // non-numeric values stay zero
	            }
            
            essGValue = new EssGValue(attribute, Long.valueOf(longVal), essCellType);
            break;
        }
		case 25:
        {
            // date text in yyyyMMdd form becomes UTC seconds stored as a numeric cell
            String data = value.toString();
            Double dateVal = new Double(GridUtil.convertStrToUTC(data));
            essGValue = new EssGValue(attribute, dateVal, (short) 3);
            break;
        }
		default:
			essGValue = new EssGValue(attribute, value, essCellType);
			break;
		}

		return essGValue;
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

        // Status text that is null, empty or not a number gives attribute 0.
        long essCellStatus = 0;
        try {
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
    // Only rows 1 to startRow - 2 are filled: row 0 holds POV members and row startRow - 1 is left
    // as it is. Columns run up to the last non-missing one below row 0. Example: a row [Q1, "",
    // "", Q2, ""] from startCol 0 becomes [Q1, Q1, Q1, Q2, Q2].
    for (int row = 1, endRow = startRow - 1, endCol = getEndColFromEssGrid(values, 1); row < endRow; row++) {
      e = values[row];
      repeatedEssGValue = e[startCol];
      for (int col = startCol; col < endCol; col++) {
        // A blank cell takes the nearest non-blank cell to its left, and a non-blank cell becomes
        // the new value to repeat; the same object is shared, not copied.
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
    // One extra row on top holds the POV members.
    int row = slice.getRows() + 1;
    // wide enough for the slice and for the POV members
    int sCol = startCol + povs.length;

    int col = slice.getCols() > sCol ? slice.getCols() : sCol;

    // Example: a 3 x 4 slice with startCol 1 and three POVs gives sCol 4 and a 4 x 4 array; the
    // slice fills rows 1 to 3, and the POV members go into row 0 from column 1.
    EssGValue[][] ralnetiaGrid = new EssGValue[row][col];
    fillBlank(ralnetiaGrid);

    int r = 1, c = 0;
    addSliceToEssGrid(ralnetiaGrid, slice, r, c);

    addPOVsToEssGrid(ralnetiaGrid, povs, startCol);

    fillRepeatedColMembers(ralnetiaGrid, startCol);
    return ralnetiaGrid;
  }

  /**
   * When a single member is inserted as a header row, the cell at column col of row
   * lastRowColIndex + 1 is repeated into every column up to the slice's column count.
   */
  private static void fillPOVToGridRowCol(EssGValue[][] ralnetiaGrid, Slice slice, int row,
      int col, String[] ordinals, boolean appendRowCol, int lastRowColIndex) {
    if (appendRowCol) {
      if (ordinals != null && ordinals.length == 1) {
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
    // Example with appendRowCol true, a 3 x 4 slice, startCol 1 and two ordinals: row is 4, col is
    // (4 - 1) * 2 + 1 = 7, and the array is 5 x 7, with one row for POVs, one for the new member
    // row and three slice rows.
    int startCol = getStartColFromGrid(grid);
    int row, col;
    int startRow = getStartRowFromGrid(grid);

    if (appendRowCol) {
      startRow++;
      row = slice.getRows() + 1;
      col = (slice.getCols() - startCol) * ordinals.length + startCol;
    } else {
      // Appending a label column moves the data start one column to the right; the header rows
      // stay where they are.
      startCol++;
      row = (slice.getRows() - startRow) * ordinals.length + startRow;
      col = slice.getCols() + 1;
    }
    // The width must still hold every POV member except the one being moved.
    int sCol = startCol + povs.length - 1;
    col = col > sCol ? col : sCol;

    EssGValue[][] ralnetiaGrid = new EssGValue[row + 1][col];
    fillBlank(ralnetiaGrid);

    addMembersToEssGrid(ralnetiaGrid, grid, slice, colName, ordinals, startCol, startRow,
        appendRowCol, lastRowColIndex);

    // shift the rows/cols of the grid to match the added members
    shiftRowColToAddMember(grid, appendRowCol, lastRowColIndex);

    // Runs after the grid's usages were shifted, so the moved dimension's new Row or Column index
    // is not shifted a second time.
    addPOVsToEssGrid(ralnetiaGrid, povs, startCol, colName, appendRowCol, lastRowColIndex);

    fillPOVToGridRowCol(ralnetiaGrid, slice, startRow, startCol, ordinals, appendRowCol,
        lastRowColIndex);
    return ralnetiaGrid;
  }

  /**
   * The same conversion without smart list names.
   */
  public static void populateSlice(final EssGValue[][] ralnetiaGrid, String[][] val,
      short[][] type, String[][] status, String[][] instance, String flags[]) {
    populateSlice(ralnetiaGrid, val, type, status, instance, flags, (String[][]) null);
  }

  /**
   * True when the value holds the separator that splitNonUnique splits on.
   */
  private static boolean matchesNonUnique(final String value) {
    return value.indexOf("\"MBR-KEY-SEP\"") > -1;
  }

  /**
   * Splits a non-unique member value at the separator into key and name, carrying the key's
   * leading spaces over to the name. Example: "  K" + separator + "Name" gives ["  K", "  Name"];
   * without the separator the whole text is the key and the name is empty.
   */
  public static String[] splitNonUnique(final String memberVal) {
    String[] s = new String[2];
    int i = memberVal.indexOf("\"MBR-KEY-SEP\"");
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
      while (j < temp.length() && temp.charAt(j) == ' ') {
        sb.append(' ');
        j++;
      }
      sb.append(s[1]);
      s[1] = sb.toString();
    }
    return s;
  }

  /**
   * Turns server cells into the client's parallel arrays, one entry per cell: value text, client
   * cell type, status text, instance or formatted text, and optionally the smart list name. Null
   * cells become #MISSING with type 4. Any cell of type 23 sets flags[0] to "1", which
   * getGridFromEssGValue stores as the grid type.
   */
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
        // Type 23 values are split into name and key. When the name has no '[' and a key exists,
        // the cell's attributes are set to 10 and celltype is reread from them, so the type and
        // status below are computed from that value rather than from 23.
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
          // Date cells carry GMT seconds as a number and go back to yyyyMMdd text; missing or
          // unparsable values become empty, and insts[j] is not written for this type.
          case 25:
            String dt = "";
            if (!ralnetiaCell.isMissing()) {
              try {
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
        if (celltype == 26) {
          // shared member
          types[j] = 2;
          // 0x10000001 is the value of CELL_ATTRIB_MEANINGLESS.
          stats[j] = String.valueOf(0x10000001);
        } else {
          int cellstatus = ralnetiaCell.getAttributesValue();
          types[j] = CellType.getCellTypeOf((short) celltype);
          // Example: attributes 0x401 on a present cell give 0x200001, written as "2097153". 0x400
          // is the value of CELL_ATTRIB_GLDRILLTHRU, and the XOR clears it because the test has
          // just seen it set.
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
    // Each Slice of grid is rebuilt with its POVs, retrieved again, stripped of its POV row (which
    // updates grid's POV values) and appended to newGrid as a new slice, after any slices newGrid
    // already held. Entries of the slices vector that are not Slice objects are skipped.
    EssGGridOption option = getEssGOptionFromPreference(grid.getPreferences(),
        grid.getPerspectiveType(), grid.getVaPerspectiveList());

    // The POV dimensions are taken once and used for every slice's request; getEssGridWithoutPOVs
    // updates them from each result.
    Dimension[] povs = grid.getDimensionsOfUsageType((short) 0);

    Vector slices = grid.getSlices();
    Iterator iter = slices.iterator();
    Object slice;
    EssGValue[][] outGrids;
    EssGValue[][] newGrids;
    while (iter.hasNext()) {
      slice = iter.next();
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
    // Callers apply this to client ranges because the server grid built by getEssGrid has the POV
    // row above slice row 0; the range is changed in place and returned.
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
    // Each entry is either "row,col,rows,cols" or a single ordinal that
    // GridLogic.getGridIndexForOrdinal turns into a 1 x 1 range. Entries that fail to parse are
    // dropped silently, so the result can be shorter than indx. Example: "2,3,1,1" with adjust
    // gives start row 3 and column 3.
    Vector ret = new Vector();
    EssGDataRange essRange = null;
    int c;
    for (int i = 0; i < indx.length; i++) {
      try {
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
    // Returns null for a non-numeric ordinal or a failed lookup; getFirstMemberEssRange then
    // leaves its result empty.
    EssGDataRange range = null;
    try {
      int index = Integer.parseInt(indx);
      GridIndex grid = GridLogic.getGridIndexForOrdinal(slice.getRows(), slice.getCols(), index);
      range = new EssGDataRange(grid.row, grid.column, 1, 1);
    } catch (Exception e) {
    }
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
    // Attribute dimensions are named the same way POV dimensions are, through getMemberName with
    // the resolved alias table, so the comparison with getName() is exact and case-sensitive.
    String aliasTableName = "";
    String[] aliasTableNames = datasource.listAliasTables(cube);
    aliasTableName = "none";
    try {
      aliasTableName = getAliasTableName(aliasTableNames, sAliasTableName);
    } catch (Exception e) {
    }

    EssMemberProperties[] dimItr = datasource.listDimensions(cube, aliasTableName);
    HashSet attributes = new HashSet();
    int i;
    for (i = 0; i < dimItr.length; i++) {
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

  /**
   * Returns the first row whose column 0 is a member cell, or the row count when there is none;
   * the rows above it are header rows. Every row must have a non-null cell 0.
   */
  private static int getStartRowFromEssGrid(EssGValue[][] ralnetiaGrid) {
    for (int i = 0; i < ralnetiaGrid.length; i++) {
      if (GridPrimitives.isMember(ralnetiaGrid[i][0].getCellTypebyValue())) {
        return i;
      }
    }
    return ralnetiaGrid.length;
  }

  /**
   * Returns properties aligned with memberNames: entry i is the queried member whose unique name
   * or any alias matches name i, ignoring case, or null. Each queried member is stored only under
   * the first name it matches, and a later member that matches the same name replaces the earlier
   * one.
   */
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
    // Example: names ["Jan", "Bogus"] with only Jan found give [Jan's properties, null].
    for (int i = 0; i < mprops.length; i++) {
      Object o = attrHT.get(memberNames[i]);
      mprops[i] = (o == null ? null : (EssMemberProperties) o);
    }
    propItr = null;
    attrHT.clear();
    attrHT = null;
    return mprops;
  }

  /**
   * Unwraps a DTS expression: for each prefix that MDXPrimitives.XTDInfo lists, text of the form
   * prefix(member) yields member with its square braces removed. The first prefix that matches
   * wins, and text matching none is returned unchanged. Spaces just inside the opening parenthesis
   * are dropped; trailing ones stay in the greedy group.
   */
  public static String getMemberFromDTS(String colName) {
    String s = colName;
    Matcher matcher;
    MDXPrimitives.XTDInfo.XTDIterator dtsIterator = new MDXPrimitives.XTDInfo().getXTDIterator();
    while (dtsIterator.hasNext()) {
      String[] info = dtsIterator.nextXTD();
      StringBuffer sb = new StringBuffer("^");
      sb.append(info[0]);
      sb.append("\\( *(.+) *\\)$");
      Pattern pat = Pattern.compile(sb.toString());
      matcher = pat.matcher(colName);
      if (matcher.find()) {
        s = SvUtil.removeSqareBraces(matcher.group(1));
        break;
      }
    }
    return s;
  }

  /**
   * Called by zoomIn to reposition grid's dimensions from a server result. Each grid dimension is
   * indexed by the base dimension name of its outline entry; label cells in the last row, left of
   * the start column, give Column positions, and member cells in the header rows give Row
   * positions to the dimensions they belong to. Ends by requiring at least one Row and one Column
   * usage.
   */
  public static void pivotAttributeBaseDimensionToRow(IProvider datasource, String cube,
      String sAliasTableName, EssGValue[][] ralnetiaGrid, Grid grid) throws EssException,
      SmartViewException {

    int col;
    int startRow;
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
      // Every grid dimension name must be a key of the table from getDimensionsTable; the entry's
      // szDimName becomes the key here.
      attrBaseDimsHT.put(((EssMemberProperties) dims2.get(dims[i].getName())).szDimName, dims[i]);
    }
    dims2.clear();
    String[] colNames = new String[col];
    EssGValue cell;
    int cType;
    String colName;
    for (i = 0; i < col; i++) {
      // DTS wrappers are removed before the query, so a label such as prefix(member) resolves to
      // its base member.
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
          dim.setUsage(new Column(i));
        }
      }
    }
    HashSet uniqueRows = new HashSet();
    // Header cells are scanned right to left, skipping column 0, and their names are collected in
    // a set for one batch query.
    for (i = 0; i < startRow; i++) {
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
          // Properties are indexed by unique name and by non-empty default alias, so header text
          // in either form finds them.
          nameHT.put(prop.szUniqueName, prop);
          if (prop.defaultAlias != null && prop.defaultAlias.length() != 0) {
            nameHT.put(prop.defaultAlias, prop);
          }
        }
      }
    }
    // A dimension found in several header rows ends up with the last row scanned, which is the
    // highest index below startRow.
    for (i = 0; i < startRow; i++) {
      for (int j = ralnetiaGrid[i].length - 1; j > 0; j--) {
        cell = ralnetiaGrid[i][j];
        cType = cell.getCellTypebyValue();
        if (isMember(cType)) {
          colName = cell.getValue().toString();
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
    // Throws SmartViewException when the repositioning left the grid without a Row dimension or
    // without a Column dimension.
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

    // Returns as soon as both kinds have been seen. Otherwise the message key depends on which
    // kind is absent, and each branch logs, builds a localized message and attaches an unlocalized
    // log message.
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


	/**
	 * For each Slice, the POV-bearing server grid and ranges shifted one row down are sent to
	 * provider.zoomIn. The result is stripped of POVs against currentGrid, grid's dimensions are
	 * repositioned by pivotAttributeBaseDimensionToRow, and the result is appended to grid as a
	 * slice.
	 */
	public static void zoomIn(IProvider provider, String svSession, Grid currentGrid, String[] mbrNames, Grid grid)
			throws EssException, SmartViewException {
		EssGGridOption essGOption = getEssGOptionFromPreference(currentGrid.getPreferences(),
				currentGrid.getPerspectiveType(), currentGrid.getVaPerspectiveList());
		Dimension[] usageTypeDims = currentGrid.getDimensionsOfUsageType((short) 0);
		for (Object obj : currentGrid.getSlices()) {
			if (obj instanceof Slice) {
				Slice slice = (Slice) obj;
				EssGValue[][] essGrid = getEssGrid(currentGrid, slice, usageTypeDims);
				EssGDataRange[] essRanges = getEssRanges(slice, mbrNames, true);
				EssGValue[][] essGrid1 = null;
				ArrayList retrieveReturn = null;
				try {
					retrieveReturn = provider.zoomIn(svSession, essGrid, 0, essGOption, essRanges);
				} catch (EssException e) {
					// on native error 1020014 retry once with the first range moved one column right
					if (e.getNativeCode() == 1020014) {
						if (essRanges != null && essRanges[0] != null) {
							essRanges[0].setStartColumn(essRanges[0].getStartColumn() + 1);
							retrieveReturn = provider.zoomIn(svSession, essGrid, 0, essGOption, essRanges);
						} else
							throw e;
					} else
						throw e;
				}
				if (retrieveReturn != null && retrieveReturn.size() > 0) {
					essGrid1 = (EssGValue[][]) retrieveReturn.get(0);
					essGrid1 = getEssGridWithoutPOVs(provider, svSession, essGOption.getOptionAliasTable(), essGrid1,
							currentGrid);
					pivotAttributeBaseDimensionToRow(provider, svSession,
							currentGrid.getPreferences().getAliasTableName(), essGrid1, grid);
					getGridFromEssGValue(provider, svSession, essGrid1, grid);
				}
			}
		}
	}

	/**
	 * Follows the same path as zoomIn, without the retry and without repositioning dimensions; the
	 * result is appended to newGrid.
	 */
	public static void zoomOut(IProvider provider, String svSession, Grid currentGrid, String[] mbrNames,
			Grid newGrid) throws EssException {
		EssGGridOption essGOption = getEssGOptionFromPreference(currentGrid.getPreferences(),
				currentGrid.getPerspectiveType(), currentGrid.getVaPerspectiveList());
		Dimension[] usageTypeDims = currentGrid.getDimensionsOfUsageType((short) 0);
		for (Object obj : currentGrid.getSlices()) {
			if (obj instanceof Slice) {
				Slice slice = (Slice) obj;
				EssGValue[][] essGrid = getEssGrid(currentGrid, slice, usageTypeDims);
				EssGDataRange[] essRanges = getEssRanges(slice, mbrNames, true);
				ArrayList retrieveReturn = provider.zoomOut(svSession, essGrid, 0, essGOption, essRanges);
				EssGValue[][] essGrid1 = null;
				if (retrieveReturn.size() > 0) {
					essGrid1 = (EssGValue[][]) retrieveReturn.get(0);
					essGrid1 = getEssGridWithoutPOVs(provider, svSession, essGOption.getOptionAliasTable(), essGrid1,
							currentGrid);
					getGridFromEssGValue(provider, svSession, essGrid1, newGrid);
				}
			}
		}
	}

	/**
	 * Checks the first row of the grid.
	 * 
	 * @param grid
	 *            the ralnetia grid
	 * @return true if every cell of the first row has cell type 4
	 */
	public static boolean hasNoPOV(EssGValue[][] grid) {
		boolean ret = true;
		for (int i = 0; i < grid[0].length; i++) {
			ret &= (grid[0][i].getCellTypebyValue() == 4);
		}
		return ret;
	}

	// swaps the source and destination cells and retrieves the grid again
	private static ArrayList switchColumnLayers(IProvider provider, String svSession, EssGValue[][] grid, long depth,
			EssGGridOption option, EssGDataRange source, EssGDataRange dest) throws EssException {
		// Only the start cells of the two ranges are exchanged, in place, before the grid is
		// retrieved again.
		EssGValue temp = grid[(int) source.rowStart][(int) source.columnStart];
		grid[(int) source.rowStart][(int) source.columnStart] = grid[(int) dest.rowStart][(int) dest.columnStart];
		grid[(int) dest.rowStart][(int) dest.columnStart] = temp;
		return provider.retrieve(svSession, grid, depth, option);
	}

	// Builds a grid one row longer and one column narrower: the source column
	// is dropped and every row from row 1 on is moved one row down.
	private static ArrayList pivotRowToFirstColumn(IProvider provider, String svSession, EssGValue[][] grid, long depth,
			EssGGridOption option, EssGDataRange source, EssGDataRange dest) throws EssException {
		// Example: a 4 x 5 grid becomes 5 x 4. Rows 1 to 3 move to rows 2 to 4 without the source
		// column, and the new rows 0 and 1 stay blank except for the one cell taken from the
		// source column.
		EssGValue[][] essGrid = new EssGValue[grid.length + 1][grid[0].length - 1];
		fillBlank(essGrid);
		for (int i = 1; i < grid.length; i++) {
			// copy row<i> to row<i+1>, but in 2 steps
			// first copy left part of old row
			System.arraycopy(grid[i], 0, essGrid[i + 1], 0, (int) source.columnStart);
			// then copy the right part of old row
			System.arraycopy(grid[i], (int) source.columnStart + 1, essGrid[i + 1], (int) source.columnStart,
					grid[i].length - (int) source.columnStart - 1);
		}
		// finally put the source cell of the last row one column left of the
		// destination
		essGrid[(int) dest.rowStart][(int) dest.columnStart - 1] = grid[grid.length - 1][(int) source.columnStart];
		return provider.retrieve(svSession, essGrid, depth, option);
	}

	/**
	 * For each Slice, finds the dimension on the given layer, turns the client positions of the
	 * pivot source and destination into server ranges one row down, and asks the provider to
	 * pivot. When the grid had no POV row, the header rows may be rebuilt (see below). The result
	 * is stripped of POVs, the client usages are renumbered by reformatPivotDim, and the result is
	 * appended to pivotedGrid. searchMbrName carries the pivot type, such as "col2row", and
	 * baseMbrName the target layer.
	 */
	public static void pivotGrid(IProvider provider, String svSession, String searchMbrName, String[] selMbrNames,
			String baseMbrName, Grid currentGrid, Grid pivotedGrid) throws EssException {

		ArrayList retrieveReturn;
		EssGValue[][] essGrid;
		EssGGridOption essGOption = getEssGOptionFromPreference(currentGrid.getPreferences(),
				currentGrid.getPerspectiveType(), currentGrid.getVaPerspectiveList());
		Dimension[] usageTypeDims = currentGrid.getDimensionsOfUsageType((short) 0);
		for (Object obj : currentGrid.getSlices()) {
			if (obj instanceof Slice) {
				Slice slice = (Slice) obj;
				essGrid = getEssGrid(currentGrid, slice, usageTypeDims);
				retrieveReturn = null;
				// selMbrNames[0] is the layer index of the dimension being pivoted; a non-numeric
				// value throws NumberFormatException.
				Dimension searchDim = getPivotDimension(currentGrid, searchMbrName, selMbrNames[0], svSession);
				EssGDataRange source = getPivotStartRange(searchDim, slice, searchMbrName, svSession);
				EssGDataRange dest = getPivotEndRange(slice, searchMbrName, baseMbrName, svSession);
				// Both client positions move down one row because row 0 of essGrid holds the POVs.
				source = adjustEssGDataRange(source);
				dest = adjustEssGDataRange(dest);
				retrieveReturn = new ArrayList();
				retrieveReturn = provider.pivot(svSession, essGrid, 0, essGOption, source, dest);
				if (retrieveReturn.size() > 0) {
					EssGValue[][] resultGrid = (EssGValue[][]) retrieveReturn.get(0);
					// if the first two header cells of row 1 are members of two
					// different dimensions, rebuild the two header rows over the
					// data columns of the last row
					if (hasNoPOV(essGrid) && resultGrid.length > 2) {
						EssGValue[] row = resultGrid[1];
						int col = 0;
						// skip the leading blank cells
						while (col < row.length && row[col].getValue().toString().length() == 0) {
							col++;
						}
						EssGValue pivot = row[col];
						String pivotMbr = pivot.getValue().toString();
						EssGValue base = null;
						String baseMbr = "";
						boolean swapped = false;
						if (col + 1 < row.length) {
							base = row[col + 1];
							baseMbr = base.getValue().toString();
							if (!baseMbr.equals(pivotMbr)) {
								swapped = true;
							}
						}
						// a third member right after them means no swap
						if (swapped && col + 2 < row.length && row[col + 2].getValue().toString().length() > 0) {
							swapped = false;
						}
						if (swapped) {
							String[] mbrs = new String[2];
							mbrs[0] = pivotMbr;
							mbrs[1] = baseMbr;
							// Any lookup error, or a result that does not have exactly two
							// entries, cancels the rebuild.
							try {
								EssMemberProperties[] ret = provider.queryMembers(svSession, mbrs,
										essGOption.getOptionAliasTable());
								if (ret.length == 2) {
									// if they are from 2 different dims,
									// swapped=true otherwise false
									swapped = !ret[0].szDimName.equals(ret[1].szDimName);
								} else {
									swapped = false;
								}
							} catch (EssException e) {
								swapped = false;
							}
						}

						if (swapped) {
							// Data columns are measured on the last result row alone, from its
							// first non-label column to its last non-missing one. Rows 0 and 1 are
							// blanked, then row 0 gets the first member and row 1 the second
							// across that span.
							EssGValue[][] selGrid = new EssGValue[1][];
							selGrid[0] = resultGrid[resultGrid.length - 1];
							int startCol = getStartColFromEssGrid(selGrid);
							int endCol = getEndColFromEssGrid(selGrid, 0);

							for (int i = 0; i < 2; i++) {
								for (int j = 0; j < resultGrid[i].length; j++) {
									resultGrid[i][j] = EssGValue.BLANK;
								}
							}

							// now fill the category
							for (int i = startCol; i < endCol; i++) {
								resultGrid[0][i] = pivot;
							}
							// now fill the base value
							for (int i = startCol; i < endCol; i++) {
								row[i] = base;
							}
						}
					}
					resultGrid = getEssGridWithoutPOVs(provider, svSession, essGOption.getOptionAliasTable(),
							resultGrid, currentGrid);

					// Renumbers currentGrid's Row and Column usages for the pivot type and target
					// layer; it runs once for every slice.
					reformatPivotDim(currentGrid, searchDim, searchMbrName, baseMbrName);
					getGridFromEssGValue(provider, svSession, resultGrid, pivotedGrid);
				}
			}
		}
	}

	/**
	 * Moves the POV dimension named newPOVMbr onto the grid. searchMbrName is the row or column
	 * index it goes to (0 when it is not numeric), type "col" inserts a header row and any other
	 * type a label column, and dims lists the members to lay out. Each Slice is rebuilt with
	 * getEssGridPlusMbr, retrieved, stripped of POVs and appended to pivotedGrid.
	 */
	public static void POVToGrid(IProvider provider, String svSession, String searchMbrName, String newPOVMbr,
			String type, String[] dims, Grid currentGrid, Grid pivotedGrid) throws EssException {
		EssGGridOption essGOption = getEssGOptionFromPreference(currentGrid.getPreferences(),
				currentGrid.getPerspectiveType(), currentGrid.getVaPerspectiveList());
		Dimension[] usageTypeDims = currentGrid.getDimensionsOfUsageType((short) 0);
		for (Object obj : currentGrid.getSlices()) {
			if (obj instanceof Slice) {
				Slice slice = (Slice) obj;
				EssGValue[][] essGrid = null;
				int index = 0;
				try {
					index = Integer.parseInt(searchMbrName);
				} catch (NumberFormatException e) {
				}
				if (type.equalsIgnoreCase("col"))
					essGrid = getEssGridPlusMbr(currentGrid, slice, usageTypeDims, newPOVMbr, dims, true, index);
				else
					essGrid = getEssGridPlusMbr(currentGrid, slice, usageTypeDims, newPOVMbr, dims, false, index);
				ArrayList retrieveReturn = provider.retrieve(svSession, essGrid, 0, essGOption);
				EssGValue[][] essGrid1 = null;
				if (retrieveReturn.size() > 0) {
					essGrid1 = (EssGValue[][]) retrieveReturn.get(0);
					essGrid1 = getEssGridWithoutPOVs(provider, svSession, essGOption.getOptionAliasTable(), essGrid1,
							currentGrid);
					getGridFromEssGValue(provider, svSession, essGrid1, pivotedGrid);
				}
			}
		}
	}

	/**
	 * Adds each returned member under its unique name and, when it has one, its default alias; a
	 * later entry overwrites an earlier one with the same key.
	 */
	private static void insertMemberProperties(IProvider provider, String svSession, String[] mbrs, String alias,
			Hashtable mbrsProperties) throws EssException {
		EssMemberProperties[] ret = provider.queryMembers(svSession, mbrs, alias);
		if (ret != null) {
			for (int len = 0; len < ret.length; len++) {
				EssMemberProperties mbrProp = ret[len];
				mbrsProperties.put(mbrProp.szUniqueName, mbrProp);
				if (mbrProp.defaultAlias != null && mbrProp.defaultAlias.length() != 0) {
					mbrsProperties.put(mbrProp.defaultAlias, mbrProp);
				}
			}
		}
	}

	/**
	 * Moves a grid dimension back to the POV. The dimension is found from the clicked cell's row
	 * or column, provider.keepOnly gets the range of the first member cell on that line, and that
	 * row or column is removed from the result. The dimension becomes a POV whose value is the
	 * member at the clicked cell. gridToPOVOut receives the new grid, the dimension name, every
	 * member found on that line with its display name, and the selected member.
	 */
	public static void GridToPOV(IProvider provider, String svSession, String searchMbrName, Grid currentGrid,
			GridToPOVOut gridToPOVOut) throws EssException {
		EssGGridOption essGOption = getEssGOptionFromPreference(currentGrid.getPreferences(),
				currentGrid.getPerspectiveType(), currentGrid.getVaPerspectiveList());
		// Both selection options are forced off for the keep-only call, whatever the preferences
		// say.
		essGOption.setOptionSelOnly(Boolean.valueOf(false));
		essGOption.setOptionSelGroup(Boolean.valueOf(false));
		// The output grid takes cube, dimensions, preferences and perspectives from currentGrid,
		// but none of its slices.
		Grid grid = new Grid();
		grid.setCube(currentGrid.getCube());
		grid.setDims(currentGrid.getDims());
		grid.setPreferences(currentGrid.getPreferences());
		grid.setPerspectiveType(currentGrid.getPerspectiveType());
		grid.setVaPerspectiveList(currentGrid.getVaPerspectiveList());
		Dimension[] usageTypeDims = currentGrid.getDimensionsOfUsageType((short) 0);
		for (Object obj : currentGrid.getSlices()) {
			if (obj instanceof Slice) {
				Slice slice = (Slice) obj;
				EssGValue[][] essGrid = getEssGrid(currentGrid, slice, usageTypeDims);
				// get dimension and member names to remove
				Object[] tmp = getFirstMemberEssRange(currentGrid, slice, searchMbrName, svSession);
				// All five slots must be filled. getFirstMemberEssRange leaves them null when the
				// range does not parse or matches no dimension, and then nothing is sent for that
				// slice.
				if (tmp.length == 5 && tmp[0] != null && tmp[1] != null && tmp[2] != null && tmp[3] != null
						&& tmp[4] != null) {
					EssGDataRange[] essRanges = (EssGDataRange[]) tmp[1];
					for (int i = 0; i < essRanges.length; i++) {
						EssGDataRange source = adjustEssGDataRange(essRanges[i]);
						essRanges[i] = source;
					}
					ArrayList retrieveReturn = provider.keepOnly(svSession, essGrid, 0, essGOption, essRanges);
					if (retrieveReturn.size() > 0) {
						Dimension dim = (Dimension) tmp[0];
						String dimName = (String) tmp[2];
						String[] mbrNames = (String[]) tmp[3];
						EssGValue[][] essGrid1 = (EssGValue[][]) retrieveReturn.get(0);
						String alias = currentGrid.getPreferences().getAliasTableName();
						// members of the form [Dim].[Mbr] are queried one by one
						Hashtable mbrsProperties = new Hashtable();
						for (int idx = 0; idx < mbrNames.length; idx++) {
							if (mbrNames[idx].matches("\\[.*\\](\\.\\[.*\\])+")) {
								EssMemberProperties prop = provider.queryMember(svSession, mbrNames[idx], alias);
								if (prop != null)
									mbrsProperties.put(mbrNames[idx], prop);
							}
						}
						// query all members in batches of 200, then the rest
						int bcount = mbrNames.length / 200;
						String[] qr = new String[200];
						for (int bsize = 0; bsize < bcount; bsize++) {
							int offset = 200 * bsize;
							for (int idx = 0; idx < 200; idx++)
								qr[idx] = mbrNames[idx + offset];
							insertMemberProperties(provider, svSession, qr, alias, mbrsProperties);
						}
						// Example: 450 names give two full batches and a remainder of 50; with
						// exactly 400, the remainder array is empty and is still queried.
						int offset = bcount * 200;
						qr = new String[mbrNames.length - offset];
						for (int idx = offset; idx < mbrNames.length; idx++)
							qr[idx - offset] = mbrNames[idx];
						insertMemberProperties(provider, svSession, qr, alias, mbrsProperties);

						essGrid1 = getEssGridWithoutPOVs(provider, svSession, essGOption.getOptionAliasTable(),
								essGrid1, currentGrid);
						// removeDimension drops the dimension's row or column and gives it POV
						// usage with dimName as the value, so tmp[2], the member at the clicked
						// cell, becomes the POV member.
						essGrid1 = removeDimension(essGrid1, currentGrid, dim, dimName);
						// The display follows the alias table: the default alias when an alias
						// table is in use and the alias is set, otherwise szMember.
						if (dimName != null && dimName.length() > 0) {
							Object propObject = mbrsProperties.get(dimName);
							if (propObject != null) {
								EssMemberProperties mbrProp = (EssMemberProperties) propObject;
								if (alias != null && !alias.equals("none") && mbrProp.defaultAlias != null
										&& mbrProp.defaultAlias.length() != 0)
									dim.setDisplay(mbrProp.defaultAlias);
								else
									dim.setDisplay(mbrProp.szMember);
							}
						}
						getGridFromEssGValue(provider, svSession, essGrid1, grid);
						gridToPOVOut.setDim(dim.getName());
						gridToPOVOut.setMbrs(SvUtil.getSeperatedString(mbrNames));
						// get member display name
						String[] descs = new String[mbrNames.length];
						for (int idx = 0; idx < mbrNames.length; idx++) {
							Object propObject = mbrsProperties.get(mbrNames[idx]);
							if (propObject != null) {
								EssMemberProperties mbrProp = (EssMemberProperties) propObject;
								if (alias != null && !alias.equals("none") && mbrProp.defaultAlias != null
										&& mbrProp.defaultAlias.length() != 0)
									descs[idx] = mbrProp.defaultAlias;
								else
									descs[idx] = mbrProp.szMember;
							} else
								descs[idx] = "";
						}
						gridToPOVOut.setDescs(SvUtil.getSeperatedString(descs));
						gridToPOVOut.setSelectedMbr(dimName);
					}
				}
			}
		}
		gridToPOVOut.setGrid(grid);
	}

	/**
	 * Passes no perspective type or list, so no perspectives are set.
	 */
	public static EssGGridOption getEssGOptionFromPreference(Preference oPref) {
		return getEssGOptionFromPreference(oPref, null, null);
	}

	// oPov may be null, then no perspectives are set
	public static EssGGridOption getEssGOptionFromPreference(Preference oPref, String perspectiveType, Vector oPov) {
		// Builds server grid options from the preferences. The indent falls back to 3 when the
		// preference is not a number, and the alias table is set only for a name other than null
		// or "none". perspectiveType must not be null when oPov is given, because it is compared
		// for every perspective.
		EssGGridOption essGOption = new EssGGridOption();
		essGOption.setOptionDisplayUnknownMbrs(true);
		// Without a row suppression preference, the missing and zero suppression options keep
		// EssGGridOption's defaults.
		RowSuppression rs = oPref.getRowSuppress();
		if (rs != null) {
			essGOption.setOptionSupressMissing(GridLogic.getBooleanValueOf(rs.getMissing()));
			essGOption.setOptionSupressZeros(GridLogic.getBooleanValueOf(rs.getZero()));
		}
		essGOption.setOptionIncludeSelection(GridLogic.getBooleanValueOf(oPref.getIncludeSelect()));
		// Data-less navigation is the inverse of the navigate preference.
		essGOption.setOptionDataLess(!GridLogic.getBooleanValueOf(oPref.getNavigate()));
		essGOption.setOptionSelOnly(GridLogic.getBooleanValueOf(oPref.getWithinSelectedGroup()));
		essGOption.setOptionRepeatMemberNames(Boolean.TRUE);
		essGOption.setOptionSelGroup(GridLogic.getBooleanValueOf(oPref.getRemoveUnSelectedGroup()));
		essGOption.setOptionDrillLevel(DrillType.getDrillLevelOf(oPref.getZoomIn().getMode()));
		String aliasTable = oPref.getAliasTableName();
		if (aliasTable != null && !aliasTable.equals("none")) {
			essGOption.setOptionAliasNames(Boolean.TRUE);
			essGOption.setOptionAliasTable(oPref.getAliasTableName());
		} else {
			essGOption.setOptionAliasNames(Boolean.FALSE);
			essGOption.setOptionAliasTable(null);
		}
		Short indentValue = new Short((short) 3);
		try {
			indentValue = Short.valueOf(oPref.getIndent());
		} catch (NumberFormatException e) {
		}
		essGOption.setOptionIndent(indentValue);
		essGOption.setOptionDrillThruURL(Boolean.TRUE);
		essGOption.setOptionProcessMissing(Boolean.TRUE);
		if (oPov != null) {
			EssGGridOption.Perspective[] perspectives = new EssGGridOption.Perspective[oPov.size()];
			for (int i = 0; i < oPov.size(); ++i) {
				VAPerspective oVAPerspective = (VAPerspective) oPov.get(i);
				String vaName = oVAPerspective.getVaName();
				String[] vaMemberList = oVAPerspective.getAssocIndepMbrList();
				// quoted member names as ("m1","m2",...)
				StringBuffer mbrNames = null;
				if (vaMemberList != null && vaMemberList.length > 0) {
					mbrNames = new StringBuffer();
					int firstMbr = 0;
					for (int ii = 0; ii < vaMemberList.length; ++ii) {
						if (vaMemberList[ii] != null && vaMemberList[ii].length() > 0) {
							mbrNames.append("\"" + vaMemberList[ii] + "\",");
						}
					}
					// Example: members a and b give ("a","b"): the trailing comma becomes ')' and
					// '(' is put in front. Null or empty entries are skipped, so a list made only
					// of those leaves an empty buffer.
					if (mbrNames.length() > 0) {
						mbrNames.insert(0, "(");
						int myIndex = mbrNames.length();
						mbrNames.replace(myIndex - 1, myIndex, ")");
					}
				}
				// The null-member flag is 0 only for a perspective type other than "Reality" with
				// at least one listed member; otherwise it is 1, and the member text can be null.
				short nullMbr = (!perspectiveType.equalsIgnoreCase("Reality") && vaMemberList != null
						&& mbrNames != null && mbrNames.length() != 0) ? (short) 0 : (short) 1;
				perspectives[i] = essGOption.new Perspective(vaName, nullMbr, mbrNames != null ? new String(mbrNames)
						: null);
			}
			essGOption.setPerspectives(perspectives);
		}

		essGOption.setOptionColorCode(Boolean.TRUE);
		// meaningless and expense type options
		essGOption.setOptionMeaningless(GridLogic.getBooleanValueOf(oPref.getEnableMeaningless()));
		essGOption.setSystemDefaultForEnableMngless(oPref.isSystemDefaultForEnableMngless());
		essGOption.setOptionUseExpenseType(GridLogic.getBooleanValueOf(oPref.getUseExpenseType()));

		return essGOption;
	}

	/**
	 * Returns the value of the first entry whose name equals dimName, ignoring case, or null when
	 * there is none or the vector is null.
	 */
	private static String getDefaultPOVMember(String dimName, Vector defaultDimMembers) {
		if (defaultDimMembers != null) {
			for (Iterator povItr = defaultDimMembers.iterator(); povItr.hasNext();) {
				FormulaDimension povInfo = (FormulaDimension) povItr.next();
				if (povInfo.getName().equalsIgnoreCase(dimName))
					return povInfo.getValue();
			}
		}
		return null;
	}

	/**
	 * Throws POV_MEMBER_INVALID with no arguments when no property matches memName, and with the
	 * member and dimension names when the match belongs to another dimension. Matching ignores
	 * case and uses the unique name for non-unique members.
	 */
	private static void validateMemberForFormula(String memName, String dimName, String alias,
			EssMemberProperties[] properties) throws EssException {
		// nothing to check for an empty member name
		if (memName != null && memName.length() > 0) {
			EssMemberProperties mprop = null;
			for (int i = 0; i < properties.length; i++) {
				// non-unique members are matched by their unique name
				String name = properties[i].fNonUniqueName ? properties[i].szUniqueName : properties[i].szMember;
				if (name.equalsIgnoreCase(memName)) {
					mprop = properties[i];
					break;
				}
			}
			if (mprop == null) {
				throw new EssException("POV_MEMBER_INVALID", EssGlobalStrings.NOARGS, 4, 5);
			} else if (!mprop.szDimName.equalsIgnoreCase(dimName)) {
				Object[] arg = new Object[] { memName, dimName };
				throw new EssException("POV_MEMBER_INVALID", arg, 4, 5);
			}
		}
	}

	/**
	 * Returns one past the highest Column index among the column dimensions, which is where the
	 * slice's data columns begin. Example: Column usages 0 and 1 give 2; none gives 0.
	 */
	public static int getStartColFromGrid(Grid currentGrid) {
		Dimension[] selcols = currentGrid.getDimensionsOfUsageType((short) 2);
		int startCol = 0;
		for (int j = 0; j < selcols.length; j++) {
			UsageType ut = selcols[j].getUsage();
			if (ut instanceof Column) {
				if (startCol <= ((Column) ut).getIntValue()) {
					startCol = ((Column) ut).getIntValue() + 1;
				}
			}
		}
		return startCol;
	}

	/**
	 * Returns one past the highest Row index among the row dimensions. Example: Row usages 0 and 2
	 * give 3; none gives 0.
	 */
	public static int getStartRowFromGrid(Grid currentGrid) {
		Dimension[] selrows = currentGrid.getDimensionsOfUsageType((short) 1);
		int startRow = 0;
		for (int i = 0; i < selrows.length; i++) {
			UsageType ut = selrows[i].getUsage();
			if (ut instanceof Row) {
				if (startRow <= ((Row) ut).getIntValue()) {
					startRow = ((Row) ut).getIntValue() + 1;
				}
			}
		}
		return startRow;
	}

	/**
	 * For each row, finds the first cell after a member cell whose type is
	 * none of 10, 19, 22 and 23, and keeps the largest such column. Starts
	 * at 1.
	 */
	public static int getStartColFromEssGrid(EssGValue[][] essGrid) {
		int startCol = 1;
		for (int j = 0; j < essGrid.length; j++) {
			boolean foundMember = false;
			for (int i = 0; i < essGrid[j].length; i++) {
				short cellType = essGrid[j][i].getCellTypebyValue();
				if (!foundMember) {
					// we have to search for a mbr first
					if (isMember(cellType)) {
						foundMember = true;
					}
				} else {
					// we have found a mbr, look for the first cell of another type after it
					if (cellType != 10 && cellType != 19 && cellType != 22 && cellType != 23) {
						// The i >= startCol test keeps the largest result across rows: a row whose
						// first non-member cell lies left of the current start leaves it
						// unchanged, and rows without members add nothing. Example: rows [member,
						// member, data] and [member, data, data] give 2.
						if ((i < essGrid[j].length) && (i >= startCol)) {
							startCol = i;
							break;
						}
					}
				}
			}
		}
		return startCol;
	}


	/**
	 * Examines the EssGValue 2D-array for the end column, one past the
	 * rightmost column containing non-missing data
	 * 
	 * @param essGrid
	 *            EssGValue 2D-array to examine
	 * @param startRow
	 *            where to start search for column
	 * @return int the end column, 0 if none found
	 */
	public static int getEndColFromEssGrid(EssGValue[][] essGrid, int startRow) {
		boolean columnExists = false;
		int endColumn = 0;
		for (int row = startRow; row < essGrid.length; row++) {
			// Start from the end of the row
			int column = (!columnExists) ? 0 : endColumn - 1;
			int columnEndRow = essGrid[row].length - 1;
			for (int col = columnEndRow; col >= column; col--) {
				short cellTypeByValue;
				try {
					cellTypeByValue = essGrid[row][col].getCellTypebyValue();
				} catch (Exception e) {
					// A null cell throws here and is then treated as missing.
					cellTypeByValue = 4;
				}

				// If missing data on this row then keep going back, otherwise
				// stop.
				if (cellTypeByValue != 4) {
					if (col + 1 > endColumn) {
						endColumn = col + 1;
						if (!columnExists) {
							columnExists = true;
						}
					}
					break;
				}
			}
			// A row with data in its last column ends the scan early.
			if (endColumn == essGrid[row].length) {
				break;
			}
		}
		return endColumn;
	}

	/**
	 * Returns pivot Dimension
	 * 
	 * @param grid
	 *            Grid
	 * @param pivotType
	 *            String
	 * @param layer
	 *            String
	 * @param locale
	 *            String
	 * @return Dimension
	 * @throws EssException
	 */
	public static Dimension getPivotDimension(Grid grid, String pivotType, String layer, String locale)
			throws EssException {
		// col2row and col2col search Row-usage dimensions for the one at index layer; row2col and
		// row2row search Column-usage ones. Fewer than two candidates throws NEED_TWO_DIMENSIONS,
		// no match throws LAYER_NOT_EXISTS, and any other pivot type returns null.
		int layerNum = Integer.parseInt(layer);
		Dimension dim = null;
		MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", locale);
		// find pivot dimension
		if (pivotType.equals("col2row") || pivotType.equals("col2col")) {
			Dimension[] pageDims = grid.getDimensionsOfUsageType((short) 1);
			// determine if we have enough dimensions to change anything
			if (pageDims.length < 2) {
				throw new EssException("GridPrimitives_NEED_TWO_DIMENSIONS", EssGlobalStrings.NOARGS, 4, 5);
			}
			for (int i = 0; i < pageDims.length; i++) {
				UsageType usage = pageDims[i].getUsage();
				if (usage instanceof Row) {
					int _intVal = ((Row) usage).getIntValue();
					if (_intVal == layerNum) {
						dim = pageDims[i];
						break;
					}
				}
			}
			if (dim == null) { // couldn't find layer
				throw new EssException("LAYER_NOT_EXISTS", EssGlobalStrings.NOARGS, 4, 5);
			}
		} else if (pivotType.equals("row2col") || pivotType.equals("row2row")) {
			Dimension[] colDims = grid.getDimensionsOfUsageType((short) 2);
			// determine if we have enough dimensions to change anything
			if (colDims.length < 2) {
				throw new EssException("GridPrimitives_NEED_TWO_DIMENSIONS", EssGlobalStrings.NOARGS, 4, 5);
			}
			for (int i = 0; i < colDims.length; i++) {
				UsageType usage = colDims[i].getUsage();
				if (usage instanceof Column) {
					int _intVal = ((Column) usage).getIntValue();
					if (_intVal == layerNum) {
						dim = colDims[i];
						break;
					}
				}
			}
			if (dim == null) { // couldn't find layer
				throw new EssException("LAYER_NOT_EXISTS", EssGlobalStrings.NOARGS, 4, 5);
			}
		}
		return dim;
	}

	/**
	 * @param dim
	 * @param slice
	 * @param pivotType
	 * @param locale
	 * @return
	 * @throws EssException
	 */
	public static EssGDataRange getPivotStartRange(Dimension dim, Slice slice, String pivotType, String locale)
			throws EssException {
		// Finds the first type 0 cell on the dimension's row (col2* types) or column (row2* types)
		// of the slice and returns a 1 x 1 range there. A result of (0, 0), which is also what a
		// line without a type 0 cell gives at index 0, throws LAYER_NOT_EXISTS; a usage of the
		// other kind returns null.
		EssGDataRange newStart = null;
		MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", locale);
		if (pivotType.equals("col2row") || pivotType.equals("col2col")) {
			int endRow = 0;
			int endCol = 0;
			UsageType usage = dim.getUsage();
			if (usage instanceof Row) {
				int _intVal = ((Row) usage).getIntValue();
				short[][] types = slice.getTypes();
				for (int i = 0; i < types[_intVal].length; i++) {
					if (types[_intVal][i] == 0) {
						endCol = i;
						break;
					}
				}
				if (_intVal != 0 || endCol != 0) {
					newStart = new EssGDataRange(_intVal, endCol, 1, 1);
				} else {
					throw new EssException("LAYER_NOT_EXISTS", EssGlobalStrings.NOARGS, 4, 5);
				}
			}
		} else if (pivotType.equals("row2col") || pivotType.equals("row2row")) {
			int endRow = 0;
			int endCol = 0;
			UsageType usage = dim.getUsage();
			if (usage instanceof Column) {
				int _intVal = ((Column) usage).getIntValue();
				short[][] types = slice.getTypes();
				for (int i = 0; i < types.length; i++) {
					if (types[i][_intVal] == 0) {
						endRow = i;
						break;
					}
				}
				if (endRow != 0 || _intVal != 0) {
					newStart = new EssGDataRange(endRow, _intVal, 1, 1);
				} else {
					throw new EssException("LAYER_NOT_EXISTS", EssGlobalStrings.NOARGS, 4, 5);
				}
			}
		}
		return newStart;
	}

	/**
	 * @param slice
	 * @param pivotType
	 * @param layer
	 * @param locale
	 * @return
	 * @throws EssException
	 */
	public static EssGDataRange getPivotEndRange(Slice slice, String pivotType, String layer, String locale)
			throws EssException {
		// For col2col and row2col the layer is a row index, otherwise a column index; a negative
		// layer counts as 0, and an unparsable one stays 0. The range starts at the first type 0
		// cell along that line, and a (0, 0) result throws. Any other pivot type returns a (0, 0)
		// range without checking.
		EssGDataRange newRange = null;
		MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", locale);
		if (pivotType.equals("col2col") || pivotType.equals("row2col")) {
			// layer is the row index
			int _intVal = 0;
			int endCol = 0;
			try {
				_intVal = Integer.parseInt(layer);
				_intVal = (_intVal < 0) ? 0 : _intVal;
			} catch (Exception e) {
			}
			short[][] types = slice.getTypes();
			for (int i = 0; i < types[_intVal].length; i++) {
				if (types[_intVal][i] == 0) {
					endCol = i;
					break;
				}
			}
			if (_intVal != 0 || endCol != 0) {
				newRange = new EssGDataRange(_intVal, endCol, 1, 1);
			} else {
				throw new EssException("LAYER_NOT_EXISTS", EssGlobalStrings.NOARGS, 4, 5);
			}
		} else if (pivotType.equals("row2row") || pivotType.equals("col2row")) {
			int endRow = 0;
			int endCol = 0;
			// layer is the column index
			try {
				endCol = Integer.parseInt(layer);
				endCol = (endCol < 0) ? 0 : endCol;
			} catch (Exception e) {
			}
			short[][] types = slice.getTypes();
			for (int i = 0; i < types.length; i++) {
				if (types[i][endCol] == 0) {
					endRow = i;
					break;
				}
			}
			if (endRow != 0 || endCol != 0) {
				newRange = new EssGDataRange(endRow, endCol, 1, 1);
			} else {
				throw new EssException("LAYER_NOT_EXISTS", EssGlobalStrings.NOARGS, 4, 5);
			}
		} else {
			newRange = new EssGDataRange(0, 0, 1, 1);
		}
		return newRange;
	}

	/**
	 * Makes room for an inserted line: every Row index (or Column index, when row is false) at or
	 * past rowColNum moves up by one. Example: Row indexes 0, 1 and 2 with rowColNum 1 become 0, 2
	 * and 3.
	 */
	private static void shiftRowColToAddMember(Grid grid, boolean row, int rowColNum) {
		int originalNum;
		if (row) {
			Dimension[] rowDims = grid.getDimensionsOfUsageType((short) 1);
			for (int i = 0; i < rowDims.length; i++) {
				UsageType usage = rowDims[i].getUsage();
				if (usage instanceof Row) {
					Row _row = (Row) usage;
					originalNum = _row.getIntValue();
					if (originalNum >= rowColNum) {
						_row.setValue(originalNum + 1);
					}
				}
			}
		} else {
			Dimension[] colDims = grid.getDimensionsOfUsageType((short) 2);
			for (int i = 0; i < colDims.length; i++) {
				UsageType usage = colDims[i].getUsage();
				if (usage instanceof Column) {
					Column _column = (Column) usage;
					originalNum = _column.getIntValue();
					if (originalNum >= rowColNum) {
						_column.setValue(originalNum + 1);
					}
				}
			}
		}
	}

	/**
	 * Moves a dimension to an earlier index, and the dimensions from the new index up to its old
	 * one shift up by one. Example: indexes 0 to 3 with the dimension at 3 moved to 1 turn 1 into
	 * 2 and 2 into 3, put the dimension at 1 and leave 0 alone.
	 */
	private static void incrementToPivotMember(UsageType usage, Dimension[] rowColDims, int pivotMemberNum) {
		int pivotDimPos = usage.getIntValue();
		int currentPos;
		for (int i = 0; i < rowColDims.length; i++) {
			UsageType current = rowColDims[i].getUsage();
			currentPos = current.getIntValue();
			if (currentPos < pivotDimPos && currentPos >= pivotMemberNum) {
				current.setValue(currentPos + 1);
			}
		}
		usage.setValue(pivotMemberNum);
	}

	/**
	 * Moves a dimension to a later index, and the dimensions after its old index up to the new one
	 * shift down by one. Example: a dimension at 1 moved to 3 turns 2 into 1 and 3 into 2, and the
	 * dimension takes 3.
	 */
	private static void decrementToPivotMember(UsageType usage, Dimension[] rowColDims, int pivotMemberNum) {
		int pivotDimPos = usage.getIntValue();
		int currentPos;
		for (int i = 0; i < rowColDims.length; i++) {
			UsageType current = rowColDims[i].getUsage();
			currentPos = current.getIntValue();
			if (currentPos <= pivotMemberNum && currentPos > pivotDimPos) {
				current.setValue(currentPos - 1);
			}
		}
		usage.setValue(pivotMemberNum);
	}

	/**
	 * Picks the direction from the current index; an equal index, or a usage of the other kind,
	 * changes nothing.
	 */
	private static void shiftRowColToPivotMember(Grid grid, Dimension pivotDim, boolean row, int pivotMemberNum) {
		UsageType usage = pivotDim.getUsage();
		if (row) {
			if (usage instanceof Row) {
				Dimension[] rowDims = grid.getDimensionsOfUsageType((short) 1);
				if (pivotMemberNum > usage.getIntValue()) {
					decrementToPivotMember(usage, rowDims, pivotMemberNum);
				} else if (pivotMemberNum < usage.getIntValue()) {
					incrementToPivotMember(usage, rowDims, pivotMemberNum);
				}
			}
		} else {
			if (usage instanceof Column) {
				Dimension[] colDims = grid.getDimensionsOfUsageType((short) 2);
				if (pivotMemberNum > usage.getIntValue()) {
					decrementToPivotMember(usage, colDims, pivotMemberNum);
				} else if (pivotMemberNum < usage.getIntValue()) {
					incrementToPivotMember(usage, colDims, pivotMemberNum);
				}
			}
		}
	}

	/**
	 * Fills grid with blanks
	 * 
	 * @param grid
	 *            EssGValue[][]
	 */
	public static void fillBlank(EssGValue[][] grid) {
		// Every cell refers to the one shared EssGValue.BLANK object. A null row throws, is
		// logged, and leaves the later rows unfilled.
		try {
			for (int row = 0; row < grid.length; row++) {
				for (int col = 0; col < grid[row].length; col++) {
					grid[row][col] = EssGValue.BLANK;
				}
			}
		} catch (Exception e) {
			EssLogger.writeException(e);
		}
	}

	/**
	 * Returns five slots: the dimension whose Row index equals the clicked cell's row (or, failing
	 * that, whose Column index equals its column); a one-element range array for the first type 0
	 * cell on that line; the trimmed value at the clicked ordinal; the distinct trimmed values of
	 * all type 0 cells on that line, in order; and Boolean.TRUE for a row or FALSE for a column.
	 * The slots stay null when range does not parse or no dimension matches.
	 */
	public static Object[] getFirstMemberEssRange(Grid grid, Slice slice, String range, String locale) throws EssException {
		Object[] retVal = new Object[5];
		boolean found = false;
		boolean rowGrouped = false;
		EssGDataRange originalRange = getEssRange(slice, range);
		if (originalRange != null) {
			// search through row dims for match
			Dimension[] dims = grid.getDimensionsOfUsageType((short) 1);
			for (int i = 0; i < dims.length; i++) {
				UsageType usage = dims[i].getUsage();
				if (usage instanceof Row) {
					if (((Row) usage).getIntValue() == originalRange.getStartRow()) {
						retVal[0] = dims[i];
						found = true;
						rowGrouped = true;
						break;
					}
				}
			}
			// if not found in rows, search through columns
			if (!found) {
				dims = grid.getDimensionsOfUsageType((short) 2);
				for (int i = 0; i < dims.length; i++) {
					UsageType usage = dims[i].getUsage();
					if (usage instanceof Column) {
						if (((Column) usage).getIntValue() == originalRange.getStartColumn()) {
							retVal[0] = dims[i];
							found = true;
							rowGrouped = false;
							break;
						}
					}
				}
			}
			// if found, get ranges for the given row or column
			if (found) {
				if (rowGrouped) {
					// search the row with the matching rows for the grouped
					// members
					dims = grid.getDimensionsOfUsageType((short) 1);
				} else {
					// search the column with the matching column for the
					// grouped
					// members
					dims = grid.getDimensionsOfUsageType((short) 2);
				}
				// Fewer than two dimensions on that axis throws NEED_TWO_DIMENSIONS, so the last
				// dimension on an axis cannot be moved.
				if (dims.length <= 1) {
					throw new EssException("GridPrimitives_NEED_TWO_DIMENSIONS", EssGlobalStrings.NOARGS, 4, 5);
				}
				Vector tempMembers = new Vector();
				boolean firstAdded = false;
				if (rowGrouped) {
					for (int i = 0; i < slice.getCols(); i++) {
						int cell = slice.getTypes()[(int) originalRange.getStartRow()][i];
						if (cell == 0) {
							// add the range and the first member
							EssGDataRange temp = new EssGDataRange(originalRange.getStartRow(), i, 1, 1);
							String _member = slice.getVals()[(int) originalRange.getStartRow()][i].trim();
							if (!firstAdded) {
								EssGDataRange[] tempRange = { temp };
								retVal[1] = tempRange;
								String firstMember = _member;

								try {
									int ordinal = Integer.parseInt(range);
									GridIndex index = GridLogic.getGridIndexForOrdinal(slice.getRows(), slice.getCols(), ordinal);
									firstMember = slice.getVals()[index.row][index.column].trim();
								} catch (NumberFormatException nfe) {
								}
								retVal[2] = firstMember;
								firstAdded = true;
							}
							// Duplicates are found with Vector.contains, which uses equals, so
							// values that differ only in case are kept as separate entries.
							if (!tempMembers.contains(_member)) {
								tempMembers.add(_member);
							}
						}
					}
					String[] members = new String[tempMembers.size()];
					tempMembers.toArray(members);
					retVal[3] = members;
					retVal[4] = Boolean.TRUE; // true = grouped by rows
				} else {
					for (int i = 0; i < slice.getRows(); i++) {
						int cell = slice.getTypes()[i][(int) originalRange.getStartColumn()];
						if (cell == 0) {
							// add the range and the first member
							EssGDataRange temp = new EssGDataRange(i, originalRange.getStartColumn(), 1, 1);
							String _member = slice.getVals()[i][(int) originalRange.getStartColumn()].trim();
							if (!firstAdded) {
								EssGDataRange[] tempRange = { temp };
								retVal[1] = tempRange;
								String firstMember = _member;

								try {
									int ordinal = Integer.parseInt(range);
									GridIndex index = GridLogic.getGridIndexForOrdinal(slice.getRows(), slice.getCols(), ordinal);
									firstMember = slice.getVals()[index.row][index.column].trim();
								} catch (NumberFormatException nfe) {
								}
								retVal[2] = firstMember;
								firstAdded = true;
							}
							if (!tempMembers.contains(_member)) {
								tempMembers.add(_member);
							}
						}
					}
					String[] members = new String[tempMembers.size()];
					tempMembers.toArray(members);
					retVal[3] = members;
					retVal[4] = Boolean.FALSE; // false = grouped by columns
				}
			}
		}
		return retVal;
	}

	/**
	 * Removes specified dimension from specified grid
	 * @param grid
	 *            EssGValue[][]
	 * @param excluded
	 *            Grid
	 * @param dim
	 *            Dimension
	 * @param locale
	 *            String
	 * @return EssGValue[][]
	 */
	public static EssGValue[][] removeDimension(EssGValue[][] grid, Grid excluded, Dimension dim, String locale) {
		// remove dim from grid
		if (!(grid.length < 2 || grid[0].length < 2)) {
			// Grids smaller than 2 x 2 come back unchanged, and dim keeps its usage. A Row
			// dimension drops the grid row with the same index as its Row value, a Column
			// dimension drops the column with its Column value, and any other usage returns a grid
			// that is not reduced.
			EssGValue[][] tempArray = grid;
			UsageType usage = dim.getUsage();
			if (usage.getType() == 1) {
				Row row = (Row) usage;
				int numRows = grid.length - 1;
				int numCols = grid[0].length;
				tempArray = new EssGValue[numRows][numCols];
				int newRow = 0;
				for (int i = 0; i < grid.length; i++) {
					if (i != row.getIntValue()) {
						System.arraycopy(grid[i], 0, tempArray[newRow], 0, numCols);
						newRow++;
					}
				}
				// since we removed a row, all other dimensions on ROW axis
				// (excluding rows) must be adjusted
				Dimension[] rows = excluded.getDimensionsOfUsageType((short) 1);
				// Identity comparison skips dim itself, so only the other dimensions are
				// renumbered.
				for (int i = 0; i < rows.length; i++) {
					if (rows[i] != dim && rows[i].getUsage() instanceof Row) {
						Row _row = (Row) rows[i].getUsage();
						if (_row.getIntValue() > row.getIntValue()) {
							int temp = _row.getIntValue() - 1;
							_row.setValue(temp);
						}
					}
				}
				// finally, add dim to POV section
				dim.setUsage(new POV(locale));
			} else if (usage.getType() == 2) {
				Column col = (Column) usage;
				int numRows = grid.length;
				int numCols = grid[0].length - 1;
				tempArray = new EssGValue[numRows][numCols];
				for (int row = 0; row < grid.length; row++) {
					int newCol = 0;
					for (int col2 = 0; col2 < grid[row].length; col2++) {
						if (col2 != col.getIntValue()) {
							tempArray[row][newCol++] = grid[row][col2];
						}
					}
				}
				// since we removed a column, all other dimensions on COLUMN
				// axis (excluding
				// columns) must be adjusted
				Dimension[] cols = excluded.getDimensionsOfUsageType((short) 2);
				for (int i = 0; i < cols.length; i++) {
					if (cols[i] != dim && cols[i].getUsage() instanceof Column) {
						Column _col = (Column) cols[i].getUsage();
						if (_col.getIntValue() > col.getIntValue()) {
							int temp = _col.getIntValue() - 1;
							_col.setValue(temp);
						}
					}
				}
				// finally, add dim to POV section
				dim.setUsage(new POV(locale));
			}
			return tempArray;
		}
		return grid;
	}

	/**
	 * Moves the pivot dimension to its new row or column position and shifts
	 * the other row and column dimensions accordingly.
	 */
	public static void reformatPivotDim(Grid grid, Dimension dimension, String action, String member) {
		// Example for col2row: with Row dimensions at 0, 1 and 2 and the pivot at 1, the others
		// become 0 and 1, every Column index grows by one, and the pivot takes Column 0. It then
		// moves to the index in member when that parses to a non-zero number.
		int rowColNum = 0;

		try {
			rowColNum = Integer.parseInt(member);
		} catch (Exception e) {
		}

		if (action.equals("col2row")) {
			// decrement all Row dims after DIM
			Dimension[] excluded = grid.getDimensionsOfUsageType((short) 1);
			Row usage = (Row) dimension.getUsage();
			for (int i = 0; i < excluded.length; i++) {
				if (excluded[i] != dimension) {
					UsageType exclusiveUsage = excluded[i].getUsage();
					if (exclusiveUsage instanceof Row) {
						Row _usage = (Row) exclusiveUsage;
						if (_usage.getIntValue() > usage.getIntValue()) {
							_usage.setValue(_usage.getIntValue() - 1);
						}
					}
				}
			}
			// increment all Column dims
			Dimension[] col = grid.getDimensionsOfUsageType((short) 2);
			for (int i = 0; i < col.length; i++) {
				UsageType exclusiveUsage2 = col[i].getUsage();
				if (exclusiveUsage2 instanceof Column) {
					Column __usage = (Column) exclusiveUsage2;
					__usage.setValue(__usage.getIntValue() + 1);
				}
			}
			// set pivot dim to now be a column
			dimension.setUsage(new Column(0));
			if (rowColNum != 0) {
				shiftRowColToPivotMember(grid, dimension, false, rowColNum);
			}
		} else if (action.equals("row2col")) {
			// decrement all Column dims after DIM
			Dimension[] excluded = grid.getDimensionsOfUsageType((short) 2);
			Column usage = (Column) dimension.getUsage();
			for (int i = 0; i < excluded.length; i++) {
				if (excluded[i] != dimension) {
					UsageType exclusiveUsage = excluded[i].getUsage();
					if (exclusiveUsage instanceof Column) {
						Column _usage = (Column) exclusiveUsage;
						if (_usage.getIntValue() > usage.getIntValue()) {
							_usage.setValue(_usage.getIntValue() - 1);
						}
					}
				}
			}
			// increment all Row dims
			Dimension[] row = grid.getDimensionsOfUsageType((short) 1);
			for (int i = 0; i < row.length; i++) {
				UsageType exclusiveUsage2 = row[i].getUsage();
				if (exclusiveUsage2 instanceof Row) {
					Row __usage = (Row) exclusiveUsage2;
					__usage.setValue(__usage.getIntValue() + 1);
				}
			}
			// set pivot dim to now be a row
			dimension.setUsage(new Row(0));
			if (rowColNum != 0) {
				shiftRowColToPivotMember(grid, dimension, true, rowColNum);
			}
		} else if (action.equals("row2row")) {
			// row2row moves the dimension among Column usages and col2col among Row usages, the
			// same kinds getPivotDimension searched for those types.
			shiftRowColToPivotMember(grid, dimension, false, rowColNum);
		} else if (action.equals("col2col")) {
			shiftRowColToPivotMember(grid, dimension, true, rowColNum);
		}
	}
	
	/**
	 * Extracts data from the grid and calls refresh
	 * 
	 * @param provider
	 *            IProvider
	 * @param origin
	 *            String origin of grid
	 * @param grid
	 *            Grid Grid to extract data from
	 * @param newGrid
	 *            Grid Grid to replace original grid
	 * @throws EssException
	 */
	public static void writeBack(IProvider provider, String origin, Grid grid, Grid newGrid) throws EssException {
		// For each Slice, builds the POV-bearing grid, copies it with type 3 cells blanked, then
		// restores only the dirty cells: the original cell when the slice held a value there, and
		// a missing cell when it was empty or out of range. Dirty cells are slice ordinals. A
		// slice without dirty cells sends no update.
		Dimension[] povDims = grid.getDimensionsOfUsageType((short) 0);
		for (Object slice2 : grid.getSlices()) {
			if (slice2 instanceof Slice) {
				Slice slice = (Slice) slice2;
				EssGValue[][] essISGrid = getEssGrid(grid, slice, povDims);
				// values has the POV grid's shape; essISGrid stays untouched so that dirty cells
				// can be copied back from it.
				EssGValue[][] values = new EssGValue[essISGrid.length][essISGrid[0].length];
				int x_r = 0;
				for (EssGValue[] essISGrid_r : essISGrid) {
					int x_c = 0;
					for (EssGValue value : essISGrid_r) {
						// change Nulls to Blanks
						if (value.getCellTypebyValue() == 3) {
							values[x_r][x_c] = EssGValue.BLANK;
						} else {
							values[x_r][x_c] = value;
						}
						x_c++;
					}
					x_r++;
				}
				String[] changedCells = slice.getDirtyCells();
				String[][] original = slice.getVals();
				if (changedCells != null) {
					for (int j = 0; j < changedCells.length; j++) {
						int ordinal = Integer.parseInt(changedCells[j]);
						GridIndex index = GridLogic.getGridIndexForOrdinal(slice.getRows(), slice.getCols(), ordinal);
						String origVal = null;
						try {
							origVal = original[index.row][index.column];
						} catch (IndexOutOfBoundsException ioobe) {
							origVal = null;
						}
						// Slice rows sit one row lower in the POV-bearing grid, so the row index
						// is moved before either array is indexed.
						index.row++;
						if (!(origVal == null || origVal.length() == 0)) {
							values[index.row][index.column] = essISGrid[index.row][index.column];
						} else {
							try {
								EssGValue temp = new EssGValue(EssDatatype.MISSING);
								values[index.row][index.column] = temp;
							} catch (InstantiationException ie) {
								// this shouldn't occur...values contains no
								// data,
								// so
								// we can't give it the wrong datatype

							}
						}
					}
					try {
						provider.update(origin, values);
					} catch (EssException e) {
						String message = e.getMessage();
						message = SvUtil.replaceFirst(message, "Retrieve & Lock", "Submit"); // replace
						// with
						// "Submit"
						e.setMessage(message);
						throw e;
					}
				}
				values = null;
				essISGrid = null;
			}
		}
		povDims = null;
		// Refresh runs once after all slices, including when no update was sent.
		refreshGrid(provider, origin, grid, newGrid);
	}
	
	/**
	 * Returns the provider's dimension number minus one, so the first dimension is 0. A provider
	 * result of -1 throws SmartViewException naming the trimmed member; provider errors are logged
	 * and wrapped. setURL serves as the provider key, the provider's session and the bundle
	 * locale.
	 */
	public static int getDimNumber(String memberName, String setURL, String locale) throws SmartViewException {
		int dimNumber = 0;

		try {
			String memberNameTrimmed = memberName.trim();

			String serverName = null;

			IProvider provider = GridLogic.getProvider(setURL);

			dimNumber = provider.getDimNumber(memberName, setURL, locale);
			if (dimNumber == -1) {
				ResourceBundle bundle = MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", setURL);

				SmartViewException sve = new SmartViewException(0, MessageBundle.getFormattedMessage(bundle,
						"GridPrimitives_NO_DIM_FOR_MEMBER", new Object[] { memberNameTrimmed }), memberNameTrimmed);

				sve.setLogMessage(EssGeneralMessage.getSystemMessageString("GridPrimitives_NO_DIM_FOR_MEMBER", new Object[] { memberNameTrimmed },
						4));
				throw sve;
			}
		} catch (EssException e) {
			EssLogger.writeException(e);
			throw new SmartViewException(e);
		}

		return dimNumber - 1;
	}


    /**
     * @return The index stored for the name, or -1 if the map is null or empty or has no entry
     *         for the name.
     */
    protected static Integer getPovIndexFromMap(HashMap<String, Integer> povIndexMap, String povMapName)
    {
        if (povIndexMap != null && povIndexMap.containsKey(povMapName))
        {
            return povIndexMap.get(povMapName);
        }
        else
        {
            return -1;
        }
    }

    /**
     * Marks each FreeFormCell in cellList on freeFormSlice at its own row and column, setting cell
     * and response type to cellType; only type 1 also records the dimension number and POV index.
     * Entries that are not FreeFormCell objects are skipped.
     */
    public static void setFreeFormCells (Vector cellList, FreeFormCell [][] freeFormSlice, int dimNumber, int povIndex, short cellType)
    {
        Iterator ffCellList = cellList.iterator();
        Object ffc;
        while (ffCellList.hasNext())
        {
            ffc = ffCellList.next();
            if (ffc instanceof FreeFormCell)
            {
                FreeFormCell ffcell = (FreeFormCell) ffc;
                int row = ffcell.getRow();
                int col = ffcell.getCol();
                freeFormSlice [row][col].setCellType(cellType);
                freeFormSlice [row][col].setResponseType(cellType);

                if (cellType == (short) 1)
                {
                    freeFormSlice [row][col].setDimNumber(dimNumber);
                    freeFormSlice[row][col].setPovIndex(povIndex);
                }
            }
        }
    }

    /**
     * Builds pregrid's POV grid, then walks the slice's type 0 cells and gathers their non-empty
     * value and text into a set of free-form elements.
     */
    private void checkMembersOnPreGrid (String[] unresolvedElements, Slice slice, Grid pregrid)
    {
        String [][]sliceAsSub = slice.getVals();
        String [][] sliceAsText = slice.getTextGrid();
        short [][]sliceAsSubTypes = slice.getTypes();
        int rows = slice.getRows();
        int cols = slice.getCols();
        getEssGrid(pregrid, slice, pregrid.getDimensionsOfUsageType((short) 0));
        HashSet<String> ffElements = new HashSet<String>();


        for (int i = 0 ; i < rows; i++)
        {
            for (int j = 0 ; j < cols; j++)
            {
                if (sliceAsSubTypes[i][j] == 0)
                {
                    String sub = sliceAsSub[i][j];
                    String text = sliceAsText[i][j];

                    if (sub.length() != 0) ffElements.add(sub);
                    if (text.length() != 0) ffElements.add(text);
                }
            }
        }
    }

    /**
     * Passes pregridPerDimMatching on as checkSwap, so it decides whether a non-unique error may
     * be retried from the old slice.
     */
    public void checkMembers(IProvider provider, String app_cube, String[] unresolvedElements, String aliasTableName, Hashtable freeFormCellTable, FreeFormCell[][] freeFormSlice, boolean isOutlineCaseSensitive, Slice slice, Slice oldSlice, Grid grid, boolean pregridPerDimMatching)
        throws SmartViewException
    {
        checkMembers(provider, app_cube, unresolvedElements, aliasTableName, freeFormCellTable, freeFormSlice, isOutlineCaseSensitive, slice, oldSlice, grid, pregridPerDimMatching, true);
    }

    /**
     * Resolves free-form elements against the outline and types the cells that hold them. Elements
     * found by queryMembers mark their cells as type 1 with dimension and POV index. Whatever
     * stays in freeFormCellTable is then tried as a DTS member by prefix, otherwise typed 3 when
     * it parses as a double or 2 when it does not. Each resolved key is removed from
     * freeFormCellTable, which the caller keeps using across batches.
     */
    public void checkMembers(IProvider provider, String app_cube, String[] unresolvedElements, String aliasTableName, Hashtable freeFormCellTable, FreeFormCell[][] freeFormSlice, boolean isOutlineCaseSensitive, Slice slice, Slice oldSlice, Grid grid, boolean checkSwap, boolean nullOnlyElementsOnly)
    throws SmartViewException
    {
        EssMemberProperties[] queriedMembers = null;
        EssMemberProperties[] listDTSMembers = null;

        try
        {

            queriedMembers = provider.queryMembers(app_cube, unresolvedElements, aliasTableName);
        }
        catch ( EssException e1 )
        {
            // On a non-unique member error, take the member names from the matching cells of the old slice
            // and check the members again.
            if ( e1.getNativeCode() == 1200618 )
            {
                // On the non-unique error, swapNonUniqueMembers retries with names taken from
                // oldSlice and returns. If the retry fails, oldSlice is null or checkSwap is
                // false, the original error is wrapped and thrown.
                if(oldSlice == null)
                {
                    EssLogger.logError("com.ralnetia.smartview.grid.resources.grid", "GridPrimitives_NULL_OLD_SLICE", null, "");
                }
                if(oldSlice != null && checkSwap == true)
                {
                    try
                    {
                        swapNonUniqueMembers(provider, app_cube, unresolvedElements, aliasTableName, freeFormCellTable, freeFormSlice, isOutlineCaseSensitive, slice, oldSlice);
                        return;
                    }
                    catch(Exception e)
                    {
                        // Log and fall through to rethrow the original error.
                        EssLogger.writeException(e);
                    }
                }
            }
            EssLogger.writeException( e1 );
            throw new SmartViewException( e1 );
        }

        if ( queriedMembers != null )
        {
            for ( int i = 0; i < queriedMembers.length; ++i )
            {
                Vector assocCells = null;
                String uniqueName = null;

                // Cells are keyed by the text the user typed, so each queried member is looked up
                // first by its unique name (when it is non-unique or differs from szMember) or by
                // szMember, then by its default alias; keys are lowercase when the outline ignores
                // case.
                if (queriedMembers[i].fNonUniqueName || !queriedMembers[i].szMember.equals (queriedMembers[i].szUniqueName))
                {
                    uniqueName = queriedMembers[i].szUniqueName;
                }
                else
                {
                    uniqueName = queriedMembers[i].szMember;
                }

                if ( uniqueName != null )
                {
                    if ( !isOutlineCaseSensitive )
                    {
                        uniqueName = uniqueName.toLowerCase();
                    }

                    assocCells = ( Vector ) freeFormCellTable.get( uniqueName );
                }

                if ( assocCells == null )
                {
                    uniqueName = queriedMembers[i].defaultAlias;

                    if ( uniqueName != null )
                    {
                        if ( !isOutlineCaseSensitive )
                        {
                            uniqueName = uniqueName.toLowerCase();
                        }

                        assocCells = ( Vector ) freeFormCellTable.get( uniqueName );
                    }
                }

                if ( assocCells != null )
                {
                    // With a POV index map, the map's index for the member's dimension is used, or
                    // dimNumber - 1 when the map has no entry for it; without a map both numbers
                    // are dimNumber - 1.
                    if ((this.getPovIndexMap() != null) && (this.getPovIndexMap().size() > 0))
                    {
                        Integer thisIndex = getPovIndexFromMap(this.getPovIndexMap(), queriedMembers [i].szDimName);
                        setFreeFormCells (assocCells, freeFormSlice, queriedMembers [i].dimNumber-1, (thisIndex >= 0) ? thisIndex : queriedMembers [i].dimNumber-1, (short) 1);
                    }
                    else
                    {
                        setFreeFormCells(assocCells, freeFormSlice, queriedMembers[i].dimNumber - 1, queriedMembers[i].dimNumber - 1, (short) 1);
                    }
                    freeFormCellTable.remove( uniqueName );
                }
            }
        }

        if ( !freeFormCellTable.isEmpty() )
        {
            try
            {
                // After error 1007116 the DTS list stays null, and every remaining element falls
                // through to number-or-text typing.
                listDTSMembers = provider.listDTSMembers( app_cube, aliasTableName );
            }
            catch ( EssException e )
            {
                EssLogger.writeException( e );
                // native error 1007116 is ignored, any other is rethrown
                if ( e.getNativeCode() != 1007116 )
                {
                    throw new SmartViewException( e );
                }
            }

            /**
             * 1. If member is one DTS member, query that member and get FFGelement. 2. Check if we had sent this member in Query()
             */
            Enumeration en = freeFormCellTable.keys();

            while ( en.hasMoreElements() )
            {
                Object key = en.nextElement();

                if ( key instanceof String )
                {
                    String ffelement = ( String ) key;

                    boolean statementResult = false;
                    boolean memberFound = false;

                    try
                    {

                        if ( listDTSMembers != null && listDTSMembers.length != 0 )
                        {
                            for ( int i = 0; i < listDTSMembers.length; ++i )
                            {
                                if ( isOutlineCaseSensitive )
                                {
                                    // An element that starts with a DTS member name (or, when case
                                    // is ignored, with its alias) is queried as a DTS expression;
                                    // the first name whose query finds cells for the element wins.
                                    statementResult = ffelement.startsWith( listDTSMembers[i].szMember );
                                }
                                else
                                {
                                    statementResult = ffelement.toLowerCase().startsWith( listDTSMembers[i].szMember.toLowerCase() );

                                    if ( listDTSMembers[i].defaultAlias != null )
                                    {
                                        statementResult |= ffelement.toLowerCase().startsWith( listDTSMembers[i].defaultAlias.toLowerCase() );
                                    }
                                }

                                if ( statementResult )
                                {
                                    EssMemberProperties dtsMember = provider.queryDTSMember( app_cube, ffelement, aliasTableName );

                                    if ( dtsMember != null )
                                    {
                                        if ( !isOutlineCaseSensitive )
                                        {
                                            ffelement = ffelement.toLowerCase();
                                        }

                                        Vector assocCells = ( Vector ) freeFormCellTable.get( ffelement );

                                        if ( assocCells != null )
                                        {
                                            // Use the POV index of the member's dimension when the map has one.
                                            int dimForFFcell = dtsMember.dimNumber - 1;

                                            Integer thisIndex = getPovIndexFromMap(this.getPovIndexMap(), dtsMember.szDimName);

                                            // A -1 from an empty or missing map, or a missing
                                            // entry, keeps dimNumber - 1 as the index.
                                            if (thisIndex >= 0)
                                            {
                                            	dimForFFcell = thisIndex;
                                            }
                                            setFreeFormCells( assocCells, freeFormSlice, dtsMember.dimNumber - 1, dimForFFcell , (short) 1 );
                                            memberFound = true;
                                            freeFormCellTable.remove( ffelement );
                                            break;
                                        }
                                    }
                                }
                            }

                            // An element that matches no DTS member throws here and is caught
                            // below, where its cells are typed.
                            if ( memberFound == false ) throw new EssException();
                        }
                        else
                        {
                            throw new EssException();
                        }
                    }
                    catch ( EssException ex )
                    {
                        // neither a member nor a DTS member - could be a text or a number
                        if ( !isOutlineCaseSensitive )
                        {
                            // Example: "12.5" gives type 3 and "abc" type 2; both remove the key,
                            // so those cells are no longer left at -1 when
                            // addSliceToValidationGrid makes its final check.
                            ffelement = ffelement.toLowerCase();
                        }

                        Vector assocCells = ( Vector ) freeFormCellTable.get( ffelement );
                        if ( assocCells != null )
                        {
                            try
                            {
                                Double.parseDouble( ffelement );
                                setFreeFormCells( assocCells, freeFormSlice, 0, 0, (short) 3 );
                                freeFormCellTable.remove( ffelement );
                            }
                            catch ( NumberFormatException numEx ){
                                setFreeFormCells( assocCells, freeFormSlice, 0, 0, (short) 2 );
                                freeFormCellTable.remove( ffelement );
                            }
                        }
                    }

                }
                else
                {
                    String errorMsg = MessageBundle.getMessage( MessageBundle.getBundle( "com.ralnetia.smartview.grid.resources.grid", app_cube ), "GridPrimitives_FREE_FORM_CELL_TABLE_BAD" );
                    EssLogger.logError( "com.ralnetia.smartview.grid.resources.grid", "GridPrimitives_FREE_FORM_CELL_TABLE_BAD", null, "" );
                    SmartViewException e1 = new SmartViewException( 0, errorMsg, "" );
                    e1.setLogMessage( EssGeneralMessage.getSystemMessageString( "GridPrimitives_FREE_FORM_CELL_TABLE_BAD", EssGlobalStrings.NOARGS, 4 ) );
                    throw e1;
                }
            }
        }

    }

    /**
     * Used by swapNonUniqueMembers with checkSwap false; it passes a null grid.
     */
    public void checkMembers(IProvider provider, String app_cube, String[] unresolvedElements, String aliasTableName, Hashtable freeFormCellTable, FreeFormCell[][] freeFormSlice, boolean isOutlineCaseSensitive, Slice slice, Slice oldSlice, boolean checkSwap) throws SmartViewException
    {
        checkMembers(provider, app_cube, unresolvedElements, aliasTableName, freeFormCellTable, freeFormSlice, isOutlineCaseSensitive, slice, oldSlice, null, checkSwap);
    }

    /**
     * Swapping non-unique names is allowed by default.
     */
    protected void addSliceToValidationGrid(IProvider provider, String app_cube, Slice slice, Slice oldSlice, Grid grid, String rowDelimiter, String cellDelimiter, String aliasTableName, String publicAliasTableName, FreeFormCell[][] freeFormSlice) throws SmartViewException
    {
        addSliceToValidationGrid(provider, app_cube, slice, oldSlice, grid, rowDelimiter, cellDelimiter, aliasTableName, publicAliasTableName, freeFormSlice, true);
    }

    /**
     * Creates one FreeFormCell per slice cell and decides each cell's type. Cells of type 1 or 2
     * get type 3 at once and empty cells type 0. Every other value, after substitution-variable
     * and alias resolution, is filed in freeFormCellTable under its text and queried through
     * checkMembers in batches of up to 200 new elements. A cell still typed -1 at the end throws
     * FREE_FORM_CELL_BAD with its row and column. freeFormSlice must be at least as large as the
     * slice.
     */
    protected void addSliceToValidationGrid(IProvider provider, String app_cube, Slice slice, Slice oldSlice, Grid grid, String rowDelimiter, String cellDelimiter, String aliasTableName, String publicAliasTableName, FreeFormCell[][] freeFormSlice, boolean checkSwap)
        throws SmartViewException
    {
        short[][] sliceAsSubTypes = slice.getTypes();
        String[][] sliceAsSub = slice.getVals();
        int freeFormElementCounter = 0;
        String[] freeFormElements = new String[200];
        Hashtable freeFormCellTable = new Hashtable();
        boolean isOutlineCaseSensitive = false;

        try
        {
            isOutlineCaseSensitive = provider.isOutlineCaseSensitive( app_cube );
        }
        catch ( EssException e1 )
        {
            throw new SmartViewException( e1 );
        }

        boolean isNonUniqueOn = false;

        try
        {
            isNonUniqueOn = provider.getOutlineInfo( app_cube ).nonUniqueName;
        }
        catch ( EssException e2 )
        {
            throw new SmartViewException( e2 );
        }

        boolean useAlias = false;

        // When aliasTableName is set and differs from publicAliasTableName, each element is
        // translated: first to its unique name through aliasTableName, then to its default alias
        // in publicAliasTableName when one exists. The result is what checkMembers later queries.
        if ( aliasTableName != null && aliasTableName.length() != 0 && !aliasTableName.equals( publicAliasTableName ) )
        {
            useAlias = true;
        }

        Object queriedFromCache = null;
        Hashtable queryCache = new Hashtable();
        HashSet<String> ffElements = new HashSet<String>();

        for ( int i = 0; i < slice.getRows(); ++i )
        {
            for ( int j = 0; j < slice.getCols(); ++j )
            {
                freeFormSlice[i][j] = new FreeFormCell();
                freeFormSlice[i][j].setRow(i);
                freeFormSlice[i][j].setCol(j);
                freeFormSlice[i][j].setCellType((short) -1);
                freeFormSlice[i][j].setResponseType((short) -1);

                if ( sliceAsSubTypes[i][j] == 1 || sliceAsSubTypes[i][j] == 2 )
                {
                    freeFormSlice[i][j].setCellType((short) 3);
                    freeFormSlice[i][j].setResponseType((short) 3);
                }
                else
                {

                    String ffcellVal = ((sliceAsSub[i][j] == null) ? "": sliceAsSub[i][j].trim());
                    String ffelement = ffcellVal;

                    // Text starting with '&' is treated as a substitution variable; when it
                    // resolves, the resolved value replaces both the cell text and the element.
                    if ((ffcellVal != null) && (ffcellVal.length() != 0) && (ffcellVal.charAt(0) == '&'))
                    {
                        String attrValue = resolveSubstitutionVariable(provider, app_cube, ffcellVal);

                        if (attrValue != null)
                            ffelement = ffcellVal = attrValue;
                    }

                    if (useAlias)
                    {

                        try
                        {
                            EssMemberProperties srcMember = null;
                            queriedFromCache = null;

                            if ((ffcellVal.length() != 0) && (!ffcellVal.equals(rowDelimiter)) && (!ffcellVal.equals(cellDelimiter)))
                            {
                                // queryCache maps cell text to its translated element, so repeated
                                // text is queried once per slice; texts equal to either of the two
                                // label texts passed as rowDelimiter and cellDelimiter are not
                                // queried.
                                queriedFromCache = queryCache.get(ffcellVal);
                                if (queriedFromCache == null)
                                    srcMember = provider.queryMember(app_cube, ffcellVal, aliasTableName);
                                else
                                {
                                    ffelement = queriedFromCache.toString();
                                }
                            }

                            if (queriedFromCache == null && srcMember != null)
                            {
                                ffelement = srcMember.szUniqueName;

                                if (publicAliasTableName != null && !publicAliasTableName.equals("none"))
                                {
                                    EssMemberProperties descMember = null;
                                    descMember = provider.queryMember(app_cube, ffcellVal, publicAliasTableName);
                                    if (descMember != null && !descMember.fNonUniqueName && descMember.defaultAlias != null && descMember.defaultAlias.length() != 0)
                                    {
                                        String defaultAlias = descMember.defaultAlias;
                                        // With non-unique names on, the alias is queried again; if
                                        // that reports the non-unique error, the unique name is
                                        // used, because the alias alone does not identify the
                                        // member.
                                        if (!isNonUniqueOn)
                                            ffelement = defaultAlias;
                                        else
                                        {
                                            try
                                            {
                                                descMember = provider.queryMember(app_cube, defaultAlias, publicAliasTableName);
                                                ffelement = defaultAlias;
                                            }
                                            catch (EssException e)
                                            {
                                                if (e.getNativeCode() == 1200618)
                                                    ffelement = descMember.szUniqueName;
                                            }
                                        }
                                    }
                                }
                                queryCache.put(ffcellVal, ffelement);
                            }
                        }
                        catch (EssException ex)
                        {
                            // do nothing; the element will be added to freeFormElements[] below
                        }
                    }

                    freeFormSlice[i][j].setCellVal(ffcellVal);
                    String ffelementKey = ffelement;
                    // When case is ignored, both texts also go into ffElements in their original
                    // spelling while the table keys become lowercase; ffElements is what
                    // checkMembers receives, so queries carry the original spelling as well as the
                    // keys.
                    if (!isOutlineCaseSensitive)
                    {
                        if (ffcellVal != null && ffcellVal.length() > 0) ffElements.add(ffcellVal);
                        if (ffelement != null && ffelement.length() > 0) ffElements.add(ffelement);
                        ffcellVal = ffcellVal.toLowerCase();
                        ffelementKey = ffelement.toLowerCase();
                    }

                    // add the elements with the keys as the selected alias as well as the Unique name so we can associate the return results to the cells after the query happens.
                    if ( ffcellVal != null && !ffcellVal.equals( "" ) )
                    {
                        // A cell whose text was already seen joins that text's vector and adds no
                        // new element to the batch; a translated element is filed under its
                        // translated key, and the cell's value is rewritten to it.
                        if ( freeFormCellTable.containsKey( ffcellVal ) )
                        {
                            Vector cellsWithCurElement = ( Vector ) freeFormCellTable.get( ffcellVal );
                            cellsWithCurElement.add( freeFormSlice[i][j] );
                            freeFormCellTable.put( ffcellVal, cellsWithCurElement );
                        }
                        else if ( useAlias && !ffcellVal.equals( ffelementKey ) )
                        {
                            freeFormSlice[i][j].setCellVal( ffelement );
                            if ( freeFormCellTable.containsKey( ffelementKey ) )
                            {
                                Vector cellsWithCurElement = ( Vector ) freeFormCellTable.get( ffelementKey );
                                cellsWithCurElement.add( freeFormSlice[i][j] );
                                freeFormCellTable.put( ffelementKey, cellsWithCurElement );
                            }
                            else
                            {
                                Vector cellsWithCurElement = new Vector();
                                cellsWithCurElement.add( freeFormSlice[i][j] );
                                freeFormCellTable.put( ffelementKey, cellsWithCurElement );
                                freeFormElements[freeFormElementCounter] = ffelement;
                                freeFormElementCounter++;
                            }
                        }
                        else
                        {
                            Vector cellsWithCurElement = new Vector();
                            cellsWithCurElement.add( freeFormSlice[i][j] );

                            freeFormCellTable.put( ffcellVal, cellsWithCurElement );
                            freeFormElements[freeFormElementCounter] = ffcellVal;
                            freeFormElementCounter++;
                        }

                        // A full batch is checked at once, with checkSwap true, and the counter
                        // restarts. The check removes every key it resolves or types, so text seen
                        // again later is filed and queried anew.
                        if (freeFormElementCounter == 200)
                        {
                            for (int h = 0 ; h < freeFormElementCounter; h++) ffElements.add(freeFormElements[h]);
                            String[] un = new String[ffElements.size()];
                            ffElements.toArray(un);
                            // clean up for the next call
                            ffElements.clear();
                            checkMembers(provider, app_cube, un, publicAliasTableName, freeFormCellTable, freeFormSlice,
                                    isOutlineCaseSensitive, slice, oldSlice, grid, true);
                            freeFormElementCounter = 0;
                        }
                    }
                    else
                    {
                        freeFormSlice[i][j].setCellType((short) 0);
                        freeFormSlice[i][j].setResponseType((short) 0);
                    }
                }		//end of cell type check
            }			//end of for loop
        }			//end of for loop

        queryCache.clear();

        // The last partial batch uses the caller's checkSwap.
        if (freeFormElementCounter != 0)
        {
            for (int k = 0; k < freeFormElementCounter; k++)
            {
                ffElements.add(freeFormElements[k]);
            }
            String[] un = new String[ffElements.size()];
            ffElements.toArray(un);
            // clean up for the next call
            ffElements.clear();
            checkMembers(provider, app_cube, un, publicAliasTableName,
                    freeFormCellTable, freeFormSlice, isOutlineCaseSensitive,
                    slice, oldSlice, grid, true, checkSwap);
        }

        // Every cell must be typed by now; the first one left at -1 throws, naming its row and
        // column.
        for (int i = 0; i < slice.getRows(); ++i)
        {
            for (int j = 0; j < slice.getCols(); ++j)
            {
                if (freeFormSlice[i][j].getCellType() == -1)
                {
                    String errorMsg = MessageBundle.getFormattedMessage(
                            MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", app_cube),
                            "GridPrimitives_FREE_FORM_CELL_BAD",
                            new Object[] {new Integer(i), new Integer(j)});
                    EssLogger.logError( "com.ralnetia.smartview.grid.resources.grid", "GridPrimitives_FREE_FORM_CELL_BAD", new Object[] {new Integer(i), new Integer(j)}, "" );
                    SmartViewException e1 = new SmartViewException( 0, errorMsg, "" );
                    e1.setLogMessage( EssGeneralMessage.getSystemMessageString( "GridPrimitives_FREE_FORM_CELL_BAD", new Object[] {new Integer(i), new Integer(j)}, 4 ) );
                    throw e1;
                }
            }
        }
    }

    /**
     * Recovers from a non-unique error by reusing the previous slice. Within the area both slices
     * share, a cell whose old text equals its new value is switched to the old slice's value, both
     * in the element list and in the cell. The table is regrouped by doCellTableSwap and checked
     * again with checkSwap false, so a second non-unique error is thrown instead of retried.
     */
    private void swapNonUniqueMembers(IProvider ess, String app_cube, String[] unresolvedElements, String aliasTableName, Hashtable freeFormCellTable, FreeFormCell[][] freeFormSlice, boolean isOutlineCaseSensitive, Slice slice, Slice oldSlice) throws SmartViewException
    {
        String[][] oldTextSlice = oldSlice.getTextGrid();
        String[][] oldSubSlice = oldSlice.getVals();
        String[][] newSubSlice = slice.getVals();
        Vector<String> ffCells = null;

        if (unresolvedElements != null && unresolvedElements.length > 0)
        {
            ffCells = new Vector<String>(Arrays.asList(unresolvedElements));
        }

        int oldSliceRows = oldSlice.getRows();
        int oldSliceCols = oldSlice.getCols();
        int newSliceRows = slice.getRows();
        int newSliceCols = slice.getCols();
        int nestedSliceRows = Math.min(oldSliceRows, newSliceRows);
        int nestedSliceCols = Math.min(oldSliceCols, newSliceCols);

        for (int i = 0; i < nestedSliceRows; i++)
        {
            for (int j = 0; j < nestedSliceCols; j++)
            {
                // When case is ignored, the old value written back into the cell is the lowercased
                // one.
                String ffCell = oldTextSlice[i][j].trim();
                if (ffCell != null && ffCell.length() > 0)
                {
                    String oldCell = oldSubSlice[i][j].trim();
                    String newCell = newSubSlice[i][j].trim();
                    String ffCellCopy = "";

                    if (!isOutlineCaseSensitive)
                    {
                        oldCell = oldCell.toLowerCase();
                        newCell = newCell.toLowerCase();
                        ffCellCopy = ffCell.toLowerCase();
                    }
                    else
                    {
                        ffCellCopy = ffCell;
                    }

                    if (ffCellCopy.equals (newCell))
                    {
                        if (ffCells.contains(newCell))
                        {
                            ffCells.remove(newCell);
                        }

                        ffCells.add(oldCell.trim());

                        // give the matching cells in freeFormCellTable the old member name
                        Vector<FreeFormCell> vectorCopy = (Vector<FreeFormCell>)freeFormCellTable.get(newCell);

                        if (vectorCopy != null)
                        {
                            for (int count = 0; count < vectorCopy.size(); count++)
                            {
                                FreeFormCell cellCopy = (FreeFormCell)vectorCopy.elementAt(count);
                                if (cellCopy.getRow() == i && cellCopy.getCol() == j)
                                {
                                    cellCopy.setCellVal(oldCell);
                                }
                            }

                            // The vector stays under the new text's key; doCellTableSwap later
                            // regroups the cells whose value no longer equals that key.
                            freeFormCellTable.remove(newCell);
                            freeFormCellTable.put(newCell, vectorCopy);
                        }

                        // swap the free form cells in the freeFormSlice
                        freeFormSlice[i][j].setCellVal(oldCell.trim());
                    }
                }
            }
        }

        checkMembers(ess, app_cube, (String[])ffCells.toArray(new String[0]), aliasTableName, doCellTableSwap(freeFormCellTable, isOutlineCaseSensitive), freeFormSlice, isOutlineCaseSensitive, slice, oldSlice, false);
    }

    /*
     * Builds a new cell table: cells whose value matches their key stay under that key,
     * the other cells are grouped under their own cell values.
     */
    public static Hashtable doCellTableSwap (Hashtable freeFormCellTable, boolean isOutlineCaseSensitive)
    {
        // Example: a key "a" holding cells valued "a" and "b" stores its whole vector under "a",
        // because one of its cells matches, and also groups the "b" cell under "b". When case is
        // ignored, cell values are lowercased only for the comparison.
        Hashtable newCellTable = new Hashtable();
        Vector theNonAliasedKeys = new Vector();
        String theKey = null;
        Vector cellList;
        FreeFormCell theCell;
        String theElement;

        Enumeration en = freeFormCellTable.keys();
        while (en.hasMoreElements())
        {
            theKey = (String)en.nextElement();
            cellList = (Vector)freeFormCellTable.get(theKey);

            if(cellList != null)
            {
                for(int i = 0; i < cellList.size(); i++)
                {
                    theCell = (FreeFormCell) cellList.elementAt(i);

                    theElement = theCell.getCellVal();

                    if(isOutlineCaseSensitive == false)
                    {
                        theElement = theElement.toLowerCase();
                    }

                    if (theElement.equals(theKey))
                    {
                        newCellTable.put(theKey, cellList);
                    }
                    else
                    {
                        theNonAliasedKeys.add(theCell);
                    }
                }
            }
        }

        String uniqueMember = null;
        Vector tempVector;

        // Each non-matching cell's value gets a vector of all non-matching cells with that value,
        // and addToNewCellTable appends that vector to any vector already stored under the value.
        for(int i = 0; i < theNonAliasedKeys.size(); i++)
        {
            uniqueMember = ((FreeFormCell) theNonAliasedKeys.elementAt(i)).getCellVal();
            tempVector = new Vector();

            for(int j = 0; j < theNonAliasedKeys.size(); j++)
            {
                theCell = (FreeFormCell) theNonAliasedKeys.elementAt(j);
                if(theCell.getCellVal().equals(uniqueMember))
                {
                    tempVector.add(theCell);
                }
            }
            addToNewCellTable(newCellTable, uniqueMember, tempVector);
        }

        cellList = null;
        freeFormCellTable = null;
        return newCellTable;
    }

    /*
     * Adds the cells to the vector stored under the key, or stores them under the key if it is new.
     */

    private static void addToNewCellTable (Hashtable newHashtable, String keyString, Vector freeFormCellVector)
    {
        Object key = newHashtable.get(keyString);

        if (key == null)
        {
            newHashtable.put(keyString, freeFormCellVector);

        }
        else
        {
            if (key instanceof Vector)
            {
                Vector updateVector = (Vector) key;
                updateVector.addAll(freeFormCellVector);
            }
        }

    }

    /**
     * Filters all of the grid's dimensions, not only the POVs, through getNonAttributePOVs with
     * the alias table from the grid's options; provider errors are wrapped.
     */
    protected static Dimension[] getNonAttribDimsFFgrid(IProvider ess, String app_cube, Grid grid) throws SmartViewException
    {
        Vector gridDims = grid.getDims();
        Dimension[] dims = new Dimension[gridDims.size()];
        gridDims.toArray(dims);

        String aliasTableName = getEssGOptionFromPreference(grid.getPreferences(), grid.getPerspectiveType(), grid.getVaPerspectiveList()).getOptionAliasTable();

        try
        {
            return getNonAttributePOVs(ess, app_cube, aliasTableName, dims);
        }
        catch (EssException e)
        {
            throw new SmartViewException(e);
        }
    }

    // Adds the dimensions of category 6 and 7 to the vector as POV dimensions.
    protected static Vector addAttributeAndAttributeCalcDimensions(IProvider ess, String app_cube, String aliasTableName, Vector pov)
    {
        try 
        {
        	EssMemberProperties[] dimProps = ess.listDimensions(app_cube, aliasTableName);

	        for (int i=0; i <dimProps.length; i++)
	        {
	            if ((dimProps[i].usCategory == 6)||(dimProps[i].usCategory == 7))
	            {
	                // The new dimensions are appended to pov itself, which is also returned; on a
	                // provider error the error is logged at debug level and pov comes back
	                // unchanged.
	                Dimension dim = new Dimension();

	                dim.setName(getMemberName(dimProps[i], aliasTableName));
	                dim.setIdEx(dimProps[i].dimNumber);

	                POV p = new POV(getMemberName(dimProps[i], aliasTableName));
	                dim.setUsage(p);
	                pov.add(dim);
	            }
	        }
        }
        catch (EssException e)
        { 
        	EssLogger.logDebug(e.getMessage());
        }
        return pov;
    }
    
	/**
	 * Numbers the outline's dimensions for POV indexing: each dimension gets its list position
	 * minus j, where j counts the category 9 dimensions skipped so far. A category 9 dimension
	 * keeps a slot only when its name equals a grid dimension's name or any slice cell's value,
	 * ignoring case. Example: A (category 0), B (category 9, absent from the grid) and C (category
	 * 0) give A 0 and C 1, with no entry for B. A provider error leaves the map empty, and it is
	 * still stored on this object and on grid.
	 */
	public void generatePovIndex (IProvider ess, String app, Grid grid)
	{
		HashMap<String, Integer> pmap = new HashMap<String, Integer>();
		int j = 0;

		try {

			String[] aliasTables = ess.listAliasTables(app);
			String aliasTableName = getAliasTableName(aliasTables, grid.getPreferences().getAliasTableName());
			EssMemberProperties[] allDims = ess.listDimensions(app, aliasTableName);

			if (allDims != null && allDims.length > 0)
			{
				for (int i = 0; i < allDims.length; i++)
				{
					EssMemberProperties dim = allDims[i];
					if (dim.usCategory == 9)
					{
						// check if it's in Dims
						Iterator itrDims = grid.getDims().iterator();
						boolean addInDimensionsList = false;
						while (itrDims.hasNext())
						{
							Dimension cdim = (Dimension) itrDims.next();
							String dimName = cdim.getName();
							if (dimName.equalsIgnoreCase(dim.szDimName))
							{
								pmap.put(dim.szDimName, i - j);
								addInDimensionsList = true;
							}
						}

						// check if it's in slices
						if (!addInDimensionsList)
						{
							Iterator itrSlices = grid.getSlices().iterator();
							while (itrSlices.hasNext())
							{
								Object obj = itrSlices.next();
								if (obj instanceof Slice)
								{
									Slice slice = (Slice) obj;
									String vals[][] = slice.getVals();
									if (vals != null && vals.length > 0)
									{
										for (int k=0; k < vals.length; k++)
										{
											for (int m=0; m < vals[0].length; m++)
											{
												if (vals[k][m] != null 	&& dim.szDimName.equalsIgnoreCase(vals[k][m]))
												{
													pmap.put(dim.szDimName, i - j);
													addInDimensionsList = true;
												}
											}
										}
									}
								}
							}
						}

						if (!addInDimensionsList)
							j = j + 1;
					}
					else
					{
						pmap.put(dim.szDimName, i - j);
					}

				}
			}
		} catch (EssException e) {

		}
		this.setPovIndexMap(pmap);
		grid.setPovIndexMap(pmap);
	}


    /**
     * Builds the validation grid from each Slice of grid and returns the one built from the last
     * slice, or null when grid has none. Per slice it regenerates the POV index map, sets every
     * dimension's idEx to its zero-based number, uses the first slice of gridPrevious as the old
     * slice, types the cells through addSliceToValidationGrid with the missing and no-access texts
     * as delimiters, and appends attribute dimensions to grid's own dimension vector before
     * building the ValidationGrid.
     */
    @Override
    public ValidationGrid getValidationGrid(IProvider hslProvider,
            String sessionID, Grid grid, Grid gridPrevious)
            throws SmartViewException {

        ValidationGrid validationGrid = null;
        FreeFormCell[][] cells = null;

        for (Object slice : grid.getSlices()) {

            if (slice instanceof Slice) {

                Slice lastSlice = null;

                Slice currentSlice = (Slice) slice;

                generatePovIndex(hslProvider, sessionID, grid);

                String aliasTable = GridPrimitives.getEssGOptionFromPreference(grid.getPreferences(), grid.getPerspectiveType(), grid.getVaPerspectiveList()).getOptionAliasTable();

                Dimension[] dimensions = grid.getDims().toArray(new Dimension[0]);

                for(Dimension dimension : dimensions) {

                    dimension.setIdEx(GridPrimitives.getDimNumber(dimension.getName(), sessionID, aliasTable));
                }

                if(gridPrevious != null) {

                    // gridPrevious must hold a Slice as its first slice entry; that slice is the
                    // oldSlice used for non-unique recovery.
                    lastSlice = (Slice) gridPrevious.getSlices().elementAt(0);
                }

                cells = new FreeFormCell[currentSlice.getRows()][currentSlice.getCols()];

                addSliceToValidationGrid(hslProvider, sessionID, currentSlice,
                        lastSlice, gridPrevious,
                        grid.getPreferences().getMissingLabelText(),
                        grid.getPreferences().getNoAccessText(),
                        grid.getPreferences().getPrevAliasTableName(),
                        aliasTable,
                        cells);

                addAttributeAndAttributeCalcDimensions(hslProvider, sessionID, aliasTable, grid.getDims());

                validationGrid = new ValidationGrid(cells, grid.getDims(),
                        sessionID, aliasTable, getNonAttribDimsFFgrid(hslProvider, sessionID, grid),
                        grid.getPreferences().getMissingLabelText(),
                        grid.getPreferences().getNoAccessText());

            }

        }

        return validationGrid;
    }

    /**
     *Returns an array of EssGValues to use for DT list
     *
     * @param essGF provider
     * @param dtIn drill-through input
     * @return an array of EssGValues to use for DT list
     * @throws EssException
     */

	private static EssGValue[][] getEssGValueForDTin(final IProvider essGF, final DTIn dtIn) throws EssException
	{
		// Builds the 2 x n grid for a drill-through list request from dtIn's cells: the first
		// cell's member goes to row 1, column 0, and every other cell's member to row 0 in its own
		// column. Each cell value may hold at most one member; an empty one takes its dimension's
		// default POV member from dtIn's dims, and cells left without a member are collected and
		// reported together as DT_LIST_BAD_ESSGV.
		ResourceBundle rbundle = MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", Locale.getDefault());
		String sessionID = dtIn.getSessionID();
		ResourceBundle essbundle = MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", sessionID);

		// Vector of FormulaDimension elements
		Vector cells = dtIn.getCells();
		Vector dims = dtIn.getDims();

		int cellsLength = (cells != null ? cells.size() : 0);
		String[][] arCellCombs = new String[cellsLength][];
		String[] arCellDims = new String[cellsLength];

		// parse drillthroughcells
		if (cells != null)
		{
			int i = 0;
			for (Enumeration en = cells.elements(); en.hasMoreElements(); i++)
			{
				FormulaDimension formulaDim = (FormulaDimension) en.nextElement();

				arCellDims[i] = formulaDim.getName();
				if (EssLogger.isDebug())
					EssLogger.logDebug(MessageBundle.getFormattedMessage(rbundle,
							"GridPrimitives_DT_LIST_CELLDIM", new Object[] { new Integer(i), arCellDims[i] }));

				arCellCombs[i] = SvUtil.getArray(formulaDim.getValue());

				// An empty value becomes a one-slot array holding null, so the default POV member
				// is used for it below.
				if (arCellCombs[i].length == 0)
					arCellCombs[i] = new String[1];

				// More than one member in a cell throws ONE_CELL_REPORT_LIST with the count.
				if (arCellCombs[i].length > 1)
				{
					MessageBundle.getFormattedMessage(essbundle,
							"GridPrimitives_ONE_CELL_REPORT_LIST", new Object[] { new Integer(arCellCombs[i].length) });
					EssLogger.logError("com.ralnetia.smartview.grid.resources.grid",
							"GridPrimitives_ONE_CELL_REPORT_LIST", new Object[] { new Integer(arCellCombs[i].length) },
							"");
					throw new EssException("GridPrimitives_ONE_CELL_REPORT_LIST",
							new Object[] { new Integer(arCellCombs[i].length) }, 4, 5);
				}

				for (int j = 0; j < arCellCombs[i].length; j++)
				{
					if (arCellCombs[i][j] != null)
					{
						arCellCombs[i][j] = arCellCombs[i][j].trim();
						if (EssLogger.isDebug())
							EssLogger.logDebug(MessageBundle.getFormattedMessage(rbundle,
									"GridPrimitives_DT_LIST_CELLCOMB", new Object[] { new Integer(i), new Integer(j),
											arCellCombs[i][j] }));
					}
				}
			}
		}

		// parse drillthroughdims
		int j = 0;
		Vector memvec = new Vector();

		if (dims != null)
		{
			for (Enumeration en = dims.elements(); en.hasMoreElements(); j++)
			{
				// The dims vector is read through its enumeration and again by index j, which the
				// loop advances in step, so both refer to the same entry.
				String field = ((FormulaDimension) en.nextElement()).getValue().trim();

				if ((field != null) && (field.length() > 0))
				{
					memvec.add(((FormulaDimension) dims.elementAt(j)).getValue());

					if (EssLogger.isDebug())
						EssLogger.logDebug(MessageBundle.getFormattedMessage(rbundle, "GridPrimitives_DT_LIST_POV",
								new Object[] { new Integer(j), field }));
				}
			}
		}

		// put the combs in arCellMems
		for (int k = 0; k < arCellCombs.length; k++)
		{
			for (int h = 0; h < arCellCombs[k].length; h++)
			{
				if ((arCellCombs[k][h] != null) && (arCellCombs[k][h].length() > 0))
					memvec.add(arCellCombs[k][h]);
			}
		}

		String[] arCellMems = new String[memvec.size()];
		arCellMems = (String[]) memvec.toArray(arCellMems);

		// fill an EssGValue for each cell
		EssGValue essGV[][] = new EssGValue[2][cellsLength];
		// Starting from blanks means the unused slots hold BLANK rather than null.
		fillBlank(essGV);

		Vector errorVec = new Vector();

		// look at every cell to get members / default.
		// only use the first drillthrough member
		for (int h = 0; h < arCellCombs.length; h++)
		{
			String strCellMem = arCellCombs[h][0];
			EssGValue essGVdefault = null;

			if ((strCellMem == null) || (strCellMem.length() == 0))
				strCellMem = getDefaultPOVMember(arCellDims[h], dims);

			if ((strCellMem != null) && (strCellMem.length() > 0))
			{
				// create EssGValue for cell. check first
				try
				{
					// After the first failure no more cells are built, but later cells without a
					// member are still added to the error list.
					if (errorVec.isEmpty())
					{
						essGVdefault = new EssGValue(null, strCellMem, EssDatatype.MEMBER);
						if (h == 0)
						{
							// first cell... define above column
							essGV[1][h] = essGVdefault;
							if (EssLogger.isDebug())
								EssLogger.logDebug(MessageBundle.getFormattedMessage(rbundle,
										"GridPrimitives_DT_LIST_ESSGV", new Object[] { new Integer(1), new Integer(h),
												strCellMem }));
						}
						else
						{
							// other cell, define the row
							essGV[0][h] = essGVdefault;
							if (EssLogger.isDebug())
								EssLogger.logDebug(MessageBundle.getFormattedMessage(rbundle,
										"GridPrimitives_DT_LIST_ESSGV", new Object[] { new Integer(0), new Integer(h),
												strCellMem }));
						}
					}
				}
				catch (Exception e)
				{
					errorVec.add(arCellDims[h] + "#" + strCellMem + ";");
				}
			}
			else
			{
				errorVec.add(arCellDims[h] + "#" + strCellMem + ";");
			}
		}

		// process errors
		if (!errorVec.isEmpty())
		{
			EssLogger.logError("com.ralnetia.smartview.grid.resources.grid", "GridPrimitives_DT_LIST_BAD_ESSGV",
					new Object[] { errorVec.toString() }, "");
			throw new EssException("GridPrimitives_DT_LIST_BAD_ESSGV", new Object[] { errorVec.toString() },
					4, 5);
		}

		return essGV;
	}

    /**
     * Lists URL drill-through reports for the selected cells and POV. Every value, unescaped, goes
     * into a table keyed by dimension name, so a POV dimension with the same name as a cell
     * dimension overwrites it. Each returned report text is cleaned up and parsed into resources,
     * and each resource becomes one name, URL, type and id. Returns null when cells or dims are
     * null or the provider returns null or throws; when reports come back but nothing parses, the
     * DTOut holds only the INVALID_DT message.
     */
    public static DTOut getGLDrillThroughReports(IProvider essGF, final DTIn in)
    {
    	/*
    	 * Hyperion drill through support
    	 */
		if ((in.getCells() == null) || (in.getDims() == null))
			return null;

		String sessionID = in.getSessionID();
		Locale locale = null;
		try
		{
			// The session is borrowed only for its locale; a lookup error leaves locale null for
			// getLocalizedName.
			SVSession session = SVSession.borrowSession(sessionID);
			locale = session.getLocale();
			SVSession.returnSession(session);

		}
		catch (EssException ess)
		{

		}

		ResourceBundle essbundle = MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", sessionID);

		String[] dimensions;

		Vector vAllDims = new Vector();
		vAllDims.addAll(in.getCells());
		vAllDims.addAll(in.getDims());

		Hashtable htValidatedMem = new Hashtable();

		for (Enumeration e = vAllDims.elements(); e.hasMoreElements();)
		{
			FormulaDimension dim = (FormulaDimension) e.nextElement();
			htValidatedMem.put(dim.getName(),SvUtil.unEscapizeSpecialChars(dim.getValue()));
		}
		vAllDims.clear();

		dimensions = new String[htValidatedMem.size()];
		htValidatedMem.values().toArray(dimensions);

		htValidatedMem.clear();

		String[] reports;
		try
		{
			reports = essGF.listURLDrillThroughReports(sessionID, dimensions);
			if (reports == null)
				return null;
		}
		catch (EssException e)
		{
			EssLogger.writeException(e);
			return null;
		}

		// converting xml to drillThroughList
		Vector vDrillThroughList = new Vector();
		for (int i  = 0; i < reports.length; i++)
		{
			String sReport = reports[i];
			EssLogger.logDebug(sReport);

			if (sReport != null)
			{
				 sReport = DrillThroughList.cleanUp(sReport);
			}

			DrillThroughList drillThroughList = DrillThroughList.parse(sReport);
			if (drillThroughList != null)
			{
				Vector vDrillThroughListColl = drillThroughList.getResources();
				if (vDrillThroughListColl != null)
				{
					vDrillThroughList.addAll(vDrillThroughListColl);
				}
			}
        }

        DTOut out = null;
        if (!vDrillThroughList.isEmpty())
        {
            out = new DTOut();
            out.setAuthRequired(Boolean.FALSE.toString());

            int cReports = vDrillThroughList.size();

            String[] names = new String[cReports];
            String[] urls = new String[cReports];
            String[] types = new String[cReports];
            long[] ids = new long[cReports];

            int idx = 0;

            for(Enumeration en = vDrillThroughList.elements(); en.hasMoreElements();)
            {
            	Resource res = (Resource)en.nextElement();
            	names[idx] = res.getLocalizedName(locale);
                urls[idx] = res.getUrl();

	            String url = res.getUrl();
	            if (url != null && url.length() > 5)
	            {
		            // Type "0" marks URLs whose first six characters, lowercased, start with
		            // "esscs"; all others, including URLs of five characters or fewer, get "1".
		            if (url.substring(0, 6).toLowerCase().startsWith("esscs"))
		                types[idx] = "0";
		            else
		                types[idx] = "1";
	            }
	            else
	                types[idx] = "1";

	            // Ids are positions in the combined resource list.
	            ids[idx] = idx;
	            idx++;
            }


            out.setReports(SvUtil.getSeperatedString(names));
            out.setDtURLs(SvUtil.getSeperatedString(urls));
            out.setTypes(SvUtil.getSeperatedString(types));
            out.setId(SvUtil.getSeperatedString(ids));

            // When the report count exceeds the number of parsed resources, the INVALID_DT message
            // is added and what was parsed is still returned.
            if (reports.length > cReports)
            {
            	out.setMessage(MessageBundle.getMessage(essbundle, "GridPrimitives_INVALID_DT"));
            }
        }
        else if (reports != null && reports.length > 0)
        {
        	String message = MessageBundle.getMessage(essbundle, "GridPrimitives_INVALID_DT");
        	out = new DTOut();
        	out.setAuthRequired(Boolean.FALSE.toString());
        	out.setReports("");
            out.setDtURLs("");
            out.setId("");
        	out.setMessage(message);
        }

        return out;
    }

	/**
	 * Concatenates two drill-through lists into out1, with out1's entries first: names are joined
	 * with '|', out1's entries get empty URLs and type "0", out2's keep their URLs with type "1",
	 * and ids are renumbered from 0. out2's message, when set, replaces out1's. Example: two
	 * entries plus one give ids 0, 1, 2 and types 0, 0, 1. A null on either side returns the other
	 * unchanged.
	 */
	public static DTOut mergeDTOuts(DTOut out1, DTOut out2)
	{
		if ( out1 == null )
			return out2;

		if ( out2 == null )
			return out1;

		String names1 = out1.getReports();
		String[] array1 = SvUtil.getArray(names1);

		String names2 = out2.getReports();
		String[] array2 = SvUtil.getArray(names2);

		int cReports = array1.length + array2.length;

		// set reports
		String names = names1 + '|' + names2;
		out1.setReports(names);

		// set dt urls
		String[] urls1 = new String[cReports];
		String[] urls2 = SvUtil.getArray(out2.getDtURLs());
		String[] dtCommands = new String[cReports];
		long[] ids = new long[cReports];

        for(int i = 0; i < cReports; i++)
        {
        	ids[i] = i;

        	if (i < array1.length)
        	{
        		urls1[i] = "";
        		dtCommands[i] = "0";
        	}
        	else
        	{
        		urls1[i] = urls2[i-array1.length];
        		dtCommands[i] = "1";
        	}
        }

        out1.setId(SvUtil.getSeperatedString(ids));
		out1.setDtURLs(SvUtil.getSeperatedString(urls1));
		out1.setTypes(SvUtil.getSeperatedString(dtCommands));

		// check for message
		String message = out2.getMessage();
		if ( message != null )
			out1.setMessage(message);

		return out1;
	}

    /**
     * Collects drill-through reports for the request and always returns the borrowed session in
     * finally. The URL list from getGLDrillThroughReports is gathered first and merged into
     * whatever other list is produced. Under BPM drill-through, isEmcsAvailable must be true; a
     * dtMember request is answered from that member alone, otherwise the cells are sent, and a
     * failure is tolerated only when URL reports exist. Without BPM, a dtMember request throws
     * NO_DT_LIST, and the provider list (not asked for BPM cubes) or the URL list is returned,
     * with NO_DT_LIST thrown when both are empty.
     */
    public static DTOut getDrillThroughReports(IProvider essGF, final DTIn in) throws EssException
    {
    	SVSession session = null;

    	try
    	{
    		session = SVSession.borrowSession(in.getSessionID());
	        boolean isHyperionSDK = session.isBPMDrillThrough();

	        ResourceBundle rbundle = MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", in.getSessionID());

            MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", in.getSessionID());

	        /*
	         * Hyperion drill through support
	         */
	        DTOut glDTOut = getGLDrillThroughReports(essGF, in);

	        if (isHyperionSDK)
	        {
	            if (!session.isEmcsAvailable())
	            {
	                throw new EssException("GridPrimitives_NO_EMC", EssGlobalStrings.NOARGS, 4, 5);
	            }

	            if (in.getDtMember() != null)
	            {
	                // retrieve the report
	            	EssGValue[][] cell = new EssGValue[1][1];
	                // Only the first dtMember entry is used, as a single member cell.
	                String dMemberName = ( (FormulaDimension) in.getDtMember().elementAt(0)).getValue();
	                cell[0][0] = new EssGValue(dMemberName,  EssDatatype.MEMBER);

	                ArrayList list = essGF.listDrillThroughReports(in.getSessionID(), null, null, cell, null);
	                return createBPMDTListOut( (String[]) list.get(0), (Vector) list.get(1));
	            }
	        }
	        else if (in.getDtMember() != null)
	        {
	            // throw an exception if the drill through report is
	            // requested only for hyperion drill through cells
	            throw new EssException("GridPrimitives_NO_DT_LIST", EssGlobalStrings.NOARGS, 4, 5);
	        }

	        // retrieve the reports
	        EssGValue[][] eCells = getEssGValueForDTin(essGF, in);
	        if (isHyperionSDK)
	    	{
	        	DTOut bpmDTOut = null;
	        	try
	        	{
	        		ArrayList bpmList = essGF.listDrillThroughReports(in.getSessionID(), null, null, eCells, null);
	        		bpmDTOut = createBPMDTListOut((String[])bpmList.get(0), (Vector)bpmList.get(1));
	        	}
	        	catch (EssException ese)
	        	{
	        		// return if gl drillthrough report is available
	        		if (glDTOut == null)
	        			throw ese;
	        	}

	    		return mergeDTOuts(bpmDTOut, glDTOut);
	    	}
	        else
	        {
                ArrayList list = new ArrayList();
                if(!session.isBPMACube()) {
                    list = essGF.listDrillThroughReports(in.getSessionID(), in.getUserName(), in.getPassword(), eCells, new EssGDataRange(1L, 1L, 1L, 1L));
                }

                if (list.size() > 0) {
                    DTOut lDTOut = new DTOut();

                    // Element 0 is the authorization flag; when it is true no report names come
                    // back and the lists are empty, otherwise element 1 holds rows with the name
                    // in column 0 and the id in column 4.
                    Boolean flag = (Boolean) list.get(0);
                    String sFlag = flag.toString();
                    lDTOut.setAuthRequired(sFlag);

                    if (flag) {
                        if (EssLogger.isDebug()) {
                            EssLogger.logDebug(MessageBundle.getFormattedMessage(rbundle, "GridPrimitives_LIST_REP_RESULT", new Object[] {
                                    "", "", sFlag }));
                        }
                        lDTOut.setReports("");
                        lDTOut.setId("");
                    } else {
                        String[][] result = (String[][]) list.get(1);
                        int cReports = result.length;

                        String[] names = new String[cReports];
                        String[] ids = new String[cReports];

                        for (int i = 0; i < cReports; i++) {
                            names[i] = result[i][0];
                            ids[i] = result[i][4];
                        }

                        String reps = SvUtil.getSeperatedString(names);
                        String pids = SvUtil.getSeperatedString(ids);
                        if (EssLogger.isDebug()) {
                            EssLogger.logDebug(MessageBundle.getFormattedMessage(rbundle, "GridPrimitives_LIST_REP_RESULT", new Object[] {
                                    reps, pids, sFlag }));
                        }

                        lDTOut.setReports(reps);
                        lDTOut.setId(pids);
                    }

                    return mergeDTOuts(lDTOut, glDTOut);
                } else if (glDTOut == null) {
                    String sid = in.getSessionID();
                    EssLogger.logError("com.ralnetia.smartview.grid.resources.grid", "GridPrimitives_NO_DT_LIST_LOG", new Object[] { sid }, "");
                    throw new EssException("GridPrimitives_NO_DT_LIST", EssGlobalStrings.NOARGS, 4, 5);
                } else {
                    return glDTOut;
                }
	        }
	     }
	    finally
		{
	    	SVSession.returnSession(session);
		}
    }

    /**
     * URL-encodes as UTF-8; the Java platform always supports UTF-8, so the fallback does not run.
     */
    private static String encode(String s) {

        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {

            return s;
        }
    }

    /**
     * True when value has a $ATTR( ... ) section with attr anywhere inside it; attr is used as a
     * regular expression, and the match is case-sensitive.
     */
    private static boolean hasAttribute(final String value, final String attr) {

        return value.matches(".*\\$ATTR\\(.*" + attr + ".*\\).*");
    }

    /**
     * Swaps an alias for its unique name when the member query found one; other names pass through
     * unchanged.
     */
    private static String getGLUrlName(final String name, final Hashtable<String, String> uniqueMembers)
    {
    	if (uniqueMembers.containsKey(name))
    		return uniqueMembers.get(name);
    	return name;
    }

    /**
     * Builds the final URL for a URL drill-through report. The decoded template has its
     * $$dim-...$$ variables replaced by the cells' members, its session token and version markers
     * filled in, and its $ATTR(...)$ section replaced by an attribute list. The list gives each
     * cell's member id, its edge (report for a POV, row or col otherwise) and position, its level
     * and generation when the template asks for them, and the data source's server, application,
     * database and alias table. Lookup and session errors leave the affected parts out.
     */
    public static DTExecuteReportOut qualifyGLDrillThroughURL(IProvider essGF,
            final DTExecuteReportIn in) {

        DTExecuteReportOut out = new DTExecuteReportOut();
        Vector cells = in.getCells();
        String dtUrl = in.getDtUrl();
        String cooked = dtUrl;

        try {
            cooked = URLDecoder.decode(dtUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }

        HashSet nameSet = new HashSet();
        Map<String, String> nameMap = new HashMap<String, String>();

        for (Iterator it = cells.iterator(); it.hasNext();) {
            FormulaDimension cell = (FormulaDimension) it.next();
            nameSet.add(cell.getName());
            nameSet.add(cell.getValue());
            // The map is dimension to member, one pair per cell, and a later cell for the same
            // dimension replaces an earlier one. Both names and members are queried so that an
            // alias on either side can be mapped.
            nameMap.put(cell.getName(), cell.getValue());
        }
        String[] names = new String[nameSet.size()];
        nameSet.toArray(names);
        nameSet.clear();
        EssMemberProperties[] propArr = new EssMemberProperties[0];
        try {
            propArr = essGF.queryMembers(in.getSessionID(), names, in.getAlsTbl());
        }
        catch (EssException e1) {

        }
        Hashtable<String, String> uniqueMembers = new Hashtable<String, String>();

        for (EssMemberProperties prop : propArr) {
            if (prop.defaultAlias != null && prop.defaultAlias.length() > 0) {
                uniqueMembers.put(prop.defaultAlias, prop.szUniqueName);
            }
        }

        for (Iterator<Map.Entry<String,String>> it = nameMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, String> entry = it.next();
            String memName = entry.getValue();
            // Replacing values with put on keys that already exist does not change the map's
            // structure, so the entry iteration stays valid.
            if (uniqueMembers.containsKey(memName)) {
                nameMap.put(entry.getKey(), uniqueMembers.get(memName));
            }
        }

        StringBuffer token = new StringBuffer();
        try {
            // The session token is URL-encoded; without a session or a token, the marker is
            // replaced by empty text.
            SVSession tokenSession = SVSession.borrowSession(in.getSessionID());
            String sToken = tokenSession.getCSSToken();
            SVSession.returnSession(tokenSession);
            if (sToken != null) {
                token.append(encode(sToken));
            }
        } catch (EssException e) {

        }

        // Variables are replaced first, then the token; replaceAll treats the token as a
        // replacement pattern, and URL encoding keeps it free of '$' and '\'.
        cooked = replaceDimsWithMembers(cooked, nameMap).
                replaceAll("\\$SSO_TOKEN\\$", token.toString());
        cooked = cooked.replaceAll("\\$RCP_VERSION\\$", "1.5.0");

        StringBuffer attrs = new StringBuffer();

        FormulaDimension cell;
        Iterator it = cells.iterator();
        // The first cell's pair starts without '&' and the rest with it, so the list reads
        // attribute=a.id.x&attribute=b.id.y.
        if (it.hasNext()) {
            cell = (FormulaDimension) it.next();
            attrs.append("attribute=");
            attrs.append(encode(getGLUrlName(cell.getName(), uniqueMembers)));
            attrs.append(".id.");
            attrs.append(encode(SvUtil.unEscapizeSpecialChars(getGLUrlName(cell.getValue(), uniqueMembers))));
            while (it.hasNext()) {
                cell = (FormulaDimension) it.next();
                attrs.append("&attribute=");
                attrs.append(encode(getGLUrlName(cell.getName(), uniqueMembers)));
                attrs.append(".id.");
                attrs.append(encode(SvUtil.unEscapizeSpecialChars(getGLUrlName(cell.getValue(), uniqueMembers))));

            }
        }

        String session_id = in.getSessionID();
        String alsTbl = in.getAlsTbl();

        for (Iterator it3 = cells.iterator(); it3.hasNext();) {
            FormulaDimension formDimension = (FormulaDimension) it3.next();
            UsageType dimUsage = formDimension.getUsage();
            if (dimUsage instanceof POV) {
                attrs.append("&attribute=");
                attrs.append(encode(getGLUrlName(formDimension.getName(), uniqueMembers)));
                attrs.append(".edge.report");
            } else {

                attrs.append("&attribute=");
                attrs.append(encode(getGLUrlName(formDimension.getName(), uniqueMembers)));
                attrs.append(".edge.");
                attrs.append((dimUsage instanceof Row) ? "row" : "col");

                attrs.append("&attribute=");
                attrs.append(encode(getGLUrlName(formDimension.getName(), uniqueMembers)));
                attrs.append(".pos.");
                attrs.append((dimUsage instanceof Row) ? formDimension.getRow() : formDimension.getCol());
            }
            // The template is tested once per cell; level and generation come from a query of that
            // cell's member and are skipped when the query fails.
            boolean isLevel = hasAttribute(dtUrl, "level");
            boolean isGen = hasAttribute(dtUrl, "gen");

            if (isLevel || isGen) {
                try {
                    EssMemberProperties prop = essGF.queryMember(session_id, formDimension.getValue(), alsTbl);
                    if (prop != null) {
                        if (isLevel) {
                            attrs.append("&attribute=");
                            attrs.append(encode(getGLUrlName(formDimension.getName(), uniqueMembers)));
                            attrs.append(".level.");
                            attrs.append(prop.usLevel);
                        }
                        if (isGen) {
                            attrs.append("&attribute=");
                            attrs.append(encode(getGLUrlName(formDimension.getName(), uniqueMembers)));
                            attrs.append(".gen.");
                            attrs.append(prop.usGen);
                        }
                    }

                } catch (EssException es) {

                }
            }
        }
        try {
           SVSession s = SVSession.borrowSession(session_id);
            // Data-source attributes follow the cell attributes; each is added only when the
            // session has a non-empty value, and the alias table only when it is not "none".
            attrs.append("&attribute=system.ds.ralnetia");
            String olapServer = s.getOlapServerName();
            if (olapServer != null && olapServer.length() != 0) {
                attrs.append("&attribute=server.ds.");
                attrs.append(encode(olapServer));
            }
            String appName = s.getAppName();
            if (appName != null && appName.length() != 0) {
                attrs.append("&attribute=app.ds.");
                attrs.append(encode(appName));
            }
            String dbName = s.getCubeName();
            if (dbName != null && dbName.length() != 0) {
                attrs.append("&attribute=database.ds.");
                attrs.append(encode(dbName));
            }
            if (alsTbl != null && alsTbl.length() != 0 && !alsTbl.equals("none")) {
                attrs.append("&attribute=alias.ds.");
                attrs.append(encode(alsTbl));
            }
            SVSession.returnSession(s);
        } catch (EssException es) {

        }
        // The greedy pattern replaces the whole span from the first $ATTR( to the last )$.
        cooked = cooked.replaceAll("\\$ATTR\\(.*\\)\\$", attrs.toString());
        out.setURL(cooked);
        return out;
    }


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

        // Example: "$$Year-x$$" is split at the first '-', "$$" is cut from the front, and "Year"
        // is looked up; with Year mapped to "FY 1", every copy of the marker becomes "FY+1". A
        // marker without '-' keeps its closing $$ in the name and so finds no mapping, and markers
        // without a mapping stay as they are.
        String inputURlNew = inputURl;

        // strip the esscs: prefix
        if (inputURlNew.length() > 5 && inputURlNew.substring(0, 6).toLowerCase().startsWith("esscs")) {
            inputURlNew = inputURlNew.substring(6);
        }

        String regex = "\\$\\$(.*?)\\$\\$";
        Matcher m = Pattern.compile(regex).matcher(inputURlNew);

        while (m.find()) {
            String intialVariable = m.group();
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
        // The session is borrowed before the try, so a failed borrow leaves nothing to return.
        session = SVSession.borrowSession(sessionID);
        try {
            dtUrl = dtRepIn.getDtUrl();
            if ((dtUrl != null) && (dtUrl.length() > 0)) {

                if (dtUrl.equalsIgnoreCase("esscs://DTReport")) {

                    IPlatformDT platformDt = null;
                    try {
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
                // The id must be numeric once surrounding spaces are trimmed, or
                // NumberFormatException is thrown.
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
                    dtOut = getReportData(report, results, sessionID);
                }
            }
        } finally {
            SVSession.returnSession(session);
        }
        return dtOut;
    }

    /**
     * Turns a provider result into a one-slice grid: element 0 holds one type code per column and
     * element 1 the rows, with row 0 holding the column names. Row 0 is typed 3; the other rows
     * take 1 for code 3, 2 for codes 5 and 6, 3 for codes 7 and 9, and -1 for any other code. The
     * data rows are used as the values, every status is "2" and every text is empty. An empty
     * result throws EXECUTE_REPORT_BAD_SIZE.
     */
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

    /**
     * Retrieves one slice for the grid's current POVs from a fixed 2 x 2 request: the first Row
     * dimension's display at the top, the first Column dimension's display at the left, both typed
     * 0, with type 7 in the corner and type 2 in the data cell. The result is stripped of POVs,
     * which updates grid's POV values, and appended to grid.
     */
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

        int rows = 2;
        int cols = 2;
        gridSlice.setRows(rows);
        gridSlice.setCols(cols);

        String[][] vals = new String[rows][cols];

        // additional dimensions
        Dimension[] colDims = grid.getDimensionsOfUsageType((short) 2);
        Dimension[] rowDims = grid.getDimensionsOfUsageType((short) 1);
        vals[0][0] = "";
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
        // All four status texts are "0", so every cell is built with attribute 0.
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
        // A null grid is replaced by a new Grid, which is then returned; otherwise the slice is
        // appended to grid's existing slices. The width comes from the last row of essgvg.
        Grid newGrid = grid;

        if (newGrid == null) {
            newGrid = new Grid();
        }

        int nRows = essgvg.length;
        int nCols = essgvg[nRows - 1].length;
        String[][] vals = new String[nRows][nCols];
        short types[][] = new short[nRows][nCols];
        String statusGrid[][] = new String[nRows][nCols];
        String textGrid[][] = new String[nRows][nCols];
        String[][] enumGrid = new String[nRows][nCols];
        String[] gridType = new String[1];
        // The smart list name array doubles as the enum grid. The distinct non-blank names are
        // queried once, and the grid type is populateSlice's flag, which stays null when no type
        // 23 cell appeared.
        populateSlice(essgvg, vals, types, statusGrid, textGrid, gridType, enumGrid);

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

        // The provider is asked even when no names were found, with an empty array.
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

        newGrid.getSlices().add(newSlice);

        return newGrid;
    }

    /**
     * Runs the same distinct-name query as getGridFromEssGValue on an enum grid the caller already
     * has; the width is taken from its last row.
     */
    public static Vector getSmartListEnumerations(IProvider provider,
            String sessionID, String[][] enumGrid) throws EssException {

        int nRows = enumGrid.length;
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
        // Example: a unique member with alias "Sales Total" and alias table "Long" gives "Sales
        // Total"; with "none", or for a non-unique member, the result is szUniqueName.
        String name = prop.szUniqueName;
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
        // Unique members always get descIfNull; non-unique ones get their default alias when an
        // alias table is in use and the alias is non-empty, otherwise szMember.
        String dispName = descIfNull;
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

        // Every dimension is stored under its unique name; the alias and szDimName keys are added
        // only when it has a non-empty default alias. The second argument is passed to
        // listDimensions unchanged.
        EssMemberProperties[] dimProps =
                provider.listDimensions(sessionID, dbName);
        Hashtable<String, EssMemberProperties> table = new Hashtable<String, EssMemberProperties>();
        String alias;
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
        // Builds a one-slice grid from rows in which row 0 names a type per column (INTEGER or
        // LONG give 1, FLOAT, DOUBLE or NUMBER give 2, STRING or DATE give 3, anything else -1)
        // and row 1 holds the column names. Example: four input rows give a three-row slice: the
        // names as type 3, then two data rows. Null data, or fewer than two rows, throws
        // EXECUTE_REPORT_BAD_SIZE.
        DTExecuteReportOut dtOut = null;
        ResourceBundle m_resource = MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid",
                Locale.getDefault());
        MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid",
                sessionID);

        if (data != null) {
            dtOut = new DTExecuteReportOut();
            Grid grid = new Grid();
            Vector slices = new Vector();
            Slice slice = new Slice();

            int nRows = data.length;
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

            // This loop types row 0 as 3, and the loop below sets row 0 to 3 again.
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

                String initialType = data[0][col];

                if (initialType.equals("INTEGER") || initialType.equals("LONG")) {
                    tempType = 1;
                } else if (initialType.equals("FLOAT") || initialType.equals("DOUBLE")
                        || initialType.equals("NUMBER")) {
                    tempType = 2;
                } else if (initialType.equals("STRING") || initialType.equals("DATE")) {
                    tempType = 3;
                }

                for (int row = 0; row <= nRows - 2; row++) {
                    if (row == 0) {
                        types[row][col] = 3;
                    } else {
                        types[row][col] = (short) tempType;
                    }
                    statusGrid[row][col] = "2";
                    textGrid[row][col] = "";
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

    /**
     * Report names are joined as given, the ids are their positions 0 to n-1, authorization is
     * reported as not required, and propInfos is passed through as the properties.
     */
    private static DTOut createBPMDTListOut(String[] results, Vector propInfos) {
        DTOut dtOut = new DTOut();
        int resSize = results.length;

        String reportsStr = SvUtil.getSeperatedString(results);
        // ids are the report indexes
        String[] ids = new String[resSize];
        for (int i = 0; i < resSize; i++) {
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

    /**
     * Strips the leading character (the '&' callers test for) and asks for the variable at cube,
     * then application, then server scope, trying each only when the previous lookup throws.
     * Returns null when all three throw; a successful lookup's result is returned as it is, even
     * when it is null.
     */
    public static String resolveSubstitutionVariable(IProvider provider,
            String sessionID, String subVar) {
        String subVarVal = null;
        String subVarName = subVar.substring(1, subVar.length());

        SVSession session = null;
        String appName = null;
        String cubeName = null;

        try {
            // Try cube specific
            session = SVSession.borrowSession(sessionID);
            appName = session.getAppName();
            cubeName = session.getCubeName();
            // The session is returned before the lookup. appName and cubeName stay null when
            // borrowing fails, so the application-scope attempt then asks with no application.
            SVSession.returnSession(session);

            subVarVal =
                    provider.getSubstitutionVariable(sessionID, appName, cubeName, subVarName);
        } catch (EssException ex1) {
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
}
