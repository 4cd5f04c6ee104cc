/*
 * Dialog that collects the options for inserting pages: before or after the current page, how many
 * pages, and whether to copy the header and footer. It holds no result of its own; the caller
 * reads the chosen values through the getters after showing it.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;

class AddPagesDialog extends EscapeDialogExt {

	private JRadioButton afterBtn = new JRadioButton("После текущей страницы");
	private JRadioButton beforeBtn = new JRadioButton("Перед текущей страницей");
	private JSpinner pageCount;
	private JCheckBox headerBox;
	private JCheckBox footerBox;

	AddPagesDialog(Frame parent){
		super(parent, "Добавление страниц", true, 1);
		// The button group makes the two position choices exclusive; "after" is the default.
		ButtonGroup rg = new ButtonGroup();
		rg.add(afterBtn);
		rg.add(beforeBtn);
		afterBtn.setSelected(true);
		JPanel rs = new JPanel(new GridLayout(2, 1));
		rs.add(beforeBtn);
		rs.add(afterBtn);
		rs.setBorder(new EtchedBorder());

		headerBox = new JCheckBox("Дублировать верхний колонтитул");
		footerBox = new JCheckBox("Дублировать нижний колонтитул");
		// Header and footer copying both start switched on.
		headerBox.setSelected(true);
		footerBox.setSelected(true);
		JPanel cb = new JPanel(new GridLayout(2, 1));
		cb.add(headerBox);
		cb.add(footerBox);
		cb.setBorder(new EtchedBorder());

		// The count starts at 1 and steps by 1, within the range 1 to 999.
		pageCount = new JSpinner(new SpinnerNumberModel(1, 1, 999, 1));

		JPanel in = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
		in.add(new JLabel("Количество страниц"));
		in.add(pageCount);
		in.setBorder(new EtchedBorder());

		Box box = Box.createVerticalBox();
		box.add(rs);
		box.add(cb);
		box.add(in);

		getContentPane().add(box, BorderLayout.CENTER);
		pack();
		setResizable(false);
		setLocationRelativeTo(parent);
	}

	public boolean isAfter(){
		return afterBtn.isSelected();
	}
	public boolean isBefore(){
		return beforeBtn.isSelected();
	}

	public int getCount(){
		// getValue returns Object, so it is cast to Number to get the int.
		return ((Number)pageCount.getValue()).intValue();
	}

	public boolean isHeader(){
		return headerBox.isSelected();
	}
	public boolean isFooter(){
		return footerBox.isSelected();
	}

}
