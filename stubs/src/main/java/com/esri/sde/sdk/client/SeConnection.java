/*
 * Stand-in for the ArcSDE client SDK (not served by the registries here, and no ArcSDE server can
 * be had): the members the ArcSDE layer calls. No connection can be opened, so a layer that names
 * an ArcSDE server reports the connection error.
 */
package com.esri.sde.sdk.client;

import java.util.Vector;

public class SeConnection
{
	public SeConnection(final String server, final int port, final String database, final String user,
			final String password) throws SeException
	{
		throw new SeException("No ArcSDE server can be reached at " + server + ":" + port);
	}

	public Vector getLayers() throws SeException
	{
		throw new SeException("Not connected");
	}

	public void close() throws SeException
	{
	}
}
