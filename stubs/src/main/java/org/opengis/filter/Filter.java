/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here): the members the
 * WFS layer calls, doing a WFS 1.0.0 client's work over plain HTTP (see org.geotools.data.wfs).
 */
package org.opengis.filter;

public interface Filter
{
	/** The filter that passes every object. */
	Filter INCLUDE = object -> true;

	/** Whether the object (a feature) passes the filter. */
	boolean evaluate(Object object);
}
