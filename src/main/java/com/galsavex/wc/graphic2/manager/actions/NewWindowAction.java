/*
 * Swing action whose actionPerformed body is empty, so triggering it changes no state.
 */
package com.galsavex.wc.graphic2.manager.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class NewWindowAction
  extends AbstractAction
{
  public NewWindowAction() {}
  
  public void actionPerformed(ActionEvent actionEvent) {}
}
