/*
 * Exposes Math2's hex-string-to-bytes conversion unchanged, under a hex-specific name.
 */
package com.galsavex.wc.util;

/**
 * Шестнадцатеричное представление байт (см. {@link Math2}).
 */
public final class HexUtil {
	private HexUtil() { }

	public static byte[] hexStringToBytes(String hex) {
		return Math2.hexStringToBytes(hex);
	}
}
