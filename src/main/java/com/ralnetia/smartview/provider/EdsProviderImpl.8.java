package com.ralnetia.smartview.provider;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.datasource.EssOlapLicenseInfoProperties;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.api.metadata.EssVAValiditySet;
import com.ralnetia.api.session.EssGlobalStrings;
import com.ralnetia.api.session.EssOrbPlugin;
import com.ralnetia.server.framework.EssOlapDataQueryService;
import com.ralnetia.server.framework.EssOlapMetaDataService;
import com.ralnetia.server.framework.EssOrbPluginDirect;
import com.ralnetia.services.olap.main.main_direct.EssUtilsDir;
import com.ralnetia.smartview.provider.attr.AttributeQueryResult;
import com.ralnetia.smartview.provider.attr.AttributeQuerySpec;
import com.ralnetia.smartview.provider.attr.IndepMemberNamesSet;
import com.ralnetia.smartview.provider.attr.IndepMembersSet;
import com.ralnetia.smartview.util.EssLogger;
import com.ralnetia.smartview.util.TimeMe;
import com.hyperion.dsf.server.framework.DsfLoggingService;
import com.hyperion.dsf.server.framework.HyperionCss;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Each public call borrows the SVSession registered under sessionId, runs the server work in a
 * loop of at most five counted attempts, and returns the session in a finally block. Each
 * EssException in that loop goes to handleExceptionForFailOver. There are two loop shapes. One
 * borrows the session once, logs in and out on every attempt, and counts an attempt only when the
 * handler accepts it. The other borrows and returns the session on every attempt and always counts
 * it.
 */
public class EdsProviderImpl implements IProvider, IProviderAdmin {

    /**
     * Creates the variable on the server the session is bound to. If five accepted attempts all
     * fail, the loop ends normally and no exception is raised here unless the handler throws one.
     */
    @Override
    public void setSubstitutionVariable(String sessionId, String olapApplicationName, String olapDatabaseName, String varname, String value) throws EssException {
        SVSession svSession = null;
        TimeMe timeMe = new TimeMe("IProvider.setSubstitutionVariable");
        try {
            svSession = SVSession.borrowSession(sessionId);
            EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
            // the retry count only advances when the failover handler accepts another attempt
            for (int maxRetry = 0; maxRetry < 5; ) {
                long mainContext = 0;
                try {
                    // Each attempt opens its own main context and the finally logs the session out
                    // again, so a later attempt never carries a login over from a failed one.
                    mainContext = mainLogin(svSession);
                    orbPlugin.essMainCreateVariable(mainContext, svSession.getActualOlapServerName(), olapApplicationName, olapDatabaseName, varname, value);
                    break;
                } catch (EssException ex) {
                    boolean result = handleExceptionForFailOver(svSession, ex, false, maxRetry);
                    if (result)
                        maxRetry++;
                }
                finally {
                    mainLogout(svSession);
                }
            }
        }
        finally {
            timeMe.print();
            svSession.returnSession(svSession);
        }
    }

    /**
     * Returns null when no attempt succeeds and the handler lets the loop run out.
     */
    @Override
    public String getSubstitutionVariable(String sessionId, String olapApplicationName, String olapDatabaseName, String varname) throws EssException {
        String result = null;
        SVSession svSession = null;
        TimeMe timeMe = new TimeMe("IProvider.getSubstitutionVariable");
        try {
            svSession = SVSession.borrowSession(sessionId);
            EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
            for (int maxRetry = 0; maxRetry < 5; ) {
                long mainContext = 0;
                try {
                    mainContext = mainLogin(svSession);
                    result = orbPlugin.essMainGetVariable(mainContext, svSession.getActualOlapServerName(), olapApplicationName, olapDatabaseName, varname);
                    break;
                } catch (EssException ex) {
                    boolean retryResult = handleExceptionForFailOver(svSession, ex, false, maxRetry);
                    if (retryResult)
                        maxRetry++;
                }
                finally {
                    mainLogout(svSession);
                }
            }
        }
        finally {
            timeMe.print();
            svSession.returnSession(svSession);
        }
        return result;
    }

