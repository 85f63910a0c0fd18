// Stand-in for the outside OLAP server API: a typed property value of an MDX result member.
package com.ralnetia.api.base;

public interface IEssValueAny {
    boolean getBoolean() throws EssException;
    long getLong() throws EssException;
    Object getObject() throws EssException;
    String getString() throws EssException;

    /** Property data types. */
    final class EEssDataType {
        public static final EEssDataType BOOLEAN = new EEssDataType(0, "BOOLEAN");
        public static final EEssDataType LONG = new EEssDataType(1, "LONG");
        public static final EEssDataType DOUBLE = new EEssDataType(2, "DOUBLE");
        public static final EEssDataType STRING = new EEssDataType(3, "STRING");
        public static final EEssDataType MEMBER = new EEssDataType(4, "MEMBER");
        private static final EEssDataType[] ALL = {BOOLEAN, LONG, DOUBLE, STRING, MEMBER};

        private final int value;
        private final String name;

        private EEssDataType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public static EEssDataType sm_fromInt(int v) {
            for (EEssDataType t : ALL)
                if (t.value == v)
                    return t;
            throw new IllegalArgumentException("Unknown data type " + v);
        }

        /** Type of a Java value. */
        public static EEssDataType sm_of(Object o) {
            if (o instanceof Boolean) return BOOLEAN;
            if (o instanceof Long || o instanceof Integer || o instanceof Short) return LONG;
            if (o instanceof Number) return DOUBLE;
            return STRING;
        }

        public int intValue() { return value; }
        public String stringValue() { return name; }
        @Override public String toString() { return name; }
    }

    /** Plain holder implementation. */
    final class Value implements IEssValueAny {
        private final Object value;
        public Value(Object value) { this.value = value; }
        public boolean getBoolean() {
            return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
        }
        public long getLong() {
            if (value instanceof Number) return ((Number) value).longValue();
            try {
                return value == null ? 0L : Long.parseLong(value.toString().trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        public Object getObject() { return value; }
        public String getString() { return value == null ? null : value.toString(); }
        public EEssDataType getDataType() { return EEssDataType.sm_of(value); }
        @Override public String toString() { return String.valueOf(value); }
    }
}
