/*
 * Wraps another MetaModelManager and caches its read results per type in maps of soft references,
 * so cached values can be collected under memory pressure and are then fetched again. Reads go
 * through the private get, which looks up or lazily creates the cache for a type and a GetMode and
 * asks the source on a miss. Write methods first drop affected entries and then delegate, except
 * create, which drops them after the source returns the new id. Locks are taken in the order
 * typeCaches, per-type array, single map, each released before the next.
 */
package com.galsavex.wc.metamodel.manager;

import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.util.Log;
import com.galsavex.wc.util.WCStack;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Реализация кеша метамодельного менеджера.
 * 
 */

class MetaModelCacheManager implements MetaModelManager {
  
  /**
   * Fixed key under which the whole id list of a type is stored in the GetAll map, since that
   * query has no id of its own.
   */
  private static final Integer ALL_IDS_KEY = new Integer(0);
  
  /**
   * Type code to an array indexed by GetMode ordinal; each slot maps an id, or a Wrapper for field
   * queries, to a SoftReference of the result. Link queries use a composite code, the first type
   * shifted left by MetaObjectTypes.BITS plus the second type.
   */
  private final Map<Integer, Map<Object, Reference>[]> typeCaches = new HashMap<Integer, Map<Object, Reference>[]>();

  private MetaModelManager source;
  
  /**
   * Ordinals index the per-type cache array, so that array's length is the number of constants.
   */
  private static enum GetMode {Get, GetAll, GetChilds, GetParents, GetByFields};
  
  MetaModelCacheManager(MetaModelManager source) {
    this.source = source;
  }
  
  /**
   * {@inheritDoc}
   */
  public Object create(MetaObject object) throws MetaException {
    Object id = source.create(object);
    // Invalidation follows the source call because the id is only known then; fullReset clears all
    // field-query results of the type.
    resetModify(object.getMetaObjectType(), id, true);
    return id;
  }

  /**
   * {@inheritDoc}
   */
  public void remove(MetaObject object) throws MetaException {
    resetModify(object.getMetaObjectType(), object.getObjectId(), true);
    source.remove(object);
  }

  /**
   * {@inheritDoc}
   */
  public void remove(int type, Object id) throws MetaException {
    resetModify(type, id, true);
    source.remove(type, id);
  }

  /**
   * {@inheritDoc}
   */
  public void update(MetaObject object) throws MetaException {
    // A partial reset: only field-query lists that already contain this id are dropped.
    resetModify(object.getMetaObjectType(), object.getObjectId(), false);
    source.update(object);
  }

  boolean resetLink(MetaObject left, MetaObject right) {
    int rightType = right.getMetaObjectType();
    Integer rightId = right.getObjectId();
    
    return resetLink(left.getMetaObjectType(), left.getObjectId(), rightType, 
                     rightId);
  }
  
  /**
   * Drops the GetParents entry for leftId under (leftType << BITS) + rightType and the GetChilds
   * entry for rightId under (rightType << BITS) + leftType; true if either was present.
   */
  boolean resetLink(int leftType, Object leftId, int rightType, Object rightId) {
    boolean res = resetObject((leftType << MetaObjectTypes.BITS) + rightType, 
                              leftId, GetMode.GetParents);
    boolean res2 = resetObject((rightType << MetaObjectTypes.BITS) + leftType, 
                               rightId, GetMode.GetChilds);
    return res || res2;
  }
  
  /**
   * Only looks up and never creates caches; a missing array, slot or entry means nothing to drop
   * and false is returned.
   */
  private boolean resetObject(int type, Object id, GetMode mode) {
    boolean res = false;
    Map<Object, Reference>[] cacheSet;
    synchronized (typeCaches) {
      cacheSet = typeCaches.get(type);
    }
    Map<Object, Reference> cache = null;
    if (cacheSet != null) {
      synchronized (cacheSet) {
        cache = cacheSet[mode.ordinal()];
      }
    }
    if (cache != null) {
      synchronized (cache) {
        res |= cache.remove(id) != null;
      }
    }
    return res;
  }
  
  /**
   * Clears the object's own entry, the type's whole id list and field-query results, reporting
   * whether any of them held something.
   */
  boolean resetModify(int type, Object id, boolean fullReset) {
    boolean res;
    boolean res2;
    boolean res3 = resetObject(type, id, GetMode.Get);
    res2 = resetObject(type, ALL_IDS_KEY, GetMode.GetAll);
    res = resetWrapper(type, id, fullReset);
    return res || res2 || res3;
  }
  
