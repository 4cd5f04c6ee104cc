/*
 * Wraps a GraphicSourceInterface with a cache of graphic objects held through soft references and
 * an optional spatial index cache, and forwards most calls to the wrapped source. A read starts
 * with getGraphicObjects, which stores a cursor over graph ids. Repeated next calls then serve ids
 * from edited objects and the object cache first, collect the misses in externObjects, and fetch
 * those misses from the wrapped source in batches, initializing and caching whatever comes back.
 * Create, change and delete drop any edited copy, forward to the source and then update the cache.
 * Most public methods are synchronized because the read cursor fields are shared per instance, and
 * closeRead resets them.
 */
package com.galsavex.wc.kernel.graphic;

import com.galsavex.wc.graphicdao.ArchInfo;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicAbilities;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.ImageInterface;
import com.galsavex.wc.graphicmodel.ImageReader;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.util.Log;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Обеспечение кеширования с помощью soft reference.
 */
public class WeakCacheGraphicSource extends CacheGraphicSource {	
	/**
	 * Wrapped source; cache misses, writes and all non-cached queries go to it.
	 */
	private GraphicSourceInterface gs;
	/**
	 * Either the object cache passed to the constructor, possibly shared with other sources, or a
	 * private WeakObjectCache created by initCaches.
	 */
	private ObjectCache oc;
	/**
	 * Stays null unless a spatial index was requested at construction.
	 */
	private SpatialIndexCache indexes;
	/**
	 * Ids of the current read that were not found locally; next sends them to gs in batches and
	 * sets this to null once all have been sent.
	 */
	private List<Object> externObjects;
	/**
	 * Cursor over the ids of the current read; next sets it to null once it is exhausted.
	 */
	private Iterator<Object> localObjects;
	private ImageReader imageReader;
	private String imageFilePath;
	/**
	 * -1 marks the precision as not yet fetched from gs.
	 */
	private double prec = -1;
	
	/**
	 * Maps a graph id, boxed as Integer, to a SoftReference, so the garbage collector may drop
	 * cached objects under memory pressure; entries whose referent is gone are removed lazily by
	 * get.
	 */
	public static class WeakObjectCache implements ObjectCache {
		private Map<Object, Reference<GraphicObject>> ht;
		/**
		 * When true, clear keeps the contents, so a cache shared by several sources survives
		 * clearCache on any one of them.
		 */
		private boolean common;
		
		public WeakObjectCache(boolean common) {
			this.common = common;
			initCaches();
		}
		
		/**
		 * The first call creates the map; later calls empty it only for a non-common cache.
		 */
		private void initCaches() {
			if (ht == null) {
				ht = new HashMap<Object, Reference<GraphicObject>>();
			} else if (!common) {
				ht.clear();
			}
		}

		public void clear() {
			initCaches();
		}
		
		/**
		 * Returns null both for an unknown id and for an object already collected; in the second
		 * case the stale key is also removed, so getGraphIds stops reporting it.
		 */
		public GraphicObject get(int graphId) {
			Integer key = graphId;
			GraphicObject object;
			Reference<GraphicObject> ref = ht.get(key);
			if (ref != null) {
				object = ref.get();
				if (object != null) {
					return object;
				}
				ht.remove(key);
				return null;
			}
			return null;
		}
		
		/**
		 * Keyed by getGraphId, so adding an object with the same id replaces the earlier entry.
		 */
		public void add(GraphicObject object) {
			Integer key = object.getGraphId();
			ht.put(key, new SoftReference<GraphicObject>(object));
		}
		
		public boolean remove(int graphId) {
			Integer key = graphId;
			return ht.remove(key) != null;
		}
		
		/**
		 * Read-only view of the live key set, which can still contain ids whose objects were
		 * collected but not yet looked up.
		 */
		public Set<Object> getGraphIds() {
			return Collections.unmodifiableSet(ht.keySet());
		}
		
		public Iterator<GraphicObject> iterator() {
			return new Iter();
		}
		
		/**
		 * Reads one object ahead and skips entries whose referent was cleared, so hasNext is only
		 * a null check; the lookahead field keeps that object strongly reachable until next
		 * returns it.
		 */
		private class Iter implements Iterator<GraphicObject> {
			private Iterator<Map.Entry<Object, Reference<GraphicObject>>> it;
			private GraphicObject nextObject; 
			
