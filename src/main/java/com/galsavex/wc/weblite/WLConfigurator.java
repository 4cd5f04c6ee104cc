/*
 * Modal dialog that lists a model's facts with logical type 0 together with each fact's main-form
 * flag, and writes flag edits back through the meta-model manager. work loads the facts and their
 * default flags, fills the user combo and shows the dialog, so it must run before any listener
 * fires. Choosing a user reloads the flag column from that user's records, falling back to the
 * default records. Editing a flag creates or updates a LightFormValue or a UserLightFormValue. The
 * init field, shared by work and both listeners, mutes the listeners while data is filled in
 * programmatically.
 */
package com.galsavex.wc.weblite;

import com.galsavex.wc.constructor2.controller.Kernel;
import com.galsavex.wc.kernel.security.SecuryAdminInterface;
import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.FactDscrValue;
import com.galsavex.wc.metamodel.valueobject.LightFormValue;
import com.galsavex.wc.metamodel.valueobject.ModelValue;
import com.galsavex.wc.metamodel.valueobject.UserLightFormValue;
import com.galsavex.wc.metamodel.valueobject.UserValue;
import com.galsavex.wc.swing.EscapeDialogExt;
import com.galsavex.wc.swing.component.table.CustomCellTable;
import com.galsavex.wc.swing.component.table.CustomCellTableModel;
import com.galsavex.wc.swing.component.table.TableSorter;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class WLConfigurator extends EscapeDialogExt
{

	/**
	 * Row i of the table model stands for facts.get(i); both listeners and okAction index this
	 * list by model row.
	 */
	private List facts;

	private CustomCellTable factsTable;

	private CustomCellTableModel factsTableModel;

	private Vector columnNames;

	/**
	 * Reference to this dialog, passed as owner to the fact dialog.
	 */
	private WLConfigurator dialog;

	private JComboBox usersBox;

	/**
	 * Kept from work so that okAction can pass it on to the fact dialog.
	 */
	private int modelId;

	// suppresses listener reactions while the table data is being filled in
	private boolean init;

	/**
	 * Created on the first OK action and reused afterwards.
	 */
	private WLFactDialog factDialog;

	public WLConfigurator(Frame owner)
	{
		super(owner);
		createGui();
		dialog = this;
	}

	private void createGui()
	{
		setTitle("Конфигуратор Web Lite");
		setSize(640, 480);
		setModal(true);
		setLocationRelativeTo(getParent());

		JPanel descPanel = new JPanel(new BorderLayout());
		descPanel.setBorder(BorderFactory.createEtchedBorder());
		descPanel.add(new JLabel(
				"Конфигуратор Web Lite используется для формирования форм отображения информации в приложении Mapline Web Lite."),
				BorderLayout.NORTH);
		JPanel usersPanel = new JPanel();
		JLabel usersLabel = new JLabel("Пользователь:");
		usersBox = new JComboBox();

		usersBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Ignores selection events fired while work fills the combo, since init is set
				// then.
				if (init)
				{
					return;
				}

				// Set so that setDataVector below does not reach the table listener and write the
				// reloaded flags back as edits.
				init = true;
				Object obj = usersBox.getSelectedItem();
				Vector data = factsTableModel.getDataVector();
				// The default entry added first by work is the only String item, and user entries
				// are cast to UserValue.
				if (obj instanceof String)
				{
					for (int i = 0; i < data.size(); i++)
					{
						Vector row = (Vector) data.get(i);

						LightFormValue lf = LightFormValue.getLightFormByFactDscrId(((FactDscrValue) facts.get(i))
								.getObjectId(), Kernel.getInstance().getSuperMetaModelManager());
						if (lf != null)
						{
							row.set(1, lf.isEnabled());
						}
						else
						{
							row.set(1, false);
						}
					}
				}
				else
				{
					for (int i = 0; i < data.size(); i++)
					{
						Vector row = (Vector) data.get(i);

						UserLightFormValue ulf = UserLightFormValue.getUserLightFormByFactDscrIdAndUserId(
								((FactDscrValue) facts.get(i)).getObjectId(), ((UserValue) obj).getObjectId(), Kernel
										.getInstance().getSuperMetaModelManager());
						// A user record wins; otherwise the default record's flag is used, and
						// false when neither exists.
						if (ulf != null)
						{
							row.set(1, ulf.isEnabled());
						}
						else
						{
							LightFormValue lf = LightFormValue
									.getLightFormByFactDscrId(((FactDscrValue) facts.get(i)).getObjectId(), Kernel
											.getInstance().getSuperMetaModelManager());
							if (lf != null)
							{
								row.set(1, lf.isEnabled());
							}
							else
							{
								row.set(1, false);
							}
						}
					}
				}
				// Rows were changed in place; setting them again refreshes the table while init
				// still mutes the table listener.
				factsTableModel.setDataVector(data, columnNames);
				factsTableModel.initEditMatrix();
				init = false;
			}
		});

		usersPanel.add(usersLabel);
		usersPanel.add(usersBox);

		descPanel.add(usersPanel, BorderLayout.CENTER);
		add(descPanel, BorderLayout.NORTH);

		JPanel tablePanel = new JPanel(new BorderLayout());

		factsTableModel = new CustomCellTableModel();

		TableSorter tableSorter = new TableSorter(factsTableModel);

		factsTable = new CustomCellTable(tableSorter);

		tableSorter.setTableHeader(factsTable.getTableHeader());
		factsTable.useSpecRenderers(true);
		factsTable.useSpecEditors(true);

		// The fact name column is read-only, so edits can only come from the flag column.
		factsTableModel.setColumnEditable(0, false);

		factsTableModel.addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				if (init)
				{
					return;
				}

				// The listener sits on the underlying model, not the sorter, so the row is a model
				// index that matches facts.
				int col = e.getColumn();
				int row = e.getFirstRow();

				Object obj = factsTableModel.getValueAt(row, col);

				// The cast relies on edits coming only from the Boolean flag column.
				Boolean val = (Boolean) obj;

				obj = usersBox.getSelectedItem();

				if (obj instanceof String)
				{
					LightFormValue lf = LightFormValue.getLightFormByFactDscrId(((FactDscrValue) facts.get(row))
							.getObjectId(), Kernel.getInstance().getSuperMetaModelManager());
					if (lf == null)
					{
						// With no default record, one is created holding only the fact id and the
						// flag.
						lf = new LightFormValue(((FactDscrValue) facts.get(row)).getObjectId(), null, null, null,
								null, val);
						try
						{
							Kernel.getInstance().getSuperMetaModelManager().create(lf);
						}
						catch (MetaException ee)
						{
							// A failed create or update is only printed; the cell keeps the new
							// value.
							ee.printStackTrace();
						}
					}
					else
					{
						lf.setEnabled(val);
						try
						{
							Kernel.getInstance().getSuperMetaModelManager().update(lf);
						}
						catch (MetaException ee)
						{
							ee.printStackTrace();
						}
					}
				}
				else
				{
					UserLightFormValue ulf = UserLightFormValue.getUserLightFormByFactDscrIdAndUserId(
							((FactDscrValue) facts.get(row)).getObjectId(), ((UserValue) obj).getObjectId(), Kernel
									.getInstance().getSuperMetaModelManager());
					// With no user record, a user record with the flag is created; its empty form
					// ids leave the user the default form's parts.
					if (ulf == null)
					{
						ulf = new UserLightFormValue(((FactDscrValue) facts.get(row)).getObjectId(),
								((UserValue) obj).getObjectId(), null, null, null, null, val);
						try
						{
							Kernel.getInstance().getSuperMetaModelManager().create(ulf);
						}
						catch (MetaException ee)
						{
							ee.printStackTrace();
						}
					}
					else
					{
						ulf.setEnabled(val);
						try
						{
							Kernel.getInstance().getSuperMetaModelManager().update(ulf);
						}
						catch (MetaException ee)
						{
							ee.printStackTrace();
						}
					}
				}
			}
		});

		tablePanel.add(new JScrollPane(factsTable), BorderLayout.CENTER);

		add(tablePanel, BorderLayout.CENTER);

		// The OK button is relabelled Edit because okAction opens the fact editor for the selected
		// row.
		getOkAction().putValue(Action.NAME, "Редактировать");

		columnNames = new Vector(2);
		columnNames.add("Факт");
		columnNames.add("Главная форма");

		getEscapeAction().putValue(Action.NAME, "Закрыть");
	}

	public void work(int modelId)
	{
		// Mutes both listeners while the table and the combo are refilled.
		init = true;

		this.modelId = modelId;

		ModelValue model = ModelValue.getModel(modelId, Kernel.getInstance().getSuperMetaModelManager());

		facts = model.getFactDscrsByLogicalType(0);

		// Each row holds the fact's text and its default flag, or false, which matches the default
		// entry selected at the end.
		Vector data = new Vector(facts.size());
		for (int i = 0; i < facts.size(); i++)
		{
			Vector row = new Vector(2);
			row.add((facts.get(i)).toString());
			LightFormValue lf = LightFormValue.getLightFormByFactDscrId(((FactDscrValue) facts.get(i)).getObjectId(),
					Kernel.getInstance().getSuperMetaModelManager());
			if (lf != null)
			{
				row.add(lf.isEnabled());
			}
			else
			{
				row.add(false);
			}
			data.add(row);
		}

		factsTableModel.setDataVector(data, columnNames);
		// Selects the first row so Edit has a target; skipped on an empty list, where the call
		// would throw IllegalArgumentException.
		if (!facts.isEmpty())
		{
			factsTable.setRowSelectionInterval(0, 0);
		}

		usersBox.removeAllItems();
		usersBox.addItem("По умолчанию");
		SecuryAdminInterface admin = Kernel.getInstance().getSecuryAdminInterface();
		List users = null;
		try
		{
			users = admin.getUsers();
		}
		catch (Exception e)
		{
			// When the user list fails, the error is shown and the combo keeps only the default
			// entry.
			Kernel.getInstance().showError(e);
		}

		if (users != null)
		{
			for (int i = 0; i < users.size(); i++)
			{
				usersBox.addItem(users.get(i));
			}
		}

		// Selecting the default entry here does not reload anything, because init is still set and
		// the table already holds default flags.
		usersBox.setSelectedIndex(0);
		init = false;
		// The dialog is modal, so this call blocks until it is closed.
		setVisible(true);
	}

	protected void okAction(ActionEvent e)
	{
		// The selected row is a view index of the sorted table; modelIndex maps it back to the
		// model row used to index facts.
		int row = factsTable.getSelectedRow();
		if (row > -1)
		{
			if (factDialog == null)
			{
				factDialog = new WLFactDialog(dialog);
			}

			// The fact dialog gets the current combo item, either the default String or a
			// UserValue, along with the model id.
			factDialog.work((FactDscrValue) facts.get(((TableSorter) factsTable.getModel()).modelIndex(row)),
					usersBox.getSelectedItem(), modelId);
		}
	}
}
