/*
 * Deletes the narrowest thing selected. When is(true) also holds and there is a current object, it
 * removes the selected point, or else the selected contour, or else it asks for confirmation,
 * cancels editing and deletes the whole active object. With no current object it only shows a
 * message. When is(true) does not hold, it confirms and deletes the active object directly. Each
 * path fires property changes before redrawing.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GPText;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class DeletePlainAction extends GraphAbstractAction {

  @SuppressWarnings("unchecked")
  public void action(ActionEvent e) {
    if (Graph.it().is(false)) {
      GraphicPanel cPane = Graph.it().getCPane();
      if (Graph.it().is(true)) {
        if (cPane.getCurGraphObj() != null) {
          // A point is deleted only if it does not belong to a GPImage or GPText, its coordinate
          // index is not -1, and its contour has more than one point; a contour with a single
          // point falls through to deleting the contour itself.
          if (cPane.getCurGraphObj().getGOState().getSelectedPoint() != null &&
              !(cPane.getCurGraphObj().getGOState().getSelectedPoint().getParent() instanceof GPImage) &&
              !(cPane.getCurGraphObj().getGOState().getSelectedPoint().getParent() instanceof GPText) &&
              cPane.getCurGraphObj().getGOState().getCoordIx() != -1 && cPane.getCurGraphObj().getGOState().getSelectedContour() != null && cPane.getCurGraphObj().getGOState().getSelectedContour().numPoints() > 1) {
            Graph.it().getGen().undoFuncs.deletePoint(cPane.getCurGraphObj(),
                    cPane.getCurGraphObj().getGOState().getSelectedContour(),
                    cPane.getCurGraphObj().getGOState().getSelectedPoint(), -1);
            Graph.it().getPCS().firePropertyChange("6718e9db8b7c9e32", cPane.getMMap(), cPane.getCurGraphObj());
            Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", cPane.getMMap(), cPane.getCurGraphObj());
            cPane.draw(4);
          } else if (cPane.getCurGraphObj().getGOState().getSelectedContour() != null) {
              try {
                Graph.it().getGen().undoFuncs.deleteContour(cPane.getCurGraphObj(),cPane.getCurGraphObj().getGOState().getSelectedContour(), true);
                // The current object is read again after deleteContour, and the first event is
                // skipped when it returns null.
                if (cPane.getCurGraphObj() != null) 
                  Graph.it().getPCS().firePropertyChange("6718e9db8b7c9e32", cPane.getMMap(), cPane.getCurGraphObj());
                Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", cPane.getMMap(), cPane.getCurGraphObj());
                cPane.draw(4);
              } catch (Exception ex) {
                Graph.it().errorMe(ex, "11eac7db26fe64c2", null);
              }
          } else {
            // r[0] is the user's confirmation and r[1] is passed on to deleteSpecificObject; the
            // argument is true when the object's graph id is not negative.
            boolean r[] =  Graph.it().getGen().undoFuncs.areYouSureToDeleteObj(cPane.getMMap().getActiveObject().getGraphId() >= 0);
            if (r[0]) {
              Graph.it().getCancelEditingObjectAction().actionPerformed(null);
              Graph.it().getGen().undoFuncs.deleteSpecificObject(cPane.getMMap().getActiveObject(), r[1], cPane);
              Graph.it().getPCS().firePropertyChange("6bb3ca2422bd1bf4", cPane.getMMap(), cPane.getMMap().getActiveObject());
              cPane.getMMap().clearSelection(true);
            }
          }
        } else {
          JOptionPane.showMessageDialog(cPane, "В существующей реализации невозможно удаление\n" +
                  " объектов в режиме создания/редактирования");
        }
      } else {
        // change enables the action only while the map has an active object, which this branch
        // relies on.
        boolean r[] = Graph.it().getGen().undoFuncs.areYouSureToDeleteObj(cPane.getMMap().getActiveObject().getGraphId() >= 0);
        if (r[0]) {
          ArrayList list = new ArrayList();
          list.add(cPane.getMMap().getActiveObject());
          // The object is taken out of the selection before it is deleted, so the selection no
          // longer lists it.
          cPane.getMMap().removeObjectsFromSelection(list);
          Graph.it().getGen().undoFuncs.deleteSpecificObject(cPane.getMMap().getActiveObject(),r[1],cPane);
          Graph.it().getPCS().firePropertyChange("6bb3ca2422bd1bf4", cPane.getMMap(), cPane.getMMap().getActiveObject());
          cPane.draw(0);
        }
      }
    }
  }


  public void change(GraphEvent ev) {
    if (ev.getId() == "7c67e291da1ba09" ||
        ev.getSig("67fd15e994f49883") ||
        ev.getId() == "1726e363ec67dcb8" || ev.getSig("55e67f83d2d7fa8e")) {
      // Enabled when an active object exists and either its layer allows deletion, its graph id is
      // negative, or a contour or point is selected, and the mode is not 373.
      setIsOn(Graph.it().is(false) && ev.getOld() == Graph.it().getCPane().getMMap() && 
             (Graph.it().getCPane().getMMap().getActiveObject() != null) && 
             (((ClientLayerValue)Graph.it().getCPane().getMMap().getActiveObject().getParent()).canDelete() || 
              Graph.it().getCPane().getMMap().getActiveObject().getGraphId() < 0 || 
              (Graph.it().getCPane().getCurGraphObj() != null && 
               Graph.it().getCPane().getCurGraphObj().getGOState() != null &&
              (Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour() != null || 
               Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedPoint() != null))) &&
               Graph.it().getCPane().getEditingMode() != 373);
    }
  }
}
