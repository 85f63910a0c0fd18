/*
 * Logs exceptions through BaseLogger. A SmartViewException is replaced by the exception its
 * getEssException returns, and any other throwable is logged as given.
 */
package com.ralnetia.smartview.util;

import com.ralnetia.smartview.SmartViewException;
import com.hyperion.dsf.server.framework.BaseLogger;

public class EssLogger extends BaseLogger
{
	public static void writeException(Throwable e)
	{
		if (e instanceof SmartViewException)
		{
			SmartViewException svException = (SmartViewException)e;
			BaseLogger.writeException(svException.getEssException());
		}
		else
		{
			BaseLogger.writeException(e);
		}
	}
}
