package com.ralnetia.smartview.provider;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.dataquery.EssGridMetaData;
import com.ralnetia.api.dataquery.EssLinkedObject;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.server.framework.EssMainConnectionContext;
import com.ralnetia.server.framework.EssOlapDataQueryService;
import com.ralnetia.server.framework.EssOrbPluginDirect;
import com.ralnetia.server.framework.SVCluster;
import com.ralnetia.server.framework.SVClusterComp;
import com.ralnetia.server.framework.SVClusterMonitor;
import com.ralnetia.services.olap.grid.EssGCellLinkResults;
import com.ralnetia.services.olap.grid.EssGDTData;
import com.ralnetia.services.olap.grid.EssGDTHeader;
import com.ralnetia.services.olap.grid.EssGDTInfo;
import com.ralnetia.services.olap.grid.EssGDTReport;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGDrillData;
import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.RequestOptions;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMessage;
import com.ralnetia.smartview.util.EssLogger;
import com.hyperion.dsf.server.framework.DsfLoggingService;
import com.hyperion.dsf.server.framework.DsfResourceBundle;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class is responsible for implementing methods declared in IProvider
 * interface.
 */
public class EdsProviderImpl implements IProvider, IProviderAdmin {

	/**
	 * Ranges are declared first, then the grid is sent and the operation performed. Only then can
	 * the link results be read.
	 */
	private EssLinkedObject[] performDrillOrLink(
			Object inCurrentSheetGridHandle, EssGValue[][] msgData,
			EssGDataRange[] dataRangeArray) throws Exception {
		EssLinkedObject[] AyLinkObjects = null;
		EssOlapDataQueryService.beginDrillOrLink(inCurrentSheetGridHandle,
				dataRangeArray, 0L);
		EssOlapDataQueryService.sendData(inCurrentSheetGridHandle, msgData);
		EssOlapDataQueryService.performOperation(inCurrentSheetGridHandle);
		EssGCellLinkResults clr = EssOlapDataQueryService
				.getCellLinkResults(inCurrentSheetGridHandle);

		AyLinkObjects = EssOrbPluginDirect.performDrillOrLink(inCurrentSheetGridHandle, clr);
		return AyLinkObjects;
	}

