/*
 * Shared base for clauses that hold a flat, ordered list of SQL elements. It is itself a List, and
 * every List operation goes to the private backing list. Subclasses set partID in their
 * constructors and add a keyword in front of the text this class renders. clone, toString, equals
 * and hashCode all read the same backing list, which callers can replace through the list
 * constructor.
 */
package com.galsavex.wc.sqlmodel.partquerys;

import com.galsavex.wc.sqlmodel.elements.SQLElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.jetbrains.annotations.NotNull;

public abstract class SQLFromAndGroup extends SQLPartQuery implements List<SQLElement> {

    private static final long serialVersionUID = 3152262608750659629L;

    protected SQLFromAndGroup() {
        // empty
    }

    /**
     * @param elements list of <code>{@link SQLElement}</code>
     */

    protected SQLFromAndGroup(final List<SQLElement> elements) {
        // The given list is stored by reference, not copied, so the caller and this clause share
        // it. A null list is handled by clone, toString, equals and hashCode, but the List
        // operations below would throw on it.
        this.elements = elements;
    }

    /**
     * Field initializers run before any constructor body, so the list constructor overwrites this
     * fresh ArrayList rather than being overwritten by it.
     */
    private List<SQLElement> elements = new ArrayList<SQLElement>();

    @Override
    public Object clone() throws CloneNotSupportedException {

        // super.clone() is shallow and would share the backing list, so a new list of cloned
        // elements is built and edits to the copy leave the original unchanged.
        final SQLFromAndGroup elem = (SQLFromAndGroup) super.clone();
        if (elements != null) {
            final int s = elements.size();
            elem.elements = new ArrayList<SQLElement>(s);
            for (int i = 0; i < s; i++) {
                elem.elements.add(elements.get(i).clone());
            }
        }
        return elem;
    }

    public String toString() {

        if (elements == null) {
            return " null ";
        }

        // Each item is written as a separator, a space, then the element. For elements a and b
        // this gives " a, b ", an empty list gives " ", and SQLFrom turns the first into "FROM  a,
        // b ".
        final StringBuffer sb = new StringBuffer();
        String strColon = "";
        for (int i = 0; i < elements.size(); i++) {
            sb.append(strColon).append(' ');
            final SQLElement e = elements.get(i);
            sb.append(e.toString());
            strColon = ",";
        }
        sb.append(' ');
        return sb.toString();
    }

    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        // The exact-class check keeps a FROM and a GROUP BY with the same elements from being
        // equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final SQLFromAndGroup that = (SQLFromAndGroup) obj;

        // List equality is element by element and depends on order, so the same elements in a
        // different order are not equal.
        if (elements != null ? !elements.equals(that.elements) : that.elements != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        // Built only from the list, which matches equals, because equals compares nothing else
        // once the classes match.
        return (elements != null ? elements.hashCode() : 0);
    }

    /**
     * @param element add element to list
     */
    public boolean add(@NotNull final SQLElement element) {
        // Indexes, bounds errors and iterator behavior here and in the following operations are
        // those of the backing list.
        return elements.add(element);
    }

    public boolean addAll(final Collection<? extends SQLElement> sqlElements) {
        return elements.addAll(sqlElements);
    }

    public void add(final int i, @NotNull final SQLElement element) {
        elements.add(i, element);
    }

    public boolean addAll(final int i, final Collection<? extends SQLElement> sqlElements) {
        return elements.addAll(i, sqlElements);
    }

    public SQLElement set(final int index, final SQLElement element) {
        return elements.set(index, element);
    }

    public boolean containsAll(final Collection<?> c) {
        return elements.containsAll(c);
    }

    public boolean removeAll(final Collection<?> c) {
        return elements.removeAll(c);
    }

    public boolean retainAll(final Collection<?> c) {
        return elements.retainAll(c);
    }

    public void clear() {
        elements.clear();
    }

    public boolean contains(final Object o) {
        return elements.contains(o);
    }

    public SQLElement get(final int index) {
        return elements.get(index);
    }

    public int indexOf(final Object o) {
        return elements.indexOf(o);
    }

    public boolean isEmpty() {
        return elements.isEmpty();
    }

    public int lastIndexOf(final Object o) {
        return elements.lastIndexOf(o);
    }

    public SQLElement remove(final int index) {
        return elements.remove(index);
    }


    public boolean remove(final Object e) {
        return elements.remove(e);
    }

    public int size() {
        return elements.size();
    }

    public Object[] toArray() {
        return elements.toArray();
    }

    public <T> T[] toArray(final T[] ts) {
        return elements.toArray(ts);
    }

    public Iterator<SQLElement> iterator() {
        return elements.iterator();
    }

    public ListIterator<SQLElement> listIterator() {
        return elements.listIterator();
    }

    public ListIterator<SQLElement> listIterator(final int index) {
        return elements.listIterator(index);
    }

    public List<SQLElement> subList(final int fromIndex, final int toIndex) {
        // The returned view is backed by the element list, so changes made through it appear in
        // this clause.
        return elements.subList(fromIndex, toIndex);
    }
}
