package com.ralnetia.smartview.provider;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.EssObject;
import com.ralnetia.api.datasource.EssCubeInformation;
import com.ralnetia.api.datasource.EssCubeState;
import com.ralnetia.api.domain.EssClusterProperties;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.metadata.EssOutlineProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.api.session.RalnetiaProperties;
import com.ralnetia.server.framework.EssOlapDataQueryService;
import com.ralnetia.server.framework.EssOlapMainService;
import com.ralnetia.server.framework.EssOlapMetaDataService;
import com.ralnetia.server.framework.EssOrbPluginDirect;
import com.ralnetia.server.framework.HASSessionManager;
import com.ralnetia.server.framework.SVCluster;
import com.ralnetia.server.framework.SVClusterComp;
import com.ralnetia.server.framework.SVClusterManager;
import com.ralnetia.services.olap.main.EssMemberInfo;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.TimeMe;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Executes requests from the client to get/set data or outline information.
 * <p>
 */
public class EdsProviderImpl implements IProvider, IProviderAdmin {

	/***************************************************************************
	 * 
	 * IProviderAdmin methods
	 * 
	 **************************************************************************/

	@Override
	public void createStandaloneOlapServer(String svrName) throws EssException {
		EssOrbPluginDirect olapSvr = new EssOrbPluginDirect(true);
		olapSvr.createDomainStoreObject(svrName, 2,
				null, null);
	}

	@Override
	public void deleteStandaloneOlapServer(String svrName) throws EssException {
		EssOrbPluginDirect olapSvr = new EssOrbPluginDirect(true);
		olapSvr.deleteDomainStoreObject(svrName,
				2, null);
	}

	@Override
	public String[] listStandaloneOlapServers() throws EssException {
		EssOrbPluginDirect olapSvr = new EssOrbPluginDirect(true);
		String[] svrList = olapSvr.getDomainStoreObjectNames(null,
				2);
		return svrList;
	}

	@Override
	public void createCluster(String clusterName, String desc,
			String svcCompNames) throws EssException {
		EssOrbPluginDirect olapSvr = new EssOrbPluginDirect(true);
		// The object is created first and its properties written second. updateCluster writes the
		// same properties without creating anything.
		olapSvr.createDomainStoreObject(clusterName,
				8, null, null);
		EssClusterProperties cluster = new EssClusterProperties(clusterName,
				desc);
		cluster.svcCompNames = svcCompNames;
		olapSvr.setDomainStoreObjectProperties(clusterName,
				8, cluster, null, false);
	}

	@Override
	public void deleteCluster(String clusterName) throws EssException {
		EssOrbPluginDirect olapSvr = new EssOrbPluginDirect(true);
		olapSvr.deleteDomainStoreObject(clusterName,
				8, null);
	}

	@Override
	public void updateCluster(String clusterName, String desc,
			String svcCompNames) throws EssException {
		EssOrbPluginDirect olapSvr = new EssOrbPluginDirect(true);
		EssClusterProperties cluster = new EssClusterProperties(clusterName,
				desc);
		cluster.svcCompNames = svcCompNames;
		olapSvr.setDomainStoreObjectProperties(clusterName,
				8, cluster, null, false);
	}

	@Override
	public SVClusterDefinition[] listClusters() throws EssException {
		EssOrbPluginDirect olapSvr = new EssOrbPluginDirect(true);
		Serializable[] clusters = olapSvr.getDomainStoreObjects(null,
				8);

		// A null result from the domain store yields an empty array, not null.
		SVClusterDefinition[] svCluster = new SVClusterDefinition[clusters != null ? clusters.length
				: 0];
		for (int i = 0; i < svCluster.length; ++i) {
			EssClusterProperties cluster = (EssClusterProperties) clusters[i];
			svCluster[i] = new SVClusterDefinition(cluster.name, cluster.desc,
					cluster.svcCompNames);
		}

		return svCluster;
	}

