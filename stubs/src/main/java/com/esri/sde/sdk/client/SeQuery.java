/*
 * Stand-in for the ArcSDE client SDK (not served by the registries here, and no ArcSDE server can
 * be had): the members the ArcSDE layer calls, over a PostgreSQL database (see SeConnection for
 * the tables of a layer). Read only.
 */
package com.esri.sde.sdk.client;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A query of columns of one table. On a layer's table its shape column is read as a shape, whose
 * feature id is the row's id.
 */
public class SeQuery
{
	private final SeConnection connection;
	private String[] columns;
	private final SeSqlConstruct construct;
	private SeLayer layer;
	private PreparedStatement statement;
	private ResultSet result;

	public SeQuery(final SeConnection connection) throws SeException
	{
		this(connection, null, null);
	}

	public SeQuery(final SeConnection connection, final String[] columns, final SeSqlConstruct construct)
			throws SeException
	{
		this.connection = connection;
		this.columns = columns;
		this.construct = construct;
	}

	public void prepareQuery() throws SeException
	{
		prepare(construct.getTable(), construct.getWhere());
	}

	public void execute() throws SeException
	{
		try
		{
			result = statement.executeQuery();
		}
		catch (SQLException e)
		{
			throw new SeException(e.getMessage());
		}
	}

	/** The next row, null after the last. */
	public SeRow fetch() throws SeException
	{
		try
		{
			if (!result.next())
			{
				return null;
			}
			final Object[] values = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
			{
				if (layer != null && columns[i].equalsIgnoreCase(layer.getSpatialColumn()))
				{
					final byte[] wkb = result.getBytes(i + 1);
					values[i] = wkb == null ? null : new SeShape(wkb, result.getLong(columns.length + 1));
				}
				else
				{
					values[i] = result.getObject(i + 1);
				}
			}
			return new SeRow(values);
		}
		catch (SQLException e)
		{
			throw new SeException(e.getMessage());
		}
	}

	/** The row of the table with that row id, null when there is none. */
	public SeRow fetchRow(final String table, final SeObjectId id, final String[] columns) throws SeException
	{
		this.columns = columns;
		prepare(table, null);
		try
		{
			statement.setLong(1, id.longValue());
		}
		catch (SQLException e)
		{
			throw new SeException(e.getMessage());
		}
		execute();
		return fetch();
	}

	/** The statement of the columns, and on a layer's table its row id after them; with no condition the row of an id. */
	private void prepare(final String table, final String where) throws SeException
	{
		layer = connection.getLayer(table);
		final StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", columns));
		if (layer != null)
		{
			sql.append(", ").append(layer.getRowIdColumn());
		}
		sql.append(" FROM ").append(table);
		if (where != null)
		{
			sql.append(" WHERE ").append(where);
		}
		else if (construct == null)
		{
			if (layer == null)
			{
				throw new SeException("No layer has the table " + table);
			}
			sql.append(" WHERE ").append(layer.getRowIdColumn()).append(" = ?");
		}
		try
		{
			statement = connection.prepare(sql.toString());
		}
		catch (SQLException e)
		{
			throw new SeException(e.getMessage());
		}
	}

	public void close() throws SeException
	{
		try
		{
			if (statement != null)
			{
				statement.close();
			}
		}
		catch (SQLException e)
		{
			throw new SeException(e.getMessage());
		}
	}
}
