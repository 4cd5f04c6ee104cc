package com.galsavex.wc.util.graph;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * метки на узлах и ребрах могу прочитать
 */
public interface GraphData<T> {

    @Nullable
     T getStartNode();

    List<T> nearNodes(T node);

    boolean isNode(T node);

    boolean isRib(T from, T to);

    Object getMarkNode(T node);

    //если ребра нет то будет return null;
    @Nullable
     Object getMarkRib(T from, T to);

    Iterator<T> allNodes();
}
