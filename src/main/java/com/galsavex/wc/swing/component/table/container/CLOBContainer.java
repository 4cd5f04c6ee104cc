/*
 * Holds a plain text value for a table cell, with a fixed color of (0,153,153) available through
 * getLinkColor. As a Comparator it orders two containers by their text.
 */
package com.galsavex.wc.swing.component.table.container;

import java.awt.Color;
import java.util.Comparator;

/**
 * Контейнер для хранения текстовых данных которые выводятся строкой в таблице
 */
@SuppressWarnings("rawtypes")
public class CLOBContainer implements Comparator{

    private String data;
    private Color linkColor = new Color(0,153,153);


    public CLOBContainer(String data)
    {
        this.data = data;
    }

    public Color getLinkColor()
    {
        return linkColor ;
    }

    public String getData()
    {
        return this.data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

    public int compare(Object obj1, Object obj2)
    {
        // Both arguments are cast, and the instance this is called on is ignored, so any
        // CLOBContainer can serve as the comparator; a non-CLOBContainer argument throws
        // ClassCastException and null data throws NullPointerException.
        CLOBContainer thisData = (CLOBContainer)obj1;
        CLOBContainer otherData = (CLOBContainer)obj2;
        return thisData.getData().compareTo(otherData.getData());
    }
}
