/*
 * A stack kept in an ArrayList whose last element is the top, so push and pop both work at the end
 * of the list.
 */
package com.galsavex.wc.util;

import java.util.ArrayList;
import java.util.EmptyStackException;

/**
 * Несинхронизированный стек (в отличие от java.util.Stack). Вершина - последний добавленный
 * элемент.
 */
public class WCStack<T> {
	private final ArrayList<T> list = new ArrayList<T>();

	public T push(T item) {
		list.add(item);
		return item;
	}

	/**
	 * @throws EmptyStackException если стек пуст
	 */
	public T pop() {
		if (list.isEmpty())
			throw new EmptyStackException();
		return list.remove(list.size() - 1);
	}

	/**
	 * @throws EmptyStackException если стек пуст
	 */
	public T peek() {
		return peek(0);
	}

	/**
	 * Элемент на глубине depth от вершины: 0 - вершина, 1 - под ней и т.д.
	 * @throws EmptyStackException если в стеке нет столько элементов
	 */
	public T peek(int depth) {
		// Depth counts down from the top. With three items, depth 0 is index 2 and depth 2 is
		// index 0. Depth 3 gives index -1, and a negative depth would point past the top, so both
		// throw.
		int i = list.size() - 1 - depth;
		if (i < 0 || depth < 0)
			throw new EmptyStackException();
		return list.get(i);
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public int size() {
		return list.size();
	}

	public void clear() {
		list.clear();
	}
}
