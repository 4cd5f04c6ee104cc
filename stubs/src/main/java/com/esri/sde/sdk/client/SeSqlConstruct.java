/*
 * Stand-in for the ArcSDE client SDK (not served by the registries here, and no ArcSDE server can
 * be had): the members the ArcSDE layer calls. No connection can be opened, so a layer that names
 * an ArcSDE server reports the connection error.
 */
package com.esri.sde.sdk.client;

public class SeSqlConstruct
{
	public SeSqlConstruct(final String table) throws SeException
	{
		this(table, null);
	}

	public SeSqlConstruct(final String table, final String where) throws SeException
	{
	}
}
