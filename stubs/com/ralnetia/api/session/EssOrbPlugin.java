// Stand-in for the outside OLAP server API: base of the session plug-in (per-thread user locale, server calls).
package com.ralnetia.api.session;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.datasource.EssAuditQuery;
import com.ralnetia.api.datasource.EssCalcStatus;
import com.ralnetia.api.datasource.EssOlapFileObjectProperties;
import com.ralnetia.api.metadata.EssMemberProperties;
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

    // Outline editing, calc, objects, variables, audit: filled in by later steps.
    public void closeOutline(int hOutline, boolean unlock) throws EssException { }
    public EssCalcStatus essMainCalc(long hCtx, boolean calculate, String app, String cube, Object script)
            throws EssException { return null; }
    public EssCalcStatus essMainCalcFile(long hCtx, long hCtx2, String app, String cube, String file, boolean calculate,
            String rtsv, boolean b2) throws EssException, EssMAPIException { return null; }
    public ArrayList essMainGetAuditData(long hCtx, EssAuditQuery query) throws EssException {
        return new ArrayList();
    }
    public Serializable[] essMainGetObject(long hCtx, int type, String app, String cube, String name, Object file,
            boolean lock) throws EssException { return new Serializable[0]; }
    public byte[] essMainGetObjectInternal(long hCtx) throws EssException { return new byte[0]; }
    public EssOlapFileObjectProperties[] essMainListObjects(long hCtx, int type, String app, String cube)
            throws EssException { return new EssOlapFileObjectProperties[0]; }
    public String[][] essMainListVariables(long hCtx, String server, String app, String cube)
            throws EssException { return new String[0][]; }
    public EssCalcStatus essMainMdxFile(long hCtx, long hCtx2, String app, String cube, String file, String out,
            long flags) throws EssException { return null; }
    public EssMemberProperties[] essOtlGetMembers(int hOutline, String[] names) throws EssException {
        return new EssMemberProperties[0];
    }
    public void essOtlSetMemberInfo(int hOutline, long hMbr, EssMemberProperties props)
            throws EssException { }
    public ArrayList getCalcRunTimeSubVarsEx(long hCtx, String app, String cube, String script, boolean isFile,
            String option) throws EssException { return new ArrayList(); }
    public void openMaxlSession(String server, String user, String password, boolean isToken)
            throws EssException { }
    public int openOutline(String server, String app, String cube, boolean lock, String user, String password,
            String token, boolean b1, boolean b2, boolean b3, boolean b4, Object o, boolean b5, boolean b6)
            throws EssException { return 0; }
    public void restructureCube(int hOutline, String app, String cube, short option)
            throws EssException { }
    public void writeOutline(int hOutline) throws EssException { }
}
