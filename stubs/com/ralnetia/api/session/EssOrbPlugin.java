// Stand-in for the outside OLAP server API: base of the session plug-in (per-thread user locale, server calls).
package com.ralnetia.api.session;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.datasource.EssAuditQuery;
import com.ralnetia.api.datasource.EssCalcStatus;
import com.ralnetia.api.datasource.EssOlapFileObjectProperties;
import com.ralnetia.api.metadata.EssMemberProperties;
import com.ralnetia.server.framework.OlapObjects;
import com.ralnetia.services.olap.main.EssMAPIException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class EssOrbPlugin {
    private static final ThreadLocal<Locale> USER_LOCALE = new ThreadLocal<>();
    // names of the server operations the own code reports errors for
    private static final Map<Integer, String> METHOD_NAMES = Map.of(
            65598, "EssOtlGetMemberInfo", 131075, "EssGridGetOption",
            131076, "EssGridSetOption", 262182, "EssOtlGetMemberAlias");

    private IEssCustomMessageHandler messageHandler;

    public static String getMethodName(int id) {
        String n = METHOD_NAMES.get(id);
        return n != null ? n : "method " + id;
    }

    /** Locale of the user the current thread works for (the JVM default when none is set). */
    public static Locale getUserLocale() {
        Locale l = USER_LOCALE.get();
        return l != null ? l : Locale.getDefault();
    }

    protected static void setThreadUserLocale(Locale l) {
        if (l == null) USER_LOCALE.remove(); else USER_LOCALE.set(l);
    }

    public IEssCustomMessageHandler getMessageHandler() { return messageHandler; }
    public void setMessageHandler(IEssCustomMessageHandler h) { messageHandler = h; }

    // Outline editing, calc, objects, variables, audit: kept by the stand-in server (OlapObjects).
    public void closeOutline(int hOutline, boolean unlock) throws EssException { OlapObjects.closeOutline(hOutline); }
    /** Runs calc script text on the connection's active cube; runtimeValues "name=value;...". */
    public EssCalcStatus essMainCalc(long hCtx, boolean calculate, String script, String runtimeValues, Object unused)
            throws EssException { return OlapObjects.calc(hCtx, calculate, script, runtimeValues); }
    public EssCalcStatus essMainCalcFile(long hCtx, long hCtx2, String app, String cube, String file, boolean calculate,
            String rtsv, boolean b2) throws EssException, EssMAPIException {
        return OlapObjects.calcFile(hCtx, app, cube, file, calculate, rtsv);
    }
    public ArrayList essMainGetAuditData(long hCtx, EssAuditQuery query) throws EssException {
        return OlapObjects.getAuditData(hCtx, query);
    }
    public Serializable[] essMainGetObject(long hCtx, int type, String app, String cube, String name, Object file,
            boolean lock) throws EssException { return OlapObjects.getObject(hCtx, type, app, cube, name); }
    public byte[] essMainGetObjectInternal(long hCtx) throws EssException { return OlapObjects.getObjectInternal(hCtx); }
    public EssOlapFileObjectProperties[] essMainListObjects(long hCtx, int type, String app, String cube)
            throws EssException { return OlapObjects.listObjects(hCtx, type, app, cube); }
    public String[][] essMainListVariables(long hCtx, String server, String app, String cube)
            throws EssException { return OlapObjects.listVariables(hCtx, server, app, cube); }
    public EssCalcStatus essMainMdxFile(long hCtx, long hCtx2, String app, String cube, String file, String rtsv,
            long flags) throws EssException { return OlapObjects.mdxFile(hCtx, app, cube, file, rtsv); }
    public EssMemberProperties[] essOtlGetMembers(int hOutline, String[] names) throws EssException {
        return OlapObjects.getMembers(hOutline, names);
    }
    public void essOtlSetMemberInfo(int hOutline, long hMbr, EssMemberProperties props)
            throws EssException { OlapObjects.setMemberInfo(hOutline, hMbr, props); }
    public ArrayList getCalcRunTimeSubVarsEx(long hCtx, String app, String cube, String script, boolean isFile,
            String option) throws EssException {
        return OlapObjects.runtimeVariables(hCtx, app, cube, script, isFile, option);
    }
    public void openMaxlSession(String server, String user, String password, boolean isToken)
            throws EssException { OlapObjects.openMaxlSession(server, user, password, isToken); }
    public int openOutline(String server, String user, String password, boolean lock, String app, String cube,
            String cube2, boolean b1, boolean b2, boolean b3, boolean b4, Object o, boolean b5, boolean b6)
            throws EssException { return OlapObjects.openOutline(server, user, password, lock, app, cube); }
    public void restructureCube(int hOutline, String app, String cube, short option)
            throws EssException { OlapObjects.restructure(hOutline, app, cube); }
    public void writeOutline(int hOutline) throws EssException { OlapObjects.writeOutline(hOutline); }
}
