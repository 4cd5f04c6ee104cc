/*
 * Selects all panes of one section and clears the pane selection that was there before. The
 * section comes from EditActions' single element or, if there is none, from the last item in its
 * element list. A section counts as itself, and a pane stands for its parent section. If neither
 * source gives a section, the action disables itself.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.SectionModel;

import java.awt.event.ActionEvent;
import java.util.logging.Level;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
class SelectAllInSectionAction extends AbstractAction {
	private EditActions ea;
	
	SelectAllInSectionAction(EditActions ea) {
		this.ea = ea;
	}

	public void actionPerformed(ActionEvent ae) {
		ea.getLog().log(Level.FINER, "ENTRY");
				
		SectionModel sm = null;
		if (ea.getElement()!=null) {
			if (ea.getElement() instanceof SectionModel) {
				sm = (SectionModel) ea.getElement();
			} else
			if (ea.getElement() instanceof AbstractPaneModel) {
				// Assumes a pane's parent is a SectionModel; any other parent makes this cast
				// throw.
				sm = (SectionModel) ea.getElement().getParent();
			}
		} else
		if (ea.getElements()!=null && !ea.getElements().isEmpty()) {
			// With several elements selected, only the last one decides the section.
			Element e = (Element) ea.getElements().get(ea.getElements().size()-1);
			if (e instanceof SectionModel) {
				sm = (SectionModel) e;
			} else
			if (e instanceof AbstractPaneModel) {
				sm = (SectionModel) e.getParent();
			}
		} else {
			this.setEnabled(false);
			ea.getLog().log(Level.FINER, "RETURN, no getElement(), no getElements()");
			return;
		}
		if (sm==null) {
			this.setEnabled(false);
			ea.getLog().log(Level.FINER, "RETURN, no suitable getElement()");
			return;
		}
		
		sm.getPaneSelectionManager().clearSelected();
		// The count check prevents getElement(0) from being called on an empty section. A single
		// "sel" change is fired on the first pane once all panes are selected.
		if (sm.getElementCount()>0) {
			sm.selectAllPanes();
			sm.getElement(0).firePropertyChange("sel", Boolean.FALSE, Boolean.TRUE);
		}
		ea.getLog().log(Level.FINER, "RETURN");
	}
}
