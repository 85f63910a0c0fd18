// Stand-in for the outside OLAP server API: cube type; here only its access levels.
package com.ralnetia.api.datasource;

public interface IEssCube {
    /** Access levels of a user to a cube (ordered: a higher level includes the lower ones). */
    final class EEssCubeAccess {
        public static final EEssCubeAccess NONE = new EEssCubeAccess(0, "NONE");
        public static final EEssCubeAccess FILTER_ACCESS = new EEssCubeAccess(1, "FILTER_ACCESS");
        public static final EEssCubeAccess READ_CUBE_DATA = new EEssCubeAccess(2, "READ_CUBE_DATA");
        public static final EEssCubeAccess READ_WRITE_CUBE_DATA = new EEssCubeAccess(3, "READ_WRITE_CUBE_DATA");
        public static final EEssCubeAccess CALCULATE_CUBE_DATA = new EEssCubeAccess(4, "CALCULATE_CUBE_DATA");
        public static final EEssCubeAccess DESIGN_CUBE = new EEssCubeAccess(5, "DESIGN_CUBE");
        private static final EEssCubeAccess[] ALL = {NONE, FILTER_ACCESS, READ_CUBE_DATA, READ_WRITE_CUBE_DATA,
                CALCULATE_CUBE_DATA, DESIGN_CUBE};

        private final int value;
        private final String name;

        private EEssCubeAccess(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public static EEssCubeAccess sm_fromInt(int v) {
            for (EEssCubeAccess a : ALL)
                if (a.value == v)
                    return a;
            throw new IllegalArgumentException("Unknown cube access " + v);
        }

        public int intValue() { return value; }
        public String stringValue() { return name; }
        @Override public String toString() { return name; }
    }
}
