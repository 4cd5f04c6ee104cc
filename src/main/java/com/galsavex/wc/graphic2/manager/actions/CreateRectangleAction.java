/*
 * Builds a rectangle on the current object. action asks for the length of the side to lay off, in
 * metres, and passes the parsed value with the object to undoFuncs.makeRectangle before redrawing.
 * change enables it under the same conditions as the parallelogram action, except that the
 * selected contour must have exactly two points.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphicmodel.GraphicObject;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class CreateRectangleAction extends GraphAbstractAction {

  public void action(ActionEvent e) {
    String s = JOptionPane.showInputDialog(Graph.it().frame, "Длина откладываемой стороны (м.)", "Построение прямоугольника",
      JOptionPane.INFORMATION_MESSAGE);
    // side stays null when the dialog is cancelled (s is null) or the text is not a number; for
    // example "12.5" yields 12.5, while "abc" yields null and the method returns without changes.
    Double side = null;
    if (s != null) {
      try {
        side = Double.parseDouble(s);
      } catch (NumberFormatException ee) {
        side = null;
      } 
    }
    if (side == null) {
      return;
    }
    GraphicObject go = Graph.it().getCPane().getCurGraphObj();
    Graph.it().getGen().undoFuncs.makeRectangle(go,side);
    Graph.it().getCPane().draw(3);
  }

  public void change(GraphEvent ev) {
    if (ev.getSig("2aeb8c32761c88fc") ||
        ev.getSig("67fd15e994f49883")) {
      setIsOn(Graph.it().is(false) && ev.getOld() == Graph.it().getCPane().getMMap() &&
              Graph.it().getCPane().getCurGraphObj() != null && 
              Graph.it().getCPane().getCurGraphObj().isEditingNow() && 
              (Graph.it().getCPane().IS_SELECTED_COUNTUR_GPLINESTRING || 
               Graph.it().getCPane().IS_SELECTED_COUNTUR_GPPOINTS) && 
               (Graph.it().getCPane().getEditingMode() == 377 ||
                Graph.it().getCPane().getEditingMode() == 378) && 
                Graph.it().getCPane().getCurGraphObj().getGOState() != null && 
                Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour() != null && 
                Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour().numPoints() == 2);
    }
  }
}
