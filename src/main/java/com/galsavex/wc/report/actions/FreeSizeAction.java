/*
 * Lets the user pick a new page format for the active print dialog and rebuilds that dialog with
 * it. The FreeSizeDialog is held through a SoftReference, so it is reused while memory allows and
 * built again after the collector clears it. A report template frame only gets a not-implemented
 * message, and no selected frame or any other frame type disables the action.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.PrintDialog;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.ReportTemplateDialog;
import com.galsavex.wc.report.element.PrintPageModel;
import com.galsavex.wc.report.element.ReportException;
import com.galsavex.wc.util.Log;

import java.awt.event.ActionEvent;
import java.awt.print.PageFormat;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

public class FreeSizeAction extends AbstractAction
{
    private Reference<FreeSizeDialog> ref;
    
    public void actionPerformed (ActionEvent event)
    {
		final Logger log = Log.getLogger (this);
		
		final JInternalFrame selected = ReportApplet.getInstance ().getSelectedFrame ();
		
		if (selected==null)
		{
			log.log (Level.FINER, "NO ENTRY, no selected frame");
			setEnabled (false);
			return;
		}
		
		log.log (Level.FINER, "ENTRY, selected=" + selected.getClass ());
        FreeSizeDialog fsd = null;
        // get returns null once the soft reference has been cleared, which leads to a new dialog
        // and a new reference.
        if (ref!=null) fsd=ref.get ();
        if (fsd==null)
        {
            fsd=new FreeSizeDialog (ReportApplet.getInstance ().getFrame ());
            ref=new SoftReference<FreeSizeDialog> (fsd);
        }
        
        if (selected instanceof PrintDialog)
		{
			final PrintDialog printDialog = (PrintDialog)selected;
			final PrintPageModel ppm = printDialog.getModel ();
            try
            {
                PageFormat retPageFormat = fsd.work (ppm.getPageFormat ());
                // A null format from the dialog ends the action with nothing changed and without
                // refreshing the pager.
                if (retPageFormat==null) return;
                
                // A dialog not in simple-init mode asks first: No switches it to simple init
                // before rebuilding, Cancel aborts, and Yes or closing the prompt rebuilds it as
                // it is.
                if (!printDialog.isSimpleInit ())
                {
                    final int i = JOptionPane.showConfirmDialog (printDialog,
						ReportApplet.getInstance ().options.resources.getString ("pd.reformat.dsc"),
						ReportApplet.getInstance ().options.resources.getString ("pd.reformat.cap"),
						JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                    if (i==JOptionPane.NO_OPTION) printDialog.setSimpleInit (true);
                    else if (i==JOptionPane.CANCEL_OPTION) return;
                }
                
                printDialog.init (retPageFormat);
            }
            catch (ReportException e)
            {
                // A failure in init is wrapped with code 10016 and shown in the applet's exception
                // dialog, and execution then continues to the pager setup.
                ReportApplet.getInstance ().getExDialog ().work (new ReportException (10016, e));
            }
            
            // The pager is refreshed from the model's pages after a successful rebuild and after a
            // reported failure alike.
            ReportApplet.getInstance ().setupPager (ppm.getPages ());
		}
		else if (selected instanceof ReportTemplateDialog)
			JOptionPane.showMessageDialog (selected, "Не реализовано", "Извините", JOptionPane.ERROR_MESSAGE);
		else setEnabled (false);
		
		log.log (Level.FINER, "RETURN");
    }
}
