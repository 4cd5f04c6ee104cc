/*
 * Lets the user pick files and folders and uploads each one as an attachment of the currently
 * selected record through the remote XFiles service. Each selection goes through its own pipe: a
 * background thread writes the file bytes, or a zip of the folder built by zipFileDir, into the
 * pipe's output end. Meanwhile the calling thread hands the input end to the remote addFile or
 * addFolder call and then joins the writer. The writer threads share continueFlag and
 * outerException with this object and report a failure through outerException. The remote handle
 * is closed in a finally block, and on the normal path the record's action states are refreshed
 * afterwards.
 */
package com.galsavex.wc.semantic.actions;

import com.galsavex.wc.kernel.xfiles.XFilesInterface;
import com.galsavex.wc.semantic.desktop.Kernel;
import com.galsavex.wc.semantic.internal.FactInternalFacade;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.wcexception.WCException;
import com.healthmarketscience.rmiio.SerializableInputStream;
import com.healthmarketscience.rmiio.SimpleRemoteInputStream;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.ejb.CreateException;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class XFilesAddAction extends AbstractAction {
    /**
     * Set to false when a writer thread starts and back to true when it ends; it is volatile so
     * those writes are visible across threads.
     */
    volatile boolean continueFlag = true;
    /**
     * Holds the exception of the latest writer thread, or null after a successful one; the folder
     * branch rethrows it after the join so the failure reaches the error dialog.
     */
    volatile Exception outerException = null;
    /**
     * Parent for the chooser and the message dialogs; setComponent and setFrame replace it.
     */
    private Component owner;

    public XFilesAddAction(Component owner) {
        this.owner = owner;
    }

    public void setComponent(Component owner) {
        this.owner = owner;
    }

    public void setFrame(Dialog owner) {
        this.owner = owner;
    }

    /**
     * Nothing happens unless a current facade with a non-null primary key exists; bankId selects
     * the remote service, and tableId with the key identifies the record the uploads attach to.
     */
    public void actionPerformed(ActionEvent e) {
        FactInternalFacade currentInternalFacade =
                Kernel.getInstance().getCurrentInternalFacade();
        if (currentInternalFacade == null)
            return;
        Object currentPkValue = currentInternalFacade.getCurrentPkValue();
        if (currentPkValue == null)
            return;
        Object bankId = currentInternalFacade.getBankId();
        Integer tableId = currentInternalFacade.getFactDscr().getTableId();

        XFilesInterface xFilesRemote = null;
        try {
            // If the remote session cannot be created, the error is shown and the action ends
            // before any dialog opens.
            xFilesRemote = Kernel.getInstance().getSessionInstance().getXFilesRemote(bankId);
        } catch (CreateException ce) {
            Kernel.getInstance().showError(ce);
            return;
        }

        JFileChooser dlg = new JFileChooser();
        try {
            // A failure to read the stored directory is ignored, so the chooser just opens at its
            // default location.
            String path = Kernel.getInstance().getSessionInstance().getUserProperty(
                    "xFilesAddDialogPath", null);
            if (path != null)
                dlg.setCurrentDirectory(new File(path));
        } catch (WCException wce) {
        }

        dlg.setDialogType(JFileChooser.OPEN_DIALOG);
        dlg.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        dlg.setDialogTitle(LocaleResource
                .getString("dialogTitle.chooseFilesForAdd"));
        dlg.setMultiSelectionEnabled(true);
        int result = dlg.showDialog(owner, LocaleResource
                .getString("button.select"));

        if (result == JFileChooser.APPROVE_OPTION) {
            try {
                // Remembers the chosen entry's own path; if it is a file, JFileChooser uses its
                // parent as the starting directory next time.
                Kernel.getInstance().getSessionInstance().setUserProperty(
                        "xFilesAddDialogPath",
                        dlg.getSelectedFile().getAbsolutePath());
            } catch (WCException wce) {
            }

            final File[] selectedFiles = dlg.getSelectedFiles();
            // Names of the uploaded selections, listed in the final message.
            ArrayList<String> result2 = new ArrayList<String>();
            PipedInputStream pin;
            SerializableInputStream sin;
            try {
                for (int i = 0; i < selectedFiles.length; i++) {
                    // A new pipe for each selection: one thread writes pos while the remote call
                    // reads pin, because using both ends from one thread can block once the pipe
                    // buffer fills.
                    PipedOutputStream pos = new PipedOutputStream();
                    pin = new PipedInputStream(pos);
                    if (selectedFiles[i].isDirectory()) {
                        final ZipOutputStream zipStream = new ZipOutputStream(
                                new BufferedOutputStream(pos));
                        
                        // Only the folder's direct children are counted, so a folder holding
                        // nothing but empty subfolders passes this check.
                        final File[] dirFiles = selectedFiles[i].listFiles();
                        
                        // An empty folder ends the whole action with an error: selections uploaded
                        // earlier stay uploaded, no result list is shown, and
                        // fireChangeActionsState is skipped; the finally block below still closes
                        // the remote handle.
                        if (dirFiles.length == 0) {
                            JOptionPane.showMessageDialog(owner, LocaleResource
                                    .getString("dialog.xfiles.addFileFolderDialog.emptyFolderError"),
                                    LocaleResource.getString("dialogTitle.error"),
                                    JOptionPane.ERROR_MESSAGE);
                            return;
                        }

                        // Writes every child of the folder into the zip with relative entry names,
                        // then closes the zip stream.
                        Thread zipThread = new Thread() {
                            @Override
                            public void run() {
                                try {
                                    continueFlag = false;
                                    for (int j = 0; j < dirFiles.length; j++)
                                        zipFileDir(zipStream, dirFiles[j], null);
                                    // Closing finishes the zip, flushes the buffer and closes the
                                    // pipe, which gives the reading side its end of stream.
                                    zipStream.close();
                                    outerException = null;
                                } catch (Exception exx) {
                                    exx.printStackTrace();
                                    outerException = exx;
                                }
                                continueFlag = true;
                            }
                        };
                        zipThread.start();

                        sin = new SerializableInputStream(
                                new SimpleRemoteInputStream(pin));
                        String fileName = selectedFiles[i].getName();
                        // addFolder reads the zip while the thread is still writing it; joining
                        // afterwards makes outerException final before it is checked.
                        xFilesRemote.addFolder(tableId, currentPkValue,
                                fileName, sin);
                        zipThread.join();

                        // A writer failure is rethrown to the outer catch, which shows the error
                        // and skips the remaining selections.
                        if (outerException != null)
                            throw outerException;
                        result2.add(fileName);
                    } else {
                        final byte[] b = new byte[4096];
                        final File curFile = selectedFiles[i];
                        // Copies the file into the pipe in 4096-byte chunks, then closes the pipe
                        // so the remote reader sees the end of the data.
                        Thread t = new Thread() {
                            @Override
                            public void run() {
                                continueFlag = false;
                                try {
                                    FileInputStream fin = new FileInputStream(
                                            curFile);
                                    int iBytesRead;
                                    while ((iBytesRead = fin.read(b, 0, b.length)) != -1)
                                        pos.write(b, 0, iBytesRead);
                                    fin.close();
                                    pos.close();
                                    outerException = null;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    outerException = ex;
                                }
                                continueFlag = true;
                            }
                        };
                        try {
                            // fails early if the file cannot be opened
                            new FileInputStream(curFile);
                            t.start();
                        } catch (Exception ex) {
                            throw ex;
                        }
                        // Unlike the folder branch, the pipe is passed without a
                        // SimpleRemoteInputStream wrapper.
                        sin = new SerializableInputStream(pin);
                        String fileName = selectedFiles[i].getName();
                        xFilesRemote.addFile(tableId, currentPkValue, fileName,
                                sin);
                        // Waits for the writer before the next selection starts a new thread that
                        // uses the same shared fields.
                        t.join();
                        result2.add(fileName);
                    }
                }

                // Message is the localized heading followed by one name per line; for example,
                // selecting a.txt and folder docs lists a.txt, then docs.
                StringBuilder sb = new StringBuilder();
                sb.append(LocaleResource
                        .getString("dialog.xfiles.addFileFolderDialog.result"));
                sb.append("\n");
                for (String s : result2)
                    sb.append(s + "\n");
                JOptionPane.showMessageDialog(owner, sb.toString());
            } catch (Exception ex) {
                Kernel.getInstance().showError(ex);
            } finally {
                // Runs on every path, including the empty-folder return; a failure to close is
                // only printed.
                try {
                    Kernel.getInstance().getSessionInstance().closeXFiles(
                            xFilesRemote);
                } catch (Exception exx) {
                    exx.printStackTrace();
                }
            }
            // Refreshes which actions are enabled now that the record has new attachments.
            Kernel.getInstance().getCurrentInternalFacade().getFactMediator()
                    .getActionMediator().fireChangeActionsState();
        }
    }

    /**
     * Walks curFile recursively; path is the zip-relative folder of curFile, or null at top level.
     * For a selected folder holding a.txt and sub/b.txt, the entries are a.txt and sub/b.txt (with
     * "/" as separator); the selected folder's own name is passed separately to addFolder.
     */
    private void zipFileDir(ZipOutputStream zipStream, File curFile,
                            String path) throws Exception {
        byte[] b = new byte[4096];
        int i = 0;

        if (curFile.isFile()) {
            StringBuilder sb = new StringBuilder();
            // A non-null path becomes a prefix followed by the platform separator.
            if (path != null || "".equals(path)) {
                sb.append(path);
                sb.append(File.separator);
            }

            ZipEntry entry = new ZipEntry(sb.toString() + curFile.getName());
            zipStream.putNextEntry(entry);

            FileInputStream fin = new FileInputStream(curFile);
            int iBytesRead;
            while ((iBytesRead = fin.read(b, 0, b.length)) != -1)
                zipStream.write(b, 0, iBytesRead);
            zipStream.closeEntry();
            fin.close();
        } else {
            // A subfolder without files adds no entries, so it does not appear in the zip at all.
            File[] files = curFile.listFiles();
            for (i = 0; i < files.length; i++)
                zipFileDir(zipStream, files[i],
                        (path == null ? "" : path + File.separator)
                        + curFile.getName());
        }
    }
}
