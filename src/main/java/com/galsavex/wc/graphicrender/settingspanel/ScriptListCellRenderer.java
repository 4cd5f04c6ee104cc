/*
 * Draws FactDscrAttrValue entries in plain text and every other entry in bold.
 */
package com.galsavex.wc.graphicrender.settingspanel;

import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ScriptListCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// The font is set on the list itself because the superclass call copies the list's font
		// onto the label it returns.
		if (value instanceof FactDscrAttrValue)
			list.setFont(list.getFont().deriveFont(Font.PLAIN));
		else
			list.setFont(list.getFont().deriveFont(Font.BOLD));
		
		return super.getListCellRendererComponent(list, value, index,
				isSelected, cellHasFocus);
	}

}
