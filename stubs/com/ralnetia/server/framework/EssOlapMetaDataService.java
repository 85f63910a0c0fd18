// Stand-in for the outside OLAP server API: outline queries on a member-selection handle.
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssOutlineProperties;
import com.ralnetia.api.metadata.EssVAValiditySet;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.outline.EssOtlSmartListInfo;

public final class EssOlapMetaDataService {
    private EssOlapMetaDataService() { }

    // filled in by the metadata steps; Object[] results are positional (see host-api.md §3)
    public static Object[] essOtlQueryMembersByName(Object ctx, long h, String member, int type, int cols,
            String filter, String sort, String levelSpec, int start, int end) throws EssException {
        return new Object[] { new long[0], null, 0 };
    }
    public static Object[][] essOtlQueryMembersEx(Object ctx, long h, String fields, String[] selection, int[] types)
            throws EssException { return new Object[0][]; }
    public static Object[] essOtlQueryAttributes(Object ctx, long h, String member, short s1, short s2, short s3,
            String[] names, String s, EssVAValiditySet validity, short s4, int start, int end)
            throws EssException { return new Object[] { new long[0], null, null, 0 }; }
    public static void essOtlFreeMembers(Object ctx, long h, long[] members) throws EssException { }
    public static int essOtlGetAliasTableIndex(Object ctx, long h, String table) throws EssException {
        return -1;
    }
    public static String[] essOtlGetDimensionUserAttributes(Object ctx, long h, String[] dims, int[] counts)
            throws EssException { return new String[0]; }
    public static String[] essOtlGetGenNames(Object ctx, long h, String dim) throws EssException {
        return new String[0];
    }
    public static String[] essOtlGetLevelNames(Object ctx, long h, String dim) throws EssException {
        return new String[0];
    }
    public static String essOtlGetMemberAlias(Object ctx, long h, long hMbr, String table)
            throws EssException, EssMAPIException { return null; }
    public static EssOutlineProperties essOtlGetOutlineInfo(Object ctx, long h) throws EssException {
        return null;
    }
    public static EssOtlSmartListInfo[] essOtlGetSmartlistInfoByName(Object ctx, long h, String[] names)
            throws EssException { return new EssOtlSmartListInfo[0]; }
    public static int[] essOtlQueryGenerationInfo(Object ctx, long h, String dim, int gen)
            throws EssException { return new int[0]; }
}
