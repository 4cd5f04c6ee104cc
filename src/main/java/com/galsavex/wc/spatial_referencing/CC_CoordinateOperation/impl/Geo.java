/*
 * Supplies the formulas the conversions apply to a two element point array, which each forward or
 * inverse rewrites in place. toGeocentric, helmert and fromGeocentric chain into shift for datum
 * changes. TM, Mercator and Similarity hold only final parameters set at construction and offer
 * matching forward and inverse methods.
 */
package com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.impl;

/**
 * Geodetic formulas of the conversions: ellipsoids, geocentric coordinates, the seven parameter
 * datum shift, the transverse Mercator (Gauss-Kruger) and Mercator projections and the plane
 * similarity of local systems. Angles are in degrees, lengths in metres; a point is {X, Y}:
 * latitude and longitude, or northing and easting.
 */
final class Geo
{
	private Geo()
	{
	}

	/** Ellipsoid by semi-major axis and flattening. */
	static final class Ellipsoid
	{
		final double a;
		final double f;
		/**
		 * e2 is the squared first eccentricity: about 0.00669 for WGS 84's f, and 0 for a sphere.
		 */
		final double e2;

		Ellipsoid(double a, double f)
		{
			this.a = a;
			this.f = f;
			this.e2 = f * (2 - f);
		}
	}

	static final Ellipsoid KRASSOVSKY = new Ellipsoid(6378245.0, 1 / 298.3);
	static final Ellipsoid WGS84 = new Ellipsoid(6378137.0, 1 / 298.257223563);

	private static final double SEC = Math.PI / (180 * 3600);

	/** Latitude, longitude (degrees) and height to geocentric X, Y, Z. */
	static double[] toGeocentric(Ellipsoid el, double lat, double lon, double h)
	{
		double b = Math.toRadians(lat), l = Math.toRadians(lon);
		// n is the prime vertical radius of curvature: it equals a at the equator and grows
		// towards the poles.
		double n = el.a / Math.sqrt(1 - el.e2 * Math.sin(b) * Math.sin(b));
		return new double[] {(n + h) * Math.cos(b) * Math.cos(l), (n + h) * Math.cos(b) * Math.sin(l),
				(n * (1 - el.e2) + h) * Math.sin(b)};
	}

	/** Geocentric X, Y, Z to latitude, longitude (degrees) and height. */
	static double[] fromGeocentric(Ellipsoid el, double[] g)
	{
		double p = Math.hypot(g[0], g[1]);
		double lon = Math.atan2(g[1], g[0]);
		double lat = Math.atan2(g[2], p * (1 - el.e2));
		double h = 0;
		// The first guess takes h = 0; each pass recomputes n and h from the latitude, stopping
		// after ten passes or when the latitude moves less than 1e-14 rad.
		for (int i = 0; i < 10; i++)
		{
			double n = el.a / Math.sqrt(1 - el.e2 * Math.sin(lat) * Math.sin(lat));
			// Near a pole cos(lat) is about 0 and p / cos would blow up, so h comes from Z
			// instead.
			h = Math.abs(Math.cos(lat)) > 1e-12 ? p / Math.cos(lat) - n : Math.abs(g[2]) - n * (1 - el.e2);
			double next = Math.atan2(g[2], p * (1 - el.e2 * n / (n + h)));
			if (Math.abs(next - lat) < 1e-14)
			{
				lat = next;
				break;
			}
			lat = next;
		}
		return new double[] {Math.toDegrees(lat), Math.toDegrees(lon), h};
	}

	/**
	 * Seven parameter shift, position vector convention: dx, dy, dz (m), rx, ry, rz (arc
	 * seconds), ds (ppm). inverse undoes it.
	 */
	static double[] helmert(double[] g, double[] p, boolean inverse)
	{
		// m is the scale factor: ds = -0.22 ppm gives m = 0.99999978.
		double rx = p[3] * SEC, ry = p[4] * SEC, rz = p[5] * SEC, m = 1 + p[6] * 1e-6;
		if (!inverse)
		{
			return new double[] {p[0] + m * (g[0] - rz * g[1] + ry * g[2]),
					p[1] + m * (rz * g[0] + g[1] - rx * g[2]),
					p[2] + m * (-ry * g[0] + rx * g[1] + g[2])};
		}
		// The inverse removes translation and scale, then applies the transposed rotation matrix,
		// which inverts the rotation to first order in the small angles.
		double x = (g[0] - p[0]) / m, y = (g[1] - p[1]) / m, z = (g[2] - p[2]) / m;
		return new double[] {x + rz * y - ry * z, -rz * x + y + rx * z, ry * x - rx * y + z};
	}

