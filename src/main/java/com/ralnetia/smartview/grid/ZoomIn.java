package com.ralnetia.smartview.grid;

/**
 * Represents the options for a single ZoomIn.
 * 
 */
public class ZoomIn {
    /**
     * These are the mode strings; setMode does not check its argument against them. DESCENDENTS
     * keeps its spelling as it stands.
     */
    public static final String TOP = "top";
    public static final String BOTTOM = "bottom";
    public static final String CHILDREN = "children";
    public static final String DESCENDENTS = "descendents";
    public static final String BASE = "base";

    /**
     * Both stay null until their setters are called.
     */
    String ancestor = null;
    String mode = null;

    /**
     * Empty ctor.
     */
    public ZoomIn() {}

    /**
     * Returns the name of the ancestor
     * @return The name of an ancestor.
     */
    public String getAncestor() {
        return ancestor;
    }

    /**
     * Sets the name of the ancestor.
     * @param ancestor The member to use as an ancestor.
     */
    public void setAncestor(String ancestor) {
        this.ancestor = ancestor;
    }

    /**
     * Returns the ZoomIn mode.
     * @return the ZoomIn mode.
     */
    public String getMode() {
        return mode;
    }

    /**
     * Sets the ZoomIn mode.
     * @param mode The ZoomIn mode.
     */
    public void setMode(String mode) {
        this.mode = mode;
    }

}
