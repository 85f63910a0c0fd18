package com.ralnetia.smartview.grid;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.xml.vo.DefaultGrid;

import java.io.Serializable;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

public class GridPrimitives implements Validation {

	protected static final String RESOURCE_BASE = "com.ralnetia.smartview.grid.resources.grid";

	/**
	 * This captures the shortest text between a pair of $$ markers. The dollar signs are escaped
	 * because a bare $ is a regex anchor.
	 */
	private static final String REGEX = "\\$\\$(.*?)\\$\\$";
	private static final String REGEX_HYPHEN = "-";
	private static final String URL_DT_IDENTIFIER = "esscs";
	
	// exception keys

	public static final String INVALID_GRID_KEY = "GridPrimitives_INVALID_GRID";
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

	public static final String DEFAULT_ALIASTABLE = "Default";
	public static final String BLANK = "";
	public static final String MISSING = "#MISSING";
	private static final String MEANINGLESS = "#MEANINGLESS";
	public static final String ALIAS_NONE = "none";
	
	// status values
	protected static final String RW_STATUS = "2";

	private static final Double ZERO = new Double(0);

	private static final int MAX_CELL_ARRAY_SIZE = 200;
	
    public static final long OPTIONS = 0;
    public static final short ATTRIBUTE = 6;
    public static final short ATTRIBUTE_CALCULATION = 7;

	public static final short CELL_PROPERTIES_CATEGORY = 9;

	public static final int CELL_ATTRIB_MISSING = 8192;
	public static final int CELL_ATTRIB_MEANINGLESS = 268435457;

	public static final int CELL_ATTRIB_GLDRILLTHRU = 1024;

	public static final String GRID_TYPE_NORMAL = "0";
	public static final String GRID_TYPE_NON_UNIQUE = "1";

	private HashMap<String, Integer> povIndexMap;

	
	public HashMap<String, Integer> getPovIndexMap() {
		return povIndexMap;
	}

	public void setPovIndexMap(HashMap<String, Integer> povIndexMap) {
		this.povIndexMap = povIndexMap;
	}
    static class GridUtil {
        static final String SMART_VIEW_CLIENT_DATE_FORMAT = "yyyyMMdd";

        static String convertUTCtoStr(long UTCDate)
        {
            TimeZone tz = null;
            // The input is in seconds, not milliseconds. GMT keeps the day from shifting with the
            // server time zone, so 86400 gives "19700102".
            Date day = new Date(UTCDate * 1000);
            SimpleDateFormat sdf = new SimpleDateFormat(SMART_VIEW_CLIENT_DATE_FORMAT);
            tz = TimeZone.getTimeZone("GMT");
            sdf.setTimeZone(tz);
            StringBuffer text = sdf.format(day, new StringBuffer(), new FieldPosition(0));
            String retVal = new String(text);
            return retVal;
        }

