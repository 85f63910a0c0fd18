package com.ralnetia.smartview.util;

import java.util.Hashtable;

/**
 * Keys are lowercased with toString() in put and get only. A null key throws NullPointerException.
 */
public class CaseInsensitiveMap<V> extends Hashtable<String,V>
{
	private static final long serialVersionUID = 7574190396971098352L;

	public V put(String key, V value)
	{
		return super.put(key.toString().toLowerCase(), value);
	}
	
	public V get(Object key)
	{
		return super.get(key.toString().toLowerCase());
	}
}
