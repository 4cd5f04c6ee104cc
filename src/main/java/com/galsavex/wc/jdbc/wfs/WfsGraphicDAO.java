/*
 * Reads the features of one layer from a WFS service through GeoTools and presents them as
 * read-only graphic objects. initialize must run first: it opens the data store from the
 * capabilities URL and sets up the schema, the default geometry name, the feature source and the
 * filter factory that every query uses. Bound searches number each feature's string id with an int
 * from a counter kept in two inverse maps, and getGraphicObject turns those ints back into
 * features. A queue of ids, filled by getGraphicObjects and drained from the front by next, acts
 * as the read cursor. Results are reported in SC_CrsId.DEFAULT_CRS, and writes, archive reads and
 * CRS changes throw.
 */
package com.galsavex.wc.jdbc.wfs;

import com.galsavex.wc.graphicdao.ArchInfo;
import com.galsavex.wc.graphicdao.FeatureGraphicDAO;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicAbilities;
import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicMath;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.geotools.data.DataStore;
import org.geotools.data.DataStoreFinder;
import org.geotools.data.DefaultQuery;
import org.geotools.data.FeatureSource;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.factory.GeoTools;
import org.geotools.feature.Feature;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.FeatureType;
import org.geotools.geometry.jts.JTS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory2;
import org.opengis.filter.Id;
import org.opengis.filter.identity.FeatureId;

public class WfsGraphicDAO implements FeatureGraphicDAO {

	private String url;

	public WfsGraphicDAO(String url) {
		this.url = url;
	}

	private String layerName;
	/**
	 * The fields below are null until initialize succeeds, so every query method needs initialize
	 * to have run first.
	 */
	protected DataStore data;
	protected FeatureType schema;
	protected String geomName;
	protected FeatureSource source;
	protected FilterFactory2 filterFactory;

	public void initialize(SessionInstanceInterface session, GraphicCartridgeValue gcartVal, LayerValue layerVal) throws GraphicException {
		layerName = layerVal.getName();
		try {
			// Under a security manager the lookup runs with this class's permissions. A checked
			// exception from run arrives wrapped in PrivilegedActionException and is unwrapped by
			// the first catch.
			data = AccessController.doPrivileged(new PrivilegedExceptionAction<DataStore>() {
				@Override
				public @Nullable DataStore run() throws Exception {
					Map params = new HashMap();
					params.put("WFSDataStoreFactory:GET_CAPABILITIES_URL", url);
					// DataStoreFinder returns null when no factory accepts the parameters. The
					// schema lookup then fails, and the generic catch reports that as
					// DAO_INIT_ERROR.
					return DataStoreFinder.getDataStore(params);
				}
			});
			schema = AccessController.doPrivileged(new PrivilegedExceptionAction<FeatureType>() {
				@Override
				public @Nullable FeatureType run() throws Exception {
					return data.getSchema(layerName);
				}
			});
			
			// Queries filter on this property and fetch only this one.
			geomName = schema.getDefaultGeometry().getLocalName();

			source = data.getFeatureSource(layerName);
			filterFactory = CommonFactoryFinder.getFilterFactory2(GeoTools.getDefaultHints());
		} catch (PrivilegedActionException e) {
			throw new GraphicException(GraphicErrors.DAO_INIT_ERROR, e.getException());
		} catch (Exception e) {
			throw new GraphicException(GraphicErrors.DAO_INIT_ERROR, e);
		}
	}

	/**
	 * The layer is read-only, and a single set holding every Contour kind is offered.
	 */
	public GraphicAbilities getAbilities() {
		GraphicAbilities abilities = new GraphicAbilities();
		abilities.canWrite = false;
		abilities.canWorkAtClient = false;
		abilities.allowObjectAttributes = false;
		abilities.supportedContours = Collections.singletonList(EnumSet.allOf(GraphicAbilities.Contour.class));
		return abilities;
	}

	/**
	 * The transaction and close methods do nothing, because nothing is written or held open
	 * between calls.
	 */
	public void beginTransaction() throws GraphicException {
	}

	public void commit() throws GraphicException {
	}

	public void rollback() throws GraphicException {
	}

	public void closeDAO() throws GraphicException {
	}

	public GraphicObject createGraphicObject(GraphicObject graphObj, boolean isCommon, String userData) throws GraphicException {
		throw new UnsupportedOperationException();
	}

	public GraphicObject changeGraphicObject(GraphicObject graphObj) throws GraphicException {
		throw new UnsupportedOperationException();
	}

