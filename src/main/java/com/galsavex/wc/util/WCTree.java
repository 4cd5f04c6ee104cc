/*
 * Arranges added objects into a forest in which each parent compares greater than its children
 * under the given comparator, and flattens it in pre-order. Public add offers the object to each
 * root. The private add descends to the deepest greater node, attaches the object there and lets
 * it adopt siblings it exceeds. An object no root accepts becomes a new root.
 */
package com.galsavex.wc.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class WCTree
{
	private List<WCTreeObject> roots;
	private Comparator comp;

	public WCTree(Comparator<WCTreeObject> comp)
	{
		this.comp = comp;
	}
	
	/**
	 * Pre-order, each node before its descendants; the roots list is null until the first add.
	 */
	public void getSortedData(List<WCTreeObject> root, List collection)
	{
		for (int i = 0; i < root.size(); i++)
		{
			WCTreeObject o = root.get(i);
			collection.add(o.data);
			getSortedData(o.childs, collection);
		}
	}
	
	public void add(Object o)
	{
		if (roots != null)
		{
			boolean crt = false;
			List<WCTreeObject> prevRoots = null;
			WCTreeObject root = new WCTreeObject(o);
			for (int i = 0; i < roots.size(); i++)
			{
				if (!add(roots.get(i), o))
				{
					// With integer order, roots [2, 1] and adding 3 give roots [3] with 2 and 1 as
					// children.
					if (comp.compare(o, roots.get(i).data) > 0)
					{
						root.childs.add(roots.get(i));						
					}
					else
					{
						// Roots that neither accept o nor are smaller than it, such as equal ones,
						// stay roots ahead of the new one.
						if (prevRoots == null)
							prevRoots = new ArrayList<WCTreeObject>();
						prevRoots.add(roots.get(i));
					}					
				}
				else
				{
					crt = true;
					break;
				}
			}
			if (!crt)
			{
				// корни, ставшие потомками нового узла, из списка корней убираются
				if (prevRoots == null)
					prevRoots = new ArrayList<WCTreeObject>();
				prevRoots.add(root);
				roots = prevRoots;
			}
		}
		else
		{
			roots = new ArrayList<WCTreeObject>();
			roots.add(new WCTreeObject(o));
		}
	}

	private boolean add(WCTreeObject root, Object add)
	{
		if (comp.compare(root.data, add) > 0)
		{
			for (int i = 0; i < root.childs.size(); i++)
			{
				if (add(root.childs.get(i), add))
					return true;
			}
			WCTreeObject crtObj = new WCTreeObject(add);
			for (int i = 0; i < root.childs.size(); i++)
			{
				if (comp.compare(add, root.childs.get(i).data) > 0)
				{
					crtObj.childs.add(root.childs.get(i));
					// The decrement offsets the removal so the next child is not skipped.
					root.childs.remove(i);
					i--;
				}
			}
			root.childs.add(crtObj);
			return true;
		}
		return false;
	}
	
	public class WCTreeObject
	{
		private Object data;
		private List<WCTreeObject> childs;
		
		public WCTreeObject(Object data)
		{
			this.data = data;
			childs = new ArrayList<WCTreeObject>();
		}
		
		public Object getData()
		{
			return data;
		}
		
		public List<WCTreeObject> getChilds()
		{
			return childs;
		}
	}	

	public List<WCTreeObject> getRoot()
	{
		return roots;
	}
}