    @Override
    public void deleteSubstitutionVariable(String sessionId, String olapApplicationName, String olapDatabaseName, String varname) throws EssException {
        SVSession svSession = null;
        TimeMe timeMe = new TimeMe("IProvider.deleteSubstitutionVariable");
        try {
            svSession = SVSession.borrowSession(sessionId);
            EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
            for (int maxRetry = 0; maxRetry < 5; ) {
                long mainContext = 0;
                try {
                    mainContext = mainLogin(svSession);
                    orbPlugin.essMainDeleteVariable(mainContext, svSession.getActualOlapServerName(), olapApplicationName, olapDatabaseName, varname);
                    break;
                } catch (EssException ex) {
                    boolean result = handleExceptionForFailOver(svSession, ex, false, maxRetry);
                    if (result)
                        maxRetry++;
                }
                finally {
                    mainLogout(svSession);
                }
            }
        }
        finally {
            timeMe.print();
            svSession.returnSession(svSession);
        }
    }

    /**
     * The session is borrowed and returned inside each attempt, and every failure counts toward
     * the five. After five failures the caller gets an empty 0x0 array, not null.
     */
    @Override
    public String[][] listSubstitutionVariables(String sessionId, String applicationName, String databaseName) throws EssException {
        SVSession svSession = null;
        for (int maxRetry = 0; maxRetry < 5; maxRetry++) {
            try {
                svSession = SVSession.borrowSession(sessionId);
                EssOrbPlugin plugin = svSession.getOrbPlugin();
                long mainContext = 0;
                mainContext = mainLogin(svSession);
                return plugin.essMainListVariables(mainContext, svSession.getActualOlapServerName(), applicationName, databaseName);
            } catch (EssException ex) {
                handleExceptionForFailOver(svSession, ex, true, maxRetry);
            }
            finally {
                svSession.returnSession(svSession);
            }
        }
        return new String[0][0];
    }

    @Override
    public void createObject(String sessionId, int objType, String applicationName, String databaseName, String objectName) throws EssException {
        SVSession svSession = null;
        TimeMe timeMe = new TimeMe("IProvider.createObject");
        try {
            svSession = SVSession.borrowSession(sessionId);
            EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
            for (int maxRetry = 0; maxRetry < 5; ) {
                long mainContext = 0;
                try {
                    mainContext = mainLogin(svSession);
                    orbPlugin.essMainCreateObject(mainContext, objType, applicationName, databaseName, objectName);
                    break;
                } catch (EssException ex) {
                    boolean result = handleExceptionForFailOver(svSession, ex, false, maxRetry);
                    if (result)
                        maxRetry++;
                }
                finally {
                    mainLogout(svSession);
                }
            }
        }
        finally {
            timeMe.print();
            svSession.returnSession(svSession);
        }
    }

    @Override
    public void deleteObject(String sessionId, int objType, String applicationName, String databaseName, String objectName) throws EssException {
        SVSession svSession = null;
        TimeMe timeMe = new TimeMe("IProvider.deleteObject");
        try {
            svSession = SVSession.borrowSession(sessionId);
            EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
            for (int maxRetry = 0; maxRetry < 5; ) {
                long mainContext = 0;
                try {
                    mainContext = mainLogin(svSession);
                    orbPlugin.essMainDeleteObject(mainContext, objType, applicationName, databaseName, objectName);
                    break;
                } catch (EssException ex) {
                    boolean result = handleExceptionForFailOver(svSession, ex, false, maxRetry);
                    if (result)
                        maxRetry++;
                }
                finally {
                    mainLogout(svSession);
                }
            }
        }
        finally {
            timeMe.print();
            svSession.returnSession(svSession);
        }
    }

