// Stand-in for the outside OLAP server API: an MDX query result (axes and cells).
package com.ralnetia.api.dataquery;

import com.ralnetia.api.base.EssException;

public interface IEssMdDataSet {
    /** getCellInfo bits. */
    int CELL_MISSING = 1, CELL_NOACCESS = 2, CELL_MEANINGLESS = 4, CELL_READONLY = 8, CELL_DYNAMIC_CALC = 16,
            CELL_CALCED_MEMBER = 32, CELL_DRILLTHROUGH = 64, CELL_URL_DRILLTHROUGH = 128;
    /** getCellType values. */
    int TYPE_DOUBLE = 0, TYPE_SMARTLIST = 1, TYPE_DATE = 2;

    /** [0] the slicer axis, then the query axes in their order: [1] columns, [2] rows, ... */
    IEssMdAxis[] getAllAxes() throws EssException;
    int getCellCount() throws EssException;
    int getCellInfo(int cell) throws EssException;
    int getCellType(int cell) throws EssException;
    char[] getCellValue(int cell) throws EssException;
    String getFormattedValue(int cell) throws EssException;
    String getSmartListName(int cell) throws EssException;
    boolean isCalcedMemberCell(int cell) throws EssException;
    boolean isDrillThrough(int cell) throws EssException;
    boolean isDynamicCalcCell(int cell) throws EssException;
    boolean isMeaninglessCell(int cell) throws EssException;
    boolean isMissingCell(int cell) throws EssException;
    boolean isNoAccessCell(int cell) throws EssException;
    boolean isReadOnlyCell(int cell) throws EssException;
    boolean isURLDrillThrough(int cell) throws EssException;
}
