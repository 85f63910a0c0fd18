package com.ralnetia.smartview.util;

public class TimeStamp
{

	/**
	 * Milliseconds since the epoch, taken from the clock or from the caller.
	 */
	protected long st;

	protected String m_msg;

	/**
	 * Constructor creates a time stamp at the current time.
	 */
	public TimeStamp()
	{
		this.reset();
	}

	public TimeStamp(String msg, long time)
	{
		m_msg = msg;
		st = time;
	}

	/**
	 * sets the current time for this
	 */
	public void reset()
	{
		st = TimeStamp.getCurrentTime();
	}

	public void setMessage(String m)
	{
		m_msg = m;
	}

	public String getMessage()
	{
		return m_msg;
	}

	/**
	 * sets the time from an external timer
	 * 
	 * @param time
	 */
	public void setTime(long time)
	{
		st = time;
	}

	public long getTime()
	{
		return st;
	}

	/**
	 * returns the current the in millisec
	 * 
	 * @return long time
	 */
	public static long getCurrentTime()
	{
		// Wall-clock time, so differences can be negative if the system clock is set back.
		return System.currentTimeMillis();
	}

	public String toString()
	{
		// Message and time are separated by one space, which TimeMe.toString turns into a tab.
		return m_msg + " " + st;
	}
}