			private Iter() {
				it = ht.entrySet().iterator();
				findNext();
			}
			
			private void findNext() {
				nextObject = null;
				// Once the entries run out, it is set to null, so later findNext calls return at
				// once with nextObject null.
				if (it == null) return;
				while (it.hasNext()) {
					Map.Entry<Object, Reference<GraphicObject>> e = it.next();
					// The referent is read once and kept, so it cannot be collected between the
					// null check and next returning it.
					nextObject = e.getValue().get();
					if (nextObject != null) return;
				}
				it = null;
			}
			
			public boolean hasNext() {
				return nextObject != null;
			}
			
			public GraphicObject next() {
				if (nextObject == null) throw new NoSuchElementException();
				GraphicObject o = nextObject;
				findNext();
				return o;
			}
			
			public void remove() {
				throw new UnsupportedOperationException();
			}
		}
	}
	/**
	 * @param oc можно указать общий объектный кеш, например, глобальный
	 */
	public WeakCacheGraphicSource(GraphicSourceInterface gs, Object owner, ObjectCache oc, boolean useSpatialIndex) {
		super(owner);
		// A shared object cache cannot be combined with a spatial index.
		if (oc != null && useSpatialIndex) {
			throw new IllegalArgumentException("Can't create weak cache with common object cache and statial cache");
		}
		
		this.gs = gs;
		this.oc = oc;
		initCaches(useSpatialIndex);
	}
	
	public WeakCacheGraphicSource(GraphicSourceInterface gsi, Object owner, boolean useSpatialIndex) {
		this(gsi, owner, null, useSpatialIndex);
	}
	
	/**
	 * Creates a private object cache if none was given and otherwise clears the existing one,
	 * which keeps its contents if it is common. The spatial index is only created when requested
	 * and none exists yet; an existing index is cleared whatever the flag is.
	 */
	private void initCaches(boolean useSpatialIndex) {
		if (oc == null) {
			oc = new WeakObjectCache(false);
		} else {
			oc.clear();
		}
		if (indexes == null) {
			if (useSpatialIndex) {
				indexes = new SpatialIndexCache();
			}
		} else {
			indexes.clear();
		}
	}
	
	public GraphicSourceInterface getGraphicSource() {
		return gs;
	}
	
	@Override
	protected @NotNull ObjectCache getObjectCache() {
		return oc;
	}

	@Override
	protected @Nullable SpatialIndexCache getIndexCache() {
		return indexes;
	}

	@Override
	public synchronized void clearCache(boolean full) {
		super.clearCache(full);
		// Passing false keeps an existing spatial index but clears it; it never creates a new one
		// here.
		initCaches(false);
	}
	
	/**
	 * @param accessType один из кодов доступа GraphicSourceInterface.ACCESS_READ,
	 *   GraphicSourceInterface.ACCESS_WRITE
	 */
	public synchronized boolean hasAccess(int rights) throws GraphicException {
		return gs.hasAccess(rights);
	}

	public GraphicAbilities getAbilities() throws GraphicException {
		return gs.getAbilities();
	}

	public synchronized double getPrecision() throws GraphicException {
		// If gs itself reports -1, the value stays unset and gs is asked again on every call.
		if (prec == -1) {
			prec = gs.getPrecision();
		}
		return prec;
	}

	/**
	 * Должно быть либо пустое множество, либо множество типа Integer.
	 * В выходное множество дополнительно добавлены графические идентификаторы 
	 * отредактированных объектов с пересечением bound_.
	 */
	public synchronized @NotNull List<Object> getGraphIdsByBound(BoundRect bound_, double minSize_, boolean rec_) throws GraphicException {
		// The ids from gs are extended with the ids of edited objects whose bounds intersect
		// bound_.
		return addEditedObjectIds(gs.getGraphIdsByBound(bound_, minSize_, rec_), bound_);
	}
	
	@Override
	public synchronized GraphicObject getGraphicObject(int id) throws GraphicException {
		// The superclass lookup comes first; only on a miss is gs queried, and the loaded object
		// is initialized and cached. A null from gs is not cached, so the next call queries gs
		// again.
		GraphicObject graph = super.getGraphicObject(id);
		if (graph != null) {
			return graph;
		}
		graph = gs.getGraphicObject(id);
		if (graph != null) {
			graph = initGraphicObject(graph);
			putToCache(graph);
		}
		return graph;
	}
	

