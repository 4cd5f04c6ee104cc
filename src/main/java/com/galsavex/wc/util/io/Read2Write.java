/*
 * Copies an input stream to an output stream through one buffer until the input ends, and returns
 * the byte total.
 */
package com.galsavex.wc.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Перекачка потока ввода в поток вывода.
 */
public final class Read2Write {
	private Read2Write() { }

	/**
	 * Читает поток до конца и пишет прочитанное в поток вывода. Потоки не закрываются.
	 * @param bufSize размер буфера чтения
	 * @return количество переписанных байт
	 */
	public static long read2write(InputStream is, OutputStream os, int bufSize) throws IOException {
		byte[] buf = new byte[bufSize];
		long count = 0;
		int n;
		// bufSize must be positive: with an empty buffer read returns 0 every time and the loop
		// never reaches -1.
		while ((n = is.read(buf)) != -1) {
			os.write(buf, 0, n);
			count += n;
		}
		return count;
	}
}
