/*
 * Forwards each item event from the family combo to FontDialog.fontName_itemChanged on the dialog
 * it was given.
 */
package com.galsavex.wc.graphic2.report.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class FontDialog_fontName_itemAdapter implements ItemListener
{
  FontDialog adaptee;

  FontDialog_fontName_itemAdapter(FontDialog adaptee)
  {
    this.adaptee = adaptee;
  }

  public void itemStateChanged(ItemEvent e)
  {
    adaptee.fontName_itemChanged(e);
  }
}
