/*
 * Page callbacks: onShow on display; onHide returning false blocks leaving.
 */
package com.galsavex.wc.swing.dialog.wizard;

public interface WizardPage {
	
	public void onShow();
	
	public boolean onHide();
	
}
