/*
 * Shows the "about" dialog, built on first use from the session's user name and package
 * information and kept behind a soft reference for reuse.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.managemodel.PackagesInfo;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.swing.dialog.AboutDialog;

import java.awt.event.ActionEvent;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import javax.ejb.EJBException;
import javax.swing.AbstractAction;

/**
 * действие "о программе"
 */
public class AboutAction extends AbstractAction {
    /**
     * мягкая ссылка на диалог "о программе"
     */
    private Reference<AboutDialog> aboutDialog;

    public void actionPerformed(ActionEvent e) {
        AboutDialog dialog = null;
        if (aboutDialog != null) {
            dialog = aboutDialog.get();
        }
        // The dialog is rebuilt when it was never made or the garbage collector has cleared the
        // soft reference, so it may be recreated after memory pressure.
        if (dialog == null) {
            // A failure to read the user name or the package info is only printed; the dialog is
            // then built with null for that value.
            String userName = null;
            try {
                userName = Kernel.getInstance().getSessionInstance().getUserName();
            } catch (EJBException e1) {
                e1.printStackTrace();
            }
            PackagesInfo packagesInfo = null;
            try {
                packagesInfo = Kernel.getInstance().getSessionInstance().getPackagesInfo();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            dialog = new AboutDialog(Kernel.getInstance().getMainForm(),
                    Kernel.class.getPackage(), packagesInfo,
                    Kernel.getInstance().getConnectionUrl(), userName,
                    Kernel.getInstance().getConnectionDate());
            aboutDialog = new SoftReference<AboutDialog>(dialog);
        }
        dialog.setVisible(true);
    }
}
