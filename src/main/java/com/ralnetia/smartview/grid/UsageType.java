/*
 * Declares five usage codes, POV through PAGE numbered 0 to 4, and accessors for a value as string
 * or int.
 */
package com.ralnetia.smartview.grid;

public interface UsageType {
    short POV    = 0;
    short ROW    = 1;
    short COLUMN = 2;
    short FIELD  = 3;
    short PAGE   = 4;

    public void setValue(String value);

    public String getValue(); 
    
    public void setValue(int value); 
    
    public int getIntValue(); 
    
    public short getType();
    
    public String getTypeString();
}