    @Override
    public EssOlapLicenseInfoProperties getLicenseInfo(String sessionId) throws EssException {
        EssOlapLicenseInfoProperties h = null;
        SVSession svSession = null;
        TimeMe timeMe = new TimeMe("IProvider.getLicenseInfo");
        try {
            svSession = SVSession.borrowSession(sessionId);
            EssOrbPluginDirect plugin = svSession.getOrbPlugin();
            for (int maxRetry = 0; maxRetry < 5; ) {
                long mainContext = 0;
                try {
                    mainContext = mainLogin(svSession);
                    String actualOlapServerName = svSession.getActualOlapServerName();
                    // When the server name carries no port, port 1423 is appended. An address that
                    // isIPv6Address accepts is bracketed first so the port colon stays apart from
                    // the address colons. For example "host" becomes "host:1423" and "::1" becomes
                    // "[::1]:1423".
                    String[] tmpArr = EssUtilsDir.extractHostAndPort(actualOlapServerName);
                    if (tmpArr[1] == null) {
                        if (EssUtilsDir.isIPv6Address(actualOlapServerName) && !actualOlapServerName.startsWith("[")) {
                            actualOlapServerName = "[" + actualOlapServerName + "]";
                        }
                        actualOlapServerName = actualOlapServerName + ":" + 1423;
                    }
                    h = plugin.essMainGetOlapLicenseInfo(mainContext, actualOlapServerName);
                    break;
                } catch (EssException ex) {
                    boolean result = handleExceptionForFailOver(svSession, ex, false, maxRetry);
                    if (result)
                        maxRetry++;
                }
                finally {
                    mainLogout(svSession);
                }
            }
        }
        finally {
            timeMe.print();
            svSession.returnSession(svSession);
        }
        return h;
    }

    @Override
    public String getSrvUMCData(String sessionId) throws EssException {
        String umcData = null;
        SVSession svSession = null;
        TimeMe timeMe = new TimeMe("IProvider.getSrvUMCData");
        try {
            svSession = SVSession.borrowSession(sessionId);
            EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
            for (int maxRetry = 0; maxRetry < 5; ) {
                long mainContext = 0;
                try {
                    mainContext = mainLogin(svSession);
                    umcData = orbPlugin.getSrvUMCData(mainContext);
                    break;
                } catch (EssException ex) {
                    boolean result = handleExceptionForFailOver(svSession, ex, false, maxRetry);
                    if (result)
                        maxRetry++;
                }
                finally {
                    mainLogout(svSession);
                }
            }
        }
        finally {
            timeMe.print();
            svSession.returnSession(svSession);
        }
        return umcData;
    }

    /**
     * Packs an attribute value as {type code, value text}. For example, code 11 with Long 42 gives
     * {"11", "42"}, and code 8 with Double 1.5 gives {"8", "1.5"}. Code 10 needs a String, 11 a
     * Long, 8 a Double and 9 a Boolean. For these codes, null or any other class throws. A code
     * outside these four passes through with a null value slot.
     */
    private String[] _convAttributeValueToStringArr(short attrType, Object objAttrValue) throws EssException {
        String[] v = new String[2];
        v[0] = String.valueOf(attrType);
        boolean bInvalidData = false;
        switch (attrType) {
            case 10:
                bInvalidData = !(objAttrValue instanceof String);
                if (!bInvalidData)
                    v[1] = (String)objAttrValue;
                break;
            case 11:
                bInvalidData = (objAttrValue == null || !(objAttrValue instanceof Long));
                if (!bInvalidData)
                    v[1] = String.valueOf(((Long)objAttrValue).longValue());
                break;
            case 8:
                bInvalidData = (objAttrValue == null || !(objAttrValue instanceof Double));
                if (!bInvalidData)
                    v[1] = String.valueOf(((Double)objAttrValue).doubleValue());
                break;
            case 9:
                bInvalidData = (objAttrValue == null || !(objAttrValue instanceof Boolean));
                if (!bInvalidData)
                    v[1] = String.valueOf(((Boolean)objAttrValue).booleanValue());
                break;
        }
        if (bInvalidData)
            throw new EssException("Invalid_attribute_data_for_the_specified_attribute_type.", EssGlobalStrings.NOARGS, 3, 5);
        return v;
    }

