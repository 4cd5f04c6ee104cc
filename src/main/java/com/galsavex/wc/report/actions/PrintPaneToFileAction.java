/*
 * Exports the current graphic pane, not the whole report, to an image file through JAI's encode
 * operation. moreChecks admits only a GraphicPaneModel that has a view and isn't in edit mode.
 * print builds a page exactly the size of the pane with no margins. It switches the report model
 * to scale 1 and print draw mode with undo paused, encodes, and restores that state in finally.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.PrintDialog;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.PrintPageModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.swing.PrintablePane;
import com.galsavex.wc.swing.PrintedImage;
import com.sun.media.jai.codec.ImageEncodeParam;

import java.awt.Component;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.media.jai.JAI;

public class PrintPaneToFileAction extends PrintToFileAction
{
	private EditActions ea;

	public PrintPaneToFileAction( EditActions ea )
	{
		this.ea = ea;
	}

	@Override
	protected boolean moreChecks()
	{
		return (ea.getElement() instanceof GraphicPaneModel
				&& ((GraphicPaneModel) ea.getElement()).getView() != null && !((GraphicPaneModel) ea
				.getElement()).isEditMode());
	}

	@Override
	protected void print( PrintDialog pd, File out, String type, Number dpi, ImageEncodeParam p )
	{
		GraphicPaneModel m = (GraphicPaneModel) ea.getElement();
		Paper p0 = new Paper();
		// The paper has the pane's size and an imageable area that covers all of it, so the image
		// holds the whole pane with no margin.
		p0.setSize( m.getWidth(), m.getHeight() );
		p0.setImageableArea( 0, 0, m.getWidth(), m.getHeight() );
		PageFormat pf = new PageFormat();
		pf.setOrientation( PageFormat.PORTRAIT );
		pf.setPaper( p0 );

		PrintPageModel model = pd.getModel();
		model.getUndoManager().stop();
		double scale = (Double) model.getStyle( Style.ReportViewScale );
		if( scale != 1 )
			model.setStyle( Style.ReportViewScale, 1.0 );
		// Print draw mode stays on while encoding. Afterwards, also when encoding fails, the mode
		// is set to Preview, whatever it was before.
		model.setStyle( Style.DrawMode, Style.DrawModeList.Print );
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream( out );
			// dpi / 72 turns points into output pixels, e.g. 300 dpi gives a factor of about 4.17.
			JAI.create( "encode", new PrintedImage( new PrintablePane( (Component) m.getView() ),
					pf, dpi.doubleValue() / 72, 32, 0 ), fos, type,
					p );
		}
		catch( FileNotFoundException e1 )
		{
			e1.printStackTrace();
		}
		finally
		{
			// The stream is closed before the model state is restored; a failed close is printed
			// and doesn't stop the restore.
			try
			{
				if( fos != null )
					fos.close();
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
			if( scale != 1 )
				model.setStyle( Style.ReportViewScale, scale );
			model.setStyle( Style.DrawMode, Style.DrawModeList.Preview );
			model.getUndoManager().start();
		}
	}
}
