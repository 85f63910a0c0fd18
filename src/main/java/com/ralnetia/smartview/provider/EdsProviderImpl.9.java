package com.ralnetia.smartview.provider;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssGeneralMessage;
import com.ralnetia.api.dataquery.EssGridView;
import com.ralnetia.api.datasource.IEssCube;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.metadata.EssOutlineProperties;
import com.ralnetia.api.metadata.IEssDimension;
import com.ralnetia.api.metadata.IEssMember;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.server.framework.EssOlapDataQueryService;
import com.ralnetia.server.framework.EssOlapMainService;
import com.ralnetia.server.framework.EssOlapMetaDataService;
import com.ralnetia.server.framework.EssOrbPluginDirect;
import com.ralnetia.services.olap.grid.EssGConnectInfo;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.main.EssLRODESC;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.outline.EssOtlSmartListInfo;
import com.ralnetia.smartview.util.TimeMe;
import com.ralnetia.smartview.xml.vo.DataCellInfo;
import com.hyperion.dsf.server.framework.DsfLoggingService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Provider backed by an Ralnetia server. Each call borrows an SVSession by id and returns it in a
 * finally block, and most calls retry a failed server call up to five times through
 * handleExceptionForFailOver.
 */
public class EdsProviderImpl implements IProvider, IProviderAdmin {

	@Override
	public EssOtlSmartListInfo[] querySmartlistInfo(String svSessionId,
			String[] smartlistNames) throws EssException 
	{
		 // The timer is printed in the finally block, so it prints once per attempt, including
		 // failed ones.
		 TimeMe timeMe = new TimeMe("IProvider.querySmartlistInfo");
		 SVSession svSession = null;
		 int retryCount = 0;
		 // With no names to look up, no session is borrowed and null is returned.
		 if (smartlistNames == null || smartlistNames.length <= 0){
			 return null;
		 }
		 while(retryCount < 5) {
			 try {
				 svSession = SVSession.borrowSession(svSessionId);
				 return EssOlapMetaDataService.essOtlGetSmartlistInfoByName(
				 svSession.getCubeViewConnection(),
				 svSession.getMemberSelectionHandle(false), smartlistNames);
			 } catch (EssException e) {
				 // The count always goes up here, so after five failures the loop ends and null is
				 // returned, unless handleExceptionForFailOver throws first.
				 handleExceptionForFailOver(svSession, e, true, retryCount++);
			 } finally {
			 	 timeMe.print();
			 	 SVSession.returnSession(svSession);
			 }
		 } 
		 return null; 
	}

	@Override
	public IEssCube.EEssCubeAccess getUserOrGroupAccess(String svSessionId, String name,
			String cubeName) throws EssException {
		SVSession svSession = SVSession.borrowSession(svSessionId);
		long mainHandle = mainLogin(svSession);
		int[] access = null;
		try{
			access = (int[] )svSession.getOrbPlugin().essMainGetDatabaseAccess(mainHandle, name,
                                                                          svSession.getAppName(), svSession.getCubeName());
		}
		catch (EssException ex){
			// Only this native code falls back to the extended access call, asking for level 1.
			if (ex.getNativeCode() == 1311007){
				DsfLoggingService.sm_logDebug ("Calling GetDatabaseAccessEx");
				int maxLevel = 1; 
				access = (int[] ) svSession.getOrbPlugin().essMainGetDatabaseAccessEx(mainHandle,name,false,svSession.getAppName(),svSession.getCubeName(),(short)maxLevel);
			}
		}		
		SVSession.returnSession(svSession);
		if (access.length < 1)
			return null;
		
		// Each mask contains every bit of the masks tested after it, for example 0x137 covers
		// 0x117. The widest access must be tested first, or a higher access would match a lower
		// level. Bit 0x100 with none of the other checked bits set is reported as an unknown
		// access.
		for (int i = access[0]; i != 0; i += 0x100){
			if ((i & 0x137) == 0x137)
				return IEssCube.EEssCubeAccess.DESIGN_CUBE;
			else if ((i & 0x117) == 0x117)
				return IEssCube.EEssCubeAccess.CALCULATE_CUBE_DATA;
			else if ((i & 0x113) == 0x113)
				return IEssCube.EEssCubeAccess.READ_WRITE_CUBE_DATA;
			else if ((i & 0x111) == 0x111)
				return IEssCube.EEssCubeAccess.READ_CUBE_DATA;
			else if ((i & 0x110) == 0x110)
				return IEssCube.EEssCubeAccess.FILTER_ACCESS;
			else if ((i & 0x100) == 0x100)
				throw new EssException("Unknown_cube_access", EssGlobalStrings.NOARGS, 2, 5);
		}

		return IEssCube.EEssCubeAccess.NONE;
	}
	
