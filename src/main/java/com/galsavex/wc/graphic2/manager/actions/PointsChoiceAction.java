/*
 * Switches the move-choice popup button among five choice actions (objects, contours, points,
 * scaling, rotation) and then resets the editing state of the current graphic object. It picks the
 * action by matching the event's action command against each action's Action.NAME. change()
 * recomputes whether this action is enabled from two event signatures, and in one state
 * combination it restores the points choice as the button's default. The popup button and the
 * choice actions are shared through the Graph singleton, so each branch changes what the other
 * choice actions see.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;

import java.awt.event.ActionEvent;

import javax.swing.Action;

public class PointsChoiceAction extends GraphPopupPressedAction{
    
    @Override
    public void action(ActionEvent evt) {
        
        // If the event or its command is null, matching is skipped and the outer else branch makes
        // the points choice the default.
        if(evt != null && evt.getActionCommand() != null){
            if(evt.getActionCommand().equals(Graph.it().getObjectsChoiceAction().getValue(Action.NAME))){
                Graph.it().popupMoveChoiceBtn.setDefaultAction(Graph.it().getObjectsChoiceAction());
                Graph.it().getObjectsChoiceAction().setPressed(true);
                Graph.it().popupMoveChoiceBtn.setSelected(true);
            }else if(evt.getActionCommand().equals(Graph.it().getContoursChoiceAction().getValue(Action.NAME))){
                Graph.it().popupMoveChoiceBtn.setDefaultAction(Graph.it().getContoursChoiceAction());
                Graph.it().getContoursChoiceAction().setPressed(true);
                Graph.it().popupMoveChoiceBtn.setSelected(true);
            }else if(evt.getActionCommand().equals(Graph.it().getPointsChoiceAction().getValue(Action.NAME))){
                // Unlike the objects and contours branches, this branch and the next two do not
                // call setSelected on the popup button.
                Graph.it().popupMoveChoiceBtn.setDefaultAction(Graph.it().getPointsChoiceAction());
                Graph.it().getPointsChoiceAction().setPressed(true);
            }else if(evt.getActionCommand().equals(Graph.it().getScalingChoiceAction().getValue(Action.NAME))){
                Graph.it().popupMoveChoiceBtn.setDefaultAction(Graph.it().getScalingChoiceAction());
                Graph.it().getScalingChoiceAction().setPressed(true);
            }else if(evt.getActionCommand().equals(Graph.it().getRotationChoiceAction().getValue(Action.NAME))){
                Graph.it().popupMoveChoiceBtn.setDefaultAction(Graph.it().getRotationChoiceAction());
                Graph.it().getRotationChoiceAction().setPressed(true);
            }
            // The state reset runs for any non-null command, even one matching none of the five
            // names. It is skipped when there is no current object or the object has no state.
            if(Graph.it().getCPane().getCurGraphObj() != null &&
                    Graph.it().getCPane().getCurGraphObj().getGOState() != null){
                if(evt.getActionCommand().equals(Graph.it().getRotationChoiceAction().getValue(Action.NAME)) ||
                  evt.getActionCommand().equals(Graph.it().getScalingChoiceAction().getValue(Action.NAME))){
                    // rotation and scaling keep the selected contour across the reset
                    GraphicPrimitive tmpp = Graph.it().getCPane().getCurGraphObj().getGOState().getSelectedContour();
                    // The contour is read before clearAll and set again after it, so these three
                    // steps must stay in this order. A null selection is not restored.
                    Graph.it().getCPane().getCurGraphObj().getGOState().clearAll(Graph.it().getCPane().getCurGraphObj());
                    if(tmpp != null){
                        Graph.it().getCPane().getCurGraphObj().getGOState().setSelectedContour(tmpp);
                    }
                }else{
                    Graph.it().getCPane().getCurGraphObj().getGOState().clearAll(Graph.it().getCPane().getCurGraphObj());
                }
            }
        }else{
            Graph.it().popupMoveChoiceBtn.setDefaultAction(Graph.it().getPointsChoiceAction());
            Graph.it().getPointsChoiceAction().setPressed(true);
        }
    }

    @Override
    public void change(GraphEvent evt) {
        // Only these two signatures are handled. The enabled flag needs is(false) and is(true)
        // both true, the event's old value to be the current map by reference, and editing mode
        // 377 or 378.
        if(evt.getSig("4e7cb74a8c4184ab") || evt.getSig("67fd15e994f49883")){
            this.setIsOn(Graph.it().is(false) &&
                         evt.getOld() == Graph.it().getCPane().getMMap() &&
                         Graph.it().is(true) && 
                         (Graph.it().getCPane().getEditingMode() == 377 ||
                          Graph.it().getCPane().getEditingMode() == 378));
            // When is(false) holds but is(true) does not, the popup button's default goes back to
            // the points choice without marking it pressed.
            if(Graph.it().is(false) && Graph.it().is(true) == false){
                Graph.it().popupMoveChoiceBtn.setDefaultAction(Graph.it().getPointsChoiceAction());
            }
        }
    }

}
