/*
 * Menu delegate that fills each menu's background with a top-to-bottom gradient, from a brighter
 * to a darker shade of the menu's background colour.
 */
package com.galsavex.wc.swing.wclookfeel;

import com.sun.java.swing.plaf.windows.WindowsMenuUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.ComponentUI;

public class WCMenuUI extends WindowsMenuUI
{

	public static ComponentUI createUI( JComponent b ) {
		return new WCMenuUI();
	}


	/**
	 * Colours come from the item's own background, not from bgColor, so the same gradient is
	 * painted whatever colour the caller passes.
	 */
	public void paintBackground(Graphics g, JMenuItem menuItem,
			Color bgColor) {
		
		Graphics2D g2D = (Graphics2D) g;
		// draw the normal background
		Dimension size = menuItem.getSize();
	    Color background = menuItem.getBackground();
	    g2D.setPaint(new GradientPaint(size.width/2.0f, 0, background.brighter(),size.width/2.0f, size.height, background.darker() ));
	    g2D.fillRect( 0, 0, size.width, size.height );
	}



}
