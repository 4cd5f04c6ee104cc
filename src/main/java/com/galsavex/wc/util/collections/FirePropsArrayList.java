/*
 * Raw ArrayList that reports its size as a property change after each mutating call. Each
 * overridden mutator records the size before and after into intBefore and intAfter, then fires an
 * event named PROP_NAME through the PropertyChangeSupport. That support is set once with
 * setPropertyChangeSupport, and no event is sent until it is set. The old and new values are
 * sizes, not elements. PropertyChangeSupport drops events whose old and new values are equal, so a
 * call that leaves the size unchanged notifies no one.
 */
package com.galsavex.wc.util.collections;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;

public class FirePropsArrayList extends ArrayList {
  /**
   * Stays null until setPropertyChangeSupport is called, and firePropChng checks for null before
   * firing.
   */
  private PropertyChangeSupport PROP_CHNG_SUPPORT = null;
  private final String PROP_NAME;
  private final FirePropsArrayList me;
  private Integer intBefore = 0;
  private Integer intAfter = 0;

  public FirePropsArrayList(String prop_name) {
    super();
    {
      me = this;
      intBefore = 0;
      intAfter = 0;
      PROP_NAME = prop_name;
    }
  }

  private FirePropsArrayList() {
    super();
    PROP_NAME = null;
    me = null;
  }

  /**
   * Fires during construction, before any PropertyChangeSupport can be set, so this first event is
   * never delivered.
   */
  public FirePropsArrayList(Collection c, String prop_name) {
    super(c);
    me = this;
    intBefore = 0;
    PROP_NAME = prop_name;
    intAfter = me.size();
    firePropChng();
  }

  private FirePropsArrayList(Collection c) {
    super();
    PROP_NAME = null;
    me = null;
  }

  public FirePropsArrayList(int initialCapacity, String prop_name) {
    super(initialCapacity);
    me = this;
    PROP_NAME = prop_name;
  }

  private FirePropsArrayList(int initialCapacity) {
    super();
    PROP_NAME = null;
    me = null;
  }

  public void add(int index, Object element) {
    intBefore = me.size();
    super.add(index, element);
    intAfter = me.size();
    firePropChng();
  }

  public boolean add(Object o) {
    intBefore = me.size();
    boolean flag = super.add(o);
    intAfter = me.size();
    firePropChng();
    return (flag);
  }

  public boolean addAll(Collection c) {
    intBefore = me.size();
    boolean flag = super.addAll(c);
    intAfter = me.size();
    firePropChng();
    return (flag);

  }

  public boolean addAll(int index, Collection c) {
    intBefore = me.size();
    boolean flag = super.addAll(index, c);
    intAfter = me.size();
    firePropChng();
    return (flag);
  }

  /**
   * Clearing an empty list fires 0 to 0, which PropertyChangeSupport drops.
   */
  public void clear() {
    intBefore = me.size();
    super.clear();
    intAfter = me.size();
    firePropChng();
  }

  public Object remove(int index) {
    intBefore = me.size();
    Object obj = super.remove(index);
    intAfter = me.size();
    firePropChng();
    return (obj);
  }

  public boolean remove(Object o) {
    intBefore = me.size();
    boolean flag = super.remove(o);
    intAfter = me.size();
    firePropChng();
    return (flag);
  }

  protected void removeRange(int fromIndex, int toIndex) {
    intBefore = me.size();
    super.removeRange(fromIndex, toIndex);
    intAfter = me.size();
    firePropChng();
  }

  public boolean retainAll(Collection c) {
    intBefore = me.size();
    boolean flag = super.retainAll(c);
    intAfter = me.size();
    firePropChng();
    return (flag);
  }

  public boolean removeAll(Collection c) {
    intBefore = me.size();
    boolean flag = super.removeAll(c);
    intAfter = me.size();
    firePropChng();
    return (flag);
  }

  /**
   * set never changes the size, so its event always has equal old and new values and is dropped.
   */
  public Object set(int index, Object element) {
    intBefore = me.size();
    Object obj = super.set(index, element);
    intAfter = me.size();
    firePropChng();
    return (obj);
  }

  /**
   * The first call wins. Later calls print an error to stderr and keep the original support.
   */
  public void setPropertyChangeSupport(PropertyChangeSupport pcs) {
    if (PROP_CHNG_SUPPORT == null) {
      PROP_CHNG_SUPPORT = pcs;
    } else {
      System.err.print(
          "Error: FirePropsArrayList.setPropertyChangeSupport(..): Нельзя переназначать PROP_CHNG_SUPPORT");
    }
  }

  /**
   * The event's old value is the size before the operation and its new value the size after it.
   */
  private void firePropChng() {
    if (PROP_CHNG_SUPPORT != null) {
      me.PROP_CHNG_SUPPORT.firePropertyChange(me.PROP_NAME, intBefore,
                                              intAfter);
    }
  }

}
