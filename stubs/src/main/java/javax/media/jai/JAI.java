/*
 * Stand-in for Java Advanced Imaging (JAI, not served by the registries here). The operations the
 * project names are done at once with java.awt.image and ImageIO: "stream", "fileload",
 * "filestore", "encode", "crop", "scale", "translate", "rotate", "affine", "convolve" and "warp".
 * A result keeps JAI's placement of the image (minX, minY), as a crop does; a warp's result lies
 * where the source's bounds map forward to.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import com.sun.media.jai.codec.ImageEncodeParam;

public final class JAI
{
	private static final long DEFAULT_CACHE_SIZE = 64L * 1024 * 1024;
	private static TileCache defaultTileCache;

	private JAI()
	{
	}

	public static TileCache createTileCache(final long memoryCapacity)
	{
		return new TileCache(memoryCapacity);
	}

	public static synchronized void enableDefaultTileCache()
	{
		if (defaultTileCache == null) {
			defaultTileCache = new TileCache(DEFAULT_CACHE_SIZE);
		}
	}

	static synchronized TileCache getDefaultTileCache()
	{
		return defaultTileCache;
	}

	public static RenderedOp create(final String operation, final Object parameter)
	{
		return create(operation, new ParameterBlock().add(parameter), null);
	}

	public static RenderedOp create(final String operation, final RenderedImage source, final Object p0, final Object p1)
	{
		return create(operation, new ParameterBlock().addSource(source).add(p0).add(p1), null);
	}

	public static RenderedOp create(final String operation, final RenderedImage source, final Object p0, final Object p1,
			final Object p2)
	{
		return create(operation, new ParameterBlock().addSource(source).add(p0).add(p1).add(p2), null);
	}

	public static RenderedOp create(final String operation, final ParameterBlock parameters)
	{
		return create(operation, parameters, null);
	}

	/**
	 * Every operation runs at once here and gives a RenderedOp that already holds its finished
	 * pixels, whereas JAI returns a node whose pixels are computed only when they are asked for.
	 */
	public static RenderedOp create(final String operation, final ParameterBlock pb, final RenderingHints hints)
	{
		try {
			switch (operation.toLowerCase(Locale.ROOT)) {
				case "stream":
					return read(pb.getObjectParameter(0), "stream");
				case "fileload":
					return read(new File((String) pb.getObjectParameter(0)), pb.getObjectParameter(0));
				case "filestore":
				case "encode":
					return write(pb.getRenderedSource(0), pb.getObjectParameter(0), (String) pb.getObjectParameter(1),
							(ImageEncodeParam) pb.getObjectParameter(2));
				case "crop":
					return crop(pb.getRenderedSource(0), pb.getFloatParameter(0), pb.getFloatParameter(1),
							pb.getFloatParameter(2), pb.getFloatParameter(3));
				case "scale":
					return affine(pb.getRenderedSource(0), new AffineTransform(pb.getFloatParameter(0), 0, 0,
							pb.getFloatParameter(1), pb.getFloatParameter(2), pb.getFloatParameter(3)),
							(Interpolation) pb.getObjectParameter(4));
				case "translate":
					return affine(pb.getRenderedSource(0), AffineTransform.getTranslateInstance(pb.getFloatParameter(0),
							pb.getFloatParameter(1)), (Interpolation) pb.getObjectParameter(2));
				case "rotate":
					return affine(pb.getRenderedSource(0), AffineTransform.getRotateInstance(pb.getFloatParameter(2),
							pb.getFloatParameter(0), pb.getFloatParameter(1)), (Interpolation) pb.getObjectParameter(3));
				case "affine":
					return affine(pb.getRenderedSource(0), (AffineTransform) pb.getObjectParameter(0),
							(Interpolation) pb.getObjectParameter(1));
				case "convolve":
					return convolve(pb.getRenderedSource(0), (KernelJAI) pb.getObjectParameter(0), hints);
				case "warp":
					// Only the Warp is read from the parameter block, so any interpolation passed
					// with it is ignored and sampling is always nearest-neighbour, whereas JAI's
					// warp operation takes an interpolation parameter.
					return warp(pb.getRenderedSource(0), (Warp) pb.getObjectParameter(0));
				default:
					throw new IllegalArgumentException("Unknown operation " + operation);
			}
		} catch (IOException e) {
			throw new IllegalStateException(operation + ": " + e.getMessage(), e);
		}
	}

	/** The pixels of any rendered image as a BufferedImage whose 0,0 is the image's minX, minY. */
	static BufferedImage toBuffered(final RenderedImage image)
	{
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}
		if (image instanceof PlanarImage) {
			return ((PlanarImage) image).getAsBufferedImage();
		}
		final WritableRaster raster = image.copyData(null).createWritableTranslatedChild(0, 0);
		final ColorModel cm = image.getColorModel();
		return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), new Hashtable<>());
	}

	private static RenderedOp read(final Object input, final Object name) throws IOException
	{
		if (input instanceof File && !((File) input).isFile()) {
			throw new IllegalArgumentException("No such file: " + name);
		}
		final BufferedImage image = input instanceof InputStream ? ImageIO.read((InputStream) input) : ImageIO.read((File) input);
		if (image == null) {
			throw new IllegalArgumentException("Unreadable image: " + name);
		}
		return new RenderedOp(image, 0, 0);
	}

	private static RenderedOp write(final RenderedImage source, final Object output, final String format,
			final ImageEncodeParam param) throws IOException
	{
		BufferedImage image = toBuffered(source);
		final String name = format.toLowerCase(Locale.ROOT);
		if ((name.startsWith("jp") || name.equals("bmp")) && image.getColorModel().hasAlpha()) {
			final BufferedImage rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.createGraphics().drawImage(image, 0, 0, null);
			image = rgb;
		}
		final Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(name);
		if (!writers.hasNext()) {
			throw new IllegalArgumentException("No encoder for " + format);
		}
		final ImageWriter writer = writers.next();
		final ImageWriteParam writeParam = writer.getDefaultWriteParam();
		final IIOMetadata metadata = param == null ? null
				: param.prepare(writer, writeParam, ImageTypeSpecifier.createFromRenderedImage(image));
		final Object target = output instanceof String ? new File((String) output) : output;
		if (target instanceof File) {
			((File) target).delete();
		}
		try (ImageOutputStream out = ImageIO.createImageOutputStream(target)) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(image, null, metadata), writeParam);
		} finally {
			writer.dispose();
		}
		if (output instanceof OutputStream) {
			((OutputStream) output).flush();
		}
		return new RenderedOp(source);
	}

	private static RenderedOp crop(final RenderedImage source, final float x, final float y, final float w, final float h)
	{
		final Rectangle area = new Rectangle((int) Math.floor(x), (int) Math.floor(y),
				(int) Math.ceil(x + w) - (int) Math.floor(x), (int) Math.ceil(y + h) - (int) Math.floor(y));
		final Rectangle bounds = new Rectangle(source.getMinX(), source.getMinY(), source.getWidth(), source.getHeight());
		if (w <= 0 || h <= 0 || !bounds.contains(area)) {
			throw new IllegalArgumentException("Crop area " + area + " is outside the image " + bounds);
		}
		final BufferedImage image = toBuffered(source);
		return new RenderedOp(image.getSubimage(area.x - bounds.x, area.y - bounds.y, area.width, area.height), area.x, area.y);
	}

	private static BufferedImage blank(final BufferedImage like, final int width, final int height, final boolean exact)
	{
		if (exact || like.getColorModel().hasAlpha()) {
			final ColorModel cm = like.getColorModel();
			return new BufferedImage(cm, like.getRaster().createCompatibleWritableRaster(width, height), cm.isAlphaPremultiplied(), null);
		}
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
	}

	private static RenderedOp affine(final RenderedImage source, final AffineTransform transform,
			final Interpolation interpolation)
	{
		final BufferedImage image = toBuffered(source);
		final Rectangle bounds = transform.createTransformedShape(
				new Rectangle(source.getMinX(), source.getMinY(), source.getWidth(), source.getHeight())).getBounds();
		final int type = interpolation == null ? AffineTransformOp.TYPE_NEAREST_NEIGHBOR : interpolation.awtType();
		final BufferedImage dest = blank(image, Math.max(bounds.width, 1), Math.max(bounds.height, 1),
				type == AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		final AffineTransform inImage = AffineTransform.getTranslateInstance(-bounds.x, -bounds.y);
		inImage.concatenate(transform);
		inImage.translate(source.getMinX(), source.getMinY());
		new AffineTransformOp(inImage, type).filter(image, dest);
		return new RenderedOp(dest, bounds.x, bounds.y);
	}

	private static RenderedOp convolve(final RenderedImage source, final KernelJAI kernel, final RenderingHints hints)
	{
		final BufferedImage image = toBuffered(source);
		// Only the java.awt Kernel is passed on, so the KernelJAI's xOrigin and yOrigin are
		// ignored and ConvolveOp centres the kernel at (width-1)/2, (height-1)/2, whereas JAI
		// places it at the kernel's own origin.
		final BufferedImage dest = new ConvolveOp(kernel.kernel, ConvolveOp.EDGE_NO_OP, hints).filter(image, null);
		return new RenderedOp(dest, source.getMinX(), source.getMinY());
	}

	/**
	 * Nearest-neighbour warp onto the bounds that the source's bounds map forward to, so that what
	 * lands at negative or larger positions is kept; pixels that map outside the source stay zero.
	 */
	private static RenderedOp warp(final RenderedImage source, final Warp warp)
	{
		final BufferedImage image = toBuffered(source);
		final int minX = source.getMinX(), minY = source.getMinY();
		final Rectangle bounds = forwardBounds(warp, new Rectangle(minX, minY, image.getWidth(), image.getHeight()));
		final BufferedImage dest = blank(image, bounds.width, bounds.height, true);
		final WritableRaster in = image.getRaster(), out = dest.getRaster();
		final Object pixel = in.getDataElements(0, 0, null);
		final Point2D.Double at = new Point2D.Double();
		for (int y = 0; y < bounds.height; y++) {
			for (int x = 0; x < bounds.width; x++) {
				at.setLocation(bounds.x + x + 0.5, bounds.y + y + 0.5);
				final Point2D s = warp.mapDestPoint(at);
				final int sx = (int) Math.floor(s.getX()) - minX, sy = (int) Math.floor(s.getY()) - minY;
				if (sx >= 0 && sy >= 0 && sx < image.getWidth() && sy < image.getHeight()) {
					out.setDataElements(x, y, in.getDataElements(sx, sy, pixel));
				}
			}
		}
		return new RenderedOp(dest, bounds.x, bounds.y);
	}

	/** The bounds of the source's edges mapped forward; the source's own where a point has no image. */
	private static Rectangle forwardBounds(final Warp warp, final Rectangle source)
	{
		Rectangle2D bounds = null;
		final int steps = 8;
		for (int i = 0; i <= steps; i++) {
			final double fx = source.x + source.width * (double) i / steps;
			final double fy = source.y + source.height * (double) i / steps;
			for (Point2D edge : new Point2D[]{new Point2D.Double(fx, source.y),
					new Point2D.Double(fx, source.y + source.height), new Point2D.Double(source.x, fy),
					new Point2D.Double(source.x + source.width, fy)}) {
				final Point2D p = warp.mapSourcePoint(edge);
				if (p == null) {
					return source;
				}
				if (bounds == null) {
					bounds = new Rectangle2D.Double(p.getX(), p.getY(), 0, 0);
				} else {
					bounds.add(p);
				}
			}
		}
		final int x = (int) Math.floor(bounds.getMinX()), y = (int) Math.floor(bounds.getMinY());
		return new Rectangle(x, y, Math.max(1, (int) Math.ceil(bounds.getMaxX()) - x),
				Math.max(1, (int) Math.ceil(bounds.getMaxY()) - y));
	}
}
