/*
 * A mutable bean filled field by field through setters. The parent id ties rows into a tree by id.
 * toString returns the bare name, so an item whose name was never set yields null there.
 */
package com.galsavex.wc.procedure.kumi.ui;

import java.io.Serializable;

/**
 * One row of a many-level classifier: its id, its parent's id (null at the top level), the name
 * shown in the level box, the value and notes. Goes back to the procedure in ManyLevelResult.
 */
public class ManyLevelClssItem implements Serializable {

  /**
   * Ids are boxed Integers, so an id or parent that was never set stays null rather than 0.
   */
  private Integer id;
  private Integer parent;
  private String name;
  private Object value;
  private String notes;

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public Integer getParent() {
    return parent;
  }

  public void setParent(Integer parent) {
    this.parent = parent;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Object getValue() {
    return value;
  }

  public void setValue(Object value) {
    this.value = value;
  }

  public String getNotes() {
    return notes;
  }

  public void setNotes(String notes) {
    this.notes = notes;
  }

  /**
   * The name, as the level box shows it and as items are sorted by.
   */
  @Override
  public String toString() {
    return name;
  }
}