	@Override
	public SVClusterDefinition getCluster(String clusterName)
			throws EssException {
		EssOrbPluginDirect olapSvr = new EssOrbPluginDirect(true);
		EssClusterProperties clusterProps = (EssClusterProperties) olapSvr
				.getDomainStoreObjectProperties(clusterName,
						8, null);
		SVClusterDefinition cluster = new SVClusterDefinition(clusterProps.name,
				clusterProps.desc, clusterProps.svcCompNames);
		// Runtime state is layered on top of the stored definition. Any failure here still returns
		// the definition with the states filled in so far.
		try {
			SVCluster svrCluster = SVClusterManager.getCluster(clusterProps.name);
			if (svrCluster != null) {
				cluster.setRunning(true);
			} else {
				cluster.setRunning(false);
				// A cluster that is not running is returned without component states.
				return cluster;
			}
			int count = svrCluster.getCountComponents();
			for (int i = 0; i < count; ++i) {
				// Definition component i is compared against every server component. The first
				// match supplies its state.
				String[] cDefParts = EssObject.convStrToStrArr(
						cluster.getComponent(i), "/");
				// find the counterpart on the server side. needed to get the
				// state
				for (int j = 0; j < count; ++j) {
					SVClusterComp sComp = svrCluster.getComponent(j);
					if (sComp.isSameAs(cDefParts)) {
						cluster.setState(i, sComp.getState());
						break;
					}
				}
			}
		} catch (Throwable e) {

		}
		return cluster;
	}

	@Override
	public void enableClusterComponent(String compPath) throws EssException {
		// Component paths are split on "/" into their parts.
		String[] path = EssObject.convStrToStrArr(compPath, "/");
		SVClusterManager.enableThisComponent(path);
	}

	@Override
	public void disableClusterComponent(String compPath) throws EssException {
		String[] path = EssObject.convStrToStrArr(compPath, "/");
		SVClusterManager.disableThisComponent(path);
	}

	@Override
	public void addClusterComponent(String clusterName, String compPath)
			throws EssException {
		// Same "/"-separated path form as enableClusterComponent.
		String[] path = EssObject.convStrToStrArr(compPath, "/");
		SVCluster c = SVClusterManager.getCluster(clusterName);
		c.addComponent(path);
	}

	@Override
	public void deleteClusterComponent(String clusterName, String compPath)
			throws EssException {
		String[] path = EssObject.convStrToStrArr(compPath, "/");
		SVCluster c = SVClusterManager.getCluster(clusterName);
		c.removeComponent(path);
	}

	@Override
	public void setIdleSessionTimeout(int newTimeout) throws Exception {
		HASSessionManager.setIdleSessionTimeout(newTimeout);
	}

	@Override
	public int getIdleSessionTimeout() {
		return HASSessionManager.getIdleSessionTimeout();
	}

	@Override
	public void setSystemProperties(Properties props) throws Exception {
		// All properties are stored before the timeout is applied. A non-numeric timeout value
		// then throws NumberFormatException after the others have already been saved.
		RalnetiaProperties.getInstance().setSystemProperties(props);

		// if this is an idle timeout change, handle it.
		if (props.containsKey("system.session.timeout"))
			setIdleSessionTimeout(Integer.parseInt(props
					.getProperty("system.session.timeout")));

	}

	@Override
	public Properties getSystemProperties(String[] names) throws Exception {
		try {
			return RalnetiaProperties.getInstance().getSystemProperties(names);
		} catch (Exception e) {
			EssLogger.writeException(e);
			// The exception is logged here and still passed on to the caller.
			throw e;
		}
	}

