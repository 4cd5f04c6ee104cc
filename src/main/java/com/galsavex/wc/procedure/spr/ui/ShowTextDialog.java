/*
 * Shows a TextData in a dialog, with its description as a label across the top and its text in an
 * area filling the centre. The dialog title comes from the same data.
 */
package com.galsavex.wc.procedure.spr.ui;

import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JTextArea;

public class ShowTextDialog extends ComponentUIDialog<TextData> {

    private String title;
    private JLabel label;
    private JTextArea textArea;
    
    /**
     * Returns null until initData has stored the title.
     */
    public String getTitle() { return title; }
    
    /**
     * initLayout and initData both dereference label and textArea, so this must run before either
     * of them.
     */
    public void initComponents() throws Exception {
        label = new JLabel();
        textArea = new JTextArea();
    }

    public void initLayout() throws Exception {
        setLayout(new BorderLayout());
        add(label, BorderLayout.PAGE_START);
        add(textArea, BorderLayout.CENTER);
    }

    @Override
    public boolean initData(ClientDialogContext ctx, TextData additionData, boolean firstInit)
            throws Exception {
        title = additionData.getTitle();
        label.setText(additionData.getDescription());
        textArea.setText(additionData.getViewText());
        return true;
    }

}
