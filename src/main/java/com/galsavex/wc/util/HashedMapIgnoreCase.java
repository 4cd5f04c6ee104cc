/*
 * Adds nothing to HashMapString; it is the map type that tryMapIgnoreCase copies into.
 */
package com.galsavex.wc.util;

/**
 * Карта со строковыми ключами без учета регистра (см. {@link HashMapString}).
 */
public class HashedMapIgnoreCase<V> extends HashMapString<V> {
	public HashedMapIgnoreCase() {
		super();
	}
}