	@Override
	public void setPassword(String sessionKey, String appName,
			String userName, String oldPwd, String newPwd) throws EssException {
		// throw not-supported exception
		try {
			SVCluster cl = SVClusterManager.getCluster(appName);
			if (cl != null)
				throw new EssException(
						"CHANGE_PASSWORD_NOT_SUPPORTED_IN_CLUSTER_MODE",
						EssGlobalStrings.NOARGS, 5,
						5);
		} catch (EssException ex) {

		}

		// A null or empty user name is resolved from the session's CSS token. If there is no
		// token, the name is passed on as given.
		if (userName == null
				|| (userName != null && userName.length() < 1)) {
			SVSession session = SVSession.borrowSession(sessionKey);
			String cssToken = session.getCSSToken();
			if (cssToken != null){
				userName = getUserFromToken(sessionKey, cssToken);
				EssLogger.logDebug("getUserFromToken for setPassword,  " + userName);
			}			
			SVSession.returnSession(session);
		}
		EssOrbPluginDirect orb = new EssOrbPluginDirect(true);
		orb.essMainSetOlapPassword(appName, userName, oldPwd, newPwd);
	}

	@Override
	public String[][] getAssociatedAttributesInfo(String sessionKey,
			String dimName , String locale) throws EssException {
		String[][] attr = getAssociatedAttributesInfoDirect(sessionKey,
				dimName);
		if (attr != null){
			// An empty locale or "none" returns the untranslated names unchanged.
			if (locale != null && locale.length() != 0 && !locale.equals("none")){
				// A set so that a member named in several pairs is queried once. For example,
				// pairs {A,X} and {B,X} give three query names, not four.
				HashSet members = new HashSet();
				// Names are translated in place, so the arrays returned by the direct call are
				// overwritten. A name missing from the query result becomes null in its pair.
				for (String[] str:attr){
					members.add(str[0]);
					members.add(str[1]);
				}
				String[] queryStrs = new String[members.size()];
				members.toArray(queryStrs);
				EssMemberProperties[] queryRs = queryMembers(sessionKey,queryStrs,locale);
				Hashtable mbrTable = new Hashtable();
				for (EssMemberProperties memberProp:queryRs){
					// Keyed by unique name, which is what the direct call returned in each pair.
					mbrTable.put(memberProp.szUniqueName,GridPrimitives.getMemberName(memberProp, locale));
				}
				for (String[] str:attr){
					str[0] = (String)mbrTable.get(str[0]);
					str[1] = (String)mbrTable.get(str[1]);
				}
			}
		}
		return attr;
	}

	/*
	 * Returns the associated attributes without translating member names.
	 */
	public String[][] getAssociatedAttributesInfoDirect(String sessionKey,
			String dimName) throws EssException {

		EssOrbPluginDirect orbPlugin;
		SVSession session = null;
		// Up to five attempts. A fresh session is borrowed on each pass and returned in the
		// finally block. If every attempt fails without the handler throwing, an empty 0x0 array
		// is returned.
		for (int nLoop = 0; nLoop < 5; nLoop++) {
			try {
				session = SVSession.borrowSession(sessionKey);
				orbPlugin = (EssOrbPluginDirect) session.getOrbPlugin();
				Object cube = session.getCubeViewConnection();
				long mainCtx = EssOlapDataQueryService.getMainContextHandle(cube);
				String options = null;
				String[][] attr = orbPlugin.essMainGetAssociatedAttributesInfo(
						mainCtx, dimName, options);
				return attr;

			} catch (EssException e) {
				handleExceptionForFailOver(session, e, true, nLoop);
			} finally {
				SVSession.returnSession(session);
			}
		}
		return new String[0][0];
	}

	@Override
	public String[][] getNamedSets(String sessionKey, String appName,
			String dbName) throws EssException {
		SVSession session = null;
		try {

			// Unlike the per-attempt pattern elsewhere, the session is borrowed once for all
			// attempts and returned only after the loop.
			session = SVSession.borrowSession(sessionKey);
			EssOrbPluginDirect orbPlugin = (EssOrbPluginDirect) session.getOrbPlugin();

			for (int nLoop = 0; nLoop < 5; nLoop++) {
				try {

					// Every attempt logs in again, and the finally block logs out even after a
					// successful return.
					long cubeServerCtxId = mainLogin(session);

					return orbPlugin.essMainGetNamedSets(cubeServerCtxId, appName,
							dbName);

				} catch (EssException e) {
					handleExceptionForFailOver(session, e, false, nLoop);
				} finally {
					mainLogout(session);
				}
			}

		} finally {
			SVSession.returnSession(session);
		}

		return new String[0][0];
	}

