package com.galsavex.wc.graphic2.model.change;

import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;

/**
 * Action, который при создании подписывается в PropertyChangeCenter
 * на изменения перечисленных свойств.
 * Конкретная реализация обрабатывает PropertyChangeEvent в propertyChange.
 */
abstract public class PropertyAction extends AbstractAction implements PropertyChangeListener{
	/**
	 * Registers this once per name. If the array or the center is null, the exception is printed
	 * and the action stays unsubscribed.
	 */
	public PropertyAction( String [] cut_name, PropertyChangeCenter in){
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
