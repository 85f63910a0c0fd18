// Stand-in for the outside OLAP server API: outline-wide settings.
package com.ralnetia.api.metadata;

import java.io.Serializable;

public class EssOutlineProperties implements Serializable {
    private static final long serialVersionUID = 1L;
    public short outlineType;
    public int outlineNameType;
    public boolean caseSensitive;
    public boolean nonUniqueName;
    public boolean enableMemberType;
    public boolean varyingAttrs;
    public String[] aliasTables;

    public EssOutlineProperties() {
    }
}
