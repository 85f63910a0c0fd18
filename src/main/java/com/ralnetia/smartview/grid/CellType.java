package com.ralnetia.smartview.grid;

/**
 * Grid cell type codes plus a two-way mapping to the numeric Ralnetia cell types.
 */
public class CellType {

    public static final short MEMBER      = 0;
    public static final short LONG        = 1;
    public static final short DOUBLE      = 2;
    public static final short TEXT        = 3;
    public static final short ERROR       = 4;
    public static final short BLANK       = 7;
    public static final short EDITABLE_TEXT = 13;
    public static final short NOACCESS    = 2;
    public static final short SMARTLIST   = 24;
    public static final short DATE	  = 25;
    public static final short NONE = -1;

    public static final short NUMERIC_COMMENT = 20;

    //Types for double cells with formula.
    public static final short FORMULA             = 26;
    public static final short ZEROwFORMULA        = 27;
    public static final short DOUBLEwFORMULA      = 28;
    public static final short BLANKwFORMULA       = 29;
    public static final short STRINGwFORMULA      = 30;
    public static final short MISSINGwFORMULA     = 31;
    public static final short NOACCESSwFORMULA    = 32;
    public static final short STRINGEXwFORMULA    = 33;
    public static final short FORMULAEX           = 34;

    //link between Ralnetia cell type and SV shared grid cell type
    private static short[][] mapping = {
        {0, NONE},
        {1, TEXT},
        {2, LONG},
        {3, DOUBLE},
        {4, BLANK},
        {5, NONE},
        {6, ERROR},
        {7, DOUBLE},
        {8, DOUBLE},
        {9, DOUBLE},
        {10, MEMBER},
        {11, FORMULA},
        {12, ZEROwFORMULA},
        {13, DOUBLEwFORMULA},
        {14, BLANKwFORMULA},
        {15, STRINGwFORMULA},
        {16, MISSINGwFORMULA},
        {17, NOACCESSwFORMULA},
        {18, TEXT},
        {19, MEMBER},
        {20, STRINGEXwFORMULA},
        {21, FORMULAEX},
        {23, MEMBER},
        {24, SMARTLIST},
        {25, DATE},
    };

    /**
     * Linear search of the table. The same number means different things on each side:
     * getCellTypeOf(4) gives BLANK (7), while getCellTypeOf(7) gives DOUBLE (2). Unlisted types
     * such as 22 give -1.
     */
    public static final short getCellTypeOf(short essType) {
        // do search
        for (int i = 0; i < mapping.length; i++) {
            if (mapping[i][0] == essType) {
            	return mapping[i][1];
            }
        }

        return -1;
    }

    /**
     * Maps a grid cell type back to the Ralnetia cell type; editable text maps to 18.
     */
    public static final short getEssTypeOf(short cellType) {

        // EDITABLE_TEXT has no row in the table, so without this check it would fall through to 0.
        if (cellType == EDITABLE_TEXT) {
        	return 18;
        }

        // The first matching row wins, so DOUBLE maps back to 3 (not 7, 8 or 9), TEXT to 1 and
        // MEMBER to 10.
        for (int i = 0; i < mapping.length; i++) {
            if (mapping[i][1] == cellType) {
        	return (short) mapping[i][0];
        	}
        }

        // Unmapped grid types give 0, the same value NONE maps back to.
        return 0;
    }
}