	/**
	 * @param onlyOut определяет, что в множество, возвращаемое методом next, 
	 *   должно входить подмножество только тех графических объектов, пересечение
	 *   bound_ с bound которых пусто (если onlyOut = true), и только с ненулевым
	 *   пересечением (если onlyOut = false). 
	 */
	public synchronized void getGraphicObjects(BoundRect bound_, double minSize_, boolean onlyOut) throws GraphicException {
		Logger logger = Log.getLogger();
		logger.log(Level.FINER, "ENTRY, bound=" + bound_ + ", minSize=" + minSize_);
		// onlyOut is passed as the third argument of getGraphIdsByBound. Any earlier read state is
		// replaced, and the pending external ids start empty.
		localObjects = getGraphIdsByBound(bound_, minSize_, onlyOut).iterator();
		externObjects = new ArrayList<Object>();
		logger.log(Level.FINER, "RETURN");
	}
	
	public synchronized void getGraphicObjects(List ids) throws GraphicException {
		Logger logger = Log.getLogger();
		logger.log(Level.FINER, "ENTRY, size=" + ids.size());
		// Every element must be a Number, because next casts each id to Number.
		localObjects = ids.iterator();
		externObjects = new ArrayList<Object>();
		logger.log(Level.FINER, "RETURN");
	}

	/**
	 * nextSize is a countdown; a negative value never reaches zero, so it means no limit. Example:
	 * nextSize 3 and ids 5, 7, 9, 11 with 5, 9 and 11 cached but 7 not: the loop returns 5, 9 and
	 * 11, puts 7 into externObjects and returns before any server call, leaving 7 for later calls.
	 */
	public synchronized List<GraphicObject> next(int nextSize) throws GraphicException {
		Logger logger = Log.getLogger();
		logger.log(Level.FINER, "ENTRY, i=" + nextSize);
		
		List<GraphicObject> out = null;
		
		// Ищем отображаемые объекты по локальным кешам
		if (localObjects != null) {
			logger.log(Level.FINEST, "localObjects present");
			out = new ArrayList<GraphicObject>();
			while (localObjects.hasNext() && nextSize != 0) {
				Object id = localObjects.next();
				int gid = ((Number)id).intValue(); 
				// Получаем графические объекты из объектного кеша
				// В первую очередь проверяем отредактированные
				GraphicObject graph = getEditedObject(gid);
				if (graph == null) {
					graph = getObjectCache().get(gid);
				}
				if (graph == null) { // Добавляем в идентификаторы не найденных объектов
					externObjects.add(id);
				} else {
					// Добавляем полученный объект в выходной список
					out.add(graph);
					--nextSize;
				}
			}
			// A nonzero count after the loop means the loop ended because the ids ran out, so the
			// cursor is dropped.
			if (nextSize != 0) { // Локальные объекты закончились
				logger.log(Level.FINEST, "localObjects finished");
				localObjects = null;
			}
		}
		logger.log(Level.FINEST, "i=" + nextSize);
		// The quota is filled, so the pending external ids wait for a later call.
		if (nextSize == 0) {
			// Внешние объекты не используются
			logger.log(Level.FINER, "RETURN size=" + (out == null ? 0 : out.size()) + ", externObjects still not used");
			return out;
		}

		if (externObjects == null || externObjects.isEmpty()) { 
			// Других обрабатываемых объектов больше нет, требуемый размер не получен
			logger.log(Level.FINER, "RETURN size=" + (out == null ? 0 : out.size()) + ", externObjects absent or gs==null");
			return out;
		}
		logger.log(Level.FINEST, "externObjects present, size=" + externObjects.size());
		
		// Некоторые графические объекты не найдены в кеше, запрашиваем на сервере
		if (nextSize < externObjects.size() && nextSize >= 0) {				
			logger.log(Level.FINEST, "using part of externObjects");
			List list = externObjects.subList(0, nextSize);
			ArrayList backList = new ArrayList(list);
			gs.getGraphicObjects(backList);
			list.clear(); // Удаляем запрошенные идентификаторы из списка
		} else { // Размер не ограничен или требуемый размер больше числа объектов
			logger.log(Level.FINEST, "using all externObjects");
			gs.getGraphicObjects(externObjects);
			externObjects = null; // Завершение выборки с сервера
		}
		
		// Any negative limit is normalized to -1 before it is passed to gs.next.
		if (nextSize < 0) nextSize = - 1;		
		List outList = gs.next(nextSize);
		if (outList != null && !outList.isEmpty()) {
			logger.log(Level.FINEST, "gs.next return size=" + outList.size());
			// Получены графические объекты, добавляем в выходной список
			// и кеш
			if (out == null) {
				out = new ArrayList<GraphicObject>(outList.size());
			}
			for (int i = 0; i < outList.size(); ++i) {
				GraphicObject graph = (GraphicObject)outList.get(i);
				// Each fetched object is initialized before caching, so the cache and the caller
				// get the same initialized instance.
				graph = initGraphicObject(graph);				
				putToCache(graph);
				out.add(graph);
			}
		} else {
			logger.log(Level.FINEST, "gs.next return null or size=0");
		}
		
		// This path returns null rather than an empty list when nothing was found.
		if (out == null || out.isEmpty()) { 
			// Других обрабатываемых объектов больше нет, требуемый размер не получен
			logger.log(Level.FINER, "RETURN null, no objects");
			return null;
		} else {
			logger.log(Level.FINER, "RETURN size=" + out.size());
			return out;
		}
	}
	
