package com.ralnetia.smartview.grid;

/**
 * POV usage type, code 0. The value is the member name, kept as given.
 */
public class POV implements UsageType{
    private String value = null;

    public POV(String val) {
        setValue(val);
    }

    public void setValue(String val) {
        this.value = val;
    }

    public void setValue(int val) {
        this.value = String.valueOf(val);
    }

    public String getValue() {
        return this.value;
    }

    /**
     * Returns 0 when the member name is not a number.
     */
    public int getIntValue() {
        try {
            return Integer.parseInt(this.value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public short getType(){
        return POV;
    }

    public String getTypeString(){
        return "pov";
    }
}
