/*
 * Adapts property-change notifications: each PropertyChangeEvent is wrapped in a GraphEvent and
 * passed to the subclass's change method.
 */
package com.galsavex.wc.graphic2.manager.actions;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class Decipel implements PropertyChangeListener {

  public Decipel() {
    super();
  }
  
  public void propertyChange(PropertyChangeEvent ev) {
    change(new GraphEvent(ev));
  }

  public abstract void change(GraphEvent m);
}
