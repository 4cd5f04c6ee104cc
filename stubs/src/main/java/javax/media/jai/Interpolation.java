/*
 * Stand-in for Java Advanced Imaging (see PlanarImage): the resampling kind of an operation.
 */
package javax.media.jai;

import java.awt.image.AffineTransformOp;

public class Interpolation
{
	public static final int INTERP_NEAREST = 0;
	public static final int INTERP_BILINEAR = 1;
	public static final int INTERP_BICUBIC = 2;
	public static final int INTERP_BICUBIC_2 = 3;

	final int type;

	Interpolation(final int type)
	{
		this.type = type;
	}

	public static Interpolation getInstance(final int type)
	{
		if (type == INTERP_NEAREST) {
			return new InterpolationNearest();
		}
		if (type != INTERP_BILINEAR && type != INTERP_BICUBIC && type != INTERP_BICUBIC_2) {
			throw new IllegalArgumentException("Unknown interpolation " + type);
		}
		return new Interpolation(type);
	}

	/** The AffineTransformOp kind that does the same resampling. */
	int awtType()
	{
		// Both bicubic kinds resample alike here, with AWT's bicubic, whereas JAI gives them
		// different cubic kernels.
		return type == INTERP_BICUBIC || type == INTERP_BICUBIC_2 ? AffineTransformOp.TYPE_BICUBIC
				: type == INTERP_BILINEAR ? AffineTransformOp.TYPE_BILINEAR : AffineTransformOp.TYPE_NEAREST_NEIGHBOR;
	}
}
