/*
 * Shows a modal color chooser and reports the chosen color, or null when the user picks no color.
 * work loads the starting color into the chooser and returns the base dialog's result, and
 * getColor then reads the color field. The OK path fills that field from the chooser and the
 * no-color button clears it.
 */
package com.galsavex.wc.swing.dialog;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JColorChooser;

public class JColorChooserDialog extends EscapeDialogExt{
	/**
	 * Holds the color given to work, which the reset button restores, until OK or no-color
	 * replaces it with the result.
	 */
	private Color color;
	private JColorChooser cc;
	private JButton btnNoColor;

	public JColorChooserDialog(Dialog owner, Locale locale) {
		super(owner, true, 1);
		init(locale);
	}

	public JColorChooserDialog(Frame owner, Locale locale) {
		super(owner, true, 1);
		init(locale);
	}

	private void init(Locale locale) {
		ResourceBundle swingResource = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", locale);
		setTitle(swingResource.getString("cc.title"));

		cc = new JColorChooser();
		add(cc, BorderLayout.CENTER);
		
		JButton btnReset = new JButton(swingResource.getString("button.reset"));
		addButton(btnReset);
		btnReset.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				cc.setColor(color);
			}
		});
		
		btnNoColor = new JButton(swingResource.getString("cc.nocolor"));
		addButton(btnNoColor);
		btnNoColor.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				color=null;
				// Calls the inherited okAction, not this class's override, because the override
				// would copy the chooser's color over the null set just above.
				JColorChooserDialog.super.okAction(e);
			}
		});
		
		pack();
		setLocationRelativeTo(getParent());
		setResizable(false);
	}
	
	@Override
	protected void okAction(ActionEvent e) {
		color=cc.getColor();
		super.okAction(e);
	}
	
	public boolean work(Color color, boolean isNoColor) {
		this.color=color;
		cc.setColor(this.color);
		btnNoColor.setEnabled(isNoColor);
		return super.work();
	}
	
	public Color getColor() {
		return color;
	}

}
