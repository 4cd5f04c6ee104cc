/*
 * Forwards each action event from the OK button to FontDialog.okButton_actionPerformed on the
 * dialog it was given.
 */
package com.galsavex.wc.graphic2.report.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FontDialog_okButton_actionAdapter implements ActionListener
{
  FontDialog adaptee;

  FontDialog_okButton_actionAdapter(FontDialog adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.okButton_actionPerformed(e);
  }
}
