/*
 * Represents a segment between two endpoint vectors, min and max, and caches their difference as
 * the gradient. Setting either endpoint clears the cache, and getGrad rebuilds it as max − min on
 * next use. setGrad keeps min and recomputes max through calcDot at t = 1. equals and hashCode
 * ignore the order of the endpoints.
 */
package com.galsavex.wc.graphicmodel.math;

import com.galsavex.wc.graphicmodel.coordinate.Vector;

/**
 * Сегмент - участок прямой (оболочка Line )
 * 
 */
public class Segment extends Line {

    private Vector min;
    private Vector max;
    private Vector grad;

    Segment(Vector min, Vector max) {
        // Sizes are compared only when both endpoints are given, so either one may be null here.
        if (min != null && max != null
            && min.size() != max.size()) {
            throw new IllegalArgumentException("min.size()!=max.size() : "
                                               + min.size() + "!="
                                               + max.size());
        }

        this.min = min;
        this.max = max;
        grad = null;
    }

    public int size() {
        return min.size();
    }

    public Vector getDot() {
        return min;
    }

    public void setGrad(Vector grad) {
        // On the first call the given vector itself becomes grad, and later calls assign into it.
        // Either way, max is then rebuilt so the start stays put and the end moves.
        if (this.grad == null) {
            this.grad = grad;
        }
        else {
            this.grad.assign(grad);
        }
        calcDot(1, max);
    }

    public void setDot(Vector dot) {
        // The cached gradient is cleared because it was derived from the old min.
        grad = null;
        if (min == null) {
            min = dot.clone();
        }
        else {
            min.assign(dot);
        }
    }

    public Vector getMinDot() {
        return getDot();
    }

    public void setMinDot(Vector minDot) {
        setDot(minDot);
    }

    public Vector getMaxDot() {
        return max;
    }

    public void setMaxDot(Vector maxDot) {
        grad = null;
        if (max == null) {
            max = maxDot.clone();
        }
        else {
            max.assign(maxDot);
        }
    }

    public Vector getGrad() {
        if (grad == null) {
            grad = max.clone();
            grad.sub(max, min);
        }
        return grad;
    }

    /**
     * Gives a point along the segment's line: t = 0 yields min, t = 1 yields max and t = 0.5 the
     * midpoint.
     */
    public void calcDot(double t, Vector dot) {
        dot.mult(getGrad(), t);
        dot.sum(dot, min);
    }

    public Vector calcDot(double t) {
        Vector v = min.clone();
        calcDot(t, v);
        return v;
    }

    public Segment clone() {
        Segment ret = (Segment)super.clone();
        if (min != null) {
            ret.min = min.clone();
        }
        if (max != null) {
            ret.max = max.clone();
        }
        // grad is reset rather than carried over, so the clone rebuilds it from its own endpoints.
        ret.grad = null;
        return ret;
    }

    public boolean equals(Object x) {
        if (this == x) {
            return true;
        }
        if (x == null || getClass() != x.getClass()) {
            return false;
        }
        Segment o = (Segment)x;
        // Direction does not matter here: a segment from A to B equals one from B to A.
        return (o.min.equals(min) && o.max.equals(max)) ||
            (o.min.equals(max) && o.max.equals(min));
    }

    public int hashCode() {
        // The sum makes swapped endpoints hash alike, which matches equals.
        return min.hashCode()+max.hashCode();
    }

    public String toString() {
       final StringBuilder s = new StringBuilder(20);
       s.append('[');
       s.append(min).append(';');
       s.append(max).append(']');
       return s.toString();
    }
}
