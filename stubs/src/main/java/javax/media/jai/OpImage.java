/*
 * Stand-in for Java Advanced Imaging (see PlanarImage): an image whose tiles are computed on
 * demand by computeTile and kept in a tile cache.
 */
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.Map;
import java.util.Vector;

public abstract class OpImage extends PlanarImage
{
	private TileCache cache;

	/**
	 * The sources, configuration and cobbleSources arguments are ignored here, and only the layout
	 * is read, whereas JAI's OpImage keeps the sources and uses them.
	 */
	public OpImage(final Vector sources, final ImageLayout layout, final Map configuration, final boolean cobbleSources)
	{
		minX = layout.minX;
		minY = layout.minY;
		width = layout.width;
		height = layout.height;
		tileGridXOffset = layout.tileGridXOffset;
		tileGridYOffset = layout.tileGridYOffset;
		tileWidth = layout.tileWidth;
		tileHeight = layout.tileHeight;
		sampleModel = layout.sampleModel.createCompatibleSampleModel(tileWidth, tileHeight);
		colorModel = layout.colorModel;
		cache = JAI.getDefaultTileCache();
	}

	public void setTileCache(final TileCache cache)
	{
		this.cache = cache;
	}

	public boolean computesUniqueTiles()
	{
		return true;
	}

	public Raster getTile(final int tileX, final int tileY)
	{
		Raster tile = cache == null ? null : cache.getTile(this, tileX, tileY);
		if (tile == null) {
			tile = computeTile(tileX, tileY);
			if (cache != null) {
				cache.add(this, tileX, tileY, tile);
			}
		}
		return tile;
	}

	public Raster computeTile(final int tileX, final int tileY)
	{
		final Point origin = new Point(tileXToX(tileX), tileYToY(tileY));
		final WritableRaster dest = createWritableRaster(sampleModel, origin);
		// computeRect always receives null for its sources here, whereas JAI's computeTile hands
		// it the source images or their rasters.
		computeRect((PlanarImage[]) null, dest,
				new Rectangle(origin.x, origin.y, tileWidth, tileHeight).intersection(getBounds()));
		return dest;
	}

	/** The region of a source that the given source region affects in this image. */
	public abstract Rectangle mapSourceRect(Rectangle sourceRect, int sourceIndex);

	/** The region of a source that the given region of this image needs. */
	public abstract Rectangle mapDestRect(Rectangle destRect, int sourceIndex);

	protected abstract void computeRect(PlanarImage[] sources, WritableRaster dest, Rectangle destRect);
}
