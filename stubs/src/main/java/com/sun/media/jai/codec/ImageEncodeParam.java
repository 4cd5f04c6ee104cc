/*
 * Stand-in for the codec classes of Java Advanced Imaging (not served by the registries here); the
 * encoding itself is done by ImageIO (see javax.media.jai.JAI).
 * Parameters of an encoder.
 */
package com.sun.media.jai.codec;

import java.io.IOException;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;

public abstract class ImageEncodeParam
{
	/** Sets up the writer's parameters; returns the image metadata to write, or null for the writer's own. */
	public abstract IIOMetadata prepare(ImageWriter writer, ImageWriteParam param, ImageTypeSpecifier type)
			throws IOException;
}
