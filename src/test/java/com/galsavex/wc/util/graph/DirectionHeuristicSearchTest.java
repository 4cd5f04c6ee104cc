/*
 * Builds a four-node directed graph with two routes from a to d that differ in rib weight. It
 * checks that DirectionHeuristicSearch returns the lighter route with its summed weight and finds
 * nothing against the direction of the ribs.
 */
package com.galsavex.wc.util.graph;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class DirectionHeuristicSearchTest
{
	private static DirectedGraph<String> graph()
	{
		final DirectedGraph<String> graph = new DirectedGraph<String>();
		for (String node : new String[]{"a", "b", "c", "d"}) {
			graph.addNode(node);
		}
		graph.addRib("a", "b");
		graph.addRib("b", "d");
		graph.addRib("a", "c");
		graph.addRib("c", "d");
		// a-b-d costs 1 + 5, a-c-d costs 2 + 1
		graph.setMarkRib("b", "d", (Weight) () -> 5);
		graph.setMarkRib("a", "c", (Weight) () -> 2);
		return graph;
	}

	@Test
	void findsTheLightestPathByRibWeights()
	{
		final DirectionHeuristicSearch<String> search = new DirectionHeuristicSearch<String>(graph());

		assertEquals(Arrays.asList("a", "c", "d"), search.getPath("a", "d"));
		assertEquals(3.0, search.getWeight().doubleValue(), 1e-9);
	}

	@Test
	void ribsHaveADirection()
	{
		// Every rib points away from a, so no path leads from d back to it and getPath gives null.
		assertNull(new DirectionHeuristicSearch<String>(graph()).getPath("d", "a"));
	}
}
