// Stand-in for the outside OLAP server API: cell attribute types; only the nested DataCellAttribute is used.
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class CellAttributeType {

    /** Read/write attribute of a data cell; getValue() is the attribute bit stored in an EssGValue. */
    public static final class DataCellAttribute implements Serializable {
        public static final DataCellAttribute CA_READWRITE = new DataCellAttribute(0, "CA_READWRITE");
        public static final DataCellAttribute CA_READONLY = new DataCellAttribute(1, "CA_READONLY");

        private final int value;
        private final String name;

        private DataCellAttribute(int value, String name) {
            this.value = value;
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
