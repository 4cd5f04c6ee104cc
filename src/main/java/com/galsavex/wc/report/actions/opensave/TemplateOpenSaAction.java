/*
 * Opens a report template chosen in a TemplateSaDialog, reusing the dialog while it is still
 * softly reachable. Choosing a user template turns it into a file in the template folder. With no
 * user name, the standard report's XML is read from resources instead. Both paths end in the
 * applet's openTemplate with the selected report id.
 */
package com.galsavex.wc.report.actions.opensave;

import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.element.ReportException;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import javax.swing.AbstractAction;

/**
 * Реализует действие вызова окна загрузки шаблона отчета
 */
public class TemplateOpenSaAction extends AbstractAction {

    /**
     * Soft reference, so the dialog can be reclaimed under memory pressure and is rebuilt on the
     * next use.
     */
    private Reference<TemplateSaDialog> tosd;

    public void actionPerformed(ActionEvent e) {
        TemplateSaDialog d = null;
        if (tosd != null) {
            d = tosd.get();
        }
        if (d == null) {
            d = new TemplateSaDialog(ReportApplet.getInstance().getFrame());
            tosd = new SoftReference<TemplateSaDialog>(d);
        }
        // Open mode with no preset id, so standard report 1 is preselected, the standard list is
        // enabled and there is no automatic pick; cancel ends here.
        if (!d.showOpen(null, false, false)) {
            return;
        }
        Object reportId = d.getReportId();
        String userReport = d.getUserReport();
        File file = null;
        String sXml = null;
        // getUserReport is null when the name field is blank, which showOpen arranges when the
        // default entry at index 0 is chosen.
        if (userReport != null) {
            file = TemplateSaCommons.getFileName(reportId, userReport);
        } else {
            try {
                sXml = TemplateSaCommons.getReportXml(reportId);
            } catch (ReportException e1) {
                // Read errors are reported through the applet's exception dialog.
                ReportApplet.getInstance().getExDialog().work(e1);
            }
        }
        ReportApplet.getInstance().openTemplate(reportId, file, sXml, userReport);
    }
}