    /**
     * Flattens a name-based perspective into a validity set. Returns null, meaning no perspective,
     * when the input is null, is not an IndepMemberNamesSet, or has no ranges.
     */
    private EssVAValiditySet _convPerspectiveToValiditySet(IndepMembersSet indepMbrsSet) throws EssException {
        EssVAValiditySet vaValiditySet = null;
        if (indepMbrsSet == null || !(indepMbrsSet instanceof IndepMemberNamesSet))
            return null;
        IndepMemberNamesSet indepMemberNamesSet = (IndepMemberNamesSet)indepMbrsSet;
        if (indepMemberNamesSet.getCountOfRanges() <= 0)
            return null;
        vaValiditySet = new EssVAValiditySet();
        vaValiditySet.type = 3;
        vaValiditySet.countOfIndepRanges = indepMemberNamesSet.getCountOfRanges();
        vaValiditySet.countOfIndepDims = indepMemberNamesSet.getCountOfIndepDimensions();
        IndepMemberNamesSet.Range[] rangeArr = indepMemberNamesSet.getRanges();
        // Every range adds a start and an end tuple of countOfIndepDims names each. With 2 ranges
        // over 3 dimensions the buffer holds 12 names: range 0 fills slots 0-5 and range 1 fills
        // slots 6-11.
        int bufSize = vaValiditySet.countOfIndepRanges * vaValiditySet.countOfIndepDims * 2;
        String[] tmpArr = new String[bufSize];
        int destStartIdx = 0;
        // Tuples are copied back to back, so each must have exactly countOfIndepDims names. A
        // longer tuple makes arraycopy throw. A shorter one shifts every later name and leaves
        // null slots at the end.
        for (int i = 0; i < rangeArr.length; i++) {
            IndepMemberNamesSet.Range range = rangeArr[i];
            String[] startTuple = range.getStartTuple();
            String[] endTuple = range.getEndTuple();
            System.arraycopy(startTuple, 0, tmpArr, destStartIdx, startTuple.length);
            destStartIdx += startTuple.length;
            System.arraycopy(endTuple, 0, tmpArr, destStartIdx, endTuple.length);
            destStartIdx += endTuple.length;
        }
        vaValiditySet.indepMbrs = tmpArr;
        return vaValiditySet;
    }

    private IndepMemberNamesSet _convValiditySetToIndepMemberNamesSet(EssVAValiditySet essVAValiditySet) throws EssException {
        return null;
    }

