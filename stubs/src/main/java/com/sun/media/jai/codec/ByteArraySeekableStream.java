/*
 * Stand-in for the codec classes of Java Advanced Imaging (not served by the registries here); the
 * encoding itself is done by ImageIO (see javax.media.jai.JAI).
 * A stream over a byte array.
 */
package com.sun.media.jai.codec;

import java.io.IOException;

public class ByteArraySeekableStream extends SeekableStream
{
	private final byte[] data;
	private int position;

	public ByteArraySeekableStream(final byte[] data) throws IOException
	{
		this.data = data;
	}

	@Override
	public int read()
	{
		return position < data.length ? data[position++] & 0xff : -1;
	}

	@Override
	public int read(final byte[] b, final int off, final int len)
	{
		if (position >= data.length) {
			return len == 0 ? 0 : -1;
		}
		final int n = Math.min(len, data.length - position);
		System.arraycopy(data, position, b, off, n);
		position += n;
		return n;
	}
}
