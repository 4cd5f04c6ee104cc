package com.galsavex.wc.sqlmodel.querys;

import com.galsavex.wc.sqlmodel.SQLQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Список SELECT'ов ({@link SQLUnionSelect}), объединённых конструкциями UNION [ALL], EXCEPT (MINUS), INTERSECT.
 */

public class SQLUnion extends SQLAbstractSelect implements List<SQLUnionSelect> {
    /**
     * Every List method delegates to this ArrayList, so iterators, listIterator and subList are
     * views of it, and changes made through them change this union. Elements keep statement order,
     * and toString prints them in that order.
     */
    private List<SQLUnionSelect> sqlUnionSelect = new ArrayList<SQLUnionSelect>();

    private static final long serialVersionUID = -8000195600449725246L;
    
    /**
     * Default constructor
     */
    public SQLUnion()
    {
        // QueryID is set after super(), so it replaces whatever the base constructor left. 1 marks
        // a UNION query.
        super();

        // идентификатор запроса UNION
        QueryID = 1;
    }

    /**
     * Создает клон текущего SQL UNION
     * @return cloned SQL UNION
     */
    public SQLUnion clone() throws CloneNotSupportedException
    {
        // super.clone copies the list by reference, so the list is replaced below. Without that,
        // the clone and the original would share and mutate one list.
        final SQLUnion ret = (SQLUnion)super.clone();

        if(sqlUnionSelect != null){
            final int size = sqlUnionSelect.size();

            ret.sqlUnionSelect = new ArrayList<SQLUnionSelect>(size);

            // Each element is cloned as well, so editing a SELECT in the clone leaves the original
            // unchanged.
            for(int i = 0; i < size; i++)
                ret.sqlUnionSelect.add((SQLUnionSelect)this.sqlUnionSelect.get(i).clone());
        }         

        return ret;
    }

    /**
     * Returns the string representation of this SQLUnion.
     * @return  a String representation of this SQLUnion.
     */
    public String toString()
    {
        // Each element prints on its own line, and its UNION/EXCEPT/INTERSECT keyword comes from
        // the element itself. The result ends with a newline, and an empty union gives an empty
        // string.
        StringBuffer param = new StringBuffer();
        for(int i=0; i<sqlUnionSelect.size(); i++){
            param.append(sqlUnionSelect.get(i).toString());
            param.append("\n");
        }
        return param.toString();
    }

    /**
     * Compares this SQLUnion to another object.  If the object is a SQLUnion, this function will perform a detailed
     * comparison; otherwise, it will return false. A detailed comparison of the two
     * SQLUnions will return true if all sub compound parts are equal (or all are <code>null</code>).
     *
     * @param other The object to compare this SQLUnion against.
     *
     * @return true if the specified object is an SQLUnion and sub compound
     *         parts are all logically equal; false otherwise.
     */
    public boolean equals(Object other)
    {
        if (this == other)
        {
            return true;
        }

        // This is an exact class match, not instanceof, so a subclass instance never equals a
        // plain SQLUnion.
        if (other == null || getClass() != other.getClass())
        {
            return false;
        }

        SQLUnion union = (SQLUnion)other;

        // Only the element list is compared, position by position. SQLQuery state such as QueryID
        // is not part of equality, and the same selects in another order make a different union.
        if (sqlUnionSelect != null ? !sqlUnionSelect.equals(union.sqlUnionSelect) : union.sqlUnionSelect != null)
        {
            return false;
        }

        return true;
    }

    public int hashCode()
    {
        // The hash uses the same list as equals, so equal unions hash alike. ArrayList's hash
        // depends on element order.
        return (sqlUnionSelect != null) ? sqlUnionSelect.hashCode() : 0;
    }

    /**
     * @param idx See {@link List#add(int, Object)}
     * @param sqlUnionSelect See {@link List#add(int, Object)}
     */
    public void add(int idx, SQLUnionSelect sqlUnionSelect) {
        // Delegated methods follow java.util.List rules. For example, an index outside 0..size()
        // throws IndexOutOfBoundsException.
        this.sqlUnionSelect.add(idx, sqlUnionSelect);
    }

    /**
     * @param sqlUnionSelect See {@link List#add(Object)}
     * @return @see {@link List#add(Object)}
     */
    public boolean add(SQLUnionSelect sqlUnionSelect) {
        return this.sqlUnionSelect.add(sqlUnionSelect);
    }

    /**
     * @param sqlUnionSelect See {@link List#addAll(java.util.Collection)}
     * @return See {@link List#addAll(java.util.Collection)}
     */
    public boolean addAll(Collection<? extends SQLUnionSelect> sqlUnionSelect) {
        return this.sqlUnionSelect.addAll(sqlUnionSelect);
    }

    /**
     * @param idx See {@link List#addAll(int, java.util.Collection)}
     * @param sqlUnionSelect See {@link List#addAll(int, java.util.Collection)}
     * @return See {@link List#addAll(int, java.util.Collection)}
     */
    public boolean addAll(int idx, Collection<? extends SQLUnionSelect> sqlUnionSelect) {
        return this.sqlUnionSelect.addAll(idx, sqlUnionSelect);
    }