	@Override
	public String[] listURLDrillThroughReports(String sessionId, String[] member) throws EssException {
		SVSession svSession = null;
		try{
		svSession = SVSession.borrowSession(sessionId);
		String [] reportNames = EssOlapMainService.GetCellDrillThruReports(EssOlapDataQueryService.getMainContextHandle(svSession.getCubeViewConnection()), member);
		// A null report list is reported as an error instead of being returned.
		if(null == reportNames)
			throw new EssException("NO_DT_REPORT_FOUND", EssGlobalStrings.NOARGS, 5, 5);
		else 
			return reportNames;
		}
		catch (EssMAPIException ax)
		{
			// Only the message of the server exception is carried into the EssException.
			throw new EssException(ax.getErrorMessage());
		}
		finally{
			SVSession.returnSession(svSession);
		}
	}
	
	@Override
	public String[] getMemberCombination(String sessionId, EssGValue[][] essGVal, EssGDataRange[] rangeToLock) throws EssException
	{
		Vector resultVector = (Vector)performCubeViewOperation(sessionId, essGVal, 
				36, rangeToLock, null, 0L, null);
		return (String[])(resultVector.get(0));
	}

	@Override
	public void addLRO(String sessionId, String[] memberArr, short type,
			String note, String fileName, byte[] content) throws EssException {
		SVSession svSession = null;
		// The caller's type is one higher than the stored object type. After this, type 0 stores
		// only the note, and any other type stores a file name and note.
		--type;
		try
		{
			svSession = SVSession.borrowSession(sessionId);
			EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
			File localTempFile = null;
			int retryCount = 0;
			try
			{
				// set the LRO Definition object here for sending to the Server
				EssLRODESC lroDefinition = new EssLRODESC();
				lroDefinition.setUserName(svSession.getUserName());
	
				lroDefinition.setObjType(type);
				if (type == 0)
				{
					lroDefinition.setNote(note);
				}
				else
				{
					if (content != null) {
						String dataFolderName = EssOrbPluginDirect.s_engCxt.config.getStringValue("system.dataDir");
						// The uploaded content is written under the server data folder. The name
						// sent to the server is this full path, not the caller's name.
						fileName = dataFolderName + "/" + fileName;
						File targetFile = new File(fileName);
						// Canonical paths resolve ".." and links. A name such as "../x" that lands
						// outside the data folder is rejected before anything is written.
						if (!isWithinFolder(new File(dataFolderName + "/"), targetFile)) {
							throw new IOException("Invalid file name: " + fileName);
						}
						localTempFile = targetFile;
						RandomAccessFile fileObj = new RandomAccessFile(localTempFile, "rw");
						fileObj.write(content);
						fileObj.close();
					}
	
					String[] info = new String [] { fileName, note };
					lroDefinition.setInfo(info);
				}
				// Stored in seconds, for example 5000 ms becomes 5.
				lroDefinition.setUpdateDate(System.currentTimeMillis()/1000L);
				// Object type 16 is used unless the shifted type is 2 or 0.
				int objectType = 16;
				if (type == 2 || type == 0)
				{
					objectType = 1;
				}
				
				while (retryCount < 5) 
				{
					try  {
							orbPlugin.essMainLROAddObject(svSession.getMainContext(true).getConnection(), memberArr, 
									(short) objectType, lroDefinition);
							break;
						} 
					catch (EssException e) 
					{
						// The count advances only when handleExceptionForFailOver returns true.
						if (handleExceptionForFailOver(svSession, e, false, retryCount))
							retryCount++;
					}
				}
	
	
			}
			catch (Exception ex)
			{
				throw new EssException(ex);
			}
			finally
			{
				// The written file is removed after the add, whether it succeeded or failed.
				// Delete errors are ignored so they cannot hide the outcome.
				if (localTempFile != null) {
					try
					{
						localTempFile.delete();
					}
					catch (Throwable th)
					{
					}
				}
			}
		}
		finally
		{
			SVSession.returnSession(svSession);
		}
	}

