/*
 * Forwards each item event from the size combo to FontDialog.fontSize_itemChanged on the dialog it
 * was given.
 */
package com.galsavex.wc.graphic2.report.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FontDialog_fontSize_itemAdapter implements ItemListener
{
  FontDialog adaptee;

  FontDialog_fontSize_itemAdapter(FontDialog adaptee)
  {
    this.adaptee = adaptee;
  }

  public void itemStateChanged(ItemEvent e)
  {
    adaptee.fontSize_itemChanged(e);
  }
}
