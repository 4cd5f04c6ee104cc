/*
 * Runs a query-selection dialog that shows a list of banks next to the inherited value list, with
 * a "for all" checkbox and remove, editor and save buttons. work stores the banks and the current
 * bank, then hands the queries to the inherited work. reinit clears the three action flags and
 * rebuilds the bank list only when the banks changed. Each button sets its flag and then calls
 * selectValue, so after work returns the caller reads isDelete, isEditor, isSave and
 * getSelectedBanks. selectionChange and isSelectEnable enable the buttons from the type of the
 * first selected query and from the bank choice.
 */
package com.galsavex.wc.semantic.desktop;

import com.galsavex.wc.metamodel.valueobject.BankValue;
import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.SQLValue;
import com.galsavex.wc.semantic.resources.LocaleResource;
import com.galsavex.wc.swing.ImmutableListModel;
import com.galsavex.wc.swing.dialog.SelectValuesForm;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectSqlsForm extends SelectValuesForm<MetaObject>
{
	private JCheckBox forAllCheckBox;
	private boolean delete;
	private boolean editor;
	private boolean save;
	private JList bankList;
	private List<BankValue> banks;
	/**
	 * Banks last loaded into bankList. reinit compares the new banks to this with equals, so an
	 * equal list keeps the current model and the user's bank selection.
	 */
	private List<BankValue> prevbanks;
	private BankValue currBank;
	private JSplitPane split;
	private JButton delBtn;
	private JButton editBtn;
	private JButton saveBtn;
	
	public SelectSqlsForm(Frame owner)
	{
		super(owner);
	}
	
	public boolean isDelete()
	{
		return this.delete;
	}
	
	public boolean isEditor()
	{
		return this.editor;
	}
	
	public boolean isSave()
	{
		return this.save;
	}
	
	public List<BankValue> getSelectedBanks()
	{
		// With the checkbox on, this returns the same list object that was passed to work, not a
		// copy, and any selection in the disabled list is ignored.
		if(this.forAllCheckBox.isSelected()) return this.banks;
		else
		{
			Object[] bLst = this.bankList.getSelectedValues();
			List<BankValue> ret = new ArrayList<BankValue>(bLst.length);
			for(Object b: bLst) ret.add((BankValue)b);
			return ret;
		}
	}
	
	@Override
	protected void reinit()
	{
		this.delete = false;
		this.editor = false;
		this.save = false;
		
		// On the first call prevbanks is null, so equals fails and the model is built. currBank is
		// preselected and scrolled to only when the model is rebuilt; otherwise the earlier
		// selection stays.
		if(!this.banks.equals(this.prevbanks))
		{
			this.prevbanks = this.banks;
			this.bankList.setModel(new ImmutableListModel(banks));
			this.bankList.setSelectedValue(this.currBank, true);
		}
	}
	
	@Override
	protected Component getMainContentPane()
	{
		this.bankList = new JList();
		this.bankList.setBackground(Color.LIGHT_GRAY);
		this.bankList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		JScrollPane bsc = new JScrollPane(this.bankList);
		
		this.bankList.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				return super.getListCellRendererComponent(list, ((MetaObject)value).getName(), index, isSelected, cellHasFocus);
			}
		});
		this.bankList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				selectionChange();
			}
		});
		
		this.split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true,
				super.getMainContentPane(), bsc);
		return this.split;
	}
	
	@Override
	protected Component getAdditionalControls()
	{
		this.forAllCheckBox = new JCheckBox(LocaleResource.getString(
				"dialog.sql.forAll"), false);

		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(forAllCheckBox);
		
		this.forAllCheckBox.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				// The listener uses bankList and split, so getMainContentPane must have built them
				// before the checkbox can change state.
				if(forAllCheckBox.isSelected())
				{
					bankList.setEnabled(false);
					// A divider at 1.0 gives the whole width to the inherited content and hides
					// the bank list; unchecking restores an even split.
					split.setDividerLocation(1.0);
				}
				else
				{
					bankList.setEnabled(true);
					split.setDividerLocation(0.5);
				}
				
				// isSelectEnable reads this checkbox, so the button states must be recomputed
				// after each toggle.
				selectionChange();
			}
			
		});
		return p;
	}
	
	@Override
	protected AbstractButton[] getAdditionalButtons()
	{
		this.delBtn = new JButton(new AbstractAction(LocaleResource.getString("dialog.sql.remove"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Tells the caller of work that the remove action closed the selection; reinit
				// clears this flag before each run.
				delete = true;
				selectValue();
			}
		});
		this.editBtn = new JButton(new AbstractAction(LocaleResource.getString("dialog.sql.editor"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				editor = true;
				selectValue();
			}
		});
		this.saveBtn = new JButton(new AbstractAction("Сохранить")
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				save = true;
				selectValue();
			}
		});
		return new AbstractButton[]{this.delBtn, this.editBtn, this.saveBtn};
	}
	
	@Override
	protected void selectionChange()
	{
		super.selectionChange();
		MetaObject[] currval = getCurrentSelectedValues();
		this.editBtn.setEnabled(currval.length > 0);
		if(currval.length == 0) this.delBtn.setEnabled(false);
		else
		{
			// Only the first selected value decides whether remove is enabled. The cast relies on
			// work having received SQLValue items.
			SQLValue v = (SQLValue)currval[0];
			// only queries of type 0 may be removed
			this.delBtn.setEnabled(v.getType() == 0);
		}
		this.saveBtn.setEnabled(isSelectEnable());
	}

	@Override
	protected boolean isSelectEnable()
	{
		if(!super.isSelectEnable()) return false;
		// Example: with the checkbox off and no bank selected, this returns false. With the
		// checkbox on and a type-2 query first in the selection, the last line returns false.
		if(!this.forAllCheckBox.isSelected() && this.bankList.getSelectedIndex() < 0) return false;
		MetaObject[] currval = getCurrentSelectedValues();
		if(currval.length == 0) return false;
		SQLValue v = (SQLValue)currval[0];

		return v.getType() != 2;
	}

	public MetaObject[] work(List<SQLValue> l, List<BankValue> b, BankValue currBank, String title, int count, boolean design)
	{
		// reinit dereferences banks and selects currBank, so both must be set before the list
		// model is built.
		this.banks = b;
		this.currBank = currBank;

		return super.work(l, title, count, design);
	}
}
