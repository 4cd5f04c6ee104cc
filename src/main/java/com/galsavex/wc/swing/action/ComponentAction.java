package com.galsavex.wc.swing.action;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Таким образом getKeymap().addActionForKeyStroke(<Combination Key>,
 * <Command>) автоматически браться от текущего фокуса
 * 
 */
public class ComponentAction extends AbstractAction {
	/**
	 * Looked up in the action map of whichever component holds permanent focus.
	 */
	private Object key;

	public ComponentAction(Object key) {
		this.key = key;
	}

	public void actionPerformed(ActionEvent ae) {
		// Find out the component we're associated with and delegate to
		// its action map.
		KeyboardFocusManager kfm = KeyboardFocusManager
				.getCurrentKeyboardFocusManager();
		// The permanent owner is used, so a temporary focus change does not redirect the key.
		Component focusOwner = kfm.getPermanentFocusOwner();
		if (focusOwner instanceof JComponent) {
			JComponent component = (JComponent) focusOwner;
			Action a = component.getActionMap().get(key);
			if (a != null && a.isEnabled()) {
				// The source becomes the focused component, so the delegate acts on it. A missing
				// or disabled delegate is skipped silently.
				ae.setSource(component);
				a.actionPerformed(ae);
			}
		}
	}

}
