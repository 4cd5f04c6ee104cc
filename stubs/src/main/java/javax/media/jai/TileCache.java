/*
 * Stand-in for Java Advanced Imaging (see PlanarImage): computed tiles kept up to a memory size,
 * the least recently used dropped first.
 */
package javax.media.jai;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A class with a package-private constructor here, whereas in JAI TileCache is an interface.
 */
public class TileCache
{
	private final long capacity;
	private long used;
	private final LinkedHashMap<List<Object>, Raster> tiles = new LinkedHashMap<>(16, 0.75f, true);

	TileCache(final long capacity)
	{
		this.capacity = capacity;
	}

	synchronized Raster getTile(final Object owner, final int tileX, final int tileY)
	{
		return tiles.get(List.of(owner, tileX, tileY));
	}

	synchronized void add(final Object owner, final int tileX, final int tileY, final Raster tile)
	{
		final Raster old = tiles.put(List.of(owner, tileX, tileY), tile);
		used += size(tile) - (old == null ? 0 : size(old));
		for (Iterator<Map.Entry<List<Object>, Raster>> it = tiles.entrySet().iterator(); used > capacity && it.hasNext();) {
			used -= size(it.next().getValue());
			it.remove();
		}
	}

	private static long size(final Raster tile)
	{
		final DataBuffer buffer = tile.getDataBuffer();
		return (long) buffer.getSize() * buffer.getNumBanks() * DataBuffer.getDataTypeSize(buffer.getDataType()) / 8;
	}
}
