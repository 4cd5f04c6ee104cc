/*
 * Draws each combo box entry as a 130 by 16 image: a fill sample from LineFillManager for the
 * entry's pattern number, plus a caption for some numbers. A single label instance is reconfigured
 * and returned for every cell, taking the list's selection colours or its normal colours.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.ListContainer;
import com.galsavex.wc.graphicrender.linefill.LineFillManager;
import com.galsavex.wc.util.FontManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Отрисовка образцов заливки в выпадающем списке.
 */
public class FillComboBoxRenderer extends JLabel implements ListCellRenderer
{
	public Color firstColor = Color.white;
	public Color secondColor = Color.black;

	public FillComboBoxRenderer()
	{
		super();
		setOpaque(true);
		setHorizontalAlignment(CENTER);
		setVerticalAlignment(CENTER);
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		// The value must be a ListContainer; its number picks both the pattern and the caption.
		int selectedIndex = ((ListContainer) value).getValue();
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

		// A new image is drawn on every call, so nothing carries over from one cell to the next.
		BufferedImage fillImage = new BufferedImage(130, 16, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = fillImage.createGraphics();

		g.setPaint(Color.white);
		g.fillRect(0, 0, 130, 16);

		// Numbers 0, 1 and 16 get no pattern, only the white background behind their caption.
		if ((selectedIndex == 1) || (selectedIndex == 0) || (selectedIndex == 16))
		{
			//Intentionally left blank
		}
		else
		{
			g.setPaint(LineFillManager.getLayerPaint(
				selectedIndex,
				0, 0, 100, 100,
				secondColor.getRGB(),
				secondColor.getRGB()));
			// The pattern covers rows 1 to 14, leaving a one-pixel white line at the top and
			// bottom.
			g.fillRect(0, 1, 130, 14);
		}

		g.setColor(java.awt.Color.black);
		g.setFont(FontManager.getFont("Serif", java.awt.Font.PLAIN, 12));

		// Only numbers 0, 1 and 16 to 19 get a caption; any other number shows the bare pattern.
		switch (selectedIndex)
		{
			case 0:
				g.drawString("\u0421\u043f\u043b\u043e\u0448\u043d\u0430\u044f \u0437\u0430\u043b\u0438\u0432\u043a\u0430", 17, 12);
				break;
			case 1:
				g.drawString("\u041d\u0435\u0442 \u0437\u0430\u043b\u0438\u0432\u043a\u0438", 32, 12);
				break;
			case 16:
				g.drawString("\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u0442\u043d\u0430\u044f \u0437\u0430\u043b\u0438\u0432\u043a\u0430", 12, 12);
				break;
			case 17:
				g.drawString("\u0417\u0430\u043b\u0438\u0432\u043a\u0430 \u0441\u0435\u0440\u0432\u0438\u0442\u0443\u0442\u0430", 12, 12);
				break;
			case 18:
				g.drawString("\u0428\u0442\u0440\u0438\u0445-\u043f\u0443\u043d\u043a\u0442\u0438\u0440\u043d\u0430\u044f", 12, 12);
				break;
			case 19:
				g.drawString("\u041a\u0440\u0435\u0441\u0442\u043e\u0432\u0430\u044f", 12, 12);
				break;
		}

		// Образец заливки показывается как иконка.
		ImageIcon icon = new ImageIcon(fillImage);
		setIcon(icon);
		return this;
	}
}
