/*
 * Modal dialog that edits a report's page, report and group sections in a table, working on a copy
 * of the report model. The work method builds a new ReportModel that shares the original's
 * managers, sections, page format and descriptor, and holds new GroupModel objects filled from
 * each original group. It shows the dialog and returns the edited copy only when OK was pressed,
 * otherwise null. In SectionsTableModel, row 0 is the page headers, row 1 the report, and row 2
 * onward one group each. The add and remove actions change the copy's group list and fire row
 * events so the table stays in step.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.element.GroupModel;
import com.galsavex.wc.report.element.ReportModel;
import com.galsavex.wc.swing.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

class SectionsAndGroupsDialog extends EscapeDialog {
	private JTable sections;
	/**
	 * Set to true only by the OK button and read by work once the modal dialog has been hidden.
	 */
	private boolean result;
	
	private ResourceBundle res = ReportApplet.getInstance().options.resources;
	
	SectionsAndGroupsDialog(Frame f) {
		// Modal, so setVisible(true) in work blocks until OK, Cancel or Escape hides the dialog.
		super(f, true);
		this.setTitle(res.getString("sag.title"));
		
		Container c = this.getContentPane();
		c.setLayout(new BorderLayout());
		
		//	Center
		JPanel p = new JPanel(new BorderLayout());
		c.add(p, BorderLayout.CENTER);
		
		//	Center/Center
		sections = new JTable();
		sections.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		sections.setColumnSelectionAllowed(false);
		sections.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sections.setPreferredScrollableViewportSize(new Dimension(300,100));
		JScrollPane sp = new JScrollPane(sections);
		p.add(sp, BorderLayout.CENTER);
		
		//	Center/South
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// addGroup and removeGroup are field initializers, so they already exist when the
		// constructor body runs here.
		addGroup.putValue(Action.NAME, res.getString("sag.addgroup"));
		buttons.add(new JButton(addGroup));
		removeGroup.putValue(Action.NAME, res.getString("sag.removegroup"));
		buttons.add(new JButton(removeGroup));
		p.add(buttons, BorderLayout.SOUTH);
		
		//	add listeners
		sections.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				if (lse.getValueIsAdjusting()) {
					return;
				}
				// Only group rows (index 2 and up) can be removed; the page and report rows are
				// fixed.
				removeGroup.setEnabled(sections.getSelectedRow() >= 2);
			}
		});
		
		//	South
		p = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		JButton b = new JButton(res.getString("button.ok"));
		p.add(b);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				result = true;
				SectionsAndGroupsDialog.this.setVisible(false);
			}
		});
		// Enter triggers OK.
		this.getRootPane().setDefaultButton(b);
		b = new JButton(res.getString("button.cancel"));
		p.add(b);
		// Cancel has no listener of its own and uses the inherited escape action.
		b.addActionListener(getEscapeAction());
		c.add(p, BorderLayout.SOUTH);
		
		this.pack();
	}
	
	/**
	 * Leaves result false, so work returns null.
	 */
	protected void escapeAction() {
		result = false;
		this.setVisible(false);
	}
	
	/**
	 * Returns a new model, or null on cancel; the model passed in is not written to by this
	 * method. A report with 2 groups gives a table of 4 rows.
	 */
	public ReportModel work(ReportModel rm) {
		ReportModel newRM = new ReportModel(rm.getElementManager(), rm.getUndoManager());
		newRM.setPaneSelectionManager(rm.getPaneSelectionManager());
		newRM.setReportHeader(rm.getReportHeader());
		newRM.setReportFooter(rm.getReportFooter());
		newRM.setPageHeader(rm.getPageHeader());
		newRM.setPageFooter(rm.getPageFooter());
		newRM.setDetail(rm.getDetail());
		newRM.setPageFormat(rm.getPageFormat());
		newRM.setDescriptor(rm.getDescriptor());
		for (int i=0;i<rm.getGroupCount();i++) {
			GroupModel gm = rm.getGroup(i);
			GroupModel newGM = new GroupModel();
			newGM.setGroupValue(gm.getGroupValue());
			newGM.setGroupHeader(gm.getGroupHeader());
			newGM.setGroupFooter(gm.getGroupFooter());
			newGM.setOrderAsc(gm.isOrderAsc());
			newRM.addGroup(newGM);
		}
		SectionsTableModel stm = new SectionsTableModel(newRM);
		sections.setModel(stm);
		// Starting on row 0 fires the selection listener, so Remove begins disabled.
		sections.setRowSelectionInterval(0, 0);
		
		// Reset on every call, because an earlier OK would otherwise carry over into a later
		// cancel.
		result = false;
		this.setVisible(true);
		if (result) return stm.getReportModel();
		else return null;
	}
	
	private class SectionsTableModel extends AbstractTableModel {
		/**
		 * Boolean columns render as check boxes in a JTable, and their edits arrive here as
		 * Boolean values.
		 */
		private final Class[] cls = {String.class, Boolean.class, Boolean.class, String.class, Boolean.class};
		private final String[] name = {res.getString("sag.object"), res.getString("sag.header"), res.getString("sag.footer"), res.getString("sag.expression"), res.getString("sag.order")};
		private final ReportModel model;
		
		private SectionsTableModel(ReportModel model) {
			this.model = model;
		}

		public ReportModel getReportModel() {
			return model;
		}
		
		public Class getColumnClass(int column) {
			return cls[column];
		}

		public int getColumnCount() {
			return 5;
		}

		public String getColumnName(int column) {
			return name[column];
		}

		public int getRowCount() {
			// Two fixed rows come before the groups.
			return model != null ? model.getGroupCount()+2 : 2;
		}

		public Object getValueAt(int row, int column) {
			switch(column) {
				case 0:
					if (row==0) return res.getString("sag.pageheaders");
					if (row==1) return res.getString("sag.report");
					// Groups are labelled from 1: row 2 shows the group text followed by " 1".
					return res.getString("sag.group") + ' ' + (row - 1);
				case 1:
					if (row == 0) return model.hasPageHeader();
					if (row == 1) return model.hasReportHeader();
					return model.getGroup(row - 2).hasGroupHeader();
				case 2:
					if (row == 0) return model.hasPageFooter();
					if (row == 1) return model.hasReportFooter();
					return model.getGroup(row - 2).hasGroupFooter();
				case 3:
					// The fixed rows have no grouping expression or order, so these cells are
					// empty.
					return row==0 || row==1 ? null : model.getGroup(row - 2).getGroupValue();
				case 4:
					return row==0 || row==1 ? null : Boolean.valueOf(model.getGroup(row - 2).isOrderAsc());
			}
			return null;
		}

		public boolean isCellEditable(int row, int column) {
			// For the fixed rows only the header and footer columns can be edited; for group rows
			// every column but the name can be edited.
			if (row==0 || row==1) return column != 0 && column != 3;
			else return column != 0;
		}

		public void setValueAt(Object aValue, int row, int column) {
			switch(column) {
				case 1:
					// Checking a box creates the section through the no-argument setter, and
					// unchecking it passes null.
					if (aValue.equals(Boolean.TRUE)) {
						if (row == 0)
							model.setPageHeader();
						else if (row == 1)
							model.setReportHeader();
						else
							model.getGroup(row - 2).setGroupHeader();
					} else {
						if (row == 0)
							model.setPageHeader(null);
						else if (row == 1)
							model.setReportHeader(null);
						else
							model.getGroup(row - 2).setGroupHeader(null);
					}
					break;
				case 2:
					if (aValue.equals(Boolean.TRUE)) {
						if (row == 0)
							model.setPageFooter();
						else if (row == 1)
							model.setReportFooter();
						else
							model.getGroup(row - 2).setGroupFooter();
					} else {
						if (row == 0)
							model.setPageFooter(null);
						else if (row == 1)
							model.setReportFooter(null);
						else
							model.getGroup(row - 2).setGroupFooter(null);
					}
					break;
				case 3:
					if (row>=2)
						model.getGroup(row - 2).setGroupValue((String) aValue);
					break;
				case 4:
					if (row>=2)
						model.getGroup(row - 2).setOrderAsc(Boolean.TRUE.equals(aValue));
					break;
			}
		}
	}
	
	private Action addGroup = new AbstractAction() {
		public void actionPerformed(ActionEvent ae) {
			// When the page row is selected, the code treats it as the report row. The new group
			// goes at index i-1, which is just after the selected group. For example, with row 2
			// (group 0) selected, the new group lands at index 1, that is row 3, and row 3 becomes
			// the selection.
			int i = sections.getSelectedRow();
			if (i==0) i=1;
			SectionsTableModel stm = (SectionsTableModel) sections.getModel();
			stm.getReportModel().addGroup(i-1, new GroupModel());
			stm.fireTableRowsInserted(i, i);
			sections.setRowSelectionInterval(i+1, i+1);
		}
	};
	
	private Action removeGroup = new AbstractAction() {
		public void actionPerformed(ActionEvent ae) {
			int i = sections.getSelectedRow();
			if (i==0||i==1) {
				// Handles a click on a fixed row that arrives before the selection listener has
				// disabled the action.
				this.setEnabled(false);
				return;
			}
			SectionsTableModel stm = (SectionsTableModel) sections.getModel();
			stm.getReportModel().removeGroup(i-2);
			stm.fireTableRowsDeleted(i, i);
			// The row count has already dropped here. If the last row was removed, the selection
			// moves up one row; otherwise it stays on the same index, which is now the next group.
			// Example: with groups in rows 2–4, removing row 4 leaves 4 rows, so row 3 is
			// selected.
			if (i == sections.getRowCount()) sections.setRowSelectionInterval(i-1, i-1);
			else sections.setRowSelectionInterval(i, i);
		}
	};
}
