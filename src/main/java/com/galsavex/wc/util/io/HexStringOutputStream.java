/*
 * Encodes written bytes as upper-case hex pairs into a growing StringBuilder.
 */
package com.galsavex.wc.util.io;

import java.io.OutputStream;

/**
 * Поток, записывающий байты в строку шестнадцатеричными парами символов (0-9, A-F), как
 * {@link com.galsavex.wc.util.Math2#bytesToHexString(byte[])}.
 */
public class HexStringOutputStream extends OutputStream {
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();
	private final StringBuilder sb = new StringBuilder();

	@Override
	public void write(int b) {
		// Only the low eight bits count: write(0x1AB) appends "AB", and write(-1) appends "FF".
		sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
	}

	/** Накопленная строка (не копия) */
	public StringBuilder getStringBuilder() {
		// Appending to the returned builder changes this stream's text too.
		return sb;
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}
