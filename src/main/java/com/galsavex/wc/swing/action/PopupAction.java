package com.galsavex.wc.swing.action;

import javax.swing.AbstractAction;
import javax.swing.JButton;

public abstract class PopupAction extends AbstractAction {
		
	/**
	 * Stored for subclasses; nothing here assigns it except setView.
	 */
	private JButton view;

	/**
	 * @return Returns the view.
	 */
	public JButton getView() {
		return view;
	}

	/**
	 * @param view
	 *            The view to set.
	 */
	public void setView(JButton view) {
		this.view = view;
	}
	
	
}
