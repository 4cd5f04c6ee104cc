/*
 * Modal dialog that lets the user change the join types of the joins in an SQLEJoinList. Four
 * combo boxes form a cascade: the left table limits the right tables, the table pair limits the
 * left fields, and the left field limits the right fields. Once all four are chosen, the dialog
 * finds the matching join and shows its type in three radio buttons. Radio clicks only record a
 * pending type per join in changedJoins; okAction writes those types into the joins and
 * escapeAction drops them. work loads a model and shows the dialog.
 */
package com.galsavex.wc.sqleditor.sqle;

import com.galsavex.wc.sqlmodel.partquerys.SQLJoin;
import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SQLEJoinListView extends EscapeDialogExt
{
	/**
	 * Join list given to work; each cascade method scans all of it on every selection change.
	 */
	private SQLEJoinList model;
	private JComboBox leftBox;
	private JComboBox rightBox;
	private JComboBox leftFieldBox;
	private JComboBox rightFieldBox;
	private JRadioButton innerJoin;
	private JRadioButton leftJoin;
	private JRadioButton rightJoin;
	/**
	 * Join whose type the radio buttons show and edit; the radio listeners use it as the key in
	 * changedJoins.
	 */
	private SQLEJoin currentJoin;

	// join type codes: 4 - inner, 1 - left, 2 - right
	private HashMap<SQLEJoin, Integer> changedJoins = new HashMap<SQLEJoin, Integer>();

	public SQLEJoinListView(Frame parent)
	{
		super(parent);
		createGui();
	}

	private void createGui()
	{
		setTitle("Настройка объединения");
		setModal(true);
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createTitledBorder("Таблицы и поля объединения"));
		JPanel tablesPanel = new JPanel(new GridLayout(2, 2));
		leftBox = new JComboBox();
		// Refilling rightBox selects its first item, which fires rightBox's listener, so one
		// left-table pick runs down through all four boxes.
		leftBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent ite)
			{
				setRightTable();
				setJoinTexts();
			}
		});
		rightBox = new JComboBox();
		rightBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent ite)
			{
				setLeftField();
				setJoinTexts();
			}
		});
		tablesPanel.add(new JLabel("Левая таблица:"));
		tablesPanel.add(new JLabel("Правая таблица:"));
		tablesPanel.add(leftBox);
		tablesPanel.add(rightBox);
		JPanel fieldsPanel = new JPanel(new GridLayout(2, 2));
		leftFieldBox = new JComboBox();
		// Choosing a left field refills the right fields; their automatic first selection then
		// settles currentJoin through setCurrentJoin.
		leftFieldBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent ite)
			{
				setRightField();
			}
		});
		rightFieldBox = new JComboBox();
		rightFieldBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent ite)
			{
				setCurrentJoin();
			}
		});
		fieldsPanel.add(new JLabel("Левое поле:"));
		fieldsPanel.add(new JLabel("Правое поле:"));
		fieldsPanel.add(leftFieldBox);
		fieldsPanel.add(rightFieldBox);
		JPanel joinTypePanel = new JPanel(new GridLayout(3, 1));
		joinTypePanel.setBorder(BorderFactory.createTitledBorder("Тип объединения"));
		innerJoin = new JRadioButton("<html>INNER JOIN - объединение только тех записей,<br> в которых связанные поля обеих таблиц совпадают.</html>");
		innerJoin.setFocusPainted(false);
		innerJoin.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Only recorded here, not set on the join, so that escapeAction can discard the
				// choice.
				changedJoins.put(currentJoin, new Integer(SQLJoin.INNER));
			}
		});
		leftJoin = new JRadioButton("");
		leftJoin.setFocusPainted(false);
		leftJoin.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				changedJoins.put(currentJoin, new Integer(SQLJoin.LEFT));
			}
		});
		rightJoin = new JRadioButton("");
		rightJoin.setFocusPainted(false);
		rightJoin.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				changedJoins.put(currentJoin, new Integer(SQLJoin.RIGHT));
			}
		});
		ButtonGroup group = new ButtonGroup();
		group.add(innerJoin);
		group.add(leftJoin);
		group.add(rightJoin);
		// Inner is the default until setInitJoin selects the loaded join's own type.
		innerJoin.setSelected(true);
		joinTypePanel.add(innerJoin);
		joinTypePanel.add(leftJoin);
		joinTypePanel.add(rightJoin);
		mainPanel.add(tablesPanel, BorderLayout.NORTH);
		mainPanel.add(fieldsPanel, BorderLayout.CENTER);
		add(mainPanel, BorderLayout.NORTH);
		add(joinTypePanel, BorderLayout.CENTER);
		setSize(410, 345);
		setLocationRelativeTo(getParent());
	}

	/**
	 * Nothing is loaded or shown when model is null or empty. Otherwise each distinct element1
	 * becomes one left-table entry; leftItems skips repeats, so three joins that start from the
	 * same table add it once. Because the dialog is modal, setVisible(true) returns only after
	 * okAction or escapeAction hides it.
	 */
	public void work(SQLEJoinList model, SQLEJoin initJoin)
	{
		this.model = model;
		if (model != null && model.size() > 0)
		{
			leftBox.removeAllItems();
			rightBox.removeAllItems();
			leftFieldBox.removeAllItems();
			leftFieldBox.removeAllItems();
			ArrayList<Object> leftItems = new ArrayList<Object>();
			for (int i = 0; i < model.size(); i++)
			{
				SQLEJoin join = (SQLEJoin) model.get(i);
				if (!leftItems.contains(join.getElement1()))
				{
					leftBox.addItem(join.getElement1());
					leftItems.add(join.getElement1());
				}
			}
			// Runs after leftBox is filled, so its selections can cascade through boxes that
			// already hold items.
			setInitJoin(initJoin);
			setJoinTexts();
			setVisible(true);
		}
	}

	/**
	 * Lists each element2 joined from the selected left table once; getIndexOf skips a table
	 * already present, as when two joins link the same pair on different fields.
	 */
	private void setRightTable()
	{
		rightBox.removeAllItems();
		for (int i = 0; i < model.size(); i++)
		{
			if (((SQLEJoin) model.get(i)).getElement1().equals(leftBox.getSelectedItem())
					&& ((DefaultComboBoxModel) rightBox.getModel()).getIndexOf(((SQLEJoin) model.get(i)).getElement2()) < 0)
			{
				rightBox.addItem(((SQLEJoin) model.get(i)).getElement2());
			}
		}
	}

	/**
	 * Lists the distinct left-hand expression operands of the joins between the selected table
	 * pair.
	 */
	private void setLeftField()
	{
		leftFieldBox.removeAllItems();
		for (int i = 0; i < model.size(); i++)
		{
			if (((SQLEJoin) model.get(i)).getElement1().equals(leftBox.getSelectedItem())
					&& ((SQLEJoin) model.get(i)).getElement2().equals(rightBox.getSelectedItem())
					&& ((DefaultComboBoxModel) leftFieldBox.getModel()).getIndexOf(((SQLEJoin) model.get(i)).getExpression().getLeft()) < 0)
			{
				leftFieldBox.addItem(((SQLEJoin) model.get(i)).getExpression().getLeft());
			}
		}
	}

	/**
	 * Same filter as setLeftField, narrowed further by the selected left field.
	 */
	private void setRightField()
	{
		rightFieldBox.removeAllItems();
		for (int i = 0; i < model.size(); i++)
		{
			if (((SQLEJoin) model.get(i)).getElement1().equals(leftBox.getSelectedItem())
					&& ((SQLEJoin) model.get(i)).getElement2().equals(rightBox.getSelectedItem())
					&& ((SQLEJoin) model.get(i)).getExpression().getLeft().equals(leftFieldBox.getSelectedItem())
					&& ((DefaultComboBoxModel) rightFieldBox.getModel()).getIndexOf(((SQLEJoin) model.get(i)).getExpression().getRight()) < 0)
			{
				rightFieldBox.addItem(((SQLEJoin) model.get(i)).getExpression().getRight());
			}
		}
	}

	/**
	 * Finds the join whose tables and fields match all four selections. A match that is already
	 * currentJoin is skipped, which leaves the radio buttons untouched. A pending type in
	 * changedJoins wins over the stored one: a join stored as LEFT that was switched to INNER
	 * earlier in this session shows INNER when the user comes back to it.
	 */
	private void setCurrentJoin()
	{
		for (int i = 0; i < model.size(); i++)
		{
			if (((SQLEJoin) model.get(i)).getElement1().equals(leftBox.getSelectedItem())
					&& ((SQLEJoin) model.get(i)).getElement2().equals(rightBox.getSelectedItem())
					&& ((SQLEJoin) model.get(i)).getExpression().getLeft().equals(leftFieldBox.getSelectedItem())
					&& ((SQLEJoin) model.get(i)).getExpression().getRight().equals(rightFieldBox.getSelectedItem())
					&& !model.get(i).equals(currentJoin))
			{
				currentJoin = (SQLEJoin) model.get(i);
				int joinType = currentJoin.getType();
				if (changedJoins.containsKey(currentJoin))
				{
					joinType = changedJoins.get(currentJoin).intValue();
				}
				if (joinType == SQLJoin.INNER)
				{
					innerJoin.setSelected(true);
				}
				else if (joinType == SQLJoin.LEFT)
				{
					leftJoin.setSelected(true);
				}
				else
				{
					rightJoin.setSelected(true);
				}
			}
		}
	}

	/**
	 * The order matters: each selection refills the next box, so the right table can only be found
	 * after the left table is set, and so on down to the right field. The radio buttons then
	 * follow the join's stored type.
	 */
	private void setInitJoin(SQLEJoin initJoin)
	{
		leftBox.setSelectedItem(initJoin.getElement1());
		rightBox.setSelectedItem(initJoin.getElement2());
		leftFieldBox.setSelectedItem(initJoin.getExpression().getLeft());
		rightFieldBox.setSelectedItem(initJoin.getExpression().getRight());
		currentJoin = initJoin;
		if (currentJoin.getType() == SQLJoin.INNER)
		{
			innerJoin.setSelected(true);
		}
		else if (currentJoin.getType() == SQLJoin.LEFT)
		{
			leftJoin.setSelected(true);
		}
		else
		{
			rightJoin.setSelected(true);
		}
	}

	/**
	 * Applies every pending type to its join, then empties the map so the next work call starts
	 * without leftover choices.
	 */
	protected void okAction(ActionEvent ae)
	{
		Iterator it = changedJoins.keySet().iterator();
		while (it.hasNext())
		{
			SQLEJoin join = (SQLEJoin) it.next();
			join.setType(changedJoins.get(join).intValue());
		}
		changedJoins.clear();
		setVisible(false);
	}

	/**
	 * Closing without confirming drops all pending types; the joins keep their stored types.
	 */
	protected void escapeAction()
	{
		changedJoins.clear();
		setVisible(false);
	}

	/**
	 * Puts the selected table names into the LEFT and RIGHT labels, left table first for LEFT and
	 * right table first for RIGHT. An empty name is used while a box has no selection.
	 */
	private void setJoinTexts()
	{
		String joinedTableRight = "";
		if (rightBox.getSelectedItem() != null)
		{
			joinedTableRight = rightBox.getSelectedItem().toString();
		}
		String mainTableLeft = "";
		if (leftBox.getSelectedItem() != null)
		{
			mainTableLeft = leftBox.getSelectedItem().toString();
		}
		leftJoin
				.setText("<html>LEFT JOIN - объединение всех записей из таблицы <b>"
						+ mainTableLeft
						+ "</b> и только тех записей из таблицы <b>"
						+ joinedTableRight
						+ "</b>, в которых связанные поля совпадают</html>");
		rightJoin
				.setText("<html>RIGHT JOIN - объединение всех записей из таблицы <b>"
						+ joinedTableRight
						+ "</b> и только тех записей из таблицы <b>"
						+ mainTableLeft
						+ "</b>,"
						+ "в которых связанные поля совпадают</html>");
	}

}
