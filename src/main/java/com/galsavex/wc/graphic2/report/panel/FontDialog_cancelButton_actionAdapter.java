/*
 * Forwards each action event from the Cancel button to FontDialog.cancelButton_actionPerformed on
 * the dialog it was given.
 */
package com.galsavex.wc.graphic2.report.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FontDialog_cancelButton_actionAdapter implements ActionListener
{
  FontDialog adaptee;

  FontDialog_cancelButton_actionAdapter(FontDialog adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.cancelButton_actionPerformed(e);
  }
}
