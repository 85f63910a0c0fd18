/*
 * Holds eight suppression settings as strings, with a no-argument constructor that keeps the field
 * defaults and a copy constructor that duplicates another instance field by field.
 */
package com.ralnetia.smartview.grid;

public class Suppression {
    String zero = null;
    String invalid = null;
    /**
     * Only setting with a non-null default, so a new Suppression starts with missing set to "0"
     * and every other field null.
     */
    String missing = "0";
    String underscore = null;
    String error = null;
    String derived = null;
    String noaccess = null;
    String emptyBlocks =  null;
    
    public Suppression() {
        
    }
    
    /**
     * Copies all eight fields from s by reading them directly, which works because they are
     * package-private; a new field must be added here too, and a null s throws
     * NullPointerException.
     */
    public Suppression(Suppression s) {
        this.zero = s.zero;
        this.invalid = s.invalid;
        this.missing = s.missing;
        this.underscore = s.underscore;
        this.error = s.error;
        this.derived = s.derived;
        this.noaccess = s.noaccess;
        this.emptyBlocks = s.emptyBlocks;
    }


    public String getZero() {
        return zero;
    }

    public void setZero(String zero) {
        this.zero = zero;
    }

    public String getInvalid() {
        return invalid;
    }

    public void setInvalid(String invalid) {
        this.invalid = invalid;
    }

    public String getMissing() {
        return missing;
    }

    public void setMissing(String missing) {
        this.missing = missing;
    }

    public String getUnderscore() {
        return underscore;
    }

    public void setUnderscore(String underscore) {
        this.underscore = underscore;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getDerived() {
        return derived;
    }

    public void setDerived(String derived) {
        this.derived = derived;
    }

    public String getNoaccess() {
        return noaccess;
    }

    public void setNoaccess(String noaccess) {
        this.noaccess = noaccess;
    }

    public String getEmptyBlocks() {
        return emptyBlocks;
    }

    public void setEmptyBlocks(String emptyBlocks) {
        this.emptyBlocks = emptyBlocks;
    }
    
}
