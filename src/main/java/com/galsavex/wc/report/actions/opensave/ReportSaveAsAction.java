/*
 * Asks where to save the report in the selected print frame, then writes it there after several
 * checks. The chooser starts at the report's current file, or, for a report without one, at the
 * last opened folder. The chosen name is cleaned of bad characters and may gain the active
 * filter's extension. It is then rejected if another open print frame already uses that file or if
 * an existing file is read-only, and an existing writable file needs a yes to overwrite. The
 * chooser's directory is stored in the options only after a successful save.
 */
package com.galsavex.wc.report.actions.opensave;

import com.galsavex.wc.report.PrintDialog;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.element.PrintPageModel;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.swing.FileFilters;
import com.galsavex.wc.util.FileUtil;
import com.galsavex.wc.util.Log;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

/**
 * Действие сохранения отчета в выбранный файл ("Сохранить как...")
 */
public class ReportSaveAsAction extends AbstractAction{
    /**
     * Created lazily by getFileChooser and reused, so the folder and the filter persist between
     * calls.
     */
    private JFileChooser fileChooser;

    public void actionPerformed(ActionEvent e) {
        Logger l = Log.getLogger(this);
        l.log(Level.FINER, "ENTRY [reportSaveAsAction]");
        PrintDialog d = (PrintDialog) ReportApplet.getInstance().getSelectedFrame();
        // No selected frame: disable the action and return without showing a dialog.
        if (d == null) {
            setEnabled(false);
            return;
        }
        JFileChooser fileChooser = getFileChooser();
        PrintPageModel model = d.getModel();
        // A report without a file starts from an empty name in the last opened folder; otherwise
        // the chooser preselects the report's file, which also moves it to that file's folder.
        if (model.getFile() == null) {
            fileChooser.setSelectedFile(new File(""));
            fileChooser.setCurrentDirectory(ReportApplet.getInstance().options.lastOpenedDir);
        } else {
            fileChooser.setSelectedFile(model.getFile());
        }
        if (fileChooser.showSaveDialog(ReportApplet.getInstance().getFrame()) ==
            JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            // Only the name part is cleaned by replaceBadCharacters with an empty replacement; the
            // chosen parent folder is kept as is.
            file = new File(file.getParent(), FileUtil.replaceBadCharacters(file.getName(), ""));
            // With an extension filter active, its extension may be appended to the cleaned name;
            // under accept-all the name is left unchanged.
            if (fileChooser.getFileFilter() instanceof FileFilters.ExtensionFileFilter) {
                file = ((FileFilters.ExtensionFileFilter) fileChooser.getFileFilter()).appendExtension(file);
            }
            // Refuses a file that another open print frame already holds; this frame and frames
            // that are not print frames are skipped, and the comparison uses File.equals.
            JInternalFrame[] allFrames = ReportApplet.getInstance().getAllFrames();
            for (int i = 0; i < allFrames.length; i++) {
                if (allFrames[i].equals(d)) { // это мы
                    continue;
                }
                if (!(allFrames[i] instanceof PrintDialog)) {
                    continue;
                }
                if (file.equals(((PrintDialog) allFrames[i]).getModel().getFile())) {
                    JOptionPane.showMessageDialog(ReportApplet.getInstance().getFrame(),
                        ReportApplet.getInstance().options.resources.getString("menu.report.save.opened.dsc"),
                        ReportApplet.getInstance().options.resources.getString("menu.report.save.opened.cap"),
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            // An existing file must be writable, and the user must confirm the overwrite; any
            // answer other than yes, including closing the dialog, cancels.
            if (file.exists()) {
                if (!file.canWrite()) {
                    JOptionPane.showMessageDialog(ReportApplet.getInstance().getFrame(),
                        ReportApplet.getInstance().options.resources.getString("menu.report.save.readonly.dsc"),
                        ReportApplet.getInstance().options.resources.getString("menu.report.save.readonly.cap"),
                        JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                int ret = JOptionPane.showConfirmDialog(ReportApplet.getInstance().getFrame(),
                    ReportApplet.getInstance().options.resources.getString("menu.report.save.exists.dsc"),
                    ReportApplet.getInstance().options.resources.getString("menu.report.save.exists.cap"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE);
                if (ret != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            // The last opened folder is updated only when save succeeds; a ReportException skips
            // that and is shown in the exception dialog.
            try {
                d.save(file);
                ReportApplet.getInstance().options.lastOpenedDir = fileChooser.getCurrentDirectory();
                ReportApplet.getInstance().options.save();
            } catch (ReportException re) {
                ReportApplet.getInstance().getExDialog().work(re);
            }
        }
        l.log(Level.FINER, "RETURN [reportSaveAsAction]");
    }

    private JFileChooser getFileChooser() {
        // Configured the same way as the open chooser: single file, the all-logic, lrp and xml
        // filters plus accept-all, with all-logic preselected.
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
