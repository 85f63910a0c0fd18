// Stand-in for the outside OLAP server API: an MDX result held in memory (axes, tuples, cells).
package com.ralnetia.api.dataquery;

import com.ralnetia.api.base.EssException;
import com.ralnetia.api.base.IEssValueAny;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EssMdDataSet implements IEssMdDataSet, Serializable {
    private static final long serialVersionUID = 1L;

    private Axis[] axes = new Axis[0];
    private String[] values = new String[0];      // null = no value (missing)
    private String[] formatted = new String[0];
    private int[] types = new int[0];
    private int[] infos = new int[0];
    private String[] smartLists = new String[0];
    private int[] colorCodes;

    public EssMdDataSet() {
    }

    public EssMdDataSet(Axis[] axes, int cellCount) {
        setAxes(axes);
        setCellCount(cellCount);
    }

    /** Copies the state of result, which must be an EssMdDataSet (null gives an empty result). */
    public void init(Serializable result) throws EssException {
        if (result == null) {
            setAxes(new Axis[0]);
            setCellCount(0);
            return;
        }
        if (!(result instanceof EssMdDataSet))
            throw new EssException("Unexpected MDX result type " + result.getClass().getName());
        EssMdDataSet o = (EssMdDataSet) result;
        axes = o.axes.clone();
        values = o.values.clone();
        formatted = o.formatted.clone();
        types = o.types.clone();
        infos = o.infos.clone();
        smartLists = o.smartLists.clone();
        colorCodes = o.colorCodes == null ? null : o.colorCodes.clone();
    }

    // ---- filling (for the code that builds results) ----
    public void setAxes(Axis[] axes) { this.axes = axes == null ? new Axis[0] : axes; }

    public void setCellCount(int n) {
        values = new String[n];
        formatted = new String[n];
        types = new int[n];
        infos = new int[n];
        smartLists = new String[n];
        for (int i = 0; i < n; i++)
            infos[i] = CELL_MISSING;
    }

    /** Sets a cell: value null = missing; info gets the CELL_* flags (CELL_MISSING is set for a null value). */
    public void setCell(int cell, String value, String formattedValue, int type, int info, String smartListName) {
        values[cell] = value;
        formatted[cell] = formattedValue;
        types[cell] = type;
        infos[cell] = value == null ? (info | CELL_MISSING) : (info & ~CELL_MISSING);
        smartLists[cell] = smartListName;
    }

    /** The stand-in answers every cell property, whatever the mask. */
    public void setCellProperties(int mask) { }

    /** Per-cell color codes (an int[] with one entry per cell), kept in the cell attributes' high bits. */
    public void updateColorCodeInfo(Serializable codes) {
        if (codes instanceof int[])
            colorCodes = ((int[]) codes).clone();
    }

    /** Per-cell attribute flags (CELL_*), with any color code shifted into bits 16 and up. */
    public int[] getAllCellAttributes() throws EssException {
        int[] r = infos.clone();
        if (colorCodes != null)
            for (int i = 0; i < r.length && i < colorCodes.length; i++)
                r[i] |= colorCodes[i] << 16;
        return r;
    }

    /** For each cell: names of the slicer members, then the column tuple, then the row tuple. */
    public String[][] getMemberCombination() {
        Axis cols = null, rows = null;
        for (Axis a : axes) {
            if (a.slicer) continue;
            if (cols == null) cols = a;
            else if (rows == null) rows = a;
        }
        List<String> slicer = new ArrayList<>();
        for (Axis a : axes)
            if (a.slicer && a.tuples.size() > 0)
                for (Member m : a.tuples.get(0))
                    slicer.add(m.name);
        int nc = cols == null ? 1 : Math.max(1, cols.tuples.size());
        String[][] r = new String[values.length][];
        for (int i = 0; i < values.length; i++) {
            List<String> l = new ArrayList<>(slicer);
            if (cols != null && i % nc < cols.tuples.size())
                for (Member m : cols.tuples.get(i % nc))
                    l.add(m.name);
            if (rows != null && i / nc < rows.tuples.size())
                for (Member m : rows.tuples.get(i / nc))
                    l.add(m.name);
            r[i] = l.toArray(new String[0]);
        }
        return r;
    }

    // ---- IEssMdDataSet ----
    public IEssMdAxis[] getAllAxes() { return axes.clone(); }
    public int getCellCount() { return values.length; }
    public int getCellInfo(int cell) { return infos[cell]; }
    public int getCellType(int cell) { return types[cell]; }
    public char[] getCellValue(int cell) { return values[cell] == null ? new char[0] : values[cell].toCharArray(); }
    public String getFormattedValue(int cell) { return formatted[cell]; }
    public String getSmartListName(int cell) { return smartLists[cell]; }
    public boolean isCalcedMemberCell(int cell) { return (infos[cell] & CELL_CALCED_MEMBER) != 0; }
    public boolean isDrillThrough(int cell) { return (infos[cell] & CELL_DRILLTHROUGH) != 0; }
    public boolean isDynamicCalcCell(int cell) { return (infos[cell] & CELL_DYNAMIC_CALC) != 0; }
    public boolean isMeaninglessCell(int cell) { return (infos[cell] & CELL_MEANINGLESS) != 0; }
    public boolean isMissingCell(int cell) { return (infos[cell] & CELL_MISSING) != 0; }
    public boolean isNoAccessCell(int cell) { return (infos[cell] & CELL_NOACCESS) != 0; }
    public boolean isReadOnlyCell(int cell) { return (infos[cell] & CELL_READONLY) != 0; }
    public boolean isURLDrillThrough(int cell) { return (infos[cell] & CELL_URL_DRILLTHROUGH) != 0; }

    /** An axis: dimension header members and tuples (one member per dimension). One cluster holds all tuples. */
    public static class Axis implements IEssMdAxis, IEssMdCluster, Serializable {
        private static final long serialVersionUID = 1L;
        final Member[] dims;
        final List<Member[]> tuples = new ArrayList<>();
        final boolean slicer;

        public Axis(Member[] dims, boolean slicer) {
            this.dims = dims;
            this.slicer = slicer;
        }

        public void addTuple(Member[] tuple) {
            if (tuple.length != dims.length)
                throw new IllegalArgumentException("tuple needs " + dims.length + " members");
            tuples.add(tuple);
        }

        public IEssMdCluster[] getAllClusters() { return tuples.isEmpty() ? new IEssMdCluster[0] : new IEssMdCluster[] {this}; }
        public IEssMdMember[] getAllDimensions() { return dims.clone(); }
        public int getDimensionCount() { return dims.length; }
        public boolean isSlicerAxis() { return slicer; }
        public int getTupleCount() { return tuples.size(); }
        public IEssMdMember[] getAllTupleMembers(int tuple) { return tuples.get(tuple).clone(); }

        public IEssMdMember[] getAllDimensionMembers(int dim) {
            IEssMdMember[] r = new IEssMdMember[tuples.size()];
            for (int t = 0; t < r.length; t++)
                r[t] = tuples.get(t)[dim];
            return r;
        }
    }

    /** A result member: name, dimension, drill-through flag and ordered properties. */
    public static class Member implements IEssMdMember, Serializable {
        private static final long serialVersionUID = 1L;
        final String name;
        final String dimension;
        final boolean drillThrough;
        final Map<String, Object> props = new LinkedHashMap<>();

        public Member(String name, String dimension, boolean drillThrough) {
            this.name = name;
            this.dimension = dimension;
            this.drillThrough = drillThrough;
        }

        public Member setProperty(String prop, Object value) {
            props.put(prop, value);
            return this;
        }

        public int getCountProperties() { return props.size(); }
        public IEssMdDimension getDimension() { return () -> dimension; }
        public boolean isDrillThrough() { return drillThrough; }
        public String getName() { return name; }
        public String[] getPropertyNames() { return props.keySet().toArray(new String[0]); }

        public IEssValueAny.EEssDataType[] getPropertyDataTypes() {
            IEssValueAny.EEssDataType[] r = new IEssValueAny.EEssDataType[props.size()];
            int i = 0;
            for (Object v : props.values())
                r[i++] = IEssValueAny.EEssDataType.sm_of(v);
            return r;
        }

        public IEssValueAny getPropertyValueAny(int index) {
            return new IEssValueAny.Value(new ArrayList<>(props.values()).get(index));
        }

        public IEssValueAny getPropertyValueAny(String prop) {
            for (Map.Entry<String, Object> e : props.entrySet())
                if (e.getKey().equalsIgnoreCase(prop))
                    return new IEssValueAny.Value(e.getValue());
            return null;
        }
    }
}
