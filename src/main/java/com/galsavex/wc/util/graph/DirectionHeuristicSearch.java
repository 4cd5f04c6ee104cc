/*
 * Finds a least-weight path between two nodes of a GraphData with Dijkstra's method. A node is
 * settled when it is first chosen. Each round scans every edge from settled nodes to unsettled
 * ones and settles the target with the smallest total weight. An edge mark that implements Weight
 * gives that edge's cost; any other mark, or none, counts as 1. The search state lives in instance
 * fields, so getWeight reports the path from the latest successful getPath, and two searches on
 * one instance at once would share that state.
 */
package com.galsavex.wc.util.graph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DirectionHeuristicSearch<T> implements PathSearch<T> {

    private GraphData<T> graph;
    private Set<T> markedNodes = new HashSet<T>();
    /**
     * Settled nodes that may still have unsettled successors, each stored with its total weight
     * and predecessor.
     */
    private Map<T, CurrentNode<T>> current = new HashMap<T, CurrentNode<T>>();
    private Double weight=null;


    public DirectionHeuristicSearch(GraphData<T> graph) {
        this.graph = graph;
    }

    @Nullable
    public List<T> getPath(T from, T to) {
        if (!graph.isNode(from)) return null;
        if (!graph.isNode(to)) return null;
        markedNodes.clear();
        current.clear();

        // A path from a node to itself is just that node, and its weight is zero.
        if(from.equals(to)) {
            this.weight=0.0;
            final List<T> list=new ArrayList<T>(2);
            list.add(from);
            return list;            
        }
        setSelectNode(new CurrentNode<T>(from));
        CurrentNode<T> selectNode;

        while (true) {

            // выбираем узел с минимальным весом. вес считается как сумма весов ребер от начального узла
            double ms = Double.MAX_VALUE;
            T selectTarget = null;
            CurrentNode<T> selectCur = null;

            for (Iterator<Map.Entry<T, CurrentNode<T>>> iterator = current.entrySet().iterator(); iterator.hasNext();) {

                final CurrentNode<T> curEntry = iterator.next().getValue();
                final List<T> list = graph.nearNodes(curEntry.getNode());
                int unmarkedCount = 0;

                for (T target : list) {
                    if (markedNodes.contains(target)) continue;
                    unmarkedCount++;
                    final Object md = graph.getMarkRib(curEntry.getNode(), target);
                    final double newLength;
                    double pathLengh = curEntry.getWeight();
                    // The results are shortest only for non-negative weights, because a settled
                    // node is never revisited.
                    if (md instanceof Weight) {
                        newLength = pathLengh + ((Weight)md).getWeight().doubleValue();
                    } else {
                        newLength = pathLengh + 1;
                    }
                    // у нас минимальная длина а не минимальный вес
                    double weight = newLength;

                    // The strict comparison keeps the first candidate found on a tie, and that
                    // depends on HashMap order. Infinite or NaN totals are never chosen, so those
                    // edges act as missing.
                    if (ms > weight) {
                        ms = weight;
                        selectTarget = target;
                        selectCur = curEntry;
                    }
                }

                // A node whose successors are all settled can never offer a candidate again, since
                // nodes are never unmarked during a search.
                if (unmarkedCount == 0)
                    iterator.remove();

            }
            if (selectCur == null) return null; // путь не существует

            // Example: with A→B of weight 5, A→C with no Weight mark and C→B of weight 1, round
            // one settles C at 1 and round two settles B at 2 through C, giving the path A, C, B.
            selectNode = new CurrentNode<T>(selectTarget, selectCur, ms);
            setSelectNode(selectNode);

            if (selectNode.getNode().equals(to))
                break;
        }
        // weight changes only when a path is found, so a failed search leaves the earlier value in
        // place.
        this.weight=selectNode.getWeight();
        final List<T> path = new LinkedList<T>();
        { // формируем путь по цепочке предыдущих узлов
            // Walking the prev links back from the target and inserting each at the front gives
            // the path in forward order, with both ends included.
            for (CurrentNode<T> cur = selectNode; cur != null; cur = cur.getPrev()) {
                path.add(0, cur.getNode());
            }
        }

        return path;
    }

    private void setSelectNode(CurrentNode<T> node) {
        current.put(node.getNode(), node);
        markedNodes.add(node.getNode());
    }

    public Number getWeight() {
        return weight.doubleValue();
    }


    private static class CurrentNode<T> {
        @NotNull
        private T node;
        @Nullable
        private CurrentNode<T> prev;
        private double weight;

        public CurrentNode(T node) {
            this.node = node;
            this.weight = 0;
            this.prev = null;
        }

        public CurrentNode(T node, CurrentNode<T> prev, double weight) {
            this.node = node;
            this.prev = prev;
            this.weight = weight;
        }

        @NotNull
        public T getNode() {
            return node;
        }

        @Nullable
        public CurrentNode<T> getPrev() {
            return prev;
        }

        public double getWeight() {
            return weight;
        }

        public String toString() {
            return node.toString();
        }

    }
}
