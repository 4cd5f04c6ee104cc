/*
 * Holds an ordered sequence of SQL query nodes and is itself a node of the SQL tree, with both
 * constructors fixing its node id to the query-list id. Every read and edit goes to one internal
 * ArrayList, so callers use it like any other List. toString renders the queries in order,
 * separated by a semicolon and newline, and clone gives a copy whose queries are independent
 * clones. Equality and the hash code follow the internal list, so queries are compared pairwise in
 * order.
 */
package com.galsavex.wc.sqlmodel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * This is a List of queries that is also a tree node; every List method delegates to the wrapped
 * ArrayList.
 */
public class SQLQueryList extends SQLNode implements List<SQLQuery> {
    /**
     * Never null after construction; clone replaces it with a fresh list so the copy does not
     * share it with the source.
     */
    private List<SQLQuery> sqlQueries;

    private static final long serialVersionUID = 3338710005105056294L;

    public SQLQueryList() {
        nodeID = SQLNode.idQueryList;
        sqlQueries = new ArrayList<SQLQuery>();
    }

    /**
     * Only the list is copied; the query objects are shared with the source.
     */
    public SQLQueryList(SQLQueryList sqlQueryList) {
        nodeID = SQLNode.idQueryList;
        sqlQueries = new ArrayList<SQLQuery>(sqlQueryList.sqlQueries);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // The separator starts empty, so three queries give "q1;\nq2;\nq3" with no trailing
        // separator, and an empty list gives "".
        String separator = "";
        for (int i = 0; i < sqlQueries.size(); i++) {
            sb.append(separator);
            sb.append(sqlQueries.get(i).toString());
            separator = ";\n";
        }
        return sb.toString();
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        // Each query is cloned in turn, so editing the copy leaves the original queries untouched.
        SQLQueryList newQueryList = (SQLQueryList)super.clone();
        // super.clone copies the field reference, so without this fresh list the copy and the
        // original would share one backing list.
        newQueryList.sqlQueries = new ArrayList<SQLQuery>();
        for( int i = 0;i < sqlQueries.size(); i++ ) {
            SQLQuery sqlQuery = sqlQueries.get(i);
            newQueryList.sqlQueries.add(sqlQuery.clone());
        }
        return newQueryList;

    }

    //TODO: обязательно надо проверить сгенерированный hashCode()
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SQLQueryList that = (SQLQueryList) o;

        // SQLQuery.equals compares only class and query id, so two lists holding same-kind queries
        // in the same order compare equal even when their query contents differ.
        if (sqlQueries != null ? !sqlQueries.equals(that.sqlQueries) : that.sqlQueries != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return sqlQueries != null ? sqlQueries.hashCode() : 0;
    }

    /**
     * Follows ArrayList index rules: an index below zero or above size throws
     * IndexOutOfBoundsException.
     */
    public void add(int index, SQLQuery element) {
        sqlQueries.add(index, element);
    }

    public boolean add(SQLQuery element) {
        return sqlQueries.add(element);
    }

    public boolean addAll(Collection<? extends SQLQuery> c) {
        return sqlQueries.addAll(c);
    }

    public boolean addAll(int index, Collection<? extends SQLQuery> c) {
        return sqlQueries.addAll(index, c);
    }

    public void clear() {
        sqlQueries.clear();
    }

    public boolean contains(Object o) {
        return sqlQueries.contains(o);
    }

    public SQLQuery get(int index) {
        return sqlQueries.get(index);
    }

    public int indexOf(Object o) {
        return sqlQueries.indexOf(o);
    }

    public boolean isEmpty() {
        return sqlQueries.isEmpty();
    }

    public int lastIndexOf(Object o) {
        return sqlQueries.lastIndexOf(o);
    }

    public SQLQuery remove(int index) {
        return sqlQueries.remove(index);
    }

    public boolean remove(Object o) {
        return sqlQueries.remove(o);
    }

    public SQLQuery set(int index, SQLQuery element) {
        return sqlQueries.set(index, element);
    }

    public int size() {
        return sqlQueries.size();
    }

    public Object[] toArray() {
        return sqlQueries.toArray();
    }

    public <T> T[] toArray(T[] a) {
        return sqlQueries.toArray(a);
    }

    public Iterator<SQLQuery> iterator() {
        return sqlQueries.iterator();
    }

    public ListIterator<SQLQuery> listIterator() {
        return sqlQueries.listIterator();
    }

    public ListIterator<SQLQuery> listIterator(int index) {
        return sqlQueries.listIterator(index);
    }

    /**
     * The view and the iterators above are backed by the internal list, so changes made through
     * them change this list.
     */
    public List<SQLQuery> subList(int fromIndex, int toIndex) {
        return sqlQueries.subList(fromIndex, toIndex);
    }

    public boolean containsAll(Collection<?> c) {
        return sqlQueries.containsAll(c);
    }

    public boolean removeAll(Collection<?> c) {
        return sqlQueries.removeAll(c);
    }

    public boolean retainAll(Collection<?> c) {
        return sqlQueries.retainAll(c);
    }
}
