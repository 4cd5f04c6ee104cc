/*
 * Presents a sequence of iterators as one iterator: hasNext and next drain the current one, then
 * ask the subclass's getNextIterator for another, and a null return ends iteration.
 */
package com.galsavex.wc.util.collections;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.Nullable;

public abstract class MultiIterator<T> implements Iterator<T> {

	private boolean returnFirstElement = false;
	/**
	 * Starts as an empty iterator so the first hasNext or next call fetches the first real
	 * iterator.
	 */
	private Iterator<T> it = Collections.<T>emptyList().iterator();

	protected MultiIterator() {
	}

	@Override
	public boolean hasNext() {
		while (it != null) {
			if (it.hasNext()) {
				return true;
			} else {
				try {
					it = getNextIterator();
				} catch (Exception e) {
					// Iterator methods cannot throw checked exceptions, so failures from
					// getNextIterator are wrapped here.
					throw new IllegalStateException(e);
				}
			}
		}
		return false;
	}

	@Override
	public T next() {
		returnFirstElement = true;
		while (it != null) {
			if (it.hasNext()) {
				return it.next();
			} else {
				try {
					it = getNextIterator();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new NoSuchElementException();
	}

	@Override
	public void remove() {
		if (!returnFirstElement) {
			throw new IllegalStateException();
		} else if (it == null) {
			throw new NoSuchElementException();
		}
		it.remove();
	}

	@Nullable
	protected abstract Iterator<T> getNextIterator() throws Exception;
}
