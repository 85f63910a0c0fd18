// Stand-in for the outside OLAP server API: member type; here only its consolidation operators.
package com.ralnetia.api.metadata;

public interface IEssMember {
    /** Consolidation operator of a member (the usConsolidation value of a member record). */
    final class EEssConsolidationType {
        public static final EEssConsolidationType ADDITION = new EEssConsolidationType(0, "+");
        public static final EEssConsolidationType SUBTRACTION = new EEssConsolidationType(1, "-");
        public static final EEssConsolidationType MULTIPLICATION = new EEssConsolidationType(2, "*");
        public static final EEssConsolidationType DIVISION = new EEssConsolidationType(3, "/");
        public static final EEssConsolidationType PERCENT = new EEssConsolidationType(4, "%");
        public static final EEssConsolidationType IGNORE = new EEssConsolidationType(5, "~");
        public static final EEssConsolidationType NEVER = new EEssConsolidationType(6, "^");
        private static final EEssConsolidationType[] ALL = {ADDITION, SUBTRACTION, MULTIPLICATION, DIVISION, PERCENT,
                IGNORE, NEVER};

        private final int value;
        private final String name;

        private EEssConsolidationType(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public static EEssConsolidationType sm_fromInt(short v) {
            for (EEssConsolidationType t : ALL)
                if (t.value == v)
                    return t;
            throw new IllegalArgumentException("Unknown consolidation type " + v);
        }

        /** The type of an operator character such as '+' (for filling usConsolidation from the engine). */
        public static EEssConsolidationType sm_fromChar(char c) {
            for (EEssConsolidationType t : ALL)
                if (t.name.charAt(0) == c)
                    return t;
            throw new IllegalArgumentException("Unknown consolidation operator " + c);
        }

        public int intValue() { return value; }
        public String stringValue() { return name; }
        @Override public String toString() { return name; }
    }
}
