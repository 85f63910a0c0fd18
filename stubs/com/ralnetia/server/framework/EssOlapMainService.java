// Stand-in for the outside OLAP server API: main-API member information and cell drill-through report names.
package com.ralnetia.server.framework;

import com.ralnetia.api.base.EssException;
import com.ralnetia.services.olap.main.EssMAPIException;
import com.ralnetia.services.olap.main.EssMemberInfo;

public final class EssOlapMainService {
    private EssOlapMainService() { }

    public static EssMemberInfo GetMemberInfo(long h, String member) throws EssException, EssMAPIException {
        OlapMember m = OlapMetaData.member(EssMainConnectionContext.lookup(h).getActiveOlapCube(), member);
        return new EssMemberInfo(m.getName(), m.getDimensionIndex() + 1);
    }

    public static String[] GetCellDrillThruReports(long h, String[] members) throws EssException, EssMAPIException {
        return OlapObjects.urlDrillReports(h, members);
    }
}
