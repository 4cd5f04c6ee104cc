/*
 * Draws list cells by handing each value's MetaObject name to the default renderer, so every item
 * in the list must be a MetaObject.
 */
package com.galsavex.wc.semantic.desktop;

import com.galsavex.wc.metamodel.valueobject.MetaObject;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ValuesListCellRenderer extends DefaultListCellRenderer
{
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		return super.getListCellRendererComponent(list, ((MetaObject)value).getName(), index, isSelected, cellHasFocus);
	}
}
