/*
 * An immutable id and text pair whose toString returns the text, so a combo box shows the text
 * while getId gives the stored id.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

/**
 * Classifier value for a combo box: the id stored in the record and the text the box shows.
 */
public class ComboClssValue {
	private int id;
	private String text;

	public ComboClssValue(int id, String text) {
		this.id = id;
		this.text = text;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