	private static boolean isWithinFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		// The trailing separator keeps a sibling such as "/data2" from passing as inside "/data".
		if (!folderPath.endsWith(File.separator)) {
			folderPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}

	@Override
	public void updateLRO(String sessionId, int lroIndex, short type, String note,
			String fileName, byte[] content) throws EssException {
		// Sent to the server with the type shifted back up by one.
		Serializable[] params = { note, fileName, content, (short)(type + 1) };
		performCubeViewOperation(sessionId, (EssGValue[][]) null, 
				40, null, params, lroIndex, null);
	}

	@Override
	public void deleteLRO(String sessionId, int lroIndex) throws EssException {
		performCubeViewOperation(sessionId, (EssGValue[][])null, 
				38, 
				null, null, lroIndex, null);
	}

	@Override
	public Vector listLROs(String sessionId, EssGValue[][] essGVal,
			EssGDataRange[] rangeToExclude) throws EssException {
		Vector resultVector = (Vector)performCubeViewOperation(sessionId, essGVal, 
				35, rangeToExclude, null, 0L, null);
		String[] linkedPartitionCoord = (String[])resultVector.get(1);
		// Element 1 holds linked-partition coordinates. When it is empty, it is removed and the
		// member combination is appended at the end, so its position depends on the vector's size.
		if(linkedPartitionCoord == null || linkedPartitionCoord.length == 0)
		{
			resultVector.remove(1);//Removing old element as its empty.
			resultVector.add(getMemberCombination(sessionId, essGVal, rangeToExclude));
		}
		return resultVector;
	}

	@Override
	public byte[] getFileLRO(String sessionId, int lroIndex) throws EssException {
		Vector resultVector = (Vector)performCubeViewOperation(sessionId, (EssGValue[][])null, 
				39, null, null, lroIndex, null);
		return (byte[])resultVector.get(0);
	}

	@Override
	public Vector getLRO(String sessionId, int lroIndex, int isLinkedPartition)
			throws EssException {
		Vector connectInfoVector = new Vector(1);
		// A nonzero flag returns the file content, and zero returns the linked partition connect
		// info.
		if (isLinkedPartition != 0)
			connectInfoVector.add(getFileLRO(sessionId, lroIndex));
		else {
			SVSession svSession = null;
			try
			{
				svSession = SVSession.borrowSession(sessionId);
				Object gdsCxt = svSession.getCubeViewConnection();
				int retryCount = 0;
				while (retryCount < 5) {
					try  {
						EssGConnectInfo connectInfo = EssOlapDataQueryService.getLinkedPartitionDesc(gdsCxt, lroIndex);
						// A fresh vector per attempt, so a result holds exactly one element.
						connectInfoVector = new Vector(1);
						connectInfoVector.add(connectInfo);	
						break;
					} catch (EssMAPIException e) {
						if (handleExceptionForFailOver(svSession, new EssException(e), false, retryCount))
							retryCount++;
					}
				}
			}
			finally
			{
				SVSession.returnSession(svSession);
			}
		}
		return connectInfoVector;
	}

	@Override
	public void deleteAllLROs(String sessionId, String[] lroMembers) throws EssException {
		SVSession svSession = null;
		try
		{
			svSession = SVSession.borrowSession(sessionId);
			EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
			int retryCount = 0;
			while (retryCount < 5) {
				try  {
					orbPlugin.essMainLRODeleteCellObjects(svSession.getMainContext(true).getConnection(), lroMembers);
					break;
				} 
				catch (EssException e) 
				{
					if (handleExceptionForFailOver(svSession, e, false, retryCount))
						retryCount++;
				}
			}
		}
		finally
		{
			SVSession.returnSession(svSession);
		}
	}

