/*
 * A spinner that keeps its own value field beside the model and tells ValueChangeListeners about
 * both model changes and text edited in the editor. It swaps the editor text field's document for
 * one whose listener notifies when the text is non-empty and differs from the stored value's
 * string. getValue and setValue work on the stored field, not on the model.
 */
package com.galsavex.wc.swing.component;

import com.galsavex.wc.swing.component.listener.ValueChangeListener;

import java.util.ArrayList;

import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;


public class ValueSpinner extends JSpinner implements ValueComponent
{
    private ArrayList valueChangeListeners = null;
    private PlainDocument document = null;
    private ValueDocumentListener docListener = null;
    private Object value;

    public ValueSpinner(SpinnerModel model)
    {
        super(model);
        
        initDocument();
    }
    /**
     * The editor must be a DefaultEditor for the cast; its text field then edits this document
     * instead of its own.
     */
    private void initDocument()
    {
        document = new PlainDocument();
        docListener = new ValueDocumentListener();
        document.addDocumentListener(docListener);
        ((DefaultEditor) getEditor()).getTextField().setDocument(document);
    }
    /**
     * value must not be null. It is stored before the text is written, so the document events from
     * setText find the text either empty or equal to it and stay silent.
     */
    public void setValue(Object value)
    {
        if ( !value.equals(this.value) )
        {
            this.value = value;
            ((DefaultEditor) getEditor()).getTextField().setText(""+value);
        }
    }
    public Object getValue()
    { 
        return value;
    }
    public void addValueChangeListener(ValueChangeListener listener)
    {
        if (valueChangeListeners == null)
            valueChangeListeners = new ArrayList();
        valueChangeListeners.add(listener);
    }
    public void removeValueChangeListener(ValueChangeListener listener)
    {
        if (valueChangeListeners == null)
            valueChangeListeners = new ArrayList();
        valueChangeListeners.remove(listener);
    }
    /**
     * Every model change notifies value listeners as well as ordinary change listeners.
     */
    protected void fireStateChanged()
    {
      super.fireStateChanged();
      fireValueChanged();
    }
    public void fireValueChanged()
    {
        if (valueChangeListeners != null)
        {
            for (int i = 0; i < valueChangeListeners.size(); i++)
                ((ValueChangeListener)valueChangeListeners.get(i)).valueChanged(this);
        }
    }
    private class ValueDocumentListener implements DocumentListener 
    {
        public void changedUpdate(DocumentEvent e)
        {
            valueChanged(e);
        }
        public void insertUpdate(DocumentEvent e)
        {
            valueChanged(e);
        }
        public void removeUpdate(DocumentEvent e)
        {
            valueChanged(e);
        }
        /**
         * Reads the whole document, then skips both the empty text that a replace passes through
         * and text matching the stored value, as setValue produces.
         */
        private void valueChanged(DocumentEvent e)
        {
            try 
            {
                String newText = e.getDocument().getText(0, e.getDocument().getLength());
                if (!newText.equals(""+getValue()) && !newText.equals(""))
                {
                    fireValueChanged();
                }
            }
            catch (BadLocationException ble) 
            {
                ble.printStackTrace();
            }
        }
    }
}
