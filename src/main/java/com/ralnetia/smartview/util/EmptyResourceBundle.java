/*
 * ResourceBundle with no entries: getKeys enumerates an empty Vector, and every lookup throws
 * MissingResourceException naming this class and the key, so callers fall back to their own
 * defaults.
 */
package com.ralnetia.smartview.util;

import java.util.Enumeration;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

public class EmptyResourceBundle extends ResourceBundle
{

    private Vector keys;

    public EmptyResourceBundle()
    {
        keys = new Vector();
    }

    public Enumeration getKeys()
    {
        return keys.elements();
    }

    public Object handleGetObject(String key)
        throws MissingResourceException
    {
        throw new MissingResourceException("", getClass().getName(), key);
    }
}
