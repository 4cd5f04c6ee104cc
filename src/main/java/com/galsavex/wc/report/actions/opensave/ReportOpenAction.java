/*
 * Shows a single-file open dialog for reports and keeps prompting until the user either cancels or
 * picks a file that exists. The chooser is built once by getFileChooser and reused on later calls.
 * The chosen file may first get the active extension filter's extension appended. It is then
 * passed to the applet's openReportFromFile, and the chooser's directory is written to the applet
 * options and saved so the next open starts there.
 */
package com.galsavex.wc.report.actions.opensave;

import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.swing.FileFilters;
import com.galsavex.wc.util.Log;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Действие открытия отчета из файла
 */
public class ReportOpenAction extends AbstractAction {
    /**
     * Built on first use by getFileChooser and then kept, so the selected filter stays the same
     * between invocations.
     */
    private JFileChooser fileChooser;

    public void actionPerformed(ActionEvent e) {
        Logger l = Log.getLogger(this);
        l.log(Level.FINER, "ENTRY [reportOpenAction]");
        JFileChooser fileChooser = getFileChooser();
        // Clears any name left from the previous run; the starting folder comes from the saved
        // options.
        fileChooser.setSelectedFile(new File(""));
        fileChooser.setCurrentDirectory(ReportApplet.getInstance().options.lastOpenedDir);
        // Repeats only when the picked file does not exist, in which case a message is shown and
        // the dialog reopens; approving an existing file breaks out, and cancel returns.
        while (true) {
            if (fileChooser.showOpenDialog(ReportApplet.getInstance().getFrame()) ==
                JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();
                // With an extension filter active, the typed name may have that filter's extension
                // appended before the existence check.
                if (fileChooser.getFileFilter() instanceof FileFilters.ExtensionFileFilter) {
                    file = ((FileFilters.ExtensionFileFilter)fileChooser.getFileFilter()).appendExtension(file);
                }
                if (!file.exists()) {
                    JOptionPane.showMessageDialog(ReportApplet.getInstance().getFrame(),
                        "Do not exists");
                    file = null;
                }
                if (file != null) {
                    // The directory is remembered, and the options persisted, only once a real
                    // file is picked, and before the report is opened.
                    ReportApplet.getInstance().options.lastOpenedDir = fileChooser.getCurrentDirectory();
                    ReportApplet.getInstance().options.save();
                    ReportApplet.getInstance().openReportFromFile(file, false);
                    break;
                }
            } else {
                l.log(Level.FINER, "RETURN [reportOpenAction], Cancel");
                return;
            }
        }
        l.log(Level.FINER, "RETURN [reportOpenAction]");
    }

    private JFileChooser getFileChooser() {
        // Filters are added with the all-logic filter first and selected as the default; the
        // accept-all filter stays available, and with it chosen no extension is appended.
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setMultiSelectionEnabled(false);
            fileChooser.addChoosableFileFilter(FileFilters.allLogicFilter);
            fileChooser.addChoosableFileFilter(FileFilters.lrpFilter);
            fileChooser.addChoosableFileFilter(FileFilters.xmlFilter);
            fileChooser.setAcceptAllFileFilterUsed(true);
            fileChooser.setFileFilter(FileFilters.allLogicFilter);
        }
        return fileChooser;
    }
}
