/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here): the members the
 * WFS layer calls, doing a WFS 1.0.0 client's work over plain HTTP (see org.geotools.data.wfs).
 */
package org.opengis.filter;

import java.util.Set;

import org.opengis.filter.expression.Expression;
import org.opengis.filter.identity.FeatureId;
import org.opengis.filter.spatial.Intersects;

public interface FilterFactory2
{
	Expression property(String name);

	Expression literal(Object value);

	Intersects intersects(Expression geometry1, Expression geometry2);

	FeatureId featureId(String id);

	Id id(Set<? extends FeatureId> ids);
}
