/*
 * Checks a Fact's empty copy against an attribute added to its original after copying: the copy
 * serializes, starts with no value for it, and records the change.
 */
package com.galsavex.wc.factmodel;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class FactTest {
	/** An empty copy shares its original's attributes, also those the original gets afterwards. */
	@Test
	void emptyCopyTakesAttributesAddedToTheOriginalLater() throws Exception {
		Fact original = new Fact(7);
		original.addFactAttr(1, "a", false);
		Fact copy = original.getEmptyCopy();
		original.addFactAttr(2, "b", false);
		// Writing to an ObjectOutputStream throws if the copy holds anything that is not
		// serializable.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(copy);
		assertNull(copy.getFactAttrValue(2));
		copy.setFactAttr(2, "c", true);
		assertEquals("c", copy.getFactAttrValue(2));
		assertTrue(copy.isChanged(2));
	}
}
