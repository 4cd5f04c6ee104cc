/*
 * Hands out JFileChooser instances that start in the directory remembered from the last approved
 * choice, read from and written to a user preference node of this package.
 */
package com.galsavex.wc.swing;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;

/**
 * Makes file choosers that open in the directory last chosen from, kept in the user's
 * preferences on this machine.
 */
public class JFileChooserFactory {

    private static final String LAST_DIR = "lastDir";
    private static final JFileChooserFactory INSTANCE = new JFileChooserFactory();

    /**
     * One node is shared by every chooser this factory makes, so an approval in any of them moves
     * the starting directory of the next one.
     */
    private final Preferences node = Preferences.userNodeForPackage(JFileChooserFactory.class);

    private JFileChooserFactory() {
    }

    public static JFileChooserFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A chooser of files of any kind; multiSelection allows several. The directory of an approved
     * choice is remembered.
     */
    public JFileChooser getChooserForAnyFile(boolean multiSelection) {
        // With no stored value the path is null, so the chooser opens in its default directory.
        JFileChooser chooser = new JFileChooser(node.get(LAST_DIR, null)) {
            @Override
            public void approveSelection() {
                // The directory being browsed is stored, not the file's own path, and it is stored
                // before the chooser closes.
                File dir = getCurrentDirectory();
                if (dir != null)
                    node.put(LAST_DIR, dir.getAbsolutePath());
                super.approveSelection();
            }
        };
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(multiSelection);
        chooser.setAcceptAllFileFilterUsed(true);
        return chooser;
    }
}
