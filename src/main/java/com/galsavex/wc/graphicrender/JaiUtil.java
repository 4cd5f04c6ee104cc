/*
 * Holds the InterpolationMode enum, which names resampling modes and resolves them from text.
 */
package com.galsavex.wc.graphicrender;

/**
 * Raster helpers of the image readers.
 */
public final class JaiUtil
{
	private JaiUtil()
	{
	}

	/** How a raster is resampled when scaled; declared in the order of the javax.media.jai.Interpolation INTERP_* codes (0..3), so ordinal() is the code. */
	public enum InterpolationMode
	{
		Nearest, Bilinear, Bicubic, Bicubic2;

		/**
		 * The mode of the name, ignoring case; null for null or an unknown name.
		 */
		public static InterpolationMode getByName(String name)
		{
			// The name is trimmed before the case-blind match, so " bilinear " gives Bilinear; an
			// unmatched name gives null rather than an exception.
			if (name == null) return null;
			for (InterpolationMode m : values())
				if (m.name().equalsIgnoreCase(name.trim())) return m;
			return null;
		}
	}
}
