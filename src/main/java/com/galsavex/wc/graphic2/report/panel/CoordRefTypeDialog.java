/*
 * Asks in a modal dialog for a callout type, chosen by one of three radio buttons, along with a
 * fix flag, prefix and postfix texts, an all-or-visible choice and a target layer picked from a
 * list. work loads the layers, preselects one by index and blocks while the dialog is shown;
 * okAction sets res to 0 and escapeAction sets it to -1 before hiding the dialog. work then turns
 * res and the radio buttons into a code. The getters read the widgets afterwards, so they report
 * the last state of the controls even after a cancel.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Окно запроса параметров
 */
public class CoordRefTypeDialog extends EscapeDialogExt
{
	private JRadioButton rb1;
	private JRadioButton rb2;
	private JRadioButton rb3;
	private JRadioButton rbAll;
	private JRadioButton rbView;
	private JCheckBox fixBox;
	private JList layersList;
	private JTextField prefixField;
	private JTextField postfixField;
	/**
	 * 0 after OK and -1 otherwise; set by the two actions and read by work once the dialog is
	 * hidden.
	 */
	private int res = -1;

	public CoordRefTypeDialog(Frame owner)
	{
		super(owner);
		createGui();
	}

	private void createGui()
	{
		this.setTitle("\u0412\u044b\u0431\u043e\u0440 \u0442\u0438\u043f\u0430 \u0432\u044b\u043d\u043e\u0441\u043a\u0438");
		this.setModal(true);
		this.setSize(320, 280);
		this.setLocationRelativeTo(this.getParent());

		JPanel mainPanel = new JPanel(new GridLayout(1, 2));
		JPanel leftPanel = new JPanel(new BorderLayout());
		JPanel rightPanel = new JPanel(new BorderLayout());

		// Six rows hold, from top to bottom, the three type buttons, the fix box and the two scope
		// buttons.
		JPanel radioPanel = new JPanel(new GridLayout(6, 1));
		JPanel prefixPanel = new JPanel(new BorderLayout());
		prefixPanel.setBorder(BorderFactory.createTitledBorder("\u041f\u0440\u0435\u0444\u0438\u043a\u0441"));
		JPanel postfixPanel = new JPanel(new BorderLayout());
		postfixPanel.setBorder(BorderFactory.createTitledBorder("\u041f\u043e\u0441\u0442\u0444\u0438\u043a\u0441"));
		radioPanel.setBorder(BorderFactory.createTitledBorder("\u0422\u0438\u043f \u0432\u044b\u043d\u043e\u0441\u043a\u0438"));

		JPanel layerPanel = new JPanel(new BorderLayout());
		layerPanel.setBorder(BorderFactory.createTitledBorder("\u0421\u043e\u0437\u0434\u0430\u0442\u044c \u0432 \u0441\u043b\u043e\u0435"));

		rightPanel.add(layerPanel, BorderLayout.CENTER);
		rightPanel.add(postfixPanel, BorderLayout.SOUTH);

		rb1 = new JRadioButton("\u041a\u043e\u043e\u0440\u0434\u0438\u043d\u0430\u0442\u044b \u0442\u043e\u0447\u043a\u0438");
		rb2 = new JRadioButton("\u041d\u043e\u043c\u0435\u0440 \u0442\u043e\u0447\u043a\u0438");
		rb3 = new JRadioButton("\u041f\u043b\u043e\u0449\u0430\u0434\u044c \u043a\u043e\u043d\u0442\u0443\u0440\u0430");
		rbAll = new JRadioButton("\u0414\u043b\u044f \u0432\u0441\u0435\u0445");
		rbView = new JRadioButton("\u0414\u043b\u044f \u0432\u0438\u0434\u0438\u043c\u044b\u0445");
		fixBox = new JCheckBox("\u0417\u0430\u043a\u0440\u0435\u043f\u0438\u0442\u044c \u0432\u044b\u043d\u043e\u0441\u043a\u0443");
		// Two separate groups, so the type choice and the all-or-visible choice are each exclusive
		// only among their own buttons.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rb1);
		bg.add(rb2);
		bg.add(rb3);

		ButtonGroup bg2 = new ButtonGroup();
		bg2.add(rbAll);
		bg2.add(rbView);


		radioPanel.add(rb1);
		radioPanel.add(rb2);
		radioPanel.add(rb3);
		radioPanel.add(fixBox);
		radioPanel.add(rbAll);
		radioPanel.add(rbView);

		prefixField = new JTextField("");
		prefixPanel.add(prefixField, BorderLayout.CENTER);

		postfixField = new JTextField("");
		postfixPanel.add(postfixField, BorderLayout.CENTER);

		leftPanel.add(radioPanel, BorderLayout.CENTER);
		leftPanel.add(prefixPanel, BorderLayout.SOUTH);

		layersList = new JList();
		layerPanel.add(new JScrollPane(layersList));

		// One button is preselected in each group, and nothing here clears a group, so each group
		// always has a selection.
		rb1.setSelected(true);
		rbAll.setSelected(true);


		mainPanel.add(leftPanel);
		mainPanel.add(rightPanel);

		this.add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 *
	 * @return тип выноски: 0 - координаты точки, 1 - номер точки, 2 - площадь контура, -1 - отмена.
	 */
	public int work(List<ClientLayerValue> layers, int activeLayer)
	{
		// Reset first, so a close that goes through neither action returns -1.
		res = -1;
		layersList.setListData(layers.toArray());
		// Index into layers, the same numbering that layer() returns later.
		layersList.setSelectedIndex(activeLayer);
		this.setVisible(true);
		if (res == 0)
		{
			if (rb1.isSelected()) return 0;
			if (rb2.isSelected()) return 1;
			// Neither of the first two buttons is selected, so the third one is.
			return 2;
		}

		return -1;
	}

	protected void okAction(ActionEvent e)
	{
		res = 0;
		this.setVisible(false);

	}

	protected void escapeAction()
	{
		res = -1;
		this.setVisible(false);
	}

	/**
	 * @return true - закрепить выноску.
	 */
	public boolean getFix()
	{
		return fixBox.isSelected();
	}

	public String getPrefix()
	{
		return prefixField.getText();
	}

	public String getPostfix()
	{
		return postfixField.getText();
	}

	/**
	 * Создавать выноски
	 * @return true - для всех, false - только для видимых.
	 */
	public boolean getAll()
	{
		return rbAll.isSelected();
	}

	/**
	 * @return индекс выбранного слоя.
	 */
	public int layer()
	{
		// Returns -1 when no row is selected.
		return layersList.getSelectedIndex();
	}
}
