/*
 * This is the contract for a store of values keyed by parameter objects. A value is read back as
 * whatever type the caller asks for, and is written as a plain Object.
 */
package com.galsavex.wc.util;

/**
 * Значения параметров, заданных ключами P (обычно константами перечисления).
 */
public interface ParamValues<P> {
	/**
	 * @return значение параметра или null, если оно не задано
	 */
	<T> T getValue(P param);

	void setValue(P param, Object value);

	/** Убирает значения перечисленных параметров */
	void clearValues(P... params);
}
