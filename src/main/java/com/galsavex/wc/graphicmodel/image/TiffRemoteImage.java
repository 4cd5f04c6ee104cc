/*
 * Supplies AbstractEncodedImage's encoded form as TIFF, encoding the current image with JAI into a
 * new buffer with compression code 32946 handed to the encoder as is.
 */
package com.galsavex.wc.graphicmodel.image;

import com.galsavex.wc.util.io.DirectBAOS;
import com.sun.media.jai.codec.TIFFEncodeParam;

import javax.media.jai.JAI;

public class TiffRemoteImage extends AbstractEncodedImage {

	/* (non-Javadoc)
	 * @see com.galsavex.wc.graphicmodel.image.AbstractEncodedImage#getBytes()
	 */
	@Override
	protected DirectBAOS getBytes() {
		TIFFEncodeParam params = new TIFFEncodeParam();
		params.setCompression(32946);
		DirectBAOS result = new DirectBAOS();
		JAI.create("encode", getImage(), result, "TIFF", params);
		return result;
	}

}
