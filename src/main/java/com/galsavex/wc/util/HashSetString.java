/*
 * A Set of Strings that upper-cases every element it stores and every probe it receives, so
 * membership ignores case and iteration yields upper-case values. Adding or removing null throws
 * NullPointerException, while contains(null) returns false.
 */
package com.galsavex.wc.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Чтобы преобразовать все значения во множестве в верхний регистр.
 *
 */
public class HashSetString implements Set<String>, Serializable {
	/**
	 * Holds only upper-cased strings.
	 */
	private Set<String> set = new HashSet<String>();

	public HashSetString() {
		super();
	}

	/** Создание множества из элементов коллекции */
	public HashSetString(Collection<? extends String> c) {
		super();
		addAll(c);
	}

	/** Создание множества из элементов массива */
	public HashSetString(String... a) {
		super();
		for (String s : a) {
			add(s);
		}
	}

	@Override
	public boolean add(String e) {
		// add("abc") followed by add("ABC") returns false the second time.
		return set.add(e.toUpperCase());
	}

	@Override
	public boolean addAll(Collection<? extends String> c) {
		boolean ret = false;
		for (String e : c) {
			// add is called before the "or", so every element is added even after ret becomes
			// true.
			ret = add(e) || ret;
		}
		return ret;
	}

	@Override
	public void clear() {
		set.clear();
	}

	@Override
	public boolean contains(Object o) {
		String s = (String) o;
		// A non-String argument throws ClassCastException.
		return s != null && set.contains(s.toUpperCase());
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		for (String s : (Collection<String>) c) {
			// A null element in c throws NullPointerException.
			if (!set.contains(s.toUpperCase())) { return false; }
		}
		return true;
	}

	@Override
	public boolean equals(Object o) {
		// Compares the stored upper-case values, so this set built from "abc" equals a plain set
		// {"ABC"} but not {"abc"}.
		return set.equals(o);
	}

	@Override
	public int hashCode() {
		return set.hashCode();
	}

	@Override
	public boolean isEmpty() {
		return set.isEmpty();
	}

	@Override
	public Iterator<String> iterator() {
		// The inner set's iterator; its remove changes this set directly.
		return set.iterator();
	}

	@Override
	public boolean remove(Object o) {
		return set.remove(((String) o).toUpperCase());
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean ret = false;
		for (String e : (Collection<String>) c) {
			ret = set.remove(e.toUpperCase()) || ret;
		}
		return ret;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		Set<String> upper = new HashSet<String>();
		for (Object e : c) {
			// Non-String and null elements are skipped, so they can keep nothing.
			if (e instanceof String) { upper.add(((String) e).toUpperCase()); }
		}
		return set.retainAll(upper);
	}

	@Override
	public int size() {
		return set.size();
	}

	@Override
	public Object[] toArray() {
		return set.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return set.toArray(a);
	}
}
