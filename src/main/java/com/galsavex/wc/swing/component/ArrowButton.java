/*
 * Paints a solid triangular arrow pointing to one of the four SwingConstants compass directions,
 * optionally with a two-pixel bar across its tip. AbstractPrintButton calls paintImage with the
 * button's centre and a size, and the arrow takes up about half that size. Enabled buttons use the
 * arrow and line colours. Disabled ones draw both in the shadow colour and add highlight pixels
 * for an engraved look. Any other direction value draws nothing.
 */
package com.galsavex.wc.swing.component;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * @todo Recheck size to paint
 */
public class ArrowButton extends AbstractPrintButton
{
    /**
     * These are read from UIManager once, when the class loads, so later look-and-feel changes do
     * not reach these defaults.
     */
    private static final Color DEFAULT_SHADOW    = UIManager.getColor( "controlShadow" );
    private static final Color DEFAULT_ARROW     = UIManager.getColor( "controlDkShadow" );
    private static final Color DEFAULT_LINE      = DEFAULT_ARROW;
    private static final Color DEFAULT_HIGHLIGHT = UIManager.getColor( "controlLtHighlight" );

	protected int direction;
	protected boolean withLine = false;

	protected Color cShadow = DEFAULT_SHADOW;
	protected Color cHighlight = DEFAULT_HIGHLIGHT;
	protected Color arrowColor = DEFAULT_ARROW;
	protected Color lineColor = DEFAULT_LINE;

	/**
	 * This is the thickness of the bar and also the smallest arrow size.
	 */
	private static final int LINE_WIDTH = 2;


    public ArrowButton( int direction, boolean line )
    {
        super();

        this.direction = direction;
        this.withLine = line;
    }

    public ArrowButton( int direction )
    {
        this( direction, false );
    }

    public int getDirection()
    {
        return direction;
    }

    public void setDirection( int dir )
    {
        this.direction = dir;
    }

    public void setArrowColor( Color col )
    {
    	this.arrowColor = col;
    }

	public void setLineColor( Color col )
    {
    	this.lineColor = col;
    }


    public Color getArrowColor(  )
    {
    	return this.arrowColor;
    }

	public Color getLineColor(  )
    {
    	return this.lineColor;
    }

	/**
	 * Disabled buttons fall back to cShadow for the arrow, and getCurrentLineColor does the same
	 * for the bar.
	 */
	private Color getCurrentArrowColor( )
	{
		return this.isEnabled()? this.arrowColor : this.cShadow;
	}

	private Color getCurrentLineColor( )
	{
		return this.isEnabled()? this.lineColor : this.cShadow;
	}

