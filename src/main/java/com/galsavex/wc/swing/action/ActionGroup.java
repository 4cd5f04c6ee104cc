package com.galsavex.wc.swing.action;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Action;

/**
 * Holds PressedActions so that at most one of them is pressed at a time. Each member's actionGroup
 * field points back to this group.
 */
public class ActionGroup {

	private ArrayList actionList = new ArrayList();

	/**
	 * Parallel to actionList by index. It is set to null whenever the list changes, so the next
	 * unpress request reallocates it at the new list size.
	 */
	private boolean[] unpressQuery = null;

	public ActionGroup() {
	}

	public void add(Object action) {
		this.addPressedAction((PressedAction) action);
	}

	public void remove(Object action) {
		// unpress the action
		PressedAction a = (PressedAction) action;
		// Writes the pressed value directly rather than through setPressed, so canUnpress is not
		// consulted.
		a.putValue("pressedState", Boolean.FALSE);
		a.actionGroup = null;

		// remove the action from the group
		actionList.remove(a);
		unpressQuery = null;
	}

	public void addPressedAction(PressedAction action) {
		action.actionGroup = this;
		actionList.add(action);
		unpressQuery = null;
	}

	public void addPressedActions(Action[] actions) {
		for (int i = 0; i < actions.length; i++)
			this.addPressedAction((PressedAction) actions[i]);
	}

	// remove all PressedActions in the group
	public void clear() {
		for (int i = 0; i < actionList.size(); i++) {
			PressedAction action = (PressedAction) actionList.get(i);
			action.actionGroup = null;
		}

		actionList.clear();
		unpressQuery = null;
	}

	// returns the pressed action, if any. else returns null.
	public PressedAction getPressedAction() {
		Iterator j = actionList.iterator();
		while (j.hasNext()) {
			PressedAction a = (PressedAction) j.next();
			if (a.isPressed()) {
				return a;
			}
		}
		return null;
	}

	public void unPressAll() {
		for (int i = 0; i < actionList.size(); i++) {
			PressedAction a = (PressedAction) (actionList.get(i));
			// Bypasses setPressed, so no action can refuse, and the group is not told of any
			// press.
			a.putValue("pressedState", Boolean.FALSE);
			if (unpressQuery != null)
				unpressQuery[i] = false;
		}
	}

	// since we want to allow a pressed action to be unpressed by the user, as
	// long as it isnt the only pressed action in the group,
	// we need to make sure that this action is not the last action pressed.

	// unpressQuery holds the the state when the action is requesting to be
	// unpass.
	// this is reset everytime any action is pressed, or the list is modified.
	// i.e. if action 1 requests to unpress, then action 2 requests to unpress,
	// and the only 2 actions in the group are 1 and 2,
	// unpressQuery = {true,true} and all actions get unpressed.
	boolean canUnpress(PressedAction da) {
		// when there is only one action, we can always unpress it.

		if (actionList.size() == 1)
			return true;

		// Allocated lazily on the first unpress request in a group of two or more.
		if (unpressQuery == null && actionList.size() > 1)
			unpressQuery = new boolean[actionList.size()];

		boolean ok = false;
		boolean allUnpressed = true;
		for (int i = 0; i < actionList.size(); i++) {
			PressedAction a = (PressedAction) actionList.get(i);

			// if this action is the one requesting an unpress, set the query so
			// that it is true here
			// else, look to see if any of the other actions are pressed.
			// if a different action is pressed, then ok = true and the unpress
			// can proceed.
			if (da == a) {
				unpressQuery[i] = true;
			} else if (a.isPressed()) {
				ok = true;
			}

			// if any of the actions objects to an unpress, then we cant go
			// ahead.
			if (unpressQuery[i] == false)
				allUnpressed = false;
		}
		// Once every action has asked to unpress, for example both members of a two-action group,
		// all of them are unpressed.
		if (allUnpressed == true)
			unPressAll();
		// True only when some other action is currently pressed.
		return ok;

	}

	// called by the action when the gui sets it to be pressed.
	// set each of the other actions so that they are unpressed.
	void actionPressed(PressedAction da) {
		// Unpress requests left from before this press (a button or menu item built for an
		// unpressed action asks once) must not add up with the ones below and unpress all.
		unpressQuery = null;
		for (int i = 0; i < actionList.size(); i++) {
			PressedAction a = (PressedAction) actionList.get(i);
			// Other actions go through setPressed(false). Their canUnpress call finds da already
			// pressed and allows it.
			if (!a.equals(da)) {
				a.setPressed(false);
			}
			// Reset after the setPressed call, because that call marks this slot through
			// canUnpress. This order leaves every slot false.
			if (unpressQuery != null)
				unpressQuery[i] = false;
		}

	}

	public ArrayList getActionsInGroup() {
		// Returns the internal list itself, not a copy.
		return actionList;
	}

	public int getActionCount() {
		if (actionList != null) {
			return actionList.size();
		} else {
			return 0;
		}

	}

}
