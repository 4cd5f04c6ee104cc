/*
 * Holds the action chosen for the signer view and prints every registered Java security provider
 * with its properties through a `ShowDialog` sink. `init` must supply that sink before
 * `printProviders` runs.
 */
package com.galsavex.wc.procedure.cc.ui.sign;

import com.galsavex.wc.util.errors.ShowDialog;

import java.io.Serializable;
import java.security.Provider;
import java.security.Security;
import java.util.Map;

public class SignerData implements Serializable{
	private SignerViewAction action;
	private ShowDialog showDialog;
	public SignerData() {
		
	}
	public SignerData(SignerViewAction action) {
		this.action = action;
	}
	/**
	 * Sets the sink that `printProviders` writes to, so call it first.
	 */
	public void init(ShowDialog showDialog) {
		this.showDialog = showDialog;
	}
	public SignerViewAction getAction() {
		return action;
	}
	/**
	 * For each provider from `Security.getProviders()`, writes a blank line, then a warning-styled
	 * header with name and info, then one line per property entry in `Map.Entry` form.
	 */
	public void printProviders() {
		Provider[] providers = Security.getProviders();

		for(Provider provider: providers) {
			showDialog.showMessage("");
			showDialog.showWarning(" ============= "+provider.getName()+": "+provider.getInfo()+" =============");
			for(Map.Entry<Object,Object> entry: provider.entrySet()) {	
				showDialog.showMessage(entry.toString());
			}
		}
	}
}
