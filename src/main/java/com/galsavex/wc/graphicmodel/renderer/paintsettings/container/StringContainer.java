/*
 * Pairs a text value with two packed ARGB color ints, and toString returns only the text.
 */
package com.galsavex.wc.graphicmodel.renderer.paintsettings.container;

import java.awt.Color;

public class StringContainer {

	public String value;

	/**
	 * Starts as opaque black's packed ARGB int from Color.getRGB, while bColor starts as white's.
	 */
	private int fColor = Color.BLACK.getRGB();
	
	private int bColor = Color.WHITE.getRGB();
	
	public StringContainer(String value) {
		super();
		this.value = value;
	}

	@Override
	public String toString() {
		// Returns null when the container was built with a null value.
		return value;
	}

	public int getFColor() {
		return fColor;
	}

	public void setFColor(int color) {
		fColor = color;
	}

	public int getBColor() {
		return bColor;
	}

	public void setBColor(int color) {
		bColor = color;
	}
	
}
