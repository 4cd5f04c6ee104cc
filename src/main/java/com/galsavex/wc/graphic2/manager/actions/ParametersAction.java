package com.galsavex.wc.graphic2.manager.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ParametersAction
  extends AbstractAction
{
  public ParametersAction() {}
  
  public void actionPerformed(ActionEvent actionEvent) {}
}
