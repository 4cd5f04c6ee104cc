/*
 * Path finder: getPath returns a node list, getWeight a Number.
 */
package com.galsavex.wc.util.graph;

import java.util.List;

public interface PathSearch<T> {

    List<T> getPath(T from, T to);

    Number getWeight();

}