	@Override
	public boolean isParityEnabled(String sessionId) throws EssException {
		SVSession svSession = null;
		try
		{
			svSession = SVSession.borrowSession(sessionId);
			int retryCount = 0;
			while (retryCount < 5) {
				try  {
					return svSession.getMainContext(true).getMainConnection().isParitySupported();
				} catch (EssException e) {
					if (handleExceptionForFailOver(svSession, e, false, retryCount))
						retryCount++;
				}
			}
		}
		finally
		{
			SVSession.returnSession(svSession);
		}
		// Reached only if the loop ends without a result.
		return false;
	}

	@Override
	public boolean isMultiMemberPOVSupported(String sessionId) throws EssException {
		SVSession svSession = null;
		try
		{
			svSession = SVSession.borrowSession(sessionId);
			int retryCount = 0;
			while (retryCount < 5) {
				try  {
					return svSession.getMainContext(true).getMainConnection().isMultiMemberPOVSupported();
				} catch (EssException e) {
					if (handleExceptionForFailOver(svSession, e, false, retryCount))
						retryCount++;
				}
			}
		}
		finally
		{
			SVSession.returnSession(svSession);
		}
		return false;
	}
	

	@Override
	public EssGValue[][] drillAcross(String sessionId, 
						   	  EssGValue[][] essGVal, EssGDataRange[] exclusions, int nDrillType) throws EssException 
	{
        ArrayList resultAL = (ArrayList)performCubeViewOperation(sessionId, essGVal, 
											41, exclusions, null, nDrillType, null);
        return (EssGValue[][])resultAL.get(0);
    }

	/**
	 * Looks up one member by name. The result gets storage and category from its dimension, and an
	 * empty lookup gives null.
	 */
	private EssMemberProperties _queryMember(String svSessionId, String uniqueMemberName)
			throws EssException
	{
		 // do the queryMember and get the properties of the member to look for storage and 
		 // memberCategory.
		 EssMemberProperties mbrProps = null;
		 EssMemberProperties mbrTmpProps[] = null;
        

		 mbrTmpProps = queryMembersByName(svSessionId, null, 11,
					4, 
					null, uniqueMemberName, null, 0, 1, null, 0L);
		 if (mbrTmpProps != null && mbrTmpProps.length > 0 ) {
			 mbrProps = mbrTmpProps[0];
			 // Generation 1 is the dimension itself, so the recursion goes at most one level. For
			 // example, a member of dimension "Year" is queried again as "Year".
			 if(mbrProps.usGen != 1){
				 // not a dimension: take storage and category from the member's dimension
				 EssMemberProperties mbrDimPropsPossible = _queryMember(svSessionId, mbrProps.szDimName);
				 mbrProps.usStorage = mbrDimPropsPossible.usStorage;
				 mbrProps.usCategory = mbrDimPropsPossible.usCategory;
				 mbrProps.usStorageCategory = mbrDimPropsPossible.usStorageCategory;
				 // Attribute association levels are copied only for dimension category 6.
				 if (mbrDimPropsPossible.usCategory == 6) {
					 //copying associated attributes level from dimension
					 mbrProps.attrAssocnLevel = mbrDimPropsPossible.attrAssocnLevel;
					 mbrProps.linkedAttrAttachLevel = mbrDimPropsPossible.linkedAttrAttachLevel;
				 }
			 }
		 }
		 
		 return mbrProps;
	}

	private void _fetchExtraMemberInfo(String svSessionId, EssMemberProperties mbrProps) throws EssException
	{
        String memberName = null;
		// The unique name is preferred when set, so a duplicate member name resolves to one
		// member.
		if (mbrProps.szUniqueName != null && mbrProps.szUniqueName.length() > 0 ) {
			memberName = mbrProps.szUniqueName;
		} else
			memberName = mbrProps.szMember;
		
		// For example, Jan becomes @MEMBER("Jan").
		memberName = "@MEMBER(" + "\"" + memberName  + "\")";
		 EssMemberProperties extraMbrInfoArr[] = queryMembersEx(svSessionId,
				 "<OutputType Binary  " + "<SelectMbrInfo(MemberName,ParentMemberName,ChildMemberName,"+
				 "PreviousMemberName,NextMemberName)",
				 memberName,
				 1, null, null);
		 if (extraMbrInfoArr != null && extraMbrInfoArr.length > 0) {
			 mbrProps.ParentMbrName = extraMbrInfoArr[0].ParentMbrName;
			 mbrProps.ChildMbrName = extraMbrInfoArr[0].ChildMbrName;
			 mbrProps.PrevMbrName = extraMbrInfoArr[0].PrevMbrName;
			 mbrProps.NextMbrName = extraMbrInfoArr[0].NextMbrName;
		 }

	}
	
