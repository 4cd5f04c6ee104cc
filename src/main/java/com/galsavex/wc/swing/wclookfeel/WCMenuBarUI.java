/*
 * Swing UI delegate for a menu bar that replaces the Windows-look background with a vertical
 * gradient, from a brighter to a darker shade of the bar's own background colour. It then draws an
 * image whose left edge sits 58 pixels in from the right edge. createUI gives each component its
 * own instance.
 */
package com.galsavex.wc.swing.wclookfeel;

import com.sun.java.swing.plaf.windows.WindowsMenuBarUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class WCMenuBarUI extends WindowsMenuBarUI
{
	/**
	 * Toolkit.getImage loads lazily, so the first paints may draw only part of the image, or none
	 * of it.
	 */
	private Image img = Toolkit.getDefaultToolkit().getImage( getClass().getResource("/pictures/gee_emboss.gif"));

	public static ComponentUI createUI( JComponent b ) {
		return new WCMenuBarUI();
	}

	/**
	 * Paint the background.
	 * 
	 * @param g the graphics object.
	 */
	public void paint (Graphics g, JComponent c)
	{			
		Graphics2D g2D = (Graphics2D) g;
		// draw the normal background
		Dimension size = c.getSize();
	    Color background = c.getBackground();
	    // The gradient runs down a vertical line through the centre: the brighter shade at the top
	    // and the darker shade at the bottom.
	    g2D.setPaint(new GradientPaint(size.width/2.0f, 0, background.brighter(),size.width/2.0f, size.height, background.darker() ));
	    g2D.fillRect( 0, 0, size.width, size.height );



		Rectangle clip = g.getClipBounds( );
		// Skips the image when the repaint region ends left of its strip; with width 400 the strip
		// starts at 342, so a clip ending at 300 draws no logo.
		if( clip.x + clip.width > size.width - 58 ) 
			// draw the logo at the right edge
			g.drawImage(img, size.width-58, 0, null );
	}
}
