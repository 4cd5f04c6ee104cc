/*
 * Combo-box renderer that shows a line style as a 130x16 icon. The code in the ListContainer value
 * picks a stroke from LineFillManager, drawn as a horizontal line.
 */
package com.galsavex.wc.graphic2.report.panel;

import com.galsavex.wc.graphicmodel.renderer.paintsettings.container.ListContainer;
import com.galsavex.wc.graphicrender.linefill.LineFillManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Отрисовывает стили линий
 */
public class LineComboBoxRenderer extends JLabel implements ListCellRenderer {

	public LineComboBoxRenderer(){
		super();
		setOpaque(true);
		setHorizontalAlignment(CENTER);
		setVerticalAlignment(CENTER);
	}
	
	public Component getListCellRendererComponent(
			JList list, Object value, int index, boolean isSelected, boolean cellHasFocus){
		// value must be a ListContainer; its int value is the style code passed to getLayerStroke.
		int selected = ((ListContainer)value).getValue();

		if(isSelected){
			setBackground(list.getSelectionBackground());
			setForeground(list.getSelectionForeground());
		}else{
			setBackground(list.getBackground());
			setForeground(list.getForeground());
		}

		// A new image is drawn on every call, and its white fill ignores selection, so only the
		// opaque label around it shows selection colors.
		BufferedImage image = new BufferedImage(130, 16, BufferedImage.TYPE_INT_RGB);

		Graphics g = image.getGraphics();
		
		g.setColor(Color.white);
		g.fillRect(0, 0, 130, 16);
		g.setColor(Color.black);
	
		// Code 0 draws nothing and leaves a plain white box. Every other code draws from x 20 to
		// 110 at y 8, the vertical middle of the 16-pixel image.
		if(selected == 16){
			// стиль 16: широкая чёрная линия, поверх неё тонкая белая
			((Graphics2D)g).setStroke(LineFillManager.getLayerStroke(selected, 3.0F));
			g.drawLine(20, 8, 110, 8);
			((Graphics2D)g).setStroke(LineFillManager.getLayerStroke(selected, 1.0F));
			g.setColor(Color.white);
			g.drawLine(20, 8, 110, 8);
			// Restores black after the white overlay.
			g.setColor(Color.black);
		}else if(selected != 0){
			((Graphics2D)g).setStroke(LineFillManager.getLayerStroke(selected, 1.0F));
			g.drawLine(20, 8, 110, 8);
		}

		setIcon(new ImageIcon(image));
		
		return this;
	}
}
