/*
 * Applies the scale chosen in an EditableMenu to the report window currently selected in the
 * applet, and stores it as the saved scale option. A single shared instance serves every caller.
 * The listener takes the model from a PrintDialog or ReportTemplateDialog and compares its view
 * scale with the menu value. Only when the two differ does it set the style and save the option.
 */
package com.galsavex.wc.report;

import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.swing.EditableMenu;
import com.galsavex.wc.util.Log;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JInternalFrame;

class ScaleChangeActionListener implements ActionListener {
	
	private static final ScaleChangeActionListener instance = new ScaleChangeActionListener();

	private ScaleChangeActionListener() {
	}

	public static ActionListener getInstance() {
		return instance;
	}

	public void actionPerformed(ActionEvent e) {
		Logger log = Log.getLogger();
		JInternalFrame d = ReportApplet.getInstance().getSelectedFrame();
		if (d == null) {
			log.log(Level.FINER, "NO ENTRY, no selected frame");
			return;
		}
		log.log(Level.FINER, "ENTRY, selected=" + d.getClass());
		
		Element template;
		if (d instanceof PrintDialog) {
			template = ((PrintDialog) d).getModel();
		} else if (d instanceof ReportTemplateDialog) {
			template = ((ReportTemplateDialog) d).getReport().getModel();
		} else {
			log.log(Level.FINER, "RETURN, no known selected windows");
			return;
		}
		
		Double currentScale = (Double) template.getStyle(Style.ReportViewScale);
		// The event source must be an EditableMenu holding a Number, or these casts throw.
		EditableMenu menu = (EditableMenu) e.getSource();
		Double newScale = new Double(((Number) menu.getValue()).doubleValue());
		// If the value is unchanged, nothing is set or saved.
		if (!currentScale.equals(newScale)) {
			// The style is set while the template's undo manager is stopped, and the manager is
			// started again afterwards.
			template.getUndoManager().stop();
			template.setStyle(Style.ReportViewScale, newScale);
			template.getUndoManager().start();
			// Stores the new scale in the applet options and saves them.
			ReportApplet.getInstance().options.scale = newScale;
			ReportApplet.getInstance().options.save();
		}
		
		log.log(Level.FINER, "RETURN");
	}

}
