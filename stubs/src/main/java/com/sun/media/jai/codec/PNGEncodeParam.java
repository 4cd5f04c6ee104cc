/*
 * Stand-in for the codec classes of Java Advanced Imaging (not served by the registries here); the
 * encoding itself is done by ImageIO (see javax.media.jai.JAI).
 * PNG parameters: the physical pixel size (the pHYs chunk). The PNG writer takes the colour type
 * from the image itself.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

public abstract class PNGEncodeParam extends ImageEncodeParam
{
	private int[] physicalDimension;

	public static PNGEncodeParam getDefaultEncodeParam(final RenderedImage image)
	{
		// The image is ignored and RGB parameters always come back, unlike JAI, which picks
		// palette, grey or RGB parameters from the image's colour and sample model.
		return new RGB();
	}

	/** Pixels per unit along x and y; the unit is 1 for the metre, 0 for none. */
	public void setPhysicalDimension(final int xPixelsPerUnit, final int yPixelsPerUnit, final int unitSpecifier)
	{
		physicalDimension = new int[]{xPixelsPerUnit, yPixelsPerUnit, unitSpecifier};
	}

	@Override
	public IIOMetadata prepare(final ImageWriter writer, final ImageWriteParam param, final ImageTypeSpecifier type)
			throws IIOInvalidTreeException
	{
		if (physicalDimension == null) {
			return null;
		}
		final IIOMetadata metadata = writer.getDefaultImageMetadata(type, param);
		final String format = "javax_imageio_png_1.0";
		final IIOMetadataNode phys = new IIOMetadataNode("pHYs");
		phys.setAttribute("pixelsPerUnitXAxis", Integer.toString(physicalDimension[0]));
		phys.setAttribute("pixelsPerUnitYAxis", Integer.toString(physicalDimension[1]));
		phys.setAttribute("unitSpecifier", physicalDimension[2] == 1 ? "meter" : "unknown");
		final IIOMetadataNode root = new IIOMetadataNode(format);
		root.appendChild(phys);
		metadata.mergeTree(format, root);
		return metadata;
	}

	/** Parameters of an RGB image. */
	public static class RGB extends PNGEncodeParam
	{
	}
}
