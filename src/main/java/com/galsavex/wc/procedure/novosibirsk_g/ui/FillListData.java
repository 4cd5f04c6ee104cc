/*
 * An immutable pair of a record id and a display name; toString returns the name, which is what
 * list and table renderers show by default.
 */
package com.galsavex.wc.procedure.novosibirsk_g.ui;

import java.io.Serializable;

/**
 * One object offered for the GPZU list: its record id and the name shown in the table.
 */
public class FillListData implements Serializable {
	private Object id;
	private String name;

	public FillListData(Object id, String name) {
		this.id = id;
		this.name = name;
	}

	public Object getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
