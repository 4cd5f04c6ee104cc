/*
 * Base for object filters: subclasses supply the single-object test and a mask. The list version
 * runs that test over each element and returns the passing ones, in their original order, in a new
 * list.
 */
package com.galsavex.wc.graphicmodel.filter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class GraphicFilter implements Cloneable, Serializable{
    private static final long serialVersionUID = -2397366936770755600L;

    public abstract boolean filter(Object obj);

    public List filter(List objects) {
        List filtred = new ArrayList();
        for (Object object : objects)
            if (filter(object))
                filtred.add(object);

        return filtred;
    }

    public abstract List getFilterMask();
    
    public Object clone() throws CloneNotSupportedException{
        return super.clone();
    }
}
