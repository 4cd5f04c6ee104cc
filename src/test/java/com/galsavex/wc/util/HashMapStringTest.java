/*
 * Checks that changes made through the key and entry views of HashMapString reach the map itself,
 * with keys kept in the case they were put in.
 */
package com.galsavex.wc.util;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class HashMapStringTest {
	/** retainAll removes keys through the key set's iterator and goes on iterating. */
	@Test
	void retainAllOnKeysKeepsOnlyTheGivenKeys() {
		HashMapString<Integer> map = new HashMapString<Integer>(true);
		map.put("a", 1);
		map.put("B", 2);
		map.put("c", 3);
		// Keys "a" and "B" go through the view's iterator, and iteration continues after each
		// removal.
		map.keySet().retainAll(Arrays.asList("c"));
		assertEquals(1, map.size());
		assertEquals(Integer.valueOf(3), map.get("c"));
		assertNull(map.get("a"));
		// Only c=3 is left, in the map's own text form as well.
		assertEquals("{c=3}", map.toString());
	}

	@Test
	void removingThroughTheEntrySetDropsTheKey() {
		HashMapString<Integer> map = new HashMapString<Integer>(true);
		map.put("a", 1);
		map.put("B", 2);
		// Removes the entry whose value is 1, key "a".
		map.entrySet().removeIf(e -> e.getValue() == 1);
		// The key set shows "B" with its case as put.
		assertEquals("[B]", map.keySet().toString());
	}
}
