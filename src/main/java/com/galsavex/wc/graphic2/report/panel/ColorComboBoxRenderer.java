/*
 * Renders combo box items: a ListContainer becomes a 60 by 12 pixel swatch of its colour laid over
 * a chequer, and any other value shows as its text. One label is reused for every cell, so each
 * call resets the background, icon and text.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.ListContainer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Отрисовка образцов цвета (с прозрачностью) в выпадающем списке. The value of the item is the
 * ARGB colour.
 */
public class ColorComboBoxRenderer extends JLabel implements ListCellRenderer
{
	public ColorComboBoxRenderer()
	{
		super();
		setOpaque(true);
		setHorizontalAlignment(CENTER);
		setVerticalAlignment(CENTER);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		if (!(value instanceof ListContainer))
		{
			setIcon(null);
			setText(value == null ? "" : value.toString());
			return this;
		}
		// The second argument keeps the alpha byte of the value, so translucent colours blend with
		// the chequer.
		Color color = new Color(((ListContainer) value).getValue(), true);
		BufferedImage sample = new BufferedImage(60, 12, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = sample.createGraphics();
		// a chequer under the colour shows its transparency
		for (int x = 0; x < 60; x += 6)
			for (int y = 0; y < 12; y += 6)
			{
				// Squares alternate by the parity of (x + y) / 6: the square at (0, 0) is white,
				// and those at (6, 0) and (0, 6) are grey.
				g.setColor(((x + y) / 6) % 2 == 0 ? Color.white : Color.lightGray);
				g.fillRect(x, y, 6, 6);
			}
		g.setColor(color);
		g.fillRect(0, 0, 60, 12);
		g.setColor(Color.black);
		// 59 and 11 keep the one-pixel outline inside the 60 by 12 image.
		g.drawRect(0, 0, 59, 11);
		g.dispose();
		setIcon(new ImageIcon(sample));
		setText(null);
		return this;
	}
}
