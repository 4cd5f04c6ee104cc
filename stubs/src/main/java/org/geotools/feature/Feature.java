/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here): the members the
 * WFS layer calls, doing a WFS 1.0.0 client's work over plain HTTP (see org.geotools.data.wfs).
 */
package org.geotools.feature;

import com.vividsolutions.jts.geom.Geometry;

public interface Feature
{
	String getID();

	Geometry getDefaultGeometry();

	/** The value of the property of that (local) name, null when the feature has none. */
	Object getAttribute(String name);
}
