/*
 * Shows the given FillListData items in a table with a checkbox column and returns the checked
 * items once the dialog is confirmed. initAdditionData stores the list, and initLayout hands it to
 * the checkbox model, so the data must be supplied before layout is built. onOk copies the checked
 * rows into selectedValues, which getAdditionData then returns, or null if OK was never pressed.
 */
package com.galsavex.wc.procedure.novosibirsk_g.ui;

import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.jms.messages.MessagesInterface;
import com.galsavex.wc.swing.DialogManipulatorExt;
import com.galsavex.wc.swing.component.models.CheckBoxTableModel;
import com.galsavex.wc.swing.procedure.ui.ComponentUIDialog;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class FillGpzuListUI extends ComponentUIDialog<List<FillListData>> {
	private List<FillListData> values;
	
	private List<FillListData> selectedValues;

	private JTable objectsTable;

	private CheckBoxTableModel<FillListData> objectsTableModel;

	public boolean isHideButtons() {
		return false;
	}

	/**
	 * Keeps the window context and dialog manipulator in inherited fields and sets the dialog
	 * title; the messager argument is not used.
	 */
	public void initDialogContext(WindowContext wctx, DialogManipulatorExt dm,
			MessagesInterface messager) throws Exception {
		this.wctx = wctx;
		this.dm = dm;
		this.dm.setTitle("Заполнение списка ГПЗУ в РС");
	}

	@Override
	public void initAdditionData(List<FillListData> additionParam)
			throws Exception {
		values = additionParam;
	}
	
	public void initLayout() throws Exception {
		setLayout(new BorderLayout());
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		
		objectsTable = new JTable();
		// The first column has an empty header and holds the checkboxes; the second shows the item
		// name.
		objectsTableModel = new CheckBoxTableModel<FillListData>(FillListData.class,
				"", "Наименование");
		objectsTableModel.setValues(values);
		objectsTable.setModel(objectsTableModel);
		// Setting both the max and min width to 40 pixels pins the checkbox column so that
		// resizing only widens the name column.
		objectsTable.getColumnModel().getColumn(0).setMaxWidth(40);
		objectsTable.getColumnModel().getColumn(0).setMinWidth(40);
		
		mainPanel.add(new JScrollPane(objectsTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED), BorderLayout.CENTER);
		
		add(mainPanel);
	}
	
	@Override
	public void onOk() throws Exception {
		// The checked rows are read before the base onOk runs, so getAdditionData already has them
		// once the dialog closes.
		selectedValues = objectsTableModel.getSelectedValues();
		
		super.onOk();
	}
	
	@Override
	public List<FillListData> getAdditionData() throws Exception {
		return selectedValues;
	}
	
	/**
	 * The minimum and maximum sizes are equal, so the dialog always stays at 1000 by 600.
	 */
	public Integer getMinWidth() {
		return 1000;
	}

	public Integer getMinHeight() {
		return 600;
	}

	public Integer getMaxWidth() {
		return 1000;
	}

	public Integer getMaxHeight() {
		return 600;
	}
}
