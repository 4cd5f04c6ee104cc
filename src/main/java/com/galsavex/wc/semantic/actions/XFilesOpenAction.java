/*
 * Fetches the current record's attachment list from the remote XFiles service and acts on its
 * size. A lone attachment is streamed from the service into a temp file that FileUtil.execFile
 * opens. Otherwise the list goes to XFilesDialog. The remote handle is closed in a finally block
 * on every path, including early returns.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.kernel.xfiles.XFileDescriptor;
import com.galsavex.wc.kernel.xfiles.XFilesInterface;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.xfiles.XFilesDialog;
import com.galsavex.wc.util.FileUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Opens the attachments of the current record. A single attachment is copied to a temp file and
 * opened, and any other count goes to the list dialog.
 */
public class XFilesOpenAction extends AbstractAction {
    public XFilesOpenAction() {
    }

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
            // A null list ends the action silently; the finally block still closes the handle.
            if (list == null)
                return;
            // Exactly one entry opens it directly; an empty list also goes to the dialog, just
            // with no rows.
            if (list.size() == 1) {
                InputStream in = xfi.get(((XFileDescriptor) list.get(0))
                        .getFileId());
                try {
                    // The stored file name is the temp-file suffix, so report.pdf becomes xfiles
                    // followed by digits and report.pdf, keeping its extension.
                    File file = File.createTempFile("xfiles",
                            ((XFileDescriptor) list.get(0)).getFileName());
                    OutputStream out = new FileOutputStream(file);
                    int c;
                    
                    // Copies one byte per read call until the stream reports end.
                    while ((c = in.read()) != -1) {
                        out.write(c);
                    }
                    out.close();
                    FileUtil.execFile(file);
                } catch (Exception ex) {
                    Kernel.getInstance().showError(ex);
                }
            } else {
                XFilesDialog dlg = new XFilesDialog(Kernel.getInstance()
                        .getMainForm(), list);
                dlg.showWindow();
            }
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
