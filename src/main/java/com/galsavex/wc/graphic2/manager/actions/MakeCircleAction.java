/*
 * Adds a polygon contour to the current graphic object, with its vertices spaced evenly on a
 * circle around the object's selected point. The dialog is built once and reused on later runs.
 * Points are added only when the dialog's work() returns true and the radius is positive. The
 * contour is registered through the undo functions before it is filled, and then the object's
 * bounds are recalculated. change enables the action only while a contour is selected, a point is
 * picked and the editing mode is 377 or 378.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.visual.MakeCircleDialog;
import com.galsavex.wc.graphicmodel.GPPolygon;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.util.format.DoubleFormat;

import java.awt.event.ActionEvent;
import java.text.NumberFormat;

public class MakeCircleAction extends GraphAbstractAction
{
  private MakeCircleDialog dialog = null;
  
  public void action(ActionEvent actionEvent)
  {
    if (this.dialog == null) {
      this.dialog = new MakeCircleDialog(Graph.it().frame);
    }
    // The pane's format is cloned so that turning off grouping here leaves the pane's own format
    // unchanged.
    NumberFormat nf = (NumberFormat)Graph.it().getCPane().getTheFormat(true).clone();
    nf.setGroupingUsed(false);
    this.dialog.numberFormatter.setFormat(new DoubleFormat(nf));
    
    // Each run resets the radius to 20, so a value typed in an earlier run is not offered again.
    this.dialog.radiusField.setRealValue(new Double(20.0D));
    if ((this.dialog.work()) && (((Number)this.dialog.radiusField.getValue()).doubleValue() > 0.0D))
    {
      GraphicObject curObj = Graph.it().getCPane().getCurGraphObj();
      Coordinate cent = curObj.getGOState().getSelectedPoint();
      
      double cx = cent.getX();
      double cy = cent.getY();
      double radius = ((Number)this.dialog.radiusField.getValue()).doubleValue();
      
      GraphicPrimitive contour = new GPPolygon();
      Graph.it().getGen().undoFuncs.addContour(curObj, contour);
      
      double PIx2 = 6.283185307179586D;
      

      // The angle step is a full turn divided by the spinner's point count. With 4 points the step
      // is about 1.5708, so the vertices sit at 0, π/2, π and 3π/2.
      double per = PIx2 / ((Integer)this.dialog.numPointsSpinner.getValue()).intValue();
      // Sine drives x and cosine drives y, so the first vertex, at angle 0, lands at (cx, cy +
      // radius).
      for (double angle = 0.0D; angle < PIx2; angle += per) {
        contour.addPoint(CoordinateFactory.newAdvancedCoordinate(cx + radius * Math.sin(angle), cy + radius * Math.cos(
          angle)));
      }
      Graph.it().getCPane().getCurGraphObj().recalculateBound();
      Graph.it().getCPane().draw(3);
    }
  }
  
  public void change(GraphEvent evt)
  {
    if ((evt.getSig("33534edb7db626a3")) || (evt.getSig("67fd15e994f49883")))
    {
      setIsOn((Graph.it().is(false)) && (evt.getOld() == Graph.it().getCPane().getMMap()) && (Graph.it().getCPane().getCurGraphObj() != null) && (Graph.it().getCPane().getCurGraphObj().isEditingNow()) && (Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedPoint() != null) && ((Graph.it().getCPane().IS_SELECTED_COUNTUR_GPLINESTRING) || (Graph.it().getCPane().IS_SELECTED_COUNTUR_GPPOINTS) || (Graph.it().getCPane().IS_SELECTED_COUNTUR_GPPOLYGON)) && ((Graph.it().getCPane().getEditingMode() == 377) || (Graph.it().getCPane().getEditingMode() == 378)));
    }
  }
}
