/*
 * Contract shared by single-field conditions and groups. The factory keys them by name and labels
 * their editors with the title, and groups read their children's getTable and getElement.
 * AbstractGroupFilter.getGroupElement joins the top-level elements.
 */
package com.galsavex.wc.swing.filter;

import com.galsavex.wc.metamodel.MetaException;
import com.galsavex.wc.metamodel.valueobject.TableValue;
import com.galsavex.wc.sqlmodel.elements.SQLElement;

import javax.swing.JComponent;

/**
 * One condition of a table filter, by its name: the editor the user fills (null for a group) and
 * the SQL condition made of what was entered (null while nothing was), on the rows of getTable.
 */
public abstract class FilterComponent {

    /**
     * The key under which FilterComponentFactory registers and looks up the condition; title is
     * only the label text.
     */
    private final String name;
    private final String title;

    protected FilterComponent(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The editor, or null when the condition is made of others.
     */
    public abstract JComponent getComponent();

    /**
     * The table whose rows the condition is on.
     */
    public abstract TableValue getTable() throws MetaException;

    /**
     * The condition, or null when nothing was entered.
     */
    public abstract SQLElement getElement() throws MetaException;
}
