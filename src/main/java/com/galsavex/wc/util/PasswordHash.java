/*
 * Wraps one MessageDigest, chosen at construction, and turns the digest of a password into
 * lowercase hex. The digest object is shared state, so hashing is synchronized and the digest is
 * reset before each use.
 */
package com.galsavex.wc.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Хэш пароля для хранения в метамодели: дайджест заданного алгоритма (MD5, SHA-1, ...) в виде
 * шестнадцатеричной строки в нижнем регистре, как {@link Math2#md5password(String)}.
 */
public class PasswordHash {
	private final MessageDigest digest;

	/**
	 * @throws IllegalArgumentException если алгоритм не поддерживается
	 */
	public PasswordHash(String algorithm) {
		try {
			digest = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException("Unknown hash algorithm: " + algorithm, e);
		}
	}

	/** Хэш пароля; для null - хэш пустой строки */
	public synchronized String getPasswordHash(String password) {
		digest.reset();
		byte[] hash = digest.digest((password == null ? "" : password).getBytes());
		StringBuilder sb = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Each byte gives two hex digits, high nibble first. Masking with 0x0F drops the sign
			// extension, so the byte -1 gives f and then f.
			sb.append(Character.forDigit((b >> 4) & 0x0F, 16));
			sb.append(Character.forDigit(b & 0x0F, 16));
		}
		return sb.toString();
	}
}
