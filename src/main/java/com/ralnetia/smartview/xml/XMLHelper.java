/*
 * Static helpers for XML messages, each independent of the others. They split a delimited string
 * into an array, look up the first element with a given tag in a DOM document and read its text,
 * replace a literal substring, and build a flat XML element from alternating key and value
 * entries.
 */
package com.ralnetia.smartview.xml;

import com.ralnetia.smartview.util.EssLogger;

import java.util.Vector;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XML utility methods.
 */
public class XMLHelper
{
    /**
     * Null or empty input returns null. The separator must be non-empty, since its first character
     * is read outside the try. With "|", "a|b||c" becomes ["a","b","","c"] and "a|" becomes
     * ["a",""].
     */
    static public String[] convStrToStrArr(String splitString, String seperator, boolean trim)
    {   
        if (splitString == null)
        {
            return null;
        }   
        int len = splitString.length();
        if (len==0)
        {
            return null;
        }   
        //Get the number of | or seperator by counting the number of |'s in the string.
        int seperatorCount=1;
        // The array length is one more than the number of separator characters, so empty pieces
        // between adjacent separators keep their own slot.
        for (int i=0; i < len; i++)
        {
            if (splitString.charAt(i) == seperator.charAt(0))
            {
                seperatorCount++;
            }
                
        }
        String [] strArr = new String[seperatorCount];
        try 
        {
            int previousIndex=0;
            int currIndex = 0;
            int strArrIndex = 0;
            for (int i = 0; i <= seperatorCount-1; i++)
            {
                currIndex =  splitString.indexOf(seperator, previousIndex);  
                // Once no separator is left, the final piece runs to the end of the string.
                if (currIndex<0) {
                    currIndex = splitString.length(); // no more |'s, needed for last index
                }
                String temp = splitString.substring(previousIndex, currIndex);
                if (trim)
                {
                    strArr[strArrIndex] = temp.trim();
                } 
                else
                {
                    strArr[strArrIndex] = temp;
                }
                strArrIndex++;
                //move the index forward as we just got one of the string between the | members.
                previousIndex = currIndex+1; //move forward index starter to the next character.
            }
        }
        catch (Exception ignore)
        {
            // Any exception here is logged and the array is returned with the slots filled so far;
            // the rest stay null.
            EssLogger.writeException(ignore);
        }
        return strArr;
    }


    /**
     * Returns null when no element has the tag, "" when it has no children, and otherwise the
     * trimmed data of its first child. A first child that is not text or CDATA fails the cast and
     * is rethrown.
     */
    public static String getElementText( Document document, String element ) throws Exception
    {
        try{
            Element elemValue = getElement( document, element );

            if ( elemValue == null )
                return null;

            CharacterData dataElement = (CharacterData)elemValue.getFirstChild();

            if (dataElement == null)
                return "";

            return dataElement.getData().trim();
        }
        catch (Throwable t){
            // The rethrown exception carries only the original message, not its type or stack
            // trace.
            throw new Exception(t.getMessage());
        }
    }

    public static Element getElement( Document document, String element ) throws Exception
    {
        try{
            // item(0) yields null when no element matches, which getElementText reports as null.
            return (Element)(document.getElementsByTagName( element ).item(0));
        }
        catch (Throwable t){
            throw new Exception(t.getMessage());
        }
    }

    /**
     * Replaces non-overlapping matches from left to right, so replace("aaa", "aa", "b") gives
     * "ba". A null or empty s is returned unchanged, and an empty pattern is rejected.
     */
    public static String replace(String s, String pattern, String replacement){    
        if(s == null || s.length()==0)    
            return s;   
        if(pattern == null || pattern.length()==0)   
            throw new IllegalArgumentException();  

        int i = s.indexOf(pattern);    
        if(i<0)    
            return s;    

        StringBuffer sb = new StringBuffer(s.length());    

        int prev = 0;    
        for(; i>=0; i = s.indexOf(pattern, prev)){   
            sb.append(s.substring(prev, i));    
            sb.append(replacement);    
            prev = i + pattern.length();    
        }   
        sb.append(s.substring(prev));    
        return sb.toString(); 
    }

    /**
     * Entries alternate key, value. For tag "r" with ["a","1","b","2"], the result is
     * "<r><a>1</a><b>2</b></r>". An odd count makes the last get throw, and values are written
     * without escaping.
     */
    public static String createResponse(String tag, Vector keysAndValues){

        StringBuffer response = new StringBuffer();
        response.append("<");
        response.append(tag);
        response.append(">");

        for(int i = 0; i < keysAndValues.size(); i++){
            // The index advances twice per pass, once here and once in the loop header, to consume
            // one pair.
            String key = (String)keysAndValues.get(i++);
            String value = (String)keysAndValues.get(i);
            response.append("<");
            response.append(key);
            response.append(">");
            response.append(value);
            response.append("</");
            response.append(key);
            response.append(">");
        }
        response.append("</");
        response.append(tag);
        response.append(">");
        return response.toString();
    }
}
