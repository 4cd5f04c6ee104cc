/*
 * Immutable pair of an edited fact and the object that raised the event; listeners read both
 * through the getters, and neither value is ever replaced after construction.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.factmodel.Fact;

/**
 * Carries the record (fact) whose editing starts or stops and the object that raised the event;
 * both are stored as given and may be null.
 */
public class EditingFactEvent {

  private Fact editingFact=null;
  private Object source=null;
  public EditingFactEvent( Fact editingFact,Object source ) {
    this.editingFact=editingFact;
    this.source=source;
  }
  public Fact getEditingFact() {
    return editingFact;
  }
  public Object getSource() {
    return source;
  }
}
