/*
 * BasicStroke that also carries a name, which LineFillManager sets to a bundle key such as
 * stroke.dash.
 */
package com.galsavex.wc.graphicrender.linefill;

import java.awt.BasicStroke;

public class WCBasicStroke extends BasicStroke implements
		WCStroke {

	private String name;
	
	public WCBasicStroke(String name, float width) {
		super(width);
		this.name = name;
	}

	/**
	 * Dash array and phase go straight to BasicStroke, which rejects an all-zero dash array.
	 */
	public WCBasicStroke(String name, float width, int cap, int join,
			float miterlimit, float[] dash, float dash_phase) {
		super(width, cap, join, miterlimit, dash, dash_phase);
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicrender.linefill.WCStroke#getName()
	 */
	public String getName() {
		return name;
	}

}
