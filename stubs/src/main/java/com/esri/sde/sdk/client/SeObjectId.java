/*
 * Stand-in for the ArcSDE client SDK (not served by the registries here, and no ArcSDE server can
 * be had): the members the ArcSDE layer calls. No connection can be opened, so a layer that names
 * an ArcSDE server reports the connection error.
 */
package com.esri.sde.sdk.client;

public class SeObjectId
{
	private final long id;

	public SeObjectId(final long id)
	{
		this.id = id;
	}

	public long longValue()
	{
		return id;
	}
}
