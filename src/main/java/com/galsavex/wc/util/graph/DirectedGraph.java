/*
 * Directed graph stored as a map from each node to the list of its successors. One lazily created
 * map holds the marks for both nodes and edges. Edge marks are keyed by DirectRib, so an edge mark
 * is found only with the same endpoints in the same order.
 */
package com.galsavex.wc.util.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * узлы и ребра имеют отметку
 * есть начальный узел
 */
public class DirectedGraph<T> implements GraphModel<T> {
    private Map<T, List<T>> ribs = new HashMap<T, List<T>>();
    private Map<Object, Object> marks;

    @NotNull
    public Map<Object, Object> getMarks() {
        if (marks == null) {
            marks = new HashMap<Object, Object>();
        }
        return marks;
    }

    @Nullable
    public T getStartNode() {
        final Iterator<T> i = ribs.keySet().iterator();
        // The start node is whichever key the HashMap iterates first, so it is not tied to
        // insertion order; an empty graph gives null.
        if (!i.hasNext()) return null;
        return i.next();
    }

    @NotNull
    public Iterator<T> allNodes() {
        return ribs.keySet().iterator();
    }

    public List<T> nearNodes(T node) {

        final List<T> list = ribs.get(node);
        if (list == null) return Collections.emptyList();
        return Collections.unmodifiableList(list);
    }

    public boolean isNode(T node) {
        return ribs.keySet().contains(node);
    }

    public boolean isRib(T from, T to) {
        return nearNodes(from).contains(to);
    }

    public Object getMarkNode(T node) {
        return getMarks().get(node);

    }

    public Object getMarkRib(T from, T to) {
        return getMarks().get(new DirectRib(from, to));
    }

    public void setMarkNode(T node, Object oo) {
        getMarks().put(node, oo);

    }

    public void setMarkRib(T from, T to, Object oo) {
        getMarks().put(new DirectRib(from, to), oo);
    }


    public void addNode(T node) {
        List<T> list = ribs.get(node);
        if (list == null)
            ribs.put(node, new ArrayList<T>());
    }

    public void addRib(T from, T to) {
        List<T> list = ribs.get(from);
        if (list == null) {
            list = new ArrayList<T>(3);
            ribs.put(from, list);
        }
        // Only from becomes a node here; to is not registered unless it is added on its own.
        // Repeating a call stores a duplicate successor.
        list.add(to);

    }
}
