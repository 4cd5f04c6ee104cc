/*
 * Lets the user type new coordinates for the selected point of the current graphic object in a
 * ReplacePointDialog. On a true result it records an undo step, writes the new X and Y, rounds
 * them with the parent layer's getPat() value, redraws, and fires two property changes. change()
 * enables the action only for a selected point of one of four contour kinds in editing mode 377 or
 * 378, which action() needs because it reads the point directly.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.visual.ReplacePointDialog;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.util.Math2;

import java.awt.event.ActionEvent;

public class ReplaceCoordinateAction extends GraphAbstractAction{
    
    /**
     * Created on first use and reused for every later invocation.
     */
    private ReplacePointDialog dialog;
    
    @Override
    public void action(ActionEvent evt) {
        GraphicPanel gp = Graph.it().getCPane();
        if(dialog == null) dialog = new ReplacePointDialog(Graph.it().frame);
    
        Coordinate coord = gp.getCurGraphObj().getGOState().getSelectedPoint();
        // Only a true result from work applies the change. The dialog is filled with the point's
        // current X and Y.
        if(dialog.work(coord.getX(), coord.getY())){
            // The selected point is read again after the dialog closes, and that object is the one
            // modified.
            coord = gp.getCurGraphObj().getGOState().getSelectedPoint();
            // The undo step is recorded before the point is changed, so the old pair is the
            // current X and Y and the new pair is the dialog values.
            Graph.it().getGen().undoFuncs.movePoint(gp.getCurGraphObj(), gp.getCurGraphObj().getGOState().getSelectedContour(), coord, (new double[]{coord.getX(),coord.getY()}), (new double[]{dialog.getCoordX(), dialog.getCoordY()}));
            coord.setX(dialog.getCoordX());
            coord.setY(dialog.getCoordY());
            ClientLayerValue clv = (ClientLayerValue)gp.getCurGraphObj().getParent();
            if (clv != null && coord != null){
                // Rounding happens after the raw values are set, so the undo record holds the
                // unrounded dialog values while the point ends up rounded.
                coord.setXY(Math2.round(coord.getX(), clv.getPat()), Math2.round(coord.getY(), clv.getPat()));
            }
            gp.draw(3);
            // Both events carry the object's grandparent as the old value and the object itself as
            // the new value.
            Graph.it().getPCS().firePropertyChange("61ffc64d5e8f8d8e",
                   gp.getCurGraphObj().getParent().getParent(), gp.getCurGraphObj());
            
            Graph.it().getPCS().firePropertyChange("6718e9db8b7c9e32",
                    gp.getCurGraphObj().getParent().getParent(), gp.getCurGraphObj());
        }
    }

    @Override
    public void change(GraphEvent evt) {
        if(evt.getSig("2f4c30794546cd31")){
            setIsOn(Graph.it().is(false) && Graph.it().getCPane().getCurGraphObj() != null &&
                    (Graph.it().getCPane().IS_SELECTED_COUNTUR_GPPOLYGON ||
                    Graph.it().getCPane().IS_SELECTED_COUNTUR_GPLINESTRING ||
                    Graph.it().getCPane().IS_SELECTED_COUNTUR_GPPOINTS ||
                    Graph.it().getCPane().IS_SELECTED_COUNTUR_GPIMAGE) &&
                    (Graph.it().getCPane().getEditingMode() == 377 ||
                    Graph.it().getCPane().getEditingMode() == 378) &&
                    Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedPoint() != null);
        }
    }
    
}
