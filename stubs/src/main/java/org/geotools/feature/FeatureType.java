/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here, and no WFS server
 * can be had): the members the WFS layer calls, with no data store behind them.
 */
package org.geotools.feature;

public interface FeatureType
{
	String getTypeName();

	GeometryAttributeType getDefaultGeometry();
}
