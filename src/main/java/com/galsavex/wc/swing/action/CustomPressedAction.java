/*
 * Pressed action that registers itself as a listener for each named property of the given
 * PropertyChangeSupport, leaving propertyChange and actionPerformed to subclasses.
 */
package com.galsavex.wc.swing.action;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class CustomPressedAction extends PressedAction implements PropertyChangeListener{

	public CustomPressedAction(PropertyChangeSupport supporter, String[] propertyName) {
		super();
		// Errors are printed and swallowed, so construction completes even with a null supporter
		// or name array.
		try {
			for(int i = 0; i < propertyName.length; i++){				
				supporter.addPropertyChangeListener(propertyName[i], this);
			}
		}
		catch (Exception e) {
			System.out
					.println("was not able to instanciate class CustomPressedAction");
			e.printStackTrace();
		}
	}
	
}
