/*
 * Puts each selected pane on top of its parent's stack, one layer above the highest sibling that
 * is not selected. Selected panes are never compared with each other. Selected siblings under one
 * parent therefore end up sharing a single layer.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.Style;

import java.util.List;

class BringOnTopAction extends ZOrderAction
{
	BringOnTopAction(EditActions ea)
	{
		super(ea);
	}

	public void actionPerformed(java.awt.event.ActionEvent a)
	{
		List panes=getSelectedPanes();
		if (panes==null) return;
		for (int i=0; i<panes.size(); i++)
		{
			Element e=(Element)panes.get(i);
			Element parent=e.getParent();
			//scan this element's siblings, find the highest layer, then set this element on top
			Integer max=new Integer(-1);
			for (int c=0; c<parent.getElementCount(); c++)
			{
				Element sib=parent.getElement(c);
				if (!panes.contains(sib))
				{
					//sibling is not selected; compare
					Integer sibZ=(Integer)sib.getStyle(Style.PaneLayer);
					if (max.compareTo(sibZ)<0) max=sibZ;
				}
			}
			// Example: unselected siblings on layers 2 and 5 give max 5, so the pane goes to layer
			// 6. If 5 were already the maximum, the pane would share layer 5.
			if (max.intValue()<0) max=new Integer(0);
			else if (max.compareTo(
				(Integer)Style.PaneLayer.getConstraint(Style.Constraint.IntegerMaximum))<0)
				max=new Integer(max.intValue()+1);
			e.setStyle(Style.PaneLayer, max);
		}
	}
}
