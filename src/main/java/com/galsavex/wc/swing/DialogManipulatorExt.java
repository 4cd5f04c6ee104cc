/*
 * Wraps a ComponentUIDialog in an application-modal JDialog and reports the status the dialog was
 * closed with. show hands the component its contexts and data, builds it, and then calls work,
 * which adds the buttons, sizes the dialog and blocks in setVisible until the dialog is hidden.
 * Every way out goes through ok or cancel: the window close button, the buttons, or the component
 * calling them itself. Each asks the component first and then calls close, which stops the
 * component and disposes the dialog. status is the state they share, and work returns it once
 * setVisible comes back.
 */
package com.galsavex.wc.swing;

import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Hosts a procedure's component in a modal dialog and closes it with a status: ok(code) ends with
 * that code (OK is 1; a component may use others such as -1 or -2), cancel() with 0. OK and Cancel
 * buttons are added below the component unless it hides them. The component's onOk, onCancel and
 * close(ok) are asked first; a failure or a refusal keeps the dialog open.
 */
public class DialogManipulatorExt {

    public static final int STATUS_CANCEL = 0;
    public static final int STATUS_OK = 1;

    private final JDialog dialog;
    private final ComponentUIDialog<?> component;
    /**
     * Starts as cancel, so a dialog that is hidden without ok being accepted reports 0.
     */
    private int status = STATUS_CANCEL;

    public DialogManipulatorExt(Window owner, ComponentUIDialog<?> component) {
        this.component = component;
        dialog = new JDialog(owner, JDialog.ModalityType.APPLICATION_MODAL);
        // The window does not close on its own; windowClosing is sent to cancel, so the component
        // can refuse and keep the dialog open.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(component, BorderLayout.CENTER);
    }

    /**
     * Runs a procedure's component in a modal dialog over owner: hands it the contexts and the
     * procedure's data, builds and fills it, shows it and returns the status it was closed with
     * (the component's getAdditionData is then what goes back). A component whose initData
     * answers false is not shown and gives 0.
     */
    public static <T> int show(Window owner, ComponentUIDialog<T> component, WindowContext wctx,
                               MessagesInterface messager, ClientDialogContext ctx, T data) throws Exception {
        DialogManipulatorExt dm = new DialogManipulatorExt(owner, component);
        // The order matters: the component gets its contexts before it builds its parts, and its
        // data before initData, which may look at that data and refuse to open.
        component.initDialogContext(wctx, dm, messager);
        component.setClientDialogContext(ctx);
        component.initComponents();
        component.initAdditionData(data);
        if (!component.initData(ctx))
            return STATUS_CANCEL;
        component.initLayout();
        // A component may know its title only once initData has read the procedure's data.
        if (component.getTitle() != null)
            dm.setTitle(component.getTitle());
        // afterStart runs once the window is on screen, and its failures are shown in the error
        // dialog rather than thrown, because show is already blocked in setVisible at that point.
        dm.dialog.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                try {
                    component.afterStart();
                } catch (Exception ex) {
                    component.getErrorDialog().showError(ex);
                }
            }
        });
        return dm.work();
    }

    /**
     * Lays the dialog out (after the component is built) and shows it; returns the status it was
     * closed with.
     */
    public int work() {
        // A component that hides the buttons must call ok or cancel itself, or the dialog can only
        // be left through the window's close button.
        if (!component.isHideButtons()) {
            ResourceBundle res = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", dialog.getLocale());
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            JButton okButton = new JButton(new AbstractAction(res.getString("button.ok")) {
                public void actionPerformed(ActionEvent e) {
                    ok(STATUS_OK);
                }
            });
            buttons.add(okButton);
            buttons.add(new JButton(new AbstractAction(res.getString("button.cancel")) {
                public void actionPerformed(ActionEvent e) {
                    cancel();
                }
            }));
            dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
            // Enter in the dialog presses OK, which goes through the same ok(1) path as a click.
            dialog.getRootPane().setDefaultButton(okButton);
        }
        dialog.pack();
        Dimension size = dialog.getSize();
        Dimension inner = component.getSize();
        // dw and dh are the room taken by the frame and the button row around the component. If
        // the dialog packs to 400 by 300 around a 380 by 240 component, they are 20 and 60, so a
        // minimum width of 500 gives a dialog 520 wide.
        int dw = size.width - inner.width, dh = size.height - inner.height;
        if (component.getMinWidth() != null)
            size.width = Math.max(size.width, component.getMinWidth() + dw);
        if (component.getMinHeight() != null)
            size.height = Math.max(size.height, component.getMinHeight() + dh);
        // The maximums are applied after the minimums, so when the two conflict the maximum wins.
        if (component.getMaxWidth() != null)
            size.width = Math.min(size.width, component.getMaxWidth() + dw);
        if (component.getMaxHeight() != null)
            size.height = Math.min(size.height, component.getMaxHeight() + dh);
        dialog.setSize(size);
        dialog.setLocationRelativeTo(dialog.getOwner());
        // The dialog is modal, so this call returns only after close has hidden it, and status
        // then holds the outcome.
        dialog.setVisible(true);
        return status;
    }

    public JDialog getDialog() {
        return dialog;
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Ends the dialog with the code after the component accepted it.
     */
    public void ok(int code) {
        try {
            component.onOk();
            // When close(true) refuses, or onOk throws, nothing changes: the status stays as it
            // was and the dialog stays open.
            if (!component.close(true))
                return;
        } catch (Exception e) {
            component.getErrorDialog().showError(e);
            return;
        }
        // The code is stored only after the component has accepted, so a refused OK never leaves a
        // non-zero status behind.
        status = code;
        close();
    }

    /**
     * Ends the dialog with status 0 after the component accepted it.
     */
    public void cancel() {
        try {
            component.onCancel();
            if (!component.close(false))
                return;
        } catch (Exception e) {
            component.getErrorDialog().showError(e);
            return;
        }
        status = STATUS_CANCEL;
        close();
    }

    /**
     * Hides the dialog keeping the current status.
     */
    public void close() {
        // A failing stop is reported, but the dialog is still hidden and disposed, so the blocked
        // work call always returns.
        try {
            component.stop();
        } catch (Exception e) {
            component.getErrorDialog().showError(e);
        }
        dialog.setVisible(false);
        dialog.dispose();
    }
}
