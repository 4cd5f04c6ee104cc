/*
 * Decides whether a frame may close: when unsaved objects exist, it gathers the ones tied to this
 * frame's map and lets a choice dialog veto the close; otherwise it closes the frame at once.
 */
package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.graphic2.manager.editing.NewObjKeeper;
import com.galsavex.wc.graphic2.manager.visual.WCInFrameCloseChoiceDialog;

import java.util.ArrayList;

import javax.swing.event.InternalFrameEvent;

public class WCInFrameCloser
{
  public static void theInternalFrameClosing(InternalFrameEvent e)
  {
    WCInternalFrame wcInFrame = (WCInternalFrame)e.getSource();
    int nNewLayerCnt = NewObjKeeper.getAllUnsavedObjsCount();
    if (nNewLayerCnt > 0) {
      ArrayList layers = (ArrayList)NewObjKeeper.getObjectsInCacheByMMaps().get(
        wcInFrame.getGraphicPanel().getMMap());
      // With no cached list for this map, the active object alone is listed, and only if it is on
      // this map, is being edited and its undo manager reports changes.
      if ((layers == null) && 
        (NewObjKeeper.getActiveObject() != null) && 
        (NewObjKeeper.getActiveObject().getGOState().getMMap().equals(
        wcInFrame.getGraphicPanel().getMMap())) && 
        (NewObjKeeper.getActiveObject().isEditingNow()) && 
        (NewObjKeeper.getActiveObject().getGOState().getAKUndoManager().isModified()))
      {
        layers = new ArrayList();

        layers.add(NewObjKeeper.getActiveObject());
      }
      else if ((layers != null) && (NewObjKeeper.getActiveObject() != null) && 
        (NewObjKeeper.getActiveObject().getGOState().getMMap().equals(
        wcInFrame.getGraphicPanel().getMMap())))
      {
        layers.add(NewObjKeeper.getActiveObject());
      }
      if (layers == null)
        layers = new ArrayList(0);
      if (layers.size() > 0) {
        WCInFrameCloseChoiceDialog dcs = 
          new WCInFrameCloseChoiceDialog(wcInFrame, wcInFrame.getGraphicPanel());
        // The dialog gets the unsaved count across all maps, not the list size; a false result
        // keeps the frame open.
        if (!dcs.work(nNewLayerCnt, layers))
          return;
      }
    }
    wcInFrame.closeTheWindow();
  }
}
