/*
 * Serves the graphic objects of a layer in one target coordinate system, getCrsToId(), while
 * storage keeps each object in its own CRS. Reads go through DAOs that subclasses supply:
 * calcRestrictions turns a query bound and minimum size into per-CRS limits, and each object read
 * back is filtered by the cached per-CRS spatial restriction, unless the DAO applies it itself,
 * and then converted into the target CRS. Writes go the other way: coordinates are converted from
 * the target CRS into the object's storage CRS before the SemGraphInterface creates or changes the
 * object. When getCrsToId() is null, queries are keyed under DEFAULT_CRS and objects are returned
 * unconverted. Non-GraphicException failures of the DAOs are wrapped, and all are logged at SEVERE
 * and rethrown as GraphicException.
 */
package com.galsavex.wc.kernel.graphic;

import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.kernel.semgraph.GraphicCorrectType;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import java.util.Collection;
import java.util.ArrayList;
import com.galsavex.wc.dda.DDAException;
import com.galsavex.wc.graphicdao.ArchInfo;
import com.galsavex.wc.graphicdao.FeatureGraphicDAO;
import com.galsavex.wc.graphicdao.GraphicDAO;
import com.galsavex.wc.graphicdao.MapGraphicDAO;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicAbilities;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.ImageInterface;
import com.galsavex.wc.graphicmodel.math.GeometryObjects;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.Settingsable;
import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.kernel.bankparams.CoordinateOperationFactory;
import com.galsavex.wc.kernel.semgraph.SemGraphInterface;
import com.galsavex.wc.spatial_referencing.CC_CoordinateOperation.CC_CoordinateOperation;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_EngineeringCRS;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_SingleCRS;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.collections.ZipList;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Исходный графические данные.
 *
 */
