/*
 * Stand-in for the codec classes of Java Advanced Imaging (not served by the registries here); the
 * encoding itself is done by ImageIO (see javax.media.jai.JAI).
 * BMP parameters: run-length compression where the BMP format has it (8-bit palette images).
 */
package com.sun.media.jai.codec;

import java.awt.image.IndexColorModel;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;

public class BMPEncodeParam extends ImageEncodeParam
{
	private int version = 3;
	private boolean compressed;

	public void setVersion(final int version)
	{
		this.version = version;
	}

	public void setCompressed(final boolean compressed)
	{
		this.compressed = compressed;
	}

	@Override
	public IIOMetadata prepare(final ImageWriter writer, final ImageWriteParam param, final ImageTypeSpecifier type)
	{
		final boolean palette8 = type.getColorModel() instanceof IndexColorModel
				&& type.getSampleModel().getSampleSize(0) == 8;
		if (compressed && palette8 && version >= 3) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionType("BI_RLE8");
		}
		return null;
	}
}