	public void deleteGraphicObject(int graphId) throws GraphicException {
		throw new UnsupportedOperationException();
	}

	public void setObjectCrsId(int graphId, SC_CrsId crsId) throws GraphicException {
		throw new UnsupportedOperationException();
	}

	public boolean hasArchive() throws GraphicException {
		return false;
	}

	public GraphicObject getArchGraphicObject(int graphId, int archInfo) throws GraphicException {
		throw new UnsupportedOperationException();
	}

	public List<ArchInfo> getArchInfos(int graphId) throws GraphicException {
		throw new UnsupportedOperationException();
	}

	public GraphicObject repairArchGraphicObject(int graphId, int archInfo) throws GraphicException {
		throw new UnsupportedOperationException();
	}

	public void setSpatialRestrictions(Map<SC_CrsId,GraphicObject> crsId__2__restrictedObject) {
		throw new UnsupportedOperationException("setSpatialRestrictions");
	}

	public List<Object> getUsedBeans() {
		return Collections.emptyList();
	}

	/**
	 * The graphId is not checked, so even an unknown id reports the default CRS.
	 */
	public @Nullable SC_CrsId getObjectCrsId(int graphId) throws GraphicException {
		return SC_CrsId.DEFAULT_CRS;
	}

	public @NotNull List<Object> getGraphIdsByBound(Map<SC_CrsId,BoundRect> crsId__2__boundRect, Map<SC_CrsId,Double> crsId__2__distance, boolean crossing) throws GraphicException {
		List<Object> result = new ArrayList();
		getGraphIdsByBound(crsId__2__boundRect, crsId__2__distance, crossing, result);
		// When nothing matches, the caller gets the immutable shared empty list, so the result
		// must not be added to.
		return result.isEmpty() ? Collections.emptyList() : result;
	}

	public void getGraphIdsByBound(Map<SC_CrsId,BoundRect> crsId__2__boundRect, Map<SC_CrsId,Double> crsId__2__distance, boolean crossing, Collection<Object> graphIds) throws GraphicException {
		Set<SC_CrsId> crsIds = null;
		// Keys of the bound map decide the CRS set. The distance map is consulted only when the
		// bound map is null.
		if (crsId__2__boundRect != null) crsIds = crsId__2__boundRect.keySet();
		else if (crsId__2__distance != null) crsIds = crsId__2__distance.keySet();

		if (crsIds == null) {
			// With neither map given, the whole layer is listed, and distance 0 turns off the size
			// test.
			getGraphIdsByBound(null, 0, crossing, graphIds);
		} else if (crsIds.size() == 1 && crsIds.contains(SC_CrsId.DEFAULT_CRS)) {
			BoundRect bound = null;
			if (crsId__2__boundRect != null) bound = crsId__2__boundRect.get(SC_CrsId.DEFAULT_CRS);
			double distance = 0;
			// Unboxing needs a non-null distance map to hold a value for DEFAULT_CRS, even when
			// the CRS set came from the bound map.
			if (crsId__2__distance != null) distance = crsId__2__distance.get(SC_CrsId.DEFAULT_CRS);
			getGraphIdsByBound(bound, distance, crossing, graphIds);
		}
	}

	/**
	 * Numbering starts at 1 and grows once for each new feature string id. The maps are never
	 * cleared, so an int id stays valid for the life of this instance.
	 */
	private int idCounter = 1;
	private Map<String, Integer> str2intIds = new HashMap();
	private Map<Integer, String> int2strIds = new HashMap();

