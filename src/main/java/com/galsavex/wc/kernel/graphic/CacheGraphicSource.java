/*
 * Keeps one bank's graphic objects in memory, in an ObjectCache a subclass supplies and,
 * optionally, in a SpatialIndexCache of their bounds. putToCache and removeFromCache update both
 * together. Edited objects live apart, in a nested StrongCacheGraphicSource created on first use.
 * Every lookup here (by id, by bound, all objects, all ids) checks that nested cache first and
 * prefers its version. Bound queries intersect four sorted edge indexes, then swap in the edited
 * ids that fit the bound.
 */
package com.galsavex.wc.kernel.graphic;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.util.collections.IntArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.xml.transform.sax.TransformerHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Базовый класс кеширующих источников данных.
 *
 */
public abstract class CacheGraphicSource
implements GraphicSourceInterface
{
    /**
     * Storage a subclass provides; this class calls get and remove with graph ids, iterates it in
     * getAllObjectsFromCache and uses getGraphIds for the id set.
     */
    public static interface ObjectCache extends Iterable<GraphicObject>
    {
        public void clear();
        public GraphicObject get(int index);
        public void add(GraphicObject obj);
        public boolean remove(int graphId);
        public Set<Object> getGraphIds();
    }

    /**
     * Four sorted maps, one per rectangle edge, each mapping an edge value to the ids whose bound
     * has that value, so objects sharing an edge share one IntArray. Sorting lets a head or tail
     * view pick every id on one side of a coordinate.
     */
    protected static class SpatialIndexCache
    {
        private SortedMap<Double, IntArray> indexMinX;
        private SortedMap<Double, IntArray> indexMinY;
        private SortedMap<Double, IntArray> indexMaxX;
        private SortedMap<Double, IntArray> indexMaxY;

        protected SpatialIndexCache()
        {
            initCaches();
        }

        /**
         * Creates the maps on the first call and clears them on later ones; testing indexMinX
         * alone is enough because all four are created together.
         */
        private void initCaches()
        {
            if(indexMinX == null)
            {
                indexMinX = new TreeMap<Double, IntArray>();
                indexMinY = new TreeMap<Double, IntArray>();

                indexMaxX = new TreeMap<Double, IntArray>();
                indexMaxY = new TreeMap<Double, IntArray>();
            }
            else
            {
                indexMinX.clear();
                indexMinY.clear();

                indexMaxX.clear();
                indexMaxY.clear();
            }
        }

        /**
         * Builds the rectangle around everything indexed from the lowest minX and minY keys and
         * the highest maxX and maxY keys, or null if any map is empty. Bounds (0,0,2,2) and
         * (1,-1,5,3) give 0, -1, 5, 3.
         */
        public BoundRect getTotalBound()
        {
            if(indexMinX.isEmpty() || indexMinY.isEmpty() || indexMaxX.isEmpty() || indexMaxY.isEmpty())
            {
                return null;
            }
            else
            {
                return new BoundRect(indexMinX.firstKey(), indexMinY.firstKey(),
                        indexMaxX.lastKey(), indexMaxY.lastKey());
            }
        }

        /**
         * The contains checks keep a repeated put with the same bound from adding the id twice;
         * entries from an earlier, different bound stay, which is why putToCache removes the
         * object first.
         */
        public void putToIndex(BoundRect br, int graphId)
        {
            Double minX = br.getMinX();
            Double maxX = br.getMaxX();

            Double minY = br.getMinY();
            Double maxY = br.getMaxY();

            // minX
            IntArray objs = indexMinX.get(minX);

            if(objs == null)
            {
                objs = new IntArray();
                indexMinX.put(minX, objs);
            }

            if(!objs.contains(graphId))
            {
                objs.add(graphId);
            }

            // maxX
            objs = indexMaxX.get(maxX);

            if(objs == null)
            {
                objs = new IntArray();
                indexMaxX.put(maxX, objs);
            }

            if(!objs.contains(graphId))
            {
                objs.add(graphId);
            }

            // minY
            objs = indexMinY.get(minY);

            if(objs == null)
            {
                objs = new IntArray();
                indexMinY.put(minY, objs);
            }

            if(!objs.contains(graphId))
            {
                objs.add(graphId);
            }

            // maxY
            objs = indexMaxY.get(maxY);

            if(objs == null)
            {
                objs = new IntArray();
                indexMaxY.put(maxY, objs);
            }

            if(!objs.contains(graphId))
            {
                objs.add(graphId);
            }
        }

        public void removeFromIndex(int graphId)
        {
            removeFromIndex(indexMinX, graphId);
            removeFromIndex(indexMaxX, graphId);

            removeFromIndex(indexMinY, graphId);
            removeFromIndex(indexMaxY, graphId);
        }

        /**
         * Calls removeByValue on each list in key order. The key is dropped, and the walk ends,
         * only when that call returns true and leaves the list empty; otherwise the walk goes on
         * through later keys.
         */
        private void removeFromIndex(Map<Double, IntArray> index, int graphId)
        {
            Iterator<Entry<Double, IntArray>> i = index.entrySet().iterator();

            while(i.hasNext())
            {
                Entry<Double, IntArray> entry = i.next();
                IntArray gids = entry.getValue();

                if(gids.removeByValue(graphId) && gids.isEmpty())
                {
                    i.remove();

                    break;
                }
            }
        }

        /**
         * With br null it returns every id filed under a minX key. Otherwise an id qualifies when
         * minX < br.maxX and minY < br.maxY (headMap excludes its bound), and maxX >= br.minX and
         * maxY >= br.minY (tailMap includes it). With br (0,0,10,10), (-5,2,0,4) touching the left
         * edge qualifies, while (10,2,12,4) touching the right edge does not. The result is in
         * HashMap order, not by coordinate.
         */
        public List<Object> getGraphIdsByBound(BoundRect br)
        {
            List<Object> allAcceptable = new ArrayList<Object>();

            if(br == null)
            {
                for(Entry<Double, IntArray> entry : indexMinX.entrySet())
                {
                    allAcceptable.addAll(entry.getValue().toList());
                }
            }
            else
            {
                Map<Double, IntArray> minXmap = new HashMap<Double, IntArray>(indexMinX.headMap(br.getMaxX()));
                Map<Double, IntArray> maxXmap = new HashMap<Double, IntArray>(indexMaxX.tailMap(br.getMinX()));

                Map<Double, IntArray> minYmap = new HashMap<Double, IntArray>(indexMinY.headMap(br.getMaxY()));
                Map<Double, IntArray> maxYmap = new HashMap<Double, IntArray>(indexMaxY.tailMap(br.getMinY()));

                // The list names don't match their contents: minXobjs collects the maxX
                // candidates, maxXobjs the minY ones and minYobjs the maxY ones, while
                // allAcceptable starts with the minX ones.
                List<Object> minXobjs = new ArrayList<Object>();
                List<Object> maxXobjs = new ArrayList<Object>();

                List<Object> minYobjs = new ArrayList<Object>();

                for(Entry<Double, IntArray> entry : minXmap.entrySet())
                {
                    allAcceptable.addAll(entry.getValue().toList());
                }

                for(Entry<Double, IntArray> entry : maxXmap.entrySet())
                {
                    minXobjs.addAll(entry.getValue().toList());
                }

                for(Entry<Double, IntArray> entry : minYmap.entrySet())
                {
                    maxXobjs.addAll(entry.getValue().toList());
                }

                for(Entry<Double, IntArray> entry : maxYmap.entrySet())
                {
                    minYobjs.addAll(entry.getValue().toList());
                }

                // Оставляем только объекты, попавшие во все четыре выборки.
                allAcceptable.retainAll(minXobjs);
                allAcceptable.retainAll(maxXobjs);
                allAcceptable.retainAll(minYobjs);
            }

            return allAcceptable;
        }

        public void clear()
        {
            initCaches();
        }
    }

    private boolean editableObjects = true;
    private boolean toAdvanced = false;

    /**
     * Set on every cached object and written by toXML; both cast it to Integer, so a value of
     * another type fails there with ClassCastException. Defaults to 0.
     */
    private Object bankId = 0;

    protected CacheGraphicSource()
    {
    }

    protected CacheGraphicSource(Object bankId)
    {
        this.bankId = bankId;
    }

    @NotNull
    protected abstract ObjectCache getObjectCache();

    /**
     * May be null: putToCache and removeFromCache then skip indexing, and bound queries throw
     * UnsupportedOperationException.
     */
    @Nullable
    protected abstract SpatialIndexCache getIndexCache();

    /**
     * After toAdvanced() the returned object may be a different instance from the argument, so
     * callers must store the return value.
     */
    protected GraphicObject initGraphicObject(GraphicObject obj)
    {
        if(getToAdvanced())
        {
            obj = obj.toAdvanced();
        }

        obj.setEditableWithChilds(isEditableObjects());
        obj.bankId = (Integer)bankId;

        return obj;
    }

    /**
     * Removing first drops the id's old index entries, whose bound may differ; the index then gets
     * the bound of the prepared object, not of the argument.
     */
    public void putToCache(GraphicObject obj)
    {
        removeFromCache(obj.getGraphId());
        obj = initGraphicObject(obj);

        getObjectCache().add(obj);

        SpatialIndexCache indexCache = getIndexCache();

        if(indexCache != null)
        {
            indexCache.putToIndex(obj.getBound(), obj.getGraphId());
        }
    }

    /**
     * The index is touched only when the object cache reports it held the id.
     */
    public boolean removeFromCache(int graphId)
    {
        boolean removed = getObjectCache().remove(graphId);

        if(!removed)
        {
            return removed;
        }
        else
        {
            SpatialIndexCache indexCache = getIndexCache();

            if(indexCache != null)
            {
                indexCache.removeFromIndex(graphId);
            }

            return removed;
        }
    }

    /**
     * In this class it acts only on the edited-objects cache: with the flag set and that cache
     * present, it is called there with true; the object cache and index stay as they are.
     */
    public void clearCache(boolean fullWithEditedObjects)
    {
        if(fullWithEditedObjects && (editedObjects != null))
        {
            editedObjects.clearCache(true);
        }
    }

    /**
     * For each id it takes the edited version if there is one, else the cached object; ids found
     * in neither are left out. dist and probably are only passed along.
     */
    public synchronized List<GraphicObject> getObjectsFromCacheByBound(BoundRect br, double dist,
            boolean probably)
    {
        List<Object> gids = getGraphIdsFromIndexByBound(br, dist, probably);

        List<GraphicObject> res;
        if(gids.isEmpty())
        {
            res = new ArrayList<GraphicObject>(0);
        }
        else
        {
            res = new ArrayList<GraphicObject>(gids.size());

            for(int i = 0, max = gids.size(); i < max; i++)
            {
                int gid = ((Number)gids.get(i)).intValue();
                GraphicObject go = getEditedObject(gid);

                if(go != null)
                {
                    res.add(go);
                }
                else
                {
                    go = getObjectCache().get(gid);

                    if(go != null)
                    {
                        res.add(go);
                    }
                }
            }
        }

        return res;
    }

    /**
     * dist and probably are not used here; the list returned can be a new one when
     * addEditedObjectIds cannot modify the index result.
     */
    @NotNull
    protected synchronized List<Object> getGraphIdsFromIndexByBound(BoundRect br, double dist,
            boolean probably)
    {
        SpatialIndexCache indexCache = getIndexCache();

        if(indexCache == null)
        {
            throw new UnsupportedOperationException("getGraphIdsFromHashByBound");
        }

        List<Object> gids = indexCache.getGraphIdsByBound(br);
        gids = addEditedObjectIds(gids, br);

        return gids;
    }

    // Кеш отредактированных объектов.
    private CacheGraphicSource editedObjects;

    /**
     * With create false this stays null until the first putEditedObject. The nested cache gets
     * this source's bankId and editable flag when it is created; toAdvanced is not copied, and
     * later flag changes do not reach it.
     */
    protected CacheGraphicSource getEditedObjectsCache(boolean create)
    {
        if((editedObjects == null) && create)
        {
            editedObjects = new StrongCacheGraphicSource(bankId);
            editedObjects.setEditableObjects(isEditableObjects());
        }

        return editedObjects;
    }

    public void putEditedObject(GraphicObject obj)
    {
        getEditedObjectsCache(true).putToCache(obj);
    }

    /**
     * A removal never creates the nested cache, so with no edited objects this does nothing.
     */
    public void removeEditedObject(int graphIdRemove)
    {
        CacheGraphicSource _editedObjcts = getEditedObjectsCache(false);

        if(_editedObjcts == null)
        {
            return; 
        }
        else
        {
            _editedObjcts.removeFromCache(graphIdRemove);
        }
    }

    /**
     * Null when there is no nested cache or its lookup throws GraphicException, which is printed
     * rather than passed on; callers then fall back to the plain cache.
     */
    @Nullable
    public GraphicObject getEditedObject(int gid)
    {
        CacheGraphicSource _editedObjects = getEditedObjectsCache(false);

        if(_editedObjects == null)
        {
            return null;
        }
        else
        {
            try
            {
                return _editedObjects.getGraphicObject(gid);
            }
            catch(GraphicException ex)
            {
                ex.printStackTrace();
            }

            return null;
        }
    }

    /**
     * With br null every edited id is appended. With a bound, all edited ids are removed first and
     * only those the nested cache finds inside br are added back, so an edited object moved out of
     * br leaves the result although its cached original matched. Example: gids [1,2], edited ids
     * [2,5], edited inside br [5] gives [1,5].
     */
    protected List<Object> addEditedObjectIds(List<Object> gids, BoundRect br)
    {
        if(getEditedObjectsCache(false) != null)
        {
            try
            {
                List<Object> editedIds =
                        getEditedObjectsCache(false).getGraphIdsByBound(null, 0, true);

                if(br == null)
                {
                    try
                    {
                        gids.addAll(editedIds);
                        return gids;
                    }
                    catch(UnsupportedOperationException e)
                    {
                        // В зависимости от реализации списка, тип которого передали
                        // в качестве возврата метода.
                        List<Object> newGids = new ArrayList<Object>(gids);
                        newGids.addAll(editedIds);

                        return newGids;
                    }
                }
                else
                {
                    List<Object> editedAcceptable =
                            getEditedObjectsCache(false).getGraphIdsByBound(br, 0, true);

                    try
                    {
                        gids.removeAll(editedIds);
                        gids.addAll(editedAcceptable);

                        return gids;
                    }
                    catch(UnsupportedOperationException e)
                    {
                        List<Object> newGids = new ArrayList<Object>(gids);

                        newGids.removeAll(editedIds);
                        newGids.addAll(editedAcceptable);

                        return newGids;
                    }
                }
            }
            catch(GraphicException ex)
            {
                // Both nested lookups run before gids is touched, so gids comes back unchanged
                // after this exception.
                ex.printStackTrace();
            }
        }

        return gids;
    }

    // ======================= editableObjects / toAdvanced =====================
    public boolean isEditableObjects()
    {
        return editableObjects;
    }

    public void setEditableObjects(boolean editableObjects)
    {
        this.editableObjects = editableObjects;
    }

    public void setToAdvanced(boolean toAdvanced)
    {
        this.toAdvanced = toAdvanced;
    }

    public boolean getToAdvanced()
    {
        return toAdvanced;
    }

    /**
     * With edited objects present the union is a new set, so neither cache's id set is written to.
     */
    public Set<Object> getCachedGraphIds()
    {
        if(getEditedObjectsCache(false) == null)
        {
            return getObjectCache().getGraphIds();
        }
        else
        {
            Set<Object> gids = new HashSet<Object>(getObjectCache().getGraphIds());

            gids.addAll(getEditedObjectsCache(false).getCachedGraphIds());

            return gids;
        }
    }

    /**
     * Lists each cached object once, using its edited version when there is one and noting that
     * id. It then appends the edited objects whose ids were not noted. The id set is copied before
     * removeAll so the nested cache's set stays unchanged.
     */
    public List<GraphicObject> getAllObjectsFromCache()
    {
        List<GraphicObject> objs = new ArrayList<GraphicObject>();
        Set<Object> editedGraphIds = new HashSet<Object>();

        for(GraphicObject obj : this.getObjectCache())
        {
            GraphicObject editedObj = getEditedObject(obj.getGraphId());

            if(editedObj == null)
            {
                objs.add(obj);
            }
            else
            {
                objs.add(editedObj);
                editedGraphIds.add(obj.getGraphId());
            }
        }

        if(getEditedObjectsCache(false) != null)
        {
            Set<Object> editedIds = getEditedObjectsCache(false).getCachedGraphIds();

            if(!editedGraphIds.isEmpty())
            {
                editedIds = new HashSet<Object>(editedIds);
                editedIds.removeAll(editedGraphIds);
            }

            for(Object gid : editedIds)
            {
                objs.add(getEditedObject(((Number)gid).intValue()));
            }
        }

        return objs;
    }

    /**
     * The GS element carries the two flags, and bankId only when not null; its children come from
     * getAllObjectsFromCache, so edited versions replace their originals.
     */
    public void toXML(TransformerHandler transformer) throws SAXException
    {
        AttributesImpl attrs = new AttributesImpl();

        attrs.addAttribute("", "", "editableObjects", "CDATA", Boolean.toString(editableObjects));
        attrs.addAttribute("", "", "toAdvanced", "CDATA", Boolean.toString(toAdvanced));

        if(bankId != null)
            attrs.addAttribute("", "", "bankId", "CDATA", Integer.toString((Integer)bankId));

        transformer.startElement("", "", "GS", attrs);
        
        for(GraphicObject obj : getAllObjectsFromCache())
        {
            obj.toXML(transformer);
        }

        transformer.endElement("", "", "GS");
    }

    public synchronized GraphicObject getGraphicObject(int gid) throws GraphicException
    {
        GraphicObject obj = getEditedObject(gid);

        if(obj != null)
        {
            return obj;
        }

        return getObjectCache().get(gid);
    }
}
