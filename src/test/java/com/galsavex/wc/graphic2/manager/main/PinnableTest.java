/*
 * Tests Pinnable's bit set and PCS, which the map window fires its mode signals through and which
 * is read as a Pinnable here. Firing the named events on a PCS must set exactly one combination of
 * the three mode bits at GraphConsts.id[1] to id[3], and must toggle one further bit in both
 * directions. A Pinnable's bits must survive writing with toString and reading back with
 * addBitsFromString, which adds or clears the listed bits and skips non-numeric tokens.
 */
package com.galsavex.wc.graphic2.manager.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The state bits of the map window: the mode signals that the actions fire through its PCS set
 * the three mode bits that Graph.is/id read, and the bits survive the save to and load from the
 * user properties.
 */
class PinnableTest
{
	private static boolean[] mode(Pinnable p)
	{
		// Reads the three mode bits in the order id[1], id[2], id[3], so they compare as one array
		// string.
		return new boolean[] {p.get(GraphConsts.id[1]), p.get(GraphConsts.id[2]), p.get(GraphConsts.id[3])};
	}

	@Test
	void modeSignalsSetTheModeBits()
	{
		// the map window's property support, fired as its actions fire it
		PCS p = new PCS();
		// zoom in (ZoomInPlainAction): id1 and neither id2 nor id3
		p.firePropertyChange("77ca372c998fb957", "a", "b");
		assertEquals("[true, false, false]", java.util.Arrays.toString(mode(p)));
		// select (SelectPlainAction): id3 only
		p.firePropertyChange("5ee29288a0ac189e", "a", "b");
		assertEquals("[false, false, true]", java.util.Arrays.toString(mode(p)));
		// the insert status switch of ChangeInsertStatusAction flips its bit both ways
		boolean insert = p.get(652950);
		p.firePropertyChange(insert ? "140f1ec4630eff9c" : "7a83ec38b1453ab6", "a", "b");
		assertEquals(!insert, p.get(652950));
		p.firePropertyChange(insert ? "7a83ec38b1453ab6" : "140f1ec4630eff9c", "a", "b");
		assertEquals(insert, p.get(652950));
	}

	@Test
	void bitsRoundTripThroughTheSavedText()
	{
		Pinnable p = new Pinnable(16);
		// The non-numeric token "x" is dropped without error, leaving 340, 350 and 351 in the text
		// form.
		Pinnable.addBitsFromString(p, "340 350 x 351", true);
		assertEquals("340 350 351", p.toString());
		Pinnable q = new Pinnable(16);
		Pinnable.addBitsFromString(q, p.toString(), true);
		// With false, the listed bits are cleared: 350 goes, while 340 and 351 stay.
		Pinnable.addBitsFromString(q, "350", false);
		assertTrue(q.get(340) && q.get(351));
		assertFalse(q.get(350));
	}
}
