/*
 * GradientPaint that carries a bundle key name; LineFillManager builds it with cyclic set to true.
 */
package com.galsavex.wc.graphicrender.linefill;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.geom.Point2D;

public class WCGradientPaint extends GradientPaint implements WCPaint {

	private String name;
	
	/**
	 * When cyclic is true the colours repeat back and forth past both points; otherwise each end
	 * colour extends as a solid colour.
	 */
	public WCGradientPaint(String name, float x1, float y1, Color color1,
			float x2, float y2, Color color2, boolean cyclic) {
		super(x1, y1, color1, x2, y2, color2, cyclic);
		this.name = name;
	}

	public WCGradientPaint(String name, Point2D pt1, Color color1, Point2D pt2,
			Color color2, boolean cyclic) {
		super(pt1, color1, pt2, color2, cyclic);
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicrender.linefill.WCPaint#getName()
	 */
	public String getName() {
		return name;
	}

}
