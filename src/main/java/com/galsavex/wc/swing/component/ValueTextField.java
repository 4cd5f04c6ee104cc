/*
 * A text field whose value is its text, tracked through a document listener that stores the new
 * text and notifies ValueChangeListeners on each edit that changes it.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.component.listener.ValueChangeListener;

import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.PlainDocument;


public class ValueTextField extends JTextField implements  ValueComponent
{
    private Object value = null;
    private ArrayList valueChangeListeners = null;
    private PlainDocument document = null;
    private ValueDocumentListener docListener = null;

    public ValueTextField()
    {
        initDocument();

        // Set after the document is installed, so value starts as that document's text.
        value = getText();
    }
    private void initDocument()
    {
        document = new PlainDocument();
        docListener = new ValueDocumentListener();
        document.addDocumentListener(docListener);
        setDocument(document);
    }
    public Object getValue()
    {
        return value;
    }
    /**
     * value must be a String for the cast. setText replaces the text as a removal then an
     * insertion, so when the field held text the listener first reports the empty text and then
     * the new text, as two notifications.
     */
    public void setValue(Object value)
    {
        this.value = value;
        setText((String)value);
    }
    public void addValueChangeListener(ValueChangeListener listener)
    {
        if(valueChangeListeners == null)
            valueChangeListeners = new ArrayList();
        valueChangeListeners.add(listener);
    }
    public void removeValueChangeListener(ValueChangeListener listener)
    {
        if(valueChangeListeners == null)
            valueChangeListeners = new ArrayList();
        valueChangeListeners.remove(listener);
    }
    public void fireValueChanged()
    {
        if(valueChangeListeners != null)
        {
            for(int i = 0; i < valueChangeListeners.size(); i++)
                ((ValueChangeListener)valueChangeListeners.get(i)).valueChanged(this);
        }
    }
    private class ValueDocumentListener implements DocumentListener 
    {
        public void changedUpdate(DocumentEvent e)
        {
            valueChanged();
        }
        public void insertUpdate(DocumentEvent e)
        {
            valueChanged();
        }
        public void removeUpdate(DocumentEvent e)
        {
            valueChanged();
        }
        /**
         * Compares against the stored value, so an event that leaves the text unchanged, such as a
         * changedUpdate, sends nothing.
         */
        private void valueChanged() 
        {
            if(!getText().equals(value)) 
            {
                value = getText();
                fireValueChanged();
            }
        }
    };
}
