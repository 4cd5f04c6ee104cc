/*
 * Popup menu that lists fixed choices and adds a formatted text field for typing a value. Choosing
 * an item or pressing Enter in the field stores the value, copies it into the field and calls the
 * listener passed to the constructor, with the menu as the event source. Items built from pairs
 * show pair[1] as text and carry pair[0] as their value; items built from values show the
 * formatter's text for each value.
 */
package com.galsavex.wc.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.InternationalFormatter;

/**
 * Menu is similar to JComboBox, but has possibility to edit the value. 
 */
public class EditableMenu extends JPopupMenu {
	/**
	 * Client property key under which each item carries its value.
	 */
	private static final Object VALUE_PROPERTY = "value-property";
    
	private Object value;
    private JFormattedTextField tf;
        
    ActionListener mial;
    JMenuItem mi;

	public EditableMenu(
        Object[] values, Object[][] pairs, InternationalFormatter formatter, 
        final ActionListener listener, String acmd) {
        // listener for menu items
        ActionListener mial = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Each item's value is read from its client property, so one listener serves every
                // item.
                setValue(((JComponent) e.getSource()).getClientProperty(VALUE_PROPERTY));
                // Choosing an item sends acmd as the action command; the Enter path below sends
                // null.
                listener.actionPerformed(new ActionEvent(EditableMenu.this, ActionEvent.ACTION_PERFORMED, acmd));
            }
        };
        
        // the menu items
        if (pairs != null) {
	        for (int i=0; i < pairs.length; i++) {
	        	Object[] pair = pairs[i];
	        	mi = new JMenuItem(pair[1].toString());
	        	mi.putClientProperty(VALUE_PROPERTY, pair[0]);
	        	mi.addActionListener(mial);
	        	add(mi);
	        }
        }
        if (values != null) {
	        for (int i=0; i < values.length; i++) {
	        	try {
					mi =  new JMenuItem(formatter.valueToString(values[i]));
				} catch (ParseException e1) {
					// A value the formatter cannot render is rejected, with its index and value in
					// the message.
					throw new IllegalArgumentException("values["+i+"]="+values[i]);
				}        	
	            mi.putClientProperty(VALUE_PROPERTY, values[i]);
	            mi.addActionListener(mial);
	            add(mi);
	        }
        }
        
        // formatted text field
        tf = new JFormattedTextField(formatter);
        // Enter is bound to this menu as the action key, and the action map below maps that key to
        // the commit action.
        tf.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), this);
        tf.getActionMap().put(this, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
            	// The menu is hidden first; if parsing fails, it stays hidden and neither the
            	// value nor the listener is touched.
            	setVisible(false);
                // force editing to be committed
            	try {
            		tf.commitEdit();
            	} catch (ParseException _e) {
            		return;
                }
            	setValue(tf.getValue());
                listener.actionPerformed(new ActionEvent(EditableMenu.this, ActionEvent.ACTION_PERFORMED, null));
            }
            
        });
        add(tf);
        // The first element of values becomes the initial value, so values must be non-null and
        // non-empty here.
        setValue(values[0]);
    }
    
	public void setValue(Object x) {
	    value = x;
	    tf.setValue(value);
	}
	
	public Object getValue() {
	    return value;
	}
	
	public void removeListeners() {
		// Removes the stored listener from the item currently held in mi, only when both are set.
		if (mi != null && mial != null) {
	        mi.removeActionListener(mial);
	    }
	}
}
