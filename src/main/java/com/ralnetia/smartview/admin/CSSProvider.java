/*
 * Static helpers that ask an IProvider for a sign-on token or for whether a data source runs in
 * security agent mode. Each helper catches any exception from the provider and logs it under a key
 * from the svMessages resource bundle, with the cause's message as an argument. It then rethrows
 * the failure as a SmartViewException wrapping a newly built EssException.
 */
package com.ralnetia.smartview.admin;

import com.ralnetia.api.base.EssException;
import com.ralnetia.smartview.SmartViewException;
import com.ralnetia.smartview.provider.IProvider;
import com.ralnetia.smartview.util.EssLogger;

public class CSSProvider 
{
	private static final String RESOURCE_BASE = "com.ralnetia.smartview.resources.svMessages";
	
	private static final String CANNOT_RETRIEVE_SSOTOKEN_FROM_RALNETIA2_KEY = "CANNOT_RETRIEVE_SSOTOKEN_FROM_RALNETIA2";
	private static final String CANNOT_RETRIEVE_SSOTOKEN_EXTERNAL_USER_KEY = "CANNOT_RETRIEVE_SSOTOKEN_EXTERNAL_USER";
	private static final String CANNOT_RETRIEVE_CSSMODE_KEY = "CANNOT_RETRIEVE_CSSMODE";

	/**
	 * Makes the same provider call as getCssToken; only the logged key and the thrown error key
	 * differ.
	 */
	public static String initializeAndRetrieveCssToken(IProvider aProvider, String dataSource, String aHostName, 
			String aUser, String aPassword, boolean TrustedUser) throws SmartViewException
	{
		String ssotoken = null;
		try
		{
			ssotoken = aProvider.getCssToken(dataSource, aUser, aPassword, TrustedUser);
		}catch(Exception ex){
			EssLogger.logError(RESOURCE_BASE,CANNOT_RETRIEVE_SSOTOKEN_FROM_RALNETIA2_KEY, new Object[]{aUser,ex.getMessage()},"");
			// The error key given to EssException is not the logged key constant, so the logged
			// text and the thrown text come from different message entries.
			throw new SmartViewException( 
					new EssException("CANNOT_RETRIEVE_SSOTOKEN_FROM_RALNETIA", new Object[]{aUser,ex.getMessage()}, 
							5, 5));
		}

		return ssotoken;
	}

	public static String getCssToken(IProvider aProvider,
			String dataSource, String aHostName, String aUser, String aPassword, boolean TrustedUser) throws SmartViewException
	{
		String ssotoken = null;
		try
		{
			ssotoken = aProvider.getCssToken(dataSource, aUser, aPassword, TrustedUser);
		}
		catch(Exception ex)
		{
			EssLogger.logError(RESOURCE_BASE,CANNOT_RETRIEVE_SSOTOKEN_EXTERNAL_USER_KEY, new Object[]{aUser,ex.getMessage()},"");
			throw new SmartViewException( 
					new EssException("CANNOT_RETRIEVE_SSOTOKEN", new Object[]{aUser,ex.getMessage()}, 
							5, 5));
		}
		return ssotoken;
	}

	public static boolean getCSSMode(IProvider aProvider,String dataSource) throws SmartViewException
	{
		// Returns false only when the provider reports false; a failure is thrown rather than
		// mapped to false.
		boolean cssMode = false;
		try
		{
			cssMode = aProvider.isSecurityAgentMode(dataSource);
		}
		catch(Exception ex)
		{
			EssLogger.logError(RESOURCE_BASE,CANNOT_RETRIEVE_CSSMODE_KEY, new Object[]{ex.getMessage()},"");
			throw new SmartViewException( 
					new EssException(CANNOT_RETRIEVE_CSSMODE_KEY, new Object[]{ex.getMessage()}, 
							5, 5));
		}
		return cssMode;
	}

}
