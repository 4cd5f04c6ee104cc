/*
 * Collects every Action registered through the JDK ServiceLoader once, when the loader is
 * constructed, and hands the list to callers; adding an extension means only dropping a jar that
 * names its Action class on the class path.
 */
package com.galsavex.wc.semantic.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;

import javax.swing.Action;

/**
 * Loads the additional actions of the desktop: each jar on the class path may name Action
 * classes in META-INF/services/javax.swing.Action. The main form puts them in the "Дополнительно"
 * menu.
 */
public class ExtensionLoader {
    private List<Action> actions;

    public ExtensionLoader() {
        actions = new ArrayList<Action>();
        // ServiceLoader creates each named class with its public no-argument constructor while
        // iterating; a class that fails to load stops the loop with a ServiceConfigurationError.
        for (Action action : ServiceLoader.load(Action.class)) {
            actions.add(action);
        }
    }

    /**
     * The loaded actions, or null when there are none (the menu is then left out).
     */
    public List<Action> getActions() {
        // The internal list itself is returned, not a copy, so changes made by a caller show in
        // later calls.
        return actions.isEmpty() ? null : actions;
    }
}
