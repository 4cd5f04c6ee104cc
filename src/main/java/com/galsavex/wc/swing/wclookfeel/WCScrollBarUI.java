/*
 * Scroll bar delegate whose only change is how the thumb is painted: a filled rectangle with a
 * shadow outline, highlight lines along the top and left, and a MetalBumps texture inset inside.
 * Nothing is painted when the scroll bar is disabled. Thumb colours come from UIManager, and the
 * highlight colour is the inherited field. When the bar is not free-standing, the thumb rectangle
 * is enlarged for drawing and shrunk back afterwards.
 */
package com.galsavex.wc.swing.wclookfeel;

import com.sun.java.swing.plaf.windows.WindowsScrollBarUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

public class WCScrollBarUI extends WindowsScrollBarUI {
		
	protected static WCScrollBarUI scrollbarUI = null;
	/**
	 * Whether or not the scroll bars are free standing. Free standing
	 * means they are floating. If they are not
	 * free standing, they take up the full width/height of the 
	 * allocated area.
	 */
	public static final String FREE_STANDING_PROP = "JScrollBar.isFreeStanding";
	protected boolean isFreeStanding = false;
	
	/**
	 * Static, so the colour is read once when the class loads; later UIManager changes are not
	 * picked up.
	 */
	private static Color thumbShadow = UIManager.getColor("ScrollBar.thumbShadow");
	private static Color thumbColor = UIManager.getColor("ScrollBar.thumbColor");
	/**
	 * The bump area is resized on each paint, so 10x10 is only the starting size.
	 */
	protected MetalBumps bumps = new MetalBumps( 10, 10,
							thumbHighlightColor,
							thumbShadow, 
							thumbColor );

	public static ComponentUI createUI(JComponent x) {
		return new WCScrollBarUI();
	}


	public void installUI( JComponent c ) {
		super.installUI(c);
	}
	
	public void uninstallUI(JComponent c) {
		super.uninstallUI( c );
	}
	
	
	static boolean isLeftToRight( Component c ) {
		return c.getComponentOrientation().isLeftToRight();
	}

	
	protected void paintThumb( Graphics g, JComponent c, Rectangle thumbBounds )
	{
		if ( !c.isEnabled() ) 
			return;

		boolean leftToRight = isLeftToRight(c);
		// Moves the origin to the thumb's corner, so all drawing below uses coordinates relative
		// to the thumb.
		g.translate( thumbBounds.x, thumbBounds.y );
		
		
		// If it's floating allow for a shadow
		Rectangle thumbRect;
		
		if (scrollbar.getOrientation() == JScrollBar.VERTICAL) {
			thumbRect = new Rectangle(thumbBounds.x, thumbBounds.y, 
										 thumbBounds.width - 1, thumbBounds.height);
			// A vertical thumb 17 wide starts at 16. It grows to 18 for left-to-right, giving a
			// 16-wide fill, or to 17 with a one-pixel left shift for right-to-left.
			if ( ! isFreeStanding ) {
				if  (!leftToRight) {
					thumbRect.width += 1;
					g.translate( -1, 0 );
				} else {
					thumbRect.width += 2;
				}
			}
			
			g.setColor( thumbColor );
			g.fillRect( 0, 0, thumbRect.width-2, thumbRect.height-1 );
			
			g.setColor( thumbShadow );
			g.drawRect( 0, 0, thumbRect.width-2, thumbRect.height-1 );
	
			g.setColor( thumbHighlightColor );
			g.drawLine( 1, 1, thumbRect.width - 3, 1 );
			g.drawLine( 1, 1, 1, thumbRect.height - 2 );
	
			// The bumps are inset 3 from the left and 4 from the top, leaving room for the outline
			// and highlight.
			bumps.setBumpArea( thumbRect.width-6, thumbRect.height-7 );
	        bumps.paintIcon( c, g, 3,4 );

			// Reverses the widening and the right-to-left shift, so the final translate returns
			// exactly to the caller's origin.
			if ( !isFreeStanding ) {
				if  (!leftToRight) {
					thumbRect.width -= 1;
					g.translate( 1, 0 );
				} else {
					thumbRect.width -= 2;
				}
			}
		}
		
		else {
			// For a horizontal thumb of height 17: 16, then 18 when not free-standing, so the fill
			// is 16 high.
			thumbRect = new Rectangle(thumbBounds.x, thumbBounds.y, 
										 thumbBounds.width, thumbBounds.height - 1);
			if ( ! isFreeStanding ) {
				thumbRect.height += 2;
			}
			
			
			g.setColor( thumbColor );
			g.fillRect( 0, 0, thumbRect.width-1, thumbRect.height-2 );
			
			g.setColor( thumbShadow );
			g.drawRect( 0, 0, thumbRect.width-1, thumbRect.height-2 );
	
			g.setColor( thumbHighlightColor );
			g.drawLine( 1, 1, thumbRect.width - 3, 1 );
			g.drawLine( 1, 1, 1, thumbRect.height - 3 );
	
			bumps.setBumpArea( thumbRect.width-7, thumbRect.height-6 );
	        bumps.paintIcon( c, g, 4,3 );
	        
			if ( ! isFreeStanding ) {
				thumbRect.height -= 2;
			}
		}
		
		// thumbRect copies thumbBounds' x and y, so this undoes the translate made before drawing.
		g.translate( -thumbRect.x, -thumbRect.y );
	}
}
