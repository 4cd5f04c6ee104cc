/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here): the members the
 * WFS layer calls, doing a WFS 1.0.0 client's work over plain HTTP (see org.geotools.data.wfs).
 */
package org.opengis.filter.expression;

public interface Expression
{
	/** The value for the object (a feature): a literal is its value, a property the feature's one. */
	Object evaluate(Object object);
}
