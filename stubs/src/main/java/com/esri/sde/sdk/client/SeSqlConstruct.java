/*
 * Stand-in for the ArcSDE client SDK (not served by the registries here, and no ArcSDE server can
 * be had): the members the ArcSDE layer calls, over a PostgreSQL database (see SeConnection for
 * the tables of a layer). Read only.
 */
package com.esri.sde.sdk.client;

/** The table of a query and the SQL condition on its rows (all rows when null). */
public class SeSqlConstruct
{
	private final String table;
	private final String where;

	public SeSqlConstruct(final String table) throws SeException
	{
		this(table, null);
	}

	public SeSqlConstruct(final String table, final String where) throws SeException
	{
		this.table = table;
		this.where = where;
	}

	String getTable()
	{
		return table;
	}

	String getWhere()
	{
		return where;
	}
}
