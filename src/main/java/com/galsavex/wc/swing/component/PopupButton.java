/*
 * Builds a split toolbar button: a JButton holding, inside a non-floatable JToolBar, a main button
 * that runs this button's current action and a narrow arrow button that opens a popup menu under
 * the whole control. setDefaultAction swaps the action, tooltip and icon in place. setPopupMenu
 * must be called before the arrow is first pressed.
 */
package com.galsavex.wc.swing.component;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class PopupButton extends JButton {

    protected JButton mainButton;
    protected JButton popupButton;
    protected JPopupMenu popupMenu;

    public PopupButton(Action action, Icon icon) {
        super();

        // An explicit icon takes priority over the action's SMALL_ICON.
        mainButton = new JButton(icon != null ? icon : (Icon) action.getValue(Action.SMALL_ICON));
        mainButton.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
        mainButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // getAction() is read on each click, so an action later passed to setDefaultAction
                // is the one that runs.
                getAction().actionPerformed(e);
            }
        });
        // mainButton must already exist here, since setAction can set the icon through the
        // overridden setIcon, which uses mainButton.
        setAction(action);

        ImageIcon popupIcon = new ImageIcon(getClass().getResource("/pictures/popup.gif"));
        popupButton = new JButton(popupIcon);
        popupButton.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));

        mainButton.setOpaque(false);
        popupButton.setOpaque(false);

        init();
    }

    public void setDefaultAction(Action action) {
        mainButton.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
        // An action without SMALL_ICON keeps the main button's current icon.
        if (action.getValue(Action.SMALL_ICON) != null)
            mainButton.setIcon((Icon) action.getValue(Action.SMALL_ICON));
        popupButton.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
        setAction(action);
    }

    public void setPopupMenu(JPopupMenu popupMenu) {
        this.popupMenu = popupMenu;
        this.popupMenu.setLocation(getX(), getY() + getHeight());
    }

    public JButton getMainButton() {
        return mainButton;
    }

    public JButton getPopupButton() {
        return popupButton;
    }

    @Override
    public void setIcon(Icon icon) {
        // A null icon clears only this outer button's icon and leaves the main button's icon as it
        // was.
        if (icon != null)
            mainButton.setIcon(icon);
        super.setIcon(icon);
    }

    public Dimension getPreferedSize() {
        return new Dimension(38, 26);
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(8, 8);
    }

    @Override
    public Dimension getMaximumSize() {
        return new Dimension(38, 26);
    }

    private void init() {
        setLayout(new BorderLayout());

        setMargin(new Insets(0, 0, 0, 0));
        setBorder(null);

        JToolBar toolBar = new JToolBar();
        toolBar.setLayout(new GridBagLayout());
        toolBar.setFloatable(false);

        // A horizontal weight of 14 against 1 gives almost all extra width to the main button.
        toolBar.add(mainButton,
                new GridBagConstraints(0, 0, 1, 1, 14, 1,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(1, 1, 1, 1), 0, 0)
        );

        popupButton.setBorder(null);
        // A grid width of 0 is GridBagConstraints.REMAINDER, so the arrow button takes the rest of
        // the row.
        toolBar.add(popupButton,
                new GridBagConstraints(1, 0, 0, 1, 1, 1,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(1, 1, 1, 1), 0, 0)
        );

        add(toolBar);

        mainButton.setBorder(null);

        setRolloverEnabled(true);
        mainButton.setRolloverEnabled(true);
        popupButton.setRolloverEnabled(true);

        setFocusPainted(false);
        mainButton.setFocusPainted(false);
        popupButton.setFocusPainted(false);

        popupButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // The menu opens at this control's bottom left corner, not under the arrow button
                // alone.
                popupMenu.show(PopupButton.this, 0, getHeight());
            }
        });
    }

}