	@Override
	public String[][] getGenNames(String sessionKey, String dimName)
			throws EssException {

		String[] list;
		int size;
		SVSession session = null;

		for (int nLoop = 0; nLoop < 5; nLoop++) {
			try {

				session = SVSession.borrowSession(sessionKey);
				session.getOrbPlugin();

				Object cube = session.getCubeViewConnection();
				long memberContext = session.getMemberSelectionHandle();

				list = EssOlapMetaDataService.essOtlGetGenNames(
						EssOlapDataQueryService.getMainContext(cube), memberContext, dimName);

				// each generation is returned as 4 consecutive strings
				size = list.length / 4;
				// Integer division drops a trailing partial group. For example, 10 strings give 2
				// rows and the last 2 strings are ignored.
				String[][] values = new String[size][4];

				for (int i = 0; i < size; ++i) {
					System.arraycopy(list, i * 4,
							values[i], 0, 4);
				}
				return values;
			} catch (EssException e) {

				handleExceptionForFailOver(session, e, true, nLoop);
			} finally {
				SVSession.returnSession(session);
			}
		}
		return new String[0][0];
	}

	@Override
	public String[][] getLevelNames(String sessionKey, String dimName)
			throws EssException {

		String[] list;
		int size;
		SVSession session = null;

		for (int nLoop = 0; nLoop < 5; nLoop++) {
			try {

				session = SVSession.borrowSession(sessionKey);
				session.getOrbPlugin();

				Object cube = session.getCubeViewConnection();
				long memberContext = session.getMemberSelectionHandle();

				list = EssOlapMetaDataService.essOtlGetLevelNames(
						EssOlapDataQueryService.getMainContext(cube), memberContext, dimName);

				// each level is returned as 4 consecutive strings
				size = list.length / 4;
				// As with generations, 12 strings give 3 rows of 4.
				String[][] values = new String[size][4];

				for (int i = 0; i < size; ++i) {
					System.arraycopy(list, i * 4,
							values[i], 0, 4);
				}
				return values;
			} catch (EssException e) {

				handleExceptionForFailOver(session, e, true, nLoop);
			} finally {
				SVSession.returnSession(session);
			}
		}
		return new String[0][0];
	}

	@Override
	public boolean isOutlineCaseSensitive(String sessionKey)
			throws EssException {
		// if the current version does not support outline case sensitive
		// support, report is case insensitive.
		//
		EssOutlineProperties outlineProps = getOutlineInfo(sessionKey);
		// An outline that cannot be read reports case-insensitive.
		if (outlineProps != null)
			return outlineProps.caseSensitive;
		return false;
	}

	@Override
	public boolean isOutlineVaryingAttributeEnabled(String sessionKey)
			throws EssException {

		EssOutlineProperties outlineProps = getOutlineInfo(sessionKey);
		if (outlineProps != null)
			return outlineProps.varyingAttrs;
		return false;
	}

	@Override
	public EssOutlineProperties getOutlineInfo(String sessionKey)
			throws EssException {

		SVSession session = null;

		for (int nLoop = 0; nLoop < 5; nLoop++) {
			try {

				session = SVSession.borrowSession(sessionKey);
				SVOutlineInfoCache outlineCache = session.getOutlineInfoCache();
				EssOutlineProperties outline = outlineCache.getOutlineProps();
				// A null from the cache is returned at once and not retried.
				if (outline == null)
					return null;
				return outline;

			} catch (EssException e) {
				handleExceptionForFailOver(session, e, true, nLoop);
			} finally {
				SVSession.returnSession(session);
			}
		}
		return null;
	}

