package com.ralnetia.smartview.grid;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.xml.vo.FormulaDimension;
import com.ralnetia.smartview.xml.vo.GridToPOVOut;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class GridPrimitives implements Validation {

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
							// Moves the first range one column right, in place, and retries
							// exactly once. A second failure propagates, and any other native code
							// or a missing first range rethrows the original error.
							essRanges[0].setStartColumn(essRanges[0].getStartColumn() + 1);
							retrieveReturn = provider.zoomIn(svSession, essGrid, 0, essGOption, essRanges);
						} else
							throw e;
					} else
						throw e;
				}
				// Only the first element of the provider result is used as the returned grid. An
				// empty or null result leaves the target grid untouched for this slice.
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
		// Needs at least one row. An empty first row yields true.
		for (int i = 0; i < grid[0].length; i++) {
			ret &= (grid[0][i].getCellTypebyValue() == 4);
		}
		return ret;
	}

	// swaps the source and destination cells and retrieves the grid again
	private static ArrayList switchColumnLayers(IProvider provider, String svSession, EssGValue[][] grid, long depth,
			EssGGridOption option, EssGDataRange source, EssGDataRange dest) throws EssException {
		// Swaps the two cells in the caller's array, so the grid passed in is changed. Only the
		// start row and start column of each range are used.
		EssGValue temp = grid[(int) source.rowStart][(int) source.columnStart];
		grid[(int) source.rowStart][(int) source.columnStart] = grid[(int) dest.rowStart][(int) dest.columnStart];
		grid[(int) dest.rowStart][(int) dest.columnStart] = temp;
		return provider.retrieve(svSession, grid, depth, option);
	}

	// Builds a grid one row longer and one column narrower: the source column
	// is dropped and every row from row 1 on is moved one row down.
	private static ArrayList pivotRowToFirstColumn(IProvider provider, String svSession, EssGValue[][] grid, long depth,
			EssGGridOption option, EssGDataRange source, EssGDataRange dest) throws EssException {
		// Example: a 3x4 grid with source column 1 becomes 4x3. Old row i lands in row i+1, with
		// cell 0 kept and cells 2..3 shifted to 1..2. Old row 0 is dropped, and rows 0 and 1 stay
		// blank. The destination column must be at least 1.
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
				// selMbrNames must hold at least one name.
				Dimension searchDim = getPivotDimension(currentGrid, searchMbrName, selMbrNames[0], svSession);
				EssGDataRange source = getPivotStartRange(searchDim, slice, searchMbrName, svSession);
				EssGDataRange dest = getPivotEndRange(slice, searchMbrName, baseMbrName, svSession);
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
						// With only one member in the row, base stays null and no swap happens.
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
							// A failed or short member query counts as "not swapped", so the
							// provider's result is kept as is.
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
							// Wraps only the last row so the column helpers scan that row alone.
							EssGValue[][] selGrid = new EssGValue[1][];
							selGrid[0] = resultGrid[resultGrid.length - 1];
							int startCol = getStartColFromEssGrid(selGrid);
							int endCol = getEndColFromEssGrid(selGrid, 0);

							// pivot and base were read from row 1 before this blanking, so they
							// survive it. row is the same array as resultGrid[1].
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

					reformatPivotDim(currentGrid, searchDim, searchMbrName, baseMbrName);
					getGridFromEssGValue(provider, svSession, resultGrid, pivotedGrid);
				}
			}
		}
	}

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
					// A non-numeric name leaves index at 0.
					index = Integer.parseInt(searchMbrName);
				} catch (NumberFormatException e) {
				}
				// Any type other than "col", ignoring case, is treated as a row.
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

	private static void insertMemberProperties(IProvider provider, String svSession, String[] mbrs, String alias,
			Hashtable mbrsProperties) throws EssException {
		EssMemberProperties[] ret = provider.queryMembers(svSession, mbrs, alias);
		if (ret != null) {
			for (int len = 0; len < ret.length; len++) {
				EssMemberProperties mbrProp = ret[len];
				// Each member is keyed by its unique name and, if non-empty, by its default alias.
				// A later member with the same key replaces the earlier one. Hashtable rejects
				// null keys, so a null unique name throws.
				mbrsProperties.put(mbrProp.szUniqueName, mbrProp);
				if (mbrProp.defaultAlias != null && mbrProp.defaultAlias.length() != 0) {
					mbrsProperties.put(mbrProp.defaultAlias, mbrProp);
				}
			}
		}
	}

	public static void GridToPOV(IProvider provider, String svSession, String searchMbrName, Grid currentGrid,
			GridToPOVOut gridToPOVOut) throws EssException {
		EssGGridOption essGOption = getEssGOptionFromPreference(currentGrid.getPreferences(),
				currentGrid.getPerspectiveType(), currentGrid.getVaPerspectiveList());
		// Both selection options are forced off here, whatever the preference says.
		essGOption.setOptionSelOnly(Boolean.valueOf(false));
		essGOption.setOptionSelGroup(Boolean.valueOf(false));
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
				// Expected layout: [0] Dimension, [1] ranges, [2] dimension name, [3] member
				// names. If any of the five entries is null, the slice is skipped and the output
				// gets only the empty grid.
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
							// Matches qualified names with at least two bracketed parts, for
							// example "[A].[B]".
							if (mbrNames[idx].matches("\\[.*\\](\\.\\[.*\\])+")) {
								EssMemberProperties prop = provider.queryMember(svSession, mbrNames[idx], alias);
								if (prop != null)
									mbrsProperties.put(mbrNames[idx], prop);
							}
						}
						// query all members in batches of 200, then the rest
						int bcount = mbrNames.length / 200;
						// Reused for every full batch. Each batch overwrites all 200 slots.
						String[] qr = new String[200];
						for (int bsize = 0; bsize < bcount; bsize++) {
							int offset = 200 * bsize;
							for (int idx = 0; idx < 200; idx++)
								qr[idx] = mbrNames[idx + offset];
							insertMemberProperties(provider, svSession, qr, alias, mbrsProperties);
						}
						int offset = bcount * 200;
						qr = new String[mbrNames.length - offset];
						for (int idx = offset; idx < mbrNames.length; idx++)
							qr[idx - offset] = mbrNames[idx];
						insertMemberProperties(provider, svSession, qr, alias, mbrsProperties);

						essGrid1 = getEssGridWithoutPOVs(provider, svSession, essGOption.getOptionAliasTable(),
								essGrid1, currentGrid);
						// POV rows are stripped before the dimension is removed.
						essGrid1 = removeDimension(essGrid1, currentGrid, dim, dimName);
						if (dimName != null && dimName.length() > 0) {
							// The dimension name is looked up as a member key. The alias is shown
							// unless the table is null or "none".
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
						// Names without properties get "" so descs stays aligned with mbrNames.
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
		// Set even when no slice produced a result.
		gridToPOVOut.setGrid(grid);
	}

	public static EssGGridOption getEssGOptionFromPreference(Preference oPref) {
		return getEssGOptionFromPreference(oPref, null, null);
	}

	// oPov may be null, then no perspectives are set
	public static EssGGridOption getEssGOptionFromPreference(Preference oPref, String perspectiveType, Vector oPov) {
		EssGGridOption essGOption = new EssGGridOption();
		essGOption.setOptionDisplayUnknownMbrs(true);
		RowSuppression rs = oPref.getRowSuppress();
		if (rs != null) {
			essGOption.setOptionSupressMissing(GridLogic.getBooleanValueOf(rs.getMissing()));
			essGOption.setOptionSupressZeros(GridLogic.getBooleanValueOf(rs.getZero()));
		}
		essGOption.setOptionIncludeSelection(GridLogic.getBooleanValueOf(oPref.getIncludeSelect()));
		// Data-less retrieval is the inverse of the navigate preference.
		essGOption.setOptionDataLess(!GridLogic.getBooleanValueOf(oPref.getNavigate()));
		essGOption.setOptionSelOnly(GridLogic.getBooleanValueOf(oPref.getWithinSelectedGroup()));
		essGOption.setOptionRepeatMemberNames(Boolean.TRUE);
		essGOption.setOptionSelGroup(GridLogic.getBooleanValueOf(oPref.getRemoveUnSelectedGroup()));
		// The zoom-in preference must be non-null.
		essGOption.setOptionDrillLevel(DrillType.getDrillLevelOf(oPref.getZoomIn().getMode()));
		String aliasTable = oPref.getAliasTableName();
		// A null table or "none" turns alias names off and clears the table.
		if (aliasTable != null && !aliasTable.equals("none")) {
			essGOption.setOptionAliasNames(Boolean.TRUE);
			essGOption.setOptionAliasTable(oPref.getAliasTableName());
		} else {
			essGOption.setOptionAliasNames(Boolean.FALSE);
			essGOption.setOptionAliasTable(null);
		}
		// Falls back to 3 when the indent is null, not a number, or outside the short range. All
		// of these throw NumberFormatException.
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
					// Example: {"a", "", "b"} gives "a","b", and then ("a","b"). If every entry is
					// null or empty, the buffer stays empty and "" is passed.
					if (mbrNames.length() > 0) {
						mbrNames.insert(0, "(");
						int myIndex = mbrNames.length();
						mbrNames.replace(myIndex - 1, myIndex, ")");
					}
				}
				// perspectiveType must be non-null whenever oPov is. nullMbr is 0 only outside
				// "Reality" and with at least one non-empty member, otherwise 1.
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

	private static String getDefaultPOVMember(String dimName, Vector defaultDimMembers) {
		if (defaultDimMembers != null) {
			for (Iterator povItr = defaultDimMembers.iterator(); povItr.hasNext();) {
				FormulaDimension povInfo = (FormulaDimension) povItr.next();
				// The first case-insensitive match wins. Returns null when none matches or the
				// vector is null.
				if (povInfo.getName().equalsIgnoreCase(dimName))
					return povInfo.getValue();
			}
		}
		return null;
	}

	private static void validateMemberForFormula(String memName, String dimName, String alias,
			EssMemberProperties[] properties) throws EssException {
		// nothing to check for an empty member name
		if (memName != null && memName.length() > 0) {
			EssMemberProperties mprop = null;
			// properties must be non-null. The dimension check below also ignores case.
			for (int i = 0; i < properties.length; i++) {
				// non-unique members are matched by their unique name
				String name = properties[i].fNonUniqueName ? properties[i].szUniqueName : properties[i].szMember;
				if (name.equalsIgnoreCase(memName)) {
					mprop = properties[i];
					break;
				}
			}
			// An unknown member throws without arguments. A member of another dimension throws
			// with the member and dimension names.
			if (mprop == null) {
				throw new EssException("POV_MEMBER_INVALID", EssGlobalStrings.NOARGS, 4, 5);
			} else if (!mprop.szDimName.equalsIgnoreCase(dimName)) {
				Object[] arg = new Object[] { memName, dimName };
				throw new EssException("POV_MEMBER_INVALID", arg, 4, 5);
			}
		}
	}

	public static int getStartColFromGrid(Grid currentGrid) {
		Dimension[] selcols = currentGrid.getDimensionsOfUsageType((short) 2);
		int startCol = 0;
		for (int j = 0; j < selcols.length; j++) {
			UsageType ut = selcols[j].getUsage();
			if (ut instanceof Column) {
				// Returns one past the highest column index. Example: columns 0 and 2 give 3.
				// Returns 0 when there are none.
				if (startCol <= ((Column) ut).getIntValue()) {
					startCol = ((Column) ut).getIntValue() + 1;
				}
			}
		}
		return startCol;
	}

	public static int getStartRowFromGrid(Grid currentGrid) {
		Dimension[] selrows = currentGrid.getDimensionsOfUsageType((short) 1);
		int startRow = 0;
		for (int i = 0; i < selrows.length; i++) {
			UsageType ut = selrows[i].getUsage();
			if (ut instanceof Row) {
				// Returns one past the highest row index, or 0 when there are none.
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
		// The result is never below 1.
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
						// Cells left of the current start are passed over, so the value only grows
						// across rows.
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

}
