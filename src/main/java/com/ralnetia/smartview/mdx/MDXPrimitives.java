/*
 * Validates free-form grid cells against the cube using MDX-aware rules. getValidationGrid sizes a
 * cell array for each slice, assigns dimension numbers and hands the work to the inherited slice
 * and attribute processing before wrapping the result in a ReportValidationGrid. checkMembers
 * sorts the cell texts gathered in a drill table into kinds, trying in turn: regular members, then
 * dynamic time series members (including the compact YTD(...) form, rewritten as Y-T-D(...)), then
 * MDX filter expressions via isValidFilter, and finally numbers or errors. setFreeFormCells writes
 * the chosen kind into every cell recorded under a text.
 */
package com.ralnetia.smartview.mdx;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.dataquery.IEssMdAxis;
import com.ralnetia.api.dataquery.IEssMdDataSet;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.grid.FreeFormCell;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridLogic;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.Preference;
import com.ralnetia.smartview.grid.RowSuppression;
import com.ralnetia.smartview.grid.Slice;
import com.ralnetia.smartview.grid.ValidationGrid;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.provider.SVSession;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.TimeMe;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.Vector;

public class MDXPrimitives extends GridPrimitives {

    /**
     * Message key used when a filter query returns no column dimension to classify.
     */
    protected static final String NO_DATA_KEY = "MDXPrimitives_FREE_FORM_CELL_TABLE_BAD"; //$NON-NLS-1$

    private static final String MDX_QUERY_KEY = "MDX_QUERY"; //$NON-NLS-1$

    /**
     * Native error code from listDTSMembers that checkMembers treats as "no time series members"
     * instead of a failure.
     */
    private final static int NO_TIME_DIMENSION_ERROR_CODE = 1007116;

    //MDX specific variable. Define all the XTD information
	private Hashtable xTDs = new Hashtable();
	
    //pattern matches for strings that begin with DTS followed by an argument in parentheses
    public static final String DTS_PATTERN = "^DTS.*\\(.+\\)"; //$NON-NLS-1$

    //pattern matches for strings that begin with h,y,s,p,q,m,w or d followed by td and then an argument in parentheses
    public static final String DTS_MDX_PATTERN = "^[HhYySsPpQqMmWwDd][Tt][Dd].*\\(.+\\)"; //$NON-NLS-1$

	/**
	 * Fills xTDs with one entry per XTD_LIST row, keyed by the dashed form, so that "Y-T-D" maps
	 * to "YTD".
	 */
	public MDXPrimitives()
	{
		super();
		XTDInfo xtd = new XTDInfo();
		XTDInfo.XTDIterator iter = xtd.getXTDIterator();
		while (iter.hasNext())
		{
			String[] item = iter.nextXTD();
			xTDs.put(item[0], item[1]);
		}
	}

    /**
     * Each Slice found rebuilds the cells and vg from scratch, so the grid built from the last
     * Slice is returned. If the grid has no Slice the result is null.
     */
    public ValidationGrid getValidationGrid(IProvider provider, String sessionID, Grid ffgrid)
    throws SmartViewException {

        FreeFormCell[][] cells = (FreeFormCell[][]) null;
        ReportValidationGrid vg = null;
        Slice slice = null;

        Iterator iter = (Iterator) ffgrid.getSlices().iterator();

        while (iter.hasNext()) {
            Object next = iter.next();
            if (next instanceof Slice) {
                slice = (Slice) next;

                // The POV index and the dimension ids are set up before any cells are added for
                // the slice.
                generatePovIndex(provider, sessionID, ffgrid);

                String optionAliasTable = 
                getEssGOptionFromPreference(ffgrid.getPreferences()).getOptionAliasTable();

                Iterator dimIter = (Iterator) ffgrid.getDims().iterator();
                while (dimIter.hasNext()) {
		            Dimension dim = (Dimension) dimIter.next();
                    // Each dimension's id is looked up by its name through the option alias table.
                    dim.setIdEx(getDimNumber(dim.getName(), sessionID, optionAliasTable));
                }

                // The cell array has exactly the slice's row and column counts.
                cells = new FreeFormCell[slice.getRows()][slice.getCols()];

				Preference pref = ffgrid.getPreferences();
                String missingLabel = pref.getMissingLabelText();
                String noAccessText = pref.getNoAccessText();

				RowSuppression currRowSuppress = pref.getRowSuppress();
				boolean bRowSuppMissing = false;

				// Without a row suppression object, missing rows are not suppressed.
				if (currRowSuppress != null)
					bRowSuppMissing = GridLogic.getBooleanValueOf(currRowSuppress.getMissing()).booleanValue(); 

				addSliceToValidationGrid(
						provider,
						sessionID,
						slice,
						null, // inflate
						null, // inflateLevel
						missingLabel,
						noAccessText,
						pref.getPrevAliasTableName(),
						optionAliasTable,
						cells,
						bRowSuppMissing);

                addAttributeAndAttributeCalcDimensions(
                        provider,
                        sessionID,
						optionAliasTable,
                        ffgrid.getDims());

                vg = new ReportValidationGrid(null,
						sessionID,
						cells,
						ffgrid.getDims(),
						sessionID,
						optionAliasTable,
						getNonAttribDimsFFgrid(
		                        provider,
		                        sessionID,
		                        ffgrid),
						missingLabel,
						noAccessText);
            }
        }
        return vg;
    }


