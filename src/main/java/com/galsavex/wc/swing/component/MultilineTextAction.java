/*
 * Action that edits a text component's contents in a small non-modal dialog. initTextComponent
 * binds it to Shift+F2 and double-click. actionPerformed finds the component's window and reuses
 * one dialog per window, creating it on first use. The dialog copies the text in, writes it back
 * on Ctrl+Enter or when its text area loses focus, and drops the edits on Escape.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class MultilineTextAction extends AbstractAction {

    /**
     * Weak keys let a window and its cached dialog be collected once nothing else references the
     * window.
     */
    private Map<Window, MyEscapeDialog> dialogs = new WeakHashMap<Window, MyEscapeDialog>();

    @Override
    public void actionPerformed(ActionEvent e) {
        if (!(e.getSource() instanceof JTextComponent)) {
            return;
        }
        JTextComponent comp = (JTextComponent) e.getSource();
        Component parent = comp.getParent();
        // Climbs the parent chain to the enclosing Window. The owner must be a Frame or a Dialog,
        // since any other Window type fails the cast below.
        while (parent != null && !(parent instanceof Window)) {
            parent = parent.getParent();
        }
        MyEscapeDialog escp = dialogs.get((Window) parent);
        if (escp == null) {
            if (parent instanceof Frame) {
                escp = new MyEscapeDialog((Frame) parent);
            } else {
                escp = new MyEscapeDialog((Dialog) parent);
            }
            dialogs.put((Window) parent, escp);
        }
        escp.work(comp);
    }

    public void initTextComponent(final JTextComponent comp) {
        comp.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.SHIFT_DOWN_MASK), "openMultiline");
        comp.getActionMap().put("openMultiline", this);
        comp.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // The synthesized event carries the text component as its source, so
                    // actionPerformed's instanceof check accepts it.
                    actionPerformed(new ActionEvent(comp, e.getID(), "click"));
                }
            }
        });
    }

    private static class MyEscapeDialog extends EscapeDialog {

        private JTextArea area;
        private JTextComponent comp;

        private MyEscapeDialog(Dialog owner) {
            super(owner, "Редактирование данных", false);
            init();
        }

        private MyEscapeDialog(Frame owner) {
            super(owner, "Редактирование данных", false);
            init();
        }

        private void init() {
            area = new JTextArea();
            Action okAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    // escapeAction sets comp to null before hiding the dialog, so the focus loss
                    // that follows Escape finds nothing to write back.
                    if (comp == null) {
                        return;
                    }
                    comp.setText(area.getText());
                    close();
                }
            };
            // Losing focus counts as confirming, so clicking elsewhere saves the text just like
            // Ctrl+Enter.
            area.addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent focusEvent) {
                    okAction.actionPerformed(new ActionEvent(focusEvent.getSource(), focusEvent.getID(), "focusLost"));
                }
            });
            area.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), "closeOnCtrlEnter");
            area.getActionMap().put("closeOnCtrlEnter", okAction);
            JScrollPane sp = new JScrollPane(area);
            getContentPane().add(sp, BorderLayout.CENTER);
            setSize(320, 240);
        }

        @Override
        protected void escapeAction() {
            comp = null;
            setVisible(false);
        }

        private void work(JTextComponent comp) {
            this.comp = comp;
            // Each call reloads the shared area from the new component, starts at the top and
            // mirrors its editability, so a read-only field opens read-only.
            area.setText(comp.getText());
            area.setCaretPosition(0);
            area.setEditable(comp.isEditable());
            Point loc = comp.getLocationOnScreen();
            Dimension compSize = comp.getSize();
            Dimension dlgSize = getSize();
            Dimension scrSize = getToolkit().getScreenSize();
            Insets scrInsets = getToolkit().getScreenInsets(getGraphicsConfiguration());
            // The dialog's left edge is aligned with the component first, and the dialog goes
            // below it, else above, else centred on it. For example, take a component at (100,
            // 500), 20 high, and the 320x240 dialog on a 1920x1080 screen whose only inset is 40
            // at the bottom: 420 < 1920 and 760 < 1040, so the dialog goes to (100, 520).
            if (loc.x + dlgSize.width < scrSize.width - scrInsets.right) { // фиксируем внутри по левой границе
                if (loc.y + compSize.height + dlgSize.height < scrSize.height - scrInsets.bottom) { // фиксируем внутри снизу
                    setLocation(loc.x, loc.y + compSize.height);
                } else if (loc.y - dlgSize.height > scrInsets.top) { // фиксируем внутри сверху
                    setLocation(loc.x, loc.y - dlgSize.height);
                } else { // фиксируем по центру текстового компонента
                    setLocationRelativeTo(comp);
                }
            } else if (loc.x + compSize.width - dlgSize.width > scrInsets.left) { // фиксируем внутри по правой границе
                if (loc.y + compSize.height + dlgSize.height < scrSize.height - scrInsets.bottom) { // фиксируем внутри снизу
                    setLocation(loc.x + compSize.width - dlgSize.width, loc.y + compSize.height);
                } else if (loc.y - dlgSize.height > scrInsets.top) { // фиксируем внутри сверху
                    setLocation(loc.x + compSize.width - dlgSize.width, loc.y - dlgSize.height);
                } else { // фиксируем по центру текстового компонента
                    setLocationRelativeTo(comp);
                }
            }
            setVisible(true);
            // Focus is requested from a later event, so the request comes after the dialog has
            // been shown.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    area.requestFocus();
                }
            });
        }

    }

}
