/*
 * Renders each combo box entry as an icon drawn from the integer value of a ListContainer. Values
 * 1 to 4 give a 16x16 white image with a small shape at its centre: 1 a hollow square, 2 a filled
 * square, 3 a hollow rounded square, 4 a filled rounded square. Value 5 gives a wider 130x16 image
 * with a fixed text label, and 0 or any other value gives a blank white 16x16 square. The one
 * label instance is reused for every cell, with a new icon set on each call.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.ListContainer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class SymbolComboBoxRenderer extends JLabel implements ListCellRenderer
{

	public SymbolComboBoxRenderer()
	{
		setOpaque(true);
		setHorizontalAlignment(CENTER);
		setVerticalAlignment(CENTER);
	}

	public Component getListCellRendererComponent(JList list, Object value,
		int index, boolean isSelected, boolean cellHasFocus)
	{
		// The value must be a ListContainer, or this cast throws ClassCastException; a null value
		// fails on the next line.
		ListContainer item = (ListContainer) value;
		int id = (item).getValue();

		// Selection colours go on the label, so they show around the icon, while the image keeps
		// its own white background.
		if (isSelected)
		{
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		}
		else
		{
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}

		BufferedImage image = new BufferedImage(16, 16,
			BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 16, 16);
		g.setColor(Color.black);
		// Shapes are centred on (8,8): for example x - 2 = 6, so the 4x4 rectangle spans pixels 6
		// to 10 when outlined.
		int x = 8;
		int y = 8;
		switch (id)
		{
		case
			0:
			break;
		// The shape is filled white and then outlined in black, which leaves it hollow on the
		// white background.
		case
			1:
			g.setColor(Color.white);
			g.fillRect(x - 2, y - 2, 4, 4);
			g.setColor(Color.black);
			g.drawRect(x - 2, y - 2, 4, 4);
			break;
		// The colour is still black here, so both the fill and the outline are black, which gives
		// a solid shape.
		case
			2:
			g.fillRect(x - 2, y - 2, 4, 4);
			g.drawRect(x - 2, y - 2, 4, 4);
			break;
		case
			3:
			g.setColor(Color.white);
			g.fillRoundRect(x - 2, y - 2, 4, 4, 2, 2);
			g.setColor(Color.black);
			g.drawRoundRect(x - 2, y - 2, 4, 4, 2, 2);
			break;
		case
			4:
			g.fillRoundRect(x - 2, y - 2, 4, 4, 2, 2);
			g.drawRoundRect(x - 2, y - 2, 4, 4, 2, 2);
			break;
		// This case replaces both the image and its Graphics, so the 16x16 image prepared above is
		// dropped.
		case
			5:
			image = new BufferedImage(130, 16, BufferedImage.TYPE_INT_RGB);
			g = image.getGraphics();
			g.setColor(Color.white);
			g.fillRect(0, 0, 130, 16);
			g.setColor(Color.black);
			g.drawString("Произвольный", 32, 12);
			break;
		default:
			break;
		}
		// A new ImageIcon is built on every call, since the label is shared by all cells.
		this.setIcon(new ImageIcon(image));
		return this;
	}
}