    /**
     * Builds "SELECT {expr} ON COLUMNS FROM cube", using the replaceDesc result when it is
     * non-null and the trimmed raw value otherwise; for example "abc(x)" on cube C gives "SELECT
     * {abc(x)} ON COLUMNS FROM C". Returns true after marking every cell listed under newValue in
     * cellMap as a filter cell. This requires the second axis to hold a dimension that queryMember
     * accepts.
     */
    static public boolean isValidFilter(
    		IProvider provider,
    		String sessionID,
            String prevAliasTableName,
            Hashtable cellMap,
            FreeFormCell[][] cells,
            String newValue,
            HashMap<String, Integer> povIndexMap)
    	throws EssException, SmartViewException {

        //Build MDX query for filter
        StringBuffer mdxQuery = new StringBuffer("SELECT {"); //$NON-NLS-1$
        String sb2 = EdsMDXImpl.replaceDesc(newValue, false);

        if (sb2 != null)
          mdxQuery.append(sb2.trim());
        else
            mdxQuery.append(newValue.trim());

        mdxQuery.append("} ON COLUMNS"); //$NON-NLS-1$

        // Get cube name
		SVSession sess = SVSession.borrowSession(sessionID);
        mdxQuery.append(" FROM " + sess.getCubeName()); //$NON-NLS-1$
		SVSession.returnSession(sess);

        String mdxStr = mdxQuery.toString();
        EssLogger.logInfo("com.ralnetia.smartview.grid.resources.grid", MDX_QUERY_KEY, new Object[] {mdxQuery}, "");         //$NON-NLS-1$ //$NON-NLS-2$
        IEssMdDataSet dataSet = null;
        try {
            TimeMe tm = new TimeMe("IProvider.executeMdxQuery"); //$NON-NLS-1$
            dataSet =
            provider.executeMdxQuery(
                sessionID,
                mdxStr,
                true,
                true,
                false,
                (prevAliasTableName != null && !prevAliasTableName.equals("none"))? 1 : 0, //$NON-NLS-1$
                prevAliasTableName != null && !prevAliasTableName.equals("none") ? prevAliasTableName : null, //$NON-NLS-1$
                false);
            tm.print();

            IEssMdAxis allAxes[] = dataSet.getAllAxes();
            if (allAxes.length > 1 && allAxes[1].getAllDimensions().length > 0) {
                String szDimName = dataSet.getAllAxes()[1].getAllDimensions()[0].getDimension().getName();
                try {
                    // An EssException from queryMember is caught and ignored, and the method then
                    // falls through to return false.
                    EssMemberProperties mp =
                        provider.queryMember(sessionID, szDimName, prevAliasTableName);
                    Vector drilledValues = (Vector)cellMap.get(newValue);
                    // The index defaults to the zero-based dimension number and is replaced by the
                    // POV index when that is non-negative. For example, dimNumber 3 with POV index
                    // -1 gives 2.
                    Integer dimIndex = (mp.dimNumber - 1);
                    Integer povIndex = getPovIndexFromMap(povIndexMap, mp.szDimName);
                    if (povIndex.intValue() >= 0)
                        dimIndex = povIndex;
                        setFreeFormCells(drilledValues, cells, (mp.dimNumber - 1), dimIndex, (short) 4);
                        return true;
                } catch (EssException e) {
                }
            } else {
                //No data columns - error
                ResourceBundle rb = MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", sessionID); //$NON-NLS-1$
                // No column dimension in the result is an error, reported with code 1241151 as the
                // upper-cased value followed by the no-data message.
                SmartViewException sve = new SmartViewException(
                        1241151,
                        newValue.toUpperCase() +
                        "\n" + //$NON-NLS-1$
                        MessageBundle.getMessage(rb, NO_DATA_KEY),
                        "");                 //$NON-NLS-1$
                sve.setLogMessage(
                    newValue.toUpperCase() +
                    "\n" + //$NON-NLS-1$
                    EssGeneralMessage.getSystemMessageString(NO_DATA_KEY, EssGlobalStrings.NOARGS, 4));
                throw sve;
            }
        } catch (EssException e) {
            EssLogger.logError("com.ralnetia.smartview.grid.resources.grid", MDX_QUERY_KEY, new Object[] {mdxStr}, "");             //$NON-NLS-1$ //$NON-NLS-2$
            EssLogger.writeException(e);
            // A query failure is rethrown as a SmartViewException that keeps the Essbase code and
            // prefixes the native message with the upper-cased value.
            SmartViewException sve = 
                new SmartViewException(
                    e.getCode(),
                    newValue.toUpperCase() + "\n" + e.getNativeMessage(), //$NON-NLS-1$
                    e.getMessage());

                 sve.setLogMessage(
                    newValue.toUpperCase() + "\n" + e.getLocalizedMessage()); //$NON-NLS-1$
                throw sve;
            } finally {
                dataSet = null;
                mdxQuery = null;
            }
        return false;
    }

