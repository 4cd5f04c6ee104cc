/*
 * Stand-in for the codec classes of Java Advanced Imaging (not served by the registries here); the
 * encoding itself is done by ImageIO (see javax.media.jai.JAI).
 * A stream of image bytes.
 */
package com.sun.media.jai.codec;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class SeekableStream extends InputStream
{
	public static SeekableStream wrapInputStream(final InputStream in, final boolean canSeekBackwards)
	{
		// canSeekBackwards is ignored here, and the wrapper has no seek of its own; JAI gives a
		// caching stream that can seek back when it is true and a forward-only one when it is
		// false.
		return new Wrapper(in);
	}

	private static final class Wrapper extends SeekableStream
	{
		private final InputStream in;

		Wrapper(final InputStream in)
		{
			this.in = in;
		}

		@Override
		public int read() throws IOException
		{
			return in.read();
		}

		@Override
		public int read(final byte[] b, final int off, final int len) throws IOException
		{
			return in.read(b, off, len);
		}

		@Override
		public void close() throws IOException
		{
			in.close();
		}
	}
}
