/*
 * Pressed action that, through its second constructor, listens to the named properties of a
 * PropertyChangeSupport and can hold a PopupPressedButton set from outside. The no-argument
 * constructor registers no listener.
 */
package com.galsavex.wc.swing.action;

import com.galsavex.wc.swing.component.PopupPressedButton;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class CustomPopupPressedAction extends PressedAction implements PropertyChangeListener{
	
	/**
	 * Null until setToggleButton is called; this class only stores it.
	 */
	private PopupPressedButton toggleButton;
	
	public CustomPopupPressedAction() {
        super();        
    }
	
	public CustomPopupPressedAction(PropertyChangeSupport supporter, String[] propertyName) {
		super();
		// A failure midway, such as a null supporter or array, is printed and swallowed, leaving
		// only the earlier names registered.
		try {
			for(int i = 0; i < propertyName.length; i++){				
				supporter.addPropertyChangeListener(propertyName[i], this);
			}
		}
		catch (Exception e) {
			System.out
					.println("was not able to instanciate class CustomPopupPressedAction");
			e.printStackTrace();
		}
	}

	public PopupPressedButton getToggleButton() {
		return toggleButton;
	}

	public void setToggleButton(PopupPressedButton toggleButton) {
		this.toggleButton = toggleButton;
	}
	
	
}
