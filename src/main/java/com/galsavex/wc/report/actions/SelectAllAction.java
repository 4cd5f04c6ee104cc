/*
 * Selects every pane in the report shown by the selected internal frame: a PrintDialog gives its
 * model directly, and a ReportTemplateDialog gives it through its report. With no selected frame,
 * or a frame of any other type, the action logs the reason at FINER and disables itself.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.PrintDialog;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.ReportTemplateDialog;
import com.galsavex.wc.util.Log;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

public class SelectAllAction extends AbstractAction {
	public void actionPerformed(ActionEvent ae) {
		Logger log = Log.getLogger(this);
		JInternalFrame f = ReportApplet.getInstance().getSelectedFrame();
		if (f==null) {
			log.log(Level.FINER, "NO ENTRY [selectAllAction], no selected frame");
			this.setEnabled(false);
			return;
		}
		log.log(Level.FINER, "ENTRY [selectAllAction], selected="+f.getClass());
		if (f instanceof PrintDialog) {
			PrintDialog pd = (PrintDialog) f;
			pd.getModel().selectAllPanes();
			return;
		} else
		if (f instanceof ReportTemplateDialog) {
			ReportTemplateDialog rtd = (ReportTemplateDialog) f;
			rtd.getReport().getModel().selectAllPanes();
			return;
		}
		log.log(Level.FINER, "RETURN [selectAllAction], no known selected windows");
		this.setEnabled(false);
	}
}
