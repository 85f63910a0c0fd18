/*
 * Singleton adapter between LRO requests and the session's IProvider. Each method looks up the
 * provider for the request's session ID through GridLogic. It then builds what the provider needs:
 * a member combination array, LRO ids and types, or an EssGValue grid plus an EssGDataRange array
 * per slice. It then makes the matching provider call. The grid-based methods reject requests that
 * carry a cube view. Any EssException raised along the way is logged and rethrown as
 * SmartViewException, while other exceptions, such as number parsing failures, pass through
 * unwrapped.
 */
package com.ralnetia.smartview.provider;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.grid.APIGrid;
import com.ralnetia.smartview.grid.Grid;
import com.ralnetia.smartview.grid.GridLogic;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.grid.Slice;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.SvUtil;
import com.ralnetia.smartview.xml.vo.LRO;
import com.ralnetia.smartview.xml.vo.LRORequest;

import java.util.Iterator;
import java.util.Vector;

public class LROImpl {
	/**
	 * Numeric LRO type codes that an LRO's type string is parsed into or compared against; 2
	 * decides whether file bytes are sent and 0 gates drill across.
	 */
	public  static final  int    LRO_LINKED_PARTITION=0;
	public  static final  int    LRO_CELLNOTE=1;
	public  static final  int    LRO_FILE=2;
	public  static final  int    LRO_URL=3;
	private static LROImpl _instance;
	
	
	/**
	 * Creates the shared instance on the first call and returns the same object afterwards; the
	 * class keeps no per-request state.
	 */
	public static LROImpl getInstance() throws SmartViewException
	{
		if (_instance == null)
		{
			createInstance();
		}
		return _instance;
	}

	private static void createInstance() throws SmartViewException
	{
		_instance = new LROImpl();
	}
	
	public void LROImpl(){	
	}
	
	/**
	 * Returns the provider's member combination for the requested ranges, throwing when the grid
	 * is null or a cube view is set. Each Slice in the grid is converted and queried in turn, so
	 * the array from the last Slice is returned, or null when the grid has no Slice.
	 */
	public String[] getMemberCombination(LRORequest request) 
		throws Exception {
        String[] arr = null;
        EssGValue[][] egvGrid = null;
		
        try
        {
			String providerSessionID = request.getSessionID();
			IProvider provider = GridLogic.getProvider(providerSessionID);
			Grid gvGrid = request.getGrid();
			if ( gvGrid == null )
			 throw new EssException("NULL_GRID_SPECIFIED",EssGlobalStrings.NOARGS,5, 5);
        	if ( request.getCubeView() != null )
			 throw new EssException("OPERATION_NOT_SUPPORTED",EssGlobalStrings.NOARGS,5, 5);
			java.util.List slices = gvGrid.getSlices();
			Iterator it = slices.iterator();
			for ( ; it.hasNext(); ) {
 				Object o = it.next();
            	if (o instanceof Slice) {
            		egvGrid = APIGrid.getEssGrid(gvGrid, (Slice) o);
					EssGDataRange [] gdataRange = null;
					if ( request.getCubeView() == null ) // use dimensionality
						gdataRange = this.getEssGDataRanges(request.getOrds(),false);
					else
						gdataRange = this.getEssGDataRanges(request.getOrds(),true);
					try {
		        		arr = provider.getMemberCombination(providerSessionID, egvGrid, gdataRange);
                	} catch (EssException ex){
                		throw ex;
                	}
                }
        	}
		} catch (EssException e){
			// Both the validation errors above and provider failures end up here, are logged, and
			// reach the caller wrapped in SmartViewException.
			EssLogger.writeException(e);
			throw new SmartViewException(e);
		}
		
        return arr;	
	}	
	
