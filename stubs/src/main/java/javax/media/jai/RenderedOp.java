/*
 * Stand-in for Java Advanced Imaging (see PlanarImage): the result of an operation, computed at
 * once and held as a BufferedImage placed at minX, minY.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;

public class RenderedOp extends PlanarImage
{
	final BufferedImage image;

	RenderedOp(final BufferedImage image, final int minX, final int minY)
	{
		this.image = image;
		setImage(minX, minY, image.getWidth(), image.getHeight(), image.getSampleModel(), image.getColorModel());
	}

	RenderedOp(final RenderedImage image)
	{
		this(JAI.toBuffered(image), image.getMinX(), image.getMinY());
	}

	public Raster getTile(final int tileX, final int tileY)
	{
		return image.getRaster().createTranslatedChild(minX, minY);
	}

	/**
	 * Returns the held image itself, not a fresh copy as JAI does.
	 */
	@Override
	public BufferedImage getAsBufferedImage()
	{
		return image;
	}
}
