/*
 * Builds the form editor's menu bar from the actions held by the editor kernel's action
 * controller, so each menu item only wraps an existing Action and has no behavior of its own. Four
 * menus are filled and then attached in order: file, edit, view and mode.
 */
package com.galsavex.wc.constructor2.formeditor;

import com.galsavex.wc.constructor2.resources.LocaleResources;
import com.galsavex.wc.swing.action.PressedCheckBoxMenuItem;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class FEMenu extends JMenuBar {

    public FEMenu() {
        super();
        createMenu();
    }

    private void createMenu() {
        // The kernel's action controller must already exist when this menu is constructed. Each
        // item takes its text, icon and enabled state from the Action it is given, so a change to
        // an action elsewhere shows up on the matching item.
        FEActionController ac = FEKernel.getInstance().getActionController();

        // Menu titles are looked up in the locale resources by key, so every key used here must
        // also exist in the resource bundle.
        JMenu menuFile = new JMenu(LocaleResources.getString("menu.file"));
        JMenuItem miSaveForm = new JMenuItem(ac.getSaveAction());
        JMenuItem miExit = new JMenuItem(ac.getExitAction());
        menuFile.add(miSaveForm);
        menuFile.add(miExit);

        JMenu menuEdit = new JMenu(LocaleResources.getString("menu.edit"));
        JMenuItem miUndo = new JMenuItem(ac.getUndoAction());
        JMenuItem miRedo = new JMenuItem(ac.getRedoAction());
        JMenuItem miDelete = new JMenuItem(ac.getDeleteAction());
        JMenuItem miAttachToGrid = new JMenuItem(ac.getAttachToGridAction());
        JMenuItem miResizeToGrid = new JMenuItem(ac.getResizeToGridAction());
        menuEdit.add(miUndo);
        menuEdit.add(miRedo);
        menuEdit.add(miDelete);
        menuEdit.add(miAttachToGrid);
        menuEdit.add(miResizeToGrid);

        JMenu menuView = new JMenu(LocaleResources.getString("menu.view"));
        JMenuItem miParams = new JMenuItem(ac.getParamsAction());
        menuView.add(miParams);

        JMenu menuMode = new JMenu(LocaleResources.getString("menu.mode"));
        // Each mode item is a PressedCheckBoxMenuItem built on a mode action rather than a plain
        // JMenuItem, unlike the items in the other menus.
        JMenuItem miSelect = new PressedCheckBoxMenuItem(ac.getSelectAction());
        JMenuItem miLabel = new PressedCheckBoxMenuItem(ac.getLabelAction());
        JMenuItem miTextField = new PressedCheckBoxMenuItem(ac.getTextFieldAction());
        JMenuItem miTextArea = new PressedCheckBoxMenuItem(ac.getTextAreaAction());
        JMenuItem miComboBox = new PressedCheckBoxMenuItem(ac.getComboBoxAction());
        JMenuItem miCheckBox = new PressedCheckBoxMenuItem(ac.getCheckBoxAction());
        JMenuItem miButton = new PressedCheckBoxMenuItem(ac.getButtonAction());
        JMenuItem miTab = new PressedCheckBoxMenuItem(ac.getTabAction());
        JMenuItem miPanel = new PressedCheckBoxMenuItem(ac.getPanelAction());
        menuMode.add(miSelect);
        menuMode.add(miLabel);
        menuMode.add(miTextField);
        menuMode.add(miTextArea);
        menuMode.add(miComboBox);
        menuMode.add(miCheckBox);
        menuMode.add(miButton);
        menuMode.add(miTab);
        menuMode.add(miPanel);

        // Menus appear left to right in the order they are added here.
        this.add(menuFile);
        this.add(menuEdit);
        this.add(menuView);
        this.add(menuMode);
    }

}
