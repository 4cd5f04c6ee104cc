/*
 * Stand-in for the ArcSDE client SDK (not served by the registries here, and no ArcSDE server can
 * be had): the members the ArcSDE layer calls, over a PostgreSQL database (see SeConnection for
 * the tables of a layer). Read only.
 */
package com.esri.sde.sdk.client;

/** A row read by a query: its columns in the order the query names them. */
public class SeRow
{
	private final Object[] values;

	SeRow(final Object[] values)
	{
		this.values = values;
	}

	public Integer getInteger(final int column) throws SeException
	{
		return values[column] == null ? null : Integer.valueOf(((Number) values[column]).intValue());
	}

	public SeShape getShape(final int column) throws SeException
	{
		return (SeShape) values[column];
	}
}
