/*
 * Stand-in for Java Advanced Imaging (see PlanarImage): a convolution kernel with its origin.
 */
package javax.media.jai;

import java.awt.image.Kernel;

public class KernelJAI
{
	final Kernel kernel;
	final int xOrigin;
	final int yOrigin;

	public KernelJAI(final int width, final int height, final int xOrigin, final int yOrigin, final float[] data)
	{
		this.kernel = new Kernel(width, height, data);
		this.xOrigin = xOrigin;
		this.yOrigin = yOrigin;
	}
}
