package com.galsavex.wc.graphic2.manager.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The state bits of the map window: the mode signals the actions fire set the three mode bits
 * that Graph.is/id read, and the bits survive the save to and load from the user properties.
 */
class PinnableTest
{
	private static boolean[] mode(Pinnable p)
	{
		return new boolean[] {p.get(GraphConsts.id[1]), p.get(GraphConsts.id[2]), p.get(GraphConsts.id[3])};
	}

	@Test
	void modeSignalsSetTheModeBits()
	{
		Pinnable p = new Pinnable(2097088);
		// zoom in (ZoomInPlainAction): id1 and neither id2 nor id3
		p.setValue("77ca372c998fb957");
		assertEquals("[true, false, false]", java.util.Arrays.toString(mode(p)));
		// select (SelectPlainAction): id3 only
		p.setValue("5ee29288a0ac189e");
		assertEquals("[false, false, true]", java.util.Arrays.toString(mode(p)));
		// a signal that is no state change leaves the bits
		p.setValue("61ffc64d5e8f8d8e");
		assertEquals("[false, false, true]", java.util.Arrays.toString(mode(p)));
		// the insert status switch of ChangeInsertStatusAction flips its bit both ways
		p.setValue("7a83ec38b1453ab6");
		assertTrue(p.get(652950));
		p.setValue("140f1ec4630eff9c");
		assertFalse(p.get(652950));
	}

	@Test
	void bitsRoundTripThroughTheSavedText()
	{
		Pinnable p = new Pinnable(16);
		Pinnable.addBitsFromString(p, "340 350 x 351", true);
		assertEquals("340 350 351", p.toString());
		Pinnable q = new Pinnable(16);
		Pinnable.addBitsFromString(q, p.toString(), true);
		Pinnable.addBitsFromString(q, "350", false);
		assertTrue(q.get(340) && q.get(351));
		assertFalse(q.get(350));
	}
}
