/*
 * Hashtable that lowercases each key's toString() text in put and get, so "Key" and "KEY" reach
 * one entry; a null key throws.
 */
package com.ralnetia.smartview.util;

import java.util.Hashtable;

public class CaseInsensitiveMap<K, V> extends Hashtable<K,V>
{
	private static final long serialVersionUID = 7574190396971098352L;

	@SuppressWarnings("unchecked")
	public V put(K key, V value)
	{
		return super.put((K) key.toString().toLowerCase(), value);
	}
	
	public V get(Object key)
	{
		return super.get(key.toString().toLowerCase());
	}
}
