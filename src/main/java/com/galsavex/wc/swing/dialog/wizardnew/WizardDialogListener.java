/*
 * Wizard button callbacks; true from next or prev blocks repeated presses.
 */
package com.galsavex.wc.swing.dialog.wizardnew;

public interface WizardDialogListener {
	
	public void init();
	
	public boolean next();
	public boolean prev();
	public void finish();
	public void cancel();

}
