/*
 * Iconifies every internal frame on the shared desktop pane. change sets the enabled state
 * directly from the result of is(false).
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

import javax.swing.JInternalFrame;

public class MinimizeWindowAction extends GraphAbstractAction
{
  public MinimizeWindowAction() {}
  
  public void action(ActionEvent actionEvent)
  {
    try
    {
      JInternalFrame[] frames = Graph.it().getGen().desktopPane.getAllFrames();
      for (int iCnt = 0; iCnt < frames.length; iCnt++) {
        frames[iCnt].setIcon(true);
      }
    } catch (Exception ex) {
      Graph.it().errorMe(ex, "2c09c14ef428f843", null);
    }
  }
  
  public void change(GraphEvent evt)
  {
    if (evt.getSig("53616f2cb677f507")) {
      if (Graph.it().is(false)) {
        setIsOn(true);
      } else {
        setIsOn(false);
      }
    }
  }
}
