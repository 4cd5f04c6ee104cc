/*
 * Holds a link target for a table cell: null, a String, or a metamodel object, plus an integer
 * type code and a fixed blue color. getLinkName turns the target into display text, and compare
 * orders containers by that text.
 */
package com.galsavex.wc.swing.component.table.container;

import com.galsavex.wc.metamodel.valueobject.MetaObject;
import com.galsavex.wc.metamodel.valueobject.TableFieldValue;

import java.awt.Color;
import java.util.Comparator;

/**
 * Контейнер используемый для хранения и отображения ссылок
 */
@SuppressWarnings("rawtypes")
public class LinkContainer implements Comparator{

    private Object link;
    private int type;
    private Color linkColor = Color.blue;


    public LinkContainer(Object link, int type)
    {
        this.link = link;
        this.type = type;
    }

    public Color getLinkColor()
    {
        return linkColor ;
    }

    public Object getLink()
    {
        return this.link;
    }

    public int getType()
    {
        return this.type;
    }


    /**
     * Builds the display text by the link's runtime type: null gives "", a String is returned as
     * it is, a TableFieldValue gives "TABLE.COLUMN" (for example "ORDERS.ID") or only the column
     * name when it has no table, and anything else is cast to MetaObject for its name.
     */
    public Object getLinkName()
    {
        if (link == null)
        {
            return "";
        }
        else if (link instanceof String)
        {
            return link;
        }
        else if (link instanceof TableFieldValue)
        {
            // The TableFieldValue is cast to MetaObject here as well, so it must be both types.
            String colName = ((MetaObject)link).getName();
            MetaObject table = ((TableFieldValue)link).getTable();
            if (table != null)
            {
                colName = table.getName()+'.'+colName;
            }
            return colName;
        }
        else
        {
            return ((MetaObject)link).getName();
        }
    }

    public int compare(Object obj1, Object obj2)
    {
        LinkContainer thisLink = (LinkContainer)obj1;
        LinkContainer otherLink = (LinkContainer)obj2;
        // Names are compared as Comparable, so the order is by string; a link that is not a String
        // or MetaObject fails earlier, in getLinkName, with ClassCastException.
        return ((Comparable)thisLink.getLinkName()).compareTo((Comparable)otherLink.getLinkName());
    }
}
