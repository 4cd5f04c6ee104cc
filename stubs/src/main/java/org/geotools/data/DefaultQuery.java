/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here, and no WFS server
 * can be had): the members the WFS layer calls, with no data store behind them.
 */
package org.geotools.data;

import org.opengis.filter.Filter;

public class DefaultQuery
{
	public DefaultQuery(final String typeName)
	{
		this(typeName, null, null);
	}

	public DefaultQuery(final String typeName, final Filter filter, final String[] propertyNames)
	{
	}
}
