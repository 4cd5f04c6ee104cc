/*
 * Base for the actions that queue one new pane for insertion; subclasses supply the pane through
 * createPane. It uses the current element, or else the first of the current elements, and disables
 * itself when there is neither. It takes the current panes out of edit mode and replaces any
 * queued panes with the new one. A "pfa" change is then fired on the section, or on a pane's
 * parent.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.PaneSelectionManager;
import com.galsavex.wc.report.element.SectionModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

abstract class AddPaneAction extends AbstractAction {

	private EditActions ea;

	protected AddPaneAction( EditActions ea ) {
		this.ea = ea;
	}

	public void actionPerformed( ActionEvent ae ) {
		Element e = ea.getElement();
		if ( e == null ) {
			// With no single element, the first entry of the element list is used; a null or empty
			// list disables the action.
			if ( ea.getElements() == null || ea.getElements().size() == 0 ) {
				setEnabled(false);
				return;
			}
			e = (Element) ea.getElements().get(0);
		}
		PaneSelectionManager psm = e.getPaneSelectionManager();
		for ( int i = 0; i < psm.getSelectedCount(); i++ ) {
			AbstractPaneModel pm = psm.getSelected(i);
			pm.setEditMode(false);
		}

		AbstractPaneModel pm = createPane();

		// Clearing first leaves the new pane as the only one queued.
		psm.clearPanesForAddition();
		psm.addPaneForAddition(pm);
		// An element that is neither a section nor a pane fires no notification.
		if ( e instanceof SectionModel ) {
			e.firePropertyChange("pfa", null, null);
		} else if ( e instanceof AbstractPaneModel ) {
			e.getParent().firePropertyChange("pfa", null, null);
		}
	}

	protected abstract AbstractPaneModel createPane();

}