	@Override
	public MemberInfo getMemberInfo(String svSessionId, String uniqueMemberName)
			throws EssException {
		
		 TimeMe timeMe = new TimeMe("IProvider.getMemberInfo");
		 int retryCount = 0;
		 SVSession svSession = null;
		 Object gdsCxt = null;
		 long mbrHandle = -1;
		
		 MemberInfo result = null;

		 try {
		 while(retryCount < 5) {
			 try {
				 
				 svSession = SVSession.borrowSession(svSessionId);
				 gdsCxt = svSession.getCubeViewConnection();
				 EssOlapDataQueryService.getMainContextHandle(gdsCxt);
				 EssOlapDataQueryService.getMainContext(gdsCxt);
				 mbrHandle = svSession.getMemberSelectionHandle(false);
				 EssOutlineProperties outlineInfo = svSession.getOutlineInfoCache().getOutlineProps();
				 result = new MemberInfo();
				 result.mbrProp = _queryMember(svSessionId, uniqueMemberName);
				 // An unknown member returns null at once, without retrying.
				 if (result.mbrProp == null) {
					 return null;
				 }
				 _fetchExtraMemberInfo(svSessionId, result.mbrProp);
				 if (result.mbrProp.fAttributed) {
					 result.attributesInfo = getAssociatedAttributesInfo(svSessionId, result.mbrProp.szUniqueName, null);
					 if(result.attributesInfo != null) {
						 for(int i=0 ;i< result.attributesInfo.length ;i++ ) {
							 String attr = result.attributesInfo[i][0];
							 String dim = result.attributesInfo[i][1];
							 String datatype = result.attributesInfo[i][2];
							 // For non-String attributes, a leading "dimension_" prefix is
							 // stripped, for example "Size_12" under "Size" becomes "12". String
							 // attributes keep their full name.
							 if(attr!=null &&!datatype.equalsIgnoreCase("String")){
								 if(attr.startsWith(dim+'_')) {
									 attr = attr.substring(dim.length()+1);
								 }
							 }
							 result.attributesInfo[i][0] = attr;
						 }
					 }
				 }
				 // reorder the aliases to follow the outline's alias tables
				 if(result.mbrProp.aliases != null && result.mbrProp.aliases.length > 0) {	
					 String[] correspAliasTables = outlineInfo.aliasTables;
					 String[] aliases = new String[correspAliasTables.length];
					 // After this, aliases[i] belongs to outline alias table i. For example, if
					 // table 0 has index 2, aliases[0] takes the member's alias at index 2.
					 for(int i=0; i< correspAliasTables.length; i++) {
						 int aliasTableIndex = EssOlapMetaDataService.essOtlGetAliasTableIndex( gdsCxt, mbrHandle, correspAliasTables[i]);
						 aliases[i] = result.mbrProp.aliases[aliasTableIndex];
					 }
					 result.mbrProp.aliases = aliases;

					 result.correspAliasTables = correspAliasTables;             
				 }
				 if(!outlineInfo.enableMemberType) {
					 // default member type
					 result.memberType = 0;
				 }
				 return result;
			} catch (EssException e) {
				handleExceptionForFailOver(svSession, e, true, retryCount++);
			} finally {
				if(svSession != null) {
					SVSession.returnSession(svSession);
				}
			}
			 
		}	 

		// retries exhausted
		return null;
		 } finally {
			 timeMe.print();
		 }
	}

