/*
 * Holds the display and retrieval options for a grid, mostly as string codes with defaults set on
 * the fields. Apart from setEnableMeaningless, each setter just stores its argument and each
 * getter returns the field, so the class checks no codes. Fields without a default, such as the
 * suppression settings, formulas, alias tables and the row and column limits, stay null until set.
 * zoomIn gets its own ZoomIn for each instance.
 */
package com.ralnetia.smartview.grid;

public class Preference {
    /**
     * A shared string value "2" for includeDescriptionInLabel; the instance field itself defaults
     * to "0".
     */
    public static String INCLUDE_DESCRIPTION_IN_LABEL_DESCRIPTIONONLY = "2";

    /**
     * Fields have package access, so other classes in this package can read and write them without
     * the accessors. The defaults written here apply to each new Preference.
     */
    RowSuppression rowSuppress = null;
    ColSuppression colSuppress = null;
    String cellText = "1";
    String itemDetails = "0";
    String offline = "0";
    /**
     * Each Preference gets its own ZoomIn, so changing one instance's zoom options leaves another
     * unchanged unless setZoomIn makes them share an object.
     */
    ZoomIn zoomIn = new ZoomIn();
    String navigate = "1";
    String includeSelect = "0";
    String repeatMemberLabels = "0";
    String withinSelectedGroup = "0";
    String removeUnSelectedGroup = "0";
    String indent = "3";
    String includeDescriptionInLabel="0";
    String missingLabelText = "#Missing";
    String noAccessText = "#No Access";
    String aliasTableName = "";
    //Tracks the aliastables that have been set
    String[] aliasTables = null;
    /**
     * Kept apart from aliasTableName: setAliasTableName leaves it untouched, so it changes only
     * through setPrevAliasTableName or direct field access.
     */
    String prevAliasTableName = "";
    String numFormat = "0";
    String povToolbar = "0";
    String childMember = "0";
    /**
     * Null until set, and kept as strings with no parsing or range check in this class.
     */
    String maxRows = null;
    String maxCols = null;
    FormulaRetention formulas = null;
    /**
     * Starts at "1" and is paired with systemDefaultForEnableMngless, which stays true until
     * setEnableMeaningless runs.
     */
    private String enableMeaningless = "1";
    private boolean systemDefaultForEnableMngless = true;
    String useExpenseType = "0";

    public RowSuppression getRowSuppress() {
        return rowSuppress;
    }
    public void setRowSuppress(RowSuppression rowSuppress) {
        this.rowSuppress = rowSuppress;
    }
    public ColSuppression getColSuppress() {
        return colSuppress;
    }
    public void setColSuppress(ColSuppression colSuppress) {
        this.colSuppress = colSuppress;
    }
    public String getCellText() {
        return cellText;
    }
    public void setCellText(String cellText) {
        this.cellText = cellText;
    }
    public String getItemDetails() {
        return itemDetails;
    }
    public void setItemDetails(String itemDetails) {
        this.itemDetails = itemDetails;
    }
    public String getOffline() {
        return offline;
    }
    public void setOffline(String offline) {
        this.offline = offline;
    }
    public ZoomIn getZoomIn() {
        return zoomIn;
    }
    public void setZoomIn(ZoomIn zoomIn) {
        this.zoomIn = zoomIn;
    }
    public String getNavigate() {
        return navigate;
    }
    public void setNavigate(String navigate) {
        this.navigate = navigate;
    }
    public String getIncludeSelect() {
        return includeSelect;
    }
    public void setIncludeSelect(String includeSelect) {
        this.includeSelect = includeSelect;
    }
    public String getRepeatMemberLabels() {
        return repeatMemberLabels;
    }
    public void setRepeatMemberLabels(String repeatMemberLabels) {
        this.repeatMemberLabels = repeatMemberLabels;
    }
    public String getWithinSelectedGroup() {
        return withinSelectedGroup;
    }
    public void setWithinSelectedGroup(String withinSelectedGroup) {
        this.withinSelectedGroup = withinSelectedGroup;
    }
    public String getRemoveUnSelectedGroup() {
        return removeUnSelectedGroup;
    }
    public void setRemoveUnSelectedGroup(String removeUnSelectedGroup) {
        this.removeUnSelectedGroup = removeUnSelectedGroup;
    }
    public String getIncludeDescriptionInLabel() {
        return includeDescriptionInLabel;
    }
    public void setIncludeDescriptionInLabel(String includeDescriptionInLabel) {
        this.includeDescriptionInLabel = includeDescriptionInLabel;
    }
    public String getMissingLabelText() {
        return missingLabelText;
    }
    public void setMissingLabelText(String missingLabelText) {
        this.missingLabelText = missingLabelText;
    }
    public String getNoAccessText() {
        return noAccessText;
    }
    public void setNoAccessText(String noAccessText) {
        this.noAccessText = noAccessText;
    }
    public void setAliasTableName(String aliasTableName) {
        this.aliasTableName = aliasTableName;
    }
    public String getAliasTableName() {
        return aliasTableName;
    }
    public String getIndent() {
        return indent;
    }
    public void setIndent(String indent) {
        this.indent = indent;
    }
    public String getPrevAliasTableName() {
        return prevAliasTableName;
    }
    public void setPrevAliasTableName(String prevAliasTableName) {
        this.prevAliasTableName = prevAliasTableName;
    }
    public String getNumFormat() {
        return numFormat;
    }
    public void setNumFormat(String numFormat) {
        this.numFormat = numFormat;
    }
    public String getPovToolbar() {
        return povToolbar;
    }
    public void setPovToolbar(String povToolbar) {
        this.povToolbar = povToolbar;
    }
    public String getChildMember() {
        return childMember;
    }
    public void setChildMember(String childMember) {
        this.childMember = childMember;
    }
    /**
     * Returns the stored array itself, not a copy.
     */
    public String[] getAliasTables() {
        return aliasTables;
    }
    public void setAliasTables(String[] aliasTables) {
        this.aliasTables = aliasTables;
    }
    public String getMaxRows() {
        return maxRows;
    }
    public void setMaxRows(String maxRows) {
        this.maxRows = maxRows;
    }
    public String getMaxCols() {
        return maxCols;
    }
    public void setMaxCols(String maxCols) {
        this.maxCols = maxCols;
    }

    public FormulaRetention getFormulas() {
        return formulas;
    }

    public void setFormulas(FormulaRetention formulas) {
        this.formulas = formulas;
    }
    /**
     * @return the enableMeaningless
     */
    public String getEnableMeaningless()
    {
        return enableMeaningless;
    }
    /**
     * @param enableMeaningless the enableMeaningless to set
     */
    public void setEnableMeaningless(String enableMeaningless)
    {
        // Any call, even one passing "1", marks the value as set by a caller, so
        // isSystemDefaultForEnableMngless turns false. Nothing in this class sets the flag back to
        // true.
        systemDefaultForEnableMngless = false;
        this.enableMeaningless = enableMeaningless;
    }
    
    /**
     * True only while setEnableMeaningless has never been called on this instance, which separates
     * the built-in "1" from an explicit choice.
     */
    public boolean isSystemDefaultForEnableMngless()
    {
      return systemDefaultForEnableMngless;
    }
    
    /**
     * @return the useExpenseType
     */
    public String getUseExpenseType()
    {
        return useExpenseType;
    }

    /**
     * @param useExpenseType the useExpenseType to set
     */
    public void setUseExpenseType(String useExpenseType)
    {
        this.useExpenseType = useExpenseType;
    }
}