	/**
	 * Lists LROs for the requested ranges on the grid with one provider call per Slice. Only the
	 * last Slice's list is returned, and the result is null when the grid holds no Slice.
	 */
	public Vector listLROs(LRORequest request)
	throws Exception{
		
  		Vector lroList = null;
        EssGValue[][] egvGrid = null;
		
        try
        {
			String providerSessionID = request.getSessionID();
			IProvider provider = GridLogic.getProvider(providerSessionID);
			Grid svGrid = request.getGrid();
			// Preferences are applied before any slice is converted to an Ralnetia grid.
			svGrid.setPreferences(request.getPreferences());
			java.util.List slices = svGrid.getSlices();
			Iterator it = slices.iterator();
			for ( ; it.hasNext(); ) {
 				Object o = it.next();
            	if (o instanceof Slice) {
            		EssGValue egvs[] = null;
					EssGDataRange [] gdataRange = null;
					// The cube view check runs only once a Slice is found, so a grid without
					// slices returns null even when a cube view is set.
					if ( request.getCubeView() != null )
						throw new EssException("OPERATION_NOT_SUPPORTED",EssGlobalStrings.NOARGS,5, 5);
					if ( request.getCubeView() == null ){// use dimensionality
						egvGrid = APIGrid.getEssGrid(svGrid, (Slice) o);
						gdataRange = this.getEssGDataRanges(request.getOrds(),false);
                    }else{
                		egvGrid = GridPrimitives.getEssGrid(svGrid, (Slice) o, svGrid.getDimensionsOfUsageType((short) 0));
                		gdataRange = this.getEssGDataRanges(request.getOrds(),true);
                	}
                	try {
		        		lroList = provider.listLROs(providerSessionID, egvGrid, gdataRange);
                	} catch (EssException ex){
                		throw ex;
                	}
                }
        	}
		} catch (EssException e){
			EssLogger.writeException(e);
			throw new SmartViewException(e);
		}
		
        return lroList;
	}

	/**
	 * Adds every LRO in the request to one member combination, which is parsed once from the
	 * request. The type string is parsed as a number: type 2 (LRO_FILE) sends the file bytes,
	 * while type 1 sends null content. The loop stops at the first failure and leaves the LROs
	 * added before it in place.
	 */
	public void addLRO(LRORequest req) 
		throws Exception {

        try
        {
        	String providerSessionID = req.getSessionID();
			IProvider provider = GridLogic.getProvider(providerSessionID);
			String[] mbrCombination = SvUtil.getArray(req.getMbrCombination());
			Vector lros = req.getLROs();
			for (int i=0; i < lros.size(); i++){
				LRO lro = (LRO)lros.elementAt(i);
				try
				{
					byte[] fileInfo = null;
					// only file LROs carry content
					if (new Integer(lro.getType()).intValue() == LRO_FILE) {
						fileInfo = lro.getFile();
					}
					provider.addLRO(providerSessionID, mbrCombination, new Short(lro.getType()), lro.getDescription(), lro.getName(), fileInfo);
                } 
				catch (EssException ex){
                    throw ex;
                }
            }
		} catch (EssException e){
			EssLogger.writeException(e);
			throw new SmartViewException(e);
		}
	}

	/**
	 * Updates each listed LRO by its parsed id, sending type, description, name and, for file LROs
	 * only, the file bytes. Like addLRO, it stops at the first failure without undoing earlier
	 * updates.
	 */
	public void updateLRO(LRORequest req) 
		throws Exception {
			
	    try
        {
        	String providerSessionID = req.getSessionID();
			IProvider provider = GridLogic.getProvider(providerSessionID);
			Vector lros = req.getLROs();
			for (int i=0; i < lros.size(); i++){
				LRO lro = (LRO)lros.elementAt(i);
                try
                {
                	byte[] fileInfo = null;
					if (new Integer(lro.getType()).intValue() == LRO_FILE) {
						fileInfo = lro.getFile();
					}
                    provider.updateLRO( providerSessionID, new Integer(lro.getId()), new Short(lro.getType()),
                    			lro.getDescription(), lro.getName(), fileInfo); 
                } 
			catch (EssException ex){
                    throw ex;
                }
            }
		} catch (EssException e){
			EssLogger.writeException(e);
			throw new SmartViewException(e);
		}
	}
		
	/**
	 * Deletes each listed LRO by id with one provider call per entry, stopping at the first
	 * failure.
	 */
	public void deleteLRO(LRORequest req) 
	throws Exception {
			
		try
		{
			String providerSessionID = req.getSessionID();
			IProvider provider = GridLogic.getProvider(providerSessionID);
			Vector lros = req.getLROs();
			for (int i=0; i < lros.size(); i++){
				LRO lro = (LRO)lros.elementAt(i);
				try
				{
					provider.deleteLRO(providerSessionID, new Integer(lro.getId()));				
				} 
			catch (EssException ex){
					throw ex;
				}
			}
		} catch (EssException e){
			EssLogger.writeException(e);
			throw new SmartViewException(e);
		}
	}		

	/**
	 * Fetches file content for the first LRO in the request only. The returned LRO carries just
	 * the id and the bytes, and is null when the provider returns one byte or fewer.
	 */
	public LRO getLRO(LRORequest req) 
		throws Exception {

 		LRO lro = null;	
        try
        {
            String providerSessionID = req.getSessionID();
            IProvider provider = GridLogic.getProvider(providerSessionID);
			Vector v = req.getLROs();
            LRO reqlro = (LRO)v.elementAt(0);
            try
            {
				byte[] fileInfo = provider.getFileLRO(providerSessionID, new Integer(reqlro.getId()));               	
				if ( fileInfo.length > 1 ){
					lro = new LRO();
					lro.setFile(fileInfo);
					lro.setId(reqlro.getId());
				}                
            } 
		catch (EssException ex) {
                throw ex;
            }
		} catch (EssException e){
			EssLogger.writeException(e);
			throw new SmartViewException(e);
		}
    	return lro;	
	}

