/*
 * Undoes the last change on the model of the selected internal frame. The model is taken directly
 * from a PrintDialog, or from the report of a ReportTemplateDialog. When there is no selected
 * frame, the frame is of another type, or the undo manager has nothing to undo, the action
 * disables itself instead. The first two of those cases are logged at FINER.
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

public class UndoAction extends AbstractAction
{

    public void actionPerformed(ActionEvent event)
    {
        Logger logger = Log.getLogger(this);

        JInternalFrame selectedWindow = ReportApplet.getInstance().getSelectedFrame();

        if (selectedWindow == null)
        {
            logger.log(Level.FINER, "NO ENTRY [undoAction], no selected frame");
            setEnabled(false);
            return;
        }

        logger.log(Level.FINER, "ENTRY [undoAction], selected=" + selectedWindow.getClass());

        Element model;
        if (selectedWindow instanceof PrintDialog)
        {
            model = ((PrintDialog) selectedWindow).getModel();
        }
        else if (selectedWindow instanceof ReportTemplateDialog)
        {
            model = ((ReportTemplateDialog) selectedWindow).getReport().getModel();
        }
        else
        {
            logger.log(Level.FINER, "RETURN [undoAction], no known selected windows");
            setEnabled(false);
            return;
        }

        // The action is disabled only when nothing is left to undo before the call. After a
        // successful undo it stays enabled even if the history is now empty.
        if (model.getUndoManager().hasUndo())
        {
            model.getUndoManager().undo();
        }
        else
        {
            setEnabled(false);
        }
    }
}
