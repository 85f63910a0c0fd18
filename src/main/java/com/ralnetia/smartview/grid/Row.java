/*
 * Row usage type with code 1 and name "row", holding an int value. The String constructor and
 * setter use Integer.parseInt, so non-numeric text throws NumberFormatException.
 */
package com.ralnetia.smartview.grid;

public class Row implements UsageType{
    private int value = 0;

    public Row(String val) {
        setValue(val);
    }
    public Row(int val) {
        setValue(val);
    }


    public void setValue(String val) {
        this.value = Integer.parseInt(val);
    }   
 
    public void setValue(int val) {
        this.value = val;
    }   

    public String getValue() {
        return String.valueOf(this.value);
    }

    public int getIntValue() {
        return this.value;
    }

    public short getType(){
        return 1;
    }

    public String getTypeString(){
        return "row";
    }
}
