/*
 * Solid Color that also carries a bundle key name, so it can serve as a fill from LineFillManager.
 */
package com.galsavex.wc.graphicrender.linefill;

import java.awt.Color;

public class WCColorPaint extends Color implements WCPaint {

	private String name;
	
	/**
	 * This form drops the top byte, so the colour is always opaque.
	 */
	public WCColorPaint(String name, int rgb) {
		super(rgb);
		this.name = name;
	}

	public WCColorPaint(String name, int r, int g, int b) {
		super(r, g, b);
		this.name = name;
	}

	public WCColorPaint(String name, int r, int g, int b, int a) {
		super(r, g, b, a);
		this.name = name;
	}
	
	/**
	 * Copies the components, alpha included, of the given colour.
	 */
	public WCColorPaint(String name, Color c) {
		this(name, c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha());
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicrender.linefill.WCPaint#getName()
	 */
	public String getName() {
		return name;
	}

}
