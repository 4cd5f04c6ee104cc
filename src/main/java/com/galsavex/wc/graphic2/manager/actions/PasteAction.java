package com.galsavex.wc.graphic2.manager.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PasteAction
  extends AbstractAction
{
  public PasteAction() {}
  
  public void actionPerformed(ActionEvent actionEvent) {}
}