	/**
	 * Geographic point of one datum to the other: {lat, lon} on from, shifted by towgs84 to WGS 84
	 * (toWgs true) or from WGS 84 (toWgs false), onto to.
	 */
	static void shift(double[] xy, Ellipsoid from, Ellipsoid to, double[] towgs84, boolean toWgs)
	{
		// toWgs true runs helmert forward and false its inverse; r[2], the height, is dropped.
		double[] g = helmert(toGeocentric(from, xy[0], xy[1], 0), towgs84, !toWgs);
		double[] r = fromGeocentric(to, g);
		xy[0] = r[0];
		xy[1] = r[1];
	}

	/** Parameters of a transverse Mercator plane. */
	static final class TM
	{
		final Ellipsoid el;
		/**
		 * lat0 is the origin latitude, k0 the scale, x0 the false northing and y0 the false
		 * easting.
		 */
		final double lon0, lat0, k0, x0, y0;
		/** Six degree Gauss-Kruger zones numbered in front of the easting, when lon0 is not given. */
		final boolean zones;
		/**
		 * n is the third flattening, A the rectifying radius, and alpha, beta and delta the
		 * fourth-order series in n for forward, inverse and conformal-to-geodetic latitude.
		 */
		private final double n, A;
		private final double[] alpha, beta, delta;
		private final double e;

		TM(Ellipsoid el, double lon0, double lat0, double k0, double x0, double y0, boolean zones)
		{
			this.el = el;
			this.lon0 = lon0;
			this.lat0 = lat0;
			this.k0 = k0;
			this.x0 = x0;
			this.y0 = y0;
			this.zones = zones;
			// For Krassovsky, f = 1/298.3 gives n of about 0.001679.
			n = el.f / (2 - el.f);
			double n2 = n * n, n3 = n2 * n, n4 = n3 * n;
			A = el.a / (1 + n) * (1 + n2 / 4 + n4 / 64);
			alpha = new double[] {n / 2 - 2 * n2 / 3 + 5 * n3 / 16 + 41 * n4 / 180,
					13 * n2 / 48 - 3 * n3 / 5 + 557 * n4 / 1440, 61 * n3 / 240 - 103 * n4 / 140, 49561 * n4 / 161280};
			beta = new double[] {n / 2 - 2 * n2 / 3 + 37 * n3 / 96 - n4 / 360,
					n2 / 48 + n3 / 15 - 437 * n4 / 1440, 17 * n3 / 480 - 37 * n4 / 840, 4397 * n4 / 161280};
			delta = new double[] {2 * n - 2 * n2 / 3 - 2 * n3 + 116 * n4 / 45,
					7 * n2 / 3 - 8 * n3 / 5 - 227 * n4 / 45, 56 * n3 / 15 - 136 * n4 / 35, 4279 * n4 / 630};
			e = Math.sqrt(el.e2);
		}

		/** {xi, eta} of a point, dimensionless. */
		private double[] xiEta(double lat, double dLon)
		{
			double phi = Math.toRadians(lat), l = Math.toRadians(dLon);
			// t is the tangent of the conformal latitude.
			double t = Math.sinh(atanh(Math.sin(phi)) - e * atanh(e * Math.sin(phi)));
			// xi1 and eta1 are the spherical transverse Mercator coordinates; the loop adds the
			// four ellipsoidal series terms.
			double xi1 = Math.atan2(t, Math.cos(l));
			double eta1 = atanh(Math.sin(l) / Math.sqrt(1 + t * t));
			double xi = xi1, eta = eta1;
			for (int j = 1; j <= 4; j++)
			{
				xi += alpha[j - 1] * Math.sin(2 * j * xi1) * Math.cosh(2 * j * eta1);
				eta += alpha[j - 1] * Math.cos(2 * j * xi1) * Math.sinh(2 * j * eta1);
			}
			return new double[] {xi, eta};
		}

		/** {lat, lon} to {northing, easting}. */
		void forward(double[] xy)
		{
			double l0 = lon0;
			int zone = 0;
			if (zones)
			{
				// The zone comes from the longitude: 37.6° gives zone 7 with central meridian 39°.
				zone = (int) Math.floor(xy[1] / 6) + 1;
				l0 = 6 * zone - 3;
			}
			double[] p = xiEta(xy[0], xy[1] - l0);
			// The northing of lat0 on the central meridian is subtracted so that lat0 maps to x0.
			double north0 = lat0 != 0 ? k0 * A * xiEta(lat0, 0)[0] : 0;
			xy[0] = x0 + k0 * A * p[0] - north0;
			// Zone prefix: zone 7 with y0 500000 puts the central meridian at easting 7500000.
			xy[1] = y0 + k0 * A * p[1] + zone * 1e6;
		}

