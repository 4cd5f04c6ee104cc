/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here, and no WFS server
 * can be had): the members the WFS layer calls, with no data store behind them.
 */
package org.geotools.factory;

import org.opengis.filter.FilterFactory2;

public final class CommonFactoryFinder
{
	private CommonFactoryFinder()
	{
	}

	/** No filter factory is installed here. */
	public static FilterFactory2 getFilterFactory2(final Hints hints)
	{
		throw new IllegalStateException("No filter factory can be had");
	}
}
