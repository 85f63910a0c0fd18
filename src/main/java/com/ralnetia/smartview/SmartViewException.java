/*
 * Checked exception carrying an error code, a native code, a details string and a log message, and
 * it converts to and from EssException. The EssException constructor copies the codes and the
 * native message, then picks a log message. getEssException builds a fresh EssException from the
 * current fields, so setter calls made before it change what SmartSliceError later reports.
 */
package com.ralnetia.smartview;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;

public class SmartViewException 
extends Exception

{
	
	/**
	 * Error codes in the 10000 range; the three-argument constructor always assigns
	 * COMMON_PROVIDER_ERROR.
	 */
	public static final short COMMON_PROVIDER_ERROR                                     = 10000; // in case of any other ERROR.
	public static final short COMMON_INVALID_REQUEST                                    = 10005;
	public static final short COMMON_INVALID_DATASOURCE                                 = 10006;
	
	public static final short COMMON_PROVIDER_CV_EXISTS                                 = 10008;
	public static final short COMMON_PROVIDER_CV_DATASOURCE_FOLDER_NOT_EXISTING         = 10009;
	public static final short COMMON_PROVIDER_CV_NOT_EXISTING                           = 10010;
	public static final short COMMON_PROVIDER_CV_NULL_DATASOURCE                        = 10011;
	
	public static final short COMMON_PROVIDER_TIMED_OUT_WAITING_FOR_FILE_RESOURCE       = 10012;
	public static final short COMMON_PROVIDER_ROLLBACK_EXCEPTION                        = 10013;
	
	public static final short COMMON_PROVIDER_NOT_A_MEMBER_EXCEPTION                    = 10051;
	
	public static final short COMMON_PROVIDER_UNKNOWN_HOST_EXCEPTION                    = 10101;
	public static final short COMMON_PROVIDER_CONNECTION_REFUSED                        = 10102;
	public static final short COMMON_PROVIDER_SESSION_TYPE_MISMATCH                     = 10103;

	private int errcode;

	private int nativeCode;

	private String details;

	private String m_logMessage;	

	/**
	 * errcode is stored as given and is never checked against the constants above.
	 */
	public SmartViewException(int errcode, int nativeCode, String message, String details) {
		super(message);
		this.errcode = errcode;
		this.nativeCode = nativeCode;
		this.details = details;
	}

	public SmartViewException(int nativeCode, String message, String details) {
		super(message);	
		this.errcode = COMMON_PROVIDER_ERROR; //10000 is for common provider errror
		this.nativeCode = nativeCode;
		this.details = details;
	}
	
	public SmartViewException(EssException excp) {
		super(excp.getMessage());	

		errcode = excp.getCode();

		nativeCode = excp.getNativeCode();
		details = excp.getNativeMessage();
		
		// The log message falls back in order: first the exception's own non-empty log message,
		// then text looked up by its error key and args, then text looked up by the native code
		// turned into a string when that code is positive. If none of these applies, m_logMessage
		// stays null.
		String logmsg = excp.getLogMessage();
		if(logmsg != null && !logmsg.equals(""))
		{
			this.setLogMessage(logmsg);
		}
		else if(excp.getErrKey() != null && !excp.getErrKey().equals(""))
		{
			this.setLogMessage(EssGeneralMessage.getSystemMessageString(excp.getErrKey(),excp.getArgs(),excp.getMessageResource()));
		}
		else if(excp.getNativeCode()>0)
		{
			this.setLogMessage(EssGeneralMessage.getSystemMessageString(excp.getNativeCode()+"",excp.getNativeArgs(),excp.getNativeMessageResource()));
		}
	}	

	public int getErrcode() {
		return errcode;
	}

	public void setErrcode(int errcode) {
		this.errcode = errcode;
	}

	public int getNativeCode() {
		return nativeCode;
	}

	public void setNativeCode(int nativeCode) {
		this.nativeCode = nativeCode;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setLogMessage(String logMessage) {
		this.m_logMessage = logMessage;
	}

	public EssException getEssException(){
		// The message is the one passed to super, and the log message is set separately, so a null
		// m_logMessage is carried over as null.
		EssException aExcp = new EssException(errcode,getMessage(),nativeCode,details);
		aExcp.setLogMessage(m_logMessage);
		return aExcp;
	}
}
