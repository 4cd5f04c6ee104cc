/*
 * Displays one read-only value as a combo box on the editor canvas. Properties, selection overlays
 * and mouse handling are delegated to a FormComponent of type VALUE. setValue keeps exactly one
 * item and toString reads it back, so sorting and property rows both use that item.
 */
package com.galsavex.wc.constructor2.formeditor.comp;

import com.galsavex.wc.swing.component.FixWidthComboBoxUI;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;

public class FormComboBox extends JComboBox implements FormInterface {

	private FormComponent form;

	public FormComboBox() {
		super();
		createGui();
	}

	private void createGui() {
		form = new FormComponent(this);
		form.setCompType(FormInterface.VALUE);
		// Index -1 is the closed box's own display, and only that cell wraps its text; rows in the
		// list use the default rendering.
		setRenderer(new DefaultListCellRenderer() {

			private JTextArea area = new JTextArea();

			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				if (index == -1) {
					area.setLineWrap(true);
					area.setWrapStyleWord(true);
					area.setText(value == null ? "" : value.toString());
					return area;
				}
				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		});
		setEditable(false);
	}

	@Override
	public void paint(Graphics g) {
		form.paintInvisibleBorder(g);
		super.paint(g);
		form.paint(g);
	}

	@Override
	public FormComponent getFormComponent() {
		return form;
	}

	@Override
	public Vector getProperies() {
		return form.getProperties();
	}

	@Override
	public void setProperty(Object name, Object val) {
		form.setProperty(name, val);
	}

	@Override
	public void setValue(String val) {
		// Clearing first leaves at most one item: setValue("b") after setValue("a") leaves only
		// "b".
		removeAllItems();
		addItem(val);
	}

	@Override
	public String toString() {
		return (getItemCount() > 0 ? getItemAt(0).toString() : "");
	}

	@Override
	public int compareTo(Object o) {
		return toString().toLowerCase().compareTo(o.toString().toLowerCase());
	}

	@Override
	public void updateUI() {
		super.updateUI();
		// Uses the current width, which is 0 while the JComboBox constructor is still running.
		FixWidthComboBoxUI ui = new FixWidthComboBoxUI(getBounds().width);
		ui.setEnablePopup(false);
		setUI(ui);
	}

}
