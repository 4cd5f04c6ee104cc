/*
 * Holds a model's name and its descriptions for display. toString shows the first description, or
 * the name when there is none.
 */
package com.galsavex.wc.metamodel.manager;

import java.io.Serializable;
import java.util.List;

/**
 * A model the server offers: its name and its descriptions (the first one in the requested
 * language).
 */
public final class MetaModelDescriptor implements Serializable {

  private static final long serialVersionUID = -5164925712270963340L;

  private final String name;
  private final List<Object> descs;

  public MetaModelDescriptor(String name, List<Object> descs) {
    this.name = name;
    this.descs = descs;
  }

  public String getName() {
    return name;
  }

  public List<Object> getDescs() {
    return descs;
  }

  @Override
  public String toString() {
    // An empty list falls back to the name; String.valueOf turns a null first entry into "null".
    return descs.isEmpty() ? name : String.valueOf(descs.get(0));
  }
}
