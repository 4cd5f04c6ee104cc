/*
 * A button that holds an arbitrary value object and notifies ValueChangeListeners when setValue
 * replaces it.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.component.listener.ValueChangeListener;

import java.util.ArrayList;

import javax.swing.JButton;

public class ValueButton extends JButton implements ValueComponent
{
    private Object value = null;
    private ArrayList valueChangeListeners = null;

    public Object getValue()
    {
        return value;
    }
    public void setValue(Object value)
    {
        // Compares by identity, so an equal but distinct object still notifies listeners, while
        // passing the same object again does not.
        if(value != this.value)
        {
            this.value = value;
            fireValueChanged();
        }
    }
    public void addValueChangeListener(ValueChangeListener listener)
    {
        if(valueChangeListeners == null)
            valueChangeListeners = new ArrayList();
        valueChangeListeners.add(listener);
    }
    
    public void removeValueChangeListener(ValueChangeListener listener)
    {
        // With no list, an empty one is created first, and the remove then finds nothing.
        if(valueChangeListeners == null)
            valueChangeListeners = new ArrayList();
        valueChangeListeners.remove(listener);
    }

    public void fireValueChanged()
    {
        if(valueChangeListeners != null)
        {
            for(int i=0; i<valueChangeListeners.size(); i++)
                ((ValueChangeListener)valueChangeListeners.get(i)).valueChanged(this);
        }
    }
}
