/*
 * Forwards each action event from the italic toggle to FontDialog.italicButton_actionPerformed on
 * the dialog it was given.
 */
package com.galsavex.wc.graphic2.report.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FontDialog_italicButton_actionAdapter implements ActionListener
{
  FontDialog adaptee;

  FontDialog_italicButton_actionAdapter(FontDialog adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.italicButton_actionPerformed(e);
  }
}