	private void getGraphIdsByBound(BoundRect boundRect, double distance, boolean crossing, Collection<Object> graphIds) throws GraphicException {
		FeatureCollection feat = null;
		FeatureIterator iter = null;
		try {
			Filter filter = Filter.INCLUDE;
			if (boundRect != null) {
				// Envelope takes x1, x2, y1, y2, so both X values come first. JTS turns the
				// envelope into a rectangular polygon.
				Polygon bound = JTS.toGeometry(new Envelope(boundRect.getMinX(), boundRect.getMaxX(), boundRect.getMinY(), boundRect.getMaxY()));

				//TODO: Some another bound form to concept.
				filter = filterFactory.intersects(filterFactory.property(geomName), filterFactory.literal(bound));
			}

			// Only the geometry attribute is requested, which keeps each returned feature to its
			// shape and id.
			DefaultQuery query = new DefaultQuery(schema.getTypeName(), filter, new String[] {geomName});
			feat = source.getFeatures(query);
			iter = feat.features();
			while (iter.hasNext()) {
				Feature f = iter.next();
				// A positive distance is the minimal size, as the other graphic DAOs read it: it keeps
				// only objects wider or higher than it, and points when crossing is set.
				Geometry geom = distance > 0 ? f.getDefaultGeometry() : null;
				Envelope env = geom != null ? geom.getEnvelopeInternal() : null;
				// For example, with distance 5 a 3x7 envelope is kept because its height exceeds
				// 5, a 3x4 envelope is dropped, and a point with a 0x0 envelope is kept only when
				// crossing is true.
				if (distance <= 0 || env != null && (env.getWidth() > distance || env.getHeight() > distance
						|| crossing && env.getWidth() == 0 && env.getHeight() == 0)) {
					graphIds.add(getId(f));
				}
			}

		} catch (IOException e) {
			throw new GraphicException(GraphicErrors.CANT_GET_GRAPHIDS, e);
		} finally {
			// The iterator is released through its collection. Both are checked because the query
			// can throw before either exists.
			if (feat != null && iter != null) {
				feat.close(iter);
			}
		}
	}

	public Map<SC_CrsId,double[]> getMaximumObjectsSize() throws GraphicException {
		// The largest object size is taken as the whole layer extent, so bounds (0,0)-(10,4) give
		// {10, 4}.
		BoundRect bound = getLayerBound().get(SC_CrsId.DEFAULT_CRS);
		double width = bound.getMaxX() - bound.getMinX();
		double height = bound.getMaxY() - bound.getMinY();
		return Collections.singletonMap(SC_CrsId.DEFAULT_CRS, new double[] {width, height});
	}

	public GraphicObject getGraphicObject(int graphId) throws GraphicException {
		String strId = int2strIds.get(graphId);
		// Only ids returned earlier by this instance can be resolved. Any other id fails with
		// CANT_READ.
		if (strId == null) throw new GraphicException(GraphicErrors.CANT_READ);
		// An id filter for the single stored string id fetches at most that one feature.
		FeatureId featId = filterFactory.featureId(strId);
		Id id = filterFactory.id(Collections.singleton(featId));
		GraphicObject gobj;
		FeatureCollection feat = null;
		FeatureIterator featIter = null;
		try {
			feat = source.getFeatures(id);
			featIter = feat.features();
			gobj = featIter.hasNext() ? getGraphicObjectByFeature(featIter.next()) : null;
			// A feature that has gone from the service also ends in CANT_READ.
			if (gobj == null) throw new GraphicException(GraphicErrors.CANT_READ);
			// The returned object carries the int id the caller used, not the service's string id.
			gobj.setGraphId(graphId);
		} catch (IOException e) {
			throw new GraphicException(GraphicErrors.CANT_READ, "graphId = " + graphId, e);
		} finally {
			if (feat != null && featIter != null) {
				feat.close(featIter);
			}
		}
		return gobj;
	}

	/**
	 * The read queue is shared by both getGraphicObjects methods, next and closeRead. Its elements
	 * must be Integer because next casts them.
	 */
	private List<Object> graphIds = new LinkedList();

	public void getGraphicObjects(List<Object> graphIds) throws GraphicException {
		// The queue's contents are replaced by the given ids, so later changes to the caller's
		// list do not affect it.
		this.graphIds.clear();
		this.graphIds.addAll(graphIds);
	}

	public List<GraphicObject> next(int number) throws GraphicException {
		// A request above the queue length is cut down to it. For example, with 3 ids queued,
		// next(5) returns 3 objects and empties the queue, and a further call returns an empty
		// list.
		if (number <= 0) throw new GraphicException(GraphicErrors.INVALID_PARAMETER_VALUE, "num");
		if (graphIds == null) return Collections.emptyList();
		if (number > 0) {
			number = Math.min(number, graphIds.size());
		}
		List<GraphicObject> result = new ArrayList(number);
		for (int i = 0; i < number; i++) {
			result.add(getGraphicObject((Integer)graphIds.get(0)));
			// An id is removed only after its read succeeds, so on an exception it stays at the
			// front of the queue.
			graphIds.remove(0);
		}
		return result;
	}

	public void closeRead() throws GraphicException {
		graphIds.clear();
	}

