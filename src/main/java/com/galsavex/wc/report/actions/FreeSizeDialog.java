/*
 * Modal dialog for editing a page format as a page size and four margins in millimetres. work()
 * fills the six fields from the given PageFormat, converting points to millimetres. It then shows
 * the dialog through the inherited work(). If the user accepts, it builds a new portrait
 * PageFormat from the edited values, converted back to points. The margins map onto Paper's
 * imageable area: left and top are the area's origin, while right and bottom are the space left
 * over past its extent.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.swing.EscapeDialogExt;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.text.NumberFormat;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

class FreeSizeDialog extends EscapeDialogExt
{
	private JFormattedTextField width;
	private JFormattedTextField height;
	private JFormattedTextField left;
	private JFormattedTextField right;
	private JFormattedTextField top;
	private JFormattedTextField bottom;

	FreeSizeDialog( Frame owner )
	{
		super( owner, "Размер страницы", true, 1 );

		// Six rows of label and field pairs, with 5 px horizontal and 2 px vertical gaps.
		JPanel P = new JPanel( new GridLayout( 6, 2, 5, 2 ) );
		Container c = getContentPane();
		c.add( P, BorderLayout.CENTER );

		P.add( new JLabel( "Ширина страницы (мм):" ) );
		// One format, based on the default locale, is shared by all six fields, so input uses that
		// locale's decimal separator and keeps at most three fraction digits.
		NumberFormat f = NumberFormat.getInstance() ;
		f.setMaximumFractionDigits( 3 );
		P.add( width = new JFormattedTextField( f ) );

		P.add( new JLabel( "Высота страницы (мм):" ) );
		P.add( height = new JFormattedTextField( f ) );

		P.add( new JLabel( "Отступ слева (мм):" ) );
		P.add( left = new JFormattedTextField( f ) );

		P.add( new JLabel( "Отступ справа (мм):" ) );
		P.add( right = new JFormattedTextField( f ) );

		P.add( new JLabel( "Отступ сверху (мм):" ) );
		P.add( top = new JFormattedTextField( f ) );

		P.add( new JLabel( "Отступ снизу (мм):" ) );
		P.add( bottom = new JFormattedTextField( f ) );

		pack();
		setLocationRelativeTo( owner );
	}

	public PageFormat work( PageFormat arg )
	{
		if( arg == null )
			return null;

		// points (1/72 inch) to millimetres
		width.setValue( arg.getWidth() * 0.35277777777777775 );
		height.setValue( arg.getHeight() * 0.35277777777777775 );
		left.setValue( arg.getImageableX() * 0.35277777777777775 );
		// The right margin is the page width minus the imageable left edge and the imageable
		// width. For example, 595.28 pt wide, X 72 and width 451.28 give 72 pt, about 25.4 mm.
		right.setValue( (arg.getWidth() - arg.getImageableX() - arg.getImageableWidth()) * 0.35277777777777775 );
		top.setValue( arg.getImageableY() * 0.35277777777777775 );
		bottom.setValue( (arg.getHeight() - arg.getImageableY() - arg.getImageableHeight()) * 0.35277777777777775 );

		// Shows the dialog; a false result discards the edits and the caller gets null instead of
		// a format.
		if( !super.work() )
			return null;

		PageFormat pf = new PageFormat();
		pf.setOrientation( PageFormat.PORTRAIT );
		Paper p = new Paper();
		double k = 0.35277777777777775;
		// Values are read back as Number, and dividing by k turns millimetres into points. For
		// example, 210 mm / 0.352777... gives about 595.28 pt.
		double W = ((Number) width.getValue()).doubleValue() / k;
		double H = ((Number) height.getValue()).doubleValue() / k;
		double L = ((Number) left.getValue()).doubleValue() / k;
		double R = ((Number) right.getValue()).doubleValue() / k;
		double T = ((Number) top.getValue()).doubleValue() / k;
		double B = ((Number) bottom.getValue()).doubleValue() / k;

		p.setSize( W, H );
		// The imageable width and height are the page size minus the opposite margins, e.g. 595.28
		// - 72 - 72 = 451.28.
		p.setImageableArea( L, T, W - L - R, H - T - B );
		pf.setPaper( p );
		return pf;
	}
}
