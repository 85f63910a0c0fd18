/*
 * Collects the reply of a formula operation as plain strings: values, types, texts, status, enum
 * ids, formats, errors and a message. Every field starts as an empty string, so a getter returns
 * "" rather than null unless a caller sets null explicitly.
 */
package com.ralnetia.smartview.xml.vo;

public class FormulaOut {
    public FormulaOut() {
    }

    public void setVals(String val) {
        this.vals = val;
    }

    public String getVals() {
        return vals;
    }

    /**
     * Declared final, like the enum id accessors, so subclasses cannot override it.
     */
    public final void setTypes(String types) {
        this.types = types;
    }

    public final String getTypes() {
        return types;
    }

    public void setTxts(String txts) {
        this.txts = txts;
    }

    public String getTxts() {
        return txts;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public final void setEnumIds(String enumIds) {
        this.enumIds = enumIds;
    }

    public final String getEnumIds() {
        return enumIds;
    }

    public String getFormats() {
        return formats;
    }

    public void setFormats(String formats) {
        this.formats = formats;
    }

    public void setErrors(String errors) {
        this.errors = errors;
    }

    public String getErrors() {
        return errors;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

    /**
     * The empty defaults let a caller read a partly filled reply without null checks.
     */
    private String vals = "";
    private String types = "";
    private String txts = "";
    private String status = "";
    private String enumIds = "";
    private String formats = "";
    private String errors = "";
    private String message = "";
}
