/*
 * Joins the given iterators into one, handing them to MultiIterator in argument order and
 * returning null once all are used.
 */
package com.galsavex.wc.util.collections;

import java.util.Arrays;
import java.util.Iterator;

public class IteratorCollection<T> extends MultiIterator<T> {
	private Iterator<Iterator<T>> iters;

	public IteratorCollection(Iterator<T>... iters) {
		this.iters = Arrays.asList(iters).iterator();
	}

	@Override
	protected Iterator<T> getNextIterator() throws Exception {
		if (iters.hasNext()) {
			return iters.next();
		}
		return null;
	}
}