	/*
	 * for svoutlinecache
	 */
	EssOutlineProperties getOutlinePropertiesForCache(SVSession session)
			throws EssException {

		Object cube = session.getCubeViewConnection();
		long mainCtx = session.getMemberSelectionHandle(false);

		EssOutlineProperties outline = EssOlapMetaDataService.essOtlGetOutlineInfo(
				EssOlapDataQueryService.getMainContext(cube), mainCtx);
		return outline;

	}

	// for outline cache use only
	EssMemberProperties[] getDimsForCache(SVSession session)
			throws EssException {

		EssMemberProperties[] MIbedimensions = null;
		long[] MIlmemberIds = null;

		session.getOrbPlugin();

		Object cube = session.getCubeViewConnection();
		long mainCubeCtxId = EssOlapDataQueryService.getMainContextHandle(cube);
		// Both the handle form and the object form of the main context are needed. The
		// dimension-number lookup takes the handle, and the outline calls take the object.
		Object mainCubeCtx = EssOlapDataQueryService.getMainContext(cube);
		long memberContext = session.getMemberSelectionHandle(false);

		// getting dimensions
		Object[] memberData = EssOlapMetaDataService.essOtlQueryMembersByName(
				mainCubeCtx, memberContext, null, 1,
				4, null, null, null,
				0, 10000000);

		// Index 1 holds the member properties and index 0 holds their ids.
		MIbedimensions = (EssMemberProperties[]) memberData[1];

		// Dimension numbers come from the server, not the outline cache, because this result is
		// what fills that cache.
		fillDimNumber(session, mainCubeCtxId, MIbedimensions, false);

		MIlmemberIds = (long[]) memberData[0];
		// Member ids are freed only after the dimension numbers are filled. The properties array
		// is still returned.
		EssOlapMetaDataService.essOtlFreeMembers(mainCubeCtx, memberContext,
				MIlmemberIds);

		return MIbedimensions;
	}

	/***
	 * fill in dim number */
	private void fillDimNumber(SVSession session, long mainCtx,
			EssMemberProperties[] dims, boolean usingCache) throws EssException {
		try {
			// A null array is a no-op.
			if (dims == null) return; 
			if (!usingCache) {
				for (int i = 0; i < dims.length; ++i) {
					EssMemberInfo info = EssOlapMainService
							.GetMemberInfo(
									mainCtx,
									dims[i].szUniqueName != null ? dims[i].szUniqueName
											: dims[i].szMember);
					dims[i].dimNumber = (int) info.getDimNumber();
				}
			} else {
				SVOutlineInfoCache svoc = session.getOutlineInfoCache();
				for (int i = 0; i < dims.length; ++i) {
					dims[i].dimNumber = svoc.getDimNumber(dims[i].szDimName);
				}
			}
		} catch (Throwable t) {
			// Any failure, including runtime errors, is rethrown as an EssException.
			throw EssOrbPluginDirect.ex_olap(
					EssOrbPlugin.getMethodName(65598),
					t);
		}
	}

	private void fillActiveAlias(Object mainCtx, long mainCtxI,
			EssOrbPluginDirect orbPlugin, EssMemberProperties[] mBeDimensions,
			String activeAliasTableName) throws EssException {

		try 
		{
			// A null array is a no-op. Otherwise every dimension's defaultAlias is overwritten
			// from the given alias table, even when the lookup returns null.
			if (mBeDimensions == null) return; 
			String aliasName = null;
			for (int i = 0; i < mBeDimensions.length; ++i) {

				aliasName = EssOlapMetaDataService.essOtlGetMemberAlias(mainCtx,
						mainCtxI, mBeDimensions[i].hMbr,
						activeAliasTableName);
				mBeDimensions[i].defaultAlias = aliasName;
			}

		} catch (Throwable t) {
			// As in fillDimNumber, every failure surfaces as an EssException.
			throw EssOrbPluginDirect.ex_olap(
					EssOrbPlugin.getMethodName(262182), t);
		}

	}

