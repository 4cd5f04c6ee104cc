/*
 * Keeps two public listener lists for callers of the map window and puts its own window and
 * component listeners on Graph's frame. The add methods ignore null and duplicates. The frame
 * listeners pass window closing to Graph and frame hiding to the change listeners.
 * removeAllListeners undoes both sides, and graph.frame must be set before either addThe method
 * runs.
 */
package com.galsavex.wc.graphic2.manager.main;

import com.galsavex.wc.interaction.listener.GraphicInterfaceListener;
import com.galsavex.wc.interaction.listener.SelectGOListener;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Listeners of the map window held for the programs that open it, and the listeners that Graph
 * puts on its own main frame.
 */
public class GraphListener
{
	private final Graph graph;

	public final List<SelectGOListener> selectGOListeners = new ArrayList<SelectGOListener>();
	public final List<GraphicInterfaceListener> changeListeners = new ArrayList<GraphicInterfaceListener>();

	private WindowAdapter windowListener;
	private ComponentAdapter componentListener;

	public GraphListener(Graph graph)
	{
		this.graph = graph;
	}

	public void addSelectGOListener(SelectGOListener l)
	{
		// contains compares by equals, so a listener that equals one already in the list is
		// ignored.
		if (l != null && !selectGOListeners.contains(l)) selectGOListeners.add(l);
	}

	public void addGraphicChangeListener(GraphicInterfaceListener l)
	{
		if (l != null && !changeListeners.contains(l)) changeListeners.add(l);
	}

	/** Closing the main frame asks Graph to close its windows and hide. */
	public void addTheWindowListener()
	{
		windowListener = new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				try {
					// Any exception from closing goes to Graph's error handler instead of out of
					// the event thread.
					graph.close(false);
				} catch (Exception ex) {
					graph.errorMe(ex, "GraphListener.windowClosing", null);
				}
			}
		};
		graph.frame.addWindowListener(windowListener);
	}

	/** Tells the listeners when the main frame is hidden, that is when the user closed it. */
	public void addTheComponentListener()
	{
		componentListener = new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				// Iterates over a copy, so a listener may add or remove listeners during the
				// callback without a ConcurrentModificationException.
				for (GraphicInterfaceListener l : new ArrayList<GraphicInterfaceListener>(changeListeners))
					l.graphicWindowClosed();
			}
		};
		graph.frame.addComponentListener(componentListener);
	}

	public void removeAllListeners()
	{
		// Detaching is skipped once the frame is gone, but the fields and lists are cleared either
		// way.
		if (graph.frame != null)
		{
			if (windowListener != null) graph.frame.removeWindowListener(windowListener);
			if (componentListener != null) graph.frame.removeComponentListener(componentListener);
		}
		windowListener = null;
		componentListener = null;
		selectGOListeners.clear();
		changeListeners.clear();
	}
}
