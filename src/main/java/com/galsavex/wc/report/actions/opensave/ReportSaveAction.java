/*
 * Saves the report in the selected print frame back to its own file, or hands the event to the
 * injected save-as action when the report has no file yet. When no frame is selected, the action
 * disables itself instead. An existing read-only file stops the save with an information message.
 */
package com.galsavex.wc.report.actions.opensave;

import com.galsavex.wc.report.PrintDialog;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.element.PrintPageModel;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.util.Log;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Действие сохранения отчета в его файл
 * (если файла нет, вызывается "Сохранить как...")
 */
public class ReportSaveAction extends AbstractAction {
    /**
     * Receives the same event when the model has no file, so its dialog and checks apply.
     */
    private Action reportSaveAsAction;
    public ReportSaveAction(Action reportSaveAsAction) {
        this.reportSaveAsAction = reportSaveAsAction;
    }

    public void actionPerformed(ActionEvent e) {
        Logger l = Log.getLogger(this);
        l.log(Level.FINER, "ENTRY [reportSaveAction]");
        PrintDialog d = (PrintDialog)ReportApplet.getInstance().getSelectedFrame();
        if (d == null) {
            // No selected frame: disable this action and do nothing.
            setEnabled(false);
            return;
        }
        PrintPageModel model = d.getModel();
        if (model.getFile() != null) {
            // A file that does not exist yet passes this check and goes on to save.
            if (model.getFile().exists() && !model.getFile().canWrite()) {
                JOptionPane.showMessageDialog(ReportApplet.getInstance().getFrame(),
                    ReportApplet.getInstance().options.resources.getString("menu.report.save.readonly.dsc"),
                    ReportApplet.getInstance().options.resources.getString("menu.report.save.readonly.cap"),
                    JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            try {
                // Passes null, unlike the save-as path, which passes the chosen file.
                d.save(null);
            } catch (ReportException re) {
                // Save errors go to the applet's exception dialog instead of propagating.
                ReportApplet.getInstance().getExDialog().work(re);
            }
        } else {
            reportSaveAsAction.actionPerformed(e);
        }
        l.log(Level.FINER, "RETURN [reportSaveAsAction]");
    }
}
