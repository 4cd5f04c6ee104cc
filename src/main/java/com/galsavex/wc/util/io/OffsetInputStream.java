/*
 * Counts the bytes read or skipped through it, so callers can learn their position in the
 * underlying stream.
 */
package com.galsavex.wc.util.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Поток, считающий прочитанные (и пропущенные) байты - смещение от начала.
 */
public class OffsetInputStream extends FilterInputStream {
	private int offset = 0;

	public OffsetInputStream(InputStream in) {
		super(in);
	}

	/** Смещение от начала потока */
	public int offset() {
		return offset;
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b != -1)
			offset++;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int n = in.read(b, off, len);
		// End of stream returns -1, which the n > 0 check keeps out of the offset.
		if (n > 0)
			offset += n;
		return n;
	}

	@Override
	public long skip(long n) throws IOException {
		long s = in.skip(n);
		if (s > 0)
			offset += (int) s;
		return s;
	}

	@Override
	public boolean markSupported() {
		// Mark and reset are refused, because a reset would rewind the stream without rewinding
		// the offset.
		return false;
	}
}
