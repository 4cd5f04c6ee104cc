/*
 * Shows the attachment list of the currently selected record by fetching it from the remote XFiles
 * service for the record's bank, table and primary key and passing it to XFilesDialog.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.kernel.xfiles.XFilesInterface;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.xfiles.XFilesDialog;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

public class XFilesDialogAction extends AbstractAction {
    public XFilesDialogAction() {
    }

    /**
     * Does nothing without a current record; failures in getting the service, listing or showing
     * the dialog go to showError, and the finally block closes the handle even if getXFilesRemote
     * failed and xfi is still null.
     */
    public void actionPerformed(ActionEvent e) {
        FactInternalFacade currentInternalFacade = Kernel.getInstance()
                .getCurrentInternalFacade();
        if (currentInternalFacade == null)
            return;
        Object currentPkValue = currentInternalFacade.getCurrentPkValue();
        if (currentPkValue == null)
            return;
        Object bankId = currentInternalFacade.getBankId();
        Integer tableId = currentInternalFacade.getFactDscr().getTableId();
        XFilesInterface xfi = null;
        try {
            xfi = Kernel.getInstance().getSessionInstance().getXFilesRemote(
                    bankId);
            List list = xfi.list(tableId, currentPkValue);
            XFilesDialog dlg = new XFilesDialog(Kernel.getInstance()
                    .getMainForm(), list);
            dlg.showWindow();
        } catch (Exception er) {
            Kernel.getInstance().showError(er);
        } finally {
            try {
                Kernel.getInstance().getSessionInstance().closeXFiles(xfi);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