    /**
     * Each FreeFormCell in the vector selects the cell at its row and column, so those slots in
     * cells must already hold objects; other entries are ignored. Type 4 marks a filter, which is
     * stored as member type 1 with the dimension and POV index. Any other type is stored
     * unchanged, and dimension and POV index are set for type 1 alone.
     */
    public static void setFreeFormCells(
            Vector drilledValues, 
            FreeFormCell[][]cells,
            int dimId,
            int povIndex,
            short cellType) {
        
        Enumeration e = drilledValues.elements();
        while (e.hasMoreElements()) {
            Object obj = e.nextElement();
            if (obj instanceof FreeFormCell) {
                FreeFormCell fc = (FreeFormCell)obj;
                int row = fc.getRow();
                int col = fc.getCol();
                if (cellType == 4) {
                    // filter cells are marked as valid member names
                    cells[row][col].setFilter(true);
                    cells[row][col].setCellType((short) 1);                    
                    cells[row][col].setResponseType((short) 1);                    
                    cells[row][col].setDimNumber(dimId);
                    cells[row][col].setPovIndex(povIndex);
                } else {
                    cells[row][col].setCellType(cellType);
                    cells[row][col].setResponseType(cellType);
                    if (cellType == 1) {
                        cells[row][col].setDimNumber(dimId);
                        cells[row][col].setPovIndex(povIndex);
                    }
                }
            }
        }       
    }

    /**
     * Same as the full overload, with canExpandFunctions set to true.
     */
    public void checkMembers(IProvider provider, String serverString, String[] names, String prevAliasTableName, Hashtable drillTable, FreeFormCell[][] cells, boolean caseSensitive, Slice rowSlice, Slice colSlice, Grid report, boolean suppressMissingRowBlocks) throws SmartViewException {
    	checkMembers( provider, serverString, names,  prevAliasTableName, drillTable, cells, caseSensitive, rowSlice, colSlice, report, suppressMissingRowBlocks, true);
    }
    
