/*
 * Builds a popup action that subscribes itself to each named property in a PropertyChangeCenter;
 * subclasses react in propertyChange.
 */
package com.galsavex.wc.graphic2.model.change;

import com.galsavex.wc.swing.action.PopupAction;

import java.beans.PropertyChangeListener;

/**
 * PopupAction, который при создании подписывается в PropertyChangeCenter
 * на изменения перечисленных свойств.
 */
abstract public class PropertyPopupAction extends PopupAction implements PropertyChangeListener {
    public PropertyPopupAction(String [] cut_name, PropertyChangeCenter in){
    	try{
    		// A null array or center throws here; the exception is printed and construction still
    		// completes.
    		for (int i=0;i<cut_name.length;i++){
    			in.addPropertyChangeListener(cut_name[i],this);
    		}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
}
