/*
 * Extends the escape dialog with a bottom row of OK, Help and Cancel buttons and a boolean result
 * telling whether OK closed it. Every constructor ends in initialize, which labels the OK and Help
 * actions from the SwingResources bundle and adds the overridable button panel at PAGE_END;
 * setContent puts content at CENTER. OK runs okAction, onOk and onClosing and sets the result
 * true. Cancel, Escape and the close button reach escapeAction, which sets it false. Both paths
 * end in onClosing, which hides the dialog, and work shows the dialog and returns the result.
 */
package com.galsavex.wc.swing;

import com.galsavex.wc.swing.component.ButtonsPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.help.HelpBroker;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Added Ok/Help/Cancel buttons to EscapeDialog.<br><br>
 * Instructions:<br>
 * 1) extend it<br>
 * 2) add components<br>
 * 3) call
 * <pre>
 *   MyOkEscDialog dialog = new MyOkEscDialog();
 *   if (dialog.work())
 *      ...
 * </pre>
 * or call
 * <pre>
 *   MyOkEscDialog dialog = new MyOkEscDialog();
 *   dialog.setVisible(true)
 * </pre>
 */
public class EscapeDialogExt extends EscapeDialog {
    /**
     * True only after onOk; work, escapeAction and resetOkResult clear it.
     */
    private boolean isOkRez = false;
    /**
     * Passed to ButtonsPanel when the panel is built; constructors that take align set it before
     * initialize because the panel reads it there.
     */
    private int align = 1;
    private ButtonsPanel buttonsPanel;

    public EscapeDialogExt(Dialog owner) {
        super(owner);
        initialize();
    }

    public EscapeDialogExt(Frame owner) {
        super(owner);
        initialize();
    }
    
    public EscapeDialogExt(Dialog owner, int align) {
        super(owner);
        this.align = align;
        initialize();
    }
    
    public EscapeDialogExt(Dialog owner, boolean modal, int align) {
        super(owner, modal);
        this.align = align;
        initialize();
    }

    public EscapeDialogExt(Dialog owner, String title) {
        super(owner, title);
        initialize();
    }

    public EscapeDialogExt(Dialog owner, String title, int align) {
        super(owner, title);
        this.align = align;
        initialize();
    }

    public EscapeDialogExt(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        initialize();
    }

    public EscapeDialogExt(Dialog owner, String title, boolean modal, int align) {
        super(owner, title, modal);
        this.align = align;
        initialize();
    }

