/*
 * Uses the same split layout as PopupButton, but the main part is a PressedButton built from a
 * PressedAction, and the whole control has a fixed 38 by 26 size. Text from the action is cleared
 * on the outer and inner buttons so only icons show. setDefaultAction rebinds both this button and
 * the main button to a new action and selects the main button. setPopupMenu must be called before
 * the arrow is pressed.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.action.PressedAction;
import com.galsavex.wc.swing.action.PressedButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

public class PopupPressedButton extends JButton {

    protected PressedButton mainButton;
    protected JButton popupButton;
    protected JPopupMenu popupMenu;

    public PopupPressedButton(PressedAction action) {
        super();

        mainButton = new PressedButton(action);
        mainButton.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
        // setAction copies the action's name and icon onto this outer button, and the text and
        // icon resets below remove them again.
        setAction(action);

        popupButton = new JButton(new ImageIcon(getClass().getResource("/pictures/ver_unfold.gif")));
        popupButton.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
        init();
        setText("");
        mainButton.setText("");
        popupButton.setText("");
        mainButton.setOpaque(false);
        popupButton.setOpaque(false);
        // Through the override, a null icon clears only the outer button, so the main button keeps
        // the icon it took from its action.
        setIcon(null);
    }

    public void setDefaultAction(PressedAction action) {
        mainButton.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
        if (action.getValue(Action.SMALL_ICON) != null)
            mainButton.setIcon((Icon) action.getValue(Action.SMALL_ICON));
        popupButton.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
        setAction(action);
        // The main button is rebound as well and then forced into the selected state.
        mainButton.setAction(action);
        if (!mainButton.isSelected())
            mainButton.setSelected(true);
        // Rebinding sets the main button's text from the action again, so it is cleared once more.
        mainButton.setText("");
    }

    public void setPopupMenu(JPopupMenu menu) {
        this.popupMenu = menu;
        this.popupMenu.setLocation(getX(), getY() + getHeight());
    }

    @Override
    public void setIcon(Icon icon) {
        if (icon != null)
            mainButton.setIcon(icon);
        super.setIcon(icon);
    }

    /**
     * All three size methods return 38 by 26, so layouts can neither stretch nor shrink the
     * control.
     */
    @Override
    public Dimension getPreferredSize() {
        return new Dimension(38, 26);
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(38, 26);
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

        toolBar.add(mainButton, new GridBagConstraints(0, 0, 1, 1, 14, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));

        popupButton.setBorder(null);
        toolBar.add(popupButton, new GridBagConstraints(1, 0, 0, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        add(toolBar);

        setRolloverEnabled(true);
        mainButton.setBorder(null);
        popupButton.setBorder(null);
        mainButton.setRolloverEnabled(true);
        popupButton.setRolloverEnabled(true);
        setFocusPainted(false);
        mainButton.setFocusPainted(false);
        popupButton.setFocusPainted(false);

        popupButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A menu from setPopupMenu is needed here; it opens at the bottom left of the
                // whole control.
                popupMenu.show(PopupPressedButton.this, 0, getHeight());
            }
        });
    }

    @Override
    public void setFocusable(boolean b) {
        // Keeps the focusability of both inner buttons in step with the outer one.
        super.setFocusable(b);
        mainButton.setFocusable(b);
        popupButton.setFocusable(b);
    }
}
