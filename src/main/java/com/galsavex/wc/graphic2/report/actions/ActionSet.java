/*
 * Sets up a Swing Action from optional parts: a localized name, an accelerator key, an icon and a
 * tooltip. Any part given as null is skipped.
 */
package com.galsavex.wc.graphic2.report.actions;

import com.galsavex.wc.graphic2.resource.LocaleResources;

import java.net.URL;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class ActionSet {

    public void setupAction(Action action, JComponent component,
        KeyStroke acceleratorKey, String iconPath,
        String nameKey, String descriptionKey,
        boolean localAction) {

            try {
                // локализованное название
                if (nameKey != null) {
                    action.putValue(Action.NAME, LocaleResources.getString(nameKey));
                }

                // горячие клавиши
                if (acceleratorKey != null) {
                    action.putValue(Action.ACCELERATOR_KEY, acceleratorKey);
                    // A local action is bound in the component's WHEN_IN_FOCUSED_WINDOW maps under
                    // the action's NAME value, so it needs a name. Two actions with the same name
                    // share one binding.
                    if (localAction) {
                        InputMap inputMap = component.getInputMap(
                            JComponent.WHEN_IN_FOCUSED_WINDOW);
                        inputMap.put(acceleratorKey, action.getValue(Action.NAME));
                        ActionMap actionMap = component.getActionMap();
                        actionMap.put(action.getValue(Action.NAME), action);
                    }
                }

                // пиктограммы
                if (iconPath != null) {
                    // The path is resolved against this class; if no resource is found, the action
                    // simply gets no icon.
                    URL url = getClass().getResource(iconPath);
                    if (url != null) {
                        action.putValue(Action.SMALL_ICON,
                                        new ImageIcon(url));
                    }
                }

                // всплывающая подсказка
                if (descriptionKey != null) {
                    action.putValue(Action.SHORT_DESCRIPTION,
                        LocaleResources.getString(descriptionKey));
                }
            } catch (Throwable e) {
                // Any Throwable is printed and swallowed, so a failure can leave the action partly
                // set up.
                e.printStackTrace();
            }
        }
}