	@Override
	public void setGridMaxRowsAndCols(int maxRows, int maxCols) {
		EssOrbPluginDirect.setGridMaxRowsAndCols(maxRows, maxCols);
	}

	@Override
	public String getEssLangProperty() throws EssException {
		return EssOrbPluginDirect.s_engCxt.config
				.getStringValue("ESSLANG");
	}

	static String getRequestFromID(int reqID) {
		switch (reqID) {
		case 14: {
			return "retrieve";
		}
		case 15: {
			return "conditional retrieve";
		}
		case 16: {
			return "keep only";
		}
		case 17: {
			return "remove only";
		}
		case 18: {
			return "zoom-in";
		}
		case 19: {
			return "conditional zoom-in";
		}
		case 20: {
			return "zoom-out";
		}
		case 21: {
			return "pivot";
		}
		case 22: {
			return "kill request";
		}
		// Both ids share one label.
		case 10:
		case 11: {
			return "query members";
		}
		case 33: {
			return "update";
		}
		case 23: {
			return "list calcs";
		}
		case 24: {
			return "calc";
		}
		case 25: {
			return "calc file";
		}
		case 26: {
			return "main report";
		}
		case 27: {
			return "main report file";
		}
		case 28: {
			return "list drill-through reports";
		}
		case 29: {
			return "execute drill-through report";
		}
		case 30: {
			return "grid report";
		}
		case 31: {
			return "grid report file";
		}
		case 32: {
			return "mdx report";
		}
		// Unknown ids give an empty string, never null.
		default:
			return "";
		}
	}

	@Override
	public short[] getEssVersion(String sessionKey) throws EssException {
		SVSession session = null;
		// The timer prints in the finally block, so it prints once per attempt.
		TimeMe tm = new TimeMe ("IProvider.getEssVersion");
		for (int nLoop = 0; nLoop < 5; nLoop++) {
			try {
				session = SVSession.borrowSession(sessionKey);
				EssOrbPluginDirect orbPlugin = (EssOrbPluginDirect) session.getOrbPlugin();

				Object cube = session.getCubeViewConnection();
				long mainCtxHandle = EssOlapDataQueryService.getMainContextHandle(cube);

				short[] sShort = orbPlugin.essMainGetVersion(mainCtxHandle);

				return sShort;
			} catch (EssException e) {

				handleExceptionForFailOver(session, e, true, nLoop);
			} finally {
				tm.print();
				SVSession.returnSession(session);
			}
		}

		// An empty array is returned when every attempt fails without the handler throwing.
		return new short[0];
	}

	@Override
	public String getDatabaseDescription(String sessionKey, String appName,
			String dbName) throws EssException {

		EssCubeState cubeState = null;
		SVSession session = null;
		TimeMe tm = new TimeMe ("IProvider.getDatabaseDescription");
		try {

			session = SVSession.borrowSession(sessionKey);
			EssOrbPluginDirect orbPlugin = (EssOrbPluginDirect) session.getOrbPlugin();

			int nLoop = 0;
			// The loop ends only by break, by the handler throwing, or after five counted
			// attempts. When nothing succeeded, cubeState stays null.
			while (nLoop < 5) {
				long cubeServerCtxId = 0;
				try {
					cubeServerCtxId = mainLogin(session);

					cubeState = orbPlugin.essMainGetDatabaseState(
							cubeServerCtxId, appName, dbName);

					// if we got here then break out of the loop because we
					// got what we came for
					break;

				} catch (EssException e) {
					// the attempt only counts when the failover handler asks for a retry
					if (handleExceptionForFailOver(session, e, false, nLoop))
						nLoop++;
				} finally {

					mainLogout(session);
				}
			}
		} finally {
			tm.print();
			SVSession.returnSession(session);
		}
		// Null means no attempt produced a state. Otherwise the description may still be whatever
		// the server stored.
		return cubeState != null ? cubeState.Description : null;
	}

