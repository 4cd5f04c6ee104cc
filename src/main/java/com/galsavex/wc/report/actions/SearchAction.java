/*
 * Opens the search-and-replace dialog on the selected frame when that frame is a search target.
 * Otherwise, or with no frame, the action disables itself.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.SnrDialog;
import com.galsavex.wc.report.element.snr.SnrTarget;
import com.galsavex.wc.util.Log;

import java.awt.event.ActionEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

public class SearchAction extends AbstractAction {
    /**
     * Created on first use and then reused, so every later call shows the same dialog instance.
     */
    private SnrDialog snrDialog;
    public void actionPerformed(ActionEvent e) {
        Logger log = Log.getLogger(this);
        JInternalFrame selected = ReportApplet.getInstance().getSelectedFrame();
        if (selected == null) {
            log.log(Level.FINER, "NO ENTRY [searchAction], no selected frame");
            setEnabled(false);
            return;
        }
        log.log(Level.FINER, "ENTRY [searchAction], selected=" + selected.getClass());
        if (selected instanceof SnrTarget) {
            if (null == snrDialog) {
                snrDialog = new SnrDialog(ReportApplet.getInstance().getFrame());
            }
            // The target is set before showing, because the reused dialog may still point at the
            // frame from an earlier search.
            snrDialog.setTarget((SnrTarget) selected);
            snrDialog.setVisible(true);
        } else {
            setEnabled(false);
        }
    }
}
