/*
 * Shows a four-column table for merging a duplicate record into an original. There is one row per
 * attribute that has a non-null value in the duplicate's map, and a double-click on either value
 * picks which one wins. initAdditionData must run before initData so that the two maps are filled.
 * initComponents must also precede initData, because initData installs renderers on the table it
 * creates. initData resolves the duplicate's keys to attribute descriptors and fills a description
 * map for foreign-key values. The renderers share that map and bold the matching cells, and
 * getAdditionData returns column 2 of every row as the result.
 */
package com.galsavex.wc.procedure.cc.ui.deleteduplicate;

import com.galsavex.wc.factmodel.Fact;
import com.galsavex.wc.factmodel.FactException;
import com.galsavex.wc.factmodel.AddSqlValue;
import com.galsavex.wc.factmodel.WherePartCondition;
import com.galsavex.wc.factmodel.WherePartTypes;
import com.galsavex.wc.kernel.fact.FactSourceInterface;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.procedure.ProcedureException;
import com.galsavex.wc.procedure.context.common.ClientDialogContext;
import com.galsavex.wc.sqlmodel.ExtraFunc;
import com.galsavex.wc.sqlmodel.errors.ExtraFuncException;
import com.galsavex.wc.sqlmodel.SQLRoot;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;
import com.galsavex.wc.wcexception.WCException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

