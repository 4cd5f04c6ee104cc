/*
 * Stand-in for Java Advanced Imaging (see javax.media.jai.PlanarImage): a rendered image that
 * travels through Java serialization, its pixels written as PNG.
 */
package javax.media.jai.remote;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.media.jai.PlanarImage;

public class SerializableRenderedImage extends PlanarImage implements Serializable
{
	private static final long serialVersionUID = 1L;

	private transient BufferedImage image;

	public SerializableRenderedImage(final RenderedImage source)
	{
		init(PlanarImage.wrapRenderedImage(source).getAsBufferedImage(), source.getMinX(), source.getMinY());
	}

	private void init(final BufferedImage image, final int minX, final int minY)
	{
		this.image = image;
		setImage(minX, minY, image.getWidth(), image.getHeight(), image.getSampleModel(), image.getColorModel());
	}

	public Raster getTile(final int tileX, final int tileY)
	{
		// Both tile indices are ignored and the whole image comes back as one tile at minX, minY,
		// whereas JAI's getTile returns the tile at the given indices.
		return image.getRaster().createTranslatedChild(minX, minY);
	}

	private void writeObject(final ObjectOutputStream out) throws IOException
	{
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		if (!ImageIO.write(image, "png", png)) {
			throw new IOException("The image can't be written as PNG");
		}
		out.writeInt(minX);
		out.writeInt(minY);
		out.writeInt(png.size());
		png.writeTo(out);
	}

	private void readObject(final ObjectInputStream in) throws IOException
	{
		final int x = in.readInt();
		final int y = in.readInt();
		final byte[] png = new byte[in.readInt()];
		in.readFully(png);
		init(ImageIO.read(new ByteArrayInputStream(png)), x, y);
	}
}
