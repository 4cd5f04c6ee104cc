package com.galsavex.wc.graphic2.model.change;

import com.galsavex.wc.swing.action.PressedAction;

import java.beans.PropertyChangeListener;

/**
 * PressedAction, который при создании подписывается в PropertyChangeCenter
 * на изменения перечисленных свойств.
 */
abstract public class PropertyPressedAction extends PressedAction implements PropertyChangeListener{
	/**
	 * Registers this once per name. A null array or center is printed and the action receives no
	 * events.
	 */
	public PropertyPressedAction( String [] cut_name, PropertyChangeCenter in){
		try{
			for (int i=0;i<cut_name.length;i++){
				in.addPropertyChangeListener(cut_name[i],this);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}		 
	}
}
