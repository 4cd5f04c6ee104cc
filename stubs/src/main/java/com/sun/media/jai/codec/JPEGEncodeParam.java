/*
 * Stand-in for the codec classes of Java Advanced Imaging (not served by the registries here); the
 * encoding itself is done by ImageIO (see javax.media.jai.JAI).
 * JPEG parameters: the quality, 0 to 1.
 */
package com.sun.media.jai.codec;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;

public class JPEGEncodeParam extends ImageEncodeParam
{
	private float quality = 0.75f;

	public void setQuality(final float quality)
	{
		this.quality = quality;
	}

	@Override
	public IIOMetadata prepare(final ImageWriter writer, final ImageWriteParam param, final ImageTypeSpecifier type)
	{
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality);
		return null;
	}
}
