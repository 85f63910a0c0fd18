/*
 * Gives Java callers a direct API over an ApsHandler. init builds the handler around a JResponse,
 * and every other instance method passes its arguments to one handler call and returns nothing, so
 * callers read outcomes from that JResponse's getters. init must run first: handler starts null,
 * so any earlier call throws NullPointerException. The static helper turns POV member properties
 * into Dimension objects without using the handler.
 */
package com.ralnetia.smartview.jconnector;

import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.smartview.admin.ApsHandler;
import com.ralnetia.smartview.grid.Dimension;
import com.ralnetia.smartview.xml.vo.DTExecuteReportIn;
import com.ralnetia.smartview.xml.vo.DTIn;
import com.ralnetia.smartview.xml.vo.DefaultGrid;
import com.ralnetia.smartview.xml.vo.DefaultPOV;
import com.ralnetia.smartview.xml.vo.ExecuteGrid;
import com.ralnetia.smartview.xml.vo.LRORequest;
import com.ralnetia.smartview.xml.vo.QueryDescriptor;
import com.ralnetia.smartview.xml.vo.RefreshGrid;
import com.ralnetia.smartview.xml.vo.ZoomGrid;

import java.util.Vector;

/**
 * JAVA Connector implementation
 */
public class JConnector 
{
	/**
	 * Shared by every instance method; null until init runs, and a second init replaces it with a
	 * new handler.
	 */
	ApsHandler handler = null;
	
	public void init(JResponse response) throws Exception
	{
		// The JResponse given here is handed to the handler; keep a reference to it, since its
		// getters are where results are read.
		handler = new ApsHandler(response, null, true);
	}

	public void connectToProvider(String sid,
								  String url, 
								  String user,
								  String password,
								  String locale, 
								  String msvinsl, 
								  String clientVers) throws Exception
	{
		// Argument order differs from this method's parameters: user and password go first, then
		// sid and url.
		handler.connect(user, password, sid, url, locale, msvinsl, clientVers);
	}
	
	public void openApplication(String sid, 
			  String provider, 
			  String app,
			  String user, 
			  String password, 
			  String locale,
			  String landingUrl, 
			  String clientVers) throws Exception
	{
		// locale and clientVers are accepted but not passed on; null fills two argument positions
		// instead.
		handler.openApplication(sid, user, password, null, provider, app, landingUrl, null);
	}
	
	public void openCube(String sid, 
			String provider,
			String cube, 
			String alias, 
			String txtSearch) throws Exception
	{
		handler.openCube(sid, provider, cube, alias, txtSearch);
	}

	public void enumAliasTables(String sid) throws Exception
	{
		handler.enumAliasTables(sid);
	}

	public void getDefaultPOV(DefaultPOV inp) throws Exception
	{
		handler.getDefaultPOV(inp);
	}
	
	public void getDefaultGrid(DefaultGrid inp) throws Exception
	{
		handler.doDefaultRetrieve(inp);
	}
	
	public void getRefreshGrid(RefreshGrid inp) throws Exception
	{
		handler.doRefresh(inp);
	}
	
	public void getZoominGrid(ZoomGrid inp) throws Exception
	{
		handler.doZoomin(inp);
	}
	
	public void getZoomoutGrid(ZoomGrid inp) throws Exception
	{
		handler.doZoomout(inp);
	}
	
	public void listLros(LRORequest inp) throws Exception
	{
		handler.listLROs(inp);
	}
	
	public void getLRO(LRORequest inp) throws Exception
	{
		handler.getLRO(inp);
	}
	
	public void getExecuteGrid(ExecuteGrid inp) throws Exception
	{
		handler.executeGrid(inp);
	}
	
	/**
	 * Example: members named A and B give a Vector of two Dimensions, each with name and POV both
	 * set to its member name. A null array gives an empty Vector; a null element throws
	 * NullPointerException.
	 */
	public static Vector getDefaultPovDimensions( EssMemberProperties[] povMbrs)
	{
		Dimension dim = null;
		Vector defaultPovDimensions = new Vector();

		if(povMbrs != null)
		{
			for(int x = 0; x < povMbrs.length; x ++)
			{
				dim = new Dimension();
				dim.setName(povMbrs[x].szMember);
				dim.setPov(povMbrs[x].szMember);
				defaultPovDimensions.add(dim);
			}
		}
		return defaultPovDimensions;
	}
	
	public void getDrillThroughReports(DTIn inp) throws Exception{
		handler.doGetDrillThroughReports(inp);
	}
	
	
	public void executeDTReport(DTExecuteReportIn inp) throws Exception
	{
		handler.doExecuteDTReport(inp);
	}
	
	public void disconnect(String sid) throws Exception{
		handler.disconnect(sid);
	}

	public void executeQuery(QueryDescriptor queryDescriptor) throws Exception {
		handler.executeQuery(queryDescriptor);
	}
	
}
