/*
 * Toolbar delegate that paints a gradient background from a doubly brightened to a darkened shade
 * of the toolbar's colour, then lets the superclass paint. After each paint it makes the toolbar's
 * direct button children non-opaque. Swing paints children after the parent's own painting, so the
 * buttons show the gradient in the same pass. uninstallUI makes the buttons opaque again.
 */
package com.galsavex.wc.swing.wclookfeel;

import com.sun.java.swing.plaf.windows.WindowsToolBarUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class WCToolBarUI extends WindowsToolBarUI
{
	public static ComponentUI createUI( JComponent b ) {
		return new WCToolBarUI();
	}

	public void installUI(JComponent c) {
    	super.installUI(c);
    }
    
	public void uninstallUI(JComponent c) {
		super.uninstallUI( c );
    	// Restores button opacity so the buttons paint their own backgrounds once this delegate is
    	// removed.
    	opaqueButtons( true );
	}
    
    /**
	 * Paint the background.
	 * 
	 * @param g the graphics object.
	 */
	public void paint (Graphics g, JComponent c)
	{		
		Graphics2D g2D = (Graphics2D) g;
		
		//draw background of toolbar
	    Color oldColor = g.getColor();

		Dimension size = c.getSize();
		Rectangle rect = new Rectangle( size );

		// A vertical toolbar shades left to right and a horizontal one top to bottom; both
		// gradients are centred on the other axis.
		if ( super.toolBar.getOrientation() == VERTICAL ) {
		    g2D.setPaint(new GradientPaint(0,rect.height/2,c.getBackground().brighter().brighter(),rect.width,rect.height/2,c.getBackground().darker() ));
		    g2D.fillRect( 0, 0, rect.width, rect.height );
		}
		else {
		    g2D.setPaint(new GradientPaint(rect.width/2,0,c.getBackground().brighter().brighter(),rect.width/2,rect.height,c.getBackground().darker() ));
		    g2D.fillRect( 0, 0, rect.width, rect.height );
    		Color orgColor = g.getColor( );
    		g.setColor( Color.red );
			g.setColor( orgColor );
		}		
		g.setColor( oldColor );	

		super.paint( g, c );

		// Runs on every paint, so buttons added later also become non-opaque on the next repaint.
		opaqueButtons( false );
	}
    /**
     * Set the opacity of the toolbar's direct button children.
     */
    public void opaqueButtons( boolean value )
    {
    	Object item;
    	// Only direct children are visited; buttons inside nested containers keep their opacity.
    	Component[] comps = super.toolBar.getComponents();
    	if (comps != null)
    	{
	    	for ( int i = 0; i < comps.length; i++ )
	   		{
		   		// A failure on one child is swallowed, so the remaining buttons are still updated.
		   		try
		   		{
   		   			item = comps[i];
   		   			if (comps[i] != null && comps[i] instanceof AbstractButton )
		    		{
						((AbstractButton)comps[i]).setOpaque( value );
		    		}
		    	} catch ( Exception ex )
		    	{}
	    	}
    	}
	}
}
