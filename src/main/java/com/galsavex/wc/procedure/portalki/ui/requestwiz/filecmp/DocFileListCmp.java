/*
 * Table of attached documents with add and delete buttons. The table model holds DocFileInfo rows
 * and shows only the file name column. Adding opens a modal dialog around a fresh DocFileCmp that
 * carries the stored file mask. A row is appended only when the dialog ends with OK and the form
 * passes validation. Deleting maps the selected view rows to model rows before removing them.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.filecmp;

import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.SwingUtil;
import com.galsavex.wc.swing.component.ButtonsPanel;
import com.galsavex.wc.swing.component.ValueComponent2;
import com.galsavex.wc.swing.component.listener.ModelVcl2;
import com.galsavex.wc.swing.component.listener.ValueChangeListener2;
import com.galsavex.wc.swing.component.table.MutableTableModelAdv;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Список прикреплённых к запросу документов.
 * 
 */
public class DocFileListCmp extends JComponent implements ValueComponent2<List<DocFileInfo>> {
    private ModelVcl2<List<DocFileInfo>> mvlc = new ModelVcl2<List<DocFileInfo>>();
    private JTable table;
    private AbstractAction addAction;
    private AbstractAction deleteAction;
    private MutableTableModelAdv<DocFileInfo> model;
    /**
     * Mask and message given to each new DocFileCmp; they must be set through addFileMask before
     * the add action is used if the file check is wanted.
     */
    private String mask;
    private String msg;
    
    public DocFileListCmp() {
        init();
    }
    
    private void init() {
        model = new MutableTableModelAdv<DocFileInfo>(DocFileInfo.class);
        model.putColumn("fileName", String.class, false, "Файл");
        table = new JTable(model);
        
        addAction = new AbstractAction("Добавить") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A new form for each click, so nothing entered in an earlier dialog carries over.
                final DocFileCmp cmp = new DocFileCmp();
                cmp.addFileMask(mask, msg);
                EscapeDialogExt addDialog = new EscapeDialogExt(
                        SwingUtil.getWindowForComponent(DocFileListCmp.this),
                        "Добавление документа", true) {
                    @Override
                    protected void onClosing() {
                        // When OK is pressed on an invalid form, the OK flag is reset and the
                        // method returns before super.onClosing; testCorrect reports what is wrong
                        // through the form's error reporter.
                        if (isOkResult() && !cmp.testCorrect()) {
                            resetOkResult();
                            return;
                        }
                        super.onClosing();
                    }
                };
                JPanel content = new JPanel(new BorderLayout());
                content.add(cmp, "Center");
                addDialog.setContent(content);
                addDialog.setSize(500, 300);
                addDialog.setLocationRelativeTo(DocFileListCmp.this);
                // The dialog is modal, so this call blocks until it closes, and the result is read
                // only after that.
                addDialog.setVisible(true);
                if (addDialog.getOkResult()) {
                    DocFileInfo docFileInfo = cmp.getValue();
                    model.addRow(docFileInfo);
                }
            }
        };
        deleteAction = new AbstractAction("Удалить") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The selected indices are view positions, which may differ from model positions
                // when the table is sorted or filtered, so each one is converted before removal.
                int[] rows = table.getSelectedRows();
                int[] mrows = new int[rows.length];
                for (int i = rows.length - 1; i >= 0; i--) {
                    int row = rows[i];
                    mrows[i] = table.convertRowIndexToModel(row);
                }
                model.removeRows(mrows);
            }
        };
        ButtonsPanel buttons = new ButtonsPanel();
        buttons.addButton(addAction);
        buttons.addButton(deleteAction);
        setLayout(new BorderLayout());
        add(new JScrollPane(table), "Center");
        // "Center" and "Last" are the BorderLayout CENTER and PAGE_END constants, so the buttons
        // sit below the table.
        add(buttons, "Last");
    }
    
    public void addFileMask(String mask, String msg) {
        this.mask = mask;
        this.msg = msg;
    }
    
    @Override
    public List<DocFileInfo> getValue() {
        return model.getRows();
    }
    
    @Override
    public void setValue(List<DocFileInfo> value) {
        // Replaces the whole list rather than merging it with the rows already present.
        model.clear();
        model.addRows(value);
    }
    public void addValueChangeListener(ValueChangeListener2<List<DocFileInfo>> listener) {
        mvlc.addValueChangeListener(listener);
    }
    public void removeValueChangeListener(ValueChangeListener2<List<DocFileInfo>> listener) {
        mvlc.removeValueChangeListener(listener);
    }
    /**
     * Adding or deleting rows does not call this; callers must fire it themselves to notify
     * listeners.
     */
    public void fireValueChanged() {
        mvlc.fireValueChanged(this);
    }
}
