/*
 * Decodes a character sequence of hex pairs into bytes, one pair per read, with pos as the index
 * of the next unread character.
 */
package com.galsavex.wc.util.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Поток байт, записанных в строке шестнадцатеричными парами символов (регистр не важен).
 */
public class HexStringInputStream extends InputStream {
	private final CharSequence hex;
	private int pos = 0;

	public HexStringInputStream(CharSequence hex) {
		this.hex = hex;
	}

	/**
	 * @throws IOException если в строке не шестнадцатеричный символ или нечетное их число
	 */
	@Override
	public int read() throws IOException {
		if (pos >= hex.length())
			return -1;
		// A lone last character is an error only when it is reached: "4" fails on the first read,
		// while "414" first returns 0x41.
		if (pos + 1 >= hex.length())
			throw new IOException("Odd length of hex string");
		int hi = Character.digit(hex.charAt(pos), 16);
		int lo = Character.digit(hex.charAt(pos + 1), 16);
		if (hi < 0 || lo < 0)
			throw new IOException("Not a hex digit at " + pos);
		pos += 2;
		return (hi << 4) | lo;
	}

	@Override
	public int available() {
		return (hex.length() - pos) / 2;
	}
}
