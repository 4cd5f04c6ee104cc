package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.Options;
import com.galsavex.wc.report.PrintDialog;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.element.PrintPageModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.swing.FileFilters;
import com.galsavex.wc.swing.PrintedImage;
import com.galsavex.wc.util.Log;
import com.sun.media.jai.codec.BMPEncodeParam;
import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.JPEGEncodeParam;
import com.sun.media.jai.codec.PNGEncodeParam;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.sun.media.jai.codec.TIFFField;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.jai.JAI;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class PrintToFileAction extends AbstractAction {
    public void actionPerformed(ActionEvent ae) {
        Logger log = Log.getLogger(this);
        JInternalFrame selected = ReportApplet.getInstance().getSelectedFrame();
        if (selected == null) {
            log.log(Level.FINER, "NO ENTRY, no selected frame");
            setEnabled(false);
            return;
        }
        log.log(Level.FINER, "ENTRY, selected=" + selected.getClass());
        if (selected instanceof PrintDialog) {
            PrintDialog pview = (PrintDialog) selected;
            if (pview.getModel().getPages().getPageCount() == 0) {
                log.log(Level.FINER, "RETURN, no pages");
                return;
            }
            if (!moreChecks()) {
                log.log(Level.FINER, "RETURN, more checks failed");
                return;
            }
            JFileChooser dialog = getFileChooser();
            if (dialog.showSaveDialog(
                    ReportApplet.getInstance().getSelectedFrame()) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File file = dialog.getSelectedFile();
            FileFilter chosen = dialog.getFileFilter();
            if (!(chosen instanceof FileFilters.ExtensionFileFilter)) {
                // "All Files": the type the name's extension names, else that of the default filter
                chosen = FileFilters.imageTifFilter;
                for (FileFilter f : dialog.getChoosableFileFilters()) {
                    if (f instanceof FileFilters.ExtensionFileFilter
                            && ((FileFilters.ExtensionFileFilter) f).appendExtension(file) == file) {
                        chosen = f;
                    }
                }
            }
            FileFilters.ExtensionFileFilter filter = (FileFilters.ExtensionFileFilter) chosen;
            // вот тут добавим расширение
            file = filter.appendExtension(file);
            Number dpi = (Number) JOptionPane.showInputDialog(
                    ReportApplet.getInstance().getFrame(),
                    "Укажите разрешение (dpi)",
                    "DPI",
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    Options.DPI_LIST,
                    ReportApplet.getInstance().options.dpi);
            if (dpi == null) {
                return;
            }
            ImageEncodeParam encodeParam = null;
            String format = null;
            if (filter == FileFilters.imageBmpFilter) {
                encodeParam = new BMPEncodeParam();
                format = "BMP";
            } else if (filter == FileFilters.imageJpgFilter) {
                encodeParam = new JPEGEncodeParam();
                format = "JPEG";
            } else if (filter == FileFilters.imagePngFilter) {
                encodeParam = new PNGEncodeParam.RGB();
                int val = (int) (dpi.doubleValue() / 25.4 * 1000 + 0.5);
                ((PNGEncodeParam) encodeParam).setPhysicalDimension(val, val, 1);
                format = "PNG";
            } else if (filter == FileFilters.imageTifFilter) {
                encodeParam = new TIFFEncodeParam();
                ((TIFFEncodeParam) encodeParam).setCompression(TIFFEncodeParam.COMPRESSION_PACKBITS);
                // tags: resolution unit (inch), X resolution, Y resolution
                ((TIFFEncodeParam) encodeParam).setExtraFields(
                        new TIFFField[]{new TIFFField(296, TIFFField.TIFF_SHORT, 1, new char[]{'\u0002'}),
                                    new TIFFField(282, TIFFField.TIFF_RATIONAL, 1, new long[][]{new long[]{dpi.longValue(), 1}}),
                                    new TIFFField(283, TIFFField.TIFF_RATIONAL, 1, new long[][]{new long[]{dpi.longValue(), 1}})});
                format = "TIFF";
            }
            print(pview, file, format, dpi, encodeParam);
        } else {
            setEnabled(false);
        }

        log.log(Level.FINER, "RETURN");
    }

    protected boolean moreChecks() {
        return true;
    }

    protected void print(PrintDialog pview, File file, String format, Number dpi, ImageEncodeParam encodeParam) {
        PrintPageModel model = pview.getModel();
        String filename = file.getPath();
        int pos = filename.lastIndexOf('.');
        String head = filename.substring(0, pos);
        String tail = filename.substring(pos);
        model.getUndoManager().stop();
        double oldScale = (Double) model.getStyle(Style.ReportViewScale);
        try {
            if (oldScale != 1) {
                model.setStyle(Style.ReportViewScale, 1d);
            }
            model.setStyle(Style.DrawMode, Style.DrawModeList.Print);
            int pageCount = model.getPages().getPageCount();
            NumberFormat nf = NumberFormat.getIntegerInstance();
            nf.setMinimumIntegerDigits(String.valueOf(pageCount).length());
            for (int page = 0; page < pageCount; page++) {
                FileOutputStream out = null;
                try {
                    if (pageCount == 1) {
                        out = new FileOutputStream(file);
                    } else {
                        out = new FileOutputStream(head + nf.format(page + 1) + tail);
                    }
                    JAI.create("encode", new PrintedImage(
                            pview, model.getPageFormat(), dpi.doubleValue() / 72, 256, page), out, format, encodeParam);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    break;
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } finally {
            pview.setPage(model.getPages().getCurrentPageNumber());
            if (oldScale != 1) {
                model.setStyle(Style.ReportViewScale, oldScale);
            }
            model.setStyle(Style.DrawMode, Style.DrawModeList.Preview);

            model.getUndoManager().start();
        }
    }
    private JFileChooser fileChooser;

    private JFileChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = new JFileChooser();
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setMultiSelectionEnabled(false);
            fileChooser.addChoosableFileFilter(FileFilters.imageBmpFilter);
            fileChooser.addChoosableFileFilter(FileFilters.imageJpgFilter);
            fileChooser.addChoosableFileFilter(FileFilters.imagePngFilter);
            fileChooser.addChoosableFileFilter(FileFilters.imageTifFilter);
            fileChooser.setAcceptAllFileFilterUsed(true);
            fileChooser.setFileFilter(FileFilters.imageTifFilter);
        }
        return fileChooser;
    }
}
