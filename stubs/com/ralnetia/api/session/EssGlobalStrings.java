// Stand-in for the outside OLAP server API: shared constants.
package com.ralnetia.api.session;

public class EssGlobalStrings {
    /** The empty argument list for messages without arguments. */
    public static final Object[] NOARGS = new Object[0];
}
