/*
 * Queues a legend pane for the selected graphic pane. The action disables itself when the current
 * element is not a GraphicPaneModel. The view supplies the legend's RGPParams and its starting
 * width and height. The new pane is queued on the graphic pane's selection manager, and its parent
 * is notified with "pfa".
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.report.element.ReportGraphicPanel;

import java.awt.event.ActionEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;

class AddLegendAction extends AbstractAction {

	private EditActions ea;

	AddLegendAction( EditActions ea ) {
		this.ea = ea;
	}

	public void actionPerformed( ActionEvent ae ) {
		ea.getLog().log(Level.FINER, "ENTRY");
		if (!(ea.getElement() instanceof GraphicPaneModel))	{
			ea.getLog().log(Level.FINER, "RETURN, getElement() !instanceof GraphicPaneModel");
			setEnabled(false);
			return;
		}
		ReportGraphicPanel view = ((GraphicPaneModel)ea.getElement()).getView();
		RGPParams rgpp = view.getLegendRGPParams();
		// A null result leaves the action enabled and queues nothing.
		if ( rgpp == null ) {
			// no legend to add
			return;
		}
		GraphicPaneModel mm = new GraphicPaneModel();
		mm.setSourceFromXml(rgpp);
		mm.setWidth(view.getLegendPanelInitWidth());
		mm.setHeight(view.getLegendPanelInitHeight());
		ea.getElement().getPaneSelectionManager().addPaneForAddition(mm);
		ea.getElement().getParent().firePropertyChange("pfa", null, null);
		ea.getLog().log(Level.FINER, "RETURN");
	}

}
