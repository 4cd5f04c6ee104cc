package com.galsavex.wc.util.io;

import com.galsavex.wc.util.Math2;

import java.io.OutputStream;

/**
 * Поток, записывающий байты в строку шестнадцатеричными парами символов (см. {@link Math2}).
 */
public class HexStringOutputStream extends OutputStream {
	private final StringBuilder sb = new StringBuilder();

	@Override
	public void write(int b) {
		sb.append(Math2.bytesToHexChars(new byte[] {(byte) b}));
	}

	@Override
	public void write(byte[] b, int off, int len) {
		byte[] part = new byte[len];
		System.arraycopy(b, off, part, 0, len);
		sb.append(Math2.bytesToHexChars(part));
	}

	/** Накопленная строка (не копия) */
	public StringBuilder getStringBuilder() {
		return sb;
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}
