/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here): the members the
 * WFS layer calls, doing a WFS 1.0.0 client's work over plain HTTP (see org.geotools.data.wfs).
 */
package org.opengis.filter.spatial;

import org.opengis.filter.Filter;
import org.opengis.filter.expression.Expression;

public interface Intersects extends Filter
{
	Expression getExpression1();

	Expression getExpression2();
}
