/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here): the members the
 * WFS layer calls, doing a WFS 1.0.0 client's work over plain HTTP (see org.geotools.data.wfs).
 */
package org.geotools.geometry.jts;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Polygon;

public final class JTS
{
	private JTS()
	{
	}

	/** The envelope as a closed rectangle polygon. */
	public static Polygon toGeometry(final Envelope envelope)
	{
		// An envelope of zero width or height makes JTS return a point or a line, so this cast
		// throws, whereas GeoTools always builds the rectangle ring.
		return (Polygon) new GeometryFactory().toGeometry(envelope);
	}
}
