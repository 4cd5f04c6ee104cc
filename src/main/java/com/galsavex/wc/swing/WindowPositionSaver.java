/*
 * Stores window positions through java.util.prefs: the base class reads and writes string
 * properties by key, and this subclass maps them onto one user preferences node.
 */
package com.galsavex.wc.swing;

import java.awt.Dimension;
import java.util.prefs.Preferences;

/**
 * Keeps window positions in the user's preferences on this machine, under the node of this
 * package.
 */
public class WindowPositionSaver extends AbstractWindowPositionSaver {

    /**
     * A single node shared by every instance, whatever app and name it is given.
     */
    private static final Preferences NODE = Preferences.userNodeForPackage(WindowPositionSaver.class);

    public WindowPositionSaver(String app, String name, Dimension defaultSize) {
        super(app, name, defaultSize);
    }

    @Override
    protected String getUserProperty(String key, String defaultValue) {
        return NODE.get(key, defaultValue);
    }

    @Override
    protected void setUserProperty(String key, String value) {
        NODE.put(key, value);
    }
}
