/*
 * Keeps graphic objects in memory with strong references and answers the read side of the graphic
 * source interface from there. Storage is a HashMap-backed object cache plus a SpatialIndexCache,
 * filled by readAll from another source or by putToCache. Bound queries use the spatial index.
 * getGraphicObjects only records an iterator of ids, which next(num) resolves in batches, taking
 * edited objects before cached ones. The maximum object size is computed lazily and dropped on
 * each cache change. Creation, change, deletion, coordinate-system and archive lookups throw
 * UnsupportedOperationException. Custom serialization writes the cached objects into a fixed
 * stream layout and rebuilds the caches when reading.
 */
package com.galsavex.wc.kernel.graphic;

import com.galsavex.wc.graphicdao.ArchInfo;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicAbilities;
import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.ImageInterface;
import com.galsavex.wc.graphicmodel.ImageReader;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.collections.DataIterator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Позволяет работать с графическим источником (Импорт и Экспорт) только как с кэшем - полностью "сильным".
 *
 */
@SuppressWarnings({"ResultOfMethodCallIgnored"})
public class StrongCacheGraphicSource extends CacheGraphicSource implements Serializable {

    private static final long serialVersionUID = -8673647298400698284L;

    // Object store behind getObjectCache. get and remove box the int id to Integer, so they find
    // only entries whose getGraphId key equals that Integer.
    private static final class StrongObjectCache implements ObjectCache {

        private Map<Object, GraphicObject> ht;

        private StrongObjectCache() {
            initCaches();
        }

        /**
         * Reuses the existing map when there is one, so clear() empties it in place.
         */
        private void initCaches() {
            if (ht == null)
                ht = new HashMap<>();
            else
                ht.clear();
        }

        @Override
        public void clear() {
            initCaches();
        }

        @Override
        public GraphicObject get(int k) {
            return ht.get(k);
        }

        @Override
        public void add(GraphicObject object) {
            // A second object with the same graph id replaces the first.
            ht.put(object.getGraphId(), object);
        }

        @Override
        public boolean remove(int k) {
            return ht.remove(k) != null;
        }

        /**
         * Read-only views over the live map: they reflect later additions and removals but reject
         * changes made through them.
         */
        @Override
        public Set<Object> getGraphIds() {
            return Collections.unmodifiableSet(ht.keySet());
        }

        @NotNull
        @Override
        public Iterator<GraphicObject> iterator() {
            return Collections.unmodifiableCollection(ht.values()).iterator();
        }
    }

    // Created by initCaches and cleared in place on later resets.
    private ObjectCache oc;

    // Spatial index returned by getIndexCache; bound queries and getLayerBound read their results
    // from it.
    private SpatialIndexCache indexes;

    /**
     * Выборка id объектов и сами объекты (только полный контейнер)
     */
    private Iterator<Object> localObjects;

    /**
     * Максимальный размер объекта графического источника (долгота, широта)
     */
    private double[] maxObjectSize;

    // Precision in effect until readAll copies the import source's value, and restored after
    // deserialization.
    private static final double DEFAULT_PREC = 0.001;

    /**
     * Точность графического источника в км
     */
    private double prec = DEFAULT_PREC;

    // Created with argument false on the first image request and reused by all three image
    // methods.
    private ImageReader imageReader;

    /**
     * Создание источника по кэшу.
     * @param parent родитель, которому надо отдавать свойства, относящиеся к источнику (см. {@link #hasAccess}
     * и {@link #getAbilities})
     */
    public StrongCacheGraphicSource(Object parent) {
        super(parent);
        // Fields are still null here, so this builds new object and index caches.
        initCaches();
    }

    // Resets both stores and invalidates the maximum object size, so the next
    // getMaximumObjectsSize recomputes it.
    private void initCaches() {
        if (oc == null) {
            oc = new StrongObjectCache();
        } else {
            oc.clear();
        }
        if (indexes == null) {
            indexes = new SpatialIndexCache();
        } else {
            indexes.clear();
        }
        maxObjectSize = null;
    }

