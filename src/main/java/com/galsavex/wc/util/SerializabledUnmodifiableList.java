/*
 * A read-only list backed by a private ArrayList copy. Only get and size are overridden, so
 * AbstractList's add, set and remove throw UnsupportedOperationException.
 */
package com.galsavex.wc.util;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

/**
 * Неизменяемый список, который всегда сериализуется (элементы копируются в ArrayList), в отличие
 * от Collections.unmodifiableList над несериализуемым списком.
 */
public class SerializabledUnmodifiableList<E> extends AbstractList<E> implements RandomAccess, Serializable {
	private static final long serialVersionUID = 3402563927361071536L;

	private final ArrayList<E> list;

	private SerializabledUnmodifiableList(List<? extends E> list) {
		// Because the elements are copied, later changes to the source list are not seen, and the
		// copy is what gets serialized.
		this.list = new ArrayList<E>(list);
	}

	/** Неизменяемая копия списка; такой же список возвращается как есть */
	@SuppressWarnings("unchecked")
	public static <T> List<T> unmodifiableList(List<? extends T> list) {
		// An existing instance is already an unmodifiable copy, so it is returned without copying
		// again.
		if (list instanceof SerializabledUnmodifiableList)
			return (List<T>) list;
		return new SerializabledUnmodifiableList<T>(list);
	}

	@Override
	public E get(int index) {
		return list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}
}
