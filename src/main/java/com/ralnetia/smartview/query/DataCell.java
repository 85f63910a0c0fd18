/*
 * Mutable bean for one cell's value, numeric type code and text attributes; every String field
 * starts null, type starts at 0, and setters store values without checks.
 */
package com.ralnetia.smartview.query;

/**
 * Value, type and attributes of one data cell, moved between grids by the asymmetric processors.
 */
public class DataCell {
    private String val;
    private short type;
    private String stat;
    private String text;
    private String enumeration;
    private String filter;
    private String format;

    public DataCell() {
    }

    /**
     * Each getter returns exactly what the matching setter stored, including null.
     */
    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    /**
     * Returns 0 when setType was never called, because a short field defaults to zero.
     */
    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public String getStat() {
        return stat;
    }

    public void setStat(String stat) {
        this.stat = stat;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getEnumeration() {
        return enumeration;
    }

    public void setEnumeration(String enumeration) {
        this.enumeration = enumeration;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
