/*
 * Picks the first ImageIO writer for a format name, optionally sets an explicit compression
 * quality, records a resolution in the standard metadata tree, and writes one image to an
 * OutputStream. generateDefaultSaveOptions produces the options that save expects; a quality of 1
 * leaves the writer's compression settings untouched.
 */
package com.galsavex.wc.graphicrender;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes images in a file format (JPEG, BMP, PNG, TIFF where the JDK has a writer) with the
 * resolution recorded in the file, through javax.imageio.
 */
public final class JaiEncoderUtil
{
	/** Options of one save: the resolution and, for JPEG, the quality. */
	public static final class SaveOptions
	{
		public final double dpi;
		public final float quality;

		public SaveOptions(double dpi, float quality)
		{
			this.dpi = dpi;
			this.quality = quality;
		}
	}

	private JaiEncoderUtil()
	{
	}

	/**
	 * The usual options for the format: JPEG at quality 0.9, the others lossless.
	 *
	 * @param imageType the BufferedImage type of the image (JPEG cannot hold transparency)
	 */
	public static SaveOptions generateDefaultSaveOptions(String fileType, int imageType, double dpi)
	{
		// Example: "jpg" gives quality 0.9 and "png" gives 1, which save treats as keeping the
		// writer's default compression.
		return new SaveOptions(dpi, "JPEG".equalsIgnoreCase(fileType) || "JPG".equalsIgnoreCase(fileType) ? 0.9f : 1f);
	}

	/**
	 * @param closeStream whether to close out when written
	 */
	public static void save(RenderedImage image, OutputStream out, boolean closeStream, String fileType, SaveOptions options)
			throws IOException
	{
		// Lowercased with Locale.ROOT, so format names map the same way under every default
		// locale.
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(fileType.toLowerCase(Locale.ROOT));
		if (!writers.hasNext()) throw new IOException("No image writer for " + fileType);
		// When several writers exist, the first one ImageIO lists is used.
		ImageWriter writer = writers.next();
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try
		{
			writer.setOutput(ios);
			ImageWriteParam param = writer.getDefaultWriteParam();
			// Compression is set only for quality below 1 and only on writers that support it, so
			// lossless formats ignore the option.
			if (options != null && options.quality < 1f && param.canWriteCompressed())
			{
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(options.quality);
			}
			// Default metadata built for this image's type and the chosen parameters, so the dpi
			// merge edits a tree the writer accepts.
			IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
			if (options != null && options.dpi > 0) setDpi(meta, options.dpi);
			writer.write(null, new IIOImage(image, null, meta), param);
			ios.flush();
		}
		finally
		{
			// The writer and the image stream are always released, even after a failed write; out
			// is closed last, and only when closeStream is true.
			writer.dispose();
			ios.close();
			if (closeStream) out.close();
		}
	}

	/** Records the resolution in the standard metadata, where the format keeps it. */
	private static void setDpi(IIOMetadata meta, double dpi)
	{
		// Returns silently when the metadata is missing, read-only or lacks the standard format,
		// so the file is written without a resolution.
		if (meta == null || !meta.isStandardMetadataFormatSupported() || meta.isReadOnly()) return;
		// The standard tree gives pixel size in millimetres: 300 dpi gives 25.4 / 300 ≈ 0.0847 mm
		// per pixel, the same on both axes.
		double mmPerPixel = 25.4 / dpi;
		IIOMetadataNode h = new IIOMetadataNode("HorizontalPixelSize");
		h.setAttribute("value", Double.toString(mmPerPixel));
		IIOMetadataNode v = new IIOMetadataNode("VerticalPixelSize");
		v.setAttribute("value", Double.toString(mmPerPixel));
		IIOMetadataNode dim = new IIOMetadataNode("Dimension");
		dim.appendChild(h);
		dim.appendChild(v);
		IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0");
		root.appendChild(dim);
		try
		{
			// mergeTree adds the Dimension nodes to whatever the default metadata already holds.
			meta.mergeTree("javax_imageio_1.0", root);
		}
		catch (IIOInvalidTreeException e)
		{
			// the format keeps no resolution
		}
	}
}
