package com.ralnetia.smartview.xml.gl;

/**
 * A resource name in one language, read from an attribute element of a foldercontents document.
 */
public class LocalizedName {
    private String lang;
    private String name;

    public LocalizedName() {
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
