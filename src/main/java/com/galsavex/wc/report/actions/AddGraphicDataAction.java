/*
 * Supplies AddPaneAction with a new GraphicPaneModel whose source is an RGPParams set to the Data
 * state and otherwise left at its defaults.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.RGPParams;

class AddGraphicDataAction extends AddPaneAction {

	AddGraphicDataAction(EditActions ea) {
		super(ea);
	}

	protected AbstractPaneModel createPane() {
		GraphicPaneModel mm = new GraphicPaneModel();
		RGPParams rgpParams = new RGPParams();
		rgpParams.state = RGPParams.State.Data;
		mm.setSourceFromXml(rgpParams);
		return mm;
	}

}