    /**
     * Прочитать все данные из заданного источника, перезаполняет кэш с нуля. Источник закрывается автоматически.
     * @param importSource графический источник (с предварительным открытием чтения)
     * @throws GraphicException
     */
    public synchronized void readAll(GraphicSourceInterface importSource) throws GraphicException {
        // A null source leaves the cache untouched and raises no error.
        if (importSource == null) {
            return;
        }
        // The selection is opened before the cache is cleared, so if opening fails the old
        // contents survive.
        importSource.getGraphicObjects(null, 0, true);
        initCaches();
        try {
            for (DataIterator itr = new DataIterator(importSource); itr.hasNext();) {
                GraphicObject obj = (GraphicObject) itr.next();
                // Each object also goes through the overridden putToCache, which drops the cached
                // maximum size.
                putToCache(obj);
            }
        } finally {
            // The read is closed even when iteration or caching throws; the cache then holds only
            // the objects read so far.
            importSource.closeRead();
        }
        // Reached only after a complete read, so a failed read keeps the previous precision.
        prec = importSource.getPrecision();
    }

    @Override
    @NotNull
    protected ObjectCache getObjectCache() {
        return oc;
    }

    @Override
    @Nullable
    protected SpatialIndexCache getIndexCache() {
        return indexes;
    }

    @Override
    public synchronized void putToCache(GraphicObject go) {
        super.putToCache(go);
        // Any addition may enlarge the maximum, so the cached size is dropped and recomputed on
        // demand.
        maxObjectSize = null;
    }

    @Override
    public synchronized boolean removeFromCache(int graphId) {
        boolean res = super.removeFromCache(graphId);
        // Invalidated only when an object was actually removed.
        if (res) {
            maxObjectSize = null;
        }
        return res;
    }

    @Override
    public synchronized void clearCache(boolean all) {
        super.clearCache(all);
        // Whatever the all flag, the local object store, index and maximum size are reset as well.
        initCaches();
    }

    @Override
    public synchronized void putEditedObject(GraphicObject go) {
        super.putEditedObject(go);
        maxObjectSize = null;
    }

    @Override
    public synchronized void removeEditedObject(int graphId) {
        super.removeEditedObject(graphId);
        maxObjectSize = null;
    }

    @Override
    public synchronized boolean hasAccess(int rights) {
        return true;
    }

    @Override
    public GraphicAbilities getAbilities() throws GraphicException {
        GraphicAbilities res = new GraphicAbilities();
        // Read-only: no write is possible, since object creation, change and deletion below all
        // throw.
        res.canWrite = false;
        res.canWorkAtClient = true;
        res.allowObjectAttributes = true;
        // One contour set holding every Contour value.
        res.supportedContours = Collections.singletonList(EnumSet.allOf(GraphicAbilities.Contour.class));
        return res;
    }

    @Override
    public synchronized double getPrecision() throws GraphicException {
        return prec;
    }

    @Override
    @NotNull
    public synchronized List<Object> getGraphIdsByBound(BoundRect bound, double precision, boolean containsMode) throws GraphicException {
        // Answered entirely from the spatial index; precision is only passed through.
        return getGraphIdsFromIndexByBound(bound, precision, containsMode);
    }

    @Override
    public synchronized void getGraphicObjects(BoundRect bound, double precision, boolean containsMode) throws GraphicException {
        final Logger logger = Log.getLogger();
        logger.log(Level.FINER, "ENTRY, bound=" + bound + ", minSize=" + precision);
        // Only the id list is stored; the objects themselves are looked up later by next, so
        // objects removed in between are skipped.
        localObjects = getGraphIdsFromIndexByBound(bound, precision, containsMode).iterator();
        // кроме списка выборки - ничего не делаем
        logger.log(Level.FINER, "RETURN");
    }

    @Override
    public synchronized void getGraphicObjects(List graphIds) throws GraphicException {
        final Logger logger = Log.getLogger();
        logger.log(Level.FINER, "ENTRY, size=" + graphIds.size());
        // Iterates the caller's list directly, so it must not change until reading ends; a null
        // list fails at size().
        localObjects = graphIds.iterator();
        logger.log(Level.FINER, "RETURN");
    }

