/*
 * Extends GraphicSourceBean with a cache shared between beans and obtained from
 * CommonCacheGraphicSourceFactory per model, bank, layer and target CRS. Single-object reads check
 * the cache first and fall back to the superclass loader, storing what it returns. Batch reads
 * have two phases: getGraphicObjects only records the requested ids, and next serves cache hits,
 * collects misses in externObjects, and hands those misses to the superclass's own batch read,
 * caching its results. closeRead discards the read state, and setObjectCrsId evicts the changed
 * object from the cache.
 */
package com.galsavex.wc.kernel.graphic;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.kernel.semgraph.GraphicCorrectType;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.security.RolesAllowed;
import javax.ejb.Local;
import javax.ejb.Remote;
import javax.ejb.Stateful;

import org.jboss.annotation.ejb.AspectDomain;
import org.jboss.annotation.ejb.LocalBinding;
import org.jboss.annotation.ejb.RemoteBinding;
import org.jboss.annotation.ejb.SerializedConcurrentAccess;
import org.jboss.annotation.security.SecurityDomain;

@Stateful
@SerializedConcurrentAccess
@Remote({GraphicSourceEjbRemoteInterface.class})
@RemoteBinding(jndiBinding = "GEE_EJB3Beans/CCGraphicSource/remote", clientBindMBean = "jboss.remoting:type=Connector,transport=socketssl,handler=ejb3")
@Local({GraphicSourceEjbLocalInterface.class})
@LocalBinding(jndiBinding = "GEE_EJB3Beans/CCGraphicSource/local")
@SecurityDomain("galsavex")
@RolesAllowed({"geeuser"})
@AspectDomain("LongPassivation Stateful Bean")
public class CommonCacheGraphicSourceBean extends GraphicSourceBean {
  // Ids reached by next whose cached object is absent or lacks graphicDataType; null after all of
  // them have been handed to the superclass or after closeRead.
  private List<Object> externObjects;
  // Iterator over requested ids; null before a batch read, once exhausted inside next, or after
  // closeRead.
  private Iterator<Object> localObjects;
  private String cachedModelName;

  private String getCachedModelName() {
    // The model name is read from sessionInstance once and reused for every cache lookup by this
    // bean.
    if (cachedModelName == null) {
      cachedModelName = sessionInstance.getModel();
    }
    return cachedModelName;
  }

  @Override
  public GraphicObject getGraphicObject(int i) throws GraphicException {
    // Ids removed by the filter yield null without touching the cache.
    if (hasFilter() && filterGraphId(i)) {
      return null;
    }
    final CacheGraphicSource cache =
            CommonCacheGraphicSourceFactory.getInstance(getCachedModelName()).getCacheGraphicSource(getBankId(), getLayerId(), getCrsToId());
    GraphicObject go = cache.getGraphicObject(i);
    if (go != null && go.getGraphicDataType().contains(graphicDataType)) {
      // A cache hit requires the cached object to already include graphicDataType; when local is
      // set the object is returned as it is, otherwise adapted to graphicDataType.
      return local ? go : go.adaptToGraphicDataType(graphicDataType);
    }
    GraphicObject loaded = super.getGraphicObject(i);
    if (loaded != null) {
      // Partial hit: the cached object lacks the requested data type, so the freshly loaded data
      // is merged into it and the merged object replaces the cache entry.
      if (go != null) {
        go.appendGdt(loaded);
        loaded = go;
      }
      cache.putToCache(loaded);
    }
    return loaded;
  }

  @Override
  public BoundRect getObjectBound(int i) throws GraphicException {
    if (hasFilter() && filterGraphId(i)) {
      return null;
    }
    final CacheGraphicSource cache =
            CommonCacheGraphicSourceFactory.getInstance(getCachedModelName()).getCacheGraphicSource(getBankId(), getLayerId(), getCrsToId());
    GraphicObject go = cache.getGraphicObject(i);
    // Only 2D data is needed for a bound, so any cached object with GRAPHIC_2D answers; otherwise
    // the superclass computes it.
    return go != null && go.getGraphicDataType().contains(GraphicDataType.GRAPHIC_2D) ? go.getBound() : super.getObjectBound(i);
  }

  @Override
  public void getGraphicObjects(BoundRect bound, double minsize, boolean inbound) throws GraphicException {
    Logger logger = Log.getLogger(this);
    if (logger.isLoggable(Level.FINER)) {
      logger.log(Level.FINER, "ENTRY, bound=" + bound + ", minSize=" + minsize);
    }
    // Loads nothing yet; next does the work. A fresh externObjects list drops misses left over
    // from an earlier read.
    localObjects = getGraphIdsByBound(bound, minsize, inbound).iterator();
    externObjects = new ArrayList<Object>();
    logger.log(Level.FINER, "RETURN");
  }

