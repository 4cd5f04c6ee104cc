/*
 * Combo-box editor backed by a borderless JFormattedTextField, so an editable combo box edits
 * values through a Format or formatter instead of plain text. Items go to and come from the
 * field's value, and action listeners are attached straight to the field.
 */
package com.galsavex.wc.swing;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.text.Format;

import javax.swing.ComboBoxEditor;
import javax.swing.JFormattedTextField;

public class FormattedTextComboBoxEditor implements ComboBoxEditor {

    private JFormattedTextField component;
    
    public FormattedTextComboBoxEditor() {
        component = new JFormattedTextField();
        // Without a border the field sits flush inside the combo box's own border.
        component.setBorder( null );
    }
    
    public FormattedTextComboBoxEditor(Format format) {
        component = new JFormattedTextField(format);
        component.setBorder( null );
    }
    
    public FormattedTextComboBoxEditor(JFormattedTextField.AbstractFormatter formatter) {
        component = new JFormattedTextField(formatter);
        component.setBorder( null );
    }

    public Component getEditorComponent() {
        return component;
    }

    public void setItem(Object anObject) {
        component.setValue( anObject );
    }

    public Object getItem() {
        // Returns the last committed value, not text still being typed.
        return component.getValue();
    }

    public void selectAll() {
        component.selectAll();
    }

    public void addActionListener(ActionListener l) {
        component.addActionListener(l);
    }

    public void removeActionListener(ActionListener l) {
        component.removeActionListener(l);
    }
}
