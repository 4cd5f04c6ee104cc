/*
 * Stand-in for Java Advanced Imaging (see PlanarImage): nearest-neighbour resampling.
 */
package javax.media.jai;

public final class InterpolationNearest extends Interpolation
{
	public InterpolationNearest()
	{
		super(INTERP_NEAREST);
	}
}
