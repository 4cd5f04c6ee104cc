/*
 * Lets the user add a point next to the selected end point of the contour being edited, at a
 * distance and angle typed into a dialog. action() reads the dialog and computes the point from
 * the base point. It then rounds the point with the layer's getPat() value, inserts it, records it
 * for undo, selects it and redraws. change() enables the action only while the selected point is
 * the first or last point of the contour.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.visual.PlacePointDialog;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.util.Math2;

import java.awt.event.ActionEvent;

public class ShowPlacePointDialogAction extends GraphAbstractAction {
  /**
   * Created on the first call; every later call shows this same dialog instance.
   */
  private PlacePointDialog dialog;

  public void action(ActionEvent e) {
    GraphicPanel pane = Graph.it().getCPane();

    if(dialog == null)
      dialog = new PlacePointDialog(Graph.it().frame);

    // A false result from work() skips everything below, including the change event and the
    // redraw.
    boolean b = dialog.work();

    if(b) {
      double dist = dialog.getDistance();
      GraphicObject g = pane.getCurGraphObj();
      Coordinate basePoint = g.getGOState().getSelectedPoint();
      boolean polar = dialog.isPolar();
      double angle = dialog.getAngle();
      Coordinate newPoint = null;

      try {
         // With a zero distance nothing is inserted, but the change event and redraw below still
         // run.
         if(dist != 0) {
            // True when the base point is the contour's first point. This decides which neighbour
            // gives the polar reference direction, and its negation is passed to insertPoint.
            boolean extrude = g.getGOState().getSelectedContour().getPoint(0).equals(basePoint);
            // Angles follow calculateAngle's atan2(dx, dy) form: zero points along +Y and the
            // angle grows toward +X. In polar mode the typed angle turns the direction toward
            // point 1 (first point) or point numPoints-2 (last point). Otherwise it is measured
            // from +X counterclockwise, so angle 0 gives shiftAngle π/2.
            double shiftAngle = polar ? -angle + calculateAngle(basePoint, g.getGOState().getSelectedContour().getPoint(extrude ? 1 : g.getGOState().getSelectedContour().numPoints() - 2)) : -angle + Math.PI / 2;

            // Example: base (10, 20), distance 5, Cartesian angle 0 gives shiftAngle π/2, so sin 1
            // and cos 0 give the point (15, 20).
            newPoint = CoordinateFactory.newAdvancedCoordinate(basePoint.getX() + dist * Math.sin(shiftAngle), basePoint.getY() + dist * Math.cos(shiftAngle));
            ClientLayerValue layer = (ClientLayerValue)g.getParent();

            // Without a parent layer the computed coordinates are kept unrounded.
            if(layer != null && newPoint != null)
               newPoint.setXY(Math2.round(newPoint.getX(), layer.getPat()), Math2.round(newPoint.getY(), layer.getPat()));

            g.getGOState().getSelectedContour().insertPoint(basePoint, newPoint, !extrude);
            Graph.it().getGen().undoFuncs.placePoint(g, newPoint);
            g.getGOState().setSelectedPoint(newPoint);
            g.recalculateBound();
         }
      } catch(GraphicException ge) {
         // A GraphicException from any step above is reported, and control still reaches the event
         // and redraw below.
         Graph.it().errorMe(ge, "1e3e044e09c6904d", null);
      }

      Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e", pane.getMMap(), g);
      pane.draw(4);
   }
  }

  public void change(GraphEvent p) {
     if(p.getSig("168eff6584df542")) {
        // Requires is(false), a current object, editing mode 377 or 378, a line-string or points
        // contour with HAS_ONE_POINT set, and a selected point equal to the contour's first or
        // last point. Short-circuiting stops at the null checks, so later calls never see a
        // missing object or point.
        setIsOn(Graph.it().is(false) && Graph.it().getCPane().getCurGraphObj() != null &&
              (Graph.it().getCPane().getEditingMode() == 377 || Graph.it().getCPane().getEditingMode() == 378) &&
              (Graph.it().getCPane().IS_SELECTED_COUNTUR_GPLINESTRING || Graph.it().getCPane().IS_SELECTED_COUNTUR_GPPOINTS) && Graph.it().getCPane().HAS_ONE_POINT &&
              Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedPoint() != null && (
                 Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedPoint().equals(Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour().getPoint(0)) ||
                 Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedPoint().equals(Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour().getPoint(Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour().numPoints() - 1))));
      }
   }

  /**
   * Example: from (0, 0) to (1, 0) this returns π/2, and to (0, 1) it returns 0.
   */
  public double calculateAngle(Coordinate point, Coordinate pointInLineToUse) {
    double x = point.getX();
    double y = point.getY();

    return Math.atan2(pointInLineToUse.getX() - x, pointInLineToUse.getY() - y);
  }
}
