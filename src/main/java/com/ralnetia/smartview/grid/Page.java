/*
 * Page usage type with code 4 and name "page", holding an int value. setValue(String) parses with
 * Integer.parseInt, so non-numeric text throws NumberFormatException.
 */
package com.ralnetia.smartview.grid;

public class Page implements UsageType{
    private int value = 0;

    public Page(String val) {
        setValue(val);
    }
    public Page(int val) {
        setValue(val);
    }


    public void setValue(String val) {
        this.value = Integer.parseInt(val);
    }   
 
    public void setValue(int val) {
        this.value = val;
    }   

    /**
     * Returns the decimal text of the stored int.
     */
    public String getValue() {
        return String.valueOf(this.value);
    }

    public int getIntValue() {
        return this.value;
    }
    
    public short getType(){
        return 4;
    }
    
    public String getTypeString(){
        return "page";
    }    
}
