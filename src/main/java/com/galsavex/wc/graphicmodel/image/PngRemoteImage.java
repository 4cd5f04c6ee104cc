/*
 * Supplies AbstractEncodedImage's encoded form as PNG, encoding the current image with JAI into a
 * new buffer using the parameters PNGEncodeParam chooses for that image.
 */
package com.galsavex.wc.graphicmodel.image;

import com.galsavex.wc.util.io.DirectBAOS;
import com.sun.media.jai.codec.PNGEncodeParam;

import javax.media.jai.JAI;

public class PngRemoteImage extends AbstractEncodedImage {

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicmodel.image.AbstractEncodedImage#getBytes()
	 */
	@Override
	protected DirectBAOS getBytes() {
		PNGEncodeParam params = PNGEncodeParam.getDefaultEncodeParam(getImage());
		DirectBAOS result = new DirectBAOS();
		JAI.create("encode", getImage(), result, "PNG", params);
		return result;
	}

}
