/*
 * A three-state flag. UNDEF is neither true nor false, so isTrue and isFalse both return false for
 * it.
 */
package com.galsavex.wc.util;

/**
 * Трехзначная логика: истина, ложь и "не определено".
 */
public enum Trilean {
	TRUE, FALSE, UNDEF;

	public boolean isTrue() {
		return this == TRUE;
	}

	public boolean isFalse() {
		return this == FALSE;
	}

	public static Trilean fromBoolean(boolean b) {
		return b ? TRUE : FALSE;
	}
}
