package com.ralnetia.smartview.provider;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.dataquery.EssMdDataSet;
import com.ralnetia.api.dataquery.IEssMdDataSet;
import com.ralnetia.server.framework.EssOlapDataQueryService;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.smartview.admin.RalnetiaProvider;
import com.ralnetia.smartview.util.TimeMe;
import java.io.Serializable;

public class EdsProviderImpl implements IProvider, IProviderAdmin
{
	@Override
	public IEssMdDataSet executeMdxQuery(String sessionId,  String mdxQuery, boolean dispFormattedMbrName, boolean keepAllRequestedCells, boolean noAccessAsMissing, int rowCount, String aliasTable, boolean returnUnaliasedMbr) throws EssException
	{
		// Positional payload for operation 17; the slot order of the nine values must not change.
		Serializable [] data = new Serializable[9];
	
		data[0] = mdxQuery;	
		data[1] = ((boolean)keepAllRequestedCells) ? Boolean.TRUE : Boolean.FALSE;
		
		data[2] = ((boolean)noAccessAsMissing) ? Boolean.TRUE : Boolean.FALSE;
		data[3] = new Integer(rowCount);
		
		data[4] = ((boolean)dispFormattedMbrName) ? Boolean.TRUE : Boolean.FALSE;
		
		data[5] = returnUnaliasedMbr;
		
		int cellProps = 0;
		SVSession cfxSession = SVSession.borrowSession(sessionId);
		
		// With member types enabled the mask is 5 | 8 = 13, otherwise just 8.
		if (cfxSession.getOutlineInfoCache().getOutlineProps().enableMemberType)
			cellProps |= 5;
		cellProps |= 8;
		
		data[6] = new Integer(cellProps);
		data[7] = new Integer(3);
		data[8] = new Integer(65);
		
		// An alias table is applied only when one is named and either unaliased members are wanted
		// or the name is not "none".
		if (aliasTable != null && aliasTable.length() != 0
						&& (returnUnaliasedMbr || !(aliasTable.equals("none")))) 
			setActiveAliasTable(sessionId, aliasTable);
		
		Serializable res  =  performCubeViewOperation(sessionId, null, 17, null, 
										   data, 0, null);
						
		EssMdDataSet dataset = new EssMdDataSet();			

		// Uses the same mask sent in data[6], set before init parses the response.
		dataset.setCellProperties(cellProps);
		
		dataset.init(res);
			
		try
		{
			// Color coding applies only when all three conditions hold.
			if(cfxSession.isBPMDrillThrough() && cfxSession.isBPMRunning() && cfxSession.isEmcsAvailable())
			{
				// Apply Color Coding
				Object cvHandle = cfxSession.getCubeViewConnection();
				
				String[][] tuples = dataset.getMemberCombination();
				Serializable colorCodes = EssOlapDataQueryService.setBPMDTColorCoding(cvHandle, tuples);
				
				if(colorCodes != null)
					dataset.updateColorCodeInfo(colorCodes);
			}
			
		} catch (EssMAPIException e)
		{
			throw new EssException(e);
		}
		
		SVSession.returnSession(cfxSession);
		
		return dataset;
		
	}
	
	private Serializable  performCubeViewOperation(String springAppSessionId, EssGValue [][] values, 
			int operationType,
			EssGDataRange [] rangesWithLocks,
			Serializable data, long options, EssGGridOption gridOptions) throws EssException
	{
		Serializable ret = null;

		TimeMe t = new TimeMe("IProvider.performCubeViewOperation");
		TimeMe trequest = null;
		SVSession sessionObj = null;
		if (TimeMe.isProfileEnabled()) {
			// A session is borrowed here only when profiling is on.
			sessionObj = SVSession.borrowSession(springAppSessionId);
			trequest = sessionObj.getRequestTime();
			RalnetiaProvider.addTimeStamp(trequest, "ANALYTIC_SERVER_REQUEST", t.getTime());
		}
	
		// Retry after a failover; the attempt count only advances when the failover was handled
		for (int i=0; i< 5; )
		{

			try 
			{
				ret =  performCubeViewOperation_internal(springAppSessionId, values, operationType,
						rangesWithLocks,
						data, options, gridOptions);
				
				break;
				
			} 
			catch (EssException essE)
			{
	            SVSession session = SVSession.borrowSession(springAppSessionId, false, false);
	
				boolean handleException = handleExceptionForFailOver(session, essE, true, i);
	
				if (handleException) ++i;
	
			}
			finally {
				// Runs after every attempt, including failed ones, so timing is printed once per
				// attempt.
				t.print();
				if (trequest != null) {
					t.reset();
					RalnetiaProvider.addTimeStamp(trequest, "ANALYTIC_SERVER_REQUEST_COMPLETE", t.getTime());
					if (sessionObj != null)			
						sessionObj.setRequestTime(null);
				}
			}
			
		}
		
		
		// Stays null if all five handled attempts fail.
		return ret;
	}

	
}
