// Stand-in for the outside OLAP server API: outline queries on a member-selection handle.
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.metadata.EssOutlineProperties;
import com.ralnetia.api.metadata.EssVAValiditySet;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.outline.EssOtlSmartListInfo;

public final class EssOlapMetaDataService {
    private EssOlapMetaDataService() { }

    // Object[] results are positional, in the order that their callers read them
    public static Object[] essOtlQueryMembersByName(Object ctx, long h, String member, int type, int cols,
            String filter, String sort, String levelSpec, int start, int end) throws EssException {
        return OlapMetaData.queryMembersByName(ctx, h, member, type, cols, filter, sort, levelSpec, start, end);
    }
    public static Object[][] essOtlQueryMembersEx(Object ctx, long h, String fields, String[] selection, int[] types)
            throws EssException { return OlapMetaData.queryMembersEx(ctx, h, fields, selection, types); }
    public static Object[] essOtlQueryAttributes(Object ctx, long h, String member, short s1, short s2, short s3,
            String[] names, String s, EssVAValiditySet validity, short s4, int start, int end)
            throws EssException { return OlapMetaData.queryAttributes(ctx, h, member, names, s, start, end); }
    public static void essOtlFreeMembers(Object ctx, long h, long[] members) throws EssException {
        OlapMetaData.connection(ctx, h);     // member handles are member numbers: nothing to release
    }
    public static int essOtlGetAliasTableIndex(Object ctx, long h, String table) throws EssException {
        OlapCube c = OlapMetaData.cube(ctx, h);
        return java.util.Arrays.asList(c.getAliasTables()).indexOf(OlapMetaData.table(c, table));
    }
    public static String[] essOtlGetDimensionUserAttributes(Object ctx, long h, String[] dims, int[] counts)
            throws EssException { return OlapMetaData.dimensionUdas(ctx, h, dims); }
    public static String[] essOtlGetGenNames(Object ctx, long h, String dim) throws EssException {
        return OlapMetaData.layerNames(ctx, h, dim, false);
    }
    public static String[] essOtlGetLevelNames(Object ctx, long h, String dim) throws EssException {
        return OlapMetaData.layerNames(ctx, h, dim, true);
    }
    public static String essOtlGetMemberAlias(Object ctx, long h, long hMbr, String table)
            throws EssException, EssMAPIException { return OlapMetaData.alias(ctx, h, hMbr, table); }
    public static EssOutlineProperties essOtlGetOutlineInfo(Object ctx, long h) throws EssException {
        return OlapMetaData.outlineInfo(ctx, h);
    }
    /** The stand-in's cubes define no smart lists: every name asked for is unknown. */
    public static EssOtlSmartListInfo[] essOtlGetSmartlistInfoByName(Object ctx, long h, String[] names)
            throws EssException {
        OlapMetaData.cube(ctx, h);
        for (String n : names) {
            throw EssMainConnectionContext.error(OlapMetaData.ERR_NO_MEMBER, "Smart list " + n + " does not exist");
        }
        return new EssOtlSmartListInfo[0];
    }
    public static int[] essOtlQueryGenerationInfo(Object ctx, long h, String dim, int gen)
            throws EssException { return OlapMetaData.generationInfo(ctx, h, dim, gen); }
}