        static long convertStrToUTC(String day)
        {
            TimeZone tz = null;
            long UTCDate = 0;

            try
            {
                SimpleDateFormat sdf = new SimpleDateFormat(SMART_VIEW_CLIENT_DATE_FORMAT);
                tz = TimeZone.getTimeZone("GMT");
                sdf.setTimeZone(tz);

                // The result is seconds since the epoch in GMT, so "19700102" gives 86400. A parse
                // failure also returns 0, which cannot be told apart from "19700101".
                UTCDate = sdf.parse(day).getTime()/1000;

            }
            catch (ParseException e)
            {
                UTCDate = 0;
            }
            return UTCDate;
        }

    }
    private static final String REALITY = "Reality";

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
	
	
	public static String getAliasTableName(String[] aliastables, String searchTableName) {

		int i = 0;

		for (; i < aliastables.length; i++) {
			if (aliastables[i].equals(searchTableName)) {
				break;
			}
		}

		// The result is "none" for an empty list, for no exact match, or for a null search name.
		// Matching is case-sensitive.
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

	private static boolean isAttributeDimension(
			EssMemberProperties essMemberProperites) {
		return essMemberProperites.usCategory == ATTRIBUTE
				|| essMemberProperites.usCategory == ATTRIBUTE_CALCULATION;
	}

	public static void retrieveDefaultDimensions(IProvider provider,
			DefaultGrid defaultGrid, Grid grid) throws EssException {
		String sessionId = defaultGrid.getSessionID();

		String[] listAliasTables = provider.listAliasTables(sessionId);

		String aliasTableName = "none";

		try {
			// Any failure, including a null list or missing preferences, leaves the alias table as
			// "none".
			aliasTableName = getAliasTableName(listAliasTables, defaultGrid
					.getPreferences().getAliasTableName());
		} catch (Exception ignore) {
		}

		EssMemberProperties[] dims = provider.listDimensions(sessionId,
				aliasTableName);

		Vector existingDimensions = defaultGrid.getDims();

		Dimension tempDim = null;

		if (dims.length > 0) {

			tempDim = new Dimension();
			tempDim.setDisplay(getDescription(dims[0], aliasTableName));
			tempDim.setExpandedEx(false);
			tempDim.setHiddenEx(false);
			tempDim.setIdEx(dims[0].dimNumber);
			tempDim.setMaxGenEx(dims[0].usGen);
			tempDim.setName(getMemberName(dims[0], aliasTableName));
			// The first dimension becomes column 0, and the second becomes row 0.
			tempDim.setUsage(new Column(String.valueOf(0)));

			grid.getDims().add(tempDim);

			// For a dimension already in the grid, its earlier name is kept, and its earlier usage
			// value becomes the display.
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

		for (int i = 2; i < dims.length; i++) {
			EssMemberProperties dim = dims[i];

			// Attribute dimensions are left out of the grid entirely. All other remaining
			// dimensions become POVs and keep any value chosen earlier.
			if (dim.usCategory != ATTRIBUTE
					&& dim.usCategory != ATTRIBUTE_CALCULATION) {
				Dimension dimension = getPOVDimensionFor(dim, aliasTableName);

				int index = existingDimensions.indexOf(dimension);
				if (index != -1) {
					Dimension origDim = (Dimension) existingDimensions
							.get(index);

					UsageType usageType = origDim.getUsage();
					UsageType pov = dimension.getUsage();
					pov.setValue(usageType.getValue());

					dimension.setDisplay(origDim.getUsage().getValue());
				}

				grid.getDims().add(dimension);
			}
		}

	}

	private static EssGValue[][] getDefaultEssGridWithoutPOVs(Vector dims,
			EssGValue[][] values) {

		HashSet dimSet = new HashSet();
		for (Iterator dimIterator = dims.iterator(); dimIterator.hasNext();) {

			Dimension dimension = (Dimension) dimIterator.next();
			UsageType usageType = dimension.getUsage();
			if (!(usageType instanceof POV)) {
				// Only names of non-POV dimensions are kept. First-row headers that match them
				// survive.
				dimSet.add(dimension.getName());
			}
		}

		// The result is always a 2x2 array. When the grid is empty, or the first row has two cells
		// or fewer, every entry stays null.
		EssGValue[][] newValues = new EssGValue[][] { { null, null },
				{ null, null } };

		if (values.length > 0 && values[0].length > 2) {
			newValues[0][0] = values[0][0];
			newValues[1][0] = values[1][0];

			int k = 1;
			for (int i = 1; i < values[0].length; i++) {
				String value = values[0][i].getValue().toString();
				if (dimSet.contains(value)) {
					for (int j = 0; j < values.length; j++) {
						newValues[j][k] = values[j][k];
					}

					k++;
				}
			}
		}

		return newValues;
	}

	// member cell types
	protected static boolean isMember(short cellType)
	{
		// Cell types 10, 19, 22 and 23 count as members. Type 23 is the non-unique form that is
		// split later.
		return (((cellType == 10) ||
				(cellType == 19) ||
				(cellType == 22) ||
				(cellType == 23)));
	}

	public static boolean equals(boolean outlineCaseSensitive, String str1, String str2) {
		// str1 must not be null.
		return outlineCaseSensitive ? str1.equals(str2) : str1.equalsIgnoreCase(str2);
	}
	
	private static EssGValue[][] getEssGridWithoutPOVs(IProvider provider,
			String applicationName, String aliasTableName, EssGValue[][] values, Grid other)
			throws EssException {

		// At least three rows are required, so dropping the first row still leaves a grid.
		if (values.length < 3) {
			throw new EssException(INVALID_GRID_KEY, EssGlobalStrings.NOARGS, 4, 5);
		}
		
		Dimension[] povDimensions = other.getDimensionsOfUsageType((short) 0);

		EssGValue[] row0 = new EssGValue[values[0].length];

		// i is the next free column of the new first row, colFlag marks non-POV members found
		int i = 0;
		int colFlag = 0;

		for (int j = 0; j < values[0].length; j++) {
			if (!isMember(values[0][j].getCellTypebyValue())) {
				continue;
			} else {
				// i is still 0 only until a column is taken. Every column before the first member
				// becomes a blank, so retained members start at that member's original position.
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
			if (values[0][j].getCellTypebyValue() == 23) {
				// A type 23 name is split. The second part is looked up as the member. It counts
				// as non-unique only when it has no '[' in it, and then the first part is kept as
				// its parent.
				String[] nonUniqueNameArr = splitNonUnique(memberName);
				memberName = nonUniqueNameArr[1];
				
				if ((nonUniqueNameArr[1] != null) && (nonUniqueNameArr[1].indexOf('[') < 0)) {
					nonUniqueName = true;
					nonUniqueParent = nonUniqueNameArr[0];
				}
				nonUniqueNameArr = null;
			}

			EssMemberProperties member = provider.queryMember(applicationName, memberName, aliasTableName);
			// If the normal lookup fails, the code tries a DTS member. If both fail, the grid is
			// rejected with INVALID_POV. A DTS member is shown by its DTS alias.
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
			
			// With an alias table in use, the dimension name is replaced by that dimension's
			// alias, or by its unique name when it has no alias. If the lookup fails, the raw
			// dimension name is kept.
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

			if (memberName != null) {
				boolean outlineCaseSensitive = provider.isOutlineCaseSensitive(applicationName);
				for (int k = 0; k < povDimensions.length; k++) {
					Dimension dimension = povDimensions[k];
					// A member belongs to a POV when its dimension matches either the POV's
					// current value or its name. Case sensitivity follows the outline.
					if ((dimension == null) || !(equals(outlineCaseSensitive, dim, dimension.getPov()) || equals(outlineCaseSensitive, dim, dimension.getName()))) {
						continue;
					}
					isPOV = true;

					UsageType usageType = dimension.getUsage();
					if (usageType instanceof POV) {
						POV pov = (POV) usageType;
						// A first-row member of a POV dimension becomes that POV's value and is
						// removed from the row.
						pov.setValue(memberName);
						if ((member != null) && member.fNonUniqueName) {
							dimension.setDisplay(getDescription(member, aliasTableName));
						}
					}

					break;
				}
			}
			
			if(!isPOV) {
				row0[i++] = values[0][j];
				// Remember that some columns are found!
				if (colFlag == 0)
					colFlag = 1;
			}
		}

		// If any columns found then replace the old row0.
		if (colFlag != 0) {
			// Retained members are packed to the left, and the rest of the row is padded with
			// blanks.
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

		if (colFlag == 0) {
			// If no non-POV member was found, the whole first row is dropped.
			newValues = new EssGValue[values.length - 1][getEndColFromEssGrid(values, 1)];
			start = 1;
		} else {
			newValues = new EssGValue[values.length][getEndColFromEssGrid(
					values, 0)];
		}

		for (int j = start; j < values.length; j++) {
			for (int k = 0; k < newValues[0].length; k++) {
				newValues[j - start][k] = values[j][k];
			}
		}
		values = null;

		// reject a grid whose first column holds only missing cells
		boolean isThisSomejunkData = true;
		// The grid is rejected when every non-null first-column cell has type 4. It is also
		// rejected when the first column is entirely null.
		for (int j = 0; j < newValues.length; j++) {
			EssGValue checkRow = newValues[j][0];
			if ((checkRow != null))
				isThisSomejunkData &= (newValues[j][0].getCellTypebyValue() == 4);
		}

		if (isThisSomejunkData) {
			throw new EssException(INVALID_GRID_KEY, EssGlobalStrings.NOARGS, 4, 5);

		}

		return newValues;
	}

	public static void retrieveDefaultSlices(IProvider provider,
			DefaultGrid defaultGrid, Grid grid) throws EssException {

		String sessionId = defaultGrid.getSessionID();

		EssGGridOption option = getEssGOptionFromPreference(defaultGrid
				.getPreferences());
		grid.getSlices();
		ArrayList list = provider.retrieve(sessionId, (EssGValue[][]) null, 0L, option);
		// Only the first returned grid is used. An empty result leaves the grid untouched.
		if (list.size() > 0) {

			EssGValue[][] values = (EssGValue[][]) list.get(0);
			getGridFromEssGValue(provider, sessionId,
					getDefaultEssGridWithoutPOVs(grid.getDims(), values), grid);
		}
	}

	private static void addPOVsToEssGrid(EssGValue[][] newValues,
			Dimension[] povDims, int columnIndex, String commonDimName,
			boolean column, int rowIndex) {
		int dimIndex = columnIndex;
		int removed = 0;
		EssGValue firstPOV = null;
		for (int i = 0; i < povDims.length; i++) {
			// Each POV other than commonDimName is written into row 0, starting at columnIndex.
			// Row 0 must have room for all of them. A null commonDimName matches nothing, so every
			// POV is written.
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
				if (column) {
					// The shared dimension stops being a POV. It takes the opposite axis at
					// rowIndex, and its display is cleared.
					povDims[i].setUsage(new Row(rowIndex));
				} else {
					povDims[i].setUsage(new Column(rowIndex));
				}
				povDims[i].setDisplay(null);
			}
		}
		
		// When there is no common dimension and exactly one POV was written, that member is
		// repeated across the rest of row 0.
		if((commonDimName == null) && removed == 1) {
			getStartRowFromEssGrid(newValues);
			for (int j = columnIndex; j < newValues[0].length; j++) { 
				newValues[0][j] = firstPOV;
			}
		}
	}

	private static void addPOVsToEssGrid(EssGValue[][] newValues,
			Dimension[] povDims, int columnIndex) {
		addPOVsToEssGrid(newValues, povDims, columnIndex, null, true, 0);
	}

	private static void addMembersToEssGrid(EssGValue[][] newValues,
			Grid oldSlice, Slice slice, String commonDimName,
			String[] selectedMembers, int columnIndex, int rowIndex,
			boolean positive, int rowOffset) {
		if (positive) {
			int size = slice.getCols() - columnIndex;
			Dimension[] srcDims = oldSlice
					.getDimensionsOfUsageType((short) 1);
			
			for (int i = 0; i < selectedMembers.length; i++) {
				EssGValue rowMember = new EssGValue(null, selectedMembers[i],
						EssDatatype.MEMBER);
				// Each selected member fills a block of size columns on row rowOffset + 1. With 5
				// slice columns, columnIndex 2 and two members, size is 3, so member 0 covers
				// columns 2 to 4 and member 1 covers columns 5 to 7.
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
							// Row headers above rowOffset move down one row. Those at or below it
							// move down two, which leaves room for the inserted member row.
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
						// Source row k + rowIndex - 1 lands two rows lower in the target. This
						// matches the extra member row and the POV row.
						newValues[k + rowIndex + 1][colDim.getIntValue()] = value;
					}
				}
			}
		} else {
			int size = slice.getRows() - rowIndex;
			Dimension[] srcDims = oldSlice
					.getDimensionsOfUsageType((short) 2);
			for (int i = 0; i < selectedMembers.length; i++) {
				EssGValue colMember = new EssGValue(null, selectedMembers[i],
						EssDatatype.MEMBER);
				colMember.setDimName(commonDimName);

				// Each member fills a block of size rows in column rowOffset, starting at rowIndex
				// + 1. With 6 slice rows, rowIndex 2 and two members, size is 4, so the blocks are
				// rows 3 to 6 and rows 7 to 10.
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
							// Column headers at or right of rowOffset move one column right to
							// make room for the inserted member column.
							if (colDimIndex < rowOffset) {
								newValues[i * size + rowIndex + 1 + k][colDimIndex] = value;
							} else {
								newValues[i * size + rowIndex + 1 + k][colDimIndex + 1] = value;
							}
						}
					}
				}
			}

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
						// Row 0 stays free for POV members, so row headers land one row lower than
						// in the slice.
						newValues[rowDim.getIntValue() + 1][k + columnIndex] = value;
					}
				}
			}
		}
	}

	private static EssGValue getEssGValue(long attribute, Serializable value,
			short cellType) {
		EssGValue essGValue = null;
		
		short essCellType = CellType.getEssTypeOf(cellType);

		switch (essCellType) {
		case 24:
			// The types handled by text call toString on the value, so a null value throws here.
			// Values in the default case are passed through unchanged.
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
                    // Empty or unparsable text leaves 0.0, so "12.5" gives 12.5 and "abc" gives
                    // 0.0.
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
                // Long.valueOf rejects decimals, so "12.5" is stored as 0.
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
            // yyyyMMdd text becomes UTC seconds but is stored with type 3, the numeric type. Text
            // that does not parse becomes 0.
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

}