import javax.ejb.CreateException;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class CcDeleteDuplicateUI extends ComponentUIDialog<CcDeleteDuplicateData> {
	
	private ClientDialogContext ctx;
	private JTable jTable;
	private MyTableModel tableModel;
	/**
	 * Original values, looked up by attribute object id in the table model; replaced by
	 * initAdditionData.
	 */
	private HashMap<Object, Object> origMap = new HashMap<Object, Object>();
	/**
	 * Duplicate values with raw keys; only entries with a non-null value become table rows.
	 */
	private HashMap<Object, Object> mergeMap = new HashMap<Object, Object>();
	/**
	 * Raw foreign-key value to readable text; the three value renderers hold this same map
	 * instance.
	 */
	private HashMap<Object, Object> descrMap = new HashMap<Object, Object>();
	private HashMap<FactDscrAttrValue, Object> resMap = new HashMap<FactDscrAttrValue, Object>();
    private Fact fact;
    private SQLRoot query;

	@Override
	public void initComponents() throws Exception {
		tableModel = new MyTableModel();
		jTable = new JTable(tableModel);
        // Column 0 holds descriptors, so it gets a renderer that shows their names.
        jTable.getColumnModel().getColumn(0).setCellRenderer(new FdavRenderer());
		jTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				
				// Only a left-button double-click counts; view indices are converted to model
				// indices, so a sorted or reordered table still marks the right row.
				if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
					int row = jTable.rowAtPoint(e.getPoint());
					int column = jTable.columnAtPoint(e.getPoint());
					row = jTable.convertRowIndexToModel(row);
					column = jTable.convertColumnIndexToModel(column);
					if ((column == 1)) {
					    // The mark drives column 2, which is recomputed from it. The model does
					    // not override setValueAt, so the following call stores nothing in the
					    // model.
					    tableModel.setMapValues(row, "left");
					    tableModel.setValueAt(tableModel.getValueAt(row, 1), row, 2);
					    // Repaints the whole table, because the bold state in columns 1 and 3
					    // depends on column 2.
					    tableModel.fireTableDataChanged();
					}
					
				    if ((column == 3)) {
					    // Marks the row so that column 2 returns the duplicate's value.
					    tableModel.setMapValues(row, "right");
					    tableModel.setValueAt(tableModel.getValueAt(row, 3), row, 2);
					    tableModel.fireTableDataChanged();
				    }
				
				}
				
			}
		});
		
	}

	public boolean initData(ClientDialogContext ctx) throws Exception {
		this.ctx = ctx;
		
		try {
			// The parsed query supplies the foreign-key field aliases used by formDescrMap; a
			// parse failure is only printed, and query keeps its previous value.
			query = ctx.getSessionInstance().getDbmsClientRemote().parseXml(ctx.getFactDscr().getSQL().getQuery());
		} catch (WCException e) {
			e.printStackTrace();
		} catch (CreateException e) {
			e.printStackTrace();
		}
		
		// Rows are keyed by the resolved descriptor; a duplicate entry with a null value gets no
		// row and so no result in getAdditionData.
		HashMap<FactDscrAttrValue, Object> newMergeMap = new HashMap<FactDscrAttrValue, Object>();
		
		for (Entry<Object, Object> entry : mergeMap.entrySet()) {
			if (entry.getValue() != null) {
				FactDscrAttrValue fdav = FactDscrAttrValue.getFactDscrAttr(entry.getKey(), ctx.getMmm());
				formDescrMap(ctx, entry, fdav);
				newMergeMap.put(fdav, entry.getValue());
			}
		}
		
		// Original values only need descriptions; the model keeps the raw origMap and reads it by
		// object id.
		for (Entry<Object, Object> entry : origMap.entrySet()) {
			if (entry.getValue() != null) {
				FactDscrAttrValue fdav = FactDscrAttrValue.getFactDscrAttr(entry.getKey(), ctx.getMmm());
				formDescrMap(ctx, entry, fdav);
			}
		}
		
		jTable.getColumnModel().getColumn(1).setCellRenderer(new Column1Renderer(descrMap));
		jTable.getColumnModel().getColumn(2).setCellRenderer(new Column2Renderer(descrMap));
		jTable.getColumnModel().getColumn(3).setCellRenderer(new Column3Renderer(descrMap));
		tableModel.setOrigMap(origMap);
		tableModel.setMergeMap(newMergeMap);
		
		return true;
	}

	/**
	 * Handles only non-graphic foreign-key attributes. It reads the first fact whose attribute
	 * equals the value, then joins, with single spaces, the non-null values of the fields listed
	 * for the attribute's alias by the query's foreign-key tables. For example, fields holding "A"
	 * and "B" give "A B", stored under the raw value.
	 */
	private void formDescrMap(ClientDialogContext ctx, Entry<Object, Object> entry, FactDscrAttrValue fdav)
			throws ProcedureException, FactException {
		if (fdav.getLogicalType().isFk() && !fdav.getLogicalType().isGraphic()) {
			AddSqlValue sql = new AddSqlValue();
			FactSourceInterface fsi = ctx.getFactSource(ctx.getFactDscr().getObjectId());
			sql.setWherePart(new WherePartCondition(fdav.getObjectId(), WherePartTypes.EQUAL, entry.getValue()));
			fsi.readFacts(sql);
			// Only the first matching fact is used.
			List<Fact> facts = fsi.next(1);
			List<String> list;
			String strDescr = null;
			try {
				list = ExtraFunc.getFieldAliasesByFkTables(query, fdav.getAlias(), ctx.getMmm());
				
				if (list != null && !list.isEmpty()) {
					for (String str : list) {
						FactDscrAttrValue factDscrAttrByAlias = ctx.getFactDscr().getFactDscrAttrByAlias(str);
						Integer id;
						if (factDscrAttrByAlias != null) {
							id = factDscrAttrByAlias.getObjectId();
						} else {
							// An alias with no matching attribute falls back to the attribute's
							// own id.
							id = fdav.getObjectId();
						}
						if (facts.get(0).getFactAttr(id) != null) {
							if (strDescr == null) {
								strDescr = facts.get(0).getFactAttr(id).toString();
							} else {
								strDescr = strDescr + " " + facts.get(0).getFactAttr(id).toString();
							}
						}
					}
					
					// With no non-blank text, descrMap gets no entry and the renderers show the
					// raw value.
					if (!StringUtils.isBlank(strDescr)) {
						descrMap.put(entry.getValue(), strDescr);
					}
					
				}
			} catch (ExtraFuncException e) {
				e.printStackTrace();
			} catch (ProcedureException e) {
				e.printStackTrace();
			}
		}
	}

	public void initLayout() throws Exception {
		setLayout(new BorderLayout());
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.setBorder(BorderFactory.createTitledBorder("Слияние записей"));
		tablePanel.add(new JScrollPane(jTable), BorderLayout.PAGE_START);
		tablePanel.add(new JLabel("Чтобы задать значение нужно дважды щелкнуть по необходимому значению"), BorderLayout.CENTER);
		add(tablePanel, BorderLayout.PAGE_START);
	}	
	

	@Override
	public void initAdditionData(CcDeleteDuplicateData additionParam) throws Exception {
		// Only the two maps are taken; the DataSet is not used here.
		this.origMap = additionParam.getOrigMap();
		this.mergeMap = additionParam.getMergeMap();
		
	}

	@Override
	public CcDeleteDuplicateData getAdditionData() throws Exception {
		int rows = tableModel.getRowCount();
		// Row order matches getValueAt, because both iterate the same unchanged mergeMap.
		for (int i = 0; i < rows; i++) {
			resMap.put((FactDscrAttrValue) tableModel.getValueAt(i, 0), tableModel.getValueAt(i, 2));
		}
		// The returned object carries only resMap.
		return new CcDeleteDuplicateData(resMap);
	}
	
	/**
	 * Rows are mergeMap's entries in iteration order, rebuilt on every getValueAt call. Choices
	 * are stored by row index, so they stay valid only while mergeMap is unchanged.
	 */
	private class MyTableModel extends AbstractTableModel {
		
		private HashMap<Object, Object> origMap = new HashMap<Object, Object>();
		private HashMap<FactDscrAttrValue, Object> mergeMap = new HashMap<FactDscrAttrValue, Object>();
		/**
		 * Row index to "left" (original) or "right" (duplicate); a row with no entry defaults to
		 * the original. A later choice for the same row overwrites the earlier one.
		 */
		private HashMap<Integer, String> rowsMap = new HashMap<Integer, String>();
		
		public MyTableModel() {
			super();
		}
		
		public void setOrigMap(HashMap<Object, Object> origMap) {
			this.origMap = origMap;
		}
		
		public void setMergeMap(HashMap<FactDscrAttrValue, Object> mergeMap) {
			this.mergeMap = mergeMap;
		}
		
		public int getRowCount() {
			return mergeMap.size();
		}

		public String getColumnName(int column) {
			switch (column) {
				case 0:
					return "Поле";
				case 1:
					return "Исходное значение";
				case 2:
					return "Результат";
				case 3:
					return  "Значение в дубликате";
				default:
					return null;
			}
		}
		
		public int getColumnCount() {
			return 4;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// The list is rebuilt for every cell, so each call costs time linear in the number of
			// attributes.
			List<Entry<FactDscrAttrValue, Object>> rows = new ArrayList();
			for (Entry<FactDscrAttrValue, Object> entry : mergeMap.entrySet()) {
				rows.add(entry);
			}

			FactDscrAttrValue fdav = rows.get(rowIndex).getKey();
			
		    switch (columnIndex) {
				case 0:
					return rows.get(rowIndex).getKey();
				case 1:
					// Null when the original has no value for this attribute.
					return origMap.get(fdav.getObjectId()); 
				case 2: {
					// Gives the original value unless the row is marked "right" and the
					// duplicate's value differs. Example: original 5 and duplicate 7 give 5
					// unmarked; after a double-click in column 3 they give 7.
					if (rows.get(rowIndex).getValue().equals(origMap.get(fdav.getObjectId())))	{
						return origMap.get(fdav.getObjectId());
					}
					if (!rowsMap.containsKey(rowIndex)) {
						return origMap.get(fdav.getObjectId());
					}
					if ("left".equals(rowsMap.get(rowIndex))) {
						return origMap.get(fdav.getObjectId());
					}
					return rows.get(rowIndex).getValue();
				}
				case 3:
					return rows.get(rowIndex).getValue();
				default:
					return null;
			    }

		}
		
		public void setMapValues(int i, String string) {
			rowsMap.put(i, string);
		}

	}
	
	/**
	 * Shows a descriptor's name instead of the object itself.
	 */
	private static class FdavRenderer extends DefaultTableCellRenderer {
		@Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {

            if (value instanceof FactDscrAttrValue) {
                value = (((FactDscrAttrValue) value).getName());
            }
            
            return (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }
	}

	/**
	 * Original-value column: shows the description when one exists, bolded when it equals the
	 * result in column 2, read at the row converted to a model index.
	 */
	private static class Column1Renderer extends DefaultTableCellRenderer {
		
		private HashMap<Object, Object> descrMap;

		public Column1Renderer(HashMap<Object, Object> descrMap) {
			this.descrMap = descrMap;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			value = ObjectUtils.defaultIfNull(descrMap.get(value), value);
			
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			if (value != null) {
				if (value.equals(table.getModel().getValueAt(table.convertRowIndexToModel(row), 2))) {
					label.setFont(label.getFont().deriveFont(Font.BOLD));
				} else {
					// The plain font must be set explicitly because DefaultTableCellRenderer
					// reuses one label for every cell.
					label.setFont(label.getFont().deriveFont(Font.PLAIN));
				}
			}
			
			return label;
			
		}
	}
	
	/**
	 * Result column: bold when the shown value equals column 1 or column 3, read at the view row
	 * index.
	 */
	private static class Column2Renderer extends DefaultTableCellRenderer {
		
		private HashMap<Object, Object> descrMap;

		public Column2Renderer(HashMap<Object, Object> descrMap) {
			this.descrMap = descrMap;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			value = ObjectUtils.defaultIfNull(descrMap.get(value), value);
			
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			
			if (value != null) {
				if (value.equals(table.getModel().getValueAt(row, 1)) || value.equals(table.getModel().getValueAt(row, 3))) {
					label.setFont(label.getFont().deriveFont(Font.BOLD));
				} else {
					label.setFont(label.getFont().deriveFont(Font.PLAIN));
				}
			}
			return label;
		}	
	}
	
	/**
	 * Duplicate-value column: bold when the shown value equals column 2, read at the view row
	 * index.
	 */
	private static class Column3Renderer extends DefaultTableCellRenderer {
		
		private HashMap<Object, Object> descrMap;

		public Column3Renderer(HashMap<Object, Object> descrMap) {
			this.descrMap = descrMap;
		}
	
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			
			value = ObjectUtils.defaultIfNull(descrMap.get(value), value);
			
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			if (value != null) {
				if (value.equals(table.getModel().getValueAt(row, 2))) {
					label.setFont(label.getFont().deriveFont(Font.BOLD));
				} else {
					label.setFont(label.getFont().deriveFont(Font.PLAIN));
				}
			}
			
			return label;
		
		}
		
	}
	
}
