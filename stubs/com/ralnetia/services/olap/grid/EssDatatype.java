// Stand-in for the outside OLAP server API: grid cell data types (enum-like, each with a distinct int code).
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public final class EssDatatype implements Serializable {
    // Codes follow the server cell type numbers the own code maps in grid.CellType:
    // 1 text, 2 long, 3 double, 4 blank, 7 missing (a double cell without value), 9 delete marker,
    // 10 member, 18 editable text, 23 member with key ("key"MBR-KEY-SEP"name"), 24 smart list, 25 date,
    // 26 meaningless (reported by the own code as a double cell with status 0x10000001).
    public static final EssDatatype STRING = new EssDatatype(1, "STRING");
    public static final EssDatatype LONG = new EssDatatype(2, "LONG");
    public static final EssDatatype DOUBLE = new EssDatatype(3, "DOUBLE");
    public static final EssDatatype BLANK = new EssDatatype(4, "BLANK");
    public static final EssDatatype MISSING = new EssDatatype(7, "MISSING");
    public static final EssDatatype DELETE = new EssDatatype(9, "DELETE");
    public static final EssDatatype MEMBER = new EssDatatype(10, "MEMBER");
    public static final EssDatatype STRINGEX = new EssDatatype(18, "STRINGEX");
    public static final EssDatatype MEMBERwKEY = new EssDatatype(23, "MEMBERwKEY");
    public static final EssDatatype SMARTLIST = new EssDatatype(24, "SMARTLIST");
    public static final EssDatatype DATE = new EssDatatype(25, "DATE");
    public static final EssDatatype MEANINGLESS = new EssDatatype(26, "MEANINGLESS");

    private static final EssDatatype[] ALL = {
        STRING, LONG, DOUBLE, BLANK, MISSING, DELETE, MEMBER, STRINGEX, MEMBERwKEY, SMARTLIST, DATE, MEANINGLESS };

    private final int value;
    private final String name;

    private EssDatatype(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    /** The constant with this code, or null if none has it. */
    public static EssDatatype createFromValue(int value) {
        for (EssDatatype t : ALL) {
            if (t.value == value) {
                return t;
            }
        }
        return null;
    }

    public static EssDatatype[] values() {
        return ALL.clone();
    }

    @Override
    public String toString() {
        return name;
    }
}
