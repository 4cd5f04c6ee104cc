/*
 * Redoes the last undone edit in the selected internal frame. The undo manager is taken from a
 * print preview's page model or from a template dialog's report model. If there is no frame, the
 * frame is of another type, or there is nothing to redo, the action disables itself instead of
 * acting.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.PrintDialog;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.ReportTemplateDialog;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.util.Log;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

public class RedoAction extends AbstractAction {

    public void actionPerformed(ActionEvent e) {
        Logger log = Log.getLogger(this);
        JInternalFrame selected = ReportApplet.getInstance().getSelectedFrame();
        if (selected == null) {
            log.log(Level.FINER, "NO ENTRY [redoAction], no selected frame");
            setEnabled(false);
            return;
        }
        log.log(Level.FINER, "ENTRY [redoAction], selected=" + selected.getClass());
        Element window = null;
        if (selected instanceof PrintDialog) {
            PrintDialog pview = (PrintDialog) selected;
            window = pview.getModel();
        } else if (selected instanceof ReportTemplateDialog) {
            ReportTemplateDialog tview = (ReportTemplateDialog) selected;
            window = tview.getReport().getModel();
        } else {
            log.log(Level.FINER, "RETURN [redoAction], no known selected windows");
            setEnabled(false);
            return;
        }
        // hasRedo is checked first, so redo is called only when there is a step to replay.
        if (window.getUndoManager().hasRedo()) {
            window.getUndoManager().redo();
        } else {
            setEnabled(false);
        }
    }
}
