/*
 * Mutable holder for one element of a lightweight form. Only type is fixed by the constructor; the
 * other properties are filled through setters. The int properties stay 0 and the strings stay null
 * until they are set.
 */
package com.galsavex.wc.util;

import java.io.Serializable;

/**
 * Элемент облегченной формы: поле (тип 0), составное поле (тип 1) или факт (тип 2).
 */
public class WLField implements Serializable {
	/** 0 - поле, 1 - составное поле, 2 - факт */
	private int type;
	private String name;
	/** Алиас (или id) атрибута, текст составного поля, таблица факта */
	private String value;
	private int tabIndex;
	private int fkType;
	/** id факта */
	private int id;

	public WLField(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	public int getFkType() {
		return fkType;
	}

	public void setFkType(int fkType) {
		this.fkType = fkType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@Override
	public String toString() {
		// The name is the display text, so toString returns null until setName is called.
		return name;
	}
}
