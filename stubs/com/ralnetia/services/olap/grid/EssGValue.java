// Stand-in for the outside OLAP server API: one grid cell (value, data type code, attribute bits, display extras).
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class EssGValue implements Serializable {
    /** Shared empty cell; its value is the empty text (callers read blank cells' text). */
    public static final EssGValue BLANK = new Shared(0L, "", EssDatatype.BLANK);
    /** Shared meaningless data cell; attributes carry the meaningless status bits. */
    public static final EssGValue MEANINGLESS = new Shared(0x10000001L, null, EssDatatype.MEANINGLESS);

    /** The shared constants cannot be changed: their setters do nothing. */
    private static final class Shared extends EssGValue {
        Shared(long attributes, Serializable value, EssDatatype type) {
            super(attributes, value, (short) type.getValue());
        }

        @Override public void setValue(Serializable value) { }
        @Override public void setAttributesValue(int attributes) { }
        @Override public void setMissing(boolean missing) { }
        @Override public void setFormattedData(String formattedData) { }
        @Override public void setSmartListObjName(String smartListObjName) { }
        @Override public void setDimId(int dimId) { }
        @Override public void setDimName(String dimName) { }
    }

    private Serializable value;
    private short cellType;
    private int attributes;
    private boolean missing;
    private String formattedData;
    private String smartListObjName;
    private int dimId = -1;
    private String dimName;

    /** A cell without value: only BLANK, MISSING, DELETE and MEANINGLESS can be built this way. */
    public EssGValue(EssDatatype type) throws InstantiationException {
        if (type == null) {
            throw new InstantiationException("EssGValue: null data type");
        }
        if (type != EssDatatype.BLANK && type != EssDatatype.MISSING && type != EssDatatype.DELETE
                && type != EssDatatype.MEANINGLESS) {
            throw new InstantiationException("EssGValue: data type " + type + " needs a value");
        }
        init(0, null, type);
    }

    public EssGValue(String value, EssDatatype type) {
        init(0, value, type);
    }

    public EssGValue(CellAttributeType.DataCellAttribute attribute, Serializable value, EssDatatype type) {
        init(attribute == null ? 0 : attribute.getValue(), value, type);
    }

    public EssGValue(CellAttributeType.DataCellAttribute attribute, String value, EssDatatype type, boolean isMissing) {
        init(attribute == null ? 0 : attribute.getValue(), value, type);
        this.missing = this.missing || isMissing;
    }

    /** Cell from raw parts: attribute bits, value and the numeric cell type code (see EssDatatype). */
    public EssGValue(long attributes, Serializable value, short cellType) {
        this.attributes = (int) attributes;
        this.value = value;
        this.cellType = cellType;
        this.missing = cellType == EssDatatype.MISSING.getValue();
    }

    private void init(int attributes, Serializable value, EssDatatype type) {
        if (type == null) {
            throw new IllegalArgumentException("EssGValue: null data type");
        }
        this.attributes = attributes;
        this.value = value;
        this.cellType = (short) type.getValue();
        this.missing = type == EssDatatype.MISSING;
    }

    public Serializable getValue() {
        return value;
    }

    public void setValue(Serializable value) {
        this.value = value;
    }

    /** The numeric cell type code; equals getValue() of the EssDatatype it was built with. */
    public short getCellTypebyValue() {
        return cellType;
    }

    /** The data type constant for the cell type code, or null for codes without a constant. */
    public EssDatatype getDatatype() {
        return EssDatatype.createFromValue(cellType);
    }

    public int getAttributesValue() {
        return attributes;
    }

    public void setAttributesValue(int attributes) {
        this.attributes = attributes;
    }

    public boolean isMissing() {
        return missing;
    }

    public void setMissing(boolean missing) {
        this.missing = missing;
    }

    public String getFormattedData() {
        return formattedData;
    }

    public void setFormattedData(String formattedData) {
        this.formattedData = formattedData;
    }

    public String getSmartListObjName() {
        return smartListObjName;
    }

    public void setSmartListObjName(String smartListObjName) {
        this.smartListObjName = smartListObjName;
    }

    public void setDimId(int dimId) {
        this.dimId = dimId;
    }

    public String getDimName() {
        return dimName;
    }

    public void setDimName(String dimName) {
        this.dimName = dimName;
    }

    @Override
    public String toString() {
        EssDatatype t = getDatatype();
        return (t != null ? t.toString() : String.valueOf(cellType)) + (missing ? "(missing)" : "") + ":" + value;
    }
}
