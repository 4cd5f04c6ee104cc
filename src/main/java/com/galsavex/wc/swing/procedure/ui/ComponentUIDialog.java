/*
 * Base class for procedure panels: a set of no-op or default hooks that the hosting
 * DialogManipulatorExt drives. It keeps the window context, the host, the messager, the procedure
 * context and the procedure data in protected fields that subclasses read. initData(ctx) funnels
 * into the three-argument initData with the stored data, so subclasses usually override only that
 * one; afterStart funnels into start. Title, size limits and button hiding return null or false,
 * so the host keeps its own defaults.
 */
package com.galsavex.wc.swing.procedure.ui;

import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.swing.DialogManipulatorExt;
import com.galsavex.wc.swing.dialog.ExceptionDialog;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The panel a procedure shows to the user, hosted by a DialogManipulatorExt. The host calls, in
 * this order: initDialogContext, setClientDialogContext, initComponents, initAdditionData with the
 * data sent by the procedure, initData, initLayout, then shows it and calls afterStart; on closing onOk or
 * onCancel and close(ok); getAdditionData is what goes back to the procedure.
 */
public abstract class ComponentUIDialog<T> extends JPanel {

    protected WindowContext wctx;
    protected DialogManipulatorExt dm;
    protected MessagesInterface messager;
    protected T additionParam;
    /**
     * The procedure's context, set by the host before initComponents and by initData.
     */
    protected ClientDialogContext ctx;
    private ExceptionDialog errorDialog;

    public void initDialogContext(WindowContext wctx, DialogManipulatorExt dm, MessagesInterface messager) throws Exception {
        this.wctx = wctx;
        this.dm = dm;
        this.messager = messager;
        // getTitle is asked here, so a subclass title is applied once when the host is attached. A
        // null title or a missing host leaves the host's title untouched.
        String title = getTitle();
        if (title != null && dm != null)
            dm.setTitle(title);
    }

    public void setClientDialogContext(ClientDialogContext ctx) {
        this.ctx = ctx;
    }

    public void initAdditionData(T additionParam) throws Exception {
        this.additionParam = additionParam;
    }

    public void initComponents() throws Exception {
    }

    /**
     * Lays the built components out; a panel that lays itself out in initComponents keeps this.
     */
    public void initLayout() throws Exception {
    }

    /**
     * Fills the built components; false stops the dialog from being shown.
     */
    public boolean initData(ClientDialogContext ctx) throws Exception {
        this.ctx = ctx;
        // The data passed is whatever initAdditionData stored, or null if it was never called;
        // firstInit is always true on this path.
        return initData(ctx, additionParam, true);
    }

    /**
     * As initData(ctx) with the procedure's data; firstInit is false when the same panel is
     * filled again.
     */
    public boolean initData(ClientDialogContext ctx, T additionData, boolean firstInit) throws Exception {
        return true;
    }

    /**
     * Called once the dialog is shown.
     */
    public void afterStart() throws Exception {
        start();
    }

    /**
     * Hook run once the dialog is shown (by afterStart): the component enables its own actions.
     */
    public void start() throws Exception {
    }

    /**
     * Hook run when the host closes the dialog: the component disables its own actions.
     */
    public void stop() throws Exception {
    }

    /**
     * By default the procedure gets back the same object it sent, so a subclass that edits that
     * object in place need not override this.
     */
    public T getAdditionData() throws Exception {
        return additionParam;
    }

    public void onOk() throws Exception {
    }

    public void onCancel() throws Exception {
    }

    /**
     * Whether the dialog may close; ok tells OK from cancel.
     */
    public boolean close(boolean ok) throws Exception {
        return true;
    }

    /**
     * True when the panel has its own buttons and the host adds none.
     */
    public boolean isHideButtons() {
        return false;
    }

    /**
     * The dialog title, or null to keep the one the host has.
     */
    public String getTitle() {
        return null;
    }

    public Integer getMinWidth() {
        return null;
    }

    public Integer getMinHeight() {
        return null;
    }

    public Integer getMaxWidth() {
        return null;
    }

    public Integer getMaxHeight() {
        return null;
    }

    public ExceptionDialog getErrorDialog() {
        // Created on first use, with the panel's window at that moment as owner, and kept for
        // later calls. getWindowAncestor gives null if the panel is not yet in a window.
        if (errorDialog == null)
            errorDialog = new ExceptionDialog(SwingUtilities.getWindowAncestor(this));
        return errorDialog;
    }
}
