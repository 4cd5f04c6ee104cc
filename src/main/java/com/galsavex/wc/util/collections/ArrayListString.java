/*
 * List whose lookups ignore case: indexOf, lastIndexOf, contains and remove(Object) compare String
 * elements with equalsIgnoreCase. Storage and all other operations stay those of ArrayList.
 */
package com.galsavex.wc.util.collections;

import java.util.ArrayList;

/**
 * Список строк, в котором поиск (contains, indexOf, remove) не учитывает регистр, как в
 * {@link com.galsavex.wc.util.HashSetString}.
 */
public class ArrayListString extends ArrayList<String> {
	private static final long serialVersionUID = -2947051339816326610L;

	@Override
	public int indexOf(Object o) {
		for (int i = 0; i < size(); i++) {
			if (same(get(i), o))
				return i;
		}
		return -1;
	}

	@Override
	public int lastIndexOf(Object o) {
		for (int i = size() - 1; i >= 0; i--) {
			if (same(get(i), o))
				return i;
		}
		return -1;
	}

	@Override
	public boolean contains(Object o) {
		return indexOf(o) >= 0;
	}

	@Override
	public boolean remove(Object o) {
		int i = indexOf(o);
		if (i < 0)
			return false;
		// The int argument selects removal by index, so exactly the first case-insensitive match
		// is removed.
		remove(i);
		return true;
	}

	private static boolean same(String s, Object o) {
		// null matches only a null element, and a non-String argument never matches.
		return s == null ? o == null : o instanceof String && s.equalsIgnoreCase((String) o);
	}
}
