/*
 * Carries the attribute being edited together with the object that raised the event; both are set
 * at construction and only read afterwards.
 */
package com.galsavex.wc.semantic.internal;

import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;

public class EditingFactAttrEvent {

  private FactDscrAttrValue editingFactDscrAttr=null;
  private Object source=null;
  public EditingFactAttrEvent( FactDscrAttrValue editingFactDscrAttr,Object source ) {
    this.editingFactDscrAttr=editingFactDscrAttr;
    this.source=source;
  }
  public FactDscrAttrValue getEditingFactDscrAttr() {
    return editingFactDscrAttr;
  }
  public Object getSource() {
    return source;
  }
}