	public void getGraphicObjects(Map<SC_CrsId,BoundRect> crsId__2__boundRect, Map<SC_CrsId,Double> crsId__2__distance) throws GraphicException {
		graphIds.clear();
		// Crossing is passed as true, so points survive the minimal-size test.
		getGraphIdsByBound(crsId__2__boundRect, crsId__2__distance, true, graphIds);
	}

	public BoundRect getCrsBound(SC_CrsId crsId) throws GraphicException {
		// crsId is ignored, and the layer bound in the default CRS is returned for any value.
		return getLayerBound().get(SC_CrsId.DEFAULT_CRS);
	}
	public @NotNull Map<SC_CrsId,BoundRect> getLayerBound() throws GraphicException {
		try {
			DefaultQuery query = new DefaultQuery(layerName);
			// When the source gives no bounds, the bounds of the full feature collection are used
			// instead.
			Envelope foundBounds = source.getBounds(query);
			if (foundBounds == null) {
				FeatureCollection features = source.getFeatures();
				foundBounds = features.getBounds();
			}

			if (foundBounds == null) throw new GraphicException("not return bound", GraphicErrors.CANT_GET_CRS_BOUND);
			// An empty envelope, as with a layer without features, yields BoundRect(2). BoundRect
			// takes minX, minY, maxX, maxY, which is a different order from Envelope.
			BoundRect bound = foundBounds.isNull() ? new BoundRect(2) : new BoundRect(foundBounds.getMinX(), foundBounds.getMinY(), foundBounds.getMaxX(), foundBounds.getMaxY());
			return Collections.singletonMap(SC_CrsId.DEFAULT_CRS, bound);
		} catch (IOException e) {
			throw new GraphicException(GraphicErrors.CANT_GET_CRS_BOUND, e);
		}
	}

	public double getPrecision() throws GraphicException {
		return 0;
	}

	/**
	 * Each part of the default geometry becomes a contour holding only x and y. Points and
	 * multipoints all share one GPPoints contour, added at the first place a point appears. Each
	 * line string or polygon gets its own contour, and a polygon's interior ring coordinates
	 * follow its shell in that contour. For example, parts Point, LineString, Point give two
	 * contours: the points with 2 coordinates, then the line.
	 */
	private @Nullable GraphicObject getGraphicObjectByFeature(Feature feat) throws GraphicException {
		GraphicObject gobj = new GraphicObject();
		Geometry geom = feat.getDefaultGeometry();
		GPPoints points = new GPPoints();
		boolean pointsAdded = false;
		for (int i = 0; i < geom.getNumGeometries(); i++) {
			Geometry ngeom = geom.getGeometryN(i);
			String simpleName = ngeom.getGeometryType();
			Class geomClass = null;
			try {
				// The class is found from the JTS type name. Any type other than point,
				// multipoint, line string or polygon fails with INCORRECT_OBJECT.
				geomClass = Class.forName("com.vividsolutions.jts.geom."+simpleName);
			} catch (ClassNotFoundException e) {
				throw new GraphicException(GraphicErrors.INCORRECT_OBJECT, "type=" + simpleName, e);
			}
			GraphicPrimitive primitive;
			if (MultiPoint.class.isAssignableFrom(geomClass)) primitive = points; //TODO: Is it really multipoint?
			else if (Point.class.isAssignableFrom(geomClass)) primitive = points;
			else if (LineString.class.isAssignableFrom(geomClass)) primitive = new GPLineString();
			else if (Polygon.class.isAssignableFrom(geomClass)) primitive = new GPPolygon();
			else throw new GraphicException("type=" + simpleName, GraphicErrors.INCORRECT_OBJECT, geomClass.getName());
			for (Coordinate coord : ngeom.getCoordinates()) {
				primitive.addPoint(CoordinateFactory.newSimpleCoordinate(new double[] {coord.x, coord.y}));
			}
			if (primitive != points || !pointsAdded) gobj.addContour(primitive);
			if (primitive == points) pointsAdded = true;
		}
		gobj = GraphicMath.getInstance().correctGraphicObject(gobj);
		return gobj;
	}

	/**
	 * The same string id always maps to the same int. For example, features "a", "b", "a" get 1,
	 * 2, 1.
	 */
	private Integer getId(Feature f) {
		String strId = f.getID();
		Integer id = str2intIds.get(strId);
		if (id == null) {
			id = idCounter;
			idCounter++;
			str2intIds.put(strId, id);
			int2strIds.put(id, strId);
		}
		return id;
	}
}
