/*
 * Modal dialog shared by the template open and save actions. It has an upper list of standard
 * reports found as numbered XML resources, a lower list of user templates for the selected
 * standard report, and a name field above the buttons. showOpen and showSave each attach a
 * StdListSelectionListener for the length of one call. That listener fills the user list from .lrt
 * files in the template folder whose names start with the report id and a space, and selecting a
 * user entry copies it into the name field. After work returns, callers read getReportId and
 * getUserReport from the selection and the field.
 */
package com.galsavex.wc.report.actions.opensave;

import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.report.element.XMLParser;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.ImmutableListModel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Диалоговое окно для загрузки/выгрузки шаблона отчета
 */
class TemplateSaDialog extends EscapeDialogExt {

    private JList listStd;
    private JList listUser;
    private JTextField nameText;
    /**
     * Standard reports in id order from 1, built once in the constructor; selectReport searches
     * this list by id.
     */
    private List<ReportName> stdNames;

    TemplateSaDialog(Frame owner) throws HeadlessException {
        // Modal and hidden rather than disposed on close, so one instance can be shown again and
        // again by the actions that cache it.
        super(owner, true, JDialog.HIDE_ON_CLOSE);
        setTitle(ReportApplet.getInstance().options.resources.getString("utd.title"));
        listStd = new JList();
        listUser = new JList();
        JPanel centerPanel = new JPanel(new GridLayout(2, 1, 0, 5));
        centerPanel.add(new JScrollPane(listStd, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));
        centerPanel.add(new JScrollPane(listUser, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));
        add(centerPanel, BorderLayout.CENTER);
        XMLParser parser = new XMLParser();
        stdNames = new ArrayList<ReportName>();
        // Probes the resources for ids 1, 2, 3 and so on, and stops at the first missing id, so a
        // gap ends the list; a parse failure also stops it, keeping the entries read so far.
        int r = 1;
        while (true) {
            InputStream is = TemplateSaCommons.getReportXmlStream(r);
            if (is == null) {
                break;
            }
            try {
                // Ids are boxed Integers, which matters because selectReport matches ids with
                // equals, so selectReport(1) finds entry 1.
                stdNames.add(new ReportName(r, parser.getReportName(is)));
            } catch (ReportException e) {
                e.printStackTrace();
                break;
            }
            r++;
        }
        listStd.setModel(new ImmutableListModel(stdNames));
        // Starts empty; the selection listener replaces it with a new immutable model each time a
        // standard report is selected.
        listUser.setModel(new DefaultListModel<Object>());
        listStd.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listUser.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listStd.setBorder(new BevelBorder(BevelBorder.LOWERED));
        listUser.setBorder(new BevelBorder(BevelBorder.LOWERED));
        // Copies the chosen user entry into the name field; when the default entry at index 0 is
        // chosen, the field gets its label, which showOpen clears after OK.
        listUser.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (e.getValueIsAdjusting()) {
                    return;
                }
                nameText.setText((String) listUser.getSelectedValue());
            }
        });
        // A double click on a user entry acts like OK, including the standard-selection check in
        // okAction.
        listUser.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() > 1) {
                    okAction(null);
                }
            }
        });
        setSize(500, 300);
    }

    /** {@inheritDoc} */
    protected JComponent initButtonsPanel() {
        // Puts the name field above the buttons the superclass builds; nameText is assigned here,
        // not in the constructor.
        Box p = Box.createVerticalBox();
        nameText = new JTextField();
        p.add(nameText);
        p.add(super.initButtonsPanel());
        return p;
    }

    /**
     * While the standard list can be chosen from, OK needs a standard report selected there, as
     * getReportId expects; without one the dialog stays open.
     */
    protected void okAction(ActionEvent e) {
        if (listStd.isEnabled() && listStd.isSelectionEmpty()) {
            return;
        }
        super.okAction(e);
    }

    /**
     * Open mode hides the name field, so the name comes only from the user list, and isTfd locks
     * the standard list. With isTfd and autoUser both set and exactly one user entry, the method
     * returns true at once with an empty name and never shows the dialog.
     */
    public boolean showOpen(Object reportId, boolean isTfd, boolean autoUser) {
        nameText.setVisible(false);
        listStd.setEnabled(!isTfd);
        // Attached before selectReport so that the selection it makes fills the user list, and
        // removed on every return path so listeners do not pile up across calls.
        StdListSelectionListener l = new StdListSelectionListener(true);
        listStd.addListSelectionListener(l);
        if (reportId == null) {
            selectReport(1);
        } else {
            selectReport(reportId);
        }
        if ((isTfd) && (autoUser) && (listUser.getModel().getSize() == 1)) {
            nameText.setText(null);
            listStd.removeListSelectionListener(l);
            return true;
        }
        setLocationRelativeTo(getOwner());
        boolean ok = super.work();
        // Index 0 is the default entry added in open mode, so choosing it leaves no user name and
        // getUserReport returns null.
        if (ok && (listUser.getSelectedIndex() == 0)) {
            nameText.setText(null);
        }
        listStd.removeListSelectionListener(l);
        return ok;
    }

    /**
     * Save mode shows the name field and lists user templates without a default entry, so the user
     * either types a new name or picks an existing one.
     */
    public boolean showSave(Object reportId, String reportName, boolean isTfd) {
        nameText.setVisible(true);
        listStd.setEnabled(!isTfd);
        StdListSelectionListener l = new StdListSelectionListener(false);
        listStd.addListSelectionListener(l);
        selectReport(reportId);
        // Must follow selectReport, because the listener selects user entry 0, which copies that
        // entry's name into the field; this line puts the report's own name back.
        nameText.setText(reportName);
        setLocationRelativeTo(getOwner());
        boolean ok = super.work();
        listStd.removeListSelectionListener(l);
        return ok;
    }

    private void selectReport(Object selReportId) {
        // The selection is cleared first, so an id that is not in stdNames leaves nothing
        // selected; a match is selected and scrolled into view.
        listStd.clearSelection();
        for (int i = 0; i < stdNames.size(); i++) {
            if (stdNames.get(i).getId().equals(selReportId)) {
                listStd.setSelectedIndex(i);
                listStd.scrollRectToVisible(listStd.getCellBounds(i, i));
                break;
            }
        }
    }

    public Object getReportId() {
        // Expects a selected standard report; okAction enforces this while the list is enabled.
        return ((ReportName) listStd.getSelectedValue()).getId();
    }

    public String getUserReport() {
        // Returns the trimmed text, or null when it is blank; a field set to null reads back as
        // empty text, so it gives null here.
        String s = nameText.getText().trim();
        if (s.length() > 0) {
            return s;
        }
        return null;
    }

    private class StdListSelectionListener implements ListSelectionListener {

        /**
         * True in open mode, where the localized default-template entry is put first.
         */
        private boolean addDefault;

        StdListSelectionListener(boolean addDefault) {
            this.addDefault = addDefault;
        }

        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                return;
            }
            ReportName rn = (ReportName) listStd.getSelectedValue();
            if (rn == null) {
                return;
            }
            // For id 3 the prefix is "3 " and numStart is 2, so a file "3 Monthly.lrt" is listed
            // as "Monthly".
            String reportPrefix = rn.getId().toString() + ' ';
            int numStart = reportPrefix.length();
            File tdir = ReportApplet.getInstance().options.templateDir;
            // With no template folder set, an empty path is used; a null listing is treated as no
            // files.
            if (tdir == null) {
                tdir = new File("");
            }
            File[] fl = tdir.listFiles(new LrtFileFilter(reportPrefix));
            List<String> name = new ArrayList<String>();
            if (addDefault) {
                name.add(ReportApplet.getInstance().options.resources.getString("utd.deftemplate"));
            }
            if (fl != null) {
                // Sorted with File.compareTo on path names, so the order is by file name within
                // the folder.
                Arrays.sort(fl);
                for (File f : fl) {
                    // имя без префикса ид и расширения ".lrt"
                    String fileName = f.getName().substring(numStart);
                    // Drops the four-character .lrt suffix, which the filter has already checked
                    // without regard to case.
                    name.add(fileName.substring(0, fileName.length() - 4));
                }
            }
            listUser.setModel(new ImmutableListModel(name));
            // Selecting the first entry fires the user-list listener, which fills the name field.
            listUser.setSelectedIndex(0);
        }
    }

    private static class LrtFileFilter implements FileFilter {

        private String begin;

        LrtFileFilter(String beg) {
            begin = beg;
        }

        /**
         * Accepts only regular files whose name starts with the prefix (case-sensitive) and ends
         * in .lrt in any case.
         */
        public boolean accept(File file) {
            if (!file.isFile()) {
                return false;
            }
            String name = file.getName();
            return name.startsWith(begin) && name.toLowerCase().endsWith(".lrt");
        }
    }

    /**
     * List item pairing a standard report id with the name parsed from its XML; toString supplies
     * the text JList shows, for example "2. Sales" for id 2.
     */
    private static class ReportName {
        private Object id;
        private String name;

        ReportName(Object id, String name) {
            this.id = id;
            this.name = name;
        }

        public Object getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String toString() {
            return id.toString() + ". " + name;
        }
    }
}
