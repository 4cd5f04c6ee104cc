/*
 * Helper that sets an Action's name, tooltip, key binding and icon in one call and reports any
 * failure through the controller.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import java.net.URL;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.Nullable;

public class FinanceOperActions {
    private FinanceOperController controller;

    public FinanceOperActions(FinanceOperController controller) {
        this.controller = controller;
    }

    /**
     * The name becomes both NAME and the tooltip; a non-null shortDesc is applied afterwards and
     * replaces that tooltip.
     */
    public static void setupAction(FinanceOperController controller, Action act, @Nullable JComponent container,
            @Nullable KeyStroke key, @Nullable String icon, @Nullable String name, @Nullable String shortDesc, boolean isToRootPane) {
        try {
            if (name != null) {
                act.putValue(Action.NAME, name);
                act.putValue(Action.SHORT_DESCRIPTION, name);
            }
            if (key != null) {
                act.putValue(Action.ACCELERATOR_KEY, key);
                // Binds the key in the container's WHEN_IN_FOCUSED_WINDOW map, so it fires while
                // the container's window has focus. The input map and the action map are joined by
                // the action's NAME value, and the container must be non-null in this case.
                if (isToRootPane) {
                    container.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(key, act.getValue(Action.NAME));
                    container.getActionMap().put(act.getValue(Action.NAME), act);
                }
            }
            if (icon != null) {
                URL url = FinanceOperActions.class.getResource(icon);
                // A missing icon resource is skipped and SMALL_ICON stays unchanged.
                if (url != null) {
                    act.putValue(Action.SMALL_ICON, new ImageIcon(url));
                }
            }
            if (shortDesc != null) {
                act.putValue(Action.SHORT_DESCRIPTION, shortDesc);
            }
        } catch (Exception e) {
            // Any exception is shown through controller.showError and not rethrown, which can
            // leave the action only partly set up.
            controller.showError(e, "Не удалось инициализировать кнопку");
        }
    }
}
