/*
 * Wraps an int as an object id, storing its decimal text in the parent StringObjectId while
 * exposing the int and an Integer value. The text form and the int always come from the same
 * number.
 */
package com.galsavex.wc.util.id;

/**
 * Идентификатор объекта с целым значением; 0 означает, что идентификатор не задан.
 */
public class IntObjectId extends StringObjectId {
	private static final long serialVersionUID = -2184059735501826642L;

	private final int intValue;

	public IntObjectId(int intValue) {
		// The parent receives the decimal string, so 42 is stored as "42" alongside the int.
		super(String.valueOf(intValue));
		this.intValue = intValue;
	}

	/**
	 * @throws NumberFormatException если строка не целое число
	 */
	public IntObjectId(String stringValue) {
		// The string is trimmed first, so " 42 " gives 42; a null string throws
		// NullPointerException before parsing.
		this(Integer.parseInt(stringValue.trim()));
	}

	public int getIntValue() {
		return intValue;
	}

	/** Значение как Integer */
	@Override
	public Object getValue() {
		return Integer.valueOf(intValue);
	}

	@Override
	public boolean isSet() {
		// Only 0 counts as unset; negative values count as set.
		return intValue != 0;
	}
}
