/*
 * A mutable, serializable pair whose equality and hash code follow both values and tolerate nulls.
 */
package com.galsavex.wc.util;

import java.io.Serializable;

/**
 * Пара значений. Равенство и хэш-код берутся по обоим значениям, поэтому пару можно класть
 * ключом в Map и элементом в Set.
 */
public class Pair<F, S> implements Serializable {
	/**
	 * Serialization succeeds only when both values are themselves serializable.
	 */
	private F first;
	private S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public F getFirst() {
		return first;
	}

	/**
	 * equals and hashCode follow the fields, so changing a pair while it is a map key or set
	 * element loses it there.
	 */
	public void setFirst(F first) {
		this.first = first;
	}

	public S getSecond() {
		return second;
	}

	public void setSecond(S second) {
		this.second = second;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Pair))
			return false;
		Pair<?, ?> p = (Pair<?, ?>) o;
		return (first == null ? p.first == null : first.equals(p.first))
				&& (second == null ? p.second == null : second.equals(p.second));
	}

	@Override
	public int hashCode() {
		// Nulls hash as 0. For example, Pair(1, 2), with Integer hashes 1 and 2, gives 31*1 + 2 =
		// 33.
		return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
