/*
 * Holds a mutable value together with a name and a title that are fixed at construction. toVector
 * turns the object into a two-cell table row whose second cell is the Parameter itself, and
 * toString renders only the value.
 */
package com.galsavex.wc.util;

import java.io.Serializable;
import java.util.Vector;

/**
 * Именованный параметр со значением и заголовком (см. {@link ParamsObject}).
 */
public class Parameter implements Serializable {
	/** Значение */
	protected Object value;
	/** Имя (ключ в {@link ParamsObject}) */
	protected String name;
	/** Заголовок для показа пользователю */
	protected String title;

	public Parameter(Object value, String name, String title) {
		this.value = value;
		this.name = name;
		this.title = title;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Строка таблицы параметров: заголовок, затем сам параметр (редакторы и рендереры ячеек
	 * работают с ним).
	 */
	public Vector<Object> toVector() {
		Vector<Object> v = new Vector<Object>(2);
		v.add(title);
		// The cell holds the object itself rather than its value, so cell code can reach the name
		// and title and can change the value through setValue.
		v.add(this);
		return v;
	}

	/** Текст значения (его показывает текстовый редактор ячейки) */
	@Override
	public String toString() {
		// A null value renders as the text null.
		return String.valueOf(value);
	}
}