	/**
	 * The first pass resolves names as members and removes each matched key from drillTable. The
	 * second pass handles whatever keys remain: first as time series members, then as filters,
	 * else as numbers (type 3) or errors (type 2).
	 */
	public void checkMembers(IProvider provider, String serverString, String[] names, String prevAliasTableName, Hashtable drillTable, FreeFormCell[][] cells, boolean caseSensitive, Slice rowSlice, Slice colSlice, Grid report, boolean suppressMissingRowBlocks, boolean canExpandFunctions) throws SmartViewException {
		
	    EssMemberProperties[] members = null;
		try {
	           for (int i=0; i<names.length; i++) {
	                // Double quotes are replaced with spaces in the caller's array itself before
	                // the query.
	                names[i] = names[i].replace('"', ' ');
	            }
			members = provider.queryMembers(serverString, names, prevAliasTableName);
		} catch (EssException e) {
			EssLogger.writeException(e);
			throw new SmartViewException(e);
		}
		
		Vector temp = null;
		String temp_key = null;
		if (members != null) { 
	        for (int j = 0; j < members.length; j++) {
	            temp = null;
	            // Members flagged as non-unique are matched by their unique name, the rest by
	            // member name, both lower-cased when matching is case-insensitive.
	            if (members[j].fNonUniqueName) {
	                temp_key = members[j].szUniqueName;
	            } else {
				temp_key = members[j].szMember;
	            }
	            if (temp_key != null) {
	                if (!caseSensitive) {
	                    temp_key = temp_key.toLowerCase();
	                }
				 temp = (Vector) drillTable.get(temp_key);
			}
			// If the name finds no cells, the member's default alias is tried as the key.
			if (temp == null) {
					temp_key = members[j].defaultAlias;
				if (temp_key != null) {
					if (!caseSensitive){
					    temp_key = temp_key.toLowerCase();
						}
						temp = (Vector) drillTable.get(temp_key);
					}
				}

				if (temp != null) {
					// The POV index replaces the zero-based dimension number when the map has an
					// entry of 0 or more for this dimension.
					if ((getPovIndexMap() != null) && (getPovIndexMap().size() > 0)) {
						Integer povIndex = getPovIndexFromMap(getPovIndexMap(), members[j].szDimName);
						setFreeFormCells(temp, cells, (members[j].dimNumber - 1), (povIndex.intValue() >= 0) ? povIndex.intValue() : (members[j].dimNumber - 1), (short) 1);
					}
					else {			
						setFreeFormCells(temp, cells, (members[j].dimNumber - 1), (members[j].dimNumber - 1), (short) 1);
					}
					
					// Removing the key leaves only unresolved texts for the time series and filter
					// pass below.
					drillTable.remove(temp_key);
	            }
			}
		} //END OF IF FOR MEMBERS

		if (!(drillTable.isEmpty())) {
			boolean valid = false;

			EssMemberProperties[] dtsArr = null;
			try {
				dtsArr = provider.listDTSMembers(serverString, prevAliasTableName);
			} catch (EssException e) {
				EssLogger.writeException(e);
				// A cube without a time dimension yields no time series list, so the time series
				// step is skipped and keys go straight to the filter check.
				if (e.getNativeCode() == NO_TIME_DIMENSION_ERROR_CODE)
					dtsArr = null;
				else
					throw new SmartViewException(e);
			}

			Enumeration myEnum = drillTable.keys();
			while (myEnum.hasMoreElements()) {
				Object o = myEnum.nextElement();
				if (o instanceof String) {
					String key = (String) o;
					valid = false;
					try {
						// A key matches when it starts with the time series member's name, or when
						// it fits the compact xTD pattern, in which case a dashed copy is queried
						// instead.
						if (dtsArr != null && dtsArr.length != 0) {
							for (int x = 0; x < dtsArr.length; x++) {
								StringBuffer dt_mem_str = new StringBuffer(key);
								boolean startsWith = false;

								if (caseSensitive) {
									startsWith  =
										key.startsWith(dtsArr[x].szMember);
									if (key.matches(DTS_MDX_PATTERN)) {
										startsWith = true;
										// Worked example: "YTD(Jan)" becomes "Y-TD(Jan)" and then
										// "Y-T-D(Jan)".
										dt_mem_str.insert(1, '-');
										dt_mem_str.insert(3, '-');
									}
								}
								else {
									startsWith =
										key.toLowerCase().startsWith(dtsArr[x].szMember.toLowerCase());
									if (key.matches(DTS_MDX_PATTERN.toLowerCase())) {
										startsWith = true;
										dt_mem_str.insert(1, '-');
										dt_mem_str.insert(3, '-');
									}
								}

								if (startsWith) {
									EssMemberProperties dt_mem = null;
									dt_mem =
										provider.queryDTSMember(
											serverString,
											dt_mem_str.toString(),
											prevAliasTableName);

									// A null answer is treated like a query failure, so the key
									// falls through to the number-or-error handling.
									if (dt_mem == null) {
										throw new EssException(); // handled in the catch block below
									}
									if (!caseSensitive) {
										key = key.toLowerCase();
									}
									// The key is looked up in lower case when matching is
									// case-insensitive, as in the first pass.
									Vector dtsKeyCellsV = (Vector)drillTable.get(key);

									if (dtsKeyCellsV != null) {

										//Time series cells hold values such as YTD(...);
										//rewrite them in the Y-T-D(...) form
										for (Object obj : dtsKeyCellsV) {
											if (obj instanceof FreeFormCell) {
												FreeFormCell fc = (FreeFormCell)obj;
												String cellVal = fc.getCellVal();
												if (cellVal.matches(DTS_MDX_PATTERN)) {
													StringBuffer sb = new StringBuffer(cellVal);
													sb.insert(1, '-');
													sb.insert(3, '-');
													fc.setCellVal(sb.toString());
												}
											}
										}

										Integer dimIndex = (dt_mem.dimNumber - 1);
										Integer povIndex = getPovIndexFromMap(getPovIndexMap(), dt_mem.szDimName);
										if (povIndex.intValue() >= 0)
											dimIndex = povIndex;
										setFreeFormCells(dtsKeyCellsV, cells, (dt_mem.dimNumber - 1), dimIndex, (short) 1);

										valid = true;
										// The first time series member whose cells are found
										// settles the key, and the remaining ones are not tried.
										break; //from (*for* x < dtsArr.length) loop.
									}
								}
							}
						}

						if (!valid) {
							// If the key is not a time series member, it is tried as an MDX filter
							// expression; a false result is turned into the same EssException
							// path.
							valid = isValidFilter(provider, serverString, prevAliasTableName, drillTable, cells, key, getPovIndexMap());

							if (!valid) {
								throw new EssException(); // handled in the catch block below
							}
						}
					} catch (EssException e) {
						//check if this is number or not
						if (!caseSensitive) {
							key = key.toLowerCase();
						}

						Vector drilledValues = 
							(Vector) drillTable.get(key);

						if (drilledValues != null) {
							boolean isNumber = true;
							try {
								// Any text that Double.parseDouble accepts becomes a number cell
								// (type 3), otherwise an error cell (type 2), with dimension and
								// POV index 0.
								Double.parseDouble(key);
							} catch (NumberFormatException nfe) {
								isNumber = false;
							}

							if (!isNumber) {//here we know this is not a member, not a different time property and not a number. Mark the cell as
								//error cell.
								setFreeFormCells(drilledValues, cells, 0, 0, (short) 2);
							} else {  
								//here we know this is not a member, not a different time property, not an mdx function but is a valid number. Mark 
								//the cell as number cell.
								setFreeFormCells(drilledValues, cells, 0, 0, (short) 3);
							}
						}
					} //end of catch (EssException e)
				} else { //here we know that the key is not a string
					// A non-String key in the drill table aborts the whole validation with a
					// SmartViewException.
					final String message =
						MessageBundle.getMessage(
							MessageBundle.getBundle("com.ralnetia.smartview.grid.resources.grid", serverString), //$NON-NLS-1$
							"GridPrimitives_FREE_FORM_CELL_TABLE_BAD"); //$NON-NLS-1$

					EssLogger.logError("com.ralnetia.smartview.grid.resources.grid", "GridPrimitives_FREE_FORM_CELL_TABLE_BAD", null, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					SmartViewException sve = new SmartViewException(0, message, ""); //$NON-NLS-1$
					sve.setLogMessage(EssGeneralMessage.getSystemMessageString("GridPrimitives_FREE_FORM_CELL_TABLE_BAD", EssGlobalStrings.NOARGS, 4)); //$NON-NLS-1$
					throw sve;
				}
			} //end of while (myEnum.hasMoreElements())
		} // (drillTable.isEmpty())
	} //end of method


    /**
     * Pairs each dashed time series name with its compact MDX form and iterates over those pairs.
     */
    public static class XTDInfo
    {
    	/**
    	 * Eight rows, each {dashed form, compact form}, in the order the iterator returns them.
    	 */
    	public final String[][] XTD_LIST = {{"H-T-D", "HTD"},
    										{"Y-T-D", "YTD"},
    										{"S-T-D", "STD"},
    										{"P-T-D", "PTD"},
    										{"Q-T-D", "QTD"},
    										{"M-T-D", "MTD"},
    										{"W-T-D", "WTD"},
    										{"D-T-D", "DTD"}};


		public XTDIterator getXTDIterator()
		{
			return this.new XTDIterator();
		}

		/**
		 * Inner class that walks the XTD_LIST of its enclosing instance, with current as the index
		 * of the next row.
		 */
		public class XTDIterator implements Iterator
		{
			private int current = 0;
			@Override
			public boolean hasNext() {
				return current < XTD_LIST.length;
			}

			public Object next() {
				return nextXTD();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}

			/**
			 * Returns the row itself, not a copy, and throws NoSuchElementException once all eight
			 * rows are used.
			 */
			public String[] nextXTD() {
				if (current < XTD_LIST.length) {
					String[] toReturn = XTD_LIST[current];
					++current;
					return toReturn;
				}
				else
					throw new NoSuchElementException();
			}
		}
	}

}
