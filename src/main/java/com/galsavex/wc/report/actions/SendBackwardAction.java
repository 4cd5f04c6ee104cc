/*
 * Lowers each selected pane's PaneLayer style by one. A pane already at the style's IntegerMinimum
 * constraint keeps its layer, while the others still move down. All the changes fall between
 * blockStart and blockStop on the first pane's undo manager.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.Style;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

@SuppressWarnings("serial")
class SendBackwardAction extends ZOrderAction {

	SendBackwardAction(EditActions ea) {
		super(ea);
	}

	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent ae) {
		List l = getSelectedPanes();
		// A null list means nothing suitable is selected, so the action disables itself.
		if (l==null) {
			this.setEnabled(false);
			return;
		}
		Element e = (Element) l.get(0);
		e.getUndoManager().blockStart();
		Integer i;
		AbstractPaneModel apm;
		for(Iterator it=l.iterator();it.hasNext();) {
			apm = (AbstractPaneModel) it.next();
			i = (Integer) apm.getStyle(Style.PaneLayer);
			if (i.intValue()>((Integer) Style.PaneLayer.getConstraint(Style.Constraint.IntegerMinimum)).intValue()) {
				apm.setStyle(Style.PaneLayer, new Integer(i.intValue()-1));
			}
		}
		e.getUndoManager().blockStop();
	}

}