	@Override
	public DataCellInfo getDataCellInfo(String svSessionId, String applicationName, String cubeName)
			throws EssException {
		 TimeMe timeMe = new TimeMe("EdsProviderImpl.getDataCellInfo");
		 int retryCount = 0;
		 SVSession svSession = null;
		 Object gdsCxt = null;
		 ArrayList resultAL = null;
         EssMemberProperties [] mbrPropArr = null;
         EssMemberProperties [] dimPropArr = null;
         resultAL = new ArrayList();

		 try {
		 while(retryCount < 5) 
		 {
			 try {
				 svSession = SVSession.borrowSession(svSessionId);
				 gdsCxt = svSession.getCubeViewConnection();
				 EssOlapDataQueryService.getMainContextHandle(
						 gdsCxt);
				 EssOlapDataQueryService.getMainContext(gdsCxt);
				 svSession.getMemberSelectionHandle(false);
				 String memberSearchStr = "<OutputType Binary  " + "<SelectMbrInfo (MemberName, DimensionName, DimensionNumber, StorageType," +
						 " MemberFormula, Consolidation, DimensionCategory, ShareOption) ";
				 // applicationName holds the cell's member names separated by "|", and cubeName is
				 // passed through as the cube.
				 String[] dataCellArr = applicationName.split("\\|");

				 String filteredMembers = "";
				 for(int i =0 ; i< dataCellArr.length;i++) 
				 {
					 // For example "A|B" becomes "A","B" with each name quoted.
					 filteredMembers = filteredMembers + '"'+dataCellArr[i]+ '"';
					 if(i< dataCellArr.length-1) {
							filteredMembers= filteredMembers +',';
					 }
				 }
				 mbrPropArr = queryMembersEx(svSessionId, memberSearchStr, filteredMembers, 100, cubeName, resultAL);
				 dimPropArr = queryMembersByName(svSessionId, null, 1,
							128, 
							null, null, null, 0, 100, cubeName, 0L);
				 int indexMaxAcross = 0 ; 
				 List memberList = new ArrayList();
				 List solveOrderList = new ArrayList();
				 List storageTypeList = new ArrayList();
				 List aggregationList = new ArrayList();
				for ( int i=0; i < mbrPropArr.length ; i++ )
				{
					EssMemberProperties memberProp= (EssMemberProperties)mbrPropArr[i];
					for(int j=0;j<dimPropArr.length;j++)
					{
					    EssMemberProperties dimProps = (EssMemberProperties)dimPropArr[j];
					    // A member counts only when its dimension is found and its solve order is
					    // above zero. The inner loop stops at the first matching dimension.
					    if(dimProps.szMember.equals(memberProp.szDimName) && memberProp.ucSolveOrder > 0)
					    {
					    	memberList.add(memberProp.szMember);
					    	String storageType = IEssDimension.EEssDimensionStorageType.sm_fromInt(dimProps.usStorage).stringValue();
					    	storageTypeList.add(storageType);
					    	solveOrderList.add(String.valueOf(memberProp.ucSolveOrder));
					    	if(memberProp.formula != null)
					    	{
					    		aggregationList.add(storageType + " Formula");
					    	}
					    	else
					    	{
					    		String consolidation = IEssMember.EEssConsolidationType.sm_fromInt(memberProp.usConsolidation).stringValue();
					    		aggregationList.add(storageType + " Consolidation: " + consolidation);
					    	}
					    	// The strict comparison keeps the earliest entry among equal highest
					    	// solve orders. The result message names that member.
					    	if(Short.parseShort((String)solveOrderList.get(indexMaxAcross)) < Short.parseShort((String)solveOrderList.get(solveOrderList.size()-1)))
					    	{
					    		indexMaxAcross = solveOrderList.size()-1;
					    	}
					    	break;
					    }
					}
				}
				 String[] memberArr = new String[memberList.size()];
				 String[] solveOrderArr = new String[solveOrderList.size()];
				 String[] storageTypeArr = new String[storageTypeList.size()];
				 String[] aggregationArr = new String[aggregationList.size()];
				 DataCellInfo dataCellInfo = new DataCellInfo();
				 dataCellInfo.members = (String[]) memberList.toArray (memberArr);
				 dataCellInfo.solveOrders = (String[]) solveOrderList.toArray (solveOrderArr);
				 dataCellInfo.storageTypes = (String[]) storageTypeList.toArray (storageTypeArr);
				 dataCellInfo.aggregations = (String[]) aggregationList.toArray (aggregationArr);
				 // With no qualifying member, the result says there is no dynamic member, and
				 // memberArr is not indexed.
				 if(memberList.size() == 0)
				 {
					 dataCellInfo.result = EssGeneralMessage.getLocalizedMessageString("SV_NO_DYNAMIC_MEMBER", EssGlobalStrings.NOARGS, 5);
				 }
				 else
				 {
					 dataCellInfo.result = EssGeneralMessage.getLocalizedMessageString("SV_DYNAMIC_MEMBER_RESULT", new Object[]{memberArr[indexMaxAcross]},5);
				 }
				 return dataCellInfo;
			} catch (EssException e) {
				handleExceptionForFailOver(svSession, e, true, retryCount++);
			} finally {
				if(svSession != null) {
					SVSession.returnSession(svSession);
				}
			}
			 
		}
		return null;
		 } finally {
			 timeMe.print();
		 }
	}
	
