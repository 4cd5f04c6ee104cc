package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.Paragraph;
import com.galsavex.wc.report.element.TextPaneModel;

/**
 * Supplies AddPaneAction with a TextPaneModel that already holds one empty Paragraph, so the text
 * pane starts with a paragraph.
 */
class AddTextPaneAction extends AddPaneAction {

	AddTextPaneAction(EditActions ea) {
		super(ea);
	}

	protected AbstractPaneModel createPane() {
		TextPaneModel tpm = new TextPaneModel();
		tpm.addElement(new Paragraph());
		return tpm;
	}

}
