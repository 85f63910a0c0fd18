// Stand-in for the outside OLAP server API: retrieval options of a grid; each getter returns what its setter stored.
package com.ralnetia.services.olap.grid;

import java.io.Serializable;

public class EssGGridOption implements Serializable {
    private Boolean aliasNames = Boolean.FALSE;
    private String aliasTable = "Default";
    private Boolean colorCode = Boolean.FALSE;
    private Boolean dataLess = Boolean.FALSE;
    private Boolean displayUnknownMbrs = Boolean.TRUE;
    private RequestOptions.DrillLevel drillLevel = RequestOptions.DrillLevel.DEFAULT;
    private Boolean drillThruURL = Boolean.FALSE;
    private Boolean emptyGridError = Boolean.FALSE;
    private Boolean formulaFill = Boolean.FALSE;
    private Boolean formulaKAROnly = Boolean.FALSE;
    private Boolean formulas = Boolean.FALSE;
    private Boolean formulaZoom = Boolean.FALSE;
    private boolean gridMetaData;
    private Boolean includeSelection = Boolean.TRUE;
    private Short indent = Short.valueOf((short) 3);
    private Boolean latest = Boolean.FALSE;
    private String latestMember = "";
    private Boolean meaningless = Boolean.FALSE;
    private Boolean processMissing = Boolean.FALSE;
    private Boolean repeatMemberNames = Boolean.TRUE;
    private Boolean selGroup = Boolean.FALSE;
    private Boolean selOnly = Boolean.FALSE;
    private boolean singleMbrPov;
    private Boolean spanHybridAnalysis = Boolean.FALSE;
    private Boolean supressMissing = Boolean.FALSE;
    private Boolean supressUnderscore = Boolean.FALSE;
    private Boolean supressZeros = Boolean.FALSE;
    private Boolean useBothForRowDims = Boolean.FALSE;
    private Boolean useExpenseType = Boolean.FALSE;
    private Perspective[] perspectives;
    private boolean systemDefaultForEnableMngless;

    public EssGGridOption() {
    }

    /** A varying-attribute perspective: attribute name, null-member flag and the member list text. */
    public class Perspective implements Serializable {
        private final String name;
        private final short nullMember;
        private final Object members;

        public Perspective(String name, short nullMember, Object members) {
            this.name = name;
            this.nullMember = nullMember;
            this.members = members;
        }

        public String getName() {
            return name;
        }

        public Object getMembers() {
            return members;
        }

        @Override
        public String toString() {
            return name + "/" + nullMember + "/" + members;
        }
    }

    private static boolean b(Boolean v) {
        return v != null && v.booleanValue();
    }

    public boolean getOptionAliasNames() { return b(aliasNames); }
    public void setOptionAliasNames(Boolean v) { aliasNames = v; }
    public String getOptionAliasTable() { return aliasTable; }
    public void setOptionAliasTable(String v) { aliasTable = v; }
    public Boolean isOptionColorCode() { return colorCode; }
    public void setOptionColorCode(Boolean v) { colorCode = v; }
    public Boolean getOptionDataLess() { return dataLess; }
    public void setOptionDataLess(Boolean v) { dataLess = v; }
    public Boolean getOptionDisplayUnknownMbrs() { return displayUnknownMbrs; }
    public void setOptionDisplayUnknownMbrs(Boolean v) { displayUnknownMbrs = v; }
    public RequestOptions.DrillLevel getOptionDrillLevel() { return drillLevel; }
    public void setOptionDrillLevel(RequestOptions.DrillLevel v) { drillLevel = v; }
    public void setOptionDrillThruURL(Boolean v) { drillThruURL = v; }
    public Boolean getOptionEmptyGridError() { return emptyGridError; }
    public void setOptionEmptyGridError(Boolean v) { emptyGridError = v; }
    public Boolean getOptionFormulaFill() { return formulaFill; }
    public void setOptionFormulaFill(Boolean v) { formulaFill = v; }
    public Boolean getOptionFormulaKAROnly() { return formulaKAROnly; }
    public void setOptionFormulaKAROnly(Boolean v) { formulaKAROnly = v; }
    public Boolean getOptionFormulas() { return formulas; }
    public void setOptionFormulas(Boolean v) { formulas = v; }
    public Boolean getOptionFormulaZoom() { return formulaZoom; }
    public void setOptionFormulaZoom(Boolean v) { formulaZoom = v; }
    public boolean getOptionGridMetaData() { return gridMetaData; }
    public void setOptionGridMetaData(boolean v) { gridMetaData = v; }
    public Boolean getOptionIncludeSelection() { return includeSelection; }
    public void setOptionIncludeSelection(Boolean v) { includeSelection = v; }
    public Short getOptionIndent() { return indent; }
    public void setOptionIndent(Short v) { indent = v; }
    public void setOptionLatest(Boolean v) { latest = v; }
    public void setOptionLatestMember(String v) { latestMember = v; }
    public boolean isOptionMeaningless() { return b(meaningless); }
    public void setOptionMeaningless(Boolean v) { meaningless = v; }
    public Boolean isOptionProcessMissing() { return processMissing; }
    public void setOptionProcessMissing(Boolean v) { processMissing = v; }
    public Boolean getOptionRepeatMemberNames() { return repeatMemberNames; }
    public void setOptionRepeatMemberNames(Boolean v) { repeatMemberNames = v; }
    public Boolean getOptionSelGroup() { return selGroup; }
    public void setOptionSelGroup(Boolean v) { selGroup = v; }
    public Boolean getOptionSelOnly() { return selOnly; }
    public void setOptionSelOnly(Boolean v) { selOnly = v; }
    public boolean getOptionSingleMbrPov() { return singleMbrPov; }
    public void setOptionSingleMbrPov(boolean v) { singleMbrPov = v; }
    public void setOptionSpanHybridAnalysis(Boolean v) { spanHybridAnalysis = v; }
    public Boolean getOptionSupressMissing() { return supressMissing; }
    public void setOptionSupressMissing(Boolean v) { supressMissing = v; }
    public Boolean getOptionSupressUnderscore() { return supressUnderscore; }
    public void setOptionSupressUnderscore(Boolean v) { supressUnderscore = v; }
    public Boolean getOptionSupressZeros() { return supressZeros; }
    public void setOptionSupressZeros(Boolean v) { supressZeros = v; }
    public Boolean getOptionUseBothForRowDims() { return useBothForRowDims; }
    public void setOptionUseBothForRowDims(Boolean v) { useBothForRowDims = v; }
    public Boolean getOptionUseExpenseType() { return useExpenseType; }
    public void setOptionUseExpenseType(Boolean v) { useExpenseType = v; }
    public Perspective[] getPerspectives() { return perspectives; }
    public void setPerspectives(Perspective[] v) { perspectives = v; }
    public boolean isSystemDefaultForEnableMngless() { return systemDefaultForEnableMngless; }
    public void setSystemDefaultForEnableMngless(boolean v) { systemDefaultForEnableMngless = v; }
}