	/**
	 * Ends the current read both in gs and locally by dropping both cursors.
	 */
	public synchronized void closeRead() throws GraphicException {
		if (gs != null) {
			gs.closeRead();
		}
		localObjects = null;
		externObjects = null;		
	}

	/**
	 * @return общий bound объекта, полученный обязательно с учетом 
	 * редактируемых объектов.
	 */
	public synchronized BoundRect getLayerBound() throws GraphicException {
		// Combines the bound of gs with the bound of the edited objects. When both exist, the
		// bound of gs is added into the one from the edited cache and that object is returned;
		// when only one exists, it is returned as is.
		BoundRect b = null;
		if (gs != null) {
			b = gs.getLayerBound();
		}
		BoundRect be = null;
		if (getEditedObjectsCache(false) != null) {
			be = getEditedObjectsCache(false).getLayerBound();
		}
		if (be == null) return b;
		if (b != null) be.add(b);
		return be;
	}

	/**
	 * @return размеры максимального по ширине и высоте графического объекта.
	 */
	public synchronized double[] getMaximumObjectsSize() throws GraphicException {
		// The array from gs is updated in place with the larger width and height of the edited
		// objects; both arrays are indexed at 0 and 1.
		double[] out = gs.getMaximumObjectsSize();
		if (getEditedObjectsCache(false) != null) {
			double[] sizes = getEditedObjectsCache(false).getMaximumObjectsSize();		
			out[0] = Math.max(out[0], sizes[0]);
			out[1] = Math.max(out[1], sizes[1]);
		}
		return out;
	}
	
	public synchronized GraphicObject createGraphicObject(GraphicObject graph,
			boolean fromAttachFile, SC_CrsId sourceCrsId, String description) throws GraphicException {
		// The edited copy is removed before forwarding, so the version returned by gs replaces it
		// in the cache.
		removeEditedObject(graph.getGraphId());
		
		GraphicObject created = gs.createGraphicObject(graph,  fromAttachFile, sourceCrsId, description);
		// Добавляем добавленный объект в кеш, не путать с кешированием!!!
		created = initGraphicObject(created);
		// The parent is copied from the input because gs returns a separate object.
		created.setParent(graph.getParent());
		putToCache(created);
		return created;
	}

	public synchronized GraphicObject createGraphicObjectAndAttach(GraphicObject graph, 
			boolean fromAttachFile, SC_CrsId sourceCrsId, Object data) throws GraphicException {
		removeEditedObject(graph.getGraphId());
		
		GraphicObject created = gs.createGraphicObjectAndAttach(graph,  fromAttachFile, sourceCrsId, data);
		// Добавляем добавленный объект в кеш, не путать с кешированием!!!
		created = initGraphicObject(created);
		created.setParent(graph.getParent());
		putToCache(created);
		return created;
	}

