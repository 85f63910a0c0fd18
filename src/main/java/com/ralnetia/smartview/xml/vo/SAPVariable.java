/*
 * Holds the description of one variable of an application and database: identity strings, an
 * ordinal, several short type codes, a data type with a maximum character length, a reference
 * dimension and hierarchy, low and high defaults with their captions, and a description. The
 * constructor sets every field to null or zero, the same values Java would assign anyway. Each
 * setter stores its argument unchanged, with no validation or range check, and the short codes are
 * kept as raw numbers with no meaning attached in this class.
 */
package com.ralnetia.smartview.xml.vo;

public class SAPVariable
{

    public SAPVariable()
    {
        appName = null;
        dbName = null;
        name = null;
        caption = null;
        UID = null;
        ordinal = 0;
        type = 0;
        dataType = null;
        charMaxLength = 0;
        processingType = 0;
        selectionType = 0;
        entryType = 0;
        referenceDim = null;
        referenceHierarchy = null;
        defaultLow = null;
        defaultLowCaption = null;
        defaultHigh = null;
        defaultHighCaption = null;
        description = null;
    }

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getCaption()
    {
        return caption;
    }

    public void setCaption(String caption)
    {
        this.caption = caption;
    }

    public int getCharMaxLength()
    {
        return charMaxLength;
    }

    public void setCharMaxLength(int charMaxLength)
    {
        this.charMaxLength = charMaxLength;
    }

    public String getDataType()
    {
        return dataType;
    }

    public void setDataType(String dataType)
    {
        this.dataType = dataType;
    }

    public String getDbName()
    {
        return dbName;
    }

    public void setDbName(String dbName)
    {
        this.dbName = dbName;
    }

    public Object getDefaultHigh()
    {
        return defaultHigh;
    }

    public void setDefaultHigh(Object defaultHigh)
    {
        this.defaultHigh = defaultHigh;
    }

    public String getDefaultHighCaption()
    {
        return defaultHighCaption;
    }

    public void setDefaultHighCaption(String defaultHighCaption)
    {
        this.defaultHighCaption = defaultHighCaption;
    }

    public Object getDefaultLow()
    {
        return defaultLow;
    }

    public void setDefaultLow(Object defaultLow)
    {
        this.defaultLow = defaultLow;
    }

    public String getDefaultLowCaption()
    {
        return defaultLowCaption;
    }

    public void setDefaultLowCaption(String defaultLowCaption)
    {
        this.defaultLowCaption = defaultLowCaption;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public short getEntryType()
    {
        return entryType;
    }

    /**
     * Negative or otherwise unexpected codes are stored as given; the same holds for the other
     * short setters.
     */
    public void setEntryType(short entryType)
    {
        this.entryType = entryType;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getOrdinal()
    {
        return ordinal;
    }

    public void setOrdinal(int ordinal)
    {
        this.ordinal = ordinal;
    }

    public short getProcessingType()
    {
        return processingType;
    }

    public void setProcessingType(short processingType)
    {
        this.processingType = processingType;
    }

    public String getReferenceDim()
    {
        return referenceDim;
    }

    public void setReferenceDim(String referenceDim)
    {
        this.referenceDim = referenceDim;
    }

    public String getReferenceHierarchy()
    {
        return referenceHierarchy;
    }

    public void setReferenceHierarchy(String referenceHierarchy)
    {
        this.referenceHierarchy = referenceHierarchy;
    }

    public short getSelectionType()
    {
        return selectionType;
    }

    public void setSelectionType(short selectionType)
    {
        this.selectionType = selectionType;
    }

    public short getType()
    {
        return type;
    }

    public void setType(short type)
    {
        this.type = type;
    }

    public String getUID()
    {
        return UID;
    }

    /**
     * The property is exposed as getUID and setUID, while the parameter here is lower case.
     */
    public void setUID(String uid)
    {
        UID = uid;
    }

    private String appName;
    private String dbName;
    private String name;
    private String caption;
    /**
     * Null until setUID runs, like the other identity strings.
     */
    private String UID;
    /**
     * Defaults to 0, so an unset ordinal cannot be told apart from a real ordinal of 0.
     */
    private int ordinal;
    /**
     * type, processingType, selectionType and entryType are shorts, so callers passing int values
     * must cast them, and values above 32767 cannot be stored.
     */
    private short type;
    private String dataType;
    /**
     * Zero until set, which is also what a caller sees when no length was supplied.
     */
    private int charMaxLength;
    private short processingType;
    private short selectionType;
    private short entryType;
    /**
     * referenceDim and referenceHierarchy are both null until set.
     */
    private String referenceDim;
    private String referenceHierarchy;
    /**
     * defaultLow and defaultHigh are typed Object and may hold any kind of value, so readers must
     * check or cast them before use; each one has a separate caption string.
     */
    private Object defaultLow;
    private String defaultLowCaption;
    private Object defaultHigh;
    private String defaultHighCaption;
    private String description;
}
