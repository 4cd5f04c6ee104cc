/*
 * Shows three checkboxes in a modal dialog: whether to merge segments, whether to hide short
 * segments and whether to show the total length of short segments. No method here shows the
 * dialog; the caller shows it and then reads the three getters. The third box is enabled only
 * while the hide box is checked.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Окно ввода параметров
 */
public class CutLineLengthParamsDialog extends EscapeDialogExt
{
	private JCheckBox unionBox = new JCheckBox("\u041e\u0431\u044a\u0435\u0434\u0438\u043d\u044f\u0442\u044c \u043e\u0442\u0440\u0435\u0437\u043a\u0438 \u043d\u0430 \u043f\u0440\u044f\u043c\u043e\u0439");
	private JCheckBox hideBox = new JCheckBox ("\u0421\u043a\u0440\u044b\u0432\u0430\u0442\u044c \u0434\u043b\u0438\u043d\u044b \u043a\u043e\u0440\u043e\u0442\u043a\u0438\u0445 \u043e\u0442\u0440\u0435\u0437\u043a\u043e\u0432");
	private JCheckBox sumBox = new JCheckBox("\u041f\u043e\u043a\u0430\u0437\u0430\u0442\u044c \u0441\u0443\u043c\u043c\u0430\u0440\u043d\u0443\u044e \u0434\u043b\u0438\u043d\u0443 \u043a\u043e\u0440\u043e\u0442\u043a\u0438\u0445 \u043e\u0442\u0440\u0435\u0437\u043a\u043e\u0432");

	public CutLineLengthParamsDialog(Dialog owner)
	{
		super(owner);
		createGui();
	}

	public CutLineLengthParamsDialog(Frame owner)
	{
		super(owner);
		createGui();
	}

	private void createGui()
	{
		// Hide starts checked, which matches the sum box starting enabled; changing this default
		// also needs a matching setEnabled call, because the listener below runs on clicks and not
		// on setSelected.
		hideBox.setSelected(true);
		hideBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				sumBox.setEnabled(hideBox.isSelected());
			}
		});
		this.setTitle("\u041f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b \u043f\u043e\u0434\u043f\u0438\u0441\u0435\u0439 \u0434\u043b\u0438\u043d \u043b\u0438\u043d\u0438\u0439");
		this.setModal(true);

		JPanel paramsPanel = new JPanel(new GridLayout(3, 1));
		paramsPanel.setBorder(BorderFactory.createTitledBorder("\u041e\u0441\u043d\u043e\u0432\u043d\u044b\u0435 \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440\u044b"));
		paramsPanel.add(unionBox);
		paramsPanel.add(hideBox);
		paramsPanel.add(sumBox);

		this.add(paramsPanel, BorderLayout.CENTER);

		this.setSize(320, 160);
		this.setLocationRelativeTo(this.getParent());
	}

	/**
	 * @return true - объединять отрезки на одной прямой.
	 */
	public boolean getUnion()
	{
		return unionBox.isSelected();
	}

	/**
	 * @return true - скрывать короткие отрезки
	 */
	public boolean getHide()
	{
		return hideBox.isSelected();
	}

	/**
	 * @return true - выводить информацию о суммарной длине коротких отрезков
	 */
	public boolean getSum()
	{
		// Reports the box state even while the box is disabled, so it can be true while getHide is
		// false.
		return sumBox.isSelected();
	}
}
