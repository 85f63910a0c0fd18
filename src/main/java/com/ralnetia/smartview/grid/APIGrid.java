/*
 * Runs grid operations (refresh, zoom in, zoom out, keep only, remove only, pivot, pivot to POV
 * and submit) against a provider resolved from the request's session, and rebuilds the response
 * grid from what the provider returns. Each operation copies the cube, preferences and perspective
 * settings onto a new result grid and builds one EssGGridOption from the preferences. For every
 * Slice of the source grid it then turns the slice into an EssGValue array with getEssGrid and
 * calls the provider. When the returned list is non-empty, index 0 holds the cell values, index 2
 * the start rows, index 3 the metadata that getDimsForGrid reads and, for the pivots, index 4 the
 * member strings. EssException is logged and wrapped in SmartViewException.
 */
package com.ralnetia.smartview.grid;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.dataquery.EssGridMetaData;
import com.ralnetia.services.olap.grid.EssDatatype;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.xml.vo.ExecuteGrid;
import com.ralnetia.smartview.xml.vo.PivotGridOut;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class APIGrid {
	
	/**
	 * One shared instance, created lazily by getInstance; the operation methods keep no state in
	 * it, so each call works only on its ExecuteGrid argument.
	 */
	private static APIGrid _instance = null;
	
	private static void createInstance() throws SmartViewException{
		_instance = new APIGrid();
	}

	/**
	 * Creates the instance on the first call while the field is still null and returns that same
	 * object on later calls.
	 */
	public static APIGrid getInstance() throws SmartViewException{
		if(_instance == null){
			createInstance();
		}
		return _instance;
	}
	/** This must be called to build a slice back into the EssGValue array.
	 * @param grid
	 * @param slice
	 * @return
	 */
	public static EssGValue[][] getEssGrid(Grid grid, Slice slice){
		// The array is sized exactly to the slice's rows and columns, and addSliceToEssGrid writes
		// at offset row 0, column 0, so each slice cell lands at the same position in the array
		// the provider receives.
		EssGValue[][] egv = new EssGValue[slice.getRows()][slice.getCols()];
		GridPrimitives.addSliceToEssGrid(egv, slice, 0 , 0);
		return egv;
	}
	
	/**
	 * True only when the grid, its dimension list and that list's contents are all present and
	 * exactly one dimension has usage type 0; a null grid, null dims, empty dims, or zero or
	 * several such dimensions give false.
	 */
	public static boolean hasSinglePOV(Grid grid){
		if(grid != null){
			if(grid.getDims() != null){
				int povsizes = 0;
				if(!grid.getDims().isEmpty()){
					povsizes = grid.getDimensionsOfUsageType((short) 0).length;
				}
				if(povsizes==1){
					return true;
				}
			}
		}
		return false;
	}
	
	public void APIGrid(){
		
	}
	/** This takes a Preference object and turns it into a EssGGridOptions object
	 * @param pref preference to convert
	 * @return EssGGridOption with as many options set as match.
	 */
	public static EssGGridOption getEssGOptionFromPreference(
			Preference pref, String perspectiveType, Vector gridVa, boolean isSingleMbrPOV) {
		// Starts from the options GridPrimitives derives from the preference and perspective list,
		// then overrides label, repeat and formula settings; each value goes through
		// GridLogic.getBooleanValueOf.
		EssGGridOption essGOption = GridPrimitives.getEssGOptionFromPreference(pref, perspectiveType, gridVa);
		essGOption.setOptionUseBothForRowDims(GridLogic.getBooleanValueOf(pref.getIncludeDescriptionInLabel()));
		essGOption.setOptionRepeatMemberNames(GridLogic.getBooleanValueOf(pref.getRepeatMemberLabels()));
		// Formula options are set only when the preference carries a formulas block; in that case
		// the displayed-unknown-members flag is the negation of the comments value, so a comments
		// value of true yields false.
		if(pref.getFormulas()!=null) {
			essGOption.setOptionFormulas(GridLogic.getBooleanValueOf(pref.getFormulas().getRetrieve()));
			essGOption.setOptionFormulaKAROnly(GridLogic.getBooleanValueOf(pref.getFormulas().getKeep_removeonly()));
			essGOption.setOptionFormulaZoom(GridLogic.getBooleanValueOf(pref.getFormulas().getZoomin_out()));
			essGOption.setOptionFormulaFill(GridLogic.getBooleanValueOf(pref.getFormulas().getFill()));
			//the comments flag is the inverse of displaying unknown members
			essGOption.setOptionDisplayUnknownMbrs(!GridLogic.getBooleanValueOf(pref.getFormulas().getComments()));
		}else{
			// With no formulas block the formula options keep whatever GridPrimitives set, and
			// unknown members are always shown.
			essGOption.setOptionDisplayUnknownMbrs(true);
		}
		// These three flags are forced on regardless of preference; getDimsForGrid later expects
		// the grid metadata at index 3 of each result list.
		essGOption.setOptionEmptyGridError(true);
		essGOption.setOptionGridMetaData(true);
		essGOption.setOptionSingleMbrPov(isSingleMbrPOV);
		return essGOption;
	}

	/** Determines the usage of a dimension (row dimension, column dimension, or POV in a
	 * certain location) for the purpose of populating the dimension.usage field. For
	 * titles, the POV member found at the title location of the grid is used.*/
	public static UsageType getUsageTypeFor(EssGridMetaData.EssGridDimInfo dimInfo, EssGValue[][] values) {
		UsageType result = null;
		// Location type 1 yields a POV, 2 a Row and 3 a Column; any other type leaves the result
		// null.
		switch (dimInfo.locType){
		case 1:{
			if(values != null){
				// Each bound is checked before indexing, so a title location outside the returned
				// values, or a null cell there, falls through to the POV named after the
				// dimension.
				if(values.length > dimInfo.rowLocation){
					if(values[(int)dimInfo.rowLocation].length > dimInfo.colLocation){
						if(values[(int)dimInfo.rowLocation][(int)dimInfo.colLocation]!=null){
							EssGValue essgValue = values[(int)dimInfo.rowLocation][(int)dimInfo.colLocation]; 
							String memberAlias = essgValue.getValue().toString();
							// For a cell of type 23 the text is split with splitNonUnique and the
							// second part is kept as the POV value instead of the whole string.
							if(essgValue.getCellTypebyValue() == 23)
							{
								String[] strVals = GridPrimitives.splitNonUnique(memberAlias);
								memberAlias = strVals[1];									
							}
							// This break leaves the switch, so the dimension-name fallback below
							// runs only when no title cell could be read; for example, a cell at
							// row 0, column 2 holding "Jan" gives POV("Jan").
							result = new POV(memberAlias);
							break;							
						}
					}
				}
			}
			result = new POV(dimInfo.dimName);
			break;
		}
		case 2:
			// Row and column usages store the location number as text, so a row location of 3
			// becomes Row("3").
			result = new Row(String.valueOf(dimInfo.rowLocation));
			break;
		case 3:
			result = new Column(String.valueOf(dimInfo.colLocation));
			break;
		// Unrecognised location types return null, and getDimsForGrid then leaves that dimension
		// out.
		default:	
		}
		return result;
	}
	/** This method creates dimensions out of the response for the data query on a grid.  For
	 * POV dimensions the title row and column are recorded as well.
	 * @param egvGrids
	 * @return
	 */
	public static Vector getDimsForGrid(ArrayList egvGrids)
	{
		Vector dims = new Vector();			
		EssGValue[][] values = (EssGValue[][])egvGrids.get(0);
		// Metadata is read only when the list has at least four entries and the values at index 0
		// are non-null; otherwise an empty Vector comes back.
		if(values !=null && egvGrids.size() > 3){			
			EssGridMetaData gridMetaData = (EssGridMetaData)egvGrids.get(3);
			EssGridMetaData.EssGridDimInfo[] dimInfoList = gridMetaData.dimList;
			if (dimInfoList != null) 
			{
				for (int i = 0; i < dimInfoList.length; i++) {
					EssGridMetaData.EssGridDimInfo dimInfo = dimInfoList[i];
					UsageType usage = APIGrid.getUsageTypeFor(dimInfo, values);
					if(usage != null){
						APIDimension dim = new APIDimension();
						// The id is the position in dimList, counted even for dimensions skipped
						// because their usage was null, so ids can have gaps: skipping entry 1 of
						// three gives ids "0" and "2".
						dim.setId(String.valueOf(i)); //internally track the dim id
						dim.setName(dimInfo.dimName);
						dim.setUsage(usage);
						dims.add(dim);
						// Only POV dimensions record the title row and column, taken from the same
						// metadata locations getUsageTypeFor read.
						if(usage instanceof POV){
							dim.setTitleRow(dimInfo.rowLocation);
							dim.setTitleCol(dimInfo.colLocation);
						}
					}
				}
			}
		}
			return dims;
	}
	

	public Grid refresh(ExecuteGrid execGrid) throws SmartViewException{
		// The outer try adds handling the other operations lack: a SmartViewException is logged
		// and rethrown, and any other exception is logged and turned into a null return.
		try{
			Grid grid = new Grid();
			try 
			{
				String sessionId = execGrid.getSessionID();
				IProvider provider = GridLogic.getProvider(sessionId);
				Grid sourceGrid = execGrid.getGrid();
				// This writes the request's preferences into the request's own grid, so the option
				// built below and the preferences copied to the result both come from the request.
				sourceGrid.setPreferences(execGrid.getPreferences());
				grid.setCube(sourceGrid.getCube());
				grid.setPreferences(sourceGrid.getPreferences());
				grid.setPerspectiveType(sourceGrid.getPerspectiveType());
				grid.setVaPerspectiveList(sourceGrid.getVaPerspectiveList());
				EssGGridOption option = getEssGOptionFromPreference(sourceGrid.getPreferences(), sourceGrid.getPerspectiveType(), sourceGrid.getVaPerspectiveList(), hasSinglePOV(sourceGrid));
				EssGValue[][] egv = null;
				// Entries of the slice list that are not Slice objects are ignored; each slice is
				// retrieved separately into the same result grid, and setDims runs per slice, so
				// the dimensions from the last slice that returned values remain.
				for (Object obj : sourceGrid.getSlices()) {
					if (obj instanceof Slice) {
						Slice slice = (Slice) obj;
						egv = getEssGrid(sourceGrid,slice);
							ArrayList essGValues = provider.retrieve(sessionId, egv, 0,option);
							if(essGValues.size() >0){
								EssGValue[][] essGValues2d = ((EssGValue[][])essGValues.get(0));
								// Dimensions are set on the grid before getGridFromEssGValue runs,
								// and the start rows come from index 2 of the same result list.
								grid.setDims(getDimsForGrid(essGValues));
								int[][] startRows = (int[][]) essGValues.get(2);
								GridPrimitives.getGridFromEssGValue(provider, sessionId, essGValues2d, grid, startRows);
							}
					
					}
				}
				return grid;
			}
			catch (EssException e) {
				// The wrapped exception is caught again by the outer SmartViewException handler
				// below, so the failure is logged a second time there.
				com.ralnetia.smartview.util.EssLogger.writeException(e);
				throw new SmartViewException(e);
			}
		}
		catch(SmartViewException e) {
			com.ralnetia.smartview.util.EssLogger.writeException(e);
			throw e;
		}
		catch(Exception e){
			// Callers of refresh must handle a null grid for any failure that is not a
			// SmartViewException or EssException.
			com.ralnetia.smartview.util.EssLogger.writeException(e);
			return null;
		}
	}
	
	public Grid zoomIn(ExecuteGrid execGrid) throws SmartViewException{
		Grid returnGrid = new Grid();
		try{
		String sessionId = execGrid.getSessionID();
		IProvider provider = GridLogic.getProvider(sessionId);
		Grid sourceGrid = execGrid.getGrid();
		sourceGrid.setPreferences(execGrid.getPreferences());
		returnGrid.setCube(sourceGrid.getCube());
		returnGrid.setPreferences(sourceGrid.getPreferences());
		returnGrid.setPerspectiveType(sourceGrid.getPerspectiveType());
		returnGrid.setVaPerspectiveList(sourceGrid.getVaPerspectiveList());
		EssGGridOption option = getEssGOptionFromPreference(sourceGrid.getPreferences(), sourceGrid.getPerspectiveType(), sourceGrid.getVaPerspectiveList(), hasSinglePOV(sourceGrid));
		EssGValue[][] egv = null;
		for (Object obj : sourceGrid.getSlices()) {
				if (obj instanceof Slice) {
					Slice slice = (Slice) obj;
					egv = getEssGrid(sourceGrid,slice);
					ArrayList essGValues = null;
					EssGDataRange[] ranges=null; 
					// Hierarchical ranges from the request take precedence; the ordinal list is
					// used only when getRanges returns null.
					if(execGrid.getRanges() != null){
						//hierarchical ranges
						ranges = GridPrimitives.getEssRanges(slice, execGrid.getRanges(), false);
					}else{
						ranges = GridPrimitives.getEssRanges(slice, execGrid.getOrds(), false);
					}	
					try{
						essGValues = provider.zoomIn(sessionId, egv, 0,option, ranges);
					}catch(EssException e){
						//on native error 1020014 shift the first range one column right and retry
						if(e.getNativeCode() == 1020014 && ranges!=null && ranges[0]!=null){
							// When the provider fails with native code 1020014, the first range's
							// start column moves one to the right and the zoom is tried once more;
							// a second failure propagates, and any other error is rethrown
							// unchanged.
							ranges[0].setStartColumn(ranges[0].getStartColumn()+1);
							essGValues = provider.zoomIn(sessionId, egv, 0,option, ranges);
						}else
							throw e;
					}					
					// The extra null check covers the case where neither zoom call assigned a
					// result list.
					if(essGValues!=null && essGValues.size() > 0){
						EssGValue[][] essGValues2d = ((EssGValue[][])essGValues.get(0));
						returnGrid.setDims(getDimsForGrid(essGValues));
						int[][] startRows = (int[][]) essGValues.get(2);
						GridPrimitives.getGridFromEssGValue(provider, sessionId, essGValues2d, returnGrid, startRows);
					}
				}
			}
			return returnGrid;
		}
		catch (EssException e) {
			com.ralnetia.smartview.util.EssLogger.writeException(e);
			throw new SmartViewException(e);
		}
	}
	
	public Grid zoomOut(ExecuteGrid execGrid) throws SmartViewException{
		
		Grid returnGrid = new Grid();
		try{	
		String sessionId = execGrid.getSessionID();
		IProvider provider = GridLogic.getProvider(sessionId);
		Grid sourceGrid = execGrid.getGrid();
		sourceGrid.setPreferences(execGrid.getPreferences());
		returnGrid.setCube(sourceGrid.getCube());
		returnGrid.setPreferences(sourceGrid.getPreferences());
		returnGrid.setPerspectiveType(sourceGrid.getPerspectiveType());
		returnGrid.setVaPerspectiveList(sourceGrid.getVaPerspectiveList());
		EssGGridOption option = getEssGOptionFromPreference(sourceGrid.getPreferences(), sourceGrid.getPerspectiveType(), sourceGrid.getVaPerspectiveList(), hasSinglePOV(sourceGrid));
		EssGValue[][] egv = null;
		for (Object obj : sourceGrid.getSlices()) {
				if (obj instanceof Slice) {
					Slice slice = (Slice) obj;
					egv = getEssGrid(sourceGrid,slice);
					EssGDataRange[] ranges=null; 
					if(execGrid.getRanges() != null){
						//hierarchical ranges
						ranges = GridPrimitives.getEssRanges(slice, execGrid.getRanges(), false);
					}else{
						ranges = GridPrimitives.getEssRanges(slice, execGrid.getOrds(), false);
					}			
					// Zoom out follows the zoom-in path but with no retry, so any provider error
					// propagates straight to the wrapping handler.
					ArrayList essGValues = provider.zoomOut(sessionId, egv, 0,option, ranges);
					if(essGValues.size() > 0){
						EssGValue[][] essGValues2d = ((EssGValue[][])essGValues.get(0));
						returnGrid.setDims(getDimsForGrid(essGValues));
						int[][] startRows = (int[][]) essGValues.get(2);
						GridPrimitives.getGridFromEssGValue(provider, sessionId, essGValues2d, returnGrid, startRows);
					}
				}
		}
		return returnGrid;
		}
		catch (EssException e) {
			com.ralnetia.smartview.util.EssLogger.writeException(e);
			throw new SmartViewException(e);
		}
	}
	
	public Grid keepOnly(ExecuteGrid execGrid) throws SmartViewException{
		
		Grid returnGrid = new Grid();
		try{	
		String sessionId = execGrid.getSessionID();
		IProvider provider = GridLogic.getProvider(sessionId);
		Grid sourceGrid = execGrid.getGrid();
		sourceGrid.setPreferences(execGrid.getPreferences());
		returnGrid.setCube(sourceGrid.getCube());
		returnGrid.setPreferences(sourceGrid.getPreferences());
		returnGrid.setPerspectiveType(sourceGrid.getPerspectiveType());
		returnGrid.setVaPerspectiveList(sourceGrid.getVaPerspectiveList());
		EssGGridOption option = getEssGOptionFromPreference(sourceGrid.getPreferences(), sourceGrid.getPerspectiveType(), sourceGrid.getVaPerspectiveList(), hasSinglePOV(sourceGrid));
		EssGValue[][] egv = null;
		for (Object obj : sourceGrid.getSlices()) {
				if (obj instanceof Slice) {
					Slice slice = (Slice) obj;
					egv = getEssGrid(sourceGrid,slice);
					EssGDataRange[] ranges=null;
					if(execGrid.getRanges() != null){
						//hierarchical ranges
						ranges = GridPrimitives.getEssRanges(slice, execGrid.getRanges(), false);
					}else{
						ranges = GridPrimitives.getEssRanges(slice, execGrid.getOrds(), false);
					}
					// Keep only uses the same range selection as zoom out, and the provider
					// decides which members remain.
					ArrayList essGValues = provider.keepOnly(sessionId, egv, 0,option, ranges);
					if(essGValues.size() > 0){
						EssGValue[][] essGValues2d = ((EssGValue[][])essGValues.get(0));
						returnGrid.setDims(getDimsForGrid(essGValues));
						int[][] startRows = (int[][]) essGValues.get(2);
						GridPrimitives.getGridFromEssGValue(provider, sessionId, essGValues2d, returnGrid, startRows);
					}
				}
		}
		return returnGrid;
		}
		catch (EssException e) {
			com.ralnetia.smartview.util.EssLogger.writeException(e);
			throw new SmartViewException(e);
		}
	}
	
	public Grid removeOnly(ExecuteGrid execGrid) throws SmartViewException{
		
		Grid returnGrid = new Grid();
		try{	
		String sessionId = execGrid.getSessionID();
		IProvider provider = GridLogic.getProvider(sessionId);
		Grid sourceGrid = execGrid.getGrid();
		sourceGrid.setPreferences(execGrid.getPreferences());
		returnGrid.setCube(sourceGrid.getCube());
		returnGrid.setPreferences(sourceGrid.getPreferences());
		returnGrid.setPerspectiveType(sourceGrid.getPerspectiveType());
		returnGrid.setVaPerspectiveList(sourceGrid.getVaPerspectiveList());
		EssGGridOption option = getEssGOptionFromPreference(sourceGrid.getPreferences(), sourceGrid.getPerspectiveType(), sourceGrid.getVaPerspectiveList(), hasSinglePOV(sourceGrid));
		EssGValue[][] egv = null;
		for (Object obj : sourceGrid.getSlices()) {
				if (obj instanceof Slice) {
					Slice slice = (Slice) obj;
					egv = getEssGrid(sourceGrid,slice);
					EssGDataRange[] ranges=null;
					if(execGrid.getRanges() != null){
						//hierarchical ranges
						ranges = GridPrimitives.getEssRanges(slice, execGrid.getRanges(), false);
					}else{
						ranges = GridPrimitives.getEssRanges(slice, execGrid.getOrds(), false);
					}
					// Remove only mirrors keep only, passing the same ranges to the provider's
					// removeOnly call.
					ArrayList essGValues = provider.removeOnly(sessionId, egv, 0,option, ranges);
					if(essGValues.size() > 0){
						EssGValue[][] essGValues2d = ((EssGValue[][])essGValues.get(0));
						returnGrid.setDims(getDimsForGrid(essGValues));
						int[][] startRows = (int[][]) essGValues.get(2);
						GridPrimitives.getGridFromEssGValue(provider, sessionId, essGValues2d, returnGrid, startRows);
					}
				}
		}
		return returnGrid;
		}
		catch (EssException e) {
			com.ralnetia.smartview.util.EssLogger.writeException(e);
			throw new SmartViewException(e);
		}
	}
	
	public PivotGridOut pivotToPOV(ExecuteGrid execGrid) throws SmartViewException{
		
		PivotGridOut returnGrid = new PivotGridOut();
		try{	
		String sessionId = execGrid.getSessionID();
		IProvider provider = GridLogic.getProvider(sessionId);
		Grid sourceGrid = execGrid.getGrid();
		sourceGrid.setPreferences(execGrid.getPreferences());
		returnGrid.setCube(sourceGrid.getCube());
		returnGrid.setPreferences(sourceGrid.getPreferences());
		returnGrid.setPerspectiveType(sourceGrid.getPerspectiveType());
		returnGrid.setVaPerspectiveList(sourceGrid.getVaPerspectiveList());
		EssGGridOption option = getEssGOptionFromPreference(sourceGrid.getPreferences(), sourceGrid.getPerspectiveType(), sourceGrid.getVaPerspectiveList(), hasSinglePOV(sourceGrid));
		EssGValue[][] egv = null;
		for (Object obj : sourceGrid.getSlices()) {
				if (obj instanceof Slice) {
					Slice slice = (Slice) obj;
					egv = getEssGrid(sourceGrid,slice);
					// Only ordinals are used here; the first range is the pivot source and the
					// second, when at least two exist, the target, so a single range passes null
					// as the target.
					EssGDataRange[] ranges = GridPrimitives.getEssRanges(slice, execGrid.getOrds(), false);
					EssGDataRange toRange = (ranges != null && ranges.length >= 2 ? ranges[1] : null);
					ArrayList essGValues = provider.pivotToPOV(sessionId, egv, 0,option, (ranges != null && ranges.length > 0 ? ranges[0] : null), toRange);
					if(essGValues.size() > 0){
						EssGValue[][] essGValues2d = ((EssGValue[][])essGValues.get(0));
						returnGrid.setDims(getDimsForGrid(essGValues));
						int[][] startRows = (int[][]) essGValues.get(2);
						// Index 4 holds member strings; each is parsed with parseMemberAndKey, and
						// when the key part at index 1 is non-null the member is replaced by it
						// and the part at index 0 is kept as its description, otherwise the
						// description stays null.
						String[] dimMbrs = (String[])essGValues.get(4);
						if(dimMbrs != null && dimMbrs.length > 0){
							String[] dimDescs = new String[dimMbrs.length];
							for(int i=0;i<dimMbrs.length;i++){
								String dimName = dimMbrs[i];
								String[] dimNameDimDesc = provider.parseMemberAndKey(dimName);
								if(dimNameDimDesc[1]!=null){
									dimDescs[i] = dimNameDimDesc[0];
									dimMbrs[i]=dimNameDimDesc[1];
								}
							}
							returnGrid.setMbrs(dimMbrs);
							returnGrid.setDescs(dimDescs);
							//init dim members to empty
							returnGrid.setSelectedMbr("");
							returnGrid.setDim("");
							// set reshuffled pov members for ui
							Dimension[] pdim= returnGrid.getDimensionsOfUsageType((short) 0);
							// Maps the usage value of each usage-type-0 dimension of the result
							// grid to its name; the result's dims were set just above from this
							// same response, so the lookup matches against the new layout.
							Hashtable dmHash = new Hashtable();
							for(Dimension d:pdim){
								dmHash.put(d.getUsage().getValue(), d.getName());
							}
							// Selected member and dimension start empty and are overwritten for
							// each member found in the map, so the last match wins; members
							// ["Qtr1","Actual"] with only "Actual" mapped to "Scenario" give
							// selected member "Actual" and dimension "Scenario".
							for(String dim:dimMbrs){
							
								String dimName = (String) dmHash.get(dim);
								if(dimName != null){
									returnGrid.setSelectedMbr(dim);
									returnGrid.setDim(dimName);
								}
							}
						}
						// The cell grid is filled after members and descriptions are set, using
						// the values and start rows from the same result list.
						GridPrimitives.getGridFromEssGValue(provider, sessionId, essGValues2d, returnGrid, startRows);
					}
				}
		}
		return returnGrid;
		}
		catch (EssException e) {
			com.ralnetia.smartview.util.EssLogger.writeException(e);
			throw new SmartViewException(e);
		}
	}	
	
	public PivotGridOut pivot(ExecuteGrid execGrid) throws SmartViewException{
		
		PivotGridOut returnGrid = new PivotGridOut();
		try{	
		String sessionId = execGrid.getSessionID();
		IProvider provider = GridLogic.getProvider(sessionId);
		Grid sourceGrid = execGrid.getGrid();
		sourceGrid.setPreferences(execGrid.getPreferences());
		returnGrid.setCube(sourceGrid.getCube());
		returnGrid.setPreferences(sourceGrid.getPreferences());
		returnGrid.setPerspectiveType(sourceGrid.getPerspectiveType());
		returnGrid.setVaPerspectiveList(sourceGrid.getVaPerspectiveList());
		EssGGridOption option = getEssGOptionFromPreference(sourceGrid.getPreferences(), sourceGrid.getPerspectiveType(), sourceGrid.getVaPerspectiveList(), hasSinglePOV(sourceGrid));
		EssGValue[][] egv = null;
		for (Object obj : sourceGrid.getSlices()) {
				if (obj instanceof Slice) {
					Slice slice = (Slice) obj;
					egv = getEssGrid(sourceGrid,slice);
					EssGDataRange[] ranges = GridPrimitives.getEssRanges(slice, execGrid.getOrds(), false);
					ArrayList essGValues = new ArrayList();
					String[] newMemPos = execGrid.getMbrs();
					// With two or more ordinal ranges both are passed as source and target; with
					// one, the target is null.
					if(ranges == null || ranges.length >= 2){
						// A null member list from the request means a plain pivot, while a
						// non-null list goes to pivotPOV together with the requested member
						// positions.
						if(newMemPos == null)
							essGValues = provider.pivot(sessionId, egv, 0,option, ranges[0], ranges[1]);
						else
							essGValues = provider.pivotPOV(sessionId, egv, 0,option, ranges[0], ranges[1], newMemPos);
					}else{
						if(newMemPos == null)
							essGValues = provider.pivot(sessionId, egv, 0,option, ranges[0], null);
						else
							essGValues = provider.pivotPOV(sessionId, egv, 0,option, ranges[0], null, newMemPos);
					}
					if(essGValues.size() > 0){
						EssGValue[][] essGValues2d = ((EssGValue[][])essGValues.get(0));
						returnGrid.setDims(getDimsForGrid(essGValues));
						int[][] startRows = (int[][]) essGValues.get(2);
						String[] dimMbrs = (String[])essGValues.get(4);
						if(dimMbrs != null && dimMbrs.length > 0){
							String[] dimDescs = new String[dimMbrs.length];
							for(int i=0;i<dimMbrs.length;i++){
								String dimName = dimMbrs[i];
								String[] dimNameDimDesc = provider.parseMemberAndKey(dimName);
								if(dimNameDimDesc[1]!=null){
									dimDescs[i] = dimNameDimDesc[0];
									dimMbrs[i]=dimNameDimDesc[1];
								}
							}
							returnGrid.setMbrs(dimMbrs);
							returnGrid.setDescs(dimDescs);
							//init dim members to empty
							returnGrid.setSelectedMbr("");
							returnGrid.setDim("");
							// set reshuffled pov members for ui
							Dimension[] pdim= returnGrid.getDimensionsOfUsageType((short) 0);
							Hashtable dmHash = new Hashtable();
							for(Dimension d:pdim){
								dmHash.put(d.getUsage().getValue(), d.getName());
							}
							for(String dim:dimMbrs){
							
								String dimName = (String) dmHash.get(dim);
								if(dimName != null){
									returnGrid.setSelectedMbr(dim);
									returnGrid.setDim(dimName);
								}
							}
						}
						// The member, description and selected-dimension handling below repeats
						// pivotToPOV step for step.
						GridPrimitives.getGridFromEssGValue(provider, sessionId, essGValues2d, returnGrid, startRows);
					}
				}
		}
		return returnGrid;
		}
		catch (EssException e) {
			com.ralnetia.smartview.util.EssLogger.writeException(e);
			throw new SmartViewException(e);
		}
	}
	
	public Grid submit(ExecuteGrid execGrid) throws SmartViewException{
		Grid returnGrid = new Grid();
		try{	
			String sessionId = execGrid.getSessionID();
			IProvider provider = GridLogic.getProvider(sessionId);
			Grid sourceGrid = execGrid.getGrid();
			sourceGrid.setPreferences(execGrid.getPreferences());
			returnGrid.setCube(sourceGrid.getCube());
			returnGrid.setPreferences(sourceGrid.getPreferences());
			returnGrid.setPerspectiveType(sourceGrid.getPerspectiveType());
			returnGrid.setVaPerspectiveList(sourceGrid.getVaPerspectiveList());
			EssGGridOption option = getEssGOptionFromPreference(sourceGrid.getPreferences(), sourceGrid.getPerspectiveType(), sourceGrid.getVaPerspectiveList(), hasSinglePOV(sourceGrid));
			EssGValue[][] egv = null;
			for (Object obj : sourceGrid.getSlices()) {
					if (obj instanceof Slice) {
						Slice slice = (Slice) obj;
						egv = getEssGrid(sourceGrid,slice);
						//need to make clean copy with blanks. cannot resubmit numeric values here.
						EssGValue[][] egvcopy = new EssGValue[egv.length][egv[0].length];
						int x=0;
						for(EssGValue[] row:egv){
							int y=0;
							for(EssGValue cell:row){
								//make egvcopy from ess values.  change old enum values, i.e. 3 = blank to EssGValue.BLANK
								switch (cell.getCellTypebyValue()) {
								// Cells of type 3 become EssGValue.BLANK in the copy, while all
								// other cells are carried over as they are.
								case 3:{
									egvcopy[x][y] = EssGValue.BLANK;
									break;
								}
									default:
										egvcopy[x][y] = cell;
										break;
								}
								y++;
							}
							x++;
						}
						//add updated cell values back into the copied grid (egvcopy) to submit
						String[] dirtyCellOrdsStr = slice.getDirtyCells();
						String[][] dirtyValStr =slice.getVals();
						if(dirtyCellOrdsStr != null){
								for(int i = 0; i < dirtyCellOrdsStr.length ; i++){
									// Dirty cell ids arrive as numeric strings and are converted
									// to a row and column with the slice's dimensions; a
									// non-numeric id throws NumberFormatException, which the
									// EssException handler does not catch.
									int dirtyCellOrdI = Integer.parseInt(dirtyCellOrdsStr[i]);
									//need row and column from cell ordinal
									GridIndex gridIdx = GridLogic.getGridIndexForOrdinal(slice.getRows(),slice.getCols(),dirtyCellOrdI);
									// A position outside the submitted value rows leaves the value
									// null, and that cell is then treated like an empty entry and
									// sent as missing.
									String dirtyCellVal = null;
									try{
										dirtyCellVal = dirtyValStr[gridIdx.row][gridIdx.column];
									}catch(IndexOutOfBoundsException e){
										//not problem continue
									}
									// A non-empty dirty value restores the cell from the original
									// array into the copy, undoing the blanking above; only a type
									// 1 cell whose text, in upper case, is #DELETE or #REVERT is
									// sent as a DELETE value instead.
									if(dirtyCellVal != null && dirtyCellVal.length() !=0){
										//validate that existing value isn't an update/revert toggle.
										if(egv[gridIdx.row][gridIdx.column].getCellTypebyValue() == 1){
											if("#DELETE".equals(((String) egv[gridIdx.row][gridIdx.column].getValue().toString().toUpperCase())) || 
												"#REVERT".equals(((String) egv[gridIdx.row][gridIdx.column].getValue().toString().toUpperCase()))){
												try {
													EssGValue essgvDel = new EssGValue(EssDatatype.DELETE);
													egvcopy[gridIdx.row][gridIdx.column] = essgvDel;
												} catch (InstantiationException e) {
													//no worries.
												} 
											}else{
												//set original cell value
												egvcopy[gridIdx.row][gridIdx.column] = egv[gridIdx.row][gridIdx.column];
												
											}
										}else{
											//set original cell value
											egvcopy[gridIdx.row][gridIdx.column] = egv[gridIdx.row][gridIdx.column];
										}
									}else{//blank entry indicates cell clear(#MISSING)
										// An empty or absent dirty value is sent as MISSING; if
										// building that value throws InstantiationException, the
										// copy keeps whatever it already held for that cell.
										try {
											EssGValue essgvMiss = new EssGValue(EssDatatype.MISSING);
											egvcopy[gridIdx.row][gridIdx.column] = essgvMiss;
										} catch (InstantiationException e) {
											//no worries
										} 
									}								
								}//end of for for array of cell ordinals
								//submit egvgrid
								try{
								// The update runs only when the slice lists dirty cells; on
								// failure, the first "Retrieve & Lock" in the provider message is
								// changed to "Submit" before the error is rethrown and wrapped.
								provider.update(sessionId, egvcopy);
								}catch(EssException e){
									//replace retrieve in message with submit.
									e.setMessage(SvUtil.replaceFirst(e.getMessage(),"Retrieve & Lock","Submit"));
									throw e;
								}
						}
							// The retrieve uses the original array, not the copy, and runs for
							// every slice whether or not an update was sent, so the result grid
							// reflects the values after submission.
							ArrayList essGValues = provider.retrieve(sessionId, egv, 0,option);
							if(essGValues.size() > 0){
								EssGValue[][] essGValues2d = ((EssGValue[][])essGValues.get(0));
								returnGrid.setDims(getDimsForGrid(essGValues));
								int[][] startRows = (int[][]) essGValues.get(2);
								GridPrimitives.getGridFromEssGValue(provider, sessionId, essGValues2d, returnGrid, startRows);
							}
					}
			}
			return returnGrid;
		}
		catch (EssException e) {
			com.ralnetia.smartview.util.EssLogger.writeException(e);
			throw new SmartViewException(e);
		}
	}

}
