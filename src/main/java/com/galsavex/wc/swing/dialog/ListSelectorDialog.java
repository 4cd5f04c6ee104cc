/*
 * Modal dialog that shows a caption above a scrolling list and returns what the user selected.
 * Because the dialog is modal, work's setVisible call blocks until OK or escape hides it. By then
 * res holds the selected values, or null after escape.
 */
package com.galsavex.wc.swing.dialog;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ListSelectorDialog extends EscapeDialogExt {
	private JList list;
	private List res;
	private JLabel label;

	public ListSelectorDialog(Dialog owner) {
		super(owner);
		createGui();
	}

	public ListSelectorDialog(Frame owner) {
		super(owner);
		createGui();
	}

	private void createGui() {
		setModal(true);
		setSize(240, 320);
		setLocationRelativeTo(getParent());

		label = new JLabel();
		list = new JList();
		JPanel north = new JPanel(new BorderLayout());
		north.setBorder(BorderFactory.createEtchedBorder());
		north.add(label, BorderLayout.CENTER);
		add(north, BorderLayout.NORTH);
		add(new JScrollPane(list), BorderLayout.CENTER);
	}

	public void setMessage(String message) {
		label.setText(message);
	}
	
	public List work(List items) {
		list.removeAll();
		list.setListData(items.toArray());
		setVisible(true);
		return res;
	}
	
	public int getSelectedIndex() {
		return list.getSelectedIndex();
	}

	@Override
	protected void okAction(ActionEvent e) {
		// Wraps the selection array as a fixed-size list, which is empty when nothing is selected,
		// before hiding the dialog so work can return it.
		res = Arrays.asList(list.getSelectedValues());
		setVisible(false);
	}
	
	@Override
	protected void escapeAction() {
		res=null;
		setVisible(false);
	}
}
