/*
 * Supplies AbstractEncodedImage's encoded form as JPEG, encoding the current image with JAI into a
 * new buffer on every call at quality 0.5 on JAI's 0-to-1 scale.
 */
package com.galsavex.wc.graphicmodel.image;

import com.galsavex.wc.util.io.DirectBAOS;
import com.sun.media.jai.codec.JPEGEncodeParam;

import javax.media.jai.JAI;

public class JpegRemoteImage extends AbstractEncodedImage {

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicmodel.image.AbstractEncodedImage#getBytes()
	 */
	@Override
	protected DirectBAOS getBytes() {
		JPEGEncodeParam params = new JPEGEncodeParam();
		params.setQuality(0.5f);
		DirectBAOS result = new DirectBAOS();
		JAI.create("encode", getImage(), result, "JPEG", params);
		return result;
	}

}
