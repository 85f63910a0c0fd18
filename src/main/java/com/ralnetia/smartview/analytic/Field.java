package com.ralnetia.smartview.analytic;

import com.ralnetia.smartview.grid.UsageType;

/**
 * Field usage type, code 3. The value is kept as given.
 */
public class Field implements UsageType {
    private String value = null;

    public Field(String val) {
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
     * Returns 0 when the value is not a number.
     */
    public int getIntValue() {
        try {
            return Integer.parseInt(this.value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public short getType() {
        return FIELD;
    }

    public String getTypeString() {
        return "field";
    }
}
