/*
 * Forwards each action event from the bold toggle to FontDialog.boldButton_actionPerformed on the
 * dialog it was given.
 */
package com.galsavex.wc.graphic2.report.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FontDialog_boldButton_actionAdapter implements ActionListener
{
  FontDialog adaptee;

  FontDialog_boldButton_actionAdapter(FontDialog adaptee)
  {
    this.adaptee = adaptee;
  }

  public void actionPerformed(ActionEvent e)
  {
    adaptee.boldButton_actionPerformed(e);
  }
}
