/*
 * Shows a one-column table of DocFileInfoSig rows with Add and Delete buttons. Add opens a modal
 * dialog holding a fresh DocFileSigCmp, built from the context and file mask that initData and
 * addFileMask stored earlier, so both should be called before the user presses Add. Add and Delete
 * notify listeners after changing the rows, but setValue replaces the rows silently.
 */
package com.galsavex.wc.procedure.portalki.ui.requestwiz.filecmp;

import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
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

public class DocFileSigListCmp extends JComponent implements ValueComponent2<List<DocFileInfoSig>> {

    private ModelVcl2<List<DocFileInfoSig>> mvlc = new ModelVcl2<>();

    private AbstractAction addAction;
    private AbstractAction deleteAction;
    private JTable table;
    private MutableTableModelAdv<DocFileInfoSig> model;
    private ClientDialogContext ctx;
    private WindowContext wctx;
    /**
     * Both stay null until addFileMask is called; a null mask means the add dialog gets no file
     * mask test.
     */
    private String mask;
    private String msg;

    public DocFileSigListCmp() {
        init();
    }

    private void init() {
        model = new MutableTableModelAdv<>(DocFileInfoSig.class);
        // Only the file name is displayed, as a String column titled "Файл"; the remaining
        // DocFileInfoSig fields are kept in the rows but not shown.
        model.putColumn("fileName", String.class, false, "Файл");
        table = new JTable(model);

        addAction = new AbstractAction("Добавить") {
            public void actionPerformed(ActionEvent e) {
                // A new form is built for each press, so values from an earlier addition never
                // carry over.
                final DocFileSigCmp cmp = new DocFileSigCmp();
                try {
                    cmp.initData(ctx, wctx);
                    if (mask != null) {
                        cmp.addFileMask(mask, msg);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    return;
                }
                EscapeDialogExt addDialog = new EscapeDialogExt(SwingUtil.getWindowForComponent(DocFileSigListCmp.this), "Добавление документа", true) {
                    // Pressing OK with invalid fields resets the OK result and skips
                    // super.onClosing, so the dialog stays open; a cancel closes it without
                    // validation.
                    @Override
                    protected void onClosing() {
                        if (isOkResult() && !cmp.testCorrect()) {
                            resetOkResult();
                        } else {
                            super.onClosing();
                        }
                    }
                };

                JPanel content = new JPanel(new BorderLayout());
                content.add(cmp, BorderLayout.CENTER);
                addDialog.setContent(content);
                addDialog.setSize(500, 300);
                addDialog.setLocationRelativeTo(DocFileSigListCmp.this);
                // The dialog is modal, so this call blocks until the dialog is closed and the
                // result can be read right after.
                addDialog.setVisible(true);

                // Only a confirmed dialog appends the row and notifies listeners; a cancelled one
                // changes nothing.
                if (addDialog.getOkResult()) {
                    DocFileInfoSig docFileInfo = cmp.getValue();
                    model.addRow(docFileInfo);
                    fireValueChanged();
                }
            }
        };

        deleteAction = new AbstractAction("Удалить") {
            public void actionPerformed(ActionEvent e) {
                int[] rows = table.getSelectedRows();
                // Selected view rows are converted to model indexes before removal
                int[] mrows = new int[rows.length];
                for (int i = rows.length-1; i >= 0; i--) {
                    int row = rows[i];
                    mrows[i] = table.convertRowIndexToModel(row);
                }
                // All selected rows are removed in one call; with nothing selected an empty array
                // is passed and listeners are still notified.
                model.removeRows(mrows);
                fireValueChanged();
            }
        };

        ButtonsPanel buttons = new ButtonsPanel();
        buttons.addButton(addAction);
        buttons.addButton(deleteAction);
        setLayout(new BorderLayout());
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(buttons, BorderLayout.PAGE_END);
    }

    /**
     * Only stored here; the values are used later, each time Add builds a new form.
     */
    public void initData(ClientDialogContext ctx, WindowContext wctx) {
        this.ctx = ctx;
        this.wctx = wctx;
    }

    public void addFileMask(String mask, String msg) {
        this.mask = mask;
        this.msg = msg;
    }

    @Override
    public List<DocFileInfoSig> getValue() {
        return model.getRows();
    }

    @Override
    public void setValue(List<DocFileInfoSig> value) {
        // The old rows are cleared before the new ones are added, and no listener is notified.
        model.clear();
        model.addRows(value);
    }

    public void addValueChangeListener(ValueChangeListener2<List<DocFileInfoSig>> listener) {
        mvlc.addValueChangeListener(listener);
    }

    public void removeValueChangeListener(ValueChangeListener2<List<DocFileInfoSig>> listener) {
        mvlc.removeValueChangeListener(listener);
    }

    public void fireValueChanged() {
        mvlc.fireValueChanged(this);
    }
}
