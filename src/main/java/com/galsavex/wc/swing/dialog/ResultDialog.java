/*
 * Shows a dialog with a text message and, when a result value is given, substitutes that value
 * into the message with MessageFormat and adds a button that copies the value to the system
 * clipboard. The four constructors differ only in owner type (Dialog or Frame) and whether
 * modality is passed. Each one hands its text and result to init, which builds the label and copy
 * button, packs, enforces a minimum size and centres the dialog on its owner. The static
 * showResultDialog methods pick the constructor by owner type and show the dialog at once.
 */
package com.galsavex.wc.swing.dialog;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResultDialog extends EscapeDialogExt {
    /**
     * Lower bounds applied in init after pack, so a tiny message still gets a 200 by 150 window.
     */
    private static final int MIN_WIDTH = 200;
    private static final int MIN_HEIGHT = 150;

    /**
     * Read by the copy button when it is clicked; when it is null, no copy button is added and the
     * text is shown unformatted.
     */
    @Nullable
    private Object result;

    public ResultDialog(Dialog owner, String title, @NotNull String text, Object result) {
        super(owner, title, 1);
        init(text, result);
    }

    public ResultDialog(Dialog owner, String title, boolean modal,
                        @NotNull String text, Object result) {
        super(owner, title, modal, 1);
        init(text, result);
    }

    public ResultDialog(Frame owner, String title, @NotNull String text, Object result) {
        super(owner, title, 1);
        init(text, result);
    }

    public ResultDialog(Frame owner, String title, boolean modal,
                        @NotNull String text, Object result) {
        super(owner, title, modal, 1);
        init(text, result);
    }

    @Override
    protected JComponent initButtonsPanel() {
        return super.initButtonsPanel(true, false, true);
    }

    /**
     * The minimum size is set first so it can be read back after pack; pack then sizes to content,
     * and each dimension is raised to the minimum, e.g. a packed 180x90 becomes 200x150 while
     * 260x120 becomes 260x150.
     */
    private void init(String text, Object result) {
        this.result = result;
        
        setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));

        String lblText;

        // Without a result, MessageFormat is skipped, so braces and apostrophes in the text are
        // shown literally.
        if (result != null) {
            ResourceBundle bundle = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", getLocale());

            JButton btnCopyClipboard = new JButton(bundle.getString("button.copyclipboard"));
            btnCopyClipboard.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Toolkit toolkit = Toolkit.getDefaultToolkit();
                    Clipboard clipboard = toolkit.getSystemClipboard();

                    // Reads the field at click time rather than the init argument.
                    if( ResultDialog.this.result == null) {
                        return;
                    }

                    String resultString;

                    // Doubles use fixed symbols, '.' for decimals and a space for grouping, so the
                    // copied text does not follow the default locale's separators.
                    if( ResultDialog.this.result instanceof Double ) {
                        DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
                        formatSymbols.setDecimalSeparator('.');
                        formatSymbols.setGroupingSeparator(' ');
                        DecimalFormat decimalFormat = new DecimalFormat("", formatSymbols);
                        resultString = decimalFormat.format(ResultDialog.this.result);
                    }
                    else {
                        resultString = ResultDialog.this.result.toString();
                    }
                    
                    StringSelection resultSelection = new StringSelection(resultString);
                    clipboard.setContents(resultSelection, null);
                }
            });

            addButton(btnCopyClipboard, 0);

            // The result fills placeholder {0}, e.g. "Sum: {0}" with 5 gives "Sum: 5";
            // MessageFormat formats numbers with the dialog-independent default locale, so the
            // label may differ from the clipboard text.
            lblText = new MessageFormat(text).format( new Object[] { result });
        }
        else {
            lblText = text;
        }

        JLabel lblResult = new JLabel(lblText);

        add(lblResult, BorderLayout.CENTER);

        Dimension minSize = getMinimumSize();

        pack();

        Dimension packSize = getSize();

        setSize(Math.max(packSize.width, minSize.width), Math.max(packSize.height, minSize.height));
        setLocationRelativeTo(getOwner());
    }

    /**
     * Any owner that is not a Dialog is cast to Frame, so another Window subtype throws
     * ClassCastException while a null owner goes to the Frame constructor; setVisible blocks here
     * only if the dialog is modal.
     */
    public static void showResultDialog(Window owner, String title, @NotNull String text, Object result) {
        ResultDialog progressDialog;

        if( owner instanceof Dialog) {
            progressDialog = new ResultDialog((Dialog)owner, title, text, result);
        }
        else {
            progressDialog = new ResultDialog((Frame)owner, title, text, result);
        }

        progressDialog.setVisible(true);
    }

    public static void showResultDialog(Window owner, String title, boolean modal,
                                        @NotNull String text, Object result) {
        ResultDialog progressDialog;

        if( owner instanceof Dialog) {
            progressDialog = new ResultDialog((Dialog)owner, title, modal, text, result);
        }
        else {
            progressDialog = new ResultDialog((Frame)owner, title, modal, text, result);
        }

        progressDialog.setVisible(true);
    }
}
