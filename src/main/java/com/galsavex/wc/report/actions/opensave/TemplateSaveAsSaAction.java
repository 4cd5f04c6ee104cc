/*
 * Saves the report in the selected template frame as a user template, chosen through a
 * TemplateSaDialog in save mode. The standard report id picked there and the cleaned user name
 * together give the file in the template folder. If another open template frame already holds the
 * same id and file, the save is blocked. Otherwise the report's id, file and name and the frame
 * title are updated, and the model is written as a template by XMLParser; the undo manager is
 * marked saved only after the write succeeds.
 */
package com.galsavex.wc.report.actions.opensave;

import com.galsavex.wc.report.Report;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.ReportTemplateDialog;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.report.element.XMLParser;
import com.galsavex.wc.util.FileUtil;
import com.galsavex.wc.util.Log;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

/**
 * Реализует действие вызова окна выгрузки шаблона отчета
 */
public class TemplateSaveAsSaAction extends AbstractAction {

    /**
     * Soft reference, so the dialog may be reclaimed and then rebuilt on a later call.
     */
    private Reference<TemplateSaDialog> tosd;

    public void actionPerformed(ActionEvent e) {
        Logger l = Log.getLogger(this);
        l.log(Level.FINER, "ENTRY");
        ReportTemplateDialog d = (ReportTemplateDialog) ReportApplet.getInstance().getSelectedFrame();
        if (d == null) {
            // No selected frame: disable the action and return.
            setEnabled(false);
            return;
        }
        Report rep = d.getReport();
        TemplateSaDialog dlg = null;
        if (tosd != null) {
            dlg = tosd.get();
        }
        if (dlg == null) {
            dlg = new TemplateSaDialog(ReportApplet.getInstance().getFrame());
            tosd = new SoftReference<TemplateSaDialog>(dlg);
        }
        // Preselects the report's id and prefills its name; the standard list stays enabled, so a
        // different report id can be chosen.
        if (!dlg.showSave(rep.getReportId(), rep.getReportName(), false)) {
            return;
        }
        Object selReportId = dlg.getReportId();
        // Bad characters are removed from the typed name, which becomes both part of the file name
        // and the report's new name; for example, id 2 and name X give "2 X.lrt" in the template
        // folder.
        String userReport = FileUtil.replaceBadCharacters(dlg.getUserReport(), "");
        File file = TemplateSaCommons.getFileName(selReportId, userReport);
        JInternalFrame[] allFrames = ReportApplet.getInstance().getAllFrames();
        // Skips this frame and any frame that is not a template frame; isTheSame decides a clash
        // from the id and the file.
        for (int i = 0; i < allFrames.length; i++) {
            if (allFrames[i].equals(d)) { // это мы
                continue;
            }
            if (!(allFrames[i] instanceof ReportTemplateDialog)) {
                continue;
            }
            Report testRep = ((ReportTemplateDialog) allFrames[i]).getReport();
            if (testRep.isTheSame(selReportId, file)) {
                JOptionPane.showMessageDialog(ReportApplet.getInstance().getFrame(),
                    ReportApplet.getInstance().options.resources.getString("menu.report.save.opened.dsc"),
                    ReportApplet.getInstance().options.resources.getString("menu.report.save.opened.cap"),
                    JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        // The report is pointed at the new id, file and name before writing, and saved() below
        // runs only when writeTemplate succeeds.
        rep.setReportId(selReportId);
        rep.setReportFile(file);
        rep.setReportName(userReport);
        d.setTitle(rep.getReportName());
        try {
            XMLParser parser = new XMLParser();
            parser.writeTemplate(rep.getModel(), file);
        } catch (ReportException e1) {
            ReportApplet.getInstance().getExDialog().work(e1);
            return;
        }
        rep.getModel().getUndoManager().saved();
        l.log(Level.FINER, "RETURN");
    }
}
