/*
 * Column list of a SELECT with a DISTINCT flag. It is Iterable but offers only some List-style
 * methods, each going to a private ArrayList. The list constructor copies the given element
 * references into the list it already has. set swaps the whole contents for one element. clone,
 * equals and hashCode cover both the elements and the flag, and toString prints neither SELECT nor
 * any other keyword except DISTINCT.
 */
package com.galsavex.wc.sqlmodel.partquerys;

import com.galsavex.wc.sqlmodel.elements.SQLElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SQLSelectList extends SQLPartQuery implements Iterable<SQLElement> {

    private static final long serialVersionUID = -9115108724337492657L;

    /**
     * Kept as an ArrayList so clone can use ArrayList.clone().
     */
    private ArrayList<SQLElement> sqlSelectElements = new ArrayList<SQLElement>();

    /**
     * False by default. It affects rendering, equality and hashing.
     */
    private boolean distinct;

    public SQLSelectList() {
        partID = idSelectList;
    }

    /**
     * @param sqSelectElements List of <code>{@link SQLElement}</code>
     */

    public SQLSelectList(final List<SQLElement> sqSelectElements) {
        this();
        // Copies the element references into the default list, so later changes to the caller's
        // list do not affect this one.
        sqlSelectElements.addAll(sqSelectElements);
    }

    /**
     * Append the specified element to the end of this list. The same element may be added more than once.
     */

    public void add(final SQLElement element) {
        // Recreates the list with room for one element if it is null, so the add still succeeds.
        if (sqlSelectElements == null) {
            sqlSelectElements = new ArrayList<SQLElement>(1);
        }
        sqlSelectElements.add(element);
    }

    /**
     * Returns the live list untyped, so changes made through it change this select list.
     */
    public List getSqlSelectElements() {
        return sqlSelectElements;
    }

    public Iterator<SQLElement> iterator() {
        return sqlSelectElements.iterator();
    }

    public void add(final int index, final SQLElement element) {
        sqlSelectElements.add(index, element);
    }

    /**
     * The raw Collection is not type-checked, so anything added here is later read back as
     * SQLElement.
     */
    public boolean addAll(final Collection collection) {
        return sqlSelectElements.addAll(collection);
    }

    public boolean contains(final SQLElement sqlElement) {
        return sqlSelectElements.contains(sqlElement);
    }

    public SQLElement get(final int i) {
        return sqlSelectElements.get(i);
    }

    public int size() {
        return sqlSelectElements.size();
    }

    public void clear() {
        sqlSelectElements.clear();
    }

    /**
     * Returns the removed element as Object, not as SQLElement.
     */
    public Object remove(final int i) {
        return sqlSelectElements.remove(i);
    }

    public boolean isEmpty() {
        return sqlSelectElements.isEmpty();
    }


    /**
     * Replaces the select elements in this list with the specified element. If the list does not exist yet,
     * it is created, otherwise all its elements are cleared; then the element is added.
     */

    public void set(final SQLElement element) {
        if (sqlSelectElements == null) {
            sqlSelectElements = new ArrayList<SQLElement>(1);
        } else {
            sqlSelectElements.clear();
        }
        sqlSelectElements.add(element);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object clone() throws CloneNotSupportedException {

        // super.clone() copies the distinct flag but shares the list. ArrayList.clone() gives a
        // new list of the same size, and each slot is then overwritten with a clone of the
        // original element, so positions are kept.
        final SQLSelectList elem = (SQLSelectList) super.clone();
        if (sqlSelectElements != null) {
            final int s = sqlSelectElements.size();
            elem.sqlSelectElements = (ArrayList<SQLElement>) sqlSelectElements.clone();
            for (int i = 0; i < s; i++) {
                elem.sqlSelectElements.set(i, sqlSelectElements.get(i).clone());
            }
        }

        return elem;
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {

        final StringBuilder sb = new StringBuilder();
        // With DISTINCT set and elements a and b the output is "DISTINCT  a, b": a space before
        // each element and no trailing space. An empty list gives "".
        if (isDistinct()) {
            sb.append("DISTINCT ");
        }
        String strColon = "";
        for (int i = 0; i < sqlSelectElements.size(); i++) {
            sb.append(strColon).append(' ');
            sb.append(sqlSelectElements.get(i).toString());
            strColon = ",";
        }
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final SQLSelectList that = (SQLSelectList) obj;

        // The cheap flag check runs before the list comparison, which is element by element and
        // depends on order.
        if (isDistinct() != that.isDistinct()) {
            return false;
        }

        return !(sqlSelectElements != null ? !sqlSelectElements.equals(
                that.sqlSelectElements) : that.sqlSelectElements != null);
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        int result;
        result = (sqlSelectElements != null ? sqlSelectElements.hashCode() : 0);
        // The list hash is multiplied by 29 and 1 is added when DISTINCT is set. An empty list has
        // hash 1, so with DISTINCT it gives 30, and without it 29.
        result = 29 * result + (isDistinct() ? 1 : 0);
        return result;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public void setDistinct(final boolean distinct) {
        this.distinct = distinct;
    }
}
