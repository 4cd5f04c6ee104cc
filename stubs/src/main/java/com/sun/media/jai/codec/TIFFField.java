/*
 * Stand-in for the codec classes of Java Advanced Imaging (not served by the registries here); the
 * encoding itself is done by ImageIO (see javax.media.jai.JAI).
 * A field of a TIFF image directory: tag number, TIFF type, count and values (char[] for
 * shorts, long[][] numerator and denominator pairs for rationals).
 */
package com.sun.media.jai.codec;

import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFTag;

public class TIFFField
{
	public static final int TIFF_SHORT = 3;
	public static final int TIFF_RATIONAL = 5;

	private final int tag;
	private final int type;
	private final int count;
	private final Object data;

	public TIFFField(final int tag, final int type, final int count, final Object data)
	{
		this.tag = tag;
		this.type = type;
		this.count = count;
		this.data = data;
	}

	javax.imageio.plugins.tiff.TIFFField toImageIO()
	{
		TIFFTag tiffTag = BaselineTIFFTagSet.getInstance().getTag(tag);
		if (tiffTag == null) {
			tiffTag = new TIFFTag("Tag" + tag, tag, 1 << type);
		}
		return new javax.imageio.plugins.tiff.TIFFField(tiffTag, type, count, data);
	}
}
