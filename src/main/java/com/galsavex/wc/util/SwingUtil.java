/*
 * Static helpers for Swing buttons and table columns: stripping or directly invoking a button's
 * action listeners, and giving a column header a tooltip, a header-styled renderer and width
 * limits.
 */
package com.galsavex.wc.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Class: SwingUtil
 */
public class SwingUtil
{
	private SwingUtil(){}

	public static void removeAllActionListeners(
			AbstractButton button)
	{
		ActionListener[] oldAlists = button.getActionListeners();
		for (ActionListener a : oldAlists)
		{
			button.removeActionListener(a);
		}
	}
	
	public static void sendEventActionListeners(
			AbstractButton button,ActionEvent e)
	{
		ActionListener[] oldAlists = button.getActionListeners();
		for (ActionListener a : oldAlists)
		{
			// Listeners run directly on the calling thread with the given event, in the order
			// getActionListeners returns them; the button itself fires nothing.
			a.actionPerformed(e);
		}
	}

	/**
	 * Проставляет toolTip заголовку одной колонки
	 * @param column колонка, для которой требуется проставить toolTip
	 * @param headerToolTip наименование toolTip'а
	 */
	public static void setToolTip(TableColumn column, String headerToolTip)
	{
		TableCellRenderer oldRenderer = column.getHeaderRenderer();
		// A null renderer means the column relies on the header's default, so a per-column
		// renderer is installed and the tooltip applies to this column alone.
		if (oldRenderer == null)
		{
			oldRenderer = getDefaultTableHeaderlRenderer();
			column.setHeaderRenderer(oldRenderer);
		}

		// A renderer that isn't a JComponent silently gets no tooltip.
		if (oldRenderer instanceof JComponent)
		{
			((JComponent) oldRenderer).setToolTipText(headerToolTip);
		}
	}
	
	/**
	 * Рендерер заголовка колонки в стиле заголовка таблицы
	 */
	public static TableCellRenderer getDefaultTableHeaderlRenderer()
	{
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer()
		{
			// Header colours and font are copied on each call, so they track the header; with no
			// table or header the renderer keeps its own.
			public Component getTableCellRendererComponent(JTable table,
		             Object value, boolean isSelected, boolean hasFocus,
		             int row, int column)
			{
				//Components properties should include Table Header style
				if (table != null)
				{
					JTableHeader header = table.getTableHeader();
					if (header != null)
					{
						setForeground(header.getForeground());
						setBackground(header.getBackground());
						setFont(header.getFont());
					}
				}
				
				setText((value == null) ? "" : value.toString());
				setBorder(UIManager.getBorder("TableHeader.cellBorder"));
				return this;
			}
		};
		renderer.setHorizontalAlignment(JLabel.CENTER);
		
		return renderer;
	}
	
	public static void setWidth(TableColumn column, int min, int pref, Integer max)
	{
		column.setMinWidth(min);
		column.setPreferredWidth(pref);
		// A null max leaves the maximum width as it was.
		if(max != null)
			column.setMaxWidth(max);
	}
}
