/*
 * Base for typed string identifiers: equality and hash go through getValue, so two ids match only
 * when their runtime classes are the same and their values are equal or both null.
 */
package com.galsavex.wc.util.id;

import java.io.Serializable;

/**
 * Типизированный идентификатор объекта со строковым значением. Идентификаторы равны, если равны
 * их классы и значения.
 */
public class StringObjectId implements Serializable {
	private static final long serialVersionUID = 4687205938517640291L;

	private final String stringValue;

	public StringObjectId(String stringValue) {
		this.stringValue = stringValue;
	}

	/** Значение идентификатора */
	public Object getValue() {
		return stringValue;
	}

	/** Задано ли значение (не пустая строка) */
	public boolean isSet() {
		// Both null and the empty string count as unset.
		return stringValue != null && stringValue.length() > 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Comparing exact classes rather than using instanceof keeps a ProcessId from equalling a
		// plain StringObjectId that holds the same text.
		if (o == null || getClass() != o.getClass())
			return false;
		Object v = getValue();
		return v == null ? ((StringObjectId) o).getValue() == null : v.equals(((StringObjectId) o).getValue());
	}

	@Override
	public int hashCode() {
		Object v = getValue();
		return v == null ? 0 : v.hashCode();
	}

	/** Текст значения */
	@Override
	public String toString() {
		return String.valueOf(getValue());
	}
}
