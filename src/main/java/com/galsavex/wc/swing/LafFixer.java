/*
 * Tunes the global Swing UI defaults in one static call, fix(). It hides tooltip accelerators and
 * gives text areas and formatted fields the text-field font. It adds Ctrl+Insert, Shift+Insert and
 * Shift+Delete next to existing copy, paste and cut bindings, and binds Shift+F2 to one shared
 * MultilineTextAction. The root pane's postPopup key bindings are removed and handed, with the
 * context-menu key, to MyAWTEventListener, which the toolkit calls for every mouse and key event.
 * That listener opens the component's own popup menu, or a copy-paste menu from
 * CopyPasteContextMenu, and then consumes the event.
 */
package com.galsavex.wc.swing;

import com.galsavex.wc.swing.component.CopyPasteContextMenu;
import com.galsavex.wc.swing.component.MultilineTextAction;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.UIManager;

public class LafFixer {

    /**
     * Extra copy binding; fixCopyPaste adds it only to a map that already has a copy action and
     * has no binding yet for this stroke.
     */
    private final static KeyStroke copyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK);
    private final static KeyStroke pasteStroke = KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.SHIFT_MASK);
    private final static KeyStroke cutStroke = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_MASK);

    /**
     * Only static members are used, so the private constructor keeps the class from being
     * instantiated.
     */
    private LafFixer() {
    }

    /**
     * Each call registers a new AWT listener, so calling it repeatedly leaves several listeners
     * running side by side.
     */
    public static void fix() {
        // Убираем ключи активации тулчипов
        UIManager.getDefaults().put("ToolTip.hideAccelerator", true);

        // UIDefaults.put with a null value removes the key, so if TextField.font is absent these
        // two font entries are dropped rather than set.
        UIManager.getDefaults().put("TextArea.font", UIManager.getFont("TextField.font"));
        UIManager.getDefaults().put("FormattedTextField.font", UIManager.getFont("TextField.font"));

        /*
         * Уберем вызов ContextMenu горячей клавишей из RootPane. А то тогда меню вызывается горячей клавишей
         * всегда, когда не на какой-то компоненте. Заменим это поведение нашим вызовом
         */
        InputMap inputMap = (InputMap) UIManager.getDefaults().get("RootPane.ancestorInputMap");
        // allKeys also returns strokes bound in parent maps, but remove only affects this map, so
        // a postPopup binding held by a parent stays in place.
        KeyStroke[] strokes = inputMap.allKeys();
        // Collects every stroke that was bound to postPopup, so the listener can open the menu for
        // those keys instead.
        Set<KeyStroke> forRemove = new HashSet<KeyStroke>();
        for (KeyStroke stroke : strokes) {
            if (inputMap.get(stroke).equals("postPopup")) {
                forRemove.add(stroke);
                // Removing inside the loop is fine because the loop walks the array that allKeys
                // returned, not the map itself.
                inputMap.remove(stroke);
            }
        }
        // The unmodified context-menu key is always added, even when the root map never bound it.
        forRemove.add(KeyStroke.getKeyStroke(KeyEvent.VK_CONTEXT_MENU, 0));
        // The listener receives mouse and key events for every component in the application, which
        // lets it open menus anywhere.
        Toolkit.getDefaultToolkit().addAWTEventListener(new MyAWTEventListener(forRemove),
                AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);

        /*
         * Для всяких компонентов, которые могут выделяться, а содержимое которых может быть скопированным добавим
         * горячие клавиши для copy/paste.
         */
        fixCopyPaste((InputMap) UIManager.getDefaults().get("List.focusInputMap"));
        // A map that the current look and feel does not define comes back null, and fixCopyPaste
        // returns on null without doing anything.
        fixCopyPaste((InputMap) UIManager.getDefaults().get("FormattedTextField.focusInputMap"));
        fixCopyPaste((InputMap) UIManager.getDefaults().get("Table.ancestorInputMap"));
        fixCopyPaste((InputMap) UIManager.getDefaults().get("Tree.focusInputMap"));
        fixCopyPaste((InputMap) UIManager.getDefaults().get("TextField.focusInputMap"));
        fixCopyPaste((InputMap) UIManager.getDefaults().get("PasswordField.focusInputMap"));
        fixCopyPaste((InputMap) UIManager.getDefaults().get("TextArea.focusInputMap"));
        fixCopyPaste((InputMap) UIManager.getDefaults().get("TextPane.focusInputMap"));
        fixCopyPaste((InputMap) UIManager.getDefaults().get("EditorPane.focusInputMap"));

        /*
         * Кейстрок Shift+F2 для переключения между однострочным и многострочным вводом
         */
        MultilineTextAction action = new MultilineTextAction();
        // The same stroke is bound to the action key multiLine in three input maps, and the one
        // shared action object is stored under that key in each matching action map.
        KeyStroke orig = KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.SHIFT_MASK);

        // Для однострочного поля
        UIManager.getDefaults().getUI(new JTextField());
        InputMap inpMap = (InputMap) UIManager.getDefaults().get("TextField.focusInputMap");
        inpMap.put(orig, "multiLine");
        ActionMap actMap = (ActionMap) UIManager.getDefaults().get("TextField.actionMap");
        actMap.put("multiLine", action);

        // Для многострочного поля
        UIManager.getDefaults().getUI(new JTextArea());
        inpMap = (InputMap) UIManager.getDefaults().get("TextArea.focusInputMap");
        inpMap.put(orig, "multiLine");
        actMap = (ActionMap) UIManager.getDefaults().get("TextArea.actionMap");
        actMap.put("multiLine", action);

        // Для поля с маской
        UIManager.getDefaults().getUI(new JFormattedTextField());
        inpMap = (InputMap) UIManager.getDefaults().get("FormattedTextField.focusInputMap");
        inpMap.put(orig, "multiLine");
        actMap = (ActionMap) UIManager.getDefaults().get("FormattedTextField.actionMap");
        actMap.put("multiLine", action);
    }

    /**
     * For each stroke bound to copy, cut or paste, under either the short name or the clipboard
     * name, this binds the matching Insert or Delete stroke to the same action name. For example,
     * a map binding Ctrl+C to copy-to-clipboard also gets Ctrl+Insert bound to copy-to-clipboard.
     */
    private static void fixCopyPaste(InputMap inputMap) {
        if (inputMap == null) {
            return;
        }
        KeyStroke[] strokes = inputMap.allKeys();
        for (KeyStroke stroke : strokes) {
            Object action = inputMap.get(stroke);
            if ("copy".equals(action) || "copy-to-clipboard".equals(action)) {
                // The null check keeps the first match: when two strokes map to copy, the second
                // pass finds Ctrl+Insert already taken and leaves it alone.
                if (inputMap.get(copyStroke) == null) {
                    inputMap.put(copyStroke, action);
                }
            } else if ("cut".equals(action) || "cut-to-clipboard".equals(action)) {
                if (inputMap.get(cutStroke) == null) {
                    inputMap.put(cutStroke, action);
                }
            } else if ("paste".equals(action) || "paste-from-clipboard".equals(action)) {
                if (inputMap.get(pasteStroke) == null) {
                    inputMap.put(pasteStroke, action);
                }
            }
        }
    }

    private static class MyAWTEventListener implements AWTEventListener {
        /**
         * Trigger strokes come from fix(), and the listener only reads this set.
         */
        private Set<KeyStroke> strokes;

        private MyAWTEventListener(Set<KeyStroke> strokes) {
            this.strokes = strokes;
        }

        @Override
        public void eventDispatched(AWTEvent event) {
            // source and popupPoint stay null unless the event is a popup-trigger mouse event or a
            // key event matching a trigger stroke; every other event returns early.
            JComponent source = null;
            Point popupPoint = null;
            if (event instanceof MouseEvent) {
                MouseEvent mouseEvent = (MouseEvent) event;
                // isPopupTrigger depends on the platform, true on press on some systems and on
                // release on others, so every mouse event is tested.
                if (!mouseEvent.isPopupTrigger()) {
                    return;
                }
                if (!(mouseEvent.getSource() instanceof JComponent)) {
                    return;
                }
                source = (JComponent) mouseEvent.getSource();
                // getPopupLocation lets a component choose where its menu opens; a null result
                // falls back to the mouse position.
                popupPoint = source.getPopupLocation(mouseEvent);
                if (popupPoint == null) {
                    popupPoint = mouseEvent.getPoint();
                }
            } else if (event instanceof KeyEvent) {
                KeyEvent keyEvent = (KeyEvent) event;
                for (KeyStroke stroke : strokes) {
                    // Only the key code and modifiers are compared, so release events match as
                    // well as presses; on release, the menu opened on press is already in the
                    // selected path, so the check below returns. KEY_TYPED events carry
                    // VK_UNDEFINED and never match.
                    if (stroke.getKeyCode() == keyEvent.getKeyCode() &&
                            stroke.getModifiers() == KeyStroke.getKeyStrokeForEvent(keyEvent).getModifiers()) {
                        if (!(keyEvent.getSource() instanceof JComponent)) {
                            return;
                        }
                        source = (JComponent) keyEvent.getSource();
                        popupPoint = source.getPopupLocation(null);
                        if (popupPoint == null) {
                            Rectangle visible = source.getVisibleRect();
                            // A key-opened menu without a component-chosen location goes to the
                            // centre of the visible area; for example, a visible rect at (0, 40)
                            // sized 200 by 100 gives (100, 90).
                            popupPoint = new Point(visible.x + visible.width / 2, visible.y + visible.height / 2);
                        }
                        break;
                    }
                }
                // A key that matched no trigger stroke leaves source null and ends here.
                if (source == null) {
                    return;
                }
            } else {
                return;
            }
            /*
             * У нас вызов доступен только для вызова контекстных меню когда не вызвано какое-то другое меню
             */
            MenuElement[] vis = MenuSelectionManager.defaultManager().getSelectedPath();
            // An open menu or popup shows up as a non-empty selected path; the event is then left
            // alone so that menu keeps its keys.
            if (vis != null && vis.length != 0) {
                return;
            }

            JPopupMenu popupMenu = source.getComponentPopupMenu();
            if (popupMenu == null) {
                // Components without their own popup menu fall back to the shared copy-paste menu,
                // which may also be null.
                popupMenu = CopyPasteContextMenu.getCopyPasteMenu(source);
            }
            if (popupMenu != null) {
                // The event is marked consumed only once a menu is shown; triggers that open no
                // menu pass through unchanged.
                popupMenu.show(source, popupPoint.x, popupPoint.y);
                ((InputEvent) event).consume();
            }
        }

    }
}
