/*
 * Bundles an array of actions with a display group name, separator indexes and an internal name.
 * When built as a toggle pack it also puts every action into a new ActionGroup, so at most one
 * stays pressed, and from then on counts and lists come from that group rather than from the
 * array.
 */
package com.galsavex.wc.swing.action;

import java.util.Arrays;
import java.util.List;

import javax.swing.Action;

public class ActionPack {

	private Action[] actions = null;

	private ActionGroup actionGroup = null;

	private String groupName = "";
	
	private String internalName = "";

	public String getInternalName() {
		return internalName;
	}

	private int[] separInxs = null;

	public ActionPack(Action[] actions,
			boolean packToggle , String groupName, int[] separInxs,
			String internalName) {
		this.actions = actions;		
		// With packToggle true every element must be a PressedAction, or the cast inside
		// ActionGroup throws ClassCastException.
		if (packToggle) {
			this.actionGroup = new ActionGroup();
			actionGroup.addPressedActions(actions);
		}
		if (groupName!=null){
			this.groupName = groupName;
		}
		if(separInxs!=null){
			this.separInxs = separInxs;
		}
		if (internalName!=null){
			this.internalName = internalName;
		}
	}

	public int getActionCount(){
		if(isPackToggle()){
			return actionGroup.getActionCount();
		}else{
			return actions.length;
		}
	}
	
	public List<Action> getActions(){
		if(isPackToggle()){
			// Returns the group's own live list, so later add or remove calls on the group show
			// through it; the array branch gives a fixed-size view backed by the array.
			return actionGroup.getActionsInGroup();
		}else{
			return Arrays.asList(actions);
		}		
	}


	/**
	 * @return Returns the groupName.
	 */
	public String getGroupName() {
		return groupName;
	}

	
	/**
	 * @return Returns the separInxs.
	 */
	public int[] getSeparInxs() {
		return separInxs;
	}

	/**
	 * @return Returns the packToggle.
	 */
	private boolean isPackToggle() {
		if(actionGroup!=null){
			return true;
		}else{
			return false;
		}	
	}

	/**
	 * @return Returns the actionGroup.
	 */
	public ActionGroup getActionGroup() {
		return actionGroup;
	}

}
