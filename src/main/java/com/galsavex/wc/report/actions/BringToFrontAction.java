package com.galsavex.wc.report.actions;

import com.galsavex.wc.report.element.Element;
import com.galsavex.wc.report.element.Style;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Lifts the selected panes above all unselected siblings, parent by parent, keeping their relative
 * order.
 */
class BringToFrontAction extends ZOrderAction
{
	BringToFrontAction(EditActions ea)
	{
		super(ea);
	}

	public void actionPerformed(java.awt.event.ActionEvent a)
	{
		List panes=getSelectedPanes();
		if (panes == null)
		{
			setEnabled(false);
			return;
		}
		HashMap parents=new HashMap();
		//this is a map containing sets; the key is the parent, and the set holds that
		//parent's children who are in the selection
		for (Iterator ep=panes.iterator(); ep.hasNext(); )
		{
			Element e=(Element)ep.next();
			Element parent=e.getParent();
			HashSet childSe=(HashSet)parents.get(parent);
			if (childSe == null)
			{
				childSe=new HashSet();
				parents.put(parent, childSe);
			}
			childSe.add(e);
		}
		//parents are now gathered with their children
		//for each parent
		HashMap thresholds=new HashMap();
		for (Iterator pa=parents.keySet().iterator(); pa.hasNext(); )
		{
			Element parent=(Element)pa.next();
			HashSet childSe=(HashSet)parents.get(parent);
			//initial parent's layer threshold is always at the bottom
			Integer threshold=new Integer(0);
			int pcc=parent.getElementCount();
			//look for the highest layer of a non-selected child
			for (int c=0; c<pcc; c++)
			{
				Element child=parent.getElement(c);
				Integer childZ=(Integer)child.getStyle(Style.PaneLayer);
				// A threshold is stored only when some unselected sibling sits above layer 0.
				// Otherwise the parent has no entry, and its selected children keep their layers.
				if ((!childSe.contains(child)) && (threshold.compareTo(childZ)<0))
				{
					threshold=childZ;
					thresholds.put(parent, threshold);
				}
			}
			//threshold is now the layer of the highest non-selected sibling
		}
		Comparator z=new Comparator()
		{
			public int compare(Object o1, Object o2)
			{
				if ((o1 instanceof Element) && (o2 instanceof Element))
				{
					//make input "z ascending"
					Integer z1=(Integer)((Element)o1).getStyle(Style.PaneLayer);
					Integer z2=(Integer)((Element)o2).getStyle(Style.PaneLayer);
					return z1.compareTo(z2);
				}
				// Only Elements can be compared; any other object aborts the sort.
				throw new ClassCastException("Not an Element: o1="+o1.getClass().getName()+", o2="
					+o2.getClass().getName());
			}
		};
		//group the layer changes of all parents into a single undo step
		((Element)panes.get(0)).getUndoManager().blockStart();
		for (Iterator pa=parents.keySet().iterator(); pa.hasNext(); )
		{
			Element parent=(Element)pa.next();
			HashSet childSe=(HashSet)parents.get(parent);
			Integer threshold=(Integer)thresholds.get(parent);
			// This is a parent with no unselected sibling above layer 0.
			if (threshold == null) continue;
			Element[] childA=(Element[])childSe.toArray(new Element[childSe.size()]);
			Arrays.sort(childA, z);
			//the array is now sorted by Z; starting above the threshold, each child gets the next
			//layer, while children that shared the same Z keep sharing the same new Z
			Integer thAdd=threshold;
			//when going the same as previous, this does not need to be incremented
			Integer lastProcessedZ=null;
			for (int c=0; c<childA.length; c++)
			{
				int maxZ=((Integer)Style.PaneLayer.getConstraint(
					Style.Constraint.IntegerMaximum)).intValue();
				// Example: threshold 3 with selected layers 1, 1, 2 gives 4, 4, 5. Once thAdd
				// reaches the maximum it stops growing, so the remaining children share the top
				// layer.
				if (!(childA[c].getStyle(Style.PaneLayer).equals(lastProcessedZ)) &&
					(thAdd.intValue()<maxZ))
				{
					thAdd=new Integer(thAdd.intValue()+1);
				}
				//set the new Z; keep the replaced Z to compare with the next child
				Integer replacedZ=(Integer)childA[c].setStyle(Style.PaneLayer, thAdd);
				// The old layer is kept rather than the new one, because the array is ordered by
				// old layers and equal old layers must map to one new layer.
				lastProcessedZ=replacedZ;
			}
		}
		((Element)panes.get(0)).getUndoManager().blockStop();
	}
}
