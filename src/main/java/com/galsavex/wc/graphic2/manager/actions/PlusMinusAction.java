/*
 * Fires one of two property-change signatures, chosen by PCS flag 653001. change shows that same
 * flag as the action's switched state.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;

import java.awt.event.ActionEvent;

public class PlusMinusAction extends GraphPressedAction
{
  public PlusMinusAction() {}
  
  public void action(ActionEvent actionEvent)
  {
    // When the flag is true the first signature is fired, otherwise the second. The old and new
    // values are the same fixed strings either way.
    Graph.it().getPCS().firePropertyChange(Graph.it().getPCS().get(653001) ? "5d60f965e0f6b84c" : 
      "caf845ecb3d171b", "6c410ee42b5b8fac", "3643208a390fa2af");
  }
  
  public void change(GraphEvent evt)
  {
    if (evt.getSig("3f675209a75021c4")) {
      setIsSwitched(Graph.it().getPCS().get(653001));
    }
  }
}
