package com.galsavex.wc.swing.component;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JButton;

/**
 * <p>
 *
 * Таки класс для кнопочки, которую можно попросить нарисовать себя.
 */
public abstract class AbstractPrintButton extends JButton
{
	/**
	 * Default size is 16x16 with 2-pixel margins. The button does not take focus when clicked.
	 */
	public AbstractPrintButton()
	{
		super();

		this.setRequestFocusEnabled( false );
		this.setMargin( new Insets( 2, 2, 2, 2 ) );

		this.setMinimumSize( new Dimension( 16, 16 ) );
		this.setPreferredSize( new Dimension( 16, 16 ) );
		this.setMaximumSize( new Dimension( Integer.MAX_VALUE, Integer.MAX_VALUE ));
	}

	/**
	 * Пересовка кнопки. Если кнопка очень маленькая, изображение не рисуется.
	 */
	public void paintComponent( Graphics g )
	{
		super.paintComponent( g );

		int w = this.getSize().width;
		int h = this.getSize().height;
		Color c = g.getColor();
		boolean pushed = this.getModel().isPressed();

		// Below 5 pixels in either dimension no image is drawn. The colour is still restored, as
		// on the normal path.
		if( h < 5 || w < 5 )
		{
			g.setColor( c );
			return;
		}

		// A one-pixel shift while pressed makes the image look pushed in. It is undone below, so
		// the Graphics is left as received.
		if( pushed )
			g.translate( 1, 1 );

		Insets ins = this.getInsets();
		int sz = Math.min( h - ins.left - ins.right,
			w - ins.top - ins.bottom );

		// The centre passed is one pixel up and left of the exact middle: a 16x16 button gives (7,
		// 7).
		this.paintImage( g, w / 2 - 1, h / 2 - 1, sz );

		if( pushed )
			g.translate( -1, -1 );

		g.setColor( c );
	}

	/**
	 * Непосредственно рисование кнопки.
	 *
	 * @param g одна из реализаций Graphics
	 * @param x центр нарисованной графики
	 * @param y центр нарисованной графики
	 * @param size размер области для рисования
	 */
	abstract public void paintImage( Graphics g, int x, int y, int size );
}
