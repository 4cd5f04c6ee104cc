/*
 * Check box with NOT_SELECTED, SELECTED and DONT_CARE states, kept in a field alongside the button
 * model. setState sets the field and makes the model selected for any state but NOT_SELECTED, and
 * setSelected maps booleans onto the first two states. A click goes through fireActionPerformed,
 * which steps the state before listeners run. The icon paints the look and feel's check box icon
 * and adds a grey veil for DONT_CARE.
 */
package com.galsavex.wc.swing.component;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.UIManager;

/**
 * A check box with a third state, DONT_CARE, drawn as a checked box under a grey veil. Each click
 * steps NOT_SELECTED -> SELECTED -> DONT_CARE -> NOT_SELECTED; action listeners see the new state.
 */
public class TristateCheckBox extends JCheckBox {

    public static enum State {
        NOT_SELECTED, SELECTED, DONT_CARE
    }

    /**
     * The constants repeat the enum values so callers can write TristateCheckBox.SELECTED.
     */
    public static final State NOT_SELECTED = State.NOT_SELECTED;
    public static final State SELECTED = State.SELECTED;
    public static final State DONT_CARE = State.DONT_CARE;

    private State state = NOT_SELECTED;

    public TristateCheckBox() {
        this(null, NOT_SELECTED);
    }

    public TristateCheckBox(String text) {
        this(text, NOT_SELECTED);
    }

    public TristateCheckBox(String text, State initial) {
        super(text);
        setIcon(new TristateIcon());
        setState(initial);
    }

    /**
     * A null state shows as NOT_SELECTED.
     */
    public void setState(State state) {
        this.state = state == null ? NOT_SELECTED : state;
        // Calls super.setSelected so the model changes without going through the overridden
        // setSelected, which would call setState again.
        super.setSelected(this.state != NOT_SELECTED);
        repaint();
    }

    public State getState() {
        return state;
    }

    @Override
    public void setSelected(boolean b) {
        setState(b ? SELECTED : NOT_SELECTED);
    }

    /**
     * A click has toggled the box model already; the state steps on and the model follows it
     * before the listeners are told.
     */
    @Override
    protected void fireActionPerformed(ActionEvent event) {
        // The next state comes from the stored field, not from the model; whatever the click did
        // to the model, setState overwrites it.
        if (state == NOT_SELECTED)
            setState(SELECTED);
        else if (state == SELECTED)
            setState(DONT_CARE);
        else
            setState(NOT_SELECTED);
        super.fireActionPerformed(event);
    }

    private class TristateIcon implements Icon {

        /**
         * Looked up from UIManager at each call, so a look and feel change shows at the next
         * paint.
         */
        private Icon base() {
            return UIManager.getIcon("CheckBox.icon");
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            base().paintIcon(c, g, x, y);
            if (state == DONT_CARE) {
                // Half-transparent grey laid over the box, 2 pixels inside each edge.
                g.setColor(new Color(128, 128, 128, 128));
                g.fillRect(x + 2, y + 2, getIconWidth() - 4, getIconHeight() - 4);
            }
        }

        @Override
        public int getIconWidth() {
            return base().getIconWidth();
        }

        @Override
        public int getIconHeight() {
            return base().getIconHeight();
        }
    }
}
