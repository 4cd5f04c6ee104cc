package com.galsavex.wc.swing.component;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;

/**
 * Генератор контекстного меню с выборрм стандартных действий типа вырезать-вперт-копировать.
 */
public class CopyPasteContextMenu {

    /**
     * Гашение конструктора по умолчанию.
     */
    private CopyPasteContextMenu() {
        // нет кода
    }

    /**
     * Возвращает массив с акшинами доступными для контекстного меню к компоненте с установленым обработчиком событий.
     *
     * @param comp компонента для которой возвращаются действия контекстного меню.
     * @return массив с акшинами для контекстного меню.
     */
    public static Action[] getCopyPasteActions(final JComponent comp) {
        // массив с результатом.
        List result = new ArrayList(3);

        // если обработчик событий не определен возвратим пустой массив.
        TransferHandler th = comp.getTransferHandler();
        // With no transfer handler an empty array is returned rather than null, so callers can
        // test the length. getCopyPasteMenu relies on this.
        if (th == null) {
            return (Action[]) result.toArray(new Action[]{});
        }

        ResourceBundle localeResource = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", comp.getLocale());

        // Copy is offered only when the source actions are exactly COPY or COPY_OR_MOVE. It also
        // needs the component's ActionMap to hold an entry under the copy action's name.
        int sourceActions = th.getSourceActions(comp);
        if ((sourceActions == TransferHandler.COPY || sourceActions == TransferHandler.COPY_OR_MOVE) && comp.getActionMap().get(TransferHandler.getCopyAction().getValue(Action.NAME)) != null) {
            result.add(new AbstractAction(localeResource.getString("cpcm.copy")) {

                public void actionPerformed(ActionEvent e) {
                    // The action is looked up again on each click, so an ActionMap entry replaced
                    // after the menu was built is the one invoked.
                    Action action = comp.getActionMap().get(TransferHandler.getCopyAction().getValue(Action.NAME));
                    if (action.isEnabled()) {
                        // The event source is replaced with the component because
                        // TransferHandler's actions take the target component from the event
                        // source, not from the menu item.
                        e.setSource(comp);
                        action.actionPerformed(e);
                    }
                }

            });
        }

        // Both cut and paste depend on the component allowing MOVE. With COPY alone, neither is
        // listed.
        if (sourceActions == TransferHandler.MOVE || sourceActions == TransferHandler.COPY_OR_MOVE) {
            if (comp.getActionMap().get(TransferHandler.getCutAction().getValue(Action.NAME)) != null) {
                result.add(new AbstractAction(localeResource.getString("cpcm.cut")) {

                    public void actionPerformed(ActionEvent e) {
                        Action action = comp.getActionMap().get(TransferHandler.getCutAction().getValue(Action.NAME));
                        if (action.isEnabled()) {
                            e.setSource(comp);
                            action.actionPerformed(e);
                        }
                    }

                });
            }

            if (comp.getActionMap().get(TransferHandler.getPasteAction().getValue(Action.NAME)) != null) {
                result.add(new AbstractAction(localeResource.getString("cpcm.paste")) {

                    public void actionPerformed(ActionEvent e) {
                        Action action = comp.getActionMap().get(TransferHandler.getPasteAction().getValue(Action.NAME));
                        if (action.isEnabled()) {
                            e.setSource(comp);
                            action.actionPerformed(e);
                        }
                    }

                });
            }
        }

        // Items come out in the order copy, cut, paste.
        return (Action[]) result.toArray(new Action[]{});
    }

    /**
     * Возвращает созданное контекстное меню с доступными для него действиями
     * для заданной компоненты.
     *
     * @param comp компонента для которой возвращается меню.
     * @return созданное контекстное меню или NULL.
     */
    public static JPopupMenu getCopyPasteMenu(final JComponent comp) {
        Action[] actions = getCopyPasteActions(comp);

        // Returns null rather than an empty menu, so callers must check before showing it.
        if (actions.length == 0) {
            return null;
        }

        JPopupMenu menu = new JPopupMenu();
        for (Action action : actions) {
            menu.add(action);
        }
        return menu;
    }

}
