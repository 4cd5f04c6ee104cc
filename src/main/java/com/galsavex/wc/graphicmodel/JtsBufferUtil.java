/*
 * Maps the JTS buffer cap and join constants onto two enums, so callers choose styles by name and
 * pass getJtsStyle() on to BufferParameters. Each constant stores its JTS code at construction,
 * and the enums hold no other state.
 */
package com.galsavex.wc.graphicmodel;

import com.vividsolutions.jts.operation.buffer.BufferParameters;

/**
 * Styles of a JTS buffer (com.vividsolutions.jts.operation.buffer.BufferParameters): how its
 * line ends and its turns are made.
 */
public final class JtsBufferUtil
{
	private JtsBufferUtil()
	{
	}

	/** End of a buffered line. */
	public enum CapType
	{
		Flat(BufferParameters.CAP_FLAT), Square(BufferParameters.CAP_SQUARE), Round(BufferParameters.CAP_ROUND);

		/**
		 * Fixed per constant and independent of ordinal, so reordering the constants keeps each
		 * code.
		 */
		private final int jts;

		CapType(int jts)
		{
			this.jts = jts;
		}

		/** The BufferParameters.CAP_* value. */
		public int getJtsStyle()
		{
			return jts;
		}
	}

	/** Turn of a buffered line. */
	public enum JoinType
	{
		Mitre(BufferParameters.JOIN_MITRE), Round(BufferParameters.JOIN_ROUND), Bevel(BufferParameters.JOIN_BEVEL);

		private final int jts;

		JoinType(int jts)
		{
			this.jts = jts;
		}

		/** The BufferParameters.JOIN_* value. */
		public int getJtsStyle()
		{
			return jts;
		}
	}
}
