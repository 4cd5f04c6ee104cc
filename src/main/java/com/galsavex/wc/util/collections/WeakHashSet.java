/*
 * Set backed by the keys of a private WeakHashMap; each element is stored mapped to TRUE, and
 * every operation delegates to the map.
 */
package com.galsavex.wc.util.collections;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Множество со слабыми ссылками на элементы (на основе WeakHashMap): элемент, на который больше
 * никто не ссылается, исчезает из множества.
 */
public class WeakHashSet<E> extends AbstractSet<E> {
	private final WeakHashMap<E, Boolean> map = new WeakHashMap<E, Boolean>();

	@Override
	public boolean add(E e) {
		// The stored value is never null, so a null result means the element was absent before.
		return map.put(e, Boolean.TRUE) == null;
	}

	@Override
	public boolean contains(Object o) {
		return map.containsKey(o);
	}

	@Override
	public boolean remove(Object o) {
		return map.remove(o) != null;
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	public Iterator<E> iterator() {
		return map.keySet().iterator();
	}

	@Override
	public int size() {
		return map.size();
	}
}