	@Override
	public void doUpdateSolveOrder(String svSessionId,
			String applicationName, String cubeName) throws EssException
	{
		 TimeMe timeMe = new TimeMe("EdsProviderImpl.doUpdateSolveOrder");
		 int retryCount = 0;
		 SVSession svSession = null;
		 EssMemberProperties [] mbrPropArr = null;
		try {
			 svSession = SVSession.borrowSession(svSessionId);
			 svSession.getCubeViewConnection();
			 EssOrbPlugin orbPlugin = svSession.getOrbPlugin();
			 orbPlugin.openMaxlSession(svSession.getOlapServerName(),svSession.getUserName(),
					 			svSession.getPassword(),false);
			 while(retryCount < 5) 
			 {
				 try 
				 {
					 // Member names and solve orders are both "|" separated and paired by
					 // position. If the counts differ, nothing is changed and the call returns.
					 String[] dataCellArr = applicationName.split("\\|");
					 String[] solveOrdersArr = cubeName.split("\\|");
					 if(dataCellArr != null && dataCellArr.length > 0 
							 && solveOrdersArr != null && solveOrdersArr.length > 0 && dataCellArr.length == solveOrdersArr.length)
					 {
						 int otlHandle = orbPlugin.openOutline(svSession.getOlapServerName(), svSession.getUserName(), svSession.getPassword(), true, svSession.getAppName(), svSession.getCubeName(), svSession.getCubeName(), false, true, true, false, null, false, false);
						 mbrPropArr = orbPlugin.essOtlGetMembers(otlHandle, dataCellArr);
						 boolean modified = false;
						 if(mbrPropArr != null && mbrPropArr.length > 0)
						 {
							 for(int i=0; i<mbrPropArr.length; i++)
							 {
								 String mbr = mbrPropArr[i].szMember;
								 for(int j=0; j<dataCellArr.length; j++)
								 {
									 // Names match ignoring case. Only the first name that matches
									 // and differs is applied per outline member.
									 if(mbr.equalsIgnoreCase(dataCellArr[j])
											 && Short.valueOf(solveOrdersArr[j]) != mbrPropArr[i].ucSolveOrder)
									 {
										 mbrPropArr[i].ucSolveOrder = Short.valueOf(solveOrdersArr[j]);
										 orbPlugin.essOtlSetMemberInfo(otlHandle, mbrPropArr[i].hMbr, mbrPropArr[i]);
										 modified = true;
										 break;
									 }
								 }
							 }
						 }
						 // The outline is written and the cube restructured only when a solve
						 // order actually changed.
						 if(modified)
						 {
							 orbPlugin.writeOutline(otlHandle);
							 orbPlugin.restructureCube(otlHandle, svSession.getAppName(), svSession.getCubeName(), (short)0);
						 }
						 orbPlugin.closeOutline(otlHandle, false);
					 }
					return;
				} catch (EssException e) {
					handleExceptionForFailOver(svSession, e, true, retryCount++);
				} finally {
					if(svSession != null) {
						SVSession.returnSession(svSession);
					}
				}
			 }
		} catch (EssException e) {
			// Any failure is reported as a solve order failure, keeping the native message and
			// code.
			throw new EssException("SV_SOLVE_ORDER_FAILURE", new Object[]{e.getNativeMessage()},5, e.getNativeCode());
		} finally {
			timeMe.print();
		}
	}
	
	@Override
	public String[] parseMemberAndKey(String s) {
		return EssGridView.parseMemberAndKey(s);
		
	}
}