  boolean resetWrapper(int type, Object id, boolean fullReset) {
    boolean res = false;
    Map<Object, Reference>[] cacheSet;
    synchronized (typeCaches) {
      cacheSet = typeCaches.get(type);
    }
    Map<Object, Reference> cache = null;
    if (cacheSet != null) {
      synchronized (cacheSet) {
        cache = cacheSet[GetMode.GetByFields.ordinal()];
      }
    }
    if (cache != null) {
      synchronized (cache) {
        // A full reset ignores id, which is why linkUp and linkDown can pass null.
        if (fullReset) {
          cache.clear();
          res = true;
        } else {
          // Walks every field-query result, pruning entries whose reference was cleared and
          // removing lists that hold the id; a cached [4, 7] is dropped on update of 7, while [4,
          // 9] stays.
          for (Iterator<Map.Entry<Object, Reference>> iter = cache.entrySet().iterator();
               iter.hasNext();) {
            Map.Entry<Object, Reference> entry = iter.next();
            Object value = entry.getValue().get();
            if (value ==null) {
              iter.remove();
            } else {
              List<?> idsByFields = (List<?>)value;
              if (idsByFields.contains(id)) {
                res = true;
                iter.remove();
              }
            }
          }
        }
      }

    }
    return res;
  }
  
  private Object get(int type, Object id, GetMode retType) {
    Map<Object, Reference>[] cacheSet;
    synchronized (typeCaches) {
      cacheSet = typeCaches.get(type);
      if (cacheSet == null) {
        // Created on first read of a type; slots stay null until a mode is used.
        cacheSet = new Map[GetMode.values().length];
        typeCaches.put(type, cacheSet);
      }
    }
    Map<Object, Reference> cache;
    synchronized (cacheSet)  {
      cache = cacheSet[retType.ordinal()];
      if (cache == null) {
        cache = new HashMap<Object, Reference>();
        cacheSet[retType.ordinal()] = cache;
      }
    }
    // The map stays locked through the source call, so concurrent misses for the same type and
    // mode wait, and the later one finds the value the first stored.
    synchronized (cache) {
      Object res = null;
      Reference p = cache.get(id);
      if (p != null) {
        res = p.get();
        if (res != null) {
          return res; 
        }
        // A cleared reference is removed so the source result below replaces it.
        cache.remove(id);
      }
      
      switch (retType) {
      case Get: res = source.get(type, id); break;
      case GetAll: res = source.findAllMetaObjectIDs(type); break;
      // The composite code is split back: shifting right by BITS gives the first type, masking
      // with MASK the second.
      case GetParents: res = source.getParentIDsByLink(type >> MetaObjectTypes.BITS,
                                          id, type & MetaObjectTypes.MASK); break;
      case GetChilds: res = source.getChildIDsByLink(type >> MetaObjectTypes.BITS,
                                         id, type & MetaObjectTypes.MASK); break;
      case GetByFields:
        Wrapper w = (Wrapper)id;
        res = source.findIdsByFieldValues(type, w.field, w.values);
        try {
          // The stored key is a copy because the caller's Wrapper returns to the pool and is
          // refilled; the copy has its own arrays, so later reuse cannot change the key.
          id = w.clone();
        } catch (CloneNotSupportedException e) {
          // can't be because Wrapper implements Cloneable
          throw new IllegalArgumentException(e);
        }
        break;
      }
      // Null results are logged with a stack trace and not cached, so each later call asks the
      // source again.
      if (res == null) {
        Log.getLogger().log(Level.WARNING, "Get null object from DB, type=" + type 
                                 + ", id=" + id + ", retType=" + retType);
        Log.getLogger().log(Level.INFO, "Stack trace for warning:", new Exception());
      }
      else {
        cacheSet[retType.ordinal()].put(id, new SoftReference<Object>(res));
      }
      return res;
    }
  }
  
