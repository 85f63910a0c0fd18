/*
 * Plain holder for one varying attribute: its name plus two arrays, the dimension names and their
 * types, each null until set and stored by reference as passed.
 */
package com.ralnetia.smartview.grid;

/**
 * A varying attribute with its associated independent dimensions and their types.
 */
public class VADimsWithType {
    private String varAttrName;
    /**
     * Matched with type by position; nothing here checks that the two arrays have the same length.
     */
    private String[] vaDims;
    private String[] type;

    public VADimsWithType() {
    }

    public void setVarAttrNAme(String name) {
        this.varAttrName = name;
    }

    public String getVarAttrNAme() {
        return varAttrName;
    }

    public void setVADims(String[] dims) {
        this.vaDims = dims;
    }

    public String[] getVADims() {
        return vaDims;
    }

    public void setType(String[] type) {
        this.type = type;
    }

    public String[] getType() {
        return type;
    }
}
