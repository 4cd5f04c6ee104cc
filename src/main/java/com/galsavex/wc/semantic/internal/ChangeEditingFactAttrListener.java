/*
 * Listener called when editing of a fact attribute starts and when it stops.
 */
package com.galsavex.wc.semantic.internal;

public interface ChangeEditingFactAttrListener {
  public void startEditingFactAttr(EditingFactAttrEvent event);
  public void stopEditingFactAttr(EditingFactAttrEvent event);
}
