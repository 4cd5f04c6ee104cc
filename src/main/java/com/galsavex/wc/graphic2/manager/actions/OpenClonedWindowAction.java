/*
 * Opens another view of the map in the selected internal frame. It passes that map's model id,
 * bank id and active layer id to Graph's view with the flag set to true.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.WCInternalFrame;
import com.galsavex.wc.graphic2.model.MMap;

import java.awt.event.ActionEvent;

public class OpenClonedWindowAction extends GraphAbstractAction
{
  public OpenClonedWindowAction() {}
  
  public void action(ActionEvent actionEvent)
  {
    // Requires a selected frame, and that frame must be a WCInternalFrame.
    WCInternalFrame cFrame = (WCInternalFrame)Graph.it().getGen().desktopPane.getSelectedFrame();
    MMap mm = cFrame.getGraphicPanel().getMMap();
    
    Graph.it().view(mm.getModelId(), mm.getBankId(), mm.getActiveLayer().getId(), true);
  }
  
  /**
   * Ignores every event, so nothing here changes the enabled state.
   */
  public void change(GraphEvent e) {}
}
