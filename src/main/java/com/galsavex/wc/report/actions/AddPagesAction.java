/*
 * Inserts pages into the PrintDialog that is currently selected, using the options from an
 * AddPagesDialog. When any other frame is active, the action disables itself.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.PrintDialog;
import com.galsavex.wc.report.ReportApplet;
import com.galsavex.wc.report.element.PrintPageModel;

import java.awt.event.ActionEvent;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import javax.swing.AbstractAction;
import javax.swing.JInternalFrame;

class AddPagesAction extends AbstractAction {

	/**
	 * The soft reference lets the garbage collector free an idle dialog; a new one is built when
	 * get() returns null.
	 */
	private Reference<AddPagesDialog> dialogRef;

	public void actionPerformed(ActionEvent e) {
		JInternalFrame active = ReportApplet.getInstance().getSelectedFrame();
		if (active instanceof PrintDialog){
			AddPagesDialog dlg = null;
			//dialog can be freed -> dlg is set to null
			if ( dialogRef != null )
				dlg = dialogRef.get();

			if ( dlg == null ){
				dlg = new AddPagesDialog(ReportApplet.getInstance().getFrame());
				dialogRef = new SoftReference<AddPagesDialog>(dlg);
			}
			// Pages are added only when work() returns true.
			if ( dlg.work() ) {
				PrintPageModel model = ((PrintDialog)active).getModel();
				// With current page 5, "after" passes 5 and "before" passes 4.
				model.addPages(model.getPages().getCurrentPageNumber()-(dlg.isAfter()?0:1),
					dlg.getCount(), dlg.isHeader(), dlg.isFooter());
			}
		}
		else 
			setEnabled(false);
	}

}
