/*
 * Adds nothing to EssSession: its package-private constructor passes all ten values to the parent
 * unchanged.
 */
package com.ralnetia.smartview.provider;

import com.ralnetia.api.session.EssSession;

public class SVSessionInfo extends EssSession
{
	SVSessionInfo(String id_, String userName, String password, String serverName,
	          String appName, String cubeName, long licenseType,
	          int sessId, String clientIpAddress, String olapDomain)
	{
		super(id_, userName, password, serverName, appName, cubeName, licenseType,
		   sessId, clientIpAddress, olapDomain);
	}
	
}
