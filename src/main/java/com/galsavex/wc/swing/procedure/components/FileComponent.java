/*
 * Swing panel with a path text field and a "..." button that opens a file chooser, serving as the
 * base for file parameter components. init must run before use: it stores the session, accepted
 * extensions, dialog type and optional mask, and lays out the panel. Choosing a file fills the
 * field with its canonical path and saves the chosen folder as the user property ppDialogPath,
 * which both the chooser and the mask lookup use as their starting directory. Without a mask,
 * getValue returns the File in the field. With a mask, it returns a list of files found through
 * the mask and also lists those matches in a read-only text area.
 */
package com.galsavex.wc.swing.procedure.components;

import com.galsavex.wc.jms.parameters.PathParameter;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.sqlmodel.util.RegexUtils;
import com.galsavex.wc.swing.FileFilters;
import com.galsavex.wc.util.Config;
import com.galsavex.wc.util.FileRegExpNameFilter;
import com.galsavex.wc.util.FileUtil;
import com.galsavex.wc.wcexception.WCException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nullable;

/**
 * Выбор файла от клиента
 * Возвращает файл либо, при заданной маске, список файлов
 *
 */
class FileComponent extends JPanel {
    protected String extDescr;
    protected JTextField field;
    protected String[] exts;
    protected PathParameter.Type type;
    protected SessionInstanceInterface session;
    protected JTextArea text;
    private String mask;
    /**
     * Matches a backslash-N or backslash-E placeholder either at the start of the mask or after
     * any character other than a backslash; group 1 keeps that preceding character so the
     * replacement can put it back, and a doubled backslash before N or E is left untouched.
     */
    private static final Pattern NAME__PATTERN = Pattern.compile("([^\\\\])\\\\N|^\\\\N");
    private static final Pattern EXT__PATTERN = Pattern.compile("([^\\\\])\\\\E|^\\\\E");

    public FileComponent() {
    }

