/*
 * Hands out one shared instance whose filter rejects any object whose class is filterClass or a
 * supertype of it, and keeps all others. getInstance rewrites the static filterClass for every
 * holder of that instance, and clone returns the same instance.
 */
package com.galsavex.wc.graphicmodel.filter;

import java.util.List;

public class GFFilter extends GraphicFilter {
    private static final long serialVersionUID = -686006338276497240L;

    private static GFFilter filter = new GFFilter();

    private static Class filterClass;

    public static GFFilter getInstance(Class filterClass) {
        GFFilter.filterClass = filterClass;
        return filter;
    }

    private GFFilter() {
    }

    public boolean filter(Object o) {
        return !o.getClass().isAssignableFrom(filterClass);
    }

    @Override
    public List getFilterMask() {
        throw new UnsupportedOperationException("Method filter() not yet implemented.");
    }

    @Override
    public Object clone() {
        return this;
    }
}
