/*
 * Subtype of Pair whose constructor passes both values straight to Pair's constructor.
 */
package com.galsavex.wc.util;

/**
 * Сериализуемая пара значений (см. {@link Pair}).
 */
public class PairS<F, S> extends Pair<F, S> {
	public PairS(F first, S second) {
		super(first, second);
	}
}
