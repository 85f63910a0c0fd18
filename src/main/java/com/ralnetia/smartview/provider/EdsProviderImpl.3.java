package com.ralnetia.smartview.provider;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.datasource.EssAuditData;
import com.ralnetia.api.datasource.EssAuditQuery;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.server.framework.EssOlapDataQueryService;
import com.ralnetia.server.framework.EssOlapMetaDataService;
import com.ralnetia.services.olap.grid.EssDTReportProperty;
import com.ralnetia.services.olap.grid.EssGDataRange;
import com.ralnetia.services.olap.grid.EssGGridOption;
import com.ralnetia.services.olap.grid.EssGLROBPMDT;
import com.ralnetia.services.olap.grid.EssGLinkedObject;
import com.ralnetia.services.olap.grid.EssGValue;
import com.ralnetia.services.olap.grid.grid_direct.EssGConnection;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.smartview.grid.GridPrimitives;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.TimeMe;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Provider that answers outline queries and grid operations over a session borrowed by context id.
 * Most methods borrow the session per call and hand it back in a finally block.
 */
public class EdsProviderImpl implements IProvider, IProviderAdmin
{

    /**
     * Calls new query services for a given member name.
     *
     * @param sContextId
     *            The session id for which the cube view connection has already
     *            been made
     * @param sMemName
     *            The member name that is being searched for
     * @param nMemType
     *            The member type number
     * @param nCols
     *            The number of columns that is being selected for this member.
     * @param sFilter
     *            The filter name that will be applied
     * @param sSortType
     *            The sort type that will be applied
     * @param sLevelSpecifier
     *            The level that is being searching for this member
     * @param nStart
     *            Start row
     * @param nEnd
     *            End row
     * @param sAltTbl
     *            Alias table
     * @param hMemSel
     *            The member selection handle (not used)
     *
     * @return Array of member properties.
     * @throws EssException
     */
    @Override
    public EssMemberProperties[] queryMembersByName(String sContextId, String sMemName, int nMemType, int nCols, String sFilter, String sSortType, String sLevelSpecifier, int nStart, int nEnd, String sAltTbl, long hMemSel) throws EssException {
        TimeMe tRootMain = new TimeMe("IProvider.queryMembersByName");

        EssMemberProperties[] pProps = null;
        SVSession session = null;

        int nRetries = 0;

        // Up to five attempts. Each EssException goes to the failover handler with the attempt
        // count taken before the increment, so it sees 0 through 4. The loop ends early only by
        // return or by the handler throwing.
        while (nRetries < 5) {
            try {
                session = SVSession.borrowSession(sContextId);

                Object cxOrb = session.getCubeViewConnection();
                long mgrCxtHnd = EssOlapDataQueryService.getMainContextHandle(cxOrb);
                Object context = EssOlapDataQueryService.getMainContext(cxOrb);
                long hndMemberSelection = session.getMemberSelectionHandle(false);
                Object obRet[] = EssOlapMetaDataService.essOtlQueryMembersByName(context, hndMemberSelection, sMemName, nMemType, nCols, sFilter, sSortType, sLevelSpecifier, nStart, nEnd);
                // obRet holds the member handles at [0] and the properties at [1]. The count-only
                // query reads a count from [2].
                pProps = (EssMemberProperties[]) obRet[1];

                if (sAltTbl != null && sAltTbl.length() > 0 && !sAltTbl.equalsIgnoreCase("Default") && !sAltTbl.equalsIgnoreCase("None")) {
                    fillActiveAlias(context, hndMemberSelection, null, pProps, sAltTbl);
                }
                // Starts as true so that, if the outline properties cannot be read, the non-unique
                // alias check below still runs.
                boolean fNoneAlias = true;
                try {
                    fNoneAlias = session.getOutlineInfoCache().getOutlineProps().nonUniqueName;
                } catch (Throwable t) {
                    // If there is issue obtaining OutlineProp, just processing
                    // the outline further.
                }
                // Unlike the alias fill above, this runs for the "Default" table too and is
                // skipped only for "None", for a missing table or an empty one. It also runs only
                // when the outline reports non-unique names or that setting could not be read.
                if (pProps != null && fNoneAlias && sAltTbl != null && sAltTbl.length() > 0 && !sAltTbl.equalsIgnoreCase("None")) {

                    for (int i = 0; i < pProps.length; i++) {
                        EssMemberProperties mp = pProps[i];

                        if (!mp.fNonUniqueName) {
                            if (mp.defaultAlias != null && !mp.defaultAlias.equals("")) {
                                try {
                                    // Each lookup goes through queryMember, then queryMembers and
                                    // queryMembersEx, which borrows the session for this context
                                    // id again while it is still held here. Only an EssException
                                    // with the matching native code changes the flag; other
                                    // failures are ignored.
                                    queryMember(sContextId, mp.defaultAlias, sAltTbl);
                                } catch (EssException e) {
                                    // An ambiguous alias marks the member name as non-unique
                                    if (e.getNativeCode() == 1200618) {
                                        mp.fNonUniqueName = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // The handles are freed only after the alias fill and the uniqueness check, and
                // before the dimension numbers are filled in.
                EssOlapMetaDataService.essOtlFreeMembers(context, hndMemberSelection, (long[]) obRet[0]);
                fillDimNumber(session, mgrCxtHnd, pProps, true);
                return pProps;

            } catch (EssException e) {
                // Let the failover handler deal with the exception, then retry
                handleExceptionForFailOver(session, e, true, nRetries++);
            } finally {
                // This finally block runs on every attempt, the successful one included. The timer
                // is printed and the session returned once per pass, not once per call.
                if (pProps != null) {
                    EssLogger.logDebug("queryMembersByName returned : " + pProps.length + " members");
                }

                tRootMain.print();
                SVSession.returnSession(session);
            }
        }

        // Reached only when all five attempts failed without the handler throwing. pProps is then
        // null or whatever the last attempt assigned before it failed.
        return pProps;

    }

    /**
     * This is an interface which allows clients to obtain a member count only.
     *
     * @param sContextId
     *            The session id for which the cube view connection has already
     *            been made
     * @param sMemName
     *            The member name that is being searched for
     * @param nMemType
     *            The member type number
     * @param sFilter
     *            The filter name that will be applied
     * @param sSortType
     *            The sort type that will be applied
     * @param sLevelSpecifier
     *            The level that is being searching for this member
     *
     * @return The count of members matching the query
     * @throws EssException
     */
    @Override
    public int queryMembersForCountOnly(String sContextId, String sMemName, int nMemType, String sFilter, String sSortType, String sLevelSpecifier) throws EssException {
        TimeMe tRootMain = new TimeMe("IProvider.queryMembersForCountOnly");

        SVSession session = null;
        int nRetries = 0;
        int ret = 0;

        while (nRetries < 5) {
            try {
                session = SVSession.borrowSession(sContextId);
                Object connection = session.getCubeViewConnection();
                EssOlapDataQueryService.getMainContextHandle(connection);
                Object context = EssOlapDataQueryService.getMainContext(connection);
                long hndMemberSelection = session.getMemberSelectionHandle(false);
                // Fetches a fixed small window, rows 0 to 10 with 8 columns, because only the
                // total in obRet[2] is used.
                Object obRet[] = EssOlapMetaDataService.essOtlQueryMembersByName(context, hndMemberSelection, sMemName, nMemType, 8, sFilter, sSortType, sLevelSpecifier, 0, 10);

                EssOlapMetaDataService.essOtlFreeMembers(context, hndMemberSelection, (long[]) obRet[0]);
                // A missing count leaves ret at 0, so "no count" and "zero members" look the same
                // to callers.
                if (obRet[2] != null) {
                    ret = ((Integer) obRet[2]).intValue();
                }
                return ret;

            } catch (EssException e) {
                // Let the failover handler deal with the exception, then retry
                handleExceptionForFailOver(session, e, true, nRetries++);
            } finally {
                EssLogger.logDebug("queryMembersForCountOnly returned : " + ret);

                tRootMain.print();
                SVSession.returnSession(session);
            }
        }

        // After five failed attempts this returns 0, not an error, unless the failover handler
        // threw.
        return ret;
    }

    /**
     * Calls new query service for a query string,returns one member properties
     *
     * @param sContextId
     *            The session id for which the cube view connection has already
     *            been made
     * @param sFldSpec
     *            The fields to query
     * @param sMbrSelection
     *            The member selection
     * @param nMemType
     *            The member type number
     * @param sAltTbl
     *            Alias table
     * @param listBuilders
     *            Not used
     *
     * @return An member properties.
     * @throws EssException
     */
    @Override
    public EssMemberProperties[] queryMembersEx(String sContextId, String sFldSpec, String sMbrSelection, int nMemType, String sAltTbl, ArrayList listBuilders) throws EssException {
        EssMemberProperties[][] ppMultiProps = (EssMemberProperties[][]) null;
        EssMemberProperties[] ret = null;
        // Wraps the single selection as a one-entity array and returns only the first result row,
        // or null.
        ppMultiProps = queryMembersEx(sContextId, sFldSpec, new String[] { sMbrSelection }, new int[] { nMemType }, sAltTbl, listBuilders);
        if (ppMultiProps != null && ppMultiProps.length > 0) {
            ret = ppMultiProps[0];
        }
        return ret;
    }

    public EssMemberProperties[][] queryMembersEx(String sContextId, String sFldSpec, String sMbrSelection[], int nMemType[], String sAltTbl, ArrayList listBuilders) throws EssException {
        EssMemberProperties[][] ppMultiProps = (EssMemberProperties[][]) null;
        EssMemberProperties[][] ret = null;
        SVSession session = null;
        // If either array is null, no query is made and null is returned. sMbrSelection and
        // nMemType are paired by index.
        if (sMbrSelection != null && nMemType != null) {
            int entityCount = sMbrSelection.length;
            // One slot per selection entry, allocated once outside the retry loop, so a retry
            // overwrites the slots in place.
            ret = new EssMemberProperties[entityCount][];
            for (int i = 0; i < entityCount; ++i) {
                EssLogger.logDebug("IProvider.queryMembersEx.mbrSelection at index " + i + " = " + sMbrSelection[i]);
            }
            int nRetries = 0;
            while (nRetries < 5) {
                try {
                    session = SVSession.borrowSession(sContextId);

                    Object connection = session.getCubeViewConnection();
                    long hndMbrSelection = session.getMemberSelectionHandle();
                    Object context = EssOlapDataQueryService.getMainContext(connection);
                    Object[][] obRet = EssOlapMetaDataService.essOtlQueryMembersEx(context, hndMbrSelection, sFldSpec, sMbrSelection, nMemType);
                    // obRet is read with one row per selection entry, each row laid out as handles
                    // then properties. A null handle row is not freed.
                    for (int i = 0; i < entityCount; ++i) {
                        ret[i] = (EssMemberProperties[]) obRet[i][1];

                        if (sAltTbl != null && sAltTbl.length() > 0 && !sAltTbl.equalsIgnoreCase("Default") && !sAltTbl.equalsIgnoreCase("None")) {
                            fillActiveAlias(context, hndMbrSelection, null, ret[i], sAltTbl);
                        }
                        // Free the member handles when the query returned any
                        if (obRet[i][0] != null)
                            EssOlapMetaDataService.essOtlFreeMembers(context, hndMbrSelection, (long[]) obRet[i][0]);
                    }
                    return ret;

                } catch (EssException e) {
                    // Let the failover handler deal with the exception, then retry
                    handleExceptionForFailOver(session, e, true, nRetries++);
                } finally {
                    SVSession.returnSession(session);
                }
            }

            // The count logged is the number of selection entries, not members. After exhausted
            // retries ret may still hold null slots or slots filled by a failed attempt.
            if (ret != null) {
                EssLogger.logDebug("queryMembersExArr returned : " + ret.length + " members");
            }

        }

        return ret;
    }

    /**
     * Given a dimension member name and an optional alias, returns an
     * EssMemberProperties for that member.
     *
     * @param sMemberName
     *            Full member name
     * @param sAltTbl
     *            Alias table
     *
     * @return An member properties.
     * @throws EssException
     */
    @Override
    public EssMemberProperties queryMember(String sContextId, String sMemberName, String sAltTbl) throws EssException {
        EssMemberProperties[] props = queryMembers(sContextId, new String[] { sMemberName }, sAltTbl);
        // Returns null both when nothing matched and when the name was skipped by queryMembers.
        return (props == null || props.length == 0) ? null : props[0];
    }

    /**
     * Given an array of dimension member names and an optional alias, returns
     * an EssMemberProperties[] for the members.
     *
     * @param sContextId
     *            The context id for the connection
     * @param sMemberName
     *            []
     * @param sAltTbl
     *            Alias table
     *
     * @return An member properties.
     * @throws EssException
     */
    @Override
    public EssMemberProperties[] queryMembers(String sContextId, String sMemberName[], String sAltTbl) throws EssException {
        TimeMe tRootMain = new TimeMe("IProvider.queryMembers");
        // A null array gives null; an empty array gives an empty result without touching the
        // server. Elements must be non-null.
        if (sMemberName == null)
            return null;
        if (sMemberName.length == 0)
            return new EssMemberProperties[0];
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < sMemberName.length; i++) {
            String mbrName = (String) sMemberName[i];
            // Only one leading single quote is stripped, for example "'Jan" becomes "Jan".
            if (mbrName.startsWith("'"))
                mbrName = mbrName.substring(1);
            // Names containing a double quote are left out silently, so the result can hold fewer
            // entries than names were passed in.
            if (mbrName.indexOf("\"") == -1)
                sb.append("@MEMBER(\"").append(mbrName).append("\") ");
        }
        // All names go as one selection string, so the result is the flat member list of that
        // single entity. For example {"'Jan", "Sales"} becomes @MEMBER("Jan") @MEMBER("Sales")
        // with a trailing space.
        EssMemberProperties[] props = queryMembersEx(sContextId, allfields, sb.toString(), 10000000, sAltTbl, null);
        tRootMain.print();
        return props;
    }

    /**
     * Lists the dimensions of the outline.
     *
     * @param sContextId
     *            The context id for the connection
     * @param sAltTbl
     *            Alias table
     * @return An array of dimension member properties
     * @throws EssException
     */
    @Override
    public EssMemberProperties[] listDimensions(String sContextId, String sAltTbl) throws EssException {
        // With no alias table, "None" or "Default", the dimensions come from the session's outline
        // cache and no member query is made. Any other table goes through a member query so
        // aliases can be filled in.
        if (sAltTbl == null || sAltTbl.equalsIgnoreCase("None") || sAltTbl.equalsIgnoreCase("Default")) {
            SVSession session = null;
            int nRetries = 0;
            while (nRetries < 5) {
                try {
                    session = SVSession.borrowSession(sContextId);
                    return session.getOutlineInfoCache().getDims();
                } catch (EssException e) {
                    handleExceptionForFailOver(session, e, true, nRetries++);
                } finally {
                    SVSession.returnSession(session);
                }
            }
        } else {
            return queryMembersByName(sContextId, null, 1, 4, null, null, null, 0, 10000000, sAltTbl, 0l);
        }

        // Reached only after five failed attempts on the cached path.
        return null;
    }

    /**
     * List the members of a dimension.
     * <p>
     *
     * @param sContextId
     *            The context id for the connection
     * @param sDimension
     *            Dimension whose members are listed
     * @param sAltTbl
     *            Alias table
     * @return An array of members of sDimension
     * @throws EssException
     */
    @Override
    public EssMemberProperties[] listDimensionMembers(String sContextId, String sDimension, String sMember, int nPetSelection, Object stConnection, boolean fGeneral, String sAltTbl, boolean fShowSuppressed) throws EssException {
        // Only the context id, the dimension name and the alias table reach the query; the other
        // arguments do not affect the result.
        return queryMembersByName(sContextId, sDimension, 2, 4, null, null, null, 0, 10000000, sAltTbl, 0l);
    }

    /**
     * List all dts members.
     *
     * @param sContextId
     *            The context id for the connection
     * @param sAltTbl
     *            Alias table
     * @return An array of dts members
     * @throws EssException
     */
    @Override
    public EssMemberProperties[] listDTSMembers(String sContextId, String sAltTbl) throws EssException {
        EssMemberProperties[] members = null;
        try {
            members = queryMembersByName(sContextId, "", 15, 4, null, null, null, 0, 10000000, sAltTbl, 0l);
        } catch (EssException e) {
            // This one native code is only logged as a warning and the method returns null. Every
            // other EssException is rethrown.
            if (e.getNativeCode() == 1007116) {
                EssLogger.logWarning(e.getMessage());
            } else {
                throw e;
            }
        }
        return members;
    }

    /**
     * Given a dts member name return EssMemberProperties.
     *
     * @param sMemberName
     *            Full dts member name
     * @param sAltTbl
     *            Alias table
     *
     * @return An member properties.
     * @throws EssException
     */
    @Override
    public EssMemberProperties queryDTSMember(String sContextId, String sMemberName, String sAltTbl) throws EssException {
        if (sMemberName == null) {
            return null;
        }
        sMemberName = sMemberName.trim();
        if (sMemberName.length() == 0) {
            return null;
        }
        String[] mbrNames = null;
        // A name with both parentheses is split into a period and a year. For example "QTD(FY1)"
        // gives period "QTD" and year "FY1". Without both parentheses the whole name is looked up
        // as one member.
        int leftParPos = sMemberName.indexOf('(');
        int rightParPos = sMemberName.indexOf(')');
        String period = null;
        String year = null;
        if (leftParPos != -1 && rightParPos != -1) {
            period = sMemberName.substring(0, leftParPos).trim();
            // The year ends one character before the end of the trimmed name, not at the ')'
            // position, so ')' is expected to be the last character. Any text after it would
            // become part of the year.
            year = sMemberName.substring(leftParPos + 1, sMemberName.length() - 1).trim();
            if (period == null || period.length() == 0 || year == null || year.length() == 0) {
                return null;
            }
            // A year starting with '&' is resolved as a substitution variable. If resolution gives
            // null or an empty string, the unresolved text is kept.
            if (year.startsWith("&")) {
                String rYear = GridPrimitives.resolveSubstitutionVariable(this, sContextId, year);
                if (rYear != null && rYear.length() != 0) {
                    year = rYear;
                }
            }
            mbrNames = new String[]{ period, year };
        } else {
            mbrNames = new String[]{ sMemberName };
        }

        EssMemberProperties[] props = queryMembers(sContextId, mbrNames, sAltTbl);
        // The count must match the names sent. A name skipped for containing a double quote, or
        // one with no match, makes this return null.
        if (props == null || props.length != mbrNames.length) {
            return null;
        }
        if (props.length == 1) {
            return props[0];
        }
        // Period and year must resolve to the same dimension, or null is returned.
        if (props[0].dimNumber != props[1].dimNumber) {
            return null;
        }
        for (int i = 0; i < props.length; i++) {
            if (period.equalsIgnoreCase(props[i].szMember) || period.equalsIgnoreCase(props[i].defaultAlias)) {
                // The matching member is returned with szMember replaced by the full input, for
                // example "QTD(FY1)", and not its outline name. The match is on name or default
                // alias, ignoring case.
                props[i].szMember = sMemberName;
                return props[i];
            }
        }
        return null;

    }

    @Override
    public EssMemberProperties[] listDimensionChildren(String sContextId, String sDimension, String sMember, String sExpLevel, int nChildCount, Object pConnection, boolean fGeneral, String sAltTbl) throws EssException {
        // A null member, or "root" in any case, falls back to the dimension name.
        String member = (sMember != null && !sMember.equalsIgnoreCase("root")) ? sMember : sDimension;

        // "DTS" and "BOTTOM" are matched ignoring case. Any other level, or null, uses the default
        // member type.
        if (sExpLevel != null) {
            if (sExpLevel.compareToIgnoreCase("DTS") == 0) {
                return queryMembersByName(sContextId, member, 15, 4, null, null, null, 0, 10000000, sAltTbl, 0l);
            } else if (sExpLevel.compareToIgnoreCase("BOTTOM") == 0) {
                return queryMembersByName(sContextId, member, 3, 4, null, null, null, 0, 10000000, sAltTbl, 0l);
            }
        }
        return queryMembersByName(sContextId, member, 1, 4, null, null, null, 0, 10000000, sAltTbl, 0l);
    }

    /**
     * Dimension member validation is not done by this provider; always
     * returns null.
     */
    @Override
    public String[] validateDimMembers(String sContextId, String something, String[] fake, String whatever) throws EssException {
        return null;
    }

    /**
     * List the time periods before/after a specified dynamic time period.
     *
     * @param sContextId
     *            The cube view connectio
     * @param sMember
     *            The dynamic time period
     * @param nGeneration
     *            (+/-)intTimePeriods before or after sMember
     * @return Values indicating the generation number of specific time periods.
     * @throws EssException
     */
    @Override
    public int[] queryTimePeriods(String sContextId, String sMember, int nGeneration) throws EssException {
        TimeMe tRootMain = new TimeMe("IProvider.queryTimePeriods");
        SVSession session = null;
        int nGenRetVal[] = null;
        int nRetries = 0;
        while (nRetries < 5) {
            try {
                session = SVSession.borrowSession(sContextId);
                Object cxOrb = session.getCubeViewConnection();
                Object context = EssOlapDataQueryService.getMainContext(cxOrb);
                long hndMemberSelection = session.getMemberSelectionHandle(false);
                nGenRetVal = EssOlapMetaDataService.essOtlQueryGenerationInfo(context, hndMemberSelection, sMember, nGeneration);
                return nGenRetVal;
            } catch (EssException e) {
                handleExceptionForFailOver(session, e, true, nRetries++);
            } finally {
                if (nGenRetVal != null) {
                    EssLogger.logDebug("queryTimePeriods returned : " + nGenRetVal.length + " generations for corresponding time periods");
                }
                tRootMain.print();
                SVSession.returnSession(session);
            }
        }

        return nGenRetVal;
    }

    /**
     * Retrieve the values of the spec data range
     *
     * @param grid
     *            Grid object represents grid sent to server
     * @param viewHandle
     *            View handle that represents grid at server side
     * @param option
     *            Grid options
     * @return Array represents server Ralnetia error codes and messages for
     *         invalid dimensions in the grid
     * @throws EssException
     */
    @Override
    public ArrayList retrieve(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option) throws EssException {
        // The grid operation runs first; unknown members are only checked afterwards, on the same
        // session's connection.
        ArrayList errors = (ArrayList) performCubeViewOperation(sContextId, grid, 1, null, null, viewHandle, option);

        // Check for unknown members; if any are found, throw an exception
        String[] unknownMbrMessages = null;
        SVSession session = SVSession.borrowSession(sContextId);
        EssGConnection connection = (EssGConnection) session.getCubeViewConnection();
        unknownMbrMessages = connection.getAllUnknownMbrMessages();
        // Any unknown-member message turns the whole call into an exception and the error list is
        // dropped. The messages are joined with ", ", for example {"A", "B"} gives "A, B".
        if (unknownMbrMessages != null && unknownMbrMessages.length > 0) {
            String unknownMbrs = unknownMbrMessages[0];
            for (int i = 1; i < unknownMbrMessages.length; i++) {
                unknownMbrs += ", " + unknownMbrMessages[i];
            }
            throw new EssException("INPUT_GRID_CONTAINS_UNKNOWN_MEMBERS", new Object[]{ unknownMbrs }, 5, 5);
        }

        return errors;
    }

    /**
     * Conditionally Retrieve the values of the spec data range
     *
     * @param grid
     *            EssGValue[][]
     * @param viewHandle
     *            long
     * @param option
     *            EssGGridOption
     * @param sGridName
     *            String
     * @return Array represents server Ralnetia error codes and messages for
     *         invalid dimensions in the grid
     * @throws EssException
     */
    @Override
    public ArrayList conditionalRetrieve(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option, String sGridName) throws EssException {
        return (ArrayList) performCubeViewOperation(sContextId, grid, 12, null, null, viewHandle, option);
    }

    /**
     * Keep only the given ranges
     *
     * @param grid
     *            Grid object represents grid sent to server
     * @param viewHandle
     *            View handle that represents grid at server side
     * @param option
     *            Grid options
     * @return Array represents server Ralnetia error codes and messages for
     *         invalid dimensions in the report request
     * @throws EssException
     */
    @Override
    public ArrayList keepOnly(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option, EssGDataRange[] fBottom) throws EssException {
        return (ArrayList) performCubeViewOperation(sContextId, grid, 2, fBottom, null, viewHandle, option);
    }

    /**
     * Remove only the given ranges
     *
     * @param grid
     *            Grid object represents grid sent to server
     * @param viewHandle
     *            View handle that represents grid at server side
     * @param option
     *            Grid options
     * @return Array represents server Ralnetia error codes and messages for
     *         invalid dimensions in the report request
     * @throws EssException
     */
    @Override
    public ArrayList removeOnly(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option, EssGDataRange[] fBottom) throws EssException {
        return (ArrayList) performCubeViewOperation(sContextId, grid, 3, fBottom, null, viewHandle, option);
    }

    /**
     * Zoom in on the given ranges.
     *
     * @return Array represents server Ralnetia error codes and messages for
     *         invalid dimensions in the report request
     * @throws EssException
     */
    @Override
    public ArrayList zoomIn(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option, EssGDataRange[] expRange) throws EssException {
        return (ArrayList) performCubeViewOperation(sContextId, grid, 4, expRange, null, viewHandle, option);
    }

    /**
     * Conditional zoom in; not supported by this provider, always returns
     * null.
     */
    @Override
    public ArrayList conditionalZoomIn(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option, EssGDataRange[] expRange, String sGridName) throws EssException {
        return null;
    }

    /**
     * Zoom out on the given ranges.
     *
     * @return Array represents server Ralnetia error codes and messages for
     *         invalid dimensions in the report request
     * @throws EssException
     */
    @Override
    public ArrayList zoomOut(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option, EssGDataRange[] expRange) throws EssException {
        return (ArrayList) performCubeViewOperation(sContextId, grid, 5, expRange, null, viewHandle, option);
    }

    /**
     * Pivot dimension1 and dimension2
     *
     * @return Array represents server Ralnetia error codes and messages for
     *         invalid dimensions in the report request
     * @throws EssException
     */
    @Override
    public ArrayList pivot(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option, EssGDataRange axis1, EssGDataRange axis2) throws EssException {
        return (ArrayList) performCubeViewOperation(sContextId, grid, 8, new EssGDataRange[] { axis1, axis2 }, null, viewHandle, option);
    }

    /**
     * Pivot dimension1 to row dimension
     *
     * @return Array represents server Ralnetia error codes and messages for
     *         invalid dimensions in the report request
     * @throws EssException
     */
    @Override
    public ArrayList pivotPOV(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option, EssGDataRange bAxis, EssGDataRange dAxis, String pov[]) throws EssException {
        // Same operation code as pivot; the point of view goes in the string-argument slot.
        return (ArrayList) performCubeViewOperation(sContextId, grid, 8, new EssGDataRange[] { bAxis, dAxis }, pov, viewHandle, option);
    }

    /**
     * Pivot dimension1 to page dimension
     *
     * @return Array represents server Ralnetia error codes and messages for
     *         invalid dimensions in the report request
     * @throws EssException
     */
    @Override
    public ArrayList pivotToPOV(String sContextId, EssGValue[][] grid, long viewHandle, EssGGridOption option, EssGDataRange bAxis, EssGDataRange dAxis) throws EssException {
        return (ArrayList) performCubeViewOperation(sContextId, grid, 18, new EssGDataRange[] { bAxis, dAxis }, null, viewHandle, option);
    }

    /**
     * Sends grid values to the server and returns an array of Ralnetia errors
     * associated with the update.
     *
     * @param data
     *            Modified grid object
     * @return Array represents server Ralnetia error codes and messages for
     *         failed updates
     * @throws EssException
     */
    @Override
    public String[] update(String sContextId, EssGValue[][] data) throws EssException {
        SVSession session = SVSession.borrowSession(sContextId);
        // No view handle is passed in; the view argument is 0 when the outline type is 3 and 1
        // otherwise.
        int nReqView = (session.getOutlineInfoCache().getOutlineProps().outlineType == 3) ? 0 : 1;
        return (String[]) performCubeViewOperation(sContextId, data, 9, null, null, nReqView, null);
    }

    /**
     * Returns the audit trail data in an ArrayList list of EssAuditData
     * objects
     *
     * @param sContextId
     * @return ArrayList list of EssAuditData
     * @throws EssException
     */
    @Override
    public ArrayList<EssAuditData> auditTrail(String sContextId) throws EssException {
        SVSession session = null;
        ArrayList audits = null;

        int nRetries = 0;
        while (nRetries < 5) {
            try {
                session = SVSession.borrowSession(sContextId);

                EssOrbPlugin cxOrb = (EssOrbPlugin) session.getOrbPlugin();
                long mgrCxtHnd = EssOlapDataQueryService.getMainContextHandle(session.getCubeViewConnection());
                return cxOrb.essMainGetAuditData(mgrCxtHnd, new EssAuditQuery());
            } catch (EssException e) {
                handleExceptionForFailOver(session, e, true, nRetries++);
            } finally {
                SVSession.returnSession(session);
            }
        }
        // audits is never assigned, so this returns null when all five attempts failed without the
        // handler throwing.
        return audits;
    }

    /**
     * Retrieves the top level drill through report objects based on Ralnetia
     * cell and this implementation supports traditional and BPM drill through.
     *
     * @param sContextId
     * @param sId
     * @param sRepName
     * @param setOfValues
     *            The grid values
     * @param range
     *            The cell range
     * @return ArrayList with the report descriptions and the report
     *         properties in the BPM case
     * @throws EssException
     */
    @Override
    public ArrayList listDrillThroughReports(String sContextId, String sId, String sRepName, EssGValue[][] setOfValues, EssGDataRange range) throws EssException {
        SVSession session = null;
        ArrayList ret;
        try {
            session = SVSession.borrowSession(sContextId);
            Object connection = session.getCubeViewConnection();
            // The non-BPM path passes the id and report name as string arguments and lets the grid
            // operation build the list. No retry loop is used here.
            if (!session.isBPMDrillThrough()) {
                ret = (ArrayList) performCubeViewOperation(sContextId, setOfValues, 31, new EssGDataRange[] { range }, new String[] { sId, sRepName }, -1, null);
            } else {

                try {
                    // Only for grids of more than one row: operation 35 runs on a fixed 1,1,1,1
                    // range with the linked-object cache turned off. The finally block turns the
                    // cache back on even when the operation throws.
                    if (setOfValues.length > 1) {
                        ((EssGConnection) connection).setDisableLROCache(true);
                        try {
                            performCubeViewOperation(sContextId, setOfValues, 35, new EssGDataRange[] { new EssGDataRange(1L, 1L, 1L, 1L) }, null, 0, null);
                        } finally {
                            ((EssGConnection) connection).setDisableLROCache(false);
                        }
                    }
                    // setOfValues must be non-null on this path. A null linked object becomes
                    // NO_DT_REPORT_FOUND.
                    Object linkedObject = EssOlapDataQueryService.listBPMDrillThroughReports(connection, setOfValues);
                    if (linkedObject == null) {
                        throw new EssException("NO_DT_REPORT_FOUND", EssGlobalStrings.NOARGS, 5, 5);
                    }
                    Object ob = ((EssGLinkedObject) linkedObject).getLro();
                    EssGLROBPMDT lro = (EssGLROBPMDT) ob;
                    // The returned list always has two entries: the description split on ';' as a
                    // String[], then the property Vector that executeDrillThroughReport takes back
                    // as verProps.
                    String[] drillThroughInfo = lro.getDesc().split(";");
                    Vector verPropsVector = lro.getDTProperties();
                    ret = new ArrayList();
                    ret.add(drillThroughInfo);
                    ret.add(verPropsVector);
                } catch (EssMAPIException exc) {
                    // Only the message of the MAPI exception is carried into the EssException.
                    throw new EssException(exc.getErrorMessage());
                }
            }
        } finally {
            SVSession.returnSession(session);
        }

        return ret;
    }

    /**
     * Executes a drill through report.
     *
     * @param sContextId
     * @param sId
     * @param nChoice
     *            Requested view
     * @param verProps
     *            List of EssDTReportProperty objects to be used in executing
     *            the BPM report
     * @return ArrayList with the report result
     * @throws EssException
     */
    @Override
    public ArrayList executeDrillThroughReport(String sContextId, String sId, int nChoice, Vector<EssDTReportProperty> verProps) throws EssException {
        SVSession session = null;
        ArrayList ret;
        try {
            session = SVSession.borrowSession(sContextId);
            Object connection = session.getCubeViewConnection();
            if (!session.isBPMDrillThrough()) {
                // No grid is sent here; nChoice travels in the view-handle argument and the id is
                // the only string argument.
                ret = (ArrayList) performCubeViewOperation(sContextId, (EssGValue[][]) null, 31, null, new String[] { sId }, nChoice, null);
            } else {
                try {
                    Object ts = EssOlapDataQueryService.dtExecuteBPMReport(connection, sId, verProps);
                    ret = new ArrayList();
                    // The BPM result is wrapped as the single element of the returned list.
                    ret.add(ts);
                } catch (EssMAPIException exc) {
                    throw new EssException(exc.getErrorMessage());
                }
            }
        } finally {
            SVSession.returnSession(session);
        }
        return ret;
    }

}
