package com.ralnetia.smartview.util;

import java.util.Vector;

import javax.servlet.http.HttpServletResponse;

/**
 * Utility class used to mark times when code passes different areas
 */
public class TimeMe extends TimeStamp
{

	private static final String RESOURCE_BASE = "com.ralnetia.smartview.resources.svMessages";

	private static final String TIMEME_STARTED_MESSAGE_KEY = "TIMEME_STARTED_MESSAGE";

	private static final String TIMEME_ELAPSED_MESSAGE_KEY = "TIMEME_ELAPSED_MESSAGE";

	private String request;

 	/**
 	 * Static, so one switch covers all instances. When true, the constructor and both print
 	 * methods skip their trace messages; printLogs and printTimeElapsed log regardless.
 	 */
 	private static boolean profileEnabled = false;
	
	private HttpServletResponse servletResponse;

	public HttpServletResponse getServletResponse() {
		return servletResponse;
	}

	public void setServletResponse(HttpServletResponse servletResponse) {
		this.servletResponse = servletResponse;
	}
 
	public static boolean isProfileEnabled() {
		return profileEnabled;
	}

	public static void setProfileEnabled(boolean profileEnabled) {
		TimeMe.profileEnabled = profileEnabled;
	}

	/**
	 * Constructor creates a stamp at the current time
	 * 
	 * @param m
	 *            message that will be printed
	 */
	public TimeMe(String m)
	{
		// The start time was already set by TimeStamp(), which reads the clock.
		if(!isProfileEnabled())
			EssLogger.logTrace(RESOURCE_BASE, TIMEME_STARTED_MESSAGE_KEY, new Object[] { m }, "");
		
		super.m_msg = m;
	}

	/**
	 * Prints the message passed and the time elapsed since 'this' was created
	 * 
	 * @param m
	 *            message that will be printed
	 * @return long duration of time passed since this was created
	 */
	public long print(String m)
	{
		long diff = TimeStamp.getCurrentTime() - super.st;
		
		if(!isProfileEnabled())
			EssLogger.logTrace(RESOURCE_BASE, TIMEME_ELAPSED_MESSAGE_KEY, new Object[] { m, new Long(diff) }, "");
		
		return diff;
	}

	/**
	 * Prints the message set at the construction of this and the time elapsed
	 * since 'this' was created
	 * 
	 * @return long duration of time passed since this was created
	 */
	public long print()
	{
		long diff = TimeStamp.getCurrentTime() - super.st;
		
		if(!isProfileEnabled())
			EssLogger.logTrace(RESOURCE_BASE, TIMEME_ELAPSED_MESSAGE_KEY, new Object[] { super.m_msg, new Long(diff) }, "");
		
		return diff;
	}

	/**
	 * prints the recieve request, ralnetia process, ralnetia server request and
	 * generate response
	 */
	public void printLogs()
	{
		// Picks stamps by message, ignoring case, and a later stamp with the same message replaces
		// an earlier one. Each total is logged only when both ends are present: RECEIVE_REQUEST at
		// 1000 and GENERATE_RESPONSE at 1450 give "Total time: <request> 450".
		TimeStamp tsRecieve = null;
		TimeStamp tsGenerate = null;
		TimeStamp tsServReq = null;
		TimeStamp tsServRes = null;
		Vector v = timeStamps;
		for (int i = 0, s = v.size(); i < s; i++)
		{
			TimeStamp ts = (TimeStamp) v.elementAt(i);
			String ds = ts.getMessage();
			if (ds.equalsIgnoreCase("RECEIVE_REQUEST"))
				tsRecieve = ts;
			else if (ds.equalsIgnoreCase("GENERATE_RESPONSE"))
				tsGenerate = ts;
			else if (ds.equalsIgnoreCase("ANALYTIC_SERVER_REQUEST"))
				tsServReq = ts;
			else if (ds.equalsIgnoreCase("ANALYTIC_SERVER_REQUEST_COMPLETE"))
				tsServRes = ts;
		}
		if (tsGenerate != null && tsRecieve != null)
		{
			long diff = tsGenerate.getTime() - tsRecieve.getTime();
			EssLogger.logWarning("<profile> Total time: " + this.getRequest() + " " + diff + "</profile>");
		}
		if (tsServRes != null && tsServReq != null)
		{
			long diff = tsServRes.getTime() - tsServReq.getTime();
			EssLogger.logWarning("<profile> Ralnetia time: " + this.getRequest() + " " + diff + "</profile>");
		}

	}

	/**
	 * compares and gets the elapsed time
	 * 
	 * @param m
	 * @return long time elapsed since the passed TimeMe
	 */
	public long elapse(TimeMe m)
	{
		// This start minus the start of m, which is positive when m was created earlier: 1500 -
		// 1200 = 300.
		return super.st - m.getTime();
	}

	/**
	 * gets the elapsed time from the time this was created
	 * 
	 * @return long time elapsed since this
	 */
	public long elapsedSince()
	{
		return TimeStamp.getCurrentTime() - super.st;
	}

	public String getRequest()
	{
		return request;
	}

	public void setRequest(String request)
	{
		this.request = request;
	}

	public void addTimeStamp()
	{
		// Copies the message and time into a new stamp, so a later reset or setMessage on this
		// does not change the entry.
		timeStamps.add(new TimeStamp(getMessage(), getTime()));
	}

	public void addTimeStamp(TimeMe aTM)
	{
		timeStamps.add(new TimeStamp(aTM.getMessage(), aTM.getTime()));
	}

	public void addTimeStamp(String s, long time)
	{
		timeStamps.add(new TimeStamp(s, time));
	}

	public String toString()
	{
		String s = timeStamps.toString();
		// Relies on Vector.toString giving "[x, y]". The brackets are cut and every space becomes
		// a tab, so stamps "A 10" and "B 20" with request "q" give "~\tq\tA\t10\tB\t20\t~". Spaces
		// inside messages turn into tabs too.
		return "~\t" + request + "\t" + s.substring(1, s.length() - 1).replaceAll(", ", "\t").replace(' ', '\t') + "\t~";
	}

	/**
	 * Prints the message passed and the time elapsed since 'this' was created
	 * 
	 * @param m
	 *            message that will be printed
	 * @return long duration of time passed since this was created
	 */
	public long printTimeElapsed(String m)
	{
		long diff = TimeStamp.getCurrentTime() - super.st;
		// Logs at error level whatever profileEnabled says.
		EssLogger.logError(RESOURCE_BASE, TIMEME_ELAPSED_MESSAGE_KEY, new Object[] { m, new Long(diff) }, "");
		return diff;
	}

	private Vector timeStamps = new Vector();
}
