/*
 * Edge mark that gives DirectionHeuristicSearch a numeric edge cost.
 */
package com.galsavex.wc.util.graph;

public interface Weight {
    Number getWeight();
}
