/*
 * ORDER BY items held as a List of order elements, with every List operation going to a private
 * backing list. The list constructor calls this() first so the part ID is set, then puts the
 * caller's raw list in place of the default one. clone copies each element deeply. toString
 * renders the items comma-separated without the ORDER BY keyword, and equals and hashCode use only
 * the list.
 */
package com.galsavex.wc.sqlmodel.partquerys;

import com.galsavex.wc.sqlmodel.elements.SQLOrderElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SQLOrder extends SQLPartQuery implements List<SQLOrderElement> {

    /**
     * Replaced by the list constructor. A null list is handled by clone, toString, equals and
     * hashCode, but the List operations below would throw on it.
     */
    private List<SQLOrderElement> sqlOrderElements = new ArrayList<SQLOrderElement>();

    public SQLOrder() {
        partID = idOrder;
    }

    /**
     * @param sqOrderElements List of <code>{@link SQLOrderElement}</code>
     */

    public SQLOrder(final List sqOrderElements) {
        // Sets partID before the default list is swapped for the caller's.
        this();
        // The raw list is stored as given, not copied, so the caller and this order share it, and
        // its contents are not checked when it is stored.
        this.sqlOrderElements = sqOrderElements;
    }

    private static final long serialVersionUID = -4036424846303849793L;

    @Override
    public Object clone() throws CloneNotSupportedException {

        // super.clone() would share the list, so a new list of cloned order elements is built,
        // leaving the copy independent of the original's items.
        final SQLOrder order = (SQLOrder) super.clone();
        if (sqlOrderElements != null) {
            final int s = sqlOrderElements.size();
            order.sqlOrderElements = new ArrayList<SQLOrderElement>(s);
            for (int i = 0; i < s; i++) {
                order.sqlOrderElements.add((SQLOrderElement) sqlOrderElements.get(i).clone());
            }
        }
        return order;
    }

    public String toString() {
        if (sqlOrderElements == null) {
            return " null ";
        }
        // Each item is written as a separator, a space, then the element, with a final space.
        // Items x and y give " x, y ", and an empty list gives " ".
        final StringBuffer sb = new StringBuffer();
        String strColon = "";
        for (int i = 0; i < sqlOrderElements.size(); i++) {
            sb.append(strColon).append(' ').append(sqlOrderElements.get(i).toString());
            strColon = ",";
        }
        sb.append(' ');
        return sb.toString();
    }

    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final SQLOrder order = (SQLOrder) obj;

        // Equality depends only on the order items, element by element and in order, so the same
        // items in a different order are not equal.
        if (sqlOrderElements != null ? !sqlOrderElements.equals(
                order.sqlOrderElements) : order.sqlOrderElements != null) {
            return false;
        }

        return true;
    }

    public int hashCode() {
        return (sqlOrderElements != null ? sqlOrderElements.hashCode() : 0);
    }

    /**
     * Indexes, bounds errors and iterator behavior here and in the following operations are those
     * of the backing list.
     */
    public void add(final int index, final SQLOrderElement element) {
        sqlOrderElements.add(index, element);
    }

    public boolean add(final SQLOrderElement element) {
        return sqlOrderElements.add(element);
    }

    public boolean addAll(final Collection<? extends SQLOrderElement> c) {
        return sqlOrderElements.addAll(c);
    }

    public boolean addAll(final int index, final Collection<? extends SQLOrderElement> c) {
        return sqlOrderElements.addAll(index, c);
    }

    public void clear() {
        sqlOrderElements.clear();
    }

    public boolean contains(final Object o) {
        return sqlOrderElements.contains(o);
    }

    public SQLOrderElement get(final int index) {
        return sqlOrderElements.get(index);
    }

    public int indexOf(final Object o) {
        return sqlOrderElements.indexOf(o);
    }

    public boolean isEmpty() {
        return sqlOrderElements.isEmpty();
    }

    public int lastIndexOf(final Object o) {
        return sqlOrderElements.lastIndexOf(o);
    }

    public SQLOrderElement remove(final int index) {
        return sqlOrderElements.remove(index);
    }

    public boolean remove(final Object o) {
        return sqlOrderElements.remove(o);
    }

    public SQLOrderElement set(final int index, final SQLOrderElement element) {
        return sqlOrderElements.set(index, element);
    }

    public int size() {
        return sqlOrderElements.size();
    }

    public Object[] toArray() {
        return sqlOrderElements.toArray();
    }

    public <T> T[] toArray(final T[] a) {
        return sqlOrderElements.toArray(a);
    }

    public Iterator<SQLOrderElement> iterator() {
        return sqlOrderElements.iterator();
    }

    public ListIterator<SQLOrderElement> listIterator() {
        return sqlOrderElements.listIterator();
    }

    public ListIterator<SQLOrderElement> listIterator(final int index) {
        return sqlOrderElements.listIterator(index);
    }

    public List<SQLOrderElement> subList(final int fromIndex, final int toIndex) {
        // The returned view is backed by the order list, so changes made through it appear in this
        // order.
        return sqlOrderElements.subList(fromIndex, toIndex);
    }

    public boolean containsAll(final Collection<?> c) {
        return sqlOrderElements.containsAll(c);
    }

    public boolean removeAll(final Collection<?> c) {
        return sqlOrderElements.removeAll(c);
    }

    public boolean retainAll(final Collection<?> c) {
        return sqlOrderElements.retainAll(c);
    }
}
