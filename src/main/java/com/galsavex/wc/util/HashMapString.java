/*
 * Keeps a String-keyed map whose lookups ignore letter case, by storing every value under the
 * upper-cased key. A second map links each upper-cased key to the spelling last passed to put.
 * get, containsKey and remove upper-case their argument before using the inner map. keySet and
 * toString return that stored spelling. entrySet and values expose the inner map's own views, so
 * their keys are upper-cased.
 */
package com.galsavex.wc.util;

import java.io.Serializable;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * 
 * Чтобы превратить все строки в верхний регистр.
 *
 * @param <V> тип значений
 */
public class HashMapString<V> implements Map<String, V>, Serializable {
	private static final long serialVersionUID = 9190616206271955676L;
	/**
	 * Holds values by upper-cased key; mapKeys uses the same keys, and put, remove and clear
	 * update both maps.
	 */
	private Map<String, V> map;
	private Map<String, String> mapKeys;
	private Set<String> keys = new KeySet();

	public HashMapString() {
		map = new HashMap<String, V>();
		mapKeys = new HashMap<String, String>();
	}

	public HashMapString(int initialCapacity) {
		map = new HashMap<String, V>(initialCapacity);
		mapKeys = new HashMap<String, String>(initialCapacity);
	}

	/**
	 * @param linked true keeps the keys in the order they were put
	 */
	public HashMapString(boolean linked) {
		// With true, both maps keep the order in which each upper-cased key was first put, and the
		// key view iterates in that order.
		map = linked ? new LinkedHashMap<String, V>() : new HashMap<String, V>();
		mapKeys = linked ? new LinkedHashMap<String, String>() : new HashMap<String, String>();
	}

	@Override
	public void clear() {
		map.clear();
		mapKeys.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		// A null key stays null and is looked up as the inner map's null key; a non-String key
		// fails the cast.
		key = ((String) key) == null ? null : ((String) key).toUpperCase();
		return map.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return map.containsValue(value);
	}

	@Override
	public Set<java.util.Map.Entry<String, V>> entrySet() {
		return map.entrySet();
	}

	@Override
	public V get(Object key) {
		if (key == null) { return map.get(null); }
		return map.get(((String) key).toUpperCase());
	}

	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public Set<String> keySet() {
		return keys;
	}

	@Override
	public V put(String key, V value) {
		// Example: put("abc",1) then put("ABC",2) leaves one entry under "ABC" with value 2,
		// returns 1, and records "ABC" as the spelling.
		String uk = key == null ? null : key.toUpperCase();
		mapKeys.put(uk, key);
		return map.put(uk, value);
	}

	@Override
	public V remove(Object key) {
		key = ((String) key) == null ? null : ((String) key).toUpperCase();
		mapKeys.remove(key);
		return map.remove(key);
	}

	@Override
	public void putAll(Map<? extends String, ? extends V> arg0) {
		// Each key goes through put, so keys differing only in case collapse into one entry, and
		// the later one iterated wins.
		for (String key : arg0.keySet()) {
			put(key, arg0.get(key));
		}
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public Collection<V> values() {
		return map.values();
	}

	private class KeyIterator implements Iterator<String>, Serializable {
		private static final long serialVersionUID = 9190616206271952376L;
		private Iterator<String> it = map.keySet().iterator();
		private String s = null;
		private boolean noSuch = false;

		@Override
		public boolean hasNext() {
			return it.hasNext();
		}

		@Override
		public String next() {
			try {
				// Translates the upper-cased key back to its stored spelling and keeps it for
				// remove().
				return s = mapKeys.get(it.next());
			} catch (NoSuchElementException e) {
				noSuch = true;
				throw e;
			}
		}

		@Override
		public void remove() {
			if (s == null) { throw new IllegalStateException("s==null, call next()"); }
			if (noSuch) { throw new IllegalStateException("noSuch==true, hasNext() == false"); }
			it.remove();
			// Upper-casing the stored spelling gives back the key just removed from map, so
			// mapKeys loses the same entry.
			mapKeys.remove(s.toUpperCase());
		}
	}

	private class KeySet extends AbstractSet<String> implements Serializable {
		private static final long serialVersionUID = 9190616206271955612L;

		@Override
		public Iterator<String> iterator() {
			return new KeyIterator();
		}

		@Override
		public int size() {
			return map.size();
		}

		@Override
		public boolean contains(Object v) {
			return containsKey(v);
		}

		@Override
		public boolean remove(Object o) {
			// Goes through the outer remove so both maps drop the key.
			return HashMapString.this.remove(o) != null;
		}

		@Override
		public void clear() {
			HashMapString.this.clear();
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("{");
		String s = "";
		// Walks the key view, so printed keys show the stored spelling. put("Foo",1) prints
		// {Foo=1}.
		for (String key : keys) {
			sb.append(s);
			sb.append(key);
			sb.append('=');
			sb.append(get(key));
			s = ",";
		}
		sb.append('}');
		return sb.toString();
	}
}
