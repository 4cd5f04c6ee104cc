/*
 * Stand-in for the GeoTools WFS client API (not served by the registries here): the members the
 * WFS layer calls, doing a WFS 1.0.0 client's work over plain HTTP (see org.geotools.data.wfs).
 */
package org.geotools.data;

import java.io.IOException;
import java.net.URL;
import java.util.Map;

import org.geotools.data.wfs.WFSDataStore;

public final class DataStoreFinder
{
	/** The parameter that names a WFS by the URL of its capabilities. */
	private static final String WFS_CAPABILITIES = "WFSDataStoreFactory:GET_CAPABILITIES_URL";

	private DataStoreFinder()
	{
	}

	/** The WFS whose capabilities URL the parameters give; null when they name no store that is installed here. */
	public static DataStore getDataStore(final Map params) throws IOException
	{
		// Only the WFS capabilities key is read here, whereas GeoTools tries every registered
		// store factory.
		final Object url = params.get(WFS_CAPABILITIES);
		return url == null ? null : new WFSDataStore(new URL(url.toString()));
	}
}
