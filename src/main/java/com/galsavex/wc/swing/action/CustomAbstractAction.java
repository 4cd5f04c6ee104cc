/*
 * Abstract action that, on construction, registers itself with the given PropertyChangeSupport as
 * a listener for each named property, so subclasses supply both actionPerformed and
 * propertyChange.
 */
package com.galsavex.wc.swing.action;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.AbstractAction;

public abstract class CustomAbstractAction extends AbstractAction implements PropertyChangeListener{

	public CustomAbstractAction(PropertyChangeSupport supporter, String[] propertyName) {
		super();
		// A failure such as a null supporter or name array is printed and swallowed; names
		// registered before it stay registered.
		try {
			for(int i = 0; i < propertyName.length; i++){				
				supporter.addPropertyChangeListener(propertyName[i], this);
			}
		}
		catch (Exception e) {
			System.out
					.println("was not able to instanciate class CustomAbstractAction");
			e.printStackTrace();
		}
	}
	
}
