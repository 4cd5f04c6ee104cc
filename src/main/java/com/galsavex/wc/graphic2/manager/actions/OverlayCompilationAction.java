package com.galsavex.wc.graphic2.manager.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OverlayCompilationAction
  extends AbstractAction
{
  public OverlayCompilationAction() {}
  
  public void actionPerformed(ActionEvent actionEvent) {}
}