  /**
   * Returns cached objects for ids and loads all misses with one source call, keeping the order of
   * ids; ids the source does not return are left out of the result.
   */
  public <T extends MetaObject> List<T> get(int type, List<Object> ids) {
    // сначала найдем те идентификаторы, которые уже есть в кеше
    List<Object> miss = new ArrayList<Object>();
    Map<Object, Object> founded = new HashMap<Object, Object>();
    Map<Object, Reference>[] cacheSet;
    synchronized (typeCaches) {
      cacheSet = typeCaches.get(type);
      if (cacheSet == null) {
        cacheSet = new Map[GetMode.values().length];
        typeCaches.put(type, cacheSet);
      }
    }
    Map<Object, Reference> cache;
    synchronized (cacheSet)  {
      cache = cacheSet[GetMode.Get.ordinal()];
      if (cache == null) {
        cache = new HashMap<Object, Reference>();
        cacheSet[GetMode.Get.ordinal()] = cache;
      }
    }
    List<T> res;
    synchronized (cache) {
      for (Object id : ids) {
        Reference ref = cache.get(id);
        if (ref != null) {
          Object o = ref.get();
          if (o != null) {
            founded.put(id, o);
            continue;
          }
          cache.remove(id);
        }
        miss.add(id);
      }
      Iterator<?> iter = null;
      if (miss.size() > 0) {
        iter = source.get(type, miss).iterator();
      }
      res = new ArrayList<T>(ids.size());
      // Trace for ids [1, 2, 3] with only 1 cached: miss is [2, 3]; at id 2 the inner loop drains
      // the whole iterator, adding 2's object and putting 3's into founded, so id 3 is then taken
      // from founded.
      for (Object id : ids) {
        if (founded.containsKey(id)) {
          res.add((T)founded.get(id));
        }
        else {
          // перебираем найденное в базе, совпадающий по ИД добавляем в результат
          while ((iter != null) && iter.hasNext()) {
            T t = (T) iter.next();
            // Each loaded object is cached under its own id, whether it matched the current id or
            // not.
            Object newId = t.getObjectId();
            if (id.equals(newId)) {
              res.add(t);
            }
            else {
              // оставляем в мапе, то что в базе нашли а в списке нет
              founded.put(newId, t);
            }
            // ключом является ид найденого объекта а не того как искали
            cache.put(newId, new SoftReference<T>(t));
          }
        }
      }
    }
    return res;
  }

  public MetaObject get(int type, Object id) {
    return (MetaObject) get(type, id, GetMode.Get);
  }

  public List<Object> findAllMetaObjectIDs(int type) {
    ArrayList<Object> res;
    ArrayList<Object> a = (ArrayList<Object>)get(type, ALL_IDS_KEY, GetMode.GetAll);
    // A null from the source becomes an empty list; otherwise callers get a copy, so adding to or
    // removing from the returned list leaves the cached one unchanged.
    if (a == null) {
      res = new ArrayList<Object>(0);
    }
    else {
      res = (ArrayList<Object>)a.clone();
    }
    return res;
  }

  public List<Object> findIdsByFieldValues(int type, int[] fields, Object values[]) {
    // Borrows a pooled Wrapper as the lookup key and returns it to the pool afterwards; get stores
    // a clone, so the release is allowed.
    Wrapper w = WrapperFactory.get(values, fields);
    ArrayList<Object> res;
    ArrayList<Object> l = (ArrayList<Object>)get(type, w, GetMode.GetByFields);
    if (l == null) {
      res = new ArrayList<Object>(0);
    }
    else {
      res = (ArrayList<Object>)l.clone();
    }
    WrapperFactory.release(w);
    return res;
  }

  public List<Object> findIdsByFieldValues(int type, int field, Object value) {
    return findIdsByFieldValues(type, new int[] {field}, new Object[] {value});
  }

  public List<Object> findIdsByFieldValues(int type, int field1, Object value1, 
                                           int field2, Object value2) {
    return findIdsByFieldValues(type, new int[] {field1, field2}, 
                                      new Object[] {value1, value2});
  }

  public List<Object> getChildIDsByLink(int leftType, Object leftId, int rightType) {
    ArrayList<Object> res;
    // Children of leftId are cached under the composite code with the left type in the high bits
    // and the right type in the low bits.
    ArrayList<Object> a = (ArrayList<Object>)get((leftType << MetaObjectTypes.BITS) + rightType, leftId,
                         GetMode.GetChilds);
    if (a == null) {
      res = new ArrayList<Object>(0);
    }
    else {
      res = (ArrayList<Object>)a.clone();
    }
    return res;
  }

  public List<Object> getParentIDsByLink(int rightType, Object rightId, int leftType) {
    ArrayList<Object> res;
    ArrayList<Object> a = (ArrayList<Object>)get((rightType << MetaObjectTypes.BITS) + leftType, rightId, 
                          GetMode.GetParents);
    if (a == null) {
      res = new ArrayList<Object>(0);
    }
    else {
      res = (ArrayList<Object>)a.clone();
    }
    return res;
  }

