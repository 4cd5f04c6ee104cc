/*
 * Mutable graph that adds nodes, edges and marks to the GraphData reads.
 */
package com.galsavex.wc.util.graph;

public interface GraphModel<T> extends GraphData<T> {

    void setMarkNode(T node, Object oo);

    void setMarkRib(T from, T to, Object oo);

    void addNode(T node);

    void addRib(T from, T to);

}
