/*
 * Wraps a MetaModelClientManager source and memoizes its access checks, rights lookups and layer
 * restrictions in maps created on first use. User SQL, light form and common procedure calls pass
 * straight through. Most caches have two levels: an outer map from an id, or an ids array seen as
 * a list, to a soft reference on an inner map from rights mask to answer. The collector may drop
 * all answers for one key at once, and the next call rebuilds them from the source. Every caching
 * method is synchronized on this object, so lookups, map creation and stores never interleave, and
 * nothing here clears or refreshes an answer once stored.
 */
package com.galsavex.wc.metamodel.manager;

import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.ReportLogicalType;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.util.collections.NamedTree;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MetaModelClientCacheManager extends MetaModelCacheManager implements MetaModelClientManager {

  /**
   * Receives every pass-through call and every cache miss; the same object is also handed to the
   * superclass.
   */
  private MetaModelClientManager source;

  /**
   * Maps a role right code to its answer, held strongly rather than through soft references, so
   * these entries stay for the life of this object.
   */
  private Map<String, Boolean> accOnRoleRight;
  /**
   * Keyed by object id through equals and hashCode. Each value is a soft reference, so all cached
   * answers for one id can be reclaimed together under memory pressure.
   */
  private Map<Object, Reference<Map<Integer, Boolean>>> accOnFactDscr;
  private Map<Object, Reference<Map<Integer, Boolean>>> accOnFactDscrAttr;
  private Map<Object, Reference<Map<Integer, Boolean>>> accOnTable;
  private Map<Object, Reference<Map<Integer, Boolean>>> accOnTableField;
  private Map<Object, Reference<Map<Integer, Boolean>>> accOnLayer;
  
  /**
   * Maps a layer id to a soft reference on the restriction array returned by the source.
   */
  private Map<Object, Reference<String[]>> lrs;
  
  /**
   * Maps an id to a soft reference on a map from rights mask to the int the source returned.
   */
  private Map<Object, Reference<Map<Integer, Integer>>> rightsOnFd;
  private Map<Object, Reference<Map<Integer, Integer>>> rightsOnLayer;
  
  /**
   * Keyed by a list view over the ids array, then by rights mask, with int arrays from the source
   * as answers.
   */
  private Map<List<Object>, Reference<Map<Integer, int[]>>> listRightsOnFda;
  private Map<List<Object>, Reference<Map<Integer, int[]>>> listRightsOnFd;
  private Map<List<Object>, Reference<Map<Integer, int[]>>> listRightsOnLayer;

  /**
   * The same source goes to the superclass and is kept here for the client calls.
   */
  public MetaModelClientCacheManager(final MetaModelClientManager source) {
    super(source);
    this.source = source;
  }

  /**
   * Passed through with no caching, as are the user SQL and light form methods that follow, so a
   * write through setUserSql or setLightForm leaves no stale copy in this class.
   */
  @Override
  public NamedTree<List<ReportValue>> getCommonProcedures(final ReportLogicalType logicalType, final Boolean ignoreCase) throws MetaException {
    return source.getCommonProcedures(logicalType, ignoreCase);
  }

  @Override
  public List<String> getUserSqlNames(final Object owner) throws MetaException {
    return source.getUserSqlNames(owner);
  }

  @Override
  public String getUserSql(final Object owner, final String name) throws MetaException {
    return source.getUserSql(owner, name);
  }

  @Override
  public void setUserSql(final Object owner, final String name, final String sql) throws MetaException {
    source.setUserSql(owner, name, sql);
  }

  @Override
  public String getLightForm(final Object owner, final int factDscrId) throws MetaException {
      return source.getLightForm(owner, factDscrId);
  }

  @Override
  public void setLightForm(final Object owner, final int factDscrId, final String xml) throws MetaException {
      source.setLightForm(owner, factDscrId, xml);
  }

  @Override
  public List<Object> getLightFactDscrIds(final Object owner) throws MetaException {
      return source.getLightFactDscrIds(owner);
  }

  @Override
  public void setLightFormEnable(final Object owner, final boolean enabled) throws MetaException {
      source.setLightFormEnable(owner, enabled);
  }

  /**
   * Creates the map on first use; that first call skips the lookup, since the map is empty, and
   * goes to the source. A null code is a usable HashMap key, and a source exception leaves nothing
   * stored, so the next call asks again.
   */
  public synchronized boolean hasAccessOnRoleRight(final String code) throws MetaException {
    if (accOnRoleRight == null) {
      accOnRoleRight = new HashMap<>();
    } else if (accOnRoleRight.containsKey(code)) {
      return accOnRoleRight.get(code);
    }
    final boolean answer = source.hasAccessOnRoleRight(code);
    accOnRoleRight.put(code, answer);
    return answer;
  }

  /**
   * Looks up the id's soft inner map, then the right within it. Example: hasAccessOnFactDscr(4, a)
   * then hasAccessOnFactDscr(8, a) each ask the source once and leave two entries under a; a
   * repeat of either is answered from the map until the collector clears a's map.
   */
  public synchronized boolean hasAccessOnFactDscr(final int right, final Object id) throws MetaException {
    Map<Integer, Boolean> map = null;
    if (accOnFactDscr == null) {
      accOnFactDscr = new HashMap<>();
    } else {
      final Reference<Map<Integer, Boolean>> refMap = accOnFactDscr.get(id);
      if (refMap != null) {
        map = refMap.get();
      }
    }
    // Covers both an id not seen yet and a map the collector has already cleared. In either
    // case a fresh empty map replaces the id's entry.
    if (map == null) {
      map = new HashMap<>();
      accOnFactDscr.put(id, new SoftReference<>(map));
    }
    // Boxed so it matches the Integer keys of the inner map; equal int values give equal keys.
    final Integer rightKey = new Integer(right);
    if (map.containsKey(rightKey)) {
        return map.get(rightKey);
    }
    // If the source throws, the empty inner map stays registered but holds no entry for this
    // right, so a later call tries the source again.
    final boolean answer = source.hasAccessOnFactDscr(right, id);
    map.put(rightKey, answer);
    return answer;
  }

  /**
   * Same per-id, per-right caching as hasAccessOnFactDscr, over its own map so answers for the two
   * kinds of id never mix.
   */
  public synchronized boolean hasAccessOnFactDscrAttr(final int right, final Object id) throws MetaException {
    Map<Integer, Boolean> map = null;
    if (accOnFactDscrAttr == null) {
      accOnFactDscrAttr = new HashMap<>();
    } else {
      final Reference<Map<Integer, Boolean>> refMap = accOnFactDscrAttr.get(id);
      if (refMap != null) {
        map = refMap.get();
      }
    }
    if (map == null) {
      map = new HashMap<>();
      accOnFactDscrAttr.put(id, new SoftReference<>(map));
    }
    final Integer rightKey = new Integer(right);
    if (map.containsKey(rightKey)) {
        return map.get(rightKey);
    }
    final boolean answer = source.hasAccessOnFactDscrAttr(right, id);
    map.put(rightKey, answer);
    return answer;
  }
  
  /**
   * Same scheme again, kept in accOnTable.
   */
  public synchronized boolean hasAccessOnTable(final int right, final Object id) throws MetaException {
    Map<Integer, Boolean> map = null;
    if (accOnTable == null) {
      accOnTable = new HashMap<>();
    } else {
      final Reference<Map<Integer, Boolean>> refMap = accOnTable.get(id);
      if (refMap != null) {
        map = refMap.get();
      }
    }
    if (map == null) {
      map = new HashMap<>();
      accOnTable.put(id, new SoftReference<>(map));
    }
    final Integer rightKey = new Integer(right);
    if (map.containsKey(rightKey)) {
        return map.get(rightKey);
    }
    final boolean answer = source.hasAccessOnTable(right, id);
    map.put(rightKey, answer);
    return answer;
  }
  
  /**
   * Same scheme, kept in accOnTableField.
   */
  public synchronized boolean hasAccessOnTableField(final int right, final Object id) throws MetaException {
    Map<Integer, Boolean> map = null;
    if (accOnTableField == null) {
      accOnTableField = new HashMap<>();
    } else {
      final Reference<Map<Integer, Boolean>> refMap = accOnTableField.get(id);
      if (refMap != null) {
        map = refMap.get();
      }
    }
    if (map == null) {
      map = new HashMap<>();
      accOnTableField.put(id, new SoftReference<>(map));
    }
    final Integer rightKey = new Integer(right);
    if (map.containsKey(rightKey)) {
        return map.get(rightKey);
    }
    final boolean answer = source.hasAccessOnTableField(right, id);
    map.put(rightKey, answer);
    return answer;
  }
  
  /**
   * Same scheme, kept in accOnLayer; the cached answer depends only on right and id.
   */
  @Override
  public synchronized boolean hasAccessOnLayer(final int right, final Object id) throws MetaException {
    Map<Integer, Boolean> map = null;
    if (accOnLayer == null) {
      accOnLayer = new HashMap<>();
    } else {
      final Reference<Map<Integer, Boolean>> refMap = accOnLayer.get(id);
      if (refMap != null) {
        map = refMap.get();
      }
    }
    if (map == null) {
      map = new HashMap<>();
      accOnLayer.put(id, new SoftReference<>(map));
    }
    final Integer rightKey = new Integer(right);
    if (map.containsKey(rightKey)) {
      return map.get(rightKey);
    }
    final boolean answer = source.hasAccessOnLayer(right, id);
    map.put(rightKey, answer);
    return answer;
  }

  /**
   * Uses one level only: the whole restriction array is cached per layer id, with no rights mask
   * involved.
   */
  @Override
  public synchronized String[] getLayerRestrictions(final Object layerId) throws MetaException {
    if (lrs == null) {
      lrs = new HashMap<>();
    }
    
    String[] val = null;
    Reference<String[]> ref = lrs.get(layerId);
    if (ref != null) {
      val = ref.get();
    }
    
    // A cleared soft reference and a null from the source look alike here, so a null answer is
    // never reused: each call for that layer asks the source again and replaces the entry.
    if (val == null) {
      val = source.getLayerRestrictions(layerId);
      lrs.put(layerId, new SoftReference<>(val));
    }
    
    // The cached array itself is returned, so changing its elements changes what later callers see
    // for this layer.
    return val;
  }
  
  /**
   * Same two-level keying as the access checks, but storing the int the source returns for each
   * right.
   */
  @Override
  public synchronized int getRightsOnFactDscr(final int right, final Object id) throws MetaException {
    Map<Integer, Integer> map = null;
    if (rightsOnFd == null) {
      rightsOnFd = new HashMap<>();
    } else {
      final Reference<Map<Integer, Integer>> refMap = rightsOnFd.get(id);
      if (refMap != null) {
        map = refMap.get();
      }
    }
    if (map == null) {
      map = new HashMap<>();
      rightsOnFd.put(id, new SoftReference<>(map));
    }
    final Integer rightKey = new Integer(right);
    if (map.containsKey(rightKey)) {
      return map.get(rightKey);
    }
    final int answer = source.getRightsOnFactDscr(right, id);
    map.put(rightKey, answer);
    return answer;
  }

  @Override
  public synchronized int getRightsOnLayer(final int right, final Object id) throws MetaException {
    Map<Integer, Integer> map = null;
    if (this.rightsOnLayer == null) {
      this.rightsOnLayer = new HashMap<>();
    } else {
      final Reference<Map<Integer, Integer>> refMap = this.rightsOnLayer.get(id);
      if (refMap != null) {
        map = refMap.get();
      }
    }
    if (map == null) {
      map = new HashMap<>();
      this.rightsOnLayer.put(id, new SoftReference<>(map));
    }
    final Integer rightKey = new Integer(right);
    if (map.containsKey(rightKey)) {
      // Unboxes the stored Integer; every stored value comes from an int answer, so it is never
      // null.
      return (int) map.get(rightKey);
    }
    final int answer = source.getRightsOnLayer(right, id);
    map.put(rightKey, answer);
    return answer;
  }
  
  /**
   * Results are cached per ids array and then per rights mask.
   */
  public synchronized int[] getRightsOnFactDscrAttrs(final int right, final Object[] ids) throws MetaException {
    Map<Integer, int[]> map = null;
    if (listRightsOnFda == null) {
      listRightsOnFda = new HashMap<>();
    }

    // Id arrays are keyed by their elements through a list view. Arrays with equal elements in
    // the same order share one entry, and a different order gives a different key.
    final List<Object> idsKey = Arrays.asList(ids);
    // A null ids array has already failed in Arrays.asList with a NullPointerException, before the
    // source is asked.
    final Reference<Map<Integer, int[]>> mapRef = listRightsOnFda.get(idsKey);
    if (mapRef != null) {
      map = mapRef.get();
    }

    if (map == null) {
      map = new HashMap<>();
      listRightsOnFda.put(idsKey, new SoftReference<>(map));
    }

    final Integer rightKey = new Integer(right);
    if (map.containsKey(rightKey)) {
      return map.get(rightKey);
    }

    // The array from the source is stored and returned as is, so every later hit for these ids and
    // right hands back that same array object.
    final int[] answer = source.getRightsOnFactDscrAttrs(right, ids);
    map.put(rightKey, answer);
    return answer;
  }
  
  /**
   * Same keying by ids list and rights mask as getRightsOnFactDscrAttrs, kept in listRightsOnFd.
   * Example: ids {a, b} and {b, a} are two keys, and each asks the source once per right.
   */
  public synchronized int[] getRightsOnFactDscrs(final int right, final Object[] ids) throws MetaException {
    Map<Integer, int[]> map = null;
    if (listRightsOnFd == null) {
      listRightsOnFd = new HashMap<>();
    }

    final List<Object> idsKey = Arrays.asList(ids);
    final Reference<Map<Integer, int[]>> mapRef = listRightsOnFd.get(idsKey);
    if (mapRef != null) {
      map = mapRef.get();
    }

    if (map == null) {
      map = new HashMap<>();
      listRightsOnFd.put(idsKey, new SoftReference<>(map));
    }

    final Integer rightKey = new Integer(right);
    if (map.containsKey(rightKey)) {
      return map.get(rightKey);
    }

    final int[] answer = source.getRightsOnFactDscrs(right, ids);
    map.put(rightKey, answer);
    return answer;
  }
  
  /**
   * Same keying as getRightsOnFactDscrAttrs: the ids array elements first, then the rights mask.
   */
  public synchronized int[] getRightsOnLayers(final int right, final Object[] ids) throws MetaException{
    // Kept in listRightsOnLayer, apart from the other array caches, so equal id arrays passed here
    // and to getRightsOnFactDscrs do not share answers.
    Map<Integer, int[]> map = null;
    if (listRightsOnLayer == null) {
      listRightsOnLayer = new HashMap<>();
    }

    final List<Object> idsKey = Arrays.asList(ids);
    final Reference<Map<Integer, int[]>> mapRef = listRightsOnLayer.get(idsKey);
    if (mapRef != null) {
      map = mapRef.get();
    }

    if (map == null) {
      map = new HashMap<>();
      listRightsOnLayer.put(idsKey, new SoftReference<>(map));
    }

    final Integer rightKey = new Integer(right);
    if (map.containsKey(rightKey)) {
      return map.get(rightKey);
    }

    // As in the other array methods, a source exception stores nothing for this right.
    final int[] answer = source.getRightsOnLayers(right, ids);
    map.put(rightKey, answer);
    return answer;
  }

  /**
   * Not cached: each call asks the source.
   */
  public int getRightsOnTable(final int maskAccess, final Object tableId) throws MetaException {
    // Not synchronized, since it touches none of the cache maps.
    return source.getRightsOnTable(maskAccess, tableId);
  }
}