	/**
	 * In list mode (reportID == -1) the result is [Boolean.FALSE, String[n][5]]. In execute mode
	 * it is [int[] column types, String[][] with the header row first]. A failed connect gives
	 * [Boolean.TRUE], and an empty list means no cell carried a drill-through link.
	 */
	private Serializable hisDrillThrough(SVSession session_p,
			String strRequestUserName, String strRequestPassword,
			Object inCurrentSheetGridHandle, EssGValue[][] msgData,
			EssGDataRange[] dataRangeArray, long reportID) throws Exception {

		EssLogger.logDebug("Reached EdsProviderImpl.hisDrillThrough");

		ArrayList result = new ArrayList();

		int iDataTypes[] = null;
		String strResultArray[][] = null;
		int iDataType = 7;

		boolean bAddForDrillThrough = false;

		long oDTConnection = 0;
		EssGDTReport[] AyReports = null;
		EssGDTData[] AyData = null;

		// Any reportID other than -1 executes that report. When both grid and ranges are null, the
		// ones saved by the last listing are used.
		if (reportID != -1) {
			EssLogger.logDebug("hisDrillThrough: Performing Execute Drill Through Report. Report ID is : "
							+ reportID);
			// fall back to the grid and ranges saved by the last report listing
			if (msgData == null && dataRangeArray == null) {
				msgData = session_p.getLastListDTReportGrid();
				dataRangeArray = session_p.getLastListDTReportRanges();
			}
		} else {
			EssLogger.logDebug("hisDrillThrough: Performing List Drill Through reports.");
			// The saved grid is cleared before listing, so an execute after a failed listing finds
			// nothing from an older one.
			session_p
					.setLastListDTReportGridnRanges((EssGValue[][]) null, null);

		}

		try {

			EssOlapDataQueryService.beginDrillOrLink(inCurrentSheetGridHandle,
					dataRangeArray, 0L);
			EssOlapDataQueryService.sendData(inCurrentSheetGridHandle, msgData);
			EssOlapDataQueryService.performOperation(inCurrentSheetGridHandle);
			EssGCellLinkResults results = EssOlapDataQueryService
					.getCellLinkResults(inCurrentSheetGridHandle);
			if (results != null) {
				EssGDrillData[] dd = results.getDrillData();
				if (dd != null) {
					for (int i = 0; i < dd.length; i++) {
						// Only link object type 5 enables drill-through. Cells carrying only other
						// link types end with an empty result.
						if (dd[i].getUsLinkObjType() == 5) {
							bAddForDrillThrough = true;
							break;
						}
					}
				}
			}

			if (!bAddForDrillThrough) {
				return result;
			}

			// The session token is pushed only when the grid handle has none, so a token already
			// on the handle is kept.
			if (session_p.isPasswordToken()) {
				String CSSToken = EssOlapDataQueryService.getCssToken(inCurrentSheetGridHandle);
				if (CSSToken == null){
					CSSToken = session_p.getCSSToken();
					EssOlapDataQueryService.setCssToken(inCurrentSheetGridHandle, CSSToken);
				}
			}

			EssLogger.logDebug("hisDrillThrough: Getting EssDTConnection handle");
			oDTConnection = EssOlapDataQueryService.dtRequestDrillThrough(inCurrentSheetGridHandle, dataRangeArray);

			EssGDTInfo dtInfo = EssOlapDataQueryService.dtGetInfo(oDTConnection);
			// The user name and password are overridden only when both are non-empty. Otherwise
			// the info from dtGetInfo is left unchanged.
			if (strRequestUserName != null && strRequestUserName.length() > 0
					&& strRequestPassword != null
					&& strRequestPassword.length() > 0) {
				dtInfo.setUsername(strRequestUserName);
				dtInfo.setPassword(strRequestPassword);
				EssLogger.logDebug("hisDrillThrough: Setting DTInfo in DT Connection");
				EssOlapDataQueryService.dtSetInfo(
						oDTConnection, dtInfo);
			}

			try {
				EssLogger.logDebug("hisDrillThrough: Connecting to EIS and fetching dt report lists");
				EssOlapDataQueryService.dtConnect(oDTConnection);
			} catch (EssMAPIException es) {
				// A connect failure is reported as Boolean.TRUE at index 0 instead of being
				// thrown. The finally block still releases the connection.
				result.add(0, Boolean.TRUE);
				return result;
			}

			if (reportID == -1) {
				result.add(0, Boolean.FALSE);
			}

			EssLogger.logDebug("hisDrillThrough: Getting  pre-fetched dt reports");
			AyReports = EssOlapDataQueryService.dtListReports(inCurrentSheetGridHandle, oDTConnection);

			if (reportID == -1) {
				// Each row holds name, row governor, time governor, customize flag and the row
				// position as text. A null report array gives zero rows.
				String d[][] = new String[(AyReports != null) ? AyReports.length : 0][5];
				result.add(1, d);
				if (AyReports != null) {
					for (int i = 0; i < AyReports.length; i++) {
						d[i][0] = AyReports[i].getName();
						d[i][1] = "" + AyReports[i].getRowGoverner();
						d[i][2] = "" + AyReports[i].getTimeGoverner();
						d[i][3] = "" + AyReports[i].getCustomize();
						d[i][4] = "" + i;
					}
				}

				// The grid and ranges are saved only after a listing succeeds. A later execute
				// call passing null for both then reuses them.
				session_p.setLastListDTReportGridnRanges(msgData, dataRangeArray);
				return result;
			}

			if (reportID == -1) {
				return result;
			}

			EssLogger.logDebug("hisDrillThrough: Executing report report ID :"
					+ reportID);

			EssOlapDataQueryService.dtExecuteReport(oDTConnection, reportID);
			EssGDTHeader AyHeaders[] = EssOlapDataQueryService.dtGetHeader(inCurrentSheetGridHandle, oDTConnection);

		       String[] strHeaders = null;
             iDataTypes = null;
			String[] strAliases = null;

			if (AyHeaders != null) {
				strHeaders = new String[AyHeaders.length];
				iDataTypes = new int[AyHeaders.length];
				strAliases = new String[AyHeaders.length];

				for (int i = 0; i < AyHeaders.length; i++) {
					strHeaders[i] = AyHeaders[i].getData();
					// Maps the header data type to the output column type: 0 becomes 3, 1 becomes
					// 5, 8 becomes 6 and 11 becomes 9. Any other value, including 2, becomes 7.
					switch (AyHeaders[i].getDataType()) {
					case 0:
						iDataType = 3;
						break;
					case 1:
						iDataType = 5;
						break;
					case 2:
						iDataType = 7;
						break;
					case 8:
						iDataType = 6;
						break;
					case 11:
						iDataType = 9;
						break;
					default:
						iDataType = 7;
						break;
					}

					iDataTypes[i] = iDataType;
					strAliases[i] = AyHeaders[i].getViewName();
				}
			}

			AyData = EssOlapDataQueryService.dtGetData(inCurrentSheetGridHandle,oDTConnection);

			String[][] strData = (String[][]) null;
			if (AyData != null) {
				// The data arrives as one flat row-major array, so the row count is the cell count
				// divided by the header count. For example, 10 cells under 3 headers give 3 rows,
				// and the last cell is dropped.
				int num = AyData.length / AyHeaders.length;
				int numColumns = AyHeaders.length;
				int len = AyData.length;

				strData = new String[num][numColumns];
				int count = 0;

				for (int i = 0; i < num; i++) {
					for (int m = 0; m < numColumns; m++) {

						if (count < len) {
							strData[i][m] = AyData[count].getData();
							count++;
						}
					}

				}
			}

		    // Row 0 takes the header names and the data rows follow from index 1. arraycopy copies
		    // row references, not cell strings.
		    strResultArray = new String[((strData != null) ? strData.length : 0) + 1][AyHeaders.length];
			strResultArray[0] = strHeaders;

			if (strData != null) {
				System.arraycopy(strData, 0, strResultArray, 1, strData.length);
			}

			result.add(0, iDataTypes);
			result.add(1, strResultArray);
		} finally {
			// oDTConnection stays 0 until dtRequestDrillThrough returns, so an early return skips
			// this release. A failed release is only logged, so endOperation below still runs.
			if (oDTConnection > 0) {
				try {
					EssOlapDataQueryService.dtEndDrillThrough(oDTConnection);
				} catch (EssMAPIException e) {
					DsfLoggingService.logWarning(
									"com.ralnetia.smartview.resources.svMessages",
									"DT_RESOURCE_RELEASE_FAILURE",
									new Object[] { e.getMessage() }, "");
					if (DsfLoggingService.sm_isLogDebug())
						DsfLoggingService.sm_logError(e);
				}
			}

			// endOperation runs on every exit path and closes the operation opened by
			// beginDrillOrLink. Its failure is logged only at debug level.
			try {
				EssOlapDataQueryService
						.endOperation(inCurrentSheetGridHandle);
			} catch (EssMAPIException ignore) {
				if (DsfLoggingService.sm_isLogDebug()) {
					DsfLoggingService.sm_logDebug("Something wrong while release terminating the DT endOperation. Stacktrace:");
					DsfLoggingService.sm_logError(ignore);
				}
			}
			EssLogger.logDebug("Returning from EdsProviderImpl.hisDrillThrough");
		}

		return result;
	}

