/*
 * Gives procedure wizard pages the procedure context and the window context. WizardUIDialog hands
 * them in when a page is added or when its data is initialised; both stay null until then.
 */
package com.galsavex.wc.swing.procedure.ui;

import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.swing.dialog.wizard.AbstractWizardPage;

/**
 * A wizard page of a procedure: its wizard hands it the procedure's and the window's context
 * before it is shown.
 */
public abstract class AbstractWizardUIPage extends AbstractWizardPage {

    protected ClientDialogContext ctx;
    protected WindowContext wctx;

    public void setContext(ClientDialogContext ctx, WindowContext wctx) {
        this.ctx = ctx;
        this.wctx = wctx;
    }
}
