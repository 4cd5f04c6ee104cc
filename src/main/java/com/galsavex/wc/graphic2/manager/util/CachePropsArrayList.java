/*
 * An ArrayList of GraphicObject that reports the size changes made by add, remove, removeAll and
 * clear as property changes on the shared Graph state manager.
 */
package com.galsavex.wc.graphic2.manager.util;

import com.galsavex.wc.graphic2.manager.main.Graph;

import com.galsavex.wc.graphicmodel.GraphicObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * List of created, not yet saved objects. Every change is announced through the state manager
 * under the signal given at construction, with the old and new size.
 */
public class CachePropsArrayList extends ArrayList<GraphicObject>
{
	private final String signal;

	public CachePropsArrayList(String signal)
	{
		this.signal = signal;
	}

	private void fire(int oldSize)
	{
		// Nothing is fired when the size did not change, such as when removing an absent object,
		// or when no state manager is available; adding to a list of 2 fires old 2, new 3.
		if (oldSize != size() && Graph.it() != null && Graph.it().getPCS() != null)
			Graph.it().getPCS().firePropertyChange(signal, Integer.valueOf(oldSize), Integer.valueOf(size()));
	}

	public boolean add(GraphicObject o)
	{
		int old = size();
		boolean r = super.add(o);
		fire(old);
		return r;
	}

	public boolean remove(Object o)
	{
		int old = size();
		boolean r = super.remove(o);
		fire(old);
		return r;
	}

	public boolean removeAll(Collection<?> c)
	{
		int old = size();
		boolean r = super.removeAll(c);
		fire(old);
		return r;
	}

	public void clear()
	{
		int old = size();
		super.clear();
		fire(old);
	}
}