	/**
	 * Removes all LROs attached to the request's member combination in a single provider call.
	 */
	public void deleteAllLROs(LRORequest req) 
	throws Exception {
			
		try
		{
			String providerSessionID = req.getSessionID();
			IProvider provider = GridLogic.getProvider(providerSessionID);
			String[] mbrCombination = SvUtil.getArray(req.getMbrCombination());
			try
			{
				provider.deleteAllLROs(providerSessionID, mbrCombination);				
			} 
		catch (EssException ex){
				throw ex;
			}
		} catch (EssException e){
			EssLogger.writeException(e);
			throw new SmartViewException(e);
		}
	}
	
	/**
	 * Drills across from the first LRO of the request, which must have type "0"
	 * (LRO_LINKED_PARTITION); its id is passed as the target. Unlike listLROs, the cube view is
	 * rejected before any slice is examined. The result is the grid returned for the last Slice,
	 * or null when there is no Slice or the LRO has another type.
	 */
	public EssGValue[][] drillAcross(LRORequest req) 
		throws Exception {

        EssGValue[][] egvReturnedGrid = null;
        EssGValue[][] egvGrid = null;
		
        try
        {
			String providerSessionID = req.getSessionID();
			IProvider provider = GridLogic.getProvider(providerSessionID);
			Grid svGrid = req.getGrid();
			java.util.List slices = svGrid.getSlices();
			Iterator it = slices.iterator();
			if ( req.getCubeView() != null )
				throw new EssException("OPERATION_NOT_SUPPORTED",EssGlobalStrings.NOARGS,5, 5);
			for ( ; it.hasNext(); ) {
 				Object o = it.next();
            	if (o instanceof Slice) {
            		EssGValue egvs[] = null;
            		EssGDataRange [] gdataRange = null;
            		if ( req.getCubeView() != null ) // use dim Of usage
            		{
                		egvGrid = GridPrimitives.getEssGrid(svGrid, (Slice) o, svGrid.getDimensionsOfUsageType((short) 0));
                		gdataRange = this.getEssGDataRanges(req.getOrds(),true);
                	} else {
                		egvGrid = APIGrid.getEssGrid(svGrid, (Slice) o);	
                		gdataRange = this.getEssGDataRanges(req.getOrds(),false);
                	}
                	// only linked partition LROs can be drilled across
                	LRO lro = (LRO)((Vector)req.getLROs()).elementAt(0);
                	if ( lro != null && lro.getType().equals((new Integer(0)).toString()) )
                	{
                		try
                		{
                			egvReturnedGrid = provider.drillAcross(providerSessionID, egvGrid, gdataRange, new Integer(lro.getId()));
                		}
                		catch(EssException eex)
                		{
                			throw eex;
                		}                
                	}
                }
        }
		} catch (EssException e){
			EssLogger.writeException(e);
			throw new SmartViewException(e);
		}
		
        return egvReturnedGrid;
	}
	
	/**
	 * Parses each range string as four comma-separated longs. With reformat, 1 is added to the
	 * first value only: "2,3,1,4" becomes (3,3,1,4), and without it (2,3,1,4). A null array gives
	 * null, and an entry for which SvUtil.getArray returns null leaves its slot null. Any count
	 * other than four throws INVALID_RANGE_SPECIFIED.
	 */
	private EssGDataRange[] getEssGDataRanges(String[] rgs, boolean reformat)
	throws EssException {
		EssGDataRange[] range = null;
		long i_reformat = 0; 
		if ( rgs != null )
			{
				int len = rgs.length;
				range = new EssGDataRange[len];
				for ( int i = 0; i < len; i ++ )
				{
					String[] s = SvUtil.getArray(rgs[ i ], ",");
					if ( s != null )
					{
						if ( s.length != 4 )
						throw new EssException("INVALID_RANGE_SPECIFIED",EssGlobalStrings.NOARGS, 5, 5);
						if ( reformat)
							i_reformat = 1;
						range[ i ] = new EssGDataRange(new Long(s[ 0 ]).longValue() + i_reformat, 
				      	                            new Long(s[ 1 ]).longValue(),
				      	                            new Long(s[ 2 ]).longValue(),
				      	                            new Long(s[ 3 ]).longValue());
				    }
				}
			}
		return range;
		}
}
