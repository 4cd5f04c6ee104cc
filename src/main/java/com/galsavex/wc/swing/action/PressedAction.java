package com.galsavex.wc.swing.action;

import javax.swing.AbstractAction;

/**
 * описывает действие, которое может иметь 2 состояния(нажато,отжато) и может
 * принадлежать группе, при этом действия в группе меняются так, чтобы могло
 * быть нажато только одно из них одновременно.
 */
public abstract class PressedAction extends AbstractAction {

    /**
     * Package-private. ActionGroup sets it when the action is added and clears it on remove or
     * clear.
     */
    ActionGroup actionGroup = null;

    public static final String PRESSED = "pressedState"; // $NON-NLS-1$

    public PressedAction() {
        // Must hold a Boolean, because isPressed casts it.
        putValue(PRESSED, new Boolean(false));
    }

    public boolean isPressed() {
        return ((Boolean) getValue(PRESSED)).booleanValue();
    }

    /**
	 * set Pressed - actionGroup check - they accept to be set. if
	 * actionGroup and this action accept, then set Pressed - actionGroup
	 * tell each of the other actions to set Pressed.
	 * 
	 * @param b
	 *            pressed state
	 */
    public void setPressed(boolean b) {
        // The group may refuse an unpress; a press is never refused.
        if (!b && actionGroup != null && !actionGroup.canUnpress(this))
            return;
        putValue(PRESSED, b);
        // The group is told after the value is stored, so the other actions find this one pressed
        // when they ask to unpress.
        if (b && actionGroup != null)
            actionGroup.actionPressed(this);
 
    }

    /**
     * @return Returns the actionGroup.
     */
    public ActionGroup getActionGroup() {
        return actionGroup;
    }

    public void unPressAll() {
        // Unpresses the whole group. Without a group it does nothing, not even to this action.
        if (actionGroup != null){
            actionGroup.unPressAll();
        }
    }
}