  @Override
  public void getGraphicObjects(Collection<Object> graphIds) throws GraphicException {
    Logger logger = Log.getLogger(this);
    logger.log(Level.FINER, "ENTRY, size=" + graphIds.size());
    if (hasFilter()) {
      graphIds = filterGraphIds(graphIds);
    }
    localObjects = graphIds.iterator();
    externObjects = new ArrayList<Object>();
    logger.log(Level.FINER, "RETURN");
  }

  // i limits how many objects to return; a negative i never reaches 0 through the decrement, so
  // the loop drains every id. Example with i=3 and ids 1..5 where 1, 2, 4 are cached: 1, 2 and 4
  // are returned, 3 goes to externObjects and 5 stays in the iterator for the next call.
  @Override
  public List<GraphicObject> next(int i) throws GraphicException {
    Logger logger = Log.getLogger(this);
    logger.log(Level.FINER, "ENTRY, i=" + i);
    final CacheGraphicSource cache =
            CommonCacheGraphicSourceFactory.getInstance(getCachedModelName()).getCacheGraphicSource(getBankId(), getLayerId(), getCrsToId());
    List<GraphicObject> result = null;
    if (localObjects != null) { // проверка поможет понять вовсе не инициирован поиск или что то пошло не так
      logger.log(Level.FINEST, "localObjects present");
      result = new ArrayList<GraphicObject>();
      while (localObjects.hasNext() && i != 0) {
        Object id = localObjects.next();
        // Ids must be Numbers, since the cache is indexed by their int value.
        GraphicObject go = cache.getGraphicObject(((Number) id).intValue());
        if (go != null && go.getGraphicDataType().contains(graphicDataType)) {
          result.add(go.adaptToGraphicDataType(graphicDataType));
          --i;
        } else {
          externObjects.add(id);
        }
      }
    }
    // A nonzero i means the loop stopped because the ids ran out, so the iterator is dropped and
    // later calls go straight to externObjects.
    if (i != 0) { // значит дошли до конца. Значит уже больше localObjects не используем
      logger.log(Level.FINEST, "localObjects finished");
      localObjects = null;
    }
    logger.log(Level.FINEST, "i=" + i);
    if (i == 0) {
      logger.log(Level.FINER, "RETURN size=" + (result == null ? 0 : result.size()) + ", externObjects still not used");
      return result;
    }
    //  localbjects заполнены не до конца либо отсутствовали вовсе(null) (for, while). Используем еще external
    if (externObjects != null && !externObjects.isEmpty()) {
      logger.log(Level.FINEST, "externObjects present, size=" + externObjects.size());
      // The copy is needed because sub is a view of externObjects; clearing the view removes the
      // handed-over ids from externObjects, leaving the rest for later calls.
      if (i < externObjects.size() && i >= 0) { // берем кусок externObjects, достаем из него в Gs. Не вытащенное - перезаписываем
        logger.log(Level.FINEST, "using part of externObjects");
        List<Object> sub = externObjects.subList(0, i);
        super.getGraphicObjects((Collection<Object>) new ArrayList<Object>(sub));
        sub.clear();
      } else { // берем вообще всю externObjects.
        logger.log(Level.FINEST, "using all externObjects");
        super.getGraphicObjects((Collection<Object>) externObjects);
        externObjects = null;
      }
      if (i < 0) {  // любое отрицательное значение приводим к -1
        i = -1;
      }
      // Every object the superclass returns is stored in the cache before being appended after the
      // cached hits.
      List<GraphicObject> bgo = super.next(i);
      if (bgo != null && !bgo.isEmpty()) {
        logger.log(Level.FINEST, "gs.next return size=" + bgo.size());
        for (GraphicObject go : bgo)
          cache.putToCache(go);
        if (result == null) { // значит локальных объектов не было.
          result = bgo;
        } else {
          result.addAll(bgo);
        }
      } else {
        logger.log(Level.FINEST, "gs.next return null or size=0");
      }
    }
    // An empty batch is reported as null instead of an empty list.
    if (result == null || result.isEmpty()) {
      logger.log(Level.FINER, "RETURN null, no objects");
      result = null;
    } else {
      logger.log(Level.FINER, "RETURN size=" + result.size());
    }
    return result;
  }

  @Override
  public void closeRead() throws GraphicException {
    super.closeRead();
    // Without this, a later next would still serve ids from the closed read.
    localObjects = null;
    externObjects = null;
  }

  @Override
  public void setObjectCrsId(int objectId, SC_CrsId crsFrom, boolean needCorrect, GraphicCorrectType correctType)
          throws GraphicException {
    super.setObjectCrsId(objectId, crsFrom, needCorrect, correctType);
    // The cached copy carries the old CRS, so it is evicted and the next read reloads the object
    // from the superclass.
    CommonCacheGraphicSourceFactory.getInstance(getCachedModelName()).resetObject(getBankId(), getLayerId(), objectId);
  }
}
