/*
 * Stand-in for the ArcSDE client SDK (not served by the registries here, and no ArcSDE server can
 * be had): the members the ArcSDE layer calls, over a PostgreSQL database (see SeConnection for
 * the tables of a layer). Read only.
 */
package com.esri.sde.sdk.client;

/** A layer: a row of sde.layers, its name that of its table. */
public class SeLayer
{
	private final int id;
	private final String owner;
	private final String table;
	private final String spatialColumn;
	private final String rowIdColumn;
	private SeExtent extent;

	SeLayer(final int id, final String owner, final String table, final String spatialColumn, final String rowIdColumn)
	{
		this.id = id;
		this.owner = owner;
		this.table = table;
		this.spatialColumn = spatialColumn;
		this.rowIdColumn = rowIdColumn;
	}

	public String getName()
	{
		return table;
	}

	public String getSpatialColumn()
	{
		return spatialColumn;
	}

	public String getQualifiedName() throws SeException
	{
		return owner + "." + table;
	}

	public String getTableName()
	{
		return table;
	}

	public SeObjectId getID()
	{
		return new SeObjectId(id);
	}

	public SeExtent getExtent()
	{
		return extent;
	}

	void setExtent(final SeExtent extent)
	{
		this.extent = extent;
	}

	/** The table of the shapes' envelopes. */
	String getEnvelopeTable()
	{
		return owner + ".F" + id;
	}

	String getRowIdColumn()
	{
		return rowIdColumn;
	}
}
