/*
 * Stand-in for the ArcSDE client SDK (not served by the registries here, and no ArcSDE server can
 * be had): the members the ArcSDE layer calls, over a PostgreSQL database (see SeConnection for
 * the tables of a layer). Read only.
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