		/** {northing, easting} to {lat, lon}. */
		void inverse(double[] xy)
		{
			double l0 = lon0;
			double east = xy[1];
			if (zones)
			{
				// The zone comes back from the millions of the easting: 7512345 gives zone 7,
				// easting 512345 and central meridian 39°.
				int zone = (int) Math.floor(east / 1e6);
				east -= zone * 1e6;
				l0 = 6 * zone - 3;
			}
			double north0 = lat0 != 0 ? k0 * A * xiEta(lat0, 0)[0] : 0;
			double xi = (xy[0] - x0 + north0) / (k0 * A), eta = (east - y0) / (k0 * A);
			double xi1 = xi, eta1 = eta;
			for (int j = 1; j <= 4; j++)
			{
				xi1 -= beta[j - 1] * Math.sin(2 * j * xi) * Math.cosh(2 * j * eta);
				eta1 -= beta[j - 1] * Math.cos(2 * j * xi) * Math.sinh(2 * j * eta);
			}
			// chi is the conformal latitude; the delta series turns it into the geodetic latitude.
			double chi = Math.asin(Math.sin(xi1) / Math.cosh(eta1));
			double phi = chi;
			for (int j = 1; j <= 4; j++)
				phi += delta[j - 1] * Math.sin(2 * j * chi);
			xy[0] = Math.toDegrees(phi);
			xy[1] = l0 + Math.toDegrees(Math.atan2(Math.sinh(eta1), Math.cos(xi1)));
		}
	}

	/** Parameters of a Mercator plane; a sphere when the ellipsoid has no flattening. */
	static final class Mercator
	{
		final Ellipsoid el;
		final double lon0, k0, x0, y0;

		Mercator(Ellipsoid el, double lon0, double k0, double x0, double y0)
		{
			this.el = el;
			this.lon0 = lon0;
			this.k0 = k0;
			this.x0 = x0;
			this.y0 = y0;
		}

		void forward(double[] xy)
		{
			// The isometric latitude times k0·a gives the northing; with e = 0 this is the
			// spherical formula.
			double e = Math.sqrt(el.e2), s = Math.sin(Math.toRadians(xy[0]));
			double north = k0 * el.a * (atanh(s) - e * atanh(e * s));
			double east = k0 * el.a * Math.toRadians(xy[1] - lon0);
			xy[0] = x0 + north;
			xy[1] = y0 + east;
		}

		void inverse(double[] xy)
		{
			double e = Math.sqrt(el.e2);
			// t is exp of minus the isometric latitude; phi starts from the spherical solution,
			// and the loop adds the eccentricity factor until phi moves less than 1e-14 rad or
			// after 20 passes.
			double t = Math.exp(-(xy[0] - x0) / (k0 * el.a));
			double phi = Math.PI / 2 - 2 * Math.atan(t);
			for (int i = 0; i < 20; i++)
			{
				double es = e * Math.sin(phi);
				double next = Math.PI / 2 - 2 * Math.atan(t * Math.pow((1 - es) / (1 + es), e / 2));
				if (Math.abs(next - phi) < 1e-14)
				{
					phi = next;
					break;
				}
				phi = next;
			}
			// The longitude is not wrapped, so an easting beyond half the circumference gives a
			// value outside ±180.
			xy[1] = lon0 + Math.toDegrees((xy[1] - y0) / (k0 * el.a));
			xy[0] = Math.toDegrees(phi);
		}
	}

	/**
	 * Plane similarity of a local system: target = (dx, dy) + scale * rotation(angle) * source,
	 * the angle in degrees counted from X towards Y.
	 */
	static final class Similarity
	{
		final double dx, dy, angle, scale;

		Similarity(double dx, double dy, double angle, double scale)
		{
			this.dx = dx;
			this.dy = dy;
			this.angle = angle;
			this.scale = scale;
		}

		void forward(double[] xy)
		{
			// c and s carry the scale: angle 90 with scale 2 gives c = 0 and s = 2, so (1, 0) goes
			// to (dx, dy + 2).
			double c = Math.cos(Math.toRadians(angle)) * scale, s = Math.sin(Math.toRadians(angle)) * scale;
			double x = xy[0], y = xy[1];
			xy[0] = dx + c * x - s * y;
			xy[1] = dy + s * x + c * y;
		}

		void inverse(double[] xy)
		{
			// Subtracts the shift, then rotates by -angle and divides by scale: (dx, dy + 2)
			// returns to (1, 0) in the example above.
			double c = Math.cos(Math.toRadians(angle)) / scale, s = Math.sin(Math.toRadians(angle)) / scale;
			double x = xy[0] - dx, y = xy[1] - dy;
			xy[0] = c * x + s * y;
			xy[1] = -s * x + c * y;
		}
	}

	/**
	 * Uses the log form, so ±1 gives ±infinity and |x| > 1 gives NaN.
	 */
	static double atanh(double x)
	{
		return 0.5 * Math.log((1 + x) / (1 - x));
	}
}
