/*
 * Decides wizard navigation by page id: which page follows or precedes it, and which buttons are
 * active on it.
 */
package com.galsavex.wc.swing.dialog.wizard;

public interface WizardController {
	public String getNextUniqueId(String currentUniqueId);
	public String getBackUniqueId(String currentUniqueId);
	public boolean hasNext(String currentUniqueId);
	public boolean hasBack(String currentUniqueId);
	public boolean canCancel(String currentUniqueId);
}
