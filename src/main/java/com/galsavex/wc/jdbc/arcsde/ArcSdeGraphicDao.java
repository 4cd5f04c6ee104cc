/*
 * Reads the features of one ArcSDE layer and turns their shapes into GraphicObject contours,
 * without any write support. initialize opens an SeConnection from the cartridge properties, picks
 * the layer by name and settles the default CRS. The id and object queries turn a bounding
 * rectangle and a minimum extent size into an SDE SQL construct through getSqlConstr. Reading
 * follows a cursor protocol: getGraphicObjects either opens a spatial query or queues object ids,
 * next pulls shapes from the open cursor kept in the query field, and closeRead drops both. Axes
 * are swapped throughout, so the model's X is compared with and filled from the SDE y values.
 */
package com.galsavex.wc.jdbc.arcsde;

import com.esri.sde.sdk.client.SeConnection;
import com.esri.sde.sdk.client.SeException;
import com.esri.sde.sdk.client.SeExtent;
import com.esri.sde.sdk.client.SeLayer;
import com.esri.sde.sdk.client.SeObjectId;
import com.esri.sde.sdk.client.SeQuery;
import com.esri.sde.sdk.client.SeRow;
import com.esri.sde.sdk.client.SeShape;
import com.esri.sde.sdk.client.SeSqlConstruct;
import com.galsavex.wc.dda.DDAException;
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
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.kernel.bankparams.BankParamConstant;
import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.metamodel.valueobject.GraphicCartridgeValue;
import com.galsavex.wc.metamodel.valueobject.LayerValue;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.Math2;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@code FeatureGraphicDAO}-implementation for ArcSDE
 */
public class ArcSdeGraphicDao implements FeatureGraphicDAO {

    /**
     * Id column used when the cartridge has no "objectid" property.
     */
    private static final String DEFAULT_ID_COLUMN = "OBJECTID";

    private int bankId;
    /**
     * Stays null unless initialize finds a crsId layer parameter or a GeeGrIndx bank parameter.
     * While it is null, bound requests keyed by DEFAULT_CRS alone are still served, but
     * getCrsBound fails for every id.
     */
    private SC_CrsId defCrsId = null;
    private SeConnection conn = null;
    private SeLayer layer;
    private String objectIdCol;
    /**
     * Ids queued by getGraphicObjects(List) and consumed by next in batches. It is set back to
     * null once the queue is drained or closeRead runs.
     */
    private Queue<Object> graphIds;
    /**
     * The open cursor shared by getGraphicObjects and next, or null when none is open. The private
     * query methods declare a local of the same name that shadows this field.
     */
    private SeQuery query;
    /**
     * Filled lazily by getBankParams and then reused.
     */
    private BankParamsInterface bankParams;
    private SessionInstanceInterface sessionInstance;

