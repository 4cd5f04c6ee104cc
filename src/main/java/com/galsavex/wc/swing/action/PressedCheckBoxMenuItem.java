/*
 * Check-box menu item tied to a PressedAction: ticking or unticking it asks the action to change
 * state, the item then shows whatever state the action ends in, and a listener on the pressed
 * property updates the tick when the action changes elsewhere.
 */
package com.galsavex.wc.swing.action;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToggleButton;

public class PressedCheckBoxMenuItem extends JCheckBoxMenuItem {
    /**
     * Left without initializers because super(action) already runs setAction and stores them; an
     * initializer would reset them once super returns.
     */
    private PressedAction action;

    private PropertyChangeListener pcl;

    public PressedCheckBoxMenuItem(PressedAction action) {
        super(action);
        this.setModel(new PressedButtonModel());
        this.setSelected(action.isPressed());
        // The replacement model is enabled by default, so the action's enabled flag is applied
        // again.
        this.setEnabled(action.isEnabled());
    }

    public void setAction(Action a) {
        // Detaches the listener from the previous action before reusing the same listener instance
        // on the new one.
        if (this.action != null && pcl != null)
            this.action.removePropertyChangeListener(pcl);
        this.action = (PressedAction) a;
        if (this.action != null) {
            if (pcl == null) {
                pcl = new PropertyChangeListener() {
                    public void propertyChange(PropertyChangeEvent e) {
                        if (e.getPropertyName().equals(PressedAction.PRESSED)) {
                            boolean b = action.isPressed();
                            ((PressedButtonModel) getModel()).setSelectedDef(b);
                        }
                    }
                };
            }
            this.action.addPropertyChangeListener(pcl);
        }

        super.setAction(a);
    }

    private class PressedButtonModel extends JToggleButton.ToggleButtonModel {
        public void setSelected(boolean b) {
            // If the action's group refuses an unpress, isPressed stays true and the tick is put
            // back.
            action.setPressed(b);
            super.setSelected(action.isPressed());
        }

        private void setSelectedDef(boolean b) {
            // Sets the model directly, without going back through setPressed, so updates from the
            // action cannot loop.
            super.setSelected(b);
        }
    }
}