public abstract class AbstractGraphicSource
        implements GraphicSourceInterface {

    /** Оборачивать ли возвращаемые списки объектов в {@link ZipList}. */
    private boolean needZip;

    /** Поддерживаемые возможности. */
    private transient GraphicAbilities abilities;

    /** Закешированные пересчитанные пространственные ограничения. */
    private transient Map<SC_CrsId, GraphicObject> cachedSR;

    /**
     * The no-arg form leaves needZip false, so the lists from next come back without the ZipList
     * wrapper.
     */
    protected AbstractGraphicSource() {
    }

    /** @param needZip Оборачивать ли возвращаемые списки объектов в {@link ZipList}. */
    protected AbstractGraphicSource(boolean needZip) {
        this.needZip = needZip;
    }

    /** @return model of the bank whose CRSs are converted; none for a standalone file. */
    protected String getModel() {
        return null;
    }

    /** @return bank whose CRSs are converted; none for a standalone file. */
    protected Object getBankId() {
        return null;
    }

    /** @return {@link SemGraphInterface}.
     * @throws GraphicException .*/
    protected abstract SemGraphInterface getSemGraph()
        throws GraphicException;

    /** @return {@link BankParamsInterface}.
     * @throws GraphicException .*/
    protected abstract BankParamsInterface getBankParams()
        throws GraphicException;

    /** @return id СК, к которой приводить все. */
    protected abstract SC_CrsId getCrsToId();

    /**
     * Gets the operation from idFrom to idTo from the factory instance chosen by getModel() and
     * getBankId(). Callers in this class treat a null result as "no conversion available" and then
     * either skip the object or CRS, or fail with CANT_GET_COORDINATE_OPERATION.
     */
    protected CC_CoordinateOperation getCoordinateOperation(
            SC_CrsId idFrom,
            SC_CrsId idTo)
        throws GraphicException {
        return CoordinateOperationFactory.getInstance(getModel(), getBankId()).getCoordinateOperation(
                getBankParams(),
                idFrom,
                idTo);
    }

    /** @return пространственное ограничение объекта. Рассматривается как баунд-прямоугольник.
     * @throws GraphicException .*/
    protected abstract GraphicObject getSpatialRestriction()
        throws GraphicException;

    @Override
    public GraphicAbilities getAbilities()
        throws GraphicException {
        // Fetched once from the general DAO and kept in the field. Later calls return the cached
        // value without asking the DAO again.
        if (abilities == null) {
            abilities = ensureDaoCreated().getAbilities();
        }
        return abilities;
    }

    /**
     * Per-CRS query limits handed to the feature DAO. A null map means that limit was not built
     * (no bound, or no positive minimum size). An empty map names no CRS at all.
     */
    private static class Restrictions {
        /** Области в СК. */
        private Map<SC_CrsId, BoundRect> bounds;
        /** Мин размеры в СК. */
        private Map<SC_CrsId, Double> minSizes;
    }

    /** @param bound Область в {@link #getCrsToId()}.
     * @param minObjecteWidth Минимальная ширина в {@link #getCrsToId()}.
     * @return .
     * @throws GraphicException .
     * @throws DDAException .*/
    private Restrictions calcRestrictions(BoundRect bound, double minObjecteWidth)
        throws GraphicException,
            DDAException {

        // Translates the query rectangle and the minimum size, both given in getCrsToId(), into
        // one entry per input CRS the query can reach. With no target CRS, both are keyed under
        // DEFAULT_CRS as given.
        Restrictions res = new Restrictions();

        if (getCrsToId() != null) { //Собственные настройки.
            if (bound != null) {
                res.bounds = new HashMap<SC_CrsId, BoundRect>();
                // A minimum of 0 or below leaves minSizes null, so there is no size limit. With no
                // bound, neither map is made and the loop below is skipped, so the minimum is
                // dropped as well.
                if (minObjecteWidth > 0) {
                    res.minSizes = new HashMap<SC_CrsId, Double>();
                }
            }

            if (res.bounds != null) {
                Map<SC_CrsId, GraphicObject> spatialRestriction = getSpatialRestrictions();

                List<SC_CRS> crsList = getBankParams().getCrsListInput();
                for (int i = 0; i < crsList.size(); i++) {
                    // Only single CRSs have a datum and a domain of validity to test, so compound
                    // or other CRS kinds are passed over.
                    if (!(crsList.get(i) instanceof SC_SingleCRS)) continue;
                    SC_SingleCRS crs = (SC_SingleCRS) crsList.get(i);

                    GraphicObject restr = null;
                    // With a restriction in force, a CRS that got no converted restriction entry
                    // is skipped. With none, every single CRS with a usable domain is a candidate.
                    if (spatialRestriction != null) {
                        restr = spatialRestriction.get(crs.getId());
                        if (restr == null) continue;
                    }

                    BoundRect dovBound = crs.getDatum().getDomainOfValidity();
                    if ((dovBound == null) || dovBound.isEmpty()) continue;
                    // A CRS whose whole domain is both narrower and lower than the minimum is
                    // skipped. For example, with minimum 10 a 5 by 8 domain is skipped, while 5 by
                    // 12 stays because its height is not below 10.
                    if ((minObjecteWidth > 0) && (dovBound.getWidth() < minObjecteWidth) && (dovBound.getHeight() < minObjecteWidth)) continue;

                    // The operation runs from the target CRS into the stored CRS, the reverse of
                    // the direction used when objects are read back.
                    CC_CoordinateOperation op = getCoordinateOperation(getCrsToId(), crs.getId());
                    if (op == null) continue;

                    BoundRect b = op.executeToNew(bound);
                    if (b == null) continue;

                    // The converted bound is cut to the restriction's bounding rectangle. It is
                    // kept only if it still meets the CRS's domain of validity, so a CRS whose
                    // data cannot lie in the query is left out of both maps.
                    if (restr != null) b = b.intersect(restr.getBound());
                    if (b.intersects(dovBound)) {
                        res.bounds.put(crs.getId(), b);
                        if (res.minSizes != null) {
                            // The minimum width is converted as a length measured at the centre of
                            // the original query bound. The value stored per CRS is therefore in
                            // that CRS's units.
                            double minObjectWidth = op.execute(minObjecteWidth, bound.getCenter());
                            res.minSizes.put(crs.getId(), minObjectWidth);
                        }
                    }
                }
            }
        } else {//Все в DEFAULT_CRS(т.е.появляются в результатах вообще всегда).
            // Without a target CRS nothing can be converted, so the minimum and the bound go under
            // DEFAULT_CRS unchanged.
            if (minObjecteWidth > 0) {
                res.minSizes = Collections.singletonMap(
                    SC_CrsId.DEFAULT_CRS,
                    minObjecteWidth);
            }
            if (bound != null) {
                Map<SC_CrsId, GraphicObject> spatialRestriction = getSpatialRestrictions();
                if (spatialRestriction == null) {
                    res.bounds = Collections.singletonMap(
                        SC_CrsId.DEFAULT_CRS,
                        bound);
                } else {
                    // Only the DEFAULT_CRS entry of the restriction matters here. If there is
                    // none, the bound is used whole.
                    GraphicObject restr = spatialRestriction.get(SC_CrsId.DEFAULT_CRS);
                    if (restr == null) {
                        res.bounds = Collections.singletonMap(
                            SC_CrsId.DEFAULT_CRS,
                            bound);
                    } else {//intersect with restriction
                        BoundRect b = bound.intersect(restr.getBound());
                        // An empty overlap makes both maps empty instead of leaving minSizes as
                        // the DEFAULT_CRS entry set above. That way neither map names any CRS.
                        if (b.isEmpty()) {
                            res.bounds = Collections.emptyMap();
                            res.minSizes = Collections.emptyMap(); //(нельзя игнорировать minSizes)
                        } else {
                            res.bounds = Collections.singletonMap(
                                SC_CrsId.DEFAULT_CRS,
                                b);
                        }
                    }
                }
            }
        }

        return res;
    }

    /** @return пространственное ограничение объекта. Рассматривается как баунд-прямоугольник(так проще - или все, или ничего).
     * @throws GraphicException .
     * @see #getCrsToId()*/
    @Nullable
    protected Map<SC_CrsId, GraphicObject> getSpatialRestrictions()
        throws GraphicException {

        // Built on the first call and reused afterwards. The restriction is taken as given in
        // getCrsToId() and converted into each input CRS. The cache field is transient, so default
        // serialization leaves it out.
        if (cachedSR == null) {
            GraphicObject spatialRestriction = getSpatialRestriction();
            if (spatialRestriction == null) {
                // The shared empty map marks "no restriction". The identity check at the return
                // turns it into null.
                cachedSR = Collections.emptyMap();

            } else {
                List<SC_CRS> crsList;
                try {
                    crsList = getBankParams().getCrsListInput();
                } catch (DDAException e) {
                    throw new GraphicException(GraphicErrors.CANT_GET_BANKPARAMS, e);
                }

                // When the restriction and the only input CRS are both the default, the
                // restriction is used without conversion.
                if (spatialRestriction.getCrsId().isDefault()
                        && (crsList.size() == 1)
                        && crsList.get(0).getId().isDefault()) {
                    //Все в DEFAULT_CRS(т.е.здесь есть).
                    cachedSR = Collections.singletonMap(
                        SC_CrsId.DEFAULT_CRS,
                        spatialRestriction);

                } else {
                    cachedSR = new HashMap<SC_CrsId, GraphicObject>();
                    for (int i = 0; i < crsList.size(); i++) {
                        if (!(crsList.get(i) instanceof SC_SingleCRS)) continue;
                        SC_SingleCRS crs = (SC_SingleCRS) crsList.get(i);

                        // Default-CRS entries get no restriction in this branch. When the DAO does
                        // not filter itself, next and getGraphicObject therefore drop objects
                        // stored in that CRS.
                        if (crs.getId().isDefault()) continue;

                        BoundRect dovBound = crs.getDatum().getDomainOfValidity();
                        if ((dovBound == null) || dovBound.isEmpty()) continue;

                        // As in calcRestrictions, the restriction is converted from the target CRS
                        // into each stored CRS with a non-empty domain.
                        CC_CoordinateOperation op = getCoordinateOperation(getCrsToId(), crs.getId());
                        if (op == null) continue;

                        GraphicObject obj = op.executeToNew(spatialRestriction);
                        // A CRS whose operation is missing, or whose conversion gives null, gets
                        // no entry. Its objects then fail the per-CRS lookup on read.
                        if (obj != null) cachedSR.put(crs.getId(), obj);
                    }
                }
            }
        }

        // This is an identity test, not equals. Only the shared empty map from the no-restriction
        // case becomes null. A HashMap that ends up empty is returned as it is, and then every
        // object fails the lookup.
        return cachedSR == Collections.<SC_CrsId, GraphicObject>emptyMap() ? null : cachedSR;
    }

    @Override
    @NotNull
    public List<Object> getGraphIdsByBound(
            BoundRect bound,
            double minObjectWidth,
            boolean objectsWithArchivePosition)
        throws GraphicException {
        // The DAO is obtained outside the try, so a failure to create it propagates without the
        // logging below.
        FeatureGraphicDAO dao = ensureFeatureDaoCreated();
        try {
            Restrictions res = calcRestrictions(bound, minObjectWidth);
            return dao.getGraphIdsByBound(res.bounds, res.minSizes, objectsWithArchivePosition);

        } catch (Throwable e) {
            // This method alone wraps foreign failures with CANT_GET_GRAPHIDS; the others here use
            // code 0. Throwable is caught, so Errors and the DDAException from calcRestrictions
            // also reach the caller as a logged GraphicException.
            GraphicException ge;
            if (e instanceof GraphicException) {
                ge = (GraphicException) e;
            } else {
                ge = new GraphicException(GraphicErrors.CANT_GET_GRAPHIDS, e);
            }
            Log.getLogger(this).log(Level.SEVERE, ge.getMessage(), ge);
            throw ge;
        }
    }

    @Override
    public void getGraphicObjects(
            BoundRect bound,
            double accuracy,
            boolean objectsWithArchivePosition)
        throws GraphicException {
        FeatureGraphicDAO dao = ensureFeatureDaoCreated();
        try {
            // The accuracy acts as the minimum object size of the query, converted per CRS like
            // the one in getGraphIdsByBound.
            Restrictions res = calcRestrictions(bound, accuracy);
            dao.getGraphicObjects(res.bounds, res.minSizes);

        } catch (Throwable e) {
            GraphicException ge;
            if (e instanceof GraphicException) {
                ge = (GraphicException) e;
            } else {
                ge = new GraphicException(0, e);
            }
            Log.getLogger(this).log(Level.SEVERE, ge.getMessage(), ge);
            throw ge;
        }
    }

    @Override
    public void getGraphicObjects(List objcets)
        throws GraphicException {
        // Unchecked cast of the raw list; its elements are passed on as graph ids.
        getGraphicObjects((Collection<Object>) objcets);
    }

    /**
     * Reads the objects of the ids. getGraphicObjects(List) of the interface comes here, so the
     * beans that filter or queue the ids in this form see every such read.
     */
    public void getGraphicObjects(Collection<Object> graphIds)
        throws GraphicException {
        FeatureGraphicDAO dao = ensureFeatureDaoCreated();
        try {
            // The ids are copied into a new ArrayList, so the DAO gets a List even when the caller
            // passed another kind of collection.
            dao.getGraphicObjects(new ArrayList<Object>(graphIds));

        } catch (Throwable e) {
            GraphicException ge;
            if (e instanceof GraphicException) {
                ge = (GraphicException) e;
            } else {
                ge = new GraphicException(0, e);
            }
            Log.getLogger(this).log(Level.SEVERE, ge.getMessage(), ge);
            throw ge;
        }
    }

    /** @return the centres of the bounds of the objects in the bound, by graph id. */
    @NotNull
    public Map<Object, Coordinate> getCentroidsByBound(BoundRect bound, double minSize, boolean objectsWithArchivePosition)
        throws GraphicException {
        // Ids come from the bound query, and each object is then read again one by one. The
        // centres are therefore in the target CRS, and objects dropped by the spatial restriction
        // or lacking an operation are missing from the map.
        return getCentroidsByIds(getGraphIdsByBound(bound, minSize, objectsWithArchivePosition));
    }

    /** @return the centres of the bounds of the objects, by graph id; objects not found are left out. */
    @NotNull
    public Map<Object, Coordinate> getCentroidsByIds(List<Object> graphIds)
        throws GraphicException {
        Map<Object, Coordinate> res = new HashMap<Object, Coordinate>();
        for (Object id : graphIds) {
            // Every id must be a Number; any other type throws ClassCastException, which is not
            // wrapped into a GraphicException here.
            GraphicObject obj = getGraphicObject(((Number) id).intValue());
            if (obj != null) {
                // The coordinate is the centre of the bounding rectangle of the converted object,
                // not a centroid of its geometry.
                res.put(id, obj.getBound().getCenter());
            }
        }
        return res;
    }

    /** @return the bound of the object in the target CRS, null when it is not found. */
    public BoundRect getObjectBound(int graphId)
        throws GraphicException {
        GraphicObject obj = getGraphicObject(graphId);
        return obj == null ? null : obj.getBound();
    }

    /**
     * As {@link #setObjectCrsId(int, SC_CrsId, boolean)}: the coordinates are converted unless
     * dontTransform. The storage writes the geometry as it is, so correctType asks nothing more.
     */
    public void setObjectCrsId(int graphId, SC_CrsId crsId, boolean dontTransform, GraphicCorrectType correctType)
        throws GraphicException {
        // dontTransform is inverted into populate. For example, false becomes populate true, so
        // the stored coordinates are converted to crsId.
        setObjectCrsId(graphId, crsId, !dontTransform);
    }

    @Override
    public List<GraphicObject> next(int count)
        throws GraphicException {
        FeatureGraphicDAO dao = ensureFeatureDaoCreated();
        try {
            // A null batch from the DAO is returned as null before any filtering or conversion.
            List<GraphicObject> list = dao.next(count);
            if (list == null) return null;

            Map<SC_CrsId, GraphicObject> spatialRestriction = getSpatialRestrictions();
            // The restriction is applied here only when the DAO reports it cannot do so itself. An
            // object whose CRS has no restriction entry is removed, and the rest must overlap
            // their restriction by intersection.
            if ((spatialRestriction != null) && !getAbilities().supportSpatialRestrictions) {
                Iterator<GraphicObject> it = list.iterator();
                while (it.hasNext()) {
                    GraphicObject gobj = it.next();
                    GraphicObject restr = spatialRestriction.get(gobj.getCrsId());
                    if (restr == null) {
                        it.remove();
                    } else {
                        if (!GeometryObjects.newInstance().intersection(
                                    gobj,
                                    restr,
                                    GeometryObjects.TypeIntersections.OverlapByIntersect)) {
                            it.remove();
                        }
                    }
                }
            }

            // Each remaining object is converted in place into the target CRS. One with no
            // operation is removed rather than returned in its stored CRS.
            if (getCrsToId() != null) {
                Iterator<GraphicObject> it = list.iterator();
                while (it.hasNext()) {
                    GraphicObject gobj = it.next();
                    CC_CoordinateOperation op = getCoordinateOperation(gobj.getCrsId(), getCrsToId());
                    if (op == null) {
                        it.remove();
                    } else {
                        op.execute(gobj);
                    }
                }
            }

            // An emptied batch becomes the immutable empty list, which callers cannot add to. A
            // non-empty batch is wrapped in ZipList only when needZip is set.
            if (list.isEmpty()) {
                list = Collections.emptyList();
            } else {
                if (needZip) list = new ZipList<GraphicObject>(list);
            }

            return list;

        } catch (Throwable e) {
            GraphicException ge;
            if (e instanceof GraphicException) {
                ge = (GraphicException) e;
            } else {
                ge = new GraphicException(0, e);
            }
            Log.getLogger(this).log(Level.SEVERE, ge.getMessage(), ge);
            throw ge;
        }
    }

    @Override
    public GraphicObject getGraphicObject(int graphId)
        throws GraphicException {
        Logger log = Log.getLogger(this);
        FeatureGraphicDAO dao = ensureFeatureDaoCreated();
        try {
            // A missing id gives null at once, with no restriction lookup.
            GraphicObject gobj = dao.getGraphicObject(graphId);
            if (gobj == null) return gobj;

            Map<SC_CrsId, GraphicObject> spatialRestriction = getSpatialRestrictions();
            // The same filtering as in next, for one object. Failing it returns null, as if the
            // object did not exist.
            if ((spatialRestriction != null) && !getAbilities().supportSpatialRestrictions) {
                GraphicObject restr = spatialRestriction.get(gobj.getCrsId());
                if (restr == null) return null;
                if (!GeometryObjects.newInstance().intersection(
                        gobj,
                        restr,
                        GeometryObjects.TypeIntersections.OverlapByIntersect)) {
                    return null;
                }
            }

            // Without a target CRS, the object is returned in its stored CRS.
            if (getCrsToId() == null) return gobj;

            // A missing operation also yields null, logged at FINER only, so callers cannot tell
            // it from an absent object.
            CC_CoordinateOperation op = getCoordinateOperation(gobj.getCrsId(), getCrsToId());
            if (op == null) {
                log.log(Level.FINER, "RETURN null, no suitable operation");
                return null;
            }

            op.execute(gobj);
            return gobj;

        } catch (Throwable e) {
            GraphicException ge;
            if (e instanceof GraphicException) {
                ge = (GraphicException) e;
            } else {
                ge = new GraphicException(0, e);
            }
            log.log(Level.SEVERE, ge.getMessage(), ge);
            throw ge;
        }
    }

    @Override
    public GraphicObject createGraphicObject(
            GraphicObject obj,
            boolean abilityLockArea,
            SC_CrsId crsId,
            String creator)
        throws GraphicException {
        // The parent is saved because executeToNew and the semgraph call may return other
        // instances, and each is linked back to it.
        Settingsable parent = obj.getParent();

        obj.setCrsId(crsId);

        // Coordinates arrive in the target CRS. They are converted into crsId only when a target
        // CRS exists and crsId is ordinary and differs from it; otherwise they are stored as
        // given.
        if ((getCrsToId() != null) && obj.getCrsId().isOrdinary() && !getCrsToId().equals(obj.getCrsId())) {
            CC_CoordinateOperation op = getCoordinateOperation(getCrsToId(), obj.getCrsId());
            if (op == null) {
                // A missing operation fails the creation rather than storing coordinates in the
                // wrong CRS.
                throw new GraphicException(GraphicErrors.CANT_GET_COORDINATE_OPERATION);
            } else {
                obj = op.executeToNew(obj);
                obj.setParent(parent);
            }
        }

        // Conversion above used the crsId argument, set on the object before the check.
        obj.setCrsId(crsId);
        // The semgraph stores the object and returns the result, which is given the original
        // parent before it is handed back.
        obj = getSemGraph().createGraphicObject(obj, abilityLockArea, creator);
        obj.setParent(parent);

        return obj;
    }

    @Override
    public GraphicObject createGraphicObjectAndAttach(
            GraphicObject obj,
            boolean abilityLockArea,
            SC_CrsId crsId,
            Object objeId)
        throws GraphicException {

        Settingsable parent = obj.getParent();

        // The crsId argument is set before the check, so coordinates are converted into crsId, as
        // in createGraphicObject.
        obj.setCrsId(crsId);

        // Same conversion rule as in createGraphicObject: from the target CRS into an ordinary
        // crsId that differs from it.
        if ((getCrsToId() != null) && obj.getCrsId().isOrdinary() && !getCrsToId().equals(obj.getCrsId())) {
            CC_CoordinateOperation op = getCoordinateOperation(getCrsToId(), obj.getCrsId());
            if (op == null) {
                throw new GraphicException(GraphicErrors.CANT_GET_COORDINATE_OPERATION);
            } else {
                obj = op.executeToNew(obj);
                obj.setParent(parent);
            }
        }

        obj.setCrsId(crsId);
        // objeId goes to the semgraph together with the new object; this class does nothing else
        // with it.
        obj = getSemGraph().createGraphicObjectAndAttach(obj, abilityLockArea, objeId);
        obj.setParent(parent);

        return obj;
    }

    @Override
    public GraphicObject changeGraphicObject(GraphicObject obj)
        throws GraphicException {

        Settingsable parent = obj.getParent();

        SC_CrsId crsId = null;
        // Without a target CRS, the object goes to the semgraph unconverted and keeps whatever CRS
        // it carries.
        if (getCrsToId() != null) {
            // The stored CRS of the object decides the conversion, not the CRS on the passed
            // object. An unknown CRS fails with CANT_GET_CRS.
            crsId = getObjectCrsId(obj.getGraphId());
            if (crsId == null) {
                throw new GraphicException(GraphicErrors.CANT_GET_CRS);
            }

            // Objects already stored in the target CRS need no conversion; others are converted
            // from the target CRS into their stored one.
            if (!getCrsToId().equals(crsId)) {
                CC_CoordinateOperation op = getCoordinateOperation(getCrsToId(), crsId);
                if (op == null) {
                    throw new GraphicException(GraphicErrors.CANT_GET_COORDINATE_OPERATION);
                } else {
                    obj = op.executeToNew(obj);
                    obj.setParent(parent);
                }
            }
            // The stored CRS is written onto the object even when no conversion ran, so a
            // different CRS set by the caller is replaced.
            obj.setCrsId(crsId);
        }

        obj = getSemGraph().changeGraphicObject(obj);
        obj.setParent(parent);

        return obj;
    }

    @Override
    public void deleteGraphicObject(int graphId, boolean abilityLockArea)
        throws GraphicException {
        try {
            // The semgraph is asked to delete with a fixed third argument of true. A DDAException
            // is reported under the CANT_CREATE code.
            getSemGraph().deleteGraphicObject(graphId, abilityLockArea, true);
        } catch (DDAException e) {
            throw new GraphicException(GraphicErrors.CANT_CREATE, e);
        }
    }

    @Override
    public SC_CrsId getObjectCrsId(int graphId)
        throws GraphicException {
        FeatureGraphicDAO dao = ensureFeatureDaoCreated();
        try {
            return dao.getObjectCrsId(graphId);

        } catch (Throwable e) {
            GraphicException ge;
            if (e instanceof GraphicException) {
                ge = (GraphicException) e;
            } else {
                ge = new GraphicException(0, e);
            }
            Log.getLogger(this).log(Level.SEVERE, ge.getMessage(), ge);
            throw ge;
        }
    }

    @Override
    public void setObjectCrsId(int graphId, SC_CrsId crsId, boolean populate)
        throws GraphicException {
        FeatureGraphicDAO dao = ensureFeatureDaoCreated();
        try {
            // With populate, the object is read straight from the DAO, so it is in its stored CRS,
            // neither filtered nor converted to the target. It is then converted to crsId.
            if (populate) {
                GraphicObject obj = dao.getGraphicObject(graphId);
                if (obj == null) {
                    throw new GraphicException(GraphicErrors.DOESNT_EXISTS);
                }

                // An object in the default CRS is left as it is: neither its coordinates nor its
                // recorded CRS change, and no error is raised.
                if (!obj.getCrsId().isDefault()) {
                    CC_CoordinateOperation op = getCoordinateOperation(obj.getCrsId(), crsId);
                    if (op == null) {
                        throw new GraphicException(
                            GraphicErrors.CANT_SET_CRS,
                            "op==null");
                    } else {
                        op.execute(obj);
                        obj.setCrsId(crsId);
                        // The new CRS is recorded first, and then the converted geometry is
                        // written back through the same DAO.
                        dao.setObjectCrsId(graphId, crsId);
                        dao.changeGraphicObject(obj);
                    }
                }

            } else {
                    // Without populate, only the recorded CRS changes; the coordinates stay as
                    // stored.
                    dao.setObjectCrsId(graphId, crsId);
            }

        } catch (Throwable e) {
            GraphicException ge;
            if (e instanceof GraphicException) {
                ge = (GraphicException) e;
            } else {
                ge = new GraphicException(0, e);
            }
            Log.getLogger(this).log(Level.SEVERE, ge.getMessage(), ge);
            throw ge;
        }
    }

    @Override
    public BoundRect getLayerBound()
        throws GraphicException {

        GraphicDAO dao = ensureDaoCreated();
        try {
            Map<SC_CrsId, BoundRect> bounds = dao.getLayerBound();
            if (bounds == null) return null;

            if (getCrsToId() != null) {
                // A layer whose only content is in DEFAULT_CRS has no bound in the target CRS, so
                // null is returned.
                if ((bounds.size() == 1) && bounds.containsKey(SC_CrsId.DEFAULT_CRS)) {
                        return null;
                }

                // Each CRS's bound is converted and merged. The first converted rectangle becomes
                // the result and is grown by add. CRSs without an operation are left out, so the
                // result is null when none converts.
                BoundRect res = null;
                for (Map.Entry<SC_CrsId, BoundRect> e : bounds.entrySet()) {
                    CC_CoordinateOperation op = getCoordinateOperation(e.getKey(), getCrsToId());
                    if (op != null) {
                        BoundRect opRes = op.executeToNew(e.getValue());
                        if (res == null) {
                            res = opRes;
                        } else {
                            res.add(opRes);
                        }
                    }
                }
                return res;

            } else {
                // Without a target CRS, the rectangles are merged unconverted. The first one from
                // the DAO is itself grown by add, so that map value changes in place.
                BoundRect res = null;
                for (Map.Entry<SC_CrsId, BoundRect> e : bounds.entrySet()) {
                    if (res == null) {
                        res = e.getValue();
                    } else {
                        res.add(e.getValue());
                    }
                }
                return res;
            }

        } catch (Throwable e) {
            GraphicException ge;
            if (e instanceof GraphicException) {
                ge = (GraphicException) e;
            } else {
                ge = new GraphicException(0, e);
            }
            Log.getLogger(this).log(Level.SEVERE, ge.getMessage(), ge);
            throw ge;
        }
    }

    @Override
    public BoundRect getCrsBound(SC_CrsId crsId)
        throws GraphicException {
        GraphicDAO dao = ensureDaoCreated();
        try {
            // The bound is returned as the DAO gives it, in crsId, with no conversion to the
            // target CRS.
            return dao.getCrsBound(crsId);

        } catch (Throwable e) {
            GraphicException ge;
            if (e instanceof GraphicException) {
                ge = (GraphicException) e;
            } else {
                ge = new GraphicException(0, e);
            }
            Log.getLogger(this).log(Level.SEVERE, ge.getMessage(), ge);
            throw ge;
        }
    }

    @Override
    public double[] getMaximumObjectsSize()
            throws GraphicException {

        FeatureGraphicDAO dao = ensureFeatureDaoCreated();
        try {
            Map<SC_CrsId, double[]> sizes = dao.getMaximumObjectsSize();
            if (sizes == null) return null;

            if (getCrsToId() != null) {

                // As in getLayerBound, a layer with only DEFAULT_CRS content gives null when there
                // is a target CRS.
                if ((sizes.size() == 1) && sizes.containsKey(SC_CrsId.DEFAULT_CRS)) {
                    return null;
                }

                // The layer bounds supply the point where each size is converted. A CRS that has
                // sizes but no layer bound is skipped.
                Map<SC_CrsId, BoundRect> bounds = dao.getLayerBound();

                double[] res = null;
                for (Map.Entry<SC_CrsId, double[]> e : sizes.entrySet()) {
                    SC_CrsId crsId = e.getKey();
                    if (!bounds.containsKey(crsId)) continue;

                    CC_CoordinateOperation op = getCoordinateOperation(crsId, getCrsToId());
                    if (op != null) {
                        // The DAO's arrays are converted in place, each value measured at the
                        // centre of its CRS's layer bound. They are then combined element by
                        // element with Math.max.
                        double[] opRes = e.getValue();
                        for (int i = 0; i < opRes.length; i++) {
                            opRes[i] = op.execute(opRes[i], bounds.get(crsId).getCenter());
                        }
                        if (res == null) {
                            res = opRes;
                        } else {
                            for (int i = 0; i < res.length; i++) {
                                // For example, converted sizes [2, 5] and [4, 3] give [4, 5]. The
                                // first array is the result and is overwritten.
                                res[i] = Math.max(res[i], opRes[i]);
                            }
                        }
                    }
                }
                return res;

            } else {
                // Without a target CRS, the sizes are combined by the same element-wise maximum,
                // unconverted.
                double[] res = null;
                for (Map.Entry<SC_CrsId, double[]> e : sizes.entrySet()) {
                    double[] opRes = e.getValue();
                    if (res == null) {
                        res = opRes;
                    } else {
                        for (int i = 0; i < res.length; i++) {
                            res[i] = Math.max(res[i], opRes[i]);
                        }
                    }
                }
                return res;
            }

        } catch (Throwable e) {
            GraphicException ge;
            if (e instanceof GraphicException) {
                ge = (GraphicException) e;
            } else {
                ge = new GraphicException(0, e);
            }
            Log.getLogger(this).log(Level.SEVERE, ge.getMessage(), ge);
            throw ge;
        }
    }

    @Override
    public boolean hasArchive()
        throws GraphicException {
        // Asks the feature DAO on every call; nothing is cached here.
        return ensureFeatureDaoCreated().hasArchive();
    }

    @Override
    public GraphicObject getArchObject(int graphId, int version)
        throws GraphicException {
        FeatureGraphicDAO dao = ensureFeatureDaoCreated();
        try {
            // Archived versions come back as the DAO gives them, with no spatial filter or CRS
            // conversion.
            return dao.getArchGraphicObject(graphId, version);

        } catch (Throwable e) {
            GraphicException ge;
            if (e instanceof GraphicException) {
                ge = (GraphicException) e;
            } else {
                ge = new GraphicException(0, e);
            }
            Log.getLogger(this).log(Level.SEVERE, ge.getMessage(), ge);
            throw ge;
        }
    }

    @Override
    public List<ArchInfo> getArchInfos(int graphId)
        throws GraphicException {
        FeatureGraphicDAO dao = ensureFeatureDaoCreated();
        try {
            return dao.getArchInfos(graphId);

        } catch (Throwable e) {
            GraphicException ge;
            if (e instanceof GraphicException) {
                ge = (GraphicException) e;
            } else {
                ge = new GraphicException(0, e);
            }
            Log.getLogger(this).log(Level.SEVERE, ge.getMessage(), ge);
            throw ge;
        }
    }

    @Override
    public void repairGraphicObject(int graphId, int version)
        throws GraphicException {
        // Restoring a version goes through the semgraph, like the other write operations.
        getSemGraph().repairGraphicObject(graphId, version);
    }

    @Override
    public double getPrecision()
        throws GraphicException {
        // The DAO value is returned unchanged when there is no target CRS or the target is itself
        // an engineering CRS. Otherwise it is converted from the first engineering input CRS that
        // has a non-empty domain and an operation, measured at that domain's centre. If no such
        // CRS exists, the DAO value is returned as is.
        double precision = ensureDaoCreated().getPrecision();

        if (getCrsToId() != null) {
            try {
                if (getBankParams().getCrsById(getCrsToId()) instanceof SC_EngineeringCRS) {
                    return precision;
                }

                for (SC_CRS crs : getBankParams().getCrsListInput()) {
                    if (crs instanceof SC_EngineeringCRS) {
                        SC_EngineeringCRS engCrs = (SC_EngineeringCRS) crs;
                        BoundRect bound = engCrs.getDatum().getDomainOfValidity();
                        if ((bound != null) && !bound.isEmpty()) {
                            CC_CoordinateOperation op = getCoordinateOperation(engCrs.getId(), getCrsToId());
                            if (op != null) {
                                return op.execute(precision, bound.getCenter());
                            }
                        }
                    }
                }

            } catch (DDAException e) {
                // Failures to read the bank parameters are reported under UNHANDLED_EXCEPTION.
                throw new GraphicException(GraphicErrors.UNHANDLED_EXCEPTION, e);
            }
        }

        return precision;
    }

    @Override
    public ImageInterface getMap(BoundRect bound, double width, double height)
        throws GraphicException {
        Logger log = Log.getLogger(this);
        MapGraphicDAO dao = ensureWmsDaoCreated();
        try {
            // The bound is keyed under DEFAULT_CRS as passed, with neither conversion nor spatial
            // restriction applied.
            Map<SC_CrsId, BoundRect> rects = new HashMap<SC_CrsId, BoundRect>();
            rects.put(SC_CrsId.DEFAULT_CRS, bound);
            return dao.getMap(rects, width, height);

        } catch (Throwable e) {
            GraphicException ge;
            if (e instanceof GraphicException) {
                ge = (GraphicException) e;
            } else {
                ge = new GraphicException(0, e);
            }
            log.log(Level.SEVERE, ge.getMessage(), ge);
            throw ge;
        }
    }

    /**
     * Supplies the general DAO, used for abilities, layer and CRS bounds and precision. Each
     * caller asks for it at the start of its work.
     */
    protected abstract GraphicDAO ensureDaoCreated()
        throws GraphicException;

    /**
     * Supplies the feature DAO behind object reads, ids, sizes, CRS changes and archive access.
     */
    protected abstract FeatureGraphicDAO ensureFeatureDaoCreated()
        throws GraphicException;

    /**
     * Supplies the map DAO; in this class, getMap is its only user.
     */
    protected abstract MapGraphicDAO ensureWmsDaoCreated()
        throws GraphicException;

}
