/*
 * Cuts the selected contour of the edited object at its selected point. action reads the contour
 * and point, clears the object's edit state, builds the replacement contour or contours by type,
 * and hands the old and new ones to undoFuncs.swapContours. It then recalculates bounds, holes and
 * coordinate numbers and redraws. change enables the action only for a selected line string, point
 * set or polygon in mode 377 or 378, with HAS_THREE_POINTS set and a selected point.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphicmodel.ContourTransformer;
import com.galsavex.wc.graphicmodel.GPLineString;
import com.galsavex.wc.graphicmodel.GPPoints;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.GraphicUtils;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.awt.event.ActionEvent;

public class CutCoordinateAction extends GraphAbstractAction {

  public void action(ActionEvent e) {
    GraphicPanel cPane = Graph.it().getCPane();
    GraphicObject go = Graph.it().getCPane().getCurGraphObj();
    // Contour and point are captured before clearAll is called on the object's state.
    GraphicPrimitive cont = cPane.getCurGraphObj().getGOState().getSelectedContour();
    Coordinate point = cPane.getCurGraphObj().getGOState().getSelectedPoint();
    go.getGOState().clearAll(go);
    // The instanceof checks run in this order, and the first match picks the branch.
    if (cont instanceof GPPoints) {
      int cut = ((GPPoints)cont).getPointIndex(point);
      GPPoints cont1 = new GPPoints();
      GPPoints cont2 = new GPPoints();
      // Points before cut go to cont1 and the rest to cont2, and a copy of the cut point also ends
      // cont1, so both halves share it; for example, five points cut at 2 give cont1 = p0,p1,p2
      // and cont2 = p2,p3,p4.
      for (int i=0;i<cont.numPoints();i++) {
        Coordinate pnt = cont.getPoint(i).clone();
        if (i < cut) cont1.addPoint(pnt);
        else cont2.addPoint(pnt);
        if (i == cut) cont1.addPoint(pnt.clone());
      }
      Graph.it().getGen().undoFuncs.swapContours(cPane.getCurGraphObj(), cont, cont1, cont2, true);
    } else if (cont instanceof GPPolygon) {
      int np = cont.numPoints();
      int cut = ((GPPolygon)cont).getPointIndex(point);
      Coordinate cp = point.clone();
      GPPolygon n2 = (GPPolygon) cont.clone();
      // A polygon is opened into one line rather than split. The copy is rotated by np - cut
      // positions (6 points cut at 2 rotate by 4), turned into a GPLineString, and a copy of the
      // cut point is appended so the line ends there.
      n2.rotatePoints(np - cut);
      GPLineString cont1 = (GPLineString) ContourTransformer.toGPLineString(n2, Graph.it().frame, 0);
      cont1.addPoint(cp);
      Graph.it().getGen().undoFuncs.swapContours(cPane.getCurGraphObj(), cont, cont1, null, true);
    } else if (cont instanceof GPLineString) {
      int cut = ((GPLineString)cont).getPointIndex(point);
      GPLineString cont1 = new GPLineString();
      GPLineString cont2 = new GPLineString();
      for (int i=0;i<cont.numPoints();i++) {
        Coordinate pnt = cont.getPoint(i).clone();
        if (i < cut) cont1.addPoint(pnt);
        else cont2.addPoint(pnt);
        if (i == cut) cont1.addPoint(pnt.clone());
      }
      Graph.it().getGen().undoFuncs.swapContours(cPane.getCurGraphObj(), cont, cont1, cont2, true);
    }
    cPane.getCurGraphObj().recalculateBound();
    GraphicObject.setHoles(cPane.getCurGraphObj(), true);
    GraphicUtils.calculateCoordNums(null, cPane.getCurGraphObj(), 1, true);
    cPane.draw(3);
  }


  public void change(GraphEvent ev) {
    if (ev.getSig("1f62a0c7894d5279")) {
      setIsOn(Graph.it().is(false) && 
              Graph.it().getCPane().getCurGraphObj() != null && 
              (Graph.it().getCPane().IS_SELECTED_COUNTUR_GPLINESTRING || 
               Graph.it().getCPane().IS_SELECTED_COUNTUR_GPPOINTS || 
               Graph.it().getCPane().IS_SELECTED_COUNTUR_GPPOLYGON) && 
               (Graph.it().getCPane().getEditingMode() == 377 ||
                Graph.it().getCPane().getEditingMode() == 378) && 
                Graph.it().getCPane().HAS_THREE_POINTS && 
                Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedPoint() != null &&
                (Graph.it().getCPane().IS_SELECTED_COUNTUR_GPPOLYGON || !((Object) Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedPoint()).equals(Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour().getPoint(0))) &&
                (Graph.it().getCPane().IS_SELECTED_COUNTUR_GPPOLYGON || !((Object) Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedPoint()).equals(Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour().getPoint(Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour().numPoints() - 1))));
    }
  }
}
