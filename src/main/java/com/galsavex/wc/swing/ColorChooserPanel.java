/*
 * Shows a color as an RGB label beside a swatch, with a "..." button that opens the color chooser
 * dialog given to the constructor. It records whether the color was changed through that dialog
 * since the last setColor call.
 */
package com.galsavex.wc.swing;

import com.galsavex.wc.swing.dialog.JColorChooserDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ColorChooserPanel extends JPanel {

	private Color color;
	private boolean allowNoColor;
	private boolean hasCh; // has changed flag

	private JColorChooserDialog colorChooserDialog;
	private JLabel label = new JLabel();
	private JPanel colorPanel = new JPanel();
	private String nocText;

	public ColorChooserPanel(JColorChooserDialog colorChooserDialog, Locale pLocale) {
		super(new BorderLayout());
		this.colorChooserDialog = colorChooserDialog;
		final JButton button = new JButton("...");
		button.setMargin(new Insets(0, 1, 0, 1));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// work gets the current color and whether no color is allowed. Only when it
				// returns true is the dialog's color taken; the flag is set after setColor because
				// setColor clears it.
				if (ColorChooserPanel.this.colorChooserDialog.work(color, allowNoColor)) {
					setColor(ColorChooserPanel.this.colorChooserDialog.getColor());
					hasCh = true;
				}
			}
		});
		add(button, BorderLayout.EAST);
		add(label, BorderLayout.WEST);
		add(colorPanel, BorderLayout.CENTER);

		// load the localized text shown when no color is set
		ResourceBundle rbu = ResourceBundle.getBundle("com.galsavex.wc.swing.SwingResources", pLocale);
		// A missing bundle or key throws MissingResourceException from the constructor.
		nocText = rbu.getString("cc.nocolor");
	}

	public void setColor(Color color) {
		this.color = color;
		colorPanel.setBackground(this.color);
		if (this.color == null) {
			label.setText(nocText);
		} else {
			// For example, pure orange is shown as "255, 200, 0".
			String s = "" + this.color.getRed() + ", " + this.color.getGreen() + ", " + this.color.getBlue();
			label.setText(s);
		}
		// Setting the color in code clears the flag, so hasChanged reports only edits made through
		// the button.
		hasCh = false;
	}

	public Color getColor() {
		return color;
	}

	public void setAllowNoColor(boolean allowNoColor) {
		this.allowNoColor = allowNoColor;
	}

	
	public boolean hasChanged() {
		return hasCh;
	}

}
