/*
 * Wraps an ID value of any type for a table cell, with a fixed gray color.
 */
package com.galsavex.wc.swing.component.table.container;

import java.awt.Color;
import java.util.Comparator;

/**
 * Служит для хранения значений ID
 */

@SuppressWarnings("rawtypes")
public class IdContainer implements Comparator{

    private Object value;
    private Color idColor = Color.gray;

    public IdContainer(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return this.value;
    }

    public Color getIdColor()
    {
        return idColor;
    }

    public int compare(Object obj1, Object obj2)
    {
        IdContainer thisData = (IdContainer)obj1;
        IdContainer otherData = (IdContainer)obj2;
        // The first value is cast to Comparable, so both values must be mutually comparable, for
        // example two Integers; mixed types throw ClassCastException.
        return ((Comparable)thisData.getValue()).compareTo(otherData.getValue());
    }
}
