/*
 * Runs the sections-and-groups dialog on the selected template's report model. If the dialog
 * returns a new model, it is swapped in as one undoable replace step. Undo recording is stopped
 * while the dialog works on the model.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.Report;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.ReportTemplateDialog;
import com.galsavex.wc.report.element.ReportModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.report.element.UndoOp;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SectionsAndGroupsAction extends AbstractAction {
    private SectionsAndGroupsDialog sgd;

    public void actionPerformed(ActionEvent ae) {
        // The cast assumes a template dialog is selected. A null selection passes the cast and
        // disables the action.
        ReportTemplateDialog tview = (ReportTemplateDialog) ReportApplet.getInstance().getSelectedFrame();
        if (tview == null) {
            setEnabled(false);
            return;
        }
        Report report = tview.getReport();
        if (sgd == null) {
            sgd = new SectionsAndGroupsDialog(ReportApplet.getInstance().getFrame());
            sgd.setLocationRelativeTo(sgd.getOwner());
        }
        report.getModel().getUndoManager().stop();
        ReportModel newModel = sgd.work(report.getModel());
        if (newModel != null) {
            newModel.setStyle(Style.DrawMode, Style.DrawModeList.Constructor);
            // The old model's recording is restarted only while the replace operation is added to
            // the new model's manager. It is stopped again before the swap.
            report.getModel().getUndoManager().start();
            newModel.getUndoManager().addOp(new UndoOp(newModel, UndoOp.Code.ReportModelReplace, report.getModel(), newModel));
            report.getModel().getUndoManager().stop();
            report.setModel(newModel);
        }

        // This runs for both outcomes. After a swap, report.getModel() returns the new model, so
        // recording resumes on that model.
        report.getModel().getUndoManager().start();

    }
}
