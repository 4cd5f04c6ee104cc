/*
 * Keeps numbered on/off flags in a BitSet, and every access holds the object's lock, so threads
 * see each update whole. Flags change one at a time through set, in groups through setValue (which
 * looks a signal up in GraphConsts.SIGNALS), or through addBitsFromString, which reads the text
 * that toString writes.
 */
package com.galsavex.wc.graphic2.manager.main;

import java.util.BitSet;
import java.util.StringTokenizer;

/**
 * Set of numbered state bits of the map window. A signal (see GraphConsts.SIGNALS) sets the bits
 * it stands for; the set is saved as the numbers of its bits separated by spaces.
 */
public class Pinnable
{
	private final BitSet bits;

	/**
	 * @param size bits expected, above the highest bit number in use
	 */
	public Pinnable(int size)
	{
		// size is only the starting capacity; the BitSet grows when a higher bit is set.
		bits = new BitSet(size);
	}

	public synchronized boolean get(int bit)
	{
		return bits.get(bit);
	}

	public synchronized void set(int bit, boolean value)
	{
		bits.set(bit, value);
	}

	/**
	 * Applies a signal: sets the bits it names. A signal without bits leaves the set as it is.
	 */
	public synchronized void setValue(String signal)
	{
		int[] pairs = signal != null ? GraphConsts.SIGNALS.get(signal) : null;
		if (pairs == null) return;
		// pairs holds a bit number and a value in turn: {3, 1, 5, 0} sets bit 3 and clears bit 5,
		// and a lone last number is skipped.
		for (int i = 0; i + 1 < pairs.length; i += 2)
			bits.set(pairs[i], pairs[i + 1] != 0);
	}

	/**
	 * Sets (or clears, with value false) every bit named in s, numbers separated by spaces.
	 * Tokens that are not numbers are skipped.
	 */
	public static void addBitsFromString(Pinnable p, String s, boolean value)
	{
		StringTokenizer st = new StringTokenizer(s);
		while (st.hasMoreTokens())
		{
			try
			{
				p.set(Integer.parseInt(st.nextToken()), value);
			}
			catch (NumberFormatException e)
			{
				// not a bit number
			}
		}
	}

	/** The numbers of the set bits, separated by spaces. */
	public synchronized String toString()
	{
		StringBuilder b = new StringBuilder();
		// Bits come out in ascending order, so bits 7 and 2 give "2 7" and an empty set gives an
		// empty string.
		for (int i = bits.nextSetBit(0); i >= 0; i = bits.nextSetBit(i + 1))
		{
			if (b.length() > 0) b.append(' ');
			b.append(i);
		}
		return b.toString();
	}
}
