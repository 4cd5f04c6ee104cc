/*
 * Raises each selected pane one layer within its parent, leaving a pane already at the PaneLayer
 * maximum where it is. All the changes go through the first pane's undo manager as one undo step.
 * With no selection the action disables itself.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.AbstractPaneModel;
import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.Style;

import java.util.Iterator;
import java.util.List;

class BringForwardAction extends ZOrderAction
{
	BringForwardAction(EditActions ea)
	{
		super(ea);
	}

	public void actionPerformed(java.awt.event.ActionEvent a)
	{
		List panes = getSelectedPanes();
		if (panes == null)
		{
			setEnabled(false);
			return;
		}
		//group the layer changes into a single undo step
		((Element)panes.get(0)).getUndoManager().blockStart();
		for (Iterator ep=panes.iterator(); ep.hasNext(); )
		{
			AbstractPaneModel p=(AbstractPaneModel)ep.next();
			// Example: a pane on layer 4 moves to layer 5, while a pane already at the maximum
			// keeps its layer.
			int layer=((Integer)(p.getStyle(Style.PaneLayer))).intValue();
			if (layer<((Integer)Style.PaneLayer.getConstraint(
				Style.Constraint.IntegerMaximum)).intValue())
			{
				p.setStyle(Style.PaneLayer, new Integer(layer+1));
			}
		}
		((Element)panes.get(0)).getUndoManager().blockStop();
	}
}
