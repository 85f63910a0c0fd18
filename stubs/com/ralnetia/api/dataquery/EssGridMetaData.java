// Stand-in for the outside OLAP server API: where each dimension of a grid sits (row, column or POV).
package com.ralnetia.api.dataquery;

import java.io.Serializable;

public class EssGridMetaData implements Serializable {
    private static final long serialVersionUID = 1L;
    /** locType values. */
    public static final int LOC_POV = 1, LOC_ROW = 2, LOC_COLUMN = 3;

    public EssGridDimInfo[] dimList;

    public EssGridMetaData() {
        this(new EssGridDimInfo[0]);
    }

    public EssGridMetaData(EssGridDimInfo[] dimList) {
        this.dimList = dimList;
    }

    public static class EssGridDimInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        public String dimName;
        public int locType;
        public long rowLocation;
        public long colLocation;

        public EssGridDimInfo() {
        }

        public EssGridDimInfo(String dimName, int locType, long rowLocation, long colLocation) {
            this.dimName = dimName;
            this.locType = locType;
            this.rowLocation = rowLocation;
            this.colLocation = colLocation;
        }
    }
}
