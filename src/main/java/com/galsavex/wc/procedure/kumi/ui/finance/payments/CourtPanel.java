/*
 * A panel for court decisions: a toolbar of five actions above a scrolling CustomCellTable backed
 * by a CourtTableModel. The controller is kept so that FinanceOperActions.setupAction can receive
 * it when each action gets its icon and text. The table model is built over an empty list, so the
 * table has no rows when the panel is created.
 */
package com.galsavex.wc.procedure.kumi.ui.finance.payments;

import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperActions;
import com.galsavex.wc.procedure.kumi.ui.finance.FinanceOperController;
import com.galsavex.wc.swing.component.table.CustomCellTable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * Панель судебных решений
 * 
 */
public class CourtPanel extends JPanel {
	private FinanceOperController controller;

	private CustomCellTable table;
	private CourtTableModel tableModel;

	public CourtPanel(FinanceOperController controller) {
		// The controller must be stored before createGui, because createGui passes it to every
		// setupAction call.
		this.controller = controller;
		createGui();
	}

	private void createGui() {
		final JToolBar toolBar = new JToolBar();

		AbstractAction newAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

			}
		};

		AbstractAction editAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

			}
		};

		AbstractAction deleteAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

			}
		};

		AbstractAction deleteWithMinusAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

			}
		};

		AbstractAction previewAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {

			}
		};

		// Each action gets an icon from a classpath resource path and the same text for both
		// string arguments. The two nulls and the false flag are passed the same way for all five
		// actions.
		FinanceOperActions.setupAction(controller, newAction, null, null, "/pictures/new_record_1.gif",
				"Создать запись", "Создать запись", false);
		FinanceOperActions.setupAction(controller, editAction, null, null, "/pictures/edit_data1.gif",
				"Редактировать запись", "Редактировать запись", false);
		FinanceOperActions.setupAction(controller, deleteAction, null, null, "/pictures/delete_1.gif",
				"Удалить запись", "Удалить запись", false);
		FinanceOperActions.setupAction(controller, deleteWithMinusAction, null, null, "/pictures/delete_minus.gif",
				"Удалить минусованием", "Удалить минусованием", false);
		FinanceOperActions.setupAction(controller, previewAction, null, null, "/pictures/print_preview_1.gif",
				"Посмотреть", "Посмотреть", false);

		// Separators split the toolbar into three groups: create, edit and delete; delete by
		// minusing; and preview.
		toolBar.add(newAction);
		toolBar.add(editAction);
		toolBar.add(deleteAction);
		toolBar.addSeparator();
		toolBar.add(deleteWithMinusAction);
		toolBar.addSeparator();
		toolBar.add(previewAction);

		// The table must exist before initTable, which sets its model and renderers.
		table = new CustomCellTable();
		initTable();

		// Расположение элементов
		setLayout(new BorderLayout());
		add(toolBar, BorderLayout.NORTH);
		// With no constraint, BorderLayout places the scroll pane in the CENTER, so it takes all
		// the space below the toolbar.
		add(new JScrollPane(table));
	}

	private void initTable() {
		tableModel = new CourtTableModel(new ArrayList<>());
		table.setModel(tableModel);
		table.useSpecRenderers(true);

		// setRowSelectionInterval throws on a table with no rows. The check skips it, which is
		// what happens here, since the model starts with an empty list.
		if (table.getRowCount() > 0) {
			table.setRowSelectionInterval(0, 0);
		}
	}
}
