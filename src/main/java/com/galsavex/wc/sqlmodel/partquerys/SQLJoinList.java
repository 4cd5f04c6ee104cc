/*
 * Ordered list of joins that is itself a List. Every List operation goes to a private ArrayList.
 * The copy constructor and addList append another list's joins by reference. clone instead gives
 * each join its own copy. toString joins the rendered joins with commas, and equals and hashCode
 * look only at the list.
 */
package com.galsavex.wc.sqlmodel.partquerys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SQLJoinList extends SQLPartQuery implements List<SQLJoin> {

    private List<SQLJoin> elements = new ArrayList<SQLJoin>();

    private static final long serialVersionUID = 2327517661596923192L;

    /**
     * default constructor
     */

    public SQLJoinList() {
        partID = idJoinList;
    }

    /**
     * copy constructor
     *
     * @param list copy it
     */

    public SQLJoinList(final SQLJoinList list) {
        // this() sets the part ID first. Then the other list's SQLJoin objects are added as shared
        // references, not copies, and a null argument leaves this list empty.
        this();
        if (list != null) {
            this.elements.addAll(list.elements);
        }
    }

    /**
     * addList adds the given {@link SQLJoinList} to this.
     *
     * @param list add to this
     */

    public void addList(final SQLJoinList list) {
        // Appends in order and shares the same SQLJoin objects. A null list is ignored.
        if (list != null) {
            this.elements.addAll(list.elements);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {

        // super.clone() would share the backing list, so a new list of cloned joins is built and
        // edits to the copy leave the original unchanged.
        final SQLJoinList list = (SQLJoinList) super.clone();
        if (elements != null) {
            final int s = elements.size();
            list.elements = new ArrayList<SQLJoin>(s);
            for (int i = 0; i < s; i++) {
                list.elements.add((SQLJoin) elements.get(i).clone());
            }
        }

        return list;
    }

    public String toString() {

        if (elements != null) {
            // The capacity is a guess of 45 characters per join. The builder still grows if the
            // text is longer.
            final StringBuilder sb = new StringBuilder(elements.size() * 45);
            String strColon = "";
            // Joins are separated by a bare comma with no space. For joins rendering "a JOIN b ON
            // c" and "d JOIN e ON  f" the result is "a JOIN b ON  c,d JOIN e ON  f", and an empty
            // list gives "".
            for (int i = 0; i < elements.size(); i++) {
                final SQLJoin join = (elements.get(i));
                sb.append(strColon).append(join.toString());
                strColon = ",";
            }
            return sb.toString();
        } else {
            return "null";
        }
    }

    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final SQLJoinList that = (SQLJoinList) obj;

        // Once the classes match, equality depends only on the lists, element by element and in
        // order.
        return !(elements != null ? !elements.equals(that.elements) : that.elements != null);

    }

    public int hashCode() {

        int result;
        result = (elements != null ? elements.hashCode() : 0);
        return result;
    }

    /**
     * Indexes, bounds errors and iterator behavior here and in the following operations are those
     * of the backing list.
     */
    public void add(final int index, final SQLJoin element) {
        elements.add(index, element);
    }

    public boolean add(final SQLJoin o) {
        return elements.add(o);
    }

    public boolean addAll(final Collection<? extends SQLJoin> c) {
        return elements.addAll(c);
    }

    public boolean addAll(final int index, final Collection<? extends SQLJoin> c) {
        return elements.addAll(index, c);
    }

    public void clear() {
        elements.clear();
    }

    public boolean contains(final Object o) {
        return elements.contains(o);
    }

    public SQLJoin get(final int index) {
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

    public SQLJoin remove(final int index) {
        return elements.remove(index);
    }

    public boolean remove(final Object o) {
        return elements.remove(o);
    }

    public SQLJoin set(final int index, final SQLJoin element) {
        return elements.set(index, element);
    }

    public int size() {
        return elements.size();
    }

    public Object[] toArray() {
        return elements.toArray();
    }

    public <T> T[] toArray(final T[] a) {
        return elements.toArray(a);
    }

    public Iterator<SQLJoin> iterator() {
        return elements.iterator();
    }

    public ListIterator<SQLJoin> listIterator() {
        return elements.listIterator();
    }

    public ListIterator<SQLJoin> listIterator(final int index) {
        return elements.listIterator(index);
    }

    public List<SQLJoin> subList(final int fromIndex, final int toIndex) {
        // The returned view is backed by the join list, so changes made through it appear in this
        // list.
        return elements.subList(fromIndex, toIndex);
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
}
