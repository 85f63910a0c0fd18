/*
 * Turns client grid requests into calls on GridPrimitives and GridFormulas: default grids,
 * refresh, zoom, pivot, moving dimensions between POV and grid, free-form grids, cell formulas,
 * write-back and drill-through. Most grid operations first copy the request's preferences onto the
 * incoming grid. They then copy its cube, dimensions, preferences and perspective data onto a
 * fresh output Grid and let a primitive fill in that output. Free-form processing validates the
 * layout, merges dimensions, and then renames POV selections, dimensions and perspectives when the
 * alias table has changed. The provider comes either from ApsHandler for the request's session or
 * from the shared EdsProviderImpl instance, and EssException is rethrown as SmartViewException.
 */
package com.ralnetia.smartview.grid;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.admin.ApsHandler;
import com.ralnetia.smartview.mdx.MDXPrimitives;
import com.ralnetia.smartview.provider.EdsProviderImpl;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.MessageBundle;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.xml.vo.DTExecuteReportIn;
import com.ralnetia.smartview.xml.vo.DTExecuteReportOut;
import com.ralnetia.smartview.xml.vo.DTIn;
import com.ralnetia.smartview.xml.vo.DTOut;
import com.ralnetia.smartview.xml.vo.DefaultGrid;
import com.ralnetia.smartview.xml.vo.FormulaIn;
import com.ralnetia.smartview.xml.vo.FormulaOut;
import com.ralnetia.smartview.xml.vo.FormulaSetIn;
import com.ralnetia.smartview.xml.vo.FreeFormGrid;
import com.ralnetia.smartview.xml.vo.FreeFormGridOut;
import com.ralnetia.smartview.xml.vo.GridToPOV;
import com.ralnetia.smartview.xml.vo.GridToPOVOut;
import com.ralnetia.smartview.xml.vo.POVToGrid;
import com.ralnetia.smartview.xml.vo.PivotGrid;
import com.ralnetia.smartview.xml.vo.RefreshGrid;
import com.ralnetia.smartview.xml.vo.ZoomGrid;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GridLogic {
    /**
     * Bundle base used with INVALID_GRID_KEY to build the localized message when a free-form grid
     * yields no layout.
     */
    public static final String RESOURCE_BASE = "com.ralnetia.smartview.grid.resources.grid";
    /**
     * Serves both as the bundle key for the localized text and as the key for the system log
     * message.
     */
    protected static final String INVALID_GRID_KEY = "GridLogic_INVALID_GRID";

	/**
	 * Used to clear description fields and to report a missing log argument.
	 */
	private static final String BLANK = "";

	/**
	 * Get the GridIndex of a gridOrdinal for the grid definded by its row and column size
	 * @param rowSize, the number or rows
	 * @param colSize, tne number of columns
	 * @param gridOrdinal, the gridOrdinal to convert
	 * @return GridIndex containing the row, column values the gridIndex
	 */
	public static GridIndex getGridIndexForOrdinal(int rowSize, int colSize, int gridOrdinal) {
		// Ordinals are row-major: for colSize 4, ordinal 9 gives row 9 / 4 = 2 and column 9 % 4 =
		// 1; a colSize of zero makes the division throw ArithmeticException.
		GridIndex	gridIndex = new GridIndex();

		gridIndex.row = gridOrdinal / colSize;
		gridIndex.column = gridOrdinal % colSize;

		// Only the row is compared with rowSize, since for a non-negative ordinal the modulo
		// already keeps the column below colSize.
		if (gridIndex.row > rowSize) {
			throw new IndexOutOfBoundsException(String.valueOf(gridOrdinal));
	}

		return gridIndex;
	}

	/**
	 * Get the Grid ordinal for the GridIndex for a grid definded by its row and column size
	 * @param rowSize, the number or rows
	 * @param colSize, tne number of columns
	 * @param gridIndex, the gridIndex to convert
	 * @return the grid ordinal of the gridIndex
	 */
	public static int getOrdinalForGridIndex(int rowSize, int colSize, GridIndex gridIndex) {
		int	gridOrdinal;

		if (gridIndex.row > rowSize || gridIndex.column > colSize) {
			throw new IndexOutOfBoundsException(gridIndex.toString());
		}
		// Inverse of getGridIndexForOrdinal: row 2, column 1 in a 4-column grid gives 2 * 4 + 1 =
		// 9.
		gridOrdinal = gridIndex.row * colSize + gridIndex.column;
		return gridOrdinal;
	}

	public static Boolean getBooleanValueOf(String value) {
		// Only the exact string "1" is TRUE; null, "0", "true" and anything else are FALSE.
		return ("1".equals(value)) ? Boolean.TRUE : Boolean.FALSE;
	}

    /**
     * Looks up the provider bound to this session; a SmartViewException is logged and rethrown,
     * while any other exception is logged and the method returns null.
     */
    public static IProvider getProvider(String sessionId) throws SmartViewException{
    	IProvider reval = null;

        try {
            reval = ApsHandler.getProvider(sessionId);
        } catch (SmartViewException ex) {
            EssLogger.writeException(ex);
            throw (ex);
        } catch (Exception ex) {
            EssLogger.writeException(ex);
        }

        return reval;
    }

    /**
     * Shared provider that does not depend on a session; default grid, zoom out, grid-to-POV,
     * formulas, write-back and drill-through use it.
     */
    protected static IProvider getProvider() throws EssException {
        return	EdsProviderImpl.getInstance();
    }

    /**
     * Factory for the validator used by processFreeFormGrid; subclasses may return another
     * Validation, and an MDXPrimitives result switches that method to a different validation call.
     */
    protected Validation getValidation() {
        return new GridPrimitives();
    }

    public Grid getDefaultGrid(DefaultGrid gridIn) throws SmartViewException
    {
        Grid gridOut = new Grid();

        try {
			IProvider provider = getProvider();

			// Fills gridOut with the cube's default dimensions before any slices are fetched,
			// because the branch below may hand those dimensions back to the request.
			GridPrimitives.retrieveDefaultDimensions(provider, gridIn, gridOut);
			gridOut.setPreferences(gridIn.getPreferences());
			Vector dims = gridIn.getDims();
			if (dims != null && dims.size() != 0) {
				// When the client sent dimensions, they are replaced by the ones just retrieved,
				// so retrieveSlicesWithPOVs receives the resolved dimension list.
				gridIn.setDims(gridOut.getDims());
				GridPrimitives.retrieveSlicesWithPOVs(provider, gridIn, gridOut);
			} else {
	            GridPrimitives.retrieveDefaultSlices(provider, gridIn, gridOut);
			}
			return gridOut;

        } catch (EssException ex) {
            throw new SmartViewException(ex);
        }
    }

    public Grid refreshGrid(RefreshGrid gridIn) throws SmartViewException
    {
        Grid gridOut = new Grid();

        try {
			IProvider provider = getProvider(gridIn.getSessionID());
        	Grid	  actualGrid  = gridIn.getGrid();

			// Request preferences go onto the incoming grid first, so gridOut then copies the
			// request's preferences rather than any the grid carried.
			actualGrid.setPreferences(gridIn.getPreferences());
			gridOut.setCube(actualGrid.getCube());
			gridOut.setDims(actualGrid.getDims());
			gridOut.setPreferences(actualGrid.getPreferences());
			gridOut.setPerspectiveType(actualGrid.getPerspectiveType());
			gridOut.setVaPerspectiveList(actualGrid.getVaPerspectiveList());
            // The primitive reads the prepared input grid and writes the refreshed result into
            // gridOut, which already shares cube, dimensions and perspective data with it.
            GridPrimitives.refreshGrid(provider, gridIn.getSessionID(), actualGrid, gridOut);

        } catch (EssException ex) {
    		EssLogger.writeException(ex);
            throw new SmartViewException(ex);
        }

        return gridOut;
    }

    public Grid zoomInGrid(ZoomGrid gridIn) throws SmartViewException
    {
        Grid gridOut = new Grid();

        try {
            IProvider provider = getProvider(gridIn.getSessionID());
        	Grid	  actualGrid  = gridIn.getGrid();

			actualGrid.setPreferences(gridIn.getPreferences());
			gridOut.setCube(actualGrid.getCube());
			gridOut.setDims(actualGrid.getDims());
			gridOut.setPreferences(actualGrid.getPreferences());
			gridOut.setPerspectiveType(actualGrid.getPerspectiveType());
			gridOut.setVaPerspectiveList(actualGrid.getVaPerspectiveList());
			// Dimensions with usage type 0 that are marked hidden ("1", the same convention as
			// getBooleanValueOf) are unhidden before zooming, so the zoom result includes them.
			Dimension[] myArray = actualGrid.getDimensionsOfUsageType((short) 0);
			for (int i = 0; i < myArray.length; i++)
			{		
				if (myArray[i].getHidden().equals("1"))
					myArray[i].setHiddenEx(false);
			}
			// The ordinals in the request pick the cells to zoom on; GridPrimitives.zoomIn
			// computes the result into gridOut.
			GridPrimitives.zoomIn(provider, gridIn.getSessionID(), actualGrid, gridIn.getOrds(), gridOut);
        } catch (EssException ex) {
    		EssLogger.writeException(ex);
            throw new SmartViewException(ex);
        }

        return gridOut;
    }
	
	public Grid zoomOutGrid(ZoomGrid gridIn) throws SmartViewException
    {
        Grid gridOut = new Grid();
        
        try {
            // Zooming out uses the shared provider, not the session provider, and does no unhide
            // step.
            IProvider provider = getProvider();
            Grid      actualGrid  = gridIn.getGrid();
            	
            actualGrid.setPreferences(gridIn.getPreferences());
            gridOut.setCube(actualGrid.getCube());
            gridOut.setDims(actualGrid.getDims());
            gridOut.setPreferences(actualGrid.getPreferences());
            gridOut.setPerspectiveType(actualGrid.getPerspectiveType());
            gridOut.setVaPerspectiveList(actualGrid.getVaPerspectiveList());
            GridPrimitives.zoomOut(provider, gridIn.getSessionID(), actualGrid, gridIn.getOrds(), gridOut);
        } catch (EssException ex) {
            EssLogger.writeException(ex);
            throw new SmartViewException(ex);
        }
        
        return gridOut;
    }
	
	// Show all dimensions on the grid
	public void showAllDimensions(Vector dims)
	{
		if (dims != null){
			for (Object obj : dims)
			{
				if (obj instanceof Dimension){
					((Dimension)obj).setHiddenEx(false);
				}
			}
		}
	}

    public Grid pivodGrid(PivotGrid gridIn) throws SmartViewException
    {
        Grid gridOut = new Grid();

        try {
			IProvider provider = getProvider(gridIn.getSessionID());
        	Grid	  actualGrid  = gridIn.getGrid();

			actualGrid.setPreferences(gridIn.getPreferences());
			gridOut.setCube(actualGrid.getCube());
			gridOut.setDims(actualGrid.getDims());
			gridOut.setPreferences(actualGrid.getPreferences());
			gridOut.setPerspectiveType(actualGrid.getPerspectiveType());
			gridOut.setVaPerspectiveList(actualGrid.getVaPerspectiveList());
            // Orientation, start layers and end layer are passed through unchanged; the primitive
            // builds the pivoted layout in gridOut.
            GridPrimitives.pivotGrid(provider, gridIn.getSessionID(), gridIn.getOrientation(), gridIn.getStartLayers(),
                    gridIn.getEndLayer(), actualGrid, gridOut);
        } catch (EssException ex) {
            throw new SmartViewException(ex);
        }

		// Runs only when the pivot succeeded, since any failure has already thrown; every
		// dimension of the result is made visible.
		showAllDimensions(gridOut.getDims());
        return gridOut;
    }

    public Grid POVToGrid(POVToGrid gridIn) throws SmartViewException
    {
        Grid gridOut = new Grid();

        try {
            IProvider provider = getProvider(gridIn.getSessionID());
        	Grid	  actualGrid  = gridIn.getGrid();

			actualGrid.setPreferences(gridIn.getPreferences());
			gridOut.setCube(actualGrid.getCube());
			gridOut.setDims(actualGrid.getDims());
			gridOut.setPreferences(actualGrid.getPreferences());
			gridOut.setPerspectiveType(actualGrid.getPerspectiveType());
			gridOut.setVaPerspectiveList(actualGrid.getVaPerspectiveList());
            // Moves the given dimension, with its chosen members, from the POV onto the grid at
            // the requested layer and orientation.
            GridPrimitives.POVToGrid(provider, gridIn.getSessionID(), gridIn.getLayer(),
                    gridIn.getDim(), gridIn.getOrientation(), gridIn.getMbrs(), actualGrid, gridOut);
        } catch (EssException ex) {
            throw new SmartViewException(ex);
        }
		
		showAllDimensions(gridOut.getDims());
        return gridOut;
    }

    public GridToPOVOut GridToPOV(GridToPOV gridIn) throws SmartViewException
   {
    	GridToPOVOut gridOut = new GridToPOVOut();

        try {
			IProvider provider = getProvider();
        	Grid	  actualGrid  = gridIn.getGrid();

			actualGrid.setPreferences(gridIn.getPreferences());
            // The ordinal identifies the grid cell whose dimension moves to the POV; the result
            // object carries both a grid and POV data.
            GridPrimitives.GridToPOV(provider, gridIn.getSessionID(), gridIn.getOrdinal(), actualGrid, gridOut);
		} catch (EssException ex) {
            throw new SmartViewException(ex);
        }

		// The visibility reset applies to the grid inside the result, not to the request's grid.
		showAllDimensions(gridOut.getGrid().getDims());
        return gridOut;
	}

    public FormulaOut GetValue(FormulaIn formulaIn) throws SmartViewException {
		FormulaOut formulaOut = new FormulaOut();

		try {
			IProvider provider = getProvider();
			// Table of the cube's dimensions under the request's alias table; it is used to drop
			// attribute cells and to group the cells.
			Hashtable dims = GridPrimitives.getDimensionsTable(provider, formulaIn.getSessionID(), formulaIn.getAlsTbl());
			// Blank cells are filled from the POVs before attribute cells are removed, so every
			// remaining cell has a complete member set.
			GridFormulas.fillBlankCellsWithPOVs(formulaIn);
			GridFormulas.removeAttributeCells(formulaIn.getCells(), dims);
			// Drill-through member properties are fetched once here and shared by every group's
			// GetValue call.
			EssMemberProperties[] dts = GridFormulas.getDTSMemberProperties(provider, formulaIn.getSessionID(), formulaIn.getAlsTbl());

			GridFormulasAttributeDimension splitter = new GridFormulasAttributeDimension();
			//Split the cellIn. Each Group gets one conn hit
			Vector formulaGroups = splitter.split(formulaIn, dims);	

			int cellCount = splitter.getCellCount();
			String[] vals = new String[cellCount];
			// Result arrays start blank, so any position no group writes still serializes as an
			// empty field.
			SvUtil.fillBlankArray(vals);
			String[] types = new String[cellCount];
			SvUtil.fillBlankArray(types);
			String[] status = new String[cellCount];
			SvUtil.fillBlankArray(status);
			String[] txts = new String[cellCount];
			SvUtil.fillBlankArray(txts);
			String[] enumIds = new String[cellCount];
			SvUtil.fillBlankArray(enumIds);
			String[] errors = new String[cellCount];
			SvUtil.fillBlankArray(errors);
			
			for (Object element : formulaGroups) {
				FormulaGroup formulaGroup = (FormulaGroup) element;

				// Per-group arrays are sized by the group's input positions, because
				// GridFormulas.GetValue fills only this group's cells.
				String[] tmpVals = new String[formulaGroup.inputPositions.length];
				SvUtil.fillBlankArray(tmpVals);
				String[] tmpTypes = new String[formulaGroup.inputPositions.length];
				SvUtil.fillBlankArray(tmpTypes);
				String[] tmpStatus = new String[formulaGroup.inputPositions.length];
				SvUtil.fillBlankArray(tmpStatus);
				String[] tmpTxts = new String[formulaGroup.inputPositions.length];
				SvUtil.fillBlankArray(tmpTxts);
				String[] tmpEnumIds = new String[formulaGroup.inputPositions.length];
				SvUtil.fillBlankArray(tmpEnumIds);
				String[] tmpErrors = new String[formulaGroup.inputPositions.length];
				SvUtil.fillBlankArray(tmpErrors);
				
				// Attribute cells are removed again per group, because the group holds its own
				// cell list separate from formulaIn's.
				GridFormulas.removeAttributeCells(formulaGroup.getCells(), dims);	
				EssLogger.logDebug(formulaGroup.toString());
				
				GridFormulas.GetValue(provider, formulaIn.getSessionID(), formulaIn.getAlsTbl(), formulaIn.getGetTxt(),
						formulaIn.getDims(), formulaGroup.getCells(), dims, dts, tmpVals, tmpTypes, tmpStatus, tmpTxts, tmpEnumIds, tmpErrors);
				// merge copies each group result back to the group's original positions in the
				// full-size arrays, so cell order matches the request.
				splitter.merge(formulaGroup, tmpVals, tmpTypes, tmpStatus, tmpTxts, tmpEnumIds, tmpErrors, vals, types, status, txts, enumIds, errors);
			}
	
			// Each result array is joined into one separated string, with a field for every cell,
			// in cell order.
			formulaOut.setVals(SvUtil.getSeperatedString(vals));
			formulaOut.setTypes(SvUtil.getSeperatedString(types));
			formulaOut.setStatus(SvUtil.getSeperatedString(status));
			formulaOut.setTxts(SvUtil.getSeperatedString(txts));
			formulaOut.setEnumIds(SvUtil.getSeperatedString(enumIds));
			formulaOut.setErrors(SvUtil.getSeperatedString(errors));
			
			// Intermediate collections are cleared once the output strings exist; formulaOut keeps
			// only those strings.
			formulaGroups.clear();
			dims.clear();
		} catch (EssException ex) {
			throw new SmartViewException(ex);
		}
		return formulaOut;
	}   

    public FormulaOut SetValue(FormulaSetIn formulaSetIn)
			throws SmartViewException {
		FormulaOut formulaOut = new FormulaOut();

		try {
			IProvider provider = getProvider();
			Hashtable dims = GridPrimitives.getDimensionsTable(provider,
					formulaSetIn.getSessionID(), formulaSetIn.getAlsTbl());

			// Attribute cells are removed from the write cells' dimension list before SetValue,
			// which writes its results into formulaOut.
			GridFormulas.removeAttributeCells(formulaSetIn.getFormulaSetCells()
					.getDims(), dims);
			GridFormulas.SetValue(provider, formulaSetIn.getSessionID(),
					formulaSetIn.getAlsTbl(), formulaSetIn.getGetTxt(),
					formulaSetIn.getDims(), formulaSetIn.getFormulaSetCells()
							.getDims(), formulaSetIn.getFormulaSetCells(),
					formulaSetIn.getAlsTbl(), dims, formulaOut);
			
			dims.clear();
		} catch (EssException ex) {
			throw new SmartViewException(ex);
		}
		return formulaOut;
	}

    public Grid writeBackGrid(RefreshGrid gridIn) throws SmartViewException
    {
        Grid gridOut = new Grid();

        try {
            IProvider provider = getProvider();
            Grid      actualGrid  = gridIn.getGrid();
            
            actualGrid.setPreferences(gridIn.getPreferences());
            gridOut.setCube(actualGrid.getCube());
            gridOut.setDims(actualGrid.getDims());
            gridOut.setPreferences(actualGrid.getPreferences());
            gridOut.setPerspectiveType(actualGrid.getPerspectiveType());
            gridOut.setVaPerspectiveList(actualGrid.getVaPerspectiveList());
            // Sends the grid's changed data back through the provider; gridOut receives the
            // result, with cube, dimensions and perspectives already copied.
            GridPrimitives.writeBack(provider, gridIn.getSessionID(), actualGrid, gridOut);
        } catch (EssException ex) {
            EssLogger.writeException(ex);
            throw new SmartViewException(ex);
        }
        
        return gridOut;
    }

    /**
     * Combines the current and given dimensions in a TreeSet, so ordering and duplicate removal
     * follow Dimension's own comparison. The result replaces curDims' contents in sorted order. A
     * null array returns at once and leaves curDims unsorted.
     */
    public void mergeDimensions(Vector curDims, Dimension[] firstNDims)
    {
    	if (firstNDims == null) return;
    	
    	TreeSet newDimValues = new TreeSet(curDims);
        
    	// adds the given dimensions that are not already present
    	for (int index = 0; index < firstNDims.length; ++index)
        {
    		newDimValues.add(firstNDims[index]);
        }
    	
    	// The vector is refilled in place, so callers holding the same Vector reference see the
    	// merged list.
    	curDims.removeAllElements();
    	for (Object obj : newDimValues)
    	{
    		curDims.add(obj);
    	}
    }

    /**
     * To change POV cells
     * @param povs the POV selections to update to the new alias table
     */
    private void refreshPOV(IProvider prov, String sessionId, Vector povs, String newAliasTbl, String oldAliasTbl)
            throws EssException
    {
    	// Nothing is renamed when there are no POVs or when either alias table name is missing or
    	// empty.
    	if (povs.isEmpty() || newAliasTbl == null || newAliasTbl.length() <= 0 || oldAliasTbl == null || oldAliasTbl.length() <= 0)
    	{
    		return;
    	}

        // The set removes repeated names, so each dimension or member is queried only once.
        HashSet mbrset = new HashSet();
        for (Object e: povs)
        {
            POVSelection pov = (POVSelection)e;
            mbrset.add(pov.getDim());
            mbrset.add(pov.getMember());
            String[] members = pov.getMembers();
            for (int i = 0; i < members.length; i++) {
                mbrset.add(members[i]);
            }
        }

        String[] mbrs = new String[mbrset.size()];
        mbrset.toArray(mbrs);
        mbrset.clear();
        
        // Both queries take the same name array, and the loop below pairs results by index.
        EssMemberProperties[] oldProps = prov.queryMembers(sessionId, mbrs, oldAliasTbl);
        EssMemberProperties[] newProps = prov.queryMembers(sessionId, mbrs, newAliasTbl);
        Hashtable ht = new Hashtable();

        for (int i = 0; i < newProps.length; i++)
        {
            String key;
            // A name that is non-unique under the new table is keyed by its old unique name.
            // Otherwise the old alias is the key, and the unique name is also registered when it
            // differs. Example: unique "100" with old alias "Colas" puts both "Colas" and "100" in
            // the map.
            if (newProps[i].fNonUniqueName)
                key = oldProps[i].szUniqueName;
            else {
            	if (oldProps[i].defaultAlias != null && oldProps[i].defaultAlias.length() > 0) {
            		key = oldProps[i].defaultAlias;
            		if (!key.equals(oldProps[i].szUniqueName)) {
            			ht.put(oldProps[i].szUniqueName, newProps[i]);
            		}
            	}
            	else {
            		key = oldProps[i].szUniqueName;
            	}
            }
            
            ht.put(key, newProps[i]);
        }

        for (Object eobj: povs)
        {
            POVSelection pov = (POVSelection)eobj;
            
            EssMemberProperties mbrProps = (EssMemberProperties)ht.get(pov.getDim());
            if (mbrProps != null) {
                if (mbrProps.fNonUniqueName)
                {
                    pov.setDim(mbrProps.szUniqueName);
            		if (mbrProps.defaultAlias != null && mbrProps.defaultAlias.length() > 0) {
            			pov.setDimDesc(mbrProps.defaultAlias);
            		}
            		else pov.setDimDesc(BLANK);
            	}
                else
                {
                	// The table name "none" means no alias, so the unique name is used; otherwise
                	// a non-empty alias replaces the dimension name and its description is
                	// cleared.
                	if (!newAliasTbl.equals("none") &&
                			mbrProps.defaultAlias != null && mbrProps.defaultAlias.length() > 0) {
                		pov.setDim(mbrProps.defaultAlias);
                		pov.setDimDesc(BLANK);
                	}
                	else {
                		pov.setDim(mbrProps.szUniqueName);
                		pov.setDimDesc(BLANK);
                	}
                }
            }

            mbrProps = (EssMemberProperties)ht.get(pov.getMember());
            if (mbrProps != null) {
                if (mbrProps.fNonUniqueName)
                {
                    pov.setMember(mbrProps.szUniqueName);
                }
                else
                {
                	if (!newAliasTbl.equals("none") &&
                			mbrProps.defaultAlias != null && mbrProps.defaultAlias.length() > 0) {
                		// The new alias is used only if querying it under the new table succeeds.
                		// A null result or any exception keeps the unique name and marks the
                		// shared map entry non-unique, so later POVs in this loop that hit the
                		// same entry take the non-unique branch.
                		boolean isDuplicate = true;
                		try {
                			EssMemberProperties testBack = prov.queryMember(sessionId, mbrProps.defaultAlias, newAliasTbl);
                			if (testBack != null)
                				isDuplicate = false;
                		} catch (Exception e)
                		{
                			// ignore
                		}
                		if (isDuplicate)
                		{
                			pov.setMember(mbrProps.szUniqueName);
                			mbrProps.fNonUniqueName = true;
                		} else
                			pov.setMember(mbrProps.defaultAlias);
                	}
                	else pov.setMember(mbrProps.szUniqueName);
                }
            }
            else {
                // A name missing from the map is tried as a drill-through member and its bracketed
                // part is rewritten; if that fails too, the member falls back to the dimension
                // name.
                EssMemberProperties dtsProps =
                    prov.queryDTSMember(sessionId, pov.getMember(), oldAliasTbl);
                if (dtsProps != null) {
					pov.setMember(getDTSAlias(prov, sessionId, dtsProps, oldAliasTbl, newAliasTbl));
				}
				else
				{
                    pov.setMember(pov.getDim());
				}
            }

            String[] members = pov.getMembers();
            // membersDesc is read index-aligned with members, and both arrays are updated in
            // place.
            String[] membersDesc = pov.getMembersDesc();
            
            for (int i = 0; i < members.length; i++) 
            {
                mbrProps = (EssMemberProperties)ht.get(members[i]);
                if (mbrProps != null) {
                    if (mbrProps.fNonUniqueName)
                    {
                        members[i] = mbrProps.szUniqueName;
                		// A non-unique member keeps its unique name as the value and shows the
                		// alias, or the plain member name, as its description.
                		if (!newAliasTbl.equals("none") &&
                				mbrProps.defaultAlias != null && mbrProps.defaultAlias.length() > 0) {
                			membersDesc[i] = mbrProps.defaultAlias;
                		}
                		else {
                			membersDesc[i] = mbrProps.szMember;
                		}
                    }
                    else
                    {
                    	if (!newAliasTbl.equals("none") &&
                    			mbrProps.defaultAlias != null && mbrProps.defaultAlias.length() > 0) {
                    		boolean isDuplicate = true;
                    		try {
                    			EssMemberProperties testBack = prov.queryMember(sessionId, mbrProps.defaultAlias, newAliasTbl);
                    			if (testBack != null)
                    				isDuplicate = false;
                    		} catch (Exception e)
                    		{
                    			// ignore
                    		}
                    		if (isDuplicate)
                    		{
                    			members[i] = mbrProps.szUniqueName;
                    			membersDesc[i] = mbrProps.defaultAlias;
                    		} else {
                    			members[i] = mbrProps.defaultAlias;
                    			membersDesc[i] = BLANK;
                    		}
                    	} else {
                            members[i] = mbrProps.szUniqueName;
                    		membersDesc[i] = BLANK;
                    	}
                    }
                }
                else {
                    EssMemberProperties dtsProps =
                        prov.queryDTSMember(sessionId, members[i], oldAliasTbl);
                    if (dtsProps != null) {
						// With no new alias table, getDTSAlias receives null tables, so the
						// bracketed part becomes unique names.
						if (newAliasTbl == null || newAliasTbl.length() == 0 || newAliasTbl.equals("none")) {
							members[i] = getDTSAlias(prov, sessionId, dtsProps, null, null);
						} 
						else {
	                    	members[i] = getDTSAlias(prov, sessionId, dtsProps, oldAliasTbl, newAliasTbl);
						}
	                    
		                membersDesc[i] = BLANK;
                    }
                    else
                    {
                    	// An unresolvable member takes the POV's dimension name and description.
                    	members[i] = pov.getDim();
                    	membersDesc[i] = pov.getDimDesc();
                    }
                }
            }
        }
        ht.clear();
    }

	/**
	 * Rewrites the parenthesized part of a drill-through member name under the new alias table.
	 * The greedy pattern captures from the first "(" to the last ")", so a name with one bracket
	 * pair gives one match. A failed lookup skips appendReplacement, so that match is copied
	 * unchanged by the next append or by appendTail.
	 */
	public static String getDTSAlias(IProvider provider, String sessionId, EssMemberProperties mbrProps, String oldAliasTable, String newAliasTable) {
		Pattern p = Pattern.compile("\\((.+)\\)");
		Matcher m = p.matcher(mbrProps.szMember);
		StringBuffer sb = new StringBuffer();

		while (m.find())
		{
			String memberName = m.group(1);
			try 
			{
				EssMemberProperties mp = provider.queryMember(sessionId, memberName, oldAliasTable);
				// Re-queries by unique name only when an old table is given and differs from the
				// new one; otherwise the first result is used.
				if (oldAliasTable != null && !oldAliasTable.equals(newAliasTable))
				{
					mp = provider.queryMember(sessionId, mp.szUniqueName, newAliasTable);
				}
				String newName = mp.szUniqueName;
				// Defaults to the unique name; the alias is used only when it is set.
				if (newAliasTable != null && newAliasTable.length() != 0
						&& !newAliasTable.equals("none")
						&& mp.defaultAlias != null && mp.defaultAlias.length() != 0)
					newName = mp.defaultAlias;
				
				// quoteReplacement keeps any "$" or "\" in a member name literal in the output.
				m.appendReplacement(sb, Matcher.quoteReplacement('(' + newName + ')'));
			} 
			catch (EssException e)
			{
				// do nothing
			}
		}
		m.appendTail(sb);
		
		return sb.toString();
	}

	/**
	 * Returns the name to show for a member after an alias change. It falls back to the input name
	 * when the old-table lookup fails or returns null. newAliasTbl must not be null, because it is
	 * compared with "none".
	 */
	private String getMemberNameAccordingToNewAlias(IProvider prov, String sessionId, 
    String memberName, String oldAliasTbl, String newAliasTbl) {
        String reval = memberName;

        EssMemberProperties ep = null;

	    try
	    {
	        ep = prov.queryMember(sessionId, memberName, oldAliasTbl);
	    }
	    catch (EssException e) {}

	    if (ep == null) {
			return reval;
		}

		if (!ep.fNonUniqueName) {
			if (!newAliasTbl.equals("none")) {
				EssMemberProperties newEp;
				try {
					newEp = prov.queryMember(sessionId, ep.szUniqueName, newAliasTbl);
				} catch (EssException ex) {
					// When the new-table query fails, the old properties are reused with their
					// alias cleared, so the unique name is returned.
					newEp = ep;
					newEp.defaultAlias = null;
				}
				if (newEp.defaultAlias != null && newEp.defaultAlias.length() > 0) {
					reval = newEp.defaultAlias;
		        } else {
	        		reval = newEp.szUniqueName;
				}
			} else {
	        		reval = ep.szUniqueName;
			}
		} else {
        	reval = ep.szUniqueName;
        }		
        
        return reval;
    }

    /**
     * Renames each perspective's name and its associated member names under the new alias table,
     * writing the array back into each perspective.
     */
    private void resetPerspective(IProvider prov, String sessionId, String oldAliasTbl,
    String newAliasTbl, Vector vaPers) {
        for (Object postmp:vaPers) {
        	VAPerspective vaPer = (VAPerspective)postmp;

            String memberName = getMemberNameAccordingToNewAlias(prov, sessionId, vaPer.getVaName(), oldAliasTbl, newAliasTbl);
            vaPer.setVaName(memberName);
        	String[] assocMbrs = vaPer.getAssocIndepMbrList();

        	if (assocMbrs != null) {
        		for (int j = 0; j < assocMbrs.length; j++) {
        			assocMbrs[j] = getMemberNameAccordingToNewAlias(prov, sessionId, assocMbrs[j], oldAliasTbl, newAliasTbl);
        		}
        	}
        	vaPer.setAssocIndepMbrList(assocMbrs);
        }
    }
    
    private void resetPOVSelection(IProvider prov, String sessionId, String oldAliasTbl,
    String newAliasTbl, Vector dims) {
        // Unresolvable dimensions are collected and removed after the loop, because removing them
        // while iterating the Vector would throw ConcurrentModificationException.
        Vector dimsToRemove=new Vector();
        for (Object dimobj:dims)
        {
            Dimension dim = (Dimension)dimobj;

	        EssMemberProperties ep = null;
	        
	        try
	        {
	            ep = prov.queryMember(sessionId, dim.getName(), oldAliasTbl);
	        }
	        catch (EssException e) {}

	        if (ep == null) {
	        	dimsToRemove.add(dimobj);
				continue;
			}

			if (!ep.fNonUniqueName) {
				if (!newAliasTbl.equals("none")) {
					EssMemberProperties newEp;
					try {
						newEp = prov.queryMember(sessionId, ep.szUniqueName, newAliasTbl);
					} catch (EssException ex) {
						newEp = ep;
						newEp.defaultAlias = null;
					}
					if (newEp.defaultAlias != null && newEp.defaultAlias.length() > 0) {
	            		dim.setName(newEp.defaultAlias);
			        } else {
		            	dim.setName(newEp.szUniqueName);
					}
				} else {
		            	dim.setName(ep.szUniqueName);
				}
			} else {
            	dim.setName(ep.szUniqueName);
            }

			// For a POV dimension, the member value is also renamed; the value always becomes the
			// unique name, and any new alias goes to the display field.
			UsageType ut = dim.getUsage();
			if (ut instanceof POV) {
		        ep = null;
		        try
		        {
		            ep = prov.queryMember(sessionId, ut.getValue(), oldAliasTbl);
		        }
		        catch (EssException e) {}

				// An unknown POV member that is also not a drill-through member is reset to the
				// dimension name; a drill-through member is left as it was.
				if (ep == null) {
			        EssMemberProperties dtsProps = null;
			        try
			        {
			        	dtsProps = prov.queryDTSMember(sessionId, ut.getValue(), oldAliasTbl);
			        }
			        catch (EssException e) {}
                    if (dtsProps == null) {
                        ut.setValue(dim.getName());
                    }
					continue;
				}

				if (!ep.fNonUniqueName) {
					if (!newAliasTbl.equals("none")) {
						EssMemberProperties newEp;
						try {
							newEp = prov.queryMember(sessionId, ep.szUniqueName, newAliasTbl);
						} catch (EssException ex) {
							newEp = ep;
							newEp.defaultAlias = null;
						}
						if (newEp.defaultAlias != null && newEp.defaultAlias.length() > 0) {
		            		ut.setValue(newEp.szUniqueName);
		                    dim.setDisplay(newEp.defaultAlias);
				        } else {
		            		ut.setValue(newEp.szUniqueName);
						}
					} else {
	            		ut.setValue(ep.szUniqueName);
					}
				} else {
    	        	ut.setValue(ep.szUniqueName);
				}
			}
        }
        // Dimensions whose names could not be resolved under the old alias table are dropped from
        // the grid.
        dims.removeAll(dimsToRemove);
    }
    
	/**
	 * Builds a grid from a free-form layout. It loads default dimensions, validates the layout,
	 * applies it to the output grid and merges in the request's dimensions. Then, if a previous
	 * alias table is set, it renames the POVs, dimensions and perspectives under the current alias
	 * table.
	 */
	public FreeFormGridOut processFreeFormGrid(FreeFormGrid gridIn)
			throws SmartViewException {
		FreeFormGridOut gridOut = new FreeFormGridOut();
		Grid grid = new Grid();

		try {
			IProvider provider = getProvider(gridIn.getSessionID());
			Grid actualGrid = gridIn.getGrid();
			Grid preGrid = gridIn.getPreGrid();
			Vector dimsVec = gridIn.getDims();
			// Snapshot of the request's dimensions, merged into the dimensions that applyToGrid
			// returns.
			Dimension[] dims = new Dimension[dimsVec.size()];
			dimsVec.toArray(dims);
			
			actualGrid.setDims(dimsVec);
			actualGrid.setPreferences(gridIn.getPreferences());
			grid.setCube(actualGrid.getCube());
			GridPrimitives.retrieveDefaultDimensions(provider, gridIn, grid);
			grid.setPreferences(actualGrid.getPreferences());
			grid.setSlices(actualGrid.getSlices());
			grid.setPerspectiveType(actualGrid.getPerspectiveType());
			grid.setVaPerspectiveList(actualGrid.getVaPerspectiveList());

			ValidationGrid vgrid = null;
			Validation val = getValidation();
			// The MDX validator takes no previous grid; any other validator also compares against
			// preGrid.
			if (val instanceof MDXPrimitives) {
				vgrid = ((MDXPrimitives)val).getValidationGrid(provider, gridIn.getSessionID(), actualGrid);
			} else {
				vgrid = val.getValidationGrid(provider, gridIn.getSessionID(),
						actualGrid, preGrid);
			}

			if (EssLogger.isDebug())
				EssLogger.logDebug("Validating grid : \n" + vgrid.toString());
			com.ralnetia.smartview.grid.layout.FreeFormGrid actualFreeFormGrid = vgrid.getGridLayOut();

			// A null layout means validation failed: the client receives a localized message with
			// the validation grid's text, and the system log gets the same key.
			if (actualFreeFormGrid == null) {
				String logMsg = MessageBundle.getMessage(MessageBundle.getBundle(RESOURCE_BASE, gridIn.getSessionID()), INVALID_GRID_KEY);
				EssLogger.logError(RESOURCE_BASE, INVALID_GRID_KEY, null, BLANK);
				SmartViewException sve = new SmartViewException(0, logMsg, vgrid.toString());
				sve.setLogMessage(EssGeneralMessage.getSystemMessageString(INVALID_GRID_KEY,
						EssGlobalStrings.NOARGS, 4));
				throw sve;
			}

			// applyToGrid fills grid and returns its dimensions; mergeDimensions then adds any
			// request dimension those lack.
			Vector finalDims = actualFreeFormGrid.applyToGrid(actualGrid, grid);
			mergeDimensions(finalDims, dims);
			grid.setDims(finalDims);

			gridOut.setGrid(grid);
			gridOut.setType(actualFreeFormGrid.getType());

			Vector povs = null;
			Preference pre = actualGrid.getPreferences();
			String oldAliasTbl = pre.getPrevAliasTableName();
			// Called for every request, since refreshPOV itself returns early when either alias
			// table name is empty.
			refreshPOV(provider, gridIn.getSessionID(), gridIn.getPov(), pre.getAliasTableName(), oldAliasTbl);
			// Dimensions and perspectives are renamed only when a previous alias table exists, and
			// the renamed POVs are then returned with the result.
			if (oldAliasTbl != null && oldAliasTbl.length() > 0) {
				povs=gridIn.getPov();
				gridOut.setPOV(povs);
				resetPOVSelection(provider, gridIn.getSessionID(), oldAliasTbl,pre.getAliasTableName(),gridOut.getGrid().getDims());
				String pers = gridOut.getGrid().getPerspectiveType();
				// Perspectives are renamed only when a perspective type is set and is not
				// "Reality", compared without regard to case.
				if (pers != null && pers.trim().length() > 0 && !pers.equalsIgnoreCase("Reality")) {
					resetPerspective(provider, gridIn.getSessionID(), oldAliasTbl, pre.getAliasTableName(), gridOut.getGrid().getVaPerspectiveList());
				}
			}
		} catch (EssException ex) {
			EssLogger.writeException(ex);
			throw new SmartViewException(ex);
		}

		return gridOut;
	}

    public DTOut processGetDrillThroughReports(DTIn dtIn) throws SmartViewException
    {
        try
        {
            // Drill-through report lists come from the shared provider; the session travels inside
            // dtIn.
            return GridPrimitives.getDrillThroughReports(getProvider(), dtIn);
        }
        catch (EssException ex)
        {
            throw new SmartViewException(ex);
        }
    }

    public DTExecuteReportOut processExecuteDTReport(DTExecuteReportIn dtIn) throws SmartViewException
    {
        try
        {
            // Executes the chosen drill-through report via the shared provider, with EssException
            // rethrown as SmartViewException.
            return GridPrimitives.executeDTReport(getProvider(), dtIn);
        }
        catch (EssException ex)
        {
            throw new SmartViewException(ex);
        }
    }
}
