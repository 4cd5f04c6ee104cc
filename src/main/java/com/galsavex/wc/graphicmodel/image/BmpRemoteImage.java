/*
 * Supplies AbstractEncodedImage's encoded form as BMP, encoding the current image with JAI into a
 * new buffer on every call, with version set to 1 and compression on.
 */
package com.galsavex.wc.graphicmodel.image;

import com.galsavex.wc.util.io.DirectBAOS;
import com.sun.media.jai.codec.BMPEncodeParam;

import javax.media.jai.JAI;

public class BmpRemoteImage extends AbstractEncodedImage {

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicmodel.image.AbstractEncodedImage#getBytes()
	 */
	@Override
	protected DirectBAOS getBytes() {
		BMPEncodeParam params = new BMPEncodeParam();
		params.setVersion(1);
		params.setCompressed(true);
		DirectBAOS result = new DirectBAOS();
		JAI.create("encode", getImage(), result, "BMP", params);
		return result;
	}

}
