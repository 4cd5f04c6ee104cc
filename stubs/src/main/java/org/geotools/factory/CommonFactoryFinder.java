/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here): the members the
 * WFS layer calls, doing a WFS 1.0.0 client's work over plain HTTP (see org.geotools.data.wfs).
 */
package org.geotools.factory;

import org.geotools.filter.FilterFactoryImpl;
import org.opengis.filter.FilterFactory2;

public final class CommonFactoryFinder
{
	private CommonFactoryFinder()
	{
	}

	public static FilterFactory2 getFilterFactory2(final Hints hints)
	{
		// The hints are ignored, whereas GeoTools uses them to choose the factory.
		return new FilterFactoryImpl();
	}
}