	/**
	 * Packs the values in a fixed order: grid, suppressed rows, formatting, metadata, attribute
	 * values.
	 */
	private ArrayList convEssGValueArrArr_to_Vector(EssGValue[][] EssGValue_Arr_Arr, String[] strRow_Supp_Rows, int[][] iDim_GetFormatting_Arr,
			boolean operationSuccessful, EssGridMetaData cubeInfo,
			String[] AttributeValues) {
		ArrayList v = new ArrayList(4);
		v.add(EssGValue_Arr_Arr);
		v.add(strRow_Supp_Rows);
		v.add(iDim_GetFormatting_Arr);
		v.add(cubeInfo);
		v.add(AttributeValues);
		return v;
	}

	/**
	 * Obtain the appropriate connection and perform an automatic logon if
	 * necessary to the RalnetiaMain context for a typed method.
	 *
	 * @return the main connection
	 */

	private long mainLogin(SVSession session_p) throws EssException {
		// Returns the main connection handle, opening the context when needed. When the data
		// source has changed, the old context is closed and a reopen is forced; the flag is then
		// cleared, so this happens once per change.
		EssMainConnectionContext ctx = session_p.getMainContext(true);

		long lMC = ctx.getConnection();

		if (session_p.isDataSourceChanged()) {
			EssMainConnectionContext ctx2 = session_p.getMainContext(false);

			ctx2.close(false);

			lMC = 0L;
			session_p.setIsDataSourceChanged(false);
		}

		// The context is reopened when there is no handle or no main connection, for example right
		// after the close above.
		if ((lMC == 0L) || (ctx.getMainConnection() == null)) {
			ctx.open();

			lMC = ctx.getConnection();
		}

		// A token is fetched only in Ralnetia mode 2. In other modes null is stored again, so this
		// check repeats on the next call.
		if ((session_p.getCSSToken() == null)
				|| (session_p.getCSSToken().length() < 1)) {
			boolean bIsForTrust = false;
			session_p.getActualOlapServerName();
			String sRequestUserName = session_p.getUserName();
			String sExternalUser = session_p.getSmExternalUser();
			String sCSSToken = null;

			// A non-null external user turns the token request into a trust request.
			if (sExternalUser != null)
				bIsForTrust = true;
			try {
				if (session_p.getRalnetiaMode() == 2) {
					sCSSToken = getCssToken(session_p.getSessionID(),
							sRequestUserName, session_p.getPassword(), bIsForTrust);
				}
			} catch (Exception e) {
			if (e instanceof EssException) {
				EssException ex = (EssException) e;
				int i = ex.getNativeCode();
				// Native code 1030730 is logged as a warning and login continues with a null
				// token. Other errors are rethrown.
				if (i == 1030730) {
					EssLogger.logWarning(
							"com.ralnetia.smartview.resources.svMessages",
							"RETRIEVE_SSOTOKEN_ERROR",
							new Object[] { e.getMessage() }, "");
				}
				else {
					EssLogger.writeException(e);
					throw (EssException) e; }
				}
				else {
					EssLogger.writeException(e);
					throw (EssException) e; }

			}

			session_p.setCSSToken(sCSSToken);
		}

		return lMC;
	}

