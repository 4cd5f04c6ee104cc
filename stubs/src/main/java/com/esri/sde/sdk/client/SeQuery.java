/*
 * Stand-in for the ArcSDE client SDK (not served by the registries here, and no ArcSDE server can
 * be had): the members the ArcSDE layer calls. No connection can be opened, so a layer that names
 * an ArcSDE server reports the connection error.
 */
package com.esri.sde.sdk.client;

public class SeQuery
{
	public SeQuery(final SeConnection connection) throws SeException
	{
		throw new SeException("Not connected");
	}

	public SeQuery(final SeConnection connection, final String[] columns, final SeSqlConstruct construct)
			throws SeException
	{
		throw new SeException("Not connected");
	}

	public void prepareQuery() throws SeException
	{
		throw new SeException("Not connected");
	}

	public void execute() throws SeException
	{
		throw new SeException("Not connected");
	}

	public SeRow fetch() throws SeException
	{
		throw new SeException("Not connected");
	}

	public SeRow fetchRow(final String table, final SeObjectId id, final String[] columns) throws SeException
	{
		throw new SeException("Not connected");
	}

	public void close() throws SeException
	{
	}
}
