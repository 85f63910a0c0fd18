package com.ralnetia.smartview.grid;

import com.ralnetia.services.olap.outline.EssOtlSmartListInfo;
import com.ralnetia.smartview.util.SvUtil;

/**
 * Represents a SmartList enumeration.
 */
public class SmartListEnumeration {
    
    /**
     * Name of the SmartList
     */
    private String smartListName = null;
    /**
     * Missing text
     */
    private String missingText;
    /** 
     * Out of range text
     */
    private String outOfRangeText;
    /**
     * List of enumeration IDs.
     */
    private String[] enumIds;
    /**
     * List of corresponding enumeration texts.
     */
    private String[] enumTxts;

    /**
     * Simple ctor: Nothing.
     */
    public SmartListEnumeration() {}
    
    /**
     * Creates an enumeration with data from an outline.
     * @param slInfo
     */
    SmartListEnumeration(EssOtlSmartListInfo slInfo) {
        // This constructor is package-private and copies the name, the missing text and the
        // out-of-range text from the outline info.
        this.smartListName = slInfo.getName();
        this.missingText    = slInfo.getMissingName();
        this.outOfRangeText = slInfo.getOutOfRangeName();

        // IDs become decimal strings, so 42 is stored as "42". The texts are taken as they are,
        // and their length is not checked against the IDs.
        long[] ids = slInfo.getIDs();
        this.enumIds= new String[ids.length];
        for (int i=0 ; i < ids.length ; i++) {
            enumIds[i] = "" + ids[i];
        }
        this.enumTxts = slInfo.getTexts();
    }

    /**
     * Returns the name of the SmartList.
     * 
     * @return Name of the SmartList.
     */
    public String getSmartListName() {
        return smartListName;
    }
    
    /**
     * Set the name of the SmartList.
     * @param smartListName Name of the smartlist.
     */
    public void setSmartListName(String smartListName) {
        this.smartListName = smartListName;
    }
    
    /**
     * Returns a String array containing enumeration IDs.
     * 
     * @return EEnumeration Ids.
     */
    public String[] getEnumIds() {
        // The stored array is returned, not a copy.
        return enumIds;
    }
    
    /**
     * Sets a String array containing enumeration Ids.
     * @param enumIds
     */
    public void setEnumIds(String[] enumIds) {
        this.enumIds = enumIds;
    }
        
    /**
     * Returns a String array containing enumeration texts.
     * 
     * @return EEnumeration texts.
     */
    public String[] getEnumTxts() {
        return enumTxts;
    }
    
    /**
     * Sets a String array containing enumeration texts.
     * @param enumTxts
     */
    public void setEnumTxts(String[] enumTxts) {
        this.enumTxts = enumTxts;
    }
    
    /**
     * Gets the text to be used for missing enumeration Ids.
     * @return missingText.
     */
    public String getMissingText() {
        return missingText;
    }

    /**
     * Sets the text to be used for missing enumeration Ids.
     * @param missingText
     */
    public void setMissingText(String missingText) {
        this.missingText = missingText;
    }
    
    /**
     * Gets the text to be used for out-of-range enumeration Ids.
     * @return outOfRangeText.
     */
    public String getOutOfRangeText() {
        return outOfRangeText;
    }

    /**
     * Sets the text to be used for out-of-range enumeration Ids.
     * @param outOfRangeText
     */
    public void setOutOfRangeText(String outOfRangeText) {
        this.outOfRangeText = outOfRangeText;
    }

    /**
     * Sets the list of enumeration Ids as a comma
     * delimited array.
     */
    public void setEnumIds(String str) {
        // A null or empty string keeps the earlier IDs. Anything else is split by SvUtil.getList
        // and replaces them.
        if (str != null && str.length() > 0) {
            setEnumIds((String[])SvUtil.getList(str).toArray(new String[0]));
        }
    }
    
    /**
     * Sets the list of enumeration texts as a comma
     * delimited array.
     * @param str Input str
     */
    public void setEnumTxts(String str) {
        // A null or empty string keeps the earlier texts. Anything else is split by SvUtil.getList
        // and replaces them.
        if (str != null && str.length() > 0) {
            setEnumTxts((String[])SvUtil.getList(str).toArray(new String[0]));
        }
    }
}