    /**
     * The constructor sets nothing, so every field stays null until this runs; subclasses call it
     * from their own constructors. A null mask gives the plain layout, where this panel itself
     * holds the field and button; a non-null mask puts field and button in a nested row at the top
     * and a four-row, fifty-column text area below.
     */
    public void init(SessionInstanceInterface session, String[] exts, String extDescr, PathParameter.Type type, String mask) {
        this.session = session;
        this.extDescr = extDescr;
        this.exts = exts;
        this.type = type;
        final JButton button = new JButton("...");
        field = new JTextField();
        this.mask = mask;
        JPanel textPanel = this;
        if (this.mask != null) {
            this.setLayout(new BorderLayout(1, 1));
            this.text = new JTextArea(4, 50);
            this.text.setBackground(getBackground());
            this.text.setEditable(false);
            textPanel = new JPanel();
            this.setLayout(new BorderLayout(1, 1));
            this.add(textPanel, BorderLayout.PAGE_START);
            this.add(new JScrollPane(this.text, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
        }
        textPanel.setLayout(new BorderLayout(1, 1));
        textPanel.add(this.field, BorderLayout.CENTER);
        textPanel.add(button, BorderLayout.LINE_END);

        button.addActionListener(this.pathAction);
    }

    @Nullable
    public Object getValue() {
        // Reads the current field text on every call; in mask mode this also rewrites the text
        // area as a side effect.
        return getValue(field.getText());
    }

    private Object getValue(String path) {
        String lastDir = null;
        try {
            // The mask lookup searches the folder stored in ppDialogPath, not necessarily the
            // folder of the path being evaluated.
            lastDir = this.session.getUserProperty("ppDialogPath", "");
        } catch (WCException e) {
            e.printStackTrace();
        }
        File file = new File(path);
        if (this.mask != null) {
            String fileName = file.getName();
            // Splits at the last dot, so "report.old.txt" gives "report.old" and "txt", while a
            // name without a dot gives the whole name and an empty extension.
            int lastdotndx = fileName.lastIndexOf('.');
            String beforeLastdotName;
            String afterLastdotName;
            if (lastdotndx == -1) {
                beforeLastdotName = fileName;
                afterLastdotName = "";
            } else {
                beforeLastdotName = fileName.substring(0, lastdotndx);
                afterLastdotName = fileName.substring(lastdotndx + 1);
            }
            beforeLastdotName = RegexUtils.replaceRegexp(beforeLastdotName);
            afterLastdotName = RegexUtils.replaceRegexp(afterLastdotName);
            String beforeLastdotNameATR1 = RegexUtils.replaceRegexp(beforeLastdotName);
            String afterLastdotNameATR1 = RegexUtils.replaceRegexp(afterLastdotName);
            // The backslash-N placeholder becomes the processed base name and backslash-E the
            // processed extension; for a chosen report.txt and the mask "\N_*.\E", both are filled
            // from "report" and "txt" before the result goes to FileRegExpNameFilter as its
            // pattern.
            String mask1 = NAME__PATTERN.matcher(this.mask).replaceAll("$1" + beforeLastdotNameATR1);
            mask1 = EXT__PATTERN.matcher(mask1).replaceAll("$1" + afterLastdotNameATR1);
            File dir = new File(lastDir);
            File[] child2file = dir.listFiles(new FileRegExpNameFilter(mask1, true));
            // каталог может не существовать
            if (child2file == null) {
                child2file = new File[0];
            }
            List<File> child2filelst = new ArrayList<File>(child2file.length + 1);
            for (int i = 0; i < child2file.length; i++) {
                child2filelst.add(child2file[i]);
            }
            this.text.setText("");
            // The chosen file is removed so the text area lists only the other matches, then it is
            // put back at index 0, so the returned list always starts with the chosen file. File
            // equality compares paths, so the removal only happens when the listed path is written
            // the same way. Example: matches a.txt and a_1.txt with a.txt chosen gives an area
            // showing a_1.txt and a returned list of a.txt, a_1.txt.
            if (child2filelst.contains(file)) {
                child2filelst.remove(file);
            }
            for (File f : child2filelst) {
                this.text.append(f.getName());
                this.text.append(Config.getLineSeparator());
            }
            // Moves the caret back to the first name after appending, so the area shows the top of
            // the list.
            this.text.setCaretPosition(0);
            child2filelst.remove(file);
            child2filelst.add(0, file);
            return child2filelst;
        }
        return file;
    }

    /**
     * With no extension list, every path is accepted, including an empty field; otherwise the
     * field's extension must equal one of exts, ignoring case.
     */
    public boolean isCorrect() {
        File file = new File(field.getText());
        if (this.exts == null) {
            return true;
        }
        String ext = FileUtil.extractFileExtension(file.getName());
        for (String e : exts) {
            if (e.equalsIgnoreCase(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Created by a field initializer, so it already exists when init attaches it to the button; it
     * reads exts, type and session, which init must have set first.
     */
    ActionListener pathAction = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            JFileChooser chooser;
            chooser = new JFileChooser();
            if (exts != null) {
                // Multi-selection is switched off explicitly only when extensions are given;
                // JFileChooser starts with it off in any case.
                chooser.setMultiSelectionEnabled(false);
                chooser.setFileFilter(new FileFilters.ExtensionFileFilter(extDescr, exts));
            }
            String lastDir = null;
            try {
                lastDir = session.getUserProperty("ppDialogPath", "");
            } catch (WCException e) {
                e.printStackTrace();
            }
            chooser.setCurrentDirectory(new File(lastDir));
            int result;
            // SAVE_DIR and SAVE_FILE both open the save dialog, differing only in whether folders
            // or files may be picked; LOAD_FILE opens the open dialog. Any other type throws
            // before a dialog is shown.
            switch (type) {
                case SAVE_DIR:
                    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    result = chooser.showSaveDialog(getParent());
                    break;
                case SAVE_FILE:
                    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    result = chooser.showSaveDialog(getParent());
                    break;
                case LOAD_FILE:
                    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                    result = chooser.showOpenDialog(getParent());
                    break;
                default:
                    throw new IllegalArgumentException("type=" + type);
            }

            if (result == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                // *** добавление расширения если оно не указано
                if (exts != null) {
                    try {
                        String fname = file.getCanonicalPath();
                        String ext = FileUtil.extractFileExtension(fname);
                        // A picked name with no extension gets the first accepted one: with exts
                        // {"csv"}, "out" becomes "out.csv", and a name already ending in a dot
                        // gets only the extension, with no second dot.
                        if (ext.length() == 0) {
                            if (fname.charAt(fname.length() - 1) == '.') {
                                fname += exts[0];
                            } else {
                                fname += '.' + exts[0];
                            }
                            file = new File(fname);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // *** запоминание выбранной папки
                File newDir = null;
                // A selected folder is remembered as it is; for a file its parent is stored, and a
                // path with no parent stores nothing.
                if (file.isDirectory()) {
                    newDir = file;
                } else {
                    newDir = file.getParentFile();
                }
                if (newDir != null) {
                    try {
                        session.setUserProperty("ppDialogPath", newDir.getAbsolutePath());
                    } catch (WCException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    field.setText(file.getCanonicalPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The return value is discarded; the call only refreshes the mask matches in the
                // text area for the new path.
                getValue(field.getText());
                repaint();
            }
        }
    };

}
