package com.ralnetia.smartview.xml.vo;

/**
 * GetDescriptions answer: member names and descriptions by position, and "dim#member" entries for
 * the members that could not be resolved.
 */
public class DescriptionOut
{

    public DescriptionOut(String[] members, String[] descriptions, String[] metadataErrors)
    {
        this.members = members;
        this.descriptions = descriptions;
        this.metadataErrors = metadataErrors;
    }

    public String[] getMembers()
    {
        return members;
    }

    public String[] getDescriptions()
    {
        return descriptions;
    }

    public String[] getMetadataErrors()
    {
        return metadataErrors;
    }

    private String members[];
    private String descriptions[];
    private String metadataErrors[];
}
