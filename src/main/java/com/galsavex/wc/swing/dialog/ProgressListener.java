/*
 * Callback notified when the user confirms stopping a ProgressDialog.
 */
package com.galsavex.wc.swing.dialog;

public interface ProgressListener {
	public void progressCanceled();
}
