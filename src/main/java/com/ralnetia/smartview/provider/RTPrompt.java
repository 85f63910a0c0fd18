package com.ralnetia.smartview.provider;

/**
 * A run-time prompt of a business rule: its name and the value to use.
 */
public class RTPrompt {
    private String name;
    private String val;

    public RTPrompt() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
