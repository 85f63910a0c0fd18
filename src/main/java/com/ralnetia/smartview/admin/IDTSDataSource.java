package com.ralnetia.smartview.admin;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssMemberProperties;

/**
 * Both methods declare only EssException, a narrower contract than IApsDataSource.
 */
public interface IDTSDataSource 
{
	/**
	 * This method is for retrieving members of DTSDimension for auditing support.
	 * @param serverName
	 * @param cubeName
	 * @return Array of EssMemberProperties objects.
	 * @throws EssException
	 */
	public EssMemberProperties[] listDTSMembers(String serverName,
			String cubeName) throws EssException;

	/**
	 * This method queries a DTSDimension. Should be called only if the DTS Dimension is auditing dimension.
	 * Returns the EssMemberProperties of List Tracking meber.
	 * @param serverName
	 * @param cubeName
	 * @param param
	 * @return
	 * @throws EssException
	 */
	public EssMemberProperties queryDTSMember(String serverName,
			String cubeName, String param)  throws EssException;
}
