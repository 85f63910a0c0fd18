package com.ralnetia.smartview.xml.vo;

import java.util.Base64;

/**
 * Linked reporting object. The file content is held as bytes; setFileBase64/getFileBase64 give
 * the same content as base64 text. Every field is null until set.
 */
public class LRO
{

    public LRO()
    {
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public String getModified()
    {
        return modified;
    }

    public void setModified(String modified)
    {
        this.modified = modified;
    }

    public byte[] getFile()
    {
        return file;
    }

    public void setFile(byte[] file)
    {
        this.file = file;
    }

    public String getFileBase64()
    {
        return file == null ? null : Base64.getEncoder().encodeToString(file);
    }

    /**
     * Line breaks and other non-base64 characters in the text are skipped; null or empty text
     * clears the file.
     */
    public void setFileBase64(String text)
    {
        if (text == null || text.trim().length() == 0)
            file = null;
        else
            file = Base64.getMimeDecoder().decode(text.trim());
    }

    private String id;
    private String type;
    private String name;
    private String description;
    private String user;
    private String modified;
    private byte[] file;
}
