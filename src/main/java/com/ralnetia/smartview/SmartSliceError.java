/*
 * Wraps any Throwable in an unchecked Error. getMessage comes from the wrapped throwable when
 * there is one, and getLocalizedMessage comes from the log message of an EssException.
 */
package com.ralnetia.smartview;

import com.ralnetia.api.base.EssException;

public class SmartSliceError extends Error 
{
	private Throwable m_actExcp = null;

	public SmartSliceError(Throwable aExcp){
		super();
		m_actExcp = aExcp;
	}
	public Throwable getActualException(){
		return m_actExcp;
	}
	@Override
	public String getMessage() {
		String msg = "";
		if(m_actExcp != null)
			msg = m_actExcp.getMessage();
		else
			msg = super.getMessage();
		return msg;
	}
	@Override
	public String getLocalizedMessage() {
		String msg = "";
		if(m_actExcp instanceof EssException)
			msg = (((EssException) m_actExcp).getLogMessage());
		else if (m_actExcp instanceof SmartViewException)
			msg = ((SmartViewException)m_actExcp).getEssException().getLogMessage();
		else
			msg = super.getLocalizedMessage();
		return msg;
	}
	
	
	
}
