/*
 * Wires together the selection state of one panel. Mouse events reach EventManager, which turns a
 * click or drag into a BoundRect in map coordinates and sends a SelectEvent through SelectManager
 * to each SelectListener. The default listener, added in the constructor, is the one that fills
 * the SelectionTreeModel. The tree model and listener are shared with other classes through public
 * fields, the SelectionViewer is made on first use, and clearResources undoes what the constructor
 * set up.
 */
package com.galsavex.wc.graphic2.model.selection;

import com.galsavex.wc.graphic2.model.selection.event.SelectEvent;
import com.galsavex.wc.graphic2.model.selection.listener.DefaultSelectionListener;
import com.galsavex.wc.graphic2.model.selection.listener.SelectListener;
import com.galsavex.wc.graphic2.model.selection.viewer.SelectionViewer;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Selection of one panel: the tree model of what is selected, the listener that fills it, the
 * manager that hands select events to the listeners and the mouse handler that makes them.
 * The counterpart of MovingCenter.
 */
public class SelectionCenter
{
	/** Half side, in screen pixels, of the box a click selects in. */
	private static final int PICK = 3;

	private final Selection selection;
	public SelectionTreeModel stm = new SelectionTreeModel();
	public SelectListener listener = new DefaultSelectionListener();
	public SelectManager selectManager = new SelectManager();
	public EventManager eventManager = new EventManager();
	private SelectionViewer selectionViewer;

	public SelectionCenter(Selection selection)
	{
		this.selection = selection;
		// Without this registration, select events from eventManager reach no listener.
		selectManager.addSelectListener(listener);
	}

	/** The tree window of the selection, made on first use. */
	public SelectionViewer getSelectionViewer(Frame owner)
	{
		if (selectionViewer == null) selectionViewer = new SelectionViewer(owner);
		return selectionViewer;
	}

	/** Clears the selection and closes the tree window. */
	public void clearResources()
	{
		// The listener is told to unselect while stm still holds the selection; clearing stm first
		// would leave it nothing to unselect.
		listener.unSelectObjects(stm);
		stm.clear();
		if (selectionViewer != null)
		{
			selectionViewer.dispose();
			selectionViewer = null;
		}
		// After this, events from eventManager reach no listener until one is added again.
		selectManager.removeSelectListener(listener);
	}

	/** Hands select events to the select listeners, in the order they were added. */
	public static class SelectManager
	{
		private final List<SelectListener> listeners = new ArrayList<SelectListener>();

		public void addSelectListener(SelectListener l)
		{
			listeners.add(l);
		}

		public void removeSelectListener(SelectListener l)
		{
			listeners.remove(l);
		}

		/** @return the objects the last listener selected */
		public List<GraphicObject> select(SelectEvent e)
		{
			List<GraphicObject> r = null;
			// Dispatch runs over a copy, so a listener may add or remove listeners during select;
			// with no listeners the result is null.
			for (SelectListener l : new ArrayList<SelectListener>(listeners))
				r = l.select(e);
			return r;
		}
	}

	/**
	 * Selects under the pointer: a press and release at one place select in a small box around
	 * it, a drag selects in the rectangle; shift keeps what was selected.
	 */
	public class EventManager extends MouseAdapter
	{
		private Point pressed;

		public void mousePressed(MouseEvent e)
		{
			pressed = e.getPoint();
		}

		public void mouseReleased(MouseEvent e)
		{
			// A release without a press seen by this handler selects nothing.
			if (pressed == null) return;
			Point p = e.getPoint();
			double zoom = selection.getZoom();
			int x1 = Math.min(pressed.x, p.x) - PICK, x2 = Math.max(pressed.x, p.x) + PICK;
			int y1 = Math.min(pressed.y, p.y) - PICK, y2 = Math.max(pressed.y, p.y) + PICK;
			// The box grows by PICK on each side and is then divided by zoom: a click at (100, 50)
			// with zoom 2 spans (97, 47) to (103, 53) on screen and (48, 23) to (51, 26) before
			// conversion, the casts dropping fractions.
			Coordinate c1 = selection.convertPointToCoord(new Point((int) (x1 / zoom), (int) (y1 / zoom)));
			Coordinate c2 = selection.convertPointToCoord(new Point((int) (x2 / zoom), (int) (y2 / zoom)));
			BoundRect bound = new BoundRect(Math.min(c1.getX(), c2.getX()), Math.min(c1.getY(), c2.getY()),
					Math.max(c1.getX(), c2.getX()), Math.max(c1.getY(), c2.getY()));
			boolean add = (e.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) != 0;
			selectManager.select(new SelectEvent(selection, bound, add));
			pressed = null;
		}
	}
}
