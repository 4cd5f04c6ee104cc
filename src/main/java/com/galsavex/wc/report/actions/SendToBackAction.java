/*
 * Moves the selected panes below every unselected pane in their own parent section, keeping their
 * order relative to each other. Selected panes are first grouped by parent. For each parent, the
 * code then finds the lowest layer among the unselected children. Finally it reassigns the
 * selected panes downward from that layer inside one undo block. A parent whose children are all
 * selected gets no entry in result and is skipped.
 */
package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.Style;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("serial")
class SendToBackAction extends ZOrderAction {

	SendToBackAction(EditActions ea) {
		super(ea);
	}

	@SuppressWarnings("unchecked")
	public void actionPerformed(ActionEvent ae) {
		List l = getSelectedPanes();
		if (l==null) {
			this.setEnabled(false);
			return;
		}
		Element e;
		Map secs = new HashMap();
		Set ss;
		for(Iterator it=l.iterator();it.hasNext();) {
			e = (Element) it.next();
			ss = (Set) secs.get(e.getParent());
			if (ss==null) {
				ss = new HashSet();
				secs.put(e.getParent(), ss);
			}
			ss.add(e);
		}
		Map result = new HashMap();
		Integer i,j;
		for(Iterator it=secs.keySet().iterator();it.hasNext();) {
			e = (Element) it.next();
			ss = (Set) secs.get(e);
			// Starts at Integer.MAX_VALUE, so the first unselected child's layer always replaces
			// it, and result only gets an entry for a parent that has an unselected child.
			i = new Integer(Integer.MAX_VALUE);
			for (int k=0;k<e.getElementCount();k++) {
				Element ee = e.getElement(k);
				j = (Integer) ee.getStyle(Style.PaneLayer);
				if (!ss.contains(ee) && i.compareTo(j)>0) {
					i = j;
					result.put(e, i);
				}
			}
		}
		// Sorts panes by layer in ascending order and rejects anything that is not an Element.
		Comparator comp = new Comparator() {
			public int compare(Object o1, Object o2) {
				if (o1 instanceof Element && o2 instanceof Element)
					return ((Integer) ((Element) o1).getStyle(Style.PaneLayer)).compareTo((Integer) ((Element) o2).getStyle(Style.PaneLayer));
				else throw new ClassCastException("Not an Element: o1="+o1.getClass().getName()+", o2="+o2.getClass().getName());
			}
		};
		((Element) l.get(0)).getUndoManager().blockStart();
		for(Iterator it=secs.keySet().iterator();it.hasNext();) {
			e = (Element) it.next();
			ss = (Set) secs.get(e);
			i = (Integer) result.get(e);
			if (i==null) continue;
			Element[] ea = (Element[]) ss.toArray(new Element[ss.size()]);
			Arrays.sort(ea, comp);
			Integer prevLayer = null;
			j = i;
			// Despite its name, this holds the lowest allowed layer, and j never goes below it.
			int max = ((Integer) Style.PaneLayer.getConstraint(Style.Constraint.IntegerMinimum)).intValue();
			// Walks from the highest layer to the lowest and takes a new, lower layer only when a
			// pane's layer differs from prevLayer. Example: with the lowest unselected layer at 5
			// and selected layers 9 and 7, pane 9 becomes 4 and pane 7 becomes 3. At the minimum,
			// the remaining panes all share that layer.
			for (int k=ea.length-1; k>=0; k--) {
				if (!ea[k].getStyle(Style.PaneLayer).equals(prevLayer) && j.intValue()>max)
					j = new Integer(j.intValue() - 1);
				prevLayer = (Integer) ea[k].setStyle(Style.PaneLayer, j);
			}
		}
		((Element) l.get(0)).getUndoManager().blockStop();
	}

}
