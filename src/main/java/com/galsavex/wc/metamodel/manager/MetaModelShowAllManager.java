/*
 * Every lookup forwards to the server method of the same name with the extra argument true and,
 * where the server signature takes one, a trailing null. Creates, removes, updates, link calls and
 * reset pass through unchanged. The only state is the source reference, so any caching or checking
 * stays in the server manager.
 */
package com.galsavex.wc.metamodel.manager;

import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.MetaObject;

import java.util.List;

/**
 * A view of a server manager whose lookups also return invalid objects (showAll). Changes go to
 * the server manager as they are.
 */
public class MetaModelShowAllManager implements MetaModelManager {

  /**
   * Shared with any other holder of the same server manager, so writes made through this view act
   * on that same manager.
   */
  private final MetaModelServerManager source;

  public MetaModelShowAllManager(MetaModelServerManager source) {
    this.source = source;
  }

  public MetaObject get(int type, Object id) {
    return source.get(type, id, true);
  }

  public <T extends MetaObject> List<T> get(int type, List<Object> ids) {
    return source.get(type, ids, true);
  }

  public List<Object> findAllMetaObjectIDs(int type) {
    return source.findAllMetaObjectIDs(type, true, null);
  }

  public List<Object> findIdsByFieldValues(int type, int[] fields, Object[] values) {
    return source.findIdsByFieldValues(type, fields, values, true, null);
  }

  public List<Object> findIdsByFieldValues(int type, int field, Object value) {
    return source.findIdsByFieldValues(type, field, value, true, null);
  }

  public List<Object> findIdsByFieldValues(int type, int field1, Object value1, int field2, Object value2) {
    // Builds parallel arrays so that index 0 pairs field1 with value1 and index 1 pairs field2
    // with value2, then uses the array form.
    return source.findIdsByFieldValues(type, new int[]{field1, field2}, new Object[]{value1, value2}, true, null);
  }

  public List<Object> getChildIDsByLink(int type, Object id, int childType) {
    return source.getChildIDsByLink(type, id, childType, true, null);
  }

  public List<Object> getParentIDsByLink(int type, Object id, int parentType) {
    return source.getParentIDsByLink(type, id, parentType, true, null);
  }

  public List<Object> findIdsByFilter(int type, FilterElement filter) {
    // Unlike the other finders, the server call takes the true flag before the filter and has no
    // trailing null.
    return source.findIdsByFilter(type, true, filter);
  }

  public Object create(MetaObject mo) throws MetaException {
    return source.create(mo);
  }

  public void remove(MetaObject mo) throws MetaException {
    source.remove(mo);
  }

  public void remove(int type, Object id) throws MetaException {
    source.remove(type, id);
  }

  public void update(MetaObject mo) throws MetaException {
    source.update(mo);
  }

  public int link(MetaObject child, MetaObject parent) throws MetaException {
    return source.link(child, parent);
  }

  public int link(int childType, Object childId, int parentType, Object parentId) throws MetaException {
    // The id-based link adds a trailing null, while the object-based link above passes its
    // arguments as they are.
    return source.link(childType, childId, parentType, parentId, null);
  }

  public void unlink(MetaObject child, MetaObject parent) throws MetaException {
    source.unlink(child, parent);
  }

  public void unlink(int childType, Object childId, int parentType, Object parentId) throws MetaException {
    source.unlink(childType, childId, parentType, parentId);
  }

  public void linkUp(MetaObject child, MetaObject parent) throws MetaException {
    source.linkUp(child, parent);
  }

  public void linkDown(MetaObject child, MetaObject parent) throws MetaException {
    source.linkDown(child, parent);
  }

  public void reset() {
    // Acts on the shared server manager, not on this view alone.
    source.reset();
  }
}
