/*
 * Checks that toDMSrounded splits a negative angle with the sign on the degrees only, and that
 * toRadians rebuilds the angle, including below one degree.
 */
package com.galsavex.wc.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class MathDegreesTest
{
	@Test
	void roundedDmsTruncatesTowardZeroAndRoundTrips()
	{
		final double angle = Math.toRadians(-12.5125);
		final double[] dms = MathDegrees.toDMSrounded(angle, null);

		// 0.5125 degrees is 30.75 minutes, which gives 30 minutes and 45 seconds.
		assertArrayEquals(new double[]{-12.0, 30.0, 45.0}, dms, 1e-6);
		assertEquals(angle, MathDegrees.toRadians(dms[0], dms[1], dms[2]), 1e-12);
	}

	@Test
	void angleUnderOneDegreeRoundTripsWithItsSign()
	{
		final double angle = Math.toRadians(-0.5125);

		assertEquals(angle, MathDegrees.toRadians(MathDegrees.toDMSrounded(angle, null)), 1e-12);
	}
}
