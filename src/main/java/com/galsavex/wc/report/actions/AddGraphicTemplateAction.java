/*
 * Supplies AddPaneAction with a template GraphicPaneModel that has one Object layer set, not
 * loaded from a file. The panel mode and layer source depend on how ReportApplet is running.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.graphicmodel.LayerSourceType;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.ReportMode;
import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.RGPParams;
import com.galsavex.wc.report.element.ReportGraphicPanel;

class AddGraphicTemplateAction extends AddPaneAction {

	AddGraphicTemplateAction(EditActions ea) {
		super(ea);
	}

	protected AbstractPaneModel createPane() {
		GraphicPaneModel mm = new GraphicPaneModel();
		RGPParams rgpParams = new RGPParams();
		rgpParams.state = RGPParams.State.Template;
		RGPParams.GOSet set = rgpParams.createSet();
		// The layer name is the enum constant's name in upper case.
		set.layerName = RGPParams.GOSet.LayerDataType.Object.name().toUpperCase();
		set.dataType = RGPParams.GOSet.LayerDataType.Object;
		set.fromFile = false;
		// StandaloneConstructor mode gives SITE_MODE with a Standalone source; every other mode
		// gives STANDART_MODE with a MetaModel source.
		if ( ReportApplet.getInstance().getMode() == ReportMode.StandaloneConstructor ) {
			mm.setMode(ReportGraphicPanel.SITE_MODE);
			set.layerSourceType = LayerSourceType.Standalone;
		}
		else {
			mm.setMode(ReportGraphicPanel.STANDART_MODE);
			set.layerSourceType = LayerSourceType.MetaModel;
		}
		mm.setSourceFromXml(rgpParams);
		return mm;
	}

}
