/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here, and no WFS server
 * can be had): the members the WFS layer calls, with no data store behind them.
 */
package org.geotools.data;

import java.io.IOException;

import org.geotools.feature.FeatureType;

public interface DataStore
{
	FeatureType getSchema(String typeName) throws IOException;

	FeatureSource getFeatureSource(String typeName) throws IOException;
}
