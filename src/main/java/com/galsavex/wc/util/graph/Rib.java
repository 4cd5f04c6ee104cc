/*
 * Holds an undirected edge between two endpoint objects. Equality ignores endpoint order, and the
 * hash code agrees with it, so hash-based sets keep only one of (a,b) and (b,a).
 */
package com.galsavex.wc.util.graph;

/**
 * Ребро графа без направления: ребра (a,b) и (b,a) равны. Направленное ребро - {@link DirectRib}.
 */
public class Rib {
    protected final Object from;
    protected final Object to;

    public Rib(Object from, Object to) {
        this.from = from;
        this.to = to;
    }

    public Object getFrom() {
        return from;
    }

    public Object getTo() {
        return to;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means a Rib never equals an instance of a subclass such as
        // DirectRib, even with the same endpoints.
        if (o == null || getClass() != o.getClass()) return false;
        final Rib rib = (Rib) o;
        // True when the endpoints match in either order; for example, (1,2) equals (2,1).
        return from.equals(rib.from) && to.equals(rib.to) || from.equals(rib.to) && to.equals(rib.from);
    }

    public int hashCode() {
        // Symmetric, so that it agrees with the order-free equals.
        return from.hashCode() + to.hashCode();
    }

    public String toString() {
        return "(" + from + ", " + to + ")";
    }
}
