/*
 * Keeps process-wide Smart View settings in static state. setPropertiesToModules copies logging
 * options and the special-character check flag from RalnetiaProperties into EssLogger and
 * XMLResponse. The client version fields read from the version file are cached in a shared array
 * that reloadClientVersion fills.
 */
package com.ralnetia.smartview.util;

import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.xml.XMLResponse;

/**
* Cache class that holds Smart View Properties 
*/
public class  SvRuntimeProperties {
	/**
	 * Holds the internal major version, internal minor version and external version, in that
	 * order. The elements are null until reloadClientVersion runs, then trimmed strings, with a
	 * missing value stored as "".
	 */
	private static String[] s_clVersion =  new String[3];

	/**
	* Gets the client install file named in the version file
	* @return the client install location
	* @throws SmartViewException
	*/
	public static String getClientInstallLocation()throws SmartViewException
	{
		String loc = null;
		loc = SvAutoDeploy.getInstallFile(SvAutoDeploy.readVersionFile());
		
		return loc;
	}

	public static void setPropertiesToModules()
	{
		// Any Throwable is logged and swallowed, so settings applied before a failure stay in
		// effect.
		try
		{
			RalnetiaProperties props = RalnetiaProperties.getInstance();
			
			EssLogger.setLogFileName(props.getLogFileName());
			EssLogger.setConsoleLogEnable(props.getBooleanValue("system.log.console.enable"));
			EssLogger.setFileLogEnable(props.getBooleanValue("system.log.file.enable"));
			EssLogger.setLogLevel(props.getLoglevel());
			EssLogger.setTrace(props.getBooleanValue("system.log.trace.enable"));
			
			XMLResponse.s_checkForSpecialChars = props.getCheckForSpecialChars();
		}
		catch(Throwable t)
		{
			EssLogger.writeException( t);
		}
	}

	private void printAll() throws SmartViewException
	{
	}

	private static void loadClientVersion()  throws SmartViewException {

		// Reads the version file once and fills the shared array in place.
		String xmlFile = SvAutoDeploy.readVersionFile();

		String s = SvAutoDeploy.getInternalVersionMajor(xmlFile);
		s = (s==null ? "" : s.trim()) ;
		s_clVersion[0] = s;

		s = SvAutoDeploy.getInternalVersionMinor(xmlFile);
		s = (s==null ? "" : s.trim()) ;
		s_clVersion[1] = s;

		s = SvAutoDeploy.getExternalVersion(xmlFile);
		s = (s==null ? "" : s.trim()) ;
		s_clVersion[2] = s;
	}

	public static void reloadClientVersion() throws SmartViewException
	{
		loadClientVersion();
	}
	
	public static String[] getClientVersion()
	{
		// Returns the cached array itself, so callers see later reloads and share its contents.
		return s_clVersion;
	}
}
