/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here): the members the
 * WFS layer calls, doing a WFS 1.0.0 client's work over plain HTTP (see org.geotools.data.wfs).
 * The filters evaluate themselves on features; the WFS data store also hands them to the server.
 */
package org.geotools.filter;

import java.util.HashSet;
import java.util.Set;

import com.vividsolutions.jts.geom.Geometry;
import org.geotools.feature.Feature;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.Id;
import org.opengis.filter.expression.Expression;
import org.opengis.filter.identity.FeatureId;
import org.opengis.filter.spatial.Intersects;

public class FilterFactoryImpl implements FilterFactory2
{
	public Expression property(final String name)
	{
		return object -> object instanceof Feature ? ((Feature) object).getAttribute(name) : null;
	}

	public Expression literal(final Object value)
	{
		return object -> value;
	}

	public Intersects intersects(final Expression geometry1, final Expression geometry2)
	{
		return new Intersects()
		{
			public Expression getExpression1()
			{
				return geometry1;
			}

			public Expression getExpression2()
			{
				return geometry2;
			}

			public boolean evaluate(final Object object)
			{
				final Object g1 = geometry1.evaluate(object);
				final Object g2 = geometry2.evaluate(object);
				return g1 instanceof Geometry && g2 instanceof Geometry && ((Geometry) g1).intersects((Geometry) g2);
			}
		};
	}

	public FeatureId featureId(final String id)
	{
		return () -> id;
	}

	public Id id(final Set<? extends FeatureId> ids)
	{
		final Set<Object> strings = new HashSet<Object>();
		for (final FeatureId id : ids)
		{
			strings.add(id.getID());
		}
		return new Id()
		{
			public Set<Object> getIDs()
			{
				return strings;
			}

			public boolean evaluate(final Object object)
			{
				return object instanceof Feature && strings.contains(((Feature) object).getID());
			}
		};
	}
}
