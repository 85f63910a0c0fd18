// Stand-in for the outside OLAP server API: dimension type; here only its storage types.
package com.ralnetia.api.metadata;

public interface IEssDimension {
    /** Storage type of a dimension (the usStorage value of a dimension record). */
    final class EEssDimensionStorageType {
        public static final EEssDimensionStorageType DENSE = new EEssDimensionStorageType(0, "Dense");
        public static final EEssDimensionStorageType SPARSE = new EEssDimensionStorageType(1, "Sparse");
        private static final EEssDimensionStorageType[] ALL = {DENSE, SPARSE};

        private final int value;
        private final String name;

        private EEssDimensionStorageType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public static EEssDimensionStorageType sm_fromInt(short v) {
            for (EEssDimensionStorageType t : ALL)
                if (t.value == v)
                    return t;
            throw new IllegalArgumentException("Unknown dimension storage type " + v);
        }

        public int intValue() { return value; }
        public String stringValue() { return name; }
        @Override public String toString() { return name; }
    }
}
