/*
 * Prints the pages of the selected PrintDialog. Once the print dialog is accepted, it pauses the
 * model's undo manager, forces the view scale to 1 and lets each graphic pane prepare its view. It
 * then prints, starts a background ConvinceGC thread and shows the current page again. The finally
 * block restores the scale and restarts undo. Any other frame disables the action, and any
 * Throwable is logged.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.PrintDialog;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.element.GraphicPaneModel;
import com.galsavex.wc.report.element.PrintPageModel;
import com.galsavex.wc.report.element.Style;
import com.galsavex.wc.util.ConvinceGC;
import com.galsavex.wc.util.Log;

import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

public class PrintAction extends AbstractAction
{
	public PrintAction()
	{

	}

	public void actionPerformed( ActionEvent e )
	{
		Logger log = Log.getLogger( this );
		JInternalFrame intFrame = ReportApplet.getInstance().getSelectedFrame();
		if( intFrame == null )
		{
			log.log( Level.FINER, "NO ENTRY, no selected frame" );
			setEnabled( false );
			return;
		}
		log.log( Level.FINER, "ENTRY, selected=" + intFrame.getClass() );

		if( intFrame instanceof PrintDialog )
		{
			try
			{
				PrintDialog pd = (PrintDialog) intFrame;
				PrintPageModel model = pd.getModel();
				// An empty page set returns before the print dialog is shown.
				if( model.getPages().getPageCount() == 0 )
				{
					log.log( Level.FINER, "RETURN, no pages" );
					return;
				}
				boolean print = pd.getPrinterJob().printDialog();
				intFrame.requestFocus();
				if( !print )
				{
					log.log( Level.FINER, "RETURN, canceled" );
					return;
				}

				// Undo is stopped before the temporary scale change and restarted in finally, so
				// the stop and start always come in pairs once printing begins.
				model.getUndoManager().stop();

				// Printing happens at scale 1. The user's view scale is put back once print()
				// returns or fails.
				double scale = (Double) model.getStyle( Style.ReportViewScale );
				try
				{
					if( scale != 1 )
						model.setStyle( Style.ReportViewScale, 1.0 );

					// A null map is skipped; each value is a GraphicPaneModel whose view is
					// prepared before the print job renders it.
					Map graphs = model.getElementManager().getAll( GraphicPaneModel.class );
					if( graphs != null )
						for( Map.Entry e1 : (Set<Map.Entry>) graphs.entrySet() )
							((GraphicPaneModel) e1.getValue()).getView().prepareForPrint();

					pd.getPrinterJob().print();
					// ConvinceGC runs on its own thread and logs to standard output, so the action
					// doesn't wait for it.
					ConvinceGC c = new ConvinceGC( 10 );
					c.setLogging( System.out );
					new Thread( c ).start();
					// Shows the model's current page again after printing.
					pd.setPage( model.getPages().getCurrentPageNumber() );
				}
				finally
				{
					if( scale != 1 )
						model.setStyle( Style.ReportViewScale, scale );
					model.getUndoManager().start();
				}
			}
			catch( Throwable x )
			{
				log.log( Level.SEVERE, "Error while printing", x );
			}
		}
		else
		{
			setEnabled( false );
		}
		log.log( Level.FINER, "RETURN" );
	}
}