	public synchronized GraphicObject changeGraphicObject(GraphicObject graph) throws GraphicException {
		removeEditedObject(graph.getGraphId());
		GraphicObject changed = gs.changeGraphicObject(graph);
		// Добавляем измененный объект в кеш, не путать с кешированием!!!
		changed = initGraphicObject(changed);
		changed.setParent(graph.getParent());
		putToCache(changed);
		
		return changed;
	}

	public synchronized void deleteGraphicObject(int graphId, boolean logType) throws GraphicException {
		// The edited copy and the cached copy are both dropped so that no lookup can return the
		// deleted object.
		removeEditedObject(graphId);
		gs.deleteGraphicObject(graphId, logType);
		// Удаляем из кеша, не путать с очисткой!!!
		removeFromCache(graphId);
	}
	
	public synchronized SC_CrsId getObjectCrsId(int graphId) throws GraphicException {	
		return gs.getObjectCrsId(graphId);
	}

	public synchronized void setObjectCrsId(int graphId, SC_CrsId sourceCrsId, boolean removeOld) throws GraphicException {
		gs.setObjectCrsId(graphId, sourceCrsId, removeOld);
	}

	public synchronized BoundRect getCrsBound(SC_CrsId crsId) throws GraphicException {
		return gs.getCrsBound(crsId);
	}
		
	public synchronized boolean hasArchive() throws GraphicException {
		return gs.hasArchive();
	}
	
	public synchronized List<ArchInfo> getArchInfos(int graphId) throws GraphicException {		
		return gs.getArchInfos(graphId);
	}

	public synchronized GraphicObject getArchObject(int graphId, int archInt) throws GraphicException {
		return gs.getArchObject(graphId, archInt);
	}
			
	public synchronized void repairGraphicObject(int graphId, int archInt) throws GraphicException {
		gs.repairGraphicObject(graphId, archInt);
	}
	
	public synchronized String getImageFilePath() throws GraphicException {
		return initImageFilePath();		
	}
	
	public ImageInterface getMap(BoundRect areaGeometry, double width, double height) throws GraphicException {
		return gs.getMap(areaGeometry, width, height);
	}
	
	/**
	 * An empty or null format falls back to the image file path, which may itself be null. The
	 * ImageReader is created lazily and shared by the image methods, which are not synchronized.
	 */
	public int[] getImageSize(String format, String imageMimeType) throws GraphicException {
		if (format == null || format.length() == 0) {
			format = initImageFilePath();
		}
		if (imageReader == null) {
			imageReader = new ImageReader(false);
		}
		return imageReader.getImageSize(gs, format, imageMimeType);	
	}
	
	public ImageInterface getImageInterface(String format, String imageMimeType) throws GraphicException {
		if (format == null || format.length() == 0) {
			format = initImageFilePath();
		}
		if (imageReader == null) {
			imageReader = new ImageReader(false);
		}
		return imageReader.getImageInterface(gs, format, imageMimeType, true);
	}
	
	public ImageInterface getImageInterface(String format, String imageMimeType, double minx, 
				double miny, double maxx, double maxy, double scalex, double scaley) throws GraphicException {
		if (format == null || format.length() == 0) {
			format = initImageFilePath();
		}
		if (imageReader == null) {
			imageReader = new ImageReader(false);
		}
		return imageReader.getImageInterface(gs, format, imageMimeType,
			true, minx, miny, maxx, maxy, scalex, scaley);
	}

	public Remote getImageInputStream(String format, String imageMimeType)
			throws GraphicException {
		return gs.getImageInputStream(format, imageMimeType);
	}
	
	/**
	 * Иницилизирует imageFilePath, может вернуть null.
	 * При первом запуске запрашивается имя файла изображений на сервере графических
	 * данных.
	 * Значение возвращается как length() != 0 ? imageFilePath : null
	 */
	private String initImageFilePath() throws GraphicException {
		// A null from gs is stored as an empty string, so the server is asked only once, and the
		// empty string maps back to null on return.
		if (imageFilePath == null) {
			imageFilePath = gs.getImageFilePath();
			if (imageFilePath == null) {
				imageFilePath = "";
			}
		}
		return imageFilePath.length() == 0 ? null : imageFilePath;
	}
}
