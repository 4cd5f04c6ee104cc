/*
 * Directed edge value whose equality and hash depend on both endpoints in order, so (a,b) and
 * (b,a) are different keys. DirectedGraph uses it to key edge marks.
 */
package com.galsavex.wc.util.graph;

public class DirectRib extends Rib {

    public DirectRib(Object from, Object to) {
        super(from, to);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Rib direct = (Rib) o;

        if (!from.equals(direct.from)) return false;
        if (!to.equals(direct.to)) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = from.hashCode();
        result = 31 * result + to.hashCode();
        return result;
    }

}