    // Непосредственно рисовка кнопки
    public void paintImage( Graphics g, int x, int y, int size )
    {
		// The origin moves up and left by a quarter of size so the arrow, about size/2 high, sits
		// around the given centre. For size 12 the shift is 3, sizeArrow is 6 and center is 3, so
		// a north arrow's base row spans -2 to 9 and the arrow is six rows tall.
		int xAdd = ( size / 2 ) / 2;
        int yAdd = ( size / 2 ) / 2;

        x = x - xAdd;
        y = y - yAdd;

		boolean isEnabled = this.isEnabled();

		Color saveColor = g.getColor();


		int sizeArrow = Math.max(size / 2, LINE_WIDTH);
		int center = sizeArrow / 2;

		// Both the translation and the colour are undone at the end, so g is handed back as it
		// came.
		g.translate( x, y );

		int sizeArrow_1 = sizeArrow - 1;

        switch( direction )
        {
            case SwingConstants.NORTH :
				g.setColor( this.getCurrentArrowColor() );
				// Row i runs from center-i to center+i+1, which puts the apex on row 0 and the
				// base on row sizeArrow-1.
				for( int i = 0; i < sizeArrow; i++ )
					g.drawLine( center - i, i, center + i + 1, i );

				// рисуем черту
				if( this.withLine )
				{
					g.setColor( this.getCurrentLineColor( ) );

					// When enabled, the bar takes rows -1 and -2, just above the apex; when
					// disabled, the shift of -2 moves it to rows 1 and 0.
					int shift = isEnabled ? 0 : -2;
					for( int i = 0; i < LINE_WIDTH; i++ )
						g.drawLine( center - sizeArrow_1, -(1 + shift + i), center + sizeArrow_1 + 1, -(1 + shift + i) );
				}

				if( !isEnabled )
				{
					//return bottomline
					g.setColor( cHighlight );
					// A highlight row on row sizeArrow, just below the base, gives the disabled
					// arrow its lower edge.
					g.drawLine( center - sizeArrow + LINE_WIDTH, sizeArrow,
								center + sizeArrow, sizeArrow );	// |LINE_WIDTH| arrow |sizeArrow|
				}
                break;
            case SwingConstants.SOUTH :
            {
				// When disabled, a highlight copy is drawn first, one pixel down and right, and
				// the shadow arrow drawn over it leaves a lit edge showing.
				if( !isEnabled )
				{
					g.translate( 1, 1 );
					g.setColor( cHighlight );

					// shift top bottomArrow
					int k = 0;
					for( int i = sizeArrow-1; i >= 0; i-- )
					{
						g.drawLine( center - i, k, center + i+1, k );
						k++;
					}
					g.translate( -1, -1 );
				}
				g.setColor( this.getCurrentArrowColor() );
				int k=0;
				// k counts rows downward while i shrinks, so row 0 is the widest and the apex ends
				// on row sizeArrow-1, pointing down; the bar then fills rows sizeArrow+1 and
				// sizeArrow.
				for( int i = sizeArrow-1; i >= 0; i-- )
				{
					g.drawLine( center - i, k, center + i+1, k );
					k++;
				}

				if( this.withLine )
				{
					g.setColor( this.getCurrentLineColor( ) );

					for( int i = 0; i < LINE_WIDTH; i++ )
						g.drawLine( center - sizeArrow_1, sizeArrow + 1 - (i), center + sizeArrow_1 + 1, sizeArrow + 1 - (i) );
				}

                break;
            }
            case SwingConstants.EAST :
				if( !isEnabled )
				{
					g.translate( 1, 1 );
					g.setColor( cHighlight );

					// shift top bottomArrow
					int k = 0;
					for( int i = sizeArrow-1; i >= 0; i-- )
					{
						g.drawLine( k, center - i, k, center + i+1 );
						k++;
					}
					g.translate( -1, -1 );
					g.setColor( cShadow );
				}
				g.setColor( this.getCurrentArrowColor() );
				int k=0;
				// Column 0 is the widest, so the apex sits in column sizeArrow-1 and points right;
				// the bar takes columns sizeArrow+1 and sizeArrow.
				for( int i = sizeArrow-1; i >= 0; i-- )
				{
					g.drawLine( k, center - i, k, center + i+1 );
					k++;
				}

				if( this.withLine )
				{
					g.setColor( this.getCurrentLineColor( ) );

					for( int i = 0; i < LINE_WIDTH; i++ )
						g.drawLine( sizeArrow + 1 - (i), center - sizeArrow_1, sizeArrow + 1 - (i), center + sizeArrow_1 + 1 );
				}

                break;
            case SwingConstants.WEST :
				g.setColor( this.getCurrentArrowColor() );
				// Column i spans center-i to center+i+1, so the apex is in column 0 and points
				// left; the bar goes in columns -1 and -2, and the disabled highlight goes in
				// column sizeArrow.
				for( int i = 0; i < sizeArrow; i++ )
					g.drawLine( i, center - i, i, center + i + 1 );

				// рисуем черту
				if( this.withLine )
				{
					g.setColor( this.getCurrentLineColor( ) );

					for( int i = 0; i < LINE_WIDTH; i++ )
						g.drawLine( -(1 + i), center - sizeArrow_1, -(1 + i), center + sizeArrow_1 + 1 );
				}

				if( !isEnabled )
				{
					g.setColor( cHighlight );
					g.drawLine( sizeArrow, center - sizeArrow + LINE_WIDTH,
								sizeArrow, center + sizeArrow );
				}
                break;
            default: break;
        }
		g.translate( -x, -y );
		g.setColor( saveColor );
    }
}
