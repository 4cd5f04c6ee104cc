/*
 * Shows the controller's table model with uniform cell renderers and a tall, top-aligned header,
 * and remembers column order and widths per kind of record. The layout is stored as a user
 * property of the form "modelIndex,width;modelIndex,width;…". It is read back at the end of init,
 * and FinanceOperDialog.close writes it through saveColumnsPosition.
 */
package com.galsavex.wc.procedure.kumi.ui.finance;

import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.renderer.StringCellRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class FinanceOperTable extends CustomCellTable
{
	private FinanceOperController controller;

	public FinanceOperTable(FinanceOperController controller)
	{
		this.controller = controller;
		// Runs from the constructor, so the controller must already supply the model and, for the
		// layout key, its dialog.
		init();
	}

	public void init()
	{
		TableModel model = controller.getFinOperTableModel();
		
		setModel(model);
		useSpecRenderers(true);
		useSpecEditors(true);

		for (int i = 0; i < model.getColumnCount(); i++)
		{
			StringCellRenderer renderer;
			
			// Columns with index 4 and above are right-aligned; the earlier ones use the default
			// alignment.
			if (i >= 4)
				renderer = new StringCellRenderer(SwingConstants.RIGHT); 
			else
				renderer = new StringCellRenderer();
			
			renderer.setEnableFocus(false);
			renderer.setSelectionForeground(Color.BLACK);
			renderer.setSelectionBackground(new Color(209, 232, 255));
			setColumnRenderer(i, renderer);
		}

		TableColumn column = getColumnModel().getColumn(0);
		column.setPreferredWidth(column.getPreferredWidth() * 2);

		JTableHeader header = getTableHeader();
		
		// The header is four row heights tall, and its labels are top-aligned and centred.
		header.setPreferredSize(new Dimension(getColumnModel().getTotalColumnWidth(), getRowHeight() * 4));
		JLabel renderer = (JLabel)header.getDefaultRenderer();
		renderer.setVerticalAlignment(SwingConstants.TOP);
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		
		// Must run after setModel, because it rearranges columns that the model created.
		loadColumnPosition();
	}

	private void loadColumnPosition()
	{
		try
		{
			String columnPosition =
				controller.getUserProperty("fin_oper_table_columns_" + 
					controller.getFinOperDialog().getCurrentDialog(), "");
			
			if (columnPosition.equals(""))
				return;
			
			String[] columns = columnPosition.split(";");
			
			// A saved layout whose column count differs from the current table is ignored.
			if (getColumnCount() != columns.length)
				return;
			// Headers are copied before any column is changed, so each header is taken by model
			// index from the original order. With "2,80;0,120;1,60", view column 0 shows model
			// column 2 with that column's header at width 80.
			List<Object> headers = new ArrayList<>();
			for (int i = 0; i < getColumnModel().getColumnCount(); i++)
				headers.add(getColumnModel().getColumn(i).getHeaderValue());
			for (int i = 0; i < getColumnModel().getColumnCount(); i++)
			{
				String[] split = columns[i].split(",");
				int modelIndex = Integer.parseInt(split[0]);
				int width = Integer.parseInt(split[1]);
				getColumnModel().getColumn(i).setModelIndex(modelIndex);
				getColumnModel().getColumn(i).setHeaderValue(headers.get(modelIndex));
				getColumnModel().getColumn(i).setPreferredWidth(width);
			}
		}
		catch (Exception e)
		{
			// A malformed entry stops the loop, so earlier columns keep their new settings.
			e.printStackTrace();
		}
	}
	
	public void saveColumnsPosition() 
	{
		TableColumnModel columnModel = getColumnModel();
		StringBuilder sb = new StringBuilder();
		String delim = "";
		for (int i = 0; i < columnModel.getColumnCount(); i++) 
		{
			TableColumn column = columnModel.getColumn(i);
			// Stores the actual width rather than the preferred one, and loadColumnPosition
			// restores it as the preferred width.
			sb.append(delim).append(column.getModelIndex()).append(",").append(column.getWidth());
			delim = ";";
		}
		controller.setUserProperty("fin_oper_table_columns_" + 
				controller.getFinOperDialog().getCurrentDialog(),
			sb.toString());
	}
}