    /**
     * Runs the attribute query on the session's cube view connection. The result object is created
     * once and shared by all attempts. After five failures it is returned with whatever mbrs the
     * last attempt stored, null if none got that far.
     */
    @Override
    public AttributeQueryResult queryAttributes(String sessionId, AttributeQuerySpec spec, boolean fSupportVA) throws EssException {
        TimeMe timeMe = new TimeMe("IProvider.queryAttributes");
        SVSession svSession = null;
        AttributeQueryResult attrQryRes = new AttributeQueryResult();
        for (int maxRetry = 0; maxRetry < 5; maxRetry++) {
            try {
                svSession = SVSession.borrowSession(sessionId);
                Object mainContext = EssOlapDataQueryService.getMainContext(svSession.getCubeViewConnection());
                long memberSelectionHandle = svSession.getMemberSelectionHandle(false);
                // The attribute value and the perspective are converted inside the try. An invalid
                // value therefore throws from the converter and is handed to the failover handler
                // like a server error, using up an attempt.
                Object[] objArr = EssOlapMetaDataService.essOtlQueryAttributes(mainContext, memberSelectionHandle, spec.getInputMbrName(), spec.getInputMbrType(), spec.getOutputMbrType(), spec.getOpernType(), _convAttributeValueToStringArr(spec.getAttrValueType(), spec.getAttrValue()), spec.getAttributeDimensionName(), _convPerspectiveToValiditySet(spec.getPerspective()), fSupportVA ? (short)3 : (short)0, spec.getStartMemberIndex(), spec.getMaxMemberCount());
                attrQryRes.mbrs = (EssMemberProperties[])objArr[1];
                long[] handle = (long[])objArr[0];
                // The member handles in slot 0 are freed as soon as the properties in slot 1 are
                // kept, so nothing later may use those handles.
                EssOlapMetaDataService.essOtlFreeMembers(mainContext, memberSelectionHandle, handle);
                // The validity sets in slot 2 are read only when the server returned at least
                // three entries.
                if (objArr.length >= 3) {
                    EssVAValiditySet[] vaValiditySet = (EssVAValiditySet[])objArr[2];
                    attrQryRes.indepMbrsSetArr = new IndepMemberNamesSet[vaValiditySet.length];
                    for (int i = 0; i < vaValiditySet.length; i++)
                        attrQryRes.indepMbrsSetArr[i] = _convValiditySetToIndepMemberNamesSet(vaValiditySet[i]);
                }
                break;
            } catch (EssException ex) {
                handleExceptionForFailOver(svSession, ex, true, maxRetry);
            }
            finally {
                // This runs after every attempt, so the debug count and the timing line can be
                // printed more than once per call.
                if (attrQryRes.mbrs != null)
                    EssLogger.logDebug("queryMembersByName returned : " + attrQryRes.mbrs.length + " members");
                timeMe.print();
                svSession.returnSession(svSession);
            }
        }
        return attrQryRes;
    }

    /**
     * Returns members only, without validity sets. The three-argument overload always returns an
     * object, so members can still be null when every attempt failed.
     */
    @Override
    public EssMemberProperties[] queryAttributes(String sessionId, AttributeQuerySpec spec) throws EssException {
        EssMemberProperties[] members;
        AttributeQueryResult attrQryRes = queryAttributes(sessionId, spec, false);
        if (attrQryRes != null) {
            members = attrQryRes.mbrs;
        } else {
            members = new EssMemberProperties[0];
        }
        return members;
    }

    /**
     * Looks up the dimension by its trimmed name through queryMembers and returns its dimNumber.
     * Returns -1 when nothing is found or all attempts fail. The finally also runs on the return
     * paths, so the session is returned and the timing printed each time.
     */
    @Override
    public int getDimNumber(String dimName, String sessionId, String databaseURL) throws EssException {
        TimeMe timeMe = new TimeMe("IProvider.getDimNumber");
        SVSession svSession = null;
        for (int maxRetry = 0; maxRetry < 5; maxRetry++) {
            int dimNumber = -1;
            try {
                svSession = SVSession.borrowSession(sessionId);
                dimName = dimName.trim();
                EssMemberProperties mbr = null;
                EssMemberProperties[] mbrArr = queryMembers(sessionId, new String[] { dimName }, databaseURL);
                if (mbrArr != null)
                    mbr = mbrArr[0];
                if (mbr == null)
                    return -1;
                dimNumber = mbr.dimNumber;
                return dimNumber;
            } catch (EssException ex) {
                handleExceptionForFailOver(svSession, ex, true, maxRetry);
            }
            finally {
                timeMe.print();
                svSession.returnSession(svSession);
            }
        }
        return -1;
    }

