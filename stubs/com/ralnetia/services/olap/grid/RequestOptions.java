// Stand-in for the outside OLAP server API: request options; only the nested DrillLevel (zoom-in level) is used.
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class RequestOptions {

    /** Zoom-in level (enum-like), each with a distinct short code. */
    public static final class DrillLevel implements Serializable {
        // DEFAULT zooms like NEXTLEVEL (children) but is a constant of its own.
        public static final DrillLevel DEFAULT = new DrillLevel((short) 0, "DEFAULT");
        public static final DrillLevel NEXTLEVEL = new DrillLevel((short) 1, "NEXTLEVEL");
        public static final DrillLevel ALLLEVELS = new DrillLevel((short) 2, "ALLLEVELS");
        public static final DrillLevel BOTTOMLEVEL = new DrillLevel((short) 3, "BOTTOMLEVEL");
        public static final DrillLevel SIBLINGLEVEL = new DrillLevel((short) 4, "SIBLINGLEVEL");
        public static final DrillLevel SAMELEVEL = new DrillLevel((short) 5, "SAMELEVEL");
        public static final DrillLevel SAMEGENERATION = new DrillLevel((short) 6, "SAMEGENERATION");
        public static final DrillLevel CALCLEVEL = new DrillLevel((short) 7, "CALCLEVEL");
        public static final DrillLevel PARENTLEVEL = new DrillLevel((short) 8, "PARENTLEVEL");
        public static final DrillLevel TOPLEVEL = new DrillLevel((short) 9, "TOPLEVEL");

        private static final DrillLevel[] ALL = { DEFAULT, NEXTLEVEL, ALLLEVELS, BOTTOMLEVEL, SIBLINGLEVEL,
            SAMELEVEL, SAMEGENERATION, CALCLEVEL, PARENTLEVEL, TOPLEVEL };

        private final short value;
        private final String name;

        private DrillLevel(short value, String name) {
            this.value = value;
            this.name = name;
        }

        public short getValue() {
            return value;
        }

        /** The level with this code; unknown codes give DEFAULT. */
        public static DrillLevel createFromValue(short value) {
            for (DrillLevel d : ALL) {
                if (d.value == value) {
                    return d;
                }
            }
            return DEFAULT;
        }

        public static DrillLevel[] values() {
            return ALL.clone();
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
