/*
 * Modal, initially untitled dialog whose whole content is an EditClobPanel built with this dialog
 * as its owner. The panel calls back into the inherited work to show the dialog and into the
 * package-private getErrors to report failures; callers reach the panel through getEditor.
 */
package com.galsavex.wc.swing.dialog.clob;

import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.util.ErrorDialog;

import java.awt.Window;

/**
 * A modal dialog around an EditClobPanel; errors of showing go to the error dialog given.
 */
public class EditClobDialog extends EscapeDialogExt {

    private final EditClobPanel editor;
    private final ErrorDialog errors;

    public EditClobDialog(Window owner, ErrorDialog errors) {
        super(owner, null, true);
        this.errors = errors;
        // errors is assigned before the panel is built, so it is already set whenever the panel
        // asks for it.
        editor = new EditClobPanel(this);
        setContent(editor);
        pack();
        setLocationRelativeTo(owner);
    }

    public EditClobPanel getEditor() {
        return editor;
    }

    ErrorDialog getErrors() {
        return errors;
    }
}