    /**
     * Logs in with the given credentials and reports whether the user's maxAccess equals 65535.
     * The credentials are stored on the session first because mainLogin takes only the session.
     */
    @Override
    public boolean hasAdminPrivileges(String sessionId, String userName, String password, String cssToken, String serverName) throws EssException {
        boolean hasAdminPrivileges = false;
        SVSession svSession = null;
        TimeMe timeMe = new TimeMe("IProvider.hasAdminPrivileges");
        try {
            svSession = SVSession.borrowSession(sessionId);
            EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
            for (int maxRetry = 0; maxRetry < 5; ) {
                long mainContext = 0L;
                try {
                    svSession.setUserName(userName);
                    svSession.setPassword(password);
                    svSession.setCSSToken(cssToken);
                    // A server name that differs from the stored one marks the data source as
                    // changed. A name of one character or less leaves the stored name in place.
                    if (svSession.getOlapServerName() != null &&
                            !svSession.getOlapServerName().equals(serverName))
                        svSession.setIsDataSourceChanged(true);
                    if (serverName != null && serverName.length() > 1)
                        svSession.setOlapServerName(serverName);
                    mainContext = mainLogin(svSession);
                    String[] tmpArr = EssUtilsDir.extractHostAndPort(serverName);
                    if (tmpArr[1] == null) {
                        if (EssUtilsDir.isIPv6Address(serverName) && !serverName.startsWith("["))
                            serverName = "[" + serverName + "]";
                        serverName = serverName + ":" + 1423;
                    }
                    // With a token but no user name, the name is resolved from the token so the
                    // user lookup has a name to query.
                    if (cssToken != null && userName == null)
                        userName = getUserFromToken(sessionId, cssToken);
                    if (orbPlugin.essMainGetOlapUser(mainContext, userName).maxAccess == 65535L) {
                        hasAdminPrivileges = true;
                        break;
                    }
                    hasAdminPrivileges = false;
                    break;
                } catch (EssException ex) {
                    int result = ex.getNativeCode();
                    // For this native code the check is repeated through essMainGetOlapUserInfoEx.
                    // It runs in the catch, before the finally logs out, so the context from this
                    // attempt has not yet been closed.
                    if (result == 1311007) {
                        DsfLoggingService.sm_logDebug("Calling GetOlapUserInfoEx");
                        if (orbPlugin.essMainGetOlapUserInfoEx(mainContext, userName, false).maxAccess == 65535L) {
                            hasAdminPrivileges = true;
                            break;
                        }
                        hasAdminPrivileges = false;
                        break;
                    }
                    // These two codes become an authentication prompt outside security agent mode
                    // and an access error inside it. Neither is retried.
                    if ((result == 1051293 || result == 1051440) && !isSecurityAgentMode(sessionId))
                        throw new EssException("USER_AUTHENTICATION_NEEDED", EssGlobalStrings.NOARGS, 5, 20001);
                    if ((result == 1051293 || result == 1051440) && isSecurityAgentMode(sessionId))
                        throw new EssException("USER_ACCESS_ERROR", EssGlobalStrings.NOARGS, 5, 20010);
                    if (handleExceptionForFailOver(svSession, ex, false, maxRetry))
                        maxRetry++;
                }
                finally {
                    mainLogout(svSession);
                }
            }
        }
        finally {
            timeMe.print();
            svSession.returnSession(svSession);
        }
        return hasAdminPrivileges;
    }