    @Override
    public synchronized List<GraphicObject> next(final int num) throws GraphicException {
        // num must be at least 1; zero or negative values throw INVALID_PARAMETER_VALUE.
        if (num <= 0) {
            throw new GraphicException(GraphicErrors.INVALID_PARAMETER_VALUE, "num");
        }
        int i = num; // количество запрошенных объектов

        final Logger logger = Log.getLogger();
        logger.log(Level.FINER, "ENTRY, i=" + i);

        List<GraphicObject> result = null;
        if (localObjects != null) {
            logger.log(Level.FINEST, "localObjects present");
            result = new ArrayList<GraphicObject>();
            GraphicObject obj;
            Object id;
            // Ids must be Numbers. An edited object takes precedence over the cached one, and ids
            // found in neither are skipped without counting toward num.
            while (localObjects.hasNext() && i != 0) {
                id = localObjects.next();
                obj = getEditedObject(((Number) id).intValue());
                if (obj == null) {
                    obj = getObjectCache().get(((Number) id).intValue());
                }
                if (obj != null) {
                    result.add(obj);
                    i--;
                }
            }
            // If fewer than num objects were found, the ids are used up and the iterator is
            // dropped. Example with 5 ids left and num=3: first call returns 3 with i=0, second
            // returns 2 with i=1 and drops the iterator, third returns null.
            if (i != 0) {
                logger.log(Level.FINEST, "localObjects finished");
                localObjects = null;
            }
        }
        logger.log(Level.FINEST, "i=" + i);
        // An empty batch becomes null, and null is how callers see the end of the selection.
        if (result != null && !result.isEmpty()) {
            logger.log(Level.FINER, "RETURN size=" + result.size());
            return result;
        } else {
            logger.log(Level.FINER, "RETURN null, no objects");
            return null;
        }
    }

    @Override
    public synchronized void closeRead() throws GraphicException {
        localObjects = null;
    }

    @Override
    public synchronized BoundRect getLayerBound() throws GraphicException {
        BoundRect result = null;
        SpatialIndexCache indexCache = getIndexCache();
        if (indexCache != null)
            result = indexCache.getTotalBound();
        // Whether the edited-objects cache exists is checked first, so its bound is only read when
        // it does.
        BoundRect editedBound = (getEditedObjectsCache(false) == null) ? null : getEditedObjectsCache(false).getLayerBound();
        if (editedBound == null)
            return result;
        // With edited objects the result is their bound extended by the index bound; with none it
        // is the index bound; with neither it is null.
        if (result != null) editedBound.add(result);
        return editedBound;
    }

    @Override
    public synchronized double[] getMaximumObjectsSize() throws GraphicException {
        // Reuses the array computed since the last cache change.
        if (maxObjectSize != null)
            return maxObjectSize;

        // Starts from zeros, so an empty cache yields {0, 0}. Example: widths 2 and 5 with heights
        // 3 and 1 give {5, 3}, before the edited objects' maxima are merged in.
        maxObjectSize = new double[2];
        for (GraphicObject obj : getObjectCache()) {
            BoundRect rect = obj.getBound();
            maxObjectSize[0] = Math.max(maxObjectSize[0], rect.getWidth());
            maxObjectSize[1] = Math.max(maxObjectSize[1], rect.getHeight());
        }
        if (getEditedObjectsCache(false) != null) {
            final double[] dd = getEditedObjectsCache(false).getMaximumObjectsSize();
            maxObjectSize[0] = Math.max(maxObjectSize[0], dd[0]);
            maxObjectSize[1] = Math.max(maxObjectSize[1], dd[1]);
        }
        return maxObjectSize;
    }

    // *********************************************************************************
    // ************************* Чтение-запись            ******************************
    // *********************************************************************************

    @Override
    public synchronized GraphicObject createGraphicObject(GraphicObject obj, boolean getCurrentGeometry, SC_CrsId epsgId,
                                                          String intTheme) throws GraphicException {
        // Unchecked UnsupportedOperationException, not GraphicException, so a throws
        // GraphicException clause does not catch it; the same holds for the other write and
        // coordinate-system methods.
        throw new UnsupportedOperationException("createGraphicObject");
    }

    @Override
    public synchronized GraphicObject createGraphicObjectAndAttach(GraphicObject obj, boolean getCurrentGeometry, SC_CrsId epsgId,
                                                                   Object attach) throws GraphicException {
        throw new UnsupportedOperationException("createGraphicObjectAndAttach");
    }

    @Override
    public synchronized GraphicObject changeGraphicObject(GraphicObject obj) throws GraphicException {
        throw new UnsupportedOperationException("changeGraphicObject");
    }

    @Override
    public synchronized void deleteGraphicObject(int uGraphId, boolean updateDbOnly) throws GraphicException {
        throw new UnsupportedOperationException("deleteGraphicObject");
    }

    @Override
    public synchronized SC_CrsId getObjectCrsId(int uGraphId) throws GraphicException {
        throw new UnsupportedOperationException("getObjectCrsId");
    }

    @Override
    public synchronized void setObjectCrsId(int uGraphId, SC_CrsId epsgId, boolean setContour) throws GraphicException {
        throw new UnsupportedOperationException("setObjectCrsId");
    }

