/*
 * Public-field holder returned by IProvider.getMemberInfo, with no behavior of its own.
 */
package com.ralnetia.smartview.provider;

import com.ralnetia.api.metadata.EssMemberProperties;

public class MemberInfo {
	public EssMemberProperties mbrProp;
    public String[] correspAliasTables;
    public String[][] attributesInfo;
    public short memberType;
}
