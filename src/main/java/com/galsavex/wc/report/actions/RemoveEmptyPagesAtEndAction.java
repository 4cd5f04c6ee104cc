/*
 * Removes trailing empty pages from the page model of the selected print preview. Any other
 * selected frame disables the action.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.PrintDialog;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.element.PrintPageModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

public class RemoveEmptyPagesAtEndAction extends AbstractAction {

    public void actionPerformed(ActionEvent ae) {
        JInternalFrame selected = ReportApplet.getInstance().getSelectedFrame();
        // A null selection also fails this instanceof test, so no separate null check is needed.
        if (selected instanceof PrintDialog) {
            PrintDialog pview = (PrintDialog) selected;
            PrintPageModel model = pview.getModel();

            model.removeEmptyPagesAtEnd();
        } else {
            setEnabled(false);
        }
    }
}
