/*
 * Holds the numbers of the state-manager bits and a table that maps each signal string to the bit
 * changes it causes. The static block fills the table once, when the class loads: eight mode
 * signals, one for each combination of the three mode bits, plus an on and an off signal for each
 * of three switches.
 */
package com.galsavex.wc.graphic2.manager.main;

import java.util.HashMap;
import java.util.Map;

/**
 * Bits of the state manager (PCS) and the signals that set them.
 */
public final class GraphConsts
{
	/** id[1], id[2], id[3]: the three bits whose combination is the mode of the map window. */
	public static final int[] id = {100, 101, 102, 103};

	/** Bit of the insert status (ChangeInsertStatusAction). */
	static final int INSERT_STATUS = 652950;
	/** Bit of the plus/minus switch (PlusMinusAction). */
	static final int PLUS_MINUS = 653001;
	/** Bit of the detailed special info (ShowDetailedSpecialInfoAction). */
	static final int DETAILED_INFO = 1926494;

	/**
	 * What each signal does to the bits: pairs of bit and value. The mode signals are those of
	 * WCInternalFrame.versions, indexed by the values of id[1], id[2], id[3]; the switches flip
	 * the bit their action reads.
	 */
	static final Map<String, int[]> SIGNALS = new HashMap<String, int[]>();

	static
	{
		String[][][] modes = { { { "67fd15e994f49883", "5ee29288a0ac189e" },
		                         { "2a0f4820317b3d92", "1bfccd0c19d9e47c" } },
		                       { { "77ca372c998fb957", "2bf6baf13ea22a75" },
		                         { "97069a4ef0eb29e", "5697fb305c3c27ba" } } };
		// Covers all eight combinations. The signal at modes[a][b][c] sets id[1] to a, id[2] to b
		// and id[3] to c; for example, modes[1][0][1] maps to {id[1], 1, id[2], 0, id[3], 1}.
		for (int a = 0; a < 2; a++)
			for (int b = 0; b < 2; b++)
				for (int c = 0; c < 2; c++)
					SIGNALS.put(modes[a][b][c], new int[] {id[1], a, id[2], b, id[3], c});
		// Each switch has one signal that sets its bit to 1 and one that sets it to 0.
		SIGNALS.put("7a83ec38b1453ab6", new int[] {INSERT_STATUS, 1});
		SIGNALS.put("140f1ec4630eff9c", new int[] {INSERT_STATUS, 0});
		SIGNALS.put("caf845ecb3d171b", new int[] {PLUS_MINUS, 1});
		SIGNALS.put("5d60f965e0f6b84c", new int[] {PLUS_MINUS, 0});
		SIGNALS.put("1527de842e9f528", new int[] {DETAILED_INFO, 1});
		SIGNALS.put("5cc263851b86411c", new int[] {DETAILED_INFO, 0});
	}

	private GraphConsts()
	{
	}
}
