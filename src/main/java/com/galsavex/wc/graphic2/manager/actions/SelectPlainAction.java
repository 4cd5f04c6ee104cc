/*
 * Switches the current graphic panel to plain selection mode and keeps the popup select button,
 * cursor and radius label in step with it; change() enables or disables this action and the three
 * select actions together on a graph event.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphCursor;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;

import java.awt.event.ActionEvent;

import javax.swing.Action;

@SuppressWarnings("serial")
public class SelectPlainAction extends GraphPopupPressedAction {

	public void action(ActionEvent e) {
		if(!Graph.it().is(false)) return;		
		GraphicPanel cp = Graph.it().getCPane();
		// Reduces to id(1) false, id(2) false and id(3) true: for example false, false, true gives
		// true, while id(1) true gives false whatever the other two are.
		boolean canSelect = !(Graph.it().id(1) ^ Graph.it().id(2)) & Graph.it().id(3) & !Graph.it().id(1); 
		// Already in plain mode 0 with selection possible, so there is nothing to do.
		if(canSelect && cp.getSelectingMode()==0) return;
		if(Graph.it().showChangeModeWarning()) return;
		
		cp.setCursor(GraphCursor.getDefaultCursor());
		if(e!=null && e.getActionCommand()!=null) {
			cp.measurementByArea.completeMeasure();
			cp.measurementByCircle.completeMeasure();
			// The command picks, in this order, which select action becomes the popup button's
			// default.
			if(e.getActionCommand().equals(Graph.it().getSelectByAreaAction().getValue(Action.NAME)))
				Graph.it().popupSelectBtn.setDefaultAction(Graph.it().getSelectByAreaAction());
			else if(e.getActionCommand().equals(Graph.it().getSelectByCircleAction().getValue(Action.NAME)))
				Graph.it().popupSelectBtn.setDefaultAction(Graph.it().getSelectByCircleAction());
			else if(e.getActionCommand().equals(Graph.it().getSelectByDialogAction().getValue(Action.NAME)))
				Graph.it().popupSelectBtn.setDefaultAction(Graph.it().getSelectByDialogAction());
			else if(e.getActionCommand().equals(this.getValue(Action.NAME))){
				// Picking this action itself unpresses the dialog action's group and resets the
				// mode to 0.
				Graph.it().getSelectByDialogAction().unPressAll();
				cp.setSelectingMode(0);
				Graph.it().popupSelectBtn.setDefaultAction(this);
			}
		} 
		cp.setCursor(GraphCursor.getDefaultCursor());
		if(Graph.it().isCPane(cp)) {
			// Uses canSelect as it was computed before any mode change above.
			if(!canSelect){
				Graph.it().getPCS().firePropertyChange("5ee29288a0ac189e",cp.getMMap(),cp);
				cp.getPainter().postEditDraw = true;					
			}
		}
		// the radius indicator is shown only for circle selection
		cp.getMyWCInternalFrame().statusComponents.getLblRadiusComponentStatusComponent().setVisible(canSelect  && (cp.getSelectingMode() == 370));
	}

	@Override
	public void change(GraphEvent e) {
		if(e.getSig("109b24a9fc42d7d8"))
		{
			boolean on = Graph.it().is(false);
			setIsOn(on);
			Graph.it().getSelectByAreaAction().setEnabled(on);
			Graph.it().getSelectByCircleAction().setEnabled(on);
			Graph.it().getSelectByDialogAction().setEnabled(on);
			// Same rule as in action(); here it sets the switched state.
			boolean canSelect = !(Graph.it().id(1) ^ Graph.it().id(2)) & Graph.it().id(3) & !Graph.it().id(1);
			setIsSwitched(canSelect);
			if(!canSelect) Graph.it().getSelectByAreaAction().getActionGroup().unPressAll();
		}
	}

}