    @Override
    public void initialize(SessionInstanceInterface sessionInstance, GraphicCartridgeValue cartridge, LayerValue layerValue) throws GraphicException {
        Logger log = Log.getLogger(this);
        log.finer("ENTRY: gc=" + cartridge + ", layer=" + layerValue);

        this.sessionInstance = sessionInstance;
        bankId = cartridge.getBankId();

        try {
            String server = cartridge.getProperty("server");
            // A missing or non-numeric port makes parseInt throw NumberFormatException. Only
            // SeException and DDAException are caught below, so that exception propagates
            // unwrapped and no connection is opened.
            int port = Integer.parseInt(cartridge.getProperty("port"));
            String database = cartridge.getProperty("database");
            String user = cartridge.getProperty("user");
            String password = cartridge.getProperty("password");

            objectIdCol = cartridge.getProperty("objectid");
            if (objectIdCol == null) {
                objectIdCol = DEFAULT_ID_COLUMN;
            }
            // The layer parameter realLayerName overrides the layer's own name as the SDE layer to
            // look up.
            String realLayer = layerValue.getParameterForCartridge(cartridge, "realLayerName");
            if (realLayer == null) {
                realLayer = layerValue.getName();
            }

            log.finest("INIT: server=" + server + ", port=" + port + ", database=" + database + ", user=" + user);
            conn = new SeConnection(server, port, database, user, password);
            log.finest("SeConnection obtained");

            // The lookup scans every layer on the server, matches names without regard to case and
            // keeps the first hit. The layer field stays null when nothing matches.
            Vector layers = conn.getLayers();
            Iterator itLayer = layers.iterator();
            while (itLayer.hasNext()) {
                SeLayer curLayer = (SeLayer) itLayer.next();
                if (realLayer.equalsIgnoreCase(curLayer.getName())) {
                    layer = curLayer;
                    break;
                }
            }
            if (layer == null) {
                throw new GraphicException(GraphicErrors.DAO_INIT_ERROR, "not find layer " + realLayer);
            }
            // A spatial column is required, because every object read selects that column.
            if (layer.getSpatialColumn() == null) {
                throw new GraphicException(GraphicErrors.DAO_INIT_ERROR, "not find shape column");
            }

            // CRS precedence: the layer's crsId parameter first, then the bank's GeeGrIndx
            // parameter; with neither, defCrsId stays null.
            String crs = layerValue.getParameterForCartridge(cartridge, "crsId");
            if (crs != null) {
                defCrsId = new SC_CrsId(crs);
            } else {
                String utm = getBankParams().getBankParam(BankParamConstant.GeeGrIndx);
                if (utm != null) {
                    defCrsId = new SC_CrsId(utm);
                }
            }
        } catch (SeException e) {
            // SDK errors go through rethrow, which keeps their message and stack trace.
            // DDAException is wrapped directly.
            throw rethrow("Error in initializing DAO", GraphicErrors.DAO_INIT_ERROR, e);
        } catch (DDAException e) {
            throw new GraphicException(GraphicErrors.DAO_INIT_ERROR, e);
        }

        return;
    }

    /**
     * Divisor applied to the rectangle coordinates in getSqlConstr; at 1.0 the values pass
     * unchanged.
     */
    private double getScale() {
        return 1.0;
    }

    @Override
    public GraphicAbilities getAbilities() {
        // Read-only, server-side only, no object attributes; the single contour set allows every
        // Contour kind.
        GraphicAbilities abilities = new GraphicAbilities();
        abilities.canWrite = false;
        abilities.canWorkAtClient = false;
        abilities.allowObjectAttributes = false;
        abilities.supportedContours = Collections.singletonList(EnumSet.allOf(GraphicAbilities.Contour.class));
        return abilities;
    }

    @Override
    public void setSpatialRestrictions(Map<SC_CrsId, GraphicObject> spatialWindow) {
        throw new UnsupportedOperationException("setSpatialRestrictions");
    }

    /**
     * Null until initialize has matched a layer.
     */
    public SeLayer getLayer() {
        return layer;
    }

    @NotNull
    @Override
    public List<Object> getGraphIdsByBound(Map<SC_CrsId, BoundRect> boundRect, Map<SC_CrsId, Double> lineMaxLen, boolean b) throws GraphicException {

        // The CRS keys come from the rectangle map when present, otherwise from the length map.
        // The length map is then looked up with the same chosen key.
        Set<SC_CrsId> crsSet = null;
        if (boundRect != null) {
            crsSet = boundRect.keySet();
        } else if (lineMaxLen != null) {
            crsSet = lineMaxLen.keySet();
        }

        // Both maps null: ids of the whole layer, with no restriction.
        if (crsSet == null) {
            return getGraphIdsByBound(null, 0, b);
        } else if (crsSet.size() == 1 && crsSet.contains(SC_CrsId.DEFAULT_CRS)) {
            BoundRect rect = null;
            if (boundRect != null) {
                rect = boundRect.get(SC_CrsId.DEFAULT_CRS);
            }
            double maxLen = 0.0;
            // A missing entry leaves maxLen at 0.0, which turns off the size filter in
            // getSqlConstr.
            if (lineMaxLen != null && lineMaxLen.get(SC_CrsId.DEFAULT_CRS) != null) {
                maxLen = lineMaxLen.get(SC_CrsId.DEFAULT_CRS);
            }
            return getGraphIdsByBound(rect, maxLen, b);

        } else if (defCrsId != null && crsSet.contains(defCrsId)) {
            BoundRect rect = null;
            if (boundRect != null) {
                rect = boundRect.get(defCrsId);
            }
            double maxLen = 0.0;
            if (lineMaxLen != null && lineMaxLen.get(defCrsId) != null) {
                maxLen = lineMaxLen.get(defCrsId);
            }
            return getGraphIdsByBound(rect, maxLen, b);
        }

        // No usable CRS key: the result is empty and no query is run.
        return Collections.emptyList();
    }

