/*
 * Reopens raster computation for the current graphic object. change() enables the action only
 * while is(true) holds and the current object's state has a raster calculator. action() deletes
 * the selected contour, opens the raster dialog with the image at the state's set image path and
 * its two point sets, and switches to editing mode 373. It then clears the state, resets the
 * bounds, recaches the object and redraws.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.ImageReader;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

public class RecalculateRasterAction extends GraphAbstractAction{

    @Override
    public void change(GraphEvent evt) {
        if(Graph.it().is(true) && Graph.it().getCPane().getCurGraphObj() != null &&
                  Graph.it().getCPane().getCurGraphObj().getGOState() != null &&
                  Graph.it().getCPane().getCurGraphObj().getGOState().getRasterCalculator() != null){
            // setIsOn is called only when the value actually changes, in both branches.
            if(this.getIsOn() == false){
                this.setIsOn(true);
            }
        }else{
            if(this.getIsOn() == true){
                this.setIsOn(false);
            }
        }        
    }

    @Override
    public void action(ActionEvent evt) {
        GraphicPanel gp = Graph.it().getCPane();
        // Assumes change() enabled the action only for a current object that has state.
        GraphicObject gObj = gp.getCurGraphObj();
        try{
            
            gObj.delContour(gObj.getGOState().getSelectedContour());
            
            Graph.it().openRasterCompDialog(Graph.it().getCPane(), new ImageReader(false).getImage(null, gObj.getGOState().getSetImagePath(), true), 
                    gObj.getGOState().getSetImagePath(), (ArrayList)gObj.getGOState().getSetOne(), (ArrayList)gObj.getGOState().getSetTwo());
            if(Graph.it().getCPane().getEditingMode() != 373){
                Graph.it().getCPane().setEditingMode(373);
            }
            
        }catch(Exception e){
            Graph.it().errorMe(e, "5f79679399cf65e3", null);
        }
        
        // These cleanup steps sit after the try, so they run whether or not the dialog step threw.
        gObj.getGOState().clearAll(gObj);
        
        gObj.resetBound();

        gp.getMMap().changeObjectInCache(gObj, ((ClientLayerValue)gObj.getParent()).getId(), true);
        
        gp.draw(3);
        
    }

}