	private void mainLogout(SVSession session_p) throws EssException {
	}

	private void setGridPerspective(SVSession session_p,
			Object inGridHandle, EssGGridOption.Perspective[] inPerspectives) {
		EssOlapDataQueryService.setGridPerspective(inGridHandle,
				inPerspectives);
	}

	/**
	 * A null grid handle throws. Null preferences leave the grid unchanged. Every failure is
	 * rethrown through ex_olap under method name 131076.
	 */
	private void setCubePreferences(SVSession session_p,
			Object inSheetGridHandle, EssGGridOption inOptionPrefsP)
			throws EssException {
		if (inSheetGridHandle == null) {
			EssException essEx = new EssException(
					DsfResourceBundle
							.sm_getString("No_active_connection_to_Ralnetia"));

			throw EssOrbPluginDirect.ex_olap(
					EssOrbPlugin.getMethodName(131076), essEx);
		}

		try {
			if (inOptionPrefsP != null) {
				EssOlapDataQueryService
						.setGridOption(
								inSheetGridHandle,
								(short) 1, inOptionPrefsP.getOptionDrillLevel()
										.getValue());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 2,
						inOptionPrefsP.getOptionIncludeSelection());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 3,
						inOptionPrefsP.getOptionSelOnly());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 4,
						inOptionPrefsP.getOptionSelGroup());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 5,
						inOptionPrefsP.getOptionIndent());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 6,
						inOptionPrefsP.getOptionSupressMissing());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 7,
						inOptionPrefsP.getOptionSupressZeros());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 8,
						inOptionPrefsP.getOptionSupressUnderscore());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 10,
						inOptionPrefsP.getOptionAliasNames());

				String temp = inOptionPrefsP.getOptionAliasTable();
				if ((temp != null) && (temp.length() > 0)) {
					EssOlapDataQueryService.setGridOption(
							inSheetGridHandle, (short) 11, temp);
				}
				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 14,
						inOptionPrefsP.getOptionUseBothForRowDims());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 15,
						inOptionPrefsP.getOptionRepeatMemberNames());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 21,
						inOptionPrefsP.getOptionEmptyGridError());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 23,
						inOptionPrefsP.getOptionDataLess());

				// Options 24 to 28 each sit in their own try block, so a failure on one is ignored
				// and the remaining options are still set.
				try {
					EssOlapDataQueryService.setGridOption(
							inSheetGridHandle, (short) 24,
							session_p.isSpanRelationalOk());
				} catch (Throwable ignore) {
				}
				try {
					EssOlapDataQueryService.setGridOption(
							inSheetGridHandle, (short) 25,
							inOptionPrefsP.getOptionFormulas());
				} catch (Throwable ignore) {
				}
				try {
					EssOlapDataQueryService.setGridOption(
							inSheetGridHandle, (short) 26,
							inOptionPrefsP.getOptionFormulaZoom());
				} catch (Throwable ignore) {
				}
				try {
					EssOlapDataQueryService.setGridOption(
							inSheetGridHandle, (short) 27,
							inOptionPrefsP.getOptionFormulaKAROnly());
				} catch (Throwable ignore) {
				}
				try {
					EssOlapDataQueryService.setGridOption(
							inSheetGridHandle, (short) 28,
							inOptionPrefsP.getOptionFormulaFill());
				} catch (Throwable ignore) {
				}

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 33,
						true);
				// Options 34 and 200 are set only for BPM drill-through sessions.
				if (session_p.isBPMDrillThrough()) {
					EssOlapDataQueryService.setGridOption(
							inSheetGridHandle, (short) 34,
							true);
					EssOlapDataQueryService.setGridOption(
							inSheetGridHandle, (short) 200,
							inOptionPrefsP.isOptionColorCode());
				}

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 41,
						true);

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 53,
						inOptionPrefsP.getOptionUseExpenseType());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 40,
						inOptionPrefsP.isOptionProcessMissing());

				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 39,
						true);
				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 38,
						true);
				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 40,true);

				// The preference value is used unless the system-default flag is set, in which
				// case the session's Ralnetia option is used.
				EssOlapDataQueryService.setGridOption(
						inSheetGridHandle, (short) 36,
						!inOptionPrefsP.isSystemDefaultForEnableMngless() ? inOptionPrefsP.isOptionMeaningless() : session_p.getRalnetiaMeaninglessOption());


				EssOlapDataQueryService.setGridOption(inSheetGridHandle,
						(short) 51, inOptionPrefsP.getOptionDisplayUnknownMbrs());

				 EssOlapDataQueryService.setGridOption(inSheetGridHandle, (short)41, true);

				 // Options 42 and 43 are set only when parity is enabled. Option 44 also requires
				 // multi-member POV support.
				 if ( isParityEnabled( session_p.getSessionID() ) ) {
				     EssOlapDataQueryService.setGridOption( inSheetGridHandle, (short)42, inOptionPrefsP.getOptionGridMetaData() );
				     EssOlapDataQueryService.setGridOption(inSheetGridHandle, (short)43, true ) ;
				     if ( isMultiMemberPOVSupported( session_p.getSessionID() ) ) {
				         EssOlapDataQueryService.setGridOption( inSheetGridHandle, (short)44, inOptionPrefsP.getOptionSingleMbrPov());
				     }
				 }


			}
		} catch (Throwable ex) {
			throw EssOrbPluginDirect.ex_olap(EssOrbPlugin.getMethodName(131076),
					ex);
		}
	}

	/**
	 * Reads back the option ids that setCubePreferences writes. The casts assume each option comes
	 * back as the matching Boolean, Short or String.
	 */
	private EssGGridOption getCubePreferences(Object inSheetGridHandle)
			throws EssException {
		EssGGridOption egogoRetVal = new EssGGridOption();
		try {

			egogoRetVal.setOptionEmptyGridError((Boolean) EssOlapDataQueryService
					.getGridOption(inSheetGridHandle, (short) 21));

			egogoRetVal.setOptionDrillLevel(RequestOptions.DrillLevel
					.createFromValue(((Short) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 1))
							.shortValue()));
			egogoRetVal
					.setOptionIndent((Short) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 5));

			String temp3 = (String) EssOlapDataQueryService.getGridOption(
					inSheetGridHandle, (short) 11);
			// An empty or missing alias table is reported as "Default".
			if ((temp3 == null) || (temp3.length() == 0))
				egogoRetVal.setOptionAliasTable("Default");
			else
				egogoRetVal.setOptionAliasTable(temp3);

			temp3 = (String) EssOlapDataQueryService.getGridOption(
					inSheetGridHandle, (short) 19);
			// A missing latest member becomes an empty string, never null.
			if (temp3 == null)
				temp3 = "";
			egogoRetVal.setOptionLatestMember(temp3);

			egogoRetVal
					.setOptionAliasNames((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 10));
			egogoRetVal
					.setOptionDataLess((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 23));
			egogoRetVal
					.setOptionIncludeSelection((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 2));
			egogoRetVal
					.setOptionLatest((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 18));
			egogoRetVal
					.setOptionRepeatMemberNames((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 15));
			egogoRetVal
					.setOptionSelGroup((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 4));
			egogoRetVal
					.setOptionSelOnly((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 3));
			egogoRetVal
					.setOptionSupressMissing((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 6));
			egogoRetVal
					.setOptionSupressUnderscore((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 8));
			egogoRetVal
					.setOptionSupressZeros((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 7));
			egogoRetVal
					.setOptionUseBothForRowDims((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 14));
			// Options 24 to 28 are read in separate try blocks, so a failure leaves only that
			// preference unset.
			try {
				egogoRetVal
						.setOptionSpanHybridAnalysis((Boolean) EssOlapDataQueryService
								.getGridOption(inSheetGridHandle, (short) 24));
			} catch (Throwable ignore) {
			}

			egogoRetVal
					.setOptionDisplayUnknownMbrs((Boolean) EssOlapDataQueryService
							.getGridOption(inSheetGridHandle, (short) 51));

			try {
				egogoRetVal
						.setOptionFormulas((Boolean) EssOlapDataQueryService
								.getGridOption(inSheetGridHandle, (short) 25));
			} catch (Throwable ignore) {
			}
			try {
				egogoRetVal
						.setOptionFormulaZoom((Boolean) EssOlapDataQueryService
								.getGridOption(inSheetGridHandle, (short) 26));
			} catch (Throwable ignore) {
			}
			try {
				egogoRetVal
						.setOptionFormulaKAROnly((Boolean) EssOlapDataQueryService
								.getGridOption(inSheetGridHandle, (short) 27));
			} catch (Throwable ignore) {
			}
			try {
				egogoRetVal
						.setOptionFormulaFill((Boolean) EssOlapDataQueryService
								.getGridOption(inSheetGridHandle, (short) 28));
			} catch (Throwable ignore) {
			}
		} catch (Throwable ex) {
			throw EssOrbPluginDirect.ex_olap(EssOrbPlugin.getMethodName(131075),
					ex);
		}

		return egogoRetVal;
	}

	/**
	 * Returns true when the caller should retry the operation. Otherwise the original exception is
	 * rethrown. With no session, every error is rethrown.
	 */
	private boolean handleExceptionForFailOver(SVSession session_p,
			EssException ex, boolean retryRefresh, int numClosed0gOneClosedHandles) throws EssException {
		Object tempGridHandle = null;

		int ecode = ex.getNativeCode();

		if (session_p == null) {
			throw ex;
		}
		if (!session_p.isClusterMode()) {
			// Outside cluster mode, a non-zero closed-handle count means no retry is attempted.
			if (numClosed0gOneClosedHandles != 0) {
				throw ex;
			}
			if ((ecode == 1013095) || (ecode == 1013136) || (ecode == 1051021)) {
				EssLogger
						.logDebug("The user has been logged out from ralnetia with error code: "
								+ ecode
								+ ". Will try to relogin and try the operation.");
				// For these native codes the cube is reopened and a retry is signalled.
				session_p
						.reopenCube(false, retryRefresh);
				return true;
			} else if (ecode == 1290001) {
				EssLogger.logWarning(
						"com.ralnetia.smartview.resources.svMessages",
						"FAILED_SERVER_CONNECTION", null, "");
				// Errors while reopening or resetting the main context are only logged, and a
				// retry is still signalled.
				try {
					EssMainConnectionContext mainContext = session_p.getMainContext(false);
					if (!mainContext.isOpen()) {
						mainContext.open();
					}
					mainContext.resetActive();
				} catch (EssException e1) {
					EssLogger.writeException(e1);
				}
				return true;
			}
		} else {
			int errorCode = ecode;
			// In cluster mode, native codes below 1000000 are never retried.
			if (errorCode < 1000000) {
				throw ex;
			}
			if (numClosed0gOneClosedHandles == 0) {
				if ((ecode == 1013095) || (ecode == 1013136)
						|| (ecode == 1051021)) {
					session_p.reopenCube(false, retryRefresh);
					return true;
				}
				if (ecode == 1290001) {
					EssLogger.logWarning(
							"com.ralnetia.smartview.resources.svMessages",
							"FAILED_SERVER_CONNECTION", null, "");
					try {
						EssMainConnectionContext mainContext = session_p.getMainContext(false);
						if (!mainContext.isOpen()) {
							mainContext.open();
						}
						mainContext.resetActive();
					} catch (EssException e1) {
						EssLogger.writeException(e1);
					}
					return true;
				}
			}

			if (EssOrbPluginDirect.isRetryOnNextSvcCompError(ecode)) {
				DsfLoggingService.logInfo(
						"com.ralnetia.smartview.resources.svMessages",
						"RETRY_NEXT_SCVCOMP_ERROR",
						new Object[] {
								new Integer(ecode),
								EssMessage.getSystemMessageString(
										""
												+ ecode, ex.getArgs()) },
						"");
				// The failing component is marked bad and registered with the monitor before the
				// other components are probed.
				SVClusterComp currCluComp = session_p.getCurrentClusterComponent();
				currCluComp.getComponent();
				currCluComp.makeBad();
				String credentials = null;
				if (session_p.isPasswordToken()) {
					credentials = session_p.getCSSToken();
				} else {
					credentials = session_p.getPassword();
				}
				SVClusterMonitor.addBadComponent(session_p.getUserName(),
						credentials, session_p.isPasswordToken(), currCluComp, ecode, session_p.getOrbPlugin());
				SVCluster cluster = session_p.getCluster();
				// Retry is signalled on the first component that is good and answers a probe. If
				// none does, the exception falls through to the rethrow below.
				for (int i = 0; i < cluster.getCountComponents(); i++) {
					SVClusterComp clusterComp = cluster.getComponent(i);
					if ((clusterComp.isGood())
							&& (checkComponentAlive(session_p, clusterComp))) {

						return true;
					}
				}
			}
		}


		throw ex;
	}

	/**
	 * Probes a component by opening and at once closing a cube view on it. Success returns true.
	 * Any failure marks the component bad, registers it with the monitor and returns false.
	 */
	private boolean checkComponentAlive(SVSession session_p,
			SVClusterComp component) throws EssException {
		boolean ret = false;
		String credentials = null;
		try {
			EssOrbPluginDirect orbPlugin = session_p.getOrbPlugin();
			if (session_p.isPasswordToken()) {
				credentials = session_p.getCSSToken();
			} else {
				credentials = session_p.getPassword();
			}
			orbPlugin
					.closeCubeViewSV(orbPlugin
							.openCubeViewSV(
									component
											.getServer(),
									session_p.getUserName(), credentials, session_p.isPasswordToken(),
									component.getApp(), component.getCube(),
									100, 100));

			ret = true;
		} catch (Exception e) {
		    EssLogger.logDebug("Exception in EdsProviderImpl.checkComponentAlive");
		    EssLogger.writeException( e );
			int code = 0;
			if (e instanceof EssException) {
				code = ((EssException) e).getNativeCode();
				// Native code 1051293 is raised as a credentials error instead of marking the
				// component bad.
				if (code == 1051293) {
					EssLogger
							.logError(
									"com.ralnetia.smartview.resources.svMessages",
									"INLVAID_LOGIN_CREDENTIALS_CLUSTER_MODE",
									null, "");

					throw new EssException(
							"INLVAID_LOGIN_CREDENTIALS_CLUSTER_MODE",
							EssGlobalStrings.NOARGS, 5, 5);
				}
			}
			component.makeBad();


			SVClusterMonitor.addBadComponent(session_p.getUserName(),
					credentials, session_p.isPasswordToken(), component, code, session_p.getOrbPlugin());
		}
		return ret;
	}
}
