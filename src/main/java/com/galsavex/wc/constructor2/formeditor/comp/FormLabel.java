/*
 * Shows static text on the editor canvas as a FormComponent of type TEXT. Its value is the label
 * text, so setValue and toString go through setText and getText, and sorting compares that text
 * ignoring case.
 */
package com.galsavex.wc.constructor2.formeditor.comp;

import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JLabel;

/**
 * Класс лейбл, отображаемый на форме.
 * 
 * 
 */
public class FormLabel extends JLabel implements FormInterface {

	private FormComponent form;

	public FormLabel(String text) {
		super(text);
		createGui();
	}

	private void createGui() {
		form = new FormComponent(this);
		form.setCompType(FormInterface.TEXT);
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
		setText(val);
	}

	/**
	 * Компонент всегда может получить фокус.
	 * 
	 * @return true компонен может получить фокус
	 */
	@Override
	public boolean isFocusable() {
		// Overrides the setFocusable(false) applied by FormComponent, so the label still reports
		// itself as focusable.
		return true;
	}

	@Override
	public String toString() {
		return getText();
	}

	@Override
	public int compareTo(Object o) {
		return toString().toLowerCase().compareTo(o.toString().toLowerCase());
	}
}
