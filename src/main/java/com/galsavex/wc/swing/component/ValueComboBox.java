/*
 * A combo box whose value tracks the selected item; ValueChangeListeners are told each time a
 * different non-null item becomes selected.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.component.listener.ValueChangeListener;

import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.JComboBox;


public class ValueComboBox extends JComboBox implements ValueComponent
{
    private Object value = null;
    private ArrayList valueChangeListeners = null;

    public ValueComboBox()
    {
        // The model is empty at this point, so value starts as null.
        value = getSelectedItem();
    }

    public Object getValue()  { return value; }

    /**
     * Stores value before selecting it, so the item events that follow find the two equal and
     * notify nobody.
     */
    public void setValue(Object value)
    {
        this.value = value;
        setSelectedItem(value);
    }

    public void addValueChangeListener(ValueChangeListener listener)
    {
        if( valueChangeListeners==null )
            valueChangeListeners = new ArrayList();
        valueChangeListeners.add(listener);
    }
    public void removeValueChangeListener(ValueChangeListener listener)
    {
        if( valueChangeListeners==null )
            valueChangeListeners = new ArrayList();
        valueChangeListeners.remove(listener);
    }

    /**
     * Item events come for both deselection and selection; the equals check turns that pair into
     * at most one notification, and a null selection leaves value at the last item.
     */
    protected void fireItemStateChanged(ItemEvent e)
    {
        super.fireItemStateChanged(e);
        if( getSelectedItem()!=null && !getSelectedItem().equals(value) )
        {
            value = getSelectedItem();
            fireValueChanged();
        }
    }

    public void fireValueChanged()
    {
        if( valueChangeListeners!=null )
        {
            for(int i=0; i<valueChangeListeners.size(); i++)
            {
                ((ValueChangeListener)valueChangeListeners.get(i)).valueChanged(this);
            }
        }
    }
}
