/*
 * Stand-in for the ArcSDE client SDK (not served by the registries here, and no ArcSDE server can
 * be had): the members the ArcSDE layer calls, over a PostgreSQL database (see SeConnection for
 * the tables of a layer). Read only.
 */
package com.esri.sde.sdk.client;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

/**
 * A shape read from WKB. Its parts are the geometries of a multi-geometry (a simple one is one
 * part), the subparts of a part are a polygon's outer ring and holes (else the part itself); part
 * and subpart numbers start at 1.
 */
public class SeShape
{
	private final Geometry geometry;
	private final long featureId;

	SeShape(final byte[] wkb, final long featureId) throws SeException
	{
		try
		{
			geometry = new WKBReader().read(wkb);
		}
		catch (ParseException e)
		{
			throw new SeException("Shape of feature " + featureId + ": " + e.getMessage());
		}
		this.featureId = featureId;
	}

	public SeExtent getExtent() throws SeException
	{
		final Envelope envelope = geometry.getEnvelopeInternal();
		return new SeExtent(envelope.getMinX(), envelope.getMinY(), envelope.getMaxX(), envelope.getMaxY());
	}

	public SeObjectId getFeatureId() throws SeException
	{
		return new SeObjectId(featureId);
	}

	/** For each part and subpart its points as x, y pairs one after another. */
	public double[][][] getAllCoords() throws SeException
	{
		final double[][][] coords = new double[getNumParts()][][];
		for (int part = 0; part < coords.length; part++)
		{
			coords[part] = new double[getNumSubParts(part + 1)][];
			for (int subPart = 0; subPart < coords[part].length; subPart++)
			{
				final com.vividsolutions.jts.geom.Coordinate[] points = subPart(part + 1, subPart + 1).getCoordinates();
				coords[part][subPart] = new double[points.length * 2];
				for (int i = 0; i < points.length; i++)
				{
					coords[part][subPart][2 * i] = points[i].x;
					coords[part][subPart][2 * i + 1] = points[i].y;
				}
			}
		}
		return coords;
	}

	public int getNumParts() throws SeException
	{
		return geometry.getNumGeometries();
	}

	/** 1 point, 2 line, 8 polygon; 257, 258 and 264 the multi-geometries of them; 0 any other. */
	public int getType() throws SeException
	{
		if (geometry instanceof Point) return 1;
		if (geometry instanceof LineString) return 2;
		if (geometry instanceof Polygon) return 8;
		if (geometry instanceof MultiPoint) return 257;
		if (geometry instanceof MultiLineString) return 258;
		if (geometry instanceof MultiPolygon) return 264;
		return 0;
	}

	public int getNumSubParts(final int part) throws SeException
	{
		final Geometry geometryN = geometry.getGeometryN(part - 1);
		return geometryN instanceof Polygon ? 1 + ((Polygon) geometryN).getNumInteriorRing() : 1;
	}

	public int getNumPoints(final int part, final int subPart) throws SeException
	{
		return subPart(part, subPart).getNumPoints();
	}

	private Geometry subPart(final int part, final int subPart)
	{
		final Geometry geometryN = geometry.getGeometryN(part - 1);
		if (geometryN instanceof Polygon)
		{
			return subPart == 1 ? ((Polygon) geometryN).getExteriorRing() : ((Polygon) geometryN).getInteriorRingN(subPart - 2);
		}
		return geometryN;
	}
}
