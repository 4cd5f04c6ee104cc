/*
 * Shows the properties of the first selected form component as a two-column table of keys and
 * values, and writes each edited value back to that component through setProperty. setProperties
 * loads the rows from a vector of row vectors and refills the combo box of fact attributes that is
 * used to edit FactDscrAttrContainer cells. ArrayList values are locked against inline editing and
 * are instead changed in a ListSelector popup opened by double-click.
 */
package com.galsavex.wc.constructor2.formeditor;

import com.galsavex.wc.constructor2.formeditor.comp.FactDscrAttrContainer;
import com.galsavex.wc.constructor2.formeditor.comp.FormInterface;
import com.galsavex.wc.metamodel.valueobject.FactDscrAttrValue;
import com.galsavex.wc.swing.component.ListSelector;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;
import com.galsavex.wc.swing.component.table.renderer.ComboBoxCellRenderer;
import com.galsavex.wc.swing.component.table.renderer.MultiListCellRenderer;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class ComponentPropertyPanel extends JPanel {
	private CustomCellTable propTable;
	private CustomCellTableModel propModel;
	private Vector columnNames;
	private JComboBox factAttrsComboBox;
	private ListSelector listSelector;

	public ComponentPropertyPanel() {
		super(new BorderLayout());
		createGui();
	}

	private void createGui() {

		// One combo box serves as both renderer and editor for FactDscrAttrContainer cells, so
		// refilling it in setProperties changes the choices for every such cell at once.
		factAttrsComboBox = new JComboBox();
		ComboBoxCellRenderer rend = new ComboBoxCellRenderer(factAttrsComboBox);
		DefaultCellEditor editor = new DefaultCellEditor(factAttrsComboBox);

		columnNames = new Vector(2);
		columnNames.add("\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440");
		columnNames.add("\u0417\u043d\u0430\u0447\u0435\u043d\u0438\u0435");

		propModel = new CustomCellTableModel();
		// The table starts with zero rows under the two column headers.
		propModel.setDataVector(new Vector(2), columnNames);
		propTable = new CustomCellTable(propModel);
		propTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		propModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Events whose first row is -1, such as the structure change fired by
				// setDataVector, are skipped so that loading a new property set does not write
				// anything back. The key comes from column 0 and the value from the event's
				// column. The edit goes to element 0 of the current selection, so a selection must
				// exist whenever a cell changes.
				int row = e.getFirstRow();
				if (row > -1) {
					Object key = propTable.getValueAt(row, 0);
					Object value = propTable.getValueAt(row, e.getColumn());
					((FormInterface) (FEKernel.getInstance().getSelector()
							.getSelection().get(0))).setProperty(key, value);
				}
			}
		});

		propTable.useSpecRenderers(true);
		propTable.useSpecEditors(true);

		propTable.setSpecRenderer(FactDscrAttrContainer.class, rend);
		propTable.setSpecEditor(FactDscrAttrContainer.class, editor);
		propTable.setSpecRenderer(ArrayList.class, new MultiListCellRenderer());

		propTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				if (me.getClickCount() == 2) {
					// Column 1 holds the value; only ArrayList values open the popup, and all
					// other types are edited in place.
					Object object = propTable.getValueAt(propTable
							.getSelectedRow(), 1);
					if (object instanceof ArrayList) {
						// The popup is created on first use with a fixed size of 120 by 160 and is
						// reused afterwards.
						if (listSelector == null) {
							listSelector = new ListSelector(propTable);
							listSelector.setSize(120,160);
						}
						Point p = propTable.getLocationOnScreen();
						// Puts the popup's bottom edge at the click point: a click at (30, 50) in
						// a table at screen (200, 100) places the top-left corner at (230, -10).
						listSelector.setLocation(p.x + me.getX(), p.y + me.getY() - listSelector.getHeight());
						java.util.ArrayList result = listSelector
								.work((java.util.ArrayList) object);
						// A null result leaves the value unchanged, while a non-null result goes
						// through setValueAt, which fires the model listener and writes it to the
						// component.
						if (result != null)
							propTable.setValueAt(result, propTable
									.getSelectedRow(), 1);
					}
				}
			}

		});
		add(new JScrollPane(propTable), BorderLayout.CENTER);
	}

	/**
	 * A null argument clears the table to zero rows; otherwise each element must be a Vector whose
	 * index 1 holds the value.
	 */
	public void setProperties(Vector properties) {
		if (properties == null) {
			propModel.setDataVector(new Vector(2), columnNames);
		} else {
			propModel.setDataVector(properties, columnNames);
			// ArrayList values are made read-only so the inline editor never opens on them.
			for (int i = 0; i < properties.size(); i++)
				if (((Vector) properties.get(i)).get(1) instanceof ArrayList)
					propModel.setCellEditable(i, 1, false);
			// The combo box is refilled only when the kernel has a current fact; otherwise it
			// keeps its previous items.
			if (FEKernel.getInstance().getFact() != null) {
				List factAttrs = FEKernel.getInstance().getFactAttrs();
				factAttrsComboBox.removeAllItems();
				// The first item wraps an attribute with an empty alias, which puts a blank choice
				// ahead of the fact's attributes.
				FactDscrAttrValue attr1 = new FactDscrAttrValue();
				attr1.setAlias("");
				factAttrsComboBox.addItem(new FactDscrAttrContainer(attr1));
				for (int i = 0; i < factAttrs.size(); i++)
					factAttrsComboBox.addItem(new FactDscrAttrContainer(
							(FactDscrAttrValue) factAttrs.get(i)));

			}
			// Selects the first row, so a non-null properties vector must hold at least one row.
			propTable.setRowSelectionInterval(0, 0);
		}
		// Property names in column 0 stay read-only in both branches.
		propModel.setColumnEditable(0, false);
		propTable.updateUI();
	}
}
