/*
 * Stand-in for Java Advanced Imaging (JAI, not served by the registries here). The image work is
 * done with java.awt.image and ImageIO. A PlanarImage is a tiled RenderedImage whose layout lives
 * in these fields; subclasses give the tiles.
 */
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;
import java.util.Vector;

public abstract class PlanarImage implements RenderedImage
{
	protected int minX;
	protected int minY;
	protected int width;
	protected int height;
	protected int tileGridXOffset;
	protected int tileGridYOffset;
	protected int tileWidth;
	protected int tileHeight;
	protected SampleModel sampleModel;
	protected ColorModel colorModel;

	protected PlanarImage()
	{
	}

	/** Sets the layout of an image of one tile. */
	protected void setImage(final int minX, final int minY, final int width, final int height,
			final SampleModel sampleModel, final ColorModel colorModel)
	{
		this.minX = this.tileGridXOffset = minX;
		this.minY = this.tileGridYOffset = minY;
		this.width = this.tileWidth = width;
		this.height = this.tileHeight = height;
		this.sampleModel = sampleModel;
		this.colorModel = colorModel;
	}

	/**
	 * A non-planar image has its pixels copied at once into a RenderedOp here, whereas JAI wraps
	 * it in an adapter that reads through to the original image.
	 */
	public static PlanarImage wrapRenderedImage(final RenderedImage image)
	{
		if (image instanceof PlanarImage) {
			return (PlanarImage) image;
		}
		return new RenderedOp(image);
	}

	public Vector<RenderedImage> getSources()
	{
		return null;
	}

	public Object getProperty(final String name)
	{
		return java.awt.Image.UndefinedProperty;
	}

	public String[] getPropertyNames()
	{
		return null;
	}

	public ColorModel getColorModel()
	{
		return colorModel;
	}

	public SampleModel getSampleModel()
	{
		return sampleModel;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public int getMinX()
	{
		return minX;
	}

	public int getMinY()
	{
		return minY;
	}

	public Rectangle getBounds()
	{
		return new Rectangle(minX, minY, width, height);
	}

	public int getNumXTiles()
	{
		return XToTileX(minX + width - 1) - getMinTileX() + 1;
	}

	public int getNumYTiles()
	{
		return YToTileY(minY + height - 1) - getMinTileY() + 1;
	}

	public int getMinTileX()
	{
		return XToTileX(minX);
	}

	public int getMinTileY()
	{
		return YToTileY(minY);
	}

	public int getTileWidth()
	{
		return tileWidth;
	}

	public int getTileHeight()
	{
		return tileHeight;
	}

	public int getTileGridXOffset()
	{
		return tileGridXOffset;
	}

	public int getTileGridYOffset()
	{
		return tileGridYOffset;
	}

	public int XToTileX(final int x)
	{
		return Math.floorDiv(x - tileGridXOffset, tileWidth);
	}

	public int YToTileY(final int y)
	{
		return Math.floorDiv(y - tileGridYOffset, tileHeight);
	}

	public int tileXToX(final int tx)
	{
		return tx * tileWidth + tileGridXOffset;
	}

	public int tileYToY(final int ty)
	{
		return ty * tileHeight + tileGridYOffset;
	}

	protected static WritableRaster createWritableRaster(final SampleModel sampleModel, final Point location)
	{
		return Raster.createWritableRaster(sampleModel, location);
	}

	public Raster getData()
	{
		return getData(getBounds());
	}

	public Raster getData(final Rectangle region)
	{
		final WritableRaster raster = createWritableRaster(
				sampleModel.createCompatibleSampleModel(region.width, region.height), region.getLocation());
		copyData(raster);
		return raster;
	}

	public WritableRaster copyData(WritableRaster raster)
	{
		if (raster == null) {
			raster = createWritableRaster(sampleModel.createCompatibleSampleModel(width, height), new Point(minX, minY));
		}
		final Rectangle region = raster.getBounds().intersection(getBounds());
		if (region.isEmpty()) {
			return raster;
		}
		for (int ty = YToTileY(region.y); ty <= YToTileY(region.y + region.height - 1); ty++) {
			for (int tx = XToTileX(region.x); tx <= XToTileX(region.x + region.width - 1); tx++) {
				final Raster tile = getTile(tx, ty);
				final Rectangle part = tile.getBounds().intersection(region);
				if (!part.isEmpty()) {
					raster.setRect(tile.createChild(part.x, part.y, part.width, part.height, part.x, part.y, null));
				}
			}
		}
		return raster;
	}

	/** The image's pixels in a BufferedImage whose 0,0 is the image's minX, minY. */
	public BufferedImage getAsBufferedImage()
	{
		final WritableRaster raster = copyData(null).createWritableTranslatedChild(0, 0);
		final ColorModel cm = colorModel != null ? colorModel : ColorModel.getRGBdefault();
		return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), new Hashtable<>());
	}
}
