/*
 * Wraps a backing java.util.List as an SQL element, so an argument or value list can sit in the
 * SQL model and also be used as an ordinary List. The List methods here forward to the list held
 * in values, so that list's own rules, such as index bounds and whether it can grow, apply
 * unchanged. clone deep-copies the elements, and toString renders them as a parenthesised,
 * comma-separated list. equals and hashCode depend only on the backing list's contents.
 */
package com.galsavex.wc.sqlmodel.elements;

import com.galsavex.wc.sqlmodel.SQLNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SQLList<E> extends SQLElement implements List<E> {
	private static final long serialVersionUID = -8907498189773649074L;

	/**
	 * Each constructor sets this to a non-null list, but setValues can replace it at any time, and
	 * every forwarding method reads it afresh.
	 */
	private List<E> values;

	/**
	 * initLength is only the starting capacity of the new ArrayList; the list itself starts empty.
	 */
	public SQLList(int initLength) {
		this.elementID = 10;

		setValues(new ArrayList<E>(initLength));
	}

	public SQLList() {
		this(3);
	}

	/**
	 * A non-null list is stored as is, not copied, so later changes by the caller show through
	 * this SQLList. Null yields a new empty list, which replaces the one this() created.
	 */
	public SQLList(List<E> list) {
		this();

		if (list == null)
			setValues(new ArrayList<E>());
		else
			setValues(list);
	}

	public void add(int index, E element) {
		getValues().add(index, element);
	}

	public boolean add(E o) {
		return getValues().add(o);
	}

	public boolean addAll(Collection<? extends E> c) {
		return getValues().addAll(c);
	}

	public boolean addAll(int index, Collection<? extends E> c) {
		return getValues().addAll(index, c);
	}

	public void clear() {
		getValues().clear();
	}

	public boolean contains(Object o) {
		return getValues().contains(o);
	}

	public boolean containsAll(Collection<?> c) {
		return getValues().containsAll(c);
	}

	public E get(int index) {
		return getValues().get(index);
	}

	public int indexOf(Object o) {
		return getValues().indexOf(o);
	}

	public boolean isEmpty() {
		return getValues().isEmpty();
	}

	public Iterator<E> iterator() {
		return getValues().iterator();
	}

	public int lastIndexOf(Object o) {
		return getValues().lastIndexOf(o);
	}

	public ListIterator<E> listIterator() {
		return getValues().listIterator();
	}

	public ListIterator<E> listIterator(int index) {
		return getValues().listIterator(index);
	}

	public E remove(int index) {
		return getValues().remove(index);
	}

	public boolean remove(Object o) {
		return getValues().remove(o);
	}

	public boolean removeAll(Collection<?> c) {
		return getValues().removeAll(c);
	}

	public boolean retainAll(Collection<?> c) {
		return getValues().retainAll(c);
	}

	public E set(int index, E element) {
		return getValues().set(index, element);
	}

	public int size() {
		return getValues().size();
	}

	/**
	 * The result is a view backed by this list, so changes made through it change this SQLList
	 * too.
	 */
	public List<E> subList(int fromIndex, int toIndex) {
		return getValues().subList(fromIndex, toIndex);
	}

	public Object[] toArray() {
		return getValues().toArray();
	}

	public <T> T[] toArray(T[] a) {
		return getValues().toArray(a);
	}

	public SQLElement clone() throws CloneNotSupportedException {
		SQLList list = (SQLList) super.clone();
		int len = 0;

		// deep copy: every element is cloned as an SQLNode
		if (getValues() != null) {
			len = getValues().size();

			list.setValues(new ArrayList(len));

			for (int i = 0; i < len; ++i) {
				// Each element must be a non-null SQLNode: any other type throws
				// ClassCastException and null throws NullPointerException. The copy gets a fresh
				// ArrayList, so later edits to either list leave the other alone.
				list.getValues().add(((SQLNode) getValues().get(i)).clone());
			}
		}

		return list;
	}

	public String toString() {
		// Values a, b and c render as "(a,b,c)" and an empty list as "()". space holds "" before
		// the first item and "," after it, so no separator leads or trails.
		int len = getValues().size();
		StringBuffer buffer = new StringBuffer();

		buffer.append('(');

		String space = "";
		for (int i = 0; i < len; ++i) {
			buffer.append(space).append(getValues().get(i).toString());
			space = ",";
		}

		buffer.append(')');
		return buffer.toString();
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (!(o instanceof SQLList)) {
			return false;
		}

		SQLList list = (SQLList) o;

		// Two SQLLists are equal when their backing lists hold equal elements in the same order,
		// whatever list classes sit behind them; two null backing lists also count as equal.
		return getValues() != null ? getValues().equals(list.getValues())
				: list.getValues() == null;
	}

	public int hashCode() {
		int result = 0;

		// Uses the backing list's hash, so lists that are equal under equals hash alike.
		result = getValues() != null ? getValues().hashCode() : 0;

		return result;
	}

	public List<E> getValues() {
		return this.values;
	}

	public void setValues(List<E> values) {
		this.values = values;
	}
}
