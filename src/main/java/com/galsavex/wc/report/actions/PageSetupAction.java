/*
 * Page-setup action that works on whichever internal frame of the report applet is selected. For a
 * PrintDialog it opens the printer job's page dialog and reinitialises the dialog with the new
 * format, then refreshes the pager. If the format changed and the dialog isn't in simple-init
 * mode, it first asks whether to reformat. For a ReportTemplateDialog it delegates to the report's
 * own pageSetup. Any other frame, or no frame, disables the action.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.PrintDialog;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.ReportTemplateDialog;
import com.galsavex.wc.report.element.PrintPageModel;
import com.galsavex.wc.report.element.ReportErrors;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.util.Log;

import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

/**
 * Action для настройки параметров печати either for graphics
 * ({@link PrintDialog} or Template ({@link ReportTemplateDialog})
 */
public class PageSetupAction extends AbstractAction
{
	public PageSetupAction()
	{

	}

	public void actionPerformed( ActionEvent e )
	{
		Logger log = Log.getLogger( this );

		{
			// With no selected frame the action disables itself and returns before the closing
			// RETURN log entry.
			JInternalFrame intFrame = ReportApplet.getInstance().getSelectedFrame();
			if( intFrame == null )
			{
				log.log( Level.FINER, "NO ENTRY [pageSetupAction], no selected frame" );
				setEnabled( false );
				return;
			}
			log.log( Level.FINER, "ENTRY [pageSetupAction], selected=" + intFrame.getClass() );

			if( intFrame instanceof PrintDialog )
			{
				PrintDialog pd = (PrintDialog) intFrame;
				PrintPageModel model = pd.getModel();
				try
				{
					// PrinterJob.pageDialog returns the passed format when the user cancels, so
					// the equals check then returns without reinitialising or refreshing the
					// pager.
					PageFormat pf = pd.getPrinterJob().pageDialog( model.getPageFormat() );
					pd.requestFocus();
					if( pf.equals( model.getPageFormat() ) )
						return;
					if( !pd.isSimpleInit() )
					{
						// Yes reinitialises in the current mode, No switches to simple init first,
						// and Cancel keeps the old format. Any other result, such as closing the
						// box, falls through to init.
						int choise = JOptionPane.showConfirmDialog( pd,
							ReportApplet.getInstance().options.resources.getString( "pd.reformat.dsc" ),
							ReportApplet.getInstance().options.resources.getString( "pd.reformat.cap" ),
							JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );
						if( choise == JOptionPane.NO_OPTION )
							pd.setSimpleInit( true );
						else if( choise == JOptionPane.CANCEL_OPTION )
							return;
					}
					pd.init( pf );
				}
				catch( ReportException ex )
				{
					// A failing init is wrapped as CANT_SETUP_PAGE and shown; the pager is
					// refreshed afterwards all the same.
					ReportApplet.getInstance().getExDialog().work( new ReportException( ReportErrors.CANT_SETUP_PAGE, ex ) );
				}
				ReportApplet.getInstance().setupPager( model.getPages() );
			}
			else if( intFrame instanceof ReportTemplateDialog )
			{
				ReportTemplateDialog rd = (ReportTemplateDialog) intFrame;
				rd.getReport().pageSetup();
			}
			else
			{
				setEnabled( false );
			}
		}

		log.log( Level.FINER, "RETURN [pageSetupAction]" );
	}
}
