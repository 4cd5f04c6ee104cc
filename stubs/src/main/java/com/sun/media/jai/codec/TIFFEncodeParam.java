/*
 * Stand-in for the codec classes of Java Advanced Imaging (not served by the registries here); the
 * encoding itself is done by ImageIO (see javax.media.jai.JAI).
 * TIFF parameters: the compression (the TIFF tag value) and extra fields of the image directory.
 */
package com.sun.media.jai.codec;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.plugins.tiff.TIFFDirectory;

public class TIFFEncodeParam extends ImageEncodeParam
{
	public static final int COMPRESSION_NONE = 1;
	public static final int COMPRESSION_PACKBITS = 32773;

	private int compression = COMPRESSION_NONE;
	private TIFFField[] extraFields;

	public void setCompression(final int compression)
	{
		this.compression = compression;
	}

	public void setExtraFields(final TIFFField[] extraFields)
	{
		this.extraFields = extraFields;
	}

	private static String compressionType(final int compression)
	{
		switch (compression) {
			case 5:
				return "LZW";
			case 7:
				return "JPEG";
			case 8:
				return "ZLib";
			case COMPRESSION_PACKBITS:
				return "PackBits";
			case 32946:
				return "Deflate";
			default:
				throw new IllegalArgumentException("Unsupported TIFF compression " + compression);
		}
	}

	@Override
	public IIOMetadata prepare(final ImageWriter writer, final ImageWriteParam param, final ImageTypeSpecifier type)
			throws IIOInvalidTreeException
	{
		if (compression != COMPRESSION_NONE) {
			param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			param.setCompressionType(compressionType(compression));
		}
		if (extraFields == null) {
			return null;
		}
		final TIFFDirectory directory = TIFFDirectory.createFromMetadata(writer.getDefaultImageMetadata(type, param));
		for (TIFFField field : extraFields) {
			directory.addTIFFField(field.toImageIO());
		}
		return directory.getAsMetadata();
	}
}
