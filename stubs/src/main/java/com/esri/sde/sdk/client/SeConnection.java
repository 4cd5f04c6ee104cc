/*
 * Stand-in for the ArcSDE client SDK (not served by the registries here, and no ArcSDE server can
 * be had): the members the ArcSDE layer calls, over a PostgreSQL database. Read only.
 *
 * The layers of the database are the rows of sde.layers (layer_id integer, owner varchar,
 * table_name varchar, spatial_column varchar, rowid_column varchar). A layer's table
 * OWNER.TABLE_NAME holds its rows: the row id in ROWID_COLUMN and the shape in SPATIAL_COLUMN, a
 * bytea of WKB. Its envelope table OWNER.F<layer_id> (fid integer, eminx, eminy, emaxx, emaxy
 * double precision) holds each shape's envelope under the row id; the layer's extent is theirs.
 */
package com.esri.sde.sdk.client;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class SeConnection
{
	private final Connection connection;
	private Vector<SeLayer> layers;

	public SeConnection(final String server, final int port, final String database, final String user,
			final String password) throws SeException
	{
		try
		{
			// The port is that of PostgreSQL, and the connection goes straight to the database
			// over JDBC, whereas the SDK's connection talks to an ArcSDE server instance.
			connection = DriverManager.getConnection("jdbc:postgresql://" + server + ":" + port + "/" + database, user,
					password);
		}
		catch (SQLException e)
		{
			throw new SeException("No connection to " + server + ":" + port + "/" + database + ": " + e.getMessage());
		}
	}

	public Vector getLayers() throws SeException
	{
		if (layers == null)
		{
			final Vector<SeLayer> read = new Vector<SeLayer>();
			try (Statement statement = connection.createStatement())
			{
				try (ResultSet rs = statement.executeQuery(
						"SELECT layer_id, owner, table_name, spatial_column, rowid_column FROM sde.layers ORDER BY layer_id"))
				{
					while (rs.next())
					{
						read.add(new SeLayer(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)));
					}
				}
				for (final SeLayer layer : read)
				{
					try (ResultSet rs = statement.executeQuery("SELECT min(eminx), min(eminy), max(emaxx), max(emaxy) FROM "
							+ layer.getEnvelopeTable()))
					{
						rs.next();
						layer.setExtent(new SeExtent(rs.getDouble(1), rs.getDouble(2), rs.getDouble(3), rs.getDouble(4)));
					}
				}
			}
			catch (SQLException e)
			{
				throw new SeException("Layers: " + e.getMessage());
			}
			layers = read;
		}
		return layers;
	}

	/** The layer of that table (its qualified or its own name), null for a table of no layer. */
	SeLayer getLayer(final String table) throws SeException
	{
		for (final Object layer : getLayers())
		{
			if (table.equalsIgnoreCase(((SeLayer) layer).getQualifiedName()) || table.equalsIgnoreCase(((SeLayer) layer).getTableName()))
			{
				return (SeLayer) layer;
			}
		}
		return null;
	}

	PreparedStatement prepare(final String sql) throws SQLException
	{
		return connection.prepareStatement(sql);
	}

	public void close() throws SeException
	{
		try
		{
			connection.close();
		}
		catch (SQLException e)
		{
			throw new SeException(e.getMessage());
		}
	}
}
