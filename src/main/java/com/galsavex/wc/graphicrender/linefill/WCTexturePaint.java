/*
 * TexturePaint tagged with a bundle key; the image tiles from the anchor rectangle, which
 * LineFillManager fixes at 5 by 5 at the origin.
 */
package com.galsavex.wc.graphicrender.linefill;

import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class WCTexturePaint extends TexturePaint implements WCPaint {

	private String name;
	
	public WCTexturePaint(String name, BufferedImage txtr, Rectangle2D anchor) {
		super(txtr, anchor);
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicrender.linefill.WCPaint#getName()
	 */
	public String getName() {
		return name;
	}

}