    @NotNull
    private List<Object> getGraphIdsByBound(BoundRect boundRect, double lineMaxLen, boolean b) throws GraphicException {
        Logger log = Log.getLogger(this);
        log.finer("ENTRY: rect=" + boundRect + ", minSize=" + lineMaxLen + ", allowZeroBound=" + b);

        SeQuery query = null;
        try {
            SeSqlConstruct constr = getSqlConstr(boundRect, lineMaxLen, b);

            // Only the id column is selected, because just the ids are returned.
            query = new SeQuery(conn, new String[]{objectIdCol}, constr);
            query.prepareQuery();
            log.finest("Ready to execure query");
            query.execute();

            List<Object> res = new ArrayList<>();
            SeRow row;
            while ((row = query.fetch()) != null) {
                // Ids are collected as the Integer values of the first column.
                res.add(row.getInteger(0));
            }
            log.finest("Query finished");
            query.close();
            // Nulled after a successful close so the finally block does not close the query a
            // second time. On any failure the finally block closes it instead.
            query = null;
            log.finest("Query closed");
            return res;
        } catch (Exception e) {
            // A GraphicException raised inside passes through rethrow unchanged. Other errors are
            // reported as CANT_GET_GRAPHIDS.
            throw rethrow(GraphicErrors.CANT_GET_GRAPHIDS, e);
        } finally {
            if (query != null) {
                try {
                    query.close();
                } catch (SeException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private SeSqlConstruct getSqlConstr(BoundRect boundRect, double lineMaxLen, boolean b) throws GraphicException {
        SeSqlConstruct res = null;

        // A filter is built only when there is a rectangle or a positive size; otherwise the whole
        // layer table is queried.
        if (boundRect != null || lineMaxLen > 0.0) {
            StringBuilder constr = new StringBuilder();
            // The English locale keeps '.' as the decimal separator. Grouping is turned off so
            // that 12345.5 is not written as 12,345.5. The fraction digits are capped from
            // getPrecision.
            NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
            nf.setMaximumFractionDigits(Math2.precisionToDecimalDigits(getPrecision()));
            nf.setGroupingUsed(false);

            String qualifiedPrefix = null;
            try {
                // Schema prefix: the qualified layer name up to where the table name starts. It is
                // prepended to the feature table name in the subquery.
                qualifiedPrefix = layer.getQualifiedName().substring(0, layer.getQualifiedName().indexOf(layer.getTableName()));
            } catch (SeException e) {
                e.printStackTrace();
            }

            // Filters through the layer's feature table, named F followed by the layer id. The FID
            // values of that table are matched against the object id column.
            constr.append(objectIdCol).append(" IN (SELECT FID FROM " + qualifiedPrefix + "F").append(layer.getID().longValue()).append(" WHERE");
            if (boundRect != null) {
                // An extent-overlap test with the axes swapped: the rectangle's X range is checked
                // against the SDE y bounds and its Y range against the SDE x bounds. For X 10..20
                // and Y 5..8 this gives eminy<=20 AND emaxy>=10 AND eminx<=8 AND emaxx>=5.
                constr.append("(eminy<=")
                        .append(nf.format(boundRect.getMaxX() / getScale())).append(" AND emaxy>=")
                        .append(nf.format(boundRect.getMinX() / getScale())).append(" AND eminx<=")
                        .append(nf.format(boundRect.getMaxY() / getScale())).append(" AND emaxx>=")
                        .append(nf.format(boundRect.getMinY() / getScale())).append(')');
            }

            if (lineMaxLen > 0) {
                if (boundRect != null) {
                    constr.append(" AND ");
                }
                // Keeps features whose extent is wider or taller than lineMaxLen. With 0.5 this
                // gives ((emaxx-eminx)>0.5 OR (emaxy-eminy)>0.5).
                constr.append("((emaxx-eminx)>").append(nf.format(lineMaxLen)).append(" OR (emaxy-eminy)>")
                        .append(nf.format(lineMaxLen));
                if (b) {
                    // When b is set, features with a zero-size extent, that is single points, also
                    // pass the size filter.
                    constr.append(" OR (emaxx=eminx AND emaxy=eminy)");
                }
                constr.append(')');
            }

            // Closes the IN subquery opened above.
            constr.append(')');
            try {
                res = new SeSqlConstruct(layer.getQualifiedName(), constr.toString());
            } catch (SeException e) {
                e.printStackTrace();
            }
        } else {
            try {
                res = new SeSqlConstruct(layer.getQualifiedName());
            } catch (SeException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    @Override
    public void getGraphicObjects(List<Object> objId) throws GraphicException {
        // Any earlier cursor or queue is discarded first.
        closeRead();
        // A null or empty list queues nothing, so the next call to next returns null.
        if (objId != null && !objId.isEmpty()) {
            graphIds = new LinkedList<>(objId);
        }
    }

    @Override
    public void getGraphicObjects(Map<SC_CrsId, BoundRect> boundRect, Map<SC_CrsId, Double> lineMaxLen) throws GraphicException {
        // Closes any earlier read, then chooses the CRS exactly as getGraphIdsByBound does. If no
        // key matches, no cursor is opened and next returns null.
        closeRead();

        Set<SC_CrsId> crsSet = null;
        if (boundRect != null) {
            crsSet = boundRect.keySet();
        } else if (lineMaxLen != null) {
            crsSet = lineMaxLen.keySet();
        }

        if (crsSet == null) {
            // Both maps null: every object of the layer.
            getGraphicObjects(null, 0);
        } else if (crsSet.size() == 1 && crsSet.contains(SC_CrsId.DEFAULT_CRS)) {
            BoundRect rect = null;
            if (boundRect != null) {
                rect = boundRect.get(SC_CrsId.DEFAULT_CRS);
            }
            double maxLen = 0.0;
            if (lineMaxLen != null && lineMaxLen.get(SC_CrsId.DEFAULT_CRS) != null) {
                maxLen = lineMaxLen.get(SC_CrsId.DEFAULT_CRS);
            }
            getGraphicObjects(rect, maxLen);

        } else if (defCrsId != null && crsSet.contains(defCrsId)) {
            BoundRect rect = null;
            if (boundRect != null) {
                rect = boundRect.get(defCrsId);
            }
            double maxLen = 0.0;
            if (lineMaxLen != null && lineMaxLen.get(defCrsId) != null) {
                maxLen = lineMaxLen.get(defCrsId);
            }
            getGraphicObjects(rect, maxLen);
        }
    }

    /**
     * Opens the spatial cursor and leaves it in the field for next to read; no rows are fetched
     * here.
     */
    private void getGraphicObjects(BoundRect boundRect, double lineMaxLen) throws GraphicException {
        Logger log = Log.getLogger(this);
        log.finer("ENTRY: rect=" + boundRect + ", minSize=" + lineMaxLen);

        SeQuery query = null;
        try {
            // Zero-size extents are always admitted, so point features are not dropped by a size
            // filter.
            SeSqlConstruct constr = getSqlConstr(boundRect, lineMaxLen, true);

            query = new SeQuery(conn, new String[]{layer.getSpatialColumn()}, constr);
            query.prepareQuery();
            log.finest("Ready to execure query");
            query.execute();
            // Stored only after execute succeeds. On failure the local query is closed and the
            // field keeps the null set by closeRead.
            this.query = query;
        } catch (Exception e) {
            if (query != null) {
                try {
                    query.close();
                } catch (SeException e1) {
                    e1.printStackTrace();
                }
            }

            query = null;

            throw rethrow(6600, e);
        }

    }

    @Nullable
    @Override
    public List<GraphicObject> next(int i) throws GraphicException {
        Logger log = Log.getLogger(this);
        log.finer("ENTRY: num=" + i);
        if (i <= 0) {
            throw new GraphicException(GraphicErrors.INVALID_PARAMETER_VALUE, "num");
        }

        List<GraphicObject> res = new ArrayList<>();

        try {
            while (i > 0) {
                // With no open cursor, the next batch is built from the queued ids. When there is
                // no queue either, the read is finished.
                if (query == null) {
                    if (graphIds != null) {
                        StringBuilder constr = new StringBuilder();
                        char comma = '(';
                        constr.append(objectIdCol).append(" IN ");
                        int cnt = i;
                        // A batch takes up to the number of objects still wanted, and stops once
                        // the clause reaches 2000 characters. The length is checked before each id
                        // is appended, so the clause can run slightly past 2000.
                        while (cnt > 0 && !graphIds.isEmpty() && constr.length() < 2000) {
                            constr.append(comma).append(graphIds.poll());
                            comma = ',';
                            --cnt;
                        }
                        constr.append(')');
                        // The emptied queue is nulled, so after this batch next ends instead of
                        // building another.
                        if (graphIds.isEmpty()) {
                            graphIds = null;
                        }
                        SeSqlConstruct sqlconstr = new SeSqlConstruct(layer.getQualifiedName(), constr.toString());
                        query = new SeQuery(conn, new String[]{layer.getSpatialColumn()}, sqlconstr);
                        query.prepareQuery();
                        log.finest("Ready to execure query");
                        query.execute();
                    } else {
                        break;
                    }
                }
                // Fetches until enough objects are read or the cursor runs dry. For example, with
                // ids [7,8,9,10] and next(3), the batch is IN (7,8,9). If 8 is missing, two rows
                // come back and the cursor is closed. The outer loop then builds IN (10) for the
                // one object still wanted.
                while (i > 0) {
                    SeRow r = query.fetch();
                    if (r != null) {
                        res.add(getGraphicObjectByShape(r.getShape(0)));
                        --i;
                    } else {
                        log.finest("Query finished");
                        query.close();
                        // The exhausted cursor is closed and nulled so the outer loop either opens
                        // the next id batch or stops.
                        query = null;
                        log.finest("Query closed");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            throw rethrow(GraphicErrors.CANT_READ, e);
        }
        if (res.isEmpty()) {
            return null;
        }
        return res;
    }

    @Override
    public void closeRead() throws GraphicException {
        // Drops both read sources; an error while closing the cursor is printed and not thrown.
        graphIds = null;
        if (query != null) {
            try {
                query.close();
            } catch (SeException e) {
                e.printStackTrace();
            }
        }

        query = null;
    }

    @Override
    public GraphicObject getGraphicObject(int i) throws GraphicException {
        // Reads a single object by its object id through a one-row fetch.
        SeShape shape = getShape(i);
        try {
            return getGraphicObjectByShape(shape);
        } catch (Exception e) {
            throw rethrow(GraphicErrors.CANT_READ, e);
        }
    }

    @Override
    public GraphicObject createGraphicObject(GraphicObject graphicObject, boolean b, String s) throws GraphicException {
        throw new GraphicException(GraphicErrors.UNSUPPORTED_OPERATION);
    }

    @Override
    public GraphicObject changeGraphicObject(GraphicObject graphicObject) throws GraphicException {
        throw new GraphicException(GraphicErrors.UNSUPPORTED_OPERATION);
    }

    @Override
    public void deleteGraphicObject(int i) throws GraphicException {
        throw new GraphicException(GraphicErrors.UNSUPPORTED_OPERATION);
    }

    @Override
    public SC_CrsId getObjectCrsId(int i) throws GraphicException {
        // The id is ignored; every object reports the layer's default CRS, which may be null.
        return defCrsId;
    }

    @Override
    public void setObjectCrsId(int i, SC_CrsId sc_crsId) throws GraphicException {
        throw new GraphicException(GraphicErrors.UNSUPPORTED_OPERATION);

    }

    @Override
    public Map<SC_CrsId, BoundRect> getLayerBound() throws GraphicException {
        // One entry holding the layer extent, keyed by defCrsId or by DEFAULT_CRS when defCrsId is
        // null.
        return Collections.singletonMap(defCrsId == null ?
                SC_CrsId.DEFAULT_CRS : defCrsId, getBoundByExtent(layer.getExtent()));
    }

    @Override
    public BoundRect getCrsBound(SC_CrsId sc_crsId) throws GraphicException {
        // Only defCrsId is answered. With no defCrsId, every id, DEFAULT_CRS included, fails with
        // CANT_GET_CRS_BOUND.
        if (defCrsId == null || !sc_crsId.equals(defCrsId)) {
            throw new GraphicException(GraphicErrors.CANT_GET_CRS_BOUND);
        }
        return getBoundByExtent(layer.getExtent());
    }

    @Override
    public Map<SC_CrsId, double[]> getMaximumObjectsSize() throws GraphicException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasArchive() throws GraphicException {
        return false;
    }

    @Override
    public GraphicObject getArchGraphicObject(int i, int i1) throws GraphicException {
        throw new GraphicException(GraphicErrors.UNSUPPORTED_OPERATION);
    }

    @Override
    public List<ArchInfo> getArchInfos(int i) throws GraphicException {
        throw new GraphicException(GraphicErrors.UNSUPPORTED_OPERATION);
    }

    @Override
    public GraphicObject repairArchGraphicObject(int i, int i1) throws GraphicException {
        throw new GraphicException(GraphicErrors.UNSUPPORTED_OPERATION);
    }

    @Override
    public void closeDAO() throws GraphicException {
        try {
            // conn is set only by initialize, so this must follow a successful initialize.
            conn.close();
        } catch (SeException e) {
            throw rethrow(GraphicErrors.CANT_CLOSE_DAO, e);
        }
        return;
    }

    @Override
    public List<Object> getUsedBeans() {
        // No beans are reported.
        return null;
    }

    /**
     * Transaction calls do nothing, since no write is supported.
     */
    @Override
    public void beginTransaction() throws GraphicException {
    }

    @Override
    public void commit() throws GraphicException {
    }

    @Override
    public void rollback() throws GraphicException {
    }

    @Override
    public double getPrecision() throws GraphicException {
        // Also sets the number of fraction digits written into the SQL filters.
        return 1e-3;
    }

    /**
     * The bank parameters are fetched once from the session for this bank id and then cached. Any
     * Throwable from the session becomes ERROR_CODE_NOT_DEFINED.
     */
    private BankParamsInterface getBankParams() throws GraphicException {
        if (bankParams == null) {
            try {
                bankParams = sessionInstance.getBankParamsLocal(bankId);
            } catch (Throwable e) {
                throw new GraphicException(GraphicErrors.ERROR_CODE_NOT_DEFINED, e);
            }
        }
        return bankParams;
    }

    private SeShape getShape(int id) throws GraphicException {
        Logger log = Log.getLogger(this);
        log.finer("ENTRY: graphId=" + id);

        SeQuery query = null;
        try {
            query = new SeQuery(conn);
            // Fetches the one row whose object id is id, selecting only the spatial column.
            SeRow r = query.fetchRow(layer.getQualifiedName(), new SeObjectId(id), new String[]{layer.getSpatialColumn()});
            if (r != null) {
                log.finest("Row fetched");
                return r.getShape(0);
            } else {
                // rethrow lets this GraphicException pass unchanged, so a missing id is reported
                // as DOESNT_EXISTS and not as CANT_READ.
                throw new GraphicException(GraphicErrors.DOESNT_EXISTS, String.valueOf(id));
            }
        } catch (Exception e) {
            throw rethrow(GraphicErrors.CANT_READ, e);
        } finally {
            if (query != null) {
                try {
                    query.close();
                    log.finest("Query closed");
                } catch (SeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private GraphicObject getGraphicObjectByShape(SeShape shape) throws Exception {
        BoundRect rect = getBoundByExtent(shape.getExtent());
        // The object's bound comes from the shape extent. The feature id is narrowed from long to
        // int.
        GraphicObject o = new GraphicObject((int) shape.getFeatureId().longValue(), rect);
        // Coordinates are indexed by part, subpart, then x and y interleaved. Part and subpart
        // counts are taken from the SDK, which numbers them from 1.
        double export[][][] = shape.getAllCoords();
        int numPart = shape.getNumParts();
        Class<?> cls;
        // shape type codes of the ArcSDE SDK
        switch (shape.getType()) {
            // An unlisted type code falls through to points.
            default:
            case 0:
            case 1:
            case 257:
                cls = GPPoints.class;
                break;
            case 2:
            case 4:
            case 258:
            case 260:
                cls = GPLineString.class;
                break;
            case 8:
            case 264:
                cls = GPPolygon.class;
                break;
        }
        for (int part = 0; part < numPart; ++part) {
            // The SDK counts parts and subparts from 1 while the array is 0-based, hence the +1
            // offsets.
            int numSubPart = shape.getNumSubParts(part + 1);
            for (int subpart = 0; subpart < numSubPart; ++subpart) {
                // Each subpart becomes one contour of the class chosen by the shape type. The
                // class is created reflectively, so it needs an accessible no-argument
                // constructor.
                GraphicPrimitive gp = (GraphicPrimitive) cls.newInstance();
                int tNumPoints = shape.getNumPoints(part + 1, subpart + 1);
                for (int i = 0; i < tNumPoints * 2; i += 2) {
                    Coordinate c = CoordinateFactory.newSimpleCoordinate(2);
                    // Axes are swapped: for a subpart {x0,y0,x1,y1}, the points become (y0,x0) and
                    // (y1,x1). This matches getBoundByExtent and the filters in getSqlConstr.
                    c.setX(export[part][subpart][i + 1]);
                    c.setY(export[part][subpart][i]);
                    gp.addPoint(c);
                }
                o.addContour(gp);
            }
        }
        // A null from correctGraphicObject is reported as CANT_READ.
        GraphicObject res = GraphicMath.getInstance().correctGraphicObject(o);
        if (res == null) {
            throw new GraphicException(GraphicErrors.CANT_READ);
        }
        return res;
    }

    /**
     * Puts the SDE y bounds where the x bounds go and the x bounds where the y bounds go. This is
     * the same swap used for point coordinates.
     */
    private BoundRect getBoundByExtent(SeExtent extent) {
        return new BoundRect(
                extent.getMinY(),
                extent.getMinX(),
                extent.getMaxY(),
                extent.getMaxX());
    }

    /**
     * The inverse of getBoundByExtent: the bound's X values go back into the SDE y slots.
     */
    private SeExtent getExtentByBound(BoundRect bound) {
        double minX = bound.getMinX();
        double minY = bound.getMinY();
        double maxX = bound.getMaxX();
        double maxY = bound.getMaxY();

        return new SeExtent(minY, minX, maxY, maxX);
    }

    /**
     * Same as the three-argument form, with no message.
     */
    private GraphicException rethrow(int code, Exception e) throws GraphicException {
        return rethrow(null, code, e);
    }

    /**
     * Callers write "throw rethrow(...)". A GraphicException is thrown directly from here,
     * unchanged. An SeException is printed and replaced by a plain Exception carrying its
     * localized message and stack trace. Any other exception becomes the cause of a new
     * GraphicException with the given code.
     */
    private GraphicException rethrow(String msg, int code, Exception e) throws GraphicException {
        Exception e2;
        if (e instanceof SeException) {
            e.printStackTrace();
            e2 = new Exception(e.getLocalizedMessage());
            e2.setStackTrace(e.getStackTrace());
        } else if (e instanceof GraphicException) {
            throw (GraphicException) e;
        } else {
            e2 = e;
        }
        return new GraphicException(code, msg, e2);
    }

}