    /**
     * See {@link List#clear()}
     */
    public void clear() {
        this.sqlUnionSelect.clear();
    }

    /**
     * @param sqlUnionSelect See {@link List#contains(java.lang.Object)}
     * @return See {@link List#contains(java.lang.Object)}
     */
    public boolean contains(Object sqlUnionSelect) {
        return this.sqlUnionSelect.contains(sqlUnionSelect);
    }

    /**
     * @param idx See {@link List#get(int)}
     * @return See {@link List#get(int)}
     */
    public SQLUnionSelect get(int idx) {
        return this.sqlUnionSelect.get(idx);
    }

    /**
     * @param sqlUnionSelect See {@link List#indexOf(Object)}
     * @return See {@link List#indexOf(Object)}
     */
    public int indexOf(Object sqlUnionSelect) {
        return this.sqlUnionSelect.indexOf(sqlUnionSelect);
    }

    /**
     * See {@link List#isEmpty()}
     * @return See {@link List#isEmpty()}
     */
    public boolean isEmpty() {
        return this.sqlUnionSelect.isEmpty();
    }

    /**
     * @param sqlUnionSelect See {@link List#lastIndexOf(Object)}
     * @return See {@link List#lastIndexOf(Object)}
     */
    public int lastIndexOf(Object sqlUnionSelect) {
        return this.sqlUnionSelect.lastIndexOf(sqlUnionSelect);
    }

    /**
     * @param idx See {@link List#remove(int)}
     * @return See {@link List#remove(int)}
     */
    public SQLUnionSelect remove(int idx) {
        return this.sqlUnionSelect.remove(idx);
    }

    /**
     * @param o See {@link List#remove(Object)}
     * @return See {@link List#remove(Object)}
     */
    public boolean remove(Object o) {
        return this.sqlUnionSelect.remove(o);
    }

    /**
     * @param idx See {@link List#set(int, Object)}
     * @param sqlUnionSelect See {@link List#set(int, Object)}
     * @return See {@link List#set(int, Object)}
     */
    public SQLUnionSelect set(int idx, SQLUnionSelect sqlUnionSelect) {
        return this.sqlUnionSelect.set(idx, sqlUnionSelect);
    }

    /**
     * See {@link List#size()}
     * @return See {@link List#size()}
     */
    public int size() {
        return this.sqlUnionSelect.size();
    }

    /**
     * See {@link List#toArray()}
     * @return See {@link List#toArray()}
     */
    public Object[] toArray() {
        return this.sqlUnionSelect.toArray();
    }

    /**
     * See {@link List#toArray(T[])}
     * @param o See {@link List#toArray(T[])}
     * @param <T> See {@link List#toArray(T[])}
     * @return See {@link List#toArray(T[])}
     */
    public <T> T[] toArray(T[] o) {
        return this.sqlUnionSelect.toArray(o);
    }

    /**
     * See {@link List#iterator()}
     * @return See {@link List#iterator()}
     */
    public Iterator<SQLUnionSelect> iterator() {
        return this.sqlUnionSelect.iterator();
    }

    /**
     * See {@link List#listIterator()}
     * @return See {@link List#listIterator()}
     */
    public ListIterator<SQLUnionSelect> listIterator() {
        return this.sqlUnionSelect.listIterator();
    }

    /**
     * See {@link List#listIterator(int)}
     * @param idx See {@link List#listIterator(int)}
     * @return See {@link List#listIterator(int)}
     */
    public ListIterator<SQLUnionSelect> listIterator(int idx) {
        return this.sqlUnionSelect.listIterator(idx);
    }

    /**
     * See {@link List#subList(int, int)}
     * @param fromIdx See {@link List#subList(int, int)}
     * @param toIdx See {@link List#subList(int, int)}
     * @return See {@link List#subList(int, int)}
     */
    public List<SQLUnionSelect> subList(int fromIdx, int toIdx) {
        return this.sqlUnionSelect.subList(fromIdx, toIdx);
    }
    
    /**
     * @param o See {@link List#containsAll(java.util.Collection)}
     * @return See {@link List#containsAll(java.util.Collection)}
     */
    public boolean containsAll(Collection<?> o) {
        return this.sqlUnionSelect.containsAll(o);
    }
    /**
     * @param o See {@link List#removeAll(java.util.Collection)}
     * @return See {@link List#removeAll(java.util.Collection)}
     */
    public boolean removeAll(Collection<?> o) {
        return this.sqlUnionSelect.removeAll(o);
    }

    /**
     * @param o See {@link List#retainAll(java.util.Collection)}
     * @return See {@link List#retainAll(java.util.Collection)}
     */
    public boolean retainAll(Collection<?> o) {
        return this.sqlUnionSelect.retainAll(o);
    }

    @Override
    public SQLSelect getFirstSelect()
    {
        return isEmpty() ? null : get(0).getSelect();
    }
}