  /**
   * Filter queries are not cached; each one goes to the source.
   */
  public List<Object> findIdsByFilter(int type, FilterElement filter) {
    return source.findIdsByFilter(type, filter);
  }

  public int link(MetaObject left, MetaObject right) throws MetaException {
    resetLink(left, right);
    return source.link(left, right);
  }

  public int link(int leftType, Object leftId, int rightType, Object rightId) throws MetaException {
    resetLink(leftType, leftId, rightType, rightId);
    return source.link(leftType, leftId, rightType, rightId);
  }

  public void unlink(MetaObject left, MetaObject right) throws MetaException {
    resetLink(left, right);
    source.unlink(left, right);
  }
  
  public void unlink(int leftType, Object leftId, int rightType, 
                     Object rightId) throws MetaException {
    resetLink(leftType, leftId, rightType, rightId);
    source.unlink(leftType, leftId, rightType, rightId);
  }

  public void linkUp(MetaObject left, MetaObject right) throws MetaException {
    resetLink(left, right);
    // Besides the link entries, every field-query result of the link type is cleared when
    // getLinkType gives a non-negative type.
    int linkType = MetaObjectCreator.getLinkType(left.getMetaObjectType(), 
                                                 right.getMetaObjectType());
    if (linkType >= 0) {
      resetWrapper(linkType, null, true);
    }
    source.linkUp(left, right);
  }

  public void linkDown(MetaObject left, MetaObject right) throws MetaException {
    resetLink(left, right);
    int linkType = MetaObjectCreator.getLinkType(left.getMetaObjectType(), 
                                                 right.getMetaObjectType());
    if (linkType >= 0) {
      resetWrapper(linkType, null, true);
    }
    source.linkDown(left, right);
  }

  public void reset() {
    synchronized (typeCaches) {
      // Drops every type's caches at once; later reads rebuild them from the source.
      typeCaches.clear();
    }
  }
  
  private static class Wrapper implements Cloneable {
    private Object values[];
    private int[] field;
    
    Wrapper(int len) {
      values = new Object[len];
      field = new int[len];
    }
    
    Wrapper(Object values[], int[] field) {
      this.values = values;
      this.field = field;
    }

    /**
     * Equal when both field codes and values match position by position.
     */
    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof Wrapper)) {
        return false;
      }
      Wrapper w = (Wrapper)o;
      return (Arrays.equals(field, w.field)) && (Arrays.equals(values, w.values));
    }

    /**
     * Matches equals: each position adds value hash times 11 plus field times 13, so field 2 with
     * a value hashing to 5 gives 55 + 26 = 81.
     */
    public int hashCode() {
      int res = 0;
      for (int i = 0; i < values.length; i++) {
        res += (values[i] == null ? 0 : (values[i].hashCode() * 11)) 
                  + (field[i] * 13);  
      }
      return res;
    }
    
    /**
     * Copies both arrays so the clone no longer shares them with the pooled original.
     */
    public Object clone() throws CloneNotSupportedException {
      Wrapper w = (Wrapper)super.clone();
      w.field = field.clone();
      w.values = values.clone();
      return w;
    }
  }
  
  private static class WrapperFactory {
    /**
     * One stack per key length at index length minus one, so only keys of 1 to 4 fields fit; other
     * lengths fall outside the array.
     */
    private static final WCStack<Wrapper>[] stack;
    
    static {
      // создаем аррэй с стеками разлиной длины (от 1 до 4)
      stack = new WCStack[4];
      for (int i = 0; i < stack.length; i++) {
        stack[i] = new WCStack<Wrapper>();
      }
    }
    
    /**
     * Reuses a pooled wrapper of the same length by pointing it at the given arrays, or makes a
     * new one when that stack is empty.
     */
    public static Wrapper get(Object[] values, int[] field) {
      Wrapper w;
      // берем обертку нужной длины из соответствующего стека
      WCStack<Wrapper> s = stack[values.length - 1];
      synchronized (s) {
        if (s.size() == 0) {
          w = new Wrapper(values, field);
        } else {
          w = s.pop();
          w.values = values;
          w.field = field;
        }
      }
      return w;
    }

    public static void release(Wrapper w) {
      // Picks the stack by field count, which must equal the values length used in get.
      WCStack<Wrapper> s = stack[w.field.length - 1];
      synchronized (s) {
        s.push(w); 
      }
    }
  }
}