    public EscapeDialogExt(Window owner, String title, boolean modal) {
        // true maps to APPLICATION_MODAL and false to MODELESS.
        this(owner, title, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
    }

    public EscapeDialogExt(Window owner) {
        // With no modality given the dialog is modeless.
        this(owner, null, ModalityType.MODELESS);
    }

    public EscapeDialogExt(Window owner, ModalityType modalityType) {
        this(owner, null, modalityType);
    }

    public EscapeDialogExt(Window owner, String title, ModalityType modalityType) {
        super(owner, title, modalityType);
        initialize();
    }

    public EscapeDialogExt(Frame owner, int align) {
        super(owner);
        this.align = align;
        initialize();
    }
    
    public EscapeDialogExt(Frame owner, boolean modal, int align) {
        super(owner, modal);
        this.align = align;
        initialize();
    }

    public EscapeDialogExt(Frame owner, String title) {
        super(owner, title);
        initialize();
    }

    public EscapeDialogExt(Frame owner, String title, int align) {
        super(owner, title);
        this.align = align;
        initialize();
    }

    public EscapeDialogExt(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        initialize();
    }

    public EscapeDialogExt(Frame owner, String title, boolean modal, int align) {
        super(owner, title, modal);
        this.align = align;
        initialize();
    }

    private void initialize() {
        // BorderLayout is required: setContent casts the content pane's layout to it to find the
        // CENTER child.
        setLayout(new BorderLayout());

        java.util.ResourceBundle resBundle = java.util.ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", getLocale());
        okAction.putValue(Action.NAME, resBundle.getString("button.ok"));
        helpAction.putValue(Action.NAME, resBundle.getString("button.help"));
        
        // Runs during construction, so an override of initButtonsPanel or createButtonsPanel runs
        // before the subclass's own field initializers and constructor body.
        add(initButtonsPanel(), BorderLayout.PAGE_END);
    }

    protected JComponent initButtonsPanel() {
        // The default chain is initButtonsPanel() to createButtonsPanel() to
        // initButtonsPanel(true, true, true), so overriding either no-argument method changes the
        // panel.
        return createButtonsPanel();
    }

    /**
     * The same hook as initButtonsPanel under the name some dialogs override; called through the
     * default initButtonsPanel.
     */
    protected JComponent createButtonsPanel() {
        return initButtonsPanel(true, true, true);
    }

    protected JComponent createButtonsPanel(boolean isOkButton, boolean isCancelButton, boolean isHelpButton) {
        return initButtonsPanel(isOkButton, isCancelButton, isHelpButton);
    }
    
    protected JComponent initButtonsPanel(boolean isOkButton, boolean isCancelButton, boolean isHelpButton) {
        // The panel is built once per dialog; a second call, for example from an override that
        // also calls super, throws.
        if (buttonsPanel != null)
            throw new IllegalStateException("initButtonsPanel() is called second time");
        
        buttonsPanel = new ButtonsPanel(align);

        if (isOkButton) {
            JButton okButtonJ = new JButton(getOkAction());
            buttonsPanel.addButton(okButtonJ);
            // Enter then fires OK from anywhere in the dialog; Cancel becomes the default button
            // only when there is no OK button.
            getRootPane().setDefaultButton(okButtonJ);
        }
        if (isHelpButton) {
            JButton helpButtonJ = new JButton(getHelpAction());
            buttonsPanel.addButton(helpButtonJ);
            // Help stays disabled unless a subclass returns both a broker and a topic;
            // enableHelpKey links the button to that topic.
            if (getHelpBroker() != null && getHelpTopic() != null)
                getHelpBroker().enableHelpKey(helpButtonJ, getHelpTopic(), null);
            else
                helpButtonJ.setEnabled(false);
        }
        if (isCancelButton) {
            // Cancel uses the escape action, so it takes the same WINDOW_CLOSING path to
            // escapeAction as the Escape key.
            JButton escButtonJ = new JButton(getEscapeAction());
            buttonsPanel.addButton(escButtonJ);
            if (!isOkButton)
                getRootPane().setDefaultButton(escButtonJ);
        }
        
        return buttonsPanel;
    }
    
    /**
     * The null defaults leave the Help button disabled; subclasses override this and getHelpTopic
     * to enable help.
     */
    protected HelpBroker getHelpBroker() {
        return null;
    }
    
    protected String getHelpTopic() {
        return null;
    }
    
    public void addButton(JButton button) {
        // Needs buttonsPanel to be built; an override of initButtonsPanel() that never reaches the
        // three-argument version leaves it null.
        buttonsPanel.addButton(button);
    }
    
    public void addButton(JButton button, int index) {
        buttonsPanel.addButton(button, index);
    }
    
    /**
     * Shows the dialog and returns whether it was closed with OK.
     * Blocks until closed if the dialog is modal.
     */
    public boolean work() {
        // Cleared first so an earlier result does not carry over. For a modal dialog setVisible
        // returns only after onClosing hides it; for a modeless one the result is read at once and
        // is false.
        isOkRez = false;
        setVisible(true);
        return getOkResult();
    }
    
    public boolean getOkResult() {
        return isOkRez;
    }
    
    private Action okAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            // Delegates to the overridable okAction so subclasses can intercept OK without
            // replacing the Action object.
            okAction(e);    
        }   
    };

    public Action getOkAction() {
        return okAction;
    }
    
    protected void okAction(ActionEvent e) {
        onOk();
    }

    /**
     * The OK step: the result becomes OK and the dialog closes. Overrides check first and skip
     * super to keep the dialog open.
     */
    protected void onOk() {
        isOkRez = true;
        onClosing();
    }

    /**
     * OK and cancel end here after the result is set; overrides that skip super keep the dialog
     * open.
     */
    protected void onClosing() {
        setVisible(false);
    }

    public boolean isOkResult() {
        return isOkRez;
    }

    public void resetOkResult() {
        isOkRez = false;
    }

    /**
     * Puts the content above the buttons, in place of the one set before.
     */
    public void setContent(JComponent content) {
        // Looks up the current CENTER child through the BorderLayout and removes it, so repeated
        // calls swap the content instead of stacking it.
        Component old = ((BorderLayout) getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
        if (old != null)
            remove(old);
        add(content, BorderLayout.CENTER);
    }
    
    protected void escapeAction() {
        // Reached only through windowClosing while the escape action is enabled: from Cancel,
        // Escape, the close button or close().
        isOkRez = false;
        onClosing();
    }
    
    private Action helpAction = new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            helpAction(e);    
        }   
    };

    public Action getHelpAction() {
        return helpAction;
    }
    
    /**
     * Empty by default; the Help button works through enableHelpKey when a broker and topic are
     * given.
     */
    protected void helpAction(ActionEvent e) {
    }
}
