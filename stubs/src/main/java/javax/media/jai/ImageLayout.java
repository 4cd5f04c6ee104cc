/*
 * Stand-in for Java Advanced Imaging (see PlanarImage): the bounds, tile grid, sample and colour
 * model of an image.
 */
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.SampleModel;

/**
 * Fixed layout values in package fields; unlike JAI's ImageLayout, it has no getters, setters or
 * mask of set fields.
 */
public class ImageLayout
{
	final int minX;
	final int minY;
	final int width;
	final int height;
	final int tileGridXOffset;
	final int tileGridYOffset;
	final int tileWidth;
	final int tileHeight;
	final SampleModel sampleModel;
	final ColorModel colorModel;

	public ImageLayout(final int minX, final int minY, final int width, final int height, final int tileGridXOffset,
			final int tileGridYOffset, final int tileWidth, final int tileHeight, final SampleModel sampleModel,
			final ColorModel colorModel)
	{
		this.minX = minX;
		this.minY = minY;
		this.width = width;
		this.height = height;
		this.tileGridXOffset = tileGridXOffset;
		this.tileGridYOffset = tileGridYOffset;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		this.sampleModel = sampleModel;
		this.colorModel = colorModel;
	}
}
