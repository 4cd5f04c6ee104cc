/*
 * Encodes bytes with the JDK's standard Base64 encoder, padded and without line breaks.
 */
package com.galsavex.wc.util;

/**
 * Кодирование Base64 (RFC 4648, стандартный алфавит, без переносов строк).
 */
public final class Base64 {
	private Base64() { }

	public static String encodeBytes(byte[] bytes) {
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}
}
