/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here): the members the
 * WFS layer calls, doing a WFS 1.0.0 client's work over plain HTTP (see org.geotools.data.wfs).
 */
package org.geotools.data;

import org.opengis.filter.Filter;

/** A request for the features of one type: those the filter passes (all when null), with the named properties (all when null). */
public class DefaultQuery
{
	private final String typeName;
	private final Filter filter;
	private final String[] propertyNames;

	public DefaultQuery(final String typeName)
	{
		// The filter stays null here, where GeoTools sets Filter.INCLUDE, though both pass every
		// feature.
		this(typeName, null, null);
	}

	public DefaultQuery(final String typeName, final Filter filter, final String[] propertyNames)
	{
		this.typeName = typeName;
		this.filter = filter;
		this.propertyNames = propertyNames;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public Filter getFilter()
	{
		return filter;
	}

	public String[] getPropertyNames()
	{
		return propertyNames;
	}
}