	@Override
	public String getDatabaseNote(String sessionKey, String appName,
			String dbName) throws EssException {

		String sNote = null;
		SVSession session = null;
		// The timer label is the same one used by getDatabaseInfo.
		TimeMe tm = new TimeMe ("IProvider.getDatabaseInfo");
		try {

			session = SVSession.borrowSession(sessionKey);
			EssOrbPluginDirect orbPlugin = (EssOrbPluginDirect) session.getOrbPlugin();

			int nLoop = 0;
			while (nLoop < 5) {
				long cubeServerCtxId = 0;
				try {
					cubeServerCtxId = mainLogin(session);

					sNote = orbPlugin.essMainGetDatabaseNote(cubeServerCtxId,
							appName, dbName);

					// A successful call never returns null, so a null result from this method
					// means every attempt failed.
					if (sNote == null)
						sNote = "";

					// if we got here then break out of the loop because we
					// got what we came for
					break;

				} catch (EssException e) {
					// the attempt only counts when the failover handler asks for a retry
					if (handleExceptionForFailOver(session, e, false, nLoop))
						nLoop++;
				} finally {

					mainLogout(session);
				}
			}
		} finally {
			tm.print();
			SVSession.returnSession(session);
		}
		return sNote;
	}

	@Override
	public EssCubeInformation getDatabaseInfo(String sessionKey, String appName,
			String dbName) throws EssException {
		EssCubeInformation cubeInfo = null;
		SVSession session = null;

		TimeMe tm = new TimeMe ("IProvider.getDatabaseInfo");
		try {

			session = SVSession.borrowSession(sessionKey);
			EssOrbPluginDirect orbPlugin = (EssOrbPluginDirect) session.getOrbPlugin();

			int nLoop = 0;
			// Same retry shape as getDatabaseDescription. Null is returned when no attempt
			// succeeds.
			while (nLoop < 5) {
				long cubeServerCtxId = 0;
				try {
					cubeServerCtxId = mainLogin(session);

					cubeInfo = orbPlugin.essMainGetDatabaseInfo(cubeServerCtxId,
							appName, dbName);

					// if we got here then break out of the loop because we
					// got what we came for
					break;

				} catch (EssException e) {
					// the attempt only counts when the failover handler asks for a retry
					if (handleExceptionForFailOver(session, e, false, nLoop))
						nLoop++;
				} finally {

					mainLogout(session);
				}
			}
		} finally {
			tm.print();
			SVSession.returnSession(session);
		}
		return cubeInfo;
	}

	@Override
	public String[] getDimensionUserAttributes(String sessionKey,
			String dimName) throws EssException {
		SVSession session = null;
		for (int nLoop = 0; nLoop < 5; nLoop++) {
			try {
				session = SVSession.borrowSession(sessionKey);
				session.getOrbPlugin();

				Object cube = session.getCubeViewConnection();
				long memberContext = session.getMemberSelectionHandle();
				Object mainCubeCtx = EssOlapDataQueryService.getMainContext(cube);

				String[] searchCriteria = new String[5];
				searchCriteria[0] = "16";
				searchCriteria[1] = "1";
				searchCriteria[2] = dimName;
				searchCriteria[3] = null;
				searchCriteria[4] = null;

				int[] intValues = new int[4];
				intValues[0] = 0;
				intValues[1] = Integer.MAX_VALUE;
				intValues[2] = 0;
				intValues[3] = 0;

				// The criteria and limits arrays are positional, so their slot order must be kept.
				return EssOlapMetaDataService.essOtlGetDimensionUserAttributes(
						mainCubeCtx, memberContext, searchCriteria, intValues);

			} catch (EssException e) {
				handleExceptionForFailOver(session, e, true, nLoop);
			} finally {

				SVSession.returnSession(session);
			}
		}

		// An empty array is returned when all five attempts fail without the handler throwing.
		return new String[0];
	}

}
