/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here): the members the
 * WFS layer calls, doing a WFS 1.0.0 client's work over plain HTTP (see org.geotools.data.wfs).
 */
package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.FeatureType;

public interface DataStore
{
	FeatureType getSchema(String typeName) throws IOException;

	FeatureSource getFeatureSource(String typeName) throws IOException;
}