    /**
     * Reads the server's security mode and caches it on the session with setRalnetiaMode. Specific
     * native codes are mapped to fixed exceptions and not retried. Only other codes go to the
     * failover handler.
     */
    @Override
    public short getRalnetiaSecurityMode(String sessionId) throws EssException {
        SVSession svSession = null;
        short mode = 0;
        TimeMe timeMe = new TimeMe("IProvider.getRalnetiaSecurityMode");
        try {
            svSession = SVSession.borrowSession(sessionId);
            EssOrbPluginDirect orbPlugin = svSession.getOrbPlugin();
            for (int maxRetry = 0; maxRetry < 5; ) {
                long mainContext = 0L;
                try {
                    mainContext = mainLogin(svSession);
                    mode = orbPlugin.essMainGetRalnetiaSecurityMode(mainContext);
                    svSession.setRalnetiaMode(mode);
                    break;
                } catch (EssException ex) {
                    int result = ex.getNativeCode();
                    if ((result == 1051293 || result == 1030008 || result == 1051440) &&
                            !isSecurityAgentMode(sessionId))
                        throw new EssException("USER_AUTHENTICATION_NEEDED", EssGlobalStrings.NOARGS, 5, 20001);
                    if ((result == 1051293 || result == 1030008 || result == 1051440) &&
                            isSecurityAgentMode(sessionId))
                        throw new EssException("USER_ACCESS_ERROR", EssGlobalStrings.NOARGS, 5, 20010);
                    if (result == 1051090 || result == 1051093)
                        throw new EssException(ex.getMessage(), 20006);
                    if (result == 1051203)
                        throw new EssException(ex.getNativeMessage(), ex.getCode());
                    if (handleExceptionForFailOver(svSession, ex, false, maxRetry))
                        maxRetry++;
                }
                finally {
                    mainLogout(svSession);
                }
            }
        }
        finally {
            timeMe.print();
            SVSession.returnSession(svSession);
        }
        return mode;
    }

    /**
     * The request, locale and client IP are copied out and the session is returned before
     * authenticating, so the session is not held during the CSS call.
     */
    @Override
    public String getCssToken(String sessionId, String userName, String password, boolean isEncrypted) throws EssException {
        String cssToken = null;
        SVSession svSession = SVSession.borrowSession(sessionId);
        HttpServletRequest httpServletRequest = svSession.getHttpServletRequest();
        Locale locale = svSession.getLocale();
        String clientIP = svSession.getClientIP();
        SVSession.returnSession(svSession);
        for (int maxRetry = 0; maxRetry < 5; maxRetry++) {
            try {
                // Returns null without authenticating when s_debugWithoutRegistry is set or when
                // the CSS runtime class cannot be loaded.
                boolean builtInRalnetia = EssOrbPluginDirect.s_debugWithoutRegistry;
                if (builtInRalnetia)
                    return null;
                try {
                    Class.forName("com.hyperion.css.CSSSystem");
                } catch (ClassNotFoundException classNotFoundException) {
                    DsfLoggingService.sm_logDebug("Cannot Load CSS runtime");
                    return null;
                }
                cssToken = HyperionCss.authenticateUser(locale, httpServletRequest, clientIP, userName, password);
                if (cssToken != null)
                    cssToken = cssToken.trim();
                break;
            } catch (EssException ex) {
                handleExceptionForFailOver(svSession, ex, true, maxRetry);
            }
        }
        return cssToken;
    }

    /**
     * Fusion mode always counts as security agent mode. Otherwise the answer follows the security
     * agent protection flag.
     */
    @Override
    public boolean isSecurityAgentMode(String sessionId) throws EssException {
        SVSession svSession = null;
        for (int maxRetry = 0; maxRetry < 5; maxRetry++) {
            try {
                if (HyperionCss.isModeFusion())
                    return true;
                if (!HyperionCss.isSecurityAgentProtected())
                    return false;
                return true;
            } catch (EssException ex) {
                handleExceptionForFailOver(svSession, ex, true, maxRetry);
            }
        }
        return false;
    }

    private String getUserFromToken(String sessionId, String cssToken) throws EssException {
        String userName = null;
        SVSession svSession = null;
        for (int maxRetry = 0; maxRetry < 5; maxRetry++) {
            try {
                new EssOrbPluginDirect(true);
                userName = HyperionCss.getUserFromToken(cssToken);
                break;
            } catch (EssException ex) {
                handleExceptionForFailOver(svSession, ex, true, maxRetry);
            }
        }
        return userName;
    }
}
