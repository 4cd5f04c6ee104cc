/*
 * Base for dialogs in which the Escape key, the title-bar close button and close() all lead to one
 * subclass hook, escapeAction. Each constructor passes its arguments to JDialog and then runs
 * initialize. That step labels the shared cancel action from the SwingResources bundle in the
 * owner's locale, installs a window listener and turns off the default close so the hook decides.
 * The Escape key binding exists on the root pane between windowOpened and windowClosed. Escape and
 * close() both go through sendEvent, which dispatches WINDOW_CLOSING, so both reach the listener's
 * enabled check before escapeAction runs.
 */
package com.galsavex.wc.swing;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

public abstract class EscapeDialog extends JDialog {
    
    protected EscapeDialog() {
        super();
        initialize();
    }

    protected EscapeDialog(Dialog owner) {
        super(owner);
        initialize();
    }

    protected EscapeDialog(Dialog owner, boolean modal) {
        super(owner, modal);
        initialize();
    }

    protected EscapeDialog(Dialog owner, String title) {
        super(owner, title);
        initialize();
    }

    protected EscapeDialog(Dialog owner, String title, boolean modal) {
        super(owner, title, modal);
        initialize();
    }

    protected EscapeDialog(Dialog owner, String title, boolean modal, GraphicsConfiguration gc) {
        super(owner, title, modal, gc);
        initialize();
    }

    protected EscapeDialog(Window owner, boolean modal) {
        // A true modal flag maps to APPLICATION_MODAL and false to MODELESS; initialize runs once,
        // in the constructor this delegates to.
        this(owner, null, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
    }

    protected EscapeDialog(Window owner, String title, ModalityType modalityType) {
        super(owner, title, modalityType);
        initialize();
    }

    protected EscapeDialog(Frame owner) {
        super(owner);
        initialize();
    }

    protected EscapeDialog(Frame owner, boolean modal) {
        super(owner, modal);
        initialize();
    }

    protected EscapeDialog(Frame owner, String title) {
        super(owner, title);
        initialize();
    }

    protected EscapeDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        initialize();
    }

    protected EscapeDialog(Frame owner, String title, boolean modal, GraphicsConfiguration gc) {
        super(owner, title, modal, gc);
        initialize();
    }

    private void initialize() {
        // Copies the owner's locale so the bundle lookup below uses the owner's language.
        setLocale(getOwner().getLocale());
        ResourceBundle resBundle = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", getLocale());
        // The cancel label is set on the action itself, so any button built from getEscapeAction
        // shows it.
        escAction.putValue(Action.NAME, resBundle.getString("button.cancel"));
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has focus;
                // windowClosed, fired after dispose, removes the binding again.
                getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, ESC_KEY);
                getRootPane().getActionMap().put(ESC_KEY, escAction);
            }
            public void windowClosed(WindowEvent e) {
                getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).remove(keyStroke);
                getRootPane().getActionMap().remove(ESC_KEY);
            }
            public void windowClosing(WindowEvent e) {
                // Disabling the escape action blocks both Escape and the title-bar close button,
                // since both arrive here.
                if (escAction.isEnabled())
                    escapeAction();
            }
        });
        // Without this JDialog would hide itself on the close button before escapeAction could
        // decide; escapeAction must hide or dispose the dialog itself.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    private static final Object ESC_KEY = "ESCKEY";
    private static final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

    private Action escAction = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Escape on the root pane first closes an open menu, if any
            if (e.getSource() == EscapeDialog.this.getRootPane()) {
                // A non-empty selected path means a menu is open; clearing it consumes this Escape
                // and the dialog stays open. Events from buttons bound to this action skip the
                // check.
                MenuElement[] me = MenuSelectionManager.defaultManager().getSelectedPath();
                if (me != null && me.length != 0) {
                    MenuSelectionManager.defaultManager().clearSelectedPath();
                    return;
                }
            }
            sendEvent();
        }
    };

    protected Action getEscapeAction() {
        return escAction;
    }
    
    public void close() {
        sendEvent();
    }
    
    private void sendEvent() {
        // Only a visible dialog gets the event, so close() or Escape on a hidden dialog does
        // nothing.
        if (isVisible())
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }
    
    /**
     * Called from windowClosing only while the escape action is enabled.
     */
    protected abstract void escapeAction();
    
    /**
     * Centres the dialog over its owner (over the screen when it has none).
     */
    public void setLocationRelativeToParent() {
        setLocationRelativeTo(getOwner());
    }

    public void setEscapeEnabled(boolean enabled) {
        getEscapeAction().setEnabled(enabled);
    }
}
