/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here, and no WFS server
 * can be had): the members the WFS layer calls, with no data store behind them.
 */
package org.geotools.data;

import java.io.IOException;
import java.util.Map;

public final class DataStoreFinder
{
	private DataStoreFinder()
	{
	}

	/** No data store factory is installed here, so no parameters find a store. */
	public static DataStore getDataStore(final Map params) throws IOException
	{
		throw new IOException("No data store can be had for " + params);
	}
}