    @Override
    public synchronized BoundRect getCrsBound(SC_CrsId epsgId) throws GraphicException {
        throw new UnsupportedOperationException("getCrsBound");
    }

    // *********************************************************************************
    // ************************* Архив                      ****************************
    // *********************************************************************************

    @Override
    public synchronized boolean hasArchive() throws GraphicException {
        // No archive, and the archive accessors below throw.
        return false;
    }

    @Override
    public synchronized List<ArchInfo> getArchInfos(int uGraphId) throws GraphicException {
        throw new UnsupportedOperationException("getArchInfos");
    }

    @Override
    public synchronized GraphicObject getArchObject(int uGraphId, int idSemanticArch) throws GraphicException {
        throw new UnsupportedOperationException("getArchObject");
    }

    @Override
    public synchronized void repairGraphicObject(int uGraphId, int idSemanticArch) throws GraphicException {
        throw new UnsupportedOperationException("repairGraphicObject");
    }

    @Override
    public synchronized String getImageFilePath() throws GraphicException {
        return null;
    }

    @Override
    public ImageInterface getMap(BoundRect boundRect, double minSize, double contours) throws GraphicException {
        // No map rendering from the cache; always null.
        return null;
    }

    @Override
    public int[] getImageSize(String imageFilePath, String fields) throws GraphicException {
        if (imageReader == null)
            imageReader = new ImageReader(false);
        // Passes null as the first argument and reads straight from the given path.
        return imageReader.getImageSize(null, imageFilePath, fields);
    }

    @Override
    public ImageInterface getImageInterface(String imageFilePath, String fields) throws GraphicException {
        if (imageReader == null)
            imageReader = new ImageReader(false);
        return imageReader.getImageInterface(null, imageFilePath, fields, true);
    }

    @Override
    public ImageInterface getImageInterface(String imageFilePath, String fields, double x0, double y0, double x1, double y1, double x2, double y2) throws GraphicException {
        if (imageReader == null)
            imageReader = new ImageReader(false);
        return imageReader.getImageInterface(null, imageFilePath, fields, true, x0, y0, x1, y1, x2, y2);
    }

    @Override
    public Remote getImageInputStream(String imageFilePath, String fields) throws GraphicException {
        return null;
    }

    // Writes the cached objects keyed by graph id, then seven empty placeholders, a timestamp and
    // three ints of 1. readObject reads back exactly this order and count, so both must change
    // together.
    private synchronized void writeObject(ObjectOutputStream out) throws IOException {
        Map<Object, GraphicObject> allObjects = new Hashtable<Object, GraphicObject>();
        for (GraphicObject go : getAllObjectsFromCache()) {
            allObjects.put(go.getGraphId(), go);
        }
        out.writeObject(allObjects);

        // остальные поля формата записываются пустыми
        out.writeObject(new TreeMap<BoundRect, ArrayList<Integer>>());
        out.writeObject(new TreeMap<Integer, String>());
        out.writeObject(new TreeMap<BoundRect, Integer>());
        out.writeObject(new TreeMap<Integer, Integer>());
        out.writeObject(new ArrayList<Integer>(0));
        out.writeObject(new ArrayList<Integer>(0));
        // Current time is written, but readObject discards it.
        out.writeObject(Calendar.getInstance().getTime());
        out.writeInt(1);
        out.writeInt(1);
        out.writeInt(1);
    }

    private synchronized void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The same layout as writeObject: one object map, seven more objects and three ints, all
        // of which must be consumed to stay aligned with the stream.
        Map allObjects = (Map) in.readObject();
        // остальные поля формата пропускаются
        in.readObject();
        in.readObject();
        in.readObject();
        in.readObject();
        in.readObject();
        in.readObject();
        in.readObject();
        in.readInt();
        in.readInt();
        in.readInt();
        // No constructor or field initializer runs for this class during deserialization and no
        // default field reading is done, so the caches are null and are built here.
        initCaches();

        for (Object obj : allObjects.entrySet()) {
            Map.Entry e = (Map.Entry) obj;
            GraphicObject go = (GraphicObject) e.getValue();
            // Null entries are reported on standard output and skipped; every other object is put
            // back through putToCache, which also rebuilds the spatial index.
            if (go == null) {
                System.out.println("ID=" + e.getKey() + " - null");
            } else
                putToCache(go);
        }
        // The precision is not in the stream, and the field initializer did not run, so it is set
        // explicitly.
        prec = DEFAULT_PREC;
    }

}
