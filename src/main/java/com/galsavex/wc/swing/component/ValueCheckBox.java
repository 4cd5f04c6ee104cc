/*
 * A check box whose value is a Boolean kept equal to its selected state; ValueChangeListeners are
 * told whenever the selection flips.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.component.listener.ValueChangeListener;

import java.util.ArrayList;

import javax.swing.JCheckBox;


public class ValueCheckBox extends JCheckBox implements ValueComponent
{
    private Object value = null;
    private ArrayList valueChangeListeners = null;


    public ValueCheckBox()
    {
        // Starts as a Boolean of the initial selection, so fireStateChanged has something to
        // compare with.
        value = new Boolean(isSelected());
    }

    public Object getValue()  { return value; }
    /**
     * value must be a Boolean, or the cast fails. It is stored before setSelected, so the state
     * change that follows finds the two equal and sends no value change.
     */
    public void setValue(Object value)
    {
        this.value = value;
        setSelected( ((Boolean)value).booleanValue() );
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
     * Also runs on press and rollover changes; the comparison passes on only real selection flips.
     */
    protected void fireStateChanged() {
        super.fireStateChanged();
        if( isSelected()!=((Boolean)value).booleanValue() )
        {
            value = new Boolean(isSelected());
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
