/*
 * Closes a Graph for good, in order: save settings, destroy, drop all state listeners, hide and
 * dispose of the frame, and release the shared instance.
 */
package com.galsavex.wc.graphic2.manager.main;

/**
 * Final teardown of the map window: saves the settings, drops the state listeners and disposes
 * of the main frame, so that the next Graph.getInstance builds a new window.
 */
public class GraphCloser
{
	private final Graph graph;

	public GraphCloser(Graph graph)
	{
		this.graph = graph;
	}

	public void closeGraph()
	{
		graph.saveParameters();
		graph.destroy();
		graph.getPCS().removeAllPropertyChangeListeners();
		if (graph.frame != null)
		{
			graph.frame.setVisible(false);
			graph.frame.dispose();
		}
		synchronized (Graph.class)
		{
			// Cleared only while it still points to this graph, so a newer instance is left alone.
			if (Graph.me == graph) Graph.me = null;
		}
	}
}
